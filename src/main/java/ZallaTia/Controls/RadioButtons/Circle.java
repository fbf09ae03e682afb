/*
 * A non-clickable radio button drawn as a small ring, filled when checked. setIsValid rebuilds the
 * state drawable in white or green.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Kółko kroku w CircleProgress: puste (krok inny niż bieżący) albo wypełnione (bieżący);
 * krok poprawny jest zielony.
 */
public class Circle extends AppCompatRadioButton
{
    private static final int Size = DisplayMeasure.getInstance().scalePixelLength(12);
    private static final int NormalColor = Color.WHITE;
    private static final int ValidColor = Color.rgb(76, 160, 40);

    public Circle(Context context)
    {
        super(context);
        // Not clickable, so the user cannot select a step. Only the group's check call changes
        // which circle is filled.
        setClickable(false);
        setIsValid(false);
    }

    public void setIsValid(boolean isValid)
    {
        int color = isValid ? ValidColor : NormalColor;
        StateListDrawable states = new StateListDrawable();
        // The empty state set matches every state, so it must be added after the checked state, or
        // the filled version would never be chosen.
        states.addState(new int[] { android.R.attr.state_checked }, circle(color, true));
        states.addState(new int[] {}, circle(color, false));
        setButtonDrawable(states);
    }

    private static GradientDrawable circle(int color, boolean filled)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(Size, Size);
        // The stroke width is 2 raw pixels, not scaled like Size.
        drawable.setStroke(2, color);
        drawable.setColor(filled ? color : Color.TRANSPARENT);
        return drawable;
    }
}
