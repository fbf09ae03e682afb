/*
 * Passes a row when the pre-check passes or the mapped column's text sorts after the filter value,
 * ignoring case.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public class IsGreaterThanFilter extends DataRowFilter {

    public IsGreaterThanFilter(String mapping, FilterValue filterValue, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        boolean result = super.passes(dataRow);

        if (!result) {
            String filterValue = getFilterValue().toString();
            Object tempValue = dataRow.getValueAsObject(getMapping());
            String value = null;

            // A null column never passes this test.
            if (tempValue != null) {
                value = tempValue.toString();
                if (value != null) {
                    // Comparison is by text, so "10" is not greater than "9", because '1' sorts
                    // before '9'.
                    result = (value.compareToIgnoreCase(filterValue) > 0);
                }
            }
        }

        return result;
    }

    @Override
    protected void initialize() {
    }
}
