/*
 * Reads and writes producer orders, kept as a header table plus a separate detail table.
 * createEntity maps a header row, and loadDetails then runs a second query for that document's
 * lines, so each loaded order carries its lines ordered by line id. getEntityList and find build
 * on createEntity. modify writes only the header row inside a transaction, choosing insert, update
 * or delete from the entity state. Readers are closed in finally blocks, so a failure while
 * reading rows still releases them.
 */
package pl.zallatia.android.wapromobile.repository.document;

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
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducer;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducerDetail;

/**
 * Zamówienia do producenta (dbo_DocOrderProducer) z pozycjami (dbo_DocOrderProducerDetail).
 */
public class DocumentOrderProducerRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select DocumentId, NumOrderProd, CustomerId, OrderDate, PaymentFormId, PaymentTerm, Status, Remarks, TechRemarks, AlertPointer, WarehouseId from dbo_DocOrderProducer";
    /**
     * Every column, DocumentId included, comes from the entity. No id is drawn from a pool here,
     * so a New order must already carry its DocumentId.
     */
    private static final String InsertQuery = "insert into dbo_DocOrderProducer (DocumentId, NumOrderProd, CustomerId, OrderDate, PaymentFormId, PaymentTerm, Status, Remarks, TechRemarks, AlertPointer, WarehouseId) values (@DocumentId, @NumOrderProd, @CustomerId, @OrderDate, @PaymentFormId, @PaymentTerm, @Status, @Remarks, @TechRemarks, @AlertPointer, @WarehouseId)";
    private static final String UpdateQuery = "update dbo_DocOrderProducer set NumOrderProd = @NumOrderProd, CustomerId = @CustomerId, OrderDate = @OrderDate, PaymentFormId = @PaymentFormId, PaymentTerm = @PaymentTerm, Status = @Status, Remarks = @Remarks, TechRemarks = @TechRemarks, AlertPointer = @AlertPointer, WarehouseId = @WarehouseId where DocumentId = @DocumentId";
    private static final String DeleteQuery = "delete from dbo_DocOrderProducer where DocumentId = @DocumentId";
    /**
     * Lines come back ordered by DocumentDetailId, so the detail list keeps a stable order between
     * loads.
     */
    private static final String SelectDetailQuery = "select DocumentDetailId, ProductUniqueId, Quantity, UnitId from dbo_DocOrderProducerDetail where DocumentId = @DocumentId order by DocumentDetailId";

    private final IDbConnector _connector;

    public DocumentOrderProducerRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private DocumentOrderProducer createEntity(IDataReader reader) throws Exception {
        int documentIdOrdinal = reader.getOrdinal("DocumentId");
        int numOrderProdOrdinal = reader.getOrdinal("NumOrderProd");
        int customerIdOrdinal = reader.getOrdinal("CustomerId");
        int orderDateOrdinal = reader.getOrdinal("OrderDate");
        int paymentFormIdOrdinal = reader.getOrdinal("PaymentFormId");
        int paymentTermOrdinal = reader.getOrdinal("PaymentTerm");
        int statusOrdinal = reader.getOrdinal("Status");
        int remarksOrdinal = reader.getOrdinal("Remarks");
        int techRemarksOrdinal = reader.getOrdinal("TechRemarks");
        int alertPointerOrdinal = reader.getOrdinal("AlertPointer");
        int warehouseIdOrdinal = reader.getOrdinal("WarehouseId");

        // Any header column may be null, and a null DocumentId is still passed to loadDetails as a
        // null parameter.
        Integer documentId = reader.isDBNull(documentIdOrdinal) ? null : reader.getInt32(documentIdOrdinal);
        String numOrderProd = reader.isDBNull(numOrderProdOrdinal) ? null : reader.getString(numOrderProdOrdinal);
        Integer customerId = reader.isDBNull(customerIdOrdinal) ? null : reader.getInt32(customerIdOrdinal);
        Date orderDate = reader.isDBNull(orderDateOrdinal) ? null : reader.getDateTime(orderDateOrdinal);
        Integer paymentFormId = reader.isDBNull(paymentFormIdOrdinal) ? null : reader.getInt32(paymentFormIdOrdinal);
        Integer paymentTerm = reader.isDBNull(paymentTermOrdinal) ? null : reader.getInt32(paymentTermOrdinal);
        Integer status = reader.isDBNull(statusOrdinal) ? null : reader.getInt32(statusOrdinal);
        String remarks = reader.isDBNull(remarksOrdinal) ? null : reader.getString(remarksOrdinal);
        String techRemarks = reader.isDBNull(techRemarksOrdinal) ? null : reader.getString(techRemarksOrdinal);
        Integer alertPointer = reader.isDBNull(alertPointerOrdinal) ? null : reader.getInt32(alertPointerOrdinal);
        Integer warehouseId = reader.isDBNull(warehouseIdOrdinal) ? null : reader.getInt32(warehouseIdOrdinal);

        // TechRemarks is not a constructor argument, so it is set separately. Without the next
        // line it would be missing after a load, and a later update would write whatever the
        // entity holds instead.
        DocumentOrderProducer entity = new DocumentOrderProducer(documentId, numOrderProd, customerId, orderDate, paymentFormId, paymentTerm, status, remarks, alertPointer, warehouseId);
        entity.setTechRemarks(techRemarks);
        // Runs a second query while the header reader is still open, so a list of n orders costs n
        // + 1 queries. Example: three header rows lead to three detail queries.
        entity.setDetailList(loadDetails(documentId));
        // Set after the details are attached, so the order leaves the repository marked Unchanged.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // No order clause is added, so with several matches the row that comes first depends on
        // the database.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // The finally block closes the reader even when createEntity or its nested detail query
        // throws.
        try {
            while (reader.nextResult())
                entities.add(createEntity(reader));
        } finally {
            reader.close();
        }
        return entities;
    }

    private List<DocumentOrderProducerDetail> loadDetails(Integer documentId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectDetailQuery);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        query.setParameterList(parameters);
        List<DocumentOrderProducerDetail> details = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        try {
            // Quantity is the only detail column checked for null, and a null quantity becomes
            // null. The id and unit columns are read directly, and only Quantity's ordinal is
            // looked up once before the loop.
            int quantityOrdinal = reader.getOrdinal("Quantity");
            while (reader.nextResult())
                details.add(new DocumentOrderProducerDetail(reader.getInt32(reader.getOrdinal("DocumentDetailId")), reader.getInt32(reader.getOrdinal("ProductUniqueId")),
                        reader.isDBNull(quantityOrdinal) ? null : reader.getReal(quantityOrdinal), reader.getInt32(reader.getOrdinal("UnitId"))));
        } finally {
            reader.close();
        }
        return details;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("DocumentOrderProducerRepository/modify");
            DocumentOrderProducer element = (DocumentOrderProducer) entity;
            // Only the header table is touched. Insert, update and delete leave the detail table
            // as it is, so changes to the detail list are not saved by this method.
            switch (entity.getState()) {
                case New:
                    execute(InsertQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                case Changed:
                    execute(UpdateQuery, element);
                    entity.setState(EntityState.Unchanged);
                    break;
                // Deleting removes the header row and returns null, to show the order no longer
                // exists.
                case Deleted:
                    execute(DeleteQuery, element);
                    entity = null;
                    break;
                case Unchanged:
                    break;
                default:
                    // A state outside the four cases throws, and the catch rolls back before
                    // rethrowing.
                    throw new LibraryException(Dictionary.getInstance().translate("", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // The rollback undoes the failed statement, leaving the header row as it was before
            // modify.
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private void execute(String queryTemplate, DocumentOrderProducer entity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(createParams(entity));
        _connector.executeNonQuery(query);
    }

    private List<DbParameter> createParams(DocumentOrderProducer entity) {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DocumentId", DbType.Integer, entity.getDocumentId()));
        // NumOrderProd, Remarks and TechRemarks are bound as text, OrderDate as a date-time and
        // the rest as integers, matching how createEntity reads them back.
        parameters.add(createParameter("@NumOrderProd", DbType.Text, entity.getNumOrderProd()));
        parameters.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
        parameters.add(createParameter("@OrderDate", DbType.DateTime, entity.getOrderDate()));
        parameters.add(createParameter("@PaymentFormId", DbType.Integer, entity.getPaymentFormId()));
        parameters.add(createParameter("@PaymentTerm", DbType.Integer, entity.getPaymentTerm()));
        parameters.add(createParameter("@Status", DbType.Integer, entity.getStatus()));
        parameters.add(createParameter("@Remarks", DbType.Text, entity.getRemarks()));
        parameters.add(createParameter("@TechRemarks", DbType.Text, entity.getTechRemarks()));
        parameters.add(createParameter("@AlertPointer", DbType.Integer, entity.getAlertPointer()));
        parameters.add(createParameter("@WarehouseId", DbType.Integer, entity.getWarehouseId()));
        return parameters;
    }
}
