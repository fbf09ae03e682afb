/*
 * Builds grouped items from the filtered rows in their current order: a section item (type 0,
 * named after the group value) is added before the first row and before every row whose groupBy
 * value differs from the previous row's, each row follows as a type 1 item, and the configured
 * button rows are appended as type 2 items. Groups are not gathered, so rows must already be
 * ordered by the group column for one section per group.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.ListButtonRow;
import ZallaTia.Data.DataRow;

import java.util.List;

/**
 * Pozycje pogrupowane według kolumny groupBy: przed pierwszym wierszem każdej grupy pozycja
 * sekcji (rodzaj 0, nazwa = wartość grupy), na końcu wiersze-przyciski (rodzaj 2).
 */
public class GroupedView extends NormalView
{
    private final String _groupBy;
    private final List<ListButtonRow> _buttonRows;

    public GroupedView(String groupBy, AdapterParameters parameters, boolean isRow, List<ListButtonRow> buttonRows)
    {
        super(parameters, isRow);
        _groupBy = groupBy;
        _buttonRows = buttonRows;
    }

    @Override
    public void createItems(List<DisplayItem> items) throws Exception
    {
        items.clear();
        if (_parameters.dataSource != null && _parameters.dataSource.getDataRowCollection() != null)
        {
            // Previous row's group value; first forces a section before the very first row even
            // when its group is null.
            String group = null;
            boolean first = true;
            for (DataRow row : _parameters.dataSource.getDataRowCollection().filteredIterator())
            {
                String rowGroup = row.getValueAsString(_groupBy);
                // Nulls are compared safely: groups A, A, B, null, null give sections A, B and
                // null, while A, B, A gives three sections.
                if (first || (rowGroup == null ? group != null : !rowGroup.equals(group)))
                    items.add(new DisplayItem(0, rowGroup, null));
                first = false;
                group = rowGroup;
                items.add(rowItem(row, 1));
            }
        }
        // Button rows come after all data, even when the source has no rows.
        if (_buttonRows != null)
            for (ListButtonRow button : _buttonRows)
                items.add(new DisplayItem(2, button.getText(), button));
    }
}
