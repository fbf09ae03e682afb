/*
 * Element states with integer codes. getValue and getType convert between a state and its code.
 */
package ZallaTia.Common.Entity;

/**
 * Stan elementu encji względem zapisanego źródła.
 */
public enum EntityState {
    Unknown(-1),
    Unchanged(0),
    New(1),
    Changed(2),
    Deleted(3);

    private final int _value;

    EntityState(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Nieznana wartość daje Unknown.
     */
    public static EntityState getType(int value) {
        EntityState type = Unknown;
        // The loop stops at the first match. Codes are distinct, so the result is unique; any
        // other code, for example 9, stays Unknown.
        for (int i = 0, count = values().length; i < count && type == Unknown; i++) {
            if (values()[i].getValue() == value) {
                type = values()[i];
            }
        }
        return type;
    }
}
