/*
 * Query parameter with one fixed value, returned as given; the connector binds a null value as SQL
 * NULL.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DbType;

/**
 * Parametr zapytania z jedną wartością.
 */
public class DbParameterSingleValue extends DbParameter {
    private final Object _value;

    public DbParameterSingleValue(String name, DbType type, Object value) {
        super(name, type);
        _value = value;
    }

    @Override
    public Object getValue() {
        return _value;
    }
}
