package ZallaTia.Controls.Multiplicator;

import ZallaTia.Common.Component.ComponentPresentationType;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.Events.OnAddControl;
import ZallaTia.Controls.Events.OnAfterDataSourceLoaded;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.IColumnsComponent;
import ZallaTia.Controls.IMultiplicationSupport;
import ZallaTia.Controls.Tile.Tile;
import ZallaTia.Controls.TileScrollView.TileScrollView;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ControlMultiplicator implements IControl, IColumnsComponent
{
    /**
     * Fixed column names read from every row in createTiles, independent of the configurable
     * mappings.
     */
    private final static String AmountMapping = "Count";
    private final static String IconMapping = "IconId";

    /**
     * Kolekcja kontrolek
     */
    private List<IControl> _controlList = new ArrayList<>();
    /**
     * Parametr indentyfikacji obiektu
     */
    private final UUID _guid;
    /**
     * Kontener kontrolki
     */
    private IControlContainer _container;
    /**
     * Rodzaj komponentu
     */
    private ComponentPresentationType _controlType = null;

    /**
     * Źródło danych
     */
    private IDataSource _dataSource;

    /**
     * Nazwa kolumny mapowania identyfikatora elementu
     */
    private String _idMapping;
    /**
     * Nazwa kolumny mapowania atrybutu określającego wyświetlaną wartość
     */
    private String _displayValueMapping;

    /**
     * Kontekst
     */
    private final Context _context;
    /**
     * Dostawca danych binarnych
     */
    private final IBinaryService _binaryDataProvider;

    private int _backgroundColor;
    /**
     * Wysokość
     */
    private Unit _height;
    /**
     * Minimalna wysokość
     */
    private Unit _minHeight = null;
    /**
     * Szerokość
     */
    private Unit _width;
    /**
     * Minimalna szerokość
     */
    private Unit _minWidth = null;
    /**
     * Znacznik aktywności
     */
    private boolean _isEnable;
    /**
     * Znacznik widoczności
     */
    private boolean _isVisible;

    /**
     * Wartość
     */
    private Object _value = null;

    /**
     * Zdarzenie zmiany enablility komponentu
     */
    private OnEnabledChanged _enabledChanged = null;
    /**
     * Zdarzenie zmiany visibility komponentu
     */
    private OnVisibleChanged _visibleChanged = null;

    private OnWindowVisibilityChanged _windowVisibilityChanged = null;

    /**
     * Zdarzenie wywoływane w momencie pobrania danych z źródła danych
     */
    private OnAfterDataSourceLoaded _afterDataSourceLoaded = null;

    /**
     * Zdarzenie wywoływane po odświeżeniu kontrolki
     */
    private OnRefresh _refresh = null;

    private OnAddControl _onAddControl = null;

    /**
     * Zdarzenie wywoływane w momencie kliknięcia
     */
    private View.OnClickListener _onClickListener = null;
    /**
     * Zdarzenie wywoływane w momencie kliknięcia elementu
     */
    private View.OnClickListener _onControlClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                // A view that does not carry a row index clears the selection. Otherwise the
                // selection is replaced by exactly one row, the row at the tile's index, so at
                // most one row is ever selected through this listener.
                if (view == null || !(view instanceof IMultiplicationSupport))
                    _dataSource.clearSelectedItems();
                else
                {
                    Integer index = ((IMultiplicationSupport) view).getIndex();
                    // The index was fixed when the tile was created in createTiles and equals the
                    // row's position at that time. It is looked up in the current rows of the data
                    // source.
                    DataRow dataRow = _dataSource.getItems().getData().getRows().get(index);
                    _dataSource.clearSelectedItems();
                    _dataSource.addSelectedItem(dataRow);
                }

                // The outer listener runs after the selection has been updated, so it can read
                // getSelectedItems() for the clicked row.
                if (_onClickListener != null)
                    _onClickListener.onClick(view);
            }
            catch (Exception e)
            {
                // Exceptions from selection or from the outer listener are handed to
                // ExceptionHandler and are not thrown back to the view.
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Znacznik zawijania tekstu
     */
    private boolean _isWrappedText = true;


    /**
     * Znacznik, czy kafelek dashboardowy, czy klasyczny
     */
    private boolean _isDashboardTile = false;

    private boolean _defaultSortEnabled = false;

    /**
     * null means no hard state; any non-null value blocks setEnabled or setVisible.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    private boolean _canBeEnabled = true;


    /**
     * Konstruktor
     *
     * @param context      Kontekst
     * @param dataProvider Dostawca danych binarnych
     */
    public ControlMultiplicator(Context context, IBinaryService dataProvider)
    {
        // A new random identifier is created for each instance and never changes.
        _guid = UUID.randomUUID();

        _context = context;
        _binaryDataProvider = dataProvider;

        initialize();
    }

    /**
     * Inicjalizacja
     */
    private void initialize()
    {
    }

    /**
     * ID komponentu
     *
     * @return Identyfikator obiektu
     */
    @Override
    public UUID getObjectId()
    {
        return _guid;
    }

    /**
     * Zwraca wysokość komponentu
     *
     * @return Wysokość w jednostce Unit
     */
    @Override
    public Unit getControlHeight()
    {
        return _height;
    }

    /**
     * Zwraca kontrolkę parenta
     *
     * @return Komponent
     */
    @Override
    public IControl getControlParent()
    {
        // Returns null when the container is not itself a control.
        IControl result = null;
        IControlContainer controlContainer = _container;

        if (controlContainer instanceof IControl)
            result = (IControl) controlContainer;

        return result;
    }

    /**
     * Ustawia kontener kontrolki
     *
     * @param controlContainer Kontener kontrolki
     */
    public void setParent(IControlContainer controlContainer)
    {
        _container = controlContainer;
    }

    /**
     * Zwraca szerokość komponentu
     *
     * @return Szerokość w jednostce Unit
     */
    @Override
    public Unit getControlWidth()
    {
        return _width;
    }

    /**
     * Zwraca minimalną wysokość komponentu
     *
     * @return Wysokość w jednostce Unit
     */
    @Override
    public Unit getMinHeightAsUnit()
    {
        return _minHeight;
    }

    /**
     * Zwraca minimalną szerokość komponentu
     *
     * @return Szerokość w jednostce Unit
     */
    @Override
    public Unit getMinWidthAsUnit()
    {
        return _minWidth;
    }

    /**
     * Zwraca wartość komponentu
     *
     * @return Wartość komponentu
     */
    @Override
    public Object getValue()
    {
        return _value;
    }

    /**
     * Zwrca stan widoczności komponentu
     *
     * @return Stan widoczności
     */
    @Override
    public boolean isVisible()
    {
        return _isVisible;
    }

    /**
     * Ustawia stan aktywności komponentu
     *
     * @param value Stan aktywności
     */
    @Override
    public void setEnabled(boolean value)
    {
        // Once a hard enabled state is set, ordinary calls are ignored.
        if (_hardEnabled != null)
            return;

        // The requested state is remembered even when _canBeEnabled is false, so that
        // setCanBeEnabled(true) can restore it later.
        _isEnable = value;

        if (_canBeEnabled)
            enable(value);
    }

    /**
     * Ustawia minimalną wysokość komponentu
     *
     * @param minHeight Minimalna wysokość
     */
    @Override
    public void setMinHeight(Unit minHeight)
    {
        _minHeight = minHeight;

        // Propagates only to tiles that already exist. Tiles created by a later refresh do not
        // receive this value.
        for (IControl control : _controlList)
        {
            control.setMinHeight(minHeight);
        }
    }

    /**
     * Ustawia minimalną szerokość komponentu
     *
     * @param minWidth Minimalna szerokość
     */
    @Override
    public void setMinWidth(Unit minWidth)
    {
        _minWidth = minWidth;

        for (IControl control : _controlList)
        {
            control.setMinWidth(minWidth);
        }
    }

    /**
     * Ustawia zdarzenie zmiany enablility komponentu
     *
     * @param enabledChanged Zdarzenie zmiany enablility komponentu
     */
    @Override
    public void setOnEnabledChanged(OnEnabledChanged enabledChanged)
    {
        _enabledChanged = enabledChanged;

        // Propagates only to existing tiles. The stored listener is also fired from enable().
        for (IControl control : _controlList)
        {
            control.setOnEnabledChanged(enabledChanged);
        }
    }

    /**
     * Ustawia zdarzenia zmiany visibility komponentu
     *
     * @param visibleChanged Zdarzenie zmiany visibility komponentu
     */
    @Override
    public void setOnVisibleChanged(OnVisibleChanged visibleChanged)
    {
        _visibleChanged = visibleChanged;

        for (IControl control : _controlList)
        {
            control.setOnVisibleChanged(visibleChanged);
        }
    }

    /**
     * Ustawia wartość komponentu
     *
     * @param value Wartość komponentu
     */
    @Override
    public void setValue(Object value)
    {
        _value = value;
    }

    /**
     * Ustawia stan widoczności komponentu
     *
     * @param isVisible Stan widoczności
     */
    @Override
    public void setVisible(boolean isVisible)
    {
        // A non-null hard visibility locks the state. null means it is not locked.
        if (_hardVisible != null)
            return;

        try
        {
            _isVisible = isVisible;

            // Only tiles that already exist are updated here. Tiles created later are not given
            // this visibility.
            for (IControl control : _controlList)
            {
                control.setVisible(isVisible);
            }

            if (_visibleChanged != null)
                _visibleChanged.visibleChanged(isVisible);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Odświeżenie kontrolki ze zmianą kontekstu
     */
    public void refresh(EntityData contextData) throws LibraryException, Exception
    {
        if (_dataSource != null)
        {
            // The new context must be set before load() so the rows are read for that context.
            // When no data source is set, loading is skipped, but createTiles still runs.
            _dataSource.setContextData(contextData);
            refreshData();
        }

        ComponentPresentationType controlType = getControlType();

        // Only the Tile presentation is supported; every other type ends in a LibraryException.
        switch (controlType)
        {
            case Tile:
                createTiles();

                if (_refresh != null)
                    _refresh.refresh();
                break;

            default:
                String error = Dictionary.getInstance().translate("c472f74a-0a26-445c-8dcb-69ed9a102540",
                        "Brak obsługi multiplikacji kontrolki o typie prezentacji %d",
                        ContextType.Error);
                error = String.format(error, controlType.getValue());
                throw new LibraryException(error);
        }
    }

    /**
     * Odświeżenie danych
     *
     * @throws LibraryException Błędy
     */
    private void refreshData() throws LibraryException, Exception
    {
        _dataSource.load();

        if (_afterDataSourceLoaded != null)
            _afterDataSourceLoaded.afterDataSourceLoaded();
    }

    /**
     * Stworzenie kafelków
     */
    private void createTiles() throws Exception
    {
        // The items must be present, and the container must be set and must be a TileScrollView,
        // before any tile is built.
        if (_dataSource == null || _dataSource.getItems() == null)
        {
            String error = Dictionary.getInstance().translate("d43d216d-5c70-474b-bd34-c559ffbc18a1",
                    "Źródło danych nie może być nullem", ContextType.Error);
            throw new LibraryException(error);
        }

        if (_container == null)
        {
            String error = Dictionary.getInstance().translate("a34b4984-a112-41ec-b1e2-6c97bfa2a088",
                    "Kontener rodzica musi być ustawiony", ContextType.Error);
            throw new LibraryException(error);
        }

        if (!(_container instanceof TileScrollView))
        {
            String error = Dictionary.getInstance().translate("5a1f710a-f2c6-46e0-a048-ca283ac9ec58",
                    "Niewłaściwy typ kontenera rodzica", ContextType.Error);
            throw new LibraryException(error);
        }

        DataTable dataTable = _dataSource.getItems().getData();

        int index = 0;

        // When the table is null, no tile is built or changed, and existing tiles keep their
        // previous content.
        if (dataTable != null)
            for (DataRow dataRow : dataTable.getRows())
            {
                Tile tile = null;

                // Tiles are reused by position. When the rows shrink, tiles beyond the row count
                // are removed from the container and the list after the loop.
                if (index < _controlList.size())
                    tile = (Tile) _controlList.get(index);
                else
                {
                    // Index, click listener and window visibility listener are set only when a
                    // tile is created. A listener set later does not reach existing tiles.
                    tile = new Tile(_context);

                    _controlList.add(tile);

                    tile.setIndex(index);
                    tile.setOnClickListener(_onControlClickListener);
                    tile.setOnWindowVisibilityChanged(_windowVisibilityChanged);
                }

                // These properties are reapplied to every tile on each refresh, so setters that
                // only store a field take effect here.
                tile.setWrappedText(_isWrappedText);
                tile.setDashboardTile(_isDashboardTile);

                String descriptionValue = dataRow.getValueAsString(_displayValueMapping);
                tile.setDescriptionText(descriptionValue);
                tile.setBackgroundColor(_backgroundColor);

                String count = dataRow.getValueAsString(AmountMapping);
                tile.setAmountText(count);
                // The amount is shown only when the row has a non-null value in the Count column.
                tile.setAmountVisibility(count != null);

                // The icon id is read from the IconId column and turned into a bitmap by the
                // binary data provider.
                Integer binaryId = dataRow.getValueAsInt(IconMapping);
                Bitmap icon = _binaryDataProvider.getBitmap(binaryId);
                tile.setImage(icon);

                // Only tiles not yet attached are added, so a reused tile is never added twice.
                // Layout properties are applied before adding, and the tile's layout position
                // equals its row index.
                if (tile.getParent() == null)
                {
                    if (_onAddControl != null)
                        _onAddControl.setLayoutProperties(tile);

                    ControlLayoutInfo layoutInfo = new ControlLayoutInfo(index, null);

                    _container.addControl(tile, layoutInfo);
                }

                index++;
            }

        if (dataTable != null)
            while (_controlList.size() > index)
                _container.removeControl(_controlList.remove(_controlList.size() - 1));
    }

    /**
     * Ustawia źródło danych
     *
     * @param dataSource Źródło danych
     */
    public void setDataSource(IDataSource dataSource) throws Exception
    {
        _dataSource = dataSource;
    }

    /**
     * Zwraca źródło danych
     *
     * @return Źródło danych
     */
    public IDataSource getDataSource()
    {
        return _dataSource;
    }


    /**
     * Ustawia zdarzenie wywoływane w momencie pobrania danych z źródła danych
     *
     * @param afterDataSourceLoaded Zdarzenie wywoływane w momencie pobrania danych z źródła danych
     */
    public void setOnAfterDataSourceLoaded(OnAfterDataSourceLoaded afterDataSourceLoaded)
    {
        _afterDataSourceLoaded = afterDataSourceLoaded;
    }

    /**
     * Ustawia zdarzenia przy refresh
     *
     * @param refresh Zdarzenie wywoływane po odświeżeniu kontrolki
     */
    public void setOnRefresh(OnRefresh refresh)
    {
        _refresh = refresh;
    }


    /**
     * Ustawia zdarzenie wywoływane w momencie kliknięcia elementu
     *
     * @param onClickListener Zdarzenie wywoływane w momencie kliknięcia elementu
     */
    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        _onClickListener = onClickListener;
    }

    /**
     * Zwraca stan aktywności komponentu
     *
     * @return Stan aktywności
     */
    @Override
    public boolean isEnabled()
    {
        return _isEnable;
    }

    /**
     * Ustawia kolor tła komponentu
     *
     * @param backgroundColor Kolor tła komponentu
     */
    @Override
    public void setBackgroundColor(int backgroundColor)
    {
        _backgroundColor = backgroundColor;

        // Existing tiles change at once. New tiles get the stored colour in createTiles.
        for (IControl control : _controlList)
        {
            control.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Ustawia mapowania identyfikatora elementu
     *
     * @param idMapping Mapowanie identyfikatora elementu
     */
    public void setIdMapping(String idMapping)
    {
        _idMapping = idMapping;
    }

    /**
     * Zwraca mapowania identyfikatora elementu
     *
     * @return Mapowanie identyfikatora elementu
     */
    public String getIdMapping()
    {
        return _idMapping;
    }

    /**
     * Ustawia mapowania wyświetlanej wartości
     *
     * @param displayValueMapping Mapowanie wyświetlanej wartości
     */
    public void setDisplayValueMapping(String displayValueMapping)
    {
        _displayValueMapping = displayValueMapping;
    }

    /**
     * Zwraca mapowania wyświetlanej wartości
     *
     * @return Mapowanie wyświetlanej wartości
     */
    public String getDisplayValueMapping()
    {
        return _displayValueMapping;
    }


    /**
     * Ustawia rodzaj komponentu edycyjnego
     *
     * @param controlType Rodzaj komponentu edycyjnego
     */
    public void setControlType(ComponentPresentationType controlType)
    {
        _controlType = controlType;
    }


    /**
     * Zwraca rodzaj komponentu edycyjnego
     *
     * @return Rodzaj komponentu edycyjnego
     */
    public ComponentPresentationType getControlType()
    {
        return _controlType;
    }

    /**
     * Ustawia onAddControl
     *
     * @param value onAddControl
     */
    public void setOnAddControl(OnAddControl value)
    {
        _onAddControl = value;
    }

    /**
     * Zwraca wybrane elementy źródła danych
     *
     * @return Wybrane elementy źródła danych
     */
    @Override
    public List<DataRow> getSelectedItems()
    {
        // Requires a data source to be set.
        return _dataSource.getSelectedItems();
    }

    public void setOnWindowVisibilityChanged(OnWindowVisibilityChanged onWindowVisibilityChanged)
    {
        _windowVisibilityChanged = onWindowVisibilityChanged;
    }

    /**
     * Odświeżenie kontrolki bez zmiany kontekstu
     */
    public void refreshWithOldContextData() throws LibraryException, Exception
    {
        // Same as refresh, but keeps the context already held by the data source.
        if (_dataSource != null)
            refreshData();

        ComponentPresentationType controlType = getControlType();

        switch (controlType)
        {
            case Tile:
                createTiles();

                if (_refresh != null)
                    _refresh.refresh();
                break;

            default:
                String error = Dictionary.getInstance().translate("c472f74a-0a26-445c-8dcb-69ed9a102540",
                        "Brak obsługi multiplikacji kontrolki o typie prezentacji %d",
                        ContextType.Error);
                error = String.format(error, controlType.getValue());
                throw new LibraryException(error);
        }
    }

    /**
     * Ustawia twardy stan aktywności komponentu, nie podlega zmianie
     *
     * @param enabled Twardy stan aktywności komponentu
     */
    @Override
    public void setHardEnabled(Boolean enabled)
    {
        // setEnabled must run before _hardEnabled is stored, because setEnabled returns early once
        // _hardEnabled is non-null. After this, later setEnabled calls have no effect.
        _hardEnabled = null;
        setEnabled(enabled);
        _hardEnabled = enabled;
    }

    /**
     * Ustawia twardy stan widoczności komponentu, nie podlega zmianie
     *
     * @param visible Twardy stan widoczności komponentu
     */
    @Override
    public void setHardVisible(Boolean visible)
    {
        // Same order as setHardEnabled: the visibility is applied first, then locked against
        // setVisible.
        _hardVisible = null;
        setVisible(visible);
        _hardVisible = visible;
    }


    /**
     * Ustawia znacznik zawijania tekstu
     *
     * @param isEnabled Znacznik zawijania tekstu
     */
    public void setWrappedText(final boolean isEnabled)
    {
        // Stored only. Existing tiles change on the next refresh.
        _isWrappedText = isEnabled;
    }

    /**
     * Ustawia wartość określającą, czy kafelek ma być wyświetlony w trybie dashboardowym, czy klasycznym.
     * Domyślnie kafelek wyświetlany jest w widoku klasycznym.
     *
     * @param isDashboardTile Wartość boolowksa, która określa czy kafelek jest dashboardowy
     */
    public void setDashboardTile(final boolean isDashboardTile)
    {
        // Stored only. Existing tiles change on the next refresh.
        _isDashboardTile = isDashboardTile;
    }


    public boolean isDefaultSortEnabled()
    {
        return _defaultSortEnabled;
    }

    public void setDefaultSortEnabled(boolean value)
    {
        _defaultSortEnabled = value;
    }


    /**
     * Ustawia możliwość zmianyi enablility na true
     *
     * @param value  Czy możemy ustawić enability na true
     */
    @Override
    public void setCanBeEnabled(boolean value)
    {
        _canBeEnabled = value;

        // true restores the last state passed to setEnabled; false disables the children without
        // losing that state.
        if (_canBeEnabled)
            enable(_isEnable);
        else
            enable(false);
    }

    private void enable(boolean enable)
    {
        try
        {
            // Children receive the combined state rather than the argument. For example, with
            // _canBeEnabled false and _isEnable true, children get false. The event still reports
            // the argument.
            boolean value = _canBeEnabled && _isEnable;

            for (IControl control : _controlList)
            {
                control.setCanBeEnabled(value);
            }

            if (_enabledChanged != null)
                _enabledChanged.enabledChanged(enable);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }
}
