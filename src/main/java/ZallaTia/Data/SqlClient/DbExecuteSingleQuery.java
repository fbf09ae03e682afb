/*
 * Mutable holder for an SQL template and its named parameters; callers fill it, and the connector
 * reads it when preparing and binding the statement.
 */
package ZallaTia.Data.SqlClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Jedno zapytanie SQL z parametrami nazwanymi (@Nazwa), wykonywane przez IDbConnector.
 */
public class DbExecuteSingleQuery {
    private String _queryTemplate;
    private final List<DbParameter> _parameterList = new ArrayList<>();

    public DbExecuteSingleQuery() {
    }

    public String getQueryTemplate() {
        return _queryTemplate;
    }

    public void setQueryTemplate(String queryTemplate) {
        _queryTemplate = queryTemplate;
    }

    /**
     * Returns the live list, so anything added through it becomes part of the query.
     */
    public List<DbParameter> getParameterList() {
        return _parameterList;
    }

    /**
     * Zastępuje dotychczasowe parametry podanymi.
     */
    public void setParameterList(List<? extends DbParameter> parameterList) {
        // The list is cleared first and then appended to, so passing null leaves the query with no
        // parameters.
        _parameterList.clear();
        addParameterListWithValue(parameterList);
    }

    /**
     * Dopisuje parametry do już ustawionych.
     */
    public void addParameterListWithValue(List<? extends DbParameter> parameterList) {
        if (parameterList != null)
            _parameterList.addAll(parameterList);
    }
}
