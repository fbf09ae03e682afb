package pl.zallatia.android.wapromobile.synchronize;

/**
 * Użytkownik systemu do wyboru przez superużytkownika: login i nazwa.
 */
public class UserIdentity {
    private final String _login;
    private final String _name;

    public UserIdentity(String login, String name) {
        _login = login;
        _name = name;
    }

    public String getLogin() {
        return _login;
    }

    public String getName() {
        return _name;
    }
}
