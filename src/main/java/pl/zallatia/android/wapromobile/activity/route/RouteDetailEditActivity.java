/*
 * Creates or edits one route detail through a one-step wizard whose controls are bound directly to
 * _routeDetail. onCreate reads the data the opener left under the RouteDetailEdit window key, then
 * either loads an existing detail or creates a new one. Only after that does it build the step:
 * customer, route kind, planned hour, remarks and contact. The customer and contact buttons open
 * other activities, and onActivityResult feeds their results back into _routeDetail and reloads
 * the combos. The wizard's save goes through checkRouteDetail, which may stop at a warning dialog
 * or save and close.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;

public class RouteDetailEditActivity extends BaseEditActivity {

    /**
     * Created in initializeWizard before any step exists; onCreate later adds the single step and
     * calls afterInitialize on it.
     */
    private Wizard _wizard;

    /**
     * Every control in the step reads and writes this object, so it must be assigned before
     * createBaseStep runs; if loading throws, it stays null and the calls on it inside
     * createBaseStep fall into that method's catch.
     */
    private RouteDetail _routeDetail;
    /**
     * Kept as a field so the refresh methods and onActivityResult can reload it; the refresh
     * methods skip their work while it is still null.
     */
    private ComboBox _routedetailCustomerCombo;
    /**
     * Enabled only while the detail has a customer; it is reloaded whenever the customer selection
     * changes.
     */
    private ComboBox _routedetailContactCombo;

    /**
     * Save does not write at once: checkRouteDetail decides between a warning dialog and
     * saveRouteDetail.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            checkRouteDetail();
        }
    };

    /**
     * Clears the wizard and closes the screen whatever isValid says; nothing is saved on this
     * path.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean isValid) {
            _wizard.clear();
            finish();
        }
    };

    /**
     * Marks results coming back from the customer editor, so onActivityResult reads NewCustomerId
     * instead of CustomerId.
     */
    private final static int CustomerRequestCode = 110110;

    /**
     * Opens the customer editor only when the access definition allows adding customers; otherwise
     * the message filled in by the check is shown as a long toast.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = view -> {
        try {
            AccessDefinitionRepository btsr = new AccessDefinitionRepository(null);
            StringBuffer message = new StringBuffer();

            if (btsr.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, message)) {
                WaproMobileApplication app = (WaproMobileApplication) getApplication();
                app.startActivityForResult(this, WindowType.CustomerEdit, CustomerRequestCode);
            } else {
                Toast.makeText(RouteDetailEditActivity.this, message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    /**
     * Delegates to addCustomerContact, which refuses to open the contact editor until a customer
     * is chosen.
     */
    private final android.view.View.OnClickListener _onClickButtonNewContact = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            addCustomerContact();
        }
    };

    /**
     * OK handler of the customer-warning dialog: accepting the warning saves the detail and
     * finishes the activity.
     */
    private ZallaTia.Controls.Dialog.OnClickListener _saveListener = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View v) throws Exception {
            saveRouteDetail();

            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The wizard is built first, then _routeDetail is resolved, and only then the step,
        // because the step's controls bind to _routeDetail.
        super.onCreate(savedInstanceState);

        setWindowTitle(getResources().getString(R.string.RDRouteDetailEditTitle));
        initializeWizard();

        GregorianCalendar dateTime = null;

        try {
            Application appInstance = Application.getInstance();
            WaproMobileApplication application = (WaproMobileApplication) appInstance.getApplication();
            // Defaults to the application's current date; a Date value passed by the opener
            // replaces only its year, month and day.
            dateTime = new GregorianCalendar();
            dateTime.setTime(application.getCurrentDate());

            Integer routeId = null;
            Integer customerId = null;

            // Each key is read only when present for the RouteDetail entity, so a missing key
            // leaves routeId or customerId null.
            EntityData data = (EntityData) ((WaproMobileApplication) getApplication())
                    .getContainerData(WindowType.RouteDetailEdit.getValue());
            if (data != null) {
                Entity entity = new Entity(EntityType.RouteDetail.getValue());
                if (data.isEntityValueFromDataCollection("RouteId", entity)) {
                    routeId = (Integer) data.getValue(entity, "RouteId");
                }

                if (data.isEntityValueFromDataCollection("CustomerId", entity)) {
                    customerId = (Integer) data.getValue(entity, "CustomerId");
                }

                if (data.isEntityValueFromDataCollection("Date", entity)) {
                    Date date = (Date) data.getValue(entity, "Date");
                    // Date.getYear counts from 1900 and getMonth is zero-based like
                    // GregorianCalendar's month field, so adding 1900 is enough; the hour and
                    // minute of the current date are kept.
                    dateTime.set(date.getYear() + 1900, date.getMonth(), date.getDate());
                }
            }

            // A RouteId means editing: the detail is looked up by route and customer, and its
            // Route is attached afterwards. Without a RouteId a new detail is created on the
            // resolved date.
            if (routeId != null) {
                _routeDetail = RouteDetail.find(routeId, customerId);
                _routeDetail.setRoute(Route.find(routeId));
            } else {
                _routeDetail = RouteDetail.createNewRouteDetail(dateTime.getTime());
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        try {
            // The whole form is this one step, placed at layout position 1.
            Step baseStep = createBaseStep();
            _wizard.addControl(baseStep, new ControlLayoutInfo(1, null));

            // Called after the step is added so the wizard works with its final set of controls.
            _wizard.afterInitialize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void initializeWizard() {
        // A vertical, full-size container holding only the wizard becomes the content view.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        linearLayout.addView(_wizard);

        setContentView(linearLayout);
    }

    private Step createBaseStep() {
        // Title and subtitle of the step both use the same string resource.
        Step baseStep = WizardHelper.createStep(this, getResources().getString(R.string.RDStepBaseTitle), getResources().getString(R.string.RDStepBaseTitle));

        try {
            EntityData getEmployeesData;
            final Panel baseDetailPanel = WizardHelper.createGroupPanel(this);
            // The two lists run in parallel: the filter at index i works on the field name at
            // index i, so add to both together.
            List<IControl> predefinedFilters = new ArrayList<IControl>();
            List<String> predefinedFiltersField = new ArrayList<String>();

            predefinedFilters.add(BusinessFilterFactory.createComboFilter(this,
                    RepositoryType.CustomerClassificationList,
                    getResources().getString(R.string.RDFilterCustomerClassificationLabel),
                    "Name",
                    "ClassificationId"));
            predefinedFiltersField.add("ClassificationId");

            predefinedFilters.add(BusinessFilterFactory.createCustomerTypeFilter(this,
                    getResources().getString(R.string.RDFilterCustomerTypeLabel),
                    "Name",
                    "CustomerTypeId"));
            predefinedFiltersField.add("CustomerTypeId");

            predefinedFilters.add(BusinessFilterFactory.createComboFilter(this,
                    RepositoryType.CustomerGroupList,
                    getResources().getString(R.string.RDFilterCustomerGroupLabel),
                    "Name",
                    "GroupId"));
            predefinedFiltersField.add("GroupId");

            // Customers in the picker are sorted by Name, ascending.
            List<SortSpecification> customerSortSpecifications = new ArrayList<SortSpecification>();
            customerSortSpecifications.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));
            Entity customerEntity = new Entity(EntityType.Customer.getValue());
            // Despite its name, this holds the Customer entity with DeleteProposal set to false,
            // and it is handed to CustomerChooseListener.
            getEmployeesData = new EntityData();
            getEmployeesData.setValue(customerEntity, "DeleteProposal", false);

            // True only while the detail has no customer yet; it is passed as the last argument of
            // the customer combo.
            boolean isCustomer = _routeDetail.getCustomerId() == null;

            _routedetailCustomerCombo =
                    WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl
                            (this,
                                    baseDetailPanel,
                                    2,
                                    _routeDetail,
                                    "CustomerId",
                                    RepositoryType.CustomerList,
                                    getResources().getString(R.string.CustomerLabel),
                                    "Name",
                                    "CustomerId",
                                    EntityType.Customer,
                                    true,
                                    predefinedFilters,
                                    predefinedFiltersField,
                                    null,
                                    customerSortSpecifications,
                                    true,
                                    getString(R.string.addNewCustTxt),
                                    _onClickButtonNewCustomer,
                                    isCustomer);

            // Clearing is off, so a chosen customer cannot be blanked from the combo.
            _routedetailCustomerCombo.setEnableClear(false);

            // Tapping the combo starts the customer chooser; its result returns with
            // CustomerChooseListener.CustomerChooseCode and is handled in onActivityResult.
            CustomerChooseListener chooseListener = new CustomerChooseListener(RouteDetailEditActivity.this, getEmployeesData);
            _routedetailCustomerCombo.setOnClickListener(chooseListener);
            // A detail that already has a customer, for example one loaded for editing, keeps it
            // locked.
            _routedetailCustomerCombo.setEnabled(_routeDetail.getCustomerId() == null);

            // Route kind and planned hour stay editable only while the visit status is
            // NotCommenced.
            RouteDetailStatus status = RouteDetailStatus.getStatus(_routeDetail.getStatus());

            ComboBox routeKindCombo = WizardHelper.
                    addRepositoryComboBoxControl
                            (this,
                                    baseDetailPanel,
                                    1,
                                    _routeDetail,
                                    "RouteKindId",
                                    RepositoryType.RouteKindList,
                                    getResources().getString(R.string.RDRouteKindLabel),
                                    "RouteName",
                                    "RouteKindId",
                                    true,
                                    null,
                                    status == RouteDetailStatus.NotCommenced);

            routeKindCombo.setEnableClear(false);

            WizardHelper.addDateTimePickerViewControl
                    (this,
                            baseDetailPanel,
                            2,
                            _routeDetail,
                            "HourPlan",
                            getResources().getString(R.string.RDHourPlanLabel),
                            true,
                            status == RouteDetailStatus.NotCommenced
                    ).refreshDrawableState();

            // Remarks are limited to 500 characters.
            WizardHelper.
                    addMultiLineTextBoxControl
                            (this,
                                    baseDetailPanel,
                                    4,
                                    _routeDetail,
                                    "Remarks",
                                    getResources().getString(R.string.RDRemarksLabel),
                                    3,
                                    false).setMaxLength(500);

            // The contact list is filtered by the detail's CustomerId as it stands now; later
            // customer changes reload it through refreshroutedetailComboBoxContact.
            EntityData entityData = new EntityData();
            entityData.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", _routeDetail.getCustomerId());
            _routedetailContactCombo =
                    WizardHelper.addRepositoryComboBoxWithButtonControl(this,
                            baseDetailPanel,
                            0,
                            _routeDetail,
                            "ContactId",
                            RepositoryType.CustomerContactList,
                            getResources().getString(R.string.RDContactLabel),
                            "Name",
                            "ContactId",
                            false,
                            getResources().getString(R.string.RDButtonContactLabel),
                            entityData,
                            _onClickButtonNewContact);

            _routedetailContactCombo.setEnableClear(true);
            // Without a customer there are no contacts to filter, so the combo stays disabled.
            _routedetailContactCombo.setEnabled(_routeDetail.getCustomerId() != null);
            // On a customer change, the contact list is reloaded for the new customer with a null
            // id, so ContactId is not set. After that, the combo's enabled state is updated even
            // if the reload failed.
            _routedetailCustomerCombo.addOnSelectedChanged(new OnSelectedChanged() {
                @Override
                public void selectedChanged() throws LibraryException {
                    try {
                        refreshroutedetailComboBoxContact(null);
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                    _routedetailContactCombo.setEnabled(_routeDetail.getCustomerId() != null);
                }
            });

            // Any exception while building the controls is handled here, and the step is still
            // returned, possibly with no panel added.
            baseStep.addControl(baseDetailPanel,
                    new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return baseStep;
    }

    private void addCustomerContact() {
        // The contact editor receives the customer through container data. Its result comes back
        // under the ROUTE_CONTACT request code.
        if (_routeDetail.getCustomerId() != null) {
            WaproMobileApplication application = Application.getInstance().getApplication();

            EntityData data = new EntityData();
            data.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", _routeDetail.getCustomerId());
            application.addContainerData(WindowType.CustomerContactEdit.getValue(), data);

            application.startActivityForResult(this, WindowType.CustomerContactEdit, FakeStepType.ROUTE_CONTACT.getValue());
        } else {
            showToast(getResources().getString(R.string.msgChooseCustomerFirst));
        }
    }

    /**
     * Reloads the customer list using the detail's current CustomerId, and only then stores
     * customerId when it is non-null. onActivityResult sets the id first, so both steps use the
     * same value.
     */
    public void refreshroutedetailComboBoxCustomer(Integer customerId) throws Exception {
        if (_routedetailCustomerCombo != null) {
            EntityData entityData = new EntityData();
            entityData.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", _routeDetail.getCustomerId());
            _routedetailCustomerCombo.getManager().refresh(entityData);

            if (customerId != null) {
                _routeDetail.setCustomerId(customerId);
            }
        }
    }

    /**
     * Same pattern as the customer refresh: reload the contacts for the current customer, then
     * store contactId if one is given; null only reloads.
     */
    public void refreshroutedetailComboBoxContact(Integer contactId) throws Exception {
        if (_routedetailContactCombo != null) {
            EntityData entityData = new EntityData();
            entityData.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", _routeDetail.getCustomerId());
            _routedetailContactCombo.getManager().refresh(entityData);

            if (contactId != null) {
                _routeDetail.setContactId(contactId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The chooser and the customer editor are handled the same way; only the extra's key
            // differs. Cancelled results leave the detail unchanged.
            if (requestCode == CustomerChooseListener.CustomerChooseCode || requestCode == CustomerRequestCode) {
                if (resultCode != Activity.RESULT_OK)
                    return;

                // Stays 0 when no intent is returned, or becomes -1 when the extra is missing.
                // Neither passes the > 0 test, so the customer is left as it was. A new customer
                // comes back from customer editing as NewCustomerId.
                int customerId = 0;

                if (data != null)
                    customerId = data.getIntExtra(requestCode == CustomerRequestCode ? "NewCustomerId" : "CustomerId", -1);

                // Setting the id before the refresh makes the combo reload filtered on the new
                // customer.
                if (customerId > 0) {
                    _routeDetail.setCustomerId(customerId);
                    refreshroutedetailComboBoxCustomer(customerId);
                }
            } else {
                // A contact result reloads the customer combo and then the contact combo,
                // selecting the id from the contactId extra, which is -1 when the extra is
                // missing.
                if (requestCode == FakeStepType.ROUTE_CONTACT.getValue()) {
                    if (resultCode == Activity.RESULT_OK) {
                        int id = data.getIntExtra("contactId", -1);
                        refreshroutedetailComboBoxCustomer(_routeDetail.getCustomerId());
                        refreshroutedetailComboBoxContact(id);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * The checks run in a fixed order, and the first match wins: a date change on an existing
     * detail, then a busy hour in that day's route, then the customer's warning. Only when none
     * applies is the detail saved at once.
     */
    private void checkRouteDetail() throws Exception {
        SimpleDateFormat dateOnly = new SimpleDateFormat("yyyy/MM/dd");
        // Finds the route for the planned day. If this customer is already in it, the route is
        // dropped so the busy-hour check below is skipped.
        Route route = Route.find(SysUtils.getDateWithoutTime(_routeDetail.getHourPlan()), RouteContext.Route);
        if (route != null) {
            if (route.hasCustomerInside(_routeDetail.getCustomerId()))
                route = null;
        }

        // Comparing yyyy/MM/dd strings ignores the time: moving 09:00 to 15:00 on the same day
        // passes, while moving to another day shows a message with no save listener, so nothing is
        // saved.
        if (_routeDetail.getPreviousHourPlan() != null && _routeDetail.getState() != EntityState.New
                && _routeDetail.getHourPlan() != null && dateOnly.format(_routeDetail.getHourPlan()).compareTo(dateOnly.format(_routeDetail.getPreviousHourPlan())) != 0) {
            showMessageDialog(WaproDictionary.WarningDialogTitle, getResources().getString(R.string.RDRouteDetailDateChangeMessage), null, WaproDictionary.BackButtonText, R.drawable.ico_warning);
        } else if (route != null && _routeDetail.getHourPlan() != null && route.isHourBusy(_routeDetail.getHourPlan().getHours(), _routeDetail.getHourPlan().getMinutes(), route.getRouteId(), _routeDetail.getCustomerId())) {
            showMessageDialog(WaproDictionary.WarningDialogTitle, String.format(getResources().getString(R.string.RDRouteDetailHourExists), _routeDetail.getHourPlan().getHours(), _routeDetail.getHourPlan().getMinutes()), null, WaproDictionary.BackButtonText, R.drawable.ico_warning);
        } else if (_routeDetail.getCustomer() != null && _routeDetail.getCustomer().isShowWarning() != null
                && _routeDetail.getCustomer().isShowWarning() && _routeDetail.getCustomer().getWarning() != null && _routeDetail.getCustomer().getWarning().trim().length() > 0) {
            String warningMsg = _routeDetail.getCustomer().getWarning().trim();

            if (warningMsg.length() > 0) {
                showMessageDialog(WaproDictionary.WarningDialogTitle, warningMsg, _saveListener, getResources().getString(R.string.OKButtonText), R.drawable.ico_warning);
            }
        } else {
            saveRouteDetail();
        }
    }

    private void saveRouteDetail() throws Exception {
        // save runs before persist, and finish comes last, so the activity closes only when both
        // calls return without throwing.
        _routeDetail.save();
        _routeDetail.persist();
        finish();
    }
}
