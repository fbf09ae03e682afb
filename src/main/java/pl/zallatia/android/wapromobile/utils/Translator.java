package pl.zallatia.android.wapromobile.utils;

import android.content.res.Resources;

/**
 * Dostęp do tekstów aplikacji z zasobów (tłumaczenia zależne od języka urządzenia).
 */
public class Translator {
    private static final Translator _instance = new Translator();
    private Resources _resources;

    public static Translator getInstance() {
        return _instance;
    }

    public void initialize(Resources resources) {
        _resources = resources;
    }
}
