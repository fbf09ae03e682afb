/*
 * Builds the printable layout of one trade document, an invoice or a receipt, by adding
 * PrintSection objects to the PrintBase and filling them with tables, rows and text fields.
 * create() first loads the document through init() and then adds sections in a fixed order: the
 * page header with company, dates, number, parties and payment block; the item table header, rows
 * and summary; an optional separate deposit table; the tax table; the amount to pay and remarks;
 * signatures; QR codes; and the company footer. Nearly every builder reads mDocument, mPriceForm
 * and mPrintOptions, and many share one StringBuilder that each resets before use, so init must
 * run before any builder. Widths are given twice: as column percentages for the table and as
 * character counts for text-based printers. PDF-style outputs keep long texts in one cell instead
 * of wrapping them.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.ValueFormatter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.printing.AmountToWords;
import pl.zallatia.android.wapromobile.printing.PrinterModel;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintQRCode;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.document.QRCodeKSeFRepository;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.preferences.PrinterConfigurationPref;

/**
 * The constructor chooses the labels, and create() produces the whole layout for one document id.
 * The PrintBase helpers such as addTableColum, textToRows and splitRows place and wrap the text.
 */
public class TradeDocumentPrint extends PrintBase {

    private final static String CR_STRING = "\r";
    private final static String LF_STRING = "\n";
    private final static String SPACE_STRING = " ";
    private final static String EMPTY_STRING = "";

    /**
     * Shared scratch buffer for init, the title, party, payment and address builders. Each use
     * sets its length to zero first and copies the result out with toString() before the next
     * builder touches it. Interleaving two uses would mix their text.
     */
    private final StringBuilder mStringBuilder = new StringBuilder();

    /**
     * Loaded in init() and null until create() runs. Every section builder reads it.
     */
    private DocumentTradeBL mDocument;
    /**
     * Resolved from the document's price form in init(). KNetto selects net unit prices and the
     * net total, KBrutto selects the gross ones.
     */
    private PriceForm mPriceForm;
    /**
     * Kept as the concrete trade-document options type, cast once in the constructor, so the
     * builders can query the discount, PKWiU, CN, index, remark, deposit and KSeF flags.
     */
    private final PrintOptionsTradeDoc mPrintOptions;
    /**
     * True for PDF file printouts and for the other-application target. In that case product
     * names, index lines, remarks and the warehouse description are added as one string instead of
     * being split by textToRows into width-limited rows.
     */
    private final boolean mPdfFilePrinter;
    /**
     * Copied from the options at the start of create(). When true, deposit lines are left out of
     * the main item table and its total. A second table holds only the deposits, printed only if
     * the document actually has deposit lines.
     */
    private boolean isPrintDeposit;
    /**
     * Number of decimal places for printed quantities, taken from the QuantityDecPlaces parameter
     * or 2 when reading it throws.
     */
    private int decimalPlaces;


    /**
     * The non-final label fields here and below are replaced by receipt wording in the
     * constructor. That is why they are instance fields rather than static constants.
     */
    private String INOVICE_NUMBER_TEXT = "Faktura nr";
    /**
     * Used in place of the number label when KSeF printing is requested but the document has not
     * yet been sent to KSeF. init and createInvoiceNumber apply the same rule.
     */
    private final String CONFIRMATION_TITLE = "Potwierdzenie transakcji nr";

    private final static String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";
    private final static String SELLER_TEXT = "Sprzedawca";
    private String SELLER_SIGNATURE_TEXT = "fakturę wystawił";
    private final static String RECIPIENT_TEXT = "Odbiorca";
    private final static String RECIPIENT_PAYER_TEXT = "Nabywca/płatnik";
    private final static String RECIPIENT_SIGNATURE_TEXT1 = "podpis osoby upoważnionej";
    private String RECIPIENT_SIGNATURE_TEXT2 = "do odbioru faktury";
    private final static String SIGNATURE_DOTS_STRING = "..................................................................................";
    private final static String NIP_TEXT = "NIP:";
    private final static String PESEL_TEXT = "PESEL:";
    private final static String BDO_NUMBER_TEXT = "NUMER BDO: ";
    private final static String ISSUE_PLACE_TEXT = "Miejsce wystawienia:";
    private final static String ISSUE_DATE_TEXT = "Data wystawienia:";
    private final static String SELL_DATE_TEXT = "Data dostawy/wykonania usługi:";
    private final static String RECEIPT_DATE_TEXT = "data odbioru";

    private final static String PAYMENT_FORM_TEXT = "Sposób zapłaty:";
    /**
     * String.format pattern taking the payment term in days (%d) and the already formatted due
     * date (%s).
     */
    private final static String PAYMENT_TERM_TEXT = "Termin: %d dni upływa %s";
    private final static String BANK_TEXT = "Bank:";
    private final static String BANK_ACCOUNT_TEXT = "Nr konta:";
    private final static String DELIVERY_ADDRESS_TEXT = "Adres dostawy:";

    private final static String IN_WORDS_TEXT = "Słownie:";
    private final static String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";
    private final static String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
    private final static String TOTAL_TEXT = "OGÓŁEM:";
    private final static String SUM_WORTH_TEXT = "RAZEM:";
    private final static String TO_PAY_TEXT = "DO ZAPŁATY:";

    private final static String DETAIL_ROWINDEX_TEXT = "Lp";
    private final static String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private final static String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private final static String TRADE_INDEX_TEXT = "Indeks handlowy";
    /**
     * Header labels with embedded line breaks are cut by splitRows into exactly three lines, one
     * per header row of the item table. A label with fewer breaks, such as the quantity label,
     * fills only its first line.
     */
    private final static String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
    private final static String DETAIL_CN_TEXT = "Kod\nCN";
    private final static String DETAIL_QUANTITY_TEXT = "Ilość";
    private final static String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private final static String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(zł)";
    private final static String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
    private final static String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
    private final static String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(zł)";
    private final static String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
    private final static String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto\n(zł)";
    private final static String DETAIL_TAX_VALUE_TEXT = "St\n%";
    private final static String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(zł)";
    private final static String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto\n(zł)";
    private final static String DETAIL_DEPOSIT_NAME_TEXT = "Nazwa kaucji";


    /**
     * Tax table headers are split into two lines, matching the two header rows drawn in
     * createTaxTable.
     */
    private final static String TAX_TABLE_TAX_VALUE_TEXT = "Stawka VAT\n (%)";
    private final static String TAX_TABLE_WORTH_NET_TEXT = "Wartość netto\n(zł)";
    private final static String TAX_TABLE_WORTH_TAX_TEXT = "Kwota podatku\n(zł)";
    private final static String TAX_TABLE_WORTH_GROSS_TEXT = "Wartość brutto\n(zł)";
    private final static String WAREHOUSE_DOCUMENTS_TEXT = "Wydano wg dokumentów";

    /**
     * Requires a PrintOptionsTradeDoc instance, because the options are cast to that type; any
     * other subclass fails with ClassCastException. isReceipt only swaps the number label and the
     * two signature labels, and the layout stays the same.
     */
    public TradeDocumentPrint(PrintOptionsBase options, boolean isReceipt) {
        super(options);
        if (isReceipt) {
            INOVICE_NUMBER_TEXT = "Paragon nr";
            SELLER_SIGNATURE_TEXT = "paragon wystawił";
            RECIPIENT_SIGNATURE_TEXT2 = "do odbioru paragonu";
        }
        mPrintOptions = (PrintOptionsTradeDoc) options;
        // The other-application target is treated like a PDF file, so both skip character
        // wrapping.
        mPdfFilePrinter = (mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout)
                || (mPrintOptions.getPrinterType() == PrinterType.KOtherApplication);
        // Any failure reading the quantity precision parameter, not only a missing value, falls
        // back to two decimal places.
        try {
            decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception e) {
            decimalPlaces = 2;
        }
    }

    @Override
    public void create(Integer documentId) throws Exception {
        // The printer model is read from the stored printer preferences, with PrinterModel.Default
        // used when none is saved. The QR decision further down compares this stored value, not
        // the printer type inside the options.
        PrinterConfigurationPref printerPref = new PrinterConfigurationPref(mPrintOptions.getContext(), false);
        _printerModelType = printerPref.getValue("PrinterType", PrinterModel.Default.getValue());
        // Must be set before init and the section builders. Both the details header label and the
        // summary totals branch on it.
        isPrintDeposit = mPrintOptions.isPrintDeposit();
        // Loads mDocument and mPriceForm. Every following builder dereferences them, so this call
        // has to stay first.
        init(documentId);
        setFontDensity(2);
        createPageHeader();
        // The main item header section is always added with the deposit flag off. The body that
        // follows builds its own continued table, so this header appears once and the body repeats
        // it only on later pages.
        createPrintHeader(false);
        createPrintBody();
        createPrintFooter(false);
        // The check runs on a copy of the detail list, so whatever hasDeposit does to its argument
        // does not reach the document's own list.
        boolean hasDeposit = hasDeposit(new ArrayList<DocumentDetail>(mDocument.getDocumentDetailsList()));
        // The deposit block repeats the header, rows and summary pattern with the deposit flag
        // set. It appears only when deposit printing is on and at least one deposit line exists.
        if (isPrintDeposit && hasDeposit) {
            createPrintHeader(true);
            createPrintDeposit();
            createPrintFooter(true);
        }
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
        // QR codes are added only for documents of type Faktura, and only when the stored printer
        // model is a PDF file, other application or cloud print target.
        if (mDocument.getType() == DocumentType.Faktura.getValue())
            if (_printerModelType == PrinterType.KPdfFilePrintout.getValue()
                    || _printerModelType == PrinterType.KOtherApplication.getValue()
                    || _printerModelType == PrinterType.KGoogleCloudPrint.getValue()) {
                printQRCodes();
            }
        createPrintFooter4();
        createPageFooter();
    }

    /**
     * Finds the trade document by id in the TradeDocument context and fails through
     * Validate.notNull when it is absent. It then builds the print metadata title from the number
     * label, the document number, the text " z dnia " and the formatted issue date. The customer's
     * name goes in as the second metadata value, so the document must have a customer.
     */
    private void init(Integer documentId) throws Exception {
        mDocumentId = documentId;
        mDocument = (DocumentTradeBL) Document.find(mDocumentId, DocumentContextType.TradeDocument);
        Validate.notNull(mDocument);
        mStringBuilder.setLength(0);
        boolean isKSeF = mPrintOptions.isPrintKSeF();
        boolean isSendToKsef = mDocument.sentToKsef();
        // Same title rule as createInvoiceNumber: the confirmation title only when KSeF printing
        // is on and the document has not been sent yet.
        mStringBuilder.append((isKSeF && !isSendToKsef) ? CONFIRMATION_TITLE : INOVICE_NUMBER_TEXT).append(SPACE_STRING).append(mDocument.getNumber()).append(" z dnia ");
        mStringBuilder.append(DateTimeField.formatDateTime(mDocument.getIssueDate()));
        setMetaData(mStringBuilder.toString(), mDocument.getCustomer().getName());
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }

    private void createPageHeader() throws Exception {
        PrintSection section = new PrintSection(this, 1);
        addSection(section);
        createCompanyPageHeader(section, 2, false);
        createIssuePlaceDate(section);
        createInvoiceNumber(section);
        createSellerRecipient(section);
    }

    /**
     * Headers are reprinted on every new page. The table inside is created with continued set to
     * true, so its first header is skipped: the header section added just before already shows it.
     */
    private void createPrintBody() throws Exception {
        PrintSection section = new PrintSection(this, 4);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);
        createDetailsTableRows(section);
    }

    /**
     * Same structure as the main body, but createDepositTableRows fills it only with the deposit
     * lines.
     */
    private void createPrintDeposit() throws Exception {
        PrintSection section = new PrintSection(this, 4);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);
        createDepositTableRows(section);
    }

    /**
     * The flag marks the deposit variant. It adds three blank rows to separate the deposit table
     * from the main summary and makes the product-name column use the deposit label. The header is
     * built with continued false, so it is always shown.
     */
    private void createPrintHeader(boolean header) throws Exception {
        PrintSection section = new PrintSection(this, 3);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);
        if (header) {
            section.createEmptyRow();
            section.createEmptyRow();
            section.createEmptyRow();
        }
        createDetailsTableHeader(section, false, header);
    }

    /**
     * isDeposit chooses between the deposit totals and the main totals, which have the deposits
     * subtracted; see createDetailsTableSummary.
     */
    private void createPrintFooter(boolean isDeposit) throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createDetailsTableSummary(section, isDeposit);
    }

    private void createPrintFooter1() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createTaxTable(section);
    }

    private void createPrintFooter2() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        // Keeping the section together stops the amount due, the amount in words and the document
        // remarks from being split across pages.
        section.setKeepTogether(true);
        addSection(section);
        createToPay(section);
        createDocumentRemarks(section);
    }

    private void createPrintFooter3() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createSignatures(section);
    }

    private void printQRCodes() throws Exception{
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createQRCodes(section);
    }

    private void createPrintFooter4() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createCompanyPrintFooter(section, 2, false);
    }

    private void createPageFooter() {

    }

    /**
     * Lays out a two-column block of issue place, issue date and delivery date. The right column
     * is sized in characters from the place text and the left column takes the rest of 136
     * characters. The right width is the place length plus 2, raised to at least 12 and capped at
     * 110. For "Kraków" (6 chars) this gives 8, raised to 12, so the left column is 124 and the
     * right column is 12/136*100, about 8.8 percent. A 120-character place is capped at 110.
     */
    private void createIssuePlaceDate(PrintSection section) throws Exception {
        String issuePlace = EMPTY_STRING;
        if (mDocument.getIssuePlace() != null)
            issuePlace = mDocument.getIssuePlace();

        int rightColWidth = 110 >= issuePlace.length() + 2 ? issuePlace.length() + 2 < 12 ? 12 : issuePlace.length() + 2 : 110;
        int leftColWidth = 136 - rightColWidth;
        PrintRow row = section.createRow();
        float rightColWidthPercent = (float) rightColWidth / (float) 136 * 100;
        PrintTable.Builder table = new PrintTable.Builder(row)
                .columnsCount(2)
                .columsWidths(new float[]{100 - rightColWidthPercent, rightColWidthPercent})
                .keepTogether(true);
        PrintTable tb = table.build();
        row.add(tb);

        // The issue place row is skipped when the document has no place or an empty one. The two
        // date rows are always printed.
        if (issuePlace.length() > 0) {
            row = tb.createRow(section);
            row.setFontDensity(2);
            TextField.Builder builder = new TextField.Builder(row)
                    .value(ISSUE_PLACE_TEXT)
                    .widthChar(leftColWidth)
                    .alignText(4)
                    .elementType(2);
            row.add(builder.build());

            builder = new TextField.Builder(row)
                    .value(issuePlace)
                    .widthChar(rightColWidth)
                    .alignText(4)
                    .elementType(2);
            row.add(builder.build());
        }

        row = tb.createRow(section);
        row.setFontDensity(2);
        TextField.Builder builder = new TextField.Builder(row)
                .value(ISSUE_DATE_TEXT)
                .widthChar(leftColWidth)
                .alignText(4)
                .elementType(2);
        row.add(builder.build());

        // The issue date and the delivery date use the same date pattern and the same right-column
        // width, so they line up under the place value.
        DateTimeField.Builder builderDate = new DateTimeField.Builder(row)
                .value(mDocument.getIssueDate())
                .format("yyyy<date_sep>MM<date_sep>dd")
                .widthChar(rightColWidth)
                .alignText(4)
                .elementType(2);
        row.add(builderDate.build());

        row = tb.createRow(section);
        row.setFontDensity(2);
        builder = new TextField.Builder(row)
                .value(SELL_DATE_TEXT)
                .widthChar(leftColWidth)
                .alignText(4)
                .elementType(2);
        row.add(builder.build());

        builderDate = new DateTimeField.Builder(row)
                .value(mDocument.getSellDate())
                .format("yyyy<date_sep>MM<date_sep>dd")
                .widthChar(rightColWidth)
                .alignText(4)
                .elementType(2);
        row.add(builderDate.build());

        section.createEmptyRow();
    }

    /**
     * Prints the centred document title without the date, using the same
     * confirmation-versus-number rule as init. When the original/copy option is on, it adds a row
     * that is left empty and then the original/copy label.
     */
    private void createInvoiceNumber(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        PrintTable.Builder table = new PrintTable.Builder(row)
                .columnsCount(1)
                .columsWidths(new float[]{100})
                .keepTogether(true);
        PrintTable tb = table.build();
        row.add(tb);
        row = tb.createRow(section);
        row.setFontDensity(1);
        TextField.Builder builder = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        boolean isKSeF = mPrintOptions.isPrintKSeF();
        boolean isSendToKsef = mDocument.sentToKsef();
        mStringBuilder.append((isKSeF && !isSendToKsef) ? CONFIRMATION_TITLE : INOVICE_NUMBER_TEXT).append(SPACE_STRING).append(mDocument.getNumber());
        builder.value(mStringBuilder.toString())
                .widthChar(-1)
                .alignText(2)
                .addFontOption(1)
                .addFontOption(8)
                .elementType(2);
        row.add(builder.build());

        if (mPrintOptions.isPrintTitleOrginalOrCopyt()) {
            // The row created here gets no fields and acts as a spacer before the original/copy
            // label.
            tb.createRow(section);
            row = tb.createRow(section);
            row.setFontDensity(1);
            builder = new TextField.Builder(row)
                    .value(ORIGINAL_COPY_TEXT)
                    .widthChar(-1)
                    .alignText(2)
                    .elementType(2);
            row.add(builder.build());
        }

        section.createEmptyRow(true);

    }

    /**
     * Builds the parties block and the payment block, both printed only on the first page. The
     * seller is a temporary Customer filled from company data with taxPayer set to 1, so its tax
     * line always shows a NIP. When recipient and payer have the same id, one column titled as
     * buyer/payer is shown. Otherwise the recipient appears in the parties block, and the payer's
     * wrapped name plus address lines are gradually fed into the right column of the payment
     * block.
     */
    private void createSellerRecipient(PrintSection section) throws Exception {

        Customer sellerCustomer = new Customer();
        sellerCustomer.prepareNew();
        sellerCustomer.setFullName(mCompany.getCompanyFullName());
        sellerCustomer.setNip(mCompany.getNip());
        sellerCustomer.setTaxPayer(1);
        sellerCustomer.setPostalCode(mCompany.getPostalCode());
        sellerCustomer.setCity(mCompany.getCity());
        sellerCustomer.setStreet(mCompany.getStreet());
        sellerCustomer.setLocumNumber(mCompany.getLocumNumber());
        sellerCustomer.setBdoNumber(mCompany.getBdoNumber());

        Customer recipientCustomer = mDocument.getCustomer();
        Customer payerCustomer = Customer.find(mDocument.getPayerId());

        // Both customers must exist and have equal ids. A missing payer record leaves payerOnly
        // false, and the payment block then shows no payer column.
        boolean payerOnly = (recipientCustomer != null && payerCustomer != null)
                && (recipientCustomer.getCustomerId().compareTo(payerCustomer.getCustomerId()) == 0);

        // All party columns are 67 characters wide. The right-hand column starts at character 69,
        // after the left column and a two-character gap.
        int customerNameLineLen = 67;
        int fontOption;

        List<String> sellerNameLinesList = new ArrayList<>();
        List<String> recipientNameLinesList = new ArrayList<>();
        List<String> payerNameLinesList = new ArrayList<>();

        String recipientTitle;
        if (payerOnly) {
            recipientTitle = RECIPIENT_PAYER_TEXT;
            recipientCustomer = payerCustomer;
        } else {
            // Separate payer: its name and address are printed in the payment block
            if (payerCustomer != null) {
                // Payer lines are the wrapped full name followed by the street, postal/city, tax
                // id and optional BDO lines. This one list is consumed row by row through
                // payerLines further down.
                textToRows(payerNameLinesList, payerCustomer.getFullName(), customerNameLineLen, 0);
                createCustomerAdressColumn(payerNameLinesList, payerCustomer);
            }
            recipientTitle = RECIPIENT_TEXT;
        }

        textToRows(sellerNameLinesList, sellerCustomer.getFullName(), customerNameLineLen, 2);
        textToRows(recipientNameLinesList, recipientCustomer.getFullName(), customerNameLineLen, 2);

        // Three columns of 48, 2 and 48 percent hold the seller, a spacer and the recipient.
        PrintRow row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        PrintTable.Builder table = new PrintTable.Builder(row)
                .headerRows(1)
                .columnsCount(3)
                .columsWidths(new float[]{48, 2, 48})
                .keepTogether(true);
        PrintTable tb = table.build();
        row.add(tb);

        row = tb.createRow(section);

        // Seller
        TextField.Builder builder = new TextField.Builder(row)
                .value(SELLER_TEXT)
                .widthChar(customerNameLineLen)
                .addFontOption(1)
                .addFontOption(4)
                .addFontOption(2)
                .elementType(1);
        row.add(builder.build());

        addTableColum(row, EMPTY_STRING, 2, 2, null, 2);

        //recipient
        builder = new TextField.Builder(row)
                .value(recipientTitle)
                .widthChar(customerNameLineLen)
                .xPosChar(customerNameLineLen + 2)
                .addFontOption(1)
                .addFontOption(4)
                .addFontOption(2)
                .elementType(1);
        row.add(builder.build());

        fontOption = 1;
        // Name lines are printed with font option 1 and address lines with option 0. The two lists
        // are reused: they are cleared and refilled with addresses between the two
        // createPrintColumns calls.
        createPrintColumns(section, tb, sellerNameLinesList, recipientNameLinesList, customerNameLineLen, fontOption);

        sellerNameLinesList.clear();
        recipientNameLinesList.clear();

        createCustomerAdressColumn(sellerNameLinesList, sellerCustomer);
        createCustomerAdressColumn(recipientNameLinesList, recipientCustomer);

        fontOption = 0;
        createPrintColumns(section, tb, sellerNameLinesList, recipientNameLinesList, customerNameLineLen, fontOption);

        section.createEmptyRow();

        // The payment block uses four columns of 12, 36, 2 and 48 percent. The left side holds the
        // payment form, term, bank and account, and the right side holds the separate payer when
        // there is one.
        PaymentForm paymentForm = PaymentForm.find(mDocument.getPaymentFormId());
        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        table = new PrintTable.Builder(row)
                .headerRows(1)
                .columnsCount(4)
                .columsWidths(new float[]{12, 36, 2, 48})
                .keepTogether(true);
        PrintTable tbc = table.build();

        row.add(tbc);
        row = tbc.createRow(section);

        //Forma płatności
        mStringBuilder.setLength(0);
        mStringBuilder.append(PAYMENT_FORM_TEXT);
        mStringBuilder.append(SPACE_STRING);
        // The label's own length becomes its field width, and the value gets the rest of the 67
        // characters. "Sposób zapłaty: " is 16 characters, so the payment form name gets 51.
        int textWidth = mStringBuilder.length();
        builder = new TextField.Builder(row)
                .value(mStringBuilder.toString())
                .widthChar(textWidth)
                .addFontOption(1)
                .addFontOption(2)
                .elementType(3);
        row.add(builder.build());
        builder = new TextField.Builder(row)
                .value(paymentForm != null ? paymentForm.getName() : SPACE_STRING)
                .widthChar(customerNameLineLen - textWidth)
                .elementType(3);
        row.add(builder.build());

        addTableColum(row, EMPTY_STRING, 2, 0, null, 2);

        // Every row of this table gets a right-hand cell. When there is no separate payer, an
        // empty cell keeps the column count steady.
        if (payerNameLinesList.size() > 0) {
            builder = new TextField.Builder(row)
                    .value(RECIPIENT_PAYER_TEXT)
                    .widthChar(customerNameLineLen)
                    .xPosChar(customerNameLineLen + 2)
                    .addFontOption(1)
                    .addFontOption(4)
                    .addFontOption(2)
                    .elementType(1);
            row.add(builder.build());
        } else {
            builder = new TextField.Builder(row)
                    .value(EMPTY_STRING)
                    .elementType(2);
            row.add(builder.build());
        }

        row = tbc.createRow(section);
        // Termin
        if (mDocument.getPaymentTerm() > 0) {
            builder = new TextField.Builder(row)
                    .elementType(3);
            row.add(builder.build());
            String text = String.format(PAYMENT_TERM_TEXT, mDocument.getPaymentTerm(), DateTimeField.formatDateTime(mDocument.getPaymentDate()));
            builder = new TextField.Builder(row)
                    .value(text)
                    .xPosChar(textWidth)
                    .elementType(3);
            row.add(builder.build());
        } else {
            addTableColum(row, EMPTY_STRING, 18, 0, null, 3);
            addTableColum(row, EMPTY_STRING, 30, 0, null, 3);
        }

        addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
        // Index of the next payer line still to print. The first payer line goes on the term row,
        // and each later row on the left side uses the next one.
        int payerLines = 0;
        if (payerNameLinesList.size() > 0) {
            builder = new TextField.Builder(row)
                    .value(payerNameLinesList.get(0))
                    .widthChar(customerNameLineLen)
                    .xPosChar(customerNameLineLen + 2)
                    .elementType(3);
            row.add(builder.build());
            payerLines = 1;
        } else {
            builder = new TextField.Builder(row)
                    .value(EMPTY_STRING)
                    .elementType(2);
            row.add(builder.build());
        }

        List<String> bankLines = new ArrayList<>();
        // Bank
        row = tbc.createRow(section);
        mStringBuilder.setLength(0);
        mStringBuilder.append(BANK_TEXT).append(SPACE_STRING);
        // The bank name is wrapped to 67 minus the label length. "Bank: " is 6 characters, so
        // lines are up to 61 characters and continuation lines start at offset 6.
        int pozBankIndex = mStringBuilder.length();
        builder = new TextField.Builder(row)
                .value(mStringBuilder.toString())
                .addFontOption(1)
                .addFontOption(2)
                .elementType(3);
        row.add(builder.build());
        textWidth = customerNameLineLen - pozBankIndex;
        textToRows(bankLines, mCompany.getBankName(), textWidth, 0);
        if (bankLines.size() > 0) {
            builder = new TextField.Builder(row)
                    .value(bankLines.get(0))
                    .widthChar(textWidth)
                    .elementType(3);
            row.add(builder.build());
        } else {
            addTableColum(row, EMPTY_STRING, 30, 0, null, 3);
        }

        //Odstęp
        addTableColum(row, EMPTY_STRING, 2, 0, null, 2);

        // NABYWCA
        if (payerNameLinesList.size() > payerLines) {
            builder = new TextField.Builder(row)
                    .value(payerNameLinesList.get(payerLines++))
                    .widthChar(customerNameLineLen)
                    .xPosChar(customerNameLineLen + 2)
                    .elementType(3);
            row.add(builder.build());
        } else {
            builder = new TextField.Builder(row)
                    .value(EMPTY_STRING)
                    .elementType(2);
            row.add(builder.build());
        }

        // Each extra bank-name line gets its own row, and a payer line is placed beside it while
        // any remain. Once the payer lines run out, a 48-character blank cell fills the right
        // side.
        for (int i = 1; i < bankLines.size(); i++) {
            row = tbc.createRow(section);
            addTableColum(row, EMPTY_STRING, 12, 0, null, 3);
            builder = new TextField.Builder(row)
                    .value(bankLines.get(i))
                    .widthChar(textWidth)
                    .xPosChar(pozBankIndex)
                    .elementType(3);
            row.add(builder.build());

            addTableColum(row, EMPTY_STRING, 2, 0, null, 2);

            if (payerNameLinesList.size() > payerLines) {
                builder = new TextField.Builder(row)
                        .value(payerNameLinesList.get(payerLines))
                        .widthChar(customerNameLineLen)
                        .xPosChar(customerNameLineLen + 2);
                if (payerLines < 3)
                    builder.elementType(3);
                row.add(builder.build());
                payerLines++;
            } else if (payerLines > 0)
                addTableColum(row, EMPTY_STRING, 48, 0, null, 3);
            else
                addTableColum(row, EMPTY_STRING, 48, 0, null, 2);
        }

        row = tbc.createRow(section);
        //Tablica bankowa
        mStringBuilder.setLength(0);
        mStringBuilder.append(BANK_ACCOUNT_TEXT).append(SPACE_STRING);
        // The variable is reused for the account label's length. "Nr konta: " is 10 characters, so
        // the account number gets 57.
        pozBankIndex = mStringBuilder.length();
        builder = new TextField.Builder(row)
                .value(mStringBuilder.toString())
                .addFontOption(1)
                .addFontOption(2)
                .elementType(3);
        row.add(builder.build());

        textWidth = customerNameLineLen - pozBankIndex;
        builder = new TextField.Builder(row)
                .value(mCompany.getAccountNumber())
                .widthChar(textWidth)
                .elementType(3);
        row.add(builder.build());
        addTableColum(row, EMPTY_STRING, 2, 0, null, 2);

        if (payerNameLinesList.size() > payerLines) {
            builder = new TextField.Builder(row)
                    .value(payerNameLinesList.get(payerLines))
                    .widthChar(customerNameLineLen)
                    .xPosChar(customerNameLineLen + 2)
                    .elementType(3);
            row.add(builder.build());
            payerLines++;
        } else {
            builder = new TextField.Builder(row)
                    .value(EMPTY_STRING)
                    .elementType(2);
            row.add(builder.build());

        }

        Integer deliveryAddressId = mDocument.getDeliveryAddressId();
        // Printed only when the document references a delivery address. The address text is postal
        // code, city, a comma, then street and unit number. The street is trimmed and joined with
        // "/" only when it ends in a digit and a unit number exists: "Polna 5" with unit "3" gives
        // "Polna 5/3", while "Rynek" with unit "4" gives "Rynek 4". No right-hand cell is added to
        // this row.
        if (deliveryAddressId != null) {
            // Adres dostawy
            row = tbc.createRow(section);
            mStringBuilder.setLength(0);
            mStringBuilder.append(DELIVERY_ADDRESS_TEXT).append(SPACE_STRING);
            pozBankIndex = mStringBuilder.length();
            builder = new TextField.Builder(row)
                    .value(mStringBuilder.toString())
                    .addFontOption(1)
                    .addFontOption(2)
                    .elementType(3);
            row.add(builder.build());

            textWidth = customerNameLineLen - pozBankIndex;
            builder = new TextField.Builder(row)
                    .elementType(3);
            DeliveryAddress deliveryAddress = DeliveryAddress.find(deliveryAddressId);
            String addres = deliveryAddress.getPostalCode() + SPACE_STRING;
            addres += (deliveryAddress.getCity() + ", ");
            String street = deliveryAddress.getStreet() == null ? EMPTY_STRING : deliveryAddress.getStreet();
            boolean checkStreet = !street.trim().matches("^.*\\d$") || deliveryAddress.getLocumNumber() == null || deliveryAddress.getLocumNumber().isEmpty();
            addres += (!checkStreet ? street.trim() : street);
            addres += ((!checkStreet ? "/" : SPACE_STRING) + (deliveryAddress.getLocumNumber() == null ? EMPTY_STRING : deliveryAddress.getLocumNumber()));
            builder.value(addres).widthChar(textWidth);
            row.add(builder.build());
            addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
        }

        // Payer lines not used by the rows above are printed here, each with empty left cells so
        // they stay in the right column.
        for (int i = payerLines; i < payerNameLinesList.size(); i++) {
            row = tbc.createRow(section);
            addTableColum(row, EMPTY_STRING, 12, 0, null, 3);
            addTableColum(row, EMPTY_STRING, 30, 0, null, 3);
            addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
            builder = new TextField.Builder(row)
                    .value(payerNameLinesList.get(i))
                    .widthChar(customerNameLineLen)
                    .xPosChar(customerNameLineLen + 2)
                    .elementType(3);
            row.add(builder.build());
        }

        section.createEmptyRow(true);

        ArrayList<String> warehouseDocumentRowList = new ArrayList<>();
        // The optional warehouse-documents list is a one-column table. The description is one row
        // for PDF-style outputs or is wrapped to 134 characters for printers.
        if (mPrintOptions.isPrintWarehouseDocument()) {
            row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);
            table = new PrintTable.Builder(row)
                    .headerRows(1)
                    .columnsCount(1)
                    .columsWidths(new float[]{100})
                    .keepTogether(true);
            PrintTable tbw = table.build();
            row.add(tbw);

            row = tbw.createRow(section);
            builder = new TextField.Builder(row)
                    .value(WAREHOUSE_DOCUMENTS_TEXT)
                    .addFontOption(1)
                    .addFontOption(2)
                    .elementType(1);
            row.add(builder.build());
            if (mPdfFilePrinter) {
                warehouseDocumentRowList.add(mDocument.getWarehouseDocumentsDescription());
            } else {
                textToRows(warehouseDocumentRowList, mDocument.getWarehouseDocumentsDescription(), 134, 0);
            }
            for (String text : warehouseDocumentRowList) {
                row = tbw.createRow(section);
                builder = new TextField.Builder(row)
                        .value(text)
                        .addFontOption(0)
                        .elementType(3);
                row.add(builder.build());
            }
            section.createEmptyRow(true);

        }

    }

    /**
     * Creates the item table and its header rows and returns the table so rows can be added to it.
     * The column set depends on two options: the discount columns (list price and discount) and a
     * single code column, with PKWiU taking priority over CN when both are enabled. The four
     * percentage width sets all sum to 100, and each ends with 8, 2.5, 7.5 and 8 starting at 74
     * percent. This matches the summary table, so the totals sit under the net, tax and gross
     * columns. With continued set to true, the first header is skipped.
     */
    private PrintTable createDetailsTableHeader(PrintSection section, boolean continued, boolean isDeposit) throws Exception {

        // The product name column shrinks from 49 to 30 characters when discounts are printed, to
        // make room for the list price and discount columns.
        int prodNameColWidth = mPrintOptions.isPrintDiscount() ? 30 : 49;

        String[] barcodeCol = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 3);
        // Only the deposit pass with deposit printing on uses the deposit-name label.
        String[] productNameCol = splitRows(isPrintDeposit && isDeposit ? DETAIL_DEPOSIT_NAME_TEXT : DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 3);
        String[] productCodeCol = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 3);
        String[] productCNCol = splitRows(DETAIL_CN_TEXT, LF_STRING, 3);
        String[] quantityCol = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 3);
        String[] unitOfMeasureCol = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 3);
        String[] priceNetCol = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 3);
        String[] priceGrossCol = splitRows(DETAIL_GROSS_PRICE_TEXT, LF_STRING, 3);
        String[] discountCol = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 3);
        String[] priceNetDiscountCol = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
        String[] priceGrossDiscountCol = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
        String[] worthNetCol = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 3);
        String[] taxValueCol = splitRows(DETAIL_TAX_VALUE_TEXT, LF_STRING, 3);
        String[] worthTaxCol = splitRows(DETAIL_WORTH_TAX_TEXT, LF_STRING, 3);
        String[] worthGrossCol = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 3);

        PrintRow row;
        PrintTable.Builder table;
        int columnsCount = 0;
        float[] columsWidths = null;
        // The column count here must equal the number of cells added per row below and in
        // createDetailRow. Changing one side without the other misaligns every row.
        if (mPrintOptions.isPrintDiscount() && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())) {
            columnsCount = 12;
            columsWidths = new float[]{3, 25, 11.5f, 6.5f, 5.5f, 8.5f, 5.5f, 8.5f, 8, 2.5f, 7.5f, 8};
        } else if (mPrintOptions.isPrintDiscount() && !mPrintOptions.isPrintCNCode() && !mPrintOptions.isPrintPKWiU()) {
            columnsCount = 11;
            columsWidths = new float[]{3, 36.5f, 6.5f, 5.5f, 8.5f, 5.5f, 8.5f, 8, 2.5f, 7.5f, 8};
        } else if (!mPrintOptions.isPrintDiscount() && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())) {
            columnsCount = 10;
            columsWidths = new float[]{3, 39, 11.5f, 6.5f, 5.5f, 8.5f, 8, 2.5f, 7.5f, 8};
        } else {
            columnsCount = 9;
            columsWidths = new float[]{3, 50.5f, 6.5f, 5.5f, 8.5f, 8, 2.5f, 7.5f, 8};
        }
        row = section.createRow();
        table = new PrintTable.Builder(row)
                .headerRows(3)
                .headerRowsTxt(5)
                .columnsCount(columnsCount)
                .columsWidths(columsWidths)
                .skipFirstHeader(continued);
        PrintTable tb = table.build();
        row.add(tb);

        row = tb.createRow(section);
        HorizontalLine.Builder hb1 = new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(-1);

        row.add(hb1.build());

        for (int lineIndex = 0; lineIndex < 3; lineIndex++) {
            row = tb.createRow(section);

            addTableColum(row, barcodeCol[lineIndex], 3, 2, null, 1);
            String product = productNameCol[lineIndex];
            // The middle line of the name header is replaced by the label of the index printed
            // under each product, either catalogue or trade. Other modes keep the original line.
            if (lineIndex == 1)
                switch (mPrintOptions.getIndexPrintMode()) {
                    case KPrintCatalogueIndex:
                        product = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        product = TRADE_INDEX_TEXT;
                        break;
                }
            addTableColum(row, product, prodNameColWidth, 2, "|", 1);

            if (mPrintOptions.isPrintPKWiU())
                addTableColum(row, productCodeCol[lineIndex], 14, 2, "|", 1);
            else if (mPrintOptions.isPrintCNCode())
                addTableColum(row, productCNCol[lineIndex], 14, 2, "|", 1);

            addTableColum(row, quantityCol[lineIndex], 9, 2, "|", 1);
            addTableColum(row, unitOfMeasureCol[lineIndex], 7, 2, "|", 1);

            if (mPrintOptions.isPrintDiscount()) {
                // The price columns show net or gross prices depending on the document's price
                // form, and the header must follow the same choice as the row values.
                addTableColum(row, mPriceForm == PriceForm.KNetto ? priceNetCol[lineIndex] : priceGrossCol[lineIndex], 11, 2, "|", 1);
                addTableColum(row, discountCol[lineIndex], 6, 2, "|", 1);
            }

            addTableColum(row, mPriceForm == PriceForm.KNetto ? priceNetDiscountCol[lineIndex] : priceGrossDiscountCol[lineIndex], 10, 2, "|", 1);
            addTableColum(row, worthNetCol[lineIndex], 11, 2, "|", 1);
            addTableColum(row, taxValueCol[lineIndex], 2, 2, "|", 1);
            addTableColum(row, worthTaxCol[lineIndex], 10, 2, "|", 1);
            addTableColum(row, worthGrossCol[lineIndex], 11, 2, "|", 1);
        }

        row = tb.createRow(section);
        hb1 = new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(-1);

        row.add(hb1.build());

        return tb;
    }

    /**
     * Works on a copy of the detail list, so the deposit filter does not touch the document's own
     * collection. The table is created as continued, so its header is not repeated on the first
     * page. A closing line is drawn after the last row.
     */
    private void createDetailsTableRows(PrintSection section) throws Exception {
        PrintTable tb;
        PrintRow row;
        HorizontalLine.Builder hb;
        List<DocumentDetail> detailsList = new ArrayList<>(mDocument.getDocumentDetailsList());

        tb = createDetailsTableHeader(section, true, false);
        // With deposit printing on, deposit lines are filtered out here because they are listed in
        // the separate deposit table.
        if (isPrintDeposit) {
            excludeDeposit(detailsList);
        }
        for (DocumentDetail details : detailsList) {
            createDetailRow(section, tb, details, false);
        }
        row = tb.createRow(section);
        hb = new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(-1);
        row.add(hb.build());
    }

    /**
     * Mirrors createDetailsTableRows, but keeps only the deposit lines of a copied list and uses
     * the deposit header variant.
     */
    private void createDepositTableRows(PrintSection section) throws Exception {
        PrintTable tb;
        PrintRow row;
        HorizontalLine.Builder hb;
        List<DocumentDetail> detailsList = new ArrayList<>(mDocument.getDocumentDetailsList());

        tb = createDetailsTableHeader(section, true, true);
        getOnlyDeposit(detailsList);
        for (DocumentDetail details : detailsList) {
            details.getProductWarehouse().getProduct();
            createDetailRow(section, tb, details, true);
        }
        row = tb.createRow(section);
        hb = new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(-1);
        row.add(hb.build());
    }

    /**
     * Prints one item. The first row holds the first line of the product text and every value
     * column. The rest of the name, the chosen catalogue or trade index, and optional remarks each
     * go into a following extra row with blank value cells. For printers the name and remarks are
     * wrapped to the name column width and an over-long index is cut to it. PDF-style outputs get
     * each part as one row.
     */
    private void createDetailRow(PrintSection section, PrintTable table, DocumentDetail details, boolean isDeposit) throws Exception {
        int prodNameColWidth = mPrintOptions.isPrintDiscount() ? 30 : 49;
        Product product = details.getProductWarehouse().getProduct();

        PrintRow row = table.createRow(section);

        addTableColum(row, details.getDocumentPos().intValue(), 3, 4, null, 4);

        mStringBuilder.setLength(0);
        mStringBuilder.append(product.getFullNameWithParameterCheck());
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null) {
            mStringBuilder.append(SPACE_STRING);
            mStringBuilder.append(product.getName2());
        }
        // Full name, a space and the second name when that option is on and the product has one.
        String MyIndexProduct = mStringBuilder.toString();
        List<String> productRows = new ArrayList<>();
        if (mPdfFilePrinter) // pdf
        {
            productRows.add(MyIndexProduct);
        } else { // drukarka
            textToRows(productRows, MyIndexProduct, prodNameColWidth, 0);
        }
        String setIndex = null;
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                setIndex = product.getCatalogIndex();
                break;
            case KPrintTradeIndex:
                setIndex = product.getTradeIndex();
                break;
        }

        if (setIndex != null && setIndex.length() > 0) {
            if (setIndex.length() > prodNameColWidth && !mPdfFilePrinter)
                productRows.add(substring(setIndex, 0, prodNameColWidth));
            else
                productRows.add(setIndex);
        }

        if (mPrintOptions.isPrintDetailRemarks()) {
            String detailRemarks = details.getRemarks();
            if (detailRemarks != null && detailRemarks.length() > 0) {
                if (mPdfFilePrinter) // pdf
                {
                    productRows.add(detailRemarks);
                } else { // drukarka
                    textToRows(productRows, detailRemarks, prodNameColWidth, 0);
                }
            }
        }

        addTableColum(row, productRows.get(0), prodNameColWidth, 0, SPACE_STRING, 4);

        // Same PKWiU-before-CN rule as the header, so the code cell appears exactly when the
        // header has a code column.
        if (mPrintOptions.isPrintPKWiU())
            addTableColum(row, product.getPKWIU(), 14, 4, SPACE_STRING, 4);
        else if (mPrintOptions.isPrintCNCode())
            addTableColum(row, product.getCN_Code(), 14, 4, SPACE_STRING, 4);

        // The stored quantity is divided by the unit conversion rate with 34-digit precision,
        // rounded to the configured decimal places, and given a comma separator. With quantity 12,
        // rate 4 and 3 places, this yields "3,000" before Conversion.trimTrailingZeros is applied.
        final String quantity = DocumentMath.roundToText(details.getQuantity().divide(details.getConversionRate(), MathContext.DECIMAL128), decimalPlaces)
                .replace('.', ',');

        int quantityColWidth = 9;
        addTableColum(row,
                Conversion.trimTrailingZeros(quantity),
                quantityColWidth, 4, SPACE_STRING, 4);

        MeasureUnit unit = MeasureUnit.find(details.getUnitId());
        addTableColum(row, unit.getName(), 7, 0, SPACE_STRING, 4);

        BigDecimal tmp;
        if (mPrintOptions.isPrintDiscount()) {
            tmp = (mPriceForm == PriceForm.KNetto ? details.getNetPrice() : details.getGrossPrice());
            addTableColum(row,
                    ValueFormatter.getStringValue(tmp, "C"),
                    11, 4, SPACE_STRING, 4);

            // A missing discount prints as zero.
            tmp = details.getDiscountTotal();
            if (tmp == null)
                tmp = BigDecimal.ZERO;
            addTableColum(row,
                    ValueFormatter.getStringValue(tmp, "C"),
                    6, 4, SPACE_STRING, 4);
        }
        tmp = (mPriceForm == PriceForm.KNetto ? details.getNetPriceAllDiscounts() : details.getGrossPriceAllDiscounts());
        addTableColum(row,
                ValueFormatter.getStringValue(tmp, "C"),
                10, 4, SPACE_STRING, 4);

        tmp = details.getWorthNetAllDiscounts();
        addTableColum(row,
                ValueFormatter.getStringValue(tmp, "C"),
                11, 4, SPACE_STRING, 4);

        addTableColum(row,
                details.getTaxCode(),
                2, 4, SPACE_STRING, 4);

        // The line tax amount is the gross value minus the net value after all discounts, rounded
        // to 2 places. Gross 123.00 with net 100.00 gives 23.00.
        tmp = details.getWorthGrossAllDiscounts().subtract(details.getWorthNetAllDiscounts(), MathContext.DECIMAL128);
        tmp = DocumentMath.roundToBigDecimal(tmp, 2);
        addTableColum(row,
                ValueFormatter.getStringValue(tmp, "C"),
                10, 4, SPACE_STRING, 4);

        addTableColum(row,
                ValueFormatter.getStringValue(details.getWorthGrossAllDiscounts(), "C"),
                11, 4, SPACE_STRING, 4);

        // Continuation rows repeat the same cell sequence with empty values: position, name,
        // optional code, quantity, unit, optional price and discount, price, net, rate, tax and
        // gross. This keeps them aligned with the first row.
        if (productRows.size() > 1) {
            for (int i = 1; i < productRows.size(); i++) {
                row = table.createRow(section);
                row.setExtraRow(true);
                addTableColum(row, EMPTY_STRING, 3, 0, null, 4);

                addTableColum(row, productRows.get(i), prodNameColWidth, 0, SPACE_STRING, 4);


                if (mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode())
                    addTableColum(row, EMPTY_STRING, 14, 0, SPACE_STRING, 4);

                addTableColum(row, EMPTY_STRING, quantityColWidth, 0, SPACE_STRING, 4);

                addTableColum(row, EMPTY_STRING, 7, 0, SPACE_STRING, 4);

                if (mPrintOptions.isPrintDiscount()) {
                    addTableColum(row, EMPTY_STRING, 11, 0, SPACE_STRING, 4);
                    addTableColum(row, EMPTY_STRING, 6, 0, SPACE_STRING, 4);
                }

                addTableColum(row, EMPTY_STRING, 10, 0, SPACE_STRING, 4);

                addTableColum(row, EMPTY_STRING, 11, 0, SPACE_STRING, 4);

                addTableColum(row, EMPTY_STRING, 2, 0, SPACE_STRING, 4);

                addTableColum(row, EMPTY_STRING, 10, 0, SPACE_STRING, 4);

                addTableColum(row, EMPTY_STRING, 11, 0, SPACE_STRING, 4);
            }
        }
    }

    /**
     * Adds the RAZEM total row under the item or deposit table. Only the total matching the price
     * form is filled, net for KNetto and gross for KBrutto, and the other stays null. The first
     * cell spans 97 characters across the non-value columns, and the rate and tax cells are left
     * empty.
     */
    private void createDetailsTableSummary(PrintSection section, boolean add) throws Exception {
        PrintRow row = section.createRow();
        BigDecimal worthNet = null;
        BigDecimal worthGross = null;

        PrintTable.Builder table = new PrintTable.Builder(row)
                .summaryRows(1)
                .columnsCount(5)
                .columsWidths(new float[]{74, 8, 2.5f, 7.5f, 8});

        PrintTable tb = table.build();
        row.add(tb);

        if (mPriceForm == PriceForm.KNetto)
            worthNet = mDocument.getWorthNet();
        if (mPriceForm == PriceForm.KBrutto)
            worthGross = mDocument.getWorthGross();

        // The deposit summary (add set to true) shows only the deposit totals. The main summary,
        // when deposits are printed separately, subtracts them. A net total of 500 with 20 of
        // deposits shows 480 under the items and 20 under the deposits.
        if (isPrintDeposit && add) {
            if (mPriceForm == PriceForm.KNetto) {
                worthNet = mDocument.getWorthNetDeposit();
            }
            if (mPriceForm == PriceForm.KBrutto) {
                worthGross = mDocument.getWorthGrossDeposit();
            }
        } else if (isPrintDeposit) {
            if (mPriceForm == PriceForm.KNetto)
                worthNet = worthNet.subtract(mDocument.getWorthNetDeposit());
            if (mPriceForm == PriceForm.KBrutto)
                worthGross = worthGross.subtract(mDocument.getWorthGrossDeposit());
        }

        row = tb.createRow(section);

        addTableColum(row,
                SUM_WORTH_TEXT,
                97, 4, null, 5);
        String net = ValueFormatter.getStringValue(worthNet, "C");
        addTableColum(row,
                net,
                11, 4, SPACE_STRING, 5);

        addTableColum(row,
                null,
                2, 4, SPACE_STRING, 5);

        addTableColum(row,
                null,
                10, 4, SPACE_STRING, 5);

        addTableColum(row,
                ValueFormatter.getStringValue(worthGross, "C"),
                11, 4, SPACE_STRING, 5);

        row = tb.createRow(section);

        HorizontalLine.Builder hb = new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(-1);
        row.add(hb.build());
    }

    /**
     * Draws the VAT breakdown on the right side of the page. A blank 75-character first cell
     * pushes the four value columns over, and the separator lines start at character 75 and span
     * 61 characters so only the tax columns are ruled. The table has two header lines, one row per
     * DocumentTax entry, and a total row.
     */
    private void createTaxTable(PrintSection section) throws Exception {
        PrintRow row;
        PrintTable.Builder table;
        List<DocumentTax> detailsList = mDocument.getDocumentTaxList();
        String[] taxValueColumn = splitRows(TAX_TABLE_TAX_VALUE_TEXT, LF_STRING, 2);
        String[] worthNetColumn = splitRows(TAX_TABLE_WORTH_NET_TEXT, LF_STRING, 2);
        String[] worthTaxColumn = splitRows(TAX_TABLE_WORTH_TAX_TEXT, LF_STRING, 2);
        String[] worthGrossColumn = splitRows(TAX_TABLE_WORTH_GROSS_TEXT, LF_STRING, 2);

        section.createEmptyRow();
        row = section.createRow();
        int titleTableWidth = 61;

        table = new PrintTable.Builder(row)
                .headerRows(2)
                .headerRowsTxt(4)
                .columnsCount(5)
                .columsWidths(new float[]{57, 10, 12, 11, 12})
                .keepTogether(true)
                .summaryRows(1);

        PrintTable tb = table.build();
        row.add(tb);

        row = tb.createRow(section);

        HorizontalLine.Builder hb1 = new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(titleTableWidth)
                .xPosChar(75);

        row.add(hb1.build());

        for (int lineIndex = 0; lineIndex < 2; lineIndex++) {
            row = tb.createRow(section);
            addTableColum(row, null, 75, 2, null, 2);
            addTableColum(row, taxValueColumn[lineIndex], 12, 2, null, 1);
            addTableColum(row, worthNetColumn[lineIndex], 15, 2, "|", 1);
            addTableColum(row, worthTaxColumn[lineIndex], 15, 2, "|", 1);
            addTableColum(row, worthGrossColumn[lineIndex], 16, 2, "|", 1);
        }
        row = tb.createRow(section);
        hb1 = new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(titleTableWidth)
                .xPosChar(75);

        row.add(hb1.build());

        for (DocumentTax detail : detailsList) {
            createTaxRow(section, tb, detail);
        }

        createTaxTableSummary(section, tb);

        row = tb.createRow(section);
        hb1 = new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(titleTableWidth)
                .xPosChar(75);

        row.add(hb1.build());
    }

    private void createTaxRow(PrintSection section, PrintTable table, DocumentTax details) throws Exception {
        PrintRow row = table.createRow(section);
        addTableColum(row, null, 75, 4, null, 2);
        addTableColum(row, details.getTaxCode(), 12, 4, null, 4);
        addTableColum(row,
                ValueFormatter.getStringValue(details.getWorthNet(), "C"),
                15, 4, SPACE_STRING, 4);
        addTableColum(row,
                ValueFormatter.getStringValue(details.getWorthTax(), "C"),
                15, 4, SPACE_STRING, 4);
        addTableColum(row,
                ValueFormatter.getStringValue(details.getWorthGross(), "C"),
                16, 4, SPACE_STRING, 4);
    }

    /**
     * The total tax is recomputed as gross minus net of the whole document, rounded to 2 places,
     * rather than summed from the rate rows. Gross 1230.00 with net 1000.00 gives 230.00.
     */
    private void createTaxTableSummary(PrintSection section, PrintTable table) throws Exception {
        PrintRow row;
        BigDecimal worthtax = mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128);
        worthtax = DocumentMath.roundToBigDecimal(worthtax, 2);
        row = table.createRow(section);
        addTableColum(row, null, 75, 4, null, 2);
        addTableColum(row, TOTAL_TEXT, 12, 4, null, 5);
        addTableColum(row,
                ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"),
                15, 4, SPACE_STRING, 5);
        addTableColum(row,
                ValueFormatter.getStringValue(worthtax, "C"),
                15, 4, SPACE_STRING, 5);
        addTableColum(row,
                ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"),
                16, 4, SPACE_STRING, 5);

    }

    /**
     * Prints the amount due (the document's gross value with "zł"), the same amount in words from
     * AmountToWords, and one optional payment-status line. Only one status line can appear: the
     * outstanding balance for unpaid documents or the paid-by-cash text.
     */
    private void createToPay(PrintSection section) throws Exception {
        PrintRow row;
        TextField.Builder builder;
        String text = null;
        BigDecimal valuePayment = null;

        row = section.createRow();
        row.addFontOption(1);
        row.addFontOption(4);
        row.addFontOption(8);
        builder = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(TO_PAY_TEXT);
        mStringBuilder.append(SPACE_STRING);
        builder.value(mStringBuilder.toString())
                .elementType(1);

        row.add(builder.build());
        builder = new TextField.Builder(row);
        builder.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));
        row.add(builder.build());
        builder = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(SPACE_STRING).append("zł");
        builder.value(mStringBuilder.toString())
                .elementType(1);

        row.add(builder.build());

        row = section.createRow();
        row.addFontOption(2);

        AmountToWords amountToWords = new AmountToWords();
        // The gross amount is converted through doubleValue before being spelled out.
        String amountInWords = amountToWords.ToWords(mDocument.getWorthGross().doubleValue(), false);
        builder = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(IN_WORDS_TEXT);
        mStringBuilder.append(SPACE_STRING);
        builder.value(mStringBuilder.toString())
                .elementType(1);
        row.add(builder.build());
        builder = new TextField.Builder(row);
        builder.value(amountInWords)
                .elementType(1);
        row.add(builder.build());

        // For an unpaid document (paid null or 0), nothing extra is printed when payments are zero
        // or negative or equal the gross value. Otherwise the remainder is shown: gross 100.00
        // with payments 40.00 prints 60.00.
        if (mDocument.getPaid() == null || mDocument.getPaid() == 0) {
            if (!(mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0)
                    || mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) == 0) {
                text = null;
            }
            else  {
                mStringBuilder.setLength(0);
                mStringBuilder.append(LEFT_TO_PAY_TEXT);
                mStringBuilder.append(SPACE_STRING);
                text = mStringBuilder.toString();
                valuePayment = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
            }
        } else if (mDocument.getPaid() == 1) {
            if (mDocument.isPaidByCash()) {
                if (mDocument.getPaymentTerm() == 0)
                    text = PAID_BY_CASH_TEXT;
            }
        }

        if (text != null) {
            row = section.createRow();
            builder = new TextField.Builder(row);
            builder.value(text)
                    .addFontOption(valuePayment == null ? 0 : 1);
            row.add(builder.build());

            if (valuePayment != null) {
                NumericField.Builder builderDecimal = new NumericField.Builder(row);
                builderDecimal.value(valuePayment, 2);
                row.add(builderDecimal.build());
            }
        }
    }

    /**
     * Builds three signature columns of 33, 34 and 33 percent: recipient, receipt date and issuer.
     * After two empty rows, the current user's name is placed above the issuer's line. The dotted
     * lines start at character positions 1, 46 and 91 and are each 43 wide, and the labels below
     * use 45-character cells.
     */
    private void createSignatures(PrintSection section) throws Exception {

        PrintRow row;
        PrintTable.Builder table;
        int width[] = new int[]{91, 91, 91};
        int w2[] = new int[]{45, 45, 45};
        int dots[] = new int[]{43, 43, 43};
        int pos[] = new int[]{1, 46, 91};

        row = section.createRow();
        table = new PrintTable.Builder(row)
                .columnsCount(3)
                .columsWidths(new float[]{33, 34, 33})
                .keepTogether(true);
        PrintTable tb = table.build();
        row.add(tb);

        row = tb.createRow(section);

        row = tb.createRow(section);


        row = tb.createRow(section);
        addTableColum(row, EMPTY_STRING, width[0], 0, null, 2);
        addTableColum(row, EMPTY_STRING, width[1], 0, null, 2);
        // The issuer name comes from the application-wide user name text, not from the document.
        addTableColum(row, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), w2[2], 2, null, 2, pos[2]);

        row = tb.createRow(section);

        addTableColum(row, SIGNATURE_DOTS_STRING, dots[0], 2, null, 2, pos[0]);
        addTableColum(row, SIGNATURE_DOTS_STRING, dots[1], 2, null, 2, pos[1]);
        addTableColum(row, SIGNATURE_DOTS_STRING, dots[2], 2, null, 2, pos[2]);

        row = tb.createRow(section);
        row.addFontOption(2);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT1, w2[0], 2, null, 2);
        addTableColum(row, RECEIPT_DATE_TEXT, w2[1], 2, null, 2);
        addTableColum(row, SELLER_SIGNATURE_TEXT, w2[2], 2, null, 2);

        row = tb.createRow(section);
        row.addFontOption(2);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT2, w2[0], 2, null, 2);
        addTableColum(row, SPACE_STRING, w2[1], 2, null, 2);
        addTableColum(row, SPACE_STRING, w2[2], 2, null, 2);
    }

    /**
     * Prints document remarks only when the option is on and the remarks are non-empty. Carriage
     * returns are removed before splitting on line feeds, so CRLF and LF text both give one row
     * per line. Trailing empty lines are dropped by String.split.
     */
    private void createDocumentRemarks(PrintSection section) throws Exception {
        PrintRow row;
        TextField.Builder builder;
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0) {
            String[] remarksList = mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING).split(LF_STRING);
            for (String rem : remarksList) {
                row = section.createRow();
                builder = new TextField.Builder(row);
                builder.value(rem);
                row.add(builder.build());
            }
        }
    }

    /**
     * Prints two lists side by side, one table row per index up to the longer list, with the left
     * cell at offset 0 and the right at width + 2. A shorter list yields null values for the
     * missing lines. The right cell is left out only on the final row when that row has no right
     * line.
     */
    private void createPrintColumns(PrintSection section, PrintTable tb, List<String> leftSideList, List<String> rightSideList, int width, int fontOptions) throws Exception {
        PrintRow row;
        TextField.Builder builder;

        int rows = Math.max(leftSideList.size(), rightSideList.size());
        for (int lineIndex = 0; lineIndex < rows; lineIndex++) {
            String leftLine = leftSideList.size() > lineIndex ? leftSideList.get(lineIndex) : null;
            String rightLine = rightSideList.size() > lineIndex ? rightSideList.get(lineIndex) : null;

            row = tb.createRow(section);
            row.setPrintOnlyOnFirstPage(true);
            builder = new TextField.Builder(row)
                    .value(leftLine)
                    .widthChar(width)
                    .fontOptions(fontOptions)
                    .elementType(3);
            row.add(builder.build());

            addTableColum(row, EMPTY_STRING, 2, 2, null, 2);
            if (rightLine != null || lineIndex != rows - 1) {
                builder = new TextField.Builder(row)
                        .value(rightLine)
                        .widthChar(width)
                        .xPosChar(width + 2)
                        .fontOptions(fontOptions)
                        .elementType(3);
                row.add(builder.build());
            }
        }
    }

    /**
     * Appends three lines for the customer: street, postal code and city, and tax id. A fourth BDO
     * line is added when the PrintDBONumber parameter (default 1) is 1 and the customer has a BDO
     * number. An absent street or location still adds an empty line, so the line count stays fixed
     * for the side-by-side layout.
     */
    private void createCustomerAdressColumn(List<String> customerNameLinesList, Customer customer) throws Exception {
        String text1;
        String text2 = null;
        String addr = customer.getStreet();
        String lok = customer.getLocumNumber() == null ? EMPTY_STRING : customer.getLocumNumber();
        String postalCode = customer.getPostalCode();
        String city = customer.getCity();
        String bdoNumber = customer.getBdoNumber();
        String taxValueText = "";
        String taxValue = "";
        mStringBuilder.setLength(0);
        if (addr != null) {
            // "Długa 7" with unit "12" becomes "Długa 7/12". A street not ending in a digit, or a
            // missing unit number, keeps the street as is and appends a space and the unit, so
            // "Rynek" with unit "4" gives "Rynek 4".
            boolean checkStreet = !addr.trim().matches("^.*\\d$") || Objects.equals(lok, EMPTY_STRING);
            addr = (!checkStreet ? addr.trim() : addr) + ((!checkStreet ? "/" : SPACE_STRING) + lok);
            mStringBuilder.append(addr);
        }
        text1 = mStringBuilder.length() > 0 ? mStringBuilder.toString() : EMPTY_STRING;
        customerNameLinesList.add(text1);
        mStringBuilder.setLength(0);
        // The space between postal code and city is added only when a city exists, so a lone
        // postal code has no trailing space.
        if (postalCode != null) {
            mStringBuilder.append(postalCode);
            mStringBuilder.append(city == null ? EMPTY_STRING : SPACE_STRING);
        }
        if (city != null) {
            mStringBuilder.append(city);
        }
        text2 = mStringBuilder.length() > 0 ? mStringBuilder.toString() : EMPTY_STRING;
        customerNameLinesList.add(text2);
        // A taxPayer value of 1 prints the NIP, and any other value prints the PESEL. A missing
        // number leaves just the label.
        if (customer.getTaxPayer() == 1) {
            taxValueText = NIP_TEXT + SPACE_STRING;
            taxValue = customer.getNip();
        } else {
            taxValueText = PESEL_TEXT + SPACE_STRING;
            taxValue = customer.getPesel();
        }
        mStringBuilder.setLength(0);
        mStringBuilder.append(taxValueText);
        mStringBuilder.append(EMPTY_STRING);
        if (taxValue != null) {
            mStringBuilder.append(taxValue);
        }
        customerNameLinesList.add(mStringBuilder.toString());

        if (ParameterManager.getInteger(ParameterType.PrintDBONumber, 1) == 1) {
            if (bdoNumber != null) {
                mStringBuilder.setLength(0);
                mStringBuilder.append(BDO_NUMBER_TEXT).append(bdoNumber);
                customerNameLinesList.add(mStringBuilder.toString());
            }
        }
    }

    /**
     * Builds the QR block. In online mode it shows one bordered code from the first link and,
     * below it, the KSeF id taken from the repository or, failing that, from the document. In the
     * other mode it shows two side-by-side codes, one from the non-certificate link and one from
     * the certificate link, labelled "OFFLINE" and "CERTYFIKAT". Nothing is placed in the table
     * when the first bitmap is null.
     */
    private void createQRCodes(PrintSection section) throws Exception {
        section.createEmptyRow();
        PrintRow row = section.createRow();
        PrintTable.Builder table = new PrintTable.Builder(row);

        if (mDocument.isOnlineMode()) {
            table.columnsCount(1)
                    .columsWidths(new float[]{100})
                    .keepTogether(true)
                    .setBorders(true);
        } else {
            table.columnsCount(2)
                    .columsWidths(new float[]{50, 50})
                    .keepTogether(true);
        }


        PrintTable tb = table.build();

        row.add(tb);

        Bitmap isOnlineQRCode = getQRCodeBitmap(false);
        Bitmap isOfflineQRCode = getQRCodeBitmap(true);

        if (isOnlineQRCode != null) {
            PrintRow rowImage = tb.createRow(section);

            addTableColumnQRCode(rowImage, isOnlineQRCode);

            if (!mDocument.isOnlineMode()) {
                if (isOfflineQRCode != null) {
                    addTableColumnQRCode(rowImage, isOfflineQRCode);
                }
            }

            PrintRow rowText = tb.createRow(section);
            rowText.setFontOptions(8);

            if (mDocument.isOnlineMode()) {
                String ksefIdStr = new QRCodeKSeFRepository(null).getKSeFId(mDocumentId);

                if (ksefIdStr == null || ksefIdStr.isEmpty()) {
                    ksefIdStr = mDocument.getKsefId();
                }

                if (ksefIdStr != null && !ksefIdStr.isEmpty()) {
                    // Split the KSeF id after its second dash into two printed lines
                    int indexOfSecondDash = ksefIdStr.indexOf('-', ksefIdStr.indexOf('-') + 1);
                    String ksefIdPart1 = ksefIdStr.substring(0, indexOfSecondDash + 1);
                    String ksefIdPart2 = ksefIdStr.substring(indexOfSecondDash + 1);
                    addTableColum(rowText, ksefIdPart1, 30, 0, null, 2);
                    addTableColum(rowText, ksefIdPart2, 30, 0, null, 2);
                }
            } else {
                addTableColum(rowText, "OFFLINE", 30, 2, null, 2);
            }

            if (!mDocument.isOnlineMode()) {
                addTableColum(rowText, "CERTYFIKAT", 30, 2, null, 2);
            }
        }
    }

    /**
     * Encodes the chosen link as a QR code requested at 200x200. The bitmap is sized from the
     * matrix's reported width and height, and each module is copied as a black or white RGB_565
     * pixel. An empty or null link, or an encoding error, returns null, and the error is handed to
     * ExceptionHandler.
     */
    private Bitmap getQRCodeBitmap(boolean isAlternate) throws Exception {
        final String link = getLink(isAlternate);
        if (link != null && !link.isEmpty()) {
            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                BitMatrix matrix = writer.encode(link, BarcodeFormat.QR_CODE, 200, 200);
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
                return bitmap;
            } catch (WriterException e) {
                ExceptionHandler.handleException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Picks a link from the KSeF repository for this document, and an empty list always gives "".
     * In online mode the first link is used. Otherwise the first two links are told apart by the
     * word "certificate": the alternate call takes the one containing it and the normal call takes
     * the other. With ["…/invoice", "…/certificate"], the alternate gets index 1 and the normal
     * call index 0.
     */
    private String getLink(boolean isAlternate) throws Exception {
        ArrayList<String> links = new QRCodeKSeFRepository(null).getLinks(mDocumentId);

        return mDocument.isOnlineMode() ? links.isEmpty() ? "" : links.get(0) : isAlternate ? links.isEmpty() ? "" : links.get(0).contains("certificate") ? links.get(0) : links.get(1)
                : links.isEmpty() ? "" : links.get(0).contains("certificate") ? links.get(1) : links.get(0);
    }

    /**
     * Adds one borderless QR image cell to the row. Its horizontal alignment and online flag
     * follow the document's online mode, so the single online code and the paired codes are placed
     * differently.
     */
    public void addTableColumnQRCode(PrintRow row, Bitmap bitmap) throws Exception {
        PrintQRCode.Builder qr = new PrintQRCode.Builder(row)
                .bitmap(bitmap)
                .setBorders(false)
                .setHorizontalAlignment(mDocument.isOnlineMode() ? 0 : 1)
                .setIsOnline(mDocument.isOnlineMode());


        row.add(qr.build());
    }
}
