package pl.zallatia.android.opt.presentation.shared;

/**
 * Zeskanowany kod (po wyjęciu numeru seryjnego z kodu QR) przekazany do panelu wyszukiwania.
 */
public interface OnScannedCode {
    void scannedCode(String code) throws Exception;
}
