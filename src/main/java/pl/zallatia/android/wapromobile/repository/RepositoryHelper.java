/*
 * Wraps DbParameterSingleValue construction, taking the arguments as name, value, type and passing
 * them on as name, type, value.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

public class RepositoryHelper {
    public static DbParameterSingleValue BuildDbParameter(String name, Object value, DbType type) {
        return new DbParameterSingleValue(name, type, value);
    }
}
