/*
 * Builds a display table of a customer's delivery addresses from EntityData. For each
 * DeliveryAddress element, getData writes rows under one group number. Country code, postal code,
 * city and street are always written. The local number, firm name, first and last name, phone,
 * e-mail and remarks are written only when non-null and non-empty, and the default flag comes
 * last. Phone and e-mail rows carry an image id and a call or send-email action. The
 * three-argument getData passes null sort and filter managers, which the five-argument overload
 * does not use.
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
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class DeliveryAddressListRepository  extends BaseListDbDataRepository
{
    /**
     * Group counter kept on the instance; it increments once per address and is not reset between
     * getData calls, so all rows of one address share a number distinct from the previous address.
     */
    private int _groupId = 0;

    private Resources res;

    public DeliveryAddressListRepository(RepositoryIdentity repositoryIdentity) {
        this.setIdentity(repositoryIdentity);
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

        // Only elements stored under the DeliveryAddress entity type are listed.
        List<IEntityElement> entityElementList = entityData.getEntityElementList(new Entity(EntityType.DeliveryAddress.getValue()));

        for(IEntityElement entityElement : entityElementList){
            DeliveryAddress deliveryAddress = (DeliveryAddress) entityElement;
            // A null element aborts the build with a localized message, and no data is returned
            // for the addresses already processed.
            if(deliveryAddress == null)
                throw new LibraryException(res.getString(R.string.NoDeliveryAdress));


            _groupId++;

            // isDefault returns an int here; only the value 1 counts as yes, so 0, 2 or -1 all
            // show the no text.
            String isDefaultStr = deliveryAddress.isDefault() == 1 ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;


            // These four rows are written even when the value is null or empty, so every address
            // block starts with the same fields.
            createRow(table, res.getString(R.string.CountryCode), deliveryAddress.getCountryCode() ,_groupId , res.getString(R.string.GroupName));
            createRow(table, res.getString(R.string.PostalCode), deliveryAddress.getPostalCode() ,_groupId , res.getString(R.string.GroupName));
            createRow(table, res.getString(R.string.City), deliveryAddress.getCity() ,_groupId , res.getString(R.string.GroupName));
            createRow(table, res.getString(R.string.Street), deliveryAddress.getStreet() ,_groupId , res.getString(R.string.GroupName));


            // Optional rows are added only when the value is non-null and not the empty string; a
            // value made of spaces still counts as present and is shown.
            if (deliveryAddress.getLocumNumber() != null && !deliveryAddress.getLocumNumber().equals(""))
                createRow(table, res.getString(R.string.LocalNumber),deliveryAddress.getLocumNumber() ,_groupId , res.getString(R.string.GroupName));
            if (deliveryAddress.getFirmName() != null && !deliveryAddress.getFirmName().equals(""))
                createRow(table, res.getString(R.string.FirmNameSp), deliveryAddress.getFirmName(), _groupId, res.getString(R.string.GroupName));
            if (deliveryAddress.getFirstName() != null && !deliveryAddress.getFirstName().equals(""))
                createRow(table, res.getString(R.string.Name), deliveryAddress.getFirstName(), _groupId, res.getString(R.string.GroupName));
            if (deliveryAddress.getLastName() != null && !deliveryAddress.getLastName().equals(""))
                createRow(table, res.getString(R.string.Surname), deliveryAddress.getLastName(), _groupId, res.getString(R.string.GroupName));
            if (deliveryAddress.getPhoneNo() != null && !deliveryAddress.getPhoneNo().equals("")){
                String phoneNo = deliveryAddress.getPhoneNo();
                // Inside this branch phoneNo is already known to be non-empty, so image 300 and
                // the Call action always apply.
                int imageId = phoneNo == null ? -1 : 300;
                AttributeListClickAction clickAction = ((phoneNo == null) || (phoneNo.length() <= 0)) ? AttributeListClickAction.NoAction : AttributeListClickAction.Call;
                createRow(table, res.getString(R.string.Phone), phoneNo, _groupId, res.getString(R.string.GroupName), imageId, clickAction, phoneNo);
            }

            String email = deliveryAddress.getEmail();
            // As with the phone, the row is written only for a non-empty address, so within it
            // image 301 and SendEmail always apply.
            if (email!=null) {
                if (!email.equals("")) {
                    int imageId = email == null ? -1 : 301;
                    AttributeListClickAction clickAction = ((email == null) || (email.length() <= 0)) ? AttributeListClickAction.NoAction : AttributeListClickAction.SendEmail;
                    // The label here is a fixed literal rather than a string resource, unlike the
                    // other rows.
                    createRow(table, "Email: ", email, _groupId, res.getString(R.string.GroupName), imageId, clickAction, email);
                }
            }

            if (deliveryAddress.getRemarks() != null && !deliveryAddress.getRemarks().equals(""))
                createRow(table, res.getString(R.string.Remarks), deliveryAddress.getRemarks(), _groupId, res.getString(R.string.GroupName));
            // The default row is written for every address, so each group has at least five rows:
            // country, postal code, city, street and default.
            createRow(table, res.getString(R.string.Default), isDefaultStr ,_groupId, res.getString(R.string.GroupName));
        }
        Data data =  new Data(table);
        // The caller's source specification is attached to the returned data unchanged.
        data.setSpecification(sourceSpecification);

        return data;
    }

}
