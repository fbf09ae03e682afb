/*
 * Reads and writes the line items of a document in the local database and keeps each product's
 * warehouse stock and reservation figures in step with every line that is written. Loading picks
 * one of two select queries by document type, maps each row to a DocumentDetail through a factory,
 * attaches the line's attribute values and initializes the line against its document. Writes go
 * through modify, which draws a new id from the user pool when the line has none, adjusts
 * reservation, stock and attribute values from the entity state, then inserts, updates or removes
 * the row. All work runs on the single connector held by the instance, with each step opening and
 * then committing or rolling back a transaction. The state-driven adjustments must run before
 * insertEntity or updateEntity, because those reset the state to Unchanged.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailParameter;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Repository for document lines: it turns rows into DocumentDetail objects and turns the state of
 * those objects back into row writes plus matching changes to ProductWarehouse.
 */
public class DocumentDetailRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Connector resolved once in the constructor. Every query, reader and transaction in this
     * class runs on it.
     */
    private IDbConnector _connector;
    /**
     * Fractional digits used when quantity-like values (Quantity, Reserved, BaseQuantity,
     * Realised) are written as text. It falls back to 2 if the parameter cannot be read.
     */
    private Integer _decimalPlaces;

    /**
     * Line query for warehouse documents: the document is matched through WarehouseDocumentId.
     * Prices fall back from the line's own value to the product's default price and then to 0.0.
     * Available is stock minus reservations clamped at zero; for example, LocalStock 5 and
     * LocalReserved 7 give 0, while 10 and 3 give 7. UnitName comes from the product's sale unit,
     * not from dd.UnitId. Because ProductWarehouse, Warehouse and Unit are inner-joined, a line
     * whose product lacks any of them returns no row.
     */
    private static final String SelectWarehouseCollectionQuery =
            "select dd.DocumentDetailId, dd.TradeDocumentId, dd.WarehouseDocumentId, dd.DocumentPos, dd.ProductUniqueId, dd.WarehouseId, dd.ProductType, " +
                    "dd.StockChange, dd.TaxCode, dd.TaxValue, dd.Discount, dd.DiscountTotal, dd.NetPriceDiscount, dd.GrossPriceDiscount, dd.BaseQuantity, dd.Quantity, dd.Reserved, " +
                    "dd.UnitId, dd.ConversionRate, dd.WorthNet, dd.WorthGross, dd.Remarks, dd.PriceType, dd.OrderDocumentId, " +
                    "coalesce( dd.NetPrice, coalesce( pc.NetPrice, 0.0 ) ) as NetPrice, " +
                    "coalesce( dd.GrossPrice, coalesce( pc.GrossPrice, 0.0 ) ) as GrossPrice, " +
                    "coalesce(pw.LocalStock, 0.0) as LocalStock, " +
                    "case " +
                    "when coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) < 0.0 then 0.0 " +
                    "else coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) " +
                    "end as Available, " +
                    "u.Name as UnitName, pw.WarehouseId, p.ProductType as ProductTypeIcon, dd.SerialNum, dd.ExpDate, dd.PriceTag, dd.DetailType, dd.PackagingIn, dd.PackagingOut " +
                    "from " +
                    "dbo_DocumentDetail dd inner join dbo_Document d on ( d.DocumentId = dd.WarehouseDocumentId ) " +
                    "inner join dbo_ProductWarehouse pw on ( pw.ProductUniqueId = dd.ProductUniqueId ) " +
                    "left outer join dbo_Product p on ( pw.ProductId = p.ProductId ) " +
                    "left outer join dbo_ProductPrice pc on ( pc.PriceId = pw.DefaultPriceId and pc.ProductUniqueId = pw.ProductUniqueId ), " +
                    "dbo_Warehouse w, " +
                    "dbo_Unit u " +
                    "where " +
                    "w.WarehouseId = pw.WarehouseId " +
                    "and u.UnitId = pw.SaleUnitId " +
                    "and d.DocumentId = @DocumentId";

    /**
     * Line query for trade documents: the same joins and fallbacks as the warehouse query, but the
     * document is matched through TradeDocumentId. It also returns the currency amounts and
     * Realised, and omits SerialNum, ExpDate, DetailType and the packaging columns.
     */
    private static final String SelectTradeCollectionQuery =
            "select dd.DocumentDetailId, dd.TradeDocumentId, dd.WarehouseDocumentId, dd.DocumentPos, dd.ProductUniqueId, dd.WarehouseId, dd.ProductType, " +
                    "dd.StockChange, dd.TaxCode, dd.TaxValue, dd.Discount, dd.DiscountTotal, dd.NetPriceDiscount, dd.GrossPriceDiscount, dd.BaseQuantity, dd.Quantity, dd.Reserved, " +
                    "dd.UnitId, dd.ConversionRate, dd.WorthNet, dd.WorthGross, dd.Remarks, dd.PriceType, dd.CurrencyPriceNet, dd.CurrencyPriceGross, dd.CurrencyWorthNet, dd.CurrencyWorthGross, dd.Realised, dd.OrderDocumentId, dd.PriceTag as PriceTag, " +
                    "coalesce( dd.NetPrice, coalesce( pc.NetPrice, 0.0 ) ) as NetPrice, " +
                    "coalesce( dd.GrossPrice, coalesce( pc.GrossPrice, 0.0 ) ) as GrossPrice, " +
                    "coalesce(pw.LocalStock, 0.0) as LocalStock, " +
                    "case " +
                    "when coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) < 0.0 then 0.0 " +
                    "else coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) " +
                    "end as Available, " +
                    "u.Name as UnitName, pw.WarehouseId, p.ProductType as ProductTypeIcon " +
                    "from " +
                    "dbo_DocumentDetail dd inner join dbo_Document d on ( d.DocumentId = dd.TradeDocumentId ) " +
                    "inner join dbo_ProductWarehouse pw on ( pw.ProductUniqueId = dd.ProductUniqueId ) " +
                    "left outer join dbo_Product p on ( pw.ProductId = p.ProductId ) " +
                    "left outer join dbo_ProductPrice pc on ( pc.PriceId = pw.DefaultPriceId and pc.ProductUniqueId = pw.ProductUniqueId ), " +
                    "dbo_Warehouse w, " +
                    "dbo_Unit u " +
                    "where " +
                    "w.WarehouseId = pw.WarehouseId " +
                    "and u.UnitId = pw.SaleUnitId " +
                    "and d.DocumentId = @DocumentId";

    private static final String InsertQuery =
            "insert into dbo_DocumentDetail ( " +
                    "DocumentDetailId, " +
                    "TradeDocumentId, " +
                    "WarehouseDocumentId, " +
                    "DocumentPos, " +
                    "ProductUniqueId, " +
                    "WarehouseId, " +
                    "ProductType, " +
                    "StockChange, " +
                    "TaxCode, " +
                    "TaxValue, " +
                    "NetPrice, " +
                    "GrossPrice, " +
                    "Discount, " +
                    "DiscountTotal, " +
                    "NetPriceDiscount, " +
                    "GrossPriceDiscount, " +
                    "Quantity, " +
                    "Reserved, " +
                    "UnitId, " +
                    "ConversionRate, " +
                    "WorthNet, " +
                    "WorthGross, " +
                    "Remarks, " +
                    "PriceType, " +
                    "CurrencyPriceNet, " +
                    "CurrencyPriceGross, " +
                    "CurrencyWorthNet, " +
                    "CurrencyWorthGross, " +
                    "OrderDocumentId, " +
                    "BaseQuantity, " +
                    "Realised, " +
                    "SerialNum, " +
                    "ExpDate, " +
                    "PriceTag, " +
                    "DetailType, " +
                    "PackagingIn, " +
                    "PackagingOut " +
                    ") " +
                    "values " +
                    "( " +
                    "@DocumentDetailId, " +
                    "@TradeDocumentId, " +
                    "@WarehouseDocumentId, " +
                    "@DocumentPos, " +
                    "@ProductUniqueId, " +
                    "@WarehouseId, " +
                    "@ProductType, " +
                    "@StockChange, " +
                    "@TaxCode, " +
                    "@TaxValue, " +
                    "@NetPrice, " +
                    "@GrossPrice, " +
                    "@Discount, " +
                    "@DiscountTotal, " +
                    "@NetPriceDiscount, " +
                    "@GrossPriceDiscount, " +
                    "@Quantity, " +
                    "@Reserved, " +
                    "@UnitId, " +
                    "@ConversionRate, " +
                    "@WorthNet, " +
                    "@WorthGross, " +
                    "@Remarks, " +
                    "@PriceType, " +
                    "@CurrencyPriceNet, " +
                    "@CurrencyPriceGross, " +
                    "@CurrencyWorthNet, " +
                    "@CurrencyWorthGross, " +
                    "@OrderDocumentId, " +
                    "@BaseQuantity, " +
                    "@Realised, " +
                    "@SerialNum, " +
                    "@ExpDate, " +
                    "@PriceTag, " +
                    "@DetailType, " +
                    "@PackagingIn, " +
                    "@PackagingOut " +
                    ")";

    /**
     * Full-row update, including DocumentPos, used when the line reports that its position must be
     * saved.
     */
    private static final String UpdateQueryWithDocumentPos =
            "update " +
                    "dbo_DocumentDetail " +
                    "set " +
                    "TradeDocumentId = @TradeDocumentId, " +
                    "WarehouseDocumentId = @WarehouseDocumentId, " +
                    "DocumentPos = @DocumentPos, " +
                    "ProductUniqueId = @ProductUniqueId, " +
                    "WarehouseId = @WarehouseId, " +
                    "ProductType = @ProductType, " +
                    "StockChange = @StockChange, " +
                    "TaxCode = @TaxCode, " +
                    "TaxValue = @TaxValue, " +
                    "NetPrice = @NetPrice, " +
                    "GrossPrice = @GrossPrice, " +
                    "Discount = @Discount, " +
                    "DiscountTotal = @DiscountTotal, " +
                    "NetPriceDiscount = @NetPriceDiscount, " +
                    "GrossPriceDiscount = @GrossPriceDiscount, " +
                    "Quantity = @Quantity, " +
                    "Reserved = @Reserved, " +
                    "UnitId = @UnitId, " +
                    "ConversionRate = @ConversionRate, " +
                    "WorthNet = @WorthNet, " +
                    "WorthGross = @WorthGross, " +
                    "Remarks = @Remarks, " +
                    "PriceType = @PriceType, " +
                    "CurrencyPriceNet = @CurrencyPriceNet, " +
                    "CurrencyPriceGross=@CurrencyPriceGross, " +
                    "CurrencyWorthNet = @CurrencyWorthNet, " +
                    "CurrencyWorthGross = @CurrencyWorthGross, " +
                    "OrderDocumentId = @OrderDocumentId, " +
                    "BaseQuantity = @BaseQuantity, " +
                    "Realised = @Realised, " +
                    "SerialNum = @SerialNum, " +
                    "ExpDate = @ExpDate, " +
                    "PriceTag = @PriceTag, " +
                    "DetailType = @DetailType, " +
                    "PackagingIn = @PackagingIn, " +
                    "PackagingOut = @PackagingOut " +
                    "where " +
                    "DocumentDetailId = @DocumentDetailId";

    private static final String UpdateQueryWithoutDocumentPos =
            "update " +
                    "dbo_DocumentDetail " +
                    "set " +
                    "TradeDocumentId = @TradeDocumentId, " +
                    "WarehouseDocumentId = @WarehouseDocumentId, " +
                    "ProductUniqueId = @ProductUniqueId, " +
                    "WarehouseId = @WarehouseId, " +
                    "ProductType = @ProductType, " +
                    "StockChange = @StockChange, " +
                    "TaxCode = @TaxCode, " +
                    "TaxValue = @TaxValue, " +
                    "NetPrice = @NetPrice, " +
                    "GrossPrice = @GrossPrice, " +
                    "Discount = @Discount, " +
                    "DiscountTotal = @DiscountTotal, " +
                    "NetPriceDiscount = @NetPriceDiscount, " +
                    "GrossPriceDiscount = @GrossPriceDiscount, " +
                    "Quantity = @Quantity, " +
                    "Reserved = @Reserved, " +
                    "UnitId = @UnitId, " +
                    "ConversionRate = @ConversionRate, " +
                    "WorthNet = @WorthNet, " +
                    "WorthGross = @WorthGross, " +
                    "Remarks = @Remarks, " +
                    "PriceType = @PriceType, " +
                    "CurrencyPriceNet = @CurrencyPriceNet, " +
                    "CurrencyPriceGross=@CurrencyPriceGross, " +
                    "CurrencyWorthNet = @CurrencyWorthNet, " +
                    "CurrencyWorthGross = @CurrencyWorthGross, " +
                    "OrderDocumentId = @OrderDocumentId, " +
                    "BaseQuantity = @BaseQuantity, " +
                    "Realised = @Realised, " +
                    "SerialNum = @SerialNum, " +
                    "ExpDate = @ExpDate, " +
                    "PriceTag = @PriceTag, " +
                    "DetailType = @DetailType, " +
                    "PackagingIn = @PackagingIn, " +
                    "PackagingOut = @PackagingOut " +
                    "where " +
                    "DocumentDetailId = @DocumentDetailId";

    /**
     * Physically removes one line; used by deleteEntity for lines that are not trade details.
     */
    private static final String DeleteQuery =
            "delete from dbo_DocumentDetail " +
                    "where " +
                    "DocumentDetailId = @DocumentDetailId";

    /**
     * Detaches a line from its trade document by nulling TradeDocumentId while keeping the row and
     * its other links.
     */
    private static final String DisconnectQuery =
            "update " +
                    "dbo_DocumentDetail " +
                    "set " +
                    "TradeDocumentId = null " +
                    "where " +
                    "DocumentDetailId = @DocumentDetailId";

    /**
     * The placeholder is replaced as text by deleteLineCollection, not bound as a parameter, so
     * the caller's string becomes the IN list verbatim.
     */
    private static final String DeleteCollectionQuery =
            "delete from dbo_DocumentDetail " +
                    "where " +
                    "DocumentId in (@DocumentIdCollection)";

    /**
     * Builds the repository on the application's configured database and reads the quantity
     * precision used by every later write.
     */
    public DocumentDetailRepository( RepositoryIdentity repositoryIdentity ) throws Exception
    {
        super( repositoryIdentity );

        // The connector comes from the shared DataBaseManager for the configured database name, so
        // this repository works on the same database as the rest of the application.
        _connector = DataBaseManager.getInstance( Application.getInstance().getApplication().getApplicationContext() ).getDbManager( Configuration.getDatabaseName() ).getDbConnector( );

        try
        {
            // Any failure reading the parameter, not only a missing value, lands in the fallback
            // below.
            _decimalPlaces = ParameterManager.getInteger( ParameterType.QuantityDecPlaces );
        }
        catch ( Exception e )
        {
            // Default precision of two fractional digits, so quantities are still rounded when the
            // setting is unavailable.
            _decimalPlaces = 2;
        }
    }

    /**
     * Opens a reader over the lines of one document. The query is chosen from the document type,
     * because trade and warehouse documents link their lines through different columns.
     */
    private IDataReader prepareCollectionDataReader( Integer documentId,
                                                     Integer documentTypeId ) throws LibraryException
    {
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery( );
        String queryTemplate = null;
        List<DbParameter> parameterList = new ArrayList<DbParameter>( );

        // The single bound parameter; both select templates filter on d.DocumentId = @DocumentId.
        parameterList.add( createParameter( "@DocumentId", DbType.Integer, documentId ) );

        // Converts the stored numeric type id into the DocumentType enum that drives the switch
        // below.
        DocumentType docType = DocumentType.getType( documentTypeId );

        // Types not listed in either group leave queryTemplate null, and it is passed to the
        // connector that way.
        switch ( docType )
        {
            // Handlowy
            case Faktura:
            case Paragon:
            case ZamowienieOdb:
            case ZamowienieDost:
            case Offer:
                queryTemplate = SelectTradeCollectionQuery;
                break;
            // Magazynowy
            case Wz:
            case RW:
            case PW:
            case PZ:
            case Su:
            case Mw:
            case RO:
            case REM:
                queryTemplate = SelectWarehouseCollectionQuery;
                break;
        }

        // The template and parameter list are set on a fresh query object, so no state carries
        // over between calls.
        executeSingleQuery.setQueryTemplate( queryTemplate );
        executeSingleQuery.setParameterList( parameterList );

        // The caller owns the returned reader and must close it, as loadDocumentDetailCollection
        // does in its finally block.
        return _connector.executeReader( executeSingleQuery );
    }

    /**
     * Builds the full list of lines for a document. It returns an empty list when the query yields
     * no rows.
     */
    public List<DocumentDetail> loadDocumentDetailCollection( Document document ) throws Exception
    {
        DocumentDetail detail;
        List<DocumentDetail> detailsList = new ArrayList<DocumentDetail>( );
        IDataReader reader = prepareCollectionDataReader( document.getDocumentId( ), document.getType( ) );
        // One attribute repository is shared across all rows instead of being created per line.
        AttributeValueRepository attributeValueRepository = new AttributeValueRepository( null );


        try
        {
            // Each call advances to the next row; the loop ends when the reader is exhausted.
            while ( reader.nextResult( ) )
            {
                detail = createEntity( document, reader );
                // Attribute values are attached before initialize, so the line is complete when
                // the document initializes it.
                loadDocumentDetailsAttributeValue( detail, document, attributeValueRepository );
                // The line is initialized with its owning document and the document's issue date;
                // true is passed for every loaded line.
                detail.initialize( document, document.getIssueDate( ), true );
                detailsList.add( detail );
            }
        }
        finally
        {
            // The reader is closed even when mapping, attribute loading or initialization throws,
            // so a failed load does not leave it open.
            reader.close( );
        }

        return detailsList;
    }

    /**
     * Fetches the attribute values keyed by the document's attribute type and this line's id, then
     * stores them on the line. modifyAttributeValue later persists this same list.
     */
    private void loadDocumentDetailsAttributeValue( DocumentDetail detail, Document document, AttributeValueRepository attributeValueRepository ) throws Exception
    {
        detail.setDocAttributeValueList( attributeValueRepository.getAttributeValueList( document.getAttributeType( ), detail.getDocumentDetailId( ) ) );
    }

    /**
     * Maps the current reader row to a DocumentDetail. Column ordinals are looked up by name for
     * each row, so the select column order does not matter, but every name below must be
     * resolvable on the reader.
     */
    private DocumentDetail createEntity( Document document, IDataReader reader ) throws Exception
    {
        DocumentDetail documentDetail;
        int ordinalDocumentDetailId = reader.getOrdinal( "DocumentDetailId" );
        int ordinalTradeDocumentId = reader.getOrdinal( "TradeDocumentId" );
        int ordinalWarehouseDocumentId = reader.getOrdinal( "WarehouseDocumentId" );
        int ordinalDocumentPos = reader.getOrdinal( "DocumentPos" );
        int ordinalProductUniqueId = reader.getOrdinal( "ProductUniqueId" );
        int ordinalWarehouseId = reader.getOrdinal( "WarehouseId" );
        int ordinalProductType = reader.getOrdinal( "ProductType" );
        int ordinalStockChange = reader.getOrdinal( "StockChange" );
        int ordinalTaxCode = reader.getOrdinal( "TaxCode" );
        int ordinalTaxValue = reader.getOrdinal( "TaxValue" );
        int ordinalNetPrice = reader.getOrdinal( "NetPrice" );
        int ordinalGrossPrice = reader.getOrdinal( "GrossPrice" );
        int ordinalDiscount = reader.getOrdinal( "Discount" );
        int ordinalDiscountTotal = reader.getOrdinal( "DiscountTotal" );
        int ordinalNetPriceDiscount = reader.getOrdinal( "NetPriceDiscount" );
        int ordinalGrossPriceDiscount = reader.getOrdinal( "GrossPriceDiscount" );
        int ordinalBaseQuantity= reader.getOrdinal("BaseQuantity");
        int ordinalQuantity = reader.getOrdinal( "Quantity" );
        int ordinalReserved = reader.getOrdinal( "Reserved" );
        int ordinalUnitId = reader.getOrdinal( "UnitId" );
        int ordinalConversionRate = reader.getOrdinal( "ConversionRate" );
        int ordinalWorthNet = reader.getOrdinal( "WorthNet" );
        int ordinalWorthGross = reader.getOrdinal( "WorthGross" );
        int ordinalRemarks = reader.getOrdinal( "Remarks" );
        int ordinalPriceType = reader.getOrdinal( "PriceType" );
        int ordinalCurrencyPriceNet = reader.getOrdinal( "CurrencyPriceNet" );
        int ordinalCurrencyPriceGross = reader.getOrdinal( "CurrencyPriceGross" );
        int ordinalCurrencyWorthNet = reader.getOrdinal( "CurrencyWorthNet" );
        int ordinalCurrencyWorthGross = reader.getOrdinal( "CurrencyWorthGross" );
        int ordinalRealised = reader.getOrdinal( "Realised" );
        int ordinalSerialNum = reader.getOrdinal( "SerialNum" );
        int ordinalExpDate = reader.getOrdinal( "ExpDate" );
        int ordinalPriceTag = reader.getOrdinal("PriceTag");
        int ordinalDetailType = reader.getOrdinal("DetailType");
        int ordinalPackagingIn = reader.getOrdinal("PackagingIn");
        int ordinalPackagingOut = reader.getOrdinal("PackagingOut");
        int ordinalOrderDocumentId = reader.getOrdinal( "OrderDocumentId" );

        // Values are gathered into one parameter object so the factory can build whichever
        // DocumentDetail subclass the document type needs.
        DocumentDetailParameter docDetParam= new DocumentDetailParameter();

        // Columns read without an isDBNull check are taken straight from the reader; only the
        // guarded ones become Java null for SQL NULL.
        docDetParam._documentDetailId = reader.getInt32( ordinalDocumentDetailId );
        // A line may belong to a trade document, a warehouse document or both, so both links can
        // be null.
        docDetParam._tradeDocumentId = reader.isDBNull( ordinalTradeDocumentId ) ? null : reader.getInt32( ordinalTradeDocumentId );
        docDetParam._warehouseDocumentId = reader.isDBNull( ordinalWarehouseDocumentId ) ? null : reader.getInt32( ordinalWarehouseDocumentId );
        docDetParam._documentPos = reader.getInt32( ordinalDocumentPos );
        docDetParam._productUniqueId = reader.getInt32( ordinalProductUniqueId );
        docDetParam._warehouseId = reader.getInt32( ordinalWarehouseId );
        docDetParam._productType = reader.getInt32( ordinalProductType );
        docDetParam._stockChange = reader.getBoolean( ordinalStockChange );
        docDetParam._taxCode = reader.getString( ordinalTaxCode );
        docDetParam._taxValue = reader.getReal( ordinalTaxValue );
        docDetParam._netPrice = reader.getReal( ordinalNetPrice );
        docDetParam._grossPrice = reader.getReal( ordinalGrossPrice );
        docDetParam._discount = reader.getReal( ordinalDiscount );
        docDetParam._discountTotal = reader.getReal( ordinalDiscountTotal );
        docDetParam._netPriceDiscount = reader.isDBNull( ordinalNetPriceDiscount ) ? null : reader.getReal( ordinalNetPriceDiscount );
        docDetParam._grossPriceDiscount = reader.isDBNull( ordinalGrossPriceDiscount ) ? null : reader.getReal( ordinalGrossPriceDiscount );
        // BaseQuantity stays null when not stored; createParams writes it back as zero in that
        // case.
        docDetParam._baseQuantity=reader.isDBNull(ordinalBaseQuantity) ? null : reader.getReal(ordinalBaseQuantity);
        docDetParam._quantity = reader.getReal( ordinalQuantity );
        docDetParam._reserved = reader.getReal( ordinalReserved );
        docDetParam._unitId = reader.getInt32( ordinalUnitId );
        docDetParam._conversionRate= reader.getReal( ordinalConversionRate );
        docDetParam._worthNet = reader.getReal( ordinalWorthNet );
        docDetParam._worthGross = reader.getReal( ordinalWorthGross );
        docDetParam._remarks = reader.isDBNull( ordinalRemarks ) ? null : reader.getString( ordinalRemarks );
        docDetParam._priceType = reader.isDBNull( ordinalPriceType ) ? null : reader.getInt32( ordinalPriceType );
        docDetParam._currencyPriceNet = reader.isDBNull( ordinalCurrencyPriceNet ) ? null : reader.getReal( ordinalCurrencyPriceNet );
        docDetParam._currencyPriceGross = reader.isDBNull( ordinalCurrencyPriceGross ) ? null : reader.getReal( ordinalCurrencyPriceGross );
        docDetParam._currencyWorthNet = reader.isDBNull( ordinalCurrencyWorthNet ) ? null : reader.getReal( ordinalCurrencyWorthNet );
        docDetParam._currencyWorthGross =  reader.isDBNull( ordinalCurrencyWorthGross ) ? null : reader.getReal( ordinalCurrencyWorthGross );
        docDetParam._realised = reader.isDBNull( ordinalRealised ) ? null : reader.getReal( ordinalRealised );
        docDetParam._serialNum = reader.getString( ordinalSerialNum );
        docDetParam._expDate = reader.isDBNull( ordinalExpDate ) ? null : reader.getDateTime( ordinalExpDate );
        docDetParam._priceTag = reader.isDBNull(ordinalPriceTag) ? null : reader.getString(ordinalPriceTag);
        docDetParam._detailType = reader.isDBNull(ordinalDetailType) ? null : reader.getString(ordinalDetailType);
        docDetParam._packagingIn = reader.isDBNull(ordinalPackagingIn) ? null : reader.getReal(ordinalPackagingIn);
        docDetParam._packagingOut = reader.isDBNull(ordinalPackagingOut) ? null : reader.getReal(ordinalPackagingOut);
        docDetParam._orderDocumentId = reader.isDBNull( ordinalOrderDocumentId ) ? null : reader.getInt32( ordinalOrderDocumentId );

        // The factory chooses the concrete line class from the document type; for example,
        // deleteEntity later tests for the DocumentTradeDetail subclass.
        DocumentDetailFactory factory = new DocumentDetailFactory( );
        documentDetail = factory.createDocumentDetail( document.getType( ), docDetParam );

        // A freshly loaded line matches its row, so it is marked Unchanged. modify then skips the
        // row write for it unless a caller changes its state.
        documentDetail.setState( EntityState.Unchanged );

        return documentDetail;
    }

    /**
     * Builds the bound parameters shared by insert and both updates. Monetary values are rounded
     * to text by DocumentMath's default precision, quantities to _decimalPlaces and the conversion
     * rate to 4 digits. Null discount and currency amounts are written as zero.
     */
    private List<DbParameter> createParams( DocumentDetail documentDetail,
                                            int documentDetailId,
                                            boolean updateDocumentPos ) throws Exception
    {

        List<DbParameter> parameterList = new ArrayList<DbParameter>( );
        DbParameter parameter;

        // The id is passed in separately because a new line has no id yet; modify draws it from
        // the user pool and hands it over.
        parameter = createParameter( "@DocumentDetailId", DbType.Integer, documentDetailId );
        parameterList.add( parameter );

        parameter = createParameter( "@TradeDocumentId", DbType.Integer, documentDetail.getTradeDocumentId( ) );
        parameterList.add( parameter );

        parameter = createParameter( "@WarehouseDocumentId", DbType.Integer, documentDetail.getWarehouseDocumentId( ) );
        parameterList.add( parameter );

        // DocumentPos is bound only when the chosen template contains it, so the parameter list
        // always matches UpdateQueryWithDocumentPos or UpdateQueryWithoutDocumentPos.
        if ( updateDocumentPos )
        {
            parameter = createParameter( "@DocumentPos", DbType.Integer, documentDetail.getDocumentPos( ) );
            parameterList.add( parameter );
        }

        parameter = createParameter( "@ProductUniqueId", DbType.Integer, documentDetail.getProductUniqueId( ) );
        parameterList.add( parameter );

        parameter = createParameter( "@WarehouseId", DbType.Integer, documentDetail.getWarehouseId( ) );
        parameterList.add( parameter );

        parameter = createParameter( "@ProductType", DbType.Integer, documentDetail.getProductType( ) );
        parameterList.add( parameter );

        parameter = createParameter( "@StockChange", DbType.Boolean, documentDetail.isStockChange( ) );
        parameterList.add( parameter );

        parameter = createParameter( "@TaxCode", DbType.Text, documentDetail.getTaxCode( ) );
        parameterList.add( parameter );

        // Decimal amounts are sent as rounded text with DbType.Text rather than as a numeric type,
        // so the stored value is exactly the rounded string.
        parameter = createParameter( "@TaxValue", DbType.Text, DocumentMath.roundToText( documentDetail.getTaxValue( ) ) );
        parameterList.add( parameter );

        parameter = createParameter( "@NetPrice", DbType.Text, DocumentMath.roundToText( documentDetail.getNetPrice( ) ) );
        parameterList.add( parameter );

        parameter = createParameter( "@GrossPrice", DbType.Text, DocumentMath.roundToText( documentDetail.getGrossPrice( ) ) );
        parameterList.add( parameter );

        parameter = createParameter( "@Discount", DbType.Text, DocumentMath.roundToText( documentDetail.getDiscount( ) ) );
        parameterList.add( parameter );

        parameter = createParameter( "@DiscountTotal", DbType.Text, DocumentMath.roundToText( documentDetail.getDiscountTotal( ) ) );
        parameterList.add( parameter );

        // The stored discounted price is the price after all discounts, and it falls back to zero
        // when the line has not computed one.
        parameter = createParameter( "@NetPriceDiscount", DbType.Text, DocumentMath.roundToText( ( documentDetail.getNetPriceAllDiscounts( ) != null ? documentDetail.getNetPriceAllDiscounts( ) : BigDecimal.ZERO ) ) );
        parameterList.add( parameter );

        parameter = createParameter( "@GrossPriceDiscount", DbType.Text, DocumentMath.roundToText( ( documentDetail.getGrossPriceAllDiscounts( ) != null ? documentDetail.getGrossPriceAllDiscounts( ) : BigDecimal.ZERO ) ) );
        parameterList.add( parameter );

        // Reservation and quantity use the configured precision; with _decimalPlaces of 3, a
        // quantity is written with three fractional digits.
        parameter = createParameter( "@Reserved", DbType.Text, DocumentMath.roundToText( documentDetail.getReserved( ), _decimalPlaces ) );
        parameterList.add( parameter );

        parameter = createParameter( "@Quantity", DbType.Text, DocumentMath.roundToText( documentDetail.getQuantity( ), _decimalPlaces ) );
        parameterList.add( parameter );

        // Unit and conversion rate come from the save-specific getters, which may differ from the
        // unit the line is shown in.
        parameter = createParameter( "@UnitId", DbType.Integer, documentDetail.getSaveUnitId( ) );
        parameterList.add( parameter );

        // The conversion rate keeps four fractional digits regardless of _decimalPlaces.
        parameter = createParameter( "@ConversionRate", DbType.Text, DocumentMath.roundToText( documentDetail.getSaveConversionRate( ), 4 ) );
        parameterList.add( parameter );

        // Stored worth values are the totals after all discounts, matching the discounted prices
        // above.
        parameter = createParameter( "@WorthNet", DbType.Text, DocumentMath.roundToText( documentDetail.getWorthNetAllDiscounts( ) ) );
        parameterList.add( parameter );

        parameter = createParameter( "@WorthGross", DbType.Text, DocumentMath.roundToText( documentDetail.getWorthGrossAllDiscounts( ) ) );
        parameterList.add( parameter );

        parameter = createParameter( "@Remarks", DbType.Text, documentDetail.getRemarks( ) );
        parameterList.add( parameter );

        parameter = createParameter( "@PriceType", DbType.Integer, documentDetail.getPriceType( ) );
        parameterList.add( parameter );
        // Each currency amount falls back to zero when null before rounding, so these columns are
        // never written as NULL by this method.
        parameter = createParameter( "@CurrencyPriceNet", DbType.Text, DocumentMath.roundToText(( documentDetail.getCurrencyPriceNet( ) != null ? documentDetail.getCurrencyPriceNet( ) : BigDecimal.ZERO )) );
        parameterList.add( parameter );
        parameter = createParameter( "@CurrencyPriceGross", DbType.Text, DocumentMath.roundToText(( documentDetail.getCurrencyPriceGross( ) != null ? documentDetail.getCurrencyPriceGross( ) : BigDecimal.ZERO )) );
        parameterList.add( parameter );
        parameter = createParameter( "@CurrencyWorthNet", DbType.Text, DocumentMath.roundToText(( documentDetail.getCurrencyWorthNet( ) != null ? documentDetail.getCurrencyWorthNet( ) : BigDecimal.ZERO )) );
        parameterList.add( parameter );
        parameter = createParameter( "@CurrencyWorthGross", DbType.Text, DocumentMath.roundToText(( documentDetail.getCurrencyWorthGross( ) != null ? documentDetail.getCurrencyWorthGross( ) : BigDecimal.ZERO )) );
        parameterList.add( parameter );




        // A null base quantity is written as BigDecimal.ZERO. Otherwise it is rounded to text with
        // the configured precision like the other quantities.
        parameter = createParameter( "@BaseQuantity", DbType.Text, documentDetail.getBaseQuantity() == null ? BigDecimal.ZERO : DocumentMath.roundToText( documentDetail.getBaseQuantity(), _decimalPlaces ) );
        parameterList.add( parameter );

        parameter = createParameter( "@Realised", DbType.Text, DocumentMath.roundToText( documentDetail.getRealised( ), _decimalPlaces ) );
        parameterList.add( parameter );

        parameter = createParameter( "@OrderDocumentId", DbType.Integer, documentDetail.getOrderDocumentId( ) );
        parameterList.add( parameter );

        parameter = createParameter( "@SerialNum", DbType.Text, documentDetail.getSerialNum( ) );
        parameterList.add( parameter );

        // Expiry date is bound as a date-time value and may be null.
        parameter = createParameter( "@ExpDate", DbType.DateTime, documentDetail.getExpDate( ) );
        parameterList.add( parameter );

        parameter = createParameter( "@PriceTag", DbType.Text, documentDetail.getPriceTag() );
        parameterList.add(parameter);

        parameter = createParameter( "@DetailType", DbType.Text, documentDetail.getDetailType());
        parameterList.add( parameter );

        // Packaging values are passed through without rounding, unlike the other decimal columns.
        parameter = createParameter( "@PackagingIn", DbType.Text, documentDetail.getPackagingIn());
        parameterList.add( parameter );

        parameter = createParameter( "@PackagingOut", DbType.Text, documentDetail.getPackagingOut());
        parameterList.add( parameter );

        return parameterList;
    }

    /**
     * Inserts one line under the given id inside its own transaction and returns the same object
     * with the id set and state Unchanged. modify calls it after a transaction has already been
     * opened there.
     */
    protected DocumentDetail insertEntity( DocumentDetail documentDetail, int documentDetailId ) throws Exception
    {
        try
        {
            String name = "DocumentDetailRepository/insertEntity";

            // The transaction is named after the method for identification on the connector.
            _connector.beginTransaction( name );

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery( );

            executeSingleQuery.setQueryTemplate( InsertQuery );
            executeSingleQuery.setParameterList( createParams( documentDetail, documentDetailId, true ) );

            _connector.executeNonQuery( executeSingleQuery );

            // The id is stored on the object only after the insert succeeded, so a failed insert
            // leaves the line without an id.
            documentDetail.setDocumentDetailId( documentDetailId );

            // State is reset only after the commit, so a failure anywhere above leaves the line
            // marked New for a retry.
            _connector.commitTransaction( );

            documentDetail.setState( EntityState.Unchanged );

            return documentDetail;
        }
        catch ( Exception e )
        {
            // Any failure rolls back this transaction and the exception is rethrown to modify,
            // which rolls back its own in turn.
            _connector.rollbackTransaction( );
            throw e;
        }
    }

    /**
     * Rewrites every stored column of an existing line, keyed by its current id, and returns it
     * marked Unchanged.
     */
    protected DocumentDetail updateEntity( DocumentDetail documentDetail ) throws Exception
    {
        try
        {
            String name = "DocumentDetailRepository/updateEntity";

            _connector.beginTransaction( name );

            int documentDetailId = documentDetail.getDocumentDetailId( );

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery( );

            // The line decides whether its position is saved; the same flag selects both the
            // template and whether @DocumentPos is added.
            boolean updateDocumentPos = documentDetail.getUpdateDocumentPos( ) ;

            if ( updateDocumentPos )
            {
                executeSingleQuery.setQueryTemplate( UpdateQueryWithDocumentPos );
            }
            else
            {
                executeSingleQuery.setQueryTemplate( UpdateQueryWithoutDocumentPos );
            }

            // The line's own id is used here; new ids are only drawn for New lines in modify.
            executeSingleQuery.setParameterList( createParams( documentDetail, documentDetailId, updateDocumentPos ) );

            _connector.executeNonQuery( executeSingleQuery );

            // State is set to Unchanged before the commit, so if the commit throws, the object
            // already reads as Unchanged.
            documentDetail.setState( EntityState.Unchanged );

            _connector.commitTransaction( );

            return documentDetail;
        }
        catch ( Exception e )
        {
            _connector.rollbackTransaction( );
            throw e;
        }
    }

    /**
     * Removes a line inside its own transaction. Trade lines are only unlinked from their trade
     * document, while any other line is deleted outright.
     */
    protected DocumentDetail deleteEntity( DocumentDetail documentDetail ) throws Exception
    {
        try
        {
            String name = "DocumentDetailRepository/deleteEntity";
            _connector.beginTransaction( name );

            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery( );

            // A trade line's row is kept with TradeDocumentId set to null, so it may still belong
            // to a warehouse document.
            if ( documentDetail instanceof DocumentTradeDetail )
            {
                executeSingleQuery.setQueryTemplate( DisconnectQuery );
            }
            else
            {
                // Every other line class loses its row entirely.
                executeSingleQuery.setQueryTemplate( DeleteQuery );
            }

            DbParameter parameter;
            List<DbParameter> parameterList = new ArrayList<DbParameter>( );

            parameter = createParameter( "@DocumentDetailId", DbType.Integer, documentDetail.getDocumentDetailId( ) );
            parameterList.add( parameter );

            executeSingleQuery.setParameterList( parameterList );

            _connector.executeNonQuery( executeSingleQuery );

            _connector.commitTransaction( );

            // Returns null, so modify also returns null for a deleted line.
            return null;
        }
        catch ( Exception e )
        {
            _connector.rollbackTransaction( );
            throw e;
        }
    }

    /**
     * Deletes lines one by one through modify, so each deletion also reverses its reservation and
     * stock. If one line fails, the loop stops and the lines already processed stay deleted.
     */
    public void deleteCollection( List<DocumentDetail> documentDetailsList ) throws Exception
    {
        for ( DocumentDetail documentDetail : documentDetailsList )
        {
            // The state must be Deleted before modify, because both the adjustments and the row
            // action in modify are chosen from it.
            documentDetail.setState( EntityState.Deleted );
            modify( documentDetail );
        }
    }

    /**
     * Bulk delete for a set of documents. The argument is spliced into the SQL text, for example
     * "1,2,3" gives DocumentId in (1,2,3), so it must already be a valid comma-separated list. No
     * transaction is opened and no stock or reservation is adjusted.
     */
    public void deleteLineCollection( String documentIdCollection ) throws LibraryException
    {
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        // Because the query is built by text replacement, no parameter list is set on this query.
        executeSingleQuery.setQueryTemplate( DeleteCollectionQuery.replace( "@DocumentIdCollection", documentIdCollection ) );
        _connector.executeNonQuery( executeSingleQuery );

    }

    /**
     * Single entry point for persisting a line. It gives the line an id if needed, applies the
     * reservation, stock and attribute side effects, then runs the insert, update or delete that
     * matches its state, all inside one transaction. It returns the saved line, or null after a
     * delete.
     */
    @Override
    public EntityElement modify( EntityElement entityElement ) throws Exception
    {
        try
        {
            String message = "DocumentDetailRepository/modify";

            // This outer transaction wraps the helpers and the nested begin and commit calls of
            // insertEntity, updateEntity and deleteEntity.
            _connector.beginTransaction( message );

            DocumentDetail documentDetail = ( DocumentDetail ) entityElement;

            Integer documentDetailId = documentDetail.getDocumentDetailId( );

            // Only a line that has never been stored lacks an id; the id is needed before
            // attributes are persisted, because they take it as their source id.
            if ( documentDetailId == null )
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository( null );

                documentDetailId = userPoolRepository.getNextId( UserPoolType.DocDetail );
                userPoolRepository.setNextId( UserPoolType.DocDetail, documentDetailId + 1 );
            }

            // These three run before the row write because insertEntity and updateEntity reset the
            // state to Unchanged, and all three helpers choose their work from the state.
            modifyReserved( documentDetail );
            modifyStock( documentDetail );
            modifyAttributeValue( documentDetail, documentDetailId );

            // The row action follows the state. An Unchanged line gets no row write, but the
            // helpers above still ran and persisted its attribute values.
            switch ( entityElement.getState( ) )
            {
                case New:
                    entityElement = insertEntity( ( DocumentDetail ) entityElement, documentDetailId );
                    break;

                case Changed:
                    entityElement = updateEntity( ( DocumentDetail ) entityElement );
                    break;

                case Deleted:
                    entityElement = deleteEntity( ( DocumentDetail ) entityElement );
                    break;
                // Nothing to write for an Unchanged line.
                case Unchanged:
                    break;
                default:
                    // Any other state is rejected with a translated error, which also triggers the
                    // rollback below.
                    throw new LibraryException( Dictionary.getInstance( ).translate( "dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error ) );
            }

            // This commit closes the outer transaction opened at the start of this method.
            _connector.commitTransaction( );

            return entityElement;
        }
        catch ( Exception e )
        {
            _connector.rollbackTransaction( );
            throw e;
        }
    }

    /**
     * Persists every attribute value of a line. When the line is being deleted each value is
     * marked Deleted first, and values without a source are tied to the line's id. A null or empty
     * list does nothing.
     */
    private void modifyAttributeValue( DocumentDetail documentDetail, Integer documentDetailId ) throws Exception
    {
        List<AttributeValue> attributeValueList = documentDetail.getDocAttributeValueList( );

        // Both null and empty lists skip the loop entirely.
        if ( attributeValueList != null && attributeValueList.size( ) > 0 )
        {
            for ( AttributeValue attributeValue : attributeValueList )
            {
                // New, Changed and Unchanged lines persist each value in whatever state it already
                // carries; states outside the listed ones skip that value.
                switch ( documentDetail.getState( ) )
                {
                    case New:
                    case Changed:
                    case Unchanged:
                        break;

                    // A deleted line takes all its attribute values with it.
                    case Deleted:
                        attributeValue.setState( EntityState.Deleted );
                        break;

                    default:
                        continue;
                }

                // A value created before the line had an id gets it here, including an id just
                // drawn from the pool in modify.
                if ( attributeValue.getSourceId( ) == null )
                {
                    attributeValue.setSourceId( documentDetailId );
                }

                // Each value saves itself according to its own state.
                attributeValue.persist( );
            }
        }
    }

    /**
     * Moves the product's LocalReserved by the reservation this line adds or removes, and only
     * writes ProductWarehouse when the line reports a reservation change and the amount actually
     * moves.
     */
    private void modifyReserved( DocumentDetail documentDetail ) throws Exception
    {
        boolean changed;

        // When the line reports no reservation change, nothing is read or written.
        changed = documentDetail.isReservedChange( );

        if ( changed )
        {
            ProductWarehouse productWarehouse = ProductWarehouse.find( documentDetail.getProductUniqueId( ) );
            BigDecimal localReserved = productWarehouse.getLocalReserved( );
            // A null reservation counts as zero.
            BigDecimal reserved = documentDetail.getReserved( ) != null ? documentDetail.getReserved( ) : BigDecimal.ZERO;

            switch ( documentDetail.getState( ) )
            {
                // A new line adds its whole reservation; for example, LocalReserved 10 with
                // reserved 4 becomes 14.
                case New:
                    localReserved = localReserved.add( reserved, MathContext.DECIMAL128 );
                    break;
                // An edited line adds only the difference from getPreviousQuantity; for example,
                // previous 4 and now 6 give a delta of 2, so 10 becomes 12.
                case Changed:
                    reserved = reserved.subtract( documentDetail.getPreviousQuantity( ), MathContext.DECIMAL128 );
                    localReserved = localReserved.add( reserved, MathContext.DECIMAL128 );

                    // A zero difference skips the persist, so an edit that keeps the same amount
                    // causes no warehouse write.
                    changed = ( reserved.compareTo( BigDecimal.ZERO ) != 0 );

                    break;
                // A deleted line subtracts getPreviousQuantity rather than its current
                // reservation.
                case Deleted:
                    reserved = documentDetail.getPreviousQuantity( );
                    localReserved = localReserved.subtract( reserved, MathContext.DECIMAL128 );
                    break;
                // Unchanged and any other state leave the warehouse untouched.
                default:
                    changed = false;
                    break;
            }

            // The product row is written only when a non-zero movement was computed or a New or
            // Deleted line required it.
            if ( changed )
            {
                productWarehouse.setLocalReserved( localReserved );
                productWarehouse.persist( );
            }
        }
    }

    /**
     * Moves the product's LocalStock for stock-changing lines, adding or subtracting depending on
     * whether the line's warehouse document is of an incoming type. Lines that do not change
     * stock, and lines of REM documents, leave stock untouched.
     */
    private void modifyStock( DocumentDetail documentDetail ) throws Exception
    {
        // Both conditions must hold: the line changes stock and its document type is not REM.
        boolean stockChange = ( documentDetail.isStockChange( ) && ( documentDetail.getDocumentType( ) != DocumentType.REM.getValue( ) ) );
        boolean incoming;
        boolean changed;
        BigDecimal quantity;

        changed = stockChange;

        if ( changed )
        {
            ProductWarehouse productWarehouse = ProductWarehouse.find( documentDetail.getProductUniqueId( ) );
            Document warehouseDocument;

            // A line counts as incoming only when it has a warehouse document that can be found
            // and whose type is PW or PZ. A missing link, a document that cannot be found or any
            // other type makes it outgoing.
            if ( ( documentDetail.getWarehouseDocumentId( ) != null ) &&
                    ( ( warehouseDocument = Document.find( documentDetail.getWarehouseDocumentId( ) ) ) != null ) &&
                    ( ( DocumentType.PW == DocumentType.getType( warehouseDocument.getType( ) ) ) ||
                            ( DocumentType.PZ == DocumentType.getType( warehouseDocument.getType( ) ) ) ) )
            {
                incoming = true;
            }
            else
            {
                incoming = false;
            }

            BigDecimal localStock = productWarehouse.getLocalStock( );
            // A null quantity counts as zero.
            quantity = ( documentDetail.getQuantity( ) != null ) ? documentDetail.getQuantity( ) : BigDecimal.ZERO;

            switch ( documentDetail.getState( ) )
            {
                // A new line applies its full quantity; for example, an outgoing line of 3 on
                // stock 20 leaves 17, while an incoming line leaves 23.
                case New:
                    if ( incoming )
                    {
                        localStock = localStock.add( quantity, MathContext.DECIMAL128 );
                    }
                    else
                    {
                        localStock = localStock.subtract( quantity, MathContext.DECIMAL128 );
                    }

                    changed = stockChange;

                    break;
                // An edited line applies only the difference from getPreviousQuantity, in the same
                // direction as a new line.
                case Changed:
                    quantity = quantity.subtract( documentDetail.getPreviousQuantity( ), MathContext.DECIMAL128 );
                    // For example, previous 5 and now 8 give +3, so incoming stock rises by 3 and
                    // outgoing stock falls by 3. A zero difference skips the write.
                    changed = ( quantity.compareTo( BigDecimal.ZERO ) != 0 );

                    if ( incoming )
                    {
                        localStock = localStock.add( quantity, MathContext.DECIMAL128 );
                    }
                    else
                    {
                        localStock = localStock.subtract( quantity, MathContext.DECIMAL128 );
                    }

                    break;
                // Deleting reverses the previous quantity: incoming lines take it back off stock,
                // and outgoing lines return it.
                case Deleted:
                    quantity = documentDetail.getPreviousQuantity( );

                    if ( incoming )
                    {
                        localStock = localStock.subtract( quantity, MathContext.DECIMAL128 );
                    }
                    else
                    {
                        localStock = localStock.add( quantity, MathContext.DECIMAL128 );
                    }

                    changed = stockChange;

                    break;
                // Unchanged and any other state do not move stock.
                default:
                    changed = false;
                    break;
            }

            // The product's stock row is persisted only when a movement applies.
            if ( changed )
            {
                productWarehouse.setLocalStock( localStock );
                productWarehouse.persist( );
            }
        }
    }

    /**
     * Returns null for every identity; this repository loads lines only through
     * loadDocumentDetailCollection.
     */
    @Override
    public EntityElement find( EntityIdentity identity ) throws Exception
    {
        return null;
    }

}
