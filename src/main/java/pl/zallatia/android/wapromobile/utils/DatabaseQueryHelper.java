/*
 * Runs SQL text against the configured application database through a connector fetched from
 * DataBaseManager on every call. Updates run inside a named transaction that is committed on
 * success, or rolled back before the exception is rethrown. Scalar queries run without a
 * transaction. Both methods share the static _connector field, and each call overwrites it.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;

public class DatabaseQueryHelper {

    private static IDbConnector _connector;

    public static void ExecuteUpdate(String query) throws Exception {
        try {
            _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
            _connector.beginTransaction("DatabaseQueryHelper/ExecuteUpdate");
            _connector.executeNonQuery(query);
            _connector.commitTransaction();
        }
        catch (Exception ex) {
            // Undoes the partial update, so the caller receives the original exception with no
            // changes kept.
            _connector.rollbackTransaction();

            throw ex;
        }
    }

    public static Object ExecuteScalar(String query) throws Exception {
        Object resultValue = null;

        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        resultValue = _connector.executeScalar(query);

        return resultValue;
    }
}
