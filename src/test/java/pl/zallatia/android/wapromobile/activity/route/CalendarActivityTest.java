/*
 * Tests the calendar screen and holds the navigation helpers that the other route tests reuse.
 * Each test opens the calendar through the application's intent for the calendar window and reads
 * its list by walking the view tree. It then clicks a row or a menu item and follows the next
 * started intent into the following screen. Because screens start one another through intents that
 * Robolectric only records, every step pops the next recorded intent with nextStarted and builds
 * that screen by hand. Between steps the main looper is idled so posted work has run.
 */
package pl.zallatia.android.wapromobile.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.field;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.activity.common.LicenceActivity;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivityTest;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import android.app.Activity;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calendar opened as the dashboard's calendar tile opens it lists today's three demo visits by
 * hour; a tap on a visit opens its card, which shows the visit's customer.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @After
    public void tearDown() throws Exception {
        // settle runs before the demo database is closed, so the close comes after whatever settle
        // waits for.
        DayReportEditActivityTest.settle();
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void calendarListsTodaysVisitsAndTapOpensTheCardWithItsCustomer() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        openDashboard(app);
        // Drops one queued start intent, so the nextStarted after the row tap returns the card
        // rather than an earlier screen.
        shadowOf(app).getNextStartedActivity();

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, app.getIntent(WindowType.Calendar, false)).setup().get();
        // Lets work posted to the main looper during setup run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView events = findList(calendar.getWindow().getDecorView());
        assertNotNull(events);
        // Each row's string form starts with the planned hour and carries the customer's name, as
        // the next checks read it.
        assertEquals(3, events.getAdapter().getCount());
        String first = String.valueOf(events.getAdapter().getItem(0));
        assertTrue(first, first.startsWith("09:00"));
        assertTrue(first, first.contains("Pod Lipą"));
        assertTrue(String.valueOf(events.getAdapter().getItem(2)).contains("Max"));

        // Clicks the first row with its drawn child view; the started intent must name the visit
        // card.
        events.performItemClick(events.getChildAt(0), 0, 0);
        Intent card = nextStarted(app);
        assertEquals(RouteDetailCardActivity.class.getName(), card.getComponent().getClassName());
        RouteDetailCardActivity cardActivity = Robolectric.buildActivity(RouteDetailCardActivity.class, card).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(cardActivity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Pod Lipą"));
    }

    @Test
    public void aVisitAddedForTodayShowsInTheCalendarAndOnItsCard() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // Starts the working day here instead of walking through the dashboard, so the calendar
        // opens on a started day.
        DayReportEditActivityTest.startTheDay(app);
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class, app.getIntent(WindowType.Calendar, false)).setup();
        idle();
        // The new-visit item comes from the calendar's options menu; the helper below idles after
        // the tap, so the editor's intent is already queued.
        clickMenu(calendar.get(), app.getString(R.string.newVisit));
        Intent edit = nextStarted(app);
        assertEquals(RouteDetailEditActivity.class.getName(), edit.getComponent().getClassName());

        RouteDetailEditActivity editor = Robolectric.buildActivity(RouteDetailEditActivity.class, edit).setup().get();
        idle();
        // Sets customer 4 and route kind 1 straight on the editor's visit object, read through its
        // private field, instead of going through the pickers.
        RouteDetail visit = (RouteDetail) field(editor, "_routeDetail");
        visit.setCustomerId(4);
        visit.setRouteKindId(1);
        DayReportEditActivityTest.click(editor.getWindow().getDecorView(), app.getString(R.string.zapisz));
        idle();
        // The customer's warning is shown first; its OK saves the visit.
        DayReportEditActivityTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.OKButtonText));
        DayReportEditActivityTest.waitFor(() -> editor.isFinishing());
        // The save finishes the editor first and writes the visit later, so both conditions are
        // polled, and visitOf(1, 4) must find the new visit on route 1.
        DayReportEditActivityTest.waitFor(() -> visitOf(1, 4) != null);

        // Pause and resume make the calendar re-read the day; the list then holds the three visits
        // plus the new one.
        calendar.pause().resume();
        idle();
        ListView events = findList(calendar.get().getWindow().getDecorView());
        assertEquals(4, events.getAdapter().getCount());
        int row = -1;
        // Keeps the last row whose text contains "Tęcza", so row stays -1 only when no row
        // matches.
        for (int i = 0; i < events.getAdapter().getCount(); i++)
            if (String.valueOf(events.getAdapter().getItem(i)).contains("Tęcza"))
                row = i;
        assertTrue(row >= 0);

        events.performItemClick(null, row, 0);
        RouteDetailCardActivity card = Robolectric.buildActivity(RouteDetailCardActivity.class, nextStarted(app)).setup().get();
        idle();
        String shown = texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Hurtownia Tęcza"));
        assertTrue(shown, shown.contains(RouteDetailStatus.NotCommenced.getDescription()));
    }

    public static RouteDetail visitOf(int routeId, int customerId) {
        // Wraps the lookup's checked exception in an AssertionError, so the call fits inside
        // polling lambdas. The tests read a null result as no such visit.
        try {
            return RouteDetail.find(routeId, customerId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the item of the screen's options menu (where the screen's controls add theirs). */
    public static void clickMenu(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        // Stops at the first item whose title matches, unlike the report test's helper, and idles
        // the looper so the tap's posted work runs before returning.
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((RoboMenuItem) menu.getItem(i)).click();
                idle();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first, children in index order, and returns the first ListView found. It does
     * not search inside a ListView, and returns null when the tree holds none.
     */
    public static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Launcher → login → licence accepted → login button → dashboard, as StartPathTest goes. */
    public static ActivityController<DashboardActivity> openDashboard(WaproMobileApplication app) throws Exception {
        // The splash screen is only set up; the login it starts is read back as the application's
        // next started intent.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent loginIntent = nextStarted(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The licence screen is started for a result from the login screen, so its request is
        // taken from the login's own record.
        ShadowActivity.IntentForResult licenceRequest = shadowOf(login).getNextStartedActivityForResult();
        // Also drops the licence start from the application's queue, so the later nextStarted
        // returns the dashboard and not the licence.
        shadowOf(app).getNextStartedActivity();
        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class, licenceRequest.intent).setup().get();
        View root = licence.getWindow().getDecorView();
        findByText(root, app.getString(R.string.CHECKBOX_TEXT)).performClick();
        findByText(root, app.getString(R.string.AcceptBtnText)).performClick();
        // Hands the licence screen's result code and data back to the login screen, as the system
        // would after the licence screen closes.
        shadowOf(login).receiveResult(licenceRequest.intent, shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());
        findByText(login.getWindow().getDecorView(), app.getString(R.string.LoginLabel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dashboardIntent = nextStarted(app);
        return Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup();
    }

    public static Intent nextStarted(WaproMobileApplication app) throws InterruptedException {
        // Polls up to 600 times with 100 ms sleeps, about 60 seconds. Each round idles the main
        // looper first, so posted work can start a screen before the queue is checked.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(100);
        }
        throw new AssertionError("no screen was started");
    }
}
