/*
 * Stand-in for a network printer taking raw print jobs over TCP ("port 9100" printing), as
 * WifiConnection talks to it: it accepts connections on a loopback port and keeps every byte it
 * receives. Run alone: java printers.RawPrinterStandIn [port] prints what arrives.
 */
package printers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class RawPrinterStandIn implements AutoCloseable {

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Thread acceptThread;

    /** Port 0 takes any free port; see getPort(). */
    public RawPrinterStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "raw-printer-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // closed, or the client went away: wait for the next job
            }
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public byte[] getReceived() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    public String getReceivedText(Charset charset) {
        return new String(getReceived(), charset);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        try (RawPrinterStandIn printer = new RawPrinterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9100)) {
            System.out.println("Raw printer stand-in on 127.0.0.1:" + printer.getPort());
            int shown = 0;
            while (true) {
                Thread.sleep(500);
                byte[] all = printer.getReceived();
                if (all.length > shown) {
                    System.out.print(new String(all, shown, all.length - shown, Charset.forName("windows-1250")));
                    shown = all.length;
                }
            }
        }
    }
}
