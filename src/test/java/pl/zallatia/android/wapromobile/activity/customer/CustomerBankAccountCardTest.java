/*
 * Opens a bank account card from the customer card's accounts page, checks that it shows the
 * account number, and deletes the account through the card's menu. The deletion is confirmed by
 * looking the account up again through the repository.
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
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;

/** The bank account card, opened from the "Rachunki" tab of the customer card, and its delete. */
@RunWith(RobolectricTestRunner.class)
public class CustomerBankAccountCardTest {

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
    public void accountCardShowsTheAccountAndDeletesIt() throws Exception {
        CustomerCardActivity customerCard = CustomerCardTest.openCard(app, "Delikatesy Smak");
        // Page 7 is the accounts page (as CustomerCardTest reads it); the customer's first account
        // row is tapped, and the start intent is checked and then used to build the card.
        Intent started = CustomerScreens.tapRow(app, customerCard, 7, 0);
        assertEquals(CustomerBankAccountCardActivity.class.getName(), started.getComponent().getClassName());
        CustomerBankAccountCardActivity card = Robolectric.buildActivity(CustomerBankAccountCardActivity.class, started).setup().get();
        String shown = Screens.texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("12 1020 1026 0000 0002 0000 0002"));

        // Runs the card's Delete menu entry through the shared helper.
        CustomerScreens.deleteFromMenu(card, app.getString(R.string.Delete));

        // The account with AccountId 2 must be gone from the database after the delete.
        assertNull(new CustomerBankAccountRepository(null).find(new EntityIdentity("AccountId", 2)));
    }
}
