/*
 * Adds a contact person to customer 2 through the contact editor and checks how the
 * default-contact flag is handled. Fields are set straight on the editor's private
 * CustomerContact, read by reflection. The wizard's Next triggers the save, and savedContactId
 * turns the finished editor's result into a stored contact id. Both tests end by confirming that
 * customer 2's first default contact is still contact 3. In the first the new contact was left
 * unticked; in the second the user answered no when asked to replace the default.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;

/** A contact person added from the customer card (its "add contact" hands the customer id to the editor). */
@RunWith(RobolectricTestRunner.class)
public class CustomerContactEditTest {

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
     * The Intent carries a CustomerId extra and no ContactId, so the editor starts a new contact
     * for that customer.
     */
    private CustomerContactEditActivity openEditor(int customerId) throws Exception {
        return Robolectric.buildActivity(CustomerContactEditActivity.class, CustomerScreens.open(app,
                WindowType.CustomerContactEdit, EntityType.CustomerContact, "CustomerId", customerId)).setup().get();
    }

    /**
     * The save finishes the editor and stores the row asynchronously, so it polls twice: first for
     * isFinishing, then for the row to be readable. An id of 0 is getIntExtra's default, meaning
     * the result held no contactId, which the positive-id assertion rejects.
     */
    private static int savedContactId(Activity editor) throws Exception {
        Screens.waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        int contactId = shadowOf(editor).getResultIntent().getIntExtra("contactId", 0);
        assertTrue(contactId > 0);
        Screens.waitUntil(() -> CustomerContact.find(contactId) != null);
        return contactId;
    }

    @Test
    public void newContactIsSavedAsNotDefault() throws Exception {
        CustomerContactEditActivity editor = openEditor(2);
        // Setting names on the bound entity avoids typing into each text box; only the position
        // and the default box are driven through their controls.
        CustomerContact contact = (CustomerContact) Screens.field(editor, "_customerContact");
        contact.setFirstName("Jan");
        contact.setLastName("Kowalski");
        // Stanowisko: the rep picks "Kierownik" from the field's list.
        Screens.find(editor.getWindow().getDecorView(), ComboBox.class).performClick();
        // Clicking the combo box opens a dialog whose ListView holds the positions. Each row's
        // text is trimmed and compared, and a matching row is clicked.
        ListView positions = Screens.find(Screens.dialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < positions.getAdapter().getCount(); i++)
            if (Screens.texts(positions.getAdapter().getView(i, null, positions)).trim().equals("Kierownik"))
                positions.performItemClick(null, i, i);

        ((Wizard) Screens.field(editor, "_wizard")).handleNextClicked();

        // Next on the wizard above is what starts the save this waits for.
        int contactId = savedContactId(editor);
        CustomerContact saved = CustomerContact.find(contactId);
        assertEquals("Kowalski", saved.getLastName());
        // Opened again, the contact shows its position.
        CustomerContactEditActivity again = Robolectric.buildActivity(CustomerContactEditActivity.class, CustomerScreens.open(app,
                WindowType.CustomerContactEdit, EntityType.CustomerContact, "ContactId", contactId, "CustomerId", 2)).setup().get();
        // The second editor gets both ContactId and CustomerId, so it loads the stored contact;
        // its combo box text proves "Kierownik" was saved, not just picked.
        assertEquals("Kierownik", Screens.find(again.getWindow().getDecorView(), ComboBox.class).getText().toString());
        assertEquals(Integer.valueOf(2), saved.getCustomerId());
        assertFalse(saved.isDefault());
        // The new contact was never ticked as default, so contact 3 keeps its place as customer
        // 2's first default.
        assertEquals(Integer.valueOf(3), CustomerContact.GetFirstDefaultContact(2).getContactId());
    }

    @Test
    public void secondDefaultContactAsksAndNoKeepsTheOldOne() throws Exception {
        CustomerContactEditActivity editor = openEditor(2);
        CustomerContact contact = (CustomerContact) Screens.field(editor, "_customerContact");
        contact.setFirstName("Jan");
        contact.setLastName("Kowalski");
        // Clicking the box, rather than calling a setter, proves the control writes through to the
        // entity's isDefault.
        CheckBox isDefault = Screens.find(editor.getWindow().getDecorView(), CheckBox.class);
        isDefault.performClick();
        assertTrue(contact.isDefault());

        ((Wizard) Screens.field(editor, "_wizard")).handleNextClicked();

        // Because customer 2 already has a default contact, Next stops on a question dialog
        // instead of finishing the editor.
        Dialog question = Screens.dialog();
        View content = question.getWindow().getDecorView();
        // The question names the customer's present default contact as that, not as the customer.
        assertTrue(Screens.texts(content), Screens.texts(content).contains("Domyślną osobą kontaktową kontrahenta jest już Piotr Wiśniewski."));
        // Answering no still saves the new contact, only without the flag. Both halves are checked
        // below: the new row is not default and contact 3 still is.
        Screens.findByText(content, app.getString(R.string.NIE)).performClick();

        assertFalse(CustomerContact.find(savedContactId(editor)).isDefault());
        assertEquals(Integer.valueOf(3), CustomerContact.GetFirstDefaultContact(2).getContactId());
    }
}
