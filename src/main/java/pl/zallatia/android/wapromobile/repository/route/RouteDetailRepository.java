/*
 * Stores route detail rows, each linking a customer to a route with planned, start and end times,
 * in the dbo_RouteDetail table, through one database connector fetched in the constructor. Reads
 * go through find and loadRouteDetailCollection, which turn each reader row into a RouteDetail
 * with createEntity. Writes go through modify, which picks insert, update or delete by the entity
 * state; each of these begins another transaction on the same connector while the one from modify
 * is still open. Insert first persists the linked route, taking a new id from the user pool when
 * it has none, and the customer, and fills in a default contact. The other public methods each run
 * one count, lookup or delete statement keyed by customer or route.
 */
package pl.zallatia.android.wapromobile.repository.route;

import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class RouteDetailRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Has no where clause of its own: find hands it to bindParameters with the identity. Its
     * column list matches the names createEntity looks up.
     */
    private final static String SelectQuery = "select RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId from dbo_RouteDetail ";
    private final static String SelectAllRouteDetailQuery = "select RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId from dbo_RouteDetail where RouteId = @RouteId";
    private final static String InsertQuery = "insert into dbo_RouteDetail ( RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId ) values ( @RouteId, @CustomerId, @HourPlan, @HourBeg, @HourEnd, @Status, @Annexed, @Remarks, @Mileage, @RouteKindId, @ContactId ) ";
    private final static String UpdateQuery = "update dbo_RouteDetail set HourPlan = @HourPlan,  HourBeg = @HourBeg, HourEnd = @HourEnd, Status = @Status, Annexed = @Annexed, Remarks = @Remarks, Mileage = @Mileage, RouteKindId = @RouteKindId, ContactId = @ContactId where RouteId = @RouteId and CustomerId = @CustomerId ";
    private final static String DeleteQuery = "delete from dbo_RouteDetail where RouteId = @RouteId and CustomerId = @CustomerId ";
    private final static String RouteDetailExistsQuery = "select count(*) from dbo_RouteDetail rd, dbo_Route r where rd.RouteId = r.RouteId and rd.CustomerId = @CustomerId and r.RouteDate = @RouteDate";
    /**
     * Removes only visits still at Status 0 that belong to routes not yet approved, so started or
     * approved visits stay.
     */
    private final static String DeleteCustomerRouteDetailsQuery = "delete from dbo_RouteDetail where CustomerId = @CustomerId and Status = 0 and RouteId in (select RouteId from dbo_Route where Approved=0)";
    private final static String CustomerRouteDetailQuery = "select count(1) from dbo_RouteDetail rd join dbo_Route r on ( rd.RouteId = r.RouteId ) where rd.CustomerId = @CustomerId and rd.Status = @Status and r.Approved = @Approved";
    /**
     * A visit counts as active when HourBeg is set and HourEnd is still null; ordering by RouteId
     * descending with limit 1 returns the highest such route id.
     */
    private final static String GetActiveRouteIdQuery = "select r.RouteId from dbo_Route r join dbo_RouteDetail rd on rd.RouteId = r.RouteId where rd.HourBeg is not null and rd.HourEnd is null and rd.CustomerId = @CustomerId order by r.RouteId desc limit 1";
    /**
     * Has no filter, so it returns the latest planned hour over every row in the table.
     */
    private final static String VisitMaxPlanHourQuery= "select max( HourPlan ) from dbo_RouteDetail ";

    /**
     * Set once in the constructor and shared by every query and transaction call in this class.
     */
    private IDbConnector _connector = null;


    public RouteDetailRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);
        DataBaseManager dbm = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbm.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        // Only the first row the reader returns is mapped; when there is none the result is null.
        // The reader is closed in both cases.
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);
        IDataReader reader = _connector.executeReader(query);
        RouteDetail routeDetail;
        if(reader.nextResult())
        {
            routeDetail = createEntity(reader);
        }
        else
            routeDetail = null;
        reader.close();

        return routeDetail;
    }

    public List<RouteDetail> loadRouteDetailCollection(Route route) throws Exception
    {
        List<RouteDetail> detailList = new ArrayList<RouteDetail>();
        // Uses the route id only, so the route must already have one; no matching rows gives an
        // empty list, not null.
        IDataReader reader = prepareCollectionDataReader(route.getRouteId());

        while(reader.nextResult())
        {
            RouteDetail detail = createEntity(reader);
            detailList.add(detail);
        }
        reader.close();
        return detailList;
    }

    @Override
    public EntityElement modify(EntityElement elem) throws Exception
    {
        try
        {
            // Wraps whichever operation runs below, so a failure inside insert, update or delete
            // is rolled back here as well. An Unchanged entity starts and commits a transaction
            // that does nothing.
            _connector.beginTransaction("RouteDetailRepository/modify");
            RouteDetail routeDetail = (RouteDetail)elem;
            switch(elem.getState())
            {
                case New:
                    elem = insertEntity(routeDetail);
                    break;
                case Changed:
                    elem = updateEntity(routeDetail);
                    break;
                case Deleted:
                    // deleteEntity returns null, so modify returns null for a deleted entity.
                    elem = deleteEntity(routeDetail);
                    break;
                case Unchanged:
                    break;
                default:
                    // Reached only for a state outside the four handled ones; the catch below
                    // rolls back before the exception leaves.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        }
        catch(Exception e)
        {
            // The original exception is rethrown after rollback, so callers see the real cause.
            _connector.rollbackTransaction();
            throw e;
        }
        return elem;
    }

    protected RouteDetail insertEntity(RouteDetail entity) throws Exception
    {
        RouteDetail routeDetail = entity;

        try
        {
            _connector.beginTransaction("RouteDetailRepository/insertEntity");

            // The route must be persisted first so routeDetail carries the RouteId the insert
            // needs. modifyCustomer runs while the state is still New, because it skips entities
            // in any other state.
            modifyRoute(routeDetail);
            modifyCustomer(routeDetail);

            if(routeDetail.getContactId()==null){
                // Looks up the customer's default contact by putting the customer id straight into
                // the SQL text. If the helper returns null, ContactId stays null and is inserted
                // as null.
                Integer contactId= (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT ContactId FROM dbo_CustomerContact WHERE IsDefault=1 AND CustomerId="+routeDetail.getCustomerId());
                routeDetail.setContactId(contactId);
            }

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(routeDetail));
            _connector.executeNonQuery(query);
            _connector.commitTransaction();
            // Set only after commit, so a later modify call on the same object does nothing unless
            // its state is changed again.
            routeDetail.setState(EntityState.Unchanged);
            return routeDetail;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }
    }

    protected RouteDetail updateEntity(RouteDetail entity) throws Exception
    {
        RouteDetail routeDetail = entity;

        try
        {
            _connector.beginTransaction("RouteDetail/updateEntity");
            // Update persists the route too but not the customer. UpdateQuery matches rows by
            // RouteId and CustomerId, so neither key can change through an update.
            modifyRoute(routeDetail);

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(routeDetail));
            _connector.executeNonQuery(query);
            _connector.commitTransaction();
            entity.setState(EntityState.Unchanged);
        }
        catch(Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
        return entity;
    }

    protected RouteDetail deleteEntity(RouteDetail entity) throws Exception
    {
        try
        {
            _connector.beginTransaction("RouteDetailRepository/deleteEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            List<DbParameter> parameters = new ArrayList<DbParameter>();
            // Only the two key columns are bound; the other fields of the entity play no part in
            // the delete.
            parameters.add(createParameter("@RouteId", DbType.Integer, entity.getRouteId()));
            parameters.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
            query.setParameterList(parameters);
            query.setQueryTemplate(DeleteQuery);
            _connector.executeNonQuery(query);
            _connector.commitTransaction();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }
        // A null return tells modify's caller that the entity no longer exists.
        return null;
    }

    private void modifyRoute(RouteDetail routeDetail) throws Exception
    {
        // Without a route this method changes nothing, and the detail keeps whatever RouteId it
        // already has.
        Route route = routeDetail.getRoute();
        if(route != null)
        {
            if(route.getRouteId() == null)
            {
                // The pool stores the next free route id. Example: if it holds 41, the route gets
                // 41 and the pool is set to 42. The route is persisted before routeDetail takes
                // the id.
                UserPoolRepository repository = new UserPoolRepository(null);
                Integer id = repository.getNextId(UserPoolType.Route);
                Integer nextId = id + 1;
                repository.setNextId(UserPoolType.Route, nextId);
                route.setRouteId(id);
                route.persist();
                routeDetail.setRouteId(id);
            }
            else
            {
                // An existing route is persisted again, and its id is copied over in case the
                // detail had a different one.
                route.persist();
                routeDetail.setRouteId(route.getRouteId());
            }
        }
    }

    private void modifyCustomer(RouteDetail routeDetail) throws Exception
    {
        /*
         * Przypisywanie RouteKindId z RouteDetail do Customer.
         * Jeśli RouteKindId Customera jest pusty albo różny od RouteKindId wybranego w RouteDetail,
         * zostaje nadpisany.
         * */

        Customer customer = routeDetail.getCustomer();
        // Only new visits push their visit kind onto the customer, so editing an existing visit
        // never changes the customer.
        if (routeDetail.getState() == EntityState.New && customer != null)
        {
            Integer customerRouteKindId = customer.getRouteKindId();

             //если не проставлен тип визита у клина или выбранный тип отличается от привязанного к клиенту, обновляем
            if(customerRouteKindId == null || routeDetail.getRouteKindId().compareTo(customerRouteKindId) != 0) {
                customer.setRouteKindId(routeDetail.getRouteKindId());
            }
            customer.persist();
        }

    }

    /**
     * Builds all eleven parameters for both InsertQuery and UpdateQuery; each query uses the names
     * it contains.
     */
    private List<DbParameter> createParams(RouteDetail entity)
    {
        List<DbParameter> parametrs = new ArrayList<DbParameter>();
        parametrs.add(createParameter("@RouteId", DbType.Integer, entity.getRouteId()));
        parametrs.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
        parametrs.add(createParameter("@HourPlan", DbType.DateTime, entity.getHourPlan()));
        parametrs.add(createParameter("@HourBeg", DbType.DateTime, entity.getHourBeg()));
        parametrs.add(createParameter("@HourEnd", DbType.DateTime, entity.getHourEnd()));
        parametrs.add(createParameter("@Status", DbType.Boolean, entity.getStatus()));
        parametrs.add(createParameter("@Annexed", DbType.Boolean, entity.isAnnexed()));
        parametrs.add(createParameter("@Remarks", DbType.Text, entity.getRemarks()));
        parametrs.add(createParameter("@Mileage", DbType.Integer, entity.getMileage()));
        parametrs.add(createParameter("@RouteKindId", DbType.Integer, entity.getRouteKindId()));
        parametrs.add(createParameter("@ContactId", DbType.Integer, entity.getContactId()));
        return parametrs;
    }

    /**
     * Columns are found by name, so the column order in the select does not matter.
     */
    private RouteDetail createEntity(IDataReader reader) throws Exception
    {
        int routeIdIndex = reader.getOrdinal("RouteId");
        int customerIdIndex = reader.getOrdinal("CustomerId");
        int planHourIndex = reader.getOrdinal("HourPlan");
        int beginHoutIndex = reader.getOrdinal("HourBeg");
        int endHourIndex = reader.getOrdinal("HourEnd");
        int statusIndex = reader.getOrdinal("Status");
        int annexedIndex = reader.getOrdinal("Annexed");
        int remarksIndex = reader.getOrdinal("Remarks");
        int mileageIndex = reader.getOrdinal("Mileage");
        int routeKindIdIndex = reader.getOrdinal("RouteKindId");
        int contactIdIndex = reader.getOrdinal("ContactId");


        // RouteId, CustomerId, HourPlan, Status, Annexed and RouteKindId are read without a null
        // check and are expected to be filled. The remaining columns turn a database null into a
        // Java null.
        Integer routeId = reader.getInt32(routeIdIndex);
        Integer customerId = reader.getInt32(customerIdIndex);
        Date hourPlan = reader.getDateTime(planHourIndex);
        Date hourBeg = reader.isDBNull(beginHoutIndex) ? null : reader.getDateTime(beginHoutIndex);
        Date houtEnd = reader.isDBNull(endHourIndex) ? null : reader.getDateTime(endHourIndex);
        Integer status = reader.getInt32(statusIndex);
        Boolean annexed = reader.getBoolean(annexedIndex);
        String remarks = reader.isDBNull(remarksIndex) ? null : reader.getString(remarksIndex);
        Integer milleage = reader.isDBNull(mileageIndex) ? null : reader.getInt32(mileageIndex);
        Integer routeKindId = reader.getInt32(routeKindIdIndex);
        Integer contactId = reader.isDBNull(contactIdIndex) ? null : reader.getInt32(contactIdIndex);

        RouteDetail routeDetail = new RouteDetail(routeId, customerId, hourPlan, hourBeg, houtEnd, status, annexed, remarks, milleage, routeKindId, contactId);
        // A row that was just loaded matches the database, so modify leaves it alone until its
        // state is changed.
        routeDetail.setState(EntityState.Unchanged);
        return routeDetail;
    }

    /**
     * Returns an open reader; the caller has to step through it and close it.
     */
    private IDataReader prepareCollectionDataReader(Integer routeId) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@RouteId", DbType.Integer, routeId));
        query.setQueryTemplate(SelectAllRouteDetailQuery);
        query.setParameterList(parameters);
        return _connector.executeReader(query);
    }

    /**
     * Checks whether the customer already has a visit on any route with exactly this RouteDate.
     */
    public boolean isRouteDetailExists(Date date, Integer customerId) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        parameters.add(createParameter("@RouteDate", DbType.DateTime, date));
        query.setQueryTemplate(RouteDetailExistsQuery);
        query.setParameterList(parameters);
        Object result = _connector.executeScalar(query);
        // A count of 0 gives false and 2 gives true; a null scalar is also treated as existing, so
        // this returns true.
        return result == null || ((Integer) result) > 0;
    }

    /**
     * Counts the customer's visits with the given visit Status on routes with the given Approved
     * flag, with the same rule for null as the date overload.
     */
    public boolean isRouteDetailExists(Integer customerId, Integer status, Integer approved) throws LibraryException{
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        parameters.add(createParameter("@Status", DbType.Integer, status));
        parameters.add(createParameter("@Approved", DbType.Integer, approved));
        query.setQueryTemplate(CustomerRouteDetailQuery);
        query.setParameterList(parameters);
        Object result = _connector.executeScalar(query);
        return result == null || ((Integer) result) > 0;
    }

    /**
     * Runs without its own transaction, so it joins one only if the caller has opened it.
     */
    public void deleteCustomerRouteDetails(Integer customerId) throws LibraryException{
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        query.setQueryTemplate(DeleteCustomerRouteDetailsQuery);
        query.setParameterList(parameters);
        _connector.executeNonQuery(query);
    }

    /**
     * Returns the highest route id with a started but unfinished visit for the customer, or null
     * when there is none.
     */
    public Integer getActiveRouteId(Integer customerId) throws LibraryException{
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        query.setQueryTemplate(GetActiveRouteIdQuery);
        query.setParameterList(parameters);
        Object result = _connector.executeScalar(query);
        return result == null ? null : (Integer)result;
    }

    /**
     * The argument is bound as a RouteId. LIMIT 1 has no ordering, so when a route has several
     * visits the database decides which row's ContactId comes back.
     */
    public Integer getRouteContactId(Integer ContractId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@RouteId", DbType.Integer, ContractId));
        query.setQueryTemplate("SELECT ContactId FROM dbo_RouteDetail WHERE RouteId = @RouteId LIMIT 1");
        query.setParameterList(parameters);
        Object result = _connector.executeScalar(query);
        return result == null ? null : (Integer)result;
    }

    /**
     * Takes the maximum planned hour over every visit, read as a string and parsed with
     * DateFormatter. A table with no rows gives a null maximum, so the method returns null.
     */
    public Date getLastVisitDate(RouteDetail routeDetail) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
        query.setQueryTemplate(VisitMaxPlanHourQuery);
        query.setParameterList(parameters);
        Object result = _connector.executeScalar(query) ;

        Date value;
        if (result != null)
            value = DateFormatter.getInstance().parseDateTime((String)result);
        else
            value = null;

        return value;
    }
}
