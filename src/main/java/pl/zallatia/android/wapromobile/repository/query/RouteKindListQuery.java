/*
 * Lists visit kinds ordered by id. RouteName is selected twice, once aliased as Name, so it can be
 * read through either column. The entity data argument is never read.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Słownik rodzajów wizyt.
 */
public class RouteKindListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select RouteKindId, RouteKindItr, RouteName, RouteName as Name, RouteNameButton from dbo_RouteKind order by RouteKindId";

    public RouteKindListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
