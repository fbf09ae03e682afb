/*
 * Maps date and time display modes to the codes 0, 1 and 2 and back.
 */
package ZallaTia.Common;

public enum TimeDateFormat {
    TimeDate(0),
    Date(1),
    Time(2);

    private int _value;

    TimeDateFormat(int number) {
        this._value = number;
    }

    public int getValue() {
        return this._value;
    }

    /**
     * Stops at the first match: getType(1) gives Date, while an unknown code such as 5 gives null,
     * so callers must check for null.
     */
    public static TimeDateFormat getType(int value) {
        TimeDateFormat type = null;
        for (int i = 0, count = TimeDateFormat.values().length; i < count && type == null; ++i) {
            TimeDateFormat item = TimeDateFormat.values()[i];
            if (item.getValue() == value)
                type = item;
        }
        return type;
    }
}
