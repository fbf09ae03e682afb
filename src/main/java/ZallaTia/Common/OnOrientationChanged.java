package ZallaTia.Common;

/**
 * Zmiana orientacji ekranu (Configuration.ORIENTATION_*).
 */
public interface OnOrientationChanged {
    void orientationChanged(int orientation);
}
