/*
 * Shows a data source's rows as a scrolling list with a header, a search box and a filter panel
 * that overlays the top of the rows. Column filters kept in _filterValues and the current search
 * text are combined by applyFilters and handed to the data source's row collection; applySort
 * reorders that collection in place, and refreshAdapter makes the DataTableAdapter rebuild its
 * items from the filtered rows and updates the header count. AdapterParameters is shared with the
 * adapter, so data source and column changes reach it through that object. Clicks change the data
 * source's selected items, and sort and filter choices can be saved to shared preferences under a
 * window key.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.Exception.LibraryException;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.IColumnsComponent;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.List.IListView;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DataTableAdapter;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.Filter.Filter;
import ZallaTia.Data.Filter.FilterFactory;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;

import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

/**
 * Lista wielowierszowa: wiersze źródła danych opisane kolumnami (ColumnsData), z nagłówkiem
 * (tytuł i liczba rekordów), wyszukiwaniem (fragment tekstu w dowolnej widocznej kolumnie),
 * sortowaniem (SortParameters: kolumna i kierunek), filtrami kolumn (FilterFactory) i filtrami
 * biznesowymi w panelu wysuwanym nad wierszami, wyborem pojedynczym albo wielokrotnym (pola wyboru) oraz
 * pozycjami menu (filtr, sortowanie, szukaj).
 */
public class MultiRowList extends FrameLayout implements IControl, IControlContainer, IMenuSupport, IColumnsComponent
{
    /**
     * Names of the built-in menu items and the search hint, applied in the constructor and
     * initializeMenu.
     */
    private static final String FilterText = "Filtruj";
    private static final String SortText = "Sortuj";
    private static final String SearchText = "Szukaj";
    private static final String SearchHint = "Szukaj...";
    private static final int FilterPanelParameter = 2;

    private final UUID _guid = UUID.randomUUID();
    /**
     * Fixed at construction; only Normal lists show the header and get the three built-in menu
     * items.
     */
    private final ListType _listType;
    private final LinearLayout _main;
    private final Header _header;
    private final EditText _searchView;
    private final ListView _listView;
    private final LinearLayout _filterPanel;
    /**
     * Shared with the adapter: columnList is set to _columns in the constructor and dataSource in
     * setDataSource.
     */
    private final AdapterParameters _parameters = new AdapterParameters();
    private final DataTableAdapter _adapter;
    /**
     * Empty list returned by getSelectedItems while no data source is set.
     */
    private final List<DataRow> _noSelection = new ArrayList<>();
    private final List<MenuItem> _menuItems = new ArrayList<>();
    private final MenuItem _filterItem = new MenuItem();
    private final MenuItem _sortItem = new MenuItem();
    private final MenuItem _searchItem = new MenuItem();
    /**
     * Column name, then operation, then value; linked maps keep the order in which filters were
     * set, which is the order they are built in applyFilters.
     */
    private final Map<String, Map<FilterOperation, FilterValue>> _filterValues = new LinkedHashMap<>();
    /**
     * The same list object as _parameters.columnList, so it is only cleared and refilled, never
     * replaced.
     */
    private final List<IColumnInfo> _columns = new ArrayList<>();
    /**
     * Column names whose sort choice is saved; rememberSort ignores any other column.
     */
    private final List<String> _rememberedSortColumns = new ArrayList<>();
    private final List<String> _rememberedFilterColumns = new ArrayList<>();
    /**
     * Window name used as a preference key prefix; null turns saving off.
     */
    private String _rememberSortKey;
    private String _rememberFilterKey;
    private IDataSource _dataSource;
    private SortParameters _sortParameters;
    private String _title;
    private boolean _showRecordsCount = false;
    private boolean _multiChoice = false;
    private OnItemClicked _onItemClicked;
    private OnItemClicked _onLongItemClicked;
    private OnApplyFilter _onApplyFilter;
    private ContextMenu _contextMenu;
    private OnVisibleChanged _visibleChanged;
    private OnEnabledChanged _enabledChanged;
    private Unit _minHeight;
    private Unit _minWidth;
    private Object _value;
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;
    /**
     * When non-null it decides the enabled state and the soft flags are only stored.
     */
    private Boolean _hardEnabled;
    private Boolean _hardVisible;

    /**
     * Lista z układu (layout XML) albo tworzona w kodzie z atrybutami null.
     */
    public MultiRowList(Context context, AttributeSet attrs)
    {
        // Attributes are not passed on, so the only value read from them is android:id; without
        // one the id is NO_ID.
        this(context, null, ListType.Normal, false);
        if (attrs != null)
            setId(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", NO_ID));
    }

    /**
     * @param multiChoice czy wiersze mają od początku pola wyboru (wybór wielokrotny)
     */
    public MultiRowList(Context context, BinaryService binaryService, ListType listType, boolean multiChoice)
    {
        super(context);
        _listType = listType;
        _main = new LinearLayout(context);
        _main.setOrientation(LinearLayout.VERTICAL);
        // _main fills the frame; the filter panel, added to the frame later, draws on top of it.
        addView(_main, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _header = new Header(context);
        _header.setStyle(BackgroundStyle.HeaderBright);
        _main.addView(_header);

        _searchView = new EditText(context);
        _searchView.setHint(SearchHint);
        _searchView.setSingleLine(true);
        _searchView.setVisibility(View.GONE);
        // Every edit re-runs the filters and rebuilds the items, so the list narrows while typing,
        // and clearing the text restores the full list.
        _searchView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                refreshAdapter();
            }
        });
        _main.addView(_searchView);

        _filterPanel = new LinearLayout(context);
        _filterPanel.setOrientation(LinearLayout.VERTICAL);
        _filterPanel.setBackgroundColor(Color.rgb(242, 243, 244));
        _filterPanel.setVisibility(View.GONE);

        _listView = new ListView(context);
        _parameters.context = context;
        _parameters.columnList = _columns;
        // The adapter is created after context and columns are set in the shared parameters it
        // keeps.
        _adapter = new DataTableAdapter(_parameters);
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener((parent, view, position, id) -> itemClicked(position));
        _listView.setOnItemLongClickListener((parent, view, position, id) -> itemLongClicked(position));
        // Height 0 with weight 1 gives the list all the space left below the header and search
        // box.
        _main.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Added to the frame rather than to _main, so opening the panel covers the top rows
        // instead of pushing them down.
        addView(_filterPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        initializeMenu();
        showHeader(listType == ListType.Normal);
        // Must run after the adapter exists, since it forwards the setting to it.
        setMultiChoiceCheckBoxEnabled(multiChoice, false);
    }

    private void initializeMenu()
    {
        _filterItem.setName(FilterText);
        _filterItem.setParent(this);
        // Toggles the panel; closing it runs OnApplyFilter.
        _filterItem.setOnClickListener(v -> showFilterPanel(_filterPanel.getVisibility() != View.VISIBLE));
        _sortItem.setName(SortText);
        _sortItem.setParent(this);
        _sortItem.setOnClickListener(v -> showSortDialog());
        _searchItem.setName(SearchText);
        _searchItem.setParent(this);
        _searchItem.setOnClickListener(v -> showSearch(_searchView.getVisibility() != View.VISIBLE));
        // Other list types get no built-in items, though addControl can still add menu items; for
        // Normal lists the order is search, sort, filter.
        if (_listType == ListType.Normal)
        {
            _menuItems.add(_searchItem);
            _menuItems.add(_sortItem);
            _menuItems.add(_filterItem);
        }
    }

    //region Kolumny i dane

    public void addColumnCollection(ColumnsData columnsData)
    {
        // Clearing and refilling keeps the list shared with the adapter; the adapter then drops
        // its row creator so rows are rebuilt with the new columns.
        _columns.clear();
        if (columnsData != null)
            _columns.addAll(columnsData.getColumnColumnInfoList());
        _adapter.columnsChanged();
    }

    public void setDataSource(IDataSource dataSource)
    {
        _dataSource = dataSource;
        // The adapter is only told to redraw; its items still come from the old rows until
        // refreshAdapter or refresh rebuilds them.
        _parameters.dataSource = dataSource;
        _adapter.notifyDataSetChanged();
    }

    public IDataSource getDataSource()
    {
        return _dataSource;
    }

    /**
     * Wczytuje dane źródła dla danych kontekstu (np. kontrahenta), po czym sortuje i filtruje.
     */
    public void refresh(EntityData contextData) throws Exception
    {
        if (_dataSource == null)
            return;
        // The new context data is given to the data source before it reloads.
        _dataSource.setContextData(contextData);
        refreshWithOldContextData();
    }

    public void refreshWithOldContextData() throws Exception
    {
        if (_dataSource == null)
            return;
        // Order matters: load, set filters, sort the collection, then rebuild, so items appear
        // sorted; refreshAdapter sets the filters again before rebuilding.
        _dataSource.load();
        applyFilters();
        applySort();
        refreshAdapter();
    }

    public void refreshAdapter()
    {
        refreshAdapter(true, false);
    }

    /**
     * @param reloadRows   ponownie odczytuje wiersze źródła (po filtrach i wyszukiwaniu)
     * @param scrollToTop  przewija listę na początek
     */
    public void refreshAdapter(boolean reloadRows, boolean scrollToTop)
    {
        // With reloadRows false the current items are only redrawn, e.g. after a selection change.
        if (reloadRows)
        {
            try
            {
                applyFilters();
                _adapter.refreshItems();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
        _adapter.notifyDataSetChanged();
        if (scrollToTop)
            _listView.setSelection(0);
        // Runs after the rebuild so the count matches the new items.
        updateHeaderText();
    }

    /**
     * Wyszukiwanie: fragment tekstu, bez względu na wielkość liter, w którejkolwiek widocznej
     * kolumnie wiersza.
     */
    private class SearchFilter extends Filter<DataRow>
    {
        SearchFilter(String text)
        {
            // The search text is lowercased once here with the default locale, the same locale
            // matchesSearch uses for row values.
            super(null, new FilterValue(text.toLowerCase(Locale.getDefault())), null);
        }

        @Override
        protected void initialize()
        {
        }

        @Override
        public boolean passes(DataRow row)
        {
            return matchesSearch(row, (String) _filterValue);
        }
    }

    private boolean matchesSearch(DataRow row, String search)
    {
        // A row passes when any visible column with a mapping contains the text; "street" matches
        // "Main Street", but hidden columns never match.
        for (IColumnInfo column : _columns)
        {
            if (column.isHidden() || column.getFieldMapping() == null)
                continue;
            String value = row.getValueAsString(column.getFieldMapping());
            if (value != null && value.toLowerCase(Locale.getDefault()).contains(search))
                return true;
        }
        return false;
    }

    public DataTableAdapter getCustomAdapter()
    {
        return _adapter;
    }

    /**
     * Wiersz danych na danej pozycji listy.
     */
    public DataRow getDataRow(int position)
    {
        // Null for section and button positions.
        return _adapter.getItem(position);
    }

    public int getItemCount()
    {
        return _adapter.getCount();
    }

    public void scrollToItemId(int itemId)
    {
        // Linear scan that selects the first position with that id; with no match the scroll
        // position stays, and non-data items never match a non-negative id.
        for (int i = 0; i < _adapter.getCount(); i++)
            if (_adapter.getItemId(i) == itemId)
            {
                _listView.setSelection(i);
                return;
            }
    }

    //endregion

    //region Sortowanie

    public void setSortParameters(SortParameters sortParameters)
    {
        // Only stores the choice; sort, refresh or refreshWithOldContextData applies it.
        _sortParameters = sortParameters;
    }

    /**
     * Sortuje wiersze według SortParameters: wartości puste na początku (rosnąco), tekst według
     * polskiego porządku alfabetycznego, liczby i daty według wartości.
     */
    public void sort()
    {
        // Sorts the collection, rebuilds the items from it, then saves the choice if its column is
        // remembered.
        applySort();
        refreshAdapter();
        rememberSort();
    }

    /**
     * Zapamiętuje wybór sortowania dla okna (klucze nazwaOkna+"sortedByColumn" i
     * nazwaOkna+"sortedDirection"), gdy kolumna jest na liście zapamiętywanych.
     */
    public void setRememberChoicesOptions(String activityName, ArrayList<String> columns)
    {
        // The activity name becomes the key prefix for the two saved entries; the column list is
        // copied.
        _rememberSortKey = activityName;
        _rememberedSortColumns.clear();
        _rememberedSortColumns.addAll(columns);
    }

    private void rememberSort()
    {
        // Saved only when a window key is set, sort parameters exist and the sort column is on the
        // remembered list.
        if (_rememberSortKey == null || _sortParameters == null || !_rememberedSortColumns.contains(_sortParameters.getSortFieldMapping()))
            return;
        SharedPreferencesManager preferences = new SharedPreferencesManager(getContext());
        preferences.putString(_rememberSortKey + "sortedByColumn", _sortParameters.getSortFieldMapping());
        // The direction is saved as its int value.
        preferences.putInt(_rememberSortKey + "sortedDirection", _sortParameters.getSortDirection().getValue());
    }

    private void applySort()
    {
        // Without a sort column, a data source or a row collection the current order is kept.
        if (_sortParameters == null || _sortParameters.getSortFieldMapping() == null || _dataSource == null
                || _dataSource.getDataRowCollection() == null)
            return;
        final String mapping = _sortParameters.getSortFieldMapping();
        // The comparison is multiplied by -1 for descending order, which reverses everything, so
        // null values move to the end.
        final int direction = _sortParameters.getSortDirection() == SortDirection.Descending ? -1 : 1;
        // Text is compared with Polish collation rules.
        final Collator collator = Collator.getInstance(new Locale("pl", "PL"));
        Comparator<DataRow> comparator = (a, b) -> direction * compareValues(a.getValueAsObject(mapping), b.getValueAsObject(mapping), collator);
        // The row collection itself is sorted, so the order stays for later filtering and rebuilds
        // until the next load.
        Collections.sort(_dataSource.getDataRowCollection(), comparator);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b, Collator collator)
    {
        // Two nulls are equal and a null sorts before any value.
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        // When either side is text both are compared as text, so "10" against 9 compares "10" with
        // "9" and puts "10" first.
        if (a instanceof String || b instanceof String)
            return collator.compare(a.toString(), b.toString());
        // Mixed number types compare by double value, e.g. Integer 10 against Long 9 is positive.
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        // Values of the same Comparable class, such as two dates, use their natural order.
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        // Other mixes fall back to comparing their text.
        return collator.compare(a.toString(), b.toString());
    }

    private void showSortDialog()
    {
        try
        {
            // The dialog offers the list's columns, and show receives the current sort parameters.
            final SortDialog dialog = new SortDialog(getContext(), _columns);
            dialog.setOnClickListener(view -> {
                // Confirming builds new sort parameters from the dialog and sorts at once.
                setSortParameters(new SortParameters(dialog.getSortMapping(), dialog.getDirection()));
                sort();
                return true;
            });
            dialog.show(_sortParameters);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    //endregion

    //region Filtry

    /**
     * Ustawia filtr kolumny (wartość null usuwa filtry tej kolumny); działa po filter().
     */
    public void setFilterValue(String columnName, FilterOperation operation, FilterValue value)
    {
        // A null value removes every operation for that column, not only the given one.
        if (value == null || value.getValue() == null)
        {
            _filterValues.remove(columnName);
            return;
        }
        Map<FilterOperation, FilterValue> filters = _filterValues.get(columnName);
        if (filters == null)
        {
            filters = new LinkedHashMap<>();
            _filterValues.put(columnName, filters);
        }
        // One value per operation per column; setting the same operation again overwrites it,
        // while a different operation on the same column adds a second filter.
        filters.put(operation, value);
    }

    /**
     * Stosuje filtry kolumn: zostają wiersze spełniające wszystkie filtry naraz.
     */
    public void filter()
    {
        applyFilters();
        // Rebuilds and scrolls to the top so the first matching row is visible.
        refreshAdapter(true, true);
        rememberFilters();
    }

    /**
     * Filtry ustawione przy otwarciu okna (np. zapamiętane); działają po filter().
     */
    public void setFirstTimeFilterMap(HashMap<String, HashMap<FilterOperation, FilterValue>> filterMap)
    {
        // Replaces all current filters; each inner map is copied, so later changes here do not
        // alter the caller's maps.
        _filterValues.clear();
        for (Map.Entry<String, HashMap<FilterOperation, FilterValue>> entry : filterMap.entrySet())
            _filterValues.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
    }

    public void clearFilters()
    {
        // Only empties the map; the list changes on the next filter or refresh.
        _filterValues.clear();
    }

    /**
     * Zapamiętuje filtry tych kolumn dla okna (klucz nazwaOkna+"chosenFilter"+kolumna): listę
     * wartości (IsContainedIn) albo zakres dat (Between); kolumna bez filtra ma pusty tekst.
     */
    public void setRememberFilterChoicesOptions(String activityName, ArrayList<String> columns)
    {
        _rememberFilterKey = activityName;
        _rememberedFilterColumns.clear();
        _rememberedFilterColumns.addAll(columns);
    }

    private void rememberFilters()
    {
        // With a key set, every remembered column is written, with an empty string when it has no
        // filter, overwriting what was saved before.
        if (_rememberFilterKey == null)
            return;
        SharedPreferencesManager preferences = new SharedPreferencesManager(getContext());
        Gson gson = new Gson();
        // Dates in a Between range are stored as text with English month names in this pattern.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);
        for (String column : _rememberedFilterColumns)
        {
            String stored = "";
            Map<FilterOperation, FilterValue> filters = _filterValues.get(column);
            // A value list wins over a date range when a column has both.
            if (filters != null && filters.containsKey(FilterOperation.IsContainedIn))
                stored = gson.toJson(filters.get(FilterOperation.IsContainedIn).getValue());
            else if (filters != null && filters.containsKey(FilterOperation.Between)
                    && filters.get(FilterOperation.Between).getValue() instanceof Object[])
            {
                Object[] range = (Object[]) filters.get(FilterOperation.Between).getValue();
                String[] texts = new String[range.length];
                for (int i = 0; i < range.length; i++)
                    texts[i] = range[i] instanceof Date ? format.format((Date) range[i]) : String.valueOf(range[i]);
                stored = gson.toJson(texts);
            }
            preferences.putString(_rememberFilterKey + "chosenFilter" + column, stored);
        }
    }

    private void applyFilters()
    {
        if (_dataSource == null || _dataSource.getDataRowCollection() == null)
            return;
        // One filter per column and operation, in insertion order, with the search filter last;
        // the row collection applies the list to its rows.
        List<Filter<DataRow>> filters = new ArrayList<>();
        for (Map.Entry<String, Map<FilterOperation, FilterValue>> column : _filterValues.entrySet())
            for (Map.Entry<FilterOperation, FilterValue> filter : column.getValue().entrySet())
                filters.add(FilterFactory.getFilter(column.getKey(), filter.getKey(), filter.getValue(), null, null));
        // The text is trimmed, and a blank search adds no filter.
        String search = _searchView.getText().toString().trim();
        if (!search.isEmpty())
            filters.add(new SearchFilter(search));
        _dataSource.getDataRowCollection().setFilters(filters);
    }

    public void setOnApplyFilter(OnApplyFilter onApplyFilter)
    {
        _onApplyFilter = onApplyFilter;
    }

    /**
     * Panel filtrów biznesowych; zamknięcie panelu stosuje filtry (OnApplyFilter).
     */
    private void showFilterPanel(boolean show)
    {
        _filterPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        // Only closing the panel applies the business filters; opening it does not.
        if (!show && _onApplyFilter != null)
        {
            try
            {
                _onApplyFilter.applyFilter();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    private void showSearch(boolean show)
    {
        // Hiding clears the text, which through the text watcher rebuilds the list without the
        // search filter.
        _searchView.setVisibility(show ? View.VISIBLE : View.GONE);
        // Showing focuses the box so typing can start at once.
        if (show)
            _searchView.requestFocus();
        else
            _searchView.setText("");
    }

    public void setOnFocusChangeListenerOnSearchView(View.OnFocusChangeListener listener)
    {
        _searchView.setOnFocusChangeListener(listener);
    }

    //endregion

    //region Wybór wierszy

    /**
     * Wybrane wiersze (zaznaczone przy wyborze wielokrotnym albo ostatnio kliknięty).
     */
    @Override
    public List<DataRow> getSelectedItems()
    {
        return _dataSource == null ? _noSelection : _dataSource.getSelectedItems();
    }

    public void setMultiChoiceCheckBoxEnabled(boolean enabled, boolean needMoreSpace)
    {
        // _multiChoice controls what clicks do, while the adapter draws the check boxes.
        _multiChoice = enabled;
        _adapter.setMultiChoiceCheckBoxEnabled(enabled, needMoreSpace);
    }

    public void setOnItemClicked(OnItemClicked onItemClicked)
    {
        _onItemClicked = onItemClicked;
    }

    public void setOnLongItemClicked(OnItemClicked onLongItemClicked)
    {
        _onLongItemClicked = onLongItemClicked;
    }

    /**
     * Kliknięcie: przy wyborze wielokrotnym przełącza zaznaczenie wiersza, przy pojedynczym
     * wybiera tylko ten wiersz; potem OnItemClicked.
     */
    private void itemClicked(int position)
    {
        try
        {
            DataRow row = _adapter.getItem(position);
            // Section and button positions have no row, so the selection is left alone, but
            // OnItemClicked still gets the position.
            if (_dataSource != null && row != null)
            {
                List<DataRow> selected = _dataSource.getSelectedItems();
                // In multi-choice a click on a selected row removes it from the data source's
                // selected list; otherwise single choice replaces the selection with this row and
                // multi-choice adds it.
                if (_multiChoice && selected.contains(row))
                    selected.remove(row);
                else
                {
                    if (!_multiChoice)
                        _dataSource.clearSelectedItems();
                    _dataSource.addSelectedItem(row);
                }
                // Only a redraw, so check boxes and backgrounds follow the new selection without
                // rebuilding items.
                _adapter.notifyDataSetChanged();
            }
            if (_onItemClicked != null)
                _onItemClicked.itemClicked(position);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private boolean itemLongClicked(int position)
    {
        // Returning false leaves the long click unhandled when no listener is set.
        if (_onLongItemClicked == null)
            return false;
        try
        {
            // In single choice the long-clicked row becomes the only selection before the callback
            // runs, so it can read getSelectedItems; in multi-choice the selection is left as it
            // is.
            if (_dataSource != null && !_multiChoice && _adapter.getItem(position) != null)
            {
                _dataSource.clearSelectedItems();
                _dataSource.addSelectedItem(_adapter.getItem(position));
            }
            _onLongItemClicked.itemClicked(position);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
        return true;
    }

    //endregion

    //region Nagłówek i menu

    public void setTitle(String title)
    {
        _title = title;
        updateHeaderText();
    }

    public void setShowListRecordsCount(boolean show)
    {
        _showRecordsCount = show;
        updateHeaderText();
    }

    private void updateHeaderText()
    {
        String text = _title == null ? "" : _title;
        // Title "Orders" with 12 items gives "Orders (12)"; without a title it is "(12)". The
        // count includes section and button items.
        if (_showRecordsCount)
            text = (text.isEmpty() ? "" : text + " ") + "(" + _adapter.getCount() + ")";
        _header.setTextValue(text);
    }

    public void showHeader(boolean show)
    {
        _header.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setHeaderStyle(BackgroundStyle style)
    {
        _header.setStyle(style);
    }

    /**
     * Ukrywa pozycje menu sortowania, filtrów i wyszukiwania.
     */
    public void hideSortFilterMenu(boolean hide)
    {
        // Only the items' visible flags change; they stay in the menu list.
        _sortItem.setVisible(!hide);
        _filterItem.setVisible(!hide);
        _searchItem.setVisible(!hide);
    }

    /**
     * Wyłącza podświetlanie wybranego wiersza.
     */
    public void disableSelector(boolean disable)
    {
        // Passing false does nothing, so a selector replaced earlier is not restored.
        if (disable)
            _listView.setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
    }

    public void setFilterIcon(Drawable icon)
    {
        _filterItem.setImage(icon);
    }

    public void setSortIcon(Drawable icon)
    {
        _sortItem.setImage(icon);
    }

    public void setSearchIcon(Drawable icon)
    {
        _searchItem.setImage(icon);
    }

    @Override
    public List<MenuItem> getMenuItems()
    {
        return _menuItems;
    }

    public IListView getListView()
    {
        return _listView;
    }

    /**
     * Wysokość części nad wierszami (nagłówek i wyszukiwanie).
     */
    public int getHandlerHeight()
    {
        // Only the header and search box count; the filter panel overlays the rows and is left
        // out.
        int height = 0;
        if (_header.getVisibility() == View.VISIBLE)
            height += _header.getHeight();
        if (_searchView.getVisibility() == View.VISIBLE)
            height += _searchView.getHeight();
        return height;
    }

    /**
     * Wysuwany panel filtrów ma być nad widokami dodanymi do listy później (np. indeksem).
     */
    public void bringSlidingDrawerToFront()
    {
        // The panel is brought to the top of the frame's drawing order above views added later.
        _filterPanel.bringToFront();
    }

    //endregion

    //region IControlContainer

    /**
     * Pozycja menu trafia do menu listy, menu kontekstowe jest pokazywane przez OnLongItemClicked,
     * a inne kontrolki (z parametrem 2) są filtrami biznesowymi w panelu filtrów.
     */
    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException
    {
        if (control instanceof MenuItem)
        {
            MenuItem item = (MenuItem) control;
            item.setParent(this);
            // The layout parameter is the insertion index; null, negative or larger than the list
            // appends, so with three items a value of 1 lands between search and sort.
            Integer position = layoutInfo == null ? null : layoutInfo.getLayoutParameter();
            _menuItems.add(position == null || position < 0 || position > _menuItems.size() ? _menuItems.size() : position, item);
        }
        else if (control instanceof ContextMenu)
            _contextMenu = (ContextMenu) control;
        else
        {
            // Context menus were only stored above; any other control must be a View and goes into
            // the filter panel.
            View view = (View) control;
            // A view that already has a parent is skipped, since Android rejects adding a view to
            // a second parent.
            if (view.getParent() == null)
                _filterPanel.addView(view);
        }
    }

    @Override
    public void removeControl(IControl control)
    {
        // Menu items and the context menu are detached from their own stores; anything else is
        // removed from the filter panel.
        if (control instanceof MenuItem)
            _menuItems.remove(control);
        else if (control == _contextMenu)
            _contextMenu = null;
        else
            _filterPanel.removeView((View) control);
    }

    @Override
    public void clear()
    {
        // Only the filter panel is emptied; menu items and the context menu remain.
        _filterPanel.removeAllViews();
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged()
    {
        return null;
    }

    //endregion

    //region IControl

    @Override
    public UUID getObjectId()
    {
        return _guid;
    }

    @Override
    public Object getValue()
    {
        return _value;
    }

    @Override
    public void setValue(Object value)
    {
        _value = value;
    }

    @Override
    public IControl getControlParent()
    {
        ViewParent parent = getParent();
        // The parent counts only when it is itself a control.
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlHeight()
    {
        // The measured pixel height is converted by DisplayMeasure; before the first measure it is
        // 0.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public Unit getControlWidth()
    {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    @Override
    public Unit getMinHeightAsUnit()
    {
        return _minHeight;
    }

    @Override
    public Unit getMinWidthAsUnit()
    {
        return _minWidth;
    }

    @Override
    public void setMinHeight(Unit minHeight)
    {
        _minHeight = minHeight;
        // The unit is kept for getMinHeightAsUnit and converted to pixels for the view.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(minWidth.getLength()));
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
        // While a hard value is set the new flag is only stored and takes effect when the override
        // is cleared.
        if (_hardEnabled == null)
            applyEnabled(_canBeEnabled && enabled);
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        if (_hardEnabled == null)
            applyEnabled(canBeEnabled && _enabled);
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        _hardEnabled = hardEnabled;
        // Null returns to the soft flags, e.g. _canBeEnabled false gives disabled even if _enabled
        // is true.
        applyEnabled(hardEnabled != null ? hardEnabled : (_canBeEnabled && _enabled));
    }

    private void applyEnabled(boolean enabled)
    {
        // Both the frame and the inner list are switched, and the listener is called on every
        // apply, even when the state did not change.
        super.setEnabled(enabled);
        _listView.setEnabled(enabled);
        if (_enabledChanged != null)
            _enabledChanged.enabledChanged(enabled);
    }

    @Override
    public boolean isVisible()
    {
        // Reflects the view's actual visibility, including changes made through setVisibility
        // directly.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // While a hard visibility is set, soft changes are ignored completely and not stored.
        if (_hardVisible != null)
            return;
        setVisibility(visible ? VISIBLE : GONE);
        if (_visibleChanged != null)
            _visibleChanged.visibleChanged(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        // The override is cleared first so setVisible is not blocked; with null the current
        // visibility simply stays.
        _hardVisible = null;
        if (hardVisible != null)
            setVisible(hardVisible);
        _hardVisible = hardVisible;
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged)
    {
        _enabledChanged = onEnabledChanged;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged)
    {
        _visibleChanged = onVisibleChanged;
    }

    //endregion
}
