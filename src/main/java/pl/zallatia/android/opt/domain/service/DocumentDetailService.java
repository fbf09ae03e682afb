/*
 * Prepares the values a document line editor needs for one product on one document: unit of
 * measure, net and gross price, price type, and local and available stock in that unit. The
 * constructor fixes the trade direction, pricing engine and quantity precision for the document.
 * prepareData must run before the getters, which only return what it last stored. getPrice hands
 * out pooled Price objects built from those values, with currency prices for non-PLN documents,
 * and product thumbnails are loaded through the photo attribute lookup.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Exception.LibraryException;

import android.graphics.Bitmap;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.pool.PricePoolFactory;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;

public class DocumentDetailService 
{
	/**
	 * Capacity given to the Price pool.
	 */
	private static final int MAX_POOL = 20;
	private static final float FLOAT_ZERO = 0f;
	/**
	 * Precision for quantities and stock, read from a parameter with 2 as the fallback when
	 * reading fails.
	 */
	private int mDecimalPlaces;
	private AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.ProductPhoto);
	private MeasureUnit mMeasureUnit;
	private float mNetPrice;
	private float mGrossPrice;
	private CalculatedPriceType mPriceType;
	private final Pool<Price> mPricePool;
	private final CalculatedPrice mCalculatedPrice;
	private final Document mDocument;
	private TradeOperationType mTradeOperationType;
	private double mAvailableStock;
	private double mLocalStock;
	private Unit mUnit;

	/**
	 * False only when the DetailSaveMode parameter is -1; passed to every price calculation.
	 */
	private final boolean mUseConversionRate;
	
	public DocumentDetailService(Document document) throws LibraryException, Exception 
	{
		mDocument = document;
		mPricePool = new Pool<Price>(new PricePoolFactory(), MAX_POOL);
		mTradeOperationType = mDocument.getTradeOperationType();
		// RW and Mw documents are priced and taxed as purchases, whatever trade type the document
		// carries.
		if (mDocument.getType() == DocumentType.RW.getValue() || mDocument.getType() == DocumentType.Mw.getValue())
		{
			mTradeOperationType = TradeOperationType.Purchase;
		}
		mCalculatedPrice = new CalculatedPrice(document.getCustomer(), mTradeOperationType);
		mUseConversionRate = ParameterManager.getInteger(ParameterType.DetailSaveMode) != -1;
		try
		{
			mDecimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		} catch (Exception ex)
		{
			mDecimalPlaces = 2;
		}
	}
	
	/**
	 * Set by prepareData from the chosen unit id; null before it runs or when no unit id was
	 * found.
	 */
	public MeasureUnit getUnit() 
	{
		return mMeasureUnit;
	}

	/**
	 * Price fields come from the last prepareData run. For a non-PLN document the currency prices
	 * divide by the document's converter: net 100 with converter 4 gives 25. PLN documents get
	 * zero currency prices. Callers can hand the object back with free.
	 */
	public Price getPrice() 
	{
		Price price = mPricePool.newObject();
		price.setNetPrice(mNetPrice);
		price.setGrossPrice(mGrossPrice);
		if (!FinancialDocument.isPLN(mDocument.getCurrencySymbol())) 
		{
			final double currencyConverter = mDocument.getCurrencyConverter().doubleValue();
			price.setCurrencyNetPrice(mNetPrice / currencyConverter);
			price.setCurrencyGrossPrice(mGrossPrice / currencyConverter);
		} 
		else 
		{
			price.setCurrencyNetPrice(0.0);
			price.setCurrencyGrossPrice(0.0);
		}
		return price;
	}

	@SuppressWarnings("unused")
	public void free(Price price)
	{
		mPricePool.free(price);
	}

	public CalculatedPriceType getPriceType() 
	{
		return mPriceType;
	}

	public double getLocalStock() 
	{
		return mLocalStock;
	}
	
	public double getAvailableStock() 
	{
		return mAvailableStock;
	}

	/**
	 * Recomputes every field for the model's product; requestedQuantityFromBase is added to local
	 * stock in the product's own stock units, before unit conversion.
	 */
	public void prepareData(DocumentDetailModel model, double requestedQuantityFromBase) throws Exception
	{
		
		Integer unitID = null;
		BigDecimal conversionRate = null;
		BigDecimal taxRate = null;
		Integer customerCategoryId = null;
		
		mMeasureUnit = null;
		mNetPrice = FLOAT_ZERO;
		mGrossPrice = FLOAT_ZERO;


		PriceForm priceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
		
		Product product = model.getProduct();
		// The category id comes from the product; a product with no category passes null to
		// pricing.
		if(product.getCategory() == null)
		{
			customerCategoryId = null;
		}else
		{
			customerCategoryId = product.getCategory().getCategoryId();
		}
		// Sale uses the product's sale tax rate and purchase its purchase rate; the rate is used
		// only when net and gross are recounted below.
		taxRate = BigDecimal.valueOf(mTradeOperationType == TradeOperationType.Sale
				? product.getTaxSaleValue()
				: product.getTaxPurchaseValue());
		double productConversionRate = product.getConversionRate();
		// Products of type 1 get zero local and available stock.
		if(product.getProductType() != 1){
			mLocalStock = product.getLocalStock() + requestedQuantityFromBase;
			mAvailableStock = product.getAvailableStock();
		}
		else{
			mLocalStock = 0;
			mAvailableStock = 0;
		}
				
		// An existing line keeps its own unit, conversion rate, prices and price type; a missing
		// price type becomes PriceNoPrice.
		if (model.hasDocumentDetail())
		{
			DocumentDetail detail = model.getDocumentDetail();
			unitID = detail.getUnitId();
			conversionRate = detail.getConversionRate();

			mNetPrice = detail.getNetPrice() == null ? FLOAT_ZERO : detail.getNetPrice().floatValue();
			mGrossPrice = detail.getGrossPrice() == null ? FLOAT_ZERO : detail.getGrossPrice().floatValue();
			Integer priceType = detail.getPriceType();
			mPriceType = (priceType == null) ? CalculatedPriceType.PriceNoPrice
					: CalculatedPriceType.getProductPriceType(priceType);

			final float previousQuantity = (detail.getPreviousQuantity() == null) ? 0f : detail.getPreviousQuantity().floatValue();

			// Quantity already held by this line is added back to available stock, divided by the
			// product's conversion rate. For example, previous 10 at rate 2 adds 10 / 2 = 5 before
			// SysUtils.zaokr. This is skipped for documents received for edit and for lines linked
			// to a PW or PZ document.
			if(previousQuantity > 0){
				boolean isEdition = mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue();
				boolean isWZdocument = false;
				if(detail.getWarehouseDocumentId()!= null)
				{
					Document warehouseDocument = Document.find(detail.getWarehouseDocumentId());

					if(warehouseDocument != null && (DocumentType.PW ==  DocumentType.getType(warehouseDocument.getType())
							|| DocumentType.PZ ==  DocumentType.getType(warehouseDocument.getType()))){
						isWZdocument = true;
					}

				}

				if(!isWZdocument && !isEdition)
					mAvailableStock += ((float)SysUtils.zaokr(previousQuantity/productConversionRate, mDecimalPlaces));
			}
		}
		else
		{
			/* Pobieramy ID jednostki z ustawienia [Wersja produktowa - sposób zapisywania detali] */
			Integer detailSaveMode = ParameterManager.getInteger(ParameterType.DetailSaveMode, 0);
			
			/* Jednostka produktu - gdy tryb zapisywania detali = [tylko konkretna jednostka] */
			if (detailSaveMode == 3 || detailSaveMode == 2)
			{
				// If modes 2 or 3 leave the unit id null, the mode rules below still choose one.
				unitID = product.getUnit().getUnitId();
			}
			
			/* Gdy nie ustalono jednostki */
			if (unitID == null)
			{
				// Mode 4: sale uses the sale unit, purchase the base unit. Mode 5: sale uses the
				// base unit, purchase the purchase unit. Any other mode uses the sale unit for
				// sales and the purchase unit for purchases.
				if (detailSaveMode == 4)
				{
					unitID = mTradeOperationType == TradeOperationType.Sale ?
							product.getSaleUnit().getUnitId() :
							product.getUnit().getUnitId();
				}
				else if (detailSaveMode == 5)
				{
					unitID = mTradeOperationType == TradeOperationType.Sale ?
							product.getUnit().getUnitId() :
							product.getPurchaseUnit().getUnitId();
				}
				else
				{
					unitID = mTradeOperationType == TradeOperationType.Sale ?
							product.getSaleUnit().getUnitId() :
							product.getPurchaseUnit().getUnitId();
				}
			}
	
			/* Zasób jednostek produktu */
			ProductUnit productUnit = ProductUnit.find(product.getUniqueId(), unitID);
			// A product unit record supplies its own rate; otherwise the product's default
			// conversion rate is used.
			if (productUnit != null)
			{
				conversionRate = productUnit.getConversionRate();
			}
			else
			{
				conversionRate = BigDecimal.valueOf(product.getConversionRate());
			}
		}

		// stan dostępny, lokalny
		if(conversionRate.doubleValue() > 0){
			// Stock is converted into the chosen unit: 12 base units at rate 6 gives 2 before
			// SysUtils.zaokr. A rate of zero or below leaves stock unconverted.
			mAvailableStock = (float)SysUtils.zaokr(mAvailableStock / conversionRate.doubleValue(), mDecimalPlaces);
			mLocalStock = (float)SysUtils.zaokr(mLocalStock / conversionRate.doubleValue(), mDecimalPlaces);
		}

		if (unitID != null)
		{
			mMeasureUnit = MeasureUnit.find(unitID);
		}
		mUnit = product.getUnit();

		boolean viewPurchasePrices;

		// Purchase prices can be visible only in the MobileTrader variant, and only when its
		// parameter allows.
		if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
			viewPurchasePrices = ParameterManager.getBoolean(ParameterType.ViewPurchasePrices);
		} else {
			viewPurchasePrices = false;
		}
		
		// Prices are recalculated when the price for the document's price form is zero, which
		// always holds for a new line. They are also recalculated when purchase prices are visible
		// on PZ, PW or ZamowienieDost documents, even if the line already has a price.
		if ((priceForm == PriceForm.KNetto && mNetPrice == FLOAT_ZERO) || (priceForm == PriceForm.KBrutto && mGrossPrice == FLOAT_ZERO)
				|| (viewPurchasePrices &&
						(mDocument.getType() == DocumentType.PZ.getValue()
						|| mDocument.getType() == DocumentType.PW.getValue()
						|| mDocument.getType() == DocumentType.ZamowienieDost.getValue())
					)){

			mCalculatedPrice.initialize(product.getProductId(), product.getUniqueId(),
					customerCategoryId, product.isDiscountable(),
					product.getPromoDateBegin(), product.getPromoDateEnd(),
					BigDecimal.valueOf(product.getPromoNetPrice()), BigDecimal.valueOf(product.getPromoGrossPrice()), product.isPromoPriceDiscountable(),
					BigDecimal.valueOf(product.getTaxSaleValue()), BigDecimal.valueOf(product.getTaxPurchaseValue()), product.getUnit().getUnitId(), product.getDefaultPriceId(),
					BigDecimal.valueOf(product.getPurchaseNetPrice()), BigDecimal.valueOf(product.getPurchaseGrossPrice()),
					unitID, conversionRate, BigDecimal.valueOf(product.getPromoDiscountPercent()), product.getProductType());

			// The price is calculated for the current date.
			mCalculatedPrice.calculate(new Date(), mUseConversionRate);

			if (priceForm == PriceForm.KNetto) {

				// For net-priced documents the gross is derived from net and taxRate when
				// RecountVAT is set or no gross came out; gross-priced documents do the reverse.
				if (ParameterManager.getBoolean(ParameterType.RecountVAT, false) || mCalculatedPrice.getGrossPrice() == null)
				{
					mCalculatedPrice.setNetPrice(mCalculatedPrice.getNetPrice(), taxRate);
				}
			} else {

				if (ParameterManager.getBoolean(ParameterType.RecountVAT, false) || mCalculatedPrice.getNetPrice() == null)
				{
					mCalculatedPrice.setGrossPrice(mCalculatedPrice.getGrossPrice(), taxRate);
				}
			}

			// Prices go through SysUtils.zaokr with 2 places regardless of mDecimalPlaces, which
			// applies only to quantities and stock.
			mNetPrice = (float)SysUtils.zaokr(mCalculatedPrice.getNetPrice().doubleValue(),2);
			mGrossPrice = (float)SysUtils.zaokr(mCalculatedPrice.getGrossPrice().doubleValue(),2);

			mPriceType = mCalculatedPrice.getPriceType();

		}

		// Only available stock is floored at zero; local stock can stay negative.
		if(mAvailableStock < 0)
			mAvailableStock = 0;
	}

	/**
	 * Wczytuje miniaturę produktu przy pierwszym użyciu i ją zwraca.
	 * @param product Produkt<code>Product</code>
	 * @return miniatura produktu.
	 */
	public Bitmap getThumbnailBitmap(Product product) throws Exception {
		// The first photo found by catalog index is stored on the product together with its binary
		// attribute value; when none is found the thumbnail is set to null.
		if (!product.thumbnailIsLoad()) {
			AttributeBinaryValue attributeBinaryValue = attributeBL.getProductFirstPhotoAttributeValue(product.getCatalogIndex());
			product.setThumbnail(attributeBinaryValue != null ? attributeBinaryValue.getThumbnail() : null);
			product.setAttributeBinaryValue(attributeBinaryValue);
		}
		return product.getThumbnail();
	}

	/**
	 * The product's base unit as of the last prepareData, unlike getUnit, which returns the unit
	 * chosen for the line.
	 */
	public Unit getCurrentProductUnit() {
		return mUnit;
	}
	/**
	 * Reads from the pricing engine, so it holds whatever the last calculation run by prepareData
	 * left there.
	 */
	public BigDecimal getProductWarehousePurchaseNetPrice() {
		return mCalculatedPrice.getProductWarehousePurchaseNetPrice();
	}
	public BigDecimal getProductWarehousePurchaseGrossPrice() {
		return mCalculatedPrice.getProductWarehousePurchaseGrossPrice();
	}

}
