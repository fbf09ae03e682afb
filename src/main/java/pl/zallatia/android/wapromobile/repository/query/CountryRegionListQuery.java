/*
 * Fixed query listing every region id and name from dbo_CountryRegion sorted by name; the entity
 * data passed to the constructor is never read.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Słownik województw.
 */
public class CountryRegionListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select RegionId, Name from dbo_CountryRegion order by Name";

    public CountryRegionListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
