/*
 * Reads and writes company records in the dbo_Company table of the configured local database.
 * Every read runs the same SELECT. find returns the first matching row, getEntityList returns all
 * rows in reader order, and getEntityCollection returns them keyed by company id. createEntity
 * maps each row to a Company marked Unchanged. modify dispatches on the entity state inside a
 * transaction, assigning a user-pool id when the company has none. It then calls insertEntity or
 * updateEntity, each opening its own named transaction. getFirstId returns the smallest stored id.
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
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class CompanyRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Used only by getFirstId; MIN yields a single row holding the lowest CompanyId.
     */
    private final static String SelectFirstIdQuery =
            "SELECT MIN(CompanyId) FROM dbo_Company";
    /**
     * Selects every company; find narrows it through bindParameters, while the list methods run it
     * as is. The column names here must match the getOrdinal lookups in createEntity.
     */
    private final static String SelectQuery =
            "SELECT CompanyId, Name ,FullName ,Nip, Regon, PostalCode, City, Street, LocumNumber, Remarks, BankName, AccountNumber, DefaultTillId, PrintHeader, PrintFooter, BdoNumber " +
                    "FROM dbo_Company";
    /**
     * Remarks is selected above but appears in neither this statement nor UpdateQuery, so a
     * Remarks value set on a Company is never written by this class.
     */
    private final static String InsertQuery =
            "insert into dbo_Company (CompanyId, Name ,FullName ,Nip, Regon, PostalCode, City, Street, LocumNumber, BankName, AccountNumber, DefaultTillId, PrintHeader, PrintFooter, BdoNumber) values (@CompanyId, @Name ,@FullName ,@Nip, @Regon, @PostalCode, @City, @Street, @LocumNumber, @BankName, @AccountNumber, @DefaultTillId, @PrintHeader, @PrintFooter, @BdoNumber)";
    /**
     * CompanyId is set to the same value it is matched on, so the row key does not change on
     * update.
     */
    private final static String UpdateQuery =
            "update dbo_Company set CompanyId=@CompanyId, Name=@Name, FullName=@FullName, Nip=@Nip, Regon=@Regon, PostalCode=@PostalCode, City=@City, Street=@Street, LocumNumber=@LocumNumber, BankName=@BankName, AccountNumber=@AccountNumber, DefaultTillId=@DefaultTillId, PrintHeader=@PrintHeader, PrintFooter=@PrintFooter, BdoNumber=@BdoNumber where CompanyId = @CompanyId";

    /**
     * Connector for the database named by Configuration, fetched once in the constructor and
     * shared by every query and transaction in this class.
     */
    private final IDbConnector _connector;

    public CompanyRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);

        DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());

        this._connector = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        ArrayList<DbParameter> params = new ArrayList<DbParameter>();
        // bindParameters, inherited, takes the base query, the identity and the empty params list
        // and returns the query text to run; the same list is then set as the query's parameters.
        String selectQuery = bindParameters(SelectQuery, entityIdentity, params);
        query.setQueryTemplate(selectQuery);
        query.setParameterList(params);

        IDataReader dataReader = _connector.executeReader(query);

        Company company = null;
        try {
            // Only the first row read is mapped, and null is returned when the query yields no
            // row. The reader is closed in finally even when mapping throws.
            if (dataReader.nextResult()) {
                company = createEntity(dataReader);
            }
        } finally {
            dataReader.close();
        }

        return company;
    }
    /**
     * Maps the reader's current row to a Company. CompanyId and Name are read without a DB null
     * check, while every other column maps SQL NULL to Java null.
     */
    private Company createEntity(IDataReader dataReader)
    {
        // Ordinals are looked up by name for every row, so only the column names in SelectQuery
        // matter, not their order.
        int companyIdColumnOrdinal = dataReader.getOrdinal("CompanyId");
        int companyNameColumnOrdinal = dataReader.getOrdinal("Name");
        int companyFullNameColumnOrdinal = dataReader.getOrdinal("FullName");
        int nipColumnOrdinal = dataReader.getOrdinal("Nip");
        int regonColumnOrdinal = dataReader.getOrdinal("Regon");
        int postalCodeColumnOrdinal = dataReader.getOrdinal("PostalCode");
        int cityColumnOrdinal = dataReader.getOrdinal("City");
        int streetColumnOrdinal = dataReader.getOrdinal("Street");
        int locumNumberColumnOrdinal = dataReader.getOrdinal("LocumNumber");
        int remarksColumnOrdinal = dataReader.getOrdinal("Remarks");
        int bankNameColumnOrdinal = dataReader.getOrdinal("BankName");
        int accountNumberColumnOrdinal = dataReader.getOrdinal("AccountNumber");
        int defaultTillIdColumnOrdinal = dataReader.getOrdinal("DefaultTillId");
        int printHeaderColumnOrdinal = dataReader.getOrdinal("PrintHeader");
        int printFooterColumnOrdinal = dataReader.getOrdinal("PrintFooter");
        int bdoNumberColumnOrdinal = dataReader.getOrdinal("BdoNumber");

        Integer companyId = dataReader.getInt32(companyIdColumnOrdinal);
        String companyName = dataReader.getString(companyNameColumnOrdinal);
        String companyFullName = dataReader.isDBNull(companyFullNameColumnOrdinal) ? null : dataReader.getString(companyFullNameColumnOrdinal);
        String nip = dataReader.isDBNull(nipColumnOrdinal) ? null : dataReader.getString(nipColumnOrdinal);
        String regon = dataReader.isDBNull(regonColumnOrdinal) ? null : dataReader.getString(regonColumnOrdinal);
        String postalCode = dataReader.isDBNull(postalCodeColumnOrdinal) ? null : dataReader.getString(postalCodeColumnOrdinal);
        String city = dataReader.isDBNull(cityColumnOrdinal) ? null : dataReader.getString(cityColumnOrdinal);
        String street = dataReader.isDBNull(streetColumnOrdinal) ? null : dataReader.getString(streetColumnOrdinal);
        String locumNumber = dataReader.isDBNull(locumNumberColumnOrdinal) ? null : dataReader.getString(locumNumberColumnOrdinal);
        String remarks = dataReader.isDBNull(remarksColumnOrdinal) ? null : dataReader.getString(remarksColumnOrdinal);
        String bankName = dataReader.isDBNull(bankNameColumnOrdinal) ? null : dataReader.getString(bankNameColumnOrdinal);
        String accountNumber = dataReader.isDBNull(accountNumberColumnOrdinal) ? null : dataReader.getString(accountNumberColumnOrdinal);
        // DefaultTillId stays an Integer so a NULL column is kept as null rather than becoming 0.
        Integer defaultTillId = dataReader.isDBNull(defaultTillIdColumnOrdinal) ? null : dataReader.getInt32(defaultTillIdColumnOrdinal);
        // CR LF pairs in the print header and footer are replaced by #, e.g. "Shop\r\nMain St"
        // becomes "Shop#Main St"; a lone \n is left as it is.
        String printHeader = dataReader.isDBNull(printHeaderColumnOrdinal) ? null : dataReader.getString(printHeaderColumnOrdinal).replace("\r\n","#");
        String printFooter = dataReader.isDBNull(printFooterColumnOrdinal) ? null : dataReader.getString(printFooterColumnOrdinal).replace("\r\n","#");
        String bdoNumber = dataReader.isDBNull(bdoNumberColumnOrdinal) ? null : dataReader.getString(bdoNumberColumnOrdinal);
        Company company = new Company(companyId, companyName, companyFullName, nip, regon, postalCode, city, street, locumNumber, remarks, bankName, accountNumber, defaultTillId, printHeader, printFooter, bdoNumber);
        // A freshly read company is marked Unchanged, so passing it to modify makes no database
        // change until its state is changed.
        company.setState(EntityState.Unchanged);

        return company;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception {
        List<IEntityElement> entityList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectQuery);

        IDataReader dataReader = _connector.executeReader(query);
        try {
            // Rows are appended in the order the reader returns them; the query has no ORDER BY.
            while (dataReader.nextResult()) {
                entityList.add(createEntity(dataReader));
            }
        } finally {
            dataReader.close();
        }

        return entityList;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws  Exception {
        SparseArray<IEntityElement> entityList = new SparseArray<IEntityElement>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectQuery);

        IDataReader dataReader = _connector.executeReader(query);
        try {
            while (dataReader.nextResult()) {
                IEntityElement entityElement = createEntity(dataReader);
                // Keys are company ids; if two rows share an id, SparseArray.put keeps the later
                // one.
                entityList.put(((Company) entityElement).getCompanyId(), entityElement);
            }
        } finally {
            dataReader.close();
        }

        return entityList;
    }

    /**
     * Runs inside a transaction named for this method. Any exception, including one from the
     * nested insert or update, rolls it back and is rethrown unchanged.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        try {
            _connector.beginTransaction("CompanyRepository/modify");

            Company company = (Company) entityElement;
            Integer companyId = company.getCompanyId();
            // A company without an id takes the user pool's next Company id and advances the pool
            // by one, e.g. a pool at 12 gives id 12 and stores 13. This runs before the state is
            // checked, so it happens for every state.
            if (companyId == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                companyId = userPoolRepository.getNextId(UserPoolType.Company);
                userPoolRepository.setNextId(UserPoolType.Company, companyId + 1);
            }

            switch (entityElement.getState()) {
                case New:
                    // Only insertEntity receives the computed id; updateEntity reads the id from
                    // the company itself.
                    entityElement = insertEntity(company, companyId);
                    break;
                case Changed:
                    entityElement = updateEntity(company);
                    break;
                // Deleted and Unchanged companies are returned as given with no database change;
                // any other state not listed throws a translated error.
                case Deleted:
                case Unchanged:
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();

            return entityElement;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Writes a new row under companyId, then stores that id on the company, logs it at warning
     * level, commits and marks the company Unchanged. On failure the stack trace is printed, the
     * transaction is rolled back and the exception is rethrown, leaving the state as it was.
     */
    protected Company insertEntity(Company company, int companyId) throws Exception {
        try {
            _connector.beginTransaction("CompanyRepository/insertEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(company, companyId));
            _connector.executeNonQuery(query);

            company.setCompanyId(companyId);
            Logger.logMessage(Logger.LogType.Warning,Integer.toString(companyId));
            _connector.commitTransaction();
            company.setState(EntityState.Unchanged);
            return company;
        } catch (Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Overwrites the row with the company's current values and marks it Unchanged after commit.
     * The id is unboxed from getCompanyId, so a company with a null id throws here and rolls back
     * like any other failure.
     */
    protected Company updateEntity(Company company) throws Exception {
        try {
            _connector.beginTransaction("CompanyRepository/updateEntity");
            int companyId = company.getCompanyId();
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(company, companyId));
            _connector.executeNonQuery(query);
            _connector.commitTransaction();

            company.setState(EntityState.Unchanged);

            return company;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Builds the named parameters shared by InsertQuery and UpdateQuery; each name must match an @
     * placeholder in both statements. The id comes from the argument rather than the company, so
     * insert can use a freshly assigned id.
     */
    private List<DbParameter> createParams(Company company, int companyId) {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@CompanyId", DbType.Integer, companyId));
        params.add(createParameter("@Name", DbType.Text, company.getCompanyName()));
        params.add(createParameter("@FullName", DbType.Text, company.getCompanyFullName()));
        params.add(createParameter("@Nip", DbType.Text, company.getNip()));
        params.add(createParameter("@Regon", DbType.Text, company.getRegon()));
        params.add(createParameter("@PostalCode", DbType.Text, company.getPostalCode()));
        params.add(createParameter("@City", DbType.Text, company.getCity()));
        params.add(createParameter("@Street", DbType.Text, company.getStreet()));
        params.add(createParameter("@LocumNumber", DbType.Text, company.getLocumNumber()));
        params.add(createParameter("@BankName", DbType.Text, company.getBankName()));
        params.add(createParameter("@AccountNumber", DbType.Text, company.getAccountNumber()));
        params.add(createParameter("@DefaultTillId", DbType.Integer, company.getDefaultTillId()));
        params.add(createParameter("@PrintHeader", DbType.Text, company.getPrintHeader()));
        params.add(createParameter("@PrintFooter", DbType.Text, company.getPrintFooter()));
        params.add(createParameter("@BdoNumber", DbType.Text, company.getBdoNumber()));

        return params;
    }

    /**
     * Returns the lowest company id read from column 0 of the MIN query, or null when the reader
     * yields no row.
     */
    public Integer getFirstId() throws Exception {
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(SelectFirstIdQuery);
        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        Integer companyId = null;
        try {
            if (dataReader.nextResult()) {
                companyId = dataReader.getInt32(0);
            }
        } finally {
            dataReader.close();
        }

        return companyId;
    }
}
