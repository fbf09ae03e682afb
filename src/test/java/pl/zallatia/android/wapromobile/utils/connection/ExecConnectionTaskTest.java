/*
 * Runs ExecConnectionTask with a WifiConnection twice. The first run targets a raw printer server
 * on a local port: after Start and Success, the same connection carries a job that the server must
 * receive byte for byte. The second run targets a port with no listener, where the second message
 * must be Error carrying the user-facing text. The handler copies every message into a list, which
 * awaitMessages waits on.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import printers.RawPrinterStandIn;

/**
 * Connecting to a network printer in the background, as the printing screens do before a job:
 * the handler gets Start, then Success or the error text for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecConnectionTaskTest {

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles the original after handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Test
    public void connectsToThePrinterAndSendsTheJob() throws Exception {
        try (RawPrinterStandIn printer = new RawPrinterStandIn(0)) {
            WifiConnection connection = new WifiConnection(RuntimeEnvironment.getApplication());
            ExecConnectionTask task = new ExecConnectionTask(connection, "127.0.0.1:" + printer.getPort(), handler);
            task.execute();
            awaitMessages(2);

            assertEquals(HandlerMessage.Start.getValue(), messages.get(0).what);
            assertEquals(HandlerMessage.Success.getValue(), messages.get(1).what);
            // Both ends use windows-1250, so the decoded text matches the sent text byte for byte.
            byte[] job = "Faktura FV 1/2026\r\n".getBytes("windows-1250");
            assertTrue(connection.sendBytes(job, job.length));
            connection.disconnect();
            // Polls for up to 5 seconds until the server holds at least as many bytes as the job.
            long end = System.currentTimeMillis() + 5000;
            while (printer.getReceived().length < job.length && System.currentTimeMillis() < end)
                Thread.sleep(20);
            assertEquals("Faktura FV 1/2026\r\n", new String(printer.getReceived(), "windows-1250"));
        }
    }

    @Test
    public void reportsAPrinterThatDoesNotAnswer() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that was free a moment ago
        // and now has no listener, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ExecConnectionTask task = new ExecConnectionTask(new WifiConnection(RuntimeEnvironment.getApplication()), "127.0.0.1:" + closedPort, handler);
        task.execute();
        awaitMessages(2);

        // messages.get(0) is not checked here; the second message is the task's result.
        assertEquals(HandlerMessage.Error.getValue(), messages.get(1).what);
        assertTrue(messages.get(1).getData().getString("TEXT").startsWith("Sprawdź poprawność adresu IP oraz portu drukarki."));
    }

    /**
     * Every 20 ms, idles the main looper so the task's posted messages reach the handler, for up
     * to 5 seconds. It then asserts that at least count messages arrived; more are accepted.
     */
    private void awaitMessages(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (messages.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(messages.size() >= count);
    }
}
