/*
 * Dialog fragment that shows a spinning progress bar beside a message, with the whole view built
 * in code. Call the setters before the fragment is shown, because onCreateDialog reads the stored
 * context and message only once, when it builds the dialog. A cancel is passed on to the stored
 * listener after the fragment's own handling.
 */
package pl.zallatia.android.opt.presentation.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * Okno postępu zadań w tle (DataTask, CustomExecutorService): kółko postępu z komunikatem.
 * Anulowanie (gdy zadanie na nie pozwala) trafia do podanego OnCancelListener.
 */
public class ProgressDialog extends DialogFragment {
    /**
     * The fields are plain instance fields and are not saved in the Bundle, so a fragment
     * re-created by the system starts with all three null and uses the fallbacks below.
     */
    private AppCompatActivity _context;
    private String _message;
    private DialogInterface.OnCancelListener _onCancelListener;

    public void setContext(AppCompatActivity context) {
        _context = context;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        _onCancelListener = onCancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException when the fragment is not attached, so
        // leaving the context unset works only once the fragment has been added.
        android.content.Context context = _context != null ? _context : requireActivity();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setPadding(40, 40, 40, 40);
        panel.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setPadding(30, 0, 0, 0);
        // A null message gives an empty label instead of failing.
        text.setText(_message != null ? _message : "");
        panel.addView(text);
        return new AlertDialog.Builder(context).setView(panel).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // With no listener set, the cancel is not reported any further.
        if (_onCancelListener != null)
            _onCancelListener.onCancel(dialog);
    }
}
