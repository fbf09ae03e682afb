package pl.zallatia.android.wapromobile.printing;

import pl.zallatia.android.wapromobile.printing.printer.FilePrinter;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.printing.printer.PCLPrinter;
import pl.zallatia.android.wapromobile.printing.printer.PosnetThermalPrinter;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinter;

/**
 * Gives the printer for the configured printer type. Printouts to a file, to a PDF viewer or to
 * cloud print are written as PDF, except the text-file printout; null for a type with no driver.
 */
public class PrinterFactory {

    public static IPrinter getPrinter(PrinterConfiguration printerConfiguration, boolean printToFile) {
        PrinterType type = PrinterType.getType(printerConfiguration.getPrinterType() != null ? printerConfiguration.getPrinterType() : 0);

        if (type == PrinterType.KTextFilePrintout)
            return new FilePrinter(printerConfiguration, false);
        if (printToFile || printsToFile(type))
            return new FilePrinter(printerConfiguration, true);

        switch (type) {
            case KGraphicA4:
                return new PCLPrinter(printerConfiguration);
            case KThermal:
            case KMefaImprimanta:
                return new ThermalPrinter(printerConfiguration);
            case KPosnetThermal:
                return new PosnetThermalPrinter(printerConfiguration);
            default:
                return null;
        }
    }

    /** Whether the printer type writes a file (PDF or text) rather than sending to a printer. */
    public static boolean printsToFile(PrinterType type) {
        return type == PrinterType.KTextFilePrintout || type == PrinterType.KPdfFilePrintout || type == PrinterType.KOtherApplication || type == PrinterType.KGoogleCloudPrint;
    }
}
