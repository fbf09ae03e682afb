/*
 * Supplies the fixed set of product types as ProductType entities, reading rows through a
 * connector obtained at construction. The query builds six constant rows inline, with ids 0 to 5,
 * so results do not depend on any stored table. find, getEntityList and getEntityCollection each
 * build a DbExecuteSingleQuery, run it on the shared connector, map rows through createEntity and
 * close the reader before returning.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ProductTypeRepository extends BaseDbEntityRepository<EntityElement> {

    // <summary>
    //     Zapytanie pobierające wszystkie elementy z tabeli słownika.
    // </summary>
    private static final String SelectQuery = "select ProductTypeId, Name from ( select 0 as ProductTypeId, 'Towar' as Name union all select 1, 'Usługa' union all select 2, 'Opakowanie' union all select 3, 'Produkt' union all select 4, 'Materiał' union all select 5, 'Kaucja' ) dbo_ProductType";

    private IDbConnector _connector = null;

    public ProductTypeRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        // Every query method relies on this connector, resolved through the DataBaseManager
        // instance for the application context and the database named by Configuration; a failure
        // anywhere in that chain propagates out of the constructor.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private ProductType createEntity(IDataReader reader) throws Exception {
        // Columns are located by name, so any query mapped here must return ProductTypeId and
        // Name.
        int productTypeIdIdx = reader.getOrdinal("ProductTypeId");
        int nameIdx = reader.getOrdinal("Name");
        Integer productTypeId = reader.getInt32(productTypeIdIdx);
        String name = reader.getString(nameIdx);
        return new ProductType(productTypeId, name);
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {

        DbExecuteSingleQuery command = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramterList = new ArrayList<DbParameter>();

        // The identity and the empty list go to bindParameters, whose returned text becomes the
        // template; the same list is then attached, so whatever parameters it added are sent with
        // the query.
        command.setQueryTemplate(bindParameters(SelectQuery, identity, paramterList));

        command.setParameterList(paramterList);

        IDataReader reader = _connector.executeReader(command);

        EntityElement element = null;

        // Only the first row is mapped; if the reader yields no row, the method returns null.
        if (reader.nextResult()) {

            element = createEntity(reader);
        }

        reader.close();

        return element;
    }

    @Override
    public EntityElement modify(EntityElement element) throws Exception {
        return null;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception {

        List<IEntityElement> elementList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery command = new DbExecuteSingleQuery();

        command.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(command);

        while (reader.nextResult()) {

            ProductType productType = createEntity(reader);
            elementList.add(productType);
        }

        reader.close();

        return elementList;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {

        SparseArray<IEntityElement> elementCollection = new SparseArray<IEntityElement>();

        DbExecuteSingleQuery command = new DbExecuteSingleQuery();

        command.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(command);

        while (reader.nextResult()) {

            ProductType productType = createEntity(reader);

            // Keyed by product type id, so a later row with an equal id replaces the earlier one;
            // with ids 0 to 5 the collection holds six entries.
            elementCollection.put(productType.getProductTypeId(), productType);
        }

        reader.close();

        return elementCollection;
    }
}
