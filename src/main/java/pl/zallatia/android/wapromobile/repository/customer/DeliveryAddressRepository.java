/*
 * Reads and writes customer delivery addresses in the dbo_DeliveryAddress table through one
 * database connector obtained in the constructor. createEntity turns result rows into
 * DeliveryAddress entities marked Unchanged. modify opens a transaction and, by entity state,
 * calls insertEntity, updateEntity or deleteEntity. Before an address flagged as default is
 * inserted or updated, every address of that customer has its default flag cleared, so the written
 * row is the only default at that moment. New addresses draw their identifier from the user pool's
 * Contact counter, and helper queries check for existing, default or duplicate addresses and
 * handle rows stored under customer id -1.
 */
package pl.zallatia.android.wapromobile.repository.customer;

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
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class DeliveryAddressRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Has no WHERE clause of its own; find and the list methods pass it with an entity identity to
     * bindParameters, whose result becomes the executed template.
     */
    private static final String SelectQuery = "select " +
            "DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized " +
            "from dbo_DeliveryAddress ";

    /**
     * Reads only rows flagged IsDefault = 1 for one customer; findDefault maps just the first row
     * returned.
     */
    private static final String SelectFirstDefault = "select " +
            "DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized " +
            "from dbo_DeliveryAddress where CustomerId = @CustomerId and IsDefault = 1";

    private static final String DeleteQuery = "delete from dbo_DeliveryAddress where DeliveryAddressId = @DeliveryAddressId";

    /**
     * Matches on both DeliveryAddressId and CustomerId, so an update reaches a row only while the
     * entity's customer id still equals the stored one; CustomerId itself is never rewritten here.
     */
    private static final String UpdateQuery = "update dbo_DeliveryAddress set " +
            "IsDefault=@IsDefault, FirstName=@FirstName, LastName=@LastName, FirmName=@FirmName, PhoneNo=@PhoneNo, Street=@Street, LocumNumber=@LocumNumber, PostalCode=@PostalCode, City=@City, CountryCode=@CountryCode, Email=@Email, Remarks=@Remarks, RODOanonimized=@RODOanonimized " +
            "where DeliveryAddressId = @DeliveryAddressId And CustomerId = @CustomerId";

    private static final String InsertQuery = "insert into dbo_DeliveryAddress( " +
            "DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized " +
            ") values( " +
            "@DeliveryAddressId, @CustomerId, @IsDefault, @FirstName, @LastName, @FirmName, @PhoneNo, @Street, @LocumNumber, @PostalCode, @City, @CountryCode, @Email, @Remarks, @RODOanonimized) ";

    /**
     * Clears the default flag on every address of one customer; updateDeliveryAddress runs it
     * before a default address is written so the new or updated row becomes the sole default.
     */
    private static final String UpdateAllDeliveryAddressQuery = "update dbo_DeliveryAddress set " +
            "IsDefault = 0 " +
            "where CustomerId = @CustomerId";

    private static final String SelectExistsDeliveryAddressForCustomer = "Select 1 from dbo_DeliveryAddress where CustomerId=@CustomerId";

    private static final String SelectExistsDefaultDeliveryAddress = "Select 1 from dbo_DeliveryAddress where IsDefault=1 And CustomerId=@CustomerId And DeliveryAddressId<>coalesce(@DeliveryAddressId, -1)";

    private static final String SelectUniqueQuery =
        "SELECT DeliveryAddressId FROM dbo_DeliveryAddress " +
        "WHERE DeliveryAddressId != COALESCE(@DeliveryAddressId, -1)   " +
        "AND CustomerId = @CustomerId   " +
        "AND REPLACE(ISNULL(FirstName,''),' ','') = REPLACE(ISNULL(@FirstName,''),' ','')   " +
        "AND REPLACE(ISNULL(LastName,''),' ','') = REPLACE(ISNULL(@LastName,''),' ','')   " +
        "AND REPLACE(ISNULL(FirmName,''),' ','') = REPLACE(ISNULL(@FirmName,''),' ','')   " +
        "AND REPLACE(ISNULL(PhoneNo,''),' ','') = REPLACE(ISNULL(@PhoneNo,''),' ','')   " +
        "AND REPLACE(ISNULL(Street,''),' ','') = REPLACE(ISNULL(@Street,''),' ','')   " +
        "AND REPLACE(ISNULL(LocumNumber,''),' ','') = REPLACE(ISNULL(@LocumNumber,''),' ','')   " +
        "AND REPLACE(ISNULL(PostalCode,''),' ','') = REPLACE(ISNULL(@PostalCode,''),' ','')   " +
        "AND REPLACE(ISNULL(City,''),' ','') = REPLACE(ISNULL(@City,''),' ','')   " +
        "AND REPLACE(ISNULL(CountryCode,''),' ','') = REPLACE(ISNULL(@CountryCode,''),' ','')   " +
        "AND REPLACE(ISNULL(Email,''),' ','') = REPLACE(ISNULL(@Email,''),' ','')";


    /**
     * Every query in this class runs on this connector, including the transactions opened by
     * insertEntity, updateEntity and modify.
     */
    private IDbConnector _connector = null;

    public DeliveryAddressRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);
        // Resolves the connector once, from the application context and the configured database
        // name, so all later calls share it.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Builds an entity from the reader's current row; callers must have advanced the reader with
     * nextResult first.
     */
    private DeliveryAddress createEntity(IDataReader reader)
    {
        // Column positions are looked up by name, so the select list's column order does not
        // matter as long as every named column is present.
        int iDeliveryAddressId = reader.getOrdinal("DeliveryAddressId"),
            iCustomerId = reader.getOrdinal("CustomerId"),
            iIsDefault = reader.getOrdinal("IsDefault"),
            iFirstName = reader.getOrdinal("FirstName"),
            iLastName = reader.getOrdinal("LastName"),
            iFirmName = reader.getOrdinal("FirmName"),
            iPhoneNo = reader.getOrdinal("PhoneNo"),
            iStreet = reader.getOrdinal("Street"),
            iLokalNumber = reader.getOrdinal("LocumNumber"),
            iPostalCode = reader.getOrdinal("PostalCode"),
            iCity = reader.getOrdinal("City"),
            iCountryCode = reader.getOrdinal("CountryCode"),
            iEmail = reader.getOrdinal("Email"),
            iRemarks = reader.getOrdinal("Remarks"),
            iRODOanonimized = reader.getOrdinal("RODOanonimized");

        // Integer columns are read directly, while each nullable text column maps a database NULL
        // to a Java null instead of calling getString on it.
        DeliveryAddress entity = new DeliveryAddress(reader.getInt32(iDeliveryAddressId),
                reader.getInt32(iCustomerId),
                reader.getInt32(iIsDefault),
                reader.isDBNull(iFirstName) ? null : reader.getString(iFirstName),
                reader.isDBNull(iLastName) ? null : reader.getString(iLastName),
                reader.isDBNull(iFirmName) ? null : reader.getString(iFirmName),
                reader.isDBNull(iPhoneNo) ? null : reader.getString(iPhoneNo),
                reader.isDBNull(iStreet) ? null : reader.getString(iStreet),
                reader.isDBNull(iLokalNumber) ? null : reader.getString(iLokalNumber),
                reader.isDBNull(iPostalCode) ? null : reader.getString(iPostalCode),
                reader.isDBNull(iCity) ? null : reader.getString(iCity),
                reader.isDBNull(iCountryCode) ? null : reader.getString(iCountryCode),
                reader.isDBNull(iEmail) ? null : reader.getString(iEmail),
                reader.isDBNull(iRemarks) ? null : reader.getString(iRemarks),
                reader.getInt32(iRODOanonimized));
        // A freshly loaded entity starts as Unchanged, so passing it to modify does nothing until
        // its state is changed.
        entity.setState(EntityState.Unchanged);

        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        DeliveryAddress entity = null;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> bindParameters = new ArrayList<>();

        query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, bindParameters));
        query.setParameterList(bindParameters);

        // Only the first row is mapped; if the query returns nothing, find returns null.
        IDataReader reader = _connector.executeReader(query);
        if (reader.nextResult())
        {
            entity = createEntity(reader);
        }
        reader.close();

        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity entityIdentity) throws Exception
    {
        // Collects every row as IEntityElement; an empty result yields an empty list, not null.
        List<IEntityElement> entities = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> bindParameters = new ArrayList<>();

        query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, bindParameters));
        query.setParameterList(bindParameters);

        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            entities.add(createEntity(reader));

        reader.close();

        return entities;
    }

    /**
     * Same query and mapping as getEntityList, but the list is typed as DeliveryAddress, so
     * callers need no casts.
     */
    public List<DeliveryAddress> getDeliveryAddressList(EntityIdentity entityIdentity) throws Exception
    {
        List<DeliveryAddress> entities = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> bindParameters = new ArrayList<>();

        query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, bindParameters));
        query.setParameterList(bindParameters);

        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            entities.add(createEntity(reader));

        reader.close();

        return entities;
    }

    /**
     * The identifier is passed separately because a new entity may not yet hold one; insertEntity
     * supplies the pooled id, updateEntity the entity's own. The names match the placeholders in
     * InsertQuery and UpdateQuery.
     */
    private List<DbParameter> createParams(DeliveryAddress entity, int iDeliveryAddressId)
    {
        List<DbParameter> lParams = new ArrayList<>();

        lParams.add(createParameter("@DeliveryAddressId", DbType.Integer, iDeliveryAddressId));
        lParams.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
        lParams.add(createParameter("@IsDefault", DbType.Integer, entity.isDefault()));
        lParams.add(createParameter("@FirstName", DbType.Text, entity.getFirstName()));
        lParams.add(createParameter("@LastName", DbType.Text, entity.getLastName()));
        lParams.add(createParameter("@FirmName", DbType.Text, entity.getFirmName()));
        lParams.add(createParameter("@PhoneNo", DbType.Text, entity.getPhoneNo()));
        lParams.add(createParameter("@Street", DbType.Text, entity.getStreet()));
        lParams.add(createParameter("@LocumNumber", DbType.Text, entity.getLocumNumber()));
        lParams.add(createParameter("@PostalCode", DbType.Text, entity.getPostalCode()));
        lParams.add(createParameter("@City", DbType.Text, entity.getCity()));
        lParams.add(createParameter("@CountryCode", DbType.Text, entity.getCountryCode()));
        lParams.add(createParameter("@Email", DbType.Text, entity.getEmail()));
        lParams.add(createParameter("@Remarks", DbType.Text, entity.getRemarks()));
        lParams.add(createParameter("@RODOanonimized", DbType.Integer, entity.getRODOanonimized()));

        return lParams;
    }

    private void updateDeliveryAddress(DeliveryAddress deliveryAddress) throws LibraryException
    {
        // Only an address flagged as default (value 1) triggers the reset; for any other value no
        // query runs.
        if(deliveryAddress.isDefault() == 1)
        {
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            List<DbParameter> params = new ArrayList<>();
            params.add(createParameter("@CustomerId", DbType.Integer, deliveryAddress.getCustomerId()));
            query.setParameterList(params);
            query.setQueryTemplate(UpdateAllDeliveryAddressQuery);

            // Runs inside the caller's transaction, so if the following insert or update fails the
            // cleared flags are rolled back with it.
            _connector.executeNonQuery(query);
        }
    }

    /**
     * Clears the other defaults first, then inserts with the given identifier; reversing the order
     * would also clear the flag on the freshly inserted default row.
     */
    protected DeliveryAddress insertEntity(DeliveryAddress entity, int iDeliveryAddressId) throws Exception
    {
        try
        {
            _connector.beginTransaction("DeliveryAddressRepository/insertEntity");

            updateDeliveryAddress(entity);

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(entity, iDeliveryAddressId));
            _connector.executeNonQuery(query);

            // The new identifier is stored on the entity only after the insert succeeded, and the
            // state is set to Unchanged only after the commit.
            entity.setDeliveryAddressId(iDeliveryAddressId);
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(iDeliveryAddressId));
            _connector.commitTransaction();

            entity.setState(EntityState.Unchanged);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }

        return entity;
    }

    /**
     * Same ordering as insertEntity: first reset the customer's defaults, then write this row, so
     * an address saved as default keeps IsDefault = 1.
     */
    protected DeliveryAddress updateEntity(DeliveryAddress entity) throws Exception
    {
        try
        {
            _connector.beginTransaction("DeliveryAddressRepository/updateEntity");
            int iDeliveryAddressId = entity.getDeliveryAddressId();

            updateDeliveryAddress(entity);

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(entity, iDeliveryAddressId));
            _connector.executeNonQuery(query);

            _connector.commitTransaction();
            entity.setState(EntityState.Unchanged);
        }
        catch (Exception ex)
        {
            _connector.rollbackTransaction();
            throw ex;
        }

        return entity;
    }

    /**
     * Deletes by DeliveryAddressId alone and returns null, which modify then hands back as its own
     * result for a deleted entity.
     */
    protected DeliveryAddress deleteEntity(DeliveryAddress entity) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<>();

        params.add(createParameter("@DeliveryAddressId", DbType.Integer, entity.getDeliveryAddressId()));
        params.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
        query.setParameterList(params);
        query.setQueryTemplate(DeleteQuery);

        _connector.executeNonQuery(query);

        return null;
    }

    /**
     * Wraps the state-specific operation in its own transaction; insertEntity and updateEntity
     * open further ones on the same connector inside it.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        try
        {
            _connector.beginTransaction("DeliveryAddressRepository/modify");
            EntityState state = entity.getState();

            DeliveryAddress deliveryAddress = (DeliveryAddress) entity;

            Integer contactId = deliveryAddress.getDeliveryAddressId();

            // A missing identifier is taken from the Contact pool and the pool is advanced: if
            // getNextId returns 41, the pool is set to 42 and a New entity is inserted with 41.
            // This runs for any state whose id is null, though only the New branch uses the value.
            if(contactId == null)
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                contactId = userPoolRepository.getNextId(UserPoolType.Contact);
                userPoolRepository.setNextId(UserPoolType.Contact, contactId + 1);
            }

            switch (state)
            {
                case New: /** INSERT **/
                    entity = insertEntity((DeliveryAddress)entity, contactId);
                    break;

                case Changed: /** UPDATE **/
                    entity = updateEntity((DeliveryAddress)entity);
                    break;

                case Deleted: /** DELETE **/
                    entity = deleteEntity((DeliveryAddress)entity);
                    break;

                // Unchanged entities are returned as they came, with no query run.
                case Unchanged: break;

                // Any other state raises a LibraryException, which the catch below rolls back and
                // rethrows like any other failure.
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();
        }
        catch (Exception ex)
        {
            _connector.rollbackTransaction();
            throw ex;
        }

        return entity;
    }

    /**
     * Returns the first default address of the customer, or null when none is flagged.
     */
    public DeliveryAddress findDefault(int customerId) throws Exception
    {
        DeliveryAddress entity = null;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> bindParameters = new ArrayList<>();


        bindParameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        query.setParameterList(bindParameters);
        query.setQueryTemplate(SelectFirstDefault);

        IDataReader reader = _connector.executeReader(query);
        if (reader.nextResult())
        {
            entity = createEntity(reader);
        }
        reader.close();

        return entity;
    }

    /**
     * Returns true when executeOneRow yields a row, meaning some other address of the customer is
     * already default. For customer 7 with address 12 flagged default, asking about id 12 ignores
     * that row and gives false unless a second default exists.
     */
    public boolean existsDefaultDeliveryAddress(int customerId, Integer deliveryAddressId) throws LibraryException
    {
        boolean result = false;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> bindParameters = new ArrayList<>();

        bindParameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        bindParameters.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddressId));
        query.setParameterList(bindParameters);
        query.setQueryTemplate(SelectExistsDefaultDeliveryAddress);

        Object o = _connector.executeOneRow(query);

        if (o != null)
        {
            result = true;
        }

        return result;
    }


    /**
     * True when executeOneRow finds any row for the customer, whatever its default flag.
     */
    public boolean existsDeliveryAddressForCustomer(int customerId) throws LibraryException
    {
        boolean result = false;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> bindParameters = new ArrayList<>();

        bindParameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        query.setParameterList(bindParameters);
        query.setQueryTemplate(SelectExistsDeliveryAddressForCustomer);

        Object o = _connector.executeOneRow(query);

        if (o != null)
        {
            result = true;
        }

        return result;
    }

    /**
     * Moves every address stored under customer id -1 to the given customer; the boolean is true
     * when executeOneRow returns a non-null value.
     */
    public boolean pinNewDAsToCustomer(int customerId) throws LibraryException
    {
        boolean result = false;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> bindParameters = new ArrayList<>();

        bindParameters.add(createParameter("@CustomerId", DbType.Integer, customerId));
        query.setParameterList(bindParameters);
        query.setQueryTemplate("Update dbo_DeliveryAddress set CustomerId = @CustomerId where CustomerId = -1");

        Object o = _connector.executeOneRow(query);

        if (o != null)
        {
            result = true;
        }

        return result;
    }


    /**
     * Removes all addresses still stored under customer id -1; takes no parameters, so the list is
     * left empty.
     */
    public boolean deleteZeroDAs() throws LibraryException
    {
        boolean result = false;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> bindParameters = new ArrayList<>();

        query.setParameterList(bindParameters);
        query.setQueryTemplate("delete from dbo_DeliveryAddress where CustomerId = -1");

        Object o = _connector.executeOneRow(query);

        if (o != null)
        {
            result = true;
        }

        return result;
    }

    /**
     * Returns true when no other address of the same customer matches this one; with a null id,
     * COALESCE turns it into -1 so no real row is excluded.
     */
    public boolean isUnique(DeliveryAddress entity) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<>();

        Integer deliveryAddressId = entity.getDeliveryAddressId();
        Integer customerId = entity.getCustomerId();

        // Street, postal code, city and country code are always compared; other fields only when set
        String query1 = "SELECT DeliveryAddressId FROM dbo_DeliveryAddress WHERE DeliveryAddressId != COALESCE(@DeliveryAddressId, -1)  AND CustomerId = @CustomerId  AND REPLACE(Street, ' ', '') = REPLACE(@Street, ' ', '')  AND REPLACE(PostalCode, ' ', '') = REPLACE(@PostalCode, ' ', '')  AND REPLACE(City, ' ', '') = REPLACE(@City, ' ', '')  AND REPLACE(CountryCode, ' ', '') = REPLACE(@CountryCode, ' ', '')";

        String street, postalCode, city, countryCode;

        String firstName = entity.getFirstName();
        String lastName = entity.getLastName();
        String firmName = entity.getFirmName();
        String phoneNo = entity.getPhoneNo();
        street = entity.getStreet();
        String locumNumber = entity.getLocumNumber();
        postalCode = entity.getPostalCode();
        city = entity.getCity();
        countryCode = entity.getCountryCode();
        String email = entity.getEmail();
        entity.getRemarks();

        // Each optional field adds a condition only when set; a null field places no constraint,
        // so it matches rows with any value there. Remarks are never compared.
        if (firstName != null)
        {
            // Spaces are stripped on both sides before comparing, so "12 A" and "12A" count as the
            // same value.
            query1 += "  AND REPLACE(FirstName, ' ', '') = REPLACE(@FirstName, ' ', '')";
            params.add(createParameter("@FirstName", DbType.Text, firstName));
        }

        if (lastName != null)
        {
            query1 += "  AND REPLACE(LastName, ' ', '') = REPLACE(@LastName, ' ', '')";
            params.add(createParameter("@LastName", DbType.Text, lastName));
        }

        if (firmName != null)
        {
            query1 += "  AND REPLACE(FirmName, ' ', '') = REPLACE(@FirmName, ' ', '')";
            params.add(createParameter("@FirmName", DbType.Text, firmName));
        }

        if (phoneNo != null)
        {
            query1 += "  AND REPLACE(PhoneNo, ' ', '') = REPLACE(@PhoneNo, ' ', '')";
            params.add(createParameter("@PhoneNo", DbType.Text, phoneNo));
        }

        if (locumNumber != null)
        {
            query1 += "  AND REPLACE(LocumNumber, ' ', '') = REPLACE(@LocumNumber, ' ', '')";
            params.add(createParameter("@LocumNumber", DbType.Text, locumNumber));
        }

        if (email != null)
        {
            query1 += "  AND REPLACE(Email, ' ', '') = REPLACE(@Email, ' ', '')";
            params.add(createParameter("@Email", DbType.Text, email));
        }

        // The mandatory comparisons are bound last; if any of street, postal code, city or country
        // code is null, its SQL equality is never true, so no row matches and the address is
        // reported unique.
        params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddressId));
        params.add(createParameter("@CustomerId", DbType.Integer, customerId));
        params.add(createParameter("@Street", DbType.Text, street));
        params.add(createParameter("@PostalCode", DbType.Text, postalCode));
        params.add(createParameter("@City", DbType.Text, city));
        params.add(createParameter("@CountryCode", DbType.Text, countryCode));

        query.setQueryTemplate(query1);
        query.setParameterList(params);

        // executeScalar gives null when no row matches; any returned DeliveryAddressId means a
        // duplicate exists and the method returns false.
        Object o = _connector.executeScalar(query);

        if (o == null)
            return true;
        else
            return false;
    }
}
