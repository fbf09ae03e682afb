/*
 * Holds one cash-document line, with getters that never return null: a missing amount, previous
 * amount or currency amount reads as zero, a missing title as empty and a missing or zero rate as
 * one. The currency setters form a chain, setCurrencyId then setCurrencySymbol and
 * setCurrencyConverter. setCurrencyAmount then derives the amount from the symbol and rate it
 * finds at that moment, so the currency has to be set before the currency amount. Most setters
 * report the property by name through onPropertyChange and call modified(). setFinDocDetailId,
 * setPrevAmount, setBill and setTradeDocument do neither.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;

/**
 * One line of a cash document (dbo_FinancialDocDetail): the amount paid towards a bill or a trade
 * document. In a foreign currency the amount follows from the currency amount and the rate.
 */
public class FinancialDocumentDetail extends BasePersistanceEntityElement {
    /**
     * One Entity descriptor, built from the FinancialDocDetail entity type value, is shared by
     * every instance and handed to the base class in the constructor.
     */
    private static final Entity _entity = new Entity(EntityType.FinancialDocDetail.getValue());

    private Integer _finDocDetailId;
    private Integer _finDocId;
    private Integer _billId;
    private Integer _documentId;
    private BigDecimal _amount;
    private BigDecimal _prevAmount;
    private BigDecimal _currencyAmount;
    private String _currencySymbol;
    private BigDecimal _currencyConverter;
    private Integer _currencyId;
    private String _title;
    /**
     * These object references sit beside _billId and _documentId, and their setters do not touch
     * the ids, so the two can disagree.
     */
    private Bill _bill;
    private Document _tradeDocument;

    public FinancialDocumentDetail() {
        super(_entity);
    }

    /**
     * Takes every value of the other line, its state included.
     */
    public void copy(FinancialDocumentDetail other) {
        // Fields are assigned directly, so no onPropertyChange or modified() call is made. The
        // Bill and Document references become shared with the other line, not duplicated.
        _finDocDetailId = other._finDocDetailId;
        _finDocId = other._finDocId;
        _billId = other._billId;
        _documentId = other._documentId;
        _amount = other._amount;
        _prevAmount = other._prevAmount;
        _currencyAmount = other._currencyAmount;
        _currencySymbol = other._currencySymbol;
        _currencyConverter = other._currencyConverter;
        _currencyId = other._currencyId;
        _title = other._title;
        _bill = other._bill;
        _tradeDocument = other._tradeDocument;
        setState(other.getState());
    }

    /**
     * The amount with "zł", and in a foreign currency the currency amount and symbol after " / ".
     */
    public String getAmountInfoForPrinter() {
        // A null amount goes through getAmount and is formatted as zero rather than failing.
        String text = ValueFormatter.formatBigDecimalValue(getAmount(), "C") + " zł";
        // Whether a null symbol counts as PLN is left to FinancialDocument.isPLN.
        if (!FinancialDocument.isPLN(_currencySymbol))
            text += " / " + ValueFormatter.formatBigDecimalValue(getCurrencyAmount(), "C") + " " + _currencySymbol;
        return text;
    }

    public Integer getFinDocDetailId() {
        return _finDocDetailId;
    }

    /**
     * Unlike the other id setters, this one does not call modified().
     */
    public void setFinDocDetailId(Integer value) {
        _finDocDetailId = value;
    }

    public Integer getFinDocId() {
        return _finDocId;
    }

    public void setFinDocId(Integer value) throws Exception {
        _finDocId = value;
        modified();
    }

    public Integer getBillId() {
        return _billId;
    }

    public void setBillId(Integer value) throws Exception {
        _billId = value;
        modified();
    }

    public Integer getDocumentId() {
        return _documentId;
    }

    public void setDocumentId(Integer value) throws Exception {
        _documentId = value;
        modified();
    }

    public BigDecimal getAmount() {
        return _amount == null ? BigDecimal.ZERO : _amount;
    }

    public void setAmount(BigDecimal value) throws Exception {
        _amount = value;
        // The change is reported before modified() is called; setCurrencyAmount reaches this
        // method too, so a derived amount is reported as well.
        onPropertyChange("Amount", value);
        modified();
    }

    /**
     * The amount the line had when it was read or built, taken out again when it is edited.
     */
    public BigDecimal getPrevAmount() {
        return _prevAmount == null ? BigDecimal.ZERO : _prevAmount;
    }

    public void setPrevAmount(BigDecimal value) {
        _prevAmount = value;
    }

    public BigDecimal getCurrencyAmount() {
        return _currencyAmount == null ? BigDecimal.ZERO : _currencyAmount;
    }

    /**
     * In a foreign currency the amount becomes currency amount x rate, rounded to 0.01.
     */
    public void setCurrencyAmount(BigDecimal value) throws Exception {
        _currencyAmount = value;
        onPropertyChange("CurrencyAmount", value);
        // The product is computed at 34 significant digits (DECIMAL128) and then rounded half-up
        // to two places. For example, 12.345 × 4.2 = 51.849 becomes 51.85. For PLN, or a null
        // value, the amount is left as it was. A null value still clears the stored currency
        // amount.
        if (value != null && !FinancialDocument.isPLN(_currencySymbol))
            setAmount(value.multiply(getCurrencyConverter(), MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP));
        modified();
    }

    public String getCurrencySymbol() {
        return _currencySymbol;
    }

    public void setCurrencySymbol(String value) throws Exception {
        _currencySymbol = value;
        onPropertyChange("CurrencySymbol", value);
        modified();
    }

    /**
     * A missing or zero rate reads as 1.
     */
    public BigDecimal getCurrencyConverter() {
        // signum() also catches zero written with a scale, such as 0.00, which equals() would not
        // treat as BigDecimal.ZERO.
        return _currencyConverter == null || _currencyConverter.signum() == 0 ? BigDecimal.ONE : _currencyConverter;
    }

    public void setCurrencyConverter(BigDecimal value) throws Exception {
        _currencyConverter = value;
        onPropertyChange("CurrencyConverter", value);
        modified();
    }

    public Integer getCurrencyId() {
        return _currencyId;
    }

    /**
     * Id 1 or null is PLN at rate 1; another id takes the symbol and rate from the currency list.
     */
    public void setCurrencyId(Integer value) throws Exception {
        _currencyId = value;
        // null is checked first, so unboxing for the comparison with 1 never meets null.
        if (value == null || value == 1) {
            setCurrencySymbol("PLN");
            setCurrencyConverter(BigDecimal.ONE);
        } else {
            // A new repository is built on every call and the whole list is scanned without
            // stopping, so a later entry with the same id wins. If no entry matches, the symbol
            // and rate set earlier stay unchanged.
            for (Currency currency : new CurrencyListRepository(null).getCurrencyList()) {
                if (value.equals(currency.getCurrencyId())) {
                    setCurrencySymbol(currency.getSymbol());
                    setCurrencyConverter(currency.getRate());
                }
            }
        }
        // The CurrencyId change is reported only after the symbol and rate have been updated and
        // reported.
        onPropertyChange("CurrencyId", value);
        modified();
    }

    public String getTitle() {
        return _title == null ? "" : _title;
    }

    public void setTitle(String value) throws Exception {
        _title = value;
        onPropertyChange("Title", value);
        modified();
    }

    public Bill getBill() {
        return _bill;
    }

    public void setBill(Bill bill) {
        // Neither object setter calls modified() or reports a property change.
        _bill = bill;
    }

    public Document getTradeDocument() {
        return _tradeDocument;
    }

    public void setTradeDocument(Document document) {
        _tradeDocument = document;
    }
}
