/*
 * Runs FiscalPrinterPosnetProtocol over a real WifiConnection to a PosnetPrinterStandIn listening
 * on the local host: setUp opens the connection, each test builds the protocol on it, and the
 * receipt lines and rejection count the printer recorded are then compared.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.WifiConnection;
import printers.PosnetPrinterStandIn;

/**
 * A receipt sent over Wi-Fi to the POSNET stand-in: every frame carries the checksum the native
 * library "printing" computed, and the app checks the printer's acknowledgements with it too.
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalPrinterPosnetProtocolTest {

    private PosnetPrinterStandIn printer;
    private WifiConnection connection;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, which getPort reports for the connect string below.
        printer = new PosnetPrinterStandIn(0, Charset.forName("windows-1250"));
        Context context = RuntimeEnvironment.getApplication();
        connection = new WifiConnection(context);
        assertTrue(connection.connect("127.0.0.1:" + printer.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        connection.disconnect();
        printer.close();
    }

    @Test
    public void receiptFramesAreAcceptedByThePrinter() throws Exception {
        FiscalPrinterPosnetProtocol protocol = new FiscalPrinterPosnetProtocol(connection, Conversion.WINDOWS_EE);

        assertTrue(protocol.printReceiptHeader(0, 0));
        assertTrue(protocol.printLineData("Woda mineralna 1,5l", "B", 2.5, 3));
        assertTrue(protocol.printPaymentFormData(7.5, "karta kredytowa", 0));
        assertTrue(protocol.printTransactionEnd(7.5, 10.0));

        List<String> receipt = printer.getReceipt();
        assertEquals(0, printer.getRejectedCount());
        // Amounts arrive in hundredths: price 2.5 as pr250, payment 7.5 as wa750, total 7.5 as
        // to750 and paid 10.0 as fp1000, while quantity 3 arrives as il3.0 and VAT symbol B as
        // vt1.
        assertEquals(4, receipt.size());
        assertEquals("trinit\t", receipt.get(0));
        assertEquals("trline\tnaWoda mineralna 1,5l\tvt1\tpr250\til3.0\t", receipt.get(1));
        // startsWith leaves the fields after the name and amount unchecked.
        assertTrue(receipt.get(2).startsWith("trpayment\tty2\twa750\tnakarta kredytowa\t"));
        assertTrue(receipt.get(3).startsWith("trend\tto750\tfp1000\t"));
    }

    @Test
    public void printerErrorIsReportedWithItsCode() throws Exception {
        FiscalPrinterPosnetProtocol protocol = new FiscalPrinterPosnetProtocol(connection, Conversion.WINDOWS_EE);

        // A line outside a transaction is refused by the printer with error 21.
        assertFalse(protocol.printLineData("Woda mineralna 1,5l", "B", 2.5, 3));

        // The message starts with the printer's code 21 and a newline, and the refused line leaves
        // the recorded receipt empty.
        assertTrue(protocol.getErrorMessage().startsWith("kod błędu: 21\n"));
        assertTrue(printer.getReceipt().isEmpty());
    }
}
