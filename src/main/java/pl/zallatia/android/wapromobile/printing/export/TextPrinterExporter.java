package pl.zallatia.android.wapromobile.printing.export;

/**
 * Exporter of a printout as text for a printer (the type PosnetThermalPrinter keeps); the same
 * operations as ThermalPrinterExporter.
 */
public interface TextPrinterExporter extends ThermalPrinterExporter {
}
