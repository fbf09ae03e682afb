/*
 * Maps the integer codes of the ActionType column to actions. getType does a linear search and
 * gives NoAction for any unknown code, such as 9.
 */
package pl.zallatia.android.wapromobile.control;

/**
 * Akcja wiersza listy atrybutów (kolumna ActionType), wykonywana przez AttributeList po dotknięciu.
 */
public enum AttributeListClickAction {
    NoAction(0),
    Call(1),
    SendEmail(2),
    ShowUrl(3),
    ShowUrlWithoutCheck(4),
    ShowContact(5);

    private final int _value;

    AttributeListClickAction(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    public static AttributeListClickAction getType(int value) {
        for (AttributeListClickAction item : values())
            if (item._value == value)
                return item;
        return NoAction;
    }
}
