/*
 * Reads and writes product category rows in the dbo_ProductCategory table through one database
 * connector, which the constructor takes from the database manager for the configured database.
 * Each read method runs the shared select, maps every row to a ProductCategory through
 * createEntity and returns a single entity, a list, or a sparse array keyed by category id. modify
 * opens a transaction, takes a new id from the user pool when the entity has none, then dispatches
 * on the entity state to the insert, update or delete helper. It commits on success and rolls back
 * on any exception. getDefaultProductCategoryId looks up the default category id for one
 * warehouse.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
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
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class ProductCategoryRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * The column names here must match the names createEntity looks up by ordinal, since each read
     * method maps rows through it.
     */
    private static final String SelectQuery = "select CategoryId, Name, WarehouseId, IsDefault, CatalogMask, TradeMask from dbo_ProductCategory";
    private static final String DeleteQuery = "delete from dbo_ProductCategory where CategoryId = @CategoryId";
    /**
     * Only Name is written, so a Changed entity's warehouse, default flag and masks are not saved.
     */
    private static final String UpdateQuery = "update dbo_ProductCategory set Name = @Name where CategoryId = @CategoryId";
    /**
     * Inserts write only the id and the name, so the other columns of a new row take whatever the
     * table supplies.
     */
    private static final String InsertQuery = "insert into dbo_ProductCategory (CategoryId, Name) values (@CategoryId, @Name)";
    /**
     * Returns the category flagged as default for one warehouse; getDefaultProductCategoryId reads
     * the first column of the result as a scalar.
     */
    private static final String SelectDefaultProductCategoryIdQuery = "select CategoryId from dbo_ProductCategory where IsDefault = 1 and WarehouseId = @WarehouseId";

    /**
     * Set once in the constructor and shared by every query and transaction call in this class.
     */
    private IDbConnector _connector = null;

    public ProductCategoryRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);

        this._connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }


    /**
     * Columns are found by name rather than position, so the select can list them in any order.
     * The entity is marked Unchanged because it mirrors the stored row.
     */
    private ProductCategory createEntity(IDataReader reader)
    {
        int categoryIdOrdinal = reader.getOrdinal("CategoryId");
        int nameOrdinal = reader.getOrdinal("Name");
        int warehouseIdOrdinal = reader.getOrdinal("WarehouseId");
        int isDefaultOrdinal = reader.getOrdinal("IsDefault");
        int catalogMaskOrdinal = reader.getOrdinal("CatalogMask");
        int tradeMaskOrdinal = reader.getOrdinal("TradeMask");

        Integer categoryId = reader.getInt32(categoryIdOrdinal);
        String name = reader.getString(nameOrdinal);
        Integer warehouseId = reader.getInt32(warehouseIdOrdinal);
        Boolean isDefault = reader.getBoolean(isDefaultOrdinal);
        String catalogMask = reader.getString(catalogMaskOrdinal);
        String tradeMask = reader.getString(tradeMaskOrdinal);

        ProductCategory productCategory = new ProductCategory(categoryId, name, warehouseId, isDefault, catalogMask, tradeMask);
        productCategory.setState(EntityState.Unchanged);
        return productCategory;
    }

    @Override
    public EntityElement find(EntityIdentity id) throws Exception
    {
        ProductCategory productCategory = null;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
        // bindParameters comes from the base class: it builds the query text from the select and
        // the identity and fills the parameter list.
        String selectQuery = bindParameters(ProductCategoryRepository.SelectQuery, id, parameters);
        query.setQueryTemplate(selectQuery);
        query.setParameterList(parameters);
        IDataReader reader = this._connector.executeReader(query);

        // Only the first row is mapped; if the reader gives no row, null is returned.
        if (reader.nextResult())
        {
            productCategory = createEntity(reader);
        }

        reader.close();
        return productCategory;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        List<IEntityElement> list = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(ProductCategoryRepository.SelectQuery);

        IDataReader reader = this._connector.executeReader(query);
        // Each call to nextResult moves to the next row, and the loop ends when it returns false.
        // An empty table gives an empty list.
        while (reader.nextResult())
        {
            ProductCategory productCategory = createEntity(reader);
            list.add(productCategory);
        }

        reader.close();
        return list;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception
    {
        SparseArray<IEntityElement> entities = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(ProductCategoryRepository.SelectQuery);

        IDataReader reader = this._connector.executeReader(query);
        while (reader.nextResult())
        {
            ProductCategory productCategory = createEntity(reader);
            // SparseArray.put replaces an earlier value with the same key, so if two rows share id
            // 5, the later row is kept.
            entities.put(productCategory.getCategoryId(), productCategory);
        }

        reader.close();
        return entities;
    }

    /**
     * Same query and mapping as getEntityCollection, but typed as ProductCategory so callers can
     * skip casting.
     */
    public SparseArray<ProductCategory> getCategories() throws Exception
    {
        SparseArray<ProductCategory> entities = new SparseArray<ProductCategory>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(ProductCategoryRepository.SelectQuery);

        IDataReader reader = this._connector.executeReader(query);
        while (reader.nextResult())
        {
            ProductCategory productCategory = createEntity(reader);
            entities.put(productCategory.getCategoryId(), productCategory);
        }

        reader.close();
        return entities;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        try
        {
            this._connector.beginTransaction("ProductCategoryRepository/modify");

            ProductCategory productCategory = (ProductCategory) entity;
            Integer categoryId = productCategory.getCategoryId();
            // When the id is null, one id is reserved from the user pool before the state is
            // checked. For example, a pool at 7 gives category 7 and leaves the pool at 8.
            if (categoryId == null)
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                categoryId = userPoolRepository.getNextId(UserPoolType.ProductCategory);
                userPoolRepository.setNextId(UserPoolType.ProductCategory, categoryId + 1);
            }

            // Deleted returns null from deleteEntity, so callers get null back for a deleted
            // entity. Unchanged writes nothing but still commits.
            switch (entity.getState())
            {
                case New:
                    entity = insertEntity(productCategory, categoryId);
                    break;

                case Changed:
                    entity = updateEntity(productCategory);
                    break;

                case Deleted:
                    entity = deleteEntity(productCategory);
                    break;

                case Unchanged:
                    break;

                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            this._connector.commitTransaction();
        }
        catch (Exception ex)
        {
            // The rollback undoes the pool id update as well as any write, and the exception is
            // rethrown unchanged.
            this._connector.rollbackTransaction();
            throw ex;
        }

        return entity;
    }

    /**
     * Called from modify inside its open transaction, it begins its own transaction around the
     * insert. The id passed in is the one modify resolved, either the entity's own id or a new one
     * from the pool.
     */
    protected ProductCategory insertEntity(ProductCategory entity, int categoryId) throws Exception
    {
        try
        {
            this._connector.beginTransaction("ProductCategoryRepository/insertEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(ProductCategoryRepository.InsertQuery);

            List<DbParameter> parameters = createParams(entity, categoryId);
            query.setParameterList(parameters);
            this._connector.executeNonQuery(query);

            // The id is set on the entity only after the insert succeeds, so a failed insert
            // leaves a null id unchanged on the entity.
            entity.setCategoryId(categoryId);

            Logger.logMessage(Logger.LogType.Warning, Integer.toString(categoryId));
            this._connector.commitTransaction();
            // The state is reset only after the commit, so an entity whose commit fails stays New
            // and can be retried.
            entity.setState(EntityState.Unchanged);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this._connector.rollbackTransaction();
            throw e;
        }

        return entity;
    }

    protected ProductCategory updateEntity(ProductCategory entity) throws Exception
    {
        try
        {
            this._connector.beginTransaction("ProductCategoryRepository/updateEntity");

            // Unboxing to int throws NullPointerException if the entity has no id. Inside modify,
            // the id is always set earlier.
            int categoryId = entity.getCategoryId();
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(ProductCategoryRepository.UpdateQuery);

            // createParams supplies both @CategoryId and @Name, which are the two placeholders the
            // update query uses.
            List<DbParameter> parameters = createParams(entity, categoryId);
            query.setParameterList(parameters);
            this._connector.executeNonQuery(query);

            // The state changes only after a successful commit.
            this._connector.commitTransaction();
            entity.setState(EntityState.Unchanged);
        }
        catch (Exception e)
        {
            this._connector.rollbackTransaction();
            throw e;
        }

        return entity;
    }

    /**
     * There is no transaction of its own, so the delete relies on the one modify opens. The
     * entity's state is not changed, and null is returned.
     */
    protected ProductCategory deleteEntity(ProductCategory entity) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@CategoryId", DbType.Integer, entity.getCategoryId()));
        query.setParameterList(parameters);
        query.setQueryTemplate(ProductCategoryRepository.DeleteQuery);

        this._connector.executeNonQuery(query);

        return null;
    }

    /**
     * The id is passed separately because during an insert the entity does not hold it yet.
     */
    private List<DbParameter> createParams(ProductCategory entity, int categoryId)
    {
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@CategoryId", DbType.Integer, categoryId));
        parameters.add(createParameter("@Name", DbType.Text, entity.getName()));
        return parameters;
    }

    /**
     * Any non-null scalar is cast to Integer, so the first selected column must come back as an
     * Integer. A null result gives null, and a null warehouse id is bound as-is.
     */
    public Integer getDefaultProductCategoryId(Integer warehouseId) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));
        query.setQueryTemplate(SelectDefaultProductCategoryIdQuery);
        query.setParameterList(parameters);
        Object value = this._connector.executeScalar(query);
        return (value != null ? (Integer) value : null);

    }
}
