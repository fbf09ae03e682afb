/*
 * Stores survey result headers together with their answer rows. Reads go through the shared select
 * filtered by an EntityIdentity, and find with loadDetails also loads the answers. modify runs in
 * a connector transaction. A new header without an id gets one from the user id pool. Then the
 * header query chosen by the state runs, and modifyDetails pushes each answer through
 * SurveyResultDetailRepository with the header id copied in. On delete the answers go first, then
 * the header; any failure rolls back and rethrows.
 */
package pl.zallatia.android.wapromobile.repository.survey;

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
import pl.zallatia.android.wapromobile.entity.survey.SurveyResult;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResultDetail;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Wyniki ankiet (dbo_SurveyResult) zapisywane razem z wartościami odpowiedzi.
 */
public class SurveyResultRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * No where clause here; getEntityList lets bindParameters add the filter from the identity.
     */
    private static final String SelectQuery = "select SurveyResultId, SurveyId, RouteId, AppCardId, SourceId, SurveyDate, UserId, ReadyToSendStatus from dbo_SurveyResult";
    private static final String InsertQuery = "insert into dbo_SurveyResult (SurveyResultId, SurveyId, RouteId, AppCardId, SourceId, SurveyDate, UserId, ReadyToSendStatus) values (@SurveyResultId, @SurveyId, @RouteId, @AppCardId, @SourceId, @SurveyDate, @UserId, @ReadyToSendStatus)";
    /**
     * Rewrites every column except the key SurveyResultId, which selects the row.
     */
    private static final String UpdateQuery = "update dbo_SurveyResult set SurveyId = @SurveyId, RouteId = @RouteId, AppCardId = @AppCardId, SourceId = @SourceId, SurveyDate = @SurveyDate, UserId = @UserId, ReadyToSendStatus = @ReadyToSendStatus where SurveyResultId = @SurveyResultId";
    private static final String DeleteQuery = "delete from dbo_SurveyResult where SurveyResultId = @SurveyResultId";

    private final IDbConnector _connector;

    public SurveyResultRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Maps the current row; database nulls become Java nulls, the entity starts Unchanged, and no
     * answers are loaded here.
     */
    private SurveyResult createEntity(IDataReader reader) throws Exception {
        int surveyResultIdOrdinal = reader.getOrdinal("SurveyResultId");
        int surveyIdOrdinal = reader.getOrdinal("SurveyId");
        int routeIdOrdinal = reader.getOrdinal("RouteId");
        int appCardIdOrdinal = reader.getOrdinal("AppCardId");
        int sourceIdOrdinal = reader.getOrdinal("SourceId");
        int surveyDateOrdinal = reader.getOrdinal("SurveyDate");
        int userIdOrdinal = reader.getOrdinal("UserId");
        int readyToSendStatusOrdinal = reader.getOrdinal("ReadyToSendStatus");

        Integer surveyResultId = reader.isDBNull(surveyResultIdOrdinal) ? null : reader.getInt32(surveyResultIdOrdinal);
        Integer surveyId = reader.isDBNull(surveyIdOrdinal) ? null : reader.getInt32(surveyIdOrdinal);
        Integer routeId = reader.isDBNull(routeIdOrdinal) ? null : reader.getInt32(routeIdOrdinal);
        Integer appCardId = reader.isDBNull(appCardIdOrdinal) ? null : reader.getInt32(appCardIdOrdinal);
        Integer sourceId = reader.isDBNull(sourceIdOrdinal) ? null : reader.getInt32(sourceIdOrdinal);
        Date surveyDate = reader.isDBNull(surveyDateOrdinal) ? null : reader.getDateTime(surveyDateOrdinal);
        Integer userId = reader.isDBNull(userIdOrdinal) ? null : reader.getInt32(userIdOrdinal);
        Integer readyToSendStatus = reader.isDBNull(readyToSendStatusOrdinal) ? null : reader.getInt32(readyToSendStatusOrdinal);

        SurveyResult entity = new SurveyResult(surveyResultId, surveyId, routeId, appCardId, sourceId, surveyDate, userId, readyToSendStatus);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // First matching row or null; extra matches are ignored.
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
        // One entity per successful nextResult; the reader is closed after the loop.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Wynik ankiety, z wartościami odpowiedzi, gdy loadDetails.
     */
    public EntityElement find(EntityIdentity identity, boolean loadDetails) throws Exception {
        // A missing result returns null, and loadDetails is never called on it.
        SurveyResult surveyResult = (SurveyResult) find(identity);
        if (surveyResult != null && loadDetails) {
            surveyResult.loadDetails();
            // Reset after loading so the header counts as unchanged; a later modify then runs no
            // header update and only saves the answers.
            surveyResult.setState(EntityState.Unchanged);
        }
        return surveyResult;
    }

    /**
     * Zapisuje wartości odpowiedzi wyniku (po zapisie nagłówka, z jego identyfikatorem).
     */
    private void modifyDetails(SurveyResult surveyResult, boolean deleted) throws Exception {
        // Every answer in the list is passed to the detail repository, which picks what to write
        // from that answer's own state.
        SurveyResultDetailRepository detailRepository = new SurveyResultDetailRepository(null);
        for (SurveyResultDetail detail : surveyResult.getDetails()) {
            if (deleted) {
                // On delete, answers still New were never stored, so they are skipped; every other
                // answer is forced to Deleted whatever its state.
                if (detail.getState() == EntityState.New)
                    continue;
                detail.setState(EntityState.Deleted);
            }
            // Copies the header id into answers that lack it or carry a different one, which gives
            // new answers the id just assigned to a new header.
            if (detail.getSurveyResultId() == null || !detail.getSurveyResultId().equals(surveyResult.getSurveyResultId()))
                detail.setSurveyResultId(surveyResult.getSurveyResultId());
            detailRepository.modify(detail);
        }
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("SurveyResultRepository/modify");
            SurveyResult element = (SurveyResult) entity;
            // Only a New header with a null id draws from the pool; a New header that already has
            // an id is inserted with it.
            if (entity.getState() == EntityState.New && element.getSurveyResultId() == null) {
                UserPoolRepository poolRepository = new UserPoolRepository(null);
                // Reads the next pool value and advances the pool by one. Example: the pool
                // returns 42, the result gets 42 and the pool is set to 43.
                int id = poolRepository.getNextId(UserPoolType.SurveyResult);
                poolRepository.setNextId(UserPoolType.SurveyResult, id + 1);
                element.setSurveyResultId(id);
            }
            switch (entity.getState()) {
                case New:
                    execute(InsertQuery, element);
                    // Header is inserted before its answers, so the SurveyResultId they carry
                    // already exists when they are written.
                    modifyDetails(element, false);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Changed:
                    execute(UpdateQuery, element);
                    modifyDetails(element, false);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Deleted:
                    // Answers are deleted before the header they reference.
                    modifyDetails(element, true);
                    execute(DeleteQuery, element);
                    // Null tells callers the deleted result is gone.
                    entity = null;
                    break;
                case Unchanged:
                    // An unchanged header still saves its answers, since they may have changed on
                    // their own.
                    modifyDetails(element, false);
                    break;
                default:
                    // Any other state throws, and the catch rolls back the whole transaction.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // Rethrows the original exception after rollback; an id assigned above stays set on
            // the element in memory.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, SurveyResult entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(SurveyResult entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@SurveyResultId", DbType.Integer, entity.getSurveyResultId()));
        parameters.add(createParameter("@SurveyId", DbType.Integer, entity.getSurveyId()));
        parameters.add(createParameter("@RouteId", DbType.Integer, entity.getRouteId()));
        parameters.add(createParameter("@AppCardId", DbType.Integer, entity.getAppCardId()));
        parameters.add(createParameter("@SourceId", DbType.Integer, entity.getSourceId()));
        parameters.add(createParameter("@SurveyDate", DbType.DateTime, entity.getSurveyDate()));
        parameters.add(createParameter("@UserId", DbType.Integer, entity.getUserId()));
        parameters.add(createParameter("@ReadyToSendStatus", DbType.Integer, entity.getReadyToSendStatus()));
        return parameters;
    }
}
