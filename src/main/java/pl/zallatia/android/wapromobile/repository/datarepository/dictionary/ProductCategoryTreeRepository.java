/*
 * Reads the product category tree from dbo_ProductCategoryTree, one ProductCategoryTree entity per
 * node with its id, name and parent id. getEntityList binds the identity into the select and maps
 * rows via createEntity, and find returns the first match. modify writes nothing, so the tree is
 * only read here.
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
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategoryTree;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Drzewo kategorii towarów (dbo_ProductCategoryTree).
 */
public class ProductCategoryTreeRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select CategoryId, Name, ParentCategoryId from dbo_ProductCategoryTree";

    private final IDbConnector _connector;

    public ProductCategoryTreeRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * A NULL ParentCategoryId stays null in the entity; the tree exists only as these parent
     * links, which are not resolved here. Entities are marked Unchanged as loaded.
     */
    private ProductCategoryTree createEntity(IDataReader reader) {
        int categoryIdOrdinal = reader.getOrdinal("CategoryId");
        int nameOrdinal = reader.getOrdinal("Name");
        int parentCategoryIdOrdinal = reader.getOrdinal("ParentCategoryId");

        Integer categoryId = reader.isDBNull(categoryIdOrdinal) ? null : reader.getInt32(categoryIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        Integer parentCategoryId = reader.isDBNull(parentCategoryIdOrdinal) ? null : reader.getInt32(parentCategoryIdOrdinal);

        ProductCategoryTree entity = new ProductCategoryTree(categoryId, nameValue, parentCategoryId);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // First matching node, or null when nothing matches.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The list handed to bindParameters with the identity is the one attached to the query, so
        // whatever bindParameters adds is bound.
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
        // Returns null for every state, so no change to a category reaches the table.
        return null;
    }
}
