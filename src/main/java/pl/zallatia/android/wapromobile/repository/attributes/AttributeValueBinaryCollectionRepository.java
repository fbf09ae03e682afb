/*
 * Reads and extends a binary collection, a set of rows that link one collection id to many binary
 * value ids. Reading happens in two phases. A filtered select gathers the linked ids, then each id
 * is resolved through a separate AttributeBinaryValueRepository lookup, so a collection of n items
 * costs n + 1 queries. Adding writes one link row per call. The connector is taken from the
 * application's configured database in the constructor, so an instance can only be built once the
 * application and that database are available.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Kolekcje wartości binarnych atrybutów (dbo_AttributeValueBinaryCollection), np. galeria zdjęć
 * towaru: kolekcja wskazuje pliki z dbo_AttributeValueBinary.
 */
public class AttributeValueBinaryCollectionRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select AttributeValueBinaryId from dbo_AttributeValueBinaryCollection";
    private static final String InsertQuery = "insert into dbo_AttributeValueBinaryCollection (AttributeValueBinaryCollectionId, AttributeValueBinaryId) values (@CollectionId, @BinaryId)";

    private final IDbConnector _connector;

    public AttributeValueBinaryCollectionRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Wartości binarne kolekcji, w kolejności ich identyfikatorów.
     */
    public List<AttributeBinaryValue> getAttributeValueBinaryCollection(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // The ordering is appended after bindParameters because bindParameters adds its " where "
        // or " and " clauses at the end of the template. Keys of identity must be columns of
        // dbo_AttributeValueBinaryCollection. For example, AttributeValueBinaryCollectionId = 4
        // yields "... where AttributeValueBinaryCollectionId = @AttributeValueBinaryCollectionId
        // order by AttributeValueBinaryId".
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by AttributeValueBinaryId");
        query.setParameterList(parameters);

        List<Integer> binaryValueIds = new ArrayList<>();
        // All ids are read and the reader is closed before any lookup runs, so the nested find
        // calls never run while this reader is open.
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            binaryValueIds.add(reader.getInt32(0));
        reader.close();

        AttributeBinaryValueRepository binaryValueRepository = new AttributeBinaryValueRepository(null);
        List<AttributeBinaryValue> values = new ArrayList<>();
        for (Integer binaryValueId : binaryValueIds) {
            // An id whose binary value is not found is dropped, so the result can be shorter than
            // the number of link rows. The remaining values keep the ascending id order.
            AttributeBinaryValue value = (AttributeBinaryValue) binaryValueRepository.find(new EntityIdentity("AttributeValueBinaryId", binaryValueId));
            if (value != null)
                values.add(value);
        }
        return values;
    }

    /** Dodaje wartość binarną do kolekcji. */
    public void add(Integer collectionId, Integer binaryValueId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(InsertQuery);
        List<DbParameter> parameters = new ArrayList<>();
        // Both ids are bound as integers. The insert runs outside any transaction and does not
        // check whether the pair already exists.
        parameters.add(createParameter("@CollectionId", DbType.Integer, collectionId));
        parameters.add(createParameter("@BinaryId", DbType.Integer, binaryValueId));
        query.setParameterList(parameters);
        _connector.executeNonQuery(query);
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
