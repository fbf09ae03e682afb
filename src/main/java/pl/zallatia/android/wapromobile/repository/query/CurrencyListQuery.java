/*
 * Fixed query returning each currency's id, symbol and rate ordered by id; the constructor's
 * entity data is accepted but never read, so there is no filter.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Waluty z kursami.
 */
public class CurrencyListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select CurrencyId, Symbol, Rate from dbo_Currency order by CurrencyId";

    public CurrencyListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
