package pl.zallatia.android.wapromobile.activity.barcodeScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.field;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.Manifest;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.SourceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import pl.zallatia.android.opt.presentation.activity.ProductListActivity;
import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;

/** The camera scanner of the Products list: a code read by the camera comes back as its result and marks its product. */
@RunWith(RobolectricTestRunner.class)
public class CustomCaptureActivityTest {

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
    public void cameraReadCodeComesBackToTheListAndMarksItsProduct() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ProductListActivity list = ProductScreens.productList();
        ListView listView = ProductScreens.listView(list);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_barcode_scanner));
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CustomCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(666, request.requestCode);

        CustomCaptureActivity scanner = Robolectric.buildActivity(CustomCaptureActivity.class, request.intent).setup().get();
        // The camera view decodes a frame and hands its result to the activity's callback.
        BarcodeCallback callback = (BarcodeCallback) field(scanner, "callback");
        // No beep: closing the sound's file descriptor needs java.io opened to reflection, which this JVM does not do.
        ((BeepManager) field(scanner, "beepManager")).setBeepEnabled(false);
        SourceData frame = new SourceData(new byte[64 * 48 * 3 / 2], 64, 48, ImageFormat.NV21, 0);
        frame.setCropRect(new Rect(0, 0, 64, 48));
        callback.barcodeResult(new BarcodeResult(new Result("5900000000001", null, null, BarcodeFormat.EAN_13), frame));
        // The same code read again closes the scanner.
        callback.barcodeResult(new BarcodeResult(new Result("5900000000001", null, null, BarcodeFormat.EAN_13), frame));
        assertTrue(scanner.isFinishing());
        assertEquals(1, shadowOf(scanner).getResultCode());

        shadowOf(list).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        ProductListAdapter adapter = (ProductListAdapter) listView.getAdapter();
        assertTrue(adapter.getMarkedPosition() >= 0);
        assertTrue(texts(adapter.getView(adapter.getMarkedPosition(), null, listView)).contains("Woda mineralna 1,5 l"));
        // A read code (not a cancel) does not open the scanner again.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }
}
