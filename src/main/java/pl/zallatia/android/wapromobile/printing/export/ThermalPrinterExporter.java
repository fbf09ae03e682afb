package pl.zallatia.android.wapromobile.printing.export;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Exporter of a printout for a thermal (text) printer, as ThermalPrinter uses it.
 */
public interface ThermalPrinterExporter {

    void export();

    List<String> getLines();

    List<byte[]> getBytes(int outputCodePage) throws UnsupportedEncodingException;

    void saveToFile(String filePath, int outputCodePage) throws Exception;
}
