/*
 * Writes a printout to a file instead of a device. print picks a PDF or a text exporter by the
 * flag given at construction, runs export on the printout, then saves the result under the given
 * name in the configured code page.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.export.TextFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

/**
 * "Printer" that writes the printout to a file: a PDF (PDFFileExporter, name + ".pdf") or a text
 * file (TextFileExporter, name + ".txt") in the printer's code page.
 */
public class FilePrinter extends BasePrinter {

    private final boolean mPdf;

    public FilePrinter(PrinterConfiguration printerConfiguration, boolean pdf) {
        super(printerConfiguration);
        mPdf = pdf;
    }

    @Override
    public boolean print(PrintBase documentPrint, PrintOptionsBase printOptions, String printFileName) throws Exception {
        // Declared as TextFileExporter because the PDF exporter is assigned to it too, so both
        // paths share the export and save calls below.
        TextFileExporter exporter;
        if (mPdf) {
            PDFFileExporter pdfExporter = new PDFFileExporter(documentPrint, mPrinterConfiguration.getContext());
            // Only the PDF path reads the colour option of the print options.
            pdfExporter.setUseColors(printOptions.isUseColors());
            exporter = pdfExporter;
        } else {
            exporter = new TextFileExporter(documentPrint, mPrinterConfiguration.getContext());
        }
        exporter.export();
        exporter.saveToFile(printFileName, mPrinterConfiguration.getCodePage());
        return true;
    }
}
