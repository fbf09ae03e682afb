/*
 * Base for document printouts that a subclass fills by implementing create. Content is laid out as
 * PrintSection objects, each holding PrintRow objects, and the cells in those rows are built
 * through the addTableColum and addTableColumnBarcode helpers. The constructor loads the company
 * record (dictionary cache first, database as fallback) and the first User's name, so the header,
 * footer and user-name accessors can read them later. textToRows, splitRows and substring cut free
 * text into character-counted lines. The deposit helpers filter document lines by product type in
 * place.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.graphics.Bitmap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

public abstract class PrintBase {

    /**
     * Implementations build the whole printout for the given document id; the helpers below only
     * append to rows and sections that they are given.
     */
    public abstract void create(Integer documentId) throws Exception;

    public final static int PAGE_WIDTH = -1;
    public final static int PAGE_HEIGHT = -2;
    private static final String CRLF_STRING = "\r\n";
    private static final String CR_STRING = "\r";
    private static final String LF_STRING = "\n";
    private static final String SPACE_STRING = " ";
    private static final String EMPTY_STRING = "";
    /**
     * One builder shared by every instance and every call of textToRows; textToRows clears it
     * first, so no text carries over between calls.
     */
    private static final StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Taken from the dictionary cache, else read with Company.findFirst; stays null if both yield
     * nothing, and the company header and footer helpers dereference it.
     */
    protected Company mCompany;
    protected Integer mDocumentId = null;
    protected String mPrintTitle = null;
    protected String mPrintSubject = null;
    protected String mPrintUserName = null;
    protected int mWidthChar;
    protected int mHeightChar;
    /**
     * Bit set of font flags, changed with OR and AND-NOT in addFontOption and removeFontOption.
     */
    protected int mFontOptions;
    protected int mFontDensity;
    /**
     * Sections in the order addSection received them; getSections hands out this same list, not a
     * copy.
     */
    protected List<PrintSection> mSections = new ArrayList<>();
    protected int _printerModelType;
    protected int _printerThermalModelType;

    /**
     * Errors in either lookup go to ExceptionHandler instead of escaping, so construction finishes
     * even with a null company or user name.
     */
    public PrintBase(PrintOptionsBase optionsBase) {
        mCompany = (Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
        if (mCompany == null) {
            try {
                mCompany = Company.findFirst();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        // Defaults before any subclass setter: no font flags and density 2, the same density the
        // PrintElement.Init builders start with.
        mFontOptions = 0;
        mFontDensity = 2;
        // If findFirst returns null, getName throws a NullPointerException inside this try, and
        // mPrintUserName stays null.
        try {
            User user = User.findFirst();
            mPrintUserName = user.getName();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

    }

    public Integer getDocumentId() {
        return mDocumentId;
    }

    public void setMetaData(String printTitle, String printSubject) {
        mPrintTitle = printTitle;
        mPrintSubject = printSubject;
    }

    public String getPrintTitle() {
        return mPrintTitle;
    }

    public String getPrintSubject() {
        return mPrintSubject;
    }

    public String getPrintUserName() {
        return mPrintUserName;
    }

    public int getWidthChar() {
        return mWidthChar;
    }

    public void setWidthChar(int widthChar) {
        mWidthChar = widthChar;
    }

    public int getHeightChar() {
        return mHeightChar;
    }

    public void setHeightChar(int heightChar) {
        mHeightChar = heightChar;
    }

    public int getFontOptions() {
        return mFontOptions;
    }

    public void setFontOptions(int fontOptions) {
        mFontOptions = fontOptions;
    }

    /**
     * Sets bits without touching the others: with options 1, adding 4 gives 5.
     */
    public void addFontOption(int fontOption) {
        mFontOptions |= fontOption;
    }

    /**
     * Clears only the given bits: options 5 with 1 removed gives 4.
     */
    public void removeFontOption(int fontOption) {
        mFontOptions &= ~fontOption;
    }

    public int getFontDensity() {
        return mFontDensity;
    }

    public void setFontDensity(int fontDensity) {
        mFontDensity = fontDensity;
    }

    public void addSection(PrintSection section) {
        mSections.add(section);
    }

    public List<PrintSection> getSections() {
        return mSections;
    }

    /**
     * Word-wraps text and appends the rows to the given list, which is not cleared first. rowCount
     * 0 means no limit. A positive rowCount caps rows.size(), counting entries already present,
     * and pads with empty strings up to that count. Example with "ab cd efg", width 5 and rowCount
     * 0: "ab" fits (0+2), then "cd" fits (3+2=5), then "efg" fails (6+3=9) and flushes "ab cd ".
     * The result is the rows "ab cd " and "efg ".
     */
    public void textToRows(List<String> rows, String text, int columWidth, int rowCount) {

        mStringBuilder.setLength(0);
        if (text == null) {
            text = EMPTY_STRING;
        }

        // Line breaks become word gaps: CRLF and LF turn into a space, and a lone CR is dropped.
        text = text.replace(CRLF_STRING, SPACE_STRING).
                replace(CR_STRING, EMPTY_STRING).
                replace(LF_STRING, SPACE_STRING);

        // Consecutive spaces give empty words, and each still adds one space. Empty or null text
        // yields the single word "" and so one row holding a single space.
        String[] words = text.split(SPACE_STRING);
        for (String str : words) {
            // The test counts the builder's trailing space but not the space appended after str,
            // so a finished row can reach columWidth + 1 characters.
            if ((mStringBuilder.length() + str.length()) <= columWidth) {
                mStringBuilder.append(str);
                mStringBuilder.append(SPACE_STRING);
            } else {
                // Flushes only when something is buffered and the row limit is not yet reached.
                // Once the limit is hit, later words keep accumulating and are discarded at the
                // end.
                if (mStringBuilder.length() > 0 && (rowCount == 0 || (rowCount > 0 && rows.size() < rowCount))) {
                    rows.add(mStringBuilder.toString());
                    mStringBuilder.setLength(0);
                }
                // A word longer than columWidth is not split; it starts the new row alone and
                // makes that row wider than the column.
                mStringBuilder.append(str);
                mStringBuilder.append(SPACE_STRING);
            }
        }

        // Adds the last partial row under the same limit, even when it holds only a trailing
        // space.
        if (rowCount == 0 || (rowCount > 0 && rows.size() < rowCount)) {
            rows.add(mStringBuilder.toString());
        }

        // When rows started with no more than rowCount entries, a positive rowCount leaves exactly
        // rowCount rows after this padding.
        while (rows.size() < rowCount) {
            rows.add(EMPTY_STRING);
        }
    }

    /**
     * Text cell with no separator, TYPE_NORMAL and x position 0; the overloads chain down to the
     * seven-argument version.
     */
    protected void addTableColum(
            PrintRow printRow, String value,
            int widthChar, int alignText) throws Exception {
        addTableColum(printRow, value, widthChar, alignText, EMPTY_STRING);
    }

    protected void addTableColum(
            PrintRow printRow, String value,
            int widthChar, int alignText, String separator) throws Exception {
        addTableColum(printRow, value, widthChar, alignText, separator, PrintElement.TYPE_NORMAL);
    }

    protected void addTableColum(
            PrintRow printRow, String value,
            int widthChar, int alignText, String separator, int elementType) throws Exception {
        addTableColum(printRow, value, widthChar, alignText, separator, elementType, 0);
    }

    /**
     * Builds a TextField against printRow, sets each given property on the builder and adds the
     * result to that same row.
     */
    protected void addTableColum(
            PrintRow printRow, String value,
            int widthChar, int alignText, String separator, int elementType, int xPosChar) throws Exception {
        TextField.Builder builder = new TextField.Builder(printRow);
        builder.value(value).widthChar(widthChar).xPosChar(xPosChar).alignText(alignText).elementType(elementType).separator(separator);
        printRow.add(builder.build());
    }

    /**
     * Adds a barcode cell holding the given bitmap; no width, alignment or separator is set here.
     */
    public void addTableColumnBarcode(PrintRow printRow, Bitmap bitmap) throws Exception {
        PrintBarcode.Builder builder = new PrintBarcode.Builder(printRow);
        builder.bitmap(bitmap);
        printRow.add(builder.build());
    }

    /**
     * Numeric cell from a BigDecimal, with decimalPlaces passed to the builder as its scale and
     * TYPE_NORMAL as the element type.
     */
    protected void addTableColum(
            PrintRow printRow, BigDecimal value, int decimalPlaces,
            int widthChar, int alignText, String separator) throws Exception {
        addTableColum(printRow, value, decimalPlaces, widthChar, alignText, separator, PrintElement.TYPE_NORMAL);
    }

    protected void addTableColum(
            PrintRow printRow, BigDecimal value, int decimalPlaces,
            int widthChar, int alignText, String separator, int elementType) throws Exception {
        NumericField.Builder builder = new NumericField.Builder(printRow);
        builder.scale(decimalPlaces).value(value).widthChar(widthChar).alignText(alignText).elementType(elementType).separator(separator);
        printRow.add(builder.build());
    }

    /**
     * Integer variant; unlike the BigDecimal overloads, no scale is set.
     */
    protected void addTableColum(
            PrintRow printRow, int value,
            int widthChar, int alignText, String separator) throws Exception {
        addTableColum(printRow, value, widthChar, alignText, separator, PrintElement.TYPE_NORMAL);
    }

    protected void addTableColum(
            PrintRow printRow, int value,
            int widthChar, int alignText, String separator, int elementType) throws Exception {
        NumericField.Builder builder = new NumericField.Builder(printRow);
        builder.value(value).widthChar(widthChar).alignText(alignText).elementType(elementType).separator(separator);
        printRow.add(builder.build());
    }

    /**
     * Splits text on delimiter, treated as a regular expression by String.split, into exactly
     * rowCount slots. Extra pieces are dropped and missing ones stay null: "A;B" with ";" and
     * rowCount 3 gives {"A", "B", null}. rowCount must be at least 1, because the first piece is
     * stored before the count is checked.
     */
    protected String[] splitRows(String text, String delimiter, int rowCount) {
        String[] result = new String[rowCount];
        int index = 0;
        for (String str : text.split(delimiter)) {
            result[index] = str;
            if (++index == rowCount) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns up to width characters from beginIndex, clipped at the end of text, or an empty
     * string for null text. ("ABCDEF", 2, 3) gives "CDE" and ("ABC", 1, 5) gives "BC". A
     * beginIndex past the text length still throws.
     */
    protected String substring(String text, int beginIndex, int width) {
        return (text != null) ? text.substring(beginIndex, Math.min(text.length(), beginIndex + width)) : EMPTY_STRING;
    }

    protected void createCompanyPageHeader(PrintSection printSection) throws Exception {
        createCompanyPageHeader(printSection, 1, false);
    }

    /**
     * Adds one row per non-empty '#'-separated piece of the company print header, using the given
     * density and optional double width. Each row prints only on the first page. Nothing is added
     * when the header is null or empty.
     */
    protected void createCompanyPageHeader(PrintSection printSection, int fontDensity, boolean doubleWide) throws Exception {
        String print_header;
        print_header = mCompany.getPrintHeader();
        if (print_header != null && !print_header.isEmpty()) {

            // Empty pieces, as from "##" or a leading '#', are skipped in the loop below.
            String[] header_lines = print_header.split("#");

            for (String line : header_lines) {
                if (line != null && !line.isEmpty()) {
                    PrintRow printRow = new PrintRow(printSection);
                    printRow.setPrintOnlyOnFirstPage(true);
                    printSection.addRow(printRow);
                    printRow.setFontDensity(fontDensity);
                    if (doubleWide)
                        printRow.addFontOption(PrintElement.DOUBLE_WIDE);

                    TextField.Builder builder = new TextField.Builder(printRow);
                    builder.value(line);
                    printRow.add(builder.build());
                }
            }

            // First-page-only spacer after the header; it is added whenever the header text is
            // non-empty, even if every piece was empty.
            PrintRow emptyRow = new EmptyRow(printSection);
            emptyRow.setPrintOnlyOnFirstPage(true);
            printSection.addRow(emptyRow);
        }
    }

    protected void createCompanyPrintFooter(PrintSection printSection) throws Exception {
        createCompanyPrintFooter(printSection, 1, false);
    }

    /**
     * Mirrors the header: an empty row, then one row per non-empty '#'-separated footer piece.
     * Unlike the header rows, these rows are not limited to the first page.
     */
    protected void createCompanyPrintFooter(PrintSection printSection, int fontDensity, boolean doubleWide) throws Exception {
        String print_footer;
        print_footer = mCompany.getPrintFooter();
        if (print_footer != null && !print_footer.isEmpty()) {
            String[] footer_lines = print_footer.split("#");

            printSection.addRow(new EmptyRow(printSection));

            for (String line : footer_lines) {
                if (line != null && !line.isEmpty()) {
                    PrintRow printRow = new PrintRow(printSection);
                    printSection.addRow(printRow);
                    printRow.setFontDensity(fontDensity);
                    if (doubleWide)
                        printRow.addFontOption(PrintElement.DOUBLE_WIDE);

                    TextField.Builder builder = new TextField.Builder(printRow);
                    builder.value(line);
                    printRow.add(builder.build());
                }
            }
        }
    }

    public void addTwoEmptyLineToEnd(PrintSection section) {
        section.createEmptyRow();
        section.createEmptyRow();
    }

    public void addEmptyLineToEnd(PrintSection section) {
        section.createEmptyRow();
    }

    protected void excludeDeposit(List<DocumentDetail> details)
    {
        // Removes deposit lines from details in place, so the caller's list changes.
        details.removeIf(d -> d.getProductType() == ProductTypeType.Deposit.getValue());
    }

    protected void getOnlyDeposit(List<DocumentDetail> details)
    {
        // Keeps only deposit lines, again changing the caller's list in place.
        details.removeIf(d -> d.getProductType() != ProductTypeType.Deposit.getValue());
    }

    /**
     * Reports whether any line is a deposit by filtering a copy and comparing sizes; details
     * itself is left unchanged.
     */
    protected boolean hasDeposit(List<DocumentDetail> details)
    {
        List<DocumentDetail> temp = new ArrayList<>(details);
        temp.removeIf(d -> d.getProductType() == ProductTypeType.Deposit.getValue());
        return temp.size() != details.size();
    }
}
