/*
 * Lists the non-deleted barcodes of one product with unit, default quantity, description, id and
 * warehouse name. The constructor sets the SQL and binds @ProductId from the ProductWarehouse
 * entity in EntityData, or 0 when there is none.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class ProductBarcodeListQuery extends DbExecuteSingleQuery {

	public ProductBarcodeListQuery(EntityData entityData) {
		try {
			prepareQuery(entityData);
		} catch (LibraryException e) {
			// Only printed; the template stays set, but @ProductId is not bound.
			e.printStackTrace();
		}
	}

	private void prepareQuery(EntityData entityData) throws LibraryException {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append("B.BarCode as Name, ");
		// Uses the barcode's own unit name and falls back to the product's base unit when that is
		// null. A unit literally named 'null' also falls back.
		sb.append("case when ifnull(U.Name,'null') = 'null' then U2.Name else U.Name end as Unit, ");
		sb.append("B.DefQuantity as DefQuantity, ");
		sb.append("B.Description as Description, ");
		sb.append("B.BarcodeId as BarcodeId, ");
		sb.append("w.Name as WarName ");
		sb.append("from dbo_Barcode B ");
		// These left joins keep barcodes that lack a unit, product row or warehouse, giving nulls
		// in those columns.
		sb.append("left join dbo_ProductWarehouse P on P.ProductId = B.ProductId ");
		sb.append("left join dbo_unit U on U.UnitId = B.UnitId ");
		sb.append("left join dbo_unit U2 on U2.UnitId = P.UnitId ");
		sb.append("left join dbo_Warehouse w on B.WarId = w.WarehouseId ");
		sb.append("where B.ProductId = @ProductId and ");
		// A null flag counts as not deleted.
		sb.append("IFNULL(B.IsDeletedByMobUser,0) = 0 ");

		setQueryTemplate(sb.toString());

		Integer productId = 0;
		if (entityData != null) {
			productId = (Integer) entityData.getValue(new Entity(EntityType.ProductWarehouse.getValue()), "ProductId");
		}
		List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
		parameters.add(new DbParameterSingleValue("@ProductId", DbType.Integer, productId));
		addParameterListWithValue(parameters);
	}
}
