/*
 * Lists the index printing modes, each with its own int code, and converts a stored code back to
 * its constant.
 */
package pl.zallatia.android.wapromobile.printing;

public enum IndexPrintMode
{
    KDontPrint(0),
    KPrintCatalogueIndex(1),
    KPrintTradeIndex(2);

    private int _value;

    public static IndexPrintMode getType(int value)
    {
        // Searches values() by getValue; an unknown code such as 7 falls back to KDontPrint
        // instead of throwing.
        IndexPrintMode result = KDontPrint;
        for (int index = 0, length = IndexPrintMode.values().length; index < length; index++)
        {
            IndexPrintMode type = IndexPrintMode.values()[index];
            if(type.getValue() == value)
            {
                result = type;
                break;
            }
        }
        return result;
    }

    IndexPrintMode(final int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
