/*
 * Camera barcode scanner screen that returns one decoded code to the activity that started it.
 * onCreate sets the title, locks the orientation from the camera preference and builds the layout,
 * or starts the splash screen and closes if the application is not initialised yet. onResume and
 * onPause call startCamera and stopCamera. startCamera opens the camera at once if the preview
 * surface exists; otherwise it waits for surfaceCreated, which calls initCamera to apply the flash
 * and create the CaptureActivityHandler. A decode reaches handleDecode, which stops the camera and
 * returns result 1 with the code. startCamera sets result 2 as the default, and onResume returns
 * result 3 when the orientation setting has changed since creation.
 */
package pl.zallatia.android.wapromobile.activity.barcodeScanner;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.Decode.CaptureActivityHandler;
import ZallaTia.Controls.BarcodeScanner.ICaptureActivity;
import ZallaTia.Controls.BarcodeScanner.View.ViewfinderView;
import ZallaTia.Controls.DisplayMeasure;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.util.Collection;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.ActionBarCreator;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * The surface callbacks keep hasSurface in step with the preview surface. The ICaptureActivity
 * getters hand the viewfinder, handler and camera manager to the decoding code.
 */
@Deprecated
public class BarcodeScannerActivity
        extends Activity
        implements SurfaceHolder.Callback, ICaptureActivity {

    private final static int InformationTextColor = Color.rgb(0, 0, 0);
    private final static int InformationMarkTextColor = Color.rgb(112, 193, 255);
    /**
     * The same size is used for the bold highlighted span and for the whole information view.
     */
    private final static float InformationTextSize = 12;

    private final static int TitleBarStartGradientColor = Color.rgb(104, 123, 149);
    private final static int TitleBarEndGradientColor = Color.rgb(29, 58, 98);
    private final static int TitleBarColor = Color.rgb(11, 42, 85);
    /**
     * Translated once, when the class is initialised, and shared by every instance.
     */
    private final static String TitleText = Dictionary.getInstance().translate("a22c5312-a3c5-41b8-886d-80ed54e8fbfc", "Czytnik", ContextType.UserMessage);

    /**
     * Built on first use from the measured title height and then reused by later instances; a
     * different title height later does not rebuild it.
     */
    private static ShapeDrawable TitleBarBackground;
    private static final CharSequence InformationText;

    /**
     * The colours fade from the start colour to the end colour over the top half, then switch to
     * the solid title colour for the bottom half. Example: with height 40, rows 0 to 20 hold the
     * gradient and rows 20 to 40 are solid; CLAMP keeps the edge colours beyond that range.
     */
    private ShapeDrawable getGradient(int height) {
        int colors[] = {TitleBarStartGradientColor, TitleBarEndGradientColor, TitleBarColor, TitleBarColor};
        float positions[] = {0.0F, 0.5F, 0.5F, 1.0F};
        LinearGradient linearGradient = new LinearGradient(0.0F, 0.0F, 0.0F, height, colors, positions, Shader.TileMode.CLAMP);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setShader(linearGradient);
        return shapeDrawable;
    }

    /**
     * With a classic window title view, styles it and gives its parent the gradient background.
     * Without one, an action bar is built through ActionBarCreator.
     */
    private void createTitleBarBackground() {
        View title = this.getWindow().findViewById(android.R.id.title);
        if (title != null) {
            final TextView titleTextView = (TextView) title;
            titleTextView.setTypeface(FontManager.getInstance().getBoldFont());
            titleTextView.setTextSize(14.0F);
            ViewParent parent = title.getParent();
            if (parent instanceof View) {
                final View parentView = (View) parent;
                // Posting defers the work until the parent has been laid out, so getHeight returns
                // its real height rather than 0.
                parentView.post(() -> {
                    if (TitleBarBackground == null)
                        TitleBarBackground = getGradient(parentView.getHeight());

                    titleTextView.setText(TitleText);
                    parentView.setBackground(TitleBarBackground);
                });
            }
        } else {
            ActionBarCreator.create(this, 40);
        }
    }

    /**
     * Uses the action bar's custom view when a visible action bar has one; with a visible action
     * bar but no custom view, nothing is set.
     */
    private void setWindowTitle() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            View customView = actionBar.getCustomView();
            if (customView != null) {
                TextView centerTextView = customView.findViewById(R.id.actionBarLeftTextView);
                centerTextView.setText(TitleText);
            }
        } else {
            this.setTitle(TitleText);
        }
    }

    static {
        // The message has three translated parts; only the middle part gets the highlight colour,
        // the information text size and bold style.
        SpannableStringBuilder ssbInformation = new SpannableStringBuilder();
        ssbInformation.append(Dictionary.getInstance().translate("576bf49c-d688-4dce-9840-60441eb643ea", "Kod zostanie rozpoznany", ContextType.UserMessage));
        ssbInformation.append(SpannableTextUtils.createFormatedText(Dictionary.getInstance().translate("06f6ad9d-1e1b-422b-94ee-850b9287c98a", " automatycznie ", ContextType.UserMessage), InformationMarkTextColor, InformationTextSize, Typeface.BOLD));
        ssbInformation.append(Dictionary.getInstance().translate("1768d586-3d8d-46ad-9adf-82e730219351", "po umieszczeniu go w centralnej części kadru.", ContextType.UserMessage));
        InformationText = ssbInformation;
    }

    /**
     * Non-null only while decoding is set up; stopCamera shuts it down and clears it, and
     * initCamera creates it again.
     */
    protected CaptureActivityHandler handler = null;
    protected ViewfinderView viewfinderView = null;
    protected CameraManager cameraManager = null;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether startCamera can open
     * the camera at once.
     */
    protected boolean hasSurface = false;
    protected Collection<BarcodeFormat> decodeFormats = null;
    protected String characterSet = null;
    private SurfaceView surfaceView;
    private ToggleButton flashButton;
    private WaproMobileApplication application = null;
    private AppConfigurationPref appConfigurationPref = null;
    /**
     * Set only when initCamera finishes without an exception, and cleared by stopCamera;
     * onBackPressed reads it.
     */
    private boolean inScanMode = false;
    private boolean flashOn = false;
    /**
     * While true, the next initCamera on a device with flash loads flashOn from the front-light
     * preference. It is then cleared, so toggles from the button are not overwritten.
     */
    private boolean checkConfigurationFlashOn = true;
    /**
     * Fixed in onCreate; onResume compares it with the current preference.
     */
    private boolean cameraPortrait = true;
    /**
     * Every change of the toggle restarts the camera so the new flash state is applied.
     */
    private final CompoundButton.OnCheckedChangeListener flashButtonCheckedChange = (buttonView, isChecked) -> cameraFlashOn(isChecked);

    /**
     * Re-arms the flash preference read so a value changed in the settings screen applies on the
     * next camera start. Returning false leaves the item unconsumed, so normal menu handling
     * continues.
     */
    private final MenuItem.OnMenuItemClickListener menuConfigurationClickedListener = item -> {
        showConfiguration();
        checkConfigurationFlashOn = true;
        return false;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.createTitleBarBackground();
        this.setWindowTitle();

        application = (WaproMobileApplication) getApplication();
        appConfigurationPref = new AppConfigurationPref(this);
        // A true value for this preference selects landscape, so cameraPortrait is its negation.
        cameraPortrait = !appConfigurationPref.getValue("preferences_camera_portrait", false);
        this.setRequestedOrientation(cameraPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Without an initialised application, the layout is skipped and the splash screen is
        // started instead.
        if (application.isInitialized()) {
            try {
                this.setContentView(R.layout.barcode_scanner);
                this.getWindow().setBackgroundDrawableResource(R.drawable.backgroundv);

                this.surfaceView = findViewById(R.id.preview_view);
                this.viewfinderView = findViewById(R.id.viewfinder_view);

                TextView informationView = findViewById(R.id.information_view);
                informationView.setText(InformationText);
                informationView.setTextColor(InformationTextColor);
                informationView.setTextSize(InformationTextSize);

                this.flashButton = findViewById(R.id.flash_button);
                Drawable buttonDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.button_style_light, null);
                if (buttonDrawable != null)
                    buttonDrawable.setBounds(0, 0, buttonDrawable.getIntrinsicWidth(), buttonDrawable.getIntrinsicHeight());
                this.flashButton.setBackgroundDrawable(buttonDrawable);

                Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.button_camera_flash, null);
                // Portrait shows text labels on the flash toggle. Landscape uses blank labels and
                // shifts the icon right by a scaled 5-pixel margin, also used as the icon padding.
                if (cameraPortrait) {
                    this.flashButton.setTextOn("Wyłącz podświetlenie");
                    this.flashButton.setTextOff("Włącz podświetlenie");
                    if (drawable != null)
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } else {
                    int marginAndPadding = DisplayMeasure.getInstance().scalePixelLength(5);
                    this.flashButton.setTextOn(" ");
                    this.flashButton.setTextOff(" ");
                    this.flashButton.setCompoundDrawablePadding(marginAndPadding);
                    if (drawable != null)
                        drawable.setBounds(marginAndPadding, 0, marginAndPadding + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                this.flashButton.setCompoundDrawables(drawable, null, null, null);
                this.flashButton.setTextColor(InformationTextColor);

                this.flashButton.setOnCheckedChangeListener(flashButtonCheckedChange);

                // A new screen starts with no decoding handler and waits for a fresh surface.
                this.handler = null;
                this.hasSurface = false;

                //Fix labels behind system bars start:
                LinearLayout mainContainer = findViewById(R.id.main_scanner_layout);
                and16Interface(mainContainer);
                //Fix labels behind system bars end.
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
                this.finish();
            }
        } else {

            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            Intent splash = new Intent(application, SplashScreenActivity.class);
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(splash);

            this.finish();
        }
    }

    //Fix labels behind system bars
    private void and16Interface(View _container){
        // Applied only on API 35 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            // Pads the container's top and bottom by the system bar insets and its left and right
            // through v, the same view. Returning CONSUMED stops the insets from reaching child
            // views.
            ViewCompat.setOnApplyWindowInsetsListener(_container, (v, insets) -> {

                Insets insets_system_bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                        .toPlatformInsets();

                if (_container != null) {
                    _container.setPadding(
                            _container.getPaddingLeft(),
                            insets_system_bars.top,
                            _container.getPaddingRight(),
                            insets_system_bars.bottom);
                }

                v.setPadding(insets_system_bars.left, v.getPaddingTop(), insets_system_bars.right, v.getPaddingBottom());

                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference stores landscape as true. A value that differs from the one read in
        // onCreate closes the screen with result 3 and leaves the camera closed.
        boolean cameraOrientationChaged = false;
        boolean cameraLandscape = appConfigurationPref.getValue("preferences_camera_portrait", false);
        boolean _cameraPortrait = !cameraLandscape;
        if (cameraPortrait != _cameraPortrait)
            cameraOrientationChaged = true;

        if (cameraOrientationChaged) {
            Intent intent = new Intent();
            this.setResult(3, intent);
            this.finish();
            return;
        }
        startCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released before the superclass pause runs.
        stopCamera();
        super.onPause();
    }

    /**
     * Each start resets the result to 2, so only handleDecode's result 1 replaces it before the
     * screen closes.
     */
    private void startCamera() {

        //ustawienie domyślnego wyniku skanowania
        this.setResult(2);

        // Created once with the orientation fixed in onCreate and reused across pause and resume.
        if (cameraManager == null) {
            cameraManager = new CameraManager(getApplication(), cameraPortrait);
            viewfinderView.setCameraManager(cameraManager);
        }

        flashButton.setEnabled(cameraManager.hasFlash());

        // Clears the success mark left by a previous decode and re-enables the viewfinder.
        viewfinderView.setOk(false);
        viewfinderView.setEnabled(true);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // With a live surface the camera opens now; otherwise surfaceCreated opens it once the
        // surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * The decoding handler is shut down before the camera driver is closed.
     */
    private void stopCamera() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();

        viewfinderView.setEnabled(false);
        inScanMode = false;

        // The callback is removed only when no surface exists. With a live surface it stays
        // registered so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus and camera hardware keys are consumed here, so they never reach the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back leaves while scanning. Otherwise it closes the camera and restarts it through
        // onResume, which also rechecks the orientation setting, and leaves if scanning still
        // did not start.
        if (inScanMode) {
            finish();
        } else {
            stopCamera();
            onResume();
            if (!inScanMode)
                finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a second surfaceCreated call from opening the driver again while
        // hasSurface is set.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next startCamera wait for a new surface.
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Opens the driver on the surface, applies the flash state and creates the decoding handler if
     * none exists. Any exception is reported and inScanMode stays false after a stopCamera.
     */
    protected void initCamera(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.openDriver(surfaceHolder);
            if (cameraManager.hasFlash()) {

                if (checkConfigurationFlashOn) {
                    checkConfigurationFlashOn = false;
                    flashOn = appConfigurationPref.getValue("preferences_front_light", false);
                }

                // setChecked fires the checked-change listener only when the state actually
                // changes, and that listener restarts the camera through cameraFlashOn.
                if (cameraManager.setFlashOn(flashOn)) {
                    flashButton.setChecked(flashOn);
                } else {
                    // The toast appears only when the flash was wanted but could not be switched
                    // on; the toggle is unchecked either way.
                    if (flashOn) {
                        Toast toast = Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.noFlightComm), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    flashButton.setChecked(false);
                }

            } else {
                flashButton.setChecked(false);
            }

            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet, cameraManager);
            }

            inScanMode = true;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Marks the viewfinder as successful, then stops the camera through onPause before
        // building the result.
        this.viewfinderView.setOk(true);

        onPause();

        // The display form of the parsed result is returned under BarcodeId, and the raw symbology
        // under BarcodeFormat, with result code 1.
        ParsedResult parsedResult = ResultParser.parseResult(rawResult);
        String barcodeID = parsedResult.getDisplayResult();
        BarcodeFormat barcodeFormat = rawResult.getBarcodeFormat();

        Intent intent = new Intent();
        intent.putExtra("BarcodeId", barcodeID);
        intent.putExtra("BarcodeFormat", barcodeFormat);
        setResult(1, intent);
        this.finish();
    }

    @Override
    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    /**
     * The flag is stored first, so the camera restart through initCamera applies the new state.
     */
    private void cameraFlashOn(boolean isCheked) {
        flashOn = isCheked;
        stopCamera();
        startCamera();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every preparation, so it always holds one settings item with id
        // 0.
        menu.clear();
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_settings_double, null);

        MenuItem menuItem;
        menuItem = menu.add(0, 0, 0, R.string.AppSettings);
        menuItem.setIcon(drawable);
        menuItem.setOnMenuItemClickListener(menuConfigurationClickedListener);
        return true;
    }

    /**
     * Passes tab value 3 for the Parameter entity to the Configuration window, then opens that
     * window through the application.
     */
    private void showConfiguration() {

        final EntityData settingsData = new EntityData();
        settingsData.setValue(new Entity(EntityType.Parameter.getValue()), "Tab", 3);

        application.addContainerData(WindowType.Configuration.getValue(), settingsData);
        application.startActivity(WindowType.Configuration);
    }
}
