/*
 * Turns a route-detail notification request into a system notification. onHandleIntent reads route
 * and customer ids from the intent and loads the matching route detail and its route kind. Only
 * when both load does it build a notification: the title comes from the route kind and planned
 * hour, and the text from the customer's name, address and remarks, using two private helpers.
 * After posting, it briefly takes a screen-waking wake lock.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Notification.NotificationMessage;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

public class CRMIntentService extends IntentService
{

    /**
     * Same value as in CRMJobService, so a newer reminder from either service replaces the one
     * already shown.
     */
    private static final int NOTIFICATION_ID = 500400;
    SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss");

    public CRMIntentService()
    {
        super("CRMIntentService");

    }

    @Override protected void onHandleIntent(Intent intent)
    {
        String action = intent.getAction();
        // Only the route-detail notification action is handled; any other action does nothing, and
        // the intent must carry an action.
        if (action.equals("RouteDetail_Notification_Data"))
        {

            // Missing extras default to -1, which the positive-id check below treats as absent.
            Integer routeId = intent.getIntExtra("RouteId", -1);
            Integer customerId = intent.getIntExtra("CustomerId", -1);

            RouteDetail routeDetail = null;
            RouteKind routeKind = null;

            if (routeId > 0 && customerId > 0)
            {
                try
                {
                    routeDetail = RouteDetail.find(routeId, customerId);
                    // Any exception from either lookup goes to the handler and leaves routeKind
                    // null, so no notification is built.
                    if (routeDetail.getRouteKindId() != null)
                    {
                        routeKind = RouteKind.find(routeDetail.getRouteKindId());
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleException(e);
                }
            }

            // A detail whose route kind id is null also ends here without a notification.
            if (routeDetail != null && routeKind != null)
            {
                Notification.Builder builder = new Notification.Builder(this);

                builder.setAutoCancel(true);
                builder.setLights(Color.BLUE, 500, 500);

                // The title reads like "kind [yyyy-MM-dd HH:mm:ss]" plus a trailing newline; with
                // no planned hour the brackets are empty.
                builder.setContentTitle(routeKind.getRouteName() + " [" + formatDateTime(routeDetail.getHourPlan()) + "]" + "\n");
                // A null name or null remarks become empty strings; the address always sits
                // between the name and the newline.
                builder.setContentText(((routeDetail.getCustomer().getName()!= null) ? routeDetail.getCustomer().getName() : "") + " " + parseCustomerAddress(routeDetail) + "\n"  + ((routeDetail.getRemarks() != null) ? routeDetail.getRemarks():""));
                builder.setSmallIcon(R.drawable.app_ico);
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (notification != null)
                {
                    builder.setSound(notification);
                }
                // Tapping the notification sends an explicit broadcast to NotificationMessage;
                // FLAG_IMMUTABLE stops the receiver from altering the wrapped intent.
                PendingIntent pendingI = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationMessage.class), PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingI);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Notifying with a fixed ID replaces the previous notification instead of stacking
                // a new one.
                notificationManager.notify(NOTIFICATION_ID, builder.getNotification());

                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
                // released at once, so it serves only to wake the device.
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP),
                         "My Tag");
                wakeLock.acquire();
                wakeLock.release();
            }
        }
    }

    private String formatDateTime(Date dateTime)
    {
        return (dateTime != null) ? _dateTimeFormat.format(dateTime) + " " + _timeFormat.format(dateTime) : "";
    }

    /**
     * For city "X", street "Y" and number "12" this gives "X, Y 12"; city alone gives "X, " and
     * all null gives an empty string. The customer must be non-null.
     */
    private String parseCustomerAddress(RouteDetail routeDetail)
    {
        String city = routeDetail.getCustomer().getCity();
        String street = routeDetail.getCustomer().getStreet();
        String locumNumber = routeDetail.getCustomer().getLocumNumber();

        StringBuilder buildCustomerAddress = new StringBuilder();
        if (city != null)
        {
            buildCustomerAddress.append(city);
            buildCustomerAddress.append(", ");
        }

        if (street != null)
        {
            buildCustomerAddress.append(street);
            buildCustomerAddress.append(" ");
        }

        if (locumNumber != null)
        {
            buildCustomerAddress.append(locumNumber);
        }

        return buildCustomerAddress.toString();
    }
}
