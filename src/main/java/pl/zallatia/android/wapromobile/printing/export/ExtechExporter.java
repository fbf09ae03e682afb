package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

/**
 * Extech mobile printers take the same 80-column text and commands as the MEFA/VLINE printers;
 * ThermalPrinter gives them more empty lines at the end.
 */
public class ExtechExporter extends ThermalPrinterExporter80sign {

    public ExtechExporter(PrintBase print, Context context, boolean isPrintLengthA4) {
        super(print, context, isPrintLengthA4);
    }
}
