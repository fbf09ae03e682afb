/*
 * Builds the printable layout of a cash document for a thermal printer. create() loads the
 * document by id, then picks a font density and column widths from the configured printer model.
 * It then adds sections in print order: a header block, an optional details table header, the
 * detail rows with the total and the amount in words, remarks, the signature block, and the
 * company footer. Every builder reads the shared mDocument, mPrintOptions and _isCompart fields,
 * so they work only after create() has run init() and set _isCompart.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.Till;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.printing.AmountToWords;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsFinancialDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.preferences.PrinterConfigurationPref;

/**
 * Layout for one financial document: callers construct it with financial-document options and then
 * call create() with the document id.
 */
public class FinancialDocumentPrint80sign extends PrintBase
{
    /**
     * Loaded once in init(); every section builder reads it, so it must be set before any of them
     * runs.
     */
    private FinancialDocument mDocument;
    /**
     * Holds the same options object passed to the base class, cast to the financial-document type
     * so its document-specific flags can be read.
     */
    private PrintOptionsFinancialDoc mPrintOptions;
    /**
     * True when the configured thermal printer model equals COMPART; it switches to density 1 and
     * to narrower columns, for example 20 instead of 26 per signature column.
     */
    private boolean _isCompart;
    /**
     * Title for every document type other than Kp ("payout receipt"); KP_TEXT below is used only
     * for Kp ("deposit receipt").
     */
    private static final String KW_TEXT = "DOWÓD WYPŁATY";
    private static final String KP_TEXT = "DOWÓD WPŁATY";

    private static final String DOCUMENT_INFO_TEXT = "Dane dokumentu";
    private static final String DOCUMENT_ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String PAYER_KW_TEXT = "Odbierający:";
    private static final String PAYER_KP_TEXT = "Wpłacający:";
    private static final String TILL_TEXT = "Kasa:";
    private static final String CURRENCY_TEXT = "Waluta:";
    private static final String DETAILS_SUMMARY_TEXT = "Razem:";
    private static final String DOCUMENT_WORDS_TEXT = "Słownie:";
    private static final String DOCUMENT_DETAILS_TEXT = "Pozycje dokumentu";
    private static final String DOCUMENT_KWOTA_TEXT = "Kwota";
    /**
     * Captions under the first row of signature lines: issued by, checked by, approved by.
     */
    private static final String WYSTAWIL_TEXT = "wystawił";
    private static final String SPRAWDZIL_TEXT = "sprawdził";
    private static final String ZATW_TEXT = "zatwierdził";
    /**
     * Captions under the second row of signature lines; which pair appears depends on the cash
     * direction of the document type.
     */
    private static final String KW_WYPLACIL_TEXT = "wypłacił";
    private static final String KW_OTRZYMAL_TEXT = "otrzymał";
    private static final String KWOTA_TEXT = "Kwotę:";
    private static final String KP_WPLACIL_TEXT = "wpłacił";
    private static final String KP_PRZYJAL_TEXT = "przyjął";

    public FinancialDocumentPrint80sign(PrintOptionsBase printOptions)
    {
        super(printOptions);
        // Throws ClassCastException if the options are any other PrintOptionsBase subtype.
        mPrintOptions = (PrintOptionsFinancialDoc) printOptions;
    }

    @Override
    public void create(Integer docId) throws Exception
    {
        // Must come first: the header, body and summary builders all dereference mDocument.
        init(docId);

        PrinterConfigurationPref printerConfigurationPref = new PrinterConfigurationPref(mPrintOptions.getContext(),
                false);
        // Reads the stored printer model value, defaulting to UNKNOWN's value, which never equals
        // COMPART's value, so an unset preference takes the non-Compart layout.
        _printerThermalModelType = printerConfigurationPref.getValue("PrinterThermalModelType",
                ThermalPrinterModelType.UNKNOWN.getValue());
        printerConfigurationPref.getValue("PrinterThermalModelType",
                ThermalPrinterModelType.UNKNOWN.getValue());

        // For example, a Compart model gives density 1, a 40-char total label and 15-dot signature
        // lines; any other model gives density 3, 50 chars and 20 dots.
        _isCompart = _printerThermalModelType == ThermalPrinterModelType.COMPART.getValue();
        setFontDensity(_isCompart ? 1 : 3);
        // The call order here is the order the sections are added and printed; remarks come before
        // the signature block.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter1();
        createPrintSummary();
        createPrintSummary1();
    }

    private void init(Integer docId) throws Exception
    {
        mDocumentId = docId;
        // The document number and customer name become the print's metadata.
        mDocument = FinancialDocument.find(mDocumentId);
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        Validate.notNull(mDocument);
    }

    private void createPageHeader() throws Exception
    {
        PrintSection section = new PrintSection(this, 1);
        section.setKeepTogether(true);
        addSection(section);

        createCompanyPageHeader(section, 3, false);
        createFinancialNumber(section);
        createDocumentInfo(section);
    }

    private void createFinancialNumber(PrintSection section) throws Exception
    {
        // Kp gets the deposit title; every other type, not just KW, gets the payout title.
        String value = DocumentType.getType(mDocument.getType()) == DocumentType.Kp
                ? KP_TEXT
                : KW_TEXT;

        PrintRow row = section.createRow();
        TextField.Builder headerTextBuilder = new TextField.Builder(row);
        headerTextBuilder
                .value(value)
                .widthChar(-1)
                .alignText(2)
                .addFontOption(1)
                .addFontOption(8);
        row.add(headerTextBuilder.build());

        row = section.createRow();
        headerTextBuilder = new TextField.Builder(row);
        headerTextBuilder
                .value(mDocument.getNumber())
                .widthChar(-1)
                .alignText(2)
                .addFontOption(1)
                .addFontOption(8);
        row.add(headerTextBuilder.build());

        // Blank row separating the title and number from the document info block.
        section.createEmptyRow();
    }

    private void createPrintHeader() throws Exception
    {
        PrintSection section = new PrintSection(this, 3);
        section.setKeepTogether(true);
        addSection(section);
        createTableHeader(section);
    }

    private void createTableHeader(PrintSection section) throws Exception
    {
        // Guarded by the same option as the detail loop in createDetails, so the table header
        // appears only when detail rows do.
        if (mPrintOptions.isPrintDocDetails())
        {
            PrintRow row = section.createRow();
            HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
            horizontalLineBuilder
                    .value("-")
                    .widthChar(-1);
            row.add(horizontalLineBuilder.build());

            row = section.createRow();
            // Column widths 50 and 28 match the detail rows (50 and 27) and the total's amount
            // column (28).
            addTableColum(row,DOCUMENT_DETAILS_TEXT,50,2);
            addTableColum(row,DOCUMENT_KWOTA_TEXT,28,2,"|");

            // closing line reuses the opening line's builder
            section.createRow().add(horizontalLineBuilder.build());
        }
    }


    private void createPrintBody() throws Exception
    {
        PrintSection section = new PrintSection(this, 4);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        createDetails(section);
    }


    private void createDetails(PrintSection section) throws Exception
    {

           // Only the detail rows depend on the option; the rule line, total and amount in words
           // below are always printed.
           if(mPrintOptions.isPrintDocDetails())
           {
               for(FinancialDocumentDetail details : mDocument.getDocumentDetailsList())
               {
                   PrintRow row = section.createRow();
                   // "\r\n" is replaced before "\n"; in the other order "A\r\nB" would become "A\r
                   // B" and keep the carriage return. Either way, each line break becomes one
                   // space.
                   addTableColum(row,details.getTitle().replace("\r\n"," ").replace("\n"," "),50,0," ");
                   addTableColum(row,details.getAmountInfoForPrinter(),27,4,"");

               }
           }
            PrintRow row = section.createRow();
            HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
            horizontalLineBuilder
                    .value("-")
                    .widthChar(-1);
            row.add(horizontalLineBuilder.build());
            row = section.createRow();
            row.setFontOptions(1);
            // Total row: label, a 1-char spacer, the amount, another spacer; alignment values also
            // differ for Compart.
            addTableColum(row,DETAILS_SUMMARY_TEXT,_isCompart ? 40:50,4);
            addTableColum(row," ",1,_isCompart ? 2:4);
            addTableColum(row,mDocument.getAmountInformation(true," / "),28,_isCompart ? 2:4,"");
            addTableColum(row," ",1,_isCompart ? 2:4);
            row = section.createRow();
            TextField.Builder textFieldBuilder = new TextField.Builder(row);
            // Width 9 leaves one space after the 8-character "Słownie:" label before the words
            // field.
            textFieldBuilder
                    .value(DOCUMENT_WORDS_TEXT)
                    .widthChar(9)
                    .alignText(0);
            row.add(textFieldBuilder.build());

            AmountToWords amountToWords = new AmountToWords();
            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(amountToWords.ToWords(mDocument.getAmount().doubleValue(), false))
                    .widthChar(-1)
                    .alignText(0);
            row.add(textFieldBuilder.build());
            // Two blank rows separate the total from the following sections.
            section.createEmptyRow();
            section.createEmptyRow();

    }

    private void createDocumentInfo(PrintSection section) throws Exception
    {

        PrintRow row = section.createRow();
        TextField.Builder textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder
                .value(DOCUMENT_INFO_TEXT)
                .widthChar(-1)
                .alignText(2);
        row.add(textFieldBuilder.build());

        row = section.createRow();
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(row);
        horizontalLineBuilder
                .value("-")
                .widthChar(-1);
        row.add(horizontalLineBuilder.build());

        row = section.createRow();
        textFieldBuilder = new TextField.Builder(row);
        // Labels in this block take 22 characters and each value starts at xPosChar 22, so all
        // values line up in one column.
        textFieldBuilder
                .value(DOCUMENT_ISSUE_DATE_TEXT)
                .widthChar(22)
                .alignText(0);
        row.add(textFieldBuilder.build());

        DateTimeField.Builder dateTimeFieldBuilder = new DateTimeField.Builder(row);
        dateTimeFieldBuilder
                .value(mDocument.getIssueDate())
                .format("yyyy<date_sep>MM<date_sep>dd")
                .xPosChar(22)
                .widthChar(-1)
                .alignText(0);
        row.add(dateTimeFieldBuilder.build());

        row = section.createRow();
        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder
                .value(CURRENCY_TEXT)
                .widthChar(22)
                .alignText(0);
        row.add(textFieldBuilder.build());

        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder
                .value(mDocument.getCurrencySymbol())
                .xPosChar(22)
                .widthChar(-1)
                .alignText(0);
        row.add(textFieldBuilder.build());

        row = section.createRow();
        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder
                .value(TILL_TEXT)
                .widthChar(22)
                .alignText(0);
        row.add(textFieldBuilder.build());

        // The till label row is always added; the value is added only when the document has a till
        // id and the lookup finds a till, otherwise the row shows just "Kasa:".
        Till till = null;

        if(mDocument.getTillId()!=null )
            till = Till.find(mDocument.getTillId());

        if (till != null)
        {
            textFieldBuilder = new TextField.Builder(row);
            // Renders as "[symbol] name".
            textFieldBuilder
                    .value(String.format("[%s] %s", till.getSymbol(), till.getName()))
                    .xPosChar(22)
                    .widthChar(-1)
                    .alignText(0);
            row.add(textFieldBuilder.build());
        }

        row = section.createRow();
        textFieldBuilder = new TextField.Builder(row);
        // The label follows the same Kp test as the title: "Wpłacający:" (payer) for Kp, otherwise
        // "Odbierający:" (recipient).
        textFieldBuilder
                .value(DocumentType.getType(mDocument.getType()) == DocumentType.Kp
                        ? PAYER_KP_TEXT
                        : PAYER_KW_TEXT)
                .widthChar(22)
                .alignText(0);
        row.add(textFieldBuilder.build());

        // The payer is looked up by payer id on its own, separate from getCustomer(), whose name
        // was used for the metadata.
        Customer customer = Customer.find(mDocument.getPayerId());
        String customerName = customer.getFullName();
        // Only "\r\n" is flattened here; a bare "\n" stays in the name.
        customerName = customerName.replace("\r\n", " ");
        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder
                .value(customerName)
                .widthChar(-1)
                .xPosChar(22)
                .alignText(0);
        row.add(textFieldBuilder.build());

        row = section.createRow();
        textFieldBuilder = new TextField.Builder(row);
        // The street and locum number are joined by a single space, for example "Main 5".
        textFieldBuilder
                .value(String.format("%s %s", customer.getStreet(), customer.getLocumNumber()))
                .widthChar(-1)
                .xPosChar(22)
                .alignText(0);
        row.add(textFieldBuilder.build());

        row = section.createRow();
        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder
                .value(String.format("%s %s", customer.getPostalCode(), customer.getCity()))
                .widthChar(-1)
                .xPosChar(22)
                .alignText(0);
        row.add(textFieldBuilder.build());

    }


    private void createPrintSummary() throws Exception
    {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);

        createSummary(section);
    }

    private void createPrintSummary1() throws Exception
    {
        PrintSection section = new PrintSection(this, 5);
        section.setKeepTogether(true);
        addSection(section);

        createCompanyPrintFooter(section, 3, false);

        // Adds as many trailing empty lines as the options request; zero or a negative count adds
        // none.
        for (int ii = 0; ii < mPrintOptions.getCountEndEmptyLine(); ii++)
        {
            addEmptyLineToEnd(section);
        }
    }

    private void createSummary(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();
        // Three columns of 20 or 26 chars, 60 or 78 in total; the 78-char non-Compart width equals
        // the 50+28 table width.
        String line = _isCompart ?  "...............":"....................";
        addTableColum(row,line,_isCompart ? 20:26,2);
        addTableColum(row,line,_isCompart ? 20:26,2);
        addTableColum(row,line,_isCompart ? 20:26,2);
        row = section.createRow();
        row.setFontOptions(2);
        // Each caption sits in the same column as the dotted line above it.
        addTableColum(row,WYSTAWIL_TEXT,_isCompart ? 20:26,2);
        addTableColum(row,SPRAWDZIL_TEXT,_isCompart ? 20:26,2);
        addTableColum(row,ZATW_TEXT,_isCompart ? 20:26,2);
        section.createEmptyRow();
        section.createEmptyRow();
        row = section.createRow();
        // Second signature block: the first column stays blank above "Kwotę:", and the other two
        // get dotted lines.
        addTableColum(row," ",_isCompart ? 20:26,2);
        addTableColum(row,line,_isCompart ? 20:26,2);
        addTableColum(row,line,_isCompart ? 20:26,2);
        row = section.createRow();
        addTableColum(row,KWOTA_TEXT,_isCompart ? 20:26,2);
        row.setFontOptions(2);
        // The roles swap with cash direction. For Kp the caption order is received by ("przyjął")
        // then paid in by ("wpłacił"); for other types it is paid out by ("wypłacił") then
        // received by ("otrzymał").
        addTableColum(row,DocumentType.getType(mDocument.getType()) == DocumentType.Kp
                        ? KP_PRZYJAL_TEXT
                        : KW_WYPLACIL_TEXT,_isCompart ? 20:26,2);
        addTableColum(row,DocumentType.getType(mDocument.getType()) == DocumentType.Kp
                        ? KP_WPLACIL_TEXT
                        : KW_OTRZYMAL_TEXT,_isCompart ? 20:26,2);
    }



    /**
     * Remarks get their own section, placed after the body and before the signature section.
     */
    private void createPrintFooter1() throws Exception
    {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);

        createDocumentRemarks(section);
    }

    private void createDocumentRemarks(PrintSection section) throws Exception
    {
        // Nothing is added when the option is off or the document has no remarks.
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null)
        {
            String[] txtRemark;
            String txtR = mDocument.getRemarks();
            // Removing "\r" first lets Windows line endings split cleanly: "a\r\nb" gives ["a",
            // "b"].
            txtR = txtR.replace("\r", "");
            PrintRow row = section.createRow();
            TextField.Builder tBuilder = new TextField.Builder(row);
            tBuilder
                    .value("\nUwagi:");
            row.add(tBuilder.build());
            // split drops trailing empty strings, so "a\n\n" yields one row, while an empty remark
            // yields one empty row.
            txtRemark = txtR.split("\n");

            for (String remark : txtRemark)
            {
                row = section.createRow();
                tBuilder = new TextField.Builder(row);
                tBuilder
                        .value(remark);
                row.add(tBuilder.build());
            }
        }
    }



}
