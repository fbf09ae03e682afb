/*
 * These tests check what the barcode finder panel does with a scanned code that no list item has,
 * inside a signed-in app. Before each test a panel is built on a fresh Robolectric activity. Its
 * items listener never adds an item, so each scan falls through to the panel's not-found rules.
 * Its mark listener records every code passed to the weight handler in weightCodes. The tests then
 * check either that list or the latest toast, and ProductScreens.close() runs after each one.
 */
package pl.zallatia.android.opt.presentation.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/** The finder's rules for a code no list item has: weight codes go to the weight handler, deleted codes are named as such. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeFinderPanelTest {

    /**
     * The signed-in application, kept so a test can change its configuration preferences.
     */
    private WaproMobileApplication app;
    private BarcodeFinderPanel panel;
    /**
     * Codes the panel handed to tryHandleWieghtCode, in order; a new list for each test instance,
     * so it starts empty.
     */
    private final List<String> weightCodes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = ProductScreens.signIn();
        panel = new BarcodeFinderPanel(Robolectric.buildActivity(Activity.class).setup().get());
        // selectList is left untouched, so the panel finds no matching item for any scanned code.
        panel.setGetItemsListener((barcode, selectList) -> { }); // the list has no item with the code
        panel.setSelectedListener(new BarcodeFinderMarkItemListener() {
            public boolean onMark(int position, boolean isChecked, String barcode) { return true; }
            public boolean userSelectOption(int selectedOption, boolean isChecked, String barcode) { return true; }
            // ArrayList.add always returns true, so the handler both records the code and reports
            // it as handled.
            public boolean tryHandleWieghtCode(String barcode) { return weightCodes.add(barcode); }
            public boolean handleSelectedItemChanged(int position, boolean selected) { return true; }
        });
    }

    @After
    public void tearDown() throws Exception {
        ProductScreens.close();
    }

    @Test
    public void thirteenDigitCodeStartingWithTwoGoesToTheWeightHandler() throws Exception {
        // The weight path gives false from handleBarcodeScanned and shows no toast; the code
        // reaches the handler exactly once.
        assertFalse(panel.handleBarcodeScanned(false, "2001001012345", null));
        assertEquals(List.of("2001001012345"), weightCodes);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withWeightCodesSwitchedOffTheCodeIsNotFound() throws Exception {
        AppConfigurationPref prefs = app.getAppConfigurationPrefs();
        // Switches the weight-barcode preference off and saves it before the scan, so the same
        // code no longer counts as a weight code.
        prefs.setValue("preferences_wagowe_barcodes", false);
        prefs.Save();
        panel.handleBarcodeScanned(false, "2001001012345", null);
        // The handler was not called; the panel shows its not-found toast with the bare code
        // instead.
        assertEquals(0, weightCodes.size());
        assertEquals("Brak kodu kreskowego 2001001012345 w bazie danych.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeDeletedOnTheDeviceIsNamedAsDeleted() throws Exception {
        // Removes barcode record 5 through the repository before scanning; the toast is expected
        // to carry the deleted marker right after the code.
        new BarcodeRepository(null).deleteBarcode(5);
        panel.handleBarcodeScanned(false, "5900000000005", null);
        assertEquals("Brak kodu kreskowego 5900000000005(Usunięty) w bazie danych.", ShadowToast.getTextOfLatestToast());
    }
}
