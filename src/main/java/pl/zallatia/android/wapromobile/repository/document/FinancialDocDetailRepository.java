/*
 * Reads and writes the lines of cash documents in dbo_FinancialDocDetail. Each line ties a
 * FinDocId to a settled bill or document, with an amount and currency data. getEntityList selects
 * rows by an identity, ordered by FinDocDetailId, and createEntity maps each row.
 * loadDocumentDetailCollection then attaches the matching Bill and uses its number as the line
 * title. modify saves one line per transaction and, for a new line with no id, first takes the
 * next id from the user pool; getFinancialDocumentId finds the cash document that settles a given
 * bill.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Pozycje dokumentów kasowych (dbo_FinancialDocDetail): rozliczane rozrachunki i dokumenty.
 */
public class FinancialDocDetailRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select FinDocDetailId, FinDocId, BillId, DocumentId, Amount, CurrencyAmount, CurrencySymbol, CurrencyConverter, CurrencyId from dbo_FinancialDocDetail";
    private static final String InsertQuery = "insert into dbo_FinancialDocDetail (FinDocDetailId, FinDocId, BillId, DocumentId, Amount, CurrencyAmount, CurrencySymbol, CurrencyConverter, CurrencyId) values (@FinDocDetailId, @FinDocId, @BillId, @DocumentId, @Amount, @CurrencyAmount, @CurrencySymbol, @CurrencyConverter, @CurrencyId)";
    private static final String UpdateQuery = "update dbo_FinancialDocDetail set FinDocId = @FinDocId, BillId = @BillId, DocumentId = @DocumentId, Amount = @Amount, CurrencyAmount = @CurrencyAmount, CurrencySymbol = @CurrencySymbol, CurrencyConverter = @CurrencyConverter, CurrencyId = @CurrencyId where FinDocDetailId = @FinDocDetailId";
    private static final String DeleteQuery = "delete from dbo_FinancialDocDetail where FinDocDetailId = @FinDocDetailId";
    /**
     * Takes the highest FinDocId among lines settling the bill, so with several settling documents
     * the highest id wins. Over no rows, max yields a single null row.
     */
    private static final String SelectFinancialDocumentIdQuery = "select max(FinDocId) from dbo_FinancialDocDetail where BillId = @BillId";

    /**
     * Connector to the configured database, fetched once in the constructor and used by every
     * query and transaction here.
     */
    private final IDbConnector _connector;

    public FinancialDocDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Ordinals are looked up by column name, so the mapping does not depend on the column order in
     * SelectQuery.
     */
    private FinancialDocumentDetail createEntity(IDataReader reader) throws Exception {
        int finDocDetailIdOrdinal = reader.getOrdinal("FinDocDetailId");
        int finDocIdOrdinal = reader.getOrdinal("FinDocId");
        int billIdOrdinal = reader.getOrdinal("BillId");
        int documentIdOrdinal = reader.getOrdinal("DocumentId");
        int amountOrdinal = reader.getOrdinal("Amount");
        int currencyAmountOrdinal = reader.getOrdinal("CurrencyAmount");
        int currencySymbolOrdinal = reader.getOrdinal("CurrencySymbol");
        int currencyConverterOrdinal = reader.getOrdinal("CurrencyConverter");
        int currencyIdOrdinal = reader.getOrdinal("CurrencyId");

        // Every column keeps DB null as a Java null, including amounts; there are no zero
        // defaults.
        Integer finDocDetailId = reader.isDBNull(finDocDetailIdOrdinal) ? null : reader.getInt32(finDocDetailIdOrdinal);
        Integer finDocId = reader.isDBNull(finDocIdOrdinal) ? null : reader.getInt32(finDocIdOrdinal);
        Integer billId = reader.isDBNull(billIdOrdinal) ? null : reader.getInt32(billIdOrdinal);
        Integer documentId = reader.isDBNull(documentIdOrdinal) ? null : reader.getInt32(documentIdOrdinal);
        BigDecimal amount = reader.isDBNull(amountOrdinal) ? null : reader.getReal(amountOrdinal);
        BigDecimal currencyAmount = reader.isDBNull(currencyAmountOrdinal) ? null : reader.getReal(currencyAmountOrdinal);
        String currencySymbol = reader.isDBNull(currencySymbolOrdinal) ? null : reader.getString(currencySymbolOrdinal);
        BigDecimal currencyConverter = reader.isDBNull(currencyConverterOrdinal) ? null : reader.getReal(currencyConverterOrdinal);
        Integer currencyId = reader.isDBNull(currencyIdOrdinal) ? null : reader.getInt32(currencyIdOrdinal);

        FinancialDocumentDetail entity = new FinancialDocumentDetail();
        entity.setFinDocDetailId(finDocDetailId);
        entity.setFinDocId(finDocId);
        entity.setBillId(billId);
        entity.setDocumentId(documentId);
        entity.setAmount(amount);
        // PrevAmount starts equal to Amount, recording the amount as it was stored.
        entity.setPrevAmount(amount);
        entity.setCurrencyAmount(currencyAmount);
        entity.setCurrencySymbol(currencySymbol);
        entity.setCurrencyConverter(currencyConverter);
        entity.setCurrencyId(currencyId);
        // Marked Unchanged after all the setters, so modify skips a freshly loaded line until its
        // state is changed.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        // Returns the line with the lowest FinDocDetailId for the identity, or null when there is
        // none.
        List<IEntityElement> entities = getEntityList(identity);
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The order clause is appended to the output of bindParameters, so lines always come back
        // in id order.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by FinDocDetailId");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // One entity per row; the reader is closed once every row has been mapped.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Pozycje dokumentu kasowego z ich rozrachunkami (tytuł pozycji to numer rozrachunku).
     */
    public List<FinancialDocumentDetail> loadDocumentDetailCollection(Integer finDocId, DocumentContextType documentContextType) throws Exception {
        List<FinancialDocumentDetail> details = new ArrayList<>();
        // Only the cash document's id is used as the filter, so every one of its lines is returned
        // in FinDocDetailId order.
        for (IEntityElement element : getEntityList(new EntityIdentity("FinDocId", finDocId))) {
            FinancialDocumentDetail detail = (FinancialDocumentDetail) element;
            // Only lines that settle a bill get a Bill lookup; lines with only a DocumentId keep
            // Bill and title unset.
            if (detail.getBillId() != null) {
                // Bill.find runs once per bill line in the given document context, so a cash
                // document with five bill lines makes five lookups.
                Bill bill = Bill.find(detail.getBillId(), documentContextType);
                detail.setBill(bill);
                // A missing bill is still stored as null on the line, but the title is then left
                // as it was.
                if (bill != null)
                    detail.setTitle(bill.getNumber());
            }
            // State is set again after the Bill and title are attached, so every returned line is
            // Unchanged whatever those setters did.
            detail.setState(EntityState.Unchanged);
            details.add(detail);
        }
        return details;
    }

    /**
     * Identyfikator dokumentu kasowego rozliczającego rozrachunek albo 0, gdy go nie ma.
     */
    public int getFinancialDocumentId(Integer billId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectFinancialDocumentIdQuery);
        List<DbParameter> parameters = new ArrayList<>();
        // The bill id is bound as an Integer parameter to the max query.
        parameters.add(createParameter("@BillId", DbType.Integer, billId));
        query.setParameterList(parameters);
        Object result = _connector.executeScalar(query);
        // A null scalar, meaning no line settles the bill, becomes 0. Otherwise the value is read
        // through Number, so a long 57 or an integer 57 both yield 57.
        return result == null ? 0 : ((Number) result).intValue();
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            // Id allocation and the statement both happen after this begin. A failure anywhere
            // rolls back and rethrows.
            _connector.beginTransaction("FinancialDocDetailRepository/modify");
            FinancialDocumentDetail element = (FinancialDocumentDetail) entity;
            // An id is drawn only for a New line without one; a caller-supplied id is kept.
            if (entity.getState() == EntityState.New && element.getFinDocDetailId() == null) {
                UserPoolRepository poolRepository = new UserPoolRepository(null);
                int id = poolRepository.getNextId(UserPoolType.FinDocDetail);
                poolRepository.setNextId(UserPoolType.FinDocDetail, id + 1);
                element.setFinDocDetailId(id);
            }
            switch (entity.getState()) {
                case New:
                    execute(InsertQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Changed:
                    execute(UpdateQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Deleted:
                    execute(DeleteQuery, element);
                    // A deleted line is returned as null so the caller drops its reference.
                    entity = null;
                    break;
                // No statement runs for an Unchanged line, but the transaction is still committed.
                case Unchanged:
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, FinancialDocumentDetail entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(FinancialDocumentDetail entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@FinDocDetailId", DbType.Integer, entity.getFinDocDetailId()));
        parameters.add(createParameter("@FinDocId", DbType.Integer, entity.getFinDocId()));
        parameters.add(createParameter("@BillId", DbType.Integer, entity.getBillId()));
        parameters.add(createParameter("@DocumentId", DbType.Integer, entity.getDocumentId()));
        // Money and rate values are passed as Text; ids are passed as Integer. The parameter names
        // match every placeholder in the insert, update and delete.
        parameters.add(createParameter("@Amount", DbType.Text, entity.getAmount()));
        parameters.add(createParameter("@CurrencyAmount", DbType.Text, entity.getCurrencyAmount()));
        parameters.add(createParameter("@CurrencySymbol", DbType.Text, entity.getCurrencySymbol()));
        parameters.add(createParameter("@CurrencyConverter", DbType.Text, entity.getCurrencyConverter()));
        parameters.add(createParameter("@CurrencyId", DbType.Integer, entity.getCurrencyId()));
        return parameters;
    }
}
