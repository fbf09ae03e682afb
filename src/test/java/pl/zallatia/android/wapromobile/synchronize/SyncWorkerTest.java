/*
 * Schedules sync through SyncWorker.scheduleSync, then watches the services the application
 * starts. The first service must be WorkManager's foreground service, followed by
 * SynchronizationService. That Intent is then run with runService, and the new back-office
 * customer must show up on the device.
 */
package pl.zallatia.android.wapromobile.synchronize;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivityTest;

/** The periodic work that SyncWorker.scheduleSync enqueues starts SynchronizationService, which replicates. */
@RunWith(RobolectricTestRunner.class)
public class SyncWorkerTest extends AutoReplicationCase {

    @Test
    public void scheduledSyncWorkStartsTheReplicationService() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        firstReplicationThenDashboard(app);
        customerAddedAtTheBackOffice();
        initializeWorkManager(app);

        SyncWorker.scheduleSync(app);
        // The worker is first promoted to WorkManager's foreground service, then starts the sync service.
        Intent started = null;
        boolean foregroundFirst = false;
        // Polls up to 200 × 50 ms for the SynchronizationService Intent. getNextStartedService
        // hands out started services in order, so a foreground-service Intent seen earlier sets
        // the flag.
        for (int i = 0; i < 200 && (started == null || !SynchronizationService.class.getName().equals(started.getComponent().getClassName())); i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(app).getNextStartedService();
            if (started != null && "androidx.work.impl.foreground.SystemForegroundService".equals(started.getComponent().getClassName()))
                foregroundFirst = true;
        }
        assertTrue(foregroundFirst);

        // Robolectric only records started services, so the service is run here on the Intent it
        // was given.
        runService(started);
        assertTrue(_server.getLog().toString(), ReplicationActivityTest.customerNames(app).contains("Hurtownia Zdalna"));
    }
}
