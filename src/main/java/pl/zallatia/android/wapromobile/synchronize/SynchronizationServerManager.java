package pl.zallatia.android.wapromobile.synchronize;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista serwerów replikacji i wybrany serwer. save() zapamiętuje je na czas działania procesu, więc
 * każda nowa instancja (okno replikacji, usługa, UserPreferences) czyta to, co zapisała poprzednia;
 * okno i usługa replikacji budują listę od nowa z ustawień replikacji przed każdym użyciem.
 */
public class SynchronizationServerManager implements ISynchronizationServerManager {
    private static final List<SynchronizationServerInfo> _savedServers = new ArrayList<SynchronizationServerInfo>();
    private static SynchronizationServerInfo _savedSelectedServer;

    private List<SynchronizationServerInfo> _servers;
    private SynchronizationServerInfo _selectedServer;

    public SynchronizationServerManager() {
        synchronized (_savedServers) {
            _servers = new ArrayList<SynchronizationServerInfo>(_savedServers);
            _selectedServer = _savedSelectedServer;
        }
    }

    @Override
    public int count() {
        return _servers.size();
    }

    @Override
    public SynchronizationServerInfo getServer(int index) {
        return _servers.get(index);
    }

    @Override
    public void setServers(List<SynchronizationServerInfo> servers) {
        _servers = new ArrayList<SynchronizationServerInfo>(servers);
        _selectedServer = null;
    }

    @Override
    public SynchronizationServerInfo getSelectedServer() {
        return _selectedServer;
    }

    @Override
    public void setSelectedServer(SynchronizationServerInfo server) {
        _selectedServer = server;
    }

    @Override
    public void clear() {
        _servers.clear();
        _selectedServer = null;
        save();
    }

    @Override
    public void save() {
        synchronized (_savedServers) {
            _savedServers.clear();
            _savedServers.addAll(_servers);
            _savedSelectedServer = _selectedServer;
        }
    }
}
