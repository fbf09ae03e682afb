/*
 * Base of the cash documents. It holds the header, the lines, and the customer, visit and
 * signature data that the concrete types share, while those types supply creation, validation,
 * numbering and deletion through the abstract methods. Most header setters announce the change
 * with onPropertyChange and then call modified(), so bound views refresh and the entity is seen as
 * changed. calculateValue rebuilds the totals from the lines and is called by addDetail and
 * saveDocument. setCustomerId updates the payer, then the number, then the subclass hook, in that
 * order. Static helpers handle currency: PLN detection, the symbol to show, the currency id, and
 * converting a currency value back to PLN.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Signature.SignatureFile;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;

/**
 * Cash document (KP/KW, dbo_FinancialDocument) with its lines (one per settled bill). The amount
 * is the sum of the lines not marked deleted; in a foreign currency the currency amount is kept
 * beside it.
 */
public abstract class FinancialDocument extends BasePersistanceEntityElement {
    /**
     * One FinancialDocument entity descriptor, shared by every instance and passed to the base by
     * both constructors.
     */
    private static final Entity _entity = new Entity(EntityType.FinancialDocument.getValue());
    /**
     * The default symbol; isPLN compares against it ignoring case.
     */
    private static final String PLN = "PLN";

    private Integer _finDocId;
    private Integer _type;
    private Integer _status;
    private Integer _customerId;
    private Integer _payerId;
    private Integer _userId;
    private Integer _tillId;
    private String _number;
    private Date _issueDate;
    private Date _createDate;
    private BigDecimal _amount;
    private String _remarks;
    private Integer _remoteDelFlag;
    private Integer _printCount;
    private Integer _numberValue;
    private BigDecimal _currencyAmount;
    private String _currencySymbol;
    private BigDecimal _currencyConverter;
    private Integer _attributeValueBinarySignatureCustomerId;
    private Integer _attributeValueBinarySignatureUserId;
    private Integer _routeId;

    /**
     * Protected so that the concrete types can read and set them. setCustomerId and the
     * stored-document constructor refresh _customer.
     */
    protected Date _visitDate = null;
    protected Customer _customer;
    protected RouteDetail _routeDetail = null;
    /**
     * Defaults to true: saveDocument finds or creates a visit for a new document unless
     * setIsCreateVisit(false) was called.
     */
    private boolean _createVisit = true;
    /**
     * Set only by SetNumberEditable. ifNumberEditable reads the numeration definition and leaves
     * this flag alone.
     */
    private boolean _numberEditable = false;
    private String _message = "";
    private List<AttributeValue> _docAttributeValueList = null;
    /**
     * Final and handed out live by getDocumentDetailsList. Lines marked deleted stay in the list,
     * but calculateValue and getDocumentDetailsListCount skip them.
     */
    private final List<FinancialDocumentDetail> _documentDetails = new ArrayList<FinancialDocumentDetail>();

    /**
     * Public fields with getters only; this class has no setters for them.
     */
    public SignatureFile _signatureCustomerFile;
    public SignatureFile _signatureUserFile;
    public Integer _signatureAssignmentCustomerId;
    public Integer _signatureAssignmentUserId;
    private String _lackReasonCustomer;
    private String _lackReasonUser;

    public FinancialDocument() {
        super(_entity);
    }

    /**
     * Builds a stored document, in the column order of FinancialDocumentRepository's SELECT.
     */
    public FinancialDocument(Integer finDocId, Integer type, Integer status, Integer customerId,
                             Integer payerId, Integer userId, Integer tillId, String number,
                             Date issueDate, Date createDate, BigDecimal amount, String remarks,
                             Integer remoteDelFlag, Integer printCount, Integer numberValue, BigDecimal currencyAmount, String currencySymbol,
                             BigDecimal currencyConverter, Integer attributeValueBinarySignatureCustomerId,
                             Integer attributeValueBinarySignatureUserId) {
        super(_entity);
        _finDocId = finDocId;
        _type = type;
        _status = status;
        _customerId = customerId;
        _payerId = payerId;
        _userId = userId;
        _tillId = tillId;
        _number = number;
        _issueDate = issueDate;
        _createDate = createDate;
        _amount = amount;
        _remarks = remarks;
        _remoteDelFlag = remoteDelFlag;
        _printCount = printCount;
        _numberValue = numberValue;
        _currencyAmount = currencyAmount;
        _currencySymbol = currencySymbol;
        _currencyConverter = currencyConverter;
        _attributeValueBinarySignatureCustomerId = attributeValueBinarySignatureCustomerId;
        _attributeValueBinarySignatureUserId = attributeValueBinarySignatureUserId;
        // If the customer cannot be loaded, _customer stays null and construction still succeeds;
        // the id itself stays set.
        try {
            if (_customerId != null)
                _customer = Customer.find(_customerId);
        } catch (Exception ex) {
            _customer = null;
        }
    }

    public static FinancialDocument find(int id) throws Exception {
        // A lookup without a context uses NoContext.
        return find(id, DocumentContextType.NoContext);
    }

    public static FinancialDocument find(int id, DocumentContextType documentContextType) throws Exception {
        FinancialDocumentRepository repository = new FinancialDocumentRepository(null);
        return (FinancialDocument) repository.find(new EntityIdentity("FinDocId", id), documentContextType);
    }

    /**
     * A missing symbol counts as PLN.
     */
    public static boolean isPLN(String currencySymbol) {
        // null, "" and "pln" all count as PLN; "EUR" does not.
        return currencySymbol == null || currencySymbol.length() == 0 || PLN.equalsIgnoreCase(currencySymbol);
    }

    /**
     * The symbol to show: PLN for a missing symbol.
     */
    public static String readCurrencySymbol(String currencySymbol) {
        return isPLN(currencySymbol) ? PLN : currencySymbol;
    }

    /**
     * Id of the currency with this symbol in the currency list; 1 (PLN) when there is none or the
     * list cannot be read (the error goes to ExceptionHandler).
     */
    public static Integer findCurrencyId(String currencySymbol) {
        // The list is read only for a non-PLN symbol. Matching is case-sensitive, so "eur" does
        // not match "EUR".
        if (!isPLN(currencySymbol)) {
            try {
                for (Currency currency : new CurrencyListRepository(null).getCurrencyList()) {
                    if (currencySymbol.equals(currency.getSymbol()))
                        return currency.getCurrencyId();
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
        // Also reached for a foreign symbol with no match, or when reading the list fails.
        return 1;
    }

    /**
     * The PLN value of a currency value: currencyValue x converter, rounded to 0.01. When the
     * current base value already converts to that currency value it is kept, so a round trip
     * does not lose a grosz.
     */
    public static BigDecimal getBackBaseValueFromCurrencyValue(BigDecimal baseValue, BigDecimal currencyValue, BigDecimal currencyConverter) {
        // With no currency value, or no usable rate, the base value passes through unchanged, even
        // when it is null.
        if (currencyValue == null || currencyConverter == null || currencyConverter.signum() == 0)
            return baseValue;
        // Base 425.00 at rate 4.25 gives 100.00, which equals a currency value of 100, so 425.00
        // is kept.
        if (baseValue != null && baseValue.divide(currencyConverter, 2, RoundingMode.HALF_UP).compareTo(currencyValue.setScale(2, RoundingMode.HALF_UP)) == 0)
            return baseValue;
        // Base 426.00 at rate 4.25 gives 100.24, which does not equal 100.00, so the result is 100
        // x 4.25 = 425.00. The product is taken under DECIMAL128 and then scaled to 2 places,
        // HALF_UP.
        return currencyValue.multiply(currencyConverter, MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP);
    }

    // ************************* abstract ******************************
    public abstract boolean createNewDocument(int documentType, int routeId) throws Exception;

    public abstract void setHeaderDataForNewDocument() throws Exception;

    public abstract boolean validateDocHeader();

    public abstract boolean validateDocPosition();

    public abstract void deleteDocument() throws Exception;

    /**
     * setCustomerId calls generateDocumentNumber and then this hook, each time a different
     * non-null customer is set.
     */
    protected abstract void setDataAfterSetCustomer() throws Exception;

    protected abstract void setDataAfterSetWarehouse() throws Exception;

    public abstract void editDocument() throws Exception;

    protected abstract void generateDocumentNumber() throws Exception;

    public abstract boolean checkIfCanBeDeleted() throws Exception;

    // ************************* behaviour *****************************

    /**
     * A new document: invalid type, status "not exists", the current user, empty number and
     * remarks, zero amounts, PLN at rate 1, dates from the application clock.
     */
    protected void setDefaults() throws Exception {
        // The user id goes straight into the field, so it fires no change event and skips
        // modified(). Each of the other defaults goes through its setter and fires its own event.
        _userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
        setType(DocumentType.InvalidDocType.getValue());
        setStatus(DocumentStatus.KDocumentNotExists.getValue());
        setNumber("");
        Date date = Application.getInstance().getApplication().getCurrentDateTime();
        // Each date gets its own clone, so changing one date object does not also move the other.
        setCreateDate((Date) date.clone());
        setIssueDate((Date) date.clone());
        setAmount(BigDecimal.ZERO);
        setCurrencyAmount(BigDecimal.ZERO);
        setCurrencySymbol(PLN);
        setCurrencyConverter(BigDecimal.ONE);
        setRemarks("");
        setRemoteDelFlag(0);
        setPrintCount(0);
    }

    /**
     * Before the document is written: the amounts are summed from the lines and, for a new
     * document of a customer, the visit of that day is found or created.
     */
    public void saveDocument() throws Exception {
        // The totals are rebuilt first, so the header matches the lines even if they changed
        // without addDetail.
        calculateValue();
        // A visit is handled only for a new document that allows visits and has a customer whose
        // id is neither null nor 0. An edited document, or one without a customer, skips this
        // step.
        if (_createVisit && getState() == EntityState.New && _customer != null
                && _customer.getCustomerId() != null && _customer.getCustomerId() != 0) {
            // With no visit yet, RouteDetail.getVisit is asked for one on the create date. An
            // existing visit gets the create date as its start hour, but only when it has none.
            if (_routeDetail == null)
                _routeDetail = RouteDetail.getVisit(_createDate, _customer, true);
            else if (_routeDetail.getHourBeg() == null)
                _routeDetail.setHourBeg((Date) _createDate.clone());
        }
    }

    /**
     * Sums the lines that are not marked deleted into the amount and currency amount.
     */
    public void calculateValue() throws Exception {
        // Lines of 100.00 (23.53 in the currency) and 50.00 marked deleted give an amount of
        // 100.00 and a currency amount of 23.53. The sums are taken under DECIMAL128.
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal currencyAmount = BigDecimal.ZERO;
        for (FinancialDocumentDetail detail : _documentDetails) {
            if (detail.getState() == EntityState.Deleted)
                continue;
            amount = amount.add(detail.getAmount(), MathContext.DECIMAL128);
            currencyAmount = currencyAmount.add(detail.getCurrencyAmount(), MathContext.DECIMAL128);
        }
        // Both setters fire their change events and call modified(), even when the totals have not
        // changed.
        setAmount(amount);
        setCurrencyAmount(currencyAmount);
    }

    public boolean canCreateVisit(Date visitDate, StringBuffer message) throws Exception {
        return RouteDetail.canCreateVisit(visitDate, message);
    }

    /**
     * Whether the numeration definition of this type and till lets the user type the number.
     */
    public boolean ifNumberEditable() throws Exception {
        // A document without a till is looked up with till 0.
        return new DocNumerationDefRepository(null).IsNumberEditable(DocumentCategory.FinancialDocument,
                getType(), getTillId() != null ? getTillId() : 0);
    }

    public void SetNumberEditable() {
        _numberEditable = true;
    }

    public boolean IsNumberEditable() {
        return _numberEditable;
    }

    public void setDocNumber(DocumentNumber docNumeration) throws Exception {
        setNumber(docNumeration.getNumber());
        // Stores both the number text and the value from getNextNumber; each setter marks the
        // document modified.
        setNumberValue(docNumeration.getNextNumber());
    }

    /**
     * Waiting (sent) and approved documents are locked.
     */
    public boolean isReadOnly() {
        // A null status is neither state. For a non-null status the Integer is unboxed and
        // compared to each status value. For example, an approved document is read-only, so
        // canDocumentEdit returns false.
        return getStatus() != null && (getStatus() == DocumentStatus.KWaiting.getValue()
                || getStatus() == DocumentStatus.KApproved.getValue());
    }

    public boolean canDocumentEdit() {
        return !isReadOnly();
    }

    public void UpdatePrintCount() throws Exception {
        // Only a stored document, one with an id, is counted in the repository. The local
        // _printCount is left as it is.
        if (getFinDocId() != null)
            new FinancialDocumentRepository(null).NextPrintCount(getFinDocId());
    }

    /**
     * The amount as text ("C" format) with "zł"; for a foreign currency with the currency amount
     * and symbol after the separator when withCurrency is set.
     */
    public String getAmountInformation(boolean withCurrency, String separator) {
        // The PLN amount always comes first; the currency part is appended only when it is asked
        // for and the symbol is not PLN.
        String text = ValueFormatter.formatBigDecimalValue(getAmount(), "C") + " zł";
        if (withCurrency && !isPLN(getCurrencySymbol()))
            text += separator + ValueFormatter.formatBigDecimalValue(getCurrencyAmount(), "C") + " " + getCurrencySymbol();
        return text;
    }

    // ************************* details *******************************
    public void addDetail(FinancialDocumentDetail detail) throws Exception {
        // contains relies on the detail's equals, so adding the same line again only recomputes
        // the totals.
        if (!_documentDetails.contains(detail))
            _documentDetails.add(detail);
        calculateValue();
    }

    public void addAllDetails(List<FinancialDocumentDetail> details) throws Exception {
        // Unlike addDetail, this does not call calculateValue. The amount stays as it was until
        // calculateValue or saveDocument runs.
        for (FinancialDocumentDetail detail : details) {
            if (!_documentDetails.contains(detail))
                _documentDetails.add(detail);
        }
    }

    public List<FinancialDocumentDetail> getDocumentDetailsList() {
        return _documentDetails;
    }

    public List<IEntityElement> getDocumentDetailsEntityList() {
        // A new list holding the same line objects, deleted ones included; adding to it does not
        // change the document.
        return new ArrayList<IEntityElement>(_documentDetails);
    }

    /**
     * Lines not marked deleted.
     */
    public int getDocumentDetailsListCount() {
        // Three lines with one marked deleted give 2, so hasDetails returns true.
        int count = 0;
        for (FinancialDocumentDetail detail : _documentDetails) {
            if (detail.getState() != EntityState.Deleted)
                count++;
        }
        return count;
    }

    public boolean hasDetails() {
        return getDocumentDetailsListCount() > 0;
    }

    /**
     * The trade document the lines settle: the first line's document id.
     */
    public Integer getBaseDocumentId() {
        // Lines marked deleted are not skipped: the first line whose document id is not null wins.
        for (FinancialDocumentDetail detail : _documentDetails) {
            if (detail.getDocumentId() != null)
                return detail.getDocumentId();
        }
        return null;
    }

    /**
     * The bill the lines settle: the first line's bill id.
     */
    public Integer getBillId() {
        // As in getBaseDocumentId, deleted lines count and the first non-null bill id wins.
        for (FinancialDocumentDetail detail : _documentDetails) {
            if (detail.getBillId() != null)
                return detail.getBillId();
        }
        return null;
    }

    // ************************* properties ****************************
    public Integer getFinDocId() {
        return _finDocId;
    }

    /**
     * Sets the id without a change event and without modified().
     */
    public void setFinDocId(Integer value) {
        _finDocId = value;
    }

    public Integer getType() {
        return _type;
    }

    public void setType(Integer value) throws Exception {
        _type = value;
        // The change is announced before modified(), in the same order as in each setter below
        // that fires an event.
        onPropertyChange("Type", value);
        modified();
    }

    public Integer getStatus() {
        return _status;
    }

    public void setStatus(Integer value) throws Exception {
        _status = value;
        onPropertyChange("Status", value);
        modified();
    }

    public Integer getCustomerId() {
        return _customerId;
    }

    /**
     * A new customer brings its payer (itself when it has none) and a new number.
     */
    public void setCustomerId(Integer customerId) throws Exception {
        // The ids are compared by value: null to 5 is a change, 5 to 5 is not, and 5 to null is a
        // change.
        boolean changed = _customerId == null ? customerId != null : customerId == null || _customerId.compareTo(customerId) != 0;
        _customerId = customerId;
        if (changed && _customerId != null) {
            _customer = Customer.find(_customerId);
            // The payer is the customer's payer, or the customer itself when Customer.find returns
            // null or the customer has no payer.
            _payerId = _customer != null && _customer.getPayerId() != null ? _customer.getPayerId() : _customerId;
            // A new number is made for the new customer, then the concrete type updates its own
            // data.
            generateDocumentNumber();
            setDataAfterSetCustomer();
        } else if (changed) {
            _customer = null;
            _payerId = null;
        }
        // The event and modified() happen even when the id has not changed.
        onPropertyChange("CustomerId", _customerId);
        modified();
    }

    public Customer getCustomer() {
        return _customer;
    }

    public Integer getPayerId() {
        return _payerId;
    }

    public Integer getUserId() {
        return _userId;
    }

    public Integer getTillId() {
        return _tillId;
    }

    public void setTillId(Integer value) throws Exception {
        _tillId = value;
        onPropertyChange("TillId", value);
        modified();
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String value) throws Exception {
        _number = value;
        onPropertyChange("Number", value);
        modified();
    }

    public Date getIssueDate() {
        return _issueDate;
    }

    public void setIssueDate(Date value) throws Exception {
        _issueDate = value;
        onPropertyChange("IssueDate", value);
        modified();
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(Date value) throws Exception {
        _createDate = value;
        onPropertyChange("CreateDate", value);
        modified();
    }

    public BigDecimal getAmount() {
        return _amount == null ? BigDecimal.ZERO : _amount;
    }

    public void setAmount(BigDecimal value) throws Exception {
        _amount = value;
        onPropertyChange("Amount", value);
        // AmountText is announced too, so a view bound to the formatted text refreshes along with
        // the amount.
        onPropertyChange("AmountText", getAmountText());
        modified();
    }

    /** The amount as the wizard's lines step shows it under "Kwota". */
    public String getAmountText() {
        return ValueFormatter.formatBigDecimalValue(getAmount(), "C");
    }

    public String getRemarks() {
        return _remarks == null ? "" : _remarks;
    }

    public void setRemarks(String value) throws Exception {
        _remarks = value;
        onPropertyChange("Remarks", value);
        modified();
    }

    public Integer getRemoteDelFlag() {
        return _remoteDelFlag;
    }

    public void setRemoteDelFlag(Integer value) throws Exception {
        _remoteDelFlag = value;
        modified();
    }

    public Integer getPrintCount() {
        return _printCount;
    }

    public void setPrintCount(Integer value) throws Exception {
        _printCount = value;
        modified();
    }

    public Integer getNumberValue() {
        return _numberValue;
    }

    public void setNumberValue(Integer value) throws Exception {
        _numberValue = value;
        modified();
    }

    public BigDecimal getCurrencyAmount() {
        return _currencyAmount == null ? BigDecimal.ZERO : _currencyAmount;
    }

    public void setCurrencyAmount(BigDecimal value) throws Exception {
        _currencyAmount = value;
        onPropertyChange("CurrencyAmount", value);
        modified();
    }

    public String getCurrencySymbol() {
        // Never null: a stored symbol that is null or empty reads as PLN, although the field keeps
        // what the setter stored.
        return readCurrencySymbol(_currencySymbol);
    }

    public void setCurrencySymbol(String value) throws Exception {
        _currencySymbol = value;
        onPropertyChange("CurrencySymbol", value);
        modified();
    }

    /**
     * Id of the document's currency in the currency list (1 for PLN).
     */
    public Integer getCurrencyId() {
        // For a foreign currency, the currency list is read again on each call.
        return findCurrencyId(getCurrencySymbol());
    }

    /**
     * A missing or zero rate reads as 1.
     */
    public BigDecimal getCurrencyConverter() {
        return _currencyConverter == null || _currencyConverter.signum() == 0 ? BigDecimal.ONE : _currencyConverter;
    }

    public void setCurrencyConverter(BigDecimal value) throws Exception {
        _currencyConverter = value;
        onPropertyChange("CurrencyConverter", value);
        modified();
    }

    public Integer getRouteId() {
        return _routeId;
    }

    public void setRouteId(Integer value) {
        // The route id, the visit date and the visit flags are plain fields; setting them does not
        // mark the document modified.
        _routeId = value;
    }

    public Date getVisitDate() {
        return _visitDate;
    }

    public void setVisitDate(Date value) {
        _visitDate = value;
    }

    public RouteDetail getVisit() {
        return _routeDetail;
    }

    public boolean isCreateVisit() {
        return _createVisit;
    }

    public void setIsCreateVisit(boolean value) {
        _createVisit = value;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        // Null becomes an empty string, so getMessage never returns null.
        _message = message == null ? "" : message;
    }

    public List<AttributeValue> getDocAttributeValueList() {
        return _docAttributeValueList;
    }

    public void setDocAttributeValueList(List<AttributeValue> value) {
        _docAttributeValueList = value;
    }

    public Integer getAttributeValueBinarySignatureCustomerId() {
        return _attributeValueBinarySignatureCustomerId;
    }

    public void setAttributeValueBinarySignatureCustomerId(Integer value) {
        _attributeValueBinarySignatureCustomerId = value;
    }

    public Integer getAttributeValueBinarySignatureUserId() {
        return _attributeValueBinarySignatureUserId;
    }

    public void setAttributeValueBinarySignatureUserId(Integer value) {
        _attributeValueBinarySignatureUserId = value;
    }

    public SignatureFile getSignatureCustomerFile() {
        return _signatureCustomerFile;
    }

    public SignatureFile getSignatureUserFile() {
        return _signatureUserFile;
    }

    public Integer getSignatureAssignmentCustomerId() {
        return _signatureAssignmentCustomerId;
    }

    public Integer getSignatureAssignmentUserId() {
        return _signatureAssignmentUserId;
    }

    public String getLackReasonCustomer() {
        return _lackReasonCustomer;
    }

    public String getLackReasonUser() {
        return _lackReasonUser;
    }
}
