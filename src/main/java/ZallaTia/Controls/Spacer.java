package ZallaTia.Controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puste odstępy między elementami.
 */
public class Spacer
{
    /**
     * Pusty widok o danej szerokości (odstęp w poziomie).
     */
    public static View getHSpacer(Context context, int width)
    {
        View spacer = new View(context);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return spacer;
    }
}
