/*
 * Runs ExecSynchronizeTask directly after a first replication and a customer added on the server
 * store. A progress listener records the state reported at End and releases a latch. The test
 * waits for the latch, shuts the task down, drains the write executor, then checks for the Ok
 * state and the new customer.
 */
package pl.zallatia.android.wapromobile.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ZallaTia.Replication.DBExecutor;
import ZallaTia.Replication.ReplicationProgress;
import ZallaTia.Replication.ReplicationState;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivityTest;

/** ExecSynchronizeTask runs a replication on its own thread with the saved server and reports its end. */
@RunWith(RobolectricTestRunner.class)
public class ExecSynchronizeTaskTest extends AutoReplicationCase {

    @Test
    public void theTaskReplicatesAndReportsTheEnd() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        firstReplicationThenDashboard(app);
        customerAddedAtTheBackOffice();
        // The listener may run on the task's own thread, so the state and the end signal use
        // thread-safe holders.
        AtomicReference<ReplicationState> state = new AtomicReference<>();
        CountDownLatch end = new CountDownLatch(1);

        ExecSynchronizeTask task = new ExecSynchronizeTask(UUID.randomUUID(), new SynchronizationServerManager(), app);
        task.setConnectionQuality(0);
        // Only the End progress is used; earlier progress reports are ignored.
        task.setOnUpdateProgress(info -> {
            if (info.getProgress() == ReplicationProgress.End) {
                state.set(info.getState());
                end.countDown();
            }
        });
        task.execute();
        // Fails if End is not reported within 30 seconds.
        assertTrue(end.await(30, TimeUnit.SECONDS));
        // The task is shut down before the pending database writes are drained.
        task.shutdown();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        idle();

        assertEquals(ReplicationState.Ok, state.get());
        // The server log is the failure message.
        assertTrue(_server.getLog().toString(), ReplicationActivityTest.customerNames(app).contains("Hurtownia Zdalna"));
    }
}
