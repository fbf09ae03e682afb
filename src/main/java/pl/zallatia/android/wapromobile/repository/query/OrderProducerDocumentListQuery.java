/*
 * Builds a select of producer orders from dbo_DocOrderProducer with the customer's name,
 * optionally filtered by one customer. The CustomerId is read from the entity data for the
 * DocumentList entity and bound as @CustomerId.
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
 * Zamówienia do producenta kontrahenta.
 */
public class OrderProducerDocumentListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select o.DocumentId, o.NumOrderProd, o.OrderDate, o.CustomerId, c.Name, o.Status, o.Remarks, o.WarehouseId from dbo_DocOrderProducer o left join dbo_Customer c on c.CustomerId = o.CustomerId where o.CustomerId = coalesce(@CustomerId, o.CustomerId) order by o.OrderDate desc";

    public OrderProducerDocumentListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity documentListEntity = new Entity(EntityType.DocumentList.getValue());
        Integer customerId = null;
        try {
            if (entityData != null) {
                // The id is looked up under the DocumentList entity type, not Customer; when it is
                // absent there, customerId stays null.
                if (entityData.isEntityValueFromDataCollection("CustomerId", documentListEntity))
                    customerId = (Integer) entityData.getValue(documentListEntity, "CustomerId");
            }
        } catch (Exception e) {
            // If reading the value fails and the handler returns, customerId is still null and all
            // orders are listed.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
        addParameterListWithValue(parameters);
    }
}
