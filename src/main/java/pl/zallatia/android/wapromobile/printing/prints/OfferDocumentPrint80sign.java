/*
 * Lays out an offer document for a thermal printer as a series of print sections, ending with a
 * block for the person who drew up the offer. create() loads the document through init(), reads
 * the configured thermal printer model and then appends sections in print order: the company
 * header with date, number and customer, the table heading, one entry per detail line, the totals,
 * the remarks, the signature block and the company footer. mDocument and _isCompart are shared by
 * every section builder, so both must be set before any builder runs. The column widths used in
 * the table heading, the detail rows and the totals row are chosen by the same option tests so
 * that the columns stay aligned.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOfferDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.preferences.PrinterConfigurationPref;

/**
 * Print layout for one offer, built by calling create() with a document id after construction.
 */
public class OfferDocumentPrint80sign extends PrintBase
{
    /**
     * The same options object passed to the base class, kept under its offer-specific type for the
     * offer flags.
     */
    private final PrintOptionsOfferDoc mPrintOptions;
    /**
     * Loaded by init() and read by every section builder, so it is only valid after create() has
     * started.
     */
    private DocumentOrderBL mDocument;
    /**
     * True when the configured thermal printer model equals the Compart model; it switches many
     * columns and positions to narrower values.
     */
    private boolean _isCompart;

    private static final String OFERTA_TEXT               = "Oferta nr: ";
    private static final String FOR_TEXT                  = "Dla:";
    private static final String ADDRESS_TEXT              = "Adres:";
    private static final String PESEL_TEXT                = "PESEL:";
    private static final String NIP_TEXT                  = "NIP:";
    private static final String ISSUE_DATE_TEXT           = "Dnia:";
    private static final String DETAIL_ROWINDEX_TEXT      = "Lp";
    private static final String CATALOG_INDEX_TEXT        = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT          = "Indeks handlowy";
    private static final String DETAIL_PRODUCT_NAME_TEXT  = "Nazwa towaru lub usługi";
    /**
     * A "\n" in a heading label splits it over two heading lines; splitRows in
     * createDetailsTableHeader cuts each label at that character.
     */
    private static final String DETAIL_CN_CODE_TEXT       = "Kod\nCN";
    private static final String DETAIL_PKWIU_TEXT         = "Kod\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT      = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT  = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT     = "Cena netto\nbez rabatu";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT     = "Cena jedn.\nnetto";
    private static final String DETAIL_DISCOUNT_TEXT      = "Rabat\n%";
    private static final String DETAIL_WORTH_NET_TEXT     = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT   = "Wartość\nbrutto";
    private static final String SUM_WORTH_TEXT            = "RAZEM:";
    private static final String SIGNATURE_TITLE_STRING    = "Ofertę sporządził:";
    private static final String EMPTY_STRING              = "";

    /**
     * The cast throws ClassCastException unless the options are PrintOptionsOfferDoc, so this
     * class accepts only offer print options.
     */
    public OfferDocumentPrint80sign(PrintOptionsBase printOptions)
    {
        super(printOptions);

        mPrintOptions = (PrintOptionsOfferDoc) printOptions;
    }

    @Override
    public void create(Integer documentId) throws Exception
    {
        init(documentId);

        PrinterConfigurationPref printerConfigPref = new PrinterConfigurationPref(mPrintOptions.getContext(), false);

        // The model is kept in the base-class field and also in a local copy that drives the
        // Compart test; UNKNOWN is the default when no model is configured.
        this._printerThermalModelType = printerConfigPref.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());

        int modelPrinter = printerConfigPref.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());

        this._isCompart = (modelPrinter == ThermalPrinterModelType.COMPART.getValue());

        this.setFontDensity(3);

        // Sections are added in this order and print in it, so moving a call moves that block on
        // the printout.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
        createPageFooter();
    }


    /**
     * Looks the id up in the order-document context and casts the result to DocumentOrderBL;
     * Validate.notNull checks the lookup before the customer name is read for the print metadata.
     */
    private void init(Integer documentId) throws Exception
    {
        mDocumentId = documentId;
        mDocument = (DocumentOrderBL) Document.find(documentId, DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);

        String customer = mDocument.getCustomer().getName();
        setMetaData(mDocument.getNumber(), customer);
    }

    private void createPageHeader() throws Exception
    {
        //1 Nagłówek
        PrintSection section = new PrintSection(this, 1);
        // Keeping the section together stops the header block from being split across pages.
        section.setKeepTogether(true);
        addSection(section);

        createCompanyPageHeader(section, 3,false);

        // Date, offer number and customer rows follow the company header inside the same
        // kept-together section.
        createIssueDate(section);
        createOrderNumber(section);
        createOrdererSupplier(section);
    }

    private void createPrintHeader() throws Exception
    {
        //3 Nagłówek
        PrintSection section = new PrintSection(this, 3);
        section.setKeepTogether(true);
        addSection(section);

        createDetailsTableHeader(section);
    }

    private void createPrintBody() throws Exception
    {
        //4 Ciało
        PrintSection section = new PrintSection(this, 4);
        // The body is not kept together, because a long list of detail lines has to be able to run
        // over several pages; this flag is the one set on it instead.
        section.setPrintHeaderOnNewPage(true);
        addSection(section);
        createDetailsTableRows(section);
    }

    private void createPrintFooter() throws Exception
    {
        //5 Podsumowanie
        PrintSection section = new PrintSection(this, 5);
        section.setKeepTogether(true);
        addSection(section);
        createDetailsTableSummary(section);
    }

    private void createPrintFooter1() throws Exception
    {
        //5 Podsumowanie
        PrintSection section = new PrintSection(this, 5);
        // Remarks get a section of their own without keep-together, so a long remark can break
        // across pages.
        addSection(section);
        createDocumentRemarks(section);
    }

    private void createPrintFooter2() throws Exception
    {
        //5 Podsumowanie
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createSignatures(section);
    }

    private void createPrintFooter3() throws Exception
    {
        //5 Podsumowanie
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        // The company footer is followed by the number of blank lines the options ask for; a count
        // of zero or less adds none.
        createCompanyPrintFooter(section,3,false);

        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++)
            addEmptyLineToEnd(section);
    }

    private void createIssueDate(PrintSection printSection) throws Exception
    {
        // The date row uses font density 1, centre-style alignment code 2 and x position 15 on
        // Compart, and density 3, alignment 4 and x position 0 on other printers.
        PrintRow row = printSection.createRow();
        if(_isCompart){
            row.setFontDensity(1);
        }else{
            row.setFontDensity(3);
        }
        row.addFontOption(1);
        String issueDate = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());


        TextField.Builder textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder
                .value(issueDate)
                .widthChar(-1)
                .alignText(_isCompart ? 2 : 4)
                .xPosChar(_isCompart ? 15 : 0);
        row.add(textFieldBuilder.build());

        // An empty row separates the date from the offer number.
        printSection.createEmptyRow();
    }

    private void createOrderNumber(PrintSection printSection) throws Exception
    {
        PrintRow row = printSection.createRow();
        TextField.Builder textFieldBuilder = new TextField.Builder(row);
        // The offer label is joined with the document number; on Compart the field is fixed at 67
        // characters with alignment 0, elsewhere width -1 with alignment 2.
        String orderNumber = OFERTA_TEXT + mDocument.getNumber();
        textFieldBuilder
                .value(orderNumber)
                .widthChar(_isCompart ? 67 : -1)
                .alignText(_isCompart ? 0 : 2)
                .addFontOption(1).addFontOption(8);
        row.add(textFieldBuilder.build());
        printSection.createEmptyRow();
    }

    /**
     * Prints three first-page-only rows: recipient name, address and tax identifier, each a
     * 13-character bold-style label followed by its value.
     */
    private void createOrdererSupplier(PrintSection printSection) throws Exception
    {
        Customer customer = mDocument.getCustomer();

        {
            PrintRow row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            TextField.Builder textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(FOR_TEXT)
                    .widthChar(13)
                    .addFontOption(1).addFontOption(2);
            row.add(textFieldBuilder.build());

            String name = customer.getFullName();
            // Line breaks in the full name are replaced by spaces so the name stays on one printed
            // row, and then it is cut to 67 characters to fit the value column.
            String nameNoLength = name.replace("\r\n", " ");
            int width = 67;
            String subName = substring(nameNoLength, 0, width);
            TextField.Builder textFieldBuilder1 = new TextField.Builder(row);
            textFieldBuilder1
                    .value(subName)
                    .widthChar(width);

            row.add(textFieldBuilder1.build());
        }
        {
            PrintRow row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            TextField.Builder textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(ADDRESS_TEXT)
                    .widthChar(13)
                    .addFontOption(1).addFontOption(2);
            row.add(textFieldBuilder.build());

            // Missing address parts become empty strings so the concatenation never contains the
            // text "null".
            String street = customer.getStreet() == null ? "" : customer.getStreet();
            String locumNumber = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
            String postCode = customer.getPostalCode() == null ? "" : customer.getPostalCode();
            String city = customer.getCity() == null ? "" : customer.getCity();

            // Parts are joined as postcode, city, comma, street and unit number; with all four
            // parts missing the result is " ,  ".
            String address = postCode + " " + city + ", " + street + " " + locumNumber;

            TextField.Builder textFieldBuilder1 = new TextField.Builder(row);
            textFieldBuilder1
                    .value(address)
                    .widthChar(67);
            row.add(textFieldBuilder1.build());
        }
        {
            PrintRow row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);

            String label;
            String value;
            // A tax-payer flag of exactly 1 prints the NIP; every other value prints the PESEL
            // under its own label.
            if (customer.getTaxPayer() == 1) {
                value = customer.getNip();
                label = NIP_TEXT;
            } else {
                value = customer.getPesel();
                label = PESEL_TEXT;
            }

            TextField.Builder textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(label)
                    .widthChar(13)
                    .addFontOption(1).addFontOption(2);
            row.add(textFieldBuilder.build());

            TextField.Builder valueBuilder = new TextField.Builder(row);
            valueBuilder
                    .value(value)
                    .widthChar(25);
            row.add(valueBuilder.build());



        }
            // The trailing empty row closes the customer block before the table heading section.
            printSection.createEmptyRow(true);
        }

    /**
     * Builds the table heading: a dashed line, one row with the number, index and product name
     * headings, two rows with the numeric column headings and a closing dashed line.
     */
    private void createDetailsTableHeader(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();

        {
            HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
            horizontalLineBuilder
                    .value("-")
                    .widthChar(_isCompart ? 67 : -1);

            row.add(horizontalLineBuilder.build());
        }

        boolean separateIndexColumn = false;
        String headerIndex = EMPTY_STRING;

        // Catalogue or trade index mode adds a 17-character index column; any other mode sets
        // separateIndexColumn, which here means that no index column is printed.
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex :
                headerIndex = CATALOG_INDEX_TEXT;
                break;

            case KPrintTradeIndex :
                headerIndex = TRADE_INDEX_TEXT;
                break;

            default :
                separateIndexColumn = true;
                break;
        }


        // The two-line loop below reads elements 0 and 1 of each array, so every label is split
        // into two lines.
        String[] rowNumberRows   = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 2);
        String[] indexRows       = splitRows(headerIndex, "\n", 2);
        String[] productNameRows = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] cnCodeRows      = splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
        String[] pKWiUCodeRows   = splitRows(DETAIL_PKWIU_TEXT, "\n", 2);
        String[] quantityRows    = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] measureUnitRows = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] netPriceRows    = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] discountRows    = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 2);
        String[] netPriceDiscountRows = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 2);
        String[] worthNetRows    = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] worthGrossRows  = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        // Without the index column the product name takes its 17 characters plus one more, so 58
        // becomes 76; createDetailRow uses the same pair of widths.
        int productWidth = (separateIndexColumn) ? 76 : 58;
        row = section.createRow();
        addTableColum(row, rowNumberRows[0],    3, 0);

        if (!separateIndexColumn)
            addTableColum(row, indexRows[0],     17, 2,"|");

        addTableColum(row, productNameRows[0], productWidth,2,"|");

        // Each pass prints one line of the two-line numeric headings; the widths here must equal
        // those used in createDetailRow and the totals row.
        for (int i = 0; i < 2; i++) {
            row = section.createRow();

            // Compart narrows quantity from 10 to 6 and unit from 7 to 5, which is the 6
            // characters the totals label loses on that printer.
            addTableColum(row, quantityRows[i],    _isCompart ? 6 : 10,  2);
            addTableColum(row, measureUnitRows[i], _isCompart ? 5  : 7,  2,"|");

            // The CN code takes precedence, so at most one code column is printed; it is 10 wide
            // when both prices and discount are printed or on Compart, and 14 otherwise.
            if (mPrintOptions.isPrintCNCode()){
                addTableColum(row, cnCodeRows[i], (mPrintOptions.isPrintPrices() && mPrintOptions.isPrintDiscount()) || _isCompart ? 10  : 14, 2,"|");
            }
            else if (mPrintOptions.isPrintPKWiU())
                addTableColum(row, pKWiUCodeRows[i],(mPrintOptions.isPrintPrices() && mPrintOptions.isPrintDiscount()) || _isCompart ? 10  : 14, 2,"|");


            // Price columns appear only with prices enabled: net price 10, optional discount 6,
            // net price after discount 10, then net and gross value at 10 each when a code column
            // is shown or on Compart, else 12.
            if (mPrintOptions.isPrintPrices()) {

                addTableColum(row, netPriceRows[i], 10, 2,"|");

                if (mPrintOptions.isPrintDiscount()){
                    addTableColum(row, discountRows[i], 6, 2,"|");
                }

                addTableColum(row, netPriceDiscountRows[i], 10, 2,"|");

                addTableColum(row, worthNetRows[i],   ((mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() || _isCompart) ?  10:  12), 2,"|");
                addTableColum(row, worthGrossRows[i], (mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() || _isCompart) ?  10:  12, 2,"|");
            }


        }


        {
            row = section.createRow();
            HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
            horizontalLineBuilder
                    .value("-")
                    .widthChar(_isCompart ? 67 : -1);

            row.add(horizontalLineBuilder.build());
        }

    }

    /**
     * Adds the printed rows for each detail line in list order, then a dashed line closing the
     * table body.
     */
    private void createDetailsTableRows(PrintSection printSection) throws Exception
    {
        List<DocumentDetail> detailsList = mDocument.getDocumentDetailsList();
        for (DocumentDetail detail : detailsList)
            createDetailRow(printSection, detail);
        PrintRow row = printSection.createRow();
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
        horizontalLineBuilder
                .value("-")
                .widthChar(_isCompart ? 67 : -1);

        row.add(horizontalLineBuilder.build());
    }

    /**
     * Each detail line prints as a first row with the position, index and the first line of the
     * product text, then extra rows for wrapped text, then one row with the quantity, unit, code
     * and price values.
     */
    private void createDetailRow(PrintSection printSection, DocumentDetail detail) throws Exception
    {
        // The quantity precision is read from the parameters for each detail line and used only
        // when rounding the quantity.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        Product product = detail.getProductWarehouse().getProduct();

        {
            PrintRow row = printSection.createRow();
            addTableColum(row, detail.getDocumentPos().intValue(), 3, 4,"");

            String index = EMPTY_STRING;
            boolean hideIndex = false;
            switch (mPrintOptions.getIndexPrintMode())
            {
                case KPrintCatalogueIndex :
                    // The chosen index is cut to 17 characters to fit its column, and the switch
                    // mirrors the one in the heading so the columns line up.
                    index = substring(product.getCatalogIndex(), 0, 17);
                    break;

                case KPrintTradeIndex :
                    index = substring(product.getTradeIndex(), 0, 17);
                    break;

                default :
                    hideIndex = true;
                    break;
            }

            if (!hideIndex)
                addTableColum(row, index, 17, 0," ");

            int productWidth = (hideIndex) ? 76 : 58;
            String productName = product.getFullNameWithParameterCheck();

            // The second product name is appended after a space only when the option is on and the
            // name is present.
            if (mPrintOptions.isPrintProductName2())
            {
                String productName2 = product.getName2();

                if (productName2 != null)
                    productName += " " + productName2;
            }

            List<String> rows = new ArrayList<>();
            // Product text is wrapped into lines no wider than the product column, and flattened
            // detail remarks are wrapped into the same list right after it.
            textToRows(rows, productName, productWidth, 0);

            if (mPrintOptions.isPrintDetailRemarks())
            {
                String remark = detail.getRemarks();
                if (remark != null)
                {
                    remark = remark.replace("\r\n", " ").replace("\n", " ");
                    textToRows(rows, remark, productWidth, 0);
                }
            }

            // The first wrapped line shares the row with the position and index; later lines go
            // into rows whose position and index cells are blank, keeping the text under its
            // column.
            addTableColum(row, rows.get(0), productWidth, 0," ");

            if (rows.size() > 1)
            {
                for (int i = 1; i < rows.size(); i++)
                {
                    String productRow = rows.get(i);
                    row = printSection.createRow();
                    addTableColum(row, EMPTY_STRING,   3,            4);
                    if (!hideIndex)
                        addTableColum(row, EMPTY_STRING, 17,         0," ");
                    addTableColum(row, productRow,     productWidth, 0," ");
                }
            }

            row = printSection.createRow();

            //Ilość
            BigDecimal quantity = detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128);
            // The quotient is rounded to the configured number of decimal places and then passed
            // through trimTrailingZeros before printing.
            String quantityText = DocumentMath.roundToText(quantity, quantityDecPlaces.intValue());
            quantityText = Conversion.trimTrailingZeros(quantityText);
            addTableColum(row, quantityText, _isCompart ? 6 : 10, 4);

            //Jednostka miary
            MeasureUnit unit = MeasureUnit.find(detail.getUnitId());
            addTableColum(row, unit.getName(), _isCompart ? 5 : 7, 0," ");

            //Kod CN lub PKWiU
            if (mPrintOptions.isPrintCNCode()){
                String value = product.getCN_Code();
                addTableColum(row, value, (mPrintOptions.isPrintPrices() && mPrintOptions.isPrintDiscount()) || _isCompart ? 10  : 14, 4);}
            else if (mPrintOptions.isPrintPKWiU())
            {
                String value = product.getPKWIU();
                addTableColum(row, value, (mPrintOptions.isPrintPrices() && mPrintOptions.isPrintDiscount()) || _isCompart ? 10  : 14, 4);
            }

            if (mPrintOptions.isPrintPrices())
            {
                //Cena netto
                BigDecimal netPrice = detail.getNetPrice();
                String netPriceText = ValueFormatter.getStringValue(netPrice, "C");
                addTableColum(row, netPriceText, 10, 4," ");

                if (mPrintOptions.isPrintDiscount()) {
                    //Rabat %
                    BigDecimal discount = detail.getDiscountTotal();
                    // A missing discount is printed as zero rather than left blank.
                    String discountText = ValueFormatter.getStringValue(discount == null ? BigDecimal.ZERO : discount, "C");
                    addTableColum(row, discountText, 6, 4," ");
                }

                //Cena netto po rabacie
                BigDecimal netPriceAfterDiscount = detail.getNetPriceAllDiscounts();
                String netPriceAfterDiscountText = ValueFormatter.getStringValue(netPriceAfterDiscount, "C");
                addTableColum(row, netPriceAfterDiscountText, 10, 4," ");

                //Wartość netto
                BigDecimal worthNet = detail.getWorthNetAllDiscounts();
                String worthNetText = ValueFormatter.getStringValue(worthNet, "C");
                // Net and gross values use the same 10 or 12 width test as their headings.
                addTableColum(row, worthNetText, (mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() || _isCompart) ?  10:  12, 4," ");

                //Wartość brutto
                BigDecimal worthGross = detail.getWorthGrossAllDiscounts();
                String worthGrossText = ValueFormatter.getStringValue(worthGross, "C");
                addTableColum(row, worthGrossText, (mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() || _isCompart) ?  10:  12, 4," ");
            }
        }
    }

    /**
     * Prints the totals row and a dashed line only when prices are printed; otherwise the section
     * stays empty.
     */
    private void createDetailsTableSummary(PrintSection printSection) throws Exception
    {
        if (mPrintOptions.isPrintPrices())
        {
            PrintRow row = printSection.createRow();
            // The label spans the columns before the value columns: it grows from 40 to 47 when the
            // discount column is printed, narrows on Compart and widens by the CN/PKWiU column.
            int columnWidth = mPrintOptions.isPrintDiscount() ? 47 : 40;
            if (_isCompart)
                columnWidth -= 6;
            // The code-column width test leaves out isPrintPrices because this code runs only when
            // prices are printed, so it matches the heading's test. For example, Compart with
            // discount and CN code gives 47 - 6 + 10 + 1 = 52.
            if (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())
                columnWidth += (mPrintOptions.isPrintDiscount() || _isCompart ? 10 : 14) + 1;
            // The totals use the same width as the net and gross value columns above them, so they
            // line up with those columns.
            int worthWidth = (mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() || _isCompart) ? 10 : 12;
            row.addFontOption(1);
            addTableColum(row, SUM_WORTH_TEXT, columnWidth, 4,"");

            {
                // Totals are taken from the document's own net and gross values, not summed from
                // the printed lines.
                BigDecimal worthNet = mDocument.getWorthNet();
                String worthNetText = ValueFormatter.getStringValue(worthNet, "C");
                addTableColum(row, worthNetText, worthWidth, 4," ");
            }

            {
                BigDecimal worthGross = mDocument.getWorthGross();
                String worthGrossText = ValueFormatter.getStringValue(worthGross, "C");
                addTableColum(row, worthGrossText, worthWidth, 4," ");
            }

            row = printSection.createRow();

            HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
            horizontalLineBuilder
                    .value("-")
                    .widthChar(_isCompart ? 67 : -1);

            row.add(horizontalLineBuilder.build());
        }
    }

    /**
     * Prints the document remarks one printed row per line, only when the option is on and remarks
     * exist.
     */
    private void createDocumentRemarks(PrintSection printSection) throws Exception
    {
        if (mPrintOptions.isDocumentRemarks())
        {
            if (mDocument.getRemarks() != null) {
                // Carriage returns are removed before splitting on line feeds, so CRLF and LF text
                // give the same lines; String.split drops trailing empty lines.
                String remark = mDocument.getRemarks().replace("\r", "");
                String[] remarks = remark.split("\n");

                for (String text : remarks)
                {
                    PrintRow row = printSection.createRow();
                    TextField.Builder textFieldBuilder = new TextField.Builder(row);
                    textFieldBuilder
                            .value(text);
                    row.add(textFieldBuilder.build());
                }
            }
        }
    }

    /**
     * Builds a two-column signature table with column weights 66 and 34, kept together so the
     * label and the name are not separated by a page break.
     */
    private void createSignatures(PrintSection printSection) throws Exception
    {
        PrintRow row = printSection.createRow();
        PrintTable.Builder printTableBuilder = new PrintTable.Builder(row);
        printTableBuilder
                .columnsCount(2)
                .columsWidths(new float[] {66, 34})
                .keepTogether(true);
        PrintTable printTable = printTableBuilder.build();
        row.add(printTable);

        // Two rows added without content leave blank space above the signature label.
        printTable.createRow(printSection);
        printTable.createRow(printSection);

        {
            row = printTable.createRow(printSection);
            // Each content row starts with an empty 35-wide cell so the label and the user name
            // print in the right part of the table.
            addTableColum(row, EMPTY_STRING, 35, 0, null, 2);
            addTableColum(row, SIGNATURE_TITLE_STRING, 45, 2, null, 2, 35);
        }

        {
            row = printTable.createRow(printSection);
            addTableColum(row, EMPTY_STRING, 35, 0, null,2);
            // The name printed under the label is the current application user's name text.
            addTableColum(row, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, 2, null, 2, 35);
        }
    }

    private void createPageFooter()
    {

    }

}
