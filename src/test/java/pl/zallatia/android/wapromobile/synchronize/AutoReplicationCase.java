package pl.zallatia.android.wapromobile.synchronize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivity;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivityTest;
import replication.ReplicationServer;
import replication.ReplicationStore;

/**
 * Set-up of the automatic replication tests: the back-office stand-in on loopback with automatic
 * replication turned on (parameters 80 and 81), a registered install after its first replication.
 */
public abstract class AutoReplicationCase {
    protected ReplicationServer _server;
    private File _data;

    @Before
    public void setUp() throws Exception {
        ReplicationActivityTest.releaseLostPost(WaproMobileApplication.isReplicationBlocked());
        _data = Files.createTempDirectory("replication-data").toFile();
        ReplicationStore store = new ReplicationStore(new File("src/main/assets/db/schema.sql"), _data);
        store.loadSql(new File("stubs/replication/seed.sql"));
        store.put("dbo_Parameter", Map.of("ParameterId", 80, "ParameterValue", "2"));
        store.put("dbo_Parameter", Map.of("ParameterId", 81, "ParameterValue", "15"));
        _server = new ReplicationServer(0, store);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d04e7b18");
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
        for (File file : _data.listFiles())
            file.delete();
        _data.delete();
        // The screens' background reads (the dashboard's device check, the queued writes) end first.
        for (int i = 0; i < 4; i++) {
            DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
            Thread.sleep(100);
            idle();
        }
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    /** A registered install after its first replication, on the dashboard. */
    protected DashboardActivity firstReplicationThenDashboard(WaproMobileApplication app) throws Exception {
        ReplicationActivity screen = ReplicationActivityTest.registerAndOpenReplication(app, _server.getPort(), "jan");
        ReplicationActivityTest.replicate(app, screen);
        // "OK": the application reloads with the parameters the server sent.
        ReplicationActivityTest.confirm(app, screen);
        idle();
        return Robolectric.buildActivity(DashboardActivity.class, app.getIntent(WindowType.Dashboard, false)).setup().get();
    }

    /** Runs the service on the Intent that started it, as the system does, and waits for its end. */
    protected void runService(Intent intent) throws Exception {
        assertEquals(SynchronizationService.class.getName(), intent.getComponent().getClassName());
        SynchronizationService service = Robolectric.buildService(SynchronizationService.class, intent).create().get();
        service.onHandleIntent(intent);
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void customerAddedAtTheBackOffice() throws Exception {
        _server.getStore().put("dbo_Customer", Map.of("CustomerId", 104, "PayerId", 104, "Name", "Hurtownia Zdalna", "UserId", 2));
        _server.getStore().put("dbo_UserCustomer", Map.of("UserId", 2, "CustomerId", 104, "IsHided", 0));
    }

    /**
     * WorkManager with its default configuration for this test's application (the start-up provider
     * does this on a device); the instance of an earlier test in this JVM is dropped first.
     */
    protected static void initializeWorkManager(WaproMobileApplication app) throws Exception {
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // WorkManager runs work at once only in the app's default process; the test's application
        // info names no process, so the one the test runs in is named here.
        androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().setDefaultProcessName(android.app.Application.getProcessName()).build());
    }
}
