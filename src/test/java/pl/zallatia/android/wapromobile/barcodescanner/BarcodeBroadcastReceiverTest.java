package pl.zallatia.android.wapromobile.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.activity.product.ProductScreens.find;
import static pl.zallatia.android.wapromobile.activity.product.ProductScreens.texts;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.opt.presentation.activity.ProductListActivity;
import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter;
import pl.zallatia.android.opt.presentation.control.BarcodeFinderPanel;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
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
}
