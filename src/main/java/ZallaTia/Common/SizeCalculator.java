package ZallaTia.Common;

import java.util.Locale;

/**
 * Rozmiar danych w bajtach do wyświetlenia (B, KB, MB, GB).
 */
public class SizeCalculator {
    private static final String[] Units = {"B", "KB", "MB", "GB", "TB"};

    public static String byteToDisplayByte(long bytes) {
        String[] valueAndUnit = byteToDisplayByteWithUnit(bytes);
        return valueAndUnit[0] + " " + valueAndUnit[1];
    }

    /**
     * Wartość i jednostka osobno, np. {"1,50", "KB"} dla 1536 bajtów.
     */
    public static String[] byteToDisplayByteWithUnit(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < Units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0)
            return new String[] { String.valueOf(bytes), Units[0] };
        return new String[] { String.format(Locale.getDefault(), "%.2f", value), Units[unit] };
    }
}
