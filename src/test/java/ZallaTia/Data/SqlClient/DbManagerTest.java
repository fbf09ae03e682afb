/*
 * Runs against the real application class. Before each test it initializes the app singleton, asks
 * DataBaseManager for the manager of the configured database, closes any connector still open,
 * deletes the file and rebuilds the schema from the project's SQL script. Repositories are then
 * built with a null argument, and they see the same data that DatabaseQueryHelper writes and reads
 * with raw SQL. After each test the connector is closed again, so the next setup can delete the
 * file.
 */
package ZallaTia.Data.SqlClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ZallaTia.Data.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.SyncInfo;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.version.VersionRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/** The app's repositories on the database that DataBaseManager opens for the application. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
    private DbManager _manager;

    @Before
    public void createSchema() throws Exception {
        WaproMobileApplication application = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Application.getInstance().initialize(application);
        _manager = DataBaseManager.getInstance(application).getDbManager(Configuration.getDatabaseName());
        // The connector is destroyed before the file is deleted, so the next getDbConnector opens
        // a new, empty database instead of keeping a handle on the removed file.
        _manager.destroyDbConnector();
        application.getDatabasePath(Configuration.getDatabaseName()).delete();
        IDbConnector connector = _manager.getDbConnector();
        String script = new String(Files.readAllBytes(Paths.get("src/main/assets/db/schema.sql")), StandardCharsets.UTF_8);
        // Splits the script on lines holding only GO (case-sensitive, with blanks around it
        // allowed) and skips blank pieces, so each batch goes to executeNonQuery on its own.
        for (String statement : script.split("(?m)^\\s*GO\\s*$"))
            if (!statement.trim().isEmpty())
                connector.executeNonQuery(statement);
    }

    @After
    public void close() {
        _manager.destroyDbConnector();
    }

    @Test
    public void replicationHistoryIsWrittenWithParametersAndPruned() throws Exception {
        SynchInfoRepository repository = new SynchInfoRepository(null);
        long now = System.currentTimeMillis();
        // begin and end lie 60 and 30 seconds back. The first record is 30 days old: 30 ×
        // 86,400,000 ms.
        Date begin = new Date(now - 60_000), end = new Date(now - 30_000);
        repository.updateReplicationInfo(new Date(now - 30L * 86_400_000), new Date(now - 30L * 86_400_000), 1, 1, 0, false);
        repository.updateReplicationInfo(begin, end, 1200, 3400, 0, true);
        repository.updateReplicationInfo(new Date(now - 20_000), new Date(now - 10_000), 5, 6, 1, false);

        // The values come from the middle call (1200 and its end time), not from the call made
        // after it.
        DataRow last = repository.getLastReplicationInfo();
        assertEquals(Integer.valueOf(1200), last.getValueAsInt("LastUploadBytes"));
        // The end date is stored as text in yyyy-MM-dd HH:mm:ss.SSS form, so the string compare
        // also pins the millisecond format.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(end), last.getValueAsString("LastSynchDateEnd"));

        List<SyncInfo> history = repository.getAllReplicationInfo();
        // Two of the three records written remain. The 30-day-old one is gone, as the zero count
        // for LastUploadBytes = 1 below confirms.
        assertEquals(2, history.size());
        // Exactly one row has SynchResult 1 and IsAuto 0, which fits the third call's 1 and false.
        assertEquals(Integer.valueOf(1), DatabaseQueryHelper.ExecuteScalar("select count(*) from SynchInfo where SynchResult = 1 and IsAuto = 0"));
        assertEquals(Integer.valueOf(0), DatabaseQueryHelper.ExecuteScalar("select count(*) from SynchInfo where LastUploadBytes = 1"));
    }

    @Test
    public void updatesRunInTheirOwnTransactionInsideAnOuterOne() throws Exception {
        VersionRepository versions = new VersionRepository(null);
        // With no rows in dbo_Version, the name is null.
        assertNull(versions.getVersionName());
        DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Version (VersionId, VersionName) values (1, 'Wersja 9.10.2')");

        IDbConnector connector = _manager.getDbConnector();
        connector.beginTransaction("outer");
        DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Version (VersionId, VersionName) values (2, 'Wersja 9.10.4')");
        // With the second row in place, getVersionName returns
        // Configuration.getScriptVersionName() rather than a stored name.
        assertEquals(Configuration.getScriptVersionName(), versions.getVersionName());
        try {
            // The duplicate key throws android.database.SQLException. The count below is still 2,
            // so the failed insert undid only itself and not the earlier insert in the outer
            // transaction.
            DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Version (VersionId, VersionName) values (2, 'duplikat')");
            fail();
        } catch (android.database.SQLException expected) {
        }
        assertEquals(Integer.valueOf(2), DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_Version"));
        // Rolling back the outer transaction also removes row 2, so the first stored name comes
        // back.
        connector.rollbackTransaction();
        assertEquals("Wersja 9.10.2", versions.getVersionName());
    }
}
