package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

/**
 * PCL 3 (HP DeskJet): no copy count in the job, so the printer class sends it once per copy.
 */
public class PCL3Exporter extends PCLExporter {

    public PCL3Exporter(PrintBase print, Context context) {
        super(print, context);
    }

    @Override
    public boolean canPrintMultipleCopies() {
        return false;
    }
}
