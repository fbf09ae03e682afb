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
    public void newlandChosenInTheSettingsSendsCodesWithoutPrefixOrSuffixToTheList() throws Exception {
        // The settings screen: Newland chosen as the reader, saved.
        ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class, app.getIntent(WindowType.Configuration, false)).setup().get();
        ((ComboBox) Screens.field(settings, "_readerComboBox")).setSelectedValue(-3);
        View save = Screens.findByText(settings.getWindow().getDecorView(), app.getString(R.string.SaveBtnText));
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
        // As the reader's service sends it: the code in the configured extra (a line end, if any, is trimmed).
        app.sendBroadcast(new Intent(output.getStringExtra("BROADCAST_OUTPUT_ACTION")).putExtra("SCAN_BARCODE1", "5900000000003\n"));
        shadowOf(Looper.getMainLooper()).idle();
        ProductListAdapter adapter = (ProductListAdapter) listView.getAdapter();
        assertTrue(adapter.getMarkedPosition() >= 0);
        assertTrue(texts(adapter.getView(adapter.getMarkedPosition(), null, listView)).contains("Cola 0,5 l"));
        // Cola is kept in both demo warehouses: the finder panel steps between the two rows.
        BarcodeFinderPanel panel = find(list.getWindow().getDecorView(), BarcodeFinderPanel.class);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(texts(panel).contains("1/2 znalezionych"));
    }
}
