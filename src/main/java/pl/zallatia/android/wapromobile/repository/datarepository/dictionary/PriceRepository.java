/*
 * Manages price lists in the dbo_Price table. It reads them singly, as a list or keyed by id, and
 * inserts, renames or deletes them. It also offers two lookups: the id of the price list whose
 * name contains "Detaliczna", and a text with the last net and gross price a customer had for a
 * product. Writes go through modify, which opens a transaction, takes a fresh id from the user
 * pool when the entity has none, and then dispatches on the entity state to insertEntity,
 * updateEntity or deleteEntity. Every query runs on the one connector taken in the constructor.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class PriceRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select PriceId, Name from dbo_Price";
    private static final String SelectDetalId = "SELECT PriceId from dbo_Price where Name like '%Detaliczna%'";
    private static final String InsertQuery = "insert into dbo_Price (PriceId, Name) values (@PriceId, @Name)";
    private static final String UpdateQuery = "update dbo_Price set Name = @Name where PriceId = @PriceId";
    private static final String DeleteQuery = "delete from dbo_Price where PriceId = @PriceId";
    /**
     * Connector for the configured database, set once in the constructor and used by every query
     * and transaction in this class.
     */
    private IDbConnector _connector = null;

    public PriceRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Entities built from rows are marked Unchanged, so a later modify call on an unedited entity
     * runs no SQL.
     */
    private Price createEntity(IDataReader reader) throws Exception {
        int ordinalCustomerId = reader.getOrdinal("PriceId");
        int ordinalName = reader.getOrdinal("Name");

        Integer id = reader.getInt32(ordinalCustomerId);
        String name = reader.getString(ordinalName);

        Price entity = new Price(id, name);
        entity.setState(EntityState.Unchanged);

        return entity;
    }

    /**
     * Returns only the first row, or null when nothing matches; any filtering comes from the query
     * text and parameters that bindParameters produces from the identity.
     */
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();

        String query = SelectQuery;
        query = bindParameters(query, entityIdentity, parameterList);

        dbExecuteSingleQuery.setQueryTemplate(query);
        dbExecuteSingleQuery.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);
        EntityElement entityElement = null;

        if(reader.nextResult())
            entityElement = createEntity(reader);

        reader.close();
        return entityElement;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception {
        List<IEntityElement> products = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        String query = SelectQuery;

        dbExecuteSingleQuery.setQueryTemplate(query);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);


        while(reader.nextResult()) {
            IEntityElement entityElement = createEntity(reader);
            products.add(entityElement);
        }

        reader.close();

        return products;
    }

    /**
     * Keys the result by PriceId; if two rows share an id, SparseArray.put keeps the later one.
     */
    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> products = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        String query = SelectQuery;

        dbExecuteSingleQuery.setQueryTemplate(query);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);


        while(reader.nextResult()) {
            Price entityElement = createEntity(reader);
            products.put(entityElement.getPriceId(), entityElement);
        }

        reader.close();

        return products;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("PriceRepository/modify");
            Price entityElement = (Price)entity;

            Integer id = entityElement.getPriceId();

            // A missing id is taken from the user pool, and the pool is advanced at once. For
            // example, a pool value of 15 becomes this entity's id and the pool is set to 16. This
            // happens whatever the state, though only insertEntity uses the id.
            if(id == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                id = userPoolRepository.getNextId(UserPoolType.Price);
                userPoolRepository.setNextId(UserPoolType.Price, id + 1);
            }

            // Unchanged entities pass through with no SQL; Deleted ones come back as null because
            // deleteEntity returns null.
            switch(entity.getState()) {
                case New:
                    entity = insertEntity(entityElement, id);
                    break;
                case Changed:
                    entity = updateEntity(entityElement);
                    break;
                case Deleted:
                    entity = deleteEntity(entityElement);
                    break;
                case Unchanged:
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
                            "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();
        } catch (Exception ex) {
            // On any failure the transaction opened above is rolled back and the same exception is
            // rethrown; the entity state is not restored here.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    /**
     * Opens its own named transaction while the one from modify is still open. The id is written
     * to the entity only after the insert succeeds, and the state becomes Unchanged only after the
     * commit.
     */
    protected Price insertEntity(Price price, int id) throws Exception {
        try {
            _connector.beginTransaction("PriceRepository/insertEntity");
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

            dbExecuteSingleQuery.setQueryTemplate(InsertQuery);
            dbExecuteSingleQuery.setParameterList(createParams(price, id));
            _connector.executeNonQuery(dbExecuteSingleQuery);
            price.setPriceId(id);
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(id));
            _connector.commitTransaction();
            price.setState(EntityState.Unchanged);
            return price;
        } catch (Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Requires a non-null id because getPriceId is unboxed into int; the update changes only the
     * name of the row with that PriceId.
     */
    protected Price updateEntity(Price price) throws Exception {
        try{
            _connector.beginTransaction("PriceRepository/updateEntity");
            int id = price.getPriceId();

            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);
            dbExecuteSingleQuery.setParameterList(createParams(price, id));

            _connector.executeNonQuery(dbExecuteSingleQuery);

            _connector.commitTransaction();

            price.setState(EntityState.Unchanged);

            return price;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Opens no transaction of its own and relies on the caller's. It always returns null, which
     * modify hands back for deleted prices.
     */
    protected Price deleteEntity(Price price) throws Exception {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@PriceId", DbType.Integer, price.getPriceId()));

        dbExecuteSingleQuery.setParameterList(parameters);

        dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(dbExecuteSingleQuery);
        return null;
    }

    /**
     *
     * Zwraca identyfikator cennika, którego nazwa zawiera "Detaliczna"
     * @return Identyfikator cennika lub null
     * @throws LibraryException
     */
    public Integer getDetalId() throws LibraryException {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        dbExecuteSingleQuery.setQueryTemplate(SelectDetalId);

        Integer priceId = null;

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        // If several names match, the loop leaves the id of the last row read; with no match the
        // null start value is returned.
        while (reader.nextResult()) {
            int ordinalIdFrom = reader.getOrdinal("PriceId");
            priceId = reader.getInt32(ordinalIdFrom);
        }

        reader.close();
        return priceId;
    }

    /**
     * Builds a short text with the last known price of a product for a customer. documentType and
     * priceDecimalPlaces are unboxed in the comparisons below, so both must be non-null.
     */
    public String getLastCustPriceText(Integer customerId, Integer productUniqueId, Integer priceDecimalPlaces, Integer documentType) throws LibraryException {

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        List<DbParameterSingleValue> dbParameterSingleValueList = new ArrayList<>();

        // When documentType is 6, the price comes from warehouse document lines of sale operations
        // for this customer and product, taking one row with the newest IssueDate first.
        if (documentType == 6) {

            dbExecuteSingleQuery.setQueryTemplate(
                            "SELECT DD.NetPrice as NetPrice, DD.GrossPrice as GrossPrice " +
                                    "FROM dbo_WarehouseDocDetail DD " +
                                    "WHERE DD.ProductUniqueId = @ProductUniqueId " +
                                    "AND DD.CustomerId = @CustomerId " +
                                    "AND DD.TradeOperationId = @TradeOperationId " +
                                    "ORDER BY DD.IssueDate DESC limit 1");

            dbParameterSingleValueList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productUniqueId));
            dbParameterSingleValueList.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
            dbParameterSingleValueList.add(new DbParameterSingleValue("@TradeOperationId", DbType.Integer, TradeOperationType.Sale.getValue()));

        }else {
            // Otherwise the subquery picks the customer's newest document of the three listed
            // types that contains the product, and the outer query returns one line for that
            // product from it.
            dbExecuteSingleQuery.setQueryTemplate(
                    "SELECT DD.NetPrice as NetPrice, DD.GrossPrice as GrossPrice " +
                            "FROM dbo_DocumentDetail DD " +
                            "WHERE DD.ProductUniqueId = @ProductUniqueId " +
                            "AND DD.TradeDocumentId IN " +
                            "  (SELECT D.DocumentId " +
                            "     FROM dbo_Document D " +
                            "    WHERE D.Type IN ( @Type1, @Type2, @Type3 ) " +
                            "      AND D.CustomerId = @CustomerId " +
                            "      AND D.DocumentId IN " +
                            "      (SELECT DD2.TradeDocumentId " +
                            "         FROM dbo_DocumentDetail DD2 " +
                            "        WHERE DD2.ProductUniqueId = @ProductUniqueId " +
                            "          AND DD2.TradeDocumentId = D.DocumentId ) " +
                            "     ORDER BY D.IssueDate DESC limit 1) " + " limit 1");

            dbParameterSingleValueList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productUniqueId));
            dbParameterSingleValueList.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
            dbParameterSingleValueList.add(new DbParameterSingleValue("@Type1", DbType.Integer, DocumentType.Faktura.getValue()));
            dbParameterSingleValueList.add(new DbParameterSingleValue("@Type2", DbType.Integer, DocumentType.Paragon.getValue()));
            dbParameterSingleValueList.add(new DbParameterSingleValue("@Type3", DbType.Integer, DocumentType.ZamowienieOdb.getValue()));

            dbExecuteSingleQuery.addParameterListWithValue(dbParameterSingleValueList);
        }
        dbExecuteSingleQuery.addParameterListWithValue(dbParameterSingleValueList);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);
        // Empty strings mean no price was found; they stay empty when the query returns no row and
        // are shown as "brak" below.
        String netPriceText = "";
        String grossPriceText = "";

        String priceText = "";

        try {
        // If more than one row came back, the last one read would win; the limit clauses keep it
        // to one. The finally block closes the reader even if reading a value throws.
        while (reader.nextResult()) {
            int ordinalNetPrice = reader.getOrdinal("NetPrice");
            int ordinalGrossPrice = reader.getOrdinal("GrossPrice");

            BigDecimal netPrice = reader.getReal(ordinalNetPrice);
            BigDecimal grossPrice = reader.getReal(ordinalGrossPrice);

            netPriceText = netPrice.toString();
            grossPriceText = grossPrice.toString();
        }
        } finally {
            reader.close();
        }

        // priceDecimalPlaces selects which prices appear. A value of 1 gives both, e.g. "netto:
        // 12.50 / brutto: 15.38", 2 gives only the net price, 3 only the gross price, and any
        // other value an empty string.
        if (priceDecimalPlaces == 1) {
            priceText = "netto: " + (netPriceText.isEmpty() ? "brak" : netPriceText)
                    + " / brutto: " + (grossPriceText.isEmpty() ? "brak" : grossPriceText);
        } else if (priceDecimalPlaces == 2) {
            priceText = "netto: " + (netPriceText.isEmpty() ? "brak" : netPriceText);
        } else if (priceDecimalPlaces == 3) {
            priceText = "brutto: " + (grossPriceText.isEmpty() ? "brak" : grossPriceText);
        }else {
            priceText = "";
        }

        return priceText;
    }


    /**
     * Shared by insert and update; the id is passed separately because on insert it may come from
     * the user pool rather than from the entity.
     */
    private List<DbParameter> createParams (Price price, int id) {
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@PriceId", DbType.Integer, id));
        parameters.add(createParameter("@Name", DbType.Text, price.getName()));

        return parameters;
    }
}
