/*
 * Runs a single IConnection.connect call on a background thread and reports progress to a Handler.
 * It sends a Start message first, then either Error, with the connection's own message or a
 * default, or Success. Each message carries its text in a Bundle under "TEXT", and its what code
 * comes from HandlerMessage.getValue().
 */
package pl.zallatia.android.wapromobile.utils.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.wapromobile.utils.HandlerMessage;

public class ExecConnectionTask
{
    private static final String MSG_START_CONNECTION = "Łączenie z urządzeniem...";
    private static final String MSG_CANNOT_CONNECT = "Nie udało się połączyć. Spróbuj ponownie.";

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final IConnection _connection;
    private final String _deviceIpMACAddress;
    private final Handler _handler;

    public ExecConnectionTask(IConnection connection, String deviceIpMACAddress, Handler handler)
    {
       _connection = connection;
       _deviceIpMACAddress = deviceIpMACAddress;
       _handler = handler;
    }

    public void execute()
    {
        executorService.submit(this::doInBackground);
        // Shutting down right after submit lets the queued connect finish but makes the executor
        // reject new work, so each instance runs execute once.
        executorService.shutdown();
    }

    private Void doInBackground()
    {
        sendMessage(HandlerMessage.Start, MSG_START_CONNECTION);
        if(!_connection.connect(_deviceIpMACAddress))
        {
            String errorMsg = _connection.getErrorMessage();
            // A null error message means the connection gave no reason, so the generic retry text
            // is used.
            if(errorMsg == null)
               errorMsg = MSG_CANNOT_CONNECT;

            sendMessage(HandlerMessage.Error, errorMsg);
        }
        else
            sendMessage(HandlerMessage.Success,"");

        return null;
    }

    private void sendMessage(HandlerMessage handlerMessage, String message)
    {
        // obtainMessage sets the handler as the target, so sendMessage delivers on the handler's
        // Looper thread rather than on this worker.
        final Message msg = _handler.obtainMessage(handlerMessage.getValue());

        Bundle bundle = new Bundle();
        bundle.putString("TEXT", message);

        msg.setData(bundle);
        _handler.sendMessage(msg);
    }

    public void shutdown()
    {
        // Does not interrupt a connect that is already running; it only stops new submissions.
        executorService.shutdown();
    }
}
