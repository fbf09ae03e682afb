package pl.zallatia.android.wapromobile;

import android.content.Context;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Tworzy bazę danych aplikacji ze skryptów w assets/db: schemat, wiersze systemowe (wersja skryptu,
 * SynchInfo, SynchTable), w trybie demo dane demonstracyjne, na końcu wyzwalacze replikacji.
 * Uruchamiane przy każdym zimnym starcie: istniejąca baza (z tabelą dbo_Version) zostaje bez zmian.
 */
public class DatabaseInitializer {
    public static final String ScriptFolder = "db";
    /**
     * Skrypty dzielone są na polecenia liniami zawierającymi tylko GO (natywny SQLite przygotowuje
     * jedno polecenie naraz, a wyzwalacze zawierają średniki).
     */
    private static final String ScriptSeparator = "(?m)^\\s*GO\\s*$";
    private static final String ExistsQuery = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='dbo_Version'";

    private final Context _context;

    public DatabaseInitializer(Context context) {
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static File getDatabaseFile(Context context) {
        return context.getDatabasePath(Configuration.getDatabaseName());
    }

    public void createDatabase(boolean demo) throws Exception {
        File file = getDatabaseFile(_context);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists())
            folder.mkdirs();

        IDbConnector connector = DataBaseManager.getInstance(_context).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        Object tables = connector.executeScalar(ExistsQuery);
        if (tables != null && ((Number) tables).intValue() > 0)
            return;

        connector.beginTransaction("DatabaseInitializer/createDatabase");
        try {
            runScript(connector, "schema.sql");
            runScript(connector, "system.sql");
            if (demo)
                runScript(connector, "demo.sql");
            runScript(connector, "triggers.sql");
            connector.commitTransaction();
        } catch (Exception ex) {
            connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Zamyka połączenie i usuwa plik bazy wraz z plikami dziennika.
     */
    public void deleteDatabase() {
        try {
            DataBaseManager.getInstance(_context).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        File file = getDatabaseFile(_context);
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            File f = new File(file.getPath() + suffix);
            if (f.exists())
                f.delete();
        }
    }

    private void runScript(IDbConnector connector, String name) throws Exception {
        for (String statement : readScript(_context, name))
            connector.executeNonQuery(statement);
    }

    /**
     * Zwraca polecenia skryptu z assets/db, bez fragmentów zawierających same komentarze.
     */
    public static List<String> readScript(Context context, String name) throws IOException {
        List<String> statements = new ArrayList<>();
        String script;
        try (InputStream stream = context.getAssets().open(ScriptFolder + "/" + name)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) > 0)
                buffer.write(chunk, 0, read);
            script = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
        for (String part : script.split(ScriptSeparator)) {
            if (!part.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty())
                statements.add(part.trim());
        }
        return statements;
    }
}
