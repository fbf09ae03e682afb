/*
 * Reads and writes units in the dbo_Unit table through a database connector resolved in the
 * constructor, and turns each result row into a Unit marked Unchanged. modify is the single write
 * entry point. Inside a transaction it reserves an id from the user pool when the unit has none,
 * then dispatches on the entity state to insertEntity, updateEntity or deleteEntity. It commits on
 * success, and on any exception it rolls back and rethrows. Lookup helpers run scalar queries by
 * unit id, or reader queries by product that merge units referenced by product warehouse rows and
 * by product unit rows.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class UnitRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Unfiltered base select: getEntityList runs it as is, while find hands it to bindParameters
     * together with the identity and executes whatever template comes back.
     */
    private static final String SelectQuery = "select UnitId, Name, Divisible from dbo_Unit";

    private static final String SelectUnitName = "select Name from dbo_Unit where UnitId = @UnitId";
    private static final String SelectUnitDivisible = "select Divisible from dbo_Unit where UnitId = @UnitId";

    private static final String InsertQuery = "insert into dbo_Unit (UnitId, Name, Divisible) values (@UnitId, @Name, @Divisible)";

    private static final String UpdateQuery = "update dbo_Unit set Name = @Name, Divisible = @Divisible where UnitId = @UnitId";

    private static final String DeleteQuery = "delete from dbo_Unit where UnitId = @UnitId";

    /**
     * Gathers the units a product uses from two sources, each left-joined to dbo_Unit. UNION drops
     * duplicate (UnitId, Name) pairs and the outer DISTINCT leaves one row per UnitId, so a unit
     * present in both tables appears once.
     */
    private static final  String SelectUnitIdListForProductQuery = "SELECT DISTINCT UnitId FROM ( " +
            "SELECT pw.UnitId, dbo_Unit.Name FROM dbo_ProductWarehouse pw " +
            "LEFT JOIN dbo_Unit ON pw.UnitId = dbo_Unit.UnitId " +
            "WHERE pw.ProductUniqueId = @ProductUniqueId " +
            "UNION SELECT pu.UnitId, dbo_Unit.Name FROM dbo_ProductUnit pu " +
            "LEFT JOIN dbo_Unit ON pu.UnitId = dbo_Unit.UnitId " +
            "WHERE pu.ProductUniqueId = @ProductUniqueId " +
            ") AS Res;";

    /**
     * Same union as above, but the outer DISTINCT keeps names. Two unit ids sharing a name give
     * one entry, and a unit id with no dbo_Unit row gives a null Name from the left join.
     */
    private static final  String SelectUnitNameListForProductQuery = "SELECT DISTINCT Name FROM ( " +
            "SELECT pw.UnitId, dbo_Unit.Name FROM dbo_ProductWarehouse pw " +
            "LEFT JOIN dbo_Unit ON pw.UnitId = dbo_Unit.UnitId " +
            "WHERE pw.ProductUniqueId = @ProductUniqueId " +
            "UNION SELECT pu.UnitId, dbo_Unit.Name FROM dbo_ProductUnit pu " +
            "LEFT JOIN dbo_Unit ON pu.UnitId = dbo_Unit.UnitId " +
            "WHERE pu.ProductUniqueId = @ProductUniqueId " +
            ") AS Res;";

	/**
	 * Takes the connector from the application-wide DataBaseManager for the configured database
	 * name; every query method here depends on _connector being set by this constructor.
	 */
	public UnitRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);

		DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
		_connector = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * Looks up column ordinals by name, so any query fed through here must return UnitId, Name and
	 * Divisible columns. The unit is marked Unchanged because it mirrors stored data.
	 */
	private Unit createEntity(IDataReader reader)
	{
		int unitIdIndex = reader.getOrdinal("UnitId");
		int nameIndex = reader.getOrdinal("Name");
        int divisibleIndex = reader.getOrdinal("Divisible");

		Integer unitId = reader.getInt32(unitIdIndex);
        String name = reader.getString(nameIndex);
        Boolean divisible = reader.getBoolean(divisibleIndex);

		Unit entity = new Unit(unitId, name, divisible);

		entity.setState(EntityState.Unchanged);
		return entity;
	}

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> paramList = new ArrayList<DbParameter>();
        String queryTemplate = SelectQuery;
        // The template returned by bindParameters, together with whatever it adds to paramList for
        // the identity, is what gets executed.
        queryTemplate = bindParameters(queryTemplate, entityIdentity, paramList);
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(paramList);

        IDataReader reader = _connector.executeReader(query);

        Unit entity = null;
        // Only the first row becomes the result; further rows are ignored, and null is returned
        // when there is no row.
        boolean next = reader.nextResult();
        if (next)
        {
            entity = createEntity(reader);
        }

        reader.close();

        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        // Collects every row in reader order; an empty table gives an empty list, not null.
        List<IEntityElement> entityElementList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
            IEntityElement entityElement = createEntity(reader);
            entityElementList.add(entityElement);
        }

        reader.close();

        return entityElementList;
    }

	@Override
	public EntityElement modify(EntityElement modifiedItem) throws Exception
	{
        EntityElement entity;

		try
		{
		    // Begun before the id allocation, so the pool update and the state-specific write both
		    // run between this begin and the commit or rollback.
		    _connector.beginTransaction("UnitRepository/modify");
		    Unit unit = (Unit) modifiedItem;

        	Integer unitId = unit.getUnitId();
            // A unit without an id takes the next value of the Unit pool, and the pool is advanced
            // by one; for example, pool value 7 gives id 7 and stores 8. This runs for any null-id
            // unit whatever its state, but only the New branch passes the id on.
            if (unitId == null)
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                unitId = userPoolRepository.getNextId(UserPoolType.Unit);
                userPoolRepository.setNextId(UserPoolType.Unit, unitId + 1);
            }

        	// Changed updates, Deleted deletes, New inserts with the id above, and Unchanged
        	// returns the unit without touching the database. Any other state raises a translated
        	// LibraryException, which the catch below turns into a rollback.
        	switch (modifiedItem.getState())
			{
        		case Changed:
        			entity = updateEntity(unit);
        			break;

        		case Deleted:
        			entity = deleteEntity(unit);
        			break;

        		case New:
        			entity = insertEntity(unit, unitId);
        			break;

        		case Unchanged:
        			entity = unit;
        			break;

        		default:
        			throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
        	}
        	_connector.commitTransaction();
		}
		catch(Exception e)
		{
		    // Failures from the nested write methods land here too; the transaction is rolled back
		    // and the original exception is rethrown unchanged.
		    _connector.rollbackTransaction();
		    throw e;
		}

		return entity;
	}

	/**
	 * Inserts under the given id and stores that id on the entity only after the insert succeeds.
	 * It then logs the id as a warning-level message, commits and marks the unit Unchanged. On
	 * failure it prints the stack trace, rolls back and rethrows.
	 */
	protected Unit insertEntity(Unit entity, int unitId) throws Exception
	{
        try
        {
            _connector.beginTransaction("UnitRepository/insertEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);

            List<DbParameter> paramList = createParams(entity, unitId);
            query.setParameterList(paramList);

            _connector.executeNonQuery(query);

            entity.setUnitId(unitId);

            String str = Integer.toString(unitId);
            Logger.logMessage(Logger.LogType.Warning, str);
            _connector.commitTransaction();

            entity.setState(EntityState.Unchanged);
            return entity;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }
	}

	protected Unit updateEntity(Unit entity) throws Exception
	{
	    try
        {
            _connector.beginTransaction("UnitRepository/updateEntity");
            // getUnitId is unboxed to int here, so the unit must already carry an id; modify does
            // not write a freshly allocated id onto a Changed unit.
            int unitId = entity.getUnitId();
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);

            List<DbParameter> paramList = createParams(entity, unitId);
            query.setParameterList(paramList);

            _connector.executeNonQuery(query);

        	_connector.commitTransaction();
            entity.setState(EntityState.Unchanged);

	        return entity;
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
	}

	/**
	 * Deletes the row by id without opening a transaction of its own and always returns null, so
	 * modify returns null for a Deleted unit.
	 */
	protected Unit deleteEntity(Unit entity) throws Exception
	{
		Unit deletedEntity = null;

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();

		List<DbParameter> paramList = new ArrayList<DbParameter>();
		paramList.add(createParameter("@UnitId", DbType.Integer, entity.getUnitId()));
		query.setParameterList(paramList);
		query.setQueryTemplate(DeleteQuery);

		_connector.executeNonQuery(query);

		return deletedEntity;
	}

	/**
	 * The id comes from the argument rather than the entity, so insertEntity can bind a freshly
	 * allocated id before storing it on the unit; Divisible is bound with the Integer type.
	 */
	private List<DbParameter> createParams(Unit entity, int unitId)
	{
		List<DbParameter> paramList = new ArrayList<DbParameter>();

		paramList.add(createParameter("@UnitId", DbType.Integer, unitId));
		paramList.add(createParameter("@Name", DbType.Text, entity.getName()));
		paramList.add(createParameter("@Divisible", DbType.Integer, entity.getDivisible()));

		return paramList;
	}

    /**
     * <summary>
     *    Funkcja pobierająca nazwę jednostki.
     * </summary>
     * <param name="unitId">
     *    ID jednostki.
     * </param>
     */
    public String getUnitName(String unitId) throws LibraryException
    {
        // A null scalar (no matching unit) leaves the empty string; otherwise the scalar is cast
        // to String.
        String result = "";

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(this.createParameter("@UnitId", DbType.Text, unitId));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(UnitRepository.SelectUnitName);

        Object scalar = _connector.executeScalar(query);

        if (scalar != null)
        {
            result = (String) scalar;
        }

        return result;
    }

    /// <summary>
    /// Funkcja sprawdzająca, czy jednostka jest podzielna (domyślnie tak, gdy brak wartości).
    /// </summary>
    /// <param name="orderUnitId">
    ///    ID jednostki.
    /// </param>
    public boolean getUnitDivisible(int orderUnitId) throws LibraryException
    {

        boolean result = true;

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(this.createParameter("@UnitId", DbType.Text, orderUnitId));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectUnitDivisible);

        Object scalar = _connector.executeScalar(query);

        if (scalar != null)
        {
            // Only a stored 1 counts as divisible; any other stored value, such as 0 or 2, yields
            // false, and the scalar must be an Integer for the cast.
            result = ((Integer) scalar == 1);
        }

        return result;
    }

    /**
     * <summary>
     *    Funkcja zwraca listę identyfikatorów jednostek dla danego towaru.
     * </summary>
     * <param name="productUniqueId">
     *    ID towaru.
     * </param>
     */
    public List<Integer> getUnitIdsForProduct(int productUniqueId) throws Exception
    {
        List<Integer> unitIdsList = new ArrayList<>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@ProductUniqueId", DbType.Integer, productUniqueId));
        query.setParameterList(paramList);
        query.setQueryTemplate(SelectUnitIdListForProductQuery);

        IDataReader reader = _connector.executeReader(query);

        Unit defaultUnit = null;
        // Each row is mapped through createEntity and its id appended in reader order; a product
        // with no units gives an empty list.
        while (reader.nextResult())
        {
            Unit entity = createEntity(reader);
            defaultUnit = entity;
            unitIdsList.add(defaultUnit.getUnitId());
        }
        reader.close();

        // Only the last mapped unit is touched, and createEntity already marked it Unchanged; none
        // of the entities are returned.
        if (defaultUnit != null)
        {
            defaultUnit.setState(EntityState.Unchanged);
        }

        return unitIdsList;
    }

    /**
     * <summary>
     *    Funkcja zwraca listę nazw jednostek dla danego towaru.
     * </summary>
     * <param name="productUniqueId">
     *    ID towaru.
     * </param>
     */
    public List<String> getUnitNamesForProduct(int productUniqueId) throws LibraryException
    {
        List<String> unitNamesList = new ArrayList<>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@ProductUniqueId", DbType.Integer, productUniqueId));
        query.setParameterList(paramList);
        query.setQueryTemplate(SelectUnitNameListForProductQuery);

        IDataReader reader = _connector.executeReader(query);

        Unit defaultUnit = null;
        // Names are appended in reader order; the list is empty when the product has no units.
        while (reader.nextResult())
        {
            Unit entity = createEntity(reader);
            defaultUnit = entity;
            unitNamesList.add(defaultUnit.getName());
        }
        reader.close();

        if (defaultUnit != null)
        {
            defaultUnit.setState(EntityState.Unchanged);
        }

        return unitNamesList;
    }

    private IDbConnector _connector;
}
