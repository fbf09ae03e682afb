/*
 * Checks that Updater upgrades a database whose stored version names an older script. The test
 * initializes the database, then rolls it back by hand: it sets the version name, drops a table
 * and drops a column. It confirms that Updater sees the version as old, runs updateDataBase, and
 * checks that the version, the table and the column are all back.
 */
package pl.zallatia.android.wapromobile.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;

/**
 * A database left by an older script version is brought up to the current schema.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void olderDatabaseGetsMissingTablesColumnsAndCurrentVersion() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // Initialization has to reach the Database level before a connector for the configured
        // database can be obtained.
        Initializer.getInstance().initialize(app);
        Initializer.getInstance().initializeElements(InitializeLevel.Database);
        IDbConnector connector = DataBaseManager.getInstance(app).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        connector.executeNonQuery("UPDATE dbo_Version SET VersionName = '" + Configuration.getBeforeScriptVersionName() + "'");
        // Removing a table and a column that the current schema has gives the update something to
        // recreate; the last two assertions check each of them.
        connector.executeNonQuery("DROP TABLE dbo_UserMessage");
        connector.executeNonQuery("ALTER TABLE dbo_Customer DROP COLUMN EmailKsef");
        // Before the update, Updater must report the version as outdated and return the old name
        // exactly as it was written.
        assertFalse(Updater.isActualScriptVersion());
        assertEquals(Configuration.getBeforeScriptVersionName(), Updater.getOldScriptVersion());

        Updater.updateDataBase();

        assertTrue(Updater.isActualScriptVersion());
        // Counting messages works only if dbo_UserMessage exists again, and a freshly recreated
        // table holds zero rows.
        assertEquals(0, new UserMessageRepository(null).countMessages(false));
        // EmailKsef IS NULL yields 0 or 1 for every row and never null, so count() returns the
        // number of customer rows, 12 here; the query itself fails if the column was not re-added.
        assertEquals(12, ((Number) connector.executeScalar("SELECT count(EmailKsef IS NULL) FROM dbo_Customer")).intValue());
    }
}
