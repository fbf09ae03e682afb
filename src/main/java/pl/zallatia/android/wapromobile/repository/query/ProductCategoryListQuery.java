/*
 * Chooses the category query from values that EntityData holds under a ProductCategory entity.
 * Without entityData or a WarehouseId, every category is listed by name. With a ProductCategoryId,
 * that category plus the warehouse's default ones are returned. Otherwise ParameterValue filters
 * the warehouse's categories.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class ProductCategoryListQuery extends DbExecuteSingleQuery {

	public ProductCategoryListQuery(EntityData entityData) {
		prepareQuery(entityData);
	}

	private void prepareQuery(EntityData entityData) {
		// Default template, kept whenever the branch below does not replace it.
		setQueryTemplate("select CategoryId, Name from dbo_ProductCategory order by Name");
		if (entityData != null) {
			Entity entity = new Entity(EntityType.ProductCategory.getValue());
			try {
				Integer warId = (Integer) entityData.getValue(entity, "WarehouseId");
				Integer paramValue = (Integer) entityData.getValue(entity, "ParameterValue");
				Integer productCategoryId = (Integer) entityData.getValue(entity, "ProductCategoryId");
				String sqryAddCond = "";
				

				if (warId != null) {
					List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
										
					if(productCategoryId != null) {
						// Example: category 7 with warehouse 2 returns category 7 and every
						// IsDefault 1 row of warehouse 2, with no ordering.
						sqryAddCond = "select CategoryId, Name from dbo_ProductCategory where CategoryId = @ProductCategoryId OR (IsDefault = 1 AND WarehouseId = @WarehouseId)";
						parameters.add(new DbParameterSingleValue("@ProductCategoryId", DbType.Integer, productCategoryId));
						parameters.add(new DbParameterSingleValue("@WarehouseId", DbType.Integer, warId));
					} else {
						parameters.add(new DbParameterSingleValue("@WarehouseId", DbType.Integer, warId));
						parameters.add(new DbParameterSingleValue("@ParameterValue", DbType.Integer, paramValue));
						// ParameterValue 1 gives only the warehouse's defaults, and 0 gives rows
						// whose IsDefault is 0 or 1. Null or any other value matches nothing.
						sqryAddCond = "select CategoryId, Name from dbo_ProductCategory where WarehouseId = @WarehouseId and ((IsDefault = 1 and @ParameterValue = 1) OR ((IsDefault = 0 or IsDefault = 1) AND @ParameterValue = 0))order by Name";
					}
					setQueryTemplate(sqryAddCond);
					addParameterListWithValue(parameters);				
				}

			} catch (LibraryException e) {
				// When reading the values fails, the default all-categories template stays in
				// place.
				ExceptionHandler.handleException(e);
			}
		}

	}
}
