/*
 * Lists price names from one of two sources, and the constructor picks the source once. When
 * EntityData carries a ProductPriceList under a ProductPrice entity, those in-memory objects
 * become literal SQL rows; otherwise the names come from the dbo_Price table. No parameters are
 * bound.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;

public class PriceListQuery extends DbExecuteSingleQuery {
	
	List<ProductPrice> priceList;
	
	public PriceListQuery(EntityData entityData) {
		if(entityData != null)
		{
			Entity entity = new Entity(EntityType.ProductPrice.getValue());
			if (entityData.isEntityValueFromDataCollection("ProductPriceList", entity))
			{
				try
				{
					// A LibraryException here is only printed, which leaves priceList null so the
					// table query is used.
					priceList = (List<ProductPrice>) entityData.getValue(entity, "ProductPriceList");
				}
				catch (LibraryException e)
				{
					e.printStackTrace();
				}
			}	
		}
		
		if (priceList != null) {
			createStaticQuery();	
		}
		else
			prepareQuery();
	}

	private void prepareQuery() {
		StringBuilder sb = new StringBuilder();

		sb.append("select ");
		sb.append("PriceId, ");
		sb.append("Name ");
		sb.append("from dbo_Price order by Name");

		setQueryTemplate(sb.toString());
	}

	private void createStaticQuery() {

		int priceListCount = priceList.size();
		// Kept when the list is empty or every entry is Deleted, so the rows then come from
		// dbo_Price filtered on this fixed id.
		String whereCondition = "select PriceId, Name from dbo_Price where PriceId=-999";

		if (priceListCount > 0) {
			StringBuilder sb = new StringBuilder();

			boolean isPrevious = false;

			// Example: prices 3 "Retail" and 5 "Dealer" give " select 3 as PriceId, 'Retail' as
			// Name  union  select 5 as PriceId, 'Dealer' as Name  order by Name ". UNION also
			// drops identical rows.
			for (ProductPrice productPrice : priceList) {
				if(productPrice.getState() != EntityState.Deleted){
					if (isPrevious) {
						sb.append(" union ");
					}
					sb.append(" select ");
					sb.append(productPrice.getPriceId().intValue());
					sb.append(" as PriceId, '");
					// single quotes are doubled so the name stays inside the SQL literal
					String priceName = productPrice.getName();
					// A null name is appended as the text null, which yields the literal 'null'.
					sb.append(priceName != null ? priceName.replace("'", "''") : null);
					sb.append("' as Name ");

					isPrevious = true;
				}
			}
			if(sb.length() > 0){
				sb.append(" order by Name ");
				whereCondition = sb.toString(); 
			}
		}

		setQueryTemplate(whereCondition);	
	}
}
