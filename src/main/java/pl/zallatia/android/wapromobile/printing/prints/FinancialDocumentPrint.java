package pl.zallatia.android.wapromobile.printing.prints;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

/**
 * KP/KW on A4 and to a file: the receipt layout of FinancialDocumentPrint80sign, which fits the page.
 */
public class FinancialDocumentPrint extends FinancialDocumentPrint80sign {

    public FinancialDocumentPrint(PrintOptionsBase printOptions) {
        super(printOptions);
    }
}
