/*
 * Fills its parent as a placeholder label with centered, bold, gray default text from the string
 * resources on a light gray background. The text gets padding on all sides and a faint white drop
 * shadow whose offset is scaled by the display density when the class loads.
 */
package ZallaTia.Controls;

import ZallaTia.Common.FontManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public class EmptyView extends Label {
    private static final int BackgroundColor = Color.argb(0xFF, 0xf2, 0xf3, 0xf4);
    private final static int DefaultTextColor = 0xff666666;

    private static final float ShadowD = DisplayMeasure.getInstance().scalePixelLength(0.67f);
    private static final int ShadowColor = Color.argb(0xC0, 0xFF, 0xFF, 0xFF);
    protected static final float LabelTextSize = 14.0f;
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(7);

    public EmptyView(Context context) {
        super(context);
        initialize(context);
    }
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    private void initialize(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(BackgroundColor);
        setGravity(Gravity.CENTER);
        String defaultText = getResources().getString(R.string.DefaultEmptyInfoText);
        setText(defaultText);
        // The size applied is 14.7, not LabelTextSize.
        float labelSize = 14.7f;
        setTextSize(labelSize);
        setTextColor(DefaultTextColor);
        Typeface typeface = FontManager.getInstance().getFont(Typeface.BOLD);
        setTypeface(typeface);
        setPadding(Padding, Padding, Padding, Padding);
        // Radius 1 with ShadowD for both offsets, e.g. 0.67 at density 2 gives 1.84 px right and
        // down.
        setShadowLayer(1, ShadowD, ShadowD, ShadowColor);
    }
}
