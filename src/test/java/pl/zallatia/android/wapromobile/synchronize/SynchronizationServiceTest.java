/*
 * Checks that both triggers of automatic replication run the synchronization service: the
 * repeating alarm and the replication broadcast. Each test first prepares the app and dashboard
 * through the inherited helpers, then adds a customer on the server side. It then runs the service
 * from the intent that its trigger produced, and expects the new customer in the local customer
 * list.
 */
package pl.zallatia.android.wapromobile.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivityTest;

/**
 * Automatic replication: the back office turns it on (parameters 80 and 81), the dashboard sets the
 * repeating alarm and listens for the "pl.wapro.replication" broadcast; each starts
 * SynchronizationService, which replicates against the stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationServiceTest extends AutoReplicationCase {

    @Test
    public void theRepeatingAlarmRunsTheService() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        firstReplicationThenDashboard(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must repeat every 15 minutes: 15 × 60000 ms = 900000 ms.
        assertEquals(15 * 60000, alarm.getIntervalMs());
        // The customer is added after the alarm is checked and before the service runs, so only
        // the replication that follows can bring it in.
        customerAddedAtTheBackOffice();

        // The intent saved in the alarm's pending intent is what the system would fire; running it
        // here plays the part of the alarm going off.
        runService(shadowOf(alarm.operation).getSavedIntent());

        // The server log is the failure message, so a failed replication shows what the server was
        // asked.
        assertTrue(_server.getLog().toString(), ReplicationActivityTest.customerNames(app).contains("Hurtownia Zdalna"));
    }

    @Test
    public void theReplicationBroadcastRunsTheService() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        firstReplicationThenDashboard(app);
        customerAddedAtTheBackOffice();

        app.sendBroadcast(new Intent("pl.wapro.replication"));
        // The broadcast reaches its receiver only when the main looper is idled; the receiver then
        // starts the service, whose intent is taken from the application's started-service queue
        // on the next line.
        idle();
        runService(shadowOf(app).getNextStartedService());

        assertTrue(_server.getLog().toString(), ReplicationActivityTest.customerNames(app).contains("Hurtownia Zdalna"));
    }
}
