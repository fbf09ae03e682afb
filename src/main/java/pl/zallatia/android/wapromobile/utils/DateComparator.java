package pl.zallatia.android.wapromobile.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Porównanie dat: z czasem albo tylko dzień (rok, miesiąc, dzień).
 */
public class DateComparator {

    /**
     * @return wartość ujemna, 0 albo dodatnia, gdy first jest wcześniej, tego samego dnia (chwili) albo później niż second
     */
    public static int compareDate(Date first, Date second, boolean withTime) {
        if (withTime)
            return first.compareTo(second);
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        int result = Integer.compare(a.get(Calendar.YEAR), b.get(Calendar.YEAR));
        if (result == 0)
            result = Integer.compare(a.get(Calendar.DAY_OF_YEAR), b.get(Calendar.DAY_OF_YEAR));
        return result;
    }
}
