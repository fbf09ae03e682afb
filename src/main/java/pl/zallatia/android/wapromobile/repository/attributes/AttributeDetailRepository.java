/*
 * Reads attribute dictionary entries from dbo_AttributeDetail and turns each row into an
 * AttributeDetail entity. getEntityList builds the statement from a fixed select, the filter bound
 * from the given identity and a fixed ordering, then maps each row through createEntity. find and
 * getAttributeDetailList are thin views over that list. The database connector is resolved once in
 * the constructor and reused by every query.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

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
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Pozycje słowników atrybutów (dbo_AttributeDetail), wiązane z atrybutem (AttributeId) albo słownikiem (DictId).
 */
public class AttributeDetailRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Carries no filter or ordering; both are added on each call in getEntityList.
     */
    private static final String SelectQuery = "select AttributeDetailId, AttributeId, Name, Sequence from dbo_AttributeDetail";

    private final IDbConnector _connector;

    public AttributeDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private AttributeDetail createEntity(IDataReader reader) {
        // Ordinals are looked up by column name, so the mapping does not depend on column order in
        // SelectQuery, but all four names must be present in the result.
        int attributeDetailIdOrdinal = reader.getOrdinal("AttributeDetailId");
        int attributeIdOrdinal = reader.getOrdinal("AttributeId");
        int nameOrdinal = reader.getOrdinal("Name");
        int sequenceOrdinal = reader.getOrdinal("Sequence");

        // Each column is null-checked first, so a NULL in any column becomes a null field rather
        // than a default such as 0.
        Integer attributeDetailId = reader.isDBNull(attributeDetailIdOrdinal) ? null : reader.getInt32(attributeDetailIdOrdinal);
        Integer attributeId = reader.isDBNull(attributeIdOrdinal) ? null : reader.getInt32(attributeIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        Integer sequence = reader.isDBNull(sequenceOrdinal) ? null : reader.getInt32(sequenceOrdinal);

        AttributeDetail entity = new AttributeDetail(attributeDetailId, attributeId, nameValue, sequence);
        // Rows read from the database are marked Unchanged, so the entity starts out as loaded,
        // not as new or modified.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // Returns the first row in Sequence, Name order, or null when nothing matches. Any further
        // matches are ignored.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The empty list passed to bindParameters is the same list attached to the query, so
        // whatever it adds is bound. The ordering is appended after its result: rows (1,"B"),
        // (1,"A"), (0,"C") come back as C, A, B.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by Sequence, Name");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // nextResult serves as the row cursor, and each true return maps one row. If the first
        // call returns false, the result is an empty list, not null.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * The casts hold for lists from getEntityList, because createEntity only builds
     * AttributeDetail objects. Each call returns a new list.
     */
    public List<AttributeDetail> getAttributeDetailList(EntityIdentity identity) throws Exception {
        List<AttributeDetail> details = new ArrayList<>();
        for (IEntityElement element : getEntityList(identity))
            details.add((AttributeDetail) element);
        return details;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
