/*
 * Reads and writes payment rows in the dbo_Payment table through a database connector fetched once
 * in the constructor. insertEntity binds each Payment field to a named placeholder via
 * createParams and runs the INSERT. getPaymentByDocumentId runs a filtered SELECT and maps rows
 * through createEntity. getNewId derives the next PaymentId from the table's current maximum. The
 * insert takes PaymentId from the entity itself, so an id such as one from getNewId must be set on
 * the Payment before insertEntity is called.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.Payment;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class PaymentRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Set once in the constructor and shared by every query this repository runs.
     */
    private IDbConnector _connector;

    private static final String SelectQuery =
            "SELECT " +
                    "PaymentId, " +
                    "DocumentId, " +
                    "DocumentNumber, " +
                    "Amount, " +
                    "CurrencySymbol, " +
                    "Status, " +
                    "PaymentDate " +
                    "FROM dbo_Payment";

    private static final String SelectByDocIdQuery =
            "SELECT " +
                    "PaymentId, " +
                    "DocumentId, " +
                    "DocumentNumber, " +
                    "Amount, " +
                    "CurrencySymbol, " +
                    "Status, " +
                    "PaymentDate " +
                    "FROM dbo_Payment " +
                    "WHERE DocumentId = @DocumentId ";

    private static final String InsertQuery =
            "INSERT INTO dbo_Payment(PaymentId, DocumentId, DocumentNumber, Amount, CurrencySymbol, Status, PaymentDate) " +
                    "VALUES(@PaymentId, @DocumentId, @DocumentNumber, @Amount, @CurrencySymbol, @Status, @PaymentDate)";

    /**
     * An aggregate over the whole table, so it returns one row even when the table has no rows,
     * with a NULL value in that case.
     */
    private static final String SelectMaxId =
            "SELECT Max(PaymentId) FROM dbo_Payment";

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        return null;
    }

    public PaymentRepository(RepositoryIdentity repositoryIdentity) throws Exception
    {
        super(repositoryIdentity);
        // The connector is looked up through the DataBaseManager singleton, keyed by the
        // application context and the configured database name. Any failure there propagates out
        // of the constructor.
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    /**
     * Maps the reader's current row, so the caller must already have advanced it with nextResult.
     * Columns are located by name, so their order in the SELECT does not matter.
     */
    private Payment createEntity(IDataReader reader) throws Exception
    {
        int paymentIdOrdinal = reader.getOrdinal("PaymentId");
        int documentIdOrdinal = reader.getOrdinal("DocumentId");
        int docNumberOrdinal = reader.getOrdinal("DocumentNumber");
        int amountOrdinal = reader.getOrdinal("Amount");
        int currencySymbolOrdinal = reader.getOrdinal("CurrencySymbol");
        int statusOrdinal = reader.getOrdinal("Status");
        int paymentDateOrdinal = reader.getOrdinal("PaymentDate");

        Integer paymentId = reader.getInt32(paymentIdOrdinal);
        Integer documentId = reader.getInt32(documentIdOrdinal);
        String documentNumber = reader.getString(docNumberOrdinal);
        // Amount is read as a 32-bit integer, matching the DbType.Integer binding used for it on
        // insert.
        Integer amount = reader.getInt32(amountOrdinal);
        String currencySymbol = reader.getString(currencySymbolOrdinal);
        Integer status = reader.getInt32(statusOrdinal);
        Date paymentDate = reader.getDateTime(paymentDateOrdinal);

        return new Payment(paymentId, documentId, documentNumber, amount, currencySymbol, status, paymentDate);
    }

    /**
     * Runs the INSERT and then marks the entity Unchanged, returning the same instance. If
     * executeNonQuery throws, the state is never updated.
     */
    public EntityElement insertEntity(Payment paymentEntity) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(InsertQuery);

        List<DbParameter> paraList;
        paraList = createParams(paymentEntity);
        query.setParameterList(paraList);

        _connector.executeNonQuery(query);
        // Set only after the statement has run, so the state reflects a completed write.
        paymentEntity.setState(EntityState.Unchanged);
        return paymentEntity;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        return null;
    }

    /**
     * Builds one parameter per inserted column. Integer fields are bound as DbType.Integer, the
     * two strings as Text and the date as DateTime.
     */
    private List<DbParameter> createParams(Payment paymentEntity)
    {
        List<DbParameter> param = new ArrayList<>();
        param.add(createParameter("@PaymentId", DbType.Integer, paymentEntity.getPaymentId()));
        param.add(createParameter("@DocumentId", DbType.Integer, paymentEntity.getDocumentId()));
        param.add(createParameter("@DocumentNumber", DbType.Text, paymentEntity.getDocumentNumber()));
        param.add(createParameter("@Amount", DbType.Integer, paymentEntity.getAmount()));
        param.add(createParameter("@CurrencySymbol", DbType.Text, paymentEntity.getCurrencySymbol()));
        param.add(createParameter("@Status", DbType.Integer, paymentEntity.getStatus()));
        param.add(createParameter("@PaymentDate", DbType.DateTime, paymentEntity.getPaymentDate()));
        return param;
    }

    /**
     * Each row read overwrites the previous result, so with several matching payments the last one
     * read is returned. With no match, the result is null.
     */
    public Payment getPaymentByDocumentId(Integer DocumentId) throws Exception
    {
        String sqlQuery = SelectByDocIdQuery;

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> listOfParameters = new ArrayList();

        listOfParameters.add(new DbParameterSingleValue("@DocumentId", DbType.Integer, DocumentId));

        query.setQueryTemplate(sqlQuery);
        query.setParameterList(listOfParameters);

        Payment payment = null;

        IDataReader reader = _connector.executeReader(query);
        // nextResult advances to the next row and returns false once the rows run out.
        while (reader.nextResult())
        {
            payment = createEntity(reader);
        }
        reader.close();
        return payment;
    }

    // Next id is the current maximum plus one (1 for an empty table).
    public Integer getNewId() throws Exception
    {
        Integer newId = 0;

        String sqlQuery = SelectMaxId;

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(sqlQuery);

        IDataReader reader = _connector.executeReader(query);
        // An empty table gives one row with a NULL maximum: that stays 0 as well.
        if (reader.nextResult() && !reader.isDBNull(0))
        {
            // The aggregate column has no name, so it is read by position 0.
            newId = reader.getInt32(0);
        }
        reader.close();
        newId = newId + 1;

        return newId;
    }
}
