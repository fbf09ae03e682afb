/*
 * Reads surveys from dbo_Survey and checks whether a customer still has a required survey to fill
 * in today. getEntityList maps rows through createEntity into Unchanged Survey entities sorted by
 * Name, and both find overloads return the first of them. survayWithoutAnswer runs one counting
 * query against dbo_Survey and dbo_SurveyResult instead of loading entities.
 */
package pl.zallatia.android.wapromobile.repository.survey;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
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
import pl.zallatia.android.wapromobile.entity.survey.Survey;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Data.DbType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

/**
 * Ankiety (dbo_Survey).
 */
public class SurveyRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select SurveyId, Name, ValidFrom, ValidTo, SurveyTypeId, RequiredAfterVisit, Status, ModificationDate from dbo_Survey";
    /**
     * Counts surveys that are flagged RequiredAfterVisit, valid today by local date, and have no
     * result dated today for the customer card and this customer. A null flag counts as not
     * required, and a null ValidFrom or ValidTo leaves that side open through a far fallback date.
     * The SQLite date functions take today from the device's local time.
     */
    private static final String SurveyWithoutAnswerQuery = "select count(*) from dbo_Survey s where ifnull(s.RequiredAfterVisit, 0) = 1 and date('now', 'localtime') between date(ifnull(s.ValidFrom, '1970-01-01')) and date(ifnull(s.ValidTo, '9999-12-31')) and not exists (select 1 from dbo_SurveyResult r where r.SurveyId = s.SurveyId and r.AppCardId = @AppCardId and r.SourceId = @CustomerId and date(r.SurveyDate) = date('now', 'localtime'))";

    private final IDbConnector _connector;

    public SurveyRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * ModificationDate is not a constructor argument, so it is set afterwards, before the entity
     * is marked Unchanged.
     */
    private Survey createEntity(IDataReader reader) throws Exception {
        int surveyIdOrdinal = reader.getOrdinal("SurveyId");
        int nameOrdinal = reader.getOrdinal("Name");
        int validFromOrdinal = reader.getOrdinal("ValidFrom");
        int validToOrdinal = reader.getOrdinal("ValidTo");
        int surveyTypeIdOrdinal = reader.getOrdinal("SurveyTypeId");
        int requiredAfterVisitOrdinal = reader.getOrdinal("RequiredAfterVisit");
        int statusOrdinal = reader.getOrdinal("Status");
        int modificationDateOrdinal = reader.getOrdinal("ModificationDate");

        Integer surveyId = reader.isDBNull(surveyIdOrdinal) ? null : reader.getInt32(surveyIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        Date validFrom = reader.isDBNull(validFromOrdinal) ? null : reader.getDateTime(validFromOrdinal);
        Date validTo = reader.isDBNull(validToOrdinal) ? null : reader.getDateTime(validToOrdinal);
        Integer surveyTypeId = reader.isDBNull(surveyTypeIdOrdinal) ? null : reader.getInt32(surveyTypeIdOrdinal);
        Integer requiredAfterVisit = reader.isDBNull(requiredAfterVisitOrdinal) ? null : reader.getInt32(requiredAfterVisitOrdinal);
        Integer status = reader.isDBNull(statusOrdinal) ? null : reader.getInt32(statusOrdinal);
        Date modificationDate = reader.isDBNull(modificationDateOrdinal) ? null : reader.getDateTime(modificationDateOrdinal);

        Survey entity = new Survey(new Entity(EntityType.Survey.getValue()), surveyId, nameValue, validFrom, validTo, surveyTypeId, requiredAfterVisit, status);
        entity.setSurveyModificationDate(modificationDate);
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
        // The identity filter comes first, and the surveys then sort by Name.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by Name");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // Each nextResult that returns true yields one Survey, and an empty result gives an empty
        // list.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    public EntityElement find(Integer surveyId) throws Exception {
        // Looks up by SurveyId; a missing survey gives null.
        return find(new EntityIdentity("SurveyId", surveyId));
    }

    /**
     * Czy dla kontrahenta pozostała dziś niewypełniona ankieta wymagana po wizycie.
     */
    public boolean survayWithoutAnswer(Integer customerId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SurveyWithoutAnswerQuery);
        List<DbParameter> parameters = new ArrayList<>();
        // Results are matched on the customer card only, so results saved under other cards do not
        // count.
        parameters.add(createParameter("@AppCardId", DbType.Integer, AppCardIdentifier.Customer.getValue()));
        parameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        query.setParameterList(parameters);
        // Example: two required surveys are valid today and one of them already has a result today
        // for this customer, so the count is 1 and the method returns true; a count of zero or a
        // null scalar gives false.
        Object count = _connector.executeScalar(query);
        return count != null && ((Number) count).intValue() > 0;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
