/*
 * Shows a cancelable progress dialog and, on a background thread, polls the Wi-Fi supplicant state
 * until it reaches COMPLETED, the task is cancelled or about a minute passes. It then runs the
 * WifiWorkTask callback and dismisses the dialog. execute must be called on a thread that can show
 * a dialog. Cancelling the dialog cancels the Future, which interrupts the wait and ends the loop.
 * The callback runs in every outcome, including a timeout or cancellation.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecWifiNetworkConnectionTask
{
    private ProgressDialog mProgressDialog;
    private final String mTitle;
    private final String mMessage;
    private final Activity mContext;
    private final WifiManager mWifiManager;
    private final WifiWorkTask mWifiWorkTask;

    /**
     * Written by execute after submit and read by the worker, which may already be running before
     * the assignment; that is why the loop accepts null.
     */
    private volatile Future<?> mFuture;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public ExecWifiNetworkConnectionTask(Activity context, WifiWorkTask wifiWorkTask, WifiManager wifiManager, String title, String message)
    {
        this.mContext = context;
        this.mWifiWorkTask = wifiWorkTask;
        this.mWifiManager = wifiManager;
        this.mTitle = title;
        this.mMessage = message;
    }

    public void execute()
    {
        onPreExecute();
        mFuture = executorService.submit(this::doInBackground);
        // Shutdown after submit lets this one task finish, and any later submission to this
        // executor is rejected.
        executorService.shutdown();
    }

    private final DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Only cancels the Future; it does not call onCancelled.
            ExecWifiNetworkConnectionTask.this.cancelTask();
        }
    };

    protected void cancelTask()
    {
        if (mFuture != null)
            mFuture.cancel(true);
    }

    private void doInBackground()
    {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        SupplicantState supState = wifiInfo.getSupplicantState();
        int iterTiming = 0;

        // Example: 120 polls with a 500 ms sleep each give a limit of about 60 seconds.
        while ((mFuture == null || !mFuture.isCancelled()) && supState != SupplicantState.COMPLETED && iterTiming < 120)
        {
            wifiInfo = mWifiManager.getConnectionInfo();
            supState = wifiInfo.getSupplicantState();
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // After cancel(true) the re-set interrupt flag does not matter, because the next
                // loop test sees isCancelled and exits.
                Thread.currentThread().interrupt();
            }
            iterTiming++;
        }

        // Runs on the worker thread, whether the state reached COMPLETED or not.
        onPostExecute(null);
    }

    private void onPreExecute()
    {
        // The two true arguments make the dialog indeterminate and cancelable, so dismissing it
        // with back fires mOnCancelListener.
        mProgressDialog = ProgressDialog.show(mContext, mTitle, mMessage, true, true, mOnCancelListener);
    }

    private void onPostExecute(Object result)
    {
        if(mWifiWorkTask != null)
          mWifiWorkTask.doAfter();

        dialogDismiss();
    }

    protected void onCancelled()
    {
        // Drops the current Wi-Fi network as well as closing the dialog.
        mWifiManager.disconnect();
        dialogDismiss();
    }

    private void dialogDismiss()
    {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}
