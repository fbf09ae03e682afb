/*
 * Drives PDF preparation for cloud printing from the UI side. run shows a progress dialog that
 * cannot be cancelled, starts an ExecCloudPrintPdfTask, and feeds that task's Handler messages
 * back into the dialog. Start and Progress messages replace the dialog text. Success and Error
 * shut down the task's executor and dismiss the dialog, and Error also shows its text as a long
 * Toast. runTask and the handler share the dialog and task fields, and both are set to null once a
 * run ends.
 */
package pl.zallatia.android.wapromobile.printing.googleCloudPrint;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;

public class CloudPrintManager {

    private static final CharSequence MsgSending = "Przygotowanie pliku...";
    private PrintOptionsBase _printoutOptions;
    private List<DocumentCube> _docList;
    private ProgressDialog _progressBar;
    private Context _context;
    private PrinterConfiguration _printerConfig;
    private ExecCloudPrintPdfTask _cloudPrintPdfTask;

    /**
     * Built with the default Handler constructor, so it is bound to the Looper of the thread that
     * creates the manager, and messages posted from the task's worker thread are handled there.
     */
    private Handler _messageHandler =  new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (HandlerMessage.getType(msg.what)) {
                case Start:
                    _progressBar.setMessage(msg.getData().getString("TEXT"));
                    break;
                case Progress:
                    _progressBar.setMessage(msg.getData().getString("TEXT"));
                    break;
                case Success:
                    // Executor shutdown lets the running task finish, so the task can still open
                    // the cloud print window after it has posted Success.
                    shutdownTask();
                    _progressBar.dismiss();
                    _progressBar = null;
                    break;
                case Error:
                    try {
                        shutdownTask();
                        Toast.makeText(_context, msg.getData().getString("TEXT"), Toast.LENGTH_LONG).show();

                        _progressBar.dismiss();
                        _progressBar = null;

                    } catch (Exception ex) {
                        _progressBar.dismiss();
                        _progressBar = null;
                        ExceptionHandler.handleException(ex);
                    }
                    break;
            }
        }
    };

    public CloudPrintManager(final Context context, PrintOptionsBase printoutOptions,
                             PrinterConfiguration printerConfig, final List<DocumentCube> docList) {
        _context = context;
        _printoutOptions = printoutOptions;
        _printerConfig = printerConfig;
        _docList = docList;
    }

    public void run() {
		runTask();
    }

	private void runTask(){
		try {
            _progressBar = ProgressDialog.show(_context, MsgSending, "", false, false);

			final ExecCloudPrintPdfTask cloudPrintPdfTask = new ExecCloudPrintPdfTask(_printoutOptions, _printerConfig, _docList);
			
			try{
				cloudPrintPdfTask.setHandler(_messageHandler);
				cloudPrintPdfTask.execute();
				// The task is kept only once execute has returned; if submission throws, its
				// executor is shut down and the dialog is closed here instead.
				_cloudPrintPdfTask = cloudPrintPdfTask;
			} catch (Exception e) {
				cloudPrintPdfTask.shutdown();
				_progressBar.dismiss();
				_progressBar = null;
			}

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
	}

    /**
     * Clears the field after shutting down, so a second Success or Error message finds nothing to
     * stop.
     */
    private void shutdownTask() {
        if (_cloudPrintPdfTask != null) {
            _cloudPrintPdfTask.shutdown();
            _cloudPrintPdfTask = null;
        }
    }

}
