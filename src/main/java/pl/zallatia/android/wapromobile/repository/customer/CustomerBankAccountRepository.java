/*
 * Loads and saves customer bank accounts and picks a customer's default account. Every read goes
 * through getEntityList, which turns an identity into a where clause and maps each row with
 * createEntity; find and getDefaultBank filter that list. modify dispatches on the entity state
 * inside one connector transaction and allocates an AccountId from the user pool for new rows. It
 * then runs the matching insert, update or delete through execute, which binds the seven
 * parameters built by createParams. Entities read here are marked Unchanged, so a caller must set
 * New, Changed or Deleted before modify writes anything.
 */
package pl.zallatia.android.wapromobile.repository.customer;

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

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Rachunki bankowe kontrahentów (dbo_CustomerBankAccount).
 */
public class CustomerBankAccountRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description from dbo_CustomerBankAccount";
    private static final String InsertQuery = "insert into dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) values (@AccountId, @CustomerId, @BankName, @BankNumber, @AccountNumber, @IsDefault, @Description)";
    private static final String UpdateQuery = "update dbo_CustomerBankAccount set CustomerId = @CustomerId, BankName = @BankName, BankNumber = @BankNumber, AccountNumber = @AccountNumber, IsDefault = @IsDefault, Description = @Description where AccountId = @AccountId";
    private static final String DeleteQuery = "delete from dbo_CustomerBankAccount where AccountId = @AccountId";

    private final IDbConnector _connector;

    public CustomerBankAccountRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private CustomerBankAccount createEntity(IDataReader reader) {
        // Ordinals are resolved by column name, so the column order in SelectQuery can change
        // without touching this method. Each column is null-checked, and a database null becomes a
        // null field.
        int accountIdOrdinal = reader.getOrdinal("AccountId");
        int customerIdOrdinal = reader.getOrdinal("CustomerId");
        int bankNameOrdinal = reader.getOrdinal("BankName");
        int bankNumberOrdinal = reader.getOrdinal("BankNumber");
        int accountNumberOrdinal = reader.getOrdinal("AccountNumber");
        int isDefaultOrdinal = reader.getOrdinal("IsDefault");
        int descriptionOrdinal = reader.getOrdinal("Description");

        Integer accountId = reader.isDBNull(accountIdOrdinal) ? null : reader.getInt32(accountIdOrdinal);
        Integer customerId = reader.isDBNull(customerIdOrdinal) ? null : reader.getInt32(customerIdOrdinal);
        String bankName = reader.isDBNull(bankNameOrdinal) ? null : reader.getString(bankNameOrdinal);
        String bankNumber = reader.isDBNull(bankNumberOrdinal) ? null : reader.getString(bankNumberOrdinal);
        String accountNumber = reader.isDBNull(accountNumberOrdinal) ? null : reader.getString(accountNumberOrdinal);
        Boolean isDefault = reader.isDBNull(isDefaultOrdinal) ? null : reader.getBoolean(isDefaultOrdinal);
        String description = reader.isDBNull(descriptionOrdinal) ? null : reader.getString(descriptionOrdinal);

        CustomerBankAccount entity = new CustomerBankAccount(accountId, customerId, bankName, bankNumber, accountNumber, isDefault, description);
        // Marking the row Unchanged means a later modify call on it runs no statement until the
        // caller changes its state.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        // Returns the first matching row, or null when nothing matches. The select has no order
        // by, so when several rows match, the row returned is whichever the database yields first.
        List<IEntityElement> entities = getEntityList(identity);
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // A null or key-less identity leaves the template unfiltered, so every account is
        // returned.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Domyślny rachunek kontrahenta inny niż podany albo null, gdy go nie ma.
     */
    public CustomerBankAccount getDefaultBank(Integer customerId, Integer accountId) throws Exception {
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("CustomerId", customerId);
        // The flag is matched as the integer 1, which the base class binds as DbType.Integer. For
        // example, if customer 5 has default accounts 10 and 12, getDefaultBank(5, 10) skips 10
        // and returns 12, and getDefaultBank(5, null) returns the first default row. If only
        // account 12 is default, getDefaultBank(5, 12) returns null.
        identity.addValue("IsDefault", 1);
        for (IEntityElement element : getEntityList(identity)) {
            CustomerBankAccount account = (CustomerBankAccount) element;
            if (accountId == null || !accountId.equals(account.getAccountId()))
                return account;
        }
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("CustomerBankAccountRepository/modify");
            CustomerBankAccount element = (CustomerBankAccount) entity;
            // Only a new entity without an id gets one. The pool's next id is taken and the pool
            // is advanced by one, so a next id of 17 gives the account 17 and stores 18. A new
            // entity that already carries an id is inserted with that id.
            if (entity.getState() == EntityState.New && element.getAccountId() == null) {
                UserPoolRepository poolRepository = new UserPoolRepository(null);
                int id = poolRepository.getNextId(UserPoolType.BankAccount);
                poolRepository.setNextId(UserPoolType.BankAccount, id + 1);
                element.setAccountId(id);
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
                    // After a successful delete, the caller receives null instead of the entity.
                    entity = null;
                    break;
                // Unchanged runs no statement, but the transaction is still begun and committed.
                case Unchanged:
                    break;
                default:
                    // Any other state throws a LibraryException with a translated message, and the
                    // catch below turns that into a rollback.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // Any exception raised inside the try, including one from id allocation or an
            // unsupported state, triggers a rollback and is rethrown unchanged.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, CustomerBankAccount entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        // Parameters are rebuilt from the entity for each statement. The delete template uses only
        // @AccountId but receives the full list.
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(CustomerBankAccount entity) {
        List<DbParameter> parameters = new ArrayList<>();
        // These names and types must match the placeholders in InsertQuery and UpdateQuery. The
        // ids are sent as integers, IsDefault as a boolean, and the other columns as text.
        parameters.add(createParameter("@AccountId", DbType.Integer, entity.getAccountId()));
        parameters.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
        parameters.add(createParameter("@BankName", DbType.Text, entity.getBankName()));
        parameters.add(createParameter("@BankNumber", DbType.Text, entity.getBankNumber()));
        parameters.add(createParameter("@AccountNumber", DbType.Text, entity.getAccountNumber()));
        parameters.add(createParameter("@IsDefault", DbType.Boolean, entity.isDefault()));
        parameters.add(createParameter("@Description", DbType.Text, entity.getDescription()));
        return parameters;
    }
}
