/*
 * Runs one automatic replication pass against the single configured server when the
 * auto-replication parameters allow it, then records the outcome and notifies the user.
 * onHandleIntent checks the mode and interval parameters and the shared replication-blocked flag,
 * sets that flag, then calls prepareServerList, initialize and synchronize in that order, because
 * the settings read the server list that prepareServerList saves. The local document status fix-up
 * and the closing bookkeeping run as tasks on the shared database write executor, while the
 * replication client carries out the transfer itself. finish stores timing and byte counts, shows
 * either an error notification or, for the storekeeper variant, a count of documents awaiting
 * verification, clears the blocked flag and reports whether changed parameters require
 * auto-replication to be restarted.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbManager;
import ZallaTia.Replication.DBExecutor;
import ZallaTia.Replication.ReplicationClient;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationSettings;
import ZallaTia.Replication.ReplicationState;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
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
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * As an IntentService it handles queued intents one at a time on a worker thread and stops itself
 * once the queue is empty, so two onHandleIntent calls of the same instance never overlap.
 */
public class SynchronizationService extends IntentService {

    /**
     * Set just before replication starts and read by endSynchronize as the start time stored in
     * SynchInfo.
     */
    public Calendar mReplicationStartDate;
    private final static String TAG = "AutoReplicationService";
    private ReplicationClient mReplicationClient = null;
    /**
     * Static, so every replication started in this process shares one log session identifier.
     */
    private static final UUID CURRENT_SESSION_LOG_ID = UUID.randomUUID();
    private DbManager mDbManager = null;
    private ReplicationSettings mSettings = null;
    private SynchInfoRepository mSyncInfoRepository;
    private final ISynchronizationServerManager mSynchronizationServerManager = new SynchronizationServerManager();
    /**
     * Used by createNotificationChannel to reach the system NotificationManager.
     */
    private WaproMobileApplication application = pl.zallatia.android.wapromobile.Application.getInstance().getApplication();

    /**
     * Mode and interval are captured when the service is constructed, so
     * checkIfAutoreplicationRestartRequired can tell whether either parameter changed while a
     * replication was running.
     */
    private final int tempReplicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
    private final int tempReplicationInterval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0);


    public SynchronizationService() {
        super("SynchronizationService");
        // With redelivery on, the system redelivers the last intent if the process dies before
        // onHandleIntent returns.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        int replicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
        int replicationInterval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0);

        // Mode 1 or a zero or negative interval means auto-replication is off, so the service
        // stops without touching the blocked flag.
        if (replicationMode != 1 && replicationInterval > 0) {

            // A null flag value counts as blocked, so replication starts only when the flag holds
            // an explicit false; it is set to true before any work and cleared only in finish.
            if (WaproMobileApplication.isReplicationBlocked().getValue() != null && !WaproMobileApplication.isReplicationBlocked().getValue()) {

                mReplicationStartDate = new GregorianCalendar();
                WaproMobileApplication.isReplicationBlocked().postValue(true);
                prepareServerList();
                initialize();
                synchronize();

                //Replikacja rozpoczęta, finish wywoływany asynchronicznie
                DBExecutor.getDatabaseWriteExecutor().execute(this::finish);

            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Reloads the cached dictionary first so ParameterManager returns current values rather than
     * those cached when the service was built.
     */
    private void checkIfAutoreplicationRestartRequired() {
        pl.zallatia.android.wapromobile.Application.getInstance().getApplication().reloadCachedDictionary();

        // A mode change always requests a restart, whatever the interval.
        if (tempReplicationMode != ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1)) {
            Log.i(TAG, "checkIfAutoreplicationRestartRequired: MODE CHANGED return true");
            WaproMobileApplication.isReplicationRestartRequired().postValue(true);
            return;
        }

        // The interval is compared only in mode 2; in other modes an interval change alone leaves
        // the restart flag false.
        if (tempReplicationMode == 2) {
            if (tempReplicationInterval != ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0)) {
                Log.i(TAG, "checkIfAutoreplicationRestartRequired: MODE by console, interval changed");
                WaproMobileApplication.isReplicationRestartRequired().postValue(true);
                return;
            }
        }

        WaproMobileApplication.isReplicationRestartRequired().postValue(false);
    }

    /**
     * Runs as a write-executor task queued after synchronize has returned, so the
     * beforeReplication task that synchronize queued is submitted to the same executor ahead of
     * it.
     */
    private void finish() {

        ReplicationInfo info = mReplicationClient.getInfo();
        new LanguageManager().updateLang();
        try {
            // Failures while saving the SynchInfo row are only printed, so notifications and
            // unblocking still happen.
            endSynchronize(info.getState(), info.getBytesReceived(), info.getBytesSent());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (info != null && info.getState() != ReplicationState.Ok) {

            String stateName;
            // A null state falls back to UnknownError, which getErrorText maps to its default
            // branch; the text reads as the localized message followed by the numeric code in
            // parentheses, for example "message (5)" for a state whose value is 5.
            ReplicationState state = info.getState() == null ? ReplicationState.UnknownError : info.getState();
            stateName = getErrorText(state) + " (" + state.getValue() + ")";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(SynchronizationService.this, "replicationNotificationChannel")
                    .setSmallIcon(R.drawable.ico_error)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setContentTitle("WAPRO Mobile")
                    .setContentText(stateName)
                    .setAutoCancel(false);

            // Both notifications in this class use id 0, so a later one replaces an earlier one
            // still on screen.
            NotificationManagerCompat.from(SynchronizationService.this).notify(0, builder.build());
        } else if(info != null && Variant.getVariant() == ApplicationVariant.MobileStorekeeper){
            try {
                ShowPushNotificationsIfExist();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Unblocking comes before the restart check so a restart triggered by the check is not
        // held back by the blocked flag.
        WaproMobileApplication.isReplicationBlocked().postValue(false);
        checkIfAutoreplicationRestartRequired();
    }

    /**
     * Posts a reminder only when documents are in the KReceivedForEdit status; with a count of 3
     * the title ends in " - 3".
     */
    private void ShowPushNotificationsIfExist() throws Exception {
        WaproMobileApplication application = pl.zallatia.android.wapromobile.Application.getInstance().getApplication();

        DocumentRepository documentRepository = new DocumentRepository(null);
        int countDocuments = documentRepository.countDocumentByStatus(DocumentStatus.KReceivedForEdit.getValue());

        if(countDocuments > 0){

            // Must match the channel id created in createNotificationChannel, or the notification
            // is posted to a channel that does not exist.
            String channelId = "1";
            createNotificationChannel(application);

            // Tapping opens the warehouse document window; FLAG_IMMUTABLE is required for
            // PendingIntents on Android 12 and later, and FLAG_UPDATE_CURRENT refreshes the extras
            // of an existing matching intent.
            PendingIntent viewPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    application.getIntent(WindowType.WarehouseDocument, false),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.app_ico)
                    .setContentTitle("Dokumenty do weryfikacji - " + String.valueOf(countDocuments))
                    .setContentText("Pobrane nowe dokumenty do weryfikacji - zweryfikuj teraz.")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Pobrane nowe dokumenty do weryfikacji - zweryfikuj teraz."))
                    // Set the intent that will fire when the user taps the notification
                    .setContentIntent(viewPendingIntent)
                    .setAutoCancel(false);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(SynchronizationService.this);
            // On Android 13 and later posting needs the runtime POST_NOTIFICATIONS permission;
            // without it the reminder is silently skipped.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationManager.notify(0, builder.build());
            }

        }

    }

    /**
     * Called before each reminder; creating a channel whose id already exists does not fail, and
     * the system keeps the importance from the first creation.
     */
    private void createNotificationChannel(WaproMobileApplication application) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "1";
            CharSequence name = "CharSequenceName";
            String description = "Description";
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this

            NotificationManager notificationManager = this.application.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Creates the replication client, database manager, settings and SynchInfo repository.
     * Failures are only printed, leaving the affected field null, so later steps that use it fail
     * inside their own catch blocks.
     */
    private void initialize() {
        Log.i(TAG, "initialize: ");
        mReplicationClient = new ReplicationClient(getApplicationContext());
        try {
            mDbManager = DataBaseManager.getInstance(getApplicationContext()).getDbManager(Configuration.getDatabaseName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSettings = new ReplicationSettings();
        // Must follow prepareServerList, because the settings read the name of server 0 from the
        // server manager.
        fillSettingsFromConfiguration(mSettings);

        try {
            mSyncInfoRepository = new SynchInfoRepository(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the database connection before queuing the document fix-up and starting the client;
     * any exception here is printed and finish still runs afterwards.
     */
    public void synchronize() {

        try {
            mDbManager.getDbConnector().open();

            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                try {
                    beforeReplication();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            mReplicationClient.start(mSettings, CURRENT_SESSION_LOG_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-server list with one host whose host name and IP are both the configured
     * replication address, then saves it through the server manager.
     */
    private void prepareServerList() {

        SynchronizationServerHost host = new SynchronizationServerHost();
        host.setHost(Configuration.getReplicationServerAddress());
        host.setIp(Configuration.getReplicationServerAddress());
        host.setPort(Configuration.getReplicationServerPort());

        Log.i(TAG, "makeServerList. setHost " + Configuration.getReplicationServerAddress());
        Log.i(TAG, "makeServerList. setIp " + Configuration.getReplicationServerAddress());
        Log.i(TAG, "makeServerList. setPort " + Configuration.getReplicationServerPort());

        List<SynchronizationServerHost> hostsList = new ArrayList<>();
        SynchronizationServerInfo serverInfo = new SynchronizationServerInfo();

        List<SynchronizationServerInfo> serversList = new ArrayList<>();

        hostsList.add(host);
        serverInfo.setHostsList(hostsList);
        serverInfo.setLanguageType(LanguageType.Polish);
        serverInfo.setName("SynchronizationReceiver");
        serversList.add(serverInfo);

        mSynchronizationServerManager.setServers(serversList);
        mSynchronizationServerManager.save();
    }

    /**
     * The query yields 1 when the latest LastSynchDateBegin differs from the epoch timestamp
     * string, meaning a synchronization start has been recorded before.
     */
    private void beforeReplication() {

        int publicationState = 0;

        try {

            String sqlSelect = "SELECT max( LastSynchDateBegin ) != strftime( '%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo";

            publicationState = (int) DatabaseQueryHelper.ExecuteScalar(sqlSelect);

            if (publicationState == 1) {

                // Moves documents from KIncorrect back to KNew for every customer that already has
                // a KNew document in either table; for example, a customer with one new order and
                // one incorrect invoice gets that invoice reset to new so both are sent together.
                String sqlUpdate = "UPDATE dbo_Document SET Status=" + DocumentStatus.KNew.getValue() + " WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " " +
                        "AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " " +
                        "UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")";
                DatabaseQueryHelper.ExecuteUpdate(sqlUpdate);

                // Same reset for financial documents, using the same customer set drawn from both
                // document tables.
                sqlUpdate = "UPDATE dbo_FinancialDocument SET Status=" + DocumentStatus.KNew.getValue() + " WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " " +
                        "AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " " +
                        "UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")";
                DatabaseQueryHelper.ExecuteUpdate(sqlUpdate);
            }

        } catch (Exception e) {
            // Errors go to the shared ExceptionHandler rather than stopping replication.
            ExceptionHandler.handleException(e);
        }

    }


    private void fillSettingsFromConfiguration(ReplicationSettings settings) {
        Log.i(TAG, "fillSettingsFromConfiguration: ");

        // An empty ApplicationInfo stands in when none is registered, so the getLogin and
        // getServiceLogin calls below get an object to work on.
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        if (applicationInfo == null) {
            applicationInfo = new ApplicationInfo();
        }

        settings.setAppName(Configuration.getApplicationName());
        settings.setAppId(Configuration.getApplicationId());
        settings.setAppVersionName(Configuration.getApplicationVersionName());
        settings.setAppVersionId(Configuration.getApplicationVersionId());
        // The device number is generated anew on each call to getLicenceKey, so it differs between
        // runs.
        settings.setDeviceNumber(getLicenceKey());
        settings.setReplicationType(1);

        ReplicationPref replicationPref = new ReplicationPref(pl.zallatia.android.wapromobile.Application.getInstance().getApplication().getApplicationContext());

        settings.setLogin(replicationPref.getLogin());
        // The stored password is decrypted with the preference helper and re-encrypted with the
        // system id before being handed to the client.
        settings.setPassword(ValueEncoder.encryptPassword(replicationPref.decryptValue(replicationPref.getPassword()), replicationPref.getSystemId()));

        settings.setDataTransferProtocolVersion(Configuration.getDataTransferProtocolVersion());
        settings.setCommunicationProtocolVersion(Configuration.getCommunicationProtocolVersion());
        settings.setReceiveTimeout(Configuration.getConnectionTimeout());
        settings.setSendTimeout(Configuration.getConnectionTimeout());
        settings.setType(Configuration.getReplicationCommunicationType());

        // When the local script is not current, the old script version name is sent instead of the
        // configured one.
        if (Updater.isActualScriptVersion())
            settings.setScriptVersionName(Configuration.getScriptVersionName());
        else {
            settings.setScriptVersionName(Updater.getOldScriptVersion());
        }

        settings.setServiceLogin(applicationInfo.getServiceLogin());
        settings.setCodeVersionName(Configuration.getCodeVersionName());
        settings.setConnectionQuality(1);
        String serverName = mSynchronizationServerManager.getServer(0).getName();
        settings.setAddress(Configuration.getReplicationServerAddress());
        settings.setPort(Configuration.getReplicationServerPort());

        // The flag is sent as 1 or 0 depending on whether the login or server differs from the
        // previous session.
        settings.setIsUserContextChanged(isUserContextChanged(applicationInfo.getLogin(),
                applicationInfo.getServiceLogin(),
                serverName) ? 1 : 0);
        settings.setOsNumber(Configuration.getOsNumber());
    }

    /**
     * Builds a digit string: the current hour and minute as HHmm, then the first n entries of a
     * shuffled 1 to 12 list, each as two digits, where n is from 2 to 10 because nextInt(9)
     * returns 0 to 8. At 09:05 with n = 3 and a shuffle starting 7, 12, 1 the result is
     * "0905071201".
     */
    private String getLicenceKey() {
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);
        list.add(6);
        list.add(7);
        list.add(8);
        list.add(9);
        list.add(10);
        list.add(11);
        list.add(12);
        Collections.shuffle(list);
        String timeOfLicence = "";
        Calendar calendar = new GregorianCalendar();
        String minute = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        minute += String.format("%02d", calendar.get(Calendar.MINUTE));
        timeOfLicence = minute;
        Random r = new Random();
        int Low = 2;
        int High = 11;
        int randomRes = r.nextInt(High - Low) + Low;
        for (int i = 0; i < randomRes; i++) {
            timeOfLicence += String.format("%02d", list.get(i));
        }

        return timeOfLicence;
    }

    /**
     * Returns false when no previous login or previous system address is stored, so a first run
     * never counts as a context change.
     */
    private boolean isUserContextChanged(String login, String loginXto, String serverName) {
        UserPreferences pref = UserPreferences.getInstance();
        String user = pref.getPreviousLogin();
        String server = pref.getPreviousSystemAddress();

        boolean isContextChanged = false;

        if (user != null && server != null) {

            // A non-empty service login replaces the regular login in the comparison.
            if (loginXto != null && !loginXto.isEmpty()) {
                login = loginXto;
            }

            boolean isSameUser = user.equals(login);
            boolean isSameServer = server.equals(serverName);

            // Either a different user or a different server marks a change; for example, previous
            // user "a" on server "S" against login "a" on server "T" yields true.
            if (!(isSameUser && isSameServer)) {
                isContextChanged = true;
            }
        }

        return isContextChanged;
    }


    /**
     * Recreates the repository when initialize could not build it, so the outcome can still be
     * recorded.
     */
    private void saveReplicationInfo(Date startDate, Date endDate, int sentBytes, int receivedBytes, int errorCode) throws Exception {
        Log.i(TAG, "saveReplicationInfo");
        if (mSyncInfoRepository == null) {
            mSyncInfoRepository = new SynchInfoRepository(null);
        }
        mSyncInfoRepository.updateReplicationInfo(startDate, endDate, sentBytes, receivedBytes, errorCode, true);
    }

    /**
     * Parameters arrive as received then sent, and are passed on as sent then received to match
     * saveReplicationInfo; the end time is taken here, when finish runs.
     */
    private void endSynchronize(ReplicationState state, int recived, int sent) throws Exception {
        Log.i(TAG, "endSynchronize: " + state.getValue());


        Date mReplicationEndDate = new GregorianCalendar().getTime();

        saveReplicationInfo(mReplicationStartDate.getTime(), mReplicationEndDate, sent, recived, state.getValue());
    }

    private String getErrorText(ReplicationState state) {
        Resources res = getResources();

        // SystemError is the starting value, so the grouped protocol and server cases that only
        // break keep the generic system error text.
        int resId = R.string.SystemError;

        switch (state) {
            case ApplicationVersionUnsupported:
            case ApplicationVersionUnsupported2:
                resId = R.string.ApplicationVersionUnsupported;
                break;

            case DeviceUnknown:
                resId = R.string.DeviceUnknown;
                break;

            case AuthenticationError:
                resId = R.string.AuthenticationError;
                break;

            case PermissionDenied:
                resId = R.string.NoApplicationPermission;
                break;

            case DeviceNotRegistered:
                resId = R.string.DeviceNotRegistered;
                break;

            case UserNotRegistered:
                resId = R.string.UnregisteredUser;
                break;

            case NoProperLicence:
                resId = R.string.NoProperLicence;
                break;

            case SqlError:
                resId = R.string.DatabaseError;
                break;

            case ConnectionError:
                resId = R.string.ConnectionError;
                break;

            case CommunicationError:
            // Both spellings of the communication state map to the same message.
            case ComunicationError:
                resId = R.string.ComunicationError;
                break;

            case TimeOutError:
                resId = R.string.TimeOutError;
                break;

            case UserBreakError:
                resId = R.string.UserBreakError;
                break;

            case BadResponseError:
                resId = R.string.BadResponseError;
                break;

            case RemoveTriggersError:
                resId = R.string.RemoveTriggersError;
                break;

            case RestoreTriggersError:
                resId = R.string.RestoreTriggersError;
                break;

            case AfterUploadError:
                resId = R.string.SynchStateSetError;
                break;

            case AfterDownloadError:
                resId = R.string.SynchDateSetError;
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
                break;

            case DatabaseError:
                resId = R.string.DbError;
                break;

            case Warning:
                resId = R.string.Warning;
                break;

            case DemoVersionEndError:
                resId = R.string.DemoVersionEndError;
                break;

            case LicenseAmountOverrunError:
                resId = R.string.LicenseAmountOverrunError;
                break;

            case CentralApplicationVersionError:
                resId = R.string.CentralApplicationVersionError;
                break;

            // Role-mismatch text depends on the variant; any other variant keeps SystemError.
            case ScriptReturnNoData:
                if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                    resId = R.string.UserRoleNotCompatibleStorekeeper;
                } else if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
                    resId = R.string.UserRoleNotCompatibleTrader;
                }
                break;

            default:
                // States not listed above, including UnknownError, fall back to the generic
                // other-error text.
                resId = R.string.OtherError;
        }

        return res.getString(resId);
    }

    private void showNotification() {}
}
