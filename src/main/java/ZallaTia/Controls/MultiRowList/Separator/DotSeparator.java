package ZallaTia.Controls.MultiRowList.Separator;

import android.content.Context;

/**
 * Separator kolumn w postaci kropki.
 */
public class DotSeparator extends TextSeparator
{
    public DotSeparator(Context context)
    {
        super(context, "\u2022");
    }
}
