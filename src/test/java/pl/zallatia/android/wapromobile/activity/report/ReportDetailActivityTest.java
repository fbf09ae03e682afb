/*
 * Tests open ReportDetailActivity with a ReportId placed in container data. They read menu item
 * states by preparing a fresh RoboMenu, and they drive ordering through ReportParameterActivity
 * and its confirmation dialogs. The stored ReportRequest shows the outcome: its status, or its
 * absence. Each test signs in on its own through Screens.signIn, and the teardown calls the
 * statically imported close. Menu clicks go through ReportsActivityTest.clickMenu, and nextStarted
 * supplies the intent of the window started next.
 */
package pl.zallatia.android.wapromobile.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.signIn;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;
import static pl.zallatia.android.wapromobile.activity.survey.JobScreens.*;

import android.app.Dialog;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;

/** A ready report can be ordered again; an ordered one can only be cancelled, which removes its request. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailActivityTest {

    @After
    public void tearDown() throws Exception {
        close();
    }

    /**
     * The ReportId goes into a ReportValues entity under the ReportDetail window before the
     * activity is built. Opening again later therefore reads the report's current state.
     */
    private static ReportDetailActivity open(WaproMobileApplication app, int reportId) throws Exception {
        EntityData report = new EntityData();
        report.setValue(new Entity(EntityType.ReportValues.getValue()), "ReportId", reportId);
        app.addContainerData(WindowType.ReportDetail.getValue(), report);
        return Robolectric.buildActivity(ReportDetailActivity.class, app.getIntent(WindowType.ReportDetail, false)).setup().get();
    }

    private static MenuItem item(ReportDetailActivity detail, int title) {
        // A fresh menu is prepared on each call, so item states reflect the activity's state at
        // that moment.
        RoboMenu menu = new RoboMenu(detail);
        detail.onPrepareOptionsMenu(menu);
        // Titles are CharSequences, so they are matched with contentEquals. The method returns
        // null when no item has that title.
        for (int i = 0; i < menu.size(); i++)
            if (detail.getString(title).contentEquals(menu.getItem(i).getTitle()))
                return menu.getItem(i);
        return null;
    }

    @Test
    public void readyReportIsOrderedAgainThenCancelled() throws Exception {
        WaproMobileApplication app = signIn();
        ReportDetailActivity ready = open(app, 1);
        // A ready report offers ordering and does not offer cancelling.
        assertTrue(item(ready, R.string.ZamowMenuItem).isEnabled());
        assertFalse(item(ready, R.string.AnulujMenuItem).isEnabled());

        ReportsActivityTest.clickMenu(ready, app.getString(R.string.ZamowMenuItem));
        ReportParameterActivity order = Robolectric.buildActivity(ReportParameterActivity.class, nextStarted(app)).setup().get();
        findByText(order.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        // Yes in the confirmation dialog accepts the order.
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText).performClick();
        // Ordering is done once request 1 is stored with the requested status.
        waitUntil(() -> ReportRequest.find(1).getStatus() == RepRequestStatus.KRequested.getValue());

        // A new detail window is opened so the menu reflects the requested state.
        ReportDetailActivity requested = open(app, 1);
        assertFalse(item(requested, R.string.ZamowMenuItem).isEnabled());
        assertTrue(item(requested, R.string.AnulujMenuItem).isEnabled());
        ReportsActivityTest.clickMenu(requested, app.getString(R.string.AnulujMenuItem));
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains(app.getString(R.string.DeleteRaportMessage)));
        findByText(question.getWindow().getDecorView(), WaproDictionary.YesButtonText).performClick();
        // Cancelling closes the detail window at once. Removal of the request is awaited
        // separately below.
        assertTrue(requested.isFinishing());
        waitUntil(() -> ReportRequest.find(1) == null);
    }

    /** Declining the order question closes the dates window and leaves the report unordered. */
    @Test
    public void declinedOrderLeavesTheReportUnordered() throws Exception {
        WaproMobileApplication app = signIn();
        ReportDetailActivity detail = open(app, 2);
        ReportsActivityTest.clickMenu(detail, app.getString(R.string.ZamowMenuItem));
        ReportParameterActivity order = Robolectric.buildActivity(ReportParameterActivity.class, nextStarted(app)).setup().get();
        findByText(order.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.NoButtonText).performClick();
        assertTrue(order.isFinishing());
        // Absence of the request holds from the start, so a wait on it would pass immediately.
        // Instead the main looper is idled ten times with 50 ms sleeps, giving any write time to
        // run before the check.
        for (int i = 0; i < 10; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(ReportRequest.find(2));
    }

    /** A report not yet ready shows no rows and offers no chart. */
    @Test
    public void reportNotReadyHasNoRowsAndNoChart() throws Exception {
        WaproMobileApplication app = signIn();
        ReportDetailActivity detail = open(app, 2);
        assertFalse(item(detail, R.string.WYKRES).isEnabled());
        // With no rows, the document list is hidden entirely.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.documentListView).getVisibility());
    }

    /** A bill-sum report with rows offers no chart, also once its order window has been opened and closed. */
    @Test
    public void billSumReportOffersNoChartAfterTheOrderWindow() throws Exception {
        WaproMobileApplication app = signIn();
        // Giving report 1 the billSum name makes it a bill-sum report while keeping its rows.
        pl.zallatia.android.wapromobile.Screens.execute("update dbo_Report set NameValue1 = @Name where ReportId = 1", "@Name", app.getString(R.string.billSum));
        EntityData report = new EntityData();
        report.setValue(new Entity(EntityType.ReportValues.getValue()), "ReportId", 1);
        app.addContainerData(WindowType.ReportDetail.getValue(), report);
        // The controller is kept so the same instance can later be paused and resumed.
        org.robolectric.android.controller.ActivityController<ReportDetailActivity> controller =
                Robolectric.buildActivity(ReportDetailActivity.class, app.getIntent(WindowType.ReportDetail, false)).setup();
        assertFalse(item(controller.get(), R.string.WYKRES).isEnabled());

        ReportsActivityTest.clickMenu(controller.get(), app.getString(R.string.ZamowMenuItem));
        // Pausing and resuming stands in for returning from the order window. The chart must stay
        // disabled afterwards.
        controller.pause().resume();

        assertFalse(item(controller.get(), R.string.WYKRES).isEnabled());
    }

    /** An order without its end date is refused with the code's warning; nothing is stored. */
    @Test
    public void orderWithoutEndDateIsRefused() throws Exception {
        WaproMobileApplication app = signIn();
        EntityData data = new EntityData();
        // The request's null argument leaves the end date unset, which is the refused case.
        data.setValue(new Entity(EntityType.ReportValues.getValue()), "ReportRequest", new ReportRequest(1, 2, new java.util.Date(), null, RepRequestStatus.KNotRequested.getValue()));
        app.addContainerData(WindowType.ReportParameter.getValue(), data);
        ReportParameterActivity order = Robolectric.buildActivity(ReportParameterActivity.class, app.getIntent(WindowType.ReportParameter, false)).setup().get();

        findByText(order.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();

        // The warning shown is the R.string.message text.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.message)));
        // The order window stays open after the refusal, and no request with id 2 is stored.
        assertFalse(order.isFinishing());
        assertNull(ReportRequest.find(2));
    }
}
