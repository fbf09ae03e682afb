/*
 * Scanner screen built on a DecoratedBarcodeView that keeps reading codes until it is closed.
 * onCreate locks the orientation from the camera preference and chooses decoders from
 * ConfigurationActivity.SingleScan: 1 reads QR only, any other value reads QR and CODE_39.
 * Decoding then starts in continuous mode and the buttons are added. Each new code is stored in
 * lastText, shown as status text, confirmed with a beep and vibration, and previewed. The
 * overridden finish returns lastText under BarcodeId with result 1. The pause and torch buttons
 * flip isScannerActive and isFlashOn along with the view state.
 */
package pl.zallatia.android.wapromobile.activity.barcodeScanner;

import ZallaTia.Controls.Buttons.Button;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class CustomCaptureActivity
        extends Activity {

    private static final String TAG = "CustomCaptureActivity";

    private DecoratedBarcodeView barcodeView;
    /**
     * The last code read; while it is non-null, finish returns it to the caller.
     */
    private String lastText;
    /**
     * Mirrors whether the pause button has left the scanner running.
     */
    private boolean isScannerActive;
    private boolean isFlashOn;
    private BeepManager beepManager;
    private AppConfigurationPref _appConfigurationPref;


    /**
     * Values are handled case by case: only 1 limits decoding to QR and blocks setScanOnOff, only
     * 0 adds the pause button, and any positive value closes the screen after the first new code.
     */
    private int SingleScan = 0;

    //Fix labels behind system bars
    private void and16Interface(View _container){
        // Unlike the top padding, only the bottom padding of the container is taken from the
        // system bars, with left and right set through v.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            ViewCompat.setOnApplyWindowInsetsListener(_container, (v, insets) -> {

                Insets insets_system_bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                        .toPlatformInsets();

                if (_container != null) {
                    _container.setPadding(
                            _container.getPaddingLeft(),
                            _container.getPaddingTop(),
                            _container.getPaddingRight(),
                            insets_system_bars.bottom);
                }

                v.setPadding(insets_system_bars.left, v.getPaddingTop(), insets_system_bars.right, v.getPaddingBottom());

                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A missing text, or the same code read again, closes the screen; an earlier code
            // stored in lastText is still returned by finish.
            if (result.getText() == null || result.getText().equals(lastText)) {
                finish();
                return;
            }

            lastText = result.getText();
            // finish only requests the close, so the status text, beep and preview below still run
            // for this code.
            if (SingleScan > 0)
                finish();

            barcodeView.setStatusText(result.getText());

            beepManager.playBeepSoundAndVibrate();

            //Preview of the scanned barcode
            ImageView imageView = (ImageView) findViewById(R.id.barcodePreview);
            // The preview image shows the captured frame with the detected result points drawn in
            // yellow.
            imageView.setImageBitmap(result.getBitmapWithResultPoints(Color.YELLOW));
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_scanner);

        _appConfigurationPref = new AppConfigurationPref(this);
        // A true value for this preference means landscape, matching BarcodeScannerActivity.
        boolean cameraLandscape = _appConfigurationPref.getValue("preferences_camera_portrait", false);
        boolean _cameraPortrait = !cameraLandscape;
        CustomCaptureActivity.this.setRequestedOrientation(_cameraPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        barcodeView = findViewById(R.id.barcode_scanner);

        SingleScan = ConfigurationActivity.SingleScan;
        if (SingleScan == 1) {
            List<BarcodeFormat> decodFormats = Arrays.asList(BarcodeFormat.QR_CODE);
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(decodFormats));

        } else {
            List<BarcodeFormat> decodFormats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(decodFormats));
        }
        // Intent settings are applied before continuous decoding starts delivering results to the
        // callback.
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(callback);
        initButtons();
        beepManager = new BeepManager(this);
    }

    /**
     * Builds the buttons in code and appends them to buttonsLayout; the pause button is created in
     * every mode but only wired and added when SingleScan is 0.
     */
    private void initButtons() {
        final String txtStopScan = getResources().getString(R.string.stopScan);
        final String txtStartScan = getResources().getString(R.string.nextScan);
        isScannerActive = true;
        final Button buttonPauseResume = new Button(this);
        if (SingleScan == 0) {
            buttonPauseResume.setText(txtStopScan);
            buttonPauseResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setScanOnOff();
                    if (isScannerActive)
                        buttonPauseResume.setText(txtStopScan);
                    else
                        buttonPauseResume.setText(txtStartScan);
                }
            });
        }

        final String txtFlashOff = getResources().getString(R.string.lightOff);
        final String txtFlashOn = getResources().getString(R.string.lightOn);
        isFlashOn = false;
        isFlashOn = _appConfigurationPref.getValue("preferences_front_light", false);
        final Button buttonFlashOnOff = new Button(this);
        buttonFlashOnOff.setText(txtFlashOn);
        buttonFlashOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setFlashOnOff();
                if (isFlashOn)
                    buttonFlashOnOff.setText(txtFlashOff);
                else
                    buttonFlashOnOff.setText(txtFlashOn);
            }
        });
        if (_appConfigurationPref.getValue("preferences_front_light", false)) {
            barcodeView.setTorchOn();
            buttonFlashOnOff.setText(txtFlashOff);
        }

        final LinearLayout buttonsLayout = findViewById(R.id.buttonsLayout);
        if (SingleScan == 0)
            buttonsLayout.addView(buttonPauseResume);
        buttonsLayout.addView(buttonFlashOnOff);

        //Fix labels behind system bars
        and16Interface(buttonsLayout);
    }

    /**
     * Has no effect in single-scan mode; otherwise it pauses or resumes the camera and flips the
     * flag.
     */
    public void setScanOnOff() {
        if (this.SingleScan == 1)
            return;

        if (isScannerActive)
            barcodeView.pause();
        else
            barcodeView.resume();

        isScannerActive = !isScannerActive;
    }

    /**
     * The flag is flipped after the torch call, so the click handler reads the new state when it
     * sets the label.
     */
    public void setFlashOnOff() {
        if (isFlashOn)
            barcodeView.setTorchOff();
        else
            barcodeView.setTorchOn();

        isFlashOn = !isFlashOn;
    }

    /**
     * Requests one more decode through the same callback used for continuous scanning.
     */
    public void triggerScan(View view) {
        barcodeView.decodeSingle(callback);
    }

    /**
     * A result is set only when a code was read; without one, the activity's existing result is
     * left in place.
     */
    @Override
    public void finish() {
        if (lastText != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("BarcodeId", lastText);
            setResult(1, resultIntent);
        }

        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are offered to the barcode view first; the default handling runs only when
        // the view does not consume them.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
