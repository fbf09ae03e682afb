package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DbType;

/**
 * Parametr zapytania: nazwa, pod jaką występuje w SQL (np. "@CustomerId"), typ i wartość.
 */
public abstract class DbParameter {
    private final String _name;
    private final DbType _type;

    protected DbParameter(String name, DbType type) {
        _name = name;
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public DbType getType() {
        return _type;
    }

    public abstract Object getValue();
}
