/*
 * Builds a select of one product's prices across all price lists, with the price list name and a
 * highlight for the default price. The ProductUniqueId is read from the entity data for the
 * ProductWarehouse entity and bound as @ProductUniqueId.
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
 * Ceny towaru w cennikach; cena domyślna wyróżniona kolorem.
 */
public class ProductPriceListQuery extends DbExecuteSingleQuery {

    /**
     * Color is set only for the row whose PriceId equals the warehouse record's DefaultPriceId and
     * is NULL for the others. Discount and Description are always NULL here. The inner joins drop
     * any price whose dbo_Price or dbo_ProductWarehouse row is missing.
     */
    private static final String SelectQuery = "select pp.ProductUniqueId, pp.PriceId, pr.Name as PriceName, pp.NetPrice, pp.GrossPrice, null as Discount, null as Description, case when pp.PriceId = pw.DefaultPriceId then -16744448 else null end as Color from dbo_ProductPrice pp join dbo_Price pr on pr.PriceId = pp.PriceId join dbo_ProductWarehouse pw on pw.ProductUniqueId = pp.ProductUniqueId where pp.ProductUniqueId = @ProductUniqueId order by pp.PriceId";

    public ProductPriceListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
        Integer productUniqueId = null;
        try {
            if (entityData != null) {
                // Read only when the entity data reports ProductUniqueId for the ProductWarehouse
                // entity.
                if (entityData.isEntityValueFromDataCollection("ProductUniqueId", productWarehouseEntity))
                    productUniqueId = (Integer) entityData.getValue(productWarehouseEntity, "ProductUniqueId");
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        // Unlike the customer queries, there is no coalesce: a null ProductUniqueId makes the
        // equality unknown for every row, so the result is empty rather than unfiltered.
        parameters.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productUniqueId));
        addParameterListWithValue(parameters);
    }
}
