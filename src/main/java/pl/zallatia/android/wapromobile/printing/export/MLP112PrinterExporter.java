/*
 * Thermal exporter variant that switches double width with the ESC ! print-mode command and drops
 * bold and italic by returning empty strings.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

public class MLP112PrinterExporter extends ThermalPrinterExporter80sign {
    private final static byte[] DOUBLE_WIDTH_ON = {0x1B, 0x21, 0x20}; // Double Width
    private final static byte[] DOUBLE_WIDTH_OFF = {0x1B, 0x21, 0x00}; // Double Width off

    public MLP112PrinterExporter(PrintBase printBase, Context context, boolean withQrCode) {
        super(printBase, context, withQrCode);
    }

    @Override
    protected String setDoubleWide(boolean activate) {
        // Mode 0x20 turns double width on and 0x00 resets every print-mode flag; all bytes are
        // ASCII, so the String keeps them unchanged.
        return new String((activate) ? DOUBLE_WIDTH_ON : DOUBLE_WIDTH_OFF);
    }

    @Override
    protected String setBold(boolean activate) {
        return "";
    }

    @Override
    protected String setItalic(boolean activate) {
        return "";
    }
}
