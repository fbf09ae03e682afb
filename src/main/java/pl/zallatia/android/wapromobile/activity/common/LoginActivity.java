/*
 * Drives the sign-in screen. On creation it sets the variant, configuration and demo/replication
 * flags, builds the login form in code, and gates the screen on licence acceptance and runtime
 * permissions. A login on an empty database stores the credentials for replication and opens the
 * replication window. On a populated database it first checks the schema script version, then
 * either signs in the first stored user or looks up the typed login with an encrypted password
 * before opening the dashboard. Fingerprint sign-in decrypts stored credentials and joins the same
 * path through loginUser. The options menu clears, dumps or reverts the database and dumps a crash
 * report.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Debug;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.SqlClient.DataBaseManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Date;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.DatabaseInitializer;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.service.Connectivity;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerInfo;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerManager;
import pl.zallatia.android.wapromobile.synchronize.Updater;
import pl.zallatia.android.wapromobile.utils.CrashReportDumper;
import pl.zallatia.android.wapromobile.utils.DatabaseDumper;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.manager.FingerprintHandler;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * State shared across callbacks: _databaseInfo is read at creation and refreshed after clearing or
 * reverting the database, and every login decision reads its isEmpty() result; the text boxes and
 * container built in setupUI are used by the login, fingerprint and orientation code.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Pixel sizes are scaled through DisplayMeasure once, when the class is loaded, so they follow
     * the display metrics known at that moment.
     */
    private static final int SpacerHeight = DisplayMeasure.getInstance().scalePixelLength(13);;
    private static final int ButtonHorizontalPadding =  DisplayMeasure.getInstance().scalePixelLength(20);
    private static final int InfoHorizontalPadding =  DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int InfoTopPadding =  DisplayMeasure.getInstance().scalePixelLength(10);
    private static final  int InfoTextColor = Color.rgb(0, 0, 0);
    private static final int InfoTextPadding = DisplayMeasure.getInstance().scalePixelLength(5);
    /**
     * Upper bounds checked in handleLogin only when the UserLogin parameter requires a login; a
     * longer entry shows a toast instead of logging in.
     */
    private static final int MaxLoginLength = 250;
    private static final int MaxPasswordLength = 125;
    private TextBox _loginEdit = null;
    private TextBox _passwordEdit = null;
    private ZallaTia.Controls.ImageView _image = null;
    private Panel _layout = null;
    private ProgressDialog _progressDialog = null;
    private WaproMobileApplication _application = null;
    private DatabaseInfo _databaseInfo = null;
    /**
     * Created lazily on the first exit question and reused afterwards.
     */
    private QuestionDialog _closeQuestionDialog = null;
    private AppConfigurationPref _appConfig;
    /**
     * Guards askForClose against showing the exit question twice; both dialog handlers reset it.
     */
    private boolean _closeDialogVisible = false;
    /**
     * Counts how often this instance showed the permission explanation; showPermissionsDialog
     * shows it only while the count is zero, so repeated onResume calls show it once.
     */
    private int permissionsAsked = 0;
    public FingerprintHandler  fingerHelper;
    private TextView loginByFinger;
    /**
     * Menu item ids: onPrepareOptionsMenu adds items with these ids and onOptionsItemSelected
     * switches on them.
     */
    private static final int ClearDatabase = 0;
    private static final int DumpDatabase = 1;
    private static final int DumpCrashReport = 2;
    private static final int RevertDatabase = 3;
    private FingerprintManager fingerprintManager;
    /**
     * Latest fingerprint overlay added to container; onBackPressed checks its visibility to choose
     * between cancelling fingerprint login and asking to exit.
     */
    private View overlayView;
    /**
     * Top padding of the form: the larger portrait value leaves room for the image above the
     * fields, the smaller landscape value is used once the image is removed.
     */
    private static final int _paddingPortrait = DisplayMeasure.getInstance().scalePixelLength(160);
    private static final int _paddingLandscape = DisplayMeasure.getInstance().scalePixelLength(53);
    private static final int _editFieldWidth = DisplayMeasure.getInstance().scalePixelLength(270);

    /**
     * Exit dialog yes handler: clears the visibility guard, then finishes the activity.
     */
    private final OnClickListener _yesClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            _closeDialogVisible = false;
            finish();
            return true;
        }
    };

    /**
     * Exit dialog no handler only clears the guard, so the question can be asked again.
     */
    private final OnClickListener _noClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            _closeDialogVisible = false;
            return true;
        }
    };

    /**
     * Login button handler; handleLogin declares checked exceptions, which are routed to the
     * shared ExceptionHandler here.
     */
    private final View.OnClickListener _onLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                handleLogin();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    private final OnOrientationChanged _onOrientationChanged = new OnOrientationChanged() {
        @Override
        public void orientationChanged(int orientation) {
            // Landscape removes the image and lowers the top padding. Portrait reinserts it at
            // index 0, above the form, and restores the larger padding, but only when the image
            // has no parent, so a repeated portrait event does not add it twice.
            if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                _layout.removeView(_image);
                _layout.setPadding(0, _paddingLandscape, 0, 0);
            } else {
                if (_image.getParent() == null) {
                    _layout.addView(_image, 0);
                    _layout.setPadding(0, _paddingPortrait, 0, 0);
                }
            }
        }
    };
    private RelativeLayout container;

    /**
     * Permission set for the MobileTrader variant. onCreate swaps this array and PERMISSIONSOTHERS
     * for the ...13 arrays on Android 13 (TIRAMISU) and later, which drop WRITE_EXTERNAL_STORAGE;
     * the trader set adds POST_NOTIFICATIONS there.
     */
    String[] PERMISSIONSMOB = {
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    String [] PERMISSIONSMOB13 = {
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS

    };

    /**
     * Permission set for every variant other than MobileTrader.
     */
    String [] PERMISSIONSOTHERS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    String [] PERMISSIONSOTHERS13 = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swap happens before anything reads the arrays, so showPermissionsDialog and
        // checkSelfPermissions only ever see the set that fits the running API level.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONSMOB = PERMISSIONSMOB13;
            PERMISSIONSOTHERS = PERMISSIONSOTHERS13;
        }

        // The variant, application id and application name are set before the title and database
        // info below are resolved.
        Variant.setVariant(ApplicationVariant.MobileTrader);
        Configuration.setApplicationId(7);
        Configuration.setApplicationName(getResources().getString(R.string.app_name));

        // The title is chosen from the variant read back through Variant; any variant not listed
        // explicitly falls into the last branch.
        ApplicationVariant av = Variant.getVariant();
        if (av == ApplicationVariant.MobileTrader) {
            setWindowTitle(getResources().getString(R.string.app_name));
        } else if (av == ApplicationVariant.MobileStorekeeper) {
            setWindowTitle(getResources().getString(R.string.app_name_mag));
        } else if (av == ApplicationVariant.MobileStocktakingSoftlab) {
            setWindowTitle(getResources().getString(R.string.app_name_soft));
        } else {
            setWindowTitle(getResources().getString(R.string.app_name_inv));
        }

        _application = (WaproMobileApplication) getApplication();
        // These configuration prefs also hold the last used login, which setupUI prefills and
        // loginUser updates.
        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
        // Must run before setupUI, which calls _databaseInfo.isEmpty(). If the lookup fails here,
        // the failure is reported and the field stays null, so setupUI's exception handler reports
        // again and finishes the activity.
        getDatabaseInfo();

        // A demo install with no saved configuration prefs keeps demo mode only when the edition
        // is not Start. For example, Version Start turns demo mode off here, while any other
        // edition leaves it on.
        if (_application.isDemoVersion() && !_application.existsAppConfigurationPrefs()) {
            boolean val = Version.getVersion() != ApplicationVersion.Start;
            _application.setDemoVersion(val);
        }

        // Replication is blocked for demo installs and unblocked otherwise, using the demo flag
        // settled just above.
        if (_application.isDemoVersion()){
            WaproMobileApplication.isReplicationBlocked().postValue(true);
        }
        else
            WaproMobileApplication.isReplicationBlocked().postValue(false);

        // setupUI reads _databaseInfo and the demo flag, so it must come after both are settled.
        setupUI();

        if (_application != null)
            _application.setInitialized(true);

        // On first start this opens the licence window; its result is handled in onActivityResult.
        showLicence();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The permission prompt waits for the licence. Until the licence is accepted it is
        // skipped; after acceptance, onActivityResult runs before the next onResume, which then
        // shows it.
        if (_application.isLicenceAccepted())
            showPermissionsDialog();
    }

    private void showPermissionsDialog(){
        // True only while this instance has not yet shown the explanation.
        boolean dialogAsk = this.permissionsAsked < 1 ? true:false;
        // The trader variant uses the trader set; all other variants use PERMISSIONSOTHERS. Both
        // may already have been swapped in onCreate.
        String[] p = Variant.getVariant() == ApplicationVariant.MobileTrader?PERMISSIONSMOB:PERMISSIONSOTHERS;


        if (dialogAsk) {
            // The explanation dialog is built only when hasPermissions returns true for the chosen
            // set. The counter is raised at once, so later resumes skip it even before the user
            // answers.
            if (hasPermissions(this, p)) {
                this.permissionsAsked++;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Both OK and cancelling the dialog lead to the system permission request, so
                // dismissing the explanation still reaches it.
                builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                    checkSelfPermissions();
                });

                builder.setOnCancelListener(dialog -> {
                    checkSelfPermissions();
                });

                // The message text differs by variant, matching the permission set chosen above.
                if (Variant.getVariant() == ApplicationVariant.MobileTrader)
                    builder.setTitle(getResources().getString(R.string.msgAddPermiosiion)).setMessage(getResources().getString(R.string.startPermsText1));
                else
                    builder.setTitle(getResources().getString(R.string.msgAddPermiosiion)).setMessage(getResources().getString(R.string.startPermsText2));

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
    /**
     * Recomputes the variant's permission set and asks the system for it with request code 1, but
     * only when hasPermissions returns true.
     */
    private void checkSelfPermissions()
    {
        String [] p = Variant.getVariant() == ApplicationVariant.MobileTrader?PERMISSIONSMOB:PERMISSIONSOTHERS;
        if (hasPermissions(this, p)) {
            ActivityCompat.requestPermissions(this, p, 1);
        }
    }
    
    /**
     * The licence window is launched through a Handler post, so it starts after the current
     * onCreate call has returned rather than from inside it. The request code is the
     * WindowType.Licence value that onActivityResult matches.
     */
    private void showLicence()
    {
        if (!_application.isLicenceAccepted()) {
            LoginActivity $this = this;
            Handler handler = new Handler();
            handler.post(() -> ((WaproMobileApplication) getApplication()).startActivityForResult($this, WindowType.Licence, WindowType.Licence.getValue()));
        }
    }
	
	/**
	 * Loads the database metadata whose isEmpty() decides between first synchronization and normal
	 * login; on failure the exception is reported and the field keeps its previous value.
	 */
	private void getDatabaseInfo() {
        try {
            _databaseInfo = DatabaseInfo.find();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Builds the view tree in code. A full-size RelativeLayout container holds the vertical
     * _layout panel, which wraps a column with the login and password fields, a spacer, the login
     * button, a hidden info panel and, when switched on, the fingerprint link. Any exception is
     * reported and the activity finishes.
     */
    private void setupUI() {
        try {
            container = new RelativeLayout(this);
            RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            paramsL.addRule(RelativeLayout.CENTER_IN_PARENT);

            _layout = new Panel(this);
            _layout.setOrientation(android.widget.LinearLayout.VERTICAL);
            _layout.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            _layout.setPadding(0, _paddingPortrait, 0, 0);
            _layout.setFocusable(true);
            _layout.setFocusableInTouchMode(true);
            _layout.setLayoutParams(paramsL);

            // The image is created here but not added to _layout; the orientation handler inserts
            // it on a portrait change and removes it in landscape.
            _image = new ImageView(this);
            _image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(android.widget.LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ViewGroup.LayoutParams editFieldParams;
            // Both text boxes share one LayoutParams instance with the fixed scaled width.
            editFieldParams = new ViewGroup.LayoutParams(_editFieldWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            _loginEdit = new TextBox(this);
            _loginEdit.setLabelText(getResources().getString(R.string.UserLabel));
            _loginEdit.setMaxLength(50);
            _loginEdit.setLayoutParams(editFieldParams);
            // Select-all on focus lets a new entry replace the old text in one go; the password
            // field does the same.
            _loginEdit.setSelectAllOnFocus(true);
            _passwordEdit = new TextBox(this);
            _passwordEdit.setLayoutParams(editFieldParams);
            _passwordEdit.setLabelText(getResources().getString(R.string.PasswordLabel));
            _passwordEdit.setKeyboardType(KeyboardType.Password);
            _passwordEdit.setSelectAllOnFocus(true);

            Button button = new Button(this);
            button.setButtonStyle(ButtonStyle.Red);
            button.setText(getResources().getString(R.string.LoginLabel));
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_btn_arrow, 0);
            button.setCompoundDrawablePadding(ButtonHorizontalPadding);
            button.setOnClickListener(_onLoginClickListener);

            // The button keeps its own vertical padding while its horizontal padding is replaced.
            // The same top and bottom values are reused for the fingerprint link so the two line
            // up.
            int paddingTop = button.getPaddingTop();
            int paddingBottom = button.getPaddingBottom();

            button.setPadding(ButtonHorizontalPadding, paddingTop, ButtonHorizontalPadding, paddingBottom);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // END gravity pushes the button to the trailing edge of the column.
            layoutParams.gravity = android.view.Gravity.END;
            button.setLayoutParams(layoutParams);

            //fingerprint login
            loginByFinger = new TextView(this);
            loginByFinger.setText(getResources().getString(R.string.LoginWithFinger));
            loginByFinger.setTextSize(16);
            loginByFinger.setPadding(ButtonHorizontalPadding, paddingTop, 10, paddingBottom);
            loginByFinger.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            loginByFinger.setTextColor(getResources().getColor(R.color.textColorPrimary));


            loginByFinger.setOnClickListener(v -> {
                try {
                    initFingerLogin();
                } catch (Exception e) {
                    // The click listener cannot throw checked exceptions, so failures are reported
                    // here.
                    ExceptionHandler.handleException(e);
                }
            });

            // Prefills the login saved as LastLogin by loginUser; the empty default leaves the
            // field blank on first use.
            _loginEdit.setText(_appConfig.getValue("LastLogin", ""));

            // The text boxes are added through ControlExtension's wrapper views, built for the
            // column's vertical orientation, rather than directly.
            View loginEdit = ControlExtension.createExtendedView(this, _loginEdit, layout.getOrientation());
            View passwordEdit = ControlExtension.createExtendedView(this, _passwordEdit, layout.getOrientation());

            LinearLayout spacerLayout = new LinearLayout(this);
            spacerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SpacerHeight));

            Panel infoPanel = createInfoLayout(this);

            // The logData preferences hold the FAuthOn switch and the encrypted credentials that
            // onFingerAuth reads.
            SharedPreferencesManager prefsManager = new SharedPreferencesManager(getApplicationContext(), "logData");
            layout.addView(loginEdit);
            layout.addView(passwordEdit);
            layout.addView(spacerLayout);
            layout.addView(button);
            layout.addView(infoPanel);

            // The fingerprint link is added only when fingerprint login is switched on.
            boolean loginWithFingerOn = prefsManager.getBoolean("FAuthOn");
            if (loginWithFingerOn)
                layout.addView(loginByFinger);

            _layout.addView(layout);

            // Registers the handler that adds or removes the image on rotation.
            setOnOrientationChanged(_onOrientationChanged);
            container.addView(_layout);
            setContentView(container);
            // Called after setContentView so the title view, if any, exists in the window.
            storeTitleBarHeight();

            // True when the database has data and no login is required. For example, isEmpty false
            // and UserLogin false gives (false || false) == false, which is true. The fields are
            // then locked and prefilled, since handleLogin will sign in the first user
            // automatically. An empty database or a required login instead starts fingerprint
            // login if it is switched on.
            if ((_databaseInfo.isEmpty() || ParameterManager.getBoolean(ParameterType.UserLogin, false)) == false) {
                _loginEdit.setEnabled(false);
                _passwordEdit.setEnabled(false);

                // Demo installs skip the prefill; the fields stay locked and show the LastLogin
                // text.
                if (!_application.isDemoVersion()) {
                    User user = User.findFirst();
                    if(user != null) {
                        _loginEdit.setText(user.getLogin());
                        // The first user's id, name and stored credential go into the shared
                        // ApplicationInfo now, as automaticAuthorize does later; this is skipped
                        // when no ApplicationInfo is available.
                        ApplicationInfo info = ApplicationContext.getInstance().getApplicationInfo();
                        if(info != null) {
                            info.setUserId(user.getUserId());
                            info.setUserNameText(user.getName());
                            info.setUserCredential(user.getLogin(), user.getPassword());
                        }
                    }
                }
            } else if(loginWithFingerOn){
                initFingerLogin();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            this.finish();
        }
    }

    /**
     * Fingerprint login is switched off and a warning shown only when both checks fail: the device
     * check returns false and getFingerAdded returns false. In every other case the overlay
     * appears and the helper prepares and then starts authentication with this activity.
     */
    public void initFingerLogin() throws Exception {
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        fingerHelper = new FingerprintHandler(this);
        if(fingerHelper.canDeviseUseFingerprint(fingerprintManager) == false && !fingerHelper.getFingerAdded()){
            SharedPreferencesManager prefs = new SharedPreferencesManager(getApplicationContext(), "logData");
            prefs.putBoolean("FAuthOn", false);
            showMessageDialog(getResources().getString(R.string.WarningDialogTitle),
                    getResources().getString(R.string.MsgLoginWithFingerOff), null,"OK",
                    R.drawable.toast_warning_ico);
        }
        else {
        showFingerOverlay();
        fingerHelper.prepareAuth(this);
        fingerHelper.startAuth(this);
        }
    }

    /**
     * Dims the window behind to 0.7 and adds the inflated overlay on top of the form inside
     * container. It is inflated against container for its layout params but attached only by the
     * explicit addView. The decline link cancels through onFingerAuthFailed.
     */
    @Override
    public void showFingerOverlay(){
        //Show overlay view to login
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;
        getWindow().setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(this);
        overlayView = inflater.inflate(R.layout.layout_finger_overlay, container, false);
        TextView description = (TextView) overlayView.findViewById(R.id.finger_description);
        description.setText(R.string.finger_login);
        TextView cancel = (TextView) overlayView.findViewById(R.id.finger_decline);
        cancel.setText(R.string.finger_decline);
        cancel.setOnClickListener(v -> onFingerAuthFailed());

        container.addView(overlayView);
    }

    @Override
    public void hideFingerOverlay() {
        // Only hides the overlay; the view stays in container.
        overlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the exit question unless the guard says it is already open, creating the dialog on
     * first use.
     */
    protected void askForClose() throws Exception {
        if (!_closeDialogVisible) {
            _closeDialogVisible = true;
            if (_closeQuestionDialog == null)
                _closeQuestionDialog = new QuestionDialog();

            _closeQuestionDialog.showDialog(this, getResources().getString(R.string.ExitApplicationText), getResources().getString(R.string.ExitApplicationAskText), _yesClick, _noClick);
        }
    }

    /**
     * Empties the password field and moves focus to it, ready for another attempt.
     */
    private void clearPassword() {
        _passwordEdit.setText("");
        _passwordEdit.requestFocus();
    }

    /**
     * Routes a login press. A debuggable build first fills a development password and logs the
     * selected server. An empty database goes straight to loginUser. Otherwise an outdated script
     * version shows the update instruction, whose OK starts synchronization; a database without a
     * required login signs in the first user; and a required login is validated before loginUser.
     */
    protected void handleLogin() throws Exception {
        // Bitmask test on the installed package's flags; only debuggable builds take this branch.
        if ((getPackageManager().getApplicationInfo(getPackageName(), 0).flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) == android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) {
            handleDebugLogin();
            showDatabaseName();
        }

        // Read once and used for both the preparation step and the routing decision below.
        boolean isEmptyDatabase = _databaseInfo.isEmpty();

        // Demo installs that already hold data run the database update before the script version
        // is compared below; then the dictionaries the splash left for after the update are loaded.
        if (!isEmptyDatabase) {
            // Demo installs that already hold data run the database update before the script
            // version is compared below.
            if (_application.isDemoVersion()) {
                Updater.updateDataBase();
            }
            _application.reloadCachedDictionary();
        }

        if (isEmptyDatabase) {
            loginUser();
        } else {
            if (!Updater.isActualScriptVersion()) {
                // The MESSAGE_INSTRUCTION text is formatted with the lowercased script version,
                // and its OK button runs updaterListener.
                String scriptVersion = Updater.getScriptVersion().toLowerCase();
                String message = String.format(getResources().getString(R.string.MESSAGE_INSTRUCTION), scriptVersion);
                showMessageDialog(getResources().getString(R.string.WarningDialogTitle),
                        message, updaterListener , getResources().getString(R.string.OKButtonText), null);
            } else {
                boolean isLoginRequired = ParameterManager.getBoolean(ParameterType.UserLogin, false);
                if (!isLoginRequired) {
                    automaticAuthorize();
                } else {
                    // Both lengths must be non-zero, then the login limit is checked before the
                    // password limit. For example, an empty password shows LogErrMsg2; a
                    // 260-character login shows LoginErrMsg1 whatever the password; a
                    // 130-character password with a valid login shows PassErrMsg1.
                    int loginTextLength = Objects.requireNonNull(_loginEdit.getText()).length();
                    int passwordTextLength = Objects.requireNonNull(_passwordEdit.getText()).length();

                    if (loginTextLength > 0 && passwordTextLength > 0) {
                        if (loginTextLength > MaxLoginLength) {
                            showToast(getResources().getString(R.string.LoginErrMsg1));
                        } else if (passwordTextLength > MaxPasswordLength) {
                            showToast(getResources().getString(R.string.PassErrMsg1));
                        } else {
                            loginUser();
                        }
                    } else {
                        showToast(getResources().getString(R.string.LogErrMsg2));
                    }
                }
            }
        }
    }

    /**
     * Reads the encrypted login and password saved under logData and decrypts both through the
     * helper using the key name login. It puts them into the fields and continues through
     * loginUser, so the length checks in handleLogin are not applied on this path.
     */
    @Override
    public void onFingerAuth() throws Exception{
        SharedPreferencesManager prefs = new SharedPreferencesManager(getApplicationContext(), "logData");
        String enId = prefs.getString("encryptedId");
        String enCode = prefs.getString("encryptedCode");

        String login = fingerHelper.decryptString("login", enId);
        String password = fingerHelper.decryptString("login", enCode);
        _loginEdit.setText(login);
        _passwordEdit.setText(password);
        loginUser();
    }

    @Override
    public void onFingerAuthFailed() {
        hideFingerOverlay();
        fingerHelper.cancelListening();
    }

    /**
     * Signs in the first stored user without asking for a password. It copies that user's id, name
     * and stored credential into ApplicationInfo and opens the dashboard; with no user or no
     * ApplicationInfo it shows MissingUserText instead.
     */
    private void automaticAuthorize() throws LibraryException, Exception {
        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();
        User user = User.findFirst();
        if(user != null && appInfo != null) {
            appInfo.setUserId(user.getUserId());
            appInfo.setUserNameText(user.getName());
            appInfo.setUserCredential(user.getLogin(), user.getPassword());

            loadDashboard();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.MissingUserText), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the last open day report before opening the dashboard window with false as the
     * second argument.
     */
    private void loadDashboard() throws LibraryException, Exception {
        _application.getLastOpenDayReport();
        _application.startActivity(WindowType.Dashboard, false);
    }

    /**
     * Logs the selected synchronization server's name at debug level, only when a server is
     * selected and its name is non-empty.
     */
    private void showDatabaseName() {
        SynchronizationServerManager serverManager = new SynchronizationServerManager();
        SynchronizationServerInfo synchronizationServerInfo = serverManager.getSelectedServer();
        if (synchronizationServerInfo != null) {
            String serverName = synchronizationServerInfo.getName();
            if (serverName.length() > 0)
                Logger.logMessage(Logger.LogType.Debug, getResources().getString(R.string.ServerName) + serverName);
        }
    }

    /**
     * Stores the typed login as LastLogin before any check, so even a failed login is prefilled
     * next time. The password is encrypted with the replication system id for the user lookup,
     * while ApplicationInfo receives it unencrypted. An empty database saves credentials for
     * replication and opens it; otherwise the script version is checked again, which also covers
     * onFingerAuth calls that skip handleLogin, and then authorize runs.
     */
    private void loginUser() throws Exception {
        final String login = Objects.requireNonNull(_loginEdit.getText()).toString();
        _appConfig.setValue("LastLogin", login);
        _appConfig.Save();
        String password = Objects.requireNonNull(_passwordEdit.getText()).toString();
        ReplicationPref pref = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
        final String encryptedPassword = ValueEncoder.encryptPassword(password, pref.getSystemId());
        boolean isEmptyDatabase = _databaseInfo.isEmpty();

        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        applicationInfo.setUserCredential(login, password);
        applicationInfo.setEmptyDatabase(isEmptyDatabase);

        if (isEmptyDatabase) {
            ReplicationPref replicationPref = new ReplicationPref(
                    Application.getInstance().getApplication().getApplicationContext());
            replicationPref.setLogin(login);
            // The saved password is encrypted with the pref's own encryptValue, separately from
            // the system-id encryption used for the user lookup.
            replicationPref.setPassword(replicationPref.encryptValue(password));
            replicationPref.Save();
        }

        if (isEmptyDatabase) {
            runSynchronization();
        } else {
            if (!Updater.isActualScriptVersion()) {
                showMessageDialog(WaproDictionary.WarningDialogTitle,
                        String.format(getResources().getString(R.string.MESSAGE_INSTRUCTION), Updater.getScriptVersion().toLowerCase()),
                        updaterListener, getResources().getString(R.string.OKButtonText), null);
            } else {
                authorize(login, encryptedPassword);
            }
        }
    }

    /**
     * Finds the user by login and the system-id-encrypted password. A match stores the id and name
     * in ApplicationInfo and opens the dashboard; no match shows MissingUserText.
     */
    private void authorize(String login, String encryptedPassword) throws Exception {
        // The password is cleared before the lookup, so a failed attempt leaves the field empty
        // and focused for retyping.
        clearPassword();
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        User user = User.find(login, encryptedPassword);
        if (user != null) {
            applicationInfo.setUserId(user.getUserId());
            applicationInfo.setUserNameText(user.getName());
            loadDashboard();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.MissingUserText), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only when the password field is empty. It fills the password from a fixed choice keyed
     * by the login: logins starting with wapro use the login itself, so wapro1 fills wapro1, and
     * logins not listed get an empty password.
     */
    private void handleDebugLogin() {
        if (Objects.requireNonNull(_passwordEdit.getText()).length() == 0) {
            String login = Objects.requireNonNull(_loginEdit.getText()).toString();
            String password = login.equals("devuser") ? "DEBUG_PASSWORD" : login.equals("user1") ? "user1234" : "";
            password = login.startsWith("wapro") ? login : password;
            _passwordEdit.setText(password);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fingerprint overlay is visible, back cancels fingerprint login instead of
        // asking to exit.
        if(this.overlayView !=null && this.overlayView.getVisibility() == View.VISIBLE ){
            this.onFingerAuthFailed();
        }
        else {
            try {
                askForClose();
                // The guard is cleared right after the dialog is shown, so a later back press
                // calls the dialog again.
                _closeDialogVisible = false;
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Handles the items added in onPrepareOptionsMenu; any exception is reported and false
     * returned, and ids not handled here go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case DumpDatabase:
                    // The write permission is requested only below Android 13 and only when
                    // hasPermissions returns true. In that case the dump does not run on this
                    // selection and false is returned.
                    if(hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        return false;
                    }
                    else {
                        String result = DatabaseDumper.dumpDatabase(this);
                        try {
                            // The dump result is stored as a user message with status 10 only for
                            // a signed-in user, with an id above 0; the revert path uses status
                            // 20.
                            if (ApplicationContext.getInstance().getApplicationInfo().getUserId() > 0) {
                                UserMessage userMessage = new UserMessage(new Entity(EntityType.UserMessage.getValue()));
                                userMessage.setMessageDate(new Date());
                                userMessage.setStatus(10);
                                userMessage.setMessageBody(result);
                                userMessage.persist();
                            }
                        } catch (Exception ex) {
                            // A failure while storing the message is shown as a toast, and the
                            // dump result is still shown afterwards.
                            showToast("Błąd\n" + ex.getMessage());
                        }
                        showToast(result);
                    }
                    return true;
                case DumpCrashReport:
                    // Same permission gate as the database dump; this item always returns false,
                    // whether or not the dump ran.
                    if(hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                    else {
                        CrashReportDumper.dumpCrashReport(this, Application.getInstance().getApplication().getCrashReportFile());
                    }
                    return false;
                case RevertDatabase:
                    // The read permission is requested only on Android 10 (Q) and older and only
                    // when hasPermissions returns true; otherwise the revert confirmation is
                    // shown.
                    if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && hasPermissions(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                    }
                    else {
                        revertDataBaseAsk();
                    }
                    return false;
                case ClearDatabase:
                    // A non-cancellable spinner covers the screen while the database is cleared on
                    // a separate thread.
                    _progressDialog = new ProgressDialog(this);
                    _progressDialog.setCancelable(false);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getResources().getString(R.string.DatabaseCleaningText));
                    sb.append(getResources().getString(R.string.PleaseWaitText));
                    _progressDialog.setMessage(sb.toString());
                    _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    _progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                try {
                                    // Clears the database, then the stored synchronization
                                    // servers.
                                    Application.getInstance().getApplication().clearDatabase();
                                    SynchronizationServerManager synchronizationServerManager = new SynchronizationServerManager();
                                    synchronizationServerManager.clear();
                                    // Refreshed so the next login sees the cleared state and
                                    // routes to the first synchronization.
                                    _databaseInfo = DatabaseInfo.find();
                                    if (_progressDialog.isShowing()) {
                                        _progressDialog.dismiss();
                                        // The field is set to null only on the success path; on
                                        // failure the dialog is dismissed but the reference is
                                        // kept.
                                        _progressDialog = null;
                                    }
                                } catch (Exception e) {
                                    _progressDialog.dismiss();
                                    ExceptionHandler.handleException(e);
                                }
                            }
                        }
                    }).start();
                    return true;
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            return false;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Asks for confirmation before reverting. Yes reverts and records a user message with status
     * 20; the No button has no listener.
     */
    private void revertDataBaseAsk() {
        try {
            showMessageDialog(getResources().getString(R.string.ReverteDataBaseTitle),
                    getResources().getString(R.string.ReverteDataBaseMsg),
                    new OnClickListener() {
                        @Override
                        public boolean onClick(View v) {
                            revertDataBase();
                            try {
                                UserMessage userMessage = new UserMessage(new Entity(EntityType.UserMessage.getValue()));
                                userMessage.setMessageDate(new Date());
                                userMessage.setStatus(20);
                                userMessage.setMessageBody(getResources().getString(R.string.DBREstored));
                                userMessage.persist();
                            } catch (Exception ex) {
                                showToast(ex.getMessage());
                            }
                            return true;
                        }
                    }, WaproDictionary.YesButtonText, null, getResources().getString(R.string.NIE),
                    R.drawable.warning);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Destroys the current database connector, creates a new database with the demo flag, restores
     * the dump into it, then refreshes _databaseInfo. It finally reinitialises elements at the
     * DataCache level. Any failure is reported and the remaining steps are skipped.
     */
    private void revertDataBase() {
        try {
            DatabaseInitializer databaseInitializer = new DatabaseInitializer(LoginActivity.this);
            DataBaseManager.getInstance(getApplicationContext()).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
            databaseInitializer.createDatabase(_application.isDemoVersion());
            DatabaseDumper.revertDatabase(getApplicationContext());
            _databaseInfo = DatabaseInfo.find();

            Initializer initializer = Initializer.getInstance();
            initializer.initializeElements(InitializeLevel.DataCache);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch each time it is prepared, so items never accumulate
        // across openings.
        menu.clear();
        if (Debug.isDebug()) {
            menu.add(0, ClearDatabase, 0, getResources().getString(R.string.ClearDatabaseText));
        }

        // Default kept when the parameter lookup throws; 1 adds neither revert nor dump.
        Integer canRevert = 1;
        try {
            canRevert = ParameterManager.getInteger(ParameterType.CanRevertDataBase);
        } catch (Exception e) {
        }

        // CanRevertDataBase decides the extra items: 3 adds revert, 2 adds dump, 4 adds both, and
        // any other value adds neither. The crash report item is always added.
        if (canRevert == 3 || canRevert == 4)
            menu.add(0, RevertDatabase, 0, getResources().getString(R.string.RevertDatabaseText));

        if (canRevert == 2 || canRevert == 4)
            menu.add(0, DumpDatabase, 0, getResources().getString(R.string.DumpDatabaseText));

        menu.add(0, DumpCrashReport, 0, getResources().getString(R.string.DumpCrashReportText));

        return true;
    }

    /**
     * Posts to the title view so its parent's height is read once layout has run and the height is
     * measured. Without a title view or parent, nothing is stored.
     */
    private void storeTitleBarHeight() {
        View v = getWindow().findViewById(android.R.id.title);

        if (v != null) {
            if ((View) v.getParent() != null) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        View v2 = (View) getWindow().findViewById(android.R.id.title).getParent();
                        DisplayMeasure.getInstance().setTitleHeight(v2.getHeight());
                    }
                });
            }
        }
    }

    /**
     * OK on the outdated-script message starts synchronization; returning false is passed back to
     * the dialog.
     */
    private final OnClickListener updaterListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) throws Exception {
            runSynchronization();
            return false;
        }
    };

    /**
     * With a network connection it fetches the last open day report and opens the replication
     * window. Without one it opens the system settings screen instead, and nothing here resumes
     * synchronization afterwards.
     */
    private  void runSynchronization() throws Exception{
        boolean isConnected = Connectivity.isConnected(this);
        if (isConnected) {
            _application.getLastOpenDayReport();
            synchronize();
        } else {
            Intent connectivitySettingsIntent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(connectivitySettingsIntent);
        }
    }

    /**
     * Opens the replication window through the application's window launcher.
     */
    private void synchronize() throws Exception {
        _application.startActivity(WindowType.Replication);
    }

    /**
     * Builds a vertical panel, hidden with GONE, that holds a two-colour spacer line and an
     * error-icon text view with no text set.
     */
    private Panel createInfoLayout(Context context) {
        Panel panel = new Panel(context);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.setLayoutParams(layoutParams);
        panel.setOrientation(android.widget.LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(InfoHorizontalPadding, InfoTopPadding, InfoHorizontalPadding, 0);
        panel.setVisibility(View.GONE);

        panel.addView(createSpacer(context));
        panel.addView(createTextView(context));

        return panel;
    }

    /**
     * Two stacked line colours, darker on top, form the separator.
     */
    private VerticalSpacer createSpacer(Context context) {
        VerticalSpacer spacer = new VerticalSpacer(context);
        spacer.setTopLineColor(Color.rgb(24, 32, 51));
        spacer.setBottomLineColor(Color.rgb(49, 62, 90));

        return spacer;
    }

    /**
     * Black text with the error icon at the start, padded from the spacer above.
     */
    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(InfoTextColor);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(0, InfoTopPadding, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_error, 0, 0, 0);
        textView.setCompoundDrawablePadding(InfoTextPadding);

        return textView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Licence result handling: a cancel closes the login screen, and any other result records
        // acceptance so the onResume that follows shows the permission dialog. All request codes
        // also reach the base class.
        if (requestCode == WindowType.Licence.getValue())
        {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
            else
            {
                _application.setAcceptLicence();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
