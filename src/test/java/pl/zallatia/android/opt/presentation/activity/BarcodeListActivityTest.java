/*
 * Drives the product list through a scan of a code that no product has. With the similar-codes
 * preference on, the list asks whether to show similar codes and then starts BarcodeListActivity
 * for a result. When the chosen code is handed back, the list marks the product that owns it. The
 * test plays both sides of that handshake: it builds the chooser from the recorded intent and
 * feeds the chooser's result intent back into the list.
 */
package pl.zallatia.android.opt.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/** A scanned code no product has: the list offers the similar codes, one is chosen and its product is marked. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeListActivityTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = ProductScreens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        ProductScreens.close();
    }

    @Test
    public void chosenSimilarCodeMarksItsProduct() throws Exception {
        AppConfigurationPref prefs = app.getAppConfigurationPrefs();
        // The preference is set and saved before the list is opened.
        prefs.setValue("preferences_alike_barcodes", true); // the settings' "offer similar codes"
        prefs.Save();
        ProductListActivity list = ProductScreens.productList();
        ListView productsView = ProductScreens.listView(list);

        // The scan arrives as the scanner's broadcast, with the code in the "data" extra. Idling
        // the main looper lets the receiver run and show the question dialog.
        list.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "00000000007"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(question.getWindow().getDecorView()).contains("Brak kodu kreskowego 00000000007 w bazie danych. \nWyświetlić listę podobnych kodów?"));
        // button walks the dialog's view tree for a "Tak" label, ignoring case.
        button(question.getWindow().getDecorView(), "Tak").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric only records the start request. The test checks its target and builds the
        // chooser from that same intent.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BarcodeListActivity.class.getName(), request.intent.getComponent().getClassName());
        BarcodeListActivity barcodes = Robolectric.buildActivity(BarcodeListActivity.class, request.intent).setup().get();
        Screens.waitUntil(() -> ProductScreens.listView(barcodes) != null && ProductScreens.listView(barcodes).getAdapter() != null);
        ListView codesView = ProductScreens.listView(barcodes);
        // Exactly one similar code is offered for 00000000007. Tapping row 0 finishes the chooser
        // with 5900000000007 in the "Barcode" extra.
        assertEquals(1, codesView.getAdapter().getCount());
        codesView.performItemClick(null, 0, 0);
        assertTrue(barcodes.isFinishing());
        assertEquals("5900000000007", shadowOf(barcodes).getResultIntent().getStringExtra("Barcode"));

        // receiveResult passes the chooser's result to the list the way onActivityResult would,
        // using the original request intent so the request is matched.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(barcodes).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ProductListAdapter adapter = (ProductListAdapter) productsView.getAdapter();
        // A non-negative marked position means a row was marked. That row's view, built again
        // through getView, must show the product that owns the chosen code.
        assertTrue(adapter.getMarkedPosition() >= 0);
        assertTrue(Screens.texts(adapter.getView(adapter.getMarkedPosition(), null, productsView)).contains("Płyn do naczyń 1 l"));
    }

    /**
     * Searches depth first for the first TextView (buttons included) whose text equals the given
     * text, ignoring case. It returns null when nothing matches.
     */
    private static View button(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
