/*
 * Prints a document on a text thermal printer. The configured thermal model code picks both the
 * exporter that renders the document and the page width reported to callers. print() builds the
 * exporter and runs export(). It then either saves the result to the given file or sends its byte
 * chunks over the connection inherited from BasePrinter, once per requested copy. getPageSize,
 * getExporter and getmCountEndLine each repeat the model lookup, and each treats a null configured
 * model as 0, which maps to UNKNOWN.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.util.List;

import pl.zallatia.android.wapromobile.printing.PageSize;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.export.ExtechExporter;
import pl.zallatia.android.wapromobile.printing.export.MLP112PrinterExporter;
import pl.zallatia.android.wapromobile.printing.export.MefaImprimantaExporter;
import pl.zallatia.android.wapromobile.printing.export.TextFileExporter;
import pl.zallatia.android.wapromobile.printing.export.ThermalPrinterExporter;
import pl.zallatia.android.wapromobile.printing.export.ThermalPrinterExporter80sign;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.Validate;

public class ThermalPrinter extends BasePrinter {

    private ThermalPrinterExporter mExporter;

    public ThermalPrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);
    }

    @Override
    public boolean print(PrintBase documentPrint, PrintOptionsBase printOptions, String printFileName) throws Exception {
        Validate.notNull(documentPrint);
        boolean printResult = false;

        mExporter = getExporter(documentPrint);
        // This check can run before the null check because instanceof is false for null. It sets
        // the output code page before export() runs.
        if (mExporter instanceof TextFileExporter)
            ((TextFileExporter)mExporter).setOutputCodePage(mPrinterConfiguration.getCodePage());

        // An UNKNOWN model yields no exporter, so print returns false without touching the
        // connection.
        if (mExporter != null) {
            printResult = true;
            mExporter.export();

            if (printOptions.isPrintToFile()) {
                mExporter.saveToFile(printFileName, mPrinterConfiguration.getCodePage());
            } else {
                List<byte[]> bytes = mExporter.getBytes(mPrinterConfiguration.getCodePage());

                // Copies are looped here, not in the exporter. The loop ends early once a chunk
                // fails: with 3 copies and a failure in the second, the third is never sent.
                for (int i = 0; i < printOptions.getNumOfCopies() && printResult; i++) {

                    boolean isMLP112 = mExporter instanceof MLP112PrinterExporter;

                    // For the MLP-112 exporter, used by the COMPART model, an extra sendBytes call
                    // goes out before each copy, followed by a 5 ms pause. Another such call
                    // follows each copy that was sent in full.
                    if (isMLP112)
                    {
                        byte[] data = new byte[]{};
                        mConnection.sendBytes(data, 0x03);
                        Thread.sleep(5);
                    }

                    for (byte[] byteArray : bytes) {
                        // Null or empty chunks are skipped, so they never reach the connection and
                        // never count as a failure.
                        if(byteArray == null || byteArray.length == 0)
                            continue;
                        
                        printResult = mConnection.sendBytes(byteArray, byteArray.length);

                        if (printResult == false) {
                            break;
                        }
                    }

                   if (printResult && isMLP112)
                   {
                       byte[] data = new byte[]{};
                       mConnection.sendBytes(data, 0x03);
                   }

                    // When this option is set, the 5 s wait runs after every copy, including the
                    // last.
                    if (printOptions.isPauseAfterFormFeed()) {
                       Thread.sleep(5000);
                    }
                }
            }
        }

        return printResult;
    }

    @Override
    public PageSize getPageSize() {

        // Models without a case here, such as UNKNOWN, keep the widest page of 136 characters.
        // MEFA_IMPRIMANTA gets 59 characters, and the other four models get 80.
        PageSize result = PageSize.Page136Sign;
        ThermalPrinterModelType model;
        model = ThermalPrinterModelType.getModel((mPrinterConfiguration.getPrinterThermalModelType() != null) ? mPrinterConfiguration.getPrinterThermalModelType() : 0);

        switch (model) {
            case MEFA:
            case VLINE:
            case EXTECH:
            case COMPART:
                result = PageSize.Page80Sign;
                break;
            case MEFA_IMPRIMANTA:
                result = PageSize.Page59Sign;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * VLINE and MEFA share the 80-character exporter, and COMPART gets the MLP-112 exporter
     * flagged as Compart. Only MEFA_IMPRIMANTA receives the code page at construction. The method
     * returns null for UNKNOWN.
     */
    private ThermalPrinterExporter getExporter(PrintBase documentPrint) {

        ThermalPrinterExporter exporter = null;
        ThermalPrinterModelType modelType;

        modelType = ThermalPrinterModelType.getModel((mPrinterConfiguration.getPrinterThermalModelType() != null) ? mPrinterConfiguration.getPrinterThermalModelType() : 0);

        switch (modelType) {
            case VLINE:
            case MEFA:
                exporter = new ThermalPrinterExporter80sign(documentPrint, mPrinterConfiguration.getContext(), mPrinterConfiguration.getPrintLengthA4());
                break;
            case MEFA_IMPRIMANTA:
                exporter = new MefaImprimantaExporter(documentPrint, mPrinterConfiguration.getContext(), mPrinterConfiguration.getCodePage(), mPrinterConfiguration.getPrintLengthA4());
                break;
            case COMPART:
                exporter = new MLP112PrinterExporter(documentPrint, mPrinterConfiguration.getContext(), mPrinterConfiguration.getPrintLengthA4());
                ((TextFileExporter)exporter).setIsCompart(true);
                break;
            case EXTECH:
                exporter = new ExtechExporter(documentPrint, mPrinterConfiguration.getContext(), mPrinterConfiguration.getPrintLengthA4());
                break;
            case UNKNOWN:
            default:
                break;
        }

        return exporter;
    }

    /**
     * Returns 4 for EXTECH and VLINE, and 2 for every other model, including UNKNOWN.
     */
    public int getmCountEndLine()
    {
        int result = 2;

        ThermalPrinterModelType model;
        model = ThermalPrinterModelType.getModel((mPrinterConfiguration.getPrinterThermalModelType() != null) ? mPrinterConfiguration.getPrinterThermalModelType() : 0);

        switch (model) {
            case EXTECH:
            case VLINE:
                result = 4;
                break;
            default:
                break;
        }

        return result;
    }
}
