/*
 * Turns dates, numbers and strings into display text by short format codes, and parses text back
 * into numbers. getStringValue picks a formatter by the value's runtime type. Number formatting
 * goes through getFormatter, which maps a code to a NumberFormat and falls back to the default
 * number format for null or unknown codes. The short date and time codes need the Context stored
 * by setApplication, so that call must come first. formatNumberValue and parseToNumberValue keep
 * their own code mappings, which differ from getFormatter.
 */
package ZallaTia.Common;

import android.content.Context;
import android.text.format.DateFormat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueFormatter {
    public static final String NumericFormat = "NF";
    public static final String CurrencyFormat = "C";
    public static final String OverallPercentFormat = "OP";
    public static final String PercentFormat = "P";
    private static final String UnitAmountFormat = "UA";
    public static final String DistanceFormat = "NDS";
    public static final String DateTimeFormat = "DT";
    private static final String DateFormatShort = "DS";
    @Deprecated
    private static final String DateFormatMedium = "DM";
    private static final String DateFormatLong = "DL";
    public static final String DayShortDateFormat = "DSD";
    private static final String TimeFormatShort = "TS";
    /**
     * Set by setApplication; the DS, TS, DM and DL codes read the user's date and time preferences
     * through it.
     */
    private static Context _application;
    private static final String GeoDistance = "GD";
    /**
     * Built once, at class load, from the default locale; parseToNumberValue uses its decimal
     * separator.
     */
    private static final DecimalFormatSymbols DecimalSymbols = new DecimalFormatSymbols();

    public static String formatDateValue(Date value, String format) {
        String result = "";
        // A null date gives an empty string; a null format uses Date.toLocaleString.
        if (value != null) {
            if (format != null) {
                if (format.equalsIgnoreCase(DateFormatShort)) {
                    java.text.DateFormat formatter = DateFormat.getDateFormat(_application);
                    result = formatter.format(value);
                } else if (format.equalsIgnoreCase(TimeFormatShort)) {
                    java.text.DateFormat formatter = DateFormat.getTimeFormat(_application);
                    result = formatter.format(value);
                } else if (format.equalsIgnoreCase(DateFormatMedium)) {
                    java.text.DateFormat formatter = DateFormat.getMediumDateFormat(_application);
                    result = formatter.format(value);
                } else if (format.equalsIgnoreCase(DateFormatLong)) {
                    java.text.DateFormat formatter = DateFormat.getLongDateFormat(_application);
                    result = formatter.format(value);
                } else if (format.equalsIgnoreCase(DateTimeFormat)) {
                    result = ZallaTia.Common.DateFormatter.getInstance().formatDateTime(value);
                } else if (format.equalsIgnoreCase(DayShortDateFormat)) {
                    result = DateFormatter.getInstance().formatDayShortDate(value);
                } else {
                    // Any other code is used as a SimpleDateFormat pattern, so a pattern such as
                    // "yyyy-MM-dd" is applied directly; an invalid pattern throws
                    // IllegalArgumentException.
                    result = new SimpleDateFormat(format).format(value);
                }
            } else {
                result = value.toLocaleString();
            }
        }
        return result;
    }

    public static String formatFloatValue(double value, String format) {
        return formatDoubleValue(value, format);
    }

    /**
     * A null or unknown code falls back to the default number format.
     */
    public static String formatDoubleValue(double value, String format) {
        NumberFormat formatter = getFormatter(format);
        if (formatter == null) {
            formatter = NumberFormat.getNumberInstance();
        }

        return formatter.format(value);
    }

    public static String formatBigDecimalValue(BigDecimal value, String format) {
        NumberFormat formatter = getFormatter(format);
        if (formatter == null) {
            formatter = NumberFormat.getNumberInstance();
        }

        return formatter.format(value);
    }

    private static NumberFormat getFormatter(String format) {
        NumberFormat formatter = null;
        if (format != null) {
            // Currency here is a plain number with exactly two decimals, a comma as decimal
            // separator, a space for grouping and no currency symbol: 1234.5 becomes "1 234,50"
            // when the locale's format groups digits.
            if (format.equalsIgnoreCase(CurrencyFormat)) {
                formatter = NumberFormat.getInstance();
                formatter.setMaximumFractionDigits(2);
                formatter.setMinimumFractionDigits(2);
                if (formatter instanceof DecimalFormat) {
                    DecimalFormat decimalFormat = (DecimalFormat) formatter;
                    // getDecimalFormatSymbols returns a copy, so the edited symbols must be set
                    // back on the format to take effect.
                    DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
                    decimalFormatSymbols.setDecimalSeparator(',');
                    decimalFormatSymbols.setGroupingSeparator(' ');
                    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                }
            } else if (format.equalsIgnoreCase(PercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
                formatter.setMaximumFractionDigits(2);
            } else if (format.equalsIgnoreCase(OverallPercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
            } else if (format.equalsIgnoreCase(GeoDistance)) {
                formatter = new GeoDistanceFormatter();
            } else if (format.equalsIgnoreCase(NumericFormat)) {
                formatter = NumberFormat.getNumberInstance();
            } else if (format.equalsIgnoreCase(UnitAmountFormat)) {
                formatter = NumberFormat.getInstance();
                formatter.setMaximumFractionDigits(3);
            } else if (format.equalsIgnoreCase(DistanceFormat)) {
                formatter = new DistanceFormatter();
            }
        }
        return formatter;
    }

    /**
     * Unlike getFormatter, C here uses the locale's currency format with its symbol, and GD and UA
     * are not recognised, so they fall to the default format.
     */
    public static String formatNumberValue(Number value, String format) {
        String result = "";
        NumberFormat formatter = null;
        if (format != null) {
            if (format.equalsIgnoreCase(CurrencyFormat)) {
                formatter = NumberFormat.getCurrencyInstance();
                formatter.setMaximumFractionDigits(2);
                formatter.setMinimumFractionDigits(2);
            } else if (format.equalsIgnoreCase(PercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
            } else if (format.equalsIgnoreCase(NumericFormat)) {
                formatter = NumberFormat.getNumberInstance();
            } else if (format.equalsIgnoreCase(OverallPercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
            } else if (format.equalsIgnoreCase(DistanceFormat)) {
                formatter = new DistanceFormatter();
            }

        }
        if (formatter == null) {
            formatter = NumberFormat.getInstance();
        }

        result = formatter.format(value);
        return result;
    }

    /**
     * The value must not be null; a ParseException is thrown when the text does not parse in the
     * chosen format.
     */
    public static Number parseToNumberValue(String value, String format) throws ParseException {
        Number number = null;
        String symbol = "";
        NumberFormat formatter = null;
        if (format != null) {
            if (format.equalsIgnoreCase(CurrencyFormat)) {
                formatter = NumberFormat.getCurrencyInstance();
                formatter.setMaximumFractionDigits(2);
                formatter.setMinimumFractionDigits(2);
                symbol = "";
            } else if (format.equalsIgnoreCase(PercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
                symbol = "%";
            } else if (format.matches(NumericFormat)) {
                formatter = NumberFormat.getNumberInstance();
            } else if (format.equalsIgnoreCase(OverallPercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
                symbol = "%";
            }
        }
        if (formatter == null) {
            formatter = NumberFormat.getInstance();
        }

        // Percent codes append a missing percent sign, so "12" parses as 0.12; for other codes the
        // symbol is empty, contains always finds it, and nothing is added.
        if (!value.contains(symbol)) {
            value += symbol;
        }

        // A dot becomes the default locale's decimal separator, so "12.5" turns into "12,5" where
        // the comma is the separator.
        value = value.replace('.', DecimalSymbols.getDecimalSeparator());
        number = formatter.parse(value);
        return number;
    }

    /**
     * Null values and unsupported types yield an empty string; Integer and Float are formatted as
     * doubles.
     */
    public static String getStringValue(Object value, String format) throws Exception {
        String result = "";
        if (value != null) {
            if (value instanceof Integer) {
                result = formatIntegerValue((Integer) value, format);
            } else if (value instanceof Long) {
                // The Long is formatted through BigDecimal, so values outside the int range keep
                // their full value.
                result = formatBigDecimalValue(BigDecimal.valueOf((Long) value), format);
            } else if (value instanceof Float) {
                result = formatFloatValue(((Float) value).doubleValue(), format);
            } else if (value instanceof String) {
                result = formatStringValue((String) value, format);
            } else if (value instanceof Date) {
                result = formatDateValue((Date) value, format);
            } else if (value instanceof Double) {
                result = formatFloatValue((Double) value, format);
            } else if (value instanceof BigDecimal) {
                result = formatBigDecimalValue((BigDecimal) value, format);
            }
        }
        return result;
    }

    private static String formatIntegerValue(Integer value, String format) {
        return formatDoubleValue(value.doubleValue(), format);
    }

    /**
     * A null format returns the value unchanged. Only the exact, case-sensitive code "C2" with a
     * non-null value reformats amounts inside the text; every other code passes the text to
     * SqlDateFormatter.parse and formats the resulting date with the code.
     */
    public static String formatStringValue(String value, String format) throws Exception {
        String result = value;
        if (format != null) {
            if (format.equals("C2") && value != null) {
                result = tryParseStringWithTwoNumbers(value);
            } else {
                Date dateResult = SqlDateFormatter.parse(value);
                result = formatDateValue(dateResult, format);
            }
        }
        return result;
    }

    public static String tryParseStringWithTwoNumbers(String value) {
        // Matches an optional minus, then digits, then optionally a dot or comma followed by one
        // or two digits, such as -12, 10.5 or 3,75.
        String regex = "[-]?[0-9]+([,.][0-9]{1,2})?";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(value);
        String result = value;
        // Each amount found is formatted with the currency code; an amount with a comma fails
        // BigDecimal parsing, the exception is ignored, and that amount stays as written.
        try {
            if (mat.find()) {
                String amount = mat.group();
                BigDecimal amountToReturn = new BigDecimal(amount);
                String formatedValue = getStringValue(amountToReturn, CurrencyFormat);
                // Only the matched position is swapped, not other occurrences of the same text.
                result = result.substring(0, mat.start()) + formatedValue + result.substring(mat.end());
            }
        } catch (Exception e) {
        }
        // The same matcher continues after the first match, so at most two amounts in the text are
        // reformatted.
        try {
            if (mat.find()) {
                String amount = mat.group();
                BigDecimal amountToReturn = new BigDecimal(amount);
                String formatedValue = getStringValue(amountToReturn, CurrencyFormat);
                // The first replacement changed only text before this match, so the count of
                // characters after the match is the same in value and in result, and locates the
                // match from the end: in "10.5 to 20" the first pass gives "10,50 to 20", then
                // tail is 0 and the start is 11 - 0 - 2 = 9, giving "10,50 to 20,00".
                int tail = value.length() - mat.end();
                result = result.substring(0, result.length() - tail - amount.length()) + formatedValue
                        + result.substring(result.length() - tail);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void setApplication(Context application) {
        _application = application;
    }

}
