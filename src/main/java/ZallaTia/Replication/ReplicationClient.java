/*
 * Runs one replication session between the local SQLite database and a replication server over a
 * line-based protocol whose lines start with '#' and separate fields with '|'. start stores the
 * settings and queues initialize, connect, upload, download and endReplication, then a closing
 * task, on the database write executor. Each step after initialize runs only while _info's state
 * is still Ok. Errors go through parseException, which keeps the first error state, reports it to
 * the server and notifies the listener. Upload sends each upload table's logged inserts, updates
 * and deletes; download applies the server's delete and insert/update blocks inside one SQLite
 * transaction and commits pending files only after that transaction commits.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Common.ValueEncoder;
import ZallaTia.SQLite3.SQLite3;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Klient replikacji danych.
 */
public class ReplicationClient
{
    /**
     * Set by start before any queued task runs; initialize and connect read the protocol versions,
     * replication type and connection fields from it.
     */
    private ReplicationSettings _settings;
    private OnReplicationInfoListener _onInfoEvent = null;
    /**
     * Replaced with a new instance by each initialize; its state decides whether later queued
     * steps run, and it is what the listener receives.
     */
    private ReplicationInfo _info;
    private ICommunicationService _comunicationService;
    private IDataService _dataService;

    private final Context _context;
    private final ExternalFileManager _fileManager;

    /**
     * Upload-enabled tables ordered by name; all three upload passes walk this same list by index.
     */
    private List<SynchTableInfo> _uploadTables;
    /**
     * Download-enabled tables, filtered by replication type in initialize; used both for the
     * prepareDownload request and for name lookups while applying server blocks.
     */
    private List<SynchTableInfo> _downloadTables;
    /**
     * Null means the SynchInfo check in initialize found the last sync start equal to the epoch
     * timestamp; connect sends "true" in that case and "false" otherwise.
     */
    private Object _isEmpty = null;

    /**
     * One buffer passed to SocketService, ServerResponse and ServerMessage, so all three work on
     * the same bytes; it is cleared before several outgoing messages are built.
     */
    private final ByteArrayBuffer _buffer = new ByteArrayBuffer(1048576); //MB

    private ServerResponse _response;
    private ServerMessage _message;
    /**
     * Reused for SQL text and row lines; each use resets its length to 0 first, so it must not be
     * shared across concurrent calls.
     */
    private final StringBuilder _builder = new StringBuilder();
    /**
     * Volatile because abort is called from the caller's thread while the queued steps read the
     * flag on the executor thread.
     */
    private volatile boolean _userCanBreak;
    /**
     * Passed to the data service's afterUpload once the upload step has finished.
     */
    private UUID _currentSessionLogId;
    private SQLite3 _database;

    /**
     * Stan replikacji.
     *
     * @return Informacje o replikacji.
     */
    public ReplicationInfo getInfo()
    {
        return _info;
    }

    /**
     * Konstruktor klienta replikacji.
     *
     * @param applicationContext Kontekst aplikacji klienta.
     */
    public ReplicationClient(Context applicationContext)
    {
        // Only stores the context and takes the shared file manager; settings, services and the
        // database are created later by initialize.
        _context = applicationContext;
        _fileManager = ExternalFileManager.getInstance();
    }

    /**
     * Przerwanie replikacji.
     */
    public final void abort()
    {
        // Only sets a flag; the running step stops at its next checkUserBreakFlag call, which
        // throws a UserBreakError that parseException then records.
        _userCanBreak = true;
    }

    /**
     * Sets the current table name, increments the upload or download table counter, and notifies
     * the listener, so every table boundary produces one progress event.
     */
    private void beginProcessingTable(String tableName, boolean isUpload)
    {
        _info.setTableName(tableName);

        if (isUpload)
        {
            _info.increaseUploadIndexCounter();
        }
        else
        {
            _info.increaseDownloadIndexCounter();
        }

        onInfo();
    }

    /**
     * Called before each table and each row in the loops, so an abort takes effect at the next row
     * rather than at the end of a table.
     */
    private void checkUserBreakFlag() throws ReplicationException
    {
        if (_userCanBreak)
        {
            throw new ReplicationException(Dictionary.getInstance().translate("a47266e0-f010-48c2-812c-859f49dadec2", "Replikacja przerwana przez użytkownika.", ContextType.Error), ReplicationState.UserBreakError);
        }
    }

    /**
     * Called only from download after the SQLite commit, so pending file copies and deletions are
     * committed only once the row changes have been committed.
     */
    private void commitBinaryFiles() throws LibraryException
    {
        _settings.getIsUserContextChanged().intValue();

        _fileManager.commitFiles();
        _fileManager.commitDeleteFiles();
    }

    /**
     * Opens the connection, binds the shared response and message to its streams, and performs the
     * handshake. The server must answer with the ErrorState response type; any other type ends the
     * session with BadResponseError.
     */
    private void connect() throws IOException, LibraryException, ReplicationException
    {
        setStep(ReplicationProgress.Connection);
        onInfo();

        _comunicationService.open(_settings, _info, _context);
        _response.setInputStream(_comunicationService.getInputStream());
        _message.setOutputStream(_comunicationService.getOutputStream());

        // The two two-character versions checked in initialize go out first, on their own line,
        // before the connection message.
        _message.append((_settings.getDataTransferProtocolVersion()), false);
        _message.append(_settings.getCommunicationProtocolVersion(), false);

        _comunicationService.sendLine(_message, false);

        // '#' rozpoczyna linię komunikatu, '|' oddziela pola
        _message.append((byte) 35);
        _message.append(ProtocolSettings.MessageType.connection.toString(), false);
        _message.append((byte) 124);
        _message.append(_settings.getDeviceNumber());
        _message.append((byte) 124);
        _message.append(_settings.getAppName());
        _message.append((byte) 124);
        // The app id is sent positive only for replication type 2 and negated otherwise; for
        // example, an app id of 7 with type 1 is sent as "-7".
        _message.append(Integer.toString(((_settings.getReplicationType() == 2) ? 1 : -1) * _settings.getAppId()));
        _message.append((byte) 124);
        _message.append(_settings.getAppVersionName());
        _message.append((byte) 124);
        _message.append(Integer.toString(_settings.getAppVersionId()));
        _message.append((byte) 124);
        _message.append(_settings.getScriptVersionName());
        _message.append((byte) 124);
        _message.append(_settings.getLogin());
        _message.append((byte) 124);
        _message.append(_settings.getPassword());
        _message.append((byte) 124);
        // Sends true when initialize left _isEmpty null, which means the SynchInfo check returned
        // a positive value.
        _message.append(_isEmpty == null);
        _message.append((byte) 124);
        _message.append(_settings.getCodeVersionName());
        _message.append((byte) 124);
        _message.append(_settings.getServiceLogin());
        _message.append((byte) 124);
        _message.append(_settings.getConnectionQuality());
        _message.append((byte) 124);
        _message.append(_settings.getIsUserContextChanged());
        _message.append((byte) 124);
        _message.append(_settings.getOsNumber());
        _comunicationService.sendLine(_message);

        _comunicationService.flush();

        ProtocolSettings.ResponseType responseType = _comunicationService.readResponseType(_response);

        if (responseType != ProtocolSettings.ResponseType.ErrorState)
        {
            throw new ReplicationException(Dictionary.getInstance().translate("373d6561-869b-40cb-90ab-04fad616a343", "Bad answer error.", ContextType.Error), ReplicationState.BadResponseError);
        }
    }

    /**
     * Sends the download request, then reads server blocks in a small state machine. state starts
     * at -1, becomes 0 on Download and 1 on EndDownload, and the loop repeats only while it is 0.
     * Delete and InsertUpdate blocks are accepted only in state 0. For example, the sequence
     * Download, Delete, InsertUpdate, EndDownload applies both blocks and exits, while an
     * ErrorState read before Download leaves state at -1 and ends the loop at once.
     */
    private void download() throws Exception
    {
        setStep(ReplicationProgress.PrepareDownload);
        prepareDownload();

        try
        {
            // Every row change from the server is made inside this single transaction, so a
            // failure anywhere in the loop rolls back the whole download.
            _database.beginTransaction("ReplicationClient/download");

            // The sync triggers are released while server rows are applied and restored just
            // before the commit below.
            _dataService.releaseSynchTriggers();

            // Clears the file manager's pending deletions before any delete block can add new ones
            // to the list.
            _fileManager.clearFilesToDelete();

            int state = -1;

            // Used only when the server never sends a Download command; otherwise it is replaced
            // by the date the server sends.
            String downloadDate = SqlDateFormatter.format(new Date());
            ProtocolSettings.ResponseType responseType;
            int deleteIteration = -1;
            int insertIterration = -1;

            do
            {
                responseType = _comunicationService.readResponseType(_response);

                switch (responseType)
                {
                    case ErrorState:
                        break;

                    case Download:
                        state = 0;
                        downloadDate = _response.getCommandValue();
                        break;

                    case Delete:
                        deleteIteration = handleDownloadDelete(state, deleteIteration);
                        break;

                    case InsertUpdate:
                        insertIterration = handleDownloadInsertUpdate(state, insertIterration);
                        break;

                    case EndDownload:
                        state = 1;
                        break;

                    default:
                        throw new ReplicationException(Dictionary.getInstance().translate("8ee1853a-9b74-4541-bb92-5b67f2ec6cde", "Bad answer error.", ContextType.Error), ReplicationState.BadResponseError);
                }
            }
            while (state == 0);

            // afterDownload receives the server's date and the replication type once all blocks
            // have been read and before the commit.
            Integer replicationType = _settings.getReplicationType();
            _dataService.afterDownload(downloadDate, replicationType);
        }
        catch (Throwable ex)
        {
            // On any failure the prepared commands are disposed and the transaction is rolled
            // back, and the original exception is rethrown. If the rollback itself fails, a
            // DatabaseError wrapping that failure is thrown instead.
            try
            {
                _dataService.disposeCommands();
                _database.rollbackTransaction();
            }

            catch (Exception rollbackEx)
            {
                throw new ReplicationException(rollbackEx.getMessage(), rollbackEx, ReplicationState.DatabaseError);
            }

            throw ex;
        }

        // This runs only after a successful read loop. Any failure from here on, including the
        // commit or the file commit, is wrapped as a DatabaseError.
        try
        {
            _dataService.disposeCommands();
            _dataService.restoreSynchTriggers();

            _database.commitTransaction();

            // Refreshes SQLite's query planner statistics after the bulk changes.
            _database.execSql("ANALYZE;");

            commitBinaryFiles();
        }

        catch (Exception ex)
        {
            throw new ReplicationException(ex.getMessage(), ex, ReplicationState.DatabaseError);
        }
    }

    /**
     * Clears the message explicitly before sending the bare "#endConnection" line and flushing it.
     */
    private void endReplication() throws Exception
    {
        _message.clear();
        _message.append((byte) 35);
        _message.append(ProtocolSettings.MessageType.endConnection.toString(), false);

        _comunicationService.sendLine(_message);
        _comunicationService.flush();
    }

    /**
     * Linear search over _downloadTables that stops at the first name match. It returns null when
     * nothing matches; both download handlers call methods on the result at once, so the server
     * may only name tables that are in this list.
     */
    private SynchTableInfo findSynchTableInfo(String tableName)
    {
        SynchTableInfo tableInfo;
        SynchTableInfo result = null;

        for (Iterator i = _downloadTables.iterator(); i.hasNext() && result == null; )
        {
            tableInfo = (SynchTableInfo) i.next();

            if (tableName.equals(tableInfo.getName()))
            {
                result = tableInfo;
            }
        }

        return result;
    }

    /**
     * Runs a query whose columns are, in order, id, name, last sync date, multimedia flag,
     * multimedia column and multimedia extension column, and builds one SynchTableInfo per row.
     * The statement handle is closed in finally whenever it is non-zero, even if reading a row
     * throws.
     */
    private List<SynchTableInfo> getSynchTableInfo(String commandText)
    {
        List<SynchTableInfo> result = new ArrayList<SynchTableInfo>();
        long statement = 0;

        try
        {
            statement = _database.prepareStatement(commandText);

            while (_database.nextStep(statement))
            {
                int id = _database.getIntValue(statement, 0);
                String name = _database.getStringValue(statement, 1);
                String lastSynchDate = _database.getStringValue(statement, 2);
                // Only the value 1 counts as containing multimedia; any other integer is treated
                // as false.
                boolean containsMultimedia = _database.getIntValue(statement, 3) == 1;
                String multimediaColumnName = _database.getStringValue(statement, 4);
                String multimediaExtensionColumnName = _database.getStringValue(statement, 5);

                result.add(new SynchTableInfo(id, name, lastSynchDate, containsMultimedia, multimediaColumnName, multimediaExtensionColumnName));
            }
        }

        finally
        {
            if (statement != 0)
            {
                _database.closeStatement(statement);
            }
        }

        return result;
    }

    /**
     * Applies one server delete block for the table named in the current command. It reads Data
     * rows until End, and returns 1 so that download does not reset the step for later delete
     * blocks.
     */
    private int handleDownloadDelete(int state, int deleteIteration) throws ReplicationException, UnsupportedEncodingException, LibraryException, Exception
    {
        // A Delete block is accepted only after Download has set state to 0.
        if (state != 0)
        {
            throw new ReplicationException(Dictionary.getInstance().translate("8a15521a-8fb3-4859-9b04-07aecdc62e3f", "Bad answer error.", ContextType.Error), ReplicationState.BadResponseError);
        }

        checkUserBreakFlag();

        // -1 marks the first delete block of this download, so the progress step and the download
        // table index are reset only once.
        if (deleteIteration == -1)
        {
            setStep(ReplicationProgress.DownloadDelete);

            _info.clearDownloadTableIndex();
        }

        String tableName = _response.getCommandValue();
        ProtocolSettings.ResponseType responseType;
        deleteIteration = 0;

        beginProcessingTable(tableName, false);

        tableName = _info.getTableName();
        SynchTableInfo synchInfo = findSynchTableInfo(tableName);

        // Lets the data service prepare its delete command for this table before any Data rows
        // arrive.
        _dataService.beginDownloadDelete(synchInfo);

        // Prepare File Repository
        File fileRepository = null;

        // For multimedia tables, deleteRow gets the table's own file directory, so files of
        // deleted rows can be handled through the file manager.
        if (synchInfo.containsMultimedia())
        {
            fileRepository = _fileManager.getDirectory(tableName);
        }

        // ErrorState responses inside the block are skipped without ending it; only End or an
        // unknown type leaves the loop.
        do
        {
            responseType = _comunicationService.readResponseType(_response);

            switch (responseType)
            {
                case ErrorState:
                    break;

                case Data:
                    checkUserBreakFlag();
                    _dataService.deleteRow(_response, synchInfo, _fileManager, fileRepository);
                    break;

                case End:
                    _dataService.endDownloadDelete();
                    deleteIteration = 1;
                    break;

                default:
                    throw new ReplicationException(Dictionary.getInstance().translate("3849cd42-3680-4ad2-b8a4-d368665d566c", "Bad answer error.", ContextType.Error), ReplicationState.BadResponseError);
            }
        }
        while (deleteIteration == 0);

        return deleteIteration;
    }

    /**
     * Same flow as handleDownloadDelete for insert/update blocks. Multimedia files go to a
     * temporary directory instead of the table's directory, and the error for a block out of order
     * is created without a ReplicationState.
     */
    private int handleDownloadInsertUpdate(int state, int insertIterration) throws ReplicationException, UnsupportedEncodingException, LibraryException, Exception
    {
        if (state != 0)
        {
            throw new ReplicationException(Dictionary.getInstance().translate("5bfa1081-07fc-4d3f-a226-283ca6066885", "Bad answer error.", ContextType.Error));
        }

        checkUserBreakFlag();

        if (insertIterration == -1)
        {
            setStep(ReplicationProgress.DownloadInsertUpdate);

            _info.clearDownloadTableIndex();
        }

        String tableName = _response.getCommandValue();
        ProtocolSettings.ResponseType responseType;
        insertIterration = 0;

        beginProcessingTable(tableName, false);

        tableName = _info.getTableName();
        SynchTableInfo info = findSynchTableInfo(tableName);

        // Lets the data service prepare its insert/update command for this table before any Data
        // rows arrive.
        _dataService.beginDownloadInsertUpdate(info);

        // Prepare File Repository
        File fileRepository = null;

        // Rows arriving here write their files into the table's temporary directory.
        if (info.containsMultimedia())
        {
            fileRepository = _fileManager.getTempDirectory(tableName);
        }

        do
        {
            responseType = _comunicationService.readResponseType(_response);

            switch (responseType)
            {
                case ErrorState:
                    break;

                case Data:
                    checkUserBreakFlag();
                    _dataService.insertOrUpdateRow(_response, info, _fileManager, fileRepository);
                    break;

                case End:
                    _dataService.endDownloadInsertUpdate();
                    insertIterration = 1;
                    break;

                default:
                    throw new ReplicationException(Dictionary.getInstance().translate("91089704-0ae8-4a7a-9ab5-71e34fea99be", "Bad answer error.", ContextType.Error), ReplicationState.BadResponseError);
            }
        }
        while (insertIterration == 0);

        return insertIterration;
    }

    /**
     * Third upload pass. For each upload table it sends a "#delete" header listing the key field
     * types, then one line per SynchDeleteLog entry for that table, then "#end".
     */
    private void handleUploadDelete(int uploadTablesCount) throws LibraryException, ReplicationException, IOException
    {
        setStep(ReplicationProgress.UploadDelete);
        _info.clearUploadTableIndex();

        // The loop runs 1-based and reads index tableIndex - 1; with a count of 3 it sends tables
        // 0, 1 and 2.
        for (int tableIndex = 1; tableIndex <= uploadTablesCount; tableIndex++)
        {
            checkUserBreakFlag();

            SynchTableInfo synchInfo = _uploadTables.get(tableIndex - 1);

            beginProcessingTable(synchInfo.getName(), true);

            int uploadTableId = synchInfo.getId();
            // The key types returned here are used both in the header and to format every row
            // line, so the header and the rows stay in step.
            List<ProtocolSettings.ReplicationTypes> keysTypes = _dataService.prepareUploadDelete(_info.getTableName());

            _buffer.clear();

            _message.append((byte) 35);
            _message.append(ProtocolSettings.MessageType.delete.toString(), false);
            _message.append((byte) 124);
            _message.append(_info.getTableName());

            for (ProtocolSettings.ReplicationTypes fieldType : keysTypes)
            {
                _message.append((byte) 124);
                _message.append(fieldType.toString(), false);
            }

            _comunicationService.sendLine(_message);

            // The id is an int appended directly to the SQL text, so no parameter binding is
            // needed.
            _builder.setLength(0);
            _builder.append("SELECT KeyValues FROM SynchDeleteLog WHERE SynchTableId = ");
            _builder.append(uploadTableId);

            String sql = _builder.toString();
            long statement = 0;

            try
            {
                statement = _database.prepareStatement(sql);

                while (_database.nextStep(statement))
                {
                    checkUserBreakFlag();

                    String line = _database.getStringValue(statement, 0);

                    // Each stored KeyValues string is formatted against the key types before it is
                    // sent.
                    _message.buildRowMessage(keysTypes, line);

                    _comunicationService.sendLine(_message);
                }
            }

            finally
            {
                if (statement != 0)
                {
                    _database.closeStatement(statement);
                }
            }

            // A table with no logged deletes still sends its header and this "#end" line.
            _message.append((byte) 35);
            _message.append(ProtocolSettings.MessageType.end.toString(), false);

            _comunicationService.sendLine(_message);
        }
    }

    /**
     * First upload pass. For each upload table it sends a "#insert" header with the field types,
     * lets the data service stream the new rows and their files, then sends "#end".
     */
    private void handleUploadInsert(int uploadTablesCount) throws Exception
    {
        setStep(ReplicationProgress.UploadInsert);

        _info.clearUploadTableIndex();

        for (int tableIndex = 1; tableIndex <= uploadTablesCount; tableIndex = tableIndex + 1)
        {
            checkUserBreakFlag();

            SynchTableInfo synchInfo = _uploadTables.get(tableIndex - 1);
            String tableName = synchInfo.getName();

            beginProcessingTable(tableName, true);

            // The field types returned here fix the column order used by uploadNewRows for this
            // table.
            List<ProtocolSettings.ReplicationTypes> fieldTypes = _dataService.prepareUploadInsert(synchInfo);

            _buffer.clear();

            _message.append((byte) 35);
            _message.append(ProtocolSettings.MessageType.insert.toString(), false);
            _message.append((byte) 124);
            _message.append(tableName);

            for (ProtocolSettings.ReplicationTypes fieldType : fieldTypes)
            {
                _message.append((byte) 124);
                _message.append(fieldType.toString(), false);
            }

            _comunicationService.sendLine(_message);

            // Only multimedia tables get a file directory; for other tables null is passed on.
            File fileRepository = null;

            if (synchInfo.containsMultimedia())
            {
                fileRepository = _fileManager.getDirectory(tableName);
            }

            _dataService.uploadNewRows(synchInfo, _message, _fileManager, fileRepository);

            _buffer.clear();
            _message.append((byte) 35);
            _message.append(ProtocolSettings.MessageType.end.toString(), false);

            _comunicationService.sendLine(_message);
        }
    }

    /**
     * Second upload pass. For each upload table it sends an "#update" header with the field types,
     * streams rows through uploadNewRows, and then sends each SynchDeleteLog entry that has
     * FieldValues before the closing "#end".
     */
    private void handleUploadUpdate(int uploadTablesCount) throws Exception
    {
        setStep(ReplicationProgress.UploadUpdate);
        _info.clearUploadTableIndex();

        for (int tableIndex = 1; tableIndex <= uploadTablesCount; tableIndex++)
        {
            checkUserBreakFlag();

            SynchTableInfo tableInfo = _uploadTables.get(tableIndex - 1);
            String tableName = tableInfo.getName();

            beginProcessingTable(tableName, true);

            Integer synchTableId = tableInfo.getId();
            // prepareUploadUpdate gives the field types used both for the header and to format the
            // logged rows below.
            List<ProtocolSettings.ReplicationTypes> fieldTypes = _dataService.prepareUploadUpdate(tableInfo);

            _buffer.clear();
            _message.append((byte) 35);
            _message.append(ProtocolSettings.MessageType.update.toString(), false);
            _message.append((byte) 124);
            _message.append(tableName);

            for (ProtocolSettings.ReplicationTypes fieldType : fieldTypes)
            {
                _message.append((byte) 124);
                _message.append(fieldType.toString(), false);
            }

            _comunicationService.sendLine(_message);

            File fileRepository = null;

            if (tableInfo.containsMultimedia())
            {
                fileRepository = _fileManager.getDirectory(tableName);
            }

            _dataService.uploadNewRows(tableInfo, _message, _fileManager, fileRepository);

            _builder.setLength(0);
            _builder.append("SELECT FieldValues, KeyValues FROM SynchDeleteLog WHERE SynchTableId = ");
            _builder.append(synchTableId);
            _builder.append(" AND FieldValues IS NOT NULL");

            String sql = _builder.toString();
            long statement = 0;

            try
            {
                statement = _database.prepareStatement(sql);

                while (_database.nextStep(statement))
                {
                    checkUserBreakFlag();

                    // The row line is FieldValues, then '|', then KeyValues; for example "5|abc"
                    // and "17" give "5|abc|17", which is then formatted against fieldTypes.
                    _builder.setLength(0);
                    _builder.append(_database.getStringValue(statement, 0));
                    _builder.append('|');
                    _builder.append(_database.getStringValue(statement, 1));

                    String rowLine = _builder.toString();

                    _message.buildRowMessage(fieldTypes, rowLine);

                    _comunicationService.sendLine(_message);
                }
            }

            finally
            {
                if (statement != 0)
                {
                    _database.closeStatement(statement);
                }
            }

            _message.append((byte) 35);
            _message.append(ProtocolSettings.MessageType.end.toString(), false);

            _comunicationService.sendLine(_message);
        }
    }

    /**
     * Resets the break flag and _info, creates the socket-based services, checks the protocol
     * versions, loads the table lists and the SynchInfo check, and records the table counts. Only
     * the Socket communication type is accepted.
     */
    private void initialize() throws LibraryException, ReplicationException
    {
        _userCanBreak = false;

        _info = new ReplicationInfo();
        _info.setState(ReplicationState.Ok);
        _info.setBeginTime();

        // The response and message objects are created here, so connect and everything after it
        // depend on this step having succeeded.
        switch (_settings.getType())
        {
            case Socket:
                _comunicationService = new SocketService(_buffer);
                _database = SQLite3.getInstance();
                _dataService = new SQLiteDataService();

                String dataTransferProtocolVersion = _settings.getDataTransferProtocolVersion();
                String communicationProtocolVersion = _settings.getCommunicationProtocolVersion();

                // Each version must be exactly two characters; for example "01" passes and "1",
                // "001" or null fail with their own error state.
                if (dataTransferProtocolVersion == null || dataTransferProtocolVersion.equals("") || (dataTransferProtocolVersion.length() != 2))
                {
                    throw new ReplicationException(Dictionary.getInstance().translate("1ffdaadc-a602-48b5-8c7b-f97134f09fa7", "Data transfer protocol version error.", ContextType.Error), ReplicationState.DataTransferProtocolVersionError);
                }

                if (communicationProtocolVersion == null || communicationProtocolVersion.equals("") || (communicationProtocolVersion.length() != 2))
                {
                    throw new ReplicationException(Dictionary.getInstance().translate("7ae256d8-c238-4e21-ac8b-9050fc176f82", "Communication protocol version error.", ContextType.Error), ReplicationState.CommunicationProtocolVersionError);
                }

                // The response and message are given the same buffer as the socket service.
                _response = new ServerResponse(_buffer);
                _message = new ServerMessage(_buffer);

                String commandText = "SELECT SynchTableId, Name, LastSynchDate, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn FROM SynchTable WHERE IsUploadEnable = 1 order by Name";
                _uploadTables = getSynchTableInfo(commandText);

                // Type 2 downloads all download-enabled tables, type 1 leaves out multimedia
                // tables, and type 3 also leaves out the five attribute tables. Only these three
                // values assign _downloadTables in this call.
                Integer replicationType = _settings.getReplicationType();

                if (replicationType == 2)
                {
                    commandText = "SELECT SynchTableId, Name, LastSynchDate, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn FROM SynchTable WHERE IsDownloadEnable = 1 order by Name";
                    _downloadTables = getSynchTableInfo(commandText);
                }
                if (replicationType == 1)
                {
                    commandText = "SELECT SynchTableId, Name, LastSynchDate, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn FROM SynchTable WHERE IsDownloadEnable = 1 and ContainMultimedia = 0 order by Name";
                    _downloadTables = getSynchTableInfo(commandText);
                }
                if (replicationType == 3){
                    commandText = "SELECT SynchTableId, Name, LastSynchDate, ContainMultimedia, MultimediaColumn, MultimediaExtensionColumn FROM SynchTable WHERE IsDownloadEnable = 1 AND Name NOT IN (\"dbo_Attribute\", \"dbo_AttributeDetail\", \"dbo_AttributeValue\", \"dbo_AttributeValueBinary\", \"dbo_AttributeValueBinaryCollection\")" + "and ContainMultimedia = 0 order by Name";
                    _downloadTables = getSynchTableInfo(commandText);
                }

                long statement = 0;

                try
                {
                    // Returns 1 when the latest LastSynchDateBegin equals the epoch timestamp and
                    // 0 otherwise.
                    statement = _database.prepareStatement("SELECT max(LastSynchDateBegin) = strftime('%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo");

                    if (_database.nextStep(statement))
                    {
                        _isEmpty = _database.getIntValue(statement, 0);

                        if (_isEmpty != null)
                        {
                            // A positive result sets _isEmpty to null; a result of 0 keeps the
                            // boxed 0. So a query result of 1 makes connect send true, and 0 makes
                            // it send false.
                            _isEmpty = (((Integer)_isEmpty).compareTo(0) > 0) ? null : _isEmpty;
                        }
                    }
                }

                finally
                {
                    if (statement != 0)
                    {
                        _database.closeStatement(statement);
                    }
                }

                // upload reads this count back from _info rather than from the list.
                int tablesCount = _uploadTables.size();
                _info.setUploadTableCount(tablesCount);

                tablesCount = _downloadTables.size();
                _info.setDownloadTableCount(tablesCount);
                break;

            default:
                throw new ReplicationException(Dictionary.getInstance().translate("6ac839c8-9eb7-47fe-92da-71105b46b028", "Comunication type error.", ContextType.Error), ReplicationState.ComunicationTypeError);
        }
    }

    /**
     * Marks the End step and notifies the listener; this is the last event of a session.
     */
    private void onEndSynchronization()
    {
        setStep(ReplicationProgress.End);
        onInfo();
    }

    private void onInfo()
    {
        if (_onInfoEvent != null)
        {
            _onInfoEvent.onInfoEvent(_info);
        }
    }

    /**
     * Only the first error of a session changes _info. A ReplicationException supplies its state
     * and message; any other exception becomes UnknownError with no message. Unless the state is
     * ConnectionError or CertificateError, a "#errorState|<state value>" line is sent and flushed,
     * and a failure while sending is only logged. Every call notifies the listener and logs the
     * exception, including later errors that no longer change the state.
     */
    private void parseException(Exception ex)
    {
        boolean sendErrorToServer = true;

        if (_info.getState() == ReplicationState.Ok)
        {
            ReplicationState state;
            String message;

            if (ex instanceof ReplicationException)
            {
                ReplicationException exception = (ReplicationException) ex;

                state = exception.getState();
                message = exception.getMessage();
                _info.setState(state);
                _info.setMessage(message);

                sendErrorToServer = shouldSendErrorInformationToServer(state);
            }
            else
            {
                _info.setState(ReplicationState.UnknownError);
            }

            if (sendErrorToServer)
            {
                try
                {
                    _message.append((byte) 35);
                    _message.append(ProtocolSettings.MessageType.errorState.toString(), false);
                    _message.append((byte) 124);
                    _message.append(_info.getState().getValue());

                    _comunicationService.sendLine(_message);
                    _comunicationService.flush();
                }

                catch (Exception ex1)
                {
                    ExceptionHandler.logException(ex1, "Błąd przy przesyłaniu danych o wyjątku do serwera replikacyjnego.");
                }
            }
        }

        onInfo();
        ExceptionHandler.logException(ex, "Błąd w replikacji.");
    }

    /**
     * Returns false only for ConnectionError and CertificateError; every other state is reported
     * to the server.
     */
    private boolean shouldSendErrorInformationToServer(ReplicationState state)
    {
        boolean result = true;

        switch (state)
        {
            case ConnectionError:
            case CertificateError:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Sends "#prepareDownload", then one line per download table with an empty first field, the
     * table name and its last sync date, then "#endPrepareDownload", and flushes. A table named
     * Orders gives a line "|Orders|<its last sync date>".
     */
    private void prepareDownload() throws Exception
    {
        _buffer.clear();
        _message.append((byte) 35);
        _message.append(ProtocolSettings.MessageType.prepareDownload.toString(), false);

        _comunicationService.sendLine(_message);

        SynchTableInfo tableInfo;

        // Dodaje wszystkie tabele
        for (Iterator i = _downloadTables.iterator(); i.hasNext(); )
        {
            // The break flag is checked once per table while the request is being built.
            checkUserBreakFlag();

            tableInfo = (SynchTableInfo) i.next();
            // zaznaczenie rozpoczęcia przeładowywania danych
            beginProcessingTable(tableInfo.getName(), false);

            _message.append((byte) 124);
            _message.append(_info.getTableName());
            _message.append((byte) 124);
            _message.append(tableInfo.getLastSynchDate(), false);

            _comunicationService.sendLine(_message);
        }

        _message.append((byte) 35);
        _message.append(ProtocolSettings.MessageType.endPrepareDownload.toString(), false);

        _comunicationService.sendLine(_message);
        _comunicationService.flush();
    }

    /**
     * Dodaje obsługę zdarzenia, reprezentującego wykonywane kroki replikacji.
     *
     * @param listener Metoda obsługująca zdarzenie OnInfo.
     */
    public final void setOnInfoEvent(OnReplicationInfoListener listener)
    {
        _onInfoEvent = listener;
    }

    /**
     * Only changes _info's progress value; callers call onInfo themselves when the listener should
     * see the change.
     */
    private void setStep(ReplicationProgress step)
    {
        _info.setProgress(step);
    }

    /**
     * Rozpoczyna synchronizację.
     *
     * @param settings    Ustawienia replikacji.
     * @param sessionLogId Uid sesji.
     */
    public final void start(ReplicationSettings settings, UUID sessionLogId)
    {
        // Returns right after queueing the work; the session runs on the database write executor,
        // and its outcome arrives through the listener and getInfo.
        this._settings = settings;
        this._currentSessionLogId = sessionLogId;
        this.synchronize();
    }

    /**
     * Submits the steps in the order initialize, connect, upload, download, endReplication. Each
     * step after initialize returns without doing anything once _info's state is no longer Ok, so
     * the first failure skips the remaining steps. The outer catch sees only exceptions thrown
     * while submitting, not failures inside the tasks.
     */
    private void synchronize()
    {
        try
        {
            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                try {
                    this.initialize();
                } catch (Exception ex) {
                    this.parseException(ex);
                }
            });
            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                if (this._info.getState() != ReplicationState.Ok) return;
                try {
                    this.connect();
                } catch (Exception ex) {
                    this.parseException(ex);
                }
            });
            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                if (this._info.getState() != ReplicationState.Ok) return;
                try {
                    this.upload();
                } catch (Exception ex) {
                    this.parseException(ex);
                }
            });
            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                if (this._info.getState() != ReplicationState.Ok) return;
                try {
                    this.download();
                } catch (Exception ex) {
                    this.parseException(ex);
                }
            });
            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                if (this._info.getState() != ReplicationState.Ok) return;
                try {
                    this.endReplication();
                } catch (Exception ex) {
                    this.parseException(ex);
                }
            });
        }

        catch (Exception ex)
        {
            this.parseException(ex);
        }

        finally
        {
            // Submitted in finally, so the closing task is queued even if an earlier submission
            // threw; its own finally drops the service reference and sends the End event whether
            // or not close throws.
            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                try
                {
                    this._comunicationService.close();
                }

                catch (Exception ex)
                {
                    this.parseException(ex);
                }

                finally
                {
                    if (this._comunicationService != null)
                    {
                        this._comunicationService = null;
                    }

                    this.onEndSynchronization();
                }
            });
        }
    }

    /**
     * Sends "#upload", runs the insert, update and delete passes in that order over the same
     * tables, then sends "#endUpload" and flushes. The server must then answer with the ErrorState
     * response type, otherwise the session ends with BadResponseError.
     */
    private void upload() throws Exception
    {
        _buffer.clear();
        _message.append((byte) 35);
        _message.append(ProtocolSettings.MessageType.upload.toString(), false);

        _comunicationService.sendLine(_message);

        int tablesCount = _info.getUploadTableCount();

        handleUploadInsert(tablesCount);
        handleUploadUpdate(tablesCount);
        handleUploadDelete(tablesCount);

        _message.append((byte) 35);
        _message.append(ProtocolSettings.MessageType.endUpload.toString(), false);

        _comunicationService.sendLine(_message);
        _comunicationService.flush();

        ProtocolSettings.ResponseType responseType = _comunicationService.readResponseType(_response);

        if (responseType != ProtocolSettings.ResponseType.ErrorState)
        {
            throw new ReplicationException(Dictionary.getInstance().translate("7fe59dfc-41bc-4ed6-baf7-ee548fe7f9fe", "Bad answer error.", ContextType.Error), ReplicationState.BadResponseError);
        }

        // AfterUpload is reported to the listener only after the server's answer has been
        // accepted.
        setStep(ReplicationProgress.AfterUpload);
        onInfo();
        // This task is queued from inside the upload task, so it lands after the download, end and
        // close tasks that synchronize() has already queued. Its exceptions are passed to
        // parseException.
        DBExecutor.getDatabaseWriteExecutor().execute(() -> {
            try {
                _dataService.afterUpload(_uploadTables, _currentSessionLogId);
            } catch (Exception ex) {
                this.parseException(ex);
            } });
    }

    /**
     * Inside its own transaction, updates every row of dbo_User with the configured login and the
     * encoded password, and rolls back and rethrows on any failure.
     */
    private void writeUser() throws Exception
    {
        SQLite3 sqLite3 = SQLite3.getInstance();

        try
        {
            sqLite3.beginTransaction("ReplicationClient/writeuser");

            String login = _settings.getLogin();
            String password = _settings.getPassword();
            // The password is stored only in its encoded form.
            password = ValueEncoder.encode(password);
            long statement = 0;

            try
            {
                // The UPDATE has no WHERE clause, and the values are bound by position: 1 to
                // @Login and 2 to @Password.
                statement = sqLite3.prepareStatement("UPDATE dbo_User SET Login = @Login, Password = @Password");
                sqLite3.bindStringValue(statement, 1, login);
                sqLite3.bindStringValue(statement, 2, password);

                sqLite3.executeStatement(statement);
            }

            finally
            {
                if (statement != 0)
                {
                    sqLite3.closeStatement(statement);
                }
            }

            sqLite3.commitTransaction();
        }

        catch (Exception ex)
        {
            sqLite3.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Delegat metody obsługującej zdarzenie OnInfo.
     */
    public interface OnReplicationInfoListener
    {
        /**
         * Obsługa zdarzenia OnInfo.
         *
         * @param info Parametry obiektu replikacji.
         */
        void onInfoEvent (ReplicationInfo info);
    }

}
