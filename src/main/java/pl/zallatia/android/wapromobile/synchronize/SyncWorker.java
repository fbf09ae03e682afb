package pl.zallatia.android.wapromobile.synchronize;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Promotes itself to a foreground worker and starts SynchronizationService; the sync itself runs
 * in the service.
 */
public class SyncWorker extends Worker {

    public SyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // setForegroundAsync is awaited before the service starts. Any exception from startService, such as the
        // IllegalStateException Android 8 and later raise for background starts, makes WorkManager
        // retry with backoff.
        try {
            // Tworzymy ForegroundInfo i uruchamiamy go w tle
            setForegroundAsync(createForegroundInfo()).get();

            // Uruchamiamy usługę synchronizacji
            Intent serviceIntent = new Intent(getApplicationContext(), SynchronizationService.class);
            getApplicationContext().startService(serviceIntent);

            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
    }

    // Tworzymy foreground info dla powiadomienia
    private ForegroundInfo createForegroundInfo() {

        // Channels exist only on API 26 and later. On older versions the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same id is used for the builder channel and the ForegroundInfo notification id
            // below.
            String channelId = "13";  // Twój unikalny id kanału
            String channelName = "\u0421\u0438\u043d\u0445\u0440\u043e\u043d\u0438\u0437\u0430\u0446\u0438\u044f \u0434\u0430\u043d\u043d\u044b\u0445";  // Nazwa kanału
            // Low importance shows the ongoing notification without sound.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

            // Tworzymy kanał, jeśli jeszcze nie istnieje
            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Tworzymy powiadomienie
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "13")
                .setContentTitle("\u0421\u0438\u043d\u0445\u0440\u043e\u043d\u0438\u0437\u0430\u0446\u0438\u044f")
                .setContentText("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0434\u0430\u043d\u043d\u044b\u0445 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430...")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)  // To będzie "foreground service"
                .build();

        // Zwracamy ForegroundInfo z ID powiadomienia (13 w tym przypadku)
        return new ForegroundInfo(13, notification);
    }



    // Metoda do planowania synchronizacji
    public static void scheduleSync(Context context) {

        // Tworzenie żądania synchronizacji okresowej (co 2 minuty)
        PeriodicWorkRequest periodicSync = new PeriodicWorkRequest.Builder(SyncWorker.class, 2, TimeUnit.MINUTES)
                .build();

        // Dodanie żądania do kolejki
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "database_sync", // Unikalna nazwa zadania
                ExistingPeriodicWorkPolicy.KEEP, // Jeśli zadanie już istnieje, zachowaj je
                periodicSync
        );
    }

    // Metoda do sprawdzenia statusu synchronizacji
    public static void checkSyncStatus(Context context) {
        // Same unique work name as scheduleSync.
        ListenableFuture<List<WorkInfo>> futureWorkInfos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("database_sync");

        // Dodajemy listener do ListenableFuture
        futureWorkInfos.addListener(() -> {
            // Runs on the thread that completes the future, because of Runnable::run.
            try {
                // Pobieramy wyniki (w tym przypadku List<WorkInfo>)
                List<WorkInfo> workInfos = futureWorkInfos.get();
                // Throws on an empty list when nothing was scheduled; the catch below only prints
                // it.
                WorkInfo workInfo = workInfos.get(0);  // Bierzemy pierwsze zadanie

                // Wyświetlamy status
                System.out.println("Sync state: " + workInfo.getState());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, Runnable::run);
    }



}
