/*
 * Paints its full height as two vertical bands, by default a grey band on the left half and a
 * white band on the right.
 */
package ZallaTia.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Pionowa kreska rozdzielająca elementy w wierszu: lewa połowa szerokości w pierwszym kolorze,
 * prawa w drugim.
 */
public class HorizontalSpacer extends View
{
    private final Paint _leftPaint = new Paint();
    private final Paint _rightPaint = new Paint();

    public HorizontalSpacer(Context context)
    {
        this(context, Color.rgb(183, 188, 198), Color.rgb(255, 255, 255));
    }

    public HorizontalSpacer(Context context, int leftColor, int rightColor)
    {
        super(context);
        _leftPaint.setColor(leftColor);
        _rightPaint.setColor(rightColor);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        // The left color always gets at least one pixel. Width 3 gives half 1, so left covers
        // [0,1) and right covers [1,3); width 1 draws no right band.
        int half = Math.max(1, width / 2);
        canvas.drawRect(0, 0, half, getHeight(), _leftPaint);
        if (width > half)
            canvas.drawRect(half, 0, width, getHeight(), _rightPaint);
    }
}
