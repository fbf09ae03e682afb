/*
 * An Android screen that creates or edits one financial document through a wizard of four steps:
 * customer and header choices, the detail lines, a header with date, remarks, attributes and
 * signatures, and an empty end step. onCreate reads the hand-off data that the caller stored on
 * the application object. It then either builds a new document through FinancialDocumentBL or
 * loads an existing one, and only after that assembles the wizard. _switchToNextClicked decides
 * whether the wizard may leave the details step and the header step. From the header step the flow
 * moves to a separate summary window instead of the end step. Results from the summary, the
 * customer chooser and the contact editor come back through onActivityResult, which saves,
 * cancels, sets the customer or rebuilds the signature controls. Every control binds to the single
 * shared _documentEntity.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.PanelButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.OnSwitchStep;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.opt.presentation.control.DocumentDetailAttributeControl;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.component.FinDocDetailListControl;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.signature.Signature;
import pl.zallatia.android.wapromobile.entity.signature.SignatureAssignment;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureAssignmentRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureRepository;
import pl.zallatia.android.wapromobile.service.MessageService;

public class FinancialDocumentEditActivity extends BaseEditActivity {
  /**
   * Height of the amount bar under the details list: 48 units scaled through DisplayMeasure,
   * computed once when the class loads.
   */
  private static final int _bottomPanelHeight = DisplayMeasure.getInstance().scalePixelLength(48);
  private static final int BlueColor = Color.rgb(19, 75, 137);
  /**
   * Horizontal text squeeze and text size applied to both amount labels built in
   * createDetailsStep.
   */
  private static final float TextScaleX = 0.9f;
  private static final float DefaultLabelTextSize = 16;

  /**
   * Set only when onCreate opens an existing document by id; stays null while a new document is
   * created.
   */
  private Integer _finDocId = null;
  /**
   * Customer id from the caller's hand-off data; when non-null it is preset on a newly created
   * document.
   */
  protected Integer _customerId = null;
  private Wizard _wizard;
  /**
   * Numeric document type: parsed from _documentTypeTab[0] for a new document, or read from the
   * loaded entity when editing; DocumentType.Kp here turns on the cash confirmation in the details
   * step.
   */
  private int _documentType;
  /**
   * Two-element hand-off array: element 0 is the type number as text and element 1 the display
   * name that setNewDocumentTitle appends to the window title.
   */
  private String[] _documentTypeTab;

  /**
   * Detail list control created in createDetailsStep; the currency combo and RefreshList call
   * refreshDetailsList on it.
   */
  protected FinDocDetailListControl _financialListExt = null;
  private FinancialDocument _documentEntity;
  /**
   * True only after createNewDocument succeeded; while false, onCreate adds the delete menu and
   * the currency combo is disabled.
   */
  private boolean _createNew = false;
  private ComboBox _currencyCombo = null;
  private ComboBox _customerCombo = null;
  private Step _stepChoseUser;
  private Step _stepDetails;
  private Step _stepBaseHeader;
  private Step _stepEndHeader;
  private String _windowMainTitle = null;
  private MenuItem _menuDelete = null;
  private Panel attrsPanel;
  private MenuItem _menuErrors = null;
  private Context _context;
  /**
   * Created lazily on the first cash confirmation and reused for later ones.
   */
  private QuestionDialog _questionDialog = null;
  private Panel _addAttrsPanel;
  private Panel _signaturePanel;
  /**
   * Application resources captured in onCreate; the signature and contact helpers read strings
   * from it, so it must be set before they run.
   */
  private Resources res;
  /**
   * Assignment combo of the customer-side signature, replaced each time addSignatureComboBoxes
   * rebuilds the signature panel.
   */
  protected ComboBox _signatureCustomerComboBox;
  protected ComboBox _signatureUserComboBox;
  /**
   * Customer-side signature editor; onActivityResult cancels it before a rebuild and clicks the
   * new one afterwards.
   */
  protected SignatureEdit _signatureEdit;

  /**
   * Gatekeeper for the wizard's Next action: returning true lets the wizard advance and false
   * keeps it on the current step. At index 1 (details) it validates the lines, rebuilds the
   * signature controls for the next step and, for a cash receipt, holds the wizard until the
   * amount is confirmed. At index 2 (base header) it always returns false and opens the summary
   * window instead. Any other index returns true.
   */
  private final OnSwitchClicked _switchToNextClicked  = () -> {
      boolean handled = true;
      int currentStepIndex = _wizard.getCurrentStepIndex();
      // Built before the switch so that the dialog lambda in case 2 can capture it as an
      // effectively final local.
      EntityData containerData = new EntityData();
      switch (currentStepIndex) {
          case 1: {
              // An invalid detail list keeps the wizard on this step and shows the entity's
              // message, if it has one.
              if (!_documentEntity.validateDocPosition()) {
                  if (_documentEntity.getMessage().length() > 0) {
                      showMessageDialog(WaproDictionary.WarningDialogTitle,
                              _documentEntity.getMessage(), null, WaproDictionary.BackButtonText, R.drawable.toast_warning_ico);
                  }
                  handled = false;
                  break;
              }

              // The signature panel is cleared before being filled again, so repeated passes
              // through this step do not stack a second set of signature controls.
              if (_signaturePanel != null)
                  _signaturePanel.removeAllViews();
              // A null contact id means no assignment is preselected in the customer combo.
              addSignatureComboBoxes(null);

              // Non-cash-receipt documents leave with handled still true and advance at once.
              if(_documentType != DocumentType.Kp.getValue())
                  break;

              // cash receipts move on only after the amount is confirmed
              confirmAcceptanceCash();
              handled = false;
              break;
          }
          case 2: {
              // Set to false up front: every branch of this step either stays put or moves to the
              // summary window rather than to the wizard's end step.
              handled = false;
              if (_stepBaseHeader.validate()) {
                  // Attribute services exist only when addAttributesFiledsIfExist found
                  // attributes; the first one that fails validation shows its message in a toast
                  // and stops the step.
                  if(this._attrServicelList != null && this._attrServicelList.size() > 0){
                      for (DocumentDetailAttributeService da : this._attrServicelList) {
                          if (!da.validate()) {
                              Toast.makeText(_context, da.getMessage(), Toast.LENGTH_LONG).show();
                              return handled;
                          }
                      }

                    // Copies the edited attribute values back onto the document before it is
                    // passed to the summary.
                    updateAttributeValueList(this._attrServicelList);
                  }

                  // A missing or zero cash limit parameter disables both limit checks below.
                  BigDecimal cashLimit = ParameterManager.getBigDecimal(ParameterType.CashLimitDocs);
                  BigDecimal amount = _documentEntity.getAmount();
                  String currencySymbol = _documentEntity.getCurrencySymbol();

                  // cash receipts are checked against the configured cash limit
                  if ( _documentEntity.getType() == DocumentType.Kp.getValue()  && !(cashLimit == null || cashLimit.compareTo(BigDecimal.ZERO) == 0)) {
                      if (amount.compareTo(cashLimit) > 0){
                          MessageDialog messageDialogBox = new MessageDialog();
                          messageDialogBox.createDialog(_context,getResources().getString(R.string.cashLimitTxt), getResources().getString(R.string.cashLimitMsgError));
                          messageDialogBox.setCancelButtonText("OK");
                          messageDialogBox.showDialog();
                          return false;
                      }else if (currencySymbol!=null && !currencySymbol.equals("PLN") && amount.signum() != 0){

                          // Ratio of limit to amount at scale 10. Example: limit 15000 and amount
                          // 14800 give about 1.0135, below 1.02, so the sync date is checked.
                          // Amount 14000 gives about 1.0714, so no check is made.
                          BigDecimal bigDecimal = cashLimit.divide(amount, 10, RoundingMode.HALF_UP);
                          if(bigDecimal.compareTo(new BigDecimal("1.02")) < 0) {
                              SynchInfoRepository synchInfoRepository = new SynchInfoRepository(null);
                              // With no replication record the check is skipped and the normal
                              // hand-off below runs.
                              DataRow synchInfo = synchInfoRepository.getLastReplicationInfo();

                              if(synchInfo != null){
                                  Date lastSync = SqlDateFormatter.parse(synchInfo.getValueAsString("LastSynchDateEnd"));
                                  Date today = new Date();

                                  // exchange rates not synchronized today: ask before going on
                                  if(!(lastSync.getDate() == today.getDate() && lastSync.getMonth() == today.getMonth() && lastSync.getYear() == today.getYear())){
                                      WaproMobileApplication application = ((WaproMobileApplication) ((BaseActivity) this._context).getApplication());

                                      // Question dialog with a "Dalej" positive button and the NIE
                                      // string as the negative one.
                                      QuestionDialog mQuestionDialog = new QuestionDialog("Dalej", getResources().getString(R.string.NIE));
                                      String title = getResources().getString(R.string.cashLimitTxt);
                                      String txt = getResources().getString(R.string.currMsgErrorTxt);
                                      // The positive button repeats the header validation and then
                                      // runs the same summary hand-off as the direct path below.
                                      // It returns false in both branches.
                                      mQuestionDialog.showDialog(_context, title, txt, v -> {
                                          boolean handled1 = false;

                                          if (_stepBaseHeader.validate()) {
                                              _wizard.setupSteps();

                                              WaproMobileApplication appl = ((WaproMobileApplication) ((BaseActivity) this._context).getApplication());
                                              Entity entity = new Entity(EntityType.FinancialDocument.getValue());

                                              containerData.addEntityElement(entity, _documentEntity);
                                              containerData.setValue(entity, "IsReview", false);
                                              containerData.setValue(entity, "Title", getResources().getString(R.string.FDEStepEndTitle));
                                              containerData.setValue(entity, "ShowDelete", false);
                                              // StepsCount 4 and CurrentStepIndex 3 match the four
                                              // steps added in createWizard, where the empty end
                                              // step sits at index 3.
                                              containerData.setValue(entity, "StepsCount", 4);
                                              containerData.setValue(entity, "CurrentStepIndex", 3);

                                              appl.addContainerData(WindowType.DocumentCard.getValue(), containerData);
                                              // The DOCUMENT_SUMMARY request code routes the
                                              // summary's result to onActivityResult, which saves
                                              // the document or cancels the wizard.
                                              appl.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());

                                              return handled1;
                                          } else {
                                              this._wizard.validationError();
                                          }
                                          return handled1;
                                      }, null);
                                    return false;
                                  }
                              }
                          }
                      }
                  }

                  // Normal hand-off when no limit check stops the step: set up the wizard's steps,
                  // then pass the document to the summary window with the same values as the
                  // dialog path.
                  _wizard.setupSteps();

                  WaproMobileApplication application = ((WaproMobileApplication) ((BaseActivity) this._context).getApplication());
                  Entity entity = new Entity(EntityType.FinancialDocument.getValue());

                  containerData.addEntityElement(entity, _documentEntity);
                  containerData.setValue(entity, "IsReview", false);
                  containerData.setValue(entity, "Title", getResources().getString(R.string.FDEStepEndTitle));
                  containerData.setValue(entity, "ShowDelete", false);
                  containerData.setValue(entity, "StepsCount", 4);
                  containerData.setValue(entity, "CurrentStepIndex", 3);

                  application.addContainerData(WindowType.DocumentCard.getValue(), containerData);
                  application.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
              } else {
                  // An invalid header reports through the wizard and keeps the step; handled is
                  // already false.
                  this._wizard.validationError();
              }
              break;
          }
      }
      return handled;
  };

  /**
   * Attribute services of the base header step; null when no attributes are defined for this card
   * type.
   */
  public List<DocumentDetailAttributeService> getAttributeServiceList() {
    return _attrServicelList;
  }

  private List<DocumentDetailAttributeService> _attrServicelList = null;

    /**
     * Builds one attribute editor per attribute defined for the DocFinanse card type and appends
     * them in a vertical panel to _addAttrsPanel, which must already exist. For a saved document
     * the stored values are loaded first, and each service is paired with the value whose
     * attribute id matches. _attrServicelList is created only when at least one attribute exists,
     * so it stays null otherwise.
     */
    private void addAttributesFiledsIfExist() throws Exception {
      Integer currentId = null;
      if (_documentEntity.getFinDocId() != null)
        currentId = this._documentEntity.getFinDocId();

      AttributeRepository attRepo = new AttributeRepository(null);
      List<Attribute> actionAttributes = attRepo
              .getAttributeListForCardType(String.valueOf(AppCardIdentifier.DocFinanse.getValue()));

      AttributeValueRepository attValRepo = new AttributeValueRepository(null);
      // A new document has no id yet, so there are no stored values and every service starts
      // without one.
      if (currentId != null) {
        _documentEntity.setDocAttributeValueList(attValRepo.getAttributeValueList(AppCardIdentifier.DocFinanse, currentId));
      }

      Panel panel = new Panel(_context);
      panel.setOrientation(Panel.VERTICAL);
      panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.WRAP_CONTENT));
      for (Attribute att : actionAttributes) {
        if (_attrServicelList == null)
          _attrServicelList = new ArrayList<>();

        DocumentDetailAttributeService das = new DocumentDetailAttributeService(AppCardIdentifier.DocFinanse.getValue(), currentId);
        das.setAttribute(att);

        if (this._documentEntity.getDocAttributeValueList() != null
                && this._documentEntity.getDocAttributeValueList().size() > 0) {
          for (AttributeValue at : this._documentEntity.getDocAttributeValueList()) {
            // The first stored value with the same attribute id is used and the search stops
            // there.
            if (at.getAttributeId().compareTo(att.getAttributeId()) == 0) {
              das.setAttributeValue(at);
              break;
            }
          }
        }
        _attrServicelList.add(das);
        DocumentDetailAttributeControl attCtl = new DocumentDetailAttributeControl(_context, das, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(15, 10, 15, 0);
        attCtl.setLayoutParams(params);
        panel.addView(attCtl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        panel.setLayoutParams(params);
      }

      // The panel is added even when the definition list is empty, which leaves an empty child in
      // _addAttrsPanel.
      _addAttrsPanel.addView(panel);
    }

  /**
   * Collects the current value of each attribute service, skipping values that are still New with
   * a null value, meaning they were never filled in. Example: of three services, one new and
   * empty, the document receives a list of two. If every value is skipped, the document's list is
   * set to null rather than to an empty list.
   */
  private void updateAttributeValueList(List<DocumentDetailAttributeService> dadslist) throws Exception {
    List<AttributeValue> _attrValueList = null;
    for (DocumentDetailAttributeService attributeValue : dadslist) {
      if (!(attributeValue.getAttributeValue().getState() == EntityState.New && attributeValue.getAttributeValue().getValue() == null)) {
        if (_attrValueList == null)
          _attrValueList = new ArrayList<AttributeValue>();
        _attrValueList.add(attributeValue.getAttributeValue());
      }
    }
    _documentEntity.setDocAttributeValueList(_attrValueList);
  }

  /**
   * Opens the contact editor for the document's customer, passing the customer id. The result
   * comes back under the CUSTOMER_CONTACT request code, where onActivityResult rebuilds the
   * signature controls with the new contact. Without a customer only a toast is shown.
   */
  private void addCustomerContact() {
    if (this._documentEntity.getCustomerId() != null) {
      WaproMobileApplication application = Application.getInstance().getApplication();
      EntityData containerData = new EntityData();

      Entity entity = new Entity(EntityType.CustomerContact.getValue());
      containerData.setValue(entity, "CustomerId", this._documentEntity.getCustomerId());

      application.addContainerData(WindowType.CustomerContactEdit.getValue(), containerData);
      application.startActivityForResult(_context, WindowType.CustomerContactEdit, FakeStepType.CUSTOMER_CONTACT.getValue());
    } else {
      Toast.makeText(_context, res.getString(R.string.msgChooseCustomerFirst), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Fills _signaturePanel with a customer-side and a user-side signature block, each with an
   * assignment combo, a lack-reason text box, a signature editor and an optional required label.
   * Four signature definitions for the document type are looked up, and
   * checkSignatureControlActivity decides which blocks appear. Before the controls are built, the
   * add…IfNeeded helpers store any missing assignments. contactId, when given, preselects the
   * assignment of that contact.
   */
  private void addSignatureComboBoxes(Integer contactId) throws Exception {
    ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
    // Falls back to an empty ApplicationInfo so that getUserId can be called when no application
    // info is set.
    if (applicationInfo == null) applicationInfo = new ApplicationInfo();
    Integer currentUserId = applicationInfo.getUserId();
    Entity signAssignEntity = new Entity(EntityType.SignatureAssignment.getValue());
    // Values handed to both assignment combos; the add…IfNeeded helpers add ContactIsVisible and
    // UserIsVisible to it, and PartyRoleId is set to 2 before the user combo is built.
    EntityData signAssignDCollection = new EntityData();

    Integer documentTypeSign = this._documentEntity.getType();
    Integer customerId = this._documentEntity.getCustomerId();
    signAssignDCollection.setValue(signAssignEntity, "DocumentTypeId", documentTypeSign);
    signAssignDCollection.setValue(signAssignEntity, "CustomerId", customerId);
    signAssignDCollection.setValue(signAssignEntity, "UserId", currentUserId);
    signAssignDCollection.setValue(signAssignEntity, "PartyRoleId", 1);

    SignatureRepository signatureRepository = new SignatureRepository(null);
    Signature signatureCustomer = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentTypeSign, 1, 1);
    Signature signatureCustomerContact = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentTypeSign, 5,
            1);
    Signature signatureUserCustomer = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentTypeSign, 14,
            1);
    Signature signatureUserUser = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentTypeSign, 14, 2);

    // The customer-side block considers all three customer-related definitions.
    boolean shouldShowSignatureCustomerEdit = checkSignatureControlActivity(
            signatureCustomer, signatureCustomerContact, signatureUserCustomer);
    // Only the third argument is given, so this is true only through the party-role checks at the
    // end of checkSignatureControlActivity.
    boolean shouldShowSignatureUserEdit = checkSignatureControlActivity(null, null,
            signatureUserUser);

    if (shouldShowSignatureCustomerEdit) {
      // customerId and documentTypeSign are unboxed into int parameters here, so the document must
      // already have a customer and a type at this point.
      addCustomerAssignmentIfNeeded(signatureCustomer, customerId, documentTypeSign);
      addCustomerContactAssignmentsIfNeeded(signatureCustomerContact, signAssignDCollection, signAssignEntity, customerId, documentTypeSign);
      addUserAssignmentIfNeeded(signatureUserCustomer, signAssignDCollection, signAssignEntity, currentUserId, documentTypeSign);
      // Map from assignment id to its required flag, built after the helpers above have stored any
      // missing assignments.
      Map<Integer, Boolean> signAssignMap = createValidationMap(signatureCustomer, signatureCustomerContact, signatureUserCustomer,
              customerId, documentTypeSign);

      boolean isCustomerSignatureVisible;
      // True when a contact signature is active and required but the customer has no contacts;
      // passed to the signature editor.
      boolean customerContactInfo = !hasCustomerContact(customerId) && signatureCustomerContact != null
              && signatureCustomerContact.isActive() && signatureCustomerContact.isRequired();
      // True when any of the three customer-side definitions is both active and required; it also
      // decides whether the required label is shown.
      boolean isUserSignatureRequired = signatureCustomer != null && signatureCustomer.isActive() && signatureCustomer.isRequired() ||
              signatureCustomerContact != null && signatureCustomerContact.isActive() && signatureCustomerContact.isRequired() ||
              signatureUserCustomer != null && signatureUserCustomer.isActive() && signatureUserCustomer.isRequired();

      // Built with no parent panel; the combo is handed to the signature editor below rather than
      // placed directly.
      _signatureCustomerComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(this._context, null, 0,
              this._documentEntity, "SignatureAssignmentCustomerId", RepositoryType.SignatureAssignmentList,
              this.res.getString(R.string.BChoosePersonText), "Name", "SignatureAssignmentId", EntityType.SignatureAssignment, true, null, null, signAssignDCollection, null, true);


      // Preselects the assignment that belongs to a newly added contact; a result of 0 means none
      // was found and nothing is selected.
      if (contactId != null && signatureCustomerContact != null) {
        SignatureAssignmentRepository assignmentRepository = new SignatureAssignmentRepository(null);
        int assignmentId = assignmentRepository.getSignatureAssignmentForCustomerContactId(contactId, signatureCustomerContact.getSignatureId());

        if (assignmentId != 0)
          _signatureCustomerComboBox.setSelectedObject(assignmentId);
      }

      TextBox lackReasonCustomerTextBox = WizardHelper.addTextBoxControl(this._context, null, 1,
              this._documentEntity, "LackReasonCustomer", this.res.getString(R.string.BLackReasonText), false, true, true);

      // Visibility depends only on the contact signature being active.
      isCustomerSignatureVisible = signatureCustomerContact != null && signatureCustomerContact.isActive();
      this._signatureEdit = WizardHelper.addSignatureEditControl(this._context, this._signaturePanel, 0,
              this.res.getString(R.string.BSignatureCustomerLabel), this._documentEntity, "SignatureCustomerFile", this._signatureCustomerComboBox,
              lackReasonCustomerTextBox, _onClickButtonNewContact, signAssignMap, customerContactInfo, isUserSignatureRequired, true, isCustomerSignatureVisible);

      if (isUserSignatureRequired) {
        Label requiredLabel = new Label(this._context);
        requiredLabel.setText(getRequiredText(signatureCustomer, signatureCustomerContact, signatureUserCustomer));
        requiredLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(18), DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(18), 0);
        requiredLabel.setGravity(Gravity.CENTER);
        requiredLabel.setTextColor(ColorManager.ColorPrimary);
        this._signaturePanel.addView(requiredLabel);
        this._signatureEdit.setIsRequiredInfoLabel(requiredLabel);
        // The label turns green at once when the editor already holds a picture or non-empty text.
        if (_signatureEdit.getSignaturePicture() != null || _signatureEdit.getText() != null && !_signatureEdit.getText().equals(""))
          requiredLabel.setTextColor(ColorManager.GreenColor);
      }
    }

    if (shouldShowSignatureUserEdit) {
        addUserAssignmentIfNeeded(signatureUserUser, signAssignDCollection, signAssignEntity, currentUserId, documentTypeSign);

        // Set after addUserAssignmentIfNeeded, so the customer combo above was built while
        // PartyRoleId was still 1.
        signAssignDCollection.setValue(signAssignEntity, "PartyRoleId", 2);

        // Unlike the customer side, the user-side required flag comes from this single definition.
        boolean destUserSignatureRequired = signatureUserUser != null && signatureUserUser.isActive() && signatureUserUser.isRequired();

        _signatureUserComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(this._context, null, 0,
                this._documentEntity, "SignatureAssignmentUserId", RepositoryType.SignatureAssignmentList,
                this.res.getString(R.string.BChoosePersonText), "Name", "SignatureAssignmentId", EntityType.SignatureAssignment, true, null, null, signAssignDCollection, null, true);

        TextBox lackReasonUserTextBox = WizardHelper.addTextBoxControl(this._context, null, 1,
                this._documentEntity, "LackReasonUser", this.res.getString(R.string.BLackReasonText), false, true, true);

        SignatureEdit signatureUserEdit = WizardHelper.addSignatureEditControl(this._context, this._signaturePanel, 1,
                this.res.getString(R.string.BSignatureUserLabel), this._documentEntity, "SignatureUserFile", this._signatureUserComboBox,
                lackReasonUserTextBox, null, null, false, destUserSignatureRequired, false, false);

        if (destUserSignatureRequired) {
            Label requiredLabel = new Label(this._context);
            requiredLabel.setText(this.res.getString(R.string.BRequiredText));
            requiredLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(18), DisplayMeasure.getInstance().scalePixelLength(5),
                    DisplayMeasure.getInstance().scalePixelLength(18), 0);
            requiredLabel.setGravity(Gravity.CENTER);
            requiredLabel.setTextColor(ColorManager.ColorPrimary);
            this._signaturePanel.addView(requiredLabel);
            signatureUserEdit.setIsRequiredInfoLabel(requiredLabel);
            if (signatureUserEdit.getSignaturePicture() != null || signatureUserEdit.getText() != null && !signatureUserEdit.getText().equals(""))
                requiredLabel.setTextColor(ColorManager.GreenColor);
        }
    }
  }

  /**
   * Null-safe check: a null or empty contact list both count as no contacts.
   */
  private boolean hasCustomerContact(Integer customerId) throws Exception {
    CustomerContactRepository contactRepository = new CustomerContactRepository(null);
    List<CustomerContact> contactsList = contactRepository.getCustomerContactsForCustomer(customerId);
    return contactsList != null && !contactsList.isEmpty();
  }

  /**
   * Joins string fragments describing which signatures are required, checking isRequired only.
   * Example: customer and user required, contact not gives text1 + text2 + text4. Contact and user
   * required without customer gives text1 + text5 + text4. None required returns text1 alone.
   */
  private String getRequiredText(Signature requiredSignatureCustomer, Signature requiredSignatureCustomerContact, Signature requiredSignatureUserCustomer) {
    String information = res.getString(R.string.getRequiredText1);

    if(requiredSignatureCustomer != null && requiredSignatureCustomer.isRequired()) {
        information += res.getString(R.string.getRequiredText2);

        if (requiredSignatureCustomerContact != null && requiredSignatureCustomerContact.isRequired())
            information += res.getString(R.string.getRequiredText3);

        if (requiredSignatureUserCustomer != null && requiredSignatureUserCustomer.isRequired()) {
            information += res.getString(R.string.getRequiredText4);
        }
    } else if (requiredSignatureCustomerContact != null && requiredSignatureCustomerContact.isRequired()) {
        information += res.getString(R.string.getRequiredText5);

        if (requiredSignatureUserCustomer != null && requiredSignatureUserCustomer.isRequired()) {
            information += res.getString(R.string.getRequiredText4);
        }
    } else if(requiredSignatureUserCustomer != null && requiredSignatureUserCustomer.isRequired()) {
        information += res.getString(R.string.getRequiredText6);
    }

    return information;
  }

  /**
   * Maps assignment ids to true when their signature is required and to false otherwise, for each
   * active definition among customer, contact and user. The three blocks run in that order, so an
   * id returned by more than one block keeps the flag of the last one.
   */
  private Map<Integer, Boolean> createValidationMap(Signature signatureCustomer, Signature signatureCustomerContact,
                                                    Signature signatureUserCustomer, Integer customerId, Integer typeIbAppCard) throws Exception {

    Map<Integer, Boolean> resultMap = new HashMap<>();
    SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);

    if (signatureCustomer != null && signatureCustomer.isActive()) {
        // Only the first returned id is used for the customer signature, so the lookup must return
        // at least one id or get(0) throws IndexOutOfBoundsException.
        List<Integer> idsList = signatureAssignmentRepository.getSignatureCustomerAssignmentIds(signatureCustomer.getSignatureId(), 1,
          customerId, typeIbAppCard, 0);

        if (signatureCustomer.isRequired())
          resultMap.put(idsList.get(0), true);
        else
          resultMap.put(idsList.get(0), false);
    }

    if (signatureCustomerContact != null && signatureCustomerContact.isActive()) {
        CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
        // This list is dereferenced without a null check, unlike in hasCustomerContact.
        List<CustomerContact> contactsList = customerContactRepository.getCustomerContactsForCustomer(customerId);
        if (!contactsList.isEmpty()) {
            Integer partyRoleId = 5;
            List<Integer> idsList;

            // The last lookup argument is 0 when no assignments exist for the customer and 1 when
            // some do, mirroring the branch in addCustomerContactAssignmentsIfNeeded.
            if (!signatureAssignmentRepository.assignmentsExistForCustomer(signatureCustomerContact.getSignatureId(), customerId)) {
                idsList = signatureAssignmentRepository.getSignatureCustomerContactAssignmentIds(signatureCustomerContact.getSignatureId(), partyRoleId,
                        customerId, typeIbAppCard, 0);
            } else {
                idsList = signatureAssignmentRepository.getSignatureCustomerContactAssignmentIds(signatureCustomerContact.getSignatureId(), partyRoleId,
                        customerId, typeIbAppCard, 1);
            }

            if (signatureCustomerContact.isRequired()) {
                for (Integer i : idsList) {
                    resultMap.put(i, true);
                }
            } else {
                for (Integer i : idsList) {
                    resultMap.put(i, false);
                }
            }
        }
    }

    if (signatureUserCustomer != null && signatureUserCustomer.isActive()) {
        Integer partyRoleId = 14;
        List<Integer> idsList;

        // Same 0/1 choice for the user signature, driven by whether any assignment exists for its
        // party role with a null party id and a true flag.
        if (!signatureAssignmentRepository.assignmentsExist(signatureUserCustomer.getSignatureId(), partyRoleId, (Integer) null, true)) {
            idsList = signatureAssignmentRepository.getSignatureUserAssignmentIds(signatureUserCustomer.getSignatureId(), partyRoleId,
                    typeIbAppCard, 0);
        } else {
            idsList = signatureAssignmentRepository.getSignatureUserAssignmentIds(signatureUserCustomer.getSignatureId(), partyRoleId,
                    typeIbAppCard, 1);
        }

        if (signatureUserCustomer.isRequired()) {
            for (Integer i : idsList) {
                resultMap.put(i, true);
            }
        } else {
            for (Integer i : idsList) {
                resultMap.put(i, false);
            }
        }
    }

    return resultMap;
  }

  /**
   * Stores a customer assignment for the signature when none exists yet for this role, customer
   * and document type. The new record is saved through modify with a null id and a trailing 0. A
   * null signature does nothing.
   */
  private void addCustomerAssignmentIfNeeded(Signature signatureCustomer, int customerId, int documentType) throws Exception {
    SignatureAssignmentRepository assignmentRepository = new SignatureAssignmentRepository(null);
    int partyRoleId = 1;

    if (signatureCustomer != null && assignmentRepository.getAssignmentIdForSignature(signatureCustomer, partyRoleId, customerId, documentType) == null) {
        SignatureAssignment signatureAssignment = new SignatureAssignment(null, signatureCustomer.getSignatureId(), partyRoleId, customerId,
                documentType, 0);

        assignmentRepository.modify(signatureAssignment);
    }
  }

  /**
   * For a customer with contacts, if the contact signature has no assignments for that customer,
   * ContactIsVisible is set to 0 and an assignment is stored for every contact that lacks one. If
   * assignments exist, ContactIsVisible becomes 1. With no contacts or a null signature, neither
   * flag is written.
   */
  private void addCustomerContactAssignmentsIfNeeded(Signature signatureCustomerContact, EntityData containerData, Entity entity, int customerId,
                                                     int documentType) throws Exception {
    SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);

    if (signatureCustomerContact != null) {
      CustomerContactRepository contactRepository = new CustomerContactRepository(null);
      Integer partyRoleId = 5;
      List<CustomerContact> contactsList = contactRepository.getCustomerContactsForCustomer(customerId);

      if (!contactsList.isEmpty()) {
          if (!signatureAssignmentRepository.assignmentsExistForCustomer(signatureCustomerContact.getSignatureId(), customerId)) {
              containerData.setValue(entity, "ContactIsVisible", 0);

              for (CustomerContact contact : contactsList) {
                Integer contactId = contact.getContactId();

                if (!signatureAssignmentRepository.assignmentsExist(signatureCustomerContact.getSignatureId(), partyRoleId, contactId, false)) {
                  SignatureAssignment newAssignment = new SignatureAssignment(null, signatureCustomerContact.getSignatureId(), partyRoleId, contactId,
                          documentType, 0);

                  signatureAssignmentRepository.modify(newAssignment);
                }
              }
          } else {
            containerData.setValue(entity, "ContactIsVisible", 1);
          }
      }
    }
  }

  /**
   * If no assignment exists for the signature's party role with a null party id and a true flag,
   * UserIsVisible is set to 0. An assignment is then stored for the current user unless one
   * already exists with a false flag. Otherwise UserIsVisible becomes 1.
   */
  private void addUserAssignmentIfNeeded(Signature signatureUser, EntityData containerData, Entity entity, int currentUserId, int documentType)
          throws Exception {
    SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);

    if (signatureUser != null) {
      Integer partyRoleId = 14;
      boolean isRequired = true;
      if (!signatureAssignmentRepository.assignmentsExist(signatureUser.getSignatureId(), partyRoleId, (Integer) null, isRequired)) {
        containerData.setValue(entity, "UserIsVisible", 0);
        // The same local is reused to pass false as the fourth argument of the second lookup.
        isRequired = false;
        if (!signatureAssignmentRepository.assignmentsExist(signatureUser.getSignatureId(), partyRoleId, currentUserId, isRequired)) {
            SignatureAssignment newAssignment = new SignatureAssignment(null, signatureUser.getSignatureId(), partyRoleId, currentUserId,
                    documentType, 0);

            signatureAssignmentRepository.modify(newAssignment);
        }
      } else {
        containerData.setValue(entity, "UserIsVisible", 1);
      }
    }
  }

  /**
   * True when the customer or contact definition is active. It is also true when the third
   * definition is active with party role 1 on a PZ, PW, RW, Mw or REM document, or active with
   * party role 2 on any type. Example: an active third definition with role 1 on a type outside
   * those five yields false.
   */
  private boolean checkSignatureControlActivity(Signature signatureCustomer, Signature signatureCustomerContact,
                                                Signature signatureUserCustomer) {
    boolean shouldShowSignatureCustomerEdit = false;

    if (signatureCustomer != null && signatureCustomer.isActive())
        shouldShowSignatureCustomerEdit = true;
    else if (signatureCustomerContact != null && signatureCustomerContact.isActive())
        shouldShowSignatureCustomerEdit = true;

    int docType = this._documentEntity.getType();

    if ((docType == DocumentType.PZ.getValue() || docType == DocumentType.PW.getValue() ||
            docType == DocumentType.RW.getValue() || docType == DocumentType.Mw.getValue() || docType == DocumentType.REM.getValue()) &&
            signatureUserCustomer != null && signatureUserCustomer.isActive() && signatureUserCustomer.getPartyRoleId() == 1)
        shouldShowSignatureCustomerEdit = true;
    if (signatureUserCustomer != null && signatureUserCustomer.isActive() && signatureUserCustomer.getPartyRoleId() == 2)
        shouldShowSignatureCustomerEdit = true;

    return shouldShowSignatureCustomerEdit;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The context is stored first because every builder and helper called later uses _context.
    super.onCreate(savedInstanceState);
    _context = this;

    WaproMobileApplication application = Application.getInstance().getApplication();
    res = application.getResources();

    boolean isCorrectlyInitialized = true;

    try {
      WaproMobileApplication containerApplication = (WaproMobileApplication) getApplication();

      // Hand-off data stored by the caller under FinDocumentEdit. When it is missing,
      // _documentEntity stays null and the wizard is never built.
      EntityData containerData = (EntityData) containerApplication.getContainerData(WindowType.FinDocumentEdit.getValue());
      if (containerData != null) {
        Entity entityCreate = new Entity(EntityType.DocumentCreate.getValue());
        Entity entityEdit = new Entity(EntityType.DocumentEdit.getValue());
        Entity entityCustomer = new Entity(EntityType.Customer.getValue());

        _customerId = (Integer) containerData.getValue(entityCustomer,
                "CustomerId");

        Integer routeId = (Integer) containerData.getValue(entityCustomer, "RouteId");

        // -1 stands in for a missing route when the new document is created.
        if(routeId == null)
          routeId = -1;

        // Create mode is chosen when DocumentCreate is present; otherwise edit mode needs a
        // DocumentId.
        if (containerData.isEntityValueFromDataCollection("DocumentCreate",
                entityCreate)) {
          _documentTypeTab = (String[]) containerData.getValue(
                  entityCreate, "DocumentCreate");
          // A non-numeric type string throws here and is passed to ExceptionHandler by the catch
          // below.
          _documentType = Integer.parseInt(_documentTypeTab[0]);

          List bills = null;
          if (containerData.isEntityValueFromDataCollection(
                  "BillDocuments", entityCreate))
            bills = (List) containerData.getValue(
                    entityCreate, "BillDocuments");

          // Bills default to an empty list so createFinancialDocument always receives a list.
          if (bills == null)
            bills = new ArrayList<>();

          application = Application.getInstance().getApplication();

          _documentEntity = new FinancialDocumentBL(application.getCurrentDateTime());
          // On failure the warning's close button uses _blockEditListener, which finishes the
          // activity, and the wizard is not built.
          if (!_documentEntity.createNewDocument(_documentType, routeId)) {
            if (_documentEntity.getMessage().length() > 0) {
              showMessageDialog(WaproDictionary.WarningDialogTitle,
                      _documentEntity.getMessage(), _blockEditListener,
                      getResources().getString(R.string.FDECloseButtonText), R.drawable.toast_warning_ico);
            }
            isCorrectlyInitialized = false;
          } else {

            // The caller's customer is set before the document content is built from the bills.
            if (_customerId != null)
                _documentEntity.setCustomerId(_customerId);

            ((FinancialDocumentBL) _documentEntity).createFinancialDocument(bills, true);

            _createNew = true;
          }
          // Runs whether or not creation succeeded, so the title always shows the type name from
          // _documentTypeTab[1].
          setNewDocumentTitle();
        } else if (containerData.isEntityValueFromDataCollection(
                "DocumentId", entityEdit)) {
          _finDocId = (Integer) containerData.getValue(entityEdit,
                  "DocumentId");
          // Edit mode: the document is loaded by id and its type is taken from the entity rather
          // than the hand-off data.
          _documentEntity = FinancialDocument.find(_finDocId);
          _documentEntity.editDocument();
          _documentType =_documentEntity.getType();
          this._windowMainTitle = getResources().getString(
                  R.string.FDETitleEditDocument);
          setWindowTitle(this._windowMainTitle);
        }
      }
      if (isCorrectlyInitialized && (_documentEntity != null)) {

        // The menu items are created after the wizard but before createWizard, because the step
        // builders add them only when they are non-null.
        initializeWizard();

        if (!_createNew) {
          _menuDelete = new MenuItem();
          _menuDelete
                  .setName(getResources().getString(R.string.FDEMenuDocumentDeleteLabel));
          _menuDelete.setImage(ResourcesCompat.getDrawable(getResources(),
                  R.drawable.ico_file_delete, null));
          _menuDelete.setOnClickListener(_deleteClick);

          // The errors menu appears only on documents whose status is KIncorrect.
          if (_documentEntity.getStatus() == DocumentStatus.KIncorrect
                  .getValue()) {
            _menuErrors = new MenuItem();
            _menuErrors.setName(getResources().getString(
                    R.string.FDEMenuDocumentErrorsLabel));
            _menuErrors.setImage(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ico_file_warning, null));
            _menuErrors.setOnClickListener(_showErrorsClick);
          }
        }

        createWizard();

        // Called after all four steps are added; the subtitle then shows the title of the step the
        // wizard starts on.
        _wizard.afterInitialize();
        setSubtitle(_wizard.getCurrentStepTitle());
      }
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  /**
   * Title for a new document: the localized prefix, a dash, then the type name, e.g. "<prefix> -
   * <type name>".
   */
  private void setNewDocumentTitle() {
    this._windowMainTitle = getResources().getString(R.string.FDETitleNewDocument) + " - " + _documentTypeTab[1];
    setWindowTitle(this._windowMainTitle);
  }

  /**
   * The step indexes 0 to 3 are the ones _switchToNextClicked and the switch-step listener test: 1
   * is details, 2 is base header and 3 is the end step. The Next listener is attached only after
   * all steps exist.
   */
  private void createWizard() throws LibraryException {
    _stepChoseUser = createChoseUserStep();
    _wizard.addControl(_stepChoseUser, new ControlLayoutInfo(0, null));

    _stepDetails = createDetailsStep();
    _wizard.addControl(_stepDetails, new ControlLayoutInfo(1, null));

    _stepBaseHeader = createBaseHeaderStep();
    _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(2, null));

    _stepEndHeader = createFakeEndStep();
    _stepEndHeader.setStepType(StepType.End);
    _wizard.addControl(_stepEndHeader, new ControlLayoutInfo(3, null));

    _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
  }

  /**
   * First step: customer filters and sorting, currency, customer, till and route-kind combos, each
   * bound to a document field. Exceptions are passed to ExceptionHandler, and the step is returned
   * even if building failed part-way.
   */
  private Step createChoseUserStep() {
    Step stepChooseUser = WizardHelper.createStep(this, getResources()
            .getString(R.string.FDEStepChoseUser), getResources().getString(
            R.string.FDEStepChoseUser));

    try {
      Panel pagePanel1 = WizardHelper.createPagePanel(this);
      if (_menuDelete != null)
        pagePanel1.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
      if (_menuErrors != null)
        pagePanel1.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
      stepChooseUser.addControl(pagePanel1, new ControlLayoutInfo(0, null));

      WizardHelper.addDocumentTitle(_context, pagePanel1, _documentEntity);

      Panel titlePanel = WizardHelper.createGroupPanel(this);
      pagePanel1.addControl(titlePanel, new ControlLayoutInfo(1, null));

      List<IControl> filterControls = new ArrayList<>();
      // Filter controls and their ids are matched by position, so both lists must be appended in
      // the same order.
      List<String> filterControlIds = new ArrayList<>();
      filterControls.add(BusinessFilterFactory.createComboFilter(this,
              RepositoryType.CustomerClassificationList, getResources()
                      .getString(R.string.FDEFilterCustomerClassificationLabel), "Name",
              "ClassificationId"));
      filterControlIds.add("ClassificationId");
      filterControls.add(BusinessFilterFactory.createCustomerTypeFilter(
              this, getResources().getString(R.string.FDEFilterCustomerTypeLabel),
              "Name", "CustomerTypeId"));
      filterControlIds.add("CustomerTypeId");
      filterControls.add(BusinessFilterFactory.createComboFilter(this,
              RepositoryType.CustomerGroupList, getResources().getString(R.string.FDEFilterCustomerGroupLabel), "Name",
              "GroupId"));
      filterControlIds.add("GroupId");

      List<SortSpecification> sortSpec = new ArrayList<>();
      sortSpec.add(new SortSpecification(new ElementDescription("Name"),
              SortDirection.Ascending));
      Entity containerEntity = new Entity(EntityType.Customer.getValue());
      EntityData containerData = new EntityData();
      // DeleteProposal is set to false only for a new document.
      if(_documentEntity.getState() == EntityState.New)
        containerData.setValue(containerEntity,
                "DeleteProposal", false);

      _currencyCombo = WizardHelper.addRepositoryComboBoxControl(this,
              titlePanel, 1, this._documentEntity, "CurrencyId",
              RepositoryType.CurrencyList, getResources().getString(
                R.string.FDECurrencyLabel), "Symbol", "CurrencyId", true, null, true);

      // The currency is fixed when editing an existing document.
      if(!_createNew)
        _currencyCombo.setEnabled(false);

      // The listener dereferences _financialListExt, which createDetailsStep assigns after this
      // step is built.
      _currencyCombo.addOnSelectedChanged(() -> FinancialDocumentEditActivity.this._financialListExt.refreshDetailsList());

      _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxControl(
              this, titlePanel, 2, this._documentEntity, "CustomerId",
              RepositoryType.CustomerList, getResources()
                      .getString(R.string.FDECustomerName), "Name",
              "CustomerId", EntityType.Customer, true, filterControls,
              filterControlIds, containerData, sortSpec, true);
      _customerCombo.setEnableClear(false);

      // The chooser's result comes back with CustomerChooseCode, which onActivityResult uses to
      // set the customer and merge remarks.
      CustomerChooseListener customerChooseListener = new CustomerChooseListener(this, containerData);
      _customerCombo.setOnClickListener(customerChooseListener);

      // Once the document has a customer, it is shown and cannot be changed.
      if(_documentEntity.getCustomerId() != null){
        _customerCombo.setValue(_documentEntity.getCustomerId());
        _customerCombo.setEnabled(false);
      }

      WizardHelper.addRepositoryComboBoxControl(this, titlePanel, 3,
              this._documentEntity, "TillId", RepositoryType.TillList,
              getResources().getString(R.string.FDETillLabel), "Name", "TillId", true, null, true);

      Panel groupPanel = WizardHelper.createGroupPanel(_context);
      pagePanel1.addControl(groupPanel, new ControlLayoutInfo(2, null));
      ComboBox comboRouteKind = WizardHelper.addRepositoryComboBoxControl(
              _context, groupPanel, 0, this._documentEntity,
              "RouteKindId", RepositoryType.RouteKindList,
              getResources().getString(R.string.FDERouteKindName),
              "RouteName", "RouteKindId", true, null, true);
      comboRouteKind.setEnableClear(false);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    return stepChooseUser;
  }

  /**
   * Amount bar built in createDetailsStep; initToolbarPriceInformation moves it into the toolbar's
   * price view while step 1 is shown.
   */
  PanelButton bottomPanelButton = null;

  /**
   * Details step: the detail list fills the page without scrolling, and its bottom bar shows the
   * amount label and the bound amount.
   */
  private Step createDetailsStep() {
    Step stepDetails = WizardHelper.createStep(this, getResources()
            .getString(R.string.FDEStepDetailsTitle),
            getResources().getString(R.string.FDEStepDetailsTitle));
    stepDetails.setScrollingEnabled(false);
    try {
      _financialListExt = new FinDocDetailListControl(_documentEntity, this);
      MultiRowList list = _financialListExt.getProductsList();
      list.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT, 1));
      stepDetails.addControl(list, new ControlLayoutInfo(0, null));
      // The step's own buttons are hidden; on step 1 the toolbar back and next buttons from
      // initToolbarNavigateButtons drive the wizard instead.
      stepDetails.setStepButtonStyle(BottomButtonStyle.None);

      bottomPanelButton = new PanelButton(this);
      bottomPanelButton.setOrientation(Panel.HORIZONTAL);
      bottomPanelButton.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, _bottomPanelHeight));
      bottomPanelButton.setGravity(Gravity.CENTER);
      bottomPanelButton.setPadding(10, 3, 10, 3);

      Panel bottomInsidePanel = new Panel(this);
      bottomInsidePanel.setOrientation(Panel.HORIZONTAL);
      bottomInsidePanel.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
      bottomInsidePanel.setGravity(Gravity.CENTER);
      bottomPanelButton.addControl(bottomInsidePanel, new ControlLayoutInfo(
              0, null));

      Panel bottomLeftPanel = new Panel(this);
      bottomLeftPanel.setOrientation(Panel.VERTICAL);
      bottomLeftPanel.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
      bottomLeftPanel.setPadding(3, 0, 0, 3);
      bottomInsidePanel
              .addControl(bottomLeftPanel, new ControlLayoutInfo(0, null));

      Label lblPriceWithTax = new Label(this);
      lblPriceWithTax.setText(getResources().getString(
              R.string.FDEAmountLabel));
      lblPriceWithTax.setTextSize(FinancialDocumentEditActivity.DefaultLabelTextSize);
      lblPriceWithTax.setTypeface(Typeface.BOLD);
      lblPriceWithTax.setTextColor(Color.WHITE);
      lblPriceWithTax.setGravity(Gravity.END);
      lblPriceWithTax.setTextScaleX(FinancialDocumentEditActivity.TextScaleX);
      bottomLeftPanel.addControl(lblPriceWithTax, new ControlLayoutInfo(0,
              null));

      Panel bottomMidPanel = new Panel(this);
      bottomMidPanel.setOrientation(Panel.VERTICAL);
      bottomMidPanel.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
      bottomMidPanel.setPadding(3, 0, 0, 3);
      bottomInsidePanel.addControl(bottomMidPanel,
              new ControlLayoutInfo(1, null));

      Label lblPriceWithTaxTxt = new Label(this);
      // Placeholder until the binding below fills it from the document's AmountText.
      lblPriceWithTaxTxt.setText("0.00");
      lblPriceWithTaxTxt.setTextSize(FinancialDocumentEditActivity.DefaultLabelTextSize);
      lblPriceWithTaxTxt.setTypeface(Typeface.BOLD);
      lblPriceWithTaxTxt.setTextColor(Color.WHITE);
      lblPriceWithTaxTxt.setGravity(Gravity.END);
      lblPriceWithTaxTxt.setTextScaleX(FinancialDocumentEditActivity.TextScaleX);
      lblPriceWithTaxTxt.addBinding(new Binding(this._documentEntity,
              lblPriceWithTaxTxt, "AmountText", "TextValue"));
      bottomMidPanel.addControl(lblPriceWithTaxTxt,
              new ControlLayoutInfo(0, null));

      // The right panel is added empty and stays empty.
      Panel bottomRightPanel = new Panel(this);
      bottomRightPanel.setOrientation(Panel.VERTICAL);
      bottomRightPanel.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
      bottomRightPanel.setPadding(3, 0, 0, 3);
      bottomInsidePanel.addControl(bottomRightPanel, new ControlLayoutInfo(2,
              null));
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    return stepDetails;
  }

  /**
   * Base header step: read-only type, number (editable when the document allows it), issue date,
   * remark controls, the attribute panel and an empty signature panel. The signature panel is
   * filled only when the wizard leaves the details step.
   */
  private Step createBaseHeaderStep() {
    Step stepBaseHeaderSteps = WizardHelper.createStep(this, getResources().getString(R.string.FDEStepBaseHeaderTitle),
            getResources().getString(R.string.FDEStepBaseHeaderTitle));
    try {
      Panel pagePanel1 = WizardHelper.createGroupPanel(this);
      if (_menuDelete != null)
        pagePanel1.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
      if (_menuErrors != null)
        pagePanel1.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

      WizardHelper.addTextBoxControl(this, pagePanel1,
              1, this._documentEntity, "TypeName", getResources().getString(R.string.FDETypeLabel), false, false, true);

      WizardHelper.addTextBoxControl(this, pagePanel1, 2,
              this._documentEntity, "Number", getResources().getString(R.string.FDENumberLabel), true, this._documentEntity.IsNumberEditable(), true);

      // Date mode parameter, default 1. Mode 2 makes the date read-only, mode 3 caps it at today
      // and mode 4 makes today the earliest date; any other value leaves the picker open.
      Integer dateChangeMode = ParameterManager.getInteger(ParameterType.DocCreationDateChange,1);

      boolean isEditableDate = dateChangeMode != 2;

      DatePickerView mDatePicker = WizardHelper.addDatePickerViewControl(this, pagePanel1, 3, this._documentEntity, "IssueDate", getResources().getString(R.string.FDEIssueDateLabel), true, isEditableDate);

      if (dateChangeMode == 4){
        Date currentDate;

        // "Today" is the device clock except in the MobileTrader variant, which uses the
        // application's own current date.
        if(Variant.getVariant() != ApplicationVariant.MobileTrader)
          currentDate = new Date(System.currentTimeMillis());
        else
          currentDate = Application.getInstance().getApplication().getCurrentDate();

        mDatePicker.setMinDate(currentDate);
      }

      if (dateChangeMode == 3){
        Date currentDate;

        if(Variant.getVariant() != ApplicationVariant.MobileTrader)
          currentDate = new Date(System.currentTimeMillis());
        else
          currentDate = Application.getInstance().getApplication().getCurrentDate();

        mDatePicker.setMaxDate(currentDate);
      }

      // Every date change shows a date warning toast, with the variant passed through to the
      // service.
      mDatePicker.setOnSelectedChanged(() -> {
        boolean isMobileTrader = Variant.getVariant() == ApplicationVariant.MobileTrader;
        MessageService.showWarningDateToast(mDatePicker.getDate(), mDatePicker.getContext(), isMobileTrader);
      });

      DocRemarksService docRemarksService = new DocRemarksService(_documentEntity.getType());
      docRemarksService.createDocRemarksControl(
                                            this, pagePanel1, 4,
                                          _documentEntity, null);

      WizardHelper.addMultiLineTextBoxControl(this, pagePanel1, 4, this._documentEntity, "Remarks", getResources().getString(R.string.FDERemarksLabel), 3, false);

      // With ApplyCustomerRemarksToDocument set to 1, customer remarks are appended once. Example:
      // document "A" and customer "B" give "A\n-\nB", an empty document gives "-\nB", and nothing
      // changes when the text already contains "B". getRemarks must be non-null here.
      if (ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0) == 1){
        Customer customer = _documentEntity.getCustomer();
        if(customer != null && customer.getRemarks() != null && customer.getRemarks().length() > 0 && ! _documentEntity.getRemarks().contains(customer.getRemarks())) {
          String docRemarks = _documentEntity.getRemarks();
          if(docRemarks.length() > 0)
            docRemarks += "\n";
          docRemarks += "-\n" + customer.getRemarks();
          _documentEntity.setRemarks(docRemarks);
        }
      }

      // The panel must be created before addAttributesFiledsIfExist runs, since that method
      // appends to it.
      _addAttrsPanel = WizardHelper.createGroupPanel(_context);
      pagePanel1.addControl(_addAttrsPanel, new ControlLayoutInfo(4, null));
      addAttributesFiledsIfExist();

      // Left empty here; addSignatureComboBoxes fills it when the wizard leaves the details step.
      _signaturePanel = WizardHelper.createGroupPanel(_context);
      pagePanel1.addControl(_signaturePanel, new ControlLayoutInfo(5, null));

      stepBaseHeaderSteps.addControl(pagePanel1, new ControlLayoutInfo(1, null));
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    return stepBaseHeaderSteps;
  }

  /**
   * End step with no content and type End; the actual summary is shown by the separate window
   * opened from step 2.
   */
  private Step createFakeEndStep() {
    Step stepHeaderSteps = WizardHelper.createStep(this, getResources().getString(R.string.FDEStepEndTitle),
            getResources().getString(R.string.FDEStepEndTitle));
    try {
      stepHeaderSteps.setScrollingEnabled(false);

    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    return stepHeaderSteps;
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      // Runs on every resume, including the first one after onCreate, so lines returned by the
      // detail editor are picked up.
      RefreshList();
    } catch (Exception e) {
        ExceptionHandler.handleException(e);
    }
  }

  /**
   * Appends the detail lines that the detail editor stored under FinDetailDocumentEdit as
   * RefreshDocument elements, then redraws the list. Nothing happens when no such data is present.
   */
  private void RefreshList() throws Exception {
    WaproMobileApplication containerApplication = (WaproMobileApplication) getApplication();
    EntityData containerData = (EntityData) containerApplication
            .getContainerData(WindowType.FinDetailDocumentEdit.getValue());

    if (containerData != null) {
      Entity entityDet = new Entity(EntityType.RefreshDocument.getValue());

      for (IEntityElement item : containerData.getEntityElementList(entityDet)) {
        _documentEntity.addDetail((FinancialDocumentDetail) item);
      }

      _financialListExt.refreshDetailsList();
    }
  }

  /**
   * Creates the wizard and its save, end and switch listeners, wraps it in the wizard layout,
   * installs the toolbar and starts with the toolbar content hidden. It must run before the steps
   * are added.
   */
  private void initializeWizard() {
    _wizard = new Wizard(this);
    _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
    _wizard.setOnSaveClicked(_saveClicked);
    _wizard.setOnEndClicked(_endClicked);
    _wizard.setOnSwitchStep(_switchStep);
    LinearLayout lay = (LinearLayout) getLayoutInflater().inflate(R.layout.wizard, null);
    lay.addView(_wizard);
    setContentView(lay);
    Toolbar toolbar = (Toolbar) findViewById(R.id.wizard_toolbar);
    setSupportActionBar(toolbar);
    initToolbar(false);
  }

  /**
   * The toolbar content row is shown only for the details step. The button and price setup it
   * triggers is idempotent, so it can run on every visit.
   */
  private void initToolbar(boolean isVisible) {
    LinearLayout contentView = findViewById(R.id.contentView);

    if(isVisible) {
      contentView.setVisibility(View.VISIBLE);
      initToolbarNavigateButtons();
      initToolbarPriceInformation();
    } else {
      contentView.setVisibility(View.GONE);
    }
  }

  private void initToolbarPriceInformation() {
    if(bottomPanelButton != null) {
      LinearLayout priceView = findViewById(R.id.priceView);
      // The bar is added only once: a second addView of a view that already has a parent would
      // throw IllegalStateException.
      if (priceView.getChildCount() == 0) {
        priceView.addView(bottomPanelButton);
      }
    }
  }

  private void initToolbarNavigateButtons() {
    AppCompatImageButton btBack = findViewById(R.id.btn_back);
    // Each toolbar button gets its listener only once, however many times step 1 is entered.
    if (! btBack.hasOnClickListeners()) {
      btBack.setOnClickListener(view -> {
        try {
          _wizard.handlePrevClicked();
        } catch (Exception e) {
          ExceptionHandler.handleException(e);
        }
      });
    }

    AppCompatImageButton btNext = findViewById(R.id.btn_next);
    if (! btNext.hasOnClickListeners()) {
      btNext.setOnClickListener(view -> {
        try {
          _wizard.handleNextClicked();
        } catch (Exception e) {
          ExceptionHandler.handleException(e);
        }
      });
    }
  }

  /**
   * Save goes straight to onSaveClick, and the wizard's end action closes the screen without
   * saving.
   */
  private final OnSaveClicked _saveClicked = this::onSaveClick;

  private final OnEndClicked _endClicked = this::cancelWizard;

  /**
   * After every step change in either direction, updates the toolbar title and toggles the toolbar
   * content for the new step index.
   */
  private final OnSwitchStep _switchStep = new OnSwitchStep() {
    @Override
    public void previousStep() {
      int currentStep = _wizard.getCurrentStepIndex();
      changeToolBarTitle(currentStep);
      showOrHideToolBarContent(currentStep);
    }

    @Override
    public void nextStep() {
      int currentStep = _wizard.getCurrentStepIndex();
      changeToolBarTitle(currentStep);
      showOrHideToolBarContent(currentStep);
    }

    private void showOrHideToolBarContent(int currentStep) {
      // Only index 1, the details step, shows the toolbar's navigation buttons and amount bar.
      boolean isVisible = currentStep == 1;
      initToolbar(isVisible);
    }

    private void changeToolBarTitle(int currentStep) {
      // On the details step the title is blank and the subtitle shows the number of detail lines;
      // other steps show the window title and the step title.
      if(currentStep == 1){
        setTitle("");
        setSubtitle(""+_documentEntity.getDocumentDetailsListCount());
      } else {
        setTitle(_windowMainTitle);
        setSubtitle(_wizard.getCurrentStepTitle());
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    try {
      // Customer chooser result: a missing extra gives -1 and a null Intent leaves 0, so only a
      // positive id is applied, followed by the same remarks merge as the base header step.
      if(requestCode == CustomerChooseListener.CustomerChooseCode){
        if (resultCode != RESULT_OK)
          return;

        int customerId = 0;

        if (data != null)
          customerId = data.getIntExtra("CustomerId", -1);

        if (customerId > 0) {
          _documentEntity.setCustomerId(customerId);

          if (ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0) == 1){
            Customer customer = _documentEntity.getCustomer();
            if(customer != null && customer.getRemarks() != null && customer.getRemarks().length() > 0 && ! _documentEntity.getRemarks().contains(customer.getRemarks())) {
              String docRemarks = _documentEntity.getRemarks();
              if(docRemarks.length() > 0)
                docRemarks += "\n";
              docRemarks += "-\n" + customer.getRemarks();
              _documentEntity.setRemarks(docRemarks);
            }
          }
        }
      } else if (requestCode == FakeStepType.DOCUMENT_SUMMARY.getValue()) {
          // Summary result: the summary can ask to cancel through the cancelWizard extra;
          // otherwise the document is validated and saved.
          if (resultCode != RESULT_OK)
            return;

          boolean cancelWizard = false;

          if (data != null)
              cancelWizard = data.getBooleanExtra("cancelWizard", false);

          if (cancelWizard) {
              cancelWizard(false);
              return;
          } else {
              onSaveClick();
          }
      } else if (requestCode == FakeStepType.CUSTOMER_CONTACT.getValue()) {
          if (resultCode == RESULT_OK) {
              if (data != null) {
                  // The old editor is cancelled and the panel cleared before the signature
                  // controls are rebuilt with the new contact preselected. The rebuilt customer
                  // editor is then clicked.
                  int contactId = data.getIntExtra("contactId", -1);

                  _signatureEdit.handleCancelClick();

                  if (_signaturePanel != null)
                      _signaturePanel.removeAllViews();
                  addSignatureComboBoxes(contactId);
                  _signatureEdit.performClick();
              }
          }
      }
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  /**
   * The argument is not used; the wizard is cleared and the screen closes without saving.
   */
  private void cancelWizard(boolean cancelWizard) {
    _wizard.clear();
    finish();
  }

  private final View.OnClickListener _deleteClick = v -> {
    try {
        askForDelete();
    } catch (Exception e) {
        ExceptionHandler.handleException(e);
    }
  };

  /**
   * Confirmation dialog whose Yes button runs _deleteCustomerYesClick.
   */
  private void askForDelete() throws Exception {
      QuestionDialog mQuestionDialog = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
      String title = getResources().getString(R.string.FDEDocumentDeleteTitle);
      String txt = getResources().getString(R.string.FDEDocumentDeleteMessage);
      mQuestionDialog.showDialog(this, title, txt, _deleteCustomerYesClick, null);
  }

  /**
   * Validates the header, then saves and persists the document before closing. If validation
   * fails, the screen stays open and the entity's message is shown when it is non-empty.
   */
  private void onSaveClick() throws Exception {
      if (_documentEntity.validateDocHeader()) {
          _documentEntity.saveDocument();
          _documentEntity.persist();
          finish();
      } else {
          if (_documentEntity.getMessage().length() > 0) {
              showMessageDialog(WaproDictionary.WarningDialogTitle,
                      _documentEntity.getMessage(), null, WaproDictionary.BackButtonText, R.drawable.toast_warning_ico);
          }
      }
  }

  /**
   * Deletes and persists only when the entity allows deletion, then closes the screen; otherwise
   * it shows the entity's message. It returns true on every path, including after an exception.
   */
  private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {
    @Override
    public boolean onClick(View view) {
        try {
            if (_documentEntity.checkIfCanBeDeleted()) {
                _documentEntity.deleteDocument();
                _documentEntity.persist();
                finish();
            } else {
                if (_documentEntity.getMessage().length() > 0) {
                    showMessageDialog(WaproDictionary.WarningDialogTitle,
                            _documentEntity.getMessage(), null, WaproDictionary.BackButtonText, R.drawable.toast_warning_ico);
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return true;
    }
  };

  private final View.OnClickListener _onClickButtonNewContact = v -> {
      addCustomerContact();
  };

  /**
   * Close button of the creation-failure warning in onCreate: it finishes the activity, since no
   * wizard was built.
   */
  private final OnClickListener _blockEditListener = view -> {
      finish();
      return true;
  };

  /**
   * Opens the error list window for this document when the repository returns at least one error;
   * otherwise it shows a toast saying there are none.
   */
  private final View.OnClickListener _showErrorsClick = new View.OnClickListener() {
    @Override
    public void onClick(View arg0) {
      try {
        DocumentErrorRepository repository;

        repository = new DocumentErrorRepository(null);
        if (repository.getDocumentListError(_documentEntity.getFinDocId(), DocumentType.getType(_documentEntity.getType())).size() > 0) {

          WaproMobileApplication application = (WaproMobileApplication) getApplication();
          EntityData collection = new EntityData();

          Entity entActShow = new Entity(EntityType.Document.getValue());
          collection.setValue(entActShow, "DocumentId", _documentEntity.getFinDocId());
          collection.setValue(entActShow, "Type", _documentEntity.getType());

          application.addContainerData(WindowType.DocumentError.getValue(),
                  collection);
          application.startActivity(WindowType.DocumentError);
        } else {
          showToast(getResources().getString(R.string.FDEmessageNotError));
        }
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
  };

  private void confirmAcceptanceCash() throws Exception {
    showDialogConfirmAcceptanceCash();
  }

  /**
   * Builds the question text as a leading space, the question string, the bold formatted amount
   * with the currency text, then " ?". The Yes button lets the wizard leave the details step.
   */
  private void showDialogConfirmAcceptanceCash() throws Exception {
    if (_questionDialog == null) {
      _questionDialog = new QuestionDialog(WaproDictionary.YesButtonText, getResources().getString(R.string.NIE));
    }

    SpannableStringBuilder infoTextBuilder = new SpannableStringBuilder();

    SpannableString spannableQuestionText = new SpannableString(getResources().getString(R.string.FDEConfirmAcceptanceCashQuestion));
    infoTextBuilder.append(" ").append(spannableQuestionText);

    String valueCash = String.format("%s %s", ValueFormatter.getStringValue(_documentEntity.getAmount(), "C"), WaproDictionary.Currency);
    SpannableString spannableValueCash = new SpannableString(valueCash);
    spannableValueCash.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableValueCash.length(), 0);
    infoTextBuilder.append(spannableValueCash);

    infoTextBuilder.append(new SpannableString(" ?"));

    _questionDialog.showDialog(_context, WaproDictionary.WarningDialogTitle, infoTextBuilder, _acceptCashButtonListener, null);
  }

  /**
   * Advances the wizard from the details step that _switchToNextClicked held back for cash
   * receipts.
   */
  private final OnClickListener _acceptCashButtonListener = new OnClickListener() {
    @Override
    public boolean onClick(View view) throws Exception {
      _wizard.nextClicked();
      return true;
    }
  };
}
