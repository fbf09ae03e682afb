/*
 * Implements IConnection over a plain TCP socket to a network printer addressed as "host:port".
 * connect opens the socket and wraps its streams, sendBytes and readBytes use those streams, and
 * disconnect closes all three. Host and I/O failures are kept as a user-facing message that
 * getErrorMessage returns to callers such as ExecConnectionTask.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class WifiConnection implements IConnection
{
    private static final String WRONG_HOST_ERROR_MESSAGE = "Sprawdź poprawność adresu IP oraz portu drukarki.\nSprawdź, czy drukarka jest włączona i podłączona do sieci Wi-Fi.";

    private Socket mSocket;
    private DataOutputStream mDataOutputStream = null;
    private DataInputStream mDataInputStream = null;
    private String mErrorMessage = null;

    public WifiConnection(Context context) {

    }

    @Override
    public boolean connect(String deviceIpMACAddress)
    {
        // Clearing first keeps an error from an earlier attempt from being reported for this one.
        mErrorMessage = null;
        boolean result = false;

        try
        {
            // Example: "host:9100" gives host "host" and port 9100. Input without a colon throws
            // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException;
            // both land in the generic catch.
            String[] tmpHostParts = deviceIpMACAddress.split(":");
            String host = tmpHostParts[0] == null ? "0.0.0.0" : tmpHostParts[0];
            int port = tmpHostParts[1] != null ? Integer.valueOf(tmpHostParts[1]) : 9100;
           
            // The constructor resolves the host and blocks until the TCP connection succeeds or
            // fails.
            mSocket = new Socket(host, port);
            mDataOutputStream = new DataOutputStream(mSocket.getOutputStream());
            mDataInputStream = new DataInputStream(mSocket.getInputStream());
            result = true;
        }
        catch (UnknownHostException e)
        {
            // Unknown host, socket and other I/O failures all map to the same message about the
            // printer's IP address, port and network.
            handleException(WRONG_HOST_ERROR_MESSAGE);
        }
        catch (SocketException e)
        {
            handleException(WRONG_HOST_ERROR_MESSAGE);
        }
        catch (IOException e)
        {
            handleException(WRONG_HOST_ERROR_MESSAGE);
        }
        catch (Exception e)
        {
            // Other exceptions go to the shared handler but leave mErrorMessage null, so
            // ExecConnectionTask shows its default text.
            ExceptionHandler.handleException(e);
        }

        return result;
    }

    private void handleException(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    @Override
    public boolean disconnect()
    {
        mErrorMessage = null;

        try
        {
            // Each close has its own try, so a failure on one stream does not skip closing the
            // rest.
            if (mDataOutputStream != null)
            {
                mDataOutputStream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            if (mDataInputStream != null)
            {
                mDataInputStream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            if (mSocket != null)
            {
                mSocket.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // True when the socket is now closed, or when no socket was ever opened.
        return mSocket != null ? mSocket.isClosed() : true;
    }

    @Override
    public boolean isConnected()
    {
        // Requires connect to have created mSocket.
        return mSocket.isConnected() && !mSocket.isClosed();
    }

    @Override
    public boolean sendBytes(byte[] bytes, int size)
    {
        boolean result = true;
        try
        {
            // Writes every element of bytes in one call, whatever size says; an I/O error returns
            // false.
            mDataOutputStream.write(bytes);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public int readBytes(byte[] bytes, int size)
    {
        int result = 0;
        try
        {
            // Fills bytes from index 0 with at most size bytes. It returns the count, 0 when nothing
            // has arrived yet (the protocols poll, as over Bluetooth), or -1 at end of stream or on
            // an I/O error.
            result = mDataInputStream.available() > 0 ? mDataInputStream.read(bytes, 0, size) : 0;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    @Override
    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    @Override
    public Context getContext() {
        // Returns no Context.
        return null;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {

    }
}
