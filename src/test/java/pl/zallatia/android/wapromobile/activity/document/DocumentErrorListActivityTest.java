/*
 * Runs the whole path from a server error to its card on the demo database. Order document 7 is
 * marked incorrect and given one error row, then the order list is opened and the row "ZO 2/DEMO"
 * is tapped to open its editor. From the editor's options menu, "Błędy dokumentu" opens the error
 * list, which must hold exactly that error, and tapping it must show its name and description.
 * After every tap or start, the main looper is idled so posted work runs before the next started
 * activity is taken from a shadow.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;

/** The errors the server found in a document, from the wizard's menu "Błędy dokumentu". */
@RunWith(RobolectricTestRunner.class)
public class DocumentErrorListActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test even when it fails, so the demo database opened by create() is
        // always closed.
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void theServersErrorOfAnOrderIsListedAndShown() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        app.setInitialized(true);
        // ZO 2/DEMO came back from the server as incorrect, with the error of its position.
        Screens.execute("UPDATE dbo_Document SET Status = @Status WHERE DocumentId = @Id", "@Status", DocumentStatus.KIncorrect.getValue(), "@Id", 7);
        // The error row points at document 7, the same id whose status was just changed, so the
        // editor opened below is the one that owns it.
        Screens.execute("INSERT INTO dbo_DocumentError (DocumentId, Type, DocumentDetailId, ErrorTypeId, Name, Description) VALUES (@Id, @Type, @Detail, 1, @Name, @Description)",
                "@Id", 7, "@Type", 3, "@Detail", 10, "@Name", "Brak towaru na magazynie", "@Description", "Stan magazynowy 0,00 szt.");

        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        // Lets the list's posted loading finish before its adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(list)).getListView();
        int position = 0;
        // The scan has no upper bound, so it relies on "ZO 2/DEMO" being among the loaded rows.
        while (!"ZO 2/DEMO".equals(((DataRow) rows.getAdapter().getItem(position)).getValueAsString("Number")))
            position++;
        rows.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The editor was started from the list activity, so its intent is read from the list's
        // shadow.
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is rebuilt and the looper idled before it is read, so the items built for an
        // incorrect document are present.
        edit.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(edit).getOptionsMenu();
        // getTitle returns a CharSequence, hence contentEquals; every item with that title gets
        // triggered.
        for (int i = 0; i < menu.size(); i++)
            if ("Błędy dokumentu".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The error list's intent is taken from the application's shadow rather than the editor's.
        DocumentErrorListActivity errors = Robolectric.buildActivity(DocumentErrorListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<DataRow> listed = DocumentEditActivityTest.rows(errors);
        // Exactly one row means only the error inserted above is listed for this document.
        assertEquals(1, listed.size());
        assertEquals("Brak towaru na magazynie", listed.get(0).getValueAsString("Name"));

        // The error's card.
        ((ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(errors)).getListView()).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first and only error row starts the detail screen, again read from the
        // application's shadow.
        DocumentErrorDetailActivity detail = Robolectric.buildActivity(DocumentErrorDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String shown = DocumentEditActivityTest.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Brak towaru na magazynie"));
        assertTrue(shown, shown.contains("Stan magazynowy 0,00 szt."));
    }
}
