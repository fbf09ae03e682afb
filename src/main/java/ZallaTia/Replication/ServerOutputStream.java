/*
 * Wraps the server's output stream in a 64 KiB buffer and adds each send's byte count to the
 * shared ReplicationInfo.
 */
package ZallaTia.Replication;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Strumień do serwera; każdy wysłany bajt dolicza do licznika wysłanych bajtów w ReplicationInfo.
 */
public class ServerOutputStream
{
    private final OutputStream _stream;
    private final ReplicationInfo _info;

    public ServerOutputStream(OutputStream stream, ReplicationInfo info)
    {
        _stream = new BufferedOutputStream(stream, 65536);
        _info = info;
    }

    public void send(byte[] buffer, int offset, int count) throws IOException
    {
        _stream.write(buffer, offset, count);
        // The counter grows as bytes enter the buffer, before flush actually writes them out.
        _info.increaseBytesSentCounter(count);
    }

    public void flush() throws IOException
    {
        _stream.flush();
    }
}
