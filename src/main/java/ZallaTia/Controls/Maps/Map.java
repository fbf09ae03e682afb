/*
 * A Google Maps MapView built from layout attributes; it adds no behaviour of its own.
 */
package ZallaTia.Controls.Maps;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

/**
 * Mapa z punktami (nakładkami) kontrahentów.
 */
public class Map extends MapView
{
    public Map(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
