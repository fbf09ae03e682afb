/*
 * Zooms an image with a two-finger pinch between 1x and 4x by building a matrix, and pans it with
 * one finger while it is zoomed. Every touch event goes to the scale detector first. At 1x the
 * event is handed to the SweepController instead of being used for panning, so horizontal swipes
 * reach the listener only while the image is not zoomed. _scale and _matrix are shared by the
 * pinch listener and the touch handler.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Obrazek z powiększaniem dwoma palcami (1x - 4x) i przesuwaniem powiększonego obrazu. Bez
 * powiększenia poziome przesunięcie palcem przechodzi do OnHorizontalMovement (np. następne
 * zdjęcie).
 */
public class TouchImageView extends ImageView
{
    private static final float MaxScale = 4f;

    private final Matrix _matrix = new Matrix();
    private final SweepController _sweepController = new SweepController();
    private final ScaleGestureDetector _scaleDetector;
    private float _scale = 1f;
    private float _lastX;
    private float _lastY;

    public TouchImageView(Context context)
    {
        super(context);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Clamps the step so the total scale stays within 1 to MaxScale. Example: at
                // _scale 2, a raw factor of 3 is cut to 2, giving 4, and a factor of 0.4 is raised
                // to 0.5, which hits the lower bound.
                float factor = Math.max(1f / _scale, Math.min(detector.getScaleFactor(), MaxScale / _scale));
                // Reaching the lower bound resets to 1x with an identity matrix, which also drops
                // any panning offset.
                if (factor <= 1f / _scale)
                {
                    _scale = 1f;
                    _matrix.reset();
                }
                else
                {
                    _scale *= factor;
                    _matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                setImageMatrix(_matrix);
                return true;
            }
        });
    }

    public void setOnHorizontalMovement(OnHorizontalMovement onHorizontalMovement)
    {
        _sweepController.setOnHorizontalMovement(onHorizontalMovement);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        _scaleDetector.onTouchEvent(event);
        if (_scale <= 1f)
        {
            try
            {
                // Errors from swipe handling go to ExceptionHandler, and the event is still
                // consumed.
                _sweepController.handleSimpleTouchEvent(event);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                _lastX = event.getX();
                _lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // There is no panning during a pinch, but the last position is still updated
                // below, so the image does not jump when the pinch ends.
                if (!_scaleDetector.isInProgress())
                {
                    _matrix.postTranslate(event.getX() - _lastX, event.getY() - _lastY);
                    setImageMatrix(_matrix);
                }
                _lastX = event.getX();
                _lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }
}
