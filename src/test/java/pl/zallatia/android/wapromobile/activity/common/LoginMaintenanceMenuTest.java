/*
 * Tests the maintenance items in LoginActivity's options menu. openLogin can first set the restore
 * parameter in an initialized database, then runs the splash screen through to the login screen.
 * select fills a RoboMenu, picks an item by its title and waits for both the main looper and the
 * database write executor. The tests save a database copy and restore it over a later change,
 * decline a restore, check the menu for the demo parameter, and copy or fail to copy the crash
 * report. tearDown drains the write executor, clears the parameter cache and closes the demo
 * database, in that order.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.utils.DatabaseDumper;

/** The login screen's maintenance menu: database copy and its restore, the crash report copy. */
@RunWith(RobolectricTestRunner.class)
public class LoginMaintenanceMenuTest {

    private final WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // the writes persist() hands to the database thread end before the connection closes
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // The cache is cleared here and at the start of openLogin, so parameters are read again
        // from each test's own database.
        ParameterManager.clearCache();
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void databaseCopyIsSavedAndRestored() throws Exception {
        // parameter CanRevertDataBase = 4 offers both the copy and the restore
        LoginActivity login = openLogin("4");
        // Gives the customer with the smallest id a known name before the copy, so the restore can
        // later be checked by that name.
        db().executeNonQuery("UPDATE dbo_Customer SET Name = 'Stan z kopii' WHERE CustomerId = (SELECT MIN(CustomerId) FROM dbo_Customer)");
        select(login, R.string.DumpDatabaseText);
        // The toast has to name the absolute path of the file that getDumpFile reports.
        File copy = DatabaseDumper.getDumpFile(app);
        assertTrue(copy.exists());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(copy.getAbsolutePath()));

        // Renames the marked row after the copy. A working restore brings the old name back and
        // removes the new one, which the two counts at the end verify.
        db().executeNonQuery("UPDATE dbo_Customer SET Name = 'Zmiana po kopii' WHERE Name = 'Stan z kopii'");
        select(login, R.string.RevertDatabaseText);
        String all = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(all, all.contains(app.getString(R.string.ReverteDataBaseMsg)));
        Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText).performClick();
        // The yes answer queues the restore for the database thread. Waiting on an empty task
        // submitted after it lets the restore finish before the looper is idled and the counts
        // run.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one row with the copied name and none with the later name show that the copy
        // replaced the changed data.
        assertEquals(1L, ((Number) db().executeScalar("SELECT COUNT(*) FROM dbo_Customer WHERE Name = 'Stan z kopii'")).longValue());
        assertEquals(0L, ((Number) db().executeScalar("SELECT COUNT(*) FROM dbo_Customer WHERE Name = 'Zmiana po kopii'")).longValue());
    }

    @Test
    public void declinedRestoreLeavesNoRestoredMessage() throws Exception {
        LoginActivity login = openLogin("4");
        select(login, R.string.RevertDatabaseText);
        // The declining answer is found by the R.string.NIE text in the latest dialog.
        Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.NIE)).performClick();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();

        // With the restore declined, no user message carrying the DBREstored text may be written,
        // so the count must be zero.
        assertEquals(0L, ((Number) Screens.execute("select count(*) from dbo_UserMessage where MessageBody = @Body",
                "@Body", app.getString(R.string.DBREstored))).longValue());
    }

    @Test
    public void demoParameterOffersOnlyTheCrashReport() throws Exception {
        // With null, the parameter row is left as the demo database has it, and no early
        // initialization happens before the splash.
        LoginActivity login = openLogin(null);
        RoboMenu menu = new RoboMenu(login);
        login.onPrepareOptionsMenu(menu);
        // Exactly one item is offered, the crash report copy; the database copy and restore items
        // are absent.
        assertEquals(1, menu.size());
        assertEquals(app.getString(R.string.DumpCrashReportText), menu.getItem(0).getTitle().toString());
    }

    @Test
    public void crashReportIsCopiedForTheUser() throws Exception {
        LoginActivity login = openLogin(null);
        // an error the app handles is reported through ACRA into the crash report file
        ExceptionHandler.handleException(new IllegalStateException("Błąd wydruku WZ 7/2026"));
        shadowOf(Looper.getMainLooper()).idle();
        // The report file can appear after handleException returns. The loop polls it up to 100
        // times, 50 ms apart, which is about 5 s.
        File report = app.getCrashReportFile();
        for (int i = 0; i < 100 && !report.exists(); i++)
            Thread.sleep(50);
        assertTrue(report.exists());

        select(login, R.string.DumpCrashReportText);
        // The copy keeps the report's file name inside the report directory. The source is gone
        // afterwards, so the item moves the report rather than duplicating it.
        File copied = new File(Configuration.getDirectoryForReport(), report.getName());
        assertTrue(copied.exists());
        assertFalse(report.exists());
        // Reading the copy as UTF-8 checks that the handled exception's message, Polish letters
        // included, reached the file.
        assertTrue(new String(java.nio.file.Files.readAllBytes(copied.toPath()), "UTF-8").contains("Błąd wydruku WZ 7/2026"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(copied.getAbsolutePath()));
    }

    @Test
    public void withoutCrashReportNothingIsCopied() throws Exception {
        LoginActivity login = openLogin(null);
        // Deleting the report first leaves the item nothing to copy, so it only shows the toast
        // below.
        app.getCrashReportFile().delete();
        select(login, R.string.DumpCrashReportText);
        assertEquals("Brak ostatnio wygenerowanych b\u0142\u0119d\u00f3w.\nPlik raportu nie zostanie utworzony.", ShadowToast.getTextOfLatestToast());
    }

    /** Launcher to the login screen, with the demo database; canRevert sets parameter CanRevertDataBase (62) first. */
    private LoginActivity openLogin(String canRevert) throws Exception {
        ParameterManager.clearCache();
        if (canRevert != null) {
            Initializer.getInstance().initialize(app);
            Initializer.getInstance().initializeElements(InitializeLevel.Database);
            db().executeNonQuery("UPDATE dbo_Parameter SET ParameterValue = '" + canRevert + "' WHERE ParameterId = 62");
        }
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AboutActivityTest.waitFor(app, LoginActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Matches titles with contentEquals because menu titles are CharSequence. If no item matches,
     * the failure names the wanted title. After the selection the looper is idled and the write
     * executor drained, so callers see the item's finished effects.
     */
    private void select(LoginActivity login, int title) throws Exception {
        RoboMenu menu = new RoboMenu(login);
        login.onPrepareOptionsMenu(menu);
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++)
            if (app.getString(title).contentEquals(menu.getItem(i).getTitle()))
                item = menu.getItem(i);
        assertNotNull(app.getString(title), item);
        login.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
    }

    private IDbConnector db() {
        // Returns the connector of the database that Configuration names, taken from the shared
        // DataBaseManager. The tests run their checking SQL through it.
        return DataBaseManager.getInstance(app).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }
}
