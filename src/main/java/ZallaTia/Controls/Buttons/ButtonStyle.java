/*
 * Lists the button styles, each paired with a fixed integer code, so a style can be turned into a
 * number and looked up from one.
 */
package ZallaTia.Controls.Buttons;

public enum ButtonStyle
{
    Green(1),
    Red(2),
    Blue(3),
    Grey(4),
    Navy(5),
    Silver(6),
    SilverSand(7),
    BlueSand(8),
    RedSand(9),
    GreyMini(10),
    Segmented(11),
    WAPRO(12);

    private int _value;

    public int getValue()
    {
        return _value;
    }

    /**
     * Scans the values in declaration order and returns the first style whose code matches, or
     * null if none does. For example, 12 gives WAPRO and 0 gives null.
     */
    public static ButtonStyle getType(int value)
    {
        ButtonStyle retValue = null;

        int count = values().length;

        for (int i = 0; i < count && retValue == null; i++)
        {
            ButtonStyle item = values()[i];

            if (item.getValue() == value)
                retValue = item;
        }

        return retValue;
    }

    ButtonStyle(final int value)
    {
        _value = value;
    }
}
