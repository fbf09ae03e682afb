package ZallaTia.Data;

/**
 * Tabela danych w pamięci: kolumny i wiersze wczytane po pozycji.
 */
public class DataTable {
    private final DataColumnCollection _columns = new DataColumnCollection();
    private final DataRowCollection _rows = new DataRowCollection();

    public void loadColumns(DataColumnCollection columns) {
        _columns.clear();
        _columns.addAll(columns);
    }

    /**
     * Dodaje wiersz z wartościami w kolejności kolumn.
     */
    public DataRow loadDataRow(Object[] values) {
        Object[] rowValues = new Object[_columns.size()];
        System.arraycopy(values, 0, rowValues, 0, Math.min(values.length, rowValues.length));
        DataRow row = new DataRow(this, rowValues, _rows.size());
        _rows.add(row);
        return row;
    }

    public DataColumnCollection getColumns() {
        return _columns;
    }

    public DataRowCollection getRows() {
        return _rows;
    }
}
