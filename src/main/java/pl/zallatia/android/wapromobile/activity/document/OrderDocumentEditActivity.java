/*
 * Edits a Document through a Wizard, with special cases for the types ZamowienieOdb,
 * ZamowienieDost, Offer and REM. It builds a customer-and-warehouse step, a details step, a header
 * step and a closing summary step, and one switch listener decides whether the wizard may leave
 * the current step. The step indices and _onlyHeader come from BaseDocumentEditWizard; the
 * constructor rewrites the indices for the storekeeper variant and for header-only editing.
 * Leaving the details step can detour through bundle and deposit lists in separate activities,
 * which hand control back through onBundlesCompleted and onDepositsCompleted. Leaving the header
 * step can first run an AIManager call in the background and then opens the summary card activity,
 * while the delivery, contact and payment-form combos are created lazily and re-filtered when the
 * document's customer changes.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.opt.presentation.activity.AssignmentDetailsListActivity;
import pl.zallatia.android.opt.presentation.control.DocumentDetailAttributeControl;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarksParam;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentPriority;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.service.MessageService;
import pl.zallatia.android.wapromobile.utils.manager.AIManager;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

/**
 * Step layout depends on the mode: full editing adds the choose step (except for the storekeeper
 * variant), the details step, the header and a fake summary step, while header-only editing adds
 * only the header and the summary. All steps share the _document, and most controls write straight
 * into its fields by field name.
 */
public class OrderDocumentEditActivity extends BaseDocumentEditWizard {
    /**
     * These three currency boxes are created only in createBaseHeaderStep, and only when currency
     * mode is on (askAboutCurrency == 1). Otherwise they stay null, which is why
     * prepareControlsForValues checks each one before it changes visibility.
     */
    NumericTextBox currencyWorthNetTextBox;
    NumericTextBox currencyWorthGrossTextBox;
    NumericTextBox currentPayCurrencyAmountTextBox;
    private ComboBox _currencyComboHeader;
    private ComboBox _customerCombo;
    private ComboBox _deliveryFormComboBox;
    private ComboBox _deliveryAddressComboBox;
    /**
     * Becomes true after the first addComboBox call that passes the read-right check. Later calls
     * then remove the previous address combo, the last child of _numberDatePanel, before they add
     * a new one, so only one address combo stays on the panel.
     */
    private boolean _isDeliveryComboBoxInitialized = false;
    /**
     * The header's first group panel. The delivery form combo (position 6) and the address combo
     * (position 7) are appended to it last, and both addComboBox and
     * refreshDeliveryAddressComboBox rely on the address combo being its final child when they
     * call removeViewAt.
     */
    private Panel _numberDatePanel;
    private final Step _stepBaseHeader;
    private Step _stepChoseUserAndWarehouse;
    private Panel _addAttrsPanel;
    /**
     * Stays null until createBaseHeaderStep builds it. The details-step branch of the switch
     * listener adds the contact combo into it lazily, and only if it exists by then.
     */
    private Panel worthPanel = null;
    private ComboBox _contactCombo;
    private ComboBox _paymentFormCombo;
    private final MenuItem _menuDelete;
    private final MenuItem _menuErrors;
    private CheckBox _checkBoxRememberWarehouse;
    /**
     * Holds the contact-list filter (CustomerId of the document). It is rebuilt on every pass
     * through the details step, so the combo created on the first pass is bound to the customer
     * chosen at that time.
     */
    private EntityData customerContactEntityData;
    /**
     * May be null. The constructor passes xActivity != null to the base class, and the focus
     * listeners on the remarks boxes are installed only when it is set, because they call its
     * speech methods.
     */
    private DocumentEditActivity _activity;

    /**
     * Invoked from the address combo itself and from its menu option. It re-checks the add right
     * for delivery addresses each time and opens the editor only when that right is granted; with
     * no message buffer, a denial here is silent.
     */
    private final View.OnClickListener _addDeliveryAddressListener = view -> {
        try {
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null)) {
                addDeliveryAddress();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    /**
     * Marks on the application whether a recipient (ZamowienieOdb) or a supplier (ZamowienieDost)
     * is being created, then opens the customer editor for a result. Other document types set
     * neither flag but still open the editor.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = view -> {
        try {
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);

            // CheckAccessDefinition fills this buffer with the denial text, which the else branch
            // shows as a long toast.
            StringBuffer accessDLD = new StringBuffer();
            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, accessDLD)) {
                WaproMobileApplication application = (WaproMobileApplication) ((Activity) _context).getApplication();

                if (_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue()) {
                    application.RequestRecipient = true;
                } else if (_document.getType().intValue() == DocumentType.ZamowienieDost.getValue()) {
                    application.RequestSupplier = true;
                }

                // CustomerRequestCode is the request code the result of the customer editor returns under.
                application.startActivityForResult(_context, WindowType.CustomerEdit, CustomerRequestCode);
            } else {
                Toast.makeText(_context, accessDLD, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    private final View.OnClickListener _onClickButtonNewContact = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderDocumentEditActivity.this.addCustomerContact();
        }
    };
    /**
     * Stays null until addAttributesFiledsIfExist finds at least one attribute for the card type;
     * after that it holds one service per attribute, in the order the repository returned them.
     * The header step validates and collects values through it.
     */
    private List<DocumentDetailAttributeService> _attrServicelList = null;

    /**
     * Runs when the bundle list activity finishes. Clearing _bundlesNeeded first makes the next
     * pass of the switch listener skip the bundle check; handleNextClicked then retries the
     * advance from the details step.
     */
    @Override
    public void onBundlesCompleted() {
        _bundlesNeeded = false;
        try {
            _wizard.handleNextClicked();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Same hand-back as onBundlesCompleted, for the deposit list: the flag is cleared before the
     * retry, so the deposit list is not opened a second time.
     */
    @Override
    public void onDepositsCompleted(){
        _depositsNeeded = false;
        try {
            _wizard.handleNextClicked();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private boolean openBundlesListActivity() throws Exception {
        WaproMobileApplication application = ((WaproMobileApplication) ((Activity) _context).getApplication());

        EntityData entityData = new EntityData();
        final Entity entity = new Entity(EntityType.Document.getValue());
        entityData.setValue(entity, "Document", _document);
        entityData.setValue(entity, "AssType", BUNDLE_ASS_TYPE);
        application.addContainerData(WindowType.AssignmentDetailsList.getValue(), entityData);

        final Intent intent = new Intent(_context, AssignmentDetailsListActivity.class);

        ((Activity) _context).startActivityForResult(intent, BUNDLES_ACTIVITY_REQUSET_CODE);
        return true;
    }

    /**
     * Twin of openBundlesListActivity; only the assignment type (DEPOSIT_ASS_TYPE) and the request
     * code differ, so both lists share one activity.
     */
    private boolean openDepositsListActivity() throws Exception {
        WaproMobileApplication application = ((WaproMobileApplication) ((Activity) _context).getApplication());

        EntityData entityData = new EntityData();
        final Entity entity = new Entity(EntityType.Document.getValue());
        entityData.setValue(entity, "Document", _document);
        entityData.setValue(entity, "AssType", DEPOSIT_ASS_TYPE);
        application.addContainerData(WindowType.AssignmentDetailsList.getValue(), entityData);

        final Intent intent = new Intent(_context, AssignmentDetailsListActivity.class);

        ((Activity) _context).startActivityForResult(intent, DEPOSITS_ACTIVITY_REQUSET_CODE);
        return true;
    }

    /**
     * Builds all steps, assigns step indices and installs the switch listener. The order matters:
     * the indices must be set before the steps are added to the wizard, and createBaseHeaderStep
     * runs after the choose step, so currency changes on the choose step reach the header combo
     * only through a field read at change time.
     */
    OrderDocumentEditActivity(Context context, Wizard wizard, Document document, boolean loadData, MenuItem menuDelete, MenuItem menuErrors, DocumentEditActivity xActivity, OnActionTextClickListener onActionTextClickListener) throws Exception {
        super(context, wizard, document, loadData, xActivity != null, onActionTextClickListener);
        _menuDelete = menuDelete;
        _menuErrors = menuErrors;
        _activity = xActivity;

        // When the customer changes, payment forms and delivery combos are re-filtered for the new
        // customer. Both calls do nothing while the combos they touch are still null.
        OnValueChange onCustomerChange = () -> {
            refreshComboBoxPaymentForm();
            refreshDeliveryComboBoxesOnCustomerChange();
        };
        _document.setOnCustomerChange(onCustomerChange);

        if (!_onlyHeader) {
            _stepChoseUserAndWarehouse = createChoseUserAndWarehouseStep();
            Boolean showStocks = false;
            //pokazywanie okna ze stanami dla zamówień odb. i ofert
            if (DocumentType.getType(document.getType()) == DocumentType.ZamowienieOdb
                    || DocumentType.getType(document.getType()) == DocumentType.Offer) {
                showStocks = ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault);
            }

            // A postponed ZamowienieDost or ZamowienieOdb opened in the storekeeper variant has
            // its status forced to 10, and the user is told by a short toast; other variants keep
            // the postponed status.
            if (_document.getStatus().intValue() == DocumentStatus.KPostponed.getValue()) {
                if ((_document.getType().intValue() == DocumentType.ZamowienieDost.getValue() || _document.getType().intValue() == DocumentType.ZamowienieOdb.getValue())) {
                    if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                        _document.setStatus(10);
                        Toast.makeText(_context, _context.getResources().getString(R.string.orderShangedStatus), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Names the detail-list filter fields whose values are kept between uses of the list.
            setRememberingFilterData(new ArrayList<String>(Arrays.asList("ActivePromotion", "StockAvailable", "WarehouseName", "CategoryId")));
            Step stepDetails = createDetailsStep(" ", showStocks);
            // The storekeeper variant skips the choose step (index -1) and starts on the details
            // step. stepOneFunc runs right away, so the choose step's validation and the detail
            // loading still happen, using the controls created just above.
            if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                _stepsCount = 3;
                _chooseUserStepIndex = -1;
                _detailsStepIndex = 0;
                _baseHeaderStepIndex = 1;
                _fakeSummaryStepIndex = 2;
                stepOneFunc();
            } else {
                _wizard.addControl(_stepChoseUserAndWarehouse, new ControlLayoutInfo(_chooseUserStepIndex, null));
            }
            _wizard.addControl(stepDetails, new ControlLayoutInfo(_detailsStepIndex, null));
        } else {
            // Header-only mode: two steps, the header at 0 and the summary at 1. The choose and
            // details indices are -1, so the switch listener never takes those branches.
            _stepsCount = 2;
            _chooseUserStepIndex = -1;
            _detailsStepIndex = -1;
            _baseHeaderStepIndex = 0;
            _fakeSummaryStepIndex = 1;
        }

        // In header-only mode the header is the first step, so it is marked Begin, and the
        // signature combo that the choose step would normally add is built here instead, after
        // clearing any old views.
        _stepBaseHeader = createBaseHeaderStep();
        if (_onlyHeader) {
            _stepBaseHeader.setStepType(StepType.Begin);
            if (_signaturePanel != null)
                _signaturePanel.removeAllViews();

            addCustomerSignatureComboBox(null);
        }

        // The summary step is added as a placeholder End step. The real summary is the
        // DocumentCard activity opened by AfterAsyncUI.
        final Step stepFakeEnd = createFakeEndStep(_context.getResources().getString(R.string.docSum));
        stepFakeEnd.setStepType(StepType.End);

        _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(_baseHeaderStepIndex, null));
        //Podmiana kontrolki posumowania dokumentu
        _wizard.addControl(stepFakeEnd, new ControlLayoutInfo(_fakeSummaryStepIndex, null));

        // A document received for editing but holding no details gets a warning dialog with only a
        // back button.
        if (_document.getStatus().intValue() == DocumentStatus.KReceivedForEdit.getValue() && !_document.hasDetails()) {
            showMessageDialog(WaproDictionary.WarningDialogTitle, _context.getResources().getString(R.string.warehouseNotSignedToUser), null, WaproDictionary.BackButtonText, null);
        }


        // Returns whether the wizard may advance from the current step. The branch is chosen by
        // comparing the current index with the three step indices, and any other step returns
        // true. Returning false holds the wizard in place, either on an error or because this
        // listener has started another activity or a background task.
        OnSwitchClicked listener = () -> {
            // Loaded lazily here because stepOneFunc reads SortByDocumentPos from _appConfig.
            if (_appConfig == null) {
                _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
                _appConfig.loadPreferences();
            }
            int currentStepIndex = _wizard.getCurrentStepIndex();
            EntityData entityData = new EntityData();
            final Entity entity = new Entity(EntityType.Document.getValue());

            // Whenever remarks writing is allowed, the validation text that
            // validateToMuchOrderForDescription may have added is stripped from the remarks first.
            // setRemarks runs only when stripping changed the text.
            if (AllowedWriteToRemarks != 0) {
                String remarks = _document.getRemarks();
                String remarks2 = _document.removeFromDescriptionValidationText(remarks, SeparatorInRemarks);
                if (remarks.compareTo(remarks2) != 0)
                    _document.setRemarks(remarks2);
            }

            // Choose step: loads the details, rebuilds the signature combo for the possibly new
            // customer, then updates the remembered warehouse. Errors in the signature rebuild are
            // reported without stopping the step change.
            if (currentStepIndex == _chooseUserStepIndex) {
                stepOneFunc();
                try {
                    if (_signaturePanel != null)
                        _signaturePanel.removeAllViews();
                    addCustomerSignatureComboBox(null);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
                // Checked for one of the two order types: the current warehouse id is stored.
                // Unchecked: 0 is stored, whatever the document type, and
                // createChoseUserAndWarehouseStep reads 0 as nothing remembered. Checked for any
                // other type: nothing is written.
                if (_checkBoxRememberWarehouse != null && _checkBoxRememberWarehouse.isChecked() && (_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue() || _document.getType().intValue() == DocumentType.ZamowienieDost.getValue())) {
                    SharedPreferencesManager prefsManager = new SharedPreferencesManager(_context, "appData");
                    prefsManager.putInt("rememberedWarehouseForOrders", _document.getWarehouseId());
                } else if (_checkBoxRememberWarehouse != null && !_checkBoxRememberWarehouse.isChecked()) {
                    SharedPreferencesManager prefsManager = new SharedPreferencesManager(_context, "appData");
                    prefsManager.putInt("rememberedWarehouseForOrders", 0);
                }

            } else if (currentStepIndex == _detailsStepIndex) {
                // Correctness is taken before the zero-quantity cleanup below and is what this
                // branch finally returns, unless the bundle or deposit handling stops the advance
                // first.
                boolean correct = isDetailsCorrect();
                // For incorrect documents, positions are dropped when they are already stored,
                // have a warehouse-locked product and have zero user quantity, whatever its scale
                // (0 and 0.00 both match).
                if (_document.getStatus().intValue() == DocumentStatus.KIncorrect.getValue()) {
                    // The candidates are gathered into a separate list and removed afterwards,
                    // because removing from documentDetailList while iterating it would throw
                    // ConcurrentModificationException. Each one is persisted as Deleted; a failure
                    // on one is reported and the rest continue, and all of them leave the
                    // in-memory list regardless.
                    List<DocumentDetail> documentDetailList = _document.getDocumentDetailsList();
                    List<DocumentDetail> detailsWhichWillBeRemoved = new ArrayList<>();
                    for (DocumentDetail detail : documentDetailList) {
                        if (detail.getProductWarehouse().getProduct().getWarehouseLock() && detail.getState() != EntityState.New && detail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0) {
                            detailsWhichWillBeRemoved.add(detail);
                        }
                    }
                    for (DocumentDetail detail : detailsWhichWillBeRemoved) {
                        try {
                            detail.setState(EntityState.Deleted);
                            detail.persist();
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                    }
                    documentDetailList.removeAll(detailsWhichWillBeRemoved);
                }
                // The tech remarks are overwritten with whatever validateToMuchOrderForDescription
                // returns for the current remarks; the same call is made from the verification
                // checkbox on the header step.
                if (AllowedWriteToRemarks > 0) {
                    String remarks = _document.getRemarks();
                    _document.setTechRemarks(_document.validateToMuchOrderForDescription(remarks, SeparatorInRemarks));
                }
                // The contact combo goes into worthPanel at position 0, created on the first pass
                // only. Offers label it with OrderPerson and the two order types with
                // ContactPerson2.
                if (_document.getType().intValue() == DocumentType.Offer.getValue() || _document.getType().intValue() == DocumentType.ZamowienieOdb.getValue() || _document.getType().intValue() == DocumentType.ZamowienieDost.getValue()) {
                    String orderPerson = _context.getResources().getString(R.string.OrderPerson);
                    if (_document.getType().intValue() != DocumentType.Offer.getValue()) {
                        orderPerson = _context.getResources().getString(R.string.ContactPerson2);
                    }
                    customerContactEntityData = new EntityData();
                    final Entity customerContactEn = new Entity(EntityType.CustomerContact.getValue());
                    customerContactEntityData.setValue(customerContactEn, "CustomerId", _document.getCustomerId());
                    if (_contactCombo == null) {
                        if (worthPanel != null)
                            _contactCombo = WizardHelper.addRepositoryComboBoxWithButtonControl(_context, worthPanel, 0, _document, "ContactId", RepositoryType.CustomerContactList, orderPerson, "Name", "ContactId", false, _context.getResources().getString(R.string.RDButtonContactLabel), customerContactEntityData, _onClickButtonNewContact);
                    }
                    // When the document belongs to a route and that route has a contact (ids above
                    // 0), the contact is preselected. This runs on every pass, so a manual contact
                    // choice is replaced each time the user leaves the details step.
                    Integer routeId = _document.getRouteId();
                    if (routeId != null && routeId > 0) {
                        RouteDetailRepository routeDetailRepository = new RouteDetailRepository(null);
                        Integer contactId = routeDetailRepository.getRouteContactId(routeId);
                        if (contactId != null && contactId > 0) {
                            _contactCombo.setSelectedValue(contactId);
                        }
                    }
                }
                // Delivery combos are added for ZamowienieOdb only. The form combo must come
                // first, because addComboBox reads the item count of _deliveryFormComboBox.
                if (_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue()) {
                    if (_deliveryFormComboBox == null)
                        addDeliveryFormComboBox();
                    if (_deliveryAddressComboBox == null)
                        addComboBox();
                }

                // Bundles and deposits are checked only when their parameter equals 3 (the default
                // read is 1) and their needed flag is still set, and only for a correct details
                // list.
                if (correct) {
                    boolean hasToCheckBundles = ParameterManager.getInteger(ParameterType.Bundling, 1) == 3;
                    boolean hasToCheckDeposits = ParameterManager.getInteger(ParameterType.DepositSale, 1) == 3;

                    if ((hasToCheckBundles && _bundlesNeeded) || (hasToCheckDeposits && _depositsNeeded)) {
                        // First pass: the product lookup runs on a single background thread.
                        // Results and the error travel back in one-element arrays, because the
                        // lambdas may only capture effectively final locals. Returning false keeps
                        // the wizard on the details step while the lookup runs.
                        if (!_bundlesExistChecked) {
                            List<Integer> uuidList = getProductUniqueIdList(_document);
                            boolean[] anyBundlesExistResult = {false};
                            boolean[] anyDepositsExistResult = {false};
                            Exception[] lookupError = {null};

                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            CustomExecutorService customExecutorService = new CustomExecutorService(executor, (AppCompatActivity) _context, null, 0, null);
                            customExecutorService.execute(() -> {
                                try {
                                    ProductRepository productRepository = new ProductRepository(null);
                                    if (hasToCheckBundles && _bundlesNeeded)
                                        anyBundlesExistResult[0] = productRepository.isAnyBundleExists(uuidList);
                                    if (hasToCheckDeposits && _depositsNeeded)
                                        anyDepositsExistResult[0] = productRepository.isAnyDepositExists(uuidList);
                                } catch (Exception e) {
                                    lookupError[0] = e;
                                }
                            }, () -> {
                                if (lookupError[0] != null) {
                                    ExceptionHandler.handleException(lookupError[0]);
                                    return;
                                }
                                _anyBundlesExist = anyBundlesExistResult[0];
                                _anyDepositsExist = anyDepositsExistResult[0];
                                _bundlesExistChecked = true;

                                try {

                                    // Example: both parameters 3, no bundles, some deposits.
                                    // _bundlesNeeded becomes false and the deposit list opens;
                                    // when it finishes, onDepositsCompleted clears _depositsNeeded
                                    // and retries, and that pass skips both checks and returns
                                    // correct.
                                    if (hasToCheckBundles && _bundlesNeeded) {
                                        if (_anyBundlesExist) {
                                            openBundlesListActivity();
                                            return;
                                        }
                                        _bundlesNeeded = false;
                                    }
                                    if (hasToCheckDeposits && _depositsNeeded) {
                                        if (_anyDepositsExist) {
                                            openDepositsListActivity();
                                            return;
                                        }
                                        _depositsNeeded = false;
                                    }
                                    _wizard.handleNextClicked();
                                } catch (Exception e) {
                                    ExceptionHandler.handleException(e);
                                }
                            });
                            customExecutorService.shutdown();
                            return false;
                        }
                        // Later passes decide synchronously from the cached results, with the same
                        // bundles-before-deposits order as the completion callback above.
                        if (hasToCheckBundles && _bundlesNeeded) {
                            if (_anyBundlesExist && openBundlesListActivity())
                                return false;
                            _bundlesNeeded = false;
                        }
                        if (hasToCheckDeposits && _depositsNeeded) {
                            if (_anyDepositsExist && openDepositsListActivity())
                                return false;
                            _depositsNeeded = false;
                        }
                    }
                }
                return correct;

            } else if (currentStepIndex == _baseHeaderStepIndex) {
                // Header step: attribute errors only raise toasts and do not block, then the
                // attribute values are copied into the document. The summary activity is opened
                // either directly or after the background AIManager call, and the branch returns
                // false in both cases, so the wizard itself never moves past the header.
                if (_stepBaseHeader.validate()) {
                    if (_attrServicelList != null && _attrServicelList.size() > 0) {
                        for (DocumentDetailAttributeService service : _attrServicelList) {
                            if (!service.validate())
                                Toast.makeText(_context, service.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        updateAttributeValueList(_attrServicelList);
                    }

                    // The background call runs only when a parameter object exists and either
                    // empty remarks are not skipped or the remarks are non-empty. Example:
                    // skipEmptyRemarks() true with remarks "" goes straight to AfterAsyncUI.
                    AIRemarksParam aiRemarksParam = checkAIRemarksFuncIsNeeded(_document.getType());
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    CustomExecutorService customExecutorService = new CustomExecutorService(executor, (AppCompatActivity) _context, "Trwa połączenie z OpenAI", 1, null);
                    if (aiRemarksParam != null && (!aiRemarksParam.skipEmptyRemarks() || !_document.getRemarks().isEmpty())) {
                        customExecutorService.execute(() -> {
                            try {
                                AsyncTask(aiRemarksParam);
                            } catch (Exception ignored) {
                            }
                        }, () -> {
                            try {
                                AfterAsyncUI(entityData, entity);
                            } catch (Exception e) {
                                ExceptionHandler.handleException(e);
                            }
                        });
                        customExecutorService.shutdown();
                    } else {
                        AfterAsyncUI(entityData, entity);
                    }
                } else {
                    _wizard.validationError();
                    return false;
                }
                return false;
            }
            return true;
        };

        _wizard.setOnSwitchToNextClicked(listener);

        // When an errors menu item is supplied, the options menu is opened 100 ms later through
        // the main looper rather than from inside the constructor.
        if (menuErrors != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                try {
                    ((BaseActivity) _context).openOptionsMenu();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }, 100);
        }
    }

    /**
     * Called from the background task started on the base header step. Toasts are posted to the
     * main looper.
     */
    private void AsyncTask(
            AIRemarksParam aiRemarksParam
    ) throws Exception {
        // Without a network, only a toast is posted. With one, a missing or empty API key produces
        // a toast instead of the call, and any non-empty error message from the manager is shown
        // afterwards in both cases.
        if (isNetworkAvailable(_context)) {
            AIManager aiManager = new AIManager(_document, aiRemarksParam, _context);
            if (aiManager.getApiKey() == null || aiManager.getApiKey().isEmpty()) {
                showToastOnMainThread("Brak klucza api, proszę o podanie klucza w konsoli zarządzającej.");
            } else
                aiManager.call();
            if (aiManager.getErrorMsg() != null && !aiManager.getErrorMsg().isEmpty()){
                showToastOnMainThread(aiManager.getErrorMsg());
            }
        } else {
            showToastOnMainThread("Brak połączenia z internetem");
        }
    }

    /**
     * Re-runs the wizard's step setup, then packs the document together with the summary title,
     * step count and the summary step index into container data for the DocumentCard window. The
     * card is started for a result under the DOCUMENT_SUMMARY request code.
     */
    private void AfterAsyncUI(EntityData entityData, Entity entity) throws Exception {
        _wizard.setupSteps();
        entityData.addEntityElement(entity, _document);
        entityData.setValue(entity, "IsReview", false);
        entityData.setValue(entity, "Title", _context.getResources().getString(R.string.docSum));
        entityData.setValue(entity, "StepsCount", _stepsCount);
        entityData.setValue(entity, "CurrentStepIndex", _fakeSummaryStepIndex);

        WaproMobileApplication application = ((WaproMobileApplication) ((BaseActivity) _context).getApplication());
        application.addContainerData(WindowType.DocumentCard.getValue(), entityData);

        application.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
    }

    /**
     * Returns the live list itself, which is null when the card type has no attributes.
     */
    public List<DocumentDetailAttributeService> getAttributeServiceList() {
        return _attrServicelList;
    }

    /**
     * Collects the values to store on the document. A value is left out only when it is New and
     * still null, so cleared values of stored attributes are kept. Example: new/null, new/"A",
     * stored/null gives a list of two. When nothing qualifies, the document receives null rather
     * than an empty list.
     */
    private void updateAttributeValueList(List<DocumentDetailAttributeService> attrServiceList) throws Exception {
        List<AttributeValue> attributeValues = null;
        for (DocumentDetailAttributeService serv : attrServiceList) {
            if (!((serv.getAttributeValue().getState() == EntityState.New) && (serv.getAttributeValue().getValue() == null))) {
                if (attributeValues == null)
                    attributeValues = new ArrayList<>();
                attributeValues.add(serv.getAttributeValue());
            }
        }
        _document.setDocAttributeValueList(attributeValues);
    }

    /**
     * Acts on a one-shot flag in default preferences, which is reset to false at once so it is
     * handled only once per set. The open address dialog is dismissed, the combo is rebuilt with
     * fresh data and opened again.
     */
    @Override
    public void invalidateListViews() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean isDeliveryAddressAdded = sharedPrefs.getBoolean("preferences_delivery_address_added", false);
        if (isDeliveryAddressAdded) {
            sharedPrefs.edit().putBoolean("preferences_delivery_address_added", false).apply();

            if (_deliveryAddressComboBox != null) {
                Dialog dialog = _deliveryAddressComboBox.getManager().getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    addComboBox();
                    _deliveryAddressComboBox.click();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        }
    }

    /**
     * Rebuilds the address combo in place: the current one is closed and, as the panel's last
     * child, removed. The new one is filtered by the document's customer, marked required per
     * RequireDeliveryAddress, given the add option when the add right exists, and opened. Both
     * delivery combos must exist, or this throws.
     */
    @Override
    public void refreshDeliveryAddressComboBox() throws Exception {
        _deliveryAddressComboBox.closeWindow();
        _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount() - 1);

        Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
        EntityData deliveryAddressEntityData = new EntityData();
        deliveryAddressEntityData.setValue(deliveryAddressEntity, "CustomerId", _document.getCustomerId());

        boolean requireField = ParameterManager.getBoolean(ParameterType.RequireDeliveryAddress, false);
        // True only when the delivery form list has exactly one row. Example: 1 row gives true,
        // while 0 or 2 rows give false; the value goes to the helper's addManyItems argument.
        boolean addManyItems = _deliveryFormComboBox.getManager().getDataSource().getItems().totalRowCount() == 1;

        _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context, _numberDatePanel, 7, _document,
                "DeliveryAddressId", RepositoryType.DeliveryAddressList, _context.getResources().getString(R.string.DeliveryAdressText),
                "Name", "DeliveryAddressId", EntityType.DeliveryAddress, requireField, null, null,
                deliveryAddressEntityData, null, addManyItems, (WaproMobileApplication) ((BaseActivity) _context).getApplication());
        ComboBoxManager comboBoxManager = _deliveryAddressComboBox.getManager();
        _deliveryAddressComboBox.setRequiredWithoutEnabled(requireField);

        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null)) {
            comboBoxManager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
        }

        _deliveryAddressComboBox.click();
    }

    /**
     * Needs the read right for delivery addresses; without it nothing is built and the initialized
     * flag stays as it was. On repeat calls the previous combo, the panel's last child, is removed
     * first.
     */
    private void addComboBox() throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KOdczyt, null, null)) {
            if (_isDeliveryComboBoxInitialized)
                _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount() - 1);

            Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
            EntityData deliveryAddressEntityData = new EntityData();
            deliveryAddressEntityData.setValue(deliveryAddressEntity, "CustomerId", _document.getCustomerId());

            try {
                boolean requireField = ParameterManager.getBoolean(ParameterType.RequireDeliveryAddress, false);
                boolean addManyItems = _deliveryFormComboBox.getManager().getDataSource().getItems().totalRowCount() == 1;

                _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context, _numberDatePanel, 7, _document,
                        "DeliveryAddressId", RepositoryType.DeliveryAddressList, _context.getResources().getString(R.string.DeliveryAdressText),
                        "Name", "DeliveryAddressId", EntityType.DeliveryAddress, requireField, null, null,
                        deliveryAddressEntityData, null, addManyItems, (WaproMobileApplication) ((BaseActivity) _context).getApplication());
                DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
                _deliveryAddressComboBox.setRequiredWithoutEnabled(requireField);
                boolean existDeliveryAddress = false;
                // The repository is queried only when a customer is set. A customer with no
                // delivery addresses gets a combo whose click opens the add-address flow instead
                // of the list.
                if (_document.getCustomerId() != null)
                    existDeliveryAddress = deliveryAddressRepository.existsDeliveryAddressForCustomer(_document.getCustomerId());
                if (_document.getCustomerId() != null && !existDeliveryAddress) {
                    _deliveryAddressComboBox.setOnClickListener(_addDeliveryAddressListener);
                }

                // In the single-form case, a document without an address gets the customer's
                // default address preselected, when one is found.
                if (addManyItems && _document.getDeliveryAddressId() == null) {
                    DeliveryAddress xDelAddr = deliveryAddressRepository.findDefault(_document.getCustomerId());

                    if (xDelAddr != null)
                        _deliveryAddressComboBox.getManager().setSelectedValue(xDelAddr.getDeliveryAddressId());
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            ComboBoxManager comboBoxManager = _deliveryAddressComboBox.getManager();
            accessDefinitionRepository = new AccessDefinitionRepository(null);
            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null)) {
                accessDefinitionRepository = new AccessDefinitionRepository(null);
                if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null)) {
                    comboBoxManager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
                }
            }
            // Set only after a combo has been appended, so the next call removes exactly that
            // view.
            _isDeliveryComboBoxInitialized = true;
        }
    }

    /**
     * Clears the delivery form choice, re-filters the address list by the new customer and
     * disables the address combo. The form combo's selection handler enables it again, so a form
     * must be picked before an address.
     */
    private void refreshDeliveryComboBoxesOnCustomerChange() {
        try {
            if (_deliveryFormComboBox != null) {
                _deliveryFormComboBox.getManager().clearSelection();
            }
            if (_deliveryAddressComboBox != null) {
                Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
                EntityData deliveryAddressEntityData = new EntityData();
                deliveryAddressEntityData.setValue(deliveryAddressEntity, "CustomerId", _document.getCustomerId());
                _deliveryAddressComboBox.getManager().refresh(deliveryAddressEntityData);
                _deliveryAddressComboBox.setEnabled(false);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * The form combo sits at position 6, just before the address combo, and is required when
     * RequireDeliveryAddress reads as the integer 1; addComboBox reads the same parameter as a
     * boolean.
     */
    private void addDeliveryFormComboBox() throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KOdczyt, null, null)) {
            int mandatoryParam = ParameterManager.getInteger(ParameterType.RequireDeliveryAddress, 0);
            _deliveryFormComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(_context, _numberDatePanel, 6,
                    _document, "DeliveryFormId", RepositoryType.DeliveryFormList,
                    _context.getResources().getString(R.string.DeliveryFormText), "Name", "DeliveryFormId",
                    EntityType.DeliveryForm, mandatoryParam == 1, null, null,
                    null, true);
            ComboBoxManager comboBoxManager = _deliveryFormComboBox.getManager();
            // Turning off single-item auto-selection means onItemSelected fires only on a user
            // choice, which is what re-enables the address combo.
            comboBoxManager.setSelectFirstItemIfOnlyOne(false);
            // On each form choice, the address combo is enabled, the customer's default address is
            // preselected when one exists, and handleItemSelected is still called so the manager's
            // own selection handling runs. Each part reports its own errors.
            comboBoxManager.setOnItemSelected(() -> {
                _deliveryAddressComboBox.setEnabled(true);
                try {
                    DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
                    DeliveryAddress deliveryAddressById = deliveryAddressRepository.findDefault(_document.getCustomerId());
                    ComboBoxManager deliveryAddressCombManager = _deliveryAddressComboBox.getManager();
                    if (deliveryAddressById != null)
                        deliveryAddressCombManager.setSelectedValue(deliveryAddressById.getDeliveryAddressId());
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
                try {
                    _deliveryFormComboBox.getManager().handleItemSelected();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            });
        }

    }

    /**
     * Opens the address editor with the document's customer id as context, started without a
     * result code; a missing add right shows the denial text instead. A null customer id is passed
     * through as it is.
     */
    private void addDeliveryAddress() throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer accessDLD = new StringBuffer();
        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, accessDLD)) {
            WaproMobileApplication application = ((WaproMobileApplication) ((BaseActivity) _context).getApplication());
            EntityData entityData = new EntityData();
            final Entity entity = new Entity(EntityType.DeliveryAddress.getValue());
            Integer customerId = _document.getCustomerId();

            entityData.setValue(entity, "CustomerId", customerId);
            application.addContainerData(WindowType.DeliveryAddressEdit.getValue(), entityData);

            application.startActivity(WindowType.DeliveryAddressEdit);
        } else {
            Toast.makeText(_context, accessDLD, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void duplicatePosition(DocumentDetail documentDetail) throws Exception {
        mDetailListComponent.duplicatePosition(documentDetail);
    }

    /**
     * Runs only when the choose step validates, and reloads only when a load is pending or the
     * document is New. The list is filtered to selected positions when the document has details
     * and SortByDocumentPos is false, or has no details but has detail attribute values.
     */
    private void stepOneFunc() throws Exception {
        if (_stepChoseUserAndWarehouse.validate()) {
            if (_loadData || _document.getState() == EntityState.New) {
                if ((_document.hasDetails() && !_appConfig.getValue("SortByDocumentPos", true))
                        || (_document.WithoutDetails() && _document.hasDetailsAttributeValue())) {
                    mDetailListComponent.filterSelectedPosition(true);
                }
                // loadData clears _loadData. Example: an existing document opened with loading
                // requested loads on the first pass, while later passes skip the reload because
                // the document is not New.
                loadData(false);
            }
        }
    }

    public Step getStepBaseHeader() {
        return _stepBaseHeader;
    }

    /**
     * Builds the first page: the document title, a group with optional currency, the customer, the
     * warehouse and the remember checkbox, and a second group with the route kind. Errors are
     * reported, and the step is returned even if only part of it was built.
     */
    private Step createChoseUserAndWarehouseStep() {
        final Step step = WizardHelper.createStep(_context, _context.getResources().getString(R.string.chooseCustomerTitle),
                _context.getResources().getString(R.string.chooseCustomerTitle));

        try {
            Panel pagePanel = WizardHelper.createPagePanel(_context);
            if (_menuDelete != null) {
                pagePanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if (_menuErrors != null) {
                pagePanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }
            step.addControl(pagePanel, new ControlLayoutInfo(0, null));
            WizardHelper.addDocumentTitle(_context, pagePanel, _document);


            Panel panelSplit1 = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(panelSplit1, new ControlLayoutInfo(1, null));

            ComboBox filterClassificationCombo = BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerClassificationList,
                    _context.getResources().getString(R.string.classification), "Name", "ClassificationId");
            ComboBox filterPriceGroupCombo = BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerGroupList,
                    _context.getResources().getString(R.string.PriceGr), "Name", "GroupId");
            List<IControl> filterCmbList = new ArrayList<>();
            List<String> fieldNameList = new ArrayList<>();
            filterCmbList.add(filterClassificationCombo);
            fieldNameList.add("ClassificationId");
            filterCmbList.add(filterPriceGroupCombo);
            fieldNameList.add("GroupId");

            List<SortSpecification> sortSpec = new ArrayList<>();
            sortSpec.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

            EntityData customerEntityData = new EntityData();
            final Entity cusEntity = new Entity(EntityType.Customer.getValue());
            // The customer list is narrowed only for a new or copied document: CustomerTypeId is 1
            // for ZamowienieOdb and Offer and 2 for ZamowienieDost, null for other types, and
            // DeleteProposal is false.
            if (_document.getCustomerId() == null || _document.isCopyDocument()) {
                Integer customerTypeId = null;
                switch (DocumentType.getType(_document.getType())) {
                    case ZamowienieOdb:
                    case Offer:
                        customerTypeId = new Integer(1);
                        break;
                    case ZamowienieDost:
                        customerTypeId = new Integer(2);
                        break;
                }

                customerEntityData.setValue(cusEntity, "CustomerTypeId", customerTypeId);
                customerEntityData.setValue(cusEntity, "DeleteProposal", false);
            }
            // False only when a customer is set and the document is not a copy without customer
            // context. Example: customer set, copy, no context gives true; customer set, not a
            // copy gives false. The same value later decides whether the customer combo stays
            // enabled.
            boolean showLastSearch = true;
            if (_document.getCustomerId() != null && !(_document.isCopyDocument() && !_document.hasCustomerContext()))
                showLastSearch = false;
            boolean selectFirstItemIfOnlyOne = _document.getCustomerId() == null;
            // The currency choice appears only when OrdersInCurrency is 1 and the type is not REM.
            // A non-PLN document symbol is preselected through getCurrencyId.
            int askAboutCurrency = ParameterManager.getInteger(ParameterType.OrdersInCurrency, 0);
            if (_document.getType().intValue() == DocumentType.REM.getValue())
                askAboutCurrency = 0;

            if (askAboutCurrency == 1) {
                ComboBox _currencyCombo = WizardHelper.addRepositoryComboBoxControl(_context, panelSplit1, 1, _document, "CurrencyId", RepositoryType.CurrencyList, _context.getResources().getString(R.string.ProductCurr), "Symbol", "CurrencyId", true, null, true);
                final Label labelCurrencyConverter = WizardHelper.addNumericLabelControl(_context, panelSplit1, 2, null, null);
                labelCurrencyConverter.setGravity(Gravity.START);
                labelCurrencyConverter.setPadding(20, 10, 0, 20);
                if (_document.getCurrencySymbol() != null && !_document.getCurrencySymbol().equals("PLN")) {
                    _currencyCombo.setSelectedObject(getCurrencyId(_document.getCurrencySymbol()));
                }
                // The header currency combo is read when the event fires, not when the listener is
                // made; it is null during this method and set later in createBaseHeaderStep.
                _currencyCombo.addOnSelectedChanged(() -> {
                    prepareControlsForValues(_currencyCombo.getSelectedText(), labelCurrencyConverter);
                    if (_currencyComboHeader != null) {
                        _currencyComboHeader.setSelectedObject(getCurrencyId(_currencyCombo.getSelectedText()));
                    }
                });
            }

            SharedPreferencesManager prefsManager = new SharedPreferencesManager(_context, "appData");
            boolean customerListLowMemoryUsageMode = prefsManager.getBoolean("customerListLowMemoryUsageMode");

            // In low-memory mode, a document received for editing gets no customer combo at all.
            // _customerCombo then stays null, which refreshCustomerCombo checks for.
            if (_document.getStatus().intValue() != DocumentStatus.KReceivedForEdit.getValue() || !customerListLowMemoryUsageMode) {
                _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl(_context, panelSplit1, 2, _document, "CustomerId", RepositoryType.CustomerList,
                        _context.getResources().getString(R.string.CustomerLabel), "Name", "CustomerId", EntityType.Customer,
                        true, filterCmbList, fieldNameList, customerEntityData, sortSpec,
                        showLastSearch, res.getString(R.string.addNewCustTxt), _onClickButtonNewCustomer,
                        selectFirstItemIfOnlyOne);
                _customerCombo.setEnableClear(false);
                CustomerChooseListener customerComboClickListener = new CustomerChooseListener(_context, customerEntityData);

                _customerCombo.setOnClickListener(customerComboClickListener);
                if (_document.getCustomerId() != null) {
                    _customerCombo.setValue(_document.getCustomerId());
                    _customerCombo.setEnabled(showLastSearch);
                }
            }

            // Warehouses are filtered by ReadOnly 0, and the combo is enabled according to the
            // document's isEnableWarehouse.
            Entity whEn = new Entity(EntityType.Warehouse.getValue());
            EntityData whEntityData = new EntityData();
            whEntityData.setValue(whEn, "ReadOnly", 0);
            ComboBox warehouseCombo = WizardHelper.addRepositoryComboBoxControl(_context, panelSplit1, 3, _document, "WarehouseId", RepositoryType.WarehouseList,
                    _context.getResources().getString(R.string.TileWarehousesDescription), "Name", "WarehouseId", true,
                    whEntityData, _document.isEnableWarehouse());
            warehouseCombo.setEnableClear(false);
            // The remember checkbox appears only for an enabled combo on one of the two order
            // types. A stored non-zero id both ticks it and preselects that warehouse; the switch
            // listener writes the value back when the step is left.
            if (warehouseCombo.isEnabled() && (_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue() || _document.getType().intValue() == DocumentType.ZamowienieDost.getValue())) {
                _checkBoxRememberWarehouse = WizardHelper.addCheckBoxControl(_context, panelSplit1, 4, null, null,
                        _context.getResources().getString(R.string.RememberWarehouseAsk));
                _checkBoxRememberWarehouse.setChecked(prefsManager.getInt("rememberedWarehouseForOrders", 0) == 0 ? false : true);
                if (prefsManager.getInt("rememberedWarehouseForOrders", 0) != 0)
                    warehouseCombo.setSelectedValue(prefsManager.getInt("rememberedWarehouseForOrders", 0));
            }
            Panel panelSplit2 = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(panelSplit2, new ControlLayoutInfo(2, null));
            // Route kind is always shown, as a required combo whose selection cannot be cleared.
            ComboBox routeKindForRouteDetailCombo = WizardHelper.addRepositoryComboBoxControl(_context, panelSplit2, 0, _document,
                    "RouteKindId", RepositoryType.RouteKindList, _context.getResources().getString(R.string.RouteKindLabelV),
                    "RouteName", "RouteKindId", true, null, true);
            routeKindForRouteDetailCombo.setEnableClear(false);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }

    /**
     * Re-filters contacts by the current customer and sets the given contact on the document; a
     * null id leaves the document's contact as it is. Before the details step has created the
     * combo, nothing happens.
     */
    public void refreshComboBoxContact(Integer contactId) throws Exception {
        if (_contactCombo != null) {
            EntityData contactEntityData = new EntityData();
            final Entity customerContactEn = new Entity(EntityType.CustomerContact.getValue());
            contactEntityData.setValue(customerContactEn, "CustomerId", _document.getCustomerId());

            ComboBoxManager comboBoxManager = _contactCombo.getManager();
            comboBoxManager.refresh(contactEntityData);
            if (contactId != null)
                _document.setContactId(contactId);
        }
    }

    /**
     * Linear scan over all currencies; the last symbol that matches wins, and 1 is returned when
     * none matches. Example: a symbol absent from the list returns 1.
     */
    private int getCurrencyId(String currSymbol) throws Exception {
        CurrencyListRepository currencyRepo = new CurrencyListRepository(null);
        List<Currency> currencyList = currencyRepo.getCurrencyList();
        int currency = 1;
        for (Currency cur : currencyList) {
            if (currSymbol.equals(cur.getSymbol())) {
                currency = cur.getCurrencyId();
            }
        }
        return currency;
    }

    /**
     * A PLN symbol hides the rate label and the three currency boxes. Any other symbol shows them,
     * writes the document's converter into the label and recalculates the document values. The
     * boxes are null-checked because they exist only in currency mode and not for every type.
     */
    private void prepareControlsForValues(String currSymbol, Label labelCurrencyConverter) throws Exception {
        if (FinancialDocument.isPLN(currSymbol)) {
            labelCurrencyConverter.setVisible(false);
            if (currentPayCurrencyAmountTextBox != null)
                currentPayCurrencyAmountTextBox.setVisible(false);
            if (currencyWorthGrossTextBox != null)
                this.currencyWorthGrossTextBox.setVisible(false);
            if (currencyWorthNetTextBox != null)
                this.currencyWorthNetTextBox.setVisible(false);
        } else {
            labelCurrencyConverter.setVisible(true);
            labelCurrencyConverter.setText("Kurs: " + _document.getCurrencyConverter() + " zł");
            if (currentPayCurrencyAmountTextBox != null)
                currentPayCurrencyAmountTextBox.setVisible(true);
            if (currencyWorthGrossTextBox != null)
                currencyWorthGrossTextBox.setVisible(true);
            if (currencyWorthNetTextBox != null)
                currencyWorthNetTextBox.setVisible(true);
            _document.calculateValue();
        }
    }

    /**
     * Builds the header page: number, dates, source number, remarks and tech remarks; then values,
     * currency, discount, reservation and priority; then postpone and verification checkboxes,
     * payment form, attributes and the signature panel. The values group's label and the remarks
     * permission are also set here.
     */
    private Step createBaseHeaderStep() {
        final Step step = WizardHelper.createStep(_context, _context.getResources().getString(R.string.header),
                _context.getResources().getString(R.string.header));
        boolean priceDetailsOnSignedDocument = false;
        try {
            // A value of 4 hides the net and gross boxes; a failed read is only printed and leaves
            // them shown.
            Integer value = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
            if (value != null && value.equals(4)) {
                priceDetailsOnSignedDocument = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True for the storekeeper variant on ZamowienieOdb, ZamowienieDost or Offer. It hides the
        // dates, the advance amounts, discount, reservation and priority.
        boolean hideDateControlsForStorekeeper = Variant.getVariant() == ApplicationVariant.MobileStorekeeper && (
                DocumentType.getType(_document.getType()) == DocumentType.ZamowienieOdb || DocumentType.getType(_document.getType()) == DocumentType.ZamowienieDost || DocumentType.getType(_document.getType()) == DocumentType.Offer);
        try {
            Panel pagePanel = WizardHelper.createPagePanel(_context);
            if (_menuDelete != null) {
                pagePanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if (_menuErrors != null) {
                pagePanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }
            _numberDatePanel = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(_numberDatePanel, new ControlLayoutInfo(0, null));
            WizardHelper.addTextBoxControl(_context, _numberDatePanel, 1, _document, "Number", _context.getResources().getString(R.string.DocNumber), true, _document.isNumberEditable(), true);

            if (!hideDateControlsForStorekeeper) {
                // Default 1. 2 makes the issue date read-only, 4 sets today as the minimum and 3
                // as the maximum. The trader variant takes today from the application's current
                // date, other variants from the system clock. Example: 3 in the trader variant
                // caps the date at the application's date.
                Integer docCreationDateChange = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);
                boolean isEditable = docCreationDateChange != 2;
                final DatePickerView issueDatePicker = WizardHelper.addDatePickerViewControl(_context, _numberDatePanel, 2, _document, "IssueDate",
                        _context.getResources().getString(R.string.ColumnIsueDateName), true, isEditable);
                if (docCreationDateChange == 4) {
                    Date date = Variant.getVariant() != ApplicationVariant.MobileTrader ? new Date(System.currentTimeMillis()) : Application.getInstance().getApplication().getCurrentDate();
                    issueDatePicker.setMinDate(date);
                }
                if (docCreationDateChange == 3) {
                    Date date = Variant.getVariant() != ApplicationVariant.MobileTrader ? new Date(System.currentTimeMillis()) : Application.getInstance().getApplication().getCurrentDate();
                    issueDatePicker.setMaxDate(date);
                }
                issueDatePicker.setOnSelectedChanged(() -> {
                    boolean isTraderVariant = Variant.getVariant() == ApplicationVariant.MobileTrader ? true : false;
                    MessageService.showWarningDateToast(issueDatePicker.getDate(), issueDatePicker.getContext(), isTraderVariant);
                });

                WizardHelper.addDatePickerViewControl(_context, _numberDatePanel, 3, _document, "CompletionDate",
                        _context.getResources().getString(R.string.realTerm), true, true);
            }

            if (_document.getType().intValue() != DocumentType.Offer.getValue()) {
                boolean orderTradeMobile = (DocumentType.getType(_document.getType()) == DocumentType.ZamowienieOdb || DocumentType.getType(_document.getType()) == DocumentType.ZamowienieDost || DocumentType.getType(_document.getType()) == DocumentType.Offer) && Variant.getVariant() == ApplicationVariant.MobileStorekeeper;

                // The label depends on the type (numOrderCust for ZamowienieOdb, numOrderRec
                // otherwise); the field is editable unless orderTradeMobile is true.
                WizardHelper.addTextBoxControl(_context, _numberDatePanel, 4, _document, "SourceDocNumber",
                        _document.getType().intValue() == DocumentType.ZamowienieOdb.getValue() ? _context.getResources().getString(R.string.numOrderCust) : _context.getResources().getString(R.string.numOrderRec),
                        false, !orderTradeMobile, false);
            }

            DocRemarksService docRemarksService = new DocRemarksService(_document.getType());
            docRemarksService.createDocRemarksControl(_context, _numberDatePanel, 4, _document, null);

            final TextBox remarks = WizardHelper.addMultiLineTextBoxControl(_context, _numberDatePanel, 4, _document, "Remarks",
                    _context.getResources().getString(R.string._remarksGroupName), 3, false);
            if (_activity != null) {
                // In picking mode, focusing the remarks stops the speech service and leaving them
                // restarts listening; outside picking mode focus changes do nothing here.
                remarks.setOnFocusChangeListener((view, hasFocus) -> {
                    if (_isInPickingMode) {
                        if (hasFocus) {
                            _activity.stopSpeechService();
                        } else {
                            _activity.startListening();
                        }
                    }
                });

                // Each text change schedules clearFocus 2 s later. Earlier pending posts are
                // cancelled first.
                final Handler remarksHandler = new Handler();
                final Runnable clearRemarksFocus = remarks::clearFocus;
                remarks.setOnTextChanged(s -> {
                    remarksHandler.removeCallbacks(clearRemarksFocus);
                    remarksHandler.postDelayed(clearRemarksFocus, 2000);
                });
            }

            // With ApplyCustomerRemarksToDocument at 1, the customer's remarks are appended under
            // a "-" line unless already contained. Example: "abc" plus customer "xyz" gives
            // "abc\n-\nxyz", and empty remarks give "-\nxyz". The contains check stops repeats
            // when the header is rebuilt.
            if (ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0) == 1) {
                Customer customer = _document.getCustomer();
                if (customer != null && customer.getRemarks() != null && customer.getRemarks().length() > 0) {
                    if (!_document.getRemarks().contains(customer.getRemarks())) {
                        String docRemarksText = _document.getRemarks();
                        if (docRemarksText.length() > 0)
                            docRemarksText += "\n";

                        docRemarksText += "-\n";
                        docRemarksText += customer.getRemarks();
                        _document.setRemarks(docRemarksText);
                    }
                }
            }

            //sekcja Uwagi techniczne
            if (_document.isDocumentForVerify()) {
                // The tech remarks box is read-only; its speech focus handling applies regardless
                // of picking mode. Each text change posts its own clearFocus two seconds later.
                TextBox textBox = WizardHelper.addMultiLineTextBoxControl(_context, _numberDatePanel, 5, _document, "TechRemarks",
                        _context.getResources().getString(R.string.techRemarks), 2, false);
                textBox.setEnabled(false);
                if (_activity != null) {
                    textBox.setOnFocusChangeListener((view, hasFocus) -> {
                        if (hasFocus) {
                            _activity.stopSpeechService();
                        } else {
                            _activity.startListening();
                        }
                    });
                    textBox.setOnTextChanged(s -> {
                        final Handler handler = new Handler();
                        handler.postDelayed(textBox::clearFocus, 2000);
                    });

                }
            }

            // Reset on every header build. It becomes 1 only for ZamowienieOdb, ZamowienieDost or
            // Offer received for editing; the switch listener and the verification checkbox read
            // it.
            AllowedWriteToRemarks = 0;
            if (_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue()
                    || _document.getType().intValue() == DocumentType.ZamowienieDost.getValue()
                    || _document.getType().intValue() == DocumentType.Offer.getValue()) {
                if (_document.getStatus().intValue() == DocumentStatus.KReceivedForEdit.getValue())
                    AllowedWriteToRemarks = 1;
            }

            worthPanel = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(worthPanel, new ControlLayoutInfo(1, null));
            final Label labelCurrencyConverter;
            // Unlike the choose step, the header also turns currency mode off for documents
            // received for editing.
            int askAboutCurrency = ParameterManager.getInteger(ParameterType.OrdersInCurrency, 0);
            if (_document.getType().intValue() == DocumentType.REM.getValue())
                askAboutCurrency = 0;

            if (_document.getStatus().intValue() == DocumentStatus.KReceivedForEdit.getValue())
                askAboutCurrency = 0;

            if (askAboutCurrency == 1) {
                _currencyComboHeader = WizardHelper.addRepositoryComboBoxControl(_context, worthPanel, 1, _document, "CurrencyId", RepositoryType.CurrencyList, _context.getResources().getString(R.string.ColumnFindDocCurrencySymbol), "Symbol", "CurrencyId", true, null, true);
                labelCurrencyConverter = WizardHelper.addNumericLabelControl(_context, worthPanel, 2, null, null);
                labelCurrencyConverter.setGravity(Gravity.START);
                labelCurrencyConverter.setPadding(20, 10, 0, 20);
                // Same lookup as getCurrencyId, done inline: the last match wins, with 1 when
                // nothing matches.
                if (_document.getCurrencySymbol() != null && !_document.getCurrencySymbol().equals("PLN")) {
                    CurrencyListRepository currencyRepo = new CurrencyListRepository(null);
                    List<Currency> currencyList = currencyRepo.getCurrencyList();
                    int currency = 1;
                    for (Currency curr : currencyList) {
                        if (_document.getCurrencySymbol().equals(curr.getSymbol())) {
                            currency = curr.getCurrencyId();
                        }
                    }
                    if (_currencyComboHeader != null)
                        _currencyComboHeader.setSelectedObject(currency);
                }

            } else {
                labelCurrencyConverter = null;
            }

            // REM documents get none of the value, advance or discount fields. The currency boxes
            // sit in positions 3, 5 and 8, next to their base-currency counterparts.
            if (_document.getType().intValue() != DocumentType.REM.getValue()) {
                if (!priceDetailsOnSignedDocument) {
                    if (askAboutCurrency == 1) {
                        currencyWorthNetTextBox = WizardHelper.addNumericTextBoxControl(_context, worthPanel, 3, _document, "CurrencyWorthNet",
                                _context.getResources().getString(R.string.nettoCurr), true, 2, true, false);
                    }
                    WizardHelper.addNumericTextBoxControl(_context, worthPanel, 4, _document, "WorthNet",
                            _context.getResources().getString(R.string.netto), true, 2, false, false);

                    if (askAboutCurrency == 1) {
                        currencyWorthGrossTextBox = WizardHelper.addNumericTextBoxControl(_context, worthPanel, 5, _document, "CurrencyWorthGross",
                                _context.getResources().getString(R.string.bruttoCurr), true, 2, true, false);
                    }
                    WizardHelper.addNumericTextBoxControl(_context, worthPanel, 6, _document, "WorthGross",
                            _context.getResources().getString(R.string.brutto), true, 2, false, false);
                }

                if (!hideDateControlsForStorekeeper) {
                    if (_document.getType().intValue() != DocumentType.Offer.getValue()) {
                        if (askAboutCurrency == 1) {
                            currentPayCurrencyAmountTextBox = WizardHelper.addNumericTextBoxControl(_context, worthPanel, 8, _document, "CurrentPayCurrencyAmount",
                                    _context.getResources().getString(R.string.awansCurr), true, 2, true, true);
                        }
                        WizardHelper.addNumericTextBoxControl(_context, worthPanel, 9, _document, "CurrentPayAmount",
                                _context.getResources().getString(R.string.Awans), true, 2, false, true);
                    }

                    // Whether the header discount can be typed depends on ChangeDiscountByHand.
                    // The mode combo maps its three labels, in order, to the three HdrDiscountMode
                    // values.
                    Boolean isDiscountEditable = ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);

                    WizardHelper.addNumericTextBoxControl(_context, worthPanel, 10, _document, "Discount",
                            _context.getResources().getString(R.string.discountText), true, 2, true, isDiscountEditable);
                    WizardHelper.addComboBoxControl(_context, worthPanel, 11, _document, "DiscountMode",
                            _context.getResources().getString(R.string.discountMix),
                            new String[]{
                                    _context.getResources().getString(R.string.discMixType1),
                                    _context.getResources().getString(R.string.discMixType2),
                                    _context.getResources().getString(R.string.discMixType3)},
                            new Integer[]{
                                    new Integer(HdrDiscountMode.KZmienNaWszystkichPozycjach.getValue()),
                                    new Integer(HdrDiscountMode.KZmienGdyObecnyZerowy.getValue()),
                                    new Integer(HdrDiscountMode.KKumulujZObecnym.getValue())
                            }, true);
                }
            }

            // labelCurrencyConverter and _currencyComboHeader are non-null here because both were
            // set under the same condition. The document's own symbol sets the first visibility,
            // and later header choices re-apply it.
            if (askAboutCurrency == 1) {
                prepareControlsForValues(_document.getCurrencySymbol(), labelCurrencyConverter);
                _currencyComboHeader.addOnSelectedChanged(() -> prepareControlsForValues(_currencyComboHeader.getSelectedText(), labelCurrencyConverter));
            }

            // For ZamowienieOdb outside storekeeper order mode: the reservation combo stores 1 for
            // reservAuto and 0 for reservHand, and priority stores the three DocumentPriority
            // values in label order.
            if (_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue() && !hideDateControlsForStorekeeper) {
                WizardHelper.addComboBoxControl(_context, worthPanel, 13, _document, "AutoReservation",
                        _context.getResources().getString(R.string.reserv), new String[]{
                                _context.getResources().getString(R.string.reservAuto),
                                _context.getResources().getString(R.string.reservHand)},
                        new Integer[]{(Integer) 1, (Integer) 0},
                        true);
                WizardHelper.addComboBoxControl(_context, worthPanel, 14, _document, "Priority",
                        _context.getResources().getString(R.string.priority), new String[]{
                                _context.getResources().getString(R.string.hight),
                                _context.getResources().getString(R.string.middle),
                                _context.getResources().getString(R.string.low)
                        },
                        new Integer[]{DocumentPriority.KPriorityHigh.getValue(), DocumentPriority.KPriorityMedium.getValue(), DocumentPriority.KPriorityLow.getValue()},
                        true);
            }
            CheckBox orderLateCheckBox = null;
            if (_document.getType().intValue() != DocumentType.Offer.getValue()) {
                Panel panelCheck1 = WizardHelper.createGroupPanel(_context);
                pagePanel.addControl(panelCheck1, new ControlLayoutInfo(2, null));

                orderLateCheckBox = WizardHelper.addCheckBoxControl(_context, panelCheck1, 14, _document, "IsPostponeDocument",
                        _context.getResources().getString(R.string.orderLateAsk));
            }

            // The verification section offers VerificationEnded plus a combo of follow-up document
            // types. It always starts with the brak entry (InvalidDocType), and each further entry
            // needs its add right.
            if (_document.isDocumentForVerify()) {
                Panel panelCheck2 = WizardHelper.createGroupPanel(_context);
                pagePanel.addControl(panelCheck2, new ControlLayoutInfo(3, null));
                CheckBox realOnOtherCheckBox = WizardHelper.addCheckBoxControl(_context, panelCheck2, 15, _document,
                        "VerificationEnded", _context.getResources().getString(R.string.realOnOtherAsk));

                String[] items;
                Integer[] values;
                AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);

                if (_document.getType().intValue() == DocumentType.ZamowienieDost.getValue()) {
                    List<String> itemsList = new ArrayList<String>();
                    List<Integer> valuesList = new ArrayList<Integer>();

                    itemsList.add(_context.getResources().getString(R.string.brak));
                    valuesList.add(DocumentType.InvalidDocType.getValue());

                    if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAccMagPW, AccessRange.KDodawanie, null, null)) {
                        itemsList.add(_context.getResources().getString(R.string.DocPW));
                        valuesList.add(DocumentType.PW.getValue());
                    }
                    if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAccMagPZ, AccessRange.KDodawanie, null, null)) {
                        itemsList.add(_context.getResources().getString(R.string.DocPZ));
                        valuesList.add(DocumentType.PZ.getValue());
                    }
                    items = itemsList.toArray(new String[0]);
                    values = valuesList.toArray(new Integer[0]);
                } else {
                    int parameterVal = ParameterManager.getInteger(ParameterType.TradeDocumentVerifiedOffer, 1);
                    List<String> itemsList = new ArrayList<String>();
                    List<Integer> valuesList = new ArrayList<Integer>();
                    itemsList.add(_context.getResources().getString(R.string.brak));
                    valuesList.add(DocumentType.InvalidDocType.getValue());

                    if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAccMagWZ, AccessRange.KDodawanie, null, null)) {
                        itemsList.add(_context.getResources().getString(R.string.onlyDocWz));
                        valuesList.add(DocumentType.Wz.getValue());
                    }
                    // The Faktura entry also needs TradeDocumentVerifiedOffer equal to 1 or a
                    // non-storekeeper variant. Example: storekeeper with the parameter at 2 omits
                    // it even when the right is granted.
                    if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAccFaktury, AccessRange.KDodawanie, null, null) &&
                            (parameterVal == 1 || Variant.getVariant() != ApplicationVariant.MobileStorekeeper)) {
                        itemsList.add(_context.getResources().getString(R.string.FVplusWZ));
                        valuesList.add(DocumentType.Faktura.getValue());
                    }
                    if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAccMagMW, AccessRange.KDodawanie, null, null)) {
                        itemsList.add(_context.getResources().getString(R.string.onlyDocMW));
                        valuesList.add(DocumentType.Mw.getValue());
                    }
                    if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAccMagRW, AccessRange.KDodawanie, null, null)) {
                        itemsList.add(_context.getResources().getString(R.string.onlyDocRW));
                        valuesList.add(DocumentType.RW.getValue());
                    }

                    items = itemsList.toArray(new String[0]);
                    values = valuesList.toArray(new Integer[0]);
                }

                String labelText = _context.getResources().getString(R.string.createAddDoc);
                ComboBox createAdditionalDocumentsCombo = WizardHelper.addComboBoxControl(_context, panelCheck2, 17, _document,
                        "CreateAdditionalDocumentsAfterVerification", labelText, items, values, true);
                // Hidden until VerificationEnded is ticked. Ticking scrolls the step to the combo
                // after layout through post, since the combo's position is known only once it is
                // visible.
                createAdditionalDocumentsCombo.setVisible(false);
                realOnOtherCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    createAdditionalDocumentsCombo.setVisible(isChecked);

                    if (isChecked) {
                        step.post(() -> step.scrollTo((int) panelCheck2.getY() + (int) createAdditionalDocumentsCombo.getY()));
                        try {
                            // When canCreateWZorFV is false, the combo is set back to
                            // InvalidDocType and locked for both order types, and ZamowienieOdb
                            // also recomputes its tech remarks when remarks writing is allowed.
                            // When it is true, the selection resets to InvalidDocType but stays
                            // editable.
                            boolean canCreatePWPZ = _document.canCreateWZorFV();
                            if (!canCreatePWPZ) {
                                if (_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue() || _document.getType().intValue() == DocumentType.ZamowienieDost.getValue())
                                    try {
                                        createAdditionalDocumentsCombo.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                                        createAdditionalDocumentsCombo.setEnabled(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            } else if (_document.getType().intValue() == DocumentType.ZamowienieDost.getValue()) {
                                createAdditionalDocumentsCombo.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                            } else if (_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue()) {
                                createAdditionalDocumentsCombo.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                            }
                            if (!canCreatePWPZ && _document.getType().intValue() == DocumentType.ZamowienieOdb.getValue())
                                try {
                                    createAdditionalDocumentsCombo.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                                    createAdditionalDocumentsCombo.setEnabled(false);
                                    if (AllowedWriteToRemarks > 0) {
                                        String remarksText = _document.getRemarks();
                                        _document.setTechRemarks(_document.validateToMuchOrderForDescription(remarksText, SeparatorInRemarks));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Unticking always resets the choice to InvalidDocType and unlocks the combo.
                    if (!isChecked) {
                        try {
                            createAdditionalDocumentsCombo.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                            createAdditionalDocumentsCombo.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // For the two order types, ticking postpone hides VerificationEnded and unticks
                // it; unticking postpone shows it again. A document received for editing starts
                // with postpone unticked.
                if (orderLateCheckBox != null) {
                    if (_document.getType().intValue() == DocumentType.ZamowienieDost.getValue()
                            || _document.getType().intValue() == DocumentType.ZamowienieOdb.getValue()) {
                        orderLateCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                            realOnOtherCheckBox.setVisible(!isChecked);
                            if (isChecked) {
                                realOnOtherCheckBox.setChecked(false);
                            }
                        });
                    }
                    if (DocumentStatus.KReceivedForEdit.getValue() == _document.getStatus().intValue())
                        orderLateCheckBox.setChecked(false);
                }
            }


            // Only ZamowienieOdb in the trader variant, and only with
            // AllowPaymentFormOnOrderDocument at 1. With AuditOfPayments on, the audited list is
            // filtered by the customer's default payment form; otherwise the active list is used.
            // A payment term box follows.
            if ((_document.getType().intValue() == DocumentType.ZamowienieOdb.getValue())
                    && Variant.getVariant() == ApplicationVariant.MobileTrader) {
                int paymentFormsWhoCreatesOrderDocuments = ParameterManager.getInteger(ParameterType.AllowPaymentFormOnOrderDocument, 0);
                if (paymentFormsWhoCreatesOrderDocuments == 1) {
                    boolean auditOfPayments = ParameterManager.getBoolean(ParameterType.AuditOfPayments);

                    EntityData formEntityData = new EntityData();
                    if (auditOfPayments) {
                        final Entity entity = new Entity(EntityType.PaymentForm.getValue());
                        Integer paymentFormId = _document.getCustomer() != null ? _document.getCustomer().getDefPaymentFormId() : null;
                        formEntityData.setValue(entity, "PaymentFormId", paymentFormId);
                    }

                    _paymentFormCombo = WizardHelper.addRepositoryComboBoxControl(_context, worthPanel, 17, _document, "PaymentFormId",
                            auditOfPayments ? RepositoryType.PaymentFormListAudited : RepositoryType.PaymentFormListActive,
                            res.getString(R.string.TDEPaymentFormLabel), "Name", "PaymentFormId", true, formEntityData, true);

                    WizardHelper.addNumericTextBoxControl(_context, worthPanel, 18, _document, "PaymentTerm",
                            res.getString(R.string.TDEPaymentTermLabel), false, 0, true, true);
                }

            }
            // The attribute panel and the signature panel are the last two groups (positions 4 and
            // 5). The signature panel is cleared and refilled by the constructor and the
            // choose-step branch of the switch listener.
            _addAttrsPanel = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(_addAttrsPanel, new ControlLayoutInfo(4, null));
            addAttributesFiledsIfExist();

            _signaturePanel = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(_signaturePanel, new ControlLayoutInfo(5, null));
            step.addControl(pagePanel, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }

    /**
     * Opens the contact editor for the document's customer, for a result under the
     * CUSTOMER_CONTACT code; with no customer set nothing happens.
     */
    private void addCustomerContact() {
        Integer customerId = _document.getCustomerId();
        if (customerId != null) {
            WaproMobileApplication application = Application.getInstance().getApplication();
            EntityData entityData = new EntityData();
            final Entity entity = new Entity(EntityType.CustomerContact.getValue());

            entityData.setValue(entity, "CustomerId", customerId);
            application.addContainerData(WindowType.CustomerContactEdit.getValue(), entityData);

            application.startActivityForResult(_context, WindowType.CustomerContactEdit, FakeStepType.CUSTOMER_CONTACT.getValue());
        }
    }

    /**
     * Runs on customer change. Only the audited list depends on the customer, so without audit the
     * combo keeps its list.
     */
    private void refreshComboBoxPaymentForm() throws Exception {
        if (_paymentFormCombo != null) {
            boolean auditOfPayments = ParameterManager.getBoolean(ParameterType.AuditOfPayments);

            if (auditOfPayments) {
                EntityData formEntityData = new EntityData();
                final Entity entity = new Entity(EntityType.PaymentForm.getValue());
                Integer paymentFormId = _document.getCustomer().getDefPaymentFormId();
                formEntityData.setValue(entity, "PaymentFormId", paymentFormId);
                _paymentFormCombo.getManager().refresh(formEntityData);
            }
        }
    }

    /**
     * Loads the details list for the document's warehouse and clears _loadData, which is what
     * makes stepOneFunc skip later reloads for non-new documents.
     */
    @Override
    public void loadData(boolean forceLoad) {
        mDetailListComponent.loadData(_document.getWarehouseId(), null, null, null, forceLoad);
        _loadData = false;
    }

    /**
     * Reads the attribute definitions for the DocOrder card. A stored document first replaces its
     * value list with the stored values. Each attribute gets a service bound to the first value
     * with the same attribute id, and a control added to one vertical panel.
     */
    private void addAttributesFiledsIfExist() throws Exception {
        Integer docId = null;
        if (_document.getDocumentId() != null)
            docId = _document.getDocumentId();

        AttributeRepository attributeRepository = new AttributeRepository(null);
        List<Attribute> attributeList = attributeRepository.getAttributeListForCardType(String.valueOf(AppCardIdentifier.DocOrder.getValue()));
        AttributeValueRepository attributeValueRepository = new AttributeValueRepository(null);

        if (docId != null)
            _document.setDocAttributeValueList(attributeValueRepository.getAttributeValueList(AppCardIdentifier.DocOrder, docId));

        Panel panelForContent = new Panel(_context);
        panelForContent.setOrientation(Panel.VERTICAL);
        panelForContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        for (Attribute attribute : attributeList) {

            // The list is created lazily, so it stays null when the card type has no attributes;
            // the empty content panel is still added.
            if (_attrServicelList == null)
                _attrServicelList = new ArrayList<>();

            DocumentDetailAttributeService serv = new DocumentDetailAttributeService(AppCardIdentifier.DocOrder.getValue(), docId);
            serv.setAttribute(attribute);
            if (_document.getDocAttributeValueList() != null && _document.getDocAttributeValueList().size() > 0) {
                for (AttributeValue attributeValue : _document.getDocAttributeValueList()) {
                    if (attributeValue.getAttributeId().compareTo(attribute.getAttributeId()) == 0) {
                        serv.setAttributeValue(attributeValue);
                        break;
                    }
                }
            }

            _attrServicelList.add(serv);
            DocumentDetailAttributeControl attributeControl = new DocumentDetailAttributeControl(_context, serv, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            params.setMargins(15, 10, 15, 0);
            attributeControl.setLayoutParams(params);

            panelForContent.addView(attributeControl,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
            panelForContent.setLayoutParams(params);
        }
        _addAttrsPanel.addView(panelForContent);
    }

    /**
     * Rebuilds the customer filter with the same rules as the choose step (type id and
     * DeleteProposal only for new or copied documents) and refreshes the list. Without a customer
     * combo nothing happens.
     */
    @Override
    public void refreshCustomerCombo() throws Exception {
        if (_customerCombo != null) {
            EntityData customerEntityData = new EntityData();
            final Entity cusEntity = new Entity(EntityType.Customer.getValue());
            if (_document.getCustomerId() == null || _document.isCopyDocument()) {
                Integer customerTypeId = null;
                switch (DocumentType.getType(_document.getType())) {
                    case ZamowienieOdb:
                    case Offer:
                        customerTypeId = new Integer(1);
                        break;
                    case ZamowienieDost:
                        customerTypeId = new Integer(2);
                        break;
                }

                customerEntityData.setValue(cusEntity, "CustomerTypeId", customerTypeId);
                customerEntityData.setValue(cusEntity, "DeleteProposal", false);
            }
            ComboBoxManager comboBoxManager = _customerCombo.getManager();
            comboBoxManager.refresh(customerEntityData);
        }
    }
}
