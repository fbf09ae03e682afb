package pl.zallatia.android.wapromobile.synchronize;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;

/**
 * Lista serwerów replikacji i wybrany serwer, zapisywane (save) w ustawieniach aplikacji, więc
 * każda nowa instancja czyta to, co zapisała poprzednia.
 */
public class SynchronizationServerManager implements ISynchronizationServerManager {
    private static final String PreferencesName = "WAPROMOBILE_SYNCHRONIZATION_SERVERS";
    private static final String ServersKey = "Servers";
    private static final String SelectedKey = "Selected";

    private List<SynchronizationServerInfo> _servers;
    private SynchronizationServerInfo _selectedServer;

    public SynchronizationServerManager() {
        SharedPreferences preferences = getPreferences();
        Gson gson = new Gson();
        _servers = gson.fromJson(preferences.getString(ServersKey, "[]"), new TypeToken<List<SynchronizationServerInfo>>() {}.getType());
        int selected = preferences.getInt(SelectedKey, -1);
        _selectedServer = selected >= 0 && selected < _servers.size() ? _servers.get(selected) : null;
    }

    private static SharedPreferences getPreferences() {
        return Application.getInstance().getApplication().getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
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
        getPreferences().edit()
                .putString(ServersKey, new Gson().toJson(_servers))
                .putInt(SelectedKey, _servers.indexOf(_selectedServer))
                .commit();
    }
}
