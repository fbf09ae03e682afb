package ZallaTia.Controls.Settings;

/**
 * Shared font sizes for the controls. BigSize sits just above TitleSize, and SmallSize sits just
 * below StandardSize.
 */
public class FontSettings
{
    /// <summary>
    /// Font size of the fake toolbar's title
    /// </summary>
    public static final float FakeToolbarTitleSize = 19f;
    /// <summary>
    /// Font size of the fake toolbar's subtitles
    /// </summary>
    public static final float FakeToolbarSubtitleSize = 16f;
    /// <summary>
    /// Font size of titles
    /// </summary>
    public static final float TitleSize = 14f;
    /// <summary>
    /// Big font size
    /// </summary>
    public static final float BigSize = 14.7f;
    /// <summary>
    /// Standard font size
    /// </summary>
    public static final float StandardSize = 12f;
    /// <summary>
    /// Small font size
    /// </summary>
    public static final float SmallSize = 10.7f;
}
