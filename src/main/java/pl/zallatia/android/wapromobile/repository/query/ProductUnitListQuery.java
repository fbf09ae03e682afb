/*
 * Lists the units a product can be handled in, each with a conversion rate and a localized yes/no
 * divisibility text. The constructor first reads the DetailSaveMode setting. Outside modes 0 and 2
 * only the product's base unit is listed; in those modes the product's extra units are combined
 * with its sale or purchase unit and its base unit. @ProductUniqueId and @TradeOperation are then
 * bound, defaulting to null and 1 unless EntityData supplies them under a ProductWarehouse entity.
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

public class ProductUnitListQuery extends DbExecuteSingleQuery {

	private final EntityData _entityData;

	public ProductUnitListQuery(EntityData entityData) {
		_entityData = entityData;
		prepareQuery();
	}
	
	/**
	 * Any exception while reading the setting, including a null value that fails to unbox, yields
	 * false and thus the short list.
	 */
	private boolean canShowFullList() {
		boolean b = false;
		try { 
			Integer mode = ParameterManager.getInteger(ParameterType.DetailSaveMode);
			if (mode == 0 || mode == 2) b = true;
		} catch (Exception e) {}
		
		return b;
	}

	private void prepareQuery() {
		StringBuilder sb = new StringBuilder();
		if (!canShowFullList()) {
			sb.append("select ");
			sb.append("pw.ProductUniqueId, ");
			sb.append("u.UnitId as UnitId, ");
			sb.append("1.0 as ConversionRate, ");
			sb.append("u.Name as UnitName, ");
			// Divisible 0 shows the No text and any other value shows the Yes text. Both texts are
			// spliced into the SQL as quoted literals.
			sb.append("case when u.Divisible = 0 then '");
			sb.append(WaproDictionary.NoButtonText);
			sb.append("' else '");
			sb.append(WaproDictionary.YesButtonText);
			sb.append("' end as DivisibleText ");
			sb.append("from dbo_ProductWarehouse pw, dbo_Unit u ");
			// coalesce makes a null @ProductUniqueId match every product, giving one base-unit row
			// per product.
			sb.append("where u.UnitId = pw.UnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) ");
		} else {
			sb.append("select ");
			sb.append("pu.ProductUniqueId, ");
			sb.append("pu.UnitId as UnitId, ");
			sb.append("pu.ConversionRate as ConversionRate, ");
			sb.append("u.Name as UnitName, ");
		
			// A divisibility set on dbo_ProductUnit wins; when it is null, the unit's own flag is
			// used.
			sb.append("case when coalesce( pu.Divisible, u.Divisible ) = 0 then '");
			sb.append(WaproDictionary.NoButtonText);
			sb.append("' else '");
			sb.append(WaproDictionary.YesButtonText);
			sb.append("' end as DivisibleText ");
		
			sb.append("from dbo_ProductUnit pu, dbo_Unit u ");
			sb.append("where u.UnitId = pu.UnitId and pu.ProductUniqueId = coalesce( @ProductUniqueId, pu.ProductUniqueId ) ");
			sb.append("union all ");
			sb.append("select ");
			sb.append("pw.ProductUniqueId, ");
			sb.append("u.UnitId as UnitId, ");
			sb.append("1.0 as ConversionRate, ");
			sb.append("u.Name as UnitName, ");
			sb.append("case when u.Divisible = 0 then '");
			sb.append(WaproDictionary.NoButtonText);
			sb.append("' else '");
			sb.append(WaproDictionary.YesButtonText);
			sb.append("' end as DivisibleText ");
			sb.append("from dbo_ProductWarehouse pw, dbo_Unit u ");
			// @TradeOperation 1 selects the sale unit and any other value selects the purchase
			// unit. The not exists below drops this row when dbo_ProductUnit already lists that
			// unit, so it is not repeated.
			sb.append("where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end ");
			sb.append("and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) ");
			
			sb.append("and not exists ");
			sb.append("(select null ");
			sb.append("from dbo_ProductUnit pu1 ");
			sb.append("where pu1.ProductUniqueId = pw.ProductUniqueId ");
			sb.append("and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) ");
			sb.append(") ");
			sb.append("union all ");
			sb.append("select ");
			sb.append("pw.ProductUniqueId, ");
			sb.append("u.UnitId as UnitId, ");
			sb.append("1.0 as ConversionRate, ");
			sb.append("u.Name as UnitName, ");
			sb.append("case when u.Divisible = 0 then '");
			sb.append(WaproDictionary.NoButtonText);
			sb.append("' else '");
			sb.append(WaproDictionary.YesButtonText);
			sb.append("' end as DivisibleText ");
			sb.append("from dbo_ProductWarehouse pw, dbo_Unit u ");
			// Base unit at rate 1.0, added only when dbo_ProductUnit lacks it.
			sb.append("where u.UnitId = pw.UnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) ");
			sb.append("and not exists ");
			sb.append("(select null ");
			sb.append("from dbo_ProductUnit pu1 ");
			sb.append("where pu1.ProductUniqueId = pw.ProductUniqueId ");
			sb.append("and pu1.UnitId = pw.UnitId ");
			sb.append(") ");
			// This subquery repeats the second branch with its own pw alias, so the base unit is
			// added only when that branch finds no row for the same @ProductUniqueId filter.
			// Example: product 10 whose purchase unit 4 is absent from dbo_ProductUnit, with
			// @TradeOperation 0, returns unit 4 and not the base unit.
			sb.append("and not exists ");
			sb.append("(select null ");
			sb.append(" from dbo_ProductWarehouse pw, dbo_Unit u ");
			sb.append(" where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end ");
			sb.append(" and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) ");
			sb.append(" and not exists ");
			sb.append("  (select null ");
			sb.append(" from dbo_ProductUnit pu1 ");
			sb.append(" where pu1.ProductUniqueId = pw.ProductUniqueId ");
			sb.append(" and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) ");
			sb.append(" ) ");
			sb.append(") ");
			
			// union all keeps duplicates, and rows from all branches are ordered by UnitId only.
			sb.append("order by UnitId");
		}
		setQueryTemplate(sb.toString());
		try {
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add(new QueryParameter("ProductUniqueId", null, DbType.Integer));
			// Defaults to 1, the sale unit, when EntityData has no value.
			parameters.add(new QueryParameter("TradeOperation", 1, DbType.Integer));
			addParameterListWithValue(createParameterList(parameters, _entityData));
		} catch (Exception e) {
			// Only printed, so the query may run without its parameters.
			e.printStackTrace();
		}

	}

	/**
	 * Returns one "@"-prefixed parameter per input, in input order. A value reported by
	 * isEntityValueFromDataCollection for a ProductWarehouse entity replaces the default;
	 * otherwise the default is kept.
	 */
	public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> parameters, EntityData entityData) throws Exception {
		List<DbParameterSingleValue> list = new ArrayList<DbParameterSingleValue>();
		Entity entity = new Entity(EntityType.ProductWarehouse.getValue());
		for (QueryParameter parameter : parameters) {
			String parameterName = parameter.getName();
			Object value = parameter.getValue();

			if (entityData != null && entityData.isEntityValueFromDataCollection(parameterName, entity)) {
				value = entityData.getValue(entity, parameterName);
			}

			list.add(new DbParameterSingleValue("@" + parameterName, parameter.getType(), value));
		}
		return list;
	}
}
