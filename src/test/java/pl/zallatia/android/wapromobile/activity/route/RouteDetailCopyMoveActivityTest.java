/*
 * Tests the copy screen that the calendar's copy menu item opens for the shown day. Each test
 * reaches the screen through the calendar and sets the target date straight on the screen's
 * modification object. It then presses accept and checks the visit counts of the source and target
 * days through Route lookups. A free target day receives copies of today's three visits, while the
 * source day keeps its own. A target day that already has a visit raises a refusal dialog, the
 * screen stays open, and no visits are added.
 */
package pl.zallatia.android.wapromobile.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivityTest;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailModification;

/**
 * The calendar's "copy" opens the copy screen for the shown day: today's visits are copied to a
 * free day at the same hours; a day that already has visits is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailCopyMoveActivityTest {

    /**
     * The exact refusal text the copy screen shows; the refusal test matches it as a substring of
     * the dialog's texts.
     */
    private static final String Refused = "W dacie docelowej istnieje już conajmniej jedna zaplanowana wizyta. Kopiowanie niemożliwe.";

    @After
    public void tearDown() throws Exception {
        DayReportEditActivityTest.settle();
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    private RouteDetailCopyMoveActivity openFromCalendar(WaproMobileApplication app) throws Exception {
        // The day must be started before the calendar opens, as in the other route tests.
        DayReportEditActivityTest.startTheDay(app);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, app.getIntent(WindowType.Calendar, false)).setup().get();
        CalendarActivityTest.idle();
        CalendarActivityTest.clickMenu(calendar, app.getString(R.string.copy));
        Intent copy = CalendarActivityTest.nextStarted(app);
        assertEquals(RouteDetailCopyMoveActivity.class.getName(), copy.getComponent().getClassName());
        RouteDetailCopyMoveActivity screen = Robolectric.buildActivity(RouteDetailCopyMoveActivity.class, copy).setup().get();
        CalendarActivityTest.idle();
        return screen;
    }

    /**
     * Calendar.add rolls months and years over, so three days from the 30th lands in the next
     * month. The result then passes through RouteDetail.GenRouteDate, so it has the same form as
     * the route dates it is compared with.
     */
    private static Date daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return RouteDetail.GenRouteDate(day.getTime());
    }

    @Test
    public void todaysVisitsAreCopiedToAFreeDayAtTheirHours() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        RouteDetailCopyMoveActivity screen = openFromCalendar(app);
        RouteDetailModification copy = (RouteDetailModification) Screens.field(screen, "_routeDetailModification");
        // The screen must open with today as its source date, which is the day the calendar was
        // showing.
        assertEquals(daysFromToday(0), copy.getSourceDateFrom());
        Date target = daysFromToday(3);
        copy.setTargetDate(target);

        DayReportEditActivityTest.click(screen.getWindow().getDecorView(), "Akceptuj");
        DayReportEditActivityTest.waitFor(() -> screen.isFinishing());
        // The copy is written after the screen closes, so the test polls until the target day
        // holds all three visits.
        DayReportEditActivityTest.waitFor(() -> visits(target) == 3);

        Route copied = Route.find(target, RouteContext.Route);
        for (RouteDetail visit : copied.getRouteDetails())
            if (visit.getCustomerId() == 1)
                assertEquals(9, visit.getHourPlan().getHours());
        // Today still holds its three visits, so the copy left the source day unchanged.
        assertEquals(3, visits(daysFromToday(0)));
    }

    @Test
    public void copyingOntoADayWithVisitsIsRefused() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        RouteDetailCopyMoveActivity screen = openFromCalendar(app);
        RouteDetailModification copy = (RouteDetailModification) Screens.field(screen, "_routeDetailModification");
        // Tomorrow already holds one visit in the demo data, which is what triggers the refusal.
        copy.setTargetDate(daysFromToday(1));

        DayReportEditActivityTest.click(screen.getWindow().getDecorView(), "Akceptuj");
        CalendarActivityTest.idle();

        String shown = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(Refused));
        assertFalse(screen.isFinishing());
        // Tomorrow still holds its one visit, so nothing was copied onto it.
        assertEquals(1, visits(daysFromToday(1)));
    }

    private static int visits(Date day) {
        try {
            Route route = Route.find(day, RouteContext.Route);
            // A day without a route counts as zero visits rather than failing.
            return route == null ? 0 : route.getRouteDetails().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
