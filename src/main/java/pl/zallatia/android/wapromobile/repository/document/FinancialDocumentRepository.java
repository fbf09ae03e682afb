/*
 * Stores financial documents in the dbo_FinancialDocument table of a local database, along with
 * their detail rows, attribute values, customer and user signature records, a finished route visit
 * and document numbering. modify opens a transaction on this repository's connector and, by the
 * entity's state, runs insertEntity, updateEntity, deleteEntity or only the signature step. Each
 * of these writes the details first, then the document row, then attribute values and signatures,
 * so a failure at any step reaches the rollback in modify. Ids for new documents and signature
 * records are taken from user pool counters, which are read and then advanced by one. find reads
 * one row, builds the entity and loads its details. Further helpers count detail rows per bill,
 * increase the print count and sum amounts for a type and day.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Signature.SignatureFile;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.content.Context;
import android.graphics.Bitmap;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValueBinarySignature;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class FinancialDocumentRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Taken in the constructor for the configured database; every query here and the transactions
     * in modify and NextPrintCount go through it.
     */
    private final IDbConnector _connector;
    /**
     * Created once per repository instance and used for every signature record write, for the
     * customer side and for the user side.
     */
    private final AttributeValueBinarySignatureRepository _attributeValueBinarySignatureRepository;
    /**
     * Counts joined detail rows rather than documents, so one document with two details for the
     * same bill adds 2 to the result.
     */
    private static final String CountQuery = "SELECT count(1) FROM dbo_FinancialDocDetail FDD JOIN dbo_FinancialDocument FD ON FDD.FinDocId=FD.FinDocId WHERE FD.Type=@Type AND FDD.BillId=@BillId";
    /**
     * Has no WHERE clause of its own; find passes it through bindParameters with the identity.
     * RouteId is written on insert but is not among the columns read back.
     */
    private final static String SelectQuery = "SELECT FinDocId, Type, Status, CustomerId, PayerId, UserId, TillId, Number, IssueDate, CreateDate ,Amount, Remarks, RemoteDelFlag, PrintCount, NumberValue, CurrencyAmount, CurrencySymbol, CurrencyConverter, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId FROM dbo_FinancialDocument";
    /**
     * Writes all 21 columns, RouteId included; the parameter names match the 21 entries that
     * createParams builds.
     */
    private final static String InsertQuery = "INSERT INTO dbo_FinancialDocument(FinDocId,Type,Status,CustomerId," +
            "PayerId,UserId,TillId,Number,IssueDate,CreateDate," +
            "Amount,Remarks,RemoteDelFlag,PrintCount,NumberValue," +
            "CurrencyAmount,CurrencySymbol,CurrencyConverter,AttributeValueBinarySignatureCustomerId,AttributeValueBinarySignatureUserId,RouteId) " +
            "VALUES(@FinDocId,@Type,@Status,@CustomerId,@PayerId,@UserId,@TillId," +
            "@Number,@IssueDate,@CreateDate,@Amount,@Remarks,@RemoteDelFlag," +
            "@PrintCount,@NumberValue,@CurrencyAmount,@CurrencySymbol,@CurrencyConverter,@AttributeValueBinarySignatureCustomerId,@AttributeValueBinarySignatureUserId,@RouteId)";

    /**
     * Loads with NoContext, and that value is handed on to the detail loader.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return find(identity, DocumentContextType.NoContext);
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        EntityElement resultEntity = null;
        try {
            // Opened before id allocation and before any write, so an exception from any step
            // below, including the default branch, ends in the rollback in the catch.
            _connector.beginTransaction("FinancialDocumentRepository/modify");
            FinancialDocument financialDocument = (FinancialDocument) entity;

            // Any document without an id, whatever its state, gets the next FinDoc pool value. For
            // example, if the pool returns 41, the document gets 41 and the pool is set to 42.
            if (financialDocument.getFinDocId() == null)
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                Integer finDocId = userPoolRepository.getNextId(UserPoolType.FinDoc);
                userPoolRepository.setNextId(UserPoolType.FinDoc, finDocId + 1);
                ((FinancialDocument) entity).setFinDocId(finDocId);
            }

            // Runs before the switch, while the state is still New; modifyVisit acts only on New
            // documents, and insertEntity later sets the state to Unchanged.
            modifyVisit((FinancialDocument) entity);

            resultEntity = entity;
            switch (entity.getState()) {
                case New:

                    // A new document whose status is still "not exists" or "incorrect" is saved
                    // with the New status; any other status is kept as given.
                    if (financialDocument.getStatus() == DocumentStatus.KDocumentNotExists.getValue() ||
                            financialDocument.getStatus() == DocumentStatus.KIncorrect.getValue())
                        financialDocument.setStatus(DocumentStatus.KNew.getValue());

                    resultEntity = insertEntity((FinancialDocument) entity);

                    break;
                case Changed:
                    resultEntity = updateEntity((FinancialDocument) entity);
                    break;
                // An unchanged document still gets its signature step, so a signature or lack
                // reason added after saving is stored without rewriting the row.
                case Unchanged:
                    modifyAttributeValueBinarySignatures((FinancialDocument) entity);
                    break;

                // deleteEntity returns null, so modify returns null for a deleted document.
                case Deleted:
                    resultEntity = deleteEntity((FinancialDocument) entity);
                    break;
                default:
                    // Any state outside the four handled ones raises a translated
                    // LibraryException, which the catch below rolls back.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
                            "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();

            return resultEntity;
        } catch (Exception e) {
            // Rolls back this connector's transaction, then rethrows the same exception so the
            // caller sees the original error.
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Builds the select from the identity and reads only the first row. It returns null when no
     * row matches, and in that case no details are loaded.
     */
    public EntityElement find(EntityIdentity identity, DocumentContextType documentContextType) throws Exception {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramList = new ArrayList<>();
        dbExecuteSingleQuery.setQueryTemplate(bindParameters(SelectQuery, identity, paramList));
        dbExecuteSingleQuery.setParameterList(paramList);

        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        EntityElement entityElement = null;
        if (dataReader.nextResult()) {
            entityElement = createEntity(dataReader);
            FinancialDocument financialDocument = (FinancialDocument) entityElement;
            // Details are loaded with the given context before the state is set. The Unchanged
            // state then makes a later modify of an untouched document take only the signature
            // branch.
            loadDocumentDetail(financialDocument, documentContextType);
            entityElement.setState(EntityState.Unchanged);
        }

        dataReader.close();
        return entityElement;
    }

    /**
     * Looks up each column by name, so the column order in SelectQuery does not matter. Id, type,
     * status, party, till, number, amount, flag and print count are read without a null check; the
     * dates, remarks, number value, currency fields and signature ids become null when the column
     * holds NULL.
     */
    private FinancialDocument createEntity(IDataReader dataReader) throws Exception {
        int finDocIdOrdinal = dataReader.getOrdinal("FinDocId");
        int typeOrdinal = dataReader.getOrdinal("Type");
        int statusOrdinal = dataReader.getOrdinal("Status");
        int customerIdOrdinal = dataReader.getOrdinal("CustomerId");
        int payerIdOrdinal = dataReader.getOrdinal("PayerId");
        int userIdOrdinal = dataReader.getOrdinal("UserId");
        int tillIdOrdinal = dataReader.getOrdinal("TillId");
        int numberOrdinal = dataReader.getOrdinal("Number");
        int issueDateOrdinal = dataReader.getOrdinal("IssueDate");
        int createDateOrdinal = dataReader.getOrdinal("CreateDate");
        int amountOrdinal = dataReader.getOrdinal("Amount");
        int remarksOrdinal = dataReader.getOrdinal("Remarks");
        int remoteDelFlagOrdinal = dataReader.getOrdinal("RemoteDelFlag");
        int printCountOrdinal = dataReader.getOrdinal("PrintCount");
        int numberValueOrdinal = dataReader.getOrdinal("NumberValue");
        int currencyAmountOrdinal = dataReader.getOrdinal("CurrencyAmount");
        int currencySymbolOrdinal = dataReader.getOrdinal("CurrencySymbol");
        int currencyConverterOrdinal = dataReader.getOrdinal("CurrencyConverter");
        int signatureCustomerIdOrdinal = dataReader.getOrdinal("AttributeValueBinarySignatureCustomerId");
        int signatureUserIdOrdinal = dataReader.getOrdinal("AttributeValueBinarySignatureUserId");

        Integer finDocId = dataReader.getInt32(finDocIdOrdinal);
        Integer type = dataReader.getInt32(typeOrdinal);
        Integer status = dataReader.getInt32(statusOrdinal);
        Integer customerId = dataReader.getInt32(customerIdOrdinal);
        Integer payerId = dataReader.getInt32(payerIdOrdinal);
        Integer userId = dataReader.getInt32(userIdOrdinal);
        Integer tillId = dataReader.getInt32(tillIdOrdinal);
        String number = dataReader.getString(numberOrdinal);
        Date issueDate = dataReader.isDBNull(issueDateOrdinal) ? null : dataReader.getDateTime(issueDateOrdinal);
        Date createDate = dataReader.isDBNull(createDateOrdinal) ? null : dataReader.getDateTime(createDateOrdinal);
        BigDecimal amount = dataReader.getReal(amountOrdinal);
        String remarks = dataReader.isDBNull(remarksOrdinal) ? null : dataReader.getString(remarksOrdinal);
        Integer remoteDelFlag = dataReader.getInt32(remoteDelFlagOrdinal);
        Integer printCount = dataReader.getInt32(printCountOrdinal);
        Integer numberValue = dataReader.isDBNull(numberValueOrdinal) ? null : Integer.valueOf(dataReader.getInt32(numberValueOrdinal));
        BigDecimal currencyAmount = dataReader.isDBNull(currencyAmountOrdinal) ? null : dataReader.getReal(currencyAmountOrdinal);
        String currencySymbol = dataReader.isDBNull(currencySymbolOrdinal) ? null : dataReader.getString(currencySymbolOrdinal);
        BigDecimal currencyConverter = dataReader.isDBNull(currencyConverterOrdinal) ? null : dataReader.getReal(currencyConverterOrdinal);
        Integer signatureCustomerId = dataReader.isDBNull(signatureCustomerIdOrdinal) ? null : Integer.valueOf(dataReader.getInt32(signatureCustomerIdOrdinal));
        Integer signatureUserId = dataReader.isDBNull(signatureUserIdOrdinal) ? null : Integer.valueOf(dataReader.getInt32(signatureUserIdOrdinal));

        return new FinancialDocumentBL(finDocId, type, status, customerId, payerId, userId, tillId, number,
                issueDate, createDate, amount, remarks, remoteDelFlag, printCount, numberValue, currencyAmount,
                currencySymbol, currencyConverter, signatureCustomerId, signatureUserId);
    }

    /**
     * Used after an UPDATE and for unchanged documents, where the row already exists. Each side
     * (customer, then user) that has a signature file or a lack reason but no record id gets a new
     * id from the AttributeBinaryValueSignature pool. The id is stored on the document and in the
     * row, and the signature record is then written. For example, with both sides new and the pool
     * at 7, the customer side gets 7, the user side gets 8 and the pool ends at 9.
     */
    private void modifyAttributeValueBinarySignatures(FinancialDocument document)
            throws Exception {
        UserPoolRepository userPoolRepository = new UserPoolRepository(null);
        if ((document.getSignatureCustomerFile()!= null || document.getLackReasonCustomer() != null) && document.getAttributeValueBinarySignatureCustomerId() == null)
        {
            Integer userPoolId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
            userPoolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, userPoolId + 1);
            document.setAttributeValueBinarySignatureCustomerId(userPoolId);
            // The row already exists here, so the new id needs its own UPDATE. insertEntity
            // instead sets the id before its INSERT.
            updateAttributeValueBinarySignatureCustomerId(userPoolId, document.getFinDocId());
        }
        if ((document.getSignatureUserFile() != null || document.getLackReasonUser() != null) && document.getAttributeValueBinarySignatureUserId() == null)
        {
            Integer userPoolId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
            userPoolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, userPoolId+1);
            document.setAttributeValueBinarySignatureUserId(userPoolId);
            updateAttributeValueBinarySignatureUserId(userPoolId, document.getFinDocId());
        }

        // Runs whether the id was just allocated or already existed, so an existing record is
        // rewritten with the current file or reason.
        if (document.getSignatureCustomerFile() != null || document.getLackReasonCustomer() != null)
            modifyAttributeValueBinarySignature(document.getSignatureCustomerFile(), document, document.getSignatureAssignmentCustomerId(), true);
        if (document.getSignatureUserFile() != null || document.getLackReasonUser() != null)
            modifyAttributeValueBinarySignature(document.getSignatureUserFile(), document, document.getSignatureAssignmentUserId(), false);
    }

    /**
     * Writes only the customer signature id column of the one row whose FinDocId matches docId.
     */
    private void updateAttributeValueBinarySignatureCustomerId(Integer AttributeValueBinarySignatureCustomerId, Integer docId) throws LibraryException {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        String query = "UPDATE dbo_FinancialDocument SET AttributeValueBinarySignatureCustomerId = @AttributeValueBinarySignatureCustomerId WHERE FinDocId = @DocumentId";
        dbExecuteSingleQuery.setQueryTemplate(query);
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@AttributeValueBinarySignatureCustomerId", DbType.Integer, AttributeValueBinarySignatureCustomerId));
        paramList.add(createParameter("@DocumentId", DbType.Integer, docId));
        dbExecuteSingleQuery.setParameterList(paramList);
        _connector.executeNonQuery(dbExecuteSingleQuery);
    }

    /**
     * Writes only the user signature id column of the one row whose FinDocId matches docId.
     */
    private void updateAttributeValueBinarySignatureUserId(Integer attributeValueBinarySignatureUserId, Integer docId) throws LibraryException {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        String query = "UPDATE dbo_FinancialDocument SET AttributeValueBinarySignatureUserId = @AttributeValueBinarySignatureUserId WHERE FinDocId = @DocumentId";
        dbExecuteSingleQuery.setQueryTemplate(query);
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@AttributeValueBinarySignatureUserId", DbType.Integer, attributeValueBinarySignatureUserId));
        paramList.add(createParameter("@DocumentId", DbType.Integer, docId));
        dbExecuteSingleQuery.setParameterList(paramList);
        _connector.executeNonQuery(dbExecuteSingleQuery);
    }

    /**
     * Loads the detail rows by the document's FinDocId with the given context and appends them to
     * the document.
     */
    private void loadDocumentDetail(FinancialDocument financialDocument, DocumentContextType documentContextType) throws Exception {
        FinancialDocDetailRepository financialDocumentDetailRepository = new FinancialDocDetailRepository(null);
        List<FinancialDocumentDetail> financialDocumentDetails = financialDocumentDetailRepository.loadDocumentDetailCollection(financialDocument.getFinDocId(), documentContextType);
        financialDocument.addAllDetails(financialDocumentDetails);
    }

    /**
     * Rewrites every column except FinDocId, the two signature ids and RouteId. The signature ids
     * are kept by the separate signature updates, and createParams still supplies parameters for
     * them.
     */
    private final static String UpdateQuery = "UPDATE dbo_FinancialDocument SET Type=@Type, Status=@Status, CustomerId=@CustomerId, " +
            "PayerId=@PayerId, UserId=@UserId, TillId=@TillId, Number=@Number, IssueDate=@IssueDate, CreateDate=@CreateDate, " +
            "Amount=@Amount, Remarks=@Remarks, RemoteDelFlag=@RemoteDelFlag, PrintCount=@PrintCount, NumberValue=@NumberValue, " +
            "CurrencyAmount=@CurrencyAmount, CurrencySymbol=@CurrencySymbol, CurrencyConverter=@CurrencyConverter  WHERE FinDocId = @FinDocId";

    private final static String DeleteQuery = "DELETE FROM dbo_FinancialDocument WHERE FinDocId=@FinDocId";
    /**
     * coalesce turns a NULL count into 1; otherwise the count is raised by one, so 3 becomes 4.
     */
    private final static String UpdatePrintCountQuery = "UPDATE dbo_FinancialDocument SET PrintCount = coalesce(PrintCount+1,1) WHERE FinDocId=@FinDocId";
    private final static String UpdateSignatureCustomerId = "UPDATE dbo_FinancialDocument SET AttributeValueBinarySignatureCustomerId = @AttributeValueBinarySignatureCustomerId WHERE FinDocId = @DocumentId";
    private final static String UpdateSignatureUserId = "UPDATE dbo_FinancialDocument SET AttributeValueBinarySignatureUserId = @AttributeValueBinarySignatureUserId WHERE FinDocId = @DocumentId";

    /**
     * Persists each attribute value of the document. For a deleted document every value is first
     * marked Deleted; in the other three handled states each value keeps its own state, and any
     * other state skips the value. It must run after the document has an id, because values get
     * their source id from it.
     */
    private void modifyAttributeValue(FinancialDocument finDoc) throws Exception {
        // Unboxes the id, which is set by this point because modify assigns one to any document
        // that lacks it.
        int sourceId = finDoc.getFinDocId();
        List<AttributeValue> attributeValues = finDoc.getDocAttributeValueList();
        if (attributeValues != null && attributeValues.size() > 0)
            for (AttributeValue attributeValue : attributeValues) {
                switch (finDoc.getState()) {
                    case Unchanged:
                    case Changed:
                    case New:
                        break;
                    case Deleted:
                        attributeValue.setState(EntityState.Deleted);
                        break;
                    default:
                        continue;
                }

                // A value with no source id, null or 0, is linked to this document. For example, 0
                // becomes 41 for document 41.
                if (attributeValue.getSourceId() == null || attributeValue.getSourceId() == 0)
                    attributeValue.setSourceId(sourceId);
                attributeValue.persist();
            }

    }

    /**
     * Called only on delete. It passes the document's type, till, create date and NumberValue to
     * the numbering repository; NumberValue fills both of the last two arguments.
     */
    private void rollbackDocumentNumeration(FinancialDocument finDoc) throws Exception {
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
        docNumerationRepository.rollback(finDoc.getType(), finDoc.getTillId(), finDoc.getCreateDate(), finDoc.getNumberValue(), finDoc.getNumberValue());
    }

    /**
     * Builds the one parameter list shared by INSERT and UPDATE, with 20 entity fields plus
     * RouteId.
     */
    private List<DbParameter> createParams(FinancialDocument entity) {
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@FinDocId", DbType.Integer, entity.getFinDocId()));
        paramList.add(createParameter("@Type", DbType.Integer, entity.getType()));
        paramList.add(createParameter("@Status", DbType.Integer, entity.getStatus()));
        paramList.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
        paramList.add(createParameter("@PayerId", DbType.Integer, entity.getPayerId()));
        paramList.add(createParameter("@UserId", DbType.Integer, entity.getUserId()));
        paramList.add(createParameter("@TillId", DbType.Integer, entity.getTillId()));
        paramList.add(createParameter("@Number", DbType.Text, entity.getNumber()));
        paramList.add(createParameter("@IssueDate", DbType.DateTime, entity.getIssueDate()));
        paramList.add(createParameter("@CreateDate", DbType.DateTime, entity.getCreateDate()));
        // Amount and the currency amount and converter are BigDecimal values bound as Text.
        paramList.add(createParameter("@Amount", DbType.Text, entity.getAmount()));
        paramList.add(createParameter("@Remarks", DbType.Text, entity.getRemarks()));
        paramList.add(createParameter("@RemoteDelFlag", DbType.Integer, entity.getRemoteDelFlag()));
        paramList.add(createParameter("@PrintCount", DbType.Integer, entity.getPrintCount()));
        paramList.add(createParameter("@NumberValue", DbType.Integer, entity.getNumberValue()));
        paramList.add(createParameter("@CurrencyAmount", DbType.Text, entity.getCurrencyAmount()));
        paramList.add(createParameter("@CurrencySymbol", DbType.Text, entity.getCurrencySymbol()));
        paramList.add(createParameter("@CurrencyConverter", DbType.Text, entity.getCurrencyConverter()));
        paramList.add(createParameter("@AttributeValueBinarySignatureCustomerId", DbType.Integer, entity.getAttributeValueBinarySignatureCustomerId()));
        paramList.add(createParameter("@AttributeValueBinarySignatureUserId", DbType.Integer, entity.getAttributeValueBinarySignatureUserId()));

        // Uses the route id set on the document; if none is set, it looks up the customer's active
        // route.
        Integer routeId = null;
        try
        {
            if (entity.getRouteId() != null)
                routeId = entity.getRouteId();
            else
            {
                RouteDetailRepository routeDetailRepository = new RouteDetailRepository(null);
                routeId = routeDetailRepository.getActiveRouteId(entity.getCustomerId());
            }
        }
        catch (Exception ex)
        {
            // A lookup failure is passed to ExceptionHandler and not rethrown, so RouteId stays
            // null and the save goes on.
            ExceptionHandler.handleException(ex);
        }
        paramList.add(createParameter("@RouteId", DbType.Integer, routeId));

        return paramList;
    }

    /**
     * Writes in this order: details, signature ids, row, attribute values, signature records,
     * numbering. Details are persisted before the row exists and take the FinDocId from the
     * document.
     */
    private EntityElement insertEntity(FinancialDocument entity) throws Exception {
        modifyFinancialDocDetail(entity);
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(InsertQuery);

        UserPoolRepository userPoolRepository = new UserPoolRepository(null);
        // Signature ids are taken before the INSERT so the row is written with them. A new record
        // needs either a file or a lack reason.
        if (entity.getSignatureCustomerFile() != null
                || entity.getLackReasonCustomer() != null) {
            Integer userPoolId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
            userPoolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, userPoolId+1);
            entity.setAttributeValueBinarySignatureCustomerId(userPoolId);
        }

        if (entity.getSignatureUserFile() != null
                || entity.getLackReasonUser() != null) {
            Integer userPoolId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
            userPoolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, userPoolId+1);
            entity.setAttributeValueBinarySignatureUserId(userPoolId);
        }

        // createParams is called after the signature ids are set, so the INSERT carries them.
        dbExecuteSingleQuery.setParameterList(createParams(entity));
        _connector.executeNonQuery(dbExecuteSingleQuery);
        modifyAttributeValue(entity);

        // Records are written after the row, using the ids already stored on the entity.
        if (entity.getSignatureCustomerFile() != null || entity.getLackReasonCustomer() != null)
            modifyAttributeValueBinarySignature(entity.getSignatureCustomerFile(), entity, entity.getSignatureAssignmentCustomerId(), true);
        if (entity.getSignatureUserFile() != null || entity.getLackReasonUser() != null)
            modifyAttributeValueBinarySignature(entity.getSignatureUserFile(), entity, entity.getSignatureAssignmentUserId(), false);

        // The number is committed only on insert and only after every earlier write has succeeded.
        pushDocumentNumeration(entity);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    /**
     * Same order as insert, except that signature ids are taken only when missing and no
     * numbering is committed.
     */
    private EntityElement updateEntity(FinancialDocument entity) throws Exception {
        modifyFinancialDocDetail(entity);
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);
        dbExecuteSingleQuery.setParameterList(createParams(entity));
        _connector.executeNonQuery(dbExecuteSingleQuery);
        // Runs after the UPDATE because UpdateQuery leaves the signature id columns alone; this
        // call allocates and writes any missing ids separately.
        modifyAttributeValueBinarySignatures(entity);
        modifyAttributeValue(entity);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    /**
     * Order: details are deleted or dropped first, then attribute values are marked deleted and
     * persisted, the numbering is rolled back, and the document row is deleted last.
     */
    private EntityElement deleteEntity(FinancialDocument entity) throws Exception {
        modifyFinancialDocDetail(entity);
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@FinDocId", DbType.Integer, entity.getFinDocId()));
        dbExecuteSingleQuery.setParameterList(paramList);
        dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);

        modifyAttributeValue(entity);
        rollbackDocumentNumeration(entity);

        _connector.executeNonQuery(dbExecuteSingleQuery);

        // Returning null is how a deletion is reported through modify.
        entity = null;
        return entity;
    }

    /**
     * Commits the document's number for its type, till and create date. A null NumberValue is sent
     * as 0.
     */
    private void pushDocumentNumeration(FinancialDocument entity) throws Exception {
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
        Integer numberValue = entity.getNumberValue();
        docNumerationRepository.commit(DocumentType.getType(entity.getType()), entity.getType(), entity.getTillId(), entity.getCreateDate(), numberValue != null ? numberValue.intValue() : 0);
    }

    /**
     * Persists every detail of the document. For a deleted document, details that were never saved
     * are skipped and the rest are marked Deleted.
     */
    private void modifyFinancialDocDetail(FinancialDocument financialDocument) throws Exception {
        List<FinancialDocumentDetail> finDocDetails = financialDocument.getDocumentDetailsList();
        for (FinancialDocumentDetail detail : finDocDetails) {
            if (financialDocument.getState() == EntityState.Deleted) {
                // details never saved are only dropped, not deleted
                if (detail.getState() == EntityState.New) {
                    detail.setState(EntityState.Unchanged);
                    continue;
                } else
                    detail.setState(EntityState.Deleted);
            }

            // Only new details inherit links: the base document id when the detail has none and
            // the document has one, and the document's bill id when the detail has none. Saved
            // details keep their stored values.
            if (detail.getState() == EntityState.New) {
                if (detail.getDocumentId() == null && financialDocument.getBaseDocumentId() != null)
                    detail.setDocumentId(financialDocument.getBaseDocumentId());
                if (detail.getBillId() == null)
                    detail.setBillId(financialDocument.getBillId());
            }

            // Set on every detail that reaches this point, deleted ones included, so each one
            // persists under the current document id.
            detail.setFinDocId(financialDocument.getFinDocId());
            detail.persist();
        }
    }

    /**
     * Acts only when the document is flagged to create a visit, has a visit and is New. It marks
     * the visit Finished and sets its end hour to the visit date cut to the whole minute, so
     * 14:37:52.418 becomes 14:37:00.000, then persists the visit.
     */
    private void modifyVisit(FinancialDocument financialDocument) throws Exception {
        if (financialDocument.isCreateVisit()) {
            RouteDetail routeDetail = financialDocument.getVisit();
            if (routeDetail != null && financialDocument.getState() == EntityState.New) {
                routeDetail.setStatus(RouteDetailStatus.Finished.getValue());
                Calendar hourEndCalendar = GregorianCalendar.getInstance();
                hourEndCalendar.setTime((Date) financialDocument.getVisitDate().clone());
                hourEndCalendar.set(Calendar.MILLISECOND, 0);
                hourEndCalendar.set(Calendar.SECOND, 0);
                routeDetail.setHourEnd(hourEndCalendar.getTime());
                routeDetail.persist();
            }
        }
    }

    /**
     * Builds the signature record for one side, chosen by actionPerformedByCustomer, and hands it
     * to the signature repository. The record is tied to the FinDocId and create date and uses PNG
     * compression. With no file, only a lack reason, the bitmaps and path are null, the type is
     * the text "null" and the length is -1.
     */
    private void modifyAttributeValueBinarySignature(SignatureFile signatureFile, FinancialDocument document, Integer userPoolId, boolean actionPerformedByCustomer) throws Exception {
        Bitmap thumbnail = null;
        Bitmap value = null;
        String path = null;
        Integer length = 0;
        String type = null;

        thumbnail = signatureFile == null ? null : signatureFile.getThumbnail();
        value = signatureFile == null ? null : signatureFile.getValue();
        type = signatureFile == null ? "null" : signatureFile.getFileType();
        length = signatureFile == null ? -1 : (int) signatureFile.getFileSize();
        path = signatureFile == null ? null : signatureFile.getPath();

        Date documentCreateDate = document.getCreateDate();
        Integer documentId = document.getFinDocId();
        // With no file the record is treated as New; otherwise it takes the file's own state.
        EntityState state = signatureFile == null ? EntityState.New : signatureFile.getState();

        String reason = actionPerformedByCustomer ? document.getLackReasonCustomer() : document.getLackReasonUser();
        // A lack reason wins: any non-null reason gives -1 in place of the assignment id, even
        // when a file is present.
        Integer actionPerformedById = reason != null ? Integer.valueOf(-1) : userPoolId;
        
        // Picks the customer or user record id already allocated on the document; a missing id
        // stays null.
        Integer id = actionPerformedByCustomer ?
                document.getAttributeValueBinarySignatureCustomerId() != null ?
                        document.getAttributeValueBinarySignatureCustomerId() :
                        null :
                document.getAttributeValueBinarySignatureUserId() != null ?
                document.getAttributeValueBinarySignatureUserId() :
                null;

        AttributeValueBinarySignature attributeValueBinarySignature = new AttributeValueBinarySignature(
                id, documentId, 1,
                actionPerformedById, 1, "null", null, type, length, thumbnail, value,
                documentCreateDate, path, Bitmap.CompressFormat.PNG, reason, actionPerformedByCustomer);
        attributeValueBinarySignature.setState(state);

        _attributeValueBinarySignatureRepository.modify(attributeValueBinarySignature);
    }

    /**
     * Counts detail rows of documents of the given type for the bill and casts the scalar result
     * to int.
     */
    public int getFinancialDocumentsCount(DocumentType type, int billId) throws LibraryException {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@Type", DbType.Integer, type.getValue()));
        paramList.add(createParameter("@BillId", DbType.Integer, billId));
        dbExecuteSingleQuery.setParameterList(paramList);
        dbExecuteSingleQuery.setQueryTemplate(CountQuery);
        return (int) _connector.executeScalar(dbExecuteSingleQuery);
    }

    /**
     * Runs in its own transaction: a single UPDATE, committed on success, rolled back and rethrown
     * on failure.
     */
    public void NextPrintCount(int finDocId) throws Exception {
        try {
            _connector.beginTransaction("FinancialDocumentRepository/NextPrintCount");
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            List<DbParameter> paramList = new ArrayList<>();
            paramList.add(createParameter("@FinDocId", DbType.Integer, finDocId));
            dbExecuteSingleQuery.setParameterList(paramList);
            dbExecuteSingleQuery.setQueryTemplate(UpdatePrintCountQuery);
            _connector.executeNonQuery(dbExecuteSingleQuery);
            _connector.commitTransaction();
        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Filled by String.format with the type for %d and the day string for %s.
     */
    private final static String SelectQuerySumValue = "SELECT SUM(D.Amount) FROM dbo_FinancialDocument D, dbo_Till T WHERE D.TillId=T.TillId AND D.Type = %d And '%s' = ";
    /**
     * Sums Amount over documents of the given type whose IssueDate falls on the same yyyy-MM-dd
     * day as createDate. The join with dbo_Till keeps only documents whose till row exists. For
     * example, two matching amounts of 10.50 and 4.50 give 15.0.
     */
    public double getDocumentSum(int type, Date createDate) throws LibraryException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(createDate);
        String query = String.format(SelectQuerySumValue, type, dateStr);
        // Appended after formatting, because the % signs in the strftime pattern would otherwise
        // be read by String.format as format specifiers.
        query += " strftime('%Y-%m-%d', D.IssueDate)";
        Object result = _connector.executeScalar(query);
        // SUM over no rows yields null, which is returned as 0.
        return result != null ? (double) result : 0;
    }

    /**
     * Gets the Android application context through the Application singleton, then takes the
     * connector for the database named in Configuration. It also creates the signature repository,
     * so every method can use both fields once construction finishes.
     */
    public FinancialDocumentRepository(RepositoryIdentity identity) throws Exception {
        super(identity);
        Application application = Application.getInstance();
        final android.app.Application app = application.getApplication();
        final Context context = app.getApplicationContext();
        DataBaseManager dbManager = DataBaseManager.getInstance(context);
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
        _attributeValueBinarySignatureRepository = new AttributeValueBinarySignatureRepository(null);
    }
}
