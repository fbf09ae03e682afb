/*
 * Reads the active AIRemarksParam row for one document type from the local dbo_AIRemarksParam
 * table. getAIRemarksParamByDocumentType binds the type id into a parameterised select, walks the
 * returned reader and hands each row to createEntity, which maps the columns by name into an
 * AIRemarksParam. The shared _connector comes from the application-wide database manager for the
 * configured database. The inherited find and modify are overridden to return null.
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
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarksParam;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AIRemarksParamRepository extends BaseDbEntityRepository<EntityElement>
{

    public AIRemarksParamRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
    }

    /**
     * Resolved from the application context each time a repository is built. Because it is a field
     * initializer, it is set only after the superclass constructor returns.
     */
    private final IDbConnector _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();

    /**
     * Only rows with IsActive = 1 match. The DocumentTypeId placeholder is bound by name from the
     * parameter list built in getAIRemarksParamByDocumentType.
     */
    private static final String SelectByDocumentType = "select AIRemarksParamId, Name, IsTranslationActive, IsActive, SkipEmptyRemarks, DocumentTypeId, AddTask, AddField1 " +
            "from dbo_AIRemarksParam where DocumentTypeId = @DocumentTypeId and IsActive = 1 ";

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entityIdentity) throws Exception {
        return null;
    }

    public AIRemarksParam getAIRemarksParamByDocumentType(Integer DocumentTypeId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> dbParameters = new ArrayList<>();
        dbParameters.add(new DbParameterSingleValue("@DocumentTypeId", DbType.Integer, DocumentTypeId));
        query.setQueryTemplate(SelectByDocumentType);
        query.setParameterList(dbParameters);
        IDataReader reader = _connector.executeReader(query);
        AIRemarksParam result = null;

        // Each row the reader yields replaces result. With several active rows for one type, the
        // last one read is returned; with none, the method returns null.
        while (reader.nextResult()) {
            result = createEntity(reader);
        }
        if (reader != null) {
            reader.close();
        }
        return result;
    }

    /**
     * Each ordinal is looked up by column name, so the select's column order can change freely,
     * but every name read here must stay in the select list.
     */
    private AIRemarksParam createEntity(IDataReader reader)
    {
        int _AIRemarksParamId = reader.getOrdinal("AIRemarksParamId");
        int _Name = reader.getOrdinal("Name");
        int _IsActive = reader.getOrdinal("IsActive");
        int _SkipEmptyRemarks = reader.getOrdinal("SkipEmptyRemarks");
        int _DocumentTypeId = reader.getOrdinal("DocumentTypeId");
        int _IsTranslationActive = reader.getOrdinal("IsTranslationActive");
        int _AddTask = reader.getOrdinal("AddTask");
        int _AddField1 = reader.getOrdinal("AddField1");

        Integer AIRemarksParamId = reader.getInt32(_AIRemarksParamId);
        String Name = reader.getString(_Name);
        boolean IsActive = reader.getBoolean(_IsActive);
        boolean SkipEmptyRemarks = reader.getBoolean(_SkipEmptyRemarks);
        Integer DocumentTypeId = reader.getInt32(_DocumentTypeId);
        boolean IsTranslationActive = reader.getBoolean(_IsTranslationActive);
        String AddTask = reader.getString(_AddTask);
        Integer AddField1 = reader.getInt32(_AddField1);

        // The constructor takes IsActive, SkipEmptyRemarks and IsTranslationActive before
        // DocumentTypeId, an order unlike the select's, so the arguments must follow the
        // constructor rather than the query.
        return new AIRemarksParam(AIRemarksParamId, Name, IsActive, SkipEmptyRemarks, IsTranslationActive, DocumentTypeId, AddTask, AddField1);
    }
}
