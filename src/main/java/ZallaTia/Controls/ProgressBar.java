/*
 * A horizontal layout around a platform horizontal progress bar, with a default maximum of 100.
 * The Circle type draws the same horizontal bar and adds a percent label to its right. Every
 * change to max or progress recomputes the label through updatePercent.
 */
package ZallaTia.Controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Pasek postępu (0..max). Odmiana Circle pokazuje obok paska postęp w procentach.
 */
public class ProgressBar extends LinearLayout
{
    public enum ProgressBarType
    {
        Horizontal,
        Circle
    }

    private final android.widget.ProgressBar _bar;
    private final Label _percentLabel;

    public ProgressBar(Context context)
    {
        this(context, ProgressBarType.Horizontal);
    }

    public ProgressBar(Context context, ProgressBarType type)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Both types use the horizontal bar style. The type only decides whether the percent label
        // exists.
        _bar = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        _bar.setIndeterminate(false);
        _bar.setMax(100);
        // Zero width with weight 1 lets the bar take all the width the label leaves free.
        addView(_bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (type == ProgressBarType.Circle)
        {
            _percentLabel = new Label(context);
            _percentLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0, 0, 0);
            addView(_percentLabel);
        }
        else
            _percentLabel = null;
        updatePercent();
    }

    public int getMax()
    {
        return _bar.getMax();
    }

    public void setMax(int max)
    {
        _bar.setMax(max);
        updatePercent();
    }


    public void setProgress(int progress)
    {
        _bar.setProgress(progress);
        updatePercent();
    }

    public void setProgressDrawable(Drawable drawable)
    {
        _bar.setProgressDrawable(drawable);
    }

    public boolean isVisible()
    {
        return getVisibility() == VISIBLE;
    }

    private void updatePercent()
    {
        if (_percentLabel == null)
            return;
        int max = _bar.getMax();
        // Uses long arithmetic so progress times 100 cannot overflow. Example: progress 37 with
        // max 200 gives 3700 / 200 = 18%. A max of 0 or less shows 0%.
        int percent = max > 0 ? (int) ((long) _bar.getProgress() * 100 / max) : 0;
        _percentLabel.setText(percent + "%");
    }
}
