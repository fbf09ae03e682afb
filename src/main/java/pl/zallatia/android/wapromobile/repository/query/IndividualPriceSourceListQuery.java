/*
 * Returns a constant two-row list built in SQL with union all, with source types 2 and 32 and
 * their display names, without reading any table. The entity data argument is ignored.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Źródła cen indywidualnych: kontrahent (2) i grupa cenowa kontrahentów (32), stała lista.
 */
public class IndividualPriceSourceListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select SourceType, Name from (select 2 as SourceType, 'Kontrahent' as Name union all select 32, 'Grupa cenowa kontrahentów') dbo_IndividualPriceSource";

    public IndividualPriceSourceListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
