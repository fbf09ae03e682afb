/*
 * One instance is updated in place while replication runs: ServerOutputStream adds each send's
 * byte count and ServerResponse stores a server warning message here. Nothing is synchronized, and
 * copy() gives a snapshot that a reader on another thread can hold.
 */
package ZallaTia.Replication;

import java.util.Date;

/**
 * Stan bieżącej replikacji: krok, stan (kod błędu) z komunikatem, przetwarzana tabela, liczniki
 * tabel i przesłanych bajtów.
 */
public class ReplicationInfo implements Cloneable
{
    private ReplicationState _state;
    private String _message;
    private ReplicationProgress _progress;
    private Date _beginTime;
    private String _tableName;
    /**
     * Table indices and totals start at 0, not null, so their getters return 0 before any table is
     * counted; the increase methods unbox and rebox the Integer.
     */
    private Integer _uploadTableIndex = 0;
    private Integer _downloadTableIndex = 0;
    private Integer _uploadTableCount = 0;
    private Integer _downloadTableCount = 0;
    /**
     * The byte counters only grow through the increase methods, and nothing in this class resets
     * them.
     */
    private int _bytesReceived;
    private int _bytesSent;

    public ReplicationState getState()
    {
        return _state;
    }

    public void setState(ReplicationState state)
    {
        _state = state;
    }

    public String getMessage()
    {
        return _message;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    public ReplicationProgress getProgress()
    {
        return _progress;
    }

    public void setProgress(ReplicationProgress progress)
    {
        _progress = progress;
    }

    public Date getBeginTime()
    {
        return _beginTime;
    }

    /**
     * The begin time is always the current time; no other value can be set.
     */
    public void setBeginTime()
    {
        _beginTime = new Date();
    }

    public String getTableName()
    {
        return _tableName;
    }

    public void setTableName(String tableName)
    {
        _tableName = tableName;
    }

    public Integer getUploadTableIndex()
    {
        return _uploadTableIndex;
    }

    public void increaseUploadIndexCounter()
    {
        _uploadTableIndex++;
    }

    public void clearUploadTableIndex()
    {
        _uploadTableIndex = 0;
    }

    public Integer getDownloadTableIndex()
    {
        return _downloadTableIndex;
    }

    public void increaseDownloadIndexCounter()
    {
        _downloadTableIndex++;
    }

    public void clearDownloadTableIndex()
    {
        _downloadTableIndex = 0;
    }

    public Integer getUploadTableCount()
    {
        return _uploadTableCount;
    }

    public void setUploadTableCount(Integer count)
    {
        _uploadTableCount = count;
    }

    public Integer getDownloadTableCount()
    {
        return _downloadTableCount;
    }

    public void setDownloadTableCount(Integer count)
    {
        _downloadTableCount = count;
    }

    public int getBytesReceived()
    {
        return _bytesReceived;
    }

    public void increaseBytesReceivedCounter(int count)
    {
        _bytesReceived += count;
    }

    public int getBytesSent()
    {
        return _bytesSent;
    }

    public void increaseBytesSentCounter(int count)
    {
        _bytesSent += count;
    }

    /** Kopia stanu z tej chwili (dla odbiorcy, który czyta ją później, na innym wątku). */
    public ReplicationInfo copy()
    {
        try {
            // super.clone copies fields shallowly, so _beginTime is shared with the copy; it stays
            // fixed because setBeginTime assigns a new Date instead of changing the old one.
            return (ReplicationInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not reached, and wrapping it keeps
            // copy free of a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
