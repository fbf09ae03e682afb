/*
 * Two tests of Bluetooth printing on Robolectric's Bluetooth shadows. The first saves a thermal
 * printer configuration for a fixed device address and reads that device's socket sink on a daemon
 * thread. It then checks the FV 2/DEMO row in the trade document list and prints the selection,
 * polling the collected bytes before checking for the invoice number and a line item. The second
 * blocks a connect, stops the listener while the connect is pending, and checks that the listener
 * does not end up connected.
 */
package pl.zallatia.android.wapromobile.utils.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.TradeDocumentListActivity;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;

/**
 * An invoice checked in the sales list is printed on a Bluetooth thermal printer (the printer of
 * the settings, on Robolectric's Bluetooth shadows): the bytes the printer's serial link receives
 * hold the invoice's number.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothListenerTest {

    /**
     * The same address is used for the saved configuration and for the socket lookup, so the
     * socket the test reads is the one the app writes to.
     */
    private static final String PrinterAddress = "00:11:22:33:AA:BB";

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void checkedInvoiceIsPrintedOverBluetooth() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        app.setInitialized(true);

        PrinterConfiguration config = new PrinterConfiguration(app, false);
        config.setPrinterType(PrinterType.KThermal.getValue());
        config.setPrinterThermalModelType(ThermalPrinterModelType.MEFA.getValue());
        // The UTF-8 code page lets the received bytes be decoded with StandardCharsets.UTF_8 and
        // searched for Polish text.
        config.setCodePage(Conversion.UTF8);
        config.setConnectionType(ConnectionType.BLUETOOTH.getValue());
        config.setConnectTimeout(5);
        config.setDeviceIpMacAddress(PrinterAddress);
        config.setDeviceIpAddress("");
        config.save();

        // the printer's end of the serial link (Robolectric hands out one socket for the device)
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrinterAddress)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Draining starts before anything is printed, so bytes are collected as they are written.
        Thread printer = drain(shadowOf(socket).getOutputStreamSink(), received);

        TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        // Idling the main looper after setup lets the list load its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The list view is a private field of BaseListActivity, so reflection is the only way to
        // reach it.
        Field field = BaseListActivity.class.getDeclaredField("_listView");
        field.setAccessible(true);
        ListView rows = (ListView) ((MultiRowList) field.get(list)).getListView();
        // Keeps the last row whose Number is FV 2/DEMO; position stays -1 if none matches.
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if ("FV 2/DEMO".equals(((DataRow) rows.getAdapter().getItem(i)).getValueAsString("Number")))
                position = i;
        // Clicking the row checks it, and the checked rows are what the print call below works on.
        rows.performItemClick(null, position, position);
        // The list's print menu item: it connects to the printer of the settings, then prints.
        list.printSelectedDocuments((Integer) null);

        String text = "";
        // Polls for up to 400 × 50 ms = 20 seconds, stopping early once the received text contains
        // 76,13. Each round idles the main looper, so work the print posts back to it can run.
        for (int i = 0; i < 400 && !text.contains("76,13"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // Reads under the same lock as the drain thread, so toByteArray never sees a chunk
            // that is only partly written.
            synchronized (received) {
                text = new String(received.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        // The drain thread is a daemon, so even if the interrupt does not end its read, it cannot
        // hold the test run open.
        printer.interrupt();
        assertTrue(text, text.contains("FV 2/DEMO"));
        assertTrue(text, text.contains("Czekolada mleczna 100 g"));
    }

    @Test
    public void aLinkStoppedWhileThePrinterIsStillAnsweringStaysDown() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrinterAddress);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The printer takes its time to answer the connect.
        shadowOf(socket).blockConnect();
        BluetoothListener listener = new BluetoothListener(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        listener.connect(device);
        listener.stop();
        shadowOf(socket).unblockConnect();

        // Waits up to 40 × 50 ms = 2 seconds and leaves early if the state turns connected, so a
        // late switch to connected after stop still fails the assertion.
        for (int i = 0; i < 40 && listener.getState() != BluetoothListener.STATE_CONNECTED; i++)
            Thread.sleep(50);
        // After stop, the listener must stay at STATE_NONE even though the printer answered the
        // connect.
        assertEquals(BluetoothListener.STATE_NONE, listener.getState());
    }

    /** Reads what the app writes to the printer, as the printer would. */
    private static Thread drain(InputStream sink, ByteArrayOutputStream into) {
        // Reads in 512-byte chunks until read returns -1 at end of stream, and appends each chunk
        // under the lock on the target stream that the test also takes. An IOException ends the
        // thread quietly.
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[512];
            try {
                int n;
                while ((n = sink.read(buffer)) >= 0)
                    synchronized (into) {
                        into.write(buffer, 0, n);
                    }
            } catch (java.io.IOException ignored) {
                // the writing side is gone
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}
