/*
 * Reads warehouse locations and the links between products, units and locations kept in
 * dbo_Location, dbo_LocationTree and dbo_LocationUnit, and writes those links. Every read follows
 * the same pattern: a fixed SQL template and a list of named parameters go into a
 * DbExecuteSingleQuery, which runs on the shared _connector; the code then steps through the
 * IDataReader with nextResult and closes it. Rows become Location objects through createEntity,
 * which reads every column, or createLiteEntity, which reads only id, company, warehouse, name and
 * type. assignLocation is the main write path. It tries the candidate location levels in a fixed
 * order and calls LocUnitExists before each write. It takes new link ids from getNewLUId, records
 * every change through LocationChangeLogRepository, and commits or rolls back on the connector.
 */
package pl.zallatia.android.wapromobile.repository.location;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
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
import pl.zallatia.android.wapromobile.entity.location.Location;
import pl.zallatia.android.wapromobile.entity.location.LocationUnit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * The generic argument is EntityElement, so find and findLite hand back Location instances typed
 * as EntityElement, and callers must cast them.
 */
public class LocationRepository extends BaseDbEntityRepository<EntityElement> {

    //region Query
    private static final String CountLocUnitIdQuery = "SELECT count(*) FROM dbo_LocationUnit WHERE UnitId = @UnitId AND ProductId = @ProductId AND LocationId = @LocationId ";
    private static final String SelectLocationUnitIdQuery = "SELECT LocationId FROM dbo_LocationUnit WHERE UnitId = @UnitId AND ProductId = @ProductId";
    /**
     * Used by assignLocation when isUpdate is false; the caller supplies LocationUnitId, which
     * comes from getNewLUId rather than from the database.
     */
    private static final String InsertLocationUnitQuery = "insert into dbo_LocationUnit(LocationUnitId, LocationId, UnitId, ProductId) values(@LocationUnitId, @LocationId, @UnitId, @ProductId)";
    /**
     * Has no WHERE clause of its own; find passes it to bindParameters together with the identity.
     * It is the only template here that names FullPath and FullPathNames explicitly, and
     * createEntity needs both columns.
     */
    private static final String SelectQuery = "SELECT LocationId, CompanyId, WarehouseId, Description, Name, LocationTypeId, Capacity, OccupiedSpace, DimensionLength, DimensionWidth, DimensionHeight, WeightLimit, IsActive, PlaceAddressGuid, FullPath, FullPathNames FROM dbo_Location";
    /**
     * Lacks the FullPath and FullPathNames columns, so only createLiteEntity can read its rows;
     * findLite pairs the two.
     */
    private static final String SelectByIdQuery = "SELECT LocationId, CompanyId, WarehouseId, Description, Name, LocationTypeId, Capacity, OccupiedSpace, DimensionLength, DimensionWidth, DimensionHeight, WeightLimit, IsActive, PlaceAddressGuid FROM dbo_Location where LocationId = @LocationId";
    /**
     * The WHERE on lu.ProductId keeps only locations that have a link row for the product, and
     * ORDER BY lt.ParentLocationId DESC with LIMIT 1 picks the one whose tree parent id is
     * highest.
     */
    private static final String LocAssignedToProductQuery = "select * from dbo_location l left join dbo_locationUnit lu on l.LocationId = lu.LocationId  left join dbo_locationTree lt on lt.LocationId = l.LocationId where lu.ProductId = @ProductId ORDER BY lt.ParentLocationId DESC  LIMIT 1";
    private static final String SelectMaxLocationUnitId = "SELECT Max(LocationUnitId) FROM dbo_LocationUnit";
    /**
     * Returns the distinct child ids of one tree parent, limited to a single warehouse;
     * getLocationIds runs it.
     */
    private static final String SelectLocIdsByParId = "SELECT DISTINCT l.LocationId FROM dbo_Location l \n" +
                                                      "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                                                      "WHERE  lt.ParentLocationId =@ParentLocationId and l.WarehouseId = @WarehouseId  ";
    /**
     * Same filter as SelectLocIdsByParId, but returns distinct names; getLocationNames runs it.
     */
    private static final String SelectLocNamesByParId ="SELECT DISTINCT l.name FROM dbo_Location l \n" +
                                                       "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                                                       "WHERE  lt.ParentLocationId =@ParentLocationId and l.WarehouseId = @WarehouseId ";
    /**
     * Children of a tree parent inside one warehouse that also have at least one dbo_LocationUnit
     * row for the product.
     */
    private static final String SelectSignedLocIdsByParId = "SELECT DISTINCT l.LocationId FROM dbo_Location l \n" +
                                                            "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                                                            "INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId \n" +
                                                            "WHERE  lt.ParentLocationId =@ParentLocationId and Lu.ProductId = @ProductId and l.WarehouseId = @WarehouseId ";
    private static final String countLvl1LocsQuery = "SELECT COUNT(DISTINCT l.LocationId) FROM dbo_Location l \n" +
                                                     "INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId \n" +
                                                     "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                                                     "WHERE  lt.ParentLocationId =0 ";
    /**
     * Matches on LocationId and ProductId, not on LocationUnitId, so every link of that product to
     * that location is removed together.
     */
    private static final String DeleteLocationQuery = "delete from dbo_LocationUnit where LocationId = @LocationId and ProductId = @ProductId";
    /**
     * The extra ProductId condition means that a LocationUnitId belonging to another product
     * updates no row.
     */
    private static final String EditLocationUnitQuery = "update dbo_LocationUnit set LocationId = @LocationId, UnitId = @UnitId  WHERE LocationUnitId = @LocationUnitId AND ProductId = @ProductId";
    /**
     * Returns the unit of one link row, but only when the linked location lies in the given
     * warehouse.
     */
    private static final String SelectLocUnitUnitId = "SELECT lu.UnitId FROM dbo_LocationUnit lu \n" +
                                                      "LEFT JOIN dbo_Location l ON l.LocationId = lu.LocationId \n" +
                                                      "WHERE  lu.locationUnitId = @LocationUnitId and l.WarehouseId = @WarehouseId ";
    /**
     * Has no DISTINCT and no warehouse filter, so a name appears once for each matching link row.
     */
    private static final String SelectSignedLocNamesByParId = "SELECT  l.name FROM dbo_Location l \n" +
                                                              "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                                                              "INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId \n" +
                                                              "WHERE  lt.ParentLocationId =@ParentLocationId and Lu.ProductId = @ProductId";
    /**
     * Resolves a LocationUnitId to its location id; the tree join drops locations that have no
     * dbo_LocationTree row.
     */
    private static final String SelectSignedLocIdsByLocUId = "SELECT DISTINCT l.LocationId FROM dbo_Location l \n" +
                                                              "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                                                              "INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId \n" +
                                                              "WHERE  lu.LocationUnitId = @LocationUnitId";
    /**
     * SELECT * over the link and location tables, so createEntity finds the location columns,
     * FullPath included, by name.
     */
    private static final String SelectFullPathId = "SELECT * FROM dbo_LocationUnit lu \n" +
                                                   "LEFT JOIN dbo_Location l ON l.LocationId = lu.LocationId \n" +
                                                   "WHERE  lu.locationUnitId = @LocationUnitId and l.WarehouseId = @WarehouseId ";


    /**
     * One connector per repository instance; every query and assignLocation's commit and rollback
     * go through it, so they all share its transaction.
     */
    private final IDbConnector _connector;
    //endregion

    //region Konstruktor
    public LocationRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        // Obtains the connector of the configured database from the DataBaseManager singleton,
        // using the application context; construction throws if any step of that chain fails.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }
    //endregion

    //region Odczyt lokalizacji

    /*
    ** id pozycji lokalizacji
     */
    @Override
    public EntityElement find(EntityIdentity id) throws Exception {
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        // bindParameters extends SelectQuery with the identity's keys and fills parameterList with
        // matching parameters.
        String queryText = bindParameters(SelectQuery, id, parameterList);
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(queryText);
        executeSingleQuery.setParameterList(parameterList);

        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        Location loc = null;
        // Only the first row is turned into an entity; any further rows are ignored, and no row
        // leaves loc null.
        if (dataReader.nextResult()) {
            loc = createEntity(dataReader);
        }
        dataReader.close();

        // Entities loaded from the database are marked Unchanged. When no row matched, the method
        // returns null and nothing is marked.
        if (loc != null)
            loc.setState(EntityState.Unchanged);

        return loc;
    }

    /*
    ** dla pojedyczego obiektu
     */
    private Location createEntity(IDataReader dataReader) {
        // Columns are looked up by name, so the column order of the query does not matter, but the
        // reader must expose all sixteen names.
        int locationIdIndex = dataReader.getOrdinal("LocationId");
        int companyIdIndex = dataReader.getOrdinal("CompanyId");
        int warehouseIdIndex = dataReader.getOrdinal("WarehouseId");
        int descriptionIndex = dataReader.getOrdinal("Description");
        int nameIndex = dataReader.getOrdinal("Name");
        int locationTypeIdIndex = dataReader.getOrdinal("LocationTypeId");
        int capacityIndex = dataReader.getOrdinal("Capacity");
        int occupiedSpaceIndex = dataReader.getOrdinal("OccupiedSpace");
        int dimensionLengthIndex = dataReader.getOrdinal("DimensionLength");
        int dimensionWidthIndex = dataReader.getOrdinal("DimensionWidth");
        int dimensionHeightIndex = dataReader.getOrdinal("DimensionHeight");
        int weightLimitIndex = dataReader.getOrdinal("WeightLimit");
        int isActiveIndex = dataReader.getOrdinal("IsActive");
        int placeAddressGuidIndex = dataReader.getOrdinal("PlaceAddressGuid");
        int fullPathIndex = dataReader.getOrdinal("FullPath");
        int fullPathNamesIndex = dataReader.getOrdinal("FullPathNames");

        Integer locationId = dataReader.getInt32(locationIdIndex);
        Integer companyId = dataReader.getInt32(companyIdIndex);
        Integer warehouseId = dataReader.getInt32(warehouseIdIndex);
        String description = dataReader.getString(descriptionIndex);
        String name = dataReader.getString(nameIndex);
        Integer locationTypeId = dataReader.getInt32(locationTypeIdIndex);
        Integer capacity = dataReader.getInt32(capacityIndex);
        Integer occupiedSpace = dataReader.getInt32(occupiedSpaceIndex);
        Integer dimensionLength = dataReader.getInt32(dimensionLengthIndex);
        Integer dimensionWidth = dataReader.getInt32(dimensionWidthIndex);
        Integer dimensionHeight = dataReader.getInt32(dimensionHeightIndex);
        Integer weightLimit = dataReader.getInt32(weightLimitIndex);
        Integer isActive = dataReader.getInt32(isActiveIndex);
        String placeAddressGuid = dataReader.getString(placeAddressGuidIndex);
        String fullPath = dataReader.getString(fullPathIndex);
        String fullPathNames = dataReader.getString(fullPathNamesIndex);

        // The constructor arguments are positional, so their order must match the Location
        // constructor exactly; a swapped pair of Integers would still compile.
        return new Location(locationId, companyId, warehouseId,description, name, locationTypeId, capacity, occupiedSpace, dimensionLength,
                dimensionWidth, dimensionHeight, weightLimit,isActive, placeAddressGuid, fullPath, fullPathNames);
    }

    /**
     * Reads only five columns and passes null for the other eleven Location fields, so callers of
     * the lite path must not rely on capacity, dimensions, path or active flag.
     */
    private Location createLiteEntity(IDataReader dataReader) {
        int locationIdIndex = dataReader.getOrdinal("LocationId");
        int companyIdIndex = dataReader.getOrdinal("CompanyId");
        int warehouseIdIndex = dataReader.getOrdinal("WarehouseId");
        int nameIndex = dataReader.getOrdinal("Name");
        int locationTypeIdIndex = dataReader.getOrdinal("LocationTypeId");

        Integer locationId = dataReader.getInt32(locationIdIndex);
        Integer companyId = dataReader.getInt32(companyIdIndex);
        Integer warehouseId = dataReader.getInt32(warehouseIdIndex);
        String name = dataReader.getString(nameIndex);
        Integer locationTypeId = dataReader.getInt32(locationTypeIdIndex);

        return new Location(locationId, companyId, warehouseId, null, name, locationTypeId, null, null, null,
                null, null,null, null, null, null, null);
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;

    }
    public EntityElement findLite(EntityIdentity identity) throws Exception {
        List<DbParameter> parms = new ArrayList<DbParameter>();
        // The identity must hold a key named exactly "LocationId"; its value is bound as an
        // integer parameter.
        parms.add(createParameter("@LocationId", DbType.Integer, identity.getKeys().get("LocationId")));

        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(SelectByIdQuery);

        IDataReader dataReader =  _connector.executeReader(sQuery);

        Location loc = null;
        if (dataReader.nextResult())
            loc = createLiteEntity(dataReader);

        dataReader.close();

        if (loc != null)
            loc.setState(EntityState.Unchanged);

        return loc;
    }

    /**
     * Returns the names of a parent's children in one warehouse, in reader order; the list is
     * empty, not null, when no child matches.
     */
    public List<String> getLocationNames(int parentLocationId, int warehouseId) throws LibraryException {
        List<String> locNames = new ArrayList<String>();
        Location loc = null;
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@ParentLocationId", DbType.Integer, parentLocationId));
        parms.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(SelectLocNamesByParId);

        IDataReader dataReader =  _connector.executeReader(sQuery);

        while (dataReader.nextResult())
        {
            // Each row goes through createLiteEntity only so that the name can be read from it.
            loc = createLiteEntity(dataReader);
            locNames.add(loc.getName());
        }

        dataReader.close();

        if (loc != null)
            loc.setState(EntityState.Unchanged);

        return locNames;
    }

    /**
     * Returns the FullPath of the link's location, not FullPathNames. If several rows come back,
     * the last one wins, and an empty string means that no link matched in that warehouse.
     */
    public String getFullPathLocUnit (int locationUnitId, int warehouseId) throws LibraryException {
        Location loc = null;
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@LocationUnitId", DbType.Integer, locationUnitId));
        parms.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(SelectFullPathId);
        String fullPathNames = "";

        IDataReader dataReader = _connector.executeReader(sQuery);
        while (dataReader.nextResult()) {
            loc = createEntity(dataReader);
            fullPathNames = loc.getFullPath();
        }
        dataReader.close();

        if (loc != null)
            loc.setState(EntityState.Unchanged);
        return fullPathNames;
    }

    /**
     * Reads the first column of the first row. It returns 0 when the link does not exist or its
     * location lies in another warehouse.
     */
    public int getLocUnitUnitId(int locationUnitId, int warehouseId) throws LibraryException {
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@LocationUnitId", DbType.Integer, locationUnitId));
        parms.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();

        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(SelectLocUnitUnitId);
        int UnitId = 0;

        IDataReader dataReader = _connector.executeReader(sQuery);
        if (dataReader.nextResult()) {
            UnitId = dataReader.getInt32(0);
        }
        dataReader.close();

        return UnitId;
    }

    /**
     * Collects the distinct child location ids under parentLocationId in one warehouse, in reader
     * order, with one entry per row.
     */
    public List<Integer> getLocationIds(int parentLocationId, int warehouseId) throws LibraryException {
        List<Integer> LocIds = new ArrayList<Integer>();
        Location loc = null;
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@ParentLocationId", DbType.Integer, parentLocationId));
        parms.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(SelectLocIdsByParId);

        IDataReader dataReader =  _connector.executeReader(sQuery);

        while (dataReader.nextResult())
        {
            loc = createLiteEntity(dataReader);
            LocIds.add(loc.getLocationId());
        }

        dataReader.close();

        if (loc != null)
            loc.setState(EntityState.Unchanged);

        return LocIds;
    }

    public void deleteLocation(Integer locationUId, Integer productId) throws Exception {
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@LocationId", DbType.Integer, locationUId));
        parms.add(createParameter("@ProductId", DbType.Integer, productId));
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(DeleteLocationQuery);
        // LocationChangeLogRepository is built with a null identity here, just as assignLocation
        // builds it.
        LocationChangeLogRepository lLog = new LocationChangeLogRepository(null);
        lLog.addLocationChangeLogDeleted(locationUId, productId);
        _connector.executeNonQuery(sQuery);
    }

    /**
     * Links a product and unit to the first usable level in the order levelNewId, levelTId,
     * levelDId, levelRId, levelUId. It returns true when a link to a level it reaches already
     * exists, writing nothing. It returns false once it has committed, whether or not it wrote.
     * Example: levelNewId 0 and levelTId 15 with no existing link cause the New block to be
     * skipped, then an insert with LocationId 15, then the remaining blocks to be skipped because
     * isLocationSet is true, then a commit and false.
     */
    public boolean assignLocation(Integer unitId, Integer productId, Integer levelUId, Integer levelRId, Integer levelDId, Integer levelTId, Integer levelNewId, boolean isUpdate, Integer locationUId) throws Exception {
        DbExecuteSingleQuery sQuery;
        List<DbParameter> parms;
        boolean isLocationSet = false;

        // Only read when isUpdate is true, where it names the existing link row that is rewritten
        // in place.
        Integer locUId = locationUId;

        try {
            sQuery = new DbExecuteSingleQuery();
            parms = new ArrayList<DbParameter>();
            // The unit and product parameter objects are built once and put into each new
            // parameter list for the blocks below.
            DbParameterSingleValue unitIdParameter = createParameter("@UnitId", DbType.Integer, unitId);
            parms.add(unitIdParameter);
            DbParameterSingleValue productIdParameter = createParameter("@ProductId", DbType.Integer, productId);
            parms.add(productIdParameter);

            // An existing link to levelNewId ends the call with true before anything is written or
            // committed.
            if (LocUnitExists(levelNewId, productId, unitId))
                return true;

            // A single change-log repository serves all blocks, so each branch can log against it.
            int locationUnitId = 0;
            LocationChangeLogRepository lLog = new LocationChangeLogRepository(null);

            // Levels of zero or less are treated as absent and skipped; the same rule holds for
            // every later level.
            if ((levelNewId.intValue() > 0) && (!LocUnitExists(levelNewId, productId, unitId))) {
                sQuery = new DbExecuteSingleQuery();
                parms = new ArrayList<DbParameter>();
                parms.add(unitIdParameter);
                parms.add(productIdParameter);
                // Insert mode uses a fresh id from the user pool; update mode reuses locationUId,
                // so the existing row keeps its id and only its LocationId and UnitId change.
                if (!isUpdate) {
                    locationUnitId = this.getNewLUId();
                }
                else {
                    locationUnitId = locUId;
                }

                parms.add(createParameter("@LocationUnitId", DbType.Integer, locationUnitId));
                parms.add(createParameter("@LocationId", DbType.Integer, levelNewId));
                sQuery.setParameterList(parms);

                if (!isUpdate) {
                    sQuery.setQueryTemplate(InsertLocationUnitQuery);
                    lLog.addLocationChangeLogAdded(levelNewId, productId);
                } else {
                    sQuery.setQueryTemplate(EditLocationUnitQuery);
                    // In update mode the current link row is loaded first, so the log can record
                    // removal from its old location before recording the new one.
                    EntityIdentity eIdent = new EntityIdentity("LocationUnitId", locationUId);
                    LocationUnitRepository locUnitRepo = new LocationUnitRepository(null);
                    LocationUnit lU = (LocationUnit) locUnitRepo.find(eIdent);
                    lLog.addLocationChangeLogDeleted(lU.getLocationId(), productId);
                    lLog.addLocationChangeLogAdded(levelNewId, productId);
                }
                // The log entries above are written before this statement runs; if it throws, the
                // catch rolls back the connector's transaction.
                _connector.executeNonQuery(sQuery);
                isLocationSet = true;
            }

            // Reached only when the New block did not write. Each later level repeats this pair of
            // checks: an existing link returns true, otherwise a positive level id is written.
            if ((!isLocationSet) && (LocUnitExists(levelTId, productId, unitId)))
                return true;
            // Mirrors the levelNewId block with levelTId as the target location.
            if ((levelTId.intValue() > 0) && (!isLocationSet) && (!LocUnitExists(levelTId, productId, unitId))) {
                sQuery = new DbExecuteSingleQuery();
                parms = new ArrayList<DbParameter>();
                parms.add(unitIdParameter);
                parms.add(productIdParameter);
                if (!isUpdate) {
                    locationUnitId = this.getNewLUId();
                }
                else {
                    locationUnitId = locUId;
                }
                parms.add(createParameter("@LocationUnitId", DbType.Integer, locationUnitId));
                parms.add(createParameter("@LocationId", DbType.Integer, levelTId));
                sQuery.setParameterList(parms);

                if (!isUpdate) {
                    sQuery.setQueryTemplate(InsertLocationUnitQuery);
                    lLog.addLocationChangeLogAdded(levelTId, productId);
                } else {
                    sQuery.setQueryTemplate(EditLocationUnitQuery);
                    EntityIdentity eIdent = new EntityIdentity("LocationUnitId", locationUId);
                    LocationUnitRepository locUnitRepo = new LocationUnitRepository(null);
                    LocationUnit lU = (LocationUnit) locUnitRepo.find(eIdent);
                    lLog.addLocationChangeLogDeleted(lU.getLocationId(), productId);
                    lLog.addLocationChangeLogAdded(levelTId, productId);
                }
                _connector.executeNonQuery(sQuery);
                isLocationSet = true;
            }

            if ((!isLocationSet) && LocUnitExists(levelDId, productId, unitId))
                return true;
            // Mirrors the levelNewId block with levelDId as the target location.
            if ((levelDId.intValue() > 0) && (!isLocationSet) && (!LocUnitExists(levelDId, productId, unitId))) {
                sQuery = new DbExecuteSingleQuery();
                parms = new ArrayList<DbParameter>();
                parms.add(unitIdParameter);
                parms.add(productIdParameter);
                if (!isUpdate) {
                    locationUnitId = this.getNewLUId();
                }
                else {
                    locationUnitId = locUId;
                }
                parms.add(createParameter("@LocationUnitId", DbType.Integer, locationUnitId));
                parms.add(createParameter("@LocationId", DbType.Integer, levelDId));
                sQuery.setParameterList(parms);

                if (!isUpdate) {
                    sQuery.setQueryTemplate(InsertLocationUnitQuery);
                    lLog.addLocationChangeLogAdded(levelDId, productId);
                } else {
                    sQuery.setQueryTemplate(EditLocationUnitQuery);
                    EntityIdentity eIdent = new EntityIdentity("LocationUnitId", locationUId);
                    LocationUnitRepository locUnitRepo = new LocationUnitRepository(null);
                    LocationUnit lU = (LocationUnit) locUnitRepo.find(eIdent);
                    lLog.addLocationChangeLogDeleted(lU.getLocationId(), productId);
                    lLog.addLocationChangeLogAdded(levelDId, productId);
                }
                _connector.executeNonQuery(sQuery);
                isLocationSet = true;
            }

            if ((!isLocationSet) && LocUnitExists(levelRId, productId, unitId))
                return true;
            // Mirrors the levelNewId block with levelRId as the target location.
            if ((levelRId.intValue() > 0) && (!isLocationSet) && (!LocUnitExists(levelRId, productId, unitId))) {
                sQuery = new DbExecuteSingleQuery();
                parms = new ArrayList<DbParameter>();
                parms.add(unitIdParameter);
                parms.add(productIdParameter);
                if (!isUpdate) {
                    locationUnitId = this.getNewLUId();
                }
                else {
                    locationUnitId = locUId;
                }
                parms.add(createParameter("@LocationUnitId", DbType.Integer, locationUnitId));
                parms.add(createParameter("@LocationId", DbType.Integer, levelRId));
                sQuery.setParameterList(parms);

                if (!isUpdate) {
                    sQuery.setQueryTemplate(InsertLocationUnitQuery);
                    lLog.addLocationChangeLogAdded(levelRId, productId);
                } else {
                    sQuery.setQueryTemplate(EditLocationUnitQuery);
                    EntityIdentity eIdent = new EntityIdentity("LocationUnitId", locationUId);
                    LocationUnitRepository locUnitRepo = new LocationUnitRepository(null);
                    LocationUnit lU = (LocationUnit) locUnitRepo.find(eIdent);
                    lLog.addLocationChangeLogDeleted(lU.getLocationId(), productId);
                    lLog.addLocationChangeLogAdded(levelRId, productId);
                }
                _connector.executeNonQuery(sQuery);
                isLocationSet = true;
            }
            // levelUId is the last candidate, so its block below does not set isLocationSet.
            if ((!isLocationSet) && LocUnitExists(levelUId, productId, unitId))
                return true;
            // Mirrors the levelNewId block with levelUId as the target location.
            if ((levelUId.intValue() > 0) && (!isLocationSet) && (!LocUnitExists(levelUId, productId, unitId))) {
                sQuery = new DbExecuteSingleQuery();
                parms = new ArrayList<DbParameter>();
                parms.add(unitIdParameter);
                parms.add(productIdParameter);
                if (!isUpdate) {
                    locationUnitId = this.getNewLUId();
                }
                else {
                    locationUnitId = locUId;
                }
                parms.add(createParameter("@LocationUnitId", DbType.Integer, locationUnitId));
                parms.add(createParameter("@LocationId", DbType.Integer, levelUId));
                sQuery.setParameterList(parms);

                if (!isUpdate) {
                    sQuery.setQueryTemplate(InsertLocationUnitQuery);
                    lLog.addLocationChangeLogAdded(levelUId, productId);
                } else {
                    sQuery.setQueryTemplate(EditLocationUnitQuery);
                    EntityIdentity eIdent = new EntityIdentity("LocationUnitId", locationUId);
                    LocationUnitRepository locUnitRepo = new LocationUnitRepository(null);
                    LocationUnit lU = (LocationUnit) locUnitRepo.find(eIdent);
                    lLog.addLocationChangeLogDeleted(lU.getLocationId(), productId);
                    lLog.addLocationChangeLogAdded(levelUId, productId);
                }
                _connector.executeNonQuery(sQuery);
            }
            // The commit runs on every path that reaches here, including the one where no level
            // was positive and nothing was written. The early returns above skip it.
            _connector.commitTransaction();
        } catch (Exception e) {
            // The exception is reported, the connector's transaction is rolled back, and the same
            // exception is rethrown to the caller.
            ExceptionHandler.handleException(e);
            _connector.rollbackTransaction();
            throw e;
        }
        // False here means the method went through the writing path, not that it failed.
        return false;
    }

    /**
     * Returns the names of the parent's children that are linked to the product, without a
     * warehouse filter. A child with several matching link rows appears several times.
     */
    public List<String> getSignedLocationNames(int parentLocationId, int productId) throws LibraryException {
        List<String> locNames = new ArrayList<String>();
        Location loc = null;
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@ParentLocationId", DbType.Integer, parentLocationId));
        parms.add(createParameter("@ProductId", DbType.Integer, productId));
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(SelectSignedLocNamesByParId);

        IDataReader dataReader = _connector.executeReader(sQuery);
        while (dataReader.nextResult()) {
            loc = createLiteEntity(dataReader);
            locNames.add(loc.getName());
        }

        dataReader.close();

        if (loc != null)
            loc.setState(EntityState.Unchanged);

        return locNames;
    }

    /**
     * Resolves one link id to its location id; the result has at most one entry per distinct
     * location and is empty when the link is unknown.
     */
    public List<Integer> getSignedLocationIdsByLUId (int locationUId) throws LibraryException {
        List<Integer> LocIds = new ArrayList<Integer>();
        Location loc = null;
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@LocationUnitId", DbType.Integer, locationUId));
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(SelectSignedLocIdsByLocUId);

        IDataReader dataReader =  _connector.executeReader(sQuery);

        while (dataReader.nextResult())
        {
            loc = createLiteEntity(dataReader);
            LocIds.add(loc.getLocationId());
        }

        dataReader.close();

        if (loc != null)
            loc.setState(EntityState.Unchanged);

        return LocIds;
    }

    /**
     * Like getLocationIds, but only children that are linked to the product. The parameter order
     * in the list does not follow the template, because binding is by name.
     */
    public List<Integer> getSignedLocationIds(int parentLocationId, int productId, int warehouseId) throws LibraryException {
        List<Integer> LocIds = new ArrayList<Integer>();
        Location loc = null;
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@ParentLocationId", DbType.Integer, parentLocationId));
        parms.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));
        parms.add(createParameter("@ProductId", DbType.Integer, productId));
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(SelectSignedLocIdsByParId);

        IDataReader dataReader =  _connector.executeReader(sQuery);

        while (dataReader.nextResult())
        {
            loc = createLiteEntity(dataReader);
            LocIds.add(loc.getLocationId());
        }

        dataReader.close();

        if (loc != null)
            loc.setState(EntityState.Unchanged);

        return LocIds;
    }

    /**
     * Reads the next id from the Location user pool and stores that value plus one, so two calls
     * in a row return consecutive ids. Example: a pool value of 40 returns 40 and leaves 41. The
     * read and the store are separate calls with no lock around them.
     */
    public Integer getNewLUId() throws Exception {
        UserPoolRepository userPoolRepository = new UserPoolRepository(null);
        int result = userPoolRepository.getNextId(UserPoolType.Location);
        userPoolRepository.setNextId(UserPoolType.Location, result + 1);
        return result;
    }

    /**
     * Counts the link rows that match location, product and unit together; any count above zero
     * means the link exists.
     */
    public boolean LocUnitExists(Integer locationId, Integer productId, Integer unitId) throws Exception {
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@LocationId", DbType.Integer, locationId));
        parms.add(createParameter("@ProductId", DbType.Integer, productId));
		parms.add(createParameter("@UnitId", DbType.Integer, unitId));
        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        sQuery.setParameterList(parms);
        sQuery.setQueryTemplate(CountLocUnitIdQuery);
        // Starts at 1, so if the reader yields no row the method reports that the link exists.
        int recCount = 1;
        IDataReader dataReader =  _connector.executeReader(sQuery);
        if (dataReader.nextResult()) {
            recCount = dataReader.getInt32(0);
        }
        dataReader.close();
        return (recCount > 0);
    }

    /**
     * Returns the single highest-ordered location linked to the product (see
     * LocAssignedToProductQuery), fully populated by createEntity, or null when there is none.
     */
    public Location findAssignedLocation(Integer productId) {
        try {
            List<DbParameter> parms = new ArrayList<DbParameter>();
            parms.add(createParameter("@ProductId", DbType.Integer, productId));
            DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
            sQuery.setParameterList(parms);
            sQuery.setQueryTemplate(LocAssignedToProductQuery);

            IDataReader dataReader = _connector.executeReader(sQuery);

            Location loc = null;
            if (dataReader.nextResult()) {
                loc = createEntity(dataReader);
            }
            dataReader.close();

            if (loc != null)
                loc.setState(EntityState.Unchanged);

            return loc;
        }
        catch (Exception ex) {
            return null;
        }
    }

    //checks if the warehouse has at least one location
    public boolean isAnyLocationExists(Integer warehouseId) throws LibraryException {
        List<DbParameter> parms = new ArrayList<DbParameter>();
        parms.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));

        DbExecuteSingleQuery sQuery = new DbExecuteSingleQuery();
        sQuery.setParameterList(parms);
        // Only the presence of a row matters; ORDER BY and LIMIT 1 keep the result to at most one
        // name.
        sQuery.setQueryTemplate("SELECT l.name FROM dbo_Location l WHERE l.WarehouseId = @WarehouseId ORDER BY l.name desc limit 1");

        IDataReader dataReader =  _connector.executeReader(sQuery);
        // The first nextResult call is true exactly when the warehouse has at least one location
        // row.
        boolean isAny = dataReader.nextResult();
        dataReader.close();

        return isAny;
    }
    //endregion
}
