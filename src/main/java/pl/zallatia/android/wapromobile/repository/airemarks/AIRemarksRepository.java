/*
 * Stores and reads AI-processed remarks in the local dbo_AIRemarks table. Each row keeps the
 * original and changed text, the language code, a translated flag, an entity type and the tokens
 * used. insertEntity writes a new row inside a transaction on the shared _connector, using an id
 * passed in by the caller, such as the value from getNewId. Rows whose SourceId is -1 are not yet
 * tied to a source: addSourceId moves all of them to a given source in one update, and
 * deleteRubbishEntity removes whatever is still at -1 on a background write thread.
 * getAIRemarksBySourceId reads a row back through createEntity.
 */
package pl.zallatia.android.wapromobile.repository.airemarks;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.Replication.DBExecutor;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarks;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AIRemarksRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Built as a field initializer, so it is set only after the superclass constructor returns and
     * cannot be used from code that constructor runs.
     */
    private final IDbConnector _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();

    private static final String Select = "select AIRemarksId, RemarksOriginal, RemarksChanged, SourceId, LangCode, IsTranslated, AIEntityTypeId, TokenUsed " +
            "from dbo_AIRemarks where SourceId = @SourceId ";

    /**
     * Rewrites every row with SourceId -1 at once, so all remarks saved before their source
     * existed move to the same source. Rows already attached to a source are left alone.
     */
    private static final String addSourceIdQuery = "update dbo_AIRemarks set SourceId = @SourceId where SourceId = -1";

    /**
     * Targets the same -1 rows as addSourceIdQuery, so running it before addSourceId discards
     * those remarks instead of attaching them.
     */
    private static final String DeleteRubbishQuery = "DELETE from dbo_AIRemarks where SourceId = -1";


    /**
     * The placeholder names here must match those produced by createParams exactly, because
     * parameters are bound by name.
     */
    private static final String InsertQuery = "insert into dbo_AIRemarks( AIRemarksId, RemarksOriginal, RemarksChanged, SourceId, LangCode, IsTranslated, AIEntityTypeId, TokenUsed)"+
            " values( @AIRemarksId, @RemarksOriginal, @RemarksChanged, @SourceId, @LangCode, @IsTranslated, @AIEntityTypeId, @TokenUsed)";

    public AIRemarksRepository(RepositoryIdentity repositoryIdentity) throws Exception {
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

    public void addSourceId(int sourceId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(new DbParameterSingleValue("@SourceId", DbType.Integer, sourceId));
        query.setQueryTemplate(addSourceIdQuery);
        query.setParameterList(dbParameters);
        _connector.executeNonQuery(query);
    }

    /**
     * newId is passed in rather than read from the entity, so the inserted key is the caller's
     * value even if the entity carries another id. IsTranslated is bound as an integer.
     */
    private List<DbParameter> createParams(AIRemarks entity, int newId)
    {
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@AIRemarksId", DbType.Integer,newId));
        parameterList.add(createParameter("@RemarksOriginal", DbType.Text, entity.getRemarksOriginal()));
        parameterList.add(createParameter("@RemarksChanged", DbType.Text, entity.getRemarksChanged()));
        parameterList.add(createParameter("@SourceId", DbType.Integer, entity.getSourceId()));
        parameterList.add(createParameter("@LangCode", DbType.Text, entity.getLangCode()));
        parameterList.add(createParameter("@IsTranslated", DbType.Integer, entity.getIsTranslated()));
        parameterList.add(createParameter("@AIEntityTypeId", DbType.Integer, entity.getAIEntityTypeId()));
        parameterList.add(createParameter("@TokenUsed", DbType.Integer, entity.getTokenUsed()));
        return parameterList;
    }

    public AIRemarks getAIRemarksBySourceId(Integer sourceId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> dbParameters = new ArrayList<>();
        dbParameters.add(new DbParameterSingleValue("@SourceId", DbType.Integer, sourceId));
        query.setQueryTemplate(Select);
        query.setParameterList(dbParameters);
        IDataReader reader = _connector.executeReader(query);
        AIRemarks result = null;

        // Each row replaces result, so if several remarks share the source id, the last one read
        // wins. When no row matches, the method returns null.
        while (reader.nextResult()) {
            result = createEntity(reader);
        }
        if (reader != null) {
            reader.close();
        }
        return result;
    }

    /**
     * Columns are found by name, so every name read here must appear in Select.
     */
    private AIRemarks createEntity(IDataReader reader) {
        int _AIRemarksId = reader.getOrdinal("AIRemarksId");
        int _RemarksOriginal = reader.getOrdinal("RemarksOriginal");
        int _RemarksChanged = reader.getOrdinal("RemarksChanged");
        int _SourceId = reader.getOrdinal("SourceId");
        int _LangCode = reader.getOrdinal("LangCode");
        int _IsTranslated = reader.getOrdinal("IsTranslated");
        int _AIEntityTypeId = reader.getOrdinal("AIEntityTypeId");
        int _TokenUsed = reader.getOrdinal("TokenUsed");

        Integer AIRemarksId = reader.getInt32(_AIRemarksId);
        String RemarksOriginal = reader.getString(_RemarksOriginal);
        String RemarksChanged = reader.getString(_RemarksChanged);
        Integer SourceId = reader.getInt32(_SourceId);
        String LangCode = reader.getString(_LangCode);
        Integer IsTranslated = reader.getInt32(_IsTranslated);
        Integer AIEntityTypeId = reader.getInt32(_AIEntityTypeId);
        Integer TokenUsed = reader.getInt32(_TokenUsed);

        return new AIRemarks(AIRemarksId, RemarksOriginal, RemarksChanged, SourceId, LangCode, IsTranslated, AIEntityTypeId, TokenUsed);
    }

    /**
     * Runs one insert in its own transaction. The id is set on the entity before the commit, and
     * the state becomes Unchanged only after the commit. On any exception, the stack trace is
     * printed, the transaction is rolled back and the same exception is rethrown. A failed commit
     * can therefore leave the entity holding newId with no row stored.
     */
    public AIRemarks insertEntity(AIRemarks entity, int newId) throws Exception
    {
        try {
            _connector.beginTransaction("AIREMARKSRepository/insertEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(entity, newId));
            _connector.executeNonQuery(query);
            entity.setAIRemarksId(newId);
            _connector.commitTransaction();
            entity.setState(EntityState.Unchanged);
            return entity;
        } catch (Exception exception)
        {
            exception.printStackTrace();
            _connector.rollbackTransaction();
            throw exception;
        }
    }

    private static final String SelectMaxId = "SELECT Max(AIRemarksId) FROM dbo_AIRemarks";

    /**
     * Returns the current maximum id plus one. For example, a maximum of 41 gives 42. If the table
     * is empty (no row or a null maximum), the base is 1, so 2 is returned.
     */
    public Integer getNewId() throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectMaxId);
        IDataReader dbReader = _connector.executeReader(query);
        int newId;
        // isDBNull covers the empty-table case, where SQL Max returns one row holding null rather
        // than no row at all.
        if (dbReader.nextResult() && !dbReader.isDBNull(0))
            newId = dbReader.getInt32(0);
        else
            newId = 1;
        if (dbReader != null)
            dbReader.close();

        return newId + 1;
    }

    public void deleteRubbishEntity() throws Exception {
        // The delete is queued on the shared write executor, so this method returns before it
        // runs. Failures are rolled back and printed inside the task and never reach the caller.
        DBExecutor.getDatabaseWriteExecutor().execute(() -> {
            try {
                _connector.beginTransaction("DocumentRepository/deleteEntity");
                DbExecuteSingleQuery query = new DbExecuteSingleQuery();
                query.setQueryTemplate(DeleteRubbishQuery);
                _connector.executeNonQuery(query);
                _connector.commitTransaction();
            } catch (Exception exception) {
                _connector.rollbackTransaction();
                exception.printStackTrace();
            }
        });
    }
}
