package ZallaTia.Common;

/**
 * Naciśnięcie przycisku wstecz; true - zdarzenie obsłużone.
 */
public interface OnBackButtonPressed {
    boolean pressed() throws Exception;
}
