/*
 * Reads products from the local SQLite database and turns each row into a Product. getBy builds
 * one SELECT over product-warehouse rows from optional filters and runs it through the shared
 * SQLite3 wrapper. Before stepping through the rows it loads dictionaries of categories, category
 * trees, warehouses and units keyed by id, then resolves each row's ids against them. Each query
 * method prepares a statement, steps through it and closes it in finally, logging any failure
 * instead of throwing and returning what it had gathered so far. Rows are read by position, so the
 * nested column constants must follow the SELECT order.
 */
package pl.zallatia.android.opt.infrastructure.persistence;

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
import pl.zallatia.android.opt.domain.repository.ProductRepository;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * SQLiteProduct repository class.
 */
public class SQLiteProductRepository implements ProductRepository {

    /**
     * Handle from SQLite3.getInstance(), used by every query method here to prepare, step, read
     * and close statements.
     */
    private final SQLite3 sqlite;

    public SQLiteProductRepository() {
        this.sqlite = SQLite3.getInstance();
    }

    /**
     * Gets products by the specification.
     *
     * @param warehouseId the warehouse ID.
     * @param categoryId the product category ID.
     * @param productType the type of the product.
     * @param available is the products is available (if null returns all products).
     *
     * @return products from database.
     */
    @Override
    public List<Product> getBy(Integer warehouseId,
                               Integer categoryId,
                               Integer productType,
                               Double available,
                               boolean onlyNotReadOnlyWarehouse,
                               Integer productUniqueId) {
        // Decimal places passed to ROUND for the converted stock and reserved quantities; it stays
        // 2 when the QuantityDecPlaces parameter is null or reading it throws.
        Integer qtyDecPlaces = 2;
        try{
            Integer qtyDecPlacesParam = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            if(qtyDecPlacesParam != null)
                qtyDecPlaces = qtyDecPlacesParam;

        }
        catch (Exception exception) {
            // keep the default number of decimal places
        }

        // The column order in this SELECT must match the ProductColumn indexes, because each row
        // is read by position; adding or moving a column means shifting those constants as well.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT ");
        queryBuilder.append("p.ProductId,");
        queryBuilder.append("pw.ProductUniqueId,");//1
        queryBuilder.append("p.Name,");//2
        queryBuilder.append("pw.WarehouseId,");
        queryBuilder.append("p.CatalogIndex,");
        queryBuilder.append("p.TradeIndex,");
        queryBuilder.append("pw.SaleUnitId,");
        queryBuilder.append("p.CategoryId,");//7
        // Stock is divided by the unit conversion rate and then rounded, e.g. LocalStock 10 with
        // rate 3 and 2 places gives 3.33; a missing ProductUnit row or a NULL rate divides by 1.0,
        // and NULL stock counts as 0.0.
        queryBuilder.append("ROUND(COALESCE(pw.LocalStock,0.0)/COALESCE(pu.ConversionRate,1.0),");queryBuilder.append(qtyDecPlaces);queryBuilder.append("),");//8 localStock
        queryBuilder.append("ROUND(COALESCE(pw.LocalReserved,0.0)/COALESCE(pu.ConversionRate,1.0),");queryBuilder.append(qtyDecPlaces);queryBuilder.append("),");//9 localReserved
        queryBuilder.append("p.ProductType,");//10
        // Unconverted stock, read later as ProductColumn.STOCK, alongside the converted value in
        // column 8.
        queryBuilder.append("pw.LocalStock as Stock,");//11
        queryBuilder.append("pw.StockMinimum,");
        queryBuilder.append("pw.StockMaximum,");
        queryBuilder.append("p.PromoNetPrice,");
        queryBuilder.append("p.PromoGrossPrice,");
        queryBuilder.append("p.PromoDateBeg,");//16
        queryBuilder.append("p.PromoDateEnd,");
        queryBuilder.append("pw.DefaultPriceId,");//18
        queryBuilder.append("pw.UnitId, ");//19
        queryBuilder.append("pw.PurchaseUnitId, ");//20
        queryBuilder.append("p.Discountable, ");//21
        queryBuilder.append("p.PromoPriceDiscountable, ");//22
        queryBuilder.append("p.TaxSaleValue, ");//23
        queryBuilder.append("p.TaxPurchaseValue, ");//24
        queryBuilder.append("pw.PurchaseNetPrice, ");//25
        queryBuilder.append("pw.PurchaseGrossPrice, ");//26
        queryBuilder.append("COALESCE(pu.ConversionRate,1.0), ");//27 ConversionRate
        queryBuilder.append("p.BarCode, ");//28 BarCode
        queryBuilder.append("p.Warning, ");//29 Warning
        queryBuilder.append("p.ShowWarning, ");//30 ShowWarning
        queryBuilder.append("p.CategoryTreeId, ");//31 CategoryTreeId
        queryBuilder.append("p.Localisation, ");//32 Localisation
        queryBuilder.append("p.PromoDiscountPercent ");//33 PromoDiscountPercent
        // Each result row comes from one product-warehouse row, so a product may produce several
        // Products, one per matching warehouse row; the outer join keeps rows that have no
        // ProductUnit match.
        queryBuilder.append("FROM dbo_ProductWarehouse pw ");
        queryBuilder.append("INNER JOIN dbo_Product p ");
        queryBuilder.append("ON (pw.ProductId = p.ProductId) ");
        queryBuilder.append("LEFT OUTER JOIN dbo_ProductUnit pu ");
        queryBuilder.append("ON (pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), ");
        // ResourceAssignment is joined by a comma and narrowed in WHERE to warehouse-card entries
        // whose SourceId is the row's warehouse, so only assigned warehouses appear.
        queryBuilder.append("dbo_ResourceAssignment ra ");
        queryBuilder.append("WHERE ");
        queryBuilder.append("ra.AppCardId = ");queryBuilder.append(AppCardIdentifier.Warehouse.getValue());queryBuilder.append(" ");
        queryBuilder.append("AND ra.SourceId = pw.WarehouseId ");
        // Products with a nonzero WarehouseLock are always left out, whatever filters are given.
        queryBuilder.append("AND p.WarehouseLock = 0 ");
        // getReadOnlyWarehousesId returns null when it finds no read-only warehouse, or fails
        // before the first row, and the NOT IN clause is then skipped, so it is never built with
        // an empty list.
        if(onlyNotReadOnlyWarehouse) {
            String wh = getReadOnlyWarehousesId();
            if(wh!=null)
                queryBuilder.append("AND pw.WarehouseId NOT IN (" + wh + ") ");
        }
        if (warehouseId != null) {
            queryBuilder.append("AND pw.WarehouseId = ");queryBuilder.append(warehouseId);queryBuilder.append(" ");
        }
        if (categoryId != null) {
            queryBuilder.append("AND p.CategoryId = ");queryBuilder.append(categoryId);queryBuilder.append(" ");
        }
        if (productType != null) {
            // A non-negative type must match exactly; a negative value encodes an exclusion as
            // -(type + 1), e.g. -1 excludes type 0 and -3 excludes type 2, which lets type 0 be
            // excluded too.
            if (Integer.signum(productType) >= 0) {
                queryBuilder.append("AND p.ProductType = ");queryBuilder.append(productType);
            } else {
                int basicProductType = -1 * productType - 1;
                queryBuilder.append("AND p.ProductType != ");queryBuilder.append(basicProductType);
            }
            queryBuilder.append(" ");
        }
        if (available != null) {
            // Free quantity is raw stock minus reserved, with NULLs as 0.0, compared strictly and
            // without unit conversion, e.g. available 0 keeps stock 5 with 2 reserved (free 3) but
            // drops stock 2 with 2 reserved.
            queryBuilder.append("AND (coalesce(pw.LocalStock, 0.0) - coalesce(pw.LocalReserved, 0.0)) > ");queryBuilder.append(available);queryBuilder.append(" ");
        }
        if (productUniqueId != null) {
            queryBuilder.append("AND pw.ProductUniqueId = ");queryBuilder.append(productUniqueId);queryBuilder.append(" ");
        }
        String query = queryBuilder.toString();

        // Returned even after a failure, holding the rows built before the exception, so an empty
        // list can mean either no match or an error that was only logged.
        List<Product> products = new ArrayList<Product>();
        // 0 means no statement has been prepared; the finally block closes only positive handles.
        long statement = 0;
        try {
            statement = this.sqlite.prepareStatement(query);
            this.sqlite.executeStatement(statement);

            // The dictionaries are loaded once per call, after the main statement has run, and
            // each row's ids are resolved against them.
            SparseArray<ProductCategory> categories = this.getProductCategories();
            SparseArray<ProductCategoryTree> categoriesTree = this.getProductCategoriesTree();

            SparseArray<Warehouse> warehouses = this.getWarehouses();
            SparseArray<Unit> units = this.getUnits();

            while (this.sqlite.nextStep(statement)) {
                // An id with no dictionary entry resolves to the matching Empty instance instead
                // of null, and so does every lookup below.
                Warehouse warehouse = warehouses.get(this.sqlite.getIntValue(statement, ProductColumn.WAREHOUSE_ID), Warehouse.Empty);
                Unit saleUnit = units.get(this.sqlite.getIntValue(statement, ProductColumn.SALE_UNIT_ID), Unit.Empty);
                Unit purchaseUnit = units.get(this.sqlite.getIntValue(statement, ProductColumn.PURCHASE_UNIT_ID), Unit.Empty);
                Unit unit = units.get(this.sqlite.getIntValue(statement, ProductColumn.UNIT_ID), Unit.Empty);
                ProductCategory category = categories.get(this.sqlite.getIntValue(statement, ProductColumn.CATEGORY_ID), ProductCategory.Empty);

                // Fallback product type, used when the ProductType column is NULL.
                int prodType = Integer.MIN_VALUE + 160;
                if(!sqlite.isNull(statement,ProductColumn.PRODUCT_TYPE)) {
                    prodType = this.sqlite.getIntValue(statement, ProductColumn.PRODUCT_TYPE);
                }
                // A NULL promotional price becomes Double.MAX_VALUE, while NULL tax, purchase
                // price and discount values below become 0.
                double promoNetPrice = Double.MAX_VALUE;
                if(!sqlite.isNull(statement, ProductColumn.PROMO_NET_PRICE)) {
                    promoNetPrice = this.sqlite.getDoubleValue(statement, ProductColumn.PROMO_NET_PRICE);
                }
                double promoGrossPrice = Double.MAX_VALUE;
                if(!sqlite.isNull(statement, ProductColumn.PROMO_GROSS_PRICE)) {
                    promoGrossPrice = this.sqlite.getDoubleValue(statement, ProductColumn.PROMO_GROSS_PRICE);
                }

                // Promotion dates stay null when their column is NULL; otherwise the stored text
                // is parsed by SqlDateFormatter.
                Date promoDateBegin = null;
                if(!sqlite.isNull(statement, ProductColumn.PROMO_DATE_BEGIN)) {
                    String value = this.sqlite.getStringValue(statement, ProductColumn.PROMO_DATE_BEGIN);
                    promoDateBegin = SqlDateFormatter.parse(value);
                }
                Date promoDateEnd = null;
                if(!sqlite.isNull(statement, ProductColumn.PROMO_DATE_END)) {
                    String value = this.sqlite.getStringValue(statement, ProductColumn.PROMO_DATE_END);
                    promoDateEnd = SqlDateFormatter.parse(value);
                }

                // -1 marks a row with no default price.
                int defaultPriceId = -1;
                if(!sqlite.isNull(statement, ProductColumn.DEFAULT_PRICE_ID)){
                    defaultPriceId = this.sqlite.getIntValue(statement, ProductColumn.DEFAULT_PRICE_ID);
                }

                double taxSaleValue = 0;
                if(!sqlite.isNull(statement, ProductColumn.TAX_SALE_VALUE)) {
                    taxSaleValue = this.sqlite.getDoubleValue(statement, ProductColumn.TAX_SALE_VALUE);
                }

                double taxPurchaseValue = 0;
                if(!sqlite.isNull(statement, ProductColumn.TAX_PURCHASE_VALUE)) {
                    taxPurchaseValue = this.sqlite.getDoubleValue(statement, ProductColumn.TAX_PURCHASE_VALUE);
                }
                double purchaseNetPrice = 0;
                if(!sqlite.isNull(statement, ProductColumn.PURCHASE_NET_PRICE)) {
                    purchaseNetPrice = this.sqlite.getDoubleValue(statement, ProductColumn.PURCHASE_NET_PRICE);
                }
                double purchaseGrossPrice = 0;
                if(!sqlite.isNull(statement, ProductColumn.PURCHASE_GROSS_PRICE)) {
                    purchaseGrossPrice = this.sqlite.getDoubleValue(statement, ProductColumn.PURCHASE_GROSS_PRICE);
                }
                double promoDiscountPercent = 0;
                if(!sqlite.isNull(statement, ProductColumn.PROMO_DISCOUNT_PERCENT)) {
                    promoDiscountPercent = this.sqlite.getDoubleValue(statement, ProductColumn.PROMO_DISCOUNT_PERCENT);
                }


                // A category tree id with no match resolves to ProductCategoryTree.Empty.
                ProductCategoryTree productCategoryTree =
                        categoriesTree.get(this.sqlite.getIntValue(statement, ProductColumn.CATEGORY_TREE_ID),ProductCategoryTree.Empty);

                // The integer flag columns become booleans by testing > 0; columns without a NULL
                // check are passed on exactly as the wrapper reads them.
                Product product = Product.Build(
                        this.sqlite.getIntValue(statement, ProductColumn.ID),
                        this.sqlite.getIntValue(statement, ProductColumn.UNIQUE_ID),
                        this.sqlite.getStringValue(statement, ProductColumn.NAME),
                        this.sqlite.getStringValue(statement, ProductColumn.CATALOG_INDEX),
                        this.sqlite.getStringValue(statement, ProductColumn.TRADE_INDEX),
                        warehouse,
                        saleUnit,
                        purchaseUnit,
                        unit,
                        category,
                        this.sqlite.getDoubleValue(statement, ProductColumn.LOCAL_STOCK),
                        this.sqlite.getDoubleValue(statement, ProductColumn.LOCAL_RESERVED),
                        this.sqlite.getDoubleValue(statement, ProductColumn.STOCK_MIN),
                        this.sqlite.getDoubleValue(statement, ProductColumn.STOCK_MAX),
                        this.sqlite.getDoubleValue(statement, ProductColumn.STOCK),
                        prodType,
                        promoNetPrice,
                        promoGrossPrice,
                        promoDateBegin,
                        promoDateEnd,
                        defaultPriceId,
                        this.sqlite.getIntValue(statement, ProductColumn.DISCOUNTABLE) > 0,
                        this.sqlite.getIntValue(statement, ProductColumn.PROMO_PRICE_DISCOUNTABLE) > 0,
                        taxSaleValue,
                        taxPurchaseValue,
                        purchaseNetPrice,
                        purchaseGrossPrice,
                        this.sqlite.getDoubleValue(statement, ProductColumn.CONVERSION_RATE),
                        this.sqlite.getStringValue(statement, ProductColumn.BARCODE),
                        this.sqlite.getStringValue(statement, ProductColumn.WARNING),
                        this.sqlite.getIntValue(statement, ProductColumn.SHOW_WARNING) > 0,
                        productCategoryTree,
                        this.sqlite.getStringValue(statement,ProductColumn.LOCALISATION),
                        promoDiscountPercent
                );

                products.add(product);
            }
        } catch (Exception exception) {
            // A failure while preparing, stepping or mapping stops the reading, is logged under
            // the tag rep, and leaves the rows collected so far in the list.
            Log.e("rep", exception.getMessage());
        } finally {
            // Runs on success and on failure alike, so the prepared statement is always released.
            if (statement > 0)
                this.sqlite.closeStatement(statement);
        }
        return products;
    }

    /**
     * Builds a comma-separated list of warehouse ids assigned with ReadOnly=1, e.g. ids 3 and 7
     * give "3,7"; it returns null when there is no such row, and after a failure it returns what
     * was built before it.
     */
    protected String getReadOnlyWarehousesId() {
        String warehousesId = null;
        String template = "SELECT W.WarehouseId" +
                " FROM dbo_Warehouse W" +
                " JOIN dbo_ResourceAssignment RA ON RA.AppCardId=" + AppCardIdentifier.Warehouse.getValue() + " AND RA.SourceId=W.WarehouseId AND RA.ReadOnly=1";
        String query = template;

        long statement = 0;
        try {
            statement = sqlite.prepareStatement(query);
            sqlite.executeStatement(statement);

            // The first id starts the string without a comma; each later id is preceded by one.
            boolean firstFound = true;
            while (this.sqlite.nextStep(statement)) {
                int warehouseId = this.sqlite.getIntValue(statement, 0);
                if(firstFound) {
                    warehousesId = "";
                    firstFound=false;
                }else{
                    warehousesId += ",";
                }
                warehousesId += String.valueOf(warehouseId);
            }

        } catch (Exception exception) {
            Log.e("rep", exception.getMessage());
        } finally {
            if (statement > 0) {
                this.sqlite.closeStatement(statement);
            }
        }

        return warehousesId;
    }

    /**
     * Maps category id to ProductCategory; if an id repeats, put keeps the last row read, and on
     * failure the entries read so far are returned.
     */
    protected SparseArray<ProductCategory> getProductCategories() {
        SparseArray<ProductCategory> categories = new SparseArray<ProductCategory>();
        String query = "SELECT categoryId, name FROM dbo_ProductCategory";

        long statement = 0;
        try {
            statement = this.sqlite.prepareStatement(query);
            this.sqlite.executeStatement(statement);

            while (this.sqlite.nextStep(statement)) {
                int categoryId = this.sqlite.getIntValue(statement, DictionaryColumn.ID);
                // -1 stands for no parent when the parent column is NULL.
                int parentCategoryId = -1;
                if(!sqlite.isNull(statement, DictionaryColumn.PARENT_ID)) {
                    parentCategoryId = this.sqlite.getIntValue(statement, DictionaryColumn.PARENT_ID);
                }

                ProductCategory category = ProductCategory.Build(
                        categoryId,
                        this.sqlite.getStringValue(statement, DictionaryColumn.NAME),
                        parentCategoryId
                );

                categories.put(categoryId, category);
            }
        } catch (Exception exception) {
            Log.e("rep", exception.getMessage());
        } finally {
            if (statement > 0) {
                this.sqlite.closeStatement(statement);
            }
        }

        return  categories;
    }
    /**
     * Same pattern as getProductCategories but over the tree table, whose query also selects the
     * parent id read at DictionaryColumn.PARENT_ID.
     */
    protected SparseArray<ProductCategoryTree> getProductCategoriesTree() {
        SparseArray<ProductCategoryTree> categories = new SparseArray<ProductCategoryTree>();
        String query = "SELECT categoryId, name, parentCategoryId FROM dbo_ProductCategoryTree";

        long statement = 0;
        try {
            statement = this.sqlite.prepareStatement(query);
            this.sqlite.executeStatement(statement);

            while (this.sqlite.nextStep(statement)) {
                int categoryId = this.sqlite.getIntValue(statement, DictionaryColumn.ID);
                int parentCategoryId = -1;
                if(!sqlite.isNull(statement, DictionaryColumn.PARENT_ID)) {
                    parentCategoryId = this.sqlite.getIntValue(statement, DictionaryColumn.PARENT_ID);
                }

                ProductCategoryTree category = ProductCategoryTree.Build(
                        categoryId,
                        this.sqlite.getStringValue(statement, DictionaryColumn.NAME),
                        parentCategoryId
                );

                categories.put(categoryId, category);
            }
        } catch (Exception exception) {
            Log.e("rep", exception.getMessage());
        } finally {
            if (statement > 0) {
                this.sqlite.closeStatement(statement);
            }
        }

        return  categories;
    }

    /**
     * Maps warehouse id to a Warehouse built from id and name; getBy resolves each row's warehouse
     * through this map.
     */
    protected SparseArray<Warehouse> getWarehouses() {
        SparseArray<Warehouse> warehouses = new SparseArray<Warehouse>();
        String query = "SELECT warehouseId, name FROM dbo_Warehouse";

        long statement = 0;
        try {
            statement = this.sqlite.prepareStatement(query);
            this.sqlite.executeStatement(statement);

            while (this.sqlite.nextStep(statement)) {
                int warehouseId = this.sqlite.getIntValue(statement, DictionaryColumn.ID);

                Warehouse warehouse = Warehouse.Build(
                        warehouseId,
                        this.sqlite.getStringValue(statement, DictionaryColumn.NAME)
                );

                warehouses.put(warehouseId, warehouse);
            }
        } catch (Exception exception) {
            Log.e("rep", exception.getMessage());
        } finally {
            if (statement > 0) {
                this.sqlite.closeStatement(statement);
            }
        }

        return warehouses;
    }

    /**
     * Maps unit id to Unit; getBy looks up the sale, purchase and base units in this single map.
     */
    protected SparseArray<Unit> getUnits() {
        SparseArray<Unit> units = new SparseArray<Unit>();
        String query = "SELECT unitId, name FROM dbo_Unit";

        long statement = 0;
        try {
            statement = this.sqlite.prepareStatement(query);
            this.sqlite.executeStatement(statement);

            while (this.sqlite.nextStep(statement)) {
                int unitId = this.sqlite.getIntValue(statement, DictionaryColumn.ID);

                Unit unit = Unit.Build(
                        unitId,
                        this.sqlite.getStringValue(statement, DictionaryColumn.NAME)
                );

                units.put(unitId, unit);
            }
        } catch (Exception exception) {
            Log.e("rep", exception.getMessage());
        } finally {
            if (statement > 0) {
                this.sqlite.closeStatement(statement);
            }
        }

        return units;
    }

    /**
     * Product columns in database.
     */
    final static class ProductColumn {

        /**
         * Zero-based positions of the result columns in the getBy SELECT; each value must equal
         * that column's place in the query.
         */
        private static final int ID = 0;
        private static final int UNIQUE_ID = 1;
        private static final int NAME = 2;
        private static final int WAREHOUSE_ID = 3;
        private static final int CATALOG_INDEX = 4;
        private static final int TRADE_INDEX = 5;
        private static final int SALE_UNIT_ID = 6;
        private static final int CATEGORY_ID = 7;
        /**
         * LOCAL_STOCK and LOCAL_RESERVED hold the converted, rounded quantities, while STOCK holds
         * the raw stock.
         */
        private static final int LOCAL_STOCK = 8;
        private static final int LOCAL_RESERVED = 9;
        private static final int PRODUCT_TYPE = 10;
        private static final int STOCK = 11;
        private static final int STOCK_MIN = 12;
        private static final int STOCK_MAX = 13;
        private static final int PROMO_NET_PRICE = 14;
        private static final int PROMO_GROSS_PRICE = 15;
        private static final int PROMO_DATE_BEGIN = 16;
        private static final int PROMO_DATE_END = 17;
        private static final int DEFAULT_PRICE_ID = 18;
        private static final int UNIT_ID = 19;
        private static final int PURCHASE_UNIT_ID = 20;
        private static final int DISCOUNTABLE = 21;
        private static final int PROMO_PRICE_DISCOUNTABLE = 22;
        private static final int TAX_SALE_VALUE = 23;
        private static final int TAX_PURCHASE_VALUE = 24;
        private static final int PURCHASE_NET_PRICE = 25;
        private static final int PURCHASE_GROSS_PRICE = 26;
        private static final int CONVERSION_RATE = 27;
        private static final int BARCODE = 28;
        private static final int WARNING = 29;
        private static final int SHOW_WARNING = 30;
        private static final int CATEGORY_TREE_ID = 31;
        private static final int LOCALISATION = 32;
        public static final int PROMO_DISCOUNT_PERCENT = 33;
    }

    /**
     * Dictionary columns in database.
     */
    final static class DictionaryColumn {

        /**
         * Positions shared by the dictionary queries: id first, name second, and parent id third
         * where the query selects it.
         */
        private static final int ID = 0;
        private static final int NAME = 1;

        private static final int PARENT_ID = 2;

    }

}
