/*
 * Plain mutable holder of the signed-in user's data, read and written through accessors. Nothing
 * is validated: unset strings stay null, the user ID stays 0 and the empty-database flag stays
 * false.
 */
package ZallaTia.Common;

/**
 * Dane zalogowanego użytkownika aplikacji: ID, nazwa, dane logowania, login serwisowy
 * (wybrany do replikacji) i informacja o pustej bazie danych.
 */
public class ApplicationInfo {

    private int _userId;
    private String _userNameText;
    private String _login;
    private String _password;
    private String _serviceLogin;
    private boolean _emptyDatabase;

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int userId) {
        _userId = userId;
    }

    public String getUserNameText() {
        return _userNameText;
    }

    public void setUserNameText(String userNameText) {
        _userNameText = userNameText;
    }

    /**
     * Login and password are replaced together; neither has a setter of its own, so they always
     * come from the same call.
     */
    public void setUserCredential(String login, String password) {
        _login = login;
        _password = password;
    }

    public String getLogin() {
        return _login;
    }

    public String getPassword() {
        return _password;
    }

    public String getServiceLogin() {
        return _serviceLogin;
    }

    public void setServiceLogin(String serviceLogin) {
        _serviceLogin = serviceLogin;
    }

    public boolean isEmptyDatabase() {
        return _emptyDatabase;
    }

    public void setEmptyDatabase(boolean emptyDatabase) {
        _emptyDatabase = emptyDatabase;
    }
}
