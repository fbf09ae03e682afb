/*
 * Shows the customer list in a MultiRowList with three combo filters and an index panel, and
 * serves two uses: picking one customer and returning it to the calling window, or browsing
 * customers, opening their cards and planning route visits for them. onCreate reads the window's
 * container data, builds the list and filters, and loads the rows; applying a filter calls
 * filterList, which reloads the rows with the chosen ids. Planning a visit runs as a chain of
 * callbacks: plannedVisit opens a date picker, _dateSetListener stores the day and opens a time
 * picker, _timeSetListener stores the hour and picks checked or filtered rows, and a confirmation
 * dialog finally calls createVisitsForCustomers. _routeCalendar and _plannedTime carry the picked
 * values between these steps. _isDataChanged is set whenever another window is started, and
 * onResume uses it to reload the list once.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataSource;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.core.content.res.ResourcesCompat;

import java.sql.Time;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

@Deprecated
public class CustomersListActivity extends BaseListActivity {

    /**
     * Hour and minute picked in the time dialog, with seconds zero; generateHourPlan reads it to
     * place the first new visit.
     */
    private Time _plannedTime;
    /**
     * Combo filters created in prepareBusinessFilters; filterList reads their selected ids to
     * build the reload criteria.
     */
    private ComboBox _customerClassificationFilter = null;
    private ComboBox _customerTypeFilter = null;
    private ComboBox _customerGroupFilter = null;
    /**
     * Midnight of the day picked in the date dialog. createVisitsForCustomers moves it forward one
     * day at a time when planned hours spill past the day, and the moved value stays in the field.
     */
    private GregorianCalendar _routeCalendar;
    /**
     * Menu item ids added in onPrepareOptionsMenu and matched in onOptionsItemSelected.
     */
    private final static int MenuCustomerAdd = 100;
    private final static int MenuPlannedVisit = 101;
    /**
     * Set when the customer card or customer edit window is started; onResume clears it and
     * reloads the list once on return.
     */
    private boolean _isDataChanged = false;
    /**
     * Taken from the container data in onCreate. When true, a click returns the customer to the
     * caller instead of opening its card, and the add and planned-visit menu items are not added.
     */
    private boolean _chooseCustomerMode = false;

    /**
     * In choose mode, the first selected row's CustomerId and Name go back in the result Intent
     * and the activity finishes. Otherwise, single selection opens the customer card, and
     * multi-selection only refreshes the adapter.
     */
    private OnItemClicked _onItemClicked = new OnItemClicked() {
        public void itemClicked(int position) throws Exception {

            if (_chooseCustomerMode) {
                List<DataRow> dataRows = _listView.getSelectedItems();
                // With no row selected the click does nothing and the activity stays open.
                if (dataRows.size() > 0) {
                    DataRow dataRow = dataRows.get(0);
                    final Integer customerId = dataRow.getValueAsInt("CustomerId");
                    final String customerName = dataRow.getValueAsString("Name");

                    Intent result = new Intent().putExtra("CustomerId", customerId).putExtra("Name", customerName);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            } else {
                if (!isMultiSelectionMode()) {
                    showCustomerCard();
                } else {
                    CustomersListActivity.this._listView.refreshAdapter();
                }
            }
        }
    };

    /**
     * Steps run in a set order. The container data is read first, because it decides choose mode
     * and the list's context data. The list is created before multi-selection, filters and data
     * are attached to it, and sorting by Name comes after initializeList has loaded the rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setWindowTitle(getResources().getString(R.string.customers));
        EntityData contextData = null;
        try {
            // The EntityData stored for this window carries a ChooseCustomerMode flag and a nested
            // ContextData under the Customer entity; when nothing is stored, contextData stays
            // null and is passed on as null.
            contextData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.CustomersList.getValue());
            if (contextData != null) {
                Entity entity = new Entity(EntityType.Customer.getValue());
                _chooseCustomerMode = (Boolean) contextData.getValue(entity, "ChooseCustomerMode");
                // The nested value replaces the outer EntityData, so initializeList receives only
                // the inner context data.
                contextData = (EntityData) contextData.getValue(entity, "ContextData");
            }
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.customers_list, null));
        final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.customerListMainLayout);
        _listView = new MultiRowList(this, BinaryService.getInstance(), ListType.Normal, false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _listView.setLayoutParams(layoutParams);
        mainLayout.addView(_listView);
        _listView.setOnItemClicked(_onItemClicked);

        try {
            // Multi-selection is switched on here; the click handler and _timeSetListener then
            // branch on isMultiSelectionMode to choose their behaviour.
            enabledMultiSelection(true);
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        }

        // Must run after _listView exists, because the filter combos are added to the list as
        // controls.
        prepareBusinessFilters();
        ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
        columnsDataFactory.createColumnsData(RepositoryType.CustomerList);

        ColumnsData columnsData = columnsDataFactory.getColumnsData();
        // The column layout comes from ColumnsDataFactory for the same CustomerList repository
        // that supplies the rows.
        initializeList(new RepositoryIdentity(RepositoryType.CustomerList.getValue()), 1, columnsData, contextData);
        sort("Name", SortDirection.Ascending);


        IndexPanel indexPanel = new IndexPanel(this, _listView);
        displayIndex(indexPanel);
    }

    /**
     * Reloads only after a card or edit window was started from here. The flag is cleared before
     * the reload, so a failure is reported once and not retried on every later resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (_isDataChanged) {
            _isDataChanged = false;
            try {
                EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.CustomersList.getValue());
                Integer addedCustomerId = null;
                if (entityData != null) {
                    // A CustomerId left under the Customer entity in this window's container data
                    // is taken as a newly added customer to scroll to after the reload.
                    addedCustomerId = (Integer) entityData.getValue(new Entity(EntityType.Customer.getValue()), "CustomerId");
                }

                // Passing null applies no Name filter, only the combo selections.
                filterList(null);

                if (addedCustomerId != null) {
                    int newItemId = getAddedRowItemId(addedCustomerId);
                    // getAddedRowItemId returns -1 when the customer is not among the reloaded
                    // rows, and then no scrolling happens.
                    if (newItemId > -1) {
                        this._listView.scrollToItemId(newItemId);
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }

        // Regardless of the reload, the options menu is opened 100 ms later when the app
        // preference Open_ConsumerAndProduct_List_Options_Menu is true; it defaults to false.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                boolean openMenuCallback = Application.getInstance().getApplication().getAppConfigurationPrefs()
                        .getValue("Open_ConsumerAndProduct_List_Options_Menu", false);
                if (openMenuCallback) {
                    openOptionsMenu();
                }
            }
        };

        handler.postDelayed(r, 100);
    }


    /**
     * Walks the rows from fullIterator and stops at the first row whose CustomerId equals
     * addedCustomerId, skipping rows with a null id. For example, with ids 5, 7 and 9 and a target
     * of 7, it returns the second row's item id and never reads the third row. It returns -1 when
     * there are no rows or no match.
     */
    private Integer getAddedRowItemId(Integer addedCustomerId) throws NumberFormatException, LibraryException {

        int itemId = -1;
        final DataRowCollection dataRowCollection = _listView.getDataSource().getDataRowCollection();
        if (dataRowCollection != null) {
            final Iterator<DataRow> iterator = dataRowCollection.fullIterator();
            // The itemId <= -1 test ends the loop as soon as a match has set a non-negative item
            // id.
            while (iterator.hasNext() && itemId <= -1) {
                DataRow dr = iterator.next();
                Integer customerId = dr.getValueAsInt("CustomerId");
                if ((customerId != null) && (customerId.compareTo(addedCustomerId) == 0)) {
                    itemId = dr.getItemId();
                }
            }
        }
        return itemId;
    }

    /**
     * Each combo shows the Name column and yields, as its selected value, the id column that
     * filterList later passes as a criterion: ClassificationId, CustomerTypeId or GroupId. If
     * creating a combo throws, the error is reported and the apply-filter listener is still
     * attached.
     */
    private void prepareBusinessFilters() {
        try {
            final String classification = getResources().getString(R.string.classification);
            final String customType = getResources().getString(R.string.custType);
            final String priceLavel = getResources().getString(R.string.PriceGr);
            _customerClassificationFilter = BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerClassificationList, classification, "Name", "ClassificationId");
            _listView.addControl(_customerClassificationFilter, new ControlLayoutInfo(0, 2));
            _customerTypeFilter = BusinessFilterFactory.createCustomerTypeFilter(this, customType, "Name", "CustomerTypeId");
            _listView.addControl(_customerTypeFilter, new ControlLayoutInfo(1, 2));
            _customerGroupFilter = BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerGroupList, priceLavel, "Name", "GroupId");
            _listView.addControl(_customerGroupFilter, new ControlLayoutInfo(2, 2));
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        // Applying the filters reloads the list from the combo selections only, with no Name
        // filter.
        _listView.setOnApplyFilter(new OnApplyFilter() {
            @Override
            public void applyFilter() throws Exception {
                filterList(null);
            }
        });
    }

    /**
     * Loads the Customer for the first selected row. When its warning flag is true and the warning
     * text is not blank, the warning is shown in a dialog and the card opens only after OK is
     * pressed; otherwise the card opens at once. With no selection nothing happens.
     */
    private void showCustomerCard() throws Exception {
        List<DataRow> dataRows = _listView.getSelectedItems();
        if (dataRows.size() > 0) {

            DataRow dataRow = dataRows.get(0);
            final Customer customer = Customer.find(dataRow.getValueAsInt("CustomerId"));
            if ((customer.isShowWarning() != null) && (customer.isShowWarning()) && (customer.getWarning() != null) && (customer.getWarning().trim().length() > 0)) {
                String warning = customer.getWarning().trim();
                if (warning.length() > 0) {
                    showMessageDialog(WaproDictionary.WarningDialogTitle, warning, new OnClickListener() {
                        @Override
                        public boolean onClick(View view) {
                            showCustomerCard(customer);
                            return true;
                        }
                    }, getResources().getString(R.string.OKButtonText), R.drawable.ico_warning);
                }
            } else {
                showCustomerCard(customer);
            }
        }
    }

    /**
     * The card window reads its input from container data, so the customer and its review settings
     * are registered under the CustomerCard window id before the window is started. The review
     * settings are IsReview true, a title, StepsCount 4 and CurrentStepIndex 3.
     */
    private void showCustomerCard(Customer customer) {
        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        EntityData contextData = new EntityData();
        Entity entity = new Entity(EntityType.Customer.getValue());
        contextData.addEntityElement(entity, customer);
        contextData.setValue(entity, "IsReview", true);
        contextData.setValue(entity, "Title", getString(R.string.CustomerReviewTitle));
        contextData.setValue(entity, "StepsCount", 4);
        contextData.setValue(entity, "CurrentStepIndex", 3);

        application.addContainerData(WindowType.CustomerCard.getValue(), contextData);

        application.startActivity(WindowType.CustomerCard);
        // On return, onResume sees this flag and reloads the list, so changes made in the card
        // show up.
        _isDataChanged = true;
    }

    /**
     * Items are changed only when the base class allows the menu. In choose mode, item 1003 is
     * removed when the menu holds exactly four items. Otherwise, the add-customer item (tinted
     * white, shown as an action if room allows) and the planned-visit item are appended in group
     * 1. The method returns true in every case.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (super.onPrepareOptionsMenu(menu)) {
            if (_chooseCustomerMode) {
                if (menu.size() == 4)
                    menu.removeItem(1003);
            } else {
                MenuItem item = menu.add(1, MenuCustomerAdd, Menu.NONE, getResources().getString(R.string.MenuCustomerAddLabel));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                Drawable ico = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null).mutate();
                item.setIcon(BinaryService.getInstance().setTint(ico, Color.WHITE));
                menu.add(1, MenuPlannedVisit, Menu.NONE, getResources().getString(R.string.MenuPlannedVisitLabel))
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_copy_move, null));
            }
        }
        return true;
    }

    /**
     * Handles the two items added here and passes any other item to the base class. An exception
     * from either action is reported, and the method then returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        try {
            switch (item.getItemId()) {
                case MenuCustomerAdd:
                    addCustomer();
                    result = true;
                    break;
                case MenuPlannedVisit:
                    plannedVisit();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            result = false;
        }
        return result;
    }

    /**
     * Opens a date picker set to today. The positive button uses the dialog itself as its click
     * listener, so pressing it delivers the date to _dateSetListener; the negative button has no
     * listener and only closes the dialog.
     */
    private void plannedVisit() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH);
        int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, _dateSetListener, year, month, day);

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence) getResources().getString(R.string.startFrom), datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence) getResources().getString(R.string.Anuluj), (DialogInterface.OnClickListener) null);
        datePickerDialog.show();
    }

    /**
     * Stores the picked time and then plans visits either for the checked rows, in multi-selection
     * mode, or for every row passing the current filter.
     */
    private TimePickerDialog.OnTimeSetListener _timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            _plannedTime = new Time(hourOfDay, minute, 0);
            try {
                if (CustomersListActivity.this.isMultiSelectionMode()) {
                    createVisitForCheckedCustomers();
                } else {
                    createVisitForFilterCustomers();
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Stores midnight of the picked day. The time picker opens in 24-hour format, preset to the
     * hour and minute of the next visit date that RouteDetail reports for that day.
     */
    DatePickerDialog.OnDateSetListener _dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            _routeCalendar = createRouteDate(year, month, day);
            try {
                Date d = (new RouteDetail()).getNextVisitDate((Date)_routeCalendar.getTime().clone());
                int hours = d.getHours();
                int minutes = d.getMinutes();

                TimePickerDialog tpd = new TimePickerDialog(CustomersListActivity.this, CustomersListActivity.this._timeSetListener, hours, minutes, true);
                tpd.setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence) getResources().getString(R.string.startFrom), tpd);
                tpd.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence) getResources().getString(R.string.Anuluj), (DialogInterface.OnClickListener) null);
                tpd.show();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * The month is zero-based, as the date picker delivers it. HOUR_OF_DAY, HOUR and AM_PM are all
     * set so that both hour fields agree on midnight, and the lower fields are zeroed to give an
     * exact day start.
     */
    private GregorianCalendar createRouteDate(int year, int month, int day) {
        GregorianCalendar routeDate = new GregorianCalendar();
        routeDate.set(GregorianCalendar.YEAR, year);
        routeDate.set(GregorianCalendar.MONTH, month);
        routeDate.set(GregorianCalendar.DAY_OF_MONTH, day);
        routeDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
        routeDate.set(GregorianCalendar.HOUR, 0);
        routeDate.set(GregorianCalendar.MINUTE, 0);
        routeDate.set(GregorianCalendar.SECOND, 0);
        routeDate.set(GregorianCalendar.MILLISECOND, 0);
        routeDate.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);
        return routeDate;
    }

    /**
     * Copies d and sets it to the planned hour and minute, then returns whichever is later: that
     * time or RouteDetail's next visit date for the route day. For example, with 08:00 planned and
     * a next visit date of 10:30, it returns 10:30; with 12:00 planned, it returns 12:00. Cloner
     * copies keep d and the calendar unchanged.
     */
    private Date generateHourPlan(final Date d) throws Exception {
        Date hourPlan = Cloner.clone(d);
        hourPlan.setHours(_plannedTime.getHours());
        hourPlan.setMinutes(_plannedTime.getMinutes());
        hourPlan.setSeconds(0);
        Date nextVisitDate = (new RouteDetail()).getNextVisitDate(Cloner.clone(this._routeCalendar.getTime()));
        if (hourPlan.getTime() < nextVisitDate.getTime()) {
            hourPlan = nextVisitDate;
        }
        return hourPlan;
    }

    /**
     * True when hourPlan is at or after midnight of the day after the route day. For route day D,
     * D+1 00:00 gives true and D 23:59 gives false. The calendar is cloned so that _routeCalendar
     * itself does not move.
     */
    private boolean isPastRouteDay(Date hourPlan) {
        GregorianCalendar nextDay = (GregorianCalendar) _routeCalendar.clone();
        nextDay.add(GregorianCalendar.DAY_OF_MONTH, 1);
        return !hourPlan.before(nextDay.getTime());
    }

    /**
     * A customer is skipped when a RouteDetail already links it to the route of the originally
     * picked day or to the route of the current day. The first new visit is timed by
     * generateHourPlan, and each later one by RouteDetail.createNewRouteDetail for the current
     * day. With an empty input, no route is created or persisted.
     */
    private void createVisitsForCustomers(Iterable<DataRow> dataRowCollection) throws Exception {

        // Looked up once, so this duplicate check always refers to the day picked in the dialog,
        // even after _routeCalendar has moved on.
        Route route = Route.find(_routeCalendar.getTime());
        boolean firstVisit = true;
        Route firstRoute = Route.find(_routeCalendar.getTime());

        for (DataRow dr : dataRowCollection) {
            // The route for the current day is created and persisted by RouteDetail.findRoute(...,
            // true) only when a row is actually processed and no route exists yet.
            if (firstRoute == null) {
                firstRoute = RouteDetail.findRoute(_routeCalendar.getTime(), true);
                firstRoute.persist();
            }

            Integer customerId = dr.getValueAsInt("CustomerId");

            boolean isRouteDetailFind = true;
            if (route != null) {
                RouteDetail routeDetail = RouteDetail.find(route.getRouteId(), customerId);
                if (routeDetail != null) {
                    isRouteDetailFind = false;
                }
            }

            if (isRouteDetailFind) {
                RouteDetail routeDetailFirstRoute = RouteDetail.find(firstRoute.getRouteId(), customerId);
                if (routeDetailFirstRoute != null) {
                    isRouteDetailFind = false;
                }
            }

            if (isRouteDetailFind) {
                boolean chng = false;
                RouteDetail rd = null;
                if (firstVisit) {
                    rd = new RouteDetail();
                    rd.setHourPlan(generateHourPlan(_routeCalendar.getTime()));
                    firstVisit = false;
                } else {
                    rd = RouteDetail.createNewRouteDetail(_routeCalendar.getTime());
                }

                // Move on to the next day while the planned hour falls past the current route day
                while (isPastRouteDay(rd.getHourPlan())) {
                    chng = true;
                    // Moving the day also switches firstRoute, so later rows in the same call are
                    // checked against and added to the new day's route.
                    _routeCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
                    firstRoute = Route.find(_routeCalendar.getTime());
                    if (firstRoute == null) {
                        firstRoute = RouteDetail.findRoute(_routeCalendar.getTime(), true);
                        firstRoute.persist();
                    }
                    rd = RouteDetail.createNewRouteDetail(_routeCalendar.getTime());
                }

                // Without a day change, duplicates were already ruled out above. After a change,
                // the customer is saved only if it is not yet on the new day's route.
                if (!chng || RouteDetail.find(firstRoute.getRouteId(), customerId) == null) {
                    rd.setCustomerId(customerId);
                    Integer routeKindId = dr.getValueAsInt("RouteKindId");
                    // Rows without a RouteKindId get route kind 1.
                    if (routeKindId == null) {
                        routeKindId = 1;
                    }
                    rd.setRouteKindId(routeKindId);

                    rd.setRouteId(firstRoute.getRouteId());

                    // The visit's contact is the customer's contact marked IsDefault=1, fetched
                    // with one scalar query per customer.
                    Integer contactId =
                            (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT ContactId FROM dbo_CustomerContact WHERE IsDefault=1 AND CustomerId=" + customerId);
                    rd.setContactId(contactId);

                    rd.persist();
                }

            }
        }
    }

    /**
     * With nothing checked, only a notice with a back button is shown and no visits are created.
     * Otherwise, a yes/no confirmation states the count, built as the first message text, then the
     * number, then the second text.
     */
    private void createVisitForCheckedCustomers() throws Exception {
        List<DataRow> selectedItems = _listView.getSelectedItems();
        if (selectedItems.size() == 0) {
            String msg = getResources().getString(R.string.CNotChoosed);
            showMessageDialog(WaproDictionary.AttensionDialogTitle, msg, null, WaproDictionary.BackButtonText, null);
            return;
        }

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public boolean onClick(View view) throws Exception {
                // The selection is read again when Yes is pressed, not taken from the list
                // captured above.
                createVisitsForCustomers(_listView.getSelectedItems());
                return true;
            }
        };

        String msg = this.getResources().getString(R.string.creteVisitMsg) + selectedItems.size() + this.getResources().getString(R.string.creteVisitMsg2);
        showMessageDialog(WaproDictionary.AttensionDialogTitle, msg, onClickListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), null);
    }

    /**
     * Counts the rows passing the current filter by walking filteredIterator; when the count is
     * zero, or any link from data source to rows is null, nothing is shown. The Yes handler
     * fetches the rows again and passes that filtered iteration to createVisitsForCustomers.
     */
    private void createVisitForFilterCustomers() throws Exception {

        final IDataSource dataSource = _listView.getDataSource();
        if (dataSource != null) {
            final IData items = dataSource.getItems();
            if (items != null) {
                DataTable data = items.getData();
                if (data != null) {
                    DataRowCollection rows = data.getRows();
                    if (rows != null) {
                        int rowCount = 0;
                        for (Object row : rows.filteredIterator()) {
                            rowCount++;
                        }

                        if (rowCount > 0) {
                            OnClickListener onClickListener = new OnClickListener() {
                                @Override
                                public boolean onClick(View view) throws Exception {
                                    final IDataSource dataSource = _listView.getDataSource();
                                    if (dataSource != null) {
                                        final IData items = dataSource.getItems();
                                        if (items != null) {
                                            DataTable data = items.getData();
                                            if (data != null) {
                                                DataRowCollection rows = data.getRows();
                                                if (rows != null) {
                                                    createVisitsForCustomers(rows.filteredIterator());
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }
                            };

                            // Same message layout as for checked customers, but closed with the
                            // third message text.
                            String msg = this.getResources().getString(R.string.creteVisitMsg) + rowCount + this.getResources().getString(R.string.creteVisitMsg3);
                            showMessageDialog(WaproDictionary.AttensionDialogTitle, msg, onClickListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), null);
                        }
                    }
                }
            }
        }

    }

    /**
     * The edit window opens only when the access definition for KKontrahenci with range KDodawanie
     * allows it. Otherwise, the text that the check wrote into informationMessage is shown as a
     * toast.
     */
    private void addCustomer() throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer informationMessage = new StringBuffer();
        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, informationMessage)) {
            ((WaproMobileApplication) getApplication()).startActivity(WindowType.CustomerEdit);
            // Makes onResume reload the list and scroll to a newly added customer when one is
            // reported.
            _isDataChanged = true;
        } else {
            showToast(informationMessage.toString());
        }
    }

    /**
     * Only combos with a non-null selection add a criterion, so with all three empty the list
     * reloads unfiltered. Sorting follows the reload so the current order is applied to the new
     * rows. A non-null chooseGroupId then narrows the rows to those whose Name contains that text.
     */
    private void filterList(String chooseGroupId) throws LibraryException, Exception {
        EntityData entityData = new EntityData();
        Entity entity = new Entity(EntityType.Customer.getValue());
        Object selectedObject = _customerClassificationFilter.getManager().getSelectedObject();
        if (selectedObject != null) {
            entityData.setValue(entity, "ClassificationId", selectedObject);
        }

        selectedObject = _customerTypeFilter.getManager().getSelectedObject();
        if (selectedObject != null) {
            entityData.setValue(entity, "CustomerTypeId", selectedObject);
        }

        selectedObject = _customerGroupFilter.getManager().getSelectedObject();
        if (selectedObject != null) {
            entityData.setValue(entity, "GroupId", selectedObject);
        }

        _listView.refresh(entityData);
        _listView.sort();

        if (chooseGroupId != null) {
            final FilterValue filterValue = new FilterValue(chooseGroupId);
            _listView.setFilterValue("Name", FilterOperation.Contains, filterValue);
            _listView.filter();
        }
    }
}
