package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.Conversion;

/**
 * Printout for a page printer speaking HP PCL: A4 pages of text with PCL escape sequences for
 * pitch, bold, italic and underline, a form feed between pages, reset around the job.
 */
public abstract class PCLExporter extends TextFileExporter {

    protected static final String ESC = "\u001B";

    protected int mCodePage = 0;
    protected int mNumberOfCopies = 1;

    public PCLExporter(PrintBase print, Context context) {
        super(print, context);
        mPageWidthChar = 136;
        mPageHeightChar = 64;
        mBreakPages = true;
    }

    public void setCodePage(int codePage) {
        mCodePage = codePage;
    }

    public void setNumberOfCopies(int numberOfCopies) {
        mNumberOfCopies = numberOfCopies;
    }

    /**
     * True when the printer makes the copies itself, so the job is sent once.
     */
    public abstract boolean canPrintMultipleCopies();

    /**
     * Reset, A4, and (when the printer makes copies) the number of copies; the job ends with a
     * reset that also ejects the last page.
     */
    @Override
    public void export() {
        super.export();
        String header = ESC + "E" + ESC + "&l26A" + getSymbolSet() + (canPrintMultipleCopies() ? ESC + "&l" + mNumberOfCopies + "X" : "");
        mLines.add(0, header);
        mLines.add(getFormFeed() + ESC + "E");
    }

    /**
     * The PCL symbol set matching the code page the text is sent in.
     */
    private String getSymbolSet() {
        switch (mCodePage) {
            case Conversion.LATIN2:
                return ESC + "(2N";
            case Conversion.WINDOWS_EE:
                return ESC + "(9E";
            case Conversion.IBM_CP_852:
            case Conversion.MAZOVIA:
                return ESC + "(17U";
            default:
                return ESC + "(18N";
        }
    }

    @Override
    protected String setFont10Cpi() {
        mPageWidthChar = 80;
        return ESC + "(s10H";
    }

    @Override
    protected String setFont12Cpi() {
        mPageWidthChar = 96;
        return ESC + "(s12H";
    }

    @Override
    protected String setFont17Cpi() {
        mPageWidthChar = 136;
        return ESC + "(s16.67H";
    }

    @Override
    protected String setFont20Cpi() {
        mPageWidthChar = 160;
        return ESC + "(s20H";
    }

    @Override
    protected String setBold(boolean enable) {
        return ESC + (enable ? "(s3B" : "(s0B");
    }

    @Override
    protected String setItalic(boolean enable) {
        return ESC + (enable ? "(s1S" : "(s0S");
    }

    @Override
    protected String setUnderline(boolean enable) {
        return ESC + (enable ? "&d0D" : "&d@");
    }

    @Override
    protected String getFormFeed() {
        return "\f";
    }
}
