package ZallaTia.Controls.ComboBox;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public enum ComboBoxStyle
{
    Unknown(0),
    ComboBox(1),
    Button(2);

    private int _value;

    /**
     * Inicjalizuje obiekt
     *
     * @param value
     *     Wartość
     **/
    private ComboBoxStyle(final int value)
    {
        _value = value;
    }

    /**
     * Zwraca wartość
     *
     * @return Wartość
     **/
    public int getValue()
    {
        return _value;
    }

    /**
     * Zwraca słownikową wartość typu.
     *
     * @param value
     *     Wartość
     *
     * @return Styl kontrolki lub Unknown w przypadku braku
     **/
    public static ComboBoxStyle getType(int value)
    {
        // Unknown is both the default result and the loop sentinel, so the search stops at the
        // first match. Any value with no matching style, including 0, returns Unknown.
        ComboBoxStyle style = ComboBoxStyle.Unknown;
        for (int i = 0, il = ComboBoxStyle.values().length; i < il && style == ComboBoxStyle.Unknown; i++)
        {
            if (ComboBoxStyle.values()[i].getValue() == value)
            {
                style = ComboBoxStyle.values()[i];
            }
        }
        return style;
    }

    /**
     * Zwraca aktywność początkową.
     *
     * @param context
     *     Kontekst
     *
     * @return Główna aktywność lub null w przypadku braku
     */
    public static Activity getActivity(Context context)
    {
        // Walks the wrapper chain through base contexts and returns the first Activity. Returns
        // null once a non-wrapper context is reached.
        while (context instanceof ContextWrapper)
        {
            if (context instanceof Activity)
            {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
