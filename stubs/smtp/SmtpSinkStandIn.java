/*
 * Stand-in for the SMTP server of the e-mail settings (MailSenderManager sends through it): a
 * small SMTP sink on a loopback port that answers the plain SMTP dialogue (EHLO/HELO, optional
 * AUTH PLAIN/LOGIN accepted as given, MAIL, RCPT, DATA, RSET, NOOP, QUIT), offers no STARTTLS, and
 * keeps each message as received (envelope and raw MIME text). Nothing is relayed.
 * Run alone: java smtp.SmtpSinkStandIn [port] prints each message.
 */
package smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts connections one after another on a single daemon thread and answers each client until
 * QUIT or disconnect. Every finished DATA block goes into a shared list, and getMails returns a
 * copy of it under its lock. A server that follows the SMTP standard answers 503 to commands sent
 * out of order, but this stub accepts RCPT before MAIL and DATA with no recipients. It stores such
 * a message with a null sender or an empty recipient list.
 */
public class SmtpSinkStandIn implements AutoCloseable {

    /** One received message: sender, recipients and the DATA text (dot-unstuffed, CRLF lines). */
    public static class Mail {
        public final String from;
        public final List<String> to;
        public final String data;

        Mail(String from, List<String> to, String data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }
    }

    private final ServerSocket server;
    private final List<Mail> mails = new ArrayList<>();

    /** Port 0 takes any free port; see getPort(). */
    public SmtpSinkStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "smtp-sink-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket);
            } catch (IOException ignored) {
                // client gone or sink closed
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        OutputStream out = socket.getOutputStream();
        reply(out, "220 localhost SMTP sink");
        String from = null;
        List<String> to = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            String upper = line.toUpperCase();
            if (upper.startsWith("EHLO")) {
                reply(out, "250-localhost\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
            } else if (upper.startsWith("HELO")) {
                reply(out, "250 localhost");
            } else if (upper.startsWith("AUTH LOGIN")) {
                String[] parts = line.split(" ");
                if (parts.length < 3) {
                    reply(out, "334 VXNlcm5hbWU6");
                    in.readLine();
                }
                reply(out, "334 UGFzc3dvcmQ6");
                in.readLine();
                reply(out, "235 2.7.0 Authentication successful");
            } else if (upper.startsWith("AUTH")) {
                if (line.split(" ").length < 3) {
                    reply(out, "334 ");
                    in.readLine();
                }
                reply(out, "235 2.7.0 Authentication successful");
            } else if (upper.startsWith("MAIL FROM:")) {
                from = address(line.substring(10));
                to = new ArrayList<>();
                reply(out, "250 OK");
            } else if (upper.startsWith("RCPT TO:")) {
                to.add(address(line.substring(8)));
                reply(out, "250 OK");
            } else if (upper.equals("DATA")) {
                reply(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder data = new StringBuilder();
                String dataLine;
                while ((dataLine = in.readLine()) != null && !dataLine.equals(".")) {
                    data.append(dataLine.startsWith(".") ? dataLine.substring(1) : dataLine).append("\r\n");
                }
                synchronized (mails) {
                    mails.add(new Mail(from, to, data.toString()));
                }
                reply(out, "250 OK queued");
            } else if (upper.equals("RSET")) {
                from = null;
                to = new ArrayList<>();
                reply(out, "250 OK");
            } else if (upper.equals("NOOP")) {
                reply(out, "250 OK");
            } else if (upper.equals("QUIT")) {
                reply(out, "221 Bye");
                return;
            } else {
                reply(out, "502 Command not implemented");
            }
        }
    }

    private static String address(String value) {
        String v = value.trim();
        int lt = v.indexOf('<');
        int gt = v.indexOf('>');
        return lt >= 0 && gt > lt ? v.substring(lt + 1, gt) : v;
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public List<Mail> getMails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        try (SmtpSinkStandIn sink = new SmtpSinkStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 2525)) {
            System.out.println("SMTP sink on 127.0.0.1:" + sink.getPort());
            int shown = 0;
            while (true) {
                Thread.sleep(500);
                List<Mail> all = sink.getMails();
                for (; shown < all.size(); shown++)
                    System.out.println("From " + all.get(shown).from + " to " + all.get(shown).to + "\n" + all.get(shown).data);
            }
        }
    }
}
