/*
 * Serializes outgoing replication data into one shared ByteArrayBuffer, either as single fields
 * through the append overloads or as whole rows. A row comes from a text line written by triggers
 * (buildRowMessage) or straight from a SQLite statement (sendRowMessage). Only sendRowMessage
 * writes to the server, framing the row as length:body, so setOutputStream must be called first.
 * Each row method clears the buffer before it starts.
 */
package ZallaTia.Replication;

import ZallaTia.Common.CharsetEncoder;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.SQLite3.SQLite3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Komunikat do serwera budowany we wspólnym buforze. Wartości pól: append(x, false) dopisuje
 * bajty wprost (nazwy komend, wersje, litery typów, daty); wartość kodowana to "długość:bajty"
 * (długość w bajtach UTF-8, np. "5:Adam"), a wartość pusta (null) nie dopisuje nic, więc między
 * separatorami '|' zostaje puste pole. Wiersz danych to ciąg pól, każde poprzedzone '|'.
 */
public class ServerMessage
{
    /**
     * The backing array returned by getBuffer holds valid bytes only up to getBufferLength, not up
     * to the array's length.
     */
    private final ByteArrayBuffer _buffer;
    private ServerOutputStream _outputStream;
    private final SQLite3 _database = SQLite3.getInstance();

    public ServerMessage(ByteArrayBuffer buffer)
    {
        _buffer = buffer;
    }

    public void setOutputStream(ServerOutputStream outputStream)
    {
        _outputStream = outputStream;
    }

    public byte[] getBuffer()
    {
        return _buffer.buffer();
    }

    public Integer getBufferLength()
    {
        return _buffer.length();
    }

    public void clear()
    {
        _buffer.clear();
    }

    public void append(byte value)
    {
        // Masking gives the byte's 0..255 value, which ByteArrayBuffer.append(int) stores back as
        // a single byte, so negative bytes keep their value.
        _buffer.append(value & 0xff);
    }

    public void append(String value)
    {
        append(value, true);
    }

    public void append(String value, boolean encode)
    {
        if (value == null)
        {
            return;
        }

        // Length counts encoded bytes, not characters: Łódź has 4 characters but 7 UTF-8 bytes, so
        // it is written as 7:Łódź.
        byte[] bytes = CharsetEncoder.encode(value);

        if (encode)
        {
            appendValue(bytes, bytes.length);
        }
        else
        {
            _buffer.append(bytes, 0, bytes.length);
        }
    }

    public void append(Integer value)
    {
        append(value == null ? null : value.toString(), true);
    }

    public void append(boolean value)
    {
        append(value ? "1" : "0", true);
    }

    private void appendValue(byte[] bytes, int count)
    {
        byte[] length = CharsetEncoder.encode(Integer.toString(count));
        _buffer.append(length, 0, length.length);
        _buffer.append(ProtocolSettings.LENGTH_SEPARATOR);
        _buffer.append(bytes, 0, count);
    }

    /**
     * Zamienia linię zapisaną przez wyzwalacze (wartości rozdzielone '|', pusta wartość to null)
     * na wiersz komunikatu o podanych typach kolumn.
     */
    public void buildRowMessage(List<ProtocolSettings.ReplicationTypes> types, String line)
    {
        _buffer.clear();

        String[] values = line == null ? new String[0] : line.split("\\|", -1);

        for (int i = 0; i < types.size(); i++)
        {
            _buffer.append(ProtocolSettings.COLUMN_SEPARATOR);

            // Values that are empty, or missing from the end of the line, leave an empty field;
            // values beyond types.size() are ignored.
            if (i < values.length && !values[i].isEmpty())
            {
                append(values[i], true);
            }
        }
    }

    /**
     * Wysyła bieżący wiersz zapytania jako jedną ramkę "długość:wiersz". Kolumna multimediów
     * niesie zawartość pliku tabeli (nazwa: wartości klucza + rozszerzenie), jeśli plik istnieje.
     */
    public void sendRowMessage(SynchTableInfo tableInfo, List<ProtocolSettings.ReplicationTypes> types, long statement, Integer multimediaColumnIndex, List<Integer> primaryKeyIndex, ExternalFileManager efm, File fileLock) throws IOException
    {
        _buffer.clear();

        for (int i = 0; i < types.size(); i++)
        {
            _buffer.append(ProtocolSettings.COLUMN_SEPARATOR);

            // A stored file replaces the column's database value; when no fileLock is given or the
            // file doesn't exist, the database value is sent as for any other column.
            if (multimediaColumnIndex != null && multimediaColumnIndex == i && fileLock != null)
            {
                File file = efm.getFileByFileName(fileLock, getMultimediaFileName(tableInfo, statement, primaryKeyIndex));

                if (file.exists())
                {
                    byte[] content = Files.readAllBytes(file.toPath());
                    appendValue(content, content.length);
                    continue;
                }
            }

            if (_database.isNull(statement, i))
            {
                continue;
            }

            if (types.get(i) == ProtocolSettings.ReplicationTypes.Y)
            {
                byte[] bytes = _database.getByteValue(statement, i);
                appendValue(bytes, bytes.length);
            }
            else
            {
                append(_database.getStringValue(statement, i), true);
            }
        }

        // The header counts the body's bytes, so the body |1:7|| gives the header 6:. Both parts
        // go through ServerOutputStream, which buffers and counts them but doesn't flush.
        byte[] header = CharsetEncoder.encode(_buffer.length() + ":");
        _outputStream.send(header, 0, header.length);
        _outputStream.send(_buffer.buffer(), 0, _buffer.length());
        _buffer.clear();
    }

    private String getMultimediaFileName(SynchTableInfo tableInfo, long statement, List<Integer> primaryKeyIndex)
    {
        StringBuilder name = new StringBuilder();

        // Key values are joined with '_' in primaryKeyIndex order, so keys 12 and 3 give 12_3
        // before the extension. ServerResponse.setParametersValue builds names the same way.
        for (Integer index : primaryKeyIndex)
        {
            if (name.length() > 0)
            {
                name.append('_');
            }

            name.append(_database.getStringValue(statement, index));
        }

        String extension = null;
        String extensionColumn = tableInfo.getMultimediaExtensionColumn();
        int columnCount = _database.getColumnCount(statement);

        // If several columns share the extension column's name, the last one wins; a null or empty
        // value falls back to DefaultMultimediaExtension.
        for (int i = 0; i < columnCount && extensionColumn != null; i++)
        {
            if (extensionColumn.equals(_database.getColumnName(statement, i)))
            {
                extension = _database.getStringValue(statement, i);
            }
        }

        name.append(extension == null || extension.isEmpty() ? ProtocolSettings.DefaultMultimediaExtension : extension);

        return name.toString();
    }
}
