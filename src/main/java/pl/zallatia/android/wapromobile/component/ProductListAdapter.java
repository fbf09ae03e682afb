/*
 * Fills in derived display values for each product row of a data-table list just before the base
 * adapter draws it. getView first runs handleCalculatedPrice on the row at that position, which
 * writes a stock text into the DataRow and, while the row's PriceCalculated flag is 0, a colour
 * and possibly a price. When the row has no price for the active price form, a CalculatedPrice is
 * built from the document given through setDocument, or from sale defaults when none is set. Its
 * results are stored with PriceCalculated set to 1. Any exception is only printed, and the row is
 * still drawn.
 */
package pl.zallatia.android.wapromobile.component;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DataTableAdapter;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Data.DataRow;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class ProductListAdapter extends DataTableAdapter
{
    /**
     * Numeric value of the service product type, compared with each row's ProductTypeIcon so
     * services show zero stock.
     */
    static final int PRODUCT_TYPE_SERVICE;
    static {
        PRODUCT_TYPE_SERVICE = ProductTypeType.Service.getValue();
    }

    /**
     * Stays null until setDocument is called; while null, pricing uses a sale with no customer,
     * the current time and the warehouse sale unit.
     */
    Document _document = null;
    /**
     * Read once per adapter: the inverse of the DetailSaveMode parameter is passed to
     * CalculatedPrice.calculate.
     */
    boolean _useConversionRate = ! ParameterManager.getBoolean(ParameterType.DetailSaveMode);
    /**
     * One buffer shared by all rows, reset before each use to build the stock text.
     */
    final StringBuilder _stockAvailable = new StringBuilder();
    int _decimalPlaces;


    public ProductListAdapter(AdapterParameters parameters) throws Exception
    {
        super(parameters);
        try
        {
            Integer tmpDecimalPlaces =
                    ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            // Falls back to 2 decimal places when the parameter is null, and the catch below does
            // the same when reading it throws.
            _decimalPlaces = (null != tmpDecimalPlaces ? tmpDecimalPlaces : 2);
        }
        catch (Exception ex) { _decimalPlaces = 2; }
    }
    
    public void setDocument(Document document)
    {
        _document = document;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Errors are printed and swallowed so the base adapter still draws the row with whatever
        // values it already holds.
        try
        {
        	handleCalculatedPrice(position);
        	
        } catch (LibraryException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return super.getView(position, convertView, parent);
    }

	/**
	 * Updates one row in place: StockAvailable on every call, and Color, prices and unit fields
	 * only while PriceCalculated is 0.
	 */
	private void handleCalculatedPrice(int position)
            throws LibraryException, Exception
    {
        DisplayItem displayItem = _displayItems.get(position);
        DataRow row = displayItem.getDataRow();
        // ProductTypeIcon holds the product type value, not an image.
        int productType = row.getValueAsInt("ProductTypeIcon");

        // Calculated data
        BigDecimal stockTotal, stockAvailable;
        if (productType == PRODUCT_TYPE_SERVICE)
        {
            // Services have no stock quantities
            stockTotal = BigDecimal.ZERO;
            stockAvailable = BigDecimal.ZERO;

        } else
        {
            stockTotal = row.getValueAsBigDecimal("LocalStock");
            // Negative stock is clamped to zero, so the text never shows a minus quantity.
            if (stockTotal.signum() < 0) stockTotal = BigDecimal.ZERO;

            stockAvailable = row.getValueAsBigDecimal("Available");
            if (stockAvailable.signum() < 0) stockAvailable = BigDecimal.ZERO;
        }

        _stockAvailable.setLength(0);
        // The text puts available stock after "d. " and total stock after " / s. ", each rounded
        // to _decimalPlaces.
        _stockAvailable.append("d. ");
        _stockAvailable.append(
                Conversion.trimTrailingZeros(DocumentMath.roundToText(stockAvailable, _decimalPlaces)));
        _stockAvailable.append(" / s. ");
        _stockAvailable.append(
                Conversion.trimTrailingZeros(DocumentMath.roundToText(stockTotal, _decimalPlaces)));
        row.setValue("StockAvailable", _stockAvailable.toString());

        // Check if price has been already calculated
        if (row.getValueAsInt("PriceCalculated").compareTo(0) == 0)
        {
            // Both prices are read because which one counts depends on the price form chosen
            // below.
            BigDecimal netPrice = row.getValueAsBigDecimal("NetPrice");
            BigDecimal grossPrice = row.getValueAsBigDecimal("GrossPrice");

            // Calculated data
            PriceForm priceForm = PriceForm.KNetto;

            // Calculation references
            final int _promotionColor = 0xFFFF00FF;
            final int _normalColor = Color.argb(255, 102, 102, 102);
            final int _redColor = 0xFFFF0000;
            final int _greenColor = Color.rgb(0, 128, 0);
            // Starts as grey and may become promotional magenta, green or red below.
            int _color = _normalColor;

            if (_document != null)
            {
                // A document replaces the default net price form with its own.
                priceForm = PriceForm.getPriceForm(_document.getPriceForm());
            }

            // Pricing runs only when the price for the active form is zero or negative; for
            // example a net-form row with NetPrice 0 and GrossPrice 12 is still recalculated.
            if ((priceForm == PriceForm.KNetto && netPrice.signum() <= 0)
                || (priceForm == PriceForm.KBrutto && grossPrice.signum() <= 0))
            {
                // No price in the row, check for calculated price

                // ---
                // ProductWarehouse: Start
                Integer productUniqueId = row.getValueAsInt("ProductUniqueId");
                // Looked up by the row's ProductUniqueId; the product's purchase and sale tax
                // values are taken from it.
                ProductWarehouse productWarehouse = ProductWarehouse.find(productUniqueId);
                BigDecimal taxPurchaseValue = productWarehouse.getProduct().getTaxPurchaseValue();
                BigDecimal taxSaleValue = productWarehouse.getProduct().getTaxSaleValue();
                // ProductWarehouse: End

                // ---
                // CalculatedPrice: Arguments
                Customer customer = (_document == null ? null : _document.getCustomer());
                TradeOperationType tradeOperationType =
                        (_document == null ? TradeOperationType.Sale
                                           : _document.getTradeOperationType());
                // Without a document the warehouse sale unit is used and the conversion rate stays
                // null; with one, the row's own UnitId and ConversionRate are used.
                Integer unitId = (_document == null ? productWarehouse.getSaleUnitId()
                                                    : row.getValueAsInt("UnitId"));
                BigDecimal conversionRate = (_document == null ? null
                                                    : row.getValueAsBigDecimal("ConversionRate"));
                // Passed to calculate as the pricing date.
                Date forDate = (_document == null ? new Date() : _document.getIssueDate());

                // For non-sale documents the purchase tax replaces the sale tax in taxSaleValue,
                // which is applied to the final price below.
                if (_document != null)
                {
                    // CalculatedPrice: Adjustments
                    taxSaleValue = 
                        _document.getTradeOperationType() == TradeOperationType.Sale ? 
                    	taxSaleValue: taxPurchaseValue;
                	
                    // A row without a unit gets the sale or purchase unit for the operation type,
                    // and the unit name, id and rate are written back to the row.
                    if (unitId == null)
                    {
                        unitId = (_document.getTradeOperationType() == TradeOperationType.Sale
                                           ? productWarehouse.getSaleUnitId()
                                           : productWarehouse.getPurchaseUnitId());

                        if (unitId != null)
                        {
                        	MeasureUnit unitEntity = MeasureUnit.find(unitId);
                            String unitName = unitEntity.getName();

                            ProductUnit product = ProductUnit.find(productUniqueId, unitId);
                            if (product == null)
                            {
                                // With no unit record for this product and unit, a substitute from
                                // createFakeProductUnit supplies the conversion rate.
                                product = ProductUnit.createFakeProductUnit(productUniqueId, unitId);
                            }
                            conversionRate = product.getConversionRate();

                            row.setValue("UnitName", unitName);
                            row.setValue("UnitId", unitId);
                            row.setValue("ConversionRate", conversionRate);
                        }
                    }
                }

                CalculatedPrice calculatedPrice =
                        new CalculatedPrice(customer, tradeOperationType,
                                productWarehouse, unitId, conversionRate);

                calculatedPrice.calculate(forDate, _useConversionRate);

		        // CalculatedPrice: Results
		        if (calculatedPrice.getPriceType() == CalculatedPriceType.PricePromotional)
		        {
		        	// This color have priority over calculated stock colors
		        	_color = _promotionColor;
		        }
		        // The price for the active form is set again through its setter, together with the
		        // tax value chosen above.
		        if (priceForm == PriceForm.KNetto)
		        {
		        	calculatedPrice.setNetPrice(calculatedPrice.getNetPrice(), taxSaleValue);
		        	
		        }
		        else
		        {
		            calculatedPrice.setGrossPrice(calculatedPrice.getGrossPrice(), taxSaleValue);
		            
		        }
                
                // ---
                // Update

                // Update using calculated values
                row.setValue("NetPrice", calculatedPrice.getNetPrice() != null ? calculatedPrice.getNetPrice() : BigDecimal.ZERO);
                // Null results are stored as zero.
                row.setValue("GrossPrice", calculatedPrice.getGrossPrice() != null ? calculatedPrice.getGrossPrice() : BigDecimal.ZERO);

                // Only rows priced here are marked; rows that already had a price keep 0, so their
                // colour is worked out again on each call.
                row.setValue("PriceCalculated", 1);
            }
            
            // A promotional colour takes priority; otherwise the stock limits can turn it green or
            // red.
            if (_color != _promotionColor)
            {
                // Real values
                Double stoc = row.getValueAsDouble("Stock");
                Double stockMaximum = row.getValueAsDouble("StockMaximum");
                Double stockMinimum = row.getValueAsDouble("StockMinimum");

                // A limit of zero or equal to Const.KMaxIlosc counts as unset; for example Stock
                // 15 with StockMaximum 10 gives green, and red is tested only when the maximum
                // check fails.
                if (stockMaximum.doubleValue() != 0 && stockMaximum.doubleValue() != Const.KMaxIlosc.doubleValue()
                        && stoc > stockMaximum)
                {
                    _color = _greenColor;
                }
                else
                if (stockMinimum.doubleValue() != 0 && stockMinimum.doubleValue() != Const.KMaxIlosc.doubleValue()
                        && stoc < stockMinimum)
                {
                    _color = _redColor;
                }
            }

            // Colour is written only inside this block, so marked rows keep the colour stored on
            // their first pass.
            row.setValue("Color", _color);
        }
    }
}
