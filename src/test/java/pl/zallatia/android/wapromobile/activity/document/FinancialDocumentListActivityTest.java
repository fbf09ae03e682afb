/*
 * Robolectric tests of FinancialDocumentListActivity, opened with the intent from
 * app.getIntent(WindowType.FinanceDocument, false). The first test checks that the listed numbers
 * include KP 1/DEMO and KW 1/DEMO. The print tests sign in, save a PrinterConfiguration built by
 * printer, tick rows through checked and fire the print item through print. They then read the
 * output either as bytes collected by a RawPrinterStandIn or as the first page of the PDF that a
 * started intent points to.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.printing.CloudPrintActivity;
import pl.zallatia.android.wapromobile.activity.survey.JobScreens;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import printers.RawPrinterStandIn;

/** The cash documents list as the dashboard's cash tile opens it, on the demo database, and its print of the ticked documents to the printer of the settings. */
@RunWith(RobolectricTestRunner.class)
public class FinancialDocumentListActivityTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so the database a test opened
     * is closed before the next test creates its own.
     */
    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void cashTileShowsTheDemoCashDocuments() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // As the login screen marks the app once the user is signed in.
        app.setInitialized(true);

        FinancialDocumentListActivity list = Robolectric.buildActivity(FinancialDocumentListActivity.class, app.getIntent(WindowType.FinanceDocument, false)).setup().get();
        // Idling the main looper runs the work posted while the activity was set up, so the rows
        // are there before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> numbers = new ArrayList<>();
        for (DataRow row : DocumentEditActivityTest.rows(list))
            numbers.add(row.getValueAsString("Number"));
        assertTrue(numbers.toString(), numbers.contains("KP 1/DEMO"));
        assertTrue(numbers.toString(), numbers.contains("KW 1/DEMO"));
    }

    @Test
    public void checkedCashDocumentsPrintTwiceOnTheWifiPrinterOfTheSettings() throws Exception {
        WaproMobileApplication app = Screens.signIn();
        // Try-with-resources closes the printer object when the test ends, including when a wait
        // or an assertion throws.
        try (RawPrinterStandIn printer = new RawPrinterStandIn(0)) {
            // The printer page of the settings, as savePrinterConf saves it: thermal, Wi-Fi, the stand-in's address.
            PrinterConfiguration config = printer(app, PrinterType.KThermal);
            config.setPrinterThermalModelType(ThermalPrinterModelType.MEFA.getValue());
            config.setConnectionType(ConnectionType.WIFI.getValue());
            config.setDeviceIpAddress("127.0.0.1:" + printer.getPort());
            // The configuration is saved before the list is built and print is pressed, so it is
            // already stored when the print runs.
            config.save();

            FinancialDocumentListActivity list = checked(app, "KP 1/DEMO", "KW 1/DEMO");
            print(list);
            // Screens.waitUntil polls instead of asserting at once, since the bytes may reach the
            // printer object after print returns.
            Screens.waitUntil(() -> received(printer).contains("KP 1/DEMO") && received(printer).contains("KW 1/DEMO"));
            // first is the length of the text received after the first print. If it were 600,
            // substring(600) holds only what the second print sent, so the first print's numbers
            // cannot satisfy the second check.
            int first = received(printer).length();
            // A second print in the same run reaches the printer too.
            print(list);
            Screens.waitUntil(() -> received(printer).substring(first).contains("KP 1/DEMO") && received(printer).substring(first).contains("KW 1/DEMO"));
        }
    }

    @Test
    public void cloudPrintOpensTheCloudPrintScreenWithThePdf() throws Exception {
        WaproMobileApplication app = Screens.signIn();
        pdfViewer(app);
        printer(app, PrinterType.KGoogleCloudPrint).save();
        print(checked(app, "KP 1/DEMO"));

        Intent started = JobScreens.nextStarted(app);
        assertEquals(CloudPrintActivity.class.getName(), started.getComponent().getClassName());
        CloudPrintActivity screen = Robolectric.buildActivity(CloudPrintActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser intent carries the intent it offers in EXTRA_INTENT. That inner intent must
        // have the PDF type and a data URI that can be read.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertTrue(pdfText(app, view).contains("KP 1/DEMO"));
    }

    @Test
    public void printToAnotherApplicationOpensThePdfInIt() throws Exception {
        WaproMobileApplication app = Screens.signIn();
        pdfViewer(app);
        printer(app, PrinterType.KOtherApplication).save();
        print(checked(app, "KP 1/DEMO", "KW 1/DEMO"));

        // Unlike cloud print, this printer type starts the view intent itself, with no chooser
        // around it.
        Intent view = JobScreens.nextStarted(app);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        String text = pdfText(app, view);
        // Both documents are ticked, but only the first page is read and only KP 1/DEMO is
        // asserted on it.
        assertTrue(text, text.contains("KP 1/DEMO"));
    }

    /** A PDF viewer installed on the phone. */
    private static void pdfViewer(WaproMobileApplication app) throws Exception {
        // The component needs no code behind it. The package manager only needs an activity whose
        // filter matches ACTION_VIEW with type application/pdf.
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // FileProvider keeps the folders it resolved in a static cache; each test has its own folders
        ((java.util.Map<?, ?>) Screens.field(new androidx.core.content.FileProvider(), "sCache")).clear();
    }

    /**
     * Builds an unsaved configuration of the given type; callers adjust it and call save
     * themselves. The UTF8 code page matches the UTF-8 decoding done in received.
     */
    private static PrinterConfiguration printer(WaproMobileApplication app, PrinterType type) throws Exception {
        PrinterConfiguration config = new PrinterConfiguration(app, false);
        config.setPrinterType(type.getValue());
        config.setCodePage(Conversion.UTF8);
        config.setDeviceIpAddress("");
        return config;
    }

    /** The cash list in its selection mode with these documents ticked. */
    private static FinancialDocumentListActivity checked(WaproMobileApplication app, String... numbers) throws Exception {
        FinancialDocumentListActivity list = Robolectric.buildActivity(FinancialDocumentListActivity.class, app.getIntent(WindowType.FinanceDocument, false)).setup().get();
        // The list view is taken first, and selection mode is switched on next. The row clicks
        // after that are therefore made in selection mode.
        ListView rows = JobScreens.list(list);
        ((MenuItem) Screens.field(list, "_selectionModeItem")).getOnMenuItemClickListener().onMenuItemClick(null);
        // Each number is compared with every row's Number, so a number that matches no row ticks
        // nothing. The row's position is passed as both position and id.
        for (String number : numbers)
            for (int i = 0; i < rows.getAdapter().getCount(); i++)
                if (number.equals(((DataRow) rows.getAdapter().getItem(i)).getValueAsString("Number")))
                    rows.performItemClick(null, i, i);
        return list;
    }

    /** The list's "Drukuj" menu item. */
    private static void print(FinancialDocumentListActivity list) throws Exception {
        ((MenuItem) Screens.field(list, "_printMenuItem")).getOnMenuItemClickListener().onMenuItemClick(null);
    }

    private static String received(RawPrinterStandIn printer) {
        // Each call decodes the whole array that getReceived returns as UTF-8, the code page that
        // printer sets.
        return new String(printer.getReceived(), StandardCharsets.UTF_8);
    }

    /** The first page of the PDF the intent hands over. */
    private static String pdfText(WaproMobileApplication app, Intent view) throws Exception {
        PdfReader reader = new PdfReader(app.getContentResolver().openInputStream(view.getData()));
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        return text;
    }
}
