/*
 * Prints a document on a Posnet fiscal printer. It creates a FiscalDocumentPrint that talks to the
 * printer over the connection inherited from BasePrinter using the POSNET protocol, and passes it
 * only the document id.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.export.TextPrinterExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.prints.FiscalDocumentPrint;

public class PosnetThermalPrinter extends BasePrinter {

    FiscalDocumentPrint printer;
    TextPrinterExporter mExporter;

    public PosnetThermalPrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);
    }

    @Override
    public boolean print(PrintBase documentPrint, PrintOptionsBase printOptions, String printFileName) throws Exception {
        boolean printResult;
        // A new FiscalDocumentPrint is created on every call and kept in the field. It is bound to
        // whatever connection BasePrinter holds at that moment.
        printer = new FiscalDocumentPrint(mConnection, PrinterProtocol.POSNET);

        // The method returns whatever printInvoice reports, and any exception it throws propagates
        // to the caller.
        printResult = printer.printInvoice(documentPrint.getDocumentId(),null);

        return printResult;
    }
}
