package pl.zallatia.android.wapromobile.printing.prints;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

/**
 * Proforma invoice on 58 mm paper: the 80-sign layout, narrowed by the 59-sign exporter.
 */
public class ProformaInvoiceDocumentPrint59sign extends ProformaInvoiceDocumentPrint80sign {

    public ProformaInvoiceDocumentPrint59sign(PrintOptionsBase printOptions) {
        super(printOptions);
    }
}
