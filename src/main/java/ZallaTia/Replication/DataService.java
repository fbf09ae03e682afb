/*
 * Base for replication data services that keep the local SQLite sync bookkeeping up to date once a
 * transfer finishes. After a download, afterDownload picks a strategy by number and writes the new
 * sync date into SynchTable rows. After an upload, afterUpload resets SynchState in each uploaded
 * table, empties SynchDeleteLog and clears the tables flagged ClearAfterUpload, all inside one
 * transaction. Subclasses share the _database handle and the table metadata lookup, and use
 * typeToReplType to turn column types into protocol type letters.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.TableInfo;
import ZallaTia.SQLite3.DataTableInfo;
import ZallaTia.SQLite3.SQLite3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unused")
abstract class DataService implements IDataService {
    private final Map<String, TableInfo> _tableInfoMap = new HashMap<>();
    protected final SQLite3 _database = SQLite3.getInstance();
    /**
     * Relies on field order: _database is declared above, so it is already set when this
     * initializer runs.
     */
    protected DataTableInfo _dataTableInfo = new DataTableInfo(_database);

    /**
     * Text and NULL both map to C, so the letter alone cannot tell an empty value's original type
     * apart; a type with no case raises ReplicationException, and a null type fails with
     * NullPointerException at the switch, which callers receive unwrapped.
     */
    protected static ProtocolSettings.ReplicationTypes typeToReplType(DbType type) throws LibraryException, ReplicationException
    {
        ProtocolSettings.ReplicationTypes result;

        switch (type) {
            case Boolean:
                result = ProtocolSettings.ReplicationTypes.B;
                break;
            case Integer:
                result = ProtocolSettings.ReplicationTypes.I;
                break;
            case Real:
                result = ProtocolSettings.ReplicationTypes.F;
                break;
            case DateTime:
                result = ProtocolSettings.ReplicationTypes.D;
                break;
            case Blob:
                result = ProtocolSettings.ReplicationTypes.Y;
                break;
            case Text:
            case NULL:
                result = ProtocolSettings.ReplicationTypes.C;
                break;
            default:
                throw new ReplicationException(Dictionary.getInstance().translate("cacf9d66-ac5f-4b55-9114-e19a6fb0c152", "Unknown type.", ContextType.Error));
        }

        if (result == null)
        {
            throw new LibraryException(Dictionary.getInstance().translate("032dd92d-e867-4976-ab63-3c92a7daac1e", "Nie udała się konwersja danych.", ContextType.Error));
        }

        return result;
    }

    DataService() throws LibraryException {
    }

    @Override
    public void afterDownload(String newLastSyncDate, Integer downloadStrategy) throws ReplicationException {
        try {
            // A null downloadStrategy fails on unboxing here, and the catch below turns that into
            // an AfterDownloadError; any value other than 1, 2 or 3 falls through and changes
            // nothing.
            if (downloadStrategy == 1)
            {
                afterLiteV1Download(newLastSyncDate);
            }

            if (downloadStrategy == 2)
            {
                afterMultimediaDownload(newLastSyncDate);
            }

            if (downloadStrategy == 3)
            {
                afterLiteV2Download(newLastSyncDate);
            }

        } catch (Exception e) {
            throw new ReplicationException(Dictionary.getInstance().translate("b7910167-f68c-43f6-b040-e7e849ad4194", "After download error.", ContextType.Error)
                    , e, ReplicationState.AfterDownloadError);
        }
    }

    /**
     * Tables with multimedia only get their no-multimedia date moved forward, while tables without
     * multimedia get both dates, because in this strategy the multimedia content has not been
     * fetched.
     */
    private void afterLiteV1Download(String newLastSyncDate) {
        newLastSyncDate = toSqlTextLiteralContent(newLastSyncDate);
        StringBuilder stringBuffer = new StringBuilder();
        String sql;

        stringBuffer.append("UPDATE SynchTable SET LastSynchDateWithoutMultimedia = '");
        stringBuffer.append(newLastSyncDate);
        stringBuffer.append("' WHERE IsDownloadEnable = 1 and ContainMultimedia = 1");

        sql = stringBuffer.toString();
        _database.execSql(sql);

        stringBuffer.setLength(0);
        stringBuffer.append("UPDATE SynchTable SET LastSynchDate = '");
        stringBuffer.append(newLastSyncDate);
        stringBuffer.append("', LastSynchDateWithoutMultimedia = '");
        stringBuffer.append(newLastSyncDate);
        stringBuffer.append("' WHERE IsDownloadEnable = 1 and ContainMultimedia = 0");

        sql = stringBuffer.toString();
        _database.execSql(sql);
    }

    /**
     * Same as the first strategy, except that the five listed dbo_Attribute tables keep their old
     * LastSynchDateWithoutMultimedia even when they contain multimedia.
     */
    private void afterLiteV2Download(String newLastSyncDate) {
        newLastSyncDate = toSqlTextLiteralContent(newLastSyncDate);
        StringBuilder stringBuffer = new StringBuilder();
        String sql;

        stringBuffer.append("UPDATE SynchTable SET LastSynchDateWithoutMultimedia = '");
        stringBuffer.append(newLastSyncDate);
        stringBuffer.append("' WHERE IsDownloadEnable = 1 and ContainMultimedia = 1");
        stringBuffer.append(" AND Name NOT IN (");
        stringBuffer.append("\"dbo_Attribute\", \"dbo_AttributeDetail\", \"dbo_AttributeValue\", \"dbo_AttributeValueBinary\", " +
                "\"dbo_AttributeValueBinaryCollection\"");
        stringBuffer.append(")");

        sql = stringBuffer.toString();
        _database.execSql(sql);

        stringBuffer.setLength(0);
        stringBuffer.append("UPDATE SynchTable SET LastSynchDate = '");
        stringBuffer.append(newLastSyncDate);
        stringBuffer.append("', LastSynchDateWithoutMultimedia = '");
        stringBuffer.append(newLastSyncDate);
        stringBuffer.append("' WHERE IsDownloadEnable = 1 and ContainMultimedia = 0");

        sql = stringBuffer.toString();
        _database.execSql(sql);
    }

    /**
     * A multimedia download completes every download-enabled table, so both dates are set for all
     * of them regardless of ContainMultimedia.
     */
    private void afterMultimediaDownload(String newLastSyncDate) {
        newLastSyncDate = toSqlTextLiteralContent(newLastSyncDate);
        StringBuilder stringBuffer = new StringBuilder();

        stringBuffer.append("UPDATE SynchTable SET LastSynchDate = '");
        stringBuffer.append(newLastSyncDate);
        stringBuffer.append("', LastSynchDateWithoutMultimedia = '");
        stringBuffer.append(newLastSyncDate);
        stringBuffer.append("' WHERE IsDownloadEnable = 1");

        String sql = stringBuffer.toString();

        _database.execSql(sql);
    }

    /**
     * Doubles single quotes so the date can sit inside a quoted SQL literal, for example a'b
     * becomes a''b; String.valueOf turns null into the text null instead of throwing.
     */
    private static String toSqlTextLiteralContent(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public void afterUpload(Collection<SynchTableInfo> synchTableList, UUID sessionLogId) throws ReplicationException {
        String sql;

        try {
            // Everything up to commitTransaction runs in this transaction, so a failure at any
            // step rolls back the resets and deletes together.
            _database.beginTransaction("DataService/afterUpload");

            // Called before the bulk updates and deletes, and paired with restoreSynchTriggers
            // just before commit; on failure only the rollback runs.
            releaseSynchTriggers();

            StringBuffer stringBuffer = new StringBuffer();

            stringBuffer.append("UPDATE  SET SynchState = 0");
            // end of the table name currently placed after "UPDATE "
            int index = 7;
            for (SynchTableInfo synchTableInfo : synchTableList) {
                String tableName = synchTableInfo.getName();

                // When the current session is known, every other session log row is dropped, so
                // only the current one survives the upload.
                if (sessionLogId != null && tableName.equals("dbo_SessionLog")) {
                    sql = "DELETE FROM dbo_SessionLog WHERE SessionLogId <> '" + sessionLogId + "'";

                    _database.execSql(sql);
                }

                // Example: the first table dbo_A replaces the empty range 7 to 7, giving UPDATE
                // dbo_A SET SynchState = 0, and index becomes 12; the next name then replaces
                // characters 7 to 12, so the previous name is swapped out without rebuilding the
                // text.
                stringBuffer.replace(7, index, tableName);
                index = tableName.length() + 7;
                sql = stringBuffer.toString();
                _database.execSql(sql);
            }
            _database.execSql("DELETE FROM SynchDeleteLog");

            stringBuffer.setLength(0);
            // Table names are collected into a list first, so the SELECT statement is closed in
            // the finally block before any DELETE runs on the same connection.
            stringBuffer.append("SELECT Name FROM SynchTable WHERE ClearAfterUpload = 1");
            sql = stringBuffer.toString();
            List<String> tableNamesToClear = new ArrayList<String>();
            long statement = 0L;
            try {
                statement = _database.prepareStatement(sql);
                while (_database.nextStep(statement)) {
                    tableNamesToClear.add(_database.getStringValue(statement, 0));
                }
            } finally {
                if (statement != 0L)
                    _database.closeStatement(statement);
            }
            stringBuffer.setLength(0);
            stringBuffer.append("DELETE FROM ");
            // index is 12, the length of DELETE FROM , so each pass truncates back to that prefix
            // and appends the next table name.
            index = stringBuffer.length();
            for (String tableName : tableNamesToClear) {
                stringBuffer.setLength(index);
                stringBuffer.append(tableName);
                _database.execSql(stringBuffer.toString());
            }

            restoreSynchTriggers();
            _database.commitTransaction();
        } catch (Exception exception) {
            // A failed rollback is ignored so that the ReplicationException below always carries
            // the first error that stopped the upload.
            try {
                _database.rollbackTransaction();
            } catch (Throwable e) {
                // the original exception is reported below
            }

            throw new ReplicationException(Dictionary.getInstance().translate("5aa986cd-a775-48cc-bd4f-7c0b2bd39d93", "After upload error.", ContextType.Error)
                    , exception, ReplicationState.AfterUploadError);
        }
    }

    /**
     * Entries in _tableInfoMap take precedence; a missing table falls back to _dataTableInfo, and
     * that result is returned without being stored in the map.
     */
    protected TableInfo getTableInfo(String table) throws LibraryException {
        return _tableInfoMap.containsKey(table)
                ? _tableInfoMap.get(table)
                : _dataTableInfo.getTableInfo(table);
    }
}
