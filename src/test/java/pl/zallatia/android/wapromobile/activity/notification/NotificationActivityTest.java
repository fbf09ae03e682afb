/*
 * Drives the visit reminder end to end on Robolectric's shadow system services, and each stage
 * reads what the previous one left there. A click on the card's remind row starts
 * NotificationActivity, whose "Ustaw" button schedules the alarm. The test then delivers the
 * alarm's saved broadcast to CRMBroadcastReceiver by hand and checks the single pending job for
 * CRMJobService. It calls the service's private onHandleWork through reflection and reads the one
 * notification posted. The demo database is closed after each test.
 */
package pl.zallatia.android.wapromobile.activity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.List;

import ZallaTia.Data.SqlClient.DataBaseManager;
import pl.zallatia.android.opt.domain.service.CRMBroadcastReceiver;
import pl.zallatia.android.opt.domain.service.CRMJobService;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivityTest;
import pl.zallatia.android.wapromobile.activity.route.CalendarActivityTest;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivityTest;

/**
 * "Remind me" on a visit card sets the alarm 15 minutes before the visit; when it fires, the
 * receiver queues the reminder job, whose work posts the notification with the visit's kind and
 * customer.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs before the database is closed, so that nothing still pending from the test touches
        // a closed database.
        DayReportEditActivityTest.settle();
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void theReminderSetOnAVisitPostsItsNotificationWhenTheAlarmFires() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // The day has to be started before the route's visit card can be opened with its reminder
        // action.
        DayReportEditActivityTest.startTheDay(app);
        RouteDetailCardActivity card = RouteDetailCardActivityTest.openCard(app, 1, 1).get();
        // The view is found by the localized "remind me" text. The click is made on the label's
        // parent view, not on the label itself.
        View remind = DayReportEditActivityTest.find(card.getWindow().getDecorView(), app.getString(R.string.RemindMe));
        ((View) remind.getParent()).performClick();

        // The card starts the reminder screen with an intent and does not open it. The test builds
        // NotificationActivity from that intent so that it gets the visit's extras.
        Intent opened = CalendarActivityTest.nextStarted(app);
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        DayReportEditActivityTest.click(screen.getWindow().getDecorView(), "Ustaw");
        // A finishing screen shows the "Ustaw" press was accepted. Only then is an alarm expected.
        assertTrue(screen.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the next alarm is checked. If nothing was scheduled, the test fails at the null
        // check and not later.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long hourPlan = CalendarActivityTest.visitOf(1, 1).getHourPlan().getTime();
        // 15 * 60 * 1000 = 900000 ms. For a visit planned at 10:00 the alarm must be at 9:45.
        assertEquals(hourPlan - 15 * 60 * 1000, alarm.getTriggerAtMs());

        // The alarm fires: its broadcast reaches the receiver, which queues the reminder job.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's PendingIntent must name the receiver explicitly. Otherwise the broadcast
        // would reach no component.
        assertEquals(new ComponentName(app, CRMBroadcastReceiver.class), fired.getComponent());
        // Robolectric does not fire the alarm when its time comes, so the receiver is called
        // directly with the saved intent.
        new CRMBroadcastReceiver().onReceive(app, fired);
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one job: a second scheduling for the same alarm would fail here.
        assertEquals(1, jobs.size());
        assertEquals(new ComponentName(app, CRMJobService.class), jobs.get(0).getService());

        // Robolectric does not run jobs: the job's work (the alarm's visit) is handed to the service.
        CRMJobService service = Robolectric.buildService(CRMJobService.class).create().get();
        Method onHandleWork = CRMJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // A copy of the fired intent keeps the alarm's extras, including the visit. Only the
        // action is set, and the saved alarm intent is left as it was.
        onHandleWork.invoke(service, new Intent(fired).setAction("RouteDetail_Notification_Data"));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // String.valueOf turns a missing title into "null", so the startsWith check fails with the
        // value in its message and not with a NullPointerException.
        String title = String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
        String text = String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(title, title.startsWith("Wizyta ["));
        // The customer's name and the visit's kind must both reach the text: "Pod Lipą" is the
        // demo customer of visit (1, 1).
        assertTrue(text, text.contains("Pod Lipą"));
        assertTrue(text, text.contains("Prezentacja nowości"));
    }
}
