package ZallaTia.Common;

/**
 * Zmiany stanu aktywności (wywoływane przez BaseActivity z onStart/onStop/onPause/onResume).
 */
public interface OnActivityStateChanged {
    void onStart();
    void onStop();
    void onPause();
    void onResume();
}
