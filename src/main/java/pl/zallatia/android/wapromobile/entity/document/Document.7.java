package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBlockade;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document> {

    private String _message;

    protected Customer _customer;

    protected List<Document> _warehouseDocuments;

    List<DocumentDetail> _documentDetails;

    protected Integer _documentId;

    private Boolean _verificationEnded;

    /**
     * InvalidDocType means no additional documents are created after verification.
     */
    private Integer _createAdditionalDocumentsAfterVerification = DocumentType.InvalidDocType.getValue();

    private Integer _type;

    private Integer _paymentTerm;

    private Integer _priceForm;

    private Integer _priceForm_docWh;

    private BigDecimal _worthGross;

    private BigDecimal _worthPayments;

    private Integer _DocType_docWh;

    private Boolean _wzWithoutTradeDocument = Boolean.FALSE;

    public boolean validateDocHeader() throws Exception {
        // The worth limit is checked before the number, and only the first failure message is
        // kept.
        if (getWorthNet().compareTo(Const.KMaxWorth) > 0 ||
                getWorthGross().compareTo(Const.KMaxWorth) > 0) {

            setMessage("Dokument nie może być zapisany, ponieważ jego wartość przekracza maksymalny limit.");
            return false;
        } else if (getNumber().length() == 0) {
            setMessage("Proszę podać numer dokumentu.");
            return false;
        }
        return true;
    }

    private boolean _runBehavior;

    public boolean isRunBehavior() {
        return _runBehavior;
    }

    public void setRunBehavior(boolean runBehavior) {
        this._runBehavior = runBehavior;
    }

    public boolean checkPayerBlockade(StringBuffer errorMessage) throws Exception {
        if (_customer == null) {
            return true;
        }
        boolean blockSale;
        boolean blockWarehouse;
        boolean result = true;
        // Blockades are read from the payer's record, not the customer's. If no payer is found,
        // the result stays true.
        Customer customer = Customer.find(_customer.getPayerId());
        if (customer != null) {
            blockWarehouse = customer.isWarehouseLock();
            blockSale = CustomerBlockade.getCustomerBlockade(customer.getSaleLock()) == CustomerBlockade.BlockAlways;
            result = !(blockWarehouse || blockSale);

            // Both locks together produce one combined message instead of two appended ones.
            if (blockWarehouse && blockSale) {
                errorMessage.append("Na płatniku kontrahenta założona jest blokada na obrót magazynowy oraz blokada sprzedaży.");
            } else if (blockWarehouse) {
                errorMessage.append("Na płatniku kontrahenta założona jest blokada na obrót magazynowy.");
            } else if (blockSale) {
                errorMessage.append("Na płatniku kontrahenta założona jest blokada sprzedaży.");
            }
        }
        return result;
    }

    /**
     * Returns true when the document may be issued; reasons are appended to errorMessage and never
     * cleared. Without a customer only true is possible.
     */
    public boolean checkCustomerBlockade(Date forDate, StringBuffer errorMessage) throws LibraryException, Exception {
        boolean withoutCustomer = false;
        boolean ret = false;
        ret = true;
        withoutCustomer = _customer == null;

        // The warehouse lock is checked before the sale lock. When it fails, the sale-lock branch
        // is skipped and only this message is appended.
        if (!withoutCustomer && this._customer.isWarehouseLock()) {
            ret = false;
            errorMessage.append("Tego dokumentu nie można wystawić z powodu istniejącej blokady obrotu magazynowego kontrahenta.");
        }
        if (ret) {
            if (!withoutCustomer) {
                // Offers are exempt from the sale-lock checks. Recipient orders are exempt only
                // while BlockOrderFromBlockedCustomer is off. The warehouse lock above applies to
                // every type.
                withoutCustomer = (DocumentType.getType(_type) == DocumentType.Offer) ||
                        (DocumentType.getType(_type) == DocumentType.ZamowienieOdb
                                && !ParameterManager.getBoolean(ParameterType.BlockOrderFromBlockedCustomer));
            }
        }
        if (ret && !withoutCustomer) {
            CustomerBlockade blockade = CustomerBlockade.getCustomerBlockade(_customer.getSaleLock());
            switch (blockade) {
                case BlockAlways: {
                    ret = false;
                    errorMessage.append("Tego dokumentu nie można wystawić ponieważ sprzedaż dla kontrahenta została zablokowana.");
                    break;
                }
                case BlockAllOverLimit:
                case BlockAllOverLimitOrOverdue: {
                    BigDecimal dueDocumentsWorth = BigDecimal.ZERO;
                    Integer paymentTerm = this._paymentTerm == null ? Integer.valueOf(0) : this._paymentTerm;
                    DocumentType type = DocumentType.getType(_type);
                    BigDecimal documentsWarhouseWorth = this.calcWarhehouseDocumentsWorth();

                    // Only the unpaid rest of this document counts toward the limit, and only when
                    // it has a payment term or is one of the listed warehouse types. Example:
                    // gross 1000, payments 200, term 14 gives 800. Adding overdue 300 and
                    // warehouse documents 100 gives 1200.
                    if (paymentTerm.compareTo(0) > 0 || type == DocumentType.Wz || type == DocumentType.RW
                            || type == DocumentType.PW || type == DocumentType.PZ || type == DocumentType.Su
                            || type == DocumentType.Mw) {
                        BigDecimal worthGross = _worthGross == null ? BigDecimal.ZERO : _worthGross;
                        BigDecimal worthPayment = this._worthPayments == null ? BigDecimal.ZERO : this._worthPayments;
                        dueDocumentsWorth = worthGross.subtract(worthPayment, MathContext.DECIMAL128);
                    }
                    dueDocumentsWorth = dueDocumentsWorth.add(this.calcOverdueWorth(), MathContext.DECIMAL128);
                    dueDocumentsWorth = dueDocumentsWorth.add(documentsWarhouseWorth, MathContext.DECIMAL128);

                    // The limit check uses >=, so a total equal to the trade credit already blocks
                    // the sale. With credit 1200 the example above is refused.
                    if (blockade == CustomerBlockade.BlockAllOverLimit) {
                        if (dueDocumentsWorth.compareTo(_customer.getTradeCredit()) >= 0) {
                            ret = false;
                            errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                        }
                    } else {
                        // BlockAllOverLimitOrOverdue
                        if (dueDocumentsWorth.compareTo(_customer.getTradeCredit()) >= 0) {
                            // A total exactly equal to the trade credit gets the extra zero-limit
                            // text. Any total above it gets the plain message.
                            if (dueDocumentsWorth.compareTo(_customer.getTradeCredit()) == 0) {
                                ret = false;
                                errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.\nZerowa wartość"
                                        + " limitu kupieckiego.");
                            } else {
                                ret = false;
                                errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                            }
                        } else {
                            // Under the limit, this blockade still refuses the document if the
                            // customer has any overdue worth for forDate.
                            BigDecimal worth = _customer.calcOverdueWorth(forDate);
                            if (worth.compareTo(BigDecimal.ZERO) > 0) {
                                ret = false;
                                errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                            }
                        }
                    }
                    break;
                }
                case BlockOverdue:
                case BlockOverdueLimit: {
                    BigDecimal worth = _customer.calcOverdueWorth(forDate);
                    if (blockade == CustomerBlockade.BlockOverdue) {
                        if (worth.compareTo(BigDecimal.ZERO) > 0) {
                            ret = false;
                            errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                        }
                    } else {
                        // A missing trade credit counts as zero here, so any positive overdue
                        // worth blocks the document.
                        BigDecimal tradeCredit = _customer.getTradeCredit() == null ? BigDecimal.ZERO : _customer.getTradeCredit();
                        if (worth.compareTo(tradeCredit) > 0) {
                            ret = false;
                            errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return ret;
    }

    public BigDecimal calcWarhehouseDocumentsWorth() throws Exception {
        DocumentRepository docRepo = new DocumentRepository(null);

        String ids = "";
        // Builds a comma-separated id list and skips documents without an id. Ids 5, null, 9 give
        // "5,9"; no ids give an empty string. _warehouseDocuments must not be null.
        for (Document warhDoc : this._warehouseDocuments) {
            Integer id = warhDoc.getDocumentId();
            if (id != null) {
                ids = ids + (ids.length() > 0 ? "," : "") + id;
            }
        }
        return docRepo.calcWarhehouseDocumentsWorth(this, ids);
    }

    public BigDecimal calcOverdueWorth() throws Exception {
        DocumentRepository docRepo = new DocumentRepository(null);
        return docRepo.calcOverdueWorth(this);
    }

    public boolean checkIfCanBeDeleted() throws LibraryException, Exception {
        // A read-only document is refused before the access definition is consulted.
        if (isReadOnly()) {
            setMessage("Dokument zablokowany. Usuwanie zabronione.");
            return false;
        }
        {
            // pobierz definicję dostępu
            StringBuffer errorMessage = new StringBuffer();
            AccessDefinitionRepository accessDefRepo = new AccessDefinitionRepository(null);
            // The user needs the deletion access range for this document type; the check's reason
            // becomes the message.
            if (!accessDefRepo.CheckAccessDefinition(DocumentType.getType(this.getType().intValue()),
                    AccessRange.KUsuwanie, null, errorMessage)) {
                setMessage(errorMessage.toString());
                return false;
            }
        }
        return true;
    }

    public void setDocNumber(DocumentNumber docNumeration) throws Exception {
        // Stores both the formatted number and its numeric value from the same numeration.
        this.setNumber(docNumeration.getNumber());
        this.setNumberValue(docNumeration.getNextNumber());
    }

    PriceForm readDefaultPriceForm() {
        PriceForm result = PriceForm.KNetto;
        // Keys match those in saveDefaultPriceForm. Types without a key, or with no stored value,
        // default to net.
        AppConfigurationPref appPref = Application.getInstance().getApplication().getAppConfigurationPrefs();
        switch (DocumentType.getType(this._type)) {
            case Faktura:
                result = PriceForm.getPriceForm(appPref.getValue("FV_DefPriceForm", result.getValue()));
                break;
            case Paragon:
                result = PriceForm.getPriceForm(appPref.getValue("PA_DefPriceForm", result.getValue()));
                break;
            case Su:
                result = PriceForm.getPriceForm(appPref.getValue("SU_DefPriceForm", result.getValue()));
                break;
            case Wz:
                result = PriceForm.getPriceForm(appPref.getValue("WZ_DefPriceForm", result.getValue()));
                break;
            case Mw:
                result = PriceForm.getPriceForm(appPref.getValue("MW_DefPriceForm", result.getValue()));
                break;
            case ZamowienieDost:
                result = PriceForm.getPriceForm(appPref.getValue("ZD_DefPriceForm", result.getValue()));
                break;
            case ZamowienieOdb:
                result = PriceForm.getPriceForm(appPref.getValue("ZO_DefPriceForm", result.getValue()));
                break;
        }
        return result;
    }

    private void saveDefaultPriceForm() {
        try {
            AppConfigurationPref appPref = Application.getInstance().getApplication().getAppConfigurationPrefs();
            // Writes the current price form under the same per-type key that readDefaultPriceForm
            // reads. Save runs even for types without a key.
            switch (DocumentType.getType(this._type)) {
                case Faktura:
                    appPref.setValue("FV_DefPriceForm", getPriceForm().intValue());
                    break;
                case Paragon:
                    appPref.setValue("PA_DefPriceForm", getPriceForm().intValue());
                    break;
                case Su:
                    appPref.setValue("SU_DefPriceForm", getPriceForm().intValue());
                    break;
                case Wz:
                    appPref.setValue("WZ_DefPriceForm", getPriceForm().intValue());
                    break;
                case Mw:
                    appPref.setValue("MW_DefPriceForm", getPriceForm().intValue());
                    break;
                case ZamowienieDost:
                    appPref.setValue("ZD_DefPriceForm", getPriceForm().intValue());
                    break;
                case ZamowienieOdb:
                    appPref.setValue("ZO_DefPriceForm", getPriceForm().intValue());
                    break;
            }
            appPref.Save();
        } catch (Exception ex) {
            String message = "Błąd w trakcie zapisu domyślnej formy płatności " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "Document/saveDefaultPriceForm " + message);
            Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String value) {
        _message = value;
    }

    public Integer getPriceForm_docWh() {
        // Always mirrors the main price form and overwrites any value set earlier.
        _priceForm_docWh = getPriceForm();
        return _priceForm_docWh;
    }

    public void setPriceForm_docWh(Integer value) throws Exception {
        // The new value is compared with the main price form. Only a real change sets it and shows
        // the recalculation warning, but the property-change notice and modified() always run.
        boolean changed = !_priceForm.equals(value);
        _priceForm_docWh = value;
        if (changed) {
            setPriceForm(value);
            showWarningRecalculateValues();
        }
        onPropertyChange("PriceForm_docWh", _priceForm_docWh);
        modified();
    }

    private void showWarningRecalculateValues() {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        Toast.makeText(context, "Uwaga! Nastąpiło przeliczenie pozycji dokumentu wg. wybranego algorytmu.",
                Toast.LENGTH_LONG).show();
    }

    public Integer getDocType_docWh() {
        return _DocType_docWh;
    }

    public void setDocType_docWh(Integer value) throws Exception {
        // Change detection accepts nulls: null to null is unchanged, and null to a value or back
        // counts as a change.
        boolean changed = this._DocType_docWh == null ? value != null : value == null ? true :
                this._DocType_docWh.compareTo(value) != 0;
        this._DocType_docWh = value;
        handleDocTypem_docWhChange(changed);
        onPropertyChange("DocType_docWh", _DocType_docWh);
        modified();
    }

    private void handleDocTypem_docWhChange(boolean docTypeChange) throws Exception {
        // Defaults apply only to new documents and only on a real change. -1 leaves the price form
        // alone.
        if (getState() == EntityState.New && getDocType_docWh() != null) {
            if (docTypeChange) {
                if (_DocType_docWh != null && !_DocType_docWh.equals(-1)) {
                    // Receipts default to gross prices; every other warehouse type defaults to
                    // net.
                    if (_DocType_docWh.intValue() == DocumentType.Paragon.getValue()) {
                        setPriceForm_docWh(PriceForm.KBrutto.getValue());
                    } else {
                        setPriceForm_docWh(PriceForm.KNetto.getValue());
                    }
                }
            }
        }
        // Behaviors are refreshed even when nothing changed.
        onPropertyBehaviorChange(getBehaviors("PriceForm_docWh"));
    }


    public Boolean getVerificationEnded() {
        return _verificationEnded;
    }

    public void setVerificationEnded(Boolean _verificationEnded) {
        this._verificationEnded = _verificationEnded;
    }

    public Integer getCreateAdditionalDocumentsAfterVerification() {
        // Never returns null; a missing value reads as InvalidDocType.
        if (this._createAdditionalDocumentsAfterVerification == null) {
            return DocumentType.InvalidDocType.getValue();
        } else {
            return _createAdditionalDocumentsAfterVerification;
        }
    }

    public void setCreateAdditionalDocumentsAfterVerification(Integer _createAdditionalDocumentsAfterVerification) {
        this._createAdditionalDocumentsAfterVerification = _createAdditionalDocumentsAfterVerification;
    }

    public Boolean getWzWithoutTradeDocument() {
        return _wzWithoutTradeDocument;
    }

    public void setWzWithoutTradeDocument(Boolean wzWithoutTradeDocument) {
        this._wzWithoutTradeDocument = wzWithoutTradeDocument;
    }
    public boolean isDocumentForVerify() {
        DocumentType documentType = DocumentType.getType(getType());
        if(documentType == DocumentType.REM)
            return false;
        // REM is excluded first. The listed types qualify only while their status is
        // KReceivedForEdit.
        if (
                (documentType== DocumentType.ZamowienieOdb
                        || documentType == DocumentType.ZamowienieDost
                        || documentType == DocumentType.Offer
                        || documentType == DocumentType.Wz
                        || documentType == DocumentType.PZ
                        || documentType == DocumentType.Mw
                        || documentType == DocumentType.MP
                        || documentType == DocumentType.RW
                        || documentType == DocumentType.PW )

                        &&
                        (DocumentStatus.getType(getStatus()) == DocumentStatus.KReceivedForEdit)
                ){
            return true;
        }
        return false;
    }
    public boolean hasDetails(){
        DocumentType documentType = DocumentType.getType(getType());
        boolean resultDetails = documentType == DocumentType.REM;
        for (DocumentDetail detail : this._documentDetails) {
            if (detail.getState() == EntityState.Deleted) {
                continue;
            }
            // For REM documents and documents awaiting verification, any non-deleted detail
            // counts. Other documents need a nonzero user quantity. An empty list always gives
            // false.
            if (resultDetails || isDocumentForVerify() || detail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }

    public List<String> zeroQuantityPositions() {
        List<String> detailsEquals0 = new ArrayList<>();
        boolean externalRemCustomerContact = DocumentType.getType(getType().intValue()) == DocumentType.REM;
        // REM documents always yield an empty list. New details are skipped; only previously saved
        // ones are reported by catalog index.
        for (DocumentDetail detail : this._documentDetails) {
            if (externalRemCustomerContact)
                continue;
            if (detail.getState() == EntityState.New)
                continue;
            if (detail.getUserQuantity().equals(BigDecimal.ZERO))
                detailsEquals0.add(detail.getProductOpt().getCatalogIndex());

        }
        return detailsEquals0;
    }

    public boolean hasDuplicatedDetails() {
        // Compares every pair, skipping deleted and zero-quantity details. The identity check
        // keeps a detail from matching itself.
        for (DocumentDetail rootDetail : _documentDetails) {
            if (rootDetail.getState() == EntityState.Deleted) {
                continue;
            }
            if (rootDetail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            for (DocumentDetail selectedDetail : _documentDetails) {
                if (selectedDetail.getState() == EntityState.Deleted) {
                    continue;
                }
                if (selectedDetail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                if (rootDetail == selectedDetail) {
                    continue;
                }
                // Objects.equals also treats two details with null product ids as duplicates.
                if (Objects.equals(rootDetail.getProductUniqueId(), selectedDetail.getProductUniqueId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isConnectedToTradeDocument() {
        boolean ret = false;
        for (DocumentDetail item : this._documentDetails) {
            // Deleted details are not skipped here, so a removed link still counts.
            if (item.getTradeDocumentId() != null) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean ifExistsRelatedTradeDocument() throws Exception {
        DocumentRepository docRepo = new DocumentRepository(null);
        return docRepo.ifExistsTradeDocument(this._documentId);

    }
    public boolean ifExistsRelatedWarehouseDocument() throws Exception {
        DocumentRepository docRepo = new DocumentRepository(null);
        return docRepo.ifExistsWarehouseDocument(this._documentId);

    }
    public boolean validateBaseQuantity() throws Exception {
        boolean ret = true;

        for (DocumentDetail item : this._documentDetails) {
            // Every item's flag is cleared first, so only items failing this check stay flagged.
            // validateBelowOnStock uses the same flag.
            item.setisFlag(false);

            BigDecimal workFactor = item.getConversionRate();
            // Base quantity divided by the conversion rate is the most the user may enter. Base 24
            // and rate 6 allow 4, so 5 is flagged. A zero rate makes divide throw
            // ArithmeticException.
            BigDecimal qantity = item.getBaseQuantity().divide(workFactor, MathContext.DECIMAL128);

            BigDecimal value = item.getUserQuantity();
            if (value.compareTo(qantity) > 0) {
                item.setisFlag(true);
                ret = false;
            }
        }
        return ret;
    }

    public boolean validateBelowOnStock() throws Exception {
        boolean ret = true;

        for (DocumentDetail item : this._documentDetails) {
            item.setisFlag(false);

            // A missing quantity or missing local stock counts as zero.
            BigDecimal qantity = item.getUserQuantity() == null ? BigDecimal.ZERO : item.getUserQuantity();
            BigDecimal availableQuantity = item.localStockAvailable() == null ? BigDecimal.ZERO : item.localStockAvailable();
                if (qantity.compareTo(availableQuantity) > 0) {
                    // Services and deposits are never flagged for lack of stock.
                    if(item._productType.intValue() != ProductTypeType.Service.getValue() && item._productType.intValue() != ProductTypeType.Deposit.getValue()) {
                        item.setisFlag(true);
                        ret = false;
                    }
                }

        }
        return ret;
    }
}
