/*
 * Shows a toast through the application context, with an optional title above the message.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Controls.Notification.NotificationType;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import pl.zallatia.android.wapromobile.Application;

/**
 * Powiadomienia użytkownika w postaci komunikatu toast.
 */
public class NotificationManager {

    public static void notifyUserByToast(String message, String title, NotificationType type, Drawable icon, int duration) {
        // A null title shows the message alone; otherwise title "A" and message "B" become "A\nB",
        // shown as two lines.
        String text = title == null ? message : title + "\n" + message;
        Toast.makeText(Application.getInstance().getApplication(), text, duration).show();
    }
}
