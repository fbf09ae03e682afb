/*
 * Performs the same PDF preparation as an executor-backed task. execute submits doInBackground to
 * a private single-thread executor, which renders each document to a PDF file. onPostExecute then
 * merges or picks the file, loads it into memory and opens the cloud print window. Both phases run
 * on that worker thread, not the UI thread, and report only through Handler messages, so
 * setHandler must be called before execute. cancelPrintJob starts true and is cleared only by a
 * successful print, which keeps onPostExecute from acting after an error, while shutdown stops the
 * executor from taking further work.
 */
package pl.zallatia.android.wapromobile.printing.googleCloudPrint;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.itextpdf.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.printing.DocumentPrintFactory;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterFactory;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;

public class ExecCloudPrintPdfTask {

    /**
     * There is one executor per instance, and once shutdown has run, a later execute is rejected
     * by the executor with RejectedExecutionException.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final String msgDefaultErrorPreparePdf = "Przygotowanie pliku PDF nie powiodło się.\n";
    private static final String msgPreparePdfProgress = "Dokument %s z %s";
    private static final String msgSuccessPreparePdf = "Przygotowanie pliku zakończone powodzeniem.";
    private static final String msgErrorWriteToFile = "Błąd zapisu do pliku.";

    private List<DocumentCube> _listDocuments = null;
    private PrintOptionsBase _printoutOptions = null;
    private PrinterConfiguration _printerConfig = null;
    private Handler _handler = null;
    /**
     * Indexed by the 1-based document counter minus one, so files[i] belongs to the list's entry
     * at index i.
     */
    private String[] files;
    private boolean cancelPrintJob = true;


    public ExecCloudPrintPdfTask(PrintOptionsBase printoutOptions, PrinterConfiguration printerConfig,
                                 final List<DocumentCube> listDocuments) {
        _printoutOptions = printoutOptions;
        _printerConfig = printerConfig;
        _listDocuments = listDocuments;
        files = new String[listDocuments.size()];
        // The printer type is set on the options object passed in, so the caller's object carries
        // the PDF type from now on.
        _printoutOptions.setPrinterType(PrinterType.KPdfFilePrintout);
    }

    public void setHandler(Handler _handler) {
        this._handler = _handler;
    }


    public void execute() {
        // Returns at once without waiting; the submitted work's Future is discarded, so anything
        // thrown and not caught inside is kept there and never reported.
        executorService.submit(this::doInBackground);
    }

	private void doInBackground() {

        // An empty list is reported as an error up front, which also keeps onPostExecute from
        // reaching files[0].
        if (_listDocuments.isEmpty()) {
            sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
            return;
        }

        try {
            IPrinter printer = PrinterFactory.getPrinter(_printerConfig, _printoutOptions.isPrintToFile());

            int docCounter = 0;
            for (DocumentCube documentCube : _listDocuments) {
                PrintBase docPrinter = DocumentPrintFactory.getDocumentPrint(
                        documentCube.getDocumentId(), documentCube.getDocumentType(), _printoutOptions,
                        printer.getPageSize());

                docCounter++;
                sendMessage(HandlerMessage.Progress, String.format(msgPreparePdfProgress, String.valueOf(docCounter), _listDocuments.size()));
                try {
                    // A false result sets cancelPrintJob, and the check below the catch then posts
                    // the error.
                    cancelPrintJob = !printer.print(docPrinter, _printoutOptions, documentCube.getFilePath());
                    files[docCounter - 1] = documentCube.getFilePath() + ".pdf";
                } catch (FileNotFoundException e) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf + msgErrorWriteToFile);
                    cancelPrintJob = true;
                    // A missing file returns without calling onPostExecute, whereas the break
                    // below falls through to it, where cancelPrintJob being true skips all work.
                    return;
                }

                if (cancelPrintJob) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
                    break;
                }
            }
        } catch (Exception e) {
            sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
            cancelPrintJob = true;
            e.printStackTrace();
        }

        // Reached after a full loop, a break or the outer catch; only a loop in which every print
        // succeeded leaves cancelPrintJob false.
        onPostExecute();
    }

    private void onPostExecute() {

        String fileName;

        if (!cancelPrintJob) {
            try {
                fileName = Configuration.getFullPathForFileToWrite("temp_printout.pdf");
                // Example: three files are merged into temp_printout.pdf at the configured write
                // path, while one file is used directly without a merge.
                if (files.length > 1) {
                    PDFFileExporter.mergePDFFiles(files, fileName);
                } else {
                    fileName = files[0];
                }
                Log.d("PRINTING", "fileName=\"" + fileName + "\"");

                File file = new File(fileName);
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[is.available()];
                try {
                    // A read may return fewer bytes than asked for, so the offset grows by each
                    // count until the buffer is full or the stream ends; for example, a 10000-byte
                    // file might arrive as 8192 and then 1808 bytes.
                    int off = 0, n;
                    while (off < bytes.length && (n = is.read(bytes, off, bytes.length - off)) != -1) off += n;
                } catch (Exception e) {
                    System.out.println("Got exception while is -> bytearr conversion: " + e);
                    // Rethrown as IOException so that the catch below posts the error instead of
                    // the task sending on a partly read file.
                    throw new IOException(e);
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(bytes);
                bos.close();
                is.close();

                // The manager shuts the executor down on Success, but this task still goes on to
                // open the cloud print window, because shutdown does not stop work already
                // running.
                sendMessage(HandlerMessage.Success, msgSuccessPreparePdf);
                runCloudPrintActivity(bos);
            } catch (DocumentException | IOException e) {
                sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
                e.printStackTrace();
            }
        }
    }

    private void sendMessage(HandlerMessage handleMsgType, String message) {
        Message msg = _handler.obtainMessage(handleMsgType.getValue());
        Bundle b = new Bundle();
        b.putString("TEXT", message);
        msg.setData(b);
        _handler.sendMessage(msg);
    }

    /**
     * Runs on the executor thread. It stores the PDF stream under "FileToPrint" with a fixed title
     * and the application/pdf type in the application's container data, keyed by the
     * PrinterOptions window value, then opens the GoogleCloudPrint window.
     */
    private void runCloudPrintActivity(ByteArrayOutputStream bos) {

        WaproMobileApplication application = Application.getInstance().getApplication();

        EntityData resentData = new EntityData();
        Entity entity = new Entity(EntityType.Parameter.getValue());
        resentData.setValue(entity, "FileToPrint", bos);
        resentData.setValue(entity, "Title", "Dokument z androida");
        resentData.setValue(entity, "Type", "application/pdf");
        application.addContainerData(WindowType.PrinterOptions.getValue(), resentData);

        application.startActivity(WindowType.GoogleCloudPrint);
    }

    /**
     * Stops new submissions only; work already submitted still runs to the end.
     */
    public void shutdown() {
        executorService.shutdown();
    }
}
