package pl.zallatia.android.wapromobile.activity.survey;

import static pl.zallatia.android.wapromobile.Screens.execute;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReportStatus;

/** What the tests of surveys, reports, targets, messages, charts and location share: the signed-in demo app and view look-ups. */
public final class JobScreens {

    private JobScreens() {
    }

    /** The day started as the start-of-day window saves it; the dashboard then holds it as the current day. */
    public static void startDay(WaproMobileApplication app) throws Exception {
        DayReport day = new DayReport();
        day.setDefaults();
        day.persist();
        waitUntil(() -> DayReport.getLastDayReport(DayReportStatus.Opened) != null);
        app.getLastOpenDayReport();
    }

    /** A parameter as the back office sets it: the row changed, then the caches dropped as after a replication. */
    public static void setParameter(ParameterType type, String value) throws Exception {
        execute("update dbo_Parameter set ParameterValue = @Value where ParameterId = @Id", "@Value", value, "@Id", type.getValue());
        ParameterManager.clearCache();
        CachedDictionaryManager.getInstance().initialize(true);
    }

    /** The dashboard opened after login, one of its tiles tapped: the window it starts. */
    public static Intent tapDashboardTile(WaproMobileApplication app, int tile) throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, app.getIntent(WindowType.Dashboard, false)).setup().get();
        View view = dashboard.getWindow().getDecorView().findViewWithTag(tile);
        if (!view.isEnabled())
            throw new AssertionError("tile " + tile + " is locked");
        view.performClick();
        return nextStarted(app);
    }

    /** The database closed once the writes handed to the write thread are done. */
    public static void close() {
        ParameterManager.clearCache();
        try {
            pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Intent nextStarted(WaproMobileApplication app) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The rows of a list window once its data has come. */
    public static ListView list(BaseListActivity activity) throws Exception {
        Field field = BaseListActivity.class.getDeclaredField("_listView");
        field.setAccessible(true);
        ListView list = (ListView) ((MultiRowList) field.get(activity)).getListView();
        waitUntil(() -> {
            ListAdapter adapter = list.getAdapter();
            return adapter != null && adapter.getCount() > 0;
        });
        return list;
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
