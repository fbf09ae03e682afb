/*
 * Paints the GradientDrawable's gradient, then lays one-pixel-high, full-width rows over its top
 * and bottom edges. Each row takes the next color from its array, and a null array draws no lines.
 */
package ZallaTia.Controls.Drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * Gradient z jednopikselowymi liniami u góry (kolejne kolory od krawędzi w dół) i u dołu
 * (kolejne kolory od krawędzi w górę).
 */
public class GradientDrawableWithLines extends GradientDrawable
{
    private final int[] _topLines;
    private final int[] _bottomLines;
    /**
     * One Paint is reused for every line, and its color is reset before each rectangle.
     */
    private final Paint _paint = new Paint();

    public GradientDrawableWithLines(Orientation orientation, int[] colors, int[] topLines, int[] bottomLines)
    {
        super(orientation, colors);
        _topLines = topLines;
        _bottomLines = bottomLines;
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        Rect bounds = getBounds();
        for (int i = 0; _topLines != null && i < _topLines.length; i++)
        {
            _paint.setColor(_topLines[i]);
            canvas.drawRect(bounds.left, bounds.top + i, bounds.right, bounds.top + i + 1, _paint);
        }
        for (int i = 0; _bottomLines != null && i < _bottomLines.length; i++)
        {
            _paint.setColor(_bottomLines[i]);
            // Bottom lines count upward: with bounds.bottom at 40, index 0 fills row 39 and index
            // 1 fills row 38.
            canvas.drawRect(bounds.left, bounds.bottom - i - 1, bounds.right, bounds.bottom - i, _paint);
        }
    }
}
