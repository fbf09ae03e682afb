package pl.zallatia.android.wapromobile.printing.prints;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

/**
 * Offer on 58 mm paper: the 80-sign layout, narrowed by the 59-sign exporter.
 */
public class OfferDocumentPrint59sign extends OfferDocumentPrint80sign {

    public OfferDocumentPrint59sign(PrintOptionsBase printOptions) {
        super(printOptions);
    }
}
