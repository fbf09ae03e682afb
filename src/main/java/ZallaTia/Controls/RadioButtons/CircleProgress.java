/*
 * A row of Circle buttons, one per step. setSteps rebuilds the row. setCurrentStep checks the
 * circle whose id equals the step index.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.view.Gravity;
import android.widget.RadioGroup;

/**
 * Postęp kroków: rząd kółek (Circle) o identyfikatorach 0..n-1; bieżący krok jest zaznaczony.
 */
public class CircleProgress extends RadioGroup
{
    private static final int Spacing = DisplayMeasure.getInstance().scalePixelLength(4);

    public CircleProgress(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setSteps(int steps)
    {
        // Old circles are dropped, so any validity colours set on them are lost.
        removeAllViews();
        for (int i = 0; i < steps; i++)
        {
            Circle circle = new Circle(getContext());
            // Each id equals its index, which lets check(step) find the circle directly.
            circle.setId(i);
            circle.setPadding(0, 0, Spacing, 0);
            addView(circle);
        }
    }

    public void setCurrentStep(int step)
    {
        // Passing -1 clears the selection, since RadioGroup treats -1 as no id.
        check(step);
    }
}
