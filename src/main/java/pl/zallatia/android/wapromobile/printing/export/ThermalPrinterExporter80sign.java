/*
 * Adapts the text exporter to a thermal printer. It sets an 83-column width and a padding length
 * of 56 for the A4 option, and adds two empty leading entries on each reset. It supplies escape
 * sequences for bold and italic, while density, underline, double-width, double-height and
 * form-feed output stay empty. Density changes in setFontDensity also change mPageWidthChar during
 * export, which calculateWidthChat and printHorizontalLine then read.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

public class ThermalPrinterExporter80sign extends TextFileExporter implements ThermalPrinterExporter {

    /**
     * Empty, so a density switch changes only the column count and sends no bytes.
     */
    private static final byte[] CPI10 = {};
    private static final byte[] CPI12 = {};
    private static final byte[] CPI17 = {};
    private static final byte[] CPI20 = {};

    /**
     * Two-byte sequences beginning with the ASCII escape byte, picked by the enable flag in
     * setBold and setItalic.
     */
    private static final byte[] BOLD_ON = {0x1B, 0x45};
    private static final byte[] BOLD_OFF = {0x1B, 0x46};
    private static final byte[] ITALIC_ON = {0x1B, 0x34};
    private static final byte[] ITALIC_OFF = {0x1B, 0x35};
    private static final byte[] UNDERLINE_ON = {};
    private static final byte[] UNDERLINE_OFF = {};
    private static final byte[] DOUBLE_WIDTH_ON = {};
    private static final byte[] DOUBLE_WIDTH_OFF = {};

    private static final byte[] CRLF = new byte[]{0x0D, 0x0A};

    /**
     * The A4 flag turns on padding to 56 entries in export(); reset() runs after the fields are
     * set, and export() calls it again.
     */
    public ThermalPrinterExporter80sign(PrintBase print, Context context, boolean isPrintLengthA4) {
        super(print, context);
        mPageWidthChar = 83;
        mBreakPages = false;
        mIsPrintLengthA4 = isPrintLengthA4;
        mPageA4Length = 56;
        reset();
    }

    @Override
    protected void reset() {
        super.reset();
        // Each entry is an empty string with no line ending, but both count toward the A4 padding
        // total.
        mLines.add(new String(new byte[]{}));
        mLines.add(new String(new byte[]{}));
    }

    /**
     * Acts only when the density differs from the last one set, so a repeat call returns "" and
     * leaves the width alone. Widths are 41, 52, 69 and 83 for densities 0 to 3, and 80 for any
     * other value; density 3 matches the constructor's 83 columns.
     */
    @Override
    protected String setFontDensity(int newDensity) {
        String cpiString = new String("");
        if (mFontDensity != newDensity) {
            mFontDensity = newDensity;
            switch (newDensity) {
                case 0:
                    cpiString = setFont10Cpi();
                    mPageWidthChar = 41;
                    break;
                case 1:
                    cpiString = setFont12Cpi();
                    mPageWidthChar = 52;
                    break;
                case 2:
                    cpiString = setFont17Cpi();
                    mPageWidthChar = 69;
                    break;
                case 3:
                    cpiString = setFont20Cpi();
                    mPageWidthChar = 83;
                    break;
                default:
                    cpiString = setFont20Cpi();
                    mPageWidthChar = 80;
            }
        }
        return cpiString;
    }

    @Override
    public List<String> getLines() {
        return super.getLines();
    }

    @Override
    public List<byte[]> getBytes(int outputCodePage) throws UnsupportedEncodingException {
        return super.getBytes(outputCodePage);
    }

    @Override
    public void saveToFile(String filePath, int outputCodePage) throws Exception {
        super.saveToFile(filePath, outputCodePage);
    }

    /**
     * Same CRLF as the parent, built from the CRLF byte array.
     */
    @Override
    protected String getNewLine() {
        return new String(CRLF);
    }

    @Override
    protected String setFont10Cpi() {
        return new String(CPI10);
    }

    @Override
    protected String setFont12Cpi() {
        return new String(CPI12);
    }

    @Override
    protected String setFont17Cpi() {
        return new String(CPI17);
    }

    @Override
    protected String setFont20Cpi() {
        return new String(CPI20);
    }

    @Override
    protected String setBold(boolean enable) {
        return new String(enable ? BOLD_ON : BOLD_OFF);
    }

    @Override
    protected String setItalic(boolean enable) {
        return new String(enable ? ITALIC_ON : ITALIC_OFF);
    }

    @Override
    protected String setUnderline(boolean enable) {
        return new String(enable ? UNDERLINE_ON : UNDERLINE_OFF);
    }

    @Override
    protected String setDoubleWide(boolean enable) {
        return new String(enable ? DOUBLE_WIDTH_ON : DOUBLE_WIDTH_OFF);
    }

    /**
     * No double-height or form-feed sequence is sent, so page breaks add only empty entries.
     */
    @Override
    protected String setDoubleHeight(boolean enable) {
        return new String("");
    }

    @Override
    protected String getFormFeed() {
        return new String("");
    }
}
