package pl.zallatia.android.opt.domain.model;

import java.util.Date;

/**
 * One row of the replication log (SynchInfo): when a synchronisation ran, how many bytes went
 * each way, its result and whether it was started automatically.
 */
public class SyncInfo {
    private final int synchInfoId;
    private final Date dateBegin;
    private final Date dateEnd;
    private final int uploadBytes;
    private final int downloadBytes;
    private final int synchResult;
    private final boolean isAuto;

    public SyncInfo(int synchInfoId, Date dateBegin, Date dateEnd, int uploadBytes, int downloadBytes, int synchResult, boolean isAuto) {
        this.synchInfoId = synchInfoId;
        this.dateBegin = dateBegin;
        this.dateEnd = dateEnd;
        this.uploadBytes = uploadBytes;
        this.downloadBytes = downloadBytes;
        this.synchResult = synchResult;
        this.isAuto = isAuto;
    }

    public int getSynchInfoId() {
        return synchInfoId;
    }

    public Date getDateBegin() {
        return dateBegin;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public int getUploadBytes() {
        return uploadBytes;
    }

    public int getDownloadBytes() {
        return downloadBytes;
    }

    public int getSynchResult() {
        return synchResult;
    }

    public boolean isAuto() {
        return isAuto;
    }
}
