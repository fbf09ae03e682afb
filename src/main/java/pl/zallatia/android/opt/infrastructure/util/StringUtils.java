package pl.zallatia.android.opt.infrastructure.util;

import java.util.Locale;

public class StringUtils
{
    /**
     * True when text holds pattern, letter case ignored. A null text or pattern never matches.
     */
    public static boolean containsIgnoreCase(String text, String pattern)
    {
        if (text == null || pattern == null)
        {
            return false;
        }
        return text.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
    }
}
