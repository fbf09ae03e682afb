/*
 * Hosts the document editor: it creates a new document of the requested type or loads an existing
 * one, then drives the multi-step Wizard for it. onCreate reads the data container stored under
 * the DocumentEdit window key. It picks the DocumentTradeBL, DocumentWarehouseBL or
 * DocumentOrderBL entity and the matching step wizard (_docWizard), and wires save, end and
 * step-switch listeners into the Wizard. Results from child windows arrive in onActivityResult;
 * some are stashed in fields and applied in onPostResume. Barcodes from the AIDC reader, two
 * broadcast receivers and key events all feed the detail list component. The replication-blocked
 * flag is set in onResume and cleared on pause, end and delete.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchStep;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Replication.DBExecutor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pl.zallatia.android.opt.presentation.activity.AssignmentDetailsListActivity;
import pl.zallatia.android.opt.presentation.adapter.DocumentDetailsListAdapter;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.customer.BarcodeChooseListener;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.ExecFiscalPrintingTask;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.BluetoothConnection;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import pl.zallatia.android.wapromobile.utils.connection.ExecConnectionTask;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;
import pl.zallatia.android.wapromobile.utils.connection.WifiConnection;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Activity for both new and existing documents; it is also the AIDC barcode and trigger listener
 * and receives drag-to-transfer clicks from the detail list.
 */
public class DocumentEditActivity extends BaseEditActivity implements
        IActivity, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener, OnActionTextClickListener {
    /**
     * Step wizard for the document's type, built in onCreate only when the wizard starts and a
     * type case matches; it stays null otherwise, which is why most handlers check it first.
     */
    private BaseDocumentEditWizard _docWizard = null;
    /**
     * Wizard control created in initializeWizard; it owns the current step index that the
     * step-switch listener copies into CurrentStepIndex.
     */
    private Wizard _wizard;
    /**
     * Set only by setNewDocumentTitle, so for an edited document it stays null and the steps other
     * than the details step get a null title.
     */
    private String _windowMainTitle = null;
    /**
     * Document being edited; its concrete class (trade, warehouse or order) follows the document
     * type chosen in onCreate and decides which follow-up actions apply on save.
     */
    private Document _documentEntity;
    private AidcManager managerAidc;
    protected static final int CustomerRequestCode = 110;
    /**
     * Request code of the bundles window, checked together with RESULT_OK in onActivityResult.
     */
    private static final int BUNDLES_ACTIVITY_REQUSET_CODE = 19840101;
    /**
     * Request code of the deposits window; onActivityResult treats its RESULT_CANCELED and
     * RESULT_OK results differently.
     */
    private static final int DEPOSITS_ACTIVITY_REQUSET_CODE = 19840102;
    /**
     * Static, so the reader outlives this instance: onPause releases it and onResume claims it
     * again when the scanner configuration selects this reader.
     */
    public static BarcodeReader barcodeReader;
    private AppCompatImageButton btnBack = null;
    private AppCompatImageButton btnNext = null;
    private LinearLayout contentView = null;
    private LinearLayout priceView = null;
    /**
     * Copy of the wizard's step index, refreshed on every step switch; scanner and key input reach
     * the detail list only while it equals _topToolBarActiveIndex.
     */
    private int CurrentStepIndex = 0;
    /**
     * Step that shows the details list and the toolbar content (navigation buttons, price header);
     * it is 1 by default and 0 for orders in the storekeeper variant.
     */
    private int _topToolBarActiveIndex = 1;
    /**
     * Set from the summary window's "turnOnPayment" extra when payments are enabled;
     * finalizeActivity opens the payment window only while it is true.
     */
    private boolean _paymentOn = false;
    private int _currentPosition;
    /**
     * Created at the start of onCreate; onCreate, onPause and onResume compare its reader setting
     * with the same constant to decide whether the AIDC reader is used.
     */
    private BarcodeScannerConfiguration _barcodeScannerConf = null;

    // Track position for async assignment result
    private int mPendingSourcePosition = -1;

    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA_BULBAKI = "extra_decode_data";
    public static final int AssignmentChooseCode = 100_002;

    private static final String DATA_SUNMI = "data";
    /**
     * Receives scans broadcast by the actions registered in registerSReceiver. It prefers the
     * DATA_SUNMI extra and falls back to DATA_BULBAKI when that is null or empty. Unlike
     * barcodeBroadcastReceiver it does not check the current step before handing the code to the
     * detail list.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String barcodeStr = intent.getStringExtra(DATA_SUNMI);
            if(barcodeStr == null || barcodeStr.length() == 0){
                barcodeStr = intent.getStringExtra(DATA_BULBAKI);
            }
            // Both reading flags are switched on before the scanned code is passed, so the detail
            // list handles it in the broadcast-scanner mode.
            _docWizard.mDetailListComponent.setSunmiReadingOn();
            _docWizard.mDetailListComponent.setBulbakiReadingOn();
            _docWizard.mDetailListComponent.onBarcodeScannedByApi(barcodeStr);
        }
    };

    /**
     * Receiver for a scanner whose action and extra come from the app configuration; scans are
     * forwarded only while the details step is showing and the step wizard exists.
     */
    private final BarcodeBroadcastReceiver barcodeBroadcastReceiver = new BarcodeBroadcastReceiver(data -> {
        if (_docWizard != null && CurrentStepIndex == _topToolBarActiveIndex) {
            _docWizard.mDetailListComponent.onBarcodeScannedByApi(data);
        }
    });

    /**
     * Close-button listener for showWarning when a document cannot be created or edited: it just
     * finishes the activity.
     */
    private final OnClickListener _blockEditListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            finish();
            return true;
        }
    };
    /**
     * Handler of the errors menu item, which onCreate adds only for saved documents with incorrect
     * status. It passes DocumentId and Type to the error window through the application container
     * when the error repository returns at least one entry; otherwise it shows a "no errors"
     * toast.
     */
    private final View.OnClickListener _showErrorsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DocumentErrorRepository documentErrorRepository = new DocumentErrorRepository(null);

                if (_documentEntity != null) {
                    // The error list is looked up by the document id and the type resolved from
                    // the numeric type.
                    if (documentErrorRepository.getDocumentListError(_documentEntity.getDocumentId(), DocumentType.getType(_documentEntity.getType())).size() > 0) {
                        EntityData ec = new EntityData();

                        Entity document = new Entity(EntityType.Document.getValue());

                        ec.setValue(document, "DocumentId", _documentEntity.getDocumentId());
                        ec.setValue(document, "Type", _documentEntity.getType());
                        WaproMobileApplication app = (WaproMobileApplication) DocumentEditActivity.this.getApplication();
                        app.addContainerData(WindowType.DocumentError.getValue(), ec);
                        app.startActivity(WindowType.DocumentError);
                    } else {
                        DocumentEditActivity.this.showToast(getResources().getString(R.string.noErrsFoundOnDocCom));
                    }
                }
            } catch (LibraryException ex) {
                String msg = "Błąd w trakcie sprawdzania dokumentu " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/Library " + msg);
                ExceptionHandler.handleException(ex);
            } catch (Exception ex) {
                String msg = "Błąd w trakcie sprawdzania dokumentu " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/Catch " + msg);
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Save from the wizard always goes through the no-argument overload, so payments depend only
     * on _paymentOn set earlier by the summary window.
     */
    private final OnSaveClicked _saveClicked = this::onSaveClick;

    /**
     * Ending the wizard without saving first releases the replication block set in onResume, then
     * clears the wizard and closes the activity.
     */
    private final OnEndClicked _endClicked = value -> {
        if(WaproMobileApplication.isReplicationBlocked().getValue() != null &&
                WaproMobileApplication.isReplicationBlocked().getValue() ) {
            WaproMobileApplication.isReplicationBlocked().postValue(false);
        }
        DocumentEditActivity.this.cancelWizard();
    };

    /**
     * Keeps the activity in step with the wizard after each move: it copies the step index,
     * retitles the bar and shows or hides the toolbar content before any step-specific work.
     */
    private final OnSwitchStep _switchStep = new OnSwitchStep() {
        @Override
        public void previousStep() {
            CurrentStepIndex = _wizard.getCurrentStepIndex();
            changeToolBarTitle(CurrentStepIndex);
            showOrHideToolBarContent(CurrentStepIndex);

            // Moving back onto step 1 re-shows the extended-reader UI when the detail list uses
            // one.
            if (CurrentStepIndex == 1 && _docWizard != null && _docWizard.mDetailListComponent.UseExtendedReader > 0) {
                try {
                    _docWizard.mDetailListComponent.showUseExtendedReader();
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }

        @Override
        public void nextStep() {
            CurrentStepIndex = _wizard.getCurrentStepIndex();
            changeToolBarTitle(CurrentStepIndex);
            showOrHideToolBarContent(CurrentStepIndex);

            // Case 1 has no break, so arriving at step 1 also runs the step 2 check and shows the
            // duplicated-positions toast when the document has duplicate details.
            switch (CurrentStepIndex) {
                case 1:
                    if (_docWizard != null && _docWizard.mDetailListComponent.UseExtendedReader > 0) {
                        try {
                            _docWizard.mDetailListComponent.showUseExtendedReader();
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                case 2:
                    if(_documentEntity != null && _documentEntity.hasDuplicatedDetails()) {
                        DocumentEditActivity.this.showToast(getResources().getString(R.string.doublePosCom));
                    }
            }
        }

        private void showOrHideToolBarContent(int stepIndex) {
            // The toolbar content is visible only on the details step; initToolbar hides the whole
            // content view on the other steps.
            DocumentEditActivity.this.initToolbar(stepIndex == _topToolBarActiveIndex ? true : false);
        }

        // On the details step the title is cleared and the subtitle shows the number of detail
        // lines, for example "12"; on other steps it shows the main title and the wizard's step
        // title.
        private void changeToolBarTitle(int stepIndex) {
            if (stepIndex == _topToolBarActiveIndex) {
                DocumentEditActivity.this.setTitle("");
                if(_documentEntity != null){
                    DocumentEditActivity.this.setSubtitle("" + _documentEntity.getDocumentDetailsListCount());
                }
            } else {
                DocumentEditActivity.this.setTitle(_windowMainTitle);
                DocumentEditActivity.this.setSubtitle(_wizard.getCurrentStepTitle());
            }
        }
    };

    /**
     * Delete menu handler; it only asks for confirmation, and the actual delete runs from the
     * question's Yes button.
     */
    private final View.OnClickListener _deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                askForDelete();
            } catch (Exception ex) {
                String msg = "Błąd w trakcie usuwania " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_deleteClick " + msg);
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Yes handler of the delete question. A document that may not be deleted shows its own message
     * instead. A trade document with removable warehouse documents first asks whether to delete
     * those too. Any other document has its warehouse links disconnected before it is deleted.
     */
    private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                if (_documentEntity != null) {
                    if (_documentEntity.checkIfCanBeDeleted()) {
                        if (_documentEntity instanceof DocumentTradeBL && _documentEntity.isWarehouseDocumentsPossibleToRemove()) {
                            showDeleteWarehouseDocumentDialog();
                        } else {
                            _documentEntity.disconnectWarehouseDocuments();
                            deleteDocument();
                        }
                    } else {
                        showWarning(null, getResources().getString(R.string.BackText));
                    }
                }
            } catch (Exception ex) {
                String msg = "Błąd w trakcie pytania o usuwanie " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/askForDelete " + msg);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Used both as OK of the warning and as No of the cash question in onSaveClick, so either way
     * the document is saved.
     */
    private final OnClickListener _finalizeListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            finalizeActivity();
            return true;
        }
    };

    /**
     * Created on first use and reused; showDeleteWarehouseDocumentDialog rebuilds its content each
     * time it is shown.
     */
    private MessageDialog _dialogDeleteWarehouseDocument = null;
    /**
     * Yes in the warehouse-documents dialog: deletes the trade document without disconnecting its
     * warehouse documents first.
     */
    private final OnClickListener _confirmDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                _dialogDeleteWarehouseDocument.closeDialog();
                deleteDocument();
            } catch (Exception ex) {
                String msg = "Błąd w trakcie potwierdzenia usuwania dokumentu magazynowego " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error,
                        "DocumentEditActivity/_confirmDeleteWarehouseDocumentButtonListener " + msg);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * No in the warehouse-documents dialog still deletes the trade document; it only disconnects
     * the warehouse documents first so they are kept.
     */
    private final OnClickListener _dontDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                _dialogDeleteWarehouseDocument.closeDialog();
                if (_documentEntity != null)
                    _documentEntity.disconnectWarehouseDocuments();
                deleteDocument();
                return true;
            } catch (Exception ex) {
                String msg = "Błąd w trakcie anulowania usuwania dokumentu magazynowego " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error,
                        "DocumentEditActivity/_dontDeleteWarehouseDocumentButtonListener " + msg);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Yes of the cash question in onSaveClick: sets the flag on the trade document and then saves.
     * It casts to DocumentTradeBL, so it must only be shown for trade documents.
     */
    private final OnClickListener _createKpYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            ((DocumentTradeBL)_documentEntity)._automaticCreateNewKP = true;
            finalizeActivity();
            return true;
        }
    };

    /**
     * Shows the document's pending message in a warning dialog when there is one; the listener
     * runs on the close button labelled by issueCloseKey. It returns false in every case, so
     * onCreate, which assigns startWizard from it, never builds the wizard after a warning.
     */
    private boolean showWarning(OnClickListener listener, String issueCloseKey) throws Exception {
        if(_documentEntity != null && _documentEntity.getMessage().length() > 0){
            showMessageDialog(WaproDictionary.WarningDialogTitle, _documentEntity.getMessage(), listener, issueCloseKey, R.drawable.toast_warning_ico);
        }
        return false;
    }

    /**
     * Stores what the detail list adapter's getPosition returns for the given value, converting
     * through the adapter's own mapping.
     */
    public void setCurrentPosition(final int position){
        _currentPosition = ((DocumentDetailsListAdapter)this._docWizard.getmDetailListComponent().getListView().getAdapter()).getPosition(position);
    }

    /**
     * Title for a new document: the localized "new document" text, " - " and the type name from
     * the creation data.
     */
    private void setNewDocumentTitle(String sTitle) {
        _windowMainTitle = this.getResources().getString(R.string.TitleNewDocument) + " - " + sTitle;
        setWindowTitle(_windowMainTitle);
    }

    /**
     * The listeners are attached before the wizard is added to the inflated layout; setContentView
     * must run before the toolbar lookup, because findViewById searches the content just set. The
     * toolbar starts with its content hidden until a step switch shows it.
     */
    private void initializeWizard() {
        _wizard = new Wizard(this);

        // handle filter pane - edit mode.
        _wizard.setOnCloseFiltersWindow(() -> closeFiltersWindow(_wizard.getCurrentStepIndex()));

        final Drawable itemMenuCancelIcon = ContextCompat.getDrawable(this, R.drawable.ico_cancel);
        _wizard.setMenuCancelIcon(itemMenuCancelIcon);

        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        _wizard.setOnSwitchStep(_switchStep);

        final LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.wizard, null);

        contentView.addView(_wizard);
        setContentView(contentView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.wizard_toolbar);
        setSupportActionBar(toolbar);

        initToolbar(false);
    }

    /**
     * Inicjalizacja widgetów w środkowym pasku toolbar.
     */
    private void initToolbar(boolean isContentVisible) {
        // The content view is looked up once and cached; the layout must already be set by
        // initializeWizard.
        if (contentView == null)
            contentView = (LinearLayout) findViewById(R.id.contentView);

        boolean isPriceHeaderVisible = true;
        try {
            // The price header is hidden when the parameter equals 4, and 4 is also the default,
            // so it shows only when the parameter is set to another value; if reading fails, the
            // stack trace is printed and the header stays visible.
            Integer showPriceFlag = ParameterManager.<Integer>getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4);
            if(showPriceFlag != null && showPriceFlag.equals(4)) {
                isPriceHeaderVisible = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The stocktaking variant never shows the price header, whatever the parameter says.
        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) {
            isPriceHeaderVisible = false;
        }
        // Both initializers check their own state before adding anything, so calling this on every
        // step switch does not duplicate listeners or views.
        if (isContentVisible) {
            contentView.setVisibility(View.VISIBLE);
            initToolbarNavigateButtons();

            if (isPriceHeaderVisible) {
                initToolbarPriceInformation();
            }
        } else {
            contentView.setVisibility(View.GONE);
        }

    }

    /**
     * Zamyka zawartość panelu filtrów - tryb edycji.
     */
    private boolean closeFiltersWindow(int step) throws Exception {
        // Returns true only when step 1 had an open filters dialog that the step wizard closed,
        // which lets the back button consume the click.
        if (step == 1 && _docWizard.closeFiltersDialog()) {
            return true;
        }

        return false;
    }

    /**
     * Inicjalizacja przycisków nawigacyjnych w wizardzie.
     */
    private void initToolbarNavigateButtons() {
        // Buttons are looked up once; the hasOnClickListeners checks keep repeated initToolbar
        // calls from replacing the listeners.
        if (btnBack == null) {
            btnBack = (AppCompatImageButton) findViewById(R.id.btn_back);
        }

        if (!btnBack.hasOnClickListeners()) {
            btnBack.setOnClickListener(view -> {
                try {
                    int globalStepIndex = _wizard.getCurrentStepIndex();
                    // An open filter pane is closed first and the click ends there, so a single
                    // back press never both closes filters and changes step.
                    if (closeFiltersWindow(globalStepIndex)) {
                        return;
                    }

                    // A REM document in the stocktaking variant is advanced past the first step in
                    // onCreate, so back on step 1 closes the editor instead of returning to the
                    // skipped step.
                    if (DocumentType.getType(_documentEntity.getType()) == DocumentType.REM &&
                            globalStepIndex == 1 && Variant.getVariant() == ApplicationVariant.MobileStocktakingBest){
                        _wizard.cancelWizard(); // Zamykaj edycję dokumentu rozliczenia inwentaryzacji od razu.
                    } else {
                        _wizard.handlePrevClicked();
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            });

        }

        if (btnNext == null) {
            btnNext = (AppCompatImageButton) findViewById(R.id.btn_next);
        }

        if (!btnNext.hasOnClickListeners()) {
            btnNext.setOnClickListener(view -> {
                try {
                    _wizard.handleNextClicked();
                } catch (Exception ex) {
                    String msg = "Błąd w trakcie ustawiania ToolbarNavigateButtons " + ex.getMessage();
                    Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/initToolbarNavigateButtons " + msg);
                    ExceptionHandler.handleException(ex);
                }
            });
        }
    }
    /**
     * Inicjalizacja nagłówka panelu cen dokumentu.
     */
    private void initToolbarPriceInformation() {
        // Needs the step wizard, whose header panel button is moved into the toolbar; the
        // child-count check adds it only once, because adding a view that already has a parent
        // throws IllegalStateException.
        if (_docWizard != null) {
            if (priceView == null) {
                priceView = (LinearLayout) findViewById(R.id.priceView);
            }

            if (priceView.getChildCount() == 0 ){
                priceView.addView(_docWizard.documentHeaderPanelButton);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are passed to the detail list only on the details step while it uses an extended
        // reader; in every case the event also reaches the default dispatch, so normal key
        // handling continues.
        if (_docWizard == null || CurrentStepIndex != _topToolBarActiveIndex || _docWizard.mDetailListComponent.UseExtendedReader <= 0) {
            return super.dispatchKeyEvent(event);
        }

        _docWizard.mDetailListComponent.dispatchKeyEvent(event);
        _docWizard.mDetailListComponent.servicedispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the wizard before finishing so its steps let go of their state; used by the end
     * button, the delete flow and the summary window's cancel.
     */
    private void cancelWizard() {
        _wizard.clear();
        this.finish();
    }
    /**
     * Shows the delete confirmation; Yes runs _deleteCustomerYesClick and No has no listener.
     */
    private void askForDelete() throws Exception {
        QuestionDialog qDialog = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
        qDialog.showDialog(this, getResources().getString(R.string.deleteConf),
                getResources().getString(R.string.FDEDocumentDeleteMessage),
                _deleteCustomerYesClick, null);
    }

    /**
     * Saves the document, persists it, then optionally opens the payment window and prints
     * fiscally. The option text names the current stage so a failure log shows where it stopped.
     * Any exception is logged and the activity still finishes.
     */
    private void finalizeActivity() {
        String option = "";
        try {
            if (_documentEntity != null) {
                option = "Zapis dokumentu";
                _documentEntity.saveDocument();

                option = "persist";
                _documentEntity.persist();

                // The payment window gets the document id, type and gross value as a string
                // through the container, and it starts after persist so it can refer to the saved
                // document.
                int flag = ParameterManager.<Integer>getInteger(ParameterType.EnablePayments, 0);
                if(flag == 1 && _paymentOn == true){
                    WaproMobileApplication app = (WaproMobileApplication) getApplication();

                    EntityData data = new EntityData();
                    Entity doc = new Entity(EntityType.Document.getValue());

                    data.setValue(doc, "DocumentId", _documentEntity.getDocumentId());
                    data.setValue(doc, "Type", _documentEntity.getType());
                    data.setValue(doc, "Amount", _documentEntity.getWorthGross().toString());
                    app.addContainerData(WindowType.PaymentEdit.getValue(), data);
                    app.startActivity(WindowType.PaymentEdit);
                }

                // The fiscal printer tab: a saved receipt (an invoice too, with the fiscal options
                // for invoices) is printed there, asked first unless the tab says not to ask.
                option = "Druk fiskalny";
                final PrinterConfiguration fiscalConf = new PrinterConfiguration(this, true);
                int type = _documentEntity.getType();
                // && binds tighter than ||, so a receipt qualifies whenever printing after save is
                // on, and an invoice also needs the invoice fiscal options; for example an invoice
                // with those options off is not printed.
                if (fiscalConf.getPrintAfterSaveFiscalDocument() && (type == DocumentType.Paragon.getValue() || type == DocumentType.Faktura.getValue() && fiscalConf.getFiscalOptionsForFV())) {
                    if (!fiscalConf.getNoAskBeforePrintingFiscal()) {
                        OnClickListener close = v -> { finish(); return true; };
                        // Yes prints and then finishes, No only finishes; both close the activity
                        // through the same close listener.
                        new QuestionDialog().showDialog(this, "", getString(R.string.fiscalPrintAfterSaveQuestion), v -> { printFiscal(fiscalConf); return close.onClick(v); }, close);
                        // Returning here leaves the finish call to the dialog's buttons, so the
                        // activity stays open while the question is showing.
                        return;
                    }
                    printFiscal(fiscalConf);
                }
            }
        } catch (Exception ex) {
            String msg = "Błąd w trakcie zamykania okna dokumentu";
            msg += " (" + option + ") " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/finalizeActivity " + msg);
            ExceptionHandler.handleException(ex);
        }
        finish();
    }

    /** Connects to the fiscal printer of the settings and prints the saved document; the printed document counts as fiscalised. */
    private void printFiscal(PrinterConfiguration conf) {
        // The connection is opened first; only on success does the print task get it and run on
        // the database write executor. Connection errors are sent to the same result handler, so
        // every Success or Error message closes the connection and shows its text.
        final ExecFiscalPrintingTask task = new ExecFiscalPrintingTask(conf);
        // Every connection type other than Bluetooth is treated as Wi-Fi.
        final IConnection connection = conf.getConnectionType() == ConnectionType.BLUETOOTH.getValue() ? new BluetoothConnection(this) : new WifiConnection(this);
        final Context app = getApplicationContext();
        // The handler runs on the main looper, so the toast and the disconnect happen on the UI
        // thread even though the print runs on a worker.
        final Handler result = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HandlerMessage.Success.getValue() || msg.what == HandlerMessage.Error.getValue()) {
                    // The connection is opened for this print only: the next print needs this one closed.
                    if (connection instanceof WifiConnection || connection instanceof BluetoothConnection)
                        connection.disconnect();
                    Toast.makeText(app, msg.getData().getString("TEXT"), Toast.LENGTH_LONG).show();
                }
            }
        };
        task.setHandler(result);
        new ExecConnectionTask(connection, BaseListDocumentActivity.printerAddress(conf, connection), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HandlerMessage.Success.getValue()) {
                    task.setConnection(connection);
                    // The write thread gives the saved document its id: the print follows that write.
                    DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                        // The print task gets a one-element list describing this document by id,
                        // type and number.
                        task.setListCheckedDocuments(Collections.singletonList(new DocumentCube(_documentEntity.getDocumentId(), _documentEntity.getType(), _documentEntity.getNumber(), null)));
                        task.execute();
                    });
                } else if (msg.what == HandlerMessage.Error.getValue()) {
                    // Forwarding the connection error to the result handler reuses its disconnect
                    // and toast logic.
                    result.handleMessage(msg);
                }
            }
        }).execute();
    }

    private void onSaveClick() throws Exception {
        onSaveClick(false);
    }

    /**
     * In the demo version the save is refused once 100 or more documents exist, for example with
     * "…100." appended to the limit text. A valid header then either asks the extra question first
     * or saves at once. A document with pending messages shows them with OK bound to saving;
     * otherwise Yes of the cash question also creates the KP. An invalid header shows the
     * document's message with a back button and nothing is saved.
     */
    private void onSaveClick(boolean paymentOn) throws Exception {
        if( ((WaproMobileApplication)getApplication()).isDemoVersion() ) {
            DocumentRepository documentRepository = new DocumentRepository(null);
            int countDocs = documentRepository.countDocuments();
            if ((countDocs) >= 100) {
                StringBuilder text = new StringBuilder(getResources().getString(R.string.saveLimitCom));
                text.append(countDocs).append(".");
                showWarningDialog(text.toString());
                return;
            }
        }

        if (_documentEntity != null) {
            if (_documentEntity.validateDocHeader()) {
                if (_documentEntity.askExtraQuestion()) {
                    if(_documentEntity.getMessage().length() > 0){
                        showWarning(_finalizeListener, getResources().getString(R.string.OKButtonText));
                    } else {
                        QuestionDialog qDialog = new QuestionDialog();
                        qDialog.showDialog(this, "",
                                getResources().getString(R.string.cashSureQuest),
                                _createKpYesClick, _finalizeListener);
                    }
                } else {
                    finalizeActivity();

                    // After saving, a warehouse document whose follow-up type is not -1 opens a
                    // new document of that type with an empty title and a cloned price form.
                    if (_documentEntity instanceof DocumentWarehouseBL && ((DocumentWarehouseBL) _documentEntity).getDocType_docWh().compareTo(-1) != 0) {
                        // finish in finalizeActivity does not stop this method, so the follow-up
                        // document is still started from here.
                        startNextDocumentWizardThread(
                                new String[] { _documentEntity.getDocType_docWh().toString(), "" },
                                Cloner.<Integer>clone(_documentEntity.getPriceForm_docWh())
                        );
                    } else if(_documentEntity instanceof DocumentOrderBL && ((DocumentOrderBL)_documentEntity).getCreateAdditionalDocumentsAfterVerification() != DocumentType.InvalidDocType.getValue()){
                        // An order whose verification type is not the invalid type opens a
                        // follow-up of that type, passing its name as the title and the order's
                        // own price form.
                        startNextDocumentWizardThread(
                                new String[] {
                                        String.valueOf(((DocumentOrderBL)_documentEntity).getCreateAdditionalDocumentsAfterVerification()),
                                        DocumentType.getType(((DocumentOrderBL)_documentEntity).getCreateAdditionalDocumentsAfterVerification()).toString()
                                },
                                _documentEntity.getPriceForm()
                        );

                    }
                }
            } else {
                showWarning(null, getResources().getString(R.string.BackText));
            }
        }
    }

    /**
     * Fills the container that onCreate reads for a new document: the type and title array, this
     * document as the only related document, the price form, header-only mode, no visit and the
     * current customer id. The new window is started through the application using the
     * DocumentEdit window key.
     */
    private void createNextDocument(String[] documentType, Integer priceForm) {
        EntityData ec = new EntityData();
        Entity documentCreation = new Entity(EntityType.DocumentCreate.getValue());
        Entity DocCustomer = new Entity(EntityType.Customer.getValue());
        ec.setValue(documentCreation, "DocumentCreate", documentType);

        List<Document> relatedDoc = new ArrayList<>();
        if(_documentEntity != null) {
            relatedDoc.add(_documentEntity);
        }

        ec.setValue(documentCreation, "RelatedDocumentsList", relatedDoc);
        ec.setValue(documentCreation, "PriceForm", priceForm);
        ec.setValue(documentCreation, "OnlyHeader", true);
        ec.setValue(documentCreation, "CreateVisit", false);
        if(_documentEntity != null){
            ec.setValue(DocCustomer, "CustomerId", _documentEntity.getCustomerId());
        }
        WaproMobileApplication app = (WaproMobileApplication) getApplication();
        app.addContainerData(WindowType.DocumentEdit.getValue(), ec);
        app.startActivity(WindowType.DocumentEdit);
    }

    /**
     * Runs the follow-up creation on a background thread and finishes this activity both on
     * failure and on success.
     */
    private void startNextDocumentWizardThread(final String[] documentType, final Integer priceForm) {
        Thread t = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        createNextDocument(documentType, priceForm);
                    } catch (Exception ex) {
                        String msg = "Błąd w trakcie uruchamiania następnego kreatora dokumentu " + ex.getMessage();
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/startNextDocumentWizardThread " + msg);
                        ExceptionHandler.handleException(ex);
                        DocumentEditActivity.this.finish();
                    } finally {
                        DocumentEditActivity.this.finish();
                    }
                }
            }
        };
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == AssignmentChooseCode && resultCode == Activity.RESULT_OK) {
                // The pending position is needed to know which list line the transfer starts from;
                // it is reset after any RESULT_OK with data, even when no product was chosen.
                if (data != null && mPendingSourcePosition != -1) {
                    int selectedProductId = data.getIntExtra("SelectedProductId", -1);
                    int sourceProductId = data.getIntExtra("SourceProductId", -1);
                    
                    if (selectedProductId != -1) {
                        if (_docWizard != null && _docWizard.mDetailListComponent != null) {
                            // Execute the side-effect (Transfer) and scroll
                            _docWizard.mDetailListComponent.executeScrollAndTransfer(
                                mPendingSourcePosition, 
                                sourceProductId, 
                                selectedProductId, 
                                true
                            );
                        }
                    }
                    mPendingSourcePosition = -1;
                }
                return;
            } else if (requestCode == BarcodeChooseListener.BarcodeChooseCode) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                String barcode = "";
                if (data != null) {
                    barcode = data.getStringExtra("Barcode");
                }
                if (!Objects.equals(barcode, "")) {
                    _docWizard.mDetailListComponent.getBarcodeFinderPanel().handleBarcodeScanned(barcode, null, true);
                }
                return;
            } else if (requestCode == CustomerChooseListener.CustomerChooseCode) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                int customerId = 0;
                if (data != null) {
                    customerId = data.getIntExtra("CustomerId", -1);
                }

                if (customerId > 0 && _documentEntity != null){
                    _documentEntity.setCustomerId(customerId);

                    int applyCustomerRemarksToDocument = ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0);
                    // With the parameter set, the customer's remarks are appended once. For
                    // example document remarks "A" and customer remarks "B" give "A\n-\nB", and
                    // empty document remarks give "-\nB"; remarks already contained are not added
                    // again.
                    if (applyCustomerRemarksToDocument == 1) {
                        Customer customer = _documentEntity.getCustomer();
                        if (customer != null && customer.getRemarks() != null && customer.getRemarks().length() > 0 && !_documentEntity.getRemarks().contains(customer.getRemarks())) {

                            String currDocumentRemarks = _documentEntity.getRemarks();
                            if (currDocumentRemarks.length() > 0) {
                                currDocumentRemarks += "\n";
                            }
                            String newRemarks = currDocumentRemarks + "-\n" + customer.getRemarks();

                            _documentEntity.setRemarks(newRemarks);
                        }
                    }

                    final WaproMobileApplication application = Application.getInstance().getApplication();
                    StringBuffer dateString = new StringBuffer();
                    // The blockade is checked against today's date without time; a blocked
                    // customer is removed again and the blockade message is reworded for the
                    // customer choice before it is shown.
                    if (!_documentEntity.checkCustomerBlockade(SysUtils.getDateWithoutTime(application.getCurrentDateTime()), dateString)){
                        _documentEntity.setCustomerId(null);
                        String text = dateString.toString().replace("Tego dokumentu nie można wystawić", "Nie można wybrać tego kontrahenta");
                        showWarningDialog(text);
                    }
                }

                return;
            } else if (requestCode == FakeStepType.DOCUMENT_SUMMARY.getValue()) {
                if (resultCode != Activity.RESULT_OK) {
                    if (BaseDocumentEditWizard.AllowedWriteToRemarks != 0 && _documentEntity != null) {
                        String documentRemarks = _documentEntity.getRemarks();
                        String updatedRemarks = this._documentEntity.removeFromDescriptionValidationText(
                                documentRemarks,
                                BaseDocumentEditWizard.SeparatorInRemarks
                        );
                        if (documentRemarks.compareTo(updatedRemarks) != 0) {
                            this._documentEntity.setRemarks(updatedRemarks);
                        }
                    }
                    return;
                }

                // OK from the summary either cancels the whole wizard or saves, with payments
                // turned on only when the window asked for it and payments are enabled.
                boolean cancelWizard = false;
                if (data != null) {
                    cancelWizard = data.getBooleanExtra("cancelWizard", false);
                    int flag = ParameterManager.<Integer>getInteger(ParameterType.EnablePayments, 0);
                    if(flag == 1) {
                        _paymentOn = data.getBooleanExtra("turnOnPayment", false);
                    }
                }

                if (cancelWizard) {
                    cancelWizard();
                } else {
                    onSaveClick(_paymentOn);
                }

                return;
            } else if (requestCode == FakeStepType.CUSTOMER_CONTACT.getValue()) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                // The contact combo exists only in the trade and order wizards, while every step
                // wizard refreshes the signature for the chosen contact.
                int contactId = data.getIntExtra("contactId", -1);
                if(_docWizard instanceof TradeDocumentEditActivity){
                    ((TradeDocumentEditActivity)_docWizard).refreshComboBoxContact(contactId);
                }
                if(_docWizard instanceof OrderDocumentEditActivity){
                    ((OrderDocumentEditActivity)_docWizard).refreshComboBoxContact(contactId);
                }

                _docWizard.refreshSignature(contactId);
                return;
            } else if (requestCode == FakeStepType.ROUTE_CONTACT.getValue()) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                data.getIntExtra("contactId", -1);

                return;
            } else if (requestCode == CustomerRequestCode) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                _docWizard.refreshCustomerCombo();
                int customerId = -1;
                if (data != null) {
                    customerId = data.getIntExtra("NewCustomerId", -1);
                }
                if (customerId > 0) {
                    if (_documentEntity != null) {
                        _documentEntity.setCustomerId(customerId);
                    }
                }
                return;
            } else if (requestCode == DocumentDetailListComponent.DOCUMENT_DETAIL_CARD_CODE) {
                // The step wizard is told the detail card closed whatever the result, so its state
                // is reset even on cancel.
                if(_docWizard != null) {
                    _docWizard.detailInfoWindowClosed();
                }
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                int position = data.getIntExtra("Position", -1);
                boolean addDocumentDetail = data.getBooleanExtra("AddDocumentDetail", false);
                duplicatePosition = data.getBooleanExtra("DuplicatePosition", false);

                // A duplicated line is only stashed here from the container and added in
                // onPostResume, once the activity is resumed.
                if(duplicatePosition){
                    WaproMobileApplication app = (WaproMobileApplication) getApplication();
                    EntityData ec = (EntityData) app.getContainerData(WindowType.DocumentEdit.getValue());
                    if(ec != null){
                        Entity entity = new Entity(EntityType.DocumentDetail.getValue());
                        documentDetail = (DocumentDetail) ec.getFirstElement(entity);
                    }
                    return;
                }
                // A new line from the card is inserted at the returned position; otherwise the
                // list is refreshed at that position, which is -1 when the card sent none.
                if (addDocumentDetail) {
                    if (position != -1) {
                        WaproMobileApplication app = (WaproMobileApplication) getApplication();

                        EntityData ec = (EntityData) app.getContainerData(WindowType.DocumentEdit.getValue());
                        if(ec != null){
                            Entity entity = new Entity(EntityType.DocumentDetail.getValue());
                            DocumentDetail docDetail = (DocumentDetail) ec.getFirstElement(entity);
                            _docWizard.addDocumentDetail(docDetail, position);
                        }
                    }
                } else {
                    _docWizard.refreshDetailsList(position);
                }
                return;
            } else if (requestCode == 666) {
                // This result is forwarded with its result code and data whether or not it is OK.
                _docWizard.barcodeScannerClosed(requestCode, resultCode, data);
            } else if (requestCode == DocumentDetailListComponent.AddProductRequestCode2) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data != null){
                    this.handleAddProduct(data);
                }
                return;
            } else if (requestCode == DocumentDetailListComponent.AddProductRequestCode) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                WaproMobileApplication app = (WaproMobileApplication) getApplication();

                EntityData productsList = (EntityData) app.getContainerData(WindowType.ProductsList.getValue());

                if (productsList != null) {
                    Entity entity = new Entity(EntityType.ProductWarehouse.getValue());
                    newProductUniqueId = (Integer) productsList.getValue(entity, "ProductUniqueId");
                }
            } else if (requestCode == 99) {
                _docWizard.refreshDeliveryAddressComboBox();
            } else if (requestCode == DEPOSITS_ACTIVITY_REQUSET_CODE && resultCode == Activity.RESULT_CANCELED) {
                if (_docWizard != null && _docWizard.mDetailListComponent != null) {
                    _docWizard.mDetailListComponent.refreshModel();
                }
            } else if (requestCode == BUNDLES_ACTIVITY_REQUSET_CODE && resultCode == Activity.RESULT_OK) {
                // The results travel through static fields of the assignment window; they are
                // cleared right away so a later result cannot reuse them.
                int[] collectionProductsId = AssignmentDetailsListActivity.sPendingProductUniqueIds;
                String[] collectionProductsQuantity = AssignmentDetailsListActivity.sPendingQuantities;
                AssignmentDetailsListActivity.sPendingProductUniqueIds = null;
                AssignmentDetailsListActivity.sPendingQuantities = null;
                if (collectionProductsId != null && collectionProductsQuantity != null && _documentEntity != null && _docWizard != null && _docWizard.mDetailListComponent != null) {
                    applyAssignmentResult(collectionProductsId, collectionProductsQuantity);
                }
                if (_docWizard != null) {
                    _docWizard.onBundlesCompleted();
                }
                return;
            } else if (requestCode == DEPOSITS_ACTIVITY_REQUSET_CODE && resultCode == Activity.RESULT_OK) {
                int[] collectionProductsId = AssignmentDetailsListActivity.sPendingProductUniqueIds;
                String[] collectionProductsQuantity = AssignmentDetailsListActivity.sPendingQuantities;
                AssignmentDetailsListActivity.sPendingProductUniqueIds = null;
                AssignmentDetailsListActivity.sPendingQuantities = null;
                if (collectionProductsId != null && collectionProductsQuantity != null && _documentEntity != null && _docWizard != null && _docWizard.mDetailListComponent != null) {
                    // For deposits the model is first loaded with every product type, and only
                    // then are the quantities applied and onDepositsCompleted called from the
                    // callback.
                    _docWizard.mDetailListComponent.loadAllProductTypesIntoModel(() -> {
                        try {
                            applyAssignmentResult(collectionProductsId, collectionProductsQuantity);
                            if (_docWizard != null) {
                                _docWizard.onDepositsCompleted();
                            }
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    });
                    return;
                }
                // Without results, or without a document or list, the deposits step is still
                // completed.
                if (_docWizard != null) {
                    _docWizard.onDepositsCompleted();
                }
                return;
            }
        } catch (Exception ex) {
            String msg = "Błąd w trakcie odczytu danych po powrocie z innego okna " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/onActivityResult " + msg);
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Adds a product row to the list model without creating a document detail. It builds the
     * list's product from the warehouse product, adds it to the model's list and map, appends an
     * item with quantity 0 and re-sets the adapter lists. The title then shows the row count and
     * the list selects the last product.
     */
    private void handleAddProduct(Intent data) throws Exception {
        ProductWarehouse productWarehouse = ProductWarehouse.find(data.getIntExtra("ProductUniqueId", 0));
        Product product = productWarehouse.getProduct();
        int productId = productWarehouse.getProductId();
        ListView listView = _docWizard.getmDetailListComponent().getListView();
        DocumentDetailsListAdapter adapter = (DocumentDetailsListAdapter)listView.getAdapter();
        ArrayList<DocumentDetailsListAdapter.ProductItem> list = adapter.getList();
        DocumentDetailsListAdapter.ProductItem productItem = new DocumentDetailsListAdapter.ProductItem(productId, 0d);

        List<pl.zallatia.android.opt.domain.model.Product> productsLists = adapter.getmDocumentModel().getProducts();
        Map<Integer, pl.zallatia.android.opt.domain.model.Product> productMap = adapter.getmDocumentModel().getmProductArray();
        List<DocumentDetail> docDetails = adapter.getmDocumentModel().getmDetails();

        pl.zallatia.android.opt.domain.model.Product newProduct = pl.zallatia.android.opt.domain.model.Product.Build(product, productWarehouse);

        productsLists.add(newProduct);
        productMap.put(newProduct.getUniqueId(), newProduct);

        adapter.notifyDataSetChanged();
        adapter.getmDocumentModel().refresh();
        adapter.refresh();
        list.add(productItem);
        adapter.updateDetailList(list);
        adapter.getmDocumentModel().setLists(productsLists, docDetails);
        setTitle(adapter.getCount() + "");
        listView.setSelection(productsLists.size() - 1);
    }

    /**
     * The two arrays are parallel: index i pairs a product unique id with its quantity text, which
     * must parse as a BigDecimal. Existing lines are found by product unique id, and for duplicate
     * ids the last line wins. Matching lines grow by the quantity, for example 2 plus "3" gives
     * "5", and a null quantity counts as 0. The rest become new lines added in one call.
     */
    private void applyAssignmentResult(int[] productsId, String[] productsQuantity) throws Exception {
        if (productsId == null || productsQuantity == null || _documentEntity == null || _docWizard == null || _docWizard.mDetailListComponent == null) {
            return;
        }

        Map<Integer, DocumentDetail> detailsByProductUniqueId = new HashMap<>();
        for (DocumentDetail detail : _documentEntity.getDocumentDetailsList()) {
            if (detail.getProductUniqueId() != null) {
                detailsByProductUniqueId.put(detail.getProductUniqueId(), detail);
            }
        }

        List<DocumentDetail> newDetails = new ArrayList<>();
        for (int i = 0; i < productsId.length; i++) {
            BigDecimal quantity = new BigDecimal(productsQuantity[i]);
            DocumentDetail detail = detailsByProductUniqueId.get(productsId[i]);
            if (detail != null) {
                BigDecimal currentQuantity = detail.getUserQuantity() != null ? detail.getUserQuantity() : BigDecimal.ZERO;
                detail.setUserQuantityText(currentQuantity.add(quantity).toPlainString());
            } else {
                DocumentDetail newDetail = new DocumentDetailFactory().createDocumentDetail(_documentEntity.getType(), productsId[i], null);
                newDetail.initialize(_documentEntity, new Date(), false);
                newDetail.setUserQuantityText(quantity.toPlainString());
                newDetails.add(newDetail);
            }
        }

        if (!newDetails.isEmpty()) {
            _documentEntity.addAllDetails(newDetails);
        } else {
            _documentEntity.calculateValue();
        }
        _docWizard.mDetailListComponent.refreshModel();
    }

    @Override
    protected void onPause() {
        // Releasing the static reader lets other apps use the scanner while this activity is
        // paused; onResume claims it again.
        if (barcodeReader != null && _barcodeScannerConf.getUseReader().intValue() == -6) {
            barcodeReader.release();
        }

        // The replication block set in onResume is lifted while the editor is not in front.
        if(WaproMobileApplication.isReplicationBlocked().getValue() != null &&
                WaproMobileApplication.isReplicationBlocked().getValue() ) {
            WaproMobileApplication.isReplicationBlocked().postValue(false);
        }

        super.onPause();
    }

    /**
     * Handoff from onActivityResult to onPostResume: a duplicated line to insert once the activity
     * is resumed.
     */
    boolean duplicatePosition = false;
    DocumentDetail documentDetail = null;

    @Override
    protected void onPostResume() {
        super.onPostResume();

        try {
            if (duplicatePosition && documentDetail != null) {
                _docWizard.duplicatePosition(documentDetail);
                return;
            }

            if (newProductUniqueId > 0 && _documentEntity != null) {
                DocumentDetail documentDetail = _documentEntity.getDocumentDetail(newProductUniqueId, -1);
                if (documentDetail == null) {
                    DocumentDetail newDetail = new DocumentDetailFactory().createDocumentDetail(
                            _documentEntity.getType(),
                            newProductUniqueId,
                            null
                    );
                    newDetail.initialize(_documentEntity, new Date(), false);
                    _documentEntity.addDetail(newDetail, false);
                    newDetail.setUserQuantityText("1");
                    // The step wizard reloads its data so the list shows the added line.
                    _docWizard.loadData(true);
                } else {
                    showToast("Produkt " + documentDetail.getProductOpt().getName() + " dodano już " +
                            "wcześniej do tego dokumentu.");
                }
            }
        } catch (Exception ex) {
            String msg = "Błąd w trakcie wybudzania na oknie edycji dokumentu " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/onPostResume " + msg);
            ExceptionHandler.handleException(ex);
        } finally {
            duplicatePosition = false;
            documentDetail = null;
            newProductUniqueId = 0;
        }
    }

    /**
     * Product unique id handed from onActivityResult to onPostResume; 0 means none.
     */
    Integer newProductUniqueId = 0;
    /**
     * Marks the document deleted and persists that change, lifts the replication block and closes
     * the editor; with no document it only closes.
     */
    private void deleteDocument() throws Exception {
        if (_documentEntity != null) {
            _documentEntity.deleteDocument();
            _documentEntity.persist();

            if(WaproMobileApplication.isReplicationBlocked().getValue() != null &&
             WaproMobileApplication.isReplicationBlocked().getValue() ) {
                WaproMobileApplication.isReplicationBlocked().postValue(false);
            }

        }

        cancelWizard();

    }

    /**
     * Rebuilds the reused dialog: Yes deletes the trade document with its warehouse documents
     * linked, No disconnects them first. The replication block is lifted while the dialog is
     * showing.
     */
    private void showDeleteWarehouseDocumentDialog() throws Exception {
        if (_dialogDeleteWarehouseDocument == null) {
            _dialogDeleteWarehouseDocument = new MessageDialog();
        }

        String message = getResources().getString(R.string.deleteWarDocsRelatedAsk);
        _dialogDeleteWarehouseDocument.createDialog(this, WaproDictionary.WarningDialogTitle, message);
        _dialogDeleteWarehouseDocument.setCancelButtonText(getResources().getString(R.string.NIE));
        _dialogDeleteWarehouseDocument.setActionButtonText(WaproDictionary.YesButtonText);
        _dialogDeleteWarehouseDocument.setActionButtonListener(_confirmDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.setCancelButtonListener(_dontDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.showDialog();

        if(WaproMobileApplication.isReplicationBlocked().getValue() != null &&
                WaproMobileApplication.isReplicationBlocked().getValue()) {
            WaproMobileApplication.isReplicationBlocked().postValue(false);
        }
    }

    @Override
    public void activeHoneywellReader() {
        // The manager arrives asynchronously, so the reader is set up inside the callback.
        // Creation failures are logged, property failures ignored, and a null reader is skipped.
        AidcManager.create(this, new AidcManager.CreatedCallback() {
            @Override
            public void onCreated(AidcManager aidcManager) {
                managerAidc = aidcManager;

                try {
                    barcodeReader = managerAidc.createBarcodeReader();
                } catch (Exception exceptionScanner) {
                    exceptionScanner.printStackTrace();
                }

                if (barcodeReader != null) {
                    // The activity itself receives the reads and trigger events, and the automatic
                    // trigger mode is attempted before the scanner properties are applied.
                    barcodeReader.addBarcodeListener(DocumentEditActivity.this);

                    try {
                        barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
                    } catch (UnsupportedPropertyException exception1) {
                    }

                    barcodeReader.addTriggerListener(DocumentEditActivity.this);
                    barcodeReader.setProperties(getHoneywellScannerProperties());
                }

                if (barcodeReader != null) {
                    try {
                        // Claiming gives this app exclusive use of the scanner; onPause releases
                        // the reader and onResume claims it again.
                        barcodeReader.claim();
                    } catch (ScannerUnavailableException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Registered on every onResume and unregistered in onStop, so each visible period has one
     * registration.
     */
    private void registerSReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        filter.addAction("shmaker.android.intent.action.SCANER_DECODE_DATA");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String barcodeData = event.getBarcodeData();
                _docWizard.mDetailListComponent.onBarcodeScannedByApi(barcodeData);
            }
        });
    }

    /**
     * Loaded lazily in onResume and read again in onStop to know whether the configurable receiver
     * was registered.
     */
    private AppConfigurationPref mAppConfigurationPref;

    /**
     * Function is used to register receiver for data scanners
     * with set broadcast and extra string
     * read from configuration file
     */
    public void registerBarcodeBroadcastReceiver(String action, String extra){
        // The extra name must be set before registering, because the receiver reads the code from
        // that extra.
        barcodeBroadcastReceiver.setExtraString(extra);
        registerReceiver(barcodeBroadcastReceiver, new IntentFilter(action));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replication stays blocked while the editor is in front; the pause, end and delete paths
        // set it back to false.
        WaproMobileApplication.isReplicationBlocked().postValue(true);

        if (barcodeReader != null && _barcodeScannerConf.getUseReader().intValue() == -6) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
            }
        }

        this.registerSReceiver();

        if(mAppConfigurationPref == null){
            mAppConfigurationPref = Application.getInstance().getApplication().getAppConfigurationPrefs();
        }

        // The configurable receiver is registered only when the configuration enables it, and
        // onStop uses the same setting to unregister it.
        if(mAppConfigurationPref.getValue("ReaderUsesBroadcastReceiverAPI", false)){
            registerBarcodeBroadcastReceiver(
                    mAppConfigurationPref.getValue("ReaderBroadcastAction", ""),
                    mAppConfigurationPref.getValue("ReaderBroadcastExtras", "")
            );
        }

        if (_docWizard != null) {
            // List views are redrawn so changes made in other windows show on return.
            _docWizard.invalidateListViews();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _barcodeScannerConf = new BarcodeScannerConfiguration(Application.getInstance().getApplication().getApplicationContext());

        AIRemarksRepository aiRemarksRepository;
        // Stale AI remarks entities are removed at start; any failure is ignored so the editor
        // still opens.
        try {
            aiRemarksRepository = new AIRemarksRepository(null);
            aiRemarksRepository.deleteRubbishEntity();
        } catch (Exception ignored){
        }

        String msgERROR = "";
        try {
            WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
            // The container decides the mode: a DocumentCreate value makes a new document and a
            // DocumentId value edits an existing one; without a container no document is loaded.
            EntityData ec = (EntityData) app.getContainerData(WindowType.DocumentEdit.getValue());
            boolean onlyHeader = false;
            int skipPositionStep = 0;
            int value = 99;
            boolean startWizard = true;
            if (ec != null) {
                Entity DocEdit_EC = new Entity(EntityType.DocumentCreate.getValue());
                Entity documentEdit = new Entity(EntityType.DocumentEdit.getValue());
                Entity DocCustomer = new Entity(EntityType.Customer.getValue());
                Integer customerId = (Integer) ec.getValue(DocCustomer, "CustomerId");
                boolean customerEditable = false;
                if (ec.getValue(DocEdit_EC, "HasCustomerContext") != null)
                    customerEditable = (Boolean) ec.getValue(DocEdit_EC, "HasCustomerContext");

                Integer routeId = null;
                if (ec.getValue(DocEdit_EC, "RouteId") != null) {
                    routeId = (Integer) ec.getValue(DocEdit_EC, "RouteId");
                }

                if (ec.isEntityValueFromDataCollection("DocumentCreate", DocEdit_EC)) {
                    // The creation array holds the type number as text at index 0 and the title at
                    // index 1, for example {"5", "PZ"} gives type 5 and the title "new document -
                    // PZ".
                    String[] docTypeTab = (String[]) ec.getValue(DocEdit_EC, "DocumentCreate");
                    value = Integer.parseInt(docTypeTab[0]);

                    setNewDocumentTitle(docTypeTab[1]);

                    Integer priceForm = null;
                    if (ec.isEntityValueFromDataCollection("PriceForm", DocEdit_EC)) {
                        priceForm = (Integer) ec.getValue(DocEdit_EC, "PriceForm");
                    }

                    List<Document> relatedDocuments = null;
                    if (ec.isEntityValueFromDataCollection("RelatedDocumentsList", DocEdit_EC)) {
                        relatedDocuments = (List<Document>) ec.getValue(DocEdit_EC, "RelatedDocumentsList");
                    }

                    if (relatedDocuments == null) {
                        relatedDocuments = new ArrayList<>();
                    }
                    if (ec.isEntityValueFromDataCollection("OnlyHeader", DocEdit_EC)) {
                        onlyHeader = (Boolean) ec.getValue(DocEdit_EC, "OnlyHeader");
                    }

                    Integer orderProdDocumentId = null;
                    if (ec.isEntityValueFromDataCollection("OrderProdDocumentId", DocEdit_EC)) {
                        orderProdDocumentId = (Integer) ec.getValue(DocEdit_EC, "OrderProdDocumentId");
                    }

                    Integer copyFrom = null;
                    if (ec.isEntityValueFromDataCollection("CopyFrom", DocEdit_EC)) {
                        copyFrom = (Integer) ec.getValue(DocEdit_EC, "CopyFrom");
                    }

                    boolean isOfferContinue = false;
                    if (ec.isEntityValueFromDataCollection("IsOfferContinue", DocEdit_EC)) {
                        isOfferContinue = (Boolean) ec.getValue(DocEdit_EC, "IsOfferContinue");
                    }

                    // A visit is created by default; createNextDocument passes false.
                    Boolean createVisit = true;
                    if(ec.isEntityValueFromDataCollection("CreateVisit", DocEdit_EC)) {
                        createVisit = (Boolean) ec.getValue(DocEdit_EC, "CreateVisit");
                    }

                    Date now = app.getCurrentDateTime();
                    // The type selects the business class; a receipt without a customer marks the
                    // customer step for skipping, which later may set the default customer.
                    switch (DocumentType.getType(value)) {
                        case Faktura:
                            _documentEntity = new DocumentTradeBL(now);
                            skipPositionStep = 0;
                            break;
                        case Paragon:
                            _documentEntity = new DocumentTradeBL(now);
                            skipPositionStep = (customerId == null ? 1 : 0);
                            break;
                        case PW:
                        case PZ:
                        case Wz:
                        case RW:
                        case Mw:
                        case Su:
                        case REM:
                        case RO:
                            _documentEntity = new DocumentWarehouseBL(now);
                            skipPositionStep = 0;
                            break;
                        case ZamowienieOdb:
                        case ZamowienieDost:
                        case Offer:
                            _documentEntity = new DocumentOrderBL(now);
                            skipPositionStep = 0;
                            break;
                        default:
                            skipPositionStep = 0;
                            break;
                    }

                    if (_documentEntity != null) {
                        _documentEntity.setIsCreateVisit(createVisit);
                        // createNewDocument receives the document itself as the last argument; a
                        // false result shows its message and the wizard is not started.
                        boolean docCreated = _documentEntity.createNewDocument(value, customerId, customerEditable, routeId, relatedDocuments, _documentEntity);
                        if (docCreated) {
                            if (_documentEntity instanceof DocumentTradeBL) {
                                if (priceForm != null) {
                                    _documentEntity.setPriceForm(priceForm);
                                }
                                // Related documents are linked by the class of the first one:
                                // warehouse documents as warehouse links, trade documents as
                                // orders; the first one then records the new number as its child.
                                if (relatedDocuments.size() > 0) {

                                    if (relatedDocuments.get(0) instanceof DocumentWarehouseBL) {
                                        ((DocumentTradeBL) _documentEntity).connectWarehouseDocuments(relatedDocuments);
                                    } else if (relatedDocuments.get(0) instanceof DocumentTradeBL) {
                                        _documentEntity.connectOrderDocuments(relatedDocuments, this);
                                    }
                                    relatedDocuments.get(0).setChildDocNumber(_documentEntity.getNumber());
                                }
                                startWizard = true;
                            } else if (_documentEntity instanceof DocumentOrderBL) {
                                _documentEntity.setIsOfferContinue(isOfferContinue);
                                // Copying from a producer order that fails shows the message and
                                // stops the wizard; offers are linked when the first related
                                // document is an order.
                                if (orderProdDocumentId != null && !((DocumentOrderBL) _documentEntity).copyFromOrderProducer(orderProdDocumentId)) {
                                    startWizard = showWarning(_blockEditListener, WaproDictionary.CloseText);
                                } else {
                                    startWizard = true;
                                }

                                if (relatedDocuments.size() > 0 && relatedDocuments.get(0) instanceof DocumentOrderBL) {
                                    ((DocumentOrderBL) _documentEntity).connectOfferDocuments(relatedDocuments, this);
                                }
                            } else {
                                // A warehouse document made from exactly one order is added to
                                // that order as its warehouse document and marked as having no
                                // trade document. A WZ also takes the order's number as its
                                // source, and the order records the new number and id as its
                                // child.
                                if (_documentEntity instanceof DocumentWarehouseBL && relatedDocuments.size() == 1 && relatedDocuments.get(0) instanceof DocumentOrderBL) {
                                    relatedDocuments.get(0).initAndAddWarehouseDocument(_documentEntity, relatedDocuments.get(0).getWarehouseId(), false);
                                    _documentEntity.connectOrderDocuments(relatedDocuments, this);
                                    _documentEntity.setWzWithoutTradeDocument(true);
                                    if (value == DocumentType.Wz.getValue())
                                        _documentEntity.setSourceDocNumber(relatedDocuments.get(0).getNumber());
                                    relatedDocuments.get(0).setChildDocNumber(_documentEntity.getNumber());
                                    relatedDocuments.get(0).setChildDocId(_documentEntity.getDocumentId());
                                }
                                startWizard = true;
                            }

                            // Copying content from another document runs only after a successful
                            // creation; if it fails, the warning is shown and the wizard is not
                            // started.
                            if (startWizard && copyFrom != null && _documentEntity != null) {
                                _documentEntity.setCopyDocument(true);
                                if (!_documentEntity.copyFrom(copyFrom))
                                    startWizard = showWarning(_blockEditListener, WaproDictionary.CloseText);
                            }
                        } else {
                            startWizard = showWarning(_blockEditListener, WaproDictionary.CloseText);
                        }
                    }
                } else if (ec.isEntityValueFromDataCollection("DocumentId", documentEdit)) {
                    // An existing document is loaded in the given context; if editDocument
                    // refuses, its message is shown and the activity closes on the button.
                    Integer documentID = (Integer) ec.getValue(documentEdit, "DocumentId");
                    DocumentContextType documentContext = DocumentContextType.getDocumentContext((Integer) ec.getValue(documentEdit, "DocumentContext"));
                    String title = getResources().getString(R.string.TitleEditDocument);
                    setWindowTitle(title);
                    _documentEntity = Document.find(documentID, documentContext);
                    startWizard = _documentEntity.editDocument();
                    value = _documentEntity.getType();
                    if (!startWizard) {
                        startWizard = showWarning(_blockEditListener, WaproDictionary.CloseText);
                    }
                }
            }

            if (startWizard) {
                this.initializeWizard();

                if (_documentEntity != null) {
                    {
                        MenuItem itemMenuDelete = null;
                        MenuItem itemMenuErrors = null;

                        // Delete is offered only for saved documents, and the errors item only for
                        // saved ones with incorrect status; both are null otherwise.
                        if (_documentEntity.getState() != EntityState.New) {
                            itemMenuDelete = new MenuItem();
                            itemMenuDelete.setName(getResources().getString(R.string.MenuDocumentDeleteLabel));
                            itemMenuDelete.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_file_delete, null));
                            itemMenuDelete.setOnClickListener(_deleteClick);

                            if (_documentEntity.getStatus() == DocumentStatus.KIncorrect.getValue()) {
                                itemMenuErrors = new MenuItem();
                                itemMenuErrors.setName(getResources().getString(R.string.MenuDocumentErrorsLabel));
                                itemMenuErrors.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_file_warning, null));
                                itemMenuErrors.setOnClickListener(_showErrorsClick);
                            }
                        }

                        // Each type group gets its own step wizard; a type outside these cases
                        // leaves _docWizard null.
                        switch (DocumentType.getType(value)) {
                            case Faktura:
                            case Paragon:
                                _docWizard = new TradeDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, itemMenuDelete, itemMenuErrors, this);
                                break;

                            case PW:
                            case PZ:
                            case Wz:
                            case Mw:
                            case RW:
                            case Su:
                            case REM:
                            case RO:
                                _docWizard = new WarehouseDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, itemMenuDelete, itemMenuErrors, null, this);
                                break;

                            case ZamowienieOdb:
                            case ZamowienieDost:
                                _docWizard = new OrderDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, itemMenuDelete, itemMenuErrors, null,  this);
                                // Set layout for mobile storekeeper.
                                if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                                    initToolbar(true); // Always show responsive toolbar.
                                    // Moves the details step to the first position for the
                                    // storekeeper variant, so scans and keys are handled there.
                                    _topToolBarActiveIndex = 0;
                                }
                                break;

                            case Offer:
                                _docWizard = new OrderDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, itemMenuDelete, itemMenuErrors, null,  this);
                                break;
                        }
                    }
                }

                // Called after the step wizard has been created, so the steps it set up are in
                // place.
                _wizard.afterInitialize();

                if (_documentEntity != null) {
                    if (DocumentType.getType(_documentEntity.getType()) == DocumentType.REM) {
                        if (Variant.getVariant() != ApplicationVariant.MobileStocktakingBest && Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab) {
                            // A REM document gets customer 0, so no customer is assigned, except
                            // in the two stocktaking variants.
                            _documentEntity.setCustomerId(0);  // do not allow assigning a customer.
                        }
                    }
                }

                setSubtitle(_wizard.getCurrentStepTitle());

                // Only a receipt without a customer gets here: with the skip parameter positive,
                // the customer found by a fixed name becomes the document's customer, and a
                // failure to read the parameter keeps it at 0.
                if (skipPositionStep != 0) {
                    Integer skipToPositionStep = 0;
                    try {
                        skipToPositionStep = ParameterManager.<Integer>getInteger(ParameterType.SkipToPostionStep);
                    } catch (Exception ex) {
                        msgERROR = "Błąd w trakcie dodawania dokumentu " + ex.getMessage();
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/SkipPositionStep " + msgERROR);
                        ex.printStackTrace();
                    }

                    if (skipToPositionStep > 0) {
                        Customer defaultCustomer = Customer.findByName("Sprzedaż detaliczna");
                        if (defaultCustomer != null && _documentEntity != null) {
                            _documentEntity.setCustomerId(defaultCustomer.getCustomerId());
                        }
                    }
                }
            }

            // In the stocktaking variant a REM document starts one step further on; the back
            // button closes the editor there instead of going back.
            if (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest && _documentEntity.getType() == DocumentType.REM.getValue()) {
                _docWizard._wizard.handleNextClicked();
            }

            // The AIDC reader is started only when the configuration selects it; its manager is
            // created asynchronously.
            if (_barcodeScannerConf.getUseReader().intValue() == -6) {
                activeHoneywellReader();
            }

        } catch (Exception ex) {
            // Any failure while preparing the document is logged, shown as a long toast through
            // the application context and passed to the exception handler.
            msgERROR = "Błąd w trakcie dodawania dokumentu " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity " + msgERROR);
            Toast toast = Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), msgERROR, Toast.LENGTH_LONG);
            toast.show();
            ExceptionHandler.handleException(ex);
        }
    }

    @Override
    protected void onStop() {
        // The configurable receiver is unregistered only when the setting that registered it in
        // onResume is on.
        if(mAppConfigurationPref.getValue("ReaderUsesBroadcastReceiverAPI", false)){
            unregisterReceiver(barcodeBroadcastReceiver);
        }

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here.
            unregisterReceiver(receiver);
        } catch(Exception ex) {
        }
        super.onStop();
    }

    public void startListening() { }

    public void stopSpeechService() { }

    @Override
    public void onActionTextClick(int productIdSource, int positionOfDraggedItem) throws Exception {
        // Disable transfer for RO documents
        if (_documentEntity.getType().intValue() == DocumentType.RO.getValue()) {
            if (_docWizard != null && _docWizard.mDetailListComponent != null) {
                _docWizard.mDetailListComponent.showDialog(productIdSource);
                _docWizard.mDetailListComponent.showKeyboard(false);
            }
        } else {
            if (_docWizard != null && _docWizard.mDetailListComponent != null) {
                _docWizard.mDetailListComponent.showKeyboard(false);
            }

            ProductRepository productRepository = new ProductRepository(null);
            int relationCount = productRepository.getRelationCountType(positionOfDraggedItem);
            if (relationCount == 1) {
                if (_docWizard != null && _docWizard.mDetailListComponent != null) {
                    // productIdSource is passed as the list position and positionOfDraggedItem as
                    // the product id, matching onActivityResult, which passes the stored position
                    // first.
                    _docWizard.mDetailListComponent.executeScrollAndTransfer(
                            productIdSource,
                            positionOfDraggedItem, 
                            productRepository.getFirstRelationProductIdForProduct(positionOfDraggedItem), 
                            false
                    );
                }
            } else {
                // Trigger AssignmentListActivity
                mPendingSourcePosition = productIdSource;

                EntityData entityData = new EntityData();
                Entity ecProductAssignment = new Entity(EntityType.ProductAssignment.getValue());
                entityData.setValue(ecProductAssignment, "ChooseAssignmentMode", true);
                entityData.setValue(ecProductAssignment, "PrId", positionOfDraggedItem);

                WaproMobileApplication application = (WaproMobileApplication) getApplication();
                application.addContainerData(WindowType.AssignmentList.getValue(), entityData);
                application.startActivityForResult(this, WindowType.AssignmentList, AssignmentChooseCode);
            }
        }
    }

}
