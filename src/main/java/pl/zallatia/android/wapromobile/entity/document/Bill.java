/*
 * Holds one settlement of a trade document as loaded by BillRepository, plus payment values whose
 * setters do not mark the bill modified. Setters of stored columns call modified() so the entity
 * base sees the change, while the id and the current payment amounts are set without it. Amount
 * getters read null as zero, so WorthToPay and AddPayment can run on a partly filled bill.
 * AddPayment is where the amounts combine: it raises the payments so far, recomputes the currency
 * payments through the converter and sets the paid flag. The cash documents that paid the bill sit
 * in one list that callers share.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;

/**
 * A settlement (dbo_Bill) of a trade document: its gross worth, what has been paid so far and the
 * payment made now, with the cash documents that paid it.
 */
public class Bill extends BasePersistanceEntityElement {
    /**
     * One Bill entity descriptor, shared by every instance and passed to the base by both
     * constructors.
     */
    private static final Entity _entity = new Entity(EntityType.Bill.getValue());

    private Integer _billId;
    private Integer _type;
    private Integer _payerId;
    private Integer _documentId;
    private String _number;
    private Date _issueDate;
    private Date _createDate;
    private Date _paymentDate;
    private BigDecimal _worthGross;
    private BigDecimal _worthPayments;
    private boolean _paid;
    private Integer _userId;
    private Integer _customerId;

    /**
     * The setters of _currPayAmount and _currentPayCurrencyAmount skip modified(), so changing
     * them alone does not mark the bill as changed.
     */
    private BigDecimal _currPayAmount;
    private BigDecimal _currencyWorthGross;
    private BigDecimal _currencyWorthPayments;
    private BigDecimal _currentPayCurrencyAmount;
    private String _currencySymbol;
    private BigDecimal _currencyConverter;
    /**
     * Stays false until setAutomaticCreateNewKP is called; nothing in this class sets it back.
     */
    private boolean _automaticCreateNewKP = false;
    /**
     * Final and handed out live by getFinancialDocument, so callers add to and clear the same list
     * the bill keeps. Changing the list does not call modified().
     */
    private final List<FinancialDocument> _financialDocuments = new ArrayList<FinancialDocument>();

    public Bill() {
        super(_entity);
    }

    public Bill(Integer billId, Integer type, Integer payerId, Integer documentId, String number, Date issueDate,
                Date createDate, Date paymentDate, BigDecimal worthGross, BigDecimal worthPayments, Boolean paid,
                Integer userId, Integer customerId) {
        super(_entity);
        _billId = billId;
        _type = type;
        _payerId = payerId;
        _documentId = documentId;
        _number = number;
        _issueDate = issueDate;
        _createDate = createDate;
        _paymentDate = paymentDate;
        _worthGross = worthGross;
        _worthPayments = worthPayments;
        // A null paid flag from the row reads as not paid.
        _paid = paid != null && paid;
        _userId = userId;
        _customerId = customerId;
    }

    public static Bill find(Integer billId, DocumentContextType documentContextType) throws Exception {
        // A new repository is made for each call, and its result is cast to Bill.
        return (Bill) new BillRepository(null).find(new EntityIdentity("BillId", billId), documentContextType);
    }

    /**
     * Id of the bill of a trade document, or null when it has none.
     */
    public static Integer getBillId(Integer documentId) throws Exception {
        return new BillRepository(null).getBillId(documentId);
    }

    /**
     * What is still to pay: gross worth less the payments so far.
     */
    public double WorthToPay() {
        // Worked in double: gross 100.00 with payments 60.00 gives 40.0. A null gross or null
        // payments counts as 0 through the getters.
        return getWorthGross().doubleValue() - getWorthPayments().doubleValue();
    }

    /**
     * Adds a payment to the payments so far (in a foreign currency also to the currency payments)
     * and marks the bill paid when less than 0.01 remains.
     */
    public void AddPayment(BigDecimal paymentValue) throws Exception {
        // The payment is added under DECIMAL64 precision: 60.00 + 40.00 gives 100.00, and the
        // setter marks the bill modified.
        setWorthPayments(getWorthPayments().add(paymentValue, MathContext.DECIMAL64));
        if (!FinancialDocument.isPLN(_currencySymbol)) {
            // Recomputed from the whole updated total, not added to: 425.00 paid at rate 4.25
            // gives 100.00 at 2 places, HALF_UP. A missing or zero rate reads as 1, so the
            // division never divides by zero.
            setCurrencyWorthPayments(getWorthPayments().divide(getCurrencyConverter(), 2, RoundingMode.HALF_UP));
        }
        // The rest after SysUtils.zaokr with 2 places is compared by absolute value: gross 100.00
        // with payments 100.00 leaves 0 and sets paid. A rest of 0.01 or more either way,
        // including an overpayment, clears the flag.
        setisPaid(Math.abs(SysUtils.zaokr(WorthToPay(), 2)) < 0.01);
    }

    /**
     * The live list, not a copy.
     */
    public List<FinancialDocument> getFinancialDocument() {
        return _financialDocuments;
    }

    public void addFinancialDocument(FinancialDocument financialDocument) {
        _financialDocuments.add(financialDocument);
    }

    public void addAllFinancialDocument(List<FinancialDocument> financialDocuments) {
        _financialDocuments.addAll(financialDocuments);
    }

    public void clearFinancialDocumentList() {
        _financialDocuments.clear();
    }

    /**
     * Lets saving the trade document create a new KP for this bill.
     */
    public void setAutomaticCreateNewKP() {
        _automaticCreateNewKP = true;
    }

    public boolean isAutomaticCreateNewKP() {
        return _automaticCreateNewKP;
    }

    public Integer getBillId() {
        return _billId;
    }

    /**
     * Does not call modified(), so assigning the id alone does not mark the bill changed.
     */
    public void setBillId(Integer value) {
        _billId = value;
    }

    public Integer getType() {
        return _type;
    }

    public void setType(Integer value) throws Exception {
        _type = value;
        modified();
    }

    public Integer getPayerId() {
        return _payerId;
    }

    public void setPayerId(Integer value) throws Exception {
        _payerId = value;
        modified();
    }

    public Integer getDocumentId() {
        return _documentId;
    }

    public void setDocumentId(Integer value) throws Exception {
        _documentId = value;
        modified();
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String value) throws Exception {
        _number = value;
        modified();
    }

    public Date getIssueDate() {
        return _issueDate;
    }

    public void setIssueDate(Date value) throws Exception {
        _issueDate = value;
        modified();
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(Date value) throws Exception {
        _createDate = value;
        modified();
    }

    public Date getPaymentDate() {
        return _paymentDate;
    }

    public void setPaymentDate(Date value) throws Exception {
        _paymentDate = value;
        modified();
    }

    public BigDecimal getWorthGross() {
        // Null reads as zero here and in the other amount getters except
        // getCurrentPayCurrencyAmount.
        return _worthGross == null ? BigDecimal.ZERO : _worthGross;
    }

    public void setWorthGross(BigDecimal value) throws Exception {
        _worthGross = value;
        modified();
    }

    public BigDecimal getWorthPayments() {
        return _worthPayments == null ? BigDecimal.ZERO : _worthPayments;
    }

    public void setWorthPayments(BigDecimal value) throws Exception {
        _worthPayments = value;
        modified();
    }

    public boolean isPaid() {
        return _paid;
    }

    /**
     * Called by AddPayment each time, so the flag follows the latest rest and can also be cleared.
     */
    public void setisPaid(boolean value) throws Exception {
        _paid = value;
        modified();
    }

    public Integer getUserId() {
        return _userId;
    }

    public void setUserId(Integer value) throws Exception {
        _userId = value;
        modified();
    }

    public Integer getCustomerId() {
        return _customerId;
    }

    public void setCustomerId(Integer value) throws Exception {
        _customerId = value;
        modified();
    }

    /**
     * The payment made now, not yet in the payments so far.
     */
    public BigDecimal getCurrPayAmount() {
        return _currPayAmount == null ? BigDecimal.ZERO : _currPayAmount;
    }

    public void setCurrPayAmount(BigDecimal value) {
        _currPayAmount = value;
    }

    public BigDecimal getCurrencyWorthGross() {
        return _currencyWorthGross == null ? BigDecimal.ZERO : _currencyWorthGross;
    }

    public void setCurrencyWorthGross(BigDecimal value) throws Exception {
        _currencyWorthGross = value;
        modified();
    }

    public BigDecimal getCurrencyWorthPayments() {
        return _currencyWorthPayments == null ? BigDecimal.ZERO : _currencyWorthPayments;
    }

    public void setCurrencyWorthPayments(BigDecimal value) throws Exception {
        _currencyWorthPayments = value;
        modified();
    }

    /**
     * Unlike the other amount getters, this returns null when the value is unset.
     */
    public BigDecimal getCurrentPayCurrencyAmount() {
        return _currentPayCurrencyAmount;
    }

    public void setCurrentPayCurrencyAmount(BigDecimal value) {
        _currentPayCurrencyAmount = value;
    }

    public String getCurrencySymbol() {
        return _currencySymbol;
    }

    public void setCurrencySymbol(String value) throws Exception {
        _currencySymbol = value;
        modified();
    }

    /**
     * A missing or zero rate reads as 1.
     */
    public BigDecimal getCurrencyConverter() {
        return _currencyConverter == null || _currencyConverter.signum() == 0 ? BigDecimal.ONE : _currencyConverter;
    }

    public void setCurrencyConverter(BigDecimal value) throws Exception {
        _currencyConverter = value;
        modified();
    }
}
