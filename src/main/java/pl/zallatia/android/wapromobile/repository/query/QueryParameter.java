/*
 * Holder pairing a list-query parameter's name, default value and DbType. All three fields are
 * final, set once in the constructor and only read back through the getters.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Data.DbType;

/**
 * Parametr zapytania listy: nazwa (bez @), wartość domyślna i typ.
 */
public class QueryParameter {
    private final String _name;
    private final Object _value;
    private final DbType _type;

    public QueryParameter(String name, Object value, DbType type) {
        _name = name;
        _value = value;
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public Object getValue() {
        return _value;
    }

    public DbType getType() {
        return _type;
    }
}
