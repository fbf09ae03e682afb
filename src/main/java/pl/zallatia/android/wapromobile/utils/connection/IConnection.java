package pl.zallatia.android.wapromobile.utils.connection;

import android.content.Context;

/**
 * A link to a printer (WifiConnection over TCP, BluetoothConnection over RFCOMM) that the printing
 * and fiscal-printing code writes bytes to and reads replies from.
 */
public interface IConnection
{
    boolean connect(String deviceIpMACAddress);

    boolean disconnect();

    boolean isConnected();

    boolean sendBytes(byte[] bytes, int size);

    int readBytes(byte[] bytes, int size);

    String getErrorMessage();

    Context getContext();

    void setConnectTimeout(int connectTimeout);
}
