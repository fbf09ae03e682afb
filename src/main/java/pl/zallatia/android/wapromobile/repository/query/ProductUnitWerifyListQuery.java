/*
 * Builds the SQL and parameters for listing the units a product can be handled in, giving rows of
 * ProductUniqueId, UnitId, ConversionRate, UnitName and DivisibleText. The constructor stores the
 * entity data and then runs prepareQuery. prepareQuery asks canShowFullList which of two query
 * texts to use, sets that text as the template, and binds @ProductUniqueId and @TradeOperation
 * through createParameterList. In that list, each default is replaced by the value the entity data
 * holds for a ProductWarehouse entity, when it holds one.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class ProductUnitWerifyListQuery extends DbExecuteSingleQuery {

    /**
     * Read by prepareQuery during construction. It may be null, in which case every parameter
     * keeps its default.
     */
    private final EntityData _entityData;

    public ProductUnitWerifyListQuery(EntityData entityData) {

        // Must be assigned before prepareQuery runs, because prepareQuery passes it to
        // createParameterList.
        this._entityData = entityData;

        prepareQuery();
    }

    /**
     * Returns true only when the CanChangeUnitWhileWerify parameter equals 1. Any other value, or
     * any exception from ParameterManager, leaves the result false and selects the short list.
     */
    private boolean canShowFullList() {
        boolean result = false;
        try {
            //Czy na dokumentach weryfikacji pokazywać wszystkie jednostki produktu?
            result = ParameterManager.getInteger(ParameterType.CanChangeUnitWhileWerify) == 1;
        } catch (Exception e) {

        }
        return result;
    }

    private void prepareQuery() {

        String unionAllQueries;

        // Short list: one row per warehouse record, showing its base unit from pw.UnitId with
        // ConversionRate fixed at 1.0. With @ProductUniqueId null, the coalesce compares the
        // column with itself, so rows for all products come back.
        if(!canShowFullList()) {//jesli parametr = 0 lub nd

            unionAllQueries =
                    "select " +
                            "pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, " +
                            "case when u.Divisible = 0 " +
                            "then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' " +
                            "end as DivisibleText " +
                            "from dbo_ProductWarehouse pw, dbo_Unit u " +
                            "where u.UnitId = pw.UnitId " +
                            "and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) ";

        }else{//jesli parametr = 1

            // Full list, in three UNION ALL branches: first, every dbo_ProductUnit row with its
            // own rate, using the product's Divisible and falling back to the unit's; second, the
            // sale unit when @TradeOperation is 1, else the purchase unit, at rate 1.0 if
            // dbo_ProductUnit lacks it; third, the base unit at rate 1.0 if dbo_ProductUnit lacks
            // it and the second branch yields nothing. In that last check, the inner pw and u hide
            // the outer aliases, so it is tied to the outer row only through @ProductUniqueId.
            unionAllQueries =
                    "select " +
                            "pu.ProductUniqueId, pu.UnitId as UnitId, pu.ConversionRate as ConversionRate, u.Name as UnitName, " +
                            "case when coalesce( pu.Divisible, u.Divisible ) = 0 " +
                            "then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' " +
                            "end " +
                            "as DivisibleText " +
                            "from dbo_ProductUnit pu, dbo_Unit u " +
                            "where u.UnitId = pu.UnitId " +
                            "and pu.ProductUniqueId = coalesce( @ProductUniqueId, pu.ProductUniqueId ) " +

                            "union all " +

                            "select " +
                            "pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, " +
                            "case when u.Divisible = 0 " +
                            "then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' " +
                            "end " +
                            "as DivisibleText " +
                            "from dbo_ProductWarehouse pw, dbo_Unit u " +
                            "where u.UnitId = case " +
                            "when @TradeOperation = 1 " +
                            "then pw.SaleUnitId " +
                            "else pw.PurchaseUnitId " +
                            "end " +
                            "and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " +
                            "and not exists " +
                            "(select null " +
                            "from dbo_ProductUnit pu1 " +
                            "where pu1.ProductUniqueId = pw.ProductUniqueId " +
                            "and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) " +
                            ") " +

                            "union all " +

                            "select " +
                            "pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, " +
                            "case when u.Divisible = 0 " +
                            "then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' " +
                            "end " +
                            "as DivisibleText " +
                            "from dbo_ProductWarehouse pw, dbo_Unit u " +
                            "where u.UnitId = pw.UnitId " +
                            "and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " +
                            "and not exists " +
                            "(select null " +
                            "from dbo_ProductUnit pu1 " +
                            "where pu1.ProductUniqueId = pw.ProductUniqueId " +
                            "and pu1.UnitId = pw.UnitId " +
                            ") " +
                            "and not exists " +
                            "(select null from dbo_ProductWarehouse pw, dbo_Unit u " +
                            "where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end " +
                            "and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " +
                            "and not exists " +
                            "(select null " +
                            "from dbo_ProductUnit pu1 " +
                            "where pu1.ProductUniqueId = pw.ProductUniqueId " +
                            "and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) " +
                            ") " +
                            ") " +
                            "order by UnitId";

        }

        // Set before the parameters are built, so the template stays in place even if building the
        // parameter list fails below.
        setQueryTemplate(unionAllQueries);

        try {
            List<QueryParameter> qParameterList = new ArrayList<>();

            qParameterList.add(new QueryParameter("ProductUniqueId", null, DbType.Integer));
            // The default 1 picks SaleUnitId in the full list. A TradeOperation value in the
            // entity data replaces it, and ProductUniqueId left null means all products.
            qParameterList.add(new QueryParameter("TradeOperation", 1, DbType.Integer));

            addParameterListWithValue(createParameterList(qParameterList, _entityData));
        } catch (Exception e) {
            // A failure here is only printed, and the query keeps its template without these
            // parameters.
            e.printStackTrace();
        }
    }

    static public List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameterList, EntityData queryEntityData) throws Exception {
        List<DbParameterSingleValue> result = new ArrayList<>();
        String paramName;
        Object paramValue;
        Entity entity = new Entity(EntityType.ProductWarehouse.getValue());

        for (QueryParameter queryParameter : queryParameterList) {
            paramName = queryParameter.getName();
            paramValue = queryParameter.getValue();

            if(queryEntityData != null && queryEntityData.isEntityValueFromDataCollection(paramName, entity)) {
                paramValue = queryEntityData.getValue(entity, paramName);
            }

            result.add(new DbParameterSingleValue("@" + paramName, queryParameter.getType(), paramValue));
        }
        return result;
    }
}
