/*
 * Row filter that accepts a row when the base check passes it, or when the mapped field and the
 * filter value are equal as case-insensitive text.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public class IsEqualToFilter extends DataRowFilter {

    public IsEqualToFilter(String mapping, FilterValue filterValue, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        // When the base check fails, a non-null field compared with a null filter value leaves the
        // result false.
        boolean result = super.passes(dataRow);

        if (!result) {
            Object tempValue = dataRow.getValueAsObject(getMapping());
            // Text equality ignoring case, so 1 equals "1"; a null field equals only a null value.
            if (tempValue == null)
                result = (_filterValue == null);
            else if (_filterValue != null)
                result = tempValue.toString().equalsIgnoreCase(_filterValue.toString());
        }

        return result;
    }

    @Override
    protected void initialize() {
    }
}
