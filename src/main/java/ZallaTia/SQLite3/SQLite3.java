/*
 * Wraps a native SQLite binding in one process-wide object that opens a database file, prepares
 * statements, binds parameters, steps through results and reads column values by index or name. A
 * statement handle comes from prepareStatement, which records it with its SQL; the bind methods,
 * nextStep or executeStatement, and the getters then take that handle, and closeStatement removes
 * and finalizes it. The statement map and the column-index map are shared by every caller of the
 * singleton. Failures become android.database.SQLException carrying a translated message with the
 * native error text appended. Transaction and one-shot helpers run their SQL through execSql.
 */
package ZallaTia.SQLite3;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Logger;

import android.database.SQLException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SQLite3 {

    private long _nativeHandle = 0;
    /**
     * Holds column indexes keyed by statement handle and column name. Any prepare or finalize
     * clears it, and keys never match across statements, so cached indexes never carry over.
     */
    private final Map<String, Integer> _columnMap;
    /**
     * Maps each live prepared-statement handle to its SQL text: prepareStatement adds entries,
     * closeStatement removes them, and close finalizes whatever is left. hasOpenStatement treats a
     * handle as open only while it is a key here, and the step methods use the stored SQL in their
     * error messages.
     */
    final Map<Long, String> _statementCache;
    /**
     * bindDateTimeValue formats Date values as text with this pattern, so dates are stored with
     * millisecond precision in the formatter's default time zone.
     */
    private final String _dateTimePattern = "yyyy-MM-dd HH:mm:ss.SSS"; //SQLite format
    private static volatile SQLite3 _instance; //singleton

    /**
     * Double-checked locking: the volatile field lets later calls return the instance without
     * taking the lock, and the second null check inside the lock ensures only one instance is ever
     * built even when first calls race.
     */
    public static SQLite3 getInstance() {
        if (_instance == null) {
            synchronized (SQLite3.class) {
                if (_instance == null) {
                    _instance = new SQLite3();
                }
            }
        }
        return _instance;
    }

    private SQLite3() {
        _nativeHandle = 0;
        _statementCache = new HashMap<>();
        _columnMap = new ConcurrentHashMap<>();
    }

    //Kolumny mapowane na typy
    public static final int INTEGER = 1;
    /**
     * Codes returned by getColumnType and isNull, and accepted by getValue; they match SQLite's
     * fundamental datatype codes 1 to 5.
     */
    public static final int Real = 2;
    public static final int Text = 3;
    public static final int Blob = 4;
    public static final int Null = 5;
    private static final int _sqliteDone = 101; //SQLITE_DONE
    private static final int _sqliteRow = 100; //SQLITE_ROW

    /**
     * DEFERRED means SQLite takes no lock until the first read or write inside the transaction.
     * tranName appears only in the logged message; on failure the message is logged and then
     * rethrown with the native error text appended.
     */
    public final void beginTransaction(String tranName) {
        try {
            execSql("BEGIN DEFERRED;");
        } catch (SQLException ex) {
            String message = "Rozpoczęcie transakcji nie powiodło się (" + tranName + "):\nBEGIN DEFERRED;\n" + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, message);
            throwException(Dictionary.getInstance().translate("1b280a98-19e1-4a4e-93ba-539108200802", message, ContextType.Error));
        }
    }

    /**
     * A null array binds SQL NULL instead of a blob; otherwise offset and dataSize are passed
     * through to the native binder. A false result from either native call becomes an SQLException
     * naming the parameter index.
     */
    public void bindBlobValue(long statement, int index, byte[] data, int offset, int dataSize) {
        boolean result = false;
        if (data == null) {
            result = sqlite3BindNull(statement, index);
        } else {
            result = sqlite3BindBlob(statement, index, data, offset, dataSize);
        }
        if (!result) {
            throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), String.valueOf(data), index));
        }
    }

    /**
     * Same null handling and error path as bindBlobValue, but the bytes go through a separate
     * native binder.
     */
    public void bindBlobStringValue(long statement, int index, byte[] data, int offset, int dataSize) {
        boolean result = false;
        if (data == null) {
            result = sqlite3BindNull(statement, index);
        } else {
            result = sqlite3BindBlobString(statement, index, data, offset, dataSize);
        }
        if (!result) {
            throwException(String.format(Dictionary.getInstance().translate("f7edc326-23f4-4278-ad25-88c10370c596", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), String.valueOf(data), index));
        }
    }

    public void bindDateTimeValue(long statement, int index, Date value) {
        boolean result = false;
        if (value == null) {
            result = sqlite3BindNull(statement, index);
        } else {
            // A new formatter is built on every call because SimpleDateFormat keeps mutable state
            // and cannot be shared safely between threads.
            SimpleDateFormat dtFormat = new SimpleDateFormat(_dateTimePattern);
            result = sqlite3BindString(statement, index, dtFormat.format(value));
        }
        if (!result) {
            throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), String.valueOf(value), index));
        }
    }

    /**
     * The Float is widened to double before binding, so 0.1f is stored as 0.10000000149011612, not
     * 0.1.
     */
    public void bindFloatValue(long statement, int index, Float value) {
        boolean result = false;
        if (value == null) {
            result = sqlite3BindNull(statement, index);
        } else {
            result = sqlite3BindDouble(statement, index, value);
        }
        if (!result) {
            throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), String.valueOf(value), index));
        }
    }

    public void bindDoubleValue(long statement, int index, Double value) {
        boolean result = false;
        if (value == null) {
            result = sqlite3BindNull(statement, index);
        } else {
            result = sqlite3BindDouble(statement, index, value);
        }
        if (!result) {
            throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), String.valueOf(value), index));
        }
    }

    public void bindIntValue(long statement, int index, Integer value) {
        boolean result = false;
        if (value == null) {
            result = sqlite3BindNull(statement, index);
        } else {
            result = sqlite3BindInt(statement, index, value);
        }
        if (!result) {
            throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), String.valueOf(value), index));
        }
    }

    public void bindNullValue(long statement, int index) {
        boolean result = false;
        result = sqlite3BindNull(statement, index);
        if (!result) {
            // This message has only a %d slot, so only the index is formatted into it.
            throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie kolumny: %d.", ContextType.Error), index));
        }
    }

    public void bindStringValue(long statement, int index, String value) {
        boolean result = false;
        if (value == null) {
            result = sqlite3BindNull(statement, index);
        } else {
            result = sqlite3BindString(statement, index, value);
        }
        if (!result) {
            throwException(String.format(Dictionary.getInstance().translate("234e7334-acf5-42e9-bc10-ba77a48f31ad", "Nie udało się podpięcie wartości: %s do kolumny: %d.", ContextType.Error), String.valueOf(value), index));
        }
    }

    public final void cancelQuery() {
        sqlite3Interrupt();
    }

    /**
     * Any statements still registered are finalized before the connection itself is closed; the
     * return value is the native close result.
     */
    public final boolean close() {
        closeStatementsFromCache();
        return sqlite3Close();
    }

    private void closeStatementsFromCache() {
        // Iterates a snapshot of the entries; each leftover statement is logged as unreleased and
        // finalized, and the live map is cleared once at the end.
        Set<Map.Entry<Long, String>> entries = new HashSet<>(_statementCache.entrySet());
        for (Map.Entry<Long, String> e : entries) {
            Long statement = e.getKey();
            String sql = e.getValue();
            Logger.logMessage(Logger.LogType.Error, "Nie zwolnione zapytanie: " + sql);
            closeStatementWithoutRemove(statement);
        }
        _statementCache.clear();
    }

    /**
     * Finalizes without touching _statementCache, so the caller must clear or update the map
     * itself. A zero handle is skipped, and the result is always 0.
     */
    private final int closeStatementWithoutRemove(long statement) {
        if (statement != 0) {
            _columnMap.clear();
            sqlite3Finalize(statement);
        }
        return 0;
    }

    public final int closeStatement(long statement) {
        if (statement == 0) {
            return 0;
        }
        // The handle is unregistered before finalizing, so hasOpenStatement reports it closed even
        // if finalize throws; such exceptions are logged and swallowed, and 0 is returned in every
        // case.
        _statementCache.remove(statement);
        _columnMap.clear();
        try {
            sqlite3Finalize(statement);
        } catch (Exception ex) {
            Logger.logMessage(Logger.LogType.Error, "Błąd przy finalize statement: " + statement, ex.getMessage());
        }
        return 0;
    }

    public final void commitTransaction() {
        try {
            execSql("COMMIT;");
        } catch (SQLException ex) {
            // The caught exception's text is dropped; throwException appends the current native
            // error message instead.
            throwException(Dictionary.getInstance().translate("c21da183-ab69-40ed-95bd-ab8174c131b2", "Zatwierdzanie transakcji nie powiodło się.", ContextType.Error));
        }
    }

    /**
     * File.delete reports a missing or undeletable file by returning false; only exceptions thrown
     * while deleting reach the catch and are rewrapped as SQLException.
     */
    public final boolean deleteDatabase(String fileName) {
        try {
            File file = new File(fileName);
            return file.delete();
        } catch (Exception ex) {
            final String msg = String.format(Dictionary.getInstance().translate("72691051-f0f5-4cba-82db-2a449b8c2cd8", "Cannot delete database file. %s", ContextType.Error), ex.getLocalizedMessage());
            throw new SQLException(msg);
        }
    }

    public final String errorMessage() {
        return sqlite3Errmsg();
    }

    /**
     * One-shot helper: prepares, steps once through executeStatement, and finalizes in finally, so
     * the handle is released whether the step succeeds or throws.
     */
    public final void execSql(String sql) {
        long statement = 0;
        try {
            statement = prepareStatement(sql);
            if (statement == 0) {
                Logger.logMessage(Logger.LogType.Error, "Statement not prepared for query: ", sql);
            }
            executeStatement(statement);
        } catch (Exception ex) {
            // Failures whose message contains "duplicate column name" are rethrown without
            // logging; all others are logged with the query first.
            if (!Objects.requireNonNull(ex.getMessage()).contains("duplicate column name")) {
                Logger.logMessage(Logger.LogType.Error, "execSql failed for query: " + sql, ex.getMessage());
            }
            throw ex;
        } finally {
            if (statement != 0) {
                closeStatement(statement);
            }
        }
    }

    /**
     * Steps once. SQLITE_DONE and SQLITE_ROW both count as success, and the statement is then
     * reset so it can be rebound and rerun; for a query, rows after the first are not read. Any
     * other code throws, so a returned value is always true.
     */
    public final boolean executeStatement(long statement) {
        int sqValue = sqlite3Step(statement);
        boolean result = sqValue == _sqliteDone || sqValue == _sqliteRow;
        if (result) {
            resetStatement(statement);
        } else {
            String sql = _statementCache.get(statement);
            throwException(Dictionary.getInstance().translate("60137b36-a59f-44f3-96be-b092baa88cba", "Nie udało się wykonanie zapytania: " + sql + "\nPowód: ", ContextType.Error));
        }
        return result;
    }

    public final String getAliasColumnName(long statement, int column) {
        // Handles not registered by prepareStatement, or already closed, are rejected before
        // reaching native code.
        if (!hasOpenStatement(statement)) {
            throw new SQLException(Dictionary.getInstance().translate("cdd334d5-3c83-4eec-a84c-8d6436534d6a", "Nie udało się pobranie nazwy kolumny.", ContextType.Error));
        }
        return sqlite3AliasColumnName(statement, column);
    }

    public final byte[] getByteValue(long statement, int index) {
        return sqlite3GetBlob(statement, index);
    }

    /**
     * Returns -1 for a zero or unregistered handle rather than calling native code.
     */
    public final int getColumnCount(long statement) {
        return hasOpenStatement(statement) ? sqlite3ColumnCount(statement) : -1;
    }

    /**
     * On a cache miss, scans every column and stores each name's index under the key
     * "handle:name", so later lookups of any column of this statement hit the map. Example: for
     * columns id and name, looking up "name" stores id→0 and name→1 and returns 1. Names compare
     * case-sensitively; with duplicate names the last index wins; a name not found returns -1 and
     * triggers a rescan on every call.
     */
    public final int getColumnIndex(long statement, String columnName) {
        int result = -1;
        if (hasOpenStatement(statement)) {
            if (!_columnMap.containsKey(statement + ":" + columnName)) {
                Integer columnCount = getColumnCount(statement);
                for (Integer i = 0; i < columnCount; i++) {
                    String columnMame = getColumnName(statement, i);
                    _columnMap.put(statement + ":" + columnMame, i);
                    if (columnMame.equals(columnName)) {
                        result = i;
                    }
                }
            } else {
                result = _columnMap.get(statement + ":" + columnName);
            }
        }
        return result;
    }

    public final String getColumnName(long statement, int index) {
        if (!hasOpenStatement(statement)) {
            throw new SQLException(Dictionary.getInstance().translate("cdd334d5-3c83-4eec-a84c-8d6436534d6a", "Nie udało się pobranie nazwy kolumny.", ContextType.Error));
        }
        return sqlite3ColumnName(statement, index);
    }

    /**
     * Unlike the name getters, the type and value getters do not check hasOpenStatement and pass
     * the handle straight to native code.
     */
    public final int getColumnType(long statement, int index) {
        return sqlite3ColumnType(statement, index);
    }

    /**
     * The caller supplies columnCount, typically from getColumnCount; the array has exactly that
     * many entries.
     */
    public final int[] getColumnTypes(long statement, int columnCount) {
        int[] result = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            result[i] = sqlite3ColumnType(statement, i);
        }
        return result;
    }

    public final double getDoubleValue(long statement, int index) {
        return sqlite3GetDouble(statement, index);
    }

    public final int getIntValue(long statement, int index) {
        return sqlite3GetInt(statement, index);
    }

    /**
     * Only 1 reads as true; 0, 2 or -1 all read as false.
     */
    public final boolean getBooleanValue(long statement, int index) {
        return sqlite3GetInt(statement, index) == 1;
    }

    public final int getParameterCount(long statement) {
        return hasOpenStatement(statement) ? sqlite3ParameterCount(statement) : -1;
    }

    public final int getParameterIndex(long statement, String name) {
        // Returns 0 for a zero or unregistered handle.
        return hasOpenStatement(statement) ? sqlite3ParameterIndex(statement, name) : 0;
    }

    public final String getParameterName(long statement, int index) {
        // Callers pass a zero-based index and the native call receives index + 1, so index 0 asks
        // for parameter 1. An unopened handle yields an empty string.
        return hasOpenStatement(statement) ? sqlite3ParameterName(statement, index + 1) : "";
    }

    public final String getStringValue(long statement, int index) {
        return sqlite3GetString(statement, index);
    }

    public final String getVersionName() {
        return sqlite3GetVersion();
    }

    public final String getTableName(long statement) {
        if (!hasOpenStatement(statement)) {
            throw new SQLException(Dictionary.getInstance().translate("145ec6f9-49d8-456a-abb6-71579496c0a5", "Nie udało się pobieranie nazwy o tabeli.", ContextType.Error));
        }
        return sqlite3TableName(statement);
    }

    /**
     * Reads the column's current type first, then dispatches on it through the three-argument
     * overload.
     */
    public final Object getValue(long statement, int index) {
        return getValue(statement, index, sqlite3ColumnType(statement, index));
    }

    /**
     * Result is a byte[], Integer, String, Double or null depending on columnType; INTEGER columns
     * are read as int through getIntValue.
     */
    public final Object getValue(long statement, int index, int columnType) {
        Object value = null;
        switch (columnType) {
            case Blob:
                value = getByteValue(statement, index);
                break;
            case Null:
                value = null;
                break;
            case INTEGER:
                value = getIntValue(statement, index);
                break;
            case Text:
                value = getStringValue(statement, index);
                break;
            case Real:
                value = getDoubleValue(statement, index);
                break;
            // Any code outside 1 to 5 throws instead of returning null.
            default:
                throwException(Dictionary.getInstance().translate("7be43384-02ab-4df9-bc8f-728d25030875", "Unknown column type.", ContextType.Error));
                break;
        }
        return value;
    }

    /**
     * Open means prepared through prepareStatement and not yet closed; zero is never open.
     */
    public boolean hasOpenStatement(long statement) {
        return statement != 0 && _statementCache.containsKey(statement);
    }

    public boolean isNull(long statement, int index) {
        return sqlite3ColumnType(statement, index) == Null;
    }

    /**
     * True only while _nativeHandle is nonzero.
     */
    public final boolean isOpen() {
        return _nativeHandle != 0;
    }

    /**
     * Returns true while a row is available and false once the statement reports done; any other
     * step code throws. Callers loop as while (nextStep(s)) and read columns inside the loop.
     */
    public final boolean nextStep(long statement) {
        int sqValue = sqlite3Step(statement);
        if (sqValue != _sqliteDone && sqValue != _sqliteRow) {
            String sql = _statementCache.get(statement);
            throwException(Dictionary.getInstance().translate("fe7b847a-fab7-46c1-8a2b-bad44b59212a", "Nie udało się wykonanie kroku zapytania:\n" + sql, ContextType.Error));
        }
        return sqValue == _sqliteRow;
    }

    public final void open(String fileName) {
        // The map is emptied without finalizing its handles, so statements still registered at
        // this point are only forgotten, not finalized.
        _statementCache.clear();
        if (!sqlite3Open(fileName)) {
            String errmsg = sqlite3Errmsg();
            Logger.logMessage(Logger.LogType.Error, errmsg);
            throwException(Dictionary.getInstance().translate("a2975542-4364-40d8-86de-48bc2aa5abdf", "Nie można otworzyć bazy danych.", ContextType.Error));
        }
    }

    /**
     * Clears the column-index cache and registers the handle with its SQL, which is what lets
     * hasOpenStatement and the checked getters accept it; a zero handle throws before
     * registration. The caller owns the handle and must release it with closeStatement.
     */
    public final long prepareStatement(String sql) {
        _columnMap.clear();
        long statement = sqlite3Prepare(sql);
        if (statement == 0) {
            throwException("Nie udało się przygotowanie zapytania: " + sql);
        }
        _statementCache.put(statement, sql);
        return statement;
    }

    public final void resetStatement(long statement) {
        sqlite3Reset(statement);
    }

    public final void rollbackTransaction() {
        // Unlike beginTransaction and commitTransaction, a failure here propagates from execSql
        // unchanged.
        execSql("ROLLBACK;");
    }

    /**
     * Always throws, so code after a call to it in the same branch never runs; the native error
     * text is appended after a space.
     */
    private void throwException(String mesg) {
        throw new SQLException(String.format("%s %s", mesg, errorMessage()));
    }
    
    //#region NATIVE
    private native boolean sqlite3Open(String fileName);
    private native boolean sqlite3Close();
    private native void sqlite3Interrupt();
    private native String sqlite3Errmsg();
    private native String sqlite3GetVersion();

    /**
     * Statement handles are opaque longs from this call, with 0 meaning failure; every other
     * statement method takes such a handle.
     */
    private native long sqlite3Prepare(String sql);
    private native int sqlite3Step(long statement);
    private native int sqlite3ColumnCount(long statement);
    private native void sqlite3Reset(long statement);
    private native void sqlite3Finalize(long statement);

    private native int sqlite3GetInt(long statement, int index);
    private native double sqlite3GetDouble(long statement, int index);
    private native String sqlite3GetString(long statement, int index);
    private native byte[] sqlite3GetBlob(long statement, int index);

    private native String sqlite3ColumnName(long statement, int index);
    private native String sqlite3AliasColumnName(long statement, int index);
    private native int sqlite3ColumnType(long statement, int index);

    private native String sqlite3TableName(long statement);

    private native int sqlite3ParameterIndex(long statement, String name);
    private native int sqlite3ParameterCount(long statement);
    private native String sqlite3ParameterName(long statement, int index);

    private native boolean sqlite3BindString(long statement, int index, String value);
    private native boolean sqlite3BindBlob(long statement, int index, byte[] value, int offset, int count);
    private native boolean sqlite3BindBlobString(long statement, int index, byte[] value, int offset, int count);
    
    private native boolean sqlite3BindInt(long statement, int index, int value);
    private native boolean sqlite3BindDouble(long statement, int index, double value);
    private native boolean sqlite3BindNull(long statement, int index);
    //#endregion NATIVE

    static {
        // Runs once when the class is initialized, before any native method can be called; if the
        // library cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("sqlitenative");
    }
}
