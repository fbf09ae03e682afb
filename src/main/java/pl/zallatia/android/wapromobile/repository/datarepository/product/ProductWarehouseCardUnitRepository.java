/*
 * Builds a table describing each product unit in the request, with two rows per unit: its
 * conversion rate and whether it is divisible. Each row is tagged with the unit id and name. All
 * units share one table, and the result is null when the request holds no ProductUnit elements.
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
import java.text.DecimalFormat;

import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class ProductWarehouseCardUnitRepository extends BaseListDbDataRepository {
	private final String ColumnConversionRateName = "Przelicznik";
	private final String ColumnDivisibleName = "Podzielna";
	
	public ProductWarehouseCardUnitRepository(RepositoryIdentity identity)  {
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
		
		// Fractional rates are shown with exactly three decimals and whole rates with none.
		// DecimalFormat uses the default locale's symbols and half-even rounding, so 1.23456
		// becomes "1.235".
		DecimalFormat df1 = new DecimalFormat("#0.000"); 
		DecimalFormat df2 = new DecimalFormat("#0");
		
		for (IEntityElement element : requestData.getEntityElementList(new Entity(EntityType.ProductUnit.getValue()))) {
			
			ProductUnit productUnit = (ProductUnit)element;
			if(productUnit == null)
				throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji ProductUnit w żądanych danych", ContextType.Error));
			
			String unitName = null;
			Integer unitId = productUnit.getUnitId();
			
			if (unitId != null) {
				final MeasureUnit measureUnit = MeasureUnit.find(unitId);
				if (measureUnit != null)
					unitName = measureUnit.getName();
			}
			
			BigDecimal convRate = productUnit.getConversionRate();

			String convRateStr = "";
			// A rate equal to its integral part counts as whole: 12.00 becomes "12", while 2.5
			// becomes "2.500".
			if(convRate.compareTo(convRate.divideToIntegralValue(BigDecimal.ONE)) == 0)
				convRateStr = df2.format(convRate.intValue());
			else
				convRateStr = df1.format(convRate.doubleValue());
			
			// Divisibility is shown with the shared yes and no button texts.
			String divisible = productUnit.getDivisible() ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;

			// The conversion-rate row comes before the divisible row for each unit.
			createRow(table, ColumnConversionRateName, convRateStr, unitId, unitName);
	        createRow(table, ColumnDivisibleName, divisible, unitId, unitName);

			// The same table is wrapped again on each pass, so the final Data holds rows for every
			// unit.
			data = new Data(table);
			data.setSpecification(specification);	
		}
		
		return data;
	}
}
