/*
 * Reads and writes survey answer values, each row keyed by the pair of survey result id and answer
 * id and holding a text Value. getEntityList runs the shared select filtered by an EntityIdentity
 * and builds entities through createEntity, and find and getSurveyResultDetailList narrow that
 * list. modify runs inside a connector transaction. It first stores any new photos through
 * savePhotos so the Value can refer to their collection, then executes the insert, update or
 * delete chosen by the entity state. Any failure rolls the transaction back and rethrows.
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
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResultDetail;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeBinaryValueRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinaryCollectionRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Wartości odpowiedzi wyniku ankiety (dbo_SurveyResultDetail).
 */
public class SurveyResultDetailRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Has no where clause; getEntityList lets bindParameters extend it from the identity and fill
     * the parameter list.
     */
    private static final String SelectQuery = "select SurveyResultId, SurveyAnswerId, Value from dbo_SurveyResultDetail";
    private static final String InsertQuery = "insert into dbo_SurveyResultDetail (SurveyResultId, SurveyAnswerId, Value) values (@SurveyResultId, @SurveyAnswerId, @Value)";
    /**
     * Only Value changes on update; the pair of ids locates the row, so changing either id means
     * the stored row is no longer matched.
     */
    private static final String UpdateQuery = "update dbo_SurveyResultDetail set Value = @Value where SurveyResultId = @SurveyResultId and SurveyAnswerId = @SurveyAnswerId";
    private static final String DeleteQuery = "delete from dbo_SurveyResultDetail where SurveyResultId = @SurveyResultId and SurveyAnswerId = @SurveyAnswerId";

    /**
     * Connector of the configured application database, fetched once per repository instance and
     * used for every query and transaction here.
     */
    private final IDbConnector _connector;

    public SurveyResultDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Maps the current reader row; a database null in any column becomes a Java null, and the
     * entity starts Unchanged so a later modify writes nothing until it is marked otherwise.
     */
    private SurveyResultDetail createEntity(IDataReader reader) throws Exception {
        int surveyResultIdOrdinal = reader.getOrdinal("SurveyResultId");
        int surveyAnswerIdOrdinal = reader.getOrdinal("SurveyAnswerId");
        int valueOrdinal = reader.getOrdinal("Value");

        Integer surveyResultId = reader.isDBNull(surveyResultIdOrdinal) ? null : reader.getInt32(surveyResultIdOrdinal);
        Integer surveyAnswerId = reader.isDBNull(surveyAnswerIdOrdinal) ? null : reader.getInt32(surveyAnswerIdOrdinal);
        String valueValue = reader.isDBNull(valueOrdinal) ? null : reader.getString(valueOrdinal);

        SurveyResultDetail entity = new SurveyResultDetail(surveyResultId, surveyAnswerId, valueValue);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // Returns the first row in reader order, or null when nothing matches; further matches are
        // ignored.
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
        // Each successful nextResult yields one entity, and the reader is closed after the loop.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Filters by SurveyResultId only, so all answers of one result come back; the id is passed to
     * the identity as given, including null.
     */
    public List<SurveyResultDetail> getSurveyResultDetailList(Integer surveyResultId) throws Exception {
        List<SurveyResultDetail> details = new ArrayList<>();
        for (IEntityElement element : getEntityList(new EntityIdentity("SurveyResultId", surveyResultId)))
            details.add((SurveyResultDetail) element);
        return details;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("SurveyResultDetailRepository/modify");
            SurveyResultDetail element = (SurveyResultDetail) entity;
            switch (entity.getState()) {
                // Photos are stored before the insert because savePhotos may set Value to the
                // collection id that the insert must write.
                case New:
                    savePhotos(element);
                    execute(InsertQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Changed:
                    savePhotos(element);
                    execute(UpdateQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                // Stored photos are left untouched on delete, and the null result tells callers
                // the entity is gone.
                case Deleted:
                    execute(DeleteQuery, element);
                    entity = null;
                    break;
                case Unchanged:
                    break;
                default:
                    // Any other state aborts, and the catch below rolls the transaction back.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // Rethrows the original exception after rollback; because setState runs after execute,
            // a failed write leaves the entity in its previous state.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    /**
     * Zdjęcia odpowiedzi: nowe trafiają do dbo_AttributeValueBinary i do kolekcji, której
     * identyfikator (identyfikator pierwszego zdjęcia) jest wartością odpowiedzi.
     */
    private void savePhotos(SurveyResultDetail detail) throws Exception {
        // No photo list means nothing to store, and Value is left as given.
        if (detail.getBinaryValue() == null)
            return;
        AttributeBinaryValueRepository binaryValueRepository = new AttributeBinaryValueRepository(null);
        AttributeValueBinaryCollectionRepository collectionRepository = new AttributeValueBinaryCollectionRepository(null);
        for (AttributeBinaryValue photo : detail.getBinaryValue()) {
            // Photos already stored are skipped, so repeated saves do not add them twice.
            if (photo.getState() != EntityState.New)
                continue;
            binaryValueRepository.modify(photo);
            // The first new photo's id becomes Value when Value is null or empty, and later photos
            // join that collection. Example: Value empty, new photos whose ids after saving are 15
            // and 16; Value becomes 15 and both ids are added to collection 15.
            if (detail.getValue() == null || detail.getValue().isEmpty())
                detail.setValue(String.valueOf(photo.getAttributeBinaryValueId()));
            // Value must parse as an integer; otherwise NumberFormatException propagates and
            // modify rolls back.
            collectionRepository.add(Integer.valueOf(detail.getValue()), photo.getAttributeBinaryValueId());
        }
    }

    private void execute(String queryTemplate, SurveyResultDetail entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    /**
     * Parameter names match the placeholders of all three write queries; the delete uses only the
     * two ids.
     */
    private List<DbParameter> createParams(SurveyResultDetail entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@SurveyResultId", DbType.Integer, entity.getSurveyResultId()));
        parameters.add(createParameter("@SurveyAnswerId", DbType.Integer, entity.getSurveyAnswerId()));
        parameters.add(createParameter("@Value", DbType.Text, entity.getValue()));
        return parameters;
    }
}
