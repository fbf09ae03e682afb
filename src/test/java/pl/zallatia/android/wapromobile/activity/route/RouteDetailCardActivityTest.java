/*
 * Tests the visit card, which the calendar opens for a single visit. openCard builds the card the
 * same way the calendar does: it stores the visit's route and customer ids as container data for
 * the card window, then builds the card from the application's intent for that window. The tests
 * use two demo visits. Visit 6 on route 1 belongs to the started day and runs through start and
 * finish. Visit 3 on route 2 belongs to a route that cannot be started, and is edited or deleted
 * from the card's menu. Every state change is polled for in storage through the calendar test's
 * visitOf.
 */
package pl.zallatia.android.wapromobile.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivityTest;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;

/**
 * A visit of the started day is started on its card (the customer card opens) and then finished;
 * a visit of a route not yet approved is edited or deleted from the card's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailCardActivityTest {

    @After
    public void tearDown() throws Exception {
        DayReportEditActivityTest.settle();
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    /** The card as the calendar opens it for a visit. */
    public static ActivityController<RouteDetailCardActivity> openCard(WaproMobileApplication app, int routeId, int customerId) throws Exception {
        // The ids are set on an entity of the route-detail type, which is the key the card looks
        // them up under.
        EntityData data = new EntityData();
        Entity routeDetail = new Entity(EntityType.RouteDetail.getValue());
        data.setValue(routeDetail, "RouteId", routeId);
        data.setValue(routeDetail, "CustomerId", customerId);
        // The data is registered before the card is built, so it is already in place when setup
        // runs.
        app.addContainerData(WindowType.RouteDetailCard.getValue(), data);
        ActivityController<RouteDetailCardActivity> card = Robolectric.buildActivity(RouteDetailCardActivity.class,
                app.getIntent(WindowType.RouteDetailCard, false)).setup();
        CalendarActivityTest.idle();
        return card;
    }

    @Test
    public void aVisitOnTomorrowsUnapprovedRouteCanBeNeitherStartedNorClosed() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        DayReportEditActivityTest.startTheDay(app);
        // Day report mode 3: a visit starts only on the started day; with route control on
        // (RouteControlDisabled 0) only an approved route's visits start or close.
        ActivityController<RouteDetailCardActivity> card = openCard(app, 2, 3);
        // The decor view is read once, and the same view is reused after pause and resume and for
        // every later click.
        View screen = card.get().getWindow().getDecorView();

        // With the start and end buttons disabled, the card also shows the cannot-start message as
        // a toast, which the last assert reads.
        assertFalse(DayReportEditActivityTest.find(screen, app.getString(R.string.Vstart)).isEnabled());
        assertFalse(DayReportEditActivityTest.find(screen, app.getString(R.string.end)).isEnabled());
        assertEquals(app.getString(R.string.CantStartVisit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVisitIsStartedAndFinishedOnItsCard() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        DayReportEditActivityTest.startTheDay(app);
        ActivityController<RouteDetailCardActivity> card = openCard(app, 1, 6);
        View screen = card.get().getWindow().getDecorView();

        DayReportEditActivityTest.click(screen, app.getString(R.string.Vstart));
        // Starting asks for confirmation first; yes starts the visit and opens the customer card.
        DayReportEditActivityTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText);
        Intent customerCard = CalendarActivityTest.nextStarted(app);
        // The started intent is compared by component with the application's own intent for the
        // customer card window.
        assertEquals(app.getIntent(WindowType.CustomerCard, false).getComponent(), customerCard.getComponent());
        DayReportEditActivityTest.waitFor(() -> CalendarActivityTest.visitOf(1, 6).getStatus() == RouteDetailStatus.Commenced.getValue());

        // Back from the customer card, the card shows the visit running.
        card.pause().resume();
        CalendarActivityTest.idle();
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains(RouteDetailStatus.Commenced.getDescription()));

        DayReportEditActivityTest.click(screen, app.getString(R.string.end));
        DayReportEditActivityTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText);
        // Ending also needs a yes. The card then closes, and the stored visit reaches Finished
        // with an end hour filled in.
        DayReportEditActivityTest.waitFor(() -> card.get().isFinishing());
        DayReportEditActivityTest.waitFor(() -> CalendarActivityTest.visitOf(1, 6).getStatus() == RouteDetailStatus.Finished.getValue());
        assertTrue(CalendarActivityTest.visitOf(1, 6).getHourEnd() != null);
    }

    @Test
    public void aVisitOfAnUnapprovedRouteIsMovedToAnotherHourFromTheCardsMenu() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        DayReportEditActivityTest.startTheDay(app);
        ActivityController<RouteDetailCardActivity> card = openCard(app, 2, 3);
        // Clears any intents queued while the card was set up, so the next nextStarted returns the
        // editor opened from the menu.
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities();

        CalendarActivityTest.clickMenu(card.get(), app.getString(R.string.Edit));
        Intent edit = CalendarActivityTest.nextStarted(app);
        assertEquals(RouteDetailEditActivity.class.getName(), edit.getComponent().getClassName());
        RouteDetailEditActivity editor = Robolectric.buildActivity(RouteDetailEditActivity.class, edit).setup().get();
        CalendarActivityTest.idle();
        RouteDetail visit = (RouteDetail) Screens.field(editor, "_routeDetail");
        assertEquals(3, (int) visit.getCustomerId());
        // Starts from the visit's planned time and changes only the hour and minute, so the visit
        // keeps its day. For example, a visit planned at 10:00 becomes 15:30 on the same date.
        java.util.Calendar hour = java.util.Calendar.getInstance();
        hour.setTime(visit.getHourPlan());
        hour.set(java.util.Calendar.HOUR_OF_DAY, 15);
        hour.set(java.util.Calendar.MINUTE, 30);
        visit.setHourPlan(hour.getTime());

        DayReportEditActivityTest.click(editor.getWindow().getDecorView(), app.getString(R.string.zapisz));
        CalendarActivityTest.idle();
        DayReportEditActivityTest.waitFor(() -> editor.isFinishing());
        // The stored time is read with Date's hour and minute getters, which use the default time
        // zone, like the Calendar that set it.
        DayReportEditActivityTest.waitFor(() -> CalendarActivityTest.visitOf(2, 3).getHourPlan().getHours() == 15);
        assertEquals(30, CalendarActivityTest.visitOf(2, 3).getHourPlan().getMinutes());
    }

    @Test
    public void aVisitOfAnUnapprovedRouteIsDeletedFromTheCardsMenuAfterConfirmation() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        DayReportEditActivityTest.startTheDay(app);
        ActivityController<RouteDetailCardActivity> card = openCard(app, 2, 3);

        CalendarActivityTest.clickMenu(card.get(), app.getString(R.string.Delete));
        // Deleting asks for confirmation; after yes the card closes and visitOf(2, 3) returns null
        // once the visit is gone.
        DayReportEditActivityTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText);
        DayReportEditActivityTest.waitFor(() -> card.get().isFinishing());
        DayReportEditActivityTest.waitFor(() -> CalendarActivityTest.visitOf(2, 3) == null);
    }
}
