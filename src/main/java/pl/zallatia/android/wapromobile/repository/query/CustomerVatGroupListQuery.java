/*
 * Builds a select of customers flagged as VAT groups, excluding the customer given in the entity
 * data. The CustomerId is read for the Customer entity and bound as @CustomerId.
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
 * Grupy VAT (kontrahenci będący grupą VAT) do przypisania kontrahentowi, bez niego samego.
 */
public class CustomerVatGroupListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select CustomerId, Name, NIP from dbo_Customer where ifnull(IsVatGroup, 0) = 1 and CustomerId <> ifnull(@CustomerId, -1) order by Name";

    public CustomerVatGroupListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        Integer customerId = null;
        try {
            if (entityData != null) {
                // Read only when the entity data reports a CustomerId for the Customer entity;
                // otherwise nothing is excluded beyond id -1.
                if (entityData.isEntityValueFromDataCollection("CustomerId", customerEntity))
                    customerId = (Integer) entityData.getValue(customerEntity, "CustomerId");
            }
        } catch (Exception e) {
            // If reading the value fails and the handler returns, customerId stays null and the
            // exclusion falls back to -1.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
        addParameterListWithValue(parameters);
    }
}
