package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Replication.ReplicationInfo;

/**
 * Postęp replikacji przekazywany do okna synchronizacji.
 */
public interface OnUpdateProgress {
    void onUpdate(ReplicationInfo info) throws Exception;
}
