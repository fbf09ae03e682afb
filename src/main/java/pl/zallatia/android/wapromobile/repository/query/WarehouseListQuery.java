/*
 * Builds a select of warehouses joined through dbo_ResourceAssignment rows where AppCardId is 13,
 * including each one's ReadOnly flag. An optional ReadOnly filter is read from the entity data for
 * the Warehouse entity and bound as @ReadOnly.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Magazyny przypisane użytkownikowi, opcjonalnie tylko z prawem zapisu (ReadOnly = 0).
 */
public class WarehouseListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select w.WarehouseId, w.Name, w.Symbol, ra.ReadOnly from dbo_Warehouse w join dbo_ResourceAssignment ra on ra.AppCardId = 13 and ra.SourceId = w.WarehouseId where ifnull(ra.ReadOnly, 0) = coalesce(@ReadOnly, ifnull(ra.ReadOnly, 0)) order by w.Name";

    public WarehouseListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity warehouseEntity = new Entity(EntityType.Warehouse.getValue());
        Integer readOnly = null;
        try {
            if (entityData != null) {
                // Read only when the entity data reports ReadOnly for the Warehouse entity;
                // otherwise no flag filter applies.
                if (entityData.isEntityValueFromDataCollection("ReadOnly", warehouseEntity))
                    readOnly = (Integer) entityData.getValue(warehouseEntity, "ReadOnly");
            }
        } catch (Exception e) {
            // If reading the value fails and the handler returns, readOnly stays null and all
            // assigned warehouses are listed.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@ReadOnly", DbType.Integer, readOnly));
        addParameterListWithValue(parameters);
    }
}
