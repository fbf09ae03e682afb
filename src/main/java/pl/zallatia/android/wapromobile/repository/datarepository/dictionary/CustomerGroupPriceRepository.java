/*
 * Reads the price list id and discount for combinations of customer group and product category.
 * getEntityList filters by any identity columns and maps rows through createEntity, and find
 * returns the first result. getEntityCollection is inherited from the base class and returns null
 * here, so this data is only available as a list.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroupPrice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Cenniki i rabaty grup kontrahentów dla kategorii towarów (dbo_CustomerGroupPrice).
 */
public class CustomerGroupPriceRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select GroupId, CategoryId, PriceId, Discount from dbo_CustomerGroupPrice";

    private final IDbConnector _connector;

    public CustomerGroupPriceRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private CustomerGroupPrice createEntity(IDataReader reader) {
        int groupIdOrdinal = reader.getOrdinal("GroupId");
        int categoryIdOrdinal = reader.getOrdinal("CategoryId");
        int priceIdOrdinal = reader.getOrdinal("PriceId");
        int discountOrdinal = reader.getOrdinal("Discount");

        Integer groupId = reader.isDBNull(groupIdOrdinal) ? null : reader.getInt32(groupIdOrdinal);
        Integer categoryId = reader.isDBNull(categoryIdOrdinal) ? null : reader.getInt32(categoryIdOrdinal);
        Integer priceId = reader.isDBNull(priceIdOrdinal) ? null : reader.getInt32(priceIdOrdinal);
        // Discount is read with getReal into a BigDecimal. A null discount stays null rather than
        // becoming zero.
        BigDecimal discount = reader.isDBNull(discountOrdinal) ? null : reader.getReal(discountOrdinal);

        CustomerGroupPrice entity = new CustomerGroupPrice(groupId, categoryId, priceId, discount);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // To look up one group and category pair, both keys must be given. For example, GroupId =
        // 2 and CategoryId = 9 yields "where GroupId = @GroupId and CategoryId = @CategoryId",
        // with the conditions in the map's key order. With only GroupId, the first of that group's
        // rows is returned in database order.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // There is no order by, so rows come back in the order the database yields them.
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
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
