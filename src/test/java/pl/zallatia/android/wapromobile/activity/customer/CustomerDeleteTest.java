/*
 * Checks the customer card's delete, undelete and anonymise menu actions by reading
 * dbo_Customer.DeleteProposal with a raw query after each one. menuItem rebuilds the options menu
 * on a RoboMenu, so it reflects what the card offers at that moment. choose picks an item,
 * captures the confirmation dialog's text and optionally clicks an answer. The expected flag
 * values are 1 after a delete, 0 after an undelete and 4 after anonymising. The last test covers
 * route visits: an approved visit blocks the delete, while a visit on an unapproved route is
 * removed along with the customer.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/** Delete, undelete and anonymise from the customer card's menu (the card opened from the customer list). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDeleteTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        CustomerScreens.close();
    }

    /** The card's menu item with this title, or null when the card does not offer it. */
    private MenuItem menuItem(CustomerCardActivity card, int title) {
        // A fresh RoboMenu on each call, filled by onPrepareOptionsMenu, so a null result means
        // the card chose not to offer that action.
        RoboMenu menu = new RoboMenu(card);
        card.onPrepareOptionsMenu(menu);
        // The title is a CharSequence, so the resource string is compared with contentEquals
        // rather than equals.
        for (int i = 0; i < menu.size(); i++)
            if (app.getString(title).contentEquals(menu.getItem(i).getTitle()))
                return menu.getItem(i);
        return null;
    }

    /** Picks the menu item and answers the question that follows with the given button. */
    private String choose(CustomerCardActivity card, int title, String answer) throws Exception {
        card.onOptionsItemSelected(menuItem(card, title));
        Dialog question = Screens.dialog();
        View content = question.getWindow().getDecorView();
        String text = Screens.texts(content);
        // A null answer leaves the dialog open, for a refusal whose text is all that matters.
        if (answer != null)
            Screens.findByText(content, answer).performClick();
        return text;
    }

    private static Integer deleteProposal(int customerId) throws Exception {
        // The id is an int, so concatenating it yields a plain number in the SQL. The scalar is
        // cast to Integer, so the column must come back as one.
        return (Integer) DatabaseQueryHelper.ExecuteScalar("select DeleteProposal from dbo_Customer where CustomerId = " + customerId);
    }

    @Test
    public void deletedCustomerIsMarkedAndCanBeRestored() throws Exception {
        CustomerCardActivity card = CustomerCardTest.openCard(app, "Apteka Zdrowie");
        String question = choose(card, R.string.MenuCustomerDeleteLabel, WaproDictionary.YesDeleteButtonText);
        assertTrue(question, question.contains(app.getString(R.string.CustomerDeleteMessage)));
        Screens.waitUntil(card::isFinishing);
        // Customer 9 is Apteka Zdrowie. The flag is polled because the write can land after the
        // card has finished.
        Screens.waitUntil(() -> Integer.valueOf(1).equals(deleteProposal(9)));

        CustomerCardActivity again = CustomerCardTest.openCard(app, "Apteka Zdrowie");
        // Reopened after the delete, the card no longer offers Delete; the Undelete item picked
        // next must exist for choose to work.
        assertNull(menuItem(again, R.string.MenuCustomerDeleteLabel));
        choose(again, R.string.MenuCustomerUnDeleteLabel, WaproDictionary.YesButtonText);
        Screens.waitUntil(() -> Integer.valueOf(0).equals(deleteProposal(9)));
        // The entity's IsDeleted agrees with DeleteProposal 0 after the undelete.
        assertFalse(Customer.find(9).IsDeleted());
    }

    @Test
    public void anonymisedCustomerCannotBeDeletedOrRestored() throws Exception {
        CustomerCardActivity card = CustomerCardTest.openCard(app, "Kiosk u Zosi");
        String question = choose(card, R.string.MenuCustomerAnonymisationLabel, WaproDictionary.YesButtonText);
        assertTrue(question, question.contains(app.getString(R.string.CustomerAnonymisateMessage)));
        Screens.waitUntil(card::isFinishing);
        // Anonymising customer 5 (Kiosk u Zosi) stores 4 in the same column.
        Screens.waitUntil(() -> Integer.valueOf(4).equals(deleteProposal(5)));

        CustomerCardActivity again = CustomerCardTest.openCard(app, "Kiosk u Zosi");
        // An anonymised customer is offered neither Delete nor Undelete.
        assertNull(menuItem(again, R.string.MenuCustomerDeleteLabel));
        assertNull(menuItem(again, R.string.MenuCustomerUnDeleteLabel));
    }

    @Test
    public void approvedVisitsBlockTheDeleteAndUnapprovedOnesGoWithTheCustomer() throws Exception {
        // Delikatesy Smak has a visit on today's approved route: the delete is refused with the reason.
        CustomerCardActivity blocked = CustomerCardTest.openCard(app, "Delikatesy Smak");
        // No answer is clicked: the refusal has nothing to confirm.
        String reason = choose(blocked, R.string.MenuCustomerDeleteLabel, null);
        // The expected resource text is trimmed so leading or trailing whitespace in it cannot
        // stop the containment match.
        assertTrue(reason, reason.contains(app.getString(R.string.ErrorApprovedNotCommencedVisits).trim()));
        // Customer 2's flag is still 0: the refusal left the row untouched.
        assertEquals(Integer.valueOf(0), deleteProposal(2));

        // Market Osiedlowy Jagódka has one on tomorrow's unapproved route: accepting the warning removes it too.
        CustomerCardActivity warned = CustomerCardTest.openCard(app, "Market Osiedlowy Jagódka");
        String warning = choose(warned, R.string.MenuCustomerDeleteLabel, WaproDictionary.YesDeleteButtonText);
        assertTrue(warning, warning.contains(app.getString(R.string.ErrorNotApprovedNotCommencedVisits).trim()));
        Screens.waitUntil(() -> Integer.valueOf(1).equals(deleteProposal(3)));
        // The route detail found by (2, 3) is gone, showing the unapproved visit was removed
        // together with customer 3.
        assertNull(RouteDetail.find(2, 3));
    }
}
