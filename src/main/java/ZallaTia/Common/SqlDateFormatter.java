package ZallaTia.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daty w formacie tekstowym bazy danych: yyyy-MM-dd HH:mm:ss.SSS. Odczyt przyjmuje też zapis bez
 * milisekund, bez sekund i samą datę.
 */
public class SqlDateFormatter {

    public static final String SqlDateTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final String[] ParseFormats = {SqlDateTimeFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static String format(Date date) {
        return new SimpleDateFormat(SqlDateTimeFormat, Locale.US).format(date);
    }

    /**
     * null daje null; tekst w żadnym z formatów - ParseException.
     */
    public static Date parse(String value) throws ParseException {
        if (value == null) {
            return null;
        }
        String text = value.trim().replace('T', ' ');
        for (String format : ParseFormats) {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            formatter.setLenient(false);
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            Date date = formatter.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        throw new ParseException("Niepoprawny format daty: " + value, 0);
    }
}
