/*
 * Builds the printed layout of one trade document, an invoice or a receipt confirmation, out of
 * the section, row and field builders inherited from PrintBase. create() reads the configured
 * thermal printer model and loads the document through init. It then calls the section builders in
 * a fixed order: page header with company, dates, number and the parties and payment block; a
 * kept-together table header; one block per detail line; the RAZEM summary and the tax table;
 * amount due, remarks and signatures; the company footer with trailing blank lines. For a Faktura
 * printed on a COMPART model, it ends with a QR code section. The _isCompart flag switches most
 * widths, positions and alignments between two layouts. mDocument and mPriceForm, set in init, are
 * read by every later builder.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ValueFormatter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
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
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintQRCodeCompart;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.document.QRCodeKSeFRepository;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.preferences.PrinterConfigurationPref;

/**
 * One instance prints one document. create() keeps the loaded document, its price form and the
 * printer flag in fields, so the private builders read that shared state instead of taking it as
 * arguments.
 */
public class TradeDocumentPrint80sign extends PrintBase {

    //region <----CONSTS---->

    private String INOVICE_NUMBER_TEXT = "Faktura nr";
    /**
     * Printed on a row of its own only when isPrintTitleOrginalOrCopyt() is true; the text is
     * fixed and names both variants at once.
     */
    private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";

    private static final String ISSUE_PLACE_TEXT = "Miejsce wystawienia:";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String SELL_DATE_TEXT = "Data dostawy/wykonania usługi:";
    private static final String SELLER_TEXT = "Sprzedawca";
    private static final String RECIPIENT_TEXT = "Odbiorca";
    private static final String RECIPIENT_PAYER_TEXT = "Nabywca/płatnik";
    private static final String PAYMENT_FORM_TEXT = "Sposób zapłaty:";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String BDO_NUMBER_TEXT = "NUMER BDO: ";
    /**
     * The %d receives the payment term in days. createSellerRecipient appends a space and then a
     * separate date field holding the payment date.
     */
    private static final String PAYMENT_TERM_TEXT = "Termin: %d dni upływa";
    private static final String BANK_TEXT = "Bank";
    private static final String BANK_ACCOUNT_TEXT = "Nr konta";
    private static final String DELIVERY_ADDRESS_TEXT = "Adres dostawy:";
    private static final String WAREHOUSE_DOCUMENTS_TEXT = "Wydano wg dokumentów";
    /**
     * Header labels use "\n" as a line break. createDetailsTableHeader splits each one with
     * splitRows and reads pieces 0 and 1 for the first column group and pieces 0 to 2 for the
     * second.
     */
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String DETAIL_TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
    private static final String DETAIL_CN_TEXT = "Kod\nCN";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(zł)";
    private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
    private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(zł)";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto\n(zł)";
    private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";
    private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(zł)";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto\n(zł)";
    /**
     * Shown in the rate column of the OGÓŁEM row, which sums all tax rates and so has no single
     * rate to print.
     */
    private static final String NULL_TAX_TEXT = "XX";
    private static final String SUM_WORTH_TEXT = "RAZEM:";
    private static final String TOTAL_TEXT = "OGÓŁEM:";
    private static final String IN_WORDS_TEXT = "Słownie:";
    private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
    private static final String TO_PAY_TEXT = "DO ZAPŁATY:";


    /**
     * Used instead of INOVICE_NUMBER_TEXT when KSeF printing is enabled in the options and the
     * document has not been sent yet; see createInvoiceNumber.
     */
    private final String CONFIRMATION_TITLE = "Potwierdzenie transakcji nr";


    /**
     * This field and SELLER_SIGNATURE_TEXT are instance fields rather than static constants
     * because the constructor overwrites them for a receipt confirmation before any builder reads
     * them.
     */
    private  String RECIPIENT_SIGNATURE_TEXT2 = "do odbioru faktury";
    private  String SELLER_SIGNATURE_TEXT = "fakturę wystawił";
    private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis osoby upoważnionej";
    private static final String RECEIPT_DATE_TEXT = "data odbioru";

    //endregion

    //region <----VARIABLES---->
    private DocumentTradeBL mDocument;
    /**
     * The same object that was passed to the constructor, cast once so the trade-document switches
     * (discount, PKWiU/CN, index mode, KSeF, remarks, warehouse documents) can be read directly.
     */
    private final PrintOptionsTradeDoc mPrintOptions;
    /**
     * Set by init from the document's price form. Each price and worth column picks its net or
     * gross variant by comparing this against PriceForm.KNetto or PriceForm.KBrutto.
     */
    private PriceForm mPriceForm;

    /**
     * Set in create() from the configured printer model. When true it selects the narrower layout:
     * shorter columns, 67-character dash lines, combined label-and-value fields, and the QR code
     * section for invoices.
     */
    private boolean _isCompart;

    //endregion

    //region <----CONSTRUCTORS---->


    public TradeDocumentPrint80sign(PrintOptionsBase printOptions, boolean printConfirmationReceipt) {
        // The base constructor runs first. The receipt flag then swaps the three document-kind
        // texts; with false the invoice wording stays.
        super(printOptions);
        if (printConfirmationReceipt) {
            INOVICE_NUMBER_TEXT = "Paragon nr";
            SELLER_SIGNATURE_TEXT = "paragon wystawił";
            RECIPIENT_SIGNATURE_TEXT2 = "do odbioru paragonu";
        }

        // The cast throws ClassCastException when another PrintOptionsBase subtype is passed, so
        // only trade-document options work here.
        mPrintOptions = (PrintOptionsTradeDoc) printOptions;
    }

    //endregion

    //region <----METHODS---->

    @Override
    public void create(Integer documentId) throws Exception {
        //noinspection DuplicatedCode
        PrinterConfigurationPref printerConfiguration = new PrinterConfigurationPref(mPrintOptions.getContext(), false);

        // create() starts by reading the printer model from preferences, with UNKNOWN as the
        // default when nothing is stored. Only an exact match with COMPART turns the COMPART
        // layout on, so unknown models get the default layout.
        _printerThermalModelType = printerConfiguration.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());
        printerConfiguration.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());
        _isCompart = _printerThermalModelType == ThermalPrinterModelType.COMPART.getValue();

        // Density 0 for COMPART and 3 otherwise, set before any section exists. Single rows can
        // still override it: the original/copy row sets density 1.
        setFontDensity(_isCompart ? 0 : 3);
        // init must run before the builders because it loads mDocument and mPriceForm, which all
        // of them dereference.
        init(documentId);

        // Each builder adds its section as it runs, so reordering these calls reorders the
        // sections.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();

        // QR codes come last and only for a document of type Faktura on a COMPART printer. Every
        // other case ends with the company footer and blank lines.
        if ((mDocument.getType().intValue() == DocumentType.Faktura.getValue()) && _isCompart) {
            createQRCodes();
        }
    }

    private void init(Integer documentId) throws Exception {
        mDocumentId = documentId;
        // The found document is assigned and validated in one expression. The cast to
        // DocumentTradeBL throws if Document.find returns a different Document subtype.
        Validate.notNull(mDocument = (DocumentTradeBL) Document.find(mDocumentId.intValue(), DocumentContextType.TradeDocument));

        // getCustomer() is dereferenced here, so a document without a customer fails at this
        // point, before any section is built.
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());

        // Turns the document's stored price-form value into the PriceForm enum that the table
        // builders compare against.
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }

    /**
     * Page header section (constructed with 1): company block, issue place and dates, document
     * number, then the seller, buyer and payment block.
     */
    private void createPageHeader() throws Exception {
        // Nagłówek strony:
        PrintSection pageHeader = new PrintSection(this, 1);
        addSection(pageHeader);

        // Nazwa firmy:
        createCompanyPageHeader(pageHeader, 3, false);

        // Miejsce i data wystawienia:
        createIssuePlaceDate(pageHeader);

        // Numer dokumentu, oryginał/kopia:
        createInvoiceNumber(pageHeader);

        // Sprzedawca + Odbiorca/płatnik:
        createSellerRecipient(pageHeader);
    }

    /**
     * The table header gets its own section marked keep-together: a dash line, two label rows,
     * three label rows and a closing dash line, seven rows in all.
     */
    private void createPrintHeader() throws Exception {
        // Nagłówek wydruku:
        PrintSection printHeader = new PrintSection(this, 3);
        printHeader.setKeepTogether(true);
        addSection(printHeader);

        // Nagłówek tabeli pozycji faktury:
        createDetailsTableHeader(printHeader);
    }

    /**
     * Detail rows form their own section with setPrintHeaderOnNewPage(true). The table header is
     * therefore built as a separate section directly before it.
     */
    private void createPrintBody() throws Exception {
        // Treść wydruku:
        PrintSection printBody = new PrintSection(this, 4);
        printBody.setPrintHeaderOnNewPage(true);
        addSection(printBody);

        // Pozycje tabeli:
        createDetailsTableRows(printBody);
    }

    /**
     * RAZEM summary row in a keep-together section, constructed with the same argument 5 as the
     * later footers.
     */
    private void createPrintFooter() throws Exception {
        // Stopka wydruku:
        PrintSection printFooter = new PrintSection(this, 5);
        printFooter.setKeepTogether(true);
        addSection(printFooter);

        // Podsumowanie tabeli:
        createDetailsTableSummary(printFooter);
    }

    /**
     * Tax table in a separate footer section without keep-together: one row per tax rate, then the
     * OGÓŁEM row and a closing dash line.
     */
    private void createPrintFooter1() throws Exception {
        PrintSection printFooter = new PrintSection(this, 5);
        addSection(printFooter);
        createTaxTable(printFooter);
    }


    /**
     * Amount due, document remarks and signatures share one section, in that order.
     */
    private void createPrintFooter2() throws Exception {
        // Stopka wydruku:
        PrintSection printFooter = new PrintSection(this, 5);
        addSection(printFooter);

        createToPay(printFooter);

        createDocumentRemarks(printFooter);

        createSignatures(printFooter);
    }

    /**
     * Closing section: the company footer, then as many empty lines as getCountEndEmptyLine()
     * returns. A count of zero or less adds none.
     */
    private void createPrintFooter3() throws Exception {
        // Stopka wydruku:
        PrintSection printFooter = new PrintSection(this, 5);
        addSection(printFooter);

        createCompanyPrintFooter(printFooter, 3, false);

        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++) {
            addEmptyLineToEnd(printFooter);
        }
    }

    /**
     * Adds one borderless QR element that fills the single column (width 100) and passes the
     * document's online flag to the element. The method is public, but within this class only
     * createQRCodes calls it.
     */
    public void addTableColumnQRCode(PrintRow printRow, Bitmap bitmap) throws Exception {
        PrintQRCodeCompart.Builder qrCodeBuilder = new PrintQRCodeCompart.Builder(printRow);
        printRow.add(qrCodeBuilder.bitmap(bitmap)
                .setBorders(false)
                .elementType(2)
                .widthChar(100)
                .setHorizontalAlignment(1)
                .setIsOnline(mDocument.isOnlineMode())
                .build());
    }

    /**
     * Builds a one-column bordered table of QR codes and captions. An online document gets one
     * code plus its KSeF number split over two lines. An offline document gets the main code
     * captioned OFFLINE and, when a certificate link exists, a second code captioned CERTYFIKAT.
     */
    private void createQRCodes() throws Exception {
        PrintSection printFooter = new PrintSection(this, 5);
        addSection(printFooter);

        PrintRow printRow = printFooter.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(printRow);
        // A single column of relative width 100; the QR elements and captions are also given width
        // 100.
        float[] columsWidth = {100};

        PrintTable printTable = tableBuilder.columnsCount(1)
                .columsWidths(columsWidth)
                .keepTogether(true)
                .setBorders(true)
                .build();
        printRow.add(printTable);

        // Both bitmaps are built before any check, each from its own GetLink call; a bitmap is
        // null when its link is empty. The certificate bitmap is used only in offline mode.
        Bitmap bitmap = getQRCodeBitmap(false);
        Bitmap bitmapCt = getQRCodeBitmap(true);
        // Without a main code the table stays empty; only the trailing newline row below is added.
        if (bitmap != null) {
            printRow = printTable.createRow(printFooter);
            addTableColumnQRCode(printRow, bitmap);

            // Offline branch: a caption row under the first code, then the certificate code and
            // its caption only when that bitmap exists.
            if(!mDocument.isOnlineMode()) {

                printRow = printTable.createRow(printFooter);
                printRow.setFontOptions(0);
                printRow.addFontOption(0);

                String offline= "OFFLINE";
                // The pad converts 33 mm at 10 characters per inch into spaces: 33 / 2.54 = 12.99,
                // rounded up to 13 spaces before the caption.
                String offline_mm_leftPad_spaces = leftPaddingSpacesMm(33, 10);
                offline = offline_mm_leftPad_spaces + offline;

                addTableColum(printRow, offline, 100, 0, null, 2);

                if(bitmapCt != null){
                    printRow = printTable.createRow(printFooter);
                    addTableColumnQRCode(printRow, bitmapCt);

                    printRow = printTable.createRow(printFooter);
                    printRow.setFontOptions(0);
                    printRow.addFontOption(0);
                    String cert = "CERTYFIKAT";
                    // Same conversion for 30 mm: 30 / 2.54 = 11.81, rounded up to 12 spaces.
                    String cert_mm_leftPad_spaces = leftPaddingSpacesMm(30, 10);
                    cert = cert_mm_leftPad_spaces + cert;


                    addTableColum(printRow, cert, 100, 0, null, 2);
                }
            }

            // Online branch: the KSeF number comes from the repository first and, when that is
            // null or empty, from the document. If both are empty, no number row is printed under
            // the code.
            if(mDocument.isOnlineMode()) {

                QRCodeKSeFRepository qrCodeKSeFRepository = new QRCodeKSeFRepository(null);
                // The repository is built with a null argument, exactly as in GetLink.
                String encodedString = qrCodeKSeFRepository.getKSeFId(mDocumentId);
                if (encodedString == null || encodedString.isEmpty())
                    encodedString = mDocument.getKsefId();

                if (encodedString != null && !encodedString.isEmpty()) {
                    printRow = printTable.createRow(printFooter);
                    printRow.setFontOptions(0);
                    printRow.addFontOption(0);

                    // 15 mm at 10 cpi: 15 / 2.54 = 5.91, rounded up to 6 spaces, put before both
                    // halves of the number.
                    String left_mm_leftPad_spaces = leftPaddingSpacesMm(15, 10);
                    // The KSeF number is split into two lines after its second '-'
                    int SecondBeginIndex = encodedString.indexOf('-', encodedString.indexOf('-') + 1);
                    // Example: for "111-222-333" the first '-' is at 3 and the second at 7, so
                    // firstHalf is "111-222-" and secondHalf is "333". With fewer than two dashes
                    // SecondBeginIndex is -1, which gives an empty firstHalf and the whole number
                    // in secondHalf.
                    String secondHalf = (encodedString.substring(SecondBeginIndex + 1));
                    String firstHalf = encodedString.substring(0, SecondBeginIndex + 1);

                    firstHalf = left_mm_leftPad_spaces + firstHalf;
                    secondHalf = left_mm_leftPad_spaces + secondHalf;
                    String toPrintKsefAndLine = firstHalf + "\n" + secondHalf;


                    addTableColum(printRow, toPrintKsefAndLine, 100, 0, null, 2);
                }
            }
        }
        // A row holding a single newline element follows the table in every case, including when
        // no code was printed.
        printRow = printFooter.createRow();
        PrintElement.Builder newLineBuilder = new PrintElement.Builder(printRow);
        String addNewRow = "\n";
        printRow.add(newLineBuilder.value(addNewRow).build());

    }

    /**
     * Picks the link to encode from the repository list. Online mode takes the first link,
     * whatever the flag. Offline, if the first link contains "certificate" it serves the
     * certificate code and the second serves the main code; otherwise the roles are reversed. An
     * empty list gives "", which getQRCodeBitmap turns into null.
     */
    private String GetLink(boolean isCertificate) throws Exception {
        QRCodeKSeFRepository qrCodeKSeFRepository = new QRCodeKSeFRepository(null);
        String GeneratedLink = "";
        ArrayList<String> links = qrCodeKSeFRepository.getLinks(mDocumentId);
        if (mDocument.isOnlineMode()) {
            if (!links.isEmpty())
                GeneratedLink = links.get(0);
        }
        else {
            if(!links.isEmpty()) {
                if(!isCertificate) {
                    if (links.get(0).contains("certificate"))
                        GeneratedLink = links.get(1);
                    else
                        GeneratedLink = links.get(0);
                }
                else{
                    if (links.get(0).contains("certificate"))
                        GeneratedLink = links.get(0);
                    else
                        GeneratedLink = links.get(1);
                }
            }
        }
        return GeneratedLink;
    }

    /**
     * Encodes the link as a ZXing QR code: UTF-8 character set, margin 4, requested size 400 by
     * 400. Each matrix cell is then copied into an ARGB_8888 bitmap as black or white. Returns
     * null for a null or empty link, and createQRCodes treats that as no code.
     */
    private Bitmap getQRCodeBitmap(boolean isCertificate) throws Exception{
        String QRCodeLink = GetLink(isCertificate);
        String charset = "UTF-8";

        if(QRCodeLink != null && !QRCodeLink.isEmpty())
        {

            Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, charset);
            int margin = 4;
            hintMap.put(EncodeHintType.MARGIN, margin);
            int qrCodeSize = 400;
            BitMatrix matrix = new MultiFormatWriter().encode(QRCodeLink,
                    BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, hintMap);
            // The bitmap is sized from the returned matrix rather than the requested 400, so the
            // loops always match what the writer produced.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // A pixel-by-pixel copy: at the requested 400 by 400 that is 160,000 setPixel calls
            // per code, twice per print in offline mode.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK
                            : Color.WHITE);
                }
            }
            return bitmap;
        }

        return null;
    }

    /**
     * Converts a width in millimetres into a run of spaces at the given characters per inch. One
     * character is 25.4 / cpi mm wide, and the count is rounded up: at 10 cpi a character is 2.54
     * mm, so 33 mm needs 13 spaces. Math.max stops a negative width from making a negative-length
     * array.
     */
    private static String leftPaddingSpacesMm(int width, int charsPerInch) {
        int spacesCount = (int) (Math.ceil(width / (25.4d / (double) charsPerInch)));
        char[] charsArray = new char[Math.max(0, spacesCount)];
        Arrays.fill(charsArray, ' ');
        return new String(charsArray);
    }

    /**
     * Prints the issue place (when present), the issue date and the delivery/service date.
     * Non-COMPART rows use a label field plus a value field that together take 80 characters.
     * COMPART rows put label and value into one text field at x 5 and format the dates with
     * yyyy-MM-dd.
     */
    private void createIssuePlaceDate(PrintSection printSection) throws Exception {
        String issuePlace = mDocument.getIssuePlace() == null ? "" : mDocument.getIssuePlace();

        // The value column is the issue place length plus 2, clamped to 12..54, and the label gets
        // the rest of 80. Example: an 8-character place gives 10, raised to 12, leaving 68 for
        // labels; a 60-character place gives 62, capped at 54, leaving 26. The date rows reuse
        // these widths.
        int delimiterPosition = 54;
        int fieldsXPos = issuePlace.length() + 2;
        if (fieldsXPos > delimiterPosition) {
            fieldsXPos = delimiterPosition;
        } else {
            if (fieldsXPos < 12) {
                fieldsXPos = 12;
            }
        }

        int descritpionWidth = 80 - fieldsXPos;

        // A null or empty issue place skips its row; the two date rows are always printed.
        if (issuePlace.length() > 0) {
            PrintRow printRow = printSection.createRow();
            printRow.addFontOption(1);

            // Non-COMPART: the label fills descritpionWidth from x 0 and the place follows in a
            // field fieldsXPos wide.
            if (!_isCompart) {
                TextField.Builder labelBuilder = new TextField.Builder(printRow);
                labelBuilder.value(ISSUE_PLACE_TEXT)
                        .widthChar(descritpionWidth)
                        .alignText(4)
                        .xPosChar(0);

                printRow.add(labelBuilder.build());

                TextField.Builder textFieldBuilder = new TextField.Builder(printRow);
                textFieldBuilder.value(issuePlace).widthChar(fieldsXPos).alignText(4);
                printRow.add(textFieldBuilder.build());
            } else {
                // COMPART keeps label and place in one field, still limited to descritpionWidth,
                // which was computed from the place length.
                TextField.Builder labelBuilder = new TextField.Builder(printRow);
                labelBuilder.value(ISSUE_PLACE_TEXT + " " + issuePlace)
                        .widthChar(descritpionWidth)
                        .alignText(0)
                        .xPosChar(5);

                printRow.add(labelBuilder.build());


            }
        }

        PrintRow printRow = printSection.createRow();
        printRow.addFontOption(1);
        // Only the COMPART branches use this formatter. The other branches hand the raw dates to
        // DateTimeField, whose pattern uses a <date_sep> placeholder.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (!_isCompart) {
            TextField.Builder labelBuilder = new TextField.Builder(printRow);
            labelBuilder.value(ISSUE_DATE_TEXT)
                    .widthChar(descritpionWidth)
                    .alignText(4)
                    .xPosChar(0);
            printRow.add(labelBuilder.build());

            DateTimeField.Builder issueDateBuilder = new DateTimeField.Builder(printRow);
            issueDateBuilder.value(mDocument.getIssueDate())
                    .format("yyyy<date_sep>MM<date_sep>dd")
                    .widthChar(fieldsXPos)
                    .alignText(4);
            printRow.add(issueDateBuilder.build());
        } else {
            // The formatted date is appended to its label, so the COMPART row carries a single
            // field.
            String issueDateBuilder = dateFormat.format(mDocument.getIssueDate());
            TextField.Builder labelBuilder = new TextField.Builder(printRow);
            labelBuilder.value(ISSUE_DATE_TEXT + " " + issueDateBuilder)
                    .widthChar(descritpionWidth)
                    .alignText(0)
                    .xPosChar(5);
            printRow.add(labelBuilder.build());


        }

        printRow = printSection.createRow();
        printRow.addFontOption(1);
        if (!_isCompart) {
            TextField.Builder labelBuilder = new TextField.Builder(printRow);
            labelBuilder.value(SELL_DATE_TEXT)
                    .widthChar(descritpionWidth)
                    .alignText(4)
                    .xPosChar(0);
            printRow.add(labelBuilder.build());

            DateTimeField.Builder sellDateBuilder = new DateTimeField.Builder(printRow);
            sellDateBuilder.value(mDocument.getSellDate())
                    .format("yyyy<date_sep>MM<date_sep>dd")
                    .widthChar(fieldsXPos)
                    .alignText(_isCompart ? 0 : 4);
            printRow.add(sellDateBuilder.build());
        } else {
            String sellDateBuilder = dateFormat.format(mDocument.getSellDate());
            TextField.Builder labelBuilder = new TextField.Builder(printRow);
            labelBuilder.value(SELL_DATE_TEXT + " " + sellDateBuilder)
                    .widthChar(descritpionWidth)
                    .alignText(0)
                    .xPosChar(5);
            printRow.add(labelBuilder.build());
        }
        // The empty row separates the date block from the document number.
        printSection.createEmptyRow();
    }

    /**
     * Prints the document title with its number and, optionally, the ORYGINAŁ / KOPIA row. The
     * title is CONFIRMATION_TITLE when KSeF printing is on and the document has not been sent yet.
     * Otherwise it is INOVICE_NUMBER_TEXT, which the constructor may have switched to receipt
     * wording.
     */
    private void createInvoiceNumber(PrintSection printSection) throws Exception {
        PrintRow printRow = printSection.createRow();

        boolean useKSeF =  mPrintOptions.isPrintKSeF();
        boolean alreadySentToKSeF = mDocument.sentToKsef();

        // On COMPART, a title longer than 34 characters gets a newline before the number. Example:
        // "Potwierdzenie transakcji nr" is 27 characters, so with the space any number of 7 or
        // more characters pushes it past 34 and onto the next line. Non-COMPART always uses one
        // line.
        int textLength = ((!useKSeF || alreadySentToKSeF ? INOVICE_NUMBER_TEXT : CONFIRMATION_TITLE) + " " + mDocument.getNumber()).length();

        if (textLength > 34 && _isCompart) {
            TextField.Builder builder = new TextField.Builder(printRow);
            builder
                    .value((!useKSeF || alreadySentToKSeF ? INOVICE_NUMBER_TEXT : CONFIRMATION_TITLE) + " \n" + mDocument.getNumber())
                    .widthChar(_isCompart ? 67 : -1)
                    .alignText(_isCompart ? 0 : 2)
                    .addFontOption(1)
                    .addFontOption(8);
            printRow.add(builder.build());
        } else {
            TextField.Builder builder = new TextField.Builder(printRow);
            builder
                    .value((!useKSeF || alreadySentToKSeF ? INOVICE_NUMBER_TEXT : CONFIRMATION_TITLE) + " " + mDocument.getNumber())
                    .widthChar(_isCompart ? 67 : -1)
                    .alignText(_isCompart ? 0 : 2)
                    .addFontOption(1)
                    .addFontOption(8);
            printRow.add(builder.build());
        }



        // The original/copy row follows an empty row created with true, and uses font density 1
        // for that row only.
        if (mPrintOptions.isPrintTitleOrginalOrCopyt()) {
            printSection.createEmptyRow(true);

            printRow = printSection.createRow();
            printRow.setFontDensity(1);
            TextField.Builder textFieldBuilder = new TextField.Builder(printRow);
            textFieldBuilder.value(ORIGINAL_COPY_TEXT)
                    .widthChar(_isCompart ? 67 : -1)
                    .alignText(2);
            printRow.add(textFieldBuilder.build());
        }

        printSection.createEmptyRow(true);
    }

    /**
     * Lays out the first-page parties block. Seller sits beside buyer or recipient; below them a
     * left column of payment form, term, bank and account, with a separate payer's lines in the
     * right column. Then come the delivery address, the remaining payer lines and optional
     * warehouse documents. Every row here is marked print-only-on-first-page.
     */
    private void createSellerRecipient(PrintSection printSection) throws Exception {
        int columnCount = 3;

        // Column width is 30 on COMPART and 39 otherwise, and the right-hand heading starts two
        // characters after it, at 41 for 39. createPrintColumns computes its own right-column
        // offset, which is +5 on COMPART.
        int colwidth = _isCompart ? 30 : 39;
        int column2_x = colwidth + 2;

        // The seller is a new Customer filled from company data so createCustomerAdressColumn can
        // format it like any customer. setTaxPayer(1) makes it print a NIP line.
        Customer seller = new Customer();
        seller.prepareNew();
        seller.setFullName(mCompany.getCompanyFullName());
        seller.setNip(mCompany.getNip());
        seller.setTaxPayer(1);
        seller.setPostalCode(mCompany.getPostalCode());
        seller.setCity(mCompany.getCity());
        seller.setStreet(mCompany.getStreet());
        seller.setLocumNumber(mCompany.getLocumNumber());
        seller.setBdoNumber(mCompany.getBdoNumber());

        Customer customer = mDocument.getCustomer();
        // The payer is looked up by its own id and may be null, in which case isBuyerSameAsPayer
        // is false.
        Customer payer = Customer.find(mDocument.getPayerId());

        // Both sides are compared by customer id, so two lookups of the same customer count as
        // equal.
        boolean isBuyerSameAsPayer = customer != null && payer != null
                && customer.getCustomerId().compareTo(payer.getCustomerId()) == 0;


        List<String> sellerEntries = new ArrayList<>();
        List<String> payerEntries = new ArrayList<>();
        List<String> recipientEntries = new ArrayList<>();
        List<String> customerLabelHeader = new ArrayList<>();

        String payerLabel;
        // When buyer and payer are the same customer, only the second column is needed, headed
        // "Nabywca/płatnik". Otherwise the payer's name and address go into recipientEntries and
        // are printed further down, beside the payment rows, under the "Nabywca/płatnik" label
        // added there. The second column is then headed "Odbiorca", and `payer` is reassigned to
        // the customer so that the column shows the customer's data. If `payer` is null, the
        // comparison is false and this branch is taken, with no payer lines added.
        if (isBuyerSameAsPayer) {
            payerLabel = RECIPIENT_PAYER_TEXT;
        } else {
            if (payer != null) {
                textToRows(recipientEntries, payer.getFullName(), colwidth, columnCount);
                createCustomerAdressColumn(recipientEntries, payer);
            }

            payerLabel = RECIPIENT_TEXT;
            payer = customer;
        }

        // Names are wrapped to the column width first; textToRows appends its pieces to the given
        // list.
        textToRows(sellerEntries, seller.getFullName(), colwidth, columnCount);

        textToRows(payerEntries, payer.getFullName(), colwidth, columnCount);

        PrintRow printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);
        TextField.Builder builder = new TextField.Builder(printRow);
        builder.value(SELLER_TEXT)
                .widthChar(colwidth)
                .addFontOption(1)
                .addFontOption(4)
                .addFontOption(2);
        printRow.add(builder.build());


        builder = new TextField.Builder(printRow);
        builder.value(payerLabel)
                .widthChar(colwidth)
                .xPosChar(column2_x)
                .addFontOption(1)
                .addFontOption(4)
                .addFontOption(2);
        printRow.add(builder.build());

        // Non-COMPART prints the wrapped names through their own createPrintColumns call with font
        // option 1, then clears both lists so the next calls add addresses only. On COMPART the
        // lists are kept, so names and addresses print together in one call with font option 0.
        if (!_isCompart) {
            createPrintColumns(printSection, sellerEntries, payerEntries, colwidth, 1);
            sellerEntries.clear();
            payerEntries.clear();
        }

        createCustomerAdressColumn(sellerEntries, seller);
        createCustomerAdressColumn(payerEntries, payer);


        // The second createPrintColumns call, with font option 0, prints the addresses, or names
        // plus addresses on COMPART.
        createPrintColumns(printSection, sellerEntries, payerEntries, colwidth, 0);


        printSection.createEmptyRow();

        // The payment form may be missing; a single space is printed instead, so the row keeps its
        // value field.
        PaymentForm paymentForm = PaymentForm.find(mDocument.getPaymentFormId());

        printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        builder = new TextField.Builder(printRow);
        // The label takes 16 characters and the form name the rest of the left column, colwidth -
        // 16.
        builder.value(PAYMENT_FORM_TEXT + " ")
                .widthChar(16)
                .addFontOption(1)
                .addFontOption(2);
        printRow.add(builder.build());

        builder = new TextField.Builder(printRow);

        builder.value(paymentForm != null ? paymentForm.getName() : " ")
                .widthChar(colwidth - 16);
        printRow.add(builder.build());


        // When a separate payer exists, its Nabywca/płatnik heading goes into the right column of
        // this payment-form row, and its lines continue on the rows below.
        if (recipientEntries.size() > 0) {
            builder = new TextField.Builder(printRow);
            builder.value(RECIPIENT_PAYER_TEXT)
                    .widthChar(colwidth)
                    .xPosChar(column2_x)
                    .addFontOption(1)
                    .addFontOption(4)
                    .addFontOption(2);
            printRow.add(builder.build());
        }

        printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        // The term row is created even when the term is 0, so the first payer line still has a row
        // to sit on.
        if (mDocument.getPaymentTerm().intValue() > 0) {
            String paymentTermBuilder = String.format(PAYMENT_TERM_TEXT, mDocument.getPaymentTerm()) + " ";
            builder = new TextField.Builder(printRow);
            builder.value(paymentTermBuilder);
            printRow.add(builder.build());

            DateTimeField.Builder paymentDateBuilder = new DateTimeField.Builder(printRow);
            paymentDateBuilder.value(mDocument.getPaymentDate());
            printRow.add(paymentDateBuilder.build());
        }

        // recipientIndex walks the payer lines beside the left column: one on the term row, one on
        // the bank row, one per extra bank line and one on the account row. The while loop after
        // the delivery address prints whatever is left.
        int recipientIndex = 0;
        if (recipientEntries.size() > 0) {
            builder = new TextField.Builder(printRow);
            builder.value(recipientEntries.get(recipientIndex))
                    .widthChar(colwidth)
                    .xPosChar(column2_x)
                    .addFontOption(1)
                    .addFontOption(2);
            printRow.add(builder.build());

            recipientIndex++;
        }

        printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        builder = new TextField.Builder(printRow);
        builder.value(BANK_TEXT + " ")
                .addFontOption(1)
                .addFontOption(2);
        printRow.add(builder.build());

        List<String> bankEntries = new ArrayList<>();
        // The bank name wraps to colwidth - 5 because "Bank " takes 5 characters; continuation
        // lines start at x 5 so they line up under the first.
        textToRows(bankEntries, mCompany.getBankName(), colwidth - 5, 0);
        if (bankEntries.size() > 0) {
            builder = new TextField.Builder(printRow);
            builder.value(bankEntries.get(0)).widthChar(colwidth - 5);
            printRow.add(builder.build());
        }

        if (recipientEntries.size() > recipientIndex) {
            builder = new TextField.Builder(printRow);
            builder.value(recipientEntries.get(recipientIndex))
                    .widthChar(colwidth)
                    .xPosChar(column2_x)
                    .addFontOption(1)
                    .addFontOption(2);
            printRow.add(builder.build());

            recipientIndex++;
        }

        // Starts at 1 because the first bank piece already sits on the labelled row.
        for (int i = 1; i < bankEntries.size(); i++) {
            printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);

            builder = new TextField.Builder(printRow);
            builder.value(bankEntries.get(i))
                    .widthChar(colwidth - 5)
                    .xPosChar(5);
            printRow.add(builder.build());

            if (recipientEntries.size() > recipientIndex) {
                builder = new TextField.Builder(printRow);
                builder.value(recipientEntries.get(recipientIndex))
                        .widthChar(colwidth)
                        .xPosChar(column2_x);
                // Only payer lines with index below 3 get font options 1 and 2; later lines print
                // without them.
                if (recipientIndex < 3)
                    builder
                            .addFontOption(1)
                            .addFontOption(2);

                printRow.add(builder.build());

                recipientIndex++;
            }
        }

        printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        builder = new TextField.Builder(printRow);
        builder.value(BANK_ACCOUNT_TEXT + " ")
                .addFontOption(1)
                .addFontOption(2);
        printRow.add(builder.build());

        builder = new TextField.Builder(printRow);
        // "Nr konta " is 9 characters, hence colwidth - 9 for the account number.
        builder.value(mCompany.getAccountNumber()).widthChar(colwidth - 9);
        printRow.add(builder.build());

        if (recipientEntries.size() > recipientIndex) {
            builder = new TextField.Builder(printRow);
            builder.value(recipientEntries.get(recipientIndex))
                    .widthChar(colwidth)
                    .xPosChar(column2_x)
                    .addFontOption(1)
                    .addFontOption(2);
            printRow.add(builder.build());

            recipientIndex++;
        }

        // Adres dostawy:

        Integer deliveryAddressId = mDocument.getDeliveryAddressId();
        // The delivery address prints in the left column only when the document references one, in
        // a field 35 characters wide.
        if (deliveryAddressId != null) {
            printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);

            builder = new TextField.Builder(printRow);
            builder.value(DELIVERY_ADDRESS_TEXT + " ")
                    .addFontOption(1)
                    .addFontOption(2);
            printRow.add(builder.build());

            builder = new TextField.Builder(printRow);
            DeliveryAddress deliveryAddress = DeliveryAddress.find(deliveryAddressId);
            String addressEntry = deliveryAddress.getPostalCode() + " " + deliveryAddress.getCity() + ", ";
            String street = deliveryAddress.getStreet() == null ? "" : deliveryAddress.getStreet();
            // The locum number is joined with '/' when the trimmed street ends in a digit and a
            // locum number exists, so "Polna 5" and "3" give "Polna 5/3". Otherwise it follows
            // after a space, or nothing is added when it is null.
            boolean separateLocumNumber = street.trim().matches("^.*\\d$") && deliveryAddress.getLocumNumber() != null && !deliveryAddress.getLocumNumber().isEmpty();
            builder.value(addressEntry + (separateLocumNumber ? street.trim() : street) + (separateLocumNumber ? "/" + deliveryAddress.getLocumNumber() : " " + (deliveryAddress.getLocumNumber() == null ? "" : deliveryAddress.getLocumNumber())))
                    .widthChar(35);
            printRow.add(builder.build());
        }

        // Payer lines still left over go into the right column, each on a row of its own.
        while (recipientIndex < recipientEntries.size()) {
            printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);

            builder = new TextField.Builder(printRow);
            builder.value(recipientEntries.get(recipientIndex))
                    .widthChar(colwidth)
                    .xPosChar(column2_x);
            printRow.add(builder.build());

            recipientIndex++;
        }

        printSection.createEmptyRow(true);

        //Wydano wg dokumentów:
        if (mPrintOptions.isPrintWarehouseDocument()) {
            printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);

            builder = new TextField.Builder(printRow);
            builder.value(WAREHOUSE_DOCUMENTS_TEXT)
                    .addFontOption(1)
                    .addFontOption(2);
            printRow.add(builder.build());

            printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);

            HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(printRow);
            lineBuilder.value(String.valueOf('-'))
                    .widthChar(_isCompart ? 67 : -1);
            printRow.add(lineBuilder.build());

            List<String> warehouseDocuments = new ArrayList<>();

            textToRows(warehouseDocuments, mDocument.getWarehouseDocumentsDescription(), colwidth * 2, 0);
            for (String document : warehouseDocuments) {

                printRow = printSection.createRow();
                printRow.setPrintOnlyOnFirstPage(true);

                builder = new TextField.Builder(printRow);
                builder.value(document)
                        .addFontOption(0);
                printRow.add(builder.build());
            }

        }

    }

    /**
     * Builds the table header as two stacked groups framed by dash lines. The first group, two
     * lines high, covers row number, description, optional code, quantity and unit. The second,
     * three lines high, covers prices, discount, net worth, rate, tax and gross worth. The widths
     * match those in createDetailRow, so a change to one needs the same change in the other.
     */
    private void createDetailsTableHeader(PrintSection printSection) throws Exception {
        int columnIndent = 3;

        int descriptionWidth = _isCompart ? 35 : 43;
        int codeWidth = _isCompart ? 6 : 14;
        int quantityWidth = _isCompart ? 6 : 9;
        int unitWidth = _isCompart ? 5 : 7;
        int priceWidth = _isCompart ? 10 : 11;
        int worthNetWidth = _isCompart ? 10 : 12;
        int worthGrossWidth = _isCompart ? 10 : 12;

        PrintRow printRow = printSection.createRow();
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(printRow);
        lineBuilder.value(String.valueOf('-'))
                .widthChar(_isCompart ? 67 : -1);
        printRow.add(lineBuilder.build());

        //Row 1 headers:
        String[] lblIndex = splitRows(DETAIL_ROWINDEX_TEXT, "\n", columnIndent);
        String[] lblProductName = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", columnIndent);
        String[] lblPkwiu = splitRows(DETAIL_PKWIU_TEXT, "\n", columnIndent);
        String[] lblCN = splitRows(DETAIL_CN_TEXT, "\n", columnIndent);
        String[] lblQuantity = splitRows(DETAIL_QUANTITY_TEXT, "\n", columnIndent);
        String[] lblMeasureUnit = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", columnIndent);
        String[] lblNetPriceTotal = splitRows(DETAIL_NET_PRICE_TEXT, "\n", columnIndent);
        String[] lblGrossPriceTotal = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", columnIndent);
        String[] lblDiscount = splitRows(DETAIL_DISCOUNT_TEXT, "\n", columnIndent);
        String[] lblNetPrice = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", columnIndent);
        String[] lblGrossPrice = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, "\n", columnIndent);
        String[] lblWorthNet = splitRows(DETAIL_WORTH_NET_TEXT, "\n", columnIndent);
        String[] lblTaxValue = splitRows(DETAIL_TAX_VALUE_TEXT, "\n", columnIndent);
        String[] lblWorthTax = splitRows(DETAIL_WORTH_TAX_TEXT, "\n", columnIndent);
        String[] lblWorthGross = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", columnIndent);

        // First group: the pieces at indexes 0 and 1 of each label.
        for (int i = 0; i < 2; i++) {
            printRow = printSection.createRow();

            addTableColum(printRow, lblIndex[i], columnIndent, 0);
            String value = lblProductName[i];

            // With an index print mode, the second description heading line is replaced by the
            // index heading, matching the extra index line each detail row then gets.
            if (i == 1) {
                switch (mPrintOptions.getIndexPrintMode()) {
                    case KPrintCatalogueIndex:
                        value = DETAIL_CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        value = DETAIL_TRADE_INDEX_TEXT;
                        break;
                }
            }
            addTableColum(printRow, value, descriptionWidth, 2,"|");

            // PKWiU takes precedence: with both options set, only the PKWiU column appears, in
            // both the header and the rows.
            if (mPrintOptions.isPrintPKWiU()) {
                addTableColum(printRow, lblPkwiu[i], codeWidth, 2,"|");
            } else if (mPrintOptions.isPrintCNCode()) {
                addTableColum(printRow, lblCN[i], codeWidth, 2,"|",1);
            }

            addTableColum(printRow, lblQuantity[i], quantityWidth, 2,"|");

            addTableColum(printRow, lblMeasureUnit[i], unitWidth, 2,"|");

        }

        // Second group: the pieces at indexes 0 to 2 of each label.
        for (int i = 0; i < 3; i++) {
            printRow = printSection.createRow();
            String value;

            // The before-discount price and the discount percent appear only with isPrintDiscount.
            // Without them the price column gets no leading separator.
            if (mPrintOptions.isPrintDiscount()) {
                value = mPriceForm == PriceForm.KNetto ? lblNetPriceTotal[i] : lblGrossPriceTotal[i];
                addTableColum(printRow, value, priceWidth, 2);
                addTableColum(printRow, lblDiscount[i], 6, 2,"|");
            }

            value = mPriceForm == PriceForm.KNetto ? lblNetPrice[i] : lblGrossPrice[i];
            addTableColum(printRow, value, priceWidth, 2, mPrintOptions.isPrintDiscount() ? "|" : null);

            addTableColum(printRow, lblWorthNet[i], worthNetWidth, 2,"|");

            addTableColum(printRow, lblTaxValue[i], 4, 2,"|");

            addTableColum(printRow, lblWorthTax[i], 10, 2,"|");

            addTableColum(printRow, lblWorthGross[i], worthGrossWidth, 2,"|");

        }

        printRow = printSection.createRow();
        lineBuilder = new HorizontalLine.Builder(printRow);
        lineBuilder.value(String.valueOf('-'))
                .widthChar(_isCompart ? 67 : -1);
        printRow.add(lineBuilder.build());
    }

    /**
     * One block per detail in list order, then a closing dash line.
     */
    private void createDetailsTableRows(PrintSection printSection) throws Exception {
        for (DocumentDetail detail : mDocument.getDocumentDetailsList()) {
            createDetailRow(printSection, detail);
        }

        PrintRow printRow = printSection.createRow();
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(printRow);
        lineBuilder.value(String.valueOf('-'))
                .widthChar(_isCompart ? 67 : -1);
        printRow.add(lineBuilder.build());
    }

    /**
     * Each detail prints a first row with position, first description line, optional code,
     * quantity and unit. Extra rows carry the remaining description lines. A final row holds
     * prices, net worth, rate, tax and gross worth.
     */
    private void createDetailRow(PrintSection printSection, DocumentDetail detail) throws Exception {
        int descriptionWidth = _isCompart ? 35 : 43;
        String value;

        // The decimal-place setting comes from the parameter cache, and intValue() is called on it
        // below.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        Product product = detail.getProductWarehouse().getProduct();

        PrintRow printRow = printSection.createRow();

        addTableColum(printRow, detail.getDocumentPos().intValue(), 3, 4, "");
        value = product.getFullNameWithParameterCheck();
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
            value = value + " " + product.getName2();

        List<String> productDescEntries = new ArrayList<>();
        // Description lines are the wrapped name (plus name2 when enabled), then the selected
        // index cut to the column width, then the wrapped remarks. Only the first line sits beside
        // quantity and unit.
        textToRows(productDescEntries, value, descriptionWidth, 0);

        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                productDescEntries.add(substring(product.getCatalogIndex(), 0, descriptionWidth));
                break;
            case KPrintTradeIndex:
                productDescEntries.add(substring(product.getTradeIndex(), 0, descriptionWidth));
                break;
        }

        if (mPrintOptions.isPrintDetailRemarks()) {
            value = detail.getRemarks();
            if (value != null) {
                // Line breaks in remarks become spaces so textToRows wraps them as one paragraph.
                value = value.replace("\r\n", " ").replace("\n", " ");
                textToRows(productDescEntries, value, descriptionWidth, 0);
            }
        }

        addTableColum(printRow, productDescEntries.get(0), descriptionWidth, 0, " ");

        if (mPrintOptions.isPrintPKWiU()) {
            value = product.getPKWIU();
            addTableColum(printRow, value, _isCompart ? 6 : 14, _isCompart ? 2 : 4, " ");

        } else if (mPrintOptions.isPrintCNCode()) {
            value = product.getCN_Code();
            addTableColum(printRow, value, _isCompart ? 6 : 14, _isCompart ? 2 : 4, " ");
        }

        // Quantity is shown in the document's unit. The stored quantity is divided by the
        // conversion rate at DECIMAL128 precision, rounded to the configured places and passed
        // through trimTrailingZeros. Example: 24 with rate 12 gives 2.
        value = Conversion.trimTrailingZeros(DocumentMath.roundToText(detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces.intValue()));

        addTableColum(printRow, value, _isCompart ? 6 : 9, 4, " ");

        value = MeasureUnit.find(detail.getUnitId()).getName();

        addTableColum(printRow, value, _isCompart ? 5 : 7, 0, " ");

        // Continuation rows leave the position column blank and put one description line each
        // under the first.
        for (int i = 1; i < productDescEntries.size(); i++) {
            printRow = printSection.createRow();
            addTableColum(printRow, "", 3, 4);
            value = productDescEntries.get(i);
            addTableColum(printRow, value, descriptionWidth, 0, " ");
        }

        printRow = printSection.createRow();

        if (mPrintOptions.isPrintDiscount()) {
            // Before-discount unit price, net or gross depending on the price form, followed by
            // the total discount, printed as 0 when null.
            BigDecimal valueBigDecimal = mPriceForm == PriceForm.KNetto ? detail.getNetPrice() : detail.getGrossPrice();

            value = ValueFormatter.getStringValue(valueBigDecimal, "C");

            addTableColum(printRow, value, _isCompart ? 10 : 11, 4, null);

            valueBigDecimal = detail.getDiscountTotal();
            if (valueBigDecimal == null)
                valueBigDecimal = BigDecimal.ZERO;

            value = ValueFormatter.getStringValue(valueBigDecimal, "C");
            addTableColum(printRow, value, 6, 4, " ");
        }

        // Unit price after all discounts, in the same net or gross variant as the header label.
        BigDecimal valueBigDecimal = mPriceForm == PriceForm.KNetto ? detail.getNetPriceAllDiscounts() : detail.getGrossPriceAllDiscounts();
        value = ValueFormatter.getStringValue(valueBigDecimal, "C");
        addTableColum(printRow, value, _isCompart ? 10 : 11, 4, mPrintOptions.isPrintDiscount() ? " " : null);

        value = ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C");
        addTableColum(printRow, value, _isCompart ? 10 : 12, 4, " ");

        value = detail.getTaxCode();
        addTableColum(printRow, value, 4, 4, " ");

        // The line's tax amount is gross minus net after all discounts, rounded to 2 places.
        // Example: gross 123.00 and net 100.00 give 23.00.
        valueBigDecimal = detail.getWorthGrossAllDiscounts().subtract(detail.getWorthNetAllDiscounts(), MathContext.DECIMAL128);
        value = ValueFormatter.getStringValue(DocumentMath.roundToBigDecimal(valueBigDecimal, 2), "C");
        addTableColum(printRow, value, 10, 4, " ");


        value = ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C");
        addTableColum(printRow, value, _isCompart ? 10 : 12, 4, " ");




    }

    /**
     * RAZEM row: only the worth that matches the price form is filled, net for KNetto and gross
     * for KBrutto, and the other value stays null.
     */
    private void createDetailsTableSummary(PrintSection printSection) throws Exception {
        String value;

        PrintRow printRow = printSection.createRow();

        BigDecimal worthNetBigDecimal = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
        BigDecimal worthGrossBigDecimal = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;

        // The leading width is 30 with discount columns and 11 without, 3 less on COMPART. The tax
        // rows and the OGÓŁEM row use the same rule, so their value columns line up.
        int discountSpace = mPrintOptions.isPrintDiscount() ? 30 : 11;
        addTableColum(printRow, SUM_WORTH_TEXT, _isCompart ? discountSpace - 3 : discountSpace, 4, "");

        value = ValueFormatter.getStringValue(worthNetBigDecimal, "C");
        addTableColum(printRow, value, 12, 4, " ");

        // Empty rate and tax cells keep the gross value under its column.
        addTableColum(printRow, null, 4, 4, " ");

        addTableColum(printRow, null, _isCompart ? 8 : 10, 4, " ");

        value = ValueFormatter.getStringValue(worthGrossBigDecimal, "C");
        addTableColum(printRow, value, _isCompart ? 10 : 12, 4, " ");


    }

    private void createTaxTable(PrintSection printSection) throws Exception {
        for (DocumentTax documentTax : mDocument.getDocumentTaxList()) {
            createTaxRow(printSection, documentTax);
        }

        createTaxTableSummary(printSection);

        PrintRow printRow = printSection.createRow();
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(printRow);
        lineBuilder.value(String.valueOf('-'))
                .widthChar(_isCompart ? 67 : -1);
        printRow.add(lineBuilder.build());
    }

    /**
     * One row per tax rate: net worth, rate code, tax amount and gross worth, laid out like the
     * summary rows.
     */
    private void createTaxRow(PrintSection printSection, DocumentTax documentTax) throws Exception {
        String value;
        PrintRow printRow = printSection.createRow();

        int discountSpace = mPrintOptions.isPrintDiscount() ? 30 : 11;
        addTableColum(printRow, null, _isCompart ? discountSpace - 3 : discountSpace, 4, "");

        value = ValueFormatter.getStringValue(documentTax.getWorthNet(), "C");
        addTableColum(printRow, value, 12, 4, " ");

        value = documentTax.getTaxCode();
        addTableColum(printRow, value, 4, 4, " ");

        value = ValueFormatter.getStringValue(documentTax.getWorthTax(), "C");
        addTableColum(printRow, value, _isCompart ? 8 : 10, 4, " ");


        value = ValueFormatter.getStringValue(documentTax.getWorthGross(), "C");
        addTableColum(printRow, value, _isCompart ? 10 : 12, 4, " ");



    }

    /**
     * OGÓŁEM row: tax is recomputed as document gross minus net, rounded to 2 places, with XX in
     * the rate column.
     */
    private void createTaxTableSummary(PrintSection printSection) throws Exception {
        String value;

        BigDecimal valueBigDecimal = mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128);
        valueBigDecimal = DocumentMath.roundToBigDecimal(valueBigDecimal, 2);

        PrintRow printRow = printSection.createRow();

        int discountSpace = mPrintOptions.isPrintDiscount() ? 30 : 11;
        addTableColum(printRow, TOTAL_TEXT, _isCompart ? discountSpace - 3 : discountSpace, 4, "");

        value = ValueFormatter.getStringValue(mDocument.getWorthNet(), "C");
        addTableColum(printRow, value, 12, 4, " ");

        addTableColum(printRow, NULL_TAX_TEXT, 4, 4, " ");

        value = ValueFormatter.getStringValue(valueBigDecimal, "C");
        addTableColum(printRow, value, _isCompart ? 8 : 10, 4, " ");


        value = ValueFormatter.getStringValue(mDocument.getWorthGross(), "C");
        addTableColum(printRow, value, _isCompart ? 10 : 12, 4, " ");


    }

    /**
     * Prints the total due and the amount in words, then at most one payment-status line.
     */
    private void createToPay(PrintSection printSection) throws Exception {
        String value;

        PrintRow printRow = printSection.createRow();
        printRow.addFontOption(1);
        printRow.addFontOption(4);
        printRow.addFontOption(8);

        TextField.Builder textFieldBuilder = new TextField.Builder(printRow);
        textFieldBuilder.value(TO_PAY_TEXT + " ");
        printRow.add(textFieldBuilder.build());

        textFieldBuilder = new TextField.Builder(printRow);
        value = ValueFormatter.getStringValue(mDocument.getWorthGross(), "C");
        textFieldBuilder.value(value);
        printRow.add(textFieldBuilder.build());

        textFieldBuilder = new TextField.Builder(printRow);
        textFieldBuilder.value(" zł");
        printRow.add(textFieldBuilder.build());

        printRow = printSection.createRow();
        printRow.addFontOption(2);

        AmountToWords amountToWords = new AmountToWords();
        // The amount in words comes from AmountToWords on the gross value as a double. It is
        // wrapped at 71 characters, and the first piece shares the row with the Słownie: label.
        String amountText = amountToWords.ToWords(mDocument.getWorthGross().doubleValue(), false);

        textFieldBuilder = new TextField.Builder(printRow);
        textFieldBuilder.value(IN_WORDS_TEXT + " ");
        printRow.add(textFieldBuilder.build());

        List<String> wordInfoList = new ArrayList<>();

        textToRows(wordInfoList, amountText, 71, 0);

        boolean isFirst = true;
        for (String wordInfo : wordInfoList) {
            if (!isFirst) {
                printRow = printSection.createRow();
                printRow.addFontOption(2);
            }

            textFieldBuilder = new TextField.Builder(printRow);
            textFieldBuilder.value(wordInfo);
            printRow.add(textFieldBuilder.build());

            isFirst = false;
        }


        String paymentInfo = null;
        BigDecimal leftToPay = null;

        // No balance is printed when the paid flag is non-zero, when payments are zero or
        // negative, or when payments equal the gross total. Within that branch, only a paid flag
        // of 1 with cash payment and a zero term prints ZAPŁACONO GOTÓWKĄ. Otherwise the balance
        // is computed: gross 100.00 with payments 40.00 leaves 60.00.
        if (((mDocument.getPaid() != null) && (mDocument.getPaid() != 0))
                || (mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) <= 0)
                || (mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) == 0)) {


            if (mDocument.getPaid() != null && mDocument.getPaid() == 1) {


                if (mDocument.isPaidByCash()) {

                    if(mDocument.getPaymentTerm() == 0) {
                        paymentInfo = PAID_BY_CASH_TEXT;
                    }
                }
            }
        } else {
            leftToPay = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
            paymentInfo = LEFT_TO_PAY_TEXT + " ";
        }

        if (paymentInfo != null) {
            printRow = printSection.createRow();

            textFieldBuilder = new TextField.Builder(printRow);
            // Font option 1 marks the balance line and 0 the paid-by-cash line.
            textFieldBuilder.value(paymentInfo).addFontOption(leftToPay == null ? 0 : 1);
            printRow.add(textFieldBuilder.build());

            if (leftToPay != null) {
                NumericField.Builder valueBuilder = new NumericField.Builder(printRow);
                valueBuilder.value(leftToPay, 2);
                printRow.add(valueBuilder.build());
            }
        }
    }


    /**
     * Signature block: two blank rows, then dotted lines in two columns for the recipient's
     * signature and the receipt date, with captions on two rows. Two more blank rows follow, then
     * the issuer's dotted line and caption across 80 characters.
     */
    private void createSignatures(PrintSection printSection) throws Exception {

        printSection.createEmptyRow();
        printSection.createEmptyRow();

        String line = _isCompart ?  "..............................." : "............................";

        PrintRow row =printSection.createRow();

        // Each column is 35 characters on COMPART and 40 otherwise, so the pair spans 70 or 80.
        int addSpace = _isCompart ? 35 : 40;
        addTableColum(row, line, addSpace, 2);
        addTableColum(row, line, addSpace, 2);

       row =printSection.createRow();
        row.addFontOption(2);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT1, addSpace, 2);
        addTableColum(row, RECEIPT_DATE_TEXT, addSpace, 2);

        row =printSection.createRow();
        row.addFontOption(2);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT2, addSpace, 2);
        addTableColum(row, " ", _isCompart ? 35 : 40, 2);

        printSection.createEmptyRow();
        printSection.createEmptyRow();

        row =printSection.createRow();
        addTableColum(row, line, 80, 2);

        row =printSection.createRow();
        row.addFontOption(2);
        addTableColum(row, SELLER_SIGNATURE_TEXT, 80, 2);

        printSection.createEmptyRow();
    }

    /**
     * Remarks print only when the option is set and the document has remarks. Carriage returns are
     * dropped and each line becomes a row, including empty lines.
     */
    private void createDocumentRemarks(PrintSection printSection) throws Exception {

        if (mPrintOptions.isDocumentRemarks() && (mDocument.getRemarks() != null)) {
            String[] remarksArray = mDocument.getRemarks().replace("\r", "").split("\n");

            for (String remarksLine : remarksArray) {
                PrintRow printRow = printSection.createRow();
                TextField.Builder textFieldBuilder = new TextField.Builder(printRow);
                textFieldBuilder.value(remarksLine);
                printRow.add(textFieldBuilder.build());
            }
        }
    }

    /**
     * Prints two lists side by side, one row per entry of the longer list, with null for rows past
     * the end of the shorter one. The left field is always added; the right field is skipped only
     * on the last row when it has no value. The right column starts at columnWidth + 2, or + 5 on
     * COMPART, where the left column also moves to x 3.
     */
    private void createPrintColumns(PrintSection printSection, List<String> leftColumn, List<String> rightColumn, int columnWidth, int fontOptions) throws Exception {
        String leftValue;
        String rightValue;

        int maxEntriesCount = Math.max(leftColumn.size(), rightColumn.size());

        for (int i = 0; i < maxEntriesCount; i++) {
            leftValue = leftColumn.size() > i ? leftColumn.get(i) : null;
            rightValue = rightColumn.size() > i ? rightColumn.get(i) : null;

            PrintRow printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);

            TextField.Builder builder = new TextField.Builder(printRow);
            builder.value(leftValue)
                    .widthChar(columnWidth)
                    .fontOptions(fontOptions)
                    .xPosChar(_isCompart ? 3 : 0);
            printRow.add(builder.build());

            // A null right value on an inner row still gets an empty field, so only the final row
            // drops it.
            if (rightValue != null || i != maxEntriesCount - 1) {
                builder = new TextField.Builder(printRow);
                builder.value(rightValue)
                        .widthChar(columnWidth)
                        .xPosChar(columnWidth + ( _isCompart ? 5 : 2))
                        .fontOptions(fontOptions);
                printRow.add(builder.build());
            }
        }
    }

    /**
     * Appends address lines for a customer: street with locum number, postal code and city, NIP or
     * PESEL, then an optional BDO number. Missing parts become empty strings, so the first three
     * lines are always added.
     */
    private void createCustomerAdressColumn(List<String> listEntries, Customer customer) throws Exception {
        String street = customer.getStreet() == null ? "" : customer.getStreet();
        String locumNumber = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();

        String address = customer.getPostalCode() == null ? "" : customer.getPostalCode();
        address = address + " " + (customer.getCity() == null ? "" : customer.getCity());

        String bdoNumber = customer.getBdoNumber();

        // The locum number joins with '/' when the trimmed street ends in a digit and the number
        // is non-empty. Otherwise a space separates them, which leaves a trailing space when the
        // number is empty.
        boolean separateLocumNumber = street.trim().matches("^.*\\d$") && !Objects.equals(locumNumber, "");

        listEntries.add(((separateLocumNumber) ? street.trim() : street) + ((separateLocumNumber) ? "/" : " ") + locumNumber);
        listEntries.add(address);

        String title;
        String taxPayerId;
        // A taxpayer flag of 1 prints NIP and any other value PESEL. getTaxPayer() is unboxed
        // here, so a null flag throws.
        if (customer.getTaxPayer().intValue() == 1) {
            title = NIP_TEXT;
            taxPayerId = customer.getNip();
        } else {
            title = PESEL_TEXT;
            taxPayerId = customer.getPesel();
        }

        listEntries.add(title + " " + (taxPayerId == null ? "" : taxPayerId));

        // Numer BDO
        Integer printDBONumber = ParameterManager.getInteger(ParameterType.PrintDBONumber, Integer.valueOf(1));
        // The BDO line is added when the PrintDBONumber parameter, which defaults to 1, equals 1
        // and the customer has a BDO number.
        if (printDBONumber.intValue() == 1 && bdoNumber != null) {
            listEntries.add(BDO_NUMBER_TEXT + bdoNumber);
        }

    }


    //endregion

}
