package pl.zallatia.android.opt.tools;

public class Validate {
    /**
     * True for null and for a string of length 0.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
