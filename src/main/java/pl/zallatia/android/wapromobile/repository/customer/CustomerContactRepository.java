/*
 * Stores customer contacts in dbo_CustomerContact: reads rows into CustomerContact entities and
 * writes them through modify, which picks insert, update or delete from the entity's state. A
 * contact flagged default first clears the default flag on all of its customer's contacts, so
 * after that write it is the customer's only default. A missing contact id is drawn from the
 * UserPoolRepository Contact counter inside the transaction that modify opens; insertEntity and
 * updateEntity open and commit their own transactions within it. Other queries fetch the default
 * contact, test for another default, list contacts per customer or grouped by customer, build a
 * display name, and move or delete contacts held under CustomerId -1.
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
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class CustomerContactRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Has no WHERE clause; find and the list methods pass it through bindParameters with the
     * identity, and hand the parameter list that call filled to the query.
     */
    private static final String SelectQuery =
            "select ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks " +
                    "from dbo_CustomerContact ";

    private static final String InsertQuery =
        "insert into dbo_CustomerContact( ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks ) " +
                "values( @ContactId, @CustomerId, @IsDefault, @Position, @FirstName, @LastName, @PhoneNo, @CellPhoneNo, @Fax, @Email, @Remarks) ";

    /**
     * Clears IsDefault on every contact of one customer, including the one about to be written.
     */
    private static final String UpdateAllCustomerContactQuery = "update dbo_CustomerContact " +
        "set IsDefault = 0 " +
        "where CustomerId = @CustomerId";
    /**
     * Matches on both ContactId and CustomerId, so a row whose customer differs from the entity's
     * is not touched.
     */
    private static final String UpdateQuery = "update dbo_CustomerContact " +
        "set IsDefault = @IsDefault, Position = @Position, FirstName = @FirstName, LastName = @LastName, PhoneNo = @PhoneNo, " +
        "CellPhoneNo = @CellPhoneNo, Fax = @Fax, Email = @Email, Remarks = @Remarks " +
        "where ContactId = @ContactId and CustomerId = @CustomerId";
    private static final String DeleteQuery = "delete from dbo_CustomerContact " +
        "where ContactId = @ContactId and CustomerId = @CustomerId";
    private static final String SelectFirstDefault = "select ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks " +
            "from dbo_CustomerContact " +
            "where CustomerId = @CustomerId and IsDefault = 1";
    private static final String SelectExistsDefaultContact = "Select 1 " +
            "from dbo_CustomerContact " +
            "where IsDefault=1 And CustomerId=@CustomerId And ContactId<>coalesce(@ContactId, -1)";
    private static final String SelectContactsForCustomer = "select ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks " +
            "from dbo_CustomerContact " +
            "where CustomerId = @CustomerId";

    /**
     * Each name part falls back to an empty string, so a contact with only a first name yields
     * that name plus one trailing space, and one with neither yields a single space.
     */
    private static final String SelectNameQuery =
            "SELECT IFNULL(FirstName, '') || ' ' || IFNULL(LastName, '') AS FullName " +
                    "FROM dbo_CustomerContact " +
                    "WHERE ContactId = @ContactId";

    /**
     * Initialised after the base constructor returns; every query in this class runs through this
     * one connector.
     */
    private final IDbConnector _connector =
            DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                    .getDbManager(Configuration.getDatabaseName()).getDbConnector();

    /*
    * Tworzy obiekt dodający logikę dla repozytorium kontaktów klienta
    * */
    public CustomerContactRepository(RepositoryIdentity identity) throws Exception {
        super(identity);
    }

    /*
     * Tworzy obiekt encji kontaktu klienta na podstawie odczytu rekordu z bazy danych
     * */
    private CustomerContact createEntity(IDataReader reader) {
        // Ordinals are looked up by column name, so the column order of the select text does not
        // matter.
        int contactIdOrdinal = reader.getOrdinal("ContactId");
        int customerIdOrdinal = reader.getOrdinal("CustomerId");
        int isDefaultOrdinal = reader.getOrdinal("IsDefault");
        int positionOrdinal = reader.getOrdinal("Position");
        int firstNameOrdinal = reader.getOrdinal("FirstName");
        int lastNameOrdinal = reader.getOrdinal("LastName");
        int phoneNoOrdinal = reader.getOrdinal("PhoneNo");
        int cellPhoneNoOrdinal = reader.getOrdinal("CellPhoneNo");
        int faxOrdinal = reader.getOrdinal("Fax");
        int emailOrdinal = reader.getOrdinal("Email");
        int remarksOrdinal = reader.getOrdinal("Remarks");

        Integer contactId = reader.getInt32(contactIdOrdinal);
        Integer customerId = reader.getInt32(customerIdOrdinal);
        // ContactId, CustomerId and IsDefault are read without a NULL check; each text column
        // below maps NULL to null.
        Boolean isDefault = reader.getBoolean(isDefaultOrdinal);

        String position = null;
        if(!reader.isDBNull(positionOrdinal))
            position = reader.getString(positionOrdinal);

        String firstName = null;
        if(!reader.isDBNull(firstNameOrdinal))
            firstName = reader.getString(firstNameOrdinal);

        String lastName = null;
        if(!reader.isDBNull(lastNameOrdinal))
            lastName = reader.getString(lastNameOrdinal);

        String phoneNo = null;
        if(!reader.isDBNull(phoneNoOrdinal))
            phoneNo = reader.getString(phoneNoOrdinal);

        String cellPhoneNo = null;
        if(!reader.isDBNull(cellPhoneNoOrdinal))
            cellPhoneNo = reader.getString(cellPhoneNoOrdinal);

        String fax = null;
        if(!reader.isDBNull(faxOrdinal))
            fax = reader.getString(faxOrdinal);

        String email = null;
        if(!reader.isDBNull(emailOrdinal))
            email = reader.getString(emailOrdinal);

        String remarks = null;
        if(!reader.isDBNull(remarksOrdinal))
            remarks = reader.getString(remarksOrdinal);

        CustomerContact result = new CustomerContact(contactId, customerId, isDefault, position,
                firstName, lastName, phoneNo, cellPhoneNo, fax, email, remarks);
        // Teraz encja na pewno nie została zmodyfikowana
        result.setState(EntityState.Unchanged);
        return result;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        // Only the first row is turned into an entity; null is returned when nothing matches.
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramList = new ArrayList<>();
        dbQuery.setQueryTemplate(bindParameters(SelectQuery, identity, paramList));
        dbQuery.setParameterList(paramList);

        IDataReader dataReader = _connector.executeReader(dbQuery);
        CustomerContact result = null;
        if (dataReader.nextResult()) {
            result = createEntity(dataReader);
        }
        dataReader.close();

        return result;
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        // Collects every matching row, in reader order, as a generic entity list; empty when
        // nothing matches.
        List<IEntityElement> result = new ArrayList<>();
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramList = new ArrayList<>();
        dbQuery.setQueryTemplate(bindParameters(SelectQuery, identity, paramList));
        dbQuery.setParameterList(paramList);

        IDataReader dataReader = _connector.executeReader(dbQuery);
        while (dataReader.nextResult()) {
            CustomerContact contact = createEntity(dataReader);
            result.add(contact);
        }
        dataReader.close();

        return result;
    }

    /**
     * Same query and row mapping as getEntityList, but typed as CustomerContact.
     */
    public List<CustomerContact> getCustomerContactList(EntityIdentity identity) throws Exception {
        List<CustomerContact> result = new ArrayList<>();
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramList = new ArrayList<>();
        dbQuery.setQueryTemplate(bindParameters(SelectQuery, identity, paramList));
        dbQuery.setParameterList(paramList);

        IDataReader dataReader = _connector.executeReader(dbQuery);
        while (dataReader.nextResult()) {
            CustomerContact contact = createEntity(dataReader);
            result.add(contact);
        }
        dataReader.close();

        return result;
    }

    /**
     * Reads all contacts with no filter and groups them by customer id. computeIfAbsent creates a
     * list on the first row of each customer: rows for customers 3, 3, 5 give {3: [a, b], 5: [c]}.
     * Customers with no contacts have no key.
     */
    public Map<Integer, List<CustomerContact>> getAllCustomerContactsMap() throws Exception {
        Map<Integer, List<CustomerContact>> result = new HashMap<>();
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        dbQuery.setQueryTemplate(SelectQuery);
        dbQuery.setParameterList(new ArrayList<>());

        IDataReader dataReader = _connector.executeReader(dbQuery);
        while (dataReader.nextResult()) {
            CustomerContact currItem = createEntity(dataReader);
            result.computeIfAbsent(currItem.getCustomerId(), k -> new ArrayList<>()).add(currItem);
        }
        dataReader.close();

        return result;
    }

    private List<DbParameter> createParams(CustomerContact contact, int contactId) {
        List<DbParameter> params = new ArrayList<>();
        params.add(createParameter("@ContactId", DbType.Integer, contactId));
        params.add(createParameter("@CustomerId", DbType.Integer, contact.getCustomerId()));
        params.add(createParameter("@IsDefault", DbType.Boolean, contact.isDefault()));
        params.add(createParameter("@Position", DbType.Text, contact.getPosition()));
        params.add(createParameter("@FirstName", DbType.Text, contact.getFirstName()));
        params.add(createParameter("@LastName", DbType.Text, contact.getLastName()));
        params.add(createParameter("@PhoneNo", DbType.Text, contact.getPhoneNo()));
        params.add(createParameter("@CellPhoneNo", DbType.Text, contact.getCellPhoneNo()));
        params.add(createParameter("@Fax", DbType.Text, contact.getFax()));
        params.add(createParameter("@Email", DbType.Text, contact.getEmail()));
        params.add(createParameter("@Remarks", DbType.Text, contact.getRemarks()));
        return params;
    }

    /**
     * Does nothing for a non-default contact. It must run before the row is written, so the
     * written row's own IsDefault = 1 is set after the clear and survives.
     */
    private void updateCustomerContact(CustomerContact entity) throws LibraryException {
        if (entity.isDefault()) {
            DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
            List<DbParameter> paramList = new ArrayList<>();
            paramList.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
            dbQuery.setParameterList(paramList);
            dbQuery.setQueryTemplate(UpdateAllCustomerContactQuery);
            _connector.executeNonQuery(dbQuery);
        }
    }

    protected CustomerContact insertEntity(CustomerContact entity, int contactId)
            throws Exception {
        try {
            String context = "CustomerContactRepository/insertEntity";
            _connector.beginTransaction(context);

            // Clears other defaults in the same transaction as the insert, so a failed insert also
            // rolls back the clear.
            updateCustomerContact(entity);

            DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
            dbQuery.setQueryTemplate(InsertQuery);

            List<DbParameter> paramList = createParams(entity, contactId);

            dbQuery.setParameterList(paramList);
            _connector.executeNonQuery(dbQuery);

            // The id is set on the entity only once the insert has run without throwing.
            entity.setContactId(contactId);
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(contactId));

            _connector.commitTransaction();

            // State becomes Unchanged only after commit; on failure the entity keeps its state and
            // the exception propagates after rollback.
            entity.setState(EntityState.Unchanged);
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }
    }

    protected CustomerContact updateEntity(CustomerContact entity)
            throws Exception {
        try {
            String context = "CustomerContactRepository/updateEntity";
            _connector.beginTransaction(context);
            // Uses the id already on the entity, not one drawn by modify.
            int contactId = entity.getContactId();

            updateCustomerContact(entity);

            DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
            dbQuery.setQueryTemplate(UpdateQuery);

            List<DbParameter> paramList = createParams(entity, contactId);

            dbQuery.setParameterList(paramList);
            _connector.executeNonQuery(dbQuery);
            _connector.commitTransaction();
            entity.setState(EntityState.Unchanged);
            return entity;
        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Opens no transaction of its own and relies on the caller's. It returns null, so modify
     * returns null for a deleted contact.
     */
    protected CustomerContact deleteEntity(CustomerContact entity)
            throws Exception {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@ContactId", DbType.Integer, entity.getContactId()));
        paramList.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
        dbQuery.setParameterList(paramList);
        dbQuery.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(dbQuery);
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            String context = "CustomerContactRepository/modify";
            _connector.beginTransaction(context);

            // Any entity that is not a CustomerContact throws here, which the catch turns into a
            // rollback and a rethrow.
            CustomerContact customerContact = (CustomerContact) entity;

            Integer contactId = customerContact.getContactId();
            // A null id is drawn from the pool whatever the state, and the counter moves up by
            // one: with next id 40 the contact gets 40 and the pool is set to 41.
            if (contactId == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                Integer currentNext = userPoolRepository.getNextId(UserPoolType.Contact);
                contactId = currentNext;
                userPoolRepository.setNextId(UserPoolType.Contact, currentNext + 1);
            }

            // The state is read here, before any write; insertEntity and updateEntity reset it to
            // Unchanged.
            switch (customerContact.getState()) {
                case New:
                    entity = insertEntity(customerContact, contactId);
                    break;
                case Changed:
                    entity = updateEntity(customerContact);
                    break;
                case Deleted:
                    entity = deleteEntity(customerContact);
                    break;
                // Writes nothing, but the transaction opened above is still committed, so a drawn
                // id's counter change is kept.
                case Unchanged:
                    break;
                default:
                    // Any other state raises a translated error, and the catch rolls back the
                    // transaction, including the pool counter change.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();
            return entity;
        } catch (Exception e) {
            // The rollback covers everything since beginTransaction in this method; the original
            // exception is rethrown unchanged.
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * The argument is a customer id; the first default row is returned, or null when the customer
     * has no default contact.
     */
    public CustomerContact findDefault(int id) throws Exception {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@CustomerId", DbType.Integer, id));
        dbQuery.setParameterList(paramList);
        dbQuery.setQueryTemplate(SelectFirstDefault);

        IDataReader dataReader = _connector.executeReader(dbQuery);
        CustomerContact result = null;
        if (dataReader.nextResult()) {
            result = createEntity(dataReader);
        }
        dataReader.close();

        return result;
    }

    /**
     * Returns true when some other contact of the customer is default; pass null as contactId to
     * count every default.
     */
    public boolean existsDefaultContact(int customerId, Integer contactId) throws LibraryException {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@CustomerId", DbType.Integer, customerId));
        paramList.add(createParameter("@ContactId", DbType.Integer, contactId));
        dbQuery.setParameterList(paramList);
        dbQuery.setQueryTemplate(SelectExistsDefaultContact);

        // executeOneRow yields null when the query returns no row, which gives false.
        Object result = _connector.executeOneRow(dbQuery);
        return result != null;
    }

    /**
     * Binds the customer id through DbParameterSingleValue rather than createParameter; rows come
     * back in reader order, and the list is empty when none match.
     */
    public List<CustomerContact> getCustomerContactsForCustomer(Integer customerId) throws Exception {
        List<CustomerContact> result = new ArrayList<>();
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        dbQuery.setQueryTemplate(SelectContactsForCustomer);
        paramList.add(
                new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
        dbQuery.setParameterList(paramList);

        IDataReader dataReader = _connector.executeReader(dbQuery);
        while (dataReader.nextResult()) {
            CustomerContact contact = createEntity(dataReader);
            result.add(contact);
        }
        dataReader.close();

        return result;
    }

    /**
     * Moves every contact stored under placeholder CustomerId -1 to the given customer; the result
     * is true only when executeOneRow returns a non-null value.
     */
    public boolean pinNewCCsToCustomer(int customerId) throws LibraryException {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@CustomerId", DbType.Integer, customerId));
        dbQuery.setParameterList(paramList);
        dbQuery.setQueryTemplate("Update dbo_CustomerContact set CustomerId = @CustomerId where CustomerId = -1");

        Object result = _connector.executeOneRow(dbQuery);
        return result != null;
    }

    /**
     * Deletes contacts still held under CustomerId -1; the parameter list stays empty because the
     * statement has no parameters.
     */
    public boolean deleteZeroCCs() throws LibraryException {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();

        dbQuery.setParameterList(paramList);
        dbQuery.setQueryTemplate("delete from dbo_CustomerContact where CustomerId = -1");

        Object result = _connector.executeOneRow(dbQuery);
        return result != null;
    }

    /**
     * Returns an empty string when no row exists for the id; otherwise the combined name from
     * SelectNameQuery.
     */
    public String getName(int contactId) throws Exception {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@ContactId", DbType.Integer, contactId));
        dbQuery.setParameterList(paramList);
        dbQuery.setQueryTemplate(SelectNameQuery);
        Object result = _connector.executeScalar(dbQuery);
        return result != null ? (String)result : "";
    }
}
