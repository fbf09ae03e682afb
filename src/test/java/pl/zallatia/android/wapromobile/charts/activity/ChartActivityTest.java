/*
 * Builds the report detail window for ReportId 1 from container data, waits until its rows have
 * loaded, then finds the chart item in the options menu by its WYKRES title and clicks it. The
 * started ChartActivity is searched depth-first for its ChartView, whose items each carry a Label
 * and a Percent. The test checks that there are three bars and that two of them match the percents
 * of plan the report detail shows as text. The database is closed after each test.
 */
package pl.zallatia.android.wapromobile.charts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.Screens.signIn;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;
import static pl.zallatia.android.wapromobile.activity.survey.JobScreens.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.report.ReportDetailActivity;
import pl.zallatia.android.wapromobile.charts.controls.ChartDetailsItem;
import pl.zallatia.android.wapromobile.charts.controls.ChartView;
import pl.zallatia.android.wapromobile.entity.EntityType;

/** "Chart" on a ready report opens the chart window with one bar a row: its name and the percent of plan. */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so the open database is not carried over.
        close();
    }

    @Test
    public void readyReportChartShowsABarForEachRow() throws Exception {
        WaproMobileApplication app = signIn();
        EntityData report = new EntityData();
        // Only ReportId is set, on a ReportValues entity, before the detail window is built from
        // the intent.
        report.setValue(new Entity(EntityType.ReportValues.getValue()), "ReportId", 1);
        app.addContainerData(WindowType.ReportDetail.getValue(), report);
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, app.getIntent(WindowType.ReportDetail, false)).setup().get();
        // The report rows load in the background, so the window's text is polled until a known
        // customer name appears.
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("Hurtownia Tęcza"));

        RoboMenu menu = new RoboMenu(detail);
        // onPrepareOptionsMenu fills the RoboMenu, so the chart item can be found by its localized
        // title and clicked without an action bar.
        detail.onPrepareOptionsMenu(menu);
        RoboMenuItem chart = null;
        for (int i = 0; i < menu.size(); i++)
            if (app.getString(R.string.WYKRES).contentEquals(menu.getItem(i).getTitle()))
                chart = (RoboMenuItem) menu.getItem(i);
        // Fails here when the prepared menu has no item titled WYKRES.
        assertNotNull(chart);
        chart.click();

        // The click starts ChartActivity through the application, whose queue nextStarted polls.
        Intent open = nextStarted(app);
        assertEquals(ChartActivity.class.getName(), open.getComponent().getClassName());
        ChartActivity window = Robolectric.buildActivity(ChartActivity.class, open).setup().get();
        ChartView view = find(window.getWindow().getDecorView());
        assertNotNull(view);
        List<ChartDetailsItem> bars = view.getItems();
        assertEquals(3, bars.size());
        // Percents are keyed by bar label, so the checks do not depend on bar order.
        Map<String, Double> percents = new HashMap<>();
        for (ChartDetailsItem bar : bars)
            percents.put(bar.Label, bar.Percent);
        // Sales (Value1) against the plan (Value2): 1250 of 1500, as the report detail shows it.
        assertEquals(83.33, percents.get("Sklep Spożywczy \"Pod Lipą\""), 0.01);
        // A row can go over plan: 103.81 is kept as it is and not cut to 100.
        assertEquals(103.81, percents.get("Delikatesy Smak"), 0.01);
        // The detail window shows the same values as text, with two decimals and a percent sign
        // between the " | " separators that texts adds.
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("| 83.33% |") && shown.contains("| 103.81% |"));
        // The chart view sets a minimum height above zero.
        assertTrue(view.getMinimumHeight() > 0);
    }

    /**
     * Returns the first ChartView found depth-first under the given view, or null when the tree
     * has none.
     */
    private static ChartView find(View view) {
        if (view instanceof ChartView)
            return (ChartView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ChartView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
