/*
 * Drives a wizard that creates a new customer or edits an existing one, binding every control by
 * property name to a shared Customer entity and its attribute set. onCreate reads the customer ID
 * from the application's container data, then builds the base, address, optional trade and end
 * steps. Moving past the last editable step opens a summary card instead; its OK result, or the
 * save button, runs validateCustomer, which chains duplicate and NIP checks and dialogs before
 * saveCustomer, whose follow-up writes run on the database write executor. Ticking the GUS box
 * starts a chain of SOAP calls on successive worker threads (login, search by NIP, one full report
 * per unit, logout), and the parsed fields fill the form. The VIES box sends one checkVat request
 * and stores its verdict on the customer, and process-wide TLS trust is set up in onCreate before
 * either of these calls.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Replication.DBExecutor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeTextChangedListener;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.customer.CustomerStatus;
import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerVatGroupRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CountryRegionRepository;
import pl.zallatia.android.wapromobile.synchronize.OnWebServiceResponse;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Holds the entity, the wizard steps and all GUS session state as instance fields. The GUS worker
 * threads and the UI thread both read and write these fields, so the step order in proceed and the
 * poll in checkByNIP depend on them.
 */
public class CustomerEditActivity extends BaseEditActivity  {

    private static final int ConnectionTimeout = 60000;
    /**
     * Fixed labels for the email, homepage, NIP, PESEL and REGON fields; unlike the other labels
     * in this activity, they come from these constants and not from string resources.
     */
    private static final String EmailLabel = "email";
    private static final String HomePageLabel = "www";
    private static final String NipLabel = "NIP";
    private static final String NipText = "NIP";
    private static final String PeselLabel = "PESEL";
    private static final String PeselText = "PESEL";
    private static final String RegonLabel = "REGON";
    private static final int SocketTimeout = 60000;

    /**
     * Steps are kept for validation and layout. _stepTrade stays null when canShowPage refuses
     * access, and showFakeStepSummary allows for that by skipping its validation.
     */
    private Step _stepBaseInformation;
    private Step _stepAddress;
    private Step _stepTrade;
    private Step _stepEnd;

    private Wizard _wizard;

    /**
     * The entity every control is bound to by property name. It is found by ID when editing, or is
     * a freshly prepared instance when creating.
     */
    private Customer _customer;

    /**
     * _customerAttributes is the full attribute template that is shown in the form and later
     * persisted. _customerAttributesData holds only the values stored for an existing customer;
     * onCreate merges them into the template.
     */
    private CustomerAttributes _customerAttributes;
    private CustomerAttributes _customerAttributesData;

    /**
     * Set on the write executor once a new customer is persisted, then handed back to the caller
     * as the NewCustomerId extra in finish(boolean). It stays 0 when editing.
     */
    private int NewCustomerId = 0;
    /**
     * NIP handed over through the application when a customer is to be created from a NIP alone. A
     * non-empty value triggers the automatic name, classification and group in validateCustomer
     * and is emptied once used.
     */
    private String NewCustomerSetNIP = "";
    private MessageDialog _dialogCustomerInvalid = null;

    /**
     * Zero-based wizard index after which the summary card opens instead of the next step. The
     * value 2 is the trade step when it exists (base 0, address 1, trade 2); onCreate lowers it to
     * 1 when the trade step is left out.
     */
    private int LastWizardStep = 2;
    private CheckBox _checkBoxViesCheck = null;
    private ComboBox _comboBoxVatGroup = null;

    private CheckBox _checkBoxDownloadGUSData = null;
    private CheckBox _checkBoxIsRecipient = null;
    private CheckBox _checkBoxIsSupplier = null;

    /**
     * Values parsed from the latest GUS response by loadValues and by the report step. findValue
     * yields "" for a missing or empty tag, so the empty-string tests in loadGUSData treat "" as
     * absent.
     */
    private String _nazwa, _nip, _statusNip, _regon, _wojewodztwo, _powiat, _gmina, _miejscowosc, _miejscowoscPoczty, _kodPocztowy,
            _ulica, _nrNieruchomosci, _nrLokalu, _typ, _dataZakonczeniaDzialalnosci, _silosID,
            _dataRozpoczeciaDzialanosci;

    /**
     * Parallel arrays for the unit-choice combo: display names taken from each unit's Nazwa tag,
     * and 1-based positions that loadGUSMultidata maps back into _gusMultidata.
     */
    private String[] displayNameListGUSSection;

    private Integer[] valueListGUSSection;



    /**
     * XML namespaces for the GUS operation body and for the WS-Addressing header; DAT qualifies
     * the Nip search parameter.
     */
    private final String NS = "http://CIS/BIR/PUBL/2014/07";
    private final String WSA = "http://www.w3.org/2005/08/addressing";
    private final String DAT = "http://CIS/BIR/PUBL/2014/07/DataContract";
    private final String NSG = "http://CIS/BIR/2014/07";

    /**
     * Service address, which the gus.bir.url system property can override. prepareHeader also
     * writes it into the To header, so the transport and the header use the same value.
     */
    private final String EndpointURL = System.getProperty("gus.bir.url", "https://wyszukiwarkaregon.stat.gov.pl/wsBIR/UslugaBIRzewnPubl.svc");
    /**
     * Sent as pKluczUzytkownika in the Zaloguj request; the session ID returned for it is kept in
     * _sid.
     */
    private final String ProductionClientKey = "YOUR_GUS_BIR_USER_KEY";
    /**
     * Prefix of the WS-Addressing Action header. The current method name is appended to it, for
     * example the prefix followed by "Zaloguj".
     */
    private final String ActionURL = "http://CIS/BIR/PUBL/2014/07/IUslugaBIRzewnPubl/";
    /**
     * _sid carries the session between calls as the sid HTTP header and is nulled by the logout
     * step. The two response strings keep the raw XML of the search result and of the full report.
     */
    private String _sid = "", _gusResponseSzukajPodmiotu, _gusResponsePełnyRaport;
    /**
     * Multi-unit state: _gusMultisection is set when the search returns more than one dane
     * element, _gusMultidata holds one XML piece per unit, and _gusMiltidataIndex walks those
     * pieces during the report step. _gusErr records whether the last result checked by GUSerror
     * carried an ErrorCode.
     */
    private boolean _gusMultisection = false;
    private int _gusMiltidataIndex = 0;
    private String[] _gusMultidata;
    private boolean _gusErr = false;



    /**
     * Thread of the current SOAP step. Each doTask replaces it, and checkByNIP polls it from the
     * UI thread, hence volatile.
     */
    private volatile Thread _thread;
    /**
     * One envelope is reused across the whole GUS chain: prepareSoap rewrites its body and headers
     * for each method, and the logout step nulls it. setupEnvelope therefore has to run before
     * each new chain.
     */
    private SoapSerializationEnvelope _envelope;
    private SoapObject _actualResponse;
    /**
     * Name of the next GUS operation. It drives both prepareSoap and proceed, moving through
     * Zaloguj, DaneSzukajPodmioty, DanePobierzPelnyRaport and Wyloguj to Done.
     */
    private String _methodName;
    private Context _ctx;
    private ComboBox GUSSectionComboBox;
    private Panel baseGUSChoosePanel, baseInfoPanel;

    /**
     * Becomes false once onCreate finds a customer ID. Attribute controls then keep stored values
     * instead of defaults, and the trade step offers KSeF options instead of setting today's
     * dates.
     */
    private boolean _isNew = true;

    /**
     * Address and identity controls are kept so that GUS data can be written into them; setting
     * their text also updates the bound customer fields.
     */
    private TextBox _streetTextBox, _locumNumberTextBox;

    private ComboBox _regionComboBox;

    private TextBox _postalCodeTextBox, _textBoxShortName, _textBoxName, _cityTextBox;
    private TextBox _regonTextBox;
    private ComboBox countryCodeComboBox;
    /**
     * Assigned partway through createBaseInformationStep. The checkbox listeners that show toasts
     * with it run only after user interaction, by which time it is set.
     */
    private Context _context;

    /**
     * Returning false keeps the wizard where it is. At LastWizardStep the summary card opens in
     * place of the next step, and at any other index the wizard advances normally.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {
        @Override
        public boolean clicked() throws Exception {
            if (_wizard.getCurrentStepIndex() == LastWizardStep)
            {
                showFakeStepSummary();
                return false;
            }
            return true;
        }
    };

    private OnWebServiceResponse _onWebServiceResponse = new OnWebServiceResponse() {
        @Override
        public void onError(String message) throws Exception {
        }

        @Override
        public void onOk() throws Exception {
        }
    };

    /**
     * Validates the trade step first, unless it was never created. On success the customer and
     * attribute data go into the application container under the CustomerCard key, and the card
     * opens for a result that onActivityResult reads.
     */
    private void showFakeStepSummary() throws Exception
    {
        if (_stepTrade != null && !_stepTrade.validate()) {
            _wizard.validationError();
        }
        else {
            _wizard.setupSteps();

            EntityData entity = new EntityData();
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            WaproMobileApplication waproApplication = (WaproMobileApplication)getApplication();
            entity.addEntityElement(customerEntity, _customer);
            entity.addEntityElement(new Entity(EntityType.CustomerAttributes.getValue()), _customerAttributes);
            entity.setValue(customerEntity, "IsReview", false);
            entity.setValue(customerEntity, "Title", getResources().getString(R.string.StepEndTitle));
            // The card is told it shows the fourth of four steps (index 3), which matches the end
            // step's position.
            entity.setValue(customerEntity, "StepsCount", 4);
            entity.setValue(customerEntity, "CurrentStepIndex", 3);
            // StateNew tells the card whether the contact requirement is still unmet: a new
            // customer, no contact stored under ID -1, and CustomerContactNeeded equal to 1.
            // validateCustomer applies the same test before saving.
            entity.setValue(customerEntity, "StateNew", (_customer.getState() == EntityState.New &&
                    !hasCustomerContact(-1) &&
                    ParameterManager.getInteger(ParameterType.CustomerContactNeeded, 0) == 1));

            waproApplication.addContainerData(WindowType.CustomerCard.getValue(), entity);
            waproApplication.startActivityForResult(this, WindowType.CustomerCard, FakeStepType.CUSTOMER_SUMMARY.getValue());
        }
    }

    /**
     * The trade page is shown only with modify rights on the KKontrahenciDaneHandlowe access code;
     * onCreate uses this to decide whether to add the trade step.
     */
    private boolean canShowPage() throws Exception {
        AccessDefinitionRepository accDefRepo = new AccessDefinitionRepository(null);
        return accDefRepo.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, AccessRange.KModyfikacja, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Sets the default HTTPS socket factory before any GUS or VIES request can be made from
        // this screen.
        applyGusSslFix();

        setWindowTitle(getResources().getString(R.string.WizardTitleCustomer));

        initializeWizard();

        try {
            // The caller passes the customer to edit as the CustomerId value of a Customer entity
            // in the container data under the CustomerEdit key. Missing data or a null ID means a
            // new customer.
            EntityData entityData = (EntityData)((WaproMobileApplication)getApplication()).getContainerData(WindowType.CustomerEdit.getValue());
            Integer customerId = null;

            if (entityData != null)
                customerId = (Integer)entityData.getValue(new Entity(EntityType.Customer.getValue()), "CustomerId");

            if (customerId != null) {
                _isNew = false;
                _customer = Customer.find(customerId);
                _customerAttributesData = CustomerAttributes.find(customerId);

                // Starts from a template that lists every defined attribute, then overwrites each
                // entry whose attribute ID matches a stored value. For example, template IDs 1, 2,
                // 3 with stored values for 2 and 3 give the default for 1 and the stored values
                // for 2 and 3. Stored values with no template match are dropped.
                _customerAttributes = CustomerAttributes.prepareNew();

                if (!_customerAttributesData.getAttrValueList().isEmpty()){
                    for (int i = 0; i < _customerAttributesData.getSize(); i++) {
                        AttributeValue newAttributeValue = _customerAttributesData.getAttributeValueObj(i);
                        List<AttributeValue> attributeValueList = _customerAttributes.getAttrValueList();
                        for (int ii = 0; ii < attributeValueList.size(); ii++) {
                            if (Objects.equals(attributeValueList.get(ii).getAttributeId(), newAttributeValue.getAttributeId())) {
                                attributeValueList.set(ii, newAttributeValue);
                                break;
                            }
                        }
                    }
                }

            }else{
                _customer = new Customer();
                _customerAttributes = CustomerAttributes.prepareNew();
                _customer.prepareNew();

                // A non-empty NIP from the application means the customer is to be created from
                // that NIP alone. It is emptied in the application so it is consumed once, and the
                // save checks run at once, before any step is built.
                NewCustomerSetNIP = ((WaproMobileApplication) getApplication()).NewCustomerNip;
                if (!NewCustomerSetNIP.isEmpty()) {
                    ((WaproMobileApplication) getApplication()).NewCustomerNip = "";
                    validateCustomer();
                }
            }

            // Steps get layout positions 1 to 4. Without access the trade step is left out, and
            // LastWizardStep then points at the address step.
            _stepBaseInformation = createBaseInformationStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));

            _stepAddress = createAddressStep();
            _wizard.addControl(_stepAddress, new ControlLayoutInfo(2, null));

            if (canShowPage())
            {
                _stepTrade = createTradeStep();
                _wizard.addControl(_stepTrade, new ControlLayoutInfo(3, null));
            }
            else
                LastWizardStep = 1;

            _stepEnd = createEndStep();
            _stepEnd.setStepType(StepType.End);
            _wizard.addControl(_stepEnd, new ControlLayoutInfo(4, null));

            // This hook is what opens the summary card at LastWizardStep; afterInitialize and the
            // focus request come only after every step has been added.
            _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
            _wizard.afterInitialize();
            _wizard.requestFocus();
        }
        catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * The wizard's save button runs the same check chain as confirming the summary card.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            validateCustomer();
        }
    };

    /**
     * Leaving the wizard closes the activity first, then calls the deleteZero methods of the
     * delivery-address and contact repositories on the UI thread.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean saved) throws Exception {
            cancelWizard(false);

            DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
            deliveryAddressRepository.deleteZeroDAs();
            CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
            customerContactRepository.deleteZeroCCs();
        }
    };

    /**
     * Wraps the wizard in a full-screen vertical layout and registers the save and end hooks. It
     * must run before onCreate adds steps, because they are added to _wizard.
     */
    private void initializeWizard() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(CustomerEditActivity.this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        layout.addView(_wizard);
        setContentView(layout);
    }

    /**
     * Clears the wizard before finishing the activity.
     */
    private void cancelWizard(boolean logout) {
        _wizard.clear();
        finish();
    }

    /**
     * Builds the first page: a hidden GUS unit-choice panel at the top, the identity panel,
     * remarks, a JST link and optional attribute fields. Each control is bound by name to a
     * property of _customer or of an attribute element. An exception goes to ExceptionHandler, and
     * the step is returned with whatever was added before it.
     */
    private Step createBaseInformationStep() {
        Step step = WizardHelper.createStep(this,
                getResources().getString(R.string.StepBaseInformationTitleCustomer),
                getResources().getString(R.string.StepBaseInformationTitleCustomer));

        try {

            Panel parentPageGroupPanel = WizardHelper.createPagePanel(this);
            // The GUS lookup is on unless the RegonCustomerIntegration parameter holds a value
            // other than 1. The flag decides whether the download checkbox is visible and when the
            // NIP box is added.
            boolean GUS = ParameterManager.getInteger(ParameterType.RegonCustomerIntegration, 1) == 1;

            step.setFocusable(false);
            step.setFocusableInTouchMode(true);

            // Filled and shown by initGusCombo only when a NIP matches several units;
            // clearGUSMultidata hides it again.
            baseGUSChoosePanel = WizardHelper.createGroupPanel(this);
            parentPageGroupPanel.addControl(baseGUSChoosePanel, new ControlLayoutInfo(1, null));
            baseGUSChoosePanel.setVisible(false);

            baseInfoPanel = WizardHelper.createGroupPanel(this);

            // The NIP box is placed at position 1 either way; the flag only decides whether it is
            // added before or after the GUS checkbox.
            if (GUS) {
                WizardHelper.addTextBoxControl(this, baseInfoPanel, 1, _customer,
                        "Nip", NipLabel, false, true, true).setKeyboardType(KeyboardType.Numeric);
            }
            _checkBoxDownloadGUSData = WizardHelper.addAdditionalCheckBoxControl(this, baseInfoPanel, 2, getResources().getString(R.string.getGusData));
            _checkBoxDownloadGUSData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Ticking the box needs a NIP and an NIPL of exactly 10 characters; a
                    // 9-character value, for example, gets a toast and the box unticks. A valid
                    // value starts the GUS chain through checkByNIP. Unticking clears all GUS data
                    // from the form.
                    if (isChecked) {
                        if (_customer.getNip() == null || Objects.equals(_customer.getNip(), "")) {
                            Toast.makeText(_context, getResources().getString(R.string.BrakNIP), Toast.LENGTH_LONG).show();
                            _checkBoxDownloadGUSData.setChecked(false);
                        }
                        else if (_customer.getNipl().length() != 10) {
                            Toast.makeText(_context, getResources().getString(R.string.WrongNipLength), Toast.LENGTH_LONG).show();
                            _checkBoxDownloadGUSData.setChecked(false);
                        }
                        else
                            try {
                                checkByNIP(_customer.getNipl());
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                    }
                    else
                        try {
                            clearGUSMultidata();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                }
            });
            _checkBoxDownloadGUSData.setVisible(GUS);

            _textBoxShortName = WizardHelper.addTextBoxControl(this, baseInfoPanel, 3, _customer,
                    "Name", getResources().getString(R.string.NameLabel), true, true, true);
            _textBoxShortName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // When the short name loses focus on a customer in status CustomerNew whose
                    // full name is empty, the full name is copied from the short name.
                    if (hasFocus == false) {

                        if ((_customer.getStatus().equals(CustomerStatus.CustomerNew.getValue())) &&
                                (_customer.getFullName() == null || _customer.getFullName().length() == 0)) {
                            try {
                                if (_customer.getName() != null) {
                                    _customer.setFullName(_customer.getName());
                                }
                            } catch (Exception e) {
                                ExceptionHandler.handleException(e);
                            }
                        }
                    }
                }
            });
            _textBoxName = WizardHelper.addTextBoxControl(this, baseInfoPanel, 5, _customer,
                    "FullName", getResources().getString(R.string.FullNameLabel), true, true, true);
            WizardHelper.addRepositoryComboBoxControl(this, baseInfoPanel, 6, _customer,
                    "ClassificationId", RepositoryType.CustomerClassificationList,
                    getResources().getString(R.string.ClassificationLabel), "Name", "ClassificationId",
                    true, null, true);
            if (!GUS) {
                WizardHelper.addTextBoxControl(this, baseInfoPanel, 1, _customer,
                        "Nip", NipLabel, false, true, true).setKeyboardType(KeyboardType.Numeric);
            }
            WizardHelper.addTextBoxControl(this, baseInfoPanel, 7, _customer,
                    "Pesel", PeselLabel, false, true, true).setKeyboardType(KeyboardType.Numeric);
            _regonTextBox = WizardHelper.addTextBoxControl(this, baseInfoPanel, 8, _customer,
                    "Regon", RegonLabel, false, true, true);
            _regonTextBox.setKeyboardType(KeyboardType.Numeric);

            // Codes and ids are parallel arrays: entry k of the 33 codes is paired with id k.
            String[] codes = new String[]{
                    "PL - Polska","AT - Austria",
                    "BE - Belgia","BG - Bulgaria","BR - Bulgaria_BR","HR - Chorwacja","CY - Cypr","CZ - Czechy",
                    "DK - Dania","EE - Estonia", "FI - Finlandia",
                    "FR - Francja","GR - Grecja","EL - Grecja_EL","ES - Hiszpania","NL - Holandia",
                    "IE - Irlandia", "JAP - Japonia","LT - Litwa","LU - Luksemburg","LV - Łotwa","MT - Malta",
                    "DE - Niemcy","PT - Portugalia","RO - Rumunia","SK - Slowacja","SI - Slowienia",
                    "SE - Szwecja","EU - Unia Europejska","USA","HU - Węgry","GB - Wielka Brytania",
                    "IT - Włochy"};

            Integer[] ids = new Integer[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16
                    ,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32};

            countryCodeComboBox = WizardHelper.addComboBoxControl(this, baseInfoPanel, 9, _customer,
                    "CountryCode", getResources().getString(R.string.CCode), codes, ids, false, true, true);
            if (_customer.getStatus() == DocumentStatus.KNew.getValue()
                    || _customer.getCountryCode() == null || _customer.getCountryCode().equals(""))
            {
                // Cleared after the selection, the combo hands null to the customer, which keeps
                // its default "PL". A stored code is left as it is.
                countryCodeComboBox.setSelectedObject(0);
                countryCodeComboBox.clear();
            }

            _context = this;

            // The recipient and supplier boxes are kept so that the caller's request flags can
            // force them, and so that the trade step can tie the KSeF date pickers to them.
            _checkBoxIsRecipient = WizardHelper.addCheckBoxControl(this, baseInfoPanel, 10,  _customer,
                    "isRecipient",
                    getResources().getString(R.string.RecipientLabel));

            _checkBoxIsSupplier = WizardHelper.addCheckBoxControl(this, baseInfoPanel, 11,  _customer,
                    "isSupplier",
                    getResources().getString(R.string.SupplierLabel));

            _checkBoxViesCheck = WizardHelper.addAdditionalCheckBoxControl(this, baseInfoPanel, 12,  getResources().getString(R.string.UECustomer));
            _checkBoxViesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // VIES needs both a NIP and a country code. The request runs on a worker
                    // thread and writes its verdict to the customer, so ticking does not wait for
                    // it. If either value is missing, a toast names the first missing one and the
                    // box unticks.
                    if (isChecked) {

                        if (_customer.getNip() != null && !Objects.equals(_customer.getNip(), "") && _customer.getCountryCode() != null && !Objects.equals(_customer.getCountryCode(), "")) {
                            createSoapRequestWithWSDLForVies(_customer.getNipl(), _customer.getCountryCode());
                            _checkBoxViesCheck.setHardEnabled(true);
                        }
                        else {

                            if (_customer.getNip() == null || Objects.equals(_customer.getNip(), ""))
                                Toast.makeText(_context, getResources().getString(R.string.BrakNIP), Toast.LENGTH_LONG).show();
                            else if (_customer.getCountryCode() == null || Objects.equals(_customer.getCountryCode(), ""))
                                Toast.makeText(_context, getResources().getString(R.string.NoCountryCode), Toast.LENGTH_LONG).show();

                            _checkBoxViesCheck.setChecked(false);
                        }
                    }
                }
            });

            WizardHelper.addRepositoryComboBoxControl(this, baseInfoPanel, 13, _customer,
                    "GroupId", RepositoryType.CustomerGroupList,
                    getResources().getString(R.string.GroupLabel), "Name", "GroupId",
                    true, null, true);

            WizardHelper.addCheckBoxControl(this, baseInfoPanel, 14,  _customer,
                    "IsVatGroup",
                    getResources().getString(R.string.IsVatGroupLabel));

            // TaxPayer stores 0 for PESEL and 1 for NIP.
            String[] names = new String[] { "PESEL", "NIP"};
            Integer[] values = new Integer[] {0, 1};
            WizardHelper.addComboBoxControl(this, baseInfoPanel, 15, _customer,
                    "TaxPayer", getResources().getString(R.string.TaxPayerLabel), names, values, true);


            // One-shot request flags set by the caller. Each is cleared when used, and the
            // matching box is ticked and locked so the new customer keeps that role.
            if (((WaproMobileApplication)getApplication()).RequestRecipient == true) {
                ((WaproMobileApplication)getApplication()).RequestRecipient = false;
                _checkBoxIsRecipient.setChecked(true);
                _checkBoxIsRecipient.setEnabled(false);
                _customer.setisRecipient(true);
            }
            if (((WaproMobileApplication)getApplication()).RequestSupplier == true) {
                ((WaproMobileApplication)getApplication()).RequestSupplier = false;
                _checkBoxIsSupplier.setChecked(true);
                _checkBoxIsSupplier.setEnabled(false);
                _customer.setisSupplier(true);
            }

            WizardHelper.addRepositoryComboBoxControl(this, baseInfoPanel, 16, _customer,
                    "RouteKindId", RepositoryType.RouteKindList,
                    getResources().getString(R.string.RouteKindLabel), "RouteName", "RouteKindId",
                    true, null, true).setEnableClear(false);

            // Layout positions order the panels: 1 is the GUS choice, 2 the identity panel, 3 the
            // remarks label, and 4 the remarks, the JST label and the JST panel. Positions 5 and 6
            // hold the attributes.
            parentPageGroupPanel.addControl(baseInfoPanel, new ControlLayoutInfo(2, null));

            parentPageGroupPanel.addControl(WizardHelper.createGroupLabel(this, getResources().getString(R.string.LabelRemarksTitle)), new ControlLayoutInfo(3, null));
            Panel infoPanel = WizardHelper.createGroupPanel(this);
            WizardHelper.addTextBoxControl(this, infoPanel, 1, _customer, "DistinguishFeat",
                    getResources().getString(R.string.DistinguishFeatureLabel), false, true, true);
            WizardHelper.addMultiLineTextBoxControl(this, infoPanel, 2, _customer, "Remarks", getResources().getString(R.string.RemarksLabel), 3, false);
            WizardHelper.addCheckBoxControl(this, infoPanel, 3, _customer, "isShowWarning",
                    getResources().getString(R.string.ShowWarningLabel));
            WizardHelper.addMultiLineTextBoxControl(this, infoPanel, 4, _customer, "Warning", getResources().getString(R.string.WarningLabel), 3, false);
            // A hidden multi-line box bound to the Add property keeps that value in the form
            // without showing it.
            WizardHelper.addMultiLineTextBoxControl(this, infoPanel, 5, _customer, "Add", "", 1, false).setVisibility(View.GONE);

            parentPageGroupPanel.addControl(infoPanel, new ControlLayoutInfo(4, null));

            parentPageGroupPanel.addControl(WizardHelper.createGroupLabel(this, getResources().getString(R.string.JST)), new ControlLayoutInfo(4, null));
            Panel jstInfoPanel = WizardHelper.createGroupPanel(this);

            parentPageGroupPanel.addControl(jstInfoPanel, new ControlLayoutInfo(4, null));
            ComboBox IdJstComboBox = WizardHelper.addRepositoryComboBoxControl(this, jstInfoPanel, 1, _customer,
                    "IdCustomerJst", RepositoryType.CustomerList,
                    getResources().getString(R.string.LabelJSTTitle), "Name", "CustomerId",
                    false, null, true);
            // A customer cannot be its own JST: choosing its own ID clears both the entity field
            // and the combo and shows a toast. A null selection is accepted.
            IdJstComboBox.addOnSelectedChanged(() -> {
                Integer idJST = (Integer) IdJstComboBox.getSelectedValue();
                if (!(idJST == null) && idJST.equals(_customer.getCustomerId()))
                {
                    Toast.makeText(CustomerEditActivity.this,
                            getResources().getString(R.string.JSTSameCustomerError), Toast.LENGTH_LONG).show();
                    _customer.setIdCustomerJst(null);
                    IdJstComboBox.setSelectedValue(null);
                }
            });

            // Attribute fields appear only when the template has entries; the attribute set is
            // attached to the customer before any control is bound.
            if (_customerAttributes != null && _customerAttributes.getSize() > 0)
            {
                _customer.setCustomerAttrs(_customerAttributes);

                Panel addFieldsPanel = null;
                String label = null;
                BasePersistanceEntityElement attributeObj = null;
                for (int i = 0; i < _customerAttributes.getSize(); i++)
                {
                    // An attribute without a name is labelled from its sequence, so sequence 4
                    // gives "Pole4".
                    label = _customerAttributes.getName(i);
                    if (label == null)
                        label = "Pole" + _customerAttributes.getSequence(i);

                    AttributeType type = _customerAttributes.getAttributeType(i);
                    attributeObj = _customerAttributes.getEntityElement(i);

                    TextBox cntrl = null;
                    DatePickerView datePickerView = null;
                    boolean isEditable = _customerAttributes.getIsEditable(i);

                    // Hidden entries still reach the cntrl block below, but with cntrl null that
                    // block does nothing.
                    if (canShowItem(_customerAttributes.getSequence(i)))
                    {
                        // The attributes label and panel are created on the first visible
                        // attribute only, so a set whose entries are all hidden adds no empty
                        // section.
                        if (addFieldsPanel == null) {
                            parentPageGroupPanel.addControl(WizardHelper.createGroupLabel(this, getResources().getString(R.string.AddField)), new ControlLayoutInfo(5, null));
                            addFieldsPanel = WizardHelper.createGroupPanel(this);
                            parentPageGroupPanel.addControl(addFieldsPanel, new ControlLayoutInfo(6, null));
                        }

                        // A dictionary ID above zero overrides the declared type, and the field
                        // becomes a choice from that dictionary.
                        if (_customerAttributes.getDictId(i) != null && Integer.parseInt(_customerAttributes.getDictId(i)) > 0) {
                            type = AttributeType.Choice;
                        }

                        switch (type) {
                            // Combo values are the dictionary entries' detail IDs, and the default
                            // is matched by entry name: entries A(7) and B(9) with default B
                            // select 9 for a new customer. An empty dictionary adds no control. A
                            // combo that ends up holding a value is locked when the attribute is
                            // not editable.
                            case Choice: {
                                AttributeDetailRepository _repository = new AttributeDetailRepository(null);
                                List<AttributeDetail> listAttributes = _repository.getAttributeDetailList(new EntityIdentity("DictId", _customerAttributes.getDictId(i)));
                                if (!listAttributes.isEmpty()) {
                                    List<String> listValues = new ArrayList<String>();
                                    List<Integer> attributeIds = new ArrayList<Integer>();

                                    int index = 0;
                                    int defaultIndex = 0;

                                    for (AttributeDetail detail : listAttributes) {
                                        listValues.add(detail.getName());
                                        attributeIds.add(detail.getAttributeDetailId());
                                        if (detail.getName().equals(_customerAttributes.getDefValue(i)))
                                            defaultIndex = index;
                                        index++;
                                    }
                                    String[] arrListValues = listValues.toArray(new String[0]);
                                    Integer[] arrattributeIds = attributeIds.toArray(new Integer[0]);
                                    ComboBox comboBoxValue = WizardHelper.addComboBoxControl(this, addFieldsPanel, i + 1, attributeObj,
                                            "Value", label, arrListValues, arrattributeIds, _customerAttributes.getIsRequired(i),
                                            true, true);
                                    if (_isNew && !attributeIds.isEmpty())
                                        comboBoxValue.setSelectedValue(attributeIds.get(defaultIndex));
                                    String valueString = comboBoxValue.getSelectedValueString();
                                    if (valueString != null && !valueString.isEmpty()) {
                                        comboBoxValue.setEnabled(isEditable);
                                    }
                                }
                                break;
                            }
                            // There is no break here: Date falls through to the text handling, so
                            // a date attribute becomes a text box that opens this picker on click,
                            // wired up after the switch.
                            case Date:
                                datePickerView = new DatePickerView(this);
                                datePickerView.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                datePickerView.setDialogMode(true);
                                datePickerView.setLabelText(label);
                                datePickerView.setShouldZeroTime(true);
                                // Data jest wpisywana w polu tekstowym tak jak pozostałe proste typy
                            case Hyperlink:
                            case Integer:
                            case Real:
                            case Text:
                                // A pipe-separated value list turns the field into a combo whose
                                // values are positions. For example, "A|B|C" with default "B"
                                // gives values 0, 1, 2 and preselects 1 for a new customer.
                                if (_customerAttributes.getListValues(i) != null && !_customerAttributes.getListValues(i).isEmpty()) {
                                    List<String> listValues = new ArrayList<String>();
                                    List<Integer> index = new ArrayList<Integer>();

                                    int j = 0;
                                    int defaultIndex = 0;

                                    for (String it : _customerAttributes.getListValues(i).split("\\|"))
                                    {
                                        listValues.add(it);
                                        index.add(j);
                                        if (it.equals(_customerAttributes.getDefValue(i)))
                                            defaultIndex = j;
                                        j++;
                                    }
                                    String[] arrListValues = listValues.toArray(new String[0]);
                                    Integer[] arrIndex = index.toArray(new Integer[0]);
                                    ComboBox comboBoxValue = WizardHelper.addComboBoxControl(this, addFieldsPanel, i + 1, attributeObj,
                                            "Value", label, arrListValues, arrIndex, _customerAttributes.getIsRequired(i),
                                            true, true);
                                    if (_isNew && !index.isEmpty())
                                        comboBoxValue.setSelectedValue(index.get(defaultIndex));
                                    String valueString = comboBoxValue.getSelectedValueString();
                                    if (valueString != null && !valueString.isEmpty()) {
                                        comboBoxValue.setEnabled(isEditable);
                                    }
                                }
                                else {
                                    // Without a list, a text box holds the value. Its tag records
                                    // the attribute type, and a new customer gets the declared
                                    // default.
                                    cntrl = WizardHelper.addTextBoxControl(this, addFieldsPanel, i + 1, attributeObj,
                                            "Value", label, _customerAttributes.getIsRequired(i),
                                            true, true);
                                    cntrl.setTag(type);
                                    if (_isNew)
                                        cntrl.setText(_customerAttributes.getDefValue(i));
                                    String textBoxValue = cntrl.getTextValue();
                                    if (textBoxValue != null && !textBoxValue.isEmpty())
                                        cntrl.setEnabled(isEditable);
                                }
                                break;
                        }
                    }
                    // Post-processing applies only to the plain text-box path; combos leave cntrl
                    // null and skip it. Here editability is set whether or not the box holds text.
                    if (cntrl != null ){
                        cntrl.setEnabled(isEditable);
                        if (type == AttributeType.Integer) {

                            // For Integer fields, the first digit run in the mask caps the length:
                            // "N(5)" gives 5, and a mask without digits keeps 8. A mask of one
                            // character adds no filter.
                            cntrl.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            String mask = _customerAttributes.getMask(i);

                            if (mask != null && mask.length() > 1) {
                                Pattern digitPattern = Pattern.compile("\\d+");
                                Matcher matcher = digitPattern.matcher(mask);
                                int maxLength = 8;
                                if (matcher.find()) {
                                    maxLength = Integer.parseInt(matcher.group());
                                }
                                int finalMaxLength = maxLength;
                                cntrl.setFilters(new InputFilter[] {
                                        new InputFilter() {
                                            @Override
                                            public CharSequence filter(CharSequence source, int start, int end,
                                                                       Spanned dest, int dstart, int dend)
                                            {
                                                // The filter rebuilds the text as it would be after
                                                // the edit, then returns "" to reject the edit or
                                                // null to accept it. With a cap of 3, appending "34"
                                                // to "12" is refused, and typing "7" after "0" is
                                                // refused as a leading zero. A minus sign does not
                                                // pass the digits-only test.
                                                String input = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());

                                                if (!input.matches("\\d*"))
                                                    return ""; // Zwraca "" aby je zablokować

                                                // Jeśli pierwszy znak to "0" i ciąg jest dłuższy niż 1, nie pozwalamy na wprowadzenie zera
                                                if (input.startsWith("0") && input.length() > 1)
                                                    return ""; // Blokuje wprowadzenie liczb zaczynających się od 0 (np. "001", "002")

                                                // Jeśli długość wejściowego stringa przekracza maxLength, nie pozwalamy na wprowadzenie
                                                if (input.length() > finalMaxLength)
                                                    return ""; // Blokuje, jeśli przekracza maksymalną długość

                                                return null; // Zezwala na wprowadzenie
                                            }
                                        }
                                });
                            }
                        }else if (type == AttributeType.Text) {
                            String mask = _customerAttributes.getMask(i);

                            if (mask != null && mask.length() > 1) {
                                // Wyciąganie wartości maksymalnej liczby znaków z maski
                                String maxChars = mask.replaceAll("[^0-9]", ""); // Usunięcie wszystkiego oprócz cyfr
                                // Every digit in the mask is concatenated: "X(10)" gives 10, but
                                // "9.2" gives 92. A mask with no digits gets no filter.
                                if (!maxChars.isEmpty()) {
                                int maxLength = Integer.parseInt(maxChars); // Konwersja na liczbę całkowitą

                                // Ustawienie filtra, który ogranicza liczbę wprowadzanych znaków
                                cntrl.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
                                }
                            }
                        }else if (type == AttributeType.Real) {

                            // For Real fields, the mask's first two digit runs, separated by a
                            // non-digit, give the whole and decimal lengths: "10,3" gives 10 and
                            // 3. Otherwise 14 and 2 apply.
                            cntrl.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            String mask = _customerAttributes.getMask(i);

                            if (mask != null && mask.length() > 1) {
                                Pattern digitPattern = Pattern.compile("(\\d+)\\D+(\\d+)"); // Dopasowuje liczby przed i po przecinku/kropce
                                Matcher matcher = digitPattern.matcher(mask);

                                int maxWholeNumberLength = 14;
                                int maxDecimalPartLength = 2;

                                if (matcher.find() && matcher.group(1) != null && matcher.group(2) != null) {
                                    maxWholeNumberLength = Integer.parseInt(matcher.group(1));
                                    maxDecimalPartLength = Integer.parseInt(matcher.group(2));
                                }

                                int finalMaxWholeNumberLength = maxWholeNumberLength;
                                int finalMaxDecimalPartLength = maxDecimalPartLength;
                                cntrl.setFilters(new InputFilter[] {
                                        new InputFilter() {
                                            @Override
                                            public CharSequence filter(CharSequence source, int start, int end,
                                                                       Spanned dest, int dstart, int dend)
                                            {
                                                // Only a dot is accepted as the separator. With
                                                // limits 14 and 2, "12.50" passes, while "12.505"
                                                // and "12,5" are refused. Empty text is accepted so
                                                // the field can be cleared.
                                                String input = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());

                                                if (input.isEmpty()) return null;

                                                // Dopuszczamy liczby z kropką jako separatorem dziesiętnym
                                                if (!input.matches("\\d*(\\.\\d*)?"))
                                                    return "";

                                                String[] parts = input.split("\\.");
                                                if (parts[0].length() > finalMaxWholeNumberLength) // Sprawdzenie części całkowitej
                                                    return "";

                                                if (parts.length > 1 && parts[1].length() > finalMaxDecimalPartLength) // Sprawdzenie miejsc po przecinku
                                                    return "";

                                                return null; // Zezwala na wprowadzenie
                                            }
                                        }
                                });
                            }
                        }else if (type == AttributeType.Date){
                            // Date fields are not typed into: a click opens the picker through
                            // AttributeTextChangedListener, which links the box to the picker
                            // built in the switch.
                            cntrl.setFocusable(false);
                            cntrl.setFocusableInTouchMode(false);
                            cntrl.setRequired(_customerAttributes.getIsRequired(i));

                            cntrl.setOnClickListener(new AttributeTextChangedListener(cntrl, datePickerView));

                            // A new customer gets the default as a day count converted by
                            // formatDate; a default that is not an integer leaves the box as it
                            // was.
                            if (_isNew)
                            try {
                                cntrl.setText(formatDate(Integer.parseInt(_customerAttributes.getDefValue(i))));
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }

            step.addControl(parentPageGroupPanel, new ControlLayoutInfo(1, null));

        }
        catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return step;
    }

    /**
     * Attribute sequences 1 to 10 map to access code 100 plus the sequence, checked with the
     * modify range; sequence 3, for example, checks code 103. Any other sequence is hidden.
     */
    private boolean canShowItem(int idx) throws Exception
    {
        if (idx < 1 || idx > 10)
            return false;

        AccessCode ac = AccessCode.getType(100 + idx);
        AccessDefinitionRepository accDefRepo = new AccessDefinitionRepository(null);
        return accDefRepo.CheckAccessDefinition(ac, AccessRange.KModyfikacja, null, null);
    }

    /**
     * Converts a stored day count: the count minus the constant 81951 is added as days to a fixed
     * reference day, so 81951 yields that day and 81952 the day after. The time of day comes from
     * the current clock, because only the date fields are set.
     */
    public Date convertFromCustomDays(int customDays) {
        // Ustalanie daty referencyjnej: 13 maja 2025
        Calendar referenceDate = Calendar.getInstance();
        referenceDate.set(2025, Calendar.MAY, 13);

        // Obliczanie daty na podstawie liczby dni
        int daysDifference = customDays - 81951;
        Calendar targetDate = (Calendar) referenceDate.clone();
        targetDate.add(Calendar.DAY_OF_YEAR, daysDifference);

        // Zwrócenie daty jako obiektu Date
        return targetDate.getTime();
    }

    /**
     * Formats the converted day as yyyy-MM-dd using the default locale and time zone.
     */
    public String formatDate(int customDays) {
        Date date = convertFromCustomDays(customDays); // Wywołanie funkcji wcześniej opisanej
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * Builds the address page. The city, postal code, street, locum and region controls are kept
     * in fields because loadGUSData and clearGUSData write into them.
     */
    private Step createAddressStep() {
        Step step = WizardHelper.createStep(this, getResources().getString(R.string.StepAddressTitle),
                getResources().getString(R.string.StepAddressTitle));

        try {
            Panel addressGroupPanel = WizardHelper.createGroupPanel(this);

            _cityTextBox = WizardHelper.addTextBoxControl(this, addressGroupPanel, 1, _customer,
                    "City", getResources().getString(R.string.CityLabel), false, true, true);
            _postalCodeTextBox = WizardHelper.addTextBoxControl(this, addressGroupPanel, 2, _customer,
                    "PostalCode", getResources().getString(R.string.PostalCodeLabel), false, true, true);
            _postalCodeTextBox.setKeyboardType(KeyboardType.Numeric);
            _streetTextBox = WizardHelper.addTextBoxControl(this, addressGroupPanel, 3, _customer,
                    "Street", getResources().getString(R.string.StreetLabel), false, true, true);
            _locumNumberTextBox = WizardHelper.addTextBoxControl(this, addressGroupPanel, 4, _customer,
                    "LocumNumber", getResources().getString(R.string.LocumNumberLabel), false, true, false);
            // Region combo values are RegionId values; GUS data selects one by looking up the
            // Wojewodztwo name in CountryRegionRepository.
            _regionComboBox = WizardHelper.addRepositoryComboBoxControl(this, addressGroupPanel, 5, _customer,
                    "RegionId", RepositoryType.CountryRegion,
                    getResources().getString(R.string.RegionLabel), "Name", "RegionId", true, null, true);
            WizardHelper.addTextBoxControl(this, addressGroupPanel, 6, _customer,
                    "PhoneNumber", getResources().getString(R.string.ColumnPhoneNoName), false, true, false).setKeyboardType(KeyboardType.Phone);
            WizardHelper.addTextBoxControl(this, addressGroupPanel, 7, _customer,
                    "Email", EmailLabel, false, true, false).setKeyboardType(KeyboardType.Email);
            WizardHelper.addTextBoxControl(this, addressGroupPanel, 8, _customer,
                    "Homepage", HomePageLabel, false, true, false).setKeyboardType(KeyboardType.Url);
            step.addControl(addressGroupPanel, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return step;
    }

    /**
     * Builds the trade page from payer and payment terms, split payment and excise options, the
     * sale blockade, KSeF dates and options, and GPSR flags, all bound to _customer.
     */
    private Step createTradeStep() {
        Step step = WizardHelper.createStep(this, getResources().getString(R.string.StepTradeTitle),
                getResources().getString(R.string.StepTradeTitle));

        try {
            Panel parentPageTradePanel = WizardHelper.createPagePanel(this);

            Panel payerPanel = WizardHelper.createGroupPanel(this);
            // controls and fields are parallel lists: each filter control narrows the payer list
            // by the field at the same position, so the group filter uses GroupId. The list is
            // sorted by name, ascending.
            List<IControl> controls = new ArrayList<>();
            List<String> fields = new ArrayList<>();
            controls.add(BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerClassificationList,
                    getResources().getString(R.string.FilterCustomerClassificationLabel), "Name", "ClassificationId"));
            fields.add("ClassificationId");
            controls.add(BusinessFilterFactory.createCustomerTypeFilter(this,
                    getResources().getString(R.string.FilterCustomerTypeLabel), "Name", "CustomerTypeId"));
            fields.add("CustomerTypeId");
            controls.add(BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerGroupList,
                    getResources().getString(R.string.FilterCustomerGroupLabel), "Name", "GroupId"));
            fields.add("GroupId");
            List<SortSpecification> orderBy = new ArrayList<>();
            orderBy.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));
            WizardHelper.addRepositoryMultiRowComboBoxControl(this, payerPanel, 1, _customer, "PayerId",
                    RepositoryType.CustomerList, getResources().getString(R.string.PayerLabel),
                    "Name", "CustomerId", EntityType.Customer, false,
                    controls, fields, null, orderBy, true);

            // The payment form and the receivables term stay editable unless AuditOfPayments is on
            // and the customer has status CustomerAccepted.
            boolean enable = !ParameterManager.getBoolean(ParameterType.AuditOfPayments) ||
                             !_customer.getStatus().equals(CustomerStatus.CustomerAccepted.getValue());

            WizardHelper.addRepositoryComboBoxControl(this, payerPanel, 2, _customer,
                    "DefPaymentFormId", RepositoryType.PaymentFormListActive,
                    getResources().getString(R.string.PaymentFormLabel), "Name", "PaymentFormId", true, null, enable);

            WizardHelper.addNumericTextBoxControl(this,payerPanel, 3, _customer,
                            "TermReceivables", getResources().getString(R.string.TermReceivablesLabel),
                             enable).setMinValue(BigDecimal.ZERO);

            WizardHelper.addNumericTextBoxControl(this,payerPanel, 4, _customer,
                            "TermLiabilities", getResources().getString(R.string.TermLiabilitiesLabel),
                            true).setMinValue(BigDecimal.ZERO);

            WizardHelper.addNumericTextBoxControl(this,payerPanel, 5, _customer,
                            "DefDiscount", getResources().getString(R.string.DefDiscountLabel),
                            true, 2, false, true);

            WizardHelper.addCheckBoxControl(this, payerPanel, 6, _customer, "isPersDataAgreement",
                    getResources().getString(R.string.PersDataAgreementLabel));

            WizardHelper.addCheckBoxControl(this, payerPanel, 7, _customer, "CollectivePayments",
                    getResources().getString(R.string.CollectivePayments));

            WizardHelper.addCheckBoxControl(this, payerPanel, 8, _customer, "Internal",
                    getResources().getString(R.string.Internal));
            WizardHelper.addCheckBoxControl(this, payerPanel, 9, _customer, "CostCustomer",
                    getResources().getString(R.string.CostCustomer));

            WizardHelper.addCheckBoxControl(this, payerPanel, 10, _customer, "SugarTaxPayer",
                    getResources().getString(R.string.SugarTaxPayer));

            parentPageTradePanel.addControl(payerPanel, new ControlLayoutInfo(2, null));

            payerPanel = WizardHelper.createGroupPanel(this);

            // For these combos, value k pairs with the k-th string of the resource array.
            String[] SplitPaymentNames = getResources().getStringArray(R.array.SplitPaymentOptions);
            Integer[] SplitPaymentValues = new Integer[] {0, 1, 2};
            WizardHelper.addComboBoxControl(this, payerPanel, 1, _customer, "SplitPayment",
                    getResources().getString(R.string.SplitPaymentLabel), SplitPaymentNames, SplitPaymentValues, false).setEnableClear(false);

            String[] ExciseDataNames = getResources().getStringArray(R.array.ExciseDataOptions);
            Integer[] ExeciseDataValues = new Integer[] {0, 1, 2};
            WizardHelper.addComboBoxControl(this, payerPanel, 2, _customer, "ExciseData",
                    getResources().getString(R.string.ExciseDataLabel), ExciseDataNames, ExeciseDataValues, false).setEnableClear(false);

            parentPageTradePanel.addControl(payerPanel, new ControlLayoutInfo(3, null));

            parentPageTradePanel.addControl(WizardHelper.createGroupLabel(this, getResources().getString(R.string.LabelBlockadeTitle)), new ControlLayoutInfo(3, null));
            payerPanel = WizardHelper.createGroupPanel(this);

           // The warehouse lock is shown read-only.
           WizardHelper.addCheckBoxControl(this, payerPanel, 1, _customer, "isWarehouseLock",
                    getResources().getString(R.string.IsWarehouseLockLabel)).setEnabled(false);

            WizardHelper.addNumericTextBoxControl(this, payerPanel, 2, _customer,
                    "TradeCredit", getResources().getString(R.string.TradeCreditLabel),
                 true, 2, false, true);
            WizardHelper.addNumericTextBoxControl(this, payerPanel, 3, _customer,
                    "DaysDelay", getResources().getString(R.string.DaysDelayLabel),
                    false);

            // Sale lock values 0 to 5 follow the order of these six labels.
            String[] names = new String[] {getResources().getString(R.string.DontBlockText),
                                           getResources().getString(R.string.BlockAlwaysText),
                                           getResources().getString(R.string.BlockOverdueText),
                                           getResources().getString(R.string.BlockOverdueLimitText),
                                           getResources().getString(R.string.BlockAllOverLimitText),
                                           getResources().getString(R.string.BlockAllOverLimitOrOverdueText)};

            Integer[] values = new Integer[] {0, 1, 2, 3, 4, 5};

            WizardHelper.addComboBoxControl(this, payerPanel, 4, _customer, "SaleLock",
                    getResources().getString(R.string.SaleLockLabel), names, values, false).setEnableClear(false);

            parentPageTradePanel.addControl(payerPanel, new ControlLayoutInfo(4, null));

            // A null recipient or supplier flag counts as false, which leaves the matching KSeF
            // date picker disabled.
            boolean isRecipient = _customer.isRecipient() != null && _customer.isRecipient();
            boolean isSupplier = _customer.isSupplier() != null && _customer.isSupplier();

            payerPanel = WizardHelper.createGroupPanel(this);

            DatePickerView dateReceiveKSeF = WizardHelper.addDatePickerViewControl(this, payerPanel,1, _customer, "DateReceiveKSeF",
                    getResources().getString(R.string.DateReceiveKSeFLabel), false, isRecipient);

            DatePickerView dateSendKSeF = WizardHelper.addDatePickerViewControl(this, payerPanel,2, _customer, "DateSendKSeF",
                    getResources().getString(R.string.DateSendKSeFLabel), false, isSupplier);

            // For an existing customer, the recipient and supplier boxes enable or disable the
            // matching date picker, and the notification and email options are added. A new
            // customer instead gets today's date in both pickers, disabled, under an explanatory
            // label.
            if(!_isNew) {

                if (_checkBoxIsRecipient != null) {
                    _checkBoxIsRecipient.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        dateReceiveKSeF.setEnabled(isChecked);
                    });
                }
                if (_checkBoxIsSupplier != null) {
                    _checkBoxIsSupplier.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        dateSendKSeF.setEnabled(isChecked);
                    });
                }

                WizardHelper.addCheckBoxControl(this, payerPanel, 3, _customer, "StopSendingNotifications",
                        getResources().getString(R.string.StopSendingNotifications));

                String[] options = getResources().getStringArray(R.array.EmailKsefOptions);
                Integer[] optionValue = new Integer[]{0,1,2,3,4,5,6};
                WizardHelper.addComboBoxControl(this, payerPanel, 4, _customer, "EmailKsef", getResources().getString(R.string.EmailKsefLabel), options, optionValue, false).setEnableClear(false);

                parentPageTradePanel.addControl(payerPanel, new ControlLayoutInfo(5, null));
            }else {
                Label dateForKSEFLabel = WizardHelper.createGroupLabel(this, getResources().getString(R.string.CustomerKsefDates));

                // 16 dp is converted to pixels for the left and bottom padding; a density of 2.0
                // gives 32 px.
                int paddingPx = (int) (16 * getResources().getDisplayMetrics().density);
                dateForKSEFLabel.setPadding(paddingPx, 0, 0, paddingPx);

                dateReceiveKSeF.setDate(new java.util.Date());
                dateSendKSeF.setDate(new java.util.Date());
                dateReceiveKSeF.setEnabled(false);
                dateSendKSeF.setEnabled(false);


                parentPageTradePanel.addControl(dateForKSEFLabel, new ControlLayoutInfo(5, null));
                parentPageTradePanel.addControl(payerPanel, new ControlLayoutInfo(6, null));

            }

            parentPageTradePanel.addControl(WizardHelper.createGroupLabel(this, "GPSR"), new ControlLayoutInfo(4, null));
            payerPanel = WizardHelper.createGroupPanel(this);

            WizardHelper.addCheckBoxControl(this, payerPanel, 1, _customer, "ProducerGPSR",
                    getResources().getString(R.string.ProducerGPSR));

            WizardHelper.addCheckBoxControl(this, payerPanel, 2, _customer, "ImporterGPSR",
                    getResources().getString(R.string.ImporterGPSR));

            parentPageTradePanel.addControl(payerPanel, new ControlLayoutInfo(5, null));


            step.addControl(parentPageTradePanel, new ControlLayoutInfo(1, null));

        }
        catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return step;
    }

    /**
     * The end page shows an image and the customer's full name as a label.
     */
    private Step createEndStep() {
        Step step = WizardHelper.createStep(this, getResources().getString(R.string.StepEndTitle),
                getResources().getString(R.string.StepEndTitle));

        try {
            Panel endPageGroupPanel = WizardHelper.createGroupPanel(this);

            WizardHelper.addImageView(this, endPageGroupPanel, 1, R.drawable.ico_customer_card_end);
            WizardHelper.addLabelControl(this, endPageGroupPanel, 2, _customer,
                    "FullName");

            step.addControl(endPageGroupPanel, new ControlLayoutInfo(2, null));
        }
        catch (Exception e) {
           ExceptionHandler.handleException(e);
        }

        return step;
    }

    /**
     * Runs the save checks in order and stops at the first dialog: demo limit, required contact,
     * automatic data for a NIP-only customer, unique name, unique NIPL, non-blank NIP, then a
     * valid NIP. Dialog buttons resume the chain through the accept listeners, which skip every
     * check before their own.
     */
    protected void validateCustomer() throws Exception {
        if (((WaproMobileApplication) getApplication()).isDemoVersion()) {
            int customerCount = new CustomerRepository(null).countCustomers();
            // In a demo installation, 100 or more stored customers block saving, and the message
            // ends with the current count, such as "100.".
            if (customerCount >= 100) {
                showWarningDialog(getResources().getString(R.string.msgLimitedDemo1) +
                        customerCount + ".");
                return;
            }
        }
        if (_customer.getState() == EntityState.New &&
            !hasCustomerContact(-1) &&
            ParameterManager.getInteger(ParameterType.CustomerContactNeeded, 0) == 1) {
            showWarningDialog(getResources().getString(R.string.CustomerContactNeeded));
        }
        else {
            // For a customer created from a NIP alone, the name becomes the Cust1 text plus the
            // highest stored customer ID plus one (highest 41 gives 42). Classification and group
            // take the lowest stored IDs, and the full name copies the name. Query failures are
            // ignored, but the NIP is still set and consumed.
            if(!NewCustomerSetNIP.isEmpty() && _customer.getState() == EntityState.New) {
                try
                {
                    _customer.setName(getResources().getString(R.string.Cust1) + (((Integer) DatabaseQueryHelper.ExecuteScalar("SELECT Max(CustomerId) FROM dbo_Customer")) + 1));
                    _customer.setClassificationId((Integer) DatabaseQueryHelper.ExecuteScalar("select Min(ClassificationId) from dbo_CustomerClassification"));
                    _customer.setGroupId((Integer) DatabaseQueryHelper.ExecuteScalar("select Min(GroupId) from dbo_CustomerGroup"));
                    _customer.setFullName(_customer.getName());
                } catch (Exception e) {
                }
                _customer.setNip(NewCustomerSetNIP);
                _customer.setNipl(NewCustomerSetNIP);
                NewCustomerSetNIP = "";
            }

            boolean save = true;

            // isUniqueTextValue returns -1 when no other customer has this name; any other value
            // is used as the existing customer's ID in the ask dialog.
            if (_customer.getState() == EntityState.New) {
                int count = _customer.isUniqueTextValue("Name", _customer.getName(), " ");
                save = (count == -1);
                if (!save) {
                    showInvalidCustomerAskDialog(count);
                }
            }
            String nipl = _customer.getNipl();
            if (save && _customer.getState() == EntityState.New && nipl != null && !nipl.trim().isEmpty()) {
                // NIPL must be unique, compared with "-" as the extra argument, and is checked
                // only for a new customer with a non-blank NIPL. A duplicate shows a yes/no dialog
                // whose yes goes on to NIP validation.
                save = (_customer.isUniqueTextValue("NIPL", nipl, "-") == -1);
                if (!save) {
                    showInvalidCustomerDialog(String.format(getResources().getString(R.string.NipExistsMessage),
                            nipl), _acceptNipExistsListener);
                }
            }
            if (save) {
                // A blank NIP asks for confirmation and returns; yes saves through
                // _acceptMissingNipListener without the NIP validity check.
                String nip = _customer.getNip();
                if (nip == null || nip.trim().isEmpty()){
                    showInvalidCustomerDialog(getResources().getString(R.string.missingNipKSeFWarning), _acceptMissingNipListener);
                    return;
                }
            }
            if (save)
                save = isNipValid();
            if (save)
                saveCustomer();
        }
    }

    /**
     * Offers to open the customer that already has this name. The action puts that customer into
     * the CustomerCard container, starts the card and closes this wizard without saving; cancel
     * returns to editing.
     */
    private void showInvalidCustomerAskDialog(int customerId) throws Exception {
        if (_dialogCustomerInvalid == null)
            _dialogCustomerInvalid = new MessageDialog();

        _dialogCustomerInvalid.createDialog(this, WaproDictionary.WarningDialogTitle,
                getResources().getString(R.string.CustomerExistsMessage2), R.drawable.toast_warning_ico);
        _dialogCustomerInvalid.setActionButtonText(getResources().getString(R.string.przejdz));
        _dialogCustomerInvalid.setCancelButtonText(getString(R.string.BackText));
        _dialogCustomerInvalid.setActionButtonListener(new OnClickListener() {
            @Override
            public boolean onClick(View v) throws Exception {
                Customer customer = Customer.find(customerId);

                WaproMobileApplication waproApplication =
                        (WaproMobileApplication)getApplication();

                EntityData entity = new EntityData();
                Entity customerEntity = new Entity(EntityType.Customer.getValue());

                entity.addEntityElement(customerEntity, customer);

                entity.setValue(customerEntity, "IsReview", true);
                entity.setValue(customerEntity, "Title", getString(R.string.CustomerReviewTitle));
                entity.setValue(customerEntity, "StepsCount", 4);
                entity.setValue(customerEntity, "CurrentStepIndex", 3);

                waproApplication.addContainerData(WindowType.CustomerCard.getValue(), entity);
                waproApplication.startActivity(WindowType.CustomerCard);

                finish();
                return false;
            }
        });
        _dialogCustomerInvalid.showDialog();
    }

    /**
     * Delegates to Customer.isNipValid. On failure, a yes/no dialog lets the user save anyway.
     */
    private boolean isNipValid() throws Exception {
        boolean result  = _customer.isNipValid();
        if (!result)
            showInvalidCustomerDialog(
                    String.format(getResources().getString(R.string.WrongNipMessage), _customer.getNipl()),
                        _acceptWrongNipListener);

        return result;
    }

    /**
     * Persists the customer on the calling thread, then runs the follow-up writes on the database
     * write executor. For a new customer, the new ID goes to the delivery-address and contact
     * repositories and into CustomersList container data. The VAT group link and the attributes
     * are then saved, and the activity finishes with OK. Errors in that block are only printed,
     * and the activity stays open.
     */
    private void saveCustomer() throws Exception {
        // Captured before persist; the executor block uses this captured value rather than reading
        // the state again.
        boolean newCustomer = (_customer.getState() == EntityState.New);
        Integer vatGroupTerminalId = null;
        // A VAT group is taken only when its combo exists and the customer is not itself a VAT
        // group; the value is read here, on the calling thread.
        if (_comboBoxVatGroup != null && !_customer.isVatGroup()) {
            vatGroupTerminalId = (Integer)_comboBoxVatGroup.getSelectedValue();
        }
        _customer.persist();

        boolean finalNewCustomer = newCustomer;
        Integer finalVatGroupTerminalId = vatGroupTerminalId;
        DBExecutor.getDatabaseWriteExecutor().execute(()-> {
            try {
                if (finalNewCustomer) {
                    NewCustomerId = _customer.getCustomerId();
                    DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
                    deliveryAddressRepository.pinNewDAsToCustomer(NewCustomerId);

                    CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
                    customerContactRepository.pinNewCCsToCustomer(NewCustomerId);
                    WaproMobileApplication waproMobileApplication =
                            (WaproMobileApplication) getApplication();

                    EntityData containerData = new EntityData();
                    Entity customerEntity = new Entity(EntityType.Customer.getValue());

                    containerData.setValue(customerEntity, "CustomerName",
                            _customer.getName());
                    containerData.setValue(customerEntity, "CustomerId",
                            _customer.getCustomerId());
                    waproMobileApplication.addContainerData( WindowType.CustomersList.getValue(), containerData);
                }
                CustomerVatGroupRepository customerVatGroupRepository = new CustomerVatGroupRepository(null);
                customerVatGroupRepository.saveForCustomer(_customer.getCustomerId(), finalVatGroupTerminalId);

                // Attributes take the customer ID as their source ID, which for a new customer
                // exists only after persist.
                _customerAttributes.setSourceId(_customer.getCustomerId());
                _customerAttributes.persist();

                finish(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * True when the contact repository returns at least one contact for the ID; the callers in
     * this class pass -1.
     */
    private boolean hasCustomerContact(Integer customerId) throws Exception {
        CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
        List<CustomerContact> contacts = customerContactRepository.getCustomerContactsForCustomer(customerId);
        return (contacts != null && !contacts.isEmpty());
    }

    /**
     * With saved true, the result is RESULT_OK carrying NewCustomerId, which is 0 when editing;
     * otherwise no result is set here before closing.
     */
    public void finish(boolean saved) throws Exception {
        if (saved) {
            Intent intent = new Intent();
            intent.putExtra("NewCustomerId", NewCustomerId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Only the summary card's OK result is handled. Its cancelWizard extra closes the wizard;
     * anything else, including a null intent, runs the save checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        try {
            if (requestCode == FakeStepType.CUSTOMER_SUMMARY.getValue() && responseCode == RESULT_OK) {
                boolean cancelWizard = (intent != null) ?
                        intent.getBooleanExtra("cancelWizard", false) : false;

                if (cancelWizard) {
                    cancelWizard(false);
                } else {
                    validateCustomer();
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Yes on the duplicate-NIP dialog still validates the NIP before saving.
     */
    private OnClickListener _acceptNipExistsListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                _dialogCustomerInvalid.closeDialog();
                if (isNipValid())
                    saveCustomer();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }

    };

    /**
     * Yes on the invalid-NIP dialog saves the customer as it is.
     */
    private OnClickListener _acceptWrongNipListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                _dialogCustomerInvalid.closeDialog();
                saveCustomer();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }

    };

    /**
     * Yes on the missing-NIP dialog saves without any NIP check.
     */
    private OnClickListener _acceptMissingNipListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                _dialogCustomerInvalid.closeDialog();
                saveCustomer();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }

    };

    /**
     * One MessageDialog is reused for all warnings. With no listener it shows a single blue close
     * button; with a listener it shows No and Yes, where Yes runs the listener and the listener
     * closes the dialog.
     */
    private void showInvalidCustomerDialog(String message, final OnClickListener listener) throws Exception {
        if (listener == null) {
            if (_dialogCustomerInvalid == null)
                _dialogCustomerInvalid = new MessageDialog();

            _dialogCustomerInvalid.createDialog(this, WaproDictionary.WarningDialogTitle,
                    message);
            _dialogCustomerInvalid.setCancelButtonText(WaproDictionary.CloseText);
            _dialogCustomerInvalid.setCancelButtonStyle(ButtonStyle.Blue);
            _dialogCustomerInvalid.showDialog();
        }
        else {
            if (_dialogCustomerInvalid == null)
                _dialogCustomerInvalid = new MessageDialog();

            _dialogCustomerInvalid.createDialog(this, WaproDictionary.WarningDialogTitle,
                    message);
            _dialogCustomerInvalid.setCancelButtonText(getResources().getString(R.string.NIE));
            _dialogCustomerInvalid.setActionButtonText(WaproDictionary.YesButtonText);
            _dialogCustomerInvalid.setActionButtonListener(listener);
            _dialogCustomerInvalid.showDialog();
        }
    }

    /**
     * Sends one VIES checkVat request on a worker thread; the first argument is the VAT number
     * (the NIPL) and the second the country code. Without an active network, only a toast appears.
     */
    private void createSoapRequestWithWSDLForVies(String SOAP_BODY1, String SOAP_BODY) {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            Runnable _task = new Runnable() {
                @Override
                public void run() {
                    String NAMESPACE = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";
                    String SOAP_ACTION = "";
                    String URL = System.getProperty("vies.url", "https://ec.europa.eu/taxation_customs/vies/services/checkVatService");
                    String METHOD_NAME = "checkVat";
                    SoapObject soapobject = new SoapObject(NAMESPACE, METHOD_NAME);
                    soapobject.addProperty("countryCode", SOAP_BODY);
                    soapobject.addProperty("vatNumber", SOAP_BODY1);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.bodyOut = soapobject;
                    envelope.encodingStyle = "http://www.w3.org/2003/05/soap-encoding";
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(soapobject);

                    HttpTransportSE transport = new HttpTransportSE(URL);

                    // Transport errors are swallowed. bodyIn then stays null, and the customer's
                    // VIES fields are left unchanged.
                    try {
                        transport.call(SOAP_ACTION, envelope);
                    } catch (Exception e) { }
                    SoapObject response = null;
                    response = (SoapObject) envelope.bodyIn;

                    if (envelope.bodyIn != null ) {
                        // A valid value of "true" sets VIES status 1, and anything else sets 0.
                        // The check date keeps the requestDate text before its first "+", so an
                        // offset such as "+02:00" is cut off.
                        if (Objects.equals(((SoapObject) envelope.bodyIn).getPropertyAsString("valid"), "true")) {
                            try {
                                _customer.setViesStatus(1);
                                _customer.setViesCheckDateCode(((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate").replace("+", "end").split("end")[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            try {
                                _customer.setViesStatus(0);
                                _customer.setViesCheckDateCode(((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate").replace("+", "end").split("end")[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            _thread = new Thread(_task);
            _thread.start();
        } else {
            Toast.makeText(_context, getResources().getString(R.string.noConnection), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Starts a GUS session for the NIP and waits on the UI thread for up to 50 polls of 100 ms for
     * _thread to end. Each chain step starts a new thread and stores it in _thread, so the poll
     * reads whichever step is current. After the wait, data for a single unit loads directly,
     * while for several units the pieces with a DataZakonczeniaDzialalnosci value are dropped
     * first. On a GUS error the box unticks.
     */
    private void checkByNIP(String nipl) throws Exception {
        if (nipl == null)
            return;

        _nip = nipl;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            setupEnvelope();
            start();
            // Czekamy maksymalnie 5 s na zakończenie wymiany z usługą GUS
            int i = 0;
            while (i < 50) {
                if (_thread.isAlive()) {
                    Thread.sleep(100);
                    i++;
                } else {
                    if (!_gusErr) {

                        if (!_gusMultisection) {
                            loadGUSData();
                        } else {

                            clearDeletedUnits();

                            // After trimming, length minus one is the number of units kept, the
                            // last piece being the text after the final closing dane tag. More
                            // than one also shows the choice combo. None marks the customer with
                            // GUS status 2 and today's check date. Otherwise the first unit is
                            // loaded.
                            if (_gusMultidata.length - 1 > 1)
                                initGusCombo();

                            if (_gusMultidata.length - 1 == 0) {
                                showToast(getResources().getString(R.string.msgAllRecordDeleted));
                                _customer.setGusStatus(2);
                                _customer.setGusCheckDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                            } else {
                                loadGUSMultidata(1);
                            }
                        }

                    } else {
                       _checkBoxDownloadGUSData.setChecked(false);
                        _gusErr = false;
                    }
                    // Setting i to 50 ends the poll once the result has been handled.
                    i = 50;
                }
            }
        } else {
            Toast.makeText(_context, getResources().getString(R.string.noConnection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the parsed values only when StatusNip is empty, which is what findValue returns for
     * a missing or empty tag; otherwise a toast appears. Setting text on the bound boxes also
     * updates the customer.
     */
    private void loadGUSData() throws Exception {
        if (Objects.equals(_statusNip, "")) {

            _regonTextBox.setText(_regon);
            _textBoxName.setText(_nazwa);
            _cityTextBox.setText(_miejscowosc);
            _postalCodeTextBox.setText(_kodPocztowy);
            _streetTextBox.setText(_ulica);
            // The region is looked up by the lower-cased Wojewodztwo value, and no match leaves
            // the combo unchanged.
            CountryRegion countryRegion = (CountryRegion) new CountryRegionRepository(null).find(new EntityIdentity("Name", _wojewodztwo.toLowerCase()));
            if (countryRegion != null)
                _regionComboBox.setSelectedValue(countryRegion.getRegionId());

            if (_nazwa != null && !_nazwa.equals("")) {
                String[] splittedName = _nazwa.split(" ");
                StringBuilder firstPartofName = new StringBuilder("");
                int i = 0;

                // The short name takes whole words while its running length plus the next word
                // stays under 40, each word followed by a space. Words of 30 and 12 characters
                // keep only the first, giving 31 characters including the trailing space.
                while (i < splittedName.length && firstPartofName.length() + splittedName[i].length() < 40) {
                    firstPartofName.append(splittedName[i]).append(" ");
                    i++;
                }

                _textBoxShortName.setText(firstPartofName.toString());
            }

            String nrLokalu = "";

            // Both numbers join as "12/3"; when only one is present it is used alone, and with
            // neither the box is emptied.
            if (!Objects.equals(_nrLokalu, "") && !Objects.equals(_nrNieruchomosci, ""))
                nrLokalu = _nrNieruchomosci + "/" + _nrLokalu;

            else if (!Objects.equals(_nrLokalu, ""))
                nrLokalu =  _nrLokalu;

            else if (!Objects.equals(_nrNieruchomosci, ""))
                nrLokalu = _nrNieruchomosci;

            _locumNumberTextBox.setText(nrLokalu);

            int gusStatus;

            // A non-empty DataZakonczeniaDzialalnosci gives GUS status 2, otherwise status 1.
            // Action U and today's date record the download.
            if (!Objects.equals(_dataZakonczeniaDzialalnosci, ""))
                gusStatus = 2;
            else
                gusStatus = 1;

            _customer.setGusStatus(gusStatus);
            _customer.setGusAction("U");
            _customer.setGusCheckDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            _customer.setGusDateBegin(_dataRozpoczeciaDzialanosci);
            _customer.setGusDateEnd(_dataZakonczeniaDzialalnosci);

        } else {
            showToast("Nieaktywny status NIP");
        }
    }

    /**
     * selectedIndex is 1-based, as in the choice combo, so 1 loads _gusMultidata[0].
     */
    private void loadGUSMultidata(int selectedIndex) throws Exception {
        loadValues(_gusMultidata[selectedIndex - 1]);
        loadGUSData();
    }

    /**
     * Creates one combo entry per kept unit, labelled by its Nazwa and valued 1 to n; an array
     * length of 4 gives three entries valued 1, 2 and 3. Choosing an entry reloads the form from
     * that unit.
     */
    private void initGusCombo() throws Exception {

        baseGUSChoosePanel.setVisible(true);

        displayNameListGUSSection = new String[_gusMultidata.length - 1];
        valueListGUSSection = new Integer[_gusMultidata.length - 1];

        for (int i = 0; i < _gusMultidata.length - 1; i++) {

            valueListGUSSection[i] = i + 1;
            displayNameListGUSSection[i] = findValue("Nazwa", _gusMultidata[i]);
        }

        GUSSectionComboBox = WizardHelper.addComboBoxControl(_context, baseGUSChoosePanel, 1, _customer, "FullName", getResources().getString(R.string.name2), displayNameListGUSSection, valueListGUSSection, false, true);
        GUSSectionComboBox.addOnSelectedChanged(new OnSelectedChanged() {
            @Override
            public void selectedChanged() throws Exception {
                loadGUSMultidata((int) GUSSectionComboBox.getSelectedValue());
            }
        });
    }

    /**
     * Keeps only pieces without a DataZakonczeniaDzialalnosci value. The trailing piece after the
     * last closing tag has no such tag, so it is kept too, and the length-minus-one counts rely on
     * that.
     */
    private void clearDeletedUnits() {
        List<String> tmp = new ArrayList<>();

        for (int i = 0; i < _gusMultidata.length; i++)
            if (findValue("DataZakonczeniaDzialalnosci", _gusMultidata[i]).length() == 0)
                tmp.add(_gusMultidata[i]);

        _gusMultidata = tmp.toArray(new String[0]);
    }

    /**
     * Empties the GUS-filled boxes, selects the region named Niezdefiniowany and marks GUS action
     * A.
     */
    private void clearGUSData() throws Exception {

        _regonTextBox.setText("");
        _textBoxName.setText("");
        _cityTextBox.setText("");
        _postalCodeTextBox.setText("");
        _streetTextBox.setText("");
        _locumNumberTextBox.setText("");
        _textBoxShortName.setText("");

        CountryRegion countryRegion = (CountryRegion) new CountryRegionRepository(null).find(new EntityIdentity("Name", "Niezdefiniowany"));
        _regionComboBox.setSelectedValue(countryRegion.getRegionId());

        _customer.setGusAction("A");
    }

    /**
     * Undoes a lookup: hides and clears the choice combo if it exists, clears the form fields and
     * resets the multi-unit state so the next lookup starts from scratch.
     */
    private void clearGUSMultidata() throws Exception
    {
        if (GUSSectionComboBox != null) {
            GUSSectionComboBox.setVisible(false);
            GUSSectionComboBox.clear();
        }
        baseGUSChoosePanel.setVisible(false);
        clearGUSData();

        _gusMultidata = null;
        _gusMultisection = false;
        _gusMiltidataIndex = 0;
    }

    /**
     * Starts a fresh SOAP 1.2 envelope and resets the chain to Zaloguj. checkByNIP calls this
     * before start because the logout step nulls the envelope.
     */
    private void setupEnvelope() {
        _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        _envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        _envelope.enc = "http://schemas.xmlsoap.org/soap/encoding/";
        _methodName = "Zaloguj";
    }

    /**
     * Runs one SOAP call on a new thread, sending the session ID as the sid HTTP header. The
     * response stream is cut down to the envelope before parsing. On success, proceed runs on this
     * worker thread and starts the next step; on failure, the exception message is shown as a
     * toast and the chain stops.
     */
    private void doTask() throws InterruptedException {
        Runnable _task = new Runnable() {
            @Override
            public void run() {
                List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                headerList.add(new HeaderProperty("sid", _sid));
                HttpTransportSE transport = new HttpTransportSE(EndpointURL) {
                    @Override
                    protected void parseResponse(SoapEnvelope envelope, InputStream is)
                            throws XmlPullParserException, IOException {
                        XmlPullParser xp = new KXmlParser();
                        xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                        xp.setInput(cropResponse(is), null);
                        envelope.parse(xp);
                        is.close();
                    }
                };
                try {
                    transport.call("", _envelope, headerList);

                    _actualResponse = (SoapObject) _envelope.bodyIn;
                    proceed();

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            }
        };
        _thread = new Thread(_task);
        _thread.start();
    }

    /**
     * Builds the request for the current _methodName, then sends it on a new thread.
     */
    private void start() throws Exception {
        prepareSoap();
        doTask();
    }

    /**
     * Builds the WS-Addressing headers: To holds the endpoint and Action holds the prefix plus the
     * method name. Both are added as text children (node type 4) and are rebuilt for every step.
     */
    private void prepareHeader() {
        Element headerItem = new Element().createElement(this.WSA, "To");
        headerItem.addChild(4, this.EndpointURL);

        Element headerAction = new Element().createElement(this.WSA, "Action");
        headerAction.addChild(4, this.ActionURL + _methodName);

        Element[] header = {headerItem, headerAction};
        _envelope.headerOut = header;
    }

    private void prepareSoap() throws Exception {
        prepareHeader();
        // Report names chosen by silo number when the type is not P: SilosID 1 picks the first
        // name and 4 the last. Type P uses BIR11OsPrawna instead.
        String[] reportType = {"BIR11OsFizycznaDzialalnoscCeidg", "BIR11OsFizycznaDzialalnoscRolnicza",
                "BIR11OsFizycznaDzialalnoscPozostala", "BIR11OsFizycznaDzialalnoscSkreslonaDo20141108"};
        SoapObject soapObject = new SoapObject(NS, _methodName);
        switch (_methodName) {
            case "Zaloguj":
                soapObject.addProperty(NS, "pKluczUzytkownika", ProductionClientKey);
                break;
            case "DaneSzukajPodmioty":
                SoapObject Items;
                Items = new SoapObject(NS, "pParametryWyszukiwania");
                Items.addProperty(DAT, "Nip", _nip);
                soapObject.addSoapObject(Items);
                break;
            case "DanePobierzPelnyRaport":
                String typeOfReport = "BIR11OsFizycznaDzialalnoscCeidg";

                // In multi-unit mode, the report parameters come from the unit at
                // _gusMiltidataIndex, so each report step fetches the next unit.
                if (_gusMultisection) {
                    _regon = findValue("Regon", _gusMultidata[_gusMiltidataIndex]);
                    _typ = findValue("Typ", _gusMultidata[_gusMiltidataIndex]);
                    _silosID = findValue("SilosID", _gusMultidata[_gusMiltidataIndex]);
                }

                soapObject.addProperty(NS, "pRegon", _regon);

                if (!Objects.equals(_typ, "P")) {
                    // Dla osób fizycznych rodzaj raportu zależy od numeru silosu
                    if (_silosID != null && !Objects.equals(_silosID, "")) {
                        // A silo number outside 1 to 4 goes to ExceptionHandler, and the default
                        // first report name stays.
                        int reportIndex = Integer.parseInt(_silosID) - 1;
                        try {
                            typeOfReport = reportType[reportIndex];
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                    }
                } else
                    typeOfReport = "BIR11OsPrawna";

                soapObject.addProperty(NS, "pNazwaRaportu", typeOfReport);

                break;
            case "Wyloguj":
                soapObject.addProperty(NS, "pIdentyfikatorSesji", _sid);
                break;
            default:
                break;
        }


        _envelope.setOutputSoapObject(soapObject);
    }

    // Kolejne kroki sesji GUS: Zaloguj -> DaneSzukajPodmioty -> DanePobierzPelnyRaport -> Wyloguj
    private void proceed() throws Exception {
        switch (_methodName) {
            case "Zaloguj":
                if (_actualResponse.getPropertyAsString("ZalogujResult") != null) {
                    _sid = _actualResponse.getPropertyAsString("ZalogujResult");
                    _methodName = "DaneSzukajPodmioty";
                }
                break;
            case "DaneSzukajPodmioty":
                _gusResponseSzukajPodmiotu = _actualResponse.getPropertyAsString("DaneSzukajPodmiotyResult");

                // A single unit is parsed straight from the search result, while several are split
                // into pieces for per-unit reports. An ErrorCode in the search skips the report
                // and goes to logout.
                if (!GUSerror(_actualResponse.getPropertyAsString("DaneSzukajPodmiotyResult"))) {
                    if (!isOnlyOneSection()) {
                        _gusMultisection = true;
                        cropDataToSingleSections();
                    } else
                        loadValues();
                }

                _methodName = "DanePobierzPelnyRaport";

                if (_gusErr)
                    _methodName = "Wyloguj";
                break;
            case "DanePobierzPelnyRaport":
                _gusResponsePełnyRaport = _actualResponse.getPropertyAsString("DanePobierzPelnyRaportResult");

                if (!GUSerror(_actualResponse.getPropertyAsString("DanePobierzPelnyRaportResult"))) {


                    String businessSection;

                    // The start-date tag name depends on the type: the prefix is fiz_ unless the
                    // type is P, which uses praw_.
                    if (!Objects.equals(_typ, "P"))
                        businessSection = "fiz_";
                    else
                        businessSection = "praw_";

                    businessSection += "dataRozpoczeciaDzialalnosci";

                    _dataRozpoczeciaDzialanosci = findValue(businessSection, _gusResponsePełnyRaport);

                    if (_gusMultisection) {
                        // In multi-unit mode, the start date is appended to that unit's piece as
                        // its own tag, so loadValues can read it once the unit is chosen.
                        _gusMultidata[_gusMiltidataIndex] = _gusMultidata[_gusMiltidataIndex] + "<dataRozpoczeciaDzialalnosci>" + _dataRozpoczeciaDzialanosci + "</dataRozpoczeciaDzialalnosci>";
                        _gusMiltidataIndex += 1;
                    }

                    if (!_gusMultisection || _gusMiltidataIndex == _gusMultidata.length - 1)
                        _methodName = "Wyloguj";

                } else {
                    _methodName = "Wyloguj";
                }
                break;
            case "Wyloguj":
                _sid = null;
                _envelope = null;
                _methodName = "Done";
                break;
            default:
                break;
        }
        if (!Objects.equals(_methodName, "Done")) {
            prepareSoap();
            doTask();
        }
    }

    /**
     * Splitting on the opening dane tag gives one piece more than the number of units, so two or
     * fewer pieces means at most one unit.
     */
    public boolean isOnlyOneSection() {
        int actualSection = _actualResponse.getPropertyAsString("DaneSzukajPodmiotyResult").split("<dane>").length;
        return actualSection <= 2;
    }

    /**
     * Posts through runOnUiThread so worker threads can call it; two transport messages are
     * replaced by texts from resources.
     */
    @Override
    public void showToast(final String toast) {
        if (toast.contains("Unable to resolve host"))
            runOnUiThread(() -> Toast.makeText(CustomerEditActivity.this, getResources().getString(R.string.GUSTryLater), Toast.LENGTH_LONG).show());
        else if (toast.contains("Connection closed by peer"))
            runOnUiThread(() -> Toast.makeText(CustomerEditActivity.this, getResources().getString(R.string.noConnection), Toast.LENGTH_LONG).show());
        else
            runOnUiThread(() -> Toast.makeText(CustomerEditActivity.this, toast,
                    Toast.LENGTH_LONG).show());
    }

    /**
     * A result containing ErrorCode counts as an error: its ErrorMessagePl text is shown as a
     * toast and _gusErr is set. Otherwise _gusErr is reset, so it reflects only the latest result
     * checked.
     */
    private boolean GUSerror(String s) throws Exception {
        boolean err = s.contains("ErrorCode");
        if (err) {
            showToast(findValue("ErrorMessagePl", s));
            _gusErr = true;
        } else
            _gusErr = false;
        return err;
    }

    /**
     * Removes the root tags and splits after each closing dane tag, which leaves each unit's
     * fields in a piece of its own.
     */
    private void cropDataToSingleSections() {
        _gusMultidata = _actualResponse.getPropertyAsString("DaneSzukajPodmiotyResult").replace("<root>", "").replace("</root>", "").split("</dane>");
    }

    private void loadValues() {
        loadValues(_gusResponseSzukajPodmiotu);
    }

    /**
     * Reads every known tag from one XML fragment, and absent tags become "". The start-date tag
     * exists only in pieces extended by the report step, so it is read only in multi-unit mode.
     */
    private void loadValues(String s) {

        _regon = findValue("Regon", s);
        _statusNip = findValue("StatusNip", s);
        _nazwa = findValue("Nazwa", s);
        _wojewodztwo = findValue("Wojewodztwo", s);
        _powiat = findValue("Powiat", s);
        _gmina = findValue("Gmina", s);
        _miejscowosc = findValue("Miejscowosc", s);
        _kodPocztowy = findValue("KodPocztowy", s);
        _ulica = findValue("Ulica", s);
        _nrNieruchomosci = findValue("NrNieruchomosci", s);
        _nrLokalu = findValue("NrLokalu", s);
        _typ = findValue("Typ", s);
        _silosID = findValue("SilosID", s);
        _dataZakonczeniaDzialalnosci = findValue("DataZakonczeniaDzialalnosci", s);
        _miejscowoscPoczty = findValue("MiejscowoscPoczty", s);

        if (_gusMultisection)
            _dataRozpoczeciaDzialanosci = findValue("dataRozpoczeciaDzialalnosci", s);

    }

    // Zwraca tekst między <attribute> a </attribute> lub "" gdy znacznik jest pusty albo go brak
    private String findValue(String attribute, String s) {
        // The self-closing and empty-pair forms return "" first. Otherwise the text between the
        // first opening tag and its closing tag is taken: "<Regon>123</Regon>" gives "123". The
        // contains test matches the bare name anywhere in the text.
        if (s != null && !s.contains("<" + attribute + " />") && !s.contains("<" + attribute + "></" + attribute + ">") && s.contains(attribute)) {
            return s.split("<" + attribute + ">")[1].split("</" + attribute + ">")[0];
        } else
            return "";
    }

    // Wycina z odpowiedzi sam element s:Envelope
    private InputStream cropResponse(InputStream response) {

        // The \A delimiter reads the whole stream as one token. The body has to contain
        // "<s:Envelope"; everything before that and after its closing tag is discarded, and the
        // result is re-encoded as UTF-8.
        java.util.Scanner s = new java.util.Scanner(response).useDelimiter("\\A");
        String str = s.hasNext() ? s.next() : "";
        str = "<s:Envelope" + str.split("<s:Envelope")[1];
        str = str.split("</s:Envelope")[0] + "</s:Envelope>";
        return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * Builds a trust manager over four bundled certificates and installs a TLS context as the
     * default for all HttpsURLConnection use in the process, and also turns off HTTP keep-alive.
     * Any error is only logged, and the defaults stay in place.
     */
    private void applyGusSslFix() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");


            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);

            int[] rawCertIds = {
                    R.raw.rootcagus,
                    R.raw.statcagus,
                    R.raw.stacagus_new,
                    R.raw.certumasseco
            };

            // A certificate that fails to load is logged and skipped; the others are stored as
            // cert_0 to cert_3 by their position.
            for (int i = 0; i < rawCertIds.length; i++) {
                try (InputStream caInput = getResources().openRawResource(rawCertIds[i])) {
                    Certificate ca = certificateFactory.generateCertificate(caInput);
                    keyStore.setCertificateEntry("cert_" + i, ca);
                } catch (Exception e) {
                    Log.e("GUS_SSL", "nie udało się załadować danych w " + rawCertIds[i], e);
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            X509TrustManager myTm = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];


            TrustManagerFactory sysTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            sysTmf.init((KeyStore) null);
            X509TrustManager sysTm = (X509TrustManager) sysTmf.getTrustManagers()[0];

            // Najpierw systemowe CA, a w razie odrzucenia certyfikaty dołączone do aplikacji
            X509TrustManager combinedTm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                    sysTm.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                    try {
                        sysTm.checkServerTrusted(chain, authType);
                    } catch (java.security.cert.CertificateException e) {
                        // If the bundled set rejects the chain as well, its exception propagates
                        // and the handshake fails.
                        myTm.checkServerTrusted(chain, authType);
                    }
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    // Accepted issuers are reported from the system store only.
                    return sysTm.getAcceptedIssuers();
                }
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{combinedTm}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // A process-wide system property, so it affects every later HTTP connection in the
            // app, not only GUS.
            System.setProperty("http.keepAlive", "false");

        } catch (Exception e) {
            Log.e("GUS_SSL", "error in applyGusSslFix", e);
        }
    }

}
