/*
 * Shows the replication screen and keeps the user on it until a database exists and no replication
 * is running. onCreate builds one synchronization server entry from Configuration's replication
 * address and port and saves it through a SynchronizationServerManager. That manager is handed to
 * a SynchronizeWindow, whose view fills a CoordinatorLayout. Back and Up navigation both check
 * _window.isReplication() and DatabaseInfo.find() before letting the user leave. In-app update
 * plumbing (result launcher, update manager, install listener) is exposed through getters, and the
 * listener offers a restart snackbar once an update has downloaded.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControlContainer;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.synchronize.ISynchronizationServerManager;
import pl.zallatia.android.wapromobile.synchronize.LanguageType;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerHost;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerInfo;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerManager;
import pl.zallatia.android.wapromobile.synchronize.SynchronizeWindow;

public class ReplicationActivity extends BaseActivity {
    private SynchronizeWindow _window;

    /**
     * Registered as a field initializer so registration happens before the activity is started, as
     * androidx requires; the callback only reads the result code and ignores it.
     */
    private final ActivityResultLauncher<IntentSenderRequest> _activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> result.getResultCode());
    /**
     * Stays null until popupSnackbarForCompleteUpdate creates it lazily, so getAppUpdateManager
     * can return null before a download finishes.
     */
    private AppUpdateManager _appUpdateManager;
    /**
     * Generated once per activity instance and passed to SynchronizeWindow, so a recreated
     * activity gets a new id.
     */
    private final UUID _currentSessionLogId = UUID.randomUUID();

    public ActivityResultLauncher<IntentSenderRequest> getActivityResultLauncher() {
        return _activityResultLauncher;
    }

    public AppUpdateManager getAppUpdateManager() {
        return _appUpdateManager;
    }

    /**
     * Reacts only to the DOWNLOADED status; other install states are ignored.
     */
    InstallStateUpdatedListener _installStateUpdatedListener = installState -> {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    };

    public InstallStateUpdatedListener getInstallStateUpdatedListener() {
        return _installStateUpdatedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Up arrow shown here is routed through onOptionsItemSelected, which applies the same
        // leave rules as back.
        setDisplayHomeAsUpEnabled(true);

        try {
            // Builds exactly one server with exactly one host; the configured address fills both
            // the host and the IP fields.
            List<SynchronizationServerInfo> synchronizationServerInfoList = new ArrayList<>();
            SynchronizationServerInfo synchronizationServerInfo = new SynchronizationServerInfo();
            SynchronizationServerHost synchronizationServerHost = new SynchronizationServerHost();
            synchronizationServerHost.setHost(Configuration.getReplicationServerAddress());
            synchronizationServerHost.setIp(Configuration.getReplicationServerAddress());
            synchronizationServerHost.setPort(Configuration.getReplicationServerPort());
            List<SynchronizationServerHost> hosts = new ArrayList<>();
            hosts.add(synchronizationServerHost);
            synchronizationServerInfo.setHostsList(hosts);
            synchronizationServerInfo.setLanguageType(LanguageType.Polish);
            synchronizationServerInfo.setName("ExternalDeployment");
            synchronizationServerInfoList.add(synchronizationServerInfo);

            ISynchronizationServerManager synchronizationServerManager = new SynchronizationServerManager();
            synchronizationServerManager.setServers(synchronizationServerInfoList);
            // Saved on every creation, before the window is built, so the window receives a
            // manager that already holds this server.
            synchronizationServerManager.save();



            _window = new SynchronizeWindow(this, _currentSessionLogId, synchronizationServerManager);
            IControlContainer container = _window.createView();

            // Checked after the window view exists; with no databases the Configuration window is
            // started, but this activity still goes on to set its own content.
            DatabaseInfo databases = DatabaseInfo.find();
            if (databases.isEmpty()) {
                WaproMobileApplication app = (WaproMobileApplication) getApplication();
                app.startActivity(WindowType.Configuration, false);
            }
            CoordinatorLayout coordinatorLayout = new CoordinatorLayout(this);
            coordinatorLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The container is assumed to be a View; a failed cast lands in the catch below like
            // any other error.
            View containerView = (View) container;
            containerView.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            coordinatorLayout.addView(containerView);
            setContentView(coordinatorLayout);

        } catch (Exception exception) {
            // Any failure before setContentView leaves the activity without its content view.
            ExceptionHandler.handleException(exception);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Three cases: replicating shows a toast and stays, databases present allows normal
            // back, and none present shows the blocking dialog.
            if (!_window.isReplication()) {
                DatabaseInfo databases = DatabaseInfo.find();
                if (!databases.isEmpty()) {
                    super.onBackPressed();
                } else {
                    Resources resources = getResources();

                    String attensionDialogTitle = resources.getString(R.string.AttensionDialogTitle);
                    String caption = resources.getString(R.string.BackBlockedBeforeReplication);
                    String ok = resources.getString(R.string.OK);
                    final int toast_warning_ico_id = R.drawable.toast_warning_ico;
                    showMessageDialog(attensionDialogTitle, caption, null, ok, toast_warning_ico_id);
                }
            }  else {
                Toast.makeText(this, "Trwa replikacja. Wyjście z okna nie jest możliwe.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The same rules as onBackPressed, applied to every menu item, not only home; blocked
            // cases return false without calling super.
            if (!_window.isReplication()) {
                DatabaseInfo databases = DatabaseInfo.find();
                if (databases.isEmpty()) {
                    Resources resources = getResources();

                    String attensionDialogTitle = resources.getString(R.string.AttensionDialogTitle);
                    String caption = resources.getString(R.string.BackBlockedBeforeReplication);
                    String ok = resources.getString(R.string.OK);
                    final int toast_warning_ico_id = R.drawable.toast_warning_ico;
                    showMessageDialog(attensionDialogTitle, caption, null, ok, toast_warning_ico_id);

                    return false;
                }
            } else {
                Toast.makeText(this, "Trwa replikacja. Wyjście z okna nie jest możliwe.", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception exception) {
            // After an error the method falls through to super, so a failing check does not block
            // navigation.
            ExceptionHandler.handleException(exception);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Anchors on the first child of the content view, which is the CoordinatorLayout set in
     * onCreate; with no content yet nothing is shown.
     */
    private void popupSnackbarForCompleteUpdate() {
        ViewGroup view = findViewById(android.R.id.content);
        if (view != null && view.getChildCount() > 0) {
            Snackbar snackbar =
                    Snackbar.make(
                            view.getChildAt(0),
                            "Pobrano aktualizację",
                            Snackbar.LENGTH_INDEFINITE);

            // Created with the application context so the manager is not tied to this activity
            // instance.
            if (_appUpdateManager == null) {
                _appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            }

            // The indefinite snackbar stays until the user taps the action, which asks the update
            // manager to complete the downloaded update.
            snackbar.setAction("RESTART", v -> _appUpdateManager.completeUpdate());
            snackbar.setActionTextColor(
                    getResources().getColor(R.color.colorPrimary));
            snackbar.show();
        }
    }
}
