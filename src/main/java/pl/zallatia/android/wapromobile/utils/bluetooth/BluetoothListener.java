/*
 * Keeps one Bluetooth serial link: connect, start and stop each first close whatever socket
 * exists, then report the new state. Each connect attempt runs on its own thread, and
 * mConnectThread marks which attempt is current. closeSocket clears it, so an older thread that
 * finishes later sees it is stale and neither publishes its socket nor reports failure. write and
 * read take the stream under the lock but do the I/O outside it, so a blocking write never holds
 * the monitor that stop needs.
 */
package pl.zallatia.android.wapromobile.utils.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import pl.zallatia.android.wapromobile.utils.connection.BluetoothConnection;

/**
 * Serial-port (SPP) link to a Bluetooth printer for BluetoothConnection: connect opens an RFCOMM
 * socket on a background thread, write and read go straight to its streams. State and device name
 * are reported to the handler with BluetoothConnection's message codes.
 */
public class BluetoothListener
{
    /**
     * State values go to the handler as arg1 of MESSAGE_STATE_CHANGE; STATE_LISTEN is the idle
     * state after start or after a failed connect.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String msgConnectionFailed = "Nie można połączyć z urządzeniem";

    private final Handler mHandler;
    /**
     * volatile so getState can read it without the lock while the connect thread changes it.
     */
    private volatile int mState = STATE_NONE;
    private BluetoothSocket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private Thread mConnectThread;
    /**
     * Socket still inside its blocking connect call; kept so closeSocket can close it, which makes
     * that connect call fail and lets the thread end.
     */
    private BluetoothSocket mPendingSocket;

    public BluetoothListener(Context context, Handler handler)
    {
        mHandler = handler;
    }

    public int getState()
    {
        return mState;
    }

    private void setState(int state)
    {
        mState = state;
        mHandler.obtainMessage(BluetoothConnection.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized void start()
    {
        closeSocket();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(final BluetoothDevice device)
    {
        closeSocket();
        setState(STATE_CONNECTING);
        mConnectThread = new Thread(() -> {
            BluetoothSocket socket = null;
            try
            {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                synchronized (BluetoothListener.this)
                {
                    if (mConnectThread != Thread.currentThread())
                        throw new IOException("Anulowano");
                    mPendingSocket = socket;
                }
                // Blocks until the printer answers or the attempt fails; no lock is held here, so
                // stop or a new connect can close the pending socket meanwhile.
                socket.connect();
                synchronized (BluetoothListener.this)
                {
                    if (mConnectThread != Thread.currentThread())
                        throw new IOException("Anulowano");
                    mPendingSocket = null;
                    mSocket = socket;
                    mInputStream = socket.getInputStream();
                    mOutputStream = socket.getOutputStream();
                    Message msg = mHandler.obtainMessage(BluetoothConnection.MESSAGE_DEVICE_NAME);
                    Bundle bundle = new Bundle();
                    bundle.putString(BluetoothConnection.DEVICE_NAME, device.getName());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    setState(STATE_CONNECTED);
                }
            }
            catch (IOException | SecurityException e)
            {
                // The attempt's own socket is closed even when the attempt is stale; only the
                // current attempt shows the failure toast and falls back to STATE_LISTEN.
                closeQuietly(socket);
                synchronized (BluetoothListener.this)
                {
                    if (mConnectThread != Thread.currentThread())
                        return;
                    closeSocket();
                    Message msg = mHandler.obtainMessage(BluetoothConnection.MESSAGE_TOAST);
                    Bundle bundle = new Bundle();
                    bundle.putString(BluetoothConnection.TOAST, msgConnectionFailed);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    setState(STATE_LISTEN);
                }
            }
        });
        mConnectThread.start();
    }

    public synchronized void stop()
    {
        closeSocket();
        setState(STATE_NONE);
    }

    public void write(byte[] buffer, int offset, int count) throws IOException
    {
        OutputStream out;
        synchronized (this)
        {
            // Any state but STATE_CONNECTED, including STATE_CONNECTING, is refused with
            // IOException.
            if (mState != STATE_CONNECTED)
                throw new IOException("Brak połączenia");
            out = mOutputStream;
        }
        // Runs unlocked; if closeSocket closes the socket during this write, the write fails with
        // IOException for the caller.
        out.write(buffer, offset, count);
        out.flush();
    }

    /**
     * Reads at most size bytes into bytes from index 0: 0 when nothing has arrived yet (the
     * protocols poll), -1 at end of stream or on an error.
     */
    public int read(byte[] bytes, int size)
    {
        InputStream in;
        synchronized (this)
        {
            if (mState != STATE_CONNECTED)
                return -1;
            in = mInputStream;
        }
        try
        {
            // available() keeps the call from blocking when no data waits; size must fit in bytes,
            // since InputStream.read throws IndexOutOfBoundsException otherwise and that is not
            // caught here.
            return in.available() > 0 ? in.read(bytes, 0, size) : 0;
        }
        catch (IOException e)
        {
            return -1;
        }
    }

    private synchronized void closeSocket()
    {
        // Clearing mConnectThread first marks any running attempt stale before its sockets are
        // closed.
        mConnectThread = null;
        closeQuietly(mPendingSocket);
        mPendingSocket = null;
        closeQuietly(mSocket);
        mSocket = null;
        mInputStream = null;
        mOutputStream = null;
    }

    private static void closeQuietly(BluetoothSocket socket)
    {
        if (socket == null)
            return;
        try
        {
            socket.close();
        }
        catch (IOException ignored)
        {
        }
    }
}
