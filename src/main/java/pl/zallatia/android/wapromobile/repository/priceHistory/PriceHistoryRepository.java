/*
 * Maps rows of dbo_PriceHistory to PriceHistory entities and writes them back. getEntityList
 * builds a select from an identity filter, turns each row into an entity through createEntity and
 * marks it Unchanged; find and findPriceHistoryCollection both sit on top of it. modify runs one
 * insert, update or delete inside a transaction, chosen by the entity state, and draws a new
 * PriceHistoryId from the user pool for a new entity that has none. execute and createParams
 * supply the statement parameters, and all database work goes through the one connector fetched in
 * the constructor.
 */
package pl.zallatia.android.wapromobile.repository.priceHistory;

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
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.priceHistory.PriceHistory;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Historia cen sprzedaży towarów na dokumentach (dbo_PriceHistory).
 */
public class PriceHistoryRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select PriceHistoryId, DocumentId, ProductId, Price, Date from dbo_PriceHistory";
    private static final String InsertQuery = "insert into dbo_PriceHistory (PriceHistoryId, DocumentId, ProductId, Price, Date) values (@PriceHistoryId, @DocumentId, @ProductId, @Price, @Date)";
    private static final String UpdateQuery = "update dbo_PriceHistory set DocumentId = @DocumentId, ProductId = @ProductId, Price = @Price, Date = @Date where PriceHistoryId = @PriceHistoryId";
    private static final String DeleteQuery = "delete from dbo_PriceHistory where PriceHistoryId = @PriceHistoryId";

    /**
     * Resolved once per repository from the configured database and used by every read and write
     * below.
     */
    private final IDbConnector _connector;

    public PriceHistoryRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private PriceHistory createEntity(IDataReader reader) throws Exception {
        // Column positions are looked up by name, so the order of columns in SelectQuery does not
        // matter to this method.
        int priceHistoryIdOrdinal = reader.getOrdinal("PriceHistoryId");
        int documentIdOrdinal = reader.getOrdinal("DocumentId");
        int productIdOrdinal = reader.getOrdinal("ProductId");
        int priceOrdinal = reader.getOrdinal("Price");
        int dateOrdinal = reader.getOrdinal("Date");

        // Each column is checked with isDBNull before it is read, so a SQL NULL becomes a Java
        // null rather than a default such as 0.
        Integer priceHistoryId = reader.isDBNull(priceHistoryIdOrdinal) ? null : reader.getInt32(priceHistoryIdOrdinal);
        Integer documentId = reader.isDBNull(documentIdOrdinal) ? null : reader.getInt32(documentIdOrdinal);
        Integer productId = reader.isDBNull(productIdOrdinal) ? null : reader.getInt32(productIdOrdinal);
        BigDecimal price = reader.isDBNull(priceOrdinal) ? null : reader.getReal(priceOrdinal);
        Date date = reader.isDBNull(dateOrdinal) ? null : reader.getDateTime(dateOrdinal);

        PriceHistory entity = new PriceHistory(priceHistoryId, documentId, productId, price, date);
        // A freshly read row matches the database, so it starts Unchanged, and modify runs nothing
        // for it until the caller changes the state.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // Only the first row counts: when the filter matches several rows the rest are dropped,
        // and no match gives null.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // bindParameters receives the bare select and the empty list. The template it returns and
        // the list it fills go into the query together, so the filter taken from identity stays
        // paired with its values.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // One entity is built per iteration while nextResult returns true, so an empty result
        // yields an empty list, not null.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Historia cen dokumentu, kluczem jest identyfikator towaru (ProductId).
     */
    public SparseArray<PriceHistory> findPriceHistoryCollection(Integer documentId) throws Exception {
        SparseArray<PriceHistory> collection = new SparseArray<>();
        // Rows are filtered on DocumentId and keyed by product. If two rows of one document share
        // a ProductId, the later row read replaces the earlier one in the SparseArray.
        for (IEntityElement element : getEntityList(new EntityIdentity("DocumentId", documentId)))
            collection.put(((PriceHistory) element).getProductId(), (PriceHistory) element);
        return collection;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("PriceHistoryRepository/modify");
            PriceHistory element = (PriceHistory) entity;
            // An id is assigned only to a new entity that has none, and this happens before the
            // switch so the insert carries it. The pool is read and then advanced: with a next id
            // of 57, the entity gets 57 and the pool is set to 58. An id supplied by the caller is
            // kept as is.
            if (entity.getState() == EntityState.New && element.getId() == null) {
                UserPoolRepository poolRepository = new UserPoolRepository(null);
                int id = poolRepository.getNextId(UserPoolType.PriceHistory);
                poolRepository.setNextId(UserPoolType.PriceHistory, id + 1);
                element.setId(id);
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
                    // A deleted entity is returned as null, so the caller stops holding it.
                    entity = null;
                    break;
                // No statement runs here, but the transaction opened above is still committed.
                case Unchanged:
                    break;
                default:
                    // Any other state throws here, lands in the catch below and is rolled back.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // Every exception raised after beginTransaction reaches this rollback, including one
            // from id allocation, and the original exception is rethrown unchanged.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, PriceHistory entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(PriceHistory entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@PriceHistoryId", DbType.Integer, entity.getId()));
        parameters.add(createParameter("@DocumentId", DbType.Integer, entity.getDocumentId()));
        parameters.add(createParameter("@ProductId", DbType.Integer, entity.getProductId()));
        // The BigDecimal price is bound with DbType.Text, and createEntity reads it back through
        // getReal.
        parameters.add(createParameter("@Price", DbType.Text, entity.getPrice()));
        parameters.add(createParameter("@Date", DbType.DateTime, entity.getDate()));
        return parameters;
    }
}
