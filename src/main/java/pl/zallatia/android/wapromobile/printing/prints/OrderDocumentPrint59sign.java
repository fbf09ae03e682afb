/*
 * Turns one stored order document into a printable layout. init loads the document by id and
 * settles whether it is a recipient order. create then adds print sections in a fixed order: page
 * header, table header, detail rows, totals, remarks, signatures and company footer. Each section
 * fills rows through PrintBase helpers, and every builder reads the mDocument and
 * mIsOrderForRecipient that init set, so init must run first. Flags in mPrintOptions pick the
 * optional index, CN or PKWiU, and price columns, and the header and detail rows apply the same
 * widths for each of them.
 */
package pl.zallatia.android.wapromobile.printing.prints;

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
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Only create is public. Every other method adds one section or fills one part of a section with
 * rows.
 */
public class OrderDocumentPrint59sign extends PrintBase {

    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String SOURCE_DOC_TEXT = "Numer zamówienia kontrahenta:";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
    private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
    private static final String SUPPLIER_TEXT = "Dostawca:";
    private static final String ORDERER_TEXT = "Zamawiający:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String DELIVERY_ADDRESS_TEXT = "Adres dostawy:";

    private static final String NIP_TEXT = "NIP:";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String ORDER_NUMBER_TEXT = "Zamówienie nr";
    private static final String COMPLETION_DATE_TEXT = "Termin realizacji (dostawy):";
    private static final String SUM_WORTH_TEXT = "RAZEM:";

    private static final String STAMP_AND_SIGNATURE_TEXT = "pieczęć i podpisy";

    /**
     * Stays null until init runs. It is cast from the generic Document.find result, so a document
     * of another class fails with ClassCastException there.
     */
    private DocumentOrderBL mDocument;
    /**
     * When true, the layout switches in three ways: the label reads orderer instead of supplier,
     * the customer's source order number is printed, and the price columns gain
     * net-before-discount and discount percent.
     */
    private boolean mIsOrderForRecipient;
    /**
     * Holds the same object the base class receives, narrowed to the order options type so the
     * column flags can be read.
     */
    private final PrintOptionsOrderDoc mPrintOptions;

    public OrderDocumentPrint59sign(final PrintOptionsBase pPrintOptions) {

        super(pPrintOptions);
        // Any options object that is not a PrintOptionsOrderDoc fails here with
        // ClassCastException.
        mPrintOptions = (PrintOptionsOrderDoc) pPrintOptions;
    }

    /**
     * The order of calls is the order the sections are added, and that order sets their order on
     * the page. createPageFooter adds no section.
     */
    @Override
    public void create(final Integer pDocumentId) throws Exception {

        init(pDocumentId);
        setFontDensity(2);

        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
        createPageFooter();
    }

    private void init(final Integer pDocumentId) throws Exception {

        // mDocumentId is a base-class field; the id is unboxed on the next line, so a null id
        // throws NullPointerException.
        mDocumentId = pDocumentId;
        mDocument = (DocumentOrderBL) Document.find(mDocumentId.intValue(), DocumentContextType.OrderDocument);
        // The result is checked before getNumber and getCustomer are called on it for the
        // metadata.
        Validate.notNull(mDocument);

        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        // The document's type code is mapped through DocumentType; only ZamowienieOdb counts as a
        // recipient order.
        mIsOrderForRecipient = DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieOdb;
    }

    private void createPageHeader() throws Exception {

        final PrintSection section = new PrintSection(OrderDocumentPrint59sign.this, 1);
        section.setKeepTogether(true);
        addSection(section);
        // The company header is added first, so the issue date, order number and counterparty
        // block follow it in the same kept-together section.
        createCompanyPageHeader(section, 3, false);
        createIssueDate(section);
        createOrderNumber(section);
        createOrdererSupplier(section);
    }

    private void createPrintHeader() throws Exception {

        final PrintSection section = new PrintSection(OrderDocumentPrint59sign.this, 3);
        section.setKeepTogether(true);
        // The header and body sections both use density 3, while create sets density 2 for the
        // rest of the print.
        section.setFontDensity(3);
        addSection(section);
        createDetailsTableHeader(section);
    }

    private void createPrintBody() throws Exception {

        final PrintSection section = new PrintSection(OrderDocumentPrint59sign.this, 4);
        // The header option is requested on the body section, whose rows can run past one page for
        // long orders.
        section.setPrintHeaderOnNewPage(true);
        section.setFontDensity(3);
        addSection(section);
        createDetailsTableRows(section);
    }

    private void createPrintFooter() throws Exception {

        final PrintSection section = new PrintSection(OrderDocumentPrint59sign.this, 5);
        section.setKeepTogether(true);
        addSection(section);
        createDetailsTableSummary(section);
    }

	/**
	 * This section and the next two reuse section number 5, the same number as the totals section.
	 */
	private void createPrintFooter1() throws Exception {

		final PrintSection section = new PrintSection(OrderDocumentPrint59sign.this, 5);
		addSection(section);
		createDocumentRemarks(section);
	}

	private void createPrintFooter2() throws Exception {

		final PrintSection section = new PrintSection(OrderDocumentPrint59sign.this, 5);
		addSection(section);
		createSignatures(section);
	}

	private void createPrintFooter3() throws Exception {

		final PrintSection section = new PrintSection(OrderDocumentPrint59sign.this, 5);
		addSection(section);
		createCompanyPrintFooter(section, 3, false);
        // The helper is called twice, so four blank lines end the print after the company footer,
        // assuming each call adds two.
        addTwoEmptyLineToEnd(section);
        addTwoEmptyLineToEnd(section);
	}


    private void createIssueDate(final PrintSection pSection) throws Exception {

        final PrintRow printRow = pSection.createRow();
        printRow.setFontDensity(2);
        printRow.addFontOption(1);
        // The label and the date formatted by Conversion.DateToStr are joined with one space into
        // a single full-width field (width -1).
        final String value = OrderDocumentPrint59sign.ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
        final TextField.Builder element = new TextField.Builder(printRow);
        element.value(value).widthChar(-1).alignText(4);
        printRow.add(element.build());

        // A blank row separates the date from the order number.
        pSection.createEmptyRow();
    }

    private void createOrderNumber(final PrintSection pSection) throws Exception {

        final PrintRow printRow = pSection.createRow();
        final TextField.Builder element = new TextField.Builder(printRow);
        final String value = OrderDocumentPrint59sign.ORDER_NUMBER_TEXT + " " + mDocument.getNumber();
        // Font options 1 and 8 are added to this element only, unlike the issue date row, which
        // sets options on the whole row.
        element.value(value).widthChar(-1).alignText(2)
                .addFontOption(1).addFontOption(8);
        printRow.add(element.build());

        pSection.createEmptyRow();
    }

    /**
     * The label column is 13 characters wide. Values start at character 13 and are wrapped by
     * textToRows at 46 characters. Every extra wrapped row is marked first-page-only, like the row
     * it continues.
     */
    private void createOrdererSupplier(final PrintSection pSection) throws Exception {

		Customer customer = mDocument.getCustomer();

        PrintRow printRow = pSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);
        final String text = mIsOrderForRecipient ? OrderDocumentPrint59sign.ORDERER_TEXT : OrderDocumentPrint59sign.SUPPLIER_TEXT;
        TextField.Builder textElement = new TextField.Builder(printRow);
        textElement.value(text).widthChar(13).addFontOption(1).addFontOption(2);
        printRow.add(textElement.build());
        
        // CRLF pairs become spaces, so a multi-line full name wraps as one run of text.
        final String supplierorOrdererName = customer.getFullName().replace("\r\n", " ");
        textElement = new TextField.Builder(printRow);
        List<String> supplierOrOrdererNameRows = new ArrayList<String>();
        textToRows(supplierOrOrdererNameRows, supplierorOrdererName, 46, 0);
        // The first chunk lands on the label's row. Each later chunk opens a new row, so a name
        // wrapped into 3 chunks takes 3 rows. The same builder is reused, and each iteration
        // overwrites its value before build.
        for(int i = 0; i < supplierOrOrdererNameRows.size(); i++)
        {
        	if(i > 0)
        	{
		        printRow = pSection.createRow();
		        printRow.setPrintOnlyOnFirstPage(true);
        	}
	        textElement.value(supplierOrOrdererNameRows.get(i)).widthChar(-1).alignText(0).xPosChar(13);
	        printRow.add(textElement.build());
        }
        
		printRow = pSection.createRow();
		printRow.setPrintOnlyOnFirstPage(true);
		textElement = new TextField.Builder(printRow);
		textElement.value(ADDRESS_TEXT).widthChar(13).addFontOption(1)
				.addFontOption(2);
		printRow.add(textElement.build());

		// Null address parts become empty strings so the concatenation below never shows "null".
		String street = (customer.getStreet() == null ? "" : customer.getStreet());
		String locumNumber = (customer.getLocumNumber() == null ? "" : customer.getLocumNumber());
		String postalCode = (customer.getPostalCode() == null ? "" : customer.getPostalCode());
		String city = (customer.getCity() == null ? "" : customer.getCity());

		// A street ending in a digit plus a non-empty locum number is printed as "street/locum".
		// For example, street "Długa 5" with locum "3" gives "00-001 City, Długa 5/3". Street
		// "Polna" with locum "7" does not match the pattern and gives "00-001 City, Polna 7".
		boolean isBuilding =  street.trim().matches("^.*\\d$") && !Objects.equals(locumNumber, "");

		final String customerAddress = postalCode + " " + city + ", " + (isBuilding ? street.trim() : street) + (isBuilding ? "/" : " ") + locumNumber;
		textElement = new TextField.Builder(printRow);
		List<String> customerAddressRows = new ArrayList<String>();
		textToRows(customerAddressRows, customerAddress, 46, 0);
		for (int i = 0; i < customerAddressRows.size(); i++) {
			if (i > 0) {
				printRow = pSection.createRow();
				printRow.setPrintOnlyOnFirstPage(true);
			}
			textElement.value(customerAddressRows.get(i)).widthChar(-1).alignText(0)
					.xPosChar(13);
			printRow.add(textElement.build());
		}

		printRow = pSection.createRow();
		printRow.setPrintOnlyOnFirstPage(true);
		textElement = new TextField.Builder(printRow);
		textElement.value(DELIVERY_ADDRESS_TEXT).widthChar(13).addFontOption(1)
				.addFontOption(2);
		printRow.add(textElement.build());

		// Without a delivery address id, the label row is printed with no value.
		final Integer deliveryAddressId = mDocument.getDeliveryAddressId();
		if (deliveryAddressId != null) {
			DeliveryAddress deliveryAddress = DeliveryAddress.find(deliveryAddressId);
			final String deliveryStreet = Objects.toString(deliveryAddress.getStreet(), "");
			// The same slash rule as the customer address applies. Objects.toString replaces null
			// postal code, city and street with "".
			final String deliveryAddressStr = Objects.toString(deliveryAddress.getPostalCode(), "") + " " + Objects.toString(deliveryAddress.getCity(), "") + ", "
					+ (deliveryStreet.trim().matches("^.*\\d$") && deliveryAddress.getLocumNumber() != null && !deliveryAddress.getLocumNumber().isEmpty() ? deliveryStreet.trim() + "/" + deliveryAddress.getLocumNumber()
					: deliveryStreet + " " + (deliveryAddress.getLocumNumber() == null ? "" : deliveryAddress.getLocumNumber()));
			textElement = new TextField.Builder(printRow);
			List<String> deliveryAddressRows = new ArrayList<String>();
			textToRows(deliveryAddressRows, deliveryAddressStr, 46, 0);
			for (int i = 0; i < deliveryAddressRows.size(); i++) {
				if (i > 0) {
					printRow = pSection.createRow();
					printRow.setPrintOnlyOnFirstPage(true);
				}
				textElement.value(deliveryAddressRows.get(i)).widthChar(-1)
						.alignText(0).xPosChar(13);
				printRow.add(textElement.build());
			}
		}

        printRow = pSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);
        String nipPeselStr;
        String nipPeselValue;
		// Only a tax payer flag of exactly 1 selects NIP; every other value prints the PESEL label
		// and value.
		if (customer.getTaxPayer() == 1) {
			nipPeselValue = customer.getNip();
			nipPeselStr = NIP_TEXT;
		} else {
			nipPeselValue = customer.getPesel();
			nipPeselStr = PESEL_TEXT;
		}
        textElement = new TextField.Builder(printRow);
        textElement.value(nipPeselStr).widthChar(13).addFontOption(1).addFontOption(2);
        printRow.add(textElement.build());
        textElement = new TextField.Builder(printRow);
        // The value field is 25 characters wide and is not wrapped, unlike the name and address.
        textElement.value(nipPeselValue).widthChar(25);
        printRow.add(textElement.build());

        String value;
        // The customer's own order number is shown only on recipient orders. The label takes 30
        // characters, and the value wraps at 29 starting at column 30. These rows are not limited
        // to the first page.
        if (mIsOrderForRecipient) {
            printRow = pSection.createRow();
            textElement = new TextField.Builder(printRow);
            textElement.value(OrderDocumentPrint59sign.SOURCE_DOC_TEXT).widthChar(30).addFontOption(1).addFontOption(2);
            printRow.add(textElement.build());
            // A null source number becomes "" before wrapping.
            value = mDocument.getSourceDocNumber() != null ? mDocument.getSourceDocNumber() : "";
            textElement = new TextField.Builder(printRow);
    		List<String> sourceDocRows = new ArrayList<String>();
    		textToRows(sourceDocRows, value, 29, 0);
    		for (int i = 0; i < sourceDocRows.size(); i++) {
    			if (i > 0) {
    				printRow = pSection.createRow();
    			}
    			textElement.value(sourceDocRows.get(i)).alignText(0).widthChar(-1).xPosChar(30);
    			printRow.add(textElement.build());
    		}

        }
        pSection.createEmptyRow(true);

        // The completion date goes into a DateTimeField rather than a preformatted string, unlike
        // the issue date.
        printRow = pSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);
		final TextField.Builder completionDateLabel = new TextField.Builder(printRow);
		completionDateLabel.value(OrderDocumentPrint59sign.COMPLETION_DATE_TEXT + " ");
		printRow.add(completionDateLabel.build());
		final DateTimeField.Builder completionDateElement = new DateTimeField.Builder(printRow);
		completionDateElement.value(mDocument.getCompletionDate());
		printRow.add(completionDateElement.build());
        }

    /**
     * The table header is a dashed line, then a row with Lp, index and product name, then two rows
     * holding the two lines of each split label, then a closing dashed line. Column widths here
     * must match createDetailRow and createDetailsTableSummary for the columns to line up.
     */
    private void createDetailsTableHeader(final PrintSection pSection) throws Exception {

        PrintRow headerRow = pSection.createRow();
        final HorizontalLine.Builder hrElement
                = new HorizontalLine.Builder(headerRow);
        hrElement.value("-").widthChar(-1);
        headerRow.add(hrElement.build());

        String indexPrintModeText = "";
        boolean hideIndex = false;
		// Trade or catalogue index gets its own 17-character column. Any other mode hides it, and
		// the name column widens from 57 to 75.
		switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                indexPrintModeText = TRADE_INDEX_TEXT;
                break;
            case KPrintCatalogueIndex:
                indexPrintModeText = CATALOG_INDEX_TEXT;
                break;
            default:
            	hideIndex = true;
                break;
        }

        final String[] lpText = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 2);
        final String[] indexText = splitRows(indexPrintModeText, "\n", 2);
        final String[] artName = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        final String[] cnText = splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
        final String[] pkwiuText = splitRows(DETAIL_PKWIU_TEXT, "\n", 2);
        final String[] quantityText = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        final String[] unitText = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        final String[] netPriceText = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        final String[] discontPriceText = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 2);
        final String[] netdiscontPriceText = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 2);
        final String[] netWorthText = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        final String[] grossWorthText = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        headerRow = pSection.createRow();
        addTableColum(headerRow, lpText[0], 3, 0);
        if (!hideIndex)
        	addTableColum(headerRow, indexText[0], 17, 2, "|");
        addTableColum(headerRow, artName[0], hideIndex ? 75 : 57, 2, "|");
        
        // Pass 0 prints the first line of every two-line label and pass 1 the second. For example,
        // "Wartość\nnetto" yields "Wartość" in the first row and "netto" in the second.
        for(int i = 0; i < 2; i++)
        {
	        headerRow = pSection.createRow();
	        // A CN or PKWiU column of width 14 is added before quantity here and added again after
	        // unit below. createDetailRow adds the same two cells, so the header and data stay
	        // aligned.
	        if (mPrintOptions.isPrintCNCode())
	        	addTableColum(headerRow, cnText[i], 14, 2, "|");
	        else if (mPrintOptions.isPrintPKWiU())
	        	addTableColum(headerRow, pkwiuText[i], 14, 2, "|");
        	
	        addTableColum(headerRow, quantityText[i], 10, 2);
	        addTableColum(headerRow, unitText[i], 7, 2, "|");
	
	        //jeżlli drukowanie nr CN jest zaznaczone, to w tabeli nie ma colum PKWiU,
	        //a jesli drukowanie nr CN nie jest zaznaczone a PKWiU tak, to w tabeli nie ma colum CN
	        if (mPrintOptions.isPrintCNCode())
	        	addTableColum(headerRow, cnText[i], mPrintOptions.isPrintPrices() ? 10 : 14, 2, "|");
	        else if (mPrintOptions.isPrintPKWiU())
	        	addTableColum(headerRow, pkwiuText[i], mPrintOptions.isPrintPrices() ? 10 : 14, 2, "|");
	
	        // With prices on, net worth and gross worth are 10 characters wide when a CN or PKWiU
	        // column is present, and 14 otherwise.
	        if (mPrintOptions.isPrintPrices())
	        {
	            // The net-before-discount and discount columns exist only for recipient orders,
	            // matching the cells createDetailRow adds in the same case.
	            if (mIsOrderForRecipient)
		        {
		            addTableColum(headerRow, netPriceText[i], 10, 2, "|");
		            addTableColum(headerRow, discontPriceText[i], 6, 2, "|");
		        }
	            addTableColum(headerRow, netdiscontPriceText[i], 10, 2, "|");
	            addTableColum(headerRow, netWorthText[i], mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10 : 14, 2, "|");
	            addTableColum(headerRow, grossWorthText[i], mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10 : 14, 2, "|");
	        }
        }
        
        headerRow = pSection.createRow();
        final HorizontalLine.Builder hrElement1
                = new HorizontalLine.Builder(headerRow);
        hrElement1.value("-").widthChar(-1);
        headerRow.add(hrElement1.build());
    }

    private void createDetailsTableRows(final PrintSection pSection) throws Exception {

        // Each detail takes one or more rows, in list order. A dashed line closes the body after
        // the last one.
        for (final DocumentDetail detail : mDocument.getDocumentDetailsList())
            createDetailRow(pSection, detail);

        final PrintRow headerRow = pSection.createRow();
        final HorizontalLine.Builder hrElement
                = new HorizontalLine.Builder(headerRow);
        hrElement.value("-").widthChar(-1);
        headerRow.add(hrElement.build());
    }

    /**
     * A detail is printed as a first row with position, optional index and the first name chunk,
     * then continuation rows for the rest of the wrapped name and remarks, then a row with codes,
     * quantity, unit and prices.
     */
    private void createDetailRow(final PrintSection pSection, final DocumentDetail pDetail) throws Exception {

    	// Ilość miejsc po przecinku dla ilość ustawiona w parametrach.
        final Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        String artCode;
        Product product = pDetail.getProductWarehouse().getProduct();

		String indexPrintModeText = "";
		boolean hideIndex = false;
		switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                // The index is cut to 17 characters, the width of its column.
                indexPrintModeText = substring(product.getTradeIndex(), 0, 17);
                break;
            case KPrintCatalogueIndex:
                indexPrintModeText = substring(product.getCatalogIndex(), 0, 17);
                break;
			default:
            	hideIndex = true;
                break;
        }

		final PrintRow printRow = pSection.createRow();

        addTableColum(printRow, pDetail.getDocumentPos().intValue(), 3, 4, "");
        
        if(!hideIndex)
        {
	        artCode = indexPrintModeText;
	        addTableColum(printRow, artCode, 17, 0, " ");
        }

        final String productName;
        // The second name is appended only when the option is on and the product has one.
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
            productName = product.getFullNameWithParameterCheck() + " " + product.getName2();
        else
            productName = product.getFullNameWithParameterCheck();

        List<String> productNameRows = new ArrayList<String>();

        textToRows(productNameRows, productName, hideIndex ? 75 : 57, 0);
		// Remarks are flattened to one line and wrapped into the same list, so they print under
		// the product name in the name column.
		if (mPrintOptions.isPrintDetailRemarks()) {
			String remarks = pDetail.getRemarks();
			if (remarks != null) {
				remarks = remarks.replace("\r\n", " ");
				remarks = remarks.replace("\n", " ");

				textToRows(productNameRows, remarks, hideIndex ? 75 : 57, 0);
			}
		}
        // Row 0 of the wrapped list is printed here, so textToRows must add at least one row even
        // for an empty name.
        addTableColum(printRow, productNameRows.get(0), hideIndex ? 75 : 57, 0, " ");

        if (productNameRows.size() > 1) {
			for (int i = 1; i < productNameRows.size(); i++) {
				PrintRow printRow2 = pSection.createRow();
				// Continuation rows put empty position and index cells first so the text stays in
				// the name column.
				addTableColum(printRow2, "", 3, 4);
				if (!hideIndex)
					addTableColum(printRow2, "", 17, 0, " ");
				addTableColum(printRow2, productNameRows.get(i), hideIndex ? 75 : 57, 0, " ");
			}
		}
                
        final PrintRow printRow2 = pSection.createRow();

        // With the CN option off, this column shows the PKWiU code only when PKWiU printing is
        // on.
        if (mPrintOptions.isPrintCNCode())
        	addTableColum(printRow2, product.getCN_Code(), 14, 4, " ");
        else if (mPrintOptions.isPrintPKWiU())
            addTableColum(printRow2, product.getPKWIU(), 14, 4, " ");

        // Quantity is divided by the conversion rate with DECIMAL128 precision, rounded to the
        // QuantityDecPlaces parameter, then passed through trimTrailingZeros. For example,
        // quantity 12 with rate 4 gives 3. A zero rate makes BigDecimal.divide throw
        // ArithmeticException.
        addTableColum(printRow2, Conversion.trimTrailingZeros(DocumentMath.roundToText(pDetail.getQuantity().divide(pDetail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces.intValue())), 10, 4);
        // The unit name comes from the detail's own unit id, not from the product.
        final MeasureUnit measureUnit = MeasureUnit.find(pDetail.getUnitId());
        addTableColum(printRow2, measureUnit.getName(), 7, 0, " ");

        if (mPrintOptions.isPrintCNCode())
        	addTableColum(printRow2, product.getCN_Code(), mPrintOptions.isPrintPrices() ? 10 : 14, 4, " ");
        else if (mPrintOptions.isPrintPKWiU())
        	addTableColum(printRow2, product.getPKWIU(), mPrintOptions.isPrintPrices() ? 10 : 14, 4, " ");

        if (mPrintOptions.isPrintPrices()) {
            if (mIsOrderForRecipient)
            {
	            addTableColum(printRow2, ValueFormatter.getStringValue(pDetail.getNetPrice(), "C"), 10, 4, " ");
	            // A null discount total prints as zero, so the discount column is never blank on
	            // recipient orders.
	            BigDecimal discount = pDetail.getDiscountTotal();
	            if (discount == null)
	                discount = BigDecimal.ZERO;
	            addTableColum(printRow2, ValueFormatter.getStringValue(discount, "C"), 6, 4, " ");
            }
            // The unit price and worths shown here are the values after all discounts, which the
            // totals row repeats at document level.
            addTableColum(printRow2, ValueFormatter.getStringValue(pDetail.getNetPriceAllDiscounts(), "C"), 10, 4, " ");

            addTableColum(printRow2, ValueFormatter.getStringValue(pDetail.getWorthNetAllDiscounts(), "C"),
            		mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10 : 14,
                    4, " ");
            addTableColum(printRow2, ValueFormatter.getStringValue(pDetail.getWorthGrossAllDiscounts(), "C"),
                    mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10 : 14,
                    4, " ");
        }
    }

    /**
     * Totals are printed only when prices are printed. The label takes 36 characters, followed by
     * net worth and gross worth at width 10 each, the same width the detail rows use when a CN or
     * PKWiU column is present.
     */
    private void createDetailsTableSummary(final PrintSection pSection) throws
            Exception {

        if (mPrintOptions.isPrintPrices()) {
            final PrintRow totalRow = pSection.createRow();
            totalRow.addFontOption(1);
            addTableColum(totalRow, OrderDocumentPrint59sign.SUM_WORTH_TEXT, 36, 4, "");

            addTableColum(totalRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 10, 4, " ");
            addTableColum(totalRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 10 , 4, " ");

            final PrintRow headerRow = pSection.createRow();
            final HorizontalLine.Builder hrElement
                    = new HorizontalLine.Builder(headerRow);
            hrElement.value("-").widthChar(-1);
            headerRow.add(hrElement.build());
        }
    }

    private void createPageFooter() {

    }

    /**
     * Two blank rows leave room above a dotted line. The line and the caption below it are both 34
     * characters wide at character 25, with alignment code 2.
     */
    private void createSignatures(final PrintSection pSection) throws Exception {

        pSection.createEmptyRow();
        pSection.createEmptyRow();

        PrintRow printRow = pSection.createRow();
        TextField.Builder textElement = new TextField.Builder(printRow);
        textElement.value(".........................").widthChar(34).xPosChar(25).alignText(2);
        printRow.add(textElement.build());

        printRow = pSection.createRow();
        textElement = new TextField.Builder(printRow);
        textElement.value(OrderDocumentPrint59sign.STAMP_AND_SIGNATURE_TEXT).widthChar(34).xPosChar(25).alignText(2).addFontOption(2);
        printRow.add(textElement.build());

		pSection.createEmptyRow();
	}

	/**
	 * Remarks print only when the option is on and the document has remarks. Carriage returns are
	 * dropped and the text is split at line feeds, one row per line. String.split discards
	 * trailing empty lines, but blank lines in the middle still give empty rows.
	 */
	private void createDocumentRemarks(final PrintSection pSection) throws Exception {

		if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null) {
			String docRemarks = mDocument.getRemarks();
			docRemarks = docRemarks.replace("\r", "");
			String[] rows = docRemarks.split("\n");
			for (String remarks : rows) {
				final PrintRow remarksRow = pSection.createRow();
				final TextField.Builder remarksCell = new TextField.Builder(remarksRow);
				remarksCell.value(remarks);
				remarksRow.add(remarksCell.build());
			}
		}
	}
}
