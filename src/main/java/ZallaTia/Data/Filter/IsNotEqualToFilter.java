/*
 * Row filter that accepts a row when the base check passes it, or when the mapped field differs
 * from the filter value as case-insensitive text.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public class IsNotEqualToFilter extends DataRowFilter {

    public IsNotEqualToFilter(String mapping, FilterValue filterValue, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        // When the base check fails, a null field passes only against a non-null filter value, and
        // "abc" fails against "ABC" but passes against null.
        boolean result = super.passes(dataRow);

        if (!result) {
            Object tempValue = dataRow.getValueAsObject(getMapping());
            // The opposite of IsEqualToFilter.
            if (tempValue == null)
                result = (_filterValue != null);
            else
                result = (_filterValue == null) || !tempValue.toString().equalsIgnoreCase(_filterValue.toString());
        }

        return result;
    }

    @Override
    protected void initialize() {
    }
}
