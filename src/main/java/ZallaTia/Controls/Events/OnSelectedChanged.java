package ZallaTia.Controls.Events;

/**
 * Zdarzenie zmiany zaznaczenia.
 */
public interface OnSelectedChanged {
    void selectedChanged() throws Exception;
}
