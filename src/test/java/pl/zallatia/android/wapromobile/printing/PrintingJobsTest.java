package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Data.SqlClient.DataBaseManager;
import pl.zallatia.android.wapromobile.entity.user.User;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.ExecFiscalPrintingTask;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsFinancialDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.Mail.ExecCreateAttachmentTask;
import pl.zallatia.android.wapromobile.utils.connection.WifiConnection;
import printers.PosnetPrinterStandIn;
import printers.RawPrinterStandIn;

/**
 * The printing jobs of the document lists on the demo database: the invoice FV 2/DEMO to a
 * thermal printer on the network, the receipt PA 1/DEMO to a POSNET fiscal printer, and the
 * invoice exported to PDF. Printers are the stand-ins on loopback ports, set in the app's printer
 * configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingJobsTest {

    /**
     * Messages are copied with Message.obtain because the original is recycled after dispatch.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so messages are only delivered while the test idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Initializer.getInstance().initialize(app);
        Initializer.getInstance().initializeElements(InitializeLevel.Database);
        // The demo user signed in, as the login screen does; the prints name the seller from it.
        if (ApplicationContext.getInstance().getApplicationInfo() == null)
            ApplicationContext.getInstance().setApplicationInfo(new ApplicationInfo());
        ApplicationContext.getInstance().getApplicationInfo().setUserId(User.findFirst().getUserId());
    }

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void invoiceIsPrintedOnANetworkThermalPrinter() throws Exception {
        // The gross total 76,13 is used as the text to wait for, since it appears once the
        // printout has reached its totals.
        String printed = printOnThermalPrinter(new PrintOptionsTradeDoc(RuntimeEnvironment.getApplication()), new DocumentCube(2, DocumentType.Faktura.getValue(), "FV 2/DEMO", null), "76,13");
        assertTrue(printed.contains("FV 2/DEMO"));
        assertTrue(printed.contains("Czekolada mleczna 100 g"));
        assertTrue(printed.contains("Proszek do prania 2 kg"));
    }

    @Test
    public void invoiceIsPrintedLineByLineOnACompartThermalPrinter() throws Exception {
        // Signed in at every level, as before any print from a document list.
        Screens.signIn();
        String printed = printOnThermalPrinter(ThermalPrinterModelType.COMPART, new PrintOptionsTradeDoc(RuntimeEnvironment.getApplication()), new DocumentCube(2, DocumentType.Faktura.getValue(), "FV 2/DEMO", null), "76,13");
        // The line starts right after a newline with its number padded to three characters, which
        // is how the COMPART layout prints lines.
        assertTrue(printed, printed.contains("\n  1 Czekolada mleczna 100 g"));
    }

    @Test
    public void orderWithADeliveryAddressWithoutStreetIsPrintedOnAThermalPrinter() throws Exception {
        // Signed in at every level: the order print reads the cached dictionaries.
        Screens.signIn();
        // ZO 1/DEMO delivered to its customer's address, which has no street stored.
        Screens.execute("UPDATE dbo_Document SET DeliveryAddressId = @Address WHERE DocumentId = @Id", "@Address", 1, "@Id", 6);
        Screens.execute("UPDATE dbo_DeliveryAddress SET Street = NULL WHERE DeliveryAddressId = @Address", "@Address", 1);

        String printed = printOnThermalPrinter(new PrintOptionsOrderDoc(RuntimeEnvironment.getApplication()), new DocumentCube(6, DocumentType.ZamowienieOdb.getValue(), "ZO 1/DEMO", null), "32,48");
        assertTrue(printed, printed.contains("ZO 1/DEMO"));
        // The postcode and city are still printed when the street is null.
        assertTrue(printed, printed.contains("00-001 Warszawa"));
    }

    @Test
    public void cashReceiptOfOneThousandAndOneZlotySpellsTheAmountInThePlural() throws Exception {
        Screens.signIn();
        // The same value is bound to both Amount and CurrencyAmount.
        Screens.execute("UPDATE dbo_FinancialDocument SET Amount = @Amount, CurrencyAmount = @Amount WHERE FinDocId = @Id", "@Amount", 1001, "@Id", 1);

        // "/100" is waited for because the fractional part follows the spelled-out amount.
        String printed = printOnThermalPrinter(new PrintOptionsFinancialDoc(RuntimeEnvironment.getApplication()), new DocumentCube(1, DocumentType.Kp.getValue(), "KP 1/DEMO", null), "/100");
        assertTrue(printed, printed.contains("tysiąc jeden złotych 0/100"));
    }

    @Test
    public void receiptIsPrintedOnAPosnetFiscalPrinter() throws Exception {
        try (PosnetPrinterStandIn printer = new PosnetPrinterStandIn(0, Charset.forName("windows-1250"))) {
            PrinterConfiguration config = new PrinterConfiguration(RuntimeEnvironment.getApplication(), true);
            config.setPrinterType(PrinterType.KPosnetThermal.getValue());
            config.setPrinterProtocol(PrinterProtocol.POSNET.getValue());
            WifiConnection connection = new WifiConnection(RuntimeEnvironment.getApplication());
            // The connection must succeed before the task is given it.
            assertTrue(connection.connect("127.0.0.1:" + printer.getPort()));

            ExecFiscalPrintingTask task = new ExecFiscalPrintingTask(config);
            task.setHandler(handler);
            task.setConnection(connection);
            task.setListCheckedDocuments(Collections.singletonList(new DocumentCube(4, DocumentType.Paragon.getValue(), "PA 1/DEMO", null)));
            task.execute();
            Message last = awaitEnd();
            // The connection is closed once the task has reported, before the receipt is
            // inspected.
            connection.disconnect();

            assertEquals(HandlerMessage.Success.getValue(), last.what);
            assertEquals(0, printer.getRejectedCount());
            List<String> receipt = printer.getReceipt();
            // The receipt starts with trinit, has one trline per item in document order with
            // tab-separated fields, and ends with trend.
            assertEquals("trinit\t", receipt.get(0));
            assertTrue(receipt.get(1).startsWith("trline\tnaKawa mielona 250 g\t"));
            assertTrue(receipt.get(2).startsWith("trline\tnaWoda mineralna 1,5 l\t"));
            assertTrue(receipt.get(3).startsWith("trend\tto4162\t"));
        }
    }

    @Test
    public void invoiceIsExportedToPdf() throws Exception {
        PrinterConfiguration config = new PrinterConfiguration(RuntimeEnvironment.getApplication(), false);
        PrintOptionsTradeDoc options = new PrintOptionsTradeDoc(RuntimeEnvironment.getApplication());
        options.setPrintToFile(true);
        DocumentCube invoice = new DocumentCube(2, DocumentType.Faktura.getValue(), "FV 2/DEMO", "klient@example.com");
        ExecCreateAttachmentTask task = new ExecCreateAttachmentTask();
        task.setHandler(handler);
        task.setPrinterConfig(config);
        task.setPrintOptions(options);
        task.setListCheckedDocuments(Collections.singletonList(invoice));
        task.execute();
        Message last = awaitEnd();

        assertEquals(HandlerMessage.Success.getValue(), last.what);
        // After the task, the cube gives the path of the PDF file that was written.
        PdfReader reader = new PdfReader(invoice.getFilePathWithExtension());
        // The text of the first page only is checked.
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text.contains("FV 2/DEMO"));
        assertTrue(text.contains("Czekolada mleczna 100 g"));
        assertTrue(text.contains("76,13"));
    }

    /** Prints the document on the thermal printer stand-in over the network and returns the text it received. */
    private String printOnThermalPrinter(PrintOptionsBase options, DocumentCube document, String expected) throws Exception {
        // MEFA is the model used when none is given.
        return printOnThermalPrinter(ThermalPrinterModelType.MEFA, options, document, expected);
    }

    /** The same on the given thermal printer model. */
    private String printOnThermalPrinter(ThermalPrinterModelType model, PrintOptionsBase options, DocumentCube document, String expected) throws Exception {
        try (RawPrinterStandIn printer = new RawPrinterStandIn(0)) {
            PrinterConfiguration config = new PrinterConfiguration(RuntimeEnvironment.getApplication(), false);
            config.setPrinterType(PrinterType.KThermal.getValue());
            config.setPrinterThermalModelType(model.getValue());
            // The UTF-8 code page matches the UTF-8 decoding in awaitText.
            config.setCodePage(Conversion.UTF8);
            WifiConnection connection = new WifiConnection(RuntimeEnvironment.getApplication());
            assertTrue(connection.connect("127.0.0.1:" + printer.getPort()));

            // The options' printer type is set to thermal to match the configuration.
            options.setPrinterType(PrinterType.KThermal);
            ExecPrintingTask task = new ExecPrintingTask(options, config);
            task.setHandler(handler);
            task.setConnection(connection);
            task.setListCheckedDocuments(Collections.singletonList(document));
            task.execute();
            Message last = awaitEnd();
            connection.disconnect();

            // On failure, the message's "TEXT" data is shown.
            assertEquals(last.getData().getString("TEXT"), HandlerMessage.Success.getValue(), last.what);
            return awaitText(printer, expected);
        }
    }

    /** Waits for the task's Success or Error message and returns it. */
    private Message awaitEnd() throws InterruptedException {
        // Polls for up to 20 seconds, idling the main looper each round so the handler receives
        // posted messages. It returns the first Success or Error message in arrival order, so a
        // single Error ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message msg : messages)
                if (msg.what == HandlerMessage.Success.getValue() || msg.what == HandlerMessage.Error.getValue())
                    return msg;
            Thread.sleep(20);
        }
        throw new AssertionError("no result from the task");
    }

    /**
     * Re-decodes everything received so far every 20 ms for up to 5 seconds. It returns the text
     * even if the expected part never arrived, so the caller's assertions then fail with what was
     * printed.
     */
    private static String awaitText(RawPrinterStandIn printer, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        String text = "";
        while (!text.contains(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            text = new String(printer.getReceived(), StandardCharsets.UTF_8);
        }
        return text;
    }
}
