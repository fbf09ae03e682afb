package ZallaTia.Controls.Events;

/**
 * Zdarzenie odświeżenia danych kontrolki.
 */
public interface OnRefresh {
    void refresh() throws Exception;
}
