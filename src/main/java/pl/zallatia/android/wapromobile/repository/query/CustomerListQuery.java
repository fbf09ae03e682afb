/*
 * Builds the customer list query in one of two forms, chosen by the customerListLowMemoryUsageMode
 * flag in the appData shared preferences. The short form is a four-column select of all customers;
 * the full form adds a colour per customer derived from unpaid bills and four optional filters. In
 * the full form each filter starts at null or 0 and is replaced by a value from the entity data
 * when that data holds one for the Customer entity.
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

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

public class CustomerListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public CustomerListQuery(EntityData entityData)
	{
		_entityData = entityData;

		prepareQuery();
	}

	private void prepareQuery()
	{
		boolean customerListLowMemoryUsageMode = new SharedPreferencesManager(Application.getInstance().getApplication().getApplicationContext(),
			                                                               "appData")
				                                                .getBoolean("customerListLowMemoryUsageMode");

		String sql;

		if (!customerListLowMemoryUsageMode)
		{
			// Only unpaid bills are grouped, so a joined customer has Paid 0 and gets the first or
			// second colour depending on whether its earliest payment date has passed. A customer
			// without unpaid bills has null join columns and falls to the last colour. Bills are
			// matched by the customer's own id when it is its own payer, else by its payer. A null
			// filter leaves its condition true; missing classification or group is compared as -1.
			// @CustomerTypeId 1 keeps recipients, 2 keeps suppliers, and any other value, such as
			// the default 0, keeps all.
			sql = "select c.CustomerId, c.PayerId, c.CustomerStatus, c.GroupId, c.ClassificationId, c.Name, c.FullName, c.DistinguishFeature, c.NIP, c.NIPL, c.REGON, "
					+ "coalesce(c.Recipient,0) as Recipient, coalesce(c.Supplier,0) as Supplier, coalesce(c.TaxPayer, 0) as TaxPayer, "
					+ "c.PersDataAgreement, c.RegionId, c.PostalCode, c.City, coalesce(c.Street,'')  || ' '|| coalesce(c.LocumNumber,'') as Address, "
					+ "c.Homepage, c.Email, c.TradeCredit, c.DaysDelay, c.SaleLock, c.DefDiscount, c.DefPaymentForm, c.TermReceivables, c.TermLiabilities, "
					+ "c.ShowWarning, c.Warning, c.Remarks, c.UserId, c.WarehouseLock, c.RouteKindId, c.PESEL, c.DeleteProposal + 10 as DeleteProposalIcon, "
					+ "case when julianday(x.przet)-julianday('now') < 0 then -65536 "
					+ "when x.Paid=0 then -16776961 "
					+ "else -16777216 end as Color "
					+ "from dbo_Customer c "
					+ "left outer join "
					+ "(select b.PayerId, min(b.Paid) as Paid, min(b.PaymentDate) as Przet "
					+ "from dbo_Bill b where b.Paid = 0 "
					+ "group by b.PayerId ) as x  "
					+ "on (case when c.CustomerId = c.PayerId then x.PayerId = c.CustomerId else x.PayerId = c.PayerId end) "
					+ "where c.DeleteProposal = coalesce( @DeleteProposal, c.DeleteProposal)"
					+ " and coalesce(c.ClassificationId,-1) = coalesce( @ClassificationId, coalesce(c.ClassificationId,-1) )"
					+ " and coalesce( c.GroupId, -1) = coalesce( @GroupId, coalesce(c.GroupId,-1) )"
					+ " and case when @CustomerTypeId = 1 then coalesce(c.Recipient,0) = 1" +
					" when @CustomerTypeId = 2 then coalesce(c.Supplier,0) = 1 else 1=1 end ";
		}
		else
		{
			sql = "select c.CustomerId, c.PayerId, c.Name, c.FullName from dbo_Customer c ";
		}

		setQueryTemplate(sql);

		// Parameters are attached only in the full form, since the short select has no
		// placeholders; an error here goes to the exception handler and the template stays set.
		if(!customerListLowMemoryUsageMode)
		{
			try
			{
				List<QueryParameter> paramList = new ArrayList<QueryParameter>();
				paramList.add(new QueryParameter("DeleteProposal", null, DbType.Boolean));
				paramList.add(new QueryParameter("ClassificationId", null, DbType.Integer));
				paramList.add(new QueryParameter("CustomerTypeId", 0, DbType.Integer));
				paramList.add(new QueryParameter("GroupId", null, DbType.Integer));
				addParameterListWithValue(createParameterList(paramList, _entityData));
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	}

	/**
	 * Each parameter starts from its default value and is overridden when entityData provides a
	 * value under the same name for a Customer entity; names get an @ prefix to match the
	 * placeholders.
	 */
	public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> qp, EntityData entityData) throws Exception
	{
		List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();
		Entity entity = new Entity(EntityType.Customer.getValue());

		for (QueryParameter p : qp)
		{
			String name = p.getName();
			Object value = p.getValue();

			if(entityData != null && entityData.isEntityValueFromDataCollection(name, entity))
			{
				value = entityData.getValue(entity, name);
			}

			DbParameterSingleValue dbParam = new DbParameterSingleValue("@" + name, p.getType(), value);
			paramList.add(dbParam);
		}

		return paramList;
	}
}
