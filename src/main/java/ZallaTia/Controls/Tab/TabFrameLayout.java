/*
 * A FrameLayout that offers each touch event to a SweepController before normal dispatch. The
 * controller gets its horizontal-movement handler through setOnHorizontalMovement.
 */
package ZallaTia.Controls.Tab;

import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Obszar treści zakładek; poziome przesunięcie palcem przełącza zakładkę.
 */
public class TabFrameLayout extends FrameLayout
{
    private final SweepController _sweepController = new SweepController();

    public TabFrameLayout(Context context)
    {
        super(context);
    }

    public void setOnHorizontalMovement(OnHorizontalMovement onHorizontalMovement)
    {
        _sweepController.setOnHorizontalMovement(onHorizontalMovement);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        try
        {
            // When the controller handles the event, it is consumed here and child views never
            // receive it.
            if (_sweepController.handleSimpleTouchEvent(event))
                return true;
        }
        catch (Exception ex)
        {
            // A failure in the controller is reported, and the event still falls through to normal
            // dispatch, so touches keep reaching the children.
            ExceptionHandler.handleException(ex);
        }
        return super.dispatchTouchEvent(event);
    }
}
