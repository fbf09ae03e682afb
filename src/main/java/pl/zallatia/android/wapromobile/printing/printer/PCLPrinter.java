/*
 * Prints a document on a PCL graphic printer. The configured graphic model selects a PCL3 or PCL5
 * exporter, which renders the document using the configured code page and copy count. The rendered
 * data is then either saved to the given file or streamed over the connection inherited from
 * BasePrinter. A null configured model counts as 0, which maps to UNKNOWN; in that case nothing is
 * printed and false is returned.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.util.List;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.export.PCL3Exporter;
import pl.zallatia.android.wapromobile.printing.export.PCL5Exporter;
import pl.zallatia.android.wapromobile.printing.export.PCLExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

public class PCLPrinter extends BasePrinter {

    private PCLExporter mPClExporter;

    public PCLPrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);
    }

    @Override
    public boolean print(PrintBase documentPrint, PrintOptionsBase printOptions, String printFileName) throws Exception {
        boolean printResult = false;

        mPClExporter = getExporter(documentPrint);
        if (mPClExporter != null) {
            // Starts as true, so saving to a file reports success. While sending, it holds the
            // result of the last chunk sent.
            printResult = true;
            mPClExporter.setCodePage(mPrinterConfiguration.getCodePage());
            mPClExporter.setNumberOfCopies(printOptions.getNumOfCopies());
            mPClExporter.export();

            if (printOptions.isPrintToFile()) {
                mPClExporter.saveToFile(printFileName, mPrinterConfiguration.getCodePage());
            } else {
                List<byte[]> bytes = mPClExporter.getBytes(mPrinterConfiguration.getCodePage());

                // The copy count has already been handed to the exporter. When the exporter can
                // print multiple copies itself, the data is sent once. Otherwise it is resent for
                // each copy, so 3 copies send every chunk three times.
                int numberOfCopies = (mPClExporter.canPrintMultipleCopies()) ? 1 : printOptions.getNumOfCopies();

                for (int i = 0; i < numberOfCopies && printResult; i++) {
                    for (byte[] byteArray : bytes) {
                        printResult = mConnection.sendBytes(byteArray, byteArray.length);

                        // A failed chunk stops the current copy, and the outer loop condition then
                        // stops any further copies.
                        if (printResult == false) {
                            break;
                        }
                    }

                    // When this option is set, the code waits 400 ms after each copy, including
                    // the last.
                    if (printOptions.isPauseAfterFormFeed()) {
                        Thread.sleep(400);
                    }
                }
            }
        }

        return printResult;
    }

    private PCLExporter getExporter(PrintBase documentPrint) {

        PCLExporter exporter = null;
        GraphicPrinterModelType modelType;

        modelType = GraphicPrinterModelType.getModel((mPrinterConfiguration.getPrinterGraphicModelType() != null) ? mPrinterConfiguration.getPrinterGraphicModelType() : 0);

        switch (modelType) {
            // HP_DESKJET is rendered with the same PCL3 exporter as the PCL3 model.
            case PCL3:
            case HP_DESKJET:
                exporter = new PCL3Exporter(documentPrint, mPrinterConfiguration.getContext());
                break;
            case PCL5:
                exporter = new PCL5Exporter(documentPrint, mPrinterConfiguration.getContext());
                break;
            case UNKNOWN:
            default:
                break;
        }

        return exporter;
    }
}
