/*
 * Runs queries through the shared SQLite3 instance against one database file. Each call opens the
 * file if needed, first closing the shared connection if it is on another file. It then prepares
 * the statement, binds named parameters by type and finalizes the statement in a finally block.
 * executeReader is the exception: its reader owns the statement. Transaction depth is tracked by a
 * static reentrant lock: the first begin on a thread starts a real transaction, nested begins
 * become numbered savepoints, and each commit or rollback ends one level.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.SQLite3.SQLite3;

import android.database.SQLException;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * IDbConnector nad jedynym połączeniem SQLite3.getInstance() z plikiem bazy danych.
 * Transakcja należy do wątku, który ją rozpoczął: inny wątek czeka z własną transakcją na jej
 * koniec (najwyżej 30 s, potem SQLException jak przy zajętej bazie). Transakcja rozpoczęta
 * wewnątrz innej jest punktem zapisu (SAVEPOINT), więc jej wycofanie cofa tylko jej zmiany.
 */
public class SQLiteDbConnector implements IDbConnector {
    /**
     * Static, so every connector instance shares it, as they share one SQLite3 connection; for the
     * owning thread its hold count is the current transaction depth.
     */
    private static final ReentrantLock TransactionLock = new ReentrantLock();
    private static final int LockTimeoutSeconds = 30;
    /**
     * Plik, na którym otwarte jest wspólne połączenie.
     */
    private static String _openFileName;
    /**
     * Every connector gets the same instance, which is why opening, switching files and closing
     * are synchronized on it.
     */
    private final SQLite3 _database = SQLite3.getInstance();
    private final String _fileName;

    public SQLiteDbConnector(String fileName) {
        _fileName = fileName;
    }

    public String getFileName() {
        return _fileName;
    }

    /**
     * Otwiera bazę danych; błąd otwarcia zgłasza jako LibraryException.
     */
    @Override
    public void open() throws LibraryException {
        try {
            openDatabase();
        } catch (SQLException ex) {
            throw new LibraryException(ex.getMessage());
        }
    }

    void openDatabase() {
        synchronized (_database) {
            // When the shared connection is open on another file, it is closed before being
            // reopened on this one.
            if (_database.isOpen() && _openFileName != null && !_openFileName.equals(_fileName))
                _database.close();
            if (!_database.isOpen()) {
                // Creates missing parent directories before the file is opened.
                File parent = new File(_fileName).getParentFile();
                if (parent != null)
                    parent.mkdirs();
                _database.open(_fileName);
                _openFileName = _fileName;
            }
        }
    }

    /**
     * Zamyka bazę danych (zapytania jeszcze otwarte są zwalniane).
     */
    public void close() {
        synchronized (_database) {
            // Closes only when the shared connection is on this connector's file, or its file is
            // unknown, so closing one connector leaves another open database alone.
            if (_database.isOpen() && (_openFileName == null || _openFileName.equals(_fileName)))
                _database.close();
        }
    }

    private long prepare(DbExecuteSingleQuery query) {
        openDatabase();
        long statement = _database.prepareStatement(query.getQueryTemplate());
        // If binding throws, the statement is finalized here before the exception is rethrown,
        // because the caller never receives the handle.
        try {
            bindParameters(statement, query.getParameterList());
        } catch (RuntimeException ex) {
            _database.closeStatement(statement);
            throw ex;
        }
        return statement;
    }

    private static DbExecuteSingleQuery toQuery(String sql) {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(sql);
        return query;
    }

    @Override
    public IDataReader executeReader(DbExecuteSingleQuery query) {
        // The reader takes ownership of the prepared statement, which stays open until the caller
        // closes the reader.
        return new SQLiteDataReader(_database, prepare(query));
    }

    @Override
    public void executeNonQuery(DbExecuteSingleQuery query) {
        long statement = prepare(query);
        try {
            _database.executeStatement(statement);
        } finally {
            _database.closeStatement(statement);
        }
    }

    @Override
    public void executeNonQuery(String sql) {
        executeNonQuery(toQuery(sql));
    }

    @Override
    public Object executeScalar(DbExecuteSingleQuery query) {
        long statement = prepare(query);
        try {
            // Reads only the first column of the first row; an empty result gives null, the same
            // as a NULL value.
            return _database.nextStep(statement) ? _database.getValue(statement, 0) : null;
        } finally {
            _database.closeStatement(statement);
        }
    }

    @Override
    public Object executeScalar(String sql) {
        return executeScalar(toQuery(sql));
    }

    @Override
    public DataRow executeOneRow(DbExecuteSingleQuery query) {
        // A limit of one row means the statement is stepped once.
        DataTable table = read(query, 1);
        return table.getRows().isEmpty() ? null : table.getRows().get(0);
    }

    @Override
    public DataTable executeDataTable(DbExecuteSingleQuery query) {
        return read(query, Integer.MAX_VALUE);
    }

    /**
     * Column names come from the prepared statement, so a query with no rows still yields a table
     * with its columns. Raw values are copied row by row until maxRows rows are read or the
     * statement has no more rows.
     */
    private DataTable read(DbExecuteSingleQuery query, int maxRows) {
        long statement = prepare(query);
        try {
            DataTable table = new DataTable();
            int columnCount = _database.getColumnCount(statement);
            DataColumnCollection columns = new DataColumnCollection();
            for (int i = 0; i < columnCount; i++)
                columns.add(new DataColumn(_database.getColumnName(statement, i)));
            table.loadColumns(columns);
            int rows = 0;
            // The limit is checked before stepping, so no row beyond maxRows is fetched.
            while (rows < maxRows && _database.nextStep(statement)) {
                Object[] values = new Object[columnCount];
                for (int i = 0; i < columnCount; i++)
                    values[i] = _database.getValue(statement, i);
                table.loadDataRow(values);
                rows++;
            }
            return table;
        } finally {
            _database.closeStatement(statement);
        }
    }

    /**
     * Parametry wiąże się po nazwie; nazwy, których zapytanie nie zawiera, są pomijane.
     */
    private void bindParameters(long statement, List<DbParameter> parameters) {
        for (DbParameter parameter : parameters) {
            int index = findParameter(statement, parameter.getName());
            // Index 0 means the statement has no such parameter, so that parameter is skipped
            // instead of bound.
            if (index > 0)
                bind(statement, index, parameter.getType(), parameter.getValue());
        }
    }

    private int findParameter(long statement, String name) {
        if (name == null)
            return 0;
        // A name without one of the SQLite prefixes gets "@" added, so "CustomerId" binds to
        // "@CustomerId" in the SQL.
        if (!name.startsWith("@") && !name.startsWith(":") && !name.startsWith("$"))
            name = "@" + name;
        int index = _database.getParameterIndex(statement, name);
        // When the exact lookup finds nothing, the names are compared ignoring case, and the loop
        // position i is returned as i + 1.
        if (index == 0) {
            int count = _database.getParameterCount(statement);
            for (int i = 0; i < count && index == 0; i++)
                if (name.equalsIgnoreCase(_database.getParameterName(statement, i)))
                    index = i + 1;
        }
        return index;
    }

    private void bind(long statement, int index, DbType type, Object value) {
        // A null value, a null type and DbType.NULL all bind SQL NULL before any type is checked.
        if (value == null || type == null || type == DbType.NULL) {
            _database.bindNullValue(statement, index);
            return;
        }
        switch (type) {
            case Integer:
                // A value that is neither a number nor a boolean is bound as text, so a string
                // such as "12" is left to SQLite's column affinity.
                if (value instanceof Number || value instanceof Boolean)
                    _database.bindIntValue(statement, index, toInt(value));
                else
                    _database.bindStringValue(statement, index, value.toString());
                break;
            case Boolean:
                // Booleans are stored as 1 or 0, and strings are parsed, so "true" throws
                // NumberFormatException, which prepare catches to finalize the statement.
                _database.bindIntValue(statement, index, toInt(value));
                break;
            case Real:
                if (value instanceof Number)
                    _database.bindDoubleValue(statement, index, ((Number) value).doubleValue());
                else
                    _database.bindStringValue(statement, index, value.toString());
                break;
            case DateTime:
                if (value instanceof Date)
                    _database.bindDateTimeValue(statement, index, (Date) value);
                else
                    _database.bindStringValue(statement, index, value.toString());
                break;
            case Blob:
                if (value instanceof byte[])
                    _database.bindBlobValue(statement, index, (byte[]) value, 0, ((byte[]) value).length);
                else
                    _database.bindStringValue(statement, index, value.toString());
                break;
            default:
                // Any other type is bound as text; BigDecimal uses toPlainString, so 1E+3 is
                // stored as "1000" and not in exponent form.
                _database.bindStringValue(statement, index,
                        value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value));
                break;
        }
    }

    private static int toInt(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value instanceof Number)
            return ((Number) value).intValue();
        return Integer.parseInt(value.toString().trim());
    }

    @Override
    public void beginTransaction(String name) {
        openDatabase();
        try {
            // Waits up to 30 seconds while another thread holds a transaction; a thread that
            // already holds the lock gets it at once with a higher hold count.
            if (!TransactionLock.tryLock(LockTimeoutSeconds, TimeUnit.SECONDS))
                throw new SQLException("Baza danych jest zajęta przez transakcję innego wątku (" + name + ").");
        } catch (InterruptedException ex) {
            // Restores the interrupt flag before reporting the failure as SQLException.
            Thread.currentThread().interrupt();
            throw new SQLException("Przerwano oczekiwanie na transakcję (" + name + ").");
        }
        try {
            // Hold count 1 is the outermost transaction; deeper levels are savepoints named by
            // depth, so the second begin creates Tran2.
            if (TransactionLock.getHoldCount() == 1)
                _database.beginTransaction(name);
            else
                _database.execSql("SAVEPOINT " + savepointName());
        } catch (RuntimeException ex) {
            // On failure the level just taken is given back, so the hold count still matches the
            // open transactions.
            TransactionLock.unlock();
            throw ex;
        }
    }

    /**
     * Nieudane zatwierdzenie zostawia transakcję otwartą dla rollbackTransaction. Bez rozpoczętej
     * transakcji (zapisy poszły w autocommit, np. LocationRepository.assignLocation) nie robi nic.
     */
    @Override
    public void commitTransaction() {
        // A thread with no transaction gets no commit and no unlock.
        if (!TransactionLock.isHeldByCurrentThread())
            return;
        // The savepoint name is built before unlocking, so RELEASE names the level opened by the
        // matching begin.
        if (TransactionLock.getHoldCount() == 1)
            _database.commitTransaction();
        else
            _database.execSql("RELEASE " + savepointName());
        TransactionLock.unlock();
    }

    /**
     * Bez rozpoczętej transakcji (np. gdy nie udało się jej rozpocząć) nie robi nic.
     */
    @Override
    public void rollbackTransaction() {
        if (!TransactionLock.isHeldByCurrentThread())
            return;
        try {
            if (TransactionLock.getHoldCount() == 1) {
                _database.rollbackTransaction();
            } else {
                String savepoint = savepointName();
                // ROLLBACK TO undoes the savepoint's changes but keeps the savepoint, so RELEASE
                // follows to remove it; the outer transaction stays open.
                _database.execSql("ROLLBACK TO " + savepoint);
                _database.execSql("RELEASE " + savepoint);
            }
        } finally {
            // The level is released even when the rollback throws, so the thread does not keep
            // holding the lock.
            TransactionLock.unlock();
        }
    }

    private static String savepointName() {
        // Depends on the current hold count, so it must be called while the level it names is
        // still held.
        return "Tran" + TransactionLock.getHoldCount();
    }
}
