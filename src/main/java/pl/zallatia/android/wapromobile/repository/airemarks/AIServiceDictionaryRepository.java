/*
 * Looks up one AI service entry, with its id, name and ApiKey, from the local
 * dbo_AIServiceDictionary table by its id. getAIServiceDictionarySourceId binds the id to the
 * @SourceId placeholder, reads the result through the shared _connector and maps each row with
 * createEntity. The inherited find and modify are overridden to return null.
 */
package pl.zallatia.android.wapromobile.repository.airemarks;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.airemarks.AIServiceDictionary;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AIServiceDictionaryRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Set from the database manager of the configured database, and only after the superclass
     * constructor returns, since it is a field initializer.
     */
    private final IDbConnector _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();

    private static final String Select = "select AIServiceDictionaryId, Name, ApiKey " +
            "from dbo_AIServiceDictionary where AIServiceDictionaryId = @SourceId ";

    public AIServiceDictionaryRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entityIdentity) throws Exception {
        return null;
    }

    public AIServiceDictionary getAIServiceDictionarySourceId(Integer sourceId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> dbParameters = new ArrayList<>();
        dbParameters.add(new DbParameterSingleValue("@SourceId", DbType.Integer, sourceId));
        query.setQueryTemplate(Select);
        query.setParameterList(dbParameters);
        IDataReader reader = _connector.executeReader(query);
        AIServiceDictionary result = null;

        // Each row replaces result, and when no row matches, the method returns null. The reader
        // is closed before either value is returned.
        while (reader.nextResult()) {
            result = createEntity(reader);
        }
        reader.close();
        return result;
    }

    /**
     * Columns are looked up by name. The ApiKey column is read as a plain string and passed to
     * AIServiceDictionary unchanged.
     */
    private AIServiceDictionary createEntity(IDataReader reader) {
        int _AIServiceDictionaryId = reader.getOrdinal("AIServiceDictionaryId");
        int _Name = reader.getOrdinal("Name");
        int _ApiKey = reader.getOrdinal("ApiKey");

        Integer AIServiceDictionaryId = reader.getInt32(_AIServiceDictionaryId);
        String Name = reader.getString(_Name);
        String ApiKey = reader.getString(_ApiKey);

        AIServiceDictionary entity = new AIServiceDictionary(AIServiceDictionaryId, Name, ApiKey);

        return entity;
    }
}
