package pl.zallatia.android.wapromobile.utils;

/**
 * Enumeration with binary source types, type describes for which entity to get binary data
 */
public enum BinarySourceType {
    Unknown(0),
    /**
     * Load binary for product type
     */
    ProductType(1);

    /**
     * Gets source type by its integer value
     *
     * @param source_type value of binary source
     * @return BinarySourceType for given type value, or Unknown if no type matches
     */
    public static BinarySourceType getType(int source_type) {
        // Unknown is both the not-found result and the loop's stop flag. The loop runs only while
        // type is Unknown, so it ends at the first match. Asking for 0 matches Unknown itself.
        BinarySourceType type = Unknown;
        for (int i = 0, size = BinarySourceType.values().length; i < size && type == Unknown; i++) {
            BinarySourceType tempType = BinarySourceType.values()[i];
            if (tempType.getValue() == source_type) {
                type = tempType;
            }
        }
        return type;
    }

    /**
     * Value of type
     */
    private int _value;

    /**
     * Constructor
     *
     * @param type_value value of type
     */
    private BinarySourceType(int type_value) {
        _value = type_value;
    }

    /**
     * Gets source type value
     *
     * @return value of type
     */
    public int getValue() {
        return _value;
    }
}
