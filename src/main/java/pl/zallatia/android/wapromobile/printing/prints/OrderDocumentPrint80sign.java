/*
 * Builds the printout of one order document: loads the order by id, then fills a sequence of print
 * sections with rows of text, date and line fields. create runs init first and then adds the
 * sections in print order: company header, issue date, order number and parties; the item table
 * header; one row group per item; totals; remarks; signatures; company footer and trailing blank
 * lines. Every builder reads the same state set in create and init: the loaded document, whether
 * it is a recipient order, and whether the configured thermal printer is a Compart model. On
 * Compart, column widths shrink so the table fits. The header, item rows and totals compute their
 * column widths separately, so a width change in one must be repeated in the others.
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
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.preferences.PrinterConfigurationPref;

/**
 * One instance prints one document. create must be called before the sections hold anything,
 * because every builder below reads fields that create and init set.
 */
public class OrderDocumentPrint80sign extends PrintBase {
	/**
	 * The constructor argument cast to the order-specific options. These options decide which
	 * columns and optional blocks appear.
	 */
	private final PrintOptionsOrderDoc mPrintOptions;
	/**
	 * Set by init from the document id. It stays null until create runs.
	 */
	private DocumentOrderBL mDocument;
	/**
	 * True when the document type is ZamowienieOdb. It switches the party label to ORDERER_TEXT,
	 * adds the customer's order number row, and adds the list price and discount columns.
	 */
	private boolean mIsOrderForRecipient;
	/**
	 * Set in create from the stored printer model. It selects the narrower Compart layout in every
	 * builder.
	 */
	private boolean _isCompart;

	private static final String ORDER_NUMBER_TEXT = "Zamówienie nr";
	private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
	private static final String ORDERER_TEXT = "Zamawiający:";
	private static final String SUPPLIER_TEXT = "Dostawca:";
	private static final String ADDRESS_TEXT = "Adres:";
	private static final String DELIVERY_ADDRESS_TEXT = "Adres dostawy:";
	private static final String SOURCE_DOC_TEXT = "Numer zamówienia kontrahenta:";
	private static final String COMPLETION_DATE_TEXT = "Termin realizacji (dostawy):";

	private static final String NIP_TEXT = "NIP:";
	private static final String PESEL_TEXT = "PESEL:";
	private static final String STAMP_AND_SIGNATURE_TEXT = "pieczęć i podpisy";

	private static final String DETAIL_ROWINDEX_TEXT = "Lp";
	private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
	private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
	private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
	private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
	private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
	private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
	private static final String DETAIL_QUANTITY_TEXT = "Ilość";
	private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
	private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
	private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
	private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
	private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";

	private static final String SUM_WORTH_TEXT = "RAZEM:";

	public OrderDocumentPrint80sign(PrintOptionsBase printOptions) {
		super(printOptions);
		// The cast throws ClassCastException when options of another type are passed, so this
		// class only accepts order print options.
		mPrintOptions = (PrintOptionsOrderDoc) printOptions;
	}

	@Override
	public void create(Integer documentId) throws Exception {
		// Must come first: each section builder reads mDocument and mIsOrderForRecipient.
		init(documentId);
		PrinterConfigurationPref printerConfigurationPref = new PrinterConfigurationPref(mPrintOptions.getContext(), false);
		// The stored model defaults to UNKNOWN when none is saved, which makes _isCompart false
		// and gives the wider layout.
		_printerThermalModelType = printerConfigurationPref.getValue("PrinterThermalModelType",
				ThermalPrinterModelType.UNKNOWN.getValue());
		printerConfigurationPref.getValue("PrinterThermalModelType", ThermalPrinterModelType.UNKNOWN.getValue());
		_isCompart = _printerThermalModelType == ThermalPrinterModelType.COMPART.getValue();
		// Compart prints with density 1 and other models with 3. The same choice is repeated for
		// the company header and the issue-date row.
		setFontDensity(_isCompart ? 1 : 3);
		// Sections are added in this call order, so this order is the order on paper.
		createPageHeader();
		createPrintHeader();
		createPrintBody();
		createPrintFooter();
		createPrintFooter1();
		createPrintFooter2();
		createPrintFooter3();
		createPageFooter();
	}

	private void init(Integer documentId) throws Exception {
		mDocumentId = documentId;
		// The id is looked up in the order-document context, and the result is cast to the order
		// business type.
		mDocument = (DocumentOrderBL) Document.find(mDocumentId, DocumentContextType.OrderDocument);
		Validate.notNull(mDocument);
		// The document is checked with Validate.notNull before its number and its customer's name
		// become the print metadata.
		setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
		mIsOrderForRecipient = (DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieOdb);
	}

	private void createPageHeader() throws Exception {
		PrintSection section = new PrintSection(this, 1);
		// The header block is kept together rather than split across pages.
		section.setKeepTogether(true);
		addSection(section);
		createCompanyPageHeader(section, _isCompart ? 1 : 3, false);
		createIssueDate(section);
		createOrderNumber(section);
		createOrdererSupplier(section);
	}

	private void createPrintHeader() throws Exception {
		PrintSection section = new PrintSection(this, 3);
		section.setKeepTogether(true);
		addSection(section);
		createDetailsTableHeader(section);
	}

	private void createPrintBody() throws Exception {
		PrintSection section = new PrintSection(this, 4);
		// The body is the only section that asks for the print header on a new page, and the only
		// one not kept together, because item rows may run over several pages.
		section.setPrintHeaderOnNewPage(true);
		addSection(section);
		createDetailsTableRows(section);
	}

	private void createPrintFooter() throws Exception {
		PrintSection section = new PrintSection(this, 5);
		section.setKeepTogether(true);
		addSection(section);
		createDetailsTableSummary(section);
	}

	private void createPrintFooter1() throws Exception {
		PrintSection section = new PrintSection(this, 5);
		// Remarks, signatures and the company footer go in separate sections, and none of them is
		// marked to be kept together.
		addSection(section);
		createDocumentRemarks(section);
	}

	private void createPrintFooter2() throws Exception {
		PrintSection section = new PrintSection(this, 5);
		addSection(section);
		createSignatures(section);
	}

	private void createPrintFooter3() throws Exception {
		PrintSection section = new PrintSection(this, 5);
		addSection(section);
		// Unlike the page header, the company footer always passes 3, whatever the printer model.
		createCompanyPrintFooter(section, 3, false);
		// Adds getCountEndEmptyLine blank lines after the footer. Zero or a negative count adds
		// none.
		for(int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++)
			addEmptyLineToEnd(section);
	}

	private void createIssueDate(PrintSection section) throws Exception {
		PrintRow row = section.createRow();
		row.setFontDensity(_isCompart?1:3);
		row.addFontOption(1);

		String sIssueDate = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());

		TextField.Builder builder = new TextField.Builder(row);
		// On Compart the date is placed with alignment 2 from column 15. Other models use
		// alignment 4 from column 0.
		builder.value(sIssueDate).widthChar(-1)
				.alignText(_isCompart?2:4)
				.xPosChar(_isCompart?15:0);
		row.add(builder.build());
		section.createEmptyRow();
	}

	private void createOrderNumber(PrintSection section) throws Exception {
		PrintRow row = section.createRow();
		TextField.Builder builder = new TextField.Builder(row);
		// Only on Compart, when the label, a space and the number exceed 34 characters, a newline
		// goes after the label so the number prints on its own line. The label is 13 characters,
		// so this happens for a number of 21 or more characters, which gives a total of 35.
		if ((ORDER_NUMBER_TEXT + " " + mDocument.getNumber()).length() > 34 && _isCompart) {
            builder.value(ORDER_NUMBER_TEXT + " \n" + mDocument.getNumber())
                    .widthChar(-1)
                    .alignText(2)
                    .addFontOption(1)
                    .addFontOption(8);
            row.add(builder.build());
        } else {
            builder.value(ORDER_NUMBER_TEXT + " " + mDocument.getNumber())
                    .widthChar(-1)
                    .alignText(2)
                    .addFontOption(1)
                    .addFontOption(8);
            row.add(builder.build());
        }
        section.createEmptyRow();
        // Compart gets a second blank row before the party block.
        if(_isCompart)
            section.createEmptyRow();
    }

	private void createOrdererSupplier(PrintSection section) throws Exception {

        // Label and value column widths for the party rows: 10 and 50 on Compart, 13 and 67
        // otherwise.
        final int COL_DESCRIPT_WIDTH = _isCompart ? 10 : 13;
        final int COL_DESCRIPT_DATA_WIDTH = _isCompart ? 50 : 67;
		final Customer customer = mDocument.getCustomer();
		String address = "";
		String locum = "";

		// Zamawiający, (Adres & KodPocztowy, Miasto, Ulica Symbol LokalNumer)
		PrintRow row = section.createRow();
		// The party, address, delivery, tax id and completion date rows are printed only on the
		// first page.
		row.setPrintOnlyOnFirstPage(true);
		String strHeader = mIsOrderForRecipient ? ORDERER_TEXT : SUPPLIER_TEXT;
		TextField.Builder textFieldBuilder = new TextField.Builder(row);
		textFieldBuilder.value(strHeader)
				.widthChar(COL_DESCRIPT_WIDTH)
				.addFontOption(1)
				.addFontOption(2);
		row.add(textFieldBuilder.build());
		// Line breaks in the full name become spaces, and the result is cut to the value column
		// width so it stays on one row.
		String strData = substring(customer.getFullName().replace("\r\n", " "), 0, COL_DESCRIPT_DATA_WIDTH);

        textFieldBuilder = new TextField.Builder(row);
		textFieldBuilder.value(strData)
				.widthChar(COL_DESCRIPT_DATA_WIDTH);
		row.add(textFieldBuilder.build());

		// Adres
		row = section.createRow();
		row.setPrintOnlyOnFirstPage(true);
		textFieldBuilder = new TextField.Builder(row);
		textFieldBuilder.value(ADDRESS_TEXT)
				.widthChar(COL_DESCRIPT_WIDTH)
				.addFontOption(1)
				.addFontOption(2);
		row.add(textFieldBuilder.build());
        address = customer.getStreet() == null ? "" : customer.getStreet();
        locum = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
        // A slash joins street and unit only when the trimmed street ends in a digit and the unit
        // is not empty. For example, "Polna 5 " with unit "3" gives "Polna 5/3", and "Rynek" with
        // "3" gives "Rynek 3". With an empty unit, the street is followed by a trailing space.
        boolean add = address.trim().matches("^.*\\d$") && ! Objects.equals(locum, "");
        String separator = add ? "/" : " ";
        address = (add ? address.trim() : address) + separator + locum;
        // Postal code and city go in front of the street, so "00-001", "Miasto" and "Polna 5/3"
        // give "00-001 Miasto, Polna 5/3". Missing parts print as empty strings.
        address = (customer.getPostalCode() == null ? "" : customer.getPostalCode()) + " "
                + (customer.getCity() == null ? "" : customer.getCity()) + ", "
                + address;
        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder.value(address)
                .widthChar(COL_DESCRIPT_DATA_WIDTH);
        row.add(textFieldBuilder.build());

        // Adres dostawy
        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder.value(DELIVERY_ADDRESS_TEXT)
                .widthChar(15)
                .addFontOption(1)
                .addFontOption(2);
        row.add(textFieldBuilder.build());
        Integer addressID = null;
        // Without a delivery address id, the row carries only the label. With one, the address
        // record is looked up and used directly.
        if ((addressID = mDocument.getDeliveryAddressId()) != null){
            //prepare delivery address
            DeliveryAddress deliveryAddress = DeliveryAddress.find(addressID);
            String street = deliveryAddress.getStreet() == null ? "" : deliveryAddress.getStreet();
            address = ((deliveryAddress.getPostalCode() == null ? "" : deliveryAddress.getPostalCode()) + " "
                    + (deliveryAddress.getCity() == null ? "" : deliveryAddress.getCity()) + ", ");
            // Same slash rule as the customer address, but here a null unit is tested explicitly
            // before isEmpty.
            add = street.trim().matches("^.*\\d$")
                 && deliveryAddress.getLocumNumber() != null && ! deliveryAddress.getLocumNumber().isEmpty();
            separator = add ? "/" : " ";
            locum = deliveryAddress.getLocumNumber() == null ? "" : deliveryAddress.getLocumNumber();
            address += (add ? street.trim() : street) + separator + locum;

            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder.value(address)
                    .widthChar(COL_DESCRIPT_DATA_WIDTH);
            row.add(textFieldBuilder.build());
        }
		// NIP, PESEL
		row = section.createRow();
		row.setPrintOnlyOnFirstPage(true);
		// A tax-payer flag of 1 prints the NIP. Any other value prints the PESEL under its own
		// label.
		if (customer.getTaxPayer() == 1) {
			strData = customer.getNip();
			strHeader = NIP_TEXT;
		} else {
			strData = customer.getPesel();
			strHeader = PESEL_TEXT;
		}

		textFieldBuilder = new TextField.Builder(row);
		textFieldBuilder.value(strHeader)
				.widthChar(COL_DESCRIPT_WIDTH)
				.addFontOption(1)
				.addFontOption(2);
		row.add(textFieldBuilder.build());

		textFieldBuilder = new TextField.Builder(row);
		textFieldBuilder.value(strData).widthChar(25);
		row.add(textFieldBuilder.build());

		// Numer zamówienia dok. źródłowego
		if (mIsOrderForRecipient) {
			row = section.createRow();
			textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(SOURCE_DOC_TEXT)
					.widthChar(30)
					.addFontOption(1)
					.addFontOption(2);
			row.add(textFieldBuilder.build());

			strData = mDocument.getSourceDocNumber() != null ? mDocument.getSourceDocNumber() : "";
			textFieldBuilder = new TextField.Builder(row);
			textFieldBuilder.value(strData)
					.widthChar(50)
					.alignText(0);
			row.add(textFieldBuilder.build());
		}

		section.createEmptyRow(true);

		// Termin realizacji (dostawy)
		row = section.createRow();
		row.setPrintOnlyOnFirstPage(true);
		textFieldBuilder = new TextField.Builder(row);
		// The completion date goes into a separate date field after the label, so its formatting
		// comes from DateTimeField and not from Conversion.
		textFieldBuilder.value(COMPLETION_DATE_TEXT+" ");
		row.add(textFieldBuilder.build());

		DateTimeField.Builder dateFieldBuilder = new DateTimeField.Builder(row);
		dateFieldBuilder.value(mDocument.getCompletionDate());
		row.add(dateFieldBuilder.build());
	}

	/**
	 * Table header layout: a dashed line, a row with Lp, index and product name, two rows holding
	 * the two halves of the split labels, and another dashed line. The widths here mirror those
	 * used for each item in createDetailRow.
	 */
	private void createDetailsTableHeader(PrintSection section) throws Exception {
		PrintRow row = section.createRow();
		HorizontalLine.Builder builder = new HorizontalLine.Builder(row);
		builder.value("-").widthChar(-1);
		row.add(builder.build());

        final int COL_INDEX_WIDTH =  17;
        final int COL_PRODUCTNAME_WIDTH =  58;
        final int COL_QTTY_WIDTH =  _isCompart ? 6 : 10;
        final int COL_MU_WIDTH =  _isCompart ? 6 : 7;
        final int COL_DISCOUNT_WIDTH =  6;
        final int COL_PRICE_WIDTH = 10;
        final int COL_ROWNUMBER_WIDTH = 3;

		String orderDetailsRowIndex = DETAIL_ROWINDEX_TEXT;
		String orderDetailsIndex = "";
		String orderDetailsProd = DETAIL_PRODUCT_NAME_TEXT;
		String orderDetailsCN = DETAIL_CN_CODE_TEXT;
		String orderDetailsPKWiU = DETAIL_PKWIU_TEXT;
		String orderDetailsUM = DETAIL_MEASURE_UNIT_TEXT;
		String orderDetailsQTTY = DETAIL_QUANTITY_TEXT;
		String orderDetailsNetPrice = DETAIL_NET_PRICE_TEXT;
		String orderDetailsDiscount = DETAIL_DISCOUNT_TEXT;
		String orderDetailsNetPriceDisc = DETAIL_NET_PRICE_DISCOUNT_TEXT;
		String orderDetailsWartNet = DETAIL_WORTH_NET_TEXT;
		String orderDetailsWartGross = DETAIL_WORTH_GROSS_TEXT;

		boolean bOmitIndexes = false;

		// Only the trade and catalogue modes print an index column. Any other mode omits it, and
		// the name column widens from 58 to 76.
		switch (mPrintOptions.getIndexPrintMode()) {
			case KPrintTradeIndex:
				orderDetailsIndex = TRADE_INDEX_TEXT;
				break;
			case KPrintCatalogueIndex:
				orderDetailsIndex = CATALOG_INDEX_TEXT;
				break;
			default:
				bOmitIndexes = true;
				break;
		}

		// Each label is split on its newline, and the loop below reads elements 0 and 1. "Kod\nCN"
		// gives "Kod" and "CN", while a label without a newline such as "Ilość" fills only the
		// first line.
		String[] arrOrderDetailsRowIndex = splitRows(orderDetailsRowIndex, "\n", 2);
		String[] arrOrderDetailsIndex = splitRows(orderDetailsIndex, "\n", 2);
		String[] arrOrderDetailsProd = splitRows(orderDetailsProd, "\n", 2);
		String[] arrOrderDetailsCN = splitRows(orderDetailsCN, "\n", 2);
		String[] arrOrderDetailsPKWiU = splitRows(orderDetailsPKWiU, "\n", 2);
		String[] arrOrderDetailsUM = splitRows(orderDetailsUM, "\n", 2);
		String[] arrOrderDetailsQTTY = splitRows(orderDetailsQTTY, "\n", 2);
		String[] arrOrderDetailsNetPrice = splitRows(orderDetailsNetPrice, "\n", 2);
		String[] arrOrderDetailsDiscount = splitRows(orderDetailsDiscount, "\n", 2);
		String[] arrOrderDetailsNetPriceDisc = splitRows(orderDetailsNetPriceDisc, "\n", 2);
		String[] arrOrderDetailsWartNet = splitRows(orderDetailsWartNet, "\n", 2);
		String[] arrOrderDetailsWartGross = splitRows(orderDetailsWartGross, "\n", 2);

		row = section.createRow();

		// DETAIL_ROWINDEX_TEXT
		addTableColum(row, arrOrderDetailsRowIndex[0], COL_ROWNUMBER_WIDTH, 0);

		// Indeks
		if (!bOmitIndexes)
			addTableColum(row, arrOrderDetailsIndex[0], COL_INDEX_WIDTH, 2, "|");

		// DETAIL_PRODUCT_NAME_TEXT
		addTableColum(row, arrOrderDetailsProd[0], bOmitIndexes ? 76 : COL_PRODUCTNAME_WIDTH, 2, "|");

		// quantity, unit, codes and prices take two header rows
		for (int nSplitCount = 0; nSplitCount < 2; nSplitCount++) {
			row = section.createRow();

			// DETAIL_QUANTITY_TEXT
			addTableColum(row, arrOrderDetailsQTTY[nSplitCount], COL_QTTY_WIDTH, 2);

			// DETAIL_MEASURE_UNIT_TEXT
			addTableColum(row, arrOrderDetailsUM[nSplitCount], COL_MU_WIDTH, 2, "|");

			// Jeśli mają zostać wydrukowane CN code'y
			// DETAIL_CN_CODE_TEXT
			if (mPrintOptions.isPrintCNCode()) {
				// Only one code column appears, and CN takes precedence over PKWiU. It is 10 wide
				// when prices are printed or on Compart, and 14 otherwise, so the code column
				// takes some of the room left by the price columns.
				addTableColum(row, arrOrderDetailsCN[nSplitCount], mPrintOptions.isPrintPrices() || _isCompart ? 10 : 14, 2, "|");
			}
			// Jeśli mają zostać wydrukowane PKWiU
			// DETAIL_PKWIU_TEXT
			else if (mPrintOptions.isPrintPKWiU()) {
				addTableColum(row, arrOrderDetailsPKWiU[nSplitCount], mPrintOptions.isPrintPrices() || _isCompart ? 10 : 14, 2, "|");
			}

			// Jeśli mają zostać wydrukowane ceny
			if (mPrintOptions.isPrintPrices()) {

				// for Order received from Recipient
				if (mIsOrderForRecipient) {
					// DETAIL_NET_PRICE_TEXT
					addTableColum(row, arrOrderDetailsNetPrice[nSplitCount], COL_PRICE_WIDTH, 2, "|");
					// DETAIL_DISCOUNT_TEXT
					addTableColum(row, arrOrderDetailsDiscount[nSplitCount], COL_DISCOUNT_WIDTH, 2, "|");
				}

				// DETAIL_NET_PRICE_DISCOUNT_TEXT
				addTableColum(row, arrOrderDetailsNetPriceDisc[nSplitCount], COL_PRICE_WIDTH, 2, "|");

				// DETAIL_WORTH_NET_TEXT
				int nColWidth = mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() || _isCompart ? 10 : 12;
				addTableColum(row, arrOrderDetailsWartNet[nSplitCount], nColWidth, 2, "|");

				// DETAIL_WORTH_GROSS_TEXT
				addTableColum(row, arrOrderDetailsWartGross[nSplitCount], nColWidth, 2, "|");
			}
		}

		row = section.createRow();
		builder = new HorizontalLine.Builder(row);
		builder.value("-").widthChar(-1);
		row.add(builder.build());
	}

	private void createDetailsTableRows(PrintSection section) throws Exception {
		// Each detail adds its own group of rows. A single dashed line then closes the table.
		for (DocumentDetail orderDetail : mDocument.getDocumentDetailsList())
			createDetailRow(section, orderDetail);

		PrintRow row = section.createRow();
		HorizontalLine.Builder builder = new HorizontalLine.Builder(row);
		builder.value("-").widthChar(-1);
		row.add(builder.build());
	}

	private void createDetailRow(PrintSection section, DocumentDetail orderDetail) throws Exception {
		// The decimal-place parameter is read again for every item row.
		final Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		Product orderProduct = orderDetail.getProductWarehouse().getProduct();

		PrintRow row = section.createRow();
		// The item number comes from the detail's position, not from its place in the list.
		addTableColum(row, orderDetail.getDocumentPos().intValue(), 3, 4, "");

		boolean bOmitIndexes = false;
		String sIndex = "";
		switch (mPrintOptions.getIndexPrintMode()) {
			case KPrintTradeIndex:
				// The chosen index is cut to 17 characters to match the index column width.
				sIndex = substring(orderProduct.getTradeIndex(), 0, 17);
				break;
			case KPrintCatalogueIndex:
				sIndex = substring(orderProduct.getCatalogIndex(), 0, 17);
				break;
			default:
				bOmitIndexes = true;
				break;
		}

		if (!bOmitIndexes)
			addTableColum(row, sIndex, 17, 0, " ");

		// The name column is 76 wide without an index and 58 with one. Compart narrows these to 58
		// and 45.
		int nColWidth = bOmitIndexes ? 76 : 58;
		if (_isCompart)
			nColWidth = nColWidth==76?58:45;
		String sPName = orderProduct.getFullNameWithParameterCheck();
		// The second product name is appended after a space only when the option is on and the
		// name exists.
		if (mPrintOptions.isPrintProductName2() && orderProduct.getName2() != null)
			sPName += " " + orderProduct.getName2();
		List<String> items = new ArrayList<>();
		// Product name, then optional detail remarks, are wrapped to the name column width. The
		// first wrapped line shares the row with Lp and the index. Each further line gets its own
		// row with empty Lp and index cells.
		textToRows(items, sPName, nColWidth, 0);
		if(mPrintOptions.isPrintDetailRemarks()) {
			final String detailRemarks = orderDetail.getRemarks();
			if (detailRemarks != null)
				textToRows(items, detailRemarks.replace("\r\n", " ").replace("\n", " "), nColWidth, 0);
		}
		// The first wrapped line is read without a size check, so textToRows is relied on to add
		// at least one line for the name.
		addTableColum(row, items.get(0), nColWidth, 0, " ");
		if(items.size() > 1) {
			for (int i = 1; i < items.size(); i++) {
				row = section.createRow();
				addTableColum(row, "", 3, 4);
				if (!bOmitIndexes)
					addTableColum(row, "", 17, 0, " ");
				addTableColum(row, items.get(i), nColWidth, 0, " ");
			}
		}
		row = section.createRow();
		// The quantity is divided by the detail's conversion rate with DECIMAL128, so a
		// non-terminating result such as 10/3 is rounded instead of throwing. It is then rounded
		// to the configured decimal places and trailing zeros are trimmed. For example, 12 with
		// rate 6 gives 2, printed as "2".
		addTableColum(row,
				Conversion.trimTrailingZeros(DocumentMath.roundToText(
					orderDetail.getQuantity().divide(orderDetail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces)),
				_isCompart ? 6 : 10, 4);
		// The unit name is looked up by the detail's unit id for every row.
		addTableColum(row, MeasureUnit.find(orderDetail.getUnitId()).getName(), _isCompart ? 6 : 7, 0, " ");
		if (mPrintOptions.isPrintCNCode()) {
			nColWidth = mPrintOptions.isPrintPrices() || _isCompart ? 10 : 14;
			addTableColum(row, orderProduct.getCN_Code(), nColWidth, 4, " ");
		} else if (mPrintOptions.isPrintPKWiU()) {
			nColWidth = mPrintOptions.isPrintPrices() || _isCompart ? 10 : 14;
			addTableColum(row, orderProduct.getPKWIU(), nColWidth, 4, " ");
		}
		if (mPrintOptions.isPrintPrices()) {
			if (mIsOrderForRecipient) {
				addTableColum(row, ValueFormatter.getStringValue(orderDetail.getNetPrice(), "C"), 10, 4, " ");
				// A missing discount prints as zero, so the discount column always holds a value.
				BigDecimal discountTotal = orderDetail.getDiscountTotal();
				discountTotal = (discountTotal == null) ? BigDecimal.ZERO : discountTotal;
				addTableColum(row, ValueFormatter.getStringValue(discountTotal, "C"), 6, 4, " ");
			}

			// These values use the prices and worths after all discounts, matching the "Cena jedn.
			// netto" header label.
			addTableColum(row, ValueFormatter.getStringValue(orderDetail.getNetPriceAllDiscounts(), "C"), 10, 4, " ");
			// The width rule matches the header: 10 with a code column or on Compart, 12
			// otherwise.
			nColWidth = mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10 : 12;
			nColWidth = _isCompart ? 10 : nColWidth;
			addTableColum(row, ValueFormatter.getStringValue(orderDetail.getWorthNetAllDiscounts(), "C"), nColWidth, 4, " ");
			nColWidth = mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10 : 12;
			nColWidth = _isCompart ? 10 : nColWidth;
			addTableColum(row, ValueFormatter.getStringValue(orderDetail.getWorthGrossAllDiscounts(), "C"), nColWidth, 4, " ");
		}
	}

	private void createDetailsTableSummary(PrintSection section) throws Exception{
		// Without prices there is no totals row and no closing line.
		if (mPrintOptions.isPrintPrices()) {
			// The label spans the columns before the value columns: narrower on Compart and wider by
			// a CN/PKWiU column, which also narrows the totals to 10 like the value columns.
			int COL_SUM_LABEL_WIDTH = _isCompart? 42 : 47;
			if (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())
				COL_SUM_LABEL_WIDTH += 11;
			final int COL_SUM_DATA_WIDTH = mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() || _isCompart ? 10 : 12;
			PrintRow row = section.createRow();
			row.addFontOption(1);
			// The RAZEM label fills the leading columns, and the document-level net and gross
			// totals follow in the width of the value columns.
			addTableColum(row, SUM_WORTH_TEXT, COL_SUM_LABEL_WIDTH, 4, "");
			addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), COL_SUM_DATA_WIDTH, 4, " ");
			addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), COL_SUM_DATA_WIDTH, 4, " ");

			row = section.createRow();
			HorizontalLine.Builder builder = new HorizontalLine.Builder(row);
			builder.value("-").widthChar(-1);
			row.add(builder.build());
		}
	}

	/**
	 * Two blank rows leave room above a dotted line. The caption below uses the same width and
	 * position, so both rows line up: column 20 on Compart, 35 otherwise.
	 */
	private void createSignatures(PrintSection section) throws Exception{
		TextField.Builder builder;
		section.createEmptyRow();
		section.createEmptyRow();
		PrintRow row = section.createRow();
		builder = new TextField.Builder(row);
		builder.value(".........................................")
				.widthChar(45)
				.xPosChar(_isCompart?20:35)
				.alignText(2);
		row.add(builder.build());

		row = section.createRow();
		builder = new TextField.Builder(row);
		builder.value(STAMP_AND_SIGNATURE_TEXT)
				.widthChar(45)
				.xPosChar(_isCompart?20:35)
				.alignText(2)
				.addFontOption(2);
		row.add(builder.build());
		section.createEmptyRow();
	}

	private void createDocumentRemarks(PrintSection section) throws Exception {
		// Carriage returns are removed and the remarks are split on line feeds, so each remark
		// line gets its own row without further wrapping. An empty remark still yields one empty
		// row, and trailing blank lines are dropped by split.
		if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null) {
			String[] items = mDocument.getRemarks().replace("\r","").split("\n");
			for (String row : items) {
				PrintRow Row = section.createRow();
				TextField.Builder builder = new TextField.Builder(Row);
				builder.value(row);
				Row.add(builder.build());
			}
		}
	}

	private void createPageFooter() {
	}

}
