/*
 * Holds theme colours as static ints built with Color.rgb and tints drawables with one colour.
 * ColorPrimary and ColorPrimaryDark are not final, so code that reads them before they are
 * reassigned gets the red shades set here.
 */
package ZallaTia.Common.Color;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Kolory motywu aplikacji. ColorPrimary i ColorPrimaryDark nadpisuje Initializer kolorami z
 * zasobów wariantu aplikacji.
 */
public class ColorManager {
    public static int ColorPrimary = Color.rgb(168, 26, 30);
    public static int ColorPrimaryDark = Color.rgb(126, 18, 22);
    public static final int GreenColor = Color.rgb(76, 160, 40);
    public static final int InfoColorText = Color.rgb(90, 90, 90);
    public static final int InfoColorTextLight = Color.rgb(150, 150, 150);
    public static final int BackgroundGrayColor = Color.rgb(117, 117, 117);
    public static final int BackgroundHeaderColor = Color.rgb(225, 225, 225);
    public static final int BackgroundMarkedRowColor = Color.rgb(255, 244, 204);

    /**
     * Barwi rysunek jednym kolorem (tryb SRC_IN) i zwraca go.
     */
    public static Drawable setTint(Drawable drawable, int color) {
        // A null drawable comes back as null instead of failing.
        if (drawable == null)
            return null;
        // The tint is set on the wrapper, so callers must use the returned drawable rather than
        // the one they passed in.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        // SRC_IN keeps the drawable's alpha shape and replaces its colour, so every opaque pixel
        // takes the given colour.
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }
}
