/*
 * Stores and reads GPS position records in dbo_GeolocationLog; each record carries coordinates, a
 * date, a user, a linked entity element and a status. getEntityList selects rows by an identity,
 * with no ordering, and maps them through createEntity; find takes the first of them. modify
 * writes one record per call in its own transaction. For a new record without an id, it first
 * draws one from the user pool. Coordinates are read as doubles, held as floats on the entity and
 * written as text.
 */
package pl.zallatia.android.wapromobile.repository.gps;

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
import pl.zallatia.android.wapromobile.entity.gps.GeolocationLog;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationStatus;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Dziennik położeń GPS (dbo_GeolocationLog).
 */
public class GeolocationLogRepository extends BaseDbEntityRepository<GeolocationLog> {

    private static final String SelectQuery = "select GeolocationLogId, Longitude, Latitude, EntityElementId, EntityId, Date, UserId, GeolocationTypeId, Ratio, IsManually, GeolocationExecutionPointId, GeolocationStatus from dbo_GeolocationLog";
    private static final String InsertQuery = "insert into dbo_GeolocationLog (GeolocationLogId, Longitude, Latitude, EntityElementId, EntityId, Date, UserId, GeolocationTypeId, Ratio, IsManually, GeolocationExecutionPointId, GeolocationStatus) values (@GeolocationLogId, @Longitude, @Latitude, @EntityElementId, @EntityId, @Date, @UserId, @GeolocationTypeId, @Ratio, @IsManually, @GeolocationExecutionPointId, @GeolocationStatus)";
    private static final String UpdateQuery = "update dbo_GeolocationLog set Longitude = @Longitude, Latitude = @Latitude, EntityElementId = @EntityElementId, EntityId = @EntityId, Date = @Date, UserId = @UserId, GeolocationTypeId = @GeolocationTypeId, Ratio = @Ratio, IsManually = @IsManually, GeolocationExecutionPointId = @GeolocationExecutionPointId, GeolocationStatus = @GeolocationStatus where GeolocationLogId = @GeolocationLogId";
    /**
     * Update and delete match on GeolocationLogId alone, so the id must be set before either runs.
     */
    private static final String DeleteQuery = "delete from dbo_GeolocationLog where GeolocationLogId = @GeolocationLogId";

    /**
     * Connector to the configured database, fetched once in the constructor and shared by every
     * query and transaction in this class.
     */
    private final IDbConnector _connector;

    public GeolocationLogRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Ordinals are looked up by column name, so their positions in SelectQuery do not matter.
     */
    private GeolocationLog createEntity(IDataReader reader) throws Exception {
        int geolocationLogIdOrdinal = reader.getOrdinal("GeolocationLogId");
        int longitudeOrdinal = reader.getOrdinal("Longitude");
        int latitudeOrdinal = reader.getOrdinal("Latitude");
        int entityElementIdOrdinal = reader.getOrdinal("EntityElementId");
        int entityIdOrdinal = reader.getOrdinal("EntityId");
        int dateOrdinal = reader.getOrdinal("Date");
        int userIdOrdinal = reader.getOrdinal("UserId");
        int geolocationTypeIdOrdinal = reader.getOrdinal("GeolocationTypeId");
        int ratioOrdinal = reader.getOrdinal("Ratio");
        int geolocationExecutionPointIdOrdinal = reader.getOrdinal("GeolocationExecutionPointId");
        int geolocationStatusOrdinal = reader.getOrdinal("GeolocationStatus");

        Integer geolocationLogId = reader.isDBNull(geolocationLogIdOrdinal) ? null : reader.getInt32(geolocationLogIdOrdinal);
        // Coordinates come back as Double and are narrowed to float below. A float holds about
        // seven significant digits, so coordinates with more digits lose their last ones.
        Double longitude = reader.isDBNull(longitudeOrdinal) ? null : reader.getDouble(longitudeOrdinal);
        Double latitude = reader.isDBNull(latitudeOrdinal) ? null : reader.getDouble(latitudeOrdinal);
        Integer entityElementId = reader.isDBNull(entityElementIdOrdinal) ? null : reader.getInt32(entityElementIdOrdinal);
        Integer entityId = reader.isDBNull(entityIdOrdinal) ? null : reader.getInt32(entityIdOrdinal);
        // The date is read as a date-time and stays null when the column is null.
        Date date = reader.isDBNull(dateOrdinal) ? null : reader.getDateTime(dateOrdinal);
        Integer userId = reader.isDBNull(userIdOrdinal) ? null : reader.getInt32(userIdOrdinal);
        Integer geolocationTypeId = reader.isDBNull(geolocationTypeIdOrdinal) ? null : reader.getInt32(geolocationTypeIdOrdinal);
        Integer ratio = reader.isDBNull(ratioOrdinal) ? null : reader.getInt32(ratioOrdinal);
        Integer geolocationExecutionPointId = reader.isDBNull(geolocationExecutionPointIdOrdinal) ? null : reader.getInt32(geolocationExecutionPointIdOrdinal);
        Integer geolocationStatus = reader.isDBNull(geolocationStatusOrdinal) ? null : reader.getInt32(geolocationStatusOrdinal);

        GeolocationLog entity = new GeolocationLog();
        entity.setId(geolocationLogId);
        // Narrowing keeps null coordinates null instead of turning them into zero.
        entity.setLongitude(longitude == null ? null : longitude.floatValue());
        entity.setLatitude(latitude == null ? null : latitude.floatValue());
        entity.setEntityElementId(entityElementId);
        entity.setEntityId(entityId);
        entity.setDate(date);
        entity.setUserId(userId);
        entity.setGeolocationTypeId(geolocationTypeId);
        entity.setRatio(ratio);
        entity.setGeolocationExecutionPointId(geolocationExecutionPointId);
        // The stored integer is turned back into a GeolocationStatus through getType; a null
        // column leaves the status null. createParams does the reverse with getValue.
        entity.setGeolocationStatus(geolocationStatus == null ? null : GeolocationStatus.getType(geolocationStatus));
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public GeolocationLog find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // Without an order clause, which matching row comes first is up to the database.
        return entities.isEmpty() ? null : (GeolocationLog) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // Unlike the document repositories, no order clause is appended, so row order is not
        // fixed.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // One entity per row; the reader is closed after the last row is mapped.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    @Override
    public GeolocationLog modify(GeolocationLog entity) throws Exception {
        try {
            // The transaction covers id allocation and the statement. Any exception rolls it back
            // and is rethrown.
            _connector.beginTransaction("GeolocationLogRepository/modify");
            GeolocationLog element = (GeolocationLog) entity;
            // An id is drawn only for a New record without one; a preset id is kept.
            if (entity.getState() == EntityState.New && element.getId() == null) {
                UserPoolRepository poolRepository = new UserPoolRepository(null);
                // Takes the pool's next id and stores it plus one. For example, a next id of 40
                // gives this record 40 and leaves 41 for the next.
                int id = poolRepository.getNextId(UserPoolType.GeolocationLog);
                poolRepository.setNextId(UserPoolType.GeolocationLog, id + 1);
                element.setId(id);
            }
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
                    // A deleted record is returned as null, so the caller no longer holds a
                    // removed row.
                    entity = null;
                    break;
                case Unchanged:
                    // No statement runs, but the begun transaction is still committed.
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, GeolocationLog entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(GeolocationLog entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@GeolocationLogId", DbType.Integer, entity.getId()));
        // Float coordinates are bound as Text, not as a numeric type.
        parameters.add(createParameter("@Longitude", DbType.Text, entity.getLongitude()));
        parameters.add(createParameter("@Latitude", DbType.Text, entity.getLatitude()));
        parameters.add(createParameter("@EntityElementId", DbType.Integer, entity.getEntityElementId()));
        parameters.add(createParameter("@EntityId", DbType.Integer, entity.getEntityId()));
        // The date is bound with the DateTime type, matching the date-time read in createEntity.
        parameters.add(createParameter("@Date", DbType.DateTime, entity.getDate()));
        parameters.add(createParameter("@UserId", DbType.Integer, entity.getUserId()));
        parameters.add(createParameter("@GeolocationTypeId", DbType.Integer, entity.getGeolocationTypeId()));
        parameters.add(createParameter("@Ratio", DbType.Integer, entity.getRatio()));
        parameters.add(createParameter("@IsManually", DbType.Boolean, entity.isManually()));
        parameters.add(createParameter("@GeolocationExecutionPointId", DbType.Integer, entity.getGeolocationExecutionPointId()));
        // Status is stored by its numeric value; a null status writes a null column.
        parameters.add(createParameter("@GeolocationStatus", DbType.Integer, entity.getGeolocationStatus() == null ? null : entity.getGeolocationStatus().getValue()));
        return parameters;
    }
}
