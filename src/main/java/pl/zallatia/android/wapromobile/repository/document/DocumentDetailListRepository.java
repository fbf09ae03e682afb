/*
 * Builds the product list for one document: a row for each product held in each writable
 * warehouse, merged with that document's own line for the product when there is one. getData takes
 * the Document from the request and asks preapreReader for a reader. preapreReader picks one of
 * three SQL templates, based on whether the document has an id and on its type. It sets the
 * rounding precision and appends warehouse and product-type filters. getData then converts each
 * reader row into a 34-cell row laid out by createColumns and the index constants.
 * createParameterList binds the query placeholders from the request's DocumentDetail data, and all
 * queries run on the connector fetched once in the constructor.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.os.SystemClock;
import android.util.Log;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Keeps no row data between calls; every getData call runs a fresh query and builds a new table,
 * and only the connector is held as state.
 */
public class DocumentDetailListRepository extends BaseListDbDataRepository {

    /**
     * Cell positions in the Object[] that getData fills. They must match the order of
     * createColumns exactly; for example, 9 is the tenth column added, Available. Positions 27
     * (StockAvailable) and 29 (Color) have no constant and getData never writes them, so those
     * cells keep the null that a new Object[] starts with.
     */
    private static final int ProductIdIndex = 0;
    private static final int ProductUniqueIdIndex = 1;
    private static final int ProductTypeIndex = 2;
    private static final int CategoryIdIndex = 3;
    private static final int NameIndex = 4;
    private static final int CatalogIndexIndex = 5;
    private static final int TradeIndexIndex = 6;
    private static final int WarehouseNameIndex = 7;
    private static final int LocalStockIndex = 8;
    private static final int AvailableIndex = 9;
    private static final int UnitNameIndex = 10;
    private static final int WarehouseIdIndex = 11;
    private static final int ProductTypeIconIndex = 12;
    private static final int NetPriceIndex = 13;
    private static final int GrossPriceIndex = 14;
    private static final int DocumentDetailIdIndex = 15;
    private static final int TradeDocumentIdIndex = 16;
    private static final int WarehouseDocumentIdIndex = 17;
    private static final int DocumentPosIndex = 18;
    private static final int QuantityIndex = 19;
    private static final int UserQuantityIndex = 20;
    private static final int CanModifyIndex = 21;
    private static final int FlagIndex = 22;
    private static final int SelectedPositionIndex = 23;
    private static final int UnitIdIndex = 24;
    private static final int ConversionRateIndex = 25;
    private static final int InStockIndex = 26;
    private static final int PriceCalculatedIndex = 28;
    private static final int StockIndex = 30;
    private static final int StockMinimumIndex = 31;
    private static final int StockMaximumIndex = 32;
    /**
     * Used like the other constants, as the position of the last column, 33, even though its name
     * lacks the Index suffix.
     */
    private static final int SynchState = 33;

    /**
     * Used when the document has no id yet. It returns the same column names as the other two
     * templates so that every getOrdinal call in getData succeeds. Columns that would come from a
     * document line are null (null+0, null+0.0, null+''), and prices are the literal 0.0. The
     * ResourceAssignment and Warehouse cross join keeps only warehouses assigned with the
     * Warehouse card id and ReadOnly = 0. Products with WarehouseLock set are dropped. The text
     * ends with a space so that preapreReader can append "and ..." conditions straight after it.
     */
    private static final String SelectNewDocumentDetailCollectionQuery =
            "select " +
                    "p.ProductId, " +
                    "pw.ProductUniqueId, " +
                    "p.ProductType, " +
                    "p.CategoryId, " +
                    "p.Name, " +
                    "p.CatalogIndex, " +
                    "p.TradeIndex, " +
                    "w.Name as WarehouseName, " +
                    "round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalStock, " +
                    "round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) - round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as Available, " +
                    "coalesce( pu.ConversionRate, 1.0 ) as BaseConversionRate, " +
                    "null+0 as UnitId, " +
                    "null+'' as UnitName, " +
                    "pw.WarehouseId, " +
                    "p.ProductType as ProductTypeIcon, " +
                    "0.0 as NetPrice, " +
                    "0.0 as GrossPrice, " +
                    "null+0 as DocumentDetailId, " +
                    "null+0 as TradeDocumentId, " +
                    "null+0 as WarehouseDocumentId, " +
                    "null+0 as DocumentPos, " +
                    "null+0.0 as Quantity, " +
                    "null+0.0 as ConversionRate, " +
                    "null+0.0 as Reserved, " +
                    "pw.LocalStock as Stock, " +
                    "pw.StockMinimum, " +
                    "pw.StockMaximum, " +
                    "null+0 as SynchState " +

                    "from " +
                    "dbo_ProductWarehouse pw " +

                    "inner join dbo_Product p on " +
                    "( p.ProductId = pw.ProductId) " +

                    "left outer join dbo_ProductUnit pu on " +
                    "(pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), " +

                    "dbo_ResourceAssignment ra, " +
                    "dbo_Warehouse w " +

                    "where " +
                    "ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue() + " and " +
                    "ra.SourceId = w.WarehouseId and " +
                    "ra.ReadOnly = 0 and " +
                    "w.WarehouseId = pw.WarehouseId and p.WarehouseLock = 0 ";

    private static final String SelectTradeDocumentDetailCollectionQuery =
            "select " +
                    "p.ProductId, " +
                    "pw.ProductUniqueId, " +
                    "p.ProductType, " +
                    "p.CategoryId, " +
                    "p.Name, " +
                    "p.CatalogIndex, " +
                    "p.TradeIndex, " +
                    "w.Name as WarehouseName, " +
                    "round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalStock, " +
                    "round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) - round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as Available, " +
                    "coalesce( pu.ConversionRate, 1.0 ) as BaseConversionRate, " +
                    "u.UnitId, " +
                    "u.Name as UnitName, " +
                    "pw.WarehouseId, " +
                    "p.ProductType as ProductTypeIcon, " +
                    "coalesce( dd.NetPrice, 0.0 ) as NetPrice, " +
                    "coalesce( dd.GrossPrice, 0.0 ) as GrossPrice, " +
                    "dd.DocumentDetailId, " +
                    "dd.TradeDocumentId, " +
                    "dd.WarehouseDocumentId, " +
                    "dd.DocumentPos, " +
                    "dd.Quantity, " +
                    "dd.ConversionRate, " +
                    "dd.Reserved, " +
                    "pw.LocalStock as Stock, " +
                    "pw.StockMinimum, " +
                    "pw.StockMaximum, " +
                    "dd.SynchState as SynchState " +

                    "from " +
                    "dbo_ProductWarehouse pw " +

                    "inner join dbo_Product p on " +
                    "( p.ProductId = pw.ProductId) " +

                    "left outer join dbo_DocumentDetail dd on " +
                    "( dd.TradeDocumentId = @TradeDocumentId and dd.ProductUniqueId = pw.ProductUniqueId ) " +

                    "left outer join dbo_Unit u on " +
                    "(u.UnitId = dd.UnitId) " +

                    "left outer join dbo_ProductUnit pu on " +
                    "(pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), " +

                    "dbo_ResourceAssignment ra, " +
                    "dbo_Warehouse w " +

                    "where " +
                    "ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue() + " and " +
                    "ra.SourceId = w.WarehouseId and " +
                    "ra.ReadOnly = 0 and " +
                    "w.WarehouseId = pw.WarehouseId and p.WarehouseLock = 0 ";

    private static final String SelectWarehouseDocumentDetailCollectionQuery =
            "select " +
                    "p.ProductId, " +
                    "pw.ProductUniqueId, " +
                    "p.ProductType, " +
                    "p.CategoryId, " +
                    "p.Name, " +
                    "p.CatalogIndex, " +
                    "p.TradeIndex, " +
                    "w.Name as WarehouseName, " +
                    "round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalStock, " +
                    "round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) - round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as Available, " +
                    "coalesce( pu.ConversionRate, 1.0 ) as BaseConversionRate, " +
                    "u.UnitId, " +
                    "u.Name as UnitName, " +
                    "pw.WarehouseId, " +
                    "p.ProductType as ProductTypeIcon, " +
                    "coalesce( dd.NetPrice, 0.0 ) as NetPrice, " +
                    "coalesce( dd.GrossPrice, 0.0 ) as GrossPrice, " +
                    "dd.DocumentDetailId, " +
                    "dd.TradeDocumentId, " +
                    "dd.WarehouseDocumentId, " +
                    "dd.DocumentPos, " +
                    "dd.Quantity, " +
                    "dd.ConversionRate, " +
                    "dd.Reserved, " +
                    "pw.LocalStock as Stock, " +
                    "pw.StockMinimum, " +
                    "pw.StockMaximum, " +
                    "dd.SynchState as SynchState " +

                    "from " +
                    "dbo_ProductWarehouse pw " +

                    "inner join dbo_Product p on " +
                    "( p.ProductId = pw.ProductId) " +

                    "left  outer join dbo_DocumentDetail dd on " +
                    "( dd.WarehouseDocumentId = @WarehouseDocumentId and dd.ProductUniqueId = pw.ProductUniqueId ) " +

                    "left outer join dbo_Unit u on " +
                    "(u.UnitId = dd.UnitId) " +

                    "left outer join dbo_ProductUnit pu on " +
                    "(pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), " +

                    "dbo_ResourceAssignment ra, " +
                    "dbo_Warehouse w " +

                    "where " +
                    "ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue() + " and " +
                    "ra.SourceId = w.WarehouseId and " +
                    "ra.ReadOnly = 0 and " +
                    "w.WarehouseId = pw.WarehouseId and p.WarehouseLock = 0 ";

    /**
     * Connector for the configured database, resolved once in the constructor; preapreReader runs
     * every list query through it.
     */
    private final IDbConnector _connector;

    /**
     * Values written to PriceCalculated (1 or 0) and used as the SynchState default when the
     * column is null.
     */
    private static final int INTEGER_ONE_VALUE = 1;
    private static final int INTEGER_ZERO_VALUE = 0;
    private static final double DOUBLE_INIT_VALUE = 0.0;

    /**
     * Stores the identity, then looks up the connector through the DataBaseManager singleton,
     * using the application context and Configuration.getDatabaseName(). Any failure in that
     * lookup is thrown out of the constructor.
     */
    public DocumentDetailListRepository(final RepositoryIdentity identity) throws LibraryException, Exception {
        setIdentity(identity);

        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();

    }

    /**
     * Defines the 34 output columns in the order the index constants assume; adding or moving a
     * column here requires shifting those constants too. The names are the table's own and don't
     * always match the reader's: UserQuantity, CanModify, Flag, SelectedPosition, InStock and
     * PriceCalculated are worked out in getData, not read.
     */
    @Override
    protected DataColumnCollection createColumns() {
        DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("ProductId"));
        columns.add(new DataColumn("ProductUniqueId"));
        columns.add(new DataColumn("ProductType"));
        columns.add(new DataColumn("CategoryId"));
        columns.add(new DataColumn("Name"));
        columns.add(new DataColumn("CatalogIndex"));
        columns.add(new DataColumn("TradeIndex"));
        columns.add(new DataColumn("WarehouseName"));
        columns.add(new DataColumn("LocalStock"));
        columns.add(new DataColumn("Available"));
        columns.add(new DataColumn("UnitName"));
        columns.add(new DataColumn("WarehouseId"));
        columns.add(new DataColumn("ProductTypeIcon"));
        columns.add(new DataColumn("NetPrice"));
        columns.add(new DataColumn("GrossPrice"));
        columns.add(new DataColumn("DocumentDetailId"));
        columns.add(new DataColumn("TradeDocumentId"));
        columns.add(new DataColumn("WarehouseDocumentId"));
        columns.add(new DataColumn("DocumentPos"));
        columns.add(new DataColumn("Quantity"));
        columns.add(new DataColumn("UserQuantity"));
        columns.add(new DataColumn("CanModify"));
        columns.add(new DataColumn("Flag"));
        columns.add(new DataColumn("SelectedPosition"));
        columns.add(new DataColumn("UnitId"));
        columns.add(new DataColumn("ConversionRate"));
        columns.add(new DataColumn("InStock"));
        columns.add(new DataColumn("StockAvailable"));
        columns.add(new DataColumn("PriceCalculated"));
        columns.add(new DataColumn("Color"));
        columns.add(new DataColumn("Stock"));
        columns.add(new DataColumn("StockMinimum"));
        columns.add(new DataColumn("StockMaximum"));
        columns.add(new DataColumn("SynchState"));
        return columns;
    }

    /**
     * Produces the list as a DataTable wrapped in Data, carrying the caller's specification.
     * Document type, price form and the WithoutDetails flag decide how Available, InStock,
     * SelectedPosition and PriceCalculated are derived for each row. The time taken is logged.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData item, DataSpecification specification)
            throws Exception {

        // Requests a garbage collection before t1 is read, so the logged time begins after that
        // request.
        System.gc();
        Long t1 = SystemClock.elapsedRealtime();
        DataTable table = new DataTable();
        // Defaults to 2 places. Both a null parameter and an exception while reading it fall back
        // to 2, so later rounding always has a value.
        int decimalPlaces = 2;
        DataColumnCollection columns = createColumns();
        // The document's type, price form and flags drive every derived cell, so a Document
        // element has to be present in item. It is checked with Validate.notNull before any query
        // runs.
        Document document = (Document) item.getFirstElement(new Entity(EntityType.Document.getValue()));
        Validate.notNull(document);
        DocumentType documentType = DocumentType.getType(document.getType());
        // Decides which price PriceCalculated checks: net for KNetto, gross for any other form.
        PriceForm priceForm = PriceForm.getPriceForm(document.getPriceForm());
        try {
            Integer decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            decimalPlaces = decPlaces == null ? 2 : decPlaces;
        } catch (Exception ex) {
            decimalPlaces = 2;
        }

        // Columns are loaded before any row, so each loadDataRow array lines up with createColumns
        // by position.
        table.loadColumns(columns);
        int columnsCount = columns.size();

        // Selects and runs the template for this document; the document's type decides both the
        // template and the extra filters.
        final IDataReader reader = preapreReader(item, document);

        // Ordinals are looked up once, by name, because the reader's column order differs from the
        // table's; for example, BaseConversionRate sits before UnitId in the query but has no
        // table column. This works with any of the three templates, since all three return the
        // same aliases.
        final int productIdColumn = reader.getOrdinal("ProductId");
        final int productUniqueIdColumn = reader.getOrdinal("ProductUniqueId");
        final int productTypeColumn = reader.getOrdinal("ProductType");
        final int categoryIdColumn = reader.getOrdinal("CategoryId");
        final int nameColumn = reader.getOrdinal("Name");
        final int catalogIndexColumn = reader.getOrdinal("CatalogIndex");
        final int tradeIndexColumn = reader.getOrdinal("TradeIndex");
        final int warehouseNameColumn = reader.getOrdinal("WarehouseName");
        final int localStockColumn = reader.getOrdinal("LocalStock");
        final int availableColumn = reader.getOrdinal("Available");
        final int unitNameColumn = reader.getOrdinal("UnitName");
        final int warehouseIdColumn = reader.getOrdinal("WarehouseId");
        final int productTypeIconColumn = reader.getOrdinal("ProductTypeIcon");
        final int netPriceColumn = reader.getOrdinal("NetPrice");
        final int grossPriceColumn = reader.getOrdinal("GrossPrice");
        final int documentDetailIdColumn = reader.getOrdinal("DocumentDetailId");
        final int tradeDocumentIdColumn = reader.getOrdinal("TradeDocumentId");
        final int warehouseDocumentIdColumn = reader.getOrdinal("WarehouseDocumentId");
        final int documentPosColumn = reader.getOrdinal("DocumentPos");
        final int quantityColumn = reader.getOrdinal("Quantity");
        final int reservedColumn = reader.getOrdinal("Reserved");
        final int unitIdColumn = reader.getOrdinal("UnitId");
        final int conversionRateColumn = reader.getOrdinal("ConversionRate");
        // BaseConversionRate belongs to the product-warehouse unit, which stock and Available are
        // expressed in. ConversionRate, read above, belongs to the document line's own unit.
        final int baseConversionRateColumn = reader.getOrdinal("BaseConversionRate");
        final int stockColumn = reader.getOrdinal("Stock");
        final int stockMinimumColumn = reader.getOrdinal("StockMinimum");
        final int stockMaximumColumn = reader.getOrdinal("StockMaximum");
        final int synchStateColumn = reader.getOrdinal("SynchState");

        // Product type code for services, compared with each row's type so that services always
        // count as in stock.
        Integer serviceValue = ProductTypeType.Service.getValue();

        // When the document is marked WithoutDetails, any row that has a line value is marked
        // selected, even if the quantity is zero.
        boolean withoutDetails = document.WithoutDetails();

        // Assigned only in the ZamowienieOdb case and used right away in that same step, so a
        // value from an earlier row is never read.
        BigDecimal reservedQuantity = null;

        // Each call moves to the next row of the single result set; the loop ends when rows run
        // out, so an empty result yields a table with columns and no rows.
        while (reader.nextResult()) {


            BigDecimal available;
            BigDecimal conversionRate;
            BigDecimal baseConversionRate;
            Double stockValue;
            BigDecimal userQuantity;
            Object[] dataRow = new Object[columnsCount];
            Integer productType = reader.getInt32(productTypeColumn);
            // Prices default to 0 when null, which happens for rows without a document line under
            // the trade and warehouse templates.
            Double netPrice = reader.isDBNull(netPriceColumn) ? 0d : reader.getDouble(netPriceColumn);
            Double grossPrice = reader.isDBNull(grossPriceColumn) ? 0d : reader
                    .getDouble(grossPriceColumn);
            // Null quantity marks a product that has no line on this document. The quantity branch
            // below keys on this null, not on zero.
            BigDecimal quantity = reader.isDBNull(quantityColumn) ? null : reader.getReal(quantityColumn);
            BigDecimal reserved = reader.isDBNull(reservedColumn) ? BigDecimal.ZERO : reader.getReal(reservedColumn);
            // Both rates default to 1, so dividing by them leaves the value unchanged when the
            // line or unit is missing.
            conversionRate = reader.isDBNull(conversionRateColumn) ? BigDecimal.ONE : reader.getReal(conversionRateColumn);
            baseConversionRate = reader.isDBNull(baseConversionRateColumn) ? BigDecimal.ONE : reader.getReal(baseConversionRateColumn);
            // LocalStock arrives already divided and rounded by the SQL; Stock, read later, is the
            // raw value.
            stockValue = reader.getDouble(localStockColumn);
            // Available is read with no null check; the SQL returns it as a computed difference,
            // and the switch below may raise it.
            available = reader.getReal(availableColumn);

            // For Faktura, Paragon, Wz and Mw, the document's own quantity is added back to
            // Available. It is divided by baseConversionRate so it is in the same unit as
            // Available, then rounded to decimalPlaces. For example, Available 1.66 with quantity
            // 6 and base rate 12 gives 1.66 + 0.5 = 2.16. ZamowienieOdb adds back its own
            // reservation the same way. For the other types Available stays as read.
            switch (documentType) {
                case Faktura:
                case Paragon:
                case Wz:
                case Mw:
                    if (quantity != null) {
                        userQuantity = quantity.divide(baseConversionRate, MathContext.DECIMAL128);
                        BigDecimal roundedQuantity = DocumentMath.roundToBigDecimal(userQuantity, decimalPlaces);
                        if (roundedQuantity.signum() != 0) {
                            available = available.add(roundedQuantity, MathContext.DECIMAL128);
                        }
                    }
                    break;
                case ZamowienieOdb:
                    if (reserved.signum() != 0) {
                        userQuantity = reserved.divide(baseConversionRate, MathContext.DECIMAL128);
                        reservedQuantity = DocumentMath.roundToBigDecimal(userQuantity, decimalPlaces);
                        available = available.add(reservedQuantity, MathContext.DECIMAL128);
                    }
                    break;
            }

            // Ids, names, warehouse and icon are copied without null checks. Only CategoryId,
            // UnitName and the document-line ids allow null.
            dataRow[ProductIdIndex] = reader.getInt32(productIdColumn);
            dataRow[ProductUniqueIdIndex] = reader.getInt32(productUniqueIdColumn);
            dataRow[ProductTypeIndex] = productType;
            dataRow[CategoryIdIndex] = reader.isDBNull(categoryIdColumn) ? null : reader.getInt32(categoryIdColumn);
            dataRow[NameIndex] = reader.getString(nameColumn);
            dataRow[CatalogIndexIndex] = reader.getString(catalogIndexColumn);
            dataRow[TradeIndexIndex] = reader.getString(tradeIndexColumn);
            dataRow[WarehouseNameIndex] = reader.getString(warehouseNameColumn);
            dataRow[LocalStockIndex] = stockValue;
            // The adjusted Available is stored. For example, a Wz line of 6 base units with rate
            // 12 turns an SQL Available of 1.5 into 2.0.
            dataRow[AvailableIndex] = available.doubleValue();
            dataRow[UnitNameIndex] = reader.isDBNull(unitNameColumn) ? null : reader.getString(unitNameColumn);
            dataRow[WarehouseIdIndex] = reader.getInt32(warehouseIdColumn);
            dataRow[ProductTypeIconIndex] = reader.getInt32(productTypeIconColumn);
            dataRow[NetPriceIndex] = netPrice;
            dataRow[GrossPriceIndex] = grossPrice;

            // Gives 1 when the price matching the document's form is positive, else 0. For
            // example, KNetto with net 10.50 gives 1; a gross form with gross 0 gives 0, whatever
            // the net price.
            dataRow[PriceCalculatedIndex] = priceForm == PriceForm.KNetto ? (netPrice > 0 ? INTEGER_ONE_VALUE : INTEGER_ZERO_VALUE) : (grossPrice > 0 ? INTEGER_ONE_VALUE : INTEGER_ZERO_VALUE);
            // Document-line ids stay null when the product has no line, and always for a new
            // document, whose template returns these as null.
            dataRow[DocumentDetailIdIndex] = reader.isDBNull(documentDetailIdColumn) ? null : reader.getInt32(documentDetailIdColumn);
            dataRow[TradeDocumentIdIndex] = reader.isDBNull(tradeDocumentIdColumn) ? null : reader.getInt32(tradeDocumentIdColumn);
            dataRow[WarehouseDocumentIdIndex] = reader.isDBNull(warehouseDocumentIdColumn) ? null : reader.getInt32(warehouseDocumentIdColumn);
            dataRow[DocumentPosIndex] = reader.isDBNull(documentPosColumn) ? null : reader.getInt32(documentPosColumn);


            // Rows with a document line, including lines with quantity zero, take this branch.
            if (quantity != null) {
                // Divides by the line's own rate, not the base rate the switch used, so
                // UserQuantity is in the unit chosen on the line. For example, quantity 24 with
                // line rate 12 gives 2. It is rounded to 6 places, formatted at decimalPlaces and
                // passed through trimTrailingZeros. Quantity itself keeps the undivided value.
                userQuantity = quantity.divide(conversionRate, MathContext.DECIMAL128);
                BigDecimal roundedQuantity = DocumentMath.roundToBigDecimal(userQuantity, 6);
                dataRow[QuantityIndex] = quantity.doubleValue();
                dataRow[UserQuantityIndex] = Conversion.trimTrailingZeros(DocumentMath.roundToText(roundedQuantity, decimalPlaces));
                dataRow[FlagIndex] = "0";
                // A line counts as selected when its quantity is nonzero or the document is
                // WithoutDetails; a zero line on an ordinary document is not selected.
                dataRow[SelectedPositionIndex] = (quantity.signum() != 0 || withoutDetails) ? "1" : "0";
                // Services are always in stock. Other products need a positive Available, already
                // raised by the switch, or a positive line quantity. Either way, a product whose
                // stock this document fully uses up is still listed as in stock.
                if (productType.compareTo(serviceValue) == 0)
                    dataRow[InStockIndex] = "1";
                else
                    dataRow[InStockIndex] = (available.signum() > 0 || quantity.signum() > 0) ? "1" : "0";
            } else {
                // Rows without a line have no quantity, are never selected, and are in stock only
                // if Available is positive; services always are.
                dataRow[QuantityIndex] = null;
                dataRow[UserQuantityIndex] = null;
                dataRow[FlagIndex] = "0";
                dataRow[SelectedPositionIndex] = "0";
                if (productType.compareTo(serviceValue) == 0)
                    dataRow[InStockIndex] = "1";
                else
                    dataRow[InStockIndex] = available.signum() > 0 ? "1" : "0";
            }
            // Every row is marked modifiable, and Flag is "0" on both branches.
            dataRow[CanModifyIndex] = true;

            dataRow[UnitIdIndex] = reader.isDBNull(unitIdColumn) ? null : reader.getInt32(unitIdColumn);
            // Stored as 1.0 when the line has no rate, which is always the case for a new
            // document.
            dataRow[ConversionRateIndex] = conversionRate.doubleValue();

            // Stock, minimum and maximum default to 0.0 when null, so these cells never hold null.
            dataRow[StockIndex] = reader.isDBNull(stockColumn) ? .0d : reader.getDouble(stockColumn);
            dataRow[StockMinimumIndex] = reader.isDBNull(stockMinimumColumn) ? .0d : reader.getDouble(stockMinimumColumn);
            dataRow[StockMaximumIndex] = reader.isDBNull(stockMaximumColumn) ? .0d : reader.getDouble(stockMaximumColumn);
            // SynchState falls back to 0 for rows without a line, including every row of a new
            // document.
            dataRow[SynchState] = reader.isDBNull(synchStateColumn) ? INTEGER_ZERO_VALUE : reader.getInt32(synchStateColumn);

            // The row is copied into the table by position, so the index constants decide which
            // column each cell lands in.
            table.loadDataRow(dataRow);
        }
        // The reader is closed only after the loop ends normally.
        reader.close();

        // Wraps the finished table and attaches the caller's specification unchanged.
        Data result = new Data(table);
        result.setSpecification(specification);
        // Elapsed wall time in milliseconds since t1, logged under the tag "Product list".
        Long t2 = SystemClock.elapsedRealtime();
        Long diff = t2 - t1;
        Log.i("Product list", "Time = " + diff + " ms");

        return result;
    }


    /**
     * Builds and runs the list query for the document. It picks the template, substitutes the
     * decimal places, then appends the warehouse condition followed by the type condition.
     * Parameter values are left null here and filled by createParameterList from parent.
     */
    private IDataReader preapreReader(final EntityData parent, final Document document) throws Exception {

        final DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        Integer decPlacesValue;
        try {
            // This reads the same QuantityDecPlaces parameter as getData, so the SQL rounding and
            // the Java rounding use the same precision. It falls back to 2 when the parameter is
            // missing or reading throws.
            decPlacesValue = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            if (decPlacesValue == null)
                decPlacesValue = 2;
        } catch (Exception ex) {
            decPlacesValue = 2;
        }
        // Starts empty. Each branch below adds only the parameters its SQL fragment refers to, so
        // the bound names match the placeholders in the final text.
        List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();

        String command;

        // A document without an id has no lines to join, so the new-document template is used and
        // no document-id parameter is added.
        if (document.getDocumentId() == null) {
            command = SelectNewDocumentDetailCollectionQuery;
        } else {
            // Trade types join lines through TradeDocumentId, and Wz, Mw and Su join through
            // WarehouseDocumentId. Any other type leaves command null.
            switch (DocumentType.getType(document.getType())) {
                case Faktura:
                case Paragon:
                case ZamowienieOdb:
                case ZamowienieDost:
                case Offer:
                    command = SelectTradeDocumentDetailCollectionQuery;
                    // Value is null here; createParameterList replaces it with the document's
                    // TradeDocumentId from parent when present. If no value is found, the
                    // parameter stays null.
                    queryParameters.add(new QueryParameter("TradeDocumentId", null, DbType.Integer));
                    break;
                case Wz:
                case Mw:
                case Su:
                    command = SelectWarehouseDocumentDetailCollectionQuery;
                    // Same pattern as the trade branch, but bound from WarehouseDocumentId.
                    queryParameters.add(new QueryParameter("WarehouseDocumentId", null, DbType.Integer));
                    break;
                default:
                    command = null;
            }
        }

        // Decided by document type whether or not the document is saved, so a new Wz or Su still
        // gets these filters.
        boolean addWarehouseIdParameter = true;
        String warehouseCondition = "";
        String selectCondition = "";
        switch (DocumentType.getType(document.getType())) {
            // Wz limits the list to one warehouse and leaves out services.
            case Wz:
                addWarehouseIdParameter = true;
                selectCondition = "and " +
                        "p.ProductType != " + ProductTypeType.Service.getValue();
                break;
            // Su limits the list to one warehouse and shows only services.
            case Su:
                addWarehouseIdParameter = true;
                selectCondition = "and " +
                        "p.ProductType = " + ProductTypeType.Service.getValue();
                break;
            // Both order types limit the list to one warehouse and show all product types.
            case ZamowienieDost:
            case ZamowienieOdb:
                addWarehouseIdParameter = true;
                selectCondition = "";
                break;
            // Every other type, including Faktura, Paragon, Mw and Offer, lists products from all
            // assigned writable warehouses.
            default:
                addWarehouseIdParameter = false;
                selectCondition = "";
        }
        // The condition and its parameter are added together, so @WarehouseId appears in the SQL
        // only when a value is bound for it.
        if (addWarehouseIdParameter) {
            queryParameters.add(new QueryParameter("WarehouseId", null, DbType.Integer));
            warehouseCondition = "and pw.WarehouseId = @WarehouseId ";

        }
        // Replaces every #decimalPlaces# placeholder with the same precision that getData uses.
        // The appended fragments rely on the trailing space of the template and of
        // warehouseCondition. For example, a Wz query ends "... p.WarehouseLock = 0 and
        // pw.WarehouseId = @WarehouseId and p.ProductType != " followed by the service code.
        query.setQueryTemplate(command.replace("#decimalPlaces#", Integer.toString(decPlacesValue)) + warehouseCondition + selectCondition);
        query.addParameterListWithValue(createParameterList(queryParameters, parent));

        // Returns an open reader; getData reads every row and then closes it.
        return _connector.executeReader(query);
    }

    /**
     * Turns query parameters into database parameters named with a leading "@" so they match the
     * placeholders. A name found among entity's DocumentDetail values takes its value from there.
     * Otherwise the parameter keeps its own value, which is null for every parameter preapreReader
     * builds. A null entity skips the lookup.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> selectParameters,
                                                                   EntityData entity) throws Exception {

        List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
        // A single DocumentDetail entity key, reused for every lookup in the loop.
        Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
        for (QueryParameter parameter : selectParameters) {
            String name = parameter.getName();
            Object value = parameter.getValue();
            // Stays false when entity is null, so getValue is never called on a null entity.
            Boolean isDocumentDetail = false;
            if (entity != null)
                isDocumentDetail = entity.isEntityValueFromDataCollection(name, documentDetailEntity);
            if (isDocumentDetail)
                value = entity.getValue(documentDetailEntity, name);
            // The type comes from the query parameter either way; only the value can be replaced
            // from the entity.
            parameters.add(new DbParameterSingleValue("@" + name, parameter.getType(), value));
        }

        return parameters;
    }
}
