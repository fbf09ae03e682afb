/*
 * Maps dbo_ProductWarehouse rows, each holding a product's stock, reservation, unit and purchase
 * price columns for one warehouse, to ProductWarehouse entities and writes them back.
 * getEntityList runs a filtered select and builds each entity through createEntity, and find
 * returns the first match. modify applies the insert, update or delete chosen by the entity state
 * inside a transaction, taking a new ProductUniqueId from the user pool when a new entity has
 * none. canDeleteProductWarehouse is a separate count over dbo_DocumentDetail that modify does not
 * call, so the check runs only where a caller invokes it before marking an entity Deleted.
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
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Towary w magazynach (dbo_ProductWarehouse): stany, rezerwacje, jednostki, ceny zakupu.
 */
public class ProductWarehouseRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * There are fifteen columns, in the same order here, in InsertQuery, in createEntity and in
     * the ProductWarehouse constructor call. A column added in one place must be added in all of
     * them and in createParams.
     */
    private static final String SelectQuery = "select ProductUniqueId, ProductId, WarehouseId, Stock, LocalStock, LocalReserved, DefaultPriceId, UnitId, PurchaseUnitId, SaleUnitId, PurchaseNetPrice, PurchaseGrossPrice, StockMinimum, StockMaximum, MinMarkUp from dbo_ProductWarehouse";
    private static final String InsertQuery = "insert into dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, Stock, LocalStock, LocalReserved, DefaultPriceId, UnitId, PurchaseUnitId, SaleUnitId, PurchaseNetPrice, PurchaseGrossPrice, StockMinimum, StockMaximum, MinMarkUp) values (@ProductUniqueId, @ProductId, @WarehouseId, @Stock, @LocalStock, @LocalReserved, @DefaultPriceId, @UnitId, @PurchaseUnitId, @SaleUnitId, @PurchaseNetPrice, @PurchaseGrossPrice, @StockMinimum, @StockMaximum, @MinMarkUp)";
    /**
     * ProductUniqueId is the only key, and update overwrites the other fourteen columns with the
     * entity's current values.
     */
    private static final String UpdateQuery = "update dbo_ProductWarehouse set ProductId = @ProductId, WarehouseId = @WarehouseId, Stock = @Stock, LocalStock = @LocalStock, LocalReserved = @LocalReserved, DefaultPriceId = @DefaultPriceId, UnitId = @UnitId, PurchaseUnitId = @PurchaseUnitId, SaleUnitId = @SaleUnitId, PurchaseNetPrice = @PurchaseNetPrice, PurchaseGrossPrice = @PurchaseGrossPrice, StockMinimum = @StockMinimum, StockMaximum = @StockMaximum, MinMarkUp = @MinMarkUp where ProductUniqueId = @ProductUniqueId";
    private static final String DeleteQuery = "delete from dbo_ProductWarehouse where ProductUniqueId = @ProductUniqueId";
    /**
     * Counts the document lines that reference one product-warehouse row;
     * canDeleteProductWarehouse relies on this count.
     */
    private static final String CountDocumentDetailQuery = "select count(*) from dbo_DocumentDetail where ProductUniqueId = @ProductUniqueId";

    /**
     * Resolved once in the constructor from the configured database, and shared by all queries in
     * the class.
     */
    private final IDbConnector _connector;

    public ProductWarehouseRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private ProductWarehouse createEntity(IDataReader reader) throws Exception {
        // Positions are looked up by column name, so the column order in SelectQuery does not
        // matter to this method.
        int productUniqueIdOrdinal = reader.getOrdinal("ProductUniqueId");
        int productIdOrdinal = reader.getOrdinal("ProductId");
        int warehouseIdOrdinal = reader.getOrdinal("WarehouseId");
        int stockOrdinal = reader.getOrdinal("Stock");
        int localStockOrdinal = reader.getOrdinal("LocalStock");
        int localReservedOrdinal = reader.getOrdinal("LocalReserved");
        int defaultPriceIdOrdinal = reader.getOrdinal("DefaultPriceId");
        int unitIdOrdinal = reader.getOrdinal("UnitId");
        int purchaseUnitIdOrdinal = reader.getOrdinal("PurchaseUnitId");
        int saleUnitIdOrdinal = reader.getOrdinal("SaleUnitId");
        int purchaseNetPriceOrdinal = reader.getOrdinal("PurchaseNetPrice");
        int purchaseGrossPriceOrdinal = reader.getOrdinal("PurchaseGrossPrice");
        int stockMinimumOrdinal = reader.getOrdinal("StockMinimum");
        int stockMaximumOrdinal = reader.getOrdinal("StockMaximum");
        int minMarkUpOrdinal = reader.getOrdinal("MinMarkUp");

        // Every column passes through isDBNull first, so a NULL stock or price becomes null rather
        // than zero. Identifiers are read with getInt32, and all quantities and prices with
        // getReal.
        Integer productUniqueId = reader.isDBNull(productUniqueIdOrdinal) ? null : reader.getInt32(productUniqueIdOrdinal);
        Integer productId = reader.isDBNull(productIdOrdinal) ? null : reader.getInt32(productIdOrdinal);
        Integer warehouseId = reader.isDBNull(warehouseIdOrdinal) ? null : reader.getInt32(warehouseIdOrdinal);
        BigDecimal stock = reader.isDBNull(stockOrdinal) ? null : reader.getReal(stockOrdinal);
        BigDecimal localStock = reader.isDBNull(localStockOrdinal) ? null : reader.getReal(localStockOrdinal);
        BigDecimal localReserved = reader.isDBNull(localReservedOrdinal) ? null : reader.getReal(localReservedOrdinal);
        Integer defaultPriceId = reader.isDBNull(defaultPriceIdOrdinal) ? null : reader.getInt32(defaultPriceIdOrdinal);
        Integer unitId = reader.isDBNull(unitIdOrdinal) ? null : reader.getInt32(unitIdOrdinal);
        Integer purchaseUnitId = reader.isDBNull(purchaseUnitIdOrdinal) ? null : reader.getInt32(purchaseUnitIdOrdinal);
        Integer saleUnitId = reader.isDBNull(saleUnitIdOrdinal) ? null : reader.getInt32(saleUnitIdOrdinal);
        BigDecimal purchaseNetPrice = reader.isDBNull(purchaseNetPriceOrdinal) ? null : reader.getReal(purchaseNetPriceOrdinal);
        BigDecimal purchaseGrossPrice = reader.isDBNull(purchaseGrossPriceOrdinal) ? null : reader.getReal(purchaseGrossPriceOrdinal);
        BigDecimal stockMinimum = reader.isDBNull(stockMinimumOrdinal) ? null : reader.getReal(stockMinimumOrdinal);
        BigDecimal stockMaximum = reader.isDBNull(stockMaximumOrdinal) ? null : reader.getReal(stockMaximumOrdinal);
        BigDecimal minMarkUp = reader.isDBNull(minMarkUpOrdinal) ? null : reader.getReal(minMarkUpOrdinal);

        ProductWarehouse entity = new ProductWarehouse(productUniqueId, productId, warehouseId, stock, localStock, localReserved, defaultPriceId, unitId, purchaseUnitId, saleUnitId, purchaseNetPrice, purchaseGrossPrice, stockMinimum, stockMaximum, minMarkUp);
        // A row just read matches the database, so it starts Unchanged.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // Only the first match is returned, and null when nothing matches.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The template that bindParameters returns and the parameter list it fills travel in one
        // query, so the filter taken from identity keeps its values.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // One entity is built per row while nextResult returns true, and an empty result gives an
        // empty list.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Towar w magazynie można usunąć, gdy nie występuje w pozycjach dokumentów.
     */
    public boolean canDeleteProductWarehouse(Integer productUniqueId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(CountDocumentDetailQuery);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, productUniqueId));
        query.setParameterList(parameters);
        // executeScalar yields the single count value. It is read through Number, whatever numeric
        // type the connector returns, and a null result counts as zero. A count of 3 document
        // lines gives false, and a count of 0 gives true.
        Object count = _connector.executeScalar(query);
        return count == null || ((Number) count).intValue() == 0;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("ProductWarehouseRepository/modify");
            ProductWarehouse element = (ProductWarehouse) entity;
            // A new entity without a key gets one from the pool before the insert. The pool's next
            // id is read and advanced by one, so with a next id of 120 the entity receives 120 and
            // the pool moves to 121. A key already set on a new entity is kept.
            if (entity.getState() == EntityState.New && element.getProductUniqueId() == null) {
                UserPoolRepository poolRepository = new UserPoolRepository(null);
                int id = poolRepository.getNextId(UserPoolType.ProductWarehouse);
                poolRepository.setNextId(UserPoolType.ProductWarehouse, id + 1);
                element.setProductUniqueId(id);
            }
            // The state picks the statement. New and Changed leave the entity Unchanged, so
            // calling modify again runs nothing.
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
                    // The deleted entity is returned as null.
                    entity = null;
                    break;
                case Unchanged:
                    // No SQL runs here, yet the transaction opened above is still committed.
                    break;
                default:
                    // Any other state throws and falls to the catch, which rolls back.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // A failure anywhere after beginTransaction, including id allocation, is rolled back
            // here, and the original exception is rethrown.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    /**
     * Used by insert, update and delete alike, and each of them gets the full fifteen-parameter
     * list from createParams.
     */
    private void execute(String queryTemplate, ProductWarehouse entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(ProductWarehouse entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, entity.getProductUniqueId()));
        parameters.add(createParameter("@ProductId", DbType.Integer, entity.getProductId()));
        parameters.add(createParameter("@WarehouseId", DbType.Integer, entity.getWarehouseId()));
        // Quantities, prices and MinMarkUp are BigDecimal values bound with DbType.Text, while
        // identifiers use DbType.Integer.
        parameters.add(createParameter("@Stock", DbType.Text, entity.getStock()));
        parameters.add(createParameter("@LocalStock", DbType.Text, entity.getLocalStock()));
        parameters.add(createParameter("@LocalReserved", DbType.Text, entity.getLocalReserved()));
        parameters.add(createParameter("@DefaultPriceId", DbType.Integer, entity.getDefaultPriceId()));
        parameters.add(createParameter("@UnitId", DbType.Integer, entity.getUnitId()));
        parameters.add(createParameter("@PurchaseUnitId", DbType.Integer, entity.getPurchaseUnitId()));
        parameters.add(createParameter("@SaleUnitId", DbType.Integer, entity.getSaleUnitId()));
        parameters.add(createParameter("@PurchaseNetPrice", DbType.Text, entity.getPurchaseNetPrice()));
        parameters.add(createParameter("@PurchaseGrossPrice", DbType.Text, entity.getPurchaseGrossPrice()));
        parameters.add(createParameter("@StockMinimum", DbType.Text, entity.getStockMinimum()));
        parameters.add(createParameter("@StockMaximum", DbType.Text, entity.getStockMaximum()));
        parameters.add(createParameter("@MinMarkUp", DbType.Text, entity.getMinMarkUp()));
        return parameters;
    }
}
