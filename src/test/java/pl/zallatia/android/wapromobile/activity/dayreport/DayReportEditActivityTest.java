/*
 * Robolectric tests of the day report editor, plus static helpers other tests call to start a day
 * and wait on screens and background writes. One test starts the day from the dashboard's first
 * tile and checks which tiles are enabled before and after. One closes a started day and checks
 * the statuses its visits get. One turns on the mileage parameter and expects a confirmation
 * before a large start mileage is saved. The _app field and the application's current day report
 * are shared state; both are reset around each test, and queued database writes are drained before
 * the demo database closes.
 */
package pl.zallatia.android.wapromobile.activity.dayreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ZallaTia.Controls.Grid.GridView;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import java.util.ArrayList;
import java.util.List;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.activity.route.CalendarActivityTest;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReportStatus;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;

/**
 * The day report as the dashboard's first tile opens it: starting the day unlocks the other tiles,
 * closing it finishes the day's open visits and locks them again.
 */
@RunWith(RobolectricTestRunner.class)
public class DayReportEditActivityTest {

    /**
     * The static startTheDay sets this on a fresh instance through withApp, because startDay reads
     * strings through it.
     */
    private WaproMobileApplication _app;

    @Before
    public void setUp() {
        // No sign-in here; each test gets one through openDashboard, startTheDay or an explicit
        // call.
        _app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // Clears any day report left on the application, so the dashboard starts in its locked
        // state.
        _app.setCurrentDayReport(null);
    }

    @After
    public void tearDown() throws Exception {
        // Order matters: pending writes finish first, then the report is cleared, then the
        // database closes.
        settle();
        _app.setCurrentDayReport(null);
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void startingTheDayOnTheFirstTileUnlocksTheOtherTiles() throws Exception {
        ActivityController<DashboardActivity> dashboard = CalendarActivityTest.openDashboard(_app);
        // Clears earlier starts, so nextStarted returns the intent started by the tile click.
        shadowOf(_app).clearNextStartedActivities();
        // Mimics the window regaining focus; the tile states are checked after it.
        dashboard.get().onWindowFocusChanged(true);
        idle();
        // Before the day starts, tile 3 is disabled while tile 0, the day report, is enabled.
        assertFalse(tile(dashboard.get(), 3).isEnabled());
        assertTrue(tile(dashboard.get(), 0).isEnabled());

        tile(dashboard.get(), 0).performClick();
        DayReportEditActivity editor = startDay(nextStarted());

        waitFor(() -> editor.isFinishing());
        // Polls the database for the opened report, which is written in the background.
        DayReport open = waitForOpenDayReport();
        // The report on the application and the one written to the database share the same date.
        assertEquals(_app.getCurrentDayReport().getReportDate(), open.getReportDate());

        // The dashboard has to regain focus again before the tiles show the started day.
        dashboard.get().onWindowFocusChanged(true);
        idle();
        assertTrue(tile(dashboard.get(), 3).isEnabled());
        assertTrue(tile(dashboard.get(), 1).isEnabled());
    }

    @Test
    public void closingTheDayFinishesItsOpenVisits() throws Exception {
        startTheDay(_app);

        // With a day already open, the same window shows the close-day button.
        DayReportEditActivity closing = Robolectric.buildActivity(DayReportEditActivity.class,
                _app.getIntent(WindowType.DayReportEdit, false)).setup().get();
        idle();
        click(closing.getWindow().getDecorView(), _app.getString(R.string.CloseDayText));
        idle();
        // Mode 3 of DayReport_ON_OFF finishes the open visits without asking; closing still asks.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText);
        waitFor(() -> closing.isFinishing());
        // Closing removes the current report from the application.
        assertNull(_app.getCurrentDayReport());

        // status(1, 6) reads the visit of customer 6 on route 1; the poll waits for LockNoVisit,
        // written in the background.
        waitFor(() -> status(1, 6) == RouteDetailStatus.LockNoVisit.getValue());
        assertEquals(RouteDetailStatus.LockNoVisit.getValue(), status(1, 1));
        // Tomorrow's visit stays planned.
        assertEquals(RouteDetailStatus.NotCommenced.getValue(), status(2, 3));
        // No opened report is left in the database.
        assertNull(DayReport.getLastDayReport(DayReportStatus.Opened));
    }

    @Test
    public void aStartMileageFarAboveTheLastEndIsSavedOnlyAfterConfirmation() throws Exception {
        // Signs in first, so the database exists before the parameter row is updated.
        Screens.signIn();
        // With this parameter at 1 the editor shows the start mileage label, which
        // startWithMileage checks.
        setParameter(ParameterType.MileageCounter, "1");
        ParameterManager.clearCache();
        // Cache and dictionary are reloaded so the editor reads the new value instead of the
        // cached one.
        _app.reloadCachedDictionary();
        // The finally block restores the parameter even when the assertions fail.
        try {
            startWithMileage(1000);
        } finally {
            // The parameter cache outlives this test's database.
            settle();
            // Writing 0 back and reloading keeps later tests on the default setting.
            setParameter(ParameterType.MileageCounter, "0");
            ParameterManager.clearCache();
        _app.reloadCachedDictionary();
        }
    }

    /**
     * Sets a start mileage on the editor's model, clicks start, expects the too-large-distance
     * question, answers yes and checks that the saved report carries the mileage.
     */
    private void startWithMileage(int mileageStart) throws Exception {
        DayReportEditActivity editor = Robolectric.buildActivity(DayReportEditActivity.class,
                _app.getIntent(WindowType.DayReportEdit, false)).setup().get();
        idle();
        assertTrue(Screens.texts(editor.getWindow().getDecorView()).contains(_app.getString(R.string.MileageStartLabel)));
        DayReport report = (DayReport) Screens.field(editor, "_dayReport");
        // Set on the model directly, so the value reaches the check without typing into a view.
        report.setMileageStart(mileageStart);

        click(editor.getWindow().getDecorView(), _app.getString(R.string.StartDayText));
        idle();
        String question = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The question must hold TooLargeDistance formatted with the values 0 and 100, in that
        // order.
        assertTrue(question, question.contains(String.format(_app.getString(R.string.TooLargeDistance), 0, 100)));
        // Nothing is saved and the editor stays open until the question is answered.
        assertFalse(editor.isFinishing());

        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText);
        waitFor(() -> editor.isFinishing());
        // The number is only saved after the yes answer.
        assertEquals(Integer.valueOf(mileageStart), waitForOpenDayReport().getMileageStart());
    }

    /**
     * Writes one parameter row straight through the configured database's connector; the value and
     * id are bound as named parameters rather than spliced into the SQL.
     */
    private void setParameter(ParameterType parameter, String value) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate("update dbo_Parameter set ParameterValue = @Value where ParameterId = @ParameterId");
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@Value", DbType.Text, value));
        parameters.add(new DbParameterSingleValue("@ParameterId", DbType.Integer, parameter.getValue()));
        query.setParameterList(parameters);
        DataBaseManager.getInstance(_app).getDbManager(Configuration.getDatabaseName()).getDbConnector().executeNonQuery(query);
    }

    /**
     * Turns any exception, including a NullPointerException when no route detail exists, into an
     * AssertionError, so it can be called inside BooleanSupplier lambdas, which cannot throw
     * checked exceptions.
     */
    private static int status(int routeId, int customerId) {
        try {
            return RouteDetail.find(routeId, customerId).getStatus();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the day on the day report screen, as its tile opens it, and waits for the report. */
    public static DayReport startTheDay(WaproMobileApplication app) throws Exception {
        Screens.signIn();
        // A throwaway instance runs the non-static startDay against the given application.
        new DayReportEditActivityTest().withApp(app).startDay(app.getIntent(WindowType.DayReportEdit, false));
        // startDay only clicks start, so this waits for the opened report to be written.
        return waitForOpenDayReport();
    }

    private DayReportEditActivityTest withApp(WaproMobileApplication app) {
        _app = app;
        return this;
    }

    /**
     * Checks that the intent targets the day report editor, builds it, idles so its views are laid
     * out, then clicks start; it does not wait for the save.
     */
    private DayReportEditActivity startDay(Intent intent) throws Exception {
        assertEquals(DayReportEditActivity.class.getName(), intent.getComponent().getClassName());
        DayReportEditActivity editor = Robolectric.buildActivity(DayReportEditActivity.class, intent).setup().get();
        idle();
        click(editor.getWindow().getDecorView(), _app.getString(R.string.StartDayText));
        return editor;
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each time so queued
     * screen work can run.
     */
    private static DayReport waitForOpenDayReport() throws Exception {
        for (int i = 0; i < 200; i++) {
            DayReport report = DayReport.getLastDayReport(DayReportStatus.Opened);
            if (report != null)
                return report;
            idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no open day report was written");
    }

    /**
     * Reads the dashboard's private grid by reflection; its adapter items are the tile views
     * themselves, so a tile's enabled state can be checked directly.
     */
    private static View tile(DashboardActivity dashboard, int index) throws Exception {
        java.lang.reflect.Field field = DashboardActivity.class.getDeclaredField("_gridView");
        field.setAccessible(true);
        return (View) ((GridView) field.get(dashboard)).getAdapter().getItem(index);
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 seconds; returns the first activity started in that time.
     */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Intent intent = shadowOf(_app).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen was started");
    }

    /**
     * Up to 200 rounds; the last assertion checks the condition once more, so a timeout fails the
     * test instead of returning quietly.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Background writes take real time; the screens' delayed steps take looper time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the writes the screens queued (and the writes those queued) before the database closes. */
    public static void settle() throws Exception {
        // get() blocks until the empty task has run; five rounds give writes queued by other
        // writes their turn too.
        for (int i = 0; i < 5; i++)
            DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        ((WaproMobileApplication) RuntimeEnvironment.getApplication()).setCurrentDayReport(null);
    }

    /**
     * Runs the main-looper tasks that are due now, without moving the clock forward.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with the missing text in the message when no matching view is shown.
     */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" on screen", view);
        view.performClick();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given text; buttons
     * extend TextView, so they match too, and contentEquals also compares styled text.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
