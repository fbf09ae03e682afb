package ZallaTia.Common.Controller.Sweep;

/**
 * Zdarzenie poziomego przesunięcia palcem (w lewo / w prawo).
 */
public interface OnHorizontalMovement {
    void onMovementLeft() throws Exception;
    void onMovementRight() throws Exception;
}
