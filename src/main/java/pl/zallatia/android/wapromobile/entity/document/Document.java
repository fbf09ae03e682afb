/*
 * Models a trade, order or warehouse document in memory: header fields, detail lines, one
 * DocumentTax summary per tax code, and the warehouse, RO and order documents linked to it. Header
 * setters run a change handler before notifying, and those handlers cascade. A new customer brings
 * payer, payment form, route kind and a new number. A new issue date brings sell and payment
 * dates, and a payment form brings a term. Price form or discount changes rerun calculateValue,
 * whose totals flow back through the worth setters into display texts and the current payment
 * amount. manageWarehouseDocuments and manageRODocuments turn detail lines into child
 * DocumentWarehouseBL documents, sharing number-to-warehouse maps with them through
 * initAndAddWarehouseDocument, while the validate methods mark failing lines with setisFlag and
 * the blockade, access and header checks report through a StringBuffer or the message field.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Signature.SignatureFile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarks;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBlockade;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductAssignment;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.MeasureUnitRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docstatusext.DocStatusExtRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Base for all document kinds. It holds the detail lines and one tax summary per tax code, which
 * calculateValue rebuilds.
 *
 * Base for documents. Only DocumentTradeBL, DocumentOrderBL and DocumentWarehouseBL can be cloned.
 *
 * Base for documents that keep their dates, payment terms, discount, totals and currency in step.
 * Each setter stores the value, derives dependent fields, notifies listeners and marks the entity
 * modified. Several setters call back into each other, and only their equality checks stop that
 * chain.
 *
 * Base for all document kinds. Setters that end in onPropertyChange and modified() report the
 * change under the property name used by getValidateInfo, so a new field should use the same name
 * in both places.
 *
 * Each validate method clears the flag on every detail before checking, so after several
 * validators run only the flags from the last one remain.
 *
 * Base for all document kinds. It holds the detail lines and the linked warehouse documents. The
 * natural order follows compareTo, newest type, warehouse and number first.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document> {
	private static final String FieldReadOnlyMessage = "Dokument zablokowany. Usuwanie zabronione.";
	/**
	 * Name of the extended status that setIsPostponeDocument looks up through
	 * DocStatusExtRepository to find the id it stores when a document is postponed.
	 */
	public static final String PostponedExtStatus = "Od\u0142o\u017cony w czasie";
	/**
	 * Customer and payer id written by setEmptyCustomer; saveDocument treats a customer whose id
	 * is 0 as no customer and skips visit handling for it.
	 */
	private static final int EmptyCustomerId = 0;
	static final String messageResourceAssignment = "Nie masz uprawnie\u0144 do wystawiania dokument\u00f3w z magazynu";
	static final String messageCannotCopy = "Ten dokument nie mo\u017ce by\u0107 skopiowany.";

	/**
	 * Extended status ids kept as public, non-final statics, so other code can reassign them;
	 * ifCorrectDocStatusExtId reads UnrealizedExtStatus at the moment it is called.
	 */
	public static int RealizedExtStatus = 5;
	public static int ClosedExtStatus = 6;
	public static int UnrealizedExtStatus = 1;

	/**
	 * One Entity descriptor shared by every instance built through the constructors that do not
	 * take an Entity argument.
	 */
	private static final Entity _entity = new Entity(EntityType.Document.getValue());
	/**
	 * Per-instance comparator used by both detail-list getters, which sort the live list in place
	 * with it on every call.
	 */
	private final Comparator<DocumentDetail> _detailsComparator = new DetailsComparator();

	/****************************** ATTRIBUTES **************************/
	private List<Attribute> _attrs;
	/**
	 * Header-level attribute values; null until setDocAttributeValueList or
	 * loadDocumentDetailsAttributeValue fills it, and hasAttributeValue treats null as having no
	 * values.
	 */
	protected List<AttributeValue> _docAttributeValueList = null;
	/**
	 * Attribute services searched by the Add branch of getValidateInfo for the value entered for
	 * each required attribute; when null, every required attribute is passed to checkName with an
	 * empty value.
	 */
	private List<DocumentDetailAttributeService> _attrServicelList;
	/**
	 * Maps a child warehouse document number to its warehouse id for children created while this
	 * document is an RO with a source document; initAndAddWarehouseDocument fills it and hands the
	 * same map object to the child and back to the source document.
	 */
	protected Map<String, Integer> _sourceDocumentNumbers = new HashMap<String, Integer>();
	/**
	 * Same number-to-warehouse mapping for every other child warehouse document; reloadWarehouse
	 * and initAndAddWarehouseDocument pass this map object on to setWarehouseId.
	 */
	private Map<String, Integer> _documentNumbers = new HashMap<String, Integer>();
	/**
	 * Message text built by validateBelowMinMarkUpSaleOrRequest; it is replaced, possibly by null,
	 * each time that check runs with its parameter on.
	 */
	private StringBuilder _validationText;

	/**
	 * Becomes true only through setNumberEditable; nothing in this class sets it back to false.
	 */
	private boolean _docNumberEditable = false;
	private boolean _isOfferContinue;
	private boolean _hasCustomerContext;
	/**
	 * Listener fired as the very last step of calculateValue, after every total and text has been
	 * stored.
	 */
	private OnValueChange _onValueChange = null;
	/**
	 * Callback fired by handleCustomerIdChange after the number is regenerated and before
	 * setDataAfterSetCustomer runs; null means no callback.
	 */
	private OnValueChange _customerChange;
	/**
	 * Callback fired by setNumber after the entity has been marked modified.
	 */
	private OnValueChange _numberChange;

	protected Integer _routeId;

	protected String _discountText;
	private String _worthGrossText;
	private String _worthNetText;
	private String _currencySymbol_toShow;

	/**
	 * Boxed flag that setIsPostponeDocument unboxes right after storing it, so it must not be set
	 * to null.
	 */
	protected Boolean _isPostponeDocument = false;

	/**
	 * Status given to the full constructor, or the status a PZ held when it was postponed;
	 * setIsPostponeDocument compares it when a PZ is taken out of the postponed state.
	 * getInitialStatus unboxes it, so it must have been set before being read.
	 */
	private Integer _initialStatus;
	private Date _verificationDate;
	private Boolean _verificationEnded;

	private Document _sourceDocument;
	/**
	 * Copied by clone and only read in this class.
	 */
	protected Boolean _stockChange = false;
	protected Boolean _reservedChange = false;

	private Bill _bill = null;
	protected FinancialDocument _financialDocument = null;
	/**
	 * Visit this document belongs to: handleRouteKind fills it from RouteDetail.getVisit, and
	 * manageVisit creates or completes it on save and copies the route kind onto it.
	 */
	private RouteDetail _routeDetail = null;
	private boolean _createVisit = true;	// utworzenie wizyty dla danego dokumentu
	/**
	 * Route kind that getValidateInfo requires; handleRouteKind takes it from the visit on the
	 * creation date or else from the customer.
	 */
	private Integer _routeKindId = null;
	/**
	 * -1 until loadParameters reads MaximumCounterPartyDiscountOffset, and 0 if that read throws;
	 * a negative value makes calculateMaxDiscount ignore the customer's default discount.
	 */
	private Integer _maximumCounterPartyDiscountOffsetParameter = -1;
	/**
	 * Lower discount limit computed once by calculateMaxDiscount; null until a customer is known,
	 * and not reset in this class afterwards, even when the customer changes.
	 */
	private BigDecimal _maxDiscount = null;

	// RO
	protected Boolean _createRO = false;
	
	//KSeF
	protected Boolean _sendToKsef = null;

	/**
	 * Loaded with Customer.find whenever the customer id really changes and in the full
	 * constructor; null when the id does not resolve, which the blockade checks treat as no
	 * customer.
	 */
	protected Customer _customer;
	protected TradeOperationType _tradeOperationType;

	/**
	 * All detail lines, including Deleted and zero-quantity ones; totals, counts and most checks
	 * skip those states themselves.
	 */
	List<DocumentDetail> _documentDetails;
	/**
	 * One summary per tax code, rebuilt by calculateValue; entries may be New, Changed or Deleted
	 * after a recalculation.
	 */
	protected List<DocumentTax> _documentTaxList;
	Document _tradeDocument;
	/**
	 * Warehouse documents linked to or generated for this document; initAndAddWarehouseDocument
	 * appends to it without checking for duplicates.
	 */
	protected List<Document> _warehouseDocuments;
	protected List<Document> _orderDocuments;

	/**
	 * Line chosen in the UI; disconnectWarehouseDocuments also sets it on each child document as a
	 * side effect.
	 */
	protected DocumentDetail _selectedDocumentDetail;

	/**
	 * reloadWarehouse only does anything while a producer is attached.
	 */
	private DocumentOrderProducer _docOrderProducer;

	/**
	 * True after construction; only setEnableWarehouse changes it.
	 */
	boolean _enableWarehouse;
	private boolean _runBehavior = false;
	/**
	 * Last user message from validateDocHeader, checkIfCanBeDeleted or canDocumentEdit; a check
	 * that passes does not clear it.
	 */
	private String _message = "";
	protected boolean _copyDocument = false;

	/**
	 * Built in the base constructor; stays null if building it threw, since that failure is only
	 * reported.
	 */
	private ProductUnitRepository _productUnitRepository;

	/**
	 * Null for a document that has no stored id yet; updateWplataBiezaca, UpdatePrintCount and
	 * calcWarhehouseDocumentsWorth use null to mean not saved.
	 */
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
	/**
	 * Compared by unboxing against PriceForm values in calculateValue, setPriceForm_docWh and
	 * elsewhere, so it must be set before totals are computed.
	 */
	private Integer _priceForm;
	/**
	 * Zero means no reservation; any other value makes changeDetailReservation switch reservation
	 * on for every line.
	 */
	private Integer _autoReservation;
	private Integer _priority;
	private Integer _paymentFormId;
	private Integer _paymentTerm;
	private Date _paymentDate;
	private Integer _prevDocumentId;
	private Integer _sourceDocId;
	private String _sourceDocNumber;
	private Date _sourceDocDate;
	/**
	 * Header percentage that calculateValue adds to the summed worth, so a negative value lowers
	 * totals and a positive one raises them; setDiscount keeps it between the customer-based lower
	 * limit and Const.KMaxNarzut.
	 */
	private BigDecimal _discount;
	/**
	 * Handed to every line through HdrDiscountMode.getType at the start of each recalculation.
	 */
	private Integer _discountMode;
	private BigDecimal _discountWorthNet;
	private BigDecimal _discountWorthGross;
	private BigDecimal _worthNet;
	private BigDecimal _worthGross;
	private BigDecimal _worthPayments;
	/**
	 * Set to 1 or 0 by AddPayment depending on whether payments cover the gross worth.
	 */
	private Integer _paid;
	private String _remarks;
	private String _techRemarks;
	private Integer _contactId;
	private Integer _remoteDelFlag;
	private Integer _printCount;
	private Integer _docStatusExtId;
	private String _docStatusExtRemarks;
	/**
	 * Third sort key of compareTo, after type and warehouse.
	 */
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
	 * InvalidDocType means no additional documents are created after verification.
	 */
	private Integer _createAdditionalDocumentsAfterVerification = DocumentType.InvalidDocType.getValue();
	private Boolean _wzWithoutTradeDocument = false;
	private Date _visitDate = null;

	/****************************** FOREIGN CURRENCY ********************/
	private Integer _currencyId;
	private String _currencySymbol;
	/**
	 * Display currency, kept apart from the document's own currency; getCurrencyId_toShow reads
	 * null as 1.
	 */
	private Integer _currencyId_toShow;
	private Integer _childDocId;
	private String _childDocNumber;

	private BigDecimal _currencyWorthNet;
	private BigDecimal _currencyWorthGross;
	/**
	 * calculateValue divides PLN worths by this value: a gross of 410.00 at 4.10 gives 100.00 in
	 * the currency.
	 */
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


	/**
	 * Warehouse document type chosen for generation; addRODetails writes -1 so that the price-form
	 * switch in handleDocTypem_docWhChange is skipped.
	 */
	private Integer _DocType_docWh;
	/**
	 * Mirrors the document price form; getPriceForm_docWh refreshes it from the price form on
	 * every read.
	 */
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
	/**
	 * The customer-side signature assignment is validated as a required integer by getValidateInfo
	 * under SignatureAssignmentCustomerId.
	 */
	public Integer _signatureAssignmentUserId;
	public Integer _signatureAssignmentCustomerId;

	/**
	 * Sets both ids directly, without property changes and without touching _customer, so a
	 * previously loaded customer object stays in place.
	 */
	void setEmptyCustomer() {
		_customerId = EmptyCustomerId;
		_payerId = EmptyCustomerId;
	}

	/**
	 * Base constructor behind every other one: it creates empty line, tax, warehouse and order
	 * lists, enables warehouse use and reads the discount-offset parameter. A failure while
	 * building the product unit repository is passed to ExceptionHandler rather than thrown, so
	 * construction always completes.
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

	/**
	 * Notifies listeners but does not mark the entity modified, unlike most header setters.
	 */
	public void setRouteKindId(Integer _routeKindId) throws Exception {
		this._routeKindId = _routeKindId;

		onPropertyChange("RouteKindId", _routeKindId);
	}

	/**
	 * Stores the visit reference only; the route kind is not copied from it here.
	 */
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
	 * manageSingleRODocument reads this flag: true, or the SettlementOfPackagings parameter at 1,
	 * enables RO document creation.
	 */
	public void setCreateRO(Boolean _createRO) throws Exception {
		this._createRO = _createRO;

		onPropertyChange("CreateRO", _createRO);
	}
	
	public Boolean getSendToKsef() {
		return _sendToKsef;
	}

	public void setSendToKsef(Boolean _sendToKsef) throws Exception {
		this._sendToKsef = _sendToKsef;

		onPropertyChange("SendToKsef", _sendToKsef);
	}

	/**
	 * Replaces the map reference, not its contents; initAndAddWarehouseDocument uses this to give
	 * an RO's updated number map back to its source document.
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

	/**
	 * Called by setWorthNet with the formatted value; the text is only published, not checked
	 * against the number.
	 */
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
	 * Private because the text is derived: setDiscount and calculateValue write the 2-place value
	 * with a comma separator.
	 */
	private void setDiscountText(String discountText) throws Exception {
		this._discountText = discountText;
		onPropertyChange("DiscountText", this._discountText);
	}

	public Boolean getIsPostponeDocument() {
		return _isPostponeDocument;
	}

	/**
	 * Moves a document in or out of the postponed state. Postponing sets KPostponed and the
	 * extended status found by the name PostponedExtStatus; a PZ first stores its current status
	 * so it can be restored later. Leaving the state resets the extended status to 0 and picks the
	 * status from variant, type and current status. The property change is raised before any
	 * status changes, so listeners see the flag with the old status.
	 */
	public void setIsPostponeDocument(Boolean val) throws Exception {
		this._isPostponeDocument = val;

		onPropertyChange("IsPostponeDocument", this._isPostponeDocument);
		if (this._isPostponeDocument) {
			// Only a PZ remembers its status here; other types rely on the branches below to
			// choose a status when un-postponed.
			if (this.getType() == DocumentType.PZ.getValue()) {
				this.setInitialStatus(this.getStatus());
			}
			this.setStatus(DocumentStatus.KPostponed.getValue());
			this.setDocStatusExtId(new DocStatusExtRepository(null).getIdByName(PostponedExtStatus));
		} else {
			this.setDocStatusExtId(0);
			// Storekeeper-side editing applies only in the MobileStorekeeper variant and only to
			// the order and warehouse types listed next.
			boolean isEdit = Variant.getVariant() == ApplicationVariant.MobileStorekeeper;
			boolean isWarehouseEdit = (this.getType() == DocumentType.ZamowienieDost.getValue())
					|| (this.getType() == DocumentType.ZamowienieOdb.getValue()) || (this.getType() == DocumentType.Wz.getValue())
					|| (this.getType() == DocumentType.PZ.getValue()) || (this.getType() == DocumentType.PW.getValue())
					|| (this.getType() == DocumentType.RW.getValue());
			boolean hasPostponed = this.getStatus() == DocumentStatus.KPostponed.getValue();
			boolean hasReceivedForEdit = this.getStatus() == DocumentStatus.KReceivedForEdit.getValue();

			// A document still received for editing keeps that status, and a postponed non-PZ one
			// returns to it. Example: a postponed Wz in MobileStorekeeper becomes
			// KReceivedForEdit.
			if (isWarehouseEdit && isEdit && hasReceivedForEdit) {
				// status stays unchanged
			} else if (isEdit && isWarehouseEdit && hasPostponed && this.getType() != DocumentType.PZ.getValue()) {
				this.setStatus(DocumentStatus.KReceivedForEdit.getValue());
			} else {
				// A PZ returns to KReceivedForEdit only when that was its stored initial status,
				// in any variant; every other remaining case becomes New.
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
	 * Unboxes the stored value, so calling it before any status was recorded throws
	 * NullPointerException.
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
	 * caller go straight into this document's details. The positions list sorts on its own thread
	 * while the screen reads the document, so two sorts never run at once.
	 */
	public synchronized List<DocumentDetail> getDocumentDetailsList() {
		Collections.sort(_documentDetails, _detailsComparator);
		return _documentDetails;
	}

	/**
	 * Counts only the lines calculateValue would total: non-zero user quantity and a state other
	 * than Deleted.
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
	 * Sorts the live list like getDocumentDetailsList but returns a new list, so adding or
	 * removing entries in the result leaves the document unchanged; the line objects themselves
	 * are shared.
	 */
	public synchronized List<IEntityElement> getDocumentDetailsEntityList() {
		Collections.sort(_documentDetails, _detailsComparator);
		return new ArrayList<IEntityElement>(_documentDetails);
	}

	public void clearDocumentDetailsList() {
		_documentDetails.clear();
	}

	/**
	 * Makes the warehouse handlers run again for the same warehouse while a producer is attached:
	 * setting null first makes the second call count as a change, so generateDocumentNumber and
	 * setDataAfterSetWarehouse run. Both calls notify, mark the entity modified and replace
	 * _sourceDocumentNumbers with _documentNumbers.
	 */
	public void reloadWarehouse() throws Exception {
		if (getDocOrderProducer() != null) {
			Integer value = this.getWarehouseId();
			this.setWarehouseId(null, _documentNumbers);
			this.setWarehouseId(value, _documentNumbers);
		}
	}

	/**
	 * Finds a line by its stored id. A null index matches the first line that has no id yet, so an
	 * unsaved line can be found; with several matches the first in current list order wins.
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
	 * Finds a line of the given product. An index of -1 returns its first line whatever the id;
	 * otherwise both ids must be non-null and equal. The index must not be null, because it is
	 * unboxed for the -1 test.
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
	 * Builds a line of the kind DocumentDetailFactory picks for this document type, initialises it
	 * against this document and its issue date, and adds it with a full recalculation.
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
	 * Appends without a duplicate check; pass false while adding many lines and recalculate once
	 * at the end.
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
	 * Appends every line and recalculates once, which is cheaper than calling addDetail per line.
	 */
	public void addAllDetails(List<DocumentDetail> documentDetailsList) throws Exception {
		_documentDetails.addAll(documentDetailsList);
		this.calculateValue();
	}

	/**
	 * The added summaries go straight through calculateValue, which zeroes them and rebuilds
	 * amounts from the lines: those in state New are dropped, and the others survive only if a
	 * live line still uses their tax code.
	 */
	public void addAllTaxes(List<DocumentTax> documentTaxList) throws Exception {
		_documentTaxList.addAll(documentTaxList);
		this.calculateValue();
	}

	/**
	 * Stores the link only; no values are copied and the other document gets no link back.
	 */
	public void addTradeDocument(Document document) {
		_tradeDocument = document;
	}

	public Document getTradeDocument() {
		return _tradeDocument;
	}

	/**
	 * Appends without removing or checking earlier entries.
	 */
	public void addAllWarehouseDocuments(List<Document> documentsList) {
		_warehouseDocuments.addAll(documentsList);
	}

	public void addAllOrderDocuments(List<Document> documentsList) {
		_orderDocuments.addAll(documentsList);
	}

	/**
	 * Sorts the live list in place with compareTo (type, warehouse, number value and id, each
	 * descending) and returns it rather than a copy.
	 */
	public List<Document> getOrderDocuments() {
		Collections.sort(_orderDocuments);
		return _orderDocuments;
	}

	/**
	 * Same in-place sort as getOrderDocuments; manageRODocuments copies the list before iterating
	 * because RO creation appends to it.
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
	 * Resets every summary before calculateValue rebuilds them. Summaries that were never stored
	 * can simply be dropped, while stored ones are kept, marked Deleted, until calculateValue
	 * revives those whose code is still used by a live line.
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
		// Removal waits until after the loop, because removing from a list during a for-each over
		// it throws ConcurrentModificationException.
		_documentTaxList.removeAll(taxToRemoveList);
	}

    /**
     * No-argument constructor for new documents: after the base setup it selects currency id 1,
     * which setCurrencySymbol(Integer) maps to PLN with converter one, firing property changes
     * during construction.
     */
    public Document() {
        this(_entity);

        try{
            setCurrencySymbol(1);
        }catch (Exception e){
            // If that selection throws, only the id is stored; the symbol stays null and
            // getCurrencySymbol still reports PLN.
            _currencyId = 1;
        }
    }

    /**
     * Rebuilds tax summaries and document totals from the lines in three passes: clearDocumentTax
     * retires the old summaries, the line loop adds each live line into the summary for its tax
     * code, and the summary loop applies the header discount when DiscountHeader is off, derives
     * tax and sums the totals. Every total is then pushed through its setter, so property changes,
     * display texts and the current payment amount follow.
     */
    public void calculateValue() throws Exception {

        //podliczanie wartości
        BigDecimal documentWorthNet = BigDecimal.ZERO;
        BigDecimal documentWorthGross = BigDecimal.ZERO;
        BigDecimal documentDepositNet = BigDecimal.ZERO;
        BigDecimal documentDepositGross = BigDecimal.ZERO;
        BigDecimal documentDiscountWorthNet = BigDecimal.ZERO;
        BigDecimal documentDiscountWorthGross = BigDecimal.ZERO;

        BigDecimal worthNetAll;
        BigDecimal worthGrossAll;

        // The summaries must be zeroed first: the line loop accumulates with addWorthNet and
        // addWorthGross, so without the reset the totals would double on every call.
        clearDocumentTax();

        // Lines with zero user quantity or in state Deleted add nothing; a tax code left with no
        // live line keeps its summary Deleted, and the summary loop skips it.
        for (DocumentDetail detail : _documentDetails) {
            if (detail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0 && detail.getState() != EntityState.Deleted) {
                // Each line receives the current header discount mode and percentage before its
                // worths are read.
                detail.setHeaderDiscount(HdrDiscountMode.getType(_discountMode), _discount);

                // Znajdz pozycje dla danego kodu vat
                String taxCode = detail.getTaxCode();
                DocumentTax fd = null;

                // Tax codes match ignoring case. A summary retired by clearDocumentTax is revived
                // as Changed the first time a live line uses its code, so the stored summary is
                // reused instead of a second one being created.
                for (DocumentTax t : _documentTaxList) {
                    if (t.getTaxCode().compareToIgnoreCase(taxCode) == 0) {
                        fd = t;
                        if (fd.getState() == EntityState.Deleted)
                            fd.setState(EntityState.Changed);
                        break;
                    }
                }

                // A code seen for the first time gets a New summary tied to this document id,
                // which is null for an unsaved document.
                if (fd == null) {
                    // Nie ma jeszcze pozycji - dodaj
                    fd = new DocumentTax();
                    _documentTaxList.add(fd);

                    fd.setDocumentId(_documentId);
                    fd.setTaxCode(taxCode);
                }

				// The flag only changes while unset or false, so once any deposit line falls under
				// a code its summary stays flagged as deposit for the rest of the pass.
				if (fd._isDeposit == null || !fd._isDeposit) {
					fd.setDeposit(detail.getProductType() == ProductTypeType.Deposit.getValue());
				}
				// Overwritten by each line, so a summary carries the rate of the last line with
				// its code.
				fd.setTaxValue(detail.getTaxValue());

				// With RecountVAT on, only the side matching the price form is summed (net for net
				// documents, gross otherwise) and the other side is derived per summary below;
				// with it off both sides are summed line by line.
				boolean recountVat = ParameterManager.getBoolean(ParameterType.RecountVAT, false);
				if (recountVat) {
					if (_priceForm == PriceForm.KNetto.getValue()) {
						fd.addWorthNet(detail.getWorthNetAllDiscounts());
					} else {
						fd.addWorthGross(detail.getWorthGrossAllDiscounts());
					}
				} else {
					fd.addWorthNet(detail.getWorthNetAllDiscounts());
					fd.addWorthGross(detail.getWorthGrossAllDiscounts());
				}

                // Deposit amounts are summed per summary and reach the document deposit totals
                // only when that summary is flagged as deposit.
                if (detail.getProductType() == ProductTypeType.Deposit.getValue()) {
                    fd.addWorthNetDeposit(detail.getWorthNetAllDiscounts());
                    fd.addWorthGrossDeposit(detail.getWorthGrossAllDiscounts());
                }
            }
        }

        // DiscountHeader decides where the header discount lands: when off, the percentage is
        // applied below to each summary; when on, the summaries keep the amounts that came from
        // the lines.
        Boolean hdrDiscount = ParameterManager.getBoolean(ParameterType.DiscountHeader);
        for(DocumentTax fd : _documentTaxList){
            // Only summaries touched in this pass are processed; ones still Deleted have zero
            // worths and would contribute nothing.
            if(fd.getState() != EntityState.New && fd.getState() != EntityState.Changed)
                continue;

            worthNetAll = fd.getWorthNet();
            worthGrossAll = fd.getWorthGross();
            BigDecimal depositWorthNetAll = fd.getWorthNetDeposit();
            BigDecimal depositWorthGrossAll = fd.getWorthGrossDeposit();
            BigDecimal discountWorthNetAll = BigDecimal.ZERO;
            BigDecimal discountWorthGrossAll = BigDecimal.ZERO;

            if(!hdrDiscount){
                if (_priceForm == PriceForm.KNetto.getValue()) {
                    // For net documents the discount is taken from the net sum, rounded to 2
                    // places, and gross is rebuilt from the new net. Example: net 150.00 with
                    // discount -10 gives round(150.00 × -0.10, 2) = -15.00 and net 135.00, and
                    // gross is 135.00 plus DocumentMath.vatN of it at the summary rate. _discount
                    // must be set whenever this branch runs.
                    discountWorthNetAll = DocumentMath.roundToBigDecimal(worthNetAll.multiply(_discount.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128), 2);

                    worthNetAll = worthNetAll.add(discountWorthNetAll, MathContext.DECIMAL128);
                    worthGrossAll = worthNetAll.add(DocumentMath.vatN(worthNetAll, fd.getTaxValue()));

                    discountWorthGrossAll = discountWorthNetAll.add(DocumentMath.vatN(discountWorthNetAll, fd.getTaxValue()), MathContext.DECIMAL128);
                } else {
                    // Gross documents mirror this: the discount comes from the gross sum, and net
                    // is what remains after DocumentMath.vatB removes the tax contained in the new
                    // gross.
                    discountWorthGrossAll = DocumentMath.roundToBigDecimal(worthGrossAll.multiply(_discount.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128), 2);

                    worthGrossAll = worthGrossAll.add(discountWorthGrossAll, MathContext.DECIMAL128);
                    worthNetAll = worthGrossAll.subtract(DocumentMath.vatB(worthGrossAll, fd.getTaxValue()));

                    discountWorthNetAll = discountWorthGrossAll.subtract(DocumentMath.vatB(discountWorthGrossAll, fd.getTaxValue()), MathContext.DECIMAL128);
                }
            } else {
                // With the header discount applied elsewhere, RecountVAT still needs the missing
                // side derived, because only one side was summed in the line loop.
                if(ParameterManager.getBoolean(ParameterType.RecountVAT, false)){
                    if (_priceForm == PriceForm.KNetto.getValue()) {
                        worthGrossAll = worthNetAll.add(DocumentMath.vatN(worthNetAll, fd.getTaxValue()));
                    } else {
                        worthNetAll = worthGrossAll.subtract(DocumentMath.vatB(worthGrossAll, fd.getTaxValue()));
                    }
                }
            }

            // Tax is the difference of final gross and net rounded to 2 places, not a sum over
            // lines. Example: net 135.00 and gross 166.05 give 31.05.
            BigDecimal vatWorth = DocumentMath.roundToBigDecimal(worthGrossAll.subtract(worthNetAll, MathContext.DECIMAL128), 2);

            fd.setWorthNet(worthNetAll);
            fd.setWorthGross(worthGrossAll);
            fd.setWorthTax(vatWorth);

            documentWorthNet = documentWorthNet.add(worthNetAll, MathContext.DECIMAL128);
            documentWorthGross = documentWorthGross.add(worthGrossAll, MathContext.DECIMAL128);

            // Deposit totals use the line sums kept before any header discount, and only for
            // summaries flagged as deposit.
            if(fd.getDeposit() != null && fd.getDeposit()){
                documentDepositNet = documentDepositNet.add(depositWorthNetAll, MathContext.DECIMAL128);
                documentDepositGross = documentDepositGross.add(depositWorthGrossAll, MathContext.DECIMAL128);
            }

            documentDiscountWorthNet = documentDiscountWorthNet.add(discountWorthNetAll, MathContext.DECIMAL128);
            documentDiscountWorthGross = documentDiscountWorthGross.add(discountWorthGrossAll, MathContext.DECIMAL128);
        }

        //Wylicza kwote wartości dokumentu
        setWorthNet(documentWorthNet);
        // setWorthGross also runs updateWplataBiezaca, so on an unsaved trade document the current
        // payment is capped against the new total at this point.
        setWorthGross(documentWorthGross);
        setWorthNetDeposit(documentDepositNet);
        setWorthGrossDeposit(documentDepositGross);

        //Wylicza kwote wartości dokumentu przelicznikiem waluty
        if (!FinancialDocument.isPLN(getCurrencySymbol())) {
            // Currency worths are derived only when the converter differs from one by
            // BigDecimal.equals, which compares scale as well as value. Example: gross 410.00 at
            // converter 4.10 gives 100.00, rounded half up to 2 places.
            BigDecimal currencyConverterTemp = getCurrencyConverter();
            if (!Objects.equals(currencyConverterTemp, new BigDecimal(1))) {
                setCurrencyWorthNet(documentWorthNet.divide(currencyConverterTemp, 2, RoundingMode.HALF_UP));
                // setCurrencyWorthGross converts the currency amount back with
                // FinancialDocument.getBackBaseValueFromCurrencyValue and stores that as the
                // document gross, replacing the value set a few steps earlier.
                setCurrencyWorthGross(documentWorthGross.divide(currencyConverterTemp, 2, RoundingMode.HALF_UP));
            }
        }

        //wartość przeliczona przez przelicznik wałuty
		if (!FinancialDocument.isPLN(this.getCurrencySymbol())) {
			// The display texts are refreshed for every non-PLN document, a converter of one
			// included, using the same division and a comma decimal separator.
			BigDecimal currencyConverterTemp = getCurrencyConverter();
            setCurrencyWorthNetText(ValueFormatter.formatBigDecimalValue(documentWorthNet.divide(currencyConverterTemp, 2, RoundingMode.HALF_UP), "C").replace(".", ","));
			setCurrencyWorthGrossText(ValueFormatter.formatBigDecimalValue(documentWorthGross.divide(currencyConverterTemp, 2, RoundingMode.HALF_UP), "C").replace(".", ","));
        }

        // These are sums over the summaries; they stay zero when DiscountHeader is on, because
        // that branch computes no discount amounts.
        setDiscountWorthNet(documentDiscountWorthNet);
        setDiscountWorthGross(documentDiscountWorthGross);


        // Refreshing the text here keeps it in step with a discount that setDiscount clamped.
        if (_discount != null)
            setDiscountText(DocumentMath.roundToText(_discount, 2).replace(".", ","));

        // Listeners registered with setOnValueChange hear about the recalculation only after every
        // total and text is in place.
        if (_onValueChange != null)
            _onValueChange.changed();
    }

    public Date getVisitDate(){
        return _visitDate;
    }

    /**
     * A date whose hours and minutes are both zero goes through SysUtils.getDateWithoutTime, while
     * any other time of day is kept as given; seconds are not looked at. The argument must not be
     * null.
     */
    public void setVisitDate(Date visitDate){
        if(visitDate.getHours() == 0 && visitDate.getMinutes() == 0)
            _visitDate = SysUtils.getDateWithoutTime(visitDate);
        else
            _visitDate = visitDate;
    }

    /**
     * Returns the visit date moved forward by MoveOrderDate days, default 1, so a visit on day D
     * gives D + 1. setVisitDate must have been called first, because Calendar.setTime rejects
     * null.
     */
    public Date initCompletionDate() {

        Date date = _visitDate;
        //На сколько смещаемся
        Integer moveOrderDate = ParameterManager.getInteger(ParameterType.MoveOrderDate, 1);
        //Получаем и настраиваем календарь
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        //Смешение
        calendar.add(Calendar.DAY_OF_MONTH, moveOrderDate);
        //Возвращаем значение
        return calendar.getTime();
    }

    /**
     * Used for documents identified before their fields are filled: the identity is set on top of
     * the base setup.
     */
    public Document(Entity entity, EntityIdentity identity){
        this(entity);
        super.setIdentity(identity);
    }

    /**
     * Wide overload carrying currency symbol, child document and currency worth values: it
     * delegates with the shared _entity and then assigns those fields itself, after the delegated
     * constructor has finished.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    String ownFullNumber, Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, String currencySymbol,
                    BigDecimal currencyWorthNet, BigDecimal currencyWorthGross, BigDecimal currencyConverter, Integer childDocId,
                    String childDocNumber, Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer betid,
                    Integer userId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId,
                ownerId, number, issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm,
                seriesId, documentState, completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet,
                worthGross, depositNet, depositGross, worthTax, contractId, ownSymbol, ownFullNumber, branchId, buDepartmentId,
                responsibleUserId, accUserId, comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber,
                sourceDocumentId, approvalStatus, betid, userId, externalCode, closed);

        this._currencySymbol = currencySymbol;
        this._childDocId = childDocId;
        this._childDocNumber = childDocNumber;
        this._currencyWorthNet = currencyWorthNet;
        this._currencyWorthGross = currencyWorthGross;
        this._currencyConverter = currencyConverter;
    }

    /**
     * Like the previous overload plus acceptanceUserId, which is passed on in place of userId;
     * userId is then kept as the creator user id.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    String ownFullNumber, Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, String currencySymbol,
                    BigDecimal currencyWorthNet, BigDecimal currencyWorthGross, BigDecimal currencyConverter, Integer childDocId,
                    String childDocNumber, Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer betid,
                    Integer userId, Integer acceptanceUserId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId, number,
                issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId, documentState,
                completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross, depositNet, depositGross,
                worthTax, contractId, ownSymbol, ownFullNumber, branchId, buDepartmentId, responsibleUserId, accUserId, comment1, departmentId,
                projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId, approvalStatus, betid, acceptanceUserId, externalCode, closed);

        this._currencySymbol = currencySymbol;
        this._childDocId = childDocId;
        this._childDocNumber = childDocNumber;
        this._currencyWorthNet = currencyWorthNet;
        this._currencyWorthGross = currencyWorthGross;
        this._currencyConverter = currencyConverter;
        this._creatorUserId = userId;
    }

    /**
     * Overload without child document and currency worth arguments: only the currency symbol and
     * the creator user id are assigned after delegation.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    String ownFullNumber, Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, String currencySymbol,
                    Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer betid,
                    Integer userId, Integer acceptanceUserId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId,
                number, issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId,
                documentState, completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross,
                depositNet, depositGross, worthTax, contractId, ownSymbol, ownFullNumber, branchId, buDepartmentId, responsibleUserId,
                accUserId, comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId, approvalStatus,
                betid, acceptanceUserId, externalCode, closed);

        this._currencySymbol = currencySymbol;
        this._creatorUserId = userId;
    }

    /**
     * Overload without acceptance user: only the currency symbol is assigned after delegation.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    String ownFullNumber, Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, String currencySymbol,
                    Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer betid,
                    Integer userId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId,
                number, issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId,
                documentState, completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross,
                depositNet, depositGross, worthTax, contractId, ownSymbol, ownFullNumber, branchId, buDepartmentId, responsibleUserId,
                accUserId, comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId, approvalStatus,
                betid, userId, externalCode, closed);

        this._currencySymbol = currencySymbol;
    }

    /**
     * Overload without currency symbol and own full number: it passes null in the own full number
     * position and assigns nothing afterwards.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId,
                    Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer batchId,
                    Integer userId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId,
                number, issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId, documentState,
                completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross, depositNet, depositGross,
                worthTax, contractId, ownSymbol, null, branchId, buDepartmentId, responsibleUserId, accUserId,
                comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId,
                approvalStatus, batchId, userId, externalCode, closed);
    }

    /**
     * As the previous overload, but acceptanceUserId is passed on and userId is kept as the
     * creator user id.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId, String comment1,
                    Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, Integer orderId, String orderNumber,
                    Integer sourceDocumentId, Integer approvalStatus, Integer betid, Integer userId, Integer acceptanceUserId,
                    String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId, number,
                issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId, documentState,
                completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross, depositNet, depositGross,
                worthTax, contractId, ownSymbol, null, branchId, buDepartmentId, responsibleUserId, accUserId,
                comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId,
                approvalStatus, betid, acceptanceUserId, externalCode, closed);

        this._creatorUserId = userId;
    }


  /**
   * True as soon as one header attribute value is a non-empty string; a null list, or only null
   * and empty values, give false.
   */
  public boolean hasAttributeValue() {
    if (_docAttributeValueList != null) {
      for (AttributeValue attrValue : _docAttributeValueList) {
        String value = attrValue.getValue();
        if (value != null && value.length() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  public List<AttributeValue> getDocAttributeValueList() {
    return _docAttributeValueList;
  }

  public void setDocAttributeValueList(List<AttributeValue> docatrributeValueList) {
    _docAttributeValueList = docatrributeValueList;
  }
	
	public void setVerificationDate(Date verificationDate) throws Exception {
		_verificationDate = verificationDate;
    onPropertyChange("VerificationDate", _verificationDate);
		modified();
	}
	
	public Date getVerificationDate() {
		return _verificationDate;
	}
	
  /**
   * Konstruktor dokumentu.
   */
  public Document(Integer documentId, Integer type, Integer subType, Integer status, Integer warehouseId,
                  Integer customerId, Integer payerId, Integer userId, String number, Date issueDate, Date sellDate, String issuePlace,
                  Date createDate, Date completionDate, Integer priceForm, Integer autoReservation, Integer priority,
                  Integer paymentFormId, Integer paymentTerm, Date paymentDate, Integer sourceDocId, String sourceDocNumber,
                  Date sourceDocDate, BigDecimal discount, Integer discountMode, BigDecimal discountWorthNet, BigDecimal discountWorthGross,
                  BigDecimal worthNet, BigDecimal worthGross, BigDecimal worthPayments, Integer paid, String remarks, String techRemarks,
                  Integer contactId, Integer remoteDelFlag, Integer printCount, Integer docStatusExtId, String docStatusExtRemarks,
                  Integer numberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version, Integer deliveryAddressId,
                  String deliveryNumber, Integer shippingCompanyId, Integer attributeValueBinarySignatureCustomerId,
                  Integer attributeValueBinarySignatureUserId, Integer deliveryFormId, String documentDirection, Boolean createRO) {

    // Delegates with the shared _entity; every argument keeps its position.
    this(_entity, documentId, type, subType, status, warehouseId, customerId, payerId, userId, number, issueDate, sellDate,
            issuePlace, createDate, completionDate, priceForm, autoReservation, priority, paymentFormId, paymentTerm, paymentDate,
            sourceDocId, sourceDocNumber, sourceDocDate, discount, discountMode, discountWorthNet, discountWorthGross, worthNet,
            worthGross, worthPayments, paid, remarks, techRemarks, contactId, remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks,
            numberValue, targetWarehouseId, prevDocumentId, version, deliveryAddressId, deliveryNumber, shippingCompanyId,
            attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId, deliveryFormId, documentDirection, createRO);
  }

  /**
   * Full constructor that fills every stored header field from its arguments. It runs the base
   * setup and sets the DocumentId identity first, so the assignments land on an initialised
   * instance. It also looks up the customer, which can fire RouteKindId property changes while the
   * object is still being built.
   */
  public Document(Entity entity, Integer documentId, Integer type, Integer subType, Integer status, Integer warehouseId,
                  Integer customerId, Integer payerId, Integer userId, String number, Date issueDate, Date sellDate, String issuePlace,
                  Date createDate, Date completionDate, Integer priceForm, Integer autoReservation, Integer priority,
                  Integer paymentFormId, Integer paymentTerm, Date paymentDate, Integer sourceDocId, String sourceDocNumber,
                  Date sourceDocDate, BigDecimal discount, Integer discountMode, BigDecimal discountWorthNet, BigDecimal discountWorthGross,
                  BigDecimal worthNet, BigDecimal worthGross, BigDecimal worthPayments, Integer paid, String remarks, String techRemarks,
                  Integer contactId, Integer remoteDelFlag, Integer printCount, Integer docStatusExtId, String docStatusExtRemarks,
                  Integer numberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version, Integer deliveryAddressId,
                  String deliveryNumber, Integer shippingCompanyId, Integer attributeValueBinarySignatureCustomerId,
                  Integer attributeValueBinarySignatureUserId, Integer deliveryFormId, String documentDirection, Boolean createRO) {
    this(entity, new EntityIdentity("DocumentId", documentId));

    _documentId = documentId;
    _type = type;
    _subType = subType;
    _status = status;
    // The load-time status is also remembered as the initial status that setIsPostponeDocument
    // later compares for PZ documents.
    _initialStatus = status;
    _warehouseId = warehouseId;
    _customerId = customerId;
    _payerId = payerId;
    _userId = userId;
    _number = number;
    _issueDate = issueDate;
    _sellDate = sellDate;
    _issuePlace = issuePlace;
    _createDate = createDate;
    _completionDate = completionDate;
    _priceForm = priceForm;
    _autoReservation = autoReservation;
    _priority = priority;
    _paymentFormId = paymentFormId;
    _paymentTerm = paymentTerm;
    _paymentDate = paymentDate;
    _sourceDocId = sourceDocId;
    _sourceDocNumber = sourceDocNumber;
    _sourceDocDate = sourceDocDate;
    _discount = discount;
    _discountMode = discountMode;
    _discountWorthNet = discountWorthNet;
    _discountWorthGross = discountWorthGross;
    _worthNet = worthNet;
    _worthGross = worthGross;
    _worthPayments = worthPayments;
    _paid = paid;
    _remarks = remarks;
    _techRemarks = techRemarks;
    _contactId = contactId;
    _remoteDelFlag = remoteDelFlag;
    _printCount = printCount;
    _docStatusExtId = docStatusExtId;
    _docStatusExtRemarks = docStatusExtRemarks;
    _numberValue = numberValue;
    // Loaded documents start with a current payment of zero; updateWplataBiezaca only recomputes
    // it for documents without an id.
    _currentPayAmount = new BigDecimal(0);
    _targetWarehouseId = targetWarehouseId;
    _prevDocumentId = prevDocumentId;
    _version = version;
    _deliveryAddressId = deliveryAddressId;
    _deliveryNumber = deliveryNumber;
    _shippingCompanyId = shippingCompanyId;
    _attributeValueBinarySignatureCustomerId = attributeValueBinarySignatureCustomerId;
    _attributeValueBinarySignatureUserId = attributeValueBinarySignatureUserId;
    _deliveryFormId = deliveryFormId;
    _documentDirection = documentDirection;
    _createRO = createRO;

    // The currency id comes from _currencySymbol: null or PLN gives 1, and any other symbol is
    // resolved through FinancialDocument.findCurrencyId.
    _currencyId = !(_currencySymbol == null || "PLN".equals(_currencySymbol)) ? FinancialDocument.findCurrencyId(_currencySymbol).intValue() : 1;

    // A failing customer lookup or route kind step is reported through ExceptionHandler and the
    // document is still built; if the lookup itself threw, _customer stays null.
    if (_customerId != null) {
      try {
        _customer = Customer.find(_customerId);
        handleRouteKind();
      } catch (Exception e) {
        ExceptionHandler.handleException(e);
      }
    }
  }

  /**
   * Reads the counterparty discount offset once per document; a failure sets 0, which
   * calculateMaxDiscount treats as using the customer default without offset.
   */
  private void loadParameters() {
    try {
      _maximumCounterPartyDiscountOffsetParameter = ParameterManager.getInteger(ParameterType.MaximumCounterPartyDiscountOffset);
    } catch (Exception ex) {
      _maximumCounterPartyDiscountOffsetParameter = 0;
    }
  }

  /**
   * Computes the lowest header discount setDiscount accepts, once per document and only when a
   * customer is known. It starts from Const.KMaxRabat; with an offset of zero or more it switches
   * to the customer's default discount (zero if none) minus the offset. Example: default -10 and
   * offset 5 give -15, so a requested -20 becomes -15, provided -15 is not below Const.KMaxRabat.
   */
  private void calculateMaxDiscount() {
    if (_maxDiscount == null && _customer != null) {
      _maxDiscount = Const.KMaxRabat;
      // A negative offset, including the -1 kept when loadParameters never ran, leaves the limit
      // at Const.KMaxRabat.
      if (_maximumCounterPartyDiscountOffsetParameter.equals(0) || _maximumCounterPartyDiscountOffsetParameter.compareTo(0) > 0) {
        if (_customer.getDefDiscount() != null) {
          _maxDiscount = _customer.getDefDiscount();
        }
        if (_maxDiscount == null) {
          _maxDiscount = new BigDecimal(0);
        }
        if (_maximumCounterPartyDiscountOffsetParameter.compareTo(0) > 0) {
          _maxDiscount = _maxDiscount.subtract(new BigDecimal(_maximumCounterPartyDiscountOffsetParameter), MathContext.DECIMAL128);
        }
      }
      // The result is floored at Const.KMaxRabat, so the customer setting can only narrow the
      // allowed range, never widen it.
      if (_maxDiscount.compareTo(Const.KMaxRabat) < 0) {
        _maxDiscount = Const.KMaxRabat;
      }
    }
  }

  /**
   * Metoda realizująca kolonowanie dokumentu
   *
   * @return Zwraca kopię obiektu
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Document clonnedDoc = null;

    // The copy is created through the subclass's no-argument constructor, which sets up its own
    // lists and defaults before the fields below overwrite them; any other subclass is rejected.
    if (this instanceof DocumentTradeBL) {
      clonnedDoc = new DocumentTradeBL();
    } else if (this instanceof DocumentOrderBL) {
      clonnedDoc = new DocumentOrderBL();
    } else if (this instanceof DocumentWarehouseBL) {
      clonnedDoc = new DocumentWarehouseBL();
    }

    if (clonnedDoc == null) {
      throw new CloneNotSupportedException("Ta instancja dokumentu nie obsługuje kolonowania.");
    }

    // Header fields are copied one by one through Cloner; fields not assigned here, such as the
    // currency values, linked warehouse and order documents, attribute lists and callbacks, keep
    // whatever the new instance started with.
    clonnedDoc._documentId = Cloner.clone(_documentId);
    clonnedDoc._type = Cloner.clone(_type);
    clonnedDoc._subType = Cloner.clone(_subType);
    clonnedDoc._status = Cloner.clone(_status);
    clonnedDoc._warehouseId = Cloner.clone(_warehouseId);
    clonnedDoc._targetWarehouseId = Cloner.clone(_targetWarehouseId);
    clonnedDoc._prevDocumentId = Cloner.clone(_prevDocumentId);
    clonnedDoc._customerId = Cloner.clone(_customerId);
    clonnedDoc._payerId = Cloner.clone(_payerId);
    clonnedDoc._userId = Cloner.clone(_userId);
    clonnedDoc._number = Cloner.clone(_number);
    clonnedDoc._issueDate = Cloner.clone(_issueDate);
    clonnedDoc._sellDate = Cloner.clone(_sellDate);
    clonnedDoc._createDate = Cloner.clone(_createDate);
    clonnedDoc._completionDate = Cloner.clone(_completionDate);
    clonnedDoc._issuePlace = Cloner.clone(_issuePlace);
    clonnedDoc._priceForm = Cloner.clone(_priceForm);
    clonnedDoc._autoReservation = Cloner.clone(_autoReservation);
    clonnedDoc._priority = Cloner.clone(_priority);
    clonnedDoc._paymentFormId = Cloner.clone(_paymentFormId);
    clonnedDoc._paymentTerm = Cloner.clone(_paymentTerm);
    clonnedDoc._paymentDate = Cloner.clone(_paymentDate);
    clonnedDoc._sourceDocId = Cloner.clone(_sourceDocId);
    clonnedDoc._sourceDocNumber = Cloner.clone(_sourceDocNumber);
    clonnedDoc._sourceDocDate = Cloner.clone(_sourceDocDate);
    clonnedDoc._discount = Cloner.clone(_discount);
    clonnedDoc._discountMode = Cloner.clone(_discountMode);
    clonnedDoc._discountWorthNet = Cloner.clone(_discountWorthNet);
    clonnedDoc._discountWorthGross = Cloner.clone(_discountWorthGross);
    clonnedDoc._worthNet = Cloner.clone(_worthNet);
    clonnedDoc._worthGross = Cloner.clone(_worthGross);
    clonnedDoc._worthPayments = Cloner.clone(_worthPayments);
    clonnedDoc._paid = Cloner.clone(_paid);
    clonnedDoc._remarks = Cloner.clone(_remarks);
    clonnedDoc._techRemarks = Cloner.clone(_techRemarks);
    clonnedDoc._contactId = Cloner.clone(_contactId);
    clonnedDoc._remoteDelFlag = Cloner.clone(_remoteDelFlag);
    clonnedDoc._printCount = Cloner.clone(_printCount);
    clonnedDoc._docStatusExtId = Cloner.clone(_docStatusExtId);
    clonnedDoc._docStatusExtRemarks = Cloner.clone(_docStatusExtRemarks);
    clonnedDoc._numberValue = Cloner.clone(_numberValue);
    clonnedDoc._version = Cloner.clone(_version);

    // The customer object is shared with the original, not copied.
    clonnedDoc._customer = _customer;
    clonnedDoc._worthNetText = Cloner.clone(_worthNetText);
    clonnedDoc._worthGrossText = Cloner.clone(_worthGrossText);
    clonnedDoc._discountText = Cloner.clone(_discountText);


    // Lines and summaries are cloned one by one, so editing a line of the copy leaves the original
    // line untouched.
    clonnedDoc._documentDetails = new ArrayList<>();
    if (_documentDetails != null) {
      for (DocumentDetail docDetail : _documentDetails) {
        clonnedDoc._documentDetails.add((DocumentDetail) docDetail.clone());
      }
    }

    clonnedDoc._documentTaxList = new ArrayList<>();
    if (_documentTaxList != null) {
      for (DocumentTax docTax : _documentTaxList) {
        clonnedDoc._documentTaxList.add((DocumentTax) docTax.clone());
      }
    }

    // The trade operation type is resolved again by its value; the original must have one set,
    // because getValue is called on it.
    clonnedDoc._tradeOperationType = TradeOperationType.getTradeOperationType(_tradeOperationType.getValue());

    clonnedDoc._visitDate = Cloner.clone(_visitDate);
    clonnedDoc._stockChange = Cloner.clone(_stockChange);
    clonnedDoc._reservedChange = Cloner.clone(_reservedChange);

    return clonnedDoc;
  }

  public Integer getDocumentId() {
    return _documentId;
  }

  public void setDocumentId(Integer documentId) throws Exception {
    _documentId = documentId;
    onPropertyChange("DocumentId", _documentId);
    modified();
  }

  public Integer getType() {
    return _type;
  }

  public void setType(Integer type) throws Exception {
    _type = type;
    onPropertyChange("Type", _type);
    modified();
  }

  public Integer getSubType() {
    return _subType;
  }

  public void setSubType(Integer subType) throws Exception {
    _subType = subType;
    onPropertyChange("SubType", _subType);
    modified();
  }

  public Integer getStatus() {
    return _status;
  }

  public void setStatus(Integer status) throws Exception {
    _status = status;
    onPropertyChange("Status", _status);
    modified();
  }

  public Integer getWarehouseId() {
    return _warehouseId;
  }

  /**
   * Stores the given map itself, not a copy, as this document's _sourceDocumentNumbers before the
   * warehouse change handlers run.
   */
  public void setWarehouseId(Integer warehouseId, Map<String, Integer> sourceDocumentNumbers) throws Exception {
    _sourceDocumentNumbers = sourceDocumentNumbers;
    setWarehouseId(warehouseId);
  }

  /**
   * The field is written before the handler runs, so generateDocumentNumber and
   * setDataAfterSetWarehouse see the new warehouse. They run only when the id really changes to a
   * non-null value; setting the same id again, or null, only notifies.
   */
  public void setWarehouseId(Integer warehouseId) throws Exception {
    // true when the new value differs from the current one
    boolean changed = _warehouseId == null ? warehouseId != null : warehouseId == null || _warehouseId.compareTo(warehouseId) != 0;
    _warehouseId = warehouseId;
    handleWarehouseIdChange(changed);
    onPropertyChange("WarehouseId", _warehouseId);
    modified();
  }

  private void handleWarehouseIdChange(boolean changed) throws Exception {
    if (getWarehouseId() != null && changed) {
      generateDocumentNumber();
      setDataAfterSetWarehouse();
    }
  }

  public Integer getCustomerId() {
    return _customerId;
  }

  /**
   * After the handler and the notification, the behaviours bound to RouteKindId are refreshed,
   * because handleRouteKind may have changed the route kind.
   */
  public void setCustomerId(Integer customerId) throws Exception {
    // true when the new value differs from the current one
    boolean changed = _customerId == null ? customerId != null : customerId == null || _customerId.compareTo(customerId) != 0;
    _customerId = customerId;
    handleCustomerIdChange(changed);
    onPropertyChange("CustomerId", _customerId);
    modified();
    onPropertyBehaviorChange(getBehaviors("RouteKindId"));
  }

  /**
   * Runs only for a real change to a non-null id. It reloads the customer, derives payer, payment
   * form and route kind from it, regenerates the number, then calls the customer callback and
   * setDataAfterSetCustomer in that order. An id that Customer.find does not resolve leaves
   * _customer null and the payer at 0, but numbering and callbacks still run.
   */
  private void handleCustomerIdChange(boolean changed) throws Exception {
    if (_customerId != null && changed) {
      _customer = Customer.find(_customerId);
      if (_customer != null) {
        // A customer without a separate payer pays for itself.
        _payerId = _customer.getPayerId();
        if (_payerId == null) {
          _payerId = _customerId;
        }
        // The customer default is read before setPaymentFormIdFromOrder and applied only if
        // neither an earlier choice nor an order left a payment form in place.
        Integer defPaymentFormId = Cloner.clone(_customer.getDefPaymentFormId());
        setPaymentFormIdFromOrder();
        if (getPaymentFormId() == null) {
          setPaymentFormId(defPaymentFormId);
        }
        handleRouteKind();
      } else {
        _payerId = 0;
      }
      generateDocumentNumber();
      if (_customerChange != null) {
        _customerChange.changed();
      }
      setDataAfterSetCustomer();
    }
  }

  /**
   * Dla faktury przejmuje formę płatności z zamówień, z których pochodzą pozycje dokumentu.
   */
  private void setPaymentFormIdFromOrder() throws Exception {
    if (_type.intValue() == DocumentType.Faktura.getValue()) {
      List<Document> orderDocuments = getOrderDocuments();
      if (orderDocuments != null && orderDocuments.size() > 0) {
        // Orders are walked in getOrderDocuments order and a later match overwrites an earlier
        // one, so the last order in that sorted list with a live line on this Faktura decides the
        // form. Each line that reaches the id test must carry an order document id, since it is
        // unboxed.
        for (Document orderDocument : orderDocuments) {
          Integer orderDocumentId = orderDocument.getDocumentId();
          for (DocumentDetail docDetail : _documentDetails) {
            if (docDetail.getQuantity().compareTo(BigDecimal.ZERO) != 0
                    && docDetail.getState() != EntityState.Deleted
                    && docDetail.getOrderDocumentId().intValue() == orderDocumentId.intValue()) {
              if (orderDocument.getPaymentFormId() != null) {
                setPaymentFormId(orderDocument.getPaymentFormId());
              }
              // One matching line is enough for an order, so the scan moves on to the next order.
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Prefers the route kind of a visit found for this customer on the creation date and falls back
   * to the customer's own route kind. The visit found is kept as _routeDetail for manageVisit;
   * getVisit is asked with false here, while manageVisit passes true.
   */
  private void handleRouteKind() throws Exception {
    if (_customer != null) {
      _routeDetail = RouteDetail.getVisit(_createDate, _customer, false);
      if (_routeDetail != null) {
        setRouteKindId(_routeDetail.getRouteKindId());
      } else {
        setRouteKindId(_customer.getRouteKindId());
      }
    }
  }

  public Integer getPayerId() {
    return _payerId;
  }

  public void setPayerId(Integer payerId) throws Exception {
    _payerId = payerId;
    onPropertyChange("PayerId", _payerId);
    modified();
  }

  public Integer getCreatorUserId() {
    return _creatorUserId;
  }

  public void setCreatorUserId(Integer creatorUserId) throws Exception {
    _creatorUserId = creatorUserId;
    onPropertyChange("CreatorUserId", _creatorUserId);
    modified();
  }

  public Integer getUserId() {
    return _userId;
  }

  public void setUserId(Integer userId) throws Exception {
    _userId = userId;
    onPropertyChange("UserId", _userId);
    modified();
  }

  public String getNumber() {
    return _number;
  }

  /**
   * The number callback runs after the entity is marked modified, so a listener reads the stored
   * number.
   */
  public void setNumber(String number) throws Exception {
    _number = number;
    onPropertyChange("Number", _number);
    modified();
    if (_numberChange != null) {
      _numberChange.changed();
    }
  }

  public Date getIssueDate() {
    return _issueDate;
  }

    /**
     * Stores the date and runs the handler only for a real change to a non-null date; setting null
     * clears the issue date without touching sell or payment dates.
     */
    public void setIssueDate(Date value) throws Exception {
        boolean isEqual = false;
        if (_issueDate == null)
            isEqual = value == null;
        else
            isEqual = value != null && _issueDate.compareTo(value) == 0;

        _issueDate = value;
        handleIssueDateChange(!isEqual);
        onPropertyChange("IssueDate", _issueDate);
        modified();
    }

    /**
     * The sell date becomes a copy of the issue date and the payment date becomes issue date plus
     * the current term, or the issue date itself when no term is set. Setting the payment date
     * recomputes the term from the two dates; with a term of 14 the recomputed difference is 14
     * again, so setPaymentTerm sees no change and the chain ends.
     */
    private void handleIssueDateChange(boolean isIssueDateChanged) throws Exception {
        if (getIssueDate() != null && isIssueDateChanged) {
            setSellDate(Cloner.clone(_issueDate));

            GregorianCalendar cal = new GregorianCalendar();

            cal.setTime(Cloner.clone(_issueDate));

            if (_paymentTerm != null)
                cal.add(Calendar.DATE, _paymentTerm);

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

    /**
     * Unlike the other date setters, no property change is raised; the entity is only marked
     * modified.
     */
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
     * Every line is switched to the new price form before totals are rebuilt, because
     * calculateValue reads line worths and the header price form together.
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

    /**
     * The notification goes out before the lines are updated, so listeners may still see the old
     * line reservations.
     */
    public void setAutoReservation(Integer value) throws Exception {
        _autoReservation = value;
        onPropertyChange("AutoReservation", value);
        changeDetailReservation();
        modified();
    }

    /**
     * Any non-zero value turns reservation on for every line, Deleted ones included, and sets each
     * reserved quantity to the user quantity; zero turns the flag off but keeps reserved
     * quantities; null changes nothing.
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
        onPropertyChange("Priority", value);
        modified();
    }

    public Integer getPaymentFormId() {
        return _paymentFormId;
    }

    /**
     * Stores first; the handler runs for a real change to a non-null form, while clearing the form
     * only notifies.
     */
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
     * The form's receivables term from the cached dictionary becomes the payment term, which moves
     * the payment date through setPaymentTerm. A form missing from the dictionary leaves the term
     * as it was.
     */
    private void handlePaymentFormIdChange(boolean isPaymentFormIdChanged) throws Exception {
        if (isPaymentFormIdChanged && _paymentFormId != null) {
            PaymentForm form = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, _paymentFormId);
            if (form != null) {
                setPaymentTerm(Cloner.clone(form.getTermReceivables()));
            }

            // setZeros is true here, so after a new non-cash form an unsaved trade document starts
            // with a current payment of zero.
            updateWplataBiezaca(true);
        }
    }

    /**
     * Keeps the current payment of an unsaved trade document in step with its payment form and
     * totals. Cash means paid in full, so the amounts copy the gross worths. Otherwise the amounts
     * become zero when setZeros is true, or are capped at the gross worths when false. Saved
     * documents keep their amounts, though the cash branch still refreshes the bound behaviours.
     */
    private void updateWplataBiezaca(boolean setZeros) throws Exception {
        if (!(this instanceof DocumentTradeBL))
            return;

        // Both a form and a term are needed, because isPaidByCash compares the term.
        if (getPaymentFormId() != null && getPaymentTerm() != null) {
            if (isPaidByCash()) {
                if (getDocumentId() == null) {
                    setCurrentPayAmount(Cloner.clone(getWorthGross()));
                    setCurrentPayCurrencyAmount(Cloner.clone(getCurrencyWorthGross()));
                }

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
                        // Example: a current payment of 150.00 against a gross of 120.00 becomes
                        // 120.00, while 80.00 stays 80.00.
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

                    // On a foreign-currency document setCurrentPayCurrencyAmount recomputes the
                    // PLN amount from the currency amount, so the value stored on the previous
                    // line is replaced.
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

    /**
     * Stores first; a real change to a non-null term moves the payment date and resets the current
     * payment, while clearing the term only notifies.
     */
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
     * The payment date is counted from the issue date, which must be set. setPaymentDate then
     * recomputes the term from both dates, and an equal result stops the recursion there.
     */
    private void handlePaymentTermChange(boolean isPaymentTermChanged) throws Exception {
        if (getPaymentTerm() != null && isPaymentTermChanged) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(Cloner.clone(_issueDate));
            cal.add(Calendar.DATE, getPaymentTerm());
            setPaymentDate(cal.getTime());

            // The current payment is reset with zeros, the same as after a payment form change.
            updateWplataBiezaca(true);
        }
    }

    public Date getPaymentDate() {
        return _paymentDate;
    }

    /**
     * Stores first; only a real change to a non-null date recomputes the term.
     */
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
     * Each timestamp is reduced to whole days since the epoch by integer division, and the
     * difference becomes the term; the issue date must be set. Example: dates 30 days apart at the
     * same time of day give 30, and a payment date before the issue date gives a negative term.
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
     * Clamps the request into the range from the customer-based lower limit to Const.KMaxNarzut,
     * publishes the clamped value and its 2-place text with a comma separator, then recalculates.
     * The argument must not be null. Example: with a lower limit of -15, a request of -20 is
     * stored as -15.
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
        setDiscountText(DocumentMath.roundToText(_discount, 2).replace(".", ","));

        calculateValue();
        modified();
    }

    public Integer getDiscountMode() {
        return _discountMode;
    }

    /**
     * Recalculates because calculateValue hands the mode to every line.
     */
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

    /**
     * The net text is formatted as currency with a comma separator and published as WorthNetText
     * after the WorthNet change.
     */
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
     * Besides the gross text, this runs updateWplataBiezaca with setZeros false, so on an unsaved
     * trade document a current payment above the new gross is capped to it.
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
     * Null reads as 1, the id treated as PLN.
     */
    public Integer getCurrencyId_toShow() {
        return _currencyId_toShow == null ? 1 : _currencyId_toShow;
    }

    public void setCurrencyId_toShow(Integer value) throws Exception {
        _currencyId_toShow = value;
        setCurrencySymbol_toShow(_currencyId_toShow);
    }

    /**
     * Display-only currency, kept apart from the document's own currency fields. Id null or 1
     * means PLN at rate one; any other id takes symbol and rate from the currency list, and an id
     * missing from the list changes nothing. The id is stored here only in the PLN branch;
     * setCurrencyId_toShow stores it beforehand.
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
     * Null or a value equal to BigDecimal.ZERO reads as one.
     */
    public BigDecimal getCurrencyConverter_toShow() {
        return _currencyConverter_toShow == null || _currencyConverter_toShow.equals(BigDecimal.ZERO) ? BigDecimal.ONE : _currencyConverter_toShow;
    }

    public BigDecimal getCurrentPayCurrencyAmount() {
        return _currentPayCurrencyAmount == null ? BigDecimal.ZERO : _currentPayCurrencyAmount;
    }

    /**
     * For a foreign currency the PLN current payment is recalculated from this amount, the gross
     * worth and the converter through FinancialDocument.getBackBaseValueFromCurrencyValue.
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
     * For a foreign currency the PLN gross is rebuilt from this amount through setWorthGross,
     * which already runs the payment update; the update then runs once more here.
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

    public void setKsefRequestDate(Date value) throws Exception {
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

    /**
     * Stores the id, then resolves symbol and converter from it.
     */
    public void setCurrencyId(Integer value) throws Exception {
        _currencyId = value;
        setCurrencySymbol(_currencyId);
    }

    /**
     * Id null or 1 means PLN with converter one. Any other id is looked up in the currency list
     * and its symbol and rate are applied; an id that is not found leaves the previous symbol and
     * converter in place, and with several matches the last one wins.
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

    /**
     * A null symbol reads as PLN, which keeps the isPLN checks in calculateValue and the currency
     * setters on the PLN path.
     */
    public String getCurrencySymbol() {
        return _currencySymbol != null ? _currencySymbol : "PLN";
    }

    public void setCurrencyConverter(BigDecimal value) throws Exception {
        _currencyConverter = value;
        onPropertyChange("CurrencyConverter", value);
        modified();
    }

    /**
     * Null or a value equal to BigDecimal.ZERO reads as one; calculateValue and AddPayment divide
     * by the result.
     */
    public BigDecimal getCurrencyConverter() {
        return _currencyConverter == null || _currencyConverter.equals(BigDecimal.ZERO) ? BigDecimal.ONE : _currencyConverter;
    }

    public Integer getPaid() {
        return _paid;
    }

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
     * Changes the remarks without raising a Remarks property change; the entity is still marked
     * modified.
     */
    public void setRemarksWithNoProperty(String remarks)throws Exception
    {
        this._remarks = remarks;
        modified();
    }
    public String getTechRemarks() {return _techRemarks;}
    /**
     * Reads the original remarks of the AIRemarks entry stored under the fixed source id -1, or an
     * empty string when there is none; this document's own id and remarks are not used.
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
     * Loads by DocumentId through a new repository with no document context; the result is cast,
     * so the repository must return a Document or null.
     */
    public static Document find(int id) throws Exception
    {
        return find(id, DocumentContextType.NoContext);
    }

    /**
     * Looks a document up by its source document number; the result is cast to Document like in
     * find.
     */
    public static Document findBySourceDocNumber(String sourceDocNumber) throws Exception {
        DocumentRepository documentRepository = new DocumentRepository(null);
        return (Document) documentRepository.findBySourceDocNumber(sourceDocNumber);
    }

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
     * Add holds no value of its own: it reads as empty, setAdd ignores its argument, and
     * getValidateInfo checks the attribute list under that name.
     */
    public String getAdd(){
        return "";
    }

    public void setAttrServiceList(List<DocumentDetailAttributeService> attrServiceList) {
        this._attrServicelList = attrServiceList;
    }

    /**
     * Builds the validation result for one property by name, with captions from string resources.
     * It returns null when isConnectionAvailable rejects the name, when the name has no branch,
     * and for PaymentDate and CompletionDate while no issue date is set.
     */
    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        boolean required, reqChangeFlag;
        Resources resources = Application.getInstance().getApplication().getResources();
        PropertyValidation validation = null;
        if (isConnectionAvailable(propertyName)) {
            if (propertyName.equals("Number")){
                validation = EntityValidationHelper.validateText(propertyName, resources.getString(R.string.DocFieldDocNumLabel),
                        _number, 30, true);
            }
            else if (propertyName.equals("Add")) {
                // Only attributes with required flag 1 are checked; each takes its value from the
                // last service with a matching attribute id, or an empty string when none matches,
                // and EntityValidationHelper.checkName appends its text for it.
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
                    // A result is produced only when more than one character was appended; the
                    // last two characters of the built text are cut off before it is used.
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
                // Mw documents label the field with the source-warehouse caption, other types with
                // the plain warehouse caption.
                validation = EntityValidationHelper.validateId(propertyName, resources.getString((_type == DocumentType.Mw.getValue())?
                                R.string.DocFieldSourceWarehouseLabel: R.string.DocFieldWarehouseLabel),
                        _warehouseId, true);
            }
            else if (propertyName.equals("TargetWarehouseId")) {
                validation = EntityValidationHelper.validateId(propertyName, resources.getString(R.string.DocFieldTargetWarehouseLabel),
                        _targetWarehouseId, true);
                // A target warehouse equal to the source adds an error to the result of the id
                // check, which relies on validateId having returned a result object.
                if (_warehouseId != null && _warehouseId.equals(_targetWarehouseId)){
                    validation.getValidationInfoCollection().addAll(EntityValidationHelper.getErrorValidation(propertyName,
                            "Magazyn docelowy nie może być taki sam jak magazyn źródłowy.").getValidationInfoCollection());
                }
            }
            else if (propertyName.equals("IssuePlace")) {
                // Issue place is required unless DefaultInvoicePlaceFromCustomer is -1; a missing
                // parameter keeps it required.
                required = true;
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
                validation = EntityValidationHelper.validateBigDecimal(propertyName, resources.getString(R.string.FieldDiscountLabel),
                        _discount, true, Const.KMaxRabat.doubleValue(), Const.KMaxNarzut.doubleValue());
            }
            else if(propertyName.equals("PaymentTerm")) {
                int maxTerm;
                // With payment auditing the term may not exceed the customer's receivables term
                if (ParameterManager.getBoolean(ParameterType.AuditOfPayments)){
                    // A customer with no receivables term allows only 0 days, and the customer
                    // must be loaded while AuditOfPayments is on; without auditing the term may
                    // range from 0 to 999.
                    maxTerm = 0;
                    if (_customer.getTermReceivables() != null)
                        maxTerm = _customer.getTermReceivables();
                }
                else maxTerm = 999;
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldPaymentTermLabel),
                        _paymentTerm, true, 0, maxTerm);
            }
            else if(propertyName.equals("Remarks")) {
                validation = EntityValidationHelper.validateText(propertyName, resources.getString(R.string.FieldRemarksLabel),
                        _remarks, 1000, false);
            }
            else if (propertyName.equals("PaymentDate")) {
                // Allowed payment dates run from the day before the issue date to 1000 days after
                // that day, which is 999 days after the issue date.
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
                // Completion date has no lower bound and may be at most 999 days after the issue
                // date.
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
                // The warehouse price form is required only when the chosen warehouse document
                // type is Faktura.
                reqChangeFlag = (getDocType_docWh() == DocumentType.Faktura.getValue());
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldPriceForm_docWhLabel),
                        _priceForm_docWh, reqChangeFlag, null, null);
            }
            else if (propertyName.equals("SignatureAssignmentCustomerId")) {
                validation = EntityValidationHelper.validateInteger(propertyName, resources.getString(R.string.FieldSignatureAssignmentCustomerIdLabel),
                        _signatureAssignmentCustomerId, true, null, null);
            }
            else if (propertyName.equals("DeliveryAddressId")) {
                // Delivery address and delivery form are both required by the same
                // RequireDeliveryAddress parameter, off by default.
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
        return validation;
    }

    /**
     * Resets a new document to its starting header values through the regular setters, so every
     * handler and notification runs. Order matters: setIssueDate copies the date into the sell
     * date and sets a payment date equal to it, from which setPaymentDate derives a term of 0, and
     * the following setSellDate(null) clears the sell date again. setPriceForm and setDiscount
     * each run calculateValue on whatever lines exist.
     */
    protected void setDefaults() throws Exception {
        ApplicationContext context = ApplicationContext.getInstance();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        Application application = Application.getInstance();
        WaproMobileApplication wmApplication = application.getApplication();

        // The user id is assigned directly, without a property change.
        _userId = applicationInfo.getUserId();
        setType(DocumentType.InvalidDocType.getValue());
        setStatus(DocumentStatus.KDocumentNotExists.getValue());
        setNumber("");
        Date date = wmApplication.getCurrentDateTime();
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
        // Goes through setDiscount, which clamps the value; without a customer the lower limit is
        // Const.KMaxRabat.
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

    public void setNumberEditable(){
        _docNumberEditable = true;
    }

    public boolean isNumberEditable(){
        return _docNumberEditable;
    }

    /**
     * Waiting, approved and the three KSeF states are read-only, and in the MobileStorekeeper
     * variant KRVerified is too. The status must be set, since it is unboxed for each comparison.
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
     * Cash means the payment form equals the CashPaymentId parameter and the term is 0 days; the
     * term must not be null while a form is set.
     */
    public boolean isPaidByCash() throws Exception {

        return this.getPaymentFormId() != null
                && this.getPaymentFormId().compareTo(ParameterManager.getInteger(ParameterType.CashPaymentId)) == 0
                && this.getPaymentTerm().compareTo(0) == 0;
    }

    /**
     * Prepares the header for saving: it stores the price form as the per-type default, opens or
     * completes the visit and adjusts the status of documents under verification. It returns true
     * in every case; a failure stops the remaining steps, is logged with the name of the step
     * reached and shown as a toast, and is not rethrown.
     */
    public boolean saveDocument() throws Exception
    {
        boolean bResult = true;

        String stepInfo = "Zapis domyśnej formy płatnośi";
        try {
            // ustaw forme platnnosci
            saveDefaultPriceForm();

            // Visit and verification handling apply outside the MobileStorekeeper variant and not
            // to REM documents, which take the else branch.
            if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper && _type != DocumentType.REM.getValue()) {
                // A customer id of 0 counts as no customer, so no visit is managed for it.
                if (_customer != null && _customer.getCustomerId() != null && _customer.getCustomerId()!=0) {
                    stepInfo = "Zarządzanie wizytą";
                    manageVisit();
                }
                // A document received for editing is saved back as New unless it is postponed.
                if (isDocumentForVerify() && !(DocumentStatus.getType(getStatus()) == DocumentStatus.KPostponed)) {
                    stepInfo = "Ustawienie statusu dokumentu";
                    setStatus(DocumentStatus.KNew.getValue());
                }
            } else {
                // In this branch a document received for editing becomes KRVerified with the
                // current time in MobileStorekeeper, and New otherwise, which here can only be a
                // REM document.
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
            String message = "Błąd w trakcie zapisu dokumentu (" + stepInfo + "+)" + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "Document/saveDocument " + message);
            Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        return bResult;
    }

    /**
     * Works only for new entities with visit creation on. Without a visit yet,
     * RouteDetail.getVisit is asked with true for the creation date and customer; an existing
     * visit without a start hour gets the creation time. The route kind is then copied onto the
     * visit, and errors are logged and shown rather than thrown.
     */
    private void manageVisit() {
        try {
            if (_createVisit && this.getState() == EntityState.New) {
                if (_routeDetail == null) {
                    _routeDetail = RouteDetail.getVisit(_createDate, _customer, true);
                } else if (_routeDetail.getHourBeg() == null)
                    _routeDetail.setHourBeg((Date) _createDate.clone());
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
        // Orders cannot take lines from other orders; the call does nothing for them.
        if (this instanceof DocumentOrderBL)
            return;

        int unconnectedItems=0;
        for (Document order: orders) {

            // Each order is recorded in the order list even if none of its lines ends up copied.
            List<Document> ld = new ArrayList<>();
            ld.add(order);
            addAllOrderDocuments(ld);

            for (DocumentDetail rd : order.getDocumentDetailsList()) {
                // The copy is taken before the source line's realised quantity is set to its full
                // quantity, which happens for every source line, copied or not.
                DocumentDetail connected = (DocumentDetail) rd.clone();
                rd.setRealised(rd.getQuantity());

                // Zero-quantity lines are not copied and are counted for the toast instead.
                if (connected.getQuantity().compareTo(BigDecimal.valueOf(0))!=0) {
                    // The copy becomes an unsaved line, and the id it held as trade document id
                    // moves to the order document id; warehouse documents also drop the warehouse
                    // document id.
                    connected.setState(EntityState.New);
                    connected.setDocumentDetailId(null);
                    if (this instanceof DocumentWarehouseBL) {
                        //wartość z tradeDocumentId przenosimy do orderDocumentId
                        connected.setOrderDocumentId(connected.getTradeDocumentId());
                        connected.setTradeDocumentId(null);
                        connected.setWarehouseDocumentId(null);
                    } else {
                        connected.setOrderDocumentId(connected.getTradeDocumentId());
                        connected.setTradeDocumentId(null);
                    }
                    // addDetail recalculates the totals after every copied line.
                    addDetail(connected);
                }
                else unconnectedItems++;
            }
        }

        if (context!=null && unconnectedItems>0)
            Toast.makeText(context, "Pominięte pozycje: "+unconnectedItems, Toast.LENGTH_LONG).show();
    }

    /**
     * Collects packaging assignments for every line of the given document; the repository receives
     * the list built so far and returns the extended list, so all lines' assignments end up in one
     * list.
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
            // Each assignment's packaging product is looked up and compared with the document's
            // warehouse. Different ones are moved to the returned list and removed from the
            // caller's list, so afterwards the input holds only same-warehouse assignments. A
            // lookup that throws is reported and that assignment stays in the input list.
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

    /**
     * Called by manageSingleRODocument when no packaging of the source sits in its own warehouse:
     * only assignments from other warehouses are passed on, each warehouse getting its own RO
     * document.
     */
    private void createROForOtherWarehouses(Document srcDocument) throws Exception {
        if (srcDocument.getDocumentDetailsList() == null || srcDocument.getDocumentDetailsList().isEmpty()) return;
        ArrayList<ProductAssignment> assignedPackagingIds = getAssignedPackagings(srcDocument);
        ArrayList<ProductAssignment> differentWarehousesPackagingIds = getAssignmentsFromDifferentWarehouses(assignedPackagingIds, srcDocument);

        if (!differentWarehousesPackagingIds.isEmpty()) {
            manageAssignedPackagingsFromDifferentWarehouse(differentWarehousesPackagingIds, srcDocument);
        }
    }

    /**
     * Runs the RO step for each warehouse document. It iterates over a copy because
     * manageSingleRODocument appends new RO documents to _warehouseDocuments, which would
     * otherwise throw ConcurrentModificationException; the RO documents added during this pass are
     * not processed themselves. Returns true if any source produced RO work.
     */
    protected boolean manageRODocuments() throws Exception {
        boolean bWarehouseDocumentsExists = false;

        List<Document> warehouseDocuments = new ArrayList<Document>(_warehouseDocuments);

        for (Document warehouseDocument : warehouseDocuments) {
            if(manageSingleRODocument(warehouseDocument))
                bWarehouseDocumentsExists= true;
        }

        return bWarehouseDocumentsExists;
    }

    /**
     * Creates RO documents for packagings assigned to products on the given document's new lines.
     * It acts only when this document asks for RO or SettlementOfPackagings is 1 (default 2), and
     * only when the repository confirms that packagings are assigned.
     */
    protected boolean manageSingleRODocument(Document srcDocument) throws Exception {
        boolean bWarehouseDocumentsExists = false;
        boolean hasNewDetails = false;
        // Only lines in state New with non-zero quantity count, so stored lines do not produce RO
        // lines again.
        for (DocumentDetail detail : srcDocument.getDocumentDetailsList()) {
            if (detail.getState() == EntityState.New && detail.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                hasNewDetails = true;
                break;
            }
        }
        if ((_createRO != null && _createRO) || (
                ParameterManager.getInteger(ParameterType.SettlementOfPackagings, 2) == 1)) {

            ProductRepository productRepository = new ProductRepository(null);
            Boolean isAnyPackagingSetup = productRepository.verifyDocumentAssignedPackagings(srcDocument);
            if (isAnyPackagingSetup) {
                // When some packagings sit in the source's own warehouse, one RO document for that
                // warehouse is created first, and addRODetails fills it and also handles
                // packagings from other warehouses.
                if (srcDocument.hasPackagingsInSameWarehouse()) {
                    Document docWarehouse = new DocumentWarehouseBL(_issueDate);

                    // The RO document is created before the new-line check, so when there are no
                    // new lines it is built but not attached.
                    if (!docWarehouse.createNewDocument(DocumentType.RO.getValue(), _customerId, false, null, null, null))
                        throw new LibraryException("Nie udało się utworzyć dokumentu magazynowego.");

                    if (hasNewDetails) {
                        // For a Faktura or Paragon the attached RO document points at the given
                        // source document; for other types it points at this document.
                        initAndAddWarehouseDocument(docWarehouse, srcDocument.getWarehouseId(), true, srcDocument);
                        docWarehouse.addRODetails(srcDocument);
                        bWarehouseDocumentsExists = true;
                    }
                } else if (hasNewDetails) {
                    // Without same-warehouse packagings, new lines lead straight to RO documents
                    // for the other warehouses.
                    createROForOtherWarehouses(srcDocument);
                    bWarehouseDocumentsExists = true;
                }
            }
        }

        return bWarehouseDocumentsExists;
    }

    /**
     * Callers invoke this on the source document, so the check covers that document's own lines.
     */
    private boolean hasPackagingsInSameWarehouse() throws Exception {
        ProductRepository productRepository = new ProductRepository(null);
        return productRepository.hasPackagingsInSameWarehouse(_documentDetails);
    }

    /**
     * Runs on the RO document and fills it from the source's new lines. Each matching assignment
     * becomes one packaging line whose quantity is the line quantity times the assignment amount;
     * for example 10 units with an amount of 2 give 20. Packagings from other warehouses are split
     * off first and get RO documents of their own.
     */
    private void addRODetails(Document srcDocument) throws Exception {
        if (srcDocument.getDocumentDetailsList() == null || srcDocument.getDocumentDetailsList().isEmpty()) return;
        ArrayList<ProductAssignment> assignedPackagingIds = getAssignedPackagings(srcDocument);

        if (!assignedPackagingIds.isEmpty()) {
            ArrayList<ProductAssignment> differentWarehousesPackagingIds = getAssignmentsFromDifferentWarehouses(assignedPackagingIds, srcDocument);

            // Keys are the computed quantities, so two assignments that yield equal BigDecimal
            // values, same value and scale, keep only the later entry.
            HashMap<BigDecimal, ProductAssignment> assignedPackagings = new HashMap<>();
            for (ProductAssignment assignedPackaging : assignedPackagingIds) {
                for (DocumentDetail detail : srcDocument.getDocumentDetailsList()) {
                    if (detail.getState() == EntityState.New && detail.getQuantity().compareTo(BigDecimal.ZERO) != 0 && Objects.equals(assignedPackaging.getProductId(), detail.getProductUniqueId())) {
                        assignedPackagings.put(detail.getQuantity().multiply(assignedPackaging.getAmountAssignment()), assignedPackaging);
                    }
                }
            }
            if(!assignedPackagings.isEmpty()){
                ArrayList<DocumentDetail> documentDetailsList = getAssignedPackagings(assignedPackagings);
                // -1 sets the warehouse document type without the Paragon or net price-form switch
                // that setDocType_docWh otherwise makes.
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
     * Turns each entry into a new line for the assigned packaging product, initialised against
     * this document and its issue date, with packaging out, quantity and user quantity all equal
     * to the entry key and document type RO.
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
     * Groups assignments by the warehouse of their packaging product and creates one RO document
     * per distinct warehouse, attached to this document's warehouse list with the given source.
     * Assignments whose warehouse lookup fails in this first pass are left out of the grouping.
     */
    private void manageAssignedPackagingsFromDifferentWarehouse(ArrayList<ProductAssignment> assignedPackagingIds, Document srcDocument) throws Exception {
        List<Integer> warehouseIds = assignedPackagingIds
                .stream()
                .map(assignedPackaging -> {
                    try {
                        return ProductWarehouse.find(assignedPackaging.getProductAssignedId()).getWarehouseId();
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

            initAndAddWarehouseDocument(docWarehouse, warehouseId, true, srcDocument);

            HashMap<BigDecimal, ProductAssignment> assignedPackagings = new HashMap<>();
            for (ProductAssignment assignedPackaging : assignedPackagingIds) {
                // The warehouse is looked up again here outside any try, so a failure at this
                // point reaches the caller.
                if (Objects.equals(ProductWarehouse.find(assignedPackaging.getProductAssignedId()).getWarehouseId(), warehouseId)) {
                    for (DocumentDetail srcDetail : srcDocument.getDocumentDetailsList()) {
                        if (srcDetail.getState() == EntityState.New && srcDetail.getQuantity().compareTo(BigDecimal.ZERO) != 0 && Objects.equals(srcDetail.getProductUniqueId(), assignedPackaging.getProductId())) {
                            assignedPackagings.put(srcDetail.getQuantity().multiply(assignedPackaging.getAmountAssignment()), assignedPackaging);
                        }
                    }
                }
            }

            // A warehouse with no matching new line keeps an empty RO document in the list.
            if(!assignedPackagings.isEmpty()) {
                ArrayList<DocumentDetail> documentDetailsList = getAssignedPackagings(assignedPackagings);
                docWarehouse.addAllDetails(documentDetailsList);
                ((DocumentWarehouseBL)docWarehouse).calculateDocumentDirection();
            }
        }
    }

    /**
     * Mirrors this document's line changes into its warehouse documents, chosen per line by
     * warehouse and product type: Su for services, Wz otherwise. New non-zero lines are added;
     * Changed and Deleted lines update the matching warehouse line. Afterwards each warehouse
     * document gets this document as source, visit creation off and the header discount, and one
     * left without live lines is marked Deleted.
     */
    void manageWarehouseDocuments() throws Exception {

        boolean isAdded;

        for (DocumentDetail detail : _documentDetails) {
            if ((detail.getState() == EntityState.New && detail.getQuantity().compareTo(BigDecimal.ZERO) != 0) || detail.getState() == EntityState.Changed || detail.getState() == EntityState.Deleted) {
                isAdded = false;
                for (Document warehouseDocument : getWarehouseDocumentsList(detail.getWarehouseId(), detail.getProductType())) {
                    if (isAdded)
                        break;

                    // The same line object is added, so this document and the warehouse document
                    // hold one shared instance; only the first candidate document receives it.
                    if (detail.getState() == EntityState.New)
                        warehouseDocument.addDetail(detail);
                    else {
                        //kwantyfikuj zmiane, usuniecie
                        boolean isFound = false;
                        for (DocumentDetail warehouseDetail : warehouseDocument.getDocumentDetailsList()) {
                            if (warehouseDetail.getProductUniqueId().compareTo(detail.getProductUniqueId()) == 0) {

                                Integer firstId = detail.getDocumentDetailId();
                                Integer secondId = warehouseDetail.getDocumentDetailId();
                                // Warehouse lines match by product and by id, and two missing ids
                                // also count as a match.
                                if ((firstId == null && secondId == null)
                                        || ((firstId != null && secondId != null) && (secondId.compareTo(firstId) == 0))) {
                                    switch (detail.getState()) {
                                        case Deleted:
                                            warehouseDetail.setState(EntityState.Deleted);
                                            break;
                                        case Changed:
                                            warehouseDetail.copyValues(detail);
                                            warehouseDetail.setWarehouseDocumentId(warehouseDocument.getDocumentId());
                                            // A change that left the quantity zero or null deletes
                                            // the warehouse line instead of updating it.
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
                    // Reached once the line has been placed; a Changed or Deleted line with no
                    // match anywhere leaves every warehouse document unchanged, including one just
                    // created for it.
                    isAdded = true;
                }
            }
        }

        for (Document warehouseDocument : _warehouseDocuments) {

            warehouseDocument.setIsCreateVisit(false);
            warehouseDocument.setSourceDocId(this._documentId);
            warehouseDocument.setSourceDocNumber(this._number);
            warehouseDocument.setSourceDocDate(Cloner.clone(_issueDate));
            warehouseDocument.setDiscount(_discount);
            // hasDetails decides this, so a warehouse document whose lines are all Deleted or zero
            // is marked Deleted.
            if (!warehouseDocument.hasDetails()) {
                warehouseDocument.setState(EntityState.Deleted);
            }
        }
    }

    /**
     * Returns the warehouse documents already linked for this warehouse and type, or creates,
     * attaches and returns a single new one when there are none. Linked documents must have a
     * warehouse id and the argument must not be null, because compareTo is called between them.
     */
    private List<Document> getWarehouseDocumentsList(Integer warehouseId, Integer productType) throws Exception {
        List<Document> warehouseDocuments = new ArrayList<Document>();

        Integer warehouseType = DocumentType.Wz.getValue();

        Document warehouseDocument;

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

            initAndAddWarehouseDocument(warehouseDocument, warehouseId, true, null);

            warehouseDocuments.add(warehouseDocument);
        }

        return warehouseDocuments;
    }

    /**
     * Sets up a child warehouse document from this one and appends it to _warehouseDocuments;
     * anything that is not a DocumentWarehouseBL is ignored. The child first gets its warehouse
     * together with the number map it shares, its resulting number is recorded in that map, and
     * then customer, payer, dates, price form, source link and discount are copied.
     */
    public void initAndAddWarehouseDocument(Document document, Integer warehouseId, boolean bSetDocumentSource,Document documentRO) throws Exception {
        if (!(document instanceof DocumentWarehouseBL))
            return;
        // An RO document with a source uses the source-number map; every other document uses its
        // own _documentNumbers.
        document.setWarehouseId(warehouseId, _type == DocumentType.RO.getValue() && _sourceDocument != null ? _sourceDocumentNumbers : _documentNumbers);
        // The number recorded is the one the child holds right after setWarehouseId; the later
        // setCustomerId call generates it again when the customer changes.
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

        if (bSetDocumentSource) {
            // Source link: an RO with a source passes its own source on; a Faktura or Paragon
            // attaching an RO document with a given source document links to that document;
            // otherwise the child points at this document.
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
        _warehouseDocuments.add(document);
    }

    /**
     * Same set-up without a separate RO source document.
     */
    public void initAndAddWarehouseDocument(Document document, Integer warehouseId, boolean bSetDocumentSource) throws Exception {
        if (!(document instanceof DocumentWarehouseBL))
            return;
        initAndAddWarehouseDocument(document, warehouseId, bSetDocumentSource, null);
    }

    /**
     * Refuses a document whose net or gross exceeds Const.KMaxWorth, then one with an empty
     * number, leaving the reason in the message field; worths and number must not be null.
     */
    public boolean validateDocHeader() throws Exception {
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

    public boolean isRunBehavior() {
        return _runBehavior;
    }

    public void setRunBehavior(boolean runBehavior) {
        this._runBehavior = runBehavior;
    }

    /**
     * Checks the customer's payer, looked up by id, for a warehouse lock or a BlockAlways sale
     * lock and returns false with a message appended when either is set. No customer, or a payer
     * id that resolves to nothing, passes.
     */
    public boolean checkPayerBlockade(StringBuffer errorMessage) throws Exception {
        if (_customer == null) {
            return true;
        }
        boolean blockSale;
        boolean blockWarehouse;
        boolean result = true;
        Customer customer = Customer.find(_customer.getPayerId());
        if (customer != null) {
            blockWarehouse = customer.isWarehouseLock();
            blockSale = CustomerBlockade.getCustomerBlockade(customer.getSaleLock()) == CustomerBlockade.BlockAlways;
            result = !(blockWarehouse || blockSale);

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
     * Checks the current customer's warehouse lock and sale blockade as of forDate, appending the
     * reason to errorMessage and returning false when the document must not be issued. No customer
     * passes; a warehouse lock fails at once. Offers, and ZamowienieOdb documents while
     * BlockOrderFromBlockedCustomer is off, skip the sale blockade.
     */
    public boolean checkCustomerBlockade(Date forDate, StringBuffer errorMessage) throws LibraryException, Exception {
        boolean withoutCustomer = false;
        boolean ret = false;
        ret = true;
        withoutCustomer = _customer == null;

        if (!withoutCustomer && this._customer.isWarehouseLock()) {
            ret = false;
            errorMessage.append("Tego dokumentu nie można wystawić z powodu istniejącej blokady obrotu magazynowego kontrahenta.");
        }
        if (ret) {
            if (!withoutCustomer) {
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
                    // The exposure is this document's unpaid gross, counted only for a payment
                    // term above zero or warehouse types, plus the repository's overdue worth and
                    // the worth of other warehouse documents. Example: gross 500.00, payments
                    // 100.00 and term 14 give 400.00; with 200.00 overdue and no warehouse
                    // documents the exposure is 600.00, and a limit of 600.00 already blocks
                    // because the test is greater or equal.
                    BigDecimal dueDocumentsWorth = BigDecimal.ZERO;
                    Integer paymentTerm = this._paymentTerm == null ? Integer.valueOf(0) : this._paymentTerm;
                    DocumentType type = DocumentType.getType(_type);
                    BigDecimal documentsWarhouseWorth = this.calcWarhehouseDocumentsWorth();

                    if (paymentTerm.compareTo(0) > 0 || type == DocumentType.Wz || type == DocumentType.RW
                            || type == DocumentType.PW || type == DocumentType.PZ || type == DocumentType.Su
                            || type == DocumentType.Mw) {
                        BigDecimal worthGross = _worthGross == null ? BigDecimal.ZERO : _worthGross;
                        BigDecimal worthPayment = this._worthPayments == null ? BigDecimal.ZERO : this._worthPayments;
                        dueDocumentsWorth = worthGross.subtract(worthPayment, MathContext.DECIMAL128);
                    }
                    dueDocumentsWorth = dueDocumentsWorth.add(this.calcOverdueWorth(), MathContext.DECIMAL128);
                    dueDocumentsWorth = dueDocumentsWorth.add(documentsWarhouseWorth, MathContext.DECIMAL128);

                    if (blockade == CustomerBlockade.BlockAllOverLimit) {
                        // The customer's trade credit must be set here, because it is compared
                        // directly.
                        if (dueDocumentsWorth.compareTo(_customer.getTradeCredit()) >= 0) {
                            ret = false;
                            errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                        }
                    } else {
                        // BlockAllOverLimitOrOverdue
                        if (dueDocumentsWorth.compareTo(_customer.getTradeCredit()) >= 0) {
                            // An exposure exactly equal to the limit adds an extra line about a
                            // zero limit to the message; both cases block.
                            if (dueDocumentsWorth.compareTo(_customer.getTradeCredit()) == 0) {
                                ret = false;
                                errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.\nZerowa wartość"
                                        + " limitu kupieckiego.");
                            } else {
                                ret = false;
                                errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                            }
                        } else {
                            // Under the limit, the document still fails if the customer has any
                            // overdue worth at forDate.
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
                    // BlockOverdue fails on any overdue worth; BlockOverdueLimit only when overdue
                    // exceeds the trade credit, a missing credit counting as zero.
                    BigDecimal worth = _customer.calcOverdueWorth(forDate);
                    if (blockade == CustomerBlockade.BlockOverdue) {
                        if (worth.compareTo(BigDecimal.ZERO) > 0) {
                            ret = false;
                            errorMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                        }
                    } else {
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

    /**
     * Passes the repository this document together with the ids of linked warehouse documents that
     * already have one, as a comma-separated string such as 12,15; the string is empty when none
     * is saved.
     */
    public BigDecimal calcWarhehouseDocumentsWorth() throws Exception {
        DocumentRepository docRepo = new DocumentRepository(null);

        String ids = "";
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

    /**
     * A read-only status refuses deletion before any access check is made.
     */
    public boolean checkIfCanBeDeleted() throws LibraryException, Exception {
        if (isReadOnly()) {
            setMessage("Dokument zablokowany. Usuwanie zabronione.");
            return false;
        }
        {
            // pobierz definicję dostępu
            StringBuffer errorMessage = new StringBuffer();
            AccessDefinitionRepository accessDefRepo = new AccessDefinitionRepository(null);
            // Deletion rights are checked per document type through the access definitions, and
            // the refusal reason goes to the message field.
            if (!accessDefRepo.CheckAccessDefinition(DocumentType.getType(this.getType().intValue()),
                    AccessRange.KUsuwanie, null, errorMessage)) {
                setMessage(errorMessage.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Takes both the formatted number and its numeric value from the numeration result; setNumber
     * also fires the number callback.
     */
    public void setDocNumber(DocumentNumber docNumeration) throws Exception {
        this.setNumber(docNumeration.getNumber());
        this.setNumberValue(docNumeration.getNextNumber());
    }

    /**
     * Reads the price form last saved for this document type from the app preferences, falling
     * back to net; types without a key always give net.
     */
    PriceForm readDefaultPriceForm() {
        PriceForm result = PriceForm.KNetto;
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

    /**
     * Stores the current price form under the same per-type keys readDefaultPriceForm reads;
     * preferences are saved even for types without a key. Errors are logged and shown, not
     * rethrown, so saveDocument carries on.
     */
    private void saveDefaultPriceForm() {
        try {
            AppConfigurationPref appPref = Application.getInstance().getApplication().getAppConfigurationPrefs();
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

    /**
     * Overwrites the warehouse price form with the document's own price form on every read, so it
     * always reports the current price form.
     */
    public Integer getPriceForm_docWh() {
        _priceForm_docWh = getPriceForm();
        return _priceForm_docWh;
    }

    /**
     * A value that differs from the current price form is applied with setPriceForm, which
     * recalculates all lines, and a toast warns about it; the current price form must be set,
     * since equals is called on it.
     */
    public void setPriceForm_docWh(Integer value) throws Exception {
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

    /**
     * Stores first; the handler may change the price form, and the notification follows it.
     */
    public void setDocType_docWh(Integer value) throws Exception {
        boolean changed = this._DocType_docWh == null ? value != null : value == null ? true :
                this._DocType_docWh.compareTo(value) != 0;
        this._DocType_docWh = value;
        handleDocTypem_docWhChange(changed);
        onPropertyChange("DocType_docWh", _DocType_docWh);
        modified();
    }

    /**
     * For a new entity whose warehouse document type really changed, Paragon selects gross prices
     * and any other type except -1 selects net through setPriceForm_docWh. Behaviours bound to
     * PriceForm_docWh are refreshed in every case.
     */
    private void handleDocTypem_docWhChange(boolean docTypeChange) throws Exception {
        if (getState() == EntityState.New && getDocType_docWh() != null) {
            if (docTypeChange) {
                if (_DocType_docWh != null && !_DocType_docWh.equals(-1)) {
                    if (_DocType_docWh.intValue() == DocumentType.Paragon.getValue()) {
                        setPriceForm_docWh(PriceForm.KBrutto.getValue());
                    } else {
                        setPriceForm_docWh(PriceForm.KNetto.getValue());
                    }
                }
            }
        }
        onPropertyBehaviorChange(getBehaviors("PriceForm_docWh"));
    }


    public Boolean getVerificationEnded() {
        return _verificationEnded;
    }

    public void setVerificationEnded(Boolean _verificationEnded) {
        this._verificationEnded = _verificationEnded;
    }

    public Integer getCreateAdditionalDocumentsAfterVerification() {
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
    /**
     * Only documents received for editing are under verification, and only of the listed order,
     * offer and warehouse types; REM never is.
     */
    public boolean isDocumentForVerify() {
        DocumentType documentType = DocumentType.getType(getType());
        if(documentType == DocumentType.REM)
            return false;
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
    /**
     * Deleted lines never count. For REM documents and documents under verification any other line
     * counts, even with zero quantity; otherwise a line needs a non-zero user quantity.
     */
    public boolean hasDetails(){
        DocumentType documentType = DocumentType.getType(getType());
        boolean resultDetails = documentType == DocumentType.REM;
        for (DocumentDetail detail : this._documentDetails) {
            if (detail.getState() == EntityState.Deleted) {
                continue;
            }
            if (resultDetails || isDocumentForVerify() || detail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists catalog indexes of stored lines (state other than New) with zero user quantity,
     * Deleted ones included; REM documents give an empty list.
     */
    public List<String> zeroQuantityPositions() {
        List<String> detailsEquals0 = new ArrayList<>();
        boolean externalRemCustomerContact = DocumentType.getType(getType().intValue()) == DocumentType.REM;
        for (DocumentDetail detail : this._documentDetails) {
            if (externalRemCustomerContact)
                continue;
            if (detail.getState() == EntityState.New)
                continue;
            if (detail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0)
                detailsEquals0.add(detail.getProductOpt().getCatalogIndex());

        }
        return detailsEquals0;
    }

    /**
     * Compares every pair of live non-zero lines by product id, so n lines cost about n squared
     * comparisons; the first shared product returns true.
     */
    public boolean hasDuplicatedDetails() {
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
                if (Objects.equals(rootDetail.getProductUniqueId(), selectedDetail.getProductUniqueId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any line carrying a trade document id counts, Deleted ones included.
     */
    public boolean isConnectedToTradeDocument() {
        boolean ret = false;
        for (DocumentDetail item : this._documentDetails) {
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
    /**
     * Flags lines whose user quantity exceeds the base quantity converted into the line's unit.
     * Example: base 24 at conversion rate 12 allows 2, so a user quantity of 3 is flagged. Deleted
     * lines are checked too, and the rate must not be zero.
     */
    public boolean validateBaseQuantity() throws Exception {
        boolean ret = true;

        for (DocumentDetail item : this._documentDetails) {
            item.setisFlag(false);

            BigDecimal workFactor = item.getConversionRate();
            BigDecimal qantity = item.getBaseQuantity().divide(workFactor, MathContext.DECIMAL128);

            BigDecimal value = item.getUserQuantity();
            if (value.compareTo(qantity) > 0) {
                item.setisFlag(true);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Same test as validateBelowOnAvailable but against localStockAvailable; services and deposits
     * are never flagged, and a missing quantity or stock counts as zero.
     */
    public boolean validateBelowOnStock() throws Exception {
        boolean ret = true;

        for (DocumentDetail item : this._documentDetails) {
            item.setisFlag(false);

            BigDecimal qantity = item.getUserQuantity() == null ? BigDecimal.ZERO : item.getUserQuantity();
            BigDecimal availableQuantity = item.localStockAvailable() == null ? BigDecimal.ZERO : item.localStockAvailable();
                if (qantity.compareTo(availableQuantity) > 0) {
                    if(item._productType.intValue() != ProductTypeType.Service.getValue() && item._productType.intValue() != ProductTypeType.Deposit.getValue()) {
                        item.setisFlag(true);
                        ret = false;
                    }
                }

        }
        return ret;
    }

    /* VALIDATES */

    /**
     * Flags details whose user quantity exceeds the available stock
     * (services and deposits are skipped).
     * @return (boolean) result
     */
    public boolean validateBelowOnAvailable() throws Exception {
        boolean result = true;

        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            BigDecimal userQuantity = dd.getUserQuantity() == null ? BigDecimal.ZERO : dd.getUserQuantity();
            // Unknown availability counts as zero, so any positive quantity of a goods line
            // without stock data is flagged.
            BigDecimal available = dd.stockAvailable() == null ? BigDecimal.ZERO : dd.stockAvailable();
            Integer prodType = dd._productType;

            if (userQuantity.compareTo(available) > 0 && prodType != ProductTypeType.Service.getValue() && prodType != ProductTypeType.Deposit.getValue()) {
                dd.setisFlag(true);
                result = false;
            }
        }

        return result;
    }

    /**
     * Flags details whose user quantity is lower than the already realised quantity.
     * @return (boolean) result
     */
    public boolean validateQuantityRealised() throws Exception {
        boolean result = true;

        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            BigDecimal quantity = dd.getUserQuantity() == null ? BigDecimal.ZERO : dd.getUserQuantity();
            // Realised quantity is held in base units and divided by the line's rate first.
            // Example: realised 24 at rate 12 is 2, so a user quantity of 1 is flagged. Deleted
            // lines are checked too.
            BigDecimal realised = dd.getRealised() == null ? BigDecimal.ZERO : dd.getRealised().divide(dd.getConversionRate(), MathContext.DECIMAL128);

            if (realised != null && quantity.compareTo(realised) < 0) {
                dd.setisFlag(true);
                result = false;
            }
        }

        return result;
    }

    /**
     * Results: All details are so not below purchase price.
     * @return (boolean) result
     */
    public boolean validateSaleBelowPurchasePrice() throws Exception {
        // PW and PZ documents are exempt and return true without clearing any flags. Other
        // documents flag each live, non-zero, non-promotional line whose discounted net price is
        // at least 0.01 below the purchase price converted to the line's unit.
        DocumentType docType = DocumentType.getType(getType());

        /* only for sale documents, not for delivery */
        if (docType != DocumentType.PW && docType != DocumentType.PZ) {
            boolean result = true;

            for (DocumentDetail dd : _documentDetails) {
                dd.setisFlag(false);

                /* price type */
                Integer sprzPriceType = dd.getPriceType() == null ? -1 : dd.getPriceType().intValue();

                /* 1. value for 0 */
                BigDecimal sprzQuantity = dd.getUserQuantity() == null ? BigDecimal.ZERO : dd.getUserQuantity();

                /* 2. check state, and other conditions */
                if (dd.getState() != EntityState.Deleted) {
                    if (sprzQuantity.compareTo(BigDecimal.ZERO) != 0 && sprzPriceType.compareTo(CalculatedPriceType.PricePromotional.getValue()) != 0) {
                        BigDecimal converter = BigDecimal.ONE;

                        if (ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 3) {
                            // The converter turns the purchase price into the detail's unit. For
                            // example, detail rate 12 over base rate 1 gives 12, and a purchase
                            // net price of 2.50 gives 30.00. When DetailSaveMode is 3 the
                            // converter stays one.
                            converter = dd.getConversionRate().divide(dd.getBaseProductUnit().getConversionRate(), MathContext.DECIMAL128);
                        }

                        BigDecimal pNetPrice = dd.getProductWarehouse().getPurchaseNetPrice();

                        /* if pNetPrice is null, set to ZERO */
                        if (pNetPrice == null) {
                            pNetPrice = BigDecimal.ZERO;
                        }

                        // The converted purchase price is rounded to 2 places, then the gap below
                        // it is rounded again. Example: purchase 30.00 against a discounted net
                        // price of 29.50 leaves 0.50 and is flagged, while 29.996 leaves 0.004,
                        // which rounds to 0.00 and passes.
                        BigDecimal priceRounded = DocumentMath.roundToBigDecimal(pNetPrice.multiply(converter, MathContext.DECIMAL128), 2);

                        /*
                         * sZFN in two stages: rounded purchase price first,
                         * then the discounted net price is deducted
                         */

                        BigDecimal sZFN = priceRounded.subtract(dd.getNetPriceDiscount(), MathContext.DECIMAL128);

                        sZFN = DocumentMath.roundToBigDecimal(sZFN, 2);

                        if (sZFN.compareTo(DocumentMath.OneHundredth) >= 0) {
                            /* sale price below purchase price */
                            dd.setisFlag(true);
                            result = false;
                            continue;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            return result;
        }

        return true;
    }

    /**
     * 0 selects the MinimalMarkupOnRequest parameter, 1 the MinimalMarkupOnSale parameter, and -1
     * means the check does not apply to this type.
     */
    private int isSaleDocumentForMinimalMarkupValidation() {
        DocumentType docType = DocumentType.getType(getType());
        switch (docType) {
            case ZamowienieOdb:
                return 0;
            case Faktura:
            case Paragon:
            case Su:
            case Wz:
            case Mw:
            case RW:
            case PW:
            case PZ:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Checks that the markup of every detail is not below the product's minimal markup.
     *
     * @return boolean
     */
    public boolean validateBelowMinMarkUpSaleOrRequest() throws Exception {
        // Runs only for types accepted by isSaleDocumentForMinimalMarkupValidation and only with
        // the matching parameter on; otherwise it returns true and leaves flags and validation
        // text alone.
        boolean result = true;
        int mode = this.isSaleDocumentForMinimalMarkupValidation();

        StringBuilder sb = null;

        if (mode == 0 || mode == 1) {
            /* parametr włączający sprawdzanie */
            Boolean isMinimalMarkup = ParameterManager.getBoolean(mode == 1 ? ParameterType.MinimalMarkupOnSale : ParameterType.MinimalMarkupOnRequest, false);

            if (isMinimalMarkup) {
                for (DocumentDetail dd : this._documentDetails) {
                    dd.setisFlag(false);

                    BigDecimal quantity = dd.getUserQuantity() == null ? BigDecimal.ZERO : dd.getUserQuantity();

                    if (dd.getState() != EntityState.Deleted) {
                        if (quantity.compareTo(BigDecimal.ZERO) != 0) {
                            BigDecimal minMarkUp = dd.getProductWarehouse().getMinMarkUp();

                            // Lines whose product has no minimal markup, or a zero one, are not
                            // checked.
                            if (minMarkUp != null && minMarkUp.compareTo(BigDecimal.ZERO) != 0) {
                                BigDecimal converter = new BigDecimal("1.0");

                                if (ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 3) {
                                    converter = dd.getConversionRate().divide(dd.getBaseProductUnit().getConversionRate(), MathContext.DECIMAL128);
                                }

                                BigDecimal pNetPrice = dd.getProductWarehouse().getPurchaseNetPrice();

    								/* jeśli jest wartość null to wstaw 0 */
                                if (pNetPrice == null) {
                                    pNetPrice = BigDecimal.ZERO;
                                }

                                BigDecimal priceRounded = DocumentMath.roundToBigDecimal(pNetPrice.multiply(converter, MathContext.DECIMAL128), 2);

                                /*
                                 * markup = (net price after all discounts - purchase price)
                                 * / purchase price * 100
                                 */

                                BigDecimal sZF1 = dd.getNetPriceAllDiscounts();
                                BigDecimal sZFN = sZF1.subtract(priceRounded, MathContext.DECIMAL128);

                                // A zero purchase price is replaced by 1.00 only as the divisor,
                                // after the difference was taken against zero. Example: a net
                                // price of 5.00 with no purchase price gives a markup of 500.00
                                // percent.
                                if (BigDecimal.ZERO.compareTo(priceRounded) == 0) {
                                    priceRounded = DocumentMath.roundToBigDecimal(BigDecimal.ONE, 2);
                                }

                                // Markup in percent of the purchase price, rounded to 2 places.
                                // Example: discounted net 12.00 over purchase 10.00 gives 20.00,
                                // which is flagged when the minimum is 25.
                                BigDecimal narzutWyliczony = DocumentMath.roundToBigDecimal(sZFN.divide(priceRounded, MathContext.DECIMAL128).multiply(new BigDecimal(100), MathContext.DECIMAL128), 2);

                                if (narzutWyliczony.compareTo(minMarkUp) < 0) {
                                    dd.setisFlag(true);
                                    result = false;
                                    if (sb == null) {
                                        sb = new StringBuilder();
                                    }

                                    sb.append("- ").append(String.format("Minimalny narzut dla artykułu \"%s\" wynosi %.2f %% i jest większy niż prognozowany dla zatwierdzanej pozycji %.2f %%.", dd.getProductOpt().getName(), minMarkUp, narzutWyliczony)).append("\n");
                                }
                            }
                        }
                    }
                }
                // Replaced on every run with the parameter on; with no failing line the text
                // becomes null.
                this.setValidationText(sb);
            }
        }

        return result;
    }

    private void setValidationText(StringBuilder sbValidationMessage) {
        this._validationText = sbValidationMessage;
    }

    public StringBuilder getValidationText() {
        return this._validationText;
    }

    /**
     * checking if calculated units are divisible
     */
    public boolean validateReservedUnitDivisible() throws Exception {
        /*
		 * Results:
         * 
         * All details with reserved unit quantity is round
         */
        boolean result = true;

        Integer decPlaces;

        decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        // no decimal places parameter, nothing to check
        if (decPlaces == null || decPlaces <= 0) {
            return result;
        }

        // Ten to the number of quantity decimal places turns the fractional part into a count of
        // smallest steps. Example: with 3 places a reserved 2.5 gives 0.5 × 1000 = 500, above
        // zero, so the line is flagged, while 2 gives 0.
        BigDecimal precision = new BigDecimal(10).pow(decPlaces, MathContext.DECIMAL128);

        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            ProductUnit pu = dd.getProductUnit();

            // Checking quantity of Baseunit
            if (pu != null && pu.getDivisible()) {
                continue;
            }

            BigDecimal quantity = dd.getUserReserved();

            // We have unit, can check if is division
            if (quantity != null) {
                BigDecimal nthPos = DocumentMath.roundToBigDecimal(quantity.remainder(BigDecimal.ONE).multiply(precision, MathContext.DECIMAL128), 2);
                if (nthPos.compareTo(BigDecimal.ZERO) > 0) {
                    dd.setisFlag(true);
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * checking if count units are divisible
     */
    public boolean validateUnitDivisible() throws Exception {
        // flags details with a fractional quantity in a non-divisible unit
        boolean result = true;

        Integer decPlaces;

        decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        MeasureUnitRepository muRepo = new MeasureUnitRepository(null);

        // when there's no parameter set, return true
        if (decPlaces == null || decPlaces <= 0) {
            return result;
        }

        BigDecimal precision = new BigDecimal(10).pow(decPlaces, MathContext.DECIMAL128);

        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            // A line with no product unit and no resolvable measure unit counts as not divisible
            // and is checked.
            boolean isDivisible = false;

            //Checking quantity of Baseunit
            ProductUnit pu = dd.getProductUnit();

            if (pu != null) {
                isDivisible = pu.getDivisible();
            } else {
                //Checking quantity of MeasureUnit
                Integer idMU = dd.getUnitId();
                if (idMU != null) {
                    MeasureUnit mu = (MeasureUnit) muRepo.find(new EntityIdentity("UnitId", idMU));
                    if (mu != null) {
                        isDivisible = mu.getDivisible();
                    }
                }
            }

            if (!isDivisible) {
                BigDecimal quantity = dd.getUserQuantity();
                //We have unit, can check if is division
                if (quantity != null) {
                    // Same fraction test as validateReservedUnitDivisible, applied to the user
                    // quantity instead of the reserved one.
                    BigDecimal nthPos = DocumentMath.roundToBigDecimal(quantity.remainder(BigDecimal.ONE).multiply(precision, MathContext.DECIMAL128), 2);
                    if (nthPos.signum() > 0) {
                        dd.setisFlag(true);
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Cuts the description at the first occurrence of the message and trims the rest. Example: abc
     * MSG with MSG gives abc. A message at the very start, index 0, or one not found leaves the
     * description unchanged.
     */
    public String removeFromDescriptionValidationText(String description, String validateMessageText) {
        if (description.length() > 0) {
            int index = description.indexOf(validateMessageText);

            if (index > 0) {
                return description.substring(0, index).trim();
            } else {
                return description;
            }
        } else {
            return description;
        }
    }

    /**
     * Decides whether the lines may be realised on another document. It stops at the first line
     * above available stock while SaleBelowStock is off. Then, for lines whose base and user
     * quantities differ, it sums per catalog index the realised amount in base units minus the
     * ordered base quantity, and any index with a non-zero sum blocks, with one toast per such
     * index.
     */
    public boolean canCreateWZorFV() throws Exception {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        boolean isSaleBelowStock = ParameterManager.getBoolean(ParameterType.SaleBelowStock);
        HashMap<String, BigDecimal> rowDifference =
                new HashMap<String, BigDecimal>();
        for (DocumentDetail dd : this._documentDetails) {
            BigDecimal userQuantity = dd.getUserQuantity();
            BigDecimal stockAvailable = dd.stockAvailable();
            if (!isSaleBelowStock && userQuantity.compareTo(stockAvailable) > 0) {
                Toast.makeText(context, "Ilość pozycji powyżej stanu, możliwość realizacji na inny dokument zablokowana.",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            if (dd.getBaseQuantity().compareTo(dd.getUserQuantity()) != 0) {
                BigDecimal orderQuantity = dd.getBaseQuantity();
                BigDecimal realizationQuantity =
                        userQuantity.multiply(dd.getConversionRate(), MathContext.DECIMAL128);
                // The difference is user quantity times rate minus base quantity. Example: base 10
                // and user 8 at rate 1 give -2, and another line of the same product with base 5
                // and user 7 gives +2, so the sum is 0 and moving quantity between lines is
                // allowed.
                BigDecimal quantityDiff = orderQuantity.subtract(realizationQuantity).negate();
                String catalogIndex = dd.getProductWarehouse().getProduct().getCatalogIndex();
                if (rowDifference.containsKey(catalogIndex)) {
                    BigDecimal oldValue = rowDifference.get(catalogIndex);
                    // Subtracting the negated difference adds the new difference to the running
                    // sum.
                    rowDifference.put(catalogIndex, Objects.requireNonNull(oldValue).subtract(quantityDiff.negate()));
                } else {
                    rowDifference.put(catalogIndex, quantityDiff);
                }
            }
        }
        boolean toFV = true;
        for (Map.Entry<String, BigDecimal> d : rowDifference.entrySet()) {
            if (d.getValue().compareTo(BigDecimal.valueOf(0)) != 0) {
                Toast.makeText(context, "Niezgodności produktów, możliwość realizacji na inny dokument zablokowana.",
                        Toast.LENGTH_SHORT).show();
                toFV = false;
            }
        }
        return toFV;
    }

    /**
     * Builds a text listing, per catalog index, how far the realised quantities differ from the
     * order, in the unit of the first differing line of that index. Only postfix appears in the
     * result; prefix is used only through resetOldMessages. When nothing differs the result is the
     * all-matching phrase after postfix.
     */
    public String validateToMuchOrderForDescription(String prefix, String postfix) {
        StringBuilder description = new StringBuilder();
        HashMap<String, BigDecimal> rowDifference = new HashMap<>();
        HashMap<String, String> unitNames = new HashMap<>();
        String oldDescription = this.resetOldMessages(prefix);
        for (DocumentDetail dd : this._documentDetails) {
            if (dd.getBaseQuantity().compareTo(dd.getUserQuantity()) != 0) {
                BigDecimal orderQuantity = dd.getBaseQuantity();
                BigDecimal realizationQuantity = dd.getUserQuantity().multiply(dd.getConversionRate(), MathContext.DECIMAL128);
                BigDecimal quantityDiff = orderQuantity.subtract(realizationQuantity).negate();
                String catalogIndex = dd.getProductWarehouse().getProduct().getCatalogIndex();
                BigDecimal conversionRate = dd.getConversionRate();

                String unitName = dd.getProductUnit().getName();

                // Dividing by the line's rate expresses the base-unit difference in the line's
                // unit. Example: a difference of 24 at rate 12 becomes 2.
                quantityDiff = quantityDiff.divide(conversionRate, MathContext.DECIMAL128);
                if (rowDifference.containsKey(catalogIndex)) {
                    BigDecimal oldValue = rowDifference.get(catalogIndex);
                    rowDifference.put(catalogIndex, Objects.requireNonNull(oldValue).subtract(quantityDiff.negate()));
                } else {
                    rowDifference.put(catalogIndex, quantityDiff);
                }

                if (!unitNames.containsKey(catalogIndex))
                    unitNames.put(catalogIndex, unitName);
            }

        }
        for (Map.Entry<String, BigDecimal> d : rowDifference.entrySet()) {
            if (d.getValue().compareTo(BigDecimal.valueOf(0)) != 0) {
                if (!description.toString().contains("Niezgodności produktów:"))
                    description.append(postfix).append(" Niezgodności produktów:\n");
                StringBuilder add = new StringBuilder();
                String unit = unitNames.get(d.getKey());
                // Each entry is the catalog index, a sign and the absolute value cut toward zero
                // to one decimal, then the unit: +2.75 in pcs gives +2.7 pcs followed by a
                // semicolon.
                add.append(d.getKey())
                        .append(d.getValue().compareTo(BigDecimal.valueOf(0)) > 0 ? " +" : " -")
                        .append(d.getValue().setScale(1, RoundingMode.DOWN).abs()).append(unit != null ? " " + unit : "").append("; ");
                description.append(add);
            }
        }
        if (description.toString().isEmpty() && !oldDescription.contains("Wszystkie pozycje zgodne ilościowo.")) {
            description.append(postfix).append("Wszystkie pozycje zgodne ilościowo.");
        }
        return description.toString();
    }

    /**
     * Removes both fixed message phrases wherever they occur in the text.
     */
    private String resetOldMessages(String description) {
        List<String> postfixes = new ArrayList<>();
        postfixes.add("Niezgodności produktów:");
        postfixes.add("Wszystkie pozycje zgodne ilościowo.");
        for (int i = 0; i < postfixes.size(); i++) {
            description = description.replace(postfixes.get(i), "");
        }
        return description;
    }


    /**
     * stock for EVERY post is considered for each post separately, every post
     * must be lower.
     * @return boolean
     */
    public boolean validateBelowStock() throws Exception {
        // The switch works on DocumentType ordinal positions, so reordering or inserting enum
        // constants changes which types skip the check; those types return true without clearing
        // any flags.
        int documentType = DocumentType.getType(_type).ordinal();

        /* these document types need no stock check */
        switch (documentType) {
            case 3:
            case 4:
            case 7:
            case 9:
            case 11:
            case 15:
                return true;
            default:
                break;
        }

        ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        boolean result = true;

        // every item's quantity must not exceed the local available stock
        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            // Deposits are skipped entirely.
            if (dd.getProductType() != ProductTypeType.Deposit.getValue()) {

                // The line's previous quantity is added back to local availability before the
                // comparison. Example: stock 10, reserved 4 and previous 3 give 9, so a quantity
                // of 10 is flagged.
                BigDecimal quantityPrevios = dd.getPreviousQuantity() == null ? BigDecimal.ZERO : dd.getPreviousQuantity();

                /* services and deposits are not checked against stock */
                Integer prodType = dd.getProductWarehouse().getProduct().getProductType();
                // Services and deposits are excluded both by the product's own type and by the
                // line's type.
                boolean wzAllowedForService = (ProductTypeType.getProductType(prodType.intValue()) != ProductTypeType.Service && ProductTypeType.getProductType(prodType.intValue()) != ProductTypeType.Deposit);

                /* quantity to finish adding positions */
                BigDecimal quantity = dd.getQuantity() == null ? BigDecimal.ZERO : dd.getQuantity();

                if (dd.getState() != EntityState.Deleted && wzAllowedForService && ProductTypeType.getProductType(dd.getProductType()) != ProductTypeType.Service
                        && quantity.compareTo(BigDecimal.ZERO) != 0) {
                    ProductWarehouse prW = dd.getProductWarehouse();

                    BigDecimal localStock = prW.getLocalStock() != null ? prW.getLocalStock() : BigDecimal.ZERO;
                    BigDecimal localReserved = prW.getLocalReserved() != null ? prW.getLocalReserved() : BigDecimal.ZERO;
                    BigDecimal localAvailable = localStock.subtract(localReserved, MathContext.DECIMAL128);
                    localAvailable = localAvailable.add(quantityPrevios, MathContext.DECIMAL128);

                    if (localAvailable.compareTo(quantity) < 0) {
                        dd.setisFlag(true);
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     *
     * @return (boolean) czy brak artykułów oznaczonych jako niedostępne
     * z zerową ilością
     */
    public boolean validateProductsUnavailable() throws Exception {
        // Flags lines of products marked unavailable whose quantity is zero; the quantity must not
        // be null.
        boolean result = true;

        for (DocumentDetail dd : this._documentDetails) {
            /* oczyszczenie poprzedniego zaznaczenia */
            dd.setisFlag(false);

            if (!dd.getProductOpt().isAvailable() && dd.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                dd.setisFlag(true);
                result = false;
            }
        }

        return result;
    }

    /**
     * A read-only document needs read access and any other needs modify access for its type; a
     * refusal leaves the reason in the message field.
     */
    public boolean canDocumentEdit() throws LibraryException, Exception {
        AccessDefinitionRepository repo = new AccessDefinitionRepository(null);
        StringBuffer msg = new StringBuffer();

        DocumentType docType = DocumentType.getType(getType().intValue());
        AccessRange range = isReadOnly() ? AccessRange.KOdczyt : AccessRange.KModyfikacja;
        if (repo.CheckAccessDefinition(docType, range, null, msg)) {
            return true;
        } else {
            setMessage(msg.toString());
            return false;
        }
    }

    /**
     * Dodaje płatność do dokumentu (powoduje także automatyczne zaktualizowanie
     * wartości płatności i flagi, czy dokument zapłacony)
     * @param paymentValue Wartość płatności
     * @throws Exception
     */
    public void AddPayment(BigDecimal paymentValue) throws Exception {
        // Adds the payment with DECIMAL64 precision, derives currency payments for a foreign
        // currency (PLN payments over the converter, 2 places, half up) and marks the document
        // paid when payments and gross differ by less than 0.01 after rounding. Example: gross
        // 100.00 with payments 100.00 gives 1, payments of 99.90 give 0. Worth payments must
        // already be set.
        setWorthPayments(getWorthPayments().add(paymentValue, MathContext.DECIMAL64));

        if (!FinancialDocument.isPLN(getCurrencySymbol())) {
            setCurrencyWorthPayments(getWorthPayments().divide(getCurrencyConverter(), 2, RoundingMode.HALF_UP));
        }

        setPaid((Math.abs(SysUtils.zaokr(this.getWorthPayments().doubleValue() - this.getWorthGross().doubleValue(), 2)) < 0.01) ? 1 : 0);
    }

    public OnValueChange getOnValueChange() {
        return this._onValueChange;
    }

    /**
     * Called at the end of handleCustomerIdChange, after the number was regenerated and the
     * customer callback ran.
     */
    protected abstract void setDataAfterSetCustomer() throws Exception;

    public void setAdd(String test) {

    }

    /**
     * Called when the warehouse or the customer really changes to a non-null value.
     */
    protected abstract void generateDocumentNumber() throws Exception;

    /**
     * Called right after generateDocumentNumber when the warehouse really changes.
     */
    protected abstract void setDataAfterSetWarehouse() throws Exception;

    public abstract void setHeaderDataForNewDocument() throws Exception;

    /**
     * Used here to create child Wz, Su and RO documents; false makes the caller throw a
     * LibraryException.
     */
    public abstract boolean createNewDocument(int docType, Integer warehouseId, boolean isCopy, Integer targetWarehouseId, List<Document> warehouseDocuments, Document tradeDoc) throws Exception;

    public abstract boolean copyFrom(Integer docId) throws Exception;

    public abstract boolean editDocument() throws Exception;

    public abstract void deleteDocument() throws Exception;

    protected abstract void manageTradeDocument() throws Exception;

    public void setOnValueChange(OnValueChange event) {
        this._onValueChange = event;
    }



    /**
     * Loads the header attribute values of the given document, not necessarily this one, for its
     * attribute type and id.
     */
    public void loadDocumentDetailsAttributeValue(Document doc, AttributeValueRepository attributeValueByDocRep) throws Exception {
        doc.setDocAttributeValueList(attributeValueByDocRep.getAttributeValueList(doc.getAttributeType(), doc.getDocumentId()));
    }

    /**
     * Builds a text with the profit of the given line, the profit of all lines and the margin.
     * Profit is quantity times the discounted net price minus the purchase price converted to the
     * line's unit and rounded to 2 places, rounded again; gross adds DocumentMath.vatN of it.
     * Example: purchase 2.50 per warehouse unit, a line unit 12 times larger, discounted net 33.00
     * and quantity 2 give 2 × (33.00 − 30.00) = 6.00.
     */
    public String getProfitText(DocumentDetail docDetail) throws Exception {
        BigDecimal positionProfitNet = BigDecimal.ZERO;
        BigDecimal positionProfitGross = BigDecimal.ZERO;
        BigDecimal positionProfitNetSum = BigDecimal.ZERO;
        BigDecimal positionProfitGrossSum = BigDecimal.ZERO;
        BigDecimal pieceConverter = BigDecimal.ONE;

        // A null line or the EMPTY placeholder shows zero for the line part; the totals are still
        // computed.
        if (docDetail != null && !docDetail.sameAs(DocumentDetail.EMPTY)) {
            ProductWarehouse prodWarehouse = docDetail.getProductWarehouse();

            // Outside DetailSaveMode 3 the converter is the line's rate over the rate of the
            // warehouse record's unit, with a placeholder unit built when that unit is not found.
            if (ParameterManager.<Integer>getInteger(ParameterType.DetailSaveMode) != 3) {
                Integer firstUnitId = prodWarehouse.getUnitId();
                ProductUnit firstProductUnit = ProductUnit.find(prodWarehouse.getProductUniqueId(), firstUnitId);
                if (firstProductUnit == null)
                    firstProductUnit = ProductUnit.createFakeProductUnit(prodWarehouse.getProductUniqueId(), firstUnitId);
                BigDecimal factorPrevDocUnit = firstProductUnit != null ? firstProductUnit.getConversionRate() : BigDecimal.ONE;
                BigDecimal factorCurrentUnit = docDetail.getConversionRate() != null ? docDetail.getConversionRate() : BigDecimal.ONE;

                pieceConverter = factorCurrentUnit.divide(factorPrevDocUnit, MathContext.DECIMAL128);
            }

            BigDecimal bigDecimalPurchaseNetPrise = prodWarehouse.getPurchaseNetPrice() != null ? prodWarehouse.getPurchaseNetPrice() : BigDecimal.ZERO;
            BigDecimal bigDecimalPurchaseNetPriseConverted = DocumentMath.roundToBigDecimal(bigDecimalPurchaseNetPrise.multiply(pieceConverter, MathContext.DECIMAL128), 2);

            BigDecimal bigDecimalNetPriceDiscount = docDetail.getNetPriceDiscount();
            BigDecimal bigDecimalUserQuantity = docDetail.getUserQuantity();
            if (bigDecimalUserQuantity == null)
                bigDecimalUserQuantity = BigDecimal.ZERO;

            positionProfitNet = DocumentMath.roundToBigDecimal(bigDecimalUserQuantity.multiply((bigDecimalNetPriceDiscount.subtract(bigDecimalPurchaseNetPriseConverted, MathContext.DECIMAL128))), 2);
            positionProfitGross = positionProfitNet.add(DocumentMath.vatN(positionProfitNet, docDetail.getTaxValue()));
        }

        double sumPurchase = 0;
        double sumSales = 0;
        for (DocumentDetail dd : _documentDetails) {
            ProductWarehouse pw = dd.getProductWarehouse();

            BigDecimal bigDecimalUserQuantity = dd.getUserQuantity();
            if (bigDecimalUserQuantity == null)
                bigDecimalUserQuantity = BigDecimal.ZERO;

            // Totals include only lines with positive quantity, Deleted ones included, and the
            // margin sums use double arithmetic while the profits use BigDecimal.
            if (bigDecimalUserQuantity.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal prodConverter = BigDecimal.ONE;
                if (ParameterManager.<Integer>getInteger(ParameterType.DetailSaveMode) != 3) {
                    Integer firstUnitId = pw.getUnitId();
                    ProductUnit firstProductUnit = ProductUnit.find(pw.getProductUniqueId(), firstUnitId);
                    if (firstProductUnit == null)
                        firstProductUnit = ProductUnit.createFakeProductUnit(pw.getProductUniqueId(), firstUnitId);
                    BigDecimal factorPrevDocUnit = firstProductUnit != null ? firstProductUnit.getConversionRate() : BigDecimal.ONE;
                    BigDecimal factorCurrentUnit = dd.getConversionRate() != null ? dd.getConversionRate() : BigDecimal.ONE;
                    prodConverter = factorCurrentUnit.divide(factorPrevDocUnit, MathContext.DECIMAL128);
                }


                BigDecimal bigDecimalPurchaseNetPrise = pw.getPurchaseNetPrice() != null ? pw.getPurchaseNetPrice() : BigDecimal.ZERO;
                BigDecimal bigDecimalPurchaseNetPriseConverted = DocumentMath.roundToBigDecimal(bigDecimalPurchaseNetPrise.multiply(prodConverter, MathContext.DECIMAL128), 2);
                BigDecimal bigDecimalNetPriceDiscount = dd.getNetPriceDiscount();
                sumPurchase = sumPurchase + (bigDecimalPurchaseNetPriseConverted.doubleValue() * bigDecimalUserQuantity.doubleValue());
                sumSales += (bigDecimalNetPriceDiscount.doubleValue() * bigDecimalUserQuantity.doubleValue());

                BigDecimal tempPositionProfitNet = DocumentMath.roundToBigDecimal(bigDecimalUserQuantity.multiply((bigDecimalNetPriceDiscount.subtract(bigDecimalPurchaseNetPriseConverted, MathContext.DECIMAL128))), 2);
                BigDecimal tempPositionProfitGross = tempPositionProfitNet.add(DocumentMath.vatN(tempPositionProfitNet, dd.getTaxValue()));

                positionProfitNetSum = positionProfitNetSum.add(tempPositionProfitNet, MathContext.DECIMAL128);
                positionProfitGrossSum = positionProfitGrossSum.add(tempPositionProfitGross, MathContext.DECIMAL128);
            }
        }

        double bigDecimalMargin = 0.0;
        if (sumSales != 0) {
            // Margin is profit as a percentage of sales: sales 66.00 and purchases 60.00 give
            // about 9.09, and without sales it stays 0.
            bigDecimalMargin = 100 * ((sumSales - sumPurchase) / sumSales);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(SpannableTextUtils.createFormatedText("Zysk na pozycji\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        String netProfit = ValueFormatter.formatBigDecimalValue(positionProfitNet, "C") + " zł";
        sb.append(SpannableTextUtils.createFormatedText("\t\tnetto: " + netProfit + "\n", Color.BLACK, 9.8f, Typeface.BOLD));
        String brutProfit = ValueFormatter.formatBigDecimalValue(positionProfitGross, "C") + " zł";
        sb.append(SpannableTextUtils.createFormatedText("\t\tbrutto: " + brutProfit + "\n\n", Color.BLACK, 9.8f, Typeface.BOLD));

        sb.append(SpannableTextUtils.createFormatedText("Zysk razem\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        String netProfitSum = ValueFormatter.formatBigDecimalValue(positionProfitNetSum, "C") + " zł";
        sb.append(SpannableTextUtils.createFormatedText("\t\tnetto: " + netProfitSum + "\n", Color.BLACK, 9.8f, Typeface.BOLD));
        String brutProfitSum = ValueFormatter.formatBigDecimalValue(positionProfitGrossSum, "C") + " zł";
        sb.append(SpannableTextUtils.createFormatedText("\t\tbrutto: " + brutProfitSum + "\n\n", Color.BLACK, 9.8f, Typeface.BOLD));

        sb.append(SpannableTextUtils.createFormatedText("Marża\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        String margin = ValueFormatter.formatBigDecimalValue(new BigDecimal(bigDecimalMargin), "C") + " %";
        sb.append(SpannableTextUtils.createFormatedText("\t\t" + margin + "\n", Color.BLACK, 9.8f, Typeface.BOLD));

        return sb.toString();
    }

    public abstract boolean askExtraQuestion() throws Exception;

    /**
     * Allowed only while every linked warehouse document has status value 0; an empty list allows
     * it.
     */
    public boolean isWarehouseDocumentsPossibleToRemove() {
        for (Document doc : _warehouseDocuments) {
            if (doc.getStatus() != 0)
                return false;
        }
        return true;
    }

    /**
     * Detaches the linked warehouse documents: their lines lose the trade document id, the source
     * id, number and date are cleared and each document is marked Changed. The last line of each
     * document ends up as its selected line as a side effect of the loop.
     */
    public void disconnectWarehouseDocuments() throws Exception {

        for (Document doc : _warehouseDocuments) {
            for (DocumentDetail dd : doc.getDocumentDetailsList()) {
                dd.setTradeDocumentId(null);
                doc.setSelectedDocumentDetail(dd);
            }
            doc.setSourceDocId(null);
            doc.setSourceDocNumber(null);
            doc.setSourceDocDate(null);
            doc.setState(EntityState.Changed);
        }
    }

    public void setCopyDocument(boolean copyDocument) {
        this._copyDocument = copyDocument;
    }

    public boolean isCopyDocument() {
        return _copyDocument;
    }

    /**
     * Compares type, then warehouse, then number value, then id, each descending, and the first
     * key that differs decides. A null key sorts before any value, so this null against a value
     * gives -1. Example: type 5 sorts before type 3, and with equal type and warehouse a number
     * value of 12 sorts before 7.
     */
    @Override
    public int compareTo(Document doc) {//kolejność dokumentów: Typ malejąco, Magazyn malejąco, Numer dokumentu malejąco
        int result = 0;

        if (this._type != null && doc._type != null) {
            result = doc._type.compareTo(this._type);
        } else if (doc._type == null) {
            if (this._type == null)
                result = 0;
            else
                result = 1;
        } else {
            result = -1;
        }

        if (result == 0) {
            if (this._warehouseId != null && doc._warehouseId != null) {
                result = doc._warehouseId.compareTo(this._warehouseId);
            } else if (doc._warehouseId == null) {
                if (this._warehouseId == null)
                    result = 0;
                else
                    result = 1;
            } else {
                result = -1;
            }
        } else {
            return result;
        }

        if (result == 0) {
            if (this._numberValue != null && doc._numberValue != null) {
                result = doc._numberValue.compareTo(this._numberValue);
            } else if (doc._numberValue == null) {
                if (this._numberValue == null)
                    result = 0;
                else
                    result = 1;
            } else {
                result = -1;
            }
        } else {
            return result;
        }

        if (result == 0) {
            if (this._documentId != null && doc._documentId != null) {
                result = doc._documentId.compareTo(this._documentId);
            } else if (doc._documentId == null) {
                if (this._documentId == null)
                    result = 0;
                else
                    result = 1;
            } else {
                result = -1;
            }
        }

        return result;
    }

    public boolean canCreateVisit(Date visitDate, StringBuffer message) throws Exception {
        return RouteDetail.canCreateVisit(visitDate, message);
    }

    /**
     * Unsaved documents are skipped; the repository increments the stored count, and the in-memory
     * _printCount is not changed here.
     */
    public void UpdatePrintCount() throws Exception {
        if (this.getDocumentId() != null) {
            DocumentRepository docRep = new DocumentRepository(null);
            docRep.NextPrintCount(this.getDocumentId());
        }
    }

    public void setOnCustomerChange(OnValueChange onValueChangeHandler) {
        this._customerChange = onValueChangeHandler;
    }

    public void setOnNumberChange(OnValueChange onValueChangeHandler) {
        this._numberChange = onValueChangeHandler;
    }

    /**
     * Flags lines with non-zero quantity that lack a non-null value for any attribute marked
     * required among the line attributes of this document type. Lines are checked whatever their
     * state, and flags are cleared only when at least one required attribute exists.
     */
    public boolean validateRequiredAttribute() throws Exception {
        boolean result = true;

        List<Integer> required = null;
        List<Attribute> allAttributeList = null;

        AttributeBL docAttributeBL = new AttributeBL(this.getAttributeType());

        allAttributeList = docAttributeBL.getSimpleAttributes();

        if (allAttributeList != null && allAttributeList.size() > 0) {
            required = new ArrayList<Integer>();
            for (Attribute attr : allAttributeList) {
                if (attr.getRequired().compareTo(1) == 0) {
                    required.add(attr.getAttributeId());
                }
            }

            if (required.size() > 0) {
                result = true;
                //position attr value validate
                for (DocumentDetail docDet : this._documentDetails) {

                    docDet.setisFlag(false);

                    // The quantity is compared through doubleValue, so it must not be null.
                    if (docDet.getQuantity().doubleValue() != 0) {

                        List<AttributeValue> attrValeList = docDet.getDocAttributeValueList();

                        // The labelled loop moves on to the next required attribute as soon as a
                        // value is found; the first missing one flags the line and ends its check.
                        l1:
                        for (Integer attrId : required) {

                            if (attrValeList != null && attrValeList.size() > 0) {
                                for (AttributeValue attrVal : attrValeList) {
                                    if (attrVal.getAttributeId().compareTo(attrId) == 0
                                            && attrVal.getValue() != null) {

                                        continue l1;
                                    }
                                }
                            }
                            docDet.setisFlag(true);

                            result = false;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps the document type to the attribute card for its lines; types not listed give null,
     * which the attribute lookups then receive.
     */
    public AppCardIdentifier getAttributeType() {
        AppCardIdentifier result = null;

        switch (DocumentType.getType(this.getType())) {
            case Faktura:
            case Paragon:
                result = AppCardIdentifier.DocTradeDetails;
                break;
            case Su:
            case Wz:
            case Mw:
            case RW:
            case PW:
            case PZ:
            case RO:
            case REM:
                result = AppCardIdentifier.DocWarhouseDetails;
                break;

            case ZamowienieDost:
            case ZamowienieOdb:
                result = AppCardIdentifier.DocOrderDetails;
                break;
            case Offer:
                result = AppCardIdentifier.DocOfferDetails;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Only ZamowienieDost and ZamowienieOdb have a header-level attribute card here; other types
     * give null.
     */
    public AppCardIdentifier getAttributeMainType() {
        AppCardIdentifier result = null;

        switch (DocumentType.getType(this.getType())) {

            case ZamowienieDost:
            case ZamowienieOdb:
                result = AppCardIdentifier.DocOrder;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Only ZamowienieDost and ZamowienieOdb may be accepted without lines, and only while
     * CanAcceptOrderDocumentWithoutDetails is on.
     */
    public boolean WithoutDetails() {
        boolean result = false;

        DocumentType documentType = DocumentType.getType(this._type);
        if (documentType == DocumentType.ZamowienieDost || documentType == DocumentType.ZamowienieOdb) {
            result = ParameterManager.getBoolean(ParameterType.CanAcceptOrderDocumentWithoutDetails, false);
        }

        return result;
    }

    public boolean hasDetailsAttributeValue() {

        boolean result = false;

        for (DocumentDetail dd : this._documentDetails) {
            if (dd.hasAttributeValue()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Rebuilds this document's lines from the given document after a customer change: each source
     * line becomes a new DocumentTradeDetail for the same product, initialised at this document's
     * visit date, with unit, user quantity and discount copied. The toast is shown before any
     * work, and totals are recalculated once at the end.
     */
    void recalculatePosition(Document selectedDocument) throws Exception {
        Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), "Uwaga! Po zmianie kontrahenta, ceny na pozycjach zostały przeliczone.", Toast.LENGTH_LONG).show();
        if (selectedDocument.getDocumentDetailsList() != null) {
            this.clearDocumentDetailsList();

            List<DocumentDetail> detList = new ArrayList<>();

            DocumentTradeDetail _document_detail;
            for (DocumentDetail docDetail : selectedDocument.getDocumentDetailsList()) {
                _document_detail = new DocumentTradeDetail(docDetail.getProductUniqueId(), null);
                _document_detail.initialize(this, this.getVisitDate(), false);

                _document_detail.setUnitId(Cloner.clone(docDetail.getUnitId()));
                _document_detail.setUserQuantity(Cloner.clone(docDetail.getUserQuantity()));
                _document_detail.setDiscount(Cloner.clone(docDetail.getDiscount()));

                detList.add(_document_detail);
            }

            this.addAllDetails(detList);
        }
    }

    /**
     * No extended status, or the one held in UnrealizedExtStatus, counts as correct.
     */
    public boolean ifCorrectDocStatusExtId() {
        Integer docStatusId = getDocStatusExtId();
        if (docStatusId == null || UnrealizedExtStatus == docStatusId)
            return true;

        return false;
    }

    public Integer getTargetWarehouseId() {
        return _targetWarehouseId;
    }

    public void setTargetWarehouseId(Integer value) throws Exception {
        this._targetWarehouseId = value;
        onPropertyChange("TargetWarehouseId", value);
        modified();
    }

    public Integer getPrevDocumentId() {
        return _prevDocumentId;
    }

    void setPrevDocumentId(Integer value) throws Exception {
        _prevDocumentId = value;
        onPropertyChange("PrevDocumentId", value);
        modified();
    }

    public Integer getVersion() {
        return _version;
    }

    public void setVersion(Integer value) throws Exception {
        _version = value;
        onPropertyChange("Version", value);
        modified();
    }

    public void setIsOfferContinue(boolean value) {
        this._isOfferContinue = value;
    }

    public boolean isOfferContinue() {
        return _isOfferContinue;
    }

    public Integer getChildDocId() {
        return _childDocId;
    }

    public void setChildDocId(Integer value) throws Exception {
        _childDocId = value;
        onPropertyChange("ChildDocId", value);
        modified();
    }

    public String getChildDocNumber() {
        return _childDocNumber;
    }

    public void setChildDocNumber(String value) throws Exception {
        _childDocNumber = value;
        onPropertyChange("ChildDocNumber", value);
        modified();
    }

    public String getDeliveryNumber() {
        return _deliveryNumber;
    }

    public void setDeliveryNumber(String value) {
        this._deliveryNumber = value;
    }

    public Integer getShippingCompanyId() {
        return _shippingCompanyId;
    }

    public void setShippingCompanyId(Integer value) {
        this._shippingCompanyId = value;
    }

    public Integer getSignatureAssignmentCustomerId() {
        return _signatureAssignmentCustomerId;
    }

    public void setSignatureAssignmentCustomerId(Integer value) throws Exception {
        _signatureAssignmentCustomerId = value;
        onPropertyChange("SignatureAssignmentCustomerId", value);
        modified();
    }

    public Integer getSignatureAssignmentUserId() {
        return _signatureAssignmentUserId;
    }

    public void setSignatureAssignmentUserId(Integer value) throws Exception {
        _signatureAssignmentUserId = value;
        onPropertyChange("SignatureAssignmentUserId", value);
        modified();
    }

    public SignatureFile getSignatureCustomerFile() {
        return _signatureCustomerFile;
    }

    public void setSignatureCustomerFile(SignatureFile value) {
        this._signatureCustomerFile = value;
    }

    public SignatureFile getSignatureUserFile() {
        return _signatureUserFile;
    }

    public void setSignatureUserFile(SignatureFile value) {
        this._signatureUserFile = value;
    }
}
