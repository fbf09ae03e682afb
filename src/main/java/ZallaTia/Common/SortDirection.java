/*
 * Maps sort directions to the integer codes 0, 1 and 2 and back.
 */
package ZallaTia.Common;

public enum SortDirection {
    Unknown(0),
    Ascending(1),
    Descending(2);

    private int _value;

    SortDirection(int number) {
        this._value = number;
    }

    public int getValue() {
        return this._value;
    }

    /**
     * Stops at the first match; a code with no match, such as 7, returns Unknown rather than null.
     */
    public static SortDirection getType(int value) {
        SortDirection type = Unknown;
        for (int i = 0, count = SortDirection.values().length; i < count && type == Unknown; ++i) {
            SortDirection item = SortDirection.values()[i];
            if (item.getValue() == value)
                type = item;
        }
        return type;
    }
}
