package ZallaTia.Controls.Drawable;

import android.graphics.Color;

/**
 * Żółte tło (np. ostrzeżenia): jasnożółty gradient z ciemniejszą linią u góry i u dołu.
 */
public class YellowBackgroundDrawable extends GradientDrawableWithLines
{
    public YellowBackgroundDrawable()
    {
        super(Orientation.TOP_BOTTOM,
                new int[] { Color.rgb(255, 246, 190), Color.rgb(255, 232, 140) },
                new int[] { Color.rgb(230, 190, 60) },
                new int[] { Color.rgb(230, 190, 60) });
    }
}
