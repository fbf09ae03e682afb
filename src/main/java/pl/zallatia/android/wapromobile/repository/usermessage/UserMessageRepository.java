/*
 * Stores user messages with a date, a body and a status, where the count treats Status 0 or null
 * as unread. Reads go through the shared select, filtered by an EntityIdentity and ordered newest
 * first, and countMessages counts all rows or only unread ones. modify runs in a connector
 * transaction. It numbers a new message that has no id as one above the current maximum, then runs
 * the insert, update or delete chosen by the entity state, rolling back and rethrowing on failure.
 */
package pl.zallatia.android.wapromobile.repository.usermessage;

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
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Wiadomości dla użytkownika (dbo_UserMessage); Status 0 - nieprzeczytana, 1 - przeczytana.
 */
public class UserMessageRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select MessageId, MessageDate, MessageBody, Status from dbo_UserMessage";
    private static final String InsertQuery = "insert into dbo_UserMessage (MessageId, MessageDate, MessageBody, Status) values (@MessageId, @MessageDate, @MessageBody, @Status)";
    private static final String UpdateQuery = "update dbo_UserMessage set MessageDate = @MessageDate, MessageBody = @MessageBody, Status = @Status where MessageId = @MessageId";
    private static final String DeleteQuery = "delete from dbo_UserMessage where MessageId = @MessageId";
    private static final String CountQuery = "select count(*) from dbo_UserMessage where (@Unread = 0 or ifnull(Status, 0) = 0)";
    /**
     * An empty table gives 1; otherwise the result is the maximum plus one, so a highest id of 7
     * gives 8.
     */
    private static final String NextIdQuery = "select ifnull(max(MessageId), 0) + 1 from dbo_UserMessage";

    private final IDbConnector _connector;

    public UserMessageRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Maps the current row; database nulls become Java nulls and the entity starts Unchanged.
     */
    private UserMessage createEntity(IDataReader reader) throws Exception {
        int messageIdOrdinal = reader.getOrdinal("MessageId");
        int messageDateOrdinal = reader.getOrdinal("MessageDate");
        int messageBodyOrdinal = reader.getOrdinal("MessageBody");
        int statusOrdinal = reader.getOrdinal("Status");

        Integer messageId = reader.isDBNull(messageIdOrdinal) ? null : reader.getInt32(messageIdOrdinal);
        Date messageDate = reader.isDBNull(messageDateOrdinal) ? null : reader.getDateTime(messageDateOrdinal);
        String messageBody = reader.isDBNull(messageBodyOrdinal) ? null : reader.getString(messageBodyOrdinal);
        Integer status = reader.isDBNull(statusOrdinal) ? null : reader.getInt32(statusOrdinal);

        UserMessage entity = new UserMessage(messageId, messageDate, messageBody, status);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // First row in newest-first order, or null when nothing matches.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // Ordering is appended after whatever filter bindParameters adds, so find returns the
        // newest match.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by MessageDate desc");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Liczba wiadomości: tylko nieprzeczytanych, gdy unread, albo wszystkich.
     */
    public int countMessages(boolean unread) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(CountQuery);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@Unread", DbType.Boolean, unread));
        query.setParameterList(parameters);
        Object count = _connector.executeScalar(query);
        // A null scalar is treated as zero.
        return count == null ? 0 : ((Number) count).intValue();
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("UserMessageRepository/modify");
            UserMessage element = (UserMessage) entity;
            // Only a New message with a null id is numbered; the id is read inside the
            // transaction, right before the insert that uses it.
            if (entity.getState() == EntityState.New && element.getMessageId() == null) {
                DbExecuteSingleQuery nextIdQuery = new DbExecuteSingleQuery();
                nextIdQuery.setQueryTemplate(NextIdQuery);
                element.setMessageId(((Number) _connector.executeScalar(nextIdQuery)).intValue());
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
                    // Null tells callers the message is gone.
                    entity = null;
                    break;
                case Unchanged:
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // Rethrows after rollback; an id assigned above remains on the element.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, UserMessage entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(UserMessage entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@MessageId", DbType.Integer, entity.getMessageId()));
        parameters.add(createParameter("@MessageDate", DbType.DateTime, entity.getMessageDate()));
        parameters.add(createParameter("@MessageBody", DbType.Text, entity.getMessageBody()));
        parameters.add(createParameter("@Status", DbType.Integer, entity.getStatus()));
        return parameters;
    }
}
