/*
 * The filter builds the text the field would hold after the edit, splits it at the first separator
 * and checks each part. Returning null keeps the edit, and returning "" cancels it.
 */
package ZallaTia.Controls.TextBox;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filtr liczby: najwyżej digitsBefore cyfr przed separatorem dziesiętnym (kropka lub przecinek),
 * najwyżej digitsAfter po nim i wartość nie większa niż maxValue. Zmiana, po której tekst
 * łamałby te reguły, jest odrzucana.
 */
public class DigitsInputFilter implements InputFilter
{
    private final int _digitsBefore;
    private final int _digitsAfter;
    private final double _maxValue;

    public DigitsInputFilter(int digitsBefore, int digitsAfter, double maxValue)
    {
        _digitsBefore = digitsBefore;
        _digitsAfter = digitsAfter;
        _maxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // The prospective text is the kept prefix, the inserted source range and the kept suffix.
        // For example, with dest "12", typing "3" at the end gives "123".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty())
            return null;
        String normalized = result.replace(',', '.');
        int separator = normalized.indexOf('.');
        String before = separator < 0 ? normalized : normalized.substring(0, separator);
        String after = separator < 0 ? "" : normalized.substring(separator + 1);
        // With digitsBefore 3 and digitsAfter 2, "123.45" passes but "1234" and "1.234" are
        // rejected. A second separator or a minus sign fails the digit match, so "1.2.3" and
        // negative values are refused.
        if (!before.matches("\\d*") || !after.matches("\\d*") || before.length() > _digitsBefore || after.length() > _digitsAfter
                || (separator >= 0 && _digitsAfter == 0))
            return "";
        // A lone "." is allowed so typing can start with the separator. A leading separator gets a
        // 0 prepended, so ".5" is compared as 0.5.
        if (!normalized.equals(".") && Double.parseDouble(normalized.startsWith(".") ? "0" + normalized : normalized) > _maxValue)
            return "";
        return null;
    }
}
