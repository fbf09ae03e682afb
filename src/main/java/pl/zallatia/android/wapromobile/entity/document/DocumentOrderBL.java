/*
 * Business rules for order-type documents: customer orders, supplier orders and offers. A new
 * document goes through createNewDocument, which checks whether a visit can be created, applies
 * type-specific defaults and then fills header defaults in setHeaderDataForNewDocument. copyFrom
 * and copyFromOrderProducer fill the header and lines from an existing order or a producer order.
 * The setDataAfterSetCustomer and setDataAfterSetWarehouse hooks adjust discount, payment terms,
 * numbering and lines. mSourceDocument, _initialCustomerId and the doCopy flag carry copy state
 * into those hooks and into generateDocumentNumber. saveDocument defers to the base save and, on
 * success, creates or synchronises the cash document for an advance payment.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.document.DocumentAccess;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.dictionary.ResourceAssignment;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class DocumentOrderBL extends Document {
    /**
     * Message template whose %d receives the count of offer lines that connectOfferDocuments
     * skipped because their quantity is zero.
     */
    private static final String ExcludedItem = "Pominięte pozycje: %d";
    /**
     * Shown as a long toast by cannotContinueOffer when a copied offer's customer has changed, so
     * its number cannot be continued.
     */
    private static final String CannotContinueOfferMsg = "Uwaga! Po zmianie kontrahenta niemożliwa jest kontynuacja oferty.";
    /**
     * Header message used when an advance is entered but the user lacks the add right on the
     * matching cash document type (Kp for customer orders, Kw otherwise).
     */
    private static final String FieldZaliczkaLabel = "Zaliczka nie może być zarejestrowana ponieważ nie masz przyznanych uprawnień do wystawiania dokumentów kasowych";
    /**
     * Header message used when the advance exceeds the gross worth; validateDocHeader then clamps
     * the advance down to that worth.
     */
    private static final String FieldCurrPayAmountLabel = "Wartość zaliczki nie może przekraczać wartości zamówienia. Zaliczka zostanie wyrównana do wartości zamówienia.";
    /**
     * Header message used when the completion date precedes the issue date; validateDocHeader then
     * resets the completion date to the issue date.
     */
    private static final String FieldCompletionDateLabel = "Data realizacji zamówienia nie może być wcześniejsza niż data przyjęcia zamówienia. Daty zostaną wyrównane.";

    /**
     * Document read by copyFrom, kept so that setDataAfterSetCustomer can later recalculate this
     * copy's lines against it.
     */
    private Document mSourceDocument;
    /**
     * Customer of the copied source document; generateDocumentNumber compares it with the current
     * customer to decide whether an offer may continue the source number.
     */
    private Integer _initialCustomerId;
    /**
     * True only while copyFrom runs. It is set at its start and cleared just before it returns, so
     * setDataAfterSetCustomer skips line recalculation during the copy itself.
     */
    private boolean doCopy = false;

    /**
     * The visit date given here is what setHeaderDataForNewDocument copies into the issue and
     * create dates. A null falls back to the current application time there.
     */
    public DocumentOrderBL(Date visitDate) {
        setVisitDate(visitDate);
    }

    /**
     * Order documents never ask the extra question.
     */
    @Override
    public boolean askExtraQuestion() {
        return false;
    }

    public DocumentOrderBL() {
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (DocumentOrderBL) super.clone();
    }

    public DocumentOrderBL(Integer id, Integer companyId, Integer userId,
                           Integer additionalId, Integer documentContractorId, Integer warehouseId,
                           Integer routeId, Integer status, String number, Date issueDate,
                           Date completionDate, String sourceDocNumber, Date createDate,
                           Date modifyDate, Integer priceForm, Integer paymentForm,
                           Integer paymentTerm, Integer subType, Integer priority,
                           Date deliveryDate, Integer deliveryAddressId, String remarks,
                           Date processingDate, BigDecimal discount,
                           Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                           BigDecimal currentPayAmount, BigDecimal worthPayments, BigDecimal paymentAmount,
                           Integer autoReservation,
                           String prevDocNumber, String ref, Integer version, Integer numberValue,
                           Integer prevDocId, Integer orderId, String warehouse, Integer subtype1,

                           Integer invoceEmmiterId, Integer invoceEmmiterTypeId,
                           Integer dayTypeId, String dayTypeName,

                           BigDecimal netAmount, BigDecimal taxAmount,
                           BigDecimal grossAmount, Integer tradeDocState, String comment, Integer routeDocStatus, String externalNumber, Integer offerId, Integer projectId, Integer channelId, Integer regionId, Integer orgJednId) {
        super(id, companyId, userId, additionalId, documentContractorId,
                warehouseId, routeId, status, number, issueDate,
                completionDate, sourceDocNumber, createDate,
                modifyDate, priceForm, paymentForm, paymentTerm,
                subType, priority, deliveryDate, deliveryAddressId, remarks,
                processingDate, discount, discountMode, worthNet, worthGross,
                currentPayAmount, worthPayments, paymentAmount,
                autoReservation,
                prevDocNumber, ref, version, numberValue, prevDocId, orderId, warehouse, subtype1,
                invoceEmmiterId, invoceEmmiterTypeId,
                dayTypeId, dayTypeName,
                netAmount, taxAmount, grossAmount,
                tradeDocState, comment, routeDocStatus, externalNumber, offerId, projectId, channelId, regionId, orgJednId,
                null, null);

        // Derived state for a loaded document: postponed flag from the status, discount text
        // rounded to two places with a comma separator (e.g. "12.50" becomes "12,50"), and
        // reservation change allowed only for customer orders.
        _isPostponeDocument = (DocumentStatus.getType(getStatus()) == DocumentStatus.KPostponed);
        _discountText = DocumentMath.roundToText(getDiscount(), 2).replace(".", ",");
        _reservedChange = getType().compareTo(DocumentType.ZamowienieOdb.getValue()) == 0;

        // Customer orders and offers are sales. Every other type, such as a supplier order, is
        // treated as a purchase.
        if (getType() == DocumentType.ZamowienieOdb.getValue() ||
                getType() == DocumentType.Offer.getValue()) {
            setTradeOperationType(TradeOperationType.Sale);
        } else {
            setTradeOperationType(TradeOperationType.Purchase);
        }
    }

    @Override
    public boolean editDocument() throws Exception {
        // The advance is reset to zero each time editing starts. It is only entered for a new
        // document, because getBehaviors locks CurrentPayAmount once the document is no longer
        // new.
        setCurrentPayAmount(new BigDecimal("0.0"));

        if (getType() == DocumentType.ZamowienieOdb.getValue() ||
                getType() == DocumentType.Offer.getValue()) {
            setTradeOperationType(TradeOperationType.Sale);
        } else {
            setTradeOperationType(TradeOperationType.Purchase);
        }

        // Evaluates the behaviours of the fields that getBehaviors can lock regardless of
        // read-only status.
        getBehaviors("CurrentPayAmount");
        getBehaviors("CustomerId");
        getBehaviors("WarehouseId");
        getBehaviors("AutoReservation");

        // For read-only documents the date, text and discount fields are also evaluated; Priority
        // is evaluated only for customer orders.
        if (isReadOnly()) {
            getBehaviors("IssueDate");
            getBehaviors("CompletionDate");
            getBehaviors("SourceDocNumber");
            getBehaviors("Remarks");
            getBehaviors("Discount");
            getBehaviors("DiscountMode");

            if (getType() == DocumentType.ZamowienieOdb.getValue()) {
                getBehaviors("Priority");
            }

            getBehaviors("WorthNet");
            getBehaviors("WorthGross");
        }

        return true;
    }

    @Override
    public boolean saveDocument() throws Exception {
        // The base save runs first. The advance, cash document and producer-order steps follow
        // only when it succeeds.
        boolean result = super.saveDocument();

        if (result) {
            // For a new non-offer document, the advance entered in the header is recorded as the
            // payments already made before the cash document is built.
            if (getState() == EntityState.New && getType() != DocumentType.Offer.getValue())
                setWorthPayments(Cloner.clone(getCurrentPayAmount()));

            // Must run while the state is still New, because manageFinancialDocument creates the
            // cash document only for new documents.
            manageFinancialDocument();

            // A producer order linked by copyFromOrderProducer gets status 1 once this order has
            // been saved.
            if (getDocOrderProducer() != null)
                getDocOrderProducer().setStatus(1);
        }

        return result;
    }

    @Override
    protected void manageTradeDocument() throws Exception {
        // Creates an invoice only when none is attached yet, the post-verification setting asks
        // for an invoice, and the user may create invoices. The reason buffer from the rights
        // check is not shown anywhere.
        if (_tradeDocument == null && getCreateAdditionalDocumentsAfterVerification().intValue() == DocumentType.Faktura.getValue() && DocumentAccess.canCreateNewDocument(DocumentType.Faktura.getValue(), new StringBuffer())) {
            // The invoice gets the current date as its visit date and the same customer, with no
            // route, linked documents or source document.
            DocumentTradeBL tradeDocument = new DocumentTradeBL(new Date());
            tradeDocument.createNewDocument(DocumentType.Faktura.getValue(), getCustomerId(), false, null, null, null);
            tradeDocument.setIsCreateVisit(false);

            List<Document> orderDocuments = new ArrayList<>();
            orderDocuments.add(this);
            // This order is attached to the invoice as its only source order before the invoice is
            // saved and persisted.
            tradeDocument.connectOrderDocuments(orderDocuments, null);
            tradeDocument.saveDocument();
            tradeDocument.persist();
        }
    }

    @Override
    public void deleteDocument() {
        // Deletion only marks the entity as Deleted. Nothing happens when the status says the
        // document does not exist, or when it is read-only.
        if (getStatus().intValue() != DocumentStatus.KDocumentNotExists.getValue() && !isReadOnly()) {
            setState(EntityState.Deleted);
        }
    }

    @Override
    /**Ustawia dane domyślne dla nowego dokumentu*/
    public void setHeaderDataForNewDocument() throws Exception {
        // The author is the current user. _reservedChange is recomputed because the type may have
        // changed since construction.
        setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
        _reservedChange = (getType().compareTo(DocumentType.ZamowienieOdb.getValue()) == 0);

        // Falls back to the current application time when no visit date was supplied, so the issue
        // and create dates are never left null.
        if (getVisitDate() == null)
            setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());

        setIssueDate(Cloner.clone(getVisitDate()));
        setCreateDate(Cloner.clone(getVisitDate()));
        // The completion date comes from initCompletionDate in the base class, not from the visit
        // date.
        setCompletionDate(Cloner.clone(initCompletionDate()));

        getBehaviors("AutoReservation");        
        // The price form, net or gross, comes from the configured default.
        setPriceForm(readDefaultPriceForm().getValue());
    }

    @Override
    /*** Zakłada nowy dokument o podanym typie dla kontrahenta. Jesli podany kontrahent jest blokaowany to nie zalozy takiego docummentu oraz wypelni pole komunikatu przyczyna*/
    public boolean createNewDocument(int type, Integer customerId, boolean customerContext, Integer routeId, List<Document> linkedDocuments, Document sourceDocument) throws Exception {
        // Sequence: defaults, type, customer (only when given, otherwise the default stays),
        // route, then the visit check. Only customer orders are checked for a customer blockade
        // and get auto-reservation from a parameter and medium priority. For a type other than the
        // three handled here, the result of canCreateVisit is returned and no header defaults are
        // set.
        boolean result = true;
        setDefaults();
        setType(type);

        if (customerId != null)
            setCustomerId(customerId);

        setHasCustomerContext(customerContext);
        setRouteId(routeId);

        StringBuffer message = new StringBuffer();
        result = super.canCreateVisit(getVisitDate(), message);

        if (result) {
            if (type == DocumentType.ZamowienieOdb.getValue()) {
                result = checkCustomerBlockade(getVisitDate(), message);
                if (result) {
                    setAutoReservation(ParameterManager.getInteger(ParameterType.AutoOrderReservation));
                    setPriority(DocumentPriority.KPriorityMedium.getValue());
                    setTradeOperationType(TradeOperationType.Sale);

                    result = doNewOrder();
                } else
                    setMessage(message.toString());
            } else if (type == DocumentType.ZamowienieDost.getValue()) {
                setTradeOperationType(TradeOperationType.Purchase);
                result = doNewOrder();
            } else if (type == DocumentType.Offer.getValue()) {
                setTradeOperationType(TradeOperationType.Sale);
                result = doNewOrder();
            }
        } else
            setMessage(message.toString());

        return result;
    }

    /*** Wypelnia dokument pewnymi danymi domyślnymi*/
    private boolean doNewOrder() throws Exception {
        boolean result = true;
        setHeaderDataForNewDocument();
        return result;
    }

    /***
     * Wypelnia dokument pewnymi danymi pobranymi z zamówienia u producenta
     */
    public boolean copyFromOrderProducer(int documentId) throws Exception {
        // The producer order is linked before the rights checks, so it stays linked even when
        // false is returned.
        DocumentOrderProducer order = DocumentOrderProducer.find(documentId);
        setDocOrderProducer(order);

        // A warehouse that is read-only for this user blocks the copy. The message naming the
        // warehouse is set only when the warehouse record is found.
        if (order.getWarehouseId() != null &&
                ResourceAssignment.IsReadOnly(AppCardIdentifier.Warehouse, order.getWarehouseId())) {
            Warehouse wh = Warehouse.find(order.getWarehouseId());
            if (wh != null)
                setMessage("Nie masz uprawnień do wystawiania dokumentów z magazynu " + wh.getName());
            return false;
        } else {
            AccessDefinitionRepository accessRepo = new AccessDefinitionRepository(null);
            StringBuffer errorMsg = new StringBuffer();
            // Requires the add right on customer orders. Only header data is taken here; lines are
            // loaded by loadDetailsFromOrderProducer when setDataAfterSetWarehouse runs.
            if (accessRepo.CheckAccessDefinition(AccessCode.KAccZamOdb, AccessRange.KDodawanie, null, errorMsg)) {
                setAutoReservation(1);
                setWarehouseId(order.getWarehouseId());
                setIssueDate(order.getOrderDate());
                setRemarks(order.getRemarks());
                return true;
            } else
                setMessage(errorMsg.toString());
        }

        return false;
    }

    /*** Wypelnia pozycje dokumentu pozycjami zamówienia u producenta z bieżącego magazynu*/
    private void loadDetailsFromOrderProducer() throws Exception {
        // Existing lines are discarded first. Only producer lines whose product belongs to the
        // current warehouse are kept; the rest are dropped without any message.
        clearDocumentDetailsList();

        List<DocumentDetail> details = new ArrayList<>();
        DocumentOrderProducer orderProducer = getDocOrderProducer();
        for (DocumentOrderProducerDetail orderProducterDetail : orderProducer.getDetailList()) {

            ProductWarehouse productWarehouse = ProductWarehouse.find(orderProducterDetail.getProductUniqueId());
            if (productWarehouse != null && productWarehouse.getWarehouseId().compareTo(getWarehouseId()) == 0) {
                // Each new line is initialised against this document and the visit date, then
                // given the producer line's unit and quantity; prices come from that
                // initialisation.
                DocumentOrderDetail orderDetail = new DocumentOrderDetail(orderProducterDetail.getProductUniqueId(), null);
                orderDetail.initialize(this, getVisitDate(), false);
                orderDetail.setUnitId(orderProducterDetail.getUnitId());
                orderDetail.setUserQuantity(orderProducterDetail.getQuantity());

                details.add(orderDetail);
            }
        }

        addAllDetails(details);
    }

    @Override
    /***Zwraca informacje o edytowaniu  polady nagłówka*/
    public PropertyBehavior getBehaviors(String currentFieldCode) throws Exception {
        //czy edycja jest możliwa
        EntityState state = getState();
        List<Behavior> behaviors = null;

        if (state != EntityState.New) {
            if (currentFieldCode.equals("WarehouseId")
                    || currentFieldCode.equals("CustomerId")
                    || currentFieldCode.equals("WorthNet")
                    || currentFieldCode.equals("WorthGross")
                    || currentFieldCode.equals("CurrentPayAmount")) {
                behaviors = new ArrayList<>();
                Behavior readOnlyBehavior = new Behavior();
                readOnlyBehavior.setBehaviorType(BehaviorType.ReadOnly);
                readOnlyBehavior.setValue(true);
                behaviors.add(readOnlyBehavior);
            }

            if (isReadOnly() && (currentFieldCode.equals("IssueDate") || currentFieldCode.equals("CompletionDate") || currentFieldCode.equals("SourceDocNumber") || currentFieldCode.equals("Remarks") || currentFieldCode.equals("Discount")
                    || currentFieldCode.equals("DiscountMode") || currentFieldCode.equals("Priority"))) {
                behaviors = new ArrayList<>();
                Behavior readOnlyBehavior = new Behavior();
                readOnlyBehavior.setBehaviorType(BehaviorType.ReadOnly);
                readOnlyBehavior.setValue(true);
                behaviors.add(readOnlyBehavior);
            }
        } else {
            if (currentFieldCode.equals("WarehouseId") && isCopyDocument()) {
                behaviors = new ArrayList<>();
                Behavior readOnlyBehavior = new Behavior();
                readOnlyBehavior.setBehaviorType(BehaviorType.ReadOnly);
                readOnlyBehavior.setValue(true);
                behaviors.add(readOnlyBehavior);
            }
        }

        // This branch replaces any list built above, so these two fields get exactly the rules set
        // here.
        if (currentFieldCode.equals("AutoReservation")) {
            behaviors = new ArrayList<>();
            Behavior readOnlyBehavior = new Behavior();
            readOnlyBehavior.setBehaviorType(BehaviorType.ReadOnly);
            readOnlyBehavior.setValue(true);
            behaviors.add(readOnlyBehavior);
        } else if (currentFieldCode.equals("RouteKindId")) {
            behaviors = new ArrayList<>();

            //wymagane
            Behavior required = new Behavior();
            required.setBehaviorType(BehaviorType.Required);
            // Required only while no route kind is chosen and a customer is set; for example
            // customer 5 with no route kind gives Required true.
            required.setValue(getRouteKindId() == null && getCustomerId() != null);
            behaviors.add(required);

            //readOnly
            Behavior readOnly = new Behavior();
            readOnly.setBehaviorType(BehaviorType.ReadOnly);
            // Editable only for a new document whose customer entity is loaded. Every other case
            // is read-only.
            readOnly.setValue(!(getState() == EntityState.New && _customer != null));
            behaviors.add(readOnly);
        }

        // Fields without a rule from this class, such as Discount on an editable existing
        // document, fall back to the base implementation.
        return behaviors == null ? super.getBehaviors(currentFieldCode) : new PropertyBehavior(currentFieldCode, behaviors);
    }

    @Override
    protected void generateDocumentNumber() throws Exception {
        // No number is generated until both customer and warehouse are set. Non-offers keep
        // version null and always get a fresh number.
        if (getCustomerId() != null && getWarehouseId() != null) {
            Integer version = null;

            DocNumerationRepository numRep = new DocNumerationRepository(null);
            if (DocumentType.getType(getType()) == DocumentType.Offer) {
                // The numbering mask for offers decides whether continuation is possible: only
                // masks containing "&" support it.
                String template = new DocNumerationDefRepository(null).getNumerationDef(DocumentCategory.Order, getType(), getWarehouseId()).templateMask;

                if (isOfferContinue() && template.contains("&")) {
                    // If the customer differs from the source offer's customer, continuation is
                    // dropped: version 1, a warning toast, and a fresh number below. Otherwise the
                    // continued number is applied and the method returns without generating a new
                    // one.
                    if (_initialCustomerId != null && _initialCustomerId.intValue() != getCustomerId().intValue()) {
                        setIsOfferContinue(false);
                        version = 1;
                        setVersion(version);
                        cannotContinueOffer();
                    } else {
                        setContinueOfferNumber();
                        return;
                    }
                } else {
                    // A new, non-continued offer always starts at version 1.
                    version = 1;
                    setVersion(version);
                    setIsOfferContinue(false);
                }
            }

            // The visit date is used as the numbering date unless it is missing or more than 100
            // years in the past; then the current date is used.
            Date issueDate = getVisitDate();
            if (issueDate == null || !isDateNotOlderThan100Years(issueDate))
                issueDate = new Date();

            DocumentNumber number = numRep.getNumber(_customer, DocumentCategory.Order, getType(), getWarehouseId(), issueDate, version, null);
            setDocNumber(number);
        }
    }

    /**
     * True when the date is on or after the moment exactly 100 years before now; a date 101 years
     * back gives false and one 99 years back gives true.
     */
    private static boolean isDateNotOlderThan100Years(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -100);
        return !date.before(cal.getTime());
    }

    /**
     * Uses the application context, so the toast can be shown without an activity.
     */
    private void cannotContinueOffer() {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        Toast toast = Toast.makeText(context, CannotContinueOfferMsg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The repository returns the number text (first) and its version (second) for the next
     * continuation of the offer with this numeric value, type and warehouse.
     */
    private void setContinueOfferNumber() throws Exception {
        DocumentRepository repo = new DocumentRepository(null);
        Pair<String, Integer> numberAndVersion = repo.getNewContinueOfferDocumentNumber(getNumberValue(), getType(), getWarehouseId());
        setVersion(numberAndVersion.second);
        setNumber(numberAndVersion.first);
    }

    @Override
    /*** Ustawia dane dokumentu po ustawieniu kontrahenta: rabat, formę i termin płatności. Przy kopiowaniu dokumentu przelicza pozycje względem dokumentu źródłowego*/
    protected void setDataAfterSetCustomer() throws Exception {
        // Without a customer entity nothing changes. The customer's default discount applies only
        // to non-copies, so a copy keeps the discount taken from its source.
        if (_customer != null) {
            if (!isCopyDocument()) {
                setDiscount(Cloner.clone(_customer.getDefDiscount()));
            }

            // Recalculation against the source runs only after copyFrom has finished, for example
            // when the customer of a copied document with lines is changed later.
            if (isCopyDocument() && !doCopy)
                if (_documentDetails != null && !_documentDetails.isEmpty())
                    recalculatePosition(mSourceDocument);

            Integer paymentFormId = Cloner.clone(_customer.getDefPaymentFormId());

            // Only a positive default payment form counts. An already chosen payment form is kept,
            // but the payment term is always overwritten with the customer's receivables term.
            if (paymentFormId != null && paymentFormId.compareTo(0) > 0) {
                if (getPaymentFormId() == null)
                    setPaymentFormId(paymentFormId);

                setPaymentTerm(Cloner.clone(_customer.getTermReceivables()));
            }
        }
    }

    @Override
    protected void setDataAfterSetWarehouse() throws Exception {
        // Whether the number can be edited depends on the numbering definition for this type and
        // the new warehouse.
        DocNumerationDefRepository numDefRepo = new DocNumerationDefRepository(null);
        if (numDefRepo.IsNumberEditable(DocumentCategory.Order, getType(), getWarehouseId()))
            setNumberEditable();

        // When a producer order is linked, its lines are reloaded so they match the newly chosen
        // warehouse.
        if (getDocOrderProducer() != null)
            loadDetailsFromOrderProducer();
    }

    @Override
    /*** Sprawdza poprawnosć podstawowych danych dokumentu w naglówku. Gdy dane nie są poprawne to zwraca informacje o bledzie*/
    public boolean validateDocHeader() throws Exception {
        // The checks run in order and each runs only if the previous ones passed, so only the
        // first failure message is kept. Two of the checks also correct the value, so a second
        // save can pass; for example gross 100 and advance 150 gives a message, advance 100 and
        // false.
        boolean result = super.validateDocHeader();

        if (result && getCompletionDate() != null && getCompletionDate().compareTo(getIssueDate()) < 0) {
            setMessage(FieldCompletionDateLabel);
            setCompletionDate(Cloner.clone(getIssueDate()));
            result = false;
        }

        if (result) {
            if (getCurrentPayAmount().compareTo(BigDecimal.ZERO) > 0) {
                // The advance is a cash receipt (Kp) for customer orders and a cash payout (Kw)
                // for other types; the user needs the add right on that type.
                DocumentType cashDocType = (getType() == DocumentType.ZamowienieOdb.getValue()) ? DocumentType.Kp : DocumentType.Kw;
                AccessDefinitionRepository accessRepo = new AccessDefinitionRepository(null);
                boolean isAccessDefined = accessRepo.CheckAccessDefinition(cashDocType, AccessRange.KDodawanie, AccessMsg.KAccessMsgDontShow, null);

                if (!isAccessDefined) {
                    setMessage(FieldZaliczkaLabel);
                    result = false;
                }
            }
        }

        if (result && getWorthGross().compareTo(getCurrentPayAmount()) < 0) {
            setMessage(FieldCurrPayAmountLabel);
            setCurrentPayAmount(Cloner.clone(getWorthGross()));
            result = false;
        }


        if (result) {
            // The customer blockade is checked against the visit date, as in createNewDocument.
            Date visitDate = Cloner.clone(getVisitDate());
            StringBuffer message = new StringBuffer();

            if (!(checkCustomerBlockade(visitDate, message))) {
                setMessage(message.toString());
                result = false;
            }
        }

        return result;
    }

    /*** Wyszukuje dokument zamówienia o wskazanym identyfikatorze*/
    public static Document find(int id) throws Exception {
        // Looks the document up in the order-document context.
        return Document.find(id, DocumentContextType.OrderDocument);
    }

    /*** Metoda wykorzystywana przy zapisywaniu nowego dokumentu. Tworzy dokument finansowy dla zaliczki oraz ustawia jego status. Jesli dokument jest nowy lub odłożony, dokument finansowy dostaje ten sam status*/
    private void manageFinancialDocument() throws Exception {
        // A cash document is built only for a new document with a positive advance and no cash
        // document yet. It uses the customer, the create date as payment term and the route, and
        // has one line whose amount is the advance and whose title is the order number.
        BigDecimal payAmount = Cloner.clone(getCurrentPayAmount());
        if (getState() == EntityState.New) {
            if (_financialDocument == null && payAmount != null && payAmount.compareTo(BigDecimal.ZERO) > 0) {
                DocumentType docType = (DocumentType.getType(getType()) == DocumentType.ZamowienieOdb) ? DocumentType.Kp : DocumentType.Kw;
                String messageId = (DocumentType.getType(getType()) == DocumentType.ZamowienieOdb) ? Application.getInstance().getApplication().getResources().getString(R.string.createKPMessage) : Application.getInstance().getApplication().getString(R.string.createKWMessage);
                Toast.makeText(Application.getInstance().getApplication(), messageId, Toast.LENGTH_SHORT).show();
                Date paymentTerm = Cloner.clone(getCreateDate());
                // Requires the customer to be set, since its id is unboxed here.
                _financialDocument = new FinancialDocumentBL(getCustomerId().intValue(), docType, paymentTerm, _routeId);
                _financialDocument.setIsCreateVisit(false);

                FinancialDocumentDetail financialDocumentDetail = new FinancialDocumentDetail();
                financialDocumentDetail.setAmount(payAmount);
                financialDocumentDetail.setTitle(getNumber());
                _financialDocument.addDetail(financialDocumentDetail);
            }
        }

        // Status sync: only when both the order and the cash document are New or Postponed does
        // the cash document take the order's status. For example, order Postponed and cash
        // document New gives Postponed; any other order status leaves it unchanged.
        if (_financialDocument != null) {
            Integer docStatus = getStatus();

            if (docStatus.compareTo(DocumentStatus.KNew.getValue()) == 0 || docStatus.compareTo(DocumentStatus.KPostponed.getValue()) == 0) {
                Integer financialDocStatus = _financialDocument.getStatus();

                if (financialDocStatus.compareTo(DocumentStatus.KNew.getValue()) == 0 || financialDocStatus.compareTo(DocumentStatus.KPostponed.getValue()) == 0) {
                    if (financialDocStatus.compareTo(docStatus) != 0)
                        _financialDocument.setStatus(docStatus);
                }
            }
        }
    }

    @Override
    public boolean copyFrom(Integer id) throws Exception {
        // doCopy stays true until just before the return, which suppresses line recalculation in
        // setDataAfterSetCustomer during the copy. Failing the warehouse or rights check leaves
        // the document unfilled, with a message.
        doCopy = true;
        boolean result = true;
        mSourceDocument = Document.find(id.intValue(), DocumentContextType.OrderDocument);

        if (ResourceAssignment.IsReadOnly(AppCardIdentifier.Warehouse, mSourceDocument.getWarehouseId())) {
            Warehouse wh = Warehouse.find(mSourceDocument.getWarehouseId());
            if (wh != null)
                setMessage("Nie masz uprawnień do wystawiania dokumentów z magazynu " + wh.getName());
            result = false;

        } else {
            AccessDefinitionRepository accessRepo = new AccessDefinitionRepository(null);
            StringBuffer errorMsg = new StringBuffer();

            // The add right is checked for the source document's own type, so a copy is always of
            // the same type.
            if (accessRepo.CheckAccessDefinition(DocumentType.getType(mSourceDocument.getType().intValue()), AccessRange.KDodawanie, null, errorMsg)) {
                setCreateDate(new Date());
                setType(mSourceDocument.getType());
                setSubType(mSourceDocument.getSubType());
                setDiscountMode(Cloner.clone(mSourceDocument.getDiscountMode()));

                // Copies of offers remember the source as their previous document; when
                // continuation is requested they also take over its number value for
                // generateDocumentNumber.
                if (mSourceDocument.getType() == DocumentType.Offer.getValue()) {
                    setPrevDocumentId(id);

                    if (isOfferContinue())
                        setNumberValue(mSourceDocument.getNumberValue());
                }

                setWarehouseId(Cloner.clone(mSourceDocument.getWarehouseId()));

                Integer customerId = Cloner.clone(mSourceDocument.getCustomerId());
                setCustomerId(customerId);
                // Remembered so that generateDocumentNumber can detect a later customer change and
                // stop the offer continuation.
                _initialCustomerId = Cloner.clone(mSourceDocument.getCustomerId());
                setDiscount(Cloner.clone(mSourceDocument.getDiscount()));
                setPriceForm(Cloner.clone(mSourceDocument.getPriceForm()));
                setAutoReservation(Cloner.clone(mSourceDocument.getAutoReservation()));
                // The copy's completion date starts at the visit date, not at the source's
                // completion date.
                setCompletionDate(Cloner.clone(getVisitDate()));
                // Discount and discount mode are assigned again after the customer and warehouse
                // setters have run, so the source values are what remains.
                setDiscount(mSourceDocument.getDiscount());
                setDiscountMode(mSourceDocument.getDiscountMode());
                //dodawanie pozycji
                if (mSourceDocument.getDocumentDetailsList() != null) {
                    // Existing lines are cleared before the loop. If a source line fails the
                    // warehouse check, the copy ends with no lines at all.
                    clearDocumentDetailsList();
                    List<DocumentDetail> details = new ArrayList<>();
                    boolean isWarehouseLocked = false;

                    for (DocumentDetail detail : mSourceDocument.getDocumentDetailsList()) {
                        ProductWarehouse productWarehouse = ProductWarehouse.find(detail.getProductUniqueId());
                        if (productWarehouse != null && productWarehouse.getWarehouseId().compareTo(getWarehouseId()) == 0) {
                            DocumentOrderDetail orderDetail = new DocumentOrderDetail(detail.getProductUniqueId(), null);
                            orderDetail.initialize(this, getVisitDate(), false);
                            orderDetail.setUnitId(Cloner.clone(detail.getUnitId()));
                            orderDetail.setUserQuantity(Cloner.clone(detail.getUserQuantity()));

                            // Only the price matching the price form is copied: net for a net
                            // price form, gross otherwise.
                            if (getPriceForm().intValue() == PriceForm.KNetto.getValue())
                                orderDetail.setNetPrice(Cloner.clone(detail.getNetPrice()));
                            else
                                orderDetail.setGrossPrice(Cloner.clone(detail.getGrossPrice()));

                            orderDetail.setDiscount(Cloner.clone(detail.getDiscount()));

                            // Lines for warehouse-locked products are skipped rather than failing
                            // the copy; one toast reports them afterwards.
                            if (!orderDetail.getProductWarehouse().getProduct().getWarehouseLock())
                                details.add(orderDetail);
                            else
                                isWarehouseLocked = true;
                        } else {
                            // A source line whose product is not in the copy's warehouse aborts
                            // the whole line copy.
                            setMessage("Ten dokument nie może być skopiowany.");
                            result = false;
                            break;
                        }
                    }

                    if (result) {
                        addAllDetails(details);
                    }

                    if (isWarehouseLocked) {
                        Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), "Pominięto zablokowane artykuły.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setMessage(errorMsg.toString());
                result = false;
            }
        }

        doCopy = false;
        return result;
    }

    @Override
    public boolean checkIfCanBeDeleted() throws Exception {
        return super.checkIfCanBeDeleted();
    }

    /**
     * Laczenie pelne. Iterowanie po dokumentach i pobranie ich pozycji
     */
    public void connectOfferDocuments(List<Document> documents, Context context) throws Exception {
        // Merges lines from one or more offers. The list must not be empty, because the warehouse
        // and previous document are taken from its first entry.
        int emptyQuantityDetails = 0;

        Document doc = documents.get(0);
        setWarehouseId(Cloner.clone(doc.getWarehouseId()));
        setPrevDocumentId(Cloner.clone(doc.getDocumentId()));

        for (Document document : documents) {
            List<DocumentDetail> details = document.getDocumentDetailsList();
            for (DocumentDetail docDetail : details) {
                // Each line is cloned, and its state and ids are reset so it is saved as a new
                // line of this order rather than updating the offer's line.
                DocumentDetail detailToAdd = (DocumentDetail) docDetail.clone();

                // compareTo is used rather than equals, so a zero with any scale, such as 0.00,
                // counts as zero and the line is skipped.
                if (detailToAdd.getQuantity().compareTo(BigDecimal.valueOf(0)) != 0) {
                    detailToAdd.setState(EntityState.New);
                    detailToAdd.setDocumentDetailId(null);
                    detailToAdd.setOrderDocumentId(null);
                    detailToAdd.setTradeDocumentId(null);
                    addDetail(detailToAdd);
                } else {
                    emptyQuantityDetails++;
                }
            }
        }

        // The context is used only when some lines were skipped; e.g. three skipped lines produce
        // "Pominięte pozycje: 3".
        if (emptyQuantityDetails > 0) {
            Toast.makeText(context, String.format(ExcludedItem, emptyQuantityDetails), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Integer getDeliveryAddressId() {
        // Reads the stored field directly rather than deferring to the base class.
        return _deliveryAddressId;
    }

    @Override
    public void setDeliveryAddressId(Integer deliveryAddressId) {
        _deliveryAddressId = deliveryAddressId;
    }

    @Override
    public Integer getSignatureAssignmentCustomerId() {
        // Reads the stored field directly rather than deferring to the base class.
        return _signatureAssignmentCustomerId;
    }

    @Override
    public void setSignatureAssignmentCustomerId(Integer signatureAssignmentCustomerId) {
        this._signatureAssignmentCustomerId = signatureAssignmentCustomerId;
    }
}
