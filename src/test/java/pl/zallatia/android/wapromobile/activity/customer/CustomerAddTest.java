/*
 * Checks that a customer created in the customer editor is saved and then appears in the customer
 * list. The test opens the editor the same way the list's add action does and fills the bound
 * Customer entity. It then triggers validation and waits for the editor to finish with RESULT_OK
 * and a NewCustomerId extra. Finally it opens the list and looks for that id with the typed name
 * and city.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.field;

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
import org.robolectric.shadows.ShadowToast;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.presentation.activity.CustomerListActivity;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

/** A new customer typed into the editor (as the list's "add" opens it) is saved and shows in the customer list. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddTest {

    @Before
    public void setUp() throws Exception {
        // The demo application built here is read back in the test through RuntimeEnvironment.
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // What the login screen marks once the demo user is in; windows opened before it go back to the splash.
        app.setInitialized(true);
    }

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void savedNewCustomerShowsInTheList() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        CustomerEditActivity editor = Robolectric.buildActivity(CustomerEditActivity.class,
                app.getIntent(WindowType.CustomerEdit, false)).setup().get();
        // Lets the editor's posted start-up work run before checking that no toast was shown.
        shadowOf(Looper.getMainLooper()).idle();
        // The new customer opens without an error (its empty boxes hand their text to the customer).
        assertNull(ShadowToast.getTextOfLatestToast());
        // The editor holds the entity class, while the list rows use the domain model class of the
        // same name, so both are written out in full.
        pl.zallatia.android.wapromobile.entity.customer.Customer customer =
                (pl.zallatia.android.wapromobile.entity.customer.Customer) field(editor, "_customer");
        customer.setName("Hurtownia Nowa Testowa");
        customer.setFullName("Hurtownia Nowa Testowa sp. z o.o.");
        customer.setNip("5261040828");
        // Both NIP fields get the same value.
        customer.setNipl("5261040828");
        customer.setCity("Poznań");

        assertFalse(editor.isFinishing());
        // Validation and saving may finish through posted callbacks, so the loop idles the main
        // looper and sleeps 50 ms, up to 200 times (about 10 s).
        editor.validateCustomer();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // A missing extra reads as 0, so the check below that the id is above 0 also proves the id
        // was returned.
        int newId = shadowOf(editor).getResultIntent().getIntExtra("NewCustomerId", 0);
        assertTrue(newId > 0);

        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                app.getIntent(WindowType.CustomersList, false)).setup().get();
        // The list fills its adapter asynchronously; reading it too early would give null.
        ListAdapter adapter = waitForAdapter((ListView) list.findViewById(R.id.listViewProducts));
        boolean found = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            Customer row = (Customer) adapter.getItem(i);
            // Rows are matched by the new id, so other demo customers with similar names cannot
            // satisfy the check.
            if (row.getCustomerId() == newId) {
                assertEquals("Hurtownia Nowa Testowa", row.getName());
                assertEquals("Poznań", row.getCity());
                found = true;
            }
        }
        assertTrue("new customer " + newId + " not in the list", found);
    }

    /**
     * Idles the main looper before each check so a posted setAdapter can run. It tries up to 300
     * times, 50 ms apart (about 15 s), and fails with an AssertionError if no adapter ever
     * appears.
     */
    private static ListAdapter waitForAdapter(ListView listView) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (listView.getAdapter() != null)
                return listView.getAdapter();
            Thread.sleep(50);
        }
        throw new AssertionError("the list was not loaded");
    }
}
