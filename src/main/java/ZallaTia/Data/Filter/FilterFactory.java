/*
 * Builds the row filter for a filter operation, passing along the column mapping, filter value and
 * grouping-level mapping. Each filter runs initialize during construction, so pattern compilation
 * happens here rather than on first use.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.List;

public class FilterFactory {

    /**
     * Returns null for any operation without a case below, so callers must check the result; a
     * null operation makes the switch throw NullPointerException.
     */
    public static Filter<DataRow> getFilter(String mapping,
     FilterOperation operation, FilterValue filterValue,
     List<Integer> offsets, String groupingMapping) {

        Filter<DataRow> result;

        switch (operation) {
            case StartsWith:
                result = new StartWithFilter(mapping, filterValue, groupingMapping);
                break;
            case IsEqualTo:
                result = new IsEqualToFilter(mapping, filterValue, groupingMapping);
                break;
            // offsets are handed only to ContainsFilter and are dropped for every other operation.
            case Contains:
                result = new ContainsFilter(mapping, filterValue, offsets, groupingMapping);
                break;
            case IsLessThan:
                result = new IsLessThanFilter(mapping, filterValue, groupingMapping);
                break;
            case IsLessThanOrEqualTo:
                result = new IsLessThanOrEqualToFilter(mapping, filterValue, groupingMapping);
                break;
            case IsNotEqualTo:
                result = new IsNotEqualToFilter(mapping, filterValue, groupingMapping);
                break;
            case IsGreaterThan:
                result = new IsGreaterThanFilter(mapping, filterValue, groupingMapping);
                break;
            case IsGreaterThanOrEqualTo:
                result = new IsGreaterThanOrEqualToFilter(mapping, filterValue, groupingMapping);
                break;
            // IsContainedIn finds any literal substring, while IsContainedInEquals below requires
            // a whole-value match for list entries.
            case IsContainedIn:
                result = new IsContainedInFilter(mapping, filterValue, groupingMapping);
                break;
            case EndsWith:
                result = new EndsWithFilter(mapping, filterValue, groupingMapping);
                break;
            case Between:
                result = new BetweenFilter(mapping, filterValue, groupingMapping);
                break;
            case IsContainedInEquals:
                result = new IsContainedInEqualsFilter(mapping, filterValue, groupingMapping);
                break;
            default:
                result = null;
                break;
        }

        return result;
    }
}
