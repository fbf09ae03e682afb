/*
 * Builds a display table of a customer's bank accounts from the entity data passed in. Each
 * CustomerBankAccount element gives four rows (bank, account number, description and a yes/no
 * default flag), all sharing one group id and the fixed group name. The short getData overload
 * forwards with null sort and filter managers, and the full one does not use them.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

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

import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerBankAccountListRepository extends BaseListDbDataRepository
{
	/**
	 * Raised once per account and never reset, so on a reused instance group ids carry on from the
	 * previous call: two accounts get 1 and 2 the first time and 3 and 4 the next.
	 */
	private int _groupId = 0;
	private String GroupName = "Szczegóły";

	private static final String ColumnBankNameName      = "Bank";
	private static final String ColumnAccountNumberName = "Nr rachunku";
    private static final String ColumnDescriptionName   = "Opis";
    private static final String ColumnIsDefaultName     = "Domyślne";
	
    public CustomerBankAccountListRepository(RepositoryIdentity identity) 
    {
        setIdentity(identity);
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
        
        for(IEntityElement entityElement : entityData.getEntityElementList(new Entity(EntityType.CustomerBankAccount.getValue())))
        {
            CustomerBankAccount customerBankAccount = (CustomerBankAccount) entityElement;
            
            // A null element in the list stops the whole build with a translated error.
            if (customerBankAccount == null)
                throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji CustomerBankAccount w żądanych danych", ContextType.Error));
            
            _groupId++;
            
            String groupName = GroupName;
            // The boolean is shown using the dictionary's yes/no button texts.
            String defaultText = customerBankAccount.isDefault() ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;
            
            createRow(dataTable, ColumnBankNameName, customerBankAccount.getBankName(), _groupId, groupName);
            createRow(dataTable, ColumnAccountNumberName, customerBankAccount.getAccountNumber(), _groupId, groupName);
            createRow(dataTable, ColumnDescriptionName, customerBankAccount.getDescription(), _groupId, groupName);
            createRow(dataTable, ColumnIsDefaultName, defaultText, _groupId, groupName);
        }

        // The caller's specification is attached unchanged; an empty account list gives a table
        // with columns but no rows.
        Data resultData = new Data(dataTable);
        resultData.setSpecification(dataSpecification);
        return resultData;
    }
}
