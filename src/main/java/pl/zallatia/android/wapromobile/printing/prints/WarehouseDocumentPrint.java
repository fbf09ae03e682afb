/*
 * Lays out a warehouse receipt or issue document as PrintBase sections, tables and text fields, in
 * this order: page header and title, column header, item rows, summary, an optional deposit block
 * with its own header, rows and summary, then signatures and footer. create drives the run.
 * createDetailsHeader loads the price and deposit flags that the item rows, the summaries and the
 * deposit check read later, so a header must be built first. Item rows advance a shared line
 * number and quantity totals that the summaries print. Column sets depend on the price, CN/SWWKU
 * and barcode options, and PDF-type printers get unwrapped text and barcode images.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.ValueFormatter;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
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
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

public class WarehouseDocumentPrint
  extends PrintBase
{
  private final static String EMPTY_STRING = "";
  private final static String SPACE_STRING = " ";
  private final static String CRLF_STRING = "\r\n";
  private final static String LF_STRING = "\n";
  private final static String SIGNATURE_DOTS_STRING = "............................................................";

  private final static String DOC_NUMBER_TEXT_IN = "Dokument przyjęcia";
  private final static String DOC_NUMBER_TEXT_OUT = "Dokument wydania";
  private final static String DOC_NUMBER_NUMBER_TEXT = "nr";
  private final static String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";
  private final static String DOSTAWCA_TEXT = "Dostawca:";
  private final static String ODBIORCA_TEXT = "Odbiorca:";
  private final static String ODBIORCA_TEXT_REM = "";
  private final static String ADDRESS_TEXT = "Adres:";
  private final static String DELIVERY_ADDRESS_TEXT = "Adres dostawy:";
  private final static String INVOICE_NUM_TEXT = "Nr faktury:";
  private final static String ISSUE_DATE_TEXT = "Data wystawienia:";
  private final static String REMARKS_TEXT = "Uwagi:";

  private final static String DETAIL_LP_TEXT = "Lp.";
  private final static String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
  private final static String DETAIL_PKWIU_TEXT = "Kod\nSWWKU";
  private final static String DETAIL_CN_CODE_TEXT = "Kod\nCN";
  private final static String DETAIL_QUANTITY_TEXT = "Ilość";
  private final static String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
  private final static String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
  private final static String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
  private final static String DETAIL_VAT_TEXT = "St\n%";
  private final static String DETAIL_GROSS_PRICE_TEXT = "Cena\nbrutto";
  private final static String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
  private final static String DETAIL_BARCODE_TEXT = "Kod\nkreskowy";
  private final static String DETAIL_INDEKS_TEXT = "Indeks";
  private final static String DETAIL_DEPOSIT_NAME_TEXT = "Nazwa kaucji";
  private final static String SUMMARY_TOTAL_QTY_TEXT = "RAZEM:";

  private final static String CATALOG_INDEX_TEXT = "Indeks katalogowy";
  private final static String TRADE_INDEX_TEXT = "Indeks handlowy";

  private final static String DETAIL_PRODUCT_NAME_TEXT_REM = "Nazwa środka trwałego/wyposażenia";
  private final static String CATALOG_INDEX_TEXT_REM = "Numer ewidencyjny";
  private final static String DOC_NUMBER_TEXT_REM = "Raport inwentaryzacyjny";
  private final static String ODEBRAL_TEXT = "Odebrał";
  private final static String WYDAL_TEXT = "Wydał";
  private final static String WYSTAWIL_TEXT = "Wystawił";
  private final static String ZATW_TEXT = "Zatwierdził";
  private final static String ISSUE_DATE_TEXT_REM = "Data wydruku:";

  private final static int BITMAP_HEIGHT = 20;

  private final static int BITMAP_WIDTH = 38;

  /**
   * Options cast from the constructor argument; they select the columns, index mode, remarks and
   * printer type used throughout.
   */
  private final PrintOptionsWarehouseDoc mPrintOptions;

  /**
   * Loaded by init from the id given to create; most layout steps read it, so init must run before
   * any of them.
   */
  private Document mDocument;

  /**
   * False for PZ and PW documents and true for every other type; it picks the supplier or
   * recipient label and the title text.
   */
  private boolean isOutDocument;

  /**
   * Copied from the options each time createDetailsHeader runs; printOneDetail and createSummary
   * read it, so it only holds the option value after a header has been built.
   */
  private boolean isPrintPrice;

  /**
   * Set alongside isPrintPrice in createDetailsHeader; decides whether deposit lines get their own
   * block and which totals each summary shows.
   */
  private boolean isPrintDeposit;

  private int mLp;

  /**
   * Sum of the quantities printed on goods rows, parsed back from their rounded text so that it
   * matches the printed figures.
   */
  private BigDecimal mTotalQuantity;

  /**
   * Same as mTotalQuantity, but for rows printed in the deposit block.
   */
  private BigDecimal mTotalDepositQuantity;

  /**
   * Decimal places for quantities, read from parameters in the constructor; stays 0 if that lookup
   * throws.
   */
  private int poPrzecinku;

  /**
   * True for PDF file, other-application and Google Cloud Print output; such targets get the name
   * and remarks as single cells and barcode bitmaps instead of wrapped text and barcode digits.
   */
  private final boolean mPdfFilePrinter;

  /**
   * Casts the options, so any other PrintOptionsBase subtype fails here with ClassCastException;
   * totals start at zero and line numbering at 1.
   */
  public WarehouseDocumentPrint(PrintOptionsBase printOptions) {
    super(printOptions);

    this.mLp = 1;
    this.mPrintOptions = (PrintOptionsWarehouseDoc)printOptions;
    this.mTotalQuantity = new BigDecimal("0.0");
    this.mTotalDepositQuantity = new BigDecimal("0.0");
    this.mPdfFilePrinter = (this.mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout || this.mPrintOptions
      .getPrinterType() == PrinterType.KOtherApplication || this.mPrintOptions
      .getPrinterType() == PrinterType.KGoogleCloudPrint);

    // A failed parameter lookup is reported and swallowed, leaving poPrzecinku at 0 for every
    // later roundToText call.
    try {
      this.poPrzecinku = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
    }
    catch(Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  /**
   * Loads the document and adds every section in print order. The goods summary from
   * createPrintFooter(false) must follow createPrintBody because it prints the totals that the
   * body accumulates; the deposit summary likewise follows createPrintDeposit.
   */
  @Override
  public void create(Integer documentId) throws Exception {
    init(documentId);

    Validate.notNull(this.mDocument);

    setFontDensity(2);

    createPageHeader();
    createPrintHeader(false);
    createPrintBody();
    createPrintFooter(false);

    // hasDeposit gets a copy of the detail list, so changes made to that list leave the document's
    // own list as it is.
    List<DocumentDetail> list = new ArrayList<>(this.mDocument.getDocumentDetailsList());
    boolean hasDeposit = hasDeposit(list);

    // isPrintDeposit was set by createPrintHeader above. The deposit header, rows and summary are
    // added only when that option is on and hasDeposit also returns true; passing true selects the
    // deposit labels and totals.
    if (this.isPrintDeposit && hasDeposit) {
      createPrintHeader(true);
      createPrintDeposit();
      createPrintFooter(true);
    }

    createPrintFooter1();
    createPrintFooter2();

    createPageFooter();
  }

  /**
   * Sets mDocumentId, loads the document as a trade document and fixes isOutDocument before the
   * metadata is built from it.
   */
  private void init(Integer documentId) throws Exception {
    this.mDocumentId = documentId;
    this.mDocument = Document.find(this.mDocumentId.intValue(), DocumentContextType.TradeDocument);
    setInOutDocument();

    Validate.notNull(this.mDocument);

    // For the metadata title, issue documents get only the plain title, while receipts also get
    // the number and the formatted issue date; the subject is the customer name or an empty
    // string.
    String header = this.isOutDocument ? "Dokument wydania" : ("Dokument przyjęcia nr " + this.mDocument.getNumber() + " z dnia " + DateTimeField.formatDateTime(this.mDocument.getIssueDate()));
    String subject = (this.mDocument.getCustomer() != null) ? this.mDocument.getCustomer().getName() : "";
    setMetaData(header, subject);
  }

  /**
   * Switches on the mapped type: PZ and PW return early as receipts, and every other type falls
   * through to the issue case.
   */
  private void setInOutDocument() {
    switch (DocumentType.getType(this.mDocument.getType())) {
      case PZ:
      case PW:
        this.isOutDocument = false;
        return;
    }
    this.isOutDocument = true;
  }

  /**
   * Adds the page header section and fills it in order: the company header from
   * createCompanyPageHeader, the issue date line, then the title and parties.
   */
  private void createPageHeader() throws Exception {
    PrintSection section = new PrintSection(this, 1);
    addSection(section);
    createCompanyPageHeader(section, 2, false);
    createIssueDate(section);
    createTitle(section);
  }

  /**
   * Builds a one-column title table with the document kind (REM gets the inventory report title)
   * and its number. Then builds a two-column parties table with customer, address, delivery
   * address, source invoice number, remarks and, for some types, the warehouse; each optional row
   * is added only when its data is present.
   */
  private void createTitle(PrintSection section) throws Exception {
    PrintRow row = section.createRow();
    PrintTable.Builder tableBuilder = (new PrintTable.Builder(row)).
      headerRows(1).
      columnsCount(1).
      columsWidths(new float[] { 100.0F }).
      keepTogether(true);

    PrintTable table = tableBuilder.build();
    row.add(table);

    row = table.createRow(section);
    row.setFontDensity(1);

    DocumentType documentType = DocumentType.getType(this.mDocument.getType());
    TextField.Builder builder = new TextField.Builder(row);

    builder
      .value((documentType == DocumentType.REM) ? "Raport inwentaryzacyjny" : (this.isOutDocument ? "Dokument wydania" : "Dokument przyjęcia"))
      .widthChar(-1)
      .alignText(2)
      .addFontOption(1)
      .addFontOption(8)
      .elementType(2);

    row.add(builder.build());

    row = table.createRow(section);
    row.setFontDensity(1);

    builder = new TextField.Builder(row);
    builder
      .value("nr " + this.mDocument.getNumber())
      .widthChar(-1)
      .alignText(2)
      .addFontOption(1)
      .addFontOption(8)
      .elementType(2);

    row.add(builder.build());
    section.createEmptyRow();

    // The row holding the parties table is flagged with setPrintOnlyOnFirstPage, as is the remarks
    // row below.
    PrintTable.Builder partiesTableBuilder = (new PrintTable.Builder(row)).
      headerRows(1).
      columnsCount(2).
      columsWidths(new float[] { 20.0F, 80.0F }).
      keepTogether(true);

    PrintTable partiesTable = partiesTableBuilder.build();
    row = section.createRow();
    row.setPrintOnlyOnFirstPage(true);
    row.add(partiesTable);

    // Customer name and address rows are added when a customer is found, and also for every type
    // except Mw when none is found; in that case the value cells stay empty.
    Customer customer = Customer.find(this.mDocument.getCustomerId());
    if (customer != null || !documentType.equals(DocumentType.Mw)) {
      row = partiesTable.createRow(section);
      row.setFontDensity(2);

      String text = "";

      if (customer != null && customer.getFullName() != null) {
        text = customer.getFullName().replace("\r\n", " ");
      }

      // REM documents print an empty label; otherwise issues show the recipient label and receipts
      // the supplier label.
      builder = new TextField.Builder(row);
      builder.value((documentType == DocumentType.REM) ? "" : (this.isOutDocument ? "Odbiorca:" : "Dostawca:"))
        .widthChar(13)
        .alignText(0)
        .addFontOption(1)
        .addFontOption(2)
        .elementType(3);

      row.add(builder.build());
      builder = new TextField.Builder(row);
      builder.value(text)
        .xPosChar(13)
        .widthChar(-1)
        .alignText(0)
        .elementType(3);

      row.add(builder.build());
      row = partiesTable.createRow(section);
      row.setFontDensity(2);

      text = "";

      // REM documents get an address row with no label and empty text. Example for a customer with
      // postcode 11-111 and city Town: street "Long 5" with locum "3" gives "11-111 Town, Long
      // 5/3"; street "Long" with locum "3" gives "Long 3" after the comma; a null locum adds
      // nothing.
      if (documentType != DocumentType.REM) {
        if (customer != null) {
          String postCode = customer.getPostalCode();
          text = postCode + " " + customer.getCity();
          if (customer.getStreet() != null) {
            text = text + ", ";
            // a street ending in a digit gets the locum number joined with "/"
            boolean isPolishStreet = (customer.getStreet().trim().matches("^.*\\d$") && customer.getLocumNumber() != null && !customer.getLocumNumber().isEmpty());
            text = text + (isPolishStreet ? customer.getStreet().trim() : customer.getStreet()) + (isPolishStreet ? ("/" + customer.getLocumNumber()) : ((customer.getLocumNumber() != null) ? (" " + customer.getLocumNumber()) : ""));
          }
        }

        builder = new TextField.Builder(row);
        builder.value("Adres:")
          .widthChar(13)
          .alignText(0)
          .addFontOption(1)
          .addFontOption(2)
          .elementType(3);

        row.add(builder.build());
      }
      builder = new TextField.Builder(row);
      builder.value(text)
        .xPosChar(13)
        .widthChar(-1)
        .alignText(0)
        .elementType(3);

      row.add(builder.build());
    }
    row = partiesTable.createRow(section);
    row.setFontDensity(2);

    String text2 = "";
    // The delivery address row appears only when the document has a delivery address id. A null
    // street counts as empty, so the text then ends with the comma followed by any locum number.
    Integer deliveryAddressId = this.mDocument.getDeliveryAddressId();
    if (deliveryAddressId != null) {
      DeliveryAddress deliveryAddress = DeliveryAddress.find(deliveryAddressId);
      text2 = deliveryAddress.getPostalCode() + " " + deliveryAddress.getCity() + ", ";
      String street = deliveryAddress.getStreet() == null ? "" : deliveryAddress.getStreet();
      boolean isPolishStreet = (street.trim().matches("^.*\\d$") && deliveryAddress.getLocumNumber() != null && !deliveryAddress.getLocumNumber().isEmpty());
      text2 = text2 + (isPolishStreet ? street.trim() : street) + (isPolishStreet ? ("/" + deliveryAddress.getLocumNumber()) : ((deliveryAddress.getLocumNumber() != null) ? (" " + deliveryAddress.getLocumNumber()) : ""));

      builder = new TextField.Builder(row);
      builder.value("Adres dostawy:")
        .widthChar(13)
        .alignText(0)
        .addFontOption(1)
        .addFontOption(2)
        .elementType(3);

      row.add(builder.build());

      builder = new TextField.Builder(row);
      builder.value(text2)
        .xPosChar(13)
        .widthChar(-1)
        .alignText(0)
        .elementType(3);

      row.add(builder.build());
    }

    // A non-empty source document number is printed under the invoice number label.
    if (this.mDocument.getSourceDocNumber() != null && !this.mDocument.getSourceDocNumber().isEmpty()) {
      row = partiesTable.createRow(section);
      row.setFontDensity(2);

      builder = new TextField.Builder(row);
      builder.value("Nr faktury:")
        .widthChar(13)
        .alignText(0)
        .addFontOption(1)
        .addFontOption(2)
        .elementType(3);

      row.add(builder.build());

      builder = new TextField.Builder(row);
      builder.value(this.mDocument.getSourceDocNumber())
        .xPosChar(13)
        .widthChar(-1)
        .alignText(0)
        .elementType(3);

      row.add(builder.build());
    }

    // Remarks need both the document remarks option and non-empty text.
    if (this.mPrintOptions.isDocumentRemarks() && this.mDocument
      .getRemarks() != null && !this.mDocument
      .getRemarks().isEmpty()) {

      row = partiesTable.createRow(section);
      row.setPrintOnlyOnFirstPage(true);
      row.setFontDensity(2);

      builder = new TextField.Builder(row);
      builder.value("Uwagi:")
        .widthChar(13)
        .alignText(0)
        .addFontOption(1)
        .addFontOption(2)
        .elementType(3);

      row.add(builder.build());

      builder = new TextField.Builder(row);
      builder.value(this.mDocument.getRemarks())
        .xPosChar(13)
        .widthChar(-1)
        .alignText(0)
        .elementType(3);

      row.add(builder.build());
    }
    // For Wz, RW and PW the warehouse label row is always added. The name cell follows only when a
    // warehouse id is set and the lookup finds it; the wider 27-character label moves that value
    // to x position 27.
    if (this.mDocument.getType().intValue() == DocumentType.Wz.getValue() || this.mDocument
      .getType().intValue() == DocumentType.RW.getValue() || this.mDocument
      .getType().intValue() == DocumentType.PW.getValue()) {
      Warehouse warehouse = null;
      if (this.mDocument.getWarehouseId() != null)
        warehouse = Warehouse.find(this.mDocument.getWarehouseId());
      row = partiesTable.createRow(section);
      row.setFontDensity(2);

      builder = new TextField.Builder(row);
      builder.value("Wydanie towaru z magazynu:")
        .widthChar(27)
        .alignText(0)
        .addFontOption(1)
        .addFontOption(2)
        .elementType(3);

      row.add(builder.build());
      if (warehouse != null) {
        builder = new TextField.Builder(row);
        builder.value(warehouse.getName())
          .xPosChar(27)
          .widthChar(-1)
          .alignText(0)
          .elementType(3);

        row.add(builder.build());
      }
    }
    section.createEmptyRow();
  }

  /**
   * Adds a two-cell date line. REM uses the print date label and other types the issue date label,
   * but in both cases the value is the document's issue date.
   */
  private void createIssueDate(PrintSection section) throws Exception {
    DocumentType documentType = DocumentType.getType(this.mDocument.getType());
    String issueDate = Conversion.DateToStr(this.mDocument.getIssueDate());

    PrintRow row = section.createRow();
    PrintTable.Builder tableBuilder = (new PrintTable.Builder(row)).
      columnsCount(2).
      columsWidths(new float[] { 91.17647F, 8.823529F }).
      keepTogether(true);

    PrintTable table = tableBuilder.build();
    row.add(table);

    row = table.createRow(section);
    row.setFontDensity(2);

    TextField.Builder builder = new TextField.Builder(row);
    builder.value((documentType == DocumentType.REM) ? "Data wydruku:" : "Data wystawienia:")
      .widthChar(124)
      .alignText(4)
      .elementType(2);

    row.add(builder.build());

    builder = new TextField.Builder(row);
    builder.value(issueDate)
      .widthChar(12)
      .alignText(4)
      .elementType(2);

    row.add(builder.build());
    section.createEmptyRow();
  }

  /**
   * Header section 3. With printBlankLines set (the deposit block), three empty rows separate it
   * from the goods summary above.
   */
  private void createPrintHeader(boolean printBlankLines) throws Exception {
    PrintSection section = new PrintSection(this, 3);
    addSection(section);
    if (printBlankLines) {
      section.createEmptyRow();
      section.createEmptyRow();
      section.createEmptyRow();
    }
    createDetailsHeader(section, false, printBlankLines);
  }

  /**
   * Chooses the column widths, the column count and the name width from the price, CN/SWWKU and
   * barcode options. It then builds a table with a dashed line, two label rows and a closing
   * dashed line, and returns it so callers can add item rows. It also refreshes isPrintPrice and
   * isPrintDeposit from the options. skipHeader goes to skipFirstHeader, and isDepositSection only
   * changes the name label.
   */
  private PrintTable createDetailsHeader(PrintSection section, boolean skipHeader, boolean isDepositSection) throws Exception {
    int detailWidth;
    String indexText, detailText;
    float[] width;
    DocumentType documentType = DocumentType.getType(this.mDocument.getType());

    this.isPrintPrice = this.mPrintOptions.isPrintPrice();
    this.isPrintDeposit = this.mPrintOptions.isPrintDeposit();
    // columnsCount must equal the number of cells added per row below. Example: prices on with no
    // codes and no barcode fails the first three tests and the fourth, so it lands in the final
    // else with 10 columns (Lp, index, name, quantity, unit and five price cells). Prices off with
    // no codes and no barcode keeps the default of 5.
    int columnsCount = 5;

    if (this.isPrintPrice && (this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU()) && this.mPrintOptions.isPrintBarcode()) {
      width = new float[] { 3.0F, 14.0F, 21.0F, 12.5F, 6.5F, 5.5F, 2.5F, 7.5F, 8.0F, 7.5F, 8.0F, 16.0F };

      columnsCount = 12;
      detailWidth = 32;
    } else if (this.isPrintPrice && (this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU()) && !this.mPrintOptions.isPrintBarcode()) {
      width = new float[] { 3.0F, 18.0F, 25.0F, 12.5F, 6.5F, 5.5F, 2.5F, 7.5F, 8.0F, 7.5F, 8.0F };

      columnsCount = 11;
      detailWidth = 32;
    } else if (this.isPrintPrice && !this.mPrintOptions.isPrintCNCode() && !this.mPrintOptions.isPrintPKWiU() && this.mPrintOptions.isPrintBarcode()) {
      width = new float[] { 3.0F, 31.0F, 12.5F, 6.5F, 5.5F, 2.5F, 7.5F, 8.0F, 7.5F, 8.0F, 16.0F };

      columnsCount = 11;
      detailWidth = 32;
    } else if (!this.isPrintPrice || this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU() || this.mPrintOptions.isPrintBarcode()) {
      if (!this.isPrintPrice && (this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU()) && this.mPrintOptions.isPrintBarcode()) {
        width = new float[] { 3.0F, 14.0F, 50.5F, 12.5F, 6.5F, 5.5F, 16.0F };

        detailWidth = 80;
        columnsCount = 7;
      } else if (!this.isPrintPrice && (this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU()) && !this.mPrintOptions.isPrintBarcode()) {
        width = new float[] { 3.0F, 18.0F, 50.5F, 12.5F, 8.5F, 7.5F };

        columnsCount = 6;
        detailWidth = 80;
      } else if (!this.mPrintOptions.isPrintBarcode()) {
        width = new float[] { 3.0F, 14.0F, 62.0F, 11.0F, 11.0F };

        detailWidth = 80;
      } else {
        width = new float[] { 3.0F, 14.0F, 54.0F, 11.0F, 11.0F, 16.0F };

        columnsCount = 6;
        detailWidth = 80;
      }
    } else {
      width = new float[] { 3.0F, 32.0F, 16.5F, 7.5F, 6.5F, 3.5F, 7.5F, 8.0F, 7.5F, 8.0F };

      columnsCount = 10;
      detailWidth = 32;
    }

    // REM documents label the index column with the inventory number. Other types follow the index
    // print mode, and any mode other than catalogue or trade gets the plain index label.
    switch (documentType) {
      case REM:
        indexText = "Numer ewidencyjny";
        break;

      default:
        switch (this.mPrintOptions.getIndexPrintMode()) {
          case KPrintCatalogueIndex:
            indexText = "Indeks katalogowy";
            break;

          case KPrintTradeIndex:
            indexText = "Indeks handlowy";
            break;

          default:
            indexText = "Indeks";
            break;
        }
    }

    // The label loop below reads entries 0 and 1 of each array, so splitRows is asked for 2 rows.
    // Labels carry one newline to break them across the two lines, e.g. "Cena\nnetto".
    String[] lpRows = splitRows("Lp.", "\n", 2);
    String[] indexRows = splitRows(indexText, "\n", 2);

    // REM uses the fixed-asset name label, except in the MobileStorekeeper and MobileTrader
    // variants. The deposit name label is used only in the deposit block with the deposit option
    // on.
    if (documentType == DocumentType.REM && Variant.getVariant() != ApplicationVariant.MobileStorekeeper && Variant.getVariant() != ApplicationVariant.MobileTrader) {
      detailText = "Nazwa środka trwałego/wyposażenia";
    } else if (this.isPrintDeposit && isDepositSection) {
      detailText = "Nazwa kaucji";
    } else {
      detailText = "Nazwa towaru lub usługi";
    }
    String[] detailRows = splitRows(detailText, "\n", 2);

    String[] cnCodeRows = splitRows("Kod\nCN", "\n", 2);
    String[] pkwiuRows = splitRows("Kod\nSWWKU", "\n", 2);
    String[] qntyRows = splitRows("Ilość", "\n", 2);
    String[] measureRows = splitRows("Jedn.\nmiary", "\n", 2);
    String[] vatRows = splitRows("St\n%", "\n", 2);
    String[] netRows = splitRows("Cena\nnetto", "\n", 2);
    String[] worthNetRows = splitRows("Wartość\nnetto", "\n", 2);
    String[] grossRows = splitRows("Cena\nbrutto", "\n", 2);
    String[] worthGrossRows = splitRows("Wartość\nbrutto", "\n", 2);
    String[] barCodeRows = splitRows("Kod\nkreskowy", "\n", 2);

    // The body and deposit sections call this method again with skipHeader true, right after a
    // header section printed the same labels with false.
    PrintRow row = section.createRow();
    PrintTable.Builder tableBuilder = (new PrintTable.Builder(row)).
      headerRows(2).
      headerRowsTxt(4).
      columnsCount(columnsCount).
      columsWidths(width).
      skipFirstHeader(skipHeader);

    PrintTable table = tableBuilder.build();
    row.add(table);

    row = table.createRow(section);
    HorizontalLine.Builder builder = new HorizontalLine.Builder(row);

    builder.value("-")
      .widthChar(165);

    row.add(builder.build());
    // Cell widths per row are Lp 3, index 17, name 32 with prices or 80 without, code 14, quantity
    // 9, unit 7, five price cells 2/10/11/10/11 and barcode 22. printOneDetail and createSummary
    // use the same widths.
    for (int i = 0; i < 2; i++) {
      row = table.createRow(section);

      addTableColum(row, lpRows[i], 3, 0, null, 1);
      addTableColum(row, indexRows[i], 17, 2, "|", 1);
      addTableColum(row, detailRows[i], detailWidth, 2, "|", 1);
      // There is only one code column: CN takes it when both CN and SWWKU are enabled, matching
      // the single code width in the width arrays.
      if (this.mPrintOptions.isPrintCNCode()) {
        addTableColum(row, cnCodeRows[i], 14, 2, "|", 1);
      } else if (this.mPrintOptions.isPrintPKWiU()) {
        addTableColum(row, pkwiuRows[i], 14, 2, "|", 1);
      }

      addTableColum(row, qntyRows[i], 9, 2, "|", 1);
      addTableColum(row, measureRows[i], 7, 2, "|", 1);
      if (this.isPrintPrice) {
        addTableColum(row, vatRows[i], 2, 2, "|", 1);
        addTableColum(row, netRows[i], 10, 2, "|", 1);
        addTableColum(row, worthNetRows[i], 11, 2, "|", 1);
        addTableColum(row, grossRows[i], 10, 2, "|", 1);
        addTableColum(row, worthGrossRows[i], 11, 2, "|", 1);
      }
      if (this.mPrintOptions.isPrintBarcode())
        addTableColum(row, barCodeRows[i], 22, 2, "|", 1);
    }
    row = table.createRow(section);
    builder = new HorizontalLine.Builder(row);

    builder.value("-")
      .widthChar(165);
    row.add(builder.build());
    return table;
  }

  /**
   * Item section for goods. setPrintHeaderOnNewPage(true) is set on it, and createDetailPositions
   * builds its table with the same label rows and the first copy skipped.
   */
  private void createPrintBody() throws Exception {
    PrintSection section = new PrintSection(this, 4);
    section.setPrintHeaderOnNewPage(true);
    addSection(section);
    createDetailPositions(section);
  }

  private void createPrintDeposit() throws Exception {
    PrintSection section = new PrintSection(this, 4);
    section.setPrintHeaderOnNewPage(true);
    addSection(section);
    createDepositPositions(section);
  }

  /**
   * Works on a copy of the detail list. With the deposit option on, excludeDeposit is applied to
   * that copy before printing, so the document's own list stays unchanged.
   */
  private void createDetailPositions(PrintSection section) throws Exception {
    List<DocumentDetail> documentDetails = new ArrayList<>(this.mDocument.getDocumentDetailsList());
    PrintTable table = createDetailsHeader(section, true, false);

    if (this.isPrintDeposit) {
      excludeDeposit(documentDetails);
    }

    for (DocumentDetail documentDetail : documentDetails) {
      Product product = documentDetail.getProductWarehouse().getProduct();
      printOneDetail(section, documentDetail, product, table, false);
    }
  }

  /**
   * Deposit counterpart of createDetailPositions: getOnlyDeposit is applied to a copy, and each
   * row is printed with isDeposit true so its quantity goes into mTotalDepositQuantity.
   */
  private void createDepositPositions(PrintSection section) throws Exception {
    List<DocumentDetail> documentDetails = new ArrayList<>(this.mDocument.getDocumentDetailsList());
    PrintTable table = createDetailsHeader(section, true, true);

    getOnlyDeposit(documentDetails);

    for (DocumentDetail documentDetail : documentDetails) {
      Product product = documentDetail.getProductWarehouse().getProduct();
      printOneDetail(section, documentDetail, product, table, true);
    }
  }

  /**
   * Adds one item row plus continuation rows. The name, with name 2 appended after a space when
   * enabled and present, and the optional remarks become elementRows. The first entry goes into
   * the main row and the rest into extra rows whose other cells are blank. The quantity is
   * converted, rounded and added to the goods or deposit total; the barcode cell and the line
   * number come last.
   */
  private void printOneDetail(PrintSection section, DocumentDetail dd, Product p, PrintTable table, boolean isDeposit) throws Exception {
    // Must match the detailWidth chosen in createDetailsHeader: 32 whenever prices are printed, 80
    // otherwise.
    int id = this.isPrintPrice ? 32 : 80;
    String name = p.getFullNameWithParameterCheck();

    if (this.mPrintOptions.isPrintProductName2() && p.getName2() != null && !p.getName2().isEmpty()) {
      name = name + " ";
      name = name + p.getName2();
    }

    List<String> elementRows = new ArrayList<>();
    // PDF-type targets keep the name as a single cell; other printers get it split by textToRows
    // to the name column width.
    if (this.mPdfFilePrinter) {
      elementRows.add(name);
    } else {
      textToRows(elementRows, name, id, 0);
    }
    // index stays null for any mode other than catalogue or trade index, and that null is passed
    // to the index cell.
    String index = null;
    switch (this.mPrintOptions.getIndexPrintMode()) {

      case KPrintCatalogueIndex:
        index = p.getCatalogIndex();
        break;

      case KPrintTradeIndex:
        index = p.getTradeIndex();
        break;
    }

    // For text printers, CRLF and LF in the remarks are replaced by spaces before wrapping, so
    // they flow as one paragraph under the name. PDF targets get the remarks unchanged as one
    // extra entry.
    if (this.mPrintOptions.isPrintDetailRemarks() && dd
      .getRemarks() != null && !dd
      .getRemarks().isEmpty()) {
      String remarks = dd.getRemarks();
      if (this.mPdfFilePrinter) {
        elementRows.add(remarks);
      } else {
        remarks = remarks.replace("\r\n", " ");
        remarks = remarks.replace("\n", " ");
        textToRows(elementRows, remarks, id, 0);
      }
    }
    // The quantity is divided by the conversion rate with 34-digit precision, e.g. 12 with rate 4
    // gives 3; a zero rate makes BigDecimal.divide throw ArithmeticException. The total is built
    // from the rounded, trimmed text, so it equals the sum of the printed values.
    BigDecimal quantity = dd.getQuantity().divide(dd.getConversionRate(), MathContext.DECIMAL128);
    String quantityAsText = DocumentMath.roundToText(quantity, this.poPrzecinku);
    quantityAsText = Conversion.trimTrailingZeros(quantityAsText);

    if (!isDeposit) {
      this.mTotalQuantity = this.mTotalQuantity.add(new BigDecimal(quantityAsText, MathContext.DECIMAL64));
    } else {
      this.mTotalDepositQuantity = this.mTotalDepositQuantity.add(new BigDecimal(quantityAsText, MathContext.DECIMAL64));
    }

    MeasureUnit measureUnit = MeasureUnit.find(dd.getUnitId());

    PrintRow row = table.createRow(section);

    addTableColum(row, String.valueOf(this.mLp), 3, 4, null, 4);
    addTableColum(row, index, 17, 0, " ", 4);

    addTableColum(row, elementRows.get(0), id, 0, " ", 4);

    if (this.mPrintOptions.isPrintCNCode()) {
      addTableColum(row, p.getCN_Code(), 14, 4, " ", 4);
    } else if (this.mPrintOptions.isPrintPKWiU()) {
      addTableColum(row, p.getSWWKU(), 14, 4, " ", 4);
    }
    addTableColum(row, quantityAsText, 9, 4, " ", 4);
    addTableColum(row, measureUnit.getName(), 7, 0, " ", 4);

    if (this.isPrintPrice) {
      addTableColum(row, dd.getTaxCode(), 2, 4, " ", 4);
      addTableColum(row, ValueFormatter.getStringValue(dd.getNetPriceAllDiscounts(), "C"), 10, 4, " ", 4);
      addTableColum(row, ValueFormatter.getStringValue(dd.getWorthNetAllDiscounts(), "C"), 11, 4, " ", 4);
      addTableColum(row, ValueFormatter.getStringValue(dd.getGrossPriceAllDiscounts(), "C"), 10, 4, " ", 4);
      addTableColum(row, ValueFormatter.getStringValue(dd.getWorthGrossAllDiscounts(), "C"), 11, 4, " ", 4);
    }

    // continuation rows for the wrapped name and remarks
    if (elementRows.size() > 1) {
      // Each extra row repeats the column set of the main row, with the text in the name column
      // and empty strings elsewhere, so its cell count matches the table's column count.
      for (int j = 1; j < elementRows.size(); j++) {
        PrintRow extraRow = table.createRow(section);
        extraRow.setExtraRow(true);

        addTableColum(extraRow, "", 3, 0, null, 4);
        addTableColum(extraRow, "", 17, 0, " ", 4);
        addTableColum(extraRow, elementRows.get(j), id, 0, " ", 4);

        if (this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU()) {
          addTableColum(extraRow, "", 14, 0, " ", 4);
        }
        addTableColum(extraRow, "", 9, 0, " ", 4);
        addTableColum(extraRow, "", 7, 0, " ", 4);

        if (this.isPrintPrice) {
          addTableColum(extraRow, "", 2, 0, " ", 4);
          addTableColum(extraRow, "", 10, 0, " ", 4);
          addTableColum(extraRow, "", 11, 0, " ", 4);
          addTableColum(extraRow, "", 10, 0, " ", 4);
          addTableColum(extraRow, "", 11, 0, " ", 4);
        }

        if (this.mPrintOptions.isPrintBarcode()) {
          addTableColum(extraRow, "", 22, 0, " ", 4);
        }
      }
    }

    // The barcode cell is added after the extra rows, but row still refers to the main row, so the
    // barcode sits beside the first name line. PDF targets get a bitmap, or an empty cell when
    // getBarcodeBitmap returns null.
    if (this.mPrintOptions.isPrintBarcode()) {
      if (this.mPdfFilePrinter) {
        Bitmap barcodeBitmap = getBarcodeBitmap(p.getBarCode());
        if (barcodeBitmap != null) {
          addTableColumnBarcode(row, barcodeBitmap);
        } else {
          addTableColum(row, "", 22, 4, " ", 4);
        }
      }
      else {
        // Text printers show only the first ;-separated code. A value made only of semicolons
        // splits into an empty array, and the length test turns that into an empty cell.
        String[] barCodes = p.getBarCode().split(";");
        if (barCodes.length > 0) {
          addTableColum(row, barCodes[0], 22, 4, " ", 4);
        } else {
          addTableColum(row, "", 22, 4, " ", 4);
        }
      }
    }

    // Advanced after every row, including deposit rows, and never reset.
    this.mLp++;
  }

  /**
   * Summary section; printBlankLines false gives the goods totals and true gives the deposit
   * totals.
   */
  private void createPrintFooter(boolean printBlankLines) throws Exception {
    PrintSection section = new PrintSection(this, 5);
    addSection(section);

    createSummary(section, printBlankLines);
  }

  private void createPrintFooter1() throws Exception {
    PrintSection section = new PrintSection(this, 5);
    addSection(section);

    createSignatures(section);
  }

  private void createPrintFooter2() throws Exception {
    PrintSection section = new PrintSection(this, 5);
    addSection(section);
    createCompanyPrintFooter(section, 2, false);
  }

  private void createPageFooter() {}

  /**
   * Builds the RAZEM table: a dashed line, one totals row and a closing dashed line. Widths and
   * column count follow the price and barcode options; e.g. prices with a barcode gives 9 cells:
   * label, quantity, unit, rate, net price, net worth, gross price, gross worth and barcode.
   */
  private void createSummary(PrintSection section, boolean printBlankLines) throws Exception {
    int columnsCount = 4;
    float[] width;
    if (this.isPrintPrice && !this.mPrintOptions.isPrintBarcode()) {
      width = new float[] { 54.5F, 6.5F, 5.5F, 2.5F, 7.5F, 8.0F, 7.5F, 8.0F };

      columnsCount = 8;
    } else if (this.isPrintPrice && this.mPrintOptions.isPrintBarcode()) {
      width = new float[] { 50.5F, 6.5F, 5.5F, 2.5F, 7.5F, 8.0F, 7.5F, 8.0F, 16.0F };

      columnsCount = 9;
    } else if (!this.isPrintPrice && this.mPrintOptions.isPrintBarcode()) {
      width = new float[] { 80.0F, 6.5F, 5.5F, 16.0F };
    } else {
      width = new float[] { 88.0F, 6.5F, 5.5F };

      columnsCount = 3;
    }

    PrintRow row = section.createRow();
    PrintTable.Builder tableBuilder = (new PrintTable.Builder(row)).
      summaryRows(1).
      columnsCount(columnsCount).
      columsWidths(width);
    PrintTable table = tableBuilder.build();
    row.add(table);

    row = table.createRow(section);
    HorizontalLine.Builder builder = new HorizontalLine.Builder(row);

    builder.value("-")
      .widthChar(165);

    row.add(builder.build());

    // A quantity total is chosen only when the deposit option is on; otherwise total stays null
    // and the quantity cell receives null.
    String total = null;

    if (this.isPrintDeposit && !printBlankLines) {
      total = DocumentMath.roundToText(this.mTotalQuantity, this.poPrzecinku);
    } else if (this.isPrintDeposit) {
      total = DocumentMath.roundToText(this.mTotalDepositQuantity, this.poPrzecinku);
    }

    total = (total != null) ? Conversion.trimTrailingZeros(total) : null;

    row = table.createRow(section);

    // With the deposit option on, the goods summary shows document worth minus deposit worth, and
    // the deposit summary shows the deposit worth alone. For example, net 100 with deposit net 10
    // prints 90, then 10. Without the option the full document worth is shown.
    if (this.isPrintPrice) {
      BigDecimal netSum = this.mDocument.getWorthNet();
      BigDecimal grossSum = this.mDocument.getWorthGross();

      if (this.isPrintDeposit && !printBlankLines) {
        netSum = netSum.subtract(this.mDocument.getWorthNetDeposit());
        grossSum = grossSum.subtract(this.mDocument.getWorthGrossDeposit());
      } else if (this.isPrintDeposit) {
        netSum = this.mDocument.getWorthNetDeposit();
        grossSum = this.mDocument.getWorthGrossDeposit();
      }

      addTableColum(row, "RAZEM:", 69, 4, null, 5);
      addTableColum(row, total, 9, 4, " ", 5);
      addTableColum(row, "", 7, 0, " ", 5);
      addTableColum(row, "", 2, 0, " ", 5);
      addTableColum(row, "", 10, 0, " ", 5);
      addTableColum(row, ValueFormatter.getStringValue(netSum, "C"), 11, 4, " ", 5);
      addTableColum(row, "", 10, 0, " ", 5);
      addTableColum(row, ValueFormatter.getStringValue(grossSum, "C"), 11, 4, " ", 5);
      if (this.mPrintOptions.isPrintBarcode()) {
        addTableColum(row, "", 22, 0, " ", 5);
      }
    } else {
      addTableColum(row, "RAZEM:", 117, 4, null, 5);
      addTableColum(row, total, 9, 4, " ", 5);
      addTableColum(row, null, 7, 0, " ", 5);
      if (this.mPrintOptions.isPrintBarcode()) {
        addTableColum(row, "", 22, 0, " ", 5);
      }
    }
    // The closing dashed line reuses the builder from the opening line, building a new element
    // into this row.
    row = table.createRow(section);
    row.setFontDensity(2);
    row.add(builder.build());
  }

  /**
   * Four equal columns: two empty rows for spacing, the current user name in the first cell, a
   * dotted signature line per column, then the labels issued by, approved by, released by and
   * received by.
   */
  private void createSignatures(PrintSection section) throws Exception {
    PrintRow row = section.createRow();
    PrintTable.Builder tableBuilder = (new PrintTable.Builder(row)).
      columnsCount(4).
      columsWidths(new float[] { 25.0F, 25.0F, 25.0F, 25.0F }).
      keepTogether(true);

    PrintTable table = tableBuilder.build();
    row.add(table);

    table.createRow(section);
    table.createRow(section);

    row = table.createRow(section);

    String username = ApplicationContext.getInstance().getApplicationInfo().getUserNameText();

    addTableColum(row, username, 45, 2, null, 2, 91);
    addTableColum(row, "", 91, 0, null, 2);
    addTableColum(row, "", 91, 0, null, 2);
    addTableColum(row, "", 91, 0, null, 2);

    row = table.createRow(section);
    // The last argument steps by 34 (2, 36, 70, 104), matching the width of each label cell in the
    // row below.
    addTableColum(row, "............................................................", 30, 2, null, 2, 2);

    addTableColum(row, "............................................................", 30, 2, null, 2, 36);

    addTableColum(row, "............................................................", 30, 2, null, 2, 70);

    addTableColum(row, "............................................................", 30, 2, null, 2, 104);

    row = table.createRow(section);
    row.setFontOptions(2);
    addTableColum(row, "Wystawił", 34, 2, null, 2);
    addTableColum(row, "Zatwierdził", 34, 2, null, 2);
    addTableColum(row, "Wydał", 34, 2, null, 2);
    addTableColum(row, "Odebrał", 34, 2, null, 2);
  }

  /**
   * Builds an EAN image for the first ;-separated code. Returns null for null or blank input, for
   * non-digit text, or for lengths other than 13 and 8. A writer failure is reported and also
   * yields null, so callers must handle null.
   */
  private Bitmap getBarcodeBitmap(String barWarehouse) {
    if (barWarehouse == null || barWarehouse.trim().isEmpty()) {
      return null;
    }
    String[] barCodes = barWarehouse.split(";");
    String text = barCodes[0];
    text = text.trim();
    int length = text.length();
    if (!text.matches("\\d+")) {
      return null;
    }
    // the check digit is dropped; the writer computes it itself
    BarcodeFormat format = null;
    // Example: a 13-digit first code is cut to its first 12 digits and encoded as EAN_13, and an
    // 8-digit one is cut to 7 digits for EAN_8; a 12-digit code returns null.
    if (length == 13) {
      format = BarcodeFormat.EAN_13;
      text = text.substring(0, 12);
    } else if (length == 8) {
      format = BarcodeFormat.EAN_8;
      text = text.substring(0, 7);
    } else {
      return null;
    }

    try {
      Bitmap bitmap;
      // Requests 38 by 20, the values of BITMAP_WIDTH and BITMAP_HEIGHT; the bitmap below is sized
      // from the returned matrix rather than from this request.
      BitMatrix bitMatrix = (new MultiFormatWriter()).encode(text, format, 38, 20);

      int width = bitMatrix.getWidth();
      int height = bitMatrix.getHeight();
      int[] pixels = new int[width * height];

      // Fills pixels row by row. The offset y*width matches the stride passed to setPixels, and
      // set modules get one colour value while clear ones get the other.
      for (int y = 0; y < height; y++) {
        int offset = y * width;
        for (int x = 0; x < width; x++) {
          pixels[offset + x] = bitMatrix.get(x, y) ? -16777216 : -1;
        }
      }

      Bitmap myBitmap = bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
      return myBitmap;
    } catch (WriterException ex) {
      ExceptionHandler.handleException(ex);
      return null;
    }
  }
}
