/*
 * Prints a list of checked documents on a background thread and reports each step to the UI
 * through a Handler. doInBackground gets a printer from PrinterFactory, builds a PrintBase for
 * each DocumentCube via DocumentPrintFactory, prints it and, after each successful print, updates
 * that document's print count in AfterPrintSuccess. Every step posts a HandlerMessage whose text
 * is stored under the "TEXT" bundle key. When starting another app is enabled, onPostExecute
 * merges the collected PDF paths if there is more than one and opens the result with an
 * ACTION_VIEW intent. setHandler and setListCheckedDocuments must be called before execute, and
 * setConnection is needed unless printing to a file.
 */
package pl.zallatia.android.wapromobile.printing;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinter;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class PrintingTask extends AsyncTask<Object, Object,Object>
{
    /**
     * User-facing Polish texts; every error text is prefixed with msgDefaultErrorPrint, which ends
     * in a newline so the detail appears on its own line.
     */
    private static final String msgStartPrint = "Rozpoczęcie drukowania...";
    private static final String msgDefaultErrorPrint = "Drukowanie nie powiodło się.\n";
    private static final String msgErrorWriteToFilePrint = "Błąd zapisu do pliku.";
    private static final String msgErrorSendBytesPrint = "Problem z połączeniem.";
    private static final String msgErrorUpdateDataBase = "Problem z zapisem do bazy.";
    private static final String msgSuccessPrint = "Drukowanie zakończone powodzeniem.";
    private static final String msgPrintBodyNotDefined = "Wydruk dla tej drukarki nie jest zdefiniowany.";
    /**
     * Takes the 1-based document number and the total, e.g. the second of five documents gives
     * "Dokument 2 z 5".
     */
    private static final String MsgSendingProgress =  "Dokument %s z %s";

    /**
     * Ustawienia wydruku
     */
    private PrintOptionsBase _printoutOptions;
    /**
     * Ustawienia drukarki
     */
    private PrinterConfiguration _printerConfig;
    /**
     * Połączenie z drukarką
     */
    private IConnection _connection;
    /**
     * Lista zaznaczonych dokumentów.
     */
    private List<DocumentCube> _listCheckedDocuments = null;
    /**
     * Tablica nazw plików, do wysłania do przeglądarki PDF.
     */
    private String[] files;
    /**
     * Czy wystartować inną aplikację do przeglądania dokumnetów PDF?
     */
    private boolean _startOtherPrintingApp = false;
    /**
     * Obsługa komonikatów wysyłanych z poziomu wątku drukującego.
     */
    private Handler _handler;
    /**
     * Wyjątek wygenerowany w trakcie wydruku.
     */
    private Exception _exceptionFromPrintProcess = null;

    /**
     * Only the options and the configuration are set here; the handler, the document list and the
     * connection come from setters before execute.
     */
    public PrintingTask(PrintOptionsBase printoutOptions, PrinterConfiguration printerConfig)
    {
        super();
        _printoutOptions = printoutOptions;
        _printerConfig = printerConfig;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // Start is posted before the printer lookup, so the UI receives it even when the lookup
        // fails.
        sendMessage(HandlerMessage.Start, msgStartPrint);
        try
        {
            IPrinter printer = PrinterFactory.getPrinter(_printerConfig,_printoutOptions.isPrintToFile());
            if (printer == null)
                throw new Exception("Brak drukarki dla procesu drukowania.");

            // Must run before any print call so that a thermal printer's end-line count is already
            // in the options.
            actualizePrintOptions(printer);
            if (!_printoutOptions.isPrintToFile())
            {
                printer.setConnection(_connection);
            }

            // Ends up holding the last printed document's path, with ".pdf" appended in viewer
            // mode, and is shown in the success message.
            String filePath = "";
            boolean isError = false;
            int iterationIndex = 0;
            for (DocumentCube doc : _listCheckedDocuments)
            {
                PrintBase document = DocumentPrintFactory.getDocumentPrint(doc.getDocumentId(), doc.getDocumentType(), _printoutOptions, printer.getPageSize());
                // A document type with no layout stops the whole run without a Success message,
                // while documents already printed and counted stay that way.
                if (document == null)
                {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgPrintBodyNotDefined);
                    return null;
                }

                // Incremented before the progress message so the counter is 1-based; minus one, it
                // is also the slot in files.
                iterationIndex++;
                sendMessage(HandlerMessage.Progress, String.format(MsgSendingProgress,iterationIndex, _listCheckedDocuments.size()));

                try
                {
                    isError = !printer.print(document, _printoutOptions, doc.getFilePath());
                    filePath = doc.getFilePath();
                    if (_startOtherPrintingApp)
                    {
                        // Fills files in list order, which relies on setListCheckedDocuments
                        // having sized the array to the list.
                        files[iterationIndex - 1] = doc.getFilePath() + ".pdf";
                        filePath += ".pdf";
                    }
                }
                catch (FileNotFoundException ex)
                {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorWriteToFilePrint);
                    return null;
                }

                // A failed send stops the loop, so later documents are not printed; isError stays
                // true, so no Success is sent and null is returned.
                if (isError)
                {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorSendBytesPrint);
                    break;
                }
                else
                {
                    // The print count changes only after this document has printed successfully.
                    AfterPrintSuccess(doc.getDocumentType(), doc.getDocumentId());
                }
            }
            // Also reached for an empty list, which sends Success with an empty path and returns
            // TRUE.
            if (!isError)
            {
                sendMessage(HandlerMessage.Success, msgSuccessPrint + "\n\n" + filePath);
                return Boolean.TRUE;
            }
        }
        catch (Exception e)
        {
            // Any other exception, including a missing printer, is reported generically and kept
            // so that onPostExecute can handle it on the UI thread.
            sendMessage(HandlerMessage.Error, msgDefaultErrorPrint );
            _exceptionFromPrintProcess = e;
        }

        return null;
    }

    /**
     * Only thermal printers pass their count of trailing empty lines into the options; for other
     * printers the options are left unchanged.
     */
    private void actualizePrintOptions(IPrinter printer)
    {
        if (printer instanceof ThermalPrinter)
            _printoutOptions.setCountEndEmptyLine(((ThermalPrinter) printer).getmCountEndLine());
    }

    /**
     * Runs on the UI thread. A stored exception takes priority, and the PDF viewer is started only
     * when viewing was requested and doInBackground returned TRUE.
     */
    @Override
    protected void onPostExecute(Object o)
    {
        if (_exceptionFromPrintProcess != null)
        {
            ExceptionHandler.handleException(_exceptionFromPrintProcess);
        }
        else if (_startOtherPrintingApp && Boolean.TRUE.equals(o))
        {
            try
            {
                WaproMobileApplication app = pl.zallatia.android.wapromobile.Application.getInstance().getApplication();

                // Several files are merged into temp_printout.pdf; a single file is opened
                // directly under its own name.
                String fileName = Configuration.getFullPathForFileToWrite("temp_printout.pdf");
                if (files.length > 1)
                {
                    PDFFileExporter.mergePDFFiles(files, fileName);
                }
                else
                {
                    fileName = files[0];
                }

                Log.d("PRINTING", "fileName=\"" + fileName + "\"");

                File theFile = new File(fileName);

                // The authority, the package name plus ".provider", has to match a FileProvider
                // declared for the app, or getUriForFile throws and the exception is handled
                // below.
                Uri uri = FileProvider.getUriForFile(_printerConfig.getContext(), _printerConfig.getContext().getApplicationContext().getPackageName() + ".provider", theFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                // The read grant lets the viewer open the content URI, and NEW_TASK is required
                // because the activity is started from the application object rather than an
                // Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager manager = app.getPackageManager();
                List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                // When no installed app can show PDFs, nothing is started and no message is
                // posted.
                if (infos.size() > 0)
                {
                    app.startActivity(intent);
                }

            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
        super.onPostExecute(o);
    }

    /**
     * Updates print counters by document type. Paragon counts only on a KPosnetThermal printer,
     * Faktura also needs the FV fiscal option, the listed warehouse and order types always count,
     * and Kw and Kp go through FinancialDocument. Other types change nothing. A database failure
     * is reported but does not stop the print loop.
     */
    private void AfterPrintSuccess(Integer type, Integer currentDocumentId )
    {
        try
        {
            Document currentDocument;
            FinancialDocument currentFinDocuemnt;
            switch (DocumentType.getType(type))
            {
                case Paragon:
                    if (_printoutOptions.getPrinterType() == PrinterType.KPosnetThermal)
                    {
                        /* Opcje drukarki fiskalnej */
                        currentDocument = Document.find(currentDocumentId);
                        if (currentDocument != null)
                        {
                            currentDocument.UpdatePrintCount();
                        }
                    }
                    break;
                case Faktura:
                    if (_printoutOptions.getPrinterType() == PrinterType.KPosnetThermal )
                    {
                        /* Opcje drukarki fiskalnej */
                        currentDocument = Document.find(currentDocumentId);
                        if (currentDocument != null)
                        {
                            if (_printerConfig.getFiscalOptionsForFV())
                            {
                                currentDocument.UpdatePrintCount();
                            }
                        }
                    }
                    break;
                case Wz:
                case RO:
                case ZamowienieDost:
                case ZamowienieOdb:
                case Offer:
                case Mw:
                case Su:
                    currentDocument = Document.find(currentDocumentId);
                    if (currentDocument != null)
                    {
                        currentDocument.UpdatePrintCount();
                    }
                    break;

                case Kw:
                case Kp:
                    currentFinDocuemnt = FinancialDocument.find(currentDocumentId);
                    if (currentFinDocuemnt != null)
                    {
                        currentFinDocuemnt.UpdatePrintCount();
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorUpdateDataBase);
            ex.printStackTrace();
        }
    }

    private void sendMessage(HandlerMessage message, String text)
    {
        // The message's what value is the HandlerMessage code, and the text travels in a bundle
        // under the key "TEXT".
        Message msg = _handler.obtainMessage(message.getValue());
        Bundle b = new Bundle();
        b.putString("TEXT", text);
        msg.setData(b);
        _handler.sendMessage(msg);
    }

    /**
     * Also allocates a fresh files array of the same size, so calling it again drops previously
     * collected paths.
     */
    public void setListCheckedDocuments(List<DocumentCube> listCheckedDocuments)
    {
        this._listCheckedDocuments = listCheckedDocuments;
        files = new String[listCheckedDocuments.size()];
    }
    /**
     * Ustawia co ma się zrobić po wyprodukowaniu pliku PDF.
     * @param startOtherPrintingApp - gdy @true to zostanie uruchomiona przeglądarka pdf wygenerowanego par plików. Gdy @false to nic się dalej nie zrobi z plikiem.
     */
    public void setStartOtherPrintingApp(boolean startOtherPrintingApp)
    {
        _startOtherPrintingApp = startOtherPrintingApp;
    }

    /**
     * Must be set before execute, because the first message is posted as soon as doInBackground
     * starts.
     */
    public void setHandler(Handler handler)
    {
        _handler = handler;
    }

    public void setConnection(IConnection connection)
    {
        this._connection = connection;
    }
}
