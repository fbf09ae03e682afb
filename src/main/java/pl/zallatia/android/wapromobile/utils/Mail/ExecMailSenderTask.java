/*
 * Mails each checked document's file as its own message on one background thread and posts
 * progress to a Handler: Start, one Progress per document, then a single Success or Error. A
 * failed document does not stop the loop. Its error is appended, numbered, to one combined text
 * that goes out with the final Error. The temporary mail files are deleted after every run.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.MessagingException;

import pl.zallatia.android.wapromobile.utils.HandlerMessage;

public class ExecMailSenderTask {

    protected static final String MsgStartSending = "Rozpoczęcie wysyłania.";
    /**
     * The first %s gets the 1-based position and the second gets the list size. With three
     * documents, the second pass reports 2 of 3.
     */
    protected static final String MsgSendingProgress = "Dokument %s z %s";
    protected static final String MsgSendingSuccess = "Wysyłanie zakończone powodzeniem.";
    protected static final String MsgCannotSending = "Nie udało się wysłać dokumentu. Sprawdź konfigurację poczty.";
    protected static final String MsgCannotSendingShort = "Wystąpił błąd podczas wysyłania dokumentu %s.";

    /**
     * Put between the short error line and the exception details.
     */
    private static final String errorExtension = "\n\nSzczegóły błędu:\n ";
    private Handler _handler;
    private List<DocumentCube> _listCheckedDocuments = null;
    protected MailSenderManager _mailManager = new MailSenderManager();

    /**
     * Starts at 1 and counts up over the whole run, so each failed document gets the next number.
     */
    private int errorCount = 1;

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public void execute() {
        // Handler and list must be set first. shutdown after submit means execute works only once
        // per instance.
        executorService.submit(this::doInBackground);
        executorService.shutdown();
    }

    private Void doInBackground() {

        try {
            sendMessage(HandlerMessage.Start, MsgStartSending);
            String messageToReturn = "";
            HandlerMessage message;
            int currentNumber = 0;
            boolean successAllAttempts = true;

            for (DocumentCube documentCube : _listCheckedDocuments) {
                currentNumber++;
                message = HandlerMessage.Progress;
                sendMessage(message, String.format(MsgSendingProgress, String.valueOf(currentNumber), _listCheckedDocuments.size()));

                try {
                    List<String> filePathList = new ArrayList<>();
                    filePathList.add(documentCube.getFilePathWithExtension());
                    // A true result skips the successAllAttempts reset below. A false result falls
                    // through and records the generic configuration message.
                    if (_mailManager.SendMail(documentCube.getMails(), documentCube.getNumber(), filePathList)) {
                        continue;
                    }
                    messageToReturn = addMsgError(messageToReturn, MsgCannotSending);
                } catch (UnsupportedEncodingException unsupportedEx) {
                    messageToReturn = addMsgError(messageToReturn, MsgCannotSending + errorExtension + unsupportedEx.toString());
                } catch (MessagingException ex) {
                    // javax.mail can chain the underlying cause here, and its message is preferred
                    // as the more specific detail.
                    Exception nextException = ex.getNextException();
                    String details = nextException != null ? nextException.getMessage() : ex.getMessage();
                    messageToReturn = addMsgError(messageToReturn, String.format(MsgCannotSendingShort, documentCube.getNumber()) + errorExtension + details);
                } catch (Exception e) {
                    messageToReturn = addMsgError(messageToReturn, MsgCannotSending);
                }

                // Reached after a false return or any caught exception, so a single failure turns
                // the final report into Error.
                successAllAttempts = false;
            }

            // With an empty list the loop never runs and Success is sent.
            if (successAllAttempts)
                sendMessage(HandlerMessage.Success, MsgSendingSuccess);
            else
                sendMessage(HandlerMessage.Error, messageToReturn);
        } catch (Exception e) {
            // Failures outside the per-document try, such as a null list, end here. No Success or
            // Error message is posted then.
            ExceptionHandler.handleException(e);
        } finally {
            // Runs on every path, after the final message has been posted.
            MailSenderManager.deleteMailTemp();
        }

        return null;
    }

    private String addMsgError(String message, String text) {
        // Starting from "" with text T, this gives "1: T\n\n". A second call with U appends "2:
        // U\n\n".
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
