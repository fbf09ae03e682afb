/*
 * Reads one framed server response at a time and tracks in _remaining how many bytes of the frame
 * are left. parseResponseType must run first for every frame: it consumes the first byte and then
 * either reads the whole command or returns Data with the row still unread. setParametersValue
 * then reads the row's fields and binds them to a SQLite statement, saving multimedia content to a
 * file. The shared buffer holds command text, length digits and field values in turn.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.SQLite3.SQLite3;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Odpowiedź serwera. Po nagłówku "długość:" (odczytanym przez SocketService) ramka zawiera komendę
 * "#nazwa|wartość" (errorState|kod|komunikat, download|data, delete|tabela, insertUpdate|tabela,
 * end, endDownload) albo wiersz danych: pola poprzedzone '|', każde "długość:bajty" lub puste
 * (null). Wiersz zostaje w strumieniu, dopóki setParametersValue nie podepnie go do zapytania.
 */
public class ServerResponse
{
    private final ByteArrayBuffer _buffer;
    private final SQLite3 _database = SQLite3.getInstance();
    private ServerInputStream _inputStream;
    private String _commandValue;
    /**
     * read() refuses to go past this count, and setParametersValue requires each row to use it up
     * exactly.
     */
    private int _remaining;

    public ServerResponse(ByteArrayBuffer buffer)
    {
        _buffer = buffer;
    }

    public void setInputStream(ServerInputStream inputStream)
    {
        _inputStream = inputStream;
    }

    public String getCommandValue()
    {
        return _commandValue;
    }

    public ProtocolSettings.ResponseType parseResponseType(ReplicationInfo info, Integer length) throws IOException, ReplicationException
    {
        _commandValue = null;
        _remaining = length;

        // The first byte decides the kind of frame: a record prefix leaves the rest of the row for
        // setParametersValue, and any byte other than a command prefix makes the frame malformed.
        int c = read();

        if (c == ProtocolSettings.RECORD_PREFIX)
        {
            return ProtocolSettings.ResponseType.Data;
        }

        if (c != ProtocolSettings.COMMAND_PREFIX)
        {
            throw badResponse();
        }

        _buffer.clear();
        if (_remaining > 0)
        {
            // The rest of the command frame is read into the buffer in one call without going
            // through read(), so _remaining is zeroed by hand.
            _inputStream.readBuffer(_remaining, _buffer);
        }
        _remaining = 0;

        String text = new String(_buffer.buffer(), 0, _buffer.length(), StandardCharsets.UTF_8);
        // Only the first separator splits the text: errorState|17|text gives the command
        // errorState and the value 17|text, and a command with no separator gets a null value.
        int separator = text.indexOf(ProtocolSettings.COLUMN_SEPARATOR);
        String command = separator < 0 ? text : text.substring(0, separator);
        _commandValue = separator < 0 ? null : text.substring(separator + 1);

        switch (command)
        {
            case "errorState":
                return parseErrorState(info);
            case "download":
                return ProtocolSettings.ResponseType.Download;
            case "delete":
                return ProtocolSettings.ResponseType.Delete;
            case "insertUpdate":
                return ProtocolSettings.ResponseType.InsertUpdate;
            case "end":
                return ProtocolSettings.ResponseType.End;
            case "endDownload":
                return ProtocolSettings.ResponseType.EndDownload;
            default:
                throw badResponse();
        }
    }

    /**
     * Kod 0 to potwierdzenie; ostrzeżenie (Warning) trafia do informacji o replikacji; każdy inny
     * kod kończy replikację wyjątkiem z tym stanem i komunikatem serwera.
     */
    private ProtocolSettings.ResponseType parseErrorState(ReplicationInfo info) throws ReplicationException
    {
        // A missing value becomes an empty string, which fails parseInt, so an errorState frame
        // without a code is rejected like any non-numeric code.
        String value = _commandValue == null ? "" : _commandValue;
        int separator = value.indexOf(ProtocolSettings.COLUMN_SEPARATOR);
        String code = separator < 0 ? value : value.substring(0, separator);
        String message = separator < 0 ? null : value.substring(separator + 1);
        ReplicationState state;

        try
        {
            state = ReplicationState.getState(Integer.parseInt(code.trim()));
        }
        catch (NumberFormatException e)
        {
            throw badResponse();
        }

        if (state == null)
        {
            state = ReplicationState.UnknownError;
        }

        if (state == ReplicationState.Warning)
        {
            info.setMessage(message);
        }
        else if (state != ReplicationState.Ok)
        {
            if (message == null || message.isEmpty())
            {
                // Without server text, the message becomes a translated generic error with the
                // numeric state appended in parentheses.
                message = Dictionary.getInstance().translate("5d0ae8a5-3d2b-4b8e-9c55-2f1f6a3e0c11", "Błąd serwera replikacji.", ContextType.Error) + " (" + state.getValue() + ")";
            }

            throw new ReplicationException(message, state);
        }

        return ProtocolSettings.ResponseType.ErrorState;
    }

    /**
     * Podpina kolejne pola wiersza jako parametry 1..n zapytania. Zawartość kolumny multimediów
     * zapisuje do pliku w katalogu fileLock (nazwa: wartości klucza + rozszerzenie z kolumny
     * rozszerzenia lub domyślne), a w kolumnie zostawia null.
     */
    public void setParametersValue(long statement, List<ProtocolSettings.ReplicationTypes> types, SynchTableInfo tableInfo, Integer multimediaColumnIndex, Integer multimediaExtensionColumnIndex, List<Integer> primaryKeyIndex, File fileLock, ExternalFileManager efm) throws IOException, ReplicationException
    {
        int count = types.size();
        String[] keyValues = new String[count];
        String extension = null;
        File multimediaFile = null;

        for (int i = 0; i < count; i++)
        {
            // Statement parameters are 1-based, while column and key indices are 0-based.
            int index = i + 1;
            // Once the frame is used up, every remaining column binds null. For example, the row
            // |4:Adam| with two columns binds Adam and then null.
            int c = _remaining > 0 ? read() : ProtocolSettings.COLUMN_SEPARATOR;

            // A separator read at once means the field is empty, which is how null is sent; that
            // separator also starts the next field.
            if (c == ProtocolSettings.COLUMN_SEPARATOR)
            {
                _database.bindNullValue(statement, index);
                continue;
            }

            if (!Character.isDigit(c))
            {
                throw badResponse();
            }

            _buffer.clear();
            _buffer.append(c);
            // Reads the decimal length one digit at a time up to the length separator; any other
            // character is a bad response.
            while ((c = read()) != ProtocolSettings.LENGTH_SEPARATOR)
            {
                if (!Character.isDigit(c))
                {
                    throw badResponse();
                }
                _buffer.append(c);
            }

            int valueLength = IntegerParser.getIntValue(_buffer.buffer(), 0, _buffer.length());

            // The declared length can't exceed what is left of the frame, so a wrong length cannot
            // read into the next frame.
            if (valueLength > _remaining)
            {
                throw badResponse();
            }

            // Multimedia content streams to a temporary file instead of the buffer, and the column
            // is bound null. The file is renamed only after the loop, because key and extension
            // values may come later in the row.
            if (multimediaColumnIndex != null && multimediaColumnIndex == i && fileLock != null)
            {
                multimediaFile = new File(fileLock, "download.tmp");
                _inputStream.readBufferToFile(multimediaFile, valueLength, _buffer);
                _database.bindNullValue(statement, index);
            }
            else
            {
                _inputStream.readBuffer(valueLength, _buffer);
                // bind reads the shared buffer, so it has to run right after readBuffer and before
                // the buffer is reused.
                bind(statement, index, types.get(i));

                if (primaryKeyIndex != null && primaryKeyIndex.contains(i))
                {
                    keyValues[i] = new String(_buffer.buffer(), 0, valueLength, StandardCharsets.UTF_8);
                }

                if (multimediaExtensionColumnIndex != null && multimediaExtensionColumnIndex == i)
                {
                    extension = new String(_buffer.buffer(), 0, valueLength, StandardCharsets.UTF_8);
                }
            }
            // _remaining is private to this class, so readBuffer cannot lower it and the value
            // length is subtracted here. The next byte must then be a separator unless the frame
            // has ended.
            _remaining -= valueLength;

            if (_remaining > 0 && read() != ProtocolSettings.COLUMN_SEPARATOR)
            {
                throw badResponse();
            }
        }

        // Bytes left after the last column mean the row has more fields than types.
        if (_remaining > 0)
        {
            throw badResponse();
        }

        if (multimediaFile != null)
        {
            StringBuilder name = new StringBuilder();

            for (Integer keyIndex : primaryKeyIndex)
            {
                if (name.length() > 0)
                {
                    name.append('_');
                }
                // Keys and extension form the same pattern as ServerMessage's upload names, so
                // keys 12 and 3 give 12_3 followed by the extension.
                name.append(keyValues[keyIndex]);
            }

            name.append(extension == null || extension.isEmpty() ? ProtocolSettings.DefaultMultimediaExtension : extension);

            File target = efm.getFileByFileName(fileLock, name.toString());
            // Any existing file is deleted first so that the rename puts the new content in its
            // place.
            target.delete();
            multimediaFile.renameTo(target);
        }
    }

    private void bind(long statement, int index, ProtocolSettings.ReplicationTypes type) throws ReplicationException
    {
        byte[] data = _buffer.buffer();
        int length = _buffer.length();

        try
        {
            switch (type)
            {
                case Y:
                    _database.bindBlobValue(statement, index, data, 0, length);
                    break;
                case I:
                    // Only values that fit in 32 bits go to bindIntValue. 42 binds as the int 42,
                    // while 3000000000 changes when cast to int, so its original text is bound
                    // instead.
                    long value = Long.parseLong(new String(data, 0, length, StandardCharsets.US_ASCII).trim());
                    if (value == (int) value)
                        _database.bindIntValue(statement, index, (int) value);
                    else
                        _database.bindBlobStringValue(statement, index, data, 0, length);
                    break;
                case F:
                    _database.bindDoubleValue(statement, index, Double.parseDouble(new String(data, 0, length, StandardCharsets.US_ASCII).trim()));
                    break;
                case B:
                    String flag = new String(data, 0, length, StandardCharsets.US_ASCII).trim();
                    _database.bindIntValue(statement, index, flag.equals("1") || flag.equalsIgnoreCase("true") ? 1 : 0);
                    break;
                default:
                    _database.bindBlobStringValue(statement, index, data, 0, length);
                    break;
            }
        }
        catch (NumberFormatException e)
        {
            throw badResponse();
        }
    }

    private int read() throws IOException, ReplicationException
    {
        // Refusing to read once _remaining reaches zero keeps every parse step inside the current
        // frame.
        if (_remaining <= 0)
        {
            throw badResponse();
        }

        int c = _inputStream.read();

        if (c == -1)
        {
            throw new ReplicationException(Dictionary.getInstance().translate("176c4556-bfdf-452c-945b-01c9a7356fe3", "Nieoczekiwany koniec strumienia.", ContextType.Error), ReplicationState.ComunicationError);
        }

        _remaining--;
        return c;
    }

    private ReplicationException badResponse()
    {
        return new ReplicationException(Dictionary.getInstance().translate("373d6561-869b-40cb-90ab-04fad616a343", "Bad answer error.", ContextType.Error), ReplicationState.BadResponseError);
    }
}
