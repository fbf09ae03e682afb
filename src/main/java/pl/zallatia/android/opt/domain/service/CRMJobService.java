/*
 * Shows a reminder notification for a planned route visit as queued background work. enqueueWork
 * submits an intent under a fixed job id, and onHandleWork reads the route and customer ids and
 * loads the route detail and its route kind. It posts a notification on the
 * "reminderNotificationChannel" channel only if both were found. The title holds the route kind
 * name and planned hour, the text the customer name, address and remarks, and tapping it opens the
 * route detail card. A short timed wake lock turns the screen on after posting.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

public class CRMJobService extends JobIntentService {

    /**
     * Shared with CRMIntentService, so reminders from either service replace each other.
     */
    private static final int NOTIFICATION_ID = 500400;
    /**
     * JobIntentService expects the same job ID on every enqueue for this class.
     */
    private static final int JOB_ID = 1000;
    SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, CRMJobService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String action = intent.getAction();
        // The constant-first comparison means an intent with no action is ignored rather than
        // throwing.
        if ("RouteDetail_Notification_Data".equals(action)) {
            int routeId = intent.getIntExtra("RouteId", -1);
            int customerId = intent.getIntExtra("CustomerId", -1);
            RouteDetail routeDetail = null;
            RouteKind routeKind = null;

            // Ids default to -1 when absent; both must be positive before any lookup is tried.
            if (routeId > 0 && customerId > 0) {
                try {
                    routeDetail = RouteDetail.find(routeId, customerId);
                    if (routeDetail.getRouteKindId() != null) {
                        routeKind = RouteKind.find(routeDetail.getRouteKindId());
                    }
                } catch (Exception e) {
                    // A failed lookup leaves routeKind null, so the notification block below is
                    // skipped.
                    ExceptionHandler.handleException(e);
                }
            }


            if (routeDetail != null && routeKind != null) {

                NotificationCompat.Builder builder = null;
                // On Android 8 and later the notification appears only if a channel with this ID
                // exists.
                builder = new NotificationCompat.Builder(this, "reminderNotificationChannel");

                builder.setAutoCancel(true);
                builder.setLights(Color.BLUE, 500, 500);

                // Produces "kind [yyyy-MM-dd HH:mm:ss]" followed by a newline.
                builder.setContentTitle(routeKind.getRouteName() + " [" + formatDateTime(routeDetail.getHourPlan()) + "]" + "\n");
                builder.setContentText(((routeDetail.getCustomer().getName() != null) ? routeDetail.getCustomer().getName() : "") + " " + parseCustomerAddress(routeDetail) + "\n" + ((routeDetail.getRemarks() != null) ? routeDetail.getRemarks() : ""));
                builder.setSmallIcon(R.drawable.app_ico);
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (notification != null) {
                    builder.setSound(notification);
                }
                // The tap intent starts the route detail card with no route or customer extras
                // attached.
                PendingIntent pendingI = PendingIntent.getActivity(this, 0, new Intent(this, RouteDetailCardActivity.class), PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingI);

                NotificationManager notificationManager = null;

                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notif = builder.build();
                // Posting under the fixed ID replaces any earlier reminder rather than adding
                // another.
                notificationManager.notify(NOTIFICATION_ID, notif);


                PowerManager powerManager = null;

                powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

                // Acquired with a 1000 ms timeout and released immediately; ACQUIRE_CAUSES_WAKEUP
                // turns the screen on at acquisition.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My_Tag:");
                wakeLock.acquire(1000L);
                wakeLock.release();
            }
        }

    }


    /**
     * A null date gives an empty string, so the title then shows "kind []".
     */
    private String formatDateTime(Date dateTime) {
        return (dateTime != null) ? _dateTimeFormat.format(dateTime) + " " + _timeFormat.format(dateTime) : "";
    }

    /**
     * Parts are joined as "city, street number", and each part is skipped when null: street "Y"
     * alone gives "Y ".
     */
    private String parseCustomerAddress(RouteDetail routeDetail) {
        String city = routeDetail.getCustomer().getCity();
        String street = routeDetail.getCustomer().getStreet();
        String locumNumber = routeDetail.getCustomer().getLocumNumber();

        StringBuilder buildCustomerAddress = new StringBuilder();
        if (city != null) {
            buildCustomerAddress.append(city);
            buildCustomerAddress.append(", ");
        }

        if (street != null) {
            buildCustomerAddress.append(street);
            buildCustomerAddress.append(" ");
        }

        if (locumNumber != null) {
            buildCustomerAddress.append(locumNumber);
        }

        return buildCustomerAddress.toString();
    }
}
