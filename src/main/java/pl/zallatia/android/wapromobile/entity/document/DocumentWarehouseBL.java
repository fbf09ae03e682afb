package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.dictionary.ResourceAssignment;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Warehouse-document behaviour on top of Document. It picks purchase or sale from the document
 * type. It creates new documents after visit and customer-blockade checks. It keeps a linked trade
 * document's lines in step when saving or deleting, and it can copy the header and lines of
 * another warehouse document.
 */
public class DocumentWarehouseBL extends Document {

    /**
     * Set by checkIfCanBeDeleted when the linked trade document's payments would exceed its gross
     * worth once this document's worth is removed.
     */
    private static final String MessageDocumentIsPayd = "Dokumentu nie można skasować, ponieważ zostanie przekroczona wartość wpłat.";
    /**
     * Set by validateDocHeader when the linked trade document's payments exceed this document's
     * gross worth.
     */
    private static final String FieldMaxValueText = "Wartość wpłat nie może przekraczać wartości dokumentu.";
    /**
     * Set by checkIfCanBeDeleted when the linked trade document reports ufiskalniono() as true.
     */
    private static final String MessageDocumentIsFicaled = "Dokument został ufiskalniony. Usuwanie zabronione.";
    /**
     * True only while copyFrom runs, so setDataAfterSetCustomer does not recalculate lines while
     * the copied header is being filled in.
     */
    private boolean doCopy = false;
    /**
     * Source document loaded by copyFrom and kept after it returns; setDataAfterSetCustomer passes
     * it to recalculatePosition.
     */
    private Document mSourceDocument;

    /**
     * The visit date given here is kept by setHeaderDataForNewDocument, which only fills in the
     * current date and time when the visit date is null.
     */
    public DocumentWarehouseBL(Date visitDate) {
        super();
        setVisitDate(visitDate);
    }

    public DocumentWarehouseBL(){
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds a document from stored column values; two base parameters after subType are passed as
     * null. The stock-change flag and trade operation type are then derived from the loaded type.
     */
    public DocumentWarehouseBL(Integer documentId, Integer revision, Integer revisionStatus, Integer parentId, Integer parentRevision, Integer parentRevisionStatus, Integer userId, Integer customerId, String docNumber, Date createDate, Date issueDate, String comments, Date deliveryDate, Date paymentDate, Integer priceForm, Integer warehouseId, Integer targetWarehouseId, Integer kindOfDiscount, Integer type, Date dtLastModyfi, Integer sourceDocumentId, String number, Date date, BigDecimal worth, Integer currencyId, BigDecimal worthGross, BigDecimal worthPayments, BigDecimal discount, BigDecimal grossRemaining, BigDecimal paymentClosing, Integer settlementType, String remarks, Integer settlementParam, Integer settlementParam2, Integer visitId, Integer revisionHeaderId, String description, Integer allActiveAttributes, Integer assignedAttributes, Integer operation, Integer status, Integer subType, Integer docWh_type, Integer docWh_priceForm, Integer docWh_warehouseId, Integer docWh_targetWarehouseId, String ext_calculatedStatus, Boolean ext_revisionBelowLimit) {
        super(documentId, revision, revisionStatus, parentId, parentRevision, parentRevisionStatus, userId, customerId, docNumber, createDate, issueDate, comments, deliveryDate, paymentDate, priceForm, warehouseId, targetWarehouseId, kindOfDiscount, type, dtLastModyfi, sourceDocumentId, number, date, worth, currencyId, worthGross, worthPayments, discount, grossRemaining, paymentClosing, settlementType, remarks, settlementParam, settlementParam2, visitId, revisionHeaderId, description, allActiveAttributes, assignedAttributes, operation, status, subType, null, null, docWh_type, docWh_priceForm, docWh_warehouseId, docWh_targetWarehouseId, ext_calculatedStatus, ext_revisionBelowLimit);
        // Only Wz and Mw documents change stock; any other type leaves the flag false.
        _stockChange = getType().compareTo(DocumentType.Wz.getValue()) == 0 || getType().compareTo(DocumentType.Mw.getValue()) == 0;

        // PZ and PW are purchases; every other type, including RO and REM, is treated as a sale.
        if (getType() == DocumentType.PZ.getValue() || getType() == DocumentType.PW.getValue()) {
            setTradeOperationType(TradeOperationType.Purchase);
        } else {
            setTradeOperationType(TradeOperationType.Sale);
        }
    }

    @Override
    protected void setDataAfterSetCustomer() throws Exception {
        // Lines are recalculated against the source only for a copied document that already has
        // lines, and not while copyFrom is still running (doCopy true).
        if (isCopyDocument() && ((!doCopy) && (_documentDetails != null && _documentDetails.size() > 0))) {
            recalculatePosition(mSourceDocument);
        }
    }

    @Override
    protected void setDataAfterSetWarehouse() throws Exception {
        // Once numbering for this type and warehouse allows editing, the number is made editable;
        // nothing here makes it read-only again.
        DocNumerationDefRepository repository = new DocNumerationDefRepository(null);

        if (repository.IsNumberEditable(DocumentCategory.WarehouseDocument, getType(), getWarehouseId())) {
            setNumberEditable();
        }
    }

    /**
     * Always returns true when it returns at all; any failure while filling the header propagates
     * as an exception.
     */
    private boolean doNewWarehouseDocument() throws Exception {

        setHeaderDataForNewDocument();

        return true;
    }

    @Override
    public boolean createNewDocument(int docType, Integer customerId, boolean isRouteDocument,
                                     Integer routeId, List<Document> documentHeaders, Document parentDocument)
            throws Exception {

        // Ustawiamy domyślne dane dokumentu magazynowego
        setDefaults();
        // The type must be set before the trade operation type and customer rules below, which all
        // branch on it.
        setType(docType);

        if (docType == DocumentType.PZ.getValue() || docType == DocumentType.PW.getValue()) {
            setTradeOperationType(TradeOperationType.Purchase);
        } else {
            setTradeOperationType(TradeOperationType.Sale);
        }

        // A given customer id always wins. Without one, only Mw and REM get an empty customer;
        // other types keep whatever setDefaults left.
        if(customerId != null){
            setCustomerId(customerId);
        }else if (docType == DocumentType.Mw.getValue() || docType == DocumentType.REM.getValue()) {
            setEmptyCustomer();
        }
        setHasCustomerContext(isRouteDocument);
        setRouteId(routeId);

        boolean result = true;
        // One buffer collects messages from canCreateVisit and checkCustomerBlockade, so a failed
        // check's text becomes the document message.
        StringBuffer sb = new StringBuffer();
        result = canCreateVisit(getVisitDate(), sb);

        if (result) {
            // Wz, Mw, RW, PZ, PW and Su need a passing customer-blockade check before the header
            // is filled. REM and RO skip that check. Any other type returns the visit-check result
            // without filling the header.
            if (docType == DocumentType.Wz.getValue() || docType == DocumentType.Mw.getValue() || docType == DocumentType.RW.getValue() ||
                    docType == DocumentType.PZ.getValue() || docType == DocumentType.PW.getValue()) {
                if (checkCustomerBlockade(getVisitDate(), sb)) {
                    result = doNewWarehouseDocument();
                } else {
                    setMessage(sb.toString());
                    result = false;
                }
            } else if (docType == DocumentType.Su.getValue()) {
                if (checkCustomerBlockade(getVisitDate(), sb)) {
                    result = doNewWarehouseDocument();
                } else {
                    setMessage(sb.toString());
                    result = false;
                }
            } else if (docType == DocumentType.REM.getValue() || docType == DocumentType.RO.getValue()) {
                result = doNewWarehouseDocument();
            }
        } else {
            // A failed visit check returns false with its message, and no header data is set.
            setMessage(sb.toString());
        }

        return result;
    }

    @Override
    public void setHeaderDataForNewDocument() throws Exception {
        // The user comes from the application context. Issue and create dates both start from the
        // visit date, which defaults to the application's current date and time.
        setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
        if (getVisitDate() == null) {
            setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());
        }

        setIssueDate(Cloner.clone(getVisitDate()));
        setCreateDate(Cloner.clone(getVisitDate()));

        PriceForm priceForm = readDefaultPriceForm();
        setPriceForm(priceForm.getValue());

        // editDocument later replaces this value with null for every type except Wz.
        setDocType_docWh(-1);

        if (getType() == DocumentType.Wz.getValue() || getType() == DocumentType.RW.getValue()) {
            //Ustawianie wartości parametrów dla obsługi opakowań zwrotnych
            Integer value = ParameterManager.getInteger(ParameterType.SettlementOfPackagings, 2);
            if (value == 1) {
                setCreateRO(true);
            } else if (value == 3) {
                setCreateRO(false);
            }
        }
        // Recomputed here because the type is set after construction for new documents; the rule
        // is the same as in the full constructor.
        _stockChange = getType().compareTo(DocumentType.Wz.getValue()) == 0 || getType().compareTo(DocumentType.Mw.getValue()) == 0;

        // For Mw, the last selected pair is reused: element 0 becomes the source warehouse and
        // element 1 the target. The array is expected to hold at least two entries.
        if (getType().compareTo(DocumentType.Mw.getValue()) == 0) {
            DocumentRepository repo = new DocumentRepository(null);
            Integer[] warhouses = repo.loadLastSelectedWarehouse();
            setWarehouseId(warhouses[0]);
            _targetWarehouseId = warhouses[1];
        }
    }

    @Override
    public boolean saveDocument() throws Exception {
        // The base save must succeed first. Only then is the trade document synced, an RO document
        // possibly created for Wz and RW, and the direction computed for RO.
        boolean result = super.saveDocument();
        if (result) {
            manageTradeDocument();
            //tworzenie dokumentu RO
            if (getType() == DocumentType.Wz.getValue() || getType() == DocumentType.RW.getValue()) {
                // The toast appears only when manageSingleRODocument reports that it created a
                // document.
                if (manageSingleRODocument(this)) {
                    Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), "Dokument RO został utworzony", Toast.LENGTH_LONG).show();
                }
            }
            if (getType() == DocumentType.RO.getValue()) {
                calculateDocumentDirection();
            }
        }
        return result;
    }

    /**
     * Sums line gross prices times quantities with type "P" lines negated. A negative total gives
     * direction "P", and zero or more gives "R". Example: R 2 x 5.00 and P 1 x 15.00 give -5.00,
     * so "P".
     */
    protected void calculateDocumentDirection() {
        // Starts from zero, so a document with no lines gets direction "R".
        BigDecimal worthNet = new BigDecimal("0.0");

        for (DocumentDetail detail : _documentDetails) {
            BigDecimal wor = detail.getGrossPrice().multiply(detail.getUserQuantity()).multiply(
                    BigDecimal.valueOf("P".equals(detail.getDetailType()) ? -1 : 1)
            );

            worthNet = worthNet.add(wor);

        }

        if (worthNet.compareTo(BigDecimal.ZERO) < 0) {
            setDocumentDirection("P");
        } else {
            setDocumentDirection("R");
        }
    }

    @Override
    protected void manageTradeDocument() throws Exception {
        // Without a linked trade document there is nothing to sync. The trade document is told not
        // to create a visit before its lines are touched.
        if (_tradeDocument != null) {

            _tradeDocument.setIsCreateVisit(false);

            // Obsługuje pozycjie na dokumencie handlowym
            for (DocumentDetail newDet : _documentDetails) {
                // Lines not modified since loading are left alone and do not trigger a
                // recalculation of the trade document.
                if (newDet.getState() == EntityState.Unchanged) {
                    continue;
                }

                // New warehouse lines are attached to the trade document by its id and added to it
                // directly.
                if (newDet.getState() == EntityState.New) {
                    newDet.setTradeDocumentId(_tradeDocument.getDocumentId());
                    _tradeDocument.addDetail(newDet);
                } else {
                    DocumentDetail old;
                    // Szukanie odpowiadającego ID produktu wiersza;
                    for (DocumentDetail d : _tradeDocument.getDocumentDetailsList()) {
                        // A trade line matches when its product unique id is equal and its detail
                        // ids are both null or equal. A same-product line with another id is
                        // skipped, and the search goes on.
                        if (d.getProductUniqueId().compareTo(newDet.getProductUniqueId()) == 0) {

                            old = d;
                            Integer nid = newDet.getDocumentDetailId();
                            Integer oid = old.getDocumentDetailId();

                            if ((nid == null && oid == null) || (nid != null && oid != null && oid.compareTo(nid) == 0)) {
                                switch (newDet.getState()) {
                                    case Deleted:
                                        old.setState(EntityState.Deleted);
                                        break;
                                    case Changed:
                                        old.copyValues(newDet);
                                        old.setTradeDocumentId(_tradeDocument.getDocumentId());
                                        // A changed line whose quantity is null or zero deletes
                                        // the matching trade line. Example: quantity 0 gives
                                        // Deleted, and quantity 3 gives Changed.
                                        BigDecimal nQ = newDet.getQuantity() != null ? newDet.getQuantity() : BigDecimal.ZERO;
                                        old.setState(
                                                nQ.compareTo(BigDecimal.ZERO) == 0 ? EntityState.Deleted : EntityState.Changed);
                                        break;
                                }

                                // Only the first matching trade line is updated for each warehouse
                                // line.
                                break;
                            }
                        }
                    }
                }

                // The trade document's value is recalculated after each processed line, so its
                // totals reflect every change made so far.
                _tradeDocument.calculateValue();
            }
            // A trade document left with no lines is marked for deletion along with the sync.
            if (!_tradeDocument.hasDetails()) {
                _tradeDocument.setState(EntityState.Deleted);
            }
        }
    }

    @Override
    public void deleteDocument() throws Exception {
        // Deletion is a silent no-op for documents that do not exist yet or are read-only.
        DocumentStatus status = DocumentStatus.getType(getStatus());

        if (status != DocumentStatus.KDocumentNotExists && !isReadOnly()) {
            if (_tradeDocument != null) {
                // Obsługuje pozycjie na dokumencie handlowym
                for (DocumentDetail docDet : _documentDetails) {

                    // Szukanie odpowiadającego ID produktu wiersza;
                    for (DocumentDetail d : _tradeDocument.getDocumentDetailsList()) {
                        // Unlike the save sync, matching here uses only the product unique id. For
                        // each warehouse line, the first trade line with that product is marked
                        // deleted.
                        if (d.getProductUniqueId().compareTo(docDet.getProductUniqueId()) == 0) {
                            d.setState(EntityState.Deleted);
                            break;
                        }
                    }
                }
                _tradeDocument.calculateValue();
                if (!_tradeDocument.hasDetails()) {
                    _tradeDocument.setState(EntityState.Deleted);
                }
            }
            // This document is marked deleted only after its trade lines are handled.
            setState(EntityState.Deleted);
        }
    }

    @Override
    public boolean checkIfCanBeDeleted() throws Exception {
        // The base rules run first; a base refusal returns false without the checks below.
        boolean result = super.checkIfCanBeDeleted();

        if (result) {
//dokumenty ufiskalnione z magazynu nie moga byc zmieniane
            if (_tradeDocument != null) {
                // The linked trade document is expected to be a DocumentTradeBL; any other class
                // fails the cast with a ClassCastException.
                DocumentTradeBL tradeDoc = (DocumentTradeBL) _tradeDocument;
                if (tradeDoc.ufiskalniono()) {
                    setMessage(MessageDocumentIsFicaled);
                    return false;
                }

                // wp is the trade document's gross worth left after removing this document, passed
                // through SysUtils.zaokr with 2. Example: trade gross 100.00 and this gross 40.00
                // give 60.00. Payments of 70.00 give a diff of 10.00 and refuse deletion, while
                // payments of 60.00 give 0 and allow it.
                double wp = SysUtils.zaokr(_tradeDocument.getWorthGross().doubleValue() - getWorthGross().doubleValue(), 2);
                double diff = SysUtils.zaokr(_tradeDocument.getWorthPayments().doubleValue() - wp, 2);

                if (diff >= 0.01) {
                    setMessage(MessageDocumentIsPayd);
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean editDocument() throws Exception {
        // The number becomes editable only for a writable document whose numbering definition
        // allows editing. The method always returns true.
        DocNumerationDefRepository repository = new DocNumerationDefRepository(null);
        if (!isReadOnly() &&
                repository.IsNumberEditable(DocumentCategory.WarehouseDocument,
                        getType(),
                        getWarehouseId())) {
            setNumberEditable();
        }

        if (getType() != DocumentType.Wz.getValue()) {
            setDocType_docWh(null);
        }
        return true;
    }

    @Override
    protected void generateDocumentNumber() throws Exception {
        // Since && binds tighter than ||, a warehouse is always required, along with a loaded
        // customer, type REM, or type Mw. Otherwise the document number is left unchanged.
        if ((_customer != null || getType() == DocumentType.REM.getValue()) && getWarehouseId() != null ||
                (getType() == DocumentType.Mw.getValue()) && getWarehouseId() != null) {
            DocNumerationRepository numRep = new DocNumerationRepository(null);

            // Only RO documents pass their source document numbers to the numbering repository;
            // other types pass null.
            setDocNumber(numRep.getNumber(_customer, DocumentCategory.WarehouseDocument, getType(),
                    getWarehouseId(), getVisitDate(), null, (getType() == DocumentType.RO.getValue())
                            ? _sourceDocumentNumbers : null));
        }
    }

    @Override
    public boolean validateDocHeader() {
        // An exception is handled and not rethrown, and result keeps whatever value it had when
        // the exception occurred.
        boolean result = false;

        try {
            result = super.validateDocHeader();

            // The payment check applies only to an existing document whose linked trade document
            // is not paid in cash. Example: payments 120.00 against gross 119.99 give a diff of
            // 0.01, which is refused.
            if (result && DocumentStatus.getType(getStatus()) != DocumentStatus.KDocumentNotExists &&
                    _tradeDocument != null && !_tradeDocument.isPaidByCash()) {
                double diff = SysUtils.zaokr(_tradeDocument.getWorthPayments().doubleValue() - getWorthGross().doubleValue(), 2);
                if (diff >= 0.01) {
                    setMessage(FieldMaxValueText);
                    result = false;
                }
            }

            // sprawdzanie blokad na kliencie
            if (result && _tradeDocument == null) {
                StringBuffer sb = new StringBuffer();
                if (!checkCustomerBlockade(getCreateDate(), sb)) {
                    result = false;
                    setMessage(sb.toString());
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return result;
    }

    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {
        List<Behavior> behaviors = null;

        // On saved documents, warehouse, customer, trade-document type, price form and target
        // warehouse are always read-only. Remarks and issue date become read-only only when the
        // whole document is read-only.
        if (getState() != EntityState.New) {
            if (propertyName.equals("WarehouseId")
                    || propertyName.equals("CustomerId")
                    || propertyName.equals("DocType_docWh")
                    || propertyName.equals("PriceForm_docWh")
                    || propertyName.equals("TargetWarehouseId")) {
                behaviors = new ArrayList<>();
                Behavior readOnly = new Behavior();
                readOnly.setBehaviorType(BehaviorType.ReadOnly);
                readOnly.setValue(true);
                behaviors.add(readOnly);
            } else {
                if (isReadOnly() && (propertyName.equals("Remarks") || propertyName.equals("IssueDate"))) {
                    behaviors = new ArrayList<>();
                    Behavior readOnly = new Behavior();
                    readOnly.setBehaviorType(BehaviorType.ReadOnly);
                    readOnly.setValue(true);
                    behaviors.add(readOnly);
                }
            }
        } else {
            if (getState() == EntityState.New) {
                if (propertyName.equals("PriceForm_docWh")) {
                    behaviors = new ArrayList<>();
                    Behavior readOnly = new Behavior();
                    readOnly.setBehaviorType(BehaviorType.ReadOnly);
                    Behavior required = new Behavior();
                    required.setBehaviorType(BehaviorType.Required);

                    // On a new document, the price form is editable and required only when the
                    // linked trade type is Faktura; otherwise it is read-only and optional.
                    if (getDocType_docWh() == DocumentType.Faktura.getValue()) {
                        readOnly.setValue(false);
                        required.setValue(true);
                    } else {
                        readOnly.setValue(true);
                        required.setValue(false);
                    }

                    behaviors.add(readOnly);
                    behaviors.add(required);
                } else if (propertyName.equals("WarehouseId") && isCopyDocument()) {
                    behaviors = new ArrayList<>();
                    Behavior readOnly = new Behavior();
                    readOnly.setBehaviorType(BehaviorType.ReadOnly);
                    readOnly.setValue(true);
                    behaviors.add(readOnly);
                }
            }
        }

        // RouteKindId replaces any list built above. It is editable only on a new document that
        // already has a customer.
        if (propertyName.equals("RouteKindId")) {
            behaviors = new ArrayList<>();
            Behavior readOnly = new Behavior();
            readOnly.setBehaviorType(BehaviorType.ReadOnly);
            readOnly.setValue(getState() != EntityState.New || _customer == null);
            behaviors.add(readOnly);
        }

        // When no rule here applies, the base class decides the behaviour.
        return behaviors == null ? super.getBehaviors(propertyName) : new PropertyBehavior(propertyName, behaviors);
    }

    public static Document find(int DocumentId) throws Exception {
        // Looks the document up in the warehouse-document context.
        return find(DocumentId, DocumentContextType.WarehouseDocument);
    }


    @Override
    public boolean copyFrom(Integer docId) throws Exception {
        boolean result = true;
        // doCopy stays true until the end of the method, so setDataAfterSetCustomer does not
        // recalculate lines while the header is copied.
        doCopy = true;
        mSourceDocument = Document.find(docId, DocumentContextType.WarehouseDocument);
        // A warehouse that is read-only for this user blocks the copy. The message names the
        // warehouse only when it can be found.
        if (ResourceAssignment.IsReadOnly(AppCardIdentifier.Warehouse, mSourceDocument.getWarehouseId())) {
            Warehouse warehouse = Warehouse.find(mSourceDocument.getWarehouseId());

            if (warehouse != null) {
                setMessage("Nie masz uprawnień do wystawiania dokumentów z magazynu " + warehouse.getName());
            }
            result = false;
        } else {
            AccessDefinitionRepository adv = new AccessDefinitionRepository(null);
            StringBuffer sb = new StringBuffer();
            // The user also needs the add right for the source document's type; on refusal, the
            // buffer text becomes the message.
            result = adv.CheckAccessDefinition(DocumentType.getType(mSourceDocument.getType()), AccessRange.KDodawanie, null, sb);

            if (result) {
                // The copy gets the device's current time as its create date, not the source's
                // date or the visit date.
                setCreateDate(new Date());

                setType(mSourceDocument.getType());
                setSubType(mSourceDocument.getSubType());
                setDiscountMode(Cloner.clone(mSourceDocument.getDiscountMode()));
                setWarehouseId(Cloner.clone(mSourceDocument.getWarehouseId()));
                setCustomerId(Cloner.clone(mSourceDocument.getCustomerId()));
                setDiscount(Cloner.clone(mSourceDocument.getDiscount()));
                setPriceForm(Cloner.clone(mSourceDocument.getPriceForm()));

                if (mSourceDocument.getDocumentDetailsList() != null) {
                    // Existing lines are cleared before any source line is checked, so an aborted
                    // copy leaves the document with no lines.
                    clearDocumentDetailsList();
                    List<DocumentDetail> details = new ArrayList<>();
                    boolean isAnyBlocked = false;
                    for (DocumentDetail detail : mSourceDocument.getDocumentDetailsList()) {
                        ProductWarehouse pw = ProductWarehouse.find(detail.getProductUniqueId());
                        // Every source line must have a product-warehouse record in this
                        // document's warehouse. The first line that fails aborts the whole copy,
                        // and none of the collected lines are added.
                        if (pw != null && pw.getWarehouseId().compareTo(getWarehouseId()) == 0) {
                            DocumentWarehouseDetail ndet = new DocumentWarehouseDetail(detail.getProductUniqueId(), null);
                            ndet.initialize(this, getVisitDate(), false);
                            ndet.setUnitId(Cloner.clone(detail.getUnitId()));
                            ndet.setUserQuantity(Cloner.clone(detail.getUserQuantity()));
                            // Only one price is copied: the net price for KNetto documents and the
                            // gross price otherwise.
                            if (getPriceForm() == PriceForm.KNetto.getValue()) {
                                ndet.setNetPrice(Cloner.clone(detail.getNetPrice()));
                            } else {
                                ndet.setGrossPrice(Cloner.clone(detail.getGrossPrice()));
                            }
                            ndet.setDiscount(Cloner.clone(detail.getDiscount()));

                            // Products under a warehouse lock are dropped without failing the
                            // copy.
                            if (!ndet.getProductWarehouse().getProduct().getWarehouseLock()) {
                                details.add(ndet);
                            } else {
                                isAnyBlocked = true;
                            }
                        } else {
                            setMessage("Ten dokument nie może być skopiowany.");
                            result = false;
                            break;
                        }
                    }
                    if (result) {
                        addAllDetails(details);
                    }
                    //informacja o pominietych articles
                    if (isAnyBlocked) {
                        Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), "Pominięto zablokowane artykuły.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                //Brak uprawnień.
                setMessage(sb.toString());
            }
        }
        doCopy = false;
        return result;
    }

    @Override
    public Integer getDeliveryAddressId() {
        return _deliveryAddressId;
    }

    @Override
    public void setDeliveryAddressId(Integer deliveryAddressId) {
        _deliveryAddressId = deliveryAddressId;
    }

    @Override
    public boolean askExtraQuestion() {
        return false;
    }
}
