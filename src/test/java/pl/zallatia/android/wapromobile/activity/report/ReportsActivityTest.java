/*
 * Drives the report-ordering flow under Robolectric. After sign-in and the day start, it builds
 * the reports screen from the dashboard tile's intent and picks the report not yet ordered. It
 * orders that report through the detail screen's menu and the parameter screen's confirmation. It
 * then checks the result twice: once in the stored request, and once in the list after the reports
 * screen resumes. The two static helpers reach a screen's list through a private field, and tap an
 * options-menu item by its title.
 */
package pl.zallatia.android.wapromobile.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.signIn;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;
import static pl.zallatia.android.wapromobile.activity.survey.JobScreens.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;

/** The reports tile: a report not yet ordered is ordered for a date range and shows as ordered. */
@RunWith(RobolectricTestRunner.class)
public class ReportsActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs the shared close helper from the job-screen helpers after every test, pass or fail.
        close();
    }

    @Test
    public void orderedReportChangesItsStatus() throws Exception {
        WaproMobileApplication app = signIn();
        startDay(app);
        // The controller is kept, not just the activity, so the same reports screen can be paused
        // and resumed later to show the new status.
        ActivityController<ReportsActivity> reportsController = Robolectric.buildActivity(ReportsActivity.class, tapDashboardTile(app, 9)).setup();
        ReportsActivity reports = reportsController.get();
        findByText(reports.getWindow().getDecorView(), app.getString(R.string.zestawienia)).performClick();
        // Returns only once the adapter holds at least one row, so the count check below does not
        // race the list's loading.
        ListView rows = list(reports, "_reportList");
        assertEquals(2, rows.getAdapter().getCount());
        // The two reports may come in either order. If row 0 is named "Sprzedaż wg towarów", the
        // other report sits at row 1 and notOrdered is 1; otherwise notOrdered is 0.
        int notOrdered = "Sprzedaż wg towarów".equals(((DataRow) rows.getAdapter().getItem(0)).getValueAsString("Name")) ? 0 : 1;
        assertEquals("Niezamówiony", ((DataRow) rows.getAdapter().getItem(notOrdered)).getValueAsString("Status"));

        // A null view is enough here: the list dispatches the click by position, and the position
        // picks the report to open.
        rows.performItemClick(null, notOrdered, 0);
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, nextStarted(app)).setup().get();
        // The order item is reached through the detail screen's options menu, so the helper below
        // has to build that menu first.
        clickMenu(detail, app.getString(R.string.ZamowMenuItem));
        Intent parameters = nextStarted(app);
        assertEquals(ReportParameterActivity.class.getName(), parameters.getComponent().getClassName());
        ReportParameterActivity order = Robolectric.buildActivity(ReportParameterActivity.class, parameters).setup().get();
        // Saving does not order yet; it raises a confirmation dialog, which the next lines check
        // by its title text and then answer with the yes button.
        findByText(order.getWindow().getDecorView(), app.getString(R.string.SaveBtnText)).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains(app.getString(R.string.OrderRaportTitle)));
        findByText(question.getWindow().getDecorView(), WaproDictionary.YesButtonText).performClick();
        // The parameter screen closes right after the confirmation, before any request is seen in
        // storage.
        assertTrue(order.isFinishing());

        // The request is written off the test thread, so the test polls until the request found
        // under 2 exists before it reads its status.
        waitUntil(() -> ReportRequest.find(2) != null);
        assertEquals(RepRequestStatus.KRequested.getValue(), ReportRequest.find(2).getStatus().intValue());
        // Cycling the reports screen through pause and resume lets it re-read its rows. The wait
        // then polls the same adapter row until its status text changes.
        reportsController.pause().resume();
        waitUntil(() -> "Zamówiony".equals(((DataRow) rows.getAdapter().getItem(notOrdered)).getValueAsString("Status")));
    }

    static ListView list(Activity activity, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the activity's own class, not
        // inherited ones, and throws NoSuchFieldException for an unknown name.
        Field field = activity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The field must hold a MultiRowList; its inner list view is what the test counts and
        // clicks.
        ListView list = (ListView) ((MultiRowList) field.get(activity)).getListView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static void clickMenu(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        // Only onPrepareOptionsMenu fills the fake menu, so only items added there can be found.
        activity.onPrepareOptionsMenu(menu);
        RoboMenuItem found = null;
        // Every item is checked and a later match replaces an earlier one, so with duplicate
        // titles the last one is clicked.
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle()))
                found = (RoboMenuItem) menu.getItem(i);
        // Fails with the searched title as the message when no item matched.
        assertNotNull(title, found);
        found.click();
    }
}
