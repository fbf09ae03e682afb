/*
 * Works as a NumberFormat, so every format call ends in the double overload; long values are
 * widened to double first. Parsing is handed to the default locale's number format and ignores the
 * "m" and "km" suffixes.
 */
package ZallaTia.Common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Odległość w metrach do wyświetlenia: poniżej kilometra w metrach ("850 m"), dalej w
 * kilometrach z jednym miejscem po przecinku ("1,2 km").
 */
public class DistanceFormatter extends NumberFormat {

    @Override
    public StringBuffer format(double meters, StringBuffer toAppendTo, FieldPosition pos) {
        // The cut-off uses the absolute value, so -850 gives "-850 m". 999.6 gives "1000 m"
        // because the check uses the value before rounding.
        if (Math.abs(meters) < 1000) {
            return toAppendTo.append(Math.round(meters)).append(" m");
        }
        // Example: 1250 m is 1.25 km, which HALF_UP at one decimal place turns into 1.3, shown as
        // "1,3 km".
        BigDecimal kilometers = BigDecimal.valueOf(meters / 1000).setScale(1, RoundingMode.HALF_UP);
        return toAppendTo.append(kilometers.toPlainString().replace('.', ',')).append(" km");
    }

    @Override
    public StringBuffer format(long meters, StringBuffer toAppendTo, FieldPosition pos) {
        return format((double) meters, toAppendTo, pos);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        return NumberFormat.getNumberInstance().parse(source, parsePosition);
    }
}
