/*
 * Reads the document remarks stored for one document type in the dbo_DocRemarks table and turns
 * each row into a DocRemarks object. The constructor fetches the connector for the configured
 * database once. getRemarksList binds the type id into SelectQuery, runs it through that connector
 * and maps every row with createEntity.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarks;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DocRemarksRepository extends BaseDbEntityRepository<EntityElement> {

    private IDbConnector _connector = null;
    /**
     * Rows come back with default remarks first (IsDefault descending) and, within each group, the
     * highest LevelId first, so a caller taking the first element gets a default entry whenever
     * one exists.
     */
    private static final String SelectQuery = "SELECT DocRemarksId, LevelId, SourceId, DocTypeId, Remarks, IsDefault " +
                                           "FROM dbo_DocRemarks where DocTypeId = @DocTypeId order by IsDefault desc, LevelId desc";

    public DocRemarksRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        // Connector shared by every query of this instance; it comes from the application-wide
        // DataBaseManager for the database named in Configuration, so the application instance
        // must already be set up when this repository is built.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Column ordinals are looked up by name for each row, so the mapping does not depend on the
     * column order in SelectQuery.
     */
    private DocRemarks createEntity(IDataReader reader) {
        int ordinalDocRemarksId = reader.getOrdinal("DocRemarksId");
        int ordinalLevelId = reader.getOrdinal("LevelId");
        int ordinalSourceId = reader.getOrdinal("SourceId");
        int ordinalDocTypeId = reader.getOrdinal("DocTypeId");
        int ordinalRemarks = reader.getOrdinal("Remarks");
        int ordinalIsDefault = reader.getOrdinal("IsDefault");

        Integer docRemarksId = reader.getInt32(ordinalDocRemarksId);
        Integer levelId = reader.getInt32(ordinalLevelId);
        Integer sourceId = reader.getInt32(ordinalSourceId);
        Integer docTypeId = reader.getInt32(ordinalDocTypeId);
        String remarks = reader.getString(ordinalRemarks);
        // IsDefault is stored as an integer; only the value 1 counts as true, so 0 or any other
        // number gives false.
        boolean isDefault = Objects.equals(reader.getInt32(ordinalIsDefault), 1);

        DocRemarks docRemarks = new DocRemarks(docRemarksId, levelId, sourceId, docTypeId, remarks, isDefault);

        return docRemarks;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }

    /**
     * Returns an empty list when no remarks match; docTypeId travels as an integer parameter and
     * is never spliced into the SQL text.
     */
    public List<DocRemarks> getRemarksList(Integer docTypeId) throws Exception {
        List<DocRemarks> docRemarks = new ArrayList<>();
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DocTypeId", DbType.Integer, docTypeId));

        executeSingleQuery.setParameterList(parameters);
        executeSingleQuery.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(executeSingleQuery);

        // Each nextResult call moves to the next row, and the loop ends when the reader has no
        // more; the reader is closed only after all rows have been mapped.
        while (reader.nextResult()) {
            DocRemarks remarks = createEntity(reader);
            docRemarks.add(remarks);
        }

        reader.close();

        return docRemarks;
    }
}
