/*
 * Turns the price list of one product-in-warehouse entry into a table of display rows, one row per
 * price returned by CalculatedPrice.getPriceList. getData reads the ProductWarehouse from the
 * request and may override the pricing context from a DocumentDetail element and from three values
 * stored for that entity. It then calls createRow for each price in list order. createRow writes
 * net and gross prices as text, converts them into another currency when a symbol other than PLN
 * is given, and marks promotional prices with a color value. The table is wrapped in a Data object
 * that carries the caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.utils.Validate;

public class ProductWarehouseCardPriceRepository extends BaseListDbDataRepository {
	/**
	 * Written unchanged into the PriceFakeName column of every row.
	 */
	private static final Object PriceFakeName = "Cennik";
	
	public ProductWarehouseCardPriceRepository(RepositoryIdentity identity)  {
        this.setIdentity(identity);
    }
	
	/**
	 * Delegates with null sort and filter managers; the five-argument version does not read either
	 * of them.
	 */
	@Override
	public IData getData(ClientRequestInfo clientInfo, EntityData requestData, DataSpecification specification) throws Exception {
		return getData(clientInfo, requestData, specification, null, null);
	}
	
	@Override
	protected DataColumnCollection createColumns() {
		// Rows are loaded as plain positional arrays, so this column order must match the order in
		// which createRow appends its values.
		DataColumnCollection columns = new DataColumnCollection();	
		
		columns.add(new DataColumn("PriceName"));
		columns.add(new DataColumn("NetPrice"));
		columns.add(new DataColumn("GrossPrice"));
		columns.add(new DataColumn("Discount"));
		columns.add(new DataColumn("Description"));
		columns.add(new DataColumn("PriceType"));
		columns.add(new DataColumn("PriceIndex"));
		columns.add(new DataColumn("PriceFakeName"));
		columns.add(new DataColumn("Color"));

		return columns;
	}
	
	/**
	 * Appends one row to the table. When a currency symbol is used, netPrice, grossPrice and
	 * currConv must be non-null; otherwise only netPrice and grossPrice must be.
	 */
	private void createRow(DataTable table, String name, String description, BigDecimal netPrice, BigDecimal grossPrice, 
    		BigDecimal discount, Integer priceType, Integer priceIndex, String currSymbol, BigDecimal currConv)throws LibraryException {
        List<Object> rowData = new ArrayList<Object>();
        
        // A missing discount is stored as 0 rather than left null.
        if(discount == null)
        	discount = BigDecimal.ZERO;

        rowData.add(name);
        
		
        // Each price is divided by currConv, keeping the price's own scale and rounding half up.
        // For example, net 100.00 with currConv 4.00 gives 25.00, written as "25.0" followed by a
        // space and the symbol.
        if (currSymbol != null && !currSymbol.equals("PLN") && !currSymbol.isEmpty())
		{
			float netPrice1 = netPrice.divide(currConv, RoundingMode.HALF_UP).floatValue();
			float grossPrice1 = grossPrice.divide(currConv, RoundingMode.HALF_UP).floatValue();
			rowData.add(Float.toString(netPrice1) + " " + currSymbol);
			rowData.add(Float.toString(grossPrice1) + " " + currSymbol);
		}
		else
		{
			// With no symbol, or with PLN or an empty symbol, prices are written as plain float
			// text with no suffix, so 12.50 becomes "12.5".
			float netPrice1 = netPrice.floatValue();
			float grossPrice1 = grossPrice.floatValue();
			rowData.add(Float.toString(netPrice1));
			rowData.add(Float.toString(grossPrice1));
		}     
        
        // Discount is stored as a fraction, so 15 becomes 0.15.
        rowData.add(Float.valueOf(discount.divide(new BigDecimal(100)).floatValue()));
        rowData.add(description);
        rowData.add(priceType);
        // PriceIndex is the row's position in the price list, starting at 0.
        rowData.add(priceIndex);
        rowData.add(PriceFakeName);
        // A promotional price gets the fixed color value. Every other row, including one with no
        // price type, gets null.
        rowData.add((priceType != null) && priceType == CalculatedPriceType.PricePromotional.getValue() ? 0xFFFF00FF : null);      		

        table.loadDataRow(rowData.toArray());
    }

	@Override
	public IData getData(ClientRequestInfo clientInfo, EntityData requestData, DataSpecification specification, SortManager sortManager, FilterManager filterManager)
			throws Exception {

		final DataTable table = new DataTable();
	
		table.loadColumns(createColumns());
		
		// The ProductWarehouse element is required; Validate.notNull is given a translated error
		// message for the case where it is absent.
		ProductWarehouse productWarehouse = (ProductWarehouse)requestData.getFirstElement(new Entity(EntityType.ProductWarehouse.getValue()));
		Validate.notNull(productWarehouse, Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji ProductWarehouse w żądanych danych", ContextType.Error));
	
		DocumentDetail documentDetail = null;
		Customer customer = null;
		String currSymbol = null;
    	BigDecimal currConv = null;
    	// These are the defaults used when the request holds no document line: price-list mode, a
    	// sale, the product's sale unit, net price form and the current date.
    	boolean priceListMode = true;
    	TradeOperationType tradeOperationType = TradeOperationType.Sale;
    	Integer unitId = productWarehouse.getSaleUnitId();
    	PriceForm priceForm = PriceForm.KNetto;
    	Date forDate = new Date();
		
    	final Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
		IEntityElement firstElement = null;

		// A DocumentDetail element is optional; without one, the defaults above stay in place.
		if (requestData != null && requestData.hasEntity())
			firstElement = requestData.getFirstElement(documentDetailEntity);

		if (firstElement != null)
			documentDetail = (DocumentDetail) firstElement;

		// These three values are read from the data collection kept for the DocumentDetail entity,
		// whether or not a DocumentDetail element is present. WithPurchase defaults to true and
		// the currency pair defaults to null, which makes createRow skip conversion.
		boolean withPurchase = requestData.isEntityValueFromDataCollection("WithPurchase", documentDetailEntity) ? (boolean) requestData.getValue(documentDetailEntity, "WithPurchase") : true;
		currConv = requestData.isEntityValueFromDataCollection("CurrConv", documentDetailEntity) ? (BigDecimal) requestData.getValue(documentDetailEntity, "CurrConv") : null;
		currSymbol =   requestData.isEntityValueFromDataCollection("CurrSymbol", documentDetailEntity) ? (String) requestData.getValue(documentDetailEntity, "CurrSymbol") : null;

		// A document line turns off price-list mode and supplies its own customer, operation type,
		// price form, date and unit.
		if(documentDetail != null)
		{
			customer = documentDetail.getCustomer();
			tradeOperationType = documentDetail.getTradeOperationType();
			priceForm = documentDetail.getPriceForm();
			forDate = documentDetail.getForDate();
			unitId = documentDetail.getUnitId();
	    	priceListMode = false;	    	
		}

		int rowNumber = 0;
		// Customer stays null unless a document line is present.
		List<ProductPriceInfo> productPriceInfoList = CalculatedPrice.getPriceList(customer, productWarehouse, tradeOperationType, unitId, priceForm, forDate, withPurchase, null, priceListMode);
		Integer priceType = null;
		for (ProductPriceInfo productPriceInfo : productPriceInfoList) {
			// priceType stays null for a price with no type, and createRow treats that as not
			// promotional.
			priceType = productPriceInfo.getPriceType() != null ? productPriceInfo.getPriceType().getValue() : null;
			
			createRow(table, productPriceInfo.getName(), 
					productPriceInfo.getDescription(),
					productPriceInfo.getNetPrice(), 
					productPriceInfo.getGrossPrice(), 
					productPriceInfo.getDiscount(),
					priceType, 
					rowNumber,
					currSymbol,
					currConv);
			rowNumber++;
		}

		final IData data = new Data(table);

		// The caller's specification is attached to the result unchanged.
		data.setSpecification(specification);
		
		return data;
	}

	
}
