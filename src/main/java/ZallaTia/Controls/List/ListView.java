/*
 * A platform ListView with a transparent cache colour hint and a white background, set in both
 * constructors.
 */
package ZallaTia.Controls.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Lista wierszy (android.widget.ListView) na jasnym tle, bez cieni przy przewijaniu.
 */
public class ListView extends android.widget.ListView implements IListView
{
    public ListView(Context context)
    {
        this(context, null);
    }

    public ListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A transparent cache colour hint makes rows draw over the real background while
        // scrolling, instead of being filled with a hint colour.
        setCacheColorHint(Color.TRANSPARENT);
        setBackgroundColor(Color.WHITE);
    }
}
