/*
 * Builds a select of stock levels for one product in each warehouse joined through
 * dbo_ResourceAssignment. It filters by ProductId, not ProductUniqueId, so each warehouse record
 * of the product gives a row. The id is read from the entity data for the ProductWarehouse entity.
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
 * Stany towaru we wszystkich magazynach użytkownika (karta towaru, zakładka stanów).
 */
public class ProductStockListQuery extends DbExecuteSingleQuery {

    /**
     * NULL stock and reserved amounts count as 0. For example, LocalStock 10 and LocalReserved 3
     * give Available 7, and a NULL stock with 2 reserved gives -2. Only warehouses with a
     * dbo_ResourceAssignment row where AppCardId is 13 appear. The left join keeps rows that have
     * no unit, with a null UnitName.
     */
    private static final String SelectQuery = "select pw.ProductUniqueId, pw.WarehouseId, w.Name as WarehouseName, ifnull(pw.LocalStock, 0) as LocalStock, ifnull(pw.LocalStock, 0) - ifnull(pw.LocalReserved, 0) as Available, u.Name as UnitName from dbo_ProductWarehouse pw join dbo_Warehouse w on w.WarehouseId = pw.WarehouseId join dbo_ResourceAssignment ra on ra.AppCardId = 13 and ra.SourceId = pw.WarehouseId left join dbo_Unit u on u.UnitId = pw.UnitId where pw.ProductId = @ProductId order by w.Name";

    public ProductStockListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
        Integer productId = null;
        try {
            if (entityData != null) {
                // Read only when the entity data reports ProductId for the ProductWarehouse
                // entity; otherwise productId stays null.
                if (entityData.isEntityValueFromDataCollection("ProductId", productWarehouseEntity))
                    productId = (Integer) entityData.getValue(productWarehouseEntity, "ProductId");
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        // With no coalesce, a null ProductId matches no row, so a missing id yields an empty list.
        parameters.add(new DbParameterSingleValue("@ProductId", DbType.Integer, productId));
        addParameterListWithValue(parameters);
    }
}
