/*
 * Turns the customer contacts held in an EntityData into a flat attribute table for display.
 * getData builds the table with the inherited column layout. It then writes one row per attribute
 * for each CustomerContact element: first name, last name, phone, cell phone, fax, e-mail, remarks
 * and the default flag. All rows of one contact share a group number and the details group title,
 * so each contact shows as its own block. The three-argument getData passes null sort and filter
 * managers, and the five-argument overload does not use them.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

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

import android.content.res.Resources;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerContactListRepository extends BaseListDbDataRepository {
    /**
     * Label for the e-mail row; unlike the other labels it is a fixed string rather than a string
     * resource, so it does not follow the app's language resources.
     */
    private static final String ColumnEmailName = "E-mail";

    /**
     * Group number for each contact's rows; it is incremented once per contact and never reset, so
     * a second getData call on the same instance continues the numbering, e.g. two contacts give
     * groups 1 and 2, then 3 and 4 on the next call.
     */
    private int _groupId = 0;
    private Resources res;

    public CustomerContactListRepository(RepositoryIdentity repositoryIdentity) {
        this.setIdentity(repositoryIdentity);
        // Resources are taken once from the application singleton and supply every label and the
        // error text.
        res = Application.getInstance().getApplication().getResources();
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification sourceSpecification) throws Exception {
        return getData(clientRequestInfo, entityData, sourceSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification sourceSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {
        DataTable table = new DataTable();
        table.loadColumns(createColumns());

        // Only elements registered under the CustomerContact entity type are read; other entity
        // types in entityData are ignored.
        List<IEntityElement> entityElementList = entityData.getEntityElementList(new Entity(EntityType.CustomerContact.getValue()));

        for (IEntityElement entityElement : entityElementList) {
            CustomerContact customerContact = (CustomerContact) entityElement;
            // A null entry stops the whole build with a localized error; a non-null element of
            // another class would fail at the cast above instead.
            if (customerContact == null) {
                throw new LibraryException(res.getString(R.string.NoCustomerContactMsg));
            }

            _groupId++;

            // The default flag is shown as the dictionary's yes or no button text rather than as a
            // boolean.
            String isDefaultStr = customerContact.isDefault() ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;

            createRow(table, res.getString(R.string.ColumnNameName), customerContact.getFirstName(), _groupId, res.getString(R.string.GroupNameDetails));
            createRow(table, res.getString(R.string.ColumnLastNameName), customerContact.getLastName(), _groupId, res.getString(R.string.GroupNameDetails));

            String phoneNo = customerContact.getPhoneNo();
            // A null number gets image id -1, and any other value gets 300. The click action also
            // checks length, so "" gives image 300 with NoAction, while "123" gives 300 with Call.
            int imageId = phoneNo == null ? -1 : 300;
            AttributeListClickAction clickAction = ((phoneNo == null) || (phoneNo.length() <= 0)) ? AttributeListClickAction.NoAction : AttributeListClickAction.Call;
            // The number is passed twice: once as the shown value and once as the argument of the
            // Call action.
            createRow(table, res.getString(R.string.ColumnPhoneNoName), phoneNo, _groupId, res.getString(R.string.GroupNameDetails), imageId, clickAction, phoneNo);

            String cellPhoneNo = customerContact.getCellPhoneNo();
            imageId = customerContact.getCellPhoneNo() == null ? -1 : 300;
            clickAction = ((cellPhoneNo == null) || (cellPhoneNo.length() <= 0)) ? AttributeListClickAction.NoAction : AttributeListClickAction.Call;
            createRow(table, res.getString(R.string.ColumnCellPhoneNoName), cellPhoneNo, _groupId, res.getString(R.string.GroupNameDetails), imageId, clickAction, cellPhoneNo);

            createRow(table, res.getString(R.string.ColumnFaxName), customerContact.getFax(), _groupId, res.getString(R.string.GroupNameDetails));

            String email = customerContact.getEmail();
            imageId = email == null ? -1 : 301;
            clickAction = ((email == null) || (email.length() <= 0)) ? AttributeListClickAction.NoAction : AttributeListClickAction.SendEmail;
            // Same pattern as the phones, with image 301 and SendEmail as the action for a
            // non-empty address.
            createRow(table, ColumnEmailName, email, _groupId, res.getString(R.string.GroupNameDetails), imageId, clickAction, email);

            createRow(table, res.getString(R.string.ColumnRemarksName), customerContact.getRemarks(), _groupId, res.getString(R.string.GroupNameDetails));
            createRow(table, res.getString(R.string.ColumnIsDefaultName), isDefaultStr, _groupId, res.getString(R.string.GroupNameDetails));
        }

        // The caller's specification is attached to the result unchanged.
        Data data = new Data(table);
        data.setSpecification(sourceSpecification);

        return data;
    }
}
