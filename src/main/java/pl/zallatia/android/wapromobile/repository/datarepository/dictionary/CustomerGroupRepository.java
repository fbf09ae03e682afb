/*
 * Reads the customer group dictionary, where each group carries a price list id and a discount.
 * The data comes as a Name-sorted list or as a SparseArray keyed by GroupId. getEntityList is the
 * single query path used by find and getEntityCollection. It filters with bindParameters, orders
 * by Name and maps rows through createEntity.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Słownik grup kontrahentów (dbo_CustomerGroup): cennik i rabat grupy.
 */
public class CustomerGroupRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select GroupId, Name, PriceId, Discount from dbo_CustomerGroup";

    private final IDbConnector _connector;

    public CustomerGroupRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private CustomerGroup createEntity(IDataReader reader) {
        int groupIdOrdinal = reader.getOrdinal("GroupId");
        int nameOrdinal = reader.getOrdinal("Name");
        int priceIdOrdinal = reader.getOrdinal("PriceId");
        int discountOrdinal = reader.getOrdinal("Discount");

        Integer groupId = reader.isDBNull(groupIdOrdinal) ? null : reader.getInt32(groupIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        Integer priceId = reader.isDBNull(priceIdOrdinal) ? null : reader.getInt32(priceIdOrdinal);
        // A null discount stays null instead of becoming zero.
        BigDecimal discount = reader.isDBNull(discountOrdinal) ? null : reader.getReal(discountOrdinal);

        // The constructor takes the name last, after price id and discount, unlike the column
        // order of the select. groupId and priceId are both Integer, so swapping them would still
        // compile but would store the wrong values.
        CustomerGroup entity = new CustomerGroup(groupId, priceId, discount, nameValue);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // Because of the Name ordering, find returns the first matching group by name, or null
        // when nothing matches.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The ordering is appended after the filter. For example, GroupId = 4 yields "... where
        // GroupId = @GroupId order by Name".
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by Name");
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
        for (IEntityElement entity : getEntityList(null))
            collection.put(((CustomerGroup) entity).getGroupId(), entity);
        return collection;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
