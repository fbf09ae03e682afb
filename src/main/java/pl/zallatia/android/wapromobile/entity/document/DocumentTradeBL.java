/*
 * Business logic for sale-type trade documents (invoices and receipts) built on Document: it
 * prepares new documents, edits, validates, copies and deletes them, and decides which fields are
 * read-only. createNewDocument runs the visit and blockade checks, then fills header data through
 * doNewTradeDocument and setHeaderDataForNewDocument. saveDocument saves the base document first,
 * then updates warehouse, RO, settlement and order records in that order. copyFrom sets
 * mSourceDocument and doCopy, which setDataAfterSetCustomer reads to decide whether to recalculate
 * positions. isOnlineMode caches its result from the KSeF link repository.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.QRCodeKSeFRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class DocumentTradeBL extends Document {
    
    /**
     * User-facing messages passed to setMessage when validation, editing, deletion or copying is
     * refused, or when an extra cash document is announced.
     */
    private final static String FieldCurrPayAmountLabel = "Warto\u015b\u0107 zaliczki nie mo\u017ce przekracza\u0107 warto\u015bci zam\u00f3wienia. Zaliczka zostanie wyr\u00f3wnana do warto\u015bci zam\u00f3wienia.";
	private final static String FieldIssuePlacLabel = "Prosz\u0119 poda\u0107 miejsce wystawienia dokumentu.";
	private final static String FieldPaidByCashLabel = "Warto\u015b\u0107 wp\u0142at nie mo\u017ce przekracza\u0107 warto\u015bci dokumentu.";
	private final static String FieldWorthGrossLabel = "Nie mo\u017cna wystawi\u0107 paragonu o zerowej warto\u015bci.";
	private final static String FieldNoPermissionCashDocuments = "Wp\u0142ata nie mo\u017ce by\u0107 zarejestrowana poniewa\u017c nie masz przyznanych uprawnie\u0144 " + "do wystawiania dokument\u00F3w kasowych.";
    private final static String MsgDocumentFiscale = "Dokument zosta\u0142 ufiskalniony. Poprawianie zabronione.";
    private final static String MsgAutomaticKp = "Zostanie automatycznie wystawiony nowy dokument kasowy na pozosta\u0142\u0105 do rozliczenia kwot\u0119.";
    private final static String MessageDocumentIsFicaled = "Dokument zosta\u0142 ufiskalniony. Usuwanie zabronione.";
    private final static String TEXT_WITH_DAY = " z dnia ";
    /**
     * Public switch read by rozrachunkiUpdate: when true, the bill is told to create a new KP
     * automatically before the financial document is updated.
     */
    public boolean _automaticCreateNewKP = false;

    /**
     * Document being copied, loaded by copyFrom and kept afterwards, so that
     * setDataAfterSetCustomer can recalculate positions against it.
     */
    private Document mSourceDocument;
    /**
     * True only while copyFrom is running, so setDataAfterSetCustomer skips recalculating
     * positions during the copy itself.
     */
    private boolean doCopy = false;

    public DocumentTradeBL() {
    }

    /**
     * Null means not yet computed; the first isOnlineMode call fills it from the KSeF links, and
     * setOnlineMode overrides it.
     */
    private Boolean isOnlineMode;

    public boolean isOnlineMode() throws Exception {
        if (isOnlineMode == null) {
            QRCodeKSeFRepository ksefRepo = new QRCodeKSeFRepository(null);
            // True only when the document has exactly one KSeF link: no links gives false, one
            // gives true, two or more give false.
            isOnlineMode = !ksefRepo.getLinks(_documentId).isEmpty()
                    && ksefRepo.getLinks(_documentId).size() < 2;
        }
        return isOnlineMode;
    }

    /**
     * Not cached: queries the repository on every call and returns true for one or more links,
     * unlike isOnlineMode.
     */
    public boolean sentToKsef() throws Exception {
        QRCodeKSeFRepository ksefRepo = new QRCodeKSeFRepository(null);
        return !ksefRepo.getLinks(_documentId).isEmpty();
    }

    public void setOnlineMode(boolean onlineMode) {
        isOnlineMode = onlineMode;
    }


	/**
	 * The super call passes null for the base parameters this constructor does not take, then
	 * marks the document as a sale.
	 */
	public DocumentTradeBL(Integer _documentId, Integer _companyId, Integer _branchId, Integer _warehouseId,
                           Integer _customerId, Integer _payerId, Integer _routeKindId, Integer _userId, String _number,
                           Date _issueDate, Date _createDate, String _remarks, Date _sellDate, Date _settlementDate,
                           Integer _docStatusId, Integer _docSubTypeId, Integer _discountModeId,
                           Integer _priceFormId, Integer _discountId, Date _paymentDate, Integer _currencyId,
                           String _issuePlace, Date _visitDate, BigDecimal _worthGross, Integer _paymentFormId,
                           BigDecimal _worthPayments, BigDecimal _currPayAmount, BigDecimal _currPayCurrencyAmount,
                           BigDecimal _printCount, BigDecimal _discount, Integer _paymentTerm, String _contactName,
                           Integer _contactId, Integer _deliveryAddressId, Integer _signatureAssignmentCustomerId,
                           Integer _signatureId, String _signedNote, Integer _orgDocTypeId, Integer _orgInvoiceId,
                           Integer _reasonId, Integer _docSourceId, Integer _docStatusSubTypeId, Integer numberTypeId,
                           Integer _docStatusSubTypeValue, Integer _extDataId, Integer _extId,
                           Boolean isOnlineMode) {
		super(_documentId, _companyId, _branchId, _warehouseId, _customerId, _payerId, _routeKindId, _userId, _number,
                _issueDate, _createDate, _remarks, _sellDate, _settlementDate, _docStatusId, _docSubTypeId,
                _discountModeId, _priceFormId, _discountId, _paymentDate, _currencyId, _issuePlace, _visitDate,
                _worthGross, _paymentFormId, _worthPayments, _currPayAmount, _currPayCurrencyAmount, _printCount,
                _discount, _paymentTerm, _contactName, _contactId, _deliveryAddressId, _signatureAssignmentCustomerId,
                _signatureId, _signedNote, _orgDocTypeId, _orgInvoiceId, _reasonId, _docSourceId, _docStatusSubTypeId,
                null, null, numberTypeId, _docStatusSubTypeValue, _extDataId, _extId, null,
                isOnlineMode);

		setTradeOperationType(TradeOperationType.Sale); /// Document is a sale
	}
	
	/**
	 * Keeps the visit date, which createNewDocument later uses for the visit and blockade checks
	 * and setHeaderDataForNewDocument copies into the header dates.
	 */
	public DocumentTradeBL(Date _visitDate) {
		setVisitDate(_visitDate);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return ((DocumentTradeBL) super.clone());
	}
	


	/**
	 * orderList must not be null, since its size is read. Orders are connected to tradeDocument,
	 * which may be a different object than this one, and only when the first list element is an
	 * order document.
	 */
	@Override
	public boolean createNewDocument(int operationType, Integer customerId, boolean customerEnable, Integer routeId, List<Document> orderList, Document tradeDocument) throws Exception {

		boolean returnValue = false;		
		setDefaults();
		setType(operationType);
		if((orderList.size() > 0)
			&& (orderList.get(0) instanceof DocumentOrderBL)
			&& (tradeDocument instanceof DocumentTradeBL))
		{
			DocumentTradeBL tradeDoc = (DocumentTradeBL)tradeDocument;
			tradeDoc.connectOrderDocuments(orderList, null);
		}

		if (customerId != null) {
			setCustomerId(customerId);
		}
		setHasCustomerContext(customerEnable);
		setRouteId(routeId);
		
		StringBuffer msg_err = new StringBuffer();
		// canCreateVisit gates every branch; msg_err gathers the reasons from all checks and
		// becomes the document message whenever one fails.
		boolean _bool = canCreateVisit(getVisitDate(), msg_err);
		if(_bool){
			// Invoices take the default price form, receipts always use gross prices (KBrutto),
			// and any other type returns true without setting header data.
			if (operationType == DocumentType.Faktura.getValue()) {
				// The && short-circuits, so the payer blockade is checked only after the customer
				// blockade passes.
				if(checkCustomerBlockade(getVisitDate(), msg_err) && checkPayerBlockade(msg_err)){
				    setPriceForm(readDefaultPriceForm().getValue());
				    setTradeOperationType(TradeOperationType.Sale);
				returnValue = doNewTradeDocument();
				}else{
					setMessage(msg_err.toString());
				}
			}
			else
			if (operationType == DocumentType.Paragon.getValue()) 
			{
				if (checkCustomerBlockade(getVisitDate(), msg_err) && checkPayerBlockade(msg_err)) {
				    setPriceForm(PriceForm.KBrutto.getValue());
				    setTradeOperationType(TradeOperationType.Sale);
				    returnValue = doNewTradeDocument();
				} else {
					setMessage(msg_err.toString());
				}
				
			}
			else
			{
				returnValue = true;
			}
		}else{
			setMessage(msg_err.toString());
		}
		return returnValue;
	}

	/**
	 * Always returns true; failures in setHeaderDataForNewDocument surface only as exceptions.
	 */
	private boolean doNewTradeDocument() throws Exception
	{		 
		 setHeaderDataForNewDocument();
		 return true;
	}
	@Override
	public void setHeaderDataForNewDocument() throws Exception
	{
		 setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());

		 // A missing visit date becomes the current date and time, so the issue, create and sell
		 // dates below are never set from null.
		 if(getVisitDate() == null) {
			 setVisitDate( Application.getInstance().getApplication().getCurrentDateTime() );
		 }

		 setIssueDate(Cloner.<Date>clone(getVisitDate())); 
		 setCreateDate(Cloner.<Date>clone(getVisitDate()));									
		 setSellDate(Cloner.<Date>clone(getVisitDate()));	
		 if(this.getType()==DocumentType.Faktura.getValue() || getType()==DocumentType.Paragon.getValue() ){

			 // The SettlementOfPackagings parameter, with 2 used when it is absent, decides RO
			 // creation: 1 turns it on, 3 turns it off, and any other value leaves the current
			 // setting unchanged.
			 if(ParameterManager.getInteger(ParameterType.SettlementOfPackagings, 2) == 1)
                 setCreateRO(true);
			 else if(ParameterManager.getInteger(ParameterType.SettlementOfPackagings, 2) == 3)
                 setCreateRO(false);
		 }

		DocNumerationDefRepository docDefRep = new DocNumerationDefRepository(null);
		 // The number becomes editable only when the numbering definition for this trade document
		 // type allows it.
		 if (docDefRep.IsNumberEditable(DocumentCategory.TradeDocument, this.getType(), 0))
		  	 setNumberEditable();
	}

	/**
	 * Counts invoices and receipts as fiscalised once they have been printed at least once (print
	 * count above zero); deletion and editing are refused for them.
	 */
	public boolean ufiskalniono()  {

		return 
			 ((getType() == DocumentType.Paragon.getValue()) || 
			  (getType() == DocumentType.Faktura.getValue())) && 
			  (getPrintCount() > 0);
	}

    /**
     * Sprawdza, czy dany dokument mozna usunac
     * @return - informacja o tym czy dokument mozna usunac
     */
    @Override
    public boolean checkIfCanBeDeleted() throws Exception {
    	
    	// The base check runs first, and the fiscal check is added only when the base allows
    	// deletion, so a base refusal keeps its own message.
    	boolean checkResult = super.checkIfCanBeDeleted();
    	
    	if(checkResult){
    		/// Check if document is fiscal
    		if(ufiskalniono()){
                setMessage(MessageDocumentIsFicaled);
                return false;
              }
    	}

    	return checkResult;
    }

	@Override
	public boolean saveDocument() throws Exception {
		// Related records are managed only after the base save succeeds. The toast is posted to
		// the main looper with a 2500 ms delay, so saving may run on a background thread while the
		// notice still appears on the UI thread.
		final boolean result = super.saveDocument();	
		if(result) {
			manageWarehouseDocuments();
		        boolean tworzonyRO = manageRODocuments();
			rozrachunkiUpdate();
			manageOrderDocuments();
			if(tworzonyRO){
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(() -> {
					Toast t = Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), "Dokument RO zosta\u0142 utworzony", Toast.LENGTH_LONG);
					t.show();
				},2500);
			}
		}
		
		return result;
	}
	
	/**
	 * For each connected order, searches this document for a non-deleted detail with non-zero
	 * quantity that points at the order. For example, an order whose only linked detail has
	 * quantity 3 is marked realized, while one whose linked details are all deleted or zero goes
	 * back to unrealized. Orders already carrying another status count as used but keep that
	 * status.
	 */
	private void manageOrderDocuments() throws Exception{
		List<Document> relatedOrderDocuments = getOrderDocuments();
		if (relatedOrderDocuments != null && relatedOrderDocuments.size() > 0) {
			for (Document order : relatedOrderDocuments) {
				Integer relatedOrderId = order.getDocumentId();
				boolean orderHasPositions = false;
				// The break after the first matching detail means each order's status and payment
				// form are set at most once per save.
				for (DocumentDetail currentDocumentDetail : _documentDetails) {
					if (currentDocumentDetail.getQuantity().compareTo(BigDecimal.ZERO) != 0 && !(currentDocumentDetail.getState() == EntityState.Deleted)
							&& currentDocumentDetail.getOrderDocumentId().intValue() == relatedOrderId.intValue()) {
						// zmiana statusu zamowienia tylko jesli jest niezrealizowane
						if(order.getDocStatusExtId() == null || order.getDocStatusExtId().intValue() == UnrealizedExtStatus) {
							order.setRemarks("Realizacja w systemie WAPRO Mobile na faktur\u0119 " + getNumber());
							order.setDocStatusExtId(RealizedExtStatus);
							order.setState(EntityState.Changed);

							// jeśli z zamówienia jest przypisana forma płatności, to też przypisz
							if(order.getPaymentFormId() != null)
								setPaymentFormId(order.getPaymentFormId());
						}
						orderHasPositions = true;
						break;
					}
				}
				// zamowienie bez pozycji na dokumencie wraca do statusu niezrealizowanego
				if(orderHasPositions == false){
					order.setDocStatusExtId(UnrealizedExtStatus);
					order.setState(EntityState.Changed);
				}
			}
		}
	}
	
	/**
	 * Invoices only. The inner loop stops at the first matching detail, but the outer loop
	 * continues, so when several orders match, the last one with a payment form decides.
	 */
	private void setPaymentFormIdFromOrder() throws Exception{
		if (this.getType() == DocumentType.Faktura.getValue()) {
			List<Document> relatedOrderDocuments = getOrderDocuments();
			if (relatedOrderDocuments != null && relatedOrderDocuments.size() > 0) {
			    for (Document order : relatedOrderDocuments) {
				Integer relatedOrderId = order.getDocumentId();
				for (DocumentDetail currentDocumentDetail : _documentDetails) {
				    if (currentDocumentDetail.getQuantity().compareTo(BigDecimal.ZERO) != 0 && !(currentDocumentDetail.getState() == EntityState.Deleted)
					    && currentDocumentDetail.getOrderDocumentId().intValue() == relatedOrderId.intValue()) {
					if(order.getPaymentFormId() != null)
					    setPaymentFormId(order.getPaymentFormId());
					
					break;
				    }
				}
			    }
			}
		}
	}
	
	@Override
	protected void generateDocumentNumber() throws Exception{
		DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);

                // The customer is loaded on demand so numbering can use it even when setCustomerId
                // has not yet loaded it.
                if(_customer == null)
                	_customer = Customer.find(getCustomerId());

		// The warehouse passed to numbering is the report warehouse of the first user record, and
		// the number is dated by the visit date.
		User user = User.findFirst();
		DocumentNumber docNumber = 
			docNumerationRepository.getNumber(_customer, DocumentCategory.TradeDocument, getType(),
				user.getReportWarehouseId(), getVisitDate(), null, null);
		setDocNumber(docNumber);
	}
	
    /**
     * Odczytuje zachowania dla danego pola na podstawie obecnego stanu dokumentu
     * @param propertyName - pole obiektu
     * @return zwraca zachowanie
     */
    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception
    {
        // Stays null unless a rule below applies, in which case the base class decides.
        List<Behavior> behaviors = null;
    	
        
        // Once a document is saved (state not New), the customer and the current payment are
        // locked.
        if ((this.getState() != EntityState.New)) {
            if (propertyName.equals("CustomerId")){
                behaviors = new ArrayList<Behavior>();
                Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);
                behaviors.add(behavior);
            }else if (propertyName.equals("CurrentPayAmount")) {
        	behaviors = new ArrayList<Behavior>();
                Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);
                behaviors.add(behavior);
            }
        }else{
            // On a new document the payment amounts are read-only exactly when the payment form
            // equals the cash payment parameter and the term is 0. For example, cash with term 0
            // gives read-only true, while cash with term 14 or any other form leaves them
            // editable.
            if ((propertyName.equals("CurrentPayAmount") || propertyName.equals("CurrentPayCurrencyAmount"))) {
                	behaviors = new ArrayList<Behavior>();
	                Behavior behavior = new Behavior();
	                behavior.setBehaviorType(BehaviorType.ReadOnly);
	                
	                Integer paymentCashId = ParameterManager.getInteger(ParameterType.CashPaymentId);
	                Integer paymentFormId = getPaymentFormId();
	                Integer paymentTerm = getPaymentTerm();
	
	                behavior.setValue((paymentFormId != null && paymentFormId.compareTo(paymentCashId) == 0)
		                && (paymentTerm != null && paymentTerm.compareTo(0) == 0));
	                behaviors.add(behavior);           	
            }
        }

        
        // Applies in every state and replaces any earlier result: the route kind is editable only
        // on a new document whose customer object is loaded.
        if (propertyName.equals("RouteKindId")){
            behaviors = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);
            behavior.setValue(!(this.getState() == EntityState.New && _customer != null));
            behaviors.add(behavior);
        }

        if (behaviors == null) {
            return super.getBehaviors(propertyName);
        }else{
            return new PropertyBehavior(propertyName, behaviors);
        }
    }

    /**
     * Usuwa dokument
     */
    @Override
    public void deleteDocument() throws Exception {
    	// Only marks the entity as Deleted. Nothing happens for a document that does not exist yet
    	// or is read-only.
    	if (this.getStatus() != DocumentStatus.KDocumentNotExists.getValue() && !isReadOnly()){
   		    this.setState(EntityState.Deleted);
		}
    }
    

    @Override
	public boolean validateDocHeader() {

    	// Each check runs only while the previous ones passed, so the message shown is the first
    	// failure. If an exception is handled below, the method returns whatever retValue held at
    	// that moment.
    	boolean retValue = false;

		try {
			
			retValue = super.validateDocHeader();
			
			// A null issue place passes this check. An empty one is rejected unless
			// DefaultInvoicePlaceFromCustomer is -1; a missing parameter also rejects it.
			if(retValue && getIssuePlace() != null && 
				(getIssuePlace().length() == 0)){
				
				Integer parValue = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
	     		if((parValue == null) || (parValue != null && parValue != -1)){
				     setMessage(FieldIssuePlacLabel);
				     retValue = false;
				}	     		
			}
			
			// Recording a positive payment requires permission to add KP cash documents; the check
			// is asked not to show its own message.
			if(retValue && (getCurrentPayAmount().doubleValue() > 0.0d)){
				
				boolean fromPermissions = (new AccessDefinitionRepository(null)).CheckAccessDefinition(DocumentType.Kp, AccessRange.KDodawanie, AccessMsg.KAccessMsgDontShow , null);
				if(!fromPermissions){
					setMessage(FieldNoPermissionCashDocuments);
					retValue = false;
				}
			}
			
			if(retValue){
				if(!isPaidByCash()){									
					// Unless the document is paid by cash, earlier payments plus the current
					// payment may not exceed the gross worth by 0.01 or more. For example, 50 plus
					// 60 against a gross worth of 100 leaves 10, so the header fails.
					if(SysUtils.zaokr(SysUtils.zaokr(getWorthPayments().doubleValue() + getCurrentPayAmount().doubleValue(),2) - getWorthGross().doubleValue(),2) >= 0.01d){ 		
						setMessage(FieldPaidByCashLabel);
						retValue = false;
					}
				}				
			}
			
			
		   // A receipt must be worth at least 0.01 gross.
		   if(retValue && (getType() == DocumentType.Paragon.getValue() && getWorthGross().doubleValue() < 0.01d)) {

				setMessage(FieldWorthGrossLabel);
				retValue = false;
			}
			  

			if (retValue) {
				StringBuffer strBuff = new StringBuffer();

                                // Here the blockades are checked against the create date, while
                                // createNewDocument uses the visit date.
                                if (this.checkCustomerBlockade(getCreateDate(), strBuff) && this.checkPayerBlockade(strBuff)) {
					retValue = true;
				} else {
					setMessage(strBuff.toString());
					retValue = false;
				}

			}

		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}

		return retValue;
	}

    @Override
    public boolean editDocument() throws Exception {

    	boolean retValue = false;

    	// A fiscalised document cannot be edited; the method then returns false with the message
    	// set.
    	if (ufiskalniono()) {

    		setMessage(MsgDocumentFiscale);

    	} else {
    				
    		// Editing starts with no pending payment and re-marks the document as a sale.
    		setCurrentPayAmount(new BigDecimal("0.0"));
    		setTradeOperationType(TradeOperationType.Sale);
    		
    		PropertyBehavior customerIdProperty = this.getBehaviors("CustomerId");
    		    		
    		DocNumerationDefRepository docDefRep = new DocNumerationDefRepository(null);
            // Read-only documents never get an editable number, even if the numbering definition
            // allows it.
            if (!isReadOnly() && docDefRep.IsNumberEditable(DocumentCategory.TradeDocument, this.getType(), 0))
                setNumberEditable();
    		
    		retValue = true;
    	}

    	return retValue;
    }
    
    @Override
	protected void setDataAfterSetCustomer() throws Exception
    {
    	
    	/// Set data if such customer exists
    	if(_customer != null){
    		
	    	// During a copy the discount taken from the source document is kept instead of the
	    	// customer's default.
	    	if(!isCopyDocument())
	    	{
		    	this.setDiscount(Cloner.<BigDecimal>clone(_customer.getDefDiscount()));
	    	}
    	
    		String issuePlace = null;
			// DefaultInvoicePlaceFromCustomer chooses the issue place: 0 takes the city of the
			// first company dictionary entry, 1 the customer's city, and any other value or no
			// parameter clears it.
			Integer parValue = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
			if (parValue != null){
				switch (parValue) {
					case 0: 
						Company _com = CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
				    	issuePlace = Cloner.clone(_com.getCity());
						break;
					case 1: 
						issuePlace = Cloner.clone(_customer.getCity()); 
						break;
					default: 
						issuePlace = null;
						break;
				};
			}
			this.setIssuePlace(issuePlace);
    		
            // The contact is replaced only when the customer has a default contact; otherwise the
            // current contact stays.
            CustomerContact defaultContact = CustomerContact.GetFirstDefaultContact(_customer.getCustomerId());
            if(defaultContact != null){
                this.setContactId(Cloner.<Integer> clone(defaultContact.getContactId()));
            }
            
            // Receipts always use the cash payment form parameter, ignoring customer and order
            // settings.
            if(this.getType() == DocumentType.Paragon.getValue())
            {
            	setPaymentFormId(Cloner.clone(ParameterManager.getInteger(ParameterType.CashPaymentId)));           
            }
            else
            {
            	Integer paymentFormIdFromCustomer = Cloner.clone(_customer.getDefPaymentFormId());
            	// The order's payment form is applied first, and the customer's default fills in
            	// only if no form is set. The customer's payment term is still applied whenever
            	// their default form is positive, even if the order's form was kept.
            	setPaymentFormIdFromOrder();
            	if (paymentFormIdFromCustomer != null && paymentFormIdFromCustomer.compareTo(0) > 0) {
            		if (this.getPaymentFormId() == null) {
            			this.setPaymentFormId(paymentFormIdFromCustomer);
            		}
            		this.setPaymentTerm(Cloner.clone(_customer.getTermReceivables()));
            	}
            }
            
            if(isCopyDocument())
            {
            	// Positions are recalculated against the source document only outside copyFrom and
            	// only when details exist.
            	if (!doCopy && _documentDetails != null && _documentDetails.size() > 0) {
            		recalculatePosition(mSourceDocument);
            	}            
            }
    	}
    }
    
    @Override
	protected void manageTradeDocument() {
	}
    
	/**
	 * Builds the bill for this document. For a new document with a positive current payment, the
	 * bill's own current amount is added as a payment. For an existing cash-paid document, any
	 * outstanding amount of at least 0.01 either way, including a negative one, becomes the
	 * current payment. The result is passed to updateFinancialDocument with the route and stored
	 * on this document.
	 */
	public void rozrachunkiUpdate() throws Exception {
		BillBL billBL = new BillBL(this);
                DocumentStatus status = DocumentStatus.getType(getStatus());
		if(status == DocumentStatus.KDocumentNotExists) {
			if(getCurrentPayAmount().doubleValue() > 0.0d) {
				BigDecimal currentPayAmount = Cloner.<BigDecimal>clone(billBL.getBill().getCurrPayAmount());
			    billBL.getBill().AddPayment(currentPayAmount);
			}
		} else {
			if (isPaidByCash()) {
				double value = SysUtils.zaokr(billBL.getBill().WorthToPay(), 2);
				if (Math.abs(value) >= 0.01d) {
					BigDecimal amount = BigDecimal.valueOf(value);
					billBL.getBill().setCurrPayAmount(amount);
				}
			}
		}
		
		if (this._automaticCreateNewKP) {
			billBL.getBill().setAutomaticCreateNewKP();
		}		
		
		billBL.updateFinancialDocument(status, _routeId);
		this.setBill(billBL.getBill());
	}

	@Override
	protected void setDataAfterSetWarehouse()
    {					
    }

	/**
	 * Asks only for existing cash-paid documents. With exactly one KP it returns false. With none
	 * it returns true if the gross worth is positive. With any other count it returns true and
	 * announces an automatic KP if at least 0.01 is still outstanding.
	 */
	@Override
	public boolean askExtraQuestion() throws Exception {

		// pytanie tylko dla istniejacego dokumentu placonego gotowka, ktory nie ma pojedynczego dokumentu KP
		DocumentStatus status = DocumentStatus.getType(getStatus());
		if(status != DocumentStatus.KDocumentNotExists)
		{
			boolean isPaidByCash = isPaidByCash();
			if(isPaidByCash == true)
			{
				BillBL billBL = new BillBL(this);
				int cashDocNumber = billBL.getFinancialDocumentsCount(DocumentType.Kp);
				if(1 == cashDocNumber)
				{
					return false;
				}
				else if(cashDocNumber == 0)
				{
                    if (this.getWorthGross().doubleValue() > 0.0d) {
                        return true;
                    } 
				}
				else if(Math.abs(SysUtils.zaokr(billBL.getBill().WorthToPay(), 2)) >= 0.01d) // kiedy przy powiązanym rozliczeniu placowym dokument istnieje i aplikacja chce jeszcze dopisac kp to obsluga tego zeby nie blokowac
				{
                    setMessage(MsgAutomaticKp);
                    return true;
				}
				
			}
		}
		
		return false;
	}

    public void connectWarehouseDocuments(List<Document> list) throws Exception{

        // Each warehouse document is linked through a one-element list. Its details are marked
        // Changed and added to this document, so they are saved with it.
        for(Document doc : list){

            List<Document> wzList = new ArrayList<Document>();
            wzList.add(doc);

            this.addAllWarehouseDocuments(wzList);
            for(DocumentDetail detail : doc.getDocumentDetailsList()) {

                detail.setState(EntityState.Changed);
                this.addDetail(detail);
            }
        }
    }

    /**
     * Loads any document in the trade document context; the result is typed as Document.
     */
    public static Document find(int documentId) throws Exception{

        return Document.find(documentId, DocumentContextType.TradeDocument);
    }

	@Override
	public boolean copyFrom(Integer documentId) throws Exception {
		
		boolean retValue = true;
		doCopy = true;
		mSourceDocument = Document.find(documentId, DocumentContextType.TradeDocument);
		
		AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
		
		StringBuffer msgErr = new StringBuffer();
		// Copying requires permission to add documents of the source's type; otherwise the
		// permission message is set and nothing is copied.
		boolean fromPermissions = accessDefinitionRepository.CheckAccessDefinition(DocumentType.getType(mSourceDocument.getType()), AccessRange.KDodawanie, null , msgErr);
		if(fromPermissions){
			
			this.setCreateDate(new Date());
			this.setType(mSourceDocument.getType());
			this.setSubType(mSourceDocument.getSubType());
			this.setDiscountMode(Cloner.<Integer>clone(mSourceDocument.getDiscountMode()));
			this.setCustomerId(Cloner.<Integer>clone(mSourceDocument.getCustomerId()));
			this.setDiscount(Cloner.<BigDecimal>clone(mSourceDocument.getDiscount()));
			this.setPriceForm(Cloner.<Integer>clone(mSourceDocument.getPriceForm()));
            
	            if(mSourceDocument.getDocumentDetailsList() != null){
	            	
				// Existing details are cleared before copying. If a product is missing from
				// ProductWarehouse, the whole copy fails and no details are added, leaving the
				// list empty.
				this.clearDocumentDetailsList();            
				
	            	List<DocumentDetail> detList = new ArrayList<DocumentDetail>();
	            
				boolean isDetailLocked = false;

				for(DocumentDetail detail : mSourceDocument.getDocumentDetailsList()) {
					ProductWarehouse prodWh = ProductWarehouse.find(detail.getProductUniqueId());
					if(prodWh != null) {
						DocumentTradeDetail tradeDetail = new DocumentTradeDetail(detail.getProductUniqueId(), null);
						
						tradeDetail.initialize(this, getVisitDate(), false);
						tradeDetail.setUnitId(Cloner.<Integer>clone(detail.getUnitId()));
						tradeDetail.setUserQuantity(Cloner.<BigDecimal>clone(detail.getUserQuantity()));
						
						// Only the price matching the copied price form is carried over: the net
						// price for KNetto, otherwise the gross price.
						if (this.getPriceForm() == PriceForm.KNetto.getValue())
						{
			            	/// Set net price 
							tradeDetail.setNetPrice(Cloner.<BigDecimal>clone(detail.getNetPrice()));
						} 
						else
						{ 
			            	/// Set gross price 
							tradeDetail.setGrossPrice(Cloner.<BigDecimal> clone(detail.getGrossPrice()));
						}
						tradeDetail.setDiscountForCopyDoc(Cloner.<BigDecimal>clone(detail.getDiscount()));
						// Products under a warehouse lock are left out, and a single toast after
						// the loop reports that some were skipped.
						if(!tradeDetail.getProductWarehouse().getProduct().getWarehouseLock())
						{
							detList.add(tradeDetail);
						}
						else
						{
							isDetailLocked = true;
						}
					} else {
						retValue = false;
						setMessage("Ten dokument nie mo\u017ce by\u0107 skopiowany.");						
						break;
					}
					
				}
				if(retValue)
				{
					this.addAllDetails(detList);
				}
				
	            if(isDetailLocked) {
					Toast error = Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), "Pomini\u0119to zablokowane artyku\u0142y.", Toast.LENGTH_LONG);
	            	error.show();
	            }
	            
	        }
		} else {
			setMessage(msgErr.toString());
			retValue = false;
		}
		
		doCopy = false;
        return retValue;
	}
	
		/**
		 * Builds one entry per warehouse document: number, TEXT_WITH_DAY, issue date, then the
		 * warehouse name after a comma when the dictionary has one, ending with a semicolon and a
		 * space. It returns an empty string when there are no warehouse documents.
		 */
		public String getWarehouseDocumentsDescription(){
		List<Document> wzList = this.getWarehouseDocuments();
		
		String description = "";
		
		if(wzList != null){
			for(Document doc : wzList){
				
				Warehouse wh = CachedDictionaryManager.getInstance().<Warehouse>getDictionaryElement(EntityType.Warehouse, doc.getWarehouseId());
				
                description += doc.getNumber() + TEXT_WITH_DAY + Conversion.DateToStr(doc.getIssueDate()) +
                        ((wh == null || wh.getName() == null) ? "" :", " + wh.getName()) +
                        "; ";
            }
		}
		return description;
	}

    /**
     * The delivery address and signature assignment accessors read and write the inherited fields
     * directly.
     */
    @Override
    public Integer getDeliveryAddressId() {
        return _deliveryAddressId;
    }

    @Override
    public void setDeliveryAddressId(Integer deliveryAddressId) {
        _deliveryAddressId = deliveryAddressId;
    }

    @Override
    public Integer getSignatureAssignmentCustomerId() {
        return _signatureAssignmentCustomerId;
    }

    @Override
    public void setSignatureAssignmentCustomerId(Integer signatureAssignmentCustomerId) {
        _signatureAssignmentCustomerId = signatureAssignmentCustomerId;
    }

    /**
     * Formats the issue date as year-month-day with zero padding; returns an empty string when
     * there is no issue date.
     */
    public String getFormattedDate() {
        if (getIssueDate()==null) return "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(getIssueDate());
    }
    
    private String _hash;

    public String getHash() {
        return _hash;
    }
    
    private String _signedHash;

    public String getSignedHash() {
        return _signedHash;
    }
    
}
