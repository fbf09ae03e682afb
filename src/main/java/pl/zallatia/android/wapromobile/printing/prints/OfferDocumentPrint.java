package pl.zallatia.android.wapromobile.printing.prints;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

/**
 * Offer on A4 and to a file: the layout of OfferDocumentPrint80sign, which fits the page.
 */
public class OfferDocumentPrint extends OfferDocumentPrint80sign {

    public OfferDocumentPrint(PrintOptionsBase printOptions) {
        super(printOptions);
    }
}
