/*
 * Fixed query listing customer groups with their price id and discount, sorted by name; the entity
 * data passed in is never read, so no filter is applied.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Słownik grup (poziomów cen) kontrahentów.
 */
public class CustomerGroupListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select GroupId, Name, PriceId, Discount from dbo_CustomerGroup order by Name";

    public CustomerGroupListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
