/*
 * Wraps one DataTable as IData, together with whatever DataSpecification is set on it.
 */
package ZallaTia.Data;

public class Data implements IData {
    private final DataTable _dataTable;
    private DataSpecification _specification;

    public Data(DataTable dataTable) {
        _dataTable = dataTable;
    }

    @Override
    public DataTable getData() {
        return _dataTable;
    }

    @Override
    public void setSpecification(DataSpecification specification) {
        _specification = specification;
    }

    @Override
    public DataSpecification getSpecification() {
        return _specification;
    }

    @Override
    public int totalRowCount() {
        // Counts every row of the table, including rows that filters would hide. A null table
        // gives 0.
        return _dataTable == null ? 0 : _dataTable.getRows().size();
    }
}
