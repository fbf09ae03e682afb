/*
 * Reads and writes individual product prices held per source, where a source is a customer or a
 * customer group. Reads pass the select template through bindParameters with an identity, and
 * createEntity turns each reader row into an IndividualPrice marked Unchanged. modify picks the
 * insert, update or delete template from the entity state, binds values through createParams and
 * runs the query in a named transaction on the connector obtained in the constructor. A row is
 * identified by the triple SourceType, SourceId and ProductUniqueId.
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
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;

/**
 * Ceny indywidualne towarów dla kontrahentów i grup cenowych (dbo_IndividualPrice).
 */
public class IndividualPriceRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * The derived table ip resolves IndividualName by source type: SourceType 2 joins dbo_Customer
     * on CustomerId, 32 joins dbo_CustomerGroup on GroupId, and any other type leaves the name
     * null; the outer select exposes all nine columns by plain name.
     */
    private static final String SelectQuery = "select SourceType, SourceId, ProductUniqueId, IndividualName, PriceMode, PriceId, Discount, NetPrice, GrossPrice from (select ip.SourceType, ip.SourceId, ip.ProductUniqueId, case ip.SourceType when 2 then c.Name when 32 then g.Name end as IndividualName, ip.PriceMode, ip.PriceId, ip.Discount, ip.NetPrice, ip.GrossPrice from dbo_IndividualPrice ip left join dbo_Customer c on ip.SourceType = 2 and c.CustomerId = ip.SourceId left join dbo_CustomerGroup g on ip.SourceType = 32 and g.GroupId = ip.SourceId) ip";
    private static final String InsertQuery = "insert into dbo_IndividualPrice (SourceType, SourceId, ProductUniqueId, PriceMode, PriceId, Discount, NetPrice, GrossPrice) values (@SourceType, @SourceId, @ProductUniqueId, @PriceMode, @PriceId, @Discount, @NetPrice, @GrossPrice)";
    /**
     * Only price fields are set, and the key triple sits in the where clause, so editing
     * SourceType, SourceId or ProductUniqueId on an entity cannot move a row, and an unknown key
     * updates nothing.
     */
    private static final String UpdateQuery = "update dbo_IndividualPrice set PriceMode = @PriceMode, PriceId = @PriceId, Discount = @Discount, NetPrice = @NetPrice, GrossPrice = @GrossPrice where SourceType = @SourceType and SourceId = @SourceId and ProductUniqueId = @ProductUniqueId";
    private static final String DeleteQuery = "delete from dbo_IndividualPrice where SourceType = @SourceType and SourceId = @SourceId and ProductUniqueId = @ProductUniqueId";

    /**
     * Fetched once in the constructor from the database manager for the configured database name;
     * every query and transaction of this instance runs on it.
     */
    private final IDbConnector _connector;

    public IndividualPriceRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Ordinals are looked up by column name, so select order does not matter; any NULL column maps
     * to a null field. The fourth constructor argument is always null here, and Unchanged tells
     * modify that a freshly read price needs no write.
     */
    private IndividualPrice createEntity(IDataReader reader) {
        int sourceTypeOrdinal = reader.getOrdinal("SourceType");
        int sourceIdOrdinal = reader.getOrdinal("SourceId");
        int productUniqueIdOrdinal = reader.getOrdinal("ProductUniqueId");
        int individualNameOrdinal = reader.getOrdinal("IndividualName");
        int priceModeOrdinal = reader.getOrdinal("PriceMode");
        int priceIdOrdinal = reader.getOrdinal("PriceId");
        int discountOrdinal = reader.getOrdinal("Discount");
        int netPriceOrdinal = reader.getOrdinal("NetPrice");
        int grossPriceOrdinal = reader.getOrdinal("GrossPrice");

        Integer sourceType = reader.isDBNull(sourceTypeOrdinal) ? null : reader.getInt32(sourceTypeOrdinal);
        Integer sourceId = reader.isDBNull(sourceIdOrdinal) ? null : reader.getInt32(sourceIdOrdinal);
        Integer productUniqueId = reader.isDBNull(productUniqueIdOrdinal) ? null : reader.getInt32(productUniqueIdOrdinal);
        String individualName = reader.isDBNull(individualNameOrdinal) ? null : reader.getString(individualNameOrdinal);
        Integer priceMode = reader.isDBNull(priceModeOrdinal) ? null : reader.getInt32(priceModeOrdinal);
        Integer priceId = reader.isDBNull(priceIdOrdinal) ? null : reader.getInt32(priceIdOrdinal);
        BigDecimal discount = reader.isDBNull(discountOrdinal) ? null : reader.getReal(discountOrdinal);
        BigDecimal netPrice = reader.isDBNull(netPriceOrdinal) ? null : reader.getReal(netPriceOrdinal);
        BigDecimal grossPrice = reader.isDBNull(grossPriceOrdinal) ? null : reader.getReal(grossPriceOrdinal);

        IndividualPrice entity = new IndividualPrice(sourceType, sourceId, productUniqueId, null, individualName, priceMode, priceId, discount, netPrice, grossPrice);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // Returns the first row from getEntityList, or null when nothing matches; further matches
        // are ignored.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // bindParameters gets the template, the identity and the still-empty list, and that same
        // list is set on the query next, so whatever it adds is bound.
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
        try {
            // The transaction wraps the whole switch, so an Unchanged entity still opens and
            // commits an empty transaction.
            _connector.beginTransaction("IndividualPriceRepository/modify");
            IndividualPrice element = (IndividualPrice) entity;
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
                    // Returning null tells the caller the price is gone; New and Changed return
                    // the same entity reset to Unchanged.
                    entity = null;
                    break;
                case Unchanged:
                    break;
                default:
                    // Thrown inside the try, so an unsupported state is rolled back like a failed
                    // query.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // Rolls back and rethrows the same exception; because setState runs after execute, a
            // failed write leaves the entity in its old state.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    /**
     * All three templates receive the same eight parameters from createParams, though the delete
     * template names only the three key ones.
     */
    private void execute(String queryTemplate, IndividualPrice entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(IndividualPrice entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@SourceType", DbType.Integer, entity.getSourceType()));
        // @SourceId comes from getSourceId2 when the source type equals the value of
        // PriceSourceType.AppCardCustomerPriceGroup, otherwise from getSourceId; checking for null
        // first keeps a missing type on the getSourceId branch instead of throwing.
        parameters.add(createParameter("@SourceId", DbType.Integer, entity.getSourceType() != null && entity.getSourceType().equals(PriceSourceType.AppCardCustomerPriceGroup.getValue()) ? entity.getSourceId2() : entity.getSourceId()));
        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, entity.getProductUniqueId()));
        parameters.add(createParameter("@PriceMode", DbType.Integer, entity.getPriceMode()));
        parameters.add(createParameter("@PriceId", DbType.Integer, entity.getPriceId()));
        // The three amounts are read with getReal as BigDecimal but bound here as DbType.Text.
        parameters.add(createParameter("@Discount", DbType.Text, entity.getDiscount()));
        parameters.add(createParameter("@NetPrice", DbType.Text, entity.getNetPrice()));
        parameters.add(createParameter("@GrossPrice", DbType.Text, entity.getGrossPrice()));
        return parameters;
    }
}
