/*
 * Records, reads and prunes synchronization history rows in the SynchInfo table.
 * updateReplicationInfo inserts one row per run from bound parameters and then calls
 * deleteOldReplicationInfo, so each write is followed by removing rows older than fourteen days.
 * getLastReplicationInfo and both write paths use the connector that DataBaseManager gives for the
 * configured database. getAllReplicationInfo instead steps through rows on the SQLite3 singleton
 * held in sqLite and reads each column by its index in SyncInfoColumn.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.SQLite3.SQLite3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.SyncInfo;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class SynchInfoRepository  extends GenericDataDbRepository {

    /**
     * Raw statement-handle API; it is set once in the constructor and used only by
     * getAllReplicationInfo.
     */
    private final SQLite3 sqLite;

    public SynchInfoRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        sqLite = SQLite3.getInstance();
    }

    /**
     * Only runs with SynchResult 0 are considered, and sorting by end date descending with LIMIT 1
     * yields the most recent of them.
     */
    private static final String SelectLastReplicationInfoString =
            "SELECT LastSynchDateBegin, LastSynchDateEnd, LastUploadBytes, LastDownloadBytes " +
                    "FROM SynchInfo " +
                    "WHERE SynchResult = 0 " +
                    "ORDER BY LastSynchDateEnd DESC " +
                    "LIMIT 1";
    private static final String InsertReplicationInfoString =
            "INSERT INTO SynchInfo(LastSynchDateBegin, LastSynchDateEnd, LastUploadBytes, LastDownloadBytes, SynchResult, IsAuto) " +
                    "VALUES ((@LastSynchDateBegin), (@LastSynchDateEnd), (@LastUploadBytes), (@LastDownloadBytes), " +
                    "(@SynchResult), (@IsAuto))";
    /**
     * The cutoff from date('now', '-14 day') is a UTC date with no time part, fourteen days before
     * today.
     */
    private static final String DeleteLogsOlderThanTwoWeeks =
            "DELETE FROM SynchInfo where LastSynchDateEnd <= date('now', '-14 day')";


    /**
     * Takes no parameters and can be called on its own; updateReplicationInfo also calls it after
     * its insert loop.
     */
    public void deleteOldReplicationInfo() throws Exception{
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(DeleteLogsOlderThanTwoWeeks);

        IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();

        connector.executeNonQuery(executeSingleQuery);
    }

    public DataRow getLastReplicationInfo() throws Exception
    {
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(SelectLastReplicationInfoString);
        // The query has no placeholders, so an empty parameter list is attached.
        executeSingleQuery.addParameterListWithValue(parameterList);

        IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();

        // The row holds the begin and end dates and the byte counts of the latest run with result
        // 0.
        return connector.executeOneRow(executeSingleQuery);
    }

    /**
     * The names given to BuildDbParameter must match the @ placeholders in
     * InsertReplicationInfoString; synchResult is stored as given, and only rows written with 0
     * are later returned by getLastReplicationInfo.
     */
    public void updateReplicationInfo(Date synchDateBegin, Date synchDateEnd, int lastUploadBytes, int lastDownloadBytes, int synchResult, boolean isAuto) throws Exception {


        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        DbParameterSingleValue lastUploadBytesParam = RepositoryHelper.BuildDbParameter("@LastUploadBytes", lastUploadBytes, DbType.Integer);
        DbParameterSingleValue lastDownloadBytesParam = RepositoryHelper.BuildDbParameter("@LastDownloadBytes", lastDownloadBytes, DbType.Integer);
        DbParameterSingleValue lastSynchDateBegin = RepositoryHelper.BuildDbParameter("@LastSynchDateBegin", synchDateBegin, DbType.DateTime);
        DbParameterSingleValue lastSynchDateEnd = RepositoryHelper.BuildDbParameter("@LastSynchDateEnd", synchDateEnd, DbType.DateTime);
        DbParameterSingleValue synchResultParam = RepositoryHelper.BuildDbParameter("@SynchResult", synchResult, DbType.Integer);
        DbParameterSingleValue isAutoParam = RepositoryHelper.BuildDbParameter("@IsAuto", isAuto, DbType.Boolean);
        parameterList.add(lastUploadBytesParam);
        parameterList.add(lastDownloadBytesParam);
        parameterList.add(lastSynchDateBegin);
        parameterList.add(lastSynchDateEnd);
        parameterList.add(synchResultParam);
        parameterList.add(isAutoParam);
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(InsertReplicationInfoString);
        executeSingleQuery.addParameterListWithValue(parameterList);

        IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
        // These two counters allow at most two insert attempts. If the first insert succeeds,
        // successInsert becomes 1 and the loop ends. If it fails, successInsert is -1 and
        // retryInsert is 1, so a second pass runs the ALTER, sets retryInsert to 2 and inserts,
        // and the loop then ends whatever the outcome. If the ALTER itself throws, retryInsert
        // stays 1 and successInsert drops to -2, so a third pass inserts without the ALTER.
        int successInsert = 0;
        int retryInsert = 0;
        // a failed first insert is retried once after adding the IsAuto column
         do {
            try {

                // successInsert is -1 only after exactly one failure, so the column is added at
                // most once per call.
                if (successInsert == -1) {
                    Logger.logMessage(Logger.LogType.Debug, "Try add column SynchInfo.IsAuto");

                    ((Integer) DatabaseQueryHelper.ExecuteScalar("alter table SynchInfo add IsAuto INTEGER NOT NULL DEFAULT 0; GO")).intValue();
                }
                // The counter goes up before the insert, so an insert that throws still uses up an
                // attempt.
                ++retryInsert;

                connector.executeNonQuery(executeSingleQuery);
                ++successInsert;

            } catch (Exception e) {
                // successInsert is still -1 here for any failure in the pass that ran the ALTER,
                // whether the ALTER or the insert after it threw.
                if (successInsert == -1)
                    Logger.logMessage(Logger.LogType.Error, "SynchInfoRepository/updateReplicationInfo Błąd w trakcie dodawania kolumny SynchInfo.IsAuto " + e.getMessage());
                // Each failure lowers the counter; starting from 0, this gives the -1 that turns
                // on the ALTER in the next pass.
                --successInsert;
            }

        } while (retryInsert < 2 && successInsert < 1);
        // Pruning runs after the loop whether or not the insert succeeded; insert failures stay
        // inside the loop, but an exception from pruning reaches the caller.
        deleteOldReplicationInfo();
    }

    /**
     * Row id 1 is excluded and rows come back newest id first; each row stepped through adds one
     * list entry, and an empty table gives an empty list.
     */
    public List<SyncInfo> getAllReplicationInfo() {
        List<SyncInfo> listInfo = new ArrayList<SyncInfo>();
        String selectQuery = "SELECT SynchInfoId, LastSynchDateBegin, LastSynchDateEnd, LastUploadBytes, LastDownloadBytes, SynchResult, IsAuto " +
                "FROM SynchInfo " +
                "WHERE SynchInfoId <> 1 " +
                "ORDER BY SynchInfoId DESC;";

        // 0 means no statement has been prepared yet, so the finally block closes only a handle
        // that prepareStatement returned.
        long statement = 0;

        try {
            statement = sqLite.prepareStatement(selectQuery);
            while (sqLite.nextStep(statement)) {
                SyncInfo syncInfo = null;
                try {
                    // Both dates are parsed with the pattern yyyy-MM-dd HH:mm:ss.SSS, so the
                    // stored text needs a millisecond part to parse.
                    syncInfo = new SyncInfo(
                            sqLite.getIntValue(statement, SyncInfoColumn.ID),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sqLite.getStringValue(statement, SyncInfoColumn.DATE_BEGIN)),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sqLite.getStringValue(statement, SyncInfoColumn.DATE_END)),
                            sqLite.getIntValue(statement, SyncInfoColumn.BYTES_UPLOAD),
                            sqLite.getIntValue(statement, SyncInfoColumn.BYTES_DOWNLOAD),
                            sqLite.getIntValue(statement, SyncInfoColumn.SYNC_RESULT),
                            sqLite.getBooleanValue(statement, SyncInfoColumn.IS_AUTO)
                    );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                listInfo.add(syncInfo);
            }

        } finally {
            if (statement != 0)
                sqLite.closeStatement(statement);
        }


        return listInfo;
    }

    /**
     * Each index is the position of a column in the SELECT in getAllReplicationInfo, from ID at 0
     * to IS_AUTO at 6; a change to that column list needs matching changes here.
     */
    private static final class SyncInfoColumn {
        private static final int ID = 0;
        private static final int DATE_BEGIN = 1;
        private static final int DATE_END = 2;
        private static final int BYTES_UPLOAD = 3;
        private static final int BYTES_DOWNLOAD = 4;
        private static final int SYNC_RESULT = 5;
        private static final int IS_AUTO = 6;
    }
}
