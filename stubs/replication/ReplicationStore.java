/*
 * Stand-in for the back-office database behind the replication server (see ReplicationServer):
 * the replicated tables with the column layout of the app's schema (CREATE TABLE statements of an
 * SQL file, SynchState left out, key columns from PRIMARY KEY), each row with the server time of
 * its last change and a deleted mark, kept in memory and saved as one tab-separated file a table
 * in the data folder: first line the column names, then one row a line as
 * "modified<TAB>deleted(0/1)<TAB>value...", where \N is NULL, \\ \t \n \r are escapes and \x<hex>
 * a binary value. A line added by hand with an empty modified field counts as changed at load.
 */
package replication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplicationStore {

    /** One replicated table: columns in the app's order (without SynchState) and its rows by key. */
    public static final class Table {
        final String name;
        final List<String> columns = new ArrayList<>();
        final List<Integer> keys = new ArrayList<>();
        final List<String> defaults = new ArrayList<>();
        final Map<String, Row> rows = new LinkedHashMap<>();

        Table(String name) {
            this.name = name;
        }

        String key(Object[] values) {
            StringBuilder sb = new StringBuilder();
            for (int k : keys) {
                sb.append(text(values[k])).append('\u0001');
            }
            return sb.toString();
        }
    }

    /** Values are String (text and numbers as text), byte[] (binary) or null. */
    public static final class Row {
        final Object[] values;
        String modified;
        boolean deleted;

        Row(Object[] values, String modified, boolean deleted) {
            this.values = values;
            this.modified = modified;
            this.deleted = deleted;
        }
    }

    private final Map<String, Table> _tables = new LinkedHashMap<>();
    private final File _dataDir;
    private final File _demoFile;
    private long _lastStamp;

    public ReplicationStore(File schemaFile, File dataDir) throws IOException {
        _dataDir = dataDir;
        _demoFile = new File(schemaFile.getParentFile(), "demo.sql");
        readSchema(new String(Files.readAllBytes(schemaFile.toPath()), StandardCharsets.UTF_8));
        _dataDir.mkdirs();
        load();
    }

    /** Server time, strictly growing, in the app's date format ("yyyy-MM-dd HH:mm:ss.SSS"). */
    public synchronized String now() {
        long time = Math.max(System.currentTimeMillis(), _lastStamp + 1);
        _lastStamp = time;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
    }

    public synchronized Table table(String name) {
        return _tables.get(name);
    }

    public synchronized boolean isEmpty() {
        for (Table table : _tables.values()) {
            if (!table.rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void readSchema(String sql) {
        Matcher m = Pattern.compile("CREATE TABLE\\s+(\\w+)\\s*\\((.*?)\\)\\s*;", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(sql);
        while (m.find()) {
            Table table = new Table(m.group(1));
            List<String> keyNames = new ArrayList<>();
            for (String part : m.group(2).split(",(?![^()]*\\))")) {
                String def = part.trim();
                Matcher pk = Pattern.compile("^PRIMARY KEY\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE).matcher(def);
                if (pk.find()) {
                    for (String k : pk.group(1).split(",")) {
                        keyNames.add(unquote(k.trim()));
                    }
                    continue;
                }
                if (def.isEmpty() || def.toUpperCase().startsWith("UNIQUE") || def.toUpperCase().startsWith("FOREIGN")) {
                    continue;
                }
                String column = unquote(def.split("\\s+")[0]);
                if (column.equals("SynchState")) {
                    continue;
                }
                table.columns.add(column);
                Matcher d = Pattern.compile("DEFAULT\\s+'?([^',]*)", Pattern.CASE_INSENSITIVE).matcher(def);
                table.defaults.add(d.find() ? d.group(1) : null);
                if (def.toUpperCase().contains("PRIMARY KEY")) {
                    keyNames.add(column);
                }
            }
            for (String k : keyNames) {
                table.keys.add(table.columns.indexOf(k));
            }
            _tables.put(table.name, table);
        }
    }

    private static String unquote(String name) {
        return name.replaceAll("^[\"\\[`]|[\"\\]`]$", "");
    }

    /** Inserts or replaces a row given by column name (missing columns take the schema's DEFAULT, else NULL). */
    public synchronized void put(String tableName, Map<String, ?> values) throws IOException {
        Table table = requireTable(tableName);
        Object[] row = table.defaults.toArray();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            int index = table.columns.indexOf(e.getKey());
            if (index < 0) {
                throw new IllegalArgumentException("Nieznana kolumna " + tableName + "." + e.getKey());
            }
            Object v = e.getValue();
            row[index] = v == null || v instanceof byte[] ? v : v.toString();
        }
        upsert(table, row, now());
        save(table);
    }

    /** The live row of the table whose column has the value, or null. */
    public synchronized Map<String, Object> find(String tableName, String column, Object value) {
        Table table = requireTable(tableName);
        int index = table.columns.indexOf(column);
        for (Row row : table.rows.values()) {
            if (!row.deleted && text(row.values[index]).equals(String.valueOf(value))) {
                Map<String, Object> result = new LinkedHashMap<>();
                for (int i = 0; i < table.columns.size(); i++) {
                    result.put(table.columns.get(i), row.values[i]);
                }
                return result;
            }
        }
        return null;
    }

    Table requireTable(String name) {
        Table table = _tables.get(name);
        if (table == null) {
            throw new IllegalArgumentException("Nieznana tabela " + name);
        }
        return table;
    }

    synchronized void upsert(Table table, Object[] values, String modified) {
        table.rows.put(table.key(values), new Row(values, modified, false));
    }

    /** Values: non-key columns in table order, then the key columns. */
    synchronized void update(Table table, Object[] values, String modified) {
        Object[] row = new Object[table.columns.size()];
        int v = 0;
        for (int i = 0; i < row.length; i++) {
            if (!table.keys.contains(i)) {
                row[i] = values[v++];
            }
        }
        for (int k : table.keys) {
            row[k] = values[v++];
        }
        upsert(table, row, modified);
    }

    /** Values: the key columns; the row stays as deleted, so later downloads can delete it. */
    synchronized void delete(Table table, Object[] keyValues, String modified) {
        Object[] row = new Object[table.columns.size()];
        for (int i = 0; i < table.keys.size(); i++) {
            row[table.keys.get(i)] = keyValues[i];
        }
        String key = table.key(row);
        Row existing = table.rows.get(key);
        table.rows.put(key, new Row(existing != null ? existing.values : row, modified, true));
    }

    /** Rows changed at or after the date (deleted or live). */
    synchronized List<Row> changedSince(Table table, String since, boolean deleted) {
        List<Row> result = new ArrayList<>();
        for (Row row : table.rows.values()) {
            if (row.deleted == deleted && (since == null || row.modified.compareTo(since) >= 0)) {
                result.add(row);
            }
        }
        return result;
    }

    static String text(Object value) {
        if (value == null) {
            return "";
        }
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
    }

    // ---- files ----

    synchronized void save(Table table) throws IOException {
        File file = new File(_dataDir, table.name + ".tsv");
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))) {
            out.print(String.join("\t", table.columns));
            out.print('\n');
            for (Row row : table.rows.values()) {
                StringBuilder sb = new StringBuilder();
                sb.append(row.modified).append('\t').append(row.deleted ? '1' : '0');
                for (Object v : row.values) {
                    sb.append('\t').append(encode(v));
                }
                out.print(sb.append('\n'));
            }
        }
    }

    private void load() throws IOException {
        for (Table table : _tables.values()) {
            File file = new File(_dataDir, table.name + ".tsv");
            if (!file.exists()) {
                continue;
            }
            boolean stamped = false;
            try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                String[] header = in.readLine().split("\t", -1);
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    String[] fields = line.split("\t", -1);
                    Object[] values = new Object[table.columns.size()];
                    for (int i = 2; i < fields.length && i - 2 < header.length; i++) {
                        int index = table.columns.indexOf(header[i - 2]);
                        if (index >= 0) {
                            values[index] = decode(fields[i]);
                        }
                    }
                    String modified = fields[0];
                    if (modified.isEmpty()) {
                        modified = now();
                        stamped = true;
                    }
                    table.rows.put(table.key(values), new Row(values, modified, fields.length > 1 && fields[1].equals("1")));
                }
            }
            if (stamped) {
                save(table);
            }
        }
    }

    private static String encode(Object v) {
        if (v == null) {
            return "\\N";
        }
        if (v instanceof byte[]) {
            StringBuilder sb = new StringBuilder("\\x");
            for (byte b : (byte[]) v) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        return v.toString().replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static Object decode(String s) {
        if (s.equals("\\N")) {
            return null;
        }
        if (s.startsWith("\\x")) {
            byte[] b = new byte[(s.length() - 2) / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(s.substring(2 + 2 * i, 4 + 2 * i), 16);
            }
            return b;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Loads "INSERT INTO t (c1, c2) VALUES (v1, v2);" statements (numbers, 'text' with '' inside,
     * NULL) and "INSERT INTO t (c...) SELECT a.value, 0, b.value FROM json_each('[..]') a,
     * json_each('[..]') b;" (every pair); other statements are skipped. A line "-- demo rows: t1 t2"
     * loads the rows of those tables from the app's demo script (demo.sql beside the schema).
     */
    public synchronized void loadSql(File file) throws IOException {
        loadSql(file, null);
    }

    private void loadSql(File file, List<String> only) throws IOException {
        String sql = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Matcher demo = Pattern.compile("(?m)^-- demo rows: (.*)$").matcher(sql);
        while (only == null && demo.find()) {
            loadSql(_demoFile, List.of(demo.group(1).trim().split("\\s+")));
        }
        Matcher pairs = Pattern.compile("INSERT INTO\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*SELECT (.*?) FROM json_each\\('\\[([^]]*)]'\\) (\\w+), json_each\\('\\[([^]]*)]'\\) (\\w+);").matcher(sql);
        while (pairs.find()) {
            if (only != null && !only.contains(pairs.group(1))) {
                continue;
            }
            Table table = requireTable(pairs.group(1));
            String[] columns = pairs.group(2).split(",");
            String[] select = pairs.group(3).split(",");
            for (String a : pairs.group(4).split(",")) {
                for (String b : pairs.group(6).split(",")) {
                    Object[] ordered = new Object[table.columns.size()];
                    for (int c = 0; c < columns.length; c++) {
                        String e = select[c].trim();
                        ordered[table.columns.indexOf(unquote(columns[c].trim()))] = e.equals(pairs.group(5) + ".value") ? a.trim() : e.equals(pairs.group(7) + ".value") ? b.trim() : e;
                    }
                    upsert(table, ordered, now());
                }
            }
        }
        Matcher m = Pattern.compile("INSERT INTO\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*\\(", Pattern.CASE_INSENSITIVE).matcher(sql);
        int from = 0;
        while (m.find(from)) {
            if (only != null && !only.contains(m.group(1))) {
                from = m.end();
                continue;
            }
            List<Object> values = new ArrayList<>();
            int i = m.end();
            StringBuilder token = new StringBuilder();
            boolean quoted = false;
            boolean wasQuoted = false;
            for (; i < sql.length(); i++) {
                char c = sql.charAt(i);
                if (quoted) {
                    if (c == '\'' && i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
                        token.append('\'');
                        i++;
                    } else if (c == '\'') {
                        quoted = false;
                    } else {
                        token.append(c);
                    }
                } else if (c == '\'') {
                    quoted = true;
                    wasQuoted = true;
                    token.setLength(0);
                } else if (c == ',' || c == ')') {
                    String t = token.toString().trim();
                    values.add(!wasQuoted && t.equalsIgnoreCase("NULL") ? null : wasQuoted ? token.toString() : t);
                    token.setLength(0);
                    wasQuoted = false;
                    if (c == ')') {
                        break;
                    }
                } else if (wasQuoted) {
                    // whitespace after a closing quote
                } else {
                    token.append(c);
                }
            }
            String[] columns = m.group(2).split(",");
            Map<String, Object> row = new LinkedHashMap<>();
            for (int c = 0; c < columns.length && c < values.size(); c++) {
                row.put(unquote(columns[c].trim()), values.get(c));
            }
            Table table = requireTable(m.group(1));
            Object[] ordered = new Object[table.columns.size()];
            for (Map.Entry<String, Object> e : row.entrySet()) {
                ordered[table.columns.indexOf(e.getKey())] = e.getValue();
            }
            upsert(table, ordered, now());
            from = i;
        }
        for (Table table : _tables.values()) {
            if (!table.rows.isEmpty()) {
                save(table);
            }
        }
    }
}
