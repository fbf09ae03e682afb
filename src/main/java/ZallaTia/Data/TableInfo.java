/*
 * Ordered list of column descriptions for a named table; columns stay in the order they were added
 * and are read back by position.
 */
package ZallaTia.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Opis tabeli bazy danych: jej kolumny w kolejności z bazy.
 */
public class TableInfo {
    private final String _name;
    private final List<ColumnInfo> _columns = new ArrayList<>();

    public TableInfo(String name) {
        _name = name;
    }

    public void add(ColumnInfo column) {
        _columns.add(column);
    }

    public int size() {
        return _columns.size();
    }

    public ColumnInfo getColumnInfo(int index) {
        return _columns.get(index);
    }
}
