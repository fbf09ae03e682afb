package pl.zallatia.android.wapromobile.printing.prints;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

/**
 * Invoice or receipt on 58 mm paper: the 80-sign layout, narrowed by the 59-sign exporter.
 */
public class TradeDocumentPrint59sign extends TradeDocumentPrint80sign {

    public TradeDocumentPrint59sign(PrintOptionsBase printOptions, boolean printConfirmationReceipt) {
        super(printOptions, printConfirmationReceipt);
    }
}
