/*
 * Holds one list's rows and its selected rows. load asks the provider for data by identity, source
 * number, context data and specification, then clears the selection, reapplies the last sort and
 * fires the loaded callback. Rows can instead be supplied through setItems. Counting walks the
 * filtered iterator, so it reflects whatever filter the row collection applies.
 */
package ZallaTia.DataSource;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Źródło danych listy: wczytuje przez dostawcę dane repozytorium (RepositoryIdentity, numer
 * źródła) dla danych kontekstu i pamięta wybrane wiersze.
 */
public class DataSource implements IDataSource {
    private final RepositoryIdentity _identity;
    private final int _sourceId;
    private final IDataSourceProvider _provider;
    private final List<String> _keyColumns;
    private final DataSpecification _specification;
    /**
     * Selected rows without duplicates as judged by equals; cleared whenever the data is replaced.
     */
    private final List<DataRow> _selectedItems = new ArrayList<>();
    private EntityData _contextData;
    private IData _items;
    /**
     * The last sort passed to sort, kept so that load can apply it to fresh data.
     */
    private SortManager _sortManager;
    private OnLoaded _onLoaded;

    public DataSource(RepositoryIdentity identity, int sourceId, IDataSourceProvider provider) {
        this(identity, sourceId, provider, null, null);
    }

    /**
     * @param keyColumns    kolumny klucza wierszy, może być null
     * @param specification specyfikacja przekazywana dostawcy, może być null
     */
    public DataSource(RepositoryIdentity identity, int sourceId, IDataSourceProvider provider, List<String> keyColumns, DataSpecification specification) {
        _identity = identity;
        _sourceId = sourceId;
        _provider = provider;
        _keyColumns = keyColumns;
        _specification = specification;
    }

    public RepositoryIdentity getIdentity() {
        return _identity;
    }

    @Override
    public List<String> getKeyColumns() {
        return _keyColumns;
    }

    @Override
    public void setContextData(EntityData contextData) {
        _contextData = contextData;
    }

    @Override
    public EntityData getContextData() {
        return _contextData;
    }

    @Override
    public void setOnLoaded(OnLoaded onLoaded) {
        _onLoaded = onLoaded;
    }

    /**
     * Bez dostawcy (dane podane przez setItems) tylko powiadamia o wczytaniu. Wybrane wiersze są
     * czyszczone, bo należą do poprzednich danych; ostatnie sortowanie jest stosowane ponownie.
     */
    @Override
    public void load() throws Exception {
        if (_provider != null) {
            // The data is assigned before the selection is cleared, so an exception from the
            // provider leaves the old data and selection in place.
            _items = _provider.getData(_identity, _sourceId, _contextData, _specification);
            _selectedItems.clear();
            if (_sortManager != null)
                sortRows(_sortManager);
        }
        if (_onLoaded != null)
            _onLoaded.loaded();
    }

    @Override
    public IData getItems() {
        return _items;
    }

    @Override
    public void setItems(IData items) {
        _items = items;
        _selectedItems.clear();
    }

    @Override
    public DataRowCollection getDataRowCollection() {
        // Null when no data is set or the data has no table, so callers check before iterating.
        return _items == null || _items.getData() == null ? null : _items.getData().getRows();
    }

    @Override
    public int getCount() {
        DataRowCollection rows = getDataRowCollection();
        int count = 0;
        // Rows hidden by the filter are not counted, and with no data the count is 0.
        if (rows != null)
            for (Iterator<DataRow> it = rows.filteredIterator().iterator(); it.hasNext(); it.next())
                count++;
        return count;
    }

    @Override
    public boolean hasElements() {
        return getCount() > 0;
    }

    @Override
    public void sort(SortManager sortManager) throws Exception {
        // Stored before sorting, so the order is applied after the next load even if no data is
        // present yet.
        _sortManager = sortManager;
        sortRows(sortManager);
    }

    private void sortRows(SortManager sortManager) throws Exception {
        DataRowCollection rows = getDataRowCollection();
        if (rows != null)
            sortManager.sort(rows);
    }

    @Override
    public List<DataRow> getSelectedItems() {
        // Returns the live list, so additions made through it skip the duplicate check in
        // addSelectedItem.
        return _selectedItems;
    }

    @Override
    public void addSelectedItem(DataRow dataRow) {
        // Null rows are ignored, and List.contains (and so DataRow.equals) decides whether a row
        // is already selected.
        if (dataRow != null && !_selectedItems.contains(dataRow))
            _selectedItems.add(dataRow);
    }

    @Override
    public void clearSelectedItems() {
        _selectedItems.clear();
    }

    @Override
    public boolean isAnySelectedItem() {
        return !_selectedItems.isEmpty();
    }

    @Override
    public void deleteSelectedIdItem(Object id, String valueMapping) throws Exception {
        for (Iterator<DataRow> it = _selectedItems.iterator(); it.hasNext(); ) {
            Object value = it.next().getValueAsObject(valueMapping);
            // Matches by equality or else by text, so an id of 5 removes rows whose field holds
            // "5" or 5L; every matching row is removed, not only the first.
            if (Objects.equals(value, id) || (value != null && id != null && value.toString().equals(id.toString())))
                it.remove();
        }
    }
}
