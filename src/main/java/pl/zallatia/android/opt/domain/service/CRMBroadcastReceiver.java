package pl.zallatia.android.opt.domain.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the visit reminder alarm set by NotificationActivity ("RouteDetail_Alarm" with RouteId
 * and CustomerId) and hands it to CRMJobService, which posts the notification.
 */
public class CRMBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("RouteDetail_Alarm".equals(intent.getAction()))
        {
            Intent work = new Intent(intent);
            work.setAction("RouteDetail_Notification_Data");
            CRMJobService.enqueueWork(context, work);
        }
    }
}
