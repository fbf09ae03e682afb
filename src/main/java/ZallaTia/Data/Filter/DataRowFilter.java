/*
 * Shared pre-check for row filters that lets certain rows pass before any subclass value test
 * runs.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public abstract class DataRowFilter extends Filter<DataRow> {
    public DataRowFilter(String mapping, FilterValue filterValue, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        boolean result = true;

        // Rows being edited pass; otherwise only a grouping level above zero passes, and a null or
        // zero level leaves the decision to the subclass.
        if (!dataRow.isEditing()) {
            result = false;
            if (_groupingLevelMapping != null) {
                Integer groupingLevel = dataRow.getValueAsInt(_groupingLevelMapping);
                if ((groupingLevel != null) && (groupingLevel > 0)) {
                    result = true;
                }
            }
        }

        return result;
    }
}
