/*
 * Prints document 2 of a freshly created demo database through FiscalDocumentPrint on the THERMAL
 * protocol. It uses an in-memory IConnection that records every byte sent and answers each read at
 * once. The recorded bytes are then decoded as windows-1250 and searched for the buyer's NIP
 * header line.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/** The invoice FV 2/DEMO on a fiscal printer speaking the THERMAL protocol prints as a receipt naming the buyer's NIP. */
@RunWith(RobolectricTestRunner.class)
public class FiscalDocumentPrintTest {

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void anInvoiceOnTheThermalProtocolPrintsTheBuyersNipInTheHeader() throws Exception {
        DemoDatabase.create();
        ThermalPrinter printer = new ThermalPrinter();

        assertTrue(new FiscalDocumentPrint(printer, PrinterProtocol.THERMAL).print(2));

        // The whole command stream is decoded at once, so the match can span the header prefix,
        // the NIP and the closing carriage return.
        String sent = new String(printer.sent.toByteArray(), Charset.forName("windows-1250"));
        // Kiosk u Zosi, NIP 5832713350: one header line.
        assertTrue(sent, sent.contains("0;1$hNIP 5832713350\r"));
    }

    /** A THERMAL printer that takes every command: ENQ is answered "command and parameters done", DLE "no error". */
    private static class ThermalPrinter implements IConnection {
        /**
         * Accumulates every sendBytes call in order, taking only the first size bytes of each
         * array.
         */
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        /**
         * Final byte of the most recent send, which decides the next answer of readBytes.
         */
        private byte last;

        @Override
        public boolean sendBytes(byte[] bytes, int size) {
            sent.write(bytes, 0, size);
            // Assumes size is at least 1; a zero size would index bytes[-1].
            last = bytes[size - 1];
            return true;
        }

        @Override
        public int readBytes(byte[] bytes, int size) {
            // Fills only bytes[0] and reports 1 byte whatever size was asked, so each read sees
            // exactly one status byte.
            bytes[0] = last == 0x05 ? (byte) 0x66 : (byte) 0x70;
            return 1;
        }

        @Override
        public boolean connect(String deviceIpMACAddress) {
            return true;
        }

        @Override
        public boolean disconnect() {
            return true;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void setConnectTimeout(int connectTimeout) {
        }
    }
}
