/*
 * Turns Wi-Fi on if it is off, then waits on a background thread behind a cancelable progress
 * dialog until the radio reports enabled, the dialog is cancelled or about a minute passes. After
 * that it runs the WifiWorkTask callback and dismisses the dialog. The steps match
 * ExecWifiNetworkConnectionTask: execute shows the dialog, submits the work and shuts the executor
 * down. Cancelling the dialog interrupts the worker through the Future.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecWifiTurnOnTask {

    private ProgressDialog mProgressDialog;
    private final String mTitle;
    private final String mMessage;
    private final Activity mContext;
    private final WifiWorkTask mWifiWorkTask;
    private final WifiManager mWifiManager;

    /**
     * Volatile because execute assigns it after submit while the worker may already be reading it,
     * hence the null check in the loop.
     */
    private volatile Future<?> mFuture;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public ExecWifiTurnOnTask(Activity context, WifiWorkTask wifiWorkTask, WifiManager wifiManager, String title, String message)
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
        executorService.shutdown();
    }

    private final DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            ExecWifiTurnOnTask.this.cancelTask();
        }
    };

    private void cancelTask()
    {
        if (mFuture != null)
            mFuture.cancel(true);
    }

    private void doInBackground()
    {
        // setWifiEnabled returns before the radio is actually on, which is why the loop below
        // polls isWifiEnabled.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }

        int iterTiming = 0;
        // Example: 60 polls with a 1 s sleep each give a limit of about 60 seconds.
        while ((mFuture == null || !mFuture.isCancelled()) && !mWifiManager.isWifiEnabled() && iterTiming < 60)
        {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            iterTiming++;
        }

        // Runs on the worker thread, also after a timeout or cancellation, so doAfter cannot
        // assume Wi-Fi is on.
        onPostExecute(null);
    }
    private void onPreExecute()
    {
        // Indeterminate and cancelable, so dismissing it with back reaches cancelTask.
        mProgressDialog = ProgressDialog.show(mContext, mTitle, mMessage, true, true, mOnCancelListener);
    }

    private void onPostExecute(Object result)
    {
        if(mWifiWorkTask != null)
            mWifiWorkTask.doAfter();

        dialogDismiss();
    }

    private void dialogDismiss()
    {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    public void onCancelled()
    {
        // Only closes the dialog; it does not turn Wi-Fi back off.
        dialogDismiss();
    }
}
