/*
 * Covers adding a customer bank account through the editor that the customer card opens with a
 * CustomerId. typeAccount opens the editor for a customer and fills the bound account entity. The
 * wizard's next step then saves it. saved waits for the editor to close and for the new row to be
 * stored, and returns the row found by its bank name. The first test covers a customer with no
 * accounts; the second covers a customer that already has a default account, where marking the new
 * one as default raises a confirmation question.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;

/** A bank account added from the customer card (its "add bank account" hands the customer id to the editor). */
@RunWith(RobolectricTestRunner.class)
public class CustomerBankAccountEditTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        CustomerScreens.close();
    }

    /**
     * The editor receives the customer id the same way the card's add action passes it, and the
     * account gets a fixed bank name and NRB.
     */
    private CustomerBankAccountEditActivity typeAccount(int customerId) throws Exception {
        CustomerBankAccountEditActivity editor = Robolectric.buildActivity(CustomerBankAccountEditActivity.class, CustomerScreens.open(app,
                WindowType.CustomerBankAccountEdit, EntityType.CustomerBankAccount, "CustomerId", customerId)).setup().get();
        CustomerBankAccount account = (CustomerBankAccount) Screens.field(editor, "_customerBankAccount");
        account.setBankName("Bank Testowy");
        account.setAccountNumber("61 1090 1014 0000 0712 1981 2874");
        return editor;
    }

    /**
     * Reads the customer's accounts straight from the repository.
     */
    private static List<IEntityElement> accounts(int customerId) throws Exception {
        return new CustomerBankAccountRepository(null).getEntityList(new EntityIdentity("CustomerId", customerId));
    }

    /**
     * After the editor finishes, the save may still be on its way, so this waits until the count
     * passes the expected prior count. For customer 9 the wait is for more than 0 rows; for
     * customer 2 it is for more than 1 row. The account is then picked by its test bank name.
     */
    private static CustomerBankAccount saved(int customerId, CustomerBankAccountEditActivity editor) throws Exception {
        Screens.waitUntil(editor::isFinishing);
        Screens.waitUntil(() -> accounts(customerId).size() > (customerId <= 8 ? 1 : 0));
        for (IEntityElement element : accounts(customerId))
            if ("Bank Testowy".equals(((CustomerBankAccount) element).getBankName()))
                return (CustomerBankAccount) element;
        throw new AssertionError("not saved");
    }

    @Test
    public void firstAccountOfACustomerIsSavedWithTheBankNumberFromTheNrb() throws Exception {
        // Customer 9 starts with no accounts, so this is its first.
        CustomerBankAccountEditActivity editor = typeAccount(9);
        CustomerBankAccount account = (CustomerBankAccount) Screens.field(editor, "_customerBankAccount");
        // A valid NRB gives the bank's number (digits 3-10), read-only.
        assertEquals("10901014", account.getBankNumber());

        ((Wizard) Screens.field(editor, "_wizard")).handleNextClicked();

        CustomerBankAccount saved = saved(9, editor);
        assertEquals("61 1090 1014 0000 0712 1981 2874", saved.getAccountNumber());
        assertEquals("10901014", saved.getBankNumber());
        // The account stays non-default because the default box was never ticked.
        assertFalse(saved.isDefault());
    }

    @Test
    public void secondDefaultAccountAsksAndYesSavesItAsDefault() throws Exception {
        // Customer 2 already has a default account.
        CustomerBankAccountEditActivity editor = typeAccount(2);
        // Ticks the editor's checkbox, asking for the new account to be made the default.
        Screens.find(editor.getWindow().getDecorView(), CheckBox.class).performClick();

        ((Wizard) Screens.field(editor, "_wizard")).handleNextClicked();

        // Saving stops at a question instead of finishing.
        Dialog question = Screens.dialog();
        String text = Screens.texts(question.getWindow().getDecorView());
        // The question names the customer's present default account as that, not as the customer.
        assertTrue(text, text.contains("Domyślnym rachunkiem bankowym kontrahenta jest już Bank Demo S.A. 10201026."));
        // Answering Yes lets the save go on with the new account as the default.
        Screens.findByText(question.getWindow().getDecorView(), pl.zallatia.android.wapromobile.WaproDictionary.YesButtonText).performClick();

        assertTrue(saved(2, editor).isDefault());
    }
}
