/*
 * Exercises the customer editor in two ways: new, from app.getIntent with WindowType.CustomerEdit,
 * and editing an existing customer, reached through the card's edit menu item. Private editor
 * state is read by reflection through Screens.field: the wizard, the bound Customer and the
 * wizard's step list. The main looper is idled after wizard moves so posted work runs. A save goes
 * from the editor to a summary card started as an activity, then its Save, then its result handed
 * back to the editor, a NIP question, and a reload of the original card. The demo test fills the
 * table to 100 customers and expects the next one refused.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.field;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/** The customer editor (the list's "add", the card's "edit"): an edit shows on the card; empty name and the demo limit refused. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEditTest {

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
    public void emptyNameIsRefusedWithTheRequiredMessage() throws Exception {
        CustomerEditActivity editor = Robolectric.buildActivity(CustomerEditActivity.class,
                app.getIntent(WindowType.CustomerEdit, false)).setup().get();
        Wizard wizard = (Wizard) field(editor, "_wizard");
        // The step index is kept to prove that Next did not advance on a validation error.
        int step = wizard.getCurrentStepIndex();

        wizard.handleNextClicked();
        // Validation feedback is posted to the main looper; idling runs it before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(step, wizard.getCurrentStepIndex());
        assertFalse(editor.isFinishing());
        List<String> messages = new ArrayList<>();
        // The step's errors nest three deep: controls, each control's property validations, and
        // each validation's messages. All of them are flattened into one list.
        Step current = (Step) ((List<?>) field(wizard, "_steps")).get(step);
        for (IValidationInfoSupport control : current.getErrors())
            for (PropertyValidation validation : control.getValidationInfo())
                for (ValidationInfo info : validation.getValidationInfoCollection())
                    messages.add(info.getMessage());
        // The expected text comes from the same helper used to build required-field messages, fed
        // the name field's label, so only the label and helper wording decide the match.
        String expected = EntityValidationHelper.requirementErrorMessage(app.getString(R.string.FieldNameLabel));
        assertTrue(messages + " lacks " + expected, messages.contains(expected));
    }

    /** The card's "edit" menu item, and the editor it opens. */
    private CustomerEditActivity editFromCard(ActivityController<CustomerCardActivity> card) throws Exception {
        RoboMenu menu = new RoboMenu(card.get());
        card.get().onPrepareOptionsMenu(menu);
        // Each item titled with the edit label is selected; starting the editor is recorded by the
        // application's shadow rather than carried out.
        for (int i = 0; i < menu.size(); i++)
            if (app.getString(R.string.MenuCustomerEditLabel).contentEquals(menu.getItem(i).getTitle()))
                card.get().onOptionsItemSelected(menu.getItem(i));
        // getNextStartedActivity takes the Intent off Robolectric's queue, so it is read exactly
        // once here.
        Intent edit = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CustomerEditActivity.class, edit).setup().get();
    }

    @Test
    public void recipientAndSupplierBoxesShowTheirLabelsAndReachTheEditedCustomer() throws Exception {
        CustomerEditActivity editor = editFromCard(CustomerCardTest.cardController(app, "Kawiarnia Arabika"));
        android.view.View root = editor.getWindow().getDecorView();
        // The boxes are found by their visible labels, which also checks that the labels are
        // shown; a missing label leaves null and fails the next assertion.
        android.widget.CheckBox recipient = (android.widget.CheckBox) Screens.findByText(root, app.getString(R.string.RecipientLabel));
        android.widget.CheckBox supplier = (android.widget.CheckBox) Screens.findByText(root, app.getString(R.string.SupplierLabel));
        assertTrue(recipient != null && supplier != null);
        // The stored customer is a recipient and not a supplier, which the two box states mirror.
        assertTrue(recipient.isChecked());
        assertFalse(supplier.isChecked());

        supplier.performClick();

        // The click alone must set isSupplier on the editor's Customer; nothing else touches the
        // entity.
        assertTrue(((Customer) field(editor, "_customer")).isSupplier());
    }

    @Test
    public void editedCustomerShowsOnItsCard() throws Exception {
        ActivityController<CustomerCardActivity> card = CustomerCardTest.cardController(app, "Kawiarnia Arabika");
        CustomerEditActivity editor = editFromCard(card);
        Customer customer = (Customer) field(editor, "_customer");
        customer.setName("Kawiarnia Arabika i Cukiernia");
        customer.setCity("Sopot");

        // Through the wizard's steps to the summary (the card as the last step), and its Save.
        Wizard wizard = (Wizard) field(editor, "_wizard");
        // Next is pressed up to five times, idling after each, until some press starts an
        // activity. That first started activity is expected to be the summary card; if five
        // presses start nothing, summary stays null.
        Intent summary = null;
        for (int i = 0; i < 5 && summary == null; i++) {
            wizard.handleNextClicked();
            shadowOf(Looper.getMainLooper()).idle();
            summary = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(CustomerCardActivity.class.getName(), summary.getComponent().getClassName());
        CustomerCardActivity summaryCard = Robolectric.buildActivity(CustomerCardActivity.class, summary).setup().get();
        Screens.findByText(summaryCard.getWindow().getDecorView(), app.getString(R.string.zapisz)).performClick();
        // Robolectric does not carry a finished activity's result back, so the summary card's
        // result code and Intent are delivered to the editor by hand.
        shadowOf(editor).receiveResult(summary, shadowOf(summaryCard).getResultCode(), shadowOf(summaryCard).getResultIntent());
        // The demo customer's NIP fails the checksum: the editor asks, and "Tak" saves it anyway.
        android.view.View question = Screens.dialog().getWindow().getDecorView();
        assertTrue(Screens.texts(question), Screens.texts(question).contains("8133540226"));
        // Answering yes to the NIP question is what lets the save go ahead and finish the editor.
        Screens.findByText(question, app.getString(R.string.TAK)).performClick();
        Screens.waitUntil(editor::isFinishing);

        // Customer 10 is Kawiarnia Arabika; its city is polled until the stored row shows the
        // edit.
        Screens.waitUntil(() -> "Sopot".equals(Customer.find(10).getCity()));
        // Pausing and resuming the first card makes it show the stored name and city, which the
        // text check then finds.
        card.pause().resume();
        String shown = Screens.texts(card.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Kawiarnia Arabika i Cukiernia") && shown.contains("Sopot,"));
    }

    @Test
    public void editedCustomerKeepsItsCountryCode() throws Exception {
        // The country code is written into the row directly, so "DE" can only reach the editor by
        // loading it from storage.
        DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_Customer SET CountryCode = 'DE' WHERE CustomerId = 10");
        CustomerEditActivity editor = editFromCard(CustomerCardTest.cardController(app, "Kawiarnia Arabika"));
        assertEquals("DE", ((Customer) field(editor, "_customer")).getCountryCode());
    }

    @Test
    public void demoVersionRefusesTheHundredthCustomer() throws Exception {
        assertTrue(app.isDemoVersion());
        // The demo database filled up to 100 customers.
        DatabaseQueryHelper.ExecuteUpdate("WITH RECURSIVE n(i) AS (SELECT 1000 UNION ALL SELECT i + 1 FROM n WHERE i < 1087) "
                + "INSERT INTO dbo_Customer (CustomerId, Name, FullName) SELECT i, 'Klient ' || i, 'Klient ' || i FROM n");
        // The recursive query adds ids 1000 to 1087, which is 88 rows. That reaches 100 only if
        // the demo data already held 12 customers, so this count also guards the starting data.
        assertEquals(100, (int) new pl.zallatia.android.wapromobile.repository.customer.CustomerRepository(null).countCustomers());
        CustomerEditActivity editor = Robolectric.buildActivity(CustomerEditActivity.class,
                app.getIntent(WindowType.CustomerEdit, false)).setup().get();
        Customer customer = (Customer) field(editor, "_customer");
        customer.setName("Klient Ponad Limit");
        customer.setFullName("Klient Ponad Limit");

        // validateCustomer is called directly, skipping the wizard's steps; the limit warning must
        // appear here.
        editor.validateCustomer();

        String warning = Screens.texts(Screens.dialog().getWindow().getDecorView());
        // The expected warning is msgLimitedDemo1 followed by the limit and a full stop, e.g. the
        // resource text plus "100.".
        assertTrue(warning, warning.contains(app.getString(R.string.msgLimitedDemo1) + 100 + "."));
        assertFalse(editor.isFinishing());
        // The count is still 100, so the refused customer was not stored.
        assertEquals(100, (int) new pl.zallatia.android.wapromobile.repository.customer.CustomerRepository(null).countCustomers());
    }

}
