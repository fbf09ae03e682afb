/*
 * Builds tree items from the filtered rows: each row with a null parent value starts a branch, and
 * addWithChildren adds it and then, depth-first, every row whose parent text equals its level
 * text. The item value is the depth, 0 for roots. Rows whose parent matches no row's level value
 * are never shown.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Data.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Pozycje drzewa: wiersz bez rodzica (kolumna parentMapping pusta) i pod nim, rekurencyjnie,
 * wiersze, których rodzicem jest jego wartość w kolumnie levelMapping. Wartością pozycji jest
 * głębokość (0 - korzeń).
 */
public class HierarchicalView extends NormalView
{
    private final String _levelMapping;
    private final String _parentMapping;

    public HierarchicalView(AdapterParameters parameters, String levelMapping, String parentMapping, boolean isRow)
    {
        super(parameters, isRow);
        _levelMapping = levelMapping;
        _parentMapping = parentMapping;
    }

    @Override
    public void createItems(List<DisplayItem> items) throws Exception
    {
        items.clear();
        if (_parameters.dataSource == null || _parameters.dataSource.getDataRowCollection() == null)
            return;
        // The filtered rows are copied into a list because every added row scans all of them again
        // for its children.
        List<DataRow> rows = new ArrayList<>();
        for (DataRow row : _parameters.dataSource.getDataRowCollection().filteredIterator())
            rows.add(row);
        // Only rows whose parent column is null become roots; an empty string there does not
        // count.
        for (DataRow row : rows)
            if (row.getValueAsObject(_parentMapping) == null)
                addWithChildren(row, 0, rows, items);
    }

    private void addWithChildren(DataRow row, int depth, List<DataRow> rows, List<DisplayItem> items)
    {
        // Depth is stored as the item value; a root with level "10" gives depth 0, and a row with
        // parent "10" gives depth 1.
        DisplayItem item = new DisplayItem(1, null, depth);
        item.setDataRow(row);
        items.add(item);
        String key = row.getValueAsString(_levelMapping);
        // A row without a level value can have no children.
        if (key == null)
            return;
        // Children keep their order from the copied list, each with its own subtree before the
        // next sibling.
        for (DataRow child : rows)
            if (key.equals(child.getValueAsString(_parentMapping)))
                addWithChildren(child, depth + 1, rows, items);
    }
}
