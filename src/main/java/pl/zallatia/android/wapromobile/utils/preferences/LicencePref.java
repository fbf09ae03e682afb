/*
 * Stores whether the licence check passed as one boolean in its own preferences file; isLicenced
 * passes false as the fallback when reading.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

/**
 * Wynik weryfikacji licencji (Google Play) zapisany przez LicenseVerifyManager.
 */
public class LicencePref extends BasePreferences {

    public LicencePref(Context context) {
        super(context, Const.SHPREF_LICENCE_CONFIG);
    }

    public boolean isLicenced() {
        return getValue(Const.SHPref_licence_isLicenced, false);
    }

    public void setIsLicenced(boolean licenced) {
        setValue(Const.SHPref_licence_isLicenced, licenced);
    }
}
