package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Wraps the server stream and adds every byte read to the received-bytes counter in
 * ReplicationInfo.
 */
public class ServerInputStream {
    private final InputStream _stream;
    private final ReplicationInfo _info;

    public ServerInputStream(InputStream stream, ReplicationInfo info) {
        _stream = stream;
        _info = info;
    }

    /**
     * This method reads the next byte of data from the input stream.
     *
     * @return  the next byte of data, or <code>-1</code> if the end of the
     *          stream is reached.
     * @throws  IOException  if an I/O error occurs.
     */
    public int read() throws IOException {
        int result = _stream.read();
        // Counted even when read returns -1 at the end of the stream.
        _info.increaseBytesReceivedCounter(1);
        return result;
    }

    /**
     * Reads the given number of bytes from the input stream and stores them into
     * the buffer of <code>output</code>. The number of bytes actually read is
     * returned as an integer.
     *
     * @return     returns result count of read bytes.
     * @throws     IOException  if an I/O error occurs.
     * @throws     ReplicationException  if the number of bytes to read is bigger
     *                than the size of the output buffer.
     */
    public int readBuffer(Integer count, ByteArrayBuffer output) throws IOException, ReplicationException {
        output.clear();

        int read;
        int offset = 0;
        int remaining = count;
        byte[] buffer = output.buffer();
        int bufferSize = buffer.length;

        // The whole block must fit in the output buffer; nothing is read when it does not.
        if (count > bufferSize)
            throw new ReplicationException(Dictionary.getInstance().translate(
                "e3895c69-877f-45ee-9efe-9c42e0e67f78",
                "Zbyt ma\u0142y bufor dla odczytu danych.", ContextType.Error),
                    ReplicationState.BadResponseError);

        while (offset < count) {
            // Since count never exceeds bufferSize, this always asks for the remaining bytes. A
            // read may return fewer, so the loop repeats: 10 bytes may arrive as 4 and then 6.
            read = _stream.read(buffer, offset, Math.min(remaining, bufferSize));
            if (read == -1)
                throw new ReplicationException(Dictionary.getInstance().translate(
                    "176c4556-bfdf-452c-945b-01c9a7356fe3",
                    "Nieoczekiwany koniec strumienia.", ContextType.Error),
                        ReplicationState.ComunicationError);
            offset += read;
            remaining = count - offset;

            _info.increaseBytesReceivedCounter(read);
        }

        // Data was written straight into the backing array, so the length has to be set here for
        // output to expose it.
        output.setLength(offset);

        return offset;
    }

    /**
     * Reads the given number of bytes from the input stream and writes them into
     * the {@code File} object, using the buffer of <code>output</code>. The number
     * of bytes actually read is returned as an integer.
     *
     * @param file is a {@code File} to which read data will be written
     * @return     returns result count of read bytes.
     * @throws     IOException  if an I/O error occurs.
     */
    public int readBufferToFile(File file, Integer count, ByteArrayBuffer output) throws IOException {
        // Overwrites any existing file. The size is not limited by the buffer; the data is copied
        // in buffer-sized chunks, so 10000 bytes with a 4096 buffer arrive as 4096, 4096 and 1808.
        FileOutputStream fos = new FileOutputStream(file);
        try {

        int read;
        int offset = 0;
        int remaining = count;
        byte[] buffer = output.buffer();
        int bufferSize = buffer.length;

        while (offset < count) {
            // Only the backing array is used as scratch space, so output's length is 0 afterwards
            // and its contents should not be relied on.
            output.clear();
            read = _stream.read(buffer, 0, Math.min(remaining, bufferSize));
            if (read == -1)
                throw new EOFException();
            fos.write(buffer, 0, read);
            offset += read;
            remaining = count - offset;

            _info.increaseBytesReceivedCounter(read);
        }

        return offset;
        } finally {
            fos.close();
        }
    }

    /**
     * Reads bytes one by one from the input stream and appends them to
     * <code>output</code> until the delimiter is read. The delimiter itself is
     * not stored. It is used in reading data without pre-specified count.
     *
     * @return     returns result count of read bytes.
     * @throws     IOException  if an I/O error occurs.
     * @throws     ReplicationException  if the end of the stream is reached.
     */
    public int readUntil(byte delimiter, ByteArrayBuffer output) throws IOException, ReplicationException {
        int count = 0;
        int c;
        do {
            c = _stream.read();
            // The delimiter is counted in the result and the counter but is not stored.
            count++;
            if (c != delimiter) {
                output.append(c);
            }

            if (c == -1)
                throw new ReplicationException(Dictionary.getInstance().translate(
                    "176c4556-bfdf-452c-945b-01c9a7356fe3",
                    "Nieoczekiwany koniec strumienia.", ContextType.Error),
                        ReplicationState.ComunicationError);
        } while (c != delimiter);

        _info.increaseBytesReceivedCounter(count);
        return count;
    }

    /**
     * Reads bytes one by one from the input stream and appends them to
     * <code>output</code> until the delimiter is read or <code>responseLength</code>
     * bytes of the response have been read.
     *
     * @param delimiter delimiter which means that data reading ended
     * @param count number of bytes of the response already read
     * @param responseLength length of the response
     * @return     returns result count of read bytes.
     * @throws     IOException  if an I/O error occurs.
     * @throws     ReplicationException  if the end of the stream is reached.
     */
    public int readUntil(byte delimiter, ByteArrayBuffer output, int count, int responseLength) throws IOException, ReplicationException {
        int r = 0;
        int c;
        // The do-while always reads at least one byte, even when count has already reached
        // responseLength.
        do {
            c = _stream.read();
            r++;
            // This count is a local copy and the caller's value is not changed. Starting at 8 with
            // responseLength 10, at most 2 bytes are read.
            count++;
            if (c != delimiter) {
                output.append(c);
            }

            if (c == -1)
                throw new ReplicationException(Dictionary.getInstance().translate(
                    "176c4556-bfdf-452c-945b-01c9a7356fe3",
                    "Nieoczekiwany koniec strumienia.", ContextType.Error),
                        ReplicationState.ComunicationError);
        } while (c != delimiter && responseLength > count);

        _info.increaseBytesReceivedCounter(r);
        return r;
    }

    /**
     * Appends the already read byte <code>c</code> to <code>output</code>, then reads
     * further bytes one by one and appends them until the delimiter is read or
     * <code>responseLength</code> bytes of the response have been read.
     *
     * @param c byte that has already been read
     * @param delimiter delimiter which means that data reading ended
     * @param count number of bytes of the response already read
     * @param responseLength length of the response
     * @return     returns result count of read bytes.
     * @throws     IOException  if an I/O error occurs.
     * @throws     ReplicationException  if the end of the stream is reached.
     */
    public int readUntil(int c, byte delimiter, ByteArrayBuffer output, int count, int responseLength) throws ReplicationException, IOException {
        int r = 0;

        // c is appended even when it is the delimiter. It is not included in the result or the
        // counter because the caller has already read it.
        output.append(c);
        while (c != delimiter && responseLength > count) {
            c = _stream.read();
            r++;
            count++;

            if (c != delimiter) {
                output.append(c);
            }

            if (c == -1)
                throw new ReplicationException(Dictionary.getInstance().translate(
                    "346ab1a7-98b7-4441-a307-672ce564cc83",
                    "Nieoczekiwany koniec strumienia danych.", ContextType.Error),
                        ReplicationState.ComunicationError);
        }

        _info.increaseBytesReceivedCounter(r);
        return r;
    }
}
