/*
 * Builds the query that lists every flat location; the constructor sets a fixed template and binds
 * no parameters. A static helper turns QueryParameter entries into "@"-prefixed
 * DbParameterSingleValue objects, using the value from EntityData for a FlatLocation entity where
 * it has one.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class FlatLocationListQuery extends DbExecuteSingleQuery {

	EntityData _entityData;

	public FlatLocationListQuery(EntityData entityData) {
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery() {
		// Name2 is the name with its leading spaces removed, so "  A1" gives "A1" while Name keeps
		// the raw text.
		setQueryTemplate("SELECT FlatLocationId, WarehouseId, Name, LTRIM(Name) AS Name2, Description, Number FROM dbo_FlatLocation");
	}

	public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> parameters, EntityData entityData) throws Exception {
		List<DbParameterSingleValue> list = new ArrayList<DbParameterSingleValue>();
		Entity entity = new Entity(EntityType.FlatLocation.getValue());
		for (QueryParameter parameter : parameters) {
			String parameterName = parameter.getName();
			Object value = parameter.getValue();

			// The QueryParameter's own value is kept when entityData is null or
			// isEntityValueFromDataCollection reports false.
			if (entityData != null && entityData.isEntityValueFromDataCollection(parameterName, entity)) {
				value = entityData.getValue(entity, parameterName);
			}

			list.add(new DbParameterSingleValue("@" + parameterName, parameter.getType(), value));
		}
		return list;
	}
}
