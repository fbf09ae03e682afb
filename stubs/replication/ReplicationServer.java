/*
 * Stand-in for the back-office replication server that ZallaTia.Replication.ReplicationClient talks
 * to over a TCP socket (default port 2450). It speaks the client's protocol: the unframed version
 * bytes ("01" data transfer, "05" communication), then frames "<length>:<payload>"; commands start
 * with '#', fields and rows with '|', a value is "<length>:<bytes>" (an empty field is NULL) or,
 * for names, type letters and dates, the bare text.
 *   client: #connection|device|app|±appId|version|versionId|script|login|passwordHash|isEmpty|...
 *   server: #errorState|0 (accepted) or #errorState|<ReplicationState code>|<message>:
 *           3 AuthenticationError for a wrong password, 8 UserNotRegistered for an unknown login
 *           (users are the rows of dbo_User: Login, Password = the app's SHA-1 password hash).
 *   client: #upload, per table #insert|table|types + rows, #end, #update|table|types + rows
 *           (non-key values, then keys), #end, #delete|table|key types + key rows, #end; #endUpload
 *   server: #errorState|0 once the rows are stored
 *   client: #prepareDownload, |table|lastSynchDate per table, #endPrepareDownload
 *   server: #download|<server time>, per table with changes since its date #delete|table + key
 *           rows + #end and #insertUpdate|table + rows + #end, then #endDownload
 *   client: #endConnection (or #errorState|code on its own error)
 * Rows live in ReplicationStore (files in the data folder). Devices are never activated here:
 * dbo_UserDevice rows are kept and sent back exactly as the app uploaded them.
 * Run: java -cp <classes> replication.ReplicationServer [--port 2450] [--data DIR]
 *          [--schema src/main/assets/db/schema.sql] [--seed stubs/replication/seed.sql]
 * (the seed file is loaded only into an empty data folder).
 */
package replication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplicationServer implements AutoCloseable {

    public static final int OK = 0;
    public static final int UNKNOWN_DATA_PROTOCOL = 4;
    public static final int UNKNOWN_COMMUNICATION_PROTOCOL = 5;
    public static final int AUTHENTICATION_ERROR = 3;
    public static final int USER_NOT_REGISTERED = 8;
    public static final int ILLEGAL_ARGUMENT_COUNT = 105;
    public static final int INCORRECT_CLIENT_REQUEST = 107;

    private final ReplicationStore _store;
    private final ServerSocket _serverSocket;
    private final Thread _acceptThread;
    private final List<String> _log = new ArrayList<>();
    private volatile boolean _closed;

    public ReplicationServer(int port, ReplicationStore store) throws IOException {
        _store = store;
        _serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        _acceptThread = new Thread(this::acceptLoop, "ReplicationServer");
        _acceptThread.setDaemon(true);
        _acceptThread.start();
    }

    public int getPort() {
        return _serverSocket.getLocalPort();
    }

    public ReplicationStore getStore() {
        return _store;
    }

    /** What each session did (login, tables and row counts, answers), for the console and tests. */
    public synchronized List<String> getLog() {
        return new ArrayList<>(_log);
    }

    private synchronized void log(String line) {
        _log.add(line);
        System.out.println("[replication] " + line);
    }

    @Override
    public void close() throws IOException {
        _closed = true;
        _serverSocket.close();
    }

    private void acceptLoop() {
        while (!_closed) {
            try {
                Socket socket = _serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "ReplicationSession");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!_closed) {
                    log("accept: " + e);
                }
            }
        }
    }

    // ---- one session ----

    private static final class Session {
        final InputStream in;
        final OutputStream out;
        String login;

        Session(Socket socket) throws IOException {
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            Session session = new Session(s);
            String versions = new String(readExactly(session.in, 4), StandardCharsets.US_ASCII);
            List<Object> connection = fields(readFrame(session.in), 1);
            if (!"#connection".equals(text(connection.get(0)))) {
                answer(session, INCORRECT_CLIENT_REQUEST, "Oczekiwano komunikatu połączenia.");
                return;
            }
            if (!versions.startsWith("01")) {
                answer(session, UNKNOWN_DATA_PROTOCOL, "Nieznany protokół danych " + versions.substring(0, 2) + ".");
                return;
            }
            if (!versions.endsWith("05")) {
                answer(session, UNKNOWN_COMMUNICATION_PROTOCOL, "Nieznany protokół komunikacji " + versions.substring(2) + ".");
                return;
            }
            if (!authenticate(session, connection)) {
                return;
            }
            answer(session, OK, null);

            while (true) {
                byte[] frame = readFrame(session.in);
                String command = commandName(frame);
                if (command.equals("#upload")) {
                    upload(session);
                } else if (command.equals("#prepareDownload")) {
                    download(session);
                } else if (command.equals("#errorState")) {
                    log(session.login + ": błąd klienta " + text(fields(frame, 1).get(1)));
                } else if (command.equals("#endConnection")) {
                    log(session.login + ": koniec połączenia");
                    return;
                } else {
                    answer(session, INCORRECT_CLIENT_REQUEST, "Nieznana komenda " + command + ".");
                    return;
                }
            }
        } catch (EOFException e) {
            log("połączenie zerwane");
        } catch (Exception e) {
            log("błąd sesji: " + e);
        }
    }

    private boolean authenticate(Session session, List<Object> connection) throws IOException {
        String login = text(connection.get(7));
        String password = text(connection.get(8));
        session.login = login;
        Map<String, Object> user = null;
        ReplicationStore.Table users = _store.table("dbo_User");
        for (ReplicationStore.Row row : _store.changedSince(users, null, false)) {
            if (login.equalsIgnoreCase(ReplicationStore.text(row.values[users.columns.indexOf("Login")]))) {
                user = new LinkedHashMap<>();
                user.put("Password", row.values[users.columns.indexOf("Password")]);
            }
        }
        if (user == null) {
            log(login + ": nieznany użytkownik");
            answer(session, USER_NOT_REGISTERED, "Użytkownik " + login + " nie jest zarejestrowany.");
            return false;
        }
        if (!password.equalsIgnoreCase(ReplicationStore.text(user.get("Password")))) {
            log(login + ": błędne hasło");
            answer(session, AUTHENTICATION_ERROR, "Błędny login lub hasło.");
            return false;
        }
        log(login + ": połączono (aplikacja " + text(connection.get(2)) + ", " + text(connection.get(4)) + ")");
        return true;
    }

    /** Rows are applied only when the whole upload has arrived (at #endUpload). */
    private void upload(Session session) throws IOException {
        List<Runnable> changes = new ArrayList<>();
        List<ReplicationStore.Table> changed = new ArrayList<>();
        String modified = _store.now();
        String error = null;
        while (true) {
            byte[] frame = readFrame(session.in);
            String command = commandName(frame);
            if (command.equals("#endUpload")) {
                break;
            }
            if (!command.equals("#insert") && !command.equals("#update") && !command.equals("#delete")) {
                log(session.login + ": wysyłanie przerwane (" + new String(frame, StandardCharsets.UTF_8) + ")");
                throw new EOFException();
            }
            List<Object> header = fields(frame, 1);
            String tableName = text(header.get(1));
            List<String> types = new ArrayList<>();
            for (int i = 2; i < header.size(); i++) {
                types.add(text(header.get(i)));
            }
            ReplicationStore.Table table = _store.table(tableName);
            int rows = 0;
            while (true) {
                byte[] rowFrame = readFrame(session.in);
                if (rowFrame.length > 0 && rowFrame[0] == '#') {
                    if (!commandName(rowFrame).equals("#end")) {
                        log(session.login + ": wysyłanie przerwane (" + new String(rowFrame, StandardCharsets.UTF_8) + ")");
                        throw new EOFException();
                    }
                    break;
                }
                List<Object> values = fields(rowFrame, 0);
                decodeBinary(values, types);
                int expected = table == null ? -1 : command.equals("#delete") ? table.keys.size() : table.columns.size();
                if (values.size() != expected || types.size() != expected) {
                    error = "Tabela " + tableName + ": " + values.size() + " wartości, oczekiwano " + expected + ".";
                    continue;
                }
                Object[] row = values.toArray();
                if (command.equals("#insert")) {
                    changes.add(() -> _store.upsert(table, row, modified));
                } else if (command.equals("#update")) {
                    changes.add(() -> _store.update(table, row, modified));
                } else {
                    changes.add(() -> _store.delete(table, row, modified));
                }
                rows++;
            }
            if (rows > 0) {
                log(session.login + ": " + command.substring(1) + " " + tableName + " " + rows);
                changed.add(table);
            }
        }
        if (error != null) {
            log(session.login + ": " + error);
            answer(session, ILLEGAL_ARGUMENT_COUNT, error);
            throw new EOFException(error);
        }
        for (Runnable change : changes) {
            change.run();
        }
        for (ReplicationStore.Table table : changed) {
            _store.save(table);
        }
        answer(session, OK, null);
    }

    private void download(Session session) throws IOException {
        Map<String, String> tables = new LinkedHashMap<>();
        while (true) {
            byte[] frame = readFrame(session.in);
            if (commandName(frame).equals("#endPrepareDownload")) {
                break;
            }
            if (frame.length > 0 && frame[0] == '#') {
                log(session.login + ": pobieranie przerwane (" + new String(frame, StandardCharsets.UTF_8) + ")");
                throw new EOFException();
            }
            List<Object> f = fields(frame, 0);
            tables.put(text(f.get(0)), text(f.get(1)));
        }
        String now = _store.now();
        send(session, ("#download|" + now).getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, String> e : tables.entrySet()) {
            ReplicationStore.Table table = _store.table(e.getKey());
            if (table == null) {
                continue;
            }
            List<ReplicationStore.Row> deleted = _store.changedSince(table, e.getValue(), true);
            if (!deleted.isEmpty()) {
                send(session, ("#delete|" + table.name).getBytes(StandardCharsets.UTF_8));
                for (ReplicationStore.Row row : deleted) {
                    Object[] keys = new Object[table.keys.size()];
                    for (int k = 0; k < keys.length; k++) {
                        keys[k] = row.values[table.keys.get(k)];
                    }
                    send(session, row(keys));
                }
                send(session, "#end".getBytes(StandardCharsets.UTF_8));
            }
            List<ReplicationStore.Row> rows = _store.changedSince(table, e.getValue(), false);
            if (!rows.isEmpty()) {
                send(session, ("#insertUpdate|" + table.name).getBytes(StandardCharsets.UTF_8));
                for (ReplicationStore.Row row : rows) {
                    send(session, row(row.values));
                }
                send(session, "#end".getBytes(StandardCharsets.UTF_8));
                log(session.login + ": download " + table.name + " " + rows.size());
            }
        }
        send(session, "#endDownload".getBytes(StandardCharsets.UTF_8));
        session.out.flush();
    }

    // ---- wire ----

    private void answer(Session session, int code, String message) throws IOException {
        send(session, ("#errorState|" + code + (message != null ? "|" + message : "")).getBytes(StandardCharsets.UTF_8));
        session.out.flush();
    }

    private static void send(Session session, byte[] payload) throws IOException {
        session.out.write((payload.length + ":").getBytes(StandardCharsets.US_ASCII));
        session.out.write(payload);
    }

    private static byte[] row(Object[] values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object v : values) {
            out.write('|');
            if (v != null) {
                byte[] b = v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
                out.writeBytes((b.length + ":").getBytes(StandardCharsets.US_ASCII));
                out.writeBytes(b);
            }
        }
        return out.toByteArray();
    }

    private static byte[] readExactly(InputStream in, int count) throws IOException {
        byte[] b = in.readNBytes(count);
        if (b.length < count) {
            throw new EOFException();
        }
        return b;
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        int length = 0;
        int c;
        while ((c = in.read()) != ':') {
            if (c < '0' || c > '9') {
                throw new EOFException("zły nagłówek ramki");
            }
            length = length * 10 + (c - '0');
        }
        return readExactly(in, length);
    }

    private static String commandName(byte[] frame) {
        if (frame.length == 0 || frame[0] != '#') {
            return "";
        }
        int end = 1;
        while (end < frame.length && frame[end] != '|') {
            end++;
        }
        return new String(frame, 0, end, StandardCharsets.US_ASCII);
    }

    /**
     * Splits a payload into fields: from "start" (0 for a row beginning with '|', 1 to keep the
     * command as the first field). A field is "<length>:<bytes>" (byte[]), bare text up to the next
     * '|' (byte[]), or empty (null).
     */
    private static List<Object> fields(byte[] frame, int start) {
        List<Object> result = new ArrayList<>();
        int i = 0;
        if (start == 1) {
            while (i < frame.length && frame[i] != '|') {
                i++;
            }
            result.add(java.util.Arrays.copyOfRange(frame, 0, i));
        }
        while (i < frame.length) {
            i++; // '|'
            if (i == frame.length || frame[i] == '|') {
                result.add(null);
                continue;
            }
            int j = i;
            while (j < frame.length && frame[j] >= '0' && frame[j] <= '9') {
                j++;
            }
            if (j > i && j < frame.length && frame[j] == ':') {
                int length = Integer.parseInt(new String(frame, i, j - i, StandardCharsets.US_ASCII));
                result.add(java.util.Arrays.copyOfRange(frame, j + 1, j + 1 + length));
                i = j + 1 + length;
            } else {
                j = i;
                while (j < frame.length && frame[j] != '|') {
                    j++;
                }
                result.add(java.util.Arrays.copyOfRange(frame, i, j));
                i = j;
            }
        }
        return result;
    }

    /** Upload values stay bytes for Y (binary) columns and become text for the other types. */
    private static void decodeBinary(List<Object> values, List<String> types) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null && !(i < types.size() && types.get(i).equals("Y"))) {
                values.set(i, text(values.get(i)));
            }
        }
    }

    private static String text(Object value) {
        return value == null ? "" : new String((byte[]) (value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : value), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = 2450;
        File data = new File("replication-data");
        File schema = new File("src/main/assets/db/schema.sql");
        File seed = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = new File(args[i + 1]); break;
                case "--schema": schema = new File(args[i + 1]); break;
                case "--seed": seed = new File(args[i + 1]); break;
                default: throw new IllegalArgumentException("Nieznana opcja " + args[i]);
            }
        }
        ReplicationStore store = new ReplicationStore(schema, data);
        if (seed != null && store.isEmpty()) {
            store.loadSql(seed);
        }
        ReplicationServer server = new ReplicationServer(port, store);
        System.out.println("Serwer replikacji (stand-in) na 127.0.0.1:" + server.getPort() + ", dane: " + data.getAbsolutePath());
        Thread.currentThread().join();
    }
}
