/*
 * Reads the location hierarchy stored in dbo_LocationTree, where each row links a LocationId to
 * its ParentLocationId. find loads one tree row that matches an EntityIdentity and turns it into a
 * LocationTree through createEntity. getLocationTree and getLocationTreeForCompare start from one
 * location and walk upward, running one parent query per level until a lookup gives parent 0 or no
 * row. At each level they collect Location entities from LocationRepository. The compare variant
 * uses findLite at every level, leaves out null results, and returns null on any exception instead
 * of throwing.
 */
package pl.zallatia.android.wapromobile.repository.location;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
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
import pl.zallatia.android.wapromobile.entity.location.Location;
import pl.zallatia.android.wapromobile.entity.location.LocationTree;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class LocationTreeRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "SELECT LocationId, CompanyId, WarehouseId, ParentLocationId FROM dbo_LocationTree";

	private final static String FindParentLocationIdQuery = "SELECT ParentLocationId FROM dbo_LocationTree WHERE LocationId = @LocationId";
	private final IDbConnector _connector;

	public LocationTreeRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		LocationTree locationTree = null;
		ArrayList<DbParameter> paramList = new ArrayList<DbParameter>();

		// bindParameters derives the final query from SelectQuery and the identity, and fills
		// paramList with the values that query needs.
		String query = bindParameters(SelectQuery, entityIdentity, paramList);

		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
		executeSingleQuery.setQueryTemplate(query);
		executeSingleQuery.setParameterList(paramList);

		IDataReader dataReader = _connector.executeReader(executeSingleQuery);
		// Only the first returned row is turned into an entity; any further matches are ignored.
		if (dataReader.nextResult())
		{
			locationTree = createEntity(dataReader);
		}
		dataReader.close();

		if (locationTree != null)
		{
			// A freshly loaded entity is marked Unchanged, so it starts out as matching the
			// database.
			locationTree.setState(EntityState.Unchanged);
		}

		return locationTree;
	}

	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception
	{
		return null;
	}

	/**
	 * Returns the starting location first, then its parent, grandparent and so on; for example, 7
	 * with parent 3, and 3 with parent 1, and 1 with parent 0, yields [7, 3, 1]. The start uses
	 * findLite, while the parents use the full find.
	 */
	public List<Location> getLocationTree(Integer locationId) throws Exception
	{
		List<Location> locationList = new ArrayList<>();
		LocationRepository locationRepository = new LocationRepository(null);
		// Seeded with a nonzero value only so that the loop body runs at least once.
		Integer parentId = 1;

		locationList.add((Location) locationRepository.findLite(new EntityIdentity("LocationId", locationId)));

		List<DbParameter> parameterList = new ArrayList<>();
		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();

		while (parentId != 0)
		{
			parameterList.add(new DbParameterSingleValue("@LocationId", DbType.Integer, locationId));

			executeSingleQuery.setQueryTemplate(FindParentLocationIdQuery);
			executeSingleQuery.setParameterList(parameterList);
			IDataReader dataReader = _connector.executeReader(executeSingleQuery);

			// Reset before reading, so a location with no tree row ends the walk; if several rows
			// match, the last one read wins.
			parentId = 0;
			while (dataReader.nextResult())
			{
				int parentIdIndex = dataReader.getOrdinal("ParentLocationId");
				parentId = dataReader.getInt32(parentIdIndex);
			}
			dataReader.close();
			if (parentId != 0)
			{
				locationList.add((Location) locationRepository.find(new EntityIdentity("LocationId", parentId)));
			}

			// The same query object is reused, so the list is cleared to keep exactly one
			// @LocationId binding on the next pass.
			parameterList.clear();
			// Moves the walk up one level; when parentId is 0, the loop condition then stops it.
			locationId = parentId;
		}

		return locationList;
	}

	/**
	 * Same upward walk as getLocationTree, but every level uses findLite, a null lookup is left
	 * out of the list instead of being added, and any exception yields null rather than a partial
	 * list.
	 */
	public List<Location> getLocationTreeForCompare(Integer locationId)
	{
		List<Location> locationList = new ArrayList<>();

		try
		{
			LocationRepository locationRepository = new LocationRepository(null);
			Integer parentId = 1;

			Location location = (Location) locationRepository.findLite(new EntityIdentity("LocationId", locationId));
			if (location != null)
			{
				locationList.add(location);
			}

			List<DbParameter> parameterList = new ArrayList<>();
			DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();

			while (parentId != 0)
			{
				parameterList.add(new DbParameterSingleValue("@LocationId", DbType.Integer, locationId));

				executeSingleQuery.setQueryTemplate(FindParentLocationIdQuery);
				executeSingleQuery.setParameterList(parameterList);
				IDataReader dataReader = _connector.executeReader(executeSingleQuery);

				parentId = 0;
				while (dataReader.nextResult())
				{
					int parentIdIndex = dataReader.getOrdinal("ParentLocationId");
					parentId = dataReader.getInt32(parentIdIndex);
				}
				dataReader.close();
				if (parentId != 0)
				{
					Location parentLocation = (Location) locationRepository.findLite(new EntityIdentity("LocationId", parentId));
					if (parentLocation != null)
					{
						locationList.add(parentLocation);
					}
					// The walk advances only when a parent was found; with parentId 0, the loop
					// exits on its next check.
					locationId = parentId;
				}

				parameterList.clear();
			}
			return locationList;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * All four columns are read as Int32; the walks treat a ParentLocationId of 0 as the top of
	 * the tree.
	 */
	private LocationTree createEntity(IDataReader dataReader)
	{
		int locationIdIndex = dataReader.getOrdinal("LocationId");
		int companyIdIndex = dataReader.getOrdinal("CompanyId");
		int warehouseIdIndex = dataReader.getOrdinal("WarehouseId");
		int parentLocationIdIndex = dataReader.getOrdinal("ParentLocationId");

		Integer locationId = dataReader.getInt32(locationIdIndex);
		Integer companyId = dataReader.getInt32(companyIdIndex);
		Integer warehouseId = dataReader.getInt32(warehouseIdIndex);
		Integer parentLocationId = dataReader.getInt32(parentLocationIdIndex);


		return new LocationTree(locationId, companyId, warehouseId, parentLocationId);
	}

}
