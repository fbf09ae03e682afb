package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;

import java.util.List;

/**
 * Tworzy pozycje listy (DisplayItem) z wierszy źródła danych.
 */
public interface IRowItemsCreator
{
    void createItems(List<DisplayItem> items) throws Exception;
}
