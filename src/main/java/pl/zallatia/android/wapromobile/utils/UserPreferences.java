package pl.zallatia.android.wapromobile.utils;

import android.content.SharedPreferences;

import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerInfo;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerManager;

/**
 * Dane użytkownika zapamiętane między sesjami: login oraz login i serwer z poprzedniej replikacji
 * (porównywane, aby wykryć zmianę kontekstu użytkownika).
 */
public class UserPreferences {
    private static final String LoginKey = "Login";
    private static final String PreviousLoginKey = "PreviousLogin";
    private static final String PreviousSystemAddressKey = "PreviousSystemAddress";

    private static final UserPreferences _instance = new UserPreferences();
    private SharedPreferences _preferences;

    public static UserPreferences getInstance() {
        return _instance;
    }

    public void initialize(SharedPreferences preferences) {
        _preferences = preferences;
    }

    /**
     * Zapisuje login; zwraca true, gdy różni się od zapisanego wcześniej.
     */
    public boolean saveLogin(String login) {
        String saved = _preferences.getString(LoginKey, null);
        _preferences.edit().putString(LoginKey, login).commit();
        return saved == null || !saved.equals(login);
    }

    /**
     * Po udanej replikacji bieżący login i wybrany serwer stają się "poprzednimi".
     */
    public void updatePreviousDetails() {
        SynchronizationServerInfo server = new SynchronizationServerManager().getSelectedServer();
        _preferences.edit()
                .putString(PreviousLoginKey, _preferences.getString(LoginKey, ""))
                .putString(PreviousSystemAddressKey, server != null ? server.getName() : "")
                .commit();
    }

    public String getPreviousLogin() {
        return _preferences.getString(PreviousLoginKey, "");
    }

    public String getPreviousSystemAddress() {
        return _preferences.getString(PreviousSystemAddressKey, "");
    }
}
