/*
 * Lets the user browse device storage and pick a file whose path goes back to the calling
 * activity. A FolderLayout fills the screen, starts at the external storage directory and reports
 * back through the IFolderItemListener callbacks. An unreadable entry produces a short toast. An
 * accepted file click stores the file and opens a yes/no dialog. Confirming the dialog puts the
 * file's absolute path under the "chooseFile" extra, sets RESULT_OK and finishes.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.activity.BaseActivity;

public class ChooseFileActivity extends BaseActivity implements IFolderItemListener
{
    private FolderLayout localFolders;
    /**
     * Holds the file from the latest OnFileClicked call. actionButtonListener reads it later, so
     * it must be set before the dialog is shown.
     */
    private File file;

    private static final String msgReadFile = "Czy napewno wczyta\u0107 ten plik?";
    private static final String msgCannotReadFile = "Ten plik nie mo\u017ce by\u0107 otwarty.";
    private static final String msgCannotReadPath = "Ten folder nie mo\u017ce by\u0107 czytany.";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null && actionBar.isShowing())
        {
            actionBar.hide();
        }
        RelativeLayout mainLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mainLayout.setLayoutParams(params);
        // The layout lists the filesystem root while it is being constructed; the setDir call
        // below then replaces that listing with the external storage directory.
        localFolders = new FolderLayout(this, null);
        localFolders.setIFolderItemListener(this);

        localFolders.setDir(Environment.getExternalStorageDirectory().getPath());

        mainLayout.addView(localFolders);
        setContentView(mainLayout);
    }

    @Override
    public void OnCannotFileRead(File file)
    {
        String message;
        // Picks the folder message or the file message, so the same callback serves unreadable
        // directories and files that can't be opened.
        if (file.isDirectory())
            message = msgCannotReadPath;
        else
            message = msgCannotReadFile;
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Runs on the dialog's yes button and reads the file field, so it returns whichever file was
     * clicked most recently.
     */
    private OnClickListener actionButtonListener = new OnClickListener()
    {
        @Override
        public boolean onClick(View view) throws Exception
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("chooseFile", file.getAbsolutePath());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            return true;
        }
    };

    @Override
    public void OnFileClicked(File file)
    {
        this.file = file;
        // If building or showing the dialog fails, the shared handler deals with it and nothing is
        // returned; the file field stays set until the next click replaces it.
        try
        {
            showMessageDialog(file.getName(), msgReadFile, actionButtonListener, WaproDictionary.YesButtonText, null, getResources().getString(R.string.NIE), R.drawable.xml_file_document);
        } catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }
}
