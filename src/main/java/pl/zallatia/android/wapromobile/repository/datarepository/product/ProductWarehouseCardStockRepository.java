/*
 * Builds a stock summary table with two rows for each product-in-warehouse entry in the request:
 * available quantity and total stock. Each row is tagged with the warehouse id and name. Stored
 * quantities are converted into the entry's unit through the product's conversion rate, then
 * written as text followed by the unit name. All entries share one table, and the result is null
 * when the request holds no ProductWarehouse elements.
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
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class ProductWarehouseCardStockRepository extends BaseListDbDataRepository {
	/**
	 * Row labels passed to createRow for the available row and the stock row.
	 */
	private final String ColumnAvailableName = "Dostępne";
	private final String ColumnStockName = "Stan";
	
	public ProductWarehouseCardStockRepository(RepositoryIdentity identity)  {
        this.setIdentity(identity);
    }
	
	@Override
	public IData getData(ClientRequestInfo clientInfo, EntityData requestData, DataSpecification specification) throws Exception {
		return getData(clientInfo, requestData, specification, null, null);
	}

	@Override
	public IData getData(ClientRequestInfo clientInfo, EntityData requestData, DataSpecification specification, SortManager sortManager, FilterManager filterManager)
			throws Exception {

		final DataTable table = new DataTable();
		
		IData data = null;
		table.loadColumns(createColumns());

		// Decimal places used for non-whole quantities. The parameter value replaces 2 when it can
		// be read, and any exception keeps 2.
		int productDecimalPlace = 2;
		try
		{
			productDecimalPlace = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		}
		catch(Exception e)
		{
			// keep the default number of decimal places
		}

		ProductWarehouse productWarehouse = null;

		// Each pass adds rows to the same table and wraps it again, so the returned Data holds
		// rows for every entry.
		for (IEntityElement element : requestData.getEntityElementList(new Entity(EntityType.ProductWarehouse.getValue()))) {

			productWarehouse = (ProductWarehouse)element;
			if(productWarehouse == null)
				throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Product w żądanych danych", ContextType.Error));

			// A rate of 1 leaves quantities unchanged when no ProductUnit exists for this product
			// and unit.
			BigDecimal convRate = new BigDecimal(1);
			String unitName = null;
			String warehouseName = null;
			
			Integer warehouseId = productWarehouse.getWarehouseId();
			// Warehouse and unit names come from dictionary lookups; a null id or a missing entry
			// leaves the name null.
			if(warehouseId != null)
			{
				final Warehouse warehouse = (Warehouse)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, warehouseId);
				if(warehouse != null)
					warehouseName = warehouse.getName();
			}			
			
			Integer unitId = productWarehouse.getUnitId();
			if (unitId != null) {
				final MeasureUnit measureUnit = MeasureUnit.find(unitId);
				if (measureUnit != null)
					unitName = measureUnit.getName();
			}

			final ProductUnit productUnit = ProductUnit.find(productWarehouse.getProductUniqueId(), unitId);
			if(productUnit != null)
				convRate = productUnit.getConversionRate();
				
			// Division keeps the scale of the stored quantity and rounds half up. For example,
			// stock 10.000 and reserved 2.000 at rate 4 give 2.500 and 0.500, so available is
			// 2.000.
			final BigDecimal stock =  productWarehouse.getLocalStock().divide(convRate, RoundingMode.HALF_UP);
			final BigDecimal reserved = productWarehouse.getLocalReserved().divide(convRate, RoundingMode.HALF_UP);
			final BigDecimal available = stock.subtract(reserved);

			final String availableValue;
			final String stockValue;

			// A whole value is written with no decimals, so the 2.000 above uses 0 places, while
			// 2.500 would use productDecimalPlace.
			if (available.compareTo(available.divideToIntegralValue(BigDecimal.ONE)) == 0)
				availableValue = DocumentMath.roundToText(available, 0) + " " + unitName;
			else
				availableValue = DocumentMath.roundToText(available, productDecimalPlace) + " " + unitName;
			if (stock.compareTo(stock.divideToIntegralValue(BigDecimal.ONE)) == 0)
				stockValue = DocumentMath.roundToText(stock, 0) + " " + unitName;
			else
				stockValue = DocumentMath.roundToText(stock, productDecimalPlace) + " " + unitName;

			// For each entry, the available row is added before the stock row.
			createRow(table, ColumnAvailableName, availableValue, warehouseId, warehouseName);
	        createRow(table, ColumnStockName, stockValue, warehouseId, warehouseName);

			data = new Data(table);
			data.setSpecification(specification);	
		}
		
		return data;
	}
}
