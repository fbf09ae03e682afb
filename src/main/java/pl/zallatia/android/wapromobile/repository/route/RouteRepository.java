/*
 * Reads and writes route rows in dbo_Route and their detail rows in dbo_RouteDetail through one
 * shared database connector. find maps the first row a query returns into a Route and, when asked,
 * attaches that route's details. modify saves a single route according to its state inside a
 * transaction, then lets each detail persist itself. bulkPersist writes many routes and details in
 * one transaction: routes go first, taking missing ids from the user pool, then details are
 * pointed at their parent's id, and states are reset only after the commit. Two scalar queries
 * report a route's latest planned hour and the number of status-0 details on a given day.
 */
package pl.zallatia.android.wapromobile.repository.route;

import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Klasa repozytorium do modyfikacji trasówek
 */
public class RouteRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * The select has no filter of its own; find passes it through bindParameters together with the
     * entity key.
     */
    private static final String SelectQuery =
            "select RouteId, UserId, RouteDate, Approved from dbo_Route";

    /**
     * The column and parameter names here and in InsertQuery match the four parameters built by
     * createParams, so the two queries and that method must change together.
     */
    private static final String UpdateQuery =
            "update dbo_Route set UserId = @UserId, RouteDate = @RouteDate, Approved = @Approved" +
                    " where RouteId = @RouteId";


    private static final String InsertQuery =
            "insert into dbo_Route(RouteId, UserId, RouteDate, Approved) values(@RouteId, @UserId, @RouteDate, @Approved)";

    private static final String RouteDetailInsertQuery =
            "insert into dbo_RouteDetail ( RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, " +
                    "Remarks, Mileage, RouteKindId, ContactId ) " +
                    "values ( @RouteId, @CustomerId, @HourPlan, @HourBeg, @HourEnd, @Status, @Annexed, " +
                    "@Remarks, @Mileage, @RouteKindId, @ContactId ) ";

    /**
     * Rows are matched on the RouteId and CustomerId pair, so both must be set on the detail
     * before an update.
     */
    private static final String RouteDetailUpdateQuery =
            "update dbo_RouteDetail set HourPlan = @HourPlan, "
                    + " HourBeg = @HourBeg, HourEnd = @HourEnd, Status = @Status, Annexed = @Annexed, " +
                    "Remarks = @Remarks, Mileage = @Mileage, RouteKindId = @RouteKindId, ContactId = @ContactId " +
                    "where RouteId = @RouteId and CustomerId = @CustomerId ";

    /**
     * The parameter is compared with date(RouteDate) as text, so it must use the yyyy-MM-dd form
     * that getPlannedVisitOnDate produces.
     */
    private static final String VisitPlannedInDateQuery =
            "select count() from dbo_Route r, dbo_RouteDetail rd " +
                    "where date(r.RouteDate) = @RouteDate and rd.Status = 0 and r.RouteId = rd.RouteId";

    /**
     * max over a route with no detail rows yields NULL, and getLastVisitDate then returns null.
     */
    private static final String VisitMaxPlanHourQuery =
            "select max( HourPlan ) from dbo_RouteDetail where RouteId = @RouteId";

    /**
     * One connector serves every method in the class, so they all share the same transaction
     * calls.
     */
    private IDbConnector _connector = null;

    public RouteRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);

        // The connector belongs to the database named in Configuration and is looked up through
        // the application context.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

     @Override
     public EntityElement find(EntityIdentity aEntityKey) throws Exception {
         // NoContext loads only the route row, without its details.
         return find(aEntityKey, RouteContext.NoContext);
     }

    /**
     * Pobranie encji @Route, po identyfikatorze
     *
     * @param aEntityKey - Klucz encji
     * @param routeContext - Kontekst pobrania (Route - wraz ze szczegółami trasówki)
     * @return Obiekt @Route
     * @throws Exception
     */
    public EntityElement find(EntityIdentity aEntityKey, RouteContext routeContext) throws Exception {
        // paramList is handed to bindParameters before it is attached to the query, so it must
        // exist first.
        DbExecuteSingleQuery compositeQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        compositeQuery.setQueryTemplate(bindParameters(SelectQuery, aEntityKey, paramList));
        compositeQuery.setParameterList(paramList);
        IDataReader dataReader = _connector.executeReader(compositeQuery);
        Route route = null;
        // Only the first row is read; with no row the method returns null.
        if (dataReader.nextResult()) {
            route = createEntity(dataReader);
        }
        // Details are loaded while the reader is still open; the reader is closed only afterwards.
        if (route != null && routeContext == RouteContext.Route) {
            loadRouteDetail(route);
        }
        dataReader.close();
        return route;
    }

    private void loadRouteDetail(Route route) throws Exception {
        // RouteDetailRepository is built with a null identity and used only to load the details of
        // this one route.
        route.addAllRouteDetails( new RouteDetailRepository( null ).loadRouteDetailCollection(route));
    }

    @Override
    public EntityElement modify(EntityElement aEntity) throws Exception {
        // Route row, pool id and details are all written between this begin and the commit or
        // rollback below.
        try {
            _connector.beginTransaction("RouteRepository/modify");
            EntityElement entityElement = aEntity;
            Route route = (Route)aEntity;
            Integer routeId = route.getRouteId();
            // The id is drawn before the state is checked, so a null id takes a pool value
            // whatever the state. For example, a pool value of 57 gives id 57 and stores 58 as the
            // next value.
            if (routeId == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                routeId = userPoolRepository.getNextId(UserPoolType.Route);
                userPoolRepository.setNextId(UserPoolType.Route, routeId + 1);
            }
            switch (aEntity.getState()) {
                case New:
                    // The pooled id goes in as a separate argument; insertEntity copies it onto
                    // the route only after the insert succeeds.
                    entityElement = insertEntity(route, routeId);
                    break;

                case Changed:
                    entityElement = updateEntity(route);
                    break;

                case Unchanged:
                    // An unchanged route writes no route row, but its details are still persisted
                    // below.
                    break;

                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            // Details are saved after the route row, so a new route already has its id when its
            // details are written.
            modifyRouteDetail(route);
            _connector.commitTransaction();
            return entityElement;
        } catch (Exception ex) {
            // Any failure, including one inside a detail's persist, rolls back and rethrows the
            // original exception.
            _connector.rollbackTransaction();
            throw ex;
        }
    }


    protected Route insertEntity(Route route, Integer _routeId) throws Exception {

        DbExecuteSingleQuery insertQuery = new DbExecuteSingleQuery();
        try {
            // insertEntity opens its own transaction; called from modify, this happens while
            // modify's transaction is already open.
            _connector.beginTransaction("RouteRepository/inserEntity");
            insertQuery.setQueryTemplate(InsertQuery);
            List<DbParameter> paramList = createParams(route, _routeId);
            insertQuery.setParameterList(paramList);
            _connector.executeNonQuery(insertQuery);
            // The id is set only after executeNonQuery succeeds, so a failed insert leaves the
            // route without the new id.
            route.setRouteId(_routeId);
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(_routeId));
            _connector.commitTransaction();
            route.setState(EntityState.Unchanged);

            return route;
        } catch (Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            // The message carries the route's key values so the failing record can be found in the
            // log and in the Toast.
            String msg = "Błąd dodania rekordu trasówki RouteId=" + route.getRouteId()+"; UserId=" +route.getUserId()+"; RouteDate=" +route.getRouteDate()+ " " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "RouteRepository " +   msg);
            // A long Toast shows the same message on the application context before the exception
            // is rethrown.
            Toast mes = Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), msg, Toast.LENGTH_LONG);
            mes.show();
            throw ex;
        }
    }

    protected Route updateEntity(Route route) throws Exception {
        try {
            _connector.beginTransaction("RouteRepository/updateEntity");
            // Unboxing a null id throws NullPointerException here, which the catch rolls back and
            // rethrows.
            int routeId = route.getRouteId();
            DbExecuteSingleQuery updateQuery = new DbExecuteSingleQuery();
            updateQuery.setQueryTemplate(UpdateQuery);
            List<DbParameter> paramList = createParams(route, routeId);
            updateQuery.setParameterList(paramList);
            _connector.executeNonQuery(updateQuery);
            _connector.commitTransaction();
            // The state becomes Unchanged only after the commit, so a failed update leaves the
            // route marked Changed.
            route.setState(EntityState.Unchanged);
            return route;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    private void modifyRouteDetail( Route route ) throws Exception {
        // Integer.toString unboxes the id, so the route must carry an id by now; insertEntity sets
        // it for new routes.
        Logger.logMessage(Logger.LogType.Warning, route.toString() +".modifyRouteDetail RouteId="+ Integer.toString(route.getRouteId()));
        for ( RouteDetail detail : route.getRouteDetails() ) {
            // Each detail decides on its own, in persist, whether and how it is written; it runs
            // inside modify's open transaction.
            detail.persist();
        }
    }

    /**
     * Metoda tworzy listę parametrów zapytany
     *
     * @return Lista parametrów jaka zostaje przekazana do zapytania
     */
    private List<DbParameter> createParams(Route route, Integer _routeId) {
        // RouteId comes from the argument rather than from the route, so an insert can bind a
        // pooled id the route does not hold yet.
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@RouteId", DbType.Integer, _routeId));
        paramList.add(createParameter("@UserId", DbType.Integer, route.getUserId()));
        paramList.add(createParameter("@RouteDate", DbType.DateTime, route.getRouteDate()));
        paramList.add(createParameter("@Approved", DbType.Boolean, route.isApproved()));
        return paramList;
    }

    private Route createEntity(IDataReader dataReader) throws Exception {
        int routeIdOrdinal = dataReader.getOrdinal("RouteId");
        int userIdOrdinal = dataReader.getOrdinal("UserId");
        int routeDateOrdinal = dataReader.getOrdinal("RouteDate");
        int approvedOrdinal = dataReader.getOrdinal("Approved");

        Integer routeId = dataReader.getInt32(routeIdOrdinal);
        Integer userId = dataReader.getInt32(userIdOrdinal);
        Date routeDate = dataReader.getDateTime(routeDateOrdinal);
        Boolean approved;
        // A NULL Approved column reads as false; the other three columns are read without a null
        // check.
        approved = dataReader.isDBNull(approvedOrdinal) ? false : dataReader.getBoolean(approvedOrdinal);

        Route route = new Route(routeId, userId, routeDate, approved);
        // A freshly read route is marked Unchanged, so modify writes no route row for it until
        // something changes its state.
        route.setState(EntityState.Unchanged);
        return route;

    }
    public Date getLastVisitDate( Route route )
    throws LibraryException {
        DbExecuteSingleQuery compositeQuery = new DbExecuteSingleQuery();

        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add( createParameter( "@RouteId", DbType.Integer, route.getRouteId() ) );
        compositeQuery.setQueryTemplate( VisitMaxPlanHourQuery );
        compositeQuery.setParameterList(paramList);

        // The scalar is cast to String and parsed by DateFormatter, so HourPlan is expected back
        // as text; a null result gives null.
        Object data = _connector.executeScalar(compositeQuery);
        return data != null ? DateFormatter.getInstance().parseDateTime((String)data) : null;

    }

    public int getPlannedVisitOnDate( Date date ) throws Exception {
        DbExecuteSingleQuery compositeQuery = new DbExecuteSingleQuery();

        List<DbParameter> paramList = new ArrayList<DbParameter>();
        // Only the day part is sent. The query counts status-0 details over every route on that
        // day: two routes with 3 and 1 such details give 4.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        paramList.add( new DbParameterSingleValue("@RouteDate", DbType.Text, dateFormatter.format( date ) ) );
        compositeQuery.setQueryTemplate( VisitPlannedInDateQuery );
        compositeQuery.setParameterList(paramList);

        Object data = _connector.executeScalar(compositeQuery);
        // A null scalar counts as 0 planned visits.
        return data != null ? ((Integer)data).intValue() : 0;
    }

    /**
     * Metoda tworzy listę parametrów zapytany
     *
     * @return Lista parametrów jaka zostaje przekazana do zapytania
     */
    private List<DbParameter> createRouteDetailParams( RouteDetail detail ) {
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        // RouteId and CustomerId feed both the insert values and the update's where clause.
        paramList.add(createParameter("@RouteId", DbType.Integer, detail.getRouteId() ));
        paramList.add(createParameter("@CustomerId", DbType.Integer, detail.getCustomerId() ));
        paramList.add(createParameter("@HourPlan", DbType.DateTime, detail.getHourPlan() ));
        paramList.add(createParameter("@HourBeg", DbType.DateTime, detail.getHourBeg() ));
        paramList.add(createParameter("@HourEnd", DbType.DateTime, detail.getHourEnd() ));
        // Status and Annexed are both bound as Boolean.
        paramList.add(createParameter("@Status", DbType.Boolean, detail.getStatus() ));
        paramList.add(createParameter("@Annexed", DbType.Boolean, detail.isAnnexed() ));
        paramList.add(createParameter("@Remarks", DbType.Text, detail.getRemarks() ));
        paramList.add(createParameter("@Mileage", DbType.Integer, detail.getMileage() ));
        paramList.add(createParameter("@RouteKindId", DbType.Integer, detail.getRouteKindId() ));
        paramList.add(createParameter("@ContactId", DbType.Integer, detail.getContactId() ));
        return paramList;
    }

    /**
     * Масове збереження Route та RouteDetail в однін транзакції.
     * Статуси елементів коригуються по факту (NEW -> Unchanged).
     *
     * param routes список Route (може бути null/empty)
     * param details список RouteDetail (може бути null/empty)
     * throws Exception при помилці (ця оболонка відкотить транзакцію)
     */
    public void bulkPersist(List<Route> routes, List<RouteDetail> details) throws Exception {
        // When both lists are null or empty, the method returns without opening a transaction.
        if ((routes == null || routes.isEmpty()) && (details == null || details.isEmpty())) {
            return; // нічого зберігати
        }

        _connector.beginTransaction("RouteRepository/bulkPersist");
        // Routes that take their id from the pool below: a rollback gives those ids back to the
        // pool, so the routes give them up too.
        List<Route> pooledIdRoutes = new ArrayList<>();
        try {
            // The pool repository is built once and shared by every route, so each new route
            // advances the same pool counter in turn.
            UserPoolRepository userPool = new UserPoolRepository(null);

            // 1) Зберегти Route (new ids якщо треба) — але всередині транзакції
            if (routes != null) {
                for (Route r : routes) {
                    // The route is recorded before persistRouteInTransaction gives it an id,
                    // because after that call the test would no longer tell pooled ids from preset
                    // ones.
                    if (r.getState() == EntityState.New && r.getRouteId() == null) {
                        pooledIdRoutes.add(r);
                    }
                    // Routes go first so every new parent has its id before any detail is relinked
                    // in step 2.
                    persistRouteInTransaction(r, userPool);
                }
            }

            // 2) Перепідключити details до saved routeId (можливо route уже мав routeId)
            if (details != null) {
                for (RouteDetail d : details) {
                    Route r = d.getRoute();
                    // A detail with no parent, or with a parent that still has no id, aborts the
                    // whole batch through the catch below.
                    if (r == null || r.getRouteId() == null) {
                        // Бросаємо виключення — без parent Route не зберігаємо детальну
                        throw new IllegalStateException("Brak parent rout" + d.getCustomerId());
                    }
                    // Relinking takes place in its own pass, so every detail is checked before any
                    // detail row is written.
                    d.setRouteId(r.getRouteId());
                }
            }

            // 3) Зберегти RouteDetail (пакетно, в одній транзакції)
            if (details != null) {
                for (RouteDetail d : details) {
                    // Details take the same state-based insert or update path that
                    // persistRouteInTransaction uses for routes.
                    persistRouteDetailInTransaction(d);
                }
            }

            _connector.commitTransaction();
            // Marked Unchanged only after the commit, so after a rollback a retry writes them again.
            if (routes != null) {
                for (Route r : routes) {
                    // Every route in the list becomes Unchanged after the commit, whatever state
                    // it had before.
                    r.setState(EntityState.Unchanged);
                }
            }
            if (details != null) {
                for (RouteDetail d : details) {
                    d.setState(EntityState.Unchanged);
                }
            }
        } catch (Exception e) {
            // відкат всього — одна транзакція
            _connector.rollbackTransaction();
            // Only ids taken from the pool are cleared; routes that came in with an id keep it.
            for (Route r : pooledIdRoutes) {
                r.setRouteId(null);
            }
            // The failure is written to the Android log before the original exception is rethrown
            // to the caller.
            Log.e("RouteRepository", "Bulk persist failed. Transaction rolled back.", e);
            throw e;
        }
    }

    // --- Допоміжна: зберегти Route всередині відкритої транзакції ---
    private void persistRouteInTransaction(Route route, UserPoolRepository userPool) throws Exception {
        // No transaction is opened here; the method relies on the one its caller has already
        // begun.
        if (route.getState() == EntityState.New) {
            // якщо routeId задан — вставляємо з ним; інакше генеруємо
            if (route.getRouteId() == null) {
                // Example: if the pool returns 57, the route gets 57 and the pool stores 58, so
                // the next new route in the batch gets 58.
                Integer newId = userPool.getNextId(UserPoolType.Route);
                userPool.setNextId(UserPoolType.Route, newId + 1);
                route.setRouteId(newId);
            }
            DbExecuteSingleQuery q = new DbExecuteSingleQuery();
            q.setQueryTemplate(InsertQuery);
            q.setParameterList(createParams(route, route.getRouteId()));
            _connector.executeNonQuery(q);
        } else if (route.getState() == EntityState.Changed) {
            DbExecuteSingleQuery q = new DbExecuteSingleQuery();
            q.setQueryTemplate(UpdateQuery);
            q.setParameterList(createParams(route, route.getRouteId()));
            _connector.executeNonQuery(q);
        } // Unchanged — нічого
    }

    // --- Допоміжна: зберегти RouteDetail всередині відкритої транзакції ---
    private void persistRouteDetailInTransaction(RouteDetail d) throws Exception {
        // The detail must already carry its RouteId; bulkPersist sets it in step 2 before calling
        // this.
        if (d.getState() == EntityState.New) {
            DbExecuteSingleQuery q = new DbExecuteSingleQuery();
            q.setQueryTemplate(RouteDetailInsertQuery);
            q.setParameterList(createRouteDetailParams(d));
            _connector.executeNonQuery(q);
        } else if (d.getState() == EntityState.Changed) {
            // The update finds its row by RouteId and CustomerId, so those two values must not
            // have changed since the detail was loaded.
            DbExecuteSingleQuery q = new DbExecuteSingleQuery();
            q.setQueryTemplate(RouteDetailUpdateQuery);
            q.setParameterList(createRouteDetailParams(d));
            _connector.executeNonQuery(q);
        } // Unchanged — нічого
    }

}
