/*
 * Opens a customer's card, follows the contact row it taps to that contact's own card, checks the
 * card shows the person and position, then deletes the contact from the card's menu. Each test
 * signs in first, which yields the application object every helper needs. Afterwards the customer
 * screens are closed so the next test starts with no leftover windows. The delete is checked in
 * the repository, not on screen.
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
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;

/** The contact person's card, opened from the "Osoby" tab of the customer card, and its delete. */
@RunWith(RobolectricTestRunner.class)
public class CustomerContactCardTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        CustomerScreens.close();
    }

    @Test
    public void contactCardShowsThePersonAndDeletesIt() throws Exception {
        CustomerCardActivity customerCard = CustomerCardTest.openCard(app, "Delikatesy Smak");
        // tapRow hands back the Intent the tap started instead of a running activity, so the
        // target class is asserted first and the card is then built from that Intent.
        Intent started = CustomerScreens.tapRow(app, customerCard, 3, 0);
        assertEquals(CustomerContactCardActivity.class.getName(), started.getComponent().getClassName());
        CustomerContactCardActivity card = Robolectric.buildActivity(CustomerContactCardActivity.class, started).setup().get();
        // Screens.texts gathers the text of the whole view tree, so the check below passes
        // wherever on the card the name and position appear.
        String shown = Screens.texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Wiśniewski Piotr") && shown.contains("Właściciel"));

        CustomerScreens.deleteFromMenu(card, app.getString(R.string.Delete));

        // Contact 3 is the person shown above. The repository is asked directly, so a card that
        // only stopped listing the person would not pass.
        assertNull(new CustomerContactRepository(null).find(new EntityIdentity("ContactId", 3)));
    }
}
