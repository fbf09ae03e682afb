package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of rows of a printout. The type tells the exporters where it goes: 1 page header
 * (repeated on each page), 2 page footer (bottom of each page), 3 print header (repeated on a new
 * page when the next section asks for it), 4 and 5 body.
 */
public class PrintSection {

    private final int mType;
    private final List<PrintRow> mRows = new ArrayList<>();
    private boolean mKeepTogether = false;
    private boolean mPrintHeaderOnNewPage = false;
    private int mFontOptions;
    private int mFontDensity;
    private int mAlignText = PrintElement.ALIGN_LEFT;

    /**
     * Takes the font options and density of the print; the caller adds the section to the print.
     */
    public PrintSection(PrintBase print, int type) {
        mType = type;
        mFontOptions = print.getFontOptions();
        mFontDensity = print.getFontDensity();
    }

    public int getType() {
        return mType;
    }

    public List<PrintRow> getRows() {
        return mRows;
    }

    public void addRow(PrintRow row) {
        mRows.add(row);
    }

    /**
     * Adds a new row with the section's font, density and alignment and returns it.
     */
    public PrintRow createRow() {
        PrintRow row = new PrintRow(this);
        mRows.add(row);
        return row;
    }

    public PrintRow createEmptyRow() {
        return createEmptyRow(false);
    }

    public PrintRow createEmptyRow(boolean printOnlyOnFirstPage) {
        PrintRow row = new EmptyRow(this);
        row.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);
        mRows.add(row);
        return row;
    }

    public boolean isKeepTogether() {
        return mKeepTogether;
    }

    public void setKeepTogether(boolean keepTogether) {
        mKeepTogether = keepTogether;
    }

    public boolean isPrintHeaderOnNewPage() {
        return mPrintHeaderOnNewPage;
    }

    public void setPrintHeaderOnNewPage(boolean printHeaderOnNewPage) {
        mPrintHeaderOnNewPage = printHeaderOnNewPage;
    }

    public int getFontOptions() {
        return mFontOptions;
    }

    public void setFontOptions(int fontOptions) {
        mFontOptions = fontOptions;
    }

    public int getFontDensity() {
        return mFontDensity;
    }

    public void setFontDensity(int fontDensity) {
        mFontDensity = fontDensity;
    }

    public int getAlignText() {
        return mAlignText;
    }
}
