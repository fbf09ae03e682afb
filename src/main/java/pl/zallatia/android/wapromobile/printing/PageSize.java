/*
 * Lists the supported page widths with their int codes and converts a stored code back to its
 * constant.
 */
package pl.zallatia.android.wapromobile.printing;

public enum PageSize
{
    Page136Sign(0),//Szerokość domyślna
    Page80Sign(1),//Szerokość: 80 znaków
    Page59Sign(2);//Szerokość: 59 znaków

    private int _value;

    public static PageSize getType(int value)
    {
        // Matches on getValue, not on ordinal; an unknown code such as 5 yields Page136Sign, the
        // default width.
        PageSize result = Page136Sign;
        for (int index = 0, length = PageSize.values().length; index < length; index++)
        {
            PageSize type = PageSize.values()[index];
            if(type.getValue() == value)
            {
                result = type;
                break;
            }
        }
        return result;
    }

    PageSize(final int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
