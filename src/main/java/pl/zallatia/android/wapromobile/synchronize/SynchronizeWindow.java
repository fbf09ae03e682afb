/*
 * Screen controller that starts, cancels and tracks synchronization runs for the hosting activity.
 * The view's button goes through _synchClick, which either aborts the running task or calls
 * checkAndSynchronize. That method first asks whether visits still marked Commenced on today's
 * route should be finished. synchronize builds a fresh SynchronizeTask, and progress comes back
 * through _updateProcess into updateStatus, which toggles the in-progress state and drops the task
 * at End. An update signalled by the view goes through handleUpdate, which checks the
 * install-from-unknown-sources setting and external storage before starting a run that carries the
 * new version.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.IApplication;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationProgress;
import ZallaTia.Replication.ReplicationState;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.service.Connectivity;

public class SynchronizeWindow {
    /**
     * Request code passed to startActivityForResult when the application settings screen is
     * opened.
     */
    protected static final int SettingsActivityId = 0;

    private ISynchronizationServerManager _serverList;

    private IActivity _activity = null;

    private SynchronizeView _synchronizeView;
    private SynchronizeTask _synchronizeTask = null;

    /**
     * True between the Connection and End progress events; it decides whether the button cancels
     * or starts, and whether back is ignored.
     */
    private boolean _inProgress = false;

    private final OnUpdateProgress _updateProcess = new OnUpdateProgress() {
        @Override
        public void onUpdate(final ReplicationInfo info) throws Exception {
            updateStatus(info);
        }
    };

    private OnUpdateInfoChanged _updateInfoChanged = new OnUpdateInfoChanged() {
        @Override
        public boolean infoChanged(String version) throws Exception {
            return handleUpdate(version);
        }
    };

    private OnActivityResult _activityResult = new OnActivityResult() {
        @Override
        public void closed(int requestCode, int resultCode, Intent data) {
            handleActivityClosed(requestCode, resultCode, data);
        }
    };

    /**
     * The handler's result is returned in both cases, but while a run is in progress a toast also
     * explains that leaving the window is not possible.
     */
    private OnBackButtonPressed _backButtonPressed = new OnBackButtonPressed() {
        @Override
        public boolean pressed() throws Exception {
            boolean result = handleBackButtonPressed();

            if (_inProgress) {
                Context context = _activity.getApplicationContext();
                String info;

                info = "Trwa replikacja. Wyjście z okna nie jest możliwe.";

                Toast.makeText(context, info, Toast.LENGTH_LONG).show();
            }

            return result;
        }
    };

    private OnClickListener _permissionOkClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            handlePermissionOkClick();
            return true;
        }
    };
    private boolean _isUpdate = false;
    private String _version;
    /**
     * One button serves both actions: during a run it aborts the client, otherwise it starts a new
     * run. Start failures are shown as a toast instead of being thrown.
     */
    private final View.OnClickListener _synchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_inProgress)
                cancelSynchronize();
            else
                try {
                    checkAndSynchronize();
                } catch (Exception e) {
                    e.printStackTrace();
                    String info = "Nie udało się uruchomić synchronizacji: " + e.getMessage();
                    Toast.makeText(_activity.getApplicationContext(), info, Toast.LENGTH_LONG).show();
                }

        }
    };

    private final UUID _currentSessionLogId;

    public SynchronizeWindow(Activity synchActivity, UUID currentSessionLogId, ISynchronizationServerManager serverList) throws Exception {

        _activity = (IActivity) synchActivity;
        _currentSessionLogId = currentSessionLogId;
        _serverList = serverList;
        _activity.setWindowTitle(synchActivity.getResources().getString(R.string.SynchronizationTitleText));

        _synchronizeView = new SynchronizeView((Context) synchActivity, _serverList);
        _synchronizeView.setOnClickListener(_synchClick);
        _synchronizeView.setOnUpdateInfoChanged(_updateInfoChanged);

        _activity.setOnBackButtonPressed(_backButtonPressed);
        _activity.setHideHomeMenuItem(true);
    }

    public boolean isReplication(){
        return _synchronizeView.isReplication();
    }

    /**
     * The result listener is registered after the settings screen is started; handleActivityClosed
     * does nothing with the result.
     */
    protected void handlePermissionOkClick() {
        Intent intent;

        intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        _activity.startActivityForResult(intent, SettingsActivityId);
        _activity.setOnActivityResult(_activityResult);
    }

    protected void handleActivityClosed(int requestCode, int resultCode, Intent data) {
    }

    /**
     * After an update was signalled and no run is active, back logs the user out. It always
     * returns false.
     */
    protected boolean handleBackButtonPressed() throws Exception {
        if (!_inProgress && _isUpdate) {
            IApplication app = (IApplication) _activity.getApplicationContext();
            app.logout();
        }

        return false;
    }

    /**
     * Reads Settings.Secure.INSTALL_NON_MARKET_APPS with 0 as the default, so a missing value also
     * counts as not allowed. In that case a dialog is shown, and its OK button opens the
     * application settings.
     */
    private boolean checkPermissions() throws Exception {
        ContentResolver resolver;

        resolver = _activity.getContentResolver();

        int permission = Settings.Secure.getInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

        if (permission == 0) {
            MessageDialog messageDialog;

            messageDialog = new MessageDialog();
            messageDialog.createDialog((Context) _activity, _activity.getResources().getString(R.string.PermissionTitleText), _activity.getResources().getString(R.string.PermissionText));
            messageDialog.setCancelButtonText(_activity.getResources().getString(R.string.OkText));
            messageDialog.setCancelButtonListener(_permissionOkClick);
            messageDialog.showDialog();

            return false;
        }

        return true;
    }

    /**
     * Records the version so that this and later runs send it as the code version name.
     */
    protected boolean handleUpdate(String version) throws Exception {
        _isUpdate = true;
        _version = version;
        return updateApplication();
    }

    private boolean updateApplication() throws Exception {
        if (!checkPermissions()) {
            return false;
        }

        if (!checkExternalStorage()) {
            return false;
        }

        synchronize();

        return true;
    }

    private boolean checkExternalStorage() throws Exception {
        if (!checkIfExternalStorageExists()) {
            showErrorMessage((Context) _activity);
            return false;
        }

        return true;
    }

    private void showErrorMessage(Context context) throws Exception {
        MessageDialog messageDialog;

        messageDialog = new MessageDialog();
        messageDialog.createDialog(context,
                context.getResources().getString(R.string.ExternalStorageMissingTitleText),
                context.getResources().getString(R.string.ExternalStorageMissingText));
        messageDialog.setCancelButtonText(context.getResources().getString(R.string.OkText));
        messageDialog.showDialog();
    }

    private boolean checkIfExternalStorageExists() {
        boolean state = false;

        String extStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            state = true;
        }

        return state;
    }

    private void cancelSynchronize() {
        if (_synchronizeTask != null)
            _synchronizeTask.setCancel();
    }

    /**
     * Finishes the activity and clears _activity, so no method that uses the activity may run
     * after this.
     */
    protected void close() {
        _synchronizeTask.cancel(true);

        _activity.finish();
        _activity = null;
    }

    public IControlContainer createView() {
        return _synchronizeView;
    }


    /**
     * Also makes the activity ignore the back key for the duration of a run.
     */
    private void setInProgressState(boolean value) {
        _inProgress = value;
        _activity.setIgnoreBackKey(_inProgress);
    }

    private QuestionDialog _askQuestionDialog = null;
    /**
     * Positive answer to the close-visit question: it finishes the route's Commenced visits, saves
     * the route and starts the run, but only while the day report is still open.
     */
    private OnClickListener _synchronizeButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {
            DayReport dayReport = Application.getInstance().getApplication().getCurrentDayReport();
            if (dayReport != null && !dayReport.isClosed()) {
                Route route = Route.find(dayReport.getReportDate(), RouteContext.Route);
                if (route != null) {
                    route.finishAllVisitsLockNoVisit(RouteDetailStatus.Commenced);
                    route.persist();
                }
                synchronize();
            }
            return true;
        }
    };

    /**
     * A question is asked only when an open day report has a route with a visit still in
     * Commenced; otherwise the run starts at once.
     */
    private void checkAndSynchronize() throws Exception {
        DayReport dayReport = Application.getInstance().getApplication().getCurrentDayReport();
        if (dayReport != null && !dayReport.isClosed()) {
            Route route = null;
            route = Route.find(dayReport.getReportDate(), RouteContext.Route);
            if (route != null && route.isExistsVisitsWithStatus(RouteDetailStatus.Commenced)) {
                askQuestion(_activity.getResources().getString(R.string.CloseVisitTitle), _activity.getResources().getString(R.string.CloseVisitMessage), _synchronizeButtonListener);
                return;
            }
        }
        synchronize();
    }

    public void triggerSynch() throws Exception {
        checkAndSynchronize();
    }

    private void synchronize() {
        // A run that has been started but has not reached End yet is left to finish.
        if (_synchronizeTask != null) {
            return;
        }
        Context context = _activity.getApplicationContext();

        if (Connectivity.isConnected(context)) {
            _synchronizeView.beginSynchronize();

            // An AsyncTask instance can execute only once. The task is dropped at End, so each run
            // builds a new one.
            _synchronizeTask = new SynchronizeTask(_currentSessionLogId, _serverList, context);
            if (_version != null) {
                _synchronizeTask.setVersion(_version);
            }
            Integer connectionQuality = getConnectionQuality();
            _synchronizeTask.setConnectionQuality(connectionQuality);
            _synchronizeTask.setOnUpdateProgress(_updateProcess);

            _synchronizeTask.execute();
        } else {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);

            _activity.startActivity(intent);
        }
    }

    /**
     * A null info is treated as End, and any state other than Ok also forces End. Example: an info
     * with progress Connection and a failed state ends the run. Progress values other than
     * Connection and End change no state here, but every info is still passed to the view.
     */
    private void updateStatus(final ReplicationInfo info) throws Exception {
        ReplicationProgress progress = ReplicationProgress.End;
        ReplicationState state;

        if (info != null) {
            progress = info.getProgress();
            state = info.getState();

            if (state != ReplicationState.Ok) {
                progress = ReplicationProgress.End;
            }
        }

        switch (progress) {
            case Connection:
                setInProgressState(true);
                break;
            case End:
                setInProgressState(false);

                if (_synchronizeTask != null) {
                    // Clearing the field is what lets synchronize accept the next start.
                    _synchronizeTask.cancel(true);
                    _synchronizeTask = null;
                }

                break;
        }

        _synchronizeView.updateStatus(info);
    }

    /**
     * One QuestionDialog is created lazily and reused for later questions. Only a yes listener is
     * passed.
     */
    private void askQuestion(String title, String text, OnClickListener onYesClickListener) throws Exception {
        if (_askQuestionDialog == null) {
            _askQuestionDialog = new QuestionDialog();
        }
        _askQuestionDialog.showDialog((Context) _activity, title, text, onYesClickListener, null);
    }

    /**
     * The multimedia checkbox becomes 1 or 0, and the task passes it on as the connection quality
     * in the replication settings.
     */
    private Integer getConnectionQuality() {
        boolean isConnectionQuality = _synchronizeView.isMultimediaChecked();
        return isConnectionQuality ? 1 : 0;
    }
}
