/*
 * Extends DataRowFilter with a range test. initialize splits the filter value into _from and _to,
 * and passes checks them only when the base class's passes returns false. The kind of comparison
 * is chosen from each bound's type, and the row value is converted to match: text is parsed as a
 * date with a few fixed patterns or as a decimal number. If parsing fails, the comparison falls
 * back to case-insensitive text.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Data.DataRow;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Passes values from the first bound to the second, both included. The filter value holds the two
 * bounds (an array or a list). Date bounds compare with dates (with TimeDateFormat.Date by day
 * only), number bounds numerically, other bounds as text ignoring case. A null bound leaves that
 * side open.
 */
public class BetweenFilter extends DataRowFilter {
    private static final String[] DatePatterns = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private final TimeDateFormat _timeDateFormat;
    private Object _from;
    private Object _to;

    public BetweenFilter(String mapping, FilterValue filterValue, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
        // Read once at construction. Only TimeDateFormat.Date changes the comparison, making it by
        // whole days.
        _timeDateFormat = filterValue.getTimeDateFormat();
    }

    @Override
    protected void initialize() {
        Object value = getFilterValue();
        // A one-element array or list leaves _to null, so the range is open at the top.
        if (value instanceof Object[]) {
            Object[] bounds = (Object[]) value;
            _from = bounds.length > 0 ? bounds[0] : null;
            _to = bounds.length > 1 ? bounds[1] : null;
        } else if (value instanceof List) {
            List<?> bounds = (List<?>) value;
            _from = bounds.size() > 0 ? bounds.get(0) : null;
            _to = bounds.size() > 1 ? bounds.get(1) : null;
        } else {
            // Any other value is used as both bounds, so only values equal to it pass.
            _from = value;
            _to = value;
        }
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        boolean result = super.passes(dataRow);

        if (!result) {
            Object value = dataRow.getValueAsObject(getMapping());
            // A null row value never passes the range test.
            if (value != null)
                result = (_from == null || compare(value, _from) >= 0) && (_to == null || compare(value, _to) <= 0);
        }

        return result;
    }

    private int compare(Object value, Object bound) {
        if (bound instanceof Date) {
            Date date = toDate(value);
            // A value that matches no date pattern is compared as text with the bound's text.
            if (date == null)
                return value.toString().compareToIgnoreCase(bound.toString());
            if (_timeDateFormat == TimeDateFormat.Date)
                return Long.compare(dayOf(date), dayOf((Date) bound));
            return date.compareTo((Date) bound);
        }
        if (bound instanceof Number) {
            try {
                // BigDecimal.compareTo ignores scale, so "2.50" equals 2.5. The value's text is
                // trimmed, but the bound's text is not.
                return new BigDecimal(value.toString().trim()).compareTo(new BigDecimal(bound.toString()));
            } catch (NumberFormatException ex) {
                // Non-numeric value text, such as "abc" against 10, falls back to text order.
                return value.toString().compareToIgnoreCase(bound.toString());
            }
        }
        return value.toString().compareToIgnoreCase(bound.toString());
    }

    private static Date toDate(Object value) {
        if (value instanceof Date)
            return (Date) value;
        String text = value.toString().trim();
        for (String pattern : DatePatterns) {
            ParsePosition position = new ParsePosition(0);
            // Patterns run from longest to shortest, and the position check requires the whole
            // text to be consumed, so "yyyy-MM-dd" alone does not accept text with a time after
            // it. Parsing uses the default time zone.
            Date date = new SimpleDateFormat(pattern).parse(text, position);
            if (date != null && position.getIndex() == text.length())
                return date;
        }
        return null;
    }

    private static long dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The day of the year is at most 366, which is below 1000, so the key orders by year and
        // then by day, and two times on the same calendar day give equal keys.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
