/*
 * Builds a select of product records per warehouse, with default net and gross prices, sale unit,
 * category and available stock. Two optional filters, WarehouseId and CategoryId, are read from
 * the entity data for the ProductWarehouse entity and bound as parameters; each one that stays
 * null switches its filter off.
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
 * Lista towarów magazynu z ceną domyślną, jednostką, kategorią i stanem dostępnym.
 */
public class ProductWarehouseListQuery extends DbExecuteSingleQuery {

    /**
     * Only products with WarehouseLock 0 appear, and only in warehouses that have a
     * dbo_ResourceAssignment row where AppCardId is 13. StockAvailable is stock minus reserved
     * with NULLs as 0; for example, 5 and 2 give 3 with a NULL Color, while 2 and 2 give 0 and set
     * Color.
     */
    private static final String SelectQuery = "select pw.ProductUniqueId, p.ProductId, p.Name, p.CatalogIndex, p.TradeIndex, p.IndexProducer, p.ProductType, p.CategoryId, pc.Name as ProductCategoryName, pw.WarehouseId, w.Name as WarehouseName, u.Name as UnitName, pp.NetPrice, pp.GrossPrice, ifnull(pw.LocalStock, 0) - ifnull(pw.LocalReserved, 0) as StockAvailable, case when ifnull(pw.LocalStock, 0) - ifnull(pw.LocalReserved, 0) > 0 then null else -65536 end as Color from dbo_ProductWarehouse pw join dbo_Product p on p.ProductId = pw.ProductId and p.WarehouseLock = 0 join dbo_Warehouse w on w.WarehouseId = pw.WarehouseId join dbo_ResourceAssignment ra on ra.AppCardId = 13 and ra.SourceId = pw.WarehouseId left join dbo_ProductCategory pc on pc.CategoryId = p.CategoryId left join dbo_Unit u on u.UnitId = pw.SaleUnitId left join dbo_ProductPrice pp on pp.ProductUniqueId = pw.ProductUniqueId and pp.PriceId = pw.DefaultPriceId where pw.WarehouseId = coalesce(@WarehouseId, pw.WarehouseId) and ifnull(p.CategoryId, 0) = coalesce(@CategoryId, ifnull(p.CategoryId, 0)) order by p.Name";

    public ProductWarehouseListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
        Integer warehouseId = null;
        Integer categoryId = null;
        try {
            if (entityData != null) {
                // Each filter is read independently, so one can be present without the other.
                if (entityData.isEntityValueFromDataCollection("WarehouseId", productWarehouseEntity))
                    warehouseId = (Integer) entityData.getValue(productWarehouseEntity, "WarehouseId");
                if (entityData.isEntityValueFromDataCollection("CategoryId", productWarehouseEntity))
                    categoryId = (Integer) entityData.getValue(productWarehouseEntity, "CategoryId");
            }
        } catch (Exception e) {
            // If reading fails and the handler returns, a value read before the failure is kept
            // and the rest stay null, so those filters are off.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@WarehouseId", DbType.Integer, warehouseId));
        parameters.add(new DbParameterSingleValue("@CategoryId", DbType.Integer, categoryId));
        addParameterListWithValue(parameters);
    }
}
