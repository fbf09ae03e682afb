/*
 * Builds a read-only attribute list of label and value rows for one route detail taken from the
 * request's entity data. The short getData overload delegates to the full one with null sort and
 * filter managers. The full one looks up the first route detail and throws if there is none. It
 * then appends one row per present value to a DataTable whose columns come from the base class,
 * and wraps the table in a Data carrying the caller's specification. Contact rows carry a click
 * action and a payload; failures while building are logged and turn into a null result.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.route;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.content.res.Resources;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class RouteDetailDataRepository extends BaseListDbDataRepository
{
	private static final String ColumnRemarksName = "Uwagi";

	private static final String ColumnHourPlanName = "Planowany początek";
	private static final String ColumnHourBegName = "Początek";
	private static final String ColumnHourEndName = "Koniec";
	private static final String ColumnContactName = "Kontakt";
	private static final String ColumnPhoneNoName = "Telefon";
	private static final String ColumnCellPhoneNoName = "Tel. kom.";
	private static final String ColumnEmailName = "E-mail";
	private static final String ColumnContactRemarks = "Uwagi do kontaktu";
	
	/**
	 * Every row uses this one group id, so the list shows all of them under the single heading
	 * named by RD_detailGroupName.
	 */
	private static final int _detailGroupId = 1;
	/**
	 * Resolved once in the constructor from the application instance, so the application must be
	 * initialised before this repository is created; it supplies row labels, the group name and
	 * error texts.
	 */
	private Resources res;

	public RouteDetailDataRepository(RepositoryIdentity identity)
	{		
		setIdentity(identity);
		res = Application.getInstance().getApplication().getResources();
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
	{
		return getData(clientRequestInfo, entityData, dataSpecification, null, null);
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception
	{
		// Only the first RouteDetail element is used and any others are ignored; the cast assumes
		// the element stored under this entity type is a RouteDetail.
		RouteDetail routeDet = (RouteDetail)entityData.getFirstElement(new Entity(EntityType.RouteDetail.getValue()));

		// A missing detail is logged and then thrown as a LibraryException whose text goes through
		// Dictionary.translate with an id, the local string and the Error context.
		if(routeDet == null)
		{
			String mess = res.getString(R.string.RDErr2);
			Logger.logMessage(Logger.LogType.Error, "RouteDetailDataRepository/getData " + mess);

				throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", res.getString(R.string.RDErr3), ContextType.Error));
		}

		// Unlike the missing-detail case, exceptions raised inside this block are not rethrown but
		// logged, and the method returns null, so callers must handle a null result.
		try 
		{
			DataTable dataTable = new DataTable();
			dataTable.loadColumns(createColumns());

			// Each time is formatted with the "DT" code and gets a row only when it is set, so a
			// missing time leaves no row rather than an empty one.
			if(routeDet.getHourPlan() != null)
			{
				String dateStr = ValueFormatter.formatDateValue(routeDet.getHourPlan(), "DT");
				createRow(dataTable, res.getString(R.string.RDColumnHourPlanName), dateStr, _detailGroupId, res.getString(R.string.RD_detailGroupName));
			}

			if(routeDet.getHourBeg() != null)
			{
				String dateStr = ValueFormatter.formatDateValue(routeDet.getHourBeg(), "DT");
				createRow(dataTable, res.getString(R.string.RDColumnHourBegName), dateStr, _detailGroupId, res.getString(R.string.RD_detailGroupName));
			}

			if(routeDet.getHourEnd() != null)
			{
				String dateStr = ValueFormatter.formatDateValue(routeDet.getHourEnd(), "DT");
				createRow(dataTable, res.getString(R.string.RDColumnHourEndName), dateStr, _detailGroupId, res.getString(R.string.RD_detailGroupName));
			}

			// Remarks need to be non-null and non-empty to get a row.
			String value = routeDet.getRemarks();
			if(value != null && value.length() > 0)
				createRow(dataTable, res.getString(R.string.RDColumnRemarksName), value, _detailGroupId, res.getString(R.string.RD_detailGroupName));

			// All contact rows depend on a contact id, and each lookup passes that id back into
			// the same route detail.
			if(routeDet.getContactId() != null)
			{
				value = routeDet.getContactName(routeDet.getContactId());
				if(value != null)
				{
					// The payload joins customer and contact ids with a pipe, for example customer
					// 12 and contact 5 give "12|5", and is paired with the ShowContact action and
					// 1278 as the optional action.
					createRow(dataTable, res.getString(R.string.RDColumnContactName), value, _detailGroupId, res.getString(R.string.RD_detailGroupName), 1278, AttributeListClickAction.ShowContact, routeDet.getCustomerId() + "|" + routeDet.getContactId());
				}

				// Phone rows appear only when the route kind is not 3, and the e-mail row below
				// only when it is 3, so exactly one of the two branches runs for any contact.
				if(routeDet.getRouteKindId() != 3)
				{
					value = routeDet.getPhoneNo(routeDet.getContactId());
					if(value != null && value.length() > 0)
					{
						// Because the enclosing check already requires a non-empty number, this
						// always ends with 300 as the optional action, Call as the action and the
						// number itself as the payload.
						int optionalAction = -1;
						if(value != null && value.length() > 0)
							optionalAction = 300;
						AttributeListClickAction action = value != null && value.length() > 0 ? AttributeListClickAction.Call : AttributeListClickAction.NoAction;
						createRow(dataTable, res.getString(R.string.RDColumnPhoneNoName), value, _detailGroupId, res.getString(R.string.RD_detailGroupName), optionalAction, action, value);
					}

					value = routeDet.getCellPhoneNo(routeDet.getContactId());
					if(value != null && value.length() > 0)
					{
						int optionalAction = -1;
						if(value != null && value.length() > 0)
							optionalAction = 300;
						AttributeListClickAction action = value != null && value.length() > 0 ? AttributeListClickAction.Call : AttributeListClickAction.NoAction;
						createRow(dataTable, res.getString(R.string.RDColumnCellPhoneNoName), value, _detailGroupId, res.getString(R.string.RD_detailGroupName), optionalAction, action, value);
					}
				}

				if(routeDet.getRouteKindId() == 3)
				{
					// The e-mail row pairs 301 with the SendEmail action and passes the address as
					// its payload.
					value = routeDet.getEmail(routeDet.getContactId());
					if(value != null && value.length() > 0)
					{
						int optionalAction = -1;
						if(value != null)
							optionalAction = 301;
						AttributeListClickAction action = value != null ? AttributeListClickAction.SendEmail : AttributeListClickAction.NoAction;
						createRow(dataTable, res.getString(R.string.RDColumnEmailName), value, _detailGroupId, res.getString(R.string.RD_detailGroupName), optionalAction, action, value);
					}
				}

				value = routeDet.getContactRemarks(routeDet.getContactId());
				if(value != null && value.length() > 0)
				{
					// Contact remarks carry no optional action (-1) but reuse the ShowContact
					// payload of the contact name row, so tapping either row targets the same
					// contact.
					createRow(dataTable, res.getString(R.string.RDColumnContactRemarks), value, _detailGroupId, res.getString(R.string.RD_detailGroupName), -1, AttributeListClickAction.ShowContact, routeDet.getCustomerId() + "|" + routeDet.getContactId());
				}
			}
			
			Data data = new Data(dataTable);
			data.setSpecification(dataSpecification);
			return data;
		} 
		catch (Exception e) 
		{
			// The logged text is the localized prefix followed by the exception's own message.
			String mess = res.getString(R.string.RDErr1) + e.getMessage();
			Logger.logMessage(Logger.LogType.Error, "RouteDetailDataRepository/getData " + mess);
			return null; 
		}
	}
}
