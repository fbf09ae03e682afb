/*
 * Chooses and builds the print layout for a document from its type id and the page width. Each
 * type family has three classes, one for each PageSize of 136, 80 or 59 signs, and printing to a
 * file always takes the 136-sign class whatever the page size. The chosen print creates itself
 * from documentId before it is returned. When no branch matches the type or page size, the method
 * returns null without calling create.
 */
package pl.zallatia.android.wapromobile.printing;

import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.prints.FinancialDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.FinancialDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.FinancialDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.OfferDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.OfferDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.OfferDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.ProformaInvoiceDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.ProformaInvoiceDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.ProformaInvoiceDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint80sign;

public class DocumentPrintFactory {
    /**
     * Defaults to the 136-sign layout, which the branches below also use whenever printing goes to
     * a file.
     */
    public static PrintBase getDocumentPrint(Integer documentId, Integer documentTypeId, PrintOptionsBase printOptions) throws Exception {
        return DocumentPrintFactory.getDocumentPrint(documentId, documentTypeId, printOptions, PageSize.Page136Sign);
    }

    /**
     * Whatever the chosen constructor or create throws passes straight to the caller; nothing is
     * caught here.
     */
    public static PrintBase getDocumentPrint(Integer documentId, Integer documentTypeId, PrintOptionsBase printOptions, PageSize pageSize) throws Exception {
        PrintBase documentPrint = null;
        // Read once, so the same file-output rule applies in every branch below.
        boolean isPrintToFile = printOptions.isPrintToFile();

        // DocumentType.getType maps the raw id to the enum; any constant without a case here
        // leaves documentPrint null.
        switch (DocumentType.getType(documentTypeId)) {
            // Faktura and Paragon share the trade print classes; the boolean passed is false here
            // and true for Paragon, and that is the only difference between the two branches.
            case Faktura:
                // The file check comes first, so a file print at 80 or 59 signs still gets the
                // wide class; a pageSize outside these three leaves the result null.
                if (pageSize == PageSize.Page136Sign || isPrintToFile) {
                    documentPrint = new TradeDocumentPrint(printOptions, false);
                } else if (pageSize == PageSize.Page80Sign) {
                    documentPrint = new TradeDocumentPrint80sign(printOptions, false);
                } else if (pageSize == PageSize.Page59Sign) {
                    documentPrint = new TradeDocumentPrint59sign(printOptions, false);
                }
                break;
            case Paragon:
                if (pageSize == PageSize.Page136Sign || isPrintToFile) {
                    documentPrint = new TradeDocumentPrint(printOptions, true);
                } else if (pageSize == PageSize.Page80Sign) {
                    documentPrint = new TradeDocumentPrint80sign(printOptions, true);
                } else if (pageSize == PageSize.Page59Sign) {
                    documentPrint = new TradeDocumentPrint59sign(printOptions, true);
                }
                break;
            // Kp and Kw both use the financial print classes.
            case Kp:
            case Kw:
                if (pageSize == PageSize.Page136Sign || isPrintToFile) {
                    documentPrint = new FinancialDocumentPrint(printOptions);
                } else if (pageSize == PageSize.Page80Sign) {
                    documentPrint = new FinancialDocumentPrint80sign(printOptions);
                } else if (pageSize == PageSize.Page59Sign) {
                    documentPrint = new FinancialDocumentPrint59sign(printOptions);
                }
                break;
            // All of these types print with the same warehouse layouts.
            case Su:
            case Wz:
            case Mw:
            case RO:
            case RW:
            case PW:
            case PZ:
            case REM:
                if (pageSize == PageSize.Page136Sign || isPrintToFile) {
                    documentPrint = new WarehouseDocumentPrint(printOptions);
                } else if (pageSize == PageSize.Page80Sign) {
                    documentPrint = new WarehouseDocumentPrint80sign(printOptions);
                } else if (pageSize == PageSize.Page59Sign) {
                    documentPrint = new WarehouseDocumentPrint59sign(printOptions);
                }
                break;
            // Both order types share the order print classes.
            case ZamowienieDost:
            case ZamowienieOdb:
                if (pageSize == PageSize.Page136Sign || isPrintToFile) {
                    documentPrint = new OrderDocumentPrint(printOptions);
                } else if (pageSize == PageSize.Page80Sign) {
                    documentPrint = new OrderDocumentPrint80sign(printOptions);
                } else if (pageSize == PageSize.Page59Sign) {
                    documentPrint = new OrderDocumentPrint59sign(printOptions);
                }
                break;
            // Offer and ProformaInvoice below each have their own class for each page size.
            case Offer:
                if (pageSize == PageSize.Page136Sign || isPrintToFile) {
                    documentPrint = new OfferDocumentPrint(printOptions);
                } else if (pageSize == PageSize.Page80Sign) {
                    documentPrint = new OfferDocumentPrint80sign(printOptions);
                } else if (pageSize == PageSize.Page59Sign) {
                    documentPrint = new OfferDocumentPrint59sign(printOptions);
                }
                break;
            case ProformaInvoice:
                if (pageSize == PageSize.Page136Sign || isPrintToFile) {
                    documentPrint = new ProformaInvoiceDocumentPrint(printOptions);
                } else if (pageSize == PageSize.Page80Sign) {
                    documentPrint = new ProformaInvoiceDocumentPrint80sign(printOptions);
                } else if (pageSize == PageSize.Page59Sign) {
                    documentPrint = new ProformaInvoiceDocumentPrint59sign(printOptions);
                }
                break;
        }

        // create runs only on a matched print and receives documentId; otherwise the caller gets
        // null and has to handle it.
        if (documentPrint != null) {
            documentPrint.create(documentId);
        }

        return documentPrint;
    }
}
