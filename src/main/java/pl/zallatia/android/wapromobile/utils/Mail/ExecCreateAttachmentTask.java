/*
 * Prints each checked document to a PDF file on one background thread, then posts a single Success
 * or Error message to the caller's Handler. The caller sets the handler, printer configuration,
 * options and document list, then calls execute once. The configuration, the options and each
 * DocumentCube are changed in place while the run goes on.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.wapromobile.printing.DocumentPrintFactory;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterFactory;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;

public class ExecCreateAttachmentTask {

    /**
     * Used for every failure, so the Handler gets the same text whether a file could not be opened
     * or some other exception occurred.
     */
    private static final String messageCannotWriteFile = "Nie udało się zapisać wydruku do pliku.";
    private Handler _handler;
    private PrinterConfiguration _printerConfig;
    private PrintOptionsBase _options;

    /**
     * Kept by reference and looped over without a null check, so it must be set before execute.
     */
    private List<DocumentCube> _listCheckedDocuments = null;

    /**
     * shutdown follows the first submit, so a second execute on the same instance throws
     * RejectedExecutionException.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public void execute() {
        // Each instance has its own single worker thread, which ends after this one run.
        executorService.submit(this::doInBackground);
        executorService.shutdown();
    }

    private Void doInBackground() {

        // Stays empty on success, so the Success message carries an empty TEXT.
        String messageToReturn = "";
        boolean bPrintSuccessful = true;

        try {
            // Overrides any type the caller's configuration held, so PrinterFactory is always
            // asked for the PDF file printout type.
            _printerConfig.setPrinterType(PrinterType.KPdfFilePrintout.getValue());
            IPrinter printer = PrinterFactory.getPrinter(_printerConfig, _options.isPrintToFile());
            _options.setPrinterType(PrinterType.getType(_printerConfig.getPrinterType()));

            for (DocumentCube documentCube : _listCheckedDocuments) {
                // Called on each cube before its print is built, ahead of the getFilePath call
                // that supplies the output path.
                documentCube.setMailFileNamePath(".pdf");
                PrintBase documentPrint = DocumentPrintFactory.getDocumentPrint(documentCube.getDocumentId(), documentCube.getDocumentType(), _options);

                try {
                    printer.print(documentPrint, _options, documentCube.getFilePath());
                } catch (FileNotFoundException e) {
                    // The first file that cannot be written ends the loop. Later documents are
                    // skipped, and files already written remain.
                    messageToReturn = messageCannotWriteFile;
                    bPrintSuccessful = false;
                    break;
                }

            }

        } catch (Exception e) {
            // Any other failure while building the printer or printing is reported as an error too.
            messageToReturn = messageCannotWriteFile;
            bPrintSuccessful = false;
        } finally {
            // Being in finally, this posts exactly one result message per run, whichever path
            // ended the work.
            HandlerMessage hMessage = bPrintSuccessful ? HandlerMessage.Success : HandlerMessage.Error;
            sendMessage(hMessage, messageToReturn);
        }

        return null;
    }

    private void sendMessage(HandlerMessage hMessage, String messageToReturn) {
        // The message's what is the HandlerMessage int and its text goes under "TEXT". The Handler
        // processes it on its own looper thread, not on the worker.
        Message msg = _handler.obtainMessage(hMessage.getValue());
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", messageToReturn);
        msg.setData(bundle);
        _handler.sendMessage(msg);
    }

    public void setListCheckedDocuments(List<DocumentCube> listOrders) {
        this._listCheckedDocuments = listOrders;
    }

    public Handler getHandler() {
        return _handler;
    }

    public void setHandler(Handler handler) {
        this._handler = handler;
    }

    public void setPrinterConfig(PrinterConfiguration printerConfig) {
        _printerConfig = printerConfig;
    }

    public void setPrintOptions(PrintOptionsBase options) {
        this._options = options;
    }
}
