/*
 * Builds the print layout of a pro forma invoice for an order document, with column widths and
 * positions that change when the configured thermal printer is a Compart model. create loads the
 * order through init, reads the printer model into _isCompart, then adds sections in a fixed
 * sequence: company header with date, title and seller/buyer/payer block; the detail table
 * captions; one group of rows per detail; the value summary; the tax-rate table; amount to pay
 * with signatures; and remarks with the company footer. mDocument, mPriceForm and _isCompart are
 * shared by every builder method and must be set before any of them runs.
 */
package pl.zallatia.android.wapromobile.printing.prints;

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
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.printing.AmountToWords;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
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
 * Each call to create loads the document again into the same fields and adds a new set of sections
 * through addSection.
 */
public class ProformaInvoiceDocumentPrint80sign extends PrintBase {
    /**
     * Order document loaded by init; every section builder reads its totals, customers, details
     * and remarks from it.
     */
    private DocumentOrderBL mDocument;
    /**
     * Price form of the document, resolved in init; KNetto selects net prices and net captions in
     * the detail table, and any other value selects the gross ones.
     */
    private PriceForm mPriceForm;
    /**
     * Same object as the base-class options, cast once so the trade-document switches (CN/PKWiU,
     * discount, remarks, index mode) can be read.
     */
    private final PrintOptionsTradeDoc mPrintOptions;
    /**
     * Followed by a space and the order number; its 28 characters determine when the Compart line
     * break in createInvoiceNumber applies.
     */
    private static final String INOVICE_NUMBER_TEXT = "Faktura PRO Forma wg zam. nr";
    private static final String ORIGINAL_COPY_TEXT = "ORYGINA\u0141 / KOPIA";
    private static final String SELLER_TEXT = "Sprzedawca/podatnik";
    private static final String RECIPIENT_TEXT = "Odbiorca";
    private static final String SUM_WORTH_TEXT = "RAZEM:";
    private static final String TOTAL_TEXT = "OG\u00d3\u0141EM:";
    /**
     * Printed in the tax-rate column of the tax total row, where no single rate applies.
     */
    private static final String NULL_TAX_TEXT = "XX";
    private static final String TO_PAY_TEXT = "DO ZAP\u0141ATY:";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTA\u0141O DO ZAP\u0141ATY:";
    private static final String PAID_BY_CASH_TEXT = "ZAP\u0141ACONO GOT\u00d3WK\u0104";
    private static final String IN_WORDS_TEXT = "S\u0142ownie:";
    private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis i piecz\u0119\u0107 os. upowa\u017cnionej";
    private static final String RECIPIENT_SIGNATURE_TEXT2 = "do wystawienia faktury";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String BANK_TEXT = "Bank";
    private static final String BANK_ACCOUNT_TEXT = "Nr konta";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String RECIPIENT_PAYER_TEXT = "Nabywca";

    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub us\u0142ugi";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    /**
     * Detail captions mark header lines with \n; createDetailsTableHeader splits them with
     * splitRows and prints one part per header row.
     */
    private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
    private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilo\u015b\u0107";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(z\u0142)";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(z\u0142)";
    private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
    private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(z\u0142)";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(z\u0142)";
    private static final String DETAIL_WORTH_NET_TEXT = "Warto\u015b\u0107\nnetto\n(z\u0142)";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Warto\u015b\u0107\nbrutto\n(z\u0142)";
    private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(z\u0142)";
    private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";
    /** Katalog indexes **/
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    /**
     * True when the configured thermal printer model is COMPART; set in create and read everywhere
     * to pick narrower widths and shifted positions. It stays false until create runs.
     */
    private boolean _isCompart = false;

    /**
     * The options must be a PrintOptionsTradeDoc, otherwise the cast throws ClassCastException.
     */
    public ProformaInvoiceDocumentPrint80sign(PrintOptionsBase printOptions) {
        super(printOptions);
        mPrintOptions = (PrintOptionsTradeDoc) printOptions;
    }

    /**
     * Entry point. init must run first because every later builder dereferences mDocument and
     * mPriceForm; the section builders are then called one after another in the order their
     * content appears on the print.
     */
    @Override
    public void create(Integer documentId) throws Exception {
        init(documentId);

        PrinterConfigurationPref printerConfigurationPref = new PrinterConfigurationPref(mPrintOptions.getContext(), false);
        // Compares the stored model value with ThermalPrinterModelType.COMPART; the UNKNOWN value
        // is passed as the default, and UNKNOWN leads to the non-Compart layout.
        _printerThermalModelType =
                printerConfigurationPref.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());
        printerConfigurationPref.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());
        _isCompart = _printerThermalModelType == ThermalPrinterModelType.COMPART.getValue();
        if (_isCompart == true) {
            setFontDensity(3);
        } else {
            setFontDensity(3);
        }
        // Section numbers passed to PrintSection are 1 for the page header, 3 for the table
        // captions, 4 for the body and 5 for every footer part.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
    }

    /**
     * Loads the order by id in the OrderDocument context, and Validate.notNull fails when none is
     * found. Print metadata is set from the document number and customer name, so a document
     * without a customer already fails here.
     */
    private void init(Integer documentId) throws Exception {
        mDocumentId = documentId;
        Validate.notNull(mDocument = (DocumentOrderBL) Document.find(mDocumentId, DocumentContextType.OrderDocument));
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }

    /**
     * First section: company header, issue date, invoice title and the seller/recipient/payer
     * block, from top to bottom.
     */
    private void createPageHeader() throws Exception {
        PrintSection printSection = new PrintSection(this, 1);
        addSection(printSection);
        createCompanyPageHeader(printSection, 3, false);
        this.createIssuePlaceDate(printSection);
        this.createInvoiceNumber(printSection);
        this.createSellerRecipient(printSection);
    }

    private void createPrintHeader() throws Exception {
        // Flagged keep-together so the two caption bands are handled as one block.
        PrintSection printSection = new PrintSection(this, 3);
        printSection.setKeepTogether(true);
        addSection(printSection);
        this.createDetailsTableHeader(printSection);
    }

    private void createPrintBody() throws Exception {
        PrintSection printSection = new PrintSection(this, 4);
        // The body is the only section flagged with setPrintHeaderOnNewPage, tying the detail rows
        // to the caption section above.
        printSection.setPrintHeaderOnNewPage(true);
        addSection(printSection);
        this.createDetailsTableRows(printSection);
    }

    /**
     * Each footer part gets its own section numbered 5; only the summary row is flagged
     * keep-together.
     */
    private void createPrintFooter() throws Exception {
        PrintSection printSection = new PrintSection(this, 5);
        printSection.setKeepTogether(true);
        addSection(printSection);
        this.createDetailsTableSummary(printSection);
    }

    private void createPrintFooter1() throws Exception {
        PrintSection printSection = new PrintSection(this, 5);
        addSection(printSection);
        this.createTaxTable(printSection);
    }

    private void createPrintFooter2() throws Exception {
        PrintSection printSection = new PrintSection(this, 5);
        addSection(printSection);
        this.createToPay(printSection);
        this.createSignatures(printSection);
    }

    private void createPrintFooter3() throws Exception {
        PrintSection printSection = new PrintSection(this, 5);
        addSection(printSection);
        // Remarks are optional. The company footer and the trailing blank lines are always added,
        // and getCountEndEmptyLine gives how many blank lines; zero or less adds none.
        if (mPrintOptions.isDocumentRemarks()) {
            this.createDocumentRemarks(printSection);
        }
        createCompanyPrintFooter(printSection, 3, false);

        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++)
            addEmptyLineToEnd(printSection);
    }

    /**
     * Issue date row: on Compart it uses density 1, alignment 2 and starts at column 15; otherwise
     * it uses density 3, alignment 4 and column 0. An empty row follows to separate it from the
     * title.
     */
    private void createIssuePlaceDate(PrintSection printSection) throws Exception {
        PrintRow row = printSection.createRow();
        row.setFontDensity(_isCompart ? 1 : 3);
        row.addFontOption(1);

        String text = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(
                mDocument.getIssueDate());

        TextField.Builder builder = new TextField.Builder(row);
        builder.value(text).widthChar(-1).alignText(_isCompart ? 2 : 4).xPosChar(_isCompart ? 15 : 0);
        row.add(builder.build());

        printSection.createEmptyRow();
    }

    /**
     * Prints the title with the order number, then the optional original/copy line, and closes
     * with an empty row.
     */
    private void createInvoiceNumber(PrintSection printSection) throws Exception {

        PrintRow row = printSection.createRow();

        String text = INOVICE_NUMBER_TEXT + " " + mDocument.getNumber();

        // długi numer na drukarce Compart przenoszony do nowej linii
        if (text.length() > 34 && _isCompart == true) {
            // Example: the label is 28 characters plus a space, so a 6-character number gives 35 >
            // 34, and on Compart only the number moves to a second line below the label.
            TextField.Builder builder = new TextField.Builder(row);
            builder.value(INOVICE_NUMBER_TEXT + " \n" + mDocument.getNumber()).widthChar(_isCompart ? 67 : -1).alignText(_isCompart ? 0 : 2).addFontOption(1).addFontOption(8);
            row.add(builder.build());

        } else {
            TextField.Builder builder = new TextField.Builder(row);
            builder.value(INOVICE_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(_isCompart ? 67 : -1).alignText(_isCompart ? 0 : 2).addFontOption(1).addFontOption(8);
            row.add(builder.build());
        }

        // The original/copy marker appears only when the print option asks for it, at density 1
        // with alignment 2, after an empty row.
        if (mPrintOptions.isPrintTitleOrginalOrCopyt()) {
            printSection.createEmptyRow(true);

            PrintRow row1 = printSection.createRow();
            row1.setFontDensity(1);
            TextField.Builder builder = new TextField.Builder(row1);
            builder.value(ORIGINAL_COPY_TEXT).widthChar(-1).alignText(2);
            row1.add(builder.build());
        }
        printSection.createEmptyRow(true);
    }

    /**
     * Lays out two columns, seller on the left and buyer or recipient on the right, then bank
     * details on the left paired line by line with an optional payer block on the right. Each
     * column is 30 characters wide on Compart and 39 otherwise, and the right column starts two
     * characters past the left width (32 or 41). Every row is marked to print only on the first
     * page.
     */
    private void createSellerRecipient(PrintSection printSection) throws Exception {
        final int LeftColumWidth = _isCompart ? 30 : 39;
        final int RightColumWidth = LeftColumWidth;
        final int RightColumnXPos = LeftColumWidth + 2;
        String recipientHeader;

        // The seller is a transient Customer filled from company data; its tax payer flag is set
        // to 1, so its address block ends with the NIP line.
        Customer seller = new Customer();
        seller.prepareNew();
        seller.setFullName(mCompany.getCompanyFullName());
        seller.setNip(mCompany.getNip());
        seller.setTaxPayer(1);
        seller.setPostalCode(mCompany.getPostalCode());
        seller.setCity(mCompany.getCity());
        seller.setStreet(mCompany.getStreet());
        seller.setLocumNumber(mCompany.getLocumNumber());

        // buyer is the document customer and recipient is the customer found by payer id; a null
        // recipient means no payer block is built.
        Customer buyer = mDocument.getCustomer();
        Customer recipient = Customer.find(mDocument.getPayerId());

        // czy płatnik = nabywca
        boolean isRecipientCustomer = buyer != null
                && recipient != null
                && buyer.getCustomerId().compareTo(recipient.getCustomerId()) == 0;

        List<String> sellerRecipientColumn = new ArrayList<String>();
        List<String> buyerRecipientColumn = new ArrayList<String>();
        List<String> payerColumn = new ArrayList<String>();

        // Same customer id: the header uses the buyer/payer caption, buyer is replaced by the
        // object found through the payer id, and payerColumn stays empty. Otherwise the payer's
        // wrapped name and three address lines fill payerColumn, and the header uses the recipient
        // caption.
        if (isRecipientCustomer) {
            recipientHeader = RECIPIENT_PAYER_TEXT;
            buyer = recipient;
        } else {
            if (recipient != null) {
                textToRows(payerColumn, recipient.getFullName(), RightColumWidth, 3);
                createCustomerAdressColumn(payerColumn, recipient);
            }
            recipientHeader = RECIPIENT_TEXT;
        }

        textToRows(sellerRecipientColumn, seller.getFullName(), LeftColumWidth, 3);
        textToRows(buyerRecipientColumn, buyer.getFullName(), RightColumWidth, 3);
        PrintRow row = printSection.createRow();
        // Caption row: bold seller caption at column 0 and the chosen right-hand caption at the
        // right column position.
        row.setPrintOnlyOnFirstPage(true);

        TextField.Builder builder = new TextField.Builder(row);
        builder.value(SELLER_TEXT).widthChar(LeftColumWidth).addFontOption(1).addFontOption(4).addFontOption(2);
        row.add(builder.build());

        builder = new TextField.Builder(row);
        builder.value(recipientHeader).widthChar(RightColumWidth).xPosChar(RightColumnXPos).addFontOption(1).addFontOption(4).addFontOption(2);
        row.add(builder.build());
        // Off Compart, the names go out first in their own rows with font option 1, and the lists
        // are then cleared so the next pass prints only addresses. On Compart the lists are kept,
        // so names and addresses print together with font option 0.
        if (_isCompart == false) {
            this.createPrintColumns(printSection, sellerRecipientColumn, buyerRecipientColumn, LeftColumWidth, 1);
            sellerRecipientColumn.clear();
            buyerRecipientColumn.clear();
        }
        createCustomerAdressColumn(sellerRecipientColumn, seller);
        createCustomerAdressColumn(buyerRecipientColumn, buyer);
        this.createPrintColumns(printSection, sellerRecipientColumn, buyerRecipientColumn, LeftColumWidth, 0);
        printSection.createEmptyRow();

        // With a payer, a caption row is added; the blank left field keeps the caption in the
        // right column.
        if (payerColumn.size() > 0) {
            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            builder = new TextField.Builder(row);
            builder.value(" ").widthChar(LeftColumWidth);
            row.add(builder.build());


            builder = new TextField.Builder(row);
            builder.value(RECIPIENT_PAYER_TEXT).widthChar(RightColumWidth).xPosChar(RightColumnXPos).addFontOption(1).addFontOption(4).addFontOption(2);
            row.add(builder.build());

        }

        // payerColumnIndex points at the next payer line still to print. The first payer line gets
        // its own bold row, which moves the index to 1; without a payer the index stays 0 and no
        // payer fields are added.
        int payerColumnIndex = 0;
        if (payerColumn.size() > 0) {
            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            builder = new TextField.Builder(row);
            builder.value(payerColumn.get(0)).widthChar(LeftColumWidth).xPosChar(RightColumnXPos).addFontOption(1).addFontOption(2);
            row.add(builder.build());
            payerColumnIndex = 1;
        }


        // Bank row: the label plus space is 5 characters, and the bank name is wrapped to the
        // remaining width, for example 39 - 5 = 34 characters off Compart or 30 - 5 = 25 on
        // Compart.
        row = printSection.createRow();
        row.setPrintOnlyOnFirstPage(true);

        builder = new TextField.Builder(row);
        builder.value(BANK_TEXT + " ").addFontOption(1).addFontOption(2);
        row.add(builder.build());

        List<String> bankInfoColumn = new ArrayList<String>();
        String bankName = mCompany.getBankName();
        textToRows(bankInfoColumn, bankName, LeftColumWidth - 5, 0);

        if (bankInfoColumn.size() > 0) {
            builder = new TextField.Builder(row);
            builder.value(bankInfoColumn.get(0)).widthChar(LeftColumWidth - 5);
            row.add(builder.build());
        }

        // The next payer line, if any, shares the bank row at the right column position.
        if (payerColumn.size() > payerColumnIndex) {
            builder = new TextField.Builder(row);
            builder.value(payerColumn.get(payerColumnIndex)).widthChar(LeftColumWidth).xPosChar(RightColumnXPos).addFontOption(1).addFontOption(2);
            row.add(builder.build());
            payerColumnIndex = payerColumnIndex + 1;
        }

        // Continuation lines of the bank name start at column 5, under the first line. Each can
        // carry one more payer line, printed bold only while the index is below 3, that is, for
        // the first three payer entries.
        for (int index = 1; index < bankInfoColumn.size(); index++) {
            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            builder = new TextField.Builder(row);
            builder.value(bankInfoColumn.get(index)).widthChar(LeftColumWidth - 5).xPosChar(5);
            row.add(builder.build());

            if (payerColumn.size() > payerColumnIndex) {
                builder = new TextField.Builder(row);
                builder.value(payerColumn.get(payerColumnIndex)).widthChar(LeftColumWidth).xPosChar(RightColumnXPos);
                if (payerColumnIndex < 3) {
                    builder.addFontOption(1).addFontOption(2);
                }
                row.add(builder.build());
                payerColumnIndex = payerColumnIndex + 1;
            }
        }

        // Account row: the label plus space takes 9 characters, so the number gets LeftColumWidth
        // - 9, which is 30 off Compart and 21 on it.
        row = printSection.createRow();
        row.setPrintOnlyOnFirstPage(true);
        builder = new TextField.Builder(row);
        builder.value(BANK_ACCOUNT_TEXT + " ").addFontOption(1).addFontOption(2);
        row.add(builder.build());

        builder = new TextField.Builder(row);
        String bankAccount = mCompany.getAccountNumber();
        builder.value(bankAccount).widthChar(LeftColumWidth - 9);
        row.add(builder.build());

        if (payerColumn.size() > payerColumnIndex) {
            builder = new TextField.Builder(row);
            builder.value(payerColumn.get(payerColumnIndex)).widthChar(LeftColumWidth).xPosChar(RightColumnXPos).addFontOption(1).addFontOption(2);
            row.add(builder.build());
            payerColumnIndex = payerColumnIndex + 1;
        }
        // Payer lines not yet placed beside the bank rows are printed one per row at the right
        // column, without bold.
        for (int index = payerColumnIndex; index < payerColumn.size(); index++) {
            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            builder = new TextField.Builder(row);
            builder.value(payerColumn.get(index)).widthChar(LeftColumWidth).xPosChar(RightColumnXPos);
            row.add(builder.build());
        }

        printSection.createEmptyRow(true);
    }


    /**
     * Widths differ per printer, for example name 35 vs 43 and the CN/PKWiU column 6 vs 14.
     * Between dashed lines, a 2-row band carries position, name, code, quantity and unit, and a
     * 3-row band carries prices, discount, values, rate and tax. This matches the two-part layout
     * of each detail in createDetailRow.
     */
    private void createDetailsTableHeader(PrintSection printSection) throws Exception {
        final int CnWidth = _isCompart ? 6 : 14;
        final int RowIndexWidth = 3;
        final int NameWidth = _isCompart ? 35 : 43;
        final int QuantityWidth = _isCompart ? 6 : 9;
        final int MeasureUnitWidth = _isCompart ? 5 : 7;
        final int NetPriceColWidth = _isCompart ? 10 : 11;
        final int GrossPriceColWidth = _isCompart ? 10 : 11;
        final int GrossPriceDiscountColWidth = 6;
        final int WorthNetColWidth = _isCompart ? 10 : 12;
        final int TaxValueColWidth = 4;
        final int TaxWorthColWidth = _isCompart ? 10 : 10;
        final int WorthGrossColWidth = _isCompart ? 10 : 12;

        PrintRow row = printSection.createRow();
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
        horizontalLineBuilder.value("-").widthChar(_isCompart ? 67 : -1);
        row.add(horizontalLineBuilder.build());
        // The loops below read indexes up to 1 and up to 2, so splitRows with 3 must supply at
        // least three entries even for single-line captions such as the row index caption.
        String[] detailsHeader = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 3);
        String[] detailsHeader1 = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 3);
        String[] detailsHeader2 = splitRows(DETAIL_CN_CODE_TEXT, "\n", 3);
        String[] detailsHeader2_1 = splitRows(DETAIL_PKWIU_TEXT, "\n", 3);
        String[] detailsHeader4 = splitRows(DETAIL_QUANTITY_TEXT, "\n", 3);
        String[] detailsHeader3 = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 3);
        String[] detailsHeader7_1 = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 3);
        String[] detailsHeader7 = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 3);
        String[] detailsHeader8 = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 3);
        String[] detailsHeader7_2 = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 3);
        String[] detailsHeader7_3 = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, "\n", 3);
        String[] detailsHeader7_4 = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 3);
        String[] detailsHeader7_5 = splitRows(DETAIL_TAX_VALUE_TEXT, "\n", 3);
        String[] detailsHeader7_6 = splitRows(DETAIL_WORTH_TAX_TEXT, "\n", 3);
        String[] detailsHeader7_7 = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 3);

        for (int i = 0; i < 2; i++) {
            PrintRow rowData = printSection.createRow();
            this.addTableColum(rowData, detailsHeader[i], RowIndexWidth, 0);
            String name = detailsHeader1[i];
            // On the second header line the name caption is replaced by the catalog or trade index
            // caption when that index mode is on. This matches the index line that createDetailRow
            // adds under the product name.
            if (i == 1) {
                switch (mPrintOptions.getIndexPrintMode()) {
                    case KPrintCatalogueIndex: {
                        name = CATALOG_INDEX_TEXT;
                    }
                    break;
                    case KPrintTradeIndex: {
                        name = TRADE_INDEX_TEXT;
                    }
                    break;
                }
            }
            this.addTableColum(rowData, name, NameWidth, 2, "|");

            // The CN code takes priority over PKWiU, and both share CnWidth; with neither option
            // set the column is left out.
            if (mPrintOptions.isPrintCNCode()) {
                this.addTableColum(rowData, detailsHeader2[i], CnWidth, 2, "|");
            } else if (mPrintOptions.isPrintPKWiU()) {
                this.addTableColum(rowData, detailsHeader2_1[i], CnWidth, 2, "|");
            }
            this.addTableColum(rowData, detailsHeader4[i], QuantityWidth, 2, "|");
            this.addTableColum(rowData, detailsHeader3[i], MeasureUnitWidth, 2, "|");
        }

        for (int i = 0; i < 3; i++) {
            PrintRow rowData = printSection.createRow();
            // With discounts on, the undiscounted price and discount columns come before the unit
            // price, which then gets the "|" separator; otherwise the unit price opens the row
            // with no separator. KNetto picks the net captions, and any other price form picks the
            // gross ones.
            if (mPrintOptions.isPrintDiscount()) {
                this.addTableColum(rowData, mPriceForm == PriceForm.KNetto ? detailsHeader7_1[i] : detailsHeader7[i], NetPriceColWidth, 2);
                this.addTableColum(rowData, detailsHeader8[i], GrossPriceDiscountColWidth, 2, "|");
            }
            this.addTableColum(rowData, mPriceForm == PriceForm.KNetto ? detailsHeader7_2[i] : detailsHeader7_3[i], GrossPriceColWidth, 2, mPrintOptions.isPrintDiscount() ? "|" : null);
            this.addTableColum(rowData, detailsHeader7_4[i], WorthNetColWidth, 2, "|");
            this.addTableColum(rowData, detailsHeader7_5[i], TaxValueColWidth, 2, "|");
            this.addTableColum(rowData, detailsHeader7_6[i], TaxWorthColWidth, 2, "|");
            this.addTableColum(rowData, detailsHeader7_7[i], WorthGrossColWidth, 2, "|");
        }
        row = printSection.createRow();
        horizontalLineBuilder = new HorizontalLine.Builder(row);
        horizontalLineBuilder.value("-").widthChar(_isCompart ? 67 : -1);
        row.add(horizontalLineBuilder.build());
    }

    /**
     * One group of rows per detail in list order, then a dashed closing line.
     */
    private void createDetailsTableRows(PrintSection printSection) throws Exception {
        for (DocumentDetail details : mDocument.getDocumentDetailsList())
            createDetailRow(printSection, details);

        PrintRow row = printSection.createRow();
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
        horizontalLineBuilder.value("-").widthChar(_isCompart ? 67 : -1);
        row.add(horizontalLineBuilder.build());
    }

    /**
     * Each detail prints a first row with position, first name line, optional code, quantity and
     * unit, then extra rows for the remaining name lines, then one price row. Widths mirror
     * createDetailsTableHeader.
     */
    private void createDetailRow(PrintSection printSection, DocumentDetail detail) throws Exception {
        final int CnWidth = _isCompart ? 6 : 14;
        final int RowIndexWidth = 3;
        final int NameWidth = _isCompart ? 35 : 43;
        final int PriceWidth = _isCompart ? 10 : 11;
        final int WorthNetWidth = 12;
        final int VatWidth = 4;
        final int PriceDiscountWidth = 6;

        // Quantity decimal places come from the cached parameters and only affect the displayed
        // quantity.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        Product product = detail.getProductWarehouse().getProduct();
        PrintRow row = printSection.createRow();

        this.addTableColum(row, detail.getDocumentPos().intValue(), RowIndexWidth, 4, "");
        // With the option set, the secondary product name is appended after a space; a null name2
        // is skipped.
        String name = product.getFullNameWithParameterCheck();

        if (mPrintOptions.isPrintProductName2()) {
            if (product.getName2() != null) {
                name += " ";
                name += product.getName2();
            }
        }
        List<String> nameColumns = new ArrayList<String>();
        textToRows(nameColumns, name, NameWidth, 0);
        // The catalog or trade index, cut to the name width, becomes an extra name line after the
        // wrapped name.
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex: {
                nameColumns.add(substring(product.getCatalogIndex(), 0, NameWidth));
            }
            break;

            case KPrintTradeIndex: {
                nameColumns.add(substring(product.getTradeIndex(), 0, NameWidth));
            }
            break;
        }

        // Line breaks in detail remarks become spaces so the text is rewrapped to the name width.
        // CRLF is replaced before LF so no carriage return is left in the text.
        if (mPrintOptions.isPrintDetailRemarks()) {
            String remarks = detail.getRemarks();
            if (remarks != null) {
                remarks = remarks.replace("\r\n", " ");
                remarks = remarks.replace("\n", " ");
                textToRows(nameColumns, remarks, NameWidth, 0);
            }
        }


        // Only the first name line goes on the main row; the other lines get their own rows after
        // quantity and unit.
        this.addTableColum(row, nameColumns.get(0), NameWidth, 0, " ");
        if (mPrintOptions.isPrintCNCode()) {
            String cnCode = product.getCN_Code();
            this.addTableColum(row, cnCode, CnWidth, _isCompart ? 2 : 4, " ");

        } else if (mPrintOptions.isPrintPKWiU()) {
            String pkwiuCode = product.getPKWIU();
            this.addTableColum(row, pkwiuCode, CnWidth, _isCompart ? 2 : 4, " ");
        }

        // The stored quantity is divided by the unit conversion rate at 34-digit precision before
        // rounding; for example, quantity 24 with rate 12 gives 2. A zero rate makes divide throw
        // ArithmeticException.
        BigDecimal quantity = detail.getQuantity()
                .divide(detail.getConversionRate(), MathContext.DECIMAL128);
        this.addTableColum(row, Conversion.trimTrailingZeros(((DocumentMath.roundToText(quantity, quantityDecPlaces)))), _isCompart ? 6 : 9, 4, " ");
        String measureUnitText = MeasureUnit.find(detail.getUnitId()).getName();
        this.addTableColum(row, measureUnitText, _isCompart ? 5 : 7, 0, " ");
        if (nameColumns.size() > 1) {
            for (int i = 1; i < nameColumns.size(); i++) {
                row = printSection.createRow();
                this.addTableColum(row, "", RowIndexWidth, 4);
                this.addTableColum(row, nameColumns.get(i), NameWidth, 0, " ");
            }
        }
        row = printSection.createRow();
        // With discounts on, the undiscounted price (net or gross by price form) and the total
        // discount are printed, and a null discount prints as zero.
        if (mPrintOptions.isPrintDiscount()) {
            this.addTableColum(row, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? detail.getNetPrice() : detail.getGrossPrice(), "C"), PriceWidth, 4, null);
            BigDecimal discountTotal = detail.getDiscountTotal();
            if (discountTotal == null) {
                discountTotal = BigDecimal.ZERO;
            }
            this.addTableColum(row, ValueFormatter.getStringValue(discountTotal, "C"), PriceDiscountWidth, 4, " ");
        }
        // Unit price after all discounts, net or gross by price form, followed by the net value
        // and the tax code.
        this.addTableColum(row, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? detail.getNetPriceAllDiscounts() : detail.getGrossPriceAllDiscounts(), "C"), PriceWidth, 4, mPrintOptions.isPrintDiscount() ? " " : null);
        this.addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), WorthNetWidth, 4, " ");

        this.addTableColum(row, detail.getTaxCode(), VatWidth, 4, " ");
        // The line's tax amount is gross minus net after all discounts, rounded to 2 places; for
        // example, 123.00 - 100.00 = 23.00, shown in a 6 + 4 = 10-character column.
        this.addTableColum(row, ValueFormatter.getStringValue(DocumentMath.roundToBigDecimal(detail.getWorthGrossAllDiscounts().subtract(detail.getWorthNetAllDiscounts(), MathContext.DECIMAL128), 2), "C"), PriceDiscountWidth + 4, 4, " ");

        this.addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), _isCompart ? 10 : 12, 4, " ");
    }

    /**
     * Only the total matching the price form is passed: net for KNetto, gross for KBrutto. The
     * other total, or both for any other price form, is passed as null. The label column is 11 * 2
     * + 8 = 30 wide with discounts (27 on Compart) or 11 wide without them (8 on Compart).
     */
    private void createDetailsTableSummary(PrintSection printSection) throws Exception {
        final int WorthNetColWidth = 12;
        final int TaxValueColWidth = 4;

        PrintRow row = printSection.createRow();
        BigDecimal worthNet = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
        BigDecimal worthGross = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;
        int SumColWith = mPrintOptions.isPrintDiscount() ? 11 * 2 + 8 : 11;
        this.addTableColum(row, SUM_WORTH_TEXT, _isCompart ? SumColWith - 3 : SumColWith, 4, "");
        this.addTableColum(row, ValueFormatter.getStringValue(worthNet, "C"), WorthNetColWidth, 4, " ");
        // Empty cells stand in for the rate and tax columns so the gross total lands in its own
        // column.
        this.addTableColum(row, null, TaxValueColWidth, 4, " ");
        this.addTableColum(row, null, _isCompart ? 8 : 10, 4, " ");
        this.addTableColum(row, ValueFormatter.getStringValue(worthGross, "C"), _isCompart ? 10 : 12, 4, " ");
    }

    /**
     * One row per tax rate from the document's tax list, then the total row and a dashed line.
     */
    private void createTaxTable(PrintSection printSection) throws Exception {
        for (DocumentTax tax : mDocument.getDocumentTaxList())
            this.createTaxRow(printSection, tax);

        this.createTaxTableSummary(printSection);

        PrintRow row = printSection.createRow();
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
        horizontalLineBuilder.value("-").widthChar(_isCompart ? 67 : -1);
        row.add(horizontalLineBuilder.build());
    }

    /**
     * Uses the same widths as the summary row, with an empty label cell, so the rate rows line up
     * under the detail values.
     */
    private void createTaxRow(PrintSection printSection, DocumentTax documentTax) throws Exception {
        PrintRow row = printSection.createRow();
        final int WorthNetWidth = 12;
        final int VatWidth = 4;
        int SumColWith = mPrintOptions.isPrintDiscount() ? 11 * 2 + 8 : 11;

        this.addTableColum(row, null, _isCompart ? SumColWith - 3 : SumColWith, 4, "");
        this.addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthNet(), "C"), WorthNetWidth, 4, " ");
        this.addTableColum(row, documentTax.getTaxCode(), VatWidth, 4, " ");
        this.addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthTax(), "C"), _isCompart ? 8 : 10, 4, " ");
        this.addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthGross(), "C"), _isCompart ? 10 : 12, 4, " ");
    }

    /**
     * The total tax comes from the document's gross minus net, rounded to 2 places, not from
     * adding the rate rows; for example, gross 246.00 and net 200.00 give 46.00.
     */
    private void createTaxTableSummary(PrintSection printSection) throws Exception {
        BigDecimal difference = mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128);
        BigDecimal TaxWorth = DocumentMath.roundToBigDecimal(difference, 2);

        PrintRow row = printSection.createRow();
        final int WorthNetWidth = 12;
        final int VatWidth = 4;
        int SumColWith = mPrintOptions.isPrintDiscount() ? 11 * 2 + 8 : 11;
        this.addTableColum(row, TOTAL_TEXT, _isCompart ? SumColWith - 3 : SumColWith, 4, "");
        this.addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), WorthNetWidth, 4, " ");
        this.addTableColum(row, NULL_TAX_TEXT, VatWidth, 4, " ");
        this.addTableColum(row, ValueFormatter.getStringValue(TaxWorth, "C"), _isCompart ? 8 : 10, 4, " ");
        this.addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), _isCompart ? 10 : 12, 4, " ");
    }

    /**
     * Prints the amount to pay, the gross total in words, and an optional status line. The words
     * come from AmountToWords on the double value of gross and are wrapped at 71 characters; the
     * first wrapped line shares its row with the label.
     */
    private void createToPay(PrintSection printSection) throws Exception {
        PrintRow row = printSection.createRow();
        row.addFontOption(1);
        row.addFontOption(4);
        row.addFontOption(8);
        TextField.Builder builder = new TextField.Builder(row);
        builder.value(TO_PAY_TEXT + " ");
        row.add(builder.build());

        builder = new TextField.Builder(row);
        builder.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));
        row.add(builder.build());

        builder = new TextField.Builder(row);
        builder.value(" zł");
        row.add(builder.build());

        row = printSection.createRow();
        row.addFontOption(2);
        AmountToWords amountToWords = new AmountToWords();
        String text = amountToWords.ToWords(mDocument.getWorthGross().doubleValue(), false);

        builder = new TextField.Builder(row);
        builder.value(IN_WORDS_TEXT + " ");
        row.add(builder.build());
        List<String> rowTextList = new ArrayList<String>();
        textToRows(rowTextList, text, 71, 0);
        boolean isFirstRow = true;
        for (String rowText : rowTextList) {
            if (!isFirstRow) {
                row = printSection.createRow();
                row.addFontOption(2);
            }

            builder = new TextField.Builder(row);
            builder.value(rowText);
            row.add(builder.build());

            isFirstRow = false;
        }

        String text2 = null;
        BigDecimal worthPay = null;

        // Remaining-amount line: only for an unpaid document (paid flag null or 0) whose positive
        // payments differ from gross; for example, gross 150.00 with payments 50.00 prints 100.00.
        // Otherwise, a paid document (flag 1) paid by cash with payment term 0 gets the cash-paid
        // text with no amount.
        if ((mDocument.getPaid() == null || mDocument.getPaid() == 0) && mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0 && mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) != 0) {
            text2 = LEFT_TO_PAY_TEXT + " ";
            worthPay = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
        } else if (mDocument.getPaid() != null && mDocument.getPaid() == 1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm() == 0) {
            text2 = PAID_BY_CASH_TEXT;
        }

        if (text2 != null) {
            row = printSection.createRow();
            builder = new TextField.Builder(row);
            // Font option 1 is used only when an amount follows the text.
            builder.value(text2).addFontOption(worthPay == null ? 0 : 1);
            row.add(builder.build());

            if (worthPay != null) {
                NumericField.Builder numericField = new NumericField.Builder(row);
                numericField.value(worthPay, 2);
                row.add(numericField.build());
            }
        }
    }

    /**
     * Two empty rows, then a dotted signature line and two caption rows in the right half. The
     * left half is a blank column of the same width, 35 on Compart and 40 otherwise.
     */
    private void createSignatures(PrintSection printSection) throws Exception {
        printSection.createEmptyRow();
        printSection.createEmptyRow();

        PrintRow row = printSection.createRow();
        this.addTableColum(row, " ", _isCompart ? 35 : 40, 2);
        this.addTableColum(row, _isCompart ? "..............................." : "............................", _isCompart ? 35 : 40, 2);
        row = printSection.createRow();
        row.addFontOption(2);
        this.addTableColum(row, " ", _isCompart ? 35 : 40, 2);
        this.addTableColum(row, RECIPIENT_SIGNATURE_TEXT1, _isCompart ? 35 : 40, 2);

        row = printSection.createRow();
        row.addFontOption(2);
        this.addTableColum(row, " ", _isCompart ? 35 : 40, 2);
        this.addTableColum(row, RECIPIENT_SIGNATURE_TEXT2, _isCompart ? 35 : 40, 2);
        printSection.createEmptyRow();
    }


    /**
     * Document remarks print one row per line as typed; carriage returns are dropped so both CRLF
     * and LF breaks split the text.
     */
    private void createDocumentRemarks(PrintSection printSection) throws Exception {
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null) {
            String[] remarksrows = mDocument.getRemarks().replace("\r", "").split("\n");
            for (String row : remarksrows) {
                PrintRow printRow = printSection.createRow();
                TextField.Builder builder = new TextField.Builder(printRow);
                builder.value(row);
                printRow.add(builder.build());
            }
        }
    }

    /**
     * Prints one row per entry of leftColumn and reads rightColumn at the same index, so
     * rightColumn needs at least as many entries. On Compart the left column is shifted by 3 and
     * the right one starts at column1Width plus 5 (30 + 5 = 35); otherwise it starts at
     * column1Width plus 2.
     */
    private void createPrintColumns(PrintSection printSection, List<String> leftColumn, List<String> rightColumn, int column1Width, int fontOption) throws Exception {
        int rightColumnXPos = _isCompart ? 5 : 2;
        for (int i = 0; i < leftColumn.size(); i++) {
            PrintRow dataRow = printSection.createRow();
            dataRow.setPrintOnlyOnFirstPage(true);
            TextField.Builder builder = new TextField.Builder(dataRow);
            builder.value(leftColumn.get(i)).widthChar(column1Width).fontOptions(fontOption).xPosChar(_isCompart ? 3 : 0);
            dataRow.add(builder.build());

            builder = new TextField.Builder(dataRow);
            builder.value(rightColumn.get(i)).widthChar(column1Width).xPosChar(column1Width + rightColumnXPos).fontOptions(fontOption);
            dataRow.add(builder.build());
        }
    }

    /**
     * Appends exactly three lines: street with locum number, postal code with city, then NIP when
     * the tax payer flag is 1 or PESEL otherwise. Null parts become empty strings, so each line is
     * added even when its data is missing.
     */
    private void createCustomerAdressColumn(List<String> list, Customer cutomer) {

        String street = cutomer.getStreet() == null ? "" : cutomer.getStreet();
        String locumNumber = cutomer.getLocumNumber() == null ? "" : cutomer.getLocumNumber();
        String postalCode = cutomer.getPostalCode() == null ? "" : cutomer.getPostalCode();
        String city = cutomer.getCity() == null ? "" : cutomer.getCity();

        list.add(street + " " + locumNumber);
        list.add(postalCode + " " + city);
        if (cutomer.getTaxPayer() == 1) {
            String nip = cutomer.getNip() == null ? "" : cutomer.getNip();
            list.add(NIP_TEXT + " " + nip);
        } else {
            String pesel = cutomer.getPesel() == null ? "" : cutomer.getPesel();
            list.add(PESEL_TEXT + " " + pesel);
        }
    }
}
