/*
 * Reads and writes rows of dbo_ProductPrice, each keyed by the pair ProductUniqueId and PriceId
 * and carrying a net and a gross price. Reads start from SelectQuery, optionally narrowed through
 * the base-class binding helpers, and map rows with createEntity. Writes go through modify, which
 * wraps insertEntity, updateEntity or deleteEntity in a transaction chosen by entity state and
 * puts the entity's state back if anything fails.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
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
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Repozytorium odpowiedzialne za encję dbo_ProductPrice.
 */
public class ProductPriceRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Connector for the configured database, fetched once in the constructor and shared by every
     * read and transaction here.
     */
    private IDbConnector _connector = null;
    private static final String SelectQuery = "select ProductUniqueId, PriceId, NetPrice, GrossPrice from dbo_ProductPrice";
    private static final String InsertQuery = "insert into "
            + "   dbo_ProductPrice "
            + "     (ProductUniqueId, PriceId, NetPrice, GrossPrice) values "
            + "     (@ProductUniqueId, @PriceId, @NetPrice, @GrossPrice)";
    /**
     * Update and delete address a row by both key columns, so a change for one product on one
     * price list touches only that pair.
     */
    private static final String UpdateQuery = "update "
            + "   dbo_ProductPrice set "
            + "   NetPrice = @NetPrice, "
            + "   GrossPrice = @GrossPrice where "
            + "   ProductUniqueId = @ProductUniqueId "
            + "   and PriceId = @PriceId";
    private static final String DeleteQuery = "delete from "
            + "   dbo_ProductPrice where "
            + "   ProductUniqueId = @ProductUniqueId "
            + "   and PriceId = @PriceId";

    public ProductPriceRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Rows become Unchanged entities, so modify skips them until the caller changes their state.
     */
    private ProductPrice createEntity(IDataReader reader) throws Exception {
        int ordinalProductUniqueId = reader.getOrdinal("ProductUniqueId");
        int ordinalPriceId = reader.getOrdinal("PriceId");
        int ordinalNetPrice = reader.getOrdinal("NetPrice");
        int ordinalGrossPrice = reader.getOrdinal("GrossPrice");

        Integer productUniqueId = reader.getInt32(ordinalProductUniqueId);
        Integer priceId = reader.getInt32(ordinalPriceId);
        BigDecimal netPrice = reader.getReal(ordinalNetPrice);
        BigDecimal grossPrice = reader.getReal(ordinalGrossPrice);

        ProductPrice entity = new ProductPrice(productUniqueId, priceId, netPrice, grossPrice);
        entity.setState(EntityState.Unchanged);

        return entity;
    }

    /**
     * Returns the first matching row, or null. Unlike find1 it adds no LIMIT, so the database may
     * produce more rows, which are simply not read.
     */
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();

        String query = SelectQuery;
        query = bindParameters(query, entityIdentity, parameterList);

        dbExecuteSingleQuery.setQueryTemplate(query);
        dbExecuteSingleQuery.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);
        EntityElement entityElement = null;

        if (reader.nextResult()) {
            entityElement = createEntity(reader);
        }
        reader.close();
        return entityElement;
    }

    /**
     * Zwraca pierwszą encję o zadanym identyfikatorze.
     *
     * @param entityIdentity Identyfikator encji.
     * @return Encja o zadanym identyfikatorze.
     * @throws Exception Wyjątek podczas pobierania encji.
     */
    public EntityElement find1(EntityIdentity entityIdentity) throws Exception {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<>();

        String query = SelectQuery;
        query = bindParameters(query, entityIdentity, parameterList);

        // LIMIT is appended after bindParameters, so it follows whatever conditions were added and
        // the database stops after one row.
        query = query + " LIMIT 1 ";

        dbExecuteSingleQuery.setQueryTemplate(query);
        dbExecuteSingleQuery.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);
        EntityElement entityElement = null;

        if (reader.nextResult()) {
            entityElement = createEntity(reader);
        }
        reader.close();
        return entityElement;
    }

    /**
     * The caller supplies the query template on the given object. This method sets only the
     * parameter list, built by prepareParameters from the identity, and leaves the template as the
     * caller set it.
     */
    public EntityElement find(DbExecuteSingleQuery dbExecuteSingleQuery, EntityIdentity entityIdentity) throws Exception {
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();

        prepareParameters(entityIdentity, parameterList);

        dbExecuteSingleQuery.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);
        EntityElement entityElement = null;

        if (reader.nextResult()) {
            entityElement = createEntity(reader);
        }
        reader.close();
        return entityElement;
    }


    @Override
    public List<IEntityElement> getEntityList() throws Exception {
        return getEntityList(null);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity entityIdentity) throws Exception {
        List<IEntityElement> productPrices = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();

        String query = SelectQuery;

        // A null identity skips parameter binding, so every row of dbo_ProductPrice is returned.
        if (entityIdentity != null) {
            query = bindParameters(query, entityIdentity, parameterList);
        }

        dbExecuteSingleQuery.setQueryTemplate(query);
        dbExecuteSingleQuery.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);


        while (reader.nextResult()) {
            IEntityElement entityElement = createEntity(reader);
            productPrices.add(entityElement);
        }

        reader.close();

        return productPrices;
    }



    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // Keeps the original reference and state because the switch may replace entity (with null
        // after a delete), and insert or update already mark it Unchanged after their own commit.
        // If a later step fails, the catch block puts the caller's entity back in its starting
        // state.
        EntityElement original = entity;
        EntityState originalState = entity.getState();
        try {
            _connector.beginTransaction("ProductPriceRepository/modify");

            ProductPrice entityElement = (ProductPrice) entity;

            switch (entity.getState()) {
                case New:
                    entity = insertEntity(entityElement);
                    break;
                case Changed:
                    entity = updateEntity(entityElement);
                    break;
                case Deleted:
                    entity = deleteEntity(entityElement);
                    break;
                case Unchanged:
                    /* nic nie robimy */
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
                            "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            original.setState(originalState);
            throw ex;
        }

        return entity;
    }

    /**
     * Opens its own named transaction inside the one opened by modify, and marks the entity
     * Unchanged only once its commit returns.
     */
    protected ProductPrice insertEntity(ProductPrice product) throws Exception {
        try {
            _connector.beginTransaction("ProductPriceRepository/inserEntity");
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

            dbExecuteSingleQuery.setQueryTemplate(InsertQuery);
            dbExecuteSingleQuery.setParameterList(createParams(product));
            _connector.executeNonQuery(dbExecuteSingleQuery);

            _connector.commitTransaction();

            product.setState(EntityState.Unchanged);
            return product;
        } catch (Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    protected ProductPrice updateEntity(ProductPrice productPrice) throws Exception {
        try {
            _connector.beginTransaction("ProductPriceRepository/updateEntity");

            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);
            dbExecuteSingleQuery.setParameterList(createParams(productPrice));

            _connector.executeNonQuery(dbExecuteSingleQuery);

            _connector.commitTransaction();

            // The state is reset only after a successful commit, so a failed commit leaves the
            // entity marked as Changed.
            productPrice.setState(EntityState.Unchanged);

            return productPrice;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Relies on the caller's transaction and always returns null, so modify returns null for a
     * deleted price.
     */
    protected ProductPrice deleteEntity(ProductPrice productPrice) throws Exception {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, productPrice.getProductUniqueId()));
        parameters.add(createParameter("@PriceId", DbType.Integer, productPrice.getPriceId()));

        dbExecuteSingleQuery.setParameterList(parameters);

        dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(dbExecuteSingleQuery);
        return null;
    }

    /**
     * Used by both insert and update, which address the row by the entity's own key pair; both
     * prices are bound with DbType.Text.
     */
    private List<DbParameter> createParams (ProductPrice productPrice) {
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, productPrice.getProductUniqueId()));
        parameters.add(createParameter("@PriceId", DbType.Integer, productPrice.getPriceId()));
        parameters.add(createParameter("@NetPrice", DbType.Text, productPrice.getNetPrice()));
        parameters.add(createParameter("@GrossPrice", DbType.Text, productPrice.getGrossPrice()));

        return parameters;
    }
}
