/*
 * Builds the address and contact section of a customer card as a table of labelled rows. It takes
 * the first Customer element from the entity data, fails with a localized message when there is
 * none, and adds rows for city, postal code, street, locum number, region, phone, e-mail and home
 * page in one contact group. The region id is turned into a name through CountryRegion. The e-mail
 * and home-page rows carry click actions, so the list can send mail or open the page.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.content.res.Resources;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardAddressListRepository extends BaseListDbDataRepository
{
	private final String ColumnEmailName = "e-mail";
    private final String ColumnHomePageName = "www";
    /**
     * Every row in this table uses this one group.
     */
    private final int _contactGroupId = 1;

    public CustomerCardAddressListRepository(RepositoryIdentity identity) 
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
        Integer regionId;
        CountryRegion region = null;
        String regionName = null;
        
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        Resources resources = Application.getInstance().getApplication().getResources();
        
        Customer customer = (Customer) entityData.getFirstElement(customerEntity);
        if (customer == null)
            throw new LibraryException(resources.getString(R.string.customerNoData));

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());
        
        regionId = customer.getRegionId();
        // The name stays null when the customer has no region id or the id is not found.
        if (regionId != null && (region = CountryRegion.find(regionId)) != null)
            regionName = region.getName();
        
        createRow(dataTable, resources.getString(R.string.ColumnCityName), customer.getCity(), _contactGroupId, resources.getString(R.string._contactGroupName));
        createRow(dataTable, resources.getString(R.string.ColumnPostalCodeName), customer.getPostalCode(), _contactGroupId, resources.getString(R.string._contactGroupName));
        createRow(dataTable, resources.getString(R.string.ColumnStreetName), customer.getStreet(), _contactGroupId, resources.getString(R.string._contactGroupName));
        createRow(dataTable, resources.getString(R.string.ColumnLocumNumberName), customer.getLocumNumber(), _contactGroupId, resources.getString(R.string._contactGroupName));
        createRow(dataTable, resources.getString(R.string.ColumnCountryRegionName), regionName, _contactGroupId, resources.getString(R.string._contactGroupName));
        createRow(dataTable, resources.getString(R.string.ColumnPhoneNoName), customer.getPhoneNumber(), _contactGroupId, resources.getString(R.string._contactGroupName));
        // The image and the SendEmail action are set only when an e-mail exists; otherwise the row
        // has no image and NoAction. The address itself is passed as the action value.
        int imageId = -1;
        if (customer.getEmail() != null)
            imageId = 301;
        AttributeListClickAction actionType = AttributeListClickAction.NoAction;
        if (customer.getEmail() != null)
            actionType = AttributeListClickAction.SendEmail;
        createRow(dataTable, ColumnEmailName, customer.getEmail(), _contactGroupId, resources.getString(R.string._contactGroupName), 
                     imageId, actionType, customer.getEmail());
        String actionValue = null;
        // With no home page, the row has NoAction and a null action value, so createRow colours it
        // black.
        if (customer.getHomepage() == null)
            actionType = AttributeListClickAction.NoAction;
        else
        {
            actionType = AttributeListClickAction.ShowUrl;
            String protocol = customer.getHomepage().indexOf("https://") > -1 ? "https://" : "http://";
            actionValue = protocol + customer.getHomepage().replace("http://", "").replace("https://", "");
        }   
        // The row shows the home page as the customer entered it, while the action value holds the
        // normalized address; the ShowUrl action makes createRow colour the row blue.
        createRow(dataTable, ColumnHomePageName, customer.getHomepage(), _contactGroupId, resources.getString(R.string._contactGroupName), 
                      -1, actionType, actionValue);
        
        Data resultData = new Data(dataTable);
        resultData.setSpecification(dataSpecification);
        return resultData;

    }
}
