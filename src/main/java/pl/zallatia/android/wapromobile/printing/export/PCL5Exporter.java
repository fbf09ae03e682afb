package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

/**
 * PCL 5 (LaserJet): the job carries the number of copies.
 */
public class PCL5Exporter extends PCLExporter {

    public PCL5Exporter(PrintBase print, Context context) {
        super(print, context);
    }

    @Override
    public boolean canPrintMultipleCopies() {
        return true;
    }
}
