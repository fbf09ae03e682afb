/*
 * Restricts the parent's case-insensitive list matching to whole values: each list entry is quoted
 * and anchored, while passes is inherited unchanged.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsContainedInEqualsFilter extends IsContainedInFilter {

	public IsContainedInEqualsFilter(String mapping, FilterValue filterValue,
			String groupingMapping) {
		super(mapping, filterValue, groupingMapping);

	}

	@Override
	protected void initialize() {
		Object value = getFilterValue();

		if (value instanceof List) {
			List<String> listValue = (List<String>)value;
			int Count = listValue.size();
			_compiledMatchers = new ArrayList<Matcher>(Count);

			for (String element : listValue) {
                // For entry "a.b" the pattern is ^\Qa.b\E$, which matches "A.B" but not "xa.b" or
                // "a.bc".
                String pattern = "^" + Pattern.quote(element) + "$";
				Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher("");
				_compiledMatchers.add(matcher);
			}
		} else {
			// A single non-list value is quoted but not anchored, so it still matches anywhere in
			// the text.
			_compiledMatcher = Pattern.compile(Pattern.quote(getFilterValue().toString()), Pattern.CASE_INSENSITIVE).matcher("");
		}
	}

}
