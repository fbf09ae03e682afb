package pl.zallatia.android.wapromobile.synchronize;

/**
 * Zmiana informacji o dostępnej aktualizacji (wersja); wynik mówi, czy zmiana została obsłużona.
 */
public interface OnUpdateInfoChanged {
    boolean infoChanged(String version) throws Exception;
}
