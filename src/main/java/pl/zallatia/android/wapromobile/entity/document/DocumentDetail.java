/*
 * Models one line of a trade, warehouse or order document: it holds the persisted identifiers,
 * prices, quantities and discounts, and recomputes the derived prices and row worths whenever a
 * value is edited. initialize binds the line to its document, its product warehouse entry, its
 * units and a pair of CalculatedPrice objects, one for the undiscounted price and one for the
 * price after the position discount. updateValues then derives the discounted prices and row
 * worths and raises property-change notifications. The price, discount, quantity and unit setters
 * lead into updateValues, and setHeaderDiscount layers a document-wide discount on top.
 * ParameterManager settings such as DetailSaveMode, RecountVAT, QuantityDecPlaces, DiscountHeader
 * and the sort mode steer the arithmetic and the ordering, and most setters need initialize to
 * have run first because they dereference _currentPrice, _productWarehouse and the unit objects.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Base type for DocumentTradeDetail, DocumentWarehouseDetail and DocumentOrderDetail, which clone
 * instantiates as subtypes. Instances order themselves by the configured document-detail sort mode
 * through compareTo.
 */
public class DocumentDetail extends BasePersistanceEntityElement
	implements Cloneable, Comparable<DocumentDetail>
{

	/**
	 * Shared entity descriptor handed to the superclass by every constructor; it must be
	 * initialised before EMPTY, which static initialisation does in text order.
	 */
	private static final Entity _entity = new Entity(EntityType.DocumentDetail.getValue());
	protected Integer _documentDetailId;
	protected Integer _tradeDocumentId;
	protected Integer _warehouseDocumentId;
	protected Integer _orderDocumentId;
	protected Integer _documentPos;
	protected Integer _productUniqueId;
	protected Integer _warehouseId;
	protected Integer _productType;
	protected Boolean _stockChange;
	protected String _taxCode;
	protected BigDecimal _taxValue;
	protected BigDecimal _netPrice;
	protected BigDecimal _grossPrice;
	protected BigDecimal _discount;
	protected BigDecimal _discountTotal;
	protected BigDecimal _netPriceDiscount;
	protected BigDecimal _grossPriceDiscount;
	private BigDecimal _baseQuantity;
	/**
	 * Quantity in stored units: setUserQuantity sets it to the user quantity times
	 * _conversionRate, rounded to 6 places, so 2 boxes at rate 12 are stored as 24.
	 */
	private BigDecimal _quantity;
	/**
	 * Reserved amount in stored units, derived from _userReserved times _conversionRate in
	 * setUserReserved.
	 */
	private BigDecimal _reserved;
	protected Integer _unitId;
	/**
	 * Factor from the currently selected unit to the stored quantity; initialize takes it from the
	 * current ProductUnit when the loaded line has none, and obliczCeneZaJM replaces it on a unit
	 * change.
	 */
	protected BigDecimal _conversionRate;
	protected BigDecimal _worthNet;
	protected BigDecimal _worthGross;
	protected String _remarks;
	protected Integer _priceType;
	protected BigDecimal _currencyPriceNet;
	protected BigDecimal _currencyPriceGross;
	protected BigDecimal _currencyWorthNet;
	protected BigDecimal _currencyWorthGross;
	private BigDecimal _realised;
	private String _serialNum;
	private Date _expDate;
	private String _priceTag;
	protected String _detailType;
	protected Integer _synchState;
	/**
	 * Shared placeholder built with the no-argument constructor, so it runs loadParameters during
	 * class initialisation and keeps every price and quantity null.
	 */
	public static final DocumentDetail EMPTY = new DocumentDetail();
	/**
	 * Undiscounted price for the current unit; setNetPrice, setGrossPrice, setCurrentPrice and
	 * setPriceIndex write into it, and updateValues reads it.
	 */
	protected CalculatedPrice _currentPrice;
	/**
	 * Price after the position discount; updateValues is the only shown method that fills its net
	 * and gross prices.
	 */
	protected CalculatedPrice _currentPriceDiscount;
	protected PriceForm _priceForm;
	/**
	 * Position of the chosen entry in the price list; manual price and discount edits reset it to
	 * null, which also changes how calculateMaxPositionDiscount finds the discount floor.
	 */
	protected Integer _priceIndex;
	protected List<ProductPriceInfo> _priceInfoList;
	/**
	 * Sign multiplier for the discount, 1 for a markup or -1 for a reduction; setDiscount
	 * multiplies the absolute user value by it, and setDiscountModifier also switches the label.
	 */
	protected Integer _discountModifier;
	protected String _discountLabel;
	protected HdrDiscountMode _discountMode;
	protected BigDecimal _worthNetAllDiscounts;
	protected BigDecimal _worthGrossAllDiscounts;
	protected List<AttributeValue> _docAttributeValueList;
	protected BigDecimal _netDiscountWorth;
	protected BigDecimal _grossDiscountWorth;
	protected BigDecimal _rowNetWorth;
	protected BigDecimal _rowGrossWorth;
	protected BigDecimal _netPriceAllDiscounts;
	protected BigDecimal _grossPriceAllDiscounts;
	/**
	 * Configured offset that limits the position discount; -1 until loadParameters runs, 0 if the
	 * parameter cannot be read, and negative values leave the floor at Const.KMaxRabat.
	 */
	private Integer _maximumDocumentPositionDiscountOffsetParameter;
	/**
	 * Lowest discount allowed for this line, recomputed by calculateMaxPositionDiscount on each
	 * discount change.
	 */
	private BigDecimal _maxPositionDiscount;
	/**
	 * When false, updateValues copies both net and gross from _currentPrice instead of deriving
	 * one from the other under RecountVAT; setters clear it around their updateValues call so the
	 * value the user typed is kept.
	 */
	private boolean _recalculateNetPriceGrossPrice;
	private boolean isDuplicate;
	private boolean isWarningShown;
	/**
	 * False for a new line created from a product id, true for a line loaded from a
	 * DocumentDetailParameter; setStartupConditions acts only while it is false.
	 */
	protected boolean _startupConditionsSet;
	private ProductUnitRepository _productUnitRepository;
	protected Product _productOpt;
	protected ProductWarehouse _productWarehouse;
	protected TradeOperationType _tradeOperation;
	protected Customer _customer;
	protected Date _forDate;
	protected boolean _flag;
	protected ProductUnit _baseProductUnit;
	protected ProductUnit _currentUnit;

	public ProductUnit getBaseProductUnit()
	{
		return _baseProductUnit;
	}

	/**
	 * Set false before a unit change and true at the end of updateValues, so setUnitId can skip a
	 * second recalculation when setUserQuantity already ran one.
	 */
	private boolean _valuesUpdated;
	private Integer _documentType;
	private Integer _documentStatus;
	private BigDecimal _packagingIn;
	private BigDecimal _packagingOut;
	/**
	 * Quantity this line held before editing, in stored units; stockAvailable adds it back to
	 * local stock so the line's own earlier quantity is not counted against itself.
	 */
	protected BigDecimal _previousQuantity;
	private BigDecimal _userQuantity;
	/**
	 * Returned by getWarehouseName when the warehouse is not in the cached dictionary.
	 */
	protected String _emptyString;
	private String _userQuantityText;
	/**
	 * Conversion rate before the last unit change; obliczCeneZaJM divides by it to rescale the
	 * price, and sSavePriceDiscounted builds its price with it.
	 */
	protected BigDecimal _oldConversionRate;
	private BigDecimal _userReserved;
	protected Boolean _reservedChange;
	protected Boolean _autoReservation;
	private boolean _updateDocumentPos;
	private static final Integer INTEGER_MINUS_ONE = Integer.valueOf(-1);
	private static final String DiscountLabel = "Rabat %";
	private static final String AdditionLabel = "Narzut %";
	private static final String ProductWarehouseNotFoundMessage = "Nie znaleziono produktu na magazynie.";
	/**
	 * Optional listener fired at the end of each updateValues run.
	 */
	protected OnValueChange _valueChanged;
	/**
	 * Optional listener fired by setUnitId after the new unit, quantity and price list are in
	 * place.
	 */
	protected OnValueChange _onUnitIdChanged;

	public boolean getUpdateDocumentPos()
	{
		return _updateDocumentPos;
	}

	public void setUpdateDocumentPos(boolean value)
	{
		_updateDocumentPos = value;
	}

	public void setValueChanged(OnValueChange event)
	{
		_valueChanged = event;
	}

	public void setOnUnitIdChanged(OnValueChange event)
	{
		_onUnitIdChanged = event;
	}

	/**
	 * Builds an empty line with no prices, quantities or product binding; only the defaults and
	 * the discount-offset parameter are set.
	 */
	public DocumentDetail()
	{
		super(_entity);
		_autoReservation = Boolean.valueOf(false);
		_updateDocumentPos = true;
		_packagingIn = BigDecimal.ZERO;
		_packagingOut = BigDecimal.ZERO;
		// A modifier of -1 makes a freshly typed discount a reduction until a positive discount or
		// setDiscountModifier flips it.
		_discountModifier = Integer.valueOf(-1);
		_discountLabel = "Rabat %";
		_flag = false;
		_priceInfoList = null;
		_docAttributeValueList = null;
		_valueChanged = null;
		_onUnitIdChanged = null;
		_maximumDocumentPositionDiscountOffsetParameter = Integer.valueOf(-1);
		_maxPositionDiscount = null;
		_recalculateNetPriceGrossPrice = true;
		isDuplicate = false;
		isWarningShown = false;
		loadParameters();
	}

	/**
	 * Copies every persisted and working value from src into this line, cloning values and nested
	 * price and unit objects so the two lines can be edited apart. src must be initialised,
	 * because its trade operation, product warehouse, units, prices and price form are
	 * dereferenced without null checks. The unit repository, customer and attribute value list are
	 * shared by reference rather than copied.
	 */
	public void copyValues(DocumentDetail src)
		throws CloneNotSupportedException
	{
		_productUnitRepository = src._productUnitRepository;
		_documentDetailId = Cloner.clone(src._documentDetailId);
		_documentType = Cloner.clone(src._documentType);
		_tradeDocumentId = Cloner.clone(src._tradeDocumentId);
		_warehouseDocumentId = Cloner.clone(src._warehouseDocumentId);
		_orderDocumentId = Cloner.clone(src._orderDocumentId);
		_documentPos = Cloner.clone(src._documentPos);
		_productUniqueId = Cloner.clone(src._productUniqueId);
		_warehouseId = Cloner.clone(src._warehouseId);
		_productType = Cloner.clone(src._productType);
		_stockChange = Cloner.clone(src._stockChange);
		_taxCode = Cloner.clone(src._taxCode);
		_taxValue = Cloner.clone(src._taxValue);
		_netPrice = Cloner.clone(src._netPrice);
		_grossPrice = Cloner.clone(src._grossPrice);
		_discount = Cloner.clone(src._discount);
		_discountTotal = Cloner.clone(src._discountTotal);
		_netPriceDiscount = Cloner.clone(src._netPriceDiscount);
		_grossPriceDiscount = Cloner.clone(src._grossPriceDiscount);
		_quantity = Cloner.clone(src._quantity);
		_baseQuantity = Cloner.clone(src._baseQuantity);
		_reserved = Cloner.clone(src._reserved);
		_unitId = Cloner.clone(src._unitId);
		_conversionRate = Cloner.clone(src._conversionRate);
		_worthNet = Cloner.clone(src._worthNet);
		_worthGross = Cloner.clone(src._worthGross);
		_currencyPriceNet = Cloner.clone(src._currencyPriceNet);
		_currencyPriceGross = Cloner.clone(src._currencyPriceGross);
		_currencyWorthNet = Cloner.clone(src._currencyWorthNet);
		_currencyWorthGross = Cloner.clone(src._currencyWorthGross);
		_remarks = Cloner.clone(src._remarks);
		_priceType = Cloner.clone(src._priceType);
		// Trade operation and price form are enum-like values resolved again by their numeric
		// value instead of being cloned.
		_tradeOperation = TradeOperationType.getTradeOperationType(src._tradeOperation.getValue());
		_customer = src._customer;
		_forDate = Cloner.clone(src._forDate);
		_productWarehouse = (ProductWarehouse)src._productWarehouse.clone();
		_baseProductUnit = (ProductUnit)src._baseProductUnit.clone();
		_currentUnit = (ProductUnit)src._currentUnit.clone();
		_oldConversionRate = Cloner.clone(src._oldConversionRate);
		_currentPrice = (CalculatedPrice)src._currentPrice.clone();
		_currentPriceDiscount = (CalculatedPrice)src._currentPriceDiscount.clone();
		_priceForm = PriceForm.getPriceForm(src._priceForm.getValue());
		// The price list is rebuilt entry by entry; calling src.getPriceList may first load src's
		// list lazily, and a null list leaves an empty one here.
		_priceInfoList = new ArrayList<ProductPriceInfo>();
		if(src.getPriceList() != null)
		{
			for(ProductPriceInfo ppi : src.getPriceList())
				_priceInfoList.add((ProductPriceInfo)ppi.clone());
		}
		_worthNetAllDiscounts = Cloner.clone(src._worthNetAllDiscounts);
		_worthGrossAllDiscounts = Cloner.clone(src._worthGrossAllDiscounts);
		_priceIndex = Cloner.clone(src._priceIndex);
		_discountModifier = Cloner.clone(src._discountModifier);
		_userQuantity = Cloner.clone(src._userQuantity);
		_userReserved = Cloner.clone(src._userReserved);
		_reservedChange = Cloner.clone(src._reservedChange);
		_autoReservation = Cloner.clone(src._autoReservation);
		_flag = src._flag;
		_previousQuantity = Cloner.clone(src._previousQuantity);
		_userQuantityText = Cloner.clone(src._userQuantityText);
		_realised = Cloner.clone(src._realised);
		_docAttributeValueList = src._docAttributeValueList;
		_serialNum = Cloner.clone(src._serialNum);
		_expDate = Cloner.clone(src._expDate);
		_priceTag = Cloner.clone(src._priceTag);
		_synchState = Cloner.clone(src._synchState);
	}

	public void setProductOpt(Product product)
	{
		_productOpt = product;
	}

	public Product getProductOpt()
	{
		return _productOpt;
	}

	public BigDecimal getWorthNetAllDiscounts()
	{
		return _worthNetAllDiscounts;
	}

	public BigDecimal getWorthGrossAllDiscounts()
	{
		return _worthGrossAllDiscounts;
	}

	public BigDecimal getCurrencyPriceNet()
	{
		return _currencyPriceNet;
	}

	public BigDecimal getCurrencyPriceGross()
	{
		return _currencyPriceGross;
	}

	public BigDecimal getCurrencyWorthNet()
	{
		return _currencyWorthNet;
	}

	public BigDecimal getCurrencyWorthGross()
	{
		return _currencyWorthGross;
	}

	public void setCurrencyPriceNet(BigDecimal _currencyPriceNet)
	{
		this._currencyPriceNet = _currencyPriceNet;
	}

	public void setCurrencyPriceGross(BigDecimal _currencyPriceGross)
	{
		this._currencyPriceGross = _currencyPriceGross;
	}

	public void setCurrencyWorthNet(BigDecimal _currencyWorthNet)
	{
		this._currencyWorthNet = _currencyWorthNet;
	}

	public void setCurrencyWorthGross(BigDecimal _currencyWorthGross)
	{
		this._currencyWorthGross = _currencyWorthGross;
	}

	public void setWorthGrossAllDiscounts(BigDecimal worthGrossAllDiscounts)
	{
		_worthGrossAllDiscounts = worthGrossAllDiscounts;
	}

	/**
	 * Reloads the price list unconditionally with the reception flag false, using the current
	 * unit, conversion rate, price form and date.
	 */
	public void setPriceList()
		throws Exception
	{
		_priceInfoList = CalculatedPrice.getPriceList(_customer, _productWarehouse, _tradeOperation, _unitId, _priceForm, _forDate, false, _conversionRate, false);
	}

	/**
	 * Loads the price list lazily on first access and caches it. Reception pricing is used for PZ,
	 * PW and ZamowienieDost documents. Any failure, including a missing document type, goes to
	 * ExceptionHandler and leaves the result null, so callers must accept a null list.
	 */
	public List<ProductPriceInfo> getPriceList()
	{
		if(_priceInfoList == null)
			try
			{
				int documentTypeValue = getDocumentType().intValue();
				boolean reception = documentTypeValue == DocumentType.PZ.getValue() || documentTypeValue == DocumentType.PW.getValue() || documentTypeValue == DocumentType.ZamowienieDost.getValue();
				_priceInfoList = CalculatedPrice.getPriceList(_customer, _productWarehouse, _tradeOperation, _unitId, _priceForm, _forDate, reception, _conversionRate, false);
			}
			catch(Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		return _priceInfoList;
	}

	/**
	 * Rebuilds a persisted line from its parameter object: all stored columns are copied as they
	 * are and startup conditions count as done, so no price recalculation or unit switch happens
	 * here; initialize must still run before editing.
	 */
	public DocumentDetail(DocumentDetailParameter p)
	{
		super(_entity);
		_autoReservation = Boolean.valueOf(false);
		_updateDocumentPos = true;
		_packagingIn = BigDecimal.ZERO;
		_packagingOut = BigDecimal.ZERO;
		_discountModifier = Integer.valueOf(-1);
		_discountLabel = "Rabat %";
		_flag = false;
		_priceInfoList = null;
		_docAttributeValueList = null;
		_valueChanged = null;
		_onUnitIdChanged = null;
		_maximumDocumentPositionDiscountOffsetParameter = Integer.valueOf(-1);
		_maxPositionDiscount = null;
		_recalculateNetPriceGrossPrice = true;
		isDuplicate = false;
		isWarningShown = false;
		_documentDetailId = p._documentDetailId;
		_tradeDocumentId = p._tradeDocumentId;
		_warehouseDocumentId = p._warehouseDocumentId;
		_orderDocumentId = p._orderDocumentId;
		_documentPos = p._documentPos;
		_productUniqueId = p._productUniqueId;
		_warehouseId = p._warehouseId;
		_productType = p._productType;
		_stockChange = p._stockChange;
		_taxCode = p._taxCode;
		_taxValue = p._taxValue;
		_netPrice = p._netPrice;
		_grossPrice = p._grossPrice;
		_discount = p._discount;
		_discountTotal = p._discountTotal;
		_netPriceDiscount = p._netPriceDiscount;
		_grossPriceDiscount = p._grossPriceDiscount;
		_baseQuantity = p._baseQuantity;
		_quantity = p._quantity;
		_reserved = p._reserved;
		_unitId = p._unitId;
		_conversionRate = p._conversionRate;
		_worthNet = p._worthNet;
		_worthGross = p._worthGross;
		_remarks = p._remarks;
		_priceType = p._priceType;
		_currencyPriceNet = p._currencyPriceNet;
		_currencyPriceGross = p._currencyPriceGross;
		_currencyWorthNet = p._currencyWorthNet;
		_currencyWorthGross = p._currencyWorthGross;
		_realised = p._realised;
		_serialNum = p._serialNum;
		_expDate = p._expDate;
		_priceTag = p._priceTag;
		_detailType = p._detailType;
		_packagingIn = p._packagingIn;
		_packagingOut = p._packagingOut;
		_synchState = p._synchState;
		// Loaded lines already carry their unit and price, so setStartupConditions must leave them
		// alone.
		_startupConditionsSet = true;
		loadParameters();
	}

	/**
	 * Creates a line for a product that is not yet priced: startup conditions stay unset, so
	 * setStartupConditions later calculates the price and picks the sale or purchase unit.
	 */
	public DocumentDetail(Integer productUniqueId, Integer documentDetailId)
		throws Exception
	{
		this(new DocumentDetailParameter());
		_productUniqueId = productUniqueId;
		_startupConditionsSet = false;
		_documentDetailId = documentDetailId;
	}

	/**
	 * Reads the discount-offset parameter once per instance; a failed read falls back to 0, which
	 * enables the stricter floor rules in calculateMaxPositionDiscount.
	 */
	private void loadParameters()
	{
		try
		{
			_maximumDocumentPositionDiscountOffsetParameter = ParameterManager.getInteger(ParameterType.MaximumDocumentPositionDiscountOffset);
		}
		catch(Exception ex)
		{
			_maximumDocumentPositionDiscountOffsetParameter = Integer.valueOf(0);
		}
	}

	/**
	 * Computes the lowest discount the line may take, starting from Const.KMaxRabat. With the
	 * offset parameter at 0 or above, a selected price-list entry supplies the floor directly
	 * (zero if it has none). Without one, offset 0 with a reduction modifier keeps the catalog
	 * discount as the floor, and a positive catalog discount forces the floor to zero. A positive
	 * offset overrides both: floor = min(catalog discount, 0) minus offset, so a catalog discount
	 * of -10 with offset 5 gives -15. The result is never allowed below Const.KMaxRabat.
	 */
	private void calculateMaxPositionDiscount()
	{
		_maxPositionDiscount = Const.KMaxRabat;
		if(_maximumDocumentPositionDiscountOffsetParameter.equals(Integer.valueOf(0)) || _maximumDocumentPositionDiscountOffsetParameter.compareTo(Integer.valueOf(0)) > 0)
		{
			if(_priceIndex != null && getPriceList() != null)
			{
				if(_priceIndex.intValue() >= 0 && _priceIndex.intValue() < getPriceList().size())
				{
					ProductPriceInfo ppi = getPriceList().get(_priceIndex);
					BigDecimal posDiscount = ppi.getDiscount();
					if(posDiscount != null)
						_maxPositionDiscount = posDiscount;
					else
						_maxPositionDiscount = BigDecimal.ZERO;
				}
			} else
			{
				// Reached when no valid price index or price list exists; this path dereferences
				// _discount and _currentPrice, so both must be set.
				if(_maximumDocumentPositionDiscountOffsetParameter.equals(Integer.valueOf(0)) && _discountModifier.intValue() < 0)
					if(_discount.compareTo(_currentPrice.getDiscount()) < 0)
					{
						_maxPositionDiscount = BigDecimal.ZERO;
						// 0 minus the catalog discount, times the modifier -1, gives back the
						// catalog discount: a catalog value of -5 becomes 5 and then -5.
						_maxPositionDiscount = _maxPositionDiscount.subtract(_currentPrice.getDiscount(), MathContext.DECIMAL128);
						_maxPositionDiscount = _maxPositionDiscount.multiply(BigDecimal.valueOf(_discountModifier.intValue()));
					} else
					{
						_maxPositionDiscount = Const.KMaxRabat;
					}
				if(_maximumDocumentPositionDiscountOffsetParameter.equals(Integer.valueOf(0)) && _currentPrice.getDiscount().compareTo(BigDecimal.ZERO) > 0 && _discountModifier.intValue() < 0)
					_maxPositionDiscount = BigDecimal.ZERO;
			}
			// A positive offset replaces whatever the branches above chose, including a floor
			// taken from a price-list entry.
			if(_maximumDocumentPositionDiscountOffsetParameter.compareTo(Integer.valueOf(0)) > 0)
			{
				_maxPositionDiscount = BigDecimal.ZERO;
				if(_currentPrice.getDiscount().compareTo(BigDecimal.ZERO) < 0)
					_maxPositionDiscount = _currentPrice.getDiscount();
				_maxPositionDiscount = _maxPositionDiscount.subtract(new BigDecimal(_maximumDocumentPositionDiscountOffsetParameter.intValue()), MathContext.DECIMAL128);
			}
		}
		if(_maxPositionDiscount.compareTo(Const.KMaxRabat) < 0)
			_maxPositionDiscount = Const.KMaxRabat;
	}

	/**
	 * Clones by creating an empty instance of the concrete subtype and copying values into it; any
	 * other DocumentDetail subtype causes CloneNotSupportedException.
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		DocumentDetail dd = null;
		if(this instanceof DocumentTradeDetail)
			dd = new DocumentTradeDetail();
		else
		if(this instanceof DocumentWarehouseDetail)
			dd = new DocumentWarehouseDetail();
		else
		if(this instanceof DocumentOrderDetail)
			dd = new DocumentOrderDetail();
		if(dd != null)
			dd.copyValues(this);
		else
			throw new CloneNotSupportedException("Ta instancja pozycji dokumentu nie obsługuje kolonowania.");
		return dd;
	}

	/**
	 * Binds the line to its document and computes its working state: trade operation, customer,
	 * price form, product warehouse entry, tax, base and current units, conversion rate, both
	 * CalculatedPrice objects, user quantities and, when prices and discount exist, the derived
	 * worths. storePrevValue keeps the current quantity as the starting point for stock checks.
	 * The product must exist in the warehouse, and _priceType, _quantity and _reserved must be
	 * non-null, since they are dereferenced below.
	 */
	public void initialize(Document doc, Date forDate, boolean storePrevValue)
		throws Exception
	{
		_valuesUpdated = false;
		if(_productUnitRepository == null)
			_productUnitRepository = doc.getProductUnitRepository();
		_tradeOperation = doc.getTradeOperationType();
		// RW and Mw documents are priced as purchases whatever the document reports.
		if(doc.getType().intValue() == DocumentType.RW.getValue() || doc.getType().intValue() == DocumentType.Mw.getValue())
			_tradeOperation = TradeOperationType.Purchase;
		_customer = doc.getCustomer();
		_forDate = forDate;
		_priceForm = PriceForm.getPriceForm(doc.getPriceForm());
		_productWarehouse = ProductWarehouse.find(_productUniqueId);
		Validate.notNull(_productWarehouse, "Nie znaleziono produktu na magazynie.");
		// The line changes stock only when both the document and the product allow it; the
		// reservation flag also depends on the product's stock-change flag.
		_stockChange = Boolean.valueOf(doc.isStockChange() && _productWarehouse.getProduct().getStockChange().booleanValue());
		_reservedChange = Boolean.valueOf(doc.isReservedChange() && _productWarehouse.getProduct().getStockChange().booleanValue());
		// Auto-reservation is on only when the document's setting is exactly 1.
		_autoReservation = Boolean.valueOf(doc.getAutoReservation() != null && doc.getAutoReservation().compareTo(Integer.valueOf(1)) == 0);
		_productType = _productWarehouse.getProduct().getProductType();
		_warehouseId = _productWarehouse.getWarehouseId();
		_taxValue = getProductTaxValue();
		_taxCode = getProductTaxCode();
		_documentType = doc.getType();
		_documentStatus = doc.getStatus();
		// The previous value comes from _reserved on ZamowienieOdb documents and from _quantity on
		// the others; a new line starts from zero.
		if(storePrevValue)
			if(doc.getType().intValue() != DocumentType.ZamowienieOdb.getValue())
				_previousQuantity = Cloner.clone(_quantity);
			else
				_previousQuantity = Cloner.clone(_reserved);
		else
			_previousQuantity = BigDecimal.ZERO;
		Integer baseUnitId = _productWarehouse.getUnitId();
		EntityIdentity ei = new EntityIdentity();
		ei.addValue("ProductUniqueId", _productWarehouse.getProductUniqueId());
		ei.addValue("UnitId", baseUnitId);
		// The base unit is looked up by product and unit id; a fake unit is created when the
		// repository has no row, so later code can rely on a non-null unit.
		_baseProductUnit = (ProductUnit)_productUnitRepository.find(ei);
		if(_baseProductUnit == null)
			_baseProductUnit = ProductUnit.createFakeProductUnit(_productUniqueId, baseUnitId);
		int detailSaveModeParameter = ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue();
		// Only a line without a stored unit chooses one: DetailSaveMode 2 or 3 takes the base
		// unit, 4 the sale unit on sales and the base unit otherwise, 5 the base unit on sales and
		// the purchase unit otherwise.
		if(_unitId == null)
			if(detailSaveModeParameter == 3 || detailSaveModeParameter == 2)
				_unitId = _productWarehouse.getUnitId();
			else
			if(detailSaveModeParameter == 4)
				_unitId = _tradeOperation == TradeOperationType.Sale ? _productWarehouse.getSaleUnitId() : _productWarehouse.getUnitId();
			else
			if(detailSaveModeParameter == 5)
				_unitId = _tradeOperation == TradeOperationType.Sale ? _productWarehouse.getUnitId() : _productWarehouse.getPurchaseUnitId();
		// Other modes, or a mode that produced no unit, fall back to the sale unit for sales and
		// the purchase unit for everything else.
		if(_unitId == null)
			_unitId = _tradeOperation == TradeOperationType.Sale ? _productWarehouse.getSaleUnitId() : _productWarehouse.getPurchaseUnitId();
		ei = new EntityIdentity();
		ei.addValue("ProductUniqueId", _productWarehouse.getProductUniqueId());
		ei.addValue("UnitId", _unitId);
		_currentUnit = (ProductUnit)_productUnitRepository.find(ei);
		if(_currentUnit == null)
			_currentUnit = ProductUnit.createFakeProductUnit(_productUniqueId, _unitId);
		// A loaded line keeps its stored conversion rate; only a line without one takes the rate
		// of the current unit.
		if(_conversionRate == null)
			_conversionRate = _currentUnit.getConversionRate();
		// Snapshot taken so a later unit change can rescale the price by new rate divided by this
		// one.
		_oldConversionRate = Cloner.clone(_conversionRate);
		if(doc.getType().intValue() == DocumentType.RW.getValue() || doc.getType().intValue() == DocumentType.Mw.getValue())
			_tradeOperation = TradeOperationType.Purchase;
		// Both prices get their own clones of unit id and rate so changes to this line's fields do
		// not alter them.
		_currentPrice = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, Cloner.clone(_unitId), Cloner.clone(_conversionRate));
		_currentPrice.setPriceType(CalculatedPriceType.getProductPriceType(_priceType));
		_currentPrice.setNetPrice(Cloner.clone(_netPrice));
		_currentPrice.setGrossPrice(Cloner.clone(_grossPrice));
		_currentPrice.setDiscount(Cloner.clone(_discount));
		_currentPriceDiscount = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, Cloner.clone(_unitId), Cloner.clone(_conversionRate));
		// PriceNoPrice means the line carries no price yet, so the price is calculated from the
		// pricing rules and then copied back into the line's own fields.
		if(_priceType.compareTo(Integer.valueOf(CalculatedPriceType.PriceNoPrice.getValue())) == 0)
		{
			_currentPrice.calculate(forDate, true);
			// In net form the net price comes from the calculation; gross is recomputed from tax
			// under RecountVAT or when the calculation gave none, otherwise taken as calculated.
			if(_priceForm == PriceForm.KNetto)
			{
				_netPrice = Cloner.clone(_currentPrice.getNetPrice());
				if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
					_grossPrice = DocumentMath.calculateGross(_netPrice, _taxValue);
				else
				if(_currentPrice.getGrossPrice() == null)
					_grossPrice = DocumentMath.calculateGross(_netPrice, _taxValue);
				else
					_grossPrice = Cloner.clone(_currentPrice.getGrossPrice());
			} else
			{
				// In gross form with RecountVAT only the gross price is taken over; without
				// RecountVAT the net is taken as calculated, or derived from the stored gross when
				// the calculation gave no net.
				if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
					_grossPrice = Cloner.clone(_currentPrice.getGrossPrice());
				else
				if(_currentPrice.getNetPrice() == null)
					_netPrice = DocumentMath.calculateNet(_grossPrice, _taxValue);
				else
					_netPrice = Cloner.clone(_currentPrice.getNetPrice());
			}
			// A calculation that yields no discount keeps the line's existing discount.
			_discount = _currentPrice.getDiscount() == null ? _discount : Cloner.clone(_currentPrice.getDiscount());
			_priceType = Cloner.clone(Integer.valueOf(_currentPrice.getPriceType().getValue()));
		} else
		if(_priceForm == PriceForm.KNetto)
		{
			if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
				_currentPrice.setNetPrice(DocumentMath.roundToBigDecimal(_netPrice, 2), _taxValue);
			else
			if(_currentPrice.getGrossPrice() == null)
				_currentPrice.setNetPrice(DocumentMath.roundToBigDecimal(_netPrice, 2), _taxValue);
		} else
		if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
			_currentPrice.setGrossPrice(DocumentMath.roundToBigDecimal(_grossPrice, 2), _taxValue);
		else
		if(_currentPrice.getNetPrice() == null)
			_currentPrice.setGrossPrice(DocumentMath.roundToBigDecimal(_grossPrice, 2), _taxValue);
		// User-facing quantities are the stored values divided by the conversion rate, to 6
		// places: 24 stored at rate 12 shows as 2. A zero rate makes the division throw.
		_userQuantity = DocumentMath.roundToBigDecimal(_quantity.divide(_conversionRate, MathContext.DECIMAL128), 6);
		_userReserved = DocumentMath.roundToBigDecimal(_reserved.divide(_conversionRate, MathContext.DECIMAL128), 6);
		// On RO documents a line of detail type R is shown with a minus sign in its quantity text.
		if(_userQuantity != null)
			if(_documentType.intValue() == DocumentType.RO.getValue() && Objects.equals(_detailType, "R"))
				_userQuantityText = Conversion.trimTrailingZeros(BigDecimal.ZERO.subtract(_userQuantity).toPlainString());
			else
				_userQuantityText = Conversion.trimTrailingZeros(_userQuantity.toPlainString());
		else
			_userQuantityText = null;
		// The all-discount worths start at zero and are filled later by setHeaderDiscount.
		_worthNetAllDiscounts = BigDecimal.ZERO;
		_worthGrossAllDiscounts = BigDecimal.ZERO;
		// Derived values are computed only when both prices and a discount are known, since
		// updateValues dereferences all three.
		if(_currentPrice.getNetPrice() != null && _currentPrice.getGrossPrice() != null)
		{
			if(_discount != null)
				updateValues();
		}
		// The modifier follows the sign of the loaded discount, and a zero discount counts as a
		// reduction.
		if(_discount != null)
			if(_discount.compareTo(BigDecimal.ZERO) > 0)
				_discountModifier = Integer.valueOf(1);
			else
				_discountModifier = INTEGER_MINUS_ONE;
		// A line whose current price reports isGrPrice is tagged "g".
		if(_currentPrice.isGrPrice())
			setPriceTag("g");
		_flag = false;
	}

	/**
	 * Runs once for a new line: it calculates the price for the stored date and switches to the
	 * sale or purchase unit through setUnitId, which rescales the price and recomputes quantities
	 * and worths. initialize must have run, because _currentPrice and _productWarehouse are used.
	 */
	public void setStartupConditions()
		throws Exception
	{
		if(!_startupConditionsSet)
		{
			_currentPrice.calculate(_forDate, true);
			if(_tradeOperation == TradeOperationType.Sale)
				setUnitId(_productWarehouse.getSaleUnitId());
			else
				setUnitId(_productWarehouse.getPurchaseUnitId());
			_startupConditionsSet = true;
		}
	}

	/**
	 * Sales use the product's sale tax rate and every other operation uses its purchase rate;
	 * getProductTaxCode follows the same rule for the code.
	 */
	protected BigDecimal getProductTaxValue()
	{
		if(_tradeOperation == TradeOperationType.Sale)
			return _productWarehouse.getProduct().getTaxSaleValue();
		else
			return _productWarehouse.getProduct().getTaxPurchaseValue();
	}

	protected String getProductTaxCode()
	{
		if(_tradeOperation == TradeOperationType.Sale)
			return _productWarehouse.getProduct().getTaxSale();
		else
			return _productWarehouse.getProduct().getTaxPurchase();
	}

	/**
	 * Rescales the current price after a unit change: the price is multiplied by new rate divided
	 * by old rate and rounded to 2 places, in whichever form the line is priced. For example 10.00
	 * per piece at rate 1 becomes 120.00 for a box of rate 12. _currentUnit must already hold the
	 * new unit.
	 */
	protected void obliczCeneZaJM()
		throws Exception
	{
		if(ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 0)
		{
			int detailSaveModeParameter = ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue();
		}
		_oldConversionRate = Cloner.clone(_conversionRate);
		_conversionRate = Cloner.clone(_currentUnit.getConversionRate());
		BigDecimal taxValue = getProductTaxValue();
		BigDecimal quotient = _conversionRate.divide(_oldConversionRate, MathContext.DECIMAL128);
		if(_priceForm == PriceForm.KNetto)
			_currentPrice.setNetPrice(DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(quotient, MathContext.DECIMAL128), 2), taxValue);
		else
			_currentPrice.setGrossPrice(DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(quotient, MathContext.DECIMAL128), 2), taxValue);
	}

	/**
	 * Recomputes the discounted prices and row worths from _currentPrice, _discount and
	 * _userQuantity, all of which must be non-null. In net form: discount worth = price times
	 * discount / 100, so 100.00 with -10 gives -10.00 and a discounted net of 90.00. Row worth =
	 * discounted price times user quantity times the correction factor, rounded to 6 and then 2
	 * places. It then refreshes the line's price fields, notifies listeners and fires
	 * _valueChanged.
	 */
	protected void updateValues()
		throws Exception
	{
		BigDecimal conversionCorrectionFactor = BigDecimal.ONE;
		BigDecimal taxValue = getProductTaxValue();
		int detailSaveModeParameter = ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue();
		// With DetailSaveMode above 0 and not 2 the quantity is scaled by current rate over base
		// rate; 2 boxes of rate 12 with base rate 1 become 24 before multiplying by the price.
		if(detailSaveModeParameter > 0 && ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 2)
			conversionCorrectionFactor = _conversionRate.divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128);
		if(_priceForm == PriceForm.KNetto)
		{
			_netDiscountWorth = DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(_discount, MathContext.DECIMAL128).multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), 2);
			_grossDiscountWorth = _netDiscountWorth.add(DocumentMath.vatN(_netDiscountWorth, taxValue), MathContext.DECIMAL128);
			BigDecimal netPrice = _currentPrice.getNetPrice().add(_netDiscountWorth, MathContext.DECIMAL128);
			BigDecimal grossPrice = _currentPrice.getGrossPrice().add(_grossDiscountWorth, MathContext.DECIMAL128);
			_currentPriceDiscount.setNetPrice(netPrice);
			_currentPriceDiscount.setGrossPrice(grossPrice);
			_rowNetWorth = DocumentMath.roundToBigDecimal(netPrice.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
			// Under RecountVAT the gross worth is the net worth plus its VAT; otherwise gross is
			// priced separately, so net and gross may differ by rounding.
			if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
				_rowGrossWorth = _rowNetWorth.add(DocumentMath.vatN(_rowNetWorth, taxValue), MathContext.DECIMAL128);
			else
				_rowGrossWorth = DocumentMath.roundToBigDecimal(grossPrice.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
		} else
		{
			// Gross form mirrors the net branch: the discount is taken from the gross price and
			// the net side is the gross minus its VAT.
			_grossDiscountWorth = DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(_discount, MathContext.DECIMAL128).multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), 2);
			_netDiscountWorth = _grossDiscountWorth.subtract(DocumentMath.vatB(_grossDiscountWorth, taxValue), MathContext.DECIMAL128);
			BigDecimal grossPrice = _currentPrice.getGrossPrice().add(_grossDiscountWorth, MathContext.DECIMAL128);
			BigDecimal netPrice = _currentPrice.getNetPrice().add(_netDiscountWorth, MathContext.DECIMAL128);
			_currentPriceDiscount.setGrossPrice(grossPrice);
			_currentPriceDiscount.setNetPrice(netPrice);
			_rowGrossWorth = DocumentMath.roundToBigDecimal(grossPrice.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
			if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
				_rowNetWorth = _rowGrossWorth.subtract(DocumentMath.vatB(_rowGrossWorth, taxValue), MathContext.DECIMAL128);
			else
				_rowNetWorth = DocumentMath.roundToBigDecimal(netPrice.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
		}
		_worthNet = Cloner.clone(_rowNetWorth);
		_worthGross = Cloner.clone(_rowGrossWorth);
		_currentPriceDiscount.setPriceType(_currentPrice.getPriceType());
		// Under RecountVAT with recalculation allowed, only the side matching the price form is
		// copied and the other is derived from tax; the setters turn recalculation off so the
		// value the user entered is copied exactly.
		if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
		{
			if(_recalculateNetPriceGrossPrice)
				if(_priceForm == PriceForm.KNetto)
				{
					_netPrice = Cloner.clone(_currentPrice.getNetPrice());
					_grossPrice = DocumentMath.calculateGross(_netPrice, taxValue);
				} else
				{
					_grossPrice = Cloner.clone(_currentPrice.getGrossPrice());
					_netPrice = DocumentMath.calculateNet(_grossPrice, taxValue);
				}
			else
			{
				_netPrice = Cloner.clone(_currentPrice.getNetPrice());
				_grossPrice = Cloner.clone(_currentPrice.getGrossPrice());
			}
		} else
		{
			_netPrice = Cloner.clone(_currentPrice.getNetPrice());
			_grossPrice = Cloner.clone(_currentPrice.getGrossPrice());
		}
		onPropertyChange("NetPrice", _netPrice);
		onPropertyChange("GrossPrice", _grossPrice);
		_netPriceDiscount = Cloner.clone(_currentPriceDiscount.getNetPrice());
		_grossPriceDiscount = Cloner.clone(_currentPriceDiscount.getGrossPrice());
		onPropertyChange("NetPriceDiscount", _netPriceDiscount);
		onPropertyChange("GrossPriceDiscount", _grossPriceDiscount);
		if(_valueChanged != null)
			_valueChanged.changed();
		_valuesUpdated = true;
	}

	/**
	 * Applies a document-wide discount on top of the line discount and computes the all-discount
	 * prices and worths, and the currency worths when a currency price exists. When the
	 * DiscountHeader parameter is off, those values simply mirror the results of updateValues. A
	 * null header discount counts as zero.
	 */
	public void setHeaderDiscount(HdrDiscountMode mode, BigDecimal hdrDiscount)
		throws Exception
	{
		Boolean discountHeader = ParameterManager.getBoolean(ParameterType.DiscountHeader);
		if(hdrDiscount == null)
			hdrDiscount = BigDecimal.ZERO;
		if(discountHeader.booleanValue())
		{
			int detailSaveModeParameter;
			// Here the variable is only a 0/1 switch: 1 when DetailSaveMode is above 0 and not 2
			// and the document is not in KReceivedForEdit status, which enables the unit
			// correction factor below.
			if(_documentStatus != null)
				detailSaveModeParameter = ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() > 0 && ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 2 && _documentStatus.intValue() != DocumentStatus.KReceivedForEdit.getValue() ? 1 : 0;
			else
				detailSaveModeParameter = ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() > 0 && ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 2 ? 1 : 0;
			BigDecimal taxValue = getProductTaxValue();
			_discountMode = mode;
			if(_productWarehouse.getProduct().getDiscountable().booleanValue())
			{
				switch(_discountMode)
				{
				// KZmienNaWszystkichPozycjach replaces the line discount with the header one and
				// zeroes the line's own, which is why saveDiscount then reports zero.
				case KZmienNaWszystkichPozycjach: 
					_discountTotal = DocumentMath.roundToBigDecimal(hdrDiscount, 2);
					_discount = BigDecimal.ZERO;
					break;

				// KZmienGdyObecnyZerowy uses the header discount only for lines whose own discount
				// is zero.
				case KZmienGdyObecnyZerowy: 
					if(_discount.compareTo(BigDecimal.ZERO) == 0)
						_discountTotal = DocumentMath.roundToBigDecimal(hdrDiscount, 2);
					else
						_discountTotal = DocumentMath.roundToBigDecimal(_discount, 2);
					break;

				// KKumulujZObecnym compounds both: -10 and -5 give -10 - 5 + (-10 x -5 / 100) =
				// -14.5, the same as 0.90 x 0.95 = 0.855.
				case KKumulujZObecnym: 
					_discountTotal = _discount.add(hdrDiscount, MathContext.DECIMAL128);
					_discountTotal = _discountTotal.add(_discount.multiply(hdrDiscount, MathContext.DECIMAL128).multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128);
					_discountTotal = DocumentMath.roundToBigDecimal(_discountTotal, 2);
					break;

				default:
					break;
				}
			} else
			{
				// Products that are not discountable keep only their own line discount.
				_discountTotal = DocumentMath.roundToBigDecimal(_discount, 2);
			}
			// Multiplier applied to the undiscounted price: a total of -14.5 gives 0.855.
			BigDecimal discountValue = BigDecimal.ONE;
			discountValue = discountValue.add(_discountTotal.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128);
			BigDecimal conversionCorrectionFactor = BigDecimal.ONE;
			if(detailSaveModeParameter != 0)
				conversionCorrectionFactor = _currentUnit.getConversionRate().divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128);
			if(_priceForm == PriceForm.KNetto)
			{
				if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
				{
					_netPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(discountValue, MathContext.DECIMAL128), 2);
					_grossPriceAllDiscounts = _netPriceAllDiscounts.add(DocumentMath.vatN(_netPriceAllDiscounts, taxValue), MathContext.DECIMAL128);
					// DetailSaveMode 0, 2 and 3 multiply by the quantity scaled by the correction
					// factor, which is 1 unless the switch above is on; the other modes use the
					// user quantity as it is.
					if(ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 0 || ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 3 || ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 2)
						_worthNetAllDiscounts = DocumentMath.roundToBigDecimal(_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
					else
						_worthNetAllDiscounts = DocumentMath.roundToBigDecimal(_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity, 6), MathContext.DECIMAL128), 2);
					_worthGrossAllDiscounts = _worthNetAllDiscounts.add(DocumentMath.vatN(_worthNetAllDiscounts, taxValue), MathContext.DECIMAL128);
				} else
				{
					_netPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(discountValue, MathContext.DECIMAL128), 2);
					_grossPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(discountValue, MathContext.DECIMAL128), 2);
					if(ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 0 || ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 3 || ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 2)
					{
						_worthNetAllDiscounts = DocumentMath.roundToBigDecimal(_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
						_worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
					} else
					{
						_worthNetAllDiscounts = DocumentMath.roundToBigDecimal(_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity, 6), MathContext.DECIMAL128), 2);
						_worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity, 6), MathContext.DECIMAL128), 2);
					}
				}
			} else
			if(ParameterManager.getBoolean(ParameterType.RecountVAT, false).booleanValue())
			{
				_grossPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(discountValue, MathContext.DECIMAL128), 2);
				_netPriceAllDiscounts = _grossPriceAllDiscounts.subtract(DocumentMath.vatB(_grossPriceAllDiscounts, taxValue), MathContext.DECIMAL128);
				if(ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 0 || ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 3 || ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 2)
					_worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
				else
					_worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity, 6), MathContext.DECIMAL128), 2);
				_worthNetAllDiscounts = _worthGrossAllDiscounts.subtract(DocumentMath.vatB(_worthGrossAllDiscounts, taxValue), MathContext.DECIMAL128);
			} else
			{
				_grossPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(discountValue, MathContext.DECIMAL128), 2);
				_netPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(discountValue, MathContext.DECIMAL128), 2);
				if(ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 0 || ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 3 || ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() == 2)
				{
					_worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
					_worthNetAllDiscounts = DocumentMath.roundToBigDecimal(_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionCorrectionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
				} else
				{
					_worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity, 6), MathContext.DECIMAL128), 2);
					_worthNetAllDiscounts = DocumentMath.roundToBigDecimal(_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity, 6), MathContext.DECIMAL128), 2);
				}
			}
			// Currency worths are recomputed from the currency gross price only when a discount
			// applies; Objects.equals uses BigDecimal.equals, which also compares scale, so 1.0000
			// does not count as ONE.
			BigDecimal currencyTaxValue = getProductTaxValue();
			if(_currencyPriceGross != null && !Objects.equals(discountValue, BigDecimal.ONE))
			{
				_currencyWorthGross = DocumentMath.roundToBigDecimal(getCurrencyPriceGross().multiply(discountValue, MathContext.DECIMAL128), 2);
				_currencyWorthNet = _currencyWorthGross.subtract(DocumentMath.vatB(_currencyWorthGross, currencyTaxValue), MathContext.DECIMAL128);
			}
			// A currency worth that equals exactly ONE, scale included, is replaced by the
			// matching currency price.
			if(Objects.equals(_currencyWorthGross, BigDecimal.ONE))
				_currencyWorthGross = getCurrencyPriceGross();
			if(Objects.equals(_currencyWorthNet, BigDecimal.ONE))
				_currencyWorthNet = getCurrencyPriceNet();
			onPropertyChange("CurrencyWorthNet", _currencyWorthNet);
			onPropertyChange("CurrencyWorthGross", _currencyWorthGross);
			modified();
		} else
		{
			_netPriceAllDiscounts = Cloner.clone(_currentPriceDiscount.getNetPrice());
			_grossPriceAllDiscounts = Cloner.clone(_currentPriceDiscount.getGrossPrice());
			_worthNetAllDiscounts = Cloner.clone(_rowNetWorth);
			_worthGrossAllDiscounts = Cloner.clone(_rowGrossWorth);
		}
	}

	/**
	 * Sets the undiscounted price in the given form, letting _currentPrice derive the other side
	 * from the product tax, then recalculates everything derived.
	 */
	public void setCurrentPrice(PriceForm priceForm, BigDecimal price)
		throws Exception
	{
		BigDecimal value = getProductTaxValue();
		if(priceForm == PriceForm.KNetto)
			_currentPrice.setNetPrice(price, value);
		else
			_currentPrice.setGrossPrice(price, value);
		updateValues();
	}

	/**
	 * Builds the price to save from the all-discount prices, using the conversion rate that was in
	 * force before the last unit change.
	 */
	public CalculatedPrice sSavePriceDiscounted()
		throws Exception
	{
		CalculatedPrice result = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, Cloner.clone(_unitId), Cloner.clone(_oldConversionRate));
		result.setNetPrice(Cloner.clone(_netPriceAllDiscounts));
		result.setGrossPrice(Cloner.clone(_grossPriceAllDiscounts));
		return result;
	}

	/**
	 * Stored quantity times the current unit's rate, rounded to 6 places; saveReserved does the
	 * same for the reservation.
	 */
	public BigDecimal saveQuantity()
	{
		return DocumentMath.roundToBigDecimal(_quantity.multiply(_currentUnit.getConversionRate()), 6);
	}

	public BigDecimal saveReserved()
	{
		return DocumentMath.roundToBigDecimal(_reserved.multiply(_currentUnit.getConversionRate()), 6);
	}

	/**
	 * Under KZmienNaWszystkichPozycjach the header discount carries the whole reduction, so the
	 * saved line discount is zero.
	 */
	public BigDecimal saveDiscount()
	{
		if(_discountMode == HdrDiscountMode.KZmienNaWszystkichPozycjach)
			return BigDecimal.ZERO;
		else
			return _discount;
	}

	/**
	 * Stock free for this line in base units: local stock plus this line's previous quantity minus
	 * local reservations, divided by the base unit rate and rounded to QuantityDecPlaces. Stock
	 * 50, previous 10 and reserved 20 at rate 1 give 40; negative results become zero.
	 */
	public BigDecimal stockAvailable()
		throws Exception
	{
		int quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces).intValue();
		BigDecimal stock = DocumentMath.roundToBigDecimal(_productWarehouse.getLocalStock().add(_previousQuantity).subtract(_productWarehouse.getLocalReserved()).divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces);
		return stock.signum() >= 0 ? stock : BigDecimal.ZERO;
	}

	/**
	 * Negative reservation and stock figures from the warehouse entry are reported as zero by this
	 * method and the next.
	 */
	public BigDecimal localReservedAvailable()
	{
		BigDecimal val = _productWarehouse.getLocalReserved();
		return val.signum() >= 0 ? val : BigDecimal.ZERO;
	}

	public BigDecimal localStockAvailable()
	{
		BigDecimal stock = _productWarehouse.getLocalStock();
		return stock.signum() >= 0 ? stock : BigDecimal.ZERO;
	}

	public ProductWarehouse getProductWarehouse()
	{
		return _productWarehouse;
	}

	public Customer getCustomer()
	{
		return _customer;
	}

	public TradeOperationType getTradeOperationType()
	{
		return _tradeOperation;
	}

	public PriceForm getPriceForm()
	{
		return _priceForm;
	}

	/**
	 * Recalculates only when the form actually changes, since updateValues derives prices from the
	 * price form.
	 */
	public void setPriceForm(PriceForm value)
		throws Exception
	{
		if(_priceForm != value)
		{
			_priceForm = value;
			updateValues();
		}
	}

	public Date getForDate()
	{
		return _forDate;
	}

	public String getWarehouseName()
	{
		// Looks the warehouse up in the cached dictionary by the product warehouse's id, not by
		// _warehouseId.
		Warehouse w = (Warehouse)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, _productWarehouse.getWarehouseId());
		if(w != null)
			return w.getName();
		else
			return _emptyString;
	}

	public Integer getDocumentDetailId()
	{
		return _documentDetailId;
	}

	/**
	 * This and the following id and position setters report the change through modified(), unlike
	 * the plain setters further below.
	 */
	public void setDocumentDetailId(Integer value)
		throws Exception
	{
		_documentDetailId = value;
		modified();
	}

	public Integer getTradeDocumentId()
	{
		return _tradeDocumentId;
	}

	public void setTradeDocumentId(Integer value)
		throws Exception
	{
		_tradeDocumentId = value;
		modified();
	}

	public Integer getWarehouseDocumentId()
	{
		return _warehouseDocumentId;
	}

	public void setWarehouseDocumentId(Integer value)
		throws Exception
	{
		_warehouseDocumentId = value;
		modified();
	}

	public Integer getOrderDocumentId()
	{
		return _orderDocumentId;
	}

	public void setOrderDocumentId(Integer value)
		throws Exception
	{
		_orderDocumentId = value;
		modified();
	}

	public Integer getDocumentPos()
	{
		return _documentPos;
	}

	public void setDocumentPos(Integer value)
		throws Exception
	{
		_documentPos = value;
		modified();
	}

	public Integer getProductUniqueId()
	{
		return _productUniqueId;
	}

	public void setProductUniqueId(Integer value)
	{
		_productUniqueId = value;
	}

	public void setProductWarehouse(ProductWarehouse value)
	{
		_productWarehouse = value;
	}

	public Integer getWarehouseId()
	{
		return _warehouseId;
	}

	public void setWarehouseId(Integer value)
	{
		_warehouseId = value;
	}

	public void setsynchState(Integer value)
	{
		_synchState = value;
	}

	public Integer getsynchState()
	{
		return _synchState;
	}

	public Integer getProductType()
	{
		return _productType;
	}

	public void setProductType(Integer value)
		throws Exception
	{
		_productType = value;
	}

	public Boolean isStockChange()
	{
		return _stockChange;
	}

	/**
	 * Passing true takes the product's own stock-change flag, so a product that does not change
	 * stock stays false; passing false always clears it.
	 */
	public void setisStockChange(Boolean value)
		throws Exception
	{
		if(value.booleanValue())
			_stockChange = _productWarehouse.getProduct().getStockChange();
		else
			_stockChange = Boolean.valueOf(false);
	}

	public Boolean isReservedChange()
	{
		return _reservedChange;
	}

	public void setisReservedChange(Boolean value)
	{
		_reservedChange = value;
	}

	public Boolean isAutoReservation()
	{
		return _autoReservation;
	}

	public void setisAutoReservation(Boolean value)
	{
		_autoReservation = value;
	}

	public String getTaxCode()
	{
		return _taxCode;
	}

	public void setTaxCode(String value)
	{
		_taxCode = value;
	}

	public BigDecimal getTaxValue()
	{
		return _taxValue;
	}

	public void setTaxValue(BigDecimal value)
	{
		_taxValue = value;
	}

	/**
	 * Each argument that is null leaves its field and listeners untouched; modified() is called in
	 * every case.
	 */
	public void setCurrencyPrices(BigDecimal netPrice, BigDecimal grossPrice, BigDecimal netWorth, BigDecimal grossWorth)
		throws Exception
	{
		if(netPrice != null)
		{
			_currencyPriceNet = netPrice;
			onPropertyChange("CurrencyPriceNet", netPrice);
		}
		if(grossPrice != null)
		{
			_currencyPriceGross = grossPrice;
			onPropertyChange("CurrencyPriceGross", grossPrice);
		}
		if(netWorth != null)
		{
			_currencyWorthNet = netWorth;
			onPropertyChange("CurrencyWorthNet", netWorth);
		}
		if(grossWorth != null)
		{
			_currencyWorthGross = grossWorth;
			onPropertyChange("CurrencyWorthGross", grossWorth);
		}
		modified();
	}

	public BigDecimal getNetPrice()
	{
		return _netPrice;
	}

	/**
	 * Stores a typed net price and detaches the line from the price list. Recalculation runs with
	 * _recalculateNetPriceGrossPrice off, so the typed net is kept and gross comes from
	 * _currentPrice; GrossPrice is announced afterwards because updateValues may have changed it.
	 * Before initialize, when _currentPrice is null, only the field is stored.
	 */
	public void setNetPrice(BigDecimal value)
		throws Exception
	{
		_netPrice = value;
		_priceIndex = null;
		onPropertyChange("NetPrice", value);
		_recalculateNetPriceGrossPrice = false;
		if(_currentPrice != null)
			setCurrentPrice(PriceForm.KNetto, _netPrice);
		_recalculateNetPriceGrossPrice = true;
		onPropertyChange("GrossPrice", _grossPrice);
		modified();
	}

	public BigDecimal getGrossPrice()
	{
		return _grossPrice;
	}

	/**
	 * Gross counterpart of setNetPrice: the typed gross is kept and the resulting net is announced
	 * after recalculation.
	 */
	public void setGrossPrice(BigDecimal value)
		throws Exception
	{
		_grossPrice = value;
		_priceIndex = null;
		onPropertyChange("GrossPrice", value);
		_recalculateNetPriceGrossPrice = false;
		if(_currentPrice != null)
			setCurrentPrice(PriceForm.KBrutto, _grossPrice);
		_recalculateNetPriceGrossPrice = true;
		onPropertyChange("NetPrice", _netPrice);
		modified();
	}

	public BigDecimal getNetPriceDiscount()
	{
		return _netPriceDiscount;
	}

	public void setNetPriceDiscount(BigDecimal value)
	{
		_netPriceDiscount = value;
	}

	public BigDecimal getGrossPriceDiscount()
	{
		return _grossPriceDiscount;
	}

	public void setGrossPriceDiscount(BigDecimal value)
	{
		_grossPriceDiscount = value;
	}

	public BigDecimal getDiscount()
	{
		return _discount;
	}

	/**
	 * The sign of the entered discount is ignored: its absolute value is multiplied by
	 * _discountModifier, so 7 with modifier -1 becomes -7. The result is then raised to at least
	 * _maxPositionDiscount and capped at Const.KMaxNarzut before the line is recalculated and
	 * detached from the price list.
	 */
	public void setDiscount(BigDecimal value)
		throws Exception
	{
		_discount = value.abs(MathContext.DECIMAL128).multiply(new BigDecimal(_discountModifier.intValue()), MathContext.DECIMAL128);
		calculateMaxPositionDiscount();
		if(_discount.compareTo(_maxPositionDiscount) < 0)
			_discount = _maxPositionDiscount;
		if(_discount.compareTo(Const.KMaxNarzut) > 0)
			_discount = Const.KMaxNarzut;
		_priceIndex = null;
		onPropertyChange("Discount", _discount);
		_recalculateNetPriceGrossPrice = false;
		updateValues();
		_recalculateNetPriceGrossPrice = true;
		modified();
	}

	/**
	 * Same clamping and recalculation as setDiscount, but the value keeps its own sign, as carried
	 * over from a copied document.
	 */
	public void setDiscountForCopyDoc(BigDecimal value)
		throws Exception
	{
		_discount = value;
		calculateMaxPositionDiscount();
		if(_discount.compareTo(_maxPositionDiscount) < 0)
			_discount = _maxPositionDiscount;
		if(_discount.compareTo(Const.KMaxNarzut) > 0)
			_discount = Const.KMaxNarzut;
		_priceIndex = null;
		onPropertyChange("Discount", _discount);
		_recalculateNetPriceGrossPrice = false;
		updateValues();
		_recalculateNetPriceGrossPrice = true;
		modified();
	}

	public BigDecimal getDiscountTotal()
	{
		return _discountTotal;
	}

	public BigDecimal getBaseQuantity()
	{
		return _baseQuantity;
	}

	public void setBaseQuantity(BigDecimal value)
	{
		_baseQuantity = value;
	}

	public BigDecimal getQuantity()
	{
		return _quantity;
	}

	public void setQuantity(BigDecimal value)
	{
		_quantity = value;
	}

	/**
	 * The detail type becomes P when packaging in exceeds packaging out and R when it is lower;
	 * equal amounts leave it unchanged. A null argument fails at the comparison.
	 */
	public void setPackagingIn(BigDecimal packagingIn)
	{
		_packagingIn = packagingIn;
		BigDecimal packagingOut = getPackagingOut();
		if(_packagingIn.compareTo(packagingOut) > 0)
			setDetailType("P");
		else
		if(_packagingIn.compareTo(packagingOut) < 0)
			setDetailType("R");
	}

	public BigDecimal getPackagingIn()
	{
		return _packagingIn != null ? _packagingIn : BigDecimal.ZERO;
	}

	public void setPackagingOut(BigDecimal packagingOut)
	{
		_packagingOut = packagingOut;
		BigDecimal packagingIn = getPackagingIn();
		if(packagingIn.compareTo(_packagingOut) > 0)
			setDetailType("P");
		else
		if(packagingIn.compareTo(_packagingOut) < 0)
			setDetailType("R");
	}

	public BigDecimal getPackagingOut()
	{
		return _packagingOut != null ? _packagingOut : BigDecimal.ZERO;
	}

	public String getDetailType()
	{
		return _detailType;
	}

	public void setDetailType(String detailType)
	{
		_detailType = detailType;
	}

	public BigDecimal getUserQuantity()
	{
		return _userQuantity;
	}

	/**
	 * Requires setProductOpt to have been called first.
	 */
	public String getFullName()
	{
		return _productOpt.GetFullName();
	}

	public void setUserQuantity(BigDecimal value)
		throws Exception
	{
		setUserQuantity(value, true);
	}

	/**
	 * Sets the quantity in the current unit and recomputes everything that depends on it. When
	 * canAddMinus allows it, or on RO documents, a negative value is stored as its absolute value,
	 * yet any negative input still marks the line as type R. The stored quantity is derived only
	 * after updateValues, and with auto-reservation enabled the reservation follows the quantity.
	 * Passing false keeps the text the user is typing.
	 */
	public void setUserQuantity(BigDecimal value, boolean changeUserQuantityText)
		throws Exception
	{
		if(canAddMinus() && value.doubleValue() < 0.0D)
			_userQuantity = value.abs();
		else
		if(_documentType.intValue() == DocumentType.RO.getValue())
			_userQuantity = value.abs();
		else
			_userQuantity = value;
		if(value.compareTo(BigDecimal.ZERO) < 0)
			setDetailType("R");
		onPropertyChange("UserQuantity", _userQuantity);
		modified();
		_recalculateNetPriceGrossPrice = false;
		updateValues();
		_recalculateNetPriceGrossPrice = true;
		_quantity = DocumentMath.roundToBigDecimal(_userQuantity.multiply(_conversionRate), 6);
		if(_reservedChange.booleanValue() && _autoReservation.booleanValue())
			setUserReserved(Cloner.clone(_userQuantity));
		if(!changeUserQuantityText)
			return;
		if(_userQuantity != null)
			_userQuantityText = Conversion.trimTrailingZeros(_userQuantity.toPlainString());
		else
			_userQuantityText = null;
	}

	/**
	 * Returns false on RO documents, and on Faktura, Paragon, Wz, RW, PW, PZ and Mw documents when
	 * the product type is 2; true otherwise, including when no document type is set. _productType
	 * is read only when the document type is one of those listed.
	 */
	public boolean canAddMinus()
	{
		return !(_documentType != null && (_documentType.compareTo(Integer.valueOf(DocumentType.Faktura.getValue())) == 0 || _documentType.compareTo(Integer.valueOf(DocumentType.Paragon.getValue())) == 0 || _documentType.compareTo(Integer.valueOf(DocumentType.Wz.getValue())) == 0 || _documentType.compareTo(Integer.valueOf(DocumentType.RW.getValue())) == 0 || _documentType.compareTo(Integer.valueOf(DocumentType.PW.getValue())) == 0 || _documentType.compareTo(Integer.valueOf(DocumentType.PZ.getValue())) == 0 || _documentType.compareTo(Integer.valueOf(DocumentType.Mw.getValue())) == 0) && _productType.equals(Integer.valueOf(2)) || _documentType != null && _documentType.compareTo(Integer.valueOf(DocumentType.RO.getValue())) == 0);
	}

	public String getUserQuantityText()
	{
		return _userQuantityText;
	}

	/**
	 * Parses typed quantity text, accepting a comma as the decimal separator and treating null or
	 * empty text as zero. Before initialize, when there is no product warehouse, the value is
	 * stored directly as both user and stored quantity without conversion. On RO documents the
	 * typed value also shifts the packaging amounts. Unparseable text returns false but is still
	 * kept as the display text, and _documentType must be set or the RO check throws.
	 */
	public boolean setUserQuantityText(String value)
		throws Exception
	{
		boolean quantity = false;
		try
		{
			BigDecimal q;
			if(value != null && !value.isEmpty())
			{
				String number = value.replace(',', '.');
				q = new BigDecimal(number);
			} else
			{
				q = BigDecimal.ZERO;
			}
			if(_productWarehouse != null)
				setUserQuantity(q, false);
			else
			{
				if(canAddMinus() && q.doubleValue() < 0.0D)
					_userQuantity = q.abs();
				else
					_userQuantity = q;
				onPropertyChange("UserQuantity", _userQuantity);
				modified();
				_quantity = q;
			}
			if(_documentType.intValue() == DocumentType.RO.getValue())
				setPackaging(q);
			quantity = true;
		}
		catch(NumberFormatException numberformatexception) { }
		String val = value != null ? value.replace(".", ",") : "";
		int quantityDecPlaces = 2;
		try
		{
			quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces).intValue();
		}
		catch(Exception exception) { }
		// With QuantityDecPlaces below 1 only the integer part is kept, so "3.5" is shown as "3";
		// the count defaults to 2 when the parameter cannot be read.
		if(quantityDecPlaces < 1)
			_userQuantityText = val.split(",")[0];
		else
			_userQuantityText = value;
		return quantity;
	}

	/**
	 * Shifts the packaging in and out amounts so their balance follows delta. A negative delta
	 * raises packaging out: with in 0 and delta -3 out becomes 3, and with in 5 and out 2 out
	 * becomes in + 3 = 8. A positive delta raises packaging in the same way. A zero delta lowers
	 * the larger side to the smaller when both are non-zero and clears both otherwise. The setters
	 * at the end update the detail type.
	 */
	private void setPackaging(BigDecimal delta)
	{
		BigDecimal packIn = getPackagingIn();
		BigDecimal packOut = getPackagingOut();
		boolean changingOfBoth = packIn.compareTo(BigDecimal.ZERO) > 0 && packOut.compareTo(BigDecimal.ZERO) > 0;
		if(delta.compareTo(BigDecimal.ZERO) < 0)
		{
			if(packIn.compareTo(BigDecimal.ZERO) == 0)
				packOut = delta.abs();
			else
			if(packIn.compareTo(BigDecimal.ZERO) > 0 && packOut.compareTo(BigDecimal.ZERO) == 0)
				packOut = delta.abs().add(packIn);
			else
			if(changingOfBoth)
				packOut = packOut.add(delta.abs().add(packIn.subtract(packOut)));
		} else
		if(delta.compareTo(BigDecimal.ZERO) > 0)
		{
			if(packOut.compareTo(BigDecimal.ZERO) == 0)
				packIn = delta.abs();
			else
			if(packIn.compareTo(BigDecimal.ZERO) == 0 && packOut.compareTo(BigDecimal.ZERO) > 0)
				packIn = delta.add(packOut);
			else
			if(changingOfBoth)
				packIn = packIn.add(delta.abs().subtract(packIn.subtract(packOut)));
		} else
		if(packIn.compareTo(BigDecimal.ZERO) != 0 && packOut.compareTo(BigDecimal.ZERO) != 0)
			if(packIn.compareTo(packOut) > 0)
				packIn = packOut;
			else
				packOut = packIn;
		else
		{
			packIn = BigDecimal.ZERO;
			packOut = BigDecimal.ZERO;
		}
		setPackagingIn(packIn);
		setPackagingOut(packOut);
	}

	public BigDecimal getUserReserved()
	{
		return _userReserved;
	}

	/**
	 * The stored reservation is the user value times the current conversion rate, rounded to 6
	 * places.
	 */
	public void setUserReserved(BigDecimal value)
		throws Exception
	{
		_userReserved = value;
		onPropertyChange("UserReserved", value);
		modified();
		_reserved = DocumentMath.roundToBigDecimal(_userReserved.multiply(_conversionRate), 6);
	}

	public void setRealised(BigDecimal value)
		throws Exception
	{
		_realised = value;
		onPropertyChange("Realised", _realised);
		modified();
	}

	public BigDecimal getRealised()
	{
		return _realised;
	}

	public void setExpDate(Date value)
		throws Exception
	{
		_expDate = value;
	}

	public Date getExpDate()
	{
		return _expDate;
	}

	public void setPriceTag(String value)
		throws Exception
	{
		_priceTag = value;
	}

	public String getPriceTag()
	{
		return _priceTag;
	}

	public void setSerialNum(String value)
		throws Exception
	{
		_serialNum = value;
	}

	public String getSerialNum()
	{
		return _serialNum;
	}

	public BigDecimal getReserved()
	{
		return _reserved;
	}

	public void setReserved(BigDecimal value)
	{
		_reserved = value;
	}

	public BigDecimal getPreviousQuantity()
	{
		return _previousQuantity;
	}

	public Integer getUnitId()
	{
		return _unitId;
	}

	/**
	 * Switches the line to another unit: the unit is looked up, with a fake unit when none exists,
	 * and the price is rescaled by obliczCeneZaJM. The user quantity is reapplied so the stored
	 * quantity follows the new rate (2 pieces become 2 boxes, stored as 24 at rate 12), and the
	 * price list is reloaded for the new unit. updateValues runs again only if setUserQuantity did
	 * not already run it. Needs the unit repository, _currentPrice and _userQuantity set.
	 */
	public void setUnitId(Integer value)
		throws Exception
	{
		_valuesUpdated = false;
		_unitId = value;
		onPropertyChange("UnitId", _unitId);
		EntityIdentity ei = new EntityIdentity();
		ei.addValue("ProductUniqueId", _productUniqueId);
		ei.addValue("UnitId", _unitId);
		_currentUnit = (ProductUnit)_productUnitRepository.find(ei);
		if(_currentUnit == null)
			_currentUnit = ProductUnit.createFakeProductUnit(_productUniqueId, _unitId);
		obliczCeneZaJM();
		setUserQuantity(_userQuantity, false);
		setPriceList();
		if(_onUnitIdChanged != null)
			_onUnitIdChanged.changed();
		if(!_valuesUpdated)
			updateValues();
		modified();
	}

	public ProductUnit getProductUnit()
	{
		return _currentUnit;
	}

	public Integer getSaveUnitId()
		throws Exception
	{
		return _unitId;
	}

	public BigDecimal getOldConversionRate()
	{
		return _oldConversionRate;
	}

	public BigDecimal getConversionRate()
	{
		return _conversionRate;
	}

	public void setConversionRate(BigDecimal value)
	{
		_conversionRate = value;
	}

	public BigDecimal getSaveConversionRate()
		throws Exception
	{
		return _conversionRate;
	}

	public BigDecimal getWorthNet()
	{
		return _worthNet;
	}

	public void setWorthNet(BigDecimal value)
	{
		_worthNet = value;
	}

	public BigDecimal getWorthGross()
	{
		return _worthGross;
	}

	public void setWorthGross(BigDecimal value)
	{
		_worthGross = value;
	}

	public String getRemarks()
	{
		return _remarks;
	}

	public void setRemarks(String value)
		throws Exception
	{
		_remarks = value;
		onPropertyChange("Remarks", _remarks);
		modified();
	}

	public Integer getPriceType()
	{
		return _priceType;
	}

	public void setPriceType(Integer value)
		throws Exception
	{
		_priceType = value;
		onPropertyChange("PriceType", value);
		modified();
	}

	public Integer getPriceIndex()
	{
		return _priceIndex;
	}

	/**
	 * Applies a price-list entry: its price type, discount and price replace the line's. The
	 * discount goes through setDiscountModifier and setDiscount while _priceIndex still points at
	 * the entry, so calculateMaxPositionDiscount uses the entry's discount as the floor. An index
	 * outside the list, or a line without _currentPrice, changes only the stored index.
	 */
	public void setPriceIndex(Integer value)
		throws Exception
	{
		_priceIndex = value;
		onPropertyChange("PriceIndex", value);
		if(_priceIndex != null && getPriceList() != null)
			if(_priceIndex.intValue() >= 0 && _priceIndex.intValue() < getPriceList().size())
			{
				ProductPriceInfo ppi = getPriceList().get(_priceIndex);
				if(_currentPrice != null)
				{
					_priceType = Integer.valueOf(ppi.getPriceType().getValue());
					_currentPrice.setPriceType(CalculatedPriceType.getProductPriceType(_priceType));
					_discount = ppi.getDiscount();
					_currentPrice.setDiscount(_discount);
					setDiscountModifier(_discount.compareTo(BigDecimal.ZERO) > 0 ? Integer.valueOf(1) : INTEGER_MINUS_ONE);
					if(_priceForm == PriceForm.KNetto)
						setCurrentPrice(_priceForm, ppi.getNetPrice());
					else
						setCurrentPrice(_priceForm, ppi.getGrossPrice());
					onPropertyChange("Discount", _discount);
				}
			}
		modified();
	}

	public Integer getDiscountModifier()
	{
		return _discountModifier;
	}

	/**
	 * Re-signs the current discount with the new modifier, reapplies it through setDiscount so the
	 * floor and cap are checked again, and labels the field "Narzut %" for a positive modifier and
	 * "Rabat %" otherwise.
	 */
	public void setDiscountModifier(Integer value)
		throws Exception
	{
		_discountModifier = value;
		onPropertyChange("DiscountModifier", _discountModifier);
		_discount = _discount.abs(MathContext.DECIMAL128).multiply(new BigDecimal(_discountModifier.intValue()), MathContext.DECIMAL128);
		setDiscount(_discount);
		String newLabel = _discountModifier.compareTo(Integer.valueOf(0)) > 0 ? "Narzut %" : "Rabat %";
		setDiscountLabel(newLabel);
		modified();
	}

	public String getDiscountLabel()
	{
		return _discountLabel;
	}

	public void setDiscountLabel(String value)
		throws Exception
	{
		_discountLabel = value;
		onPropertyChange("DiscountLabel", _discountLabel);
	}

	public boolean isFlag()
	{
		return _flag;
	}

	public void setisFlag(boolean value)
		throws Exception
	{
		_flag = value;
		onPropertyChange("Flag", Boolean.valueOf(_flag));
	}

	/**
	 * Reads the sort mode on every comparison, defaulting to 1 when unset; if the parameter cannot
	 * be read every pair compares equal. Modes not matched below fall back to document position
	 * order.
	 */
	@Override
	public int compareTo(DocumentDetail value)
	{
		Integer sortMode;
		int result;
		try
		{
			sortMode = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode, Integer.valueOf(1));
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleException(ex);
			sortMode = null;
		}
		result = 0;
		if(sortMode != null)
			switch(DocumentDetailSortMode.getSortMode(sortMode))
			{
			case Alphabetically:
				result = compareAlphabetically(value);
				break;

			case TradeIndex:
				result = compareTradeIndex(value);
				break;

			case CatalogIndex:
				result = compareCatalogIndex(value);
				break;

			case IndexProducer:
				result = compareIndexProducer(value);
				break;

			case Location:
				result = compareLocation(value);
				break;

			case DynamicLocation:
				result = compareDynamicLocation(value);
				break;

			default:
				result = comparePosition(value);
				break;
			}
		return result;
	}

	/**
	 * Orders by product full name, then by second name with a missing name placed after a present
	 * one, then by warehouse id, product id and finally detail id when both lines have one.
	 */
	private int compareAlphabetically(DocumentDetail value)
	{
		ProductWarehouse w = value.getProductWarehouse();
		int result = _productWarehouse.getProduct().getFullName().compareTo(w.getProduct().getFullName());
		if(result == 0)
		{
			String k1 = _productWarehouse.getProduct().getName2();
			String k2 = w.getProduct().getName2();
			if(k1 != null && k2 != null)
				result = k1.compareTo(k2);
			else
			if(k1 == null)
			{
				if(k2 == null)
					result = 0;
				else
					result = 1;
			} else
			{
				result = -1;
			}
			if(result == 0)
			{
				result = _productWarehouse.getWarehouseId().compareTo(w.getWarehouseId());
				if(result == 0)
				{
					result = _productWarehouse.getProductUniqueId().compareTo(w.getProductUniqueId());
					if(result == 0)
						if(_documentDetailId != null && value._documentDetailId != null)
							result = _documentDetailId.compareTo(value._documentDetailId);
				}
			}
		}
		return result;
	}

	private int compareTradeIndex(DocumentDetail value)
	{
		return _productWarehouse.getProduct().getTradeIndex().compareTo(value.getProductWarehouse().getProduct().getTradeIndex());
	}

	private int compareCatalogIndex(DocumentDetail value)
	{
		return _productWarehouse.getProduct().getCatalogIndex().compareTo(value.getProductWarehouse().getProduct().getCatalogIndex());
	}

	private int compareIndexProducer(DocumentDetail value)
	{
		return _productWarehouse.getProduct().getIndexProducer().compareTo(value.getProductWarehouse().getProduct().getIndexProducer());
	}

	private int compareLocation(DocumentDetail value)
	{
		return _productWarehouse.getProduct().getLocalisation().compareTo(value.getProductWarehouse().getProduct().getLocalisation());
	}

	private int compareDynamicLocation(DocumentDetail value)
	{
		return _productWarehouse.getProduct().getLocalisation().compareTo(value.getProductWarehouse().getProduct().getLocalisation());
	}

	/**
	 * A line without a position sorts before the other, and a missing position on the other line
	 * counts as -1.
	 */
	private int comparePosition(DocumentDetail value)
	{
		int result;
		if(_documentPos != null)
			result = _documentPos.compareTo(value._documentPos != null ? value._documentPos : INTEGER_MINUS_ONE);
		else
			result = INTEGER_MINUS_ONE.intValue();
		return result;
	}

	public BigDecimal getNetPriceAllDiscounts()
	{
		return _netPriceAllDiscounts;
	}

	public BigDecimal getGrossPriceAllDiscounts()
	{
		return _grossPriceAllDiscounts;
	}

	/**
	 * The same instance, or lines with equal detail ids, are the same; two unsaved lines without
	 * ids match when their product ids are equal or both null. Null input gives false.
	 */
	public boolean sameAs(DocumentDetail dd)
	{
		boolean result = false;
		if(dd != null)
		{
			if(this != dd)
				if(_documentDetailId == null)
				{
					if(dd._documentDetailId != null)
						return false;
					if(_productUniqueId == null ? dd._productUniqueId != null : dd._productUniqueId == null || _productUniqueId.intValue() != dd._productUniqueId.intValue())
						return false;
				} else
				if(dd._documentDetailId == null || _documentDetailId.intValue() != dd._documentDetailId.intValue())
					return false;
			result = true;
		}
		return result;
	}

	public List<AttributeValue> getDocAttributeValueList()
	{
		return _docAttributeValueList;
	}

	public void setDocAttributeValueList(List<AttributeValue> value)
	{
		_docAttributeValueList = value;
	}

	/**
	 * True as soon as one attribute has a non-empty value; a null list or only empty values give
	 * false.
	 */
	public boolean hasAttributeValue()
	{
		if(_docAttributeValueList != null)
		{
			for(Iterator<AttributeValue> iterator = _docAttributeValueList.iterator(); iterator.hasNext();)
			{
				String value = iterator.next().getValue();
				if(value != null && value.length() > 0)
					return true;
			}
		}
		return false;
	}

	public boolean isDuplicate()
	{
		return isDuplicate;
	}

	public void setDuplicate(boolean isDuplicate)
	{
		this.isDuplicate = isDuplicate;
	}

	public boolean isWarningShown()
	{
		return isWarningShown;
	}

	public void setIsWarningShown(boolean isWarningShown)
	{
		this.isWarningShown = isWarningShown;
	}

	public Integer getDocumentType()
	{
		return _documentType;
	}

	public void setDocumentType(Integer _documentType)
	{
		this._documentType = _documentType;
	}
}
