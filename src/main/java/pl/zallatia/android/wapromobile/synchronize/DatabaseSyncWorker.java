/*
 * Runs one automatic replication pass in the background and reports the outcome. It proceeds only
 * when the stored mode and interval parameters allow it and the shared "replication blocked" flag
 * is false. syncDatabase raises that flag, then calls prepareServerList, initialize and
 * synchronize in that order, and then finish. finish saves timing and byte counts, posts an error
 * or document notification, clears the flag and signals whether scheduling must restart. The mode
 * and interval snapshot taken in the constructor is compared with fresh values at the end to
 * detect changes made during the pass.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbManager;
import ZallaTia.Replication.DBExecutor;
import ZallaTia.Replication.ReplicationClient;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationSettings;
import ZallaTia.Replication.ReplicationState;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.manager.LanguageManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * A single instance drives one pass. Fields are filled by initialize and read by synchronize and
 * finish, so the three must run in that order on the same instance.
 */
public class DatabaseSyncWorker extends Worker {

    private ReplicationClient mReplicationClient = null;
    private DbManager mDbManager = null;
    /**
     * Built and filled in initialize, then handed to the client in synchronize.
     */
    private ReplicationSettings mSettings = null;
    /**
     * Set just before the pass starts and read by endSynchronize as the start time saved with the
     * replication record.
     */
    public Calendar mReplicationStartDate;
    private SynchInfoRepository mSyncInfoRepository;
    /**
     * prepareServerList fills this with one server, and fillSettingsFromConfiguration later reads
     * entry 0 from it, so the list must be prepared first.
     */
    private final ISynchronizationServerManager mSynchronizationServerManager = new SynchronizationServerManager();
    private final WaproMobileApplication application = Application.getInstance().getApplication();

    /**
     * Parameter values captured when the worker is built; checkIfAutoreplicationRestartRequired
     * compares them with values reloaded after the pass.
     */
    private final int tempReplicationMode;
    private final int tempReplicationInterval;

    private final Context ctx;

    /**
     * The defaults mirror those in syncDatabase: mode 1 and interval 0, a combination under which
     * no pass runs.
     */
    public DatabaseSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.ctx = context;
        tempReplicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
        tempReplicationInterval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0);
    }

    private static final String TAG = "AutoReplicationService";
    /**
     * Generated once per class load, so every pass in the same process reports under the same
     * session id.
     */
    private static final UUID CURRENT_SESSION_LOG_ID = UUID.randomUUID();

    /**
     * Always reports success, whether or not a pass ran or its replication failed; failures
     * surface only through notifications and the saved replication state.
     */
    @NonNull
    @Override
    public Result doWork() {
        syncDatabase();
        return Result.success();
    }

    /**
     * Re-reads the parameters instead of using the constructor snapshot, so the gate reflects the
     * values current at run time.
     */
    private void syncDatabase() {
        int replicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
        int replicationInterval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0);

        // A pass runs only if the mode is not 1, the interval is positive, and the blocked flag is
        // set and false. For example, mode 2 with interval 15 and flag false runs; an unset flag
        // (null) skips the pass, just like a true one.
        if (replicationMode != 1 && replicationInterval > 0 && WaproMobileApplication.isReplicationBlocked().getValue() != null && !WaproMobileApplication.isReplicationBlocked().getValue()) {
            mReplicationStartDate = new GregorianCalendar();
            AppConfigurationPref mAppCfgPref = Application.getInstance().getApplication().getAppConfigurationPrefs();
            // postValue applies the value asynchronously on the main thread, so the flag may not
            // read true immediately after this call.
            WaproMobileApplication.isReplicationBlocked().postValue(true);
            // Must precede initialize, because filling the settings reads the first server's name
            // from the manager.
            prepareServerList();
            initialize();
            synchronize();
            // The preference defaults to true. Then finish runs on the shared database write
            // executor, so its repository writes are queued with other database writes instead of
            // running on the worker thread.
            if(mAppCfgPref.getValue("preferences_queue_beta", true)) {

                DBExecutor.getDatabaseWriteExecutor().execute(this::finish);
            }
            else{
                finish();
            }

        }
    }

    /**
     * Also runs when synchronize returned early because no database manager was obtained. In that
     * case it reports whatever state the freshly created client holds.
     */
    private void finish(){
        ReplicationInfo replicationInfo = mReplicationClient.getInfo();
        LanguageManager languageManager = new LanguageManager();
        // Refreshes the language setting after replication, since the pass may have changed the
        // stored data that language depends on.
        languageManager.updateLang();
        try {
            // Saving the record is best effort; any failure is printed, and the notification,
            // unblocking and restart check still follow.
            endSynchronize(replicationInfo.getState(), replicationInfo.getBytesReceived(), replicationInfo.getBytesSent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (replicationInfo != null && replicationInfo.getState() != ReplicationState.Ok) {
            // A missing state is reported as UnknownError so the message and numeric code can
            // still be built.
            ReplicationState state = replicationInfo.getState() != null ? replicationInfo.getState() : ReplicationState.UnknownError;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx.getApplicationContext(), "replicationNotificationChannel")
                    .setSmallIcon(pl.zallatia.android.wapromobile.R.drawable.ico_error)
                    .setColor(ctx.getResources().getColor(pl.zallatia.android.wapromobile.R.color.colorPrimary))
                    .setContentTitle("WAPRO Mobile")
                    .setContentText(getErrorText(state) + " (" + state.getValue() + ")")
                    .setAutoCancel(false);

            // Posted with id 0, the same id the document notification uses, so either one replaces
            // the other.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
            // notificationId is a unique int for each notification that you must define
            notificationManager.notify(0, builder.build());
        } else if (replicationInfo != null) {
            // The pending-document notification is only for the warehouse variant and only after a
            // pass that ended Ok.
            if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                try {
                    ShowPushNotificationsIfExist();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Cleared on every path through finish, so a later pass can start even after a failed one.
        WaproMobileApplication.isReplicationBlocked().postValue(false);
        checkIfAutoreplicationRestartRequired();
    }

    /**
     * Note the argument order: received before sent here, while saveReplicationInfo takes sent
     * before received.
     */
    private void endSynchronize(ReplicationState state, int receivedBytes, int sentBytes) throws Exception {
        Log.i(TAG, "endSynchronize: " + state.getValue());
        // End time is taken when finish runs, so with the executor path it includes any wait in
        // the write queue.
        Date mReplicationEndDate = new GregorianCalendar().getTime();
        saveReplicationInfo(mReplicationStartDate.getTime(), mReplicationEndDate, sentBytes, receivedBytes, state.getValue());
    }

    /**
     * Rebuilds and saves a one-entry server list from the configured address and port. The same
     * address is used as both host and IP.
     */
    private void prepareServerList() {
        SynchronizationServerHost host = new SynchronizationServerHost();
        host.setHost(Configuration.getReplicationServerAddress());
        host.setIp(Configuration.getReplicationServerAddress());
        host.setPort(Configuration.getReplicationServerPort());

        Log.i(TAG, "makeServerList. setHost " + Configuration.getReplicationServerAddress());
        Log.i(TAG, "makeServerList. setIp " + Configuration.getReplicationServerAddress());
        Log.i(TAG, "makeServerList. setPort " + Configuration.getReplicationServerPort());

        List<SynchronizationServerInfo> servers = new ArrayList<>();
        List<SynchronizationServerHost> hosts = new ArrayList<>();
        SynchronizationServerInfo server = new SynchronizationServerInfo();
        hosts.add(host);
        server.setHostsList(hosts);
        server.setLanguageType(LanguageType.Polish);
        // This name is what fillSettingsFromConfiguration reads back and passes to
        // isUserContextChanged as the system address.
        server.setName("SynchronizationReceiver");
        servers.add(server);

        // Replaces the manager's list and saves it, so each pass overwrites any previously stored
        // list.
        mSynchronizationServerManager.setServers(servers);
        mSynchronizationServerManager.save();
    }

    private void initialize() {
        Log.i(TAG, "initialize: ");
        mReplicationClient = new ReplicationClient(getApplicationContext());
        try {
            // A failure here leaves mDbManager null, which makes synchronize return without
            // replicating.
            mDbManager = DataBaseManager.getInstance(getApplicationContext()).getDbManager(pl.zallatia.android.wapromobile.Configuration.getDatabaseName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mSettings = new ReplicationSettings();

        fillSettingsFromConfiguration(mSettings);

        try {
            // A failure leaves the repository null; saveReplicationInfo tries to create it again
            // before writing.
            mSyncInfoRepository = new SynchInfoRepository(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The connection is opened before beforeReplication because that step queries and updates the
     * local tables. The client then starts with the filled settings and the shared session id.
     */
    public void synchronize() {
        // A missing manager means initialize failed to obtain the database, so nothing is opened
        // or started.
        if (mDbManager == null) {
            return;
        }
        try {
            mDbManager.getDbConnector().open();
            beforeReplication();
            mReplicationClient.start(mSettings, CURRENT_SESSION_LOG_ID);
        } catch (LibraryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a replication state to a localized message resource. Many protocol and server-side
     * states collapse into the generic system error text.
     */
    private String getErrorText(ReplicationState value) {
        int resId;
        switch (value) {
            case ApplicationVersionUnsupported:
            case ApplicationVersionUnsupported2:
                resId = pl.zallatia.android.wapromobile.R.string.ApplicationVersionUnsupported;
                break;
            case DeviceUnknown:
                resId = pl.zallatia.android.wapromobile.R.string.DeviceUnknown;
                break;
            case UnknownDataProtocol:
            case UnknownCommunicationProtocol:
            case NoScriptForEvent:
            case IllegalArgumentCount:
            case IllegalArgumentType:
            case IncorrectClientRequest:
            case CommunicationProtocolError:
            case SystemError:
            case LogicalServerError:
            case ComunicationTypeError:
            case ProviderTypeError:
            case UnknownCommandType:
            case DataTransferProtocolVersionError:
            case CommunicationProtocolVersionError:
                resId = pl.zallatia.android.wapromobile.R.string.SystemError;
                break;
            case AuthenticationError:
                resId = pl.zallatia.android.wapromobile.R.string.AuthenticationError;
                break;
            case PermissionDenied:
                resId = pl.zallatia.android.wapromobile.R.string.NoApplicationPermission;
                break;
            case DeviceNotRegistered:
                resId = pl.zallatia.android.wapromobile.R.string.DeviceNotRegistered;
                break;
            case UserNotRegistered:
                resId = pl.zallatia.android.wapromobile.R.string.UnregisteredUser;
                break;
            case NoProperLicence:
                resId = pl.zallatia.android.wapromobile.R.string.NoProperLicence;
                break;
            case SqlError:
                resId = pl.zallatia.android.wapromobile.R.string.DatabaseError;
                break;
            case ConnectionError:
                resId = pl.zallatia.android.wapromobile.R.string.ConnectionError;
                break;
            case CommunicationError:
            case ComunicationError:
                resId = pl.zallatia.android.wapromobile.R.string.ComunicationError;
                break;
            case TimeOutError:
                resId = pl.zallatia.android.wapromobile.R.string.TimeOutError;
                break;
            case UserBreakError:
                resId = pl.zallatia.android.wapromobile.R.string.UserBreakError;
                break;
            case BadResponseError:
                resId = pl.zallatia.android.wapromobile.R.string.BadResponseError;
                break;
            case RemoveTriggersError:
                resId = pl.zallatia.android.wapromobile.R.string.RemoveTriggersError;
                break;
            case RestoreTriggersError:
                resId = pl.zallatia.android.wapromobile.R.string.RestoreTriggersError;
                break;
            case AfterUploadError:
                resId = pl.zallatia.android.wapromobile.R.string.SynchStateSetError;
                break;
            case AfterDownloadError:
                resId = pl.zallatia.android.wapromobile.R.string.SynchDateSetError;
                break;
            case DatabaseError:
                resId = pl.zallatia.android.wapromobile.R.string.DbError;
                break;
            case Warning:
                resId = pl.zallatia.android.wapromobile.R.string.Warning;
                break;
            case DemoVersionEndError:
                resId = pl.zallatia.android.wapromobile.R.string.DemoVersionEndError;
                break;
            case LicenseAmountOverrunError:
                resId = pl.zallatia.android.wapromobile.R.string.LicenseAmountOverrunError;
                break;
            case CentralApplicationVersionError:
                resId = pl.zallatia.android.wapromobile.R.string.CentralApplicationVersionError;
                break;
            // The message depends on the build variant: storekeeper and trader each get their own
            // role-mismatch text, and any other variant gets the system error text.
            case ScriptReturnNoData: {
                if (pl.zallatia.android.wapromobile.Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                    resId = pl.zallatia.android.wapromobile.R.string.UserRoleNotCompatibleStorekeeper;
                } else {
                    if (pl.zallatia.android.wapromobile.Variant.getVariant() == ApplicationVariant.MobileTrader) {
                        resId = pl.zallatia.android.wapromobile.R.string.UserRoleNotCompatibleTrader;
                    } else {
                        resId = pl.zallatia.android.wapromobile.R.string.SystemError;
                    }
                }
                break;
            }
            // Any state not listed, including Ok, falls back to the generic other-error text.
            default:
                resId = pl.zallatia.android.wapromobile.R.string.OtherError;
                break;
        }
        return ctx.getResources().getString(resId);
    }

    /**
     * Counts documents in the received-for-edit status. If there are any, it posts a notification
     * that opens the warehouse document window.
     */
    private void ShowPushNotificationsIfExist() throws Exception {

        WaproMobileApplication mApplicationContext = Application.getInstance().getApplication();
        // The count decides everything below; with zero documents no channel is created and
        // nothing is posted. With 3 documents, the title ends in " - 3".
        int documentsCount = new DocumentRepository(null).countDocumentByStatus(DocumentStatus.KReceivedForEdit.getValue());

        if (documentsCount > 0) {
            createNotificationChannel(mApplicationContext);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with request code 0.
            // FLAG_IMMUTABLE is required for pending intents on newer Android versions.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    mApplicationContext.getIntent(WindowType.WarehouseDocument, false),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "1")
                    .setSmallIcon(pl.zallatia.android.wapromobile.R.drawable.app_ico)
                    .setContentTitle("Dokumenty do weryfikacji - " + String.valueOf(documentsCount))
                    .setContentText("Pobrane nowe dokumenty do weryfikacji - zweryfikuj teraz.")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Pobrane nowe dokumenty do weryfikacji - zweryfikuj teraz."))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
            // notificationId is a unique int for each notification that you must define
            if (ActivityCompat.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // Posted only when the notification permission is granted; otherwise the
                // notification is built and dropped.
                notificationManager.notify(0, mBuilder.build());
            }
        }
    }

    /**
     * Channels exist only from API 26. Re-registering the same id on each call is allowed, and
     * Android keeps the importance chosen the first time.
     */
    private void createNotificationChannel(WaproMobileApplication mApplicationContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "CharSequenceName";
            String description = "Description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("1", name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Reloads the cached parameters first, so the comparisons below see values that replication
     * may have just downloaded.
     */
    private void checkIfAutoreplicationRestartRequired() {
        Application.getInstance().getApplication().reloadCachedDictionary();
        // A mode change always requests a restart. For example, a snapshot of mode 2 against a
        // current value of 3 posts true.
        if (tempReplicationMode != ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1)) {
            Log.i(TAG, "checkIfAutoreplicationRestartRequired: MODE CHANGED return true");
            WaproMobileApplication.isReplicationRestartRequired().postValue(true);
            return;
        } else {
            // An interval change matters only in mode 2. A snapshot of mode 2 with interval 15
            // against a current 30 posts true, while mode 3 with the same change posts false.
            if(tempReplicationMode == 2 && tempReplicationInterval != ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0)){
                Log.i(TAG, "checkIfAutoreplicationRestartRequired: MODE by console, interval changed");
                WaproMobileApplication.isReplicationRestartRequired().postValue(true);
                return;
            }
        }
        WaproMobileApplication.isReplicationRestartRequired().postValue(false);
    }

    /**
     * The trailing true is passed unchanged to the repository's update call.
     */
    private void saveReplicationInfo(Date replicationStartDate, Date replicationEndDate, int sentBytes, int receivedBytes,
                                     int replicationState) throws Exception {
        Log.i(TAG, "saveReplicationInfo");
        // Covers the case where initialize failed to create the repository.
        if (mSyncInfoRepository == null) {
            mSyncInfoRepository = new SynchInfoRepository(null);
        }
        mSyncInfoRepository.updateReplicationInfo(replicationStartDate, replicationEndDate, sentBytes, receivedBytes,
                replicationState, true);
    }

    /**
     * Copies application identity, credentials, protocol versions, timeouts, script version and
     * server address into the settings passed to ReplicationClient.start.
     */
    private void fillSettingsFromConfiguration(final ReplicationSettings settings) {
        Log.i(TAG, "fillSettingsFromConfiguration: ");
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
        // Falls back to an empty ApplicationInfo so the login reads below do not fail when none is
        // registered.
        if (applicationInfo == null) {
            applicationInfo = new ApplicationInfo();
        }
        settings.setAppName(pl.zallatia.android.wapromobile.Configuration.getApplicationName());
        settings.setAppId(pl.zallatia.android.wapromobile.Configuration.getApplicationId());
        settings.setAppVersionName(pl.zallatia.android.wapromobile.Configuration.getApplicationVersionName());
        settings.setAppVersionId(pl.zallatia.android.wapromobile.Configuration.getApplicationVersionId());
        // The device number is a fresh time-based random string on every pass, not a stored key.
        settings.setDeviceNumber(getLicenceKey());
        settings.setReplicationType(1);
        ReplicationPref pref = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
        settings.setLogin(pref.getLogin());
        // The stored password is decrypted and then re-encoded with the system id before being
        // sent.
        settings.setPassword(ValueEncoder.encryptPassword(pref.decryptValue(pref.getPassword()), pref.getSystemId()));
        settings.setDataTransferProtocolVersion(pl.zallatia.android.wapromobile.Configuration.getDataTransferProtocolVersion());
        settings.setCommunicationProtocolVersion(pl.zallatia.android.wapromobile.Configuration.getCommunicationProtocolVersion());
        settings.setReceiveTimeout(pl.zallatia.android.wapromobile.Configuration.getConnectionTimeout());
        settings.setSendTimeout(pl.zallatia.android.wapromobile.Configuration.getConnectionTimeout());
        settings.setType(pl.zallatia.android.wapromobile.Configuration.getReplicationCommunicationType());
        // When the local scripts are not current, the old script version name is reported instead
        // of the configured one.
        if (Updater.isActualScriptVersion()) {
            settings.setScriptVersionName(pl.zallatia.android.wapromobile.Configuration.getScriptVersionName());
        } else {
            settings.setScriptVersionName(Updater.getOldScriptVersion());
        }
        settings.setServiceLogin(applicationInfo.getServiceLogin());
        settings.setCodeVersionName(pl.zallatia.android.wapromobile.Configuration.getCodeVersionName());
        settings.setConnectionQuality(1);

        // Requires prepareServerList to have run, since it reads entry 0 of the list that method
        // saved.
        String serverLoginName = mSynchronizationServerManager.getServer(0).getName();
        settings.setAddress(pl.zallatia.android.wapromobile.Configuration.getReplicationServerAddress());
        settings.setPort(pl.zallatia.android.wapromobile.Configuration.getReplicationServerPort());

        // The server reports the user context as changed with 1 and as unchanged with 0.
        if (isUserContextChanged(applicationInfo.getLogin(), applicationInfo.getServiceLogin(), serverLoginName)) {
            settings.setIsUserContextChanged(1);
        } else {
            settings.setIsUserContextChanged(0);
        }
        settings.setOsNumber(pl.zallatia.android.wapromobile.Configuration.getOsNumber());
    }

    /**
     * Returns true only when both previous values are stored and at least one of them differs from
     * the current values. Missing history counts as unchanged.
     */
    private boolean isUserContextChanged(final String activityUserLogin, final String serviceLogin, final String activitySystemAddress) {
        UserPreferences userPreferences = UserPreferences.getInstance();
        String previousLogin = userPreferences.getPreviousLogin();
        String previousSystemAddress = userPreferences.getPreviousSystemAddress();
        // A non-empty service login takes precedence over the user login; for example, service
        // "svc" and user "anna" compare "svc".
        String userLogin = serviceLogin != null && !serviceLogin.isEmpty() ? serviceLogin : activityUserLogin;

        boolean isLoginsTheSame = false;
        boolean isSystemAddressTheSame = false;

        if (previousLogin != null && previousSystemAddress != null) {
            isLoginsTheSame = previousLogin.equals(userLogin);
            isSystemAddressTheSame = previousSystemAddress.equals(activitySystemAddress);

            if (!(isLoginsTheSame && isSystemAddressTheSame)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a digit string: the current hour and minute, followed by 2 to 10 distinct two-digit
     * values drawn from a shuffle of 1 to 12.
     */
    private String getLicenceKey() {
        List<Integer> values = new ArrayList<>();
        values.add(1);
        values.add(2);
        values.add(3);
        values.add(4);
        values.add(5);
        values.add(6);
        values.add(7);
        values.add(8);
        values.add(9);
        values.add(10);
        values.add(11);
        values.add(12);
        // Shuffling first and then taking a prefix guarantees the appended values never repeat
        // within one string.
        Collections.shuffle(values);

        String result;
        Calendar hours = new GregorianCalendar();

        // Zero-padding keeps the time part at exactly four digits; 9:05 becomes "0905".
        result = String.format("%02d", hours.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", hours.get(Calendar.MINUTE));

        Random generator = new Random();
        // nextInt(9) yields 0 to 8, so 2 to 10 values are appended and the result is 8 to 24
        // characters. With 3 values and a shuffle starting 7, 12, 1 at 9:05, the result is
        // "0905071201".
        int numOfTicks = generator.nextInt(9) + 2;
        for (int i = 0; i < numOfTicks; i++) {
            result += String.format("%02d", values.get(i));
        }
        return result;
    }

    /**
     * Runs after the connection opens and before the client starts, so status changes made here
     * are included in the upload.
     */
    private void beforeReplication() {
        try {
            // The comparison yields 1 when the latest recorded sync start differs from the epoch
            // value, meaning at least one sync has started before.
            int countLogisticSynchBegin = (int) DatabaseQueryHelper.ExecuteScalar("SELECT max( LastSynchDateBegin ) != strftime( '%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo");
            if (countLogisticSynchBegin == 1) {
                // Documents marked incorrect are reset to new when their customer has any new
                // document in either this table or the financial table.
                DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_Document SET Status=" + DocumentStatus.KNew.getValue() + " WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")");
                // Uses the same customer rule as the previous update, applied to financial
                // documents; both updates read the same union, so their order affects which
                // customers qualify.
                DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_FinancialDocument SET Status=" + DocumentStatus.KNew.getValue() + " WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")");
            }
        } catch (Exception e) {
            // Failures in this step are passed to the shared handler and do not stop the
            // replication start.
            ExceptionHandler.handleException(e);
        }

    }

}
