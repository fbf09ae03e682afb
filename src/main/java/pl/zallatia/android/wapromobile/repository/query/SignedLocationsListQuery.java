/*
 * Lists the storage locations assigned to a product, each with its unit name, its LocationUnitId
 * and its path in the location tree. prepareQuery sets a single SQL text and binds @ProductId
 * through createParameterList, which takes the entity data's first value. The path is rebuilt from
 * the location itself through at most four ancestors by chained LEFT JOINs on dbo_LocationTree, so
 * higher ancestors never appear in it.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

public class SignedLocationsListQuery extends DbExecuteSingleQuery {
    /**
     * Read once by prepareQuery, which is why the constructor sets it first.
     */
    EntityData _entityData;

    public SignedLocationsListQuery(EntityData entityData) {
        _entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery(){

        // Name is the first form of the path under 50 characters: the full path, then '...' in
        // place of the top level, then of the top two, then of the top three. If none fits, the
        // CASE has no ELSE and gives NULL. l5.name has no IFNULL, so with fewer than five levels
        // the first branch is NULL and later branches apply; a missing level then drops the '...'
        // as well, so a two-level path P/C comes out as '/P/C'. FullName prefixes each present
        // level with '/'.
        String selectQuery =
                "SELECT DISTINCT "
                + " CASE " +
                    "WHEN Length( l5.name || IFNULL('/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')) "
                        + "< 50 "
                    + "THEN l5.name || IFNULL('/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '') "
                    + "WHEN Length('...' || IFNULL('/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')) "
                        + "< 50 "
                    + "THEN IFNULL('...' || '/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '') "
                    + "WHEN Length('...' || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')) "
                        + "< 50 "
                    + "THEN IFNULL('...' || '/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '') "
                    + "WHEN Length('...' || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')) "
                        + "< 50 "
                    + "THEN IFNULL('...' || '/' || l2.name, '') || IFNULL('/' || l.name, '') "
                + "END AS Name, "
                + " u.Name as Unit, "
                + " lu.LocationUnitId as LocationUnitId, "
                + " IFNULL('/' || l5.name, '') || IFNULL('/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '') as FullName "
                + "FROM dbo_LocationTree lt "
                + "INNER JOIN dbo_LocationUnit lu ON lt.LocationId = lu.LocationId "
                + "INNER JOIN dbo_Location l ON l.LocationId = lt.LocationId "
                + "LEFT JOIN dbo_LocationTree lt2 ON lt2.LocationId = lt.ParentLocationId "
                + "LEFT JOIN dbo_Location l2 ON l2.locationId = lt2.LocationId "
                + "LEFT JOIN dbo_LocationTree lt3 ON lt3.LocationId = lt2.ParentLocationId "
                + "LEFT JOIN dbo_Location l3 ON l3.locationId = lt3.LocationId "
                + "LEFT JOIN dbo_LocationTree lt4 ON lt4.LocationId = lt3.ParentLocationId "
                + "LEFT JOIN dbo_Location l4 ON l4.locationId = lt4.LocationId "
                + "LEFT JOIN dbo_LocationTree lt5 ON lt5.LocationId = lt4.ParentLocationId "
                + "LEFT JOIN dbo_Location l5 ON l5.locationId = lt5.LocationId "
                + "LEFT JOIN dbo_Unit u ON u.UnitId = lu.UnitId "
                + "WHERE lu.ProductId = @ProductId ";

        setQueryTemplate(selectQuery);
        try {
            List<QueryParameter> qParameterList = new ArrayList<>();

            qParameterList.add(new QueryParameter("ProductId", null, DbType.Integer));

            addParameterListWithValue(createParameterList(qParameterList, _entityData));
        } catch (Exception e) {
            // Errors go to ExceptionHandler here, and the template is already set by this point.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Unlike the name-based lookup in the other list queries, every parameter takes
     * getFirstDataValue whenever entity data is given, whatever its name. With several parameters,
     * all of them would receive that same value.
     */
    static public List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameterList, EntityData queryEntityData) throws  Exception{
        List<DbParameterSingleValue> result = new ArrayList<>();
        String paramName;
        Object paramValue;

        for (QueryParameter queryParameter : queryParameterList) {
            paramName = queryParameter.getName();
            paramValue = queryParameter.getValue();

            if(queryEntityData != null) {
                paramValue = queryEntityData.getFirstDataValue();
            }

            result.add(new DbParameterSingleValue("@" + paramName, queryParameter.getType(), paramValue));
        }
        return result;
    }
}
