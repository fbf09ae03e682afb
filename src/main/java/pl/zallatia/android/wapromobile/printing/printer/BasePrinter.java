/*
 * Shared base of the printers. It holds the configuration given at construction and the connection
 * set later through setConnection, and it reports a 136-sign page unless a subclass overrides
 * getPageSize.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PageSize;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Keeps the printer configuration and the connection; A4-wide (136 signs) unless a printer says
 * otherwise.
 */
public abstract class BasePrinter implements IPrinter {

    protected final PrinterConfiguration mPrinterConfiguration;
    /**
     * Not final because it is set after construction through setConnection, so it stays null until
     * that call.
     */
    protected IConnection mConnection;

    public BasePrinter(PrinterConfiguration printerConfiguration) {
        mPrinterConfiguration = printerConfiguration;
    }

    @Override
    public PageSize getPageSize() {
        return PageSize.Page136Sign;
    }

    @Override
    public void setConnection(IConnection connection) {
        mConnection = connection;
    }
}
