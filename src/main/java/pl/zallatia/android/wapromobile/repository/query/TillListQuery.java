/*
 * Fixed query listing every till with name, symbol and company id, sorted by name; the entity data
 * passed to the constructor is never read.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Kasy.
 */
public class TillListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select TillId, Name, Symbol, CompanyId from dbo_Till order by Name";

    public TillListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
