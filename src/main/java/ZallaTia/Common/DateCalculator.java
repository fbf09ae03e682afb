package ZallaTia.Common;

import java.util.Calendar;
import java.util.Date;

/**
 * Obliczenia na datach i czasach trwania.
 */
public class DateCalculator {

    /**
     * Porównuje daty z dokładnością do minuty (sekundy i milisekundy pomijane); wynik jak
     * compareTo.
     */
    public static int compareDateWithoutSeconds(Date first, Date second) {
        return truncateToMinute(first).compareTo(truncateToMinute(second));
    }

    /**
     * Czas trwania w milisekundach jako godziny:minuty, z sekundami gdy showSeconds, np.
     * 3723000 ms - "01:02:03".
     */
    public static String milisecondsToDisplayHour(long miliseconds, boolean showSeconds) {
        long totalSeconds = miliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return showSeconds
                ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", hours, minutes);
    }

    private static Date truncateToMinute(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
