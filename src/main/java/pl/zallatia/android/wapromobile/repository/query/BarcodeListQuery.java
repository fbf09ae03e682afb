/*
 * Query object whose template, set once in the constructor, selects every row of dbo_Barcode with
 * its ids, code, default quantity and description, applying no filter.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class BarcodeListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public BarcodeListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("select BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description ");
		queryBuilder.append("from dbo_Barcode");
		setQueryTemplate(queryBuilder.toString());
	}
}
