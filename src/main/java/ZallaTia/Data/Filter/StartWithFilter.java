/*
 * Row filter that accepts a row when the base check passes it, or when the text of the mapped
 * field starts with the filter value regardless of case.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public class StartWithFilter extends DataRowFilter {

    public StartWithFilter(String mapping, FilterValue filterValue, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        boolean result = super.passes(dataRow);

        if (!result) {
            Object tempValue = dataRow.getValueAsObject(getMapping());
            // Case-insensitive prefix test on the text of the value; missing fields fail.
            if ((tempValue != null) && (_filterValue != null)) {
                String value = tempValue.toString();
                String filterValue = _filterValue.toString();
                // regionMatches returns false when the filter value is longer than the value, so
                // no separate length check is needed; an empty filter value matches any non-null
                // field.
                result = value.regionMatches(true, 0, filterValue, 0, filterValue.length());
            }
        }

        return result;
    }

    @Override
    protected void initialize() {
    }
}
