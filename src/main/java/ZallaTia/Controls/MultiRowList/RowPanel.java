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

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_showDivider)
        {
            _divider.setBounds(0, getHeight() - _divider.getHeight(), getWidth(), getHeight());
            _divider.draw(canvas);
        }
    }
}
