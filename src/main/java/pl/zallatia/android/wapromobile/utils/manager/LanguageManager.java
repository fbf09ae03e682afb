/*
 * Maps the language id stored under "AppLangCode" in the "logData" preferences to a short language
 * code, and applies it as the app locale. Id 0, the default when unset, means no choice:
 * getActiveLang then returns "pl" and updateLang changes nothing.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import android.content.res.Configuration;

import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;

public class LanguageManager {
    public String getActiveLang() {
        // The preferences are opened on each call, so the latest stored id is always read.
        SharedPreferencesManager spm = new SharedPreferencesManager(Application.getInstance().getApplication().getApplicationContext(), "logData");
        int id = spm.getInt("AppLangCode", 0);
        if (id != 0 ) {
            return getLangStringCode(id);
        }
        else {
            return "pl";
        }
    }

    public void updateLang() {
        SharedPreferencesManager spm = new SharedPreferencesManager(Application.getInstance().getApplication().getApplicationContext(), "logData");
        int id = spm.getInt("AppLangCode", 0);
        if (id != 0 ) {
            String lang = getLangStringCode(id);
            Locale locale = new Locale(lang);
            // Both the JVM default Locale and the base context's resource configuration are set,
            // so formatting and resource lookups follow the chosen language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            Application.getInstance().getApplication().getBaseContext().getResources().updateConfiguration(config, Application.getInstance().getApplication().getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Tłumaczenie identyfikatora języka na kod języka
     */
    public String getLangStringCode(int langId) {
        String result = "";

        // Ids 1–7 map to fixed codes, and any other id falls back to "pl". For example, 2 gives
        // "en" and 9 gives "pl".
        switch (langId) {
            case 1:
                result = "pl";
                break;
            case 2:
                result = "en";
                break;
            case 3:
                result = "ua";
                break;
            case 4:
                result = "ru";
                break;
            case 5:
                result = "de";
                break;
            case 6:
                result = "ce";
                break;
            case 7:
                result = "es";
                break;
            default:
                result = "pl";
                break;
        }

        return result;
    }
}
