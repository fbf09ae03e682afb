package pl.zallatia.android.opt.presentation.control;


/**
 * Otwarcie panelu wyszukiwania po kodzie kreskowym.
 */
public interface BarcodeFinderOpenListener {
    void onOpen();
}
