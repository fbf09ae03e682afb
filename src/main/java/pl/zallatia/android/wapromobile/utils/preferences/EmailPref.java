package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

/**
 * Ustawienia poczty e-mail (serwer, port, konto, zaszyfrowane hasło) z zakładki "E-mail" konfiguracji.
 */
public class EmailPref extends BasePreferences {

    public EmailPref(Context context) {
        super(context, "WAPROMOBILE_PREFS_EMAIL");
    }
}
