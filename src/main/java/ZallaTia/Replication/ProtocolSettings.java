/*
 * Holds the constants of the replication wire format: buffer size, the single-byte markers that
 * frame records, columns, lengths and commands, the charset, and the enums for message, response
 * and value types.
 */
package ZallaTia.Replication;

public final class ProtocolSettings
{
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    public static final int MESSAGE_BUFFER_SIZE = 1024 * 1024;	    //1MB
    public static final byte RECORD_PREFIX = '|';
    public static final byte LENGTH_SEPARATOR = ':';
    public static final byte COLUMN_SEPARATOR = '|';
    public static final byte COMMAND_PREFIX = '#';
    public static final String DEFAULT_CHARSET = "UTF-8";

    public static final String DefaultMultimediaExtension = ".mto";

    /**
     * Each constant's text equals its own name, so toString matches name().
     */
    public enum MessageType
    {
        connection("connection"),
        endConnection("endConnection"),
        upload("upload"),
        endUpload("endUpload"),
        insert("insert"),
        update("update"),
        delete("delete"),
        end("end"),
        prepareDownload("prepareDownload"),
        endPrepareDownload("endPrepareDownload"),
        errorState("errorState");

        private String _value;

        MessageType(final String value)
        {
            _value = value;
        }

        public String toString()
        {
            return _value;
        }
    }

    public enum ResponseType
    {
        Data,
        ErrorState,
        Download,
        Delete,
        InsertUpdate,
        End,
        EndDownload
    }

    public enum ReplicationTypes
    {
        C, F, I, B, D, Y
    }

    private ProtocolSettings()
    {
    }
}
