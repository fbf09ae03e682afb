/*
 * Lists the replication stages in the order they run, each with a numeric index and a display
 * text.
 */
package ZallaTia.Replication;

public enum ReplicationProgress
{
    /**
     * Indexes run 0 to 8 in declaration order, and each display text equals the constant's name.
     */
    Connection(0, "Connection"),
    UploadInsert(1, "UploadInsert"),
    UploadUpdate(2, "UploadUpdate"),
    UploadDelete(3, "UploadDelete"),
    AfterUpload(4, "AfterUpload"),
    PrepareDownload(5, "PrepareDownload"),
    DownloadDelete(6, "DownloadDelete"),
    DownloadInsertUpdate(7, "DownloadInsertUpdate"),
    End(8, "End");

    private int _index;
    private String _value;

    ReplicationProgress(final int index, final String value)
    {
        _index = index;
        _value = value;
    }

    public int getIndex()
    {
        return _index;
    }

    public String toString()
    {
        return _value;
    }
}
