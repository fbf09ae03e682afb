/*
 * Declares the channel the replication code talks to the server through. It is opened with the
 * settings, progress info and Android context, exchanges data through the wrapped input and output
 * streams, and is then flushed and closed.
 */
package ZallaTia.Replication;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Kanał komunikacji z serwerem replikacji.
 */
interface ICommunicationService
{
    void open(ReplicationSettings settings, ReplicationInfo info, Context context) throws ReplicationException;

    void close() throws IOException;

    void flush() throws IOException;

    ServerInputStream getInputStream();

    ServerOutputStream getOutputStream();

    ProtocolSettings.ResponseType readResponseType(ServerResponse response) throws ReplicationException, NumberFormatException, UnsupportedEncodingException;

    void sendLine(ServerMessage message) throws ReplicationException;

    void sendLine(ServerMessage message, boolean writeHeader) throws ReplicationException;
}
