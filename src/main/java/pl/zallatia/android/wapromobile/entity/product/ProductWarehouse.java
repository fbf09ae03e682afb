/*
 * Holds one product's record for one warehouse: stock and reservation amounts, unit ids, default
 * price id, stock limits, minimum markup and the purchase net and gross prices, plus lists of
 * units, prices and individual prices that are loaded lazily. Most setters store the value, report
 * it through onPropertyChange and call modified(). The net and gross purchase prices are kept in
 * step through the product's purchase tax: setting one recomputes the other, and a callback
 * registered on the Product recomputes gross from net when the tax changes. Each list is fetched
 * from its repository by ProductUniqueId on first access and then kept in memory.
 */
package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.PropertyValidation;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class ProductWarehouse extends BasePersistanceEntityElement implements
		Cloneable {
	/**
	 * Labels passed to EntityValidationHelper for the four id properties checked in
	 * getValidateInfo.
	 */
	private final String UnitLabel = "Jednostka podstawowa";
	private final String SalesUnitLabel = "Podstawowa jednostka sprzedażowa";
	private final String PurchaseUnitLabel = "Podstawowa jednostka zakupu";
	private final String WarehouseLabel = "Magazyn";
	/**
	 * One entity descriptor shared by every instance built through the constructors that do not
	 * take an Entity.
	 */
	private static final Entity _entity = new Entity(
			EntityType.ProductWarehouse.getValue());
	/**
	 * True only while a string price setter is running; it stops updatePurchaseGrossPrice and
	 * updatePurchaseNetPrice from clearing a price when the tax or the other price is missing.
	 */
	private boolean _adding = false;

	private List<ProductUnit> _unitList = new ArrayList<ProductUnit>();
	private List<ProductPrice> _priceList = new ArrayList<ProductPrice>();
	private List<IndividualPrice> _individualPriceList = new ArrayList<IndividualPrice>();
	/**
	 * Re-entrancy guard for the net/gross recalculation: while one direction runs, the setter it
	 * calls cannot start the opposite direction, so the two updates do not call each other back
	 * and forth.
	 */
	boolean isUpdatePrice = false;
	/**
	 * Set once a list has been loaded, even when nothing was fetched, so the repository is queried
	 * at most once per list.
	 */
	private boolean _unitLoaded = false;
	private boolean _priceLoaded = false;
	private boolean _individualPriceLoaded = false;
	private Integer _productUniqueId;
	private Integer _productId;
	private Integer _warehouseId;
	private BigDecimal _localStock;
	private BigDecimal _stock;
	private BigDecimal _localReserved;
	private BigDecimal _reserved;
	private Integer _defaultPriceId;
	private Integer _unitId;
	private Integer _purchaseUnitId;
	private Integer _saleUnitId;
	private BigDecimal _purchaseNetPrice;
	private BigDecimal _purchaseGrossPrice;
	private BigDecimal _stockMinimum;
	private BigDecimal _stockMaximum;
	private BigDecimal _minMarkUp;
	private Product _product;

	public Product getProduct() {
		return _product;
	}

	public ProductWarehouse() {
		super(_entity);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Copies the state and the scalar fields into a fresh instance. The Product is shared by
		// reference. The identity, _reserved, the lists and their loaded flags are not copied, so
		// the clone starts with empty lists that load on first access.
		ProductWarehouse productWarehouse = new ProductWarehouse();
		productWarehouse.setState(EntityState.getType(this.getState()
				.getValue()));
		productWarehouse._productUniqueId = Cloner
				.clone(this._productUniqueId);
		productWarehouse._productId = Cloner.clone(this._productId);
		productWarehouse._warehouseId = Cloner.clone(this._warehouseId);
		productWarehouse._stock = Cloner.clone(this._stock);

		productWarehouse._localStock = Cloner.clone(this._localStock);
		productWarehouse._localReserved = Cloner.clone(this._localReserved);
		productWarehouse._defaultPriceId = Cloner
				.clone(this._defaultPriceId);
		productWarehouse._unitId = Cloner.clone(this._unitId);

		productWarehouse._purchaseUnitId = Cloner.clone(this._purchaseUnitId);
		productWarehouse._saleUnitId = Cloner.clone(this._saleUnitId);
		productWarehouse._purchaseNetPrice = Cloner.clone(this._purchaseNetPrice);

		productWarehouse._purchaseGrossPrice = Cloner.clone(this._purchaseGrossPrice);
		productWarehouse._stockMinimum = Cloner.clone(this._stockMinimum);
		productWarehouse._stockMaximum = Cloner.clone(this._stockMaximum);
		productWarehouse._minMarkUp = Cloner.clone(this._minMarkUp);
		productWarehouse._product = this._product;
		return productWarehouse;
	}

	public ProductWarehouse(Entity entity) {
		super(entity);
	}

	public ProductWarehouse(Entity entity, EntityIdentity identity) {
		super(entity);
		super.setIdentity(identity);
	}

	public ProductWarehouse(Integer productUniqueId, Integer productId,
			Integer warehouseId, BigDecimal stock, BigDecimal localStock,
			BigDecimal localReserved, Integer defaultPriceId, Integer unitId,
			Integer purchaseUnitId, Integer saleUnitId,
			BigDecimal purchaseNetPrice, BigDecimal purchaseGrossPrice,
			BigDecimal stockMinimum, BigDecimal stockMaximum, BigDecimal minMarkUp) {
		// The identity is keyed on ProductUniqueId, the same key that find and the list loaders
		// use.
		this(_entity, new EntityIdentity("ProductUniqueId", productUniqueId));

		_productUniqueId = productUniqueId;
		_productId = productId;
		_warehouseId = warehouseId;
		_localStock = localStock;
		_stock = stock;
		_localReserved = localReserved;
		_defaultPriceId = defaultPriceId;
		_unitId = unitId;
		_purchaseUnitId = purchaseUnitId;
		_saleUnitId = saleUnitId;
		_purchaseNetPrice = purchaseNetPrice;
		_purchaseGrossPrice = purchaseGrossPrice;
		_stockMinimum = stockMinimum;
		_stockMaximum = stockMaximum;
		_minMarkUp = minMarkUp;

		try {
			// A failed lookup is passed to ExceptionHandler and not rethrown, so _product may stay
			// null. In that case getTaxPurchaseValue returns null and no price recalculation takes
			// place.
			_product = Product.find(productId);

			// Registers the callback that recomputes the gross price from the net price whenever
			// the product's purchase tax changes.
			_product.setOnChangePurchaseTax(_purchaseTaxChanged());

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private OnValueChange _purchaseTaxChanged() {
		return new OnValueChange() {

			@Override
			public void changed() throws Exception {
				updatePurchaseGrossPrice();
			}
		};
	}

	// region ~ProductUniqueId~
	public Integer getProductUniqueId() {
		return _productUniqueId;
	}

	/**
	 * Unlike the other setters, this one raises no property change and does not call modified().
	 */
	public void setProductUniqueId(Integer productUniqueId) throws Exception {
		_productUniqueId = productUniqueId;
	}

	// endregion

	// region ~ProductId~
	public Integer getProductId() {
		return _productId;
	}

	public void setProductId(Integer productId) throws Exception {
		_productId = productId;
		onPropertyChange("ProductId", _productId);
		modified();
	}

	// endregion

	// region ~WarehouseId~
	public Integer getWarehouseId() {
		return _warehouseId;
	}

	public void setWarehouseId(Integer warehouseId) throws Exception {
		_warehouseId = warehouseId;
		onPropertyChange("WarehouseId", _warehouseId);
		modified();
	}

	// endregion

	// region ~LocalStock~
	public BigDecimal getLocalStock() {
		return _localStock;
	}

	public void setLocalStock(BigDecimal localStock) throws Exception {
		_localStock = localStock;
		onPropertyChange("LocalStock", _localStock);
		modified();
	}

	// endregion

	public BigDecimal getLocalReserved() {
		return _localReserved;
	}

	public void setLocalReserved(BigDecimal localReserved) throws Exception {
		_localReserved = localReserved;
		onPropertyChange("LocalReserved", _localReserved);
		modified();
	}

	public String getReservedString() {
		return _reserved != null ? _reserved.toString() : "";
	}

	/**
	 * No default for empty input here: a null, empty or non-numeric string makes the BigDecimal
	 * constructor throw.
	 */
	public void setReservedString(String reservedStringValue) throws Exception {
		_reserved = new BigDecimal(reservedStringValue);
		onPropertyChange("Reserved", _reserved);
		modified();
	}

	// region ~DefaultPriceId~
	public Integer getDefaultPriceId() {
		return _defaultPriceId;
	}

	public void setDefaultPriceId(Integer defaultPriceId) throws Exception {
		_defaultPriceId = defaultPriceId;
		onPropertyChange("DefaultPriceId", _defaultPriceId);
		modified();
	}

	// endregion

	// region ~UnitId~
	public Integer getUnitId() {
		return _unitId;
	}

	public void setUnitId(Integer unitId) throws Exception {
		_unitId = unitId;
		onPropertyChange("UnitId", _unitId);
		modified();
	}

	// endregion

	// region ~PurchaseUnitId~
	public Integer getPurchaseUnitId() {
		return _purchaseUnitId;
	}

	public void setPurchaseUnitId(Integer purchaseUnitId) throws Exception {
		_purchaseUnitId = purchaseUnitId;
		onPropertyChange("PurchaseUnitId", _purchaseUnitId);
		modified();
	}

	// endregion

	// region ~SaleUnitId~
	public Integer getSaleUnitId() {
		return _saleUnitId;
	}

	public void setSaleUnitId(Integer saleUnitId) throws Exception {
		_saleUnitId = saleUnitId;
		onPropertyChange("SaleUnitId", _saleUnitId);
		modified();
	}

	// endregion

	// region ~PurchaseNetPrice~
	public BigDecimal getPurchaseNetPrice() {
		return _purchaseNetPrice;
	}

	public void setPurchaseNetPrice(BigDecimal purchaseNetPrice)
			throws Exception {
		// This compares references, so passing any different BigDecimal instance triggers
		// recalculation, even one with an equal value.
		boolean test = (_purchaseNetPrice != purchaseNetPrice);
		_purchaseNetPrice = purchaseNetPrice;
		if (test) {
			// Recomputing gross may reach setPurchaseGrossPrice, which leaves the net price alone
			// because isUpdatePrice is already set.
			updatePurchaseGrossPrice();
		}
		onPropertyChange("PurchaseNetPrice", _purchaseNetPrice);
		modified();
	}

	public String getPurchaseNetPriceString() {
		return _purchaseNetPrice != null ? _purchaseNetPrice.toString() : "";
	}

	public void setPurchaseNetPriceString(String purchaseNetPriceStringValue)
			throws Exception {
		// Marks the call as coming from user input, so a missing tax leaves the parsed value in
		// place and does not clear it. An empty or null string is treated as zero.
		_adding = true;
		if (purchaseNetPriceStringValue == null
				|| purchaseNetPriceStringValue.isEmpty()) {
			purchaseNetPriceStringValue = "0.0";
		}
		setPurchaseNetPrice(new BigDecimal(purchaseNetPriceStringValue));
		// Fires both PurchaseNetPrice (inside setPurchaseNetPrice) and PurchaseNetPriceString with
		// the text as entered.
		onPropertyChange("PurchaseNetPriceString",
				purchaseNetPriceStringValue);
		_adding = false;
	}

	/**
	 * Computes gross as net plus SysUtils.zaokr of net times tax percent divided by 100, using
	 * float arithmetic, and passes it to setPurchaseGrossPrice, which keeps at most two decimal
	 * places. If the net price or the tax is missing and no string setter is running, the net
	 * price is set to null.
	 */
	private void updatePurchaseGrossPrice() throws Exception {
		if (isUpdatePrice == false) {
			isUpdatePrice = true;

			if (_purchaseNetPrice != null && getTaxPurchaseValue() != null) {
				float cenaBrutto = _purchaseNetPrice.floatValue() + (float) SysUtils
						.zaokr(_purchaseNetPrice.floatValue()
								* (getTaxPurchaseValue().floatValue() * 0.01f),
								2);
				// BigDecimal(double) keeps the float's full binary expansion; checkDigitNumbers in
				// setPurchaseGrossPrice cuts this down to two decimals.
				BigDecimal b = new BigDecimal(cenaBrutto);
				setPurchaseGrossPrice(b);
			}
			else if (_adding == false){
				_purchaseNetPrice = null;
			}

			isUpdatePrice = false;
		}
	}

	/**
	 * Null when no Product is attached or the product has no purchase tax, which blocks both
	 * recalculations.
	 */
	private BigDecimal getTaxPurchaseValue() {
		return _product != null ? _product.getTaxPurchaseValue() : null;
	}

	/**
	 * Computes net as gross divided by the factor SysUtils.zaokr(1 + tax/100, 2), using 34-digit
	 * DECIMAL128 precision. The result is passed to setPurchaseNetPrice unshortened. If gross or
	 * tax is missing outside a string setter, the gross price is set to null.
	 */
	private void updatePurchaseNetPrice() throws Exception {
		if (isUpdatePrice == false) {
			isUpdatePrice = true;

			if (_purchaseGrossPrice != null && getTaxPurchaseValue() != null) {
				BigDecimal vatFactor = new BigDecimal(
						SysUtils.zaokr(
								1f + getTaxPurchaseValue().floatValue() * 0.01f,
								2));

				BigDecimal ceneBrutto = new BigDecimal(
						_purchaseGrossPrice.floatValue());
				BigDecimal cenaNetto = ceneBrutto.divide(vatFactor,
						MathContext.DECIMAL128);

				// setPurchaseNetPrice skips updatePurchaseGrossPrice here because isUpdatePrice is
				// still true, so the gross price the user entered stays as it is.
				setPurchaseNetPrice(cenaNetto);
			}
			else {
				if(_adding == false){
					_purchaseGrossPrice = null;
				}
			}

			isUpdatePrice = false;
		}
	}

	// endregion

	// region ~PurchaseGrossPrice~
	public BigDecimal getPurchaseGrossPrice() {
		return _purchaseGrossPrice;
	}

	public void setPurchaseGrossPrice(BigDecimal purchaseGrossPrice)
			throws Exception {
		// Shortens the value first, so the equality test and the stored value both use the
		// two-decimal form.
		purchaseGrossPrice = checkDigitNumbers(purchaseGrossPrice);
		// Unlike the net setter, this compares values, so setting an equal gross price does not
		// recompute net.
		boolean test = !Objects.equals(_purchaseGrossPrice, purchaseGrossPrice);
		_purchaseGrossPrice = purchaseGrossPrice;
		if (test) {
			updatePurchaseNetPrice();
		}
		onPropertyChange("PurchaseGrossPrice", _purchaseGrossPrice);
		modified();
	}

	/**
	 * Cuts, without rounding, any digits beyond the second decimal. For 12.3456, the text from the
	 * dot is ".3456", length 5 > 2, so the result is "12.34". For 12.349 the result is 12.34.
	 * Strings with no dot, such as 5 or 1E+3, are returned unchanged. The argument must not be
	 * null, because toString is called on it.
	 */
	private BigDecimal checkDigitNumbers(BigDecimal number) {
		String price = number.toString();

		String beforeDot=".";
		if(price.contains(beforeDot)){
			String afterDot= price.substring(price.indexOf(beforeDot));
			// afterDot includes the dot, so ".5" (length 2) passes unchanged, while ".50" goes
			// through substring and stays "12.50".
			if(afterDot.length() > 2) {
				afterDot = price.substring(0, price.indexOf(beforeDot)+3);
				number = new BigDecimal(afterDot);
			}
	}
	return number;

    }


	public String getPurchaseGrossPriceString() {
		return _purchaseGrossPrice != null ? _purchaseGrossPrice.toString()
				: "";
	}

	public void setPurchaseGrossPriceString(String purchaseGrossPriceStringValue)
			throws Exception {
		// Same rules as setPurchaseNetPriceString: empty input becomes zero, and while _adding is
		// set a missing tax does not clear the price.
		_adding = true;
		if (purchaseGrossPriceStringValue == null || purchaseGrossPriceStringValue.isEmpty()) {
			purchaseGrossPriceStringValue = "0.0";
		}
		setPurchaseGrossPrice(new BigDecimal(purchaseGrossPriceStringValue));
		onPropertyChange("PurchaseGrossPriceString",
				purchaseGrossPriceStringValue);
		_adding = false;
	}

	// endregion

	// region ~StockMinimum~
	public BigDecimal getStockMinimum() {
		return _stockMinimum;
	}

	public void setStockMinimum(BigDecimal stockMinimum) throws Exception {
		_stockMinimum = stockMinimum;
		onPropertyChange("StockMinimum", _stockMinimum);
		modified();
	}

	public String getStockMinimumString() {
		return _stockMinimum != null ? _stockMinimum.toString() : "";
	}

	public void setStockMinimumString(String stockMinimumStringValue)
			throws Exception {
		// Empty or null input is stored as zero rather than null. Any other non-numeric text makes
		// the BigDecimal constructor throw.
		if (stockMinimumStringValue == null || stockMinimumStringValue.isEmpty()) {
			stockMinimumStringValue = "0.0";
		}
		setStockMinimum(new BigDecimal(stockMinimumStringValue));
	}

	// endregion

	// region ~StockMaximum~
	public BigDecimal getStockMaximum() {
		return _stockMaximum;
	}

	public void setStockMaximum(BigDecimal stockMaximum) throws Exception {
		_stockMaximum = stockMaximum;
		onPropertyChange("StockMaximum", _stockMaximum);
		modified();
	}

	public String getStockMaximumString() {
		return _stockMaximum != null ? _stockMaximum.toString() : "";
	}

	public void setStockMaximumString(String stockMaximumStringValue)
			throws Exception {
		if (stockMaximumStringValue == null || stockMaximumStringValue.isEmpty()) {
			stockMaximumStringValue = "0.0";
		}
		setStockMaximum(new BigDecimal(stockMaximumStringValue));
	}

	// endregion

	// region ~MinMarkUp~
	public BigDecimal getMinMarkUp() {
		return _minMarkUp;
	}

	public void setMinMarkUp(BigDecimal minMarkUp) throws Exception {
		_minMarkUp = minMarkUp;
		onPropertyChange("MinMarkUp", _minMarkUp);
		modified();
	}

	public String getMinMarkUpString() {
		return _minMarkUp != null ? _minMarkUp.toString() : "";
	}

	public void setMinMarkUpString(String minMarkUpStringValue)
			throws Exception {
		if (minMarkUpStringValue == null || minMarkUpStringValue.isEmpty()) {
			minMarkUpStringValue = "0.0";
		}
		setMinMarkUp(new BigDecimal(minMarkUpStringValue));
	}

	// endregion

	// region ~Stock~
	public BigDecimal getStock() {
		return _stock;
	}

	public void setStock(BigDecimal stock) throws Exception {
		_stock = stock;
		onPropertyChange("Stock", _stock);
		modified();
	}

	// endregion

	public static ProductWarehouse find(Integer productUniqueId)
			throws Exception {
		// The repository is built with a null argument and looked up by the ProductUniqueId
		// identity. The result is cast without a check.
		ProductWarehouseRepository rep = new ProductWarehouseRepository(null);
		return (ProductWarehouse) rep.find(new EntityIdentity(
				"ProductUniqueId", productUniqueId));
	}

	/**
	 * Prepares a new record: state New, a fresh Product with the tax callback registered, and zero
	 * stock and reservation amounts.
	 */
	public void preperNew() throws Exception {
		setState(EntityState.New);

		_product = new Product();
		_product.prepareNew();
		_product.setOnChangePurchaseTax(_purchaseTaxChanged());

		_localStock = BigDecimal.valueOf(0);
		_localReserved = BigDecimal.valueOf(0);
		_stock = BigDecimal.valueOf(0);
		_reserved = BigDecimal.valueOf(0);

		try {
			WarehouseRepository warehouseRep = new WarehouseRepository(null);

			// Takes the first warehouse the repository returns. Any failure, including an empty
			// list, falls back to warehouse id 1.
			_warehouseId = ((Warehouse) (warehouseRep.getEntityList().get(0)))
					.getWarehouseId();

		} catch (Exception ex) {
			_warehouseId = 1;
		}
	}

	// region ~UnitList~
	private void loadUnitList() throws Exception {
		// With no ProductUniqueId nothing is queried, but the flag is still set, so later calls
		// return only units added through addUnitToList.
		if (_productUniqueId != null) {
			EntityIdentity ei = new EntityIdentity();
			ei.addValue("ProductUniqueId", _productUniqueId);
			ProductUnitRepository pur = new ProductUnitRepository(null);
			for (IEntityElement o : pur.getEntityList(ei)) {
				ProductUnit pu = (ProductUnit) o;
				// Each loaded unit gets its display name from Unit.find on its unit id.
				pu.setName(Unit.find(pu.getUnitId()).getName());
				// Appends to the existing list, so units added before the first getUnitList call
				// come before the loaded ones.
				_unitList.add(pu);
			}
		}
		_unitLoaded = true;
	}

	public List<ProductUnit> getUnitList() throws Exception {
		if (!_unitLoaded) {
			loadUnitList();
		}
		return _unitList;
	}

	// endregion

	public void addUnitToList(ProductUnit newProductUnit) {
		// Adds to the in-memory list only; the list loader may still append stored units later if
		// it has not run yet.
		_unitList.add(newProductUnit);
	}

	// region ~PriceList~
	public List<ProductPrice> getPriceList() throws Exception {
		if (!_priceLoaded) {
			loadPriceList();
		}
		return _priceList;
	}

	private void loadPriceList() throws Exception {
		if (_productUniqueId != null) {
			EntityIdentity ei = new EntityIdentity();
			ei.addValue("ProductUniqueId", _productUniqueId);
			ProductPriceRepository ppr = new ProductPriceRepository(null);
			for (IEntityElement o : ppr.getEntityList(ei)) {
				ProductPrice pp = (ProductPrice) o;
				// Price entries whose Price.find returns null are dropped from the list.
				Price price = Price.find(pp.getPriceId());
				if (price != null) {
					pp.setName(price.getName());
					if(_product != null) {
						pp.setProduct(_product);
					}
					// An entry is marked default when its price id equals _defaultPriceId. At most
					// the matching entries are flagged, and no flags are cleared.
					if (_defaultPriceId != null
							&& pp.getPriceId().intValue() == _defaultPriceId.intValue())
						pp.setIsDefault(true);
					_priceList.add(pp);
				}
			}
		}
		_priceLoaded = true;
	}

	// endregion

	public void addPriceToList(ProductPrice pp) throws Exception {
		// A new default price clears the default flag on every entry already in the list and
		// records its price id through setDefaultPriceId, which fires a property change and calls
		// modified().
		if (pp.getIsDefault()) {
			for (ProductPrice ppItem : _priceList) {
				ppItem.setIsDefault(false);
			}
			setDefaultPriceId(pp.getPriceId());
		}
		_priceList.add(pp);
	}

	@Override
	public PropertyValidation getValidateInfo(String property) throws Exception {
		// Validation runs only when isConnectionAvailable accepts the property. Only the four unit
		// and warehouse ids are checked, each as required; every other property returns null.
		if (isConnectionAvailable(property)) {
			if (property.equals("UnitId"))
				return EntityValidationHelper.validateId(property, UnitLabel, _unitId, true);

			if (property.equals("SaleUnitId"))
				return EntityValidationHelper.validateId(property, SalesUnitLabel, _saleUnitId, true);

			if (property.equals("PurchaseUnitId"))
				return EntityValidationHelper.validateId(property, PurchaseUnitLabel,
						_purchaseUnitId, true);

			if (property.equals("WarehouseId"))
				return EntityValidationHelper.validateId(property, WarehouseLabel, _warehouseId, true);
		}

		return null;
	}

	public List<IndividualPrice> getIndividualPriceList() throws Exception {
		if (!_individualPriceLoaded) {
			loadIndividualPriceList();
		}
		return _individualPriceList;
	}

	private void loadIndividualPriceList() throws Exception {
		// With no ProductUniqueId the flag is still set and nothing is fetched.
		if (_productUniqueId != null) {
			EntityIdentity ei = new EntityIdentity();
			ei.addValue("ProductUniqueId", _productUniqueId);
			IndividualPriceRepository ippr = new IndividualPriceRepository(null);
			for (IEntityElement o : ippr.getEntityList(ei)) {
				IndividualPrice pp = (IndividualPrice) o;
				if(_product != null) {
					pp.setProduct(_product);
				}
				if (pp.getPriceId() != null) {
					// Hands over the _priceList field as it stands without triggering
					// loadPriceList, so each individual price sees only the prices already loaded
					// or added when this runs.
					pp.setPriceList(_priceList);
					pp.updateProductPrice();
				}
				// Entries are kept even without a price id; they just skip the product-price
				// update.
				_individualPriceList.add(pp);
			}
		}
		_individualPriceLoaded = true;
	}

	public void addIndividualPriceToList(IndividualPrice newIndividualPrice)
			throws Exception {
		// Adds to the in-memory list only, with no default-price handling, unlike addPriceToList.
		_individualPriceList.add(newIndividualPrice);
	}
}
