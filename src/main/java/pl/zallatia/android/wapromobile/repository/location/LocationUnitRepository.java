/*
 * Manages dbo_LocationUnit rows, which are slots in a location that may be tied to a unit and may
 * hold a product. find loads one row into a LocationUnit. findNextFreeLocation picks the free slot
 * with the lowest LocationId, preferring one reserved for the given unit and falling back to any
 * slot with neither unit nor product. It then assigns the product to that slot through
 * setLocation. deleteLocationUnit reads the row first, so it can log the removal through
 * LocationChangeLogRepository before it deletes the row. Two lookups return the LocationId that
 * holds a product, one with a unit match and one without.
 */
package pl.zallatia.android.wapromobile.repository.location;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.location.LocationUnit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class LocationUnitRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "SELECT LocationUnitId, LocationId, UnitId, ProductId, OccupiedSpace, DimensionLength, DimensionWidth, DimensionHeight FROM dbo_LocationUnit";

	/**
	 * A slot is free here only when both UnitId and ProductId are NULL; the ascending order with
	 * LIMIT 1 picks the lowest LocationId.
	 */
	private final static String FindNextFreeLocationQuery = "SELECT LocationId, LocationUnitId FROM dbo_LocationUnit WHERE UnitId IS NULL AND ProductId IS NULL ORDER BY LocationId asc LIMIT 1";
	/**
	 * Matches slots reserved for the given unit that do not yet hold a product, again taking the
	 * lowest LocationId.
	 */
	private final static String FindNextFreeLocationWithUnitIdQuery = "SELECT LocationId, LocationUnitId FROM dbo_LocationUnit WHERE UnitId = @UnitId AND ProductId IS NULL ORDER BY LocationId asc LIMIT 1";
	/**
	 * Changes only ProductId, so a slot found by the fallback search keeps a NULL UnitId after
	 * assignment.
	 */
	private final static String UpdateLocationUnitQuery = "UPDATE dbo_LocationUnit SET ProductId = @ProductId WHERE LocationUnitId = @LocationUnitId";
	private final static String DeleteLocationUnit = "DELETE FROM dbo_LocationUnit WHERE LocationUnitId = @LocationUnitId";

	private final static String SelectLocationIdQuery = "SELECT LocationId FROM dbo_LocationUnit WHERE UnitId = @UnitId AND ProductId = @ProductId";
	private final static String SelectLocationIdByProductIdQuery = "SELECT LocationId FROM dbo_LocationUnit WHERE ProductId = @ProductId";

	private final IDbConnector _connector;

	public LocationUnitRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		LocationUnit locationUnit = null;
		ArrayList<DbParameter> paramList = new ArrayList<DbParameter>();
		// bindParameters derives the final query from SelectQuery and the identity, and fills
		// paramList with the values it binds.
		String query = bindParameters(SelectQuery, entityIdentity, paramList);

		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
		executeSingleQuery.setQueryTemplate(query);
		executeSingleQuery.setParameterList(paramList);

		IDataReader dataReader = _connector.executeReader(executeSingleQuery);
		// Only the first matching row is read; the entity is then marked Unchanged.
		if (dataReader.nextResult())
		{
			locationUnit = createEntity(dataReader);
		}
		dataReader.close();

		if (locationUnit != null)
		{
			locationUnit.setState(EntityState.Unchanged);
		}

		return locationUnit;
	}

	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception
	{
		return null;
	}

	/**
	 * For example, with unitId 4 and a free slot for unit 4 at location 12, this writes productId
	 * into that slot and returns 12. If no such slot exists, it tries any fully free slot. If
	 * neither search finds one, it returns null and writes nothing.
	 */
	public Integer findNextFreeLocation(Integer unitId, Integer productId) throws LibraryException
	{
		List<DbParameter> parameterList = new ArrayList<>();
		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
		Integer locationId = null;
		Integer locationUnitId = null;

		parameterList.add(new DbParameterSingleValue("@UnitId", DbType.Integer, unitId));
		executeSingleQuery.setQueryTemplate(FindNextFreeLocationWithUnitIdQuery);
		executeSingleQuery.setParameterList(parameterList);

		IDataReader dataReader = _connector.executeReader(executeSingleQuery);
		// The query is limited to one row, so this loop sets both ids at most once.
		while (dataReader.nextResult())
		{
			int locationIdIndex = dataReader.getOrdinal("LocationId");
			int locationUnitIdIndex = dataReader.getOrdinal("LocationUnitId");

			locationId = dataReader.getInt32(locationIdIndex);
			locationUnitId = dataReader.getInt32(locationUnitIdIndex);
		}
		dataReader.close();

		// The fallback search runs only when the unit-specific search found no slot.
		if (locationId == null)
		{
			// A fresh query object is used because the fallback template has no placeholders and
			// needs no parameter list.
			executeSingleQuery = new DbExecuteSingleQuery();
			executeSingleQuery.setQueryTemplate(FindNextFreeLocationQuery);
			dataReader = _connector.executeReader(executeSingleQuery);

			while (dataReader.nextResult())
			{
				int locationIdIndex = dataReader.getOrdinal("LocationId");
				int locationUnitIdIndex = dataReader.getOrdinal("LocationUnitId");

				locationId = dataReader.getInt32(locationIdIndex);
				locationUnitId = dataReader.getInt32(locationUnitIdIndex);
			}
			dataReader.close();
		}

		// locationUnitId is set together with locationId, so a non-null location always comes with
		// the slot to update.
		if (locationId != null)
		{
			setLocation(locationUnitId, productId);
		}

		return locationId;
	}

	/**
	 * Binds the slot id and the product id, then runs the update; it is called only after a free
	 * slot has been found.
	 */
	private void setLocation(Integer locationUnitId, Integer productId) throws LibraryException
	{
		List<DbParameter> parameterList = new ArrayList<>();
		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();

		parameterList.add(new DbParameterSingleValue("@LocationUnitId", DbType.Integer, locationUnitId));
		parameterList.add(new DbParameterSingleValue("@ProductId", DbType.Integer, productId));

		executeSingleQuery.setQueryTemplate(UpdateLocationUnitQuery);
		executeSingleQuery.setParameterList(parameterList);

		_connector.executeNonQuery(executeSingleQuery);
	}

	/**
	 * The order is to read the row, then log the deletion, then delete. The read must come first
	 * because the log entry needs the row's ProductId and LocationId, which are gone after the
	 * delete.
	 */
	public void deleteLocationUnit(Integer locationUnitId) throws Exception
	{
		List<DbParameter> parameterList = new ArrayList<>();
		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();

		parameterList.add(new DbParameterSingleValue("@LocationUnitId", DbType.Integer, locationUnitId));

		// Looks the slot up by its own id with find, so the values logged are those stored before
		// removal.
		LocationUnit locationUnit = (LocationUnit) find(new EntityIdentity("LocationUnitId", locationUnitId));
		int productId = locationUnit.getProductId();
		int locationId = locationUnit.getLocationId();

		executeSingleQuery.setQueryTemplate(DeleteLocationUnit);
		executeSingleQuery.setParameterList(parameterList);

		try
		{
			LocationChangeLogRepository locationChangeLogRepository = new LocationChangeLogRepository(null);
			locationChangeLogRepository.addLocationChangeLogDeleted(locationId, productId);
		}
		catch (Exception e)
		{
			// A logging failure is rethrown unchecked, and the delete below then never runs, so no
			// row is removed without a log entry.
			throw new RuntimeException(e);
		}

		_connector.executeNonQuery(executeSingleQuery);
	}

	/**
	 * Returns the LocationId of a row that holds this product in this unit; if several rows match,
	 * the last one read wins, and with no match it returns null.
	 */
	public Integer getLocationByUnitAndProductId(Integer unitId, Integer productId) throws LibraryException
	{
		List<DbParameter> parameterList = new ArrayList<>();
		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
		Integer locationId = null;

		parameterList.add(new DbParameterSingleValue("@UnitId", DbType.Integer, unitId));
		parameterList.add(new DbParameterSingleValue("@ProductId", DbType.Integer, productId));
		executeSingleQuery.setQueryTemplate(SelectLocationIdQuery);
		executeSingleQuery.setParameterList(parameterList);

		IDataReader dataReader = _connector.executeReader(executeSingleQuery);
		while (dataReader.nextResult())
		{
			int locationIdIndex = dataReader.getOrdinal("LocationId");

			locationId = dataReader.getInt32(locationIdIndex);
		}
		dataReader.close();

		return locationId;
	}

	/**
	 * Same as getLocationByUnitAndProductId but ignores the unit, matching on ProductId alone;
	 * with no match it returns null.
	 */
	public Integer getLocationByProductId(Integer productId) throws LibraryException
	{
		List<DbParameter> parameterList = new ArrayList<>();
		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
		Integer locationId = null;

		parameterList.add(new DbParameterSingleValue("@ProductId", DbType.Integer, productId));
		executeSingleQuery.setQueryTemplate(SelectLocationIdByProductIdQuery);
		executeSingleQuery.setParameterList(parameterList);

		IDataReader dataReader = _connector.executeReader(executeSingleQuery);
		while (dataReader.nextResult())
		{
			int locationIdIndex = dataReader.getOrdinal("LocationId");

			locationId = dataReader.getInt32(locationIdIndex);
		}
		dataReader.close();

		return locationId;
	}

	/**
	 * Maps all eight columns, each read as Int32, into the LocationUnit constructor in its
	 * parameter order.
	 */
	private LocationUnit createEntity(IDataReader dataReader)
	{
		int locationUnitIdIndex = dataReader.getOrdinal("LocationUnitId");
		int locationIdIndex = dataReader.getOrdinal("LocationId");
		int unitIdIndex = dataReader.getOrdinal("UnitId");
		int productIdIndex = dataReader.getOrdinal("ProductId");
		int occupiedSpaceIndex = dataReader.getOrdinal("OccupiedSpace");
		int dimensionLengthIndex = dataReader.getOrdinal("DimensionLength");
		int dimensionWidthIndex = dataReader.getOrdinal("DimensionWidth");
		int dimensionHeightIndex = dataReader.getOrdinal("DimensionHeight");

		Integer locationUnitId = dataReader.getInt32(locationUnitIdIndex);
		Integer locationId = dataReader.getInt32(locationIdIndex);
		Integer unitId = dataReader.getInt32(unitIdIndex);
		Integer productId = dataReader.getInt32(productIdIndex);
		Integer occupiedSpace = dataReader.getInt32(occupiedSpaceIndex);
		Integer dimensionLength = dataReader.getInt32(dimensionLengthIndex);
		Integer dimensionWidth = dataReader.getInt32(dimensionWidthIndex);
		Integer dimensionHeight = dataReader.getInt32(dimensionHeightIndex);


		return new LocationUnit(locationUnitId, locationId, unitId, productId, occupiedSpace, dimensionLength, dimensionWidth, dimensionHeight);
	}

}
