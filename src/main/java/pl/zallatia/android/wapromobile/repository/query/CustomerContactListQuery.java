/*
 * Builds a select of contact persons from dbo_CustomerContact, optionally limited to one customer.
 * The CustomerId is taken from the entity data for the CustomerContact entity and bound as
 * @CustomerId. A null id leaves the list unfiltered.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Osoby kontaktowe kontrahenta, domyślna pierwsza.
 */
public class CustomerContactListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select ContactId, CustomerId, trim(ifnull(FirstName, '') || ' ' || ifnull(LastName, '')) as Name, FirstName, LastName, Position, PhoneNo, CellPhoneNo, Email, Remarks, IsDefault from dbo_CustomerContact where CustomerId = coalesce(@CustomerId, CustomerId) order by IsDefault desc, LastName, FirstName";

    public CustomerContactListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
        Integer customerId = null;
        try {
            if (entityData != null) {
                // The id is read only when the entity data reports it for the CustomerContact
                // entity; otherwise the parameter is bound as null.
                if (entityData.isEntityValueFromDataCollection("CustomerId", customerContactEntity))
                    customerId = (Integer) entityData.getValue(customerContactEntity, "CustomerId");
            }
        } catch (Exception e) {
            // If reading the value throws and the handler returns, customerId is still null, so
            // the query is built unfiltered.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
        addParameterListWithValue(parameters);
    }
}
