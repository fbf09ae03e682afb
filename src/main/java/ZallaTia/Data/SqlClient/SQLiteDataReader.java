/*
 * Reads rows from one prepared SQLite3 statement. nextResult steps the statement, the typed
 * getters read columns of the current row and turn NULL into null, and close finalizes the
 * statement. Column positions are looked up on the first getOrdinal call and cached for that
 * reader. After close the handle is zero, and stepping returns false.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Data.IDataReader;
import ZallaTia.SQLite3.SQLite3;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * IDataReader nad przygotowanym zapytaniem SQLite3. Nazwy kolumn trzyma sam (SQLite3 pamięta je
 * tylko dla ostatnio przygotowanego zapytania), więc czytniki mogą być otwarte jeden w drugim.
 */
public class SQLiteDataReader implements IDataReader {
    /**
     * Ordered from most to least precise; a text with only a date part fails the first three
     * patterns and is accepted by the last.
     */
    private static final String[] DatePatterns = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private final SQLite3 _database;
    private long _statement;
    private Map<String, Integer> _ordinals;
    private int _columnCount;

    SQLiteDataReader(SQLite3 database, long statement) {
        _database = database;
        _statement = statement;
    }

    @Override
    public boolean nextResult() {
        // A zero handle means the reader is closed, so the statement is not stepped.
        return _statement != 0 && _database.nextStep(_statement);
    }

    @Override
    public boolean read() {
        return nextResult();
    }

    @Override
    public int getOrdinal(String columnName) {
        if (_ordinals == null) {
            _ordinals = new HashMap<>();
            _columnCount = _database.getColumnCount(_statement);
            // Filled from the last column down, so when two columns share a name the lower
            // position is the one left in the map.
            for (int i = _columnCount - 1; i >= 0; i--)
                _ordinals.put(_database.getColumnName(_statement, i), i);
        }
        Integer ordinal = _ordinals.get(columnName);
        // An exact name is tried first, then a case-insensitive match that takes the lowest
        // position; "ID" at 2 and "Id" at 0 give 0 for "id".
        if (ordinal == null)
            for (Map.Entry<String, Integer> entry : _ordinals.entrySet())
                if (entry.getKey().equalsIgnoreCase(columnName) && (ordinal == null || entry.getValue() < ordinal))
                    ordinal = entry.getValue();
        return ordinal == null ? -1 : ordinal;
    }

    @Override
    public boolean isDBNull(int ordinal) {
        // Negative positions count as NULL, so every getter returns null for a column getOrdinal
        // could not find (-1).
        return ordinal < 0 || _database.isNull(_statement, ordinal);
    }

    @Override
    public Integer getInt32(int ordinal) {
        return isDBNull(ordinal) ? null : _database.getIntValue(_statement, ordinal);
    }

    @Override
    public String getString(int ordinal) {
        return isDBNull(ordinal) ? null : _database.getStringValue(_statement, ordinal);
    }

    @Override
    public Double getDouble(int ordinal) {
        return isDBNull(ordinal) ? null : _database.getDoubleValue(_statement, ordinal);
    }

    /**
     * Tekst (tak zapisywane są kwoty) zamieniany jest dokładnie, REAL przez swój zapis dziesiętny.
     */
    @Override
    public BigDecimal getReal(int ordinal) {
        if (isDBNull(ordinal))
            return null;
        // INTEGER converts exactly. Trimmed text is parsed as a decimal, so " 12.30 " gives 12.30
        // with scale 2, and only text that cannot be parsed falls back to the double. Other types
        // go through BigDecimal.valueOf, which uses Double.toString, so a REAL 0.1 gives 0.1.
        switch (_database.getColumnType(_statement, ordinal)) {
            case SQLite3.INTEGER:
                return BigDecimal.valueOf(_database.getIntValue(_statement, ordinal));
            case SQLite3.Text:
                String text = _database.getStringValue(_statement, ordinal).trim();
                try {
                    return new BigDecimal(text);
                } catch (NumberFormatException ex) {
                    return BigDecimal.valueOf(_database.getDoubleValue(_statement, ordinal));
                }
            default:
                return BigDecimal.valueOf(_database.getDoubleValue(_statement, ordinal));
        }
    }

    @Override
    public Boolean getBoolean(int ordinal) {
        return isDBNull(ordinal) ? null : _database.getBooleanValue(_statement, ordinal);
    }

    /**
     * Daty zapisane są jako tekst "yyyy-MM-dd HH:mm:ss.SSS" (także bez milisekund, sekund albo
     * godziny).
     */
    @Override
    public Date getDateTime(int ordinal) {
        if (isDBNull(ordinal))
            return null;
        // Each pattern gets a fresh SimpleDateFormat and ParsePosition, and a match counts only
        // when the whole trimmed text was consumed, so trailing text no pattern covers makes the
        // method throw.
        String text = _database.getStringValue(_statement, ordinal).trim();
        for (String pattern : DatePatterns) {
            ParsePosition position = new ParsePosition(0);
            Date date = new SimpleDateFormat(pattern).parse(text, position);
            if (date != null && position.getIndex() == text.length())
                return date;
        }
        throw new IllegalArgumentException("Niepoprawna data: " + text);
    }

    @Override
    public byte[] getBytes(int ordinal) {
        return isDBNull(ordinal) ? null : _database.getByteValue(_statement, ordinal);
    }

    @Override
    public Object getValue(int ordinal) {
        return isDBNull(ordinal) ? null : _database.getValue(_statement, ordinal);
    }

    @Override
    public void close() {
        // Zeroing the handle makes a second close do nothing and makes later nextResult calls
        // return false.
        if (_statement != 0) {
            _database.closeStatement(_statement);
            _statement = 0;
        }
    }
}
