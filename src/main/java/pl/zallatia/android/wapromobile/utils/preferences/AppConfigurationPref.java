package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

/**
 * Ustawienia konfiguracji aplikacji (wersja DEMO, licencja, ostatni login, opcje skanera i list).
 */
public class AppConfigurationPref extends BasePreferences {

    public AppConfigurationPref(Context context) {
        super(context, Const.SHPREF_APP_CONFIG);
    }
}
