/*
 * Saves an encrypted mail password through EmailPref and checks that the raw
 * WAPROMOBILE_PREFS_EMAIL preferences do not hold the plain text. A fresh EmailPref decrypts it
 * back, and empty input gives null both ways.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mail password as the settings screen keeps it: encrypted in the preferences file, read back
 * by decryptValue; an empty password is stored as nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailPrefTest {

    @Test
    public void passwordIsStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        EmailPref pref = new EmailPref(context);
        pref.setValue("mail_haslo", pref.encryptValue("tajne-haslo"));
        pref.Save();

        String stored = context.getSharedPreferences("WAPROMOBILE_PREFS_EMAIL", Context.MODE_PRIVATE).getString("mail_haslo", "");
        // The stored value must not contain the plain text.
        assertFalse(stored.contains("tajne"));

        // A new instance reads the value from the saved preferences, not from the first instance.
        EmailPref reread = new EmailPref(context);
        assertEquals("tajne-haslo", reread.decryptValue(reread.getValue("mail_haslo", "")));
        // Encrypting the same password twice gives different results, so equal passwords never
        // produce equal stored values, yet each one still decrypts correctly.
        assertNotEquals(pref.encryptValue("tajne-haslo"), pref.encryptValue("tajne-haslo"));
    }

    @Test
    public void emptyPasswordIsNotEncrypted() {
        EmailPref pref = new EmailPref(RuntimeEnvironment.getApplication());
        assertNull(pref.encryptValue(""));
        assertNull(pref.decryptValue(""));
    }
}
