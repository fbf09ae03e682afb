/*
 * Stand-in for a POSNET fiscal printer on TCP, as FiscalPrinterPosnetProtocol talks to it: every
 * frame is STX <command> '#' <CRC-16/CCITT of the command, 4 hex digits> ETX. A frame whose
 * checksum is right is kept (the receipt) and acknowledged with STX <name> TAB '#' <crc> ETX; a
 * wrong checksum gets the error reply STX <name> TAB ?2 TAB '#' <crc> ETX (error 2: checksum).
 * Like the device it keeps the transaction state: trinit/trfvinit open a receipt or invoice (95
 * when one is open), trend or prncancel close it, the other tr... commands need an open one (21).
 * Run alone: java printers.PosnetPrinterStandIn [port] prints each accepted command.
 */
package printers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PosnetPrinterStandIn implements AutoCloseable {

    private static final int STX = 0x02;
    private static final int ETX = 0x03;

    private final ServerSocket server;
    private final Charset charset;
    private final List<String> receipt = new ArrayList<>();
    private int rejected = 0;
    private boolean inTransaction = false;

    /** Port 0 takes any free port; command text is read in the given code page. */
    public PosnetPrinterStandIn(int port, Charset charset) throws IOException {
        this.charset = charset;
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "posnet-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException ignored) {
                // client gone or stand-in closed
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        int b;
        while ((b = in.read()) != -1) {
            if (b != STX)
                continue;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            while ((b = in.read()) != -1 && b != ETX)
                frame.write(b);
            if (b == -1)
                return;
            byte[] bytes = frame.toByteArray();
            int hash = lastIndexOf(bytes, '#');
            if (hash < 0)
                continue;
            String command = new String(bytes, 0, hash, charset);
            String sentCrc = new String(bytes, hash + 1, bytes.length - hash - 1, StandardCharsets.US_ASCII);
            String expectedCrc = crc(java.util.Arrays.copyOf(bytes, hash));
            int tab = command.indexOf('\t');
            String name = tab >= 0 ? command.substring(0, tab) : command;
            String error = !expectedCrc.equalsIgnoreCase(sentCrc) ? "2" : transactionError(name);
            String reply;
            if (error == null) {
                synchronized (receipt) {
                    receipt.add(command);
                }
                reply = name + "\t";
            } else {
                synchronized (receipt) {
                    rejected++;
                }
                reply = name + "\t?" + error + "\t";
            }
            // The reply goes out as one frame, as the device sends it: written piece by piece, the
            // pieces after STX waited on the app's delayed acknowledgement and the app, reading
            // until the first pause, took STX alone as the reply.
            byte[] replyBytes = reply.getBytes(StandardCharsets.US_ASCII);
            out.write(((char) STX + reply + '#' + crc(replyBytes) + (char) ETX).getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    /** Error code of a command in the current transaction state (null when accepted). */
    private String transactionError(String name) {
        if (name.equals("trinit") || name.equals("trfvinit")) {
            if (inTransaction)
                return "95";
            inTransaction = true;
        } else if (name.equals("prncancel")) {
            inTransaction = false;
        } else if (name.startsWith("tr")) {
            if (!inTransaction)
                return "21";
            if (name.equals("trend"))
                inTransaction = false;
        }
        return null;
    }

    private static int lastIndexOf(byte[] bytes, char c) {
        for (int i = bytes.length - 1; i >= 0; i--)
            if (bytes[i] == c)
                return i;
        return -1;
    }

    /** CRC-16/CCITT: polynomial 0x1021, initial value 0, as 4 hex digits. */
    static String crc(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xFF) << 8;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return String.format("%04X", crc);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The accepted commands in order (each "name TAB fields..."). */
    public List<String> getReceipt() {
        synchronized (receipt) {
            return new ArrayList<>(receipt);
        }
    }

    public int getRejectedCount() {
        synchronized (receipt) {
            return rejected;
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        try (PosnetPrinterStandIn printer = new PosnetPrinterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 6666, Charset.forName("windows-1250"))) {
            System.out.println("POSNET stand-in on 127.0.0.1:" + printer.getPort());
            int shown = 0;
            while (true) {
                Thread.sleep(500);
                List<String> all = printer.getReceipt();
                for (; shown < all.size(); shown++)
                    System.out.println(all.get(shown).replace('\t', '|'));
            }
        }
    }
}
