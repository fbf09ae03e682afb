package pl.zallatia.android.wapromobile.entity.document;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Base for documents. Only DocumentTradeBL, DocumentOrderBL and DocumentWarehouseBL can be cloned.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document> {
  private static final Entity _entity = new Entity(EntityType.Document.getValue());

  protected List<AttributeValue> _docAttributeValueList = null;

  private String _worthGrossText;
  private String _worthNetText;
  private Integer _currencyId;
  private Date _visitDate = null;
  protected  Boolean _stockChange;
  protected Boolean _reservedChange;
  private RouteDetail _routeDetail;
  private Integer _maximumCounterPartyDiscountOffsetParameter;
  private BigDecimal _maxDiscount;
  protected Boolean _createRO;
  protected Map<String, Integer> _sourceDocumentNumbers;
  protected Customer _customer;
  protected TradeOperationType _tradeOperationType;
  List<DocumentDetail> _documentDetails;
  protected List<DocumentTax> _documentTaxList;
  private OnValueChange _customerChange;
  private OnValueChange _numberChange;
  protected Integer _documentId;
  private Integer _type;
  private Integer _subType;
  private Integer _status;
  private Integer _initialStatus;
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
  private BigDecimal _currentPayAmount;
  protected Integer _targetWarehouseId;
  private Integer _prevDocumentId;
  private Integer _version;
  public Integer _deliveryAddressId;
  public String _deliveryNumber;
  public Integer _shippingCompanyId;
  private Integer _attributeValueBinarySignatureCustomerId;
  private Integer _attributeValueBinarySignatureUserId;
  public Integer _deliveryFormId;
  public String _documentDirection;
  public Integer _creatorUserId;
  private String _currencySymbol;


  /**
   * Returns true only if at least one attribute has a non-empty value. A null list or a list of
   * blank values gives false.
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

  protected String _discountText;

  private Date _verificationDate;
	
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

    // Uses the single shared Document entity.
    this(_entity, documentId, type, subType, status, warehouseId, customerId, payerId, userId, number, issueDate, sellDate,
            issuePlace, createDate, completionDate, priceForm, autoReservation, priority, paymentFormId, paymentTerm, paymentDate,
            sourceDocId, sourceDocNumber, sourceDocDate, discount, discountMode, discountWorthNet, discountWorthGross, worthNet,
            worthGross, worthPayments, paid, remarks, techRemarks, contactId, remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks,
            numberValue, targetWarehouseId, prevDocumentId, version, deliveryAddressId, deliveryNumber, shippingCompanyId,
            attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId, deliveryFormId, documentDirection, createRO);
  }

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
    // The identity key is "DocumentId" for every subclass, whatever entity is passed.
    this(entity, new EntityIdentity("DocumentId", documentId));

    _documentId = documentId;
    _type = type;
    _subType = subType;
    _status = status;
    // Keeps the status as loaded. Later setStatus calls change only _status.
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
    // The current payment amount always starts at zero, regardless of the constructor arguments.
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

    // A null symbol or "PLN" maps to currency id 1. Any other symbol is looked up through
    // FinancialDocument.findCurrencyId and unboxed, so a failed lookup must not return null here.
    _currencyId = !(_currencySymbol == null || "PLN".equals(_currencySymbol)) ? FinancialDocument.findCurrencyId(_currencySymbol).intValue() : 1;

    // A failed customer lookup or route-kind setup is passed to ExceptionHandler rather than
    // thrown. The document is still built, but _customer may stay null.
    if (_customerId != null) {
      try {
        _customer = Customer.find(_customerId);
        handleRouteKind();
      } catch (Exception e) {
        ExceptionHandler.handleException(e);
      }
    }
  }

  private void loadParameters() {
    try {
      _maximumCounterPartyDiscountOffsetParameter = ParameterManager.getInteger(ParameterType.MaximumCounterPartyDiscountOffset);
    } catch (Exception ex) {
      // If the parameter cannot be read, an offset of 0 is used. calculateMaxDiscount then takes
      // the customer's default discount without reducing it.
      _maximumCounterPartyDiscountOffsetParameter = 0;
    }
  }

  /**
   * Runs only once per document, while _maxDiscount is still null and a customer is known.
   * loadParameters must have run first, or the offset parameter is null and the comparisons below
   * throw.
   */
  private void calculateMaxDiscount() {
    if (_maxDiscount == null && _customer != null) {
      _maxDiscount = Const.KMaxRabat;
      // Equivalent to offset >= 0. A negative offset skips the customer's discount and keeps
      // Const.KMaxRabat.
      if (_maximumCounterPartyDiscountOffsetParameter.equals(0) || _maximumCounterPartyDiscountOffsetParameter.compareTo(0) > 0) {
        if (_customer.getDefDiscount() != null) {
          _maxDiscount = _customer.getDefDiscount();
        }
        if (_maxDiscount == null) {
          _maxDiscount = new BigDecimal(0);
        }
        if (_maximumCounterPartyDiscountOffsetParameter.compareTo(0) > 0) {
          // Example: a customer default discount of 10 and an offset of 3 give 7. DECIMAL128 keeps
          // the subtraction exact for ordinary discount values.
          _maxDiscount = _maxDiscount.subtract(new BigDecimal(_maximumCounterPartyDiscountOffsetParameter), MathContext.DECIMAL128);
        }
      }
      // Acts as a floor: whatever the customer path produced, the result is never below
      // Const.KMaxRabat.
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

    // The first matching instanceof check decides the subclass of the copy. Any other subclass
    // cannot be cloned.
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

    // Fields not assigned in this method, such as _initialStatus, _currencyId, _routeDetail, the
    // delivery fields and _createRO, are not taken from this document.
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


    // Null detail and tax lists on the original become empty lists on the copy. Each element is
    // cloned on its own, so editing copied lines leaves the original untouched.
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

    // The copy gets the operation type resolved again from its value. A document without a trade
    // operation type throws a NullPointerException here.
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

  public void setWarehouseId(Integer warehouseId, Map<String, Integer> sourceDocumentNumbers) throws Exception {
    // Stored before delegating, so it is already in place when a changed warehouse triggers number
    // generation.
    _sourceDocumentNumbers = sourceDocumentNumbers;
    setWarehouseId(warehouseId);
  }

  public void setWarehouseId(Integer warehouseId) throws Exception {
    // true when the new value differs from the current one
    boolean changed = _warehouseId == null ? warehouseId != null : warehouseId == null || _warehouseId.compareTo(warehouseId) != 0;
    _warehouseId = warehouseId;
    // Runs before onPropertyChange, so listeners already see the regenerated number and
    // warehouse-dependent data.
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

  public void setCustomerId(Integer customerId) throws Exception {
    // true when the new value differs from the current one
    boolean changed = _customerId == null ? customerId != null : customerId == null || _customerId.compareTo(customerId) != 0;
    _customerId = customerId;
    handleCustomerIdChange(changed);
    onPropertyChange("CustomerId", _customerId);
    modified();
    // handleCustomerIdChange may have changed RouteKindId, so its behaviours are refreshed only
    // after the customer is applied.
    onPropertyBehaviorChange(getBehaviors("RouteKindId"));
  }

  private void handleCustomerIdChange(boolean changed) throws Exception {
    if (_customerId != null && changed) {
      _customer = Customer.find(_customerId);
      if (_customer != null) {
        _payerId = _customer.getPayerId();
        // A customer without a separate payer pays for itself.
        if (_payerId == null) {
          _payerId = _customerId;
        }
        // The customer's default is read before the order lookup. It is applied only when neither
        // the orders nor an earlier assignment set a payment form.
        Integer defPaymentFormId = Cloner.clone(_customer.getDefPaymentFormId());
        setPaymentFormIdFromOrder();
        if (getPaymentFormId() == null) {
          setPaymentFormId(defPaymentFormId);
        }
        handleRouteKind();
      } else {
        // A customer id that no longer resolves gets payer 0, and the payment form and route kind
        // are left as they were.
        _payerId = 0;
      }
      // The number is regenerated, and _customerChange is notified, before the subclass hook runs.
      // The hook therefore sees the new number.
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
    // Only invoices inherit the payment form from their source orders. _type must be set, and
    // _documentDetails must be non-null whenever order documents exist.
    if (_type.intValue() == DocumentType.Faktura.getValue()) {
      List<Document> orderDocuments = getOrderDocuments();
      if (orderDocuments != null && orderDocuments.size() > 0) {
        for (Document orderDocument : orderDocuments) {
          Integer orderDocumentId = orderDocument.getDocumentId();
          for (DocumentDetail docDetail : _documentDetails) {
            // The conditions are checked left to right, so the order id is only unboxed for
            // details that are not deleted and have a non-zero quantity. Such details must carry
            // an order id.
            if (docDetail.getQuantity().compareTo(BigDecimal.ZERO) != 0
                    && docDetail.getState() != EntityState.Deleted
                    && docDetail.getOrderDocumentId().intValue() == orderDocumentId.intValue()) {
              if (orderDocument.getPaymentFormId() != null) {
                setPaymentFormId(orderDocument.getPaymentFormId());
              }
              // Only the first matching detail of each order counts. Later orders in the list
              // overwrite earlier ones, so the last matching order with a payment form wins.
              break;
            }
          }
        }
      }
    }
  }

  private void handleRouteKind() throws Exception {
    if (_customer != null) {
      // A visit found for the creation date takes precedence over the customer's own route kind.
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

  public void setNumber(String number) throws Exception {
    _number = number;
    onPropertyChange("Number", _number);
    modified();
    // The listener fires only after the change has been published and the entity marked modified.
    if (_numberChange != null) {
      _numberChange.changed();
    }
  }

  public Date getIssueDate() {
    return _issueDate;
  }

}
