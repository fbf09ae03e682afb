/*
 * Runs the app's main dashboard screen: a grid of function tiles, a panel with the current day and
 * the last replication, and an options menu for settings, about and logout, plus registration,
 * licence and company items depending on the version. onCreate sets the tile layout and index
 * mapping for the build variant, builds the views, checks the current day, registers a replication
 * broadcast receiver, starts the repeating replication timer and starts a Play in-app update
 * check. Tile clicks carry the grid index as their tag and pass activation and demo checks before
 * showActivity maps that index to a target window. onResume re-checks device activation through an
 * executor, refreshes replication info, looks for unread messages and unalerted producer orders,
 * and looks for an update that has already downloaded; the index fields, the activation flags, the
 * close-dialog flag and the update manager are state shared across these paths.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Debug;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Grid.GridView;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;
import ZallaTia.Controls.Tile.Tile;
import ZallaTia.Replication.DBExecutor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.CurrentDay;
import pl.zallatia.android.wapromobile.control.LastReplicationInfo;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.DictionaryRepositoryFactory;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.repository.userdevice.UserDeviceRepository;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;
import pl.zallatia.android.wapromobile.repository.version.VersionRepository;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationService;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.manager.LicenseVerifyManager;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.LicencePref;

/**
 * Most work runs on the main thread. checkReplBlocked is handed to a single-thread executor.
 * showUserMessages and the order-producer update are handed to the database write executor, and
 * the Play callbacks arrive through Task listeners.
 */
@SuppressWarnings("deprecation")
public class DashboardActivity extends BaseActivity
{
    /**
     * Drawable ids passed to BinaryService.getDrawable for the start/end-day tile. StartDayIconId
     * is used while the application holds no current day report, and EndDayIconId once it does.
     */
    private static final int StartDayIconId = 10011;
    private static final int EndDayIconId = 10012;

    /**
     * Pixel sizes are scaled through DisplayMeasure once, when the class is initialised, so they
     * use the display metrics available at that time.
     */
    private static final int _paddingInfoPanelTop = DisplayMeasure.getInstance().scalePixelLength(16);
    /**
     * This field is not final. initDashboardParametersForApplicationVariant overwrites it (16
     * scaled for MobileTrader, 32 scaled otherwise) and setupUI reads it afterwards, so that order
     * must hold. Because it is static, the last value written is shared by every instance of this
     * activity.
     */
    private static int _paddingInfoPanelBottom = DisplayMeasure.getInstance().scalePixelLength(16);
    private static final int _tileWidth = DisplayMeasure.getInstance().scalePixelLength(78);
    private static final int _tilePadding = DisplayMeasure.getInstance().scalePixelLength(14);

    /**
     * Limits OrderProducerInfo to the first onResume of this activity instance. It is cleared
     * after the alert check runs.
     */
    private boolean showOnce = true;

    private String WindowTitle = null;

    /**
     * Tile count used by fillGrid and disableTiles, and the grid's column count. Both are reset
     * per variant before setupUI reads them: 12 tiles in 3 columns for MobileTrader, 4 tiles in 2
     * columns for every other variant.
     */
    private int MAX_DASHBOARD_ICONS = 12;
    private int DASHBOARD_COLUMNS_COUNT = 3;

    /**
     * Never assigned or read in this class.
     */
    private int mReplicationInterval;

    /**
     * Grid position of each dashboard function. fillGrid, disableTiles, isTileNeedToBeEnabled and
     * showActivity compare a tile index against these fields. The defaults give MobileTrader an
     * identity mapping from 0 to 12. Other variants remap the fields so that only positions 0 to 3
     * fall inside their 4-tile grid; the values of 100 and above never match a tile.
     */
    private int ActivityStartEndDay = 0;
    private int ActivityCustomersList = 1;
    private int ActivityProductsList = 2;
    private int ActivityCalendar = 3;
    private int ActivityOrderDocument = 4;
    private int ActivityTradeDocument = 5;
    private int ActivityWarehouseDocument = 6;
    private int ActivityFinanceDocument = 7;
    private int ActivitySurvey = 8;
    private int ActivityReports = 9;
    private int ActivityUserMessages = 10;
    private int ActivityReplication = 11;
    private int ActivityTargets = 12;

    private AppConfigurationPref _appConfig;

    private CurrentDay _currentDay;
    private LastReplicationInfo _lastReplicationInfo;
    private GridView _gridView;

    private Context _context;
    /**
     * Icon id per grid position, read as _dashboardIconsId[index] by fillGrid. Position 0 holds -1
     * because, in MobileTrader, index 0 is the start/end-day tile, which takes its image from
     * setupStartEndDay instead.
     */
    private Integer[] _dashboardIconsId = new Integer[]{
            -1, 10001, 10002, 10000, 10003, 10004, 10005, 10006, 10013, 10008, 10009, 10010, 10008
    };
    /**
     * Tile caption per grid position. It is filled in onCreate and again per variant, and it must
     * hold at least MAX_DASHBOARD_ICONS entries; otherwise fillGrid throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] _dashboardLabels = {};

    private WaproMobileApplication _application = Application.getInstance().getApplication();
    private Drawable ConfigIcon = null;

    private Drawable AboutIcon = null;
    private Drawable RegisterAppIcon = null;
    private Drawable LicenceIcon = null;
    private Drawable CompanyIcon = null;
    private Drawable LogoutIcon = null;

    /**
     * The logout prompt and the exit prompt share one dialog instance. _closeDialogVisible keeps a
     * second prompt from opening while one is shown. The yes/no handlers and onBackPressed clear
     * the flag.
     */
    private QuestionDialog _closeQuestionDialog = null;
    private boolean _closeDialogVisible = false;

    /**
     * Created on the first click of the licence-check menu item and reused for later checks.
     * onDestroy releases it.
     */
    private LicenseVerifyManager _licenseVerifyManager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * activity.
     */
    private BroadcastReceiver _hourlyRepeatingAlarm;

    /**
     * checkReplBlocked writes these flags on the executor thread; the tile click listener and the
     * onResume follow-up read them. _appBlocked means the app is not activated and more than 3
     * days have passed. _appSoonBlocked means it is not activated and 3 days or fewer have passed.
     * _daysPassed holds that day count.
     */
    private boolean _appBlocked = false;
    private boolean _appSoonBlocked = false;
    private long _daysPassed = 0;

    // The result of the update flow is not handled
    private ActivityResultLauncher<IntentSenderRequest> _activityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> {
                    }
            );

    /**
     * Created on first use by whichever runs first: checkForInAppUpdate, onResume, onStop or the
     * snackbar. Each user checks for null before creating it.
     */
    AppUpdateManager _appUpdateManager;

    /**
     * Registered in checkForInAppUpdate and removed in onStop. While it is registered, a
     * DOWNLOADED install status raises the restart snackbar.
     */
    InstallStateUpdatedListener _installStateUpdatedListener =
            installState -> {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                }
            };

   //to show a snackbar prompt to allow users to complete an update of Flexible type
    private void popupSnackbarForCompleteUpdate() {

        // LENGTH_INDEFINITE keeps the prompt on screen until it is dismissed or its action is
        // tapped. The RESTART action calls completeUpdate, which installs the downloaded update
        // and restarts the app.
        Snackbar snackbar =
                Snackbar.make(
                        getContentView(),
                        "Pobrano aktualizację",
                        Snackbar.LENGTH_INDEFINITE);

        // This path can be reached before any other code has created the manager, so it is created
        // here to keep the action lambda from dereferencing null.
        if (_appUpdateManager == null)
            _appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        snackbar.setAction("RESTART", view -> _appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));

        // From Android 15, apps targeting that level are drawn edge to edge. Without this inset
        // handling the snackbar could sit under the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View view = snackbar.getView();

            // The listener lifts the snackbar by the system-bar insets. For example, a 48 px
            // navigation bar makes bottomMargin 48. The insets are returned unconsumed, so they
            // keep propagating.
            ViewCompat.setOnApplyWindowInsetsListener(
                    view,
                    (v, insets) -> {
                        // Fetch the current insets for the system bars.
                        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                        // Since the Snackbar overlaps elements below it, add spacing to the bottom
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        mlp.bottomMargin = systemBarInsets.bottom;
                        mlp.leftMargin += systemBarInsets.left;
                        mlp.rightMargin += systemBarInsets.right;
                        v.setLayoutParams(mlp);

                        return insets;
                    });

            // Requests a fresh inset dispatch so the listener runs for this view before the
            // snackbar is shown.
            ViewCompat.requestApplyInsets(view);
        }

        snackbar.show();
    }

    /**
     * Reads the app's own ApplicationInfo to see whether the build is debuggable. Only
     * non-debuggable builds construct LicencePref and call isLicenced on it. The method returns
     * true on every path, including when the package lookup throws.
     */
    private boolean isLicenced()
    {
        try {
            PackageManager manager = getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(this.getPackageName(), 0);
            if (!((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)) {
                LicencePref licencePref = new LicencePref(Application.getInstance().getApplication().getApplicationContext());
                licencePref.isLicenced();
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.handleException(e);
        }
        return true;
    }

    /**
     * Setup order matters. Variant parameters must be set before setupUI reads the counts, padding
     * and arrays, and setupUI must create _currentDay and _gridView before checkCurrentDay uses
     * them. A failure in one of these four steps skips the ones after it, but the receiver, the
     * replication timer and the update check below still run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _context = this;

        // The order of labels must match the order of _dashboardIconsId.
        _dashboardLabels =
                new String[]{ null
                        ,getResources().getString(R.string.TileCustomersDescription)
                        ,getResources().getString(R.string.TileProductsDescription)
                        ,getResources().getString(R.string.TileCalendarDescription)
                        ,getResources().getString(R.string.TileOrdersDescription)
                        ,getResources().getString(R.string.TileSalesDescription)
                        ,getResources().getString(R.string.TileWarehousesDescription)
                        ,getResources().getString(R.string.TileFinancesDescription)
                        ,getResources().getString(R.string.TileSurveyDescription)
                        ,getResources().getString(R.string.TileReportsDescription)
                        ,getResources().getString(R.string.TileMessagesDescription)
                        ,getResources().getString(R.string.TileReplicationDescription)
                };

        // The LiveData is observed with this activity as lifecycle owner, so onChanged fires only
        // while the activity is at least started, and the observer is removed on destroy. A true
        // value restarts the repeating replication service, and any failure goes to
        // ExceptionHandler.
        WaproMobileApplication.isReplicationRestartRequired().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                if (aBoolean) {
                    try {
                        _application.restartRepeatingReplicationService();
                    }
                    catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            }
        });

        // Demo builds show this long toast each time a dashboard instance is created.
        if (_application.isDemoVersion())
            Toast.makeText(this, getResources().getString(R.string.WorkingOnDemoDatabaseText), Toast.LENGTH_LONG).show();

        // Registers _onBackButtonPressed with the base activity. That handler opens the exit
        // confirmation through askForClose.
        setOnBackButtonPressed(_onBackButtonPressed);

        try
        {
            initDashboardParametersForApplicationVariant();
            showCompanyEditActivity();
            setupUI();
            checkCurrentDay();
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

        // Kept outside the try above, so replication broadcasts are still received even when UI
        // setup throws.
        registerAutoreplicationBroadcastReceiver();

        try {
            startRepeatingReplicationService();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        // Resets SortByDocumentPos to false and saves it each time a dashboard is created.
        offSortingByDocPos();
        try{
            // Chooses the customer list memory mode. It is turned on when there are at least 10001
            // customers or more than 100001 bills: 10001 customers and 50 bills give true, while
            // 10000 customers and 100001 bills give false. The flag is stored in the appData
            // preferences. Any exception skips the write and leaves the stored value unchanged.
            CustomerRepository customerRepository = new CustomerRepository(null);
            int customerCount = customerRepository.countCustomers();
            BillRepository billRepository = new BillRepository(null);
            int billCount = billRepository.countBills();
            boolean mode = false;
            if (customerCount >= 10001 || billCount > 100001)
                mode = true;
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this._application.getApplicationContext(), "appData");
            sharedPreferencesManager.putBoolean("customerListLowMemoryUsageMode", mode);
        }catch (Exception e){}

        // Registers the install listener and asks Play for update info. The listener stays
        // registered until onStop.
        checkForInAppUpdate();

        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();

    }

    /**
     * Each broadcast with the pl.wapro.replication action starts SynchronizationService through an
     * explicit intent. The receiver is removed in onDestroy.
     */
    private void  registerAutoreplicationBroadcastReceiver ()
    {
        _hourlyRepeatingAlarm = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Intent r_intent = new Intent(context, SynchronizationService.class);
                startService(r_intent);
            }
        };
        registerReceiver(_hourlyRepeatingAlarm, new IntentFilter("pl.wapro.replication"));
    }

    /**
     * Called from onCreate and again on every onResume, so the repeating replication timer is
     * restarted whenever the dashboard comes back to the foreground.
     */
    private void startRepeatingReplicationService() throws Exception {

        this._application.startRepeatingReplicationService();
    }

    /*
        Metoda inicjuje parametry dashboardu dla danego wariantu:
            - indeksy kafelków
            - ikony i etykiety kafelków
            - tytuł aplikacji
     */
    private void initDashboardParametersForApplicationVariant()
    {
        // Parametry dla wariantu MobileTrader
        ApplicationVariant applicationVariant = Variant.getVariant();
        // MobileTrader gets 12 tiles in 3 columns with the identity mapping. Every other variant
        // gets 4 tiles in 2 columns with its own title and arrays.
        if (applicationVariant == ApplicationVariant.MobileTrader)
        {
            _paddingInfoPanelBottom = DisplayMeasure.getInstance().scalePixelLength(16);

            WindowTitle = getResources().getString(R.string.app_name);

            MAX_DASHBOARD_ICONS = 12;
            DASHBOARD_COLUMNS_COUNT = 3;

            ActivityStartEndDay = 0;
            ActivityCustomersList = 1;
            ActivityProductsList = 2;
            ActivityCalendar = 3;
            ActivityOrderDocument = 4;
            ActivityTradeDocument = 5;
            ActivityWarehouseDocument = 6;
            ActivityFinanceDocument = 7;
            ActivitySurvey = 8;
            ActivityReports = 9;
            ActivityUserMessages = 10;
            ActivityReplication = 11;
            ActivityTargets = 12;

            // The order of icons must match the order of _dashboardLabels.
            _dashboardIconsId = new Integer[]{
                    -1,
                    10001,
                    10002,
                    10000,
                    10003,
                    10004,
                    10005,
                    10006,
                    10013,
                    10008,
                    10009,
                    10010,
                    10008
            };

            _dashboardLabels =
                    new String[]{ null
                            ,getResources().getString(R.string.TileCustomersDescription)
                            ,getResources().getString(R.string.TileProductsDescription)
                            ,getResources().getString(R.string.TileCalendarDescription)
                            ,getResources().getString(R.string.TileOrdersDescription)
                            ,getResources().getString(R.string.TileSalesDescription)
                            ,getResources().getString(R.string.TileWarehousesDescription)
                            ,getResources().getString(R.string.TileFinancesDescription)
                            ,getResources().getString(R.string.TileSurveyDescription)
                            ,getResources().getString(R.string.TileReportsDescription)
                            ,getResources().getString(R.string.TileMessagesDescription)
                            ,getResources().getString(R.string.TileReplicationDescription)
                    };
        }
        else
        {
            // Non-trader variants pick their title by variant. app_name_mob is the fallback for
            // any variant not listed here.
            _paddingInfoPanelBottom = DisplayMeasure.getInstance().scalePixelLength(32);

            if (applicationVariant == ApplicationVariant.MobileStocktakingSoftlab)
                WindowTitle = getResources().getString(R.string.app_name_soft);
            else if (applicationVariant == ApplicationVariant.MobileStorekeeper)
                WindowTitle = getResources().getString(R.string.app_name_mag);
            else if(applicationVariant == ApplicationVariant.MobileStocktakingBest)
                WindowTitle = getResources().getString(R.string.app_name_inv);
            else
                WindowTitle = getResources().getString(R.string.app_name_mob);

            MAX_DASHBOARD_ICONS = 4;
            DASHBOARD_COLUMNS_COUNT = 2;

            // Only warehouse documents (0), products (1), replication (2) and messages (3) fall
            // inside the 4-tile grid. Because ActivityStartEndDay is 100, no tile takes the
            // start/end-day branch in fillGrid or disableTiles.
            ActivityStartEndDay = 100;
            ActivityCustomersList = 101;
            ActivityProductsList = 1;
            ActivityCalendar = 103;
            ActivityOrderDocument = 104;
            ActivityTradeDocument = 105;
            ActivityWarehouseDocument = 0;
            ActivityFinanceDocument = 107;
            ActivitySurvey = 108;
            ActivityReports = 109;
            ActivityUserMessages = 3;
            ActivityReplication = 2;
            ActivityTargets = 112;

            // Both sub-variants keep the same function mapping. MobileStorekeeper labels positions
            // 0 and 1 as warehouses and products; the others use the STDOCS and KartotST labels
            // with a different first icon.
            if (applicationVariant == ApplicationVariant.MobileStorekeeper)
            {
                _dashboardIconsId = new Integer[] { 10005, 10002, 10010, 10009};

                _dashboardLabels = new String[] { getResources().getString(R.string.TileWarehousesDescription),
                                                  getResources().getString(R.string.TileProductsDescription),
                                                  getResources().getString(R.string.TileReplicationDescription),
                                                  getResources().getString(R.string.TileMessagesDescription)};
            }
            else
            {
                _dashboardIconsId = new Integer[] { 10003, 10002, 10010, 10009};

                _dashboardLabels = new String[] { getResources().getString(R.string.STDOCS),
                                                  getResources().getString(R.string.KartotST),
                                                  getResources().getString(R.string.TileReplicationDescription),
                                                  getResources().getString(R.string.TileMessagesDescription)};
            }
        }
    }

    /*
        Dla wersji Start uruchamia edycję danych firmy, jeżeli nie ma jeszcze żadnej firmy.
     */
    private void showCompanyEditActivity() throws Exception
    {
        // Acts only in the Start version when the Company collection is null or empty. Opening the
        // company editor is posted to a Handler on the main thread, so it runs after onCreate has
        // returned rather than in the middle of it.
        final ApplicationVersion version = Version.getVersion();
        if (version == ApplicationVersion.Start)
        {
            SparseArray<IEntityElement> sparseArray =
                    DictionaryRepositoryFactory.getRepository(EntityType.Company).getEntityCollection();

            if (sparseArray == null || sparseArray.size() == 0) // nie ma danych startowych, więc trzeba je wypełnić
            {
                Handler handler = new Handler();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _application.startActivity(WindowType.CompanyEditActivity);
                    }
                });
            }
        }
    }

    /**
     * Called on the database write executor from onResume. It does anything only when container
     * data exists for the user-messages window and countMessages(true) reports at least one
     * message. In that case it puts the same data back and opens the messages window. Failures go
     * to ExceptionHandler.
     */
    private void showUserMessages()
    {
        EntityData entityData = (EntityData)_application.getContainerData(WindowType.UserMessages.getValue());

        if (entityData != null)
        {
            try
            {
                UserMessageRepository userMessageRepository = new UserMessageRepository(null);
                int messageCount = userMessageRepository.countMessages(true);

                if (messageCount > 0)
                {
                    _application.addContainerData(WindowType.UserMessages.getValue(), entityData);
                    _application.startActivity(WindowType.UserMessages);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Builds the view tree: a CoordinatorLayout holding a ScrollPanel, which holds the info panel
     * (CurrentDay and LastReplicationInfo) and then the tile grid. It then sets that tree as the
     * content view. It reads WindowTitle, _paddingInfoPanelBottom, DASHBOARD_COLUMNS_COUNT and the
     * tile arrays, so the variant parameters must already be set.
     */
    private void setupUI() throws Exception
    {
        setWindowTitle(WindowTitle);

        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(this);
        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coordinatorLayout.setLayoutParams(rootLayoutParams);

        ScrollPanel scrollPanel = new ScrollPanel(this);
        scrollPanel.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams scrollPanelParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollPanel.setLayoutParams(scrollPanelParams);
        scrollPanel.setFillViewport(true);

        Panel infoPanel = new Panel(this);
        infoPanel.setOrientation(LinearLayout.HORIZONTAL);
        infoPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        infoPanel.setPadding(0, _paddingInfoPanelTop, 0, _paddingInfoPanelBottom);

        LinearLayout.LayoutParams infoPanelParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoPanel.setLayoutParams(infoPanelParams);

        _currentDay = new CurrentDay(this);
        _currentDay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Only MobileTrader makes the day panel clickable, opening the calendar. In other variants
        // ActivityCalendar is 103 and no tile opens it either.
        if (Variant.getVariant() == ApplicationVariant.MobileTrader)
            _currentDay.setOnClickListener(_currentDayOnClickLister);

        infoPanel.addView(_currentDay);

        _lastReplicationInfo = new LastReplicationInfo(this);
        _lastReplicationInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _lastReplicationInfo.setOnClickListener(_lastReplicationOnClickListener);

        infoPanel.addView(_lastReplicationInfo);

        // While replication runs, the panel shows fixed in-progress labels. When replication ends,
        // the panel reloads its data. A refresh failure is rethrown as a RuntimeException from the
        // observer.
        WaproMobileApplication.
                isReplicationBlocked().observe((AppCompatActivity)_context, (Observer<Boolean>) aBoolean -> {

            if (aBoolean) {
                _lastReplicationInfo.setReplLabels("Trwa replikacja...", "Automatyczna");
            }
            else
            {
                try
                {
                    _lastReplicationInfo.refresh();
                }
                catch (Exception e)
                {
                    throw new RuntimeException( e );
                }
            }
        });

        scrollPanel.addControl(infoPanel, new ControlLayoutInfo(1, null));

        _gridView = new GridView(this);
        _gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _gridView.setColumnCount(DASHBOARD_COLUMNS_COUNT);
        _gridView.setColumnWidth(_tileWidth);
        // Non-trader grids use half the horizontal spacing and double the vertical spacing. For
        // example, with _tilePadding scaled to 28 px, the gaps are 14 px horizontally and 56 px
        // vertically.
        if (Variant.getVariant() == ApplicationVariant.MobileTrader)
        {
            _gridView.setHorizontalPadding(_tilePadding);
            _gridView.setVerticalPadding(_tilePadding);
        }
        else
        {
            _gridView.setHorizontalPadding(_tilePadding / 2);
            _gridView.setVerticalPadding(_tilePadding * 2);
        }
        // checkCurrentDay later reads these tiles back from the grid adapter by index, so the grid
        // must be filled here before that call.
        fillGrid(_gridView);
        scrollPanel.addControl(_gridView, new ControlLayoutInfo(2, null));

        coordinatorLayout.addView(scrollPanel);
        super.setContentView(coordinatorLayout);
    }

    /**
     * The start/end tile depends only on whether the application holds a current day report. With
     * no report it shows the start-day icon and caption; with a report it shows the end-day ones.
     * The tile is enabled in both cases.
     */
    private void setupStartEndDay(Tile tile) throws Exception
    {
        Drawable drawable = null;
        String descriptionText = "";

        if (_application.getCurrentDayReport() == null)
        {
            drawable = BinaryService.getInstance().getDrawable(StartDayIconId);
            descriptionText = getResources().getString(R.string.TileStartDayDescription);
        }
        else
        {
            drawable = BinaryService.getInstance().getDrawable(EndDayIconId);
            descriptionText = getResources().getString(R.string.TileEndDayDescription);
        }
        tile.setImage(drawable);
        tile.setDescriptionText(descriptionText);
        tile.setEnabled(true);
    }

    /**
     * Creates MAX_DASHBOARD_ICONS tiles and tags each with its index, which the click listener
     * reads back. Other tiles are enabled when a current day report exists or when the
     * ControlDayReport parameter is 0; with no report and the default of 1, they start disabled.
     * In the Start version tiles also pass through isTileNeedToBeEnabled. In other versions the
     * replication and messages tiles are left untouched here.
     */
    private void fillGrid(GridView gridView) throws Exception
    {
        Integer dayReportControl = ParameterManager.getInteger(ParameterType.ControlDayReport, 1);
        boolean tileEnabled = _application.getCurrentDayReport() != null || dayReportControl.intValue() == 0;

        for (int index = 0; index < MAX_DASHBOARD_ICONS; index++)
        {
            Tile tile = new Tile(this);
            int tileHeight = DisplayMeasure.getInstance().scalePixelLength(89);
            tile.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tileHeight));

            if (index == ActivityStartEndDay)
            {
                setupStartEndDay(tile);
            }
            else
            {
                tile.setImage(BinaryService.getInstance().getDrawable(_dashboardIconsId[index]));
                tile.setDescriptionText(_dashboardLabels[index]);

                if (Version.getVersion() == ApplicationVersion.Start)
                {
                    tileEnabled = isTileNeedToBeEnabled(tileEnabled, index);
                    tile.setEnabled(tileEnabled);
                }
                else if (index != ActivityReplication && index != ActivityUserMessages)
                {
                    tile.setEnabled(tileEnabled);
                }
            }

            tile.setDashboardTile(true);
            tile.setAmountVisibility(false);
            tile.setDescriptionStyle(Typeface.NORMAL);
            tile.setTag(index);
            tile.setOnClickListener(_onTileClickListener);
            gridView.addControl(tile, new ControlLayoutInfo(index, null));
        }
    }

    /**
     * Pushes the application's current date into the day panel, then decides whether tiles may be
     * used. Only MobileTrader honours shouldDisableTiles; for other variants enabled is always
     * true. The method runs from onCreate and on each window-focus gain, and it needs _currentDay
     * and _gridView from setupUI.
     */
    private void checkCurrentDay() throws Exception
    {
        Date appCurrentDate = _application.getCurrentDateTime(true);

        _currentDay.setCurrentDate(appCurrentDate);
        _currentDay.refresh();

        boolean isTileDisabled = _application.shouldDisableTiles();
        boolean enabled = !(isTileDisabled && Variant.getVariant() == ApplicationVariant.MobileTrader);

        _currentDay.setEnabled(enabled);
        disableTiles(enabled);

        _gridView.refresh();
    }

    /**
     * Applies the given enabled flag to the tiles in the grid; despite its name, it can also
     * enable them. Items that are not Tiles are skipped. ActivityStartEndDay is refreshed through
     * setupStartEndDay. The replication and messages tiles are left as they are. Every other tile
     * gets the flag, filtered through isTileNeedToBeEnabled in the Start version.
     */
    private void disableTiles(boolean enabled) throws Exception
    {
        for (int index = 0; index < MAX_DASHBOARD_ICONS; index++)
        {
            Object viewOnGrid = _gridView.getAdapter().getItem(index);

            if (viewOnGrid instanceof Tile)
            {
                Tile tile = (Tile)viewOnGrid;

                if (index == ActivityStartEndDay)
                {
                    setupStartEndDay(tile);
                }
                else if (index != ActivityReplication && index != ActivityUserMessages)
                {
                    if (Version.getVersion() == ApplicationVersion.Start)
                        enabled = isTileNeedToBeEnabled(enabled, index);
                    tile.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Returns false for the replication, messages, survey, reports and targets positions, and
     * otherwise returns enabled unchanged. Callers use it only for the Start version.
     */
    private boolean isTileNeedToBeEnabled(boolean enabled, int index) {
        if (index == ActivityReplication ||
                index == ActivityUserMessages ||
                index == ActivitySurvey ||
                index == ActivityReports ||
                index == ActivityTargets)
            enabled = false;
        return enabled;
    }

    private void refreshLastReplication() throws Exception
    {
        _lastReplicationInfo.refresh();
    }

    /**
     * Rebuilds the menu from scratch on every call; invalidateOptionsMenu in onResume triggers
     * one. As a result, the items follow the current demo state and version. Icons are loaded once
     * and cached in fields. All items share id 0, so only their click listeners tell them apart.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();

        if (ConfigIcon == null)
        {
            // mutate gives this drawable its own state, so tinting it white does not change other
            // drawables loaded from the same resource.
            ConfigIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_settings, null).mutate();
            ConfigIcon = BinaryService.getInstance().setTint(ConfigIcon, Color.WHITE);
        }

        MenuItem configMenuItem = menu.add(0, 0, 0, R.string.AppSettings);
        configMenuItem.setIcon(ConfigIcon);
        configMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        configMenuItem.setOnMenuItemClickListener(_configurationClicked);

        if (AboutIcon == null)
            AboutIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_about, null);

        MenuItem aboutMenuItem = menu.add(0, 0, 0, getResources().getString(R.string.AboutText));
        aboutMenuItem.setIcon(AboutIcon);
        aboutMenuItem.setEnabled(true);
        aboutMenuItem.setVisible(true);
        aboutMenuItem.setOnMenuItemClickListener(_aboutClicked);

        if (LogoutIcon == null)
            LogoutIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_power_off, null);

        MenuItem logoutMenuItem = menu.add(0, 0, 0, R.string.LogoutApplication);
        logoutMenuItem.setIcon(LogoutIcon);
        logoutMenuItem.setEnabled(true);
        logoutMenuItem.setVisible(true);
        logoutMenuItem.setOnMenuItemClickListener(_logoutClicked);

        // The register item appears for demo builds and for the Start version. Start labels it as
        // business-version activation and the others as registration, but both open the same
        // registration window.
        if (_application.isDemoVersion() || Version.getVersion() == ApplicationVersion.Start)
        {
            if (RegisterAppIcon == null)
            {
                RegisterAppIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_key, null).mutate();
                RegisterAppIcon = BinaryService.getInstance().setTint(RegisterAppIcon, Color.WHITE);
            }

            final ApplicationVersion version = Version.getVersion();
            MenuItem registerAppMenuItem = menu.add(0, 0, 0, version != ApplicationVersion.Start ?  R.string.RegisterApplication : R.string.ActivateBussinessVersion );
            registerAppMenuItem.setIcon(RegisterAppIcon);
            registerAppMenuItem.setEnabled(true);
            registerAppMenuItem.setVisible(true);
            registerAppMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            registerAppMenuItem.setOnMenuItemClickListener(_registerAppClicked);
        }

        // The licence and company items exist only in the Start version, matching the licence and
        // company checks that showActivity makes for that version.
        if (Version.getVersion() == ApplicationVersion.Start)
        {
            if (LicenceIcon == null)
                LicenceIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_license, null);

            MenuItem checkLicenseMenuItem = menu.add(0, 0, 0, getResources().getString(R.string.LicenseText));
            checkLicenseMenuItem.setIcon(LicenceIcon);
            checkLicenseMenuItem.setEnabled(true);
            checkLicenseMenuItem.setVisible(true);
            checkLicenseMenuItem.setOnMenuItemClickListener(_checkLicenseClicked);

            if (CompanyIcon == null)
                CompanyIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_company_data, null);

            MenuItem companyMenuItem = menu.add(0, 0, 0, getResources().getString(R.string.CompanyText));
            companyMenuItem.setIcon(CompanyIcon);
            companyMenuItem.setEnabled(true);
            companyMenuItem.setVisible(true);
            companyMenuItem.setOnMenuItemClickListener(_companyClicked);
        }
        // MenuBuilder is the AppCompat menu implementation. Turning on optional icons also shows
        // the icons of items in the overflow menu.
        if(menu instanceof MenuBuilder)
            ((MenuBuilder)menu).setOptionalIconsVisible(true);

        return true;
    }


    /**
     * Clears the close-dialog flag after the default back handling, so a later back press can open
     * a prompt again.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        _closeDialogVisible = false;
    }

    private void showRegisterApplicationActivity()
    {
        _application.startActivity(WindowType.RegisterApplication);
    }

    private void about()
    {
        _application.startActivity(WindowType.About);
    }

    private View.OnClickListener _currentDayOnClickLister = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showActivity(ActivityCalendar);
        }
    };

    /**
     * Tapping the replication panel goes through showActivity exactly like the replication tile,
     * including the Start-version and demo handling.
     */
    private View.OnClickListener _lastReplicationOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showActivity(ActivityReplication);
        }
    };

    private final View.OnClickListener _onTileClickListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // tileId is the grid index stored by fillGrid. When the app is blocked,
                    // MobileTrader lets through only 10 (messages) and 11 (replication), and other
                    // variants only 2 (replication) and 3 (messages); debug builds bypass this
                    // rule. Demo builds send the replication tile to registration with a toast.
                    // Every other click goes to showActivity.
                    int tileId = (Integer) v.getTag();
                    ApplicationVariant variant = Variant.getVariant();
                    if (_appBlocked) {

                        if (variant == ApplicationVariant.MobileTrader) {
                            if (tileId == 10 || tileId == 11 || Debug.isDebug()) {
                                showActivity(tileId);
                            } else {
                                try {
                                    showMessageDialog("Aplikacja nie jest aktywowana", "Aby aktywować aplikację, należy wykonać replikację, następnie aktywować urządzenie w konsoli zarządzającej, zreplikować i zalogować się ponownie.");
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            if ( tileId == 2 || tileId == 3 || Debug.isDebug() )  {
                                showActivity(tileId);
                            } else {
                                try {
                                    showMessageDialog("Aplikacja nie jest aktywowana", "Aby aktywować aplikację, należy wykonać replikację, następnie aktywować urządzenie w konsoli zarządzającej, zreplikować i zalogować się ponownie.");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } else if (_application.isDemoVersion()) {
                        if (variant == ApplicationVariant.MobileTrader && tileId == 11) {
                            showRegisterApplicationActivity();
                            Toast.makeText(_context, getResources().getString(R.string.DemoInformationAct), Toast.LENGTH_SHORT).show();
                        } else if (variant != ApplicationVariant.MobileTrader && tileId == 2) {
                            showRegisterApplicationActivity();
                            Toast.makeText(_context, getResources().getString(R.string.DemoInformationAct), Toast.LENGTH_SHORT).show();
                        } else
                            showActivity(tileId);
                    } else
                        showActivity(tileId);
                }
            };

    /**
     * Yes button of the logout prompt: logs out, clears the flag and closes the dialog. finish
     * sits outside the try, so the activity ends even when logout throws.
     */
    private final OnClickListener _yesClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View v)
        {
            try
            {
                _application.logout();
                _closeDialogVisible = false;
                _closeQuestionDialog.close();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

            finish();
            return true;
        }
    };

    /**
     * Shared by both prompts. It clears the flag so the next back press or logout click can show a
     * prompt again.
     */
    private OnClickListener _noClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View v)
        {
            _closeDialogVisible = false;
            _closeQuestionDialog.close();
            return true;
        }
    };

    private OnBackButtonPressed _onBackButtonPressed = new OnBackButtonPressed()
    {
        @Override
        public boolean pressed() throws Exception
        {
            askForClose();
            return true;
        }
    };

    /**
     * Reuses one LicenseVerifyManager for repeated checks. onDestroy releases it.
     */
    private MenuItem.OnMenuItemClickListener _checkLicenseClicked = new MenuItem.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            if (_licenseVerifyManager == null)
                _licenseVerifyManager = new LicenseVerifyManager(_context);

            _licenseVerifyManager.doCheck();

            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener _companyClicked = new MenuItem.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            _application.startActivity(WindowType.CompanyEditActivity);
            return true;
        }
    };

    /**
     * Opens configuration for a result with request code 909090, which onActivityResult checks
     * before offering an app restart.
     */
    private MenuItem.OnMenuItemClickListener _configurationClicked = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            //Przejście do konfiguracji
            _application.startActivityForResult(_context, WindowType.Configuration, 909090);
            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener _aboutClicked = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            about();
            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener _logoutClicked = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            try
            {
                askForLogout();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener _registerAppClicked = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            showRegisterApplicationActivity();
            return true;
        }
    };

    /**
     * Shows the shared dialog with logout texts and _yesClick. It does nothing while a logout or
     * exit prompt is already showing.
     */
    protected void askForLogout() throws Exception
    {
        if (!_closeDialogVisible)
        {
            _closeDialogVisible = true;
            if (_closeQuestionDialog == null)
                _closeQuestionDialog = new QuestionDialog();
            _closeQuestionDialog.showDialog(this, getString(R.string.LogoutApplicationText), getString(R.string.LogoutApplicationAskText), _yesClick, _noClick);
        }
    }

    /**
     * Uses the same guard as askForLogout, but _yesClick2 only finishes the activity and does not
     * log out.
     */
    protected void askForClose() throws Exception
    {
        if (!_closeDialogVisible)
        {
            _closeDialogVisible = true;
            if (_closeQuestionDialog == null)
                _closeQuestionDialog = new QuestionDialog();
            _closeQuestionDialog.showDialog(this, getResources().getString(R.string.ExitApplicationText), getResources().getString(R.string.ExitApplicationAskText), _yesClick2, _noClick);
        }
    }

    /**
     * Yes button of the exit prompt: clears the flag and finishes without calling logout.
     */
    private final OnClickListener _yesClick2 = new OnClickListener()
    {
        @Override
        public boolean onClick(View v)
        {
            _closeDialogVisible = false;
            finish();
            return true;
        }
    };

    /**
     * Maps a tile index to a window by comparing it with the Activity* fields in order, so an
     * index opens at most one target, and an index that matches none does nothing. In the Start
     * version the licence check runs first and the company check second; if either fails, a dialog
     * is shown and the method returns. In the Start version, replication, reports, targets,
     * messages and survey show the Start info toast instead of opening.
     */
    private void showActivity(int iconIndex)
    {
        //Tylko dla wersji Start
        final ApplicationVersion version = Version.getVersion();

        if (version == ApplicationVersion.Start)
        {
            if(!isLicenced()) {
                try {
                    showMessageDialog(getResources().getString(R.string.AttensionDialogTitle)
                            , getResources().getString(R.string.MessageLicence), null,
                            getResources().getString(R.string.TAK), null);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
                return;
            }

            if(!ifCompanyIsReady()){
                try {
                    showMessageDialog(getResources().getString(R.string.AttensionDialogTitle)
                            , getResources().getString(R.string.MessageCompany), null,
                            getResources().getString(R.string.TAK), null);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
                return;
            }
        }

        if (iconIndex == ActivityCalendar) {
            _application.startActivity(WindowType.Calendar);
        }
        else if (iconIndex == ActivityCustomersList) {
            try
            {
                // The customers list needs read access under the customers access code. A denial
                // shows the reason collected in details. An exception during the check returns
                // without opening the list and without any message.
                AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
                StringBuffer details = new StringBuffer();
                boolean flag = accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci,AccessRange.KOdczyt,null,details);
                if (flag == false)
                {
                    showToast(details.toString());
                    return;
                }
            }
            catch (Exception e)
            {
                return;
            }
            _application.startActivity(WindowType.CustomersList);
        }
        else if (iconIndex == ActivityProductsList) {
            _application.startActivity(WindowType.ProductsList);
        }
        else if (iconIndex == ActivityOrderDocument) {
            _application.startActivity(WindowType.OrderDocument);
        }
        else if (iconIndex == ActivityTradeDocument) {
            _application.startActivity(WindowType.TradeDocument);
        }
        else if (iconIndex == ActivityWarehouseDocument) {
            _application.startActivity(WindowType.WarehouseDocument);
        }
        else if (iconIndex == ActivityFinanceDocument) {
            _application.startActivity(WindowType.FinanceDocument);
        }
        else if (iconIndex == ActivityReplication){

            // Start shows the info toast, non-demo builds open replication, and demo builds go to
            // registration with a toast.
            if (version == ApplicationVersion.Start) {
                showStartInfo();
            }else if(!_application.isDemoVersion())
                _application.startActivity(WindowType.Replication);
                else
            {
                    showRegisterApplicationActivity();
                Toast.makeText(_context, getResources().getString(R.string.DemoInformationAct), Toast.LENGTH_SHORT).show();
            }
        }
        else if(iconIndex == ActivityReports || iconIndex == ActivityTargets)
        {
            // Reports and targets open the same Reports window outside the Start version.
            if(version == ApplicationVersion.Start) {
                showStartInfo();
            }
            else {
                _application.startActivity(WindowType.Reports);
            }
        }
        else if(iconIndex == ActivityUserMessages){
            if (version == ApplicationVersion.Start)
                showStartInfo();
            else
                _application.startActivity(WindowType.UserMessages);
        }
        else if (iconIndex == ActivityStartEndDay) {
            _application.startActivity(WindowType.DayReportEdit);
        }
        else if (iconIndex == ActivitySurvey){
            if(version == ApplicationVersion.Start) {
                showStartInfo();
            }
            else {
                // The survey list receives an EntityData with AppCardId set to the employee
                // identifier and SourceId set to the logged-in user's id. It is passed through the
                // application's container data under the SurveyList window key.
                EntityData appCardIdentifier = new EntityData();
                Entity appCardId = new Entity(EntityType.Survey.getValue());
                appCardIdentifier.setValue(appCardId, "AppCardId", AppCardIdentifier.Employee.getValue());
                appCardIdentifier.setValue(appCardId, "SourceId", ApplicationContext.getInstance().getApplicationInfo().getUserId());
                _application.addContainerData(WindowType.SurveyList.getValue(), appCardIdentifier);
                _application.startActivity(WindowType.SurveyList);
            }
        }
    }

    /**
     * Reports ready only when a first cached Company exists and its isReady returns true. A null
     * entry counts as not ready.
     */
    private boolean ifCompanyIsReady(){
        Company company = (Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
        return company != null && company.isReady();
    }
    private void showStartInfo(){

        try {
            Toast.makeText(this, getResources().getString(R.string.StartInfo), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Runs these steps in order: the activation check through the executor with its follow-up
     * dialog, the menu rebuild, the replication info refresh, the unread-messages check, the
     * one-time order-producer alert, the replication timer restart, and a check for an already
     * downloaded update. The try blocks are independent, so a refresh failure does not stop the
     * timer restart.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // A new single-thread executor is created on every resume and handed to
        // CustomExecutorService together with this activity. The first lambda updates the
        // activation flags; the second reads them.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        CustomExecutorService customExecutorService = new CustomExecutorService(executorService, this, "", 1, null);
        customExecutorService.execute(
                () -> {
                    try
                    {
                        checkReplBlocked();
                    }
                    catch (Exception e)
                    {

                    }
                },
                () -> {
                    try
                    {
                        // An app that is not activated, with more than 3 days passed and not a
                        // debug build, gets the not-activated message. With 3 days or fewer it
                        // gets a countdown of 3 minus _daysPassed, so 1 day passed shows 2 days.
                        // _appSoonBlocked is true only when 3 days or fewer have passed, so the
                        // first branch is reached only through _appBlocked.
                        if (_appSoonBlocked || (_appBlocked && !Debug.isDebug()) )
                        {
                            if (_daysPassed > 3) {
                                try
                                {
                                    showMessageDialog("Aplikacja nie jest aktywowana", "Aby aktywować aplikację, należy wykonać replikację, następnie aktywować urządzenie w konsoli zarządzającej, zreplikować i zalogować się ponownie.");
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            } else {
                                try
                                {
                                    showMessageDialog("Aplikacja zostanie zablokowana za " +  (3L-_daysPassed)  + " dni", "Aby aktywować aplikację, należy wykonać replikację, następnie aktywować urządzenie w konsoli zarządzającej i zreplikować się ponownie.");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    { }
                }
        );
        customExecutorService.shutdown();

            invalidateOptionsMenu();

            try
            {
                refreshLastReplication();
                Executor databaseExecutor = DBExecutor.getDatabaseWriteExecutor();
                // showUserMessages queries the message repository, so it is handed to the database
                // write executor.
                databaseExecutor.execute(() -> showUserMessages());
                // showOnce is cleared only after OrderProducerInfo returns. If that call throws,
                // the alert is tried again on the next resume.
                if (showOnce)
                {

                    OrderProducerInfo();
                    showOnce = false;
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

            // Restart the automatic replication timer
            try {
                startRepeatingReplicationService();
            }
            catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            // Covers a download that finished while the install listener was unregistered after
            // onStop. The current install status is queried, and the snackbar is shown if the
            // update is already downloaded.
            if (_appUpdateManager == null)
                _appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

            _appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                }
            });

    }

    /**
     * Unregisters the install listener. Only checkForInAppUpdate, called from onCreate, registers
     * it again, so after a stop the status query in onResume takes over.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (_appUpdateManager == null)
            _appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        _appUpdateManager.unregisterListener(_installStateUpdatedListener);
    }

    /**
     * Sets the activation flags from the device repository. An activated device clears both flags.
     * Otherwise the day count from isAppActiveByReplDate decides: 5 days gives blocked, and 2 days
     * gives soon blocked. On an exception the flags and day count keep their previous values.
     */
    public void checkReplBlocked() {
        try {
            UserDeviceRepository userRepository = new UserDeviceRepository(null);
            boolean appActivated = userRepository.isAppActivated(_context);
            if (!appActivated) {
                _daysPassed = userRepository.isAppActiveByReplDate(_context);
                _appBlocked = _daysPassed > 3;
                _appSoonBlocked = !_appBlocked;
            } else {
                _appBlocked = false;
                _appSoonBlocked = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-evaluates the day panel and tile states each time the window regains focus, so the
     * start/end tile and the enabled states follow the current day report. With the UserLogin
     * parameter true (its default), the check is posted 80 ms later on a Handler for the main
     * thread. Otherwise it runs at once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus)
        {
            boolean bReturnDashboard = ParameterManager.getBoolean(ParameterType.UserLogin, true);
            if (bReturnDashboard)
            {
                try
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                checkCurrentDay();
                            }
                            catch (Exception ex)
                            {
                                ExceptionHandler.handleException(ex);
                            }
                        }
                    }, 80L);
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleException(e);
                }
            }
            else
            {
                try
                {
                    checkCurrentDay();
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleException(e);
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Counts order-producer rows with AlertPointer 0 and Status 0 synchronously on the calling
     * thread. If the count is above zero, it shows that count in a dialog and then sets
     * AlertPointer to 1 on the database write executor, so those rows are not announced again. A
     * null or zero count shows nothing.
     */
    private void OrderProducerInfo() throws Exception {
        String sql = "SELECT count(1) FROM dbo_DocOrderProducer WHERE AlertPointer = 0 AND Status = 0";
        Integer entityCount = (Integer) DatabaseQueryHelper.ExecuteScalar(sql);
        if (entityCount != null && entityCount > 0) {
            String message = String.format(getResources().getString(R.string.messageText), entityCount);
            showMessageDialog(
                    getResources().getString(R.string.messageTitle),
                    message, null, getResources().getString(R.string.OKButtonText), null
            );
            Executor replicationExecutor = DBExecutor.getDatabaseWriteExecutor();
            replicationExecutor.execute(() -> {
                try {
                    String updateSQL = "UPDATE dbo_DocOrderProducer SET AlertPointer = 1 WHERE AlertPointer = 0 AND Status = 0";
                    DatabaseQueryHelper.ExecuteUpdate(updateSQL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Releases the receiver registered in onCreate and the licence manager, if one was created,
     * before the base class tears down.
     */
    @Override
    protected void onDestroy() {

        unregisterReceiver(_hourlyRepeatingAlarm);
        if (_licenseVerifyManager != null)
            _licenseVerifyManager.onDestroy();

        super.onDestroy();
    }

    /**
     * Writes SortByDocumentPos as false and saves it at once, resetting any earlier value whenever
     * a dashboard is created.
     */
    private void offSortingByDocPos() {
        AppConfigurationPref timeLineFilterPref = Application.getInstance().getApplication().getAppConfigurationPrefs();
        timeLineFilterPref.setValue("SortByDocumentPos", false);
        timeLineFilterPref.Save();
    }

    /**
     * Handles only the configuration result, request code 909090 from the settings menu item.
     * RESULT_OK asks whether to restart, and the yes button ends the process through reloadApp.
     * Dialog failures are rethrown unchecked. Every result still goes to the base implementation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 909090) {
            if (resultCode == Activity.RESULT_OK) {

                QuestionDialog dialog = new QuestionDialog();
                try {
                    dialog.showDialog(this,
                            getResources().getString(R.string.langChange),
                            getResources().getString(R.string.askRestart),
                            reloadApp,
                            null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * System.exit(0) terminates the process, so the return value is never used.
     */
    private final OnClickListener reloadApp = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            System.exit(0);
            return false;
        }
    };

    //AppUpdate
    private void checkForInAppUpdate() {

        if (_appUpdateManager == null)
            _appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        // Registered before the info query, so download progress from a flow started below reaches
        // the listener.
        _appUpdateManager.registerListener(_installStateUpdatedListener);

        Task<AppUpdateInfo> appUpdateInfoTask = _appUpdateManager.getAppUpdateInfo();

        // A one-element array is used because the success lambda can capture only effectively
        // final locals, yet it may replace the value. If the repository fails, the value is an
        // empty string, which never equals the 4- or 5-digit prefix, so no flow starts.
        final String[] localVersion = new String[1];
        try {
            VersionRepository versionRepository = new VersionRepository(null);
            localVersion[0] = versionRepository.getVersionName();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            localVersion[0] = "";
        }

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Only an update that Play reports as available and that allows the FLEXIBLE type is
            // considered.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
            {

                String strUpdateVersion = Integer.toString(appUpdateInfo.availableVersionCode());
                String update = "";
                // A null version name from the repository falls back to the script version name
                // with its "Wersja " prefix removed.
                if (localVersion[0] == null) {

                    localVersion[0] = Configuration.getScriptVersionName().replace("Wersja ", "");

                }

                if (strUpdateVersion.charAt(0) == '1') {
                    update = strUpdateVersion.substring(0, 5);
                } else {
                    update = strUpdateVersion.substring(0, 4);
                }

                if (localVersion[0].replaceAll("\\.", "").equals(update)) {

                    // The flow's result goes to _activityResultLauncher, whose callback does
                    // nothing. Download progress reaches _installStateUpdatedListener instead.
                    _appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                            _activityResultLauncher,
                            AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
                }
            }
        });
    }

}
