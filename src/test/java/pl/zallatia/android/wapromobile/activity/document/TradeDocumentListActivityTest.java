/*
 * Robolectric tests of the trade document list on the demo database. The first checks that the
 * list shows the demo invoice and receipt. The second checks that an invoice can be made from the
 * receipt only while it has the new status, and only once. The third checks that deleting on the
 * server sets the remote delete flag only after the dialog is confirmed, and the fourth that two
 * selected documents are printed over Wi-Fi. Each test builds the list from the application's
 * intent for the TradeDocument window and idles the main looper before it reads anything. Steps
 * share state only through the database, which is changed by SQL or by saving in the editor and is
 * closed after each test.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import java.util.Calendar;
import org.robolectric.shadows.ShadowDialog;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import android.widget.ListView;
import java.nio.charset.Charset;
import org.robolectric.shadows.ShadowToast;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import printers.PosnetPrinterStandIn;

/** The invoices and receipts list as the dashboard's sales tile opens it, on the demo database. */
@RunWith(RobolectricTestRunner.class)
public class TradeDocumentListActivityTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void salesTileShowsTheDemoInvoicesAndReceipts() throws Exception {
        // Made without the sign-in helper the other tests use, so the initialized flag is set by
        // hand on the next line.
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // As the login screen marks the app once the user is signed in.
        app.setInitialized(true);

        TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> numbers = new ArrayList<>();
        for (DataRow row : DocumentEditActivityTest.rows(list))
            numbers.add(row.getValueAsString("Number"));
        // Checked with contains rather than an exact list, so other demo documents on the list do
        // not break the test; the number list is the failure message.
        assertTrue(numbers.toString(), numbers.contains("FV 1/DEMO"));
        assertTrue(numbers.toString(), numbers.contains("PA 1/DEMO"));
    }

    @Test
    public void invoiceFromAReceiptIssuedOnThePhone() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // PA 1/DEMO came from the back office: "Utwórz fakturę" is refused.
        OrderDocumentListActivityTest.longPress(list, "PA 1/DEMO", "Utwórz fakturę");
        // The first attempt fails on the receipt's status.
        assertEquals("Uwaga | Wybrane zamówienie ma nieprawidłowy status. | Tak", DocumentEditActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // The dialog is dismissed before the next long press on the same list instance.
        ShadowDialog.getLatestDialog().dismiss();

        // A receipt the rep issued on the phone (new, not yet sent) gives an invoice for its customer.
        Screens.execute("UPDATE dbo_Document SET Status = @Status WHERE DocumentId = @Id", "@Status", DocumentStatus.KNew.getValue(), "@Id", 4);
        // The SQL just above has set document 4, the receipt, to the new status; the same list is
        // long-pressed again without being rebuilt.
        OrderDocumentListActivityTest.longPress(list, "PA 1/DEMO", "Utwórz fakturę");
        // This intent is read from the application's shadow, not the list's.
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first invoice numbered in the current calendar year.
        String number = "FV 1/" + Calendar.getInstance().get(Calendar.YEAR);
        String header = DocumentEditActivityTest.texts(edit.getWindow().getDecorView());
        assertTrue(header, header.contains("Numer | " + number + " |"));
        // Saving through the summary stores the invoice, which the new list instance below reads
        // back from the database.
        DocumentEditActivityTest.saveThroughSummary(edit);

        TradeDocumentListActivity again = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if no row has the expected number, and the next assertion then throws a
        // NullPointerException instead of an assertion message.
        DataRow invoice = null;
        for (DataRow row : DocumentEditActivityTest.rows(again))
            if (number.equals(row.getValueAsString("Number")))
                invoice = row;
        // The invoice takes over the receipt's gross worth and its customer, 2.
        assertEquals("41.62", invoice.getValueAsString("WorthGross"));
        assertEquals("2", invoice.getValueAsString("CustomerId"));
        // The receipt is now invoiced: a second invoice from it is refused.
        OrderDocumentListActivityTest.longPress(again, "PA 1/DEMO", "Utwórz fakturę");
        // The refusal now names the invoice already issued, not the status.
        assertEquals("Uwaga | Do dokumentu wystawiono już fakturę. | Tak", DocumentEditActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void deletingOnTheServerWaitsForTheConfirmation() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The options menu is searched by title, and the matching item is run through
        // performIdentifierAction, as a tap on it would.
        Menu menu = shadowOf(list).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if ("Usuń z serwera".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        // Idling shows the confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // FV 1/DEMO, approved, is flagged for deletion only once the rep confirms.
        assertEquals(Integer.valueOf(0), Document.find(1).getRemoteDelFlag());
        // The flag read just above is still 0; pressing the button with the resource string TAK is
        // what turns it to 1 for document 1.
        Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.TAK)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(1), Document.find(1).getRemoteDelFlag());
    }

    @Test
    public void twoDocumentsPrintedOnAPosnetPrinter() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // try-with-resources closes the printer object even when an assertion fails. It is built
        // with port 0 and the windows-1250 charset, and the port for the settings is read back
        // through getPort.
        try (PosnetPrinterStandIn printer = new PosnetPrinterStandIn(0, Charset.forName("windows-1250"))) {
            // Settings: printer type POSNET over Wi-Fi, at the stand-in's address.
            PrinterConfiguration config = new PrinterConfiguration(app, false);
            // The printer type and Wi-Fi connection are set in the configuration the app reads.
            config.setPrinterType(PrinterType.KPosnetThermal.getValue());
            config.setConnectionType(ConnectionType.WIFI.getValue());
            config.setDeviceIpAddress("127.0.0.1:" + printer.getPort());
            // The same host:port string goes into both the IP and the MAC address fields.
            config.setDeviceIpMacAddress("127.0.0.1:" + printer.getPort());
            // Saved before the list is built and printing starts.
            config.save();

            TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The menu's selection mode, then FV 1/DEMO and PA 1/DEMO ticked.
            list.handleSelectionMode();
            // listField gives a reflected field, which reads the list's MultiRowList control and
            // its ListView.
            ListView rows = (ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(list)).getListView();
            // Clicks in selection mode tick a row; only the rows whose Number is one of the two
            // wanted documents are clicked.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                String number = ((DataRow) rows.getAdapter().getItem(i)).getValueAsString("Number");
                if (number.equals("FV 1/DEMO") || number.equals("PA 1/DEMO"))
                    rows.performItemClick(null, i, i);
            }
            // The null is cast to Integer to pick that overload of printSelectedDocuments.
            list.printSelectedDocuments((Integer) null);

            // Printing is not over when the call returns, so the test waits for a toast beginning
            // with "Drukowanie" before checking it is the success message.
            Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Drukowanie"));
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Drukowanie zakończone powodzeniem."));
            // The printer refused no command.
            assertEquals(0, printer.getRejectedCount());
            // Two entries start with "trend" and a tab, matching the two documents selected; the
            // full receipt is the failure message.
            assertEquals(printer.getReceipt().toString(), 2, printer.getReceipt().stream().filter(c -> c.startsWith("trend\t")).count());
        }
    }
}
