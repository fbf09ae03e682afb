/*
 * Builds the printable layout of a warehouse issue document from a stored document and the chosen
 * print options. `create` reads the configured thermal printer model, loads the document through
 * `init`, and then adds sections in a fixed order: the page header with company, date, title and
 * customer data; a table header kept together; a body that repeats that header on each new page; a
 * summary with totals and signature lines; and a company footer. `mDocument` must be set by `init`
 * before any builder runs. `mLp` and `mTotalQuantity` are advanced once per detail while the body
 * is built and are read afterwards by the summary, so the body must come before the summary. When
 * the model is COMPART, the code uses a different font density and narrower column widths
 * throughout.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.preferences.PrinterConfigurationPref;

/**
 * Print layout for one warehouse issue document. Each instance keeps a running line number and
 * quantity total, so one instance serves one `create` call.
 */
public class WarehouseDocumentPrint80sign extends PrintBase
{
    private static final String DOC_NUMBER_NUMBER_TEXT = "nr";
    private static final String DOC_NUMBER_TEXT = "Dokument wydania";
    private static final String DELIVERY_ADDRESS_TEXT = "Adres dostawy:";
    private static final String INVOICE_NUM_TEXT = "Nr faktury:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String ODBIORCA_TEXT = "Odbiorca:";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String REMARKS_TEXT = "Uwagi:";

    private static final String DETAIL_LP_TEXT = "Lp.";
    private static final String DETAIL_INDEKS_TEXT = "Indeks";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    /**
     * A "\n" in a column header splits it across the two header rows built in
     * `createDetailsHeader`.
     */
    private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
    private static final String DETAIL_SWWKU_TEXT = "Kod\nSWWKU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_VAT_TEXT = "St\n%";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena\nbrutto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String DETAIL_BARCODE_TEXT = "Kod\nkreskowy";

    private static final String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";
    private static final String WYSTAWIL_TEXT = "Wystawił";
    private static final String WYDAL_TEXT = "Wydał";
    private static final String ODEBRAL_TEXT = "Odebrał";
    private static final String ZATW_TEXT = "Zatwierdził";

    /**
     * True when the configured thermal printer model is COMPART. It selects font density 1 instead
     * of 3, narrower columns, a 67-character width cap on several fields, and quantity columns
     * placed on the last name row instead of a row of their own.
     */
    private boolean _isCompart;

    private Document mDocument;
    /**
     * The base options are cast here, so any options object that is not a
     * `PrintOptionsWarehouseDoc` fails with `ClassCastException` at construction.
     */
    private final PrintOptionsWarehouseDoc mPrintOptions;
    /**
     * Ordinal printed in the "Lp." column. It starts at 1 and goes up by one after each detail row
     * group.
     */
    private int mLp = 1;
    /**
     * Sum of the quantities exactly as printed, meaning each one rounded and trimmed, so the
     * summary matches the visible rows.
     */
    private BigDecimal mTotalQuantity;
    /**
     * Number of decimal places used when rounding quantities. It stays at the int default 0 if
     * reading the parameter fails.
     */
    private int poPrzecinku;

    public WarehouseDocumentPrint80sign(PrintOptionsBase printOptions)
    {
        super(printOptions);

        mPrintOptions = (PrintOptionsWarehouseDoc) printOptions;
        mTotalQuantity = new BigDecimal("0.0");
        try
        {
            // A failure here is passed to `ExceptionHandler` and not rethrown, so the print still
            // builds, with `poPrzecinku` left at 0.
            poPrzecinku = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void create(Integer docId) throws Exception
    {
        PrinterConfigurationPref printerConfigurationPref = new PrinterConfigurationPref(mPrintOptions.getContext(), false);
        // The printer model comes from stored printer preferences and defaults to the UNKNOWN
        // value, which is not COMPART.
        _printerThermalModelType = printerConfigurationPref.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());

        _printerThermalModelType = printerConfigurationPref.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());
        // Compares the stored integer with COMPART's value; every later layout choice branches on
        // this flag.
        _isCompart = _printerThermalModelType == ThermalPrinterModelType.COMPART.getValue();

        setFontDensity(_isCompart ? 1 : 3);

        // Loads the document and sets the metadata; every builder called below reads `mDocument`,
        // so this must run first.
        init(docId);

        Validate.notNull(mDocument);

        // Sections are added in print order; the summary must follow the body because it reads
        // `mTotalQuantity`, which the body accumulates.
        createPageHeader();

        createPrintHeader();

        createPrintBody();

        createPrintSummary();

        createPrintSummary1();
    }

    /**
     * Looks up the document in the trade-document context and fails through `Validate` when none
     * is found. It then passes the document number and the customer name to `setMetaData`, using
     * an empty name when the document has no customer.
     */
    private void init(Integer docId) throws Exception
    {
        mDocumentId = docId;

        mDocument = Document.find(mDocumentId, DocumentContextType.TradeDocument);
        Validate.notNull(mDocument);

        String customerName = "";
        if (mDocument.getCustomer() != null)
            customerName = mDocument.getCustomer().getName();

        setMetaData(mDocument.getNumber(), customerName);
    }

    private void createPageHeader() throws Exception
    {
        // The company header, the issue date and the title block all share one section, in that
        // order.
        PrintSection printSection = new PrintSection(this, 1);
        addSection(printSection);
        createCompanyPageHeader(printSection, 3, false);
        createIssueDate(printSection);
        createTitle(printSection);
    }

    /**
     * Writes the title and the document number, then the recipient, address, delivery address,
     * invoice number, remarks and warehouse rows, each of which is added only when its data is
     * present.
     */
    private void createTitle(PrintSection printSection) throws Exception
    {
        PrintRow printRow = printSection.createRow();
        TextField.Builder textField = new TextField.Builder(printRow);
        textField.value(DOC_NUMBER_TEXT).widthChar(-1).alignText(2)
                .addFontOption(1).addFontOption(8);
        printRow.add(textField.build());
        printSection.createEmptyRow();

        printRow = printSection.createRow();
        textField = new TextField.Builder(printRow);
        textField.value(DOC_NUMBER_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(-1)
                .alignText(2).addFontOption(1)
                .addFontOption(8);
        printRow.add(textField.build());
        printSection.createEmptyRow();

        printRow = printSection.createRow();
        // This row and the other rows marked this way print only on the first page.
        printRow.setPrintOnlyOnFirstPage(true);
        Customer customer = Customer.find(mDocument.getCustomerId());
        DocumentType docType = DocumentType.getType(mDocument.getType());

        // The recipient block is skipped only when there is no customer and the type is `Mw`. For
        // example, an `Mw` document without a customer prints neither the recipient row nor the
        // address row, while any other type prints both, with empty values if needed.
        if(customer != null || !docType.equals(DocumentType.Mw))
        {
            String customerName = "";

            if (customer != null)
                customerName = customer.getFullName().replace("\r\n", " ");
            // Without COMPART, the label takes a 13-character column and the name starts at
            // character 13. With COMPART, the label, four spaces and the name form one full-width
            // field.
            if (!_isCompart)
            {
                textField = new TextField.Builder(printRow);
                textField.value(ODBIORCA_TEXT).widthChar(_isCompart ? -1 : 13)
                        .alignText(0).addFontOption(1).addFontOption(2);
                printRow.add(textField.build());

                textField = new TextField.Builder(printRow);
                textField.value(customerName).xPosChar(13).widthChar(-1).alignText(0);
                printRow.add(textField.build());
            }
            else
            {
                textField = new TextField.Builder(printRow);
                textField.value(ODBIORCA_TEXT + "    " + customerName).widthChar(_isCompart ? -1 : 13)
                        .alignText(0).addFontOption(1).addFontOption(2);
                printRow.add(textField.build());
            }

            printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);

            String customerAddress = "";

            if (customer != null)
            {
                String address = customer.getPostalCode() + " ";
                address = address + customer.getCity();
                address = address + ", ";

                // A street ending with a building number is joined with the locum number by "/"
                boolean isMatch = customer.getStreet().trim().matches("^.*\\d$") && customer.getLocumNumber() != null && !customer.getLocumNumber().isEmpty();
                // For example, street "Polna 12" with locum "4" gives "Polna 12/4", while street
                // "Polna" with locum "4" gives "Polna 4". A null locum adds nothing after the
                // separator.
                address = address + ((isMatch) ? customer.getStreet().trim() : customer.getStreet())
                        + ((isMatch) ? "/" : " ") + (customer.getLocumNumber() != null ? customer.getLocumNumber() : "");

                customerAddress = address;
            }

            textField = new TextField.Builder(printRow);
            textField.value(ADDRESS_TEXT).widthChar(13).alignText(0)
                    .addFontOption(1).addFontOption(2);
            printRow.add(textField.build());


            textField = new TextField.Builder(printRow);
            // On COMPART the value is limited to 67 characters of width; otherwise it runs to the
            // end of the line (-1).
            textField.value(customerAddress).xPosChar(13).widthChar(_isCompart ? 67 : -1).alignText(0);
            printRow.add(textField.build());
        }

        // A delivery address is printed when the document references one; a null street is treated
        // as an empty string before the same "/" joining rule is applied.
        Integer deliveryAddressId = mDocument.getDeliveryAddressId();
       if(deliveryAddressId != null)
        {
            DeliveryAddress deliveryAddress = DeliveryAddress.find(deliveryAddressId);
            String deliveryAdressText = deliveryAddress.getPostalCode() + " " + deliveryAddress.getCity() + ", ";
            String street = deliveryAddress.getStreet() == null ? "" : deliveryAddress.getStreet();
            boolean isMatch = street.trim().matches("^.*\\d$") && deliveryAddress.getLocumNumber() != null && !deliveryAddress.getLocumNumber().isEmpty();
            deliveryAdressText += ((isMatch) ? street.trim() : street)
                    + ((isMatch) ? "/" : " ") + (deliveryAddress.getLocumNumber() != null ? deliveryAddress.getLocumNumber() : "");

            printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);
            textField = new TextField.Builder(printRow);
            textField.value(DELIVERY_ADDRESS_TEXT).widthChar(15).alignText(0)
                    .addFontOption(1).addFontOption(2);
            printRow.add(textField.build());

            textField = new TextField.Builder(printRow);
            textField.value(deliveryAdressText).xPosChar(15).widthChar(_isCompart ? 67 : -1).alignText(0);
            printRow.add(textField.build());
        }

        // The source document number is printed under the invoice-number label only when it is
        // non-empty.
        if (mDocument.getSourceDocNumber() != null && mDocument.getSourceDocNumber().length() > 0)
        {
            printRow = printSection.createRow();
            textField = new TextField.Builder(printRow);
            textField.value(INVOICE_NUM_TEXT).widthChar(13).alignText(0)
                    .addFontOption(1).addFontOption(2);
            printRow.add(textField.build());

            textField = new TextField.Builder(printRow);
            textField.value(mDocument.getSourceDocNumber()).xPosChar(13).widthChar(-1).alignText(0);
            printRow.add(textField.build());
        }

        // Remarks need both the print option and non-empty text; they start at character 13 like
        // the other value fields.
        if(mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0)
        {
            printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);
            printRow.setFontDensity(3);
            textField = new TextField.Builder(printRow);
            textField.value(REMARKS_TEXT).widthChar(13).alignText(0)
                    .addFontOption(1).addFontOption(2);
            printRow.add(textField.build());

            textField = new TextField.Builder(printRow);
            textField.value(mDocument.getRemarks()).xPosChar(13).widthChar(_isCompart ? 67 : -1).alignText(0);
            printRow.add(textField.build());
        }

        // Only `Wz` documents get the warehouse row. The label is always printed for them, but the
        // name is added only when the document has a warehouse id and the lookup finds it.
        if(mDocument.getType() == DocumentType.Wz.getValue())
        {
            Warehouse warehouse = null;

            if (mDocument.getWarehouseId() != null)
                warehouse = Warehouse.find(mDocument.getWarehouseId());

            printRow = printSection.createRow();
            printRow.setFontDensity(3);
            textField = new TextField.Builder(printRow);
            textField.value(WAREHOUSE_TEXT).widthChar(27).alignText(0)
                    .addFontOption(1).addFontOption(2);
            printRow.add(textField.build());

            if (warehouse != null)
            {
                textField = new TextField.Builder(printRow);
                textField.value(warehouse.getName()).xPosChar(27).widthChar(_isCompart ? 67 : -1).alignText(0);
                printRow.add(textField.build());
            }
        }
    }

    private void createIssueDate(PrintSection printSection) throws Exception
    {
        PrintRow printRow = printSection.createRow();
        printRow.setFontDensity(3);
        printRow.addFontOption(1);
        // The issue date is formatted by `Conversion.DateToStr` and joined to the label with one
        // space.
        String tempString= ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
        TextField.Builder textField = new TextField.Builder(printRow);
        // COMPART uses alignment 2 at x position 10; other models use alignment 4 at position 0.
        textField.value(tempString).widthChar(-1)
                .alignText(_isCompart ? 2 : 4).xPosChar(_isCompart ? 10 : 0);
        printRow.add(textField.build());
        printSection.createEmptyRow();
    }

    private void createPrintHeader() throws Exception
    {
        // Keeping the section together prevents the column header from being split across a page
        // break.
        PrintSection printSection = new PrintSection(this, 3);
        printSection.setKeepTogether(true);
        addSection(printSection);
        createDetailsHeader(printSection);
    }

    /**
     * Draws a dash line, one row with the Lp, index and name headers, then two rows for the
     * remaining two-line headers, and a closing dash line. The column widths match those used for
     * detail rows in `printOneDetail`.
     */
    private void createDetailsHeader(PrintSection printSection) throws Exception
    {
        PrintRow printRow = printSection.createRow();
        HorizontalLine.Builder horizontalLine = new HorizontalLine.Builder(printRow);
        horizontalLine.value("-").widthChar(_isCompart ? 67 : -1);
        printRow.add(horizontalLine.build());
        String tempString;

        // The index header follows the index print mode; any mode other than trade or catalogue
        // gets the generic "Indeks" label.
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintTradeIndex:
                tempString = TRADE_INDEX_TEXT;
                break;
            case KPrintCatalogueIndex:
                tempString = CATALOG_INDEX_TEXT;
                break;
            default:
                tempString = DETAIL_INDEKS_TEXT;
                break;
        }

        // Each header is split at "\n" into two entries, and the loop below prints entry 0 on the
        // first row and entry 1 on the second.
        String[] dLpText = splitRows(DETAIL_LP_TEXT, "\n", 2);
        String[] dIndekstText = splitRows(tempString, "\n", 2);
        String[] dNazwaText = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] dCNCodeText = splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
        String[] dSWWKUText = splitRows(DETAIL_SWWKU_TEXT, "\n", 2);
        String[] dQuantityText = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] dMeasureUnitText = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] dBarcodeText = splitRows(DETAIL_BARCODE_TEXT, "\n", 2);

        String[] dVatText = splitRows(DETAIL_VAT_TEXT, "\n", 2);
        String[] dNetPriceText = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] dNetPriceWorthText = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] dGrossPriceText = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 2);
        String[] dGrossPriceWorthText = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        printRow = printSection.createRow();
        addTableColum(printRow, dLpText[0], 3, 0);
        addTableColum(printRow, dIndekstText[0], 17, 2 , "|");
        // The name column is 48 characters on COMPART and 58 otherwise, the same width used to
        // wrap product names.
        addTableColum(printRow, dNazwaText[0], _isCompart ? 48 : 58, 2, "|");

        for(int i = 0; i<2; i++)
        {
            printRow = printSection.createRow();

            // CN code takes precedence: if both CN and PKWiU printing are enabled, only the CN
            // column appears, matching the detail rows.
            if(mPrintOptions.isPrintCNCode())
                addTableColum(printRow, dCNCodeText[i], _isCompart ? 9 : 14, 2);
            else if(mPrintOptions.isPrintPKWiU())
                addTableColum(printRow, dSWWKUText[i], _isCompart ? 9 : 14, 2);

            addTableColum(printRow, dQuantityText[i], _isCompart ? 6 : 8, 2, "|");
            addTableColum(printRow, dMeasureUnitText[i], _isCompart ? 6 : 7, 2, "|");

            // The five price columns (VAT, net price, net worth, gross price, gross worth) appear
            // together or not at all.
            if(mPrintOptions.isPrintPrice())
            {
                addTableColum(printRow, dVatText[i], 2, 2, "|");
                addTableColum(printRow, dNetPriceText[i], _isCompart ? 8 : 10, 2,"|");
                addTableColum(printRow, dNetPriceWorthText[i], _isCompart ?  9 : 11, 2,"|");
                addTableColum(printRow, dGrossPriceText[i], _isCompart ? 8 : 10, 2,"|");
                addTableColum(printRow, dGrossPriceWorthText[i], _isCompart ?  9 : 11, 2,"|");
            }

            // The barcode column is last, so its width is whatever remains after the optional
            // columns before it.
            if(mPrintOptions.isPrintBarcode())
                addTableColum(printRow, dBarcodeText[i], _isCompart ? 16 : 20, 2);
        }

        printRow = printSection.createRow();
        horizontalLine = new HorizontalLine.Builder(printRow);
        horizontalLine.value("-").widthChar(_isCompart ? 67 : -1);
        printRow.add(horizontalLine.build());
    }

    private void createPrintBody() throws Exception
    {
        PrintSection printSection = new PrintSection(this, 4);
        // Reprints the table header from the preceding section whenever the details continue on a
        // new page.
        printSection.setPrintHeaderOnNewPage(true);
        addSection(printSection);
        createDetailPositions(printSection);
    }

    private void createDetailPositions(PrintSection printSection) throws Exception
    {
        // Details are printed in list order; each product is reached through its product-warehouse
        // link.
        for(DocumentDetail details : mDocument.getDocumentDetailsList())
        {
            printOneDetail(printSection, details, details.getProductWarehouse().getProduct());
        }
    }

    private void printOneDetail(PrintSection printSection, DocumentDetail details, Product product) throws Exception
    {
        // The display name may be extended by `getName2` with a separating space, then wrapped
        // into lines no wider than the name column.
        String dNameText = product.getFullNameWithParameterCheck();
        PrintRow printRow;

        if (mPrintOptions.isPrintProductName2())
        {
            if (product.getName2() != null && product.getName2().length() > 0)
                dNameText += (" " + product.getName2());
        }

        List<String> stringList = new ArrayList<>();
        textToRows(stringList, dNameText, _isCompart ? 48 : 58, 0);

        String catalogIndex = "";
        // In trade or catalogue mode, the matching index is cut to 17 characters to fit the index
        // column; any other mode leaves the index cell empty.
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintTradeIndex:
                catalogIndex = substring(product.getTradeIndex(), 0, 17);
                break;
            case KPrintCatalogueIndex:
                catalogIndex = substring(product.getCatalogIndex(), 0, 17);
                break;
        }

        // Detail remarks, with line breaks turned into spaces, are wrapped into the same list
        // after the name lines, so they print in the name column below the name.
        if(mPrintOptions.isPrintDetailRemarks())
        {
            if(details.getRemarks() != null && details.getRemarks().length()>0)
            textToRows(stringList, details.getRemarks().replace("\r\n", " ").replace("\n", " "), _isCompart ? 48 : 58, 0);
        }

        // The stored quantity is divided by the conversion rate before rounding. For example,
        // quantity 12 with conversion rate 4 gives 3 in the document's unit. A zero rate makes
        // `BigDecimal.divide` throw `ArithmeticException`.
        String quantityString = DocumentMath.roundToText(details.getQuantity().divide(details.getConversionRate(), MathContext.DECIMAL128), poPrzecinku);
        quantityString = Conversion.trimTrailingZeros(quantityString);

        // Adds the printed text rather than the raw quotient, so rounding differences never make
        // the total disagree with the rows.
        mTotalQuantity = mTotalQuantity.add(new BigDecimal(quantityString, MathContext.DECIMAL64));
        MeasureUnit measureUnit = MeasureUnit.find(details.getUnitId());

        // The first row carries the ordinal, the index and the first name line; the following rows
        // repeat only the name column with blank ordinal and index cells.
        printRow = printSection.createRow();
        addTableColum(printRow, String.valueOf(mLp), 3, 4);
        addTableColum(printRow, catalogIndex, 17, 0," ");
        addTableColum(printRow, stringList.get(0), _isCompart ? 48 : 58, 0 , " ");

        if (stringList.size() > 1)
        {
            for (int i = 1; i < stringList.size(); i++)
            {
                printRow = printSection.createRow();
                addTableColum(printRow, "", 3, 4);
                addTableColum(printRow, "", 17, 0, " ");
                addTableColum(printRow, stringList.get(i), _isCompart ? 48 : 58, 0 , " ");
            }
        }

        // On non-COMPART models the code columns, quantity, unit, prices and barcode go on a new
        // row. On COMPART they are appended to the last name row.
        if(!_isCompart)
            printRow = printSection.createRow();

        if(mPrintOptions.isPrintCNCode())
            addTableColum(printRow, product.getCN_Code(), _isCompart ? 9 : 14, 4);
        else
        if(mPrintOptions.isPrintPKWiU())
            addTableColum(printRow, product.getSWWKU(), _isCompart ? 9 : 14, 4);

        addTableColum(printRow, quantityString, _isCompart ? 6 : 8,
                4, " ");

        addTableColum(printRow, measureUnit.getName(), _isCompart ? 6 : 7, 0 , " ");

        if(mPrintOptions.isPrintPrice())
        {
            // Prices and worths use the values after all discounts, each formatted by
            // `ValueFormatter` with the "C" format.
            addTableColum(printRow, details.getTaxCode(), 2, 4,  " ");
            addTableColum(printRow, ValueFormatter.getStringValue(details.getNetPriceAllDiscounts(), "C"), _isCompart ? 8 : 10,
                    4, " ");

            addTableColum(printRow, ValueFormatter.getStringValue(details.getWorthNetAllDiscounts(), "C"), _isCompart ?  9 : 11,
                    4, " " );

            addTableColum(printRow, ValueFormatter.getStringValue(details.getGrossPriceAllDiscounts(), "C"), _isCompart ? 8 : 10,
                    4, " ");

            addTableColum(printRow, ValueFormatter.getStringValue(details.getWorthGrossAllDiscounts(), "C"),  _isCompart ?  9 : 11,
                    4, " ");
        }

        if(mPrintOptions.isPrintBarcode())
        {
            String dd = product.getBarCode();
            // Only the first of several ";"-separated barcodes is printed. For example, "590123;
            // 590456" prints as "590123".
            addTableColum(printRow, dd.split(";")[0].trim(), _isCompart ? 16 : 20, 0, " ");
        }

        // Incremented after all rows of this detail are built, so continuation rows keep the blank
        // ordinal cell.
        mLp++;
    }

    private void createPrintSummary() throws Exception
    {
        PrintSection printSection = new PrintSection(this, 5);
        // The totals and signature block are kept together on one page.
        printSection.setKeepTogether(true);
        addSection(printSection);
        createSummary(printSection);
    }

    /**
     * Adds the company footer, then as many trailing empty lines as the print options request;
     * zero adds none.
     */
    private void createPrintSummary1() throws Exception
    {
        PrintSection printSection = new PrintSection(this, 5);
        addSection(printSection);
        createCompanyPrintFooter(printSection, 3, false);
        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++)
            addEmptyLineToEnd(printSection);
    }

    /**
     * Draws a dash line and a totals row, then another line and two rows of signature placeholders
     * with captions.
     */
    private void createSummary(PrintSection printSection) throws Exception
    {
        PrintRow printRow = printSection.createRow();
        HorizontalLine.Builder horizontalLine = new HorizontalLine.Builder(printRow);
        horizontalLine.value("-").widthChar(_isCompart ? 67 : -1);
        printRow.add(horizontalLine.build());

        // The total is rounded and trimmed the same way as each row's quantity.
        String quantityString = Conversion.trimTrailingZeros(DocumentMath.roundToText(mTotalQuantity, poPrzecinku));
        printRow = printSection.createRow();
        printRow.setFontOptions(1);

        // With prices shown, the row holds total quantity, a spacer, net worth, a spacer and gross
        // worth. The widths add to 56 on COMPART and 80 otherwise. The worth values come from the
        // document itself, not from summing the rows.
        if(mPrintOptions.isPrintPrice())
        {
            addTableColum(printRow, quantityString, _isCompart ? 8 : 23, 4);
            addTableColum(printRow, "", _isCompart ?  20 : 23, 4);
            addTableColum(printRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), _isCompart ? 9 : 11, 4);
            addTableColum(printRow, "", _isCompart ? 10 : 12, 4);
            addTableColum(printRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), _isCompart ? 9 : 11, 4);
        }
        else
        {
            addTableColum(printRow, quantityString, _isCompart ? 8 : 23, 4);
        }

        printRow = printSection.createRow();
        printRow.setFontDensity(3);
        // Builds a second line from the same builder, so it matches the first line's width
        // setting.
        printRow.add(horizontalLine.build());

        printSection.createEmptyRow();
        printSection.createEmptyRow();

        // Each signature row holds two dotted placeholders; the caption row below labels them
        // ("Wystawił"/"Zatwierdził", then "Wydał"/"Odebrał").
        printRow = printSection.createRow();
        addTableColum(printRow, "..............................", _isCompart ? 35 : 40, 2);
        addTableColum(printRow, "..............................", _isCompart ? 35 : 40, 2);

        printRow = printSection.createRow();
        printRow.setFontOptions(2);
        addTableColum(printRow, WYSTAWIL_TEXT, _isCompart ? 35 : 40, 2);
        addTableColum(printRow, ZATW_TEXT, _isCompart ? 35 : 40, 2);
        printSection.createEmptyRow();
        printSection.createEmptyRow();

        printRow = printSection.createRow();
        addTableColum(printRow, "..............................", _isCompart ? 35 : 40, 2);
        addTableColum(printRow, "..............................", _isCompart ? 35 : 40, 2);

        printRow = printSection.createRow();
        printRow.setFontOptions(2);
        addTableColum(printRow, WYDAL_TEXT, _isCompart ? 35 : 40, 2);
        addTableColum(printRow, ODEBRAL_TEXT, _isCompart ? 35 : 40, 2);
    }
}
