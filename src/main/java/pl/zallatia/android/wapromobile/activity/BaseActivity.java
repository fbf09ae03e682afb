/*
 * Serves as the common base for the app's screens. On creation it applies the saved language,
 * sends any screen other than LoginActivity to the splash screen while the application is not
 * initialized, and registers the screen with the application under a unique id. Lifecycle
 * callbacks drive the registered listeners, background tasks, GPS processors and an optional
 * periodic memory check. Back and search keys pass through ordered listener lists before default
 * handling. Barcode input comes either from a Honeywell reader shared statically between screens,
 * claimed on resume and released on pause, or from key presses on device models recognised from
 * system properties. Options and popup menus are built from views in the content tree, and message
 * dialogs are created once and reused.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Common.OnSearchButtonPressed;
import ZallaTia.Common.RefreshManager;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;
import pl.zallatia.android.wapromobile.activity.document.BaseListDocumentActivity;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportProcessor;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

/**
 * Subclasses depend on the lifecycle order: onCreate creates the preferences manager, scanner
 * configuration and memory-check handler that later callbacks use, and onStop and onPause drop
 * listeners and bindings when the screen is finishing.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        IActivity,
        BarcodeReader.BarcodeListener,
        BarcodeReader.TriggerListener
{
    /**
     * Text size for the window title view, passed to TextView.setTextSize(float), which reads it
     * as scaled pixels.
     */
    private static final float TitleBarTextFontSize = 14;
    /**
     * ARGB colours for the title bar: the first two blend over the top half and the third fills
     * the bottom half (see getGradient).
     */
    private static final int _titleBarStartGradientColor = 0xFF687B95;
    private static final int _titleBarEndGradientColor = 0xFF1D3A62;
    private static final int _titleBarColor = 0xFF0B2A55;
    /**
     * Parent of the platform title view, found in createTitleBarBackground; stays null when the
     * window has no such view, and showTitle then has nothing to change.
     */
    public View _titleBar;
    public final static String KEY_DELIVERY_ADDRESS_ADDED = "preferences_delivery_address_added";

    protected View _contentView;
    private OnActivityResult _activityResult;
    private OnActivityStateChanged _activityStateChanged;
    protected OnOrientationChanged _onOrientationChanged;
    private boolean _loadBackgroundDrawable;
    /**
     * Last orientation seen; onConfigurationChanged compares against it so the background and the
     * listener run only on a real change.
     */
    protected int _lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    protected String _title = null;

    /**
     * Id returned by the application's addActivity in onCreate and passed back to removeActivity
     * in onDestroy; stays 0 when the intent carries no extras.
     */
    protected int _uniqueContainerId;
    /**
     * -1 until onCreate takes the initialized path, which sets it to 0.
     */
    private int _containerBaseViewId = -1;
    private int _commandContainerId;
    private int _uniqueCommandContainerId;
    /**
     * Reported to the application through removeActivity when the screen is destroyed; set through
     * setSuccess.
     */
    protected boolean _success = false;
    /**
     * When true, handleBackKey treats the back key as consumed even if no listener handled it, so
     * back does not leave the screen.
     */
    protected boolean _ignoreBackKey = false;

    protected Button _openMenuButton = null;
    /**
     * Kept separately so the chosen visibility is stored even when _titleBar is null.
     */
    private int _titleBarVisibility = android.view.View.VISIBLE;

    /**
     * Created on first use by the showMessageDialog overloads and reused afterwards; both dialogs
     * are closed in onDestroy.
     */
    protected MessageDialog _simpleDialog = null;
    protected MessageDialog _askDialog = null;

    /**
     * Created only on the initialized path of onCreate, so onStart and onStop check it for null.
     */
    private Handler timerLowMemoryHandler = null;
    /**
     * Tick counter: the memory check does its work on every second tick of the 500 ms timer,
     * roughly once a second.
     */
    private int currentTime = 0;
    /**
     * Last low-memory text shown, so the same percentage is not toasted again on each check.
     */
    private String oldMessage = "";

    /**
     * Cleared on pause and set again on resume, but only while an OnActivityStateChanged listener
     * is set; true by default.
     */
    private boolean taskCanDoWork = true;

    /**
     * Background tasks whose progress display follows this screen's pause, resume and destroy; see
     * onPauseTasks, onResumeTasks and onDestroyTasks.
     */
    private final List<DataTask> tasks = new ArrayList<>();
    /**
     * Created in onCreate before the initialization guard, so it is set whenever the later
     * lifecycle callbacks run.
     */
    private BarcodeScannerConfiguration _barcodeScannerConf = null;

    /**
     * Periodic memory check posted by onStart and removed in onStop; it reposts itself every 500
     * ms except after the critical message.
     */
    private final Runnable timerLowMemoryTask = new Runnable()
    {
        @Override
        public void run()
        {
            String newMessage = "";

            int duration = 0;
            int color = Color.RED;

            // The first tick only counts up; the second resets the counter and does the check.
            if(currentTime < 1)
                currentTime++;
            else
            {
                currentTime = 0;
                Runtime runtime = Runtime.getRuntime();
                final long maxMemory = runtime.maxMemory();
                // Used heap is allocated minus free; each threshold below compares it against the
                // heap limit.
                final long currentMemory = runtime.totalMemory() - runtime.freeMemory();

                // Within 6 MB of the limit the screen is finished and a long critical message is
                // prepared. Example: limit 256 MB, used 252 MB exceeds 250 MB and takes this
                // branch.
                if(currentMemory > maxMemory - (6 * 1024 * 1024)) //free memory 6mb
                {
                    BaseActivity.this.finish(); //finish activity
                    newMessage = getResources().getString(R.string.CRITICAL_MEMORY_MSG);
                    duration = Toast.LENGTH_LONG;
                }
                else if(currentMemory > maxMemory - (12 * 1024 * 1024)) //free memory 12mb
                {
                    // Within 12 MB: short red warning showing the used share as an integer
                    // percentage, e.g. 246 MB of 256 MB gives 96.
                    duration = Toast.LENGTH_SHORT;
                    newMessage = String.format(BaseActivity.this.getResources().getString(R.string.LOW_MEMORY_MESSAGE), ((currentMemory * 100) / maxMemory));
                }
                else if(currentMemory > maxMemory - (18 * 1024 * 1024)) //free memory 18mb
                {
                    // Within 18 MB: the same message in yellow. Example: 240 MB used of 256 MB is
                    // above 238 MB but not above 244 MB, and shows as 93 percent.
                    duration = Toast.LENGTH_SHORT;
                    newMessage = String.format(BaseActivity.this.getResources().getString(R.string.LOW_MEMORY_MESSAGE), ((currentMemory * 100) / maxMemory));
                    color = Color.YELLOW;
                }

                // Only a non-empty message that differs from the last one is shown; the spans make
                // the whole text coloured and 1.2 times larger.
                if(newMessage.length() > 0 && !newMessage.equals(oldMessage))
                {
                    SpannableString ss = new SpannableString(newMessage);
                    ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new RelativeSizeSpan(1.2f), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getBaseContext(), ss, duration).show();
                    // Asks for a garbage collection after each shown message.
                    System.gc();

                    // Toast.LENGTH_LONG is 1 and LENGTH_SHORT is 0, so after the critical message
                    // the method returns without rescheduling and without recording the text;
                    // warnings fall through, are remembered and the timer continues.
                    if(duration != 0)
                        return;

                    oldMessage = newMessage;
                }
            }

            // Reached on every path except the critical one, keeping the check alive until onStop
            // removes it.
            timerLowMemoryHandler.postDelayed(timerLowMemoryTask, 500);
        }
    };

    /**
     * Picks the landscape or portrait window background; called only when the loadBackground extra
     * was set.
     */
    private void changeBackground(int orientation)
    {
        Drawable drawable;
        Resources resources = getResources();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            drawable = ResourcesCompat.getDrawable(resources, R.drawable.backgroundh, null);
        else
            drawable = ResourcesCompat.getDrawable(resources, R.drawable.backgroundv, null);

        getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * Builds a vertical gradient over the given height. The repeated 0.5 stop makes a hard edge:
     * start to end colour across the top half, then solid _titleBarColor below. Example: height 40
     * blends over pixels 0 to 20 and is flat from 20 to 40.
     */
    private ShapeDrawable getGradient(int height)
    {
        float positionsFloat[] = new float[] { 0.0f, 0.5f, 0.5f, 1.0f };

        LinearGradient linearGradient = new LinearGradient(
                0,
                0,
                0,
                height,
                new int[]
                        { _titleBarStartGradientColor, _titleBarEndGradientColor, _titleBarColor,
                                _titleBarColor },
                positionsFloat,
                Shader.TileMode.CLAMP);

        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(linearGradient);
        return shape;
    }

    /**
     * Styles the platform title text view as bold, single-line and ellipsized at the end, and
     * paints its parent with the gradient; does nothing when the window has no title view.
     */
    private void createTitleBarBackground()
    {
        View search = getWindow().findViewById(android.R.id.title);
        if (search != null)
        {
            TextView backField = (TextView) search;
            backField.setTypeface(FontManager.getInstance().getBoldFont());
            backField.setTextSize(TitleBarTextFontSize);
            backField.setEllipsize(TextUtils.TruncateAt.END);
            backField.setSingleLine();
            ViewParent parent = search.getParent();
            if (parent instanceof  View)
            {
                _titleBar = (View)parent;
                // Posted so the height is read later on the UI thread, after layout; read
                // immediately it can still be 0, which would give a gradient with no height.
                _titleBar.post(() ->
                {
                    _titleBar.setBackgroundDrawable(getGradient(_titleBar.getHeight()));
                });
            }
        }
    }

    /**
     * Forces the soft keyboard shown or hidden through the window's soft input mode rather than
     * through InputMethodManager.
     */
    public void showKeyboard(boolean state)
    {
        if (state)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        else
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reports to ExceptionHandler with a null exception and returns 0.
     */
    @Override
    public int getContainerId()
    {
        ExceptionHandler.handleException(null);

        return 0;
    }

    @Override
    public int getContainerBaseViewId()
    {
        return this._containerBaseViewId;
    }

    @Override
    public int getUniqueContainerId()
    {
        return _uniqueContainerId;
    }

    @Override
    public int getUniqueCommandContainerId()
    {
        return _uniqueCommandContainerId;
    }

    /**
     * Decoder settings applied to the Honeywell reader once it exists: enables the listed
     * symbologies, disables the others, caps Code 39 at 10 characters and uses TIME_OUT as the
     * decoder timeout. Keys are Honeywell property names given as strings.
     */
    public Map<String,Object> getHoneywellScannerProperties() {

        final int TIME_OUT = 400;
        Map<String, Object> properties = new HashMap<>();

        properties.put("DEC_CODE128_ENABLED", true);
        properties.put("DEC_GS1_128_ENABLED", true);
        properties.put("DEC_QR_ENABLED", true);
        properties.put("DEC_CODE39_ENABLED", true);
        properties.put("DEC_DATAMATRIX_ENABLED", true);


        // set decoding options
        properties.put("DEC_UPCA_ENABLE", true);
        properties.put("DEC_EAN13_ENABLED", true);
        properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
        properties.put("DEC_AZTEC_ENABLED", false);
        properties.put("DEC_CODABAR_ENABLED", false);
        properties.put("DEC_I25_ENABLED", false);
        properties.put("DEC_PDF417_ENABLED", false);
        properties.put("DEC_CODE39_MAX_LENGTH", 10);
        properties.put("DEC_WINDOW_MODE", true);
        properties.put("NTF_BAD_READ_ENABLED",
                true);

        properties.put("DEC_DECODER_TIMEOUT", TIME_OUT);
        return properties;
    }

    /**
     * Static, so one reader is shared by all screens; _ownBarcodeReader records which instance
     * created it, so only that instance closes it in onDestroy.
     */
    public static BarcodeReader barcodeReader;
    private com.honeywell.aidc.AidcManager managerAidc;
    private BarcodeReader _ownBarcodeReader = null;
    /**
     * Creates the Honeywell manager asynchronously; the reader exists only after the callback
     * runs, so onResume and onPause see null until then. Called from registerReceiver for the
     * Honeywell action.
     */
    public void activeHoneywellReader()
    {
        AidcManager.create(this, new AidcManager.CreatedCallback() {
            @Override
            public void onCreated(com.honeywell.aidc.AidcManager aidcManager) {

                managerAidc = aidcManager;
                try {
                    // If creation throws, barcodeReader keeps its previous static value, which may
                    // be a reader made by another screen; the listener setup below then applies to
                    // that one.
                    barcodeReader = managerAidc.createBarcodeReader();
                    _ownBarcodeReader = barcodeReader;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if(barcodeReader != null) {
                    // register bar code event listener
                    barcodeReader.addBarcodeListener(BaseActivity.this);

                    // set the trigger mode to auto control
                    try {
                        // Devices that reject this property keep their default trigger mode.
                        barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE,
                                BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
                    } catch (UnsupportedPropertyException ignored) {}
                    // register trigger state change listener
                    barcodeReader.addTriggerListener(BaseActivity.this);
                    barcodeReader.setProperties(getHoneywellScannerProperties());
                }
            }
        });
    }

    /**
     * Tasks stay in the list until onDestroyTasks, or until onResumeTasks finds all of them
     * complete.
     */
    public void addTask(DataTask task)
    {
        tasks.add(task);
    }

    /**
     * Hides each task's progress and cancels it with interruption allowed, then forgets all of
     * them.
     */
    public void onDestroyTasks()
    {
        for (DataTask task : tasks)
        {
            task.hideProgess();
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * Only hides progress; tasks keep running, and onResumeTasks shows progress again for those
     * not done.
     */
    public void onPauseTasks()
    {
        for (DataTask task : tasks)
            task.hideProgess();
    }

    /**
     * Shows progress again for each unfinished task. The list is cleared only when every task has
     * completed, so an empty or all-finished list ends empty.
     */
    public void onResumeTasks() {
        boolean clear = true;
        for (DataTask task : tasks) {
            if(!task.isJobCompleted()) {
                task.showProgress();
                clear = false;
            }
        }

        if (clear)
            tasks.clear();
    }

    /**
     * Created only by the AddSpecialMenuButton overloads, anchored to the menu button.
     */
    PopupMenu popup= null;

    /**
     * Request codes that onRequestPermissionsResult matches to decide what to do after a result
     * and which denial message to show. They are plain fields, not constants.
     */
    protected int REQUEST_CAMERA = 10011;
    protected int REQUEST_CAMERA_SURVEY = 10022;
    protected int REQUEST_CALL_PHONE_CUSTOMER_CONTACT = 10033;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK = 10044;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation = 10045;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation = 10046;
    protected int REQUEST_PRINT_WRITE_EXTERNAL_STORAGE = 10055;
    protected int REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE = 10056;
    protected int  REQUEST_WRITE_EXTERNAL_STORAGE = 10061;
    protected int  REQUEST_READ_EXTERNAL_STORAGE = 10062;
    protected int REQUEST_MICROPHONE = 10063;


    /**
     * Dialog action for a denied permission: opens this app's system settings page in a new task.
     */
    private final OnClickListener _yesClick = view -> {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return true;
    };

    private final OnClickListener _noClick = view -> {
        return true;
    };

    protected final List<OnBackButtonPressed> _backButtonPressedList = new ArrayList<>();
    private final List<OnSearchButtonPressed> _searchButtonPressedList = new ArrayList<>();
    protected boolean _hideHomeMenuItem = false;

    private final LinkedList<Dialog> _dialogs = new LinkedList<>();
    /**
     * Set by setupG2WVersionAndModel when the device model is one of the listed ones; while null,
     * onKeyDown and onKeyUp skip the model-specific key handling.
     */
    private Integer modelType = null;
    /**
     * True when the OS version string starts with 6; onKeyUpG2W uses it to choose the key set for
     * model 1600.
     */
    private boolean isMarshMallow = false;
    /**
     * Side length in pixels of icons inlined into popup menu titles, scaled once when the class
     * loads.
     */
    static int iconSize = DisplayMeasure.getInstance().scalePixelLength(28);
    /**
     * Preferences store named logData, opened in onCreate to read the language code.
     */
    protected SharedPreferencesManager pManager;
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {

    }

    /**
     * Empty hooks; the base screen does nothing here.
     */
    public void onFingerAuth() throws Exception {

    }

    public void onFingerAuthFailed() {

    }

    public void showFingerOverlay() {

    }

    public void hideFingerOverlay() {

    }


    @Override
    public View getContentView()
    {
        return _contentView;
    }

    /**
     * Stores the view so getContentView, menu building and binding cleanup can walk it.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        and16Interface(view);
        _contentView = view;

        super.setContentView(view, params);
    }

    /**
     * Inflates with a null parent so _contentView is the layout's own root; with no parent, layout
     * attributes on that root are not applied by the inflater.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _contentView = inflater.inflate(layoutResID, null);
        and16Interface(_contentView);

        super.setContentView(_contentView);
    }

    /**
     * On API 35 and later draws edge to edge and pads the content with the system bar insets. Both
     * setPadding calls act on the same view, so all four sides end equal to the insets, replacing
     * earlier padding: top 24 and bottom 48 with no side bars give padding 0, 24, 0, 48. Returning
     * CONSUMED stops the insets reaching child views.
     */
    protected void and16Interface(View view) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {

            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            Window window = getWindow();
            WindowInsetsControllerCompat controllerSt = new WindowInsetsControllerCompat(window, window.getDecorView());
            // Requests dark status bar icons, since content now draws behind the bar.
            controllerSt.setAppearanceLightStatusBars(true);


            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
                if(view != null)
                        view.setPadding(view.getPaddingLeft(),navigationBarInsets.top,view.getPaddingRight(),navigationBarInsets.bottom);
                v.setPadding(navigationBarInsets.left, v.getPaddingTop(), navigationBarInsets.right, v.getPaddingBottom());
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    @Override
    public int getOrientation()
    {
        return _lastOrientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        // Background and listener react only to a real change; the orientation is recorded in
        // every case.
        if (orientation != _lastOrientation)
        {
            if (_loadBackgroundDrawable)
                changeBackground(orientation);

            if (_onOrientationChanged != null)
                _onOrientationChanged.orientationChanged(orientation);
        }

        _lastOrientation = orientation;
    }

    /**
     * Order matters: language and scanner configuration are set before the initialization guard,
     * the back callback is registered before any redirect, and window features are requested
     * before any content is set.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 0 keeps the system language; other codes map through getLangStringCode. Example: 2 sets
        // the default locale to en and updates the base context's resources.
        int langK = (pManager = new SharedPreferencesManager(getApplicationContext(),"logData")).getInt("AppLangCode",0);
        if(langK != 0)
        {
            String lang = getLangStringCode(langK);
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        _barcodeScannerConf = new BarcodeScannerConfiguration(Application.getInstance().getApplication().getApplicationContext());

        // On API 33 and later the system back gesture goes through this callback into
        // onBackPressed, so the keyboard check and back listeners apply there as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(1000, new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    BaseActivity.this.onBackPressed();
                }
            });
        }
        // Only LoginActivity may open before the application is initialized; any other screen
        // starts SplashScreenActivity and finishes, leaving the handler and ids unset.
        WaproMobileApplication applicationDev = (WaproMobileApplication) getApplication();
        // Zabezpieczenie przed wejściem w dowolne activity jeśli aktywność nie jest zainicjalizowana.
        if (applicationDev.isInitialized() || getClass() == LoginActivity.class) {
            // inicjalizacja zmiennych globalnych
            _commandContainerId = 0;
            _uniqueCommandContainerId = 0;
            _containerBaseViewId = 0;
            // Launch options read from the intent; without extras the screen keeps its defaults
            // and is not registered with the application.
            Bundle extras = getIntent().getExtras();

            if (extras != null)
            {
                // requestWindowFeature must run before content is added to the window, which is
                // why these flags are handled here.
                if (extras.getBoolean("hideTitleBar", false))
                    // Usuwanie belki na górze formy.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);


                if (extras.getBoolean("showProgress", false))
                    // dodanie ProgressBar do belki na górze formy.
                    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

                if (extras.getBoolean("loadBackground", false))
                    _loadBackgroundDrawable = true;

                // A missing windowId reads as 0. The id returned by addActivity identifies this
                // screen until removeActivity in onDestroy.
                int windowId = extras.getInt("windowId");
                _uniqueContainerId = ((WaproMobileApplication) getApplicationContext()).addActivity(windowId, this);
                // A missing blockBackButton extra reads as false.
                setIgnoreBackKey(extras.getBoolean("blockBackButton"));
            }

            // Initial orientation, so the first configuration change is compared with the real
            // starting value.
            _lastOrientation = getResources().getConfiguration().orientation;

            if (_loadBackgroundDrawable)
                changeBackground(_lastOrientation);

            createTitleBarBackground();
            // Handler on the main thread's looper, created here so onStart can post the memory
            // check.
            timerLowMemoryHandler = new Handler();
        }
        else {
            // zabezpieczenie przed wejściem w dowolne activity jeśli aktywność nie jest zainicjalizowana
            Intent intent = new Intent(applicationDev, SplashScreenActivity.class);
            // NEW_TASK is needed because the activity is started from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationDev.startActivity(intent);
            finish();
        }
    }

    /**
     * The home arrow finishes this screen rather than navigating to a parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void setDisplayHomeAsUpEnabled(boolean isHome)
    {
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(isHome);
    }

    /**
     * Closes dialogs, deregisters from the application and, when the scanner configuration value
     * is -6, detaches from the shared Honeywell reader. Any exception goes to ExceptionHandler,
     * and super.onDestroy runs in every case.
     */
    protected void onDestroy()
    {
        try
        {

            if(_simpleDialog != null)
                _simpleDialog.closeDialog();

            if(_askDialog != null)
                _askDialog.closeDialog();

            ((WaproMobileApplication) getApplicationContext()).removeActivity(_uniqueContainerId, _success);
            if(barcodeReader != null && _barcodeScannerConf.getUseReader() == -6)
            {
                barcodeReader.removeBarcodeListener(BaseActivity.this);
                barcodeReader.removeTriggerListener(BaseActivity.this);
            }
            // Closes and clears the shared reader only when this screen created it; readers made
            // by other screens stay open.
            if(barcodeReader != null && barcodeReader == _ownBarcodeReader && _barcodeScannerConf.getUseReader() == -6) {
                barcodeReader.close();
                barcodeReader = null;
            }
            if(managerAidc != null && _barcodeScannerConf.getUseReader() == -6)
                managerAidc.close();

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        finally {
            super.onDestroy();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if(timerLowMemoryHandler != null)
            timerLowMemoryHandler.removeCallbacks(timerLowMemoryTask);

        // When finishing, the state listener is told first and only then doCleanup drops it along
        // with the other listeners and the content view.
        boolean isFinishing = isFinishing();
        if (isFinishing)
            RefreshManager.getInstance().setActive(true);

        if (_activityStateChanged != null)
            _activityStateChanged.onStop();

        if (isFinishing)
            doCleanup();
    }

    /**
     * Model key handling runs first for its side effects; its outcome does not stop the search-key
     * and default handling below.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(modelType != null)
            onKeyDownG2W(keyCode, event);
        boolean ret = false;
        try
        {
            // The search key goes to the registered listeners; default handling runs only if none
            // consumed it.
            if(keyCode == KeyEvent.KEYCODE_SEARCH)
                ret = handleSearchKey();

            if(!ret)
                ret = super.onKeyDown(keyCode, event);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(modelType != null)
            onKeyUpG2W(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * With the keyboard showing, back only hides it. Otherwise handleBackKey decides whether the
     * default back action runs. Exceptions go to ExceptionHandler.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            if (!isKeyboardOpen()) {
                if(handleBackKey())
                    super.onBackPressed();
            } else {
                hideKeyboard(this);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Uses the focused view's window token; without focus a new, unattached view is used.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks listeners in registration order and stops at the first that returns true.
     */
    private boolean handleSearchKey() throws Exception {
        boolean result = false;

        Iterator<OnSearchButtonPressed> iterator = _searchButtonPressedList.iterator();
        while (iterator.hasNext() && !result) {
            OnSearchButtonPressed next = iterator.next();
            result = next.pressed();
        }
        return result;
    }
    
    /**
     * Listeners are asked in order until one returns true. Returns true when the default back
     * action may proceed, meaning no listener consumed the key and _ignoreBackKey is false.
     * Example: no listeners and ignore false give true; one listener returning true gives false.
     */
    protected boolean handleBackKey()
            throws Exception
    {
        boolean result = false;

        Iterator<OnBackButtonPressed> iterator = _backButtonPressedList.iterator();
        while (iterator.hasNext() && !result)
        {
            OnBackButtonPressed next = iterator.next();
            result = next.pressed();
        }

        // Equivalent to result || _ignoreBackKey; listeners are still called when back is ignored.
        result = result ? result : result || _ignoreBackKey;

        return !result;
    }

    /**
     * Unlike the other overloads, the view is passed to the superclass before it is stored and
     * given inset handling.
     */
    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        _contentView = view;
        and16Interface(view);
    }

    /**
     * Treats the keyboard as open when more than 15% of the root view's height lies below the
     * visible frame. Example: a root 2000 px tall with the frame ending at 1200 gives 800, above
     * 300, so open; a frame ending at 1880 gives 120 and counts as closed.
     */
    protected boolean isKeyboardOpen()
    {
        final View activityRootView = getWindow().getDecorView().getRootView();

        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = activityRootView.getHeight() - r.bottom;
        return (double)heightDiff > (double)activityRootView.getHeight() * 0.15D;
    }

    public void setIgnoreBackKey(boolean value)
    {
        _ignoreBackKey = value;
    }

    public void setOnOrientationChanged(OnOrientationChanged value)
    {
        _onOrientationChanged = value;
    }

    /**
     * Keeps the text in _title and sets the title colour to white before applying it.
     */
    public void setWindowTitle(String title)
    {
        _title = title;
        setTitleColor(Color.WHITE);
        setTitle(_title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setSubtitle(subtitle);
    }

    @Override
    public void showToast(String msg)
    {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Resources getResources()
    {
        return super.getResources();
    }

    /**
     * Default placement: 40 and 30 scaled pixels from the top and right, the transparent icon
     * normally and the solid one when pressed, with no focused state (-1).
     */
    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rl)
    {
        AddSpecialMenuButton(rl, 40, 30, R.drawable.ico_menu_blue_64x64_transparent, R.drawable.ico_menu_blue_64x64, -1);
    }

    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rl, int topMargin, int rightMargin)
    {
        AddSpecialMenuButton(rl, topMargin, rightMargin, R.drawable.ico_menu_blue_64x64_transparent, R.drawable.ico_menu_blue_64x64, -1);
    }

    /**
     * Same button, then stores openActivate in its tag; showPopupMenu opens the popup instead of
     * the options menu when the tag is true.
     */
    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rl, int topMargin, int rightMargin, boolean openActivate)
    {
        AddSpecialMenuButton(rl, topMargin, rightMargin, R.drawable.ico_menu_blue_64x64_transparent, R.drawable.ico_menu_blue_64x64, -1);
        _openMenuButton.setTag(openActivate);
    }

    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rl, int normalDrawableId,int PressedStateDrawableId,int SelectedStateDrawableId)
    {
        AddSpecialMenuButton(rl, 40, 30, normalDrawableId, PressedStateDrawableId, SelectedStateDrawableId);
    }

    /**
     * Adds a wrap-content button at the top right of the layout with the given scaled margins. Its
     * tag starts false, so a click opens the options menu unless the tag is changed or the screen
     * is a BaseListDocumentActivity.
     */
    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rl, int topMargin, int rightMargin, int normalDrawableId,int PressedStateDrawableId,int SelectedStateDrawableId)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.topMargin = (DisplayMeasure.getInstance().scalePixelLength(topMargin));
        layoutParams.rightMargin = (DisplayMeasure.getInstance().scalePixelLength(rightMargin));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        _openMenuButton = new Button(this);
        _openMenuButton.setTag(false);
        _openMenuButton.setLayoutParams(layoutParams);
        _openMenuButton.setBackgroundDrawable(getStateListDrawable(normalDrawableId, PressedStateDrawableId, SelectedStateDrawableId));

        _openMenuButton.setOnClickListener(v -> showPopupMenu());
        popup = new PopupMenu(this, _openMenuButton);
        rl.addView(_openMenuButton);
    }
    /**
     * Pressed and focused states are added only when their id is not -1. The empty state set
     * matches every state, so it goes last; StateListDrawable uses the first match and would
     * otherwise never show the others.
     */
    protected StateListDrawable getStateListDrawable(int normalDrawableId,int PressedStateDrawableId,int SelectedStateDrawableId)
    {
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (PressedStateDrawableId!=-1)
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ResourcesCompat.getDrawable(getResources(), PressedStateDrawableId, null));

        if (SelectedStateDrawableId!=-1)
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ResourcesCompat.getDrawable(getResources(), SelectedStateDrawableId, null));

        stateListDrawable.addState(new int[]{}, ResourcesCompat.getDrawable(getResources(), normalDrawableId, null));
        return stateListDrawable;

    }
    /**
     * The popup menu is refilled by onPrepareOptionsMenu and gets inlined icons on each show.
     */
    @Deprecated
    public void showPopupMenu()
    {
        if ((_openMenuButton != null && (boolean)_openMenuButton.getTag()) || this instanceof BaseListDocumentActivity)
        {
            onPrepareOptionsMenu(popup.getMenu());
            insertMenuItemIcons(this, popup);
            popup.show();
        }
        else
            showOptionsMenu();
    }
    /**
     * Shows the overflow menu of the first Toolbar found in the decor view tree; without one
     * nothing opens.
     */
    public void openOptionsMenu()
    {
        View v = this.getWindow().getDecorView();
        Toolbar ab = (Toolbar) getActionBar(v);

        if(ab != null)
        {
            ab.showOverflowMenu();
        }
    }

    /**
     * Depth-first search returning the first Toolbar in child order, or null; an exception is
     * printed and gives null.
     */
    private static ViewGroup getActionBar(View view)
    {
        try
        {
            if (view instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup)view;
                if (vg instanceof Toolbar)
                    return vg;

                for (int i = 0; i < vg.getChildCount(); i++)
                {
                    ViewGroup viewGroup = getActionBar(vg.getChildAt(i));
                    if (viewGroup != null)
                        return viewGroup;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On screens larger than large, the configuration's screen layout is set to large for the call
     * and then restored, so the menu opens as it does on large screens. The whole screenLayout
     * value is replaced meanwhile, not only its size bits.
     */
    public void showOptionsMenu()
    {
        Configuration config = getResources().getConfiguration();

        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        }
        else {
            super.openOptionsMenu();
        }
    }
    /**
     * Inlines icons only when at least one item has one; then every item gets a span, blank for
     * items without an icon, so titles line up.
     */
    public static void insertMenuItemIcons(final Context context, final PopupMenu popupMenu)
    {
        final Menu menu = popupMenu.getMenu();
        final boolean hasIcon = hasIcon(menu);

        if (hasIcon)
        {
            for (int i = 0; i < menu.size(); i++)
                BaseActivity.insertMenuItemIcon(menu.getItem(i));
        }
    }

    private static boolean hasIcon(final Menu menu)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            final MenuItem menuItem = menu.getItem(i);
            final Drawable icon = menuItem.getIcon();

            if (icon != null)
                return true;
        }

        return false;
    }

    /**
     * Prefixes the title with seven spaces and places the icon over the second one; the rest form
     * the gap before the text. The item's own icon is then removed so it is not drawn a second
     * time.
     */
    private static void insertMenuItemIcon(final MenuItem menuItem)
    {
        Drawable icon = menuItem.getIcon();
        if (icon == null)
            // Set the icon transparent to get indent for menu items without an icon
            icon = new ColorDrawable(Color.TRANSPARENT);

        icon.setBounds(0, 0, iconSize, iconSize);
        final ImageSpan imageSpan = new ImageSpan(icon);

        final SpannableStringBuilder ssb = new SpannableStringBuilder("       " + menuItem.getTitle());
        ssb.setSpan(imageSpan, 1, 2, 0);

        menuItem.setTitle(ssb);
        menuItem.setIcon(null);
    }

    /**
     * The first branch handles an empty result, as for a cancelled request, and a granted first
     * permission; the inner length checks mean an empty result triggers nothing. Example: a camera
     * request with no results does not open the scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((grantResults.length == 0) || (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
            if (requestCode == REQUEST_CAMERA)
            {
                if (grantResults.length > 0)
                    ((IApplication)getApplicationContext()).showBarcodeScanner(this);
            }
            else if (requestCode == REQUEST_CAMERA_SURVEY)
            {
                // With two permissions requested, the screen finishes if the second was denied
                // even though the first was granted.
                if (grantResults.length == 2)
                {
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED)
                    {
                        finish();
                    }
                }
            }
            else if (requestCode == REQUEST_CALL_PHONE_CUSTOMER_CONTACT)
            {
                // A granted call permission finishes this screen.
                if (grantResults.length > 0)
                {

                        finish();
                }
            }
            else if (requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation)
            {
                if (grantResults.length > 0)
                {
                    String s = getResources().getString(R.string.par54Change);
                    showToast(s);
                }
            }
        }
        else
        {
            // First permission denied: each known code picks an explanation; codes without one,
            // such as the print and email storage requests, show no dialog.
            String msg = "";

            if (requestCode == REQUEST_CAMERA)
            {
                msg = getResources().getString(R.string.MsgPerm1);
            }
            if (requestCode == REQUEST_CAMERA_SURVEY)
            {
                msg = getResources().getString(R.string.MsgPerm1);
            }
            if (requestCode == REQUEST_CALL_PHONE_CUSTOMER_CONTACT)
            {
                msg = getResources().getString(R.string.MsgPermPhone);
            }

            if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE || requestCode == REQUEST_READ_EXTERNAL_STORAGE)
            {
                msg = getResources().getString(R.string.MsgPermStorage);
            }
            if ((requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation) || (requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK) || requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation)
            {
                msg = getResources().getString(R.string.MsgPermlocal);
            }
            if (requestCode == REQUEST_MICROPHONE)
            {
                msg = getResources().getString(R.string.MsgPermMicrophone);
            }

            if (msg.length() > 0)
            {
                // The dialog offers the app settings page through _yesClick; a failure to show it
                // is only printed.
                String body = getResources().getString(R.string.PermsMsg)+msg+getResources().getString(R.string.askShowAppSettings);
                QuestionDialog questionDialog = new QuestionDialog();

                try
                {
                    questionDialog.showDialog(this, getResources().getString(R.string.msgAddPermiosiion), body, _yesClick, _noClick);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns true as soon as any listed permission is not granted, and false when all are
     * granted, when none are passed, or when context or permissions is null.
     */
    public static boolean hasPermissions(Context context, String...permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Removes all bindings of the view tree. To prevent memory leaks removes all listeners.
     *
     * @param v
     *            screen element
     */
    protected void removeBindings(View v)
    {
        // Children are cleared before the view itself; a null view fails both instanceof checks
        // and nothing happens.
        if (v instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, count = vg.getChildCount(); i < count; i++)
            {
                removeBindings(vg.getChildAt(i));
            }
        }

        if (v instanceof IBindingSupport)
            ((IBindingSupport)v).clearBindings();
    }

    /**
     * Only one result listener is kept; a new one replaces the previous.
     */
    @Override
    public void setOnActivityResult(OnActivityResult value)
    {
        _activityResult = value;
    }

    /**
     * Adds rather than replaces; null is ignored and duplicates are allowed, so a listener added
     * twice may be asked twice.
     */
    @Override
    public void setOnBackButtonPressed(OnBackButtonPressed value)
    {
        if (value != null)
            _backButtonPressedList.add(value);
    }

    public void clearOnBackButtonPressedList()
    {
        _backButtonPressedList.clear();
    }

    public void setOnSearchButtonPressed(OnSearchButtonPressed value)
    {
        if (value != null)
            _searchButtonPressedList.add(value);
    }

    public void clearOnSearchButtonPressedList()
    {
        _searchButtonPressedList.clear();
    }

    /**
     * Forwards every result to the single listener; its exceptions go to ExceptionHandler.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if (_activityResult != null)
                _activityResult.closed(requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    public void setHideHomeMenuItem(boolean value)
    {
        _hideHomeMenuItem = value;
    }

    @Override
    public void setOnActivityStateChanged(OnActivityStateChanged value)
    {
        _activityStateChanged = value;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The memory check starts only when the LowMemoryWarning setting is on and the handler
        // exists.
        if(showLowMemoryWarning())
            if(timerLowMemoryHandler != null)
                timerLowMemoryHandler.post(timerLowMemoryTask);

        if (_activityStateChanged != null)
            _activityStateChanged.onStart();
    }

    private boolean showLowMemoryWarning()
    {
        return Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("LowMemoryWarning", false);
    }

    /**
     * Releases the shared Honeywell reader on every pause when the configuration value is -6;
     * onResume claims it again.
     */
    protected void onPause()
    {
        if (barcodeReader != null && _barcodeScannerConf.getUseReader() == -6)
            barcodeReader.release();

        boolean isFinishing = isFinishing();
        // Bindings are cleared on the finishing pause, while the content view still exists, since
        // doCleanup later sets it to null.
        if (isFinishing)
        {
            RefreshManager.getInstance().setActive(true);
            removeBindings(_contentView);
        }

        // Tasks are told to stop work only while a state listener is set.
        if (_activityStateChanged != null)
        {
            setTaskCanDoWork(false);
            _activityStateChanged.onPause();
        }

        super.onPause();
    }
    /**
     * Pads the code with spaces to a multiple of 25, then treats each 25-character block as a 5 by
     * 5 grid read row by row and writes it out column by column. Only the first 500 characters,
     * twenty blocks, are used, and leading and trailing spaces are trimmed. Example:
     * ABCDEFGHIJKLMNOPQRSTUVWXY becomes AFKPUBGLQVCHMRWDINSXEJOTY; an empty string gives an empty
     * result.
     */
    public static String encrypt(String code) {
        while (code.length() % 25 != 0) {
            code = code + " ";
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 500; k = k + 25) {
            if (k >= code.length()) {
                break;
            }
            for(int i = 1 ; i<6 ; i++){
                for(int index = 0 ; index<25 ; index+=5) {
                    if (k + index + i - 1 < code.length()) {
                        sb.append(code.charAt(k + index + i - 1));
                    }
                }
            }
        }
        return sb.toString().trim();
    }

    protected void onResume()
    {
        super.onResume();
        // Claims the shared reader for this screen; if the scanner is unavailable the error is
        // printed and the screen runs without it.
        if (barcodeReader != null && _barcodeScannerConf.getUseReader() == -6) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
            }
        }
        if (_activityStateChanged != null)
        {
            setTaskCanDoWork(true);
            _activityStateChanged.onResume();
        }
    }

    /**
     * Rebuilds the menu from scratch on each call from items offered by views in the content tree,
     * with ids from 1000 in tree order. An item that fails is reported and skipped without
     * stopping the rest. After doCleanup the content view is null and the menu stays empty.
     * Returns true so the menu is shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();

        List<ZallaTia.Controls.Menu.MenuItem> menuItems = new ArrayList<>();
        collectMenuItems(getContentView(), menuItems);

        int itemId = 1000;
        for (ZallaTia.Controls.Menu.MenuItem menuItem : menuItems)
        {
            try
            {
                android.view.MenuItem item = menu.add(Menu.NONE, itemId++, Menu.NONE, menuItem.getName());
                item.setIcon(menuItem.getImage());
                item.setEnabled(menuItem.isEnabled());
                item.setVisible(menuItem.isVisible());
                item.setOnMenuItemClickListener(menuItem.getOnMenuItemClickListener());
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
        // Makes item icons visible in the overflow list, which the support menu hides by default.
        if(menu instanceof  MenuBuilder)
        {
            ((MenuBuilder)menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    /**
     * Pre-order walk: a view's own items come before its children's.
     */
    private void collectMenuItems(View v, List<ZallaTia.Controls.Menu.MenuItem> menuItems)
    {
        if (v instanceof IMenuSupport)
            menuItems.addAll(((IMenuSupport)v).getMenuItems());

        if (v instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup)v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++)
                collectMenuItems(vg.getChildAt(i), menuItems);
        }
    }

    @Override
    public int getCommandContainerId() {
        return _commandContainerId;
    }

    @Override
    public void setSuccess(boolean value) {
        _success = value;
    }

    /**
     * Ties scanner setup to registration of a BarcodeBroadcastReceiver, keyed by the filter's
     * first action: the Honeywell action starts the reader when the configuration value is -6, and
     * the decode-results action detects the device model for key handling. On API 33 and later the
     * receiver is registered as exported so broadcasts from other apps can reach it.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver instanceof BarcodeBroadcastReceiver) {
            String filterName = filter.getAction(0);
            switch (filterName)
            {
                case "pl.wapro.honeywell":
                    if(_barcodeScannerConf.getUseReader() == -6)
                        activeHoneywellReader();
                    break;

                case "com.amarula.barcodescanner.DECODE_RESULTS":
                    setupG2WVersionAndModel();
                    break;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else
            return super.registerReceiver(receiver, filter);

    }

    /**
     * Ignores null and swallows any exception, such as the one thrown for a receiver that is not
     * registered, so it can be called more than once.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            if (receiver != null)
                super.unregisterReceiver(receiver);
        }
        catch (Exception e) {}
    }

    /**
     * Leaves modelType unchanged when the model is not listed; an empty model from a failed
     * property read matches nothing.
     */
    private void setupG2WVersionAndModel(){
        //Versions
        String version =  getProperty("ro.build.version.release");

        //Model type
        String model = getProperty("ro.product.model").toLowerCase();
        switch (model){
            case "rp1100":
                modelType = 1100;
                break;
            case "rp1200":
                modelType = 1200;
                break;
            case "rp1300":
                modelType = 1300;
                break;
            case "rp1400":
                modelType = 1400;
                break;
            case "rp1500":
                modelType = 1500;
                break;
            case "rp1600":
                modelType = 1600;
                break;
        }

        isMarshMallow = version.startsWith("6");
    }

    /**
     * Reads a system property through reflection on the non-public SystemProperties.get, with - as
     * its default; any failure yields an empty string.
     */
    public static String getProperty(String propertyName){
        String propertyValue = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class, String.class);
            propertyValue = (String) m.invoke(c, propertyName, "-");
        } catch (Exception e) {
            // Do nothing just return empty value.
        }
        return propertyValue;
    }

    /**
     * Only the first key-down event of a press is considered. For the detected model, its listed
     * key codes launch the SCAN intent with request code 0, whose result arrives in
     * onActivityResult; other keys go to the superclass, whose result is ignored here.
     */
    private void onKeyDownG2W(int keyCode, KeyEvent event){
        if (event.getRepeatCount() == 0) {

            switch (modelType){

                case 1600:
                    switch (keyCode) {
                        case 220:
                        case 265:
                        case 264:
                        case 223:
                        case 224:
                            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                            return;
                    }
                    super.onKeyDown(keyCode, event);
                    break;


                case 1500:
                    switch (keyCode) {
                        case 265:
                        case 23:
                        case 57:
                            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                            return;
                    }
                    super.onKeyDown(keyCode, event);
                    break;

                case 1400:
                    switch (keyCode) {
                    case 224:
                    case 23:
                    case 57:
                            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                            return;
                    }
                    super.onKeyDown(keyCode, event);
                    break;

              case 1300:
                    switch (keyCode) {
                      case 226:
                      case 220:
                          startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                          return;
                  }
                    super.onKeyDown(keyCode, event);
                    break;

              case 1200:
                    switch (keyCode) {
                  case 226:
                  case 221:
                  case 183:
                            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                          return;
                  }
                    super.onKeyDown(keyCode, event);
                    break;

              case 1100:
                    switch (keyCode) {
                          case 226:
                          case 220:
                          case 66:
                          startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                          return;
                  }
                  super.onKeyDown(keyCode, event);
                  break;


                default:
                  super.onKeyDown(keyCode, event);
                  break;
          }
        } else {
            super.onKeyDown(keyCode, event);
        }
    }

    /**
     * On key release for the model's listed key codes, broadcasts the decode-results action with
     * SCAN_RESULT 0 and returns; other keys go to the superclass. Model 1600 uses one of two key
     * sets depending on isMarshMallow. Only the first event of a press counts.
     */
    public void onKeyUpG2W(int keyCode, KeyEvent event) {
        if (event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setAction("com.amarula.barcodescanner.DECODE_RESULTS");
            intent.putExtra("SCAN_RESULT", "0");
            switch (modelType){

                case 1600:
                    if(isMarshMallow){
                        switch (keyCode) {
                            case 220:
                            case 265:
                            case 264:
                                sendBroadcast(intent);
                                return;
                        }
                        super.onKeyUp(keyCode, event);
                    } else {
                        switch (keyCode) {
                            case 220:
                            case 223:
                            case 224:
                               sendBroadcast(intent);
                                return;
                        }
                        super.onKeyUp(keyCode, event);
                    }
                    break;

                case 1400:
                    switch (keyCode) {
                      case 224:
                      case 23:
                      case 57:
                          sendBroadcast(intent);
                          return;
                  }
                    super.onKeyUp(keyCode, event);
                    break;

                case 1500:
                    switch (keyCode) {
                      case 265:
                      case 23:
                      case 57:
                          sendBroadcast(intent);
                          return;
                  }
                    super.onKeyUp(keyCode, event);
                    break;

                case 1300:
                    switch (keyCode) {
                  case 226:
                  case 220:
                      sendBroadcast(intent);
                          return;
                  }
                    super.onKeyUp(keyCode, event);
                    break;

                case 1200:
                    switch (keyCode) {
                      case 226:
                      case 221:
                      case 183:
                          sendBroadcast(intent);
                          return;
                  }
                    super.onKeyUp(keyCode, event);
                    break;

                case 1100:
                    switch (keyCode) {
                      case 226:
                      case 220:
                      case 66:
                          sendBroadcast(intent);
                          return;
                  }
                    super.onKeyUp(keyCode, event);
                    break;

                default:
                    super.onKeyUp(keyCode, event);
              break;
            }
        } else {
            super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {
        this.runOnUiThread(() -> {

        });
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {

    }

    /**
     * Stores the choice and applies it at once when the title bar was found.
     */
    public void showTitle(boolean val) {
        _titleBarVisibility = val? View.VISIBLE : View.GONE;
        updateTitleBarVisibility();

    }
    private void updateTitleBarVisibility()
    {
        if (_titleBar != null)
            _titleBar.setVisibility(_titleBarVisibility);
    }
    /**
     * 0, 1 and any unknown value give pl; other codes map to the shown two-letter codes, which
     * onCreate uses to build the Locale.
     */
    public String getLangStringCode(int lang) {
           String code;
           switch (lang){
               case 0:
                   code="pl";
                   break;
               case 1:
                   code="pl";
                   break;
               case 2:
                   code="en";
                   break;
               case 3:
                   code="ua";
                   break;
               case 4:
                   code="ru";
                   break;
               case 5:
                   code="de";
                   break;
               case 6:
                   code="ce";
                   break;
               case 7:
                   code="es";
                   break;
                default:
                   code="pl";
           }
           return code;
    }

    /**
     * One-button dialog with the attention title and the TAK text on its button, reusing
     * _simpleDialog.
     */
    public void showWarningDialog(CharSequence message) throws Exception{
        showMessageDialog(
                this.getResources().getString(R.string.AttensionDialogTitle),
                message,
                null,
                this.getResources().getString(R.string.TAK),
                null);
    }


    public void showMessageDialog(String title, CharSequence message) throws Exception {
        showMessageDialog(title, message, null, this.getResources().getString(R.string.TAK), null);
    }

    public void showMessageDialog(String title, CharSequence message, String cancelButtonText) throws Exception{
        showMessageDialog(title, message, null, cancelButtonText, null);
    }

    /**
     * Creates _simpleDialog on first use with the given title, message and icon; later calls only
     * update them. Button text and listener are set on every call, so a null listener clears one
     * left from an earlier call.
     */
    public void showMessageDialog(String title, CharSequence message, OnClickListener cancelListener, String cancelButtonText, Integer dialogTitleIcon) throws Exception
    {
        if (_simpleDialog == null)
        {
            _simpleDialog = new MessageDialog();
            _simpleDialog.createDialog(this, title, message, dialogTitleIcon);
            _simpleDialog.setCancelButtonStyle(ButtonStyle.BlueSand);
        }
        else {
            _simpleDialog.setDialogTitle(title);
            _simpleDialog.setDialogTitleIcon(dialogTitleIcon);
            _simpleDialog.setMessage(message);
        }
        _simpleDialog.setCancelButtonText(cancelButtonText);
        _simpleDialog.setCancelButtonListener(cancelListener);
        _simpleDialog.showDialog();
    }


    /**
     * Two-button variant on its own reused _askDialog, with a grey cancel button and a BlueSand
     * action button; both texts and listeners are replaced on each call.
     */
    public void showMessageDialog(String title, CharSequence message, OnClickListener actionListener, String actionButtonText,OnClickListener cancelListener, String cancelButtonText , Integer dialogTitleIcon) throws Exception {
        if (_askDialog == null) {
            _askDialog = new MessageDialog();
            _askDialog.createDialog(this, title, message, dialogTitleIcon);
            _askDialog.setCancelButtonStyle(ButtonStyle.Grey);
            _askDialog.setActionButtonStyle(ButtonStyle.BlueSand);
        } else {
            _askDialog.setDialogTitle(title);
            _askDialog.setMessage(message);
            _askDialog.setDialogTitleIcon(dialogTitleIcon);
        }
        _askDialog.setCancelButtonText(cancelButtonText);
        _askDialog.setCancelButtonListener(cancelListener);
        _askDialog.setActionButtonText(actionButtonText);
        _askDialog.setActionButtonListener(actionListener);
        _askDialog.showDialog();
    }


    /**
     * Runs from onStop when finishing: drops listeners and the content view and clears GPS
     * processor contexts.
     */
    private void doCleanup()
    {
        clearOnBackButtonPressedList();
        clearOnSearchButtonPressedList();
        clearOnOrientationChanged();
        clearOnActivityStateChanged();
        _contentView = null;
        clearGpsSupportList();
    }

    public void clearOnOrientationChanged()
    {
        _onOrientationChanged = null;
    }

    public void clearOnActivityStateChanged()
    {
        _activityStateChanged = null;
    }

    /**
     * Processors stay in the list; only their context is cleared. Every access to the list
     * synchronizes on the list itself.
     */
    private void clearGpsSupportList()
    {
        synchronized (_gpsSupportProcessorList)
        {
            for (GpsSupportProcessor processor : _gpsSupportProcessorList)
                processor.clearContext();
        }
    }

    private final List<GpsSupportProcessor> _gpsSupportProcessorList = new ArrayList<>();

    public void addGpsSupport(GpsSupportProcessor processor)
    {
        synchronized (_gpsSupportProcessorList)
        {
            _gpsSupportProcessorList.add(processor);
        }
    }

    public void removeGpsSupport(GpsSupportProcessor processor)
    {
        synchronized (_gpsSupportProcessorList)
        {
            _gpsSupportProcessorList.remove(processor);
        }
    }

    public boolean isTaskCanDoWork()
    {
        return taskCanDoWork;
    }

    /**
     * Changed by onPause and onResume while a state listener is set.
     */
    public void setTaskCanDoWork(boolean taskCanDoWork)
    {
        this.taskCanDoWork = taskCanDoWork;
    }

}
