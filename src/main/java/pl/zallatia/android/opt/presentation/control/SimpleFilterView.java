/*
 * Keeps column filters in _filterMap and business filter values in _businessFilterMap, and
 * rebuilds its views from them on each onOpenView. Text field and check box edits go through
 * putFilter, which replaces the field's whole entry and sets the change flag that onOpenView
 * resets. getFilterMap merges both maps for the list to apply. Values offered in check box lists,
 * and the type given to text filters, are read from the items through their getters by reflection,
 * and the value lists are cached until clearFilteredProductListCollection.
 */
package pl.zallatia.android.opt.presentation.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;

/**
 * Panel filtrów list opt (w wysuwanym panelu): dla każdej kolumny pole tekstowe (filtr Contains
 * z tekstem, liczba dla pól liczbowych) albo, dla kolumn ChooseFromTheList, lista wartości
 * występujących w liście do zaznaczenia (IsEqualTo z listą tekstów). Nad nimi filtry biznesowe
 * (pola wyboru listy), których wartości lista dopisuje przez addOrUpdateBusinesFilterMap.
 * Widoki budowane są przy każdym otwarciu (onOpenView), a lista usuwa je po zamknięciu.
 */
public class SimpleFilterView extends LinearLayout {

    private final List<? extends IColumnInfo> _columns;
    /**
     * Items whose getters supply choice values and decide whether a text filter is numeric.
     */
    private final List<?> _items;
    private final SlidingDrawer _slidingDrawer;
    private final List<IControl> _businessFilters;
    /**
     * Per field, a single-entry map from operation to value; insertion order is kept in
     * getFilterMap.
     */
    private final Map<String, Map<FilterOperation, FilterValue>> _filterMap = new LinkedHashMap<>();
    private final Map<String, Map<FilterOperation, FilterValue>> _businessFilterMap = new LinkedHashMap<>();
    /**
     * Distinct values per field, cached for the life of the item list.
     */
    private final Map<String, List<String>> _valuesCache = new HashMap<>();
    private boolean _filterChanged = false;

    public SimpleFilterView(Context context, List<? extends IColumnInfo> columns, List<?> items,
                            SlidingDrawer slidingDrawer, List<IControl> businessFilters) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(16, 8, 16, 8);
        setBackgroundColor(Color.WHITE); // the drawer lays the panel over the list
        // Nulls become empty lists so the loops below need no null checks.
        _columns = columns != null ? columns : new ArrayList<IColumnInfo>();
        _items = items != null ? items : new ArrayList<>();
        _slidingDrawer = slidingDrawer;
        _businessFilters = businessFilters != null ? businessFilters : new ArrayList<IControl>();
    }

    public SlidingDrawer getSlidingDrawer() {
        return _slidingDrawer;
    }

    /** Buduje widoki panelu z bieżących filtrów; zmiany liczą się od tego otwarcia. */
    public void onOpenView() {
        _filterChanged = false;
        refreshFilters();
    }

    public void refreshFilters() {
        // Views are rebuilt from scratch on each call, so reopening the panel does not add
        // duplicates.
        removeAllViews();
        for (IControl filter : _businessFilters) {
            if (filter instanceof View) {
                View view = (View) filter;
                // A view that still has a parent must be detached first; Android refuses to add a
                // view that already has one.
                if (view.getParent() instanceof ViewGroup)
                    ((ViewGroup) view.getParent()).removeView(view);
                addView(view);
            }
        }
        for (IColumnInfo column : _columns) {
            // Hidden columns are skipped unless they carry a filter, so a filter set through
            // setFilterValue stays visible and editable.
            if (column.isHidden() && !_filterMap.containsKey(column.getFieldMapping()))
                continue;
            TextView header = new TextView(getContext());
            header.setText(column.getHeader());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setTextColor(Color.BLACK);
            header.setPadding(0, 12, 0, 4);
            addView(header);
            if (column.getColumnType() == ColumnType.ChooseFromTheList)
                addValueList(column.getFieldMapping());
            else
                addTextFilter(column.getFieldMapping());
        }
    }

    private void addValueList(final String field) {
        // Read once for the initial check state only.
        List<String> chosen = chosenValues(field);
        for (final String value : distinctValues(field)) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(value);
            checkBox.setChecked(chosen.contains(value));
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                // The current choice is re-read on each change and copied, because chosenValues
                // may return an immutable single-element list and putFilter may have replaced the
                // entry.
                List<String> values = new ArrayList<>(chosenValues(field));
                if (checked && !values.contains(value))
                    values.add(value);
                else if (!checked)
                    values.remove(value);
                // An empty choice removes the filter. Example: checking "A" then "B" stores
                // IsEqualTo ["A", "B"]; unchecking both removes the field's entry.
                putFilter(field, values.isEmpty() ? null : FilterOperation.IsEqualTo, new ArrayList<>(values));
            });
            addView(checkBox);
        }
    }

    private void addTextFilter(final String field) {
        EditText editText = new EditText(getContext());
        editText.setSingleLine(true);
        Map<FilterOperation, FilterValue> current = _filterMap.get(field);
        if (current != null && !current.isEmpty()) {
            // Shows the entry's first value whatever its operation, so a filter set from outside
            // also appears here as text.
            Object value = current.values().iterator().next().getValue();
            editText.setText(value == null ? "" : value.toString());
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed; blank text removes the filter for the field.
                String text = s.toString().trim();
                putFilter(field, text.isEmpty() ? null : FilterOperation.Contains, typedValue(field, text));
            }
        });
        addView(editText);
    }

    private void putFilter(String field, FilterOperation operation, Object value) {
        // Each call replaces the field's entry, so the panel keeps at most one operation per
        // field, and the change flag is set even if the value is the same.
        if (operation == null)
            _filterMap.remove(field);
        else {
            Map<FilterOperation, FilterValue> map = new HashMap<>();
            map.put(operation, new FilterValue(value));
            _filterMap.put(field, map);
        }
        _filterChanged = true;
    }

    @SuppressWarnings("unchecked")
    private List<String> chosenValues(String field) {
        Map<FilterOperation, FilterValue> current = _filterMap.get(field);
        if (current != null) {
            for (FilterValue value : current.values()) {
                if (value.getValue() instanceof List)
                    return (List<String>) value.getValue();
                if (value.getValue() != null)
                    return java.util.Collections.singletonList(value.getValue().toString());
            }
        }
        return new ArrayList<>();
    }

    /** Wartość w typie pola pozycji listy (liczba dla pól liczbowych), inaczej tekst. */
    private Object typedValue(String field, String text) {
        // The field's type is taken from the first item whose getter returns non-null. If that
        // value is an Integer, the text is parsed: "12" gives 12, "12a" stays text. Any other
        // type, or no item with a value, keeps the text.
        for (Object item : _items) {
            Object value = itemValue(item, field);
            if (value instanceof Integer) {
                try {
                    return Integer.valueOf(text);
                } catch (NumberFormatException e) {
                    return text;
                }
            }
            if (value != null)
                break;
        }
        return text;
    }

    /** Wartości pola występujące w liście (bez pustych), alfabetycznie. */
    private List<String> distinctValues(String field) {
        // Built once per field; clearFilteredProductListCollection empties the cache.
        List<String> values = _valuesCache.get(field);
        if (values == null) {
            // Values that differ only in letter case collapse to the first one met, and the list
            // is sorted ignoring case; e.g. "abc" then "ABC" keep only "abc".
            TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (Object item : _items) {
                Object value = itemValue(item, field);
                if (value != null && value.toString().length() > 0)
                    set.add(value.toString());
            }
            values = new ArrayList<>(set);
            _valuesCache.put(field, values);
        }
        return values;
    }

    /** Wartość pola pozycji przez jej getter (get/is + nazwa pola), null gdy go nie ma. */
    protected Object itemValue(Object item, String field) {
        if (item == null || field == null || field.isEmpty())
            return null;
        // For field "name" this tries getName() and then isName(); only public no-argument methods
        // are found. Any exception, whether the method is missing or throws, moves to the next
        // prefix, and null comes back when both fail.
        String name = Character.toUpperCase(field.charAt(0)) + field.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                Method method = item.getClass().getMethod(prefix + name);
                return method.invoke(item);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** Ustawia filtr kolumny (np. zapamiętany albo stały) bez otwierania panelu. */
    public void setFilterValue(String columnId, FilterOperation operation, FilterValue value) {
        // Replaces any entry for the column; a value marked static later survives clearAllFilters.
        Map<FilterOperation, FilterValue> map = new HashMap<>();
        map.put(operation, value);
        _filterMap.put(columnId, map);
        _filterChanged = true;
    }

    /**
     * Null or empty data removes the field. Business entries do not set the change flag.
     */
    public void addOrUpdateBusinesFilterMap(String field, Map<FilterOperation, FilterValue> filterData) {
        if (filterData == null || filterData.isEmpty())
            _businessFilterMap.remove(field);
        else
            _businessFilterMap.put(field, filterData);
    }

    /** Filtry kolumn i biznesowe razem (klucz: pole). */
    public Map<String, Map<FilterOperation, FilterValue>> getFilterMap() {
        // A copy, so callers cannot alter the stored maps; a business entry replaces a column
        // entry with the same key.
        Map<String, Map<FilterOperation, FilterValue>> map = new LinkedHashMap<>(_filterMap);
        map.putAll(_businessFilterMap);
        return map;
    }

    /**
     * Counts fields with a filter, not individual values.
     */
    public int getActriveFilterCount() {
        return getFilterMap().size();
    }

    public boolean isFilterChanged() {
        return _filterChanged;
    }

    /** Filtry biznesowe odczytuje lista przy każdym zamknięciu panelu, o ile jakieś są. */
    public boolean isBusinessFilterChanged() {
        return !_businessFilters.isEmpty();
    }

    /** Usuwa filtry kolumn (poza stałymi) i biznesowe. */
    public void clearAllFilters() {
        // Keys are copied so entries can be removed while looping.
        List<String> fields = new ArrayList<>(_filterMap.keySet());
        for (String field : fields) {
            boolean isStatic = false;
            // An entry stays if any of its values is static.
            for (FilterValue value : _filterMap.get(field).values())
                isStatic |= value.isStatic();
            if (!isStatic)
                _filterMap.remove(field);
        }
        _businessFilterMap.clear();
        _filterChanged = true;
    }

    /** Lista pozycji się zmieniła: wartości do wyboru zostaną zebrane od nowa. */
    public void clearFilteredProductListCollection() {
        // Check boxes already shown keep their old values until the panel is rebuilt.
        _valuesCache.clear();
    }
}
