/*
 * Looks up the id of a dbo_DocStatusExt row by its exact Name, returning null when the reader
 * reports no result. The connector is obtained once in the constructor from the app-wide database
 * manager.
 */
package pl.zallatia.android.wapromobile.repository.docstatusext;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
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
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DocStatusExtRepository extends BaseDbEntityRepository<EntityElement> {
    public static final String GetIdByNameQuery = "select DocStatusExtId from dbo_DocStatusExt where Name = @Name";
    private final IDbConnector _connector;

    public DocStatusExtRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    /**
     * Advances with nextResult and reads column 0 as an Integer only when it reports true;
     * otherwise returns null. If several rows share the name, only one id is read.
     */
    public Integer getIdByName(String name) throws LibraryException {
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@Name", DbType.Text, name));

        final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setParameterList(parameters);
        dbExecuteSingleQuery.setQueryTemplate(GetIdByNameQuery);

        final IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        final Integer result;
        final boolean nextResult = reader.nextResult();
        result = nextResult ? reader.getInt32(0) : null;

        // The reader is closed in both the found and the not-found case before returning.
        reader.close();
        return result;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        // Always returns null.
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        // Always returns null; nothing is written.
        return null;
    }
}
