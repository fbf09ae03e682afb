/*
 * Builds a select of active payment forms whose receivables term does not exceed that of a
 * reference form. The reference PaymentFormId is read from the entity data for the PaymentForm
 * entity and bound as @PaymentFormId.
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
 * Aktywne formy płatności przy kontroli płatności: tylko z terminem nie dłuższym niż domyślna forma kontrahenta (bez niej wszystkie aktywne).
 */
public class PaymentFormListAuditedQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables, TermLiabilities, Active from dbo_PaymentForm where ifnull(Active, 1) = 1 and ifnull(TermReceivables, 0) <= coalesce((select ifnull(TermReceivables, 0) from dbo_PaymentForm where PaymentFormId = @PaymentFormId), ifnull(TermReceivables, 0)) order by PaymentFormId";

    public PaymentFormListAuditedQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
        Entity paymentFormEntity = new Entity(EntityType.PaymentForm.getValue());
        Integer paymentFormId = null;
        try {
            if (entityData != null) {
                // Read only when the entity data reports a PaymentFormId for the PaymentForm
                // entity; otherwise the term limit is off.
                if (entityData.isEntityValueFromDataCollection("PaymentFormId", paymentFormEntity))
                    paymentFormId = (Integer) entityData.getValue(paymentFormEntity, "PaymentFormId");
            }
        } catch (Exception e) {
            // If reading the value fails and the handler returns, paymentFormId stays null and all
            // active forms are listed.
            ExceptionHandler.handleException(e);
        }

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@PaymentFormId", DbType.Integer, paymentFormId));
        addParameterListWithValue(parameters);
    }
}
