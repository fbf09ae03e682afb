/*
 * Declares the database side of replication. Download methods take a ServerResponse row, the table
 * info, an ExternalFileManager and the fileLock directory, and apply the row locally. Upload
 * methods either return a table's column types, as the type lists that
 * ServerMessage.buildRowMessage and sendRowMessage take, or write rows into a ServerMessage.
 * afterDownload takes the new sync date and afterUpload the uploaded tables with a session log id.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Operacje bazodanowe replikacji (implementacja: SQLiteDataService).
 */
interface IDataService
{
    void afterDownload(String newLastSyncDate, Integer downloadStrategy) throws ReplicationException;

    void afterUpload(Collection<SynchTableInfo> synchTableList, UUID sessionLogId) throws ReplicationException;

    void beginDownloadDelete(SynchTableInfo tableName) throws LibraryException, ReplicationException;

    void beginDownloadInsertUpdate(SynchTableInfo tableName) throws LibraryException, ReplicationException;

    void deleteRow(ServerResponse response, SynchTableInfo tableName, ExternalFileManager efm, File fileLock) throws Exception;

    void disposeCommands();

    void endDownloadDelete();

    void endDownloadInsertUpdate();

    void insertOrUpdateRow(ServerResponse response, SynchTableInfo tableName, ExternalFileManager efm, File fileLock) throws Exception;

    List<ProtocolSettings.ReplicationTypes> prepareUploadDelete(String tableName) throws LibraryException, ReplicationException;

    List<ProtocolSettings.ReplicationTypes> prepareUploadInsert(SynchTableInfo tableInfoSynch) throws LibraryException, ReplicationException;

    List<ProtocolSettings.ReplicationTypes> prepareUploadUpdate(SynchTableInfo tableInfoSynch) throws LibraryException, ReplicationException;

    void releaseSynchTriggers() throws ReplicationException;

    void restoreSynchTriggers() throws ReplicationException;

    void uploadNewRows(SynchTableInfo tableInfoSynch, ServerMessage message, ExternalFileManager efm, File fileLock) throws Exception;
}
