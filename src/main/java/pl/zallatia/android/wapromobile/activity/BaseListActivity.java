/*
 * Sets up list screens: initializeList connects the subclass-supplied MultiRowList (_listView) to
 * a DataSource built from a repository identity and its primary keys, adds icons and columns, and
 * loads the first data. sort and filter pass through to the list and report errors instead of
 * throwing. An optional menu item switches between single and multiple selection. A long click
 * opens a context menu whose items are shown or hidden by the row's document type and status, the
 * application variant and stored parameters. onCreate must run before the methods that read string
 * resources, and createContextMenu must run before the menu helpers do anything.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.List.IListView;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.honeywell.aidc.BarcodeReadEvent;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.activity.customer.CustomersListActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.query.RepositoryInfoFactory;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Bazowa klasa dla aktywnoœci z list¹ rekordów.
 */
public class BaseListActivity extends BaseActivity {
    /**
     * Protected and initially null; a subclass must assign it before initializeList, displayIndex,
     * sort, filter, handleSelectionMode or enabledMultiSelection, all of which dereference it.
     */
    protected MultiRowList _listView = null;
    /**
     * Null until createContextMenu; until then the title, add, clear and enable helpers do nothing
     * and a long click opens no menu.
     */
    private ContextMenu _contextMenu;
    private RepositoryIdentity _identity = null;
    private int _sourceId;
    /**
     * Application-level resources set in onCreate; handleGetName, enabledMultiSelection and the
     * long-click handler read strings from it, so they need onCreate to have run.
     */
    private Resources res;

    /**
     * Toolbar icons, loaded once per activity by initializeListMenuItems and handed to the list on
     * each initializeList.
     */
    private Drawable FilterIcon = null;
    private Drawable SortIcon = null;
    private Drawable SearchIcon = null;

    /**
     * W³¹cznie trybu wielokrotnego wyboru.
     */
    private boolean _multiSelectionMode = false;
    /**
     * Obiekt odpowiedzialny za odczyt konfiguracji aplikacji.
     */
    private AppConfigurationPref _appConfig = null;

    public boolean isMultiSelectionMode() {
        return _multiSelectionMode;
    }

    public void setMultiSelectionMode(boolean multiSelectionMode) {
        // Only stores the flag; the list's checkboxes follow it at the next initializeList, while
        // handleSelectionMode flips the flag itself.
        _multiSelectionMode = multiSelectionMode;}

    /**
     * Default click action of the selection-mode item; exceptions from the toggle go to
     * ExceptionHandler instead of out of the click.
     */
    private View.OnClickListener _selectionModeItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                handleSelectionMode();
            }
            catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    private MenuItem _selectionModeItem = null;
    /**
     * Handler wywo³ywany przy pobraniu nazwy elementu type "checkbox".
     */
    protected OnValueChanged _onGetName = new OnValueChanged() {
        @Override
        public void valueChanged() throws Exception {
            handleGetName();
        }
    };

    /**
     * WysuwajÄ…ce siÄ™ menu kontekstowe.
     */
    public void createContextMenu(String contextMenuText) throws Exception {

        // Creates the menu only once; later calls just retitle it and keep the items already
        // added.
        if (_contextMenu == null)
            _contextMenu = new ContextMenu(BaseListActivity.this);

        _contextMenu.setTitle(contextMenuText);
        _contextMenu.setHideButtons(true);
    }

    /**
     * Klasa odpowiedzialna za wyœwietlenie menu kontekstowego.
     */
    public ContextMenu getContextMenu() {
        // Returns null until createContextMenu has been called.
        return _contextMenu;
    }

    public void setContextMenuTitle(String title) throws Exception {
        if (_contextMenu != null)
            _contextMenu.setTitle(title);
    }

    public void addContextMenuItem(ContextMenuItem item) throws Exception {
        // Items are added with no layout info.
        if (_contextMenu != null)
            _contextMenu.addControl(item, null);
    }

    public void clearContextMenu() {
        if (_contextMenu != null)
            _contextMenu.clear();
    }

    public void setContextMenuEnabled(boolean enabled) {
        if (_contextMenu != null)
            _contextMenu.setEnabled(enabled);
    }

    /**
     * Rezerwacja miejsca dla indeksu
     */
    protected void displayIndex(LinearLayout indexPanel) {
        // Pins the panel to the right edge at full height and IndexPanel.IndexPanelWidth wide,
        // over the list's content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        params.rightMargin = 0;
        params.topMargin = 0;
        indexPanel.setLayoutParams(params);
        indexPanel.setBackgroundColor(Color.rgb(242, 243, 244));
        indexPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        indexPanel.setOrientation(LinearLayout.VERTICAL);
        indexPanel.setOnClickListener(null);

        // Clipping is turned off so the panel can draw past the list's child bounds, and the
        // sliding drawer is raised again after the add so the new panel does not sit above it.
        _listView.setClipChildren(false);
        _listView.addView(indexPanel);
        _listView.bringSlidingDrawerToFront();
    }


    /**
     * Obs³uga zdarzenia podczas uruchamiania aktywnoœci.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();

        setDisplayHomeAsUpEnabled(true);

        // Application resources, not the activity's own, are used for the string lookups.
        res = Application.getInstance().getApplication()
                .getResources();
    }

    /**
     * Obs³uga zdarzenia czytania kodu paskowego.
     */
    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeEvent) {
        // Only passes the event to BaseActivity; subclasses override this to act on scans.
        super.onBarcodeEvent(barcodeEvent);
    }

    /**
     * Checkbox mode comes from the current _multiSelectionMode, so setMultiSelectionMode must be
     * called first to take effect here. Icons are loaded before they are handed to the list,
     * columns are added before the data source is set, and refresh(defaultEntity) loads the first
     * data.
     */
    public void initializeList(RepositoryIdentity identity, int sourceId, ColumnsData columnsData, EntityData defaultEntity) {
        _listView.setMultiChoiceCheckBoxEnabled(_multiSelectionMode, false);
        _listView.setOnLongItemClicked(_onItemContextMenuClicked);
        _sourceId = sourceId;
        _identity = identity;

        DataSourceProvider provider = new DataSourceProvider();
        DataSource dataSource;
        List<String> primaryKeyColName = null;
        try {
            RepositoryInfoFactory repositoryInfoFactory = new RepositoryInfoFactory();
            // If primary-key lookup fails, the error is reported and the DataSource is still
            // built, with a null key list.
            primaryKeyColName = repositoryInfoFactory.getPrimaryKeys(_identity);
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);

        }

        dataSource = new DataSource(_identity, _sourceId, provider, primaryKeyColName, null);
        initializeListMenuItems();
        _listView.setFilterIcon(FilterIcon);
        _listView.setSortIcon(SortIcon);
        _listView.setSearchIcon(SearchIcon);
        _listView.showHeader(false);
        _listView.setShowListRecordsCount(true);
        // An exception in any of these steps skips the rest, including the search focus listener.
        try {
            _listView.addColumnCollection(columnsData);
            _listView.setDataSource(dataSource);
            _listView.refresh(defaultEntity);

            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    searchViewFocusChanged(hasFocus);
                }
            };
            _listView.setOnFocusChangeListenerOnSearchView(onFocusChangeListener);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void searchViewFocusChanged(boolean hasFocus) {
        // While the search view has focus the list is pushed down by the drawer handle's height
        // and scrolled to the top; losing focus resets the top padding to 0.
        int paddingTop = hasFocus ? _listView.getHandlerHeight() : 0;
        IListView iListView = _listView.getListView();
        if (iListView != null) {
            iListView.setPadding(0, paddingTop, 0, 0);
            if (hasFocus) {
                // Only the concrete ListView is scrolled; other IListView implementations just get
                // the padding.
                if (iListView instanceof ListView) {
                    ListView listView = (ListView) iListView;
                    listView.smoothScrollToPosition(0);
                }
            }
        }
    }

    private void initializeListMenuItems() {
        if (FilterIcon == null) {
            FilterIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_filter, null);
        }

        if (SortIcon == null) {
            SortIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_sort, null);
        }

        if (SearchIcon == null) {
            SearchIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_search, null);
        }
    }

    /**
     * Obs³uga metody sortowanie
     *
     * @param fieldName
     * @param direction
     */
    public void sort(String fieldName, SortDirection direction) {
        try {
            // Sets new sort parameters and then re-sorts; failures are reported through
            // ExceptionHandler, not thrown to the caller.
            SortParameters param = new SortParameters(fieldName, direction);
            _listView.setSortParameters(param);
            _listView.sort();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

    }

    /**
     * Obs³uga metody filtrowania
     *
     * @param filterColumnName
     * @param filterOperation
     * @param filterValue
     */
    public void filter(String filterColumnName,
                       FilterOperation filterOperation, Object filterValue) {
        try {
            // Wraps the raw value in FilterValue, sets it for the one column and operation, then
            // reapplies filtering; errors are reported, not thrown.
            FilterValue value = new FilterValue(filterValue);
            _listView.setFilterValue(filterColumnName, filterOperation, value);
            _listView.filter();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Obs³uga zdarzenia wywo³uj¹cego akcjê menu pobrania nazwyelementu.
     */
    protected void handleGetName() {
        // Does nothing until enabledMultiSelection(true) has created the item. In multi-selection
        // mode the label is MultiSelectionMode with the check-off icon; otherwise it is
        // SingleSelectionMode with the check-on icon.
        if (_selectionModeItem != null) {
            String mode;
            Drawable icon;
            if (_multiSelectionMode) {
                mode = res.getString(R.string.MultiSelectionMode);
                icon = ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ico_check_off, null);
            } else {
                mode = res.getString(R.string.SingleSelectionMode);
                icon = ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ico_check_on, null);
            }
            _selectionModeItem.setName(mode);
            _selectionModeItem.setImage(icon);
        }
    }

    /**
     * Obs³uga zdarzenia wywo³uj¹cego akcjê przega¹dania trybu wyboru.
     *
     * @throws Exception
     */
    public void handleSelectionMode() throws Exception {
        // Flips the mode, then clears the current selection so no rows stay selected from the
        // previous mode. Checkboxes are re-enabled with the second flag true only in
        // CustomersListActivity, and the adapter is refreshed to redraw rows.
        _multiSelectionMode = !_multiSelectionMode;

        _listView.getSelectedItems().clear();
        _listView.setMultiChoiceCheckBoxEnabled(_multiSelectionMode,
                this instanceof CustomersListActivity);
        _listView.refreshAdapter(true, true);
    }

    /**
     * W³¹czenie obs³ugi wielokrotnego wyboru.
     *
     * @throws LibraryException
     */
    public void enabledMultiSelection(boolean isEnabledMultiSelection)
            throws LibraryException {
        // With false nothing is added. With true the item's layout info is built from the current
        // menu-item count and one column, e.g. three existing items give ControlLayoutInfo(3, 1).
        if (isEnabledMultiSelection) {
            _selectionModeItem = new MenuItem();
            _selectionModeItem.setName(res.getString(R.string.MultiSelectionMode));
            _selectionModeItem.setOnClickListener(_selectionModeItemClick);
            _selectionModeItem.setOnGetName(_onGetName);
            int nrOfColumns = 1;
            int nrOfMenuItems = _listView.getMenuItems().size();
            ControlLayoutInfo layoutInfo = new ControlLayoutInfo(nrOfMenuItems,
                    nrOfColumns);
            _listView.addControl(_selectionModeItem, layoutInfo);
        }

    }

    public void setOnSelectionModeMenuItemClickListener(View.OnClickListener onClickListener) {
        // Does nothing before enabledMultiSelection(true) has created the item.
        if(_selectionModeItem != null) {
            _selectionModeItem.setOnClickListener(onClickListener);
        }
    }

    /**
     * Obs³uga zdarzenia wy³owienia pozycjimenu - podtrzymanie.
     */
    private OnItemClicked _onItemContextMenuClicked = new OnItemClicked() {
        // Acts only in single-selection mode with a context menu present. It takes the first
        // selected row, sets every item's visibility by matching the item's text against localized
        // strings, titles the menu with the row's Number and shows it.
        @Override
        public void itemClicked(int position) throws Exception {
            try {
                // obs³uga pojedzyñczego i grupowego wyboru
                if (!_multiSelectionMode  && _contextMenu != null) {
                    DataRow dataRow = null;
                    List<?> selectedItems = _listView
                            .getSelectedItems();
                    // Takes the first selected item; an empty selection throws here and the
                    // exception goes to ExceptionHandler, so no menu is shown.
                    dataRow = (DataRow) selectedItems.get(0);

                    if (dataRow != null) {
                        DocumentType documentTypeCol = DocumentType.getType(dataRow
                                .getValueAsInt("Type"));
                        DocumentStatus documentStatusCol = DocumentStatus
                                .getType(dataRow.getValueAsInt("Status"));
                        List<ContextMenuItem> contextMenuItems = _contextMenu.getContextMenuItems();
                        for (ContextMenuItem contextMenuItem : contextMenuItems) {
                            // Every item is made visible again first, so hiding rules from a
                            // previously clicked row don't carry over.
                            contextMenuItem.setVisible(true);

                            // Items are told apart only by their displayed text, so changing these
                            // string resources changes which rule applies.
                            if (res.getString(R.string.createTradeDoc).compareTo(
                                    contextMenuItem.getText()) == 0) {
                                // Hidden for RW, PW, PZ, REM and ZamowienieOdb rows, and for every
                                // row in the MobileStorekeeper variant.
                                if ((documentTypeCol == DocumentType.RW
                                        || documentTypeCol == DocumentType.PW
                                        || documentTypeCol == DocumentType.PZ
                                        || documentTypeCol == DocumentType.REM
                                        || documentTypeCol == DocumentType.ZamowienieOdb) || Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                                    contextMenuItem.setVisible(false);//Na podstawie dokumentu typu;
                            } else if (res.getString(R.string.menu_copy).compareTo(
                                    contextMenuItem.getText()) == 0) {
                                // Outside MobileStorekeeper, copy is always visible; inside it,
                                // copy is hidden for orders, offers, invoices and rows with status
                                // KReceivedForEdit or KRVerified.
                                if (ApplicationVariant.MobileStorekeeper == Variant.getVariant()) {
                                    if (documentTypeCol == DocumentType.ZamowienieOdb
                                            || documentTypeCol == DocumentType.ZamowienieDost
                                            || documentTypeCol == DocumentType.Offer
                                            || documentTypeCol == DocumentType.Faktura
                                            || documentStatusCol == DocumentStatus.KReceivedForEdit
                                            || documentStatusCol == DocumentStatus.KRVerified
                                    ) {
                                        contextMenuItem.setVisible(false);
                                    }
                                }
                            } else if (res.getString(R.string.menu_print).compareTo(
                                     contextMenuItem.getText()) == 0
                                    || res.getString(R.string.menu_send).compareTo(
                                         contextMenuItem.getText()) == 0) {
                                // Print and send are hidden only in MobileStorekeeper for rows
                                // with status KReceivedForEdit.
                                if (ApplicationVariant.MobileStorekeeper == Variant.getVariant()
                                        && documentStatusCol == DocumentStatus.KReceivedForEdit) {
                                    contextMenuItem.setVisible(false);
                                }
                            } else if (res.getString(R.string.menu_pay).compareTo(
                                    contextMenuItem.getText()) == 0) {
                                // Shown only when the stored value is exactly 1; a missing
                                // parameter defaults to 0 and hides it.
                                Integer enablePayments = ParameterManager.getInteger(ParameterType.EnablePayments, 0);
                                contextMenuItem.setVisible(enablePayments == 1);
                            } else {
                                // True for the statuses listed; the realize rules below use it
                                // together with the CanRealizeReplicatedOrderDocumentToWarehouse
                                // parameter.
                                boolean extendedEnabled = documentStatusCol == DocumentStatus.KWaiting
                                        || documentStatusCol == DocumentStatus.KApproved
                                        || documentStatusCol == DocumentStatus.KConfirmedInKSeF
                                        || documentStatusCol == DocumentStatus.KSentToKSeF
                                        || documentStatusCol == DocumentStatus.KErrorInKSeF;

                                if (res.getString(R.string.createWZ)
                                        .compareTo(contextMenuItem.getText()) == 0) // Realizuj
                                {
                                    int canRealizeReplicatedOrderDocumentToWarehouse = ParameterManager
                                            .getInteger(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, 0);

                                    // Visible only for a ZamowienieOdb row whose parameter is
                                    // nonzero or whose status is not in extendedEnabled, and never
                                    // when the status is KReceivedForEdit. Example: a KApproved
                                    // order with parameter 0 gives extendedEnabled true and an
                                    // inner false, so it is hidden; with parameter 1 it is
                                    // visible.
                                    if (!(documentTypeCol == DocumentType.ZamowienieOdb
                                            && (canRealizeReplicatedOrderDocumentToWarehouse != 0 || !extendedEnabled))
                                            || documentStatusCol == DocumentStatus.KReceivedForEdit)
                                        contextMenuItem.setVisible(false); // Na
                                    // podstawie
                                    // dokumentu
                                    // typu;
                                } else if (res.getString(R.string.CreateMW).compareTo(
                                        contextMenuItem.getText()) == 0) // Realizuj
                                {

                                    int canRealizeReplicatedOrderDocumentToWarehouse = ParameterManager
                                            .getInteger(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, 0);
                                    // Same rule as createWZ, applied to ZamowienieOdb rows.
                                    if (!(documentTypeCol == DocumentType.ZamowienieOdb
                                            && (canRealizeReplicatedOrderDocumentToWarehouse != 0 || !extendedEnabled))
                                            || documentStatusCol == DocumentStatus.KReceivedForEdit)
                                        contextMenuItem.setVisible(false); // Na
                                    // podstawie
                                    // dokumentu
                                    // typu;
                                } else if (res.getString(R.string.CreateRW).compareTo(
                                        contextMenuItem.getText()) == 0) // Realizuj
                                {
                                    int canRealizeReplicatedOrderDocumentToWarehouse = ParameterManager
                                            .getInteger(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, 0);
                                    // Same rule as createWZ, applied to ZamowienieOdb rows.
                                    if (!(documentTypeCol == DocumentType.ZamowienieOdb
                                            && (canRealizeReplicatedOrderDocumentToWarehouse != 0 || !extendedEnabled))
                                            || documentStatusCol == DocumentStatus.KReceivedForEdit)
                                        contextMenuItem.setVisible(false); // Na
                                    // podstawie
                                    // dokumentu
                                    // typu;
                                } else if (res.getString(R.string.createPZ)
                                        .compareTo(contextMenuItem.getText()) == 0) // Realizuj
                                {
                                    int canRealizeReplicatedOrderDocumentToWarehouse = ParameterManager
                                            .getInteger(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, 0);
                                    // Same rule as createWZ but for ZamowienieDost rows.
                                    if (!(documentTypeCol == DocumentType.ZamowienieDost
                                            && (canRealizeReplicatedOrderDocumentToWarehouse != 0 || !extendedEnabled))
                                            || documentStatusCol == DocumentStatus.KReceivedForEdit)
                                        contextMenuItem.setVisible(false); // Na
                                    // podstawie
                                    // dokumentu
                                    // typu;
                                } else if (res.getString(R.string.createFV).compareTo(
                                        contextMenuItem.getText()) == 0) // Faktura
                                {
                                    // Invoice creation is hidden for ZamowienieDost and Faktura
                                    // rows.
                                    if (documentTypeCol == DocumentType.ZamowienieDost
                                            || documentTypeCol == DocumentType.Faktura)
                                        contextMenuItem.setVisible(false);
                                } else if (res.getString(R.string.acceptOffer).compareTo(
                                        contextMenuItem.getText()) == 0) // Akceptuj ofertê
                                {
                                    // Shown only for Offer rows when AcceptOffer is true; the
                                    // parameter defaults to false.
                                    boolean isAcceptEnable = ParameterManager.getBoolean(ParameterType.AcceptOffer, false);
                                    if (documentTypeCol != DocumentType.Offer || !isAcceptEnable)
                                        contextMenuItem.setVisible(false);
                                } else if (res.getString(R.string.createZO).compareTo(
                                        contextMenuItem.getText()) == 0) // Rezerwuj
                                {
                                    // Reservation is hidden for both order types.
                                    if (documentTypeCol == DocumentType.ZamowienieOdb
                                            || documentTypeCol == DocumentType.ZamowienieDost)
                                        contextMenuItem.setVisible(false);
                                } else if (res.getString(R.string.MenuDeleteLabel).compareTo(
                                        contextMenuItem.getText()) == 0) {
                                    // Delete stays visible only for ZamowienieOdb and
                                    // ZamowienieDost rows.
                                    if (!(documentTypeCol == DocumentType.ZamowienieOdb
                                            || documentTypeCol == DocumentType.ZamowienieDost))
                                        contextMenuItem.setVisible(false);
                                }
                            }

                        }
                        _contextMenu.setTitle(dataRow.getValueAsString("Number"));
                    }
                    // Reached whenever the first selected item was read; if that item is null, the
                    // menu opens with its earlier title and item visibility.
                    _contextMenu.show();
                }

            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };
}
