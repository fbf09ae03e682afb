/*
 * Robolectric tests of OrderDocumentListActivity, each opened with
 * app.getIntent(WindowType.OrderDocument, false) on the demo database and settled by idling the
 * main looper. Most tests act through longPress, which finds a row by its Number and selects a
 * context-menu item by its text. They then check the result in one of several ways: the texts of
 * the editor the action started, as joined by DocumentEditActivityTest.texts; the rows of a list
 * reopened afterwards; or Document.find against the database. tearDown closes the database after
 * every test.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import java.util.Calendar;
import org.robolectric.shadows.ShadowDialog;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import ZallaTia.Replication.DBExecutor;
import org.junit.After;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;

/** The orders list as the dashboard's orders tile opens it, on the demo database. */
@RunWith(RobolectricTestRunner.class)
public class OrderDocumentListActivityTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void ordersTileShowsTheDemoOrders() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // As the login screen marks the app once the user is signed in.
        app.setInitialized(true);

        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> numbers = new ArrayList<>();
        for (DataRow row : DocumentEditActivityTest.rows(list))
            numbers.add(row.getValueAsString("Number"));
        assertTrue(numbers.toString(), numbers.contains("ZO 1/DEMO"));
        assertTrue(numbers.toString(), numbers.contains("ZO 2/DEMO"));
    }

    @Test
    public void realisingAnOrderGivesTheInvoice() throws Exception {
        // Unlike the listing test, the tests that edit documents sign in through
        // DocumentEditActivityTest.signIn before opening the list.
        WaproMobileApplication app = DocumentEditActivityTest.signIn();

        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on ZO 1/DEMO opens its menu; "Utwórz fakturę".
        longPress(list, "ZO 1/DEMO", "Utwórz fakturę");

        // The invoice wizard opens on its header with the order's positions; save it through the summary.
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected number is "FV 1/" followed by the current calendar year, so the test holds
        // in any year.
        String number = "FV 1/" + Calendar.getInstance().get(Calendar.YEAR);
        String header = DocumentEditActivityTest.texts(edit.getWindow().getDecorView());
        // Texts are joined with " | ", so the trailing separator makes the number the whole text
        // after the Numer label, not just a prefix of it.
        assertTrue(header, header.contains("Numer | " + number + " |"));
        DocumentEditActivityTest.saveThroughSummary(edit);

        TradeDocumentListActivity invoices = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The loop keeps the last row with that number. If none matches, invoice stays null and
        // the next line throws a NullPointerException instead of failing an assertion.
        DataRow invoice = null;
        for (DataRow row : DocumentEditActivityTest.rows(invoices))
            if (number.equals(row.getValueAsString("Number")))
                invoice = row;
        assertEquals("31.82", invoice.getValueAsString("WorthGross"));
        assertEquals("1", invoice.getValueAsString("CustomerId"));
        // The order (read back as an order) hands its two positions to the invoice and is marked realised by it.
        Document saved = Document.find(invoice.getValueAsInt("DocumentId"), DocumentContextType.TradeDocument);
        assertEquals(2, saved.getDocumentDetailsList().size());
        // Every position must point at order 6, the same id that the delete test expects to be
        // gone after ZO 1/DEMO is deleted.
        for (DocumentDetail detail : saved.getDocumentDetailsList())
            assertEquals(Integer.valueOf(6), detail.getOrderDocumentId());
        // Document 6 is read with NoContext, and its remarks must name the invoice number built
        // above.
        assertEquals("Realizacja w systemie WAPRO Mobile na fakturę " + number, Document.find(6, DocumentContextType.NoContext).getRemarks());
    }

    @Test
    public void acceptingAnOfferMarksItAcceptedOnce() throws Exception {
        // This test creates the database and marks the app initialized itself, as the listing test
        // does, instead of signing in.
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        app.setInitialized(true);
        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        longPress(list, "OF 1/DEMO", "Akceptuj ofertę");
        // Blocks until an empty task on the database write executor has run, so the status read
        // below comes after the writes queued ahead of it.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        assertEquals(Integer.valueOf(5), Document.find(9).getDocStatusExtId());

        // The same item is chosen on the same offer a second time. The latest dialog's texts must
        // then be exactly the warning title, its message and one button.
        longPress(list, "OF 1/DEMO", "Akceptuj ofertę");
        // A second acceptance is refused with the list's own message.
        assertEquals("Uwaga | Oferta została już zaakceptowana. | Tak", DocumentEditActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void realisingAnOrderGivesTheWz() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        longPress(list, "ZO 1/DEMO", "Utwórz WZ");
        Intent started = shadowOf(list).getNextStartedActivity();
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WZ wizard opens on its header, for the order's goods, numbered by the WZ numbering.
        String shown = DocumentEditActivityTest.texts(edit.getWindow().getDecorView());
        // The WZ number, built with the current year, and the labels around it must appear in
        // exactly this order.
        assertTrue(shown, shown.contains("Nagłówek dokumentu | Numer | WZ 1/MAG/" + Calendar.getInstance().get(Calendar.YEAR) + " | Data wydania *"));
    }

    @Test
    public void copyingAnOfferGivesANewOfferWithItsPositions() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // "Kopiuj" on OF 1/DEMO asks how to copy the offer; the rep takes "Nowa oferta".
        longPress(list, "OF 1/DEMO", "Kopiuj");
        // The copy choices sit in the private _subContextMenuOffer menu, which is read by
        // reflection. Every item whose text is "Nowa oferta" is selected.
        Field offerMenu = OrderDocumentListActivity.class.getDeclaredField("_subContextMenuOffer");
        offerMenu.setAccessible(true);
        for (ContextMenuItem item : ((ZallaTia.Controls.ContextMenu.ContextMenu) offerMenu.get(list)).getContextMenuItems())
            if ("Nowa oferta".equals(item.getText()))
                item.selected();
        shadowOf(Looper.getMainLooper()).idle();

        // The copy's editor is taken from the application's shadow rather than the list's, so it
        // was started through the application.
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The new offer for the same customer, numbered by the offer numbering, with the offer's position.
        String number = "OF 1/" + Calendar.getInstance().get(Calendar.YEAR);
        String shown = DocumentEditActivityTest.texts(edit.getWindow().getDecorView());
        assertTrue(shown, shown.contains(number + " | Kontrahent * | Restauracja Pod Dębem"));
        DocumentEditActivityTest.next(edit.getWindow().getDecorView(), "Dalej");
        shown = DocumentEditActivityTest.texts(edit.getWindow().getDecorView());
        // The positions page shows net 13,50 and gross 16,62. The saved copy's WorthGross is later
        // expected to be the same 16.62.
        assertTrue(shown, shown.startsWith("N: | B: | 13,50 | 16,62 | zł | zł | 0,00 | % | 1 |"));
        edit.findViewById(pl.zallatia.android.wapromobile.R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DocumentEditActivityTest.saveThroughSummary(edit);

        OrderDocumentListActivity again = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) expects the new copy to be at the top of the reopened list.
        DataRow copy = DocumentEditActivityTest.rows(again).get(0);
        assertEquals(number, copy.getValueAsString("Number"));
        assertEquals("16.62", copy.getValueAsString("WorthGross"));
        assertEquals("8", copy.getValueAsString("CustomerId"));
    }

    @Test
    public void deletingAnOrderFromItsMenuRemovesIt() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // "Usuń" on ZO 1/DEMO asks as the editor does; "Tak, usuń" deletes the order, and the list no longer shows it.
        longPress(list, "ZO 1/DEMO", "Usuń");
        // Confirms the dialog that the delete item opened by pressing its "Tak, usuń" button.
        DocumentEditActivityTest.next(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tak, usuń");
        // The same list object is read again without rebuilding it, so it must already have
        // dropped the deleted order. The remaining three rows keep their order.
        List<String> left = new ArrayList<>();
        for (DataRow row : DocumentEditActivityTest.rows(list))
            left.add(row.getValueAsString("Number"));
        assertEquals("[ZO 2/DEMO, ZD 1/DEMO, OF 1/DEMO]", left.toString());
        assertNull(Document.find(6));
    }

    /** A long press on the document's row opens its menu; then the named item. */
    public static void longPress(BaseListActivity list, String number, String menuItem) throws Exception {
        // The ListView sits inside the activity's MultiRowList, which is reached through the field
        // that DocumentEditActivityTest.listField exposes.
        ListView rows = (ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(list)).getListView();
        int position = 0;
        // The scan has no upper bound, so the number must be in the list. Rows are matched on
        // their Number value.
        while (!number.equals(((DataRow) rows.getAdapter().getItem(position)).getValueAsString("Number")))
            position++;
        // The long-click listener is called directly with the found position, a null view and id
        // 0.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, 0);
        // Every menu item with exactly that text is selected. A text with no matching item selects
        // nothing and raises no error.
        for (ContextMenuItem item : list.getContextMenu().getContextMenuItems())
            if (menuItem.equals(item.getText()))
                item.selected();
        // Idling runs any work the selection queued on the main looper before the caller checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
