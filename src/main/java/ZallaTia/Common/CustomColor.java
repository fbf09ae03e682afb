/*
 * Compile-time ARGB int constants built through android.graphics.Color for bars, dividers and
 * separators. They are read directly by drawing code and never change.
 */
package ZallaTia.Common;

import android.graphics.Color;

/**
 * Kolory pasków, separatorów i linii podziału kontrolek.
 */
public class CustomColor {
    public static final int ActionBarBackgroundNormal = Color.rgb(168, 26, 30);
    /**
     * An alpha of 160 out of 255 makes this black partly transparent, so whatever lies beneath the
     * bottom bar still shows through.
     */
    public static final int BottomBarImageReviewColor = Color.argb(160, 0, 0, 0);
    public static final int WarningBottomBarBackground = Color.rgb(255, 236, 160);
    public static final int WarningBottomBarTopDividerLine = Color.rgb(230, 190, 60);
    public static final int ErrorBottomBarTopDividerFirstLine = Color.rgb(200, 40, 40);
    public static final int ErrorBottomBarTopDividerSecondLine = Color.rgb(240, 150, 150);
    public static final int ErrorListDividerFirstLine = Color.rgb(220, 220, 220);
    public static final int ErrorListDividerSecondLine = Color.rgb(255, 255, 255);
    public static final int FilterBottomBarTopDividerFirstLine = Color.rgb(180, 180, 180);
    public static final int FilterBottomBarTopDividerSecondLine = Color.rgb(250, 250, 250);
    /**
     * This has the same value as ActionBarBackgroundNormal but is a separate constant, so changing
     * one leaves the other as it is.
     */
    public static final int WizardSelectedStepFirstLine = Color.rgb(168, 26, 30);
    public static final int WizardSelectedStepSecondLine = Color.rgb(220, 120, 120);
    public static final int DarkReplicationSeparatorTopLineColor = Color.rgb(60, 60, 60);
    public static final int DarkReplicationSeparatorBottomLineColor = Color.rgb(110, 110, 110);
    public static final int LightGreyAboutProgramSeparatorLine = Color.rgb(210, 210, 210);
    public static final int LightGreyAboutProgramSeparatorBottomLine = Color.rgb(245, 245, 245);
}
