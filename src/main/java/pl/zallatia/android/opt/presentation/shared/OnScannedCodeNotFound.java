package pl.zallatia.android.opt.presentation.shared;

/**
 * Zeskanowany kod, dla którego nie znaleziono pozycji.
 */
public interface OnScannedCodeNotFound {
    void scannedCodeNotFound(String code) throws Exception;
}
