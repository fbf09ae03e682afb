/*
 * Prints a list of documents one after another on a fiscal printer in a background AsyncTask and
 * reports each step to a Handler. The caller must supply the document list, the Handler and the
 * connection through the setters before the task runs, because doInBackground and sendMessage use
 * those fields directly. For each document the task posts a Progress message and checks invoices
 * against the printer model and protocol. It then prints through one shared FiscalDocumentPrint
 * and, on success, raises the stored print count via AfterPrintSuccess. The first print failure
 * posts an Error and ends the task, while finishing the loop posts Success.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.util.List;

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

    public class FiscalPrintingTask extends AsyncTask<Object, Object, Object> {

        private static final String msgDefaultErrorPrint = "Drukowanie nie powiodło się.\n";
        private static final String msgStartPrint = "Rozpoczęcie drukowania...";
        private static final String msgSuccessPrint = "Drukowanie zakończone powodzeniem.";
        private static final String msgErrorUpdateDataBase = "Problem z zapisem do bazy.";
        private static final String MSG_ONLY_POSNET = "Do wydruków faktur niezbędny jest protokół Posnet";
        private static final String MSG_ONLY_THERMAL = "Do wydruków faktur niezbędny jest protokół THERMAL";
        private static final String MsgSendingProgress = "Dokument %s z %s";

        private List<DocumentCube> _listCheckedDocuments = null;
        private Handler _handler = null;
        private IConnection _connection = null;
        private PrinterConfiguration _printerConf;
        private PrinterProtocol _protocol;

        public FiscalPrintingTask(PrinterConfiguration printerConfiguration) {
            _printerConf = printerConfiguration;
            // The protocol is resolved once and stored here, so a later change to the
            // configuration's protocol does not affect this task.
            _protocol = PrinterProtocol.getType(printerConfiguration.getPrinterProtocol());
        }

        @Override
        protected Object doInBackground(Object... objects) {

            sendMessage(HandlerMessage.Start, msgStartPrint);

			try {
                // One printer object serves the whole batch, and its getMessage text is appended
                // to the error when a print returns false.
                FiscalDocumentPrint fiscalDocumentPrint = new FiscalDocumentPrint(_connection, _protocol);

                boolean cancelPrintJob = false;

                int docCounter = 1;
                // docCounter is 1-based for display, so with three documents the messages read
                // "Dokument 1 z 3" through "Dokument 3 z 3".
                int docCount = _listCheckedDocuments.size();
				
                for (DocumentCube documentCube : _listCheckedDocuments) {

					try {
                    sendMessage(HandlerMessage.Progress, String.format(MsgSendingProgress, String.valueOf(docCounter), docCount));

					// Only invoices on a KPosnetThermal printer get the model and protocol check;
					// every other combination prints directly.
					if (documentCube.getDocumentType().intValue() == DocumentType.Faktura.getValue()) {
						if (_printerConf.getPrinterType().intValue() == PrinterType.KPosnetThermal.getValue()) {
                            // An Online model with protocol value 1, or a Default model with
                            // protocol value 2, ends the whole batch before this document is sent;
                            // documents printed earlier in the loop stay printed.
                            if (_printerConf.getPrinterModel().intValue() == PrinterModel.Online.getValue() && _protocol.getValue() == 1) {
                                sendMessage(HandlerMessage.Error, MSG_ONLY_POSNET);
                                return null;
                            } else if (_printerConf.getPrinterModel().intValue() == PrinterModel.Default.getValue() && _protocol.getValue() == 2) {
                                sendMessage(HandlerMessage.Error, MSG_ONLY_THERMAL);
                                return null;
							}
							cancelPrintJob = !fiscalDocumentPrint.print(documentCube.getDocumentId());
						} else {
                            cancelPrintJob = !fiscalDocumentPrint.print(documentCube.getDocumentId());
						}
					} else {
                        cancelPrintJob = !fiscalDocumentPrint.print(documentCube.getDocumentId());
					}
					} catch (FileNotFoundException e) {
                        sendMessage(HandlerMessage.Error, msgDefaultErrorPrint);
						return null;
					}

                    if (cancelPrintJob) {
                        // A null printer message becomes an empty string, so the error then reads
                        // as the default text alone.
                        final String message = fiscalDocumentPrint.getMessage() != null ? fiscalDocumentPrint.getMessage() : "";
						String errMessage = msgDefaultErrorPrint + message;
                        sendMessage(HandlerMessage.Error, errMessage);
						return null;
                    } else {
                        // Only a printed document gets its count raised, and an Error posted from
                        // AfterPrintSuccess does not stop the loop, so Success can still follow
                        // it.
                        AfterPrintSuccess(documentCube.getDocumentId());
                    }
                    // The five-second pause is skipped after the last document, so a single
                    // document finishes without waiting.
                    if (docCounter < docCount) {
                        Thread.sleep(5000);
                    }
                    docCounter++;
                }

                // With an empty list the loop never runs, cancelPrintJob stays false, and Success
                // is still posted.
                if (!cancelPrintJob) {
                    sendMessage(HandlerMessage.Success, msgSuccessPrint);
                }
            } catch (Exception e) {
                sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + e.getMessage());
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Looks the document up again by id and skips a missing row silently; a failing lookup or
         * update posts an Error and is not rethrown.
         */
        private void AfterPrintSuccess(Integer documentId) {
            try {
                Document doc = Document.find(documentId);
                if (doc != null) {
                    doc.UpdatePrintCount();
                }
            } catch (Exception e) {
                sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorUpdateDataBase);
                e.printStackTrace();
            }
        }

        /**
         * The text goes under the "TEXT" key, which the receiving Handler reads back, and the
         * message code is the HandlerMessage value.
         */
        private void sendMessage(HandlerMessage handleMsgType, String message) {
            Message msg = _handler.obtainMessage(handleMsgType.getValue());
            Bundle b = new Bundle();
            b.putString("TEXT", message);
            msg.setData(b);
            _handler.sendMessage(msg);
        }

        public void setListCheckedDocuments(List<DocumentCube> _listCheckedDocuments) {
            this._listCheckedDocuments = _listCheckedDocuments;
        }

        public void setHandler(Handler _handler) {
            this._handler = _handler;
        }

        public void setConnection(IConnection connection) {
            _connection = connection;
        }
    }
