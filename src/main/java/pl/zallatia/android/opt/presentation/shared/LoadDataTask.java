/*
 * Runs caller-supplied Work on a background thread and shows progress as a modal ProgressDialog,
 * as a title-bar ProgressBar, or not at all. AsyncTask fixes the order of steps. onPreExecute
 * shows the indicator and calls doBefore on the UI thread. doInBackground times doWork and logs
 * how long it took next to the message. onPostExecute calls doAfter and then hides the indicator.
 * With a null Work, none of the three callbacks run, but progress is still shown and hidden.
 */
package pl.zallatia.android.opt.presentation.shared;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import pl.zallatia.android.wapromobile.R;

public class LoadDataTask extends AsyncTask<Void, Integer, Void> {

	private static final String LOG_TAG = "Diagnostics";
	
	/**
	 * STYLE_NO_PROGRESS shows no indicator, as does any style other than the two below.
	 */
	public static final int STYLE_NO_PROGRESS = 0;
    public static final int STYLE_PROGRESS = 1;
    public static final int STYLE_PROGRESS_ON_TITLE_BAR = 2;
	
	public interface Work {

		void doWork();

		void doBefore();
		
		void doAfter();
		
	}

	private final Activity context;

	private final Work work;
	
	private final String title;
	
	private final String message;
	
	private final int style;

    /**
     * When non-null, it makes the progress dialog cancelable; otherwise the dialog from
     * ProgressDialog.show cannot be cancelled.
     */
    private DialogInterface.OnCancelListener listener;
	
	private ProgressDialog progressDialog;
	
    private ProgressBar progressBar;
	
	public LoadDataTask(Activity context, Work work, String title, String message, DialogInterface.OnCancelListener listener) {
		this(context, work, title, message, STYLE_PROGRESS, listener);
	}
	
	public LoadDataTask(Activity context, Work work, String title, String message) {
		this(context, work, title, message, STYLE_PROGRESS, null);
	}

	public LoadDataTask(Activity context, Work work, String title, String message, int style, DialogInterface.OnCancelListener listener) {
		this.context = context;
		this.work = work;
		this.title = title;
		this.message = message;
		this.style = style;
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// elapsedRealtime is unaffected by wall-clock changes, so the logged duration stays
		// accurate.
		Long startTime = SystemClock.elapsedRealtime();
		
		if (work != null) {
			work.doWork();
		}
		
		Long stopTime = SystemClock.elapsedRealtime();
		
		Log.i(LOG_TAG, message + " (" + (stopTime - startTime) + " ms)");
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		if (style == STYLE_PROGRESS) {
			progressDialog = ProgressDialog.show(context, title, message);
			if (listener != null) {
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(listener);
			}
		} else if (style == STYLE_PROGRESS_ON_TITLE_BAR) {
			// If the activity's layout has no title_progress_bar, nothing is shown, and
			// onPostExecute skips hiding it.
			progressBar = (ProgressBar) context.findViewById(R.id.title_progress_bar);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		if (work != null) {
			work.doBefore();
		}
		
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		
		// doAfter runs before the indicator is hidden, so its UI work happens while progress is
		// still visible.
		if (work != null) {
			work.doAfter();
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		super.onPostExecute(result);
	}

}
