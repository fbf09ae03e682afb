/*
 * Builds and runs the SQLite statements that replication needs, for both download and upload. For
 * download, a beginDownload method prepares a DELETE or INSERT OR REPLACE statement and records
 * the column types, key indices and multimedia indices it binds. deleteRow or insertOrUpdateRow
 * then binds one response row through ServerResponse.setParametersValue and executes it, and the
 * matching end method closes the statement. For upload, a prepareUpload method prepares a SELECT
 * of pending rows and uploadNewRows streams each row to ServerMessage. All methods share one set
 * of builders and lists, so only one operation can be in progress at a time.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Data.ColumnInfo;
import ZallaTia.Data.TableInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementacja odpowiedzialna za obsuge operacji bazodanowych do replikacji dla bazy danych SQLite
 */
class SQLiteDataService extends DataService {
    private final StringBuilder _fieldsSb, _paramsSb, _builder;
    /**
     * Indices of primary-key columns. They are table column indices in the download and
     * upload-insert methods, but positions in the SELECT list in prepareUploadUpdate.
     */
    final List<Integer> _columnPrimaryKeyIndex;
    /**
     * Replication types of the bound or selected columns, in parameter or select order. The
     * prepare methods return this same list, so later begin, prepare and end calls clear or refill
     * what the caller holds.
     */
    private final List<ProtocolSettings.ReplicationTypes> _columns;
    /**
     * Collects key-column types in prepareUploadUpdate so they can be appended after the non-key
     * columns.
     */
    private final List<ProtocolSettings.ReplicationTypes> _tempColumn;
    /**
     * Handle of the upload SELECT statement. It is prepared by prepareUploadInsert or
     * prepareUploadUpdate and closed by uploadNewRows.
     */
    private long _uploadStm;
    /**
     * Table column index of the multimedia column, or null when the table has none or it was not
     * found.
     */
    private Integer _multimediaColumnIndex;
    private Integer _multimediaExtensionColumnIndex;
    /**
     * Statement handles use 0 to mean none open, which is what disposeCommands checks before
     * closing.
     */
    private long _downloadInsertUpdateStm;
    private long _downloadDeleteStm;

    SQLiteDataService() throws LibraryException {
        _downloadDeleteStm = 0;
        _columns = new ArrayList<ProtocolSettings.ReplicationTypes>();
        _tempColumn = new ArrayList<ProtocolSettings.ReplicationTypes>();
        _columnPrimaryKeyIndex = new ArrayList<Integer>();
        _builder = new StringBuilder();
        _fieldsSb = new StringBuilder();
        _paramsSb = new StringBuilder();
    }

    @Override
    public void beginDownloadDelete(SynchTableInfo tableName) throws LibraryException, ReplicationException {
        String tableNameString = tableName.getName();
        _builder.setLength(0);
        _builder.append("DELETE FROM ").append(tableNameString).append(" WHERE ");
        TableInfo tableInfo = getTableInfo(tableNameString);

        int columnCount = tableInfo.size();

        _multimediaColumnIndex = null;
        _multimediaExtensionColumnIndex = null;
        _columnPrimaryKeyIndex.clear();
        _columns.clear();
        for (int i = 0; i < columnCount; i++) {
            ColumnInfo tempColumn = tableInfo.getColumnInfo(i);
            if (tempColumn.isPrimaryKey()) {
                String fieldName = tempColumn.getName();
                if (!fieldName.equals("SynchState")) {
                    // _columns grows by one for each key appended, so its size tells whether an "
                    // AND " separator is needed.
                    if (_columns.size() > 0)
                        _builder.append(" AND ");
                    _builder.append(fieldName).append(" = @").append(fieldName);
                    if (tempColumn.isPrimaryKey()) {
                        _columnPrimaryKeyIndex.add(i);
                    }

                    ProtocolSettings.ReplicationTypes replType = typeToReplType(tempColumn.getType());
                    _columns.add(replType);
                }
            }
        }
        String sqlString = _builder.toString();
        // The statement stays open for repeated deleteRow calls until endDownloadDelete or
        // disposeCommands.
        _downloadDeleteStm = _database.prepareStatement(sqlString);
    }

    @Override
    public void beginDownloadInsertUpdate(SynchTableInfo tableName) throws LibraryException, ReplicationException {
        String tableNameString = tableName.getName();
        TableInfo tableInfo = getTableInfo(tableNameString);

        int columnCount = tableInfo.size();

        boolean containsMultimedia = tableName.containsMultimedia();
        String multimediaColumn = tableName.getMultimediaColumn();
        String multimediaExtensionColumn = tableName.getMultimediaExtensionColumn();

        _fieldsSb.setLength(0);
        _paramsSb.setLength(0);

        _multimediaColumnIndex = null;
        _multimediaExtensionColumnIndex = null;
        _columnPrimaryKeyIndex.clear();
        _columns.clear();

        // i is the table column index. Because SynchState is skipped, it differs from the position
        // in _columns whenever SynchState comes before that column.
        for (Integer i = 0; i < columnCount; i++) {
            ColumnInfo tempColumn = tableInfo.getColumnInfo(i);
            String fieldName = tempColumn.getName();


            if (!fieldName.equals("SynchState")) {
                if (_columns.size() > 0) {
                    _fieldsSb.append(", ");
                    _paramsSb.append(", ");
                }

                _fieldsSb.append(fieldName);
                _paramsSb.append("@").append(fieldName);

                // Multimedia and key indices are recorded only for tables with multimedia;
                // otherwise they stay null or empty.
                if (containsMultimedia) {
                    if (fieldName.equals(multimediaColumn))
                        _multimediaColumnIndex = i;
                    else if (fieldName.equals(multimediaExtensionColumn))
                        _multimediaExtensionColumnIndex = i;

                    if (tempColumn.isPrimaryKey()) {
                        _columnPrimaryKeyIndex.add(i);
                    }
                }

                ProtocolSettings.ReplicationTypes replType = typeToReplType(tempColumn.getType());
                _columns.add(replType);
            }
        }

        _builder.setLength(0);
        _builder.append("INSERT OR REPLACE INTO ").append(tableNameString)
                .append(" (").append(_fieldsSb.toString()).append(") VALUES (")
                .append(_paramsSb.toString()).append(")");

        String sqlString = _builder.toString();
        _downloadInsertUpdateStm = _database.prepareStatement(sqlString);
    }

    /**
     * Requires the state left by beginDownloadDelete, so it must be called between that method and
     * endDownloadDelete.
     */
    @Override
    public void deleteRow(ServerResponse response, SynchTableInfo tableName, ExternalFileManager efm, File fileLock) throws Exception {
        response.setParametersValue(_downloadDeleteStm, _columns, tableName, _multimediaColumnIndex,
                _multimediaExtensionColumnIndex, _columnPrimaryKeyIndex, fileLock, efm);
        _database.executeStatement(_downloadDeleteStm);
    }

    /**
     * Closes only the download statements still open and zeroes their handles, so a repeated call
     * does nothing.
     */
    @Override
    public void disposeCommands() {
        if (_downloadDeleteStm != 0) {
            _database.closeStatement(_downloadDeleteStm);
            _downloadDeleteStm = 0;
        }
        if (_downloadInsertUpdateStm != 0) {
            _database.closeStatement(_downloadInsertUpdateStm);
            _downloadInsertUpdateStm = 0;
        }
    }

    /**
     * Closes without checking the handle, so it expects a prior beginDownloadDelete.
     */
    @Override
    public void endDownloadDelete() {
        _database.closeStatement(_downloadDeleteStm);
        _downloadDeleteStm = 0;
        _columns.clear();
    }

    @Override
    public void endDownloadInsertUpdate() {
        _database.closeStatement(_downloadInsertUpdateStm);
        _downloadInsertUpdateStm = 0;
        _columns.clear();
    }

    /**
     * Binds one response row to the statement prepared by beginDownloadInsertUpdate and executes
     * it.
     */
    @Override
    public void insertOrUpdateRow(ServerResponse response, SynchTableInfo tableName, ExternalFileManager efm, File fileLock) throws Exception {
        response.setParametersValue(_downloadInsertUpdateStm, _columns, tableName, _multimediaColumnIndex,
                _multimediaExtensionColumnIndex, _columnPrimaryKeyIndex, fileLock, efm);
        _database.executeStatement(_downloadInsertUpdateStm);
    }

    /**
     * Only collects the types of key columns other than SynchState. It prepares no statement and
     * leaves the key and multimedia indices untouched.
     */
    @Override
    public List<ProtocolSettings.ReplicationTypes> prepareUploadDelete(String tableName) throws LibraryException, ReplicationException {
        TableInfo tableInfo = getTableInfo(tableName);
        int columnCount = tableInfo.size();

        _columns.clear();
        for (int i = 0; i < columnCount; i++) {
            ColumnInfo tempColumn = tableInfo.getColumnInfo(i);
            if (tempColumn.isPrimaryKey() && !tempColumn.getName().equals("SynchState")) {
                ProtocolSettings.ReplicationTypes replType = typeToReplType(tempColumn.getType());
                _columns.add(replType);
            }
        }
        return _columns;
    }

    /**
     * @param tableInfoSynch informacja o tabeli
     */
    @Override
    public List<ProtocolSettings.ReplicationTypes> prepareUploadInsert(SynchTableInfo tableInfoSynch) throws LibraryException, ReplicationException {
        // Selects every column except SynchState from rows whose SynchState equals 2. For example,
        // (Id, Name, SynchState) gives "SELECT Id, Name FROM T WHERE SynchState = 2". Indices
        // recorded here are table column indices.
        _builder.setLength(0);
        _builder.append("SELECT ");
        String tableName = tableInfoSynch.getName();
        TableInfo tableInfo = getTableInfo(tableName);

        int columnCount = tableInfo.size();
        boolean containsMultimedia = tableInfoSynch.containsMultimedia();
        String multimediaColumn = tableInfoSynch.getMultimediaColumn();

        _multimediaColumnIndex = null;
        _columnPrimaryKeyIndex.clear();
        _columns.clear();
        for (int i = 0; i < columnCount; i++) {
            ColumnInfo tempColumn = tableInfo.getColumnInfo(i);
            String fieldName = tempColumn.getName();
            if (!fieldName.equals("SynchState")) {
                if (_columns.size() > 0)
                    _builder.append(", ");

                _builder.append(fieldName);

                if (containsMultimedia) {
                    if (fieldName.equals(multimediaColumn))
                        _multimediaColumnIndex = i;

                    if (tempColumn.isPrimaryKey()) {
                        _columnPrimaryKeyIndex.add(i);
                    }
                }

                ProtocolSettings.ReplicationTypes replType = typeToReplType(tempColumn.getType());
                _columns.add(replType);
            }
        }

        _builder.append(" FROM ").append(tableName).append(" WHERE SynchState = 2");

        String sqlString = _builder.toString();
        _uploadStm = _database.prepareStatement(sqlString);
        return _columns;
    }

    /**
     * Puts non-key columns first and key columns last. For (Id key, Name, Photo multimedia,
     * SynchState), this gives "SELECT Name, Photo, Id FROM T WHERE SynchState = 1", with _columns
     * as the types of Name, Photo, Id and _columnPrimaryKeyIndex as [2].
     */
    @Override
    public final List<ProtocolSettings.ReplicationTypes> prepareUploadUpdate(SynchTableInfo tableInfoSynch) throws LibraryException, ReplicationException {
        _builder.setLength(0);
        _builder.append("SELECT ");
        String tableName = tableInfoSynch.getName();
        TableInfo tableInfo = getTableInfo(tableName);

        int columnCount = tableInfo.size();
        boolean containsMultimedia = tableInfoSynch.containsMultimedia();
        String multimediaColumn = tableInfoSynch.getMultimediaColumn();

        _multimediaColumnIndex = null;
        _columnPrimaryKeyIndex.clear();
        _columns.clear();
        _tempColumn.clear();
        _fieldsSb.setLength(0);
        for (int i = 0; i < columnCount; i++) {
            ColumnInfo tempColumn = tableInfo.getColumnInfo(i);
            String fieldName = tempColumn.getName();
            if (!fieldName.equals("SynchState")) {
                // Key columns go to _fieldsSb and _tempColumn, and the rest go straight into the
                // SELECT and _columns, each with its own separator count.
                if (tempColumn.isPrimaryKey()) {
                    if (_tempColumn.size() > 0)
                        _fieldsSb.append(", ");
                    _fieldsSb.append(fieldName);
                    ProtocolSettings.ReplicationTypes replType = typeToReplType(tempColumn.getType());
                    _tempColumn.add(replType);
                } else {
                    if (_columns.size() > 0)
                        _builder.append(", ");
                    _builder.append(fieldName);
                    if (containsMultimedia) {
                        if (fieldName.equals(multimediaColumn))
                            _multimediaColumnIndex = i;
                    }
                    ProtocolSettings.ReplicationTypes replType = typeToReplType(tempColumn.getType());
                    _columns.add(replType);
                }
            }
        }

        // With no key columns, nothing is appended and the key index list stays empty.
        int nonPrimaryKeyColumnCount = _columns.size(), primaryKeyColumnCount = _tempColumn.size();
        if (primaryKeyColumnCount > 0) {
            if (nonPrimaryKeyColumnCount > 0)
                _builder.append(", ");
            _builder.append(_fieldsSb);

            for (int i = 0; i < primaryKeyColumnCount; i++) {
                // Key positions follow the non-key ones; in the example, 2 non-key columns and 1
                // key give index 2.
                _columnPrimaryKeyIndex.add(nonPrimaryKeyColumnCount + i);
            }
            _columns.addAll(_tempColumn);

            // Subtracts the number of key columns from the multimedia table index; in the example,
            // Photo goes from index 2 to 1, its place in the SELECT.
            if (_multimediaColumnIndex != null)
                _multimediaColumnIndex -= primaryKeyColumnCount;
        }
        _builder.append(" FROM ").append(tableName).append(" WHERE SynchState = 1");

        String sqlString = _builder.toString();
        _uploadStm = _database.prepareStatement(sqlString);
        return _columns;
    }

    /**
     * Saves the scripts of triggers whose names match LIKE 'T%_Synch%' into SynchTrigger, then
     * drops every trigger named there. In LIKE, '_' matches any single character, so a name must
     * start with T and have at least one character before "Synch".
     */
    @Override
    public void releaseSynchTriggers() throws ReplicationException {
        try {
            _database.execSql("CREATE TABLE IF NOT EXISTS SynchTrigger(" +
                    " SynchTriggerId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " Name NVARCHAR(50) NOT NULL UNIQUE," +
                    " Script TEXT NOT NULL " +
                    ")");

            // Saved scripts of triggers that still exist are replaced. Scripts of triggers already
            // dropped by an earlier call without a restore in between are kept.
            _database.execSql("DELETE FROM SynchTrigger WHERE Name IN" +
                    " (SELECT name FROM sqlite_master WHERE type = 'trigger')");
            _database.execSql("INSERT INTO SynchTrigger (Name, Script)" +
                    " SELECT name, sql FROM sqlite_master WHERE type = 'trigger' AND name LIKE 'T%_Synch%'");

            // The DROP commands are gathered first, so the schema changes only after the reading
            // statement is closed.
            List<String> commands = new ArrayList<String>();
            long stm = 0;
            try {
                // Every saved name gets IF EXISTS, so names whose triggers were already dropped do
                // not fail.
                stm = _database.prepareStatement("SELECT 'DROP TRIGGER IF EXISTS ' || Name FROM SynchTrigger");
                while (_database.nextStep(stm))
                    commands.add(_database.getStringValue(stm, 0));
            } finally {
                if (stm != 0)
                    _database.closeStatement(stm);
            }

            for (String command : commands)
                _database.execSql(command);
        } catch (Exception ex) {
            // Any failure in this method is wrapped as RemoveTriggersError.
            throw new ReplicationException(Dictionary.getInstance().translate(
                "001b8536-a47b-4df8-80b7-881db9b9a531",
                "Remove triggers error.", ContextType.Error),
                    ex, ReplicationState.RemoveTriggersError);
        }
    }

    @Override
    public void restoreSynchTriggers() throws ReplicationException {
        try {
            Integer count = 0;
            long stm = 0;
            try {
                stm = _database.prepareStatement("SELECT COUNT(1) FROM sqlite_master WHERE type='table' AND name='SynchTrigger'");
                if (_database.nextStep(stm))
                    count = _database.getIntValue(stm, 0);
            } finally {
                if (stm != 0)
                    _database.closeStatement(stm);
            }

            if (count > 0) {
                List<String> commands = new ArrayList<String>();
                long stm2 = 0;
                try {
                    stm2 = _database.prepareStatement("SELECT Script FROM SynchTrigger");
                    while (_database.nextStep(stm2)) {
                        commands.add(_database.getStringValue(stm2, 0));
                    }
                } finally {
                    if (stm2 != 0)
                        _database.closeStatement(stm2);
                }

                // Each saved CREATE TRIGGER script runs as-is; the first failure aborts the rest
                // and is reported as RestoreTriggersError.
                for (String command : commands)
                    _database.execSql(command);

                // A failed drop is only printed, so the table and its scripts remain for a later
                // call.
                try {
                    _database.execSql("DROP TABLE IF EXISTS SynchTrigger");
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        } catch (Exception ex) {
            throw new ReplicationException(Dictionary.getInstance().translate(
                "22fdcbfb-3972-4982-91f4-6c1bd87b01bc",
                "Restore triggers error.", ContextType.Error),
                    ex, ReplicationState.RestoreTriggersError);
        }

    }

    /**
     * Runs the statement from the last prepareUploadInsert or prepareUploadUpdate and sends each
     * result row with the column types and indices that call recorded.
     */
    @Override
    public void uploadNewRows(SynchTableInfo tableInfoSynch, ServerMessage message, ExternalFileManager efm,
                              File fileLock) throws Exception {
        boolean executeStatus;
        try {
            executeStatus = _database.executeStatement(_uploadStm);
            if (executeStatus) {
                while (_database.nextStep(_uploadStm)) {
                    message.sendRowMessage(tableInfoSynch, _columns, _uploadStm, _multimediaColumnIndex,
                            _columnPrimaryKeyIndex, efm, fileLock);
                }
            }
        } finally {
            // This runs even on failure: the message is cleared and the statement closed, so a new
            // prepare call is needed before the next upload.
            message.clear();
            if (_uploadStm > 0)
                _database.closeStatement(_uploadStm);
        }
    }
}
