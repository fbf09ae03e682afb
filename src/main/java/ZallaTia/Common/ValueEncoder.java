package ZallaTia.Common;

import java.util.Locale;

/**
 * Postać hasła zapisywana w dbo_User: skrót hasła (SHA-1 w zapisie szesnastkowym) wielkimi
 * literami, tak jak porównuje go logowanie (User.find z utils.crypto.ValueEncoder.encryptPassword).
 */
public class ValueEncoder {

    public static String encode(String value) {
        return value == null ? null : value.trim().toUpperCase(Locale.ROOT);
    }
}
