/*
 * Shows a list of barcodes loaded from BarcodeRepository for a barcode handed in through the
 * application's container data, and adds quick search, filtering and sorting on top of it.
 * onCreate reads the launch options, builds the search and filter drawers and calls loadData.
 * loadData fills barcodeList in the background and then calls initialize, which binds the adapter,
 * builds the filter panel once and applies the default ascending barcode sort. The adapter holds
 * two specifications: the filter panel sets the temporary one, and quick search combines it with
 * its own query using AND. In choose mode, tapping a row returns that row's barcode string as the
 * activity result.
 */
package pl.zallatia.android.opt.presentation.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.domain.specifications.BarcodeBarcodeSpecification;
import pl.zallatia.android.opt.domain.specifications.BarcodeDescriptionSpecification;
import pl.zallatia.android.opt.domain.specifications.BarcodeProductIdSpecification;
import pl.zallatia.android.opt.domain.specifications.BarcodeUnitIdSpecification;
import pl.zallatia.android.opt.domain.specifications.BarcodeWarehouseIdSpecification;
import pl.zallatia.android.opt.presentation.adapter.BarcodeListAdapter;
import pl.zallatia.android.opt.presentation.control.OnSearchListener;
import pl.zallatia.android.opt.presentation.control.QuickSearchView;
import pl.zallatia.android.opt.presentation.control.SimpleBarcodeFilterView;
import pl.zallatia.android.opt.presentation.control.SimpleFilterView;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.opt.repository.BarcodeRepository;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Screen state lives in instance fields. sortFieldId and sortAsc drive sortData, barcodeList feeds
 * both the adapter and the filter panel, and the drawers and search view are created lazily and
 * reused.
 */
public class BarcodeListActivity extends pl.zallatia.android.wapromobile.activity.BaseActivity {

    /**
     * Translated through Dictionary with a Polish fallback text. It is shown as a long toast when
     * the index panel is enabled and the chosen sort mapping is not "Name".
     */
    private static final String FirstSideBarInfo = Dictionary.getInstance().translate("3bcb3ea6-c124-4a06-a2f2-93cdcae8090c", "Boczny pasek nawigacji uwzględnia kryterium sortowania.", ContextType.UserMessage);
    /**
     * Shown right after FirstSideBarInfo as a short toast, under the same condition.
     */
    private static final String SecondSideBarInfo = Dictionary.getInstance().translate("a1a36a7a-d685-4a64-b976-27ec0c6a5de1", "Zalecamy sortowanie po nazwie", ContextType.UserMessage);

    /**
     * Replaced as a whole by loadData. The adapter and the filter panel receive this reference, so
     * both must be built after loading, which initialize does.
     */
    private List<Barcode> barcodeList = new ArrayList<>();
    private BarcodeListAdapter adapter = null;
    private EmptyView emptyView = null;
    private SlidingDrawer slidingDrawerSearch = null;
    private SlidingDrawer slidingDrawerFilter = null;
    private SimpleFilterView filterView = null;
    private OnApplyFilter onApplyFilter = null;
    private QuickSearchView searchView = null;
    /**
     * Sort column code read by sortData: 1 product, 2 unit, 3 barcode, 4 warehouse, 5 description.
     * Codes 0 and 6 match no case there, so the current order is kept.
     */
    private int sortFieldId = 0;
    private boolean sortAsc = true;
    /**
     * Set from the "ChooseBarcodeMode" container value. It hides the editing and filtering menu
     * items, and it makes a row tap finish the activity with that row's barcode.
     */
    private boolean chooseBarcodeMode = false;

    private boolean showAlikeBarcodes = false;
    /**
     * Barcode passed to BarcodeRepository in loadData. It stays null when the context data does
     * not carry a "Barcode" entry.
     */
    private String barcode = null;


    /**
     * Forwards the base activity's pause and resume notifications to onPauseTasks and
     * onResumeTasks. Start and stop need no extra work here.
     */
    private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
        @Override
        public void onPause() {
            onPauseTasks();
        }

        @Override
        public void onResume() {
            onResumeTasks();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

    };

    /**
     * Shared by both drawers, so closing either one re-applies the filter panel and refreshes the
     * search.
     */
    SlidingDrawer.OnSlidingDrawerListener osdl = new SlidingDrawer.OnSlidingDrawerListener() {

        @Override
        public void onSlidingDrawerClosed(SlidingDrawer drawer)
                throws Exception {
            // Runs first so that the adapter's temporary specification is updated before the query
            // below is combined with it.
            applyFilters();
            // A visible search box with text gets its query run again, so the typed search is
            // re-applied on top of the new filter. An empty or hidden box is skipped.
            if (searchView != null) {
                if (searchView.isShown()) {
                    if (!searchView.getText().isEmpty()) {
                        searchView.searchAgain();
                    }
                }
            }
        }

        @Override
        public void onSlidingDrawerBeforeOpen(SlidingDrawer drawer) {
            // Lets the filter view refresh its contents before the drawer appears. The view can
            // still be null if initialize has not run yet.
            if (filterView != null) {
                filterView.onOpenView();
            }
        }

        @Override
        public void onSlidingDrawerOpened(SlidingDrawer drawer) {
        }
    };
    private LinearLayout hideLayout = null;
    private ListView listView;
    /**
     * Created on the first sort request and reused afterwards, so it keeps its column list between
     * openings.
     */
    SortDialog sortDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before anything else so that pause and resume reach this activity's task
        // methods.
        super.setOnActivityStateChanged(activityStateChanged);

        setWindowTitle("Kody kreskowe");
        setContentView(R.layout.product_list_opt);

        // Read before the try block because onCreate uses it below for the index panel padding,
        // and later code uses it for the menu and the sort toasts.
        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();

        try {

            // Launch options are taken from the application's container data stored under the
            // BarcodesList window type. If none are stored, defaults are kept: not in choose mode,
            // barcode null.
            EntityData containerData = (EntityData) ((WaproMobileApplication) getApplication())
                    .getContainerData(WindowType.BarcodesList.getValue());
            if (containerData != null) {
                Entity entity = new Entity(EntityType.Barcode.getValue());
                // The key is read twice. A missing "ChooseBarcodeMode" value gives false instead
                // of failing on the cast.
                chooseBarcodeMode = containerData.getValue(entity, "ChooseBarcodeMode") == null ? false : (boolean) (containerData.getValue(entity, "ChooseBarcodeMode"));

                EntityData contextData = (EntityData) containerData.getValue(entity, "ContextData");

                if (contextData != null) {
                    // Each context value is read only when it is present in the data collection,
                    // so a missing key leaves the field at its default.
                    if (contextData.isEntityValueFromDataCollection("Barcode", entity)) {
                        barcode = (String) contextData.getValue(entity, "Barcode");
                    }

                    if (contextData.isEntityValueFromDataCollection("ShowAlikeBarcodes", entity)) {
                        showAlikeBarcodes = (boolean) contextData.getValue(entity, "ShowAlikeBarcodes");
                    }

                }

            }
        } catch (LibraryException ex) {
            // Errors while reading launch options are logged and handled, but setup continues with
            // whatever fields were already set.
            Logger.logMessage(Logger.LogType.Error, "BarcodeListActivity/OnCreate/EntityData... " + ex.getMessage());
            ExceptionHandler.handleException(ex);
        } catch (Exception ex) {
            Logger.logMessage(Logger.LogType.Error, "BarcodeListActivity/OnCreate/EntityData... " + ex.getMessage());
            ExceptionHandler.handleException(ex);
        }

        createEmptyView();
        setDisplayHomeAsUpEnabled(true);

        slidingDrawerSearch = new SlidingDrawer(this, null);
        slidingDrawerFilter = new SlidingDrawer(this, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        FrameLayout fl = (FrameLayout) findViewById(R.id.productsFrameLayout);
        // The filter drawer is inserted at index 0 of the frame, so it is drawn beneath the list
        // views that were added later. The search drawer goes into the empty layout strip.
        fl.addView(slidingDrawerFilter, 0, lp);
        if (hideLayout == null) {
            hideLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        }
        hideLayout.addView(slidingDrawerSearch);
        // When the index panel is used on document positions, both drawers leave room on the right
        // for its width.
        if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
            slidingDrawerSearch.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
            slidingDrawerFilter.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
        }

        // Loading starts before the drawer listeners are attached. The adapter and filter panel
        // only exist after loading completes.
        loadData();
        slidingDrawerSearch.setOnSlidingDrawerListener(osdl);
        slidingDrawerFilter.setOnSlidingDrawerListener(osdl);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is inflated on every call, and the visibility of each item is then set for the
        // current mode.
        getMenuInflater().inflate(R.menu.activity_barcode_list, menu);
        // Choose mode is a pick-one screen, so adding, selection, scheduling, filtering and
        // sorting are all hidden. Search stays available.
        if (chooseBarcodeMode) {
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_on).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
            menu.findItem(R.id.menu_schedule_visits).setVisible(false);
            menu.findItem(R.id.menu_filter).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(false);
        } else {
            MenuItem item;
            menu.findItem(R.id.menu_schedule_visits).setVisible(true);
            menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_on).setVisible(true);
            item = menu.findItem(R.id.menu_add);
            item.setVisible(true);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);


            Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null);
            // mutate() gives this icon its own drawable state, so the white tint does not change
            // other uses of the same resource.
            item.setIcon(BinaryService.getInstance().setTint(icon.mutate(), Color.WHITE));

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Search, filter and sort open their panels or dialog. Any other id goes to the base
            // activity. The method returns true in all cases, so the event always counts as
            // handled.
            switch (item.getItemId()) {
                case R.id.menu_add:
                    break;
                case R.id.menu_search:
                    onSearchRequested();
                    break;
                case R.id.menu_filter:
                    onFilterRequested();
                    break;
                case R.id.menu_sort:
                    onSortRequested();
                    break;
                default:
                    super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return true;
    }

    private void loadData() {
        // Nothing is scheduled when the base activity reports that tasks cannot run.
        if (!isTaskCanDoWork()) {
            return;
        }

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The message is the progress text for the single-thread executor. The first block loads
        // the data and the second builds the list from it, so the second depends on the first
        // having finished.
        CustomExecutorService customExecutorService = new CustomExecutorService(executorService, this, "Wczytywanie listy kodów kreskowych...", 1, null);

        customExecutorService.execute(() -> {
            try {
                // Loads barcodes alike to the launch barcode. If loading fails, the error is
                // logged and barcodeList keeps its previous value, which at first is the empty
                // list from the field initializer.
                barcodeList = new BarcodeRepository(barcode).getAlikeBarcodesList();
            } catch (Exception ex) {
                Logger.logMessage(Logger.LogType.Error, "BarcodeListActivity/loadData... " + ex.getMessage());
            }
        }, () -> {
            try {
                initialize();
            } catch (Exception ex) {
                try {
                    ExceptionHandler.handleException(ex);
                } catch (Exception ignored) {

                }
            }
        });

        // shutdown lets already submitted work finish while accepting no new tasks, so each call
        // creates and releases its own executor.
        customExecutorService.shutdown();
    }

    /**
     * Field mapping and direction last chosen in the sort dialog. They pre-select the dialog on
     * its next opening. The default "Barcode" matches the barcode sort that initialize applies.
     */
    String _sortFieldMapping = "Barcode";
    SortDirection _sortDirection = SortDirection.Ascending;
    private AppConfigurationPref _appConfig;

    /**
     * The adapter is sorted in the first block, and the list is refreshed by notifyDataSetChanged
     * in the second. executionFlags is passed through unchanged to CustomExecutorService.
     */
    protected void sortData(int executionFlags) {
        if (!isTaskCanDoWork()) {
            return;
        }

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        CustomExecutorService customExecutorService = new CustomExecutorService(
                executorService,
                this,
                "Trwa sortowanie...",
                executionFlags,
                null
        );

        customExecutorService.execute(() -> {
            try {
                // The switch chooses an adapter sort by code. For example, after the dialog picks
                // "WarehouseId" Descending, sortFieldId is 4 and sortAsc is false, so
                // sortByWarehouse(false) runs.
                switch (sortFieldId) {
                    case 1: {
                        adapter.sortByProduct(sortAsc);
                        break;
                    }
                    case 2: {
                        adapter.sortByUnit(sortAsc);
                        break;
                    }
                    case 3: {
                        adapter.sortByBarcode(sortAsc);
                        break;
                    }
                    case 4: {
                        adapter.sortByWarehouse(sortAsc);
                        break;
                    }
                    case 5: {
                        adapter.sortByDescription(sortAsc);
                        break;
                    }
                }

            } catch (Exception ex) {
            }
        }, () -> {

            try {
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                try {
                    ExceptionHandler.handleException(ex);
                } catch (Exception ignored) {

                }
            }
        });
        customExecutorService.shutdown();
    }

    private void createEmptyView() {
        // 15 units scaled to the screen's pixel density are used as top and bottom padding.
        int px = DisplayMeasure.getInstance().scalePixelLength(15);

        emptyView = new EmptyView(this);
        emptyView.setPadding(0, px, 0, px);
        // Starts hidden. showEmptyViewIfNoItem shows it once the list has been built with no rows.
        emptyView.setVisibility(View.GONE);
        addContentView(emptyView, new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private void showEmptyViewIfNoItem() {
        // A null adapter counts as zero rows, so the empty view shows before the data is bound.
        int count = adapter == null ? 0 : adapter.getCount();

        int visibility = count == 0 ? View.VISIBLE : View.GONE;

        emptyView.setVisibility(visibility);
    }

    protected void initialize() throws Exception {
        listView = (ListView) findViewById(R.id.listViewProducts);
        listView.setClickable(true);
        // The right padding keeps rows clear of the index panel, which is attached at the end of
        // this method.
        listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);


        adapter = new BarcodeListAdapter(this, barcodeList);
        listView.setAdapter(adapter);

        // A tap with an open drawer only closes that drawer, and the search drawer is checked
        // first. Only with both drawers closed does choose mode return the tapped row.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            try {
                if (slidingDrawerSearch.isOpen()) {
                    slidingDrawerSearch.setOpen(false, false);
                } else if (slidingDrawerFilter.isOpen()) {
                    slidingDrawerFilter.setOpen(false, true);
                } else if (chooseBarcodeMode) {
                    Barcode item = (Barcode) adapter.getItem(i);

                    Intent returnIntent = new Intent();
                    // Only the barcode string is returned, under the "Barcode" extra with
                    // RESULT_OK, and the activity then closes.
                    returnIntent.putExtra("Barcode", item.getBarcode());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        });
        showEmptyViewIfNoItem();
        // The filter panel is built only once, from the barcodeList just loaded.
        if (filterView == null) {
            createFilterPanel();
        }

        setItemsCountText();

        new IndexPanel(this, listView);

        // Default sort is barcode ascending, matching _sortFieldMapping and _sortDirection. The
        // sort is skipped when there are no rows.
        sortFieldId = 3;
        sortAsc = true;
        if (adapter.getCount() > 0) {
            sortData(1);
        }
    }

    protected void setItemsCountText() {
        // The subtitle shows the adapter's current row count. For example, 12 matching rows show
        // "12" after a search or filter.
        String sCount = "" + adapter.getCount();
        setSubtitle(sCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current sort is re-applied on every resume, which also refreshes the list.
        sortData(1);

        // After 100 ms, the options menu opens automatically if the
        // "Open_ConsumerAndProduct_List_Options_Menu" setting is on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_appConfig.getValue("Open_ConsumerAndProduct_List_Options_Menu", false))
                    openOptionsMenu();
            }
        }, 100);
    }

    private OnClickListener _sortDialogClose = new OnClickListener() {

        @Override
        public boolean onClick(View v) {
            try {
                // Direction and mapping are stored so that the dialog re-opens with them, and
                // sortAsc is derived for sortData.
                _sortDirection = sortDialog.getDirection();
                sortAsc = sortDialog.getDirection() == SortDirection.Ascending;
                _sortFieldMapping = sortDialog.getSortMapping();

                if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
                    if (!_sortFieldMapping.equals("Name")) {
                        Toast.makeText(getApplicationContext(), FirstSideBarInfo, Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), SecondSideBarInfo, Toast.LENGTH_SHORT).show();
                    }
                }
                // Translates the column mapping into the sortFieldId code that sortData uses. An
                // unknown mapping gives 0, which leaves the order unchanged.
                switch (_sortFieldMapping) {
                    case "ProductId": {
                        sortFieldId = 1;
                        break;
                    }
                    case "UnitId": {
                        sortFieldId = 2;
                        break;
                    }
                    case "Barcode": {
                        sortFieldId = 3;
                        break;
                    }
                    case "WarehouseId": {
                        sortFieldId = 4;
                        break;
                    }
                    case "Description": {
                        sortFieldId = 5;
                        break;
                    }
                    case "DefQuantity": {
                        sortFieldId = 6;
                        break;
                    }

                    default: {
                        sortFieldId = 0;
                    }
                }
                sortDialog.cancel();
                // search() re-applies any typed query and then sorts. With an empty query it only
                // sorts.
                search();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    public void onSortRequested() {
        try {
            // Builds the dialog once from the BarcodeList column definitions and attaches the
            // close handler that applies the choice.
            if (sortDialog == null) {
                ColumnsDataFactory factory = new ColumnsDataFactory();
                factory.createColumnsData(RepositoryType.BarcodeList);
                ColumnsData _columnsData = factory.getColumnsData();
                sortDialog = new SortDialog(this, new ArrayList<>(_columnsData.getColumnColumnInfoList()));
                sortDialog.setOnClickListener(_sortDialogClose);
            }

            // The dialog opens on the mapping and direction chosen last time.
            SortParameters parameters = new SortParameters(_sortFieldMapping, _sortDirection);
            sortDialog.show(parameters);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    protected void search() {
        String query = "";
        if (searchView != null) {
            query = searchView.getText();
        }
        // An empty query only re-sorts, and the adapter specification stays as set. A non-empty
        // query rebuilds the specification.
        if (query.length() > 0) {
            search(query);
        } else {
            sortData(1);
        }
    }

    protected void search(String query) {

        // A row matches when either its barcode or its description fits the query. For example,
        // "59" becomes the barcode spec for "59" OR the description spec for "59".
        Specification<Barcode> specification =
                new BarcodeBarcodeSpecification(query)
                        .or(new BarcodeDescriptionSpecification(query));

        // The filter panel's temporary specification is joined with AND, so search only narrows
        // the rows that are already filtered.
        Specification specTmp = adapter.getSpecTemporary();
        if (specTmp != null) {
            specification = BoolOperations
                    .addSpecification(specTmp, specification, BoolOperations.BoolOperation.AND);
        }

        adapter.setSpecification(specification);
        setItemsCountText();
        // Sorts with execution flag 0, while the other callers pass 1.
        sortData(0);
    }

    @Override
    public boolean onSearchRequested() {
        // The search view is created on the first request. Later requests toggle whether it is
        // shown.
        if (searchView == null) {
            createQuickSearchView();
        }
        if (!searchView.isShown()) {
            showSearchView(true);
        } else {
            showSearchView(false);
        }

        return true;
    }

    private void createQuickSearchView() {
        searchView = new QuickSearchView(this);
        searchView.setOnSearchListener(new OnSearchListener() {

            @Override
            public void onSearch(String query) {
                search(query);
            }
        });
        searchView
                .setCancelButtonOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showSearchView(false);
                    }
                });
        // The view is placed in the search drawer. showSearchView controls its visibility through
        // the drawer.
        slidingDrawerSearch.setSearchPanelView(searchView);
    }

    protected void showSearchView(boolean show) {

        try {
            // After the visibility changes, the strip holding the drawer is resized to the
            // drawer's handler height plus 15 pixels.
            slidingDrawerSearch.setSearchPanelVisibility(show ? View.VISIBLE : View.GONE);
            if (hideLayout == null) {
                hideLayout = (LinearLayout) findViewById(R.id.emptyLayout);
            }
            hideLayout.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    slidingDrawerSearch.getHandlerHeight() + 15));
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void onFilterRequested() {
        try {
            if (slidingDrawerFilter != null) {
                // Opens the filter drawer. A search box that is shown but empty is then cleared
                // and hidden, so it does not stay over the filter.
                slidingDrawerFilter.setOpen(true, true);
                if (searchView != null) {
                    if (searchView.isShown()) {
                        if (searchView.getText().isEmpty()) {
                            clearSearch();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void clearSearch() {
        if (searchView != null) {
            // Whether the box was visible is read before clear, so it is hidden only if it was
            // shown.
            boolean isShown = searchView.isShown();
            searchView.clear();
            if (isShown) {
                showSearchView(false);
            }
        }
    }

    private void createFilterPanel() {
        List<IColumnInfo> dataForFilter = new ArrayList<>();
        ColumnsDataFactory factory = new ColumnsDataFactory();
        factory.createColumnsData(RepositoryType.BarcodeList);
        ColumnsData _columnsData = factory.getColumnsData();
        // Filter columns come from the same BarcodeList column definitions that the sort dialog
        // uses.
        for (IColumnInfo ci : _columnsData.getColumnColumnInfoList()) {
            dataForFilter.add(ci);
        }

        try {
            // The filter view gets the loaded barcodeList and the drawer. If its constructor
            // throws, the error is handled and filterView remains null.
            filterView = new SimpleBarcodeFilterView(this, dataForFilter, barcodeList, slidingDrawerFilter);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        slidingDrawerFilter.addContentView(filterView);
    }

    public void applyFilters() throws Exception {
        // The data is re-filtered only when the panel reports a change. Closing a drawer without
        // changes keeps the current specification.
        if (filterView != null && filterView.isFilterChanged()) {
            if (onApplyFilter != null) {
                onApplyFilter.applyFilter();
            }
            filterDataSource(filterView.getFilterMap());
            setItemsCountText();
        }

        if (filterView != null) {
            // The panel's child views are removed after each close. The drawer's before-open
            // listener calls onOpenView before the next opening.
            filterView.removeAllViews();
        }
    }

    public void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> conditionsMap)
            throws Exception {
        // A null map is rejected with a LibraryException. An empty map leaves sp null, and that
        // null is set as both adapter specifications.
        if (conditionsMap == null) {
            throw new LibraryException("Mapa warunków filtrowania nie może być nullowa.");
        }

        Specification sp = null;
        int size = conditionsMap.size();
        if (size > 0) {
            // Trzeba przekształcić mapę do specyfikacji i przefiltrować.
            // Natomiast w liście "barcodeList" dane nadal pozostają
            // nieprzefiltrowane.
            for (Map.Entry<String, Map<FilterOperation, FilterValue>> entry : conditionsMap.entrySet()) {
                // Every condition on each field is joined with AND. For example, Barcode ["A","B"]
                // with WarehouseId "W" gives (barcode A OR barcode B) AND warehouse W.
                for (Map.Entry<FilterOperation, FilterValue> dpi : entry.getValue().entrySet()) {
                    switch (entry.getKey()) {
                        case "ProductId": {
                            sp = BoolOperations.addSpecification(sp,
                                    new BarcodeProductIdSpecification((Integer) dpi.getValue().getValue()), BoolOperations.BoolOperation.AND);
                            break;
                        }
                        case "Barcode": {
                            // Selected values are joined with OR, then added to the filter with AND.
                            Specification barcodeSp = null;
                            // The value here is a list of the selected barcodes, and each one adds
                            // an OR branch.
                            for (String value : (ArrayList<String>) dpi.getValue().getValue()) {
                                barcodeSp = BoolOperations.addSpecification(barcodeSp,
                                        new BarcodeBarcodeSpecification(value), BoolOperations.BoolOperation.OR);
                            }
                            sp = BoolOperations.addSpecification(sp, barcodeSp, BoolOperations.BoolOperation.AND);
                            break;
                        }
                        case "WarehouseId": {
                            sp = BoolOperations.addSpecification(sp,
                                    new BarcodeWarehouseIdSpecification((String) dpi.getValue().getValue()), BoolOperations.BoolOperation.AND);
                            break;
                        }
                        case "UnitId": {
                            sp = BoolOperations.addSpecification(sp,
                                    new BarcodeUnitIdSpecification((Integer) dpi.getValue().getValue()), BoolOperations.BoolOperation.AND);
                            break;
                        }
                        case "Description": {
                            Specification descriptionSp = null;
                            // The same OR-then-AND pattern as for barcodes, applied to the
                            // selected descriptions.
                            for (String value : (ArrayList<String>) dpi.getValue().getValue()) {
                                descriptionSp = BoolOperations.addSpecification(descriptionSp,
                                        new BarcodeDescriptionSpecification(value), BoolOperations.BoolOperation.OR);
                            }
                            sp = BoolOperations.addSpecification(sp, descriptionSp, BoolOperations.BoolOperation.AND);
                            break;
                        }
                    }
                }
            }
        }
        // Stored twice: as the temporary spec that search later joins with AND, and as the active
        // spec. So filtering discards any typed query until the search runs again.
        adapter.setSpecTemporary(sp);
        adapter.setSpecification(sp);
        setItemsCountText();
        // Re-sorts and refreshes the list with flag 1 after the new specification is in place.
        sortData(1);
    }


}
