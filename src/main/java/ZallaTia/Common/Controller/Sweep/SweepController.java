package ZallaTia.Common.Controller.Sweep;

import android.view.MotionEvent;

/**
 * Rozpoznaje poziome przesunięcie palcem: ruch w poziomie dłuższy niż próg i dłuższy niż ruch w
 * pionie (który nie może przekroczyć progu pionowego razy dwa) wywołuje onMovementLeft (ruch w
 * lewo) albo onMovementRight (ruch w prawo). Progi ustawia initialize (touch slop urządzenia).
 */
public class SweepController {
    private static int _horizontalThreshold = 16;
    private static int _verticalThreshold = 16;

    private OnHorizontalMovement _onHorizontalMovement;
    private float _startX;
    private float _startY;
    private boolean _tracking = false;

    public static void initialize(int horizontalThreshold, int verticalThreshold) {
        _horizontalThreshold = horizontalThreshold;
        _verticalThreshold = verticalThreshold;
    }

    public void setOnHorizontalMovement(OnHorizontalMovement onHorizontalMovement) {
        _onHorizontalMovement = onHorizontalMovement;
    }

    /**
     * @return true, gdy zdarzenie zakończyło rozpoznane przesunięcie (i zostało obsłużone)
     */
    public boolean handleSimpleTouchEvent(MotionEvent event) throws Exception {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _startX = event.getX();
                _startY = event.getY();
                _tracking = true;
                return false;
            case MotionEvent.ACTION_UP:
                if (!_tracking)
                    return false;
                _tracking = false;
                float dx = event.getX() - _startX;
                float dy = Math.abs(event.getY() - _startY);
                if (Math.abs(dx) > _horizontalThreshold * 2 && Math.abs(dx) > dy
                        && dy < _verticalThreshold * 2 && _onHorizontalMovement != null) {
                    if (dx < 0)
                        _onHorizontalMovement.onMovementLeft();
                    else
                        _onHorizontalMovement.onMovementRight();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                _tracking = false;
                return false;
            default:
                return false;
        }
    }
}
