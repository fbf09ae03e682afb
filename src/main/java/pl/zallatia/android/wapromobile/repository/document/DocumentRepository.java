/*
 * Stores trade, warehouse, order and offer documents in the local dbo_Document table and carries
 * each save or delete through to the records attached to a document. Reading goes from find to
 * createEntity, which turns one row into a Document through DocumentFactory. Depending on the
 * document's business-logic class and the caller's DocumentContextType, find then loads taxes,
 * details and the linked trade, warehouse, order, bill and financial documents. Writing goes from
 * modify to insertEntity, updateEntity or deleteEntity, all inside transactions on the one shared
 * IDbConnector. Each of these writes the header from createParams and then calls the modify*
 * helpers, which pass the parent's entity state down to the children before persisting them. The
 * other public methods are single-query lookups: counts, existence checks, sums of unpaid worth,
 * print counting and numbering of continued offers.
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
import ZallaTia.Replication.DBExecutor;

import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValueBinarySignature;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducer;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.priceHistory.PriceHistory;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.priceHistory.PriceHistoryRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Typed on EntityElement through BaseDbEntityRepository, so modify receives the base type and
 * casts it to Document. Every entity passed to modify must therefore be a Document, or the cast
 * fails inside the try block.
 */
public class DocumentRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Column list that createEntity reads by name. find passes it, together with an
     * EntityIdentity, to bindParameters to build the final query. RouteId is written by
     * InsertQuery, but it is neither selected here nor set by UpdateQuery, so this query never
     * returns it to a loaded Document.
     */
    private static final String SelectQuery = "SELECT DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, " +
            "Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, " +
            "PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, " +
            "DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, " +
            "DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, " +
            "CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, " +
            "ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, " +
            "AttributeValueBinarySignatureUserId, CreatorUserId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef" +
            " FROM  dbo_Document";

    /**
     * Used by getDocNumber: among rows of one Type that share a NumberValue, it returns the Number
     * that sorts highest in descending order. Only that single row is read.
     */
    private static final String SelectAllCopyContinueOfferDocumentQuery = "select Number from dbo_Document where Type = @Type and NumberValue = @NumberValue order by Number desc limit 1";

    /**
     * offerHaveContinueCopy treats a count above one as proof that a continued copy of the offer
     * exists.
     */
    private static final String OfferCopyContinueCountQuery = "select count(*) from dbo_Document where Type = @Type and NumberValue = @NumberValue ";

    private static final String CountDocsQuery = "select count(*) from dbo_Document";

    /**
     * Read by countDocumentByStatus; the status value is bound, not pasted into the text.
     */
    private static final String CountDocsByStatusQuery = "select count(*) from dbo_Document where Status = @Status";

    /**
     * Read by countDocumentByNumber to see how many rows already carry a given document number.
     */
    private static final String CountDocsByNumberQuery = "select count(*) from dbo_Document where Number = @Number";

    /**
     * coalesce turns a NULL PrintCount into 1, because NULL+1 would stay NULL in SQL. For example
     * NULL becomes 1 and 2 becomes 3.
     */
    private static final String UpdatePrintCountQuery = "UPDATE dbo_Document SET PrintCount = coalesce(PrintCount+1,1) WHERE DocumentId=@DocumentId";
    private static final String InsertQuery = "INSERT INTO  dbo_Document ( DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter," +
                                            " KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId, CreatorUserId, RouteId, DeliveryFormId, DocumentDirection, VerificationDate, CreateRO, SendToKsef ) VALUES ( @DocumentId, @Type, @SubType, @Status, @WarehouseId, @CustomerId, @PayerId, @UserId, @Number, @IssueDate, @SellDate, @IssuePlace, @CreateDate, @CompletionDate, @PriceForm, @AutoReservation, @Priority, @PaymentFormId, @PaymentTerm, @PaymentDate, @SourceDocId, @SourceDocNumber, @SourceDocDate, @Discount, @DiscountMode, @DiscountWorthNet, @DiscountWorthGross, @WorthNet, @WorthGross, @WorthPayments, @Paid, @Remarks, @ContactId, @RemoteDelFlag, @PrintCount, @DocStatusExtId, @DocStatusExtRemarks, @NumberValue, @TargetWarehouseId, @PrevDocumentId, @Version, @CurrencyWorthNet, @CurrencyWorthGross, @CurrencyWorthPayments, @CurrencySymbol, @CurrencyConverter," +
                                            " @KsefId, @KsefRequestDate, @TechRemarks, @ChildDocId, @ChildDocNumber, @DeliveryAddressId, @DeliveryNumber, @ShippingCompanyId, @AttributeValueBinarySignatureCustomerId, @AttributeValueBinarySignatureUserId, @CreatorUserId, @RouteId, @DeliveryFormId, @DocumentDirection, @VerificationDate, @CreateRO, @SendToKsef ) ";

    private static final String UpdateQuery = "UPDATE dbo_Document SET Type = @Type, SubType = @SubType, Status = @Status, WarehouseId = @WarehouseId, CustomerId = @CustomerId, PayerId = @PayerId, UserId = @UserId, Number = @Number, IssueDate = @IssueDate, SellDate = @SellDate, IssuePlace = @IssuePlace, CreateDate = @CreateDate, CompletionDate = @CompletionDate, PriceForm = @PriceForm, AutoReservation = @AutoReservation, Priority = @Priority, PaymentFormId = @PaymentFormId, PaymentTerm = @PaymentTerm, PaymentDate = @PaymentDate, SourceDocId = @SourceDocId, SourceDocNumber = @SourceDocNumber, SourceDocDate = @SourceDocDate, Discount = @Discount, DiscountMode = @DiscountMode, DiscountWorthNet = @DiscountWorthNet, DiscountWorthGross = @DiscountWorthGross, WorthNet = @WorthNet, WorthGross = @WorthGross, WorthPayments = @WorthPayments, Paid = @Paid, Remarks = @Remarks, ContactId = @ContactId, RemoteDelFlag = @RemoteDelFlag, PrintCount = @PrintCount, DocStatusExtId = @DocStatusExtId, DocStatusExtRemarks = @DocStatusExtRemarks, NumberValue = @NumberValue, TargetWarehouseId = @TargetWarehouseId, PrevDocumentId = @PrevDocumentId, Version = @Version, CurrencyWorthNet = @CurrencyWorthNet, CurrencyWorthGross = @CurrencyWorthGross, CurrencyWorthPayments = @CurrencyWorthPayments, CurrencySymbol = @CurrencySymbol, CurrencyConverter = @CurrencyConverter," +
                                            " KsefId = @KsefId, KsefRequestDate = @KsefRequestDate, TechRemarks = @TechRemarks, ChildDocId = @ChildDocId, ChildDocNumber = @ChildDocNumber, DeliveryAddressId = @DeliveryAddressId, DeliveryNumber = @DeliveryNumber, ShippingCompanyId = @ShippingCompanyId, AttributeValueBinarySignatureCustomerId = @AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId = @AttributeValueBinarySignatureUserId, CreatorUserId = @CreatorUserId," +
                                            " DeliveryFormId = @DeliveryFormId, DocumentDirection = @DocumentDirection, VerificationDate = @VerificationDate, CreateRO = @CreateRO, SendToKsef = @SendToKsef WHERE DocumentId = @DocumentId";

    /**
     * Removes only the header row. deleteEntity first runs the modify* helpers, which mark
     * details, taxes, bills and linked documents as deleted or update them.
     */
    private static final String DeleteQuery = "DELETE from dbo_Document where DocumentId = @DocumentId";
    private static final String SelectWarehouseDocumentsWorthQuery = "select sum( d.WorthGross ) from dbo_Document d "
        + "where d.Type in (@TypeCollection) and d.SourceDocId is null and d.PayerId in ( @CustomerId, @PayerId ) "
        + "and d.DocumentId not in ( @DocumentIdCollection ) "
        + "and d.Paid = 0 ";
    private static final String SelectOverdueWorthQuery = "select sum( coalesce( b.WorthGross, 0 ) - coalesce( b.WorthPayments, 0 ) ) from dbo_Bill b "
        + "where b.Type = @Type and b.Paid = 0 and ( b.PayerId = @CustomerId or b.PayerId = @PayerId ) "
        + "and b.DocumentId <> @DocumentId ";
    /**
     * distinct is needed because many detail rows of one trade document can point at the same
     * warehouse document.
     */
    private static final String SelectWarehouseDocumentQuery = "select distinct dd.WarehouseDocumentId from dbo_DocumentDetail dd " +
        "where dd.WarehouseDocumentId is not null " +
        "and dd.TradeDocumentId = @DocumentId ";
    /**
     * Existence probe: any row with that DeliveryAddressId makes existsDeliveryAddressForDocument
     * return true.
     */
    private static final String SelectExistsDeliveryAddressForDocument = "select 1 from dbo_Document where DeliveryAddressId = @DeliveryAddressId";
    /**
     * Collects the order documents whose detail rows were carried into the given trade document.
     */
    private static final String SelectOrderDocumentQuery = "select distinct dd.OrderDocumentId from dbo_DocumentDetail dd " +
            "where dd.OrderDocumentId is not null " +
            "and dd.TradeDocumentId = @DocumentId ";
    /**
     * Looks up trade documents from an order document's detail rows. loadTradeDocument rewrites
     * the text "dd.OrderDocumentId" to use the warehouse column in other contexts, so that exact
     * text must stay in this query.
     */
    private static final String SelectIfExistsTradeDocumentQuery = "select distinct dd.TradeDocumentId from dbo_DocumentDetail dd " +
        "where dd.TradeDocumentId is not null " +
        "and dd.OrderDocumentId = @DocumentId ";

    /**
     * Same lookup as above, from an order document to the warehouse documents built from its
     * detail rows.
     */
    private static final String SelectIfExistsWarehouseDocumentQuery = "select distinct dd.WarehouseDocumentId from dbo_DocumentDetail dd " +
            "where dd.WarehouseDocumentId is not null " +
            "and dd.OrderDocumentId = @DocumentId ";
    /**
     * Uses select * because loadLastSelectedWarehouse passes the row to createEntity, which asks
     * for every column of SelectQuery by name. The highest DocumentId of the type is taken as the
     * most recent one.
     */
    private static final String SelectLastSelectedWarehouseQuery = "select * from dbo_Document where Type = @Type order by DocumentId desc limit 1";

    /**
     * findDocumentByDeliveryNumber may get several ids, since nothing here makes DeliveryNumber
     * unique.
     */
    private static final String SelectDocumentsByDeliveryNumber = "select DocumentId from dbo_Document where DeliveryNumber = @DeliveryNumber";

    private static final String SelectCurrencySymbolQuery = "select currencySymbol from dbo_Document where DocumentId = @DocumentId";
    /**
     * distinct because several financial detail rows can point at the same document.
     */
    private static final String SelectFinancialDocumentQuery = "select distinct f.FinDocId from dbo_FinancialDocDetail f " +
            "where f.DocumentId = @DocumentId ";
    /**
     * Child documents are matched by number within one warehouse, so the same number in another
     * warehouse is not picked up.
     */
    private static final String GetChildDocIdQuery = "select DocumentId from dbo_Document where Number = @ChildDocNumber and WarehouseId = @WarehouseId";

    /**
     * Obtained once in the constructor for the database named by Configuration. Every query,
     * transaction, commit and rollback in this repository runs through it.
     */
    private final IDbConnector _connector;
    /**
     * Loads a document's detail lines in loadDocumentDetail. It is built with a null repository
     * identity, like the other helper repositories here.
     */
    private final DocumentDetailRepository _detailRepository;
    /**
     * Saves the customer and user signature records built by modifyAttributeValueBinarySignature.
     */
    private final AttributeValueBinarySignatureRepository _attributeValueBinarySignatureRepository;
    /**
     * Loads a document's tax rows in loadDocumentTax.
     */
    private final DocumentTaxRepository _taxRepository;

    /**
     * Each instance looks up its own connector and builds its own helper repositories. Every
     * Document.find or persist call made elsewhere can therefore create another instance of this
     * class.
     */
    public DocumentRepository(RepositoryIdentity repositoryIdentity) throws Exception
    {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();

        _detailRepository = new DocumentDetailRepository(null);
        _attributeValueBinarySignatureRepository = new AttributeValueBinarySignatureRepository(null);
        _taxRepository = new DocumentTaxRepository(null);
    }

    /**
     * Reads every matching row, so an unknown delivery number gives an empty list rather than
     * null.
     */
    public List<Integer> findDocumentByDeliveryNumber(String deliveryNumber) throws LibraryException {
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(SelectDocumentsByDeliveryNumber);

        List<Integer> documentIds = new ArrayList<>();

        List<DbParameter> parameterList = new ArrayList<>();
        DbParameter parameter = createParameter("@DeliveryNumber", DbType.Text, deliveryNumber);
        parameterList.add(parameter);

        executeSingleQuery.setParameterList(parameterList);

        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        // Each nextResult call moves the reader to the next row, here and in the other loops of
        // this repository. The loop ends when the rows run out.
        while (dataReader.nextResult()) {
            int index = dataReader.getOrdinal("DocumentId");
            documentIds.add(dataReader.isDBNull(index) ? null : dataReader.getInt32(index));
        }

        dataReader.close();
        return documentIds;
    }

    /**
     * Called by find for any context other than NoContext, after the taxes and before the linked
     * documents are loaded.
     */
    private void loadDocumentDetail(Document document) throws Exception
    {
        List<DocumentDetail> invoiceDetailCollection = _detailRepository.loadDocumentDetailCollection(document);
        document.addAllDetails(invoiceDetailCollection);
    }

    private void loadDocumentTax(Document document) throws Exception {
        List<DocumentTax> taxesList = _taxRepository.loadDocumentTaxCollection(document);
        document.addAllTaxes(taxesList);
    }

    /**
     * Gives the document the one trade document linked to it through detail rows, or null when
     * there is none. The link column depends on the context, as shown below.
     */
    private void loadTradeDocument(Document document, DocumentContextType contextType) throws Exception
    {
        Document tradeDocument = null;

        List<DbParameter> sqlParameters = new ArrayList<DbParameter>();
        DbParameter parameter = createParameter("@DocumentId", DbType.Integer, document.getDocumentId());
        sqlParameters.add(parameter);

        // In the OrderDocument context the query keeps dd.OrderDocumentId. In every other context,
        // for example WarehouseDocument, it switches to dd.WarehouseDocumentId, so it finds trade
        // documents whose details point at this warehouse document. String.replace changes every
        // occurrence of the text.
        String sourceDocumentRefColumn = (contextType == DocumentContextType.OrderDocument) ? "dd.OrderDocumentId" : "dd.WarehouseDocumentId";
        String queryTemplate = SelectIfExistsTradeDocumentQuery.replace("dd.OrderDocumentId", sourceDocumentRefColumn);

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate (queryTemplate);
        executeSingleQuery.setParameterList(sqlParameters);

        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        while (dataReader.nextResult())
        {
            int index = dataReader.getOrdinal("TradeDocumentId");
            Integer tradeDocumentId = dataReader.isDBNull( index ) ? null : dataReader.getInt32( index );
            // If several trade ids come back, each one is loaded and the last row wins. With no
            // rows, null reaches addTradeDocument.
            if( tradeDocumentId != null ) tradeDocument = Document.find( tradeDocumentId, contextType );
        }
        dataReader.close();

        document.addTradeDocument(tradeDocument);
    }

    /**
     * Loads every distinct order document referenced by this document's details, each in the same
     * context. The whole list is then handed over in one call.
     */
    private void loadOrderDocumentsCollection(Document document, DocumentContextType contextType) throws Exception
    {
        List<DbParameter> sqlParameters = new ArrayList<DbParameter>();
        DbParameter parameter = createParameter("@DocumentId", DbType.Integer, document.getDocumentId());
        sqlParameters.add(parameter);

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(SelectOrderDocumentQuery);
        executeSingleQuery.setParameterList(sqlParameters);

        IDataReader dataReader = _connector.executeReader( executeSingleQuery );
        List<Document> orderDocuments = new ArrayList<>();
        while( dataReader.nextResult() )
        {
            int index = dataReader.getOrdinal( "OrderDocumentId" );
            Integer orderDocumentId = dataReader.isDBNull( index ) ? null : dataReader.getInt32( index );
            // Document.find runs a full context load for each order, so one trade document can
            // trigger a cascade of further finds.
            if( orderDocumentId != null ) orderDocuments.add( Document.find( orderDocumentId, contextType ) );
        }
        dataReader.close();

        document.addAllOrderDocuments(orderDocuments);
    }

    /**
     * Uses the unmodified query, so it checks whether any detail row of the given order document
     * already carries a trade document id. Only the first row is read.
     */
    public boolean ifExistsTradeDocument(Integer documentId) throws Exception
    {
        List<DbParameter> sqlParameters = new ArrayList<DbParameter>();
        DbParameter parameter = createParameter("@DocumentId", DbType.Integer, documentId);
        sqlParameters.add(parameter);

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate (SelectIfExistsTradeDocumentQuery);
        executeSingleQuery.setParameterList(sqlParameters);

        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        boolean InvoiceExist = dataReader.nextResult();
        dataReader.close();

        return InvoiceExist;
    }

    /**
     * Same check as ifExistsTradeDocument, but for a warehouse document built from the order's
     * detail rows.
     */
    public boolean ifExistsWarehouseDocument(Integer documentId) throws Exception
    {
        List<DbParameter> sqlParameters = new ArrayList<DbParameter>();
        DbParameter parameter = createParameter("@DocumentId", DbType.Integer, documentId);
        sqlParameters.add(parameter);

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate (SelectIfExistsWarehouseDocumentQuery);
        executeSingleQuery.setParameterList(sqlParameters);

        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        boolean WarhouseExist = dataReader.nextResult();
        dataReader.close();

        return WarhouseExist;
    }

    /**
     * Collects the warehouse documents referenced through WarehouseDocumentId on the details of
     * this trade document. Each one is loaded in the caller's context.
     */
    private void loadWarehouseDocumentsCollection(Document document, DocumentContextType contextType) throws Exception
    {
        List<DbParameter> sqlParameters = new ArrayList<DbParameter>();
        DbParameter parameter = createParameter( "@DocumentId", DbType.Integer, document.getDocumentId() );
        sqlParameters.add( parameter );

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate (SelectWarehouseDocumentQuery);
        executeSingleQuery.setParameterList(sqlParameters);

        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        List<Document> warehouseDocuments = new ArrayList<>();
        while( dataReader.nextResult() )
        {
            int index = dataReader.getOrdinal( "WarehouseDocumentId" );
            Integer warehouseDocumentId = dataReader.isDBNull( index ) ? null : dataReader.getInt32( index );
            if( warehouseDocumentId != null ) warehouseDocuments.add( Document.find( warehouseDocumentId, contextType ) );
        }
        dataReader.close();

        document.addAllWarehouseDocuments(warehouseDocuments);
    }

    /**
     * Bill.getBillId resolves the bill from the document id. With no bill, setBill is never called
     * and the document keeps whatever bill it already held.
     */
    private void loadBill(Document document, DocumentContextType contextType) throws Exception
    {
        Integer billId = Bill.getBillId(document.getDocumentId());
        if(billId != null)
            document.setBill(Bill.find( billId, contextType ));
    }

    /**
     * Unlike loadBill, this method always calls setFinancialDocument, passing null when no row
     * links a financial document. When several rows exist, the last one wins.
     */
    private void loadFinancialDocument(Document document, DocumentContextType contextType) throws Exception
    {
        FinancialDocument financialDocument = null;

        List<DbParameter> sqlParameters = new ArrayList<DbParameter>();
        DbParameter parameter = createParameter("@DocumentId", DbType.Integer, document.getDocumentId());
        sqlParameters.add(parameter);

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(SelectFinancialDocumentQuery);
        executeSingleQuery.setParameterList(sqlParameters);

        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        while( dataReader.nextResult() )
        {
            int index = dataReader.getOrdinal( "FinDocId" );
            Integer finDocumentId = dataReader.isDBNull( index ) ? null : dataReader.getInt32( index );
            if( finDocumentId != null ) financialDocument = FinancialDocument.find(finDocumentId, contextType);
        }
        dataReader.close();

        document.setFinancialDocument(financialDocument);
    }
    /**
     * Ordinals are looked up by column name, so the column order in SelectQuery and in the select
     * * query can change freely. Both queries must still contain every column named below.
     */
    private Document createEntity(IDataReader dataReader) throws Exception {

        int ordinalDocumentId = dataReader.getOrdinal("DocumentId");
        int ordinalType = dataReader.getOrdinal("Type");
        int ordinalSubType = dataReader.getOrdinal("SubType");
        int ordinalStatus = dataReader.getOrdinal("Status");
        int ordinalWarehouseId = dataReader.getOrdinal("WarehouseId");
        int ordinalCustomerId = dataReader.getOrdinal("CustomerId");
        int ordinalPayerId = dataReader.getOrdinal("PayerId");
        int ordinalUserId = dataReader.getOrdinal("UserId");
        int ordinalNumber = dataReader.getOrdinal("Number");
        int ordinalIssueDate = dataReader.getOrdinal("IssueDate");
        int ordinalSellDate = dataReader.getOrdinal("SellDate");
        int ordinalIssuePlace = dataReader.getOrdinal("IssuePlace");
        int ordinalCreateDate = dataReader.getOrdinal("CreateDate");
        int ordinalCompletionDate = dataReader.getOrdinal("CompletionDate");
        int ordinalPriceForm = dataReader.getOrdinal("PriceForm");
        int ordinalAutoReservation = dataReader.getOrdinal("AutoReservation");
        int ordinalPriority = dataReader.getOrdinal("Priority");
        int ordinalPaymentFormId = dataReader.getOrdinal("PaymentFormId");
        int ordinalPaymentTerm = dataReader.getOrdinal("PaymentTerm");
        int ordinalPaymentDate = dataReader.getOrdinal("PaymentDate");
        int ordinalSourceDocId = dataReader.getOrdinal("SourceDocId");
        int ordinalSourceDocNumber = dataReader.getOrdinal("SourceDocNumber");
        int ordinalSourceDocDate = dataReader.getOrdinal("SourceDocDate");
        int ordinalDiscount = dataReader.getOrdinal("Discount");
        int ordinalDiscountMode = dataReader.getOrdinal("DiscountMode");
        int ordinalDiscountWorthNet = dataReader.getOrdinal("DiscountWorthNet");
        int ordinalDiscountWorthGross = dataReader.getOrdinal("DiscountWorthGross");
        int ordinalWorthNet = dataReader.getOrdinal("WorthNet");
        int ordinalWorthGross = dataReader.getOrdinal("WorthGross");
        int ordinalWorthPayments = dataReader.getOrdinal("WorthPayments");
        int ordinalPaid = dataReader.getOrdinal("Paid");
        int ordinalRemarks = dataReader.getOrdinal("Remarks");
        int ordinalContactId = dataReader.getOrdinal("ContactId");
        int ordinalRemoteDelFlag = dataReader.getOrdinal("RemoteDelFlag");
        int ordinalPrintCount = dataReader.getOrdinal("PrintCount");
        int ordinalDocStatusExtId = dataReader.getOrdinal("DocStatusExtId");
        int ordinalDocStatusExtRemarks = dataReader.getOrdinal("DocStatusExtRemarks");
        int ordinalNumberValue = dataReader.getOrdinal("NumberValue");
        int ordinalTargetWarehouseId = dataReader.getOrdinal("TargetWarehouseId");
        int ordinalPrevDocumentId = dataReader.getOrdinal("PrevDocumentId");
        int ordinalVersion = dataReader.getOrdinal("Version");
        int ordinalCurrencySymbol = dataReader.getOrdinal("CurrencySymbol");
        int ordinalCurrencyWorthNet = dataReader.getOrdinal("CurrencyWorthNet");
        int ordinalCurrencyWorthGross = dataReader.getOrdinal("CurrencyWorthGross");
        int ordinalCurrencyConverter = dataReader.getOrdinal("CurrencyConverter");
        int ordinalTechRemarks = dataReader.getOrdinal("TechRemarks");
        int ordinalChildDocId = dataReader.getOrdinal("ChildDocId");
        int ordinalChildDocNumber = dataReader.getOrdinal("ChildDocNumber");
        int ordinalDeliveryAddressId = dataReader.getOrdinal("DeliveryAddressId");
        int ordinalDeliveryNumber = dataReader.getOrdinal("DeliveryNumber");
        int ordinalShippingCompanyId = dataReader.getOrdinal("ShippingCompanyId");
        int ordinalAttributeValueBinarySignatureCustomerId = dataReader.getOrdinal("AttributeValueBinarySignatureCustomerId");
        int ordinalAttributeValueBinarySignatureUserId = dataReader.getOrdinal("AttributeValueBinarySignatureUserId");
        int ordinalCreatorUserId = dataReader.getOrdinal("CreatorUserId");
        int ordinalDeliveryFormId = dataReader.getOrdinal("DeliveryFormId");
        int ordinalDocumentDirection = dataReader.getOrdinal("DocumentDirection");
        int ordinalCreateRO = dataReader.getOrdinal("CreateRO");
        int ordinalSendToKsef = dataReader.getOrdinal("SendToKsef");
        int ordinalCurrencyWorthPayments = dataReader.getOrdinal("CurrencyWorthPayments");
        int ordinalKsefId = dataReader.getOrdinal("KsefId");
        int ordinalKsefRequestDate = dataReader.getOrdinal("KsefRequestDate");
        int ordinalVerificationDate = dataReader.getOrdinal("VerificationDate");

        // Columns read without an isDBNull guard are taken to always hold a value. These are
        // DocumentId, Type, Status, CustomerId, PayerId, UserId, Number, IssueDate, CreateDate,
        // PriceForm, DiscountMode, Paid, RemoteDelFlag, PrintCount, CreatorUserId and all the
        // getReal money columns. Guarded columns become null when the database value is NULL.
        Integer documentId = dataReader.getInt32( ordinalDocumentId );
        Integer type = dataReader.getInt32( ordinalType );
        Integer subType = dataReader.isDBNull( ordinalSubType ) ? null : dataReader.getInt32( ordinalSubType );
        Integer status = dataReader.getInt32( ordinalStatus );
        Integer warehouseId = dataReader.isDBNull( ordinalWarehouseId ) ? null : dataReader.getInt32( ordinalWarehouseId );
        Integer customerId = dataReader.getInt32( ordinalCustomerId );
        Integer payerId = dataReader.getInt32( ordinalPayerId );
        Integer userId = dataReader.getInt32( ordinalUserId );
        String number = dataReader.getString( ordinalNumber );
        Date issueDate = dataReader.getDateTime( ordinalIssueDate );
        Date sellDate = dataReader.isDBNull( ordinalSellDate ) ? null : dataReader.getDateTime( ordinalSellDate );
        String issuePlace = dataReader.isDBNull( ordinalIssuePlace ) ? null : dataReader.getString( ordinalIssuePlace );
        Date createDate = dataReader.getDateTime( ordinalCreateDate );
        Date completionDate = dataReader.isDBNull( ordinalCompletionDate ) ? null : dataReader.getDateTime( ordinalCompletionDate );
        Integer priceForm = dataReader.getInt32( ordinalPriceForm );
        Integer autoReservation = dataReader.isDBNull( ordinalAutoReservation ) ? null : dataReader.getInt32( ordinalAutoReservation );
        Integer priority = dataReader.isDBNull( ordinalPriority ) ? null : dataReader.getInt32( ordinalPriority );
        Integer paymentFormId = dataReader.isDBNull( ordinalPaymentFormId ) ? null : dataReader.getInt32( ordinalPaymentFormId );
        Integer paymentTerm = dataReader.isDBNull( ordinalPaymentTerm ) ? null : dataReader.getInt32( ordinalPaymentTerm );
        Date paymentDate = dataReader.isDBNull( ordinalPaymentDate ) ? null : dataReader.getDateTime( ordinalPaymentDate );
        Integer sourceDocId = dataReader.isDBNull( ordinalSourceDocId ) ? null : dataReader.getInt32( ordinalSourceDocId );
        String sourceDocNumber = dataReader.isDBNull( ordinalSourceDocNumber ) ? null : dataReader.getString( ordinalSourceDocNumber );
        Date sourceDocDate = dataReader.isDBNull( ordinalSourceDocDate ) ? null : dataReader.getDateTime( ordinalSourceDocDate );
        BigDecimal discount = dataReader.getReal( ordinalDiscount );
        Integer discountMode = dataReader.getInt32( ordinalDiscountMode );
        BigDecimal discountWorthNet = dataReader.getReal( ordinalDiscountWorthNet );
        BigDecimal discountWorthGross = dataReader.getReal( ordinalDiscountWorthGross );
        BigDecimal worthNet = dataReader.getReal( ordinalWorthNet );
        BigDecimal worthGross = dataReader.getReal( ordinalWorthGross );
        BigDecimal worthPayments = dataReader.getReal( ordinalWorthPayments );
        Integer paid = dataReader.getInt32( ordinalPaid );
        String remarks = dataReader.isDBNull( ordinalRemarks ) ? null : dataReader.getString( ordinalRemarks );
        Integer contactId = dataReader.isDBNull( ordinalContactId ) ? null : dataReader.getInt32( ordinalContactId );
        Integer remoteDelFlag = dataReader.getInt32( ordinalRemoteDelFlag );
        Integer printCount = dataReader.getInt32( ordinalPrintCount );
        Integer docStatusExtId = dataReader.isDBNull( ordinalDocStatusExtId ) ? null : dataReader.getInt32( ordinalDocStatusExtId );
        String docStatusExtRemarks = dataReader.isDBNull( ordinalDocStatusExtRemarks ) ? null : dataReader.getString( ordinalDocStatusExtRemarks );
        Integer numberValue = dataReader.isDBNull( ordinalNumberValue ) ? null : dataReader.getInt32( ordinalNumberValue );
        Integer targetWarehouseId = dataReader.isDBNull( ordinalTargetWarehouseId ) ? null : dataReader.getInt32( ordinalTargetWarehouseId );
        Integer prevDocumentId = dataReader.isDBNull( ordinalPrevDocumentId ) ? null : dataReader.getInt32( ordinalPrevDocumentId );
        Integer version = dataReader.isDBNull( ordinalVersion ) ? null : dataReader.getInt32( ordinalVersion );
        // A NULL currency symbol becomes "PLN". The next updateEntity call writes "PLN" back, so
        // the column is no longer NULL after the first save.
        String currencySymbol = dataReader.isDBNull( ordinalCurrencySymbol ) ? "PLN" : dataReader.getString( ordinalCurrencySymbol );
        BigDecimal currencyWorthNet = dataReader.getReal( ordinalCurrencyWorthNet );
        BigDecimal currencyWorthGross = dataReader.getReal( ordinalCurrencyWorthGross );
        BigDecimal currencyConverter = dataReader.getReal( ordinalCurrencyConverter );
        String techRemarks = dataReader.isDBNull( ordinalTechRemarks ) ? null : dataReader.getString( ordinalTechRemarks );
        Integer childDocId = dataReader.isDBNull( ordinalChildDocId ) ? null : dataReader.getInt32( ordinalChildDocId );
        String childDocNumber = dataReader.isDBNull( ordinalChildDocNumber ) ? null : dataReader.getString( ordinalChildDocNumber );
        Integer deliveryAddressId = dataReader.isDBNull( ordinalDeliveryAddressId ) ? null : dataReader.getInt32( ordinalDeliveryAddressId );
        String deliveryNumber = dataReader.isDBNull( ordinalDeliveryNumber ) ? null : dataReader.getString( ordinalDeliveryNumber );
        Integer shippingCompanyId = dataReader.isDBNull( ordinalShippingCompanyId ) ? null : dataReader.getInt32( ordinalShippingCompanyId );
        Integer attributeValueBinarySignatureCustomerId = dataReader.isDBNull( ordinalAttributeValueBinarySignatureCustomerId ) ? null : dataReader.getInt32( ordinalAttributeValueBinarySignatureCustomerId );
        Integer attributeValueBinarySignatureUserId = dataReader.isDBNull( ordinalAttributeValueBinarySignatureUserId ) ? null : dataReader.getInt32( ordinalAttributeValueBinarySignatureUserId );
        Integer creatorUserId = dataReader.getInt32( ordinalCreatorUserId );
        Integer deliveryFormId = dataReader.isDBNull( ordinalDeliveryFormId ) ? null : dataReader.getInt32( ordinalDeliveryFormId );
        String documentDirection = dataReader.isDBNull( ordinalDocumentDirection ) ? null : dataReader.getString( ordinalDocumentDirection );
        Boolean createRO = dataReader.isDBNull(ordinalCreateRO) ? null : dataReader.getBoolean(ordinalCreateRO);
        Boolean sendToKsef =  dataReader.isDBNull(  ordinalSendToKsef ) ?  null : dataReader.getBoolean( ordinalSendToKsef);
        BigDecimal currencyWorthPayments = dataReader.getReal( ordinalCurrencyWorthPayments );
        String ksefId = dataReader.isDBNull( ordinalKsefId ) ? null : dataReader.getString( ordinalKsefId );
        Date ksefRequestDate = dataReader.isDBNull( ordinalKsefRequestDate ) ? null : dataReader.getDateTime( ordinalKsefRequestDate );
        Date verificationDate = dataReader.isDBNull( ordinalVerificationDate ) ? null : dataReader.getDateTime( ordinalVerificationDate );
        // A new factory is made for each row. find's instanceof tests on DocumentWarehouseBL,
        // DocumentTradeBL and DocumentOrderBL depend on the concrete class it returns.
        DocumentFactory documentFactory = new DocumentFactory();
        Document result = documentFactory.CreateDocument(
            documentId,
            type,
            subType,
            status,
            warehouseId,
            customerId,
            payerId,
            userId,
            number,
            issueDate,
            sellDate,
            issuePlace,
            createDate ,
            completionDate,
            priceForm,
            autoReservation,
            priority,
            paymentFormId,
            paymentTerm,
            paymentDate,
            sourceDocId,
            sourceDocNumber,
            sourceDocDate,
            discount,
            discountMode,
            discountWorthNet,
            discountWorthGross,
            worthNet,
            worthGross,
            worthPayments,
            paid,
            remarks,
            techRemarks,
            contactId,
            remoteDelFlag,
            printCount,
            docStatusExtId,
            docStatusExtRemarks,
            numberValue,
            targetWarehouseId,
            prevDocumentId,
            version,
            currencySymbol,
            currencyWorthNet,
            currencyWorthGross,
            currencyConverter,
            childDocId,
            childDocNumber,
            deliveryAddressId,
            deliveryNumber,
            shippingCompanyId,
            attributeValueBinarySignatureCustomerId,
            attributeValueBinarySignatureUserId,
            creatorUserId,
            deliveryFormId,
            documentDirection,
            createRO);
        try {
            result.setSendToKsef(sendToKsef);
        }
        catch (Exception ex){}
        // Columns the factory takes no argument for, which an update writes back.
        result.setCurrencyWorthPayments(currencyWorthPayments);
        result.setKsefId(ksefId);
        result.setKsefRequestDate(ksefRequestDate);
        result.setVerificationDate(verificationDate);
        // A freshly read document must be Unchanged; if it stayed New or Changed, a later modify
        // call would insert or rewrite it.
        result.setState(EntityState.Unchanged);
        return result;
    }

    private List<DbParameter> createParams(Document document) {
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        //Tworzenie parametrów dla zapytań dokumentu

        parameterList.add( createParameter( "@DocumentId", DbType.Integer, document.getDocumentId() ) );
        parameterList.add( createParameter( "@Type", DbType.Integer, document.getType() ) );
        parameterList.add( createParameter( "@SubType", DbType.Integer, document.getSubType() ) );
        parameterList.add( createParameter( "@Status", DbType.Integer, document.getStatus() ) );
        parameterList.add( createParameter( "@WarehouseId", DbType.Integer, document.getWarehouseId() ) );
        parameterList.add( createParameter( "@CustomerId", DbType.Integer, document.getCustomerId() ) );
        parameterList.add( createParameter( "@PayerId", DbType.Integer, document.getPayerId() ) );
        parameterList.add( createParameter( "@UserId", DbType.Integer, document.getUserId() ) );
        parameterList.add( createParameter( "@Number", DbType.Text, document.getNumber() ) );
        parameterList.add( createParameter( "@IssueDate", DbType.DateTime, document.getIssueDate() ) );
        parameterList.add( createParameter( "@SellDate", DbType.DateTime, document.getSellDate() ) );
        parameterList.add( createParameter( "@IssuePlace", DbType.Text, document.getIssuePlace() ) );
        parameterList.add( createParameter( "@CreateDate", DbType.DateTime, document.getCreateDate() ) );
        parameterList.add( createParameter( "@CompletionDate", DbType.DateTime, document.getCompletionDate() ) );
        parameterList.add( createParameter( "@PriceForm", DbType.Integer, document.getPriceForm() ) );
        parameterList.add( createParameter( "@AutoReservation", DbType.Integer, document.getAutoReservation() ) );
        parameterList.add( createParameter( "@Priority", DbType.Integer, document.getPriority() ) );
        parameterList.add( createParameter( "@PaymentFormId", DbType.Integer, document.getPaymentFormId() ) );
        parameterList.add( createParameter( "@PaymentTerm", DbType.Integer, document.getPaymentTerm() ) );
        parameterList.add( createParameter( "@PaymentDate", DbType.DateTime, document.getPaymentDate() ) );
        parameterList.add( createParameter( "@SourceDocId", DbType.Integer, document.getSourceDocId() ) );
        parameterList.add( createParameter( "@SourceDocNumber", DbType.Text, document.getSourceDocNumber() ) );
        parameterList.add( createParameter( "@SourceDocDate", DbType.DateTime, document.getSourceDocDate() ) );
        parameterList.add( createParameter( "@Discount", DbType.Text, document.getDiscount() ) );
        parameterList.add( createParameter( "@DiscountMode", DbType.Integer, document.getDiscountMode() ) );
        // The stored worth is the text returned by roundToText, not the raw BigDecimal held by the
        // document.
        parameterList.add( createParameter( "@DiscountWorthNet", DbType.Text, DocumentMath.roundToText(document.getDiscountWorthNet()) ) );
        parameterList.add( createParameter( "@DiscountWorthGross", DbType.Text, DocumentMath.roundToText(document.getDiscountWorthGross()) ) );
        parameterList.add( createParameter( "@WorthNet", DbType.Text, DocumentMath.roundToText(document.getWorthNet()) ) );
        parameterList.add( createParameter( "@WorthGross", DbType.Text, DocumentMath.roundToText(document.getWorthGross()) ) );
        parameterList.add( createParameter( "@WorthPayments", DbType.Text, DocumentMath.roundToText(document.getWorthPayments()) ) );
        parameterList.add( createParameter( "@Paid", DbType.Text, document.getPaid() ) );
        parameterList.add( createParameter( "@Remarks", DbType.Text, document.getRemarks() ) );
        parameterList.add( createParameter( "@ContactId", DbType.Integer, document.getContactId() ) );
        parameterList.add( createParameter( "@RemoteDelFlag", DbType.Integer, document.getRemoteDelFlag() ) );
        parameterList.add( createParameter( "@PrintCount", DbType.Integer, document.getPrintCount() ) );
        parameterList.add( createParameter( "@DocStatusExtId", DbType.Integer, document.getDocStatusExtId() ) );
        parameterList.add( createParameter( "@DocStatusExtRemarks", DbType.Text, document.getDocStatusExtRemarks() ) );
        parameterList.add( createParameter( "@NumberValue", DbType.Integer, document.getNumberValue() ) );
        parameterList.add( createParameter( "@TargetWarehouseId", DbType.Integer, document.getTargetWarehouseId() ) );
        parameterList.add( createParameter( "@PrevDocumentId", DbType.Integer, document.getPrevDocumentId() ) );
        parameterList.add( createParameter( "@Version", DbType.Integer, document.getVersion() ) );
        parameterList.add( createParameter( "@CurrencyWorthNet", DbType.Text, DocumentMath.roundToText(document.getCurrencyWorthNet()) ) );
        parameterList.add( createParameter( "@CurrencyWorthGross", DbType.Text, DocumentMath.roundToText(document.getCurrencyWorthGross()) ) );
        parameterList.add( createParameter( "@CurrencyWorthPayments", DbType.Text, DocumentMath.roundToText(document.getCurrencyWorthPayments()) ) );
        parameterList.add( createParameter( "@CurrencySymbol", DbType.Text, document.getCurrencySymbol() ) );
        parameterList.add( createParameter( "@CurrencyConverter", DbType.Text, document.getCurrencyConverter() ) );
        parameterList.add( createParameter( "@KsefId", DbType.Text, document.getKsefId() ) );
        parameterList.add( createParameter( "@KsefRequestDate", DbType.DateTime, document.getKsefRequestDate() ) );
        parameterList.add( createParameter( "@TechRemarks", DbType.Text, document.getTechRemarks() ) );
        parameterList.add( createParameter( "@DeliveryAddressId", DbType.Integer, document.getDeliveryAddressId() ) );
        parameterList.add( createParameter( "@ChildDocId", DbType.Integer, document.getChildDocId() ) );
        parameterList.add( createParameter( "@ChildDocNumber", DbType.Text, document.getChildDocNumber() ) );
        parameterList.add( createParameter( "@DeliveryNumber", DbType.Text, document.getDeliveryNumber() ) );
        parameterList.add( createParameter( "@ShippingCompanyId", DbType.Integer, document.getShippingCompanyId() ) );
        parameterList.add( createParameter( "@AttributeValueBinarySignatureCustomerId", DbType.Integer, document.getAttributeValueBinarySignatureCustomerId() ) );
        parameterList.add( createParameter( "@AttributeValueBinarySignatureUserId", DbType.Integer, document.getAttributeValueBinarySignatureUserId() ) );
        parameterList.add( createParameter( "@CreatorUserId", DbType.Integer, document.getCreatorUserId() ) );
        parameterList.add( createParameter( "@DeliveryFormId", DbType.Integer, document.getDeliveryFormId() ) );
        parameterList.add( createParameter( "@DocumentDirection", DbType.Text, document.getDocumentDirection() ) );
        parameterList.add( createParameter( "@VerificationDate", DbType.DateTime, document.getVerificationDate() ) );
        parameterList.add( createParameter( "@CreateRO", DbType.Boolean, document.getCreateRO() ) );


        //Wysyłanie do KSeF
        int createSendToKsefMode = ParameterManager.getInteger(ParameterType.SendToKsef, 3);
        Integer sendToKsef;
        // The mode comes from the SendToKsef parameter and defaults to 3. Mode 1 always stores 1.
        // Mode 2 stores 1 only when the document's flag is TRUE, so null or FALSE gives 0. Any
        // other mode, including the default 3, stores 0. Because UpdateQuery writes this column
        // too, each save re-applies the rule.
        switch (createSendToKsefMode){
            case 1:
                sendToKsef = 1;
                break;
            case 2:
                sendToKsef = document.getSendToKsef() != null && document.getSendToKsef() ? 1 : 0;
                break;
            default:
                sendToKsef = 0;
                break;
        }
        parameterList.add(createParameter("@SendToKsef", DbType.Integer, sendToKsef));

        // A route already on the document wins. Otherwise the customer's active route is looked
        // up. A failed lookup is reported through ExceptionHandler and stores NULL instead of
        // stopping the save.
        Integer routeId;
        if (document.getRouteId() != null) {
            routeId = document.getRouteId();
        } else {
            try {
                 routeId = (new RouteDetailRepository(null)).getActiveRouteId(document.getCustomerId());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
                routeId = null;
            }
        }
        parameterList.add( createParameter( "@RouteId", DbType.Integer, routeId) );

        return parameterList;
    }

    /**
     * Writes a new document and all attached records inside one connector transaction. On success
     * the document becomes Unchanged and is returned. On failure the transaction is rolled back,
     * the error goes to ExceptionHandler and the same object is returned still in its old state,
     * so callers can detect failure by checking that state.
     */
    protected Document insertEntity( Document document ) throws Exception
    {
        try {
            // getPaymentDate must not be null here, since its time fields are read straight away.
            // The checks use the deprecated Date getters, which work in the local time zone.
            Date paymentDate = document.getPaymentDate();
            boolean isTimeZero = paymentDate.getHours() == 0 && paymentDate.getMinutes() == 0 && paymentDate.getSeconds() == 0;
            if (isTimeZero && DocumentType.REM.getValue() == document.getType()) {
                Random random = new Random();
                // For REM documents with a payment time of exactly midnight, up to 1,999,999 ms is
                // added, just under 33 minutes 20 seconds. For example 00:00:00 becomes some time
                // between 00:00:00.000 and 00:33:19.999. The change happens before the transaction
                // starts, so it remains on the object even if the insert fails.
                int millisToAdd = random.nextInt(2000000);
                document.setPaymentDate(new Date(paymentDate.getTime() + millisToAdd));
            }
            _connector.beginTransaction( "DocumentRepository/insertEntity" );

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
            executeSingleQuery.setQueryTemplate( InsertQuery );

            // Signature ids are reserved from the user pool by reading the next id and storing
            // next+1. Example: with the pool at 40, a customer and a user signature get 40 and 41,
            // and the pool is left at 42.
            UserPoolRepository userPoolRepository = new UserPoolRepository( null );
            Integer nextId = null;

            // && binds tighter than ||, so an id is reserved when there is both a signature file
            // and an assignment id, or when a reason for a missing signature is given.
            if (document.getSignatureCustomerFile() != null && document.getSignatureAssignmentCustomerId() != null
                || document.getLackReasonCustomer() != null) {
                nextId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                userPoolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, nextId + 1);
                document.setAttributeValueBinarySignatureCustomerId(nextId);
            }

            if (document.getSignatureUserFile() != null && document.getSignatureAssignmentUserId() != null
                || document.getLackReasonUser() != null) {
                nextId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                userPoolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, nextId + 1);
                document.setAttributeValueBinarySignatureUserId(nextId);
            }

            // For a New document, SourceDocId is set to each warehouse document's id in turn, so
            // the last document in the list decides the value stored by the insert.
            List<Document> warhouseDocuments = document.getWarehouseDocuments();

            if (warhouseDocuments.size() > 0) {
                for (Document d : warhouseDocuments) {
                    if (document.getState() == EntityState.New) {
                        document.setSourceDocId(d.getDocumentId());
                    }
                }
            }

            // The creator is always the current user on insert; updateEntity never changes
            // CreatorUserId after that.
            document.setCreatorUserId(document.getUserId());
            // createParams is called only now, after the signature ids, SourceDocId and
            // CreatorUserId have been set above, so the header row carries them.
            executeSingleQuery.setParameterList(createParams(document));
            _connector.executeNonQuery(executeSingleQuery);

            // Details are persisted after the header insert, so their trade or warehouse id can
            // refer to a row that already exists.
            modifyDocumentDetail(document);

            // Tax rows are written by a task on DBExecutor's write executor, not in this call's
            // own flow. Its exceptions are reported through ExceptionHandler and never reach this
            // method's catch block.
            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                try {
                    modifyDocumentTax(document);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            });

            // The linked documents are saved in a fixed order: warehouse, order and trade
            // documents, then bill, financial document, producer order link, attribute values and
            // AI remarks. Only insert saves the producer order and the AI remarks.
            modifyWarehouseDocuments( document );
            modifyOrderDocuments( document );
            modifyTradeDocument( document );
            modifyBill(document);
            modifyFinancialDocument(document);
            modifyDocOrderProducer( document );
            modifyAttributeValue(document);
            modifyAIRemarks(document.getDocumentId());

            // The signature records are written after the header, so the document id and the
            // signature ids reserved above are already stored on the row.
            if (document.getSignatureCustomerFile() != null || document.getLackReasonCustomer() != null)
                modifyAttributeValueBinarySignature(document.getSignatureCustomerFile(), document, document.getSignatureAssignmentCustomerId(), true);

            if (document.getSignatureUserFile() != null || document.getLackReasonUser() != null)
                modifyAttributeValueBinarySignature(document.getSignatureUserFile(), document, document.getSignatureAssignmentUserId(), false);

            // The numeration counter is advanced last, just before commit, and only insertEntity
            // does this. deleteEntity performs the matching rollback.
            pushDocumentNumeration(document);

            _connector.commitTransaction();

            document.setState( EntityState.Unchanged );
            return document;
        }
        catch( Exception exception )
        {
            _connector.rollbackTransaction();
            ExceptionHandler.handleException(exception);
        }
        return document;
    }

    /**
     * Passes the new document id to AIRemarksRepository as its source and then calls
     * deleteRubbishEntity, in that order.
     */
    private void modifyAIRemarks(Integer documentId) throws Exception {
        AIRemarksRepository aiRemarksRepository = new AIRemarksRepository(null);
        aiRemarksRepository.addSourceId(documentId);
        aiRemarksRepository.deleteRubbishEntity();
    }

    /**
     * Returns the DocumentId of the first row whose Number and WarehouseId match, or null when
     * there is none.
     */
    private Integer getChildDocId(String childDocNumber, Integer warehouseId) throws LibraryException{
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(GetChildDocIdQuery);

        List<DbParameter> parameterList;
        Integer childDocId = null;

        parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@ChildDocNumber", DbType.Text, childDocNumber));
        parameterList.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));

        executeSingleQuery.setParameterList(parameterList);

        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        if (dataReader.nextResult()) {
            childDocId = dataReader.getInt32( 0 );
        }
        dataReader.close();

        return childDocId;
    }

    /**
     * Rewrites an existing document and its attached records inside one transaction. Failures are
     * handled as in insertEntity: rollback, a report through ExceptionHandler, and the document
     * returned without becoming Unchanged. Numeration, the producer order link and AI remarks are
     * not touched.
     */
    protected Document updateEntity( Document document ) throws Exception
    {
        try
        {
            _connector.beginTransaction( "DocumentRepository/updateEntity" );

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();

            executeSingleQuery.setQueryTemplate( UpdateQuery );

            // Tworzenie & modyfikacja encji Dokument Atrybutów Podpisów
            UserPoolRepository userPoolRepository = new UserPoolRepository( null );
            Integer nextId = null;

            // A signature id is reserved only while the document has none yet, so repeated updates
            // keep using the id already stored.
            if (document.getAttributeValueBinarySignatureCustomerId() == null &&
                    (document.getSignatureCustomerFile() != null && document.getSignatureAssignmentCustomerId() != null
                            || document.getLackReasonCustomer() != null)) {
                nextId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                userPoolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, nextId + 1);
                document.setAttributeValueBinarySignatureCustomerId(nextId);
            }

            if (document.getAttributeValueBinarySignatureUserId() == null &&
                    (document.getSignatureUserFile() != null && document.getSignatureAssignmentUserId() != null
                            || document.getLackReasonUser() != null)) {
                nextId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                userPoolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, nextId + 1);
                document.setAttributeValueBinarySignatureUserId(nextId);
            }

            // The child id is looked up again from its number on every update. When the number is
            // not found in the document's warehouse, ChildDocId is overwritten with null.
            if (document.getChildDocNumber() != null) {
                Integer childDocId = getChildDocId(document.getChildDocNumber(), document.getWarehouseId());
                document.setChildDocId(childDocId);
            }

            executeSingleQuery.setParameterList( createParams( document ) );
            _connector.executeNonQuery( executeSingleQuery );

            modifyDocumentDetail( document );
            // Here taxes are written in this call, inside the transaction, unlike insertEntity,
            // which hands them to the write executor.
            modifyDocumentTax(document);
            modifyWarehouseDocuments( document );
            modifyOrderDocuments( document );
            modifyTradeDocument( document );
            modifyBill(document);
            modifyFinancialDocument(document);
            modifyAttributeValue(document);

            if (document.getSignatureCustomerFile() != null || document.getLackReasonCustomer() != null)
                modifyAttributeValueBinarySignature(document.getSignatureCustomerFile(), document, document.getSignatureAssignmentCustomerId(), true);

            if (document.getSignatureUserFile() != null || document.getLackReasonUser() != null)
                modifyAttributeValueBinarySignature(document.getSignatureUserFile(), document, document.getSignatureAssignmentUserId(), false);

            _connector.commitTransaction();

            document.setState( EntityState.Unchanged );
            return document;
        }
        catch( Exception exception )
        {
            _connector.rollbackTransaction();
            ExceptionHandler.handleException(exception);
        }
        return document;
    }

    /**
     * Deletes the document and its attached records, children first. Unlike insert and update, it
     * rethrows after the rollback, and on success it returns null, which modify passes on to its
     * caller.
     */
    protected Document deleteEntity( Document document ) throws Exception
    {
        try
        {
            _connector.beginTransaction( "DocumentRepository/deleteEntity" );

            // Each helper sees the parent as Deleted. Children that were never stored (New) are
            // switched to Unchanged and skipped, and the rest are marked Deleted or updated.
            modifyDocumentDetail( document );
            modifyDocumentTax( document );
            modifyWarehouseDocuments( document );
            modifyOrderDocuments( document );
            modifyTradeDocument( document );
            modifyBill(document);
            modifyFinancialDocument(document);
            deleteDocOrderProducer_Order( document );
            modifyAttributeValue(document);

            List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
            sqlParameters.add(createParameter( "@DocumentId", DbType.Integer, document.getDocumentId() ));

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
            executeSingleQuery.setParameterList(sqlParameters);
            executeSingleQuery.setQueryTemplate( DeleteQuery );

            // Numeration is rolled back before the header row is deleted, while the document's
            // number, type and warehouse are still in hand.
            rollbackDocumentNumeration( document );

            _connector.executeNonQuery( executeSingleQuery );

            _connector.commitTransaction();

            return null;
        }
        catch( Exception exception )
        {
            _connector.rollbackTransaction();
            throw exception;
        }
    }

    /**
     * Saves or removes the document's bill. When the parent is deleted, a bill still New was never
     * stored, so it is only marked Unchanged. Any other bill is marked Deleted. A missing
     * DocumentId is filled in, so a new bill is linked to the id that modify assigned.
     */
    private void modifyBill( Document document ) throws Exception
    {
        Bill bill = document.getBill();

        if( bill != null )
        {
            if( document.getState() == EntityState.Deleted )
            {
                if( bill.getState() == EntityState.New )
                {
                    bill.setState( EntityState.Unchanged );
                    return;
                }

                bill.setState( EntityState.Deleted );
            }

            if( bill.getDocumentId() == null ) bill.setDocumentId( document.getDocumentId() );

            bill.persist();
        }
    }

    /**
     * Works like modifyBill, but when the financial document is New, every one of its detail rows
     * has its DocumentId overwritten with this document's id before the persist.
     */
    private void modifyFinancialDocument( Document document ) throws Exception
    {
        FinancialDocument financialDocument = document.getFinancialDocument();
        if( financialDocument != null )
        {
            if( document.getState() == EntityState.Deleted )
            {
                if( financialDocument.getState() == EntityState.New )
                {
                    financialDocument.setState( EntityState.Unchanged );
                    return;
                }

                financialDocument.setState( EntityState.Deleted );
            }

            if (financialDocument.getState() == EntityState.New) {
                for (FinancialDocumentDetail finDocumentDetail : financialDocument.getDocumentDetailsList()) {
                    finDocumentDetail.setDocumentId(document.getDocumentId());
                }
            }

            financialDocument.persist();
        }
    }

    /**
     * Continued offers skip this step. Otherwise the counter for the document's type, warehouse
     * and creation date is committed with its NumberValue, or 0 when NumberValue is null.
     */
    private void pushDocumentNumeration( Document document ) throws Exception
    {
        if (!document.isOfferContinue()){
            DocNumerationRepository docNumerationRepository = new DocNumerationRepository( null );
            Integer numberValue = document.getNumberValue();
            docNumerationRepository.commit( DocumentType.getType( document.getType() ), document.getType(), document.getWarehouseId(), document.getCreateDate(), numberValue != null ? numberValue : 0 );
        }
    }
    /**
     * Returns the highest non-null position, or 0 for an empty list. Example: positions 1, null
     * and 4 give 4.
     */
    private int GetMaxPos(List<DocumentDetail> visibleDocumentDetails) {
        int maxDocumentPos = 0;
        for (DocumentDetail documentDetail: visibleDocumentDetails){
            if (documentDetail.getDocumentPos() != null){
                maxDocumentPos = Math.max(maxDocumentPos, documentDetail.getDocumentPos());
            }
        }
        return maxDocumentPos;
    }

    /**
     * Saves the detail lines according to the document type. The switch decides whether lines are
     * linked to a trade or a warehouse id, whether their positions are renumbered, how the
     * stock-change flag is set and whether price history is kept. Each line then goes through
     * deletion or zero-quantity handling, numbering, linking and persist. Types the switch does
     * not list keep the defaults: no linking id, no renumbering and no stock flag changes.
     */
    private void modifyDocumentDetail( Document document ) throws Exception
    {
        List< DocumentDetail > invoiceDetailCollection = document.getDocumentDetailsList();
        SparseArray<PriceHistory> priceHistoryList = new SparseArray<>();

        boolean markUnactiveDetailsAsDeleted = true;
        boolean renumberDocumentPos = false;
        boolean isPriceHistoryEnabled = false;
        boolean resetStockChange = false;
        boolean setStockChange = false;

        Integer tradeDocumentId = null;
        Integer warehouseDocumentId = null;
        boolean updateDocumentPos = true;

        switch (DocumentType.getType(document.getType()))
        {
            case Faktura:
            case Paragon:
                tradeDocumentId = document.getDocumentId();
                renumberDocumentPos = true;
                resetStockChange = true;
                // Price history is kept only when the application version is Start. The existing
                // entries for this trade document are loaded and keyed by product id.
                isPriceHistoryEnabled = Version.getVersion() == ApplicationVersion.Start;
                if (isPriceHistoryEnabled) {
                    priceHistoryList = new PriceHistoryRepository(null).findPriceHistoryCollection(tradeDocumentId);
                }
                break;
            case Wz:
                warehouseDocumentId = document.getDocumentId();
                // Wz lines are renumbered only when the document has no source document.
                // updateDocumentPos is false here, unlike every other listed type.
                renumberDocumentPos = document.getSourceDocId() == null;
                setStockChange = true;
                updateDocumentPos = false;
                break;
            case REM:
                warehouseDocumentId = document.getDocumentId();
                renumberDocumentPos = document.getSourceDocId() == null;
                // For REM, the DeleteDocDetailsREM parameter (default true) decides whether unused
                // changed lines may be marked deleted.
                markUnactiveDetailsAsDeleted = ParameterManager.getBoolean(ParameterType.DeleteDocDetailsREM, true);
                setStockChange = true;
                updateDocumentPos = true;
                break;
            case RW:
            case PW:
            case PZ:
            case Mw:
                warehouseDocumentId = document.getDocumentId();
                renumberDocumentPos = document.getSourceDocId() == null;
                setStockChange = true;
                updateDocumentPos = true;
                break;
            case ZamowienieOdb:
            case Offer:
            case ZamowienieDost:
                tradeDocumentId = document.getDocumentId();
                renumberDocumentPos = true;
                updateDocumentPos = true;
                break;
            case RO:
                warehouseDocumentId = document.getDocumentId();
                renumberDocumentPos = document.getSourceDocId() == null;
                setStockChange = true;
                updateDocumentPos = true;
                break;
            case Su:
                warehouseDocumentId = document.getDocumentId();
                renumberDocumentPos = document.getSourceDocId() == null;
                updateDocumentPos = true;
                break;
        }

        // Numbering starts at 0 when renumbering or when there is no trade document. Otherwise it
        // continues after the trade document's highest position. Example: trade lines at positions
        // 1 to 5, no renumbering, and two new lines without a position give 6 and 7.
        int maxDocumentPos = 0;
        if (renumberDocumentPos || document.getTradeDocument() == null) {
            maxDocumentPos = 0;
        }
        else
            maxDocumentPos = GetMaxPos(document.getTradeDocument().getDocumentDetailsList());
        // One timestamp is taken for the whole pass, so every price history entry created or
        // changed here shares it.
        Date date = new Date();
        for (DocumentDetail documentDetail : invoiceDetailCollection) {

            // Faktura and Paragon lines have their stock-change flag cleared first. For warehouse
            // types, the next statement may set it again.
            if(resetStockChange)
                documentDetail.setisStockChange(false);
            // Postponed PW/PZ documents do not change stock
            if(setStockChange && (!document.getIsPostponeDocument()
                    || documentDetail.getDocumentType() != DocumentType.PW.getValue() && documentDetail.getDocumentType() != DocumentType.PZ.getValue()))
                documentDetail.setisStockChange(true);

            // When the parent is deleted, a line that was never stored is switched to Unchanged
            // and skipped. Every other line is marked Deleted and persisted through the else
            // branch below.
            if(document.getState() == EntityState.Deleted){
                if(documentDetail.getState() == EntityState.New) {
                    documentDetail.setState(EntityState.Unchanged);
                    continue;
                }
                documentDetail.setState(EntityState.Deleted);
            }
            else if(documentDetail.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                // A zero-quantity line is kept with both discount prices zeroed when the document
                // is a REM, or when WithoutDetails holds and the line has attribute values.
                // Otherwise a Changed line is deleted if the REM flag allows it and its base
                // quantity is null or zero. A New zero-quantity line becomes Unchanged and is
                // skipped entirely, including price history.
                if((document.WithoutDetails()  && documentDetail.hasAttributeValue()) || document.getType() == DocumentType.REM.getValue()){
                    documentDetail.setGrossPriceDiscount(BigDecimal.ZERO);
                    documentDetail.setNetPriceDiscount(BigDecimal.ZERO);
                }
                else if(documentDetail.getState() == EntityState.Changed){
                    if(markUnactiveDetailsAsDeleted && (documentDetail.getBaseQuantity() == null || documentDetail.getBaseQuantity().compareTo(BigDecimal.ZERO) == 0))
                        documentDetail.setState(EntityState.Deleted);
                }
                else if(documentDetail.getState() == EntityState.New){
                    documentDetail.setState(EntityState.Unchanged);
                    continue;
                }
            }

            // With renumbering, kept lines get consecutive positions. Example: three kept lines
            // with a deleted one between them get 1, 2 and 3. Without renumbering, only lines
            // lacking a position get the next free number.
            if (documentDetail.getState() != EntityState.Deleted) {
                if (renumberDocumentPos) {
                    maxDocumentPos++;
                    documentDetail.setDocumentPos(maxDocumentPos);
                }
                else
                {
                    if(documentDetail.getDocumentPos() == null){
                        maxDocumentPos++;
                        documentDetail.setDocumentPos(maxDocumentPos);
                    }
                }
                // An id is filled in only when the line has none, so a line already linked to
                // another document keeps that link. The trade id takes priority, and the warehouse
                // id is used only for types that set no trade id.
                if( tradeDocumentId != null )
                {
                    if( documentDetail.getTradeDocumentId() == null )
                        documentDetail.setTradeDocumentId( tradeDocumentId );
                }
                else
                {
                    if( warehouseDocumentId != null )
                    {
                        if( documentDetail.getWarehouseDocumentId() == null )
                            documentDetail.setWarehouseDocumentId( warehouseDocumentId );
                    }
                }

                // The updateDocumentPos flag is passed only to lines linked to a trade document.
                if (documentDetail.getTradeDocumentId() != null) {
                    documentDetail.setUpdateDocumentPos(updateDocumentPos);
                }

                documentDetail.persist();

                // After the persist, a task queued on the write executor marks Faktura and Paragon
                // lines without a warehouse link as Changed again. That task runs later, not in
                // this pass.
                if (resetStockChange && documentDetail.getWarehouseDocumentId() == null) {
                    DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                        documentDetail.setState(EntityState.Changed);
                    });
                }
            }
            else
                documentDetail.persist();

            // Keeps one price history entry per product for this trade document. If there is none
            // and the line is kept, a new entry is created with the net price. If the line is
            // deleted, its entry is deleted. If the price differs, the entry gets the new price
            // and date. BigDecimal.equals also compares scale, so 10.5 against 10.50 counts as a
            // change.
            if( isPriceHistoryEnabled )
            {
                int productId = documentDetail.getProductUniqueId();
                PriceHistory priceHistory = priceHistoryList.get( productId );
                BigDecimal price = documentDetail.getNetPrice();

                if( priceHistory == null )
                {
                    if( documentDetail.getState() != EntityState.Deleted )
                    {
                        priceHistory = new PriceHistory( null, tradeDocumentId, productId, price, date );
                        priceHistory.setState( EntityState.New );
                    }
                }
                else if( documentDetail.getState() == EntityState.Deleted )
                {
                    priceHistory.setState( EntityState.Deleted );
                }
                else if( !price.equals( priceHistory.getPrice() ) )
                {
                    priceHistory.setPrice( price );
                    priceHistory.setDate( date );
                }

                if( priceHistory != null ) priceHistory.persist();
            }
        }
    }

    /**
     * Saves or removes the tax rows. They follow the same rules as the detail lines when the
     * parent is deleted, and rows without a DocumentId are linked to this document.
     */
    private void modifyDocumentTax( Document document ) throws Exception
    {
        List< DocumentTax > taxesCollection = document.getDocumentTaxList();

        for (DocumentTax documentTax : taxesCollection) {

            if(document.getState() == EntityState.Deleted){
                if(documentTax.getState() == EntityState.New) {
                    documentTax.setState(EntityState.Unchanged);
                    continue;
                }
                documentTax.setState(EntityState.Deleted);
            }

            if( documentTax.getDocumentId() == null )
                documentTax.setDocumentId( document.getDocumentId() );

            documentTax.persist();
        }
    }

    private void modifyWarehouseDocuments( Document document ) throws Exception
    {
        List< Document > warehouseDocuments = document.getWarehouseDocuments();

        // When there are at least two warehouse documents and one of them is RO, the list is
        // sorted in place so that RO documents come last. The sort key is 0 for other types and 1
        // for RO, and List.sort keeps the relative order of equal keys.
        if (!warehouseDocuments.isEmpty() && warehouseDocuments.size() > 1) {
            boolean containsROType = false;
            for (Document doc: warehouseDocuments){
                if (doc.getType() == DocumentType.RO.getValue()){
                    containsROType = true;
                    break;
                }
            }

            if (containsROType) {
                Comparator<Document> comparator = Comparator.comparing(d -> d.getType() == DocumentType.RO.getValue() ? 1 : 0);
                warehouseDocuments.sort            (comparator);
            }
        }

        for (Document warehouseDocument : warehouseDocuments) {

            boolean hasChanges = false;

            // When the parent is deleted, a warehouse document that was never stored becomes
            // Unchanged and is not saved. A stored one is persisted, but it is marked Deleted only
            // if it has a SourceDocId. Without one it is persisted in its current state.
            if(document.getState() == EntityState.Deleted)
            {
                if(warehouseDocument.getState() == EntityState.New) {
                    hasChanges = false;
                    warehouseDocument.setState(EntityState.Unchanged);
                }
                else {
                    hasChanges = true;
                    if (warehouseDocument.getSourceDocId() != null) {
                        warehouseDocument.setState(EntityState.Deleted);
                    }
                }
            }
            else
            {
                hasChanges = true;
                // A newly inserted parent becomes the source of each warehouse document, except RO
                // documents under a Faktura or Paragon parent, which keep their existing source.
                if(document.getState() == EntityState.New){
                    if (warehouseDocument.getType() != DocumentType.RO.getValue() ||  (document.getType() != DocumentType.Faktura.getValue() && document.getType() != DocumentType.Paragon.getValue()))
                        warehouseDocument.setSourceDocId( document.getDocumentId() );
                }
            }

            // Saving is skipped when the parent's ChildDocNumber equals the warehouse document's
            // Number. Objects.equals also treats two nulls as equal, so that case is skipped too.
            hasChanges &= !Objects.equals(document.getChildDocNumber(), warehouseDocument.getNumber());

            if (hasChanges) {
                warehouseDocument.persist();
            }
        }
    }

    /**
     * Every order document is persisted on each save. When the parent is deleted, its extended
     * status is first set back to Document.UnrealizedExtStatus and it is marked Changed.
     */
    private void modifyOrderDocuments( Document document ) throws Exception
    {
        List< Document > orderDocuments = document.getOrderDocuments();
        int size = orderDocuments.size();

        if( size > 0 )
        {
            for( Document orderDocument : orderDocuments )
            {
                if(document.getState() == EntityState.Deleted) {
                    orderDocument.setDocStatusExtId(Document.UnrealizedExtStatus);
                    orderDocument.setState(EntityState.Changed);
                }
                orderDocument.persist();
            }
        }
    }

    /**
     * A Deleted parent marks every attribute value Deleted. New, Changed and Unchanged parents
     * leave their values' states alone, and any other state skips the value because continue
     * applies to the for loop. A source id of null or 0 is replaced with the document id.
     */
    private void modifyAttributeValue(Document document) throws Exception {
        // Unboxed to int, so a document reaching here must already have a DocumentId; modify
        // assigns one before any write.
        int documentId = document.getDocumentId();
        List<AttributeValue> attributes = document.getDocAttributeValueList();
        if (attributes != null) {
            int size = attributes.size();
            if (size > 0) {
                for (AttributeValue value : attributes) {
                    switch (document.getState()) {
                        case New:
                        case Changed:
                        case Unchanged:
                            break;
                        case Deleted:
                            value.setState(EntityState.Deleted);
                            break;
                        default:
                            continue;
                    }

                    if (value.getSourceId() == null || value.getSourceId() == 0) {
                        value.setSourceId(documentId);
                    }
                    value.persist();
                }
            }
        }
    }

    /**
     * The trade document must be a DocumentTradeBL, since rozrachunkiUpdate is called on the cast
     * before it is persisted.
     */
    private void modifyTradeDocument( Document document ) throws Exception
    {
        Document tradeDocument = document.getTradeDocument();

        if( tradeDocument != null )
        {
            ( ( DocumentTradeBL )tradeDocument ).rozrachunkiUpdate();
            tradeDocument.persist();
        }
    }

    /**
     * Acts only for documents that should create a visit and have no route id, and only while the
     * document is New. The visit is marked Finished, and its end hour is the visit date cut to the
     * minute. Example: 10:42:37.512 becomes 10:42:00.000.
     */
    private void modifyVisit( Document document ) throws Exception
    {
        if(document.isCreateVisit() && document.getRouteId() == null)
        {
            RouteDetail routeDetail = document.getVisit();
            if( routeDetail != null  )
            {
                if( document.getState() == EntityState.New )
                {
                    routeDetail.setStatus( RouteDetailStatus.Finished.getValue() );

                    Calendar dateHelper = GregorianCalendar.getInstance();
                    dateHelper.setTime((Date)document.getVisitDate().clone());
                    dateHelper.set(GregorianCalendar.MILLISECOND, 0);
                    dateHelper.set(GregorianCalendar.SECOND, 0);
                    routeDetail.setHourEnd(dateHelper.getTime());

                    routeDetail.persist();
                }
            }
        }
    }

    /**
     * Passes the NumberValue as both bounds of the rollback, or two nulls when the document has no
     * NumberValue.
     */
    private void rollbackDocumentNumeration(Document document) throws Exception {
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository( null );

        if( document.getNumberValue() != null ) {
            docNumerationRepository.rollback( document.getType(), document.getWarehouseId(), document.getCreateDate(), document.getNumberValue(), document.getNumberValue() );
        } else {
            docNumerationRepository.rollback( document.getType(), document.getWarehouseId(), document.getCreateDate(), null, null );
        }
    }

    /**
     * Loads only the header, through the NoContext overload, with no details, taxes or links.
     */
    public EntityElement findBySourceDocNumber(String sourceDocNumber) throws Exception {
        return find( new EntityIdentity( "SourceDocNumber", sourceDocNumber ) );
    }

    /**
     * Looks up the row whose DocumentId equals the argument, in the NoContext mode.
     */
    public EntityElement findBySourceDocId(Integer sourceDocId) throws Exception {
        return find( new EntityIdentity( "DocumentId", sourceDocId ) );
    }

    /**
     * The plain base-class lookup returns the header only, with no taxes, details or linked
     * documents.
     */
    @Override
    public EntityElement find( EntityIdentity entityIdentity  ) throws Exception
    {
        return find( entityIdentity, DocumentContextType.NoContext );
    }

    /**
     * Loads at most one row. Outside NoContext it loads taxes and details, then the links allowed
     * for the document's class and context. Example: a DocumentTradeBL in the TradeDocument
     * context gets its order documents, warehouse documents and bill, but no trade document and no
     * financial document. Returns null when no row matches.
     */
    public EntityElement find(EntityIdentity entityIdentity, DocumentContextType contextType ) throws Exception
    {
        ArrayList<DbParameter> sqlParameters = new ArrayList<>();
        String query = bindParameters(SelectQuery, entityIdentity, sqlParameters );

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate( query );
        executeSingleQuery.setParameterList( sqlParameters );

        Document document = null;

        IDataReader dataReader = _connector.executeReader( executeSingleQuery );
        if( dataReader.nextResult() ) { document = createEntity( dataReader ); }
        dataReader.close();

        if( document != null && contextType != DocumentContextType.NoContext )
        {
            // Each flag keeps a linked load from leading back to the context the caller came from.
            // For example, a warehouse document in the TradeDocument context does not load its
            // trade document again.
            boolean loadTrade = ( ( document instanceof DocumentWarehouseBL ) && contextType != DocumentContextType.TradeDocument );
            boolean loadOrders = ( document instanceof DocumentTradeBL ) && contextType == DocumentContextType.TradeDocument;
            boolean loadWarehouse = ( document instanceof DocumentTradeBL ) && contextType != DocumentContextType.WarehouseDocument && contextType != DocumentContextType.FinancialDocument;
            boolean loadBill = ( document instanceof DocumentTradeBL ) && contextType != DocumentContextType.BillDocument && contextType != DocumentContextType.FinancialDocument;
            boolean loadFinancialDocument = ( document instanceof DocumentOrderBL ) && contextType == DocumentContextType.OrderDocument;

            loadDocumentTax(document);
            loadDocumentDetail( document );

            if( loadTrade ) {
                loadTradeDocument( document, contextType );
            }

            if( loadWarehouse ) {
                loadWarehouseDocumentsCollection( document, contextType );
            }

            if( loadOrders ) {
                loadOrderDocumentsCollection( document, contextType );
            }

            if( loadBill ) {
                loadBill( document, contextType );
            }

            if(loadFinancialDocument){
                loadFinancialDocument(document, contextType);
            }
        }

        // Set again after the loaders run, so the caller always receives an Unchanged document,
        // whatever the add and set calls did to its state.
        if( document != null ) {
            document.setState( EntityState.Unchanged );
        }
        return document;
    }

    /**
     * Entry point for saves. It assigns a DocumentId from the user pool when missing, closes the
     * visit, adjusts the status and sends the document to insert, update or delete according to
     * its state. For a New document, KDocumentNotExists becomes KNew. For a Changed one,
     * KIncorrect becomes KNew. On failure it rolls back, reports through ExceptionHandler and
     * returns the entity unchanged.
     */
    @Override
    public EntityElement modify( EntityElement entity ) throws Exception
    {
        try
        {
            _connector.beginTransaction( "DocumentRepository/modify" );

            Document document = ( Document )entity;
            // The id is reserved before dispatch, so the details and links written by insertEntity
            // can use it. For example, with the pool at 100, the document gets 100 and the pool
            // moves to 101.
            if( document.getDocumentId() == null )
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository( null );
                Integer nextId = userPoolRepository.getNextId( UserPoolType.Document );
                userPoolRepository.setNextId( UserPoolType.Document, nextId + 1 );
                document.setDocumentId( nextId );
            }

            modifyVisit( document );

            switch( entity.getState() )
            {
                case New:
                    if( document.getStatus() == DocumentStatus.KDocumentNotExists.getValue() )
                        document.setStatus( DocumentStatus.KNew.getValue() );
                    entity = insertEntity( document );
                    break;
                case Changed:
                    if( document.getStatus() == DocumentStatus.KIncorrect.getValue() )
                        document.setStatus( DocumentStatus.KNew.getValue() );
                    entity = updateEntity( document );
                    break;
                case Unchanged:
                    break;
                case Deleted:
                    // deleteEntity returns null, so after a delete, modify also returns null.
                    entity = deleteEntity( document );
                    break;
                default:
                    throw new LibraryException( Dictionary.getInstance().translate( "dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobs\u0142ugiwany stan encji.", ContextType.Error ) );
            }

            _connector.commitTransaction();
        }
        catch( Exception exception )
        {
            _connector.rollbackTransaction();
            ExceptionHandler.handleException( exception );
        }
        return entity;
    }

    /**
     * Persists the producer order in its own transaction. When its status is 1, it also makes sure
     * exactly one link row ties it to this document: the link is inserted only when the count
     * query returns 0. Unlike insertEntity, it rethrows after the rollback.
     */
    private void modifyDocOrderProducer( Document document ) throws Exception
    {
        try
        {
            _connector.beginTransaction( "DocumentRepository/modifyDocOrderProducer" );

            DocumentOrderProducer docOrderProducer = document.getDocOrderProducer();
            if( docOrderProducer != null )
            {
                docOrderProducer.persist();

                if( docOrderProducer.getStatus().compareTo( Integer.valueOf( 1 ) ) == 0 )
                {
                    Integer linkCount = ( Integer )DatabaseQueryHelper.ExecuteScalar( "SELECT count(1) FROM dbo_DocOrderProducer_Order WHERE DocOrderProducerId = "
                            + docOrderProducer.getDocumentId() + " AND OrderId = " + document.getDocumentId() );
                    if( linkCount != null && linkCount == 0 )
                    {
                        _connector.executeNonQuery( "INSERT INTO dbo_DocOrderProducer_Order(DocOrderProducerId, OrderId) VALUES ("
                                + docOrderProducer.getDocumentId() + ", " + document.getDocumentId() + ")" );
                    }
                }
            }

            _connector.commitTransaction();
        }
        catch( Exception exception )
        {
            _connector.rollbackTransaction();
            throw exception;
        }
    }

    /**
     * Builds the signature record for either the customer or the user. Without a file, the file
     * type becomes the text "null", the size becomes -1 and the state becomes New. The id reserved
     * earlier on the document is reused, and the payment date serves as the record's date.
     */
    private void modifyAttributeValueBinarySignature( SignatureFile signatureFile, Document document, Integer signatureAssignmentId, boolean isCustomer ) throws Exception
    {
        Integer signatureId = null;
        Bitmap thumbnail = signatureFile != null ? signatureFile.getThumbnail() : null;
        Bitmap signatureBitmap = signatureFile != null ? signatureFile.getValue() : null;
        String fileType = signatureFile != null && signatureFile.getFileType() != null ? signatureFile.getFileType() : "null";
        Integer fileSize = signatureFile != null ? ( int )signatureFile.getFileSize() : -1;
        String path = signatureFile != null ? signatureFile.getPath() : null;
        Date paymentDate = document.getPaymentDate();
        EntityState state = signatureFile != null ? signatureFile.getState() : EntityState.New;
        String lackReason = isCustomer ? document.getLackReasonCustomer() : document.getLackReasonUser();
        // A missing signature with a reason is stored with assignment -1
        Integer assignmentId = lackReason != null ? Integer.valueOf( -1 ) : signatureAssignmentId;

        if( isCustomer )
        {
            if( document.getAttributeValueBinarySignatureCustomerId() != null )
                signatureId = document.getAttributeValueBinarySignatureCustomerId();
        }
        else if( document.getAttributeValueBinarySignatureUserId() != null )
        {
            signatureId = document.getAttributeValueBinarySignatureUserId();
        }

        AttributeValueBinarySignature signature = new AttributeValueBinarySignature( signatureId, document.getDocumentId(),
                Integer.valueOf( 0 ), assignmentId, Integer.valueOf( 1 ), "null", null, fileType, fileSize, thumbnail, signatureBitmap,
                paymentDate, path, Bitmap.CompressFormat.PNG, lackReason, isCustomer );
        signature.setState( state );
        _attributeValueBinarySignatureRepository.modify( signature );
    }

    /**
     * Only DocumentOrderBL documents go through this step, which removes every link row where this
     * document is the producer side.
     */
    private void deleteDocOrderProducer_Order( Document document ) throws Exception
    {
        if( document instanceof DocumentOrderBL )
        {
            _connector.executeNonQuery( "DELETE FROM dbo_DocOrderProducer_Order WHERE DocOrderProducerId = "
                    + document.getDocumentId() );
        }
    }

    /**
     * Returns the unpaid gross worth of warehouse documents for the document's customer or payer,
     * or ZERO when there is no customer or no matching row. documentIdCollection must be a
     * comma-separated list of ids, because it is pasted into the NOT IN list. The scalar is cast
     * to Double before conversion.
     */
    public BigDecimal calcWarhehouseDocumentsWorth( Document document, String documentIdCollection ) throws LibraryException
    {
        BigDecimal warehouseDocumentsWorth = BigDecimal.ZERO;

        Customer customer = document.getCustomer();
        if( customer != null )
        {
            String typeCollection = String.valueOf( DocumentType.Wz.getValue() )
                                  + ","
                                  + DocumentType.RW.getValue()
                                  + ","
                                  + DocumentType.PW.getValue()
                                  + ","
                                  + DocumentType.PZ.getValue()
                                  + ","
                                  + DocumentType.Su.getValue()
                                  + ","
                                  + DocumentType.Mw.getValue();

            String queryTemplate = SelectWarehouseDocumentsWorthQuery.replace( "@TypeCollection", typeCollection ).replace( "@DocumentIdCollection", documentIdCollection );

            List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
            sqlParameters.add( createParameter( "@CustomerId", DbType.Integer, customer.getCustomerId() ) );
            sqlParameters.add( createParameter( "@PayerId", DbType.Integer, customer.getPayerId() ) );

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
            executeSingleQuery.setQueryTemplate( queryTemplate );
            executeSingleQuery.setParameterList( sqlParameters );

            Object object = _connector.executeScalar( executeSingleQuery );
            if( object != null ) warehouseDocumentsWorth = BigDecimal.valueOf( ( Double )object );
        }

        return warehouseDocumentsWorth;
    }

    /**
     * Returns the open worth of unpaid income bills for the customer or its payer, excluding this
     * document's own bills, or ZERO when there is no customer or the sum is NULL. A document
     * without an id is compared with -1.
     */
    public BigDecimal calcOverdueWorth( Document document ) throws LibraryException
    {
        BigDecimal overdueWorth = BigDecimal.ZERO;

        Customer customer = document.getCustomer();
        if( customer != null )
        {
            List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
            sqlParameters.add( createParameter( "@Type", DbType.Integer, BillType.KBillTypeIncome.getValue() ) );
            sqlParameters.add( createParameter( "@CustomerId", DbType.Integer, customer.getCustomerId() ) );
            sqlParameters.add( createParameter( "@PayerId", DbType.Integer, customer.getPayerId() ) );
            sqlParameters.add( createParameter( "@DocumentId", DbType.Integer, document.getDocumentId() != null ? document.getDocumentId() : -1 )) ;

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
            executeSingleQuery.setQueryTemplate( SelectOverdueWorthQuery );
            executeSingleQuery.setParameterList( sqlParameters);

            Object object = _connector.executeScalar( executeSingleQuery );
            if( object != null ) overdueWorth = BigDecimal.valueOf( ( Double )object );
        }

        return overdueWorth;
    }

    /**
     * Increments the print count in its own transaction and rethrows after a rollback. The
     * document object in memory keeps its old PrintCount.
     */
    public void NextPrintCount(int documentId) throws Exception {
        try
        {
            _connector.beginTransaction("DocumentRepository/NextPrintCount");

            List<DbParameter> sqlParameters = new ArrayList<DbParameter>();
            sqlParameters.add(createParameter("@DocumentId", DbType.Integer, documentId));

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
            executeSingleQuery.setParameterList(sqlParameters);
            executeSingleQuery.setQueryTemplate(UpdatePrintCountQuery);

            _connector.executeNonQuery(executeSingleQuery);
            _connector.commitTransaction();
        } catch (Exception exception) {
            _connector.rollbackTransaction();
            throw exception;
        }
    }

    /**
     * Returns [warehouse, target warehouse] from the newest Mw document. Both entries are null
     * when no such document exists.
     */
    public Integer[] loadLastSelectedWarehouse() throws Exception {

        List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
        sqlParameters.add( createParameter( "@Type", DbType.Integer, DocumentType.Mw.getValue() ) );

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setParameterList( sqlParameters);
        executeSingleQuery.setQueryTemplate(SelectLastSelectedWarehouseQuery);
        IDataReader dataReader = _connector.executeReader( executeSingleQuery );

        Integer[] warehouseIds = new Integer[2];

        if (dataReader.nextResult()) {
            Document document =  createEntity( dataReader );
            warehouseIds[0] = document.getWarehouseId();
            warehouseIds[1] = document.getTargetWarehouseId();
        }

        dataReader.close();
        return warehouseIds;
    }

    /**
     * Returns the Number chosen by SelectAllCopyContinueOfferDocumentQuery for the type and
     * NumberValue, or null when there is no row.
     */
    public String getDocNumber( Integer numberValue, DocumentType documentType ) throws Exception {

        List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
        sqlParameters.add(createParameter("@Type", DbType.Integer, documentType.getValue()));
        sqlParameters.add(createParameter("@NumberValue", DbType.Integer, numberValue));

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setParameterList( sqlParameters );
        executeSingleQuery.setQueryTemplate(SelectAllCopyContinueOfferDocumentQuery);

        IDataReader dataReader = _connector.executeReader( executeSingleQuery );

        String docNumber = null;

        if (dataReader.nextResult()) {
            docNumber = dataReader.getString(0);
        }

        dataReader.close();
        return docNumber;
    }

    public String getDocCurrencySymbol( Integer documentId ) throws Exception {

        List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
        sqlParameters.add(createParameter("@DocumentId", DbType.Integer, documentId));

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setParameterList( sqlParameters );
        executeSingleQuery.setQueryTemplate(SelectCurrencySymbolQuery);

        IDataReader dataReader = _connector.executeReader( executeSingleQuery );

        String currencySymbol = null;

        if (dataReader.nextResult()) {
            currencySymbol = dataReader.getString(0);
        }

        dataReader.close();
        return currencySymbol;
    }

    /**
     * Takes the existing offer number and increases the numeric run marked by '&' characters in
     * the Order numeration mask, keeping its width. Returns the new number and the new suffix, or
     * (null, null) when no offer has that NumberValue. A slice that is not digits makes
     * Integer.valueOf throw.
     */
    public Pair<String, Integer> getNewContinueOfferDocumentNumber( Integer numberValue, Integer warehouseId, Integer warehouseObjectId ) throws Exception {
        String oldNumber = getDocNumber(numberValue, DocumentType.Offer);
        Integer previousSuffix = null;
        if (oldNumber != null) {
            DocNumerationDefRepository docNumerationDefRepository = new DocNumerationDefRepository(null);
            String numerationDefMask = docNumerationDefRepository.getNumerationDef(DocumentCategory.Order, warehouseId, warehouseObjectId).templateMask;
            int startIndex = numerationDefMask.indexOf("&");
            int endIndex = numerationDefMask.lastIndexOf("&");
            // Example: mask "ABC-&&" and old number "ABC-07" give start 4, last '&' at 5 and an
            // exclusive end of 6. The slice "07" is parsed as 7 and increased to 8, formatted with
            // "%02d" as "08", and the result is ("ABC-08", 8). If the old number is shorter than
            // the mask, the end is clipped to its length.
            if (endIndex + 1 > oldNumber.length()) {
                endIndex = oldNumber.length();
            } else {
                endIndex++;
            }
            // After the adjustment above, endIndex can no longer be -1, so in practice only
            // startIndex decides this test. A mask without '&' returns the old number unchanged
            // with a null suffix.
            if (startIndex != -1 && endIndex != -1) {
                String oldSuffix = oldNumber.substring(startIndex, endIndex);
                previousSuffix = Integer.valueOf(oldSuffix);
                previousSuffix = previousSuffix + 1;
                String currentSuffix = String.format("%%0%dd", oldSuffix.length());
                currentSuffix = String.format(currentSuffix, previousSuffix);
                StringBuilder newNumber = new StringBuilder(oldNumber);
                newNumber.delete(startIndex, endIndex);
                newNumber.insert(startIndex, currentSuffix);
                oldNumber = newNumber.toString();
            }
        }
        return Pair.create(oldNumber, previousSuffix);
    }

    /**
     * count(*) always returns one row, so the initial value of 1 is replaced. The result is true
     * only when at least two offers share the NumberValue.
     */
    public boolean offerHaveContinueCopy( Integer numberValue ) throws Exception {

        boolean isCopied = false;
        Integer numberFound = 1;

        List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
        sqlParameters.add(createParameter("@Type", DbType.Integer, DocumentType.Offer.getValue()));
        sqlParameters.add(createParameter("@NumberValue", DbType.Integer, numberValue ));

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setParameterList( sqlParameters );
        executeSingleQuery.setQueryTemplate(OfferCopyContinueCountQuery);

        IDataReader dataReader = _connector.executeReader( executeSingleQuery );

        if (dataReader.nextResult()) {
            numberFound = dataReader.getInt32(0);
        }

        dataReader.close();

        if (numberFound > 1) {
            isCopied = true;
        }

        return isCopied;
    }

    /**
     * count(*) always yields a row, so the reader's value replaces the initial 1.
     */
    public Integer countDocumentByStatus( Integer status ) throws Exception {
        Integer docCount = 1;

        List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
        sqlParameters.add(createParameter("@Status", DbType.Integer, status ));

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setParameterList( sqlParameters );
        executeSingleQuery.setQueryTemplate(CountDocsByStatusQuery);

        IDataReader dataReader = _connector.executeReader( executeSingleQuery );

        if (dataReader.nextResult()) {
            docCount = dataReader.getInt32(0);
        }

        dataReader.close();

        return docCount;
    }

    /**
     * Returns how many documents already carry the given number; 0 means it is unused.
     */
    public Integer countDocumentByNumber( String number ) throws Exception {
        Integer docCount = 0;

        List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
        sqlParameters.add(createParameter("@Number", DbType.Text, number ));

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setParameterList( sqlParameters );
        executeSingleQuery.setQueryTemplate(CountDocsByNumberQuery);

        IDataReader dataReader = _connector.executeReader( executeSingleQuery );

        if (dataReader.nextResult()) {
            docCount = dataReader.getInt32(0);
        }

        dataReader.close();

        return docCount;
    }

    /**
     * The initial 1 is overwritten by the count, which count(*) always returns.
     */
    public Integer countDocuments() throws Exception {

        int numberFound = 1;

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setQueryTemplate(CountDocsQuery);

        IDataReader dataReader = _connector.executeReader( executeSingleQuery );

        if (dataReader.nextResult()) {
            numberFound = dataReader.getInt32(0);
        }

        dataReader.close();

        return numberFound;
    }

    /**
     * Returns true when executeOneRow finds any document row using the delivery address.
     */
    public boolean existsDeliveryAddressForDocument(int deliveryAddressId) throws LibraryException {

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        List< DbParameter > sqlParameters = new ArrayList< DbParameter >();
        sqlParameters.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddressId ));

        executeSingleQuery.setParameterList( sqlParameters );
        String query = SelectExistsDeliveryAddressForDocument;
        executeSingleQuery.setQueryTemplate( query );

        Object row = _connector.executeOneRow( executeSingleQuery );
        return row != null;
    }
}
