/*
 * Reads measure units from dbo_Unit as MeasureUnit entities, each with an id, a name and a
 * divisible flag. getEntityList passes the select through bindParameters and maps each row via
 * createEntity; find takes the first element of that list, and getEntityCollection indexes the
 * list by unit id. modify returns null and writes nothing, so units are only read here.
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

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Słownik jednostek miary (dbo_Unit).
 */
public class MeasureUnitRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select UnitId, Name, Divisible from dbo_Unit";

    private final IDbConnector _connector;

    public MeasureUnitRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Any NULL column becomes a null field, and the entity is marked Unchanged because it mirrors
     * stored data.
     */
    private MeasureUnit createEntity(IDataReader reader) {
        int unitIdOrdinal = reader.getOrdinal("UnitId");
        int nameOrdinal = reader.getOrdinal("Name");
        int divisibleOrdinal = reader.getOrdinal("Divisible");

        Integer unitId = reader.isDBNull(unitIdOrdinal) ? null : reader.getInt32(unitIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        Boolean divisible = reader.isDBNull(divisibleOrdinal) ? null : reader.getBoolean(divisibleOrdinal);

        MeasureUnit entity = new MeasureUnit(unitId, nameValue, divisible);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // First matching unit, or null for an empty result.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The parameters list is filled by bindParameters from the identity and then attached to
        // the query, so both must use the same list.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> collection = new SparseArray<>();
        // Built from getEntityList with a null identity; entries are keyed by getUnitId, and when
        // two rows share an id the later put replaces the earlier one in the SparseArray.
        for (IEntityElement entity : getEntityList(null))
            collection.put(((MeasureUnit) entity).getUnitId(), entity);
        return collection;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // Returns null for every state, New and Deleted included, so nothing reaches dbo_Unit and
        // callers get no entity back.
        return null;
    }
}
