/*
 * Passes a row when the pre-check passes or the mapped column's text contains the filter value,
 * ignoring case and treating it literally. initialize compiles one matcher for a single value, or
 * one per entry for a list; passes resets and reuses them per row.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsContainedInFilter extends DataRowFilter {
	/**
	 * Translated placeholder that, placed in a list filter value, selects rows whose column is
	 * null or empty.
	 */
	private static final String LackOfData = Dictionary.getInstance().translate("aaabf198-80f9-413c-a838-2dd59bfdbe58", "<brak>", ContextType.UserMessage);
	/**
	 * Matchers are reset and reused on each passes call, so one filter instance must not be used
	 * from several threads at once.
	 */
	protected Matcher _compiledMatcher;
	protected List<Matcher> _compiledMatchers;

	public IsContainedInFilter(String mapping, FilterValue filterValue,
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
				Matcher matcher = Pattern.compile(Pattern.quote(element), Pattern.CASE_INSENSITIVE).matcher("");
				_compiledMatchers.add(matcher);
			}
		} else {
			_compiledMatcher = Pattern.compile(Pattern.quote(getFilterValue().toString()), Pattern.CASE_INSENSITIVE).matcher("");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean passes(final DataRow dataRow) throws Exception {
		boolean result = super.passes(dataRow);

		if (!result) {
			Object tempValue = dataRow.getValueAsObject(getMapping());
			String value = null;

			if ((tempValue != null) && (tempValue.toString().length() > 0) && (_filterValue != null)) {
				value = tempValue.toString();
				if (_filterValue instanceof List) {				
					// Stops at the first entry found; value "Warsaw" against list ["x", "SAW"]
					// passes on "SAW" since matching ignores case.
					for (Iterator<Matcher> it = _compiledMatchers.iterator(); it.hasNext() && !result;) {
						result = it.next().reset(value).find();
					}
				} else if (value != null) {
					result = _compiledMatcher.reset(value).find();
				}
			}
			else if ( (tempValue == null) || (tempValue.toString().length() == 0) ) {
				if ( (_filterValue != null ) && (_filterValue instanceof List<?>) ) {
					List<String> filterValue = (List<String>) _filterValue;
					if ((filterValue != null) && filterValue.contains(LackOfData))
					{
						result = true;
					}
				}
			}
		}

		return result;

	}
}
