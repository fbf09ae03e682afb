/*
 * Lays out a printable warehouse issue document with signature fields for one stored document,
 * using the row, field and section builders from PrintBase. create calls init to load the document
 * by id, then adds these sections in order: the company page header with issue date, title and
 * recipient block; the table headings; one table entry per detail; the totals and signature lines;
 * and the company footer. init sets mDocument, which every later step reads. The body step raises
 * mLp and adds to mTotalQuantity for each detail. The summary step reads that total, so the body
 * must run before the summary.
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
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

public class WarehouseDocumentPrint59sign extends PrintBase
{
	private final static String ADDRESS_TEXT = "Adres:";
	private final static String WYSTAWIL_TEXT = "Wystawi\u0142";
	private final static String ZATW_TEXT = "Zatwierdzi\u0142";
	private final static String DOC_NUMBER_TEXT = "Dokument wydania";
	private final static String DOC_NUMBER_NUMBER_TEXT = "nr";
	private final static String ISSUE_DATE_TEXT = "Data wystawienia:";
	private final static String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";
	private final static String DELIVERY_ADDRESS_TEXT = "Adres dostawy:";
	private final static String REMARKS_TEXT = "Uwagi:";
	private final static String WYDAL_TEXT = "Wyda\u0142";
	private final static String ODEBRAL_TEXT = "Odebra\u0142";
	private final static String INVOICE_NUM_TEXT = "Nr faktury:";
	private final static String ODBIORCA_TEXT = "Odbiorca:";

	private final static String DETAIL_LP_TEXT = "Lp.";
	private final static String CATALOG_INDEX_TEXT = "Indeks katalogowy";
	private final static String TRADE_INDEX_TEXT = "Indeks handlowy";
	private final static String DETAIL_INDEKS_TEXT = "Indeks";
	private final static String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub us\u0142ugi";
	private final static String DETAIL_CN_CODE_TEXT = "Kod\nCN";
	private final static String DETAIL_SWWKU_TEXT = "Kod\nSWWKU";
	private final static String DETAIL_QUANTITY_TEXT = "Ilo\u015b\u0107";
	private final static String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
	private final static String DETAIL_VAT_TEXT = "St\n%";
	private final static String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
	private final static String DETAIL_WORTH_NET_TEXT = "Warto\u015b\u0107\nnetto";
	private final static String DETAIL_GROSS_PRICE_TEXT = "Cena\nbrutto";
	private final static String DETAIL_WORTH_GROSS_TEXT = "Warto\u015b\u0107\nbrutto";
	private final static String DETAIL_BARCODE_TEXT = "Kod\n kreskowy";

	/**
	 * Holds the same options object as the constructor argument, cast to the warehouse-document
	 * type so its print switches can be read.
	 */
	private final PrintOptionsWarehouseDoc mPrintOptions;
	/**
	 * Set by init and read by every later layout step; null until create runs.
	 */
	private Document mDocument;
	/**
	 * Position number printed in the first table column; it starts at 1 and rises by one after
	 * each detail. init does not reset it, so a second create on the same instance continues the
	 * numbering.
	 */
	private int mLp = 1;
	/**
	 * Sum of the rounded per-detail quantities, as printed in each row, which the summary prints.
	 * Like mLp, it is not reset by init.
	 */
	private BigDecimal mTotalQuantity;
	/**
	 * Number of decimal places used when rounding both the per-detail and the total quantities. It
	 * stays at the int default 0 if reading the parameter fails.
	 */
	private int poPrzecinku;

	/**
	 * Warehouse document print with signature fields
	 * 
	 * @param printOptions
	 */
	public WarehouseDocumentPrint59sign(PrintOptionsBase printOptions)
	{
		super(printOptions);
		// The cast throws ClassCastException when the caller passes any other options type, so
		// this print only accepts warehouse-document options.
		mPrintOptions = (PrintOptionsWarehouseDoc) printOptions;
		// The total starts at zero and grows in printOneDetail as each detail's displayed quantity
		// is added.
		mTotalQuantity = new BigDecimal("0.0");

		try
		{
			// A failure here is passed to the exception handler rather than thrown, so
			// construction still succeeds and quantities are rounded to 0 places.
			this.poPrzecinku = ParameterManager.getInteger( ParameterType.QuantityDecPlaces );
		}
		catch ( Exception e )
		{
			ExceptionHandler.handleException( e );
		}
	}

	/**
	 * Methode creates warehouse document print
	 * 
	 * @param documentId
	 * @throws Exception
	 */
	@Override
	public void create(Integer documentId) throws Exception
	{
		// Loads the document and sets the print metadata; all create* steps below depend on
		// mDocument being set here.
		init(documentId);
		Validate.notNull(mDocument);

		// Density 2 is set on the whole print before any section is added; the table sections
		// later override it with 3.
		setFontDensity(2);
		
		// The sections are printed in the order they are added, and createPrintSummary reads the
		// quantity total that createPrintBody builds, so this order must be kept.
		createPageHeader();
		createPrintHeader();
		createPrintBody();
		createPrintSummary();
		createPrintSummary1();
	}

	/**
	 * Methode inits data
	 * 
	 * @param documentId
	 * @throws Exception
	 */
	private void init(Integer documentId) throws Exception
	{
		mDocumentId = documentId;

		// The document is read in the trade-document context; Validate.notNull stops the print
		// when no document has that id.
		mDocument = Document.find(mDocumentId, DocumentContextType.TradeDocument);
		Validate.notNull(mDocument);
		
		// The metadata gets an empty contractor name when the document has no customer, instead of
		// failing on a null customer.
		String contractorName = mDocument.getCustomer() != null ? mDocument.getCustomer().getName() : "";
		
		setMetaData(mDocument.getNumber(),contractorName);
	}

	/**
	 * Methode is creating page header
	 * 
	 * @throws Exception
	 */
	private void createPageHeader() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 1);
		addSection(printSection);

		// The company header goes first, then the issue date and then the title, so the date
		// appears above the document number.
		createCompanyPageHeader(printSection, 3, false);

		createIssueDate(printSection);
		createTitle(printSection);
	}

	/**
	 * Methode is creating title
	 * 
	 * @param printSection
	 * @throws Exception
	 */
	private void createTitle(PrintSection printSection) throws Exception
	{
		PrintRow eDocumentTypeRow = printSection.createRow();
		TextField.Builder eDocumentTypeTextField = new TextField.Builder(eDocumentTypeRow);
		// Both title lines use the same alignment and font options; the second joins the number
		// label and the document number with a space.
		eDocumentTypeTextField.value(DOC_NUMBER_TEXT).widthChar(-1).alignText(2)
				.addFontOption(1)
				.addFontOption(8);

		eDocumentTypeRow.add(eDocumentTypeTextField.build());

		PrintRow eDocumentNumberRow = printSection.createRow();
		TextField.Builder eDocumentNumberTextField = new TextField.Builder(eDocumentNumberRow);
		eDocumentNumberTextField.value(DOC_NUMBER_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(-1).alignText(2)
				.addFontOption(1)
				.addFontOption(8);

		eDocumentNumberRow.add(eDocumentNumberTextField.build());
		
		printSection.createEmptyRow();
		
		PrintRow contractorRow = printSection.createRow();
		// Recipient and address rows, and all their wrapped continuation rows, are marked to print
		// only on the first page.
		contractorRow.setPrintOnlyOnFirstPage(true);
		Customer customer = Customer.find(mDocument.getCustomerId());
		DocumentType documentType = DocumentType.getType(mDocument.getType());

		// The recipient block is skipped only for an Mw document that has no customer. Any other
		// type without a customer still prints the labels, with an empty name and address.
		if (customer != null || !documentType.equals(DocumentType.Mw)) {
			String customerName = "";
			if (customer != null)
				customerName = customer.getFullName().replace("\r\n", " ");

			TextField.Builder eTxtContractor = new TextField.Builder(contractorRow);
			eTxtContractor.value( ODBIORCA_TEXT )
					.widthChar( 13 )
					.alignText( 0 )
					.addFontOption( 1 )
					.addFontOption( 2 );
			contractorRow.add( eTxtContractor.build() );

			TextField.Builder eValContractor = new TextField.Builder(contractorRow);

			List<String> contractorValueRows = new ArrayList<String>();
			// The name is wrapped into rows of at most 46 characters. The first row goes into the
			// labelled row at character 13, and each further row goes into a new row at the same
			// position, so wrapped text lines up under the value rather than the label.
			textToRows( contractorValueRows, customerName, 46, 0 );
			for ( int i = 0; i < contractorValueRows.size(); i++ )
			{
				if ( i > 0 )
				{
					contractorRow = printSection.createRow();
					contractorRow.setPrintOnlyOnFirstPage(true);
				}
				// The same builder is reused for each wrapped row, with only its value changed
				// before each build.
				eValContractor.value( contractorValueRows.get( i ) )
						.widthChar(-1)
						.xPosChar( 13 )
						.alignText( 0 );
				contractorRow.add( eValContractor.build() );
			}

			// Example: postal code "00-950", city "Warszawa", street "Prosta 12 " and locum "4"
			// give "00-950 Warszawa, Prosta 12/4". With street "Rynek" the street does not end in
			// a digit, so the result is "…, Rynek 4". A null locum leaves the street followed by a
			// single space.
			contractorRow = printSection.createRow();
			contractorRow.setPrintOnlyOnFirstPage(true);

			// a street ending with a digit is joined with the locum number by "/"
			String address = customer != null ? customer.getPostalCode() + " " + customer.getCity() + ", " + (customer.getStreet().trim().matches(".*\\d$") && customer.getLocumNumber() != null && !customer.getLocumNumber().isEmpty() ? customer.getStreet().trim() : customer.getStreet()) + (customer.getStreet().trim().matches(".*\\d$") && customer.getLocumNumber() != null && !customer.getLocumNumber().isEmpty() ? "/" : " " ) + (customer.getLocumNumber() != null ? customer.getLocumNumber() : "") : "";
			TextField.Builder eTxtAddress = new TextField.Builder(contractorRow);
			eTxtAddress.value( ADDRESS_TEXT )
					.widthChar( 13 )
					.alignText( 0 )
					.addFontOption( 1 )
					.addFontOption( 2 );
			contractorRow.add( eTxtAddress.build() );

			eValContractor = new TextField.Builder(contractorRow);

			List<String> addressValueRows = new ArrayList<String>();
			textToRows( addressValueRows, address, 46, 0 );
			for ( int i = 0; i < addressValueRows.size(); i++ )
			{
				if ( i > 0 )
				{
					contractorRow = printSection.createRow();
					contractorRow.setPrintOnlyOnFirstPage(true);
				}
				eValContractor.value( addressValueRows.get( i ) )
						.widthChar(-1)
						.xPosChar( 13 )
						.alignText( 0 );
				contractorRow.add( eValContractor.build() );
			}
		}
		
		
		// This row is created whether or not a delivery address exists; with no delivery address
		// id it stays without fields.
		contractorRow = printSection.createRow();
		contractorRow.setPrintOnlyOnFirstPage(true);

		Integer deliveryAddressId = mDocument.getDeliveryAddressId();

		if( deliveryAddressId != null)
		{
			DeliveryAddress deliveryAddress = DeliveryAddress.find( deliveryAddressId );

			// A null delivery street becomes an empty string, which never ends with a digit. The
			// address then joins an empty street and the locum with a space, following the same
			// digit and "/" rule as the customer address.
			String street = deliveryAddress.getStreet() == null ? "" : deliveryAddress.getStreet();
			String deliveryAddressText = deliveryAddress.getPostalCode() + " " + deliveryAddress.getCity() + ", " + (street.trim().matches(".*\\d$") && deliveryAddress.getLocumNumber() != null && !deliveryAddress.getLocumNumber().isEmpty() ? street.trim() : street) + (street.trim().matches(".*\\d$") && deliveryAddress.getLocumNumber() != null && !deliveryAddress.getLocumNumber().isEmpty() ? "/" : " " ) + (deliveryAddress.getLocumNumber() != null ? deliveryAddress.getLocumNumber() : "");
			TextField.Builder deliveryAddressTxtOrdLoc = new TextField.Builder( contractorRow );
			deliveryAddressTxtOrdLoc.value( DELIVERY_ADDRESS_TEXT )
					.widthChar( 13 )
					.alignText( 0 )
					.addFontOption( 1 )
					.addFontOption( 2 );
			contractorRow.add( deliveryAddressTxtOrdLoc.build() );

			TextField.Builder eValDeliveryAddress = new TextField.Builder( contractorRow );
			List<String> deliveryAddressValueRows = new ArrayList<String>();
			textToRows( deliveryAddressValueRows, deliveryAddressText, 46, 0 );
			for ( int i = 0; i < deliveryAddressValueRows.size(); i++ )
			{
				if ( i > 0 )
				{
					contractorRow = printSection.createRow();
					contractorRow.setPrintOnlyOnFirstPage(true);
				}
				eValDeliveryAddress.value( deliveryAddressValueRows.get( i ) )
						.widthChar( -1 )
						.xPosChar( 13 )
						.alignText( 0 );
				contractorRow.add( eValDeliveryAddress.build() );
			}
		}

		// The source document number is printed only when it is non-empty. Its continuation rows
		// are not restricted to the first page, unlike the recipient rows.
		if( mDocument.getSourceDocNumber() != null && mDocument.getSourceDocNumber().length() > 0)
		{
			PrintRow rowInvoiceNumberText = printSection.createRow();

			TextField.Builder eTxtInvoiceNumberText = new TextField.Builder(rowInvoiceNumberText);
			eTxtInvoiceNumberText.value(INVOICE_NUM_TEXT).widthChar(13).alignText(0)
					.addFontOption(1)
					.addFontOption(2);

			rowInvoiceNumberText.add(eTxtInvoiceNumberText.build());

			String sourceDocNumber = mDocument.getSourceDocNumber() != null ? mDocument.getSourceDocNumber() : "";

			TextField.Builder eTxtInvoiceNumberValue = new TextField.Builder(
					rowInvoiceNumberText);

			List<String> invoiceNumValueRows = new ArrayList<String>();
			textToRows(invoiceNumValueRows, sourceDocNumber, 46, 0);
			for (int i = 0; i < invoiceNumValueRows.size(); i++)
			{
				if (i > 0)
				{
					rowInvoiceNumberText = printSection.createRow();
				}
				eTxtInvoiceNumberValue.value(invoiceNumValueRows.get(i))
						.widthChar(-1).xPosChar(13).alignText(0);
				rowInvoiceNumberText.add(eTxtInvoiceNumberValue.build());
			}
		}

		// Document remarks need both the print option and non-empty text, and they wrap at 46
		// characters like the other header values.
		if (mPrintOptions.isDocumentRemarks() && (mDocument.getRemarks()!=null && mDocument.getRemarks().length()>0))
		{
			PrintRow RemarksRow = printSection.createRow();
			RemarksRow.setPrintOnlyOnFirstPage(true);
			RemarksRow.setFontDensity(2);

			TextField.Builder eTxtRemarks = new TextField.Builder(RemarksRow);
			eTxtRemarks.value( REMARKS_TEXT ).widthChar( 13 ).alignText( 0 ).addFontOption( 1 )
					.addFontOption( 2 );
			RemarksRow.add( eTxtRemarks.build() );

			TextField.Builder eValRemarks = new TextField.Builder( RemarksRow );

			List<String> remarksRows = new ArrayList<String>();
			textToRows( remarksRows, mDocument.getRemarks(), 46, 0 );
			for ( int i = 0; i < remarksRows.size(); i++ )
			{
				if ( i > 0 )
				{
					RemarksRow = printSection.createRow();
					RemarksRow.setPrintOnlyOnFirstPage(true);
				}
				eValRemarks.value( remarksRows.get( i ) ).widthChar( -1 ).xPosChar( 13 ).alignText( 0 );
				RemarksRow.add( eValRemarks.build() );
			}
		}


		// The warehouse line is added only for Wz documents. The label takes 27 characters and the
		// warehouse name wraps at 32 characters starting at character 27.
		if(mDocument.getType() == DocumentType.Wz.getValue())
		{
			Warehouse warehouse = null;

			// Without a warehouse id, or when no warehouse is found, only the label is printed.
			if ( mDocument.getWarehouseId() != null )
				warehouse = Warehouse.find( mDocument.getWarehouseId() );

			PrintRow documentTypeRow = printSection.createRow();
			documentTypeRow.setFontDensity(2);

			TextField.Builder eDocumentTypeNameValue = new TextField.Builder(documentTypeRow);
			eDocumentTypeNameValue.value(WAREHOUSE_TEXT).widthChar(27).alignText( 0 )
					.addFontOption( 1 )
					.addFontOption( 2 );

			documentTypeRow.add(eDocumentTypeNameValue.build());

			if(warehouse != null)
			{
				TextField.Builder eDocumentTypeShortValue = new TextField.Builder(documentTypeRow);

				List<String> documentTypeValueRows = new ArrayList<String>();
				textToRows(documentTypeValueRows, warehouse.getName(), 32, 0);

				for (int i = 0; i < documentTypeValueRows.size(); i++)
				{
					if (i > 0)
					{
						documentTypeRow = printSection.createRow();
					}
					eDocumentTypeShortValue.value(documentTypeValueRows.get(i)).widthChar(-1).xPosChar(27)
							.alignText(0);
					documentTypeRow.add(eDocumentTypeShortValue.build());
				}
			}
		}
	}

	/**
	 * Methode is creating issue date row
	 * 
	 * @param printSection
	 * @throws Exception
	 */
	private void createIssueDate(PrintSection printSection) throws Exception
	{
		PrintRow documentIssueDateRow = printSection.createRow();
		documentIssueDateRow.setFontDensity(2);
		documentIssueDateRow.addFontOption( 1 );

		// The date text is the label, a space and the converted issue date, placed in a row that
		// already carries density 2 and font option 1.
		String issueDateStr = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
		
		TextField.Builder eDocumentIssueDate = new TextField.Builder(
				documentIssueDateRow);
		eDocumentIssueDate.value(issueDateStr).widthChar(-1)
				.alignText(4);
		
		documentIssueDateRow.add(eDocumentIssueDate.build());
		// The empty row separates the date from the title lines added next by createTitle.
		printSection.createEmptyRow();
	}

	/**
	 * Methode is creating print header
	 * 
	 * @throws Exception
	 */
	private void createPrintHeader() throws Exception
	{
		// The headings section is kept together, so the dashed lines and heading rows are not
		// split across pages.
		PrintSection printSection = new PrintSection(this, 3);
		printSection.setKeepTogether(true);
		printSection.setFontDensity(3);
		addSection(printSection);

		createDetailsHeader(printSection);
	}

	/**
	 * Methode is creating details header
	 * 
	 * @param printSection
	 * @throws Exception
	 */
	private void createDetailsHeader(PrintSection printSection)
			throws Exception
	{
		PrintRow horizontalLineRow1 = printSection.createRow();
		HorizontalLine.Builder eFullHorizontalLine = new HorizontalLine.Builder(horizontalLineRow1);
		eFullHorizontalLine.value("-").widthChar(-1 );
		horizontalLineRow1.add(eFullHorizontalLine.build());

		String itemIndex = DETAIL_INDEKS_TEXT;

		// The index heading follows the same print mode as the detail index values. In any other
		// mode it keeps the generic label, and the detail rows then leave the index cell empty.
		switch (mPrintOptions.getIndexPrintMode())
		{
		case KPrintCatalogueIndex:
			itemIndex = CATALOG_INDEX_TEXT;
			break;
		case KPrintTradeIndex:
			itemIndex = TRADE_INDEX_TEXT;
			break;
		}

		// These widths must match the widths passed in printOneDetail for the same columns. For
		// example, the first heading row is 3 + 17 + 57 = 77 characters wide, matching a detail's
		// first row.
		int lpSize = 3;
		int indexSize = 17;
		int productNameSize = 57;
		int cnCodeSize = 14;
		int swwkuSize = 14;
		int quantitySize = 8;
		int measureUnitSize = 7;
		int barcodeSize = 20;
		int vatSize = 2;
		int netPriceSize = 9;
		int worthNetSize = 11;
		int grossPriceSize = 10;
		int worthGrossSize = 11;

		// Each label is split at "\n" into two lines, so "Cena\nnetto" gives one line for each
		// pass of the loop below. The loop reads index 1 of every array, including labels without
		// a break such as the quantity label, so it relies on splitRows returning two entries.
		String[] lpTexts = splitRows(DETAIL_LP_TEXT, "\n", 2);
		String[] indexTexts = splitRows(itemIndex, "\n", 2);
		String[] productNameTexts = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n",
				2);
		String[] cnCodeTexts = splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
		String[] swwkuTexts = splitRows(DETAIL_SWWKU_TEXT, "\n", 2);
		String[] quantityTexts = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
		String[] measureUnitTexts = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n",
				2);
		String[] vatTexts = splitRows(DETAIL_VAT_TEXT, "\n", 2);
		String[] netPriceTexts = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
		String[] worthNetTexts = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
		String[] grossPriceTexts = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 2);
		String[] worthGrossTexts = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);
		String[] barcodeTexts = splitRows(DETAIL_BARCODE_TEXT, "\n", 2);

		PrintRow headerRow1 = printSection.createRow();
		// Only the first line of the Lp, index and product-name labels is printed, in a single
		// heading row.
		addTableColum(headerRow1, lpTexts[0], lpSize, 0);
		addTableColum(headerRow1, indexTexts[0], indexSize, 2, "|");
		addTableColum(headerRow1, productNameTexts[0], productNameSize,
				2, "|");

		// Two heading rows are built, one for each line of the split labels, and each row applies
		// the same option checks.
		for (int i = 0; i < 2; i++)
		{
			PrintRow headerRow2 = printSection.createRow();

			// When the CN code is enabled it takes the column and the SWWKU code is not printed,
			// even if that option is also enabled. printOneDetail applies the same precedence.
			if (mPrintOptions.isPrintCNCode())
			{
				addTableColum(headerRow2, cnCodeTexts[i], cnCodeSize,
						2);
			} else
			{
				if (mPrintOptions.isPrintPKWiU())
				{
					addTableColum(headerRow2, swwkuTexts[i], swwkuSize,
							2);
				}
			}
			addTableColum(headerRow2, quantityTexts[i], quantitySize,
					2, "|");
			addTableColum(headerRow2, measureUnitTexts[i], measureUnitSize,
					2, "|");
			// The five price columns appear together or not at all, controlled by the single price
			// option, as in the detail rows and the summary.
			if( mPrintOptions.isPrintPrice())
			{
				addTableColum(headerRow2, vatTexts[i], vatSize,
						2, "|");
				addTableColum(headerRow2, netPriceTexts[i], netPriceSize,
						2, "|");
				addTableColum(headerRow2, worthNetTexts[i], worthNetSize,
						2, "|");
				addTableColum(headerRow2, grossPriceTexts[i], grossPriceSize,
						2, "|");
				addTableColum(headerRow2, worthGrossTexts[i], worthGrossSize,
						2, "|");
			}
			if (mPrintOptions.isPrintBarcode())
				addTableColum(headerRow2, barcodeTexts[i], barcodeSize,
						2, "|");
		}

		PrintRow horizontalLineRow2 = printSection.createRow();
		HorizontalLine.Builder eFullHorizontalLine2 = new HorizontalLine.Builder(horizontalLineRow2);
		eFullHorizontalLine2.value("-").widthChar(-1 );
		horizontalLineRow2.add(eFullHorizontalLine2.build());
	}

	/**
	 * Methode is creating print body
	 * 
	 * @throws Exception
	 */
	private void createPrintBody() throws Exception
	{
		PrintSection printSection = new PrintSection(this,
				4);
		// The body section is flagged to print its header on each new page and uses density 3,
		// like the headings section.
		printSection.setPrintHeaderOnNewPage(true);
		printSection.setFontDensity(3);
		addSection(printSection);

		createDetailPositions(printSection);
	}

	/**
	 * Methode create details positions part
	 * 
	 * @param printSection
	 * @throws Exception
	 */
	private void createDetailPositions(PrintSection printSection)
			throws Exception
	{
		List<DocumentDetail> documentDetails = mDocument
				.getDocumentDetailsList();

		for (DocumentDetail documentDetail : documentDetails)
		{
			// Each detail's product is reached through its product-warehouse link, and the details
			// are printed in list order, which sets their numbering.
			Product product = documentDetail.getProductWarehouse().getProduct();
			printOneDetail(printSection, documentDetail, product);
		}
	}

	/**
	 * Methode create one details position
	 * 
	 * @param printSection
	 * @param documentDetail
	 * @param product
	 * @throws Exception
	 */
	private void printOneDetail(PrintSection printSection,
			DocumentDetail documentDetail, Product product) throws Exception
	{
		// The printed name is the full name, optionally followed by a space and the second name
		// when that option is set and the second name is non-empty.
		String name = product.getFullNameWithParameterCheck();

		if (mPrintOptions.isPrintProductName2())
		{
			if (product.getName2() != null && product.getName2().length() > 0)
				name = name + " " + product.getName2();
		}


		List<String> nameRows = new ArrayList<String>();
		// The name is wrapped into rows of at most 57 characters, the width of the name column.
		textToRows(nameRows, name, 57, 0);

		String index = "";

		switch (mPrintOptions.getIndexPrintMode())
		{
			case KPrintCatalogueIndex:
				// Index values are cut to 17 characters to fit the index column. In any other
				// print mode the index stays empty.
				index = substring(product.getCatalogIndex(), 0, 17);
				break;
			case KPrintTradeIndex:
				index = substring(product.getTradeIndex(), 0, 17);
				break;
		}

		// Detail remarks have their line breaks turned into spaces and are wrapped into the same
		// row list after the name, so they print under the name in the name column.
		if(mPrintOptions.isPrintDetailRemarks() && (documentDetail.getRemarks()!=null && documentDetail.getRemarks().length()>0))
		{
			String remarks = documentDetail.getRemarks().replace("\r\n", " ").replace("\n", " ");
			textToRows(nameRows, remarks, 57, 0);
		}


		// The quantity is divided by the conversion rate with 34-digit precision before rounding.
		// For example, a quantity of 10 with rate 4 gives 2.5, which is then rounded to the
		// configured number of decimal places.
		String quantity = DocumentMath.roundToText( documentDetail.getQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128), poPrzecinku);
		quantity = Conversion.trimTrailingZeros(quantity);
		
		// The total adds the rounded and trimmed text of each row, so the summary equals the sum
		// of the printed quantities rather than the sum of the raw quotients.
		mTotalQuantity = mTotalQuantity.add(new BigDecimal(quantity, MathContext.DECIMAL64));
		
		// The unit name is looked up by the detail's unit id for each detail, with no caching in
		// this class.
		String measureUnit = MeasureUnit.find(documentDetail.getUnitId())
				.getName();

		PrintRow positionRow1 = printSection.createRow();
		// The first row carries the position number, the index and the first name row. Each
		// further wrapped row below leaves the first two cells blank so the text stays in the name
		// column.
		addTableColum(positionRow1, String.valueOf(mLp), 3, 4);
		addTableColum(positionRow1, index, 17, 0, " ");
		addTableColum(positionRow1, nameRows.get(0), 57, 0, " ");

		// Each further name or remark row gets blank Lp and index cells.
		if( nameRows.size() > 1)
		{
			for (int i = 1; i < nameRows.size(); i++)
			{
				PrintRow positionRow2 = printSection.createRow();
				addTableColum(positionRow2, "", 3, 4);
				addTableColum(positionRow2, "", 17, 0, " ");
				addTableColum(positionRow2, nameRows.get(i), 57, 0, " ");
			}
		}

		// The second row holds the code, quantity, unit, price and barcode columns, each added
		// only under the same options as its heading.
		PrintRow positionRow2 = printSection.createRow();
		{
			if (mPrintOptions.isPrintCNCode())
			{
				addTableColum(positionRow2, product.getCN_Code(), 14,
						4);
			} else
			{
				if (mPrintOptions.isPrintPKWiU())
				{
					addTableColum(positionRow2, product.getSWWKU(), 14,
							4);
				}
			}
			addTableColum(positionRow2, quantity, 8, 4, " ");
			addTableColum(positionRow2, measureUnit, 7, 0, " ");

			if(mPrintOptions.isPrintPrice())
			{
				// The tax code is placed in a column 2 characters wide. The net and gross prices
				// and worths come from the detail's all-discounts values, formatted with the "C"
				// pattern.
				addTableColum(positionRow2, documentDetail.getTaxCode(), 2, 4, " ");
				addTableColum(positionRow2,
						ValueFormatter.getStringValue(
								documentDetail.getNetPriceAllDiscounts(), "C"),
						9, 4, " ");
				addTableColum(positionRow2,
						ValueFormatter.getStringValue(
								documentDetail.getWorthNetAllDiscounts(), "C"),
						11, 4, " ");
				addTableColum(positionRow2,
						ValueFormatter.getStringValue(
								documentDetail.getGrossPriceAllDiscounts(), "C"),
						10, 4, " ");
				addTableColum(positionRow2,
						ValueFormatter.getStringValue(
								documentDetail.getWorthGrossAllDiscounts(), "C"),
						11, 4, " ");
			}

			if (mPrintOptions.isPrintBarcode())
			{
				// Only the first entry of a ";"-separated barcode list is printed, trimmed. For
				// example, "A1; B2" prints "A1".
				String barcode = product.getBarCode().split(";")[0].trim();
				addTableColum(positionRow2, barcode, 20, 4, " ");
			}
        }
		
		// The position number is raised only after all rows of this detail are added, so every row
		// of one detail belongs to the same number.
		mLp++;
	}

	/**
	 * Methode is creating print summary
	 * 
	 * @throws Exception
	 */
	private void createPrintSummary() throws Exception
	{
		PrintSection printSection = new PrintSection(this,
				5);
		// The totals and signature block is kept together so the signature lines are not separated
		// from the totals.
		printSection.setKeepTogether(true);
		addSection(printSection);

		createSummary(printSection);
	}

	/**
	 * Adds the company footer in its own section. This section is not marked keep-together, unlike
	 * the summary.
	 */
	private void createPrintSummary1() throws Exception
	{
		PrintSection printSection = new PrintSection(this,
				5);
		addSection(printSection);

		createCompanyPrintFooter(printSection, 3, false);
		// The helper is called twice, adding its empty lines at the end of the print after the
		// footer.
		addTwoEmptyLineToEnd(printSection);
		addTwoEmptyLineToEnd(printSection);
	}

	/**
	 * Methode is creating summary
	 * 
	 * @param printSection
	 * @throws Exception
	 */
	private void createSummary(PrintSection printSection) throws Exception
	{
		PrintRow horizontalLineRow1 = printSection.createRow();
		HorizontalLine.Builder eFullHorizontalLine = new HorizontalLine.Builder(horizontalLineRow1);
		eFullHorizontalLine.value("-").widthChar(-1 );
		horizontalLineRow1.add(eFullHorizontalLine.build());

		// The accumulated total is rounded and trimmed the same way as each detail quantity.
		String totalQuantity = DocumentMath.roundToText( mTotalQuantity, poPrzecinku);
		totalQuantity = Conversion.trimTrailingZeros(totalQuantity);
		
		PrintRow summaryRow1 = printSection.createRow();

		summaryRow1.setFontOptions(1);
		// With prices the row holds the total quantity, the document's net worth and its gross
		// worth, separated by empty cells. Without prices it holds only the total quantity in a
		// 23-character column.
		if(mPrintOptions.isPrintPrice())
		{
			addTableColum(summaryRow1, totalQuantity, 17, 4);
			addTableColum(summaryRow1, "", 11, 4);
			addTableColum(summaryRow1, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 14, 4);
			addTableColum(summaryRow1, "", 3, 4);
			addTableColum(summaryRow1, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 14, 4);
		}
		else
		{
			addTableColum(summaryRow1, totalQuantity, 23, 4);
		}



		PrintRow horizontalLineRow2 = printSection.createRow();
		// The closing dashed line is built again from the builder created for the opening line.
		horizontalLineRow2.add(eFullHorizontalLine.build());

		printSection.createEmptyRow();
		printSection.createEmptyRow();

		// Each dotted line is followed by a row holding its label. The columns are 30 and 29
		// characters wide, and two empty rows separate the two pairs.
		PrintRow signatureRow1 = printSection.createRow();
		addTableColum(signatureRow1, ".........................", 30, 2);
		addTableColum(signatureRow1, ".........................", 29, 2);
		
		PrintRow signatureRow2 = printSection.createRow();
		signatureRow2.setFontOptions(2);
		addTableColum(signatureRow2, WYSTAWIL_TEXT, 30, 2);
		addTableColum(signatureRow2, ZATW_TEXT, 29, 2);
		
		printSection.createEmptyRow();
		printSection.createEmptyRow();
		
		PrintRow signatureRow3 = printSection.createRow();
		addTableColum(signatureRow3, ".........................", 30, 2);
		addTableColum(signatureRow3, ".........................", 29, 2);
		
		PrintRow signatureRow4 = printSection.createRow();
		signatureRow4.setFontOptions(2);
		addTableColum(signatureRow4, WYDAL_TEXT, 30, 2);
		addTableColum(signatureRow4, ODEBRAL_TEXT, 29, 2);
	}

}
