/*
 * Row filter that accepts a row when the base check passes it, or when the text of the mapped
 * field ends with the filter value regardless of case.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public class EndsWithFilter extends DataRowFilter {

    public EndsWithFilter(String mapping, FilterValue filterValue, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        // The suffix test runs only when the base class's passes returns false; a true result is
        // returned unchanged.
        boolean result = super.passes(dataRow);

        if (!result) {
            Object tempValue = dataRow.getValueAsObject(getMapping());
            // Case-insensitive suffix test on the text of the value; missing fields fail.
            if ((tempValue != null) && (_filterValue != null)) {
                String value = tempValue.toString();
                String filterValue = _filterValue.toString();
                // For "Report.PDF" and "pdf" the comparison starts at offset 10 - 3 = 7; a value
                // shorter than the filter value fails before any offset is computed.
                result = value.length() >= filterValue.length()
                        && value.regionMatches(true, value.length() - filterValue.length(), filterValue, 0, filterValue.length());
            }
        }

        return result;
    }

    @Override
    protected void initialize() {
    }
}
