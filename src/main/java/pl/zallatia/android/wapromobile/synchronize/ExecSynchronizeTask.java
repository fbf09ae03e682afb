/*
 * Runs one replication session against the synchronization server on a background thread. execute
 * queues doInBackground on a private single-thread executor. doInBackground raises the
 * application-wide replication-blocked flag, builds a ReplicationClient and ReplicationSettings in
 * initialize, then starts the client in synchronize, and lowers the flag in every outcome.
 * Progress and errors reach the caller only through the OnUpdateProgress listener, which onInfo
 * feeds. setVersion, setConnectionQuality and setOnUpdateProgress should be called before execute,
 * since the background thread reads those fields, and setCancel has an effect only once initialize
 * has created the client.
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

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class ExecSynchronizeTask {

    private DbManager _dbManager = null;
    private ReplicationSettings _settings = null;
    private OnUpdateProgress _onUpdateProgress = null;
    private ReplicationClient _client = null;
    private Integer _connectionQuality;
    private String _version;
    /**
     * Bound once at construction and registered with each new client, so replication info from the
     * library flows into onInfo.
     */
    private ReplicationClient.OnReplicationInfoListener _onInfoEvent = this::onInfo;
    /**
     * A single worker thread, so repeated execute calls run sessions one after another rather than
     * in parallel.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final UUID _currentSessionLogId;
    private ISynchronizationServerManager _synchronizationServerManager;
    private Context _context;

    public ExecSynchronizeTask(UUID pCurrentSessionLogId, ISynchronizationServerManager manager, Context context) {
        _currentSessionLogId = pCurrentSessionLogId;
        _synchronizationServerManager = manager;
        _context = context;
    }

    public void execute() {
        // Returns at once; doInBackground handles its own exceptions, so the returned Future is
        // not kept.
        executorService.submit(this::doInBackground);
    }

    private void doInBackground() {
        // postValue is used because this runs off the main thread; the new value is delivered on
        // the main thread asynchronously.
        WaproMobileApplication.isReplicationBlocked().postValue(true);
        try {
            initialize();
            synchronize();

        } catch (Exception e) {
            ExceptionHandler.handleException(e);

            // Failures in setup or in starting replication reach the listener as a ReplicationInfo
            // carrying only the exception message.
            ReplicationInfo info = new ReplicationInfo();
            info.setMessage(e.getMessage());
            onInfo(info);
        } finally {
            WaproMobileApplication.isReplicationBlocked().postValue(false);
        }
    }

    private void fillSettingsFromConfiguration(ReplicationSettings settings) {
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        settings.setAppName(Configuration.getApplicationName());
        settings.setAppId(Configuration.getApplicationId());
        settings.setAppVersionName(Configuration.getApplicationVersionName());
        settings.setAppVersionId(Configuration.getApplicationVersionId());
        settings.setDeviceNumber(getLicenceKey());
        settings.setReplicationType(2);
        ReplicationPref sharedPreferences = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
        settings.setLogin(sharedPreferences.getLogin());
        // The stored password is decrypted from preferences and then re-encrypted with the stored
        // system id before it is placed in the settings.
        settings.setPassword(ValueEncoder.encryptPassword(sharedPreferences.decryptValue(sharedPreferences.getPassword()), sharedPreferences.getSystemId()));
        settings.setDataTransferProtocolVersion(Configuration.getDataTransferProtocolVersion());
        settings.setCommunicationProtocolVersion(Configuration.getCommunicationProtocolVersion());
        settings.setReceiveTimeout(Configuration.getConnectionTimeout());
        settings.setSendTimeout(Configuration.getConnectionTimeout());
        settings.setType(Configuration.getReplicationCommunicationType());

        // The configured script version name is sent only when Updater reports the script as
        // current; otherwise the old script version from Updater is sent.
        if (Updater.isActualScriptVersion()) {
            settings.setScriptVersionName(Configuration.getScriptVersionName());
        } else {
            settings.setScriptVersionName(Updater.getOldScriptVersion());
        }

        settings.setServiceLogin(applicationInfo.getServiceLogin());

        // A version set through setVersion overrides the configured code version; null falls back
        // to Configuration.
        String codeVersion = this._version;
        if (codeVersion == null) {
            codeVersion = Configuration.getCodeVersionName();
        }
        settings.setCodeVersionName(codeVersion);
        settings.setConnectionQuality(_connectionQuality);
        // Throws when no server is selected
        SynchronizationServerInfo synchronizationServerInfo = _synchronizationServerManager.getSelectedServer();
        // Address and port come from Configuration; the selected server supplies only its name,
        // for the user-context check.
        settings.setAddress(Configuration.getReplicationServerAddress());
        settings.setPort(Configuration.getReplicationServerPort());
        settings.setIsUserContextChanged(isUserContextChanged(applicationInfo.getLogin(),
                applicationInfo.getServiceLogin(), synchronizationServerInfo.getName()) ? 1 : 0);
        settings.setOsNumber(Configuration.getOsNumber());
    }

    /**
     * Returns true when either the effective login or the system name differs from the values
     * stored in UserPreferences. A non-empty service login takes precedence over the login. For
     * example, previous login "u1" on system "A", with login "u1", an empty service login and
     * system "B", gives true. The stored values must be non-null, since equals is called on them.
     */
    private boolean isUserContextChanged(String login, String serviceLogin, String systemAddress) {
        UserPreferences userPreferences = UserPreferences.getInstance();
        String previousLogin = userPreferences.getPreviousLogin();
        String previousSystemAddress = userPreferences.getPreviousSystemAddress();
        String currentLogin;

        if (serviceLogin != null && !serviceLogin.isEmpty()) {
            currentLogin = serviceLogin;
        } else {
            currentLogin = login;
        }

        if (!previousLogin.equals(currentLogin) || !previousSystemAddress.equals(systemAddress)) {
            return true;
        }
        return false;
    }

    private void initialize() throws Exception {
        // Each run creates a fresh client, so a cancel issued before this line has no client to
        // abort.
        _client = new ReplicationClient(_context);
        _client.setOnInfoEvent(_onInfoEvent);
        _dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName());
        _settings = new ReplicationSettings();
        fillSettingsFromConfiguration(_settings);
    }

    /**
     * Listener exceptions are swallowed, so they do not propagate into the replication library or
     * into doInBackground's error path.
     */
    protected void onInfo(ReplicationInfo info) {
        if (_onUpdateProgress != null) {
            try {
                _onUpdateProgress.onUpdate(info);
            } catch (Exception e) {
            }
        }
    }

    public void setCancel() {
        if (_client != null) {
            _client.abort();
        }
    }

    public void synchronize() throws Exception {
        // The connector is opened before the write executor and the client use the database.
        _dbManager.getDbConnector().open();
        // beforeReplication is queued on the shared database write executor and not awaited, so it
        // may still be running when the client starts; its escaping errors are only printed.
        DBExecutor.getDatabaseWriteExecutor().execute(() -> {
            try {
                beforeReplication();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        _client.start(_settings, _currentSessionLogId);
    }

    /**
     * When the latest LastSynchDateBegin in SynchInfo differs from the epoch timestamp, records in
     * the incorrect status are reset to new. This applies to both documents and financial
     * documents, for every customer that already has a new document of either kind. Any failure
     * goes to ExceptionHandler, and replication proceeds.
     */
    private void beforeReplication() {
        try {
            Integer value = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT max(LastSynchDateBegin) != strftime('%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo");
            if (value == 1) {
                DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_Document SET Status=" + DocumentStatus.KNew.getValue() + " WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " UNION" + " SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")" );
                DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_FinancialDocument SET Status=" + DocumentStatus.KNew.getValue() + " WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " UNION" + " SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")" );
            }
        } catch (Exception ee) {
            ExceptionHandler.handleException(ee);
        }
    }

    public void setVersion(String pVersion) {
        this._version = pVersion;
    }

    /**
     * Builds a device number from the current time as HHmm, followed by two to ten distinct
     * two-digit values from 01 to 12 in random order. For example, at 14:05 with maxNumber 3 and a
     * shuffle starting 7, 2, 11, the result is "1405070211". The value differs between calls.
     */
    private String getLicenceKey() {
        List<Integer> intList = new ArrayList<>();

        for (int i = 1; i <= 12; i++) {
            intList.add(i);
        }

        Collections.shuffle(intList);
        Calendar calendar = Calendar.getInstance();
        String keyVal = String.format("%02d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        Random rand = new Random();

        // nextInt(9) gives 0 to 8, so maxNumber ranges from 2 to 10 and never exceeds the twelve
        // shuffled values.
        int maxNumber = rand.nextInt(9) + 2;

        for (int i = 0; i < maxNumber; i++) {
            keyVal += String.format("%02d", intList.get(i));
        }

        return keyVal;
    }

    /**
     * Stops accepting new sessions while a running one completes; a later execute call is rejected
     * by the executor.
     */
    public void shutdown() {
        executorService.shutdown();
    }

    public void setConnectionQuality(Integer integer) {
        this._connectionQuality = integer;
    }

    public void setOnUpdateProgress(OnUpdateProgress onUpdateProgress) {
        this._onUpdateProgress = onUpdateProgress;
    }
}
