package ZallaTia.Data;

import ZallaTia.Data.Filter.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wiersze tabeli danych. Iteracja i dostęp po pozycji obejmują wszystkie wiersze;
 * filteredIterator pomija wiersze, których nie przepuszczają ustawione filtry.
 */
public class DataRowCollection extends ArrayList<DataRow> {
    private final List<Filter<DataRow>> _filters = new ArrayList<>();

    public void setFilters(List<Filter<DataRow>> filters) {
        _filters.clear();
        if (filters != null)
            _filters.addAll(filters);
    }

    public Iterator<DataRow> fullIterator() {
        return super.iterator();
    }

    /**
     * Wiersze przepuszczone przez wszystkie filtry naraz.
     */
    public Iterable<DataRow> filteredIterator() {
        Iterable<DataRow> result = new ArrayList<>(this);
        for (Filter<DataRow> filter : _filters)
            result = filter.filter(result);
        return result;
    }
}
