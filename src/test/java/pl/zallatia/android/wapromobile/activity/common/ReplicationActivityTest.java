package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.presentation.activity.CustomerListActivity;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.synchronize.Updater;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivityTest;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;
import replication.ReplicationServer;
import replication.ReplicationStore;

/**
 * Registration turns the demo off and opens replication; the replication screen then runs against
 * the back-office stand-in started on loopback, with the settings pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplicationActivityTest {
    /**
     * Both fields live for one test: they are created in setUp and closed and deleted in tearDown.
     */
    private ReplicationServer _server;
    private File _data;

    @Before
    public void setUp() throws Exception {
        // Runs first, so that a value an earlier test left pending is delivered before this test's
        // screens post their own.
        releaseLostPost(WaproMobileApplication.isReplicationBlocked());
        // A device has its id (the activation check after a run reads it).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d04e7b18");
        _data = Files.createTempDirectory("replication-data").toFile();
        // The schema comes from the app's asset file and the store's data goes under the temporary
        // directory. seed.sql is loaded on top of it.
        ReplicationStore store = new ReplicationStore(new File("src/main/assets/db/schema.sql"), _data);
        store.loadSql(new File("stubs/replication/seed.sql"));
        // Port 0 lets the system pick a free port, which the tests read back through getPort.
        _server = new ReplicationServer(0, store);
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
        // The files are deleted before the directory, because File.delete removes only an empty
        // directory.
        for (File file : _data.listFiles())
            file.delete();
        _data.delete();
        // The screens' background reads (the dashboard's device check, the queued writes) end first.
        for (int i = 0; i < 4; i++) {
            DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    /**
     * The flag "replication blocked" is one LiveData for the JVM; a value posted at the end of an
     * earlier test whose main-looper message was dropped would keep every later post from being
     * delivered. Such a lost post is delivered here, as a device's looper would have done.
     */
    @SuppressWarnings("unchecked")
    public static void releaseLostPost(androidx.lifecycle.MutableLiveData<Boolean> data) throws Exception {
        // Idling first delivers any post whose message is still queued. Only a value still pending
        // afterwards counts as lost.
        shadowOf(Looper.getMainLooper()).idle();
        // mPendingData and NOT_SET are private LiveData fields reached by reflection. NOT_SET is
        // static, hence get(null). If the lifecycle library names them differently,
        // getDeclaredField throws.
        java.lang.reflect.Field pending = androidx.lifecycle.LiveData.class.getDeclaredField("mPendingData");
        java.lang.reflect.Field notSet = androidx.lifecycle.LiveData.class.getDeclaredField("NOT_SET");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        Object value = pending.get(data);
        // Anything other than the NOT_SET sentinel, compared by identity, is a pending value. The
        // field is reset before setValue, so LiveData schedules later posts again, and the kept
        // value is then delivered on the main thread.
        if (value != notSet.get(null)) {
            pending.set(data, notSet.get(null));
            data.setValue((Boolean) value);
        }
    }

    /** Register (demo off, the demo database cleared); returns the replication screen's Intent that registration starts. */
    public static Intent register(WaproMobileApplication app, int port) throws Exception {
        // Registration is opened once the user is signed in to the dashboard.
        AboutActivityTest.loginToDashboard(app);
        RegisterApplicationActivity register = Robolectric.buildActivity(RegisterApplicationActivity.class,
                app.getIntent(WindowType.RegisterApplication, false)).setup().get();
        register.findViewById(R.id.buttonRegisterApp).performClick();
        // Answering yes in the registration dialog turns the demo off. The asserts then check that
        // the demo is off, the register screen is finishing and DatabaseInfo is empty.
        Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText).performClick();
        assertFalse(app.isDemoVersion());
        assertTrue(register.isFinishing());
        assertTrue(DatabaseInfo.find().isEmpty());
        // The server's address as the settings screen stores it: this machine.
        ReplicationPref pref = new ReplicationPref(app);
        // Saving the loopback address and the server's port makes replication connect to the
        // server started in setUp.
        pref.setSerwerAdress("127.0.0.1");
        pref.setPort(port);
        pref.Save();
        // Registration starts the replication screen, and waitFor returns its Intent for building
        // the activity.
        return AboutActivityTest.waitFor(app, ReplicationActivity.class);
    }

    public static ReplicationActivity registerAndOpenReplication(WaproMobileApplication app, int port, String password) throws Exception {
        ReplicationActivity screen = Robolectric.buildActivity(ReplicationActivity.class, register(app, port)).setup().get();
        // An empty database: the settings screen opens over the replication screen.
        assertEquals(ConfigurationActivity.class.getName(), AboutActivityTest.waitFor(app, ConfigurationActivity.class).getComponent().getClassName());
        ReplicationPref pref = new ReplicationPref(app);
        pref.setLogin("JAN");
        // The password goes through the preference's own encryptValue before it is saved. In these
        // tests, JAN with jan succeeds and any other password is refused.
        pref.setPassword(pref.encryptValue(password));
        pref.Save();
        return screen;
    }

    /**
     * Time of the last replicate click. It is static, so it spaces clicks across calls and across
     * tests in the same JVM.
     */
    private static long _lastClick;

    /** Clicks "replicate" and waits for the screen's end state; returns the screen's texts. */
    public static String replicate(WaproMobileApplication app, ReplicationActivity screen) throws Exception {
        View button = Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.ReplicateText));
        assertNotNull(Screens.texts(screen.getWindow().getDecorView()), button);
        assertTrue(button.isEnabled());
        // The button takes no second click within 1.6 s.
        Thread.sleep(Math.max(0, 1700 - (System.currentTimeMillis() - _lastClick)));
        _lastClick = System.currentTimeMillis();
        button.performClick();
        View root = screen.getWindow().getDecorView();
        // Polls up to 600 times with an idle and 50 ms each, about 30 s, until OK (success) or Try
        // again (failure) is shown. On timeout the loop just ends, and the caller's asserts then
        // fail on the returned text.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Screens.findByText(root, app.getString(R.string.OKButtonText)) != null
                    || Screens.findByText(root, app.getString(R.string.TryAgainText)) != null)
                break;
            Thread.sleep(50);
        }
        // The device check after the run is queued on the database executor.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.texts(root);
    }

    @Test
    public void registeredAppGetsTheServersCustomersAndUploadsItsCashDocument() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // Rows put into the server's store before the run. Customer 103 belongs to user 2, and the
        // list shows three customers with it after the first run.
        _server.getStore().put("dbo_Customer", Map.of("CustomerId", 103, "PayerId", 103, "Name", "Kiosk Nowy", "City", "Gdańsk", "UserId", 2));
        _server.getStore().put("dbo_UserCustomer", Map.of("UserId", 2, "CustomerId", 103, "IsHided", 0));
        // The back office plans (and approves) today's route of the rep.
        _server.getStore().put("dbo_Route", Map.of("RouteId", 7, "UserId", 2, "Approved", 1,
                "RouteDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 00:00:00.000"));
        ReplicationActivity screen = registerAndOpenReplication(app, _server.getPort(), "jan");

        String shown = replicate(app, screen);
        assertTrue(shown, shown.contains(app.getString(R.string.SynchronizeFinishOkText)));
        // Pressing OK after the first run triggers the script update and the reload. Only then is
        // the customer list read.
        confirm(app, screen);
        assertEquals(3, customerNames(app).size());
        assertTrue(customerNames(app).contains("Kiosk Nowy"));

        // The rep (the user the server sent) starts the day and takes a cash payment, as the cash document editor builds it.
        DayReportEditActivityTest.startTheDay(app);
        // Each build step's result is asserted with the document's message, so a failing step
        // shows its reason.
        FinancialDocumentBL kp = new FinancialDocumentBL(app.getCurrentDateTime());
        assertTrue(kp.getMessage(), kp.createNewDocument(DocumentType.Kp.getValue(), -1));
        kp.setCustomerId(103);
        kp.createFinancialDocument(new ArrayList<>(), true);
        assertTrue(kp.getMessage(), kp.validateDocHeader());
        kp.saveDocument();
        kp.persist();
        // persist queues the writes for the database thread. The empty task waits for them, so the
        // second run finds the document to upload.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();

        // A fresh replication screen, built from the app's own Intent, performs the second run,
        // which uploads the document.
        screen = Robolectric.buildActivity(ReplicationActivity.class, app.getIntent(WindowType.Replication, false)).setup().get();
        shown = replicate(app, screen);
        assertTrue(shown, shown.contains(app.getString(R.string.SynchronizeFinishOkText)));
        // The server's store is searched by the document's FinDocId. The server log becomes the
        // failure message if nothing arrived.
        Map<String, Object> uploaded = _server.getStore().find("dbo_FinancialDocument", "FinDocId", kp.getFinDocId());
        assertNotNull(_server.getLog().toString(), uploaded);
        assertEquals(kp.getNumber(), uploaded.get("Number"));
        // The store holds the uploaded CustomerId as the string "103", not a number.
        assertEquals("103", uploaded.get("CustomerId"));
        // "OK" after a later run: the screen closes and the dictionaries are read again.
        confirm(app, screen);
        assertTrue(screen.isFinishing());
    }

    /** "OK" after a run; after the first one: the database script update and the reload of the application. */
    public static void confirm(WaproMobileApplication app, ReplicationActivity screen) throws InterruptedException {
        Screens.findByText(screen.getWindow().getDecorView(), app.getString(R.string.OKButtonText)).performClick();
        // The script version is checked on a thread of its own, which then posts the rest.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The names the customer list screen shows, as the dashboard's customer tile opens it. */
    public static List<String> customerNames(WaproMobileApplication app) throws Exception {
        // Builds the list screen with the dashboard tile's Intent. It polls up to 300 times at 50
        // ms, about 15 s, until the adapter is set, then reads each Customer's name in adapter
        // order.
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                app.getIntent(WindowType.CustomersList, false)).setup().get();
        ListView view = list.findViewById(R.id.listViewProducts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 300 && view.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            names.add(((Customer) view.getAdapter().getItem(i)).getName());
        return names;
    }

    @Test
    public void aWrongPasswordEndsWithTheScreensAuthenticationMessage() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        ReplicationActivity screen = registerAndOpenReplication(app, _server.getPort(), "zle");

        String shown = replicate(app, screen);

        // A refused password shows AuthenticationError together with Try again. DatabaseInfo stays
        // empty because nothing was downloaded.
        assertTrue(shown, shown.contains(app.getString(R.string.AuthenticationError)));
        assertTrue(shown, shown.contains(app.getString(R.string.TryAgainText)));
        assertTrue(DatabaseInfo.find().isEmpty());
    }

    @Test
    public void theLastRunShowsOnTheScreenAndInTheLogsAndTheMenuClearsTheDatabase() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // One successful run gives the screen a last replication to show.
        replicate(app, registerAndOpenReplication(app, _server.getPort(), "jan"));

        ReplicationActivity screen = Robolectric.buildActivity(ReplicationActivity.class, app.getIntent(WindowType.Replication, false)).setup().get();
        String shown = Screens.texts(screen.getWindow().getDecorView());
        assertFalse(shown, shown.contains(app.getString(R.string.NoReplicationText)));
        // The last run's date must appear in M/d/yy form, and the no-replication text must be
        // absent.
        assertTrue(shown, shown.contains(new java.text.SimpleDateFormat("M/d/yy").format(new java.util.Date())));

        RoboMenu menu = new RoboMenu(screen);
        // Both callbacks run on the RoboMenu, in the order the framework calls them, before the
        // items are looked up.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        menuItem(menu, app.getString(R.string.ReplicationLogs)).click();
        ReplicationLogsActivity logs = Robolectric.buildActivity(ReplicationLogsActivity.class,
                AboutActivityTest.waitFor(app, ReplicationLogsActivity.class)).setup().get();
        shown = Screens.texts(logs.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Download [B]"));
        // One row for the one run.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // A limit of -1 keeps trailing empty parts. One occurrence of today's date gives 2 parts,
        // while two rows would give 3.
        assertEquals(shown, 2, shown.split(today, -1).length);

        menuItem(menu, app.getString(R.string.SynchronizeConfigText)).click();
        assertEquals(ConfigurationActivity.class.getName(), AboutActivityTest.waitFor(app, ConfigurationActivity.class).getComponent().getClassName());

        menuItem(menu, app.getString(R.string.ClearDatabaseText)).click();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ClearButtonText)).performClick();
        // The cleaning runs on its own thread behind a progress dialog, which it closes when done.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // Polls for up to 200 rounds of 50 ms, about 10 s, while the progress dialog is still
        // showing.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(progress.isShowing());
        assertTrue(DatabaseInfo.find().isEmpty());
    }

    /**
     * Returns the first item with the title. A missing item fails the test with an AssertionError
     * naming that title.
     */
    private static RoboMenuItem menuItem(RoboMenu menu, String title) {
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle()))
                return (RoboMenuItem) menu.getItem(i);
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void theFirstReplicationStartsFromTheLoginScreenOnAnEmptyDatabase() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // Only the server address is set here. The replication login and password are typed on the
        // login screen instead.
        register(app, _server.getPort());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, app.getIntent(WindowType.Login, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The private text fields are filled through reflection, with the same credentials the
        // server accepts.
        field(login, "_loginEdit").setText("JAN");
        field(login, "_passwordEdit").setText("jan");
        Screens.findByText(login.getWindow().getDecorView(), app.getString(R.string.LoginLabel)).performClick();
        // With an empty database, logging in starts the replication screen.
        ReplicationActivity screen = Robolectric.buildActivity(ReplicationActivity.class,
                AboutActivityTest.waitFor(app, ReplicationActivity.class)).setup().get();

        String shown = replicate(app, screen);
        assertTrue(shown, shown.contains(app.getString(R.string.SynchronizeFinishOkText)));
        // The typed login was kept as the replication login.
        assertEquals("JAN", new ReplicationPref(app).getLogin());
        assertFalse(DatabaseInfo.find().isEmpty());
        // "OK" after the first run reloads the application to the login screen.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        confirm(app, screen);
        LoginActivity reloaded = Robolectric.buildActivity(LoginActivity.class, AboutActivityTest.waitFor(app, LoginActivity.class)).setup().get();
        assertNotNull(Screens.findByText(reloaded.getWindow().getDecorView(), app.getString(R.string.LoginLabel)));
    }

    /**
     * Looks only at fields declared by the owner's own class. A field declared in a superclass
     * makes getDeclaredField throw NoSuchFieldException.
     */
    private static android.widget.TextView field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (android.widget.TextView) field.get(owner);
    }

    @Test
    public void afterARunTheDocumentsToVerifyAreNotifiedAndTheMessagesOpenOnTheDashboard() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // A user message and a document for user 2 are put into the server's store. The document
        // is what the storekeeper check counts after the run.
        _server.getStore().put("dbo_UserMessage", Map.of("MessageId", 1, "MessageDate", "2026-12-01 08:00:00.000",
                "MessageBody", "Proszę zweryfikować dostawę.", "Status", 0));
        _server.getStore().put("dbo_Document", Map.of("DocumentId", 501, "Type", 12, "Status", 10, "WarehouseId", 1,
                "CustomerId", 101, "UserId", 2, "Number", "PZ 5/MAG/2026"));
        ReplicationActivity screen = registerAndOpenReplication(app, _server.getPort(), "jan");
        // The storekeeper edition checks the received documents after a run.
        Variant.setVariant(ApplicationVariant.MobileStorekeeper);

        String shown = replicate(app, screen);
        assertTrue(shown, shown.contains(app.getString(R.string.SynchronizeFinishOkText)));
        // Notification id 1 must exist. Its title is the DocsForWerifyMsg text directly followed
        // by the count, here 1.
        android.app.Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull(notice);
        assertEquals(app.getString(R.string.DocsForWerifyMsg) + 1, shadowOf(notice).getContentTitle().toString());

        confirm(app, screen);
        // After OK the database script version is current.
        assertTrue(Updater.isActualScriptVersion());
        // The variant is set back through the static setter before the dashboard opens, so later
        // code runs as the trader edition.
        Variant.setVariant(ApplicationVariant.MobileTrader);
        Robolectric.buildActivity(DashboardActivity.class, app.getIntent(WindowType.Dashboard, false)).setup();
        // The message downloaded from the server makes the new dashboard start
        // UserMessageListActivity.
        assertEquals(pl.zallatia.android.wapromobile.activity.usermessage.UserMessageListActivity.class.getName(), AboutActivityTest.waitFor(app, pl.zallatia.android.wapromobile.activity.usermessage.UserMessageListActivity.class).getComponent().getClassName());
    }
}
