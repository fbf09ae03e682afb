package ZallaTia.Controls.Events;

/**
 * Zdarzenie zastosowania filtru.
 */
public interface OnApplyFilter {
    void applyFilter() throws Exception;
}
