/*
 * Builds a select of VAT group assignments from dbo_CustomerVatGroup for one customer. The
 * CustomerId is taken from the entity data for the CustomerVatGroup entity and bound as
 * @CustomerId. A null id lists the assignments of all customers.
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
 * Przynależność kontrahenta do grup VAT (karta kontrahenta).
 */
public class CustomerVatGroupCardListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select vg.CustomerGroupAssignmentId, vg.CustomerId, vg.CustomerGroupId, g.Name as GroupName, vg.DateFrom, vg.DateTo, vg.Role, vg.Type from dbo_CustomerVatGroup vg left join dbo_Customer g on g.CustomerId = vg.CustomerGroupId where vg.CustomerId = coalesce(@CustomerId, vg.CustomerId) order by vg.DateFrom desc";

    public CustomerVatGroupCardListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity customerVatGroupEntity = new Entity(EntityType.CustomerVatGroup.getValue());
        Integer customerId = null;
        try {
            if (entityData != null) {
                // Read only when the entity data reports a CustomerId for the CustomerVatGroup
                // entity; otherwise the parameter stays null.
                if (entityData.isEntityValueFromDataCollection("CustomerId", customerVatGroupEntity))
                    customerId = (Integer) entityData.getValue(customerVatGroupEntity, "CustomerId");
            }
        } catch (Exception e) {
            // A failure before the assignment leaves customerId null, so if the handler returns,
            // the query runs without a customer filter.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
        addParameterListWithValue(parameters);
    }
}
