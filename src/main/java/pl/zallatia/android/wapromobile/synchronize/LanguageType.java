/*
 * Maps the numeric language codes used in server replies to languages, with getType returning null
 * for an unknown code.
 */
package pl.zallatia.android.wapromobile.synchronize;

public enum LanguageType {
    Polish(1),
    English(2),
    Deutch(3);

    private Integer _value;

    LanguageType(final int pValue) {
        _value = pValue;
    }

    public Integer getValue() {
        return _value;
    }

    /**
     * A linear search that stops at the first match; for example, 2 gives English and 0 gives
     * null.
     */
    public static LanguageType getType(int pValue) {
        LanguageType result = null;
        int length = LanguageType.values().length;
        for (int i = 0; i < length && result == null; i++) {
            LanguageType type = LanguageType.values()[i];
            if (type.getValue() == pValue) {
                result = type;
            }
        }
        return result;
    }
}
