/*
 * Gives each button a themed look. setupButtonForStyle reads the button's ButtonStyle and loads
 * five background drawables for it from resources. It folds them into a StateListDrawable and, for
 * text buttons, adds a ColorStateList of text colors. The slot constants connect these steps:
 * every get...Drawables method fills an array by slot, and createBackgroundDrawable and
 * createColorStateList read slot i for one view state, so slot numbers and state tables must stay
 * in step. The createStateDrawable overloads build a plain enabled/disabled pair outside that
 * flow, and nothing is kept between calls except the Navy height computed at class load.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IButton;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.res.ResourcesCompat;

public class ButtonStyleFactory
{
    //region PRIVATE STATIC FIELDS

    private final static int Selected = 0;
    /**
     * Together with Selected = 0 above, these are slot indices into the five-entry drawable and
     * text-color arrays. Each value is also the row of its state in createColorStateList's states
     * table, so renumbering a slot means reordering that table too.
     */
    private final static int Pressed = 1;
    private final static int Normal = 2;
    private final static int DisabledSelected = 3;
    private final static int Disabled = 4;
    /**
     * Length of every per-style drawable array and of the text-color array. It must equal the
     * number of slot constants and the number of rows in the states table, or indexing past the
     * end throws ArrayIndexOutOfBoundsException.
     */
    private final static int DrawablesCount = 5;
    /**
     * Computed once, when the class is first initialized, by scaling 51 through the DisplayMeasure
     * singleton. That singleton must be usable before ButtonStyleFactory is first touched, and
     * every later Navy button reuses this one value.
     */
    private final static int NavyButtonHeight = DisplayMeasure.getInstance().scalePixelLength(51);

    //endregion

    //region PUBLIC STATIC METHODS

    public static void setupButtonForStyle(IButton button)
    {
        // The button must already carry its context and style, since both are read here and
        // nothing below checks them.
        Context ctx = button.getContext();
        ButtonStyle buttonStyle = button.getButtonStyle();
        // Stays null when the style matches no case below, and then the button's existing
        // background is left as it is.
        Drawable[] drawables = null;

        // Switching on a null enum throws NullPointerException, so a style must be set before this
        // is called.
        switch (buttonStyle)
        {
            case Navy:
            {
                drawables = ButtonStyleFactory.getNavyDrawables(ctx);
                // Only Navy also gets a minimum height; every other style keeps whatever height
                // the button already has.
                button.setMinHeight(ButtonStyleFactory.NavyButtonHeight);
                break;
            }
            case Blue:
            {
                drawables = ButtonStyleFactory.getBlueDrawables(ctx);
                break;
            }
            case BlueSand:
            {
                drawables = ButtonStyleFactory.getBlueSandDrawables(ctx);
                break;
            }
            case Green:
            {
                drawables = ButtonStyleFactory.getGreenDrawables(ctx);
                break;
            }
            case Grey:
            {
                drawables = ButtonStyleFactory.getGreyDrawables(ctx);
                break;
            }
            case GreyMini:
            {
                drawables = ButtonStyleFactory.getGreyMiniDrawables(ctx);
                break;
            }
            case Red:
            {
                drawables = ButtonStyleFactory.getRedDrawables(ctx);
                break;
            }
            case RedSand:
            {
                drawables = ButtonStyleFactory.getRedSandDrawables(ctx);
                break;
            }
            case Silver:
            {
                drawables = ButtonStyleFactory.getSilverDrawables(ctx);
                break;
            }
            case SilverSand:
            {
                drawables = ButtonStyleFactory.getSilverSandDrawables(ctx);
                break;
            }
            case WAPRO:
            {
                drawables = ButtonStyleFactory.getWaproDrawables(ctx);
                break;
            }
            case Segmented:
            {
                drawables = ButtonStyleFactory.getSegmentedDrawables(ctx);
                break;
            }
        }

        if (drawables != null)
        {
            // The five loaded drawables become one StateListDrawable, so the view switches images
            // by itself as it becomes pressed, focused or disabled.
            Drawable backgroundDrawable = ButtonStyleFactory.createBackgroundDrawable(ctx, drawables);

            button.setBackgroundDrawable(backgroundDrawable);
        }

        // Text colors apply only to the concrete Button class in this package; any other IButton
        // implementation gets the background alone.
        if (button instanceof ZallaTia.Controls.Buttons.Button)
        {
            ZallaTia.Controls.Buttons.Button textButton = (ZallaTia.Controls.Buttons.Button)button;
            // Null for RedSand, which then keeps the button's current text color instead of being
            // overwritten.
            ColorStateList colorStateList = ButtonStyleFactory.createColorStateList(button.getButtonStyle());

            if (colorStateList != null)
            {
                textButton.setTextColor(colorStateList);
            }
        }
    }

    /**
     * StateListDrawable shows the first entry whose state set matches the view, so order decides
     * the result. Pressed is tested before focus, so a pressed and focused button shows Pressed.
     * The empty set matches every state, so it must stay last as the fallback. Example: an
     * enabled, focused, unpressed button fails entry one and matches entry two, giving
     * drawables[0], Selected. A disabled, unfocused button fails the first four and gets
     * drawables[4], Disabled. The array needs at least five entries.
     */
    public static Drawable createBackgroundDrawable(Context ctx, Drawable[] drawables)
    {
        StateListDrawable backgroundDrawable = new StateListDrawable();

        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, drawables[Pressed]);
        backgroundDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, drawables[Selected]);
        backgroundDrawable.addState(new int[]{android.R.attr.state_enabled}, drawables[Normal]);
        // The minus sign negates a state, so this entry means not enabled but focused.
        backgroundDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused}, drawables[DisabledSelected]);
        backgroundDrawable.addState(new int[]{}, drawables[Disabled]);

        return backgroundDrawable;
    }

    //endregion

    //region PRIVATE STATIC METHODS

    private static Drawable[] getWaproDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        // Loaded with a null theme. Like every style method here, it fills all five slots before
        // returning, so no slot is left null by the method itself.
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.button_style_primary, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.button_style_pressed, null);
        // WAPRO reuses one pressed image for both Pressed and Selected, and one disabled image for
        // both disabled slots.
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.button_style_pressed, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.button_style_disabled, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.button_style_disabled, null);

        return drawables;
    }

    private static Drawable[] getBlueDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.blue_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.blue_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.blue_selected, null);
        // Blue, Green, Grey and Red differ only in their three enabled images and share the common
        // disable and disable_selected resources.
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.disable_selected, null);

        return drawables;
    }

    private static Drawable[] getBlueSandDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        // BlueSand takes all five slots from its own blue_sand_ family, including both disabled
        // images.
        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.blue_sand_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.blue_sand_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.blue_sand_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.blue_sand_disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.blue_sand_disable_selected, null);

        return drawables;
    }

    private static Drawable[] getGreenDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.green_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.green_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.green_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.disable_selected, null);

        return drawables;
    }

    private static Drawable[] getGreyDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.grey_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.grey_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.grey_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.disable_selected, null);

        return drawables;
    }

    private static Drawable[] getGreyMiniDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        // GreyMini takes all five slots from the b_normal_ family.
        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.b_normal_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.b_normal_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.b_normal_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.b_normal_disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.b_normal_disable_selected, null);

        return drawables;
    }

    private static Drawable[] getNavyDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        // Navy's images are its own in every slot; its extra minimum height is set in
        // setupButtonForStyle, not here.
        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.navy_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.navy_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.navy_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.navy_disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.navy_disable_selected, null);

        return drawables;
    }

    private static Drawable[] getRedDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.red_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.red_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.red_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.disable_selected, null);

        return drawables;
    }

    private static Drawable[] getRedSandDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        // RedSand has its own images for all five slots, although createColorStateList gives it no
        // text colors.
        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.red_sand_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.red_sand_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.red_sand_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.red_sand_disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.red_sand_disable_selected, null);

        return drawables;
    }

    private static Drawable[] getSilverDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_disable_selected, null);

        return drawables;
    }

    private static Drawable[] getSilverSandDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        // The same three enabled images as Silver; only the two disabled slots differ, using the
        // silver_sand_ variants.
        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_normal, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_pressed, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_selected, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_sand_disable, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.silver_sand_disable_selected, null);

        return drawables;
    }

    private static Drawable[] getSegmentedDrawables(Context ctx)
    {
        Resources res = ctx.getResources();
        Drawable[] drawables = new Drawable[ButtonStyleFactory.DrawablesCount];

        // Slots are filled by position rather than by resource name: Disabled takes
        // segm_one_normal_pressed_s and DisabledSelected takes segm_one_active_pressed_s.
        drawables[ButtonStyleFactory.Normal] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.segm_one_normal_s, null);
        drawables[ButtonStyleFactory.Pressed] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.segm_one_active_s, null);
        drawables[ButtonStyleFactory.Selected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.segm_one_selected_s, null);
        drawables[ButtonStyleFactory.Disabled] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.segm_one_normal_pressed_s, null);
        drawables[ButtonStyleFactory.DisabledSelected] = ResourcesCompat.getDrawable(res, ZallaTia.Controls.R.drawable.segm_one_active_pressed_s, null);

        return drawables;
    }

    /**
     * Builds per-state text colors for one style, using the same slot indices as the drawables, or
     * returns null for RedSand. A style matched by no case leaves every entry at 0, which Android
     * reads as fully transparent.
     */
    private static ColorStateList createColorStateList(ButtonStyle buttonStyle)
    {
        int[] colors = new int[ButtonStyleFactory.DrawablesCount];

        switch (buttonStyle)
        {
            case Blue:
            case Green:
            case Grey:
            case Navy:
            case Red:
            case WAPRO:
            {
                // Color.rgb sets alpha to 255, so this is opaque white, 0xFFFFFFFF.
                int colorWhite = Color.rgb(255, 255, 255);

                colors[ButtonStyleFactory.Pressed] = colorWhite;
                colors[ButtonStyleFactory.Normal] = colorWhite;
                colors[ButtonStyleFactory.Selected] = colorWhite;
                // Both disabled states share one color from TextColorSettings, so focus has no
                // visible effect on disabled text for these six styles.
                colors[ButtonStyleFactory.Disabled] = TextColorSettings.DisabledTextColor;
                colors[ButtonStyleFactory.DisabledSelected] = TextColorSettings.DisabledTextColor;
                break;
            }
            case BlueSand:
            {
                int colorWhite = Color.rgb(255, 255, 255);
                // BlueSand keeps white for enabled text, and both disabled states use this sand
                // tone instead of the shared disabled color.
                int colorLightSand = Color.rgb(229, 220, 179);

                colors[ButtonStyleFactory.Pressed] = colorWhite;
                colors[ButtonStyleFactory.Normal] = colorWhite;
                colors[ButtonStyleFactory.Selected] = colorWhite;
                colors[ButtonStyleFactory.Disabled] = colorLightSand;
                colors[ButtonStyleFactory.DisabledSelected] = colorLightSand;
                break;
            }
            case RedSand:
            {
                // no text colors for this style, the button keeps its own
                return null;
            }
            case Silver:
            case Segmented:
            {
                // Color.rgb(17, 17, 17) gives 0xFF111111, a near-black used for all three enabled
                // states.
                int colorDarkGrey = Color.rgb(17, 17, 17);
                int colorLightGrey = Color.rgb(183, 187, 195);

                colors[ButtonStyleFactory.Pressed] = colorDarkGrey;
                colors[ButtonStyleFactory.Normal] = colorDarkGrey;
                colors[ButtonStyleFactory.Selected] = colorDarkGrey;
                // Unfocused disabled text is light grey, while disabled and focused text falls
                // back to the shared DisabledTextColor.
                colors[ButtonStyleFactory.Disabled] = colorLightGrey;
                colors[ButtonStyleFactory.DisabledSelected] = TextColorSettings.DisabledTextColor;
                break;
            }
            case SilverSand:
            {
                int colorDarkGrey = Color.rgb(17, 17, 17);
                // SilverSand uses the same dark text as Silver, but a sand tone for both disabled
                // states.
                int colorLightSand = Color.rgb(223, 198, 125);

                colors[ButtonStyleFactory.Pressed] = colorDarkGrey;
                colors[ButtonStyleFactory.Normal] = colorDarkGrey;
                colors[ButtonStyleFactory.Selected] = colorDarkGrey;
                colors[ButtonStyleFactory.Disabled] = colorLightSand;
                colors[ButtonStyleFactory.DisabledSelected] = colorLightSand;
                break;
            }
            case GreyMini:
            {
                // The same values as Silver and Segmented, written as a separate case.
                int colorDarkGrey = Color.rgb(17, 17, 17);
                int colorLightGrey = Color.rgb(183, 187, 195);

                colors[ButtonStyleFactory.Pressed] = colorDarkGrey;
                colors[ButtonStyleFactory.Normal] = colorDarkGrey;
                colors[ButtonStyleFactory.Selected] = colorDarkGrey;
                colors[ButtonStyleFactory.Disabled] = colorLightGrey;
                colors[ButtonStyleFactory.DisabledSelected] = TextColorSettings.DisabledTextColor;
                break;
            }
        }

        // Row i pairs with colors[i], and the rows run in slot order 0 to 4: Selected, Pressed,
        // Normal, DisabledSelected, Disabled. ColorStateList also takes the first matching row, so
        // here focused-and-enabled is tested before pressed. Every case above gives those two
        // slots the same color, so the result does not change. Example: a disabled, focused Silver
        // button fails rows 0 to 2 and matches row 3, giving DisabledTextColor.
        int[][] states = new int[][]
        {
            new int[]{android.R.attr.state_focused, android.R.attr.state_enabled},
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused},
            new int[]{}
        };

        // The states and colors arrays must have the same length, since each row is paired with
        // the color at the same index.
        return new ColorStateList(states, colors);
    }

    /**
     * Two-entry drawable: an enabled view shows enabledDrawable, and every other state falls
     * through to the empty set and shows disabledDrawable. Enabled must stay first, because the
     * empty set would also match an enabled view.
     */
    public static Drawable createStateDrawable(Drawable enabledDrawable, Drawable disabledDrawable)
    {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        drawable.addState(new int[]{}, disabledDrawable);

        return drawable;
    }

    /**
     * Loads both resource ids with a null theme and hands them to the overload above. An id that
     * does not resolve makes ResourcesCompat.getDrawable throw Resources.NotFoundException before
     * any drawable is built.
     */
    public static Drawable createStateDrawable(Context ctx, int resIdEnabled, int resIdDisabled)
    {
        Resources res = ctx.getResources();

        return createStateDrawable(ResourcesCompat.getDrawable(res, resIdEnabled, null), ResourcesCompat.getDrawable(res, resIdDisabled, null));
    }

    //endregion
}
