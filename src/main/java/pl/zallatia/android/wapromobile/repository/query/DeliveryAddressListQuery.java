/*
 * Sets its template and parameters once in the package-private constructor. Both parameters start
 * as null and take values from the entity data for the DeliveryAddress entity when it provides
 * them.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

// Query dla filtrowania adresów wysyłki danego klienta.
// Wybierane adresy wysyłki określane są na podstawie identyfikatora klienta,
// oraz, jeśli został podany, na podstawie identyfikatora adresu.
public class DeliveryAddressListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

    DeliveryAddressListQuery(EntityData entityData)
    {
        _entityData = entityData;

        prepareQuery();
    }



    private void prepareQuery()
    {
        // A null @CustomerId becomes -1, so without a customer id only addresses stored under -1
        // match. A null @DeliveryAddressId compares each row with itself and keeps all of that
        // customer's addresses. Default addresses sort first and are labelled '(domyślny)'. In
        // Name, a null country, city or street makes the whole value null, because || with null
        // yields null.
        String sql = "select DeliveryAddressId, " +
                "CountryCode || ', ' || City || ', ' || Street || case when LocumNumber is not null then ' ' || LocumNumber else '' end as Name," +
                " CustomerId, " +
                "case when IsDefault = 1 then '(domyślny)' else null end as IsDefault, " +
                "FirstName, LastName, FirstName || ' ' || LastName as FullName, FirmName, " +
                "PhoneNo, Street, LocumNumber," +
                " PostalCode, City, CountryCode, Email, Remarks, RODOanonimized" +
                " from dbo_DeliveryAddress" +
                " where CustomerId = coalesce( @CustomerId, -1 )" +
                " and DeliveryAddressId = coalesce( @DeliveryAddressId, DeliveryAddressId )" +
                " order by coalesce( IsDefault, 0 ) desc";

        setQueryTemplate(sql);

        // A failure while building parameters only prints the stack trace, leaving the template
        // set without parameters.
        try
        {
            List<QueryParameter> qp = new ArrayList<QueryParameter>();
            qp.add(new QueryParameter("CustomerId", null, DbType.Integer));
            qp.add(new QueryParameter("DeliveryAddressId", null, DbType.Integer));
            addParameterListWithValue(createParameterList(qp, _entityData));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same merging as the customer query, but values are looked up against a DeliveryAddress
     * entity; only names listed in qp are considered.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> qp, EntityData entityData) throws Exception
    {
        List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();
        Entity entity = new Entity(EntityType.DeliveryAddress.getValue());

        for (QueryParameter p : qp)
        {
            String name = p.getName();
            Object value = p.getValue();

            if (entityData != null && entityData.isEntityValueFromDataCollection(name, entity))
            {
                value = entityData.getValue(entity, name);
            }

            DbParameterSingleValue dbParam = new DbParameterSingleValue("@" + name, p.getType(), value);
            paramList.add(dbParam);
        }

        return paramList;
    }


}
