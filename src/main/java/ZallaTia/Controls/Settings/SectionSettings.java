package ZallaTia.Controls.Settings;

import ZallaTia.Controls.DisplayMeasure;

/**
 * Sizes of a Section.
 */
public class SectionSettings
{
    /// <summary>
    /// Height of the section header in pixels
    /// </summary>
    public static final int MinimumHeight = DisplayMeasure.getInstance().scalePixelLength(30);
}
