/*
 * Checks the dashboard with a signed-in demo user. An unactivated device row makes it warn and
 * lock its tiles, its day and last-replication panels start the calendar and registration screens,
 * and a replication broadcast starts the synchronisation service only once, even after an earlier
 * dashboard was destroyed. Work that finishes later is polled for, with AboutActivityTest.waitFor
 * used for started screens and waitForDialog for the warning.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import ZallaTia.Common.Debug;
import pl.zallatia.android.opt.tools.XORCipher;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivityTest;
import pl.zallatia.android.wapromobile.activity.route.CalendarActivity;
import pl.zallatia.android.wapromobile.activity.usermessage.UserMessageListActivity;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationService;

/**
 * The dashboard's own jobs beside its tiles: the device activation check (a device the back office
 * registered but has not activated is warned five days after its replication and its tiles are
 * locked, messages and replication excepted), the current-day and last-replication panels and the
 * replication broadcast, which starts SynchronizationService.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Text looked for in the warning dialog; the start-up warning and the refused tile both show
     * it.
     */
    private static final String NotActivated = "Aplikacja nie jest aktywowana";

    @After
    public void tearDown() throws Exception {
        // The day-report helper's settle runs before the demo database is closed, and that order
        // is kept here.
        DayReportEditActivityTest.settle();
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void anInactiveDeviceDaysAfterItsReplicationIsLockedButForMessagesAndReplication() throws Exception {
        WaproMobileApplication app = Screens.signIn();
        // The activation check is exercised outside debug mode; the assertion fails at once if
        // debug mode is on.
        assertFalse(Debug.isDebug());
        String deviceId = "5f3a9c21d04e7b18";
        // The device id is set first, because the row's encrypted values below are keyed with the
        // same id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // The row the device's replication left and the back office has not activated ("Nie").
        Screens.execute("insert into dbo_UserDevice (UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, IsHidden) "
                        + "values (1, 1, @DeviceId, 'Producent', 'Model', @Active, @ReplDate, 0)",
                "@DeviceId", deviceId, "@Active", XORCipher.encryptString("Nie", deviceId),
                "@ReplDate", XORCipher.encryptDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)), deviceId));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, app.getIntent(WindowType.Dashboard, false)).setup().get();
        // The warning comes from a background check, so it is polled for rather than read once.
        Dialog warning = waitForDialog();
        assertTrue(Screens.texts(warning.getWindow().getDecorView()).contains(NotActivated));
        warning.dismiss();
        // Intents started while the dashboard opened are cleared, so the null check below sees
        // only what the tile click started.
        shadowOf(app).clearNextStartedActivities();

        // "Start the day" is refused with the same warning.
        tile(dashboard, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(NotActivated));
        // The refused tile must not start any screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The messages still open.
        ShadowDialog.getLatestDialog().dismiss();
        // Tile tags are their indexes: tag 0 is the start-of-day tile and tag 10 is messages,
        // which stays enabled while the device is locked.
        tile(dashboard, 10).performClick();
        assertEquals(UserMessageListActivity.class.getName(), AboutActivityTest.waitFor(app, UserMessageListActivity.class).getComponent().getClassName());
    }

    @Test
    public void theDayPanelOpensTheCalendarAndTheDemosReplicationPanelOffersRegistration() throws Exception {
        WaproMobileApplication app = Screens.signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, app.getIntent(WindowType.Dashboard, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Intents started while the dashboard opened are cleared, so waitFor finds the screens
        // that the panel clicks start.
        shadowOf(app).clearNextStartedActivities();

        ((View) Screens.field(dashboard, "_currentDay")).performClick();
        assertEquals(CalendarActivity.class.getName(), AboutActivityTest.waitFor(app, CalendarActivity.class).getComponent().getClassName());

        View lastReplication = (View) Screens.field(dashboard, "_lastReplicationInfo");
        // The panel is reached by its field name and must show the last-replication caption; in
        // the demo, clicking it opens registration and shows the demo toast.
        assertTrue(Screens.texts(lastReplication).contains(app.getString(R.string.LastRepliacationDate)));
        lastReplication.performClick();
        assertEquals(RegisterApplicationActivity.class.getName(), AboutActivityTest.waitFor(app, RegisterApplicationActivity.class).getComponent().getClassName());
        assertEquals(app.getString(R.string.DemoInformationAct), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDestroyedDashboardNoLongerStartsTheReplicationService() throws Exception {
        WaproMobileApplication app = Screens.signIn();
        ActivityController<DashboardActivity> first = Robolectric.buildActivity(DashboardActivity.class, app.getIntent(WindowType.Dashboard, false)).setup();
        // A later dashboard (as after a new login) opens and the first one is destroyed.
        Robolectric.buildActivity(DashboardActivity.class, app.getIntent(WindowType.Dashboard, false)).setup();
        // Only the first dashboard is destroyed; the second one stays live.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Services started while the dashboards opened are cleared, so only the broadcast's effect
        // is counted.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent("pl.wapro.replication"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SynchronizationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second started service would mean the destroyed dashboard still answered the
        // broadcast.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The dialog the dashboard shows once its background check is done. */
    private static Dialog waitForDialog() throws Exception {
        // Up to 200 tries, 50 ms apart, about ten seconds; a dialog counts only if it is showing
        // and holds the not-activated text.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && Screens.texts(dialog.getWindow().getDecorView()).contains(NotActivated))
                return dialog;
            Thread.sleep(50);
        }
        throw new AssertionError("no activation warning");
    }

    private static View tile(DashboardActivity dashboard, int index) {
        // Tiles are found by an Integer tag equal to their index, and a disabled tile fails the
        // test with its index named.
        View tile = dashboard.getWindow().getDecorView().findViewWithTag(index);
        assertTrue("tile " + index + " is disabled", tile.isEnabled());
        return tile;
    }
}
