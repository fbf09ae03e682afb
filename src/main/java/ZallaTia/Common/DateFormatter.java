/*
 * Formats dates for display with the date and time formats handed to initialize, and parses dates
 * stored in the database. One shared instance is created lazily. Until initialize runs, it uses
 * the default locale's SHORT date and time formats. The format methods are synchronized because
 * DateFormat objects are not thread-safe, and because initialize may replace them while another
 * thread is formatting.
 */
package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatowanie dat do wyświetlenia według formatów daty i czasu urządzenia (ustawianych przy
 * starcie aplikacji) oraz odczyt dat zapisanych w bazie.
 */
public class DateFormatter {

    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread sees a
     * reference to a partly constructed object.
     */
    private static volatile DateFormatter _instance = null;

    private DateFormat _dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private DateFormat _timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private boolean _is24HourFormat = true;

    public static DateFormatter getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (_instance == null) {
            synchronized (DateFormatter.class) {
                if (_instance == null) {
                    _instance = new DateFormatter();
                }
            }
        }
        return _instance;
    }

    private DateFormatter() {
    }

    public synchronized void initialize(DateFormat dateFormat, DateFormat timeFormat, boolean is24HourFormat) {
        _dateFormat = dateFormat;
        _timeFormat = timeFormat;
        _is24HourFormat = is24HourFormat;
    }

    public synchronized String formatDate(Date date) {
        return _dateFormat.format(date);
    }

    /**
     * Data i czas, np. "12.03.2024 14:05".
     */
    public synchronized String formatDateTime(Date date) {
        return _dateFormat.format(date) + " " + _timeFormat.format(date);
    }

    /**
     * Skrót dnia tygodnia i data, np. "wt. 12.03.2024".
     */
    public synchronized String formatDayShortDate(Date date) {
        // A new SimpleDateFormat is built on every call with the default locale. The weekday
        // abbreviation therefore follows the device locale, not the format passed to initialize.
        return new SimpleDateFormat("EEE").format(date) + " " + _dateFormat.format(date);
    }

    /**
     * Data zapisana w bazie (SqlDateFormatter); niepoprawny tekst - LibraryException.
     */
    public Date parseDateTime(String value) throws LibraryException {
        // This method uses no instance fields, so it needs no lock. A ParseException becomes a
        // LibraryException whose description is the translated text and whose message is the
        // parser's detail.
        try {
            return SqlDateFormatter.parse(value);
        } catch (ParseException e) {
            throw new LibraryException(Dictionary.getInstance().translate("4f0c7a1e-5b6d-4e0a-9a51-2d7c3b8e6f10",
                    "Niepoprawny format daty.", ContextType.Error), e.getMessage());
        }
    }
}
