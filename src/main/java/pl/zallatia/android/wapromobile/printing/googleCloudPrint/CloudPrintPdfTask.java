/*
 * Renders a list of documents to PDF files on an AsyncTask background thread, then merges them
 * when there are several, reads the result into memory and opens the cloud print window with it.
 * doInBackground builds one printer from the configuration and asks DocumentPrintFactory for a
 * print builder for each document. It writes each file and records its path plus ".pdf" in files
 * at the document's position. cancelPrintJob, shared by both phases, starts true and turns false
 * only after a document prints, so onPostExecute does nothing when no document printed or a
 * failure was recorded. Messages go to the Handler given through setHandler, which must be set
 * before execution.
 */
package pl.zallatia.android.wapromobile.printing.googleCloudPrint;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;

import android.os.AsyncTask;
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

public class CloudPrintPdfTask extends AsyncTask<Object, Object, Object> {

    private static final String msgDefaultErrorPreparePdf = "Przygotowanie pliku PDF nie powiodło się.\n";
    private static final String msgPreparePdfProgress = "Dokument %s z %s";
    private static final String msgSuccessPreparePdf = "Przygotowanie pliku zakończone powodzeniem.";
    private static final String msgErrorWriteToFile = "Błąd zapisu do pliku.";

    private List<DocumentCube> _listDocuments = null;
    private PrintOptionsBase _printoutOptions = null;
    private PrinterConfiguration _printerConfig = null;
    private Handler _handler = null;
    /**
     * Holds one slot per document, filled in list order; a slot stays null if processing stops
     * before its document.
     */
    private String[] files;
    private boolean cancelPrintJob = true;

    public CloudPrintPdfTask(PrintOptionsBase printoutOptions, PrinterConfiguration printerConfig,
                             final List<DocumentCube> listDocuments) {
        _printoutOptions = printoutOptions;
        _printerConfig = printerConfig;
        _listDocuments = listDocuments;
        files = new String[listDocuments.size()];
        // The printer type is set on the options object passed in, not on a copy made here.
        _printoutOptions.setPrinterType(PrinterType.KPdfFilePrintout);
    }

    public void setHandler(Handler _handler) {
        this._handler = _handler;
    }

    @Override
    protected Object doInBackground(Object... objects) {

        try {
            IPrinter printer = PrinterFactory.getPrinter(_printerConfig, _printoutOptions.isPrintToFile());
 
            int docCounter = 0;
            for (DocumentCube documentCube : _listDocuments) {
                // The builder is created before the progress message, so a factory failure jumps
                // to the outer catch without a Progress message for that document.
                PrintBase docPrinter = DocumentPrintFactory.getDocumentPrint(
                        documentCube.getDocumentId(), documentCube.getDocumentType(), _printoutOptions,
                        printer.getPageSize());
				
                docCounter++;
                sendMessage(HandlerMessage.Progress, String.format(msgPreparePdfProgress, String.valueOf(docCounter), _listDocuments.size()));
                try {
					// A false result marks the job cancelled. The path is still recorded, and the
					// check below then ends the task.
					cancelPrintJob = !printer.print(docPrinter, _printoutOptions, documentCube.getFilePath());
					// Example: the first document with path P leaves P.pdf in files[0].
					files[docCounter - 1] = documentCube.getFilePath() + ".pdf";
                } catch (FileNotFoundException e) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf + msgErrorWriteToFile);
					cancelPrintJob = true;
					return null;
				}
				
                // Returning here leaves cancelPrintJob true, so onPostExecute skips all work and
                // no Success is sent.
                if (cancelPrintJob) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
                    return null;
                }
            }
        } catch (Exception e) {
            sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
            cancelPrintJob = true;
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs on the UI thread after doInBackground. With two or more files they are merged into
     * temp_printout.pdf under the configured write path, while a single file is used as it is.
     */
    @Override
    protected void onPostExecute(Object result) {
		
		String fileName;
    	
		if (!cancelPrintJob) {
			try {
					fileName = Configuration.getFullPathForFileToWrite("temp_printout.pdf");
					if(files.length>1) {
						PDFFileExporter.mergePDFFiles(files, fileName);
						} else {
						fileName = files[0];
					}
				Log.d("PRINTING", "fileName=\"" + fileName + "\"");

				File file = new File(fileName);
				InputStream is = new FileInputStream(file);
				byte[] bytes = null;
				try {
					// The buffer is sized from available() before reading, and the loop then reads
					// until the stream reports its end.
					int size = is.available();
					bytes = new byte[size];
					while(is.read(bytes) != -1);
				} catch (Exception e) {
					System.out.println("Got exception while is -> bytearr conversion: " + e);
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream( );
				bos.write( bytes );
				bos.close();
				is.close();

				sendMessage(HandlerMessage.Success, msgSuccessPreparePdf);
				runCloudPrintActivity(bos);
			} catch (DocumentException e) {
                sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
                e.printStackTrace();
            } catch (IOException e) {
                sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
                e.printStackTrace();
            }
        }

        super.onPostExecute(result);

    }

    private void sendMessage(HandlerMessage handleMsgType, String message) {
        Message msg = _handler.obtainMessage(handleMsgType.getValue());
        Bundle b = new Bundle();
        b.putString("TEXT", message);
        msg.setData(b);
        _handler.sendMessage(msg);
    }

    /**
     * Hands the PDF stream, a fixed title and the application/pdf type to the application's
     * container data, keyed by the PrinterOptions window value, then starts the GoogleCloudPrint
     * window, which reads them from there.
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
}
