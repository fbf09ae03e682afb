/*
 * Holds an indexed list of replication servers and the selected one; the configuration dialog
 * calls save after each change of selection.
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.util.List;

/**
 * Lista serwerów replikacji i serwer wybrany przez użytkownika.
 */
public interface ISynchronizationServerManager {
    int count();

    SynchronizationServerInfo getServer(int index);

    void setServers(List<SynchronizationServerInfo> servers);

    SynchronizationServerInfo getSelectedServer();

    void setSelectedServer(SynchronizationServerInfo server);

    void clear();

    void save();
}
