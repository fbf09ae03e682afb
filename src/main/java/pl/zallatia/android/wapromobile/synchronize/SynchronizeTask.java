/*
 * Runs one replication session off the main thread and streams its progress back to a listener.
 * The replication-blocked flag is raised in onPreExecute and cleared at the end of doInBackground.
 * In between, initialize builds the client, the database manager and ReplicationSettings from
 * Configuration, preferences and the values set on this task. synchronize then opens the database
 * connection, queues a document-status repair on the write executor and starts the client. Each
 * info event the client raises is copied and published to the main thread, where onProgressUpdate
 * hands it to the OnUpdateProgress listener.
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
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class SynchronizeTask extends AsyncTask<Void, ReplicationInfo, Void> {
    private DbManager _dbManager = null;
    private ReplicationSettings _settings = null;
    private OnUpdateProgress _onUpdateProgress = null;
    private ReplicationClient _client = null;
    private String _version;
    private ISynchronizationServerManager _synchronizationServerManager;
    private Context _context;
    /**
     * Routes every client event through onInfo, so client events and locally built error infos
     * reach the listener by the same path.
     */
    private ReplicationClient.OnReplicationInfoListener _onInfoEvent = new ReplicationClient.OnReplicationInfoListener() {
        @Override
        public void onInfoEvent(ReplicationInfo info) {
            onInfo(info);
        }
    };

    private final UUID _currentSessionLogId;

    public SynchronizeTask(UUID currentSessionLogId, ISynchronizationServerManager synchronizationServerManager, Context context) {
        this._currentSessionLogId = currentSessionLogId;
        this._synchronizationServerManager = synchronizationServerManager;
        _context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        WaproMobileApplication.isReplicationBlocked().postValue(true);
    }

    /**
     * Any failure in setup or in starting the client is logged and turned into a ReplicationInfo
     * carrying only the exception message, so the listener still learns that the run stopped. The
     * blocked flag is cleared after both the normal and the failing path.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            initialize();
            synchronize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            ReplicationInfo errorInfo = new ReplicationInfo();
            errorInfo.setMessage(e.getMessage());
            onInfo(errorInfo);
        }
        WaproMobileApplication.isReplicationBlocked().postValue(false);
        return null;
    }

    /**
     * Reads _version and _connectionQuality, so setVersion and setConnectionQuality must be called
     * before execute for their values to reach the settings. The stored password is decrypted,
     * then encrypted again with the system id before it is handed to the client. The script
     * version comes from Configuration only when Updater reports the current script; otherwise the
     * older script version is sent.
     */
    private void fillSettingsFromConfiguration(ReplicationSettings settings) {
        ApplicationInfo applInfo = ApplicationContext.getInstance().getApplicationInfo();
        settings.setAppName(Configuration.getApplicationName());
        settings.setAppId(Configuration.getApplicationId());
        settings.setAppVersionName(Configuration.getApplicationVersionName());
        settings.setAppVersionId(Configuration.getApplicationVersionId());
        settings.setDeviceNumber(getLicenceKey());
        settings.setReplicationType(2);
        ReplicationPref replicationPref = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
        settings.setLogin(replicationPref.getLogin());
        settings.setPassword(ValueEncoder.encryptPassword(replicationPref.decryptValue(replicationPref.getPassword()), replicationPref.getSystemId()));
        settings.setDataTransferProtocolVersion(Configuration.getDataTransferProtocolVersion());
        settings.setCommunicationProtocolVersion(Configuration.getCommunicationProtocolVersion());
        settings.setReceiveTimeout(Configuration.getConnectionTimeout());
        settings.setSendTimeout(Configuration.getConnectionTimeout());
        settings.setType(Configuration.getReplicationCommunicationType());
        if (Updater.isActualScriptVersion()) {
            settings.setScriptVersionName(Configuration.getScriptVersionName());
        } else {
            settings.setScriptVersionName(Updater.getOldScriptVersion());
        }
        settings.setServiceLogin(applInfo.getServiceLogin());
        String codeVersionName = _version;
        if (codeVersionName == null) {
            codeVersionName = Configuration.getCodeVersionName();
        }
        settings.setCodeVersionName(codeVersionName);
        settings.setConnectionQuality(_connectionQuality);
        String selectedServer = _synchronizationServerManager.getSelectedServer().getName();
        String serverAddress = Configuration.getReplicationServerAddress();
        // Sent to the client as 1 for a changed context and 0 otherwise.
        int isUserContextChanged = 0;
        settings.setAddress(serverAddress);
        settings.setPort(Configuration.getReplicationServerPort());
        if (isUserContextChanged(applInfo.getLogin(), applInfo.getServiceLogin(), selectedServer)) {
            isUserContextChanged = 1;
        }
        settings.setIsUserContextChanged(isUserContextChanged);
        settings.setOsNumber(Configuration.getOsNumber());
    }

    /**
     * A non-empty service login replaces the login in the comparison. The context counts as
     * changed when that login is null, differs from the stored previous login, or the selected
     * server name differs from the stored previous address. Example: previous login "a" and
     * previous address "S1", with login "a" on server "S2", gives true.
     */
    private boolean isUserContextChanged(String login, String serviceLogin, String selectedServer) {
        boolean isUserContextChanged;
        boolean isAddressConnection;
        boolean isLoginConnection;
        UserPreferences userPreferences = UserPreferences.getInstance();
        String previousLogin = userPreferences.getPreviousLogin();
        String previousAddress = userPreferences.getPreviousSystemAddress();

        if (serviceLogin != null && !serviceLogin.isEmpty()) {
            login = serviceLogin;
        }

        isLoginConnection = login != null && previousLogin.compareTo(login) == 0;
        isAddressConnection = previousAddress.compareTo(selectedServer) == 0;
        isUserContextChanged = !isLoginConnection || !isAddressConnection;


        return isUserContextChanged;
    }

    /**
     * Picks the first host of the server; an empty host list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private SynchronizationServerHost getSynchronizationHost(SynchronizationServerInfo selectedServer) {
        List<SynchronizationServerHost> hostsList = selectedServer.getHostsList();
        return hostsList.get(0);
    }

    /**
     * Runs on the background thread. _client and _settings stay null until it has run.
     */
    private void initialize() throws Exception {
        _client = new ReplicationClient(_context);
        _client.setOnInfoEvent(_onInfoEvent);
        _dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName());
        _settings = new ReplicationSettings();
        fillSettingsFromConfiguration(_settings);
    }

    /**
     * _settings exists only after initialize has run in the background, so this may be called only
     * once the task is running.
     */
    public void setUpdateInfo(String version) {
        _settings.setCodeVersionName(version);
    }

    private Integer _connectionQuality;

    public void setConnectionQuality(Integer connectionQuality) {
        _connectionQuality = connectionQuality;
    }

    protected void onInfo(ReplicationInfo info) {
        // The client keeps changing its one info object; the main thread gets the state of now.
        this.publishProgress(info.copy());
    }

    /**
     * A listener exception is caught and logged here, so a failing UI update does not crash the
     * main thread.
     */
    @Override
    protected void onProgressUpdate(ReplicationInfo... info) {
        ReplicationInfo replInfo = info[0];
        try {
            if (_onUpdateProgress != null)
                _onUpdateProgress.onUpdate(replInfo);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Relies on _client, which is created only inside doInBackground.
     */
    public void setCancel() {
        _client.abort();
    }

    public void setOnUpdateProgress(OnUpdateProgress onUpdateProgress) {
        _onUpdateProgress = onUpdateProgress;
    }

    /**
     * The status repair is queued on the shared database write executor instead of being run
     * inline on this thread. Any exception it lets escape is only printed.
     */
    public void synchronize() throws Exception {
        _dbManager.getDbConnector().open();

        Runnable command = () -> {
            try {
                beforeReplication();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        DBExecutor.getDatabaseWriteExecutor().execute(command);
        _client.start(_settings, _currentSessionLogId);
    }

    /**
     * The query yields 1 when the latest LastSynchDateBegin in SynchInfo differs from the epoch
     * timestamp. In that case, Incorrect documents and financial documents go back to New, but
     * only for customers that still have at least one New document of either kind. Failures are
     * passed to ExceptionHandler and do not stop the replication.
     */
    private void beforeReplication() {
        try {
            int isFirstReplication = (int) DatabaseQueryHelper.ExecuteScalar("SELECT max( LastSynchDateBegin ) != strftime( '%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo");
            if (isFirstReplication == 1) {
                DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_Document SET Status=" + DocumentStatus.KNew.getValue() + " WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")");
                DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_FinancialDocument SET Status=" + DocumentStatus.KNew.getValue() + " WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=" + DocumentStatus.KNew.getValue() + " UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=" + DocumentStatus.KNew.getValue() + ")");
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public void setVersion(String version) {
        _version = version;
    }

    /**
     * Builds a digit string from the current hour and minute, each padded to two digits, followed
     * by w two-digit numbers taken from a shuffled 1–12 list, where w is 2 to 10. Example: at
     * 14:05, with w = 3 and the shuffle starting 7, 12, 1, the result is "1405071201". Numbers
     * never repeat within one string.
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
        String result = "";

        Calendar cal = new GregorianCalendar();
        result += String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
        result += String.format("%02d", cal.get(Calendar.MINUTE));
        int w = new Random().nextInt(9) + 2;
        for (int i = 0; i < w; i++) {
            result += String.format("%02d", list.get(i));
        }
        return result;
    }

}
