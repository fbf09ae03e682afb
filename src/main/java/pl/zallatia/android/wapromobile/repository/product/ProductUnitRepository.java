/*
 * Reads and writes rows of dbo_ProductUnit, each keyed by the pair ProductUniqueId and UnitId.
 * getEntityList turns an identity filter into a select and builds one Unchanged ProductUnit per
 * row, and find returns the first of them. modify runs the insert, update or delete that matches
 * the entity state inside one transaction, with execute and createParams binding all four columns.
 * No keys are generated here, so a new entity must arrive with both key values already set.
 */
package pl.zallatia.android.wapromobile.repository.product;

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
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Jednostki dodatkowe towarów z przelicznikiem na jednostkę podstawową (dbo_ProductUnit).
 */
public class ProductUnitRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * The key is composite: update and delete both match on ProductUniqueId and UnitId, and update
     * rewrites only ConversionRate and Divisible. Changing either key column of a stored row
     * therefore takes a delete followed by an insert.
     */
    private static final String SelectQuery = "select ProductUniqueId, UnitId, ConversionRate, Divisible from dbo_ProductUnit";
    private static final String InsertQuery = "insert into dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) values (@ProductUniqueId, @UnitId, @ConversionRate, @Divisible)";
    private static final String UpdateQuery = "update dbo_ProductUnit set ConversionRate = @ConversionRate, Divisible = @Divisible where ProductUniqueId = @ProductUniqueId and UnitId = @UnitId";
    private static final String DeleteQuery = "delete from dbo_ProductUnit where ProductUniqueId = @ProductUniqueId and UnitId = @UnitId";

    /**
     * Fetched once in the constructor from the configured database, and used by every query in
     * this class.
     */
    private final IDbConnector _connector;

    public ProductUnitRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private ProductUnit createEntity(IDataReader reader) {
        int productUniqueIdOrdinal = reader.getOrdinal("ProductUniqueId");
        int unitIdOrdinal = reader.getOrdinal("UnitId");
        int conversionRateOrdinal = reader.getOrdinal("ConversionRate");
        int divisibleOrdinal = reader.getOrdinal("Divisible");

        Integer productUniqueId = reader.isDBNull(productUniqueIdOrdinal) ? null : reader.getInt32(productUniqueIdOrdinal);
        Integer unitId = reader.isDBNull(unitIdOrdinal) ? null : reader.getInt32(unitIdOrdinal);
        // A NULL column stays null rather than becoming zero or false, so an entity can come back
        // with a null ConversionRate or Divisible.
        BigDecimal conversionRate = reader.isDBNull(conversionRateOrdinal) ? null : reader.getReal(conversionRateOrdinal);
        Boolean divisible = reader.isDBNull(divisibleOrdinal) ? null : reader.getBoolean(divisibleOrdinal);

        ProductUnit entity = new ProductUnit(productUniqueId, unitId, conversionRate, divisible);
        // Loaded rows begin Unchanged, so modify writes nothing for them until their state
        // changes.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // With several matches, for example from a filter on ProductUniqueId alone, only the first
        // row read is returned. An empty result gives null.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The template returned by bindParameters and the list it fills are attached together, so
        // the placeholders and their values come from the same identity.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // One ProductUnit is built per row while nextResult returns true, and no rows give an
        // empty list.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("ProductUnitRepository/modify");
            ProductUnit element = (ProductUnit) entity;
            // The state picks the statement. New and Changed both end as Unchanged, so calling
            // modify a second time runs no SQL.
            switch (entity.getState()) {
                case New:
                    execute(InsertQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Changed:
                    execute(UpdateQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Deleted:
                    execute(DeleteQuery, element);
                    // After a delete the method returns null instead of the entity.
                    entity = null;
                    break;
                case Unchanged:
                    break;
                default:
                    // An unsupported state throws, and the catch turns that into a rollback.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // Any failure after beginTransaction is rolled back, and the same exception is
            // rethrown to the caller.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, ProductUnit entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(ProductUnit entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, entity.getProductUniqueId()));
        parameters.add(createParameter("@UnitId", DbType.Integer, entity.getUnitId()));
        // The BigDecimal conversion rate is bound with DbType.Text, while Divisible is bound as
        // DbType.Boolean.
        parameters.add(createParameter("@ConversionRate", DbType.Text, entity.getConversionRate()));
        parameters.add(createParameter("@Divisible", DbType.Boolean, entity.getDivisible()));
        return parameters;
    }
}
