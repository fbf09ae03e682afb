/*
 * Draws a square target frame centred in the view and darkens the four strips around it with a
 * translucent black mask. The frame's side is three quarters of the view's shorter side. Its
 * colour comes from the enabled state and the _ok flag. setOk and drawViewfinder only invalidate,
 * so all drawing happens in onDraw.
 */
package ZallaTia.Controls.BarcodeScanner.View;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ramka celownika nad podglądem kamery: czerwona w trakcie szukania, zielona po odczycie kodu,
 * szara, gdy skanowanie jest wyłączone; poza ramką obraz jest przyciemniony.
 */
public class ViewfinderView extends View
{
    private final Paint _framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _maskPaint = new Paint();
    private CameraManager _cameraManager;
    private boolean _ok = false;

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _framePaint.setStyle(Paint.Style.STROKE);
        _framePaint.setStrokeWidth(4);
        _maskPaint.setColor(Color.argb(96, 0, 0, 0));
    }

    public void setCameraManager(CameraManager cameraManager)
    {
        _cameraManager = cameraManager;
    }

    public void setOk(boolean ok)
    {
        _ok = ok;
        invalidate();
    }

    public void drawViewfinder()
    {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080x1920 view gives side 1080*3/4 = 810, left (1080-810)/2 = 135, and top
        // (1920-810)/2 = 555.
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // The top, bottom, left and right strips together cover everything outside the frame
        // without overlapping.
        canvas.drawRect(0, 0, width, top, _maskPaint);
        canvas.drawRect(0, top + side, width, height, _maskPaint);
        canvas.drawRect(0, top, left, top + side, _maskPaint);
        canvas.drawRect(left + side, top, width, top + side, _maskPaint);
        // Disabled takes precedence over _ok: gray, else green after a read, else red.
        _framePaint.setColor(!isEnabled() ? Color.GRAY : (_ok ? Color.GREEN : Color.RED));
        canvas.drawRect(left, top, left + side, top + side, _framePaint);
    }
}
