/*
 * Builds, at construction time, the SQL that lists a customer's bills by joining dbo_Bill with
 * dbo_Customer, along with computed display columns. The bills included depend on the
 * ShowPayerBills_ON_OFF parameter, which is read each time an instance is built. The @CustomerId
 * and @Type values come from the given EntityData through createParameterList. Errors while
 * building parameters go to ExceptionHandler, so the constructor does not throw.
 */
package pl.zallatia.android.wapromobile.repository.document.bills;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class BillsListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

    public BillsListQuery(EntityData entityData)
    {
        _entityData = entityData;
        // Must run after _entityData is assigned, because parameter values are read from it.
        prepareQuery();
    }

    private void prepareQuery()
    {
        // DATE(...) strips the time of day in SQLite. Overdue counts whole days from PaymentDate
        // to today, floored at 0 and followed by the literal suffix ' dni'. For example, a
        // PaymentDate three days ago gives "3 dni", and a future date gives "0 dni". WorthToPay is
        // gross minus payments, so 100 and 40 give 60.
        String query =
                "select" +
                        " b.BillId," +
                        " b.Type," +
                        " b.PayerId," +
                        " b.DocumentId," +
                        " b.Number," +
                        " DATE(b.IssueDate) as IssueDate," +
                        " DATE(b.CreateDate) as CreateDate," +
                        " DATE(b.PaymentDate) as PaymentDate," +
                        " b.WorthGross," +
                        " b.WorthPayments," +
                        " b.UserId," +
                        " cast( b.Paid as text) as Paid," +
                        " cast(" +
                        " cast( round(" +
                        " case when ( julianday(Date('now')) - julianday(Date(b.PaymentDate)) ) <= 0 then 0" +
                        " else ( julianday(Date('now')) - julianday(Date(b.PaymentDate)) )" +
                        " end, 0 ) as INTEGER )" +
                        " as TEXT )" +
                        "|| ' dni'" +
                        " as Overdue," +
                        " (b.WorthGross - b.WorthPayments) as WorthToPay" +
                        " from dbo_Bill b, dbo_Customer c" +
                        " where (" +
                        "(b.PayerId = c.CustomerId ";

        Integer value = ParameterManager.getInteger(ParameterType.ShowPayerBills_ON_OFF, 2);

        // 0: payer's own bills only, 1: also bills of the customer, otherwise: bills of the same payer
        if (value == 0)
            query += "";
        else if (value == 1)
            query += " or b.CustomerId = @CustomerId";
        else
            query += " or b.PayerId = c.PayerId";

        // coalesce(@Type, b.Type) makes a null Type match every bill type. @CustomerId also fixes
        // which customer row c is, so every payer condition above compares against that one
        // customer.
        query +=
                ")" +
                        " and b.Type = coalesce(@Type, b.Type)" +
                        " and c.CustomerId = @CustomerId" +
                        ")";

        setQueryTemplate(query);

        try
        {
            List<QueryParameter> queryParamterList = new ArrayList<QueryParameter>();
            queryParamterList.add(new QueryParameter("CustomerId", null, DbType.Integer));
            queryParamterList.add(new QueryParameter("Type", null, DbType.Integer));
            // Both parameters start out with null values, and a value is replaced only when the
            // EntityData supplies one.
            List<DbParameterSingleValue> parameterList = createParameterList(queryParamterList, _entityData);
            addParameterListWithValue(parameterList);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Static so that other queries can reuse it. Each QueryParameter becomes a
     * DbParameterSingleValue named with a leading "@" to match the SQL placeholders.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParamterList, EntityData ed) throws Exception
    {
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        // A DocumentList Entity is the key used to ask the EntityData for values.
        Entity entity = new Entity(EntityType.DocumentList.getValue());
        for (QueryParameter qp : queryParamterList)
        {
            String parameterName = qp.getName();
            Object value = qp.getValue();
            // The QueryParameter's own value is kept unless ed is non-null and reports that name
            // as coming from its data collection. A null ed leaves every default in place.
            if (ed != null && ed.isEntityValueFromDataCollection(parameterName, entity))
                value = ed.getValue(entity, parameterName);
            parameterList.add(new DbParameterSingleValue("@" + parameterName, qp.getType(), value));

        }
        return parameterList;
    }
}
