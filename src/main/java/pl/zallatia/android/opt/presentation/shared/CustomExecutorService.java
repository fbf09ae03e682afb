/*
 * Wraps a given ExecutorService so each task run through execute or submit(Runnable) shows
 * progress in the given activity while it runs and hides it afterwards. The style chosen at
 * construction picks the feedback: a ProgressDialog fragment, the view with id title_progress_bar,
 * or nothing. The dialog and bar are fields shared by all tasks of one instance, so overlapping
 * tasks reuse one dialog and the first to finish hides it. Lifecycle calls go straight to the
 * wrapped executor, and workKind only tags log lines.
 */
package pl.zallatia.android.opt.presentation.shared;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pl.zallatia.android.wapromobile.R;

public class CustomExecutorService implements ExecutorService {
    /**
     * Values for style; any other value, including STYLE_NO_PROGRESS, makes showProgress show
     * nothing.
     */
    public static final int STYLE_NO_PROGRESS = 0x00;
    public static final int STYLE_PROGRESS = 0x01;
    public static final int STYLE_PROGRESS_ON_TITLE_BAR = 0x02;
    public enum WorkKind {
        None,
        LoadData,
        SortData,
        UpdateData
    }

    private final ExecutorService executor;
    private final AppCompatActivity context;
    private final String message;
    private final int style;
    /**
     * Set while a dialog is shown and reset to null once it is dismissed, so showProgress creates
     * at most one dialog at a time per instance.
     */
    private ProgressDialog progressDialog;
    /**
     * When non-null the dialog becomes cancelable and this listener receives the cancel; when null
     * the user cannot cancel the dialog.
     */
    private DialogInterface.OnCancelListener listener;
    /**
     * Kept after hiding, so each later hideProgess call sets it invisible again.
     */
    private ProgressBar progressBar;
    /**
     * Every UI change posted here runs on the main thread in posting order.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public CustomExecutorService(ExecutorService executor, AppCompatActivity context, String message, int style, DialogInterface.OnCancelListener listener){
        this.executor = executor;
        this.context = context;
        this.message = message;
        this.style = style;
        this.listener = listener;
    }

    /**
     * Runs the whole sequence on a worker thread: progress is shown there, then runnable runs, and
     * even if it throws, afterRunnable (which may be null) is posted to the main thread. Because
     * the bar is hidden by a later post to the same handler, afterRunnable runs before the bar
     * disappears.
     */
    public void execute(Runnable runnable, Runnable afterRunnable){
        executor.execute(() -> {

            showProgress();
            try {
                runnable.run();
            }
            finally {
                 mainThreadHandler.post(() -> {
                        if(afterRunnable != null) {
                           afterRunnable.run();
                        }
                    });
                    hideProgess();
            }
        });
    }

    public void showProgress() {
        try {

            if (style == STYLE_PROGRESS && progressDialog == null) {
                    FragmentActivity activity = null;
                    // An AppCompatActivity is a FragmentActivity, so only a null context takes the
                    // fallback; a missing fragment manager sets the flag too, and in both cases no
                    // dialog is shown.
                    boolean createProgressDialog = !(context instanceof FragmentActivity);
                    if (!createProgressDialog) {
                        if (((FragmentActivity) context).getSupportFragmentManager() != null) {
                            activity = (FragmentActivity) context;
                        } else {
                            createProgressDialog = true;
                        }
                    }

                    if (!createProgressDialog) {
                        progressDialog = new ProgressDialog();
                        progressDialog.setContext(context);
                        progressDialog.setMessage(message);
                        progressDialog.show(activity.getSupportFragmentManager(), "LoadDataProgress");
                        progressDialog.setCancelable(false);
                        Log.i("____showProgress__" + getWorkKind(), " OK ");

                        if (listener != null) {
                            progressDialog.setCancelable(true);
                            progressDialog.setOnCancelListener(listener);
                        }

                    }
            } else if (style == STYLE_PROGRESS_ON_TITLE_BAR) {
                    progressBar = context.findViewById(R.id.title_progress_bar);
                    if (progressBar != null) {
                        // Views change on the main thread only; the dialog's transaction is posted there by itself.
                        mainThreadHandler.post(() -> progressBar.setVisibility(View.VISIBLE));
                    }
            }
        } catch (Exception e) {
            // Obsłużyć ten wyjątek
            Log.e("____showProgress__" + getWorkKind(), " " + e.getMessage(), e);
        }
    }

    public void hideProgess() {
        // If dismiss throws, the field keeps the old dialog and a later showProgress will not
        // create a new one.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                Log.i("____ex__" + getWorkKind(), " " + e.getMessage());
            }
        }

        if (progressBar != null) {
            mainThreadHandler.post(() -> progressBar.setVisibility(View.INVISIBLE));
        }
    }

    /**
     * Wykonuje zadanie w osobnym wątku po uruchomieniu dialogu progresu
     *
     * @param command - parametr typu Runnable
     */
    @Override
    public void execute(Runnable command) {
        // Unlike the two-argument execute and submit, progress is shown on the calling thread
        // before the task is queued, and hidden on the worker thread when the task ends.
        showProgress();
        executor.execute(() -> {
            try {
                command.run();
            } finally {
                hideProgess();
            }
        });
    }

    @Override
    public Future<?> submit(Runnable command) {
        // The returned Future is the wrapped executor's; it completes only after hideProgess has
        // run, and an exception thrown by the task is kept in it.
        return executor.submit(() -> {
            showProgress();
            try {
                command.run();
            } finally {
                hideProgess();
            }
        });
    }

    /**
     * Used only in log tags, to tell tasks apart.
     */
    private DataTask.WorkKind workKind = DataTask.WorkKind.None;

    public DataTask.WorkKind getWorkKind() {
        return workKind;
    }

    public void setWorkKind(DataTask.WorkKind workKind) {
        this.workKind = workKind;
    }

    @Override
    public void shutdown() {
       executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return null;
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        return null;
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
        return null;
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result) {
        return null;
    }

    @Override
    public <T> Future<T> submit(Callable<T> callable) {
        return null;
    }
}
