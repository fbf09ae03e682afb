/*
 * Describes one table column: its name, its DbType and its not-null and primary-key flags, all
 * fixed at construction.
 */
package ZallaTia.Data;

/**
 * Opis kolumny tabeli bazy danych.
 */
public class ColumnInfo {
    private final String _name;
    private final DbType _type;
    private final boolean _notNull;
    private final boolean _primaryKey;

    public ColumnInfo(String name, DbType type, boolean notNull, boolean primaryKey) {
        _name = name;
        _type = type;
        _notNull = notNull;
        _primaryKey = primaryKey;
    }

    public String getName() {
        return _name;
    }

    public DbType getType() {
        return _type;
    }

    public boolean isPrimaryKey() {
        return _primaryKey;
    }
}
