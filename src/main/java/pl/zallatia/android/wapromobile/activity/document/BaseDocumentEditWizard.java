/*
 * Builds and checks the shared parts of a document-editing wizard: the positions step with its
 * list component and a tappable footer of totals, the chain of position checks run before moving
 * forward, and the signature section. The constructor installs the wizard's back handler. That
 * handler can veto going back, clear positions and re-read the bundle and deposit settings.
 * createDetailsStep creates mDetailListComponent, which the back handler and isDetailsCorrect use
 * without a null check, so it must run before either. The checks share _filterDetails: a failing
 * check sets it, and filterWrongDetails narrows the list to the faulty positions and resets it.
 * Signature controls are built by first creating any missing signature assignments in the
 * repositories, then adding combo boxes, reason boxes and signature fields to _signaturePanel.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.PanelButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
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
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarksParam;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.signature.Signature;
import pl.zallatia.android.wapromobile.entity.signature.SignatureAssignment;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksParamRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureAssignmentRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureRepository;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Subclasses supply the customer and delivery-address refresh, position duplication and data
 * loading. They can also override the empty hooks saveAttrs, onBundlesCompleted,
 * onDepositsCompleted and invalidateListViews.
 */
public abstract class BaseDocumentEditWizard {
	/**
	 * Reuses the activity's request code so that results for the customer picker match on both
	 * sides.
	 */
	static final int CustomerRequestCode = DocumentEditActivity.CustomerRequestCode;
	static Integer AllowedWriteToRemarks = 0;
	static String SeparatorInRemarks = "***";
	/**
	 * The two request codes differ only in their last digit, so a result handler can tell the
	 * bundles screen from the deposits screen.
	 */
	protected static int BUNDLES_ACTIVITY_REQUSET_CODE = 19840101;
	protected static int DEPOSITS_ACTIVITY_REQUSET_CODE = 19840102;
	
protected Resources res;
protected Context _context;
protected Wizard _wizard;
protected Document _document;
boolean _onlyHeader;
/**
 * Passed to DocumentDetailListComponent when the positions step is built.
 */
boolean _isInPickingMode;
/**
 * Loaded lazily by the back handler, displayIndex and createDetailsStep, whichever runs first, and
 * then reused without being reloaded.
 */
AppConfigurationPref _appConfig = null;
/**
 * Default step positions are 0 to 3. The back handler compares literal 1 and 2 for its positions
 * and signature checks, but uses _detailsStepIndex and _baseHeaderStepIndex for the bundle reset,
 * so reassigning these fields moves only the latter.
 */
Integer _chooseUserStepIndex = 0,
		_detailsStepIndex = 1, 
		_baseHeaderStepIndex = 2, 
		_fakeSummaryStepIndex = 3;
/**
 * Matches the four step indices declared above.
 */
protected Integer _stepsCount = 4; 
/**
 * Set by failing checks in isDetailsCorrect and the dialogs it opens. Read and cleared only by
 * filterWrongDetails, and reset to false at the start of every isDetailsCorrect call.
 */
private boolean _filterDetails = false;
boolean _loadData = true;

public DocumentDetailListComponent mDetailListComponent = null;
/**
 * Replaced with a fixed activity name by setRememberingFilterData.
 */
protected String _activityName = "BaseDocumentEditWizzard";
private Boolean _isFilterRememberingOn = false;
private ArrayList<String> _rememberingFilterColumnsList = new ArrayList<String>();
/**
 * Together with the next flag, lets the unavailable-products warning block forward navigation only
 * once. See the trace in isDetailsCorrect.
 */
private boolean UserInformedUnavailableProductOnList = false;
private boolean InformUserUnavailableProductOnList = false;

/**
 * Assigned by addCustomerSignatureComboBox. The back handler checks it for a drawn signature, and
 * refreshSignature uses it to decide whether to rebuild.
 */
protected SignatureEdit _signatureEdit;
protected Panel _signaturePanel;
protected ComboBox _signatureCustomerComboBox;
protected ComboBox _signatureUserComboBox;
/**
 * Created on the first showMessageDialog call and reused after that, so only one message dialog
 * instance exists per wizard.
 */
protected MessageDialog _simpleDialog = null;

protected OnActionTextClickListener mActionTextClickListener;

/**
 * Empty hook for subclasses that save attribute values. It throws nothing here.
 */
public void saveAttrs() throws Exception{}

protected int DEPOSIT_ASS_TYPE = 1;
protected int BUNDLE_ASS_TYPE = 2;

/**
 * Bundle and deposit flags. "Needed" is true only when the matching parameter equals 3. The
 * constructor clears both for documents that are not new and marks the bundle check as done.
 */
protected boolean _bundlesNeeded = false;
protected boolean _depositsNeeded = false;
protected boolean _bundlesExistChecked = false;
protected boolean _anyBundlesExist = false;
protected boolean _anyDepositsExist = false;

/**
 * Stores the collaborators, derives the bundle and deposit flags from parameters, and registers
 * the back handler. The document must not be null, because its state is read at once.
 */
BaseDocumentEditWizard(Context context, Wizard wizard, Document document
		, boolean onlyHeader, boolean isInPickingMode, OnActionTextClickListener onActionTextClickListener) {
	// Resources come from the application instance, not from the passed context. Dialogs in the
	// back handler use the context's resources instead.
	res = Application.getInstance().getApplication().getResources();
	_context = context;
	_wizard = wizard;
	_document = document;
	_onlyHeader = onlyHeader;
	_isInPickingMode = isInPickingMode;
	this.mActionTextClickListener = onActionTextClickListener;
	
	// Both parameters default to 1, so with no setting stored the flags stay false.
	_bundlesNeeded = ParameterManager.getInteger(ParameterType.Bundling, 1) == 3;
	_depositsNeeded = ParameterManager.getInteger(ParameterType.DepositSale, 1) == 3;
	
	// Only a new document starts with bundle and deposit handling on. An existing one is treated
	// as already checked.
	if (_document.getState() != EntityState.New)
	{
		_bundlesNeeded = false;
		_depositsNeeded = false;
		_bundlesExistChecked = true;
	}
	// The returned boolean tells the wizard whether it may go back. A one-element array is used
	// because the lambda can only capture effectively final locals, yet several branches must
	// change the result.
	_wizard.setOnSwitchToBackClicked(() ->
	{
		boolean[] myResult = new boolean[] {true};
		int currentStep = _wizard.getCurrentStepIndex();
		// On step 1, a new document that already has positions asks for confirmation and vetoes
		// the move; the Yes button clears the list and goes back on its own. Otherwise a new
		// document's list is emptied and the search text cleared before going back.
		if (currentStep == 1) {
			if (_document.getState() == EntityState.New && _document.hasDetails())
			{
				clearDocumentDetails();
				myResult[0] = false;
			}
			else
			{
				if (_document.getState() == EntityState.New)
					mDetailListComponent.clearDetails();
				mDetailListComponent.clearSearch();
			}
		}
		// On step 2, a drawn signature blocks going back. The handler returns false before the
		// dialog is answered, so the OK button clears the signature and calls handlePrevClicked
		// itself. Setting myResult in the listeners has no effect on the value already returned.
		if (currentStep == 2 && _signatureEdit != null && _signatureEdit.hasValue()) {
			myResult[0] = false;
			MessageDialog dialog = new MessageDialog();
			dialog.createDialog(_context, _context.getResources().getString(R.string.WarningDialogTitle), _context.getResources().getString(R.string.DocumentModificationNotPossible), R.drawable.toast_warning_ico);
			dialog.setCancelButtonStyle(ButtonStyle.BlueSand);
			dialog.setActionButtonText(_context.getResources().getString(R.string.OKButtonText));
			dialog.setCancelButtonText(_context.getResources().getString(R.string.anuluj));
			dialog.setActionButtonListener((view -> 
			{
				_signatureEdit.clearSignature();
				_wizard.handlePrevClicked();
				myResult[0] = true;
				return true;
			}));

			dialog.setCancelButtonListener((view -> 
			{				
				myResult[0] = false;
				return true;
			}));
			dialog.showDialog();
		}
		// Leaving the positions or header step re-reads both parameters and clears
		// _bundlesExistChecked. This happens for existing documents too, which undoes the
		// constructor's reset for them.
		if (currentStep == _detailsStepIndex || currentStep == _baseHeaderStepIndex)
		{
			_bundlesNeeded = ParameterManager.getInteger(ParameterType.Bundling, 1) == 3;
			_depositsNeeded = ParameterManager.getInteger(ParameterType.DepositSale, 1) == 3;
			_bundlesExistChecked = false;
		}
		
		if (_appConfig == null)
		{
			_appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
			_appConfig.loadPreferences();
		}
		
		// The right padding equal to the index panel width is applied again on every back press,
		// so list rows are not drawn under the panel.
		if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
			mDetailListComponent.getListView().setPadding(0, 0, IndexPanel.IndexPanelWidth , 0);
        }
		return myResult[0];
	}); 
}

PanelButton documentHeaderPanelButton = null;

/**
 * Opens the customer contact editor for the document's customer. The customer id travels as
 * container data keyed by the editor's window type, and the editor is started for a result with
 * the CUSTOMER_CONTACT request code. Without a customer, only a short toast is shown.
 */
private void addCustomerContact() {	
	if (this._document.getCustomerId() != null) {
		WaproMobileApplication app = Application.getInstance().getApplication();
		EntityData parameters = new EntityData();
		parameters.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", this._document.getCustomerId());
		app.addContainerData(WindowType.CustomerContactEdit.getValue(), parameters);
		app.startActivityForResult(_context, WindowType.CustomerContactEdit,
				FakeStepType.CUSTOMER_CONTACT.getValue());
	}
	else {
		Toast.makeText(_context, res.getString(R.string.msgChooseCustomerFirst), Toast.LENGTH_SHORT).show();
	}
}
 
/**
 * Handed to the customer signature control as its new-contact action. Any exception is routed to
 * the global handler instead of reaching the click dispatcher.
 */
private final View.OnClickListener _onClickButtonNewContact  = (View v) -> {
    try{
    	addCustomerContact();
    }catch(Exception e){
        ExceptionHandler.handleException(e);
    }
};

/**
 * Clears nothing by itself; it only asks the question. The Yes action empties the list, drops
 * filters and search, turns off the selected-position filter, and then calls backClicked. The No
 * listener is null, so declining just closes the dialog and the step stays.
 */
private void clearDocumentDetails() throws Exception {
	OnClickListener confirmDialogYesClick = (view -> {
		try {
			mDetailListComponent.clearDetails();
			mDetailListComponent.clearFiltersAndSearch(false);
			mDetailListComponent.filterSelectedPosition(false);
			_wizard.backClicked();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		return true;
	});

	showQuestionDialog(res.getString(R.string.askGoBackDoc), confirmDialogYesClick, null);
}

/**
 * Runs only when UseIndexPanelOnDocumentPositions is on (off by default). It pads the list on the
 * right by IndexPanelWidth and pins an IndexPanel of that width to the end edge, full height,
 * inside the list component.
 */
private void displayIndex() {
	if (_appConfig == null) {
		this._appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
        this._appConfig.loadPreferences();
    }
	
	if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
		ListView topListview = mDetailListComponent.getListView();
        topListview.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);

        IndexPanel indexPanel = new IndexPanel(_context, topListview);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.END;

        indexPanel.setLayoutParams(frameParams);
        indexPanel.setBackgroundColor(Color.rgb(242, 243, 244));
        indexPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        indexPanel.setOrientation(LinearLayout.VERTICAL);
        indexPanel.setOnClickListener(null);

        mDetailListComponent.setClipChildren(false);

        mDetailListComponent.addIndexLayout(indexPanel);
	}
}

public DocumentDetailListComponent getmDetailListComponent() {
	return mDetailListComponent;
}

/**
 * Builds the positions step: the list component filling the step, then a footer button with
 * totals. Any exception is handed to the handler and the step is still returned, possibly without
 * the list or footer. A null onlyOnStock throws on unboxing and ends up there the same way.
 */
Step createDetailsStep(String title, Boolean onlyOnStock){
	Step step = WizardHelper.createStep(_context, title, title);
	step.setScrollingEnabled(false);
	
	if (_appConfig == null) {
		this._appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
        this._appConfig.loadPreferences();
    }	
	
	try {
		mDetailListComponent = new DocumentDetailListComponent(_context, _document, _isInPickingMode, this, mActionTextClickListener);		
		mDetailListComponent.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		
		// For a saved document, finding a single Deposit position is enough to switch the
		// component to loading all product types; the loop stops at the first one found.
		if (_document.getState() != EntityState.New) {
			for (DocumentDetail detail : _document.getDocumentDetailsList()) {
				if (detail.getProductType() != null && detail.getProductType() == ProductTypeType.Deposit.getValue()) {
					mDetailListComponent.setLoadAllProductTypes(true);
					break;
				}
			}
		}
		
		if (onlyOnStock)
			mDetailListComponent.filterOnlyOnStock(onlyOnStock);

		// When the document already has positions or a producer order, and SortByDocumentPos is
		// off (it defaults to on), the list starts filtered to selected positions.
		if (_document.hasDetails()  || _document.getDocOrderProducer() != null)
			if (!_appConfig.getValue("SortByDocumentPos", true))
				mDetailListComponent.filterSelectedPosition(true);
		
		step.addViewControl(mDetailListComponent, new ControlLayoutInfo(0,null));
		
		step.setStepButtonStyle(BottomButtonStyle.None);
		// Footer height 48, horizontal padding 10 and vertical padding 3, all scaled for the
		// display density.
		int footerHeight = DisplayMeasure.getInstance().scalePixelLength(48);
		int documentHeaderHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(10);
		int documentHeaderVerticalPadding =  DisplayMeasure.getInstance().scalePixelLength(3);
		
		displayIndex();
		
		// The whole footer is one button. Tapping it passes the document as container data and
		// opens the header-options window. The context must be a BaseActivity, or the cast throws
		// and the handler catches it.
		documentHeaderPanelButton = new PanelButton(_context);

		documentHeaderPanelButton.setOrientation(Panel.HORIZONTAL);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, footerHeight);
		documentHeaderPanelButton.setLayoutParams(layoutParams);
		documentHeaderPanelButton.setGravity(Gravity.CENTER);
		documentHeaderPanelButton.setPadding(documentHeaderHorizontalPadding, documentHeaderVerticalPadding,
				documentHeaderHorizontalPadding, documentHeaderVerticalPadding);
		
		documentHeaderPanelButton.setWeight(3f);
		
		documentHeaderPanelButton.setOnClickListener((View view) -> {
			try {
				WaproMobileApplication app = (WaproMobileApplication) ((BaseActivity)_context).getApplication();
				EntityData entityData = new EntityData();
				entityData.addEntityElement(new Entity(EntityType.Document.getValue()), _document);
				app.addContainerData(WindowType.DocumentHeaderOptions.getValue(), entityData);
				app.startActivity(WindowType.DocumentHeaderOptions);
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		});
		

		Panel contentPane = new Panel(_context);
		contentPane.setOrientation(Panel.HORIZONTAL);
		LayoutParams contentPaneLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		contentPane.setLayoutParams(contentPaneLayoutParams);
		contentPane.setGravity(Gravity.CENTER);
		// contentPane holds three columns: labels, values and units. The separator and the
		// discount block are added next to it at positions 1 and 2.
		documentHeaderPanelButton.addControl(contentPane, new ControlLayoutInfo(0,null));
		
		Panel leftSideWeightPanel = new Panel(_context);
		leftSideWeightPanel.setOrientation(Panel.VERTICAL);
		LayoutParams leftSideWeightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftSideWeightPanel.setLayoutParams(leftSideWeightLayoutParams);
		leftSideWeightPanel.setPadding(0, 0, 0, documentHeaderVerticalPadding);
				
		contentPane.addControl(leftSideWeightPanel, new ControlLayoutInfo(0,null));
		
		// REM documents get no totals, separator or discount, so their footer shows only the empty
		// content pane.
		if (_document.getType().intValue() != DocumentType.REM.getValue()) {
			final Label labelN = new Label(_context);
			LayoutParams labelNLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			labelN.setLayoutParams(labelNLayoutParams);
			labelN.setText("N:" );
			labelN.setTextSize(12);
			labelN.setTypeface(Typeface.BOLD);
			labelN.setTextColor(Color.WHITE);
			labelN.setGravity(Gravity.END);
			labelN.setTextScaleX(1);
			leftSideWeightPanel.addControl(labelN, new ControlLayoutInfo(0,null));
			
			final Label labelB = new Label(_context);
			LayoutParams labelBLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			labelB.setLayoutParams(labelBLayoutParams);
			labelB.setText("B:");
			labelB.setTextSize(12);
			labelB.setTypeface(Typeface.BOLD);
			labelB.setTextColor(Color.WHITE);
			labelB.setGravity(Gravity.END);
			labelB.setTextScaleX(1);
			leftSideWeightPanel.addControl(labelB, new ControlLayoutInfo(1,null));
			
			Panel centerSideWeightPanel = new Panel(_context);
			centerSideWeightPanel.setOrientation(Panel.VERTICAL);
			LayoutParams centerSideWeightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			centerSideWeightPanel.setLayoutParams(centerSideWeightLayoutParams);
			centerSideWeightPanel.setPadding(documentHeaderVerticalPadding, 0, 0, documentHeaderVerticalPadding);
			centerSideWeightPanel.setGravity(Gravity.CENTER);
			
			contentPane.addControl(centerSideWeightPanel, new ControlLayoutInfo(1,null));
			
			final Label labelWorthNetValue = new Label(_context);
			LayoutParams labelWorthNetValueLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelWorthNetValue.setLayoutParams(labelWorthNetValueLayoutParams);
			labelWorthNetValue.setText("0.00");
			labelWorthNetValue.setTextSize(12);
			labelWorthNetValue.setTypeface(Typeface.BOLD);
			labelWorthNetValue.setTextColor(Color.WHITE);
			labelWorthNetValue.setGravity(Gravity.END);
			labelWorthNetValue.setTextScaleX(1);
			// The labels start as "0.00" and are bound to the document's WorthNetText and
			// WorthGrossText properties through each label's TextValue.
			labelWorthNetValue.addBinding(new Binding(_document, labelWorthNetValue, "WorthNetText", "TextValue"));
			centerSideWeightPanel.addControl(labelWorthNetValue,  new ControlLayoutInfo(0, null));
			
			final Label labelWorthGrossValue = new Label(_context);
			LayoutParams labelWorthGrossValueLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelWorthGrossValue.setLayoutParams(labelWorthGrossValueLayoutParams);
			labelWorthGrossValue.setText("0.00");
			labelWorthGrossValue.setTextSize(12);
			labelWorthGrossValue.setTypeface(Typeface.BOLD);
			labelWorthGrossValue.setEnabled(true);
			labelWorthGrossValue.setTextColor(Color.WHITE);
			labelWorthGrossValue.setGravity(Gravity.END);
			labelWorthGrossValue.setTextScaleX(1);
			labelWorthGrossValue.addBinding(new Binding(_document, labelWorthGrossValue, "WorthGrossText", "TextValue"));
			centerSideWeightPanel.addControl(labelWorthGrossValue, new ControlLayoutInfo(1, null));

			Panel rightSideWeightPanel = new Panel(_context);
			rightSideWeightPanel.setOrientation(Panel.VERTICAL);
			LayoutParams rightSideWeightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightSideWeightPanel.setLayoutParams(rightSideWeightLayoutParams);
			rightSideWeightPanel.setPadding(documentHeaderVerticalPadding, 0, 0, documentHeaderVerticalPadding);
			
			contentPane.addControl(rightSideWeightPanel, new ControlLayoutInfo(2,null));
			
			final Label netDimension = new Label(_context);
			// The unit labels are fixed text and are not bound to the document.
			netDimension.setText("zł");
			netDimension.setTextSize(12);
			netDimension.setTypeface(Typeface.BOLD);
			netDimension.setTextColor(Color.WHITE);
			netDimension.setTextScaleX(1);
			rightSideWeightPanel.addControl(netDimension, new ControlLayoutInfo(0,null));
			
			final Label grossDimension = new Label(_context);
			grossDimension.setText("zł");
			grossDimension.setTextSize(12);
			grossDimension.setTypeface(Typeface.BOLD);
			grossDimension.setTextColor(Color.WHITE);
			grossDimension.setTextScaleX(1);
			rightSideWeightPanel.addControl(grossDimension, new ControlLayoutInfo(1,null));
		
		
			// Separator padding of 8 left and right, 1 top and 5 bottom, scaled for the display.
			int separatorLeftRightPadding = DisplayMeasure.getInstance().scalePixelLength(8);
			int separatorTopPadding = DisplayMeasure.getInstance().scalePixelLength(1);
			int separatorBottomPadding = DisplayMeasure.getInstance().scalePixelLength(5);
			ImageView separator = new ImageView(_context);
	 		 separator.setImageResource(R.drawable.separator);
	 		 separator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			 separator.setPadding(separatorLeftRightPadding,separatorTopPadding,separatorLeftRightPadding,separatorBottomPadding);
			 separator.setScaleType(ScaleType.CENTER_INSIDE);
			 documentHeaderPanelButton.addControl(separator, new ControlLayoutInfo(1, null));

			Panel rightSidePanel = new Panel(_context);
			rightSidePanel.setOrientation(Panel.HORIZONTAL);
			LayoutParams rightSideLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightSidePanel.setLayoutParams(rightSideLayoutParams);
			rightSidePanel.setGravity(Gravity.CENTER);
			
			documentHeaderPanelButton.addControl(rightSidePanel, new ControlLayoutInfo(2, null));
			 
			Panel weightPanel = new Panel(_context);
			weightPanel.setOrientation(Panel.VERTICAL);
			LayoutParams weightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			weightPanel.setLayoutParams(weightLayoutParams);
			weightPanel.setPadding(0, 0, 0, documentHeaderVerticalPadding);
			weightPanel.setGravity(Gravity.CENTER);
									
			rightSidePanel.addControl(weightPanel, new ControlLayoutInfo(0,null));
			
			// The discount uses size 18, larger than the size 12 totals, and is bound to the
			// document's DiscountText.
			final Label rightSideDiscount = new Label(_context);
			LayoutParams discountWorthValueLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightSideDiscount.setLayoutParams(discountWorthValueLayoutParams);
			rightSideDiscount.setText("0.00");
			rightSideDiscount.setTextSize(18);
			rightSideDiscount.setTypeface(Typeface.BOLD);
			rightSideDiscount.setTextColor(Color.WHITE);
			rightSideDiscount.setGravity(Gravity.END);
			rightSideDiscount.setTextScaleX(1);
			rightSideDiscount.addBinding(new Binding(_document, rightSideDiscount, "DiscountText", "TextValue"));
			weightPanel.addControl(rightSideDiscount, new ControlLayoutInfo(0, null));
			
			Panel dimensionPanel = new Panel(_context);
			dimensionPanel.setOrientation(Panel.VERTICAL);
			LayoutParams dimensionLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dimensionPanel.setLayoutParams(dimensionLayoutParams);
			dimensionPanel.setPadding(documentHeaderVerticalPadding, 0, 0, documentHeaderVerticalPadding);
									
			rightSidePanel.addControl(dimensionPanel, new ControlLayoutInfo(1,null));
			
			final Label rightSideDimension = new Label(_context);
			LayoutParams dimensionValueLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightSideDimension.setLayoutParams(dimensionValueLayoutParams);
			rightSideDimension.setText("%");
			rightSideDimension.setTextSize(18);
			rightSideDimension.setTypeface(Typeface.BOLD);
			rightSideDimension.setTextColor(Color.WHITE);
			rightSideDimension.setTextScaleX(1);
			dimensionPanel.addControl(rightSideDimension, new ControlLayoutInfo(0, null));
			
		}
	}
	catch (Exception ex) {
		ExceptionHandler.handleException(ex);
	}
	
	return step;
}

/**
 * Returns a plain non-scrolling step with no controls. A failure while disabling scrolling is
 * passed to the handler and the step is still returned.
 */
Step createFakeEndStep(String title) {
	Step step = WizardHelper.createStep(_context, title, title);

	try {	

		step.setScrollingEnabled(false);
	} catch (Exception ex) {
		ExceptionHandler.handleException(ex);
	}
	
	return step;
}

/**
 * Returns false when the list component has not been created, so callers can treat that like "no
 * filter dialog was open".
 */
boolean closeFiltersDialog() throws Exception {
	boolean closed = false;
	
	if (mDetailListComponent != null)
		closed = mDetailListComponent.closeFilterDialog();
	
	return closed;
}

/**
 * This and the next three forwarders do nothing until createDetailsStep has created the list
 * component.
 */
void addDocumentDetail(DocumentDetail documentDetail, int position)
{
	if (mDetailListComponent != null)
		mDetailListComponent.addDocumentDetail(documentDetail, position);
}

void refreshDetailsList(int position)
{
	if (mDetailListComponent != null)
		mDetailListComponent.refreshAdapter(position);
}

void detailInfoWindowClosed()
{
	if (mDetailListComponent != null)
		mDetailListComponent.detailInfoWindowClosed();
}

void barcodeScannerClosed(int requestCode, int resultCode, Intent data) throws Exception 
{
	if (mDetailListComponent != null)
		mDetailListComponent.barcodeScannerClosed(requestCode, resultCode, data);
}

/**
 * Runs the position checks in order; each one runs only if all earlier ones passed. A failing
 * check shows its own dialog and usually sets _filterDetails. At the end, a failure narrows the
 * list to the faulty positions, while success moves on to the stock check. The list component must
 * already exist.
 */
boolean isDetailsCorrect() throws Exception {
	boolean correct = true;
	_filterDetails = false;
	// Error marks from the previous run are removed first, so only positions failing this run end
	// up highlighted.
	mDetailListComponent.clearErrors();
	
	// With no positions the check fails, unless the document is without details and has an
	// attribute value, or is a customer or supplier order. Those order types may go forward empty.
	if (!_document.hasDetails()
			&& !(_document.WithoutDetails() && _document.hasDetailsAttributeValue())
			&& _document.getType() != DocumentType.ZamowienieOdb.getValue() && _document.getType() != DocumentType.ZamowienieDost.getValue())
		correct = false;
	
	if (!correct)
		showNoDetailsDialog();
	
	// The zero-quantity toast does not change the result. It shows whenever such positions exist
	// on a document that has details and is not for verification.
	if (!_document.zeroQuantityPositions().isEmpty() && !_document.WithoutDetails() && !_document.isDocumentForVerify())
		showRemovedPositionsToast();
		
	if (correct) {
		correct = _document.validateUnitDivisible();
		
		if (!correct) {
			_filterDetails = true;
			showDetailsNotDivisbleDialog(false);	
		}
	}
	
	if (correct) {
		correct = _document.validateReservedUnitDivisible();
		
		if (!correct) {
			_filterDetails = true;
			showDetailsNotDivisbleDialog(true);	
		}
	}
	
	if (correct) {
		correct = _document.validateRequiredAttribute();
		
		if (!correct) {
			_filterDetails = true;
			showDetailsRequiredAttributeDialog();	
		}
	}
	
	if (correct) {
		correct = _document.validateBelowMinMarkUpSaleOrRequest();
		
		if (!correct) {
			_filterDetails = true;
			showDetailsBelowMinMarkUpSaleOrRequestDialog();
		}
	}


		// Only in the storekeeper variant: customer orders, and Wz, PZ, Mw or MP documents being
		// verified, have their base quantity checked. PZ, PW and supplier orders are let through
		// in the inner branch, so a PZ being verified always passes this step.
		if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
			if ((_document.getType() == DocumentType.ZamowienieOdb.getValue())
					|| ((_document.getType() == DocumentType.Wz.getValue() || _document.getType() == DocumentType.PZ.getValue() || _document.getType() == DocumentType.Mw.getValue() || _document.getType() == DocumentType.MP.getValue()) && _document.isDocumentForVerify())) {
				if (correct) {
					if(_document.getType() == DocumentType.PZ.getValue() || _document.getType() == DocumentType.PW.getValue() || _document.getType() == DocumentType.ZamowienieDost.getValue())
						correct = true;
					else
						correct = _document.validateBaseQuantity();
					if (!correct) {
						_filterDetails = true;
						showDetailsWrongQuantityDialog();
					}
				}
			}
		}

		// AddProductBelowStock (default 1) picks the check for customer orders: 1 skips it, 2
		// compares against stock, 3 against available quantity. Any other value also skips it.
		if (correct && _document.getType() == DocumentType.ZamowienieOdb.getValue()) {
			int addPositionsOption = ParameterManager.getInteger(
					ParameterType.AddProductBelowStock, 1);

			switch (addPositionsOption) {
				case 1:
					break;
				case 2:
					correct = _document.validateBelowOnStock();
					if (!correct) {
						_filterDetails = true;
						showDetailsWrongQuantityDialog();
					}
					break;
				case 3:
					correct = _document.validateBelowOnAvailable();

					if (!correct) {
						_filterDetails = true;
						showDetailsWrongQuantityDialog();
					}

					break;
			}
		}

		// Applies to order editing and to warehouse editing other than PZ and PW, and only when
		// the status is KReceivedForEdit or KPostponed.
		if (correct) {
			if (this instanceof OrderDocumentEditActivity || (this instanceof WarehouseDocumentEditActivity && _document.getType() != DocumentType.PZ.getValue() && _document.getType() != DocumentType.PW.getValue())) {
				if (_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue() || _document.getStatus() == DocumentStatus.KPostponed.getValue()) {
					correct = checkProductsUnavailable(true);
					// First failing run: the dialog is shown, UserInformed becomes true and
					// correct stays false. Then InformUser becomes true. On the next run with the
					// same products still unavailable, both flags are true, so the failure is
					// turned into a pass and the user can proceed.
					if (!correct && UserInformedUnavailableProductOnList && InformUserUnavailableProductOnList)
						correct = true;
					InformUserUnavailableProductOnList = true;
				}
			}
		}

		// When SaleBelowPurchasePrice allows such sales, _filterDetails stays false and the user
		// gets a question instead of an error. The list is then filtered only if they answer No.
		if (correct) {
			correct = _document.validateSaleBelowPurchasePrice();
			if (!correct) {

				_filterDetails = !ParameterManager.getBoolean(ParameterType.SaleBelowPurchasePrice);

				showDetailsWrongPriceDialog();
			}
		}

		// The realised-quantity check applies only to customer orders, supplier orders and offers.
		if (correct && (_document.getType() == DocumentType.ZamowienieOdb.getValue() || _document.getType() == DocumentType.ZamowienieDost.getValue() || _document.getType() == DocumentType.Offer.getValue())) {
				correct = _document.validateQuantityRealised();

				if (!correct) {
					_filterDetails = true;
					showDetailsWrongQuantityRealisedDialog();
				}

		}

		// After everything passes, the stock check decides the result but nothing is filtered
		// here; its dialog's No button filters instead. After a failure, the list is narrowed to
		// the positions that failed.
		if(correct)
			correct = checkSaleBelowStock(true);
		else 
			filterWrongDetails();
		
		return correct;
	}
	
	/**
	 * Always true for REM documents. Otherwise the result comes from validateBelowStock. The
	 * filter flag is raised only when SaleBelowStock forbids such sales; when it allows them, the
	 * question dialog decides.
	 */
	public boolean checkSaleBelowStock(boolean withMessage) throws Exception{
		boolean correct = true;
		
		if(DocumentType.getType(_document.getType())==DocumentType.REM){
			return true;
		}
		
		correct = _document.validateBelowStock();
		
		if (!correct) {
			
			_filterDetails = !ParameterManager.getBoolean(ParameterType.SaleBelowStock);
			if (withMessage)
				showBelowStockDialog();
		}
	
		return correct;
	}

	/**
	 * Any unavailable product fails the check and raises the filter flag. The dialog is shown at
	 * most once per wizard instance, because UserInformedUnavailableProductOnList is never reset.
	 */
	public boolean checkProductsUnavailable(boolean showMessage) throws Exception {
		boolean correct = _document.validateProductsUnavailable();
		if (!correct) {
			_filterDetails = true;

			if (showMessage && !UserInformedUnavailableProductOnList)
				showConfirmDialog(res.getString(R.string.BDocumentDetailOutOfStock));
			UserInformedUnavailableProductOnList = true;
		}

		return correct;
	}
	
	/**
	 * Consumes the flag. A second call does nothing until a check sets it again.
	 */
	private void filterWrongDetails() throws Exception{
		if (_filterDetails) {
			mDetailListComponent.filterErrorDetails();
			_filterDetails = false;
		}
	}
	
	/**
	 * If selling below purchase price is forbidden, only a warning is shown and the user stays on
	 * the step. If it is allowed, Yes runs the stock check (with its own dialog) and moves forward
	 * only if that passes; No marks and filters the faulty positions.
	 */
	private void showDetailsWrongPriceDialog() throws Exception {
		if (!ParameterManager.getBoolean(ParameterType.SaleBelowPurchasePrice)) {
			showConfirmDialog(res.getString(R.string.DocErrCHeapestPos));
		} else {
			OnClickListener confirmDialogYesClick = (view -> {
				try {
					if (checkSaleBelowStock(true)) _wizard.nextClicked();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				return true;
			});

			OnClickListener confirmDialogNoClick = (view -> {
				_filterDetails = true;
				try {
					filterWrongDetails();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				return true;
			});

			showQuestionDialog(res.getString(R.string.DoccAcceptCheapPos), confirmDialogYesClick, confirmDialogNoClick);
		}
	}
	
	/**
	 * If selling above stock is forbidden, only a warning is shown. If it is allowed, Yes calls
	 * nextClicked directly, and No marks and filters the faulty positions.
	 */
	private void showBelowStockDialog() throws Exception{
		if (!ParameterManager.getBoolean(ParameterType.SaleBelowStock)) 
			showConfirmDialog(res.getString(R.string.DocErrPowyzzejStanu));
		else {
			OnClickListener confirmDialogYesClick = (view -> {
				try {
					_wizard.nextClicked();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				return true;
			});
	
			OnClickListener confirmDialogNoClick = (view -> {
				_filterDetails = true;
				try {
					filterWrongDetails();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				return true;
			});

			showQuestionDialog(res.getString(R.string.DocAcceptPowyzejStanu), confirmDialogYesClick, confirmDialogNoClick);
		}
	}
	
	/**
	 * The confirm and cancel labels come from resources. A null No listener gives a cancel button
	 * that only closes the dialog.
	 */
	private void showQuestionDialog(String message, OnClickListener confirmDialogYesClick, OnClickListener confirmDialogNoClick) throws Exception {
		QuestionDialog qd = new QuestionDialog(res.getString(R.string.zatwierdz), res.getString(R.string.LoginCancelButton));

		qd.showDialog(_context, WaproDictionary.WarningDialogTitle, message, confirmDialogYesClick, confirmDialogNoClick);
	}
	
	/**
	 * The document's validation text is placed between the two fixed message parts; null becomes
	 * an empty string.
	 */
	private void showDetailsBelowMinMarkUpSaleOrRequestDialog() throws Exception {
		String text = res.getString(R.string.markUpMsg1) + (_document.getValidationText() != null ? _document.getValidationText() : "") + res.getString(R.string.PriceErrMsg);
		showConfirmDialog(text);
	}
	
	private void showDetailsWrongQuantityRealisedDialog() throws Exception {
			String text = res.getString(R.string.AmountErrMsg);
			showConfirmDialog(text);
	}
	
	private void showDetailsWrongQuantityDialog() throws Exception {
		String text = res.getString(R.string.AmountPosErrMsg);
		showConfirmDialog(text);
	}
	
	private void showDetailsRequiredAttributeDialog() throws Exception{
		String text = res.getString(R.string.attrsPosErrMsg);
		showConfirmDialog(text);
	}
	
	private void showNoDetailsDialog() throws Exception {
		String text = res.getString(R.string.choosePosErrMsg);
		showConfirmDialog(text);
	}
	
    /**
     * Joins the zero-quantity position names with ", " and removes the trailing separator. For
     * example ["2","5"] becomes "2, 5, " and then "2, 5". An empty list skips the delete, so the
     * toast shows the prefix only.
     */
    private void showRemovedPositionsToast()
    {
    	String positions;
		StringBuilder removedPosList = new StringBuilder();
		List<String> zeroQuantityPositions = _document.zeroQuantityPositions();
					
		for (String position : zeroQuantityPositions)
			removedPosList.append(position + ", ");
		
		if (zeroQuantityPositions.size() > 0)
			removedPosList.delete(removedPosList.length() - 2, removedPosList.length());
		
		positions = removedPosList.toString();
		Toast.makeText(_context, res.getString(R.string.posDeletedMsg) + positions, Toast.LENGTH_LONG).show();
    }
    
    /**
     * The middle message part is added only for the reserved-quantity case, so one dialog serves
     * both divisibility checks.
     */
    private void showDetailsNotDivisbleDialog(boolean checkReserved) throws Exception {    	
		String text = res.getString(R.string.posRealUnitMsg1) + (checkReserved ? res.getString(R.string.posRealUnitMsg2) : "") + res.getString(R.string.posRealUnitMsg3);
		showConfirmDialog(text);
    }
	
	/**
	 * A null listener means the dialog only informs. The caller has already set the result, so
	 * closing it changes nothing.
	 */
	private void showConfirmDialog(String text) throws Exception {
		ConfirmDialog confirmDialog = new ConfirmDialog();
		
		confirmDialog.showDialog(
			_context
			, WaproDictionary.WarningDialogTitle
			, text
			, null);
	}
	
	/**
	 * Turns on filter remembering for the given columns and sets _activityName to a fixed value,
	 * whatever the subclass.
	 */
	protected void setRememberingFilterData(ArrayList<String> rememberingFilterColumnsList)
	{
		_isFilterRememberingOn = true;
		_rememberingFilterColumnsList = rememberingFilterColumnsList;
		_activityName = "OrderDocumentEditActivity";
	}
	
	/**
	 * Empty hook, called when bundle handling finishes; subclasses override it.
	 */
	public void onBundlesCompleted()
	{
		
	}
	
	public void onDepositsCompleted()
	{
		
	}
	
	public abstract void refreshCustomerCombo() throws Exception;
	
	public abstract void refreshDeliveryAddressComboBox()  throws Exception;

	/**
	 * Builds the signature section in _signaturePanel. The customer part (customer, contact
	 * person, sales rep) and the driver part are each shown only when
	 * checkSignatureControlActivity allows it. Missing assignments are created first, so the combo
	 * boxes list them. The argument is used only to preselect the contact's assignment.
	 * _signaturePanel must be set beforehand.
	 */
	protected void addCustomerSignatureComboBox(Integer customerContactId) throws Exception {
		ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
		// With no application info, a fresh default instance is used, so getUserId has an object
		// to read from.
		if (applicationInfo == null) {
			applicationInfo = new ApplicationInfo();
		}
		final int userId = applicationInfo.getUserId();
		Entity entity = new Entity(EntityType.SignatureAssignment.getValue());
		EntityData signatureAssignmentData = new EntityData();

		Integer documentType = _document.getType();
		Integer customerId = _document.getCustomerId();
		signatureAssignmentData.setValue(entity, "DocumentTypeId", documentType);
		signatureAssignmentData.setValue(entity, "CustomerId", customerId);
		signatureAssignmentData.setValue(entity, "UserId", userId);
		// The same EntityData feeds both combo boxes. PartyRoleId starts at 1 here and is switched
		// to 2 before the driver combo box is built.
		signatureAssignmentData.setValue(entity, "PartyRoleId", 1);

		// entity types: 1 - customer, 5 - customer contact, 14 - user
		SignatureRepository signatureRepository = new SignatureRepository(null);
		// The third argument is 1 for the three customer-side signatures and 2 for the driver,
		// matching the PartyRoleId values placed in the filter data.
		Signature customerSignature = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentType, 1, 1);

		Signature contactPersonSignature = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentType, 5, 1);
		Signature salesRepSignature = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentType, 14, 1);
		Signature trucDriverSignature = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentType, 14, 2);

		// Called with only the driver signature, checkSignatureControlActivity shows the driver
		// part only when that signature is active with party role 2, or with role 1 on the listed
		// warehouse types.
		boolean displayCustomerSignature = checkSignatureControlActivity(customerSignature, contactPersonSignature, salesRepSignature);
		boolean displayTruckDriverSignature = checkSignatureControlActivity(null, null, trucDriverSignature);

		if (displayCustomerSignature) {
			addCustomerAssignmentIfNeeded(customerSignature, customerId, documentType);
			addCustomerContactAssignmentsIfNeeded(contactPersonSignature, signatureAssignmentData, entity, customerId, documentType);
			addUserAssignmentIfNeeded(salesRepSignature, signatureAssignmentData, entity, userId, documentType);
			Map<Integer, Boolean> signaturesMap = createValidationMap(customerSignature, contactPersonSignature, salesRepSignature, customerId, documentType);
			// The contact-person hint appears only when the customer has no contacts yet and the
			// contact signature is both active and required.
			boolean isContactPersonInfoVisible = hasCustomerContact(customerId) == false && ((contactPersonSignature != null && contactPersonSignature.isActive() && contactPersonSignature.isRequired()));
			boolean isInfoVisible = (customerSignature != null && customerSignature.isActive() && customerSignature.isRequired())
					|| (contactPersonSignature != null && contactPersonSignature.isActive() && contactPersonSignature.isRequired())
					|| (salesRepSignature != null && salesRepSignature.isActive() && salesRepSignature.isRequired());

			boolean isComboBoxVisible = true;

			boolean customerContactSignatureIsActive = contactPersonSignature != null && contactPersonSignature.isActive();

			// The person combo box is hidden for Mw and REM documents, and whenever the contact
			// signature is missing or inactive.
			if (documentType == DocumentType.Mw.getValue() || documentType == DocumentType.REM.getValue() || !customerContactSignatureIsActive) {
				isComboBoxVisible = false;
			}

			_signatureCustomerComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(
					_context
					, null
					, 0
					, _document
					, "SignatureAssignmentCustomerId"
					, RepositoryType.SignatureAssignmentList
					, res.getString(R.string.BChoosePersonText)
					, "Name"
					, "SignatureAssignmentId"
					, EntityType.SignatureAssignment,
					true,
					null,
					null,
					signatureAssignmentData,
					null,
					true);

			// Preselects the contact's assignment only when the repository returns a non-zero id;
			// 0 leaves the box unselected.
			if (customerContactId != null && contactPersonSignature != null) {
				SignatureAssignmentRepository assignmentRepository = new SignatureAssignmentRepository(null);
				int signatureAssignmentId = assignmentRepository.getSignatureAssignmentForCustomerContactId(customerContactId, contactPersonSignature.getSignatureId());
				if (signatureAssignmentId != 0) {
					_signatureCustomerComboBox.setSelectedObject(signatureAssignmentId);
				}
			}

			TextBox lackReasonTextBoxCustomer = WizardHelper.addTextBoxControl(
					_context,
					null,
					1,
					_document,
					"LackReasonCustomer",
					res.getString(R.string.BLackReasonText),
					false,
					true,
					true
			);



			// Stored in the field, so the back handler and refreshSignature work on the customer
			// signature. The driver control below stays local.
			_signatureEdit = WizardHelper.addSignatureEditControl(
					_context,
					_signaturePanel,
					0,
					res.getString(R.string.BSignatureCustomerLabel),
					_document,
					"SignatureCustomerFile",
					_signatureCustomerComboBox,
					lackReasonTextBoxCustomer,
					_onClickButtonNewContact,
					signaturesMap,
					isContactPersonInfoVisible,
					isInfoVisible,
					true,
					isComboBoxVisible
			);

			// The required-signature label starts in the primary colour and turns green when a
			// picture or text is already present. The control keeps a reference to the label so it
			// can change its colour later.
			if (isInfoVisible) {
				Label label = new Label(_context);

				String requiredText = getRequiredText(customerSignature, contactPersonSignature, salesRepSignature);

				label.setText(requiredText);
				label.setPadding(DisplayMeasure.getInstance().scalePixelLength(18), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(18), 0);
				label.setGravity(Gravity.CENTER);
				label.setTextColor(ColorManager.ColorPrimary);

				_signaturePanel.addView(label);

				_signatureEdit.setIsRequiredInfoLabel(label);

				if (_signatureEdit.getSignaturePicture() != null || (_signatureEdit.getText() != null && !_signatureEdit.getText().equals(""))) {
					label.setTextColor(ColorManager.GreenColor);
				}
			}
		}

		// Driver assignments are ensured before the filter is switched to party role 2.
		if (displayTruckDriverSignature) {
			addUserAssignmentIfNeeded(trucDriverSignature, signatureAssignmentData, entity, userId, documentType);
			signatureAssignmentData.setValue(entity, "PartyRoleId", 2);
			boolean isInfoVisible = (trucDriverSignature != null && trucDriverSignature.isActive()
					&& trucDriverSignature.isRequired());

			_signatureUserComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(
					_context
					, null
					, 0
					, _document
					, "SignatureAssignmentUserId"
					, RepositoryType.SignatureAssignmentList
					, res.getString(R.string.BChoosePersonText)
					, "Name"
					, "SignatureAssignmentId"
					, EntityType.SignatureAssignment,
					true,
					null,
					null,
					signatureAssignmentData,
					null,
					true);

			TextBox lackReasonTextBoxUser = WizardHelper.addTextBoxControl(
					_context,
					null,
					1,
					_document,
					"LackReasonUser",
					res.getString(R.string.BLackReasonText),
					false,
					true,
					true
			);

			SignatureEdit signatureEdit = WizardHelper.addSignatureEditControl(
					_context,
					_signaturePanel,
					1,
					res.getString(R.string.BSignatureUserLabel),
					_document,
					"SignatureUserFile",
					_signatureUserComboBox,
					lackReasonTextBoxUser,
					null,
					null,
					false,
					isInfoVisible,
					false,
					false);

			if (isInfoVisible) {
				Label label = new Label(_context);

				label.setText(res.getString(R.string.BRequiredText));
				label.setPadding(DisplayMeasure.getInstance().scalePixelLength(18), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(18), 0);
				label.setGravity(Gravity.CENTER);
				label.setTextColor(ColorManager.ColorPrimary);

				_signaturePanel.addView(label);

				signatureEdit.setIsRequiredInfoLabel(label);

				if (signatureEdit.getSignaturePicture() != null || (signatureEdit.getText() != null && !signatureEdit.getText().equals(""))) {
					label.setTextColor(ColorManager.GreenColor);
				}
			}
		}
	}

	/**
	 * Returns false for both a null and an empty contact list.
	 */
	private boolean hasCustomerContact(Integer customerId) throws Exception {
		CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
		List<CustomerContact> customerContactList = customerContactRepository.getCustomerContactsForCustomer(customerId);
		return customerContactList == null || customerContactList.size() == 0 ? false : true;
	}

	/**
	 * Builds the notice from text1 plus pieces for the required roles. For example: customer
	 * required, contact not, sales rep required gives text1+text2+text4. Contact and sales rep
	 * both required gives text1+text5+text4. No role required leaves just text1.
	 */
	private String getRequiredText(Signature customerSignature, Signature contactPersonSignature, Signature salesRepSignature) {
		String requiredText = res.getString(R.string.getRequiredText1);

		if (customerSignature != null && customerSignature.isRequired()) {
			requiredText += res.getString(R.string.getRequiredText2);
			if (contactPersonSignature != null && contactPersonSignature.isRequired()) {
				requiredText += res.getString(R.string.getRequiredText3);
			}			
			if(salesRepSignature != null && salesRepSignature.isRequired()) {
				requiredText += res.getString(R.string.getRequiredText4);
			}			
		} else if (contactPersonSignature != null && contactPersonSignature.isRequired()) {
			requiredText += res.getString(R.string.getRequiredText5);
			if (salesRepSignature != null && salesRepSignature.isRequired()) {
				requiredText += res.getString(R.string.getRequiredText4);
			}
		} else if (salesRepSignature != null && salesRepSignature.isRequired()) {
			requiredText += res.getString(R.string.getRequiredText6);
		}

		return requiredText;
	}

	/**
	 * Maps signature assignment ids to whether a signature for them is required. For the customer,
	 * only the first id returned is used, so that list must not be empty. For contacts and users,
	 * the last query argument is 1 when default assignments exist and 0 otherwise. An id returned
	 * more than once keeps the value from the last put.
	 */
	private Map<Integer, Boolean> createValidationMap(Signature customerSignature, Signature customerContactSignature, Signature userSignature, Integer customerId, Integer documentType) throws Exception {
		final Map<Integer, Boolean> SignatureMap = new HashMap<Integer, Boolean>();
		SignatureAssignmentRepository assignmentRepository = new SignatureAssignmentRepository(null);
		if (customerSignature != null && customerSignature.isActive()) {
			List<Integer> customerAssignments = assignmentRepository.getSignatureCustomerAssignmentIds(customerSignature.getSignatureId(), 1, customerId, documentType, 0);
			if (customerSignature.isRequired()) {
				SignatureMap.put(customerAssignments.get(0), true);
			}
			else {
				SignatureMap.put(customerAssignments.get(0), false);
			}
		}
		if (customerContactSignature != null && customerContactSignature.isActive()) {
			CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
			List<CustomerContact> customerContactList = customerContactRepository.getCustomerContactsForCustomer(customerId);
			if (!customerContactList.isEmpty()) {
				List<Integer> contactList = null;
	 			boolean isAllAssignment = true;
				if (!assignmentRepository.assignmentsExistForCustomer(customerContactSignature.getSignatureId(), customerId)) {
					isAllAssignment = false;
				}
				if (isAllAssignment == false) {
					contactList = assignmentRepository.getSignatureCustomerContactAssignmentIds(customerContactSignature.getSignatureId(), 5, customerId, documentType, 0);
				}
				else {
					contactList = assignmentRepository.getSignatureCustomerContactAssignmentIds(customerContactSignature.getSignatureId(), 5, customerId, documentType, 1);
				}
				if (customerContactSignature.isRequired()) {
					for ( Integer item : contactList) {
						SignatureMap.put(item, true);
					}
				}
				else {
					for ( Integer item : contactList) {
						SignatureMap.put(item, false);
					}
				}
			}
		}
		if (userSignature != null && userSignature.isActive()) {
			List<Integer> userList = null;
 			boolean isAllAssignment = true;
			if (!assignmentRepository.assignmentsExist(userSignature.getSignatureId(), 14, null, true)) {
				isAllAssignment = false;
			}
			if (isAllAssignment == false) {
				userList = assignmentRepository.getSignatureUserAssignmentIds(userSignature.getSignatureId(), 14, documentType, 0);
			}
			else {
				userList = assignmentRepository.getSignatureUserAssignmentIds(userSignature.getSignatureId(), 14, documentType, 1);
			}
			if (userSignature.isRequired()) {
				for ( Integer item : userList) {
					SignatureMap.put(item, true);
				}
			}
			else {
				for ( Integer item : userList) {
					SignatureMap.put(item, false);
				}
			}
		}
		return SignatureMap;
	}

	/**
	 * Creates a customer assignment (entity type 1) only when none exists for this customer and
	 * document type. Callers unbox the customer id into int, so a document without a customer
	 * throws here.
	 */
	private void addCustomerAssignmentIfNeeded(Signature customerSignature, int customerId, int documentType) throws Exception {
		SignatureAssignmentRepository assignmentRepository = new SignatureAssignmentRepository(null);
		if (customerSignature != null) {
			Integer assignmentId = assignmentRepository.getAssignmentIdForSignature(customerSignature, 1, customerId, documentType);
			if (assignmentId == null) {
				SignatureAssignment signatureAssignment = new SignatureAssignment(null, customerSignature.getSignatureId(), 1, customerId, documentType, 0);
				assignmentRepository.modify(signatureAssignment);
			}
		}
	}
	/**
	 * If the customer has no default contact assignment, ContactIsVisible is set to 0 and an
	 * assignment is created for each contact that lacks one. Otherwise ContactIsVisible is set to
	 * 1 and nothing is written. Customers without contacts are skipped entirely.
	 */
	private void addCustomerContactAssignmentsIfNeeded(Signature customerContactSignature, EntityData signatureAssignmentData, Entity entity, int customerId, int documentType) throws Exception {
		SignatureAssignmentRepository assignmentRepository = new SignatureAssignmentRepository(null);
		if (customerContactSignature != null) {
			CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
			List<CustomerContact> customerContactList = customerContactRepository.getCustomerContactsForCustomer(customerId);
			if (!customerContactList.isEmpty()) {
				boolean defaultAssignmentExists = assignmentRepository.assignmentsExistForCustomer(customerContactSignature.getSignatureId(), customerId);
				if (defaultAssignmentExists == false) {
					signatureAssignmentData.setValue(entity, "ContactIsVisible", 0);
					for (CustomerContact item: customerContactList ) {
						if (!assignmentRepository.assignmentsExist(customerContactSignature.getSignatureId(), 5, item.getContactId(), false)) {
							SignatureAssignment signatureAssignment = new SignatureAssignment(null, customerContactSignature.getSignatureId(), 5, item.getContactId(), documentType, 0);
							assignmentRepository.modify(signatureAssignment);
						}
					}
				}
				else {
					signatureAssignmentData.setValue(entity, "ContactIsVisible", 1);
				}
			}
		}
	}
	/**
	 * Same pattern for users: with no default user assignment, UserIsVisible is 0 and the current
	 * user gets one if missing; otherwise UserIsVisible is 1.
	 */
	private void addUserAssignmentIfNeeded(Signature userSignature, EntityData signatureAssignmentData, Entity entity, int userId, int documentType) throws Exception {
		SignatureAssignmentRepository assignmentRepository = new SignatureAssignmentRepository(null);
		if (userSignature != null) {
			boolean defaultAssignmentExists = assignmentRepository.assignmentsExist(userSignature.getSignatureId(), 14, null, true);
			if (defaultAssignmentExists == false) {
				signatureAssignmentData.setValue(entity, "UserIsVisible", 0);
				boolean assignmentExists = assignmentRepository.assignmentsExist(userSignature.getSignatureId(), 14, userId, false);
				if (assignmentExists == false) {
					SignatureAssignment signatureAssignment = new SignatureAssignment(null, userSignature.getSignatureId(), 14, userId, documentType, 0);
					assignmentRepository.modify(signatureAssignment);
				}
			}
			else {
				signatureAssignmentData.setValue(entity, "UserIsVisible", 1);
			}
		}
	}

	/**
	 * An active customer signature always gives true. Otherwise the start value is an active
	 * contact signature, or an active role-1 sales rep on PZ, PW, Wz, RW, Mw or REM. An active
	 * sales rep with role 2 keeps the result true. Example: all three null gives false; only an
	 * active role-2 signature gives true.
	 */
	private boolean checkSignatureControlActivity(Signature customerSignature, Signature contactPersonSignature, Signature salesRepSignature) {
		boolean result = true;

		boolean ShowControl = false;

		if ((customerSignature == null || !customerSignature.isActive())) {
			ShowControl = (contactPersonSignature != null && contactPersonSignature.isActive());

			int docType = _document.getType();

			if ((docType == DocumentType.PZ.getValue() || docType == DocumentType.PW.getValue()
					|| docType == DocumentType.Wz.getValue() || docType == DocumentType.RW.getValue() || docType == DocumentType.Mw.getValue() || docType == DocumentType.REM.getValue())
					&& salesRepSignature != null && salesRepSignature.isActive() && salesRepSignature.getPartyRoleId() == 1) {
				ShowControl = true;
			}

			if (salesRepSignature == null || !salesRepSignature.isActive() || salesRepSignature.getPartyRoleId() != 2) {
				result = ShowControl;
			}

		}

		return result;
	}

	/**
	 * Rebuilds the signature section only if one was built before. When the drawing dialog is
	 * open, it is cancelled first, and after the rebuild performClick is called on the field. That
	 * field now points to the new control only if the customer part was shown again.
	 */
	public void refreshSignature(Integer docId) throws Exception{

		if (_signatureEdit != null) {
			if(_signatureEdit.isPaintDialogOpen()){
				_signatureEdit.handleCancelClick();
				if(_signaturePanel != null) _signaturePanel.removeAllViews();
				addCustomerSignatureComboBox(docId);

				_signatureEdit.performClick();
			}
			else{
				if(_signaturePanel != null) _signaturePanel.removeAllViews();
				addCustomerSignatureComboBox(docId);
			}
		}
	}

	/**
	 * Looks up the AI remarks parameters for the given document type. What comes back when none
	 * exist is decided by the repository.
	 */
	protected AIRemarksParam checkAIRemarksFuncIsNeeded(int documentType) throws Exception {
		AIRemarksParamRepository paramRepository = new AIRemarksParamRepository(null);
		return paramRepository.getAIRemarksParamByDocumentType(documentType);
	}

	// Metoda pozwalajaca sprawdzic dostepnosc sieci.
	public boolean isNetworkAvailable(Context ctx) {
		// Returns true only when an active network exists and reports itself connected. With no
		// active network, false is returned.
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetoworkINfo = connectivityManager.getActiveNetworkInfo();
		return activeNetoworkINfo != null && activeNetoworkINfo.isConnected();
	}

	// Toasts from an executor thread go through the main looper.
	protected void showToastOnMainThread(final String text) {
		// Posting to a Handler on the main looper returns at once, and the toast is shown later on
		// the UI thread.
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(_context, text, Toast.LENGTH_LONG).show());
	}

	/**
	 * Reuses one dialog. The first call creates it with title, message and icon; later calls only
	 * replace those. The cancel button acts as the single OK button, with the given text and
	 * listener.
	 */
	public void showMessageDialog(String title, CharSequence message, OnClickListener confirmDialogOkClick, String okButtonText, Integer iconId) throws Exception {
		if (_simpleDialog == null) {
			_simpleDialog = new MessageDialog();
			_simpleDialog.createDialog(_context, title, message, iconId);
			_simpleDialog.setCancelButtonStyle(ButtonStyle.BlueSand);
		} else {
			_simpleDialog.setDialogTitle(title);
			_simpleDialog.setDialogTitleIcon(iconId);
			_simpleDialog.setMessage(message);
		}
		_simpleDialog.setCancelButtonText(okButtonText);
		_simpleDialog.setCancelButtonListener(confirmDialogOkClick);
		_simpleDialog.showDialog();
	}

	public abstract void duplicatePosition(DocumentDetail detail) throws Exception;

	/**
	 * Joins product unique ids into a comma list for a query, e.g. ids 5 and 9 give "5, 9". An
	 * empty detail list returns "" before setLength could go negative.
	 */
	protected String generateDetailsIdListForQuerry(Document doc) {
		List<DocumentDetail> docDetailList = doc.getDocumentDetailsList();
		if (docDetailList.isEmpty()) {
			return "";
		}
		StringBuilder detailsIdList = new StringBuilder();
		for (DocumentDetail item : docDetailList) {
			detailsIdList.append(item.getProductUniqueId()).append(", ");
		}
		detailsIdList.setLength(detailsIdList.length() - 2);
		return detailsIdList.toString();
	}

	/**
	 * Ids keep the order of the document's positions, and duplicates are kept.
	 */
	protected List<Integer> getProductUniqueIdList(Document doc) {
		List<DocumentDetail> docDetailList = doc.getDocumentDetailsList();
		List<Integer> productIdList = new ArrayList<>(docDetailList.size());

		for (DocumentDetail item : docDetailList) {
			productIdList.add(item.getProductUniqueId());
		}
		return productIdList;
	}

	/**
	 * nextAfterLoad tells the subclass whether to advance the wizard once loading ends.
	 */
	public abstract void loadData(boolean nextAfterLoad);

	/**
	 * Empty hook that subclasses override to refresh their list views.
	 */
	public void invalidateListViews() {
	}
}
