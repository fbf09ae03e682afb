package ZallaTia.Common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

/**
 * Tekst z kolorem, rozmiarem (dp) i stylem czcionki na całej długości.
 */
public class SpannableTextUtils {

    /**
     * @param style styl Typeface albo null (bez zmiany stylu)
     */
    public static SpannableString createFormatedText(String text, int color, float size, Integer style) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        int length = result.length();
        result.setSpan(new ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(Math.round(size), true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style != null)
            result.setSpan(new StyleSpan(style), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Zamienia cały tekst w indeks górny (np. gwiazdka pola wymaganego).
     */
    public static void setupSuperscript(SpannableString text) {
        int length = text.length();
        text.setSpan(new SuperscriptSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.7f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
