/*
 * Loads survey answer definitions and, for one survey, the values saved for them in a survey
 * result. getEntityList and getSurveyQuestionAnswers read plain answer rows through createEntity.
 * getSurveyAnswerList runs a joined query that adds each answer's stored value, then loads photos
 * for photo answers whose value names a collection. Every answer comes back marked Unchanged and
 * tied to the Survey entity type.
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
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinaryCollectionRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Data.DbType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

/**
 * Odpowiedzi (pola) pytań ankiet (dbo_SurveyAnswer), z wartościami wyniku ankiety.
 */
public class SurveyAnswerRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select SurveyAnswerId, SurveyQuestionId, SurveyAnswerTypeId, Ordinal, Name, DefaultValue, QuestionYesId, QuestionNoId from dbo_SurveyAnswer";
    /**
     * Each answer of each question in the survey appears once per matching result row. The left
     * joins keep answers that have no result or no detail, with a null Value, and rows sort by
     * question order, then answer order. A null route, card or source id compares as SQL null and
     * matches no result, so every Value is then null.
     */
    private static final String SelectSurveyAnswersQuery = "select a.SurveyAnswerId, a.SurveyQuestionId, a.SurveyAnswerTypeId, a.Ordinal, a.Name, a.DefaultValue, a.QuestionYesId, a.QuestionNoId, d.Value from dbo_SurveyAnswer a join dbo_SurveyQuestion q on q.SurveyQuestionId = a.SurveyQuestionId left join dbo_SurveyResult r on r.SurveyId = q.SurveyId and r.RouteId = @RouteId and r.AppCardId = @AppCardId and r.SourceId = @SourceId left join dbo_SurveyResultDetail d on d.SurveyResultId = r.SurveyResultId and d.SurveyAnswerId = a.SurveyAnswerId where q.SurveyId = @SurveyId order by q.Ordinal, a.Ordinal";

    private final IDbConnector _connector;

    public SurveyAnswerRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Columns are found by name, so this serves both the plain select and the joined one, which
     * adds a Value column.
     */
    private SurveyAnswer createEntity(IDataReader reader) throws Exception {
        int surveyAnswerIdOrdinal = reader.getOrdinal("SurveyAnswerId");
        int surveyQuestionIdOrdinal = reader.getOrdinal("SurveyQuestionId");
        int surveyAnswerTypeIdOrdinal = reader.getOrdinal("SurveyAnswerTypeId");
        int ordinalOrdinal = reader.getOrdinal("Ordinal");
        int nameOrdinal = reader.getOrdinal("Name");
        int defaultValueOrdinal = reader.getOrdinal("DefaultValue");
        int questionYesIdOrdinal = reader.getOrdinal("QuestionYesId");
        int questionNoIdOrdinal = reader.getOrdinal("QuestionNoId");

        Integer surveyAnswerId = reader.isDBNull(surveyAnswerIdOrdinal) ? null : reader.getInt32(surveyAnswerIdOrdinal);
        Integer surveyQuestionId = reader.isDBNull(surveyQuestionIdOrdinal) ? null : reader.getInt32(surveyQuestionIdOrdinal);
        Integer surveyAnswerTypeId = reader.isDBNull(surveyAnswerTypeIdOrdinal) ? null : reader.getInt32(surveyAnswerTypeIdOrdinal);
        Integer ordinal = reader.isDBNull(ordinalOrdinal) ? null : reader.getInt32(ordinalOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        String defaultValue = reader.isDBNull(defaultValueOrdinal) ? null : reader.getString(defaultValueOrdinal);
        Integer questionYesId = reader.isDBNull(questionYesIdOrdinal) ? null : reader.getInt32(questionYesIdOrdinal);
        Integer questionNoId = reader.isDBNull(questionNoIdOrdinal) ? null : reader.getInt32(questionNoIdOrdinal);

        // Nullable columns stay null, including QuestionYesId and QuestionNoId, which are passed
        // on as they are.
        SurveyAnswer entity = new SurveyAnswer(new Entity(EntityType.Survey.getValue()), surveyAnswerId, surveyQuestionId, surveyAnswerTypeId, ordinal, nameValue, defaultValue, questionYesId, questionNoId);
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
        // The identity filter from bindParameters comes first, and the answers then sort by
        // Ordinal.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by Ordinal");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // The reader is closed in finally even if building an entity throws.
        try {
            while (reader.nextResult())
                entities.add(createEntity(reader));
        } finally {
            reader.close();
        }
        return entities;
    }

    public List<SurveyAnswer> getSurveyQuestionAnswers(Integer surveyQuestionId) throws Exception {
        List<SurveyAnswer> answers = new ArrayList<>();
        // Each element is cast to SurveyAnswer, the only type that createEntity builds.
        for (IEntityElement element : getEntityList(new EntityIdentity("SurveyQuestionId", surveyQuestionId)))
            answers.add((SurveyAnswer) element);
        return answers;
    }

    /**
     * Wszystkie odpowiedzi ankiety z wartościami zapisanymi w jej wyniku dla trasy i karty źródła.
     */
    public List<SurveyAnswer> getSurveyAnswerList(Integer surveyId, Integer routeId, AppCardIdentifier appCardId, Integer sourceId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectSurveyAnswersQuery);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@SurveyId", DbType.Integer, surveyId));
        parameters.add(createParameter("@RouteId", DbType.Integer, routeId));
        // A null card identifier binds as null instead of calling getValue on it.
        parameters.add(createParameter("@AppCardId", DbType.Integer, appCardId == null ? null : appCardId.getValue()));
        parameters.add(createParameter("@SourceId", DbType.Integer, sourceId));
        query.setParameterList(parameters);
        List<SurveyAnswer> answers = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        try {
            // The Value ordinal is resolved once here; the other columns are resolved inside
            // createEntity for every row.
            int valueOrdinal = reader.getOrdinal("Value");
            while (reader.nextResult()) {
                SurveyAnswer answer = createEntity(reader);
                // A null Value leaves whatever value the new answer already holds.
                if (!reader.isDBNull(valueOrdinal))
                    answer.setValue(reader.getString(valueOrdinal));
                answers.add(answer);
            }
        } finally {
            reader.close();
        }
        // Odpowiedź ze zdjęciami: jej wartość to identyfikator kolekcji zdjęć.
        for (SurveyAnswer answer : answers)
            if (answer.getSurveyAnswerTypeId() != null && answer.getSurveyAnswerTypeId() == SurveyAnswerType.Photo.getValue()
                    && answer.getValue() != null && answer.getValue().matches("\\d+"))
                for (AttributeBinaryValue photo : new AttributeValueBinaryCollectionRepository(null).getAttributeValueBinaryCollection(
                        new EntityIdentity("AttributeValueBinaryCollectionId", Integer.valueOf(answer.getValue()))))
                    answer.setPhotoAttributeValue(photo);
        // Photos are loaded only after the reader is closed. An all-digit value such as 42 loads
        // collection 42, and each photo in it is passed to the answer in turn. Values such as 12a
        // or an empty string are skipped, and a digit string beyond the int range makes
        // Integer.valueOf throw.
        return answers;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
