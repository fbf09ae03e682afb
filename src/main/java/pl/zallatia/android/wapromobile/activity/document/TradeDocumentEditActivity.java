/*
 * Builds and drives the trade-document edit wizard. Its steps are a customer-and-currency step, a
 * details step with the item list, a header step with dates, payment, delivery and attribute
 * fields, and a fake end step. The constructor creates the steps and registers
 * _switchToNextClicked, which validates the current step and decides whether the wizard may
 * advance. Controls write straight into the shared _document, and customer changes fan out to the
 * contact, payment-form and delivery combos. Bundle, deposit and AI-remarks checks run on a
 * single-thread executor and resume navigation in their completion callback.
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
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.DataRow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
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
import pl.zallatia.android.wapromobile.activity.common.ConfirmDialog;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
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
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.service.MessageService;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.manager.AIManager;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

public class TradeDocumentEditActivity extends BaseDocumentEditWizard {
    /**
     * Holds the text accepted in the receipt NIP dialog. Empty means nothing is pending, and each
     * accept overwrites it.
     */
    private String NewCustomerSetNIP = "";
    private ComboBox _customerCombo;
    private ComboBox _customerContactCombo;
    private ComboBox _paymentFormCombo;
    private ComboBox _deliveryFormComboBox;
    private ComboBox _deliveryAddressComboBox;
    private Panel _numberDatePanel;
    private Panel _addAttrsPanel;
    /**
     * Kept so the accept and cancel handlers of the NIP dialog can dismiss the dialog they belong
     * to.
     */
    private Dialog _answerDialog;
    /**
     * Created lazily by addAttributesFiledsIfExist on the first attribute, so it stays null when
     * the trade card type has no attributes. Code reading it, including getAttributeServiceList
     * callers, must handle null.
     */
    private List<DocumentDetailAttributeService> _attrServicelList;
    private final MenuItem _menuDelete;
    private final MenuItem _menuErrors;
    /**
     * Set once addComboBox has placed the delivery address combo. It tells a later call that the
     * last child of _numberDatePanel is the old combo and must be removed before a new one is
     * added at the same place.
     */
    private boolean _isDeliveryComboBoxInitialized = false;
    /**
     * Null unless SettlementOfPackagings equals 2 when the header step is built.
     * refreshCreateROCheckBoxVisibility returns early while it is null.
     */
    private CheckBox _createROCheckBox;

    /**
     * These boxes are assigned while the header step is built. prepareControlsForValues reads them
     * and shows, hides or locks each one according to the currency and the payment term.
     */
    NumericTextBox worthGrossTextBox;
    NumericTextBox currencyWorthGrossTextBox;
    NumericTextBox currentPayCurrencyAmountTextBox;
    NumericTextBox currentPayAmountTextBox;
    /**
     * Header-step currency combo. When it exists, the chooser step's currency combo mirrors its
     * own selection into it.
     */
    private ComboBox _headerCurrencyCombo;

    /**
     * Add permission for delivery addresses is checked again on every click, because the listener
     * stays attached to the combo and its menu option. Failures are passed to ExceptionHandler
     * instead of escaping the click.
     */
    private final View.OnClickListener _addDeliveryAddressListener = view -> {
        try {
            AccessDefinitionRepository accessDef = new AccessDefinitionRepository(null);
            boolean addAllowed = accessDef.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null);
            if (addAllowed) {
                addDeliveryAddress();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    /**
     * Registered on the document in the constructor. On each customer change it refilters contacts
     * without preselecting one, resets the payment form to the customer's default, and then clears
     * the delivery form and address, in that order.
     */
    private final OnValueChange _onCustomerChange = () ->
    {
        refreshComboBoxContact(null);
        refreshComboBoxPaymentForm();
        refreshDeliveryComboBoxesOnCustomerChange();
    };

    /**
     * The base constructor runs first. menuDelete and menuErrors may be null, and each one is then
     * left off both step pages.
     */
    public TradeDocumentEditActivity(Context context, Wizard wizard, Document document,
                                     boolean onlyHeader, MenuItem menuDelete, MenuItem menuErrors,
                                     OnActionTextClickListener listener) throws Exception {
        super(context, wizard, document, onlyHeader, false, listener);

        _menuDelete = menuDelete;
        _menuErrors = menuErrors;

        //Obsługa zmiany kontrahenta
        _document.setOnCustomerChange(_onCustomerChange);

        // Header-only mode has just two steps: the header at index 0 and the fake summary at 1.
        // Index -1 marks the chooser and details steps as absent, so their branches in
        // _switchToNextClicked are not taken for steps 0 and 1.
        if (_onlyHeader) {
            _stepsCount = 2;
            _chooseUserStepIndex = -1;
            _detailsStepIndex = -1;
            _baseHeaderStepIndex = 0;
            _fakeSummaryStepIndex = 1;
        } else {
            // The chooser step is built before the header step, so its currency code runs while
            // the header's payment boxes are still null.
            _stepChoseUserAndWarehouse = createChoseUserAndWarehouseStep();

            _wizard.addControl(_stepChoseUserAndWarehouse, new ControlLayoutInfo(_chooseUserStepIndex, null));


            Boolean showOnStock = ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault);
            Step detailsStep = createDetailsStep(res.getString(R.string.TDEStepDetailsTitle), showOnStock);

            _wizard.addControl(detailsStep, new ControlLayoutInfo(_detailsStepIndex, null));
        }

        _stepBaseHeader = createBaseHeaderStep();
        if (_onlyHeader) {
            // In header-only mode the header is the first step. The signature panel is cleared and
            // refilled here because the details-step branch that normally does this never runs.
            _stepBaseHeader.setStepType(StepType.Begin);
            if (_signaturePanel != null) {
                _signaturePanel.removeAllViews();
            }
            addCustomerSignatureComboBox(null);
        }
        _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(_baseHeaderStepIndex, null));
        // The fake end step closes the wizard. The header branch of _switchToNextClicked does not
        // advance into it; it starts the document card instead and passes _fakeSummaryStepIndex as
        // the current step.
        Step fakeEndStep = createFakeEndStep(res.getString(R.string.TDEStepEndTitle));
        fakeEndStep.setStepType(StepType.End);
        _wizard.addControl(fakeEndStep, new ControlLayoutInfo(_fakeSummaryStepIndex, null));

        _wizard.setOnSwitchToNextClicked(_switchToNextClicked);

        // The confirm dialog appears only when SaleBelowStock is false and
        // checkSaleBelowStock(false) also returns false. Accepting the dialog cancels the wizard
        // through _yesClick.
        Boolean val = ParameterManager.getBoolean(ParameterType.SaleBelowStock);

        if (!val && !checkSaleBelowStock(false))
            showConfirmDialog();

        // When an errors menu is given, the options menu is opened 100 ms later on the main
        // looper, after the constructor has returned. The cast requires _context to be a
        // BaseActivity.
        if (menuErrors != null) { //Dodanie zdarzenia uruchomienia błędu dokumentu
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() ->
            {
                try {
                    ((BaseActivity) _context).openOptionsMenu();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }, 100);
        }
    }
    /**
     * Built only outside header-only mode, so it stays null in that mode. The chooser branch that
     * uses it is then never selected.
     */
    private Step _stepChoseUserAndWarehouse;
    private final Step _stepBaseHeader;
    /**
     * Returning true lets the wizard advance and false keeps it on the current step. The header
     * branch always returns false because it leaves the wizard by starting the document card
     * activity.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {
        @Override
        public boolean clicked() throws Exception {
            // The app configuration is loaded on the first Next click and reused on later clicks.
            if (_appConfig == null) {
                _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
                _appConfig.loadPreferences();
            }
            boolean result = true;

            int currentStepIndex = _wizard.getCurrentStepIndex();

            // data and docEntity are final so that the dialog callback and the async completion in
            // the header branch can capture them.
            final EntityData data = new EntityData();
            final Entity docEntity = new Entity(EntityType.Document.getValue());

            if (currentStepIndex == _chooseUserStepIndex) {
                if (_stepChoseUserAndWarehouse.validate()) {
                    // Details are loaded when a reload is pending or the document is new, and
                    // loadData clears _loadData so later passes skip the reload. With
                    // SortByDocumentPos false and existing details, the list is first filtered to
                    // its selected positions.
                    if (_loadData || _document.getState() == EntityState.New) {
                        if (_document.hasDetails()) {
                            boolean sort = _appConfig.getValue("SortByDocumentPos", true);
                            if (!sort)
                                mDetailListComponent.filterSelectedPosition(true);
                        }
                        loadData(false);
                    }
                }
                // Runs even when validation fails. It passes no rate label, so only the payment
                // boxes are adjusted for the document currency.
                prepareControlsForValues(_document.getCurrencySymbol(), null, true);
            } else if (currentStepIndex == _detailsStepIndex) {
                // The details check sets result, but the cleanup, delivery combos and signature
                // panel below run whatever it returns.
                result = isDetailsCorrect();
                // For an incorrect document, saved lines of warehouse-locked products with a user
                // quantity of zero are deleted in the database and dropped from the list. They are
                // gathered first because removing items inside the for-each would throw
                // ConcurrentModificationException. Example: A (locked, saved, qty 0), B (locked,
                // new, qty 0) and C (unlocked, saved, qty 0) remove only A.
                if (_document.getStatus() == DocumentStatus.KIncorrect.getValue()) {
                    List<DocumentDetail> documentDetailsList = _document.getDocumentDetailsList();
                    List<DocumentDetail> listRemoveTemp = new ArrayList<>();
                    for (DocumentDetail aDocument : documentDetailsList) {
                        if (aDocument.getProductWarehouse().getProduct().getWarehouseLock() && aDocument.getState() != EntityState.New && aDocument.getUserQuantity().compareTo(BigDecimal.ZERO) == 0) {
                            listRemoveTemp.add(aDocument);
                        }
                    }

                    for (DocumentDetail aListRemoveTemp : listRemoveTemp) {
                        try {
                            // A failing persist is reported, but the line is still removed from
                            // the in-memory list below.
                            aListRemoveTemp.setState(EntityState.Deleted);
                            aListRemoveTemp.persist();
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                    }
                    documentDetailsList.removeAll(listRemoveTemp);

                }
                // Visibility depends on the lines just edited, so it is refreshed each time the
                // details step is left.
                refreshCreateROCheckBoxVisibility();

                // The delivery form and address combos are created lazily on the first exit from
                // details. The form combo must exist first because addComboBox reads its item
                // count.
                if (_deliveryFormComboBox == null)
                    addDeliveryFormComboBox();

                if (_deliveryAddressComboBox == null)
                    addComboBox();
                try {
                    // The signature panel is emptied and rebuilt so that repeated passes through
                    // this step do not stack signature combos.
                    if (_signaturePanel != null) {
                        _signaturePanel.removeAllViews();
                    }

                    addCustomerSignatureComboBox(null);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
                if (result) {
                    // Bundle and deposit checks are active only when their parameter equals 3. The
                    // first pass queries the database on an executor and returns false. Its
                    // completion stores the results, sets _bundlesExistChecked, and then either
                    // opens a list screen or calls handleNextClicked, which runs this listener
                    // again and takes the cached branch.
                    boolean bundlingOn = ParameterManager.getInteger(ParameterType.Bundling, 1) == 3 ? true : false;
                    boolean depositOn = ParameterManager.getInteger(ParameterType.DepositSale, 1) == 3 ? true : false;
                    if ((bundlingOn && _bundlesNeeded) || (depositOn && _depositsNeeded)) {
                        if (!_bundlesExistChecked) {
                            List<Integer> productUniqueListId = getProductUniqueIdList(_document);
                            // One-element arrays let the background lambda hand its results to the
                            // completion lambda, because captured locals must be effectively
                            // final. An exception in the query leaves both flags false.
                            boolean[] bundleFound = {false};
                            boolean[] depositFound = {false};
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            final CustomExecutorService customAimExecutorService = new CustomExecutorService(executorService, (AppCompatActivity) _context, null, 0, null);
                            boolean finalDepositOn = depositOn;
                            boolean finalBundlingOn = bundlingOn;

                            customAimExecutorService.execute(() -> {
                                try {
                                    ProductRepository productRepository = new ProductRepository(null);
                                    if (finalBundlingOn && _bundlesNeeded) {
                                        bundleFound[0] = productRepository.isAnyBundleExists(productUniqueListId);
                                    }
                                    if (finalDepositOn && _depositsNeeded) {
                                        depositFound[0] = productRepository.isAnyDepositExists(productUniqueListId);
                                    }
                                } catch (Exception ignored) {
                                }
                            }, () -> {
                                // Bundles are handled before deposits. If the bundle list opens,
                                // deposits wait until onBundlesCompleted replays Next and the
                                // cached branch is taken. A type with no matching products has its
                                // needed flag cleared, so it is not checked again.
                                _anyBundlesExist = bundleFound[0];
                                _anyDepositsExist = depositFound[0];
                                _bundlesExistChecked = true;
                                try {
                                    if (finalBundlingOn && _bundlesNeeded) {
                                        if (_anyBundlesExist) {
                                            openBundlesListActivity();
                                            return;
                                        } else {
                                            _bundlesNeeded = false;
                                        }
                                    }
                                    if (finalDepositOn && _depositsNeeded) {
                                        if (_anyDepositsExist) {
                                            openDepositsListActivity();
                                            return;
                                        } else {
                                            _depositsNeeded = false;
                                        }
                                    }
                                    _wizard.handleNextClicked();
                                } catch (Exception e) {
                                    ExceptionHandler.handleException(e);
                                }

                            });
                            // The executor is shut down after its one task is submitted. result
                            // false keeps the wizard on the details step until the completion
                            // decides.
                            customAimExecutorService.shutdown();
                            result = false;
                        } else {
                            // Cached pass: the flags from the earlier query are reused.
                            // openBundlesListActivity always returns true, so reaching a list
                            // screen always stops the wizard here.
                            if (bundlingOn && _bundlesNeeded) {
                                if (_anyBundlesExist) {
                                    if (openBundlesListActivity()) {
                                        return false;
                                    }
                                } else
                                    _bundlesNeeded = false;
                            }
                            if ((depositOn && _depositsNeeded)) {
                                if (_anyDepositsExist) {
                                    if (openDepositsListActivity()) {
                                        return false;
                                    }
                                } else
                                    _depositsNeeded = false;
                            }
                        }
                    }
                }
            } else if (currentStepIndex == _baseHeaderStepIndex) {
                // For cash payment with a non-zero CashLimitDocs, a gross value above the limit
                // blocks the step with a message. Otherwise, for a non-PLN document with a
                // non-zero value, the limit is divided by the value to 10 decimal places. A ratio
                // under 1.02 means the value is within about 2% of the limit.
                if (_document.isPaidByCash()) {
                    final String currency = _document.getCurrencySymbol();
                    final BigDecimal docValue = _document.getWorthGross();
                    final BigDecimal cashLimit = ParameterManager.getBigDecimal(ParameterType.CashLimitDocs);

                    if (cashLimit != null && cashLimit.compareTo(BigDecimal.ZERO) != 0) {
                        if (docValue.compareTo(cashLimit) > 0) {
                            MessageDialog dlg = new MessageDialog();
                            dlg.createDialog(_context, res.getString(R.string.cashLimitTxt), res.getString(R.string.cashLimitMsgError));
                            dlg.setCancelButtonText("OK");
                            dlg.showDialog();
                            return false;
                        } else if (currency != null && !currency.equals("PLN") && docValue.signum() != 0) {
                            // Example: a limit of 15000 and a value of 14800 give 1.0135, which is
                            // under 1.02, so the last replication date is checked. A value of
                            // 10000 gives 1.5 and skips the check. The value cannot exceed the
                            // limit on this path, so the ratio is at least 1.
                            BigDecimal zloty = cashLimit.divide(docValue, 10, RoundingMode.HALF_UP);

                            if (zloty.compareTo(new BigDecimal("1.02")) < 0) {
                                SynchInfoRepository synchInfoRepository = new SynchInfoRepository(null);

                                DataRow lastReplication = synchInfoRepository.getLastReplicationInfo();
                                // With no replication record the check is skipped. If the last
                                // replication did not end today, the user must confirm in a dialog
                                // before going on. Accepting runs the same summary hand-off as the
                                // normal path below, but without attribute validation or AI
                                // remarks.
                                if (lastReplication != null) {
                                    // The day of month, the month and the year are compared, using
                                    // the deprecated Date getters.
                                    Date last = SqlDateFormatter.parse(lastReplication.getValueAsString("LastSynchDateEnd"));
                                    Date now = new Date();
                                    if (last.getDate() != now.getDate() || last.getMonth() != now.getMonth() || last.getYear() != now.getYear()) {
                                        final WaproMobileApplication wpc = (WaproMobileApplication) ((BaseActivity) _context).getApplication();
                                        final QuestionDialog dialog = new QuestionDialog(res.getString(R.string.acceptText),
                                                _context.getResources().getString(R.string.NIE));
                                        final String title = res.getString(R.string.cashLimitTxt);
                                        final String msg = res.getString(R.string.currMsgErrorTxt);

                                        dialog.showDialog(_context, title, msg, new OnClickListener() {
                                            @Override
                                            public boolean onClick(View v) throws Exception {
                                                if (_stepBaseHeader.validate()) {
                                                    _wizard.setupSteps();
                                                    data.addEntityElement(docEntity, _document);
                                                    data.setValue(docEntity, "IsReview", false);
                                                    data.setValue(docEntity, "Title", res.getString(R.string.TDEStepEndTitle));
                                                    data.setValue(docEntity, "StepsCount", _stepsCount);
                                                    data.setValue(docEntity, "CurrentStepIndex", _fakeSummaryStepIndex);


                                                    if (ParameterManager.getInteger(ParameterType.EnablePayments, 0) == 1)
                                                        data.setValue(docEntity, "TurnPaymentOn", _turnPaymentOn);

                                                    wpc.addContainerData(WindowType.DocumentCard.getValue(), data);
                                                    wpc.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                                                    dialog.close();
                                                } else {
                                                    _wizard.validationError();
                                                }
                                                // Returning false leaves the wizard where it is;
                                                // navigation happens only through the started
                                                // activity.
                                                return false;
                                            }
                                        }, null);
                                        // The step stops here while the dialog is open, and the
                                        // hand-off continues only from its accept button.
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }

                // Every attribute service must validate, and the first failure shows its message
                // and keeps the user on the header. With no attributes the list is null and this
                // check is skipped.
                if (_stepBaseHeader.validate()) {
                    if (_attrServicelList != null) {
                        if (_attrServicelList.size() > 0) {
                            for (DocumentDetailAttributeService attrService : _attrServicelList) {
                                if (!attrService.validate()) {
                                    Toast.makeText(_context, attrService.getMessage(), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            }
                            // The values are copied onto the document only after every service has
                            // passed.
                            updateAttributeValueList(_attrServicelList);
                        }
                    }
                    // The document and the summary position are packed into data for the document
                    // card, which opens at _fakeSummaryStepIndex out of _stepsCount steps.
                    _wizard.setupSteps();
                    final WaproMobileApplication wpc = (WaproMobileApplication) ((BaseActivity) _context).getApplication();

                    data.addEntityElement(docEntity, _document);
                    data.setValue(docEntity, "IsReview", false);
                    data.setValue(docEntity, "Title", res.getString(R.string.TDEStepEndTitle));
                    data.setValue(docEntity, "StepsCount", _stepsCount);
                    data.setValue(docEntity, "CurrentStepIndex", _fakeSummaryStepIndex);

                    // TurnPaymentOn is passed only when EnablePayments equals 1, the same
                    // condition under which the payment checkbox is built.
                    if (ParameterManager.getInteger(ParameterType.EnablePayments, 0) == 1)
                        data.setValue(docEntity, "TurnPaymentOn", _turnPaymentOn);

                    // AI remarks run only when a parameter object is returned and either empty
                    // remarks are not skipped or the document has remarks. Example: with
                    // skipEmptyRemarks true and empty remarks, the code goes straight to
                    // AfterAsyncUI. With remarks "x", it waits for the AI call first.
                    AIRemarksParam aiRemarksParam = checkAIRemarksFuncIsNeeded(_document.getType());
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    final CustomExecutorService customAimExecutorService = new CustomExecutorService(executorService, (AppCompatActivity) _context, "Trwa połączenie z OpenAI", 1, null);

                    if (aiRemarksParam != null && (!aiRemarksParam.skipEmptyRemarks() || !_document.getRemarks().isEmpty())) {
                        // The AI call runs on the executor, and the document card is started in
                        // the completion. Exceptions inside either lambda are caught and ignored.
                        customAimExecutorService.execute(() -> {
                                    try {
                                        AsyncTask(aiRemarksParam);
                                    } catch (Exception ignored) {
                                    }
                                },
                                () -> {
                                    try {
                                        AfterAsyncUI(wpc, data);
                                    } catch (Exception ignored) {
                                    }
                                });
                        customAimExecutorService.shutdown();
                    } else
                        AfterAsyncUI(wpc, data);
                } else {
                    _wizard.validationError();
                }
                // The header step always returns false here, whether or not it validated.
                result = false;
            }
            return result;
        }
    };
    /**
     * Runs on the executor thread, not the main thread. Toasts are posted to the main looper
     * because that thread has no looper of its own. The call is made only when the network is up
     * and the API key is non-empty.
     */
    private void AsyncTask(AIRemarksParam aiRemarksParam) throws Exception {
        // Without a network only a toast is shown and the remarks stay as they were. With a
        // network, a missing or empty API key skips the call with a toast. Any error message the
        // manager holds afterwards is shown as well.
        if (isNetworkAvailable(_context)) {
            AIManager aiManager = new AIManager(_document, aiRemarksParam, _context);
            if (aiManager.getApiKey() != null && !aiManager.getApiKey().isEmpty()) {
                aiManager.call();
            } else {
                showToastOnMainThread("Brak klucza api, proszę o podanie klucza w konsoli zarządzającej.");
            }
            if (aiManager.getErrorMsg() != null && !aiManager.getErrorMsg().isEmpty()) {
                showToastOnMainThread(aiManager.getErrorMsg());
            }
        } else {
            showToastOnMainThread("Brak połączenia z internetem");
        }
    }

    /**
     * Shared last step for both paths. The data is registered under the DocumentCard window key,
     * then the card is started for a result with the DOCUMENT_SUMMARY request code.
     */
    private void AfterAsyncUI(WaproMobileApplication wpc, EntityData dataOut) {
        wpc.addContainerData(WindowType.DocumentCard.getValue(), dataOut);
        wpc.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
    }


    /**
     * Returns null when the trade card type has no attributes.
     */
    public List<DocumentDetailAttributeService> getAttributeServiceList() {
        return _attrServicelList;
    }

    /**
     * Loads the attribute definitions for the trade-document card and, for a saved document, its
     * stored values. Each attribute gets one service, seeded with the first stored value that has
     * the same attribute id, and one control stacked in a vertical panel. New documents pass a
     * null document id.
     */
    private void addAttributesFiledsIfExist() throws Exception {
        Integer documentID = null;
        if (_document.getDocumentId() != null)
            documentID = _document.getDocumentId();
        AttributeRepository attributeRepository = new AttributeRepository(null);
        List<Attribute> attributeList = attributeRepository.getAttributeListForCardType(String.valueOf(AppCardIdentifier.DocTrade.getValue()));
        AttributeValueRepository attributeValueRepository = new AttributeValueRepository(null);
        // For a new document the value list is not reloaded, so whatever list the document already
        // holds is matched below.
        if (documentID != null)
            _document.setDocAttributeValueList(attributeValueRepository.getAttributeValueList(AppCardIdentifier.DocTrade, documentID));

        Panel panel = new Panel(_context);
        panel.setOrientation(Panel.VERTICAL);
        panel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (Attribute attribute : attributeList) {

            if (_attrServicelList == null) {
                _attrServicelList = new ArrayList<>();
            }
            DocumentDetailAttributeService attrService = new DocumentDetailAttributeService(AppCardIdentifier.DocTrade.getValue(), documentID);
            attrService.setAttribute(attribute);
            if (_document.getDocAttributeValueList() != null) {
                if (_document.getDocAttributeValueList().size() > 0) {
                    for (AttributeValue valFromAttributeRepo : _document.getDocAttributeValueList()) {
                        // Ids are compared with compareTo, so equal ids match even when the boxed
                        // objects differ.
                        if (valFromAttributeRepo.getAttributeId().compareTo(attribute.getAttributeId()) == 0) {

                            attrService.setAttributeValue(valFromAttributeRepo);
                            break;
                        }
                    }
                }
            }
            _attrServicelList.add(attrService);

            DocumentDetailAttributeControl control = new DocumentDetailAttributeControl(_context, attrService, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(15, 10, 15, 0);
            control.setLayoutParams(params);
            panel.addView(control, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            // The panel ends up with the layout params of the last attribute's control.
            panel.setLayoutParams(params);
        }
        // The panel is added even when no attributes exist, and then it stays empty.
        _addAttrsPanel.addView(panel);
    }
    /**
     * Builds the document's value list from the services, skipping values that are new and still
     * null because they hold nothing to store. Example: three services where one is new with a
     * null value give a list of two. If every value is skipped, the document receives null rather
     * than an empty list.
     */
    private void updateAttributeValueList(List<DocumentDetailAttributeService> attrServicelList) throws Exception {
        List<AttributeValue> attributeValueList = null;
        for (DocumentDetailAttributeService attribute : attrServicelList) {

            if ((attribute.getAttributeValue().getState() == EntityState.New) && (attribute.getAttributeValue().getValue() == null))
                continue;

            if (attributeValueList == null)
                attributeValueList = new ArrayList<>();
            attributeValueList.add(attribute.getAttributeValue());
        }
        _document.setDocAttributeValueList(attributeValueList);
    }

    /**
     * Rebuilds the delivery address combo in place and opens it. It takes the combo to be the last
     * child of _numberDatePanel and needs the delivery form combo to exist, because it removes
     * that child and reads the form combo's item count.
     */
    @Override
    public void refreshDeliveryAddressComboBox() throws Exception {
        _deliveryAddressComboBox.closeWindow();
        _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount() - 1);

        Entity tmpEntityDeliveryAddress = new Entity(EntityType.DeliveryAddress.getValue());
        EntityData tmpEntityDataDeliveryAddress = new EntityData();

        tmpEntityDataDeliveryAddress.setValue(tmpEntityDeliveryAddress, "CustomerId", _document.getCustomerId());

        boolean addDeliveryAddressIfCanNotLoad = ParameterManager.getBoolean(ParameterType.RequireDeliveryAddress, false);
        // The address combo auto-selects a single item only when the delivery form list has
        // exactly one row. For example, one delivery form gives true and two give false.
        boolean selectFirstItemIfOnlyOne = _deliveryFormComboBox.getManager().getDataSource().getItems().totalRowCount() == 1 ? true : false;
        _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context, _numberDatePanel, 7, _document, "DeliveryAddressId", RepositoryType.DeliveryAddressList, _context.getResources().getString(R.string.DeliveryAdressText), "Name", "DeliveryAddressId", EntityType.DeliveryAddress, addDeliveryAddressIfCanNotLoad, null, null, tmpEntityDataDeliveryAddress, null, selectFirstItemIfOnlyOne, (WaproMobileApplication) ((BaseActivity) _context).getApplication());

        ComboBoxManager comboBoxDeliveryAdress = _deliveryAddressComboBox.getManager();
        _deliveryAddressComboBox.setRequiredWithoutEnabled(addDeliveryAddressIfCanNotLoad);
        AccessDefinitionRepository accessDef = new AccessDefinitionRepository(null);
        boolean addAllowed = accessDef.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null);
        // The add-address option appears in the combo menu only with add permission.
        if (addAllowed) {

            comboBoxDeliveryAdress.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
        }
        // The rebuilt combo is opened at once.
        _deliveryAddressComboBox.click();
    }

    /**
     * Builds the delivery address combo at position 7 of _numberDatePanel when read access is
     * granted. On a repeat call the previous combo, taken to be the last child, is removed first.
     */
    private void addComboBox() throws Exception {
        AccessDefinitionRepository accessDef = new AccessDefinitionRepository(null);

        boolean readAllowed = accessDef.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KOdczyt, null, null);
        if (readAllowed) {
            if (_isDeliveryComboBoxInitialized)
                _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount() - 1);

            Entity tmpEntityDeliveryAddress = new Entity(EntityType.DeliveryAddress.getValue());
            EntityData tmpEntityDataDeliveryAddress = new EntityData();

            tmpEntityDataDeliveryAddress.setValue(tmpEntityDeliveryAddress, "CustomerId", _document.getCustomerId());
            try {
                boolean addDeliverryAddressIfCanNotLoad = ParameterManager.getBoolean(ParameterType.RequireDeliveryAddress, false);
                boolean selectFirstItemIfOnlyOne = _deliveryFormComboBox.getManager().getDataSource().getItems().totalRowCount() == 1 ? true : false;
                _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context, _numberDatePanel, 7, _document, "DeliveryAddressId", RepositoryType.DeliveryAddressList, _context.getResources().getString(R.string.DeliveryAdressText), "Name", "DeliveryAddressId", EntityType.DeliveryAddress, addDeliverryAddressIfCanNotLoad, null, null, tmpEntityDataDeliveryAddress, null, selectFirstItemIfOnlyOne, (WaproMobileApplication) ((BaseActivity) _context).getApplication());

                DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
                _deliveryAddressComboBox.setRequiredWithoutEnabled(addDeliverryAddressIfCanNotLoad);
                // When the chosen customer has no delivery address at all, tapping the combo
                // starts adding an address instead of opening an empty list.
                if (_document.getCustomerId() != null && !deliveryAddressRepository.existsDeliveryAddressForCustomer(_document.getCustomerId())) {
                    _deliveryAddressComboBox.setOnClickListener(_addDeliveryAddressListener);
                }

                // If the combo may auto-select and the document has no address yet, the customer's
                // default address is selected.
                if (selectFirstItemIfOnlyOne && _document.getDeliveryAddressId() == null) {
                    DeliveryAddress selectedDeliveryAddress = deliveryAddressRepository.findDefault(_document.getCustomerId());
                    if (selectedDeliveryAddress != null) {
                        ComboBoxManager comboBoxManager = _deliveryAddressComboBox.getManager();
                        comboBoxManager.setSelectedValue(selectedDeliveryAddress.getDeliveryAddressId());
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            ComboBoxManager comboBoxDeliveryAdress = _deliveryAddressComboBox.getManager();
            try {
                accessDef = new AccessDefinitionRepository(null);
                boolean addAllowed = accessDef.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null);
                if (addAllowed) {

                    comboBoxDeliveryAdress.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
                }

            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            // The flag is set only on the read-allowed path, so without read access later calls
            // remove nothing.
            _isDeliveryComboBoxInitialized = true;
        }

    }
    /**
     * After a customer change the delivery form is cleared and the address list is refiltered to
     * the new customer. The address combo is then disabled until a delivery form is picked, and
     * the form's selection handler enables it again.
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

                ComboBoxManager comboBoxManager = _deliveryAddressComboBox.getManager();
                comboBoxManager.refresh(deliveryAddressEntityData);
                _deliveryAddressComboBox.setEnabled(false);
            }

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
    /**
     * Builds the delivery form combo at position 6, gated by the delivery-address read permission.
     * Auto-selection of a single form is switched off, so an address is enabled and defaulted only
     * after the user picks a form.
     */
    private void addDeliveryFormComboBox() throws Exception {
        AccessDefinitionRepository accessDef = new AccessDefinitionRepository(null);
        boolean readAllowed = accessDef.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KOdczyt, null, null);

        // On a form selection the address combo is enabled and the customer's default address, if
        // any, is preselected. The form combo then finishes its own selection handling.
        OnValueChange deliveryFormSelectionEvent = () -> {
            _deliveryAddressComboBox.setEnabled(true);

            try {
                DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
                DeliveryAddress selectedDeliveryAddress = deliveryAddressRepository.findDefault(_document.getCustomerId());

                ComboBoxManager comboBoxManager = _deliveryAddressComboBox.getManager();
                if (selectedDeliveryAddress != null)
                    comboBoxManager.setSelectedValue(selectedDeliveryAddress.getDeliveryAddressId());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            try {
                _deliveryFormComboBox.getManager().handleItemSelected();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        };

        if (readAllowed) {
            _deliveryFormComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(
                    _context, _numberDatePanel, 6, _document, "DeliveryFormId",
                    RepositoryType.DeliveryFormList,
                    _context.getResources().getString(R.string.DeliveryFormText),
                    "Name", "DeliveryFormId", EntityType.DeliveryForm, false, null, null,
                    null, true);
            _deliveryFormComboBox.getManager().setSelectFirstItemIfOnlyOne(false);
            _deliveryFormComboBox.getManager().setOnItemSelected(deliveryFormSelectionEvent);
        }
    }

    /**
     * Add permission is checked again, with a message buffer so that a refusal can show why. On
     * success the customer id is passed through the container and the address editor is started
     * without a result code.
     */
    private void addDeliveryAddress() throws Exception {
        AccessDefinitionRepository accessDef = new AccessDefinitionRepository(null);
        StringBuffer message = new StringBuffer();

        boolean addAllowed = accessDef.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, message);

        if (addAllowed) {
            WaproMobileApplication wpc = (WaproMobileApplication) ((BaseActivity) _context).getApplication();
            EntityData data = new EntityData();
            Entity entDel = new Entity(EntityType.DeliveryAddress.getValue());
            data.setValue(entDel, "CustomerId", _document.getCustomerId());

            wpc.addContainerData(WindowType.DeliveryAddressEdit.getValue(), data);

            wpc.startActivity(WindowType.DeliveryAddressEdit);

        } else
            Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A shared-preference flag records that a delivery address was added. It is cleared first so
     * the rebuild happens once. Then any open address dialog is closed, the combo is rebuilt by
     * addComboBox and reopened to show the new address.
     */
    @Override
    public void invalidateListViews() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);

        if (settings.getBoolean("preferences_delivery_address_added", false)) {
            settings.edit().putBoolean("preferences_delivery_address_added", false).apply();
            if (_deliveryAddressComboBox != null) {
                Dialog dialog = _deliveryAddressComboBox.getManager().getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    addComboBox();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }

                try {
                    _deliveryAddressComboBox.click();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        }
    }
    /**
     * The dialog shows the DocErrPowyzzejStanu text, and its yes button cancels the wizard without
     * a further message.
     */
    private void showConfirmDialog() throws Exception {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.showDialog(_context, WaproDictionary.WarningDialogTitle, res.getString(R.string.DocErrPowyzzejStanu), _yesClick);
    }

    private final OnClickListener _yesClick = view ->
    {
        _wizard.cancelWizardWithoutMessage();
        return true;
    };

    private final View.OnClickListener _onClickButtonNewContact = view ->
            addCustomerContact();

    /**
     * Refilters the contact list to the current customer. A non-null selectedContactId is then
     * written to the document, while null leaves the contact unchanged. Nothing happens before the
     * header step has created the combo.
     */
    public void refreshComboBoxContact(Integer selectedContactId) throws Exception {
        if (_customerContactCombo != null) {
            Entity tmpContactEntity = new Entity(EntityType.CustomerContact.getValue());
            EntityData tmpEntityData = new EntityData();

            tmpEntityData.setValue(tmpContactEntity, "CustomerId", _document.getCustomerId());
            ComboBoxManager comboSenderBoxController = _customerContactCombo.getManager();
            comboSenderBoxController.refresh(tmpEntityData);
            if (selectedContactId != null)
                _document.setContactId(selectedContactId);
        }
    }

    //Metoda pomocnicza do ustawienia metody płatności pobranej z danych kontrahenta.
    private void refreshComboBoxPaymentForm() throws Exception {
        // Runs only when payments are audited. The list is filtered to the customer's default
        // payment form id, matching the filter the header step builds.
        if (_paymentFormCombo != null &&
                ParameterManager.getBoolean(ParameterType.AuditOfPayments)) {
            EntityData tmpEntityData = new EntityData();
            Entity tmpEntity = new Entity(EntityType.PaymentForm.getValue());

            tmpEntityData.setValue(tmpEntity, "PaymentFormId", _document.getCustomer().getDefPaymentFormId());
            ComboBoxManager comboBoxController = _paymentFormCombo.getManager();
            comboBoxController.refresh(tmpEntityData);
        }
    }


    /**
     * For a new document the customer list excludes customers with a delete proposal, the same
     * filter the chooser step applies.
     */
    @Override
    public void refreshCustomerCombo() throws Exception {
        if (_customerCombo != null) {
            Entity tmpEntity = new Entity(EntityType.Customer.getValue());
            EntityData tmpEntityData = new EntityData();

            if (_document.getState() == EntityState.New)
                tmpEntityData.setValue(tmpEntity, "DeleteProposal", false);
            ComboBoxManager comboDealerBoxController = _customerCombo.getManager();
            comboDealerBoxController.refresh(tmpEntityData);
        }
    }

    /**
     * Receipts of the Paragon type first ask for a tax number to find an existing customer. Other
     * types go straight to the new-customer form.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = view ->
    {
        if (_document.getType() == DocumentType.Paragon.getValue())
            AddOnlyNipQuestion();
        else
            AddNewCustomer();
    };

    /**
     * Stores the choice on the wizard and under "turnOnPaymentOn" in the appData preferences, so
     * the checkbox is restored from it the next time it is shown.
     */
    private CompoundButton.OnCheckedChangeListener _turnOnPaymentList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            _turnPaymentOn = isChecked;
            pManager.putBoolean("turnOnPaymentOn", isChecked);
        }
    };
    private boolean _turnPaymentOn = false;

    /**
     * Created only when EnablePayments equals 1 while the header is built; the payment listeners
     * that use it exist only in that case.
     */
    private SharedPreferencesManager pManager;
    /**
     * A customer must be chosen first. The contact editor is then started for a result with the
     * CUSTOMER_CONTACT code, and the customer id is passed through the container.
     */
    private void addCustomerContact() {
        if (_document.getCustomerId() != null) {
            WaproMobileApplication wpc = Application.getInstance().getApplication();
            EntityData data = new EntityData();
            Entity entContact = new Entity(EntityType.CustomerContact.getValue());
            data.setValue(entContact, "CustomerId", _document.getCustomerId());

            wpc.addContainerData(WindowType.CustomerContactEdit.getValue(), data);
            wpc.startActivityForResult(_context, WindowType.CustomerContactEdit, FakeStepType.CUSTOMER_CONTACT.getValue());
        } else {
            Toast.makeText(_context, res.getString(R.string.msgChooseCustomerFirst), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is built anew on each call and kept in _answerDialog so that its buttons can
     * dismiss it.
     */
    private void AddOnlyNipQuestion() {
        try {
            _answerDialog = createEditBoxDialog();
            if (_answerDialog != null)
                _answerDialog.show();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * A pending NIP is handed to the application and cleared, so it prefills only one new
     * customer. The request code is CustomerRequestCode.
     */
    private void AddNewCustomer() {
        try {
            AccessDefinitionRepository accessDef = new AccessDefinitionRepository(null);
            StringBuffer message_ = new StringBuffer();
            boolean addAllowed = accessDef.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, message_);

            if (addAllowed) {
                WaproMobileApplication wpc = (WaproMobileApplication) ((Activity) _context).getApplication();

                if (NewCustomerSetNIP.length() > 0) {
                    wpc.NewCustomerNip = NewCustomerSetNIP;
                    NewCustomerSetNIP = "";
                }

                wpc.startActivityForResult(_context, WindowType.CustomerEdit, CustomerRequestCode);
            } else
                Toast.makeText(_context, message_, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
    /**
     * Builds the first step: the document title, a group with the currency and customer controls,
     * and a second group with the route kind. Errors during building are reported, and the step is
     * returned partly filled.
     */
    private Step createChoseUserAndWarehouseStep() {
        Step result = WizardHelper.createStep(_context, res.getString(R.string.TDEStepChoseUserAndWarehouse), res.getString(R.string.TDEStepChoseUserAndWarehouse));
        try {
            //Panel główny
            Panel mainPanel = WizardHelper.createPagePanel(_context);

            if (_menuDelete != null) {//Dodanie zdarzenia usunięcia dokumentu
                mainPanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }

            if (_menuErrors != null)//Dodanie zdarzenia uruchomienia błędu dokumentu
                mainPanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

            result.addControl(mainPanel, new ControlLayoutInfo(0, null));

            WizardHelper.addDocumentTitle(_context, mainPanel, _document);
            Panel panel = WizardHelper.createGroupPanel(_context);
            mainPanel.addControl(panel, new ControlLayoutInfo(1, null));

            int compIndex = 1;
            // Each filter is paired with the property name at the same position in propNameList,
            // so both lists must be appended in the same order.
            List<IControl> filterList = new ArrayList<>();
            List<String> propNameList = new ArrayList<>();

            filterList.add(BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerClassificationList, res.getString(R.string.TDEFilterCustomerClassificationLabel), "Name", "ClassificationId"));
            propNameList.add("ClassificationId");

            filterList.add(BusinessFilterFactory.createCustomerTypeFilter(_context, res.getString(R.string.TDEFilterCustomerTypeLabel), "Name", "CustomerTypeId"));
            propNameList.add("CustomerTypeId");

            filterList.add(BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerGroupList, res.getString(R.string.TDEFilterCustomerGroupLabel), "Name", "GroupId"));
            propNameList.add("GroupId");

            List<SortSpecification> sortSpecification = new ArrayList<>();
            sortSpecification.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

            Entity entityClient = new Entity(EntityType.Customer.getValue());
            EntityData entityDataClient = new EntityData();
            // New documents hide customers with a delete proposal.
            if (_document.getState() == EntityState.New)
                entityDataClient.setValue(entityClient, "DeleteProposal", false);

            // The customer can be changed unless one is set and the document is either not a copy
            // or has a customer context. Example: a new document without a customer gives true, a
            // saved document with a customer gives false, and a copy with a customer but no
            // context gives true.
            boolean customerEnabled = _document.getCustomerId() != null && (!_document.isCopyDocument() || _document.hasCustomerContext()) ? false : true;
            // The add-new option shows only while no customer is chosen.
            boolean showAddNewOption = _document.getCustomerId() == null;
            ComboBox currencyCombo = WizardHelper.addRepositoryComboBoxControl(_context, panel, compIndex++, _document, "CurrencyId", RepositoryType.CurrencyList, res.getString(R.string.ProductCurr), "Symbol", "CurrencyId", false, null, true);
            Label currencyLabel = WizardHelper.addNumericLabelControl(_context, panel, compIndex++, null, null);
            currencyLabel.setGravity(Gravity.START);
            currencyLabel.setPadding(20, 10, 0, 20);

            DocumentRepository documentRepository = new DocumentRepository(null);
            // A saved document whose currency is not PLN preselects that currency and shows its
            // rate. For PLN or a missing symbol, the combo keeps its default.
            String docCurrencySymbol = documentRepository.getDocCurrencySymbol(_document.getDocumentId());

            if (docCurrencySymbol != null && !docCurrencySymbol.equals("PLN")) {
                currencyCombo.setSelectedObject(getCurrencyId(docCurrencySymbol));
                prepareControlsForValues(docCurrencySymbol, currencyLabel, true);
            }

            // Changing the currency here updates the payment boxes and the label, and mirrors the
            // choice into the header combo if that combo has been built.
            currencyCombo.addOnSelectedChanged(() ->
            {
                prepareControlsForValues(currencyCombo.getSelectedText(), currencyLabel, true);

                if (_headerCurrencyCombo != null) {
                    _headerCurrencyCombo.setSelectedObject(getCurrencyId(currencyCombo.getSelectedText()));
                }
            });

            _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl(_context, panel, compIndex++, _document, "CustomerId", RepositoryType.CustomerList, res.getString(R.string.TDECustomerName), "Name", "CustomerId", EntityType.Customer, true, filterList, propNameList, entityDataClient, sortSpecification, customerEnabled, res.getString(R.string.addNewCustTxt), _onClickButtonNewCustomer, showAddNewOption);

            // Clearing is disabled, so a chosen customer cannot be emptied from the combo.
            _customerCombo.setEnableClear(false);

            CustomerChooseListener customerChooseListener = new CustomerChooseListener(_context, entityDataClient);
            _customerCombo.setOnClickListener(customerChooseListener);

            // For a document that already has a customer, the combo is set to it and locked or
            // unlocked according to customerEnabled.
            if (_document.getCustomerId() != null) {
                _customerCombo.setValue(_document.getCustomerId());
                _customerCombo.setEnabled(customerEnabled);
            }

            Panel panel2 = WizardHelper.createGroupPanel(_context);
            mainPanel.addControl(panel2, new ControlLayoutInfo(2, null));
            // The route kind combo sits alone in a second group and cannot be cleared.
            WizardHelper.addRepositoryComboBoxControl(_context, panel2, 0, _document, "RouteKindId", RepositoryType.RouteKindList, res.getString(R.string.TDERouteKindName), "RouteName", "RouteKindId", true, null, true).setEnableClear(false);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return result;
    }

    /**
     * Returns the id of the currency whose symbol equals symbol, or 1 when none matches. With
     * duplicate symbols the last match wins. A null symbol throws as soon as the list has an
     * entry.
     */
    private int getCurrencyId(String symbol) throws Exception {
        int currencyId = 1;

        CurrencyListRepository repository = new CurrencyListRepository(null);
        List<Currency> currencyList = repository.getCurrencyList();
        for (Currency currency : currencyList) {
            if (symbol.equals(currency.getSymbol())) {
                currencyId = currency.getCurrencyId();
            }
        }

        return currencyId;
    }
    /**
     * Builds the header step. Number, dates, place, contact and remarks go in the first group;
     * currency, values, discount, payment fields and the CreateRO checkbox go in the second.
     * Attributes, signature and, for the Faktura type, the KSeF checkbox follow. Building errors
     * are reported and a partial step is returned.
     */
    private Step createBaseHeaderStep() {
        String title = res.getString(R.string.TDEStepBaseHeaderTitle);
        Step result = WizardHelper.createStep(_context, title, title);

        try {
            // Panel główny
            Panel mainPanel = WizardHelper.createPagePanel(_context);

            if (_menuDelete != null)//Dodanie zdarzenia usunięcia dokumentu
                mainPanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));

            if (_menuErrors != null)//Dodanie zdarzenia uruchomienia błędu dokumentu
                mainPanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

            int compIdx = 1;

            _numberDatePanel = WizardHelper.createGroupPanel(_context);
            mainPanel.addControl(_numberDatePanel, new ControlLayoutInfo(0, null));

            WizardHelper.addTextBoxControl(_context, _numberDatePanel, compIdx++, _document, "Number", res.getString(R.string.TDENumberLabel), true, _document.isNumberEditable(), true);

            // DocCreationDateChange controls the issue date: 2 disables it, 4 sets today as the
            // earliest date and 3 sets it as the latest; other values leave it free. The
            // MobileTrader variant takes today from the application instead of the system clock.
            Integer docAllowChangeWriteDate = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);
            boolean isEnabledDate = docAllowChangeWriteDate != 2;
            DatePickerView issueDate = WizardHelper.addDatePickerViewControl(_context, _numberDatePanel, compIdx++, _document, "IssueDate", res.getString(R.string.TDEIssueDateLabel), true, isEnabledDate);
            if (docAllowChangeWriteDate == 4)
                issueDate.setMinDate(Variant.getVariant() != ApplicationVariant.MobileTrader ? new Date(System.currentTimeMillis()) : Application.getInstance().getApplication().getCurrentDate());
            if (docAllowChangeWriteDate == 3)
                issueDate.setMaxDate(Variant.getVariant() != ApplicationVariant.MobileTrader ? new Date(System.currentTimeMillis()) : Application.getInstance().getApplication().getCurrentDate());

            // Each issue-date change is passed to MessageService.showWarningDateToast with the
            // chosen date.
            issueDate.setOnSelectedChanged(() -> MessageService.showWarningDateToast(issueDate.getDate(), issueDate.getContext(), Variant.getVariant() == ApplicationVariant.MobileTrader));

            WizardHelper.addDatePickerViewControl(_context, _numberDatePanel, compIdx++, _document, "SellDate", res.getString(R.string.TDESellDateLabel), true, true);

            Integer defaultInvoicePlace = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);

            // The issue place is required unless the parameter is exactly -1; a missing parameter
            // also makes it required.
            boolean required = defaultInvoicePlace == null || defaultInvoicePlace != -1 ? true : false;

            WizardHelper.addTextBoxControl(_context, _numberDatePanel, compIdx++, _document, "IssuePlace", res.getString(R.string.TDEIssuePlaceLabel), required, true, true);

            Entity entContact = new Entity(EntityType.CustomerContact.getValue());
            EntityData data = new EntityData();
            data.setValue(entContact, "CustomerId", _document.getCustomerId());
            _customerContactCombo = WizardHelper.addRepositoryComboBoxWithButtonControl(_context, _numberDatePanel, compIdx++, _document, "ContactId", RepositoryType.CustomerContactList, res.getString(R.string.TDEContactLabel), "Name", "ContactId", false, res.getString(R.string.TDEButtonContactLabel), data, _onClickButtonNewContact);


            DocRemarksService docRemarksService = new DocRemarksService(_document.getType());

            // kontrolka uwag i pole uwag dostają ten sam indeks
            docRemarksService.createDocRemarksControl(_context, _numberDatePanel, compIdx, _document, null);
            WizardHelper.addMultiLineTextBoxControl(_context, _numberDatePanel, compIdx++, _document, "Remarks", res.getString(R.string.TDERemarksLabel), 3, false);

            //Dołączenie uwag kontrahenta do uwag dokumentu.
                if (ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0) == 1) { // bool Uwagi na dokumentach
                    Customer customer = _document.getCustomer();
                    if (customer != null) {
                        String customerRemarks = customer.getRemarks();
                        String docRemarks = _document.getRemarks();
                        if (customerRemarks != null && customerRemarks.length() > 0) {
                            if (!_document.getRemarks().contains(customerRemarks)) {
                                if (docRemarks.length() > 0)
                                    docRemarks += "\n";
                                docRemarks += "-\n" + customerRemarks;
                                _document.setRemarks(docRemarks);
                            }
                        }
                    }
                }

            // Numbering restarts at 1 because the values group has its own positions.
            compIdx = 1;
            Panel valuesPanel = WizardHelper.createGroupPanel(_context);
            mainPanel.addControl(valuesPanel, new ControlLayoutInfo(1, null));

            _headerCurrencyCombo = WizardHelper.addRepositoryComboBoxControl(_context, valuesPanel, compIdx++, _document, "CurrencyId", RepositoryType.CurrencyList, res.getString(R.string.TDECurrencyLabel), "Symbol", "CurrencyId", true, null, true);

            Label rateLabel = WizardHelper.addNumericLabelControl(_context, valuesPanel, compIdx++, null, null);
            rateLabel.setGravity(Gravity.START);
            rateLabel.setPadding(20, 10, 0, 20);

            DocumentRepository documentRepository = new DocumentRepository(null);
            String docCurrencySymbol = documentRepository.getDocCurrencySymbol(_document.getDocumentId());

            // As in the chooser step, a stored non-PLN currency is preselected and its rate is
            // shown.
            if (docCurrencySymbol != null && !docCurrencySymbol.equals("PLN")) {
                _headerCurrencyCombo.setSelectedObject(getCurrencyId(docCurrencySymbol));
                prepareControlsForValues(docCurrencySymbol, rateLabel, true);
            }
            currencyWorthGrossTextBox =
                    WizardHelper.addNumericTextBoxControl(_context, valuesPanel, compIdx++,
                            _document, "CurrencyWorthGross", "Wartość w walucie", true, 2, true, false);

            worthGrossTextBox =
                    WizardHelper.addNumericTextBoxControl(_context, valuesPanel, compIdx++,
                            _document, "WorthGross", res.getString(R.string.TDEWorthGrossLabel), true,
                            2, true, false);

            currentPayCurrencyAmountTextBox = WizardHelper.addNumericTextBoxControl(_context, valuesPanel, compIdx++, _document, "CurrentPayCurrencyAmount", "Wpłata w walucie", true, 2, true, true);
            currentPayAmountTextBox =
                    WizardHelper.addNumericTextBoxControl(_context, valuesPanel, compIdx++,
                            _document, "CurrentPayAmount", res.getString(R.string.TDECurrentPayAmountLabel),
                            true, 2, true, false);

            // Header currency changes adjust the boxes with currencyChanged false. The direct call
            // right after sets their state for the currency already shown.
            _headerCurrencyCombo.addOnSelectedChanged(() ->
            {
                prepareControlsForValues(_headerCurrencyCombo.getSelectedText(), rateLabel, false);
            });
            prepareControlsForValues(_headerCurrencyCombo.getSelectedText(), rateLabel, false);

            Boolean changeDiscountByHand = ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);
            WizardHelper.addNumericTextBoxControl(_context, valuesPanel, compIdx++, _document, "Discount", res.getString(R.string.TDEDiscountLabel), true, 2, true, changeDiscountByHand);

            boolean paymentsAudited = ParameterManager.getBoolean(ParameterType.AuditOfPayments);

            EntityData paymentFormData = new EntityData();

            // Audited payments use the audited list filtered to the customer's default form, or to
            // null when there is no customer. Otherwise the active list is used with an empty
            // filter.
            if (paymentsAudited) {
                Entity paymentEntityFilter = new Entity(EntityType.PaymentForm.getValue());
                Integer paymentFormFilterValue = _document.getCustomer() != null ? _document.getCustomer().getDefPaymentFormId() : null;
                paymentFormData.setValue(paymentEntityFilter, "PaymentFormId", paymentFormFilterValue);
            }
            _paymentFormCombo = WizardHelper.addRepositoryComboBoxControl(_context,
                    valuesPanel, compIdx++,
                    _document, "PaymentFormId",
                    paymentsAudited ? RepositoryType.PaymentFormListAudited : RepositoryType.PaymentFormListActive,
                    res.getString(R.string.TDEPaymentFormLabel),
                    "Name", "PaymentFormId", true, paymentFormData, true);

            // With EnablePayments equal to 1, a payment checkbox is added at fixed index 123. It
            // is visible only while the selected payment form text is exactly "karta kredytowa",
            // and it then restores its last saved state.
            if (ParameterManager.getInteger(ParameterType.EnablePayments, 0) == 1) {
                pManager = new SharedPreferencesManager(_context, "appData");

                CheckBox _btnTurnPaymentOn = WizardHelper.addCheckBoxControl(_context, valuesPanel, 123, null, null, res.getString(R.string.TurnOnPayment));
                _btnTurnPaymentOn.setEnabled(true);
                _btnTurnPaymentOn.setVisible(_paymentFormCombo.getSelectedText().equals("karta kredytowa"));
                _btnTurnPaymentOn.setOnCheckedChangeListener(_turnOnPaymentList);
                if (_paymentFormCombo.getSelectedText().equals("karta kredytowa"))
                    _btnTurnPaymentOn.setChecked(pManager.getBoolean("turnOnPaymentOn"));
                if (ParameterManager.getInteger(ParameterType.EnablePayments, 1) == 1) {
                    _paymentFormCombo.addOnSelectedChanged(() ->
                    {
                        // Choosing that form shows the checkbox, sets the current payment to 0 and
                        // locks it. Any other form hides the checkbox, turns the payment off and
                        // unlocks the current payment box.
                        if (_paymentFormCombo.getSelectedText().equals("karta kredytowa")) {
                            _btnTurnPaymentOn.setVisible(true);
                            _btnTurnPaymentOn.setChecked(pManager.getBoolean("turnOnPaymentOn"));
                            currentPayAmountTextBox.setText("0");
                            currentPayAmountTextBox.setEnabled(false);
                        } else {
                            _btnTurnPaymentOn.setVisible(false);
                            _turnPaymentOn = false;
                            currentPayAmountTextBox.setEnabled(true);
                        }
                    });
                }
            }

            NumericTextBox paymentTermTextBox = WizardHelper.addNumericTextBoxControl(_context, valuesPanel, compIdx++, _document, "PaymentTerm", res.getString(R.string.TDEPaymentTermLabel), false, 0, true, true);
            // Every change to the payment term reruns prepareControlsForValues. A term of 0 locks
            // the current payment boxes, and any other term unlocks them.
            paymentTermTextBox.setOnTextChanged(text ->
                    prepareControlsForValues(_headerCurrencyCombo.getSelectedText(), rateLabel, false));

            WizardHelper.addDatePickerViewControl(_context, valuesPanel, compIdx++, _document, "PaymentDate", res.getString(R.string.TDEPaymentDateLabel), true, true);

            Integer settlementOfPackagings = ParameterManager.getInteger(ParameterType.SettlementOfPackagings, 2);
            // A packaging settlement value of 2 adds the CreateRO checkbox, which is shown only
            // when the document has assigned packagings.
            if (settlementOfPackagings == 2) {
                _createROCheckBox = WizardHelper.addCheckBoxControl(_context, valuesPanel, compIdx++, _document, "CreateRO", _context.getResources().getString(R.string.createRO));
                refreshCreateROCheckBoxVisibility();
            }

            //addAtributes
            _addAttrsPanel = WizardHelper.createGroupPanel(_context);
            // The attribute group goes at position 4 and is filled at once. The signature panel at
            // 5 is left empty here and filled by addCustomerSignatureComboBox later.
            mainPanel.addControl(_addAttrsPanel, new ControlLayoutInfo(4, null));
            addAttributesFiledsIfExist();

            _signaturePanel = WizardHelper.createGroupPanel(_context);
            mainPanel.addControl(_signaturePanel, new ControlLayoutInfo(5, null));

            //checkbox KSef
            if (ParameterManager.getInteger(ParameterType.SendToKsef, 1) == 2 && _document.getType() == DocumentType.Faktura.getValue()) {
                WizardHelper.addCheckBoxControl(_context, mainPanel, 6, _document, "SendToKsef", _context.getResources().getString(R.string.sendToKsef));
            }

            result.addControl(mainPanel, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return result;
    }

    /**
     * Hides the CreateRO checkbox when the repository finds no assigned packagings for the
     * document, then clears CreateRO so that a hidden box cannot leave it set.
     */
    private void refreshCreateROCheckBoxVisibility() throws Exception {
        if (_createROCheckBox == null)
            return;

        final ProductRepository repository = new ProductRepository(null);
        boolean hasAssignedPackagings = repository.verifyDocumentAssignedPackagings(_document);
        _createROCheckBox.setVisible(hasAssignedPackagings);
        if (!hasAssignedPackagings)
            _document.setCreateRO(false);
    }

    /**
     * Sets the payment controls for a currency. For PLN the currency boxes are hidden, the
     * currency payment is zeroed, and the PLN payment is locked only when the payment term is 0.
     * For other currencies the rate label shows the converter with " zł", values are recalculated,
     * the PLN payment is locked, and the currency payment follows the term.
     */
    private void prepareControlsForValues(String currencySymbol,
                                          Label rateLabel, boolean currencyChanged) throws Exception {
        // Example: PLN with term 14 leaves the payment editable, while EUR with term 0 locks both
        // boxes. The non-PLN branch checks each box for null because the chooser step calls this
        // method before the header step has built them.
        if (FinancialDocument.isPLN(currencySymbol)) {
            if (rateLabel != null)
                rateLabel.setVisible(false);

            // These enable calls are replaced just below by the payment-term check.
            currentPayAmountTextBox.setCanBeEnabled(true);
            currentPayAmountTextBox.setEnabled(true);

            _document.setCurrentPayCurrencyAmount(new BigDecimal("0.0"));
            currentPayCurrencyAmountTextBox.setVisible(false);
            currencyWorthGrossTextBox.setVisible(false);

            if (_document.getPaymentTerm() == 0) {

                currentPayAmountTextBox.setCanBeEnabled(false);
                currentPayAmountTextBox.setEnabled(false);

            } else {
                currentPayAmountTextBox.setCanBeEnabled(true);
                currentPayAmountTextBox.setEnabled(true);
            }

        } else {
            if (rateLabel != null) {
                rateLabel.setVisible(true);
                rateLabel.setText(res.getString(R.string.rateDStext) +
                        _document.getCurrencyConverter() + " zł");
            }

            if (currentPayCurrencyAmountTextBox != null) {
                currentPayCurrencyAmountTextBox.setVisible(true);
            }

            if (currencyWorthGrossTextBox != null) {
                currencyWorthGrossTextBox.setVisible(true);
            }

            _document.calculateValue();

            if (currentPayAmountTextBox != null) {

                currentPayAmountTextBox.setEnabled(false);
                currentPayAmountTextBox.setCanBeEnabled(false);
            }

            if (currentPayCurrencyAmountTextBox != null) {
                if (_document.getPaymentTerm() == 0) {

                    currentPayCurrencyAmountTextBox.setCanBeEnabled(false);
                    currentPayCurrencyAmountTextBox.setEnabled(false);

                } else {
                    currentPayCurrencyAmountTextBox.setCanBeEnabled(true);
                    currentPayCurrencyAmountTextBox.setEnabled(true);
                }
            }
        }
    }

    /**
     * Loads the detail list and clears _loadData. The chooser step then reloads details only when
     * a reload is requested again or the document is new.
     */
    @Override
    public void loadData(boolean duplicatePosChecked) {
        mDetailListComponent.loadData(null, null, null, null, duplicatePosChecked);
        _loadData = false;
    }

    /**
     * Line duplication is handed to the detail list component.
     */
    @Override
    public void duplicatePosition(DocumentDetail documentDetail) throws Exception {
        mDetailListComponent.duplicatePosition(documentDetail);
    }

    /**
     * Builds the receipt NIP dialog with a numeric text box. Accept stores the text, looks up a
     * customer by it, and either selects that customer or opens the new-customer form with the
     * number prefilled. Cancel opens the form through handleCancelAnswerDialog.
     */
    private Dialog createEditBoxDialog() throws Exception {
        String title = res.getString(R.string.onlyNipToReceipt);
        Dialog.Builder builder = new Dialog.Builder(_context);

        builder.setTitle(title);
        LinearLayout mainLayout = new LinearLayout(_context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TextBox editBox = new TextBox(_context);
        editBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editBox.setKeyboardType(KeyboardType.Numeric);
        editBox.setTextValue("");
        mainLayout.addView(editBox);
        builder.setContentView(mainLayout);
        builder.setTitleIcon(R.drawable.pytanie_white);

        OnClickListener acceptClick = view ->
        {
            try {
                String valueFromBox = editBox.getTextValue();
                NewCustomerSetNIP = "";

                if (valueFromBox != null && valueFromBox.length() > 0)
                    NewCustomerSetNIP = valueFromBox;
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            if (_answerDialog != null) {
                _answerDialog.dismiss();
            }
            // The lookup compares NIPL and the typed text after removing dashes and upper-casing
            // both, and takes the highest matching id. Example: typed "123-456" finds a customer
            // stored as "123456". Any exception from the lookup leaves customerId at 0, which is
            // treated as no match.
            int customerId = 0;
            if (NewCustomerSetNIP.length() > 0) {
                // apostrofy podwojone, aby NIP nie zmienił treści zapytania
                String query = "select max(CustomerId) from dbo_Customer where upper(replace(NIPL,'-',''))=upper(replace('" + NewCustomerSetNIP.replace("'", "''") + "','-',''))";
                try {
                    customerId = (int) DatabaseQueryHelper.ExecuteScalar(query);
                } catch (Exception ignored) {

                }
            }

            if (customerId == 0) {
                // No match: AddNewCustomer hands the typed number to the new-customer form.
                AddNewCustomer();
            } else {
                // Match: the customer combo is refreshed to that id, the document takes the
                // customer, and a toast shows the number used.
                if (_customerCombo != null) {
                    EntityData tmpEntityData = new EntityData();
                    Entity tmpEntity = new Entity(EntityType.Customer.getValue());

                    tmpEntityData.setValue(tmpEntity, "CustomerId", customerId);
                    ComboBoxManager comboCustomerBoxController = _customerCombo.getManager();

                    try {
                        comboCustomerBoxController.refresh(tmpEntityData);
                        _document.setCustomerId(customerId);
                        Toast.makeText(_context, res.getString(R.string.CustomerNIPCHoosed) + NewCustomerSetNIP, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            }

            return true;
        };

        builder.setActionButtonText(res.getString(R.string.BSelect));
        builder.setActionButtonStyle(ButtonStyle.Blue);
        builder.setActionButtonListener(acceptClick);

        builder.setCancelButtonText(res.getString(R.string.BCancel));
        builder.setCancelButtonStyle(ButtonStyle.Grey);
        builder.setCancelButtonListener(_cancelAnswerDialogClick);

        return builder.create();
    }

    private final OnClickListener _cancelAnswerDialogClick = view ->
    {
        handleCancelAnswerDialog();
        return true;
    };

    /**
     * Dismisses the dialog if it exists and goes to the new-customer form with whatever NIP is
     * still pending.
     */
    protected void handleCancelAnswerDialog() {
        if (_answerDialog != null) {
            _answerDialog.dismiss();
        }
        AddNewCustomer();
    }
    /**
     * Passes the document and BUNDLE_ASS_TYPE through the container and starts the assignment list
     * for a result with BUNDLES_ACTIVITY_REQUSET_CODE. It always returns true.
     */
    private boolean openBundlesListActivity() throws Exception {
        final WaproMobileApplication wpc = (WaproMobileApplication) ((Activity) _context).getApplication();

        EntityData data = new EntityData();
        Entity docEntity = new Entity(EntityType.Document.getValue());

        data.setValue(docEntity, "Document", _document);
        data.setValue(docEntity, "AssType", BUNDLE_ASS_TYPE);

        wpc.addContainerData(WindowType.AssignmentDetailsList.getValue(), data);

        Intent intent = new Intent(_context, AssignmentDetailsListActivity.class);
        ((Activity) _context).startActivityForResult(intent, BUNDLES_ACTIVITY_REQUSET_CODE);
        return true;
    }

    /**
     * Mirrors openBundlesListActivity for deposits, using DEPOSIT_ASS_TYPE and
     * DEPOSITS_ACTIVITY_REQUSET_CODE. It always returns true.
     */
    private boolean openDepositsListActivity() throws Exception {
        final WaproMobileApplication wpc = (WaproMobileApplication) ((Activity) _context).getApplication();

        EntityData data = new EntityData();
        Entity docEntity = new Entity(EntityType.Document.getValue());

        data.setValue(docEntity, "Document", _document);
        data.setValue(docEntity, "AssType", DEPOSIT_ASS_TYPE);

        wpc.addContainerData(WindowType.AssignmentDetailsList.getValue(), data);

        Intent intent = new Intent(_context, AssignmentDetailsListActivity.class);
        ((Activity) _context).startActivityForResult(intent, DEPOSITS_ACTIVITY_REQUSET_CODE);
        return true;
    }

    /**
     * Marks bundles as handled and replays Next, so the details branch runs again and moves on to
     * deposits or the header.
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
     * Marks deposits as handled and replays Next. Bundles are checked again only if _bundlesNeeded
     * is still set.
     */
    @Override
    public void onDepositsCompleted() {
        _depositsNeeded = false;
        try {
            _wizard.handleNextClicked();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}
