package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Controls.DisplayMeasure;

/**
 * Wspólne wymiary widoków edycji (zdjęcia, ankiety).
 */
public class ViewSettings
{
    /// <summary>
    /// Left and right padding of rows in pixels
    /// </summary>
    public static final int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(10);
}
