/*
 * Reads and writes a document's per-tax-rate summary rows in dbo_DocumentTax, where each row is
 * keyed by the pair DocumentId and TaxCode. getEntityList builds a select from the inherited
 * bindParameters, orders it by TaxCode and maps each row through createEntity into an Unchanged
 * DocumentTax. find and loadDocumentTaxCollection both go through getEntityList. modify picks an
 * insert, update or delete from the entity's state and runs it in its own transaction, with values
 * from createParams. Every statement uses the one connector fetched in the constructor.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.document.Document;

/**
 * Podsumowanie dokumentu według stawek VAT (dbo_DocumentTax).
 */
public class DocumentTaxRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit from dbo_DocumentTax";
    private static final String InsertQuery = "insert into dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthTax, WorthGross, IsDeposit, WorthNetDeposit, WorthGrossDeposit) values (@DocumentId, @TaxCode, @TaxValue, @WorthNet, @WorthTax, @WorthGross, @IsDeposit, @WorthNetDeposit, @WorthGrossDeposit)";
    /**
     * Rows are matched on DocumentId and TaxCode together, so an update never changes either key
     * column. Moving a row to another tax code takes a delete followed by an insert.
     */
    private static final String UpdateQuery = "update dbo_DocumentTax set TaxValue = @TaxValue, WorthNet = @WorthNet, WorthTax = @WorthTax, WorthGross = @WorthGross, IsDeposit = @IsDeposit, WorthNetDeposit = @WorthNetDeposit, WorthGrossDeposit = @WorthGrossDeposit where DocumentId = @DocumentId and TaxCode = @TaxCode";
    private static final String DeleteQuery = "delete from dbo_DocumentTax where DocumentId = @DocumentId and TaxCode = @TaxCode";

    /**
     * Connector to the database named by Configuration. It is fetched once per repository instance
     * and shared by every query and transaction in this class.
     */
    private final IDbConnector _connector;

    public DocumentTaxRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        // Resolves the connector through the application context. Any failure on the way
        // propagates out of the constructor, so no repository is created without a connector.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Column positions are looked up by name, so the mapping does not depend on the column order
     * in SelectQuery.
     */
    private DocumentTax createEntity(IDataReader reader) throws Exception {
        int documentIdOrdinal = reader.getOrdinal("DocumentId");
        int taxCodeOrdinal = reader.getOrdinal("TaxCode");
        int taxValueOrdinal = reader.getOrdinal("TaxValue");
        int worthNetOrdinal = reader.getOrdinal("WorthNet");
        int worthTaxOrdinal = reader.getOrdinal("WorthTax");
        int worthGrossOrdinal = reader.getOrdinal("WorthGross");
        int isDepositOrdinal = reader.getOrdinal("IsDeposit");
        int worthNetDepositOrdinal = reader.getOrdinal("WorthNetDeposit");
        int worthGrossDepositOrdinal = reader.getOrdinal("WorthGrossDeposit");

        // Each column is read only when it is not DB null. A null column becomes a null field
        // rather than zero or false.
        Integer documentId = reader.isDBNull(documentIdOrdinal) ? null : reader.getInt32(documentIdOrdinal);
        String taxCode = reader.isDBNull(taxCodeOrdinal) ? null : reader.getString(taxCodeOrdinal);
        BigDecimal taxValue = reader.isDBNull(taxValueOrdinal) ? null : reader.getReal(taxValueOrdinal);
        BigDecimal worthNet = reader.isDBNull(worthNetOrdinal) ? null : reader.getReal(worthNetOrdinal);
        BigDecimal worthTax = reader.isDBNull(worthTaxOrdinal) ? null : reader.getReal(worthTaxOrdinal);
        BigDecimal worthGross = reader.isDBNull(worthGrossOrdinal) ? null : reader.getReal(worthGrossOrdinal);
        Boolean isDeposit = reader.isDBNull(isDepositOrdinal) ? null : reader.getBoolean(isDepositOrdinal);
        BigDecimal worthNetDeposit = reader.isDBNull(worthNetDepositOrdinal) ? null : reader.getReal(worthNetDepositOrdinal);
        BigDecimal worthGrossDeposit = reader.isDBNull(worthGrossDepositOrdinal) ? null : reader.getReal(worthGrossDepositOrdinal);

        // Only the key and the three worth values go through the constructor; the rate, the
        // deposit flag and the deposit worths are set afterwards.
        DocumentTax entity = new DocumentTax(documentId, taxCode, worthNet, worthTax, worthGross);
        entity.setTaxValue(taxValue);
        entity.setDeposit(isDeposit);
        // Deposit worths break the null passthrough: a null column becomes BigDecimal.ZERO, so
        // callers can add them without null checks. For example, a row with WorthNetDeposit null
        // yields 0.
        entity.setWorthNetDeposit(worthNetDeposit == null ? BigDecimal.ZERO : worthNetDeposit);
        entity.setWorthGrossDeposit(worthGrossDeposit == null ? BigDecimal.ZERO : worthGrossDeposit);
        // Set after all the setters, so a loaded entity ends up Unchanged whatever they did.
        // modify runs no statement for an Unchanged entity.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        // Returns the first row of getEntityList, which is the lowest TaxCode matching the
        // identity, or null when nothing matches.
        List<IEntityElement> entities = getEntityList(identity);
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The order clause is appended to whatever bindParameters returns, so the rows come back
        // sorted by TaxCode for any identity.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by TaxCode");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        try {
            // Each nextResult call moves to the next row. When no row matches, the loop body never
            // runs and an empty list is returned.
            while (reader.nextResult())
                entities.add(createEntity(reader));
        } finally {
            // Closing in finally releases the reader even when createEntity throws partway through
            // the rows.
            reader.close();
        }
        return entities;
    }

    public List<DocumentTax> loadDocumentTaxCollection(Document document) throws Exception {
        List<DocumentTax> taxes = new ArrayList<>();
        // Filters only on the document's id, so every tax-rate row of that document comes back,
        // sorted by TaxCode, cast to DocumentTax.
        for (IEntityElement element : getEntityList(new EntityIdentity("DocumentId", document.getDocumentId())))
            taxes.add((DocumentTax) element);
        return taxes;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            // One transaction per call. It is committed on success; on any exception, including
            // the unsupported-state one below, it is rolled back and the exception is rethrown.
            _connector.beginTransaction("DocumentTaxRepository/modify");
            DocumentTax element = (DocumentTax) entity;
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
                    // A deleted entity is returned as null, so the caller no longer holds a row
                    // that is gone from the table.
                    entity = null;
                    break;
                // No statement runs, but the transaction is still begun and committed.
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

    private void execute(String queryTemplate, DocumentTax entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(DocumentTax entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DocumentId", DbType.Integer, entity.getDocumentId()));
        parameters.add(createParameter("@TaxCode", DbType.Text, entity.getTaxCode()));
        // Rate and money values go in as Text, while the id is Integer and the deposit flag
        // Boolean. The names and order match the @ placeholders of all three write queries.
        parameters.add(createParameter("@TaxValue", DbType.Text, entity.getTaxValue()));
        parameters.add(createParameter("@WorthNet", DbType.Text, entity.getWorthNet()));
        parameters.add(createParameter("@WorthTax", DbType.Text, entity.getWorthTax()));
        parameters.add(createParameter("@WorthGross", DbType.Text, entity.getWorthGross()));
        parameters.add(createParameter("@IsDeposit", DbType.Boolean, entity.getDeposit()));
        parameters.add(createParameter("@WorthNetDeposit", DbType.Text, entity.getWorthNetDeposit()));
        parameters.add(createParameter("@WorthGrossDeposit", DbType.Text, entity.getWorthGrossDeposit()));
        return parameters;
    }
}
