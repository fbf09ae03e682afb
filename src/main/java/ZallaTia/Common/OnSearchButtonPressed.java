package ZallaTia.Common;

/**
 * Naciśnięcie przycisku wyszukiwania; true - zdarzenie obsłużone.
 */
public interface OnSearchButtonPressed {
    boolean pressed() throws Exception;
}
