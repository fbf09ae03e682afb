/*
 * Business logic for a financial document. It builds a new header with its dates, till, customer
 * and route, and validates that header and its detail rows. It also decides whether the document
 * may be deleted, generates its number, and tells the UI which fields are read-only. Finally, it
 * builds or recalculates detail rows from bills. Every constructor loads the Resources held in
 * res, which the validators and the delete check use for their messages. For a new document,
 * createNewDocument applies defaults and the type, checks the visit through canCreateVisit, and
 * only then fills the header through setHeaderDataForNewDocument.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.TillRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class FinancialDocumentBL extends FinancialDocument {

    /**
     * Stores only the visit date; setHeaderDataForNewDocument later copies it into the issue and
     * create dates, falling back to the current time when it is null.
     */
    public FinancialDocumentBL(Date visitDate)
    {
        super();
        super.setVisitDate(visitDate);
        res = Application.getInstance().getApplication().getResources();
    }

    /**
     * Rebuilds a document from stored values, passing each straight to the base constructor.
     */
    public FinancialDocumentBL(Integer financialDocumentId, Integer companyId, Integer status, Integer customerId,
                               Integer type, Integer number, Integer tillId, String series,
                               Date issueDate, Date createDate, BigDecimal currencyAmount, String comment,
                               Integer userId, Integer routeId, Integer routeKindId, BigDecimal paymentsCurrencyAmount, String invoiceNumber,
                               BigDecimal paymentsAmount, Integer handlingDocumentId,
                               Integer orderRealizationMethod)
    {
        super(financialDocumentId, companyId, status,  customerId,
             type,  number,  tillId,  series,
             issueDate,  createDate,  currencyAmount,  comment,
             userId,  routeId,  routeKindId,  paymentsCurrencyAmount,  invoiceNumber,
             paymentsAmount, handlingDocumentId,  orderRealizationMethod);
        // res must be set here too, because validateDocHeader, validateDocPosition and
        // checkIfCanBeDeleted read messages from it.
        res = Application.getInstance().getApplication().getResources();
    }

    /**
     * Builds a complete header in one step without the canCreateVisit check that createNewDocument
     * performs; issue and create date both come from createDate.
     */
    public FinancialDocumentBL(int customerId, DocumentType documentType, Date createDate, Integer routeId) throws Exception
    {
        super();
        res = Application.getInstance().getApplication().getResources();
        // Defaults are applied first, so the type, dates, till, customer and route set below take
        // precedence over any default for those fields.
        super.setDefaults();
        this.setType(documentType.getValue());
        this.setIssueDate(Cloner.clone(createDate));
        this.setCreateDate(Cloner.clone(createDate));

        int userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
        // The company's default till is used when a company entry is cached; otherwise the user's
        // till is used, where 0 from the repository means none. For example, with no company and 0
        // returned, tillId stays null and validateDocHeader later fails with the till message.
        Company companyEntity = (Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
        if(companyEntity != null) {
            this.setTillId(Cloner.clone(companyEntity.getDefaultTillId()));
        }
        else {
            TillRepository repository = new TillRepository(null);
            int tillId = repository.getTillIdForUser(userId);

            if(tillId != 0) {
                this.setTillId(Cloner.clone(Integer.valueOf(tillId)));
            }
            else {
                this.setTillId(null);
            }
        }
        this.setCustomerId(customerId);
        this.setRouteId(routeId);
    }

    @Override
    public void saveDocument() throws Exception {
        super.saveDocument();
    }

    @Override
    public boolean createNewDocument(int documentType, int routeId) throws Exception {
        super.setDefaults();
        super.setType(documentType);

        // A routeId of -1 or lower keeps whatever route setDefaults left.
        if(routeId > -1) { super.setRouteId(routeId); }

        StringBuffer message = new StringBuffer();
        // canCreateVisit writes its reason into message; on failure that text becomes the document
        // message, and the dates and till are not filled.
        boolean isValid = super.canCreateVisit(super.getVisitDate(), message);

        if(isValid) {
            setHeaderDataForNewDocument();
        }
        else { super.setMessage(message.toString()); }
        return isValid;
    }

    @Override
    public void setHeaderDataForNewDocument() throws LibraryException, Exception
    {
        // Issue and create date are both taken from the visit date, so a missing visit date is
        // first replaced with the current time.
        if(_visitDate == null) { super.setVisitDate(Application.getInstance().getApplication().getCurrentDateTime()); }
        this.setIssueDate(Cloner.clone(getVisitDate()));
        this.setCreateDate(Cloner.clone(getVisitDate()));

        int userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();

        // Same till fallback as the three-argument constructor: company default till, then the
        // user's till, with 0 meaning none.
        Company companyEntity = (Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
        if(companyEntity != null) {
            this.setTillId(Cloner.clone(companyEntity.getDefaultTillId()));
        }
        else {
            TillRepository repository = new TillRepository(null);
            int tillId = repository.getTillIdForUser(userId);

            if(tillId != 0) {
                this.setTillId(Cloner.clone(Integer.valueOf(tillId)));
            }
            else {
                this.setTillId(null);
            }
        }

        // SetNumberEditable runs only after the till and dates are set.
        if(ifNumberEditable())
        {
            SetNumberEditable();
        }
    }

    @Override
    public boolean validateDocHeader() {
        // Checks run in order and stop at the first failure, so only one message is kept; a till
        // of -1 counts as unset just like null.
        if(this.getNumber().length() == 0)
        {
            super.setMessage(res.getString(R.string.FieldNumberLabel));
            return false;
        }
        else if(this.getTillId() == null || this.getTillId().intValue() == -1)
        {
            super.setMessage(res.getString(R.string.FieldTillLabel));
            return false;
        }


        return true;
    }

    @Override
    public boolean validateDocPosition() {
        // Rows marked Deleted stay in the list but do not count. For example, two rows that are
        // both Deleted give count 0, so validation fails.
        int count = 0;
        for(FinancialDocumentDetail detail : this.getDocumentDetailsList())
        {
            if(detail.getState() != EntityState.Deleted)
                count++;
        }

        if(count == 0)
        {
            super.setMessage(res.getString(R.string.FieldCountLabel));
            return false;
        }

        return true;
    }

    @Override
    public void deleteDocument() throws Exception {
        // Deleting only marks the state; nothing changes for a document with status
        // KDocumentNotExists or one that is read-only. The permission check lives in
        // checkIfCanBeDeleted and is not repeated here.
        if (this.getStatus().intValue() != DocumentStatus.KDocumentNotExists.getValue() && (!this.isReadOnly()))
            setState(EntityState.Deleted);
    }

    @Override
    protected void setDataAfterSetCustomer() throws Exception {

    }
    @Override
    protected void setDataAfterSetWarehouse() throws Exception {

    }
    @Override
    public void editDocument() throws Exception {
        if(ifNumberEditable())
        {
            SetNumberEditable();
        }

        this.getBehaviors("TillId");
    }

    private static final String FieldNumberLabel = "Proszę podać numer dokumentu.";
    private static final String FieldTillLabel = "Proszę określić kasę.";
    private static final String FieldCountLabel = "Aby przejść dalej musisz dodać pozycje.";
    private static final String FieldReadOnlyLabel = "Dokument zablokowany. Usuwanie zabronione.";
    /**
     * Android resources used for the localized validation and delete messages; every constructor
     * sets this field.
     */
    private Resources res;

    @Override
    protected void generateDocumentNumber() throws Exception {
        // The number depends on customer, category, type, till and issue date, so the header must
        // be filled before this runs.
        setDocNumber(new DocNumerationRepository(null).getNumber(getCustomer(), DocumentCategory.FinancialDocument, this.getType(), this.getTillId(),
                this.getIssueDate(), null, null));
    }

    @Override
    public boolean checkIfCanBeDeleted() throws LibraryException, Exception {
        // A read-only document is refused before the access-definition lookup; otherwise the
        // delete right for this document type decides, and the repository's reason becomes the
        // message.
        if (isReadOnly())
        {
            setMessage(res.getString(R.string.FieldReadOnlyLabel));
            return false;
        }

        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer outMessage = new StringBuffer();
        boolean canDelete = accessDefinitionRepository.CheckAccessDefinition(DocumentType.getType(getType().intValue()), AccessRange.KUsuwanie, null,
                outMessage);
        if(canDelete)
            return true;
        else {
            this.setMessage(outMessage.toString());
            return false;
        }
    }

    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {
        List<Behavior> behaviorList = null;

        // After creation, CustomerId and TillId are locked. While the document is new, Number is
        // read-only unless ifNumberEditable allows editing.
        if(this.getState() != EntityState.New)
        {
            if(propertyName.equals("CustomerId"))
            {
                behaviorList = new ArrayList<Behavior>();
                Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);

                behaviorList.add(behavior);
            }
            else if(propertyName.equals("TillId"))
            {
                behaviorList = new ArrayList<Behavior>();
                Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);

                behaviorList.add(behavior);
            }
        }
        else
        {
            if(this.getState() == EntityState.New && propertyName.equals("Number"))
            {
                behaviorList = new ArrayList<Behavior>();
                Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);

                if(ifNumberEditable())
                {
                    behavior.setValue(false);
                }
                else
                {
                    behavior.setValue(true);
                }

                behaviorList.add(behavior);
            }
        }
        // RouteKindId is editable only for a new document that has a customer but no route detail.
        // For example, a new document opened from a route visit, which has a route detail, gets it
        // read-only.
        if(propertyName.equals("RouteKindId"))
        {
            behaviorList = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);
            if(this.getState() == EntityState.New && this._customer != null && this._routeDetail == null) {
                behavior.setValue(false);
            }
            else {
                behavior.setValue(true);
            }
            behaviorList.add(behavior);
        }

        // A null list means this class has no rule for the property, so the base class decides.
        if(behaviorList == null)
        {
            return super.getBehaviors(propertyName);
        }
        else
        {
            return new PropertyBehavior(propertyName,behaviorList);
        }
    }

    public FinancialDocument createFinancialDocument(List<Bill> billList, boolean isCreatedFromBillList) throws Exception {
        FinancialDocumentDetail fdDetail;
        for (Bill bill : billList) {
            // Each bill yields one detail row, built with this document's currency symbol and
            // converter.
            fdDetail = new FinancialDocumentDetailBL(this.getCurrencySymbol(),this.getCurrencyConverter()).createDetail(bill, isCreatedFromBillList);
            if(isCreatedFromBillList) {
                // The row takes the outstanding amount, gross minus payments, at 34-digit
                // DECIMAL128 precision. For example, gross 100.00 with 40.00 paid gives 60.00. The
                // currency amount is set the same way only when the currency is not PLN.
                fdDetail.setAmount(bill.getWorthGross().subtract(bill.getWorthPayments(), MathContext.DECIMAL128));
                if(!FinancialDocument.isPLN(this.getCurrencySymbol()))
                {
                    fdDetail.setCurrencyAmount(bill.getCurrencyWorthGross().subtract(bill.getCurrencyWorthPayments(), MathContext.DECIMAL128));
                }
            }
            this.addDetail(fdDetail);
        }
        // Returns this document with the rows added, so the call can be chained.
        return this;
    }

    public void updateFinancialDocument(Bill bill) throws Exception {
        // Totals are rebuilt from zero by summing every row in the list, so they replace any
        // earlier totals rather than adjusting them.
        BigDecimal currencyAmount = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;

        for (FinancialDocumentDetail detail: this.getDocumentDetailsList()) {
            // Rows without a bill id never match but are still summed. A matching row gets the
            // bill's full gross worth, not the outstanding remainder that createFinancialDocument
            // uses, and its currency amount is left unchanged. For example, rows of 60 and 25
            // where the first bill's gross is 100 give an amount total of 125.
            if(detail.getBillId() != null && detail.getBillId().compareTo(bill.getBillId()) == 0) {
                detail.setAmount(Cloner.clone(bill.getWorthGross()));
            }
            amount = amount.add(detail.getAmount(), MathContext.DECIMAL128);
            currencyAmount = currencyAmount.add(detail.getCurrencyAmount(), MathContext.DECIMAL128);
        }
        this.setCurrencyAmount(currencyAmount);
        this.setAmount(amount);
    }
}
