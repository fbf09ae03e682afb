/*
 * Holds one product record as an editable entity. Each regular setter stores its field, raises
 * onPropertyChange with the property name and marks the entity modified. Tax rates and promotional
 * prices are linked: changing the sale tax rate or either promo price recomputes the other price,
 * and isUpdatePrice stops those setters from calling each other without end. Catalog and trade
 * indexes can be generated from the product category, either from its masks and the last number
 * used in the repository, or by probing a name prefix with a counter until no product in the
 * category's warehouse has it. getValidateInfo checks lengths, required fields and catalog index
 * uniqueness per property name, and static find and the repositories load and query products and
 * taxes.
 */
package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.view.View;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.product.FlatLocationRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.product.TaxRepository;

public class Product extends BasePersistanceEntityElement {

    /**
     * Labels used in validation messages. FieldCatalogIndexLabelMessage is a format with one %s,
     * which receives the catalog index label.
     */
    private static final String FieldCategoryIdLabel = "Kategoria produktowa";
    private static final String FieldNameLabel = "Nazwa";
    private static final String FieldName2Label = "Nazwa artykułu c.d.";
    private static final String FieldLocalisationLabel = "Lokalizacja";
    private static final String FieldCatalogIndexLabel = "Indeks katalogowy";
    private static final String FieldTradeIndexLabel = "Indeks handlowy";
    private static final String FieldSWWKULabel = "SWWKU";
    private static final String FieldPKWIULabel = "PKWiU";
    private static final String SalesTaxValueLabel = "VAT sprzedaży";
    private static final String PurchaseTaxValueLabel = "VAT zakupu";
    private static final String FieldWarningLabel = "Tekst ostrzeżenia";
    private static final String FieldDescriptionLabel = "Opis";
    private static final String FieldRemarksLabel = "Uwagi";
    private static final String FieldBarCodeLabel = "Kody kreskowe (oddzielone średnikiem ';')";
    private static final String FieldCatalogIndexLabelMessage = "Pole %s musi być unikalne.";

    /**
     * Shared entity descriptor for the Product type. Both the no-argument constructor and the full
     * constructor pass it to the base class.
     */
    private static final Entity _entity = new Entity(EntityType.Product.getValue());
    private Integer _productId;
    private Integer _categoryId;
    private String _taxSale;
    private BigDecimal _taxSaleValue;
    private String _taxPurchase;
    private BigDecimal _taxPurchaseValue;
    private Integer _productType;
    private String _name;
    private String _name2;
    private String _originalName;
    private String _catalogIndex;
    private String _tradeIndex;
    private String _sWWKU;
    private String _pKWIU;
    private String _localisation;
    private Boolean _stockChange;
    private Boolean _discountable;
    private Date _promoDateBeg;
    private Date _promoDateEnd;
    private BigDecimal _promoNetPrice;
    private BigDecimal _promoGrossPrice;
    private Boolean _promoPriceDiscountable;
    private String _warning;
    private Boolean _showWarning;
    private String _description;
    private String _remarks;
    private Boolean _warehouseLock;
    private String _barCode;
    private BigDecimal _promoDiscountPercent;
    /**
     * Listener that setCategoryId calls when the category changes but the existing indexes are
     * kept. It is set through setGenerateIndex.
     */
    private OnValueChange _productCategoryChanged;
    /**
     * When true, a category change regenerates both indexes from the category masks even if
     * indexes are already filled.
     */
    private boolean _resetIndexes = false;
    /**
     * True only while a price is being set from text. It stops the price recalculators from
     * clearing the price just typed when the sale tax rate is missing.
     */
    private boolean _adding = false;
    /**
     * Single purchase tax listener, run on every setTaxPurchaseValue call.
     */
    private OnValueChange _purchaseTaxChanged;
    /**
     * Sale tax listeners. The list is created lazily by setOnChangeSaleTax.
     */
    private List<OnValueChange> _saleaxChangedList;
    /**
     * Reentrancy guard shared by updatePromoGrossPrice and updatePromoNetPrice.
     */
    private boolean isUpdatePrice = false;
    private final OnClickListener _askexistindexListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            return true;
        }
    };

    private String FullName;
    private String IndexProducer;
    private String CN_Code;
    private String Country;
    private String Producer;
    private ProductAttributes _productAttributes;
    /**
     * Ids of the sale and purchase tax records. The full constructor derives them from code and
     * rate, while setTaxSaleId and setTaxPurchaseId derive code and rate from them.
     */
    private Integer _taxSaleId;
    private Integer _taxPurchaseId;
    private String _plu;

    public Product(Entity entity) {
        super(entity);
    }

    /**
     * Sets the identity right after base construction. The full constructor comes through here
     * with a ProductId identity.
     */
    public Product(Entity entity, EntityIdentity identity) {
        super(entity);
        this.setIdentity(identity);
    }

    public Product() {
        this(_entity);
    }

    public Product(Integer productId, Integer categoryId, String taxSale, BigDecimal taxSaleValue, String taxPurchase, BigDecimal taxPurchaseValue, Integer productType, String name, String name2, String originalName, String catalogIndex, String tradeIndex, String sWWKU, String pKWIU, String localisation,
                   Boolean stockChange, Boolean discountable, Date promoDateBeg, Date promoDateEnd, BigDecimal promoNetPrice, BigDecimal promoGrossPrice, Boolean promoPriceDiscountable, String warning, Boolean showWarning, String description, String remarks, Boolean warehouseLock, String barCode, BigDecimal promoDiscountPercent,
                   String fullName, String indexProducer, String cnCode, String country, String producer) {
        // Fields are then assigned directly, so no property change events fire and the entity is
        // not marked modified.
        this(_entity, new EntityIdentity("ProductId", productId));
        _productId = productId;
        _categoryId = categoryId;
        _taxSale = taxSale;
        _taxSaleValue = taxSaleValue;
        _taxPurchase = taxPurchase;
        _taxPurchaseValue = taxPurchaseValue;
        _productType = productType;
        _name = name;
        _name2 = name2;
        _originalName = originalName;
        _catalogIndex = catalogIndex;
        // In the two stocktaking variants the trade index mirrors the catalog index and the
        // tradeIndex argument is ignored.
        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab ||
                Variant.getVariant() == ApplicationVariant.MobileStocktakingBest)
            _tradeIndex = catalogIndex;
        else
            _tradeIndex = tradeIndex;
        _sWWKU = sWWKU;
        _pKWIU = pKWIU;
        _localisation = localisation;
        _stockChange = stockChange;
        _discountable = discountable;
        _promoDateBeg = promoDateBeg;
        _promoDateEnd = promoDateEnd;
        _promoNetPrice = promoNetPrice;
        _promoGrossPrice = promoGrossPrice;
        _promoPriceDiscountable = promoPriceDiscountable;
        _warning = warning;
        _showWarning = showWarning;
        _description = description;
        _remarks = remarks;
        _warehouseLock = warehouseLock;
        _barCode = barCode;
        _promoDiscountPercent = promoDiscountPercent;

        FullName = fullName;
        IndexProducer = indexProducer;
        CN_Code = cnCode;
        Country = country;
        Producer = producer;

        // Tax ids are looked up from each code and rate pair. If a lookup throws, the handler is
        // called and any id not yet assigned stays null.
        try {
            this._taxSaleId = Tax.find(taxSale, taxSaleValue);
            this._taxPurchaseId = Tax.find(taxPurchase, taxPurchaseValue);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public Integer getProductId() {
        return _productId;
    }

    /**
     * Only sets the flag. setCategoryId reads it on the next category change.
     */
    public void resetIndexes(boolean value) {
        _resetIndexes = value;

    }

    public void setProductId(Integer value) {
        _productId = value;
    }

    public Integer getCategoryId() {
        return _categoryId;
    }

    public void setCategoryId(Integer value) throws Exception {
        // Null-safe comparison: null to null is unchanged, null to 5 is changed, and 5 to 5 is
        // unchanged.
        boolean isChanged = _categoryId == null ? value != null : !_categoryId.equals(value);
        _categoryId = value;
        // Clearing the category to null never regenerates or notifies. When neither index is set,
        // or resetIndexes(true) was called, both indexes are regenerated from the category masks.
        // Otherwise only the listener registered by setGenerateIndex is called.
        if (isChanged && value != null) {
            if ((_catalogIndex == null && _tradeIndex == null) || _resetIndexes)
                generateIndexesFromCategory(false);
            else
                if (_productCategoryChanged != null)
                    _productCategoryChanged.changed();
        }

        // The event and modified() run even when the value did not change, as in the other
        // setters.
        onPropertyChange("CategoryId", value);
        this.modified();
    }

    public String getTaxSale() {
        return _taxSale;
    }

    public void setTaxSale(String value) throws Exception {
        _taxSale = value;

        onPropertyChange("TaxSale", value);
        this.modified();
    }

    public BigDecimal getTaxSaleValue() {
        return _taxSaleValue;
    }

    public void setTaxSaleValue(BigDecimal value) throws Exception {
        boolean isChanged = false;
        // Compared by reference, so an equal rate in a new BigDecimal instance still triggers
        // recalculation of the promo gross price.
        if (_taxSaleValue != value)
            isChanged = true;

        _taxSaleValue = value;
        if (isChanged)
            updatePrice();

        // Every registered sale tax listener runs on each call, whether or not the rate changed,
        // and before the property change event.
        if (_saleaxChangedList != null)
            for (OnValueChange valueChange : _saleaxChangedList) {
                valueChange.changed();
            }

        onPropertyChange("TaxSaleValue", _taxSaleValue);
        this.modified();
    }

    /**
     * Exposes the rate truncated to an int, so 23.00 gives 23 and 8.5 gives 8. It returns null
     * when no rate is set.
     */
    public Integer getTaxSaleValueCombo() {
        return _taxSaleValue != null ? _taxSaleValue.intValue() : null;
    }

    /**
     * Takes a tax id, not a rate. The rate is read from TaxRepository, and the code is set to its
     * integer part, so rate 23.00 sets code "23". An id with no rate leaves both fields untouched.
     * _taxSaleId itself is not updated here.
     */
    public void setTaxSaleValueCombo(Integer taxId) throws Exception {

        TaxRepository taxRepository = new TaxRepository(null);
        BigDecimal value = taxRepository.getValueById(taxId);

        if (value != null) {
            setTaxSaleValue(value);
            setTaxSale(value.toBigInteger().toString());
        }
    }

    /**
     * Only the promo gross price depends on the sale rate, so a rate change keeps the net price
     * and recomputes the gross.
     */
    private void updatePrice() throws Exception {
        updatePromoGrossPrice();
    }

    public String getTaxPurchase() {
        return _taxPurchase;
    }

    public void setTaxPurchase(String value) throws Exception {
        _taxPurchase = value;

        onPropertyChange("TaxPurchase", value);
        this.modified();
    }

    public BigDecimal getTaxPurchaseValue() {
        return _taxPurchaseValue;
    }

    /**
     * Unlike the sale side, the purchase rate feeds no price calculation. The single listener runs
     * on every call.
     */
    public void setTaxPurchaseValue(BigDecimal value) throws Exception {
        _taxPurchaseValue = value;
        if (_purchaseTaxChanged != null)
            _purchaseTaxChanged.changed();
        onPropertyChange("TaxPurchaseValue", _taxPurchaseValue);
        this.modified();
    }

    public Integer getTaxPurchaseValueCombo() {
        return _taxPurchaseValue != null ? _taxPurchaseValue.intValue() : null;
    }

    /**
     * Purchase counterpart of setTaxSaleValueCombo: the rate is looked up by tax id, then the code
     * is set to the rate's integer part. _taxPurchaseId is left as it was.
     */
    public void setTaxPurchaseValueCombo(Integer taxId) throws Exception {
        TaxRepository taxRepository = new TaxRepository(null);
        BigDecimal value = taxRepository.getValueById(taxId);
        if (value != null) {
            setTaxPurchaseValue(value);
            setTaxPurchase(value.toBigInteger().toString());
        }

    }

    public Integer getProductType() {
        return _productType;
    }

    public void setProductType(Integer value) throws Exception {
        _productType = value;

        onPropertyChange("ProductType", value);
        this.modified();
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) throws Exception {
        _name = value;

        onPropertyChange("Name", value);
        this.modified();
    }

    public String getName2() {
        return _name2;
    }

    public void setName2(String value) throws Exception {
        _name2 = value;

        onPropertyChange("Name2", value);
        this.modified();
    }

    public String getOriginalName() {
        return _originalName;
    }

    public void setOriginalName(String value) throws Exception {
        _originalName = value;

        onPropertyChange("OriginalName", value);
        this.modified();
    }

    public String getCatalogIndex() {
        return _catalogIndex;
    }

    public void setCatalogIndex(String value) throws Exception {
        _catalogIndex = value;

        onPropertyChange("CatalogIndex", value);
        this.modified();
    }

    public String getTradeIndex() {
        return _tradeIndex;
    }

    public void setTradeIndex(String value) throws Exception {
        _tradeIndex = value;

        onPropertyChange("TradeIndex", value);
        this.modified();
    }

    public String getSWWKU() {
        return _sWWKU;
    }

    public void setSWWKU(String value) throws Exception {
        _sWWKU = value;

        onPropertyChange("SWWKU", value);
        this.modified();
    }

    public String getPKWIU() {
        return _pKWIU;
    }

    public void setPKWIU(String value) throws Exception {
        _pKWIU = value;

        onPropertyChange("PKWIU", value);
        this.modified();
    }

    public String getLocalisation() {
        return _localisation;
    }

    public void setLocalisation(String value) throws Exception {
        _localisation = value;

        onPropertyChange("Localisation", value);
        this.modified();
    }

    public Boolean getStockChange() {
        return _stockChange;
    }

    public void setStockChange(Boolean value) throws Exception {
        _stockChange = value;

        onPropertyChange("StockChange", value);
        this.modified();
    }

    /**
     * Deposit products always report false, whatever flag was stored. Other types return the
     * stored value, which may be null.
     */
    public Boolean getDiscountable() {
        if (getProductType() != null &&
                getProductType() == ProductTypeType.Deposit.getValue())
            return false;
        return _discountable;
    }

    public void setDiscountable(Boolean value) throws Exception {
        _discountable = value;

        onPropertyChange("Discountable", value);
        this.modified();
    }

    public Date getPromoDateBeg() {
        return _promoDateBeg;
    }

    public void setPromoDateBeg(Date value) throws Exception {
        _promoDateBeg = value;

        onPropertyChange("PromoDateBeg", value);
        this.modified();
    }

    public Date getPromoDateEnd() {
        return _promoDateEnd;
    }

    public void setPromoDateEnd(Date value) throws Exception {
        _promoDateEnd = value;

        onPropertyChange("PromoDateEnd", value);
        this.modified();
    }

    public BigDecimal getPromoNetPrice() {
        return _promoNetPrice;
    }

    /**
     * Reference comparison, as in setTaxSaleValue. A change recomputes the gross price unless a
     * recalculation is already running.
     */
    public void setPromoNetPrice(BigDecimal value) throws Exception {
        boolean isChanged = false;
        if (_promoNetPrice != value)
            isChanged = true;
        _promoNetPrice = value;
        if (isChanged)
            updatePromoGrossPrice();
        onPropertyChange("PromoNetPrice", _promoNetPrice);
        this.modified();
    }

    public String getPromoNetPriceString() {
        return  _promoNetPrice != null ?
                _promoNetPrice.toString()
                : "";
    }

    /**
     * Empty or null text becomes "0.0", so clearing the field sets a zero price. Other non-numeric
     * text makes the BigDecimal constructor throw NumberFormatException. _adding is raised around
     * the call so that a missing tax rate does not wipe the net price just entered.
     */
    public void setPromoNetPriceString(String value) throws Exception {
        _adding = true;
        if (value == null || value.isEmpty())
            value = "0.0";
        setPromoNetPrice(new BigDecimal(value));
        onPropertyChange("PromoNetPriceString", value);
        _adding = false;
    }

    /**
     * Guarded by isUpdatePrice because setPromoGrossPrice calls updatePromoNetPrice, which calls
     * setPromoNetPrice and would call back here. While the flag is set, the nested call returns at
     * once, so one edit does one recalculation. Net 100 at rate 23 gives gross 100 + zaokr(100 *
     * 0.23, 2), with the tax share computed in float.
     */
    private void updatePromoGrossPrice() throws Exception {
        if (!isUpdatePrice) {
            isUpdatePrice = true;
            // Without both a net price and a rate nothing can be derived. Outside text entry, the
            // net price itself is then cleared directly, without an event.
            if (_promoNetPrice != null && this._taxSaleValue != null) {
                setPromoGrossPrice(
                        _promoNetPrice.add(
                                new BigDecimal(String.valueOf(SysUtils.zaokr(_promoNetPrice.floatValue() * (_taxSaleValue.floatValue() * 0.01F), 2)))));
            } else {
                if (!_adding)
                    _promoNetPrice = null;
            }

            isUpdatePrice = false;
        }
    }

    public BigDecimal getPromoGrossPrice() {
        return _promoGrossPrice;
    }

    /**
     * A changed value recomputes the net price. When this is called from updatePromoGrossPrice the
     * guard is already set, so the nested updatePromoNetPrice returns without effect.
     */
    public void setPromoGrossPrice(BigDecimal value) throws Exception {
        boolean isChanged = false;
        if (_promoGrossPrice != value)
            isChanged = true;
        _promoGrossPrice = value;
        if (isChanged)
            updatePromoNetPrice();
        onPropertyChange("PromoGrossPrice", _promoGrossPrice);
        this.modified();
    }

    public String getPromoGrossPriceString() {
        return _promoGrossPrice != null ?
                _promoGrossPrice.toString()
                : "";
    }

    /**
     * Gross counterpart of setPromoNetPriceString: empty text becomes zero, and _adding keeps the
     * typed gross price if the rate is missing.
     */
    public void setPromoGrossPriceString(String value) throws Exception {
        _adding = true;
        if (value == null ||value.isEmpty())
            value = "0.0";
        setPromoGrossPrice(new BigDecimal(value));
        onPropertyChange("PromoGrossPriceString", value);
        _adding = false;
    }


    /**
     * Inverse of updatePromoGrossPrice: net = gross / zaokr(rate * 0.01 + 1, 2), divided with
     * MathContext.DECIMAL128 (34 significant digits). When the divisor comes out as 1.23 for rate
     * 23, gross 123 gives net 100. A missing gross price or rate clears the gross price, but only
     * outside text entry.
     */
    private void updatePromoNetPrice() throws Exception {
        if (!isUpdatePrice) {
            isUpdatePrice = true;
            if (this._promoGrossPrice != null && this._taxSaleValue != null) {
                // The float-based divisor is turned into a BigDecimal through its string form, not
                // passed as a binary value.
                BigDecimal div = new BigDecimal(String.valueOf(SysUtils.zaokr(this._taxSaleValue.floatValue() * 0.01f + 1f, 2)));
                setPromoNetPrice(
                        this._promoGrossPrice.divide(div, MathContext.DECIMAL128));
            } else {
                if (!_adding)
                    this._promoGrossPrice = null;
            }
            isUpdatePrice = false;
        }
    }

    public Boolean getPromoPriceDiscountable() {
        return _promoPriceDiscountable;
    }

    public void setPromoPriceDiscountable(Boolean value) throws Exception {
        _promoPriceDiscountable = value;

        onPropertyChange("PromoPriceDiscountable", value);
        this.modified();
    }

    public String getWarning() {
        return _warning;
    }

    public void setWarning(String value) throws Exception {
        _warning = value;

        onPropertyChange("Warning", value);
        this.modified();
    }

    public Boolean getShowWarning() {
        return _showWarning;
    }

    public void setShowWarning(Boolean value) throws Exception {
        _showWarning = value;

        onPropertyChange("ShowWarning", value);
        this.modified();
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) throws Exception {
        _description = value;

        onPropertyChange("Description", value);
        this.modified();
    }

    public String getRemarks() {
        return _remarks;
    }

    public void setRemarks(String value) throws Exception {
        _remarks = value;

        onPropertyChange("Remarks", value);
        this.modified();
    }

    public Boolean getWarehouseLock() {
        return _warehouseLock;
    }

    public void setWarehouseLock(Boolean value) throws Exception {
        _warehouseLock = value;

        onPropertyChange("WarehouseLock", value);
        this.modified();
    }

    public String getBarCode() {
        return _barCode;
    }

    public void setBarCode(String value) throws Exception {
        _barCode = value;

        onPropertyChange("BarCode", value);
        this.modified();
    }


    public Integer getTaxSaleId() {
        return _taxSaleId;
    }

    /**
     * Stores the id first, then loads the tax record and copies its VAT code and rate through the
     * setters. The rate change therefore recomputes the promo gross price and notifies the sale
     * tax listeners.
     */
    public void setTaxSaleId(Integer value) throws Exception {
        this._taxSaleId = value;

        Tax saleTax = Tax.find(value);
        setTaxSale(saleTax.getVatCodeId());
        setTaxSaleValue(saleTax.getRate());

        onPropertyChange("TaxSaleId", value);
        this.modified();
    }

    public Integer getTaxPurchaseId() {
        return _taxPurchaseId;
    }

    /**
     * Purchase counterpart of setTaxSaleId. Setting the rate here runs the single purchase tax
     * listener but touches no prices.
     */
    public void setTaxPurchaseId(Integer value) throws Exception {
        this._taxPurchaseId = value;

        Tax purchaseTax = Tax.find(value);
        setTaxPurchase(purchaseTax.getVatCodeId());
        setTaxPurchaseValue(purchaseTax.getRate());

        onPropertyChange("TaxPurchaseId", value);
        this.modified();
    }

    /**
     * Maps the stored localisation name to a location id through FlatLocationRepository. setTest
     * does the reverse and passes the name through setLocalisation, so events fire. A failing
     * lookup in setTest goes to ExceptionHandler and leaves the localisation unchanged.
     */
    public Integer getTest() throws Exception {
        FlatLocationRepository flatLocationRepository = new FlatLocationRepository(null);
        return flatLocationRepository.getLocationId(_localisation);
    }

    public void setTest(Integer locationId) {
        try {
            FlatLocationRepository flatLocationRepository = new FlatLocationRepository(null);
            setLocalisation(flatLocationRepository.getNameById(locationId));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public String getPLU() {
        return _plu;
    }

    /**
     * Stored without onPropertyChange or modified, as are the full name and producer fields below,
     * so it does not mark the entity changed.
     */
    public void setPLU(String value) {
        _plu = value;
    }

    /**
     * Loads the product through ProductRepository by its ProductId identity and casts the result.
     */
    public static Product find(Integer productId) throws Exception {
        ProductRepository productRepository = new ProductRepository(null);
        return (Product) productRepository.find(new EntityIdentity("ProductId", productId));
    }

    /**
     * Defaults are assigned to the fields directly, without events. Only the two tax ids go
     * through setters, which look up tax record 6 and so fill in code and rate on both sides.
     */
    public void prepareNew() throws Exception {
        setState(EntityState.New);
        _productType = ProductTypeType.Product.getValue();
        _stockChange = false;
        _discountable = true;
        _warehouseLock = false;
        setTaxSaleId(6);
        setTaxPurchaseId(6);
    }

    /**
     * Probes prefix-plus-counter values until one is unused. Unless preview is true, it writes the
     * same value into both the catalog and the trade index. It returns the value either way, and
     * an empty string when no category is set.
     */
    public String generateIndexes(boolean preview) throws Exception {
        String indexes = generateIndex(true);
        if(!preview) {
            setCatalogIndex(indexes);
            setTradeIndex(indexes);
        }

        return indexes;
    }

    /**
     * Both values are computed from the category's catalog and trade masks before either is
     * assigned. With preview true nothing is stored and the results are dropped.
     */
    public void generateIndexesFromCategory(boolean preview) throws Exception {
        String catalogIndex = generateCatalogIndexFromCategory();
        String tradeIndex = generateTradeIndexFromCategory();
        if(!preview) {
            setCatalogIndex(catalogIndex);
            setTradeIndex(tradeIndex);
        }

    }

    /**
     * The prefix is the first three characters of the category name, or the whole name if it is
     * shorter. The counter starts at 1 and grows until the repository returns no positive id for
     * the candidate in the category's warehouse. For example, category "Tools" yields "Too000001",
     * then "Too000002" if the first is taken. The category and warehouse are fetched again on
     * every probe, and past 999999 the number grows beyond six digits.
     */
    private String generateIndex(boolean preview) throws Exception {
        String ret = "";
        if (_categoryId == null)
            return ret;

        String baseName = ProductCategory.find(_categoryId).getName();
        String name = baseName.substring(0, baseName.length() < 3 ? baseName.length() : 3);
        boolean whileFlag = true;
        ret = name;
        ProductRepository repo = new ProductRepository(null);
        int cnt = 1;

        // category prefix followed by the counter padded with zeros to six digits
        while(whileFlag) {
            StringBuilder renewIndex = new StringBuilder(name);
            StringBuilder number = new StringBuilder(String.valueOf(cnt));
            while(number.length() < 6)
                number.insert(0, "0");
            ret = renewIndex.append(number).toString();
            int productId = repo.isCatalogIndexExist(ret, _productId, Warehouse.find(ProductCategory.find(_categoryId).getWarehouseId()).getSynchronizeSymbol());
            whileFlag = productId > 0;
            cnt++;
        }
        return ret;
    }

    /**
     * The prefix is the mask up to its first '#', so the mask needs at least one '#' or substring
     * throws. The next number is the repository's last number for that prefix in the warehouse
     * plus one, left-padded with zeros to the count of '#' in the whole mask. Mask "AB####" with
     * last number 6 gives cnt 7 (one digit), four hashes and three zeros: "AB0007". A number
     * longer than the hash count is appended unpadded, and a null mask yields an empty string.
     */
    private String generateCatalogIndexFromCategory() throws Exception {
        String ret = "";
        if (_categoryId == null)
            return ret;

        ProductCategory pcat = ProductCategory.find(_categoryId);
        String catalogMask = pcat.getCatalogMask();
        Warehouse warehouse = Warehouse.find(pcat.getWarehouseId());
        if (catalogMask != null) {
            String name = catalogMask.substring(0, catalogMask.indexOf("#"));
            ProductRepository repo = new ProductRepository(null);
            int cnt = repo.getLastCatalogNumber(name, warehouse.getSynchronizeSymbol())+1;
            // Digit count of cnt: log10(7) is 0.84, which truncates to 0, plus 1 gives 1.
            // log10(10) gives 2.
            int cntSize = (int)Math.log10(cnt)+1;
            int numbersCnt = catalogMask.length() - catalogMask.replaceAll("[#]","").length()-cntSize;
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(name);
            for(int i=0;i<numbersCnt;i++){
                nameBuilder.append("0");
            }
            nameBuilder.append(cnt);
            ret = nameBuilder.toString();
        }
        return ret;
    }

    /**
     * Same scheme as generateCatalogIndexFromCategory, but using the trade mask and the
     * repository's last trade number.
     */
    private String generateTradeIndexFromCategory()  throws Exception {
        String ret = "";
        if (_categoryId == null)
            return ret;

        ProductCategory pcat = ProductCategory.find(_categoryId);
        String tradeMask = pcat.getTradeMask();
        Warehouse warehouse = Warehouse.find(pcat.getWarehouseId());
        if (tradeMask != null) {
            String name = tradeMask.substring(0, tradeMask.indexOf("#"));
            ProductRepository repo = new ProductRepository(null);
            int cnt = repo.getLastTradeNumber(name, warehouse.getSynchronizeSymbol())+1;
            int cntSize = (int)Math.log10(cnt)+1;
            int numbersCnt = tradeMask.length() - tradeMask.replaceAll("[#]","").length()-cntSize;
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(name);
            for(int i=0;i<numbersCnt;i++){
                nameBuilder.append("0");
            }
            nameBuilder.append(cnt);
            ret = nameBuilder.toString();
        }
        return ret;
    }

    /**
     * Registers the listener that setCategoryId calls when a category change keeps the existing
     * indexes. A later call replaces it.
     */
    public void setGenerateIndex(OnValueChange onValueChange) {
        _productCategoryChanged = onValueChange;
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        // Nothing is validated when isConnectionAvailable is false for the property, and property
        // names not listed here also yield null.
        if (isConnectionAvailable(propertyName)) {
            if (propertyName.equals("Name")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldNameLabel, _name, 50, true);
            } else if (propertyName.equals("Name2")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldName2Label, _name2, 50, false);
            } else if (propertyName.equals("Localisation")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldLocalisationLabel, _localisation, 50, false);
            } else if (propertyName.equals("SWWKU")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldSWWKULabel, _sWWKU, 50, false);
            } else if (propertyName.equals("PKWIU")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldPKWIULabel, _pKWIU, 50, false);
            } else if (propertyName.equals("BarCode")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldBarCodeLabel, _barCode, 500, false);
            } else if (propertyName.equals("CatalogIndex")) {

                // In the stocktaking variants, validating the catalog index first copies it into
                // the trade index through setTradeIndex, which fires that property's events.
                if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab ||
                        Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) {
                    setTradeIndex(_catalogIndex);
                }
                PropertyValidation val = EntityValidationHelper.validateText(propertyName,
                        FieldCatalogIndexLabel, _catalogIndex, 50, true);
                // A positive repository result means another product in the category's warehouse
                // already uses this catalog index. An Error entry is then appended to the text
                // validation result, and the Softlab variant's message adds a second paragraph.
                if(isCatalogIndexExist() > 0){
                    List<ValidationInfo> valList = val.getValidationInfoCollection();
                    ValidationInfo vi = new ValidationInfo();
                    vi.setValidationType(ValidationType.Error);
                    if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
                        vi.setMessage(String.format(FieldCatalogIndexLabelMessage + "\n\nLub kliknij Dalej, aby wybrać istniejący artykuł"
                            , FieldCatalogIndexLabel));
                    else
                        vi.setMessage(String.format(FieldCatalogIndexLabelMessage
                                , FieldCatalogIndexLabel));
                    valList.add(vi);
                }
                return val;
            } else if (propertyName.equals("TradeIndex")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldTradeIndexLabel, _tradeIndex, 50, true);
            } else if (propertyName.equals("TaxSaleId")) {
                return EntityValidationHelper.validateId(propertyName,
                        SalesTaxValueLabel, this._taxSaleId, true);
            } else if (propertyName.equals("TaxPurchaseId")) {
                return EntityValidationHelper.validateId(propertyName,
                        PurchaseTaxValueLabel, this._taxPurchaseId, true);
            } else if (propertyName.equals("Warning")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldWarningLabel, _warning, 500, false);
            } else if (propertyName.equals("Description")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldDescriptionLabel, _description, 500, false);
            } else if (propertyName.equals("Remarks")) {
                return EntityValidationHelper.validateText(propertyName,
                        FieldRemarksLabel, _remarks, 1000, false);
            } else if (propertyName.equals("CategoryId")) {
                return EntityValidationHelper.validateId(propertyName,
                        FieldCategoryIdLabel, this._categoryId, true);
            }
        }

        return null;
    }

    /**
     * Single listener: a later call replaces it, and null removes it.
     */
    public void setOnChangePurchaseTax(OnValueChange onValueChange) {
        _purchaseTaxChanged = onValueChange;
    }

    /**
     * Creates the list on first use. A null listener or one already registered is ignored, so each
     * listener runs once per setTaxSaleValue call, in registration order.
     */
    public void setOnChangeSaleTax(OnValueChange onValueChange) {
        if (_saleaxChangedList == null)
            _saleaxChangedList = new ArrayList<OnValueChange>();
        if (onValueChange != null && !_saleaxChangedList.contains(onValueChange))
            _saleaxChangedList.add(onValueChange);
    }

    /**
     * Asks the repository for the product name that matches the current catalog index.
     */
    public String ProductNameIndex()
            throws LibraryException, Exception {
        ProductRepository productRepository = new ProductRepository(null);
        return productRepository.ProductNameCatalogIndex(_catalogIndex);
    }

    /**
     * Returns 0 when there is no category or the category's warehouse is missing. Otherwise it
     * returns the repository's result for this catalog index, excluding _productId and scoped by
     * the warehouse synchronize symbol.
     */
    public int isCatalogIndexExist()
            throws LibraryException, Exception {
        if (_categoryId != null) {
            ProductRepository productRepository = new ProductRepository(null);
            Warehouse warehouse = Warehouse.find(ProductCategory.find(_categoryId).getWarehouseId());
            if(warehouse == null)
                return 0;
            return productRepository.isCatalogIndexExist(_catalogIndex, _productId, warehouse.getSynchronizeSymbol());
        }
        return 0;
    }

    /**
     * Checks both name parts against other products, excluding _productId.
     */
    public boolean isProductNameExist() throws LibraryException, Exception {
        ProductRepository productRepository = new ProductRepository(null);
        return productRepository.isProductNameExist(_name, _name2, _productId);
    }

    public BigDecimal getPromoDiscountPercent() {
        return _promoDiscountPercent;
    }

    public void setPromoDiscountPercent(BigDecimal value) throws Exception {
        _promoDiscountPercent = value;

        onPropertyChange("PromoDiscountPercent", value);
        this.modified();
    }

    /**
     * Falls back to the short name when the full name is null or empty.
     */
    public String getFullName() {
        if (FullName != null && !FullName.equals("")){
            return FullName;
        } else
            return _name;
    }

    /**
     * The limit comes from the ProductNameLength parameter, 80 by default. getName2 is used only
     * when both the full name and the name are null. Longer text is cut to the limit and gets
     * "..", so 100 characters at limit 80 become 82.
     */
    public String getFullNameWithParameterCheck(){
        String result = getFullName();
        int limit = ParameterManager.getInteger(ParameterType.ProductNameLength, 80);
        if (result == null)
            result = getName();
        if (result == null)
            result = getName2();
        if (result != null && result.length() > limit) {
            result = result.substring(0, Math.min(result.length(), limit)) + "..";
        }

        return result;
    }

    public String getIndexProducer() {
        return IndexProducer;
    }

    public String getCN_Code() {
        return CN_Code;
    }

    public String getCountry() {
        return Country;
    }

    public String getProducer() {
        return Producer;
    }

    public void setFullName(String value) {
        FullName = value;
    }

    public void setIndexProducer(String value) {
        IndexProducer = value;
    }

    public void setCN_Code(String value) {
        CN_Code = value;
    }

    public void setCountry(String value) {
        Country = value;
    }

    public void setProducer(String value) {
        Producer = value;
    }

    public void setProductAttrs(ProductAttributes attr) {
        _productAttributes = attr;
    }
}
