/*
 * Subclasses supply export, getLines and saveToFile, plus the primitive commands for pitch, style,
 * line end and form feed. setFontDensity and setFontOptions cache the last value sent in
 * mFontDensity and mFontOptions, so repeated values add no commands. reset() must run at the start
 * of each output; otherwise the cache from a previous output would suppress the first density or
 * option commands of the new one.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;

/**
 * Base of the printout exporters: keeps the page geometry and the produced lines, and turns
 * density and font-option changes into the printer's commands, which subclasses supply.
 */
public abstract class BaseExporter {

    protected final PrintBase mPrint;
    protected final Context mContext;
    protected final List<String> mLines = new ArrayList<>();

    /**
     * The page geometry is not set here and stays zero until a subclass assigns it.
     */
    protected int mPageWidthChar;
    protected int mPageHeightChar;
    protected boolean mBreakPages;
    protected int mPageFooterHeightChar = 0;
    protected int mCurrentPageNumber = 1;
    protected int mCurrentRowNumber = 0;
    protected int mCurrentXPos = 0;
    /**
     * -1 matches no density, so the first setFontDensity call after a reset always returns a
     * command.
     */
    protected int mFontDensity = -1;
    protected int mFontOptions = 0;

    public BaseExporter(PrintBase print, Context context) {
        mPrint = print;
        mContext = context;
    }

    public abstract void export();

    public abstract List<String> getLines();

    public abstract void saveToFile(String filePath, int outputCodePage) throws Exception;

    /**
     * Starts a new output: no lines, first page, no density or font options sent yet.
     */
    protected void reset() {
        mLines.clear();
        mPageFooterHeightChar = 0;
        mCurrentPageNumber = 1;
        mCurrentRowNumber = 0;
        mCurrentXPos = 0;
        mFontDensity = -1;
        mFontOptions = 0;
    }

    /**
     * Density 0..3 is 10, 12, 17 and 20 cpi; the command is returned only when it changes.
     */
    protected String setFontDensity(int fontDensity) {
        if (mFontDensity == fontDensity) {
            return "";
        }
        mFontDensity = fontDensity;
        switch (fontDensity) {
            case 0:
                return setFont10Cpi();
            case 1:
                return setFont12Cpi();
            case 3:
                return setFont20Cpi();
            // Any value other than 0, 1 or 3 gives 17 cpi, but that value is still cached. After
            // setFontDensity(5), a call with 2 returns the 17 cpi command again.
            case 2:
            default:
                return setFont17Cpi();
        }
    }

    /**
     * Returns the commands that switch each changed option (bold, italic, underline, double
     * width, double height) on or off.
     */
    protected String setFontOptions(int fontOptions) {
        StringBuilder commands = new StringBuilder();
        // Commands are appended in this order. For example, going from BOLD|ITALIC to
        // BOLD|UNDERLINE yields setItalic(false) followed by setUnderline(true).
        int[] flags = {PrintElement.BOLD, PrintElement.ITALIC, PrintElement.UNDERLINE, PrintElement.DOUBLE_WIDE, PrintElement.DOUBLE_HEIGHT};
        for (int flag : flags) {
            boolean enable = isFontOptionEnable(fontOptions, flag);
            if (enable == isFontOptionEnable(mFontOptions, flag)) {
                continue;
            }
            switch (flag) {
                case PrintElement.BOLD:
                    commands.append(setBold(enable));
                    break;
                case PrintElement.ITALIC:
                    commands.append(setItalic(enable));
                    break;
                case PrintElement.UNDERLINE:
                    commands.append(setUnderline(enable));
                    break;
                case PrintElement.DOUBLE_WIDE:
                    commands.append(setDoubleWide(enable));
                    break;
                // Only the five flags in the array reach this switch, so the default case handles
                // DOUBLE_HEIGHT alone.
                default:
                    commands.append(setDoubleHeight(enable));
                    break;
            }
        }
        // The new options are cached even when nothing changed and the returned string is empty.
        mFontOptions = fontOptions;
        return commands.toString();
    }

    protected boolean isFontOptionEnable(int fontOptions, int fontOption) {
        // When the mask has several bits, all of them must be set for a true result.
        return (fontOptions & fontOption) == fontOption;
    }

    protected abstract String getNewLine();

    protected abstract String setFont10Cpi();

    protected abstract String setFont12Cpi();

    protected abstract String setFont17Cpi();

    protected abstract String setFont20Cpi();

    protected abstract String setBold(boolean enable);

    protected abstract String setItalic(boolean enable);

    protected abstract String setUnderline(boolean enable);

    protected abstract String setDoubleWide(boolean enable);

    protected abstract String setDoubleHeight(boolean enable);

    protected abstract String getFormFeed();
}
