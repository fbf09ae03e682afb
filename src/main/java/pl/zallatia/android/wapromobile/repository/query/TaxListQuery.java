/*
 * Lists VAT rates whose Active flag is 1 or NULL, in Sort order. The Active and Sort columns
 * themselves are not returned, and the entity data argument is ignored.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Aktywne stawki VAT.
 */
public class TaxListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select TaxId, VatCodeId, Name, Rate from dbo_Tax where ifnull(Active, 1) = 1 order by Sort";

    public TaxListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
