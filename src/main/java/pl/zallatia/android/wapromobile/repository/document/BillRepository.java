/*
 * Reads and writes bills in the dbo_Bill table through one database connector per repository,
 * using SQL templates with @-named parameters. find fetches one bill by identity via
 * bindParameters. Only in a trade or warehouse document context does it also attach the financial
 * documents whose details point at the bill. modify opens a transaction, gives an id-less bill the
 * next id from the Bill user pool, then dispatches on the entity state to insert, update or delete
 * the row. Insert, update and delete also persist the bill's financial documents through
 * modifyFinancialDocument, so the row and its documents commit or roll back together. getBillList,
 * getBillId and countBills are plain read queries.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class BillRepository extends BaseDbEntityRepository<EntityElement>
{

	public BillRepository(RepositoryIdentity repositoryIdentity) throws Exception
    {
        super(repositoryIdentity);
    }
	
    /**
     * Selects the currency columns too, which InsertQuery and UpdateQuery write, so a found bill
     * saved again keeps them.
     */
    private static final String SelectQuery = "SELECT BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId, CustomerId, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter FROM dbo_Bill";

    private static final String InsertQuery = "INSERT INTO dbo_Bill(BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, CustomerId) VALUES(@BillId, @Type, @PayerId, @DocumentId, @Number, @IssueDate, @CreateDate, @PaymentDate, @WorthGross, @WorthPayments, @Paid, @UserId, @CurrencyWorthGross, @CurrencyWorthPayments, @CurrencySymbol, @CurrencyConverter, @CustomerId)";

    /**
     * BillId appears only in the WHERE clause, so an update never changes a bill's id, while every
     * other column is overwritten from the entity; that is why createEntity also reads the
     * currency columns.
     */
    private static final String UpdateQuery = "UPDATE dbo_Bill SET Type=@Type, PayerId=@PayerId, DocumentId=@DocumentId, Number=@Number, IssueDate=@IssueDate, CreateDate=@CreateDate, PaymentDate=@PaymentDate, WorthGross=@WorthGross, WorthPayments=@WorthPayments, Paid=@Paid, UserId=@UserId, CurrencyWorthGross=@CurrencyWorthGross, CurrencyWorthPayments=@CurrencyWorthPayments, CurrencySymbol=@CurrencySymbol, CurrencyConverter=@CurrencyConverter, CustomerId=@CustomerId WHERE BillId=@BillId";

    private static final String DeleteQuery = "DELETE FROM dbo_Bill WHERE BillId=@BillId";

    /**
     * Used by getBillId; nothing here limits the result to one row, and executeScalar yields a
     * single value.
     */
    private static final String SelectQueryBillId = "SELECT BillId FROM dbo_Bill WHERE DocumentId=@DocumentId";

    /**
     * count() yields exactly one row even for an empty table, where the value is 0.
     */
    private static final String CountBillsQuery = "select count(billId) from dbo_Bill";
    
    /**
     * distinct keeps a financial document that has several detail rows for this bill from being
     * loaded more than once.
     */
    private static final String SelectFinancialDocumentQuery = "select distinct FinDocId from dbo_FinancialDocDetail where FinDocId is not null and " +
			"BillId = @BillId ";
    
    private static final String SelectBillList = "Select b.BillId, b.Type, b.PayerId, b.DocumentId, b.Number, b.IssueDate, b.CreateDate, b.PaymentDate, " +
			"b.WorthGross, b.WorthPayments, b.Paid, b.UserId, b.CustomerId, b.CurrencyWorthGross, b.CurrencyWorthPayments, b.CurrencySymbol, b.CurrencyConverter from dbo_Bill b, dbo_Customer c " +
			"where (b.PayerId = c.CustomerId" +  ((ParameterManager.getInteger(ParameterType.ShowPayerBills_ON_OFF, 2) == 2) ? " or b.PayerId = c.PayerId) " : (ParameterManager.getInteger(ParameterType.ShowPayerBills_ON_OFF, 2) == 1) ? " or b.CustomerId = @CustomerId) " : ")") +
			"and b.Type = coalesce( @Type, b.Type) " +
			"and c.CustomerId = @CustomerId";
    
	/**
	 * Obtained once per repository instance during construction and shared by every query here and
	 * by the transaction that modify opens.
	 */
	private IDbConnector _connector = DataBaseManager
			.getInstance(Application.getInstance().getApplication().getApplicationContext())
			.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	
    /**
     * DocumentId, IssueDate, UserId, CustomerId and the currency columns may be NULL in the table
     * and map to null. The other columns are read without a null check.
     */
    private Bill createEntity(IDataReader dataReader) throws Exception
    {
        // Ordinals are looked up again for every row; find passes rows of SelectQuery and
        // getBillList rows of SelectBillList, and both select every column named here.
        int billIdOrdinal = dataReader.getOrdinal("BillId");
        int typeOrdinal = dataReader.getOrdinal("Type");
        int payerIdOrdinal = dataReader.getOrdinal("PayerId");
        int documentIdOrdinal = dataReader.getOrdinal("DocumentId");
        int numberOrdinal = dataReader.getOrdinal("Number");
        int issueDateOrdinal = dataReader.getOrdinal("IssueDate");
        int createDateOrdinal = dataReader.getOrdinal("CreateDate");
        int paymentDateOrdinal = dataReader.getOrdinal("PaymentDate");
        int worthGrossOrdinal = dataReader.getOrdinal("WorthGross");
        int worthPaymentsOrdinal = dataReader.getOrdinal("WorthPayments");
        int paidOrdinal = dataReader.getOrdinal("Paid");
        int userIdOrdinal = dataReader.getOrdinal("UserId");
        int customerIdOrdinal = dataReader.getOrdinal("CustomerId");
        int currencyWorthGrossOrdinal = dataReader.getOrdinal("CurrencyWorthGross");
        int currencyWorthPaymentsOrdinal = dataReader.getOrdinal("CurrencyWorthPayments");
        int currencySymbolOrdinal = dataReader.getOrdinal("CurrencySymbol");
        int currencyConverterOrdinal = dataReader.getOrdinal("CurrencyConverter");

        Integer billIdOutValue = dataReader.getInt32(billIdOrdinal);
        Integer typeOutValue = dataReader.getInt32(typeOrdinal);
        Integer payerIdOutValue = dataReader.getInt32(payerIdOrdinal);
        Integer documentIdOutValue = null;
        if (!dataReader.isDBNull(documentIdOrdinal))
        {
            documentIdOutValue = dataReader.getInt32(documentIdOrdinal);
        }
        String numberOutValue = dataReader.getString(numberOrdinal);
        Date issueDateOutValue = null;
        if (!dataReader.isDBNull(issueDateOrdinal))
        {
            issueDateOutValue = dataReader.getDateTime(issueDateOrdinal);
        }
        Date createDateOutValue = dataReader.getDateTime(createDateOrdinal);
        Date paymentDateOutValue = dataReader.getDateTime(paymentDateOrdinal);

        BigDecimal worthGrossOutValue = dataReader.getReal(worthGrossOrdinal);
        BigDecimal worthPaymentsOutValue = dataReader.getReal(worthPaymentsOrdinal);

        Boolean paidOutValue = dataReader.getBoolean(paidOrdinal);
        Integer userIdOutValue = null;
        if (!dataReader.isDBNull(userIdOrdinal))
        {
            userIdOutValue = dataReader.getInt32(userIdOrdinal);
        }
        Integer customerIdOutValue = null;
        if (!dataReader.isDBNull(customerIdOrdinal))
        {
            customerIdOutValue = dataReader.getInt32(customerIdOrdinal);
        }
        // The bill keeps whatever state the constructor gives it; find sets Unchanged afterwards,
        // while getBillList returns the bills without setting a state.
        Bill bill = new Bill(billIdOutValue, typeOutValue, payerIdOutValue, documentIdOutValue, numberOutValue, issueDateOutValue, createDateOutValue, paymentDateOutValue, worthGrossOutValue, worthPaymentsOutValue, paidOutValue, userIdOutValue, customerIdOutValue);
        // Columns the constructor takes no argument for, which an update writes back.
        bill.setCurrencyWorthGross(dataReader.getReal(currencyWorthGrossOrdinal));
        bill.setCurrencyWorthPayments(dataReader.getReal(currencyWorthPaymentsOrdinal));
        bill.setCurrencySymbol(dataReader.isDBNull(currencySymbolOrdinal) ? null : dataReader.getString(currencySymbolOrdinal));
        bill.setCurrencyConverter(dataReader.getReal(currencyConverterOrdinal));
        return bill;
    }

    /**
     * Builds the seventeen parameters from the bill's getters; insertEntity and updateEntity both
     * use this list, and the BigDecimal amounts are bound with DbType.Text.
     */
    private List<DbParameter> createParams(Bill entity)
    {
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        parameters.add(createParameter("@BillId", DbType.Integer, entity.getBillId()));
        parameters.add(createParameter("@Type", DbType.Integer, entity.getType()));
        parameters.add(createParameter("@PayerId", DbType.Integer, entity.getPayerId()));
        parameters.add(createParameter("@DocumentId", DbType.Integer, entity.getDocumentId()));
        parameters.add(createParameter("@Number", DbType.Text, entity.getNumber()));
        parameters.add(createParameter("@IssueDate", DbType.DateTime, entity.getIssueDate()));
        parameters.add(createParameter("@CreateDate", DbType.DateTime, entity.getCreateDate()));
        parameters.add(createParameter("@PaymentDate", DbType.DateTime, entity.getPaymentDate()));
        parameters.add(createParameter("@WorthGross", DbType.Text, entity.getWorthGross()));
        parameters.add(createParameter("@WorthPayments", DbType.Text, entity.getWorthPayments()));
        parameters.add(createParameter("@Paid", DbType.Boolean, entity.isPaid()));
        parameters.add(createParameter("@UserId", DbType.Integer, entity.getUserId()));
        parameters.add(createParameter("@CurrencyWorthGross", DbType.Text, entity.getCurrencyWorthGross()));
        parameters.add(createParameter("@CurrencyWorthPayments", DbType.Text, entity.getCurrencyWorthPayments()));
        parameters.add(createParameter("@CurrencySymbol", DbType.Text, entity.getCurrencySymbol()));
        parameters.add(createParameter("@CurrencyConverter", DbType.Text, entity.getCurrencyConverter()));
        parameters.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));

        return parameters;
    }
    
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
    	// Without a context, no financial documents are loaded.
    	return find(entityIdentity, DocumentContextType.NoContext);
    }
    
    /**
     * Only the first row of the result is used; when no row matches, entity stays null and is
     * returned as is.
     */
    public EntityElement find(EntityIdentity entityIdentity, DocumentContextType documentContext) throws Exception
    {
        Bill entity = null;
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        
        ArrayList<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        // bindParameters derives the filtered query text from the identity and fills
        // dbParameterList, which must be attached to the query before it runs.
        dbExecuteSingleQuery.setQueryTemplate(bindParameters(SelectQuery, entityIdentity,
                dbParameterList));

        dbExecuteSingleQuery.setParameterList(dbParameterList);

        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        if (dataReader.nextResult())
        {
            entity = createEntity(dataReader);
        }
        dataReader.close();
        
        if (entity != null) {
        	// financial documents are loaded only in a trade or warehouse document context
        	if (documentContext == DocumentContextType.TradeDocument
        			|| documentContext == DocumentContextType.WarehouseDocument) {
        		// Runs before the state is set, so attaching the documents happens while the bill
        		// is still in its constructed state.
        		loadFinancialDocument(entity, documentContext);
        	}
        	
            // Marking the bill Unchanged means passing it straight back to modify writes nothing,
            // since the Unchanged branch only commits.
            entity.setState(EntityState.Unchanged);
        }

        return entity;
    }
    
    /**
     * Collects every financial document linked through a detail row of this bill, each loaded with
     * NoContext, and adds them to the bill in one call at the end.
     */
    private void loadFinancialDocument(Bill bill, DocumentContextType documentContextType) throws Exception {
    	List<FinancialDocument> financialDocuments = new ArrayList<FinancialDocument>();
    	
    	Integer billId = bill.getBillId().intValue();
    	Integer finDocId = null;
    	
    	DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
    	
    	List<DbParameter> dbParameters = new ArrayList<DbParameter>();
    	dbParameters.add(createParameter("@BillId", DbType.Integer, billId));
    	dbExecuteSingleQuery.setQueryTemplate(SelectFinancialDocumentQuery);
    	dbExecuteSingleQuery.setParameterList(dbParameters);
    	
    	IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
    	// A null FinDocId is skipped, though the query already filters those rows out.
    	while (dataReader.nextResult()) {
    		int finDocIdOrdinal = dataReader.getOrdinal("FinDocId");
    		if (dataReader.isDBNull(finDocIdOrdinal))
    			finDocId = null;
    		else
    			finDocId = dataReader.getInt32(finDocIdOrdinal);
    		
    		if (finDocId != null)
    			financialDocuments.add(FinancialDocument.find(finDocId.intValue(), DocumentContextType.NoContext));
    	}
    	dataReader.close();
    	
    	bill.addAllFinancialDocument(financialDocuments);
    }

    /**
     * Wraps the id assignment, the row change and the financial document persistence in one
     * transaction labelled BillRepository/modify; any exception rolls it back and is rethrown
     * unchanged.
     */
    @Override
    public EntityElement modify(EntityElement newEntity) throws Exception
    {
    	EntityElement resultEntity = newEntity;
    	try
        {
    		_connector.beginTransaction("BillRepository/modify");

            Bill bill = (Bill)newEntity;
            // The id is assigned before the state switch, whatever the state, because insertEntity
            // writes it and modifyFinancialDocument copies it into detail rows. Example: if the
            // pool's next id is 57, the bill becomes 57 and the pool is set to 58.
            if (bill.getBillId() == null)
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);

                Integer newPoolId = userPoolRepository.getNextId(UserPoolType.Bill);

                userPoolRepository.setNextId(UserPoolType.Bill, newPoolId + 1);
                bill.setBillId(newPoolId);
            }

            switch (newEntity.getState())
            {
                case New: {
                    resultEntity = insertEntity((Bill)newEntity);
                    break;
                }
                case Deleted: {
                    // deleteEntity returns null, so modify returns null for a deleted bill.
                    resultEntity = deleteEntity((Bill)newEntity);
                    break;
                }
                case Changed: {
                    resultEntity = updateEntity((Bill)newEntity);
                    break;
                }
                // Nothing is written, but the transaction is still committed.
                case Unchanged: {
                    break;
                }
                default: {
                    // Any other state throws, which rolls the transaction back in the catch below.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
                }
            }

            _connector.commitTransaction();

        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }

    	return resultEntity;
    }

    /**
     * Called after the insert or update and before the delete, inside modify's transaction; each
     * financial document attached to the bill is handled here and persisted unless it is skipped.
     */
    private void modifyFinancialDocument(Bill bill) throws Exception {

        for (FinancialDocument financialDocument : bill.getFinancialDocument()) {
            if (bill.getState() == EntityState.Deleted) {
                // A document that was never saved is not persisted for a deleted bill: it is
                // marked Unchanged and skipped.
                if (financialDocument.getState() == EntityState.New) {
                    financialDocument.setState(EntityState.Unchanged);
                    continue;
                }
                // Only details pointing at this bill are deleted, so a shared document keeps other
                // bills' details. Example: a document with details for bills 57 and 60 loses only
                // the 57 detail when bill 57 is deleted, then gets recalculated.
                for (FinancialDocumentDetail financialDocumentDetail : financialDocument.getDocumentDetailsList()) {
                    Integer billId = financialDocumentDetail.getBillId();
                    if (billId != null && billId.compareTo(bill.getBillId()) == 0) {
                        financialDocumentDetail.setState(EntityState.Deleted);
                    }
                }
                // If hasDetails reports none, the document itself is marked Deleted; otherwise
                // calculateValue recomputes it.
                if (!financialDocument.hasDetails()) {
                    financialDocument.setState(EntityState.Deleted);
                } else {
                    financialDocument.calculateValue();
                }
            }
            // Details without a bill id receive this bill's id and document id here, which relies
            // on modify having assigned the id first.
            for (FinancialDocumentDetail fdd : financialDocument.getDocumentDetailsList()) {
                if (fdd.getBillId() == null) {
                    fdd.setBillId(bill.getBillId());
                    fdd.setDocumentId(bill.getDocumentId());
                }
            }

            financialDocument.persist();
        }
    }

    /**
     * The bill row is written before its financial documents, so details given its id are saved
     * after the row exists.
     */
    private EntityElement insertEntity(Bill entity) throws Exception
    {
    	DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
    	dbExecuteSingleQuery.setQueryTemplate(InsertQuery);
    	dbExecuteSingleQuery.setParameterList(createParams(entity));
    	_connector.executeNonQuery(dbExecuteSingleQuery);

        modifyFinancialDocument(entity);
    	
    	entity.setState(EntityState.Unchanged);
    	return entity;
    }
    
    private EntityElement updateEntity(Bill entity) throws Exception
    {
    	DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);
        dbExecuteSingleQuery.setParameterList(createParams(entity));
        _connector.executeNonQuery(dbExecuteSingleQuery);

        modifyFinancialDocument(entity);
        
    	entity.setState(EntityState.Unchanged);
    	return entity;
    }
    
    /**
     * Financial documents are processed first, so details referring to this bill are marked
     * Deleted and persisted before the bill row is removed.
     */
    private EntityElement deleteEntity(Bill currentEntity) throws Exception
    {
        modifyFinancialDocument(currentEntity);

    	DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

    	List<DbParameter> parameters = new ArrayList<DbParameter>();
    	parameters.add(createParameter("@BillId", DbType.Integer, currentEntity.getBillId()));
    	dbExecuteSingleQuery.setParameterList(parameters);

    	dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);
    	_connector.executeNonQuery(dbExecuteSingleQuery);
    	
    	return null;
    }
    
    /**
     * Returns the single value executeScalar yields for the document, cast to Integer.
     */
    public Integer getBillId(int documentId) throws LibraryException
    {
        List<DbParameterSingleValue> dbParameterList = new ArrayList<DbParameterSingleValue>();
        dbParameterList.add(createParameter("@DocumentId", DbType.Integer, documentId));

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectQueryBillId);
        dbExecuteSingleQuery.addParameterListWithValue(dbParameterList);

        return (Integer) _connector.executeScalar(dbExecuteSingleQuery);
    }

    public ArrayList<Bill> getBillList(Integer customerId, BillType type) throws Exception {
    	DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
    	ArrayList<Bill> billList = new ArrayList<Bill>();
    	List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
    	dbParameterList.add(createParameter("@CustomerId", DbType.Integer, customerId));
    	dbParameterList.add(createParameter("@Type", DbType.Integer, type.getValue()));
    	
    	dbExecuteSingleQuery.setQueryTemplate(SelectBillList);
    	dbExecuteSingleQuery.setParameterList(dbParameterList);
    	
    	IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
    	// Every matching row becomes a bill; an empty result gives an empty list.
    	while (dataReader.nextResult()) {
    		Bill bill = createEntity(dataReader);
    		billList.add(bill);
    	}
    	dataReader.close();
    	
    	return billList;
    }
    
    public Integer countBills() throws Exception {
    	DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
    	// Returned only if the reader yields no row; for an empty table the count query yields 0,
    	// and that is returned instead.
    	int counter = 1;
    	
		dbExecuteSingleQuery.setQueryTemplate(CountBillsQuery);
		IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
		
		if (dataReader.nextResult())
			counter = dataReader.getInt32(0);

		dataReader.close();
		return counter;
    }
}
