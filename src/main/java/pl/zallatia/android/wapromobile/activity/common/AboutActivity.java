/*
 * Shows the about screen and lets the user start an in-app update by tapping its label. onCreate
 * builds the view inside a CoordinatorLayout. A tap on the label runs checkForInAppUpdate, which
 * asks Google Play for update info and compares the available version code with the local script
 * version. Only a match, or the demo build, starts a flexible update. A shared install-state
 * listener then offers a restart snackbar once the download finishes.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.repository.version.VersionRepository;

public class AboutActivity extends BaseActivity
{
	private AboutView _aboutView = null;

	/**
	 * Registered in a field initializer because AndroidX requires launchers to be registered
	 * before the activity is started; it receives the result of the Play update flow.
	 */
	private final ActivityResultLauncher<IntentSenderRequest> _activityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartIntentSenderForResult(), result -> {result.getResultCode();});
	
	private AppUpdateManager _appUpdateManager;

	
	/**
	 * Shared between checkForInAppUpdate, which registers it, and onDestroy, which unregisters it;
	 * reacts only to the DOWNLOADED status.
	 */
	InstallStateUpdatedListener _installStateUpdatedListener = state -> {
		if (state.installStatus() == InstallStatus.DOWNLOADED)
		{
			popupSnackbarForCompleteUpdate();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setDisplayHomeAsUpEnabled(true);

		try
		{
			Resources resources = getResources();
			setWindowTitle(resources.getString(R.string.AboutTitleText));

			if (_aboutView == null)
			{
				_aboutView = new AboutView(this);
			}
			
			// The update check runs only on user request, never automatically on screen open.
			_aboutView.getLabel().setOnClickListener(view -> checkForInAppUpdate());

			// Wrap the view in a CoordinatorLayout so the snackbar can be shown
			CoordinatorLayout layout = new CoordinatorLayout(this);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			_aboutView.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.addView(_aboutView);
			super.setContentView(layout);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// The manager exists only after a label tap or a completed download, so there may be
		// nothing to unregister.
		if (_appUpdateManager != null)
		{
			_appUpdateManager.unregisterListener(_installStateUpdatedListener);
		}
		super.onDestroy();
	}
	
	private void checkForInAppUpdate()
	{
		if (_appUpdateManager == null)
		{
	        _appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
		}
		
        // Registered before querying so a download started from this request reports back to
        // popupSnackbarForCompleteUpdate.
        _appUpdateManager.registerListener(_installStateUpdatedListener);

		Task<AppUpdateInfo> appUpdateInfoTask = _appUpdateManager.getAppUpdateInfo();
		String scriptVersionName = null;
		
		try {
			
			// If reading the version throws, scriptVersionName stays null and the success callback
			// falls back to Configuration.
			VersionRepository versionRepository = new VersionRepository(null);
			scriptVersionName = versionRepository.getVersionName();
			
		} catch (Exception e) {
			
			ExceptionHandler.handleException(e);
			
		}
		
		// A one-element array lets the lambda replace the value, since captured locals must be
		// effectively final.
		final String[] result = new String[] {scriptVersionName};
		// Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) appUpdateInfo -> {
        		Resources resources2 = getResources();
        		if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
        				&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
        		{
        			String availableVersionCode = Integer.toString(appUpdateInfo.availableVersionCode());
        			if (result[0] == null) {
        				// Strips the literal "Wersja " prefix so only the dotted version remains.
        				result[0] = Configuration.getScriptVersionName().replace("Wersja ", "");
        			}
        			String availableVersionCodeSubstring;
        			// Takes a prefix of the version code to compare with the dotless version name,
        			// e.g. code 23051234 starts with '2' so "2305" is kept, matching name "23.05".
        			// A code starting with '1', e.g. 1234567, keeps five digits, "12345".
        			if (availableVersionCode.charAt(0) != '1') {
        				availableVersionCodeSubstring = availableVersionCode.substring(0, 4);
        			}
        			else {
        				availableVersionCodeSubstring = availableVersionCode.substring(0, 5);
        			}
        			String versionWithoutDots = result[0].replaceAll("\\.", "");
        			WaproMobileApplication waproMobileApplication = (WaproMobileApplication)getApplication();
        			// Demo builds skip the version match and always get the update flow.
        			if (versionWithoutDots.equals(availableVersionCodeSubstring) || waproMobileApplication.isDemoVersion()) {
        				_appUpdateManager.startUpdateFlowForResult(
            			    	appUpdateInfo,
            			    	_activityResultLauncher,
            			    	AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
            			);
        			}
        			else {
        				// The store version does not correspond to the installed script version,
        				// so the user is told instead of updating.
        				Toast.makeText(getApplicationContext(), resources2.getString(R.string.CompatibleVersion), Toast.LENGTH_SHORT).show();
        			}
        		}
        		else
        		{
        			Toast.makeText(getApplicationContext(), resources2.getString(R.string.UpdatesNotAvailable), Toast.LENGTH_LONG).show();
        		}
        		
        	});
        // A failed info query is reported the same way as no update being available.
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
			
			@Override
			public void onFailure(Exception e) {
				Resources resources2 = getResources();
				Toast.makeText(getApplicationContext(), resources2.getString(R.string.UpdatesNotAvailable), Toast.LENGTH_LONG).show();
			}
		});
        
	}
	
	/*
     * Displays the snackbar notification and call to action.
     */
	private void popupSnackbarForCompleteUpdate()
	{
		if (_aboutView != null)
		{
			// Indefinite duration keeps the prompt visible until the user acts.
			Snackbar snackbar =
			        Snackbar.make(
			                _aboutView,
			                "Pobrano aktualizację",
			                BaseTransientBottomBar.LENGTH_INDEFINITE);
			// Recreated if missing so the RESTART action always has a manager to call
			// completeUpdate on.
			if (_appUpdateManager == null) {
				_appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
			}
			snackbar.setAction("RESTART", view -> _appUpdateManager.completeUpdate());
			snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
			snackbar.show();
		}
	}
}
