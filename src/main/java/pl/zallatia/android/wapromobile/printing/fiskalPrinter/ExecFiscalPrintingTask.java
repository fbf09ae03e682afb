/*
 * Prints a list of selected documents on a fiscal printer, one after another, on a single
 * background thread. Progress and results go back to the caller as Handler messages. The handler,
 * connection and document list must be set through the setters before execute(), because the
 * background run reads all three. After each document prints successfully, its print count is
 * updated in the database, and the run pauses five seconds before the next document.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterModel;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.prints.FiscalDocumentPrint;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class ExecFiscalPrintingTask {
    private List<DocumentCube> _listCheckedDocuments = null;
    private Handler _handler = null;
    private IConnection _connection = null;

    private PrinterConfiguration _printerConf;
    private PrinterProtocol _protocol;

    private static final String MSG_ONLY_POSNET = "Do wydruków faktur niezbędny jest protokół Posnet";
    private static final String MSG_ONLY_THERMAL = "Do wydruków faktur niezbędny jest protokół THERMAL";

    private static final String MsgSendingProgress = "Dokument %s z %s";
    private static final String msgStartPrint = "Rozpoczęcie drukowania...";
    private static final String msgSuccessPrint = "Drukowanie zakończone powodzeniem.";
    private static final String msgDefaultErrorPrint = "Drukowanie nie powiodło się.\n";
    private static final String msgErrorUpdateDataBase = "Problem z zapisem do bazy.";

    /**
     * With a single-thread executor, repeated execute() calls are queued and run one after
     * another, never in parallel.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public ExecFiscalPrintingTask(PrinterConfiguration printerConf) {
        _printerConf = printerConf;
        // The protocol is resolved once here and used both to build the print object and for the
        // invoice protocol checks.
        _protocol = PrinterProtocol.getType(printerConf.getPrinterProtocol());
    }

    public void execute() {
        // Returns at once, so every message the caller receives is sent from the executor thread.
        executorService.submit(this::doInBackground);
    }

    private void doInBackground() {
        sendMessage(HandlerMessage.Start, msgStartPrint);
        try {
            FiscalDocumentPrint fiscalPrint = new FiscalDocumentPrint(_connection, _protocol);

            // iPosition is a 1-based counter, so three documents report "Dokument 1 z 3", then
            // "Dokument 2 z 3", then "Dokument 3 z 3".
            int iPosition = 0;
            int listSize = _listCheckedDocuments.size();
            boolean printError = false;

            for (DocumentCube index : _listCheckedDocuments) {
                iPosition += 1;
                sendMessage(HandlerMessage.Progress, String.format(MsgSendingProgress, String.valueOf(iPosition), listSize));

                boolean printingComplete;
                try {
                    // For an invoice on a KPosnetThermal printer, the model and protocol must
                    // match. The Online model with protocol value 1, or the Default model with
                    // protocol value 2, ends the whole run with an error and no success message.
                    // Documents printed earlier keep their updated counts.
                    if ((index.getDocumentType() == DocumentType.Faktura.getValue()) && _printerConf.getPrinterType() == PrinterType.KPosnetThermal.getValue()) {
                        if (_printerConf.getPrinterModel() == PrinterModel.Online.getValue() && _protocol.getValue() == 1) {
                            sendMessage(HandlerMessage.Error, MSG_ONLY_POSNET);
                            return;
                        } else if (_printerConf.getPrinterModel() == PrinterModel.Default.getValue() && _protocol.getValue() == 2) {
                            sendMessage(HandlerMessage.Error, MSG_ONLY_THERMAL);
                            return;
                        }
                        printingComplete = fiscalPrint.print(index.getDocumentId());
                    } else {
                        printingComplete = fiscalPrint.print(index.getDocumentId());
                    }

                } catch (FileNotFoundException ex) {
                    // A missing file ends the run with only the generic error text.
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint);
                    return;
                }

                // The first failed document stops the loop. printError then suppresses the success
                // message, and the printer's own message is appended when it has one.
                if (printingComplete == false) {
                    printError = true;
                    String serverErrorMessage = (fiscalPrint.getMessage() != null) ? fiscalPrint.getMessage() : "";
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + serverErrorMessage);
                    break;
                }

                // A database failure in this step sends an Error message, but the loop goes on and
                // can still end with Success.
                AfterPrintSuccess(index.getDocumentId());

                // The pause runs only between documents, never after the last one. An interruption
                // during it lands in the outer catch.
                if (iPosition < listSize) // przerwa przed kolejnym dokumentem
                    Thread.sleep(5000);
            }
            if (!printError)
                sendMessage(HandlerMessage.Success, msgSuccessPrint);
        } catch (Exception ex) {
            // Any other failure, such as one from the print object, also lands here and is
            // reported with the exception's message text.
            String errorMessage = msgDefaultErrorPrint + ex.getMessage();
            sendMessage(HandlerMessage.Error, errorMessage);
            ex.printStackTrace();
        }
    }

    private void AfterPrintSuccess(Integer documentId) {
        try {
            // If no document is found for the id, the update is skipped without any message.
            Document doc = Document.find(documentId);
            if (doc != null) {
                doc.UpdatePrintCount();
            }
        } catch (Exception ex) {
            sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorUpdateDataBase);
            ex.printStackTrace();
        }
    }


    private void sendMessage(HandlerMessage messageType, String message) {
        // The message code is the enum's value and the text travels in the Bundle under the key
        // "TEXT", which the receiving handler has to read.
        Message m = _handler.obtainMessage(messageType.getValue());
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", message);
        m.setData(bundle);
        _handler.sendMessage(m);
    }

    public void setListCheckedDocuments(List<DocumentCube> listCheckedDocuments) {
        this._listCheckedDocuments = listCheckedDocuments;
    }

    public void setHandler(Handler handler) {
        this._handler = handler;
    }

    public void setConnection(IConnection connection) {
        this._connection = connection;
    }

    public void shutdown() {
        // Stops new submissions; a task that has already been submitted still runs to its end.
        executorService.shutdown();
    }
}
