/*
 * Loads delivery forms (id, company id and name) from the dbo_DeliveryForm table. find binds the
 * identity into the select, maps the first row through createEntity and closes the reader even if
 * mapping fails. modify does nothing and returns null, so no delivery form is written through this
 * class.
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
import pl.zallatia.android.wapromobile.entity.document.DeliveryForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DeliveryFormRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Set in the constructor from the configured database and used only by find.
     */
    private IDbConnector _connector = null;
    private static final String SelectQuery = "select DeliveryFormId, CompanyId, Name from dbo_DeliveryForm";

    public DeliveryFormRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);

        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(
                Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        DeliveryForm entity = null;
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        ArrayList<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        dbExecuteSingleQuery.setQueryTemplate(bindParameters(SelectQuery, entityIdentity,
                dbParameterList));

        dbExecuteSingleQuery.setParameterList(dbParameterList);

        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        // The finally block closes the reader whether or not createEntity throws; only the first
        // row is used, and null is returned when none matches.
        try
        {
            if (dataReader.nextResult())
            {
                entity = createEntity(dataReader);
            }
        }
        finally
        {
            dataReader.close();
        }

        return entity;
    }
    
    /**
     * All three columns are read without null checks, and the new entity is marked Unchanged here
     * rather than in find.
     */
    private DeliveryForm createEntity(IDataReader dataReader)
    {
        int deliveryFormId = dataReader.getOrdinal("DeliveryFormId");
        int companyId = dataReader.getOrdinal("CompanyId");
        int name = dataReader.getOrdinal("Name");

        Integer deliveryFormIdValue = null;
        String nameValue = null;
        Integer companyIdValue = null;

        deliveryFormIdValue = dataReader.getInt32(deliveryFormId);
        companyIdValue = dataReader.getInt32(companyId);
        nameValue = dataReader.getString(name);

        DeliveryForm output = new DeliveryForm(deliveryFormIdValue, companyIdValue, nameValue);
        output.setState(EntityState.Unchanged);
        return output;
    }

    @Override
    public EntityElement modify(EntityElement newEntity) throws Exception
    {
        // Returns null whatever the entity's state; nothing is written to the database.
        return null;
    }
}
