package ZallaTia.Controls.BarcodeScanner.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Odczyt pól z treści kodu QR według wzorca, w którym pola są zapisane jako {Nazwa}, np.
 * "SN:{SerialNumber};D:{Date}". Tekst poza polami musi się zgadzać dosłownie.
 */
public class QRCodeUtils
{
    private static final Pattern TagPattern = Pattern.compile("\\{([^}]+)\\}");

    public static boolean isCodeCorrect(String code, String pattern)
    {
        return code != null && pattern != null && toRegex(pattern, new ArrayList<>()).matcher(code).matches();
    }

    /**
     * Wartość pola o danej nazwie; null, gdy kod nie pasuje do wzorca albo wzorzec nie ma pola.
     */
    public static String getValueByTag(String code, String pattern, String tag)
    {
        List<String> tags = new ArrayList<>();
        Matcher matcher = toRegex(pattern, tags).matcher(code);
        int index = tags.indexOf(tag);
        if (!matcher.matches() || index < 0)
            return null;
        return matcher.group(index + 1);
    }

    private static Pattern toRegex(String pattern, List<String> tags)
    {
        StringBuilder regex = new StringBuilder();
        Matcher matcher = TagPattern.matcher(pattern);
        int last = 0;
        while (matcher.find())
        {
            regex.append(Pattern.quote(pattern.substring(last, matcher.start())));
            regex.append("(.*?)");
            tags.add(matcher.group(1));
            last = matcher.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }
}
