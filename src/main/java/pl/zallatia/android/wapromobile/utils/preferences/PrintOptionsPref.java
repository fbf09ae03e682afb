package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

/**
 * Opcje wydruku dokumentów jednego rodzaju, każdy rodzaj we własnym pliku ustawień.
 */
public class PrintOptionsPref extends BasePreferences {

    public PrintOptionsPref(Context context, String preferencesName) {
        super(context, preferencesName);
    }
}
