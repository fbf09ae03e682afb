/*
 * Describes one system on a replication server: its numeric id, name, version, language type,
 * whether the user is a superuser, and the host addresses through which it can be reached. It is a
 * plain mutable bean with no logic.
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.util.ArrayList;
import java.util.List;

/**
 * System (baza) po stronie serwera replikacji: nazwa, język użytkownika, wersja, uprawnienie
 * superużytkownika i lista adresów.
 */
public class SynchronizationServerInfo {
    private int _id;
    private String _name;
    private String _version;
    private boolean _isSuperUser;
    private LanguageType _languageType;
    /**
     * Starts as an empty list, so getHostsList returns null only if setHostsList was given null;
     * the getter returns the live list, so callers can add hosts to it directly.
     */
    private List<SynchronizationServerHost> _hostsList = new ArrayList<SynchronizationServerHost>();

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public boolean isSuperUser() {
        return _isSuperUser;
    }

    public void setIsSuperUser(boolean isSuperUser) {
        _isSuperUser = isSuperUser;
    }

    public LanguageType getLanguageType() {
        return _languageType;
    }

    public void setLanguageType(LanguageType languageType) {
        _languageType = languageType;
    }

    public List<SynchronizationServerHost> getHostsList() {
        return _hostsList;
    }

    public void setHostsList(List<SynchronizationServerHost> hostsList) {
        _hostsList = hostsList;
    }
}
