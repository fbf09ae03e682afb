/*
 * A horizontal or vertical row container that can paint a divider strip along its bottom edge.
 * onMeasure adds a second measuring pass for horizontal rows. Without it, a column whose height is
 * MATCH_PARENT would not add to the row's height. Each divider setter stores its value and then
 * invalidates, so the next onDraw uses the new state.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Controls.Drawable.DividerDrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

/**
 * Wiersz listy z linią podziału na dole (setShowDivider).
 */
public class RowPanel extends LinearLayout
{
    private final DividerDrawable _divider = new DividerDrawable();
    private boolean _showDivider = true;

    public RowPanel(Context context)
    {
        super(context);
        // LinearLayout with no background skips onDraw by default. Without this call, the divider
        // would never be painted.
        setWillNotDraw(false);
    }

    public void setShowDivider(boolean showDivider)
    {
        _showDivider = showDivider;
        invalidate();
    }

    public void setFirstLineColor(int color)
    {
        _divider.setTopLineColor(color);
        invalidate();
    }

    public void showSecondLine(boolean showSecondLine)
    {
        _divider.showSecondLine(showSecondLine);
        invalidate();
    }

    /**
     * A column that fills the row's height (a name of two lines) still makes the row as tall as
     * its own text: LinearLayout leaves such a column out of a row's WRAP_CONTENT height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only horizontal rows whose height is not fixed by the parent need the extra pass. An
        // EXACTLY height is final anyway.
        if (getOrientation() != HORIZONTAL || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            return;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).getVisibility() != GONE && getChildAt(i).getLayoutParams().height == LayoutParams.MATCH_PARENT)
            {
                // Re-measures the column at the width it already got but with unlimited height,
                // which yields the height its content needs.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getChildAt(i).getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, getChildAt(i).getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
            }
        if (height > 0)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(height, getMeasuredHeight()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_showDivider)
        {
            // The divider spans the full width, in a strip as tall as the divider reports, ending
            // at the row's bottom edge.
            _divider.setBounds(0, getHeight() - _divider.getHeight(), getWidth(), getHeight());
            _divider.draw(canvas);
        }
    }
}
