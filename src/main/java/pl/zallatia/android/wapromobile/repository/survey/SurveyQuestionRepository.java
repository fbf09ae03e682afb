/*
 * Reads survey questions from dbo_SurveyQuestion into SurveyQuestion entities of the Survey entity
 * type, each marked Unchanged. getEntityList applies the identity's filter and sorts the rows by
 * Ordinal. find takes the first row of that list, and getSurveyQuestionList narrows the list to
 * one survey. The connector comes from the configured application database at construction.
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
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import ZallaTia.Common.Entity.Entity;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Pytania ankiet (dbo_SurveyQuestion).
 */
public class SurveyQuestionRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Base select with no filter; getEntityList adds the bindParameters filter and the Ordinal
     * ordering.
     */
    private static final String SelectQuery = "select SurveyQuestionId, SurveyId, Ordinal, Name from dbo_SurveyQuestion";

    private final IDbConnector _connector;

    public SurveyQuestionRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Column positions are resolved by name on each row, and null columns become null fields.
     */
    private SurveyQuestion createEntity(IDataReader reader) throws Exception {
        int surveyQuestionIdOrdinal = reader.getOrdinal("SurveyQuestionId");
        int surveyIdOrdinal = reader.getOrdinal("SurveyId");
        int ordinalOrdinal = reader.getOrdinal("Ordinal");
        int nameOrdinal = reader.getOrdinal("Name");

        Integer surveyQuestionId = reader.isDBNull(surveyQuestionIdOrdinal) ? null : reader.getInt32(surveyQuestionIdOrdinal);
        Integer surveyId = reader.isDBNull(surveyIdOrdinal) ? null : reader.getInt32(surveyIdOrdinal);
        Integer ordinal = reader.isDBNull(ordinalOrdinal) ? null : reader.getInt32(ordinalOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);

        SurveyQuestion entity = new SurveyQuestion(new Entity(EntityType.Survey.getValue()), surveyQuestionId, surveyId, ordinal, nameValue);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // With several matches the lowest Ordinal comes first and is returned; no match gives
        // null.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The identity's filter and its parameters come from bindParameters, and the ordering is
        // appended after it.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by Ordinal");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // The loop stops when nextResult returns false, so an empty result gives an empty list.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    public List<SurveyQuestion> getSurveyQuestionList(Integer surveyId) throws Exception {
        List<SurveyQuestion> questions = new ArrayList<>();
        // Example: a survey with questions of Ordinal 1, 2 and 3 returns them in that order, each
        // cast to SurveyQuestion.
        for (IEntityElement element : getEntityList(new EntityIdentity("SurveyId", surveyId)))
            questions.add((SurveyQuestion) element);
        return questions;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
