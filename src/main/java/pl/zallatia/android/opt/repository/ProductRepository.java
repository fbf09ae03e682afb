/*
 * Loads products with their per-warehouse stock from the local SQLite database and turns each
 * result row into a Product. The constructors and one setter fix a set of optional filters.
 * getData builds a single SELECT from those filters plus ParameterManager settings, runs it, and
 * resolves warehouse, unit, category and category-tree IDs through lookup tables filled by the
 * private get* helpers. Each query goes through the shared SQLite3 instance, logs failures via
 * logException and releases its statement in closeStatement. The ProductColumn and
 * DictionaryColumn positions must follow the order of the SELECT lists.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.ProductCategory;
import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.model.Warehouse;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class ProductRepository {
    /**
     * Set only by the no-argument constructor; every other constructor chains to it, so each
     * instance uses the SQLite3 singleton.
     */
    private final SQLite3 sqlite;
    /**
     * The filter fields below start as null. In getData a null value adds no condition, and a
     * non-null value adds one AND term to the WHERE clause.
     */
    private Integer warehouseId = null;
    private Integer categoryId = null;
    /**
     * Values of zero or more keep only that type. A negative value excludes type (-productType)-1:
     * -1 drops type 0 and -6 drops type 5.
     */
    private Integer productType = null;
    /**
     * Minimum free quantity, compared strictly: rows pass only when stock minus reserved is
     * greater than this.
     */
    private Double available = null;
    private boolean getNotReadOnlyWarehouses = false;
    private Integer productUniqueId = null;
    /**
     * Zero by default, and getData treats zero or null as no assignment filter. Only a positive ID
     * joins dbo_ProductAssignment.
     */
    private Integer assignmentsForProductId = 0;
    /**
     * Only matters when the DepositSale parameter is 3. It then switches the type-5 condition from
     * excluding to keeping.
     */
    private boolean onlyDeposits = false;
    private boolean ignoreProductTypeFilter = false;

    /**
     * Returns this so it can be chained after a constructor. When true, getData adds neither
     * type-5 condition for DepositSale 3.
     */
    public ProductRepository setIgnoreProductTypeFilter(boolean value) {
        ignoreProductTypeFilter = value;
        return this;
    }

    public ProductRepository() {
        sqlite = SQLite3.getInstance();
    }

    public ProductRepository(Integer productUniqueId) {
        this();
        this.productUniqueId = productUniqueId;
    }

    /**
     * Lists the products assigned to the given product in dbo_ProductAssignment. The assignment
     * types used depend on the Bundling and DepositSale parameters.
     */
    public ProductRepository(Integer assignmentsForProductId, boolean varChangePrice) {
        this();
        this.assignmentsForProductId = assignmentsForProductId;
    }

    /**
     * Fixes the list filters. Each null argument leaves its condition out of the query.
     */
    public ProductRepository(Integer warehouseId, Integer categoryId, Integer productType, Double available, boolean getNotReadOnlyWarehouses) {
        this();
        this.warehouseId = warehouseId;
        this.categoryId = categoryId;
        this.productType = productType;
        this.available = available;
        this.getNotReadOnlyWarehouses = getNotReadOnlyWarehouses;
    }

    public ProductRepository(Integer warehouseId, Integer categoryId, Integer productType, Double available, boolean getNotReadOnlyWarehouses, boolean onlyDeposits) {
        this(warehouseId, categoryId, productType, available, getNotReadOnlyWarehouses);
        this.onlyDeposits = onlyDeposits;
    }

    /**
     * Builds the SELECT, loads the dictionaries, then maps each row to a Product. Any exception
     * stops reading and is only logged, so the caller gets the rows read so far, or an empty list.
     */
    public List<Product> getData() {

        // Used as the ROUND precision for the converted stock and reserved columns; it defaults to
        // 2 when the parameter is unset.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces, 2);
        StringBuilder sql = new StringBuilder("SELECT p.ProductId, pw.ProductUniqueId, p.Name, p.Name2, p.FullName, pw.WarehouseId, p.CatalogIndex, p.TradeIndex, pw.SaleUnitId, p.CategoryId,");

        // Converts stock into the unit given by pw.UnitId. With LocalStock 12 and ConversionRate 6
        // the result is 2.0; with no matching dbo_ProductUnit row the rate falls back to 1.0.
        sql.append("ROUND(COALESCE(pw.LocalStock,0.0)/COALESCE(pu.ConversionRate,1.0),").append(quantityDecPlaces).append("),");
        sql.append("ROUND(COALESCE(pw.LocalReserved,0.0)/COALESCE(pu.ConversionRate,1.0),").append(quantityDecPlaces).append("),");
        // Stock here is the raw pw.LocalStock, neither converted nor rounded, unlike the two
        // computed columns above.
        sql.append("p.ProductType, pw.LocalStock as Stock, pw.StockMinimum, pw.StockMaximum, p.PromoNetPrice, p.PromoGrossPrice, p.PromoDateBeg, p.PromoDateEnd,pw.DefaultPriceId, pw.UnitId, pw.PurchaseUnitId, p.Discountable, p.PromoPriceDiscountable, p.TaxSaleValue, p.TaxPurchaseValue, pw.PurchaseNetPrice, pw.PurchaseGrossPrice, COALESCE(pu.ConversionRate,1.0), p.BarCode, p.Warning, p.ShowWarning, p.CategoryTreeId, p.Localisation, p.PromoDiscountPercent, l.FullPathNames, l.FullPath, l.LocationId, p.IndexProducer ");

        sql.append(" FROM dbo_ProductWarehouse pw INNER JOIN dbo_Product p ON (pw.ProductId = p.ProductId) ");

        // A value of 2 enables bundle ('T') assignments. DepositSale 2 enables deposit ('K')
        // assignments, and DepositSale 3 enables the type-5 conditions further down.
        Integer bundling = ParameterManager.getInteger(ParameterType.Bundling, 1);

        // Sprawdzenie parametru Sprzedaz zestawow
        boolean bundlingAvailable = (bundling == 2);

        // Sprawdzenie parametru Sprzedaz Kaucji
        Integer depositSale = ParameterManager.getInteger(ParameterType.DepositSale, 1);
        boolean depositSaleAvailable = (depositSale == 2);
        boolean depositSaleAsDocument = (depositSale == 3);

        // The join is only needed by the pa.ProductId condition added after the WHERE group, which
        // uses the same test.
        if (assignmentsForProductId != null && assignmentsForProductId > 0) {
            sql.append("LEFT OUTER JOIN dbo_ProductAssignment pa on pa.ProductAssignedId =p.ProductId ");
        }

        // dbo_ResourceAssignment is joined by a comma, so rows are kept only through the ra
        // conditions in the filter. Those conditions limit the list to warehouses that have a
        // warehouse resource assignment.
        sql.append("LEFT JOIN dbo_Locationunit lu ON p.ProductId = lu.ProductId LEFT JOIN dbo_Location l ON lu.LocationId = l.LocationId LEFT OUTER JOIN dbo_ProductUnit pu ON (pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), dbo_ResourceAssignment ra WHERE ");

        StringBuilder filter = new StringBuilder();

        filter.append("ra.AppCardId = ").append(AppCardIdentifier.Warehouse.getValue()).append(" AND ra.SourceId = pw.WarehouseId ") //TODO: tutaj (dodatkowo AND ra.ReadOnly = 0)?
                .append("AND p.WarehouseLock = 0 ");

        // A null result means no read-only warehouses were found, and the NOT IN clause is left
        // out.
        if (getNotReadOnlyWarehouses) {
            String warehouseIds = getReadOnlyWarehousesId();
            if (warehouseIds != null) {
                filter.append("AND pw.WarehouseId NOT IN (").append(warehouseIds).append(") ");
            }
        }

        if (warehouseId != null) {
            filter.append("AND pw.WarehouseId = ").append(warehouseId).append(" ");
        }

        if (categoryId != null) {
            filter.append("AND p.CategoryId = ").append(categoryId).append(" ");
        }

        if (productType != null) {
            // Signum decides between the keep and the exclude form of the stored type filter.
            if (Integer.signum(productType) >= 0) {
                filter.append("AND p.ProductType = ").append(productType).append(" ");
            } else {
                filter.append("AND p.ProductType != ").append((-productType) - 1).append(" ");
            }
        }

        if (available != null) {
            // With available 0.0, a row with stock 5 and reserved 5 gives 0, which is not greater
            // than 0, so it is dropped.
            filter.append("AND (coalesce(pw.LocalStock, 0.0) - coalesce(pw.LocalReserved, 0.0)) > ").append(available).append(" ");
        }

        if (productUniqueId != null) {
            filter.append("AND pw.ProductUniqueId = ").append(productUniqueId).append(" ");
        }

        // Typy przypisan zalezne od parametrow Sprzedaz zestawow (T) i Sprzedaz Kaucji (K)
        String assignmentTypes;
        // Without either parameter the list is ('') and only matches an assignment whose Type is
        // an empty string.
        if (bundlingAvailable && !depositSaleAvailable) {
            assignmentTypes = "('T')";
        } else if (depositSaleAvailable && !bundlingAvailable) {
            assignmentTypes = "('K')";
        } else if (bundlingAvailable && depositSaleAvailable) {
            assignmentTypes = " ('T', 'K') ";
        } else {
            assignmentTypes = " ('') ";
        }

        // The location LEFT JOINs can yield one row per location. This keeps the row with the
        // lowest LocationId, or the row with no location. The filter is repeated in both OR
        // branches because AND binds tighter than OR.
        sql.append("(").append(filter).append("AND l.LocationId = (SELECT MIN(lu_inner.LocationId) FROM dbo_Locationunit lu_inner WHERE lu_inner.ProductId = p.ProductId) ")
                .append("OR (IFNULL(l.LocationId, 0) = 0 AND ").append(filter).append(")) ");

        if (assignmentsForProductId != null && assignmentsForProductId > 0) {
            // This is appended after the closing parenthesis, so it applies to both location
            // branches.
            sql.append(" and pa.ProductId = " + assignmentsForProductId.toString() + " AND pa.Type in" + assignmentTypes + " ");
        }

        // Przy parametrze Sprzedaz Kaucji == 3 wyfiltruj towary typu 5
        if (!ignoreProductTypeFilter && !onlyDeposits && depositSaleAsDocument) {
            // Both type-5 conditions are also appended outside the parenthesised group and need
            // DepositSale == 3. SQLite accepts == as equality.
            sql.append("AND p.ProductType != 5 ");
        }

        // This deposits-only restriction is added only when the DepositSale parameter is 3.
        if (!ignoreProductTypeFilter && onlyDeposits && depositSaleAsDocument) {
            sql.append("AND p.ProductType == 5 ");
        }


        String safeSelect = sql.toString();
        Product data;
        List<Product> dataList = new ArrayList<>();
        // Zero marks a statement that was never prepared, so closeStatement skips it when
        // prepareStatement throws.
        long stmt = 0;

        try {
            stmt = sqlite.prepareStatement(safeSelect);

            // The dictionaries are read once per call, before any row is stepped. Each helper
            // opens and closes its own statement while the main one stays open.
            SparseArray<ProductCategory> productCategories = getProductCategories();
            SparseArray<ProductCategoryTree> productCategoriesTree = getProductCategoriesTree();
            SparseArray<Warehouse> warehouses = getWarehouses();
            SparseArray<Unit> units = getUnits();
            while (sqlite.nextStep(stmt)) {
                // IDs missing from a dictionary resolve to that type's Empty instance instead of
                // null.
                Warehouse warehouse = warehouses.get(sqlite.getIntValue(stmt, ProductColumn.WAREHOUSE_ID), Warehouse.Empty);
                Unit saleUnit = units.get(sqlite.getIntValue(stmt, ProductColumn.SALE_UNIT_ID), Unit.Empty);
                Unit unit = units.get(sqlite.getIntValue(stmt, ProductColumn.UNIT_ID), Unit.Empty);
                Unit purchaseUnit = units.get(sqlite.getIntValue(stmt, ProductColumn.PURCHASE_UNIT_ID), Unit.Empty);
                ProductCategory productCategory = productCategories.get(sqlite.getIntValue(stmt, ProductColumn.CATEGORY_ID), ProductCategory.Empty);
                // NULL columns get fixed fallbacks: this value for the type, Double.MAX_VALUE for
                // promo prices, null for promo dates, -1 for the default price, and 0.0 for taxes,
                // purchase prices and discount.
                int productType = (!sqlite.isNull(stmt, ProductColumn.PRODUCT_TYPE) ? sqlite.getIntValue(stmt, ProductColumn.PRODUCT_TYPE) : -2147483488);
                double promoNetPrice = (!sqlite.isNull(stmt, ProductColumn.PROMO_NET_PRICE) ? sqlite.getDoubleValue(stmt, ProductColumn.PROMO_NET_PRICE) : Double.MAX_VALUE);
                double promoGrossPrice = (!sqlite.isNull(stmt, ProductColumn.PROMO_GROSS_PRICE) ? sqlite.getDoubleValue(stmt, ProductColumn.PROMO_GROSS_PRICE) : Double.MAX_VALUE);

                Date promoDateBeg = (!sqlite.isNull(stmt, ProductColumn.PROMO_DATE_BEGIN) ? SqlDateFormatter.parse(sqlite.getStringValue(stmt, ProductColumn.PROMO_DATE_BEGIN)) : null);
                Date promoDateEnd = (!sqlite.isNull(stmt, ProductColumn.PROMO_DATE_END) ? SqlDateFormatter.parse(sqlite.getStringValue(stmt, ProductColumn.PROMO_DATE_END)) : null);

                int defaultPriceId = (!sqlite.isNull(stmt, ProductColumn.DEFAULT_PRICE_ID) ? sqlite.getIntValue(stmt, ProductColumn.DEFAULT_PRICE_ID) : -1);
                double taxSale = (!sqlite.isNull(stmt, ProductColumn.TAX_SALE_VALUE) ? sqlite.getDoubleValue(stmt, ProductColumn.TAX_SALE_VALUE) : 0.0);
                double taxPurchase = (!sqlite.isNull(stmt, ProductColumn.TAX_PURCHASE_VALUE) ? sqlite.getDoubleValue(stmt, ProductColumn.TAX_PURCHASE_VALUE) : 0.0);
                double purchaseNetPrice = (!sqlite.isNull(stmt, ProductColumn.PURCHASE_NET_PRICE) ? sqlite.getDoubleValue(stmt, ProductColumn.PURCHASE_NET_PRICE) : 0.0);
                double purchaseGrossPrice = (!sqlite.isNull(stmt, ProductColumn.PURCHASE_GROSS_PRICE) ? sqlite.getDoubleValue(stmt, ProductColumn.PURCHASE_GROSS_PRICE) : 0.0);
                double promoDiscountPercent = (!sqlite.isNull(stmt, ProductColumn.PROMO_DISCOUNT_PERCENT) ? sqlite.getDoubleValue(stmt, ProductColumn.PROMO_DISCOUNT_PERCENT) : 0.0);
                ProductCategoryTree productCategoryTree = productCategoriesTree.get(sqlite.getIntValue(stmt, ProductColumn.CATEGORY_TREE_ID), ProductCategoryTree.Empty);

                // The arguments follow Product.Build's parameter order, not the column order.
                // Integer flags become booleans when they are greater than zero.
                data = Product.Build(
                        sqlite.getIntValue(stmt, ProductColumn.ID),
                        sqlite.getIntValue(stmt, ProductColumn.UNIQUE_ID),
                        sqlite.getStringValue(stmt, ProductColumn.NAME),
                        sqlite.getStringValue(stmt, ProductColumn.NAME2),
                        sqlite.getStringValue(stmt, ProductColumn.FULLNAME),
                        sqlite.getStringValue(stmt, ProductColumn.CATALOG_INDEX),
                        sqlite.getStringValue(stmt, ProductColumn.TRADE_INDEX),
                        warehouse,
                        saleUnit,
                        purchaseUnit,
                        unit,
                        productCategory,
                        sqlite.getDoubleValue(stmt, ProductColumn.LOCAL_STOCK),
                        sqlite.getDoubleValue(stmt, ProductColumn.LOCAL_RESERVED),
                        sqlite.getDoubleValue(stmt, ProductColumn.STOCK),
                        sqlite.getDoubleValue(stmt, ProductColumn.STOCK_MIN),
                        sqlite.getDoubleValue(stmt, ProductColumn.STOCK_MAX),
                        productType,
                        promoNetPrice,
                        promoGrossPrice,
                        promoDateBeg,
                        promoDateEnd,
                        defaultPriceId,
                        (sqlite.getIntValue(stmt, ProductColumn.DISCOUNTABLE) > 0),
                        (sqlite.getIntValue(stmt, ProductColumn.PROMO_PRICE_DISCOUNTABLE) > 0),
                        taxSale,
                        taxPurchase,
                        purchaseNetPrice,
                        purchaseGrossPrice,
                        sqlite.getDoubleValue(stmt, ProductColumn.CONVERSION_RATE),
                        sqlite.getStringValue(stmt, ProductColumn.BARCODE),
                        sqlite.getStringValue(stmt, ProductColumn.WARNING),
                        (sqlite.getIntValue(stmt, ProductColumn.SHOW_WARNING) > 0),
                        productCategoryTree,
                        sqlite.getStringValue(stmt, ProductColumn.LOCALISATION),
                        promoDiscountPercent,
                        sqlite.getIntValue(stmt, ProductColumn.LOCATION_ID),
                        sqlite.getStringValue(stmt, ProductColumn.FULL_PATH_NAMES),
                        sqlite.getStringValue(stmt, ProductColumn.FULL_PATH),
                        sqlite.getStringValue(stmt, ProductColumn.PRODUCER_INDEX)
                );

                dataList.add(data);

            }
        } catch ( Exception e) {
            // Rows already added to dataList stay in the returned list.
            logException(e);
        } finally {
            closeStatement(stmt);
        }

        return dataList;
    }

    private void logException(Exception e) {
        // Used as the log text when the exception or its message is null; otherwise the message is
        // logged under the tag "rep".
        String error = "empty Exception";
        if (e == null || e.getMessage() == null){

        }else{
            error = e.getMessage();
        }
        Log.e("rep", error);
    }

    private void closeStatement(long stmt) {
        // Only positive handles are closed, which covers statements left at 0 because preparing
        // failed.
        if (stmt > 0) {
            sqlite.closeStatement(stmt);
        }
    }

    /**
     * Returns the IDs of warehouses whose resource assignment has ReadOnly=1, joined by commas
     * (for example "3,7"). Returns null when there are none or the query fails before the first
     * row.
     */
    private String getReadOnlyWarehousesId() {
        String safeSelect = "SELECT W.WarehouseId FROM dbo_Warehouse W JOIN dbo_ResourceAssignment RA ON RA.AppCardId=" + AppCardIdentifier.Warehouse.getValue() + " AND RA.SourceId=W.WarehouseId AND RA.ReadOnly=1";
        long stmt = 0;
        StringBuilder warehouseIds = null;
        try {
            stmt = sqlite.prepareStatement(safeSelect);
            while (sqlite.nextStep(stmt)) {
                int warehouseId = sqlite.getIntValue(stmt, 0);
                // The builder is created on the first row so that an empty result stays null;
                // commas go only between IDs.
                if (warehouseIds == null) {
                    warehouseIds = new StringBuilder();
                } else {
                    warehouseIds.append(",");
                }
                warehouseIds.append(warehouseId);
            }
        } catch ( Exception e) {
            logException(e);
        } finally {
            closeStatement(stmt);
        }

        return warehouseIds != null ? warehouseIds.toString() : null;
    }

    /**
     * Maps categoryId to ProductCategory for the lookups in getData. On failure, the categories
     * read so far are returned.
     */
    private SparseArray<ProductCategory> getProductCategories() {
        SparseArray<ProductCategory> result = new SparseArray<>();
        long stmt = 0;
        try {
            stmt = sqlite.prepareStatement("SELECT categoryId, name FROM dbo_ProductCategory");
            while (sqlite.nextStep(stmt)) {
                int id = sqlite.getIntValue(stmt, DictionaryColumn.ID);
                int parentId = (!sqlite.isNull(stmt, DictionaryColumn.PARENT_ID) ? sqlite.getIntValue(stmt, DictionaryColumn.PARENT_ID) : -1);

                // A later row with the same ID replaces an earlier one in the SparseArray.
                result.put(id, ProductCategory.Build(id, sqlite.getStringValue(stmt, DictionaryColumn.NAME), parentId));
            }
        } catch ( Exception e) {
            logException(e);
        } finally {
            closeStatement(stmt);
        }

        return result;
    }

    /**
     * Maps a category-tree ID to its node, keeping the warehouse and parent IDs; a NULL parent
     * becomes -1.
     */
    private SparseArray<ProductCategoryTree> getProductCategoriesTree() {
        SparseArray<ProductCategoryTree> result = new SparseArray<>();
        long stmt = 0;
        try {
            stmt = sqlite.prepareStatement("SELECT categoryId, name, parentCategoryId, warehouseId FROM dbo_ProductCategoryTree");
            while (sqlite.nextStep(stmt)) {
                int id = sqlite.getIntValue(stmt, DictionaryColumn.ID);
                int warehouseId = sqlite.getIntValue(stmt, DictionaryColumn.WAREHOUSE_ID);
                int parentId = (!sqlite.isNull(stmt, DictionaryColumn.PARENT_ID) ? sqlite.getIntValue(stmt, DictionaryColumn.PARENT_ID) : -1);

                result.put(id, ProductCategoryTree.Build(id, warehouseId, sqlite.getStringValue(stmt, DictionaryColumn.NAME), parentId));
            }
        } catch ( Exception e) {
            logException(e);
        } finally {
            closeStatement(stmt);
        }

        return result;
    }

    /**
     * Maps warehouseId to a Warehouse built from its name only.
     */
    private SparseArray<Warehouse> getWarehouses() {
        SparseArray<Warehouse> result = new SparseArray<>();
        long stmt = 0;
        try {
            stmt = sqlite.prepareStatement("SELECT warehouseId, name FROM dbo_Warehouse");
            while (sqlite.nextStep(stmt)) {
                int id = sqlite.getIntValue(stmt, DictionaryColumn.ID);
                result.put(id, Warehouse.Build(id, sqlite.getStringValue(stmt, DictionaryColumn.NAME)));
            }
        } catch ( Exception e) {
            logException(e);
        } finally {
            closeStatement(stmt);
        }

        return result;
    }

    /**
     * Maps unitId to a Unit. getData uses it to resolve the sale, base and purchase units of each
     * row.
     */
    protected SparseArray<Unit> getUnits() {
        SparseArray<Unit> result = new SparseArray<>();
        long stmt = 0;
        try {
            stmt = sqlite.prepareStatement("SELECT unitId, name FROM dbo_Unit");
            while (sqlite.nextStep(stmt)) {
                int id = sqlite.getIntValue(stmt, DictionaryColumn.ID);
                result.put(id, Unit.Build(id, sqlite.getStringValue(stmt, DictionaryColumn.NAME)));
            }
        } catch ( Exception e) {
            logException(e);
        } finally {
            closeStatement(stmt);
        }

        return result;
    }

    /**
     * Result positions shared by the dictionary queries. PARENT_ID and WAREHOUSE_ID address the
     * third and fourth columns of the category-tree query.
     */
    private static final class DictionaryColumn {
        private static final int ID = 0;
        private static final int NAME = 1;
        private static final int PARENT_ID = 2;
        private static final int WAREHOUSE_ID = 3;
    }

    /**
     * Result positions of getData's SELECT list, including the two computed ROUND columns at 10
     * and 11. Changing the column order there requires the same change here.
     */
    private static final class ProductColumn {
        private static final int ID = 0;
        private static final int UNIQUE_ID = 1;
        private static final int NAME = 2;
        private static final int NAME2 = 3;
        private static final int FULLNAME = 4;
        private static final int WAREHOUSE_ID = 5;
        private static final int CATALOG_INDEX = 6;
        private static final int TRADE_INDEX = 7;
        private static final int SALE_UNIT_ID = 8;
        private static final int CATEGORY_ID = 9;
        private static final int LOCAL_STOCK = 10;
        private static final int LOCAL_RESERVED = 11;
        private static final int PRODUCT_TYPE = 12;
        private static final int STOCK = 13;
        private static final int STOCK_MIN = 14;
        private static final int STOCK_MAX = 15;
        private static final int PROMO_NET_PRICE = 16;
        private static final int PROMO_GROSS_PRICE = 17;
        private static final int PROMO_DATE_BEGIN = 18;
        private static final int PROMO_DATE_END = 19;
        private static final int DEFAULT_PRICE_ID = 20;
        private static final int UNIT_ID = 21;
        private static final int PURCHASE_UNIT_ID = 22;
        private static final int DISCOUNTABLE = 23;
        private static final int PROMO_PRICE_DISCOUNTABLE = 24;
        private static final int TAX_SALE_VALUE = 25;
        private static final int TAX_PURCHASE_VALUE = 26;
        private static final int PURCHASE_NET_PRICE = 27;
        private static final int PURCHASE_GROSS_PRICE = 28;
        private static final int CONVERSION_RATE = 29;
        private static final int BARCODE = 30;
        private static final int WARNING = 31;
        private static final int SHOW_WARNING = 32;
        private static final int CATEGORY_TREE_ID = 33;
        private static final int LOCALISATION = 34;
        private static final int PROMO_DISCOUNT_PERCENT = 35;
        private static final int FULL_PATH_NAMES = 36;
        private static final int FULL_PATH = 37;
        private static final int LOCATION_ID = 38;
        private static final int PRODUCER_INDEX = 39;
    }
}
