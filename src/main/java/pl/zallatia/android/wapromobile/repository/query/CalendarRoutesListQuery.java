/*
 * Builds the query that feeds calendar agenda entries from route visits. Each route detail joined
 * with its route, customer, route kind and optional customer contact becomes one event, with fixed
 * type ids, icon ids chosen by route kind, a start time, an end time and an all-day flag. The
 * constructor fills the template once, replacing the #1 and #2 placeholders with the route plan
 * hour increment. Any exception there goes to the exception handler, in which case
 * setQueryTemplate is not reached.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class CalendarRoutesListQuery extends DbExecuteSingleQuery
{

    /**
     * Start is the actual begin hour, else the planned hour; end is the actual end hour, else
     * start plus #1 minutes. IsAllDayEvent adds one minute to the end (or to start plus #2
     * minutes) and is true when the span from start reaches one day. With 15, a visit planned at
     * 10:00 without an end ends at 10:15, and the fallback gives 10:00 + 14 + 1 = 10:15 as well.
     * Status labels are read from string resources when the class is initialised.
     */
    private static final String SelectRoutesQuery =
            /* *******************Kolumny używane przez Calendar Agenda View***************************************/
        "select "
                + " r.RouteId as Id,"
                + " 1 as TypeId,"
                + " 142 as Type,"
                + " 140 as EntityTypeId,"
                + " rk.RouteName as Header,"
                + " null as SecondHeader,"
                + " rd.Remarks as Description,"
                + " coalesce( rd.HourBeg, rd.HourPlan ) as StartDate,"
                + " ifnull( rd.HourEnd,"
                + " strftime('%Y-%m-%d %H:%M:%f'," +
                " datetime(" +
                " coalesce( rd.HourBeg, rd.HourPlan )," +
                " '+#1 minutes'))) as EndDate,"
                + " case"
                + "   when rk.RouteKindItr = 'E' then 1280"
                + "   when rk.RouteKindItr = 'T' then 1278"
                + "   else 1277 end as SmallIconId,"
                + " case"
                + "   when rk.RouteKindItr = 'E' then 1280"
                + "   when rk.RouteKindItr = 'T' then 1278"
                + "   else 1277 end as BigIconId,"
                + " case"
                + "   when rk.RouteKindItr = 'E' then 1280"
                + "   when rk.RouteKindItr = 'T' then 1278"
                + "   else 1277 end as CalendarBigIconId,"
                + " case"
                + "   when rd.Status = 2 then 1"
                + "   when rd.Status = 3 then 2"
                + "   else 0 end as Completed,"
                + " 2 as Priority, 1036 as PriorityImageId,"
                + " (((julianday(" +
                "datetime(ifnull(rd.HourEnd, datetime(coalesce( rd.HourBeg, rd.HourPlan ), '+#2 minutes')),'+1 minutes')) - " +
                "julianday(coalesce( rd.HourBeg, rd.HourPlan ))) >= 1.0) ) as IsAllDayEvent,"

              /*******************Pozostałe kolumny************************/
                + " date(coalesce( rd.HourBeg, rd.HourPlan )) as TaskDate, "
                + " c.Name as Context,"
                + " '1401' as ActivityType,"
                + " ifnull(c.City,'') ||"
                + " case ifnull(c.City,'') when '' then '' else ', ' end "
                + " || c.Street || ' ' || cast( c.LocumNumber as TEXT) ||"
                + " case ifnull(cc.ContactId,0) when 0 then '' else ', ' || cc.FirstName || ' ' || cc.LastName end as Address,"
                + " case rd.Status"
                + "   when 0 then '" + Application.getInstance().getApplication().getResources().getString(R.string.RouteDetailStatusNotCommenced) + "'"
                + "   when 1 then '" + Application.getInstance().getApplication().getResources().getString(R.string.RouteDetailStatusCommenced) + "'"
                + "   when 2 then '" + Application.getInstance().getApplication().getResources().getString(R.string.RouteDetailStatusFinished) + "'"
                + "   when 3 then '" + Application.getInstance().getApplication().getResources().getString(R.string.RouteDetailStatusLockNoVisit) + "'"
                + "   when 4 then '" + Application.getInstance().getApplication().getResources().getString(R.string.RouteDetailStatusOffPlan) + "'"
                + "   else '" + Application.getInstance().getApplication().getResources().getString(R.string.RouteDetailStatusNew) + "' end as NameStatus,"
                + " 2 as ActivityStereotypeId,"
                + " 0 as ColumnLevel,"
                + " r.RouteDate as DateCreated, "
                + " c.Name as ShortName, 'TS' as ColumnFormat, rd.CustomerId, cc.FirstName || ' ' || cc.LastName as NameContact"
                + " from dbo_Route r, dbo_RouteDetail rd, dbo_Customer c, dbo_RouteKind rk " +
                            " left join dbo_CustomerContact cc on cc.ContactId = rd.ContactId"
                + " where rd.RouteId = r.RouteId"
                + " and c.CustomerId = rd.CustomerId"
                + " and rd.RouteKindId = rk.RouteKindId"
                + " order by rd.HourPlan";

    public CalendarRoutesListQuery(EntityData entityData)
    {
        try
        {
            prepareQuery();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private void prepareQuery() throws Exception
    {
		int routeInterval;

	    // 15 is passed as the fallback value. A stored 0 would give events no length and make #2
	    // equal -1, so it is replaced by 15 as well.
	    routeInterval = ParameterManager.getInteger(ParameterType.RoutePlanHourIncrement, 15);

	    if (routeInterval == 0)
	    {
		    routeInterval = 15;
	    }

        // #1 receives the increment and #2 the increment minus one, for example 30 and 29; the
        // replacement is textual, so these markers must appear in the SQL only where a minute
        // count belongs.
        setQueryTemplate(SelectRoutesQuery.replace("#1", String.valueOf(routeInterval)).replace("#2", String.valueOf(routeInterval - 1)));

    }
}
