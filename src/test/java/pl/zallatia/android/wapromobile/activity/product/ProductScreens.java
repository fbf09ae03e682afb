package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.find;
import static pl.zallatia.android.wapromobile.Screens.texts;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.opt.presentation.activity.ProductListActivity;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/** What the product and scanner tests share: the signed-in demo app, the Products tile's list, the card of a row, waits and view look-ups. */
public final class ProductScreens {

    private ProductScreens() {
    }

    /** The demo database as the splash screen creates it, the demo user signed in as the login screen marks it. */
    public static WaproMobileApplication signIn() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        app.setInitialized(true);
        return app;
    }

    /**
     * A back-office parameter value, as replication brings it: the row, then the app's cached
     * dictionaries reloaded (on the write thread, waited for) and the parameter cache emptied.
     */
    public static void setParameter(int parameterId, String value) throws Exception {
        DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_Parameter (ParameterId, ParameterValue) values (" + parameterId + ", '" + value + "')");
        CachedDictionaryManager.getInstance().initialize();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        ParameterManager.clearCache();
    }

    public static void close() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    /** The Products tile's list, loaded. */
    public static ProductListActivity productList() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, app.getIntent(WindowType.ProductsList, false)).setup().get();
        waitUntil(() -> {
            ListView listView = find(list.getWindow().getDecorView(), ListView.class);
            return listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() > 0;
        });
        return list;
    }

    public static ListView listView(Activity activity) {
        return find(activity.getWindow().getDecorView(), ListView.class);
    }

    /** Position of the first row showing the text, -1 if none. */
    public static int row(ListView listView, String text) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            if (texts(listView.getAdapter().getView(i, null, listView)).contains(text))
                return i;
        return -1;
    }

    /** A tap on the list's row with the product name: the card the list starts for it. */
    public static ProductWarehouseCardActivity openCard(String name) throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        ProductListActivity list = productList();
        ListView listView = listView(list);
        int position = row(listView, name);
        listView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        Intent cardIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductWarehouseCardActivity.class.getName(), cardIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ProductWarehouseCardActivity.class, cardIntent).setup().get();
    }

}
