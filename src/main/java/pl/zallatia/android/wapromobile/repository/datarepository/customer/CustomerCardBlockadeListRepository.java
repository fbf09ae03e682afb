/*
 * Builds the blockade section of a customer card: warehouse lock, trade credit limit, days of
 * delay and sale lock mode, each as one row in a single group. Localized labels come from the
 * application resources loaded in the constructor, which also prepares the sale lock texts.
 * getData reads the first Customer element and fails with a localized message when there is none.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.content.res.Resources;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardBlockadeListRepository extends BaseListDbDataRepository
{
	/**
	 * Fixed; all four rows share this group.
	 */
	private int _groupId = 1;
	private Resources res;
	
	/**
	 * Indexed by the customer's sale lock value, so the order of the texts must follow those
	 * values, 0 through 5.
	 */
	private final String[] saleLockTextList;

    public CustomerCardBlockadeListRepository(RepositoryIdentity identity) 
    {
        setIdentity(identity);
        res = Application.getInstance().getApplication().getResources();
        saleLockTextList = new String[] {
        		res.getString(R.string.DontBlockText),
        		res.getString(R.string.BlockAlwaysText),
        		res.getString(R.string.BlockOverdueText),
        		res.getString(R.string.BlockOverdueLimitText),
        		res.getString(R.string.BlockAllOverLimitText),
        		res.getString(R.string.BlockAllOverLimitOrOverdueText)
        };
    }
    
	@Override
    public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
    {
		return getData(requestInfo, entityData, dataSpecification, null, null);
    }
    
	@Override
    public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception
    {
        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());
        
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        Customer customer = (Customer) entityData.getFirstElement(customerEntity);
        if (customer == null)
            throw new LibraryException(res.getString(R.string.customerNoData));
        
        // The warehouse lock flag is shown using the dictionary's yes/no button texts.
        String warehouseLockText = customer.isWarehouseLock() ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;
        createRow(dataTable, res.getString(R.string.ColumnWarehouseLockName), warehouseLockText, _groupId, res.getString(R.string._groupNameBlock));
        
        // A missing trade credit is shown as 0.0, formatted with the "C" format code.
        String tradeLimitText = ValueFormatter.formatDoubleValue(customer.getTradeCredit() == null ? 0.0 : customer.getTradeCredit().doubleValue(), "C");
        createRow(dataTable, res.getString(R.string.ColumnTradeLimitName), tradeLimitText, _groupId, res.getString(R.string._groupNameBlock));
        
        // The days-of-delay value is passed through unformatted.
        createRow(dataTable, res.getString(R.string.ColumnDaysDelayName), customer.getDaysDelay(), _groupId, res.getString(R.string._groupNameBlock));
        
        // A null sale lock maps to index 0, the first text; a value outside 0–5 throws
        // ArrayIndexOutOfBoundsException.
        int saleLockIndex = customer.getSaleLock() == null ?
        		0 : customer.getSaleLock().intValue();
        String saleLockText = saleLockTextList[saleLockIndex];
        createRow(dataTable, res.getString(R.string.ColumnBlockadeName), saleLockText, _groupId, res.getString(R.string._groupNameBlock));
        
        // The caller's specification is attached unchanged to the four-row table.
        Data resultData = new Data(dataTable);
        resultData.setSpecification(dataSpecification);
        return resultData;
    }
}
