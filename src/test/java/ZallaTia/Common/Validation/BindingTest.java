package ZallaTia.Common.Validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Controls.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;

/**
 * A control bound to an entity property shows it, follows its changes and writes edits back; only
 * bound properties count as connected (the entities validate only those).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BindingTest {

    @Test
    public void boundLabelFollowsTheContactAndWritesEditsBack() throws Exception {
        CustomerContact contact = new CustomerContact(1, 5, false, "Kierownik", "Anna", "Nowak",
                "22 100 20 30", null, null, "anna@firma.pl", null);
        contact.setState(EntityState.Unchanged);
        Label label = new Label(RuntimeEnvironment.getApplication());

        assertFalse(contact.isConnectionAvailable("FirstName"));
        Binding binding = new Binding(contact, label, "FirstName", "TextValue");
        label.addBinding(binding);

        assertEquals("Anna", label.getTextValue());
        assertTrue(contact.isConnectionAvailable("FirstName"));
        assertFalse(contact.isConnectionAvailable("LastName"));

        contact.setFirstName("Jan");
        assertEquals("Jan", label.getTextValue());
        assertEquals(EntityState.Changed, contact.getState());

        // an edit of the control: its text changes and it reports the change
        label.setTextValue("Ewa");
        label.onPropertyChange("TextValue", "Ewa");
        assertEquals("Ewa", contact.getFirstName());

        label.clearBindings();
        assertFalse(contact.isConnectionAvailable("FirstName"));
        assertNull(binding.getValidatedObject());
        contact.setFirstName("Olga");
        assertEquals("Ewa", label.getTextValue());
    }

    @Test
    public void changeOfAnotherPropertyLeavesTheControlAlone() throws Exception {
        CustomerContact contact = new CustomerContact(2, 5, true, null, "Piotr", "Lis", null, null, null, null, null);
        Label label = new Label(RuntimeEnvironment.getApplication());
        label.addBinding(new Binding(contact, label, "LastName", "TextValue"));

        contact.setFirstName("Paweł");
        assertEquals("Lis", label.getTextValue());
        // a new contact stays New when edited
        assertEquals(EntityState.New, contact.getState());
    }

    @Test
    public void behaviourOfThePropertyReachesTheBoundControl() throws Exception {
        CustomerBankAccount account = new CustomerBankAccount(1, 5, "Bank", null, null, true, null);
        Label bankNumber = new Label(RuntimeEnvironment.getApplication());
        bankNumber.addBinding(new Binding(account, bankNumber, "BankNumber", "TextValue"));
        assertTrue(bankNumber.isEnabled());

        // a valid NRB: the bank number is cut out of it and becomes read-only
        account.setAccountNumber("61 1090 1014 0000 0712 1981 2874");
        assertEquals("10901014", bankNumber.getTextValue());
        assertFalse(bankNumber.isEnabled());

        // a wrong check sum: the field is editable again
        account.setAccountNumber("62 1090 1014 0000 0712 1981 2874");
        assertTrue(bankNumber.isEnabled());
    }
}
