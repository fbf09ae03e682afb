/*
 * Opens the shared settings preference file, the same store ReplicationPref uses.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class LangPref extends BasePreferences{

    public LangPref(Context context) {
        super(context, "WAPROMOBILE_PREFS_SETTINGS");
    }

}
