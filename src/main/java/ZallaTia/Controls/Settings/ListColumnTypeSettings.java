/*
 * Shared constants for name: value rows: a grey background and grey text for the name column,
 * black value text, and paddings scaled through DisplayMeasure.
 */
package ZallaTia.Controls.Settings;

import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Color;

/**
 * Colours and paddings of the name and value columns of attribute lists (name: value rows).
 */
public class ListColumnTypeSettings
{
    public static final int NameColumnBackgroundColor = Color.rgb(242, 243, 244);
    public static final int NameColumnTextColor = Color.rgb(102, 102, 102);
    public static final int ValueColumnTextColor = Color.BLACK;
    /**
     * Static finals are computed once, when the class is initialized. Each padding therefore keeps
     * the scale DisplayMeasure reports at that moment.
     */
    public static final int NameColumnPadding = DisplayMeasure.getInstance().scalePixelLength(6);
    public static final int NameColumnRightPadding = DisplayMeasure.getInstance().scalePixelLength(4);
    public static final int ValueColumnPadding = DisplayMeasure.getInstance().scalePixelLength(6);
    public static final int ValueColumnLeftPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    public static final int ValueProgressColumnPadding = DisplayMeasure.getInstance().scalePixelLength(6);
    public static final int ValueProgressColumnLeftPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    public static final int ValueProgressColumnRightPadding = DisplayMeasure.getInstance().scalePixelLength(8);
}
