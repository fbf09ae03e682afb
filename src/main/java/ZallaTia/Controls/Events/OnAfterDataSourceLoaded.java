package ZallaTia.Controls.Events;

/**
 * Zdarzenie po wczytaniu danych ze źródła danych.
 */
public interface OnAfterDataSourceLoaded {
    void afterDataSourceLoaded() throws Exception;
}
