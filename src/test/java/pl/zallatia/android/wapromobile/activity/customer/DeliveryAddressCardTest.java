/*
 * Robolectric test that opens a named customer's card, taps the first row on tab page 4 and checks
 * that the started intent targets the delivery address card. It then builds that card from the
 * intent, looks for the street in its text, deletes it through the "Delete" menu item and its yes
 * answer, and expects the repository to find no delivery address with id 1.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.EntityIdentity;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;

/** The delivery address card, opened from the "Adresy dostawy" tab of the customer card, and its delete. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressCardTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in, so the card can load the demo customer.
        app = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        CustomerScreens.close();
    }

    @Test
    public void addressCardShowsTheAddressAndDeletesIt() throws Exception {
        CustomerCardActivity customerCard = CustomerCardTest.openCard(app, "Sklep Spożywczy \"Pod Lipą\"");
        // Page 4 is the delivery address tab; row 0 is that customer's first address.
        Intent started = CustomerScreens.tapRow(app, customerCard, 4, 0);
        // Only the intent's class name is checked; the card is built from that same intent below.
        assertEquals(DeliveryAddressCardActivity.class.getName(), started.getComponent().getClassName());
        DeliveryAddressCardActivity card = Robolectric.buildActivity(DeliveryAddressCardActivity.class, started).setup().get();
        String shown = Screens.texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("ul. Magazynowa"));

        // deleteFromMenu returns only once the card is finishing.
        CustomerScreens.deleteFromMenu(card, app.getString(R.string.Delete));

        // After the delete, looking up delivery address id 1 must give null.
        assertNull(new DeliveryAddressRepository(null).find(new EntityIdentity("DeliveryAddressId", 1)));
    }
}
