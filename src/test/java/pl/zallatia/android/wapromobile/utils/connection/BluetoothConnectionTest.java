package pl.zallatia.android.wapromobile.utils.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Bluetooth printer (Robolectric's Bluetooth shadows) reached through BluetoothConnection and
 * its listener: connect opens the serial link, a job longer than one 512-byte packet is sent, and
 * after disconnect nothing more goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest {

    @Test
    public void sendsAJobToAPairedPrinter() {
        BluetoothConnection connection = new BluetoothConnection(RuntimeEnvironment.getApplication());
        connection.setConnectTimeout(5);

        assertTrue(connection.connect("00:11:22:33:AA:BB"));
        byte[] job = new byte[900];
        java.util.Arrays.fill(job, (byte) 'x');
        assertTrue(connection.sendBytes(job, job.length));

        connection.disconnect();
        assertFalse(connection.isConnected());
        assertFalse(connection.sendBytes(job, job.length));
    }
}
