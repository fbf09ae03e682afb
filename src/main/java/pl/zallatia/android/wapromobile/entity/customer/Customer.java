/*
 * Holds one customer record as mutable fields, together with the rules for editing, validating and
 * deleting it. Most setters store the value, then call onPropertyChange with a property name and
 * then modified(), so listeners and the edited state follow each change; several setters only
 * store. getValidateInfo and getBehaviors choose their rule by property name, and getBehaviors
 * reads _saleLock to decide whether TradeCredit and DaysDelay stay editable, zeroing whichever one
 * it locks. Static finders and checks such as isPayer, calcOverdueWorth and canDelete each build a
 * fresh repository and pass it this customer's id or the object itself. A record created on the
 * device gets its defaults from prepareNew, and prepareToSave fills the payer only when none is
 * set.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;
import ZallaTia.Common.Validation.PropertyValidation;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class Customer extends BasePersistanceEntityElement implements Cloneable
{
    /**
     * Builds the copy by hand on a new Customer from the no-arg constructor rather than through
     * super.clone, so the copy shares the static _entity and fetches its own Resources, and each
     * value passes through Cloner.clone. Fields not listed here, such as _isViesCheckedWhileEdit
     * and _customerAttributes, keep the new object's defaults, so a field added to the class must
     * also be added to this list to survive a clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Customer customer = new Customer();

        customer._customerId = Cloner.clone(_customerId);
        customer._payerId = Cloner.clone(_payerId);
        customer._status = Cloner.clone(_status);
        customer._groupId = Cloner.clone(_groupId);
        customer._classificationId = Cloner.clone(_classificationId);
        customer._name = Cloner.clone(_name);
        customer._fullName = Cloner.clone(_fullName);
        customer._distinguishFeat = Cloner.clone(_distinguishFeat);
        customer._nip = Cloner.clone(_nip);
        customer._nipl = Cloner.clone(_nipl);
        customer._regon = Cloner.clone(_regon);
        customer._pesel = Cloner.clone(_pesel);
        customer._recipient = Cloner.clone(_recipient);
        customer._supplier = Cloner.clone(_supplier);
        customer._taxPayer = Cloner.clone(_taxPayer);
        customer._persDataAgreement = Cloner.clone(_persDataAgreement);
        customer._regionId = Cloner.clone(_regionId);
        customer._postalCode = Cloner.clone(_postalCode);
        customer._city = Cloner.clone(_city);
        customer._street = Cloner.clone(_street);
        customer._locumNumber = Cloner.clone(_locumNumber);
        customer._homepage = Cloner.clone(_homepage);
        customer._email = Cloner.clone(_email);
        customer._tradeCredit = Cloner.clone(_tradeCredit);
        customer._daysDelay = Cloner.clone(_daysDelay);
        customer._saleLock = Cloner.clone(_saleLock);
        customer._defDiscount = Cloner.clone(_defDiscount);
        customer._defPaymentFormId = Cloner.clone(_defPaymentFormId);
        customer._termReceivables = Cloner.clone(_termReceivables);
        customer._termLiabilities = Cloner.clone(_termLiabilities);
        customer._showWarning = Cloner.clone(_showWarning);
        customer._warning = Cloner.clone(_warning);
        customer._remarks = Cloner.clone(_remarks);
        customer._delProposal = Cloner.clone(_delProposal);
        customer._userId = Cloner.clone(_userId);
        customer._warehouseLock = Cloner.clone(_warehouseLock);
        customer._routeKindId = Cloner.clone(_routeKindId);
        customer._latitude = Cloner.clone(_latitude);
        customer._longitude = Cloner.clone(_longitude);
        customer._systemId = Cloner.clone(_systemId);
        customer._inPromotion = Cloner.clone(_inPromotion);
        customer._countryCode = Cloner.clone(_countryCode);
        customer._viesCheckDate = Cloner.clone(_viesCheckDate);
        customer._viesStatus = Cloner.clone(_viesStatus);
        customer._gusStatus = Cloner.clone(_gusStatus);
        customer._gusAction = Cloner.clone(_gusAction);
        customer._gusCheckDate = Cloner.clone(_gusCheckDate);
        customer._gusDateBegin = Cloner.clone(_gusDateBegin);
        customer._gusDateEnd = Cloner.clone(_gusDateEnd);
        customer._phoneNumber = Cloner.clone(_phoneNumber);
        customer._dateSendKSeF = Cloner.clone(_dateSendKSeF);
        customer._dateReceiveKSeF = Cloner.clone(_dateReceiveKSeF);
        customer._stopSendingNotifications = Cloner.clone(_stopSendingNotifications);
        customer._splitPayment = Cloner.clone(_splitPayment);
        customer._exciseData = Cloner.clone(_exciseData);
        customer._emailKsef = Cloner.clone(_emailKsef);
        customer._idCustomerJst = Cloner.clone(_idCustomerJst);
        customer._isVatGroup = Cloner.clone(_isVatGroup);
        customer._bdoNumber = Cloner.clone(_bdoNumber);
        customer._collectivePayments = Cloner.clone(_collectivePayments);
        customer._internal = Cloner.clone(_internal);
        customer._costCustomer = Cloner.clone(_costCustomer);
        customer._sugarTaxPayer = Cloner.clone(_sugarTaxPayer);
        customer._producerGPSR = Cloner.clone(_producerGPSR);
        customer._importerGPSR = Cloner.clone(_importerGPSR);
        customer._synchState = Cloner.clone(_synchState);
        return customer;
    }

    /**
     * Fields without a modifier are package-private, so classes in this package can write them
     * directly and skip the setters' change events and modified() calls.
     */
    Integer _customerId;
    Integer _payerId;
    Integer _status;
    Integer _groupId;
    Integer _classificationId;
    String _name;
    String _fullName;
    String _distinguishFeat;
    // NIP kontrahenta. W polu moga byc wprowadzone dowolne znaki.
    String _nip;
    // NIP zawierajacy tylko cyfry.
    String _nipl;
    String _regon;
    String _pesel;
    Boolean _recipient;
    Boolean _supplier;
    /**
     * Changing it through setTaxPayer also re-sends the behaviors of Pesel and Nip.
     */
    Integer _taxPayer;
    Boolean _persDataAgreement;
    Integer _regionId;
    String _postalCode;
    String _city;
    String _street;
    String _locumNumber;
    String _homepage;
    String _email;
    BigDecimal _tradeCredit;
    Integer _daysDelay;
    /**
     * Mapped through CustomerBlockade.getCustomerBlockade in getBehaviors, where it decides
     * whether TradeCredit and DaysDelay are read-only.
     */
    Integer _saleLock;
    BigDecimal _defDiscount;
    Integer _defPaymentFormId;
    Integer _termReceivables;
    Integer _termLiabilities;
    Boolean _showWarning;
    String _warning;
    String _remarks;
    /**
     * Read by IsDeleted (value 1) and IsAnonymisated (value 4); prepareNew starts it at 0.
     */
    Integer _delProposal;
    Integer _userId;
    Boolean _warehouseLock;
    Integer _routeKindId;
    /**
     * Kept as Float, while the long constructors receive BigDecimal coordinates and narrow them
     * with floatValue.
     */
    private Float _latitude;
    private Float _longitude;
    private String _systemId;
    /**
     * A null value is reported as true by isInPromotion.
     */
    private Boolean _inPromotion;
    String _countryCode;
    /**
     * Not set by any constructor or by clone; it is written only through
     * setIsViesCheckedWhileEdit, which raises no change event.
     */
    Boolean _isViesCheckedWhileEdit;
    String _viesCheckDate;
    /**
     * Primitive int, so it starts at 0 and the Integer getter never returns null; _gusStatus below
     * works the same way.
     */
    int _viesStatus;
    int _gusStatus;
    String _gusAction;
    String _gusCheckDate;
    String _gusDateBegin;
    String _gusDateEnd;
    String _phoneNumber;
    private Date _dateSendKSeF;
    private Date _dateReceiveKSeF;
    private Boolean _stopSendingNotifications;
    private Boolean _collectivePayments;
    private Boolean _internal;
    private Boolean _costCustomer;
    private Boolean _sugarTaxPayer;
    private Boolean _producerGPSR;
    private Boolean _importerGPSR;
    private Integer _splitPayment;
    private Integer _exciseData;
    private Integer _emailKsef;
    private Integer _idCustomerJst;
    private Boolean _isVatGroup;
    private Integer _synchState;

    public String getBdoNumber() {
        return _bdoNumber;
    }

    public void setBdoNumber(String _bdoNumber) {
        this._bdoNumber = _bdoNumber;
    }

    /**
     * The "Add" property stands for the attached customer attributes; this getter returns a
     * constant empty text, and the validation of "Add" reads _customerAttributes instead.
     */
    public String getAdd() {
        return "";
    }

    /**
     * These three labels go into validation messages exactly as written, while the other fields
     * take their labels from string resources through res.
     */
    private static final String FieldNipLabel = "NIP";
    private static final String FieldHomepageLabel = "www";
    private static final String FieldEmailLabel = "email";
    /**
     * Declared after its accessors; it is set only through setBdoNumber and clone, not by the long
     * constructors.
     */
    private String _bdoNumber;

    public void setAdd(String add) {}

    /**
     * Filled in Customer(Entity), which every other constructor reaches, so it is always set;
     * getValidateInfo and canDelete read labels and messages from it.
     */
    private Resources res;

    /**
     * Attaches the attribute set that getValidateInfo checks under "Add"; while it is null or
     * empty, "Add" validation returns null. No change event is raised.
     */
    public void setCustomerAttrs(CustomerAttributes addInfo) {
        this._customerAttributes = addInfo;
    }

    private CustomerAttributes _customerAttributes;

    /**
     * Every other constructor ends in this one, directly or through a chain, so the Resources
     * lookup runs for each new Customer, clones included.
     */
    public Customer(Entity entity)
    {
        super(entity);
        res = Application.getInstance().getApplication().getResources();
    }

    /**
     * Fills defaults for a record created on the device: status CustomerNew, the current user from
     * ApplicationContext, zero terms, credit, discount, delay and locks, the recipient flag on and
     * fixed route kind and region ids. Fields are written directly, so no change event is raised
     * and modified() is not called; supplier, name, country code and the other fields stay null.
     */
    public void prepareNew() throws Exception
    {
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        _status = CustomerStatus.CustomerNew.getValue();
        _userId = applicationInfo.getUserId();
        _routeKindId = 1;
        _taxPayer = 1;
        _termLiabilities = 0;
        _termReceivables = 0;
        _defDiscount = new BigDecimal(0);
        _tradeCredit = new BigDecimal(0);
        _saleLock = 0;
        _daysDelay = 0;
        _persDataAgreement = false;
        _delProposal = 0;
        _warehouseLock = false;
        // The default payment form comes from the cached CashPaymentId parameter rather than a
        // fixed id.
        _defPaymentFormId = ParameterManager.getInteger(ParameterType.CashPaymentId);
        _recipient = true;
        _regionId = 17;
   }

    /**
     * Fills _payerId only while it is still null, so a payer already chosen is kept; with _payerId
     * 12 and an argument of 7 the payer stays 12. The field is written directly, without a change
     * event.
     */
    public void prepareToSave(Integer payerId)
    {
        if(_payerId == null)
            _payerId = payerId;
    }

    public Integer getCustomerId() {
        return _customerId;
    }
    
    /**
     * Each setter of this form stores the value, raises a change under a property name, then marks
     * the record modified; the event name can differ from the field name and from the name
     * getValidateInfo checks, so listeners must use the exact spelling passed here.
     */
    public void setCustomerId(Integer customerId) throws Exception {
        _customerId = customerId;
        this.onPropertyChange("CustomerId", _customerId);
        modified();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) throws Exception {
        _name = name;
        this.onPropertyChange("Name", _name);
        modified();
    }

    public Integer getPayerId() {
        return _payerId;
    }

    public void setPayerId(Integer payerId) throws Exception {
        _payerId = payerId;
        this.onPropertyChange("PayerId", _payerId);
        modified();
    }

    public Integer getStatus() {
        return _status;
    }

    public void setStatus(Integer status) throws Exception {
        _status = status;
        this.onPropertyChange("Status", _status);
        modified();
    }

    public Integer getGroupId() {
        return _groupId;
    }

    public void setGroupId(Integer groupId) throws Exception {
        _groupId = groupId;
        this.onPropertyChange("GroupId", _groupId);
        modified();
    }

    public Integer getClassificationId() {
        return _classificationId;
    }

    public void setClassificationId(Integer classificationId) throws Exception {
        _classificationId = classificationId;
        this.onPropertyChange("ClassificationId", _classificationId);
        modified();
    }

    public String getFullName() {
        return _fullName;
    }

    public void setFullName(String fullName) throws Exception {
        _fullName = fullName;
        this.onPropertyChange("FullName", _fullName);
        modified();
    }

    public String getDistinguishFeat() {
        return _distinguishFeat;
    }

    public void setDistinguishFeat(String distinguishFeat) throws Exception {
        _distinguishFeat = distinguishFeat;
        // The change is raised as "DistinguishFeature", not under the field's shorter name.
        this.onPropertyChange("DistinguishFeature", _distinguishFeat);
        modified();
    }

    public String getNip() {
        return _nip;
    }

    /**
     * Stores the raw NIP, raises "NIP", marks the record modified and only then rebuilds _nipl
     * from the digits; "PL 123-456-32-18" becomes "1234563218". Because _nipl is rebuilt after the
     * event, a listener reading getNipl during that event still sees the previous digits, and no
     * separate "NIPL" event is raised here.
     */
    public void setNip(String nip) throws Exception {
        _nip = nip;
        
        this.onPropertyChange("NIP", _nip);
        modified();

        // Restarting from an empty string keeps digits of an earlier NIP from carrying over; a NIP
        // holding no digits leaves _nipl empty, which isNipValid accepts.
        _nipl = "";
        for (int i = 0, len = _nip.length(); i < len; i++) {
            if (Character.isDigit(_nip.charAt(i)))
                _nipl += _nip.charAt(i);
        }
    }

    public String getNipl() {
        return _nipl;
    }

    /**
     * Stores the value as given, without keeping only digits; the next setNip call replaces it
     * with the digits of the new NIP.
     */
    public void setNipl(String nipl) throws Exception {
        _nipl = nipl;
        this.onPropertyChange("NIPL", _nipl);
        modified();
    }

    public String getRegon() {
        return _regon;
    }

    public void setRegon(String regon) throws Exception {
        _regon = regon;
        this.onPropertyChange("REGON", _regon);
        modified();
    }

    public String getPesel() {
        return _pesel;
    }

    public void setPesel(String pesel) throws Exception {
        _pesel = pesel;
        this.onPropertyChange("PESEL", _pesel);
        modified();
    }

    public Boolean isRecipient() {
        return _recipient;
    }

    /**
     * The change is raised as "Recipient", while getValidateInfo checks this flag under
     * "isRecipient"; setisSupplier follows the same split.
     */
    public void setisRecipient(Boolean isRecipient) throws Exception {
        _recipient = isRecipient;
        
        this.onPropertyChange("Recipient", _recipient);
        modified();
    }

    /**
     * Both accessors skip onPropertyChange and modified(), so setting this flag does not mark the
     * record edited.
     */
    public boolean isViesCheckedWhileEdit(){return this._isViesCheckedWhileEdit;}
    public void setIsViesCheckedWhileEdit(boolean isViesCheckedWhileEdit){ this._isViesCheckedWhileEdit = isViesCheckedWhileEdit;}

    public Boolean isSupplier() {
        return _supplier;
    }

    public void setisSupplier(Boolean isSupplier) throws Exception {
        _supplier = isSupplier;
        this.onPropertyChange("Supplier", _supplier);
        modified();
    }

    public Integer getTaxPayer() {
        return _taxPayer;
    }

    /**
     * Re-sends the behaviors of Pesel and Nip before the TaxPayer event so views can refresh those
     * fields; getBehaviors passes both names on to the base class.
     */
    public void setTaxPayer(Integer taxPayer) throws Exception {
        _taxPayer = taxPayer;
        this.onPropertyBehaviorChange(this.getBehaviors("Pesel"));
        this.onPropertyBehaviorChange(this.getBehaviors("Nip"));
        this.onPropertyChange("TaxPayer", _taxPayer);
        modified();
    }

    public Boolean isPersDataAgreement() {
        return _persDataAgreement;
    }

    public void setisPersDataAgreement(Boolean isPersDataAgreement) throws Exception {
        _persDataAgreement = isPersDataAgreement;
        this.onPropertyChange("PersDataAgreement", _persDataAgreement);
        modified();
    }

    public Integer getRegionId() {
        return _regionId;
    }

    public void setRegionId(Integer regionId) throws Exception {
        _regionId = regionId;
        this.onPropertyChange("RegionId", _regionId);
        modified();
    }

    public String getPostalCode() {
        return _postalCode;
    }

    public void setPostalCode(String postalCode) throws Exception {
        _postalCode = postalCode;
        this.onPropertyChange("PostalCode", _postalCode);
        modified();
    }

    public String getCity() {
        return _city;
    }

    public void setCity(String city) throws Exception {
        _city = city;
        this.onPropertyChange("City", _city);
        modified();
    }

    public String getStreet() {
        return _street;
    }

    public void setStreet(String street) throws Exception {
        _street = street;
        this.onPropertyChange("Street", _street);
        modified();
    }

    public String getLocumNumber() {
        return _locumNumber;
    }

    public void setLocumNumber(String locumNumber) throws Exception {
        _locumNumber = locumNumber;
        this.onPropertyChange("LocumNumber", _locumNumber);
        modified();
    }

    public String getHomepage() {
        return _homepage;
    }

    public void setHomepage(String homepage) throws Exception {
        _homepage = homepage;
        this.onPropertyChange("Homepage", _homepage);
        modified();
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) throws Exception {
        _email = email;
        this.onPropertyChange("Email", _email);
        modified();
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    /**
     * Stores the number only: no change event, no modified() and no validation rule in
     * getValidateInfo.
     */
    public void setPhoneNumber(String phoneNumber) {
        this._phoneNumber = phoneNumber;
    }

    public BigDecimal getTradeCredit() {
        return _tradeCredit;
    }

    public void setTradeCredit(BigDecimal tradeCredit) throws Exception {
        _tradeCredit = tradeCredit;
        this.onPropertyChange("TradeCredit", _tradeCredit);
        modified();
    }

    public Integer getDaysDelay() {
        return _daysDelay;
    }

    public void setDaysDelay(Integer daysDelay) throws Exception {
        _daysDelay = daysDelay;
        this.onPropertyChange("DaysDelay", _daysDelay);
        modified();
    }

    public Integer getSaleLock() {
        return _saleLock;
    }

    /**
     * _saleLock is stored first because getBehaviors reads it; asking for the TradeCredit and
     * DaysDelay behaviors afterwards zeroes whichever field the new lock makes read-only and hands
     * the read-only flags to onPropertyBehaviorChange. Setting a lock that maps to the default
     * case therefore resets both the trade credit and the delay.
     */
    public void setSaleLock(Integer saleLock) throws Exception {
        _saleLock = saleLock;
        this.onPropertyChange("SaleLock", _saleLock);
        modified();
        this.onPropertyBehaviorChange(this.getBehaviors("TradeCredit"));
        this.onPropertyBehaviorChange(this.getBehaviors("DaysDelay"));
    }

    public BigDecimal getDefDiscount() {
        return _defDiscount;
    }

    public void setDefDiscount(BigDecimal defDiscount) throws Exception {
        _defDiscount = defDiscount;
        this.onPropertyChange("DefDiscount", _defDiscount);
        modified();
    }

    public Integer getDefPaymentFormId() {
        return _defPaymentFormId;
    }

    public void setDefPaymentFormId(Integer defPaymentFormId) throws Exception {
        _defPaymentFormId = defPaymentFormId;
        // Raised as "DefPaymentForm", while getValidateInfo checks the same value under
        // "DefPaymentFormId".
        this.onPropertyChange("DefPaymentForm", _defPaymentFormId);
        modified();
    }

    public Integer getTermReceivables() {
        return _termReceivables;
    }

    public void setTermReceivables(Integer termReceivables) throws Exception {
        _termReceivables = termReceivables;
        this.onPropertyChange("TermReceivables", _termReceivables);
        modified();
    }

    public Integer getTermLiabilities() {
        return _termLiabilities;
    }

    public void setTermLiabilities(Integer termLiabilities) throws Exception {
        _termLiabilities = termLiabilities;
        this.onPropertyChange("TermLiabilities", _termLiabilities);
        modified();
    }

    public Boolean isShowWarning() {
        return _showWarning;
    }

    public void setisShowWarning(Boolean isShowWarning) throws Exception {
        _showWarning = isShowWarning;
        this.onPropertyChange("ShowWarning", _showWarning);
        modified();
    }

    public String getWarning() {
        return _warning;
    }

    public void setWarning(String warning) throws Exception {
        _warning = warning;
        this.onPropertyChange("Warning", _warning);
        modified();
    }

    public String getRemarks() {
        return _remarks;
    }

    public void setRemarks(String remarks) throws Exception {
        _remarks = remarks;
        this.onPropertyChange("Remarks", _remarks);
        modified();
    }

    public Integer getDelProposal() {
        return _delProposal;
    }

    public void setDelProposal(Integer delProposal) throws Exception {
        _delProposal = delProposal;
        // Raised as "DeleteProposal"; the field is the one IsDeleted and IsAnonymisated read.
        this.onPropertyChange("DeleteProposal", _delProposal);
        modified();
    }

    public Integer getUserId() {
        return _userId;
    }

    /**
     * Marks the record modified but raises no change event.
     */
    public void setUserId(Integer userId) throws Exception {
        _userId = userId;
        modified();
    }

    public Boolean isWarehouseLock() {
        return _warehouseLock;
    }

    public void setisWarehouseLock(Boolean isWarehouseLock) throws Exception {
        _warehouseLock = isWarehouseLock;
        this.onPropertyChange("WarehouseLock", _warehouseLock);
        modified();
    }

    public Integer getRouteKindId() {
        return _routeKindId;
    }

    public void setRouteKindId(Integer routeKindId) throws Exception {
        _routeKindId = routeKindId;
        this.onPropertyChange("RouteKindId", _routeKindId);
        modified();
    }

    /**
     * Builds a repository with a null argument and looks the record up by the CustomerId column;
     * the result is cast, so the repository must hand back a Customer.
     */
    public static Customer find(int customerId) throws Exception {
        CustomerRepository customerRepository = new CustomerRepository(null);
        return (Customer) customerRepository.find(new EntityIdentity("CustomerId", customerId));
    }

    /**
     * Same lookup keyed on the Name column; which record comes back when names repeat is decided
     * by the repository.
     */
    public static Customer findByName(String customerName) throws Exception {
        CustomerRepository customerRepository = new CustomerRepository(null);
        return (Customer) customerRepository.find(new EntityIdentity("Name", customerName));
    }

    /**
     * Uses the repository's findOld with the same CustomerId key as find.
     */
    public static Customer findOld(int customerId) throws Exception
    {
        return (Customer)new CustomerRepository(null).findOld(new EntityIdentity("CustomerId", customerId));
    }

    /**
     * Returns null when isConnectionAvailable rejects the property and also for any name without a
     * rule below, so callers get null in both cases. Names match exactly and by case: "Nip" has a
     * rule, "NIP" does not. The recipient and supplier rules share one message, and each passes
     * whether the other flag is not TRUE (false or null), so the two checks depend on each other.
     */
    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception
    {
        if (!this.isConnectionAvailable(propertyName))
        	return null;
        
        PropertyValidation pval = null;

        if (propertyName.equals("Name"))
            pval = EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldNameLabel), _name, 50, true);
        else if(propertyName.equals("Add"))
        {
            // Runs only when attributes were attached with setCustomerAttrs and at least one
            // exists; otherwise pval stays null.
            if (_customerAttributes != null && _customerAttributes.getSize() > 0)
            {
                StringBuilder mandatoryInfo = new StringBuilder();
                String mandatoryInfoStr = "";
                // Collects text for each attribute that is marked required and that the user may
                // modify; others add nothing.
                for (int i = 0; i < _customerAttributes.getSize(); i++)
                {
                    boolean isMandatory = _customerAttributes.getIsRequired(i);
                    // attribute access codes start at 101
                    boolean existAccessDefinitions = new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.getType(i + 101), AccessRange.KModyfikacja, null, null);
                    // The access check runs for every attribute, required or not, because it is
                    // computed before this test, with a new repository each time; the third
                    // attribute (i = 2) is checked against code 103 for the modify range.
                    if (isMandatory && existAccessDefinitions)
                        mandatoryInfo.append(EntityValidationHelper.checkName((_customerAttributes.getName(i)), _customerAttributes.getValue(i)));
                }
                // The last two characters of the collected text are cut off before it becomes the
                // required-field message; with nothing collected the length is 0 and pval stays
                // null.
                if(mandatoryInfo.length() > 1)
                {
                    mandatoryInfoStr = mandatoryInfo.toString();
                    mandatoryInfoStr = mandatoryInfoStr.substring(0, mandatoryInfoStr.length() - 2);
                    pval = EntityValidationHelper.getReqValidationObj(mandatoryInfoStr);
                }
            }
        }
        else if (propertyName.equals("FullName"))
            pval = EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldFullNameLabel), _fullName, 200, true);
        else if (propertyName.equals("ClassificationId"))
            pval = EntityValidationHelper.validateId(propertyName, res.getString(R.string.FieldClassificationLabel), _classificationId, true);
        else if (propertyName.equals("GroupId"))
            pval = EntityValidationHelper.validateId(propertyName, res.getString(R.string.FieldGroupLabel), _groupId, true);
        else if (propertyName.equals("TaxPayer"))
            pval = EntityValidationHelper.validateInteger(propertyName, res.getString(R.string.FieldTaxPayerLabel), _taxPayer, true, null, null);        
        else if (propertyName.equals("isRecipient"))
            pval = EntityValidationHelper.validateBooleanValue(propertyName, _recipient, res.getString(R.string.RecipientSupplierRequirementErrorMessage), true, !Boolean.TRUE.equals(_supplier));
        else if (propertyName.equals("isSupplier"))
            pval = EntityValidationHelper.validateBooleanValue(propertyName, _supplier, res.getString(R.string.RecipientSupplierRequirementErrorMessage), true, !Boolean.TRUE.equals(_recipient));
        else if (propertyName.equals("isViesCheckedWhileEdit"))
            pval = EntityValidationHelper.validateBooleanValue(propertyName, _isViesCheckedWhileEdit, "", false, false);
        else if (propertyName.equals("CountryCode"))
            pval = EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldCountryCodeLabel), _countryCode, 50, false);
        else if (propertyName.equals("City"))
            pval = EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldCityLabel), _city, 50, false);
        else if (propertyName.equals("PostalCode"))
            pval = EntityValidationHelper.validateCode(propertyName, res.getString(R.string.FieldPostalCodeLabel), _postalCode, 10, false);
        else if (propertyName.equals("Street"))
            pval = EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldStreetLabel), _street, 50, false);
        else if (propertyName.equals("LocumNumber"))
            pval = EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldLocumNumberLabel), _locumNumber, 50, false);
        else if (propertyName.equals("RegionId"))
            pval = EntityValidationHelper.validateId(propertyName, res.getString(R.string.FieldRegionLabel), _regionId, true);
        else if (propertyName.equals("Email"))
            pval = EntityValidationHelper.validateEMail(propertyName, FieldEmailLabel, _email, 100, false);
        else if (propertyName.equals("Homepage"))
            pval = EntityValidationHelper.validateWebAddress(propertyName, FieldHomepageLabel, _homepage, 100, false);
        else if (propertyName.equals("DefPaymentFormId")){
            // Checked under "DefPaymentFormId", while setDefPaymentFormId raises its change as
            // "DefPaymentForm".
            pval = EntityValidationHelper.validateId(propertyName, res.getString(R.string.FieldPaymentFormLabel), _defPaymentFormId, true);
        }
        else if (propertyName.equals("TermReceivables"))
            pval = EntityValidationHelper.validateInteger(propertyName, res.getString(R.string.FieldTermReceivablesLabel), _termReceivables, true, 0, null);
        else if (propertyName.equals("TermLiabilities"))
            pval = EntityValidationHelper.validateInteger(propertyName, res.getString(R.string.FieldTermLiabilitiesLabel), _termLiabilities, true, 0, null);
        else if(propertyName.equals("Nip"))
        {
            // Checks the raw _nip text with a limit of 20 characters; the checksum in isNipValid
            // is separate and is not called here.
            pval = EntityValidationHelper.validateCode(propertyName, FieldNipLabel, _nip, 20, false);
        }
        return pval;
    }

    /**
     * Both read-only flags are computed from _saleLock on every call, whichever property is asked
     * for, before the name decides what is returned.
     */
    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception
    {
        List<Behavior> behaviors = null;
        boolean tradeCreditReadOnly;
        boolean daysDelayReadOnly;
        CustomerBlockade customerBlockade = CustomerBlockade.getCustomerBlockade(_saleLock);

        // BlockOverdueLimit and BlockAllOverLimitOrOverdue leave both fields editable,
        // BlockOverdue locks only TradeCredit, BlockAllOverLimit locks only DaysDelay, and any
        // other lock locks both.
        switch (customerBlockade) {
            case BlockOverdueLimit:
                daysDelayReadOnly = false;
                tradeCreditReadOnly = false;
                break;
            case BlockOverdue:
                daysDelayReadOnly = false;
                tradeCreditReadOnly = true;
                break;
            case BlockAllOverLimitOrOverdue:
                daysDelayReadOnly = false;
                tradeCreditReadOnly = false;
                break;
            case BlockAllOverLimit:
                daysDelayReadOnly = true;
                tradeCreditReadOnly = false;
                break;
            default: {
                daysDelayReadOnly = true;
                tradeCreditReadOnly = true;
                break;
            }
        }

        if(propertyName.equals("TradeCredit"))
        {
            behaviors = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);
            behavior.setValue(tradeCreditReadOnly);
            behaviors.add(behavior);

            // Reading the behavior also writes: a locked trade credit is reset to zero through
            // setTradeCredit, which raises a TradeCredit change and marks the record modified even
            // when the value was already zero.
            if(tradeCreditReadOnly)
                setTradeCredit(BigDecimal.ZERO);
        }
        else if(propertyName.equals("DaysDelay"))
        {
            behaviors = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);
            behavior.setValue(daysDelayReadOnly);
            behaviors.add(behavior);

            // A locked delay is reset to 0 through setDaysDelay, with the same change event and
            // modified() call.
            if(daysDelayReadOnly)
                setDaysDelay(0);
        }

        // Any other property, including Pesel and Nip asked for by setTaxPayer, gets the base
        // class behaviors.
        return behaviors == null ? super.getBehaviors(propertyName) : new PropertyBehavior(propertyName, behaviors);
    }

    /**
     * Asks the repository whether _customerId is a payer; canDelete calls it first.
     */
    public boolean isPayer() throws LibraryException, Exception {
        CustomerRepository customerRepository = new CustomerRepository(null);
        return customerRepository.isPayer(_customerId);
    }
    
    /**
     * Only a _delProposal of exactly 1 counts; null or any other value gives false, and the
     * Integer is unboxed so the comparison is by value.
     */
    public boolean IsDeleted(){
    	if(_delProposal != null && _delProposal == 1)
    		return true;
    	return false;
    }
    
    /**
     * Only a _delProposal of exactly 4 counts; null gives false.
     */
    public boolean IsAnonymisated(){
    	if(_delProposal != null && _delProposal == 4)
    		return true;
    	return false;
    }
    
    /**
     * Hands the whole customer and the given date to the repository, which does the calculation.
     */
    public BigDecimal calcOverdueWorth(Date date) throws LibraryException, Exception
    {
        CustomerRepository customerRepository = new CustomerRepository(null);
        return customerRepository.calcOverdueWorth(this, date);
    }
    
    /**
     * Passes this customer's id together with the column, value and message; what the returned int
     * means is set by the repository.
     */
    public int isUniqueTextValue(String columnName, String value, String message) throws Exception
	{
    	CustomerRepository customerRepository = new CustomerRepository(null);
	    return customerRepository.isUniqueTextValue(_customerId, columnName, value, message);
	}
    
    /**
     * Weighted checksum over _nipl: the first nine digits are multiplied by 6, 5, 7, 2, 3, 4, 5,
     * 6, 7 and summed, and the sum modulo 11 must equal the tenth digit. A null or empty _nipl
     * counts as valid, and any length other than 10 as invalid. For "1234563218" the sum is
     * 6+10+21+8+15+24+15+12+7 = 118, and 118 % 11 = 8 matches the last digit.
     */
    public boolean isNipValid()
    {
    	boolean result = true;
    	
    	if (_nipl != null && _nipl.length() > 0)
    	{
    		int[] weights = { 6, 5, 7, 2, 3, 4, 5, 6, 7 };
    		
        	int controlSum = 0;
    		
    		if (_nipl.length() != 10)
    			result = false;
    		else
    		{
            	for (int i = 0; i < 9; i++)
            		controlSum += (_nipl.charAt(i) - (int)'0') * weights[i];

            	// A remainder of 10 can never equal one digit, so numbers whose sum leaves 10 are
            	// always rejected.
            	if ((controlSum % 11) != (_nipl.charAt(9) - (int)'0'))
            		result = false;
        	}
    	}
    	
    	return result;
    }

    /**
     * Returns 0 when the delete access check fails or nothing is found, 1 for a payer or for
     * approved visits not commenced or commenced, and 2 when only unapproved, not commenced visits
     * exist; reason then holds the matching message.
     */
    public int canDelete(StringBuffer reason) throws LibraryException, Exception
    {
        int result = 0;        
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        
        // Emptied first so text from an earlier call does not remain; the same buffer is then
        // handed to the access check.
        reason.setLength(0);

        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KUsuwanie, null, reason))
        {
            boolean isPayer = this.isPayer(); 
            // Once any case sets this flag, the later visit checks are skipped, so at most one
            // result-1 message is appended and result 2 comes only when none of them matched; a
            // payer with unapproved visits returns 1 with only the payer message.
            boolean approveRouteDetail = false;
            
            if(isPayer)
            {
                approveRouteDetail = true;
                result = 1;            
                reason.append(res.getString(R.string.ErrorCustomerIsPayer));
            }

            RouteDetailRepository routeDetailRepository = new RouteDetailRepository(null);
            
            // The first two visit checks pass a flag of 1 and the last one 0, matching the
            // approved and not approved messages they add.
            if (!approveRouteDetail && routeDetailRepository.isRouteDetailExists(_customerId, RouteDetailStatus.NotCommenced.getValue(), 1))
            {
                approveRouteDetail = true;
                result = 1;
                reason.append(res.getString(R.string.ErrorApprovedNotCommencedVisits));
            }
            
            if (!approveRouteDetail && routeDetailRepository.isRouteDetailExists(_customerId, RouteDetailStatus.Commenced.getValue(), 1))
            {
                approveRouteDetail = true;
                result = 1;
                reason.append(res.getString(R.string.ErrorApprovedCommencedVisits));
            }
                
            if (!approveRouteDetail && routeDetailRepository.isRouteDetailExists(_customerId, RouteDetailStatus.NotCommenced.getValue(), 0))
            {
                result = 2;
                reason.append(res.getString(R.string.ErrorNotApprovedNotCommencedVisits));
            }
        }

        return result;
    }

    public Float getLatitude() {
        return _latitude;
    }

    public Float getLongitude() {
        return _longitude;
    }

    public void setLatitude(Float latitude) throws Exception {
        this._latitude = latitude;
        this.onPropertyChange("Latitude", _latitude);
        modified();
    }

    public void setLongitude(Float longitude) throws Exception {
        this._longitude = longitude;
        this.onPropertyChange("Longitude", _longitude);
        modified();
    }
    
    /**
     * Both coordinates are needed; a record holding only one of them counts as not localized.
     */
    public boolean isLocalized() {
        return _latitude != null && _longitude != null;
    }

    /**
     * Set only by the long constructors and by clone.
     */
    public String getSystemId() { return _systemId; }

    /**
     * Stores only; no change event and no modified().
     */
    public void setSynchState(Integer synchState) { this._synchState = synchState; }

    public Integer getSynchState() { return this._synchState; }

    /**
     * A null flag is read as true, so a customer with no stored value counts as in promotion.
     */
    public Boolean isInPromotion() {
        return this._inPromotion == null ? true : this._inPromotion;
    }

    public String getCountryCode() {
        return _countryCode;
    }

    /**
     * Normalises before storing: null or empty text becomes "PL", and text holding " - " keeps
     * only the part before the first separator, so "DE - Germany" becomes "DE". Text without the
     * spaced separator, such as "DE-Germany", is stored unchanged.
     */
    public void setCountryCode(String countryCode) throws Exception {

        // Objects.equals accepts null, so the order of the two tests does not matter.
        if(Objects.equals(countryCode, "") || countryCode == null)
            countryCode = "PL";
        else
            if(countryCode.contains(" - "))
            {
                // split reads a regular expression, but " - " has no special meaning there, so it
                // splits on the literal text; only the first piece is kept even when there are
                // more.
                String[] splitText = countryCode.split(" - ");
                countryCode = splitText[0];
            }

        _countryCode = countryCode;
        this.onPropertyChange("CountryCode", _countryCode);
        modified();
    }

        public String getViesCheckDate() {
        return _viesCheckDate;
    }

    /**
     * The date is stored as text, exactly as given, without parsing.
     */
    public void setViesCheckDateCode(String viesCheckDate) throws Exception {
        _viesCheckDate = viesCheckDate;
        this.onPropertyChange("ViesCheckDate", _viesCheckDate);
        modified();
    }
    public Integer getViesStatus() {
        return _viesStatus;
    }

    public void setViesStatus(int viesStatus) throws Exception {
        _viesStatus = viesStatus;
        this.onPropertyChange("ViesStatus", _viesStatus);
        modified();
    }
    public Integer getGusStatus() {
        return _gusStatus;
    }

    public void setGusStatus(int gusStatus) throws Exception {
        _gusStatus = gusStatus;
        this.onPropertyChange("GusStatus", _gusStatus);
        modified();
    }

    public String getGusCheckDate() { return _gusCheckDate; }

    public void setGusCheckDate(String gusCheckDate) throws Exception {
        this._gusCheckDate = gusCheckDate;
        this.onPropertyChange("GusCheckDate", _gusCheckDate);
        modified();

    }

    public String getGusAction() { return _gusAction; }

    public void setGusAction(String gusAction) throws Exception {
        this._gusAction = gusAction;
        this.onPropertyChange("GusAction", _gusAction);
        modified();

    }

    public String getGusDateBegin() { return _gusDateBegin; }

    public void setGusDateBegin(String gusDateBegin) throws Exception {
        this._gusDateBegin = gusDateBegin;
        this.onPropertyChange("GusDateBegin", _gusDateBegin);
        modified();

    }

    public String getGusDateEnd() { return _gusDateEnd; }

    public void setGusDateEnd(String gusDateEnd) throws Exception {
        this._gusDateEnd = gusDateEnd;
        this.onPropertyChange("GusDateEnd", _gusDateEnd);
        modified();
    }
    
    /**
     * One Entity shared by every Customer made through the no-arg or long constructors, clones
     * included.
     */
    private final static Entity _entity = new Entity(EntityType.Customer.getValue());

    /**
     * Sets no identity, unlike the constructors that take one.
     */
    public Customer ()
    {
        this(_entity);
    }

    /**
     * Runs Customer(Entity) first so res is ready, then sets the identity on the base class.
     */
    public Customer(Entity entity, EntityIdentity identity) {
        this(entity);
        super.setIdentity(identity);
    }

    /**
     * Forwards every argument in the same order to the constructor below with the shared _entity;
     * swapping two neighbours of the same type is not caught by the compiler.
     */
    public Customer(Integer customerId, Integer payerId, Integer customerStatusId, Integer groupId, Integer classificationId, String name,
                    String fullName, String distinguishFeature, String NIP, String NIPL, String REGON, String PESEL, Boolean isRecipient, Boolean isSupplier,
                    Integer taxPayer, Boolean persDataAgreement, Integer regionId, String postalCode, String city, String street, String locumNumber,
                    String homepage, String email, BigDecimal tradeCredit, Integer daysDelay, Integer saleLock, BigDecimal defDiscount, Integer defPaymentForm,
                    Integer termReceivables, Integer termLiabilities, Boolean showWarning, String warning, String remarks, Integer deleteProposal, Integer userId,
                    Boolean warehouseLock, Integer routeKindId, BigDecimal latitude, BigDecimal longitude, String systemId, Boolean inPromotion, String countryCode, String viesCheckDate, Integer viesStatus, Integer gusStatus, String gusAction, String gusCheckDate, String gusDateBegin, String gusDateEnd, String phoneNumber)
    {
        this(_entity, customerId, payerId, customerStatusId, groupId, classificationId, name, fullName, distinguishFeature, NIP, NIPL, REGON, PESEL, isRecipient,
                isSupplier, taxPayer, persDataAgreement, regionId, postalCode, city, street, locumNumber, homepage, email, tradeCredit, daysDelay, saleLock, defDiscount,
                defPaymentForm, termReceivables, termLiabilities, showWarning, warning, remarks, deleteProposal, userId, warehouseLock, routeKindId, latitude, longitude, systemId, inPromotion, countryCode, viesCheckDate, viesStatus, gusStatus, gusAction, gusCheckDate, gusDateBegin, gusDateEnd, phoneNumber);
    }

    /**
     * The identity is built from customerId before the fields are filled, and values are stored
     * directly, so no change events are raised and modified() is not called. NIPL is taken as
     * passed, not rebuilt from NIP, and fields without a parameter here, such as the KSeF dates,
     * BDO number and GPSR flags, stay null.
     */
    public Customer(Entity entity, Integer customerId, Integer payerId, Integer customerStatusId, Integer groupId,
            Integer classificationId, String name, String fullName, String distinguishFeature, String NIP, String NIPL,
            String REGON, String PESEL, Boolean isRecipient, Boolean isSupplier, Integer taxPayer,
            Boolean persDataAgreement, Integer regionId, String postalCode, String city, String street,
            String locumNumber, String homepage, String email, BigDecimal tradeCredit, Integer daysDelay,
            Integer saleLock, BigDecimal defDiscount, Integer defPaymentForm, Integer termReceivables,
            Integer termLiabilities, Boolean showWarning, String warning, String remarks, Integer deleteProposal,
            Integer userId, Boolean warehouseLock, Integer routeKindId, BigDecimal latitude, BigDecimal longitude,
            String systemId, Boolean inPromotion, String countryCode, String viesCheckDate, Integer viesStatus,
            Integer gusStatus, String gusAction, String gusCheckDate, String gusDateBegin, String gusDateEnd, String phoneNumber) {
        this(entity, new EntityIdentity("CustomerId", customerId));

        _customerId = customerId;
        _payerId = payerId;
        _status = customerStatusId;
        _groupId = groupId;
        _classificationId = classificationId;
        _name = name;
        _fullName = fullName;
        _distinguishFeat = distinguishFeature;
        _nip = NIP;
        _nipl = NIPL;
        _regon = REGON;
        _pesel = PESEL;
        _recipient = isRecipient;
        _supplier = isSupplier;
        _taxPayer = taxPayer;
        _persDataAgreement = persDataAgreement;
        _regionId = regionId;
        _postalCode = postalCode;
        _city = city;
        _street = street;
        _locumNumber = locumNumber;
        _homepage = homepage;
        _email = email;
        _tradeCredit = tradeCredit;
        _daysDelay = daysDelay;
        _saleLock = saleLock;
        _defDiscount = defDiscount;
        _defPaymentFormId = defPaymentForm;
        _termReceivables = termReceivables;
        _termLiabilities = termLiabilities;
        _showWarning = showWarning;
        _warning = warning;
        _remarks = remarks;
        _delProposal = deleteProposal;
        _userId = userId;
        _warehouseLock = warehouseLock;
        _routeKindId = routeKindId;
        // floatValue narrows the coordinate, so its last decimals may round; a null stays null.
        _latitude = latitude != null ? latitude.floatValue(): null;
        _longitude = longitude != null ? longitude.floatValue(): null;
        _systemId = systemId;
        _inPromotion = inPromotion;
        _countryCode = countryCode;
        _viesCheckDate = viesCheckDate;
        // viesStatus and gusStatus are unboxed into int fields, so both must be non-null or a
        // NullPointerException is thrown here.
        _viesStatus = viesStatus;
        _gusStatus = gusStatus;
        _gusAction = gusAction;
        _gusCheckDate = gusCheckDate;
        _gusDateBegin = gusDateBegin;
        _gusDateEnd = gusDateEnd;
        _phoneNumber = phoneNumber;
    }

    public Date getDateSendKSeF() {
        return _dateSendKSeF;
    }

    public void setDateSendKSeF(Date dateSendKSeF) throws Exception {
        this._dateSendKSeF = dateSendKSeF;
        this.onPropertyChange("DateSendKSeF", _dateSendKSeF);
        modified();
    }

    public Date getDateReceiveKSeF() {
        return _dateReceiveKSeF;
    }

    public void setDateReceiveKSeF(Date dateReceiveKSeF) throws Exception {
        this._dateReceiveKSeF = dateReceiveKSeF;
        this.onPropertyChange("DateReceiveKSeF", _dateReceiveKSeF);
        modified();
    }

    public Boolean getStopSendingNotifications() {
        return _stopSendingNotifications;
    }

    /**
     * This setter and the ones after it store the value only, with no change event and no
     * modified() call.
     */
    public void setStopSendingNotifications(Boolean stopSendingNotifications) {
        this._stopSendingNotifications = stopSendingNotifications;
    }

    public Boolean getCollectivePayments() {
        return _collectivePayments;
    }

    public void setCollectivePayments(Boolean collectivePayments) {
        this._collectivePayments = collectivePayments;
    }

    public Boolean getInternal() {
        return _internal;
    }

    public void setInternal(Boolean _internal) {
        this._internal = _internal;
    }

    public Boolean getCostCustomer() {
        return _costCustomer;
    }

    public void setCostCustomer(Boolean _costCustomer) {
        this._costCustomer = _costCustomer;
    }

    public Boolean getSugarTaxPayer() {
        return _sugarTaxPayer;
    }

    public void setSugarTaxPayer(Boolean _sugarTaxPayer) {
        this._sugarTaxPayer = _sugarTaxPayer;
    }

    public Boolean getProducerGPSR() {
        return _producerGPSR;
    }

    public void setProducerGPSR(Boolean _producerGPSR) {
        this._producerGPSR = _producerGPSR;
    }

    public Boolean getImporterGPSR() {
        return _importerGPSR;
    }

    public void setImporterGPSR(Boolean _importerGPSR) {
        this._importerGPSR = _importerGPSR;
    }

    public Integer getSplitPayment() {
        return _splitPayment;
    }

    public void setSplitPayment(Integer _splitPayment) {
        this._splitPayment = _splitPayment;
    }

    public Integer getExciseData() {
        return _exciseData;
    }

    public void setExciseData(Integer _exciseData) {
        this._exciseData = _exciseData;
    }

    public Integer getEmailKsef() {
        return _emailKsef;
    }

    public void setEmailKsef(Integer _emailKsef) {
        this._emailKsef = _emailKsef;
    }

    public Integer getIdCustomerJst() {
        return _idCustomerJst;
    }

    public void setIdCustomerJst(Integer _idCustomerJst) {
        this._idCustomerJst = _idCustomerJst;
    }

    public Boolean getIsVatGroup() {
        return _isVatGroup;
    }

    public void setIsVatGroup(Boolean _isVatGroup) {
        this._isVatGroup = _isVatGroup;
    }

    /**
     * Returns the same field as getIsVatGroup, which may be null.
     */
    public Boolean isVatGroup ()  { return this._isVatGroup;}
    public void setIsViesCheckedWhileEditsVatGroup(Boolean isViesCheckedWhileEditsVatGroup) throws Exception {
        this.onPropertyChange("isVatGroup", this._isVatGroup);
    }
}
