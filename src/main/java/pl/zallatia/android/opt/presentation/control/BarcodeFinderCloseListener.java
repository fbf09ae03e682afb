package pl.zallatia.android.opt.presentation.control;


/**
 * Zamknięcie panelu wyszukiwania po kodzie kreskowym.
 */
public interface BarcodeFinderCloseListener {
    void onClose();
}
