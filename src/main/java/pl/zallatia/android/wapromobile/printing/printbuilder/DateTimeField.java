/*
 * Print element holding a date or time already rendered as text. It is built with a self-typed
 * builder whose format and separator settings are applied at the moment value is called. Format
 * patterns use <date_sep> and <time_sep> placeholders, which are swapped for the chosen separators
 * before SimpleDateFormat formats the date. The static helpers produce long date text without
 * building an element.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeField extends PrintElement {

    /**
     * SimpleDateFormat patterns with placeholder separators; the placeholders must be replaced
     * before the text is given to SimpleDateFormat.
     */
    public static final String SHORT_DATE = "yy<date_sep>MM<date_sep>dd";
    public static final String LONG_DATE = "yyyy<date_sep>MM<date_sep>dd";
    public static final String LONG_DATETIME = "yyyy<date_sep>MM<date_sep>dd HH<time_sep>mm<time_sep>ss";
    public static final String DATETIME = "HH<time_sep>mm<time_sep>ss";

    public static String formatDateTime(Date date){
        return DateTimeField.formatDateTime(date, "-", ":");
    }

    /**
     * Always uses LONG_DATE, so a date separator of "." gives the pattern yyyy.MM.dd.
     */
    public static String formatDateTime(Date date, String dateSep, String timeSep){
        String formatString = DateTimeField.LONG_DATE
                .replace("<date_sep>",dateSep)
                .replace("<time_sep>",timeSep);
        // Creates a new SimpleDateFormat on each call, using the default locale and time zone.
        return new SimpleDateFormat(formatString).format(date);
    }

    private String mFormat;
    private String mDateSeparator;
    private String mTimeSeparator;

    /**
     * Copies the builder's format and separators; the formatted text was already placed in the
     * builder's value by value(...).
     */
    private DateTimeField(Init<?> init){
        super(init);
        this.mFormat = init.mFormat;
        this.mDateSeparator = init.mDateSeparator;
        this.mTimeSeparator = init.mTimeSeparator;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getDateSeparator() {
        return mDateSeparator;
    }

    public String getTimeSeparator() {
        return mTimeSeparator;
    }

    public static class Builder extends Init<Builder>{

        public Builder(PrintRow printRow) {
            super(printRow);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * T is the concrete builder type, so each setter returns self() and chained calls keep that
     * type.
     */
    public abstract static class Init<T extends Init<T>> extends PrintElement.Init<T> {
        /**
         * Defaults are the long date with "-" between date parts and ":" between time parts.
         */
        private String mFormat = LONG_DATE;
        private String mDateSeparator = "-";
        private String mTimeSeparator = ":";

        public Init(PrintRow printRow){
            super(printRow);
        }

        public T format(String format){
            this.mFormat = format;
            return self();
        }

        public T dateSeparator(String dateSeparator){
            this.mDateSeparator = dateSeparator;
            return self();
        }

        public T timeSeparator(String timeSeparator){
            this.mTimeSeparator = timeSeparator;
            return self();
        }

        /**
         * Separators are read at this moment, so dateSeparator and timeSeparator must be called
         * before value. For example, value(d, SHORT_DATE) with date separator "/" formats with
         * yy/MM/dd.
         */
        public T value(Date date, String format){
            String formatString = format
                    .replace("<date_sep>",mDateSeparator)
                    .replace("<time_sep>",mTimeSeparator);
            this.mValue = new SimpleDateFormat(formatString).format(date);
            return self();
        }

        /**
         * Uses the format set by format() before this call, or LONG_DATE if none was set.
         */
        public T value(Date date){
            return this.value(date, mFormat);
        }

        @Override
        public DateTimeField build() {
            return new DateTimeField(this);
        }
    }
}
