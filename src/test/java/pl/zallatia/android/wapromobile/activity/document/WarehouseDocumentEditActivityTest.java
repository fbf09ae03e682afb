package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;

/** A WZ the back office sent for picking ("received for edit"), verified on the phone. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseDocumentEditActivityTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void aWzReceivedForEditIsVerified() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // WZ 1/DEMO as the replication brings it for picking.
        Screens.execute("UPDATE dbo_Document SET Status = @Status WHERE DocumentId = @Id", "@Status", DocumentStatus.KReceivedForEdit.getValue(), "@Id", 11);

        // The notification "Dokumenty do weryfikacji" opens the warehouse documents list.
        WarehouseDocumentListActivity list = Robolectric.buildActivity(WarehouseDocumentListActivity.class, app.getIntent(WindowType.WarehouseDocument, false)).setup().get();
        Screens.settle();
        ListView rows = (ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(list)).getListView();
        int position = 0;
        while (!"WZ 1/DEMO".equals(((DataRow) rows.getAdapter().getItem(position)).getValueAsString("Number")))
            position++;
        assertEquals("Odebrany do edycji", ((DataRow) rows.getAdapter().getItem(position)).getValueAsString("StatusOpis"));
        rows.performItemClick(null, position, 0);
        Screens.settle();
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Screens.settle();
        View root = edit.getWindow().getDecorView();
        DocumentEditActivityTest.next(root, "Dalej");

        // The picker finds 2 kg of the 3 kg of sugar: the row is marked as failing verification.
        ListView products = DocumentEditActivityTest.all(root, DocumentDetailListComponent.class).get(0).getListView();
        DocumentEditActivityTest.tap(products, DocumentEditActivityTest.row(products, "Cukier 1 kg"));
        DocumentEditActivityTest.key(root, "2");
        assertEquals("Błąd weryfikacji dokumentu.", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.btn_next).performClick();
        Screens.settle();
        // The header's technical remarks list the difference.
        String header = DocumentEditActivityTest.texts(root);
        assertTrue(header, header.contains("Uwagi techniczne | *** Niezgodności produktów:\nIDX-012 -1.0; "));

        DocumentEditActivityTest.next(root, "Zapisz");
        ShadowActivity.IntentForResult summary = shadowOf(edit).getNextStartedActivityForResult();
        while (!summary.intent.getComponent().getClassName().equals(DocumentCardActivity.class.getName()))
            summary = shadowOf(edit).getNextStartedActivityForResult();
        DocumentCardActivity card = Robolectric.buildActivity(DocumentCardActivity.class, summary.intent).setup().get();
        Screens.settle();
        DocumentEditActivityTest.next(card.getWindow().getDecorView(), "Zapisz");
        shadowOf(edit).receiveResult(summary.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        Screens.settle();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();

        // Verified: a new document again (to go back to the server), for the 2 kg picked.
        assertTrue(edit.isFinishing());
        Document verified = Document.find(11);
        assertEquals(Integer.valueOf(DocumentStatus.KNew.getValue()), verified.getStatus());
        assertEquals("8.18", verified.getWorthGross().toPlainString());
    }
}
