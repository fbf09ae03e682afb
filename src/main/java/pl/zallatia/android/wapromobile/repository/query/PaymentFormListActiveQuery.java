/*
 * Lists payment forms whose Active flag is 1 or NULL, so a form without a flag counts as active.
 * Results are ordered by id, and the entity data passed in is not read.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Aktywne formy płatności.
 */
public class PaymentFormListActiveQuery extends DbExecuteSingleQuery {

    private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables, TermLiabilities, Active from dbo_PaymentForm where ifnull(Active, 1) = 1 order by PaymentFormId";

    public PaymentFormListActiveQuery(EntityData entityData) {
        prepareQuery(entityData);
    }

    private void prepareQuery(EntityData entityData) {
        setQueryTemplate(SelectQuery);
    }
}
