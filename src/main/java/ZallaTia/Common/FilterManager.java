/*
 * Collects list filters in insertion order, keyed by column mapping, with one value per filter
 * operation; adding the same mapping and operation again replaces the earlier value.
 */
package ZallaTia.Common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filtry listy: dla nazwy kolumny (mapowania) jej operacje z wartościami.
 */
public class FilterManager {

    private final Map<String, Map<FilterOperation, FilterValue>> _filters = new LinkedHashMap<String, Map<FilterOperation, FilterValue>>();

    public void add(String mapping, FilterOperation operation, FilterValue value) {
        // The inner map is created on first use, so a mapping appears in getFilters only after at
        // least one operation was added to it.
        Map<FilterOperation, FilterValue> filters = _filters.get(mapping);
        if (filters == null) {
            filters = new LinkedHashMap<FilterOperation, FilterValue>();
            _filters.put(mapping, filters);
        }
        filters.put(operation, value);
    }

    public Map<String, Map<FilterOperation, FilterValue>> getFilters() {
        return _filters;
    }
}
