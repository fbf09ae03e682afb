package pl.zallatia.android.wapromobile.entity.document;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Base for documents that keep their dates, payment terms, discount, totals and currency in step.
 * Each setter stores the value, derives dependent fields, notifies listeners and marks the entity
 * modified. Several setters call back into each other, and only their equality checks stop that
 * chain.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document> {

    List<DocumentDetail> _documentDetails;

    private Integer _currencyId;
    private BigDecimal _currencyConverter;
    private String _currencySymbol;

    private java.math.BigDecimal _maxDiscount;

    /**
     * The old and new dates are compared first, so that sell and payment dates are rederived only
     * on a real change. Setting the same date again leaves manually edited dates alone.
     */
    public void setIssueDate(Date value) throws Exception {
        boolean isEqual = false;
        if (_issueDate == null)
            isEqual = value == null;
        else
            isEqual = value != null && _issueDate.compareTo(value) == 0;

        // The field must be stored before the handler runs, because the handler reads _issueDate
        // rather than the argument.
        _issueDate = value;
        handleIssueDateChange(!isEqual);
        onPropertyChange("IssueDate", _issueDate);
        modified();
    }

    /**
     * A changed issue date resets the sell date to the same day and moves the payment date to
     * issue date plus term. For example, issue on the 5th with a term of 14 gives payment on the
     * 19th. With no term, the payment date equals the issue date.
     */
    private void handleIssueDateChange(boolean isIssueDateChanged) throws Exception {
        if (getIssueDate() != null && isIssueDateChanged) {
            setSellDate(Cloner.clone(_issueDate));

            GregorianCalendar cal = new GregorianCalendar();

            cal.setTime(Cloner.clone(_issueDate));

            if (_paymentTerm != null)
                cal.add(Calendar.DATE, _paymentTerm);

            // This call goes back through handlePaymentDateChange. That handler recomputes the
            // same term, so setPaymentTerm sees no change and the chain stops.
            setPaymentDate(cal.getTime());
        }
    }

    public Date getSellDate() {
        return _sellDate;
    }

    public void setSellDate(Date value) throws Exception {
        _sellDate = value;
        onPropertyChange("SellDate", value);
        modified();
    }

    public String getIssuePlace() {
        return _issuePlace;
    }

    public void setIssuePlace(String value) throws Exception {
        _issuePlace = value;
        onPropertyChange("IssuePlace", value);
        modified();
    }

    public java.util.Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(java.util.Date value) throws Exception {
        _createDate = value;
        modified();
    }

    public java.util.Date getCompletionDate() {
        return _completionDate;
    }

    public void setCompletionDate(java.util.Date value) throws Exception {
        _completionDate = value;
        onPropertyChange("CompletionDate", value);
        modified();
    }

    public Integer getPriceForm() {
        return _priceForm;
    }

    /**
     * The price form is pushed to every detail before calculateValue, so the totals are recomputed
     * with the new form. _documentDetails must be non-null here.
     */
    public void setPriceForm(Integer value) throws Exception {
        _priceForm = value;

        for (DocumentDetail detail : _documentDetails) {
            detail.setPriceForm(PriceForm.getPriceForm(_priceForm));
        }

        onPropertyChange("PriceFrom", _priceForm);
        calculateValue();
        modified();
    }

    public Integer getAutoReservation() {
        return _autoReservation;
    }

    public void setAutoReservation(Integer value) throws Exception {
        _autoReservation = value;
        onPropertyChange("AutoReservation", value);
        changeDetailReservation();
        modified();
    }

    /**
     * A null setting leaves the details untouched. Any non-zero value turns auto reservation on
     * and reserves each detail's full user quantity. Zero only clears the flag and keeps the
     * quantities already reserved.
     */
    private void changeDetailReservation() throws Exception {
        if (_autoReservation != null) {
            boolean isDetailReservation = false;

            if (_autoReservation.compareTo(0) != 0) {
                isDetailReservation = true;
            }

            for (DocumentDetail detail : _documentDetails) {
                detail.setisAutoReservation(isDetailReservation);

                if (isDetailReservation)
                    detail.setUserReserved(detail.getUserQuantity());
            }
        }
    }

    public Integer getPriority() {
        return _priority;
    }

    public void setPriority(Integer value) throws Exception {
        _priority = value;
        onPropertyChange("Prioryty", value);
        modified();
    }

    public Integer getPaymentFormId() {
        return _paymentFormId;
    }

    public void setPaymentFormId(Integer value) throws Exception {
        boolean isEqual = false;
        if (_paymentFormId == null)
            isEqual = value == null;
        else
            isEqual = value != null && _paymentFormId.compareTo(value) == 0;

        _paymentFormId = value;
        handlePaymentFormIdChange(!isEqual);
        onPropertyChange("PaymentFormId", _paymentFormId);
        modified();
    }

    /**
     * Acts only on a real change to a non-null id. The term is copied from the dictionary's
     * payment form, which also moves the payment date. Current payments are reset even when the
     * form is not found in the dictionary.
     */
    private void handlePaymentFormIdChange(boolean isPaymentFormIdChanged) throws Exception {
        if (isPaymentFormIdChanged && _paymentFormId != null) {
            PaymentForm form = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, _paymentFormId);
            if (form != null) {
                setPaymentTerm(Cloner.clone(form.getTermReceivables()));
            }

            updateWplataBiezaca(true);
        }
    }

    /**
     * Adjusts the current payment amounts for trade documents that have both a payment form and a
     * term. Cash sets a new document's payment to the full gross. Otherwise a new document gets
     * zero when setZeros is true; when it is false, its existing payment is capped at gross. For
     * example, a payment of 150 against a gross of 120 becomes 120. Documents that already have an
     * id keep their amounts.
     */
    private void updateWplataBiezaca(boolean setZeros) throws Exception {
        if (!(this instanceof DocumentTradeBL))
            return;

        if (getPaymentFormId() != null && getPaymentTerm() != null) {
            if (isPaidByCash()) {
                if (getDocumentId() == null) {
                    setCurrentPayAmount(Cloner.clone(getWorthGross()));
                    setCurrentPayCurrencyAmount(Cloner.clone(getCurrencyWorthGross()));
                }

                // In the cash branch the behaviours are refreshed even for saved documents, whose
                // amounts were not changed.
                onPropertyBehaviorChange(getBehaviors("CurrentPayAmount"));
                onPropertyBehaviorChange(getBehaviors("CurrentPayCurrencyAmount"));
            } else {
                if (getDocumentId() == null) {
                    BigDecimal newCPA = BigDecimal.ZERO;
                    BigDecimal newCPCA = BigDecimal.ZERO;

                    if (!setZeros) {
                        BigDecimal currentPayAmount = Cloner.clone(getCurrentPayAmount());
                        BigDecimal worthGross;
                        if (currentPayAmount == null)
                            currentPayAmount = BigDecimal.ZERO;
                        worthGross = Cloner.clone(getWorthGross());
                        if (currentPayAmount.compareTo(worthGross) > 0)
                            newCPA = worthGross;
                        else
                            newCPA = currentPayAmount;

                        BigDecimal currentPayCurrencyAmount = Cloner.clone(getCurrentPayCurrencyAmount());
                        BigDecimal currencyWorthGross;
                        if (currentPayCurrencyAmount == null)
                            currentPayCurrencyAmount = BigDecimal.ZERO;
                        currencyWorthGross = Cloner.clone(getCurrencyWorthGross());
                        if (currentPayCurrencyAmount.compareTo(currencyWorthGross) > 0)
                            newCPCA = currencyWorthGross;
                        else
                            newCPCA = currentPayCurrencyAmount;
                    }

                    // The base amount is set first on purpose. In a foreign currency,
                    // setCurrentPayCurrencyAmount then recomputes the base amount from the
                    // currency amount, so the currency figure decides the final value.
                    setCurrentPayAmount(newCPA);
                    setCurrentPayCurrencyAmount(newCPCA);

                    onPropertyBehaviorChange(getBehaviors("CurrentPayAmount"));
                    onPropertyBehaviorChange(getBehaviors("CurrentPayCurrencyAmount"));
                }
            }
        }
    }

    public Integer getPaymentTerm() {
        return _paymentTerm;
    }

    public void setPaymentTerm(Integer term) throws Exception {
        boolean isEqual = false;
        if (_paymentTerm == null)
            isEqual = term == null;
        else
            isEqual = term != null && _paymentTerm.compareTo(term) == 0;

        _paymentTerm = term;
        handlePaymentTermChange(!isEqual);
        onPropertyChange("PaymentTerm", _paymentTerm);
        modified();
    }

    /**
     * A changed, non-null term moves the payment date to issue date plus term. It then zeroes the
     * current payment of a new non-cash trade document.
     */
    private void handlePaymentTermChange(boolean isPaymentTermChanged) throws Exception {
        if (getPaymentTerm() != null && isPaymentTermChanged) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(Cloner.clone(_issueDate));
            cal.add(Calendar.DATE, getPaymentTerm());
            setPaymentDate(cal.getTime());

            updateWplataBiezaca(true);
        }
    }

    public Date getPaymentDate() {
        return _paymentDate;
    }

    public void setPaymentDate(Date value) throws Exception {
        boolean isEqual = false;

        if (_paymentDate == null)
            isEqual = value == null;
        else
            isEqual = value != null && _paymentDate.compareTo(value) == 0;

        _paymentDate = value;
        handlePaymentDateChange(!isEqual);
        onPropertyChange("PaymentDate", _paymentDate);
        modified();
    }

    /**
     * The term is rebuilt as the difference in whole days counted from the epoch. For example, a
     * payment date 30 days after the issue date gives 30. setPaymentTerm then calls back to set
     * the payment date, but the equality check there ends the loop.
     */
    private void handlePaymentDateChange(boolean isPaymetDateChanged) throws Exception {
        if (getPaymentDate() != null && isPaymetDateChanged) {
            // payment term in whole days between issue date and payment date
            setPaymentTerm((int) (getPaymentDate().getTime() / (1000 * 60 * 60 * 24)
                    - getIssueDate().getTime() / (1000 * 60 * 60 * 24)));
        }
    }

    public Integer getSourceDocId() {
        return _sourceDocId;
    }

    public void setSourceDocId(Integer value) throws Exception {
        _sourceDocId = value;
        onPropertyChange("SourceDocId", value);
        modified();
    }

    public String getSourceDocNumber() {
        return _sourceDocNumber;
    }

    public void setSourceDocNumber(String value) throws Exception {
        _sourceDocNumber = value;
        onPropertyChange("SourceDocNumber", value);
        modified();
    }

    public Date getSourceDocDate() {
        return _sourceDocDate;
    }

    public void setSourceDocDate(Date value) throws Exception {
        _sourceDocDate = value;
        onPropertyChange("SourceDocDate", value);
        modified();
    }

    public Document getSourceDocument() {
        return _sourceDocument;
    }

    public void setSourceDocument(Document document) {
        _sourceDocument = document;
    }

    public java.math.BigDecimal getDiscount() {
        return _discount;
    }

    /**
     * calculateMaxDiscount must run first, because its result is the lower bound read just below.
     * The discount is clamped between that bound (Const.KMaxRabat when it is null) and
     * Const.KMaxNarzut. The stored value, not the argument, is what gets notified and formatted.
     */
    public void setDiscount(java.math.BigDecimal discount) throws Exception {
        _discount = discount;
        calculateMaxDiscount();

        java.math.BigDecimal maxDiscount = _maxDiscount;
        if (maxDiscount == null)
            maxDiscount = Const.KMaxRabat;

        if (_discount.compareTo(maxDiscount) < 0)
            _discount = maxDiscount;

        if (_discount.compareTo(Const.KMaxNarzut) > 0)
            _discount = Const.KMaxNarzut;

        onPropertyChange("Discount", _discount);
        // The text form is rounded to two places and uses a comma as the decimal separator.
        setDiscountText(DocumentMath.roundToText(_discount, 2).replace(".", ","));

        calculateValue();
        modified();
    }

    public Integer getDiscountMode() {
        return _discountMode;
    }

    public void setDiscountMode(Integer value) throws Exception {
        _discountMode = value;
        onPropertyChange("DiscountMode", value);
        calculateValue();
        modified();
    }

    public BigDecimal getDiscountWorthNet() {
        return _discountWorthNet;
    }

    public void setDiscountWorthNet(BigDecimal value) throws Exception {
        _discountWorthNet = value;
        onPropertyChange("DiscountWorthNet", value);
        modified();
    }

    public BigDecimal getDiscountWorthGross() {
        return _discountWorthGross;
    }

    public void setDiscountWorthGross(BigDecimal value) throws Exception {
        _discountWorthGross = value;
        onPropertyChange("DiscountWorthGross", value);
        modified();
    }

    public java.math.BigDecimal getWorthNet() {
        return _worthNet;
    }

    public void setWorthNet(java.math.BigDecimal worthNet) throws Exception {
        this._worthNet = worthNet;
        onPropertyChange("WorthNet", worthNet);
        setWorthNetText(ValueFormatter.formatBigDecimalValue(this._worthNet, "C").replace(".", ","));
        modified();
    }

    public java.math.BigDecimal getWorthGross() {
        return _worthGross;
    }

    /**
     * The formatted text is built before updateWplataBiezaca. The current payment is then recapped
     * against the new gross, or set to it for cash.
     */
    public void setWorthGross(java.math.BigDecimal worthGross) throws Exception {
        this._worthGross = worthGross;
        onPropertyChange("WorthGross", worthGross);

        String worthGrossPln = ValueFormatter.formatBigDecimalValue(this._worthGross, "C");

        updateWplataBiezaca(false);

        setWorthGrossText(worthGrossPln.replace(".", ","));

        modified();
    }

    public void setWorthNetDeposit(BigDecimal value) throws Exception {
        _worthNetDeposit = value;
        onPropertyChange("WorthNetDeposit", value);
        modified();
    }

    public BigDecimal getWorthNetDeposit() {
        return _worthNetDeposit;
    }

    public void setWorthGrossDeposit(BigDecimal value) throws Exception {
        _worthGrossDeposit = value;
        onPropertyChange("WorthGrossDeposit", value);
        modified();
    }

    public BigDecimal getWorthGrossDeposit() {
        return _worthGrossDeposit;
    }

    public BigDecimal getWorthPayments() {
        return _worthPayments;
    }

    public void setWorthPayments(BigDecimal value) throws Exception {
        _worthPayments = value;
        onPropertyChange("WorthPayments", value);
        modified();
    }

    /**
     * A missing display currency id is reported as 1, which setCurrencySymbol_toShow treats as
     * PLN.
     */
    public Integer getCurrencyId_toShow() {
        return _currencyId_toShow == null ? 1 : _currencyId_toShow;
    }

    public void setCurrencyId_toShow(Integer value) throws Exception {
        _currencyId_toShow = value;
        setCurrencySymbol_toShow(_currencyId_toShow);
    }

    /**
     * Id 1 or null means PLN at rate 1. Any other id is looked up in the currency list. If nothing
     * matches, the symbol and rate keep their previous values. If several match, the last one
     * wins. These setters never call modified().
     */
    public void setCurrencySymbol_toShow(Integer value) throws Exception {
        if (value == null || value == 1) {
            _currencyId_toShow = value;
            setCurrencySymbol_toShow("PLN");
            setCurrencyConverter_toShow(BigDecimal.ONE);
        } else {
            for (Currency cur : new CurrencyListRepository(null).getCurrencyList()) {
                if (value.equals(cur.getCurrencyId())) {
                    setCurrencySymbol_toShow(cur.getSymbol());
                    setCurrencyConverter_toShow(cur.getRate());
                }
            }
        }
    }

    public void setCurrencySymbol_toShow(String value) throws Exception {
        _currencySymbol_toShow = value;
        onPropertyChange("CurrencySymbol_toShow", value);
    }

    public String getCurrencySymbol_toShow() {
        return _currencySymbol_toShow != null ? _currencySymbol_toShow : "PLN";
    }

    public void setCurrencyConverter_toShow(BigDecimal value) throws Exception {
        _currencyConverter_toShow = value;
        onPropertyChange("CurrencyConverter_toShow", value);
    }

    /**
     * A null or zero rate reads as 1. equals also compares scale, so only a zero of scale 0 is
     * replaced here.
     */
    public BigDecimal getCurrencyConverter_toShow() {
        return _currencyConverter_toShow == null || _currencyConverter_toShow.equals(BigDecimal.ZERO) ? BigDecimal.ONE : _currencyConverter_toShow;
    }

    private BigDecimal _currencyWorthNet;
    private BigDecimal _currencyWorthGross;
    private BigDecimal _currentPayCurrencyAmount;
    private BigDecimal _currencyWorthPayments;

    public BigDecimal getCurrentPayCurrencyAmount() {
        return _currentPayCurrencyAmount == null ? BigDecimal.ZERO : _currentPayCurrencyAmount;
    }

    /**
     * In a foreign currency the base amount is rederived from this currency amount and the rate.
     * In PLN the base amount is left as it is.
     */
    public void setCurrentPayCurrencyAmount(BigDecimal value) throws Exception {
        _currentPayCurrencyAmount = value;
        onPropertyChange("CurrentPayCurrencyAmount", value);

        if (!FinancialDocument.isPLN(getCurrencySymbol())) {
            BigDecimal currentPayAmount = FinancialDocument.getBackBaseValueFromCurrencyValue(getWorthGross(), _currentPayCurrencyAmount, getCurrencyConverter());
            setCurrentPayAmount(currentPayAmount);
        }

        modified();
    }

    public BigDecimal getCurrencyWorthNet() {
        return _currencyWorthNet == null ? BigDecimal.ZERO : _currencyWorthNet;
    }

    public void setCurrencyWorthNet(BigDecimal value) throws Exception {
        _currencyWorthNet = value;
        onPropertyChange("CurrencyWorthNet", value);

        modified();
    }

    public BigDecimal getCurrencyWorthGross() {
        return _currencyWorthGross == null ? BigDecimal.ZERO : _currencyWorthGross;

    }

    /**
     * In a foreign currency the base gross is rederived through setWorthGross, which already
     * reruns updateWplataBiezaca. The call below then runs it once more.
     */
    public void setCurrencyWorthGross(BigDecimal value) throws Exception {
        _currencyWorthGross = value;
        onPropertyChange("CurrencyWorthGross", value);

        if (!FinancialDocument.isPLN(getCurrencySymbol())) {
            BigDecimal worthGross_PLN = FinancialDocument.getBackBaseValueFromCurrencyValue(getWorthGross(), _currencyWorthGross, getCurrencyConverter());
            setWorthGross(worthGross_PLN);
        }

        updateWplataBiezaca(false);
        modified();
    }

    private String _currencyWorthNetText;
    private String _currencyWorthGrossText;

    public void setCurrencyWorthNetText(String value) throws Exception {
        _currencyWorthNetText = value;
        onPropertyChange("CurrencyWorthNetText", value);
    }

    public String getCurrencyWorthNetText() {
        return _currencyWorthNetText;
    }

    public void setCurrencyWorthGrossText(String value) throws Exception {
        _currencyWorthGrossText = value;
        onPropertyChange("CurrencyWorthGrossText", value);
    }

    public String getCurrencyWorthGrossText() {
        return _currencyWorthGrossText;
    }

    public BigDecimal getCurrencyWorthPayments() {
        return _currencyWorthPayments == null ? BigDecimal.ZERO : _currencyWorthPayments;
    }

    public String getKsefId() {
        return _ksefId;
    }

    public void setKsefId(String value) throws Exception {
        _ksefId = value;
        onPropertyChange("KsefId", value);
        modified();
    }

    public Date getKsefRequestDate() {
        return _ksefRequestDate;
    }

    private void setKsefRequestDate(Date value) throws Exception {
        _ksefRequestDate = value;
        onPropertyChange("KsefRequestDate", value);
        modified();
    }

    public void setCurrencyWorthPayments(BigDecimal value) throws Exception {
        _currencyWorthPayments = value;
        onPropertyChange("CurrencyWorthPayments", value);
        modified();
    }

    public Integer getCurrencyId() {
        return _currencyId;
    }

    public void setCurrencyId(Integer value) throws Exception {
        _currencyId = value;
        setCurrencySymbol(_currencyId);
    }

    /**
     * Same rules as the display variant: id 1 or null selects PLN at rate 1. An unknown id leaves
     * the symbol and rate unchanged.
     */
    public void setCurrencySymbol(Integer value) throws Exception {
        if (value == null || value == 1) {
            _currencyId = value;
            setCurrencySymbol("PLN");
            setCurrencyConverter(BigDecimal.ONE);
        } else {
            for (Currency cur : new CurrencyListRepository(null).getCurrencyList()) {
                if (value.equals(cur.getCurrencyId())) {
                    setCurrencySymbol(cur.getSymbol());
                    setCurrencyConverter(cur.getRate());
                }
            }
        }
    }

    public void setCurrencySymbol(String value) throws Exception {
        _currencySymbol = value;
        onPropertyChange("CurrencySymbol", value);
        modified();
    }

    public String getCurrencySymbol() {
        return _currencySymbol != null ? _currencySymbol : "PLN";
    }

    public void setCurrencyConverter(BigDecimal value) throws Exception {
        _currencyConverter = value;
        onPropertyChange("CurrencyConverter", value);
        modified();
    }

    /**
     * A null or zero rate reads as 1, so conversions never multiply or divide by zero. A zero with
     * a non-zero scale is returned unchanged.
     */
    public BigDecimal getCurrencyConverter() {
        return _currencyConverter == null || _currencyConverter.equals(BigDecimal.ZERO) ? BigDecimal.ONE : _currencyConverter;
    }

    public Integer getPaid() {
        return _paid;
    }

    private String _currencySymbol_toShow;
    private Integer _currencyId_toShow;
    private BigDecimal _currencyConverter_toShow;

    private java.math.BigDecimal _discount;

    private Integer _discountMode;
    private BigDecimal _discountWorthNet;
    private BigDecimal _discountWorthGross;

    private java.math.BigDecimal _worthNet;
    private java.math.BigDecimal _worthGross;
    private BigDecimal _worthNetDeposit;
    private BigDecimal _worthGrossDeposit;
    private BigDecimal _worthPayments;
    private Integer _paid;

    private Date _issueDate;
    private Date _sellDate;
    private String _issuePlace;
    private Date _createDate;
    private Date _completionDate;
    private Integer _priceForm;
    private Integer _autoReservation;
    private Integer _priority;

    private Integer _paymentFormId;
    private Integer _paymentTerm;
    private Date _paymentDate;

    private Integer _sourceDocId;
    private String _sourceDocNumber;
    private Date _sourceDocDate;

    private Document _sourceDocument;

    private String _ksefId;
    private Date _ksefRequestDate;

}
