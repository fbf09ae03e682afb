package ZallaTia.Controls.Events;

/**
 * Zdarzenie kliknięcia elementu listy; parametrem jest pozycja elementu.
 */
public interface OnItemClicked {
    void itemClicked(int position) throws Exception;
}
