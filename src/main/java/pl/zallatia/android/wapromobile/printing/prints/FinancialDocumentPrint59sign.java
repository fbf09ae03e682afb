package pl.zallatia.android.wapromobile.printing.prints;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

/**
 * KP/KW on 58 mm paper: the 80-sign layout, narrowed by the 59-sign exporter.
 */
public class FinancialDocumentPrint59sign extends FinancialDocumentPrint80sign {

    public FinancialDocumentPrint59sign(PrintOptionsBase printOptions) {
        super(printOptions);
    }
}
