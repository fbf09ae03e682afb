/*
 * Stores and reads work-day reports in the local day report table. createEntity maps a row to a
 * DayReport and attaches the route found for the report's date, so loading a report also loads
 * that day's route. getEntityList, find and getLastDayReport only read. modify opens a transaction
 * and gives a new report an id from the user id pool. It then runs insert, update or delete
 * according to the entity state, commits, and persists the attached route.
 */
package pl.zallatia.android.wapromobile.repository.dayreport;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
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
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReportStatus;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Raporty dnia pracy przedstawiciela (dbo_DayReport).
 */
public class DayReportRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select DayReportId, UserId, ReportDate, MileageStart, MileageStop, CarChanged, Closed from dbo_DayReport";
    private static final String InsertQuery = "insert into dbo_DayReport (DayReportId, UserId, ReportDate, MileageStart, MileageStop, CarChanged, Closed) values (@DayReportId, @UserId, @ReportDate, @MileageStart, @MileageStop, @CarChanged, @Closed)";
    private static final String UpdateQuery = "update dbo_DayReport set UserId = @UserId, ReportDate = @ReportDate, MileageStart = @MileageStart, MileageStop = @MileageStop, CarChanged = @CarChanged, Closed = @Closed where DayReportId = @DayReportId";
    private static final String DeleteQuery = "delete from dbo_DayReport where DayReportId = @DayReportId";
    /**
     * ifnull maps a null Closed to 0, so a report with no Closed value matches the status whose
     * value is 0. The newest ReportDate wins, and among reports with the same date the highest
     * DayReportId wins, so the choice is deterministic.
     */
    private static final String SelectLastQuery = "select DayReportId, UserId, ReportDate, MileageStart, MileageStop, CarChanged, Closed from dbo_DayReport where ifnull(Closed, 0) = @Closed order by ReportDate desc, DayReportId desc limit 1";

    private final IDbConnector _connector;

    public DayReportRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private DayReport createEntity(IDataReader reader) throws Exception {
        int dayReportIdOrdinal = reader.getOrdinal("DayReportId");
        int userIdOrdinal = reader.getOrdinal("UserId");
        int reportDateOrdinal = reader.getOrdinal("ReportDate");
        int mileageStartOrdinal = reader.getOrdinal("MileageStart");
        int mileageStopOrdinal = reader.getOrdinal("MileageStop");
        int carChangedOrdinal = reader.getOrdinal("CarChanged");
        int closedOrdinal = reader.getOrdinal("Closed");

        Integer dayReportId = reader.isDBNull(dayReportIdOrdinal) ? null : reader.getInt32(dayReportIdOrdinal);
        Integer userId = reader.isDBNull(userIdOrdinal) ? null : reader.getInt32(userIdOrdinal);
        // A null date skips the route lookup below and leaves the report without a route.
        Date reportDate = reader.isDBNull(reportDateOrdinal) ? null : reader.getDateTime(reportDateOrdinal);
        Integer mileageStart = reader.isDBNull(mileageStartOrdinal) ? null : reader.getInt32(mileageStartOrdinal);
        Integer mileageStop = reader.isDBNull(mileageStopOrdinal) ? null : reader.getInt32(mileageStopOrdinal);
        Boolean carChanged = reader.isDBNull(carChangedOrdinal) ? null : reader.getBoolean(carChangedOrdinal);
        Boolean closed = reader.isDBNull(closedOrdinal) ? null : reader.getBoolean(closedOrdinal);

        DayReport entity = new DayReport(dayReportId, userId, reportDate, mileageStart, mileageStop, carChanged, closed);
        // Trasówka dnia raportu z wizytami: jej wizyty liczy i kończy zamknięcie dnia.
        entity.setRoute(reportDate == null ? null : Route.find(reportDate, RouteContext.Route));
        // Set after the route is attached, so a freshly read report starts with no pending change.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // No order clause is added, so find returns whichever matching row the database yields
        // first.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Ostatni raport dnia o podanym stanie (otwarty albo zamknięty) albo null, gdy go nie ma.
     */
    public DayReport getLastDayReport(DayReportStatus dayReportStatus) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectLastQuery);
        List<DbParameter> parameters = new ArrayList<>();
        // The status value is bound as an integer and compared with ifnull(Closed, 0), while
        // createParams writes the column as a Boolean.
        parameters.add(createParameter("@Closed", DbType.Integer, dayReportStatus.getValue()));
        query.setParameterList(parameters);
        DayReport dayReport = null;
        IDataReader reader = _connector.executeReader(query);
        // Only the first row is read; the query's limit 1 leaves at most one.
        if (reader.nextResult())
            dayReport = createEntity(reader);
        reader.close();
        return dayReport;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            // The transaction covers id assignment and the write, and the catch below rolls back
            // and rethrows on any exception raised inside the try block.
            _connector.beginTransaction("DayReportRepository/modify");
            DayReport element = (DayReport) entity;
            // Only a New report without an id draws one from the pool; a New report that already
            // has an id keeps it. Example: if the pool's next id is 57, the report gets 57 and the
            // pool is set to 58, so the next new report gets 58.
            if (entity.getState() == EntityState.New && element.getDayReportId() == null) {
                UserPoolRepository poolRepository = new UserPoolRepository(null);
                int id = poolRepository.getNextId(UserPoolType.DayReport);
                poolRepository.setNextId(UserPoolType.DayReport, id + 1);
                element.setDayReportId(id);
            }
            // Each state maps to one statement. After an insert or update the entity is marked
            // Unchanged, so a repeated modify writes nothing; after a delete the method returns
            // null.
            switch (entity.getState()) {
                case New:
                    execute(InsertQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Changed:
                    execute(UpdateQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Deleted:
                    execute(DeleteQuery, element);
                    entity = null;
                    break;
                // Unchanged still commits the empty transaction and still persists the route.
                case Unchanged:
                    break;
                default:
                    // Any other state throws here, and the catch rolls the transaction back.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            // The commit comes before the route is persisted, so the report row is saved first. A
            // Deleted report still has its route persisted, because element keeps the reference
            // after entity is set to null.
            _connector.commitTransaction();
            // Wizyty zakończone przy zamykaniu dnia zapisuje trasówka.
            if (element.getRoute() != null)
                element.getRoute().persist();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, DayReport entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    /**
     * Names must match the placeholders in InsertQuery and UpdateQuery. Null values from the
     * entity's getters are handed to createParameter unchanged.
     */
    private List<DbParameter> createParams(DayReport entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DayReportId", DbType.Integer, entity.getDayReportId()));
        parameters.add(createParameter("@UserId", DbType.Integer, entity.getUserId()));
        parameters.add(createParameter("@ReportDate", DbType.DateTime, entity.getReportDate()));
        parameters.add(createParameter("@MileageStart", DbType.Integer, entity.getMileageStart()));
        parameters.add(createParameter("@MileageStop", DbType.Integer, entity.getMileageStop()));
        parameters.add(createParameter("@CarChanged", DbType.Boolean, entity.isCarChanged()));
        parameters.add(createParameter("@Closed", DbType.Boolean, entity.isClosed()));
        return parameters;
    }
}
