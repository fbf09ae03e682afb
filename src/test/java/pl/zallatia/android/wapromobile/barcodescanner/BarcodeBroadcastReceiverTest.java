package pl.zallatia.android.wapromobile.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.find;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ZallaTia.Controls.ComboBox.ComboBox;

import pl.zallatia.android.opt.presentation.activity.ProductListActivity;
import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter;
import pl.zallatia.android.opt.presentation.control.BarcodeFinderPanel;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;

/** A Newland reader set up in the scanner settings sends its broadcast; the Products list marks the scanned product. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeBroadcastReceiverTest {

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
    public void configuredReaderBroadcastMarksItsProductInTheList() throws Exception {
        // What the scanner settings save for a Newland reader (a device code below 0 uses the broadcast API).
        BarcodeScannerConfiguration configuration = new BarcodeScannerConfiguration(app);
        configuration.setUseReader(-3);
        configuration.setBroadcastAction("nlscan.action.SCANNER_RESULT");
        configuration.setBroadcastExtra("SCAN_BARCODE1");
        configuration.save();

        ProductListActivity list = ProductScreens.productList();
        ListView listView = ProductScreens.listView(list);

        // As the reader's service sends it: the code in the configured extra, with the reader's line end.
        app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "5900000000003\n"));
        shadowOf(Looper.getMainLooper()).idle();

        ProductListAdapter adapter = (ProductListAdapter) listView.getAdapter();
        int marked = adapter.getMarkedPosition();
        assertTrue(marked >= 0);
        assertTrue(texts(adapter.getView(marked, null, listView)).contains("Cola 0,5 l"));
        // Cola is kept in both demo warehouses: the finder panel steps between the two rows.
        BarcodeFinderPanel panel = find(list.getWindow().getDecorView(), BarcodeFinderPanel.class);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(texts(panel).contains("1/2 znalezionych"));
    }

    @Test
    public void newlandChosenInTheSettingsSendsCodesWithoutPrefixOrSuffixToTheList() throws Exception {
        // The settings screen: Newland chosen as the reader, saved.
        ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class, app.getIntent(WindowType.Configuration, false)).setup().get();
        ((ComboBox) Screens.field(settings, "_readerComboBox")).setSelectedValue(-3);
        View save = findText(settings.getWindow().getDecorView(), app.getString(R.string.SaveBtnText));
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());

        // The reader is told to send its codes as the broadcast the list listens to, with no prefix, suffix or Enter of its own.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent output = null, prefixSuffix = null;
        for (Intent intent : sent)
            if ("ACTION_BAR_SCANCFG".equals(intent.getAction())) {
                if (intent.hasExtra("BROADCAST_OUTPUT_ACTION"))
                    output = intent;
                if (intent.hasExtra("SCAN_PREFIX_ENABLE"))
                    prefixSuffix = intent;
            }
        assertEquals("SCAN_BARCODE1", output.getStringExtra("BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1"));
        assertEquals(0, prefixSuffix.getIntExtra("SCAN_PREFIX_ENABLE", -1));
        assertEquals(0, prefixSuffix.getIntExtra("SCAN_SUFFIX_ENABLE", -1));
        assertEquals(0, prefixSuffix.getIntExtra("EXTRA_SCAN_AUTOENT", -1));

        ProductListActivity list = ProductScreens.productList();
        ListView listView = ProductScreens.listView(list);
        app.sendBroadcast(new Intent(output.getStringExtra("BROADCAST_OUTPUT_ACTION")).putExtra("SCAN_BARCODE1", "5900000000012"));
        shadowOf(Looper.getMainLooper()).idle();
        ProductListAdapter adapter = (ProductListAdapter) listView.getAdapter();
        assertTrue(adapter.getMarkedPosition() >= 0);
        assertTrue(texts(adapter.getView(adapter.getMarkedPosition(), null, listView)).contains("Cukier 1 kg"));
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
