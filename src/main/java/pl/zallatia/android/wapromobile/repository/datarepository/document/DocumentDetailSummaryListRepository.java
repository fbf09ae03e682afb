/*
 * Builds an in-memory table of document lines for display, taking the lines from the entity data
 * passed in rather than querying the database. The repository identity picks one of two layouts:
 * financial lines with four columns, or trade document lines with ten columns. Each kept line
 * becomes one row whose values follow the column order. The result is wrapped in Data with the
 * caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Repository.DbDataRepository;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Pozycje na karcie dokumentu (DataDocumentDetailList, ...WithNoPrices, ...REM) i dokumentu
 * kasowego (DataFinancialDocDetailList): wiersze z pozycji przekazanych w danych kontekstu, w
 * kolumnach, które dla tych list buduje ColumnsDataFactory. Pozycje usunięte są pomijane.
 */
public class DocumentDetailSummaryListRepository extends DbDataRepository {

    public DocumentDetailSummaryListRepository(RepositoryIdentity identity) {
        setIdentity(identity);
    }

    @Override
    public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        // Delegates with no sort or filter. The full overload does not use either, so rows keep
        // the order of the entity list.
        return getData(requestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {
        // Only the financial list identity selects the financial layout; every other identity gets
        // the trade layout.
        boolean financial = RepositoryType.getType(getIdentity().getId()) == RepositoryType.DataFinancialDocDetailList;
        DataTable dataTable = new DataTable();
        DataColumnCollection columns = new DataColumnCollection();
        String[] names = financial ? new String[]{"FinDocDetailId", "Title", "CurrencySymbol", "AmountInformation"}
                : new String[]{"DocumentDetailId", "FullName", "CatalogIndex", "TradeIndex", "ProductTypeIcon", "UserQuantity", "UnitName", "WorthNet", "WorthGross", "Discount"};
        for (String name : names)
            columns.add(new DataColumn(name));
        dataTable.loadColumns(columns);

        // The entity type must match the layout, because each element is cast to
        // FinancialDocumentDetail or DocumentDetail below.
        Entity entity = new Entity(financial ? EntityType.FinancialDocDetail.getValue() : EntityType.DocumentDetail.getValue());
        for (IEntityElement element : entityData.getEntityElementList(entity)) {
            // Null slots and lines marked Deleted are skipped, so removed lines are not shown
            // while they are still held in the context data.
            if (element == null || element.getState() == ZallaTia.Common.Entity.EntityState.Deleted)
                continue;
            if (financial) {
                FinancialDocumentDetail detail = (FinancialDocumentDetail) element;
                dataTable.loadDataRow(new Object[]{detail.getFinDocDetailId(), detail.getTitle(), detail.getCurrencySymbol(), detail.getAmountInfoForPrinter()});
            } else {
                DocumentDetail detail = (DocumentDetail) element;
                Product product = detail.getProductWarehouse().getProduct();
                MeasureUnit unit = MeasureUnit.find(detail.getUnitId());
                // Values must stay in the same order as the names array above. The name falls back
                // to the product's Name when FullName is null, the unit name is null when
                // MeasureUnit.find returns nothing, and the discount gets a percent sign after
                // formatting.
                dataTable.loadDataRow(new Object[]{detail.getDocumentDetailId(), product.getFullName() != null ? product.getFullName() : product.getName(),
                        product.getCatalogIndex(), product.getTradeIndex(), product.getProductType(),
                        format(detail.getUserQuantity()), unit != null ? unit.getName() : null,
                        format(detail.getWorthNet()), format(detail.getWorthGross()), format(detail.getDiscount()) + "%"});
            }
        }

        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }

    private static String format(BigDecimal value) {
        // A null amount is formatted as 0, so a missing discount shows as the formatted zero
        // followed by a percent sign rather than as an empty cell.
        return ValueFormatter.formatDoubleValue(value != null ? value.doubleValue() : 0, "C");
    }
}
