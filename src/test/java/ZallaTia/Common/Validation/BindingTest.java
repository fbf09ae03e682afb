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

        System.out.println("DBG set=" + ZallaTia.Common.PropertyAccessor.setValue(contact, "FirstName", "Zyta") + " now=" + contact.getFirstName()+" label="+label.getTextValue());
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
}
