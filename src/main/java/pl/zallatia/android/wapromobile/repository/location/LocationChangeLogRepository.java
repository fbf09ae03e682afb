/*
 * Writes audit rows into dbo_LocationChangeLog that record a product being placed at or removed
 * from a location. Both public add methods build the same six-value parameter list through
 * createParams and run the single INSERT template on the connector obtained in the constructor.
 * The two methods differ only in the operation type they pass: 1 for added, 0 for deleted. Each
 * row's id comes from getNewId, which reads the LocationChangeLog counter from the user pool and
 * writes it back incremented, so every insert uses up one id. find and modify return null.
 */
package pl.zallatia.android.wapromobile.repository.location;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class LocationChangeLogRepository extends BaseDbEntityRepository<EntityElement>
{

	/**
	 * The @ placeholder names here must match the names given in createParams, since the parameter
	 * list and this template are paired for each insert.
	 */
	private final static String InsertQuery = "INSERT INTO dbo_LocationChangeLog (LocationChangeLogId, ProductId, LocationId, UserId, OperationType, CreationDate) VALUES (@LocationChangeLogId, @ProductId, @LocationId, @UserId, @OperationType, @CreationDate)";

	private final IDbConnector _connector;


	public LocationChangeLogRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		// The connector is resolved once per instance, from the database named by Configuration,
		// and is reused for every insert.
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * Logs an addition with operation type 1; for example, addLocationChangeLogAdded(5, 42)
	 * inserts a row with LocationId 5, ProductId 42 and OperationType 1.
	 */
	public void addLocationChangeLogAdded(Integer locationId, Integer productId) throws Exception
	{
		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
		ArrayList<DbParameter> parameterList = createParams(locationId, productId, 1);
		executeSingleQuery.setQueryTemplate(InsertQuery);
		executeSingleQuery.setParameterList(parameterList);
		_connector.executeNonQuery(executeSingleQuery);
	}

	/**
	 * Logs a removal with operation type 0; LocationUnitRepository.deleteLocationUnit calls this
	 * before it deletes the unit row.
	 */
	public void addLocationChangeLogDeleted(Integer locationId, Integer productId) throws Exception
	{
		DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
		ArrayList<DbParameter> parameterList = createParams(locationId, productId, 0);
		executeSingleQuery.setQueryTemplate(InsertQuery);
		executeSingleQuery.setParameterList(parameterList);
		_connector.executeNonQuery(executeSingleQuery);
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return null;
	}

	/**
	 * UserId comes from the current application info and CreationDate from the application clock.
	 * A new id is taken from getNewId while the list is built, so the id is consumed even if the
	 * insert later throws.
	 */
	private ArrayList<DbParameter> createParams(Integer locationId, Integer productId, Integer operationType) throws Exception
	{
		ArrayList<DbParameter> parameterList = new ArrayList<>();
		parameterList.add(createParameter("@LocationChangeLogId", DbType.Integer, getNewId()));
		parameterList.add(createParameter("@ProductId", DbType.Integer, productId));
		parameterList.add(createParameter("@LocationId", DbType.Integer, locationId));
		parameterList.add(createParameter("@UserId", DbType.Integer, ApplicationContext.getInstance().getApplicationInfo().getUserId()));
		parameterList.add(createParameter("@OperationType", DbType.Integer, operationType));
		parameterList.add(createParameter("@CreationDate", DbType.DateTime, Application.getInstance().getApplication().getCurrentDateTime(true)));

		return parameterList;
	}

	/**
	 * Reads the pool counter and stores it plus one in two separate calls; for example, if the
	 * pool holds 17, this returns 17 and leaves 18 for the next caller.
	 */
	public Integer getNewId() throws Exception
	{
		UserPoolRepository userPoolRepository = new UserPoolRepository(null);
		int newId = userPoolRepository.getNextId(UserPoolType.LocationChangeLog);
		userPoolRepository.setNextId(UserPoolType.LocationChangeLog, newId + 1);

		return newId;
	}

	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception
	{
		return null;
	}
}
