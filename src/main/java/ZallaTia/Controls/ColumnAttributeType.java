/*
 * Maps column attribute kinds to fixed integer codes and back: getValue gives a constant's code,
 * and getType finds the constant for a code by scanning all constants.
 */
package ZallaTia.Controls;

public enum ColumnAttributeType {
    BackgroundColor(1),

    TextColor(2),

    TextSize(11),

    AutoLink(155),

    LineCount(17),

    HorizontalGravity(183),

    VerticalGravity(192),

    TextStyle(103),

    SeparatorText(220),

    ColumnIsInIndex(224),

    Weight(242),

    TextColorValueMapping(307),

    BackgroundColorValueMapping(308),

    LeftColumnPadding(320),

    RightColumnPadding(321),

    MinLineCount(331),

    MaxTextLength(332),

    HideIfEmpty(336),

    ColumnHeaderTextColor(396),

    ColumnHeaderTextSize(397),

    ColumnHeaderTextStyle(398),

    TopColumnPadding(407),

    BottomColumnPadding(408),

    ColumnFormatMapping(437),

    ColumnEmptyValueText(439),

    ColumnHeaderTextColorMapping(440)
    ;

    /**
     * Set once by the constructor; all codes listed are distinct, so each code maps back to
     * exactly one constant.
     */
    private int _value;

    /**
     * Returns null for an unknown code; for example, getType(11) gives TextSize, while getType(5)
     * gives null.
     */
    public static ColumnAttributeType getType(int typeNumber) {
        int countTypes = ColumnAttributeType.values().length;
        ColumnAttributeType result = null;

        // The loop stops as soon as a match is found.
        for (int i=0; i<countTypes && result == null; i++)
        {
            ColumnAttributeType currentType = ColumnAttributeType.values()[i];
            if (currentType.getValue() == typeNumber)
                result = currentType;
        }

        return result;
    }

    /**
     * Konstruktor typu wyliczeniowego.
     *
     * @param value Wartość.
     */
    private ColumnAttributeType(final int value) {
        this._value = value;
    }

    /**
     * Metoda zwraca wartość typu.
     *
     * @return Wartość typu.
     */
    public int getValue() {
        return this._value;
    }
}
