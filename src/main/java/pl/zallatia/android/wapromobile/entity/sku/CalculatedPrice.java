/*
 * Works out the unit price, discount and price type for one product line, and builds the list of
 * alternative prices a user can pick from. An instance is bound to a customer (or none) and a
 * trade operation. initialize loads product, promotion and purchase data and resolves the base and
 * target units. calculate must come after it: it reads those fields and tries price sources in a
 * fixed order through helper lookups, which write straight into the shared _priceId, _discount,
 * _netPrice and _grossPrice fields. The static getPriceList uses no instance state; it runs one
 * SQL query per price source and turns each row into a ProductPriceInfo scaled to the chosen unit,
 * with unit scaling done as ratios of conversion rates at DECIMAL128 precision.
 */
package pl.zallatia.android.wapromobile.entity.sku;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroupPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductPriceRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.DateComparator;

/**
 * An instance holds the inputs that initialize copies in and the outcome that calculate writes,
 * and the getters expose that outcome; clone copies the state so a line can be recalculated
 * without changing the instance it came from.
 */
public class CalculatedPrice implements Cloneable
{
    public DbExecuteSingleQuery getProductPriceQuery()
    {
        return _productPriceQuery;
    }

    public void setProductPriceQuery(DbExecuteSingleQuery value)
    {
        _productPriceQuery = value;
    }
    private DbExecuteSingleQuery _productPriceQuery;
    /**
     * Unit in which the warehouse record keeps its prices, looked up by product unique id and
     * warehouse unit id; when no stored unit matches, one made by
     * ProductUnit.createFakeProductUnit is used instead.
     */
    private ProductUnit _baseProductUnit;
    private Customer _customer;
    /**
     * Either the rate passed to initialize or, when that is null, the target unit's own conversion
     * rate.
     */
    private BigDecimal _currConversionRate;
    /**
     * _discount, _netPrice and _grossPrice are the result fields: initialize sets them to zero,
     * and calculate and its helpers overwrite them as each price source is tried.
     */
    private BigDecimal _discount;
    private BigDecimal _grossPrice;
    /**
     * Conversion rate of the target unit divided by that of the base unit; calculate multiplies
     * the final amounts by it when its rozliczMnoznik argument is true.
     */
    private BigDecimal _multiplier;

    private BigDecimal _netPrice;
    private BigDecimal _promoDiscountPercent;
    /**
     * Unit the caller wants the price expressed in, resolved with the same key shape and fallback
     * as the base unit.
     */
    private ProductUnit _newUnit;
    /**
     * Id of the price list whose ProductPrice row getPrice reads; null after initialize until a
     * price source sets it.
     */
    private Integer _priceId;
    private Integer _productCategoryId;
    private Boolean _productDiscountable;
    private Integer _productId;

    private Date _productPromoDateBegin;
    private Date _productPromoDateEnd;
    private BigDecimal _productPromoGrossPrice;
    private BigDecimal _productPromoNetPrice;
    private Boolean _productPromoPriceDiscountable;
    private BigDecimal _productTaxPurchaseValue;
    private BigDecimal _productTaxSaleValue;
    private Integer _productType;
    private Integer _productUniqueId;
    /**
     * Price list configured for the warehouse record; both null and -1 mean none is set, and
     * calculate treats either as no default price.
     */
    private Integer _productWarehouseDefaultPriceId;
    private BigDecimal _productWarehousePurchaseGrossPrice;
    private BigDecimal _productWarehousePurchaseNetPrice;
    private Integer _productWarehouseUnitId;
    /**
     * Package-private, so code in the same package can read the source chosen by calculate without
     * the getter.
     */
    CalculatedPriceType _priceType;
    private TradeOperationType _tradeOperation;

    /**
     * Each instance builds its own repositories; the promotional path of the static getPriceList
     * cannot reach them and creates a separate ProductPriceRepository.
     */
    private final ProductPriceRepository _productPriceRepository = new ProductPriceRepository(null);
    private final IndividualPriceRepository _indIndividualPriceRepository = new IndividualPriceRepository(null);
    private final CustomerGroupPriceRepository _cuCustomerGroupPriceRepository = new CustomerGroupPriceRepository(null);
    private final ProductUnitRepository _productUnitRepository = new ProductUnitRepository(null);


    /**
     * Set to true by calculate when the price comes from an individual group price, a group
     * category price or a group price; it starts false and nothing in this class sets it back to
     * false.
     */
    public boolean grPrice = false;

    public boolean isGrPrice()
    {
        return grPrice;
    }

    /**
     * Fallback name for a loaded row whose Name column is null; the last-price queries select null
     * as Name but also pass an override name, which takes precedence.
     */
    private static final String PriceConcretePriceName = "Konkretna cena";
    /**
     * Name and description of the purchase price entry that getPriceList adds when purchase prices
     * are visible.
     */
    private static final String PricePurchaseName = "Cena zakupu";
    private static final String PricePurchaseDescription = "Cena zakupu z kartoteki";
    /**
     * Name of the promotional list entry; its description starts as PricePromotionalDescription
     * and is replaced by PricePromotionalDiscountDescription when a promotional percentage is
     * applied.
     */
    private static final String PricePromotionalName = "Promocja";
    private static final String PricePromotionalDiscountDescription = "Rabat promocyjny";
    private static final String PriceDefaultDescription = "Cena z kartoteki";
    private static final String PriceCustomerGroupPrefDescription = "Cena preferowana dla grupy cenowej";
    private static final String PriceCustomerGroupDescription = "Cena z kartoteki z rabatem dla grupy";
    private static final String PriceProductCategoryDescription = "Cena grupy cenowej dla kategorii";
    private static final String PriceIndvCustomerGroupDescription = "Cena indyw. grupy cenowej na artykuł";
    private static final String PriceIndvCustomerDescription = "Cena indywidualna kontrahenta";
    /**
     * Override names for the two last-customer-price lists: this one for local trade documents,
     * PriceLastCustomerPriceSaleName for warehouse document details.
     */
    private static final String PriceLastCustomerPriceName = "Ostatnia cena kontrahenta";
    private static final String PriceLastCustomerPriceDescription = "Ostatnia cena i rabat udzielone kontrahentowi";
    private static final String PriceLastCustomerPriceSaleName = "Ostatnia cena kontrahenta (s.Mag)";
    private static final String PriceLastCustomerSalesPriceDescription = "Ostatnia cena i rabat kontrahenta (sprzedaż w Mag)";
    private static final String PricePromotionalDescription = "Cena promocyjna";

    /**
     * Bare constructor that clone uses to get an empty instance; the public constructors reach it
     * through the two-argument one.
     */
    private CalculatedPrice() throws LibraryException, Exception
    {
    }

    /**
     * Sets only the customer and the trade operation. initialize must run before calculate,
     * because calculate reads the product, unit and multiplier fields that initialize fills. A
     * null customer selects the no-customer path in calculate.
     */
    public CalculatedPrice(Customer customer, TradeOperationType tradeOperation) throws LibraryException, Exception
    {
        this();
        this._tradeOperation = tradeOperation;
        this._customer = customer;
    }

    /**
     * Convenience constructor that feeds initialize from a ProductWarehouse and its Product, so
     * both must be non-null; newUnitId picks the target unit and currConversionRate may be null.
     */
    public CalculatedPrice(Customer customer, TradeOperationType tradeOperation, ProductWarehouse productWarehouse, Integer newUnitId, BigDecimal currConversionRate) throws Exception
    {
        this(customer, tradeOperation);
        this.initialize(productWarehouse.getProductId(),
                productWarehouse.getProductUniqueId(),
                productWarehouse.getProduct().getCategoryId(),
                productWarehouse.getProduct().getDiscountable(),
                productWarehouse.getProduct().getPromoDateBeg(),
                productWarehouse.getProduct().getPromoDateEnd(),
                productWarehouse.getProduct().getPromoNetPrice(),
                productWarehouse.getProduct().getPromoGrossPrice(),
                productWarehouse.getProduct().getPromoPriceDiscountable(),
                productWarehouse.getProduct().getTaxSaleValue(),
                productWarehouse.getProduct().getTaxPurchaseValue(),
                productWarehouse.getUnitId(),
                productWarehouse.getDefaultPriceId(),
                productWarehouse.getPurchaseNetPrice(),
                productWarehouse.getPurchaseGrossPrice(),
                newUnitId,
                currConversionRate,
                productWarehouse.getProduct().getPromoDiscountPercent(),
                productWarehouse.getProduct().getProductType()
        );
    }

    /**
     * Copies the product, promotion, tax and warehouse values into fields, resolves the base and
     * target units, resets the result to no price with zero amounts, and derives the unit
     * multiplier. All of its repository lookups happen here, so calling it again with other
     * arguments prepares the product data and the result fields afresh for calculate.
     */
    public void initialize(Integer productId, Integer productUniqueId, Integer productCategoryId,
                           Boolean productDiscountable, Date productPromoDateBegin, Date productPromoDateEnd,
                           BigDecimal productPromoNetPrice, BigDecimal productPromoGrossPrice,
                           Boolean productPromoPriceDiscountable, BigDecimal productTaxSaleValue,
                           BigDecimal productTaxPurchaseValue, Integer productWarehouseUnitId,
                           Integer productWarehouseDefaultPriceId, BigDecimal productWarehousePurchaseNetPrice,
                           BigDecimal productWarehousePurchaseGrossPrice, Integer newUnitId, BigDecimal currConversionRate,
                           BigDecimal promoDiscountPercent,
                           Integer productType) throws Exception
    {
        this._productId = productId;
        this._productUniqueId = productUniqueId;
        this._productCategoryId = productCategoryId;
        this._productDiscountable = productDiscountable;
        this._productPromoDateBegin = productPromoDateBegin;
        this._productPromoDateEnd = productPromoDateEnd;
        _promoDiscountPercent = promoDiscountPercent;

        this._productPromoNetPrice = productPromoNetPrice;
        this._productPromoGrossPrice = productPromoGrossPrice;
        this._productPromoPriceDiscountable = productPromoPriceDiscountable;

        this._productTaxSaleValue = productTaxSaleValue;
        this._productTaxPurchaseValue = productTaxPurchaseValue;
        this._productType = productType;
        this._productWarehouseUnitId = productWarehouseUnitId;
        this._productWarehouseDefaultPriceId = productWarehouseDefaultPriceId;
        this._productWarehousePurchaseNetPrice = productWarehousePurchaseNetPrice;
        this._productWarehousePurchaseGrossPrice = productWarehousePurchaseGrossPrice;

        // The base unit key is the product unique id plus the warehouse unit id; a missing row is
        // replaced so that later reads of its conversion rate have an object to work with.
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("ProductUniqueId", this._productUniqueId);
        identity.addValue("UnitId", productWarehouseUnitId);
        this._baseProductUnit = (ProductUnit) _productUnitRepository.find(identity) ;
        if (this._baseProductUnit == null)
            this._baseProductUnit = ProductUnit.createFakeProductUnit(this._productUniqueId, productWarehouseUnitId);

        // The target unit is resolved from newUnitId with the same key shape and the same
        // fallback.
        EntityIdentity newUnitIdentity = new EntityIdentity();
        newUnitIdentity.addValue("ProductUniqueId", this._productUniqueId);
        newUnitIdentity.addValue("UnitId", newUnitId);
        _newUnit = (ProductUnit) _productUnitRepository.find(newUnitIdentity);
        if(this._newUnit == null)
            this._newUnit = ProductUnit.createFakeProductUnit(this._productUniqueId,newUnitId);

        // Starting values that calculate relies on: without a customer, with the date outside any
        // promotion and no default price, the outcome stays at zero with type PriceNoPrice.
        this._priceType = CalculatedPriceType.PriceNoPrice;
        this._priceId = null;
        this._discount = BigDecimal.ZERO;
        this._netPrice = BigDecimal.ZERO;
        this._grossPrice = BigDecimal.ZERO;
        // The caller's rate takes precedence; otherwise the target unit's conversion rate is used,
        // and BigDecimal.ONE only when there is no target unit object.
        this._currConversionRate = (currConversionRate != null) ? currConversionRate : ((this._newUnit != null) ? this._newUnit.getConversionRate() : BigDecimal.ONE);

        this._multiplier = BigDecimal.ONE;
        // Multiplier = target rate / base rate at DECIMAL128 precision. Example: base unit rate 1
        // and target box rate 12 give 12, so a per-piece price of 2.50 becomes 30.00 when
        // calculate applies it. A zero base rate makes the division throw ArithmeticException.
        this._multiplier = this._multiplier.multiply((_newUnit != null) ? _newUnit.getConversionRate() : BigDecimal.ONE).divide((_baseProductUnit != null) ? _baseProductUnit.getConversionRate() : BigDecimal.ONE, MathContext.DECIMAL128);
    }

    /**
     * Builds a new instance through the private constructor and copies state field by field. Units
     * are cloned, boxed numbers and dates go through Cloner.clone, and the customer and trade
     * operation are shared by reference. The new instance's field initialisers create its own
     * repositories.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        CalculatedPrice calculatedPrice = null;
        try
        {
            calculatedPrice = new CalculatedPrice();
            calculatedPrice._customer = this._customer;
            calculatedPrice._tradeOperation = this._tradeOperation;

            // Units are cloned rather than shared, so the copy's units can change without
            // affecting this instance.
            calculatedPrice._baseProductUnit = (ProductUnit) this._baseProductUnit.clone();
            calculatedPrice._newUnit = (ProductUnit) this._newUnit.clone();

            // The type is resolved again from its numeric value, which gives the constant
            // registered for that value.
            calculatedPrice._priceType = CalculatedPriceType.getProductPriceType(this._priceType.getValue());

            // Each copied value goes through Cloner.clone instead of a plain assignment.
            calculatedPrice._priceId = Cloner.clone(this._priceId);
            calculatedPrice._discount = Cloner.clone(this._discount);
            calculatedPrice._netPrice = Cloner.clone(this._netPrice);
            calculatedPrice._grossPrice = Cloner.clone(this._grossPrice);
            calculatedPrice._currConversionRate = Cloner.clone(this._currConversionRate);
            calculatedPrice._multiplier = Cloner.clone(this._multiplier);
            calculatedPrice._productId = Cloner.clone(this._productId);
            calculatedPrice._productCategoryId = Cloner.clone(this._productCategoryId);
            calculatedPrice._productDiscountable = Cloner.clone(this._productDiscountable);
            calculatedPrice._productPromoDateBegin = Cloner.clone(this._productPromoDateBegin);
            calculatedPrice._productPromoDateEnd = Cloner.clone(this._productPromoDateEnd);
            calculatedPrice._productPromoNetPrice = Cloner.clone(this._productPromoNetPrice);
            calculatedPrice._productPromoGrossPrice = Cloner.clone(this._productPromoGrossPrice);
            calculatedPrice._productPromoPriceDiscountable = Cloner.clone(this._productPromoPriceDiscountable);
            calculatedPrice._productTaxSaleValue = Cloner.clone(this._productTaxSaleValue);
            calculatedPrice._productTaxPurchaseValue = Cloner.clone(this._productTaxPurchaseValue);
            calculatedPrice._productUniqueId = Cloner.clone(this._productUniqueId);
            calculatedPrice._productWarehouseUnitId = Cloner.clone(this._productWarehouseUnitId);
            calculatedPrice._productWarehouseDefaultPriceId = Cloner.clone(this._productWarehouseDefaultPriceId);
            calculatedPrice._productWarehousePurchaseNetPrice = Cloner.clone(this._productWarehousePurchaseNetPrice);
            calculatedPrice._productWarehousePurchaseGrossPrice = Cloner.clone(this._productWarehousePurchaseGrossPrice);

        } catch (Exception e)
        {

            // Any failure is printed and not rethrown, so the caller receives a partly filled
            // copy, or null if the private constructor itself threw.
            e.printStackTrace();
        }

        return calculatedPrice;
    }

    public CalculatedPriceType getPriceType()
    {
        return this._priceType;
    }

    public void setPriceType(CalculatedPriceType value)
    {
        this._priceType = value;
    }

    public BigDecimal getDiscount()
    {
        return this._discount;
    }

    public void setDiscount(BigDecimal value)
    {
        this._discount = value;
    }

    public BigDecimal getNetPrice()
    {
        return this._netPrice;
    }

    public void setNetPrice(BigDecimal value)
    {
        this._netPrice = value;
    }

    /**
     * Sets the net price and derives the gross price from it with DocumentMath.calculateGross and
     * the given tax value; the one-argument setter changes the net price alone.
     */
    public void setNetPrice(BigDecimal value, BigDecimal partTaxValue)
    {
        this._netPrice = value;
        this._grossPrice = DocumentMath.calculateGross(this._netPrice, partTaxValue);
    }

    public BigDecimal getGrossPrice()
    {
        return this._grossPrice;
    }

    public void setGrossPrice(BigDecimal value)
    {
        this._grossPrice = value;
    }

    /**
     * Mirror of the two-argument net setter: the gross price is taken as given and the net price
     * is derived with DocumentMath.calculateNet.
     */
    public void setGrossPrice(BigDecimal value, BigDecimal partTaxValue)
    {
        this._grossPrice = value;
        this._netPrice = DocumentMath.calculateNet(this._grossPrice, partTaxValue);
    }

    public Integer getPriceId()
    {
        return this._priceId;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public CalculatedPrice setPriceId(Integer value)
    {
        this._priceId = value;
        return this;
    }

    /**
     * Chooses a price source and fills type, price id, discount, net and gross. A non-sale
     * operation with purchase prices viewable, or a package product, takes purchase prices. With a
     * customer it tries the last customer price (parameter 2 or 3), then the individual customer
     * price, the individual group price, the group category price, the group price and finally the
     * default price, with a promotion checked for list-price sources. Without a customer it tries
     * the promotion, then the default price. It returns false only for a customer with no source
     * and no default price.
     */
    public boolean calculate(Date eDate, boolean rozliczMnoznik) throws Exception
    {
        // Records how the chosen source delivers its amounts. A value of 1 means only a price list
        // id was found and getPrice must still load net and gross; 2 means net and gross are
        // already loaded. Any other value keeps the loaded amounts but clears the discount.
        int priceSourceId = -1;
        // Purchase path: trade operations other than Sale when ViewPurchasePrices is on, and
        // package products for any operation, take the warehouse purchase prices with no discount
        // and no price id.
        if ((_tradeOperation != TradeOperationType.Sale && ParameterManager.getBoolean(ParameterType.ViewPurchasePrices)) || _productType == ProductTypeType.Package.getValue())
        {
            _priceType = CalculatedPriceType.PriceDefault;
            _discount = BigDecimal.ZERO;
            _netPrice = this._productWarehousePurchaseNetPrice;
            _grossPrice = this._productWarehousePurchaseGrossPrice;

            // A missing purchase price yields zero instead of null, so the multiplier step at the
            // end can run.
            _netPrice = _netPrice == null ? BigDecimal.ZERO : _netPrice;
            _grossPrice = _grossPrice == null ? BigDecimal.ZERO : _grossPrice;

        } else if (_customer != null)
        {
            // Jest Kontrahent

            if (ParameterManager.getInteger(ParameterType.LastCustomerPrice, 1) == 2 && lastCustPriceExists(_customer, _productUniqueId))
            {
                // With a customer, LastCustomerPrice 2 looks for the latest sale of this product
                // to the customer in warehouse document details. lastCustPriceExists has already
                // written net, gross and discount when it returns true, so source 2 keeps those
                // values. The parameter defaults to 1, which skips both last-price checks.
                priceSourceId = 2;
                _priceType = CalculatedPriceType.PriceLastCustomerPrice;
            } else if (ParameterManager.getInteger(ParameterType.LastCustomerPrice, 1) == 3 && lastCustPriceLocalExists(_customer, _productUniqueId))
            {
                // Value 3 does the same from local trade documents through
                // lastCustPriceLocalExists; if the store it checks has no row, the individual
                // price chain runs instead.
                _priceType = CalculatedPriceType.PriceLastCustomerPrice;
                priceSourceId = 2;
            } else
            {
                // 1. Sprawdzenie Cen indywidualnych
                priceSourceId = getIndividualPrice(PriceSourceType.AppCardCustomer, _customer.getCustomerId(), _productUniqueId);

                // A found individual price with a positive PriceMode takes precedence;
                // getIndividualPrice has already copied its price id, discount, net and gross. Any
                // row found, whatever its mode, has already written its values into those fields,
                // and a mode of zero or below falls through to the group's individual price.
                if (priceSourceId > 0)
                {
                    _priceType = CalculatedPriceType.PriceIndvCustomer;
                } else
                {

                    // Group-level individual price keyed by the customer's group id; its PriceMode
                    // sets priceSourceId in the same way.
                    priceSourceId = getIndividualPrice(PriceSourceType.AppCardCustomerPriceGroup, _customer.getGroupId(), _productUniqueId);

                    if (priceSourceId > 0)
                    {
                        _priceType = CalculatedPriceType.PriceIndvCustomerGroup;
                        grPrice = true;
                    } else
                    {
                        // 4. Sprawdzenie Ceny grupowej dla kategorii
                        if (getGroupCategoryPrice(_customer.getGroupId(), _productCategoryId))
                        {
                            // Group category price: a CustomerGroupPrice row for the customer's
                            // group and this product's category supplies the price id and
                            // discount, so source 1 still needs getPrice for the amounts.
                            _priceType = CalculatedPriceType.PriceProductCategory;
                            priceSourceId = 1;
                            grPrice = true;
                        } else
                        {
                            // 5. Sprawdzenie Ceny grupowej
                            if (getGroupPrice(this._productUniqueId, _customer.getGroupId()))
                            {
                                // Group price: the group's own price list has a row for this
                                // product, and getGroupPrice has set the price id and the group
                                // discount.
                                _priceType = CalculatedPriceType.PriceCustomerGroup;
                                priceSourceId = 1;
                                grPrice = true;
                            } else
                            {
                                // No source and no default price: the method returns false before
                                // the promotion and multiplier steps, leaving whatever the lookups
                                // above wrote.
                                if ((_productWarehouseDefaultPriceId == null) || (_productWarehouseDefaultPriceId.compareTo(-1) == 0))
                                {
                                    return false;
                                } else
                                {
                                    // Default price fallback: the warehouse default list supplies
                                    // the price id, and getGrDiscount supplies the group discount
                                    // or zero.
                                    priceSourceId = 1;
                                    this._priceId = this._productWarehouseDefaultPriceId;
                                    this._priceType = CalculatedPriceType.PriceDefault;
                                    this._discount = getGrDiscount(this._productUniqueId, _customer.getGroupId());
                                }
                            }
                        }
                    }
                }
            }
            // W tym miejscu zostały juz pobrane wszelkie ceny poza cenami promocyjnymi
            if (priceSourceId == 1)
            {
                // Only list-price sources (priceSourceId 1) consider a promotion, and only for
                // customers flagged as in promotion; isInPromotion must return non-null here. For
                // sources other than 1 and 2 the discount is cleared after this block.
                boolean applyPrice = false;
                // Sprawdzenie Ceny promocyjnej
                if (_customer.isInPromotion().booleanValue() == true)
                    applyPrice = getPromotionalPrice(_productPromoDateBegin, _productPromoDateEnd, _productPromoNetPrice, _productPromoGrossPrice, _productPromoPriceDiscountable, eDate);
                // When no promotional price applies, the amounts come from the price list.
                // getPromotionalPrice may still have set type PricePromotional and the promotional
                // percentage as discount: with 10 percent and a list net of 100.00, the result is
                // 100.00 net, discount 10, type PricePromotional.
                if (!applyPrice)
                {
                    getPrice(this._productUniqueId);

                    // _productDiscountable must be non-null; a non-discountable product loses
                    // whatever discount the source or the promotion gave.
                    if (!_productDiscountable.booleanValue())
                        _discount = BigDecimal.ZERO;

                }
            } else if (priceSourceId != 2)
                _discount = BigDecimal.ZERO;

        } else
        {
            // Konkretny dokument, czyli "Bez kontrahenta"
            if (getPromotionalPrice(_productPromoDateBegin, _productPromoDateEnd, _productPromoNetPrice, _productPromoGrossPrice, _productPromoPriceDiscountable, eDate) == false)
            {
                // D. Cena zdefiniowana dla artykułu, czyli  SkuWarehouse.DefaultPriceId
                if (this._productWarehouseDefaultPriceId != null && this._productWarehouseDefaultPriceId.compareTo(-1) != 0)
                {
                    // Without a customer only the promotion and the warehouse default price are
                    // considered. When the promotion is not applied, a default price sets the type
                    // to PriceDefault and clears any discount the promotion check set.
                    this._priceType = CalculatedPriceType.PriceDefault;
                    this._discount = BigDecimal.ZERO;
                    this._priceId = this._productWarehouseDefaultPriceId;
                    this.getPrice(this._productUniqueId);
                }
            }
        }

        // rozliczMnoznik converts the per-base-unit amounts into the target unit and sets each to
        // two decimal places with DocumentMath.Round. Example: net 2.50 with multiplier 12 gives
        // 30.00; with multiplier 0.5 it gives 1.25.
        if (rozliczMnoznik == true)
        {
            this._netPrice = this._netPrice.multiply(this._multiplier, MathContext.DECIMAL128).setScale(2, DocumentMath.Round);
            this._grossPrice = this._grossPrice.multiply(this._multiplier, MathContext.DECIMAL128).setScale(2, DocumentMath.Round);
        }

        return true;
    }

    /**
     * Looks up an IndividualPrice by source type, source id and product. On a hit it copies price
     * id, discount, net and gross into the result fields and returns the row's PriceMode;
     * otherwise it returns -1 and leaves the fields untouched. Callers treat only values above
     * zero as a match.
     */
    Integer getIndividualPrice(PriceSourceType priceSourceType, Integer sourceId, Integer productUniqueId) throws Exception
    {
        Integer priceSourceId = -1;
        IndividualPrice indIndividualPrice = null;

        EntityIdentity identity = new EntityIdentity();
        identity.addValue("SourceType", priceSourceType.getValue());
        identity.addValue("SourceId", sourceId);
        identity.addValue("ProductUniqueId", productUniqueId);
        indIndividualPrice = (IndividualPrice) _indIndividualPriceRepository.find(identity);

        if (indIndividualPrice != null)
        {
            priceSourceId = indIndividualPrice.getPriceMode();
            this._priceId = indIndividualPrice.getPriceId();
            this._discount = indIndividualPrice.getDiscount();
            this._netPrice = indIndividualPrice.getNetPrice();
            this._grossPrice = indIndividualPrice.getGrossPrice();
        }

        return priceSourceId;
    }

    /**
     * Looks up the CustomerGroupPrice row for a group and a product category; on a hit it stores
     * the row's price id and discount and returns true. No amounts are loaded here; calculate
     * leaves that to getPrice.
     */
    boolean getGroupCategoryPrice(Integer groupId, Integer categoryId) throws Exception
    {
        boolean ret = false;

        EntityIdentity identity = new EntityIdentity();
        identity.addValue("GroupId", groupId);
        identity.addValue("CategoryId", categoryId);
        CustomerGroupPrice cuCustomerGroupPrice = (CustomerGroupPrice) _cuCustomerGroupPriceRepository.find(identity);

        if (cuCustomerGroupPrice != null)
        {
            ret = true;
            this._priceId = cuCustomerGroupPrice.getPriceId();
            this._discount = cuCustomerGroupPrice.getDiscount();
        }

        return ret;
    }

    /**
     * Discount that goes with the default price for a customer group, read from the cached
     * dictionary. A group with its own price list gives its discount directly. A group without one
     * gives it only when the product has some ProductPrice row, found with find1 on the product id
     * alone. A null group id, an unknown group or no such row gives zero.
     */
    private BigDecimal getGrDiscount(Integer productUniqueId, Integer customerGroupId) throws Exception
    {
        CustomerGroup customerGroup = null;

        if(customerGroupId != null)
            customerGroup = (CustomerGroup) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CustomerGroup,customerGroupId);

        if(customerGroup != null && customerGroup.getPriceId() != null)
        {
            return customerGroup.getDiscount();

        } else if(customerGroup != null && customerGroup.getPriceId() == null)
        {
            EntityIdentity identity = new EntityIdentity();
            identity.addValue("ProductUniqueId",productUniqueId);
            ProductPrice productPrice = (ProductPrice) _productPriceRepository.find1(identity);
            if(productPrice != null)
                return customerGroup.getDiscount();
        }

        return BigDecimal.ZERO;
    }

    /**
     * Checks whether the customer group has a price list and this product has a price in it. On
     * success it stores that list's id and the group discount and returns true, leaving the
     * amounts to getPrice. A null group id, a group without PriceId or a missing product price
     * returns false with the fields untouched.
     */
    boolean getGroupPrice(Integer productUniqueId, Integer customerGroupId) throws Exception
    {
        CustomerGroup customerGroup = null;

        if(customerGroupId != null)
            customerGroup = (CustomerGroup) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CustomerGroup,customerGroupId );

        if (customerGroup != null && customerGroup.getPriceId() != null)
        {
            EntityIdentity identity = new EntityIdentity();
            identity.addValue("ProductUniqueId",productUniqueId);
            identity.addValue("PriceId",customerGroup.getPriceId());
            ProductPrice groupPrice = (ProductPrice) _productPriceRepository.find(identity);

            if (groupPrice != null)
            {
                this._priceId = groupPrice.getPriceId();
                this._discount = customerGroup.getDiscount();
                return true;
            }
        }

        return false;
    }

    /**
     * Delegates with the Product's promotion fields, read from the Product rather than from the
     * values copied by initialize.
     */
    boolean getPromotionalPrice(Product product, Date eDate)
    {
        return getPromotionalPrice(product.getPromoDateBeg(),
                product.getPromoDateEnd(),
                product.getPromoNetPrice(),
                product.getPromoGrossPrice(),
                product.getPromoPriceDiscountable(),
                eDate
                );
    }

    /**
     * Decides the promotion for theDate. Inside the range the type becomes PricePromotional
     * whatever the outcome. A non-zero promotional percentage only sets the discount and returns
     * false, so the caller still loads the list price. Otherwise the promotional net and gross
     * replace the result, with null read as zero, and the method returns true only when both are
     * non-zero; in that case a non-discountable promotion clears the discount, and a discountable
     * one keeps the earlier discount.
     */
    boolean getPromotionalPrice(Date promoDateBegin, Date promoDateEnd, BigDecimal promoNetPrice, BigDecimal promoGrossPrice, Boolean promoPriceDiscountable, Date theDate)
    {
        boolean ret = false;

        // If any of the three dates is null, or theDate falls outside begin..end as judged by
        // DateComparator.compareDate (a result of 0 counts as inside), every field stays as it was
        // and the method returns false.
        if (theDate != null && promoDateBegin != null && promoDateEnd != null && (DateComparator.compareDate(theDate, promoDateBegin, false) >= 0) && (DateComparator.compareDate(theDate, promoDateEnd, false) <= 0))
        {
            _priceType = CalculatedPriceType.PricePromotional;

            if (_promoDiscountPercent != null && _promoDiscountPercent.doubleValue() != 0)
            {
                this._discount = Cloner.clone(this._promoDiscountPercent);
            } else
            {
                this._netPrice = promoNetPrice != null ? promoNetPrice : BigDecimal.ZERO;
                this._grossPrice = promoGrossPrice != null ? promoGrossPrice : BigDecimal.ZERO;
                // Zero promotional amounts give no usable promotional price: the result keeps
                // those zeros with type PricePromotional, but returning false sends calculate on
                // to the list or default price, which overwrites them when one exists.
                if (promoNetPrice != null && promoGrossPrice != null && (promoNetPrice.doubleValue() != 0 && promoGrossPrice.doubleValue() != 0))
                {
                    // promoPriceDiscountable must be non-null on this path.
                    if (!promoPriceDiscountable.booleanValue())
                        this._discount = BigDecimal.ZERO;
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Loads net and gross from the ProductPrice row for this product and _priceId. A null price id
     * or a missing row sets both to zero, so amounts from an earlier source are not kept.
     */
    private void getPrice(Integer productUniqueId) throws Exception
    {
        ProductPrice productPrice = null;

        if (this._priceId != null)
        {
            EntityIdentity identity = new EntityIdentity();
            identity.addValue("ProductUniqueId", productUniqueId);
            identity.addValue("PriceId", this._priceId);
            productPrice = (ProductPrice) _productPriceRepository.find(identity);
        }

        if (productPrice != null)
        {
            this._netPrice = productPrice.getNetPrice();
            this._grossPrice = productPrice.getGrossPrice();
        } else
        {
            this._netPrice = BigDecimal.ZERO;
            this._grossPrice = BigDecimal.ZERO;
        }
    }

    /**
     * Sale uses the product's sale tax value; every other trade operation uses the purchase tax
     * value.
     */
    private static BigDecimal getTaxValue(ProductWarehouse productWarehouse, TradeOperationType tradeOperation)
    {
        BigDecimal value;
        if (tradeOperation == TradeOperationType.Sale)
        {
            value = productWarehouse.getProduct().getTaxSaleValue();
        } else
        {
            value = productWarehouse.getProduct().getTaxPurchaseValue();
        }

        return value;
    }

    /**
     * Overload without an override name, so row names come from the query.
     */
    private static List<ProductPriceInfo> loadPrices(DbExecuteSingleQuery query, ProductWarehouse productWarehouse, CalculatedPriceType priceType, BigDecimal taxValue, BigDecimal productUnitMultiplier, PriceForm priceForm, String descriptionName,boolean viewPriceMode) throws Exception
    {
        return loadPrices(query, productWarehouse, priceType, taxValue, productUnitMultiplier,priceForm ,descriptionName,null,viewPriceMode);
    }

    /**
     * Runs the query and turns each row into a ProductPriceInfo. The columns Name, NetPrice,
     * GrossPrice, Discount and UnitId must be present; a null value becomes the fallback name,
     * zero or no unit. Amounts are scaled by productUnitMultiplier divided by the row unit's
     * conversion rate and passed to DocumentMath.roundToBigDecimal with 2 places.
     */
    private static List<ProductPriceInfo> loadPrices(DbExecuteSingleQuery query, ProductWarehouse productWarehouse, CalculatedPriceType priceType, BigDecimal taxValue, BigDecimal productUnitMultiplier, PriceForm priceForm, String descriptionName, String overrideName,boolean viewPriceMode) throws Exception
    {
        IDataReader executeReader;
        List<ProductPriceInfo> productPriceInfos = new ArrayList<ProductPriceInfo>();
        // The reader comes from the database named by Configuration, reached through the
        // application context.
        executeReader = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector().executeReader(query);
        while (executeReader.nextResult())
        {
            // Nazwa
            int nameIdx = executeReader.getOrdinal("Name");
            //Cena netto
            int netPriceIdx = executeReader.getOrdinal("NetPrice");
            //Cena brutto
            int grossPriceIdx = executeReader.getOrdinal("GrossPrice");
            //Rabat
            int discountIdx = executeReader.getOrdinal("Discount");
            //Jednostka
            int unitIdIdx = executeReader.getOrdinal("UnitId");

            // A null Name falls back to PriceConcretePriceName, and an overrideName replaces
            // either value below.
            String name = executeReader.isDBNull(nameIdx) ? PriceConcretePriceName : executeReader.getString(nameIdx);
            BigDecimal netPrice = executeReader.isDBNull(netPriceIdx) ? BigDecimal.ZERO : executeReader.getReal(netPriceIdx);
            BigDecimal grossPrice = executeReader.isDBNull(grossPriceIdx) ? BigDecimal.ZERO : executeReader.getReal(grossPriceIdx);
            BigDecimal discount = executeReader.isDBNull(discountIdx) ? BigDecimal.ZERO : executeReader.getReal(discountIdx);
            // A null UnitId leaves the caller's multiplier unchanged.
            Integer unitId = executeReader.isDBNull(unitIdIdx) ? null : executeReader.getInt32(unitIdIdx);
            BigDecimal multiplier = productUnitMultiplier;
            if (unitId != null)
            {
                ProductUnit productUnit = ProductUnit.find(productWarehouse.getProductUniqueId(), unitId);
                if (productUnit == null)
                    productUnit = ProductUnit.createFakeProductUnit(productWarehouse.getProductUniqueId(), unitId);

                // Example: productUnitMultiplier is 6 (sale unit rate 6 over main rate 1). A list
                // row with UnitId 1 whose unit rate is 1 keeps 6, so net 10.00 shows as 60.00. A
                // last-price row recorded in the rate-6 unit gives 6/6 = 1, so its 60.00 stays
                // 60.00.
                multiplier = multiplier.divide(productUnit.getConversionRate(), MathContext.DECIMAL128);
            }

            ProductPriceInfo productPriceInfo = new ProductPriceInfo();
            if (overrideName != null)
                name = overrideName;

            productPriceInfo.setName(name);
            productPriceInfo.setDiscount(discount);

            // When RecountVAT is off (it defaults to false) and viewPriceMode is on, both net and
            // gross are set as view prices without a tax value. Otherwise only the form chosen by
            // priceForm is set, together with the tax value.
            if (!ParameterManager.getBoolean(ParameterType.RecountVAT,false) && viewPriceMode)
                productPriceInfo.setViewPrice(DocumentMath.roundToBigDecimal(netPrice.multiply(multiplier, MathContext.DECIMAL128), 2),DocumentMath.roundToBigDecimal(grossPrice.multiply(multiplier, MathContext.DECIMAL128), 2));
            else
            {
                if (priceForm == PriceForm.KNetto)
                    productPriceInfo.setNetPrice(DocumentMath.roundToBigDecimal(netPrice.multiply(multiplier, MathContext.DECIMAL128), 2), taxValue);
                else
                    productPriceInfo.setGrossPrice(DocumentMath.roundToBigDecimal(grossPrice.multiply(multiplier, MathContext.DECIMAL128), 2), taxValue);
            }

            // Description and type are the same for every row of one query and mark which source
            // the row came from.
            productPriceInfo.setDescription(descriptionName);
            productPriceInfo.setPriceType(priceType);
            productPriceInfos.add(productPriceInfo);
        }
        // The reader is closed once the last row has been read.
        executeReader.close();
        return productPriceInfos;
    }

    /**
     * Variant of loadPrices that always sets view prices and scales every row by
     * productUnitMultiplier alone, without regard to priceForm, tax or RecountVAT.
     */
    private static List<ProductPriceInfo> loadPricesLight(DbExecuteSingleQuery query, CalculatedPriceType priceType, BigDecimal productUnitMultiplier, String descriptionName, String overrideName) throws Exception
    {
        IDataReader executeReader;
        List<ProductPriceInfo> productPriceInfos = new ArrayList<ProductPriceInfo>();
        executeReader = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector().executeReader(query);
        BigDecimal multiplier = productUnitMultiplier;
        while (executeReader.nextResult())
        {
            // Nazwa
            int nameIdx = executeReader.getOrdinal("Name");
            //Cena netto
            int netPriceIdx = executeReader.getOrdinal("NetPrice");
            //Cena brutto
            int grossPriceIdx = executeReader.getOrdinal("GrossPrice");
            //Rabat
            int discountIdx = executeReader.getOrdinal("Discount");
            //Jednostka
            int unitIdIdx = executeReader.getOrdinal("UnitId");

            String name = executeReader.isDBNull(nameIdx) ? PriceConcretePriceName : executeReader.getString(nameIdx);
            BigDecimal netPrice = executeReader.isDBNull(netPriceIdx) ? BigDecimal.ZERO : executeReader.getReal(netPriceIdx);
            BigDecimal grossPrice = executeReader.isDBNull(grossPriceIdx) ? BigDecimal.ZERO : executeReader.getReal(grossPriceIdx);
            BigDecimal discount = executeReader.isDBNull(discountIdx) ? BigDecimal.ZERO : executeReader.getReal(discountIdx);
            // Jednostka jest odczytywana, ale nie wpływa na cenę
            if (!executeReader.isDBNull(unitIdIdx))
                executeReader.getInt32(unitIdIdx);

            ProductPriceInfo productPriceInfo = new ProductPriceInfo();
            if (overrideName != null)
                name = overrideName;

            productPriceInfo.setName(name);
            productPriceInfo.setDiscount(discount);

            // Example: multiplier 6 with row net 10.00 and gross 12.30 gives view prices of 60.00
            // and 73.80 after DocumentMath.roundToBigDecimal with 2 places.
            productPriceInfo.setViewPrice(DocumentMath.roundToBigDecimal(netPrice.multiply(multiplier, MathContext.DECIMAL128), 2), DocumentMath.roundToBigDecimal(grossPrice.multiply(multiplier, MathContext.DECIMAL128), 2));

            productPriceInfo.setDescription(descriptionName);
            productPriceInfo.setPriceType(priceType);
            productPriceInfos.add(productPriceInfo);
        }
        executeReader.close();
        return productPriceInfos;
    }

    /**
     * Collects every price the user might choose for a product, in a fixed order: warehouse list
     * prices; then, for a customer, group list prices, the group's preferred price, group category
     * prices, and group and customer individual prices; then the promotion and the purchase price;
     * then, for a customer, the last local and last warehouse prices. Without a customer only the
     * list prices, the promotion and the purchase price can appear. Nothing is selected or
     * deduplicated, and each entry carries its CalculatedPriceType.
     */
    public static List<ProductPriceInfo> getPriceList(Customer customer, ProductWarehouse productWarehouse, TradeOperationType tradeOperation, Integer unitIdOverride, PriceForm priceForm, Date currentDate, boolean purchaseIsVisible, BigDecimal conversionRate,boolean viewPriceMode) throws Exception
    {
        List<ProductPriceInfo> productPriceInfos = new ArrayList<ProductPriceInfo>();
        Product product = productWarehouse.getProduct();
        // The tax value follows the trade operation and is passed to every entry except the
        // purchase price, which always uses the purchase tax value.
        BigDecimal taxValue = getTaxValue(productWarehouse, tradeOperation);

        // Multiplier from the main warehouse unit to the displayed unit; with DetailSaveMode 1 it
        // stays 1, so amounts show per main unit.
        BigDecimal productUnitMultiplier = BigDecimal.ONE;
        if (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 1)
        {
            Integer mainUnitId = productWarehouse.getUnitId();
            ProductUnit mainUnit = ProductUnit.find(productWarehouse.getProductUniqueId(), mainUnitId);
            if (mainUnit == null)
                mainUnit = ProductUnit.createFakeProductUnit(productWarehouse.getProductUniqueId(), mainUnitId);

            Integer productUnitId;
            // An explicit unitIdOverride takes precedence; otherwise Sale uses the warehouse sale
            // unit and other operations use the purchase unit.
            if (unitIdOverride != null)
                productUnitId = unitIdOverride;
            else
            {
                if (tradeOperation == TradeOperationType.Sale)
                    productUnitId = productWarehouse.getSaleUnitId();
                else
                    productUnitId = productWarehouse.getPurchaseUnitId();
            }
            ProductUnit productUnit = ProductUnit.find(productWarehouse.getProductUniqueId(), productUnitId);
            if (productUnit == null)
                productUnit = ProductUnit.createFakeProductUnit(productWarehouse.getProductUniqueId(), productUnitId);

            BigDecimal rightConversionRate = (mainUnit != null) ? mainUnit.getConversionRate() : BigDecimal.ONE;
            BigDecimal leftConversionRate = (productUnit != null) ? productUnit.getConversionRate() : BigDecimal.ONE;
            // Displayed unit rate divided by main unit rate. Example: main rate 1 and sale unit
            // rate 6 give 6; main rate 6 with an override to a rate-1 unit gives about 0.1667 at
            // DECIMAL128 precision.
            productUnitMultiplier = leftConversionRate.divide(rightConversionRate, MathContext.DECIMAL128);

        }
        // 1. Cena ewidencjonowana w SkuWarehouse (PriceSource.SkuWarehouse) Price i PrientPriceProp
        //// 1.1 Ze zdef. ceny domyślnej jako artykułu jako dokumentu (ProductWarehouse.DefaultPriceId)
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameterSingleValue> queryParameterList = new ArrayList<DbParameterSingleValue>();
        // Every price list row for the product, with zero discount and a constant UnitId of 1, so
        // loadPrices divides by that unit's rate.
        query.setQueryTemplate("SELECT P.Name ,PP.NetPrice, PP.GrossPrice, 0.0 as Discount, 1 as UnitId FROM dbo_ProductPrice PP JOIN dbo_Price P ON PP.PriceId=P.PriceId WHERE PP.ProductUniqueId=@ProductUniqueId");
        queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
        query.addParameterListWithValue(queryParameterList);
        productPriceInfos.addAll(loadPrices(query, productWarehouse, CalculatedPriceType.PriceDefault, taxValue, productUnitMultiplier, priceForm, PriceDefaultDescription,viewPriceMode));

        // 2. Ceny w grupie kontrahenta (PriceSource.CustomerPriceGroup) PrientPriceProp.PrientPriceGroupProp
        if (customer != null)
        {
            // 2.1 ceny z kartoteki z rabatem grupy (CustomerGroup.PriceId IS NULL)
            {
                DbExecuteSingleQuery _query = new DbExecuteSingleQuery();
                List<DbParameterSingleValue> _queryParameterList = new ArrayList<DbParameterSingleValue>();
                // Returns rows only when the group has no price list of its own and a non-zero
                // discount: every list price of the product, each paired with the group discount.
                // A group with PriceId set returns no rows here.
                String _queryTemplate = "SELECT P.Name,PP.NetPrice,PP.GrossPrice, coalesce( CG.Discount, 0.0 ) as Discount, 1 as UnitId FROM dbo_ProductPrice PP JOIN dbo_Price P ON PP.PriceId=P.PriceId JOIN dbo_CustomerGroup CG ON CG.GroupId=@GroupId WHERE PP.ProductUniqueId=@ProductUniqueId AND CG.PriceId IS NULL AND CG.Discount<>0.0";
                _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
                _queryParameterList.add(new DbParameterSingleValue("@GroupId", DbType.Integer, customer.getGroupId()));
                _query.setQueryTemplate(_queryTemplate);
                _query.addParameterListWithValue(_queryParameterList);

                productPriceInfos.addAll(loadPrices(_query, productWarehouse, CalculatedPriceType.PriceCustomerGroup, taxValue, productUnitMultiplier, priceForm, PriceCustomerGroupDescription,viewPriceMode));
            }

            // 2.2 cena preferowana grupy (CustomerGroup.PriceId -> ProductPrice)
            {
                DbExecuteSingleQuery _query = new DbExecuteSingleQuery();
                List<DbParameterSingleValue> _queryParameterList = new ArrayList<DbParameterSingleValue>();
                // The single price from the group's own price list, paired with the group
                // discount; no rows when the group has no PriceId or the product has no price in
                // that list.
                String _queryTemplate = "SELECT P.Name, PP.NetPrice, PP.GrossPrice, coalesce( CG.Discount, 0.0 ) as Discount, 1 as UnitId FROM dbo_ProductPrice PP JOIN dbo_Price P ON PP.PriceId=P.PriceId JOIN dbo_CustomerGroup CG ON CG.GroupId=@GroupId AND CG.PriceId=PP.PriceId WHERE PP.ProductUniqueId=@ProductUniqueId ";
                _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
                _queryParameterList.add(new DbParameterSingleValue("@GroupId", DbType.Integer, customer.getGroupId()));
                _query.setQueryTemplate(_queryTemplate);
                _query.addParameterListWithValue(_queryParameterList);

                productPriceInfos.addAll(loadPrices(_query, productWarehouse, CalculatedPriceType.PriceCustomerGroup, taxValue, productUnitMultiplier, priceForm, PriceCustomerGroupPrefDescription,viewPriceMode));
            }
        }
        // 3. Ceny w kategorii grup kontrahentów (PriceSource.CustomerPriceGroup)
        if (customer != null)
        {
            DbExecuteSingleQuery _query = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> _queryParameterList = new ArrayList<DbParameterSingleValue>();
            // Prices from CustomerGroupPrice for the group and the product's category, joined to
            // the product's price in the same list, with that row's discount.
            String _queryTemplate = "SELECT P.Name, PP.NetPrice, PP.GrossPrice, coalesce( CGP.Discount, 0.0 ) as Discount, 1 as UnitId FROM dbo_ProductPrice PP JOIN dbo_Price P ON PP.PriceId=P.PriceId JOIN dbo_CustomerGroupPrice CGP ON CGP.GroupId = @GroupId AND CGP.CategoryId = @CategoryId WHERE PP.ProductUniqueId = @ProductUniqueId AND CGP.PriceId=PP.PriceId ";
            _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            _queryParameterList.add(new DbParameterSingleValue("@GroupId", DbType.Integer, customer.getGroupId()));
            _queryParameterList.add(new DbParameterSingleValue("@CategoryId", DbType.Integer, product.getCategoryId()));
            _query.setQueryTemplate(_queryTemplate);
            _query.addParameterListWithValue(_queryParameterList);

            productPriceInfos.addAll(loadPrices(_query, productWarehouse, CalculatedPriceType.PriceProductCategory, taxValue, productUnitMultiplier, priceForm, PriceProductCategoryDescription,viewPriceMode));
        }

        // 4. Ceny indywidualne grup kontrahentów (PriceSource.CustomerPriceGroup)
        if (customer != null)
        {
            DbExecuteSingleQuery _query = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> _queryParameterList = new ArrayList<DbParameterSingleValue>();
            // Individual prices with PriceMode above zero. Mode 2 takes the amounts stored on the
            // individual price; any other positive mode takes them from the linked price list, and
            // only mode 1 keeps the individual discount. A missing list row leaves the amounts
            // null and P.Name null, which loadPrices reads as zero and as PriceConcretePriceName.
            String _queryTemplate = "SELECT P.Name, case IP.PriceMode when 2 then IP.NetPrice else PP.NetPrice end as NetPrice, case IP.PriceMode when 2 then IP.GrossPrice else PP.GrossPrice end as GrossPrice, case IP.PriceMode when 1 then coalesce( IP.Discount, 0.0 ) else 0.0 end as Discount, 1 as UnitId FROM dbo_IndividualPrice IP LEFT OUTER JOIN dbo_Price P ON P.PriceId = IP.PriceId LEFT OUTER JOIN dbo_ProductPrice PP ON PP.ProductUniqueId = IP.ProductUniqueId AND P.PriceId = PP.PriceId WHERE IP.SourceType = @SourceType AND IP.SourceId = @SourceId AND IP.ProductUniqueId = @ProductUniqueId AND IP.PriceMode>0";
            _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            _queryParameterList.add(new DbParameterSingleValue("@SourceType", DbType.Integer, PriceSourceType.AppCardCustomerPriceGroup.getValue()));
            // Source type AppCardCustomerPriceGroup with the customer's group id selects
            // group-level rows.
            _queryParameterList.add(new DbParameterSingleValue("@SourceId", DbType.Integer, customer.getGroupId()));
            _query.setQueryTemplate(_queryTemplate);
            _query.addParameterListWithValue(_queryParameterList);

            productPriceInfos.addAll(loadPrices(_query, productWarehouse, CalculatedPriceType.PriceIndvCustomerGroup, taxValue, productUnitMultiplier, priceForm, PriceIndvCustomerGroupDescription,viewPriceMode));
        }

        // 5. Ceny indywidualne kontrahentów (PriceSource.Customer)
        if (customer != null)
        {
            DbExecuteSingleQuery _query = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> _queryParameterList = new ArrayList<DbParameterSingleValue>();
            String _queryTemplate = "SELECT P.Name, case IP.PriceMode when 2 then IP.NetPrice else PP.NetPrice end as NetPrice, case IP.PriceMode when 2 then IP.GrossPrice else PP.GrossPrice end as GrossPrice, case IP.PriceMode when 1 then coalesce( IP.Discount, 0.0 ) else 0.0 end as Discount, 1 as UnitId FROM dbo_IndividualPrice IP LEFT OUTER JOIN dbo_Price P ON P.PriceId = IP.PriceId LEFT OUTER JOIN dbo_ProductPrice PP ON PP.ProductUniqueId = IP.ProductUniqueId AND P.PriceId = PP.PriceId WHERE IP.SourceType = @SourceType AND IP.SourceId = @SourceId AND IP.ProductUniqueId = @ProductUniqueId AND IP.PriceMode>0";
            _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            _queryParameterList.add(new DbParameterSingleValue("@SourceType", DbType.Integer, PriceSourceType.AppCardCustomer.getValue()));
            // The same query with AppCardCustomer and the customer id selects the customer's own
            // rows.
            _queryParameterList.add(new DbParameterSingleValue("@SourceId", DbType.Integer, customer.getCustomerId()));
            _query.setQueryTemplate(_queryTemplate);
            _query.addParameterListWithValue(_queryParameterList);

            productPriceInfos.addAll(loadPrices(_query, productWarehouse, CalculatedPriceType.PriceIndvCustomer, taxValue, productUnitMultiplier, priceForm, PriceIndvCustomerDescription,viewPriceMode));
        }


        // 6. Cena promocyjna (PriceSource.SkuWarehouse) PrientPriceProp.PromoPriceProp
        if ((currentDate != null) &&
                (customer == null || (customer != null && customer.isInPromotion())) &&
                ((product.getPromoDateBeg() != null) && (product.getPromoDateEnd() != null)) &&
                ((currentDate.compareTo(product.getPromoDateBeg()) >= 0) && (currentDate.compareTo(product.getPromoDateEnd()) <= 0))) // Jest udzielana
        {
            // A promotion entry is added only when there is a date, the customer is absent or in
            // promotion, and the date lies within the product's promotion range; Date.compareTo
            // compares full timestamps, and both ends of the range count as inside.
            ProductPriceInfo productPriceInfo = new ProductPriceInfo();
            productPriceInfo.setPriceType(CalculatedPriceType.PricePromotional);
            productPriceInfo.setName(PricePromotionalName);
            productPriceInfo.setDescription(PricePromotionalDescription);

            // Promotional net or gross, with null read as zero, scaled by the unit multiplier.
            if (priceForm == PriceForm.KNetto)
                productPriceInfo.setNetPrice(DocumentMath.roundToBigDecimal((product.getPromoNetPrice() == null ? BigDecimal.ZERO : product.getPromoNetPrice()).multiply(productUnitMultiplier, MathContext.DECIMAL128), 2), taxValue);
            else
                productPriceInfo.setGrossPrice(DocumentMath.roundToBigDecimal((product.getPromoGrossPrice() == null ? BigDecimal.ZERO : product.getPromoGrossPrice()).multiply(productUnitMultiplier, MathContext.DECIMAL128), 2), taxValue);

            // getPromoPriceDiscountable must be non-null; a non-discountable promotion keeps its
            // promotional price with a zero discount.
            if (!product.getPromoPriceDiscountable())
                productPriceInfo.setDiscount(BigDecimal.ZERO);
            else
            {
                // A non-zero promotional percentage replaces the entry's amount with the default
                // list price and uses the percentage as the discount. Example: percent 10, default
                // list net 50.00 and multiplier 2 give an entry of 100.00 net with discount 10.
                if (product.getPromoDiscountPercent() != null && product.getPromoDiscountPercent().compareTo(BigDecimal.ZERO) != 0)
                {
                    BigDecimal discount = product.getPromoDiscountPercent();
                    productPriceInfo.setDiscount(discount);
                    productPriceInfo.setDescription(PricePromotionalDiscountDescription);

                    ProductPrice productPrice = null;
                    // With no default price id, or no row for it, the amounts become zero and the
                    // check below drops the entry.
                    if (productWarehouse.getDefaultPriceId() != null)
                    {
                        EntityIdentity entityIdentity = new EntityIdentity();
                        entityIdentity.addValue("ProductUniqueId", productWarehouse.getProductUniqueId());
                        entityIdentity.addValue("PriceId", productWarehouse.getDefaultPriceId());
                        // A new repository is created because this method is static and cannot use
                        // the instance fields.
                        productPrice = (ProductPrice) new ProductPriceRepository(null).find(entityIdentity);
                    }

                    BigDecimal productPriceNetPrice;
                    BigDecimal productPriceGrossPrice;
                    if (productPrice != null)
                    {
                        productPriceNetPrice = productPrice.getNetPrice();
                        productPriceGrossPrice = productPrice.getGrossPrice();
                    } else
                    {
                        productPriceNetPrice = BigDecimal.ZERO;
                        productPriceGrossPrice = BigDecimal.ZERO;
                    }
                    if (priceForm == PriceForm.KNetto)
                        productPriceInfo.setNetPrice(DocumentMath.roundToBigDecimal((productPriceNetPrice == null ? BigDecimal.ZERO : productPriceNetPrice).multiply(productUnitMultiplier, MathContext.DECIMAL128), 2), taxValue);
                    else
                        productPriceInfo.setGrossPrice(DocumentMath.roundToBigDecimal((productPriceGrossPrice == null ? BigDecimal.ZERO : productPriceGrossPrice).multiply(productUnitMultiplier, MathContext.DECIMAL128), 2), taxValue);

                }
            }

            // The entry is kept only when both the net and gross read back from the
            // ProductPriceInfo are non-zero, which leaves out promotions without usable amounts.
            if (productPriceInfo.getNetPrice().compareTo(BigDecimal.ZERO) != 0 && productPriceInfo.getGrossPrice().compareTo(BigDecimal.ZERO) != 0)
                productPriceInfos.add(productPriceInfo);
        }

        // 7. Cena zakupu (PriceSource.SkuWarehouse (Cena domyślna))
        if (purchaseIsVisible)
        {
            // The purchase price needs both the caller's purchaseIsVisible flag and the
            // ViewPurchasePrices parameter.
            if (ParameterManager.getBoolean(ParameterType.ViewPurchasePrices))
            {
                ProductPriceInfo productPriceInfo = new ProductPriceInfo();
                productPriceInfo.setName(PricePurchaseName);
                productPriceInfo.setDescription(PricePurchaseDescription);

                // Amounts come from the warehouse purchase prices, with null read as zero, and
                // always use the purchase tax value.
                if (priceForm == PriceForm.KNetto)
                    productPriceInfo.setNetPrice(DocumentMath.roundToBigDecimal((productWarehouse.getPurchaseNetPrice() == null ? BigDecimal.ZERO : productWarehouse.getPurchaseNetPrice()).multiply(productUnitMultiplier, MathContext.DECIMAL128), 2), productWarehouse.getProduct().getTaxPurchaseValue());
                else
                    productPriceInfo.setGrossPrice(DocumentMath.roundToBigDecimal((productWarehouse.getPurchaseGrossPrice() == null ? BigDecimal.ZERO : productWarehouse.getPurchaseGrossPrice()).multiply(productUnitMultiplier, MathContext.DECIMAL128), 2), productWarehouse.getProduct().getTaxPurchaseValue());

                // Typed PriceDefault, the same type calculate gives a purchase price.
                productPriceInfo.setPriceType(CalculatedPriceType.PriceDefault);
                productPriceInfos.add(productPriceInfo);
            }
        }

        if (customer != null)
        {
            // 8. Ostatnio udzielana konkretnemu kontrahentowi cena czyli ostatni dokument lokalny (Document -> DocumentDetail)
            DbExecuteSingleQuery _query = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> _queryParameterList = new ArrayList<DbParameterSingleValue>();
            // Detail lines for this product from the customer's most recent local Faktura, Paragon
            // or ZamowienieOdb document that contains it, ordered by IssueDate; the outer limit
            // keeps one line. Its UnitId is the unit actually recorded, so loadPrices converts
            // from that unit.
            String _queryTemplate = "SELECT null as Name, DD.NetPrice, DD.GrossPrice, coalesce( DD.Discount, 0.0 ) as Discount, DD.UnitId FROM dbo_DocumentDetail DD WHERE DD.ProductUniqueId = @ProductUniqueId AND DD.TradeDocumentId IN   (SELECT D.DocumentId      FROM dbo_Document D     WHERE D.Type IN ( @Type1, @Type2, @Type3 )       AND D.CustomerId = @CustomerId       AND D.DocumentId IN       (SELECT DD2.TradeDocumentId          FROM dbo_DocumentDetail DD2         WHERE DD2.ProductUniqueId = @ProductUniqueId           AND DD2.TradeDocumentId = D.DocumentId )      ORDER BY D.IssueDate DESC limit 1)  limit 1";
            _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            _queryParameterList.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customer.getCustomerId()));
            _queryParameterList.add(new DbParameterSingleValue("@Type1", DbType.Integer, DocumentType.Faktura.getValue()));
            _queryParameterList.add(new DbParameterSingleValue("@Type2", DbType.Integer, DocumentType.Paragon.getValue()));
            _queryParameterList.add(new DbParameterSingleValue("@Type3", DbType.Integer, DocumentType.ZamowienieOdb.getValue()));
            _query.setQueryTemplate(_queryTemplate);
            _query.addParameterListWithValue(_queryParameterList);

            // Rows select null as Name, so the override name labels them.
            productPriceInfos.addAll(loadPrices(_query, productWarehouse, CalculatedPriceType.PriceLastCustomerPrice, taxValue, productUnitMultiplier, priceForm, PriceLastCustomerPriceDescription, PriceLastCustomerPriceName,viewPriceMode));

            // 9. Ostatnio udzielana konkretnemu kontrahentowi cena czyli ostatni dokument magazynowy (WarehouseDocDetail)
            _query = new DbExecuteSingleQuery();
            _queryParameterList = new ArrayList<DbParameterSingleValue>();
            // Latest warehouse document detail for this product and customer with the given trade
            // operation, ordered by IssueDate.
            _queryTemplate = "SELECT null as Name, DD.NetPrice, DD.GrossPrice, coalesce( DD.Discount, 0.0 ) as Discount, DD.UnitId FROM dbo_WarehouseDocDetail DD WHERE DD.ProductUniqueId = @ProductUniqueId AND DD.CustomerId = @CustomerId AND DD.TradeOperationId = @TradeOperationId ORDER BY DD.IssueDate DESC limit 1";
            _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            _queryParameterList.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customer.getCustomerId()));
            _queryParameterList.add(new DbParameterSingleValue("@TradeOperationId", DbType.Integer, tradeOperation.getValue()));
            _query.setQueryTemplate(_queryTemplate);
            _query.addParameterListWithValue(_queryParameterList);

            // Labelled with its own override name and description, so the two last-price entries
            // can be told apart.
            productPriceInfos.addAll(loadPrices(_query, productWarehouse, CalculatedPriceType.PriceLastCustomerPrice, taxValue, productUnitMultiplier, priceForm, PriceLastCustomerSalesPriceDescription, PriceLastCustomerPriceSaleName,viewPriceMode));
        }
        return productPriceInfos;
    }

    /**
     * Same local-document query as the last-price list in getPriceList; readLastCustomerPrice
     * loads its first row into the result fields.
     */
    private boolean lastCustPriceLocalExists(Customer customer, Integer productUniqueId) throws Exception
    {
        DbExecuteSingleQuery _query = new DbExecuteSingleQuery();
        List<DbParameterSingleValue> _queryParameterList = new ArrayList<DbParameterSingleValue>();
        String _queryTemplate = "SELECT null as Name, DD.NetPrice, DD.GrossPrice, coalesce( DD.Discount, 0.0 ) as Discount, DD.UnitId FROM dbo_DocumentDetail DD WHERE DD.ProductUniqueId = @ProductUniqueId AND DD.TradeDocumentId IN   (SELECT D.DocumentId      FROM dbo_Document D     WHERE D.Type IN ( @Type1, @Type2, @Type3 )       AND D.CustomerId = @CustomerId       AND D.DocumentId IN       (SELECT DD2.TradeDocumentId          FROM dbo_DocumentDetail DD2         WHERE DD2.ProductUniqueId = @ProductUniqueId           AND DD2.TradeDocumentId = D.DocumentId )      ORDER BY D.IssueDate DESC limit 1)  limit 1";
        _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productUniqueId));
        _queryParameterList.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customer.getCustomerId()));
        _queryParameterList.add(new DbParameterSingleValue("@Type1", DbType.Integer, DocumentType.Faktura.getValue()));
        _queryParameterList.add(new DbParameterSingleValue("@Type2", DbType.Integer, DocumentType.Paragon.getValue()));
        _queryParameterList.add(new DbParameterSingleValue("@Type3", DbType.Integer, DocumentType.ZamowienieOdb.getValue()));
        _query.setQueryTemplate(_queryTemplate);
        _query.addParameterListWithValue(_queryParameterList);

        return readLastCustomerPrice(_query);
    }

    /**
     * Warehouse-detail variant; the trade operation is fixed to Sale whatever this instance's
     * operation is.
     */
    private boolean lastCustPriceExists(Customer customer, Integer productUniqueId) throws Exception
    {

        DbExecuteSingleQuery _query = new DbExecuteSingleQuery();
        List<DbParameterSingleValue> _queryParameterList = new ArrayList<DbParameterSingleValue>();
        String _queryTemplate = "SELECT null as Name, DD.NetPrice, DD.GrossPrice, coalesce( DD.Discount, 0.0 ) as Discount, DD.UnitId FROM dbo_WarehouseDocDetail DD WHERE DD.ProductUniqueId = @ProductUniqueId AND DD.CustomerId = @CustomerId AND DD.TradeOperationId = @TradeOperationId ORDER BY DD.IssueDate DESC limit 1";
        _queryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productUniqueId));
        _queryParameterList.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customer.getCustomerId()));
        _queryParameterList.add(new DbParameterSingleValue("@TradeOperationId", DbType.Integer, TradeOperationType.Sale.getValue()));
        _query.setQueryTemplate(_queryTemplate);
        _query.addParameterListWithValue(_queryParameterList);

        return readLastCustomerPrice(_query);
    }

    /**
     * Runs the query and, if it returns a row, copies the row's discount and amounts into the
     * result fields and returns true; with no row it leaves the fields untouched and returns
     * false. Null columns read as zero, and a null UnitId skips the unit conversion.
     */
    private boolean readLastCustomerPrice(DbExecuteSingleQuery query) throws Exception
    {
        IDataReader executeReader;
        executeReader = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector().executeReader(query);

        boolean ret = false;
        // Only the first row is read; both queries already limit their result to one row.
        if (executeReader.nextResult())
        {
            ret = true;
            // Cena netto

            int netPriceIdx = executeReader.getOrdinal("NetPrice");
            //Cena brutto
            int grossPriceIdx = executeReader.getOrdinal("GrossPrice");
            //Rabat
            int discountIdx = executeReader.getOrdinal("Discount");
            //Jednostka
            int unitIdIdx = executeReader.getOrdinal("UnitId");

            BigDecimal netPrice = executeReader.isDBNull(netPriceIdx) ? BigDecimal.ZERO : executeReader.getReal(netPriceIdx);
            BigDecimal grossPrice = executeReader.isDBNull(grossPriceIdx) ? BigDecimal.ZERO : executeReader.getReal(grossPriceIdx);
            BigDecimal discount = executeReader.isDBNull(discountIdx) ? BigDecimal.ZERO : executeReader.getReal(discountIdx);
            Integer unitId = executeReader.isDBNull(unitIdIdx) ? null : executeReader.getInt32(unitIdIdx);
            if (unitId != null)
            {
                EntityIdentity identity = new EntityIdentity();
                identity.addValue("ProductUniqueId", this._productUniqueId);
                identity.addValue("UnitId", unitId);
                ProductUnit productUnit = (ProductUnit) this._productUnitRepository.find(identity);
                if (productUnit == null)
                    productUnit = ProductUnit.createFakeProductUnit(this._productUniqueId, unitId);
                BigDecimal prodUnitConRate = (productUnit.getConversionRate() != null) ? productUnit.getConversionRate() : BigDecimal.ONE;
                BigDecimal basProdUntConRate = (this._baseProductUnit != null && this._baseProductUnit.getConversionRate() != null) ? this._baseProductUnit.getConversionRate() : BigDecimal.ONE;
                // Converts the recorded per-unit amount into a per-base-unit amount: amount × base
                // rate ÷ recorded unit rate, with a null rate read as 1. Example: sold at 24.00
                // per box of rate 12 with base rate 1 gives 2.00; calculate later multiplies by
                // _multiplier if asked.
                netPrice = netPrice.multiply(basProdUntConRate, MathContext.DECIMAL128);
                netPrice = netPrice.divide(prodUnitConRate, MathContext.DECIMAL128);
                grossPrice = grossPrice.multiply(basProdUntConRate, MathContext.DECIMAL128);
                grossPrice = grossPrice.divide(prodUnitConRate, MathContext.DECIMAL128);
            }

            // The discount is taken as recorded, without unit conversion.
            this._discount = discount;
            this._netPrice = netPrice;
            this._grossPrice = grossPrice;
        }
        // Closed for both outcomes before the method returns.
        executeReader.close();
        return ret;
    }

    /**
     * Purchase net price copied in by initialize; null if the warehouse record had none.
     */
    public BigDecimal getProductWarehousePurchaseNetPrice()
    {
        return _productWarehousePurchaseNetPrice;
    }

    public BigDecimal getProductWarehousePurchaseGrossPrice()
    {
        return _productWarehousePurchaseGrossPrice;
    }

    /**
     * Returns null for every instance.
     */
    String PriceName()
    {
        return null;
    }
}
