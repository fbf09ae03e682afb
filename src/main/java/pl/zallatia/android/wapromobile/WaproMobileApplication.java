/*
 * Holds the process-wide state of the Android application and routes navigation between its
 * screens. At creation it installs the Conscrypt security provider, sets up crash reporting and
 * debug flags, and derives a density correction from the physical screen diagonal so tablets get
 * scaled layouts. It then initializes the app's own singletons in a fixed order. Screens are
 * opened through a WindowType-to-Intent table, throttled against rapid repeats, and registered in
 * a static ordered map whose emptying ends the process. It also schedules periodic replication
 * alarms, and it resolves the working date from the open day report when that mode is on.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.Component.IComponentData;
import ZallaTia.Common.Debug;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Dictionary.DictionaryTranslation;
import ZallaTia.Common.Dictionary.Translation;
import ZallaTia.Common.Dictionary.TranslationInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.Service.File.FileService;
import ZallaTia.Common.Tag;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.Notification.NotificationType;
import ZallaTia.Controls.OnWindowClosed;
import ZallaTia.Data.SqlClient.DataBaseManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.multidex.MultiDexApplication;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.StringFormat;
import org.conscrypt.Conscrypt;

import pl.zallatia.android.opt.presentation.activity.AssignmentDetailsListActivity;
import pl.zallatia.android.opt.presentation.activity.AssignmentListActivity;
import pl.zallatia.android.opt.presentation.activity.BarcodeListActivity;
import pl.zallatia.android.opt.presentation.activity.CustomerListActivity;
import pl.zallatia.android.opt.presentation.activity.ProductListActivity;
import pl.zallatia.android.wapromobile.activity.ImageActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.CustomCaptureActivity;
import pl.zallatia.android.wapromobile.activity.common.AboutActivity;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;
import pl.zallatia.android.wapromobile.activity.common.ContainerDialogActivity;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.activity.common.LicenceActivity;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.OtherLicenceActivity;
import pl.zallatia.android.wapromobile.activity.common.RegisterApplicationActivity;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivity;
import pl.zallatia.android.wapromobile.activity.common.ReplicationLogsActivity;
import pl.zallatia.android.wapromobile.activity.company.CompanyEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerBankAccountCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerBankAccountEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerContactCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerContactEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.DeliveryAddressCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.DeliveryAddressEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.VatGroupEditActivity;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivity;
import pl.zallatia.android.wapromobile.activity.document.BillsListActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentCardActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentDetailEditActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentErrorDetailActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentErrorListActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentHeaderOptionsActivity;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentDetailsEditActivity;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.OrderDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.OrderProducerDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.TradeDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.WarehouseDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.email.EmailChooserActivity;
import pl.zallatia.android.wapromobile.activity.notification.NotificationActivity;
import pl.zallatia.android.wapromobile.activity.payment.PaymentEditActivity;
import pl.zallatia.android.wapromobile.activity.payment.PaymentListActivity;
import pl.zallatia.android.wapromobile.activity.printing.CloudPrintActivity;
import pl.zallatia.android.wapromobile.activity.printing.DeviceListActivity;
import pl.zallatia.android.wapromobile.activity.printing.DnssdDiscoveryActivity;
import pl.zallatia.android.wapromobile.activity.printing.PrintOptionsActivity;
import pl.zallatia.android.wapromobile.activity.product.AddProductActivity;
import pl.zallatia.android.wapromobile.activity.product.LocationEditActivity;
import pl.zallatia.android.wapromobile.activity.product.ProductEditActivity;
import pl.zallatia.android.wapromobile.activity.product.ProductWarehouseCardActivity;
import pl.zallatia.android.wapromobile.activity.product.category.ProductCategoryCardActivity;
import pl.zallatia.android.wapromobile.activity.product.category.ProductCategoryEditActivity;
import pl.zallatia.android.wapromobile.activity.product.category.ProductCategoryListActivity;
import pl.zallatia.android.wapromobile.activity.product.individualprice.IndividualPriceEditActivity;
import pl.zallatia.android.wapromobile.activity.product.price.PriceCardActivity;
import pl.zallatia.android.wapromobile.activity.product.price.PriceEditActivity;
import pl.zallatia.android.wapromobile.activity.product.price.PriceListActivity;
import pl.zallatia.android.wapromobile.activity.product.productprice.ProductPriceEditActivity;
import pl.zallatia.android.wapromobile.activity.product.productunit.ProductUnitEditActivity;
import pl.zallatia.android.wapromobile.activity.product.unit.UnitCardActivity;
import pl.zallatia.android.wapromobile.activity.product.unit.UnitEditActivity;
import pl.zallatia.android.wapromobile.activity.product.unit.UnitListActivity;
import pl.zallatia.android.wapromobile.activity.report.ReportDetailActivity;
import pl.zallatia.android.wapromobile.activity.report.ReportParameterActivity;
import pl.zallatia.android.wapromobile.activity.report.ReportsActivity;
import pl.zallatia.android.wapromobile.activity.route.CalendarActivity;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCopyMoveActivity;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailEditActivity;
import pl.zallatia.android.wapromobile.activity.survey.SurveyActivity;
import pl.zallatia.android.wapromobile.activity.survey.SurveyListActivity;
import pl.zallatia.android.wapromobile.activity.target.TargetDetailActivity;
import pl.zallatia.android.wapromobile.activity.usermessage.UserMessageCardActivity;
import pl.zallatia.android.wapromobile.activity.usermessage.UserMessageListActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.charts.activity.ChartActivity;
import pl.zallatia.android.wapromobile.control.chooseFile.ChooseFileActivity;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReportStatus;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.errorhandle.CrashReportSender;
import pl.zallatia.android.wapromobile.errorhandle.ErrorNotify;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationService;
import pl.zallatia.android.wapromobile.utils.Translator;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * Acts as the IApplication that the control library calls back into, so it owns the activity
 * registry, the one-shot data handed between windows, and the database reset entry points.
 */
public class WaproMobileApplication extends MultiDexApplication implements IApplication {
    protected final static String PreferencesName = "preferences";
    /**
     * Registry of live activities keyed by the container id handed out in addActivity. Insertion
     * order is kept, so the last entry is the most recently registered activity that has not yet
     * been removed.
     */
    private static final LinkedHashMap<Integer, IActivity> _activityMap = new LinkedHashMap<Integer, IActivity>();
    /**
     * One-shot data for containers: getContainerData removes the entry as it returns it, so each
     * stored value can be read once.
     */
    private static final Map<Integer, IComponentData> _containerDataMap = new HashMap<Integer, IComponentData>();
    /**
     * One-shot data passed to a window before it opens. Only one value is kept per window type, so
     * a second addWindowData for the same type replaces an unread value.
     */
    private static final Map<WindowType, Object> _windowDataMap = new HashMap<WindowType, Object>();
    /**
     * Device models whose target diagonal is cut by a quarter in onCreate, which gives them a
     * larger density correction than other tablets of the same size.
     */
    private static final List<String> TabletNamesForFix = Arrays.asList("SM-T325", "SM-T700", "SM-T705", "SM-T211");
    public final static String REPLICATION_NOTIFICATION_CHANNEL_ID = "replicationNotificationChannel";
    public final static String REMINDER_NOTIFICATION_CHANNEL_ID = "reminderNotificationChannel";
    /**
     * Diagonal in inches. Screens at or above this value count as tablets, and it is also the
     * target diagonal that the tablet density correction scales toward.
     */
    public static final double BoundarySmartphoneScreenSize = 7.0;
    /**
     * Observed by other components to learn that replication must be restarted. Being static, it
     * outlives any single activity.
     */
    private static MutableLiveData<Boolean> isReplicationRestartRequired = new MutableLiveData<>();
    /**
     * Set to false in onCreate through postValue, which may be called from any thread and delivers
     * the value on the main thread.
     */
    private static MutableLiveData<Boolean> isReplicationBlocked = new MutableLiveData<>();

    public static MutableLiveData<Boolean> isReplicationRestartRequired() {
        return isReplicationRestartRequired;
    }

    public static MutableLiveData<Boolean> isReplicationBlocked() {
        return isReplicationBlocked;
    }

    /**
     * Stores the last opened window name and its time in the "activityData" preferences file, so
     * the repeat-open throttle in canStartActivity also spans process restarts.
     */
    private SharedPreferencesManager pManager;

    /**
     * Counter shared by addActivity and getNextUniqueContainerId. Both pre-increment it, so every
     * id they hand out in one process is distinct, and the first id is 1.
     */
    private int _uniqueContainerId = 0;

    /**
     * Day report that drives the working date when day-report mode is on. It is null until
     * getLastOpenDayReport or setCurrentDayReport runs.
     */
    private DayReport _currentDayReport = null;
    /**
     * Set from outside through setInitialized. Until it is true, removing the last registered
     * activity does not end the process.
     */
    private boolean _initialized = false;
    /**
     * Ratio applied to the system density on tablets. It stays 1 on smaller screens.
     */
    private float _dpiCorrector;
    private boolean _isTablet;
    /**
     * Optional listener told the id of each activity registered by addActivity.
     */
    private OnActivityStarted _onActivityStarted;
    /**
     * Image and gallery passed from showImage to the image screen. getImageActivityData clears it
     * on read.
     */
    private Pair<IBinaryFile, ArrayList<IBinaryFile>> _imageActivityData;

    // Globalny wyjątek
    private static File CrashReportFile;
    /**
     * Loaded in onCreate. The licence, demo and login accessors below all read or write through
     * it, so they must not run before onCreate.
     */
    private AppConfigurationPref _appConfig = null;
    public String NewCustomerNip = "";
    public boolean RequestRecipient = false;
    public boolean RequestSupplier = false;
    public boolean isContactDataChanged = false;
    /**
     * The steps run in dependency order: security provider and crash handling first, then the
     * debug flags, the framework onCreate, screen metrics, fonts, translations, preferences and
     * the app singletons, then the dictionary and the notification channels. Moving a singleton's
     * initialization earlier than the one it uses may fail at startup.
     */
    @Override
    public void onCreate() {
        // Inserting at position 1 puts Conscrypt ahead of the platform providers, so later TLS and
        // crypto lookups that do not name a provider resolve to it first.
        Provider conscryptProvider = Conscrypt.newProvider();
        Security.insertProviderAt(conscryptProvider, 1);
        // Starts each process with replication unblocked.
        WaproMobileApplication.isReplicationBlocked().postValue(false);
        // Places the crash report under the app's external files directory, and getCrashReportFile
        // returns this path.
        CrashReportFile = CrashReportSender.getCrashReportFile(this.getExternalFilesDir(null).getAbsolutePath());
        // The error notifier is registered before the global handler is installed, so failures
        // caught by the global handler already have a notifier.
        ExceptionHandler.initialize(new ErrorNotify());

        ExceptionHandler.initGlobalHandler(this);

        // Ustawienia dla flag debugowych.
        PackageManager manager = this.getPackageManager();
        // A missing package is only logged here. Startup continues with Debug and Tag left as they
        // were.
        try {
            ApplicationInfo appInfo = manager.getApplicationInfo(getPackageName(), 0);
            // Debug mode follows the build's FLAG_DEBUGGABLE bit in the installed application
            // info.
            boolean isDebug = ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);

            Debug.initialize(isDebug);
            Tag.setName(manager.getPackageInfo(getPackageName(), 0).packageName);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.logException(e, "Nie udało się pobranie flagi debugowania lub nazwy paczki.");
        }

        // The framework onCreate runs only after the security provider, crash handling and debug
        // flags are in place.
        super.onCreate();

        /* Wyliczenie przekątnej ekranu */
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Converts the pixel size to inches per axis and applies Pythagoras. For example, 1280x800
        // pixels at 160 dpi gives 8 and 5 inches, so sqrt(64 + 25) ≈ 9.43 inches.
        double screenDiagonal = Math
                .sqrt(Math.pow((displayMetrics.widthPixels / displayMetrics.xdpi), 2)
                        + Math.pow((displayMetrics.heightPixels / displayMetrics.ydpi), 2));
        Logger.logMessage(Logger.LogType.Debug, String.format("Przekątna ekranu w calach: %f", screenDiagonal));
        // 7.0 to granica między tabletami a smartfonami
        _isTablet = screenDiagonal >= BoundarySmartphoneScreenSize;
        // Keeps the unscaled system density for BitmapManager, so bitmap scaling can compare the
        // corrected density with the real one.
        int inbuiltDpi = getResources().getDisplayMetrics().densityDpi;
        // On a tablet the corrector is diagonal divided by the 7-inch target. The 9.43-inch
        // example gives about 1.35, and if the model is listed the target drops to 5.25 and the
        // corrector becomes about 1.80.
        if (_isTablet) {
            /* Wstępna inicjalizacja DpiCorrector (poprawka ze względu na rozdzielczość) */
            float aimedDiagonal = (float) BoundarySmartphoneScreenSize;
            // Build.MODEL is matched exactly, case included, against the listed names.
            if (TabletNamesForFix.contains(Build.MODEL)) {
                aimedDiagonal *= 0.75F;
            }
            _dpiCorrector = (float) screenDiagonal / aimedDiagonal;

            /* Nadpisanie parametrów zagęszczenia i rozdzielczości na podstawie korektora */
            DisplayMetrics dr = new DisplayMetrics();
            // Builds corrected metrics in a new DisplayMetrics object instead of the system one,
            // so the framework's own resources keep their real density.
            dr.scaledDensity = displayMetrics.scaledDensity * _dpiCorrector;
            dr.density = displayMetrics.density * _dpiCorrector;
            dr.densityDpi = (int) (displayMetrics.densityDpi * _dpiCorrector);
            dr.xdpi = displayMetrics.xdpi * _dpiCorrector;
            dr.ydpi = displayMetrics.ydpi * _dpiCorrector;
            // Measurement and bitmap helpers receive the scaled density, so dp-based sizes drawn
            // through them grow with the corrector.
            DisplayMeasure.getInstance().initialize(dr.density);
            BitmapManager.getInstance().initialize(dr.densityDpi, resources, dr.density, inbuiltDpi);
        } else {
            /* Ustawienie korektora jako jednostkowego, inicjalizacja parametrów zagęszczenia i rozdzielczości */
            _dpiCorrector = 1;
            // With a corrector of 1 the real system density and dpi are passed through unchanged.
            DisplayMeasure.getInstance().initialize(resources.getDisplayMetrics().density);
            BitmapManager.getInstance().initialize(displayMetrics.densityDpi, resources, displayMetrics.density,
                    inbuiltDpi);
        }

        // Uses the application context so the preferences object does not hold on to a short-lived
        // context.
        _appConfig = new AppConfigurationPref(getApplicationContext());
        Translator tr = Translator.getInstance();
        // Initializes DisplayMeasure again with density times corrector. This equals the value the
        // branch above already passed, for tablets and for phones alike.
        DisplayMeasure.getInstance().initialize(getResources().getDisplayMetrics().density * _dpiCorrector);

        AssetManager assets = getAssets();
        // The three fonts are loaded from assets once and shared through FontManager. A missing
        // asset file makes createFromAsset fail during startup.
        Typeface typeFaceRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(assets, "fonts/Roboto-Bold.ttf");
        Typeface typeFaceItalic = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf");
        FontManager.getInstance().initialize(typeFaceRegular, typeFaceBold, typeFaceItalic);

        // Translations are loaded only after the fonts and measures are set.
        tr.initialize(this.getResources());

        // The "preferences" file opened in MODE_PRIVATE, so only this app can read it, backs
        // UserPreferences for the whole process.
        SharedPreferences userPref = getSharedPreferences(PreferencesName, MODE_PRIVATE);
        UserPreferences.getInstance().initialize(userPref);

        // Application, FileService and Initializer receive this instance, so they can reach the
        // window routing and registry methods below.
        Application.getInstance().initialize(this);

        FileService.getInstance().initailize(this);

        Initializer.getInstance().initialize(this);

        // The dictionary and both notification channels are prepared before any screen can post a
        // replication or reminder notification.
        initializeStaticDictionary();
        initializeReplicationNotificationChannel();
        initializeReminderNotificationChannel();

        // maxMemory is the heap ceiling, totalMemory is the heap currently reserved. Both are
        // logged in KB and MB for diagnostics only.
        long maxMemorySize = Runtime.getRuntime().maxMemory();
        long allocatedMemorySize = Runtime.getRuntime().totalMemory();
        Logger.logMessage(Logger.LogType.Debug,
                String.format("Maksymalny rozmiar pamięci: %d kb (%d MB)", maxMemorySize / 1024, maxMemorySize / 1024 / 1024));
        Logger.logMessage(Logger.LogType.Debug,
                String.format("Pamięć dla aplikacji: %d kb (%d MB)", allocatedMemorySize / 1024, allocatedMemorySize / 1024 / 1024));

        // Created last, so canStartActivity must not be called before onCreate finishes.
        pManager = new SharedPreferencesManager(getApplicationContext(), "activityData");
    }

    /**
     * attachBaseContext runs before onCreate, so ACRA is active while onCreate runs and can report
     * a crash that happens there.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Passes this application as the context for ACRA.
        initAcra(this);
    }

    /**
     * Reports are formatted as JSON, and the build fields come from the library's BuildConfig
     * class instead of the app's.
     */
    private void initAcra(Context context) {
        CoreConfigurationBuilder acraCoreConfigurationBuilder = new CoreConfigurationBuilder()
                .withBuildConfigClass(ZallaTia.Common.BuildConfig.class)
                .withReportFormat(StringFormat.JSON);
        ACRA.init(this, acraCoreConfigurationBuilder);
    }

    /**
     * Notification channels exist only on API 26 and later, so older versions skip this. Creating
     * a channel with an id that already exists does not create a duplicate, which lets this run on
     * every start.
     */
    private void initializeReminderNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = "reminder_channel"; // Channel's name
            String description = "Channel for reminder"; // Channel description
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Channels created at default importance make a sound by default, and setSound below
            // selects the system notification tone.
            NotificationChannel notificationChannel = new NotificationChannel(REMINDER_NOTIFICATION_CHANNEL_ID, name,
                    importance);

            notificationChannel.setDescription(description);
            // The system default notification tone is played with the default notification audio
            // attributes.
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT
            );

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Only the name and importance are set here. Notifications posted with
     * REPLICATION_NOTIFICATION_CHANNEL_ID fall into this channel.
     */
    private void initializeReplicationNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = "Replication Service Channel"; // Channel's name
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(REPLICATION_NOTIFICATION_CHANNEL_ID, name,
                    importance);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Schedules SynchronizationService through AlarmManager. It returns early if an alarm is
     * already registered, in demo mode, below API 28, when the mode is 1, or when no positive
     * interval is found.
     */
    public void startRepeatingReplicationService() throws Exception {
        // The isRepeatingReplicationService check makes repeated calls do nothing while an alarm
        // exists. restartRepeatingReplicationService clears the alarm first so this check passes.
        if (!isRepeatingReplicationService() && !isDemoVersion() && android.os.Build.VERSION.SDK_INT >= 28) {
            // The AutoreplicationMode parameter falls back to 1 when it is not set, which leaves
            // auto-replication off.
            Integer autoreplicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
            int interval = 0;
            ReplicationPref replicationPref = new ReplicationPref(this);
            // Mode 2 takes the interval from the parameter and copies it into ReplicationPref.
            // Mode 3 uses the value already stored there. Any other mode leaves the interval at 0,
            // and the check below then returns.
            switch (autoreplicationMode) {
                case 1:
                    return;
                case 2:
                    // Converts minutes to milliseconds: 15 minutes gives 15 * 60000 = 900000 ms.
                    // The product is int arithmetic, so it stays exact up to 35791 minutes.
                    interval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0) * 60000;
                    replicationPref.setInterval(ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0));
                    replicationPref.Save();
                    break;
                case 3:
                    // Uses the interval saved in ReplicationPref, for example one stored by an
                    // earlier mode-2 run.
                    interval = replicationPref.getInterval() * 60000;
                    break;
            }
            // A zero or negative interval means nothing is scheduled, so an unset parameter in
            // mode 2 leaves replication off.
            if (interval <= 0) {
                return;
            }
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Request code 1 and this exact intent must match the ones in
            // stopRepeatingReplicationService and isRepeatingReplicationService, or they will not
            // find the same PendingIntent.
            Intent serviceIntent = new Intent(this, SynchronizationService.class);
            PendingIntent pendingIntent;
            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
            // there. FLAG_UPDATE_CURRENT reuses any existing intent with the same request code.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getService(this,
                        1,
                        serviceIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getService(this,
                        1,
                        serviceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

            // RTC_WAKEUP with the current time as the start makes the first run fire at once and
            // wakes the device for each later run. setRepeating then repeats every interval
            // milliseconds.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    Calendar.getInstance().getTimeInMillis(),
                    interval, pendingIntent);
        }
    }


    /**
     * Rebuilds the same PendingIntent as the start method, then cancels both the alarm and the
     * PendingIntent.
     */
    public void stopRepeatingReplicationService() {
        Log.i("AutoReplicationService", "stopReplicationRepeating: ");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(this, SynchronizationService.class);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getService(this,
                    1,
                    serviceIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getService(this,
                    1,
                    serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        // Removing the alarm alone would leave the PendingIntent registered, and
        // isRepeatingReplicationService would still report it as running.
        alarmManager.cancel(pendingIntent);
        // After this cancel, a FLAG_NO_CREATE lookup returns null, so a following start call is no
        // longer blocked.
        pendingIntent.cancel();
    }

    public void restartRepeatingReplicationService() throws Exception {
        stopRepeatingReplicationService();
        startRepeatingReplicationService();
    }

    /**
     * Asks for the service PendingIntent with FLAG_NO_CREATE, which returns null instead of
     * creating one. A non-null result means start has registered one and stop has not cancelled
     * it.
     */
    public boolean isRepeatingReplicationService() {
        PendingIntent pendingIntent;
        Intent serviceIntent = new Intent(this, SynchronizationService.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getService(this,
                    1,
                    serviceIntent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getService(this,
                    1,
                    serviceIntent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        // This reports whether the PendingIntent exists. It does not check whether AlarmManager
        // still holds a schedule for it.
        boolean alarmIsRunning = pendingIntent != null;

        Log.i("AutoReplicationService", "isRepeatingReplicationService: " + alarmIsRunning);

        return alarmIsRunning;
    }

    /**
     * Returns null if called before onCreate.
     */
    public AppConfigurationPref getAppConfigurationPrefs() {
        return _appConfig;
    }

    /**
     * Reads the flag once with default false and once with default true. The two reads agree when
     * a stored value answers both, and they differ when each read falls back to its own default.
     */
    public boolean existsAppConfigurationPrefs() {
        boolean exists = false;
        exists = _appConfig.getValue("DemoVersion", false) == _appConfig.getValue("DemoVersion", true);
        return exists;
    }

    /**
     * Defaults to true, so an install that never stored DemoVersion counts as demo, and
     * replication scheduling is skipped for it.
     */
    public boolean isDemoVersion() {
        boolean demo = _appConfig.getValue("DemoVersion", true);
        return demo;
    }

    /**
     * Demo mode stores "DEMO" as the last login and any other mode stores an empty login, then
     * saves both values at once.
     */
    public void setDemoVersion(boolean demo) {
        String login = "";
        if (demo)
            login = "DEMO";
        _appConfig.setValue("DemoVersion", demo);
        _appConfig.setValue("LastLogin", login);
        _appConfig.Save();
    }

    /**
     * Clears the shared dictionary before initializing it, so reloadApplication can call this
     * again without keeping old entries.
     */
    private void initializeStaticDictionary() {
        Dictionary dictionary = Dictionary.getInstance();
        // Without this clear, a second initialize would start from the entries of the first run.
        dictionary.clear();
        dictionary.initialize(new DictionaryTranslation());
    }

    /**
     * Builds a Translation with one context entry of type UserMessage keyed by the request id.
     * UUID.fromString throws IllegalArgumentException if the id is not a valid UUID string.
     */
    private Translation createTranslation(String requestUniqueId, String component) {
        Translation translation = new Translation();
        Map<UUID, TranslationInfo> context = new HashMap<UUID, TranslationInfo>();
        context.put(UUID.fromString(requestUniqueId), new TranslationInfo(component, ContextType.UserMessage));
        translation.putAllContext(context);
        return translation;
    }

    /**
     * Puts one more UserMessage entry into the map returned by translation.getContext. An existing
     * entry with the same request id is replaced.
     */
    private void addTranslation(Translation translation, String requestUniqueId, String component) {
        Map<UUID, TranslationInfo> context = translation.getContext();
        TranslationInfo translationInfo = new TranslationInfo(component, ContextType.UserMessage);
        context.put(UUID.fromString(requestUniqueId), translationInfo);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because this starts the activity from the application
     * context, not from an activity.
     */
    public void startActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        // The platform rejects an activity start from a non-activity context unless this flag is
        // set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    /**
     * Maps each window type to its activity class and adds the display extras each screen reads
     * ("hideTitleBar", "loadBackground", "showProgress", "notDialog"). Every returned intent also
     * carries "windowId" and "blockBackButton".
     */
    public Intent getIntent(WindowType window, boolean disableBackButton) throws Exception {
        Intent intent;

        // A window type with no case reaches default and throws LibraryException with the window
        // id, so a new WindowType needs a case here before it can be opened.
        switch (window) {
            case Login:
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case Licence:
                intent = new Intent(this, LicenceActivity.class);
                break;
            case OtherLicence:
                intent = new Intent(this, OtherLicenceActivity.class);
                break;
            case Dashboard:
                intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case About:
                intent = new Intent(this, AboutActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case Configuration:
                intent = new Intent(this, ConfigurationActivity.class);
                break;
            case Replication:
                intent = new Intent(this, ReplicationActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case ReplicationLogs:
                intent = new Intent(this, ReplicationLogsActivity.class);
                break;
            case DayReportEdit:
                intent = new Intent(this, DayReportEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case Reports:
                intent = new Intent(this, ReportsActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case ReportDetail:
                intent = new Intent(this, ReportDetailActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case ReportParameter:
                intent = new Intent(this, ReportParameterActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case Chart:
                intent = new Intent(this, ChartActivity.class);
                break;
            case Target:
                intent = new Intent(this, TargetDetailActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            // Target and TargetDetail both open TargetDetailActivity with the same extras. The
            // screen can tell them apart only by the "windowId" extra added below.
            case TargetDetail:
                intent = new Intent(this, TargetDetailActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case Calendar:
                intent = new Intent(this, CalendarActivity.class);
                break;
            case CustomersList:
                intent = new Intent(this, CustomerListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case BarcodesList:
                intent = new Intent(this, BarcodeListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case CustomerCard:
                intent = new Intent(this, CustomerCardActivity.class);
                break;
            case CustomerEdit:
                intent = new Intent(this, CustomerEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case CustomerContactCard:
                intent = new Intent(this, CustomerContactCardActivity.class);
                break;
            case DeliveryAddressCard:
                intent = new Intent(this, DeliveryAddressCardActivity.class);
                break;
            case CustomerContactEdit:
                intent = new Intent(this, CustomerContactEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case DeliveryAddressEdit:
                intent = new Intent(this, DeliveryAddressEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case CustomerBankAccountCard:
                intent = new Intent(this, CustomerBankAccountCardActivity.class);
                break;
            case CustomerBankAccountEdit:
                intent = new Intent(this, CustomerBankAccountEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case ProductsList:
                intent = new Intent(this, ProductListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case ProductCard:
                intent = new Intent(this, ProductWarehouseCardActivity.class);
                break;
            case OrderDocument:
                intent = new Intent(this, OrderDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case TradeDocument:
                intent = new Intent(this, TradeDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case WarehouseDocument:
                intent = new Intent(this, WarehouseDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case FinanceDocument:
                intent = new Intent(this, FinancialDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case Bills:
                intent = new Intent(this, BillsListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case OrderProducerDocument:
                intent = new Intent(this, OrderProducerDocumentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case DocumentEdit:
                intent = new Intent(this, DocumentEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case FinDocumentEdit:
                intent = new Intent(this, FinancialDocumentEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case DocumentCard:
                intent = new Intent(this, DocumentCardActivity.class);
                break;
            case DocumentDetailEdit:
                intent = new Intent(this, DocumentDetailEditActivity.class);
                intent.putExtra("notDialog", true);
                break;
            case DocumentHeaderOptions:
                intent = new Intent(this, DocumentHeaderOptionsActivity.class);
                break;
            case UserMessages:
                intent = new Intent(this, UserMessageListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case UserMessageCard:
                intent = new Intent(this, UserMessageCardActivity.class);
                break;
            case ContainerDialog:
                intent = new Intent(this, ContainerDialogActivity.class);
                break;
            case FinDetailDocumentEdit:
                intent = new Intent(this, FinancialDocumentDetailsEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case DocumentError:
                intent = new Intent(this, DocumentErrorListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case DocumentErrorDetail:
                intent = new Intent(this, DocumentErrorDetailActivity.class);
                break;
            case RouteDetailCard:
                intent = new Intent(this, RouteDetailCardActivity.class);
                break;
            case RouteDetailEdit:
                intent = new Intent(this, RouteDetailEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case RouteDetailCopyMove:
                intent = new Intent(this, RouteDetailCopyMoveActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case ChooseFile:
                intent = new Intent(this, ChooseFileActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case PrinterOptions:
                intent = new Intent(this, PrintOptionsActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case DeviceList:
                intent = new Intent(this, DeviceListActivity.class);
                intent.putExtra("showProgress", true);
                intent.putExtra("loadBackground", true);
                break;
            case RegisterApplication:
                intent = new Intent(this, RegisterApplicationActivity.class);
                intent.putExtra("loadBackground", true);
                break;
            case GoogleCloudPrint:
                intent = new Intent(this, CloudPrintActivity.class);
                break;
            case EmailChooser:
                intent = new Intent(this, EmailChooserActivity.class);
                break;
            case WifiDevicesDiscovery:
                intent = new Intent(this, DnssdDiscoveryActivity.class);
                intent.putExtra("showProgress", true);
                intent.putExtra("loadBackground", true);
                break;
            case SurveyList:
                intent = new Intent(this, SurveyListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case Survey:
                intent = new Intent(this, SurveyActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case Product:
                intent = new Intent(this, ProductEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case ProductCategoryList:
                intent = new Intent(this, ProductCategoryListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case ProductCategoryCardActivity:
                intent = new Intent(this, ProductCategoryCardActivity.class);
                intent.putExtra("hideTitleBar", false);
                break;
            case ProductCategoryEditActivity:
                intent = new Intent(this, ProductCategoryEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case UnitList:
                intent = new Intent(this, UnitListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case UnitCardActivity:
                intent = new Intent(this, UnitCardActivity.class);
                intent.putExtra("hideTitleBar", false);
                break;
            case UnitEditActivity:
                intent = new Intent(this, UnitEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case ProductUnitEditActivity:
                intent = new Intent(this, ProductUnitEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case PriceList:
                intent = new Intent(this, PriceListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case PriceCardActivity:
                intent = new Intent(this, PriceCardActivity.class);
                intent.putExtra("hideTitleBar", false);
                break;
            case PriceEditActivity:
                intent = new Intent(this, PriceEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case ProductPriceEditActivity:
                intent = new Intent(this, ProductPriceEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case CompanyEditActivity:
                intent = new Intent(this, CompanyEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case IndividualPriceEditActivity:
                intent = new Intent(this, IndividualPriceEditActivity.class);
                intent.putExtra("hideTitleBar", true);
                intent.putExtra("loadBackground", true);
                break;
            case NotificationActivity:
                intent = new Intent(this, NotificationActivity.class);
                intent.putExtra("hideTitleBar", false);
                intent.putExtra("loadBackground", true);
                break;
            case LocationEditActivity:
                intent = new Intent(this, LocationEditActivity.class);
                intent.putExtra("hideTitleBar", false);
                intent.putExtra("loadBackground", true);
                break;
            case AddProductActivity:
                intent = new Intent(this, AddProductActivity.class);
                intent.putExtra("hideTitleBar", false);
                intent.putExtra("loadBackground", true);
                break;
            case PaymentEdit:
                intent = new Intent(this, PaymentEditActivity.class);
                intent.putExtra("hideTitleBar", false);
                intent.putExtra("loadBackground", true);
                break;
            case PaymentList:
                intent = new Intent(this, PaymentListActivity.class);
                intent.putExtra("hideTitleBar", false);
                intent.putExtra("loadBackground", true);
                break;
            case AssignmentList:
                intent = new Intent(this, AssignmentListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case AssignmentDetailsList:
                intent = new Intent(this, AssignmentDetailsListActivity.class);
                intent.putExtra("hideTitleBar", true);
                break;
            case VatGroupEdit:
                intent = new Intent(this, VatGroupEditActivity.class);
                intent.putExtra("hideTitleBar", false);
                break;
            // The exception message includes window.getValue(), which identifies the window type
            // that has no case.
            default:
                throw new LibraryException(String.format("Brak wywołania dla okna o id %d", window.getValue()));
        }
        // Added after the switch, so every window opened through this table can report its own id
        // to addActivity.
        intent.putExtra("windowId", window.getValue());
        intent.putExtra("blockBackButton", disableBackButton);

        return intent;
    }

    /**
     * Opens the window with the back button enabled.
     */
    public void startActivity(WindowType window) {
        startActivity(window, false);
    }

    /**
     * Throttles repeat opens: the same window requested again within 1600 ms of the last request
     * is refused. For example, two taps on Dashboard at T and T+1000 ms give a difference of 1000,
     * so the second tap is refused.
     */
    private boolean canStartActivity(WindowType window) {
        boolean canStart = true;
        String lastAct = pManager.getString("lastAct", "");
        long lastTime = pManager.getLong("lastTime", 0);
        String Act = window.name();
        // When getCurrentDateTime is null (day-report mode with no open report), every request is
        // allowed and nothing is recorded.
        if (getCurrentDateTime() != null) {

            long currentAct = getCurrentDateTime().getTime();
            long timeDiff = currentAct - lastTime;
            // A different window is always allowed. The same window is allowed only after 1600 ms
            // or more.
            canStart = !lastAct.equals(Act) || timeDiff >= 1600;
            // The name and time are saved even for a refused request, so taps closer than 1600 ms
            // apart keep pushing the window back and none of them opens it.
            pManager.putString("lastAct", Act);
            pManager.putLong("lastTime", currentAct);
        }
        return canStart;
    }

    /**
     * Failures from getIntent, such as a window type with no case, go to ExceptionHandler and are
     * not thrown to the caller.
     */
    public void startActivity(WindowType window, boolean disableBackButton) {
        if (canStartActivity(window)) {
            try {
                Intent intent = getIntent(window, disableBackButton);

                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context.
                if (intent != null)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                super.startActivity(intent);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }

    }

    /**
     * Opens the window for a result with the back button enabled.
     */
    public void startActivityForResult(Context context, WindowType window, int requestCode) {
        startActivityForResult(context, window, requestCode, false);
    }

    /**
     * The context is cast to Activity inside the try, so passing a non-activity context ends in
     * ExceptionHandler instead of a crash. Only activities receive the result under the given
     * request code.
     */
    public void startActivityForResult(Context context, WindowType window, int requestCode, boolean disableBackButton) {
        if (canStartActivity(window)) {
            try {
                // The intent here has no FLAG_ACTIVITY_NEW_TASK, because the start comes from the
                // calling activity.
                Intent intent = getIntent(window, disableBackButton);
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Must be called before the target window starts, since the window reads the value once
     * through getWindowData.
     */
    public void addWindowData(WindowType window, Object data) {
        _windowDataMap.put(window, data);
    }

    /**
     * Removes the value as it returns it, so a second read, or a read for a type that has nothing
     * stored, returns null.
     */
    public Object getWindowData(WindowType window) {
        return _windowDataMap.remove(window);
    }

    /**
     * Registers an activity and returns its new container id. Opening Login finishes every
     * registered activity, while opening Dashboard or Replication finishes only the open
     * LoginActivity instances.
     */
    public int addActivity(int windowId, IActivity activityContainer) {
        int loginWindowId = WindowType.Login.getValue();
        int dashboardWindowId = WindowType.Dashboard.getValue();
        int replicationWindowId = WindowType.Replication.getValue();

        // finish only asks each activity to close. The map entries stay until each activity calls
        // removeActivity.
        if (windowId == loginWindowId) {
            // Usunięcie wszystkich aktywnych okien.
            for (IActivity activity : _activityMap.values()) {
                activity.finish();
            }
        } else if (windowId == dashboardWindowId || windowId == replicationWindowId) {
            // Usunięcie wszystkich aktywnych okien logowania.
            for (IActivity activity : _activityMap.values()) {
                if (activity instanceof LoginActivity)
                    activity.finish();
            }
        }

        // The new activity is stored after the loops, so a Login window never finishes itself.
        _activityMap.put(++_uniqueContainerId, activityContainer);

        // The listener receives the same id that is returned to the caller.
        if (_onActivityStarted != null)
            _onActivityStarted.activityAdded(_uniqueContainerId);

        return _uniqueContainerId;
    }

    /**
     * Only one listener is held. A later call replaces it, and passing null turns notifications
     * off.
     */
    public void setOnActivityStarted(OnActivityStarted onActivityStarted) {
        this._onActivityStarted = onActivityStarted;
    }

    /**
     * Returns the path set in onCreate, or null before onCreate has run.
     */
    @Override
    public File getCrashReportFile() {
        return CrashReportFile;
    }

    /**
     * Clears external files, closes the open connection, and then deletes and recreates the
     * database, with demo content when isDemoVersion is true. The connector is destroyed before
     * the delete, so no open connection is left on the file being removed.
     */
    @Override
    public void clearDatabase() throws Exception {
        // getInstance may return null here, in which case the external-file step is skipped.
        ExternalFileManager externalFileManager = ExternalFileManager.getInstance();
        if (externalFileManager != null)
            externalFileManager.clearExternalFiles();
        DatabaseInitializer databaseInitializer = new DatabaseInitializer(this);
        // The database manager is looked up by Configuration.getDatabaseName(), the same name
        // DatabaseInitializer works on.
        DataBaseManager.getInstance(this.getApplicationContext()).getDbManager(Configuration.getDatabaseName())
                .destroyDbConnector();
        // Deleting before createDatabase means the new database starts empty.
        databaseInitializer.deleteDatabase();
        databaseInitializer.createDatabase(isDemoVersion());
    }

    /**
     * Closes the connection and creates the database in demo mode. Unlike clearDatabase, it
     * neither deletes the existing database nor clears external files first.
     */
    public void restoreDemoDatabase() throws LibraryException, Exception {
        DatabaseInitializer databaseInitializer = new DatabaseInitializer(this);
        DataBaseManager.getInstance(this.getApplicationContext()).getDbManager(Configuration.getDatabaseName())
                .destroyDbConnector();
        databaseInitializer.createDatabase(true);
    }


    /**
     * Rebuilds the cached state and then returns the user to the login screen.
     */
    @Override
    public void reloadApplication() {
        // Clearing the initializer and the dictionary first means the DataCache level is built
        // again from fresh data.
        Initializer.getInstance().clear();
        initializeStaticDictionary();
        try {
            // If rebuilding fails, the error is handled and the day report may not be reloaded,
            // but the login screen still opens below.
            Initializer.getInstance().initializeElements(InitializeLevel.DataCache);

            getLastOpenDayReport();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        // Opening Login finishes every registered activity through addActivity.
        startActivity(WindowType.Login);
    }

    /**
     * Rebuilds the cached dictionaries in place. The open day report is reloaded only in the
     * MobileTrader variant, since only that variant uses it for dates.
     */
    public void reloadCachedDictionary() {
        CachedDictionaryManager.getInstance().clear();
        CachedDictionaryManager.getInstance().initialize();
        // Errors from reloading the day report go to ExceptionHandler, so the dictionary reload
        // still counts as done.
        if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
            try {
                getLastOpenDayReport();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }


    /**
     * A later call with the same container id replaces data that has not been read.
     */
    @Override
    public void addContainerData(int containerId, IComponentData data) {
        _containerDataMap.put(containerId, data);
    }

    /**
     * Does nothing for an unknown id. The entry leaves the map only when the activity calls
     * removeActivity.
     */
    @Override
    public void finishActivity(int containerId) {
        IActivity activity = _activityMap.get(containerId);
        if (activity != null)
            activity.finish();
    }

    @Override
    public IActivity getActivity(int containerId) {
        return _activityMap.get(containerId);
    }
    /**
     * Iterates the ordered map to its last entry, the most recently registered activity still
     * present. Returns null when none is registered.
     */
    public IActivity getCurrentActivity() {
        IActivity activity = null;
        for (IActivity item:_activityMap.values()) {
            activity=item;
        }
        return activity;
    }

    /**
     * One-shot read: the data is removed as it is returned, so a second call returns null.
     */
    @Override
    public IComponentData getContainerData(int containerId) {
        return _containerDataMap.remove(containerId);
    }

    /**
     * Shares the counter with addActivity, so a container id from here never equals an activity
     * id.
     */
    @Override
    public int getNextUniqueContainerId() {
        return ++_uniqueContainerId;
    }


    /**
     * Opening Login finishes all registered activities, which acts as the logout.
     */
    @Override
    public void logout() throws Exception {
        startActivity(WindowType.Login);
    }

    /**
     * Unregisters the activity and then checks whether the process should end. An unknown id
     * changes nothing, but the check still runs.
     */
    @Override
    public void removeActivity(int containerId, boolean animation) throws Exception {
        IActivity activityContainer = _activityMap.get(containerId);
        if (activityContainer != null) {
            _activityMap.remove(containerId);
        }

        checkIfTerminate();
    }

    /**
     * Exits the process with status 0 once no activity is registered and setInitialized(true) has
     * been called. Before initialization, an empty registry does not end the process.
     */
    private void checkIfTerminate() {
        if (_activityMap.size() == 0 && _initialized)
            Runtime.getRuntime().exit(0);
    }

    /**
     * Returns a time including milliseconds.
     */
    public Date getCurrentDateTime() {
        return getCurrentDateTime(false);
    }

    /**
     * Works out the current working time. Outside MobileTrader, or when documents use today's
     * date, it is the system time. With day-report mode on, it needs an open report and returns
     * null otherwise.
     */
    public Date getCurrentDateTime(boolean noSubsecond) {
        boolean packageModeOn = false;
        Integer defaultDocDate = 1;

        // Only MobileTrader reads the day-report parameters. Other variants keep the defaults and
        // always get the system time.
        if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
            // DayReport_ON_OFF defaults to 3, so day-report mode is on unless the parameter holds
            // a value other than 3 or 4.
            Integer _DayReport_ON_OFF = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);
            if (_DayReport_ON_OFF.intValue() == 3 || _DayReport_ON_OFF.intValue() == 4)
                packageModeOn = true;
            // DefaultDocDate keeps 1 when not set. A value of 2 makes the next check return the
            // system time even in day-report mode.
            defaultDocDate = ParameterManager.getInteger(ParameterType.DefaultDocDate, defaultDocDate);
        }

        // The system time is returned when day-report mode is off or DefaultDocDate is 2.
        if (!packageModeOn || defaultDocDate.intValue() == 2)
            return new Date();

        // A missing or closed report gives null. Callers such as canStartActivity must handle
        // that.
        if (_currentDayReport == null || _currentDayReport.isClosed())
            return null;

        // Data z otwartego raportu dnia połączona z bieżącą godziną.
        Calendar reportCalendar = GregorianCalendar.getInstance();
        // Joins the report's year, month and day with the present time of day. For a report dated
        // on day D and a present time of 14:05:30, the result is D at 14:05:30.
        reportCalendar.setTime(_currentDayReport.getReportDate());

        Calendar calendarNow = GregorianCalendar.getInstance();
        calendarNow.setTime(new Date());
        // Only the year, month and day fields are replaced, so the hour, minute, second and
        // millisecond stay those of the present time.
        calendarNow.set(Calendar.YEAR, reportCalendar.get(Calendar.YEAR));
        calendarNow.set(Calendar.MONTH, reportCalendar.get(Calendar.MONTH));
        calendarNow.set(Calendar.DAY_OF_MONTH, reportCalendar.get(Calendar.DAY_OF_MONTH));

        return calendarNow.getTime();
    }

    /**
     * Mirrors the null case of getCurrentDateTime: without an open report, the tiles are disabled.
     */
    public boolean shouldDisableTiles() {
        return _currentDayReport == null || _currentDayReport.isClosed();
    }

    /**
     * Unlike getCurrentDateTime, this ignores DefaultDocDate and returns the report's own stored
     * date and time. The parameter is read in every variant but only used in MobileTrader.
     */
    public Date getCurrentDate() {
        boolean packageModeOn = false;

        // Defaults to 3, which counts as day-report mode on.
        Integer _DayReport_ON_OFF = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);
        if (_DayReport_ON_OFF.intValue() == 3 || _DayReport_ON_OFF.intValue() == 4)
            packageModeOn = true;

        // In MobileTrader with day-report mode on, a missing or closed report gives null. Every
        // other case gives the system date.
        if (Variant.getVariant() == ApplicationVariant.MobileTrader && packageModeOn) {
            if (_currentDayReport == null || _currentDayReport.isClosed().booleanValue())
                return null;
            else
                return _currentDayReport.getReportDate();
        } else return new Date();
    }

    public DayReport getCurrentDayReport() {
        return _currentDayReport;
    }

    /**
     * Replaces the report used by the date methods. Passing null makes them return null in
     * day-report mode.
     */
    public void setCurrentDayReport(DayReport currentDayReport) {
        this._currentDayReport = currentDayReport;
    }

    /**
     * Loads the most recent report whose status is Opened. What it stores when no such report
     * exists depends on DayReport.getLastDayReport.
     */
    public void getLastOpenDayReport() throws LibraryException, Exception {
        _currentDayReport = DayReport.getLastDayReport(DayReportStatus.Opened);
    }

    /**
     * @return the _initialized
     */
    public boolean isInitialized() {
        // Read by checkIfTerminate, which only ends the process when this is true.
        return _initialized;
    }

    /**
     * @param initialized the _initialized to set
     */
    public void setInitialized(boolean initialized) {
        // Once this is true, removing the last registered activity ends the process.
        this._initialized = initialized;
    }

    @Override
    public void showMultimedia(Context context, String filePath, String exception) {
    }

    @Override
    public void startActivity(int windowId, OnWindowClosed onWindowClosed, boolean disableBackButton) {
    }

    @Override
    public void startActivity(int windowId, int containerId, OnWindowClosed onWindowClosed, int requestCode,
                              int promptMessage) {
    }

    @Override
    public void startDialogActivity(int windowId, int containerId, OnWindowClosed onWindowClosed, int requestCode,
                                    int promptMessage) {
    }

    @Override
    public void startMapActivity(int windowId, int containerId, OnWindowClosed onWindowClosed, int requestCode) {
    }

    /**
     * The result arrives in the given activity's onActivityResult under request code 666, which
     * the handler there has to match.
     */
    @Override
    public void showBarcodeScanner(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CustomCaptureActivity.class), 666);
    }


    /**
     * Shows the message as a Warning toast for the given duration.
     */
    @Override
    public void showNotificationToast(String message, int duration) {
        // Uses the app's own NotificationManager, named in full because
        // android.app.NotificationManager is also imported here.
        pl.zallatia.android.wapromobile.utils.NotificationManager.notifyUserByToast(message, null,
                NotificationType.Warning, null, duration);
    }


    /**
     * Records the current licence version as accepted, so isLicenceAccepted returns true until
     * that version changes.
     */
    public void setAcceptLicence() {
        _appConfig.setValue("LicenceVersion", Configuration.getLicenceVersion());
        _appConfig.Save();
    }

    /**
     * Accepted only when the stored version equals the current one. The default is current minus
     * one, so a missing entry counts as not accepted: with current version 5, a stored 4 or no
     * entry both give false.
     */
    public boolean isLicenceAccepted() {
        int version = _appConfig.getValue("LicenceVersion", Configuration.getLicenceVersion() - 1);
        if (Configuration.getLicenceVersion() == version)
            return true;
        return false;
    }

    @Override
    public void updateApplication() throws Exception {
    }

    /**
     * One-shot read: the stored pair is cleared, so only the first reader after showImage gets it.
     * Any later call returns null.
     */
    public Pair<IBinaryFile, ArrayList<IBinaryFile>> getImageActivityData() {
        Pair<IBinaryFile, ArrayList<IBinaryFile>> data = _imageActivityData;
        _imageActivityData = null;
        return data;
    }

    /**
     * Passes the image and its gallery through a field, not through intent extras, and opens
     * ImageActivity with request code 0. The context must be an IActivity, or the cast fails.
     */
    @Override
    public void showImage(Context context, ArrayList<IBinaryFile> imageList, IBinaryFile binaryFile, String title,
                          OnActivityResult onActivityResult) {
        Intent intent = new Intent(context, ImageActivity.class);
        // Stored before the start call, so the image screen can read it as soon as it is created.
        _imageActivityData = new Pair<IBinaryFile, ArrayList<IBinaryFile>>(binaryFile, imageList);
        intent.putExtra("TitleText", title);
        ((IActivity) context).startActivityForResult(intent, 0);
        // The result listener is registered on the calling activity after the start, and only when
        // one was given.
        if (onActivityResult != null) {
            ((IActivity) context).setOnActivityResult(onActivityResult);
        }
    }
}
