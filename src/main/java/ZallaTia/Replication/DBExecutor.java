/*
 * Holds one process-wide single-thread executor, so every task submitted through it runs one at a
 * time in submission order. It also offers a shutdown that waits for a bounded time.
 */
package ZallaTia.Replication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DBExecutor {
    private static final ExecutorService databaseWriteExecutor =
            Executors.newSingleThreadExecutor();

    public static ExecutorService getDatabaseWriteExecutor() {
        return databaseWriteExecutor;
    }

    /**
     * The executor is static and final, so once this runs getDatabaseWriteExecutor returns a
     * shut-down executor and any further submit is rejected.
     */
    public static void shutdownExecutor() {
        ExecutorService esDatabaseWriteExecutor = databaseWriteExecutor;
        esDatabaseWriteExecutor.shutdown(); // Reject new tasks
        try {
            // Waits up to three seconds for queued and running writes; if they are still busy,
            // shutdownNow interrupts them and drops the tasks still queued.
            if (!esDatabaseWriteExecutor.awaitTermination(3, TimeUnit.SECONDS)) {
                esDatabaseWriteExecutor.shutdownNow(); // Cancel currently executing tasks
            }
        } catch (InterruptedException e) {
            databaseWriteExecutor.shutdownNow();
        }
    }
}
