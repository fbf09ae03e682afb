/*
 * Robolectric tests of the delivery address editor, opened with window data that holds only a
 * CustomerId, as the customer card hands it on. One test lets the editor copy the customer's own
 * address, advances the wizard and reads the saved row back through the repository. The other
 * types in an address that customer already has and expects a warning while the editor stays open.
 * The test edits the editor's model object, read by reflection, directly, then drives the save
 * with the wizard's next step.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;

/** A delivery address added from the customer card (its "add address" hands the customer id to the editor). */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressEditTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in, so the editor can read the demo customers.
        app = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        CustomerScreens.close();
    }

    /**
     * The window data must be stored before the activity is built; CustomerScreens.open stores it
     * and returns the intent the editor is built from.
     */
    private DeliveryAddressEditActivity openEditor(int customerId) throws Exception {
        return Robolectric.buildActivity(DeliveryAddressEditActivity.class, CustomerScreens.open(app,
                WindowType.DeliveryAddressEdit, EntityType.DeliveryAddress, "CustomerId", customerId)).setup().get();
    }

    @Test
    public void addressTakenFromTheCustomerIsSaved() throws Exception {
        // Customer 2's own address is what the saved row must hold.
        DeliveryAddressEditActivity editor = openEditor(2);
        // "Pobierz adres z danych kontrahenta"
        Screens.find(editor.getWindow().getDecorView(), CheckBox.class).performClick();
        // The editor's own model instance; changes made on it are what the wizard saves.
        DeliveryAddress address = (DeliveryAddress) Screens.field(editor, "_deliveryAddress");
        // Set straight on the model, without typing into a view.
        address.setFirstName("Jan");

        ((Wizard) Screens.field(editor, "_wizard")).handleNextClicked();

        // A valid save makes the wizard step finish the editor.
        Screens.waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // persist() writes on the database thread; the address is the customer's first one.
        DeliveryAddressRepository addresses = new DeliveryAddressRepository(null);
        // Polls until the customer has at least one address.
        Screens.waitUntil(() -> addresses.existsDeliveryAddressForCustomer(2));
        DeliveryAddress saved = addresses.getDeliveryAddressList(new EntityIdentity("CustomerId", 2)).get(0);
        assertEquals(Integer.valueOf(2), saved.getCustomerId());
        // City, postal code, street, number and country are expected to match customer 2's address
        // in the demo data.
        assertEquals("Kraków", saved.getCity());
        assertEquals("30-001", saved.getPostalCode());
        assertEquals("ul. Długa", saved.getStreet());
        assertEquals("12", saved.getLocumNumber());
        assertEquals("PL", saved.getCountryCode());
        // The new address is saved as not the default one (0).
        assertEquals(Integer.valueOf(0), saved.isDefault());
    }

    @Test
    public void sameAddressTwiceIsRefused() throws Exception {
        // Customer 1 already has the address typed below.
        DeliveryAddressEditActivity editor = openEditor(1);
        DeliveryAddress address = (DeliveryAddress) Screens.field(editor, "_deliveryAddress");
        // The customer's address no. 1 in the demo data, as typed again.
        address.setFirstName("Piotr");
        address.setLastName("Wiśniewski");
        address.setFirmName("Sklep Spożywczy \"Pod Lipą\"");
        address.setPhoneNo("22 700 20 01");
        address.setStreet("ul. Magazynowa");
        address.setLocumNumber("1");
        address.setPostalCode("00-001");
        address.setCity("Warszawa");
        address.setRemarks("Rozładunek od zaplecza");

        ((Wizard) Screens.field(editor, "_wizard")).handleNextClicked();

        // A duplicate address leads to a warning dialog instead of a save.
        Dialog warning = Screens.dialog();
        String text = Screens.texts(warning.getWindow().getDecorView());
        assertTrue(text, text.contains(app.getString(R.string.DAERRMSMG)));
        // Runs any queued main-thread work, so a finish posted after the warning would show up in
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
        // The editor stays open, so the user can change the address.
        assertFalse(editor.isFinishing());
    }
}
