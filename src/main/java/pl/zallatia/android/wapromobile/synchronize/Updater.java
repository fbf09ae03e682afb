/*
 * Brings the local SQLite database up to the app's schema script version. The check compares the
 * version name read through VersionRepository with the one in Configuration. updateDataBase then
 * creates each table, view or trigger from the schema and trigger scripts that does not exist yet,
 * widens existing tables with missing columns and records the new version, all in one transaction.
 * isActualScriptVersionAsync runs the same check on a background thread.
 */
package pl.zallatia.android.wapromobile.synchronize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.DatabaseInitializer;
import pl.zallatia.android.wapromobile.repository.version.VersionRepository;

/**
 * Aktualizacja skryptu bazy danych: porównuje wersję zapisaną w dbo_Version z wersją skryptu
 * aplikacji i doprowadza schemat bazy do schematu z assets/db (brakujące tabele, widoki, kolumny
 * i wyzwalacze replikacji), po czym zapisuje bieżącą wersję skryptu.
 */
public class Updater {

    public interface OnScriptVersionChecked {
        void onChecked(boolean isActual);
    }

    /**
     * Matches only at the start of a statement, because there is no MULTILINE flag. Group 1 is the
     * object kind and group 2 the name, with optional brackets: "CREATE TABLE [dbo_Item] (" gives
     * "TABLE" and "[dbo_Item]". Statements of any other kind do not match and are skipped.
     */
    private static final Pattern CreatePattern = Pattern.compile("^\\s*CREATE\\s+(TABLE|VIEW|TRIGGER)\\s+(\\[?\\w+\\]?)", Pattern.CASE_INSENSITIVE);

    /**
     * Nazwa wersji skryptu wymaganej przez aplikację.
     */
    public static String getScriptVersion() {
        return Configuration.getScriptVersionName();
    }

    /**
     * Nazwa wersji skryptu zapisanej w bazie; dla bazy bez wersji poprzednia wersja skryptu.
     */
    public static String getOldScriptVersion() {
        String versionName = readVersionName();
        if (versionName == null || versionName.isEmpty())
            return Configuration.getBeforeScriptVersionName();
        return versionName;
    }

    public static boolean isActualScriptVersion() {
        // readVersionName may give null, or an empty string after a read error; neither equals the
        // configured name, so the database counts as outdated.
        return Configuration.getScriptVersionName().equals(readVersionName());
    }

    public static void isActualScriptVersionAsync(final OnScriptVersionChecked listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The database read runs off the main thread; the handler bound to the main looper posts
        // the result back, so the listener may update the UI.
        new Thread(() -> {
            final boolean isActual = isActualScriptVersion();
            handler.post(() -> listener.onChecked(isActual));
        }).start();
    }

    private static String readVersionName() {
        try {
            return new VersionRepository(null).getVersionName();
        } catch (Exception e) {
            ExceptionHandler.logException(e, "Nie udało się odczytać wersji skryptu bazy danych.");
            return "";
        }
    }

    /**
     * Dodaje do bazy brakujące obiekty i kolumny schematu i zapisuje bieżącą wersję skryptu.
     * Nic nie robi, gdy wersja jest aktualna.
     */
    public static void updateDataBase() throws IOException {
        if (isActualScriptVersion())
            return;

        Context context = Application.getInstance().getApplication().getApplicationContext();
        // Schema statements come before trigger statements, so tables are created before the
        // triggers on them.
        List<String> statements = DatabaseInitializer.readScript(context, "schema.sql");
        statements.addAll(DatabaseInitializer.readScript(context, "triggers.sql"));
        try {
            IDbConnector connector = DataBaseManager.getInstance(context).getDbManager(Configuration.getDatabaseName()).getDbConnector();
            connector.beginTransaction("Updater/updateDataBase");
            try {
                for (String statement : statements) {
                    Matcher matcher = CreatePattern.matcher(statement);
                    if (!matcher.find())
                        continue;
                    String type = matcher.group(1).toLowerCase(Locale.ROOT);
                    String name = matcher.group(2).replace("[", "").replace("]", "");
                    // A missing object is created from the script. An existing table only gains
                    // new columns. An existing view or trigger is left unchanged, so changed
                    // definitions of those are not applied.
                    if (!exists(connector, type, name)) {
                        connector.executeNonQuery(statement);
                    } else if (type.equals("table")) {
                        addMissingColumns(connector, name, statement, getColumns(connector, name));
                    }
                }
                // Adds a row with the next VersionId (max plus one, or 1 on an empty table) in the
                // same transaction, so a failure keeps the old version recorded.
                connector.executeNonQuery("INSERT OR REPLACE INTO dbo_Version (VersionId, VersionName) VALUES ((SELECT ifnull(max(VersionId), 0) + 1 FROM dbo_Version), '" + Configuration.getScriptVersionName() + "')");
                connector.commitTransaction();
            } catch (Exception ex) {
                // The rollback undoes every statement of this run; the error is then rethrown and
                // wrapped in an IOException by the outer catch.
                connector.rollbackTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    private static boolean exists(IDbConnector connector, String type, String name) throws Exception {
        Object count = connector.executeScalar("SELECT count(*) FROM sqlite_master WHERE type = '" + type + "' AND name = '" + name + "'");
        return count != null && ((Number) count).intValue() > 0;
    }

    private static Set<String> getColumns(IDbConnector connector, String table) throws Exception {
        Set<String> columns = new HashSet<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate("PRAGMA table_info(" + table + ")");
        IDataReader reader = connector.executeReader(query);
        int nameOrdinal = reader.getOrdinal("name");
        while (reader.nextResult())
            columns.add(reader.getString(nameOrdinal).toLowerCase(Locale.ROOT));
        reader.close();
        return columns;
    }

    /**
     * Kolumny z definicji tabeli w skrypcie, których brak w bazie, dodaje poleceniem ALTER TABLE.
     */
    private static void addMissingColumns(IDbConnector connector, String table, String createStatement, Set<String> columns) throws Exception {
        int open = createStatement.indexOf('(');
        int close = createStatement.lastIndexOf(')');
        // Takes the text between the first '(' and the last ')' and splits it by line, so the
        // script must give each column definition its own line.
        for (String line : createStatement.substring(open + 1, close).split("\n")) {
            String definition = line.trim();
            if (definition.endsWith(","))
                definition = definition.substring(0, definition.length() - 1);
            // Skips blank lines, table-level PRIMARY KEY constraints and SQL line comments.
            if (definition.isEmpty() || definition.toUpperCase(Locale.ROOT).startsWith("PRIMARY KEY") || definition.startsWith("--"))
                continue;
            // The first word, without double quotes, is the column name. For example '"Price" REAL
            // DEFAULT 0,' gives Price; if that column is absent, this runs ALTER TABLE t ADD
            // COLUMN "Price" REAL DEFAULT 0.
            String column = definition.split("\\s+")[0].replace("\"", "");
            if (columns.contains(column.toLowerCase(Locale.ROOT)))
                continue;
            // SQLite does not allow ADD COLUMN with a PRIMARY KEY column, so those keywords and
            // AUTOINCREMENT are removed from the definition.
            definition = definition.replaceAll("(?i)PRIMARY KEY|AUTOINCREMENT", "");
            connector.executeNonQuery("ALTER TABLE " + table + " ADD COLUMN " + definition);
        }
    }
}
