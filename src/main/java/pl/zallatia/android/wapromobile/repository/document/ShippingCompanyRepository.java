/*
 * Reads shipping companies from dbo_ShippingCompany. find passes the base query and the requested
 * identity to the inherited bindParameters. It runs the text that method returns, with the
 * parameters it added, and maps at most one row through createEntity. Each loaded entity is marked
 * Unchanged before it is returned.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.ShippingCompany;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ShippingCompanyRepository extends BaseDbEntityRepository<EntityElement>
{
    private static final String SelectQuery =
            "SELECT " +
                    "ShippingCompanyId, " +
                    "Name, " +
                    "UrlTracking " +
                    "FROM dbo_ShippingCompany";

    /**
     * Final and set once in the constructor from the configured database's connector.
     */
    private final IDbConnector _connector;

    public ShippingCompanyRepository(RepositoryIdentity repositoryIdentity) throws Exception
    {
        super(repositoryIdentity);
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<>();
        // bindParameters returns the query text to run and fills the parameters list, and both are
        // then attached to the query in that order.
        String strQuery = bindParameters(SelectQuery, identity, parameters);
        query.setQueryTemplate(strQuery);
        query.setParameterList(parameters);
        IDataReader reader = _connector.executeReader(query);
        ShippingCompany shippingCompanyEntity = null;
        // Only the first row is read. When no row comes back, find returns null.
        if (reader.nextResult())
            shippingCompanyEntity = createEntity(reader);
        reader.close();
        return shippingCompanyEntity;
    }

    /**
     * Looks columns up by name, so the SELECT may list them in any order.
     */
    private ShippingCompany createEntity(IDataReader reader)
    {
        int idOrdinal = reader.getOrdinal("ShippingCompanyId");
        int nameOrdinal = reader.getOrdinal("Name");
        int urlTrackingOrdinal = reader.getOrdinal("UrlTracking");

        Integer shippingCompanyId = reader.getInt32(idOrdinal);
        String name = reader.getString(nameOrdinal);
        String urlTracking = reader.getString(urlTrackingOrdinal);

        ShippingCompany shippingCompanyEntity = new ShippingCompany(shippingCompanyId, name, urlTracking);
        // Marked Unchanged because the object has just been built from the stored row.
        shippingCompanyEntity.setState(EntityState.Unchanged);
        return shippingCompanyEntity;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        return null;
    }
}
