package ZallaTia.Replication;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;

/**
 * Otwiera gniazdo TCP do serwera replikacji (adres i port z ustawień replikacji).
 */
class SocketProvider
{
    public Socket getSocket(String address, int port, Context context) throws IOException
    {
        return new Socket(address, port);
    }
}
