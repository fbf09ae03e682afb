/*
 * One list entry: an int type that getView switches on (0 section, 2 button row, other values data
 * rows), a name and a value set at construction, and a column and data row attached afterwards.
 */
package ZallaTia.Controls.MultiRowList.Adapter;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Data.DataRow;

/**
 * Pozycja wyświetlana na liście: rodzaj (np. 0 - sekcja, 1 - wiersz danych, 2 - przycisk,
 * 3/4 - para nazwa/wartość), nazwa i wartość w prezentacji kolumnowej, kolumna i wiersz danych.
 */
public class DisplayItem
{
    private final int _displayItemType;
    private final String _name;
    /**
     * Meaning depends on the creator: GroupedView stores the ListButtonRow for button items,
     * HierarchicalView the depth as an Integer.
     */
    private final Object _value;
    private IColumnInfo _columnInfo;
    /**
     * Set only for data items; sections and button rows keep null, which the adapter reports as no
     * data row.
     */
    private DataRow _dataRow;

    public DisplayItem(int displayItemType, String name, Object value)
    {
        _displayItemType = displayItemType;
        _name = name;
        _value = value;
    }

    public int getDisplayItemType()
    {
        return _displayItemType;
    }

    public String getNameInColumnPresentation()
    {
        return _name;
    }

    public Object getValueInColumnPresentation()
    {
        return _value;
    }

    public IColumnInfo getColumnInfo()
    {
        return _columnInfo;
    }

    public void setColumnInfo(IColumnInfo columnInfo)
    {
        _columnInfo = columnInfo;
    }

    public DataRow getDataRow()
    {
        return _dataRow;
    }

    public void setDataRow(DataRow dataRow)
    {
        _dataRow = dataRow;
    }
}
