/*
 * A broadcast receiver run when a notification is tapped. It clears all of the app's notifications
 * through the stored manager, then opens the app's launch activity. The manager is static and is
 * set once through initialize.
 */
package ZallaTia.Controls.Notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Powiadomienia aplikacji: menedżer powiadomień ustawia Initializer. Dotknięcie powiadomienia
 * (PendingIntent do tego odbiornika) usuwa powiadomienia aplikacji i otwiera aplikację.
 */
public class NotificationMessage extends BroadcastReceiver
{
    private static NotificationManager _notificationManager;

    public static void initialize(NotificationManager notificationManager, String applicationName)
    {
        // Only the manager is kept.
        _notificationManager = notificationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // If initialize was never called, no notifications are cleared, but the app is still
        // launched.
        if (_notificationManager != null)
            _notificationManager.cancelAll();
        // getLaunchIntentForPackage returns null when the package has no launcher activity. In
        // that case nothing is started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null)
        {
            // NEW_TASK is required to start an activity from a receiver's context, which is not an
            // activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        }
    }
}
