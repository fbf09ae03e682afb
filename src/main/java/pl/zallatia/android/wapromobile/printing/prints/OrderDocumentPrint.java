/*
 * Builds the printout of an order document as a sequence of print sections added to the inherited
 * PrintBase layout; documents of type ZamowienieOdb get the recipient layout, all others the
 * supplier layout. create loads the document through init, then emits the page header, the detail
 * table header, body and totals, an optional second table for deposit lines with its own totals,
 * then remarks, signatures and the company footer, in that order. The document, the recipient flag
 * and the deposit flag live in fields that the later steps read, so they are set before any
 * section is built. Column sets and widths follow the options for prices, CN or PKWiU codes and
 * index mode, and the header, detail rows and padding rows must stay in step with each other.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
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

/**
 * Wydruk zamówienia (od odbiorcy lub do dostawcy)
 */
public class OrderDocumentPrint extends PrintBase 
{

	// PrintOptions
	private final PrintOptionsOrderDoc mPrintOptions;
	/**
	 * True for the PDF file printout and other-application printer types; then the detail name and
	 * remarks go into the table as one unwrapped entry each instead of being cut by textToRows
	 * into lines of the name column's character width.
	 */
	private final boolean mPdfFilePrinter;
	
	// stale
	private static final String EMPTY_STRING = "";
	private static final String CR_STRING = "\r";
	private static final String LF_STRING = "\n";
	private static final String CRLF_STRING = "\r\n";
	private static final String SPACE_STRING = " ";
	private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
	private static final String COMPLETION_DATE_TEXT = "Termin realizacji (dostawy):";
	private static final String ORDERER_TEXT = "Zamawiaj\u0105cy:";
	private static final String ORDER_NUMBER_TEXT = "Zam\u00f3wienie nr"; 
	private static final String SUPPLIER_TEXT = "Dostawca:"; 
	private static final String ADDRESS_TEXT = "Adres:"; 
	private static final String NIP_TEXT = "NIP:";
	private static final String PESEL_TEXT = "PESEL:";
	private static final String SOURCE_DOC_TEXT = "Numer zam\u00f3wienia kontrahenta:";
	private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
	private static final String TRADE_INDEX_TEXT = "Indeks handlowy"; 
	private static final String DELIVERY_ADDRESS_TEXT = "Adres dostawy:"; 
	private static final String STAMP_AND_SIGNATURE_TEXT = "piecz\u0119\u0107 i podpisy";
	private static final String SIGNATURE_DOTS_STRING = "..................................................................................";
	private static final String SUM_WORTH_TEXT = "RAZEM:";
	private static final String DETAIL_ROWINDEX_TEXT = "Lp";
	private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub us\u0142ugi"; 
	private static final String DETAIL_DEPOSIT_NAME_TEXT = "Nazwa kaucji"; 
	private static final String DETAIL_QUANTITY_TEXT = "Ilo\u015b\u0107"; 
	/**
	 * The LF inside these captions is the separator splitRows is given in
	 * createDetailsTableHeader, so "Kod" and "CN" land on the two caption lines of the table
	 * header.
	 */
	private static final String DETAIL_CN_CODE_TEXT = "Kod" + LF_STRING + "CN"; 
	private static final String DETAIL_PKWIU_TEXT = "Kod" + LF_STRING + "PKWiU"; 
	private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn." + LF_STRING + "miary"; 
	private static final String DETAIL_NET_PRICE_TEXT = "Cena netto" + LF_STRING + "bez rabatu";
	private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn." + LF_STRING + "netto";
	private static final String DETAIL_DISCOUNT_TEXT = "Rabat" + LF_STRING + "%";
	private static final String DETAIL_WORTH_NET_TEXT = "Warto\u015b\u0107" + LF_STRING + "netto"; 
	private static final String DETAIL_WORTH_GROSS_TEXT = "Warto\u015b\u0107" + LF_STRING + "brutto"; 
	
	/**
	 * Order header loaded by init; every section builder reads it, so it stays null until create
	 * has called init.
	 */
	private DocumentOrderBL mDocument;
	
	/**
	 * Copied from the print options at the start of create; when true, the main table goes through
	 * excludeDeposit and a separate deposit table with its own totals may follow.
	 */
	private boolean isPrintDeposit;
	
	/**
	 * True only for documents of type ZamowienieOdb; it adds the net price and discount columns to
	 * the detail table and a third column with the customer's order number to the party block.
	 */
	private boolean mIsOrderForRecipient;

    // //////////////////////////////////////////////////
	// Konstruktor
	// //////////////////////////////////////////////////
	
	public OrderDocumentPrint(PrintOptionsBase printOptions) {
		super(printOptions);
		// The cast requires the options to be PrintOptionsOrderDoc; any other PrintOptionsBase
		// subclass makes the constructor throw ClassCastException.
		mPrintOptions = (PrintOptionsOrderDoc) printOptions;
		mPdfFilePrinter = mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout || mPrintOptions.getPrinterType() == PrinterType.KOtherApplication;
	}
	
	/**
	 * Sections are added in the order they appear on paper. init must run first because every
	 * builder reads mDocument and mIsOrderForRecipient, and isPrintDeposit must be set before the
	 * body, since the name caption and the row list depend on it.
	 */
	@Override
    // //////////////////////////////////////////////////
	// Metoda generująca dokument
	// //////////////////////////////////////////////////
	public void create(Integer documentId) throws Exception {
		init(documentId);
		isPrintDeposit = mPrintOptions.isPrintDeposit();
		
		setFontDensity(2);

		createPageHeader();
		createPrintHeader(false);
		createPrintBody();
		createPrintFooter(false);
		
		// hasDeposit receives a copy of the detail list, so any change it makes to the list
		// structure leaves the document's own list as it was.
		boolean hasDeposit = hasDeposit(new ArrayList<DocumentDetail>(mDocument.getDocumentDetailsList()));
		
		// The deposit block is added only when the option is on and hasDeposit returns true; with
		// the option on but no deposit lines, no empty deposit table is printed.
		if(isPrintDeposit && hasDeposit)
		{
			createPrintHeader(true);
			createPrintDeposit();
			createPrintFooter(true);
		}
		
		// Remarks, signatures and the company footer follow the last table whether or not the
		// deposit block was printed.
		createPrintFooter1();
		createPrintFooter2();
		createPrintFooter3();
		createPageFooter();
	}

    // //////////////////////////////////////////////////
	// Metoda przygotowująca dane dokumentu
	// //////////////////////////////////////////////////
	private void init(Integer documentId) throws Exception {
		// id dokumentu 
		mDocumentId = documentId;
		// wczytanie naglowka dokumentu
		Validate.notNull(mDocument = (DocumentOrderBL)Document.find(mDocumentId, DocumentContextType.OrderDocument));

		// czy dokument jest zamówieniem od odbiorcy ?
		mIsOrderForRecipient = DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieOdb;

		// informacje pomocnicze o dokumencie
		setMetaData(ORDER_NUMBER_TEXT + " " + mDocument.getNumber() + " z dnia " + DateTimeField.formatDateTime(mDocument.getIssueDate()),
				mDocument.getCustomer().getName());
	}

	// //////////////////////////////////////////////////
	// Metoda generująca naglowek strony
	// //////////////////////////////////////////////////
	private void createPageHeader() throws Exception {
		// sekcja naglowka strony
		PrintSection pageHeader = new PrintSection(this, 1);
		addSection(pageHeader);

		// podstawowe informacje o dokumencie
		createCompanyPageHeader(pageHeader, 2, false);
			// Issue date, order number and the party block are stacked in this order below the
			// company header.
			createIssueDate(pageHeader);
		createOrderNumber(pageHeader);
		createOrdererSupplier(pageHeader);				
	}

	// //////////////////////////////////////////////////
	// Metoda generująca naglowek wydruku
	// //////////////////////////////////////////////////
	private void createPrintHeader(boolean deposit) throws Exception {
		PrintSection printHeader = new PrintSection(this, 3);
		addSection(printHeader);
		
		// For the deposit table, three empty rows separate its header from the totals of the main
		// table above it.
		if(deposit)
		{
			printHeader.createEmptyRow();
			printHeader.createEmptyRow();
			printHeader.createEmptyRow();
		}
		
		// showAlwaysHeader is false here; the body and deposit tables later build their own copy
		// of the same header with it set to true.
		createDetailsTableHeader(printHeader, false, deposit);
	}

	// //////////////////////////////////////////////////
	// Metody generujące stopkę wydruku
	// //////////////////////////////////////////////////
	
	private void createPrintFooter2() throws Exception {
		PrintSection printFooter = new PrintSection(this, 5);
		addSection(printFooter);
		
		createSignatures(printFooter);
	}
	
	private void createPrintFooter1() throws Exception {		
		PrintSection printFooter = new PrintSection(this, 5);
		addSection(printFooter);
		
		createDocumentRemarks(printFooter);		
	}
	
	/**
	 * Totals for the main table, or for the deposit table when deposit is true;
	 * createDetailsTableSummary prints nothing unless prices are printed.
	 */
	private void createPrintFooter(boolean deposit) throws Exception {		
		PrintSection printFooter = new PrintSection(this, 5);
		addSection(printFooter);
		
		createDetailsTableSummary(printFooter, deposit);		
	}
	
	private void createPrintFooter3() throws Exception {		
		PrintSection printFooter = new PrintSection(this, 5);
		addSection(printFooter);
		
		createCompanyPrintFooter(printFooter, 2, false);
	}

	// //////////////////////////////////////////////////
	// Metoda generująca stopkę strony
	// //////////////////////////////////////////////////
	private void createPageFooter() {
	}
	
	// //////////////////////////////////////////////////
	// Metoda wypisująca datę wystawienia dokumentu
	// //////////////////////////////////////////////////
	private void createIssueDate(PrintSection printSection) throws Exception {
		String strIssueDate = Conversion.DateToStr(mDocument.getIssueDate());
		PrintRow row = printSection.createRow();
		PrintTable.Builder printTableBuilder = new PrintTable.Builder(row);
		printTableBuilder.columnsCount(2);
		
		// The two percentages are the field widths 124 and 12 characters as shares of their
		// 136-character total: 124/136 ≈ 91.18% and 12/136 ≈ 8.82%.
		float columsWidth[] = new float[] { 91.17647f, 8.823529f };
		printTableBuilder.columsWidths(columsWidth);
		printTableBuilder.keepTogether(true);
		PrintTable printTable = printTableBuilder.build();
		
		row.add(printTable);
		row = printTable.createRow(printSection);
		row.setFontDensity(2);
		
		TextField.Builder textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(ISSUE_DATE_TEXT).widthChar(124).alignText(4).elementType(2);
			TextField textField = textFieldBuilder.build();
			row.add(textField);
		
		textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(strIssueDate).widthChar(12).alignText(4).elementType(2);
			textField = textFieldBuilder.build();
			row.add(textField);
		
		// The empty row keeps the date apart from the order number that follows.
		printSection.createEmptyRow();
	}
	
	// //////////////////////////////////////////////////
	// Metoda wypisująca numer dokumentu
	// //////////////////////////////////////////////////
	private void createOrderNumber(PrintSection printSection) throws Exception {
		PrintRow row = printSection.createRow();
		PrintTable.Builder printTableBuilder = new PrintTable.Builder(row);
		printTableBuilder.headerRows(1);
		printTableBuilder.columnsCount(1);
		
		float columsWidth[] = new float[] { 100f };
		printTableBuilder.columsWidths(columsWidth);
		printTableBuilder.keepTogether(true);
		PrintTable printTable = printTableBuilder.build();
		row.add(printTable);
		
		row = printTable.createRow(printSection);
		row.setFontDensity(1);
		
		TextField.Builder textFieldBuilder = new TextField.Builder(row);
			// One full-width cell with the caption followed by the document number.
			textFieldBuilder.value(ORDER_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(-1).alignText(2).addFontOption(1).addFontOption(8).elementType(2);
			TextField textField = textFieldBuilder.build();
			row.add(textField);	
		
		printSection.createEmptyRow();
	}

	// //////////////////////////////////////////////////
	// Metoda wypisująca nazwę dostawcy oraz odbiorcy
	// //////////////////////////////////////////////////
	private void createOrdererSupplier(PrintSection printSection) throws Exception {
		Customer customer = mDocument.getCustomer(); 
		PrintRow row = printSection.createRow();
		// Each row of the party block, including the completion date row, is flagged to print only
		// on the first page.
		row.setPrintOnlyOnFirstPage(true);
		PrintTable.Builder printTableBuilder = new PrintTable.Builder(row);
		
		// zamówienie od odbiorcy ma dodatkową kolumnę
		int columnsCount = mIsOrderForRecipient ? 3 : 2;
		
		// For recipient orders the third, 40% column is blank in the name, address and delivery
		// rows and holds the customer's order number in the NIP or PESEL row; every row adds one
		// cell per column so the table stays rectangular.
		float columsWidth[] = mIsOrderForRecipient ? 
			new float[]{9, 51, 40} :	// 3 kolumny 
			new float[]{9, 91}; 		// 2 kolumny
		printTableBuilder.columnsCount(columnsCount);
		printTableBuilder.columsWidths(columsWidth);
		printTableBuilder.keepTogether(true);
		PrintTable printTable = printTableBuilder.build();
		
		row.add(printTable);
		row = printTable.createRow(printSection);
		
		String customerText = mIsOrderForRecipient ? ORDERER_TEXT : SUPPLIER_TEXT;
		
		TextField.Builder textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(customerText).widthChar(13).addFontOption(1).addFontOption(2).elementType(3);
			TextField textField = textFieldBuilder.build();
			row.add(textField);
		
		// Line breaks in the full name become spaces and the result is cut to 123 characters, the
		// width of its field.
		customerText = substring(customer.getFullName().replace(CRLF_STRING, SPACE_STRING), 0, 123);
		textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(customerText).widthChar(123).elementType(3);
			textField = textFieldBuilder.build();
			row.add(textField);
		
		if(mIsOrderForRecipient)
		{
			textFieldBuilder = new TextField.Builder(row);
				textFieldBuilder.elementType(3);
				textField = textFieldBuilder.build();
				row.add(textField);
		}
		
		row = printTable.createRow(printSection);
		row.setPrintOnlyOnFirstPage(true);
		
		textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(ADDRESS_TEXT).widthChar(13).addFontOption(1).addFontOption(2).elementType(3);
			textField = textFieldBuilder.build();
			row.add(textField);	
		
		String street = customer.getStreet() == null ? EMPTY_STRING : customer.getStreet();
		String locumNumber = customer.getLocumNumber() == null ? EMPTY_STRING : customer.getLocumNumber();
		String postalCode = customer.getPostalCode() == null ? EMPTY_STRING : customer.getPostalCode();
		String city = customer.getCity() == null ? EMPTY_STRING : customer.getCity();
		// ulica zakonczona cyfra laczona z numerem lokalu ukosnikiem
		boolean slash = street.trim().matches("^.*\\d$") && !Objects.equals(locumNumber, EMPTY_STRING);
		// Fields are joined as postal code, space, city, comma and the street part, e.g. "60-001
		// Poznań, Polna 12/3".
		customerText = postalCode + (city!=null ? SPACE_STRING+city : EMPTY_STRING) + ", " + (slash ? street.trim() : street ) + (slash ? "/" : " ")+locumNumber;
		
		textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(customerText).widthChar(123).elementType(3);
			textField = textFieldBuilder.build();
			row.add(textField);	
		
		if(mIsOrderForRecipient)
		{
			textFieldBuilder = new TextField.Builder(row);
				textFieldBuilder.elementType(3);
				textField = textFieldBuilder.build();
				row.add(textField);	
		}
		
		row = printTable.createRow(printSection);
		row.setPrintOnlyOnFirstPage(true);
		
		textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(DELIVERY_ADDRESS_TEXT).widthChar(13).addFontOption(1).addFontOption(2).elementType(3);
			textField = textFieldBuilder.build();
			row.add(textField);
		// With no delivery address id the cell is still added, empty, so the row keeps the same
		// column count as the others.
		Integer deliveryAddressId = mDocument.getDeliveryAddressId();
		if (deliveryAddressId != null){
			DeliveryAddress deliveryAddress = DeliveryAddress.find(deliveryAddressId);
			customerText = deliveryAddress.getPostalCode() + SPACE_STRING + deliveryAddress.getCity() + ", ";
			String deliveryStreet = deliveryAddress.getStreet() == null ? EMPTY_STRING : deliveryAddress.getStreet();
			// Same slash rule as the customer address, except that a null locum number adds
			// nothing at all, while an empty one after a street not ending in a digit adds a
			// single space.
			boolean slashc = deliveryStreet.trim().matches("^.*\\d$") && (deliveryAddress.getLocumNumber() != null && !deliveryAddress.getLocumNumber().isEmpty());
			customerText += (slashc ? deliveryStreet.trim() : deliveryStreet) +(slashc? "/"+deliveryAddress.getLocumNumber():(deliveryAddress.getLocumNumber() == null ? EMPTY_STRING : SPACE_STRING+deliveryAddress.getLocumNumber()));
			textFieldBuilder = new TextField.Builder(row);
				textFieldBuilder.value(customerText).widthChar(123).elementType(3);
				textField = textFieldBuilder.build();
				row.add(textField);
		}else {
			textFieldBuilder = new TextField.Builder(row);
				textFieldBuilder.value(EMPTY_STRING).widthChar(123).elementType(3);
				textField = textFieldBuilder.build();
				row.add(textField);
		}

		if(mIsOrderForRecipient)
		{
			textFieldBuilder = new TextField.Builder(row);
				textFieldBuilder.elementType(3);
				textField = textFieldBuilder.build();
				row.add(textField);
		}
		
		row = printTable.createRow(printSection);
		row.setPrintOnlyOnFirstPage(true);

		// A taxPayer value of 1 selects the NIP label and number; any other value prints the PESEL
		// label and number.
		String value = customer.getTaxPayer() == 1 ? 
				customer.getNip() : customer.getPesel();
		String label = customer.getTaxPayer() == 1 ? 
				NIP_TEXT : PESEL_TEXT;
		
		textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(label).widthChar(13).addFontOption(1).addFontOption(2).elementType(3);
			textField = textFieldBuilder.build();
			row.add(textField);	
		
		textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(value).widthChar(25).elementType(3);
			textField = textFieldBuilder.build();
			row.add(textField);
		
		if(mIsOrderForRecipient)
		{
			// A missing source document number leaves only the caption followed by a space.
			customerText = SOURCE_DOC_TEXT + " " + (mDocument.getSourceDocNumber() == null ? EMPTY_STRING : mDocument.getSourceDocNumber());
			textFieldBuilder = new TextField.Builder(row);
				textFieldBuilder.value(customerText).widthChar(94).alignText(4).elementType(3);
				textField = textFieldBuilder.build();
				row.add(textField);
		}		
				
		printSection.createEmptyRow(true);
		// The completion date sits outside the table in a row of its own: the caption with a
		// trailing space, then a DateTimeField holding the date.
		row = printSection.createRow();
		row.setPrintOnlyOnFirstPage(true);
		
		textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(COMPLETION_DATE_TEXT + " ");
			textField = textFieldBuilder.build();
			row.add(textField);
		
		DateTimeField.Builder dateTimeFieldBuilder = new DateTimeField.Builder(row);
		dateTimeFieldBuilder.value(mDocument.getCompletionDate());
		
		DateTimeField dateTimeField = dateTimeFieldBuilder.build();
		row.add(dateTimeField);
	}
	
	/**
	 * Builds a table whose first rows are a dashed line, two caption rows and a closing dashed
	 * line, and returns it so the caller can append detail rows to the same table.
	 * showAlwaysHeader is passed to skipFirstHeader, and isDeposit switches the name caption to
	 * the deposit caption only when deposit printing is on.
	 */
	private PrintTable createDetailsTableHeader(PrintSection printSection, boolean showAlwaysHeader, boolean isDeposit) throws Exception {
		float columsWidth[];
		int columnsCount;
		// Name column width in characters: 61 for recipient orders with prices, 79 for supplier
		// orders with prices, 113 without prices; createDetailRow repeats this formula and the two
		// must agree.
		int detailNamePrintWidth = mPrintOptions.isPrintPrices() ? (mIsOrderForRecipient ? 61 : 79) : 113;
		if(mPrintOptions.isPrintPrices())
		{
			if(mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())
			{
				// Each width array holds one percentage per column and sums to 100, e.g.
				// 3+35+11+7.5+6+8+5.5+8+8+8 = 100 over 10 columns for a recipient order with a
				// code column; any change here needs matching changes in the caption loop and in
				// createDetailRow.
				columsWidth = mIsOrderForRecipient ?
						new float[] {3, 35, 11, 7.5f, 6, 8, 5.5f, 8, 8, 8} :
						new float[] {3, 48.5f, 11, 7.5f, 6, 8, 8, 8};
				columnsCount = mIsOrderForRecipient ? 10 : 8;
			}else
			{
				columsWidth = mIsOrderForRecipient ?
						new float[] {3, 46, 7.5f, 6, 8, 5.5f, 8, 8, 8} :
						new float[] {3, 59.5f, 7.5f, 6, 8, 8, 8};
				columnsCount = mIsOrderForRecipient ? 9 : 7;
			}
		}else
		{
			// Only one code column exists even when both CN and PKWiU are enabled; the captions
			// and detail rows then show CN.
			if(!mPrintOptions.isPrintPrices() && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()))
			{
				columsWidth = new float[] {3, 72.5f, 11, 7.5f, 6};
				columnsCount = 5;
			}
			else {
				columsWidth = new float[] {3, 83.5f,7.5f, 6};
				columnsCount = 4;
			}
		}
		
		PrintRow row = printSection.createRow();
		PrintTable.Builder printTableBuilder = new PrintTable.Builder(row);
		printTableBuilder.headerRows(2);
		printTableBuilder.headerRowsTxt(4);
		printTableBuilder.columnsCount(columnsCount);
		printTableBuilder.columsWidths(columsWidth);
		printTableBuilder.skipFirstHeader(showAlwaysHeader);
		PrintTable printTable = printTableBuilder.build();
		
		row.add(printTable);
		row = printTable.createRow(printSection);
		HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
			horizontalLineBuilder.value("-").widthChar(-1);
			HorizontalLine horizontalLine = horizontalLineBuilder.build();
			row.add(horizontalLine);
			
		// The loop below reads indexes 0 and 1 of every caption array, so splitRows must return at
		// least two entries even for a caption with no line break, such as "Lp".
		String[] rowIndex = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 2);
		String[] productName = splitRows(isPrintDeposit && isDeposit ? DETAIL_DEPOSIT_NAME_TEXT : DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 2);
		String[] cnCode = splitRows(DETAIL_CN_CODE_TEXT, LF_STRING, 2);
		String[] pkwiuCode = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 2);
		String[] quantity = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 2);
		String[] measureUnit = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 2);
		String[] netPrice = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 2);
		String[] netPriceDiscount = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 2);
		String[] discount = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 2);
		String[] worthNet =  splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 2);
		String[] worthGross =  splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 2);
			
		for(int i=0; i<2; ++i) 
		{
			row = printTable.createRow(printSection);
			
			addTableColum(row, rowIndex[i], 3, 0, null, 1);
			
			String strName = productName[i]; 
			// On the second caption line the name column shows the catalogue or trade index
			// caption when that index mode is selected, matching the index line createDetailRow
			// adds under each product name.
			if (i == 1)
			{
				switch (mPrintOptions.getIndexPrintMode()) {
				case KPrintCatalogueIndex:
					strName = CATALOG_INDEX_TEXT;
					break;
				case KPrintTradeIndex:
					strName = TRADE_INDEX_TEXT;
					break;
				default:
					break;
				}
			}
			
			addTableColum(row, strName, detailNamePrintWidth, 2, "|", 1);
			// CN takes precedence over PKWiU; the cell is 14 characters wide in either case.
			if (mPrintOptions.isPrintCNCode())
			addTableColum(row, cnCode[i], 14, 2, "|", 1);
			else if (mPrintOptions.isPrintPKWiU())
			addTableColum(row, pkwiuCode[i], 14, 2, "|", 1);
			addTableColum(row, quantity[i], 9, 2, "|", 1);
			addTableColum(row, measureUnit[i], 7, 2, "|", 1);
			if(mPrintOptions.isPrintPrices())
			{
				
				// Net price before discount and the discount percent appear only on recipient
				// orders, matching the 9- and 10-column width arrays.
				if(mIsOrderForRecipient)
				{
					addTableColum(row, netPrice[i], 10, 2, "|", 1);
					addTableColum(row, discount[i], 6, 2, "|", 1);
				}
				
				addTableColum(row, netPriceDiscount[i], 10, 2, "|", 1);
				addTableColum(row, worthNet[i], 11, 2, "|", 1);		
				addTableColum(row, worthGross[i], 11, 2, "|", 1);
			}
		}
		
		row = printTable.createRow(printSection);
		horizontalLine = new HorizontalLine.Builder(row).widthChar(-1).value("-").build();
		row.add(horizontalLine);
		
		return printTable;
	}
	
	/**
	 * The body section is flagged to print its header on new pages, and its table is built with
	 * showAlwaysHeader true, while the header seen before the first row comes from
	 * createPrintHeader.
	 */
	private void createPrintBody() throws Exception {
		PrintSection printBody = new PrintSection(this, 4);
		printBody.setPrintHeaderOnNewPage(true);
		addSection(printBody);
		createDetailsTableRows(printBody);
	}
	
	private void createPrintDeposit() throws Exception {
		PrintSection printDeposit = new PrintSection(this, 4);
		printDeposit.setPrintHeaderOnNewPage(true);
		addSection(printDeposit);
		createDepositTableRows(printDeposit);
	}
	

	// //////////////////////////////////////////////////
	// Metoda wypisująca tabelę z detalami dokumentu
	// //////////////////////////////////////////////////
	private void createDetailsTableRows(PrintSection printEmployee) throws Exception {
		PrintTable printTable;
		// The details are copied so that excludeDeposit works on the copy and not on the
		// document's own list.
		List<DocumentDetail> detailBL = new ArrayList<DocumentDetail>(mDocument.getDocumentDetailsList());
		printTable = createDetailsTableHeader(printEmployee, true, false);
		if(isPrintDeposit) excludeDeposit(detailBL);
		for (DocumentDetail documentDetail : detailBL) {
			// Rows follow the list order; the Lp cell shows each detail's stored document position
			// rather than a running counter.
			createDetailRow(printEmployee, documentDetail, printTable, false);
		} 
	}
	
	private void createDepositTableRows(PrintSection printEmployee) throws Exception {
		PrintTable printTable;
		PrintRow row;
		List<DocumentDetail> detailBL = new ArrayList<DocumentDetail>(mDocument.getDocumentDetailsList());
		printTable = createDetailsTableHeader(printEmployee, true, true);
		
		// getOnlyDeposit also works on the copy, leaving the document's list for other callers.
		getOnlyDeposit(detailBL);
		
		for (DocumentDetail documentDetail : detailBL) {
			documentDetail.getProductWarehouse().getProduct();
			createDetailRow(printEmployee, documentDetail, printTable, true);
		} 
		
		// The deposit table is closed with a dashed line here, before its totals section, which
		// opens with a dashed line of its own when prices are printed.
		row = printTable.createRow(printEmployee); //Ostatnia linia
		HorizontalLine horizontalLine = new HorizontalLine.Builder(row).widthChar(-1).value("-").build();					
		row.add(horizontalLine);
	}	

	/**
	 * Adds one main row for the detail and, when the name, index and remarks take more than one
	 * line, one extra row per further line with blank cells in every other column.
	 */
	private void createDetailRow(PrintSection printEmployee, DocumentDetail detail, PrintTable printTable, boolean deposit) throws Exception {
		PrintRow row;
		String detailText;
		
		int detailNamePrintWidth = mPrintOptions.isPrintPrices() ? (mIsOrderForRecipient ? 61 : 79) : 113;
		// Quantity rounding follows the QuantityDecPlaces parameter read on each call.
		Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		Product product = detail.getProductWarehouse().getProduct();
		
		row = printTable.createRow(printEmployee);
		addTableColum(row, detail.getDocumentPos().intValue(), 3, 4, null, 4);
			
			// The text starts with the product's full name, with the second name appended after a
			// space when that option is on and a second name exists.
			detailText = product.getFullNameWithParameterCheck();

			if(mPrintOptions.isPrintProductName2() && product.getName2() != null) {
				detailText += SPACE_STRING + product.getName2();
			}
			
			List<String> rows = new ArrayList<String>();
			
			if(mPdfFilePrinter)
			rows.add(detailText);
			else
			textToRows(rows, detailText, detailNamePrintWidth, 0);
			
			// The index line under the name comes from the catalogue or trade index chosen by the
			// index print mode; any other mode adds no index line.
			String index = null; 
			switch (mPrintOptions.getIndexPrintMode()) {
			case KPrintCatalogueIndex:
				index = product.getCatalogIndex();
				break;
			case KPrintTradeIndex:
				index = product.getTradeIndex();
				break;
			default:
				break;			
			}
			
			// A null or empty index adds no line; a longer one is cut to the name column width,
			// e.g. a 70-character index in a 61-character column keeps its first 61 characters.
			if(index != null && index.length() > 0)
			{
				if(index.length() <= detailNamePrintWidth)
					rows.add(index);
				else
				{
					index = substring(index, 0, detailNamePrintWidth);
					rows.add(index);
				}
			}
				
			// Detail remarks are kept whole for PDF-type printers; for the others CRLF and LF
			// become spaces before wrapping, so the remark flows into as many lines as the width
			// needs.
			if(mPrintOptions.isPrintDetailRemarks() && detail.getRemarks() != null) {
				detailText = detail.getRemarks();
				if(mPdfFilePrinter)
				rows.add(detailText);
				else
				textToRows(rows, detail.getRemarks().replace(CRLF_STRING, SPACE_STRING).replace(LF_STRING, SPACE_STRING), detailNamePrintWidth, 0);
			}
							
			// Only the first collected line goes into this row; the rest go into the extra rows
			// below.
			addTableColum(row, rows.get(0), detailNamePrintWidth, 0, SPACE_STRING, 4);
			if(mPrintOptions.isPrintCNCode())
			addTableColum(row, product.getCN_Code() , 14, 4, SPACE_STRING, 4);
			else if(mPrintOptions.isPrintPKWiU())
			addTableColum(row, product.getPKWIU(), 14, 4, SPACE_STRING, 4);
			
			// The stored quantity is divided by the conversion rate to show it in the detail's
			// unit, e.g. 24 with rate 12 gives 2 after rounding and trimming trailing zeros;
			// DECIMAL128 lets a non-terminating result such as 1/3 round instead of throwing,
			// while a zero rate makes divide throw ArithmeticException.
			addTableColum(row, Conversion.trimTrailingZeros(
					DocumentMath.roundToText(
					detail.getQuantity().divide(detail.getConversionRate(),MathContext.DECIMAL128), quantityDecPlaces)), 9, 4, SPACE_STRING, 4);
			addTableColum(row, MeasureUnit.find(detail.getUnitId()).getName(), 7, 0, SPACE_STRING, 4);	
			
			if(mPrintOptions.isPrintPrices())
			{
				if(mIsOrderForRecipient)
				{
					addTableColum(row, ValueFormatter.getStringValue(detail.getNetPrice(), "C"), 10, 4, SPACE_STRING, 4);
					BigDecimal discountPect =  detail.getDiscountTotal();
					// A null total discount is printed as 0.
					addTableColum(row, ValueFormatter.getStringValue(discountPect == null ? new BigDecimal(0) : discountPect, "C"), 6, 4, SPACE_STRING, 4);

				}
				addTableColum(row, ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C"), 10, 4, SPACE_STRING, 4);
				addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 11, 4, SPACE_STRING, 4);
				addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 11, 4, SPACE_STRING, 4);
			}			
			// Padding cells repeat the widths of the main row column for column so the extra lines
			// stay aligned; any column added above needs its blank counterpart here.
			if(rows.size() > 1)
			{
				for(int i = 1; i<rows.size(); i++)
				{		
					row = printTable.createRow(printEmployee);
					row.setExtraRow(true);			
					addTableColum(row, EMPTY_STRING, 3, 0, null, 4);
					addTableColum(row, rows.get(i), detailNamePrintWidth, 0, SPACE_STRING, 4);
					
					// One code cell is padded when either option is on, matching the single
					// CN-or-PKWiU cell of the main row.
					if(mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())addTableColum(row, EMPTY_STRING, 14, 0, SPACE_STRING, 4);			
					addTableColum(row, EMPTY_STRING, 9, 0,SPACE_STRING, 4);
					addTableColum(row, EMPTY_STRING, 7, 0, SPACE_STRING, 4);	
					
					if(mPrintOptions.isPrintPrices())
					{
						if(mIsOrderForRecipient)
						{
							addTableColum(row, EMPTY_STRING, 10, 0, SPACE_STRING, 4);
							addTableColum(row, EMPTY_STRING, 6, 0, SPACE_STRING, 4);
						}
						addTableColum(row, EMPTY_STRING, 10, 0, SPACE_STRING, 4);
						addTableColum(row, EMPTY_STRING, 11, 0, SPACE_STRING, 4);
						addTableColum(row, EMPTY_STRING, 11, 0, SPACE_STRING, 4);
					}					
				}
			}
	}
	
	/**
	 * Totals appear only when prices are printed; the 84/8/8 layout places the two sums under the
	 * last two 8% columns of the detail table.
	 */
	private void createDetailsTableSummary(PrintSection printSection, boolean deposit) throws Exception {
		if (mPrintOptions.isPrintPrices()) {
			PrintRow row = printSection.createRow();
			PrintTable.Builder printTableBuilder = new PrintTable.Builder(row);
			printTableBuilder.summaryRows(1);
			printTableBuilder.columnsCount(3);
			float columsWidth[] = new float[] { 84f, 8, 8 };
			printTableBuilder.columsWidths(columsWidth);
			PrintTable printTable = printTableBuilder.build();
			row.add(printTable);
			row = printTable.createRow(printSection);
			HorizontalLine horizontalLine = new HorizontalLine.Builder(row).value("-").widthChar(-1).build();
			row.add(horizontalLine);
			row = printTable.createRow(printSection);
			BigDecimal worthNet = mDocument.getWorthNet();
			
			BigDecimal worthGross = mDocument.getWorthGross();
			// With net 1000.00 of which 50.00 is deposits, the main table total shows 950.00 and
			// the deposit table 50.00; with deposit printing off, the full 1000.00 stays in the
			// main total and no deposit total is made.
			if(isPrintDeposit && deposit)
			{
				worthNet = mDocument.getWorthNetDeposit();
				worthGross = mDocument.getWorthGrossDeposit();
			
			}else if(isPrintDeposit)
			{
				worthNet = worthNet.subtract(mDocument.getWorthNetDeposit());
				worthGross = worthGross.subtract(mDocument.getWorthGrossDeposit());
			}

			// A 112-character label followed by two 11-character values for net and gross.
			addTableColum(row, SUM_WORTH_TEXT, 112, 4, null, 5);
			addTableColum(row, ValueFormatter.getStringValue(worthNet, "C"), 11, 4, SPACE_STRING, 5);
			addTableColum(row, ValueFormatter.getStringValue(worthGross, "C"), 11, 4, SPACE_STRING, 5);								

			row = printTable.createRow(printSection);
			horizontalLine = new HorizontalLine.Builder(row).widthChar(-1).value("-").build();
			row.add(horizontalLine);
		}
	}
	
	// //////////////////////////////////////////////////
	// Metoda wypisująca podpisy
	// //////////////////////////////////////////////////
	private void createSignatures(PrintSection printSection) throws Exception {
		PrintRow row = printSection.createRow();
		PrintTable.Builder printTableBuilder = new PrintTable.Builder(row);
		
		printTableBuilder.columnsCount(2);
		float columsWidth[] = new float[] { 66f, 34f };
		printTableBuilder.columsWidths(columsWidth);
		printTableBuilder.keepTogether(true);
		PrintTable printTable = printTableBuilder.build();
		
		row.add(printTable);

		// Two rows are created with no content, leaving space above the signature block.
		row = printTable.createRow(printSection);
		row = printTable.createRow(printSection);

		row = printTable.createRow(printSection);
		// Each signature row starts with an empty 91-character cell so the text sits in the right,
		// 34% column.
		addTableColum(row, EMPTY_STRING, 91, 0, null, 2);
		// The current user's name from the application context is printed above the dotted line,
		// followed by the stamp and signature caption.
		String issuedBy = ApplicationContext.getInstance().getApplicationInfo().getUserNameText();
		int fontSize = 2;
		
		addTableColum(row, issuedBy, 45, 2, null, fontSize, 91);													

		row = printTable.createRow(printSection);
		addTableColum(row, EMPTY_STRING, 91, 0, null, 2);
		addTableColum(row, SIGNATURE_DOTS_STRING, 45, 2, null, 2, 91);													

		row = printTable.createRow(printSection);
		addTableColum(row, EMPTY_STRING, 91, 0, null, 2);
		addTableColum(row, STAMP_AND_SIGNATURE_TEXT, 45, 2, null, 2, 91);													
	}

	// //////////////////////////////////////////////////
	// Metoda wypisująca uwagi do dokumentu
	// //////////////////////////////////////////////////
	private void createDocumentRemarks(PrintSection printSection) throws Exception {
		// Remarks are printed only when the option is on and the document has non-empty remarks.
		if (mPrintOptions.isDocumentRemarks()) {
			if (mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0) {
				// rozbicie tekstu uwag na kilka linii
				String[] remarks = mDocument.getRemarks().replace("\r", EMPTY_STRING).split("\n"); 

				// wypisanie tekstu uwag w kolejnych liniach
				for(String remark : remarks) {
					// Each remark line becomes a row of its own with a single text field.
					PrintRow row = printSection.createRow();
					TextField.Builder textFieldBuilder = new TextField.Builder(row);
						textFieldBuilder.value(remark);
						TextField textField = textFieldBuilder.build();
						row.add(textField);
				}
			}
		}
	}
}
