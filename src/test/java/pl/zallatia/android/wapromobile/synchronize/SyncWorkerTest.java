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
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(app).getNextStartedService();
        }

        runService(started);
        assertTrue(_server.getLog().toString(), ReplicationActivityTest.customerNames(app).contains("Hurtownia Zdalna"));
    }
}
