package pl.zallatia.android.wapromobile.utils.manager;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.utils.preferences.LicencePref;

public class LicenseVerifyManager {
    
    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private Context _context;
    /**
     * Set by showDialog and read by the action button listener to choose between rerunning doCheck
     * and opening the store page.
     */
    private boolean mRetry = false;
    /**
     * Bound in initialize to the Looper of the constructing thread, so the constructor must run on
     * a thread that has one, normally the UI thread.
     */
    private Handler mHandler;
    /**
     * Created on the first showMessageDialog call and reused afterwards, with its title, message,
     * icon, button texts and listeners replaced each time.
     */
    private MessageDialog _askDialog;
    
    public LicenseVerifyManager(Context context){
        _context = context;
        initialize();
    }
    
    private void initialize(){
        
        mHandler = new Handler();
        String deviceId = Settings.Secure.getString(_context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mLicenseCheckerCallback = new WaproLicenseCheckerCallback();

        mChecker = new LicenseChecker(
                _context, new ServerManagedPolicy(_context,
                        new AESObfuscator(SALT, _context.getPackageName(), deviceId)),
                        BASE64_PUBLIC_KEY);
    }
    
    /**
     * Shows the checking toast and returns at once; the result arrives later through
     * mLicenseCheckerCallback. The retry button also calls this.
     */
    public void doCheck(){
        showToast(_context.getResources().getString(R.string.CheckingMsg));
        mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    private void showToast(String text){
          Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * License callbacks may arrive on a thread other than the one that built the manager, so the
     * toast is posted to mHandler's thread instead of being shown directly.
     */
    private void displayResult(final String result) {
        mHandler.post(new Runnable() {
            public void run() {
                showToast(result);
            }
        });
    }
    
    /**
     * A true showRetry maps to id 1, which selects the retry text and button; false maps to id 0,
     * with the purchase text and button. Exceptions thrown while building the dialog go to
     * ExceptionHandler instead of escaping the posted Runnable.
     */
    private void displayDialog(final boolean showRetry) {
        mHandler.post(new Runnable() {           
            public void run() {
                try{
                    showDialog(showRetry ? 1 : 0);
                } catch (Exception ex){
                    ExceptionHandler.handleException(ex);
                }
              
            }

          private void showDialog(int id) throws Exception{
              // The flag is written before the dialog is shown, so the shared action listener acts
              // on the most recently requested dialog kind.
              mRetry = id == 1;
              String body = mRetry ? _context.getResources().getString(R.string.UnlicenceRetryBody) : _context.getResources().getString(R.string.UnlicencedDialogBody);
              String actionButtonText =  mRetry ? _context.getResources().getString(R.string.RetryButton) : _context.getResources().getString(R.string.BuyApp);
              String cancelButtonText = _context.getResources().getString(R.string.ExitButton);
              
              showMessageDialog(_context.getResources().getString(R.string.DialogTitle),
                                body,
                                actionButtonListener,
                                actionButtonText,
                                cancelButtonListener,
                                cancelButtonText,
                                null);
          }
          
          // When mRetry is set, a press reruns the whole check, which may post another dialog;
          // otherwise it opens the app's store listing through an ACTION_VIEW intent built from
          // the package name.
          private OnClickListener actionButtonListener = new OnClickListener() {
                @Override
                 public boolean onClick(View v) throws Exception {
                        if (mRetry){
                            doCheck();
                        }else{
                            
                        Intent marketIntent = new Intent(
                                Intent.ACTION_VIEW,Uri.parse(
                                "http://market.android.com/details?id=" +
                                        _context.getPackageName()));
                        _context.startActivity(marketIntent);
                        }
                    return true;
                }
          };
          
          private OnClickListener cancelButtonListener = new OnClickListener() {
                  @Override
                  public boolean onClick(View v) throws Exception {
                      return true;
                  }
           };
        });
        
    }
    
    /**
     * The first call creates and styles the dialog; later calls only replace the title, message
     * and icon on the same instance. Both branches then set the button texts and listeners before
     * showDialog, so each call fully redefines the buttons.
     */
    public void showMessageDialog(String dialogTitle, CharSequence message, OnClickListener aButtonListener, String aButtonText, OnClickListener cButtonListener, String cButtonText, Integer img) throws Exception {
		
    	 if (_askDialog == null)
         {
    		 _askDialog = new MessageDialog();
    		 
    		 _askDialog.createDialog(_context, dialogTitle, message, img);
    		 _askDialog.setCancelButtonStyle(ButtonStyle.Grey);
    		 _askDialog.setActionButtonStyle(ButtonStyle.BlueSand);
         }
         else
         {
        	 _askDialog.setDialogTitle(dialogTitle);
        	 _askDialog.setMessage(message);
        	 _askDialog.setDialogTitleIcon(img);
         }   
    	 
		_askDialog.setCancelButtonText(cButtonText);
		_askDialog.setCancelButtonListener(cButtonListener);

		_askDialog.setActionButtonText(aButtonText);
		_askDialog.setActionButtonListener(aButtonListener);
	
		_askDialog.showDialog();
	}
    
    /**
     * Releases the checker's resources; call it from the host's teardown.
     */
    public void onDestroy() {
        mChecker.onDestroy();
    }
    
    private class WaproLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int policyReason) {
        	// The licensed flag is saved through the application context before the finishing
        	// check, so a positive answer is stored even while the Activity is closing.
        	LicencePref lPref = new LicencePref(Application.getInstance().getApplication().getApplicationContext());
        	lPref.setIsLicenced(true);
        	lPref.Save();
    		
            if (((Activity)_context).isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
            displayResult(_context.getResources().getString(R.string.LicenseCorrect));
        }

        public void dontAllow(int policyReason) {
            // The cast assumes the manager was built with an Activity; any other Context makes it
            // throw ClassCastException.
            if (((Activity)_context).isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // The incorrect-license toast is posted in both branches below, ahead of the dialog.
            displayResult(_context.getResources().getString(R.string.LicenseIncorrect) );

            if (policyReason == Policy.RETRY) {
                // If the policy indicates we should attempt to retry the
                // check after some delay, we display a dialog to the user
                // offering them the option to retry.
                displayDialog(true);
            } else {
                // Otherwise, the policy indicates the user's license has
                // been denied. You can either fail silently (better for
                // pirates), or notify the user (poorly).
                displayDialog(false);
            }
        }

        public void applicationError(int errorCode) {
            if (((Activity)_context).isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // This is a polite way of saying the developer made a mistake
            // while setting up or calling the license checker library.
            // Please examine the error code and fix the error.
            String result = String.format(_context.getResources().getString(R.string.LicenseError),
                                          errorCode);
            displayResult(result);
        }
    }
}
