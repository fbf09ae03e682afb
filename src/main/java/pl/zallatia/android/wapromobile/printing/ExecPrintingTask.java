/*
 * Runs a print job for a list of selected documents on one background thread and reports start,
 * progress, errors and success to a Handler as messages whose text is stored under "TEXT". Before
 * execute, the caller must set the handler and the document list, which also sizes the PDF path
 * array. For printing that is not to a file, the connection must be set too. Each document gets a
 * print body from DocumentPrintFactory and is sent to a printer from PrinterFactory; after a
 * successful send its print count may be updated. When another app is requested, the collected
 * PDFs are merged if there are several and opened through a FileProvider view intent.
 */
package pl.zallatia.android.wapromobile.printing;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinter;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class ExecPrintingTask
{
    private static final String msgStartPrint = "Rozpoczęcie drukowania...";
    private static final String msgPrintBodyNotDefined = "Wydruk dla tej drukarki nie jest zdefiniowany.";
    private static final String msgDefaultErrorPrint = "Drukowanie nie powiodło się.\n";
    private static final String msgSuccessPrint = "Drukowanie zakończone powodzeniem.";
    private static final String msgErrorSendBytesPrint = "Problem z połączeniem.";
    private static final String msgErrorUpdateDataBase = "Problem z zapisem do bazy.";
    /**
     * Takes two arguments: the 1-based position of the current document and the list size, for
     * example 2 and 5 for the second of five.
     */
    private static final String MsgSendingProgress = "Dokument %s z %s";
    private static final String msgErrorWriteToFilePrint = "Błąd zapisu do pliku.";

    private PrinterConfiguration _printerConfig;
    private PrintOptionsBase _printoutOptions;
    private List<DocumentCube> _listCheckedDocuments = null;
    /**
     * When true, each printed document's path plus ".pdf" is stored in files, and onPostExecute
     * opens the result in an external viewer.
     */
    private boolean _startOtherPrintingApp = false;
    private Handler _handler;
    private IConnection _connection;
    /**
     * Set by the outer catch in doInBackground and read by onPostExecute, which then reports the
     * exception instead of opening a PDF.
     */
    private Exception _exceptionFromPrintProcess = null;
    /**
     * A single thread runs submitted jobs one at a time, in the order they were submitted.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Holds one slot per checked document and is allocated in setListCheckedDocuments; slots are
     * filled only when _startOtherPrintingApp is true.
     */
    private String[] files;

    public ExecPrintingTask(PrintOptionsBase printoutOptions, PrinterConfiguration printerConfig)
    {
        _printoutOptions = printoutOptions;
        _printerConfig = printerConfig;
    }

    public void execute()
    {
        executorService.submit(this::doInBackground);
    }

    private void doInBackground()
    {
        sendMessage(HandlerMessage.Start, msgStartPrint);
        // Cleared at the start so that a failure from an earlier run of this instance does not
        // affect this run's post-processing.
        _exceptionFromPrintProcess = null;

        boolean hasErrorSendBytes = false;
        String lastFoundFileName = "";
        try
        {
            int counter = 0;
            // If no printer is found, the exception below goes to the outer catch, which sends the
            // generic error and hands the exception to onPostExecute.
            IPrinter printer = PrinterFactory.getPrinter(_printerConfig, _printoutOptions.isPrintToFile());
            if(printer == null)
                throw new Exception("Brak drukarki dla procesu drukowania.");

            // Must run before any print body is built, because the options then carry the thermal
            // printer's trailing empty line count.
            actualizePrintOptions(printer);
            // Output to a file needs no connection.
            if(!_printoutOptions.isPrintToFile())
                printer.setConnection(_connection);

            for (DocumentCube docCube : _listCheckedDocuments)
            {
                //Building print body for one document
                PrintBase documentPrint = DocumentPrintFactory.getDocumentPrint(docCube.getDocumentId(), docCube.getDocumentType(), _printoutOptions, printer.getPageSize());
                if(documentPrint == null)
                {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgPrintBodyNotDefined );
                    // This return and the one further down skip onPostExecute, so no PDF is
                    // opened.
                    return;
                }

                // Incremented only after a body was built, so it equals the current document's
                // 1-based position; for the third document it is 3 and its path goes into
                // files[2].
                counter++;
                sendMessage(HandlerMessage.Progress, String.format(MsgSendingProgress, counter, _listCheckedDocuments.size()));

                try
                {
                    //Sending body to printer driver
                    boolean hasSendBytes = printer.print(documentPrint, _printoutOptions, docCube.getFilePath());
                    lastFoundFileName = docCube.getFilePath();
                    if(_startOtherPrintingApp){
                        files[counter-1] = docCube.getFilePath() + ".pdf";
                        lastFoundFileName = lastFoundFileName + ".pdf";
                    }
                    // On a failed send the loop stops without calling AfterPrintSuccess for this
                    // document; hasErrorSendBytes then suppresses the success message, but
                    // onPostExecute still runs.
                    if(!hasSendBytes){
                        hasErrorSendBytes = true;
                        sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorSendBytesPrint);
                        break;
                    }
                }
                catch(FileNotFoundException ignored)
                {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorWriteToFilePrint);
                    return;
                }

                // Reached only after bytes were sent successfully.
                AfterPrintSuccess(docCube.getDocumentType(), docCube.getDocumentId());
            }

            //Wyświetlenie komunikatu o powodzeniu, jeżeli wszystko się udało
            if(!hasErrorSendBytes)
                sendMessage(HandlerMessage.Success, msgSuccessPrint + "\n\n" + lastFoundFileName);
        }
        catch(Exception ex)
        {
            sendMessage(HandlerMessage.Error, msgDefaultErrorPrint);
            _exceptionFromPrintProcess = ex;
        }

        // Runs on the executor thread once the loop has finished or broken out.
        onPostExecute(); //There is a UI operation in this method
    }

    private void actualizePrintOptions(IPrinter printer) {
        if(printer instanceof ThermalPrinter) {
            ThermalPrinter tPrinter = (ThermalPrinter) printer;
            // Copies the printer's count of trailing empty lines into the shared options used by
            // every print body.
            _printoutOptions.setCountEndEmptyLine(tPrinter.getmCountEndLine());
        }
    }

    private void onPostExecute() {
        // A recorded exception takes precedence, and the PDF step is not attempted.
        if(_exceptionFromPrintProcess != null)
        {
            ExceptionHandler.handleException(_exceptionFromPrintProcess);
        }
        else if(_startOtherPrintingApp){
            try {
                WaproMobileApplication application = Application.getInstance().getApplication();
                String fileName = Configuration.getFullPathForFileToWrite("temp_printout.pdf");
                // Several PDFs are merged into temp_printout.pdf, while a single one is opened
                // directly; an empty list makes files[0] throw, which the catch below handles.
                if(files.length > 1) {
                    PDFFileExporter.mergePDFFiles(files, fileName);
                }
                else
                    fileName = files[0];
                Log.d("PRINTING", "fileName=\"" + fileName + "\"");

                // Using FileProvider
                File file = new File(fileName);
                // The authority is the package name plus ".provider"; if it does not match a
                // declared provider, getUriForFile throws and the exception is caught below.
                Uri contentUri = FileProvider.getUriForFile(_printerConfig.getContext(), _printerConfig.getContext().getApplicationContext().getPackageName() + ".provider", file);

                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(contentUri, "application/pdf");
                // Lets the viewer app read the content URI without having access to the file path.
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // If no installed app handles viewing a PDF, nothing is started and nothing is
                // reported.
                if(application.getPackageManager().queryIntentActivities(target, 0).size() > 0) {
                    application.startActivity(target);
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Acts only for KPosnetThermal printers: receipts always update their print count, and
     * invoices do so only when fiscal options for invoices are enabled.
     */
    private void AfterPrintSuccess(Integer docType, Integer docId)
    {
        try
        {
            switch (DocumentType.getType(docType))
            {
                case Paragon:
                    if(_printoutOptions.getPrinterType() == PrinterType.KPosnetThermal)
                    {
                        Document paragon = Document.find(docId);
                        if(paragon!=null)
                            paragon.UpdatePrintCount();
                    }
                    break;
                case Faktura:
                    if(_printoutOptions.getPrinterType() == PrinterType.KPosnetThermal)
                    {
                        Document document =  Document.find(docId);
                        if(document!=null)
                        {
                            if(_printerConfig.getFiscalOptionsForFV())
                                document.UpdatePrintCount();
                        }
                    }
                    break;
            }
        }
        catch(Exception ex)
        {
            // A database failure is reported, but the caller's loop continues and may still send
            // the success message.
            sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorUpdateDataBase);
        }
    }

    private void sendMessage(HandlerMessage handlerMessage, String bodyMessage)
    {
        // The message's what field is the enum's numeric value, and _handler must already be set.
        Message msg = _handler.obtainMessage(handlerMessage.getValue());
        Bundle b = new Bundle();
        b.putString("TEXT", bodyMessage);
        msg.setData(b);
        _handler.sendMessage(msg);
    }

    public void setListCheckedDocuments(List<DocumentCube> listCheckedDocuments) {
        _listCheckedDocuments = listCheckedDocuments;
        // Allocates one path slot per document, so this must be called before execute.
        files = new String[_listCheckedDocuments.size()];
    }
    public void setStartOtherPrintingApp(boolean value)
    {
        _startOtherPrintingApp = value;
    }
    public void setHandler(Handler handler) {
        _handler = handler;
    }

    public void setConnection(IConnection connection) {
        _connection = connection;
    }

    public void shutdown() {
        executorService.shutdown();
    }
}
