/*
 * Builds the printed proforma invoice for one order document by appending print sections, in a
 * fixed order, to the layout held by PrintBase. create() first calls init(), which loads the order
 * into mDocument, sets the print metadata and resolves mPriceForm; every later builder reads those
 * fields, so init must run before any of them. The sections follow in this order: the page header
 * (company header, issue date, number, seller and buyer blocks), the detail table header and rows,
 * a totals row, an optional separate deposit table with its own totals, the VAT summary, the
 * amount to pay, signatures, and remarks with the company footer. The price form decides whether
 * the price columns and totals show net or gross values, and isPrintDeposit decides whether
 * deposit lines are moved out of the main table. All text assembly goes through the shared
 * mStringBuilder, and each user clears it with setLength(0) before writing.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.printing.AmountToWords;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Each create() call reads the options passed to the constructor and the document loaded in init,
 * and writes sections through the inherited addSection and table helpers.
 */
public class ProformaInvoiceDocumentPrint extends PrintBase
{
	private static final String EMPTY_STRING = "";
	private static final String SPACE_STRING = " ";
	/**
	 * Dotted line printed above the signature captions in the right-hand signature column.
	 */
	private static final String SIGNATURE_DOTS_STRING = "..................................................................................";
	/**
	 * Carriage returns are stripped from document remarks before they are split on LF_STRING, so
	 * CRLF line ends yield clean lines.
	 */
	private static final String CR_STRING = "\r";
	/**
	 * Separator for the multi-line column headers below; splitRows cuts each header on it into the
	 * number of header rows the table uses.
	 */
	private static final String LF_STRING = "\n";
	private static final String BANK_TEXT = "Bank:";
	private static final String BANK_ACCOUNT_TEXT = "Nr konta:";
	/**
	 * Used twice: in the print metadata title, which init follows with the number and date, and in
	 * the heading row, which createInvoiceNumber follows with the number only.
	 */
	private static final String INOVICE_NUMBER_TEXT = "Faktura PRO Forma wg zam. nr";
	private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
	private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";
	private static final String SELLER_TEXT = "Sprzedawca/podatnik";
	private static final String RECIPIENT_TEXT = "Odbiorca";
	private static final String RECIPIENT_PAYER_TEXT = "Nabywca";
	private static final String NIP_TEXT = "NIP:";
	private static final String PESEL_TEXT = "PESEL:";
	private static final String SUM_WORTH_TEXT = "RAZEM:";
	private static final String TO_PAY_TEXT = "DO ZAPŁATY:";
	private static final String TOTAL_TEXT = "OGÓŁEM:";
	private static final String IN_WORDS_TEXT = "Słownie:";
	private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";
	private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
	private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis i pieczęć osoby upoważnionej";
	private static final String RECIPIENT_SIGNATURE_TEXT2 = "do wystawienia faktury";
	private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
	private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";

	private static final String DETAIL_ROWINDEX_TEXT = "Lp";
	private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
	/**
	 * The header strings with embedded newlines span up to three header rows; element k of the
	 * split is printed in header row k of the detail table.
	 */
	private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(zł)";
	private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
	private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(zł)";
	private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
	private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
	private static final String DETAIL_QUANTITY_TEXT = "Ilość";
	private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
	private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto\n(zł)";
	private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto\n(zł)";
	private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";
	private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(zł)";
	private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
	private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
	private static final String DETAIL_DEPOSIT_NAME_TEXT = "Nazwa kaucji";

	/**
	 * Tax table headers are split into two rows, matching the two header rows the tax summary
	 * table declares.
	 */
	private static final String TAX_TABLE_TAX_VALUE_TEXT = "Stawka VAT\n (%)";
	private static final String TAX_TABLE_WORTH_NET_TEXT = "Wartość netto\n(zł)";
	private static final String TAX_TABLE_WORTH_GROSS_TEXT = "Wartość brutto\n(zł)";
	private static final String TAX_TABLE_WORTH_TAX_TEXT = "Kwota podatku\n(zł)";

	/**
	 * The constructor casts the options to the trade document type, so all trade-specific switches
	 * (discount, CN, PKWiU, deposit, remarks, index mode) are read from this field.
	 */
	private final PrintOptionsTradeDoc mPrintOptions;
	/**
	 * Scratch buffer shared by init, createInvoiceNumber, createSellerRecipient, createDetailRow,
	 * createToPay and createCustomerAdressColumn; every user resets it first, so no text carries
	 * over between calls.
	 */
	private final StringBuilder mStringBuilder = new StringBuilder();
	/**
	 * Set by init from the order context; null until then, and each builder after init
	 * dereferences it.
	 */
	private DocumentOrderBL mDocument;
	/**
	 * Resolved once in init; KNetto selects net price columns and net totals, and any other form
	 * selects the gross ones.
	 */
	private PriceForm mPriceForm;

	/**
	 * True for the KPdfFilePrintout and KOtherApplication printer types; then product names and
	 * detail remarks are kept as single lines instead of being wrapped to the name column width,
	 * and the index is not cut.
	 */
	private final boolean mPdfFilePrinter;

	/**
	 * Number of decimal places used when rounding the printed quantity in createDetailRow.
	 */
	private int decimalPlaces;

	public ProformaInvoiceDocumentPrint(PrintOptionsBase printOptions)
	{
		super(printOptions);
		// A ClassCastException is raised here if the options are not a PrintOptionsTradeDoc.
		mPrintOptions = (PrintOptionsTradeDoc) printOptions;
		mPdfFilePrinter = (mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout) ||
				(mPrintOptions.getPrinterType() == PrinterType.KOtherApplication);


		// Any exception while reading the quantity precision parameter falls back to two decimal
		// places, so construction does not fail on a missing or unreadable parameter.
		try
		{
			decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		}
		catch (Exception ex)
		{
			decimalPlaces = 2;
		}
	}

	@Override
	public void create(Integer documentId) throws Exception
	{
		// Must come first: it fills mDocument and mPriceForm, which every section builder below
		// reads.
		init(documentId);
		// Read before any header is built, because createDetailsTableHeader,
		// createDetailsTableRows and createDetailsTableSummary all consult this flag.
		isPrintDeposit = mPrintOptions.isPrintDeposit();

		// The font density set here is the base for the rows that follow; some rows override it
		// locally (for example createInvoiceNumber uses 1).
		setFontDensity(2);
		// createPageHeader
		createPageHeader();
		// createPrintHeader
		createPrintHeader(false);
		// The body builds its own copy of the detail header and places the rows under it; with
		// deposits split out, deposit lines are left out here.
		createPrintBody();
		//createFooterRows
		createPrintFooter(false);


		// A copy of the detail list used only to test for deposit lines; the document's own list
		// is not changed by this check.
		ArrayList<DocumentDetail> documentDetails = new ArrayList<DocumentDetail>(mDocument.getDocumentDetailsList());
		boolean containsDeposit = hasDeposit(documentDetails);

		// The deposit table, with three blank lines before it and its own totals row, appears only
		// when the option is on and at least one deposit line exists; if the option is on but no
		// deposit line exists, nothing is printed for deposits.
		if (isPrintDeposit && containsDeposit)
		{
			createPrintHeader(true);
			createPrintDeposit();
			createPrintFooter(true);
		}

		// From here the footer parts follow in print order: VAT summary, amount to pay,
		// signatures, then remarks with the company footer.
		createPrintFooter1();
		createPrintFooter2();
		createPrintFooter3();
		createPrintFooter4();
		// Has an empty body, so it adds nothing to the printout.
		createPageFooter();
	}

	/**
	 * Copied from the options at the start of create(); true means deposit lines get their own
	 * table and are taken out of the main table and its totals.
	 */
	private boolean isPrintDeposit;

	/**
	 * Loads the order in the OrderDocument context, casts it to DocumentOrderBL and passes it to
	 * Validate.notNull before any field of it is read.
	 */
	private void init(Integer docuementId) throws Exception
	{
		mDocumentId = docuementId;
		mDocument = (DocumentOrderBL) Document.find(mDocumentId.intValue(), DocumentContextType.OrderDocument);
		Validate.notNull(mDocument);

		// Metadata title has the form "Faktura PRO Forma wg zam. nr <number> z dnia <formatted
		// issue date>"; the customer's name is passed as the second metadata value.
		mStringBuilder.setLength(0);
		mStringBuilder.append(INOVICE_NUMBER_TEXT);
		mStringBuilder.append(SPACE_STRING);
		mStringBuilder.append(mDocument.getNumber());
		mStringBuilder.append(" z dnia ");
		mStringBuilder.append(DateTimeField.formatDateTime(mDocument.getIssueDate()));

		setMetaData(mStringBuilder.toString(), mDocument.getCustomer().getName());
		// The price form code stored on the document is mapped to the PriceForm value compared
		// throughout the rest of the class.
		mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
	}

	/**
	 * Metoda tworząca nagłówek strony ze wskazanymi danymi
	 *
	 * @throws Exception
	 */
	private void createPageHeader() throws Exception
	{
		// Passed to createCompanyPageHeader as false, so the company header is built with
		// repeatPrintHeader off.
		boolean repeatPrintHeader = false;
		// Section 1 holds the company header, issue date, invoice number and seller/buyer blocks,
		// added in that order.
		final PrintSection header = new PrintSection(this, 1);

		addSection(header);
		createCompanyPageHeader(header, 2, repeatPrintHeader);
		createIssuePlaceDate(header);
		createInvoiceNumber(header);
		createSellerRecipient(header);

	}

	/**
	 * Metoda tworząca wiersze nagłówka dokumentu.
	 *
	 * @throws Exception
	 */
	private void createPrintHeader(boolean createDepositHeader) throws Exception
	{
		// Section 3 marks its header to be printed again on each new page; it holds only the
		// detail table header.
		final PrintSection headerRows = new PrintSection(this, 3);
		headerRows.setPrintHeaderOnNewPage(true);
		addSection(headerRows);

		// Three blank rows separate the deposit table from the main totals row printed just before
		// it.
		if (createDepositHeader)
		{
			headerRows.createEmptyRow();
			headerRows.createEmptyRow();
			headerRows.createEmptyRow();
		}

		// Built with repeatedHeader false, so this first copy of the header does not skip its
		// header rows; the returned table is not used here.
		createDetailsTableHeader(headerRows, false, createDepositHeader);
	}

	/**
	 * Metoda tworząca wiersze pozycji dokumentu.
	 *
	 * @throws Exception
	 */
	private void createPrintBody() throws Exception
	{
		// Section 4 holds the product rows; like the header section it asks for its header on each
		// new page.
		final PrintSection printBody = new PrintSection(this, 4);
		printBody.setPrintHeaderOnNewPage(true);

		addSection(printBody);
		createDetailsTableRows(printBody);
	}

	/**
	 * Metoda tworzaca wiersze kaucji.
	 * @throws Exception
	 */
	private void createPrintDeposit() throws Exception
	{
		// Same section layout as the main body, but the rows are the deposit lines only and the
		// header shows the deposit name label.
		final PrintSection printBody = new PrintSection(this, 4);
		printBody.setPrintHeaderOnNewPage(true);

		addSection(printBody);
		createDepositTableRows(printBody);
	}

	/**
	 * Metoda tworząca wiersze podsumowania pozycji dokumentu
	 *
	 * @throws Exception
	 */
	private void createPrintFooter(boolean createDepositFooter) throws Exception
	{
		// Section 5 holds the one-row totals table; createDepositFooter picks deposit totals or
		// main totals.
		final PrintSection documentTable = new PrintSection(this, 5);

		addSection(documentTable);
		createDetailsTableSummary(documentTable, createDepositFooter);
	}

	/**
	 * Metoda tworząca podsumowanie podatków z dokumentu
	 *
	 * podsumowanie zawiera szczegółowe dane o kwotach z podatków występujących na dokumencie
	 *
	 * @throws Exception
	 */
	private void createPrintFooter1() throws Exception
	{
		// Each of the footer parts below gets its own section 5 so they are laid out one after
		// another.
		final PrintSection taxTable = new PrintSection(this, 5);

		addSection(taxTable);
		createTaxTable(taxTable);
	}

	private void createPrintFooter2() throws Exception
	{
		final PrintSection toPay = new PrintSection(this, 5);
		// The to-pay block is kept together so the amount, the amount in words and the paid line
		// are not split apart.
		toPay.setKeepTogether(true);

		addSection(toPay);
		createToPay(toPay);
	}

	private void createPrintFooter3() throws Exception
	{

		final PrintSection signatures = new PrintSection(this, 5);

		addSection(signatures);

		createSignatures(signatures);
	}

	private void createPrintFooter4() throws Exception
	{

		// Remarks and the company footer share this one section, with the remarks first.
		final PrintSection signatures = new PrintSection(this, 5);

		addSection(signatures);

		createDocumentRemarks(signatures);
		createCompanyPrintFooter(signatures, 2, false);
	}

	/**
	 * Metoda tworząca informację o dacie wystawienia dokumentu
	 *
	 * @param printSection
	 *
	 * @throws Exception
	 */
	private void createIssuePlaceDate(final PrintSection printSection) throws Exception
	{
		// Two columns, 91.17647 and 8.823529 percent, match the 124-character label and
		// 12-character date fields: 124/136 and 12/136.
		final PrintRow printRow = printSection.createRow();

		PrintTable.Builder documentTable = new PrintTable.Builder(printRow);
		documentTable
			.columnsCount(2)
			.columsWidths(new float[]{91.17647f, 8.823529f})
			.keepTogether(true);
		final PrintTable table = documentTable.build();
		printRow.add(table);

		// Tytuł tabeli
		final PrintRow headerRow = table.createRow(printSection);
		headerRow.setFontDensity(2);

		TextField.Builder textFieldBuilder = new TextField.Builder(headerRow);
		textFieldBuilder
			.widthChar(124)
			.alignText(4)
			.elementType(2)
			.value(ISSUE_DATE_TEXT);

		headerRow.add(textFieldBuilder.build());

		DateTimeField.Builder dateFieldBuilder = new DateTimeField.Builder(headerRow);
		// The date pattern holds a <date_sep> token, which is passed to DateTimeField unchanged.
		dateFieldBuilder
			.format("yyyy<date_sep>MM<date_sep>dd")
			.widthChar(12)
			.alignText(4)
			.elementType(2)
			.value(mDocument.getIssueDate());

		// Wartosc
		headerRow.add(dateFieldBuilder.build());

		// Blank row between the issue date and the invoice number heading.
		printSection.createEmptyRow();
	}

	/**
	 * Metoda tworząca wiersz z nagłówkiem - numerem dokumentu
	 *
	 * @param printSection
	 *
	 * @throws Exception
	 */
	private void createInvoiceNumber(final PrintSection printSection) throws Exception
	{
		// A single full-width column; the heading text fills the whole print width (widthChar -1).
		final PrintRow printRow = printSection.createRow();

		PrintTable.Builder documentTable = new PrintTable.Builder(printRow);
		documentTable
			.columnsCount(1)
			.columsWidths(new float[]{100f})
			.keepTogether(true);
		final PrintTable table = documentTable.build();
		printRow.add(table);

		// Tytuł tabeli
		final PrintRow headerRow = table.createRow(printSection);

		headerRow.setFontDensity(1);

		TextField.Builder numberFieldBuilder = new TextField.Builder(headerRow);
		// Unlike the metadata title built in init, this heading carries only the number, without
		// the issue date.
		mStringBuilder.setLength(0);
		mStringBuilder.append(INOVICE_NUMBER_TEXT);
		mStringBuilder.append(SPACE_STRING);
		mStringBuilder.append(mDocument.getNumber());
		// Tytul
		numberFieldBuilder
			.widthChar(-1)
			.alignText(2)
			.elementType(2)
			.addFontOption(1)
			.addFontOption(8)
			.value(mStringBuilder.toString());

		headerRow.add(numberFieldBuilder.build());

		// When the original/copy title is enabled, an empty row is added first, so one blank line
		// separates the number from the "ORYGINAŁ / KOPIA" label.
		if (mPrintOptions.isPrintTitleOrginalOrCopyt())
		{
			table.createRow(printSection);

			final PrintRow extraRow = table.createRow(printSection);

			extraRow.setFontDensity(1);

			TextField.Builder titleBuilder = new TextField.Builder(extraRow);
			titleBuilder
				.widthChar(-1)
				.alignText(2)
				.elementType(2)
				.value(ORIGINAL_COPY_TEXT);

			extraRow.add(titleBuilder.build());
		}

		// Ends the header block with an empty row created with the true flag.
		printSection.createEmptyRow(true);
	}

	/**
	 * Metoda tworząca wiersz z danymi sprzedawcy i odbiorcy
	 *
	 * kolumna sprzedawcy zawiera dane z klasy Company, kolumna nabywcy zawiera dane z dokumentu
	 *
	 * @param printSection
	 *
	 * @throws Exception
	 */
	private void createSellerRecipient(final PrintSection printSection) throws Exception
	{
		// Builds a two-column block (seller left, buyer or recipient right) and below it a
		// bank/payer block, both printed only on the first page.
		String recipientTxt = null;
		// dane sprzedawcy
		final Customer seller = new Customer();

		// The seller is a temporary Customer filled from the company data; taxPayer 1 makes
		// createCustomerAdressColumn print its NIP rather than a PESEL.
		seller.prepareNew();

		seller.setFullName(mCompany.getCompanyFullName());
		seller.setNip(mCompany.getNip());
		seller.setTaxPayer(1);
		seller.setPostalCode(mCompany.getPostalCode());
		seller.setCity(mCompany.getCity());
		seller.setStreet(mCompany.getStreet());
		seller.setLocumNumber(mCompany.getLocumNumber());

		Customer documentCustomer = mDocument.getCustomer();
		// The payer is looked up separately by the document's payer id and may be missing; it is
		// compared with the document customer below.
		Customer documentPayer = Customer.find(mDocument.getPayerId());

		// dane nabywcy
		Customer buyer;
		// Payer and customer count as the same only when both exist and their ids compare equal.
		// Then the top right column shows the payer under "Nabywca" and the lower right block
		// stays empty. Otherwise the customer goes under "Odbiorca", and the payer's name and
		// address, when a payer is found, fill the lower block headed "Nabywca".
		final boolean same = documentCustomer != null && documentPayer != null && documentCustomer.getCustomerId().compareTo(documentPayer.getCustomerId())==0;

		final List<String> sellerColumnText = new ArrayList<String>();
		final List<String> buyerColumnText = new ArrayList<String>();
		final List<String> recipientColumnText = new ArrayList<String>();

		if(same)
		{
			buyer = documentPayer;
			recipientTxt = RECIPIENT_PAYER_TEXT;
		}
		else
		{
			recipientTxt = RECIPIENT_TEXT;
			if (documentPayer != null)
			{
				// The payer's name is wrapped at 67 characters, then its three address lines are
				// appended; recipientColumnText holds these lines for the lower right block.
				textToRows(recipientColumnText, documentPayer.getFullName(), 67, 0);
				createCustomerAdressColumn(recipientColumnText, documentPayer);
			}
			// With different parties, the top right column shows the document customer under
			// "Odbiorca".
			buyer = documentCustomer;
		}

		// Both names are wrapped to the 67-character column width; a long name can take several
		// rows.
		textToRows(sellerColumnText, seller.getFullName(), 67, 0);
		textToRows(buyerColumnText, buyer.getFullName(), 67, 0);
		// prostokat
		final PrintRow topRow = printSection.createRow();
		// This block and each row of it are printed only on the first page.
		topRow.setPrintOnlyOnFirstPage(true);

		PrintTable.Builder topTable = new PrintTable.Builder(topRow);
		// Three columns: seller, a 2-unit gap and buyer; the right text column is placed at
		// character 69, which is the 67-character left column plus the 2-character gap.
		topTable.headerRows(1).columnsCount(3).columsWidths(new float[]{48f, 2f, 48f}).keepTogether(true);
		final PrintTable table = topTable.build();

		topRow.add(table);

		// tytuły
		PrintRow headerRow = table.createRow(printSection);

		TextField.Builder textFieldBuilder = new TextField.Builder(headerRow);
		textFieldBuilder
			.widthChar(67)
			.addFontOption(1)
			.addFontOption(4)
			.addFontOption(2)
			.value(SELLER_TEXT)
			.elementType(1);

		headerRow.add(textFieldBuilder.build());

		// Empty gap cell between the two titles.
		addTableColum(headerRow, EMPTY_STRING, 2, 2, null, 2);

		textFieldBuilder = new TextField.Builder(headerRow);
		textFieldBuilder
			.xPosChar(69)
			.widthChar(67)
			.addFontOption(1)
			.addFontOption(4)
			.addFontOption(2)
			.value(recipientTxt)
			.elementType(1);

		headerRow.add(textFieldBuilder.build());
		// wiersze
		createPrintColumns(printSection, table, sellerColumnText, buyerColumnText, 67, 1);

		// The lists are cleared and reused for the address lines, so each createPrintColumns call
		// gets only its own lines.
		sellerColumnText.clear();
		buyerColumnText.clear();

		// adres kontrahenta

		createCustomerAdressColumn(sellerColumnText, seller);
		// Each call appends exactly three lines (street, postal code and city, tax id), so both
		// address columns are three rows high.
		createCustomerAdressColumn(buyerColumnText, buyer);

		// wiersze
		createPrintColumns(printSection, table, sellerColumnText, buyerColumnText, 67, 0);

		// Blank row between the seller/buyer block and the bank/payer block.
		printSection.createEmptyRow();

		// NABYWCA/ODBIORCA

		PrintRow bottomRow = printSection.createRow();
		bottomRow.setPrintOnlyOnFirstPage(true);

		PrintTable.Builder bottomTable = new PrintTable.Builder(bottomRow);
		// Four columns: label, bank value, gap and payer block; the payer lines are printed at
		// character 69 to line up with the buyer column above.
		bottomTable.headerRows(1).columnsCount(4).columsWidths(new float[]{12f, 36f, 2f, 48f}).keepTogether(true);
		PrintTable table2 = bottomTable.build();
		bottomRow.add(table2);

		// tytuł tabeli

		headerRow = table2.createRow(printSection);
		// The left three cells of the title row stay empty; only the right cell can carry a
		// heading.
		addTableColum(headerRow, EMPTY_STRING, 18, 0, null, 3);
		addTableColum(headerRow, EMPTY_STRING, 30, 0, null, 3);
		addTableColum(headerRow, EMPTY_STRING, 2, 0, null, 2);


		// The "Nabywca" heading appears only when payer lines were collected, which happens only
		// when the payer differs from the customer and was found.
		if(recipientColumnText.size()>0)
		{
			textFieldBuilder = new TextField.Builder(headerRow);
			textFieldBuilder
				.xPosChar(69)
				.widthChar(67)
				.addFontOption(1)
				.addFontOption(4)
				.addFontOption(2)
				.value(RECIPIENT_PAYER_TEXT)
				.elementType(1);

			headerRow.add(textFieldBuilder.build());
		}
		else
		{
			TextField.Builder builder = new TextField.Builder(headerRow);
			builder
				.value(EMPTY_STRING)
				.elementType(2);

			headerRow.add(builder.build());
		}


		int rowIndex;
		int recipientRowIndex;

		// The second row carries no bank data yet; its right cell takes the first payer line when
		// there is one.
		headerRow = table2.createRow(printSection);
		addTableColum(headerRow, EMPTY_STRING, 18, 0, null, 3);
		addTableColum(headerRow, EMPTY_STRING, 30, 0, null, 3);
		addTableColum(headerRow, EMPTY_STRING, 2, 0, null, 2);

		// recipientRowIndex is the next payer line to print; each following row on the right takes
		// one line and advances it, so the payer lines run down beside the bank lines.
		recipientRowIndex = 0;

		if(recipientColumnText.size()>0)
		{
			textFieldBuilder = new TextField.Builder(headerRow);
			textFieldBuilder
				.xPosChar(69)
				.widthChar(67)
				.value(recipientColumnText.get(0))
				.elementType(3);

			headerRow.add(textFieldBuilder.build());

			recipientRowIndex += 1;
		}
		else
		{
			TextField.Builder builder = new TextField.Builder(headerRow);
			builder
				.value(EMPTY_STRING)
				.elementType(2);

			headerRow.add(builder.build());
		}

		// bank Sprzedawcy


		PrintRow bankAddressRow = table2.createRow(printSection);
		mStringBuilder.setLength(0);
		mStringBuilder.append(BANK_TEXT);
		mStringBuilder.append(SPACE_STRING);

		// stringOffset is the length of "Bank: ", which is 6, so the bank name wraps to 67 - 6 =
		// 61 characters and continuation lines start at character 6.
		int stringOffset = mStringBuilder.length();
		TextField.Builder textBuilder = new TextField.Builder(bankAddressRow);
		textBuilder
			.value(mStringBuilder.toString())
			.addFontOption(1)
			.addFontOption(2)
			.elementType(3);
		bankAddressRow.add(textBuilder.build());

		ArrayList<String> taElements = new ArrayList<String>();
		String bankName  = mCompany.getBankName();
		int charWidthCount = 67 - stringOffset;
		textToRows(taElements, bankName, charWidthCount, 0);

		// When the bank name produced no rows, a 30-character empty cell keeps the column layout.
		if (taElements.size() > 0)
		{
			textBuilder = new TextField.Builder(bankAddressRow);
			textBuilder
				.value(taElements.get(0))
				.widthChar(charWidthCount)
				.elementType(3);
			bankAddressRow.add(textBuilder.build());

		} else
			addTableColum(bankAddressRow, EMPTY_STRING, 30, 0, null, 3);


		addTableColum(bankAddressRow, EMPTY_STRING, 2, 0, null, 2);


		// The bank row takes the next payer line if one is left; otherwise an empty cell fills the
		// right side.
		if(recipientColumnText.size()>recipientRowIndex)
		{
			textFieldBuilder = new TextField.Builder(bankAddressRow);

			textFieldBuilder
				.xPosChar(69)
				.widthChar(67)
				.value(recipientColumnText.get(recipientRowIndex))
				.elementType(3);

			bankAddressRow.add(textFieldBuilder.build());

			recipientRowIndex += 1;
		}
		else
		{
			TextField.Builder builder = new TextField.Builder(bankAddressRow);
			builder
				.value(EMPTY_STRING)
				.elementType(2);

			bankAddressRow.add(builder.build());
		}


		// bank Sprzedawcy cd.
		for(rowIndex = 1; rowIndex<taElements.size(); rowIndex++)
		{
			PrintRow extraAddressRow = table2.createRow(printSection);

			addTableColum(extraAddressRow, EMPTY_STRING, 12, 0, null, 3);

			textBuilder = new TextField.Builder(extraAddressRow);
			textBuilder
				.value(taElements.get(rowIndex))
				.widthChar(charWidthCount)
				.xPosChar(stringOffset)
				.elementType(3);
			extraAddressRow.add(textBuilder.build());

			addTableColum(extraAddressRow, EMPTY_STRING, 2, 0, null, 2);

			if(recipientColumnText.size()>recipientRowIndex)
			{
				textBuilder = new TextField.Builder(extraAddressRow);
				textBuilder
					.value(recipientColumnText.get(recipientRowIndex))
					.widthChar(67)
					.xPosChar(69);

				// Only payer lines at index 0 to 2 get element type 3 here; a line at index 3 or
				// later keeps the builder's default element type.
				if (recipientRowIndex < 3)
					textBuilder.elementType(3);

				extraAddressRow.add(textBuilder.build());

				recipientRowIndex += 1;
			}
			else
			{
				// When payer lines are used up, the filler cell is type 3 if at least one payer
				// line was printed, else type 2.
				if(recipientRowIndex>0)
					addTableColum(extraAddressRow, EMPTY_STRING, 48, 0, null, 3);
				else 
					addTableColum(extraAddressRow, EMPTY_STRING, 48, 0, null, 2);
			}
		}

		// numer konta Sprzedawcy

		PrintRow accountNumberRow = table2.createRow(printSection);

		mStringBuilder.setLength(0);
		mStringBuilder.append(BANK_ACCOUNT_TEXT);
		mStringBuilder.append(SPACE_STRING);

		// stringOffset becomes the length of "Nr konta: ", which is 10, leaving 67 - 10 = 57
		// characters for the account number.
		stringOffset = mStringBuilder.length();
		textBuilder = new TextField.Builder(accountNumberRow);
		textBuilder
			.value(mStringBuilder.toString())
			.addFontOption(1)
			.addFontOption(2)
			.elementType(3);

		accountNumberRow.add(textBuilder.build());

		textBuilder = new TextField.Builder(accountNumberRow);
		textBuilder
			.value(mCompany.getAccountNumber())
			.widthChar(67 - stringOffset)
			.elementType(3);
		accountNumberRow.add(textBuilder.build());

		addTableColum(accountNumberRow, EMPTY_STRING, 2, 0, null, 2);

		if(recipientColumnText.size()>recipientRowIndex)
		{
			textFieldBuilder = new TextField.Builder(accountNumberRow);

			textFieldBuilder
				.xPosChar(69)
				.widthChar(67)
				.value(recipientColumnText.get(recipientRowIndex))
				.elementType(3);

			accountNumberRow.add(textFieldBuilder.build());

			recipientRowIndex += 1;
		}
		else
		{
			TextField.Builder builder = new TextField.Builder(accountNumberRow);
			builder
				.value(EMPTY_STRING)
				.elementType(2);

			accountNumberRow.add(builder.build());
		}

		for(rowIndex = recipientRowIndex; rowIndex<recipientColumnText.size(); rowIndex++)
		{
			PrintRow nextRecipientRow = table2.createRow(printSection);

			addTableColum(nextRecipientRow, EMPTY_STRING, 12, 0, null, 3);

			addTableColum(nextRecipientRow, EMPTY_STRING, 30, 0, null, 3);
			addTableColum(nextRecipientRow, EMPTY_STRING, 2, 0, null, 2);

			textFieldBuilder = new TextField.Builder(nextRecipientRow);
			textFieldBuilder
				.xPosChar(69)
				.widthChar(67)
				.value(recipientColumnText.get(rowIndex))
				.elementType(3);

			nextRecipientRow.add(textFieldBuilder.build());
		}

		// Closes the header section with an empty row created with the true flag.
		printSection.createEmptyRow(true);
	}

	/**
	 * Metoda tworząca nagłówek rejestru pozycji dokumentu
	 *
	 * @param printSection
	 * @throws Exception
	 */
	private PrintTable createDetailsTableHeader(final PrintSection printSection, boolean repeatedHeader, boolean isDepositHeader) throws Exception
	{
		// The name column shrinks from 49 to 30 characters when discount columns are printed, to
		// make room for the base price and discount columns.
		int detailProductNameWidthChar = mPrintOptions.isPrintDiscount() ? 30 : 49;

		// Every header text is split into three rows, because the loop below reads index 0 to 2 of
		// each array.
		String[] orderNumberElements = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 3);

		String detailText = null;
		// The deposit table relabels the name column only when deposits are printed separately and
		// this is the deposit header.
		if (isPrintDeposit && isDepositHeader)
			detailText = DETAIL_DEPOSIT_NAME_TEXT;
		else
			detailText = DETAIL_PRODUCT_NAME_TEXT;
		String[] nameElements = splitRows(detailText, LF_STRING, 3);
		String[] cnCodeElements = splitRows(DETAIL_CN_CODE_TEXT, LF_STRING, 3);
		String[] pkwiuCodeElements = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 3);
		String[] quantityElements = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 3);
		String[] measureUnitElements = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 3);
		String[] priceNetElements = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 3);
		String[] priceGrossElements = splitRows(DETAIL_GROSS_PRICE_TEXT, LF_STRING, 3);
		String[] discountElements = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 3);
		String[] discountPriceNetElements = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
		String[] discountPriceGrossElements = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
		String[] worthNetElements = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 3);
		String[] taxValueElements = splitRows(DETAIL_TAX_VALUE_TEXT, LF_STRING, 3);
		String[] worthTaxElements = splitRows(DETAIL_WORTH_TAX_TEXT, LF_STRING, 3);
		String[] worthGrossElements = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 3);

		// detail table
		int numberOfColumns = -1;
		float[] columnsWidth = null;

		// The column count is 9, plus 2 for the discount columns (base price and discount), plus 1
		// for a code column. Example: discount with CN or PKWiU on gives 12 columns; neither gives
		// 9. CN and PKWiU share one column.
		if(mPrintOptions.isPrintDiscount() && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()))
		{
			numberOfColumns = 12;
			columnsWidth = new float[]{3f, 25f, 11.5f, 6.5f, 5.5f, 8.5f, 5.5f, 8.5f, 8f, 2.5f, 7.5f, 8f};
		}
		else if(mPrintOptions.isPrintDiscount() && !mPrintOptions.isPrintCNCode() && !mPrintOptions.isPrintPKWiU())
		{
			numberOfColumns = 11;
			columnsWidth = new float[]{3f, 36.5f, 6.5f, 5.5f, 8.5f, 5.5f, 8.5f, 8f, 2.5f, 7.5f, 8f};
		}
		else if(!mPrintOptions.isPrintDiscount() && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()))
		{
			numberOfColumns = 10;
			columnsWidth = new float[]{3f, 39f, 11.5f, 6.5f, 5.5f, 8.5f, 8f, 2.5f, 7.5f, 8f};

		}
		else // !mPrintDiscount && !mPrintCNCode && !mPrintPKWiU
		{
			numberOfColumns = 9;
			columnsWidth = new float[]{3f, 50.5f, 6.5f, 5.5f, 8.5f, 8f, 2.5f, 7.5f, 8f};
		}

		final PrintRow detailTableRow = printSection.createRow();

		PrintTable.Builder detailTable = new PrintTable.Builder(detailTableRow);
		// Declares three header rows and five header text rows; skipFirstHeader follows
		// repeatedHeader, which is false for the section 3 copy and true for the copies built by
		// the row methods.
		detailTable.headerRows(3).headerRowsTxt(5).columnsCount(numberOfColumns).columsWidths(columnsWidth).skipFirstHeader(repeatedHeader);
		final PrintTable table = detailTable.build();

		detailTableRow.add(table);

		// highlightLine
		final PrintRow highlightRow = table.createRow(printSection);
		HorizontalLine.Builder highlightLineBuilder = new HorizontalLine.Builder(highlightRow);
		highlightLineBuilder
			.widthChar(-1)
			.value("-");
		highlightRow.add(highlightLineBuilder.build());

		// Nagłówki
		for (int rowIndex = 0; rowIndex < 3; ++rowIndex)
		{
			final PrintRow headerRow = table.createRow(printSection);

			// lp
			addTableColum(headerRow, orderNumberElements[rowIndex], 3, 2, null, 1);
			// Nazwa
			String name = nameElements[rowIndex];
			// In the middle header row of the name column, the label is replaced by the index
			// heading for the trade or catalogue index mode; other modes keep the name header
			// text.
			if (rowIndex == 1)
				switch (mPrintOptions.getIndexPrintMode())
				{
					case KPrintTradeIndex:
						name = TRADE_INDEX_TEXT;
						break;
					case KPrintCatalogueIndex:
						name = CATALOG_INDEX_TEXT;
						break;
				}
			addTableColum(headerRow, name, detailProductNameWidthChar, 2, "|", 1);

			// column PKWPiU or CNCode
			if(mPrintOptions.isPrintCNCode())
				addTableColum(headerRow, cnCodeElements[rowIndex], 14, 2, "|", 1);
			else if (mPrintOptions.isPrintPKWiU())
				addTableColum(headerRow, pkwiuCodeElements[rowIndex], 14, 2, "|", 1);

			// column Quantity
			addTableColum(headerRow, quantityElements[rowIndex], 9, 2, "|", 1);
			// column Measure Unit
			addTableColum(headerRow, measureUnitElements[rowIndex], 7, 2, "|", 1);

			// columns Prices and Discount
			if(mPrintOptions.isPrintDiscount())
			{
				// column Net Price or Gross Price
				if(mPriceForm == PriceForm.KNetto)
					addTableColum(headerRow, priceNetElements[rowIndex], 11, 2, "|", 1);
				else
					addTableColum(headerRow, priceGrossElements[rowIndex], 11, 2, "|", 1);

				// column Discount
				addTableColum(headerRow, discountElements[rowIndex], 6, 2, "|", 1);
			}

			// column Net/Gross Price with discounts
			if(mPriceForm == PriceForm.KNetto)
				addTableColum(headerRow, discountPriceNetElements[rowIndex], 10, 2, "|", 1);
			else
				addTableColum(headerRow, discountPriceGrossElements[rowIndex], 10, 2, "|", 1);
			// column Worth Net
			addTableColum(headerRow, worthNetElements[rowIndex], 11, 2, "|", 1);
			// column TaxCode
			addTableColum(headerRow, taxValueElements[rowIndex], 2, 2, "|", 1);
			// column Tax
			addTableColum(headerRow, worthTaxElements[rowIndex], 10, 2, "|", 1);
			// column Worth Gross
			addTableColum(headerRow, worthGrossElements[rowIndex], 11, 2, "|", 1);
		}

		//highlightLine bottom
		final PrintRow highlightRowBottom = table.createRow(printSection);

		HorizontalLine.Builder highlightLineBottomBuilder = new HorizontalLine.Builder(highlightRowBottom);
		highlightLineBottomBuilder
			.widthChar(-1)
			.value("-");

		highlightRowBottom.add(highlightLineBottomBuilder.build());

		// Returned so the row builders can add detail rows to the same table that carries this
		// header.
		return table;
	}

	/**
	 * Metoda tworząca wiersze rejestru pozycji dokumentu
	 *
	 * @param printSection
	 *
	 * @throws Exception
	 */
	private void createDetailsTableRows(final PrintSection printSection) throws Exception
	{
		// Works on a copy, so removing deposit lines for printing leaves the document's own list
		// unchanged in structure.
		List<DocumentDetail> docDetails = new ArrayList<DocumentDetail>(mDocument.getDocumentDetailsList());
		// The header is built again inside the body section with repeatedHeader true, and the
		// detail rows are added to this returned table.
		PrintTable detailTable = createDetailsTableHeader(printSection, true, false);

		// Deposit lines are removed only when they get their own table; otherwise they are listed
		// with the products.
		if(isPrintDeposit)
			excludeDeposit(docDetails);

		for (DocumentDetail documentDetail : docDetails){
			createDetailRow(printSection, detailTable, documentDetail);
		}

		// Closing line under the last detail row.
		final PrintRow highlightRow = detailTable.createRow(printSection);
		final HorizontalLine.Builder highlightLineBuilder = new HorizontalLine.Builder(highlightRow);
		highlightLineBuilder
                .widthChar(-1)
                .value("-");
		highlightRow.add(highlightLineBuilder.build());
	}

	/**
	 * Metoda tworzaca wiersze tabeli kaucji
	 * @param printSection
	 * @throws Exception
	 */
	private void createDepositTableRows(final PrintSection printSection) throws Exception
	{
		// A copy of the detail list; getOnlyDeposit is given the copy, so structural changes to it
		// do not reach the document's list.
		List<DocumentDetail> documentDetails = new ArrayList<DocumentDetail>(mDocument.getDocumentDetailsList());
		// Same header layout as the main table, but with the deposit name label in the name
		// column.
		PrintTable detailTable = createDetailsTableHeader(printSection, true, true);
		getOnlyDeposit(documentDetails);

		for (DocumentDetail documentDetail : documentDetails)
			createDetailRow(printSection, detailTable, documentDetail);


		final PrintRow highlightRow = detailTable.createRow(printSection);
		final HorizontalLine.Builder highlightLineBuilder = new HorizontalLine.Builder(highlightRow);
		highlightLineBuilder
				.widthChar(-1)
				.value("-");
		highlightRow.add(highlightLineBuilder.build());
	}

	/**
	 * Metoda tworząca pojedynczy wiersz w tabeli pozycji dokumentu
	 *
	 * @param printSection
	 * @param detail
	 * @throws Exception
	 */
	private void createDetailRow(PrintSection printSection, PrintTable detailTable, DocumentDetail detail) throws Exception
	{
		// Must equal the width chosen in createDetailsTableHeader, so the cells of each row line
		// up with the header.
		int detailProductNameWidthChar = mPrintOptions.isPrintDiscount() ? 30 : 49;

		// The product is reached through the detail's product warehouse entry; its names, indexes
		// and codes fill the name and code columns.
		final Product product = detail.getProductWarehouse().getProduct();

		final PrintRow detailRow = detailTable.createRow(printSection);

		// ROWINDEX
		addTableColum(detailRow, detail.getDocumentPos().intValue(), 3, 4, null, 4);

		// productElements collects every line for the name column: element 0 goes into the main
		// row and each further element gets an extra row below it.
		List<String> productElements = new ArrayList<String>();
		// products name
		mStringBuilder.setLength(0);
		mStringBuilder.append(product.getFullNameWithParameterCheck());

		// The second product name is appended after a space only when the option is on and the
		// value is not null.
		if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
		{
			mStringBuilder.append(SPACE_STRING);
			mStringBuilder.append(product.getName2());
		}

		String productName = mStringBuilder.toString();

		// For PDF or other-application output the full name stays one element; otherwise it is
		// wrapped to the name column width.
		if (mPdfFilePrinter)
			productElements.add(productName);
		else
			textToRows(productElements, productName, detailProductNameWidthChar, 0);


		String indexValue  = null;

		// The index follows the index print mode; other modes leave it null, so no index line is
		// added.
		switch(mPrintOptions.getIndexPrintMode())
		{
			case KPrintTradeIndex:
				indexValue = product.getTradeIndex();
				break;
			case KPrintCatalogueIndex:
				indexValue = product.getCatalogIndex();
				break;
		}

		if(indexValue !=null && indexValue.length()>0)
		{
			// Outside PDF output an over-long index is cut to the column width, for example to 30
			// characters when discounts are printed.
			if (indexValue.length() > detailProductNameWidthChar && !mPdfFilePrinter) // zeby nie wyszedl poza kolumne
                indexValue = substring(indexValue, 0, detailProductNameWidthChar);
			productElements.add(indexValue);
		}

		// Detail remarks, when enabled and not empty, become further name-column lines, wrapped
		// the same way as the product name.
		if(mPrintOptions.isPrintDetailRemarks())
		{
			indexValue = detail.getRemarks();
			if(indexValue != null && indexValue.length()>0)
			{
				if (mPdfFilePrinter)
					productElements.add(indexValue);
				else
					textToRows(productElements, indexValue, detailProductNameWidthChar, 0);
			}
		}

		// product name addTableColum
		addTableColum(detailRow, productElements.get(0), detailProductNameWidthChar, 0, SPACE_STRING, 4);

		// products CN code | PKWIU addTableColum
		if(mPrintOptions.isPrintCNCode())
			addTableColum(detailRow, product.getCN_Code(), 14, 4, SPACE_STRING, 4);
		else if (mPrintOptions.isPrintPKWiU())
			addTableColum(detailRow, product.getPKWIU(), 14, 4, SPACE_STRING, 4);

		// detail Quantity
		BigDecimal quantity = detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128);

		// Rounded to the configured decimal places, then the dot is swapped for a comma and the
		// text is passed to Conversion.trimTrailingZeros.
		String quantityText = DocumentMath.roundToText(quantity, decimalPlaces);
		quantityText = quantityText.replace('.', ',');
		addTableColum(detailRow, Conversion.trimTrailingZeros(quantityText), 9, 4, SPACE_STRING, 4);

		// detail measure unit addTableColum
		MeasureUnit mu = MeasureUnit.find(detail.getUnitId());
		addTableColum(detailRow, mu.getName(), 7, 0, SPACE_STRING, 4);

		// Discount mode adds the base price before discounts (net or gross by price form) and the
		// discount total; a null discount total prints as 0.
		if(mPrintOptions.isPrintDiscount())
		{
			// detail Price Net or price gross  addTableColum
			BigDecimal worth;
			if(mPriceForm == PriceForm.KNetto)
				worth = detail.getNetPrice();
			else
				worth = detail.getGrossPrice();
			addTableColum(detailRow, ValueFormatter.getStringValue(worth, "C"), 11, 4, SPACE_STRING, 4);

			// detail discount addTableColum
			worth = detail.getDiscountTotal();
			if(worth == null)
				worth = BigDecimal.ZERO;
			addTableColum(detailRow, ValueFormatter.getStringValue(worth, "C"), 6, 4, SPACE_STRING, 4);

		}
		// detail Price Net or price gross with discounts addTableColum
		BigDecimal worth;

		// Unit price after all discounts, net for KNetto and gross otherwise, matching the header
		// chosen for this column.
		if(mPriceForm == PriceForm.KNetto)
			worth = detail.getNetPriceAllDiscounts();
		else
			worth = detail.getGrossPriceAllDiscounts();
		addTableColum(detailRow, ValueFormatter.getStringValue(worth, "C"), 10, 4, SPACE_STRING, 4);

		// detail worth Net addTableColum
		addTableColum(detailRow, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 11, 4, SPACE_STRING, 4);


		// detail tax Code addTableColum
		addTableColum(detailRow, detail.getTaxCode(), 2, 4, SPACE_STRING, 4);

		// detail tax value addTableColum
		final BigDecimal taxWorth = DocumentMath.roundToBigDecimal(detail.getWorthGrossAllDiscounts().subtract(detail.getWorthNetAllDiscounts(), MathContext.DECIMAL128),2);

		addTableColum(detailRow, ValueFormatter.getStringValue(taxWorth, "C"), 10, 4, SPACE_STRING, 4);

		addTableColum(detailRow, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 11, 4, SPACE_STRING, 4);

		// Each extra name-column line gets a row marked as extra, with empty cells in the same
		// column sequence as the header, including the code and discount cells only when those
		// columns are shown.
		if(productElements.size()>1)
		{
			for(int i = 1; i<productElements.size(); i++)
			{
				PrintRow currentRow = detailTable.createRow(printSection);
				currentRow.setExtraRow(true);

				addTableColum(currentRow, EMPTY_STRING, 3, 0, null, 4);

				addTableColum(currentRow, productElements.get(i), detailProductNameWidthChar, 0, SPACE_STRING, 4);

				if(mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())
					addTableColum(currentRow, EMPTY_STRING, 14, 0, SPACE_STRING, 4);

				addTableColum(currentRow, EMPTY_STRING, 9, 0, SPACE_STRING, 4);

				addTableColum(currentRow, EMPTY_STRING, 7, 0, SPACE_STRING, 4);

				if(mPrintOptions.isPrintDiscount())
				{
					addTableColum(currentRow, EMPTY_STRING, 11, 0, SPACE_STRING, 4);

					addTableColum(currentRow, EMPTY_STRING, 6, 0, SPACE_STRING, 4);
				}

				addTableColum(currentRow, EMPTY_STRING, 10, 0, SPACE_STRING, 4);

				addTableColum(currentRow, EMPTY_STRING, 11, 0, SPACE_STRING, 4);

				addTableColum(currentRow, EMPTY_STRING, 2, 0, SPACE_STRING, 4);

				addTableColum(currentRow, EMPTY_STRING, 10, 0, SPACE_STRING, 4);

				addTableColum(currentRow, EMPTY_STRING, 11, 0, SPACE_STRING, 4);
			}
		}
	}

	/**
	 * Metoda tworząca wiersze podsumowania pozycji dokumentu
	 *
	 * @param printSection
	 * @throws Exception
	 */
	private void createDetailsTableSummary(final PrintSection printSection, boolean createDepositFooter) throws Exception
	{
		// Only one sum is filled: net for KNetto and gross for KBrutto; the other stays null and
		// is passed to the formatter as null.
		BigDecimal sumNet = null;
		BigDecimal sumGross = null;

		final PrintRow detailTableFooterRow = printSection.createRow();

		PrintTable.Builder detailTable = new PrintTable.Builder(detailTableFooterRow);
		// Five columns: a wide label cell spanning everything up to net worth, then net worth, tax
		// rate, tax amount and gross worth.
		detailTable
			.summaryRows(1)
			.columnsCount(5)
			.columsWidths(new float[]{74f, 8f, 2.5f, 7.5f, 8f});
		final PrintTable tab = detailTable.build();

		detailTableFooterRow.add(tab);


		if(mPriceForm == PriceForm.KNetto)
			sumNet = mDocument.getWorthNet();

		if(mPriceForm == PriceForm.KBrutto)
			sumGross = mDocument.getWorthGross();

		// Three cases: for the deposit footer the deposit totals are shown; for the main footer
		// with deposits split out, deposit worth is subtracted from the document total (net 150
		// with deposit 20 shows 130); with deposits not split, the document total is shown as is.
		boolean printDeposit = isPrintDeposit;

		if(printDeposit && createDepositFooter)
		{
			if(mPriceForm == PriceForm.KNetto)
				sumNet = mDocument.getWorthNetDeposit();

			if(mPriceForm == PriceForm.KBrutto)
				sumGross = mDocument.getWorthGrossDeposit();
		}
		else if (printDeposit)
		{
			if(mPriceForm == PriceForm.KNetto)
				sumNet = sumNet.subtract(mDocument.getWorthNetDeposit());

			if(mPriceForm == PriceForm.KBrutto)
				sumGross = sumGross.subtract(mDocument.getWorthGrossDeposit());
		}

		final PrintRow summaryRow = tab.createRow(printSection);

		// The 97-character label cell covers the columns to the left of the net worth column.
		addTableColum(summaryRow, SUM_WORTH_TEXT, 97, 4, null, 5);

		addTableColum(summaryRow, ValueFormatter.getStringValue(sumNet, "C"), 11, 4, SPACE_STRING, 5);

		// Tax rate and tax amount cells stay empty in the totals row.
		addTableColum(summaryRow, null, 2, 4, SPACE_STRING, 5);

		addTableColum(summaryRow, null, 10, 4, SPACE_STRING, 5);

		addTableColum(summaryRow, ValueFormatter.getStringValue(sumGross, "C"), 11, 4, SPACE_STRING, 5);

		// highlightLine bottom
		final PrintRow highlightRowBottom = tab.createRow(printSection);

		HorizontalLine.Builder highlightLineBottomBuilder = new HorizontalLine.Builder(highlightRowBottom);
		highlightLineBottomBuilder
			.widthChar(-1)
			.value("-");

		highlightRowBottom.add(highlightLineBottomBuilder.build());

	}

	/**
	 * Metoda tworząca podsumowanie podatków z dokumentu
	 *
	 * podsumowanie zawiera szczegółowe dane o kwotach z podatków występujących na dokumencie
	 *
	 * @param printSection
	 * @throws Exception
	 */
	private void createTaxTable(final PrintSection printSection) throws Exception
	{
		// One row is printed per DocumentTax entry, in list order, followed by a total row.
		List<DocumentTax> docTaxes = mDocument.getDocumentTaxList();

		// arrays for taxSummaryTable
		// Podsumowanie  tabeli  podatkow
		String[] summaryTaxValueElements = splitRows(TAX_TABLE_TAX_VALUE_TEXT, LF_STRING, 2);
		String[] summaryTaxNetElements = splitRows(TAX_TABLE_WORTH_NET_TEXT, LF_STRING, 2);
		String[] summaryTaxTaxElements = splitRows(TAX_TABLE_WORTH_TAX_TEXT, LF_STRING, 2);
		String[] summaryTaxGrossElements = splitRows(TAX_TABLE_WORTH_GROSS_TEXT, LF_STRING, 2);

		// Blank row before the tax table.
		printSection.createEmptyRow();

		final PrintRow taxSummaryRow = printSection.createRow();

		PrintTable.Builder taxSummaryTable = new PrintTable.Builder(taxSummaryRow);
		// The first 57 percent is an empty spacer column, so the tax figures sit on the right side
		// under the detail table's value columns.
		taxSummaryTable
			.headerRows(2)
			.headerRowsTxt(4)
			.columnsCount(5)
			.summaryRows(1)
			.columsWidths(new float[]{57f, 10f, 12f, 11f, 12f})
			.keepTogether(true);
		final PrintTable tab = taxSummaryTable.build();
		taxSummaryRow.add(tab);

		// linia
		final PrintRow highlightRow = tab.createRow(printSection);

		HorizontalLine.Builder highlightLineBuilder = new HorizontalLine.Builder(highlightRow);
		// The separator lines start at character 75 with width 61, so they run only under the tax
		// columns and not across the blank left part.
		highlightLineBuilder
			.xPosChar(75)
			.widthChar(61)
			.value("-");

		highlightRow.add(highlightLineBuilder.build());

		// tytuł

		for (int i = 0; i < 2; i++)
		{
			PrintRow taxHeader = tab.createRow(printSection);
			// A 75-character empty cell pushes each header row to the right-hand tax columns.
			addTableColum(taxHeader, null, 75, 2, null, 2);
			addTableColum(taxHeader, summaryTaxValueElements[i], 12, 2, null, 1);
			addTableColum(taxHeader, summaryTaxNetElements[i], 15, 2, "|", 1);
			addTableColum(taxHeader, summaryTaxTaxElements[i], 15, 2, "|", 1);
			addTableColum(taxHeader, summaryTaxGrossElements[i], 16, 2, "|", 1);
		}
		// linia

		final PrintRow highlightRow1 = tab.createRow(printSection);


		HorizontalLine.Builder highlightLineBuilder1 = new HorizontalLine.Builder(highlightRow1);
		highlightLineBuilder1
			.xPosChar(75)
			.widthChar(61)
			.value("-");

		highlightRow1.add(highlightLineBuilder1.build());

		// wiersze
		for (DocumentTax docTax : docTaxes)
		{
			// The rows follow the document's tax list in its own order.
			createTaxRow(printSection, tab, docTax);
		}
		// SUMA
		createTaxTableSummary(printSection, tab);

		// linia
		final PrintRow highlightRow2 = tab.createRow(printSection);

		HorizontalLine.Builder highlightLineBuilder2 = new HorizontalLine.Builder(highlightRow2);
		highlightLineBuilder2
			.xPosChar(75)
			.widthChar(61)
			.value("-");

		highlightRow2.add(highlightLineBuilder2.build());

	}

	/**
	 * Metoda tworząca pojedyncze wiersze podsumowania podatków
	 *
	 * @param printSection
	 * @param taxTable
	 * @param docTax
	 * @throws Exception
	 */
	private void createTaxRow(PrintSection printSection, PrintTable taxTable, DocumentTax docTax) throws Exception
	{
		// Each tax row mirrors the header: empty 75-character spacer, tax code, then net, tax and
		// gross for that rate.
		final PrintRow taxRow = taxTable.createRow(printSection);

		addTableColum(taxRow, null, 75, 4, null, 2);

		addTableColum(taxRow, docTax.getTaxCode(), 12, 4, null, 4);

		addTableColum(taxRow, ValueFormatter.getStringValue(docTax.getWorthNet(), "C"), 15, 4, SPACE_STRING, 4);

		addTableColum(taxRow, ValueFormatter.getStringValue(docTax.getWorthTax(), "C"), 15, 4, SPACE_STRING, 4);

		addTableColum(taxRow, ValueFormatter.getStringValue(docTax.getWorthGross(), "C"), 16, 4, SPACE_STRING, 4);
	}

	/**
	 * Metoda tworząca wiersz z podsumowaniem wartości z podatków
	 *
	 * @param printSection
	 * @param taxTable
	 * @throws Exception
	 */
	private void createTaxTableSummary(PrintSection printSection, PrintTable taxTable) throws Exception
	{
		// The total tax is derived from the document totals, gross minus net rounded to 2 places,
		// rather than by adding the per-rate rows above.
		final BigDecimal taxValue = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128),2);

		final PrintRow sumRow = taxTable.createRow(printSection);

		addTableColum(sumRow, null, 75, 4, null, 2);

		// The total row uses element type 5 for its cells, as the detail totals row does.
		addTableColum(sumRow, TOTAL_TEXT, 12, 4, null, 5);

		addTableColum(sumRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 15, 4, SPACE_STRING, 5);

		addTableColum(sumRow, ValueFormatter.getStringValue(taxValue, "C"), 15, 4, SPACE_STRING, 5);

		addTableColum(sumRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 16, 4, SPACE_STRING, 5);

	}

	/**
	 * Prints the gross total as the amount due, followed by the amount in words and, when it
	 * applies, a paid or left-to-pay line.
	 */
	private void createToPay(final PrintSection printSection) throws Exception
	{
		String paidInfo = null;
		BigDecimal due = null;


		PrintRow toPayRow = printSection.createRow();

		// Row-level font options apply to the whole "DO ZAPŁATY" line.
		toPayRow.addFontOption(1);
		toPayRow.addFontOption(4);
		toPayRow.addFontOption(8);

		TextField.Builder textBuilder = new TextField.Builder(toPayRow);

		mStringBuilder.setLength(0);
		mStringBuilder.append(TO_PAY_TEXT);
		mStringBuilder.append(SPACE_STRING);

		textBuilder
			.value(mStringBuilder.toString())
			.elementType(1);

		toPayRow.add(textBuilder.build());

		textBuilder = new TextField.Builder(toPayRow);

		textBuilder
			.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));

		toPayRow.add(textBuilder.build());

		textBuilder = new TextField.Builder(toPayRow);

		mStringBuilder.setLength(0);
		mStringBuilder.append(SPACE_STRING);
		mStringBuilder.append("zł");

		textBuilder
			.value(mStringBuilder.toString())
			.elementType(1);

		toPayRow.add(textBuilder.build());

		PrintRow totalRow = printSection.createRow();
		totalRow.addFontOption(2);


		AmountToWords amountToWords = new AmountToWords();
		// The amount in words is built from the gross total converted to double.
		String amountInWords = amountToWords.ToWords(mDocument.getWorthGross().doubleValue(),false);

		TextField.Builder spanInWordsBuilder = new TextField.Builder(totalRow);

		mStringBuilder.setLength(0);
		mStringBuilder.append(IN_WORDS_TEXT);
		mStringBuilder.append(SPACE_STRING);

		spanInWordsBuilder
				.value(mStringBuilder.toString())
				.elementType(1);

		totalRow.add(spanInWordsBuilder.build());

		TextField.Builder textFieldBuilder = new TextField.Builder(totalRow);

		textFieldBuilder
				.value(amountInWords)
				.elementType(1);


		totalRow.add(textFieldBuilder.build());



		// Since && binds tighter than ||, this branch runs when the paid flag is set and non-zero,
		// or payments are zero or less, or payments equal the gross total; any other case is a
		// partial payment and goes to the else branch.
		if(mDocument.getPaid() != null && mDocument.getPaid() != 0 || mDocument.getWorthPayments().compareTo(BigDecimal.ZERO)<=0 || mDocument.getWorthGross().compareTo(mDocument.getWorthPayments())==0)
		{
			// The cash-paid label is printed only when the paid flag is 1, payment is by cash and
			// the payment term is 0; otherwise paidInfo stays null and no paid line is printed.
			if(mDocument.getPaid() != null && mDocument.getPaid()==1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm()==0)
			{
				paidInfo = PAID_BY_CASH_TEXT;
			}
		}
		else
		{
			// Partial payment: the remaining amount is gross minus payments, rounded to 2 places;
			// e.g. gross 500.00 with 200.00 paid leaves 300.00.
			mStringBuilder.setLength(0);
			mStringBuilder.append(LEFT_TO_PAY_TEXT);
			mStringBuilder.append(SPACE_STRING);

			paidInfo = mStringBuilder.toString();
			due = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128),2);
		}

		if(paidInfo != null)
		{
			PrintRow paidRow = printSection.createRow();

			TextField.Builder paidTextBuilder = new TextField.Builder(paidRow);
			paidTextBuilder.value(paidInfo);

			// A label without an amount uses font option 0; the left-to-pay label uses option 1
			// and is followed by the amount with 2 decimals.
			if (due == null) // brak kwoty do zplaty.
			{
				paidTextBuilder.addFontOption(0);
			}
			else
			{
				paidTextBuilder
					.addFontOption(1);
			}
			paidRow.add(paidTextBuilder.build());

			if (due != null)
			{
				NumericField.Builder numericFieldBuilder = new NumericField.Builder(paidRow);

				numericFieldBuilder
                        .value(due, 2);
				paidRow.add(numericFieldBuilder.build());
			}
		}
	}

	/**
	 * The signature table places three columns at characters 1, 46 and 91; the first two stay
	 * empty, and the right one holds the user name, the dotted line and the two caption lines.
	 */
	private void createSignatures(final PrintSection printSection) throws Exception
	{
		PrintRow paymentSection = printSection.createRow();


		PrintTable.Builder signTable = new PrintTable.Builder(paymentSection);
		signTable
			.columnsCount(3)
			.columsWidths(new float[]{33f, 34f, 33f})
			.keepTogether(true);
		final PrintTable table = signTable.build();

		paymentSection.add(table);

		// Two rows created without fields leave vertical space above the signature.
		final PrintRow emptysRow = table.createRow(printSection);
		final PrintRow emptysRow2 = table.createRow(printSection);



		PrintRow firstRow = table.createRow(printSection);

		addTableColum(firstRow, EMPTY_STRING, 43, 2, null, 2, 1);

		addTableColum(firstRow, EMPTY_STRING, 43, 2, null, 2, 46);

		// The name shown is the user name text from the application context.
		addTableColum(firstRow,  ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, 2, null, 2, 91);


		PrintRow middleRow = table.createRow(printSection);


		addTableColum(middleRow, EMPTY_STRING, 43, 2, null, 2, 1);

		addTableColum(middleRow, EMPTY_STRING, 43, 2, null, 2, 46);

		addTableColum(middleRow, SIGNATURE_DOTS_STRING, 43, 2, null, 2, 91);


		PrintRow lastRow = table.createRow(printSection);

		lastRow.addFontOption(2);
		// The caption rows use the overload without an x position and print in a smaller font
		// option.
		addTableColum(lastRow,  SPACE_STRING,  45,  2,  null,  2);
		addTableColum(lastRow,  SPACE_STRING,  45,  2,  null,  2);
		addTableColum(lastRow,  RECIPIENT_SIGNATURE_TEXT1,  45,  2,  null,  2);

		lastRow = table.createRow(printSection);

		lastRow.addFontOption(2);
		addTableColum(lastRow,  SPACE_STRING,  45,  2,  null,  2);
		addTableColum(lastRow,  SPACE_STRING,  45,  2,  null,  2);
		addTableColum(lastRow,  RECIPIENT_SIGNATURE_TEXT2,  45,  2,  null,  2);
	}

	/**
	 * Metoda tworząca wiersze z komentarzem do dokumentu
	 *
	 * @param printSection
	 * @throws Exception
	 */
	private void createDocumentRemarks(final PrintSection printSection) throws Exception
	{
		// Remarks are printed only when the option is on and the text is not empty.
		if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0)
		{
			// Carriage returns are removed, then the text is split on LF into one row per line;
			// String.split keeps empty lines in the middle and drops trailing empty ones.
			String[] remarksText = mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING).split(LF_STRING);
			PrintRow remarksRow;

			for (String remarks : remarksText)
			{
				remarksRow = printSection.createRow();
				TextField.Builder textBuilder = new TextField.Builder(remarksRow);
				textBuilder.value(remarks);
				remarksRow.add(textBuilder.build());
			}
		}
	}

	/**
	 * Metoda tworząca wiersze dla podanych kolumn tekstów
	 *
	 * @param printSection
	 * @param table
	 * @param leftColumnElements
	 * @param rightColumnElements
	 * @param columnCharWidth
	 * @param fontOptions
	 * @throws Exception
	 */
	private void createPrintColumns(PrintSection printSection, PrintTable table, List<String> leftColumnElements, List<String> rightColumnElements, int columnCharWidth, int fontOptions) throws Exception
	{
		// Prints two lists side by side, one row per index, as many rows as the longer list; the
		// shorter side gets null values. Example: one seller line and two buyer lines give two
		// rows, the second with a null left value.
		PrintRow printRow;
		TextField.Builder textBuilder;
		String leftColumnElement;
		String rightColumnElement;

		int columnRowCount = Math.max(leftColumnElements.size(), rightColumnElements.size());

		for (int i = 0; i < columnRowCount; i++)
		{
			leftColumnElement = leftColumnElements.size() > i ? leftColumnElements.get(i) : null;

			rightColumnElement = rightColumnElements.size() > i ? rightColumnElements.get(i) : null;

			printRow = table.createRow(printSection);
			// Rows of these columns are printed only on the first page, like the table that holds
			// them.
			printRow.setPrintOnlyOnFirstPage(true);

			textBuilder = new TextField.Builder(printRow);
			textBuilder
					.value(leftColumnElement)
					.widthChar(columnCharWidth)
					.fontOptions(fontOptions)
					.elementType(3);

			printRow.add(textBuilder.build());

			// A 2-character gap between the two text columns.
			addTableColum(printRow, EMPTY_STRING, 2, 2, null, 2);

			textBuilder = new TextField.Builder(printRow);
			textBuilder
					.value(rightColumnElement)
					.widthChar(columnCharWidth)
					.xPosChar(columnCharWidth + 2)
					.fontOptions(fontOptions)
					.elementType(3);

			printRow.add(textBuilder.build());
		}
	}

	/**
	 * Metoda tworząca tekst zawierający dane adresowe klienta
	 *
	 * @param columnElements
	 * @param customer
	 */
	private void createCustomerAdressColumn(List<String> columnElements, Customer customer)
	{
		// Always appends exactly three lines: street and number, postal code and city, and a tax
		// id line; a line whose parts are all null becomes an empty string.
		String streetName = customer.getStreet();
		String locumNumber = customer.getLocumNumber();
		String postalCode = customer.getPostalCode();
		String city = customer.getCity();

		mStringBuilder.setLength(0);

		if (streetName != null)
		{
			// A space goes between street and number only when both are present; with only a
			// number, e.g. street null and number 5, the line is "5".
			mStringBuilder.append(streetName);
			mStringBuilder.append(locumNumber != null ? SPACE_STRING : EMPTY_STRING);
		}
		if (locumNumber != null)
		{
			mStringBuilder.append(locumNumber);
		}

		if (mStringBuilder.length() > 0)
		{
			columnElements.add(mStringBuilder.toString());
		}
		else
		{
			columnElements.add(EMPTY_STRING);
		}

		mStringBuilder.setLength(0);

		// Postal code and city are joined the same way, with a space only when both exist.
		if (postalCode != null)
		{
			mStringBuilder.append(postalCode);
			mStringBuilder.append(city != null ? SPACE_STRING : EMPTY_STRING);
		}
		if (city != null)
		{
			mStringBuilder.append(city);
		}

		if (mStringBuilder.length() > 0)
		{
			columnElements.add(mStringBuilder.toString());
		}
		else
		{
			columnElements.add(EMPTY_STRING);
		}

		String buyerIdText;
		String buyerId;

		// Tax payer flag 1 selects the NIP; any other value selects the PESEL.
		if(customer.getTaxPayer()==1)
		{
			buyerId = customer.getNip();
			buyerIdText = NIP_TEXT + " ";
		}
		else
		{
			buyerId = customer.getPesel();
			buyerIdText = PESEL_TEXT + " ";
		}

		mStringBuilder.setLength(0);
		mStringBuilder.append(buyerIdText);
		mStringBuilder.append(EMPTY_STRING);

		// A missing id leaves only the label, e.g. "NIP: ".
		if(buyerId != null)
		{
			mStringBuilder.append(buyerId);
		}

		columnElements.add(mStringBuilder.toString());
	}

	/**
	 * Metoda tworząca stopkę dokumentu
	 */
	private void createPageFooter()
	{
	}
}
