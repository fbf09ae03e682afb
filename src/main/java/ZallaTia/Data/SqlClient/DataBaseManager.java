/*
 * Hands out one DbManager per database name, each built with the application context the first
 * time it is asked for and reused on later calls.
 */
package ZallaTia.Data.SqlClient;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Punkt dostępu do baz danych aplikacji.
 */
public class DataBaseManager {
    /**
     * Replaced when getInstance receives a different application context, and the cached managers
     * are dropped with it.
     */
    private static DataBaseManager _instance;
    private final Context _context;
    private final Map<String, DbManager> _managers = new HashMap<>();

    private DataBaseManager(Context context) {
        _context = context;
    }

    /**
     * One instance per application context (a new application object gets its own).
     */
    public static synchronized DataBaseManager getInstance(Context context) {
        // Uses the given context itself when getApplicationContext returns null.
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (_instance == null || _instance._context != applicationContext)
            _instance = new DataBaseManager(applicationContext);
        return _instance;
    }

    public synchronized DbManager getDbManager(String databaseName) {
        // Names are matched exactly, and the method is synchronized, so two threads asking for the
        // same name get the same DbManager.
        DbManager manager = _managers.get(databaseName);
        if (manager == null) {
            manager = new DbManager(_context, databaseName);
            _managers.put(databaseName, manager);
        }
        return manager;
    }
}
