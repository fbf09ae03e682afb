/*
 * Wraps the device's Bluetooth adapter as an IConnection to a printer. connect builds a
 * BluetoothListener when none exists, and that listener reports back through mHandler. connect
 * then asks the listener to connect to the MAC address and polls until it reaches state 3, which
 * isConnected treats as connected. sendBytes and readBytes go through that listener and refuse
 * with a toast when not connected. An optional broadcast receiver toasts ACL connect and
 * disconnect events, and disconnect stops and drops the listener, so the next connect starts a
 * fresh one.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;

import pl.zallatia.android.wapromobile.utils.bluetooth.BluetoothListener;

public class BluetoothConnection implements IConnection
{
    private static final String msgNotConnected = "Brak połączenia z drukarką";
    private static final String msgBluetoothNotSupported = "Bluetooth nie jest dostępny";
    private static final String msgConnectTo = "Połączono z %s";
    private static final String msgDisconnectFrom = "Rozłączono z %s";

    private Context _context = null;
    private BluetoothListener blListener = null;
    private BluetoothAdapter blAdapter = null;

    private String mConnectedDeviceName = null;
    /**
     * connect reads this as roughly seconds: it doubles it into a count of 500 ms waits.
     */
    private int _connectTimeout;
    /**
     * Tracks whether mReceiver is currently registered with _context, so it is registered and
     * unregistered at most once per cycle.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Set by registerReceiver and never cleared, so connect registers the receiver again after
     * disconnect has unregistered it.
     */
    private boolean mReceiverWanted = false;

    public BluetoothConnection(Context context)
    {
        _context = context;

        // isBluetoothEnabled, ConnectToDevice and BluetoothOff use blAdapter directly and need it
        // non-null; isBluetoothSupported reports that.
        blAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (blAdapter == null)
            Toast.makeText(context, msgBluetoothNotSupported, Toast.LENGTH_LONG).show();
    }

    public BluetoothAdapter getBluetoothAdapter()
    {
        return blAdapter;
    }

    @Override
    public boolean connect(String deviceIpMACAddress)
    {
        if (mReceiverWanted)
            registerReceiver();

        //	Inicjalizuje Bluetooth Listenera
        if(blListener == null)
        {
            // disconnect nulls blListener, so a new listener is also built on the first connect
            // after a disconnect.
            blListener = new BluetoothListener(_context, mHandler);
            startBluetoothListener();
        }

        if (isConnected() == false)
        {
            // A malformed MAC address makes getRemoteDevice throw IllegalArgumentException, which
            // propagates out of connect.
            ConnectToDevice(deviceIpMACAddress);
            int sleepTime = 500;
            // Example: _connectTimeout 10 gives 20, and the pre-decrement allows at most 19 sleeps
            // of 500 ms, about 9.5 s. A timeout of 0 gives -1, so there is no wait at all.
            int connectTimeout = _connectTimeout * 2;
            while (isConnected() == false && --connectTimeout > 0)
            {
                try
                {
                    Thread.sleep(sleepTime);
                }
                catch (InterruptedException e)
                {
                    ExceptionHandler.handleException(e);
                }
            }
        }

        // A timeout returns false, and getErrorMessage stays null for this class.
        return isConnected();
    }

    @Override
    public boolean disconnect()
    {
        stopBluetoothListener();
        if (mReceiverRegistered)
        {
            // One unregisterReceiver call removes all three filter registrations made for
            // mReceiver in registerReceiver.
            _context.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        return true;
    }

    public int getBluetoothListenerState()
    {
        // Requires a listener, so it is valid only between connect and disconnect.
        return blListener.getState();
    }

    public void startBluetoothListener()
    {
        // Starts the listener only while its state is 0; any other state leaves it as it is.
        if(blListener.getState() == 0)
            blListener.start();
    }

    public void stopBluetoothListener()
    {
        if(blListener != null)
            blListener.stop();

        // Dropping the reference makes isConnected return false until the next connect.
        blListener = null;
    }

    public boolean isBluetoothEnabled()
    {
        return blAdapter.isEnabled();
    }

    public boolean isBluetoothSupported()
    {
        return blAdapter != null;
    }

    public void ConnectToDevice(String address)
    {
       BluetoothDevice device = blAdapter.getRemoteDevice(address);
       blListener.connect(device);
    }

    public void registerReceiver()
    {
        mReceiverWanted = true;
        if (mReceiverRegistered)
            return;

        // Register for broadcasts when a device connects
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Register for broadcasts when a disconnect is requested
        IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        // Register for broadcasts when a device disconnects
        IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        
        // The same receiver is registered once per action, and onReceive tells the three apart by
        // intent action.
        _context.registerReceiver(mReceiver, filter);
        _context.registerReceiver(mReceiver, filter2);
        _context.registerReceiver(mReceiver, filter3);
        mReceiverRegistered = true;
    }

    // The BroadcastReceiver that shows a message when a device connects or disconnects
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The device extra is read before the action check and used for its name in the
            // connect and disconnect branches.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
            {
                //	Połączenie z urządzeniem
                String deviceName = device.getName();
                Toast.makeText(_context,
                    String.format(msgConnectTo, deviceName),
                    Toast.LENGTH_SHORT).show();
            }
            else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
            {
                //  Nie ma potzreby tutaj nic robić. Oczekiwanie na ACTION_ACL_DISCONNECTED
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
            {
                //	Rozłączono z urządzeniem
                String deviceName = device.getName();
                Toast.makeText(_context,
                    String.format(msgDisconnectFrom, deviceName),
                    Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Message types sent from the BluetoothListener Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothListener Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // The Handler that gets information back from the BluetoothListener
    private final Handler mHandler = new Handler()
    {
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so these messages and their toasts run on that thread.
        @Override
        public void handleMessage(Message msg)
        {
            // State changes do nothing here; connect learns of them by polling isConnected
            // instead.
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    break;
                case MESSAGE_TOAST:
                    String text = msg.getData().getString(TOAST);
                    if(mConnectedDeviceName != null)
                        text = mConnectedDeviceName + ": " + text;

                    Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public boolean isConnected()
    {
        // A null listener, for example after disconnect, counts as not connected.
        return blListener != null && blListener.getState() == 3;
    }

    @Override
	public boolean sendBytes(byte[] bytes, int size)
	{
        if(isConnected() == false)
        {
            Toast.makeText(_context, msgNotConnected, Toast.LENGTH_SHORT).show();
            return false;
        }

        if(bytes == null || bytes.length == 0) return false;
        // A size of zero or less, or one beyond the array, means the whole array is sent.
        if (size <= 0 || size > bytes.length)
            size = bytes.length;

		int packetSize = 512;

		int offset = 0;
		while(offset < size)
		{
			try
			{
                //  Dzieli bufor na paczki, ostatnia może być mniejsza
                int chunkSize = Math.min(packetSize, size - offset);
                blListener.write(bytes, offset, chunkSize);
                offset += chunkSize;

                //	Daje czas drukarce na przetworzenie danych
                Thread.sleep(5);
            }
			catch (IOException e)
			{
                ExceptionHandler.handleException(e);
				// Stops at the first failed write; packets written before it have already gone to
				// the device.
				return false;
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag so the caller can still see the interruption.
				Thread.currentThread().interrupt();
				return false;
			}
		}

		return true;
	}

    public void BluetoothOff()
    {
        // Needs a non-null adapter.
        blAdapter.disable();
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        _connectTimeout = connectTimeout;
    }

    @Override
    public int readBytes(byte[] bytes, int size) {
        if(isConnected() == false)
        {
            Toast.makeText(_context, msgNotConnected, Toast.LENGTH_SHORT).show();
            return -1;
        }
        // Returns whatever the listener reads into bytes; -1 means not connected.
        return blListener.read(bytes, size);
    }

    @Override
    public String getErrorMessage()  {
         // Always null, so ExecConnectionTask falls back to its own failure text.
         return null;
    }

    @Override
    public Context getContext() {
        return _context;
    }
}
