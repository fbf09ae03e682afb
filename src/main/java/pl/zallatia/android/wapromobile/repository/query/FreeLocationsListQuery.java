/*
 * Lists the locations whose location-unit rows match one unit and either match one product or
 * carry no product. The constructor sets the SQL and then binds @ProductId and @UnitId through the
 * static helper. Both stay null unless EntityData supplies them.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class FreeLocationsListQuery extends DbExecuteSingleQuery {

	EntityData _entityData;

	public FreeLocationsListQuery(EntityData entityData) {
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery() {
		// With @ProductId null the equality is never true, so only rows whose ProductId IS NULL
		// qualify. A location with several matching unit rows appears once per row.
		setQueryTemplate("SELECT l.LocationId, l.Name FROM dbo_Location l INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId WHERE (lu.ProductId IS NULL OR lu.ProductId = @ProductId) AND lu.UnitId = @UnitId");
		try {
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add(new QueryParameter("ProductId", null, DbType.Integer));
			parameters.add(new QueryParameter("UnitId", null, DbType.Integer));
			// Any failure while building or adding the parameters goes to ExceptionHandler, so the
			// query can be left without its parameters.
			addParameterListWithValue(createParameterList(parameters, _entityData));
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

	}

	public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> parameters, EntityData entityData) throws Exception {
		List<DbParameterSingleValue> list = new ArrayList<DbParameterSingleValue>();
		Entity entity = new Entity(EntityType.SignatureAssignment.getValue());
		for (QueryParameter parameter : parameters) {
			String parameterName = parameter.getName();
			Object value = parameter.getValue();

			// A value from the data collection replaces the null default; otherwise null is bound.
			if (entityData != null && entityData.isEntityValueFromDataCollection(parameterName, entity)) {
				value = entityData.getValue(entity, parameterName);
			}

			list.add(new DbParameterSingleValue("@" + parameterName, parameter.getType(), value));
		}
		return list;
	}
}
