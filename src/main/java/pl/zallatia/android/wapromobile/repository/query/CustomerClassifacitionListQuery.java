/*
 * Selects the id, name and description of every customer classification, ordered by name, and sets
 * that fixed SQL as the query template during construction.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Słownik klasyfikacji kontrahentów.
 */
public class CustomerClassifacitionListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select ClassificationId, Name, Description from dbo_CustomerClassification order by Name";

    public CustomerClassifacitionListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    /**
     * The entity data is not read here, so the query never filters rows and every instance returns
     * the same list.
     */
    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
