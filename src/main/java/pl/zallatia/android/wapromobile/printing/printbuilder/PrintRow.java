package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * One printed line: its elements in order plus the font, density and alignment that new elements
 * take from it. Created with the settings of its section.
 */
public class PrintRow {

    private final List<PrintElement> mPrintElements = new ArrayList<>();
    private int mFontOptions = PrintElement.NORMAL;
    private int mFontDensity = 2;
    private int mAlignText = PrintElement.ALIGN_LEFT;
    private boolean mPrintOnlyOnFirstPage = false;
    private boolean mExtraRow = false;

    public PrintRow(PrintSection printSection) {
        if (printSection != null) {
            mFontOptions = printSection.getFontOptions();
            mFontDensity = printSection.getFontDensity();
            mAlignText = printSection.getAlignText();
        }
    }

    public void add(PrintElement element) {
        mPrintElements.add(element);
    }

    public List<PrintElement> getPrintElements() {
        return mPrintElements;
    }

    public int getFontOptions() {
        return mFontOptions;
    }

    public void setFontOptions(int fontOptions) {
        mFontOptions = fontOptions;
    }

    public void addFontOption(int fontOption) {
        mFontOptions |= fontOption;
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

    public void setAlignText(int alignText) {
        mAlignText = alignText;
    }

    public boolean isPrintOnlyOnFirstPage() {
        return mPrintOnlyOnFirstPage;
    }

    public void setPrintOnlyOnFirstPage(boolean printOnlyOnFirstPage) {
        mPrintOnlyOnFirstPage = printOnlyOnFirstPage;
    }

    /**
     * An extra row (for example a second line of a position) does not count as a new data row for
     * the alternate shading of the PDF export.
     */
    public boolean isExtraRow() {
        return mExtraRow;
    }

    public void setExtraRow(boolean extraRow) {
        mExtraRow = extraRow;
    }
}
