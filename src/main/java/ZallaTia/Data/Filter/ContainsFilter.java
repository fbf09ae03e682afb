/*
 * A DataRowFilter that passes a row whose mapped value contains the filter value's text, ignoring
 * case, either anywhere or starting at one of the given offsets. The text test runs only when the
 * base class's passes returns false.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.List;
import java.util.Locale;

public class ContainsFilter extends DataRowFilter {
    private final List<Integer> _offsets;

    /**
     * offsets - the positions in the value at which the text may start; null or empty means
     * anywhere.
     */
    public ContainsFilter(String mapping, FilterValue filterValue, List<Integer> offsets, String groupingMapping) {
        super(mapping, filterValue, groupingMapping);
        _offsets = offsets;
    }

    @Override
    public boolean passes(final DataRow dataRow) throws Exception {
        boolean result = super.passes(dataRow);

        if (!result) {
            Object tempValue = dataRow.getValueAsObject(getMapping());

            // Case-insensitive substring test; missing fields fail.
            if ((tempValue != null) && (_filterValue != null)) {
                String value = tempValue.toString();
                String filterValue = _filterValue.toString();
                if ((_offsets == null) || _offsets.isEmpty()) {
                    // Locale.ROOT keeps the lowercasing independent of the device language.
                    result = value.toLowerCase(Locale.ROOT).contains(filterValue.toLowerCase(Locale.ROOT));
                } else {
                    for (Integer offset : _offsets) {
                        // regionMatches returns false when the region runs past the end, so no
                        // length check is needed: for value "AB-123" and filter "123", offsets [3]
                        // pass and [0] fail. Null and negative offsets are skipped.
                        if ((offset != null) && (offset >= 0) && value.regionMatches(true, offset, filterValue, 0, filterValue.length())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void initialize() {
    }
}
