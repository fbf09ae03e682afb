/*
 * Stores and reads attribute values in the dbo_AttributeValue table, where each row is keyed by
 * AppCardId, SourceId and AttributeId, through one database connector obtained at construction.
 * Writes go through modify, which opens a transaction and dispatches on the entity state to an
 * insert, update or delete helper. Each helper opens its own transaction inside it, and on failure
 * rolls back and rethrows. For the AppCardIds picked out by IfChangeIndexToName, a numeric detail
 * id is turned into the detail's name before writing, and the read queries join
 * dbo_AttributeDetail to map the stored name back to the id. Reads build Unchanged AttributeValue
 * objects through createEntity, and updateCatalogIndex moves stored rows from a product's old
 * catalog index to its current one.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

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

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class AttributeValueRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * CatalogIndex is not among the inserted columns; in this class it is written only by
     * UpdateCatalogIndex.
     */
    private static final String InsertQuery = "INSERT INTO dbo_AttributeValue(AppCardId, SourceId, AttributeId, Value, AttributeValueBinaryId, AttributeValueBinaryCollectionId) " +
            "VALUES(@AppCardId, @SourceId, @AttributeId, @Value, @AttributeValueBinaryId, @AttributeValueBinaryCollectionId)";

    /**
     * The three key columns appear only in the WHERE clause, so an update never moves a row to
     * another key, and when no row matches nothing is changed.
     */
    private static final String UpdateQuery = "UPDATE dbo_AttributeValue SET Value=@Value, AttributeValueBinaryId=@AttributeValueBinaryId, " +
            "AttributeValueBinaryCollectionId=@AttributeValueBinaryCollectionId " +
            "WHERE AppCardId=@AppCardId AND SourceId=@SourceId AND AttributeId=@AttributeId";

    private static final String DeleteQuery = "DELETE FROM dbo_AttributeValue WHERE AppCardId=@AppCardId AND SourceId=@SourceId AND AttributeId=@AttributeId";

    private static final String SelectQuery = "SELECT AppCardId, SourceId, AttributeId, Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId " +
            "FROM dbo_AttributeValue " +
            "WHERE AppCardId=@AppCardId AND SourceId=@SourceId AND AttributeId=@AttributeId";
    /**
     * For rows whose attribute has AttributeTypeId 6, returns the AttributeDetailId of the detail
     * of that attribute whose Name equals the stored text; other rows, and type 6 rows without
     * such a detail, return the stored Value. Example: stored "Red" with a detail (AttributeId 3,
     * id 15, Name "Red") reads back as 15.
     */
    private static final String SelectNameToValueListQuery = "SELECT av.AppCardId, SourceId, av.AttributeId, Case when aa.AttributeTypeId=6 then Case When ad.AttributeDetailId Is Null Then av.Value else ad.AttributeDetailId end else av.Value end as Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId " +
            "FROM dbo_AttributeValue as av left join dbo_AttributeDetail as ad on ad.AttributeId=av.AttributeId and ad.Name=av.Value " +
            "left join dbo_Attribute as aa on aa.AppCardId=av.AppCardId and aa.AttributeId=av.AttributeId  WHERE av.AppCardId=@AppCardId AND SourceId=@SourceId";
    /**
     * Plain list read, used for AppCardIds outside the name conversion.
     */
    private static final String SelectAttributeValueListQuery = "SELECT AppCardId, SourceId, AttributeId, Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId " +
            "FROM dbo_AttributeValue " +
            "WHERE AppCardId=@AppCardId AND SourceId=@SourceId";
    /**
     * Unlike the list variant, this maps a stored name to its detail id for any attribute type, as
     * long as a detail of that attribute carries that name.
     */
    private static final String SelectQueryNameToValue = "SELECT AppCardId, SourceId, av.AttributeId, Case When ad.AttributeDetailId Is Null Then av.Value Else ad.AttributeDetailId End as Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId " +
            "FROM dbo_AttributeValue as av left join dbo_AttributeDetail as ad on ad.AttributeId=av.AttributeId and ad.Name=av.Value " +
            "WHERE AppCardId=@AppCardId AND SourceId=@SourceId AND av.AttributeId=@AttributeId";
    /**
     * Looks a row up by catalog index instead of SourceId.
     */
    private static final String SelectProductBinaryQuery = "SELECT AppCardId, SourceId, AttributeId, Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId " +
            "FROM dbo_AttributeValue " +
            "WHERE AppCardId=@AppCardId AND CatalogIndex=@CatalogIndex AND AttributeId=@AttributeId";

    /**
     * Matches on the old catalog index alone, so every row carrying it is changed whatever its
     * AppCardId, SourceId or AttributeId.
     */
    private static final String UpdateCatalogIndex = "UPDATE dbo_AttributeValue SET " +
            "CatalogIndex=@CatalogIndexNew " +
            "WHERE CatalogIndex=@CatalogIndexOld";

    /**
     * Shared by every query and transaction in this repository; set once in the constructor.
     */
    private IDbConnector _connector = null;

    public AttributeValueRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);
        // Resolves the connector of the database named in Configuration through the application
        // context.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        try
        {
            // Outer transaction around whichever helper runs; the helpers begin their own
            // transactions while this one is open.
            _connector.beginTransaction("AttributeValueRepository/modify");

            switch (entity.getState())
            {
                case New:
                {
                    // The cast throws ClassCastException for any other entity type, which the
                    // catch below turns into a rollback.
                    entity = insertEntity((AttributeValue) entity);
                    break;
                }
                case Changed:
                {
                    entity = updateEntity((AttributeValue) entity);
                    break;
                }
                case Deleted:
                {
                    // deleteEntity returns null, so modify returns null for a deleted entity.
                    entity = deleteEntity((AttributeValue) entity);
                    break;
                }
                case Unchanged:
                {
                    // Nothing is written, but the transaction is still begun and committed.
                    break;
                }
                default:
                {
                    // Any state not handled above ends in a LibraryException with a translated
                    // message, rolled back by the catch below.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
                }
            }

            _connector.commitTransaction();
        }
        catch (Exception e)
        {
            // Rolls back the outer transaction and rethrows the original exception to the caller.
            _connector.rollbackTransaction();
            throw e;
        }

        return entity;
    }

    private EntityElement insertEntity(AttributeValue entity) throws Exception
    {
        try
        {
            _connector.beginTransaction("AttributeValueRepository/insertEntity");

            // Converts before the parameters are built, so the inserted Value and the entity
            // object both hold the detail name.
            if (IfChangeIndexToName(entity.getAppCardId()))
                entity.setValue(ChangeValueToName(entity.getAttributeId(), entity.getValue()));

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);

            List<DbParameter> parameterList = new ArrayList<DbParameter>();
            parameterList.addAll(createParams(entity));
            query.setParameterList(parameterList);

            _connector.executeNonQuery(query);
            _connector.commitTransaction();

            // Marked Unchanged only after the commit succeeds; on failure the state stays New.
            entity.setState(EntityState.Unchanged);
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }

        return entity;
    }

    /**
     * Returns the detail name for a numeric detail id whose attribute has AttributeTypeId 6, else
     * the input unchanged. Example: attribute 3 with Value "15" and detail 15 named "Red" gives
     * "Red" when the type is 6; with another type the CASE yields "15" again, and a null scalar
     * result also returns "15".
     */
    private String ChangeValueToName(Integer attributeId, String Value) throws Exception
    {
        String result;
        try
        {
            // Only a numeric detail id can be looked up; anything else is kept as it is
            if (Value == null || !Value.matches("-?\\d+"))
                return Value;

            StringBuilder SelectQuery = new StringBuilder();
            SelectQuery.append("Select Case When aa.AttributeTypeId=6 Then ad.Name Else '" + Value + "' end ");
            SelectQuery.append("from dbo_AttributeDetail as ad left join dbo_Attribute as aa on aa.AttributeId=ad.AttributeId ");
            SelectQuery.append("where ad.AttributeId=" + attributeId + " and ad.AttributeDetailId=" + Value + "");
            // A non-String scalar raises ClassCastException, which the catch turns into returning
            // the input.
            result = (String) DatabaseQueryHelper.ExecuteScalar(SelectQuery.toString());
            if (result != null)
                return result;
            return Value;
        }
        catch (Exception e)
        {
            // A failed lookup falls back to the input value instead of stopping the write.
            return Value;
        }
    }

    /**
     * True only for AppCardIds 90, 92, 94 and 97, the cards whose values are stored as detail
     * names; a null appCardId throws NullPointerException when the switch unboxes it.
     */
    private boolean IfChangeIndexToName(Integer appCardId)
    {
        boolean ChangeIndexToName = false;
        switch (appCardId)
        {
            case 90:
                ChangeIndexToName = true;
                break;
            case 92:
                ChangeIndexToName = true;
                break;
            case 94:
                ChangeIndexToName = true;
                break;
            case 97:
                ChangeIndexToName = true;
                break;
        }
        return ChangeIndexToName;
    }

    private EntityElement updateEntity(AttributeValue entity) throws Exception
    {
        try
        {

            // Converts the value as insertEntity does, but before this helper's transaction
            // begins.
            if (IfChangeIndexToName(entity.getAppCardId()))
                entity.setValue(ChangeValueToName(entity.getAttributeId(), entity.getValue()));

            _connector.beginTransaction("AttributeValueRepository/updateEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);

            List<DbParameter> parameterList = new ArrayList<DbParameter>();
            parameterList.addAll(createParams(entity));
            query.setParameterList(parameterList);

            _connector.executeNonQuery(query);
            _connector.commitTransaction();

            // Set only after the commit; a failed update leaves the entity Changed.
            entity.setState(EntityState.Unchanged);
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
        return entity;
    }

    private EntityElement deleteEntity(AttributeValue entity) throws Exception
    {
        try
        {
            _connector.beginTransaction("AttributeValueRepository/deleteEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(DeleteQuery);

            List<DbParameter> parameterList = new ArrayList<DbParameter>();
            // Only the three key columns are bound, since DeleteQuery uses nothing else.
            parameterList.add(createParameter("@AppCardId", DbType.Integer, entity.getAppCardId()));
            parameterList.add(createParameter("@SourceId", DbType.Integer, entity.getSourceId()));
            parameterList.add(createParameter("@AttributeId", DbType.Integer, entity.getAttributeId()));
            query.setParameterList(parameterList);

            _connector.executeNonQuery(query);

            _connector.commitTransaction();
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }

        // No entity is returned after a delete, and its state is left as it was.
        return null;
    }

    /**
     * Returns the row for the key built by createEntity, or null when none exists.
     */
    public AttributeValue getAttributeValue(Integer appCardId, Integer sourceId, Integer attributeId) throws LibraryException
    {
        List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();
        paramList.add(createParameter("@AppCardId", DbType.Integer, appCardId));
        paramList.add(createParameter("@SourceId", DbType.Integer, sourceId));
        paramList.add(createParameter("@AttributeId", DbType.Integer, attributeId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        // Converted cards need the join that maps the stored name back to a detail id, mirroring
        // ChangeValueToName on write.
        if (IfChangeIndexToName(appCardId))
            query.setQueryTemplate(SelectQueryNameToValue);
        else
            query.setQueryTemplate(SelectQuery);
        query.addParameterListWithValue(paramList);

        IDataReader reader = _connector.executeReader(query);

        AttributeValue result = null;
        try
        {
            // Only the first row becomes an entity; any further rows are ignored.
            if (reader.nextResult())
                result = createEntity(reader);
        }
        finally
        {
            // Closed in finally so the reader is released even when createEntity throws.
            reader.close();
        }
        return result;
    }

    /**
     * Returns every attribute value of one card and source, or an empty list when there are none.
     */
    public List<AttributeValue> getAttributeValueList(AppCardIdentifier appCardId, Integer sourceId) throws LibraryException
    {
        List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();
        paramList.add(createParameter("@AppCardId", DbType.Integer, appCardId.getValue()));
        paramList.add(createParameter("@SourceId", DbType.Integer, sourceId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        if (IfChangeIndexToName(appCardId.getValue()))
            query.setQueryTemplate(SelectNameToValueListQuery);
        else
            query.setQueryTemplate(SelectAttributeValueListQuery);
        query.addParameterListWithValue(paramList);

        IDataReader reader = _connector.executeReader(query);

        List<AttributeValue> result = new ArrayList<AttributeValue>();
        // nextResult moves to the next row here, as in the single-row reads.
        while (reader.nextResult())
        {
            result.add(createEntity(reader));
        }

        reader.close();
        return result;
    }

    /**
     * Reads the current row by column name, which fits every select query here because each
     * returns the same seven columns.
     */
    private AttributeValue createEntity(IDataReader reader)
    {
        int appCardIdIndex = reader.getOrdinal("AppCardId");
        int sourceIdIndex = reader.getOrdinal("SourceId");
        int attributeIdIndex = reader.getOrdinal("AttributeId");
        int valueIndex = reader.getOrdinal("Value");
        int attributeValueBinaryIdIndex = reader.getOrdinal("AttributeValueBinaryId");
        int catalogIndexIndex = reader.getOrdinal("CatalogIndex");
        int attributeValueBinaryCollectionIdIndex = reader.getOrdinal("AttributeValueBinaryCollectionId");

        // The three key columns and Value are read without isDBNull checks; the binary ids and
        // CatalogIndex map a database null to Java null.
        Integer appCardId = reader.getInt32(appCardIdIndex);
        Integer sourceId = reader.getInt32(sourceIdIndex);
        Integer attributeId = reader.getInt32(attributeIdIndex);
        String value = reader.getString(valueIndex);
        Integer attributeValueBinaryId = reader.isDBNull(attributeValueBinaryIdIndex) ? null : reader.getInt32(attributeValueBinaryIdIndex);
        String catalogIndex = reader.isDBNull(catalogIndexIndex) ? null : reader.getString(catalogIndexIndex);
        Integer attributeValueBinaryCollectionId = reader.isDBNull(attributeValueBinaryCollectionIdIndex) ? null : reader.getInt32(attributeValueBinaryCollectionIdIndex);

        AttributeValue attributeValue = new AttributeValue(appCardId, sourceId, attributeId, value, attributeValueBinaryId, catalogIndex, attributeValueBinaryCollectionId);
        // Loaded rows start Unchanged, so modify writes nothing for them until the caller changes
        // their state.
        attributeValue.setState(EntityState.Unchanged);

        return attributeValue;
    }

    /**
     * Binds the six parameters used by both InsertQuery and UpdateQuery; UpdateQuery uses the
     * three ids only in its WHERE clause.
     */
    private List<DbParameter> createParams(AttributeValue entity)
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@AppCardId", DbType.Integer, entity.getAppCardId()));
        params.add(createParameter("@SourceId", DbType.Integer, entity.getSourceId()));
        params.add(createParameter("@AttributeId", DbType.Integer, entity.getAttributeId()));
        params.add(createParameter("@Value", DbType.Text, entity.getValue()));
        params.add(createParameter("@AttributeValueBinaryId", DbType.Integer, entity.getAttributeValueBinaryId()));
        params.add(createParameter("@AttributeValueBinaryCollectionId", DbType.Integer, entity.getAttributeValueBinaryCollectionId()));

        return params;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }

    /**
     * Finds the value of one attribute for a card by catalog index rather than SourceId, returning
     * the first match or null.
     */
    public AttributeValue getProductBinaryAttributeValue(int appCardId, Integer attributeId, String catalogIndex) throws Exception
    {
        List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();
        paramList.add(createParameter("@AppCardId", DbType.Integer, appCardId));
        paramList.add(createParameter("@CatalogIndex", DbType.Text, catalogIndex));
        paramList.add(createParameter("@AttributeId", DbType.Integer, attributeId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectProductBinaryQuery);
        query.addParameterListWithValue(paramList);

        IDataReader reader = _connector.executeReader(query);

        AttributeValue result = null;
        if (reader.nextResult())
            result = createEntity(reader);

        reader.close();
        return result;
    }

    public void updateCatalogIndex(Product product) throws Exception {
        // Nothing happens when the product has no catalog index.
        if (product.getCatalogIndex() != null) {
            List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();
            paramList.add(createParameter("@CatalogIndexNew", DbType.Text, product.getCatalogIndex()));
            // The old index is whatever ProductRepository.getCatalogIndex returns for the product
            // id; when it equals the new index, the update leaves the rows' values as they were.
            ProductRepository productRepository = new ProductRepository(null);
            String oldCatalogIndex = productRepository.getCatalogIndex(product.getProductId());
            paramList.add(createParameter("@CatalogIndexOld", DbType.Text, oldCatalogIndex));

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(this.UpdateCatalogIndex);
            query.addParameterListWithValue(paramList);
            // Runs directly on the connector without a transaction of its own, unlike the modify
            // path.
            this._connector.executeNonQuery(query);
        }
    }
}
