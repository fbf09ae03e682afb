/*
 * Collects a list's columns and sort specifications in insertion order. Both getters return the
 * internal lists themselves, so items that callers add to them skip the null check in
 * addSortSpecification.
 */
package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Kolumny listy w kolejności wyświetlania wraz z domyślnym sortowaniem.
 */
public class ColumnsData {

    private final List<IColumnInfo> _columns = new ArrayList<IColumnInfo>();
    private final List<SortSpecification> _sortSpecifications = new ArrayList<SortSpecification>();

    /**
     * Columns are not checked, so null entries and duplicates are kept as given.
     */
    public void addColumn(IColumnInfo column) {
        _columns.add(column);
    }

    public List<IColumnInfo> getColumnColumnInfoList() {
        return _columns;
    }

    public void addSortSpecification(SortSpecification sortSpecification) throws LibraryException {
        if (sortSpecification == null) {
            // A null specification is rejected with a LibraryException whose message is looked up
            // through Dictionary under a fixed key in the Error context.
            throw new LibraryException(Dictionary.getInstance().translate("9d2e51c4-3f7a-4b8e-a6d0-1c5b7e2f8a93",
                    "Specyfikacja sortowania nie może być nullem.", ContextType.Error));
        }
        _sortSpecifications.add(sortSpecification);
    }

    public List<SortSpecification> getSortSpecifications() {
        return _sortSpecifications;
    }
}
