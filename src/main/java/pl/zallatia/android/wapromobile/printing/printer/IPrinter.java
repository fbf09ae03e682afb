package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PageSize;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * A printer the printing tasks hand document printouts to: over its connection, or to a file.
 */
public interface IPrinter {

    /**
     * Prints the printout; with print-to-file it is written to printFileName (plus the
     * exporter's extension). Returns false when the printer did not take the bytes.
     */
    boolean print(PrintBase documentPrint, PrintOptionsBase printOptions, String printFileName) throws Exception;

    /**
     * The paper width the layouts are chosen for.
     */
    PageSize getPageSize();

    void setConnection(IConnection connection);
}
