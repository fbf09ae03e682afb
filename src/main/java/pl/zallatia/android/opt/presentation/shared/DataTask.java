/*
 * Runs one Work object as an AsyncTask with progress feedback chosen by style: doBefore on the
 * main thread after progress is shown, doWork in the background, then doAfter back on the main
 * thread before progress is hidden. Exceptions from doWork are passed to ExceptionHandler and do
 * not stop the task, and the background run is timed and logged under the message text.
 * jobCompleted flips to true once the background step ends, whether or not the work succeeded.
 */
package pl.zallatia.android.opt.presentation.shared;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import pl.zallatia.android.wapromobile.R;

public class DataTask extends AsyncTask<Void, Integer, Void> {

    public enum WorkKind {
        None,
        LoadData,
        SortData,
        UpdateData
    }

    // stałe dla wymaganego stylu
    public static final int STYLE_NO_PROGRESS = 0x00;
    public static final int STYLE_PROGRESS = 0x01;
    public static final int STYLE_PROGRESS_ON_TITLE_BAR = 0x02;

    private final AppCompatActivity context;
    private final Work work;
    private final String title;
    private final String message;
    private final int style;
    private ProgressDialog progressDialog;
    private DialogInterface.OnCancelListener listener;
    private ProgressBar progressBar;
    private static final String LOG_TAG = "Diagnostics";
    private WorkKind workKind = WorkKind.None;
    /**
     * Written on the background thread at the end of doInBackground and read by isJobCompleted.
     */
    private boolean jobCompleted = false;

    public DataTask(AppCompatActivity context, Work work, String title, String message, int style, DialogInterface.OnCancelListener listener) {
        this.context = context;
        this.work = work;
        this.title = title;
        this.message = message;
        this.style = style;
        this.listener = listener;
    }

    /**
     * Both shorter constructors use STYLE_PROGRESS; without a listener the user cannot cancel the
     * dialog.
     */
    public DataTask(AppCompatActivity context, Work work, String title, String message, DialogInterface.OnCancelListener listener) {
        this(context, work, title, message, STYLE_PROGRESS, listener);
    }

    public DataTask(AppCompatActivity context, Work work, String title, String message) {
        this(context, work, title, message, STYLE_PROGRESS, null);
    }

    public void setWorkKind(WorkKind workKind) {
        this.workKind = workKind;
    }

    public WorkKind getWorkKind() {
        return this.workKind;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // elapsedRealtime gives monotonic milliseconds, so a start of 1000 and an end of 1250 logs
        // (250 ms) even if the wall clock changes meanwhile.
        Long start = SystemClock.elapsedRealtime();
        Log.i(LOG_TAG, "START: " + message);
        if (work != null) {
            try {
                work.doWork();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        Long end = SystemClock.elapsedRealtime();
        // Set after the catch, so failed or missing work still counts as completed.
        jobCompleted = true;
        Log.i(LOG_TAG, "END: " + message + " (" + (end - start) + " ms)");

        return null;
    }

    @Override
    protected void onPreExecute() {
        showProgress();
        if (this.work != null) {
            this.work.doBefore();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void unused) {
        // A checked exception from doAfter is rethrown unchecked, so hideProgess and
        // super.onPostExecute are skipped and the progress stays on screen.
        if (this.work != null) {
            try {
                this.work.doAfter();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        hideProgess();
        super.onPostExecute(unused);
    }

    public boolean isJobCompleted() {
        Log.i("____jobCompleted__" + getWorkKind(), " " + jobCompleted);
        return jobCompleted;
    }

    public void showProgress() {
        // Shows nothing new while a dialog is already held; any style other than the two progress
        // styles shows nothing at all.
        if (style == STYLE_PROGRESS && progressDialog == null) {
            progressDialog = new ProgressDialog();
            progressDialog.setContext(context);
            progressDialog.setMessage(message);
            progressDialog.show(context.getSupportFragmentManager(), "LoadDataProgress");
            progressDialog.setCancelable(false);
           Log.i("____showProgress__" + getWorkKind(), " OK ");

            if(listener != null) {
               progressDialog.setCancelable(true);
               progressDialog.setOnCancelListener(listener);
            }

            return;
        }
        if (style == STYLE_PROGRESS_ON_TITLE_BAR) {
            progressBar = context.findViewById(R.id.title_progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Dialog and bar are hidden independently; the bar reference is kept, and if dismiss throws
     * the dialog field stays set, so later showProgress calls create no new dialog.
     */
    public void hideProgess() {
        if (progressDialog != null) {
         try {
             progressDialog.dismiss();
             progressDialog = null;
         }
         catch (Exception e) {
             Log.i("____ex__" + getWorkKind(), " " + e.getMessage());
         }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The callbacks run in the order doBefore, doWork, doAfter: the first and last on the main
     * thread, doWork on a background thread.
     */
    public interface Work {
        void doBefore();
        void doWork() throws Exception;
        void doAfter() throws Exception;
    }
}
