/*
 * Runs the same per-document mailing loop as an AsyncTask. The caller sets the handler and list
 * and starts it with AsyncTask's execute, which Android allows only once per instance. Start,
 * Progress and the final Success or Error are all posted to the Handler, not passed through
 * onProgressUpdate or onPostExecute. Errors are gathered into one numbered text, and the temporary
 * mail files are deleted in finally.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import pl.zallatia.android.wapromobile.utils.HandlerMessage;

/**
 * All three Void type arguments mean the task takes no parameters, publishes no AsyncTask progress
 * and returns no result.
 */
public class MailSenderTask extends AsyncTask<Void, Void, Void>{

    protected static final String MsgStartSending = "Rozpoczęcie wysyłania.";
    protected static final String MsgSendingProgress = "Dokument %s z %s";
    protected static final String MsgSendingSuccess = "Wysyłanie zakończone powodzeniem.";
    protected static final String MsgCannotSending = "Nie udało się wysłać dokumentu. Sprawdź konfigurację poczty.";
    protected static final String MsgCannotSendingShort = "Wystąpił błąd podczas wysyłania dokumentu %s.";

    private static final String errorExtension = "\n\nSzczegóły błędu:\n ";
    private Handler _handler;
    private List<DocumentCube> _listCheckedDocuments = null;
    /**
     * Protected, so subclasses can replace the manager that performs the actual send.
     */
    protected MailSenderManager _mailManager = new MailSenderManager();

    /**
     * Numbers the accumulated errors from 1, increasing once per failed document.
     */
    private int errorCount = 1;

    @Override
    protected Void doInBackground(Void... params) {

        try {
            sendMessage(HandlerMessage.Start, MsgStartSending);
            String messageToReturn = "";
            HandlerMessage message;
            int currentNumber = 0;
            boolean successAllAttempts = true;

            for (DocumentCube documentCube : _listCheckedDocuments) {
                currentNumber++;
                message = HandlerMessage.Progress;
                // The position is 1-based. For a five-item list, the third pass reports 3 of 5.
                sendMessage(message, String.format(MsgSendingProgress, String.valueOf(currentNumber), _listCheckedDocuments.size()));

                try {
                    List<String> filePathList = new ArrayList<>();
                    filePathList.add(documentCube.getFilePathWithExtension());
                    // Each mail has one attachment, the document's file with its extension.
                    // Returning true skips the failure flag below.
                    if (_mailManager.SendMail(documentCube.getMails(), documentCube.getNumber(), filePathList)) {
                        continue;
                    }
                    messageToReturn = addMsgError(messageToReturn, MsgCannotSending);
                } catch (UnsupportedEncodingException unsupportedEx) {
                    messageToReturn = addMsgError(messageToReturn, MsgCannotSending + errorExtension + unsupportedEx.toString());
                } catch (MessagingException ex) {
                    // The chained exception, when present, usually carries the server or transport
                    // cause, so its message replaces the outer one.
                    Exception nextException = ex.getNextException();
                    String details = nextException != null ? nextException.getMessage() : ex.getMessage();
                    messageToReturn = addMsgError(messageToReturn, String.format(MsgCannotSendingShort, documentCube.getNumber()) + errorExtension + details);
                } catch (Exception e) {
                    messageToReturn = addMsgError(messageToReturn, MsgCannotSending);
                }

                // Reached after a false return or any caught exception. One failure is enough to
                // make the final report an Error.
                successAllAttempts = false;
            }

            // An empty list sends Success because the flag is never cleared.
            if (successAllAttempts)
                sendMessage(HandlerMessage.Success, MsgSendingSuccess);
            else
                sendMessage(HandlerMessage.Error, messageToReturn);
        } catch (Exception e) {
            // Failures outside the loop's inner try, such as a null list or handler, are passed on
            // here, and no final message is posted.
            ExceptionHandler.handleException(e);
        } finally {
            // Cleanup runs whether sending succeeded, partly failed or threw.
            MailSenderManager.deleteMailTemp();
        }

        return null;
    }

    private String addMsgError(String message, String text) {
        // With "" and text T this yields "1: T\n\n". The next failure appends "2: ..." below it.
        message += errorCount++ + ": " + text + "\n\n";
        return message;
    }

    private void sendMessage(HandlerMessage hMessage, String messageToReturn) {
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
}
