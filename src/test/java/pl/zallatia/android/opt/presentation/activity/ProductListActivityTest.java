package pl.zallatia.android.opt.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.zallatia.android.opt.presentation.control.QuickSearchView;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

/** The Products tile's list on the demo database: every product in each warehouse (23 rows), the search panel, a Sunmi scan. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Initializer.getInstance().initialize(app);
        Initializer.getInstance().initializeElements(InitializeLevel.Database);
        app.setInitialized(true); // as after the login, so the screen does not fall back to the splash
    }

    @Test
    public void listShowsDemoProductsAndSearchNarrowsIt() throws Exception {
        ProductListActivity list = open();
        assertFalse(list.isFinishing());
        ListView listView = waitForCount(list, 23);

        list.onSearchRequested();
        EditText edit = findEdit(list.getWindow().getDecorView());
        assertNotNull(edit);
        edit.setText("Cola");
        waitForCount(list, 2); // Cola is kept in both demo warehouses
        for (int i = 0; i < 2; i++)
            assertTrue(texts(listView.getAdapter().getView(i, null, listView)).contains("Cola 0,5 l"));
    }

    @Test
    public void sunmiScanBroadcastFindsItsProduct() throws Exception {
        ProductListActivity list = open();
        waitForCount(list, 23);
        list.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "5900000000003"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.FOUND) + "\n5900000000003", ShadowToast.getTextOfLatestToast());

        list.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "1234567890128"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.NOTFOUND) + "\n1234567890128", ShadowToast.getTextOfLatestToast());
    }

    private ProductListActivity open() throws Exception {
        Intent intent = app.getIntent(WindowType.ProductsList, false);
        return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
    }

    private static ListView waitForCount(ProductListActivity list, int count) throws InterruptedException {
        ListView listView = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            listView = findList(list.getWindow().getDecorView());
            if (listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() == count)
                return listView;
            Thread.sleep(50);
        }
        throw new AssertionError("list shows " + (listView == null || listView.getAdapter() == null ? "nothing" : listView.getAdapter().getCount()) + ", expected " + count);
    }

    private static ListView findList(View view) {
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

    private static EditText findEdit(View view) {
        if (view instanceof QuickSearchView)
            return (EditText) ((ViewGroup) view).getChildAt(0);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.widget.TextView)
            sb.append(((android.widget.TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
