package ZallaTia.Controls.Settings;

import android.graphics.Color;

/**
 * Shared text colours of the controls.
 */
public class TextColorSettings
{
    /// <summary>
    /// Text colour of a disabled control
    /// </summary>
    public static final int DisabledTextColor = Color.rgb(150, 150, 150);
}
