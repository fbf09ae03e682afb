/*
 * Reads warehouses from the dbo_Warehouse table through a connector obtained at construction and
 * returns them as Warehouse entities, singly, as a list or as a SparseArray keyed by warehouse id.
 * find, getEntityList and getEntityCollection share SelectQuery and createEntity, which maps one
 * row to one entity. getWarehouseName fetches a single name by id as a scalar.
 * getFirstWarehouseName reads the Name of the first row of a join with resource assignments for
 * the warehouse card. Each method that opens a reader closes it before returning.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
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
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class WarehouseRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select WarehouseId, Name, Symbol, SynchronizeSymbol from dbo_Warehouse";

    private static final String SelectNameByIdQuery = "select Name from dbo_Warehouse where WarehouseId = @WarehouseId";

    /**
     * The warehouse card id from AppCardIdentifier is concatenated into the SQL text when the
     * class is initialised, so it is a literal rather than a parameter; this query returns only
     * WarehouseId and Name, which is why its rows are read directly instead of through
     * createEntity.
     */
    private static final String SelectWarehouseName = "select w.WarehouseId, w.Name from dbo_Warehouse w join dbo_ResourceAssignment ra on ( ra.AppCardId = "
            + AppCardIdentifier.Warehouse.getValue() + " and rA.SourceId = w.WarehouseId and ra.ReadOnly = coalesce(0, ra.ReadOnly))";

    private IDbConnector _connector = null;

    public WarehouseRepository(RepositoryIdentity identity) throws LibraryException, Exception {

        super(identity);

        // Every query method uses this connector, resolved through the DataBaseManager instance
        // for the application context and the configured database name.
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /// <summary>
    ///     Metoda na podstawie odczytanych danych z IDataReader tworzy enzytę Warehouse
    /// </summary>
    /// <param name="reader">
    ///     Reader z danymi.
    /// </param>
    /// <returns>
    ///     Obiekt encji warehouse.
    /// </returns>
    private Warehouse createEntity(IDataReader reader) throws Exception {

        Warehouse warehouse = null;

        // Ordinals are looked up by column name, so a query mapped here must return WarehouseId,
        // Name, Symbol and SynchronizeSymbol; SelectQuery supplies all four.
        int warehouseId_Idx = reader.getOrdinal("WarehouseId");
        int name_Idx = reader.getOrdinal("Name");
        int symbol_Idx = reader.getOrdinal("Symbol");
        int synchronizeSymbol_Idx = reader.getOrdinal("SynchronizeSymbol");

        Integer warehouseId = reader.getInt32(warehouseId_Idx);
        String name = reader.getString(name_Idx);
        String symbol = reader.getString(symbol_Idx);
        String synchroniseSymbol = reader.getString(synchronizeSymbol_Idx);

        warehouse = new Warehouse(warehouseId, name, symbol, synchroniseSymbol);

        return warehouse;
    }

    /// <summary>
    ///     Metoda służy do pobrania z bazy danych informacji o magazynie na podstawie zdefiniowanego identyfikatora.
    /// </summary>
    /// <param name="identity">
    ///     Identyfikator magazynu.
    /// </param>
    /// <returns>
    ///     W przypadku, gdy obiekt zostanie odnaleziony zostanie zwrócony, w przeciwnym razie null.
    /// </returns>
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {

        Warehouse warehouse = null;

        DbExecuteSingleQuery command = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<>();

        // bindParameters receives the base query, the identity and the empty list; its returned
        // text becomes the template, and the same list, with whatever it added, is attached as the
        // parameters.
        final String query = bindParameters(SelectQuery, identity, parameterList);

        command.setQueryTemplate(query);
        command.setParameterList(parameterList);

        IDataReader result = _connector.executeReader(command);

        // Only the first row is mapped; an empty result leaves the method returning null.
        if (result.nextResult()) {
            warehouse = createEntity(result);
        }

        result.close();

        return warehouse;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {

        return null;
    }

    /// <summary>
    ///     Metoda służy do odczytania wszystkich wierszy z tabeli słownika.
    /// </summary>
    /// <returns>
    ///     Lista obiektów typu IEntityElement.
    /// </returns>
    @Override
    public List<IEntityElement> getEntityList() throws Exception {

        List<IEntityElement> warehouseList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery command = new DbExecuteSingleQuery();

        command.setQueryTemplate(SelectQuery);

        IDataReader result = _connector.executeReader(command);

        while (result.nextResult()) {
            Warehouse warehouse = createEntity(result);
            warehouseList.add(warehouse);
        }

        result.close();

        return warehouseList;
    }

    /// <summary>
    ///     Metoda służy do pobrania z bazy danych wierszy słownika.
    /// </summary>
    /// <returns>
    ///     Kolekcja SparseArray obiektów IEntityElement.
    /// </returns>
    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {

        SparseArray<IEntityElement> warehouseCollection = new SparseArray<IEntityElement>();

        DbExecuteSingleQuery command = new DbExecuteSingleQuery();

        command.setQueryTemplate(SelectQuery);

        IDataReader result = _connector.executeReader(command);

        while (result.nextResult()) {
            Warehouse warehouse = createEntity(result);
            // Keyed by warehouse id, so each id holds one entity and a repeated id keeps the row
            // read last.
            warehouseCollection.put(warehouse.getWarehouseId(), warehouse);
        }

        result.close();

        return warehouseCollection;
    }


    public String getWarehouseName(String warehouseId) throws LibraryException {
        DbExecuteSingleQuery command = new DbExecuteSingleQuery();

        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        // The id is bound as a text value to @WarehouseId in SelectNameByIdQuery.
        parameterList.add(createParameter("@WarehouseId", DbType.Text, warehouseId));

        command.setParameterList(parameterList);

        command.setQueryTemplate(SelectNameByIdQuery);

        Object name = _connector.executeScalar(command);

        // When executeScalar returns null, an empty string is returned instead; any non-null value
        // is cast to String.
        return name != null ? (String) name : "";
    }

    /**
     * Unlike getWarehouseName, this returns null when the query yields no row; with no ORDER BY,
     * which matching row comes first is left to the database.
     */
    public String getFirstWarehouseName() throws LibraryException {
        String warehouseName = null;
        DbExecuteSingleQuery command = new DbExecuteSingleQuery();
        command.setQueryTemplate(SelectWarehouseName);
        IDataReader result = _connector.executeReader(command);
        if (result.nextResult()) {
            // Holds the ordinal of the Name column, not of WarehouseId.
            int warehouseIdIndex = result.getOrdinal("Name");
            warehouseName = result.getString(warehouseIdIndex);
        }
        result.close();
        return warehouseName;
    }
}
