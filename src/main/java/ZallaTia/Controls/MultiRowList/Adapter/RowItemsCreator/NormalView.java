/*
 * Builds one type 1 item per filtered row, in the row collection's current order, into the given
 * list after clearing it; subclasses reuse the constructor fields and rowItem.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Data.DataRow;

import java.util.List;

/**
 * Pozycje bez grupowania: po jednej (rodzaj 1) na każdy wiersz źródła, w jego kolejności.
 */
public class NormalView implements IRowItemsCreator
{
    protected final AdapterParameters _parameters;
    protected final boolean _isRow;

    public NormalView(AdapterParameters parameters, boolean isRow)
    {
        _parameters = parameters;
        _isRow = isRow;
    }

    @Override
    public void createItems(List<DisplayItem> items) throws Exception
    {
        items.clear();
        // With no data source or row collection the list is left empty.
        if (_parameters.dataSource == null || _parameters.dataSource.getDataRowCollection() == null)
            return;
        // Only rows that pass the collection's filters are listed.
        for (DataRow row : _parameters.dataSource.getDataRowCollection().filteredIterator())
            items.add(rowItem(row, 1));
    }

    /**
     * Creates an item with no name or value and attaches the row, which is all the adapter needs
     * to draw a data row.
     */
    protected DisplayItem rowItem(DataRow row, int type)
    {
        DisplayItem item = new DisplayItem(type, null, null);
        item.setDataRow(row);
        return item;
    }
}
