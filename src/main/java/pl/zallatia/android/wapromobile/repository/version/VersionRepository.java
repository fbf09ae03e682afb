/*
 * Reads the database's version name from the local SQLite database, using a connector obtained
 * once in the constructor. getVersionName first asks sqlite_master whether the dbo_Version table
 * exists and queries it only then. A database without that table therefore yields an empty string
 * rather than a query error. The entity find and modify overrides do nothing and return null.
 */
package pl.zallatia.android.wapromobile.repository.version;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class VersionRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Pairs the highest VersionId with a VersionName; the name is later read through its column
     * ordinal, not by position.
     */
    public final static String SelectQuery = "SELECT MAX (VersionId), VersionName FROM dbo_Version";
    /**
     * Returns one row holding 1 when the dbo_Version table exists in the SQLite catalog, and no
     * rows otherwise.
     */
    public final static String ExistsQuery = "SELECT 1 FROM sqlite_master WHERE type='table' AND name='dbo_Version'";

    private final IDbConnector _connector;

    public VersionRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        // The connector comes from the database named in Configuration, resolved through the
        // application context; failures here propagate out of the constructor.
        DbManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName());
        _connector = dbManager.getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }

    public String getVersionName() throws LibraryException{
        DbExecuteSingleQuery dbExecuteQuery = new DbExecuteSingleQuery();
        DbExecuteSingleQuery dbExecuteQueryExists = new DbExecuteSingleQuery();

        dbExecuteQuery.setQueryTemplate(VersionRepository.SelectQuery);
        dbExecuteQueryExists.setQueryTemplate(VersionRepository.ExistsQuery);

        int result = 0;

        // With no rows the loop never runs and result stays 0, which skips the version query.
        IDataReader dbDataReader = _connector.executeReader(dbExecuteQueryExists);
        while(dbDataReader.nextResult()){
            result = dbDataReader.getInt32(0);
        }

        dbDataReader.close();

        // Returned unchanged when the table is missing or the query yields no rows.
        String versionName = "";

        if(result == 1){
            dbDataReader = _connector.executeReader(dbExecuteQuery);
            // If several rows came back, the name from the last one would win.
            while(dbDataReader.nextResult()){
                int ordinal = dbDataReader.getOrdinal("VersionName");
                versionName = dbDataReader.getString(ordinal);
            }
            dbDataReader.close();
        }

        return versionName;
    }
}
