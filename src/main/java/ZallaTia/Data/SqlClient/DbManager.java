package ZallaTia.Data.SqlClient;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Dostęp do bazy danych aplikacji o danej nazwie (plik w katalogu baz danych aplikacji).
 */
public class DbManager {
    private final Context _context;
    private final String _databaseName;
    private final Map<String, SQLiteDbConnector> _connectors = new HashMap<>();

    DbManager(Context context, String databaseName) {
        _context = context;
        _databaseName = databaseName;
    }

    public IDbConnector getDbConnector() {
        return getDbConnector(_databaseName);
    }

    /**
     * Połączenie z bazą danych o podanej nazwie; baza jest otwierana, gdy nie jest otwarta.
     */
    public synchronized IDbConnector getDbConnector(String databaseName) {
        SQLiteDbConnector connector = _connectors.get(databaseName);
        if (connector == null) {
            connector = new SQLiteDbConnector(_context.getDatabasePath(databaseName).getPath());
            _connectors.put(databaseName, connector);
        }
        connector.openDatabase();
        return connector;
    }

    /**
     * Zamyka bazę danych i zapomina połączenia (przed usunięciem lub odtworzeniem pliku bazy).
     */
    public synchronized void destroyDbConnector() {
        for (SQLiteDbConnector connector : _connectors.values())
            connector.close();
        _connectors.clear();
    }
}
