/*
 * Returns a fixed six-row list of product types with ids 0 to 5 and their display names. The list
 * is built entirely in SQL from union all selects under the alias dbo_ProductType, so no table is
 * read. The entityData argument is ignored and nothing is bound.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

public class ProductTypeListQuery extends DbExecuteSingleQuery {

	/**
	 * Column names come from the first select only. No order by is applied, so adding a type means
	 * appending one more union all select with the next id.
	 */
	private static final String SelectQuery ="select "
                                            +"ProductTypeId, "
                                            +"Name "
                                            +"from ( "
                                            +"select 0 as ProductTypeId, 'Towar' as Name "
                                            +"union all "
                                            +"select 1, 'Usługa' "
                                            +"union all "
                                            +"select 2, 'Opakowanie' "
                                            +"union all "
                                            +"select 3, 'Produkt' "
                                            +"union all "
                                            +"select 4, 'Materiał' "
                                            +"union all "
                                            +"select 5, 'Kaucja' "
											+")"
                                            +" dbo_ProductType";
	
	
	public ProductTypeListQuery(EntityData entityData) {
		prepareQuery();
	}

	private void prepareQuery() {
		setQueryTemplate(SelectQuery);
	}
}
