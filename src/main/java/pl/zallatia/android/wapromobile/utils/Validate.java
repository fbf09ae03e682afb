package pl.zallatia.android.wapromobile.utils;

/**
 * Sprawdzenia warunków: brak wymaganej wartości przerywa działanie wyjątkiem z komunikatem.
 */
public class Validate {

    public static void notNull(Object value) {
        notNull(value, "Brak oczekiwanej wartości.");
    }

    public static void notNull(Object value, String message) {
        if (value == null)
            throw new IllegalArgumentException(message);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
