/*
 * Reads and writes report requests in dbo_ReportRequest, keyed by user and report. Reads go
 * through getEntityList, which maps rows via createEntity into Unchanged ReportRequest entities.
 * find returns the first of these, and find(Integer) narrows the search by ReportId alone. modify
 * turns the entity's state into an insert, update or delete inside one transaction, with
 * createParams supplying the same parameter list to each statement. After a successful insert or
 * update the entity is marked Unchanged; after a delete, null is returned instead.
 */
package pl.zallatia.android.wapromobile.repository.report;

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
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Zamówienia raportów do serwera (dbo_ReportRequest), jedno na użytkownika i raport.
 */
public class ReportRequestRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select UserId, ReportId, DateFrom, DateTo, Status from dbo_ReportRequest";
    private static final String InsertQuery = "insert into dbo_ReportRequest (UserId, ReportId, DateFrom, DateTo, Status) values (@UserId, @ReportId, @DateFrom, @DateTo, @Status)";
    /**
     * Only the dates and the status change on update; UserId and ReportId pick the row and are
     * never rewritten.
     */
    private static final String UpdateQuery = "update dbo_ReportRequest set DateFrom = @DateFrom, DateTo = @DateTo, Status = @Status where UserId = @UserId and ReportId = @ReportId";
    private static final String DeleteQuery = "delete from dbo_ReportRequest where UserId = @UserId and ReportId = @ReportId";

    private final IDbConnector _connector;

    public ReportRequestRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Nullable columns map to null, and Status keeps the raw integer of a RepRequestStatus value.
     */
    private ReportRequest createEntity(IDataReader reader) throws Exception {
        int userIdOrdinal = reader.getOrdinal("UserId");
        int reportIdOrdinal = reader.getOrdinal("ReportId");
        int dateFromOrdinal = reader.getOrdinal("DateFrom");
        int dateToOrdinal = reader.getOrdinal("DateTo");
        int statusOrdinal = reader.getOrdinal("Status");

        Integer userId = reader.isDBNull(userIdOrdinal) ? null : reader.getInt32(userIdOrdinal);
        Integer reportId = reader.isDBNull(reportIdOrdinal) ? null : reader.getInt32(reportIdOrdinal);
        Date dateFrom = reader.isDBNull(dateFromOrdinal) ? null : reader.getDateTime(dateFromOrdinal);
        Date dateTo = reader.isDBNull(dateToOrdinal) ? null : reader.getDateTime(dateToOrdinal);
        Integer status = reader.isDBNull(statusOrdinal) ? null : reader.getInt32(statusOrdinal);

        ReportRequest entity = new ReportRequest(userId, reportId, dateFrom, dateTo, status);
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
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // The reader is closed in finally, so a failure inside createEntity does not leave it
        // open.
        try {
            while (reader.nextResult())
                entities.add(createEntity(reader));
        } finally {
            reader.close();
        }
        return entities;
    }

    /**
     * Zamówienie raportu albo null, gdy raport nie był zamawiany.
     */
    public ReportRequest find(Integer reportId) throws Exception {
        // Filters on ReportId only, so when several users have requested the same report, the
        // first row returned is the one used.
        return (ReportRequest) find(new EntityIdentity("ReportId", reportId));
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            // The transaction opens before the state switch, so even Unchanged, which runs no SQL,
            // begins and commits a transaction.
            _connector.beginTransaction("ReportRequestRepository/modify");
            ReportRequest element = (ReportRequest) entity;
            // Example: a New request is inserted and becomes Unchanged, so a second modify call on
            // the same object runs no SQL.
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
                    // The caller receives null for a deleted request instead of the entity.
                    entity = null;
                    break;
                case Unchanged:
                    break;
                default:
                    // Any other state throws inside the try, so the catch below rolls the
                    // transaction back before rethrowing.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // Every failure, including one from commit, is rolled back and then rethrown unchanged
            // to the caller.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, ReportRequest entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        // The parameters are rebuilt from the entity's current values for each statement.
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(ReportRequest entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@UserId", DbType.Integer, entity.getUserId()));
        parameters.add(createParameter("@ReportId", DbType.Integer, entity.getReportId()));
        parameters.add(createParameter("@DateFrom", DbType.DateTime, entity.getDateFrom()));
        parameters.add(createParameter("@DateTo", DbType.DateTime, entity.getDateTo()));
        parameters.add(createParameter("@Status", DbType.Integer, entity.getStatus()));
        return parameters;
    }
}
