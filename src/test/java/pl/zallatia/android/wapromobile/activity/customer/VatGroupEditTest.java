/*
 * Robolectric test of the VAT group editor, opened with window data holding a customer entity with
 * CustomerId 5. It picks the group with value 2 in the editor's combo box, advances the wizard and
 * waits for the editor to finish with RESULT_OK. It then reads the customer's links back through
 * the repository and expects exactly one, to group 2, with role 0 and no end date.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerVatGroup;
import pl.zallatia.android.wapromobile.repository.customer.CustomerVatGroupRepository;

/** The VAT group link added from the customer card menu (it hands the customer id to the editor). */
@RunWith(RobolectricTestRunner.class)
public class VatGroupEditTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in, so the combo box can load the demo groups.
        app = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        CustomerScreens.close();
    }

    /**
     * The window data holds a Customer entity, not a VAT group one, carrying only the CustomerId.
     */
    private VatGroupEditActivity openEditor(int customerId) throws Exception {
        return Robolectric.buildActivity(VatGroupEditActivity.class, CustomerScreens.open(app,
                WindowType.VatGroupEdit, EntityType.Customer, "CustomerId", customerId)).setup().get();
    }

    @Test
    public void customerIsLinkedToTheChosenVatGroup() throws Exception {
        VatGroupEditActivity editor = openEditor(5);
        // The editor's combo box, read by reflection so the test can set its value without
        // touching the dropdown.
        ComboBox groups = (ComboBox) Screens.field(editor, "_vatGroupCombo");
        // The demo VAT group is the customer "Delikatesy Smak" (id 2).
        groups.setSelectedValue(2);
        // The selected value must map to the expected display text, which proves the combo loaded
        // the groups.
        assertEquals("Delikatesy Smak", groups.getSelectedText());

        ((Wizard) Screens.field(editor, "_wizard")).handleNextClicked();

        // The save is only checked after the editor has finished with RESULT_OK.
        Screens.waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        List<CustomerVatGroup> links = new CustomerVatGroupRepository(null).getCustomerVatGroupList(5);
        // Customer 5 must end up with exactly one link.
        assertEquals(1, links.size());
        assertEquals(Integer.valueOf(2), links.get(0).getCustomerGroupId());
        // The link is saved with role 0.
        assertEquals(Integer.valueOf(0), links.get(0).getRole());
        // No end date, so the link stays open-ended.
        assertNull(links.get(0).getDateTo());
    }
}
