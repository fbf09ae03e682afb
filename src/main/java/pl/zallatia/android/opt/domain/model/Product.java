/*
 * Holds one product's data as seen from one warehouse: names and indexes, units, category, stock
 * levels, promotion prices and dates, tax rates, purchase prices and warning text. Instances are
 * made through the static Build methods. The entity-based Build looks up the warehouse, the three
 * units and the category, turns null numbers into defaults, and hands everything to the
 * many-argument Build, which copies each value onto a fresh object. Queries such as isAvailable,
 * the stock limit checks and isActivePromotion compute their answers from the stored fields on
 * each call. The location path fields keep whatever Build received until updateLocationTreePath
 * refills them through the repository shared by every instance.
 */
package pl.zallatia.android.opt.domain.model;

import android.graphics.Bitmap;

import java.util.Date;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.location.Location;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.repository.location.LocationRepository;
import pl.zallatia.android.wapromobile.repository.location.LocationTreeRepository;
import pl.zallatia.android.wapromobile.utils.DateComparator;

public class Product {
    /**
     * Marker for a missing double, tested by hasPromoNetPrice and hasPromoGrossPrice. Build from
     * an entity stores this marker for a missing promo price.
     */
    public static final double DOUBLE_NULL = Double.MAX_VALUE;
    /**
     * Marker for a missing int. hasProductType compares productType with it, and hasDefaultPriceId
     * compares defaultPriceId with the same marker.
     */
    public static final int PRODUCT_TYPE_NULL = -2147483488;

    /**
     * Plain int type codes. isService and isDeposit compare productType with ProductTypeType
     * values, not with these constants.
     */
    public static final int PRODUCT_TYPE_PRODUCT            = 0;
    public static final int PRODUCT_TYPE_SERVICE            = 1;
    public static final int PRODUCT_TYPE_PACKAGE            = 2;
    public static final int PRODUCT_TYPE_PRODUCT2           = 3;
    public static final int PRODUCT_TYPE_MATERIAL           = 4;
    public static final int PRODUCT_TYPE_DEPOSIT            = 5;

    /**
     * The string value of each constant, not its Java name, is the key text. For example,
     * ProductDocumentPosition holds "DocumentPos" and ProductProducerIndex holds "IndexProducer",
     * so names and values differ.
     */
    public static final String ProductName = "Name";
    public static final String ProductCatalogIndex = "CatalogIndex";
    public static final String ProductTradeIndex = "TradeIndex";
    public static final String ProductDocumentPosition = "DocumentPos";
    public static final String ProductWarehouseName = "WarehouseName";
    public static final String ProductCategoryName = "ProductCategoryName";
    public static final String ProductTypeId = "ProductTypeId";
    public static final String ProductTypeIcon = "ProductTypeIcon";
    public static final String ProductAvailable = "Available";
    public static final String ProductStockAvailable = "StockAvailable";
    public static final String ProductActivePromotion = "ActivePromotion";
    public static final String ProductUnitName = "UnitName";
    public static final String ProductNetPrice = "NetPrice";
    public static final String ProductGrossPrice = "GrossPrice";
    public static final String ProductLocalisation = "Localisation";
    public static final String ProductCategoryId = "CategoryId";
    public static final String ProductCategoryTreeId = "CategoryTreeId";
    public static final String ProductDynamicLocalisation = "ProductDynamicLocalisation";
    public static final String ProductProducerIndex = "IndexProducer";

    /**
     * Static repositories shared by every Product. They are created once when the class loads, and
     * updateLocationTreePath queries lr.
     */
    public static final LocationRepository lr;
    public static final LocationTreeRepository ltr;

    static {
        // Both repositories are built with a null argument. Any exception is rethrown unchecked,
        // which makes class loading fail with ExceptionInInitializerError, and every later use of
        // Product then fails too. The throw also lets the compiler accept the final fields as
        // assigned on every path.
        try {
            lr = new LocationRepository(null);
            ltr = new LocationTreeRepository(null);
        } catch (Exception ex){
            throw new RuntimeException(ex);
        }
    }

    /**
     * Instances are created only through Build here. Until Build assigns them, every field keeps
     * its Java default.
     */
    protected Product() {

    }

    /**
     * Builds from a stored product and its per-warehouse row, and prodWarehouse must not be null.
     * The warehouse, the three units and the category must all be found, or the call ends in a
     * NullPointerException. Null boxed numbers become 0, except promo prices, which become
     * DOUBLE_NULL. Conversion rate is always 0.0 and
     * category tree is null. Category id is 0, and the location paths stay null until
     * updateLocationTreePath runs.
     */
    public static Product Build(pl.zallatia.android.wapromobile.entity.product.Product entity, ProductWarehouse prodWarehouse) throws Exception {
        // Pobranie danych związanych z domyślnym magazynem.
        Warehouse warehouse = null;
        {
            // The warehouse id comes from the per-warehouse row, not from the product entity. The
            // domain Warehouse keeps only that id and the entity's name.
            pl.zallatia.android.wapromobile.entity.dictionary.Warehouse warehouseEntity =
                    pl.zallatia.android.wapromobile.entity.dictionary.Warehouse.find(prodWarehouse.getWarehouseId());

            warehouse = Warehouse.Build(prodWarehouse.getWarehouseId(),
                    warehouseEntity.getName());
        }

        // Pobieranie danych dotyczących jednostek miary.
        Unit saleUnit = null, purchaseUnit = null, unit = null;
        {
            // Each of the three unit ids is looked up separately, even when sale, purchase and
            // base unit share one id. Each domain Unit keeps only the id and name read from its
            // entity.
            pl.zallatia.android.wapromobile.entity.unit.Unit saleUnitEntity =
                    pl.zallatia.android.wapromobile.entity.unit.Unit.find(prodWarehouse.getSaleUnitId());
            pl.zallatia.android.wapromobile.entity.unit.Unit purchaseUnitEntity =
                    pl.zallatia.android.wapromobile.entity.unit.Unit.find(prodWarehouse.getPurchaseUnitId());
            pl.zallatia.android.wapromobile.entity.unit.Unit unitEntity =
                    pl.zallatia.android.wapromobile.entity.unit.Unit.find(prodWarehouse.getUnitId());

            saleUnit = Unit.Build(saleUnitEntity.getUnitId(), saleUnitEntity.getName());

            purchaseUnit = Unit.Build(purchaseUnitEntity.getUnitId(), purchaseUnitEntity.getName());

            unit = Unit.Build(unitEntity.getUnitId(), unitEntity.getName());
        }

        // Pobranie danych na temat kategorii produktu
        ProductCategory category = null;
        {
            // The category is looked up through the product entity's category id, not the
            // warehouse row. The third Build argument is passed as 0.
            pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory categoryEntity =
                    pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory.find(entity.getCategoryId());

            // TODO Czy potrzebny category index ?
            category = ProductCategory.Build(categoryEntity.getCategoryId(), categoryEntity.getName(), 0);
        }

        // Arguments must line up with the long Build signature position by position. Stocks,
        // prices, unit ids and the default price id come from prodWarehouse; names, indexes, tax
        // and promotion data come from the entity. Example: a null promo net price becomes
        // DOUBLE_NULL, so hasPromoNetPrice later returns false, while a null local stock becomes 0
        // and makes isAvailable false when nothing is reserved.
        return Product.Build(entity.getProductId(),
                             prodWarehouse.getProductUniqueId(),
                             entity.getName(), entity.getName2(), entity.getFullName(),
                             entity.getCatalogIndex(), entity.getTradeIndex(),
                             warehouse,
                             saleUnit, purchaseUnit, unit, category,
                             prodWarehouse.getLocalStock() != null ? prodWarehouse.getLocalStock().doubleValue() : 0,
                             prodWarehouse.getLocalReserved() != null ? prodWarehouse.getLocalReserved().doubleValue() : 0,
                             prodWarehouse.getStock() != null ? prodWarehouse.getStock().doubleValue() : 0,
                             prodWarehouse.getStockMinimum() != null ? prodWarehouse.getStockMinimum().doubleValue() : 0,
                             prodWarehouse.getStockMaximum() != null ? prodWarehouse.getStockMaximum().doubleValue() : 0,
                             entity.getProductType(),
                             entity.getPromoNetPrice() != null ? entity.getPromoNetPrice().doubleValue() : DOUBLE_NULL,
                             entity.getPromoGrossPrice() != null ? entity.getPromoGrossPrice().doubleValue() : DOUBLE_NULL,
                             entity.getPromoDateBeg(), entity.getPromoDateEnd(),
                             prodWarehouse.getDefaultPriceId(),
                             entity.getDiscountable(), entity.getPromoPriceDiscountable(),
                             entity.getTaxSaleValue() != null ? entity.getTaxSaleValue().doubleValue() : 0,
                             entity.getTaxPurchaseValue() != null ? entity.getTaxPurchaseValue().doubleValue() : 0,
                             prodWarehouse.getPurchaseNetPrice() != null ? prodWarehouse.getPurchaseNetPrice().doubleValue() : 0,
                             prodWarehouse.getPurchaseGrossPrice() != null ? prodWarehouse.getPurchaseGrossPrice().doubleValue() : 0,
                             0.0, // Kurs
                             entity.getBarCode(),
                             entity.getWarning(), entity.getShowWarning(),
                             null,
                             entity.getLocalisation(),
                             entity.getPromoDiscountPercent() != null ? entity.getPromoDiscountPercent().doubleValue() : 0,
                             0, null, null, entity.getIndexProducer()
        );
    }

    /**
     * Copies every argument onto a new Product with no checks, so nulls and sentinel values pass
     * through unchanged. Some fields are not parameters: priceType starts at PriceNoPrice, and the
     * capitalised IndexProducer, Producer, CN_Code, Country, thumbnail and attachment stay at
     * their defaults until their setters run. indexProducer set here is the field read by
     * getProducerIndex, not the one read by GetIndexProducer.
     */
    public static Product Build(int productId, int uniqueId,
                                String name, String name2, String fullName,
                                String catalogIndex, String tradeIndex,
                                Warehouse warehouse,
                                Unit saleUnit, Unit purchaseUnit, Unit unit,
                                ProductCategory category,
                                double localStock, double localReserved,
                                double stock,
                                double stockMin, double stockMax,
                                int type,
                                double promoNetPrice, double promoGrossPrice,
                                java.util.Date promoDateBegin, java.util.Date promoDateEnd,
                                int defaultPriceId,
                                boolean discountable, boolean promoPriceDiscountable,
                                double taxSaleValue, double taxPurchaseValue,
                                double purchaseNetPrice, double purchaseGrossPrice,
                                double conversionRate,
                                String barcode,
                                String warning, boolean showWarning,
                                ProductCategoryTree categoryTree,
                                String localisation,
                                double promoDiscountPercent, int categoryId, String locationTreePath,
                                String locationTreePathIds, String indexProducer
    ) {
        Product product = new Product();

        product.productId = productId;
        product.productUniqueId = uniqueId;
        product.name = name;
        product.name2 = name2;
        product.FullName = fullName;

        product.catalogIndex = catalogIndex;
        product.tradeIndex = tradeIndex;

        product.warehouse = warehouse;

        product.saleUnit = saleUnit;
        product.purchaseUnit = purchaseUnit;
        product.unit = unit;

        product.category = category;

        product.localStock = localStock;
        product.localReserved = localReserved;
        product.productType = type;
        product.stock = stock;

        product.stockMinimum = stockMin;
        product.stockMaximum = stockMax;

        product.promoNetPrice = promoNetPrice;
        product.promoGrossPrice = promoGrossPrice;
        product.promoDateBegin = promoDateBegin;
        product.promoDateEnd = promoDateEnd;

        product.defaultPriceId = defaultPriceId;
        // Price type has no Build parameter. It stays PriceNoPrice until setPriceType changes it.
        product.priceType = CalculatedPriceType.PriceNoPrice;

        product.discountable = discountable;
        product.promoPriceDiscountable = promoPriceDiscountable;
        product.promoDiscountPercent = promoDiscountPercent;

        product.taxSaleValue = taxSaleValue;
        product.taxPurchaseValue = taxPurchaseValue;

        product.purchaseNetPrice = purchaseNetPrice;
        product.purchaseGrossPrice = purchaseGrossPrice;

        product.conversionRate = conversionRate;

        product.barcode = barcode;
        product.warning = warning;
        product.showWarning = showWarning;

        product.categoryTree = categoryTree;
        product.localisation = localisation;
        product.locationTreePath = locationTreePath;
        product.locationTreePathIds = locationTreePathIds;
        product.indexProducer = indexProducer;

        return product;
    }

    /**
     * Id produktu
     */
    private int productId;

    /**
     * Id unikalny dla produktu w danym magazynie.
     */
    private int productUniqueId;

    /**
     * Nazwa produktu
     */
    private String name;

    /**
     * Druga nazwa produktu.
     */
    private String name2;

    /**
     * Pełna nazwa produktu.
     */
    private String FullName;

    /**
     * Indeks katalogowy produktu
     */
    private String catalogIndex;

    /**
     * Indeks handlowy produktu.
     */
    private String tradeIndex;

    /**
     * Indeks producenta produktu
     */
    private String indexProducer;

    /**
     * Separate from indexProducer above. Only SetIndexProducer writes it and only GetIndexProducer
     * reads it; Build leaves it null.
     */
    private String IndexProducer;

    /**
     * Producent produktu
     */
    private String Producer;

    /**
     * Magazyn, dla którego dane w produkcie.
     */
    private Warehouse warehouse;

    /**
     * Jednostka miary przy sprzedaży.
     */
    private Unit saleUnit;

    /**
     * Jednostka miary przy zakupie.
     */
    private Unit purchaseUnit;

    /**
     * Jednostka miary dla produktu.
     */
    private Unit unit;

    /**
     * Kategoria produktu.
     */
    private ProductCategory category;

    /**
     * Drzewo hierarchi kategorii produktu.
     */
    private ProductCategoryTree categoryTree;

    /**
     * Stock z magazynu lokalnego
     */
    private double localStock;

    /**
     * Rezerwacje z magazynu lokalnego
     */
    private double localReserved;

    /**
     * Ilość dostępna w określonym magazynie zdalnym.
     */
    private double stock;

    /**
     * Compared against PRODUCT_TYPE_NULL by hasProductType and against ProductTypeType values by
     * isService and isDeposit. It can be replaced after building through setProductType.
     */
    private int productType;

    /**
     * In the limit checks below, a limit of 0, or one equal to Const.KMaxIlosc as a float, means
     * no limit.
     */
    private double stockMinimum;
    private double stockMaximum;

    /**
     * Promocja wg netto
     */
    private double promoNetPrice;

    /**
     * Promocja wg brutto
     */
    private double promoGrossPrice;

    /**
     * Od kiedy (data) obowiązuje promocja.
     */
    private Date promoDateBegin;

    /**
     * Do kiedy (data) obowiązuje promocja.
     */
    private Date promoDateEnd;

    /**
     * Domyślna kategoria cenowa.
     */
    private int defaultPriceId;

    /**
     * Flaga czy produt podlega rabatowaniu
     */
    private boolean discountable;

    /**
     * Flaga czy produt promocyjny podlega rabatowaniu
     */
    private boolean promoPriceDiscountable;

    /**
     * Procentowa wartość promocji na produkcie
     */
    private double promoDiscountPercent;

    /**
     * Stawka VAT podana w procentach przy sprzedaży
     */
    private double taxSaleValue;

    /**
     * Stawka VAT podana w procentach przy zakupie
     */
    private double taxPurchaseValue;

    /**
     * Cena zakupowa wg netto
     */
    private double purchaseNetPrice;

    /**
     * Cena zakupowa wg brutto
     */
    private double purchaseGrossPrice;

    /**
     * Kurs waluty produktowej
     */
    private double conversionRate;

    /**
     * Kod kreskowy produktu
     */
    private String barcode;

    /**
     * Podana w ceeneństwie cena produktu
     */
    private CalculatedPriceType priceType;

    /**
     * Warning text and the flag telling whether to show it are stored as given. No logic here ties
     * the two together.
     */
    private String warning;
    private boolean showWarning;

    /**
     * Set only through SetCN_Code and SetCountry; Build leaves both null.
     */
    private String CN_Code;
    private String Country;

    /**
     * Readable location path, paired with locationTreePathIds below, which holds the id path of
     * the same location. Both come from Build arguments, which the entity-based Build passes as
     * null, or from updateLocationTreePath.
     */
    private String locationTreePath;

    private String locationTreePathIds;


    /**
     * Zwraca wartość id produktu.
     */
    public int getProductId() {
        return productId;
    }


    /***
     * Metoda odświeżająca cześć produktu odpowiedzialną za lokalizacje.
     * */
    public String updateLocationTreePath(){
        // Starting with an empty path means that when no location is assigned, the method returns
        // "" and leaves both stored paths as they were.
        String path  = "";
        Location loc;
        // The lookup is keyed on productId alone, not productUniqueId. When a location is found,
        // both path fields are overwritten together, even if the names path is null.
        if((loc = lr.findAssignedLocation(productId)) != null){
            path = loc.getFullPathNames();
            locationTreePath = path;
            locationTreePathIds = loc.getFullPath();
        }

        // Guards against getFullPathNames returning null. In that case the field holds null, but
        // callers receive "".
        return path != null ? path : "";
    }

    /**
     * Zwraca wartość unikalnego id produktu.
     */
    public int getUniqueId() {
        return productUniqueId;
    }

    /**
     * Zwraca pierwszą nazwę produktu.
     */
    public String getName() {
        return name;
    }

    /**
     * Zwraca drugą nazwę produktu.
     */
    public String getName2() {
        return name2;
    }

    /**
     * Zwraca indeks katalogowy produktu.
     */
    public String getCatalogIndex() {
        return catalogIndex;
    }

    /**
     * Zwraca indeks handlowy produktu.
     */
    public String getTradeIndex() {
        return tradeIndex;
    }

    /**
     * Zwraca indeks producenta produktu.
     */
    public String getProducerIndex() {
        return indexProducer;
    }

    /**
     * Zwraca magazyn dla którego dla produktu.
     */
    public Warehouse getWarehouse() {
        return warehouse;
    }

    /**
     * Zwraca jednostkę miary dla sprzedaży.
     */
    public Unit getSaleUnit() {
        return saleUnit;
    }

    /**
     * Zwraca jednostkę miary dla zakupu.
     */
    public Unit getPurchaseUnit() {
        return purchaseUnit;
    }

    /**
     * Zwraca jednostkę miary dla produktu.
     */
    public Unit getUnit() {
        return unit;
    }

    /**
     * Zwraca kategorię produktu.
     */
    public ProductCategory getCategory() {
        return category;
    }

    /**
     * Zwraca drzewo dla danej hierarchi kategori.
     */
    public ProductCategoryTree getCategoryTree() {
        return categoryTree;
    }

    /**
     * Zwraca stock z magazynu lokalnego
     */
    public double getLocalStock() {
        return localStock;
    }

    /**
     * Zwraca rezerwację z magazynu lokalnego
     */
    public double getLocalReserved() {
        return localReserved;
    }

    /**
     * Same result as getFullName; both spellings are kept side by side.
     */
    public String GetFullName() {
        return getFullName();
    }

    /**
     * Falls back to the first name when the full name is null or empty. It returns null only when
     * both the full name and the name are missing.
     */
    public String getFullName() {
        if(FullName == null || FullName.equals(""))
            return name;

        return FullName;
    }

    /**
     * Chooses the first non-null text from full name, name and second name, or "" if all three are
     * null. It then cuts the text to the ProductNameLength parameter, with 80 passed as the
     * fallback value. Example: a 100-character name with a limit of 80 keeps the first 80
     * characters and appends "..", giving 82 characters. A limit of 0 yields "..", and a negative
     * limit makes substring throw StringIndexOutOfBoundsException.
     */
    public String getFullNameWithParameterCheck()
    {
        String nazwa = GetFullName();
        int maxLength = ParameterManager.getInteger(ParameterType.ProductNameLength, 80);

        if (nazwa == null)
            nazwa = getName();

        // Reached with null only when both the full name and the name are null.
        if (nazwa == null)
            nazwa = getName2();

        if (nazwa == null)
            nazwa = "";

        int length = nazwa.length();
        if (length > maxLength)
        {
            // Inside this branch length exceeds maxLength, so min always yields maxLength.
            maxLength = Math.min(length, maxLength);
            nazwa = nazwa.substring(0, maxLength);
            nazwa += "..";
        }

        return nazwa;
    }

    /**
     * These getters return fields that only the Set methods below write. They stay null for a
     * freshly built product.
     */
    public String GetIndexProducer() { return IndexProducer; }

    public String GetCN_Code() { return CN_Code; }

    public String GetCountry() { return Country; }

    public String GetProducer() { return Producer; }

    /**
     * Replaces the full name after building. Passing null or "" makes getFullName fall back to the
     * first name again.
     */
    public void SetFullName(String pFullName) {
        FullName = pFullName;
    }

    public void SetIndexProducer(String pIndexProducer) {
        IndexProducer = pIndexProducer;
    }

    public void SetCN_Code(String pCN_Code) {
        CN_Code = pCN_Code;
    }

    public void SetCountry(String pCountry) {
        Country = pCountry;
    }

    public void SetProducer(String pProducer) {
        Producer = pProducer;
    }

    /**
     * Local stock minus local reservations, which can be negative. Example: stock 5 and reserved 7
     * give -2.
     */
    public double getAvailableStock() {
        return (localStock - localReserved);
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * False only when productType holds the PRODUCT_TYPE_NULL marker.
     */
    public boolean hasProductType() {
        return (productType != PRODUCT_TYPE_NULL);
    }

    public double getStockMinimum() {
        return stockMinimum;
    }

    public double getStockMaximum() {
        return stockMaximum;
    }

    public double getStock() {
        return stock;
    }

    public double getPromoNetPrice() {
        return promoNetPrice;
    }

    public double getPromoGrossPrice() {
        return promoGrossPrice;
    }

    public Date getPromoDateBegin() {
        return promoDateBegin;
    }

    public Date getPromoDateEnd() {
        return promoDateEnd;
    }

    public int getDefaultPriceId() {
        return defaultPriceId;
    }

    /**
     * Exact comparison works because the DOUBLE_NULL marker is stored unchanged. A real price
     * equal to Double.MAX_VALUE would also read as missing.
     */
    public boolean hasPromoNetPrice() {
        return promoNetPrice != Product.DOUBLE_NULL;
    }

    public boolean hasPromoGrossPrice() {
        return promoGrossPrice != Product.DOUBLE_NULL;
    }

    public boolean hasPromoDateBegin() {
        return (promoDateBegin != null);
    }

    public boolean hasPromoDateEnd() {
        return (promoDateEnd != null);
    }

    /**
     * Uses PRODUCT_TYPE_NULL as the missing-id marker. The entity-based Build passes the warehouse
     * row's default price id through unchanged.
     */
    public boolean hasDefaultPriceId() {
        return (defaultPriceId != PRODUCT_TYPE_NULL);
    }

    public boolean isDiscountable() {
        return discountable;
    }

    public boolean isPromoPriceDiscountable() {
        return promoPriceDiscountable;
    }

    public double getTaxSaleValue() {
        return taxSaleValue;
    }

    public double getTaxPurchaseValue() {
        return taxPurchaseValue;
    }

    public double getPurchaseNetPrice() {
        return purchaseNetPrice;
    }

    public double getPurchaseGrossPrice() {
        return purchaseGrossPrice;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public String getBarcode() {
        return barcode;
    }

    public CalculatedPriceType getPriceType() {
        return priceType;
    }

    public void setPriceType(CalculatedPriceType priceType) {
        this.priceType = priceType;
    }

    /**
     * A limit of 0 or the KMaxIlosc value counts as no limit. That value is narrowed to float and
     * widened back before comparing. The test is strict: with a maximum of 10, stock 12 gives true
     * and stock 10 gives false. It uses the remote stock field, not the local stock.
     */
    public boolean MaximumStockExceeded()
    {
        if (stockMaximum == 0)
            return false;

        if (stockMaximum == Const.KMaxIlosc.floatValue())
            return false;

        return (stock > stockMaximum);
    }

    /**
     * Mirrors the maximum check with a strict less-than. With a minimum of 5, stock 5 gives false
     * and stock 4 gives true.
     */
    public boolean MinimumStockExceeded()
    {
        if (stockMinimum == 0)
            return false;

        if (stockMinimum == Const.KMaxIlosc.floatValue())
            return false;

        return (stock < stockMinimum);
    }

    /**
     * Same difference as getAvailableStock. Zero or a negative value counts as unavailable.
     */
    public boolean isAvailable()
    {
        return ((localStock - localReserved) > 0);
    }

    /**
     * Needs both promotion dates set; if either is null, the answer is false. The current date is
     * taken fresh on each call, so the result can change between calls on the same object. A
     * comparison result of 0 against either end counts as inside the range.
     */
    public boolean isActivePromotion()
    {
        if (!hasPromoDateBegin() || !hasPromoDateEnd())
            return false;

        Date currentDate = new Date();

        int iCompareBegin = DateComparator.compareDate(currentDate, this.getPromoDateBegin(), false);
        int iCompareEnd = DateComparator.compareDate(currentDate, this.getPromoDateEnd(), false);
        return ((iCompareBegin >= 0) && (iCompareEnd <= 0));
    }

    /**
     * Compares with ProductTypeType values, not with the PRODUCT_TYPE_* constants declared above.
     */
    public boolean isService() {
        return (productType == ProductTypeType.Service.getValue());
    }

    public boolean isDeposit() {
        return (productType == ProductTypeType.Deposit.getValue());
    }

    public String getWarning() {
        return warning;
    }

    public boolean isShowWarning() {
        return showWarning;
    }

    /**
     * Turns a null localisation into "" for callers.
     */
    public String getLocalisation() {
        return localisation == null ? "" : localisation;
    }

    /**
     * Can be null until updateLocationTreePath finds an assigned location, because the
     * entity-based Build passes null here.
     */
    public String getLocationTreePath() {
        return locationTreePath;
    }

    public String getLocationTreePathIds() {
        return locationTreePathIds;
    }

    public double getPromoDiscountPercent() {
        return promoDiscountPercent;
    }


    // niezmapowane
    private String localisation;


    //#######################################################################
    //  dodane nie do api
    //#######################################################################

    //Miniatura produktu
    private Bitmap _thumbnail;
    /**
     * Separates "thumbnail already set" from "no image". setThumbnail(null) still marks the
     * thumbnail as loaded, while getThumbnail returns null.
     */
    private boolean _thumbnailIsLoad;
    public void setThumbnail(Bitmap thumbnail) {
        _thumbnail = thumbnail;
        _thumbnailIsLoad = true;
    }
    public Bitmap getThumbnail() {
        return _thumbnail;
    }
    public boolean thumbnailIsLoad() {
        return _thumbnailIsLoad;
    }

    // Załącznik binarny do produktu.
    private AttributeBinaryValue _attributeBinaryValue;
    /**
     * Binary attachment set after building; Build leaves it null.
     */
    public void setAttributeBinaryValue(AttributeBinaryValue attributeBinaryValue) { _attributeBinaryValue = attributeBinaryValue; }
    public AttributeBinaryValue getAttributeBinaryValue() { return _attributeBinaryValue; }
}
