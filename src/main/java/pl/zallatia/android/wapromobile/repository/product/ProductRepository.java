/*
 * Reads and writes product rows and their assignment rows in the local database, all through one
 * connector taken at construction. Reads map each result row by column name into a Product or
 * ProductAssignment and mark it Unchanged. Writes go through modify. For a product without an id,
 * modify first takes one from the user pool, then dispatches on the entity state to insert, update
 * or delete inside a transaction. The other public methods are lookups over dbo_Product and
 * dbo_ProductAssignment: name and index uniqueness checks, the next PLU, the highest number ending
 * a catalog or trade index, and tests for bundle, deposit and packaging relations, some gated by
 * application parameters and some batched over long id lists.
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
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductAssignment;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * The type parameter is the generic EntityElement, so modify casts its argument to Product.
 * Passing another EntityElement subtype makes that cast throw a ClassCastException inside the try
 * block there, which rolls back the transaction and rethrows.
 */
public class ProductRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Set once in the constructor and used by every query and transaction in the class, so all
     * methods of one instance work through the same connector.
     */
    private IDbConnector _connector = null;
    private String relationExists = "";
    /**
     * Column list read by find and getEntityList. createEntity looks up each of these 34 columns
     * by name, so a column removed here breaks that lookup, and a column added here is ignored
     * unless createEntity also reads it.
     */
    private static final String SelectQuery = "select ProductId, CategoryId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer from dbo_Product";
    /**
     * Like SelectQuery, but adds the path columns of one location per product. The WHERE keeps the
     * joined row whose LocationId is the smallest among that product's Locationunit rows, and the
     * IFNULL branch keeps products with no location, whose joined LocationId is NULL. A product
     * with location ids 4 and 9 therefore yields one row, for location 4.
     */
    private static final String SelectQueryWithLocalisations = "select p.ProductId, p.CategoryId, p.TaxSale, p.TaxSaleValue, p.TaxPurchase, p.TaxPurchaseValue, p.ProductType, p.Name, p.Name2, p.OriginalName, p.CatalogIndex, p.TradeIndex, p.SWWKU, p.PKWIU, p.Localisation, p.StockChange, p.Discountable, p.PromoDateBeg, p.PromoDateEnd, p.PromoNetPrice, p.PromoGrossPrice, p.PromoPriceDiscountable, p.Warning, p.ShowWarning, p.Description, p.Remarks, p.WarehouseLock, p.BarCode, p.PromoDiscountPercent, p.FullName, p.IndexProducer, p.CN_Code, p.Country, p.Producer, l.FullPathNames, l.FullPath, l.LocationId from dbo_Product p LEFT JOIN Locationunit lu ON p.ProductId = lu.ProductId LEFT JOIN Location l ON lu.LocationId = l.LocationId WHERE l.LocationId = (  SELECT MIN(lu_inner.LocationId)   FROM Locationunit lu_inner   WHERE lu_inner.ProductId = p.ProductId) OR IFNULL(l.LocationId, 0) = 0;";


    /**
     * All 34 columns, ProductId included, are written from the named parameters built by
     * createParams. The id is supplied by the caller and is not generated by the database.
     */
    private static final String InsertQuery = "insert into dbo_Product (ProductId, CategoryId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer) values (@ProductId, @CategoryId, @TaxSale, @TaxSaleValue, @TaxPurchase, @TaxPurchaseValue, @ProductType, @Name, @Name2, @OriginalName, @CatalogIndex, @TradeIndex, @SWWKU, @PKWIU, @Localisation, @StockChange, @Discountable, @PromoDateBeg, @PromoDateEnd, @PromoNetPrice, @PromoGrossPrice, @PromoPriceDiscountable, @Warning, @ShowWarning, @Description, @Remarks, @WarehouseLock, @BarCode, @PromoDiscountPercent, @FullName, @IndexProducer, @CN_Code, @Country, @Producer)";
    private static final String UpdateQuery = "update dbo_Product set CategoryId = @CategoryId, TaxSale = @TaxSale, TaxSaleValue = @TaxSaleValue, TaxPurchase = @TaxPurchase, TaxPurchaseValue = @TaxPurchaseValue, ProductType = @ProductType, Name = @Name, Name2 = @Name2, OriginalName = @OriginalName, CatalogIndex = @CatalogIndex, TradeIndex = @TradeIndex, SWWKU = @SWWKU, PKWIU = @PKWIU, Localisation = @Localisation, StockChange = @StockChange, Discountable = @Discountable, PromoDateBeg = @PromoDateBeg, PromoDateEnd = @PromoDateEnd, PromoNetPrice = @PromoNetPrice, PromoGrossPrice = @PromoGrossPrice, PromoPriceDiscountable = @PromoPriceDiscountable, Warning = @Warning, ShowWarning = @ShowWarning, Description = @Description, Remarks = @Remarks, WarehouseLock = @WarehouseLock, BarCode = @BarCode, PromoDiscountPercent = @PromoDiscountPercent, FullName = @FullName, IndexProducer = @IndexProducer,  CN_Code = @CN_Code,  Country = @Country,  Producer = @Producer where ProductId = @ProductId";
    private static final String DeleteQuery = "delete from dbo_Product where ProductId = @ProductId";
    /**
     * Name2 is compared so that two NULLs count as equal, which a plain '=' would not do in SQL. A
     * product named X with no Name2 thus matches a check for X with a null second name.
     */
    private static final String SelectProductNameQuery = "select ProductId from dbo_Product where Name = @Name and ((Name2 = @Name2) or (Name2 is null and @Name2 is null))";
    /**
     * There is no ORDER BY, so when several products share the catalog index, the query does not
     * fix which name executeScalar returns.
     */
    private static final String SelectProductNameCatalogIndexQuery = "select Name from dbo_Product where CatalogIndex = @CatalogIndex";
    /**
     * The inner join drops products with no dbo_ProductWarehouse row. Testing w.SynchronizeSymbol
     * in the WHERE also drops rows whose warehouse is missing, so only products stocked in a
     * warehouse with the given symbol match.
     */
    private static final String SelectCatalogIndexQuery = "select p.ProductId from dbo_Product p inner join dbo_ProductWarehouse pw on pw.ProductId = p.ProductId left outer join dbo_Warehouse w on w.WarehouseId = pw.WarehouseId where p.CatalogIndex = @CatalogIndex and w.SynchronizeSymbol = @SynchronizeSymbol";
    /**
     * Reads one product's stored catalog index by id. updateEntity reaches it through
     * getCatalogIndex.
     */
    private static final String SelectCatalogIndexQuery2 = "select p.CatalogIndex from dbo_Product p where p.ProductId = @ProductId";
    private static final String SelectProductNameById = "select Name from dbo_Product where ProductId = @ProductId";
    /**
     * Lists every product of a category. isExistProductWithCategory then filters the returned ids
     * in Java.
     */
    private static final String SelectProductCategoryQuery = "select ProductId from dbo_Product where CategoryId = @CategoryId";
    /**
     * getLastCatalogNumber runs this with a pattern wrapped in % signs, under the same warehouse
     * symbol filter as SelectCatalogIndexQuery. A product in two matching warehouses comes back
     * twice, which does not change the maximum computed from the rows.
     */
    private static final String SelectCatalogIndexes = "select CatalogIndex from dbo_Product p inner join dbo_ProductWarehouse pw on pw.ProductId = p.ProductId  left outer join dbo_Warehouse w on w.WarehouseId = pw.WarehouseId where CatalogIndex like @CatalogIndex and w.SynchronizeSymbol = @SynchronizeSymbol";
    /**
     * Trade index counterpart of SelectCatalogIndexes, read by getLastTradeNumber.
     */
    private static final String SelectTradeIndexes = "select TradeIndex from dbo_Product p inner join dbo_ProductWarehouse pw on pw.ProductId = p.ProductId left outer join dbo_Warehouse w on w.WarehouseId = pw.WarehouseId where TradeIndex like @TradeIndex and w.SynchronizeSymbol = @SynchronizeSymbol";
    /**
     * MAX returns a single row, and products with ids at or below 3000000 are left out of it.
     */
    private static final String GetLatestProductId = "select MAX(ProductId) AS ProductId from dbo_Product where ProductId > 3000000";
    /**
     * MAX over all products. It is NULL when no product has a PLU, and getLatestPLU checks for
     * that case.
     */
    private static final String GetLatestPLU = "select MAX(PLU) AS PLU from dbo_Product";
    private static final String SelectProIdByPLU = "select ProductId from dbo_Product where PLU = @PLU";
    /**
     * Tests whether any assignment of the product points at a product unique id that has a stock
     * row in the given warehouse. LIMIT 1 stops at the first such row, since the caller only tests
     * whether one exists.
     */
    private static final String SelectPackagingsInSameWarehouse = "select * from dbo_ProductAssignment pa inner join dbo_ProductWarehouse pw on pw.ProductUniqueId = pa.ProductAssignedId where pa.ProductId = @ProductId and pw.WarehouseId = @WarehouseId limit 1";
    /**
     * Selects only assignments of type 'O', the same type isAnyPackagingExists tests. The column
     * names must match those read by createProductAssignmentEntity.
     */
    private static final String SelectAssignedPackagings = "select ProductAssignmentId, ProductId, ProductAssignedId, Amount, MinAmount, Unit, UnitId, AmountAssignment, ConversionRate, Rounding, Type, AssOrder from dbo_ProductAssignment where ProductId = @ProductId AND Type = 'O'";

    public ProductRepository(RepositoryIdentity id) throws LibraryException, Exception {
        super(id);
        // Looks up the shared DataBaseManager for the application context and takes the connector
        // of the database named in Configuration. A failure in either step propagates out of the
        // constructor.
        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity ID) throws Exception {
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<>();
        String query = SelectQuery;
        // bindParameters, inherited from the base repository, turns the identity into the query
        // text to run. It is given queryParameterList, the same list attached to the command
        // below.
        query = bindParameters(query, ID, queryParameterList);
        cmd.setQueryTemplate(query);
        cmd.setParameterList(queryParameterList);
        IDataReader reader = _connector.executeReader(cmd);
        Product entity = null;
        // Only the first row is mapped, and any further rows are ignored. When no row matches,
        // null is returned.
        if (reader.nextResult())
            entity = createEntity(reader);
        reader.close();
        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception {
        List<IEntityElement> productList = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        String query = SelectQuery;
        cmd.setQueryTemplate(query);
        IDataReader reader = _connector.executeReader(cmd);
        Product entity = null;
        // Reads every product with no filter, mapping each row through createEntity. An empty
        // table yields an empty list, not null.
        while (reader.nextResult()) {
            entity = createEntity(reader);
            productList.add(entity);
        }
        reader.close();
        return productList;
    }


    public boolean hasPackagingsInSameWarehouse(List<DocumentDetail> documentDetails) throws LibraryException {
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        List<DbParameter> queryParameters = new ArrayList<DbParameter>();
        for (DocumentDetail docDetail : documentDetails) {
            // Only lines still in the New state with a non-zero quantity are checked. compareTo
            // ignores scale, so a quantity of 0.000 counts as zero and is skipped. An empty list,
            // or one with no such line, returns false without running a query.
            if (docDetail.getState() == EntityState.New && docDetail.getQuantity().compareTo(new BigDecimal(0)) != 0) {
                // One command and one parameter list are reused for every line, so the list is
                // emptied first. Without this, the parameters of earlier lines would pile up on
                // the command.
                queryParameters.clear();
                queryParameters.add(createParameter("@WarehouseId", DbType.Integer, docDetail.getWarehouseId()));
                // The detail's ProductUniqueId is bound to @ProductId, which the query compares
                // with dbo_ProductAssignment.ProductId.
                queryParameters.add(createParameter("@ProductId", DbType.Integer, docDetail.getProductUniqueId()));
                cmd.setQueryTemplate(SelectPackagingsInSameWarehouse);
                cmd.setParameterList(queryParameters);
                IDataReader reader = _connector.executeReader(cmd);
                // Returns at the first line whose product has an assignment stocked in that line's
                // warehouse, closing the reader before leaving. Later lines are not queried.
                if (reader.nextResult()) {
                    reader.close();
                    return true;
                }
                reader.close();
            }
        }
        return false;
    }

    private Product createEntity(IDataReader reader) throws Exception {
        // Each column position is resolved by name once, before any value is read. The reader must
        // therefore come from a query that selects all 34 columns of SelectQuery, in any order.
        int idOrdinal = reader.getOrdinal("ProductId");
        int categoryIdOrdinal = reader.getOrdinal("CategoryId");
        int taxSaleOrdinal = reader.getOrdinal("TaxSale");
        int taxSaleValueOrdinal = reader.getOrdinal("TaxSaleValue");
        int taxPurchaseOrdinal = reader.getOrdinal("TaxPurchase");
        int taxPurchaseValueOrdinal = reader.getOrdinal("TaxPurchaseValue");
        int productTypeOrdinal = reader.getOrdinal("ProductType");
        int nameOrdinal = reader.getOrdinal("Name");
        int name2Ordinal = reader.getOrdinal("Name2");
        int originalNameOrdinal = reader.getOrdinal("OriginalName");
        int catalogIndexOrdinal = reader.getOrdinal("CatalogIndex");
        int tradeIndexOrdinal = reader.getOrdinal("TradeIndex");
        int swwkuOrdinal = reader.getOrdinal("SWWKU");
        int pkwiuOrdinal = reader.getOrdinal("PKWIU");
        int localisationOrdinal = reader.getOrdinal("Localisation");
        int stockChangeOrdinal = reader.getOrdinal("StockChange");
        int discountableOrdinal = reader.getOrdinal("Discountable");
        int promoDateBegOrdinal = reader.getOrdinal("PromoDateBeg");
        int promoDateEndOrdinal = reader.getOrdinal("PromoDateEnd");
        int promoNetPriceOrdinal = reader.getOrdinal("PromoNetPrice");
        int promoGrossPriceOrdinal = reader.getOrdinal("PromoGrossPrice");
        int promoPriceDiscountableOrdinal = reader.getOrdinal("PromoPriceDiscountable");
        int warningOrdinal = reader.getOrdinal("Warning");
        int showWarningOrdinal = reader.getOrdinal("ShowWarning");
        int descriptionOrdinal = reader.getOrdinal("Description");
        int remarksOrdinal = reader.getOrdinal("Remarks");
        int warehouseLockOrdinal = reader.getOrdinal("WarehouseLock");
        int barCodeOrdinal = reader.getOrdinal("BarCode");
        int promotDiscountPercentOrdinal = reader.getOrdinal("PromoDiscountPercent");
        int fullNameOrdinal = reader.getOrdinal("FullName");
        int indexProducerOrdinal = reader.getOrdinal("IndexProducer");
        int cN_CodeOrdinal = reader.getOrdinal("CN_Code");
        int countryOrdinal = reader.getOrdinal("Country");
        int producerOrdinal = reader.getOrdinal("Producer");

        // ProductId, Name, CatalogIndex and TradeIndex are read without a NULL check, so those
        // columns are expected to hold values. Every other column maps NULL to null, except the
        // five flags handled below.
        Integer productId = reader.getInt32(idOrdinal);
        Integer categoryId = (reader.isDBNull(categoryIdOrdinal)) ? null : reader.getInt32(categoryIdOrdinal);
        String taxSale = (reader.isDBNull(taxSaleOrdinal)) ? null : reader.getString(taxSaleOrdinal);
        BigDecimal taxSaleValue = (reader.isDBNull(taxSaleValueOrdinal)) ? null : reader.getReal(taxSaleValueOrdinal);
        String taxPurchase = (reader.isDBNull(taxPurchaseOrdinal)) ? null : reader.getString(taxPurchaseOrdinal);
        BigDecimal taxPurchaseValue = (reader.isDBNull(taxPurchaseValueOrdinal)) ? null : reader.getReal(taxPurchaseValueOrdinal);
        Integer productType = (reader.isDBNull(productTypeOrdinal)) ? null : reader.getInt32(productTypeOrdinal);
        String name = reader.getString(nameOrdinal);
        String name2 = (reader.isDBNull(name2Ordinal)) ? null : reader.getString(name2Ordinal);
        String originalName = (reader.isDBNull(originalNameOrdinal)) ? null : reader.getString(originalNameOrdinal);
        String catalogIndex = reader.getString(catalogIndexOrdinal);
        String tradeIndex = reader.getString(tradeIndexOrdinal);
        String sWWKU = (reader.isDBNull(swwkuOrdinal)) ? null : reader.getString(swwkuOrdinal);
        String pKWIU = (reader.isDBNull(pkwiuOrdinal)) ? null : reader.getString(pkwiuOrdinal);
        String localisation = (reader.isDBNull(localisationOrdinal)) ? null : reader.getString(localisationOrdinal);
        // The flags StockChange, Discountable, PromoPriceDiscountable, ShowWarning and
        // WarehouseLock turn NULL into false, so an entity built here carries no null flag.
        Boolean stockChange = (reader.isDBNull(stockChangeOrdinal)) ? false : reader.getBoolean(stockChangeOrdinal);
        Boolean discountable = (reader.isDBNull(discountableOrdinal)) ? false : reader.getBoolean(discountableOrdinal);
        Date promoDateBeg = (reader.isDBNull(promoDateBegOrdinal)) ? null : reader.getDateTime(promoDateBegOrdinal);
        Date promoDateEnd = (reader.isDBNull(promoDateEndOrdinal)) ? null : reader.getDateTime(promoDateEndOrdinal);
        BigDecimal promoNetPrice = (reader.isDBNull(promoNetPriceOrdinal)) ? null : reader.getReal(promoNetPriceOrdinal);
        BigDecimal promoGrossPrice = (reader.isDBNull(promoGrossPriceOrdinal)) ? null : reader.getReal(promoGrossPriceOrdinal);
        Boolean promoPriceDiscountable = (reader.isDBNull(promoPriceDiscountableOrdinal)) ? false : reader.getBoolean(promoPriceDiscountableOrdinal);
        String warning = (reader.isDBNull(warningOrdinal)) ? null : reader.getString(warningOrdinal);
        Boolean showWarning = (reader.isDBNull(showWarningOrdinal)) ? false : reader.getBoolean(showWarningOrdinal);
        String description = (reader.isDBNull(descriptionOrdinal)) ? null : reader.getString(descriptionOrdinal);
        String remarks = (reader.isDBNull(remarksOrdinal)) ? null : reader.getString(remarksOrdinal);
        Boolean warehouseLock = (reader.isDBNull(warehouseLockOrdinal)) ? false : reader.getBoolean(warehouseLockOrdinal);
        String barCode = (reader.isDBNull(barCodeOrdinal)) ? null : reader.getString(barCodeOrdinal);
        BigDecimal promotDiscountPercent = (reader.isDBNull(promotDiscountPercentOrdinal)) ? null : reader.getReal(promotDiscountPercentOrdinal);
        String fullName = (reader.isDBNull(fullNameOrdinal)) ? null : reader.getString(fullNameOrdinal);
        String indexProducer = (reader.isDBNull(indexProducerOrdinal)) ? null : reader.getString(indexProducerOrdinal);
        String cN_Code = (reader.isDBNull(cN_CodeOrdinal)) ? null : reader.getString(cN_CodeOrdinal);
        String country = (reader.isDBNull(countryOrdinal)) ? null : reader.getString(countryOrdinal);
        String producer = (reader.isDBNull(producerOrdinal)) ? null : reader.getString(producerOrdinal);

        // Arguments are positional and must follow the Product constructor's order. Swapping two
        // of the same type, such as name and name2, would still compile and store the values in
        // the wrong fields.
        Product entity = new Product(productId, categoryId, taxSale, taxSaleValue, taxPurchase, taxPurchaseValue, productType, name,
                name2, originalName, catalogIndex, tradeIndex, sWWKU, pKWIU, localisation, stockChange, discountable, promoDateBeg,
                promoDateEnd, promoNetPrice, promoGrossPrice, promoPriceDiscountable, warning, showWarning, description, remarks,
                warehouseLock, barCode, promotDiscountPercent, fullName, indexProducer, cN_Code, country, producer);
        // The new entity matches its stored row, so it is marked Unchanged. modify then skips it
        // until a caller changes its state.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    private ProductAssignment createProductAssignmentEntity(IDataReader reader) {
        // Maps one row of SelectAssignedPackagings. Only ProductAssignmentId is read without a
        // NULL check.
        int idOrdinal = reader.getOrdinal("ProductAssignmentId");
        int productIdOrdinal = reader.getOrdinal("ProductId");
        int productAssignedIdOrdinal = reader.getOrdinal("ProductAssignedId");
        int amountOrdinal = reader.getOrdinal("Amount");
        int minAmountOrdinal = reader.getOrdinal("MinAmount");
        int unitOrdinal = reader.getOrdinal("Unit");
        int unitIdOrdinal = reader.getOrdinal("UnitId");
        int amountAssignmentOrdinal = reader.getOrdinal("AmountAssignment");
        int conversionRateOrdinal = reader.getOrdinal("ConversionRate");
        int roundingOrdinal = reader.getOrdinal("Rounding");
        int typeOrdinal = reader.getOrdinal("Type");
        int assOrderOrdinal = reader.getOrdinal("AssOrder");

        Integer assignmentId = reader.getInt32(idOrdinal);
        Integer productId = (reader.isDBNull(productIdOrdinal)) ? null : reader.getInt32(productIdOrdinal);
        Integer productAssignedId = (reader.isDBNull(productAssignedIdOrdinal)) ? null : reader.getInt32(productAssignedIdOrdinal);
        BigDecimal amount = (reader.isDBNull(amountOrdinal)) ? null : reader.getReal(amountOrdinal);
        BigDecimal minAmount = (reader.isDBNull(minAmountOrdinal)) ? null : reader.getReal(minAmountOrdinal);
        String unit = (reader.isDBNull(unitOrdinal)) ? null : reader.getString(unitOrdinal);
        Integer unitId = (reader.isDBNull(unitIdOrdinal)) ? null : reader.getInt32(unitIdOrdinal);
        BigDecimal amountAssignment = (reader.isDBNull(amountAssignmentOrdinal)) ? null : reader.getReal(amountAssignmentOrdinal);
        BigDecimal conversionRate = (reader.isDBNull(conversionRateOrdinal)) ? null : reader.getReal(conversionRateOrdinal);
        // A NULL Rounding stays null here, unlike the flags in createEntity, which become false.
        Boolean rounding = (reader.isDBNull(roundingOrdinal)) ? null : reader.getBoolean(roundingOrdinal);
        String type = (reader.isDBNull(typeOrdinal)) ? null : reader.getString(typeOrdinal);
        Integer assOrder = (reader.isDBNull(assOrderOrdinal)) ? null : reader.getInt32(assOrderOrdinal);

        // Arguments are positional in ProductAssignment's constructor order. Amount, MinAmount,
        // AmountAssignment and ConversionRate are all BigDecimal, so a swap among them would still
        // compile.
        ProductAssignment entity = new ProductAssignment(assignmentId, productId, productAssignedId, amount, minAmount, unit,
                unitId, amountAssignment, conversionRate, rounding, type, assOrder);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement modify(EntityElement element) throws Exception {
        try {
            // The whole state dispatch runs in one transaction. insertEntity and updateEntity
            // begin and commit their own transactions on the same connector while this one is
            // open.
            _connector.beginTransaction("ProductRepository/modify");
            Product entity = (Product) element;
            int productId;
            // An entity without an id takes the next number from the user pool of product ids, and
            // the pool is advanced by one. A pool value of 57 gives this product 57 and leaves 58
            // for the next one. This step runs before the state is examined, so it applies to an
            // entity in any state.
            if (entity.getProductId() == null) {
                UserPoolRepository poolRep = new UserPoolRepository(null);
                productId = poolRep.getNextId(UserPoolType.Product);
                poolRep.setNextId(UserPoolType.Product, productId + 1);
                entity.setProductId(productId);
            }

            // Insert and update return the same entity, now Unchanged. Delete returns null, so a
            // Deleted product comes back as null. An Unchanged one is returned as is, without any
            // query.
            switch (element.getState()) {
                case New:
                    element = this.insertEntity(entity, entity.getProductId());
                    break;
                case Changed:
                    element = this.updateEntity(entity);
                    break;
                case Deleted:
                    element = this.deleteEntity(entity);
                    break;
                case Unchanged:
                    break;
                default:
                    // Any other state aborts with a translated error. The catch below handles it
                    // and rolls back the transaction.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            ;

            _connector.commitTransaction();
            return element;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    protected Product insertEntity(Product entity, int productId) throws Exception {
        try {
            _connector.beginTransaction("ProductRepository/insertEntity");
            DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
            String query = InsertQuery;
            cmd.setQueryTemplate(query);
            // The id comes from the argument, not from the entity, so modify can pass the id it
            // has just assigned. The entity is given the same id once the insert has run.
            cmd.setParameterList(createParams(entity, productId));
            _connector.executeNonQuery(cmd);
            entity.setProductId(productId);
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(productId));
            _connector.commitTransaction();
            // The state is set to Unchanged only after the commit. A failed insert therefore
            // leaves the entity in its earlier state.
            entity.setState(EntityState.Unchanged);
            return entity;
        } catch (Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    protected Product updateEntity(Product entity) throws Exception {
        try {
            _connector.beginTransaction("ProductRepository/updateEntity");
            // Unboxing the id requires the entity to have one. modify assigns an id beforehand
            // when it is missing.
            int id = entity.getProductId();
            DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
            String query = UpdateQuery;
            cmd.setQueryTemplate(query);
            cmd.setParameterList(createParams(entity, id));


            // This check must run before the update executes. At this point getCatalogIndex still
            // reads the old stored index, so a changed catalog index is passed on to the attribute
            // values; after the update the two would always be equal. A missing stored row reads
            // as an empty string, which counts as a change. The entity's catalog index must not be
            // null here, since equals is called on it.
            if (!entity.getCatalogIndex().equals(getCatalogIndex(entity.getProductId()))) {
                new AttributeValueRepository(null).updateCatalogIndex(entity);
            }

            // The update runs only after the attribute step has succeeded. If either step throws,
            // this transaction is rolled back and the exception rethrown.
            _connector.executeNonQuery(cmd);

            _connector.commitTransaction();
            entity.setState(EntityState.Unchanged);
            return entity;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    protected Product deleteEntity(Product entity) throws Exception {
        // Runs on whatever transaction the caller holds and opens none itself. Only the
        // dbo_Product row is deleted. The null it returns is what modify passes back for a deleted
        // product.
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<>();

        queryParameterList.add(createParameter("@ProductId", DbType.Integer, entity.getProductId()));
        cmd.setParameterList(queryParameterList);

        String query = DeleteQuery;
        cmd.setQueryTemplate(query);
        _connector.executeNonQuery(cmd);
        return null;
    }

    private List<DbParameter> createParams(Product entity, int productId) {
        List<DbParameter> queryParameterList = new ArrayList<>();
        // Shared by insert and update, so the parameter names must match both InsertQuery and
        // UpdateQuery. @ProductId comes from the argument, which lets an insert bind an id the
        // entity does not hold yet.
        queryParameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        queryParameterList.add(createParameter("@CategoryId", DbType.Integer, entity.getCategoryId()));
        queryParameterList.add(createParameter("@TaxSale", DbType.Text, entity.getTaxSale()));
        // Tax values, promotional prices and the discount percent are passed with DbType.Text,
        // while the boolean flags are passed with DbType.Integer. Changing a DbType here changes
        // how that value is handed to the database.
        queryParameterList.add(createParameter("@TaxSaleValue", DbType.Text, entity.getTaxSaleValue()));
        queryParameterList.add(createParameter("@TaxPurchase", DbType.Text, entity.getTaxPurchase()));
        queryParameterList.add(createParameter("@TaxPurchaseValue", DbType.Text, entity.getTaxPurchaseValue()));
        queryParameterList.add(createParameter("@ProductType", DbType.Integer, entity.getProductType()));
        queryParameterList.add(createParameter("@Name", DbType.Text, entity.getName()));
        queryParameterList.add(createParameter("@Name2", DbType.Text, entity.getName2()));
        queryParameterList.add(createParameter("@OriginalName", DbType.Text, entity.getOriginalName()));
        queryParameterList.add(createParameter("@CatalogIndex", DbType.Text, entity.getCatalogIndex()));
        queryParameterList.add(createParameter("@TradeIndex", DbType.Text, entity.getTradeIndex()));
        queryParameterList.add(createParameter("@SWWKU", DbType.Text, entity.getSWWKU()));
        queryParameterList.add(createParameter("@PKWIU", DbType.Text, entity.getPKWIU()));
        queryParameterList.add(createParameter("@Localisation", DbType.Text, entity.getLocalisation()));
        queryParameterList.add(createParameter("@StockChange", DbType.Integer, entity.getStockChange()));
        queryParameterList.add(createParameter("@Discountable", DbType.Integer, entity.getDiscountable()));
        queryParameterList.add(createParameter("@PromoDateBeg", DbType.DateTime, entity.getPromoDateBeg()));
        queryParameterList.add(createParameter("@PromoDateEnd", DbType.DateTime, entity.getPromoDateEnd()));
        queryParameterList.add(createParameter("@PromoNetPrice", DbType.Text, entity.getPromoNetPrice()));
        queryParameterList.add(createParameter("@PromoGrossPrice", DbType.Text, entity.getPromoGrossPrice()));
        queryParameterList.add(createParameter("@PromoPriceDiscountable", DbType.Integer, entity.getPromoPriceDiscountable()));
        queryParameterList.add(createParameter("@Warning", DbType.Text, entity.getWarning()));
        queryParameterList.add(createParameter("@ShowWarning", DbType.Integer, entity.getShowWarning()));
        queryParameterList.add(createParameter("@Description", DbType.Text, entity.getDescription()));
        queryParameterList.add(createParameter("@Remarks", DbType.Text, entity.getRemarks()));
        queryParameterList.add(createParameter("@WarehouseLock", DbType.Integer, entity.getWarehouseLock()));
        queryParameterList.add(createParameter("@BarCode", DbType.Text, entity.getBarCode()));
        queryParameterList.add(createParameter("@PromoDiscountPercent", DbType.Text, entity.getPromoDiscountPercent()));
        queryParameterList.add(createParameter("@FullName", DbType.Text, entity.getFullName()));
        queryParameterList.add(createParameter("@IndexProducer", DbType.Text, entity.getIndexProducer()));
        queryParameterList.add(createParameter("@CN_Code", DbType.Text, entity.getCN_Code()));
        queryParameterList.add(createParameter("@Country", DbType.Text, entity.getCountry()));
        queryParameterList.add(createParameter("@Producer", DbType.Text, entity.getProducer()));
        return queryParameterList;
    }

    public String ProductNameCatalogIndex(String catalogIndex) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@CatalogIndex", DbType.Text, catalogIndex));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectProductNameCatalogIndexQuery);
        // executeScalar yields the first column of the first row. When no product has the index,
        // an empty string is returned instead of null.
        Object result = _connector.executeScalar(query);
        return (result != null) ? (String) result : "";
    }

    public String getProductName(String productId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        // The id is bound as text. A missing product gives an empty string.
        queryParameterList.add(createParameter("@ProductId", DbType.Text, productId));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectProductNameById);
        Object result = _connector.executeScalar(query);
        return (result != null) ? (String) result : "";
    }

    public String getProductName(int productId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        // Same lookup for an int id. A missing product gives an empty string.
        queryParameterList.add(createParameter("@ProductId", DbType.Text, productId));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectProductNameById);
        Object result = _connector.executeScalar(query);
        return (result != null) ? (String) result : "";
    }

    public Integer isCatalogIndexExist(String catalogIndex, Integer proId, String synchronizeSymbol) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@CatalogIndex", DbType.Text, catalogIndex));
        queryParameterList.add(createParameter("@SynchronizeSymbol", DbType.Text, synchronizeSymbol));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectCatalogIndexQuery);
        Object result = _connector.executeScalar(query);
        // Returns the id of a product with this catalog index in a warehouse with the given
        // symbol, or 0, considering only the row executeScalar returns. When proId is null, any
        // match is returned, so a match of 12 gives 12. When proId is set, the match is returned
        // only under the application variant tested below and only when it equals proId. Otherwise
        // the result is 0, so proId 12 with a match of 12 gives 12 under that variant and 0 under
        // any other.
        Integer intResult = 0;
        if (result != null) {
            if (proId == null)
                intResult = (Integer) result;
            else {
                if ((Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) && ((Integer) result).equals(proId))
                    intResult = (Integer) result;
            }
        }
        return intResult;
    }

    public String getCatalogIndex(Integer proId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@ProductId", DbType.Integer, proId));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectCatalogIndexQuery2);
        Object result = _connector.executeScalar(query);
        // A missing product gives an empty string. updateEntity relies on this read happening
        // before its own update runs.
        return (result != null) ? (String) result : "";
    }

    public boolean isExistProductWithCategory(Integer catId, Integer productId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@CategoryId", DbType.Integer, catId));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectProductCategoryQuery);
        IDataReader dataReader = _connector.executeReader(query);
        boolean correctResult = false;
        // Becomes true as soon as a product in the category is found that is not productId. The
        // int proId is compared with the unboxed productId, so the test is by value. A category
        // holding only product 5 gives false for productId 5 and true for null. A category holding
        // 5 and 7 gives true for 5 once row 7 is read. An empty category gives false.
        while (dataReader.nextResult()) {
            int proId = dataReader.getInt32(dataReader.getOrdinal("ProductId"));
            correctResult = true;
            if (productId != null)
                if (proId == productId)
                    correctResult = false;
            if (correctResult)
                break;
        }
        dataReader.close();
        return correctResult;
    }

    public boolean isProductNameExist(String proName, String proName2, Integer productId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@Name", DbType.Text, proName));
        queryParameterList.add(createParameter("@Name2", DbType.Text, proName2));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectProductNameQuery);
        IDataReader dataReader = _connector.executeReader(query);

        boolean correctResult = false;
        // Same rule as isExistProductWithCategory, applied to products with the same Name and
        // Name2. Passing the id of the product being edited lets it keep its own name, while any
        // other product with that name makes the result true.
        while (dataReader.nextResult()) {
            int proId = dataReader.getInt32(dataReader.getOrdinal("ProductId"));
            correctResult = true;
            if (productId != null)
                if (proId == productId)
                    correctResult = false;
            if (correctResult)
                break;
        }

        dataReader.close();
        return correctResult;
    }

    public int getProIdByPLU(Integer PLU) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@PLU", DbType.Integer, PLU));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectProIdByPLU);
        IDataReader dataReader = _connector.executeReader(query);

        int proId = 0;
        // If several products share the PLU, the id of the last row read is returned. A result of
        // 0 means no product has this PLU.
        while (dataReader.nextResult()) {
            proId = dataReader.getInt32(dataReader.getOrdinal("ProductId"));
        }

        dataReader.close();
        return proId;
    }

    public String getLatestPLU() throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(GetLatestPLU);
        IDataReader dataReader = _connector.executeReader(query);
        int latestPLU = 0;
        String latestPLUString = "";
        // The result is one above the current maximum PLU, as text. For example, a maximum of 57
        // gives "58". The result stays an empty string when no product has a PLU (MAX is null).
        while (dataReader.nextResult() && !dataReader.isDBNull(dataReader.getOrdinal("PLU"))) {
            latestPLU = dataReader.getInt32(dataReader.getOrdinal("PLU")) + 1;
            latestPLUString = Integer.toString(latestPLU);
        }
        dataReader.close();
        return latestPLUString;
    }

    public Integer getLatestProductId() throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(GetLatestProductId);
        IDataReader dataReader = _connector.executeReader(query);
        Integer latestProId = null;
        // The result starts null and takes the value of each row read. The MAX query yields a
        // single row.
        while (dataReader.nextResult()) {
            latestProId = dataReader.getInt32(dataReader.getOrdinal("ProductId"));
        }
        dataReader.close();
        return latestProId;
    }

    public int getLastCatalogNumber(String symbol, String synchronizeSymbol) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        // The symbol is wrapped in % so the LIKE matches it anywhere in the index. The Java step
        // below then cuts each index after the first case-insensitive occurrence of the symbol.
        queryParameterList.add(createParameter("@CatalogIndex", DbType.Text, "%" + symbol + "%"));
        queryParameterList.add(createParameter("@SynchronizeSymbol", DbType.Text, synchronizeSymbol));
        query.setQueryTemplate(SelectCatalogIndexes);
        query.setParameterList(queryParameterList);
        IDataReader dataReader = _connector.executeReader(query);

        int lastNumber = 0;
        while (dataReader.nextResult()) {
            String tempString = dataReader.getString(dataReader.getOrdinal("CatalogIndex"));
            // The number is the run of digits that ends the index after the symbol. For example,
            // "ABC00012" gives "00012", which is 12, and "ABC1000" gives 1000. The highest such
            // number over all matching indexes is returned, or 0 when none match.
            tempString = tempString.substring(tempString.toUpperCase().indexOf(symbol.toUpperCase()) + symbol.length()).replaceAll("^.*?(\\d*)$", "$1");
            // When the text after the symbol ends in a non-digit, the regex leaves an empty string
            // and the row is skipped, so it neither counts as 0 nor raises an error.
            if (tempString.isEmpty())
                continue;
            // A digit run beyond the int range makes parseInt throw NumberFormatException.
            if (Integer.parseInt(tempString) > lastNumber)
                lastNumber = Integer.parseInt(tempString);
        }

        dataReader.close();
        return lastNumber;
    }

    public int getLastTradeNumber(String symbol, String synchronizeSymbol) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@TradeIndex", DbType.Text, "%" + symbol + "%"));
        queryParameterList.add(createParameter("@SynchronizeSymbol", DbType.Text, synchronizeSymbol));
        query.setParameterList(queryParameterList);
        query.setQueryTemplate(SelectTradeIndexes);
        IDataReader dataReader = _connector.executeReader(query);
        int lastNumber = 0;
        while (dataReader.nextResult()) {
            String tempString = dataReader.getString(dataReader.getOrdinal("TradeIndex"));
            // Parsed the same way as in getLastCatalogNumber. After the symbol, only the digits at
            // the very end count: "XYZ12B" leaves no digits and is skipped, while "XYZ-3-40" gives
            // 40.
            tempString = tempString.substring(tempString.toUpperCase().indexOf(symbol.toUpperCase()) + symbol.length()).replaceAll("^.*?(\\d*)$", "$1");
            if (tempString.isEmpty())
                continue;
            if (Integer.parseInt(tempString) > lastNumber)
                lastNumber = Integer.parseInt(tempString);
        }
        dataReader.close();
        return lastNumber;
    }

    public boolean isAnyRelationExists(Integer productId) throws LibraryException {
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(queryParameterList);
        // The condition starts from 1=0 so that each enabled relation type can be appended as an
        // OR. When neither parameter equals 2, the bracket stays false and the method returns
        // false. Both parameters read as 1 when unset. With Bundling at 2 and DepositSale at 1,
        // only type 'T' is tested.
        String queryAsString = "SELECT pa.ProductId FROM dbo_ProductAssignment pa WHERE pa.ProductId = @ProductId AND (1=0 "; // dbo_ProductAssignment
        if (ParameterManager.getInteger(ParameterType.Bundling, 1) == 2)                     // Zestawy
            queryAsString += "OR pa.Type = 'T' ";
        if (ParameterManager.getInteger(ParameterType.DepositSale, 1) == 2)              // Kaucje
            queryAsString += "OR pa.Type = 'K' ";
        // Assignments without a positive ProductAssignedId are ignored. LIMIT 1 means at most one
        // row is read, so the loop runs at most once.
        queryAsString += ") AND IFNULL(pa.ProductAssignedId, 0) > 0 ORDER BY pa.ProductId desc limit 1";
        query.setQueryTemplate(queryAsString);
        IDataReader dataReader = _connector.executeReader(query);
        boolean addendum = false;
        while (dataReader.nextResult()) {
            addendum = true;
        }
        dataReader.close();
        return addendum;
    }

    public boolean isAnyBundleExists(List<Integer> productIds) throws LibraryException {
        boolean addendum = false;
        if (productIds != null && !productIds.isEmpty()) {
            // Ids are inlined into an IN list in chunks of 900, one query per chunk. For 2000 ids
            // the chunks are 0-899, 900-1799 and 1800-1999, and the loop stops after the first
            // chunk with a match. Only type 'T' is tested, whatever the Bundling parameter. A null
            // or empty list gives false without a query.
            final int batchSize = 900;
            for (int i = 0; i < productIds.size(); i += batchSize) {
                int endIndex = Math.min(i + batchSize, productIds.size());
                List<Integer> subProductIds = productIds.subList(i, endIndex);
                StringBuilder productIdList = new StringBuilder();
                for (Integer id : subProductIds) {
                    productIdList.append(id).append(',');
                }
                // Drops the trailing comma. A chunk is never empty, because i stays below the list
                // size.
                productIdList.setLength(productIdList.length() - 1);

                DbExecuteSingleQuery query = new DbExecuteSingleQuery();
                String queryAsString = "SELECT pa.ProductId FROM dbo_ProductAssignment pa WHERE pa.ProductId IN (" + productIdList + ") AND (1=0 OR pa.Type = 'T') AND IFNULL(pa.ProductAssignedId, 0) > 0 LIMIT 1";
                query.setQueryTemplate(queryAsString);
                IDataReader dataReader = _connector.executeReader(query);

                // The reader of each chunk is closed both before the early break and before the
                // next chunk is queried.
                if (dataReader.nextResult()) {
                    addendum = true;
                    dataReader.close();
                    break; // Early exit upon finding a match
                }
                dataReader.close();
            }
        }
        return addendum;
    }

    public boolean isAnyBundleExists(String productIdList) throws LibraryException {
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@ProductIdList", DbType.Text, productIdList));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(queryParameterList);

        // The id list is a comma-separated string. Spaces are removed and a comma is added at each
        // end, then each assignment's ProductId is tested as ',id,'. For "12, 7" the text becomes
        // ",12,7,", which matches ids 12 and 7 but not 1 or 2.
        String queryAsString = "SELECT pa.ProductId FROM dbo_ProductAssignment pa WHERE (',' || replace(@ProductIdList, ' ', '') || ',') LIKE ('%,' || pa.ProductId || ',%') AND (1=0 OR pa.Type = 'T' ) AND IFNULL(pa.ProductAssignedId, 0) > 0 ORDER BY pa.ProductId desc limit 1";
        query.setQueryTemplate(queryAsString);
        IDataReader dataReader = _connector.executeReader(query);
        boolean addendum = false;
        while (dataReader.nextResult()) {
            addendum = true;
        }
        dataReader.close();
        return addendum;
    }

    public boolean isAnyDepositExists(List<Integer> productIds) throws LibraryException {
        boolean addendum = false;
        if (productIds != null && !productIds.isEmpty()) {
            // Deposit counterpart of the batched isAnyBundleExists, with the same chunking and
            // early exit. It tests type 'K' whatever the DepositSale parameter.
            final int batchSize = 900;
            for (int i = 0; i < productIds.size(); i += batchSize) {
                int endIndex = Math.min(i + batchSize, productIds.size());
                List<Integer> subProductIds = productIds.subList(i, endIndex);
                StringBuilder productIdList = new StringBuilder();
                for (Integer id : subProductIds) {
                    productIdList.append(id).append(',');
                }
                productIdList.setLength(productIdList.length() - 1);

                DbExecuteSingleQuery query = new DbExecuteSingleQuery();
                String queryAsString = "SELECT pa.ProductId FROM dbo_ProductAssignment pa WHERE pa.ProductId IN (" + productIdList + ") AND (1=0 OR pa.Type = 'K') AND IFNULL(pa.ProductAssignedId, 0) > 0 LIMIT 1";
                query.setQueryTemplate(queryAsString);
                IDataReader dataReader = _connector.executeReader(query);

                if (dataReader.nextResult()) {
                    addendum = true;
                    dataReader.close();
                    break; // Early exit upon finding a match
                }
                dataReader.close();
            }
        }
        return addendum;
    }

    public boolean isAnyDepositExists(String productIds) throws LibraryException {
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@ProductIdList", DbType.Text, productIds));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(queryParameterList);

        // Deposit counterpart of the string overload of isAnyBundleExists, using the same comma
        // matching.
        String queryAsString = "SELECT pa.ProductId FROM dbo_ProductAssignment pa WHERE (',' || replace(@ProductIdList, ' ', '') || ',') LIKE ('%,' || pa.ProductId || ',%') AND (1=0 OR pa.Type = 'K' ) AND IFNULL(pa.ProductAssignedId, 0) > 0 ORDER BY pa.ProductId desc limit 1";
        query.setQueryTemplate(queryAsString);
        IDataReader dataReader = _connector.executeReader(query);
        boolean addendum = false;
        while (dataReader.nextResult()) {
            addendum = true;
        }
        dataReader.close();
        return addendum;
    }

    public Map<Integer, List<Integer>> getProductRelations(Integer productId) throws LibraryException {
        Map<Integer, List<Integer>> relations = new HashMap<>();

        List<DbParameter> queryParameterList = new ArrayList<>();
        queryParameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(queryParameterList);

        // Lists every assignment of the product, of any type, that has a positive
        // ProductAssignedId. The map has at most one key, the given product, and no assignment
        // gives an empty map. Duplicate assigned ids are kept as duplicates in the list.
        String queryAsString = "SELECT pa.ProductId, pa.ProductAssignedId FROM dbo_ProductAssignment pa WHERE pa.ProductId = @ProductId AND IFNULL(pa.ProductAssignedId, 0) > 0";
        query.setQueryTemplate(queryAsString);
        IDataReader dataReader = _connector.executeReader(query);

        if (dataReader.nextResult()) {
            // Ordinals are looked up once, after the first row confirms there is a result, and
            // reused for every row in the do-while.
            int productIdIdx = dataReader.getOrdinal("ProductId");
            int productAssignedIdIdx = dataReader.getOrdinal("ProductAssignedId");
            do {
                int productIdFromResult = dataReader.getInt32(productIdIdx);
                int productAssignedID = dataReader.getInt32(productAssignedIdIdx);

                relations.computeIfAbsent(productIdFromResult, k -> new ArrayList<>()).add(productAssignedID);
            } while (dataReader.nextResult());
        }

        dataReader.close();
        return relations;
    }

    public Map<Integer, List<Integer>> getProductRelationsBatch(List<Integer> productIds) throws LibraryException {
        Map<Integer, List<Integer>> relations = new HashMap<>();
        if (productIds != null && !productIds.isEmpty()) {
            // Builds the same mapping as getProductRelations for many products, in IN-list chunks
            // of 900. Unlike the existence checks, it reads every chunk. Products without
            // assignments get no key, and a null or empty list gives an empty map.
            final int batchSize = 900;
            for (int i = 0; i < productIds.size(); i += batchSize) {
                int endIndex = Math.min(i + batchSize, productIds.size());
                List<Integer> subProductIds = productIds.subList(i, endIndex);
                StringBuilder productIdList = new StringBuilder();
                for (Integer id : subProductIds) {
                    productIdList.append(id).append(',');
                }
                productIdList.setLength(productIdList.length() - 1);

                DbExecuteSingleQuery query = new DbExecuteSingleQuery();
                String queryAsString = "SELECT pa.ProductId, pa.ProductAssignedId FROM dbo_ProductAssignment pa WHERE pa.ProductId IN (" + productIdList + ") AND IFNULL(pa.ProductAssignedId, 0) > 0";
                query.setQueryTemplate(queryAsString);
                IDataReader dataReader = _connector.executeReader(query);

                if (dataReader.nextResult()) {
                    int productIdIdx = dataReader.getOrdinal("ProductId");
                    int productAssignedIdIdx = dataReader.getOrdinal("ProductAssignedId");
                    do {
                        int productIdFromResult = dataReader.getInt32(productIdIdx);
                        int productAssignedID = dataReader.getInt32(productAssignedIdIdx);

                        relations.computeIfAbsent(productIdFromResult, k -> new ArrayList<>()).add(productAssignedID);
                    } while (dataReader.nextResult());
                }
                dataReader.close();
            }
        }
        return relations;
    }

    /**
     * @param productIds List of product IDs to check
     * @param type       Type filter: "T" for Bundles, "K" for Deposits, null or empty for all
     * @return Map with key "productId_assignedId" and value BigDecimal[5] {Amount, AmountAssignment, MinAmount, Rounding, UnitId}
     */
    public Map<String, BigDecimal[]> getAssAmountsBatch(List<Integer> productIds, String type) throws LibraryException {
        // Each row becomes one entry keyed by product id and assigned id joined with an
        // underscore, so 12 and 34 give "12_34". A later row with the same pair replaces the
        // earlier one.
        Map<String, BigDecimal[]> amounts = new HashMap<>();
        if (productIds != null && !productIds.isEmpty()) {
            final int batchSize = 900;
            for (int i = 0; i < productIds.size(); i += batchSize) {
                int endIndex = Math.min(i + batchSize, productIds.size());
                List<Integer> subProductIds = productIds.subList(i, endIndex);
                StringBuilder productIdList = new StringBuilder();
                for (Integer id : subProductIds) {
                    productIdList.append(id).append(',');
                }
                productIdList.setLength(productIdList.length() - 1);

                DbExecuteSingleQuery query = new DbExecuteSingleQuery();
                // A given type is bound as a parameter, while the ids are inlined into the query
                // text. Without a type, no parameter list is set.
                String typeFilter = (type != null && !type.isEmpty()) ? " AND pa.Type = @Type" : "";
                String queryAsString = "SELECT pa.ProductId, pa.ProductAssignedId, pa.Amount, pa.AmountAssignment, pa.MinAmount, pa.Rounding, pa.UnitId FROM dbo_ProductAssignment pa WHERE pa.ProductId IN (" + productIdList + ") AND IFNULL(pa.ProductAssignedId, 0) > 0" + typeFilter;
                query.setQueryTemplate(queryAsString);
                if (!typeFilter.isEmpty()) {
                    List<DbParameter> queryParameterList = new ArrayList<>();
                    queryParameterList.add(createParameter("@Type", DbType.Text, type));
                    query.setParameterList(queryParameterList);
                }
                IDataReader dataReader = _connector.executeReader(query);

                if (dataReader.nextResult()) {
                    int productIdIdx = dataReader.getOrdinal("ProductId");
                    int productAssignedIdIdx = dataReader.getOrdinal("ProductAssignedId");
                    int amountIdx = dataReader.getOrdinal("Amount");
                    int amountAssignmentIdx = dataReader.getOrdinal("AmountAssignment");
                    int minAmountIdx = dataReader.getOrdinal("MinAmount");
                    int roundingIdx = dataReader.getOrdinal("Rounding");
                    int unitIdIdx = dataReader.getOrdinal("UnitId");
                    do {
                        int pId = dataReader.getInt32(productIdIdx);
                        int paId = dataReader.getInt32(productAssignedIdIdx);
                        // A NULL Amount, AmountAssignment or MinAmount defaults to 1, a NULL
                        // Rounding to 1 and a NULL UnitId to -1, so every slot of the array is
                        // non-null.
                        BigDecimal amount = dataReader.isDBNull(amountIdx) ? BigDecimal.ONE : dataReader.getReal(amountIdx);
                        BigDecimal amountAssignment = dataReader.isDBNull(amountAssignmentIdx) ? BigDecimal.ONE : dataReader.getReal(amountAssignmentIdx);
                        BigDecimal minAmount = dataReader.isDBNull(minAmountIdx) ? BigDecimal.ONE : dataReader.getReal(minAmountIdx);
                        // Rounding and UnitId are read as ints and wrapped as whole-number
                        // BigDecimals so they fit the same array as the amounts.
                        BigDecimal rounding = BigDecimal.valueOf(dataReader.isDBNull(roundingIdx) ? 1 : dataReader.getInt32(roundingIdx));
                        BigDecimal unitId = BigDecimal.valueOf(dataReader.isDBNull(unitIdIdx) ? -1 : dataReader.getInt32(unitIdIdx));
                        String key = pId + "_" + paId;
                        amounts.put(key, new BigDecimal[]{amount, amountAssignment, minAmount, rounding, unitId});
                    } while (dataReader.nextResult());
                }
                dataReader.close();
            }
        }
        return amounts;
    }

    public boolean isAnyPackagingExists(Integer productId) throws LibraryException {
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(queryParameterList);

        // Tests only packaging assignments, type 'O', with a positive ProductAssignedId. Unlike
        // isAnyRelationExists, it does not depend on the application parameters.
        String queryAsString = "SELECT pa.ProductId FROM dbo_ProductAssignment pa WHERE pa.ProductId = @ProductId AND pa.Type = 'O' AND IFNULL(pa.ProductAssignedId, 0) > 0 ORDER BY pa.ProductId desc limit 1";
        query.setQueryTemplate(queryAsString);
        IDataReader dataReader = _connector.executeReader(query);
        boolean addendum = false;
        while (dataReader.nextResult()) {
            addendum = true;
        }
        dataReader.close();
        return addendum;
    }

    public int getFirstRelationProductIdForProduct(Integer productId) throws LibraryException {
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(queryParameterList);
        // Built like isAnyRelationExists, so only the types enabled by the Bundling and
        // DepositSale parameters are searched. Returns the ProductAssignedId of the first matching
        // row, or 0 when none match or no type is enabled. Every row has the same ProductId, so
        // the ORDER BY does not decide which assignment comes first.
        String queryAsString = "SELECT pa.ProductAssignedId FROM dbo_ProductAssignment pa WHERE pa.ProductId = @ProductId AND (1=0 ";
        if (ParameterManager.getInteger(ParameterType.Bundling, 1) == 2)                        // Zestawy
            queryAsString += "OR pa.Type = 'T' ";
        if (ParameterManager.getInteger(ParameterType.DepositSale, 1) == 2)                 // Kaucje
            queryAsString += "OR pa.Type = 'K' ";
        queryAsString += ") AND IFNULL(pa.ProductAssignedId, 0) > 0 ORDER BY pa.ProductId desc limit 1";
        query.setQueryTemplate(queryAsString);
        IDataReader dataReader = _connector.executeReader(query);
        Integer productAssignedId = 0;
        if (dataReader.nextResult()) {
            productAssignedId = dataReader.getInt32(dataReader.getOrdinal("ProductAssignedId"));
        }
        dataReader.close();
        return productAssignedId;
    }

    public BigDecimal[] getAssAmounts(Integer productId, Integer productAssignedId) throws LibraryException {
        // All five values start at 1 and are returned as they are when no assignment links the two
        // products, so a missing link reads like one whose values are all 1. For a missing row,
        // UnitId here is 1, while getAssAmountsBatch uses -1 for a NULL UnitId.
        BigDecimal[] amounts = new BigDecimal[5];
        BigDecimal amount = BigDecimal.ONE;
        BigDecimal amountAssignment = BigDecimal.ONE;
        BigDecimal minAmount = BigDecimal.ONE;
        BigDecimal rounding = BigDecimal.ONE;
        BigDecimal unitId = BigDecimal.ONE;
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        // @ProductAssignmentId carries the assigned product id and is compared with
        // ProductAssignedId.
        queryParameterList.add(createParameter("@ProductAssignmentId", DbType.Integer, productAssignedId));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(queryParameterList);
        String queryAsString = "SELECT pa.Amount as Amount, pa.AmountAssignment as AmountAssignment, pa.MinAmount as MinAmount, pa.Rounding as Rounding, pa.UnitId as UnitId FROM dbo_ProductAssignment pa WHERE pa.ProductId = @ProductId AND pa.ProductAssignedId = @ProductAssignmentId AND IFNULL(pa.ProductAssignedId, 0) > 0 ORDER BY pa.ProductId desc limit 1";
        query.setQueryTemplate(queryAsString);
        IDataReader dataReader = _connector.executeReader(query);
        if (dataReader.nextResult()) {
            int amountIdx = dataReader.getOrdinal("Amount");
            int amountAssignmentIdx = dataReader.getOrdinal("AmountAssignment");
            int minAmountIdx = dataReader.getOrdinal("MinAmount");
            int roundingIdx = dataReader.getOrdinal("Rounding");
            int unitIdIdx = dataReader.getOrdinal("UnitId");
            // When a row exists, its values are read without NULL checks. getAssAmountsBatch
            // substitutes defaults instead.
            amount = dataReader.getReal(amountIdx);
            amountAssignment = dataReader.getReal(amountAssignmentIdx);
            minAmount = dataReader.getReal(minAmountIdx);
            rounding = BigDecimal.valueOf(dataReader.getInt32(roundingIdx));
            unitId = BigDecimal.valueOf(dataReader.getInt32(unitIdIdx));
        }
        dataReader.close();
        amounts[0] = amount;
        amounts[1] = amountAssignment;
        amounts[2] = minAmount;
        amounts[3] = rounding;
        amounts[4] = unitId;
        return amounts;
    }

    public int getRelationCountType(Integer productId) throws LibraryException {
        List<DbParameter> queryParameterList = new ArrayList<DbParameter>();
        queryParameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(queryParameterList);
        String queryAsString = "SELECT pa.ProductId FROM dbo_ProductAssignment pa WHERE pa.ProductId = @ProductId AND (1=0 ";
        if (ParameterManager.getInteger(ParameterType.Bundling, 1) == 2)       // Zestawy
            queryAsString += "OR pa.Type = 'T' ";
        if (ParameterManager.getInteger(ParameterType.DepositSale, 1) == 2)    // Kaucje
            queryAsString += "OR pa.Type = 'K' ";
        // LIMIT 2 caps the count, so the result is 0, 1 or 2, meaning no, exactly one, or more
        // than one enabled relation for the product. Three bundle rows still give 2.
        queryAsString += ") AND IFNULL(pa.ProductAssignedId, 0) > 0 limit 2";
        query.setQueryTemplate(queryAsString);
        IDataReader dataReader = _connector.executeReader(query);
        int result = 0;
        while (dataReader.nextResult()) {
            result++;
        }
        dataReader.close();
        return result;
    }

    public ArrayList<ProductAssignment> getAssignedPackagings(Integer productId, ArrayList<ProductAssignment> items) throws LibraryException {
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        // Appends the product's packaging assignments to the caller's list and returns that same
        // list. Items already in the list are kept, so passing an empty list yields just this
        // product's packagings.
        cmd.setQueryTemplate(SelectAssignedPackagings);
        DbParameterSingleValue productIdParameter = createParameter("@ProductId", DbType.Integer, productId);
        List<DbParameter> queryParameterList = new ArrayList<>();
        queryParameterList.add(productIdParameter);
        cmd.setParameterList(queryParameterList);
        IDataReader reader = _connector.executeReader(cmd);
        while (reader.nextResult()) {
            items.add(createProductAssignmentEntity(reader));
        }
        reader.close();
        return items;
    }

    public boolean verifyDocumentAssignedPackagings(Document document) throws LibraryException {
        // Runs one isAnyPackagingExists query per detail, using the detail's ProductUniqueId.
        // Returns true at the first detail whose product has a packaging assignment, and false for
        // a document without details.
        for (DocumentDetail documentDetail : document.getDocumentDetailsList()) {
            if (isAnyPackagingExists(documentDetail.getProductUniqueId())) {
                return true;
            }
        }
        return false;
    }

}
