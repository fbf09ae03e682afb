/*
 * Builds and drives the multi-step editor for a warehouse document. The steps are: choosing the
 * customer and warehouse, the product lines, a header with number, date, remarks, trade-document,
 * postponement and attribute controls, and a fake end step that opens the document card. In
 * header-only mode (any type but Mw) the constructor lays out just the header and summary steps;
 * otherwise it adds every step at the indices inherited from the base class. A single
 * OnSwitchClicked handler, registered with the wizard, runs the step-specific work each time Next
 * is pressed, keyed on the current step index. Leaving the details step may detour through bundle
 * or deposit assignment screens, whose completion callbacks clear the pending flag and re-run
 * Next. The header step may run a background remarks call before the card opens, and the
 * delivery-form and delivery-address combos are created lazily on leaving the details step.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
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
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.SqlClient.DataBaseManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.opt.presentation.activity.AssignmentDetailsListActivity;
import pl.zallatia.android.opt.presentation.control.DocumentDetailAttributeControl;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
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
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.query.WarehouseListQuery;
import pl.zallatia.android.wapromobile.service.MessageService;
import pl.zallatia.android.wapromobile.utils.manager.AIManager;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

/**
 * Wizard-backed editor for warehouse document types such as Wz, RW, PZ, PW, Mw, Su and REM. Step
 * indices, the detail list component, the bundle and deposit flags and the signature panel come
 * from BaseDocumentEditWizard; this class fills the steps and reacts to the wizard's Next button.
 */
public class WarehouseDocumentEditActivity extends BaseDocumentEditWizard
{
    /**
     * Not final because initControlFieldsForRemDocument may create it first and
     * createChoseUserAndWarehouseStep then replaces it. It stays null in header-only mode, where
     * _chooseUserStepIndex is -1, so the Next handler never reaches the branch that validates it.
     */
    private Step _stepChoseUserAndWarehouse;
    /**
     * Built in every constructor path, both in full and header-only mode, so the Next handler and
     * getStepBaseHeader can use it without a null check.
     */
    private final Step _stepBaseHeader;
    /**
     * Group panel at the top of the header step. The delivery-form combo (position 6) and the
     * delivery-address combo (position 7) are appended to it later, and rebuilding the address
     * combo removes the panel's last child, which assumes the address combo was the last view
     * added.
     */
    private Panel _numberDatePanel;
    private ComboBox _customerCombo;
    private ComboBox _deliveryAddressComboBox;
    private ComboBox _deliveryFormComboBox;
    /**
     * Set once addComboBox has put an address combo into _numberDatePanel. Later calls then remove
     * that last child before adding a new combo, so rebuilding never stacks two address pickers.
     */
    private boolean _isDeliveryComboBoxInitialized = false;
    /**
     * Hosting activity used for speech control and setCurrentPosition. It may be null; then the
     * remarks focus and text hooks in createBaseHeaderStep are not installed, and the base class
     * receives false for its matching flag.
     */
    private DocumentEditActivity _activity;

    /**
     * Lets the host trigger Next programmatically. It runs the same handler the wizard uses and
     * then calls _wizard.nextClicked(false) whatever the handler returned.
     */
    public void nextClicked() throws Exception
    {
        if (_switchToNextClicked != null)
        {
            _switchToNextClicked.clicked();
            _wizard.nextClicked(false);
        }
    }

    /**
     * The order of statements matters: the menu items and _activity must be assigned before any
     * step is built, because both step builders read them. The header step is always built after
     * the customer and details steps, so the details step exists before the header's panels are
     * created.
     */
    WarehouseDocumentEditActivity(Context context, Wizard wizard, Document document, boolean allowEdit, MenuItem menuDelete, MenuItem menuErrors, DocumentEditActivity activity, OnActionTextClickListener listener) throws Exception
    {
        super(context, wizard, document, allowEdit, activity != null, listener);

        // Whenever the document's customer changes, the delivery-form selection is cleared and the
        // address list is re-queried for the new customer.
        _document.setOnCustomerChange(this::refreshDeliveryComboBoxesOnCustomerChange);

        _menuDelete = menuDelete;
        _menuErrors = menuErrors;
        _activity = activity;
        // Header-only layout, used for every type except Mw: two steps, header at 0 and summary at
        // 1. Index -1 marks the customer and details steps as absent, so the matching branches of
        // the Next handler are skipped.
        if (_onlyHeader && document.getType() != DocumentType.Mw.getValue())
        {
            _stepsCount = 2;
            _chooseUserStepIndex = -1;
            _detailsStepIndex = -1;
            _baseHeaderStepIndex = 0;
            _fakeSummaryStepIndex = 1;
        } else
        {
            // Only a new REM document is prefilled with the first customer and warehouse from the
            // repositories; an existing REM keeps what it has.
            if (DocumentType.getType(_document.getType()) == DocumentType.REM && _document.getState() == EntityState.New)
                initControlFieldsForRemDocument();
            _stepChoseUserAndWarehouse = createChoseUserAndWarehouseStep();

            _wizard.addControl(_stepChoseUserAndWarehouse, new ControlLayoutInfo(_chooseUserStepIndex, null));

            // Shows only on-stock products by default when the type is Wz, RW, Mw or REM and the
            // ShowOnStockByDefault parameter is true; every other type starts with the full
            // product list.
            Boolean showOnlyOnStockProducts = (DocumentType.getType(document.getType()) == DocumentType.Wz || DocumentType.getType(document.getType()) == DocumentType.RW || DocumentType.getType(document.getType()) == DocumentType.Mw || DocumentType.getType(document.getType()) == DocumentType.REM)
                    && ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault);


            Step stepDetails = createDetailsStep(res.getString(R.string.WDStepDetailsTitle), showOnlyOnStockProducts);

            _wizard.addControl(stepDetails, new ControlLayoutInfo(_detailsStepIndex, null));
        }

        _stepBaseHeader = createBaseHeaderStep();
        // In header-only mode the header is the first step, so it is marked Begin, and the
        // signature area is filled now, since the details-step branch that normally fills it never
        // runs.
        if (_onlyHeader)
        {
            _stepBaseHeader.setStepType(StepType.Begin);
            if (_signaturePanel != null)
                _signaturePanel.removeAllViews();
            addCustomerSignatureComboBox(null);
        }
        _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(_baseHeaderStepIndex, null));

        // The end step holds no real content; reaching it is replaced by opening the document card
        // from the header branch of the Next handler.
        Step stepEnd = createFakeEndStep(res.getString(R.string.WDStepEndTitle));
        stepEnd.setStepType(StepType.End);
        _wizard.addControl(stepEnd, new ControlLayoutInfo(_fakeSummaryStepIndex, null));

        // The wizard calls this handler on every Next press; returning false keeps it on the
        // current step.
        _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
        // When an errors menu item is supplied, the options menu is opened 100 ms later on the
        // main looper, after the constructor and the current layout pass have finished. The
        // context must be a BaseActivity for the cast to succeed.
        if(menuErrors != null)
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try{
                    ((BaseActivity)_context).openOptionsMenu();
                }catch (Exception ex){
                    ExceptionHandler.handleException(ex);
                }
        }, 100);

    }

    /**
     * This runs on an executor thread, so each Toast is posted to the main looper. The remote call
     * is skipped when the API key is null or empty.
     */
    private void AsyncTask(AIRemarksParam param) throws Exception{
        if(isNetworkAvailable(_context)){
            AIManager aiManager = new AIManager(_document, param, _context);
            // A null or empty key skips the remote call entirely; the document's remarks are then
            // left as they were.
            if(aiManager.getApiKey() == null || aiManager.getApiKey().isEmpty()) {
                showToastOnMainThread("Brak klucza api, proszę o podanie klucza w konsoli zarządzającej.");
            } else {
                aiManager.call();
            }

            // Checked after both branches, so an error reported by a call that did run reaches the
            // user through a toast posted to the main thread.
            if(aiManager.getErrorMsg() != null && !aiManager.getErrorMsg().isEmpty()){
                showToastOnMainThread(aiManager.getErrorMsg());
            }
        } else {
            showToastOnMainThread("Brak połączenia z internetem");
        }
    }

    /**
     * Runs on the UI side, either from the executor's completion callback or directly. It stores
     * the prepared document data in the application container under the DocumentCard key and
     * starts that window with FakeStepType.DOCUMENT_SUMMARY's value as the request code.
     */
    private void AfterAsyncUI(WaproMobileApplication application, EntityData entityData) {
        application.addContainerData(WindowType.DocumentCard.getValue(), entityData);
        application
                .startActivityForResult(_context,
                        WindowType.DocumentCard,
                        FakeStepType.DOCUMENT_SUMMARY.getValue());
    }
    /**
     * One handler serves all steps, chosen by comparing the wizard's current index with the step
     * indices. Paths that open another screen or wait for background work return false and
     * continue later through _wizard.handleNextClicked(), which calls this handler again.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked()
    {
        @Override
        public boolean clicked() throws Exception
        {
            boolean result = true;

            // The configuration is loaded lazily on the first Next press and kept for later
            // presses; stepOneFunc relies on it already being loaded.
            if (_appConfig == null)
            {
                _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
                _appConfig.loadPreferences();
            }

            int c = _wizard.getCurrentStepIndex();

            // Created for every press but only filled in the header branch, where it becomes the
            // payload for the document card.
            EntityData docData = new EntityData();
            Entity document = new Entity(EntityType.Document.getValue());

            // The product list is loaded only when the step validates and either a reload is
            // pending (_loadData) or the document is new. loadData clears _loadData, so going back
            // and forth over this step on an existing document does not reload the list.
            if (c == _chooseUserStepIndex)
            {
                if (_stepChoseUserAndWarehouse.validate())
                    if (_loadData || _document.getState() == EntityState.New)
                    {
                        // SortByDocumentPos defaults to true; only when it is switched off and the
                        // document already has lines does the list first show the selected
                        // positions.
                        if (_document.hasDetails() && !_appConfig.getValue("SortByDocumentPos",
                                true))
                            mDetailListComponent.filterSelectedPosition(true);
                        loadData(false);
                    }
            } else if (c == _detailsStepIndex)
            {
                // Resets the trade-document type to -1, the value of the empty entry in the
                // header's trade-type combo, before the details are checked, so each pass through
                // this step starts from the empty choice.
                _document.setDocType_docWh(-1);
                result = isDetailsCorrect();

                // For a document marked incorrect, lines are pruned when their product is
                // warehouse-locked, the line is already stored (not New) and its quantity is zero.
                // compareTo is used because BigDecimal.equals also compares scale: 0.00 equals 0
                // under compareTo but not under equals.
                if (_document.getStatus() == DocumentStatus.KIncorrect.getValue())
                {
                    List<DocumentDetail> detailsList = _document.getDocumentDetailsList();

                    // Matches are collected first and removed afterwards, because removing from
                    // detailsList while iterating it with for-each would throw
                    // ConcurrentModificationException.
                    List<DocumentDetail> detailsToDelete = new ArrayList<>();
                    for (DocumentDetail detail : detailsList)
                    {
                        if (detail.getProductWarehouse().getProduct().getWarehouseLock() && detail.getState() != EntityState.New && detail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0)
                        {
                            detailsToDelete.add(detail);
                        }
                    }

                    for (DocumentDetail detail : detailsToDelete)
                    {
                        // Each deletion is persisted on its own, so one failure is logged and the
                        // remaining lines are still processed; the failed line is still removed
                        // from the in-memory list below.
                        try
                        {
                            detail.setState(EntityState.Deleted);
                            detail.persist();
                        }
                        catch (Exception ex)
                        {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                    detailsList.removeAll(detailsToDelete);
                }

                int documentType = _document.getType();
                // Only Wz, Su and RW get delivery controls. The form combo must exist before the
                // address combo, because addComboBox reads the form list's row count. The null
                // checks create each one once per editor.
                if (documentType == DocumentType.Wz.getValue() || documentType == DocumentType.Su.getValue() || documentType == DocumentType.RW.getValue())
                {
                    if (_deliveryFormComboBox == null)
                        addDeliveryFormComboBox();
                    if (_deliveryAddressComboBox == null)
                        addComboBox();
                }
                try
                {
                    // The signature area is rebuilt on every pass through this step, so it
                    // reflects the current customer; a failure here is logged and does not block
                    // moving on.
                    if (_signaturePanel != null)
                        _signaturePanel.removeAllViews();
                    addCustomerSignatureComboBox(null);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handleException(ex);
                }
                // AllowedWriteToRemarks is set by createBaseHeaderStep. When it is on, the
                // technical remarks are recomputed from the current remarks using the base class
                // separator, after any line changes above.
                if (AllowedWriteToRemarks > 0)
                    _document.setTechRemarks(_document.validateToMuchOrderForDescription(_document.getRemarks(), SeparatorInRemarks));

                if (result)
                {
                    // Each feature counts as enabled only when its parameter equals 3 (the default
                    // is 1). If neither an enabled feature is still needed, the step passes at
                    // once with result true.
                    boolean bundlesEnabled = (ParameterManager.getInteger(ParameterType.Bundling, 1) == 3)? true : false;
                    boolean depositsEnabled = (ParameterManager.getInteger(ParameterType.DepositSale, 1) == 3)? true : false;
                    if(!((bundlesEnabled && _bundlesNeeded) || (depositsEnabled && _depositsNeeded)))
                        return result;

                    // First visit: the existence checks run off the UI thread and the handler
                    // returns false so the wizard stays put. The completion callback stores the
                    // answers, sets _bundlesExistChecked and either opens a list screen or calls
                    // handleNextClicked. That call re-enters this handler, which then takes the
                    // synchronous else branch.
                    if (!_bundlesExistChecked)
                    {
                        List<Integer> productUniqueIdList = getProductUniqueIdList(_document);
                        // Single-element arrays let the background lambda write results that the
                        // completion lambda reads, since captured locals must be effectively
                        // final.
                        final boolean[] anyBundlesExist = {false};
                        final boolean[] anyDepositsExist = {false};
                        // Final copies of the parameter flags, so both lambdas can capture them.
                        boolean finalDepositsEnabled = depositsEnabled;
                        boolean finalBundlesEnabled = bundlesEnabled;
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        CustomExecutorService customExecutorService = new CustomExecutorService(executor, (AppCompatActivity)_context, null, 0, null);
                        customExecutorService.execute(() -> {
                            try {
                                ProductRepository productRepository = new ProductRepository(null);
                                if (finalBundlesEnabled && _bundlesNeeded)
                                    anyBundlesExist[0] = productRepository.isAnyBundleExists(productUniqueIdList);

                                if (finalDepositsEnabled && _depositsNeeded)
                                    anyDepositsExist[0] = productRepository.isAnyDepositExists(productUniqueIdList);
                            } catch (Exception ex)
                            {
                                // a failed lookup leaves the flags unset
                            }
                        }, () -> {
                            // Results are copied into fields so later passes reuse them instead of
                            // querying again. A lookup that threw leaves both answers false, which
                            // is treated as "none exist".
                            _anyBundlesExist = anyBundlesExist[0];
                            _anyDepositsExist = anyDepositsExist[0];
                            _bundlesExistChecked = true;
                            try {
                                // Bundles are handled before deposits. Example: bundles needed but
                                // none exist, deposits needed and some exist → _bundlesNeeded
                                // becomes false and the deposits list opens; its completion later
                                // calls onDepositsCompleted.
                                if (finalBundlesEnabled && _bundlesNeeded)
                                {
                                    if (_anyBundlesExist)
                                    {
                                        openBundlesListActivity();
                                        return;
                                    }
                                    else
                                        _bundlesNeeded = false;
                                }
                                if (finalDepositsEnabled && _depositsNeeded)
                                {
                                    if (_anyDepositsExist)
                                    {
                                        openDepositsListActivity();
                                        return;
                                    }
                                    else
                                        _depositsNeeded = false;
                                }
                                // Nothing needed a detour, so Next is replayed. On that pass both
                                // needed flags are false and the check at the top returns true,
                                // moving the wizard on.
                                _wizard.handleNextClicked();
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        });
                        // Stops the executor from taking more work once the single task has been
                        // submitted.
                        customExecutorService.shutdown();
                        result = false;
                    } else
                    {
                        // Later visits reuse the stored answers. Opening a list always returns
                        // true here, so the handler returns false and waits. onBundlesCompleted or
                        // onDepositsCompleted then clears that flag and replays Next, which brings
                        // the handler back here for the remaining check.
                        if (bundlesEnabled && _bundlesNeeded)
                        {
                            if (_anyBundlesExist)
                            {
                                if (openBundlesListActivity())
                                    return false;
                            } else
                                _bundlesNeeded = false;
                        }

                        if (depositsEnabled && _depositsNeeded)
                        {
                            if (_anyDepositsExist)
                            {
                                if (openDepositsListActivity())
                                    return false;
                            } else
                                _depositsNeeded = false;
                        }
                        result = true;
                    }
                }
                else
                    return result;
            } else if (c == _baseHeaderStepIndex)
            {
                // Attribute edits are pushed into the document and the value list is rebuilt
                // before validation, so validation and the card see the current values.
                _document.setAttrServiceList(_attrServicelList);
                if (_attrServicelList != null && !_attrServicelList.isEmpty())
                {
                    updateAttributeValueList(_attrServicelList);
                }

                // On success the summary data is prepared: not a review, the end-step title, the
                // step count and the fake summary index as the current step for the card.
                if (_stepBaseHeader.validate())
                {
                    _wizard.setupSteps();
                    WaproMobileApplication application =
                            (WaproMobileApplication) ((BaseActivity)_context).getApplication();

                    docData.addEntityElement(document, _document);
                    docData.setValue(document, "IsReview", false);
                    docData.setValue(document, "Title", res.getString(R.string.WDStepEndTitle));
                    docData.setValue(document, "StepsCount", _stepsCount);
                    docData.setValue(document, "CurrentStepIndex", _fakeSummaryStepIndex);

                    AIRemarksParam aiRemarksParam = checkAIRemarksFuncIsNeeded(_document.getType());

                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    CustomExecutorService customExecutorService = new CustomExecutorService(executor, (AppCompatActivity)_context, "Trwa połączenie z OpenAI", 1, null);

                    // The remote step runs only when a parameter object exists and either empty
                    // remarks are not skipped or the remarks are non-empty. Example:
                    // skipEmptyRemarks() true with empty remarks → the card opens directly without
                    // any call. getRemarks() must be non-null here.
                    if(aiRemarksParam != null && (!aiRemarksParam.skipEmptyRemarks() || !_document.getRemarks().isEmpty())){
                        // Exceptions from the remote call and from opening the card are handled
                        // here, so the completion still tries to open the summary.
                        customExecutorService.execute(() -> {
                            try {
                                AsyncTask(aiRemarksParam);
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        }, () -> {
                            try {
                                AfterAsyncUI(application, docData);
                            }catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        });
                        // Shuts the executor down after submitting, so its thread ends once the
                        // task completes.
                        customExecutorService.shutdown();
                    } else {
                        AfterAsyncUI(application, docData);
                    }

                } else
                {
                    // Invalid header data is reported through the wizard, and the step stays open.
                    _wizard.validationError();
                }
                // The header step never lets the wizard advance on its own; the summary is shown
                // through the document card instead.
                result = false;
            }
            return result;
        }
    };

    /**
     * Builds the first step. Mw and REM get only warehouse pickers (Mw adds a target warehouse);
     * other types also get the customer picker with its filters, and the route kind outside the
     * storekeeper variant. Any exception is logged and the possibly partial step is still
     * returned.
     */
    private Step createChoseUserAndWarehouseStep()
    {
        Step step;

        if(DocumentType.getType(_document.getType()) == DocumentType.REM || DocumentType.getType(_document.getType()) == DocumentType.Mw)
            step = WizardHelper.createStep(_context, res.getString(R.string.WDStepChoseWarehouse), res.getString(R.string.WDStepChoseWarehouse));
        else
            step = WizardHelper.createStep(_context, res.getString(R.string.WDStepChoseUserAndWarehouse), res.getString(R.string.WDStepChoseUserAndWarehouse));

        try
        {
            Panel root = WizardHelper.createPagePanel(_context);

            // The delete and errors menu items are attached to both page panels, this one and the
            // header step's root.
            if (_menuDelete != null)
                root.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            if (_menuErrors != null)
                root.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

            step.addControl(root, new ControlLayoutInfo(0, null));

            WizardHelper.addDocumentTitle(_context, root, _document);

            Panel panel = WizardHelper.createGroupPanel(_context);
            root.addControl(panel, new ControlLayoutInfo(1, null));

            boolean isMw = _document.getType() == DocumentType.Mw.getValue();
            boolean isRem = _document.getType() == DocumentType.REM.getValue();

            if (!isMw && !isRem)
            {
                // filters and filterValueMembers are parallel lists: entry i of each describes the
                // same filter (classification, customer type, group), so they must be extended
                // together.
                List<IControl> filters = new ArrayList<>();
                List<String> filterValueMembers = new ArrayList<>();
                filters.add(BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerClassificationList,
                        res.getString(R.string.WDFilterCustomerClassificationLabel),
                        "Name", "ClassificationId"));
                filterValueMembers.add("ClassificationId");
                filters.add(BusinessFilterFactory.createCustomerTypeFilter(_context,
                        res.getString(R.string.WDFilterCustomerTypeLabel), "Name", "CustomerTypeId"));
                filterValueMembers.add("CustomerTypeId");
                filters.add(BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerGroupList,
                        res.getString(R.string.WDFilterCustomerGroupLabel), "Name", "GroupId"));
                filterValueMembers.add("GroupId");
                List<SortSpecification> sortDefs = new ArrayList<>();
                sortDefs.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

                Entity docData = new Entity(EntityType.Customer.getValue());
                EntityData customerData = new EntityData();

                // New documents add DeleteProposal=false to the customer query data;
                // refreshCustomerCombo applies the same rule so a refresh matches the initial
                // list.
                if (_document.getState() == EntityState.New)
                    customerData.setValue(docData, "DeleteProposal", false);

                boolean customerEnabled = false;
                // The customer can be changed only while none is set, or when a copied document
                // carries no customer context. showClear is offered only in the first case.
                if (_document.getCustomerId() == null || (_document.isCopyDocument() && !_document.hasCustomerContext()))
                {
                    customerEnabled = true;
                }
                boolean showClear = false;
                if (_document.getCustomerId() == null)
                {
                    showClear = true;
                }
                boolean customerListLowMemoryUsageMode = new SharedPreferencesManager(_context, "appData").getBoolean("customerListLowMemoryUsageMode");

                // The customer combo is skipped for a received-for-edit document in low-memory
                // mode, leaving _customerCombo null; refreshCustomerCombo and the block below
                // guard against that.
                if (!(_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue() && customerListLowMemoryUsageMode))
                {
                    _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl(_context, panel, 2, _document,
                            "CustomerId", RepositoryType.CustomerList, res.getString(R.string.WDCustomerName),
                            "Name", "CustomerId", EntityType.Customer, true, filters,
                            filterValueMembers, customerData, sortDefs, customerEnabled, res.getString(R.string.addNewCustTxt),
                            _onClickButtonNewCustomer, showClear);
                    _customerCombo.setEnableClear(false);

                    CustomerChooseListener customerChooseListener = new CustomerChooseListener(_context, customerData);
                    _customerCombo.setOnClickListener(customerChooseListener);
                    // An existing customer is preselected, and the combo is then locked unless
                    // customerEnabled allowed editing.
                    if (_document.getCustomerId() != null)
                    {
                        _customerCombo.setValue(_document.getCustomerId());
                        _customerCombo.setEnabled(customerEnabled);
                    }
                }

                // For a received-for-edit document in the storekeeper variant with
                // CustomerVisibility 0, the normal picker is hidden and a disabled one-entry combo
                // shows only the customer's system id (value 0, index 0). _document.getCustomer()
                // must be non-null on this path.
                if (_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue() && ParameterManager.getInteger(ParameterType.CustomerVisibility, 1) == 0 && Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                {
                    if (_customerCombo != null)
                        _customerCombo.setVisible(false);
                    String[] customerCodeSource = new String[] {_document.getCustomer().getSystemId()};
                    Integer[] customerCodevalue = new Integer[] {0};
                    final ComboBox comboBox = WizardHelper.addComboBoxControl(_context, panel, 9,
                            null, null, _context.getString(R.string.CustomerCode), customerCodeSource, customerCodevalue, false );
                    comboBox.setSelectedObject(0);
                    comboBox.setEnabled(false);
                }
            }

            Entity docData = new Entity(EntityType.Warehouse.getValue());
            EntityData warehouseData = new EntityData();

            // ReadOnly=0 is the same warehouse filter that checkIfOnlyOneWarehouse uses.
            warehouseData.setValue(docData, "ReadOnly", 0);

            // A received-for-edit document with no lines shows a warning dialog instead of a
            // warehouse picker, so no warehouse combo is added on that path.
            if(_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue() && !_document.hasDetails()){
                showMessageDialog(WaproDictionary.WarningDialogTitle, _context.getResources().getString(R.string.warehouseNotSignedToUserWZ), null, WaproDictionary.BackButtonText, null);
            } else{
                String whName = isMw ? res.getString(R.string.WDSourceWarehouseName) : res.getString(R.string.WDWarehouseName);
                WizardHelper.addRepositoryComboBoxControl(_context, panel, 2, _document,
                        "WarehouseId", RepositoryType.WarehouseList, whName,
                        "Name", "WarehouseId", true, warehouseData,
                        _document.isEnableWarehouse()).setEnableClear(false);
            }

            if (isMw)
            {
                // The target warehouse lists the same warehouses but writes into
                // TargetWarehouseId, while the list's value member stays WarehouseId.
                WizardHelper.addRepositoryComboBoxControl(_context, panel, 3, _document,
                        "TargetWarehouseId", RepositoryType.WarehouseList, res.getString(R.string.WDTargetWarehouseName),
                        "Name", "WarehouseId", true, warehouseData,
                        _document.isEnableWarehouse()).setEnableClear(false);
            }

            // The route kind group goes in a separate panel at position 2, only for customer-based
            // types and outside the storekeeper variant.
            if (!isMw && !isRem && Variant.getVariant() != ApplicationVariant.MobileStorekeeper)
            {
                Panel panel2 = WizardHelper.createGroupPanel(_context);
                root.addControl(panel2, new ControlLayoutInfo(2, null));
                WizardHelper.addRepositoryComboBoxControl(_context, panel2, 4, _document,
                        "RouteKindId", RepositoryType.RouteKindList,
                        res.getString(R.string.WDRouteKindName),
                        "RouteName", "RouteKindId", true, null, true).setEnableClear(false);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    /**
     * Assigned in the constructor before either step builder runs; both builders add them to their
     * root panel when non-null.
     */
    private final MenuItem _menuDelete;
    private final MenuItem _menuErrors;

    /**
     * Stays null until at least one attribute definition exists, so every reader checks for null
     * before use.
     */
    private List<DocumentDetailAttributeService> _attrServicelList = null;
    /**
     * Created by createBaseHeaderStep just before addAttributesFiledsIfExist adds the attribute
     * panel to it.
     */
    private Panel _addAttrsPanel;

    /**
     * Attached to the address combo and its menu option; it checks the add permission for delivery
     * addresses before opening the editor, and addDeliveryAddress checks it again, this time with
     * a message.
     */
    private final View.OnClickListener _addDeliveryAddressListener = v ->
    {
        try
        {
            final AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);

            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null))
                addDeliveryAddress();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    };

    /**
     * Opens the customer editor for result with CustomerRequestCode when the add permission is
     * granted. Otherwise it shows the text that CheckAccessDefinition wrote into msg.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = v ->
    {
        try
        {
            final AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            StringBuffer msg = new StringBuffer();

            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie,
                    null, msg))
            {
                WaproMobileApplication application = (WaproMobileApplication) ((Activity) _context).getApplication();
                application.startActivityForResult(_context, WindowType.CustomerEdit, CustomerRequestCode);
            }
            else
                Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    };

    /**
     * Returns the field itself, so callers see and change the same list the editor uses; it may be
     * null.
     */
    public List<DocumentDetailAttributeService> getAttributeServiceList()
    {
        return _attrServicelList;
    }

    /**
     * Loads the attribute definitions for the warehouse-document card and, for a saved document,
     * its stored values. It then builds one service and one control per definition, matching a
     * value by attribute id with the first match winning. New documents have no id, so every
     * attribute starts without a value.
     */
    private void addAttributesFiledsIfExist() throws Exception
    {
        Integer documentId = null;
        if (_document.getDocumentId() != null)
            documentId = _document.getDocumentId();
        List<Attribute> attributes = new AttributeRepository(null)
                .getAttributeListForCardType(String.valueOf(AppCardIdentifier.DocWarehouse.getValue()));

        _document.setAddAttrs(attributes);
        AttributeValueRepository attributeValueRepository = new AttributeValueRepository(null);
        if (documentId != null)
            _document.setDocAttributeValueList(attributeValueRepository.getAttributeValueList
                    (AppCardIdentifier.DocWarehouse, documentId));

        Panel panel = new Panel(_context);
        panel.setOrientation(Panel.VERTICAL);
        panel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (Attribute attribute : attributes)
        {
            // The list is created only inside the loop, so with zero definitions it stays null
            // rather than empty.
            if (_attrServicelList == null)
                _attrServicelList = new ArrayList<DocumentDetailAttributeService>();

            DocumentDetailAttributeService documentDetailAttributeService =
                    new DocumentDetailAttributeService(AppCardIdentifier.DocWarehouse.getValue(),
                            documentId);

            documentDetailAttributeService.setAttribute(attribute);

            // Linear scan per attribute: with n definitions and m values this makes up to n·m id
            // comparisons, which stays small for card attributes.
            if (_document.getDocAttributeValueList() != null && _document.getDocAttributeValueList().size() > 0)
                for (AttributeValue attributeValue : _document.getDocAttributeValueList())
                    if (attributeValue.getAttributeId().compareTo(attribute.getAttributeId()) == 0)
                    {
                        documentDetailAttributeService.setAttributeValue(attributeValue);
                        break;
                    }

            _attrServicelList.add(documentDetailAttributeService);

            // The control is bound to the service just appended, so edits in the control land in
            // the list that updateAttributeValueList reads later.
            DocumentDetailAttributeControl documentDetailAttributeControl =
                    new DocumentDetailAttributeControl(_context,
                            _attrServicelList.get(_attrServicelList.size() - 1), true);

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayoutParams.setMargins(15, 10, 15, 0);
            documentDetailAttributeControl.setLayoutParams(frameLayoutParams);

            panel.addView(documentDetailAttributeControl,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            panel.setLayoutParams(frameLayoutParams);

        }

        // The inner panel is added even when no attributes exist, as an empty view.
        _addAttrsPanel.addView(panel);

    }

    /**
     * Replaces the document's value list with the values worth saving: those already stored (state
     * not New) plus new ones that have a value. Example: one stored, one new with a value and one
     * new empty → two entries. When none qualify, the list is set to null. Each service must hold
     * a non-null value object.
     */
    private void updateAttributeValueList(List<DocumentDetailAttributeService> documentDetailAttributeServices) throws Exception
    {
        List<AttributeValue> attributeValueList = null;
        for (DocumentDetailAttributeService attributeService : documentDetailAttributeServices)
        {
            if (attributeService.getAttributeValue().getState() != EntityState.New || attributeService.getAttributeValue().getValue() != null)
            {
                if (attributeValueList == null)
                    attributeValueList = new ArrayList<>();

                attributeValueList.add(attributeService.getAttributeValue());
            }
        }
        _document.setDocAttributeValueList(attributeValueList);
    }

    public Step getStepBaseHeader()
    {
        return _stepBaseHeader;
    }

    /**
     * Rebuilds the address combo in place and opens it. It closes the current popup, removes the
     * panel's last child (the old combo) and re-creates it at position 7 for the current customer.
     * Both delivery combos must already exist.
     */
    @Override
    public void refreshDeliveryAddressComboBox() throws Exception
    {
        _deliveryAddressComboBox.closeWindow();
        _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount() - 1);
        Entity docData = new Entity(EntityType.DeliveryAddress.getValue());
        EntityData data = new EntityData();
        data.setValue(docData, "CustomerId", _document.getCustomerId());

        boolean requireDeliveryAddress = ParameterManager.getBoolean(ParameterType.RequireDeliveryAddress, false);
        // The flag passed as showClear is true only when the delivery-form list has exactly one
        // row.
        boolean showClear = _deliveryFormComboBox.getManager().getDataSource().getItems().totalRowCount() == 1;
        _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context, _numberDatePanel, 7, _document,
                "DeliveryAddressId", RepositoryType.DeliveryAddressList, _context.getResources().getString(R.string.DeliveryAdressText),
                "Name", "DeliveryAddressId", EntityType.DeliveryAddress, requireDeliveryAddress, null,
                null, data, null, showClear, (WaproMobileApplication)((BaseActivity)_context).getApplication());
        ComboBoxManager deliveryAddressManager = _deliveryAddressComboBox.getManager();
        // The required flag comes from RequireDeliveryAddress (default false) and is applied
        // without enabling the combo.
        _deliveryAddressComboBox.setRequiredWithoutEnabled(requireDeliveryAddress);
        final AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);

        // The add-address menu option is offered only to users with add permission for delivery
        // addresses.
        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null))
            deliveryAddressManager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);

        _deliveryAddressComboBox.click();
    }

    /**
     * Creates or re-creates the address combo when the user may read delivery addresses. The old
     * combo is removed first after the first call. If the customer has no addresses, a click opens
     * the address editor. With a single delivery form and no address yet chosen, the customer's
     * default address is preselected.
     */
    private void addComboBox() throws Exception
    {
        final AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);

        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KOdczyt, null, null))
        {
            if(_isDeliveryComboBoxInitialized)
            {
                _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount() - 1);
            }

            Entity docData = new Entity(EntityType.DeliveryAddress.getValue());
            EntityData data = new EntityData();
            data.setValue(docData, "CustomerId", _document.getCustomerId());

            try
            {
                boolean requireDeliveryAddress = ParameterManager.getBoolean(ParameterType.RequireDeliveryAddress,
                        false);
                // Depends on _deliveryFormComboBox, which is why the Next handler builds the form
                // combo first.
                boolean showClear = _deliveryFormComboBox.getManager().getDataSource().getItems().totalRowCount() == 1;
                _deliveryAddressComboBox = WizardHelper
                        .addRepositoryMultiRowComboBoxControlWithApp(_context,
                                _numberDatePanel, 7, _document, "DeliveryAddressId",
                                RepositoryType.DeliveryAddressList,
                                _context.getResources().getString(R.string.DeliveryAdressText),
                                "Name", "DeliveryAddressId",
                                EntityType.DeliveryAddress, requireDeliveryAddress, null, null,
                                data, null, showClear,
                                (WaproMobileApplication)((BaseActivity)_context).getApplication());

                DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
                _deliveryAddressComboBox.setRequiredWithoutEnabled(requireDeliveryAddress);


                // A customer with no addresses gets a combo whose click goes straight to adding
                // one.
                if (_document.getCustomerId() != null
                        && !deliveryAddressRepository.existsDeliveryAddressForCustomer(_document.getCustomerId()))
                    _deliveryAddressComboBox.setOnClickListener(_addDeliveryAddressListener);

                // Example: one delivery form, no address set, and the customer has a default
                // address → that address is selected. With two forms nothing is preselected here;
                // the form combo's selection callback does it later.
                if( showClear && _document.getDeliveryAddressId() == null)
                {
                    DeliveryAddress defaultDeliveryAddress = deliveryAddressRepository.findDefault(_document.getCustomerId());
                    if(defaultDeliveryAddress != null)
                    {
                        ComboBoxManager deliveryAddressManager = _deliveryAddressComboBox.getManager();
                        deliveryAddressManager.setSelectedValue(defaultDeliveryAddress.getDeliveryAddressId());
                    }
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

            ComboBoxManager deliveryAddressManager = _deliveryAddressComboBox.getManager();

            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null))
                deliveryAddressManager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
            // Marks that the panel's last child is now this combo, so the next call removes it
            // first.
            _isDeliveryComboBoxInitialized = true;
        }
    }

    /**
     * Runs when the document's customer changes. It clears the chosen delivery form and re-queries
     * addresses for the new customer. The address combo is disabled until a form is picked,
     * because the form combo's selection callback re-enables it.
     */
    private void refreshDeliveryComboBoxesOnCustomerChange() {
        try {
            if (_deliveryFormComboBox != null) {
                _deliveryFormComboBox.getManager().clearSelection();
            }
            if (_deliveryAddressComboBox != null) {
                Entity docData = new Entity(EntityType.DeliveryAddress.getValue());
                EntityData data = new EntityData();
                data.setValue(docData, "CustomerId", _document.getCustomerId());
                _deliveryAddressComboBox.getManager().refresh(data);
                _deliveryAddressComboBox.setEnabled(false);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Adds the delivery-form picker at position 6, just above the address combo. It is gated by
     * the delivery-address read permission. Automatic selection of a lone item is turned off, so
     * the selection callback, which enables the address combo, fires only when the user picks a
     * form.
     */
    private void addDeliveryFormComboBox() throws Exception
    {
        final AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);

        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KOdczyt, null, null))
        {
            _deliveryFormComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(_context, _numberDatePanel, 6,
                    _document, "DeliveryFormId", RepositoryType.DeliveryFormList,
                    _context.getResources().getString(R.string.DeliveryFormText),
                    "Name", "DeliveryFormId",
                    EntityType.DeliveryForm, false, null, null, null, true);
            _deliveryFormComboBox.getManager().setSelectFirstItemIfOnlyOne(false);

            // Runs on each form pick. It enables the address combo, selects the customer's default
            // address if one exists and then lets the manager finish its own selection handling.
            // _deliveryAddressComboBox must already exist, which the Next handler ensures by
            // creating it right after this combo.
            _deliveryFormComboBox.getManager().setOnItemSelected( () -> {
                _deliveryAddressComboBox.setEnabled(true);
                try {
                    DeliveryAddress defaultDeliveryAddress = new DeliveryAddressRepository(null).findDefault(_document.getCustomerId());
                    ComboBoxManager deliveryAddressManager = _deliveryAddressComboBox.getManager();
                    if (defaultDeliveryAddress != null) {
                        deliveryAddressManager.setSelectedValue(defaultDeliveryAddress.getDeliveryAddressId());
                    }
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
     * Opens the address editor seeded with the current customer id through the application
     * container. No result code is requested; invalidateListViews reacts instead to the
     * preferences_delivery_address_added flag.
     */
    private void addDeliveryAddress() throws Exception
    {
        final AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer msg = new StringBuffer();

        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, msg))
        {
            WaproMobileApplication application =
                    (WaproMobileApplication) ((BaseActivity)_context)
                            .getApplication();

            EntityData data = new EntityData();
            Entity document = new Entity(EntityType.DeliveryAddress.getValue());

            data.setValue(document, "CustomerId", _document.getCustomerId());
            application.addContainerData(WindowType.DeliveryAddressEdit.getValue(), data);
            application.startActivity(WindowType.DeliveryAddressEdit);
        }
        else
            Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Reacts to the shared-preference flag preferences_delivery_address_added. The flag is cleared
     * at once, so the rebuild happens once per flag set. The open picker dialog is dismissed,
     * addComboBox rebuilds the combo with the fresh list, and the combo is opened again. Separate
     * try blocks let the reopen run even if the rebuild failed.
     */
    @Override
    public void invalidateListViews()
    {
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(_context);
        if (config.getBoolean("preferences_delivery_address_added", false))
        {
            config.edit().putBoolean("preferences_delivery_address_added", false).apply();
            if (_deliveryAddressComboBox != null)
            {
                final Dialog chooseDeliveryAddressDialog = _deliveryAddressComboBox.getManager().getDialog();
                if (chooseDeliveryAddressDialog != null)
                    chooseDeliveryAddressDialog.dismiss();

                try
                {
                    addComboBox();
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handleException(ex);
                }
                try
                {
                    _deliveryAddressComboBox.click();
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handleException(ex);
                }
            }
        }
    }

    /**
     * Delegates to the hosting activity, which must not be null when this is called.
     */
    public void setCurrentPosition(int position)
    {
        _activity.setCurrentPosition(position);
    }

    /**
     * True only when the warehouse query with ReadOnly=0 returns exactly one row; zero rows, two
     * or more rows, or a database error all give false.
     */
    private boolean checkIfOnlyOneWarehouse()
    {
        Entity docData = new Entity(EntityType.Warehouse.getValue());
        EntityData warehouseData = new EntityData();

        warehouseData.setValue(docData, "ReadOnly", 0);

        WarehouseListQuery query = new WarehouseListQuery(warehouseData);
        try
        {
            if (DataBaseManager
                    .getInstance(Application.getInstance().getApplication().getApplicationContext())
                    .getDbManager(Configuration.getDatabaseName())
                    .getDbConnector().executeDataTable(query).getRows().size() == 1)
                return true;
        } catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
        return false;
    }

    /**
     * Called from the constructor for a new REM document. It creates a provisional first step,
     * which the constructor then replaces, shows a notice for REM in the demo version, and presets
     * the document to the first customer and first warehouse in repository order. Empty lists
     * leave the ids unchanged.
     */
    private void initControlFieldsForRemDocument() throws Exception
    {
        if (DocumentType.getType(_document.getType()) == DocumentType.REM || DocumentType.getType(_document.getType()) == DocumentType.Mw){
            _stepChoseUserAndWarehouse = WizardHelper.createStep(_context, res.getString(R.string.WDStepChoseWarehouse), res.getString(R.string.WDStepChoseWarehouse));
            if(((WaproMobileApplication)((BaseActivity)_context).getApplication()).isDemoVersion() && DocumentType.getType(_document.getType()) == DocumentType.REM){
                Toast.makeText(_context, res.getString(R.string.demo20RemMsg), Toast.LENGTH_LONG).show();
            }
        }
        else
            _stepChoseUserAndWarehouse = WizardHelper.createStep(_context, res.getString(R.string.WDStepChoseUserAndWarehouse), res.getString(R.string.WDStepChoseUserAndWarehouse));

        CustomerRepository customerRepository = new CustomerRepository(null);
        List<IEntityElement> customerList =  customerRepository.getEntityList();
        if(customerList.size() > 0)
            _document.setCustomerId(((Customer) customerList.get(0)).getCustomerId());

        WarehouseRepository warehouseRepository = new WarehouseRepository(null);
        List<IEntityElement> warehouseList = warehouseRepository.getEntityList();
        if(warehouseList.size() > 0)
            _document.setWarehouseId(((Warehouse) warehouseList.get(0)).getWarehouseId());
    }

    /**
     * Same checks as the choose-user branch of the Next handler. It also filters the list to
     * selected positions when the document has no lines but does have line attribute values, and
     * it skips filtering when no list component exists. _appConfig must already be loaded.
     */
    private void stepOneFunc() throws Exception // Wybierz użytkownika i magazyn
    {
        if (_stepChoseUserAndWarehouse.validate())
            if (_loadData || _document.getState() == EntityState.New)
            {
                if(( (_document.hasDetails() && !_appConfig.getValue("SortByDocumentPos", true)) || (_document.WithoutDetails() && _document.hasDetailsAttributeValue()) ) && mDetailListComponent != null)
                    mDetailListComponent.filterSelectedPosition(true);
                loadData(false);
            }
    }

    /**
     * Builds the header step from groups at positions 0 to 5 of the root panel: number, date and
     * remarks; sale data; postponement; attributes; and signature. Type-specific groups are added
     * only for their types. Exceptions are logged and the possibly partial step is returned.
     */
    private Step createBaseHeaderStep() //Podstawowe dane
    {
        Step step = WizardHelper.createStep(_context, res.getString(R.string.WDStepBaseHeaderTitle), res.getString(R.string.WDStepBaseHeaderTitle));

        try
        {
            Panel root = WizardHelper.createPagePanel(_context);

            if (_menuDelete != null)
                root.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            if (_menuErrors != null)
                root.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

            _numberDatePanel = WizardHelper.createGroupPanel(_context);
            root.addControl(_numberDatePanel, new ControlLayoutInfo(0, null));

            WizardHelper.addTextBoxControl(_context, _numberDatePanel, 1, _document, "Number",
                    res.getString(R.string.WDNumberLabel), true, _document.isNumberEditable(), true);

            String issueDateLabel = "";

            // Each type gets its own date label, and Mw and RW share the Wz label. Other types
            // such as REM, RO or MP keep the empty label.
            switch (DocumentType.getType(_document.getType()))
            {
                case PZ:
                    issueDateLabel = res.getString(R.string.IssueDateLabelPZ);
                    break;
                case PW:
                    issueDateLabel = res.getString(R.string.IssueDateLabelPW);
                    break;
                case Mw:
                case RW:
                case Wz:
                    issueDateLabel = res.getString(R.string.IssueDateLabelWZ);
                    break;
                case Su:
                    issueDateLabel = res.getString(R.string.IssueDateLabelSU);
                    break;
                default:
                    break;
            }

            // DocCreationDateChange (default 1): 2 locks the date, 3 caps it at today, 4 makes
            // today the minimum, and other values leave it free. "Today" is the device clock,
            // except in the trader variant, which uses the application's current date.
            Integer value = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);

            boolean editable = true;

            if(value == 2)
                editable = false;

            DatePickerView pickerView = WizardHelper.addDatePickerViewControl(_context, _numberDatePanel , 2, _document,
                    "IssueDate", issueDateLabel, true, editable);
            if (value == 4)
            {
                Date minDate = Variant.getVariant() != ApplicationVariant.MobileTrader ?
                        new java.util.Date(System.currentTimeMillis()) :
                        Application.getInstance().getApplication().getCurrentDate();
                pickerView.setMinDate(minDate);
            }
            if (value == 3)
            {
                Date maxDate = Variant.getVariant() != ApplicationVariant.MobileTrader ?
                        new java.util.Date(System.currentTimeMillis()) :
                        Application.getInstance().getApplication().getCurrentDate();
                pickerView.setMaxDate(maxDate);
            }

            // Every date change shows a warning toast built from the picked date; the trader flag
            // is passed through to the message service.
            pickerView.setOnSelectedChanged(() -> {
                boolean isTrader = Variant.getVariant() == ApplicationVariant.MobileTrader;
                MessageService.showWarningDateToast(pickerView.getDate(), pickerView.getContext(), isTrader);
            });


            new DocRemarksService(_document.getType()).createDocRemarksControl(_context, _numberDatePanel, 3, _document, null);

            final TextBox remarksTxtBox = WizardHelper.addMultiLineTextBoxControl(_context, _numberDatePanel, 3, _document, "Remarks",
                    res.getString(R.string.WDRemarksLabel), 3, false);
            if (_activity != null)
            {
                // Only in picking mode does focus on the remarks box pause speech input, and
                // losing focus restarts listening.
                remarksTxtBox.setOnFocusChangeListener((v, hasFocus) ->
                {
                    if (_isInPickingMode)
                    {
                        if (hasFocus)
                            _activity.stopSpeechService();
                        else
                            _activity.startListening();
                    }
                });
                // The no-argument Handler binds to the looper of the thread building the step; the
                // same Runnable instance is kept so removeCallbacks can cancel it.
                final Handler remarksHandler = new Handler();
                final Runnable clearRemarksFocus = remarksTxtBox::clearFocus;
                remarksTxtBox.setOnTextChanged((selTxt) ->
                {
                    // Each text change schedules a focus clear 2000 ms later. The focus listener
                    // then restarts listening. A pending clear is cancelled first.
                    remarksHandler.removeCallbacks(clearRemarksFocus);
                    remarksHandler.postDelayed(clearRemarksFocus, 2000L);
                });
            }

            // With ApplyCustomerRemarksToDocument equal to 1, the customer's remarks are appended
            // once. Example: document "A", customer "B" → "A\n-\nB"; an empty document gives
            // "-\nB". The contains check stops a second copy when the remarks already include
            // them. The document remarks must be non-null.
            final int applyCustomerRemarksValue = ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0);

            if (applyCustomerRemarksValue == 1)
            {
                Customer customer = _document.getCustomer();
                if (customer != null)
                {
                    String customerRemarks = customer.getRemarks();
                    String documentRemarks = _document.getRemarks();

                    if (customerRemarks != null && customerRemarks.length() > 0)
                    {
                        if (!documentRemarks.contains(customerRemarks))
                        {
                            StringBuilder sb = new StringBuilder(documentRemarks);
                            if (documentRemarks.length() > 0)
                                sb.append("\n");

                            sb.append("-\n").append(customerRemarks);
                            _document.setRemarks(sb.toString());
                        }
                    }
                }
            }

            // Documents under verification show their technical remarks read-only; the focus hooks
            // pause and restart speech whether or not picking mode is on.
            if (_document.isDocumentForVerify())
            {
                final TextBox techRemarksTxtBox = WizardHelper.addMultiLineTextBoxControl(_context, _numberDatePanel, 4, _document, "TechRemarks",
                        _context.getResources().getString(R.string.techRemarks), 2, false);

                techRemarksTxtBox.setEnabled(false);

                if (_activity != null)
                {
                    techRemarksTxtBox.setOnFocusChangeListener((v, hasFocus) ->
                    {
                        if (hasFocus)
                            _activity.stopSpeechService();
                        else
                            _activity.startListening();
                    });
                    techRemarksTxtBox.setOnTextChanged((selTxt) ->
                    {
                        new Handler().postDelayed(techRemarksTxtBox::clearFocus, 2000L);
                    });
                }
            }
            // For Wz and RW with SettlementOfPackagings equal to 2 (the default), the CreateRO
            // checkbox appears only when the repository finds packagings assigned to the document.
            if ((_document.getType() == DocumentType.Wz.getValue() || _document.getType() == DocumentType.RW.getValue())
            && (ParameterManager.getInteger(ParameterType.SettlementOfPackagings, 2) == 2))
            {
                ProductRepository productRepository = new ProductRepository(null);
                if (productRepository.verifyDocumentAssignedPackagings(_document))
                {
                    WizardHelper.addCheckBoxControl(_context, _numberDatePanel,5, _document,
                            "CreateRO", _context.getResources().getString(R.string.createRO));
                }
            }

            // Reset before each build. Set to 1 only for Wz, PZ, Mw, MP, RW and PW documents that
            // were received for edit; the constructor and the details-step branch read it to
            // recompute the technical remarks.
            AllowedWriteToRemarks = 0;
            if((_document.getType() == DocumentType.Wz.getValue()
            || _document.getType() == DocumentType.PZ.getValue()
            || _document.getType() == DocumentType.Mw.getValue()
            || _document.getType() == DocumentType.MP.getValue()
            || _document.getType() == DocumentType.RW.getValue()
            || _document.getType() == DocumentType.PW.getValue())
            && _document.getStatus() == DocumentStatus.KReceivedForEdit.getValue())
                AllowedWriteToRemarks = 1;


            // The sale-data group appears outside the storekeeper variant for Su, and for Wz when
            // a trade document is to be created.
            if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper && (_document.getType() == DocumentType.Su.getValue()
            || (_document.getType() == DocumentType.Wz.getValue() && !_document.getWzWithoutTradeDocument())) ) //Wz && creation of tradeDocument
            {
                Panel saleDataPanel = WizardHelper.createGroupPanel(_context);
                root.addControl(saleDataPanel, new ControlLayoutInfo(1, null));

                List<String> tradeDocumentType = new ArrayList<>();
                List<Integer> tradeDocumentTypeValue = new ArrayList<>();

                // The empty entry with value -1 always comes first; invoice and receipt follow
                // only with add permission. Example: only receipt allowed → labels [empty,
                // receipt], values [-1, receipt value]. A failed permission check leaves the list
                // as built so far.
                tradeDocumentType.add(res.getString(R.string.WDTypPusty));
                tradeDocumentTypeValue.add(-1);

                try
                {
                    final AccessDefinitionRepository accessDefinitionRepository =
                            new AccessDefinitionRepository(null);

                    if (accessDefinitionRepository.CheckAccessDefinition(DocumentType.Faktura, AccessRange.KDodawanie, null, null))
                    {
                        tradeDocumentType.add(res.getString(R.string.WDTypFaktura));
                        tradeDocumentTypeValue.add(DocumentType.Faktura.getValue());
                    }

                    if (accessDefinitionRepository.CheckAccessDefinition(DocumentType.Paragon, AccessRange.KDodawanie, null, null))
                    {
                        tradeDocumentType.add(res.getString(R.string.WDTypParagon));
                        tradeDocumentTypeValue.add(DocumentType.Paragon.getValue());
                    }

                } catch (Exception ex)
                {
                    ExceptionHandler.handleException(ex);
                }

                // With no permitted trade type, the lone entry is relabelled as "no permission"
                // and the combo is disabled below; its value stays -1.
                if (tradeDocumentType.size() == 1 && Objects.equals(tradeDocumentType.get(0), res.getString(R.string.WDTypPusty))) {
                    tradeDocumentType.set(0, res.getString(R.string.WDTypBrakUprawnien));
                }

                ComboBox exportTypeComboBox = WizardHelper.addComboBoxControl(_context, saleDataPanel,
                        1, _document, "DocType_docWh", res.getString(R.string.WDTradeDocTypeLabel),
                        tradeDocumentType.toArray(new String[0]), tradeDocumentTypeValue.toArray(new Integer[0]),
                        true);

                exportTypeComboBox.setEnabled(tradeDocumentType.size() != 1 ||
                        !Objects.equals(tradeDocumentType.get(0), res.getString(R.string.WDTypBrakUprawnien)));

                // Net and gross labels and values are parallel arrays; index i of each describes
                // the same price form.
                String[] priceFormType = new String[]{res.getString(R.string.WDPriceNetto),
                        res.getString(R.string.WDPriceBrutto)};
                Integer[] priceFormTypeValue = new Integer[]{PriceForm.KNetto.getValue(),
                        PriceForm.KBrutto.getValue()};

                WizardHelper.addComboBoxControl(_context, saleDataPanel, 2, _document, "PriceForm_docWh",
                        res.getString(R.string.WDTradePriceFormLabel), priceFormType, priceFormTypeValue,
                        false, false);
            }
            if (_document.getType() == DocumentType.PW.getValue())
            {

                Panel panelPW = WizardHelper.createGroupPanel(_context);
                root.addControl(panelPW, new ControlLayoutInfo(2, null));
                boolean isPostponed = false;
                // For PW, postponement is fixed by SetPWDocAsPostponed, except on
                // received-for-edit documents, which are never postponed. The checkbox is
                // disabled, and its label shows yes or no.
                if ((ParameterManager.getBoolean(ParameterType.SetPWDocAsPostponed))
                        && _document.getStatus() != DocumentStatus.KReceivedForEdit.getValue())
                    isPostponed = true;

                StringBuilder sb = new StringBuilder();
                sb.append(res.getString(R.string.docWaitask));
                sb.append(isPostponed ? res.getString(R.string.TTak) : res.getString(R.string.NNie));
                CheckBox isPostponedCheckBox = WizardHelper.addCheckBoxControl(_context, panelPW, 1, _document,
                        "IsPostponeDocument", sb.toString());

                isPostponedCheckBox.setEnabled(false);
                isPostponedCheckBox.setChecked(isPostponed);

                Label info = WizardHelper.addLabelControl(_context, panelPW, 2, null, null);
                info.setText(res.getString(R.string.WDPostponedLabelText));
                info.setEnabled(true);
                info.setTextColor(ColorManager.ColorPrimary);

            }

            if(_document.getType() == DocumentType.PZ.getValue()){

                Panel panelPZ = WizardHelper.createGroupPanel(_context);
                root.addControl(panelPZ, new ControlLayoutInfo(2, null));
                // For PZ the parameter decides both state and control: 2 checks it and locks it, 3
                // leaves it unchecked for the user to choose, and any other value leaves it
                // unchecked and locked. The setChecked call runs last, so it sets the final state.
                int setPZPostponedParam = ParameterManager.getInteger(ParameterType.SetPZDocAsPostponed);

                CheckBox isPostponedCheckBox = WizardHelper.addCheckBoxControl(_context, panelPZ, 1, _document,
                        "IsPostponeDocument", res.getString(R.string.DocWaitAsk2));

                isPostponedCheckBox.setEnabled(setPZPostponedParam == 3);
                isPostponedCheckBox.refresh(isPostponedCheckBox.getIsChecked());
                isPostponedCheckBox.setChecked(setPZPostponedParam == 2);

                Label info = WizardHelper.addLabelControl(_context, panelPZ, 2, null, null);
                info.setText(res.getString(R.string.WDPostponedLabelText));
                info.setEnabled(true);
                info.setTextColor(ColorManager.ColorPrimary);

            }
            if(_document.getType() == DocumentType.Mw.getValue()){

                Panel panelMW = WizardHelper.createGroupPanel(_context);
                root.addControl(panelMW, new ControlLayoutInfo(2, null));
                // Same rule as PZ, read from SetMWDocAsPostponed with a default of 1, so by
                // default the box is unchecked and locked.
                int setMWPostponedParam = ParameterManager.getInteger(ParameterType.SetMWDocAsPostponed, 1);

                CheckBox isPostponedCheckBox = WizardHelper.addCheckBoxControl(_context, panelMW, 1, _document,
                        "IsPostponeDocument", res.getString(R.string.DocWaitAsk2));

                isPostponedCheckBox.setEnabled(setMWPostponedParam == 3);
                isPostponedCheckBox.setChecked(setMWPostponedParam == 2);

                Label info = WizardHelper.addLabelControl(_context, panelMW, 2, null, null);
                info.setText(res.getString(R.string.WDPostponedLabelText));
                info.setEnabled(true);
                info.setTextColor(ColorManager.ColorPrimary);

            }

            // The attribute group holds a hidden "Add" text box followed by the attribute
            // controls. The attributes are built now and pushed into the document at once, so a
            // document that is saved without re-entering the header still has its values.
            _addAttrsPanel = WizardHelper.createGroupPanel(_context);
            WizardHelper.addMultiLineTextBoxControl(_context, _addAttrsPanel, 1, _document,
                    "Add", "", 1, false).setVisibility(View.GONE);
            root.addControl(_addAttrsPanel, new ControlLayoutInfo(4, null));
            addAttributesFiledsIfExist();
            _document.setAttrServiceList(_attrServicelList);
            if (_attrServicelList != null && !_attrServicelList.isEmpty())
            {
                updateAttributeValueList(_attrServicelList);
            }

            // The signature group starts empty at position 5; the constructor and the details-step
            // branch fill it through addCustomerSignatureComboBox.
            _signaturePanel = WizardHelper.createGroupPanel(_context);
            root.addControl(_signaturePanel, new ControlLayoutInfo(5, null));

            if (AllowedWriteToRemarks > 0)
                _document.setTechRemarks(_document.validateToMuchOrderForDescription(_document.getRemarks(), SeparatorInRemarks));

            // Remarks are normalised before the root is attached, so the technical remarks match
            // the remarks as loaded, including any customer remarks appended above.
            step.addControl(root, new ControlLayoutInfo(1, null));
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
        return step;
    }

    @Override
    public void loadData(boolean refresh)
    {
        // The product filter passed to the list component: for Wz, RW, PW, PZ, REM and Mw the
        // service type value s becomes -s-1, which stays negative and differs from every
        // non-negative type value. RO asks for packages, and other types ask for services.
        int requestedProductType = ProductTypeType.Service.getValue();
        if (DocumentType.getType(_document.getType()) == DocumentType.Wz || DocumentType.getType(_document.getType()) == DocumentType.RW || DocumentType.getType(_document.getType()) == DocumentType.PW
        || DocumentType.getType(_document.getType()) == DocumentType.PZ || DocumentType.getType(_document.getType()) == DocumentType.REM || DocumentType.getType(_document.getType()) == DocumentType.Mw)
            requestedProductType = - requestedProductType - 1;
        else if (DocumentType.getType(_document.getType()) == DocumentType.RO)
            requestedProductType = ProductTypeType.Package.getValue();

        mDetailListComponent.loadData(_document.getWarehouseId(), null, requestedProductType, null, refresh);
        // Clears the reload flag, so the choose-user step loads the list again only for new
        // documents or after something sets _loadData.
        _loadData = false;
    }

    /**
     * Re-queries the customer list with the same DeleteProposal rule used when the combo was
     * built; it does nothing when the combo was never created.
     */
    @Override
    public void refreshCustomerCombo() throws Exception
    {
        if (_customerCombo != null)
        {
            Entity docData = new Entity(EntityType.Customer.getValue());
            EntityData customerData = new EntityData();

            if (_document.getState() == EntityState.New)
                customerData.setValue(docData, "DeleteProposal", false);
            _customerCombo.getManager().refresh(customerData);
        }
    }

    @Override
    public void duplicatePosition(DocumentDetail detail) throws Exception
    {
        mDetailListComponent.duplicatePosition(detail);
    }

    /**
     * Same push-and-rebuild of attribute values as the header branch of the Next handler, for
     * callers that save without pressing Next.
     */
    @Override
    public void saveAttrs() throws Exception
    {
        {
            if (_attrServicelList != null)
            {
                _document.setAttrServiceList(_attrServicelList);
            }
            if (_attrServicelList != null && !_attrServicelList.isEmpty())
            {
                updateAttributeValueList(_attrServicelList);
            }
        }
    }

    /**
     * Hands the document and the bundle assignment type to AssignmentDetailsListActivity through
     * the application container, and starts it for result on the hosting Activity. It always
     * returns true, so callers treat the call as "screen opened".
     */
    private boolean openBundlesListActivity() throws Exception
    {
        WaproMobileApplication application =
                (WaproMobileApplication) ((Activity)_context)
                        .getApplication();

        EntityData data = new EntityData();
        Entity document = new Entity(EntityType.Document.getValue());

        data.setValue(document, "Document", _document);
        data.setValue(document, "AssType", BUNDLE_ASS_TYPE);
        application.addContainerData(WindowType.AssignmentDetailsList.getValue(), data);
        ((Activity) _context).startActivityForResult(new Intent(_context, AssignmentDetailsListActivity.class) , BUNDLES_ACTIVITY_REQUSET_CODE);
        return true;
    }

    /**
     * Same as the bundle screen, with the deposit assignment type and the deposit request code.
     */
    private boolean openDepositsListActivity() throws Exception
    {
        WaproMobileApplication application =
                (WaproMobileApplication) ((Activity)_context)
                        .getApplication();

        EntityData data = new EntityData();
        Entity document = new Entity(EntityType.Document.getValue());

        data.setValue(document, "Document", _document);
        data.setValue(document, "AssType", DEPOSIT_ASS_TYPE);
        application.addContainerData(WindowType.AssignmentDetailsList.getValue(), data);
        ((Activity) _context).startActivityForResult(new Intent(_context, AssignmentDetailsListActivity.class), DEPOSITS_ACTIVITY_REQUSET_CODE);
        return true;
    }

    /**
     * Called once the bundle screen finishes. Clearing the flag and replaying Next sends the
     * handler back through the details branch, which now either opens the deposit list or lets the
     * wizard advance.
     */
    @Override
    public void onBundlesCompleted()
    {
        _bundlesNeeded = false;
        try
        {
            _wizard.handleNextClicked();
        } catch (Exception e){
            ExceptionHandler.handleException(e);
        }

    }

    /**
     * Called once the deposit screen finishes. With _depositsNeeded cleared, the replayed Next
     * press passes the details step unless bundles are still pending.
     */
    @Override
    public void onDepositsCompleted()
    {
        _depositsNeeded = false;
        try
        {
            _wizard.handleNextClicked();
        } catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }
}
