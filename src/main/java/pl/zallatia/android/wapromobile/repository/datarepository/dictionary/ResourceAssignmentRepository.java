/*
 * Reads assignments from dbo_ResourceAssignment, each linking an app card id to a source id with a
 * ReadOnly flag stored as an integer. getEntityList binds the identity into the select and maps
 * rows through createEntity, and find returns the first match. IsReadOnly builds an identity from
 * its arguments and uses find to fetch the assignment. modify writes nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.ResourceAssignment;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

/**
 * Przypisania zasobów (magazynów, kas) do użytkownika (dbo_ResourceAssignment).
 */
public class ResourceAssignmentRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select AppCardId, SourceId, ReadOnly from dbo_ResourceAssignment";

    private final IDbConnector _connector;

    public ResourceAssignmentRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Each column may be NULL and maps to null; ReadOnly stays an Integer, null included, and is
     * interpreted only in IsReadOnly.
     */
    private ResourceAssignment createEntity(IDataReader reader) {
        int appCardIdOrdinal = reader.getOrdinal("AppCardId");
        int sourceIdOrdinal = reader.getOrdinal("SourceId");
        int readOnlyOrdinal = reader.getOrdinal("ReadOnly");

        Integer appCardId = reader.isDBNull(appCardIdOrdinal) ? null : reader.getInt32(appCardIdOrdinal);
        Integer sourceId = reader.isDBNull(sourceIdOrdinal) ? null : reader.getInt32(sourceIdOrdinal);
        Integer readOnly = reader.isDBNull(readOnlyOrdinal) ? null : reader.getInt32(readOnlyOrdinal);

        ResourceAssignment entity = new ResourceAssignment(appCardId, sourceId, readOnly);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // First matching assignment, or null when nothing matches.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The parameters list filled by bindParameters from the identity is the one set on the
        // query.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Zasób jest tylko do odczytu, gdy jego przypisanie ma ReadOnly różne od 0; brak przypisania
     * oznacza brak ograniczenia.
     */
    public boolean IsReadOnly(AppCardIdentifier appCardId, int sourceId) throws Exception {
        EntityIdentity identity = new EntityIdentity();
        // Identity keys carry the column names AppCardId and SourceId; appCardId must not be null
        // because getValue is called on it.
        identity.addValue("AppCardId", appCardId.getValue());
        identity.addValue("SourceId", sourceId);
        ResourceAssignment assignment = (ResourceAssignment) find(identity);
        // Only the first matching row counts: ReadOnly 1 gives true, while ReadOnly 0, a NULL
        // ReadOnly or no row gives false; the null test runs before the comparison so a NULL value
        // is never unboxed.
        return assignment != null && assignment.getReadOnly() != null && assignment.getReadOnly() != 0;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // Returns null for every state, so assignments cannot be changed through this repository.
        return null;
    }
}
