package ZallaTia.Controls.Settings;

import ZallaTia.Controls.DisplayMeasure;

/**
 * Sizes of a Tab.
 */
public class TabSettings
{
    /// <summary>
    /// Space above the tab pages in pixels
    /// </summary>
    public static final int TabPagesTopPadding = DisplayMeasure.getInstance().scalePixelLength(5);
}
