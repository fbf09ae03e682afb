package ZallaTia.Common;

import java.util.Locale;

/**
 * Rozmiar danych w bajtach do wyświetlenia (B, KB, MB, GB).
 */
public class SizeCalculator {
    private static final String[] Units = {"B", "KB", "MB", "GB", "TB"};

    public static String byteToDisplayByte(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < Units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0)
            return bytes + " " + Units[0];
        return String.format(Locale.getDefault(), "%.2f %s", value, Units[unit]);
    }
}
