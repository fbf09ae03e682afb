/*
 * Runs DatabaseSyncWorker through WorkManager after a first replication and a customer added on
 * the server store. The test polls WorkManager until the work has finished, drains the database
 * write executor and checks that the new customer arrived.
 */
package pl.zallatia.android.wapromobile.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivityTest;

/** DatabaseSyncWorker run by WorkManager replicates by itself, and the run is recorded. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncWorkerTest extends AutoReplicationCase {

    @Test
    public void theWorkerReplicatesWithTheServer() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        firstReplicationThenDashboard(app);
        customerAddedAtTheBackOffice();
        // WorkManager is set up only after the dashboard is open.
        initializeWorkManager(app);

        OneTimeWorkRequest request = OneTimeWorkRequest.from(DatabaseSyncWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        WorkInfo info = null;
        // Polls up to 200 × 50 ms, about ten seconds. Each round idles the main looper so that
        // posted work can run.
        for (int i = 0; i < 200 && (info == null || !info.getState().isFinished()); i++) {
            Thread.sleep(50);
            idle();
            info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Two empty tasks wait for writes queued before them, including those queued while the
        // first was waiting.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        idle();

        // The server log is the failure message.
        assertTrue(_server.getLog().toString(), ReplicationActivityTest.customerNames(app).contains("Hurtownia Zdalna"));
    }
}
