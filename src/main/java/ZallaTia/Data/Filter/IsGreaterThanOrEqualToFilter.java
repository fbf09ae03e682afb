/*
 * Passes a row when the pre-check passes or the mapped column's text sorts at or after the filter
 * value, ignoring case.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public class IsGreaterThanOrEqualToFilter extends DataRowFilter {

    public IsGreaterThanOrEqualToFilter(String mapping, FilterValue filterValue, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        boolean result = super.passes(dataRow);

        if (!result) {
            String filterValue = getFilterValue().toString();
            Object tempValue = dataRow.getValueAsObject(getMapping());
            String value = null;

            // A null column value leaves the row filtered out.
            if (tempValue != null) {
                value = tempValue.toString();
                if (value != null) {
                    // Equality ignores case, so "abc" passes against "ABC"; numbers compare as
                    // text, so "10" fails against "9".
                    result = (value.compareToIgnoreCase(filterValue) >= 0);
                }
            }
        }

        return result;
    }

    @Override
    protected void initialize() {
    }
}
