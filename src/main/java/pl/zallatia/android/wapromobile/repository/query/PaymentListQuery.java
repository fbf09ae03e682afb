/*
 * Lists payments with number, currency, date and amount, plus a Color column. Rows with Status 1
 * get the packed ARGB integer of Color.rgb(0,128,0), and every other row gets the fixed -65536.
 * The entityData argument is ignored.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import android.graphics.Color;

public class PaymentListQuery extends DbExecuteSingleQuery {
	
	private static final String SelectQuery = "select DocumentNumber, CurrencySymbol, PaymentDate, Amount, " 
                                            + "CASE Status WHEN 1 THEN "+Color.rgb(0,128,0)+" ELSE -65536"
                                            + " END as Color "
                                            + " from dbo_Payment";
			
	public PaymentListQuery(EntityData entityData) {
		prepareQuery();
	}

	private void prepareQuery() {
		 setQueryTemplate(SelectQuery);
	}
}
