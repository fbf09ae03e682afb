package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Validation.PropertyValidation;
import android.content.res.Resources;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarks;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Base for all document kinds. Setters that end in onPropertyChange and modified() report the
 * change under the property name used by getValidateInfo, so a new field should use the same name
 * in both places.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document>
{
    public Integer _signatureAssignmentCustomerId;
    protected Customer _customer;
    private Integer _contactId;
    private Integer _remoteDelFlag;
    private Integer _printCount;
    private Integer _docStatusExtId;
    private String _docStatusExtRemarks;
    private Integer _numberValue;
    private BigDecimal _currentPayAmount;
    protected Integer _targetWarehouseId;
    private List<DocumentDetailAttributeService> _attrServicelList;
    private List<Attribute> _attrs;
    private Integer _type;
    private String _number;
    private Integer _customerId;
    private Date _issueDate;
    private Date _sellDate;
    private String _issuePlace;
    private Integer _paymentFormId;
    private Integer _paymentTerm;
    private Date _paymentDate;
    private String _remarks;
    private String _techRemarks;
    private Integer _warehouseId;
    private DocumentOrderProducer _docOrderProducer;
    private boolean _docNumberEditable;
    private boolean _hasCustomerContext;
    private Integer _routeKindId;
    private Date _completionDate;
    private Integer _autoReservation;
    private Integer _priority;
    private String _sourceDocNumber;
    public Integer _deliveryAddressId;
    public Integer _deliveryFormId;
    private Integer _priceForm_docWh;
    private Integer _DocType_docWh;
    private Integer _paid;
    private Integer _discountMode;
    private BigDecimal _discount;
    private Integer _userId;
    boolean _enableWarehouse;

    public void setPaid(Integer paid) throws Exception {
        this._paid = paid;
        onPropertyChange("Paid", paid);
        modified();
    }


    public String getRemarks() {
        return _remarks;
    }

    public void setRemarks(String remarks) throws Exception {
        this._remarks = remarks;
        onPropertyChange("Remarks", remarks);
        modified(); }
    /**
     * Changes the remarks without onPropertyChange, so property listeners and validation are not
     * triggered; only the modified state is set.
     */
    public void setRemarksWithNoProperty(String remarks)throws Exception
    {
        this._remarks = remarks;
        modified();
    }
    public String getTechRemarks() {return _techRemarks;}
    /**
     * Returns the original text of the AI remarks stored under source id -1, or "" when there is
     * no such record.
     */
    public String getOrRemarks() throws Exception
    {
        AIRemarksRepository rep = new AIRemarksRepository(null);
        AIRemarks temp = rep.getAIRemarksBySourceId(-1);
        String value ="";
        if(temp != null)
            value = temp.getRemarksOriginal();

        return  value;
    }


    public void setTechRemarks (String techRemarks) throws Exception {
        this._techRemarks=techRemarks;
        onPropertyChange("TechRemarks",techRemarks);
        modified();
    }

    public Integer getContactId() {
        return _contactId;
    }

    public void setContactId(Integer contactId) throws Exception {
        this._contactId=contactId;
        onPropertyChange("ContactId",contactId);
        modified();
    }

    public Integer getRemoteDelFlag() {
        return _remoteDelFlag;
    }

    public void setRemoteDelFlag(Integer remoteDelFlag) throws Exception {
        this._remoteDelFlag=remoteDelFlag;
        onPropertyChange("RemoteDelFlag",remoteDelFlag);
        modified();
    }

    public Integer getPrintCount() {
        return _printCount;
    }

    public void setPrintCount(Integer printCount) throws Exception {
        this._printCount=printCount;
        onPropertyChange("PrintCount",printCount);
        modified();
    }

    public Integer getDocStatusExtId() {
        return _docStatusExtId;
    }

    public void setDocStatusExtId(Integer docStatusExtId) throws Exception {
        this._docStatusExtId=docStatusExtId;
        onPropertyChange("DocStatusExtId",docStatusExtId);
        modified();
    }

    public String getDocStatusExtRemarks() {
        return _docStatusExtRemarks;
    }

    public void setDocStatusExtRemarks(String docStatusExtRemarks) throws Exception {
        this._docStatusExtRemarks=docStatusExtRemarks;
        onPropertyChange("DocStatusExtRemarks",docStatusExtRemarks);
        modified();
    }

    public Integer getNumberValue() {
        return _numberValue;
    }

    public void setNumberValue(Integer numberValue) throws Exception{
        this._numberValue = numberValue;
        onPropertyChange("NumberValue",numberValue);
        modified();
    }

    public BigDecimal getCurrentPayAmount() {
        return _currentPayAmount;
    }

    public void setCurrentPayAmount(BigDecimal currentPayAmount) throws Exception {
        this._currentPayAmount = currentPayAmount;
        onPropertyChange("CurrentPayAmount",currentPayAmount);
        modified();
    }

    /**
     * Looks the document up without a document context.
     */
    public static Document find(int id) throws Exception
    {
        return find(id, DocumentContextType.NoContext);
    }

    public static Document findBySourceDocNumber(String sourceDocNumber) throws Exception {
        DocumentRepository documentRepository = new DocumentRepository(null);
        return (Document) documentRepository.findBySourceDocNumber(sourceDocNumber);
    }

    /**
     * The repository returns a general entity; the cast assumes that the DocumentId always points
     * to a Document.
     */
    public static Document find(int id, DocumentContextType documentContextType) throws Exception
    {
        DocumentRepository documentRepository = new DocumentRepository(null);
        return (Document)documentRepository.find(new EntityIdentity("DocumentId", id), documentContextType);
    }

    public void setAddAttrs(List<Attribute> attributeList){
        this._attrs = attributeList;
    }

    public List<Attribute> getAddAttrs(){
        return _attrs;
    }

    /**
     * Always empty; validation of "Add" works from _attrs and the attribute services, not from
     * this value.
     */
    public String getAdd(){
        return "";
    }

    public void setAttrServiceList(List<DocumentDetailAttributeService> attrServiceList) {
        this._attrServicelList = attrServiceList;
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        boolean required, reqChangeFlag;
        Resources resources = Application.getInstance().getApplication().getResources();
        PropertyValidation validation = null;
        if (isConnectionAvailable(propertyName)) {
            // The number is required and may be up to 30 characters.
            if (propertyName.equals("Number")){
                validation = EntityValidationHelper.validateText(propertyName, resources.getString(R.string.DocFieldDocNumLabel),
                        _number, 30, true);
            }
            else if (propertyName.equals("Add")) {
                // Lists every required attribute (getRequired() == 1) whose value check fails. The
                // value comes from the attribute service with the same attribute id; if several
                // match, the last one wins, and if none matches the value stays "".
                if (_attrs != null && !_attrs.isEmpty()) {
                    StringBuilder fieldName = new StringBuilder();
                    for (int i = 0; i < _attrs.size(); i++) {
                        if (_attrs.get(i).getRequired() == 1) {
                            String value = "";
                            if (_attrServicelList != null && !_attrServicelList.isEmpty()) {
                                for (DocumentDetailAttributeService service : _attrServicelList) {
                                    if (Objects.equals(service.getAttribute().getAttributeId(), _attrs.get(i).getAttributeId())) {
                                        value = service.getAttributeValue().getValue();
                                    }
                                }
                            }
                            fieldName.append(EntityValidationHelper.checkName(_attrs.get(i).getName(), value));
                        }
                    }
                    // The names are joined with a two-character separator, so the last two
                    // characters are cut off before building the message. An empty builder means
                    // no required attribute failed and validation stays null.
                    if (fieldName.length() > 1) {
                        validation = EntityValidationHelper.getReqValidationObj(fieldName.toString().substring(0, fieldName.toString().length() - 2));
                    }
                }
            }
            else if (propertyName.equals("CustomerId")) {
                validation = EntityValidationHelper.validateId(propertyName, resources.getString(R.string.DocFieldCustomerLabel),
                        _customerId, true);
            }
            else if (propertyName.equals("RouteKindId")) {
                validation = EntityValidationHelper.validateId(propertyName, resources.getString(R.string.DocFieldRouteKindLabel),
                        _routeKindId, true);
            }
            else if (propertyName.equals("WarehouseId")) {
                // For Mw documents the warehouse is the source, so the label changes; the rule
                // itself is the same.
                validation = EntityValidationHelper.validateId(propertyName, resources.getString((_type == DocumentType.Mw.getValue())?
                                R.string.DocFieldSourceWarehouseLabel: R.string.DocFieldWarehouseLabel),
                        (Integer) _warehouseId, true);
            }
            else if (propertyName.equals("TargetWarehouseId")) {
                validation = EntityValidationHelper.validateId(propertyName, resources.getString(R.string.DocFieldTargetWarehouseLabel),
                        (Integer) _targetWarehouseId, true);
                // The target warehouse passes its own id check first; a target equal to the source
                // warehouse then adds one more error to that same result.
                if (_warehouseId != null && _warehouseId.equals(_targetWarehouseId)){
                    validation.getValidationInfoCollection().addAll(EntityValidationHelper.getErrorValidation(propertyName,
                            "Magazyn docelowy nie może być taki sam jak magazyn źródłowy.").getValidationInfoCollection());
                }
            }
            else if (propertyName.equals("IssuePlace")) {
                required = true;
                // The issue place is required unless the DefaultInvoicePlaceFromCustomer parameter
                // is exactly -1. If the parameter is missing, it stays required.
                Integer parValue = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
                if (parValue != null && parValue == -1){
                    required = false;
                }
                validation = EntityValidationHelper.validateText(propertyName, resources.getString(R.string.FieldIssuePlaceLabel),
                        _issuePlace, 50, required);
            }
            else if(propertyName.equals("IssueDate")) {
                validation = EntityValidationHelper.validateDate(propertyName, _issueDate, resources.getString(R.string.FieldIssueDateLabel),
                        true, null, "", null, "");
            }
            else if(propertyName.equals("SellDate")) {
                validation = EntityValidationHelper.validateDate(propertyName, _sellDate, resources.getString(R.string.FieldSellDateLabel),
                        true, null, "", null, "");
            }
            else if(propertyName.equals("PaymentFormId")) {
                validation = EntityValidationHelper.validateId(propertyName, resources.getString(R.string.FieldPaymentFormIdLabel),
                        _paymentFormId, true);
            }
            else if(propertyName.equals("Discount")) {
                // The discount must stay between Const.KMaxRabat and Const.KMaxNarzut.
                validation = EntityValidationHelper.validateBigDecimal(propertyName, resources.getString(R.string.FieldDiscountLabel),
                        _discount, true, Const.KMaxRabat.doubleValue(), Const.KMaxNarzut.doubleValue());
            }
            else if(propertyName.equals("PaymentTerm")) {
                int maxTerm;
                // With payment auditing the term may not exceed the customer's receivables term
                if (ParameterManager.getBoolean(ParameterType.AuditOfPayments)){
                    // With auditing on, a customer with no receivables term allows only a term of
                    // 0 days; without auditing the limit is 999. This branch reads _customer, so
                    // the customer must be set by then.
                    maxTerm = 0;
                    if (_customer.getTermReceivables() != null)
                        maxTerm = _customer.getTermReceivables();
                }
                else maxTerm = 999;
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldPaymentTermLabel),
                        _paymentTerm, true, 0, maxTerm);
            }
            else if(propertyName.equals("Remarks")) {
                // Remarks are optional, up to 1000 characters.
                validation = EntityValidationHelper.validateText(propertyName, resources.getString(R.string.FieldRemarksLabel),
                        _remarks, 1000, false);
            }
            else if (propertyName.equals("PaymentDate")) {
                // No issue date means no payment date check, and null is returned. The window
                // starts one day before the issue date and ends 1000 days after that start. For
                // example, issue 10 Jan gives min 9 Jan and max 9 Jan plus 1000 days, which is 999
                // days after issue.
                if (_issueDate != null) {
                    GregorianCalendar minDate = new GregorianCalendar();
                    minDate.setTime(_issueDate);
                    minDate.add(GregorianCalendar.DAY_OF_MONTH, -1);
                    GregorianCalendar maxDate = new GregorianCalendar();
                    maxDate.setTime(minDate.getTime());
                    maxDate.add(GregorianCalendar.DAY_OF_MONTH, 1000);
                    validation = EntityValidationHelper.validateDate(propertyName, _paymentDate,
                            resources.getString(R.string.FieldPaymentDateLabel1), true, minDate.getTime(),
                            resources.getString(R.string.FieldPaymentDateLabel2), maxDate.getTime(),
                            resources.getString(R.string.FieldPaymentDateLabel3));
                }
            }
            else if (propertyName.equals("CompletionDate")) {
                // The completion date has only an upper limit, 999 days after the issue date, the
                // same end as the payment date window. Without an issue date it is not checked.
                if (_issueDate != null) {
                    GregorianCalendar maxDate = new GregorianCalendar();
                    maxDate.setTime(_issueDate);
                    maxDate.add(GregorianCalendar.DAY_OF_MONTH, 999);
                    validation = EntityValidationHelper.validateDate(propertyName, _completionDate,
                            resources.getString(R.string.FieldCompletionDateLabel), true, null,
                            "", maxDate.getTime(), resources.getString(R.string.FieldCompletionDateLabel2));
                }
            }
            else if(propertyName.equals("DiscountMode")) {
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldDiscountModeLabel),
                        _discountMode, true, null, null);
            }
            else if(propertyName.equals("AutoReservation")) {
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldAutoReservationLabel),
                        _autoReservation, true, null, null);
            }
            else if (propertyName.equals("Priority")) {
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldPriorityLabel),
                        _priority, true, null, null);
            }
            else if (propertyName.equals("SourceDocNumber")) {
                validation = EntityValidationHelper.validateText(propertyName, resources.getString(R.string.FieldSourceDocNumberLabel),
                        _sourceDocNumber, 50, false);
            }
            else if (propertyName.equals("DocType_docWh")) {
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldDocType_docWhLabel),
                        _DocType_docWh, true, null, null);
            }
            else if (propertyName.equals("PriceForm_docWh")) {
                // The price form is required only when the warehouse document type is Faktura;
                // otherwise only its form is checked.
                reqChangeFlag = (getDocType_docWh() == DocumentType.Faktura.getValue());
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldPriceForm_docWhLabel),
                        _priceForm_docWh, reqChangeFlag, null, null);
            }
            else if (propertyName.equals("SignatureAssignmentCustomerId")) {
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldSignatureAssignmentCustomerIdLabel),
                        _signatureAssignmentCustomerId, true, null, null);
            }
            else if (propertyName.equals("DeliveryAddressId")) {
                // Delivery address and delivery form both depend on the RequireDeliveryAddress
                // parameter and are optional when it is not set.
                required = ParameterManager.getBoolean(ParameterType.RequireDeliveryAddress, false);
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.DeliveryAdress),
                        _deliveryAddressId, required, null, null);
            }
            else if (propertyName.equals("DeliveryFormId")) {
                required = ParameterManager.getBoolean(ParameterType.RequireDeliveryAddress, false);
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.DeliveryFormText),
                        _deliveryFormId, required, null, null);
            }
        }
        // Null means the property has no rule here or isConnectionAvailable rejected it.
        return validation;
    }

    /**
     * Puts a new document into its starting state. Each setter fires its property change and marks
     * the document modified. The type is invalid and the status is "not exists" until a subclass
     * or caller sets real values.
     */
    protected void setDefaults() throws Exception {
        ApplicationContext context = ApplicationContext.getInstance();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        Application application = Application.getInstance();
        WaproMobileApplication wmApplication = application.getApplication();

        _userId = applicationInfo.getUserId();
        setType(DocumentType.InvalidDocType.getValue());
        setStatus(DocumentStatus.KDocumentNotExists.getValue());
        setNumber("");
        Date date = wmApplication.getCurrentDateTime();
        // Creation and issue date both start at the application's current date and time; sell,
        // completion and source dates start empty.
        setCreateDate(Cloner.clone(date));
        setIssueDate(Cloner.clone(date));
        setSellDate(null);
        setCompletionDate(null);
        setSourceDocDate(null);
        setIssuePlace("");
        setPriceForm(PriceForm.KNetto.getValue());
        setAutoReservation(0);
        setPriority(DocumentPriority.KNoMatter.getValue());
        setSourceDocNumber("");
        // Every amount starts at zero, so later totals work on BigDecimal values, never null.
        setDiscount(new BigDecimal("0.0"));
        setDiscountWorthNet(new BigDecimal("0.0"));
        setDiscountWorthGross(new BigDecimal("0.0"));
        setWorthNet(new BigDecimal("0.0"));
        setWorthGross(new BigDecimal("0.0"));
        setWorthPayments(new BigDecimal("0.0"));
        setPaid(0);
        setRemarks("");
        setRemoteDelFlag(0);
        setPrintCount(0);
        setDiscountMode(HdrDiscountMode.KKumulujZObecnym.getValue());
        setCurrentPayAmount(new BigDecimal("0.0"));
    }

    protected void setHasCustomerContext(boolean value){
        this._hasCustomerContext = value;
    }

    public boolean hasCustomerContext(){
        return _hasCustomerContext;
    }

    public DocumentOrderProducer getDocOrderProducer() {
        return _docOrderProducer;
    }

    public void setDocOrderProducer( DocumentOrderProducer docOrderProducer) {
        this._docOrderProducer = docOrderProducer;
    }

    public boolean isEnableWarehouse(){
        return _enableWarehouse;
    }

    public void setEnableWarehouse(boolean enableWarehouse ){
        _enableWarehouse = enableWarehouse;
    }

    /**
     * One-way: nothing in this class turns editing of the number off again.
     */
    public void setNumberEditable(){
        _docNumberEditable = true;
    }

    public boolean isNumberEditable(){
        return _docNumberEditable;
    }

    /**
     * Documents that are waiting, approved, or in any KSeF state (sent, confirmed, error) cannot
     * be edited. In the MobileStorekeeper variant, KRVerified documents are also locked.
     */
    public boolean isReadOnly() {
        return  getStatus() == DocumentStatus.KWaiting.getValue()
                || getStatus() == DocumentStatus.KApproved.getValue()
                || getStatus() == DocumentStatus.KConfirmedInKSeF.getValue()
                || getStatus() == DocumentStatus.KSentToKSeF.getValue()
                || getStatus() == DocumentStatus.KErrorInKSeF.getValue()
                || ((Variant.getVariant() == ApplicationVariant.MobileStorekeeper) && getStatus() == DocumentStatus.KRVerified.getValue());
    }

    /**
     * True only when the payment form is the configured cash form and the payment term is 0. A
     * document without a payment form is never cash.
     */
    public boolean isPaidByCash() throws Exception {

        return this.getPaymentFormId() != null
                && this.getPaymentFormId().compareTo(ParameterManager.getInteger(ParameterType.CashPaymentId)) == 0
                && this.getPaymentTerm().compareTo(0) == 0;
    }
}
