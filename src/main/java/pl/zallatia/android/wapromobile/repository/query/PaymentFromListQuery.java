/*
 * Lists every payment form, active or not, with its receivable and liability terms, ordered by id.
 * The entity data argument is never read, so no filter applies.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Wszystkie formy płatności.
 */
public class PaymentFromListQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables, TermLiabilities, Active from dbo_PaymentForm order by PaymentFormId";

    public PaymentFromListQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
