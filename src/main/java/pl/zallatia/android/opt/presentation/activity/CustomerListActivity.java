/*
 * Shows the customer list and lets the user sort it, quick-search it, filter it, open a customer
 * card, add a customer, pick one customer for a caller, or plan route visits for many customers.
 * onCreate reads the caller's parameters and calls loadData. loadData fetches customers and a
 * contact cache on a worker executor and then calls initialize, which builds the adapter, the
 * filter panel and the index panel, and sorts by name. Search and filter each build a
 * Specification chain and hand it to the adapter. The filter result is also kept as the adapter's
 * temporary spec, which search ANDs with its own terms. Visit planning goes date picker, then time
 * picker, then confirmation, then a bulk save on a background thread.
 */
package pl.zallatia.android.opt.presentation.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.domain.specifications.CustomerAddressSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerCitySpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerClassificationIdSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerContactPersonSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerDistinguishFeatureSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerEmailSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerGroupIdSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerNIPSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerNameSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerPESELSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerPhoneSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerSystemIdSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerTypeIdSpecification;
import pl.zallatia.android.opt.presentation.adapter.CustomerListAdapter;
import pl.zallatia.android.opt.presentation.control.OnSearchListener;
import pl.zallatia.android.opt.presentation.control.QuickSearchView;
import pl.zallatia.android.opt.presentation.control.SimpleCustomerFilterView;
import pl.zallatia.android.opt.presentation.control.SimpleFilterView;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.opt.repository.CustomerRepository;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Methods called here without a qualifier and not defined in this file, such as isTaskCanDoWork,
 * showMessageDialog, setSubtitle, onResumeTasks and onPauseTasks, are inherited from the
 * BaseActivity superclass chain.
 */
public class CustomerListActivity extends pl.zallatia.android.wapromobile.activity.BaseActivity
{
    /**
     * Request code passed when the customer edit window is opened for a new customer.
     * onActivityResult uses it to choose the append-and-scroll branch.
     */
    private static final int AddCustomerRequestCode = 201;

    /**
     * Request code passed when a customer card is opened. On a successful return, onActivityResult
     * uses it to replace that customer's row and rebuild the contact cache.
     */
    private static final int EditCustomerRequestCode = 202;
    private AppConfigurationPref _appConfig;
    /**
     * Backing list for the adapter and the filter view. loadData replaces it on a worker thread
     * before initialize wraps it, and a successful add appends to it.
     */
    private List<Customer> customerList = new ArrayList<Customer>();
    private CustomerListAdapter adapter = null;
    private EmptyView emptyView = null;

    private SlidingDrawer slidingDrawerSearch = null;

    private SlidingDrawer slidingDrawerFilter = null;

    private SimpleFilterView filterView = null;

    private OnApplyFilter onApplyFilter = null;

    private QuickSearchView searchView = null;

    private LinearLayout hideLayout = null;

    /**
     * Selects the adapter sort method in sortData: 1 name, 2 city, 3 address, 4 NIP, 5 PESEL, 6
     * distinguish feature, 7 system id. 0 or any other value matches no case, so sortData only
     * refreshes the view.
     */
    private int sortFieldId = 0;


    private boolean sortAsc = true;

    /**
     * Set from the caller's container data in onCreate. When true, tapping a row returns that
     * customer as the activity result and finishes, and the menu hides the add, selection and
     * schedule items.
     */
    private boolean chooseCustomerMode = false;

    private ListView listView;

    /**
     * Filter arguments passed to the CustomerRepository constructor in loadData. Each stays null
     * unless the caller's context data holds the value. DeleteProposal is stored as 1 for true and
     * 0 for false.
     */
    private Integer CustomerTypeId = null;

    private Integer DeleteProposal = null;

    /**
     * Volatile because it is written on worker threads (loadData and the edit branch of
     * onActivityResult) and read on the UI thread by search and filterDataSource. It is null until
     * the first load finishes and during an edit-triggered reload, and readers use an empty map in
     * that case.
     */
    private volatile Map<Integer, List<CustomerContact>> _customerContactsCache = null;

    /**
     * Registered in onCreate. Only resume and pause do work: they forward to onResumeTasks and
     * onPauseTasks.
     */
    private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {
            onResumeTasks();
        }

        @Override
        public void onPause() {
            onPauseTasks();
        }

        @Override
        public void onStop() {

        }
    };
    /**
     * One listener is shared by the search drawer and the filter drawer. Before a drawer opens,
     * the filter view is asked to prepare itself. After a drawer closes, the filters are
     * reapplied.
     */
    private SlidingDrawer.OnSlidingDrawerListener slidingDrawerListener = new SlidingDrawer.OnSlidingDrawerListener() {
        @Override
        public void onSlidingDrawerBeforeOpen(SlidingDrawer slidingDrawer) {
            if (filterView != null)
                filterView.onOpenView();
        }

        @Override
        public void onSlidingDrawerOpened(SlidingDrawer slidingDrawer) {

        }

        @Override
        public void onSlidingDrawerClosed(SlidingDrawer slidingDrawer) throws Exception {
            // Filters must be applied first. applyFilters stores the filter spec as the adapter's
            // temporary spec, and searchAgain then ANDs the visible search text onto it. Without
            // the re-search, the new filter spec would replace the search results.
            CustomerListActivity.this.applyFilters();
            if (searchView != null && searchView.isShown() && !searchView.getText().isEmpty())  // reload search results
                searchView.searchAgain();
        }
    };

    /**
     * Id of the customer just added. sortData's completion scrolls the list to that row and clears
     * the id. onResume also triggers a sort while the id is set, so the scroll happens once the
     * user is back on this screen.
     */
    private Integer newCreatedCustomerId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The state listener is registered right after super.onCreate, so the base class can
        // forward resume and pause from the start.
        super.onCreate(savedInstanceState);
        setOnActivityStateChanged(activityStateChanged);
        setWindowTitle(getResources().getString(R.string.customers));
        setContentView(R.layout.product_list_opt);
        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();

        try {
            // Callers pass parameters through the application's container data, keyed by this
            // window type, not through Intent extras.
            EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.CustomersList.getValue());
            if (entityData != null) {
                Entity entity = new Entity(EntityType.Customer.getValue());
                // A missing ChooseCustomerMode value means normal browsing mode.
                chooseCustomerMode = entityData.getValue(entity, "ChooseCustomerMode") == null ? false : (boolean) entityData.getValue(entity, "ChooseCustomerMode");
                EntityData entityData_value = (EntityData) entityData.getValue(entity, "ContextData");
                if (entityData_value != null) {
                    // Each value is copied only when it is present in the context data. Otherwise
                    // the field stays null and CustomerRepository receives null for it.
                    if (entityData_value.isEntityValueFromDataCollection("CustomerTypeId", entity))
                        CustomerTypeId = ((Integer) entityData_value.getValue(entity, "CustomerTypeId")).intValue();
                    // The boolean is turned into 1 or 0 before it is handed to the repository.
                    if (entityData_value.isEntityValueFromDataCollection("DeleteProposal", entity))
                        DeleteProposal = (boolean) entityData_value.getValue(entity, "DeleteProposal") == true ? 1 : 0;
                }
            }
        } catch (LibraryException ex) {
            Logger.logMessage(Logger.LogType.Error, "CustomerListActivity/OnCreate/EntityData... " + ex.getMessage());
            ExceptionHandler.handleException(ex);
        } catch (Exception ex) {
            Logger.logMessage(Logger.LogType.Error, "CustomerListActivity/OnCreate/EntityData... " + ex.getMessage());
            ExceptionHandler.handleException(ex);
        }

        createEmptyView();
        setDisplayHomeAsUpEnabled(true);

        // The filter drawer is inserted at index 0 of the frame layout, under the list. The search
        // drawer goes into the separate emptyLayout strip. displayIndex later brings both drawers
        // to the front.
        slidingDrawerSearch = new SlidingDrawer(this, null);
        slidingDrawerFilter = new SlidingDrawer(this, null);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.productsFrameLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(slidingDrawerFilter, 0, params);
        if (hideLayout == null)
            hideLayout = (LinearLayout) findViewById(R.id.emptyLayout);

        hideLayout.addView(slidingDrawerSearch);

        // With the index panel option on, both drawers get right padding equal to the index strip
        // width, so their content does not sit under the strip.
        if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
            slidingDrawerSearch.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
            slidingDrawerFilter.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
        }

        // Loading starts before the drawer listeners are attached. The listeners only act once a
        // drawer is opened or closed.
        loadData();
        slidingDrawerSearch.setOnSlidingDrawerListener(slidingDrawerListener);
        slidingDrawerFilter.setOnSlidingDrawerListener(slidingDrawerListener);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu resource is inflated on every prepare call, and item visibility is then set
        // from the current mode.
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_customer_list, menu);

        // Choose mode hides every item that would add customers, toggle selection or plan visits.
        // Only sort, filter and search remain.
        if (chooseCustomerMode) {
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_on).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
            menu.findItem(R.id.menu_schedule_visits).setVisible(false);

        } else {
            menu.findItem(R.id.menu_schedule_visits).setVisible(true);

            // The two selection items act as a toggle pair: only the one that switches to the
            // other state is shown. onSelectionModeRequested changes the adapter mode, and this
            // method reflects it the next time the menu is prepared.
            if (isMultiSelectionMode() == true) {
                menu.findItem(R.id.menu_selection_mode_off).setVisible(true);
                menu.findItem(R.id.menu_selection_mode_on).setVisible(false);
            } else {
                menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
                menu.findItem(R.id.menu_selection_mode_on).setVisible(true);
            }

            MenuItem addMemuItem = menu.findItem(R.id.menu_add);
            addMemuItem.setVisible(true);
            addMemuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // mutate() gives this drawable its own state, so tinting it white does not change
            // other users of the same icon resource.
            addMemuItem.setIcon(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null).mutate(), Color.WHITE));
        }


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu action is dispatched here. Any exception goes to ExceptionHandler, and the
        // method returns true whether or not the id was handled locally.
        try {
            switch (item.getItemId()) {
                case R.id.menu_schedule_visits:
                    onScheduleVisitsRequested();
                    break;
                case R.id.menu_add:
                    onAddCustomerRequested();
                    break;
                case R.id.menu_selection_mode_on:
                    onSelectionModeRequested(true);
                    break;
                case R.id.menu_selection_mode_off:
                    onSelectionModeRequested(false);
                    break;
                case R.id.menu_sort:
                    onSortRequested();
                    break;
                case R.id.menu_filter:
                    onFilterRequested();
                    break;
                case R.id.menu_search:
                    onSearchRequested();
                    break;
                default:
                    super.onOptionsItemSelected(item);
            }

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);

        }
        return true;
    }


    private void loadData() {
        // Runs only when the base class reports that a task may run. Otherwise the list is neither
        // loaded nor built.
        if (isTaskCanDoWork()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The wrapper is given the executor, the loading message, a flag of 1 and two
            // callbacks. The first callback fetches the customers and the contact map. The second
            // builds the UI through initialize.
            CustomExecutorService ces = new CustomExecutorService(
                    executor,
                    this,
                    getResources().getString(R.string.loadingCustomers),
                    1,
                    null);
            ces.execute(() -> {
                        // CustomerTypeId and DeleteProposal, read in onCreate, limit which
                        // customers the repository returns.
                        customerList = new CustomerRepository(CustomerTypeId, DeleteProposal).getData();

                        // prepare contact cache
                        try {
                            // If the contacts cannot be read, an empty map is used, so
                            // contact-person searches match nothing and the customer load still
                            // goes on.
                            _customerContactsCache = new CustomerContactRepository(null).getAllCustomerContactsMap();
                        } catch (Exception ex) {
                            _customerContactsCache = new HashMap<>();
                        }
                    },
                    () -> {
                        try {
                            initialize();
                        } catch (Exception ex) {
                            // An exception thrown by the exception handler itself is swallowed, so
                            // a failed initialize cannot crash this callback.
                            try {
                                ExceptionHandler.handleException(ex);
                            } catch (Exception e) {
                            }
                        }
                    }

            );
            ces.shutdown();
        }
    }

    /**
     * Sorts the adapter on the executor wrapper, then refreshes the view. repaintView is passed
     * through as the wrapper's fourth argument: filter, initialize, onResume and the empty-text
     * search pass 1, and search(text) passes 0.
     */
    protected void sortData(int repaintView) {
        if (isTaskCanDoWork()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            CustomExecutorService ces = new CustomExecutorService(
                    executor,
                    this,
                    getResources().getString(R.string.loadingCustomers),
                    repaintView,
                    null);
            ces.execute(() -> {
                        // sortAsc gives the direction for every case. It is true by default and
                        // set from the sort dialog.
                        switch (sortFieldId) {
                            case 1:
                                adapter.sortByName(sortAsc);
                                break;
                            case 2:
                                adapter.sortByCity(sortAsc);
                                break;
                            case 3:
                                adapter.sortByAddress(sortAsc);
                                break;
                            case 4:
                                adapter.sortByNIP(sortAsc);
                                break;
                            case 5:
                                adapter.sortByPESEL(sortAsc);
                                break;
                            case 6:
                                adapter.sortByDistinguishFeature(sortAsc);
                                break;
                            case 7:
                                adapter.sortBySystemId(sortAsc);
                                break;
                        }
                    },
                    () -> {

                        try {
                            // notifyDataSetChanged is needed so the list shows the new order or
                            // the new filtered rows.
                            adapter.notifyDataSetChanged();

                            // After an add, the list scrolls to the new customer's position with a
                            // 1 pixel top offset over 350 ms. The id is then cleared so later
                            // sorts do not scroll again. Any exception in this step is ignored.
                            if (newCreatedCustomerId != null) {
                                listView.smoothScrollToPositionFromTop(adapter.getPosition(newCreatedCustomerId), 1, 350);
                                newCreatedCustomerId = null;
                            }
                        } catch (Exception ex) {

                        }
                    }

            );
            ces.shutdown();
        }
    }

    private void createEmptyView() {
        // The padding is 15 units scaled by DisplayMeasure, applied above and below. The view
        // starts hidden until showEmptyViewIfNoItem decides.
        int padding = DisplayMeasure.getInstance().scalePixelLength(15);
        emptyView = new EmptyView(this);
        emptyView.setPadding(0, padding, 0, padding);
        emptyView.setVisibility(View.GONE);
        addContentView(emptyView, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private void showEmptyViewIfNoItem() {
        // Before the adapter exists, the count is treated as 0, so the empty view becomes visible.
        int itemCount = adapter == null ? 0 : adapter.getCount();
        emptyView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
    }

    protected void initialize() throws LibraryException, Exception
    {
        // Called once customers and contacts are loaded. It wraps customerList in a new adapter
        // and wires row taps.
        this.listView = (ListView) findViewById(R.id.listViewProducts);

        listView.setClickable(true);
        // Right padding equal to the index panel width keeps rows clear of the index strip that
        // displayIndex adds at the end edge.
        listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);

        this.adapter = new CustomerListAdapter(this, customerList);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int possition, long l) {
                try {
                    // While either drawer is open, a row tap only closes that drawer and does
                    // nothing with the row. The search drawer is checked first.
                    if (slidingDrawerSearch.isOpen()) {
                        slidingDrawerSearch.setOpen(false, false);
                        return;
                    }

                    if (slidingDrawerFilter.isOpen()) {
                        slidingDrawerFilter.setOpen(false, true);
                        return;
                    }

                    // Choose mode sets the result, with CustomerId and Name extras, before any
                    // warning dialog. The caller therefore gets the customer whether the activity
                    // finishes directly or after OK on the warning.
                    if (chooseCustomerMode) {
                        Customer c = (Customer) adapter.getItem(possition);
                        Intent intent = new Intent();
                        intent.putExtra("CustomerId", c.getCustomerId());
                        intent.putExtra("Name", c.getName());
                        setResult(Activity.RESULT_OK, intent);
                        if (c.showWarning() && c.getWarning().length() > 0) {
                            showMessageDialog(getResources().getString(R.string.WarningDialogTitle),
                                    c.getWarning(), new OnClickListener() {
                                        @Override
                                        public boolean onClick(View view) {
                                            finish();
                                            return true;
                                        }
                                    }, getResources().getString(ZallaTia.Controls.R.string.OKButtonText), R.drawable.ico_warning);
                        } else {
                            finish();
                        }
                    } else {
                        // In normal mode, a tap opens the customer card in single-selection mode
                        // and toggles the row's selection in multi-selection mode.
                        if (isMultiSelectionMode() == false) {
                            Customer c = (Customer) adapter.getItem(possition);
                            showCustomerCard(c);
                        } else {
                            adapter.selectItem(possition);
                        }
                    }

                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        });
        showEmptyViewIfNoItem();
        // The filter panel is built only once. Later calls keep the existing filterView and its
        // state.
        if (filterView == null)
            createFilterPanel();

        setItemsCountText();
        IndexPanel indexPanel = new IndexPanel(this, listView);
        displayIndex(indexPanel);
        // The default sort is name ascending, which matches the "Name" and Ascending defaults that
        // are fed back into the sort dialog.
        sortFieldId = 1;
        sortAsc = true;
        // An empty list is not sorted. The empty view and the count already show zero.
        if (adapter.getCount() > 0) {
            sortData(1);
        }
    }

    protected void displayIndex(LinearLayout indexLayout) {
        // The index strip is IndexPanelWidth wide, fills the height and sits at the end edge of
        // the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        indexLayout.setLayoutParams(params);

        indexLayout.setBackgroundColor(Color.rgb(242, 243, 244));
        indexLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        indexLayout.setOrientation(LinearLayout.VERTICAL);
        // Clearing the click listener means taps on the strip itself trigger no click action.
        indexLayout.setOnClickListener(null);

        FrameLayout f = (FrameLayout) findViewById(R.id.productsFrameLayout);
        // Child clipping is turned off on the frame. Both drawers are then raised above the newly
        // added strip, so an open drawer covers it and is not hidden under it.
        f.setClipChildren(false);
        f.addView(indexLayout);
        slidingDrawerSearch.bringToFront();
        slidingDrawerFilter.bringToFront();
    }

    protected void setItemsCountText() {
        // Uses the adapter's current count, so after setSpecification the subtitle shows the
        // number of rows that pass the active filter or search.
        setSubtitle(adapter.getCount() + "");
    }

    /**
     * Turns a list row into the full customer entity loaded by id. A null result means the
     * customer no longer exists, and only a message is shown. The inner showCustomerCard calls
     * pass the entity type, so they resolve to the overload that opens the card and do not
     * recurse.
     */
    private void showCustomerCard(Customer listCustomer) throws Exception {
        if (listCustomer != null) {
            final pl.zallatia.android.wapromobile.entity.customer.Customer customer = pl.zallatia.android.wapromobile.entity.customer.Customer.find(listCustomer.getCustomerId());
            if (customer != null) {
                // isShowWarning returns a Boolean that may be null, and null counts as no warning.
                // A warning made only of spaces also opens the card directly.
                if (customer.isShowWarning() != null && customer.isShowWarning() && customer.getWarning() != null && customer.getWarning().trim().length() > 0) {
                    String warning = customer.getWarning().trim();
                    if (warning.length() > 0) {
                        showMessageDialog(getResources().getString(R.string.WarningDialogTitle),
                                warning, new OnClickListener() {
                                    @Override
                                    public boolean onClick(View view) {
                                        // The card opens only after the user confirms the warning
                                        // with OK.
                                        showCustomerCard(customer);
                                        return true;
                                    }
                                }, getResources().getString(ZallaTia.Controls.R.string.OKButtonText), R.drawable.ico_warning);
                    }
                } else showCustomerCard(customer);
            } else {
                showMessageDialog(getResources().getString(R.string.WarningDialogTitle),
                        getResources().getString(R.string.customerDeletedMsg), new OnClickListener() {
                            @Override
                            public boolean onClick(View view) {
                                return true;
                            }
                        }, getResources().getString(ZallaTia.Controls.R.string.OKButtonText), R.drawable.ico_warning);
            }
        }
    }

    private void showCustomerCard(pl.zallatia.android.wapromobile.entity.customer.Customer customer) {
        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        // The customer is packed with review settings: IsReview true, the review title, StepsCount
        // 4 and CurrentStepIndex 3. It is stored under the card window's key and started with
        // EditCustomerRequestCode, so its result returns through the edit branch of
        // onActivityResult.
        EntityData entity = new EntityData();
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        entity.addEntityElement(customerEntity, customer);
        entity.setValue(customerEntity, "IsReview", true);
        entity.setValue(customerEntity, "Title", getString(R.string.CustomerReviewTitle));
        entity.setValue(customerEntity, "StepsCount", 4);
        entity.setValue(customerEntity, "CurrentStepIndex", 3);
        application.addContainerData(WindowType.CustomerCard.getValue(), entity);
        application.startActivityForResult(this, WindowType.CustomerCard, EditCustomerRequestCode);
    }

    private void onAddCustomerRequested() throws Exception {
        // Before the edit window opens, the user's access definition is checked for the KDodawanie
        // range on KKontrahenci. When the check fails, the errors buffer it filled is shown as a
        // toast and nothing opens.
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer errors = new StringBuffer();
        if (!accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, errors))
            showToast(errors.toString());
        else
            ((WaproMobileApplication) getApplication()).startActivityForResult(this, WindowType.CustomerEdit, AddCustomerRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The returning window puts the customer id into the
        // container data under this list's window key.
        if (resultCode == Activity.RESULT_OK) {
            try {
                EntityData result = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.CustomersList.getValue());
                if (result != null) {
                    Integer customerId = (Integer) result.getValue(new Entity(EntityType.Customer.getValue()), "CustomerId");
                    if (customerId != null) {

                        // The customer is re-read from the repository in the list model form, so
                        // the row shows the saved values.
                        Customer customer = new CustomerRepository(customerId).getFirstOrDefault();
                        if (customer != null) {
                            // An added customer is appended to the backing list and pushed to the
                            // adapter. Its id is kept so onResume's sort scrolls to it, and the
                            // count subtitle is refreshed. An edited customer replaces its own row
                            // only.
                            if (requestCode == AddCustomerRequestCode) {
                                customerList.add(customer);
                                adapter.updateCustomerList(customerList);
                                newCreatedCustomerId = customerId;
                                setItemsCountText();
                            } else if (requestCode == EditCustomerRequestCode) {
                                adapter.updateCustomerList(customer);
                            }
                        }
                    }
                }

                // After an edit, the contact cache is rebuilt even if no customer id came back. It
                // is set to null first, so searches run during the rebuild use an empty map and
                // not stale contacts. A failed rebuild leaves an empty map.
                if (requestCode == EditCustomerRequestCode) { // refresh contact cache
                    _customerContactsCache = null;
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        try {
                            _customerContactsCache = new CustomerContactRepository(null).getAllCustomerContactsMap();
                        } catch (Exception ex) {
                            _customerContactsCache = new HashMap<>();
                        }
                    });
                    executor.shutdown();
                }

            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public void onResume() {

        // When returning from another window, Android delivers onActivityResult before onResume,
        // so an id stored there is seen here and sortData scrolls to the new row.
        super.onResume();
        if (newCreatedCustomerId != null) {
            sortData(1);
        }

        // The 100 ms delay lets the window finish resuming before the options menu is opened. It
        // opens only when the configuration flag is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_appConfig.getValue("Open_ConsumerAndProduct_List_Options_Menu", false))
                    openOptionsMenu();
            }
        }, 100);
    }

    private void onSelectionModeRequested(boolean on) {
        // Changes the adapter mode only. The menu toggle items follow the change the next time the
        // menu is prepared.
        adapter.setMultiSelectionMode(on);
    }

    //#region Sort
    SortDialog sortDialog = null;
    /**
     * The last chosen sort field and direction. They are fed back to the dialog, so it reopens
     * with the previous choice.
     */
    String _sortFieldMapping = "Name";
    SortDirection _sortDirection = SortDirection.Ascending;

    /**
     * Runs when the sort dialog is confirmed. It copies the chosen direction and mapping into the
     * fields used by sortData.
     */
    private OnClickListener _sortDialogClose = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _sortDirection = sortDialog.getDirection();
                sortAsc = sortDialog.getDirection() == SortDirection.Ascending;
                _sortFieldMapping = sortDialog.getSortMapping();

                // With the index panel option on, choosing any field other than Name shows two
                // toasts, a long one followed by a short one.
                if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)
                        && !(_sortFieldMapping.equals("Name"))) {
                    String info = getResources().getString(R.string.FirstSideBarInfo);
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
                    info = getResources().getString(R.string.SecondSideBarInfo);
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                }

                // Maps the dialog's column mapping to the numeric id used by sortData. For
                // example, "City" gives 2, so adapter.sortByCity runs. An unknown mapping gives 0,
                // which leaves the order as it is.
                switch (_sortFieldMapping) {
                    case "Name":
                        sortFieldId = 1;
                        break;
                    case "SystemId":
                        sortFieldId = 7;
                        break;
                    case "City":
                        sortFieldId = 2;
                        break;
                    case "Address":
                        sortFieldId = 3;
                        break;
                    case "NIP":
                        sortFieldId = 4;
                        break;
                    case "PESEL":
                        sortFieldId = 5;
                        break;
                    case "DistinguishFeature":
                        sortFieldId = 6;
                        break;
                    default:
                        sortFieldId = 0;
                }

                // search() rather than sortData directly, so an active quick-search text is
                // re-applied together with the new order.
                sortDialog.cancel();
                search();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    public void onSortRequested() {
        try {
            // The dialog is built lazily, once, from the CustomerList column metadata. Later
            // requests reuse it with the current parameters.
            if (sortDialog == null) {
                ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
                columnsDataFactory.createColumnsData(RepositoryType.CustomerList);
                ColumnsData columnsData = columnsDataFactory.getColumnsData();
                sortDialog = new SortDialog(this, new ArrayList<IColumnInfo>(columnsData.getColumnColumnInfoList()));
                sortDialog.setOnClickListener(_sortDialogClose);
            }
            SortParameters params = new SortParameters(_sortFieldMapping, _sortDirection);
            sortDialog.show(params);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
    //#endregion

    //#region Search
    protected void search() {
        // With no search view or an empty text, only the current specification is re-sorted with
        // flag 1. Any text runs the full search.
        String text = "";

        if (searchView != null)
            text = searchView.getText();

        if (text.length() > 0)
            search(text);
        else
            sortData(1);
    }

    protected void search(String text) {
        // The contact cache may be null while it is being rebuilt. An empty map then makes the
        // contact-person term match nothing.
        Map<Integer, List<CustomerContact>> contactMap = (_customerContactsCache != null) ? _customerContactsCache : new HashMap<>();

        // A customer matches if any of ten fields matches the text: name, system id, city,
        // address, NIP, PESEL, distinguish feature, contact person, phone or email.
        Specification<Customer> spec = new CustomerNameSpecification(text)
                .or(new CustomerSystemIdSpecification(text))
                .or(new CustomerCitySpecification(text))
                .or(new CustomerAddressSpecification(text))
                .or(new CustomerNIPSpecification(text))
                .or(new CustomerPESELSpecification(text))
                .or(new CustomerDistinguishFeatureSpecification(text))
                .or(new CustomerContactPersonSpecification(text, contactMap))
                .or(new CustomerPhoneSpecification(text))
                .or(new CustomerEmailSpecification(text));

        // The temporary spec is the last filter result stored by filterDataSource. ANDing it with
        // the search keeps a search inside the filtered rows. For example, filter City A with text
        // "ab" leaves customers in A whose fields contain a match for "ab". When no filter is
        // active, the search spec is used alone.
        Specification<Customer> temp = adapter.getSpecTemporary();
        if (temp != null)
            spec = BoolOperations.addSpecification(temp, spec, BoolOperations.BoolOperation.AND);

        adapter.setSpecification(spec);
        setItemsCountText();
        // Flag 0 is passed to sortData here, while every other caller passes 1.
        sortData(0);
    }

    @Override
    public boolean onSearchRequested() {

        try {
            // The filter drawer is closed before the search view is toggled. A checked failure is
            // rethrown unchecked, because this override cannot declare it.
            slidingDrawerFilter.setOpen(false, true);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (searchView == null)
            createQuickSearchView();

        // Toggles the search view: shown if hidden, hidden if shown. Always returns true, so the
        // event counts as handled.
        if (searchView.isShown() == false)
            showSearchView(true);
        else
            showSearchView(false);
        return true;
    }

    private void createQuickSearchView() {
        searchView = new QuickSearchView(this);
        // Each search event from the view goes straight to search(text), which replaces the
        // adapter's specification.
        searchView.setOnSearchListener(new OnSearchListener() {
            @Override
            public void onSearch(String text) {
                search(text);
            }
        });

        // Cancel only hides the view. The text and the adapter's current search specification are
        // kept.
        searchView.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchView(false);
            }
        });

        slidingDrawerSearch.setSearchPanelView(searchView);
    }

    protected void showSearchView(boolean show) {
        try {
            slidingDrawerSearch.setSearchPanelVisibility(show ? View.VISIBLE : View.GONE);
            if (hideLayout == null)
                hideLayout = (LinearLayout) findViewById(R.id.emptyLayout);
            // emptyLayout, the container holding the search drawer, is resized to the drawer's
            // handle height plus 15 pixels each time visibility changes.
            hideLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, slidingDrawerSearch.getHandlerHeight() + 15));
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
    //#endregion Search

    //#region Visits
    private GregorianCalendar _routeCalendar;
    /**
     * _routeCalendar is set when a date is picked, and _plannedTime when a time is picked.
     * createVisitsForCustomers reads both, so the date step must come first.
     */
    private Time _plannedTime;

    private void onScheduleVisitsRequested() {
        // The date picker starts on today's date.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, _dateSetListener, year, month, dayOfMonth);
        // Passing the dialog itself as the positive listener keeps the built-in behaviour, so
        // confirming still reports the date to _dateSetListener. The negative button has a null
        // listener and only closes the dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.startFrom), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Anuluj), (DialogInterface.OnClickListener) null);
        dialog.show();
    }


    DatePickerDialog.OnDateSetListener _dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // called when the user confirms the selected date
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDate) {
            // The picked date is stored at midnight. The time picker is preset to the hour and
            // minute that RouteDetail gives as the next visit on that day, and a clone of the date
            // is passed to that lookup.
            _routeCalendar = createRouteDate(selectedYear, selectedMonth, selectedDate);
            try {
                Date nextDate = new RouteDetail().getNextVisitDate((Date) _routeCalendar.getTime().clone());

                int hours = nextDate.getHours();
                int minutes = nextDate.getMinutes();
                // The final true argument opens the time picker in 24-hour mode.
                TimePickerDialog dialog = new TimePickerDialog(
                        CustomerListActivity.this,
                        _timeSetListener,
                        hours,
                        minutes,
                        true);

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.startFrom), dialog);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Anuluj), (DialogInterface.OnClickListener) null);
                dialog.show();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

        }
    };

    private TimePickerDialog.OnTimeSetListener _timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            // Only the hour and minute are used later, and seconds are 0. In multi-selection mode
            // only the checked customers get visits. Otherwise every customer passing the current
            // filter or search does.
            _plannedTime = new Time(selectedHour, selectedMinute, 0);
            try {
                if (isMultiSelectionMode())
                    createVisitForCheckedCustomers();
                else
                    createVisitForFilterCustomers();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    private GregorianCalendar createRouteDate(int year, int month, int day) {
        // The picked date is set to 00:00:00.000. HOUR_OF_DAY, HOUR and AM_PM are all set to
        // midnight values, so the time fields do not disagree. The month is zero-based, as
        // DatePicker reports it.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(GregorianCalendar.YEAR, year);
        calendar.set(GregorianCalendar.MONTH, month);
        calendar.set(GregorianCalendar.DAY_OF_MONTH, day);
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calendar.set(GregorianCalendar.HOUR, 0);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);
        calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);
        return calendar;
    }

    private Date generateHourPlan(Date currentMax) throws Exception {
        Date currentDate = Cloner.clone(currentMax);
        currentDate.setHours(_plannedTime.getHours());
        currentDate.setMinutes(_plannedTime.getMinutes());
        currentDate.setSeconds(0);

        Date maxHourPlan = new RouteDetail().getNextVisitDate(Cloner.clone(_routeCalendar.getTime()));
        return (currentDate.getTime() < maxHourPlan.getTime()) ? maxHourPlan : currentDate;
    }

    private boolean isMultiSelectionMode() {
        // Reports false until initialize has created the adapter.
        if (adapter != null) {
            return adapter.isMultiSelectionMode();
        }
        return false;
    }

    private void createVisitForCheckedCustomers() throws Exception {

        final List<Customer> selectedItems = adapter.getSelectedItems();

        // With nothing checked, only an attention message with a back button is shown.
        if (selectedItems.size() == 0) {
            String text = getResources().getString(R.string.CNotChoosed);

            showMessageDialog(getResources().getString(R.string.AttensionDialogTitle),
                    text, null, WaproDictionary.BackButtonText, null);
            return;
        }
        // Visits are created only if the user confirms with the yes button. The message includes
        // the number of selected customers.
        OnClickListener listener = new OnClickListener() {
            @Override
            public boolean onClick(View view) throws Exception {
                createVisitsForCustomers(selectedItems);
                return true;
            }
        };

        String text = getResources().getString(R.string.creteVisitMsg) + selectedItems.size() + getResources().getString(R.string.creteVisitMsg2);

        showMessageDialog(getResources().getString(R.string.AttensionDialogTitle),
                text, listener,
                getResources().getString(R.string.TAK), null,
                getResources().getString(R.string.NIE), null);
    }

    private void createVisitForFilterCustomers() throws Exception {


        // Uses the adapter's filtered rows, so the visit list follows the active filter and
        // search.
        final List<Customer> filteredItems = adapter.getFilteredItems();

        if (filteredItems.size() == 0) {
            String text = getResources().getString(R.string.NoCustomers);

            showMessageDialog(getResources().getString(R.string.AttensionDialogTitle),
                    text, null, getResources().getString(R.string.BackButtonText), null);
            return;
        }
        OnClickListener listener = new OnClickListener() {
            @Override
            public boolean onClick(View view) throws Exception {
                createVisitsForCustomers(filteredItems);
                return true;
            }
        };

        // Same confirmation as for checked customers, with a different message ending,
        // creteVisitMsg3.
        String text = getResources().getString(R.string.creteVisitMsg) + filteredItems.size() + getResources().getString(R.string.creteVisitMsg3);

        showMessageDialog(getResources().getString(R.string.AttensionDialogTitle),
                text, listener,
                getResources().getString(R.string.TAK), null,
                getResources().getString(R.string.NIE), null);
    }

    private void createVisitsForCustomers(Iterable<Customer> selectedItems) throws Exception {
        // The first visit time is the picked date at the picked hour and minute. Each new visit
        // then moves this calendar forward, so visits are spaced evenly.
        Calendar calendar = (Calendar) _routeCalendar.clone();
        calendar.set(Calendar.HOUR_OF_DAY, _plannedTime.getHours());
        calendar.set(Calendar.MINUTE, _plannedTime.getMinutes());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Route route = Route.find(calendar.getTime());
        List<Route> createdRoutes = new ArrayList<>();
        List<RouteDetail> createdRouteDetails = new ArrayList<>();
        RouteDetail routeDetail;
        // Gap between new visits in minutes, from the RoutePlanHourIncrement parameter, with 15
        // used if it is not set.
        int planHourIncrement = ParameterManager.getInteger(ParameterType.RoutePlanHourIncrement, 15);

        try {
            for (Customer customer : selectedItems) {
                boolean needCreate = true;

                Calendar c = Calendar.getInstance();
                if (route != null)
                    c.setTime(route.getRouteDate());

                // The current route is reused while the calendar stays on its day and year. When
                // the calendar crosses into another day, for example a 23:50 start with a 15
                // minute gap giving 00:05 for the next visit, the route for the new day is looked
                // up. If there is none, it is obtained through findRoute with true and recorded as
                // created.
                if (route == null || c.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR) || c.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
                    route = Route.find(calendar.getTime());
                    if (route == null) {
                        route = RouteDetail.findRoute(calendar.getTime(), true);
                        createdRoutes.add(route);
                    }
                }

                // A customer who already has a detail in this route is skipped and uses no time
                // slot.
                routeDetail = RouteDetail.find(route.getRouteId(), customer.getCustomerId());
                if (routeDetail != null)
                    needCreate = false;

                if (needCreate) {
                    routeDetail = new RouteDetail();
                    routeDetail.setHourPlan(calendar.getTime());
                    routeDetail.setCustomerId(customer.getCustomerId());
                    routeDetail.setRouteKindId(customer.getRouteKindId());
                    routeDetail.setRoute(route);
                    // The customer's default contact (IsDefault=1) is read with a scalar query and
                    // set on the new detail.
                    Integer contactId = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT ContactId FROM dbo_CustomerContact WHERE IsDefault=1 AND CustomerId=" + customer.getCustomerId());
                    routeDetail.setContactId(contactId);

                    createdRouteDetails.add(routeDetail);
                    // Example: planned 09:00, gap 15, three new customers and one already
                    // scheduled. The three new customers get 09:00, 09:15 and 09:30, and the
                    // skipped one gets no slot.
                    calendar.add(Calendar.MINUTE, planHourIncrement);
                }
            }

        } catch (Exception ex) {
            // Any failure while building the lists is rethrown unchecked, and bulkPersist is then
            // not reached.
            throw new RuntimeException(ex);
        }

        // The collected routes and details are handed together to RouteRepository.bulkPersist on a
        // single background thread. When both lists are empty, no thread is started.
        if (!createdRoutes.isEmpty() || !createdRouteDetails.isEmpty()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                if (!createdRoutes.isEmpty() || !createdRouteDetails.isEmpty())
                    try {
                        new RouteRepository(null).bulkPersist(createdRoutes, createdRouteDetails);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

            });
            executor.shutdown();


        }
    }
    //#endregion

    //#region Filter
    private void onFilterRequested() {
        // Opens the filter drawer. The drawer listener's before-open hook lets the filter view
        // prepare itself.
        try {
            if (slidingDrawerFilter != null) {
                slidingDrawerFilter.setOpen(true, true);
                // handle case when drawer was opened after search.
                if (searchView != null && searchView.isShown() == true && searchView.getText().isEmpty()) {
                    clearSearch();
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Empties the search text and hides the view only if it was showing.
     */
    private void clearSearch() {
        if (searchView != null) {
            boolean isShown = searchView.isShown();
            searchView.clear();
            if (isShown) {
                showSearchView(false);
            }
        }
    }

    private void createFilterPanel() {
        List<IColumnInfo> columnsDataList = new ArrayList<IColumnInfo>();

        ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
        columnsDataFactory.createColumnsData(RepositoryType.CustomerList);
        // The filter panel is offered the same CustomerList columns as the sort dialog.
        for (IColumnInfo columnInfo : columnsDataFactory.getColumnsData().getColumnColumnInfoList()) {
            columnsDataList.add(columnInfo);
        }
        try {
            // The business combo filters are built before the view, so they can be passed to its
            // constructor along with the customer list and the drawer that hosts it.
            ArrayList<IControl> businesFilters = prepareBusinessFilters();
            filterView = new SimpleCustomerFilterView(
                    this,
                    columnsDataList,
                    customerList,
                    slidingDrawerFilter,
                    businesFilters);

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        slidingDrawerFilter.addContentView(filterView);
    }

//-----------------------------------------------//


    private ComboBox _customerClassificationFilter = null;

    /**
     * The three combo filters are kept as fields so onApplyFilter can read their selections. Their
     * value mappings, ClassificationId, CustomerTypeId and GroupId, are the keys handled in
     * filterDataSource.
     */
    private ComboBox _customerTypeFilter = null;

    private ComboBox _customerGroupFilter = null;

    /**
     * Builds the classification, customer type and price group combos. If one fails, the exception
     * is handled and the combos built so far are returned.
     */
    private ArrayList<IControl> prepareBusinessFilters() {
        ArrayList<IControl> businesFilters = new ArrayList<>();
        try {
            String label = getResources().getString(R.string.classification);
            _customerClassificationFilter =
                    BusinessFilterFactory.createComboFilter(
                            this,
                            RepositoryType.CustomerClassificationList,
                            label,
                            "Name",
                            "ClassificationId");

            businesFilters.add(_customerClassificationFilter);


            label = getResources().getString(R.string.custType);
            _customerTypeFilter =
                    BusinessFilterFactory.createCustomerTypeFilter(
                            this,
                            label,
                            "Name",
                            "CustomerTypeId");

            businesFilters.add(_customerTypeFilter);


            label = getResources().getString(R.string.PriceGr);
            _customerGroupFilter =
                    BusinessFilterFactory.createComboFilter(
                            this,
                            RepositoryType.CustomerGroupList,
                            label,
                            "Name",
                            "GroupId");

            businesFilters.add(_customerGroupFilter);

        } catch (LibraryException ex) {
            ExceptionHandler.handleException(ex);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);

        }

        // For each combo, reads the selected object and writes it into the filter view's business
        // map under that combo's value mapping. A selection becomes a Contains entry, and no
        // selection passes null for that mapping.
        onApplyFilter = new OnApplyFilter() {
            @Override
            public void applyFilter() throws Exception {
                Map<FilterOperation, FilterValue> filterData = null;

                ComboBoxManager manager = _customerClassificationFilter.getManager();
                Object classificationIdValue = manager.getSelectedObject();
                if (classificationIdValue != null) {
                    filterData = new HashMap<>();
                    filterData.put(FilterOperation.Contains, new FilterValue(classificationIdValue));
                }
                filterView.addOrUpdateBusinesFilterMap(manager.getValueMapping(), filterData);


                filterData = null;
                manager = _customerTypeFilter.getManager();
                Object customerTypeIdValue = manager.getSelectedObject();
                if (customerTypeIdValue != null) {
                    filterData = new HashMap<>();
                    filterData.put(FilterOperation.Contains, new FilterValue(customerTypeIdValue));
                }
                filterView.addOrUpdateBusinesFilterMap(manager.getValueMapping(), filterData);

                filterData = null;
                manager = _customerGroupFilter.getManager();
                Object groupIdValue = manager.getSelectedObject();
                if (groupIdValue != null) {
                    filterData = new HashMap<>();
                    filterData.put(FilterOperation.Contains, new FilterValue(groupIdValue));
                }
                filterView.addOrUpdateBusinesFilterMap(manager.getValueMapping(), filterData);

            }
        };

        return businesFilters;
    }

//-----------------------------------------------//

    public void applyFilters() throws Exception {
        // The spec is rebuilt only when plain or business filter values have changed. Business
        // selections are pushed first, so getFilterMap already contains them.
        if (filterView != null && (filterView.isFilterChanged() || filterView.isBusinessFilterChanged())) {

            if (filterView.isBusinessFilterChanged() && onApplyFilter != null) {
                onApplyFilter.applyFilter();
            }
            filterDataSource(filterView.getFilterMap());
            setItemsCountText();
        }

        // The filter view's child views are removed after every close, whether or not anything
        // changed.
        if (filterView != null) {
            filterView.removeAllViews();
        }
    }
    //endregion

    //region Filter methods
    public void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception {
        // A null map is an error and throws. An empty map leaves spec null, and that null is
        // stored as both the temporary and the active specification.
        if (filterMap == null)
            throw new LibraryException(getResources().getString(R.string.msgSortNull));

        Specification<Customer> spec = null;
        if (filterMap.size() > 0) {

            Map<FilterOperation, FilterValue> filterOperation = null;

            for (Map.Entry<String, Map<FilterOperation, FilterValue>> entry : filterMap.entrySet()) {
                filterOperation = entry.getValue();
                // Only each operation's value is used. The operation key itself does not affect
                // the spec, and each value is ANDed into the result.
                for (Map.Entry<FilterOperation, FilterValue> e : filterOperation.entrySet()) {


                    // A key with no matching case adds nothing to the spec.
                    switch (entry.getKey()) {
                        case "Name": {
                            spec = BoolOperations.addSpecification(spec, new CustomerNameSpecification((String) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "SystemId": {
                            spec = BoolOperations.addSpecification(spec, new CustomerSystemIdSpecification((String) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "City": {
                            Specification<Customer> s = null;

                            // The City value is a list of strings, ORed among themselves and then
                            // ANDed with the rest. For example, City ["A","B"] with Name "x" gives
                            // (city A or city B) and name x.
                            for (String s2 : (ArrayList<String>) e.getValue().getValue())
                                s = BoolOperations.addSpecification(s, new CustomerCitySpecification(s2), BoolOperations.BoolOperation.OR);
                            spec = BoolOperations.addSpecification(spec, s, BoolOperations.BoolOperation.AND);

                        }
                        break;
                        case "Address": {
                            spec = BoolOperations.addSpecification(spec, new CustomerAddressSpecification((String) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "NIP": {
                            spec = BoolOperations.addSpecification(spec, new CustomerNIPSpecification((String) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "PESEL": {
                            spec = BoolOperations.addSpecification(spec, new CustomerPESELSpecification((String) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "DistinguishFeature": {
                            spec = BoolOperations.addSpecification(spec, new CustomerDistinguishFeatureSpecification((String) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "ContactPerson": {
                            // Falls back to an empty map if the contact cache is being rebuilt.
                            Map<Integer, List<CustomerContact>> contactMap = (_customerContactsCache != null) ? _customerContactsCache : new HashMap<>();
                            spec = BoolOperations.addSpecification(spec, new CustomerContactPersonSpecification((String) e.getValue().getValue(), contactMap), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "ContactPhone": {
                            spec = BoolOperations.addSpecification(spec, new CustomerPhoneSpecification((String) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "ContactEmail": {
                            spec = BoolOperations.addSpecification(spec, new CustomerEmailSpecification((String) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        // Combo-based keys carry Integer ids taken from the selected combo
                        // objects.
                        case "ClassificationId": {
                            spec = BoolOperations.addSpecification(spec, new CustomerClassificationIdSpecification((Integer) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "CustomerTypeId": {
                            spec = BoolOperations.addSpecification(spec, new CustomerTypeIdSpecification((Integer) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                        case "GroupId": {
                            spec = BoolOperations.addSpecification(spec, new CustomerGroupIdSpecification((Integer) e.getValue().getValue()), BoolOperations.BoolOperation.AND);
                        }
                        break;
                    }
                }
            }
        }


        // The spec is stored as temporary, so search can AND onto it, and as active, which
        // replaces any search spec. The drawer close listener then re-runs a visible search.
        adapter.setSpecTemporary(spec);
        adapter.setSpecification(spec);
        setItemsCountText();
        sortData(1);
    }
    //endregion
//#endregion
}
