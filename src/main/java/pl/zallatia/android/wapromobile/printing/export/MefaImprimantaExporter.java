package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

/**
 * MEFA Imprimanta: the 58 mm (59-sign) model of the MEFA thermal printers. Same commands as the
 * 80-sign exporter on a narrower line; the text goes out in the configured code page.
 */
public class MefaImprimantaExporter extends ThermalPrinterExporter80sign {

    public MefaImprimantaExporter(PrintBase print, Context context, int codePage, boolean isPrintLengthA4) {
        super(print, context, isPrintLengthA4);
        setOutputCodePage(codePage);
        mPageWidthChar = 59;
    }

    @Override
    protected String setFontDensity(int newDensity) {
        String command = super.setFontDensity(newDensity);
        // 59 columns at 20 cpi on 58 mm paper, in proportion for the other densities.
        switch (mFontDensity) {
            case 0:
                mPageWidthChar = 29;
                break;
            case 1:
                mPageWidthChar = 37;
                break;
            case 2:
                mPageWidthChar = 49;
                break;
            default:
                mPageWidthChar = 59;
        }
        return command;
    }
}
