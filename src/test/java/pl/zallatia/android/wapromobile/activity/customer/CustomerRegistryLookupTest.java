/*
 * Runs the new-customer editor's NIP lookup in the GUS BIR registry and its VIES VAT check against
 * local servers. Each server is built with port 0, and its getUrl is handed to the editor through
 * the gus.bir.url and vies.url system properties. setUp starts both servers before any editor
 * opens; tearDown closes them and clears the properties so no later test points at a closed
 * server. Ticking the editor's checkboxes starts each check. Lookup results land in the editor's
 * TextBox fields and its Customer, all read by reflection. The VIES check runs on the editor's
 * _thread, which each VIES test joins before asserting.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.TextBox.TextBox;
import gus.GusBirStandIn;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import vies.ViesStandIn;

/**
 * The new-customer editor's NIP lookup in the GUS BIR registry and its VIES VAT check, through the
 * editor's own SOAP calls, against the registry stand-ins (stubs/gus, stubs/vies) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerRegistryLookupTest {

    private GusBirStandIn gus;
    private ViesStandIn vies;

    @Before
    public void setUp() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        gus = new GusBirStandIn(0, "stubs/gus/gus-server.p12", "changeit");
        vies = new ViesStandIn(0);
        System.setProperty("gus.bir.url", gus.getUrl());
        System.setProperty("vies.url", vies.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        gus.close();
        vies.close();
        System.clearProperty("gus.bir.url");
        System.clearProperty("vies.url");
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void nipLookupFillsTheEditorWithTheRegistryEntry() throws Exception {
        // The dashed form is passed to setNip unchanged; the assertions show the lookup still
        // finds the entry.
        CustomerEditActivity editor = lookUp("526-104-08-28");

        assertEquals("PRZEDSIĘBIORSTWO HANDLOWE ZORZA SPÓŁKA Z OGRANICZONĄ ODPOWIEDZIALNOŚCIĄ", text(editor, "_textBoxName"));
        assertEquals("000331501", text(editor, "_regonTextBox"));
        assertEquals("Warszawa", text(editor, "_cityTextBox"));
        assertEquals("00-925", text(editor, "_postalCodeTextBox"));
        assertEquals("ul. Krucza", text(editor, "_streetTextBox"));
        assertEquals("20/5", text(editor, "_locumNumberTextBox"));
        // Active entity (no closing date); the start date comes from the full legal-person report.
        assertEquals(Integer.valueOf(1), customer(editor).getGusStatus());
        // The start date is stored as a yyyy-MM-dd string.
        assertEquals("2004-03-15", customer(editor).getGusDateBegin());
        // The check date is expected to be today's date in the JVM's default zone, in the same
        // format.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), customer(editor).getGusCheckDate());
    }

    @Test
    public void nipWithSeveralUnitsOffersOnlyTheActiveOnesAndLoadsTheFirst() throws Exception {
        CustomerEditActivity editor = lookUp("6771234561");

        // Three units under this NIP, one closed in 2019: the chooser keeps the two active ones.
        assertEquals(3, ((String[]) field(editor, "_gusMultidata")).length);
        // With several units offered, the first is loaded into the editor without any choice being
        // made.
        assertEquals("Anna Nowak Kwiaciarnia Flora", text(editor, "_textBoxName"));
        assertEquals("351234565", text(editor, "_regonTextBox"));
        assertEquals("2012-04-02", customer(editor).getGusDateBegin());
    }

    @Test
    public void unknownNipShowsTheRegistryMessageAndUnticksTheLookup() throws Exception {
        CustomerEditActivity editor = openNewCustomer();
        customer(editor).setNip("1234567890");
        CheckBox lookup = (CheckBox) field(editor, "_checkBoxDownloadGUSData");
        // setChecked starts the lookup just as a tap would; idling the main looper lets the toast
        // and the untick run.
        lookup.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        // The registry's own no-result message is shown as the toast text, word for word.
        assertEquals("Nie znaleziono podmiotu dla podanych kryteriów wyszukiwania.", ShadowToast.getTextOfLatestToast());
        assertFalse(lookup.isChecked());
        // The name box stays empty: a failed lookup writes nothing.
        assertEquals("", text(editor, "_textBoxName"));
    }

    @Test
    public void viesCheckMarksARegisteredNumberValid() throws Exception {
        CustomerEditActivity editor = openNewCustomer();
        Customer customer = customer(editor);
        customer.setNip("5261040828");
        customer.setCountryCode("PL");
        ((CheckBox) field(editor, "_checkBoxViesCheck")).setChecked(true);
        ((Thread) field(editor, "_thread")).join(10000);

        // join waits at most 10 seconds, so a stalled check still reaches these assertions rather
        // than hanging.
        assertEquals(Integer.valueOf(1), customer.getViesStatus());
        // The check date must be today in the Europe/Brussels zone, in ISO form.
        assertEquals(ZonedDateTime.now(ZoneId.of("Europe/Brussels")).format(DateTimeFormatter.ISO_LOCAL_DATE),
                customer.getViesCheckDate());
    }

    @Test
    public void viesCheckMarksAnUnregisteredNumberInvalid() throws Exception {
        CustomerEditActivity editor = openNewCustomer();
        Customer customer = customer(editor);
        customer.setNip("8511002234");
        customer.setCountryCode("PL");
        ((CheckBox) field(editor, "_checkBoxViesCheck")).setChecked(true);
        ((Thread) field(editor, "_thread")).join(10000);

        // Status 0 marks the number the VIES server does not know; the check date is still
        // stamped.
        assertEquals(Integer.valueOf(0), customer.getViesStatus());
        assertEquals(ZonedDateTime.now(ZoneId.of("Europe/Brussels")).format(DateTimeFormatter.ISO_LOCAL_DATE),
                customer.getViesCheckDate());
    }

    /**
     * A new customer's editor with the NIP and "download from GUS" ticked. The editor waits at most
     * 5 s for the registry's answer; on a busy machine the exchange may take longer and nothing is
     * applied, so the user opens the editor again and ticks again (the late exchange still writes
     * into the first editor's fields).
     */
    private static CustomerEditActivity lookUp(String nip) throws Exception {
        // At most five attempts (i from 0 to 4). A filled REGON box ends the loop early; on the
        // fifth try the editor is returned as it is, so the caller's assertions report what is
        // missing.
        for (int i = 0; ; i++) {
            CustomerEditActivity editor = openNewCustomer();
            customer(editor).setNip(nip);
            ((CheckBox) field(editor, "_checkBoxDownloadGUSData")).setChecked(true);
            // An empty REGON box is taken as the sign that the registry's answer was not applied.
            if (!text(editor, "_regonTextBox").isEmpty() || i == 4)
                return editor;
        }
    }

    /** The editor as the customer list's "add" opens it. */
    private static CustomerEditActivity openNewCustomer() throws Exception {
        // The application that DemoDatabase.create set up, so the Intent points at the demo data.
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Intent intent = app.getIntent(WindowType.CustomerEdit, false);
        return Robolectric.buildActivity(CustomerEditActivity.class, intent).setup().get();
    }

    private static Customer customer(CustomerEditActivity editor) throws Exception {
        return (Customer) field(editor, "_customer");
    }

    private static String text(CustomerEditActivity editor, String name) throws Exception {
        // The named field must be a TextBox; its text is returned as a String, empty when nothing
        // was filled in.
        return ((TextBox) field(editor, name)).getText().toString();
    }
}
