/*
 * Opens the customer list activity on the demo database and checks its contents and its quick
 * search. The list fills its adapter off the main thread, so waitForAdapter alternates idling the
 * main looper with short sleeps until an adapter appears. waitIdle gives the search the same
 * treatment after the text is typed. callSearch reaches the activity's private searchView by
 * reflection and writes into its first child, which must be an EditText. names reads each item as
 * the opt domain Customer, not the wapromobile entity.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Data.SqlClient.DataBaseManager;
import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.presentation.activity.CustomerListActivity;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.user.User;

/** The customer list (Customers tile, WindowType.CustomersList) on the demo data, and its quick search. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListSearchTest {

    @Before
    public void setUp() throws Exception {
        // setUp keeps no field; the test method fetches the same application again from
        // RuntimeEnvironment.
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // What the login screen marks once the demo user is in; windows opened before it go back to the splash.
        app.setInitialized(true);
    }

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void listShowsTheDemoCustomersAndSearchNarrowsIt() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Intent intent = app.getIntent(WindowType.CustomersList, false);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, intent).setup().get();
        // Not finishing shows the list accepted the initialized flag set in setUp.
        assertFalse(list.isFinishing());
        ListView listView = (ListView) list.findViewById(R.id.listViewProducts);
        ListAdapter adapter = waitForAdapter(listView);

        List<String> names = names(adapter);
        assertTrue(names.toString(), names.contains("Delikatesy Smak"));
        assertTrue(names.toString(), names.contains("Sklep Spożywczy \"Pod Lipą\""));
        // Only a lower bound on the count is checked, alongside two named customers.
        assertTrue(names.toString(), names.size() >= 10);

        // onSearchRequested has to come first: it creates the search view that callSearch types
        // into.
        list.onSearchRequested();
        callSearch(list, "Smak");
        shadowOf(Looper.getMainLooper()).idle();
        waitIdle();
        // The adapter is read again from the view rather than reusing the earlier one, and the
        // whole list must equal exactly one name.
        assertEquals("[Delikatesy Smak]", names(listView.getAdapter()).toString());
    }

    private static void callSearch(CustomerListActivity list, String text) throws Exception {
        // Types into the quick-search view that onSearchRequested opened.
        java.lang.reflect.Field field = CustomerListActivity.class.getDeclaredField("searchView");
        // setAccessible is needed because searchView is a private field of CustomerListActivity.
        field.setAccessible(true);
        android.view.ViewGroup searchView = (android.view.ViewGroup) field.get(list);
        ((android.widget.EditText) searchView.getChildAt(0)).setText(text);
    }

    private static ListAdapter waitForAdapter(ListView listView) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds, before the assertion error.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (listView.getAdapter() != null)
                return listView.getAdapter();
            Thread.sleep(50);
        }
        throw new AssertionError("the list was not loaded");
    }

    private static void waitIdle() throws InterruptedException {
        // Ten rounds of 50 ms, about half a second, idling after each sleep so filter results
        // posted meanwhile are applied.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Each item is cast to the opt domain Customer; any other item type would throw
        // ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((Customer) adapter.getItem(i)).getName());
        return names;
    }
}
