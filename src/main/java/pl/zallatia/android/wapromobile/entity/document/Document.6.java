package pl.zallatia.android.wapromobile.entity.document;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductAssignment;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document>
{
    protected Integer _documentId;
    private Document _sourceDocument;
    private Map<String, Integer> _documentNumbers;
    protected Map<String, Integer> _sourceDocumentNumbers;
    private boolean _createVisit;
    private RouteDetail _routeDetail;
    private  Integer _routeKindId;
    protected Boolean _createRO;
    List<DocumentDetail> _documentDetails;
    protected List<Document> _warehouseDocuments;
    protected Customer _customer;

    private Integer _type;
    private Integer _customerId;
    private Integer _payerId;
    private String _number;
    private Date _issueDate;
    private Date _createDate;
    private Integer _priceForm;
    private Integer _sourceDocId;
    private String _sourceDocNumber;
    private Date _sourceDocDate;
    private BigDecimal _discount;

    /**
     * This always returns true. Exceptions are logged and shown as a toast, not rethrown.
     */
    public boolean saveDocument() throws Exception
    {
        boolean bResult = true;

        String stepInfo = "Zapis domyśnej formy płatnośi";
        try {
            // ustaw forme platnnosci
            saveDefaultPriceForm();

            // Visit and status handling applies outside the storekeeper variant and to types other
            // than REM. Otherwise only a received-for-edit status is changed.
            if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper && _type != DocumentType.REM.getValue()) {
                // A visit is managed only for a customer with a non-null, non-zero id.
                if (_customer != null && _customer.getCustomerId() != null && _customer.getCustomerId()!=0) {
                    stepInfo = "Zarządzanie wizytą";
                    manageVisit();
                }
                // Postponed documents keep their status.
                if (isDocumentForVerify() && !(DocumentStatus.getType(getStatus()) == DocumentStatus.KPostponed)) {
                    stepInfo = "Ustawienie statusu dokumentu";
                    setStatus(DocumentStatus.KNew.getValue());
                }
            } else {
                // In the storekeeper variant a received-for-edit document becomes verified with
                // the current date. REM in other variants becomes new.
                if (DocumentStatus.getType(getStatus()) == DocumentStatus.KReceivedForEdit) {
                    if (Variant.getVariant()==ApplicationVariant.MobileStorekeeper) {
                        stepInfo = "Ustawienie numeru dokumentu";
                        setStatus(DocumentStatus.KRVerified.getValue());
                        setVerificationDate(new Date());
                    } else {
                        stepInfo = "Ustawienie statusu nowego dokumentu";
                        setStatus(DocumentStatus.KNew.getValue());
                    }
                }
            }
            Thread.sleep(100);
        } catch (Exception ex) {
            // stepInfo names the last step started, so the message shows where saving failed.
            String message = "Błąd w trakcie zapisu dokumentu (" + stepInfo + "+)" + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "Document/saveDocument " + message);
            Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        return bResult;
    }

    private void manageVisit() {
        try {
            // Only new documents with _createVisit set create or update a visit. An existing start
            // hour is kept.
            if (_createVisit && this.getState() == EntityState.New) {
                if (_routeDetail == null) {
                    _routeDetail = RouteDetail.getVisit(_createDate, _customer, true);
                } else if (_routeDetail.getHourBeg() == null)
                    _routeDetail.setHourBeg((Date) _createDate.clone());
                // The route kind is set whether the visit was found or already present.
                _routeDetail.setRouteKindId(_routeKindId);
            }
        } catch (Exception ex) {
            String message = "Błąd w trakcie zakładania wizyty " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "Document/manageVisit " + message);
            Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    //Poniższa metoda połączy dane pozycje dokumentu z pozycjami innych documentów
    public void connectOrderDocuments(List<Document> orders,Context context) throws Exception {
        // Order documents are never connected to other orders.
        if (this instanceof DocumentOrderBL)
            return;

        int unconnectedItems=0;
        for (Document order: orders) {

            List<Document> ld = new ArrayList<>();
            ld.add(order);
            addAllOrderDocuments(ld);

            for (DocumentDetail rd : order.getDocumentDetailsList()) {
                // The copy is taken before the order line is marked realised.
                DocumentDetail connected = (DocumentDetail) rd.clone();
                // Every order line is marked fully realised, including zero-quantity lines that
                // are not copied.
                rd.setRealised(rd.getQuantity());

                if (connected.getQuantity().compareTo(BigDecimal.valueOf(0))!=0) {
                    // New state and a null id make the copy save as a new row.
                    connected.setState(EntityState.New);
                    connected.setDocumentDetailId(null);
                    // Both branches move the trade document id into the order document id.
                    // Warehouse documents also clear the warehouse document id.
                    if (this instanceof DocumentWarehouseBL) {
                        //wartość z tradeDocumentId przenosimy do orderDocumentId
                        connected.setOrderDocumentId(connected.getTradeDocumentId());
                        connected.setTradeDocumentId(null);
                        connected.setWarehouseDocumentId(null);
                    } else {
                        connected.setOrderDocumentId(connected.getTradeDocumentId());
                        connected.setTradeDocumentId(null);
                    }
                    addDetail(connected);
                }
                else unconnectedItems++;
            }
        }

        // The skipped count is shown only when a context is given.
        if (context!=null && unconnectedItems>0)
            Toast.makeText(context, "Pominięte pozycje: "+unconnectedItems, Toast.LENGTH_LONG).show();
    }

    /**
     * The list returned for each detail is passed to the next call, so the result gathers
     * assignments for all detail products.
     */
    private ArrayList<ProductAssignment> getAssignedPackagings(Document document) throws Exception {
        ProductRepository productRepository = new ProductRepository(null);
        ArrayList<ProductAssignment> assignedPackagingIds = new ArrayList<ProductAssignment>();
        for (DocumentDetail documentDetail : document.getDocumentDetailsList()) {
            assignedPackagingIds = productRepository.getAssignedPackagings(documentDetail.getProductUniqueId(), assignedPackagingIds);
        }
        return assignedPackagingIds;
    }

    // usuwa z listy przypisania z innych magazynów niż magazyn dokumentu i zwraca je
    private ArrayList<ProductAssignment> getAssignmentsFromDifferentWarehouses(ArrayList<ProductAssignment> productAssignments, Document document)
    {
        ArrayList<ProductAssignment> differentWarehousesPackagingIds = new ArrayList<ProductAssignment>();
        if (!productAssignments.isEmpty()) {
            // The input list is changed in place. Assignments from other warehouses move to the
            // returned list. If the warehouse lookup throws, the assignment stays in the input
            // list and is not returned.
            productAssignments.removeIf(assignment -> {
                try {
                    boolean sameWarehouse = Objects.equals(ProductWarehouse.find(assignment.getProductAssignedId()).getWarehouseId(), document.getWarehouseId());
                    if (!sameWarehouse)
                        differentWarehousesPackagingIds.add(assignment);
                    return !sameWarehouse;
                }
                catch(Exception e) {
                    ExceptionHandler.handleException(e);
                }
                return false;
            });
        }
        return differentWarehousesPackagingIds;
    }

    private void createROForOtherWarehouses(Document srcDocument) throws Exception {
        if (srcDocument.getDocumentDetailsList() == null || srcDocument.getDocumentDetailsList().isEmpty()) return;
        ArrayList<ProductAssignment> assignedPackagingIds = getAssignedPackagings(srcDocument);
        ArrayList<ProductAssignment> differentWarehousesPackagingIds = getAssignmentsFromDifferentWarehouses(assignedPackagingIds, srcDocument);

        if (!differentWarehousesPackagingIds.isEmpty()) {
            manageAssignedPackagingsFromDifferentWarehouse(differentWarehousesPackagingIds, srcDocument);
        }
    }

    protected boolean manageRODocuments() throws Exception {
        boolean bWarehouseDocumentsExists = false;

        // The loop works on a copy because manageSingleRODocument can append to
        // _warehouseDocuments through initAndAddWarehouseDocument. Iterating the field itself
        // would then throw ConcurrentModificationException.
        List<Document> warehouseDocuments = new ArrayList<Document>(_warehouseDocuments);

        for (Document warehouseDocument : warehouseDocuments) {
            // The result is true if any call returned true, and every document is still processed.
            if(manageSingleRODocument(warehouseDocument))
                bWarehouseDocumentsExists= true;
        }

        return bWarehouseDocumentsExists;
    }

    protected boolean manageSingleRODocument(Document srcDocument) throws Exception {
        boolean bWarehouseDocumentsExists = false;
        boolean hasNewDetails = false;
        for (DocumentDetail detail : srcDocument.getDocumentDetailsList()) {
            if (detail.getState() == EntityState.New && detail.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                hasNewDetails = true;
                break;
            }
        }
        // RO handling runs when _createRO is true or the SettlementOfPackagings parameter reads as
        // 1.
        if ((_createRO != null && _createRO) || (
                ParameterManager.getInteger(ParameterType.SettlementOfPackagings, 2) == 1)) {

            ProductRepository productRepository = new ProductRepository(null);
            Boolean isAnyPackagingSetup = productRepository.verifyDocumentAssignedPackagings(srcDocument);
            if (isAnyPackagingSetup) {
                if (srcDocument.hasPackagingsInSameWarehouse()) {
                    Document docWarehouse = new DocumentWarehouseBL(_issueDate);

                    // The RO document is created before hasNewDetails is checked. When there are
                    // no new lines it is never initialised or added to _warehouseDocuments.
                    if (!docWarehouse.createNewDocument(DocumentType.RO.getValue(), _customerId, false, null, null, null))
                        throw new LibraryException("Nie udało się utworzyć dokumentu magazynowego.");

                    if (hasNewDetails) {
                        initAndAddWarehouseDocument(docWarehouse, srcDocument.getWarehouseId(), true, srcDocument);
                        docWarehouse.addRODetails(srcDocument);
                        bWarehouseDocumentsExists = true;
                    }
                } else if (hasNewDetails) {
                    createROForOtherWarehouses(srcDocument);
                    bWarehouseDocumentsExists = true;
                }
            }
        }

        return bWarehouseDocumentsExists;
    }

    private boolean hasPackagingsInSameWarehouse() throws Exception {
        ProductRepository productRepository = new ProductRepository(null);
        // This checks the details of the document it is called on, here srcDocument.
        return productRepository.hasPackagingsInSameWarehouse(_documentDetails);
    }

    /**
     * This is called on the new RO document. The cast below requires this to be a
     * DocumentWarehouseBL. Packaging lines for the source warehouse go here, and other warehouses
     * get separate RO documents.
     */
    private void addRODetails(Document srcDocument) throws Exception {
        if (srcDocument.getDocumentDetailsList() == null || srcDocument.getDocumentDetailsList().isEmpty()) return;
        ArrayList<ProductAssignment> assignedPackagingIds = getAssignedPackagings(srcDocument);

        if (!assignedPackagingIds.isEmpty()) {
            // This call strips other-warehouse assignments from assignedPackagingIds, so the loop
            // below only sees assignments in the source document's warehouse.
            ArrayList<ProductAssignment> differentWarehousesPackagingIds = getAssignmentsFromDifferentWarehouses(assignedPackagingIds, srcDocument);

            HashMap<BigDecimal, ProductAssignment> assignedPackagings = new HashMap<>();
            for (ProductAssignment assignedPackaging : assignedPackagingIds) {
                for (DocumentDetail detail : srcDocument.getDocumentDetailsList()) {
                    if (detail.getState() == EntityState.New && detail.getQuantity().compareTo(BigDecimal.ZERO) != 0 && Objects.equals(assignedPackaging.getProductId(), detail.getProductUniqueId())) {
                        // The key is the detail quantity times the assignment amount, e.g. 3 × 2 =
                        // 6 packaging units. Entries with an equal key replace each other, and
                        // BigDecimal keys differ by scale, so 6 and 6.00 stay separate.
                        assignedPackagings.put(detail.getQuantity().multiply(assignedPackaging.getAmountAssignment()), assignedPackaging);
                    }
                }
            }
            if(!assignedPackagings.isEmpty()){
                ArrayList<DocumentDetail> documentDetailsList = getAssignedPackagings(assignedPackagings);
                setDocType_docWh(-1);
                addAllDetails(documentDetailsList);
                ((DocumentWarehouseBL)this).calculateDocumentDirection();
            }
            if (!differentWarehousesPackagingIds.isEmpty()) {
                manageAssignedPackagingsFromDifferentWarehouse(differentWarehousesPackagingIds, srcDocument);
            }
        }
    }

    /**
     * One RO line is made per map entry, for the assigned packaging product. The key amount is
     * used as packaging-out, quantity and user quantity.
     */
    private ArrayList<DocumentDetail> getAssignedPackagings(HashMap<BigDecimal, ProductAssignment> assignedPackagings) throws Exception {
        ArrayList<DocumentDetail> documentDetailsList = new ArrayList<>();
        DocumentDetail detail;
        for (Map.Entry<BigDecimal, ProductAssignment> entry : assignedPackagings.entrySet()) {
            detail = new DocumentDetail(entry.getValue().getProductAssignedId(), null);
            detail.initialize(this, getIssueDate(), false);
            detail.setPackagingOut(entry.getKey());
            detail.setQuantity(entry.getKey());
            detail.setDocumentType(DocumentType.RO.getValue());
            detail.setUserQuantity(entry.getKey());
            documentDetailsList.add(detail);
        }
        return documentDetailsList;
    }

    /**
     * One RO document is created per distinct warehouse. Assignments whose warehouse lookup fails
     * are dropped by the null filter.
     */
    private void manageAssignedPackagingsFromDifferentWarehouse(ArrayList<ProductAssignment> assignedPackagingIds, Document srcDocument) throws Exception {
        List<Integer> warehouseIds = assignedPackagingIds
                .stream()
                .map(assignedPackaging -> {
                    try {
                        Integer provIds = ProductWarehouse.find(assignedPackaging.getProductAssignmentId()).getWarehouseId();
                        return provIds;
                    }
                    catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        Document docWarehouse;

        for (Integer warehouseId : warehouseIds) {
            docWarehouse = new DocumentWarehouseBL(_issueDate);

            if (!docWarehouse.createNewDocument(DocumentType.RO.getValue(), _customerId, false, null, null, null))
                throw new LibraryException("Nie udało się utworzyć dokumentu magazynowego.");

            // The RO document is added even if no lines end up matching this warehouse.
            initAndAddWarehouseDocument(docWarehouse, warehouseId, true, srcDocument);

            HashMap<BigDecimal, ProductAssignment> assignedPackagings = new HashMap<>();
            for (ProductAssignment assignedPackaging : assignedPackagingIds) {
                if (Objects.equals(ProductWarehouse.find(assignedPackaging.getProductAssignedId()).getWarehouseId(), warehouseId)) {
                    for (DocumentDetail srcDetail : srcDocument.getDocumentDetailsList()) {
                        if (srcDetail.getState() == EntityState.New && srcDetail.getQuantity().compareTo(BigDecimal.ZERO) != 0 && Objects.equals(srcDetail.getProductUniqueId(), assignedPackaging.getProductId())) {
                            // The same amount key is used as in addRODetails: source quantity
                            // times assignment amount. Equal keys keep only the last assignment.
                            assignedPackagings.put(srcDetail.getQuantity().multiply(assignedPackaging.getAmountAssignment()), assignedPackaging);
                        }
                    }
                }
            }

            if(!assignedPackagings.isEmpty()) {
                ArrayList<DocumentDetail> documentDetailsList = getAssignedPackagings(assignedPackagings);
                docWarehouse.addAllDetails(documentDetailsList);
                ((DocumentWarehouseBL)docWarehouse).calculateDocumentDirection();
            }
        }
    }

    void manageWarehouseDocuments() throws Exception {

        boolean isAdded;

        for (DocumentDetail detail : _documentDetails) {
            // Only new lines with non-zero quantity, changed lines and deleted lines are passed to
            // warehouse documents. Unchanged lines are skipped.
            if ((detail.getState() == EntityState.New && detail.getQuantity().compareTo(BigDecimal.ZERO) != 0) || detail.getState() == EntityState.Changed || detail.getState() == EntityState.Deleted) {
                isAdded = false;
                // This never returns an empty list. If no warehouse document of the needed type
                // exists for the warehouse, one is created.
                for (Document warehouseDocument : getWarehouseDocumentsList(detail.getWarehouseId(), detail.getProductType())) {
                    // isAdded stops at the first warehouse document that took the line. A changed
                    // or deleted line with no match goes on to the next one.
                    if (isAdded)
                        break;

                    if (detail.getState() == EntityState.New)
                        warehouseDocument.addDetail(detail);
                    else {
                        //kwantyfikuj zmiane, usuniecie
                        boolean isFound = false;
                        for (DocumentDetail warehouseDetail : warehouseDocument.getDocumentDetailsList()) {
                            if (warehouseDetail.getProductUniqueId().compareTo(detail.getProductUniqueId()) == 0) {

                                Integer firstId = detail.getDocumentDetailId();
                                Integer secondId = warehouseDetail.getDocumentDetailId();
                                // A line matches only on the same product and either both ids null
                                // or both equal. One null and one set id never match.
                                if ((firstId == null && secondId == null)
                                        || ((firstId != null && secondId != null) && (secondId.compareTo(firstId) == 0))) {
                                    switch (detail.getState()) {
                                        case Deleted:
                                            warehouseDetail.setState(EntityState.Deleted);
                                            break;
                                        case Changed:
                                            warehouseDetail.copyValues(detail);
                                            warehouseDetail.setWarehouseDocumentId(warehouseDocument.getDocumentId());
                                            // A changed line whose quantity is null or zero marks
                                            // the warehouse line Deleted instead of Changed.
                                            warehouseDetail.setState((detail.getQuantity() != null ? detail.getQuantity() : BigDecimal.ZERO).compareTo(BigDecimal.ZERO) == 0 ? EntityState.Deleted : EntityState.Changed);
                                            break;
                                    }
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                        // brak pasującej pozycji - szukaj w kolejnym dokumencie magazynowym
                        if (!isFound)
                            continue;
                    }
                    isAdded = true;
                }
            }
        }

        // This runs over all warehouse documents, including ones not touched above. Any of them
        // left without details is marked Deleted.
        for (Document warehouseDocument : _warehouseDocuments) {

            warehouseDocument.setIsCreateVisit(false);
            warehouseDocument.setSourceDocId(this._documentId);
            warehouseDocument.setSourceDocNumber(this._number);
            // The issue date is cloned so warehouse documents do not share the mutable Date.
            warehouseDocument.setSourceDocDate(Cloner.clone(_issueDate));
            warehouseDocument.setDiscount(_discount);
            if (!warehouseDocument.hasDetails()) {
                warehouseDocument.setState(EntityState.Deleted);
            }
        }
    }

    private List<Document> getWarehouseDocumentsList(Integer warehouseId, Integer productType) throws Exception {
        List<Document> warehouseDocuments = new ArrayList<Document>();

        Integer warehouseType = DocumentType.Wz.getValue();

        Document warehouseDocument;

        // Services go to Su documents and everything else to Wz.
        if (ProductTypeType.getProductType(productType) == ProductTypeType.Service)
            warehouseType = DocumentType.Su.getValue();

        for (Document rd : _warehouseDocuments) {
            if (rd.getWarehouseId().compareTo(warehouseId) == 0 && rd.getType().compareTo(warehouseType) == 0)
                warehouseDocuments.add(rd);
        }

        if (warehouseDocuments.size() == 0) {
            warehouseDocument = new DocumentWarehouseBL(_issueDate);

            if (!warehouseDocument.createNewDocument(warehouseType, _customerId, false, null, null, null))
                throw new LibraryException("Nie udało się utworzyć dokumentu magazynowego.");

            // A new document here gets no documentRO, so its source is this document or, for an
            // RO, this document's source.
            initAndAddWarehouseDocument(warehouseDocument, warehouseId, true, null);

            warehouseDocuments.add(warehouseDocument);
        }

        return warehouseDocuments;
    }

    public void initAndAddWarehouseDocument(Document document, Integer warehouseId, boolean bSetDocumentSource,Document documentRO) throws Exception {
        // Other document types are ignored without error.
        if (!(document instanceof DocumentWarehouseBL))
            return;
        // For an RO with a source document, numbering uses the source's map and the map is written
        // back to the source. Otherwise this document's own map is used. Each map records number →
        // warehouse id.
        document.setWarehouseId(warehouseId, _type == DocumentType.RO.getValue() && _sourceDocument != null ? _sourceDocumentNumbers : _documentNumbers);
        if(_type == DocumentType.RO.getValue() && _sourceDocument != null){
            _sourceDocumentNumbers.put(document.getNumber(), warehouseId);
            _sourceDocument.setDocumentNumbers(_sourceDocumentNumbers);
        }
        else _documentNumbers.put(document.getNumber(), warehouseId);
        document.setCustomerId(_customerId);
        document.setPayerId(_payerId);
        document.setIssueDate(Cloner.clone(_issueDate));
        document.setCreateDate(Cloner.clone(_createDate));
        document.setPriceForm(_priceForm);

        // The source is picked in this order: the source fields of an RO with a source document,
        // then the RO passed in by an invoice or receipt, otherwise this document.
        if (bSetDocumentSource) {
            if (_type == DocumentType.RO.getValue() && _sourceDocument != null) {
                document.setSourceDocId(_sourceDocId);
                document.setSourceDocNumber(_sourceDocNumber);
                document.setSourceDocDate(_sourceDocDate);
                document.setSourceDocument(_sourceDocument);
            } else if ((_type == DocumentType.Faktura.getValue() || _type == DocumentType.Paragon.getValue()) && (document.getType() == DocumentType.RO.getValue() && documentRO != null)) {
                document.setSourceDocId(documentRO.getDocumentId());
                document.setSourceDocNumber(documentRO.getNumber());
                document.setSourceDocDate(documentRO.getIssueDate());
                document.setSourceDocument(documentRO);
            } else {
                document.setSourceDocId(_documentId);
                document.setSourceDocNumber(_number);
                document.setSourceDocDate(Cloner.clone(_issueDate));
                document.setSourceDocument(this);
            }
        }

        document.setDiscount(_discount);
        // Every accepted document is appended to _warehouseDocuments, so any caller that iterates
        // that list while this runs must iterate a copy.
        _warehouseDocuments.add(document);
    }

    public void initAndAddWarehouseDocument2(Document document, Integer warehouseId, boolean bSetDocumentSource) throws Exception {
        if (!(document instanceof DocumentWarehouseBL))
            return;
        initAndAddWarehouseDocument(document, warehouseId, bSetDocumentSource, null);
    }
}
