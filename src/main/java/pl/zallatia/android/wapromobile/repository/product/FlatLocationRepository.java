/*
 * Looks up flat locations in dbo_FlatLocation, turning a name into its id and an id into its name.
 * Each lookup runs a single-value query through the connector, which the constructor resolves once
 * from the application context and the configured database name.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class FlatLocationRepository extends BaseDbEntityRepository<EntityElement>
{
    private static final String SelectQuery = "SELECT FlatLocationId, WarehouseId, Name, Description, Number FROM dbo_FlatLocation WHERE WarehouseId = @WarehouseId";
    private static final String SelectLocationId = "SELECT FlatLocationId FROM dbo_FlatLocation WHERE Name = @Name";
    private static final String SelectNameById = "SELECT Name FROM dbo_FlatLocation WHERE FlatLocationId = @FlatLocationId";

    private IDbConnector _connector;

    public FlatLocationRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Returns the id from the first row whose Name matches, or null when no row matches.
     */
    public Integer getLocationId(String name) throws LibraryException
    {
        Integer locationId;
        Object scalar;
        DbExecuteSingleQuery query;
        List<DbParameter> parameters;

        locationId = null;

        query = new DbExecuteSingleQuery();
        parameters = new ArrayList<>();
        parameters.add(createParameter("@Name", DbType.Text, name));
        query.setParameterList(parameters);
        query.setQueryTemplate(SelectLocationId);

        // A non-null scalar is cast directly to Integer, so the column's value must arrive as an
        // Integer.
        scalar = _connector.executeScalar(query);
        if (scalar != null)
            locationId = (Integer)scalar;

        return locationId;

    }

    /**
     * Returns an empty string when no location has this id.
     */
    public String getNameById(int flatLocationId) throws LibraryException
    {
        String flatLocationName;
        Object scalar;
        DbExecuteSingleQuery query;
        List<DbParameter> parameters;

        flatLocationName = "";

        query = new DbExecuteSingleQuery();
        parameters = new ArrayList<>();
        parameters.add(createParameter("@FlatLocationId", DbType.Text, flatLocationId));
        query.setParameterList(parameters);
        query.setQueryTemplate(SelectNameById);

        // A non-null scalar is cast directly to String.
        scalar = _connector.executeScalar(query);
        if (scalar != null)
            flatLocationName = (String)scalar;

        return flatLocationName;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        return null;
    }
}
