/*
 * Draws a field background as a filled rounded rectangle with a border stroked over it, inset from
 * the bounds by four margins. It also carries a text colour that callers read back through
 * getTextColor and that is not used in drawing. Alpha and colour filter apply to both paints
 * alike.
 */
package ZallaTia.Controls.Drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Tło pola: zaokrąglony prostokąt w kolorze tła z obramowaniem, odsunięty od krawędzi o
 * marginesy. Kolor tekstu stanu jest podawany razem z tłem i zwraca go getTextColor.
 */
public class CustomRoundDrawable extends Drawable
{
    private final Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _borderWidth;
    private final float _radius;
    private final int _textColor;
    private final float _left, _right, _top, _bottom;

    public CustomRoundDrawable(int borderColor, int borderWidth, int backgroundColor, int radius, int textColor,
                               float left, float right, float top, float bottom)
    {
        _borderPaint.setColor(borderColor);
        _borderPaint.setStyle(Paint.Style.STROKE);
        _borderPaint.setStrokeWidth(borderWidth);
        _backgroundPaint.setColor(backgroundColor);
        _borderWidth = borderWidth;
        _radius = radius;
        _textColor = textColor;
        _left = left;
        _right = right;
        _top = top;
        _bottom = bottom;
    }

    public int getTextColor()
    {
        return _textColor;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The stroke is centred on the path, so insetting by half its width keeps the border
        // inside the margins. For example, width 4 and bounds 0 to 100 with zero margins give a
        // rectangle from 2 to 98, whose stroke spans 0 to 100.
        float half = _borderWidth / 2;
        RectF rect = new RectF(getBounds().left + _left + half, getBounds().top + _top + half,
                getBounds().right - _right - half, getBounds().bottom - _bottom - half);
        // The fill is drawn first so that the border stays on top of it.
        canvas.drawRoundRect(rect, _radius, _radius, _backgroundPaint);
        canvas.drawRoundRect(rect, _radius, _radius, _borderPaint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        _borderPaint.setAlpha(alpha);
        _backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        _borderPaint.setColorFilter(colorFilter);
        _backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        // This is always translucent, because the corners outside the rounded shape are left
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
