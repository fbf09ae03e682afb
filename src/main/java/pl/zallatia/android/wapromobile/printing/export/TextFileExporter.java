/*
 * Turns a PrintBase document into plain-text lines and, when compart mode is on, also into an
 * ordered list of byte chunks for a printer. export() sends every section through exportSection,
 * which uses exportRows to build SectionLine objects and then addSection to append the text lines
 * to mLines. Raw element bytes and encoded bitmaps are never written to mLines; they reach output
 * only through mOutputBytes in compart mode. Page breaking adds footer (type 2), page header (type
 * 1) and section header (type 3) sections and is controlled by mBreakPages, which the constructor
 * turns off. The font-switch overrides here return empty strings, so subclasses supply real
 * control codes.
 */
package pl.zallatia.android.wapromobile.printing.export;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PageNumberField;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class TextFileExporter extends BaseExporter {
    private final static String EMPTY_STRING = "";
    /**
     * Running layout state shared by exportRows, addSection and the page-break helpers;
     * mCurrentSectionHeight is reset for each section and summed from mCurrentLineHeight for each
     * committed text line.
     */
    protected float mCurrentPrintYPos = 0;
    protected float mCurrentSectionHeight = 0;
    protected float mCurrentLineHeight = 0;
    protected int mLowerFontDensity = 3;
    /**
     * When set together with a positive mPageA4Length, export() pads mLines with newline entries
     * until it has at least that many entries.
     */
    protected boolean mIsPrintLengthA4 = false;
    protected int mPageA4Length = 0;

    /**
     * Code page used for compart bytes built during export; getBytes' own argument does not affect
     * them, so setOutputCodePage must be called before export().
     */
    private int mOutCodePage = 0;
    private boolean _isCompart = false;
    /**
     * Chunks in output order, including empty arrays between entries; filled only in compart mode.
     */
    private final List<byte[]> mOutputBytes = new ArrayList<>();

    public TextFileExporter(PrintBase print, Context context) {
        super(print, context);
        mPageWidthChar = 136;
        // With mBreakPages false, addSection and addLine never start a new page, and goToEndOfPage
        // adds nothing while the page height is negative.
        mPageHeightChar = -2;
        mBreakPages = false;
    }

    public void setIsCompart(boolean isCompart) {
        this._isCompart = isCompart;
    }

    public void setOutputCodePage(int outputCodePage) {
        this.mOutCodePage = outputCodePage;
    }

    @Override
    public List<String> getLines() {
        return mLines;
    }

    /**
     * Returns a copy of the compart chunks when export filled them and ignores outputCodePage in
     * that case; otherwise each non-null mLines entry is encoded on its own, with its line ending
     * already part of the string.
     */
    public List<byte[]> getBytes(int outputCodePage) throws UnsupportedEncodingException {
        if (!mOutputBytes.isEmpty()) {
            return new ArrayList<>(mOutputBytes);
        }

        List<byte[]> bytes = new ArrayList<>();
        for (String line : mLines) {
            if (line == null) {
                continue;
            }
            bytes.add(Conversion.convertToCodePage(line, outputCodePage));
        }

        return bytes;
    }

    @Override
    public void saveToFile(String filePath, int outputCodePage) throws Exception {
        Configuration.getDictionaryForPrintToTextFile();
        File file = new File(filePath + ".txt");

        FileOutputStream stream = new FileOutputStream(file);
        FileChannel channel = stream.getChannel();

        // Chunks are written back to back with no separator, so line breaks come only from the
        // bytes themselves.
        for (byte[] lineBytes : getBytes(outputCodePage)) {
            channel.write(ByteBuffer.wrap(lineBytes));
        }
        channel.close();
        stream.close();
    }

    @Override
    public void export() {
        reset();
        // The leading empty chunk keeps mOutputBytes non-empty even if no section yields output,
        // so getBytes returns the compart chunks rather than mLines.
        if (_isCompart) {
            mOutputBytes.clear();
            mOutputBytes.add(new byte[]{});
        }

        for (PrintSection section : mPrint.getSections()) {
            // Footer row counts are added before the section is exported, so the page-break checks
            // in addSection and addLine reserve room for the footer.
            if (section.getType() == 2) {
                mPageFooterHeightChar += section.getRows().size();
            }
            exportSection(section, mBreakPages);
        }
        // Closes the last page the same way addNewPage closes earlier ones: pad to the footer,
        // print footers without breaking, then add the page number.
        if (mBreakPages) {
            goToEndOfPage();
            for (PrintSection section : mPrint.getSections()) {
                if (section.getType() == 2) {
                    exportSection(section, false);
                }
            }
            addPageNumber();
        }
        mLines.add(getNewLine());

        // Example: with mPageA4Length 56 and 40 entries in mLines, 16 newline entries are added;
        // form-feed and empty entries count toward the total.
        if (mIsPrintLengthA4 && mPageA4Length > 0) {
            int currentLength = mLines.size();
            while (currentLength < mPageA4Length) {
                mLines.add(getNewLine());
                currentLength++;
            }
        }
    }

    /**
     * Builds SectionLines for rows from startIndex onward; within a row, text accumulates in
     * tString, and any raw data, bitmap or table first flushes pending text as its own line.
     * canBreakPage and printHeader are only passed on to the recursive call for tables.
     */
    protected void exportRows(List<SectionLine> sectionLines, List<PrintRow> rows, boolean canBreakPage, boolean printHeader, int startIndex) {
        int rowsCount = rows.size();
        int rIndex = startIndex;
        while (rIndex < rowsCount) {
            PrintRow row = rows.get(rIndex);
            // Rows are printed on the first page, or on later pages unless limited to the first one
            if (mCurrentPageNumber != 1) {
                // A page number below 1 skips every row.
                if (row.isPrintOnlyOnFirstPage() || mCurrentPageNumber < 1) {
                    rIndex++;
                    continue;
                }
            }
            resetLineHeight();
            mCurrentXPos = 0;
            String tString = EMPTY_STRING;
            // Stays true unless raw data, a bitmap or a table appears, so a row of only text
            // elements always commits a line, even an empty one.
            boolean isEmptyRow = true;
            for (PrintElement element : row.getPrintElements()) {
                byte[] rawData = element.getRawBytes();
                // Raw bytes go out unformatted and do not advance mCurrentXPos.
                if (rawData != null && rawData.length > 0) {
                    if (!tString.isEmpty()) {
                        sectionLines.add(SectionLine.text(tString, mCurrentLineHeight, mLowerFontDensity));
                        tString = EMPTY_STRING;
                    }
                    sectionLines.add(SectionLine.raw(rawData, mCurrentLineHeight, mLowerFontDensity));
                    isEmptyRow = false;
                    continue;
                }

                int fontDensity = element.getFontDensity();
                int fontOptions = element.getFontOptions();
                boolean isTable = element instanceof PrintTable;
                // Tables take no font prefix here because their own elements set it when their
                // rows are exported.
                if (!isTable) {
                    tString += setFontDensity(fontDensity);
                    tString += setFontOptions(fontOptions);
                }

                if (element instanceof HorizontalLine) {
                    tString += printHorizontalLine(element);
                    tString += setFontOptions(0);
                } else if (isTable) {
                    PrintTable table = (PrintTable) element;
                    if (!tString.isEmpty()) {
                        sectionLines.add(SectionLine.text(tString, mCurrentLineHeight, mLowerFontDensity));
                        tString = EMPTY_STRING;
                    }
                    // When the first header is to be skipped, recursion starts after
                    // getHeaderRowsTxt rows.
                    int tRowIndex = table.isSkipFirstHeader() ? table.getHeaderRowsTxt() : 0;
                    // Table rows are appended to the same sectionLines, and each table row resets
                    // mCurrentXPos to 0, so the position after the table is that of its last row.
                    exportRows(sectionLines, table.getRows(), canBreakPage, printHeader, tRowIndex);
                    isEmptyRow = false;
                } else {
                    String value = EMPTY_STRING;

                    if (element instanceof PageNumberField) {
                        value = printPageNumber(element);
                    } else {
                        value = element.getValue();
                    }
                    if (value == null) {
                        Bitmap bitmap = element.getBitmap();
                        if (bitmap != null) {
                            // An element with no value but a bitmap becomes a raw image line;
                            // horizontal alignment 2 sets the rightAlign flag.
                            byte[] imageCmd = encodeBitmap24Dot(bitmap, element.getHorizontalAlignment() == 2);
                            if (!tString.isEmpty()) {
                                sectionLines.add(SectionLine.text(tString, mCurrentLineHeight, mLowerFontDensity));
                                tString = EMPTY_STRING;
                            }
                            sectionLines.add(SectionLine.raw(imageCmd, mCurrentLineHeight, mLowerFontDensity));
                            isEmptyRow = false;
                            // The image does not move mCurrentXPos and leaves the row with no text
                            // line of its own.
                            continue;
                        } else {
                            value = EMPTY_STRING;
                        }
                    } else {
                        // No-break and narrow no-break spaces (grouping in Polish number formats)
                        // become plain spaces the printer's code page has.
                        value = value.replace("\u00A0", " ").replace("\u202F", " ");
                    }
                    int valueLength = value.length();
                    int widthChar = element.getWidthChar();
                    int widthPercent = element.getWidthPercent();
                    int alignText = element.getAlignText();
                    // A separator shifts the start column by one and is printed just before the
                    // value.
                    int separatorLength = element.hasSeparator() ? 1 : 0;
                    int xPos = element.getXPosChar() + separatorLength;
                    int valueWidth = calculateWidthChat(widthChar, widthPercent, valueLength, xPos);
                    element.isWrapped();
                    // Pads to valueWidth; a value longer than valueWidth is kept whole.
                    value = align(value, alignText, valueLength, valueWidth);
                    // Example: at column 5 with xPos 12, seven spaces are inserted; options are
                    // reset around them, so the gap carries no styling, and then density and
                    // options are restored.
                    int spaceDifference = mCurrentXPos < xPos ? xPos - mCurrentXPos : 0;
                    if (spaceDifference > 0) {
                        char[] spaces = new char[spaceDifference];
                        Arrays.fill(spaces, ' ');

                        tString += setFontOptions(0);
                        tString += new String(spaces);
                        tString += setFontDensity(fontDensity);
                        tString += setFontOptions(fontOptions);
                    }

                    if (element.hasSeparator()) {
                        tString += element.getSeparator() + value;
                    } else {
                        tString += value;
                    }

                    tString += setFontOptions(0);
                    // Advances by the padded width plus the gap; the separator character is not
                    // counted.
                    mCurrentXPos += valueWidth + spaceDifference;
                }
            }
            // A row that held only a table or raw content commits nothing here, because its lines
            // are already in sectionLines.
            if (isEmptyRow || !tString.isEmpty()) {
                mCurrentSectionHeight += mCurrentLineHeight;
                SectionLine sectionLine = new SectionLine(tString, mCurrentLineHeight);
                sectionLine.setFontDensity(mLowerFontDensity);
                sectionLines.add(sectionLine);
            }
            rIndex++;
        }
    }

    /**
     * Builds a printer image stream: an alignment command, a line-spacing command, then one block
     * per 24-pixel strip, each with a header, the width as two bytes and three bytes per column,
     * and finally commands that restore spacing and alignment.
     */
    private static byte[] encodeBitmap24Dot(Bitmap bitmap, boolean rightAlign) {
        if (bitmap == null) {
            return new byte[0];
        }

        Bitmap source = bitmap;
        // Wider images are scaled down and keep their aspect ratio, e.g. 1664×400 becomes 832×200;
        // the height is at least 1.
        int maxWidth = 832;
        if (source.getWidth() > maxWidth) {
            int targetHeight = Math.max(1, (int) Math.round(source.getHeight() * (maxWidth / (double) source.getWidth())));
            source = Bitmap.createScaledBitmap(source, maxWidth, targetHeight, true);
        }

        // Converted to ARGB_8888 before the pixels are read one by one.
        if (source.getConfig() != Bitmap.Config.ARGB_8888) {
            source = source.copy(Bitmap.Config.ARGB_8888, false);
        }

        int width = source.getWidth();
        int height = source.getHeight();
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(0x1B);
        os.write('a');
        os.write(rightAlign ? 1 : 0);
        os.write(0x1B);
        os.write('3');
        os.write(24);

        // The last strip may run past the image; rows beyond the height are left white by the yPos
        // check.
        for (int y = 0; y < height; y += 24) {
            os.write(0x1B);
            os.write('*');
            os.write(0x21);
            // Width goes low byte first, e.g. 832 gives 0x40 then 0x03.
            os.write(width & 0xFF);
            os.write((width >> 8) & 0xFF);

            for (int x = 0; x < width; x++) {
                // Each column holds three 8-row bands; bit 7 of a band byte is its topmost row.
                for (int band = 0; band < 3; band++) {
                    int value = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int yPos = y + (band * 8) + bit;
                        boolean black = false;
                        if (yPos < height) {
                            int color = source.getPixel(x, yPos);
                            int r = (color >> 16) & 0xFF;
                            int g = (color >> 8) & 0xFF;
                            int b = color & 0xFF;
                            int a = (color >>> 24) & 0xFF;
                            // Laid over white paper: a transparent pixel counts as white.
                            int gray = 255 - (255 - (r * 299 + g * 587 + b * 114) / 1000) * a / 255;
                            // Example: opaque red (255,0,0) gives luminance 76, so it is black;
                            // fully opaque black at alpha 128 gives 127, which is black, but at
                            // alpha 127 it gives 128, which is white.
                            black = gray < 128;
                        }
                        if (black) {
                            value |= 1 << (7 - bit);
                        }
                    }
                    os.write(value);
                }
            }

            // After each strip the paper feeds by 24 to start the next strip.
            os.write(0x1B);
            os.write('J');
            os.write(24);
        }

        os.write(0x1B);
        os.write('2');
        os.write(0x1B);
        os.write('a');
        os.write(0);

        return os.toByteArray();
    }

    /**
     * keepTogether goes to exportRows as its canBreakPage argument, while the canBreakPage
     * parameter goes only to addSection; addNewPage also calls this method again for footer and
     * header sections.
     */
    protected void exportSection(PrintSection section, boolean canBreakPage) {
        ArrayList<SectionLine> sectionLines = new ArrayList<>();
        List<PrintRow> rows = section.getRows();
        boolean keepTogether = section.isKeepTogether();
        boolean printHeaderOnNewPage = section.isPrintHeaderOnNewPage();
        mCurrentSectionHeight = 0;
        exportRows(sectionLines, rows, keepTogether, printHeaderOnNewPage, 0);

        // Compart bytes are added before addSection runs, so footers and headers from a page break
        // inside addSection come after this section's bytes; an encoding failure goes to
        // ExceptionHandler and export goes on.
        if (_isCompart) {
            try {
                appendSectionLines(sectionLines);
            } catch (UnsupportedEncodingException ex) {
                ExceptionHandler.handleException(ex);
            }
        }

        addSection(sectionLines, mCurrentSectionHeight, keepTogether, printHeaderOnNewPage, canBreakPage);
    }

    /**
     * Raw chunks are copied as they are, and empty ones are dropped. Each text line is normalized
     * to LF, loses its trailing LFs, and becomes an empty chunk, the encoded text and a single
     * 0x0A; e.g. "A\r\n\r\n" becomes "A" followed by one LF. An empty line still yields a LF.
     */
    private void appendSectionLines(List<SectionLine> sectionLines) throws UnsupportedEncodingException {
        for (SectionLine sectionLine : sectionLines) {
            if (sectionLine.isRaw()) {
                byte[] rawData = sectionLine.getRaw();
                if (rawData != null && rawData.length > 0) {
                    mOutputBytes.add(rawData);
                }
                continue;
            }

            String content = sectionLine.getText();
            if (content == null) {
                Object rawContent = sectionLine.getContent();
                content = rawContent == null ? "" : String.valueOf(rawContent);
            }

            content = content.replace("\r\n", "\n").replace('\r', '\n');

            if (content.endsWith("\n")) {
                int endIndex = content.length();
                while (endIndex > 0 && content.charAt(endIndex - 1) == '\n') {
                    endIndex--;
                }
                content = content.substring(0, endIndex);
            }

            mOutputBytes.add(new byte[]{});

            byte[] bytes = Conversion.convertToCodePage(content, mOutCodePage);
            mOutputBytes.add(bytes);
            mOutputBytes.add(new byte[]{0x0A});
        }
    }

    /**
     * The keep-together break compares only the current row with the page height minus the footer,
     * not the section height; raw lines are skipped, so images never reach mLines.
     */
    protected void addSection(List<SectionLine> sectionLines, float sectionYHeight, boolean keepTogether, boolean printHeader, boolean canBreakPage) {
        if (canBreakPage && keepTogether && mCurrentRowNumber + mPageFooterHeightChar >= mPageHeightChar) {
            addNewPage(printHeader);
        }
        for (SectionLine sectionLine : sectionLines) {
            if (sectionLine.isRaw()) {
                continue;
            }
            addLine(sectionLine, canBreakPage, printHeader);
        }
    }

    /**
     * Order matters: pad, print the footers, number the page, add a form feed, reset counters,
     * then print the page header and, if asked, the section headers. All of these are exported
     * with canBreakPage false, so they cannot trigger another break.
     */
    protected void addNewPage(boolean printHeader) {
        goToEndOfPage();
        for (PrintSection section : mPrint.getSections()) {
            if (section.getType() == 2) {
                exportSection(section, false);
            }
        }
        addPageNumber();
        mLines.add(getFormFeed());
        mCurrentRowNumber = 0;
        mCurrentPrintYPos = 0;
        mCurrentPageNumber++;
        for (PrintSection section : mPrint.getSections()) {
            if (section.getType() == 1) {
                exportSection(section, false);
            }
        }
        if (printHeader) {
            for (PrintSection section : mPrint.getSections()) {
                if (section.getType() == 3) {
                    exportSection(section, false);
                }
            }
        }
    }

    /**
     * Checks for a break before adding the line; each SectionLine counts as one row whatever its
     * height.
     */
    protected void addLine(SectionLine sectionLine, boolean canBreakPage, boolean printHeader) {
        if (canBreakPage && mCurrentRowNumber + mPageFooterHeightChar >= mPageHeightChar) {
            addNewPage(printHeader);
        }
        String content = sectionLine.getText();
        if (content == null) {
            Object rawContent = sectionLine.getContent();
            content = rawContent == null ? EMPTY_STRING : String.valueOf(rawContent);
        }
        String line = content + getNewLine();
        // Row count must grow with each entry so the break checks and goToEndOfPage stay in step
        // with mLines.
        mCurrentRowNumber++;
        mLines.add(line);

    }

    /**
     * Hook for subclasses that print page numbers at the foot of a page.
     */
    protected void addPageNumber() {
        //do nothing
    }

    protected void goToEndOfPage() {
        // Adds blank lines until the row count reaches the start of the footer area.
        while (mCurrentRowNumber < mPageHeightChar - mPageFooterHeightChar) {
            addLine(new SectionLine(EMPTY_STRING, 0), false, false);
        }
    }

    /**
     * Width -1 means the rest of the page, e.g. 136 columns from xPos 10 gives 126; the line
     * repeats the first character of the value, or a space. Spaces first fill the gap from the
     * current column.
     */
    protected String printHorizontalLine(PrintElement element) {
        int length = element.getWidthChar();
        int xPos = element.getXPosChar();
        if (length == -1) {
            length = mPageWidthChar - xPos;
        }
        char lineChar = element.getValue() == null || element.getValue().length() < 1 ? ' ' : element.getValue().charAt(0);
        String horLine = EMPTY_STRING;
        int diff = mCurrentXPos < xPos ? xPos - mCurrentXPos : 0;
        if (diff > 0) {
            char[] separatorValue = new char[diff];
            Arrays.fill(separatorValue, ' ');
            horLine += new String(separatorValue);
        }
        char[] valueToPrint = new char[length];
        Arrays.fill(valueToPrint, lineChar);
        horLine += new String(valueToPrint);
        mCurrentXPos += length + diff;
        return horLine;
    }

    /**
     * Example: value "Page" on page 3 gives "Page 3"; with a null value it gives "3".
     */
    protected String printPageNumber(PrintElement element) {
        String value = EMPTY_STRING;
        if (element.getValue() != null) {
            value = element.getValue() + " ";
        }
        value += String.valueOf(mCurrentPageNumber);
        return value;
    }


    /**
     * Code 2 centers and puts the odd space on the right (diff 5 gives 2 left, 3 right), code 4
     * pads on the left, and any other code pads on the right.
     */
    protected String align(String value, int align, int length, int wideChar) {
        String output = value;
        int diff = length < wideChar ? wideChar - length : 0;
        if (diff > 0) {
            switch (align) {
                case 2:
                    int diffC1 = diff / 2;
                    int diffC2 = diff - diffC1;
                    char[] spacesC1 = new char[diffC1];
                    Arrays.fill(spacesC1, ' ');
                    output = new String(spacesC1) + output;
                    char[] spacesC2 = new char[diffC2];
                    Arrays.fill(spacesC2, ' ');
                    output += new String(spacesC2);
                    break;
                case 4:
                    char[] spacesRL = new char[diff];
                    Arrays.fill(spacesRL, ' ');
                    output = new String(spacesRL) + output;
                    break;
                default:
                    char[] spacesR = new char[diff];
                    Arrays.fill(spacesR, ' ');
                    output += new String(spacesR);
                    break;
            }
        }

        return output;
    }

    /**
     * Width 0 uses the percentage of the page width, e.g. 25% of 136 gives 34, or 17 when option 8
     * is on in mFontOptions; with 0% the value's length is used. Width -1 takes the columns left
     * after posX, also halved for option 8. Any other width is returned as given.
     */
    protected int calculateWidthChat(int widthChar, int widthPercent, int valueLength, int posX) {
        int width = valueLength;
        int sizeMultiplier = isFontOptionEnable(mFontOptions, 8) ? 2 : 1;
        if (widthChar == 0) {
            if (widthPercent > 0) {
                width = mPageWidthChar / sizeMultiplier * widthPercent / 100;
            }
        } else if (widthChar == -1) {
            width = (mPageWidthChar - posX) / sizeMultiplier;
        } else {
            width = widthChar;
        }
        return width;
    }


    @Override
    protected String setFontDensity(int fontDensity) {
        return super.setFontDensity(fontDensity);
    }

    /**
     * This class leaves mCurrentLineHeight at 0, so section heights stay 0 unless a subclass sets
     * them.
     */
    protected void resetLineHeight() {
    }

    @Override
    protected String getNewLine() {
        return "\r\n";
    }

    /**
     * Font-switch overrides return empty strings, so plain text gets no control codes.
     */
    @Override
    protected String setFont10Cpi() {
        return EMPTY_STRING;
    }

    @Override
    protected String setFont12Cpi() {
        return EMPTY_STRING;
    }

    @Override
    protected String setFont17Cpi() {
        return EMPTY_STRING;
    }

    @Override
    protected String setFont20Cpi() {
        return EMPTY_STRING;
    }

    @Override
    protected String setBold(boolean enable) {
        return EMPTY_STRING;
    }

    @Override
    protected String setItalic(boolean enable) {
        return EMPTY_STRING;
    }

    @Override
    protected String setUnderline(boolean enable) {
        return EMPTY_STRING;
    }

    @Override
    protected String setDoubleWide(boolean enable) {
        return EMPTY_STRING;
    }

    @Override
    protected String setDoubleHeight(boolean enable) {
        return EMPTY_STRING;
    }

    /**
     * An empty form feed still adds an entry to mLines at each page break.
     */
    @Override
    protected String getFormFeed() {
        return EMPTY_STRING;
    }
}
