/*
 * Robolectric tests of warehouse documents on the demo database. One sets WZ 1/DEMO, document 11,
 * to the received-for-edit status and opens it from the list. It types a smaller quantity on one
 * line and saves through the header and the summary card. It then checks that the document is new
 * again with a lower gross worth. Two build RO documents in code through DocumentWarehouseBL and
 * check the direction set on save. The last adds a product from a PZ's positions menu, checks its
 * VAT rates, and reads the saved line back by SQL. Intents and results are passed between
 * activities by hand.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Data.DataRow;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.AddProductActivity;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.entity.product.Product;

/** A WZ the back office sent for picking ("received for edit"), verified on the phone; an RO's direction from the worth of its lines, with a row typed 0 too; a PZ with a product added from its positions. */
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
        // settle runs the pending work before the list is read.
        Screens.settle();
        ListView rows = (ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(list)).getListView();
        // The rows are scanned by position up to the WZ's number; if no row has it, getItem runs
        // past the end and throws.
        int position = 0;
        while (!"WZ 1/DEMO".equals(((DataRow) rows.getAdapter().getItem(position)).getValueAsString("Number")))
            position++;
        // StatusOpis shows the status text for the value the SQL above set.
        assertEquals("Odebrany do edycji", ((DataRow) rows.getAdapter().getItem(position)).getValueAsString("StatusOpis"));
        // A plain click on the row opens the editor, whose intent is read from the list's shadow
        // next.
        rows.performItemClick(null, position, 0);
        Screens.settle();
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Screens.settle();
        View root = edit.getWindow().getDecorView();
        // Dalej moves from the header to the product lines.
        DocumentEditActivityTest.next(root, "Dalej");

        // The picker finds 2 kg of the 3 kg of sugar: the row is marked as failing verification.
        ListView products = DocumentEditActivityTest.all(root, DocumentDetailListComponent.class).get(0).getListView();
        DocumentEditActivityTest.tap(products, DocumentEditActivityTest.row(products, "Cukier 1 kg"));
        // 2 is typed for a line that holds 3, and the toast appears at once.
        DocumentEditActivityTest.key(root, "2");
        assertEquals("Błąd weryfikacji dokumentu.", ShadowToast.getTextOfLatestToast());
        // btn_next goes back to the header, where the remarks now show.
        edit.findViewById(R.id.btn_next).performClick();
        Screens.settle();
        // The header's technical remarks list the difference.
        String header = DocumentEditActivityTest.texts(root);
        // The remark names the product's index and the difference -1.0, that is 2 picked minus 3
        // on the document.
        assertTrue(header, header.contains("Uwagi techniczne | *** Niezgodności produktów:\nIDX-012 -1.0; "));

        DocumentEditActivityTest.next(root, "Zapisz");
        // The save may start more than one activity for result; they are taken in order until the
        // DocumentCardActivity one, and if none comes the null summary throws.
        ShadowActivity.IntentForResult summary = shadowOf(edit).getNextStartedActivityForResult();
        while (!summary.intent.getComponent().getClassName().equals(DocumentCardActivity.class.getName()))
            summary = shadowOf(edit).getNextStartedActivityForResult();
        DocumentCardActivity card = Robolectric.buildActivity(DocumentCardActivity.class, summary.intent).setup().get();
        Screens.settle();
        DocumentEditActivityTest.next(card.getWindow().getDecorView(), "Zapisz");
        // Robolectric does not pass results between activities, so the card's result code and
        // intent are handed back to the editor by hand.
        shadowOf(edit).receiveResult(summary.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        Screens.settle();
        // Waiting for an empty task on the database write executor lets the writes queued by the
        // save run before Document.find reads them.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();

        // Verified: a new document again (to go back to the server), for the 2 kg picked.
        assertTrue(edit.isFinishing());
        Document verified = Document.find(11);
        assertEquals(Integer.valueOf(DocumentStatus.KNew.getValue()), verified.getStatus());
        // 8.18 is the gross worth for the 2 kg left on the line.
        assertEquals("8.18", verified.getWorthGross().toPlainString());
    }

    @Test
    public void anRoIssuingManyCheapUnitsAndTakingBackOneDearUnitIsAnIssue() throws Exception {
        DocumentEditActivityTest.signIn();
        // The RO is made in code, with no editor screen, and given warehouse 1.
        DocumentWarehouseBL ro = new DocumentWarehouseBL(new Date());
        ro.createNewDocument(DocumentType.RO.getValue(), 1, false, null, null, null);
        ro.setWarehouseId(1);
        // 25 bottles of water out at 2.58 (64.50 together), one EUR pallet back at 49.20; saved as
        // the editor saves it.
        ro.addDetail(roLine(ro, 1, "-25"), true);
        // The quantity signs follow roLine: 25 of product 1 go out and 1 of product 15 comes back.
        // By worth the outgoing side wins, 64.50 against 49.20, so the document must come out as
        // an issue.
        ro.addDetail(roLine(ro, 15, "1"), true);
        ro.saveDocument();
        // saveDocument then persist, in the editor's order, before the write executor is waited
        // on.
        ro.persist();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();

        // The direction is read from the stored row, so it checks what persist wrote rather than
        // the object's field.
        assertEquals("R", Screens.execute("select DocumentDirection from dbo_Document where DocumentId = @Id", "@Id", ro.getDocumentId()));
    }

    @Test
    public void anRoWithARowTypedZeroGetsItsDirectionOnSave() throws Exception {
        DocumentEditActivityTest.signIn();
        DocumentWarehouseBL ro = new DocumentWarehouseBL(new Date());
        ro.createNewDocument(DocumentType.RO.getValue(), 1, false, null, null, null);
        ro.setWarehouseId(1);
        // Product 15 goes out at 2, while product 1 is typed as 0; a 0 row has no worth, so the
        // outgoing line alone must decide the direction.
        ro.addDetail(roLine(ro, 15, "-2"), true);
        ro.addDetail(roLine(ro, 1, "0"), true);
        // Only saveDocument runs here, without persist, so the direction is read from the object.
        ro.saveDocument();

        assertEquals("R", ro.getDocumentDirection());
    }

    /** A line of an RO with its quantity typed on the keypad: a minus for what goes out. */
    private static DocumentDetail roLine(Document ro, int productUniqueId, String quantity) throws Exception {
        // The line is made for the product's unique id and has nothing else set yet.
        DocumentDetail line = new DocumentDetail(productUniqueId, null);
        // The line is tied to the RO and its issue date before its quantity is set.
        line.initialize(ro, ro.getIssueDate(), false);
        // The quantity goes in as typed text, so the sign and a plain "0" arrive as the keypad
        // gives them.
        line.setUserQuantityText(quantity);
        return line;
    }

    @Test
    public void aProductAddedFromAPzsPositionsGetsTheStandardRateAndThePzIsSaved() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        DocumentEditActivity edit = DocumentEditActivityTest.newDocument(app, DocumentType.PZ, WaproDictionary.DocTypePZ, 4);
        View root = edit.getWindow().getDecorView();
        // A new PZ from supplier 4 (Hurtownia Tęcza) into the main warehouse.
        for (ComboBox combo : DocumentEditActivityTest.all(root, ComboBox.class))
            if ("Magazyn".equals(combo.getLabelText()))
                combo.setSelectedValue(1);
        DocumentEditActivityTest.next(root, "Dalej");

        // The positions' menu: "Dodaj towar" opens the product editor for the PZ's warehouse.
        edit.invalidateOptionsMenu();
        // invalidateOptionsMenu builds the menu again for the positions step, so "Dodaj towar" is
        // there when the shadow's menu is read.
        Screens.settle();
        Menu menu = shadowOf(edit).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if ("Dodaj towar".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        // The first intent started for result must be the product editor.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AddProductActivity.class.getName(), request.intent.getComponent().getClassName());
        AddProductActivity editor = Robolectric.buildActivity(AddProductActivity.class, request.intent).setup().get();
        Screens.settle();
        View form = editor.getWindow().getDecorView();
        // Its "Jednostki i ceny" tab: the VAT boxes as they open, untouched, show the standard rate.
        TabHost host = (TabHost) Screens.find(form, Tab.class).getChildAt(0);
        TabWidget widget = host.getTabWidget();
        // Tabs are matched by their text and clicked as a user would.
        for (int i = 0; i < widget.getTabCount(); i++)
            if (Screens.texts(widget.getChildTabViewAt(i)).contains("Jednostki i ceny"))
                widget.getChildTabViewAt(i).performClick();
        Screens.settle();
        String units = DocumentEditActivityTest.texts(host.getCurrentView());
        // Both VAT boxes must show 23% before any field of the form is touched.
        assertTrue(units, units.contains("VAT zakupu | 23% | VAT sprzedaży | 23%"));
        // The editor's _product field is read by reflection and filled in directly instead of
        // typing into the form.
        Product product = (Product) Screens.field(editor, "_product");
        product.setFullName("Herbata zielona 100 g");
        product.setName("Herbata zielona");
        product.setCatalogIndex("IDX-900");
        product.setTradeIndex("HND-900");
        // The bottom bar's getActionButton is not public, so it is reached by reflection and its
        // button clicked to save the product.
        java.lang.reflect.Method actionButton = BottomButtons.class.getDeclaredMethod("getActionButton");
        actionButton.setAccessible(true);
        ((View) actionButton.invoke(editor.getBottomButtons())).performClick();
        // The editor finishes later, so the test waits for it before reading its result.
        Screens.waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result goes back to the PZ editor by hand.
        shadowOf(edit).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Screens.settle();

        // Its row on the PZ, 2 pieces, then the header and the save.
        ListView products = DocumentEditActivityTest.all(root, DocumentDetailListComponent.class).get(0).getListView();
        // The new product's row is found on the PZ by its full name.
        DocumentEditActivityTest.tap(products, DocumentEditActivityTest.row(products, "Herbata zielona 100 g"));
        DocumentEditActivityTest.key(root, "2");
        edit.findViewById(R.id.btn_next).performClick();
        Screens.settle();
        DocumentEditActivityTest.saveThroughSummary(edit);

        assertTrue(edit.isFinishing());
        // The query joins the line to its PZ header, product warehouse and product, and joins tax
        // value and quantity with a space: 23.0 and 2.0 for the tea.
        assertEquals("23.0 2.0", String.valueOf(Screens.execute("select d.TaxValue || ' ' || d.Quantity from dbo_DocumentDetail d join dbo_Document h on h.DocumentId = d.WarehouseDocumentId join dbo_ProductWarehouse pw on pw.ProductUniqueId = d.ProductUniqueId join dbo_Product p on p.ProductId = pw.ProductId where h.Type = @Type and p.Name = @Name", "@Type", DocumentType.PZ.getValue(), "@Name", "Herbata zielona")));
    }
}
