package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Signature.SignatureFile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.docstatusext.DocStatusExtRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;

public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document> {
	private static final String FieldReadOnlyMessage = "Dokument zablokowany. Usuwanie zabronione.";
	/**
	 * Used as a lookup name in DocStatusExtRepository, so it must match the stored extended-status
	 * name exactly.
	 */
	public static final String PostponedExtStatus = "Od\u0142o\u017cony w czasie";
	/**
	 * Id written to both customer and payer when the document has no customer.
	 */
	private static final int EmptyCustomerId = 0;
	static final String messageResourceAssignment = "Nie masz uprawnie\u0144 do wystawiania dokument\u00f3w z magazynu";
	static final String messageCannotCopy = "Ten dokument nie mo\u017ce by\u0107 skopiowany.";

	public static int RealizedExtStatus = 5;
	public static int ClosedExtStatus = 6;
	public static int UnrealizedExtStatus = 1;

	private static final Entity _entity = new Entity(EntityType.Document.getValue());
	/**
	 * A separate instance per document, used every time the detail list is sorted.
	 */
	private final Comparator<DocumentDetail> _detailsComparator = new DetailsComparator();

	/****************************** ATTRIBUTES **************************/
	private List<Attribute> _attrs;
	protected List<AttributeValue> _docAttributeValueList = null;
	private List<DocumentDetailAttributeService> _attrServicelList;
	protected Map<String, Integer> _sourceDocumentNumbers = new HashMap<String, Integer>();
	private Map<String, Integer> _documentNumbers = new HashMap<String, Integer>();
	private StringBuilder _validationText;

	private boolean _docNumberEditable = false;
	private boolean _isOfferContinue;
	private boolean _hasCustomerContext;
	private OnValueChange _onValueChange = null;
	private OnValueChange _customerChange;
	private OnValueChange _numberChange;

	protected Integer _routeId;

	protected String _discountText;
	private String _worthGrossText;
	private String _worthNetText;
	private String _currencySymbol_toShow;

	protected Boolean _isPostponeDocument = false;

	private Integer _initialStatus;
	private Date _verificationDate;
	private Boolean _verificationEnded;

	private Document _sourceDocument;
	protected Boolean _stockChange = false;
	protected Boolean _reservedChange = false;

	private Bill _bill = null;
	protected FinancialDocument _financialDocument = null;
	private RouteDetail _routeDetail = null;
	private boolean _createVisit = true;	// utworzenie wizyty dla danego dokumentu
	private Integer _routeKindId = null;
	private Integer _maximumCounterPartyDiscountOffsetParameter = -1;
	private BigDecimal _maxDiscount = null;

	// RO
	protected Boolean _createRO = false;
	
	//KSeF
	protected Boolean _sendToKsef = null;

	protected Customer _customer;
	protected TradeOperationType _tradeOperationType;

	List<DocumentDetail> _documentDetails;
	protected List<DocumentTax> _documentTaxList;
	Document _tradeDocument;
	protected List<Document> _warehouseDocuments;
	protected List<Document> _orderDocuments;

	protected DocumentDetail _selectedDocumentDetail;

	private DocumentOrderProducer _docOrderProducer;

	boolean _enableWarehouse;
	private boolean _runBehavior = false;
	private String _message = "";
	protected boolean _copyDocument = false;

	private ProductUnitRepository _productUnitRepository;

	protected Integer _documentId;
	private Integer _type;
	private Integer _subType;
	private Integer _status;
	private Integer _warehouseId;
	private Integer _customerId;
	private Integer _payerId;
	private Integer _userId;
	private String _number;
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
	private Integer _prevDocumentId;
	private Integer _sourceDocId;
	private String _sourceDocNumber;
	private Date _sourceDocDate;
	private BigDecimal _discount;
	private Integer _discountMode;
	private BigDecimal _discountWorthNet;
	private BigDecimal _discountWorthGross;
	private BigDecimal _worthNet;
	private BigDecimal _worthGross;
	private BigDecimal _worthPayments;
	private Integer _paid;
	private String _remarks;
	private String _techRemarks;
	private Integer _contactId;
	private Integer _remoteDelFlag;
	private Integer _printCount;
	private Integer _docStatusExtId;
	private String _docStatusExtRemarks;
	private Integer _numberValue;
	protected Integer _targetWarehouseId;
	private Integer _version;

	public String _documentDirection;
	private String _ksefId;
	private Date _ksefRequestDate;
	public Integer _creatorUserId;

	// **************calc******************
	private BigDecimal _currentPayAmount;
	private BigDecimal _worthNetDeposit;
	private BigDecimal _worthGrossDeposit;

	/**
	 * Stays InvalidDocType until a document type for after verification is chosen.
	 */
	private Integer _createAdditionalDocumentsAfterVerification = DocumentType.InvalidDocType.getValue();
	private Boolean _wzWithoutTradeDocument = false;
	private Date _visitDate = null;

	/****************************** FOREIGN CURRENCY ********************/
	private Integer _currencyId;
	private String _currencySymbol;
	private Integer _currencyId_toShow;
	private Integer _childDocId;
	private String _childDocNumber;

	private BigDecimal _currencyWorthNet;
	private BigDecimal _currencyWorthGross;
	private BigDecimal _currencyConverter;
	private BigDecimal _currencyConverter_toShow;
	private BigDecimal _currencyWorthPayments;
	private String _currencyWorthNetText;
	private String _currencyWorthGrossText;
	private BigDecimal _currentPayCurrencyAmount;
	private Integer _attributeValueBinarySignatureCustomerId;
	private Integer _attributeValueBinarySignatureUserId;
	public Integer _deliveryAddressId;
	public String _deliveryNumber;
	public Integer _shippingCompanyId;
	public Integer _deliveryFormId;


	private Integer _DocType_docWh;
	private Integer _priceForm_docWh;

	private String _lackReasonCustomer;
	private String _lackReasonUser;

	public Integer getAttributeValueBinarySignatureCustomerId() {
		return _attributeValueBinarySignatureCustomerId;
	}

	public Integer getAttributeValueBinarySignatureUserId() {
		return _attributeValueBinarySignatureUserId;
	}

	public void setAttributeValueBinarySignatureCustomerId(Integer attributeValueBinarySignatureCustomerId) {
		_attributeValueBinarySignatureCustomerId = attributeValueBinarySignatureCustomerId;
	}

	public void setAttributeValueBinarySignatureUserId(Integer attributeValueBinarySignatureUserId) {
		_attributeValueBinarySignatureUserId = attributeValueBinarySignatureUserId;
	}

	public String getLackReasonCustomer() {
		return _lackReasonCustomer;
	}

	public void setLackReasonCustomer(String lackReasonCustomer) {
		this._lackReasonCustomer = lackReasonCustomer;
	}

	public String getLackReasonUser() {
		return _lackReasonUser;
	}

	public void setLackReasonUser(String lackReasonUser) {
		this._lackReasonUser = lackReasonUser;
	}

	
	public SignatureFile _signatureCustomerFile;
	public SignatureFile _signatureUserFile;
	public Integer _signatureAssignmentUserId;
	public Integer _signatureAssignmentCustomerId;

	/**
	 * The customer and the payer are both set to the shared empty id 0, so neither is left
	 * pointing at a previous customer.
	 */
	void setEmptyCustomer() {
		_customerId = EmptyCustomerId;
		_payerId = EmptyCustomerId;
	}

	/**
	 * Collections start empty, so the getters never return null for them. If creating the
	 * repository or loading parameters throws, the error goes to ExceptionHandler and the object
	 * is still constructed.
	 */
	public Document(Entity entity) {
		super(entity);
		_documentDetails = new ArrayList<DocumentDetail>();
		_documentTaxList = new ArrayList<DocumentTax>();
		_tradeDocument = null;
		_warehouseDocuments = new ArrayList<Document>();
		_orderDocuments = new ArrayList<Document>();
		_selectedDocumentDetail = null;
		_attrServicelList = null;
		_docOrderProducer = null;
		_enableWarehouse = true;
		try {
			_productUnitRepository = new ProductUnitRepository(null);
			loadParameters();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	public ProductUnitRepository getProductUnitRepository() {
		return _productUnitRepository;
	}

	public boolean isCreateVisit() {
		return _createVisit;
	}

	public void setIsCreateVisit(boolean isCreateVisit) {
		this._createVisit = isCreateVisit;
	}

	public Integer getRouteKindId() {
		return _routeKindId;
	}

	public void setRouteKindId(Integer _routeKindId) throws Exception {
		this._routeKindId = _routeKindId;

		onPropertyChange("RouteKindId", _routeKindId);
	}

	public void setVisit(RouteDetail routeDetail) {
		this._routeDetail = routeDetail;
	}

	public RouteDetail getVisit() {
		return this._routeDetail;
	}

	public FinancialDocument getFinancialDocument() {
		return _financialDocument;
	}

	public void setFinancialDocument(FinancialDocument financialDocument) {
		this._financialDocument = financialDocument;
	}

	public Bill getBill() {
		return _bill;
	}

	public void setBill(Bill bill) {
		this._bill = bill;
	}

	public Boolean getCreateRO() {
		return _createRO;
	}

	/**
	 * Notifies listeners through onPropertyChange after storing the value. The same applies to the
	 * other setters that throw Exception.
	 */
	public void setCreateRO(Boolean _createRO) throws Exception {
		this._createRO = _createRO;

		onPropertyChange("CreateRO", _createRO);
	}
	
	/**
	 * Null until set, so callers must handle three states: null, true and false.
	 */
	public Boolean getSendToKsef() {
		return _sendToKsef;
	}

	public void setSendToKsef(Boolean _sendToKsef) throws Exception {
		this._sendToKsef = _sendToKsef;

		onPropertyChange("SendToKsef", _sendToKsef);
	}

	/**
	 * Replaces the map reference used by reloadWarehouse. Later changes to the passed map are seen
	 * here.
	 */
	public void setDocumentNumbers(Map<String, Integer> value) {
		this._documentNumbers = value;
	}

	public Boolean isStockChange() {
		return _stockChange;
	}

	public Boolean isReservedChange() {
		return _reservedChange;
	}

	public String getWorthNetText() {
		return _worthNetText;
	}

	public void setWorthNetText(String worthNetText) throws Exception {
		this._worthNetText = worthNetText;
		onPropertyChange("WorthNetText", this._worthNetText);

	}

	public String getWorthGrossText() {
		return _worthGrossText;
	}

	public void setWorthGrossText(String worthGrossText) throws Exception {
		this._worthGrossText = worthGrossText;
		onPropertyChange("WorthGrossText", this._worthGrossText);

	}

	/************************** DISCOUNT ************************************************/
	public String getDiscountText() {
		return _discountText;
	}

	/**
	 * Private, so the discount text changes only from inside the document. Listeners are still
	 * notified.
	 */
	private void setDiscountText(String discountText) throws Exception {
		this._discountText = discountText;
		onPropertyChange("DiscountText", this._discountText);
	}

	public Boolean getIsPostponeDocument() {
		return _isPostponeDocument;
	}

	/**
	 * Postponing moves the document to KPostponed and looks up the extended status whose name is
	 * PostponedExtStatus. Only a PZ saves its current status first, so that resuming can restore
	 * it. Resuming always clears the extended status to 0 and then picks the status by the rules
	 * below.
	 */
	public void setIsPostponeDocument(Boolean val) throws Exception {
		this._isPostponeDocument = val;

		onPropertyChange("IsPostponeDocument", this._isPostponeDocument);
		if (this._isPostponeDocument) {
			if (this.getType() == DocumentType.PZ.getValue()) {
				this.setInitialStatus(this.getStatus());
			}
			this.setStatus(DocumentStatus.KPostponed.getValue());
			this.setDocStatusExtId(new DocStatusExtRepository(null).getIdByName(PostponedExtStatus));
		} else {
			this.setDocStatusExtId(0);
			boolean isEdit = Variant.getVariant() == ApplicationVariant.MobileStorekeeper;
			boolean isWarehouseEdit = (this.getType() == DocumentType.ZamowienieDost.getValue())
					|| (this.getType() == DocumentType.ZamowienieOdb.getValue()) || (this.getType() == DocumentType.Wz.getValue())
					|| (this.getType() == DocumentType.PZ.getValue()) || (this.getType() == DocumentType.PW.getValue())
					|| (this.getType() == DocumentType.RW.getValue());
			boolean hasPostponed = this.getStatus() == DocumentStatus.KPostponed.getValue();
			boolean hasReceivedForEdit = this.getStatus() == DocumentStatus.KReceivedForEdit.getValue();

			// In the MobileStorekeeper variant, a warehouse-type document already received for
			// edit keeps that status.
			if (isWarehouseEdit && isEdit && hasReceivedForEdit) {
				// status stays unchanged
			} else if (isEdit && isWarehouseEdit && hasPostponed && this.getType() != DocumentType.PZ.getValue()) {
				this.setStatus(DocumentStatus.KReceivedForEdit.getValue());
			} else {
				// A PZ returns to received-for-edit only if that was its status when it was
				// postponed. Otherwise it, like every other case, becomes KNew.
				if (this.getType() == DocumentType.PZ.getValue()) {
					if (this.getInitialStatus() == DocumentStatus.KReceivedForEdit.getValue()) {
						this.setStatus(DocumentStatus.KReceivedForEdit.getValue());
					} else {
						this.setStatus(DocumentStatus.KNew.getValue());
					}

				} else {
					this.setStatus(DocumentStatus.KNew.getValue());
				}
			}
		}
	}

	public Integer getRouteId() {
		return _routeId;
	}

	public void setRouteId(Integer routeId) {
		this._routeId = routeId;
	}

	/**
	 * Only setIsPostponeDocument sets the initial status, and only for a PZ being postponed. Read
	 * it only after that has happened.
	 */
	public int getInitialStatus() {
		return _initialStatus;
	}

	private void setInitialStatus(Integer val) {
		this._initialStatus = val;
	}

	public Customer getCustomer() {
		return _customer;
	}

	public void setTradeOperationType(TradeOperationType tradeOperationType) {
		this._tradeOperationType = tradeOperationType;
	}

	public TradeOperationType getTradeOperationType() {
		return this._tradeOperationType;
	}

	/**
	 * Sorts the live list in place on every call and returns it, not a copy. Changes made by the
	 * caller go straight into this document's details.
	 */
	public List<DocumentDetail> getDocumentDetailsList() {
		Collections.sort(_documentDetails, _detailsComparator);
		return _documentDetails;
	}

	/**
	 * Counts only the details that would show on the document. Rows with a zero user quantity or
	 * marked Deleted are skipped.
	 */
	public int getDocumentDetailsListCount() {
		int count = 0;
		for (DocumentDetail detail : _documentDetails) {
			if (detail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0 && detail.getState() != EntityState.Deleted) {
				count++;
			}
		}
		return count;
	}

	public List<DocumentTax> getDocumentTaxList() {
		return _documentTaxList;
	}

	public void clearDocumentTaxList() {
		_documentTaxList.clear();
	}

	/**
	 * Returns a new list, but the backing detail list is still re-sorted in place.
	 */
	public List<IEntityElement> getDocumentDetailsEntityList() {
		Collections.sort(_documentDetails, _detailsComparator);
		return new ArrayList<IEntityElement>(_documentDetails);
	}

	public void clearDocumentDetailsList() {
		_documentDetails.clear();
	}

	/**
	 * Setting the warehouse to null and then back to the same value makes the setter run its side
	 * effects again with the current document numbers. This happens only when an order producer
	 * exists.
	 */
	public void reloadWarehouse() throws Exception {
		if (getDocOrderProducer() != null) {
			Integer value = this.getWarehouseId();
			// Uses the current document numbers map, which can be replaced through
			// setDocumentNumbers.
			this.setWarehouseId(null, _documentNumbers);
			this.setWarehouseId(value, _documentNumbers);
		}
	}

	/**
	 * A null index matches the first detail that has no id yet. Otherwise the detail id must equal
	 * the index.
	 */
	public DocumentDetail getDocumentDetailByIndex(Integer index) {
		for (DocumentDetail detail : _documentDetails) {
			Integer value = detail.getDocumentDetailId();
			if (index == null && value == null || index != null && value != null && value.compareTo(index) == 0) {
				return detail;
			}
		}
		return null;
	}

	/**
	 * An index of -1 matches the first detail for the product, whatever its id. Any other index
	 * must also equal the detail id.
	 */
	public DocumentDetail getDocumentDetail(Integer productUniqueId, Integer index) {
		for (DocumentDetail detail : _documentDetails) {
			if (detail.getProductUniqueId().compareTo(productUniqueId) == 0) {
				Integer value = detail.getDocumentDetailId();
				if (index == -1 || (index != null && value != null && value.compareTo(index) == 0)) {
					return detail;
				}
			}
		}
		return null;
	}

	/**
	 * The detail class comes from the factory for this document's type. It is initialized with the
	 * document's issue date before being added, and the document totals are recalculated.
	 */
	public DocumentDetail createNewDocumentDetail(Integer productId, Integer unitId) throws Exception {
		DocumentDetailFactory documentDetailFactory = new DocumentDetailFactory();
		DocumentDetail detail = documentDetailFactory.createDocumentDetail(this.getType(), productId, unitId);
		detail.initialize(this, this._issueDate, false);
		this.addDetail(detail);
		return detail;
	}

	public void setSelectedDocumentDetail(DocumentDetail documentDetail) {
		this._selectedDocumentDetail = documentDetail;
	}

	public DocumentDetail getSelectedDocumentDetail() {
		return this._selectedDocumentDetail;
	}

	/**
	 * Pass false when adding several details in a row, then call calculateValue once at the end.
	 */
	public void addDetail(DocumentDetail detail, boolean recalculate) throws Exception {
		_documentDetails.add(detail);
		if (recalculate) {
			this.calculateValue();
		}
	}

	public void addDetail(DocumentDetail detail) throws Exception {
		this.addDetail(detail, true);
	}

	/**
	 * Recalculates once after the whole batch, not once per detail.
	 */
	public void addAllDetails(List<DocumentDetail> documentDetailsList) throws Exception {
		_documentDetails.addAll(documentDetailsList);
		this.calculateValue();
	}

	/**
	 * Taxes are recalculated immediately as well, so values left over from earlier calculations
	 * are reworked.
	 */
	public void addAllTaxes(List<DocumentTax> documentTaxList) throws Exception {
		_documentTaxList.addAll(documentTaxList);
		this.calculateValue();
	}

	public void addTradeDocument(Document document) {
		_tradeDocument = document;
	}

	public Document getTradeDocument() {
		return _tradeDocument;
	}

	public void addAllWarehouseDocuments(List<Document> documentsList) {
		_warehouseDocuments.addAll(documentsList);
	}

	public void addAllOrderDocuments(List<Document> documentsList) {
		_orderDocuments.addAll(documentsList);
	}

	/**
	 * Sorts in place using Document.compareTo and returns the live list.
	 */
	public List<Document> getOrderDocuments() {
		Collections.sort(_orderDocuments);
		return _orderDocuments;
	}

	/**
	 * Sorts in place using Document.compareTo and returns the live list.
	 */
	public List<Document> getWarehouseDocuments() {
		Collections.sort(_warehouseDocuments);
		return _warehouseDocuments;
	}

	public Integer getDeliveryAddressId() {
		return _deliveryAddressId;
	}

	public void setDeliveryAddressId(Integer deliveryAddressId) {
		this._deliveryAddressId = deliveryAddressId;
	}

	public Integer getDeliveryFormId() {
		return _deliveryFormId;
	}

	public String getDocumentDirection() {
		return _documentDirection;
	}

	public void setDocumentDirection(String documentDirection) {
		this._documentDirection = documentDirection;
	}

	public void setDeliveryFormId(Integer deliveryFormId) {
		this._deliveryFormId = deliveryFormId;
	}

	/**
	 * Every tax row is zeroed first, so rows that are kept as Deleted carry no stale amounts.
	 */
	private void clearDocumentTax() throws Exception {
		List<DocumentTax> taxToRemoveList = new ArrayList<DocumentTax>();

		for (DocumentTax tax : _documentTaxList) {
			tax.setWorthNet(BigDecimal.ZERO);
			tax.setWorthGross(BigDecimal.ZERO);
			tax.setWorthTax(BigDecimal.ZERO);
			tax.setTaxValue(BigDecimal.ZERO);
			// new taxes are dropped, stored ones are marked as deleted
			if (tax.getState() == EntityState.New) {
				taxToRemoveList.add(tax);
			} else {
				tax.setState(EntityState.Deleted);
			}
		}
		// Removal happens after the loop because removing from the list while iterating over it
		// would throw ConcurrentModificationException.
		_documentTaxList.removeAll(taxToRemoveList);
	}
}
