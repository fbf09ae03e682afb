/*
 * Stores application parameters as id and value pairs in dbo_Parameter and hands them out as
 * Parameter entities. getEntityList binds the identity into the select and maps rows via
 * createEntity, and find and getEntityCollection both build on it. modify saves one parameter per
 * call in its own transaction, using an SQLite insert or replace for new and changed values and a
 * delete for removed ones.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.parameter.Parameter;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Repozytorium parametrów aplikacji (dbo_Parameter).
 */
public class ParameterRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select ParameterId, ParameterValue from dbo_Parameter";
    /**
     * Insert or replace makes New and Changed behave alike: an existing ParameterId row is
     * overwritten and a missing one is created, so no separate update template is needed.
     */
    private static final String InsertOrReplaceQuery = "insert or replace into dbo_Parameter (ParameterId, ParameterValue) values (@ParameterId, @ParameterValue)";
    private static final String DeleteQuery = "delete from dbo_Parameter where ParameterId = @ParameterId";

    private final IDbConnector _connector;

    public ParameterRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private Parameter createEntity(IDataReader reader) {
        int valueOrdinal = reader.getOrdinal("ParameterValue");
        // Only the value is tested for NULL, becoming a null string; the id is read directly as an
        // int.
        Parameter parameter = new Parameter(reader.getInt32(reader.getOrdinal("ParameterId")),
                reader.isDBNull(valueOrdinal) ? null : reader.getString(valueOrdinal));
        parameter.setState(EntityState.Unchanged);
        return parameter;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> parameters = getEntityList(identity);
        // First matching parameter, or null when the list is empty.
        return parameters.isEmpty() ? null : (EntityElement) parameters.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);
        List<IEntityElement> result = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            result.add(createEntity(reader));
        reader.close();
        return result;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> collection = new SparseArray<>();
        for (IEntityElement parameter : getEntityList(null))
            collection.put(((Parameter) parameter).getParameterId(), parameter);
        return collection;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        Parameter parameter = (Parameter) entity;
        List<DbParameter> parameters = new ArrayList<>();
        // Parameters are built before the state is checked, so the delete query also carries
        // @ParameterValue although its template names only @ParameterId.
        parameters.add(createParameter("@ParameterId", DbType.Integer, parameter.getParameterId()));
        parameters.add(createParameter("@ParameterValue", DbType.Text, parameter.getParameterValue()));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(parameters);
        switch (entity.getState()) {
            case New:
            case Changed:
                query.setQueryTemplate(InsertOrReplaceQuery);
                break;
            case Deleted:
                query.setQueryTemplate(DeleteQuery);
                break;
            default:
                // Unchanged or any other state returns the entity untouched, without opening a
                // transaction.
                return entity;
        }
        try {
            _connector.beginTransaction("ParameterRepository/modify");
            _connector.executeNonQuery(query);
            _connector.commitTransaction();
        } catch (Exception ex) {
            // A failed write is rolled back and rethrown, and the entity keeps its state.
            _connector.rollbackTransaction();
            throw ex;
        }
        // The state is read again after commit: Deleted yields null so the caller discards the
        // entity; New or Changed is reset to Unchanged and returned.
        if (entity.getState() == EntityState.Deleted)
            return null;
        entity.setState(EntityState.Unchanged);
        return entity;
    }
}
