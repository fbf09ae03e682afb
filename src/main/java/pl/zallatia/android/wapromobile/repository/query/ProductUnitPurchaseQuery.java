/*
 * Lists only a product's purchase unit, with conversion rate 1.0 and a localized divisibility
 * text. The constructor builds the SQL and then binds parameters through the static helper. The
 * helper swaps each default for the value EntityData holds under a ProductWarehouse entity.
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
import pl.zallatia.android.wapromobile.entity.EntityType;

public class ProductUnitPurchaseQuery extends DbExecuteSingleQuery {

	private final EntityData _entityData;

	public ProductUnitPurchaseQuery(EntityData entityData) {
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append("pw.ProductUniqueId, ");
		sb.append("u.UnitId as UnitId, ");
		sb.append("1.0 as ConversionRate, ");
		sb.append("u.Name as UnitName, ");
		// Divisible 0 maps to the No text and anything else to the Yes text. Both are inserted
		// into the SQL as quoted literals.
		sb.append("case when u.Divisible = 0 then '");
		sb.append(WaproDictionary.NoButtonText);
		sb.append("' else '");
		sb.append(WaproDictionary.YesButtonText);
		sb.append("' end as DivisibleText ");
		sb.append("from dbo_ProductWarehouse pw, dbo_Unit u ");
		// The unit is joined through PurchaseUnitId. coalesce makes a null @ProductUniqueId match
		// every product, giving one row per product whose purchase unit exists in dbo_Unit.
		sb.append("where u.UnitId = pw.PurchaseUnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) ");

		setQueryTemplate(sb.toString());
		try {
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			// Defaults to null, so without a value from EntityData all products are listed.
			parameters.add(new QueryParameter("ProductUniqueId", null, DbType.Integer));
			parameters.add(new QueryParameter("TradeOperation", 1, DbType.Integer));
			addParameterListWithValue(createParameterList(parameters, _entityData));
		} catch (Exception e) {
			// Failures are only printed, so the query may run without its parameters.
			e.printStackTrace();
		}

	}

	/**
	 * Builds one "@"-prefixed parameter per entry in input order. The default is kept when
	 * entityData is null or isEntityValueFromDataCollection reports false.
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
