/*
 * Collects the constants used to draw and limit the survey screens: field mapping names, length
 * and line limits, text sizes, colours and paddings. The padding values are pixel lengths scaled
 * through the DisplayMeasure singleton. They are computed once, when the class is first loaded, so
 * DisplayMeasure must be usable before that happens. The description background is a top-to-bottom
 * gradient built in the static block from the two description colours.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.PhotoEdit.ViewSettings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import pl.zallatia.android.wapromobile.R;

public class SurveyViewSettings extends ViewSettings {

    /**
     * Drawable resource id for the action icon.
     */
    public static final int ActionIconResId = R.drawable.ico_more_horizontal;
    public static final int RemarksMaxLength = 500;
    public static final String RemarksFieldMapping = "Remarks";
    public final static String TextMapping = "TextValue";
    public static final String RequirementText = "*";
    public static final float RequirementTextSize = 12.0f;
    public static final float TitleSize = 14.7f;
    /**
     * Like every scaled value here, this is fixed at class load. A later change in display metrics
     * does not update it.
     */
    public static final int VerticalEntryPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    public static final int ReqLabelPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    public static final int TopPadding = DisplayMeasure.getInstance().scalePixelLength(17);
    public static final int BottomPadding = DisplayMeasure.getInstance().scalePixelLength(11);
    public static final int LeftPadding = DisplayMeasure.getInstance().scalePixelLength(5);
    public static final int TitleColor = Color.rgb(0, 0, 0);
    /**
     * A light grey background for the survey view.
     */
    public static final int BackgroundColor = Color.rgb(242, 243, 244);
    public static final int DescriptionBackgroundColorBegin = Color.rgb(233, 242, 252);
    public static final int DescriptionBackgroundColorEnd = Color.rgb(218, 236, 255);
    public static final int InformationColor = Color.rgb(0, 0, 0);
    /**
     * A pale red background for marking an entry in error.
     */
    public static final int ErrorBackground = Color.rgb(255, 228, 229);
    public static final int MaxTextValueLength = 500;
    public static final int VerticalTextValuePadding = DisplayMeasure.getInstance().scalePixelLength(5);
    public static final int ExpandablePanelPadding = DisplayMeasure.getInstance().scalePixelLength(2);
    public static final int MaxTextLines = 3;
    public static final int GoToVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    public static final int GoToDescriptionColor = Color.rgb(102, 102, 102);
    public static final float GoToDescriptionSize = 12;
    /**
     * These three blank finals must each be assigned exactly once, and the static block below is
     * where that happens.
     */
    public static final Drawable DescriptionBackground;
    public static final int ListIconPadding;
    public static final int MinRowHeight;

    static {
        // Vertical gradient from the begin colour to the end colour
        int[] colors = {DescriptionBackgroundColorBegin, DescriptionBackgroundColorEnd};
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // A single static drawable instance, so every user of this field gets the same object.
        DescriptionBackground = new GradientDrawable(orientation, colors);
        ListIconPadding = DisplayMeasure.getInstance().scalePixelLength(4);
        // The minimum row height in scaled pixels, computed the same way as the paddings above.
        MinRowHeight = DisplayMeasure.getInstance().scalePixelLength(37);
    }
}
