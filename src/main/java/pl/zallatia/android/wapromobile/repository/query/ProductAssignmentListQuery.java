/*
 * Lists the products assigned to one product in AssOrder order, with amounts, unit and a
 * HighlightColor integer that the SQL picks per row. The constructor builds the template and binds
 * @ProductId from the ProductWarehouse entity in EntityData.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class ProductAssignmentListQuery extends DbExecuteSingleQuery {

	public ProductAssignmentListQuery(EntityData entityData) {
		try {
			// A LibraryException is only printed; the template is already set, but @ProductId may
			// be unbound.
			prepareQuery(entityData);
		} catch (LibraryException e) {
			e.printStackTrace();
		}
	}

	private void prepareQuery(EntityData entityData) throws LibraryException {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append("P.Name as Name, ");
		sb.append("PA.Amount as Amount, ");
		sb.append("PA.MinAmount as MinAmount, ");
		sb.append("PA.Unit as Unit, ");
		sb.append("PA.AmountAssignment as AmountAssignment, ");
		// Rows with Type 'K' get the ARGB integer of Color.rgb(168, 25, 29) and all others get
		// Color.BLACK. Both are written into the SQL text as numbers.
		sb.append("case when PA.Type = 'K' then " + Color.rgb(168, 25, 29) + " else " + Color.BLACK + " end as HighlightColor ");
		sb.append("from dbo_ProductAssignment PA ");
		// The left join keeps an assignment whose assigned product is missing, with a null Name.
		sb.append("left join dbo_Product P on P.ProductId = PA.ProductAssignedId ");
		sb.append("where PA.ProductId = @ProductId ");
		sb.append("order by PA.AssOrder");

		setQueryTemplate(sb.toString());

		// Stays 0 when entityData is null; a null returned by getValue is bound as it is.
		Integer productId = 0;
		if (entityData != null) {
			productId = (Integer) entityData.getValue(new Entity(EntityType.ProductWarehouse.getValue()), "ProductId");
		}
		List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
		parameters.add(new DbParameterSingleValue("@ProductId", DbType.Integer, productId));
		addParameterListWithValue(parameters);
	}
}
