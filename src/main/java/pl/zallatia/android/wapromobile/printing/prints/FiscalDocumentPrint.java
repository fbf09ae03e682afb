/*
 * Sends a trade document to a fiscal printer. print loads the document, accepts only receipts and
 * invoices, and routes it to one of three paths: a POSNET invoice, a POSNET receipt, or a THERMAL
 * receipt built with FiscalPrinter. Each path chains its printer calls so the first failure stops
 * the rest, then stores the printer's error in mMessage and cancels the transaction. All paths use
 * taxLetter to map tax codes to PTU letters and paid for the amount given at the end.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrinter;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrinterPosnetProtocol;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Prints a receipt (or, over POSNET, a VAT invoice) of a document on a fiscal printer, speaking
 * the configured protocol (THERMAL or POSNET) over the connection. getMessage gives the printer's
 * error after a failed print.
 */
public class FiscalDocumentPrint {

    /**
     * PTU letters A..G of the fiscal printer in the order of the FiscalPrinterTaxRates parameter
     * ("23;8;5;0;zw" when the parameter is not set).
     */
    private static final String DEFAULT_TAX_RATES = "23;8;5;0;zw";
    /**
     * Messages for the two checks that print makes before anything is sent to the printer.
     */
    private static final String MSG_DOCUMENT_NOT_FOUND = "Nie znaleziono dokumentu.";
    private static final String MSG_NOT_FISCAL = "Dokument nie jest paragonem ani fakturą.";

    private final IConnection mConnection;
    private final PrinterProtocol mProtocol;
    /**
     * Null until a print fails. Each failure overwrites it, and a successful print does not clear
     * it.
     */
    private String mMessage = null;

    public FiscalDocumentPrint(IConnection connection, PrinterProtocol protocol) {
        mConnection = connection;
        mProtocol = protocol;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * A receipt prints as a receipt; an invoice over POSNET as a fiscal invoice, over THERMAL as a
     * receipt with the buyer's NIP.
     */
    public boolean print(Integer documentId) throws Exception {
        Document document = Document.find(documentId, DocumentContextType.TradeDocument);
        if (document == null) {
            mMessage = MSG_DOCUMENT_NOT_FOUND;
            return false;
        }
        DocumentType type = DocumentType.getType(document.getType());
        // Any other document type stops here, and nothing reaches the printer.
        if (type != DocumentType.Paragon && type != DocumentType.Faktura) {
            mMessage = MSG_NOT_FISCAL;
            return false;
        }
        // printInvoice gets no configuration here, so the buyer and number positions fall back to
        // 1 and 0, and one copy is printed.
        if (type == DocumentType.Faktura && mProtocol == PrinterProtocol.POSNET)
            return printInvoice(documentId, null);
        return mProtocol == PrinterProtocol.POSNET ? printPosnetReceipt(document) : printThermalReceipt(document);
    }

    /**
     * POSNET fiscal invoice; the buyer and number positions come from the fiscal printer
     * configuration when one is given.
     */
    public boolean printInvoice(Integer documentId, PrinterConfiguration printerConfiguration) throws Exception {
        Document document = Document.find(documentId, DocumentContextType.TradeDocument);
        if (document == null) {
            mMessage = MSG_DOCUMENT_NOT_FOUND;
            return false;
        }
        // Each setting falls back on its own when the configuration or that value is null: buyer
        // position 1, number position 0, one copy.
        int positionBuyer = printerConfiguration != null && printerConfiguration.getPositionBuyer() != null ? printerConfiguration.getPositionBuyer() : 1;
        int positionNumber = printerConfiguration != null && printerConfiguration.getPositionNumber() != null ? printerConfiguration.getPositionNumber() : 0;
        int copies = printerConfiguration != null && printerConfiguration.getPrintCopyFaktura() != null ? printerConfiguration.getPrintCopyFaktura() : 1;

        FiscalPrinterPosnetProtocol printer = new FiscalPrinterPosnetProtocol(mConnection, Conversion.WINDOWS_EE);
        Customer customer = document.getCustomer();
        // The header, buyer, number, lines and transaction end run in this order, and && skips
        // every call after the first one that returns false. The buyer and number positions are
        // each passed as the same value for two parameters.
        boolean ok = printer.printInvoiceHeader(null, 0, 0, 0, copies)
                && printer.printBuyerData(customer.getName(), customer.getNip(), getAddress(customer), positionBuyer, positionBuyer)
                && printer.printNumberData(document.getNumber(), positionNumber, positionNumber)
                && printLines(printer, document.getDocumentDetailsList())
                && printer.printTransactionEnd(document.getWorthGross().doubleValue(), paid(document));
        // The error is read before the cancel call. The cancel's own result is ignored, and the
        // method still returns false.
        if (!ok) {
            mMessage = printer.getErrorMessage();
            printer.printTransactionCancel();
        }
        return ok;
    }

    private boolean printPosnetReceipt(Document document) throws Exception {
        FiscalPrinterPosnetProtocol printer = new FiscalPrinterPosnetProtocol(mConnection, Conversion.WINDOWS_EE);
        boolean ok = printer.printReceiptHeader(0, 0)
                && printLines(printer, document.getDocumentDetailsList())
                && printer.printTransactionEnd(document.getWorthGross().doubleValue(), paid(document));
        if (!ok) {
            mMessage = printer.getErrorMessage();
            printer.printTransactionCancel();
        }
        return ok;
    }

    /**
     * Returns false at the first line the printer rejects and leaves the cancel to the caller. An
     * empty list returns true, so the transaction end still runs.
     */
    private boolean printLines(FiscalPrinterPosnetProtocol printer, List<DocumentDetail> details) throws Exception {
        for (DocumentDetail detail : details) {
            // The protocol method takes name, PTU letter, gross price and quantity in this order.
            if (!printer.printLineData(detail.getProductWarehouse().getProduct().getName(), taxLetter(detail.getTaxCode()),
                    detail.getGrossPriceAllDiscounts().doubleValue(), detail.getQuantity().doubleValue()))
                return false;
        }
        return true;
    }

    private boolean printThermalReceipt(Document document) throws Exception {
        FiscalPrinter printer = new FiscalPrinter(mConnection, Conversion.WINDOWS_EE);
        List<DocumentDetail> details = document.getDocumentDetailsList();
        // An invoice names its buyer's NIP in a header line.
        String nip = DocumentType.getType(document.getType()) == DocumentType.Faktura ? document.getCustomer().getNip() : null;
        // The second header flag is '1' only when the NIP is non-empty. For a receipt, nip is null
        // and the flag is '0'.
        boolean ok = printer.init() && printer.printReceiptHeader('0', nip != null && !nip.isEmpty() ? '1' : '0', "NIP " + nip, "", "");
        // Positions are numbered from 1 in list order. The loop breaks as soon as ok is false,
        // including after a failed init or header.
        int i = 0;
        for (DocumentDetail detail : details) {
            if (!ok)
                break;
            i++;
            BigDecimal quantity = detail.getQuantity();
            ok = printer.printReceiptPosition(i, '0', detail.getProductWarehouse().getProduct().getName(), taxLetter(detail.getTaxCode()),
                    '0', quantity.doubleValue(), detail.getGrossPriceAllDiscounts().doubleValue(), detail.getWorthGrossAllDiscounts().doubleValue());
        }
        // TrsExit runs only when every position printed.
        if (ok)
            ok = printer.TrsExit('0', "", document.getWorthGross().doubleValue(), paid(document));
        if (!ok) {
            // The last error is stored as text through String.valueOf.
            mMessage = String.valueOf(printer.GetLastError());
            printer.TrsExitCancel();
        }
        return ok;
    }

    /**
     * The amount reported as paid is the document's payments when they are positive, otherwise its
     * gross worth. For example, payments of 0 or null with a gross of 123.45 give 123.45, and
     * payments of 100 give 100.
     */
    private static double paid(Document document) {
        BigDecimal payments = document.getWorthPayments();
        return payments != null && payments.signum() > 0 ? payments.doubleValue() : document.getWorthGross().doubleValue();
    }

    /**
     * Joins street, postal code and city with spaces and treats null parts as empty. trim removes
     * the outer spaces, so a customer with only a city gives just the city, while an empty middle
     * part leaves two spaces between the others.
     */
    private static String getAddress(Customer customer) {
        String street = customer.getStreet() != null ? customer.getStreet() : "";
        String postal = customer.getPostalCode() != null ? customer.getPostalCode() : "";
        String city = customer.getCity() != null ? customer.getCity() : "";
        return (street + " " + postal + " " + city).trim();
    }

    /**
     * The PTU letter of a tax code: its place in the printer's rate list, A for the first.
     */
    static String taxLetter(String taxCode) {
        // The parameter is read on every call. An exception while reading it, or a blank value,
        // falls back to the default list.
        String rates;
        try {
            rates = ParameterManager.getString(ParameterType.FiscalPrinterTaxRates);
        } catch (Exception e) {
            rates = null;
        }
        if (rates == null || rates.trim().isEmpty())
            rates = DEFAULT_TAX_RATES;
        // Semicolons and commas both separate rates, and matching ignores case. With the default
        // list, taxCode "8" is at index 1 and gives B, and "ZW" gives E.
        List<String> list = Arrays.asList(rates.split("[;,]"));
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).trim().equalsIgnoreCase(taxCode != null ? taxCode.trim() : ""))
                return String.valueOf((char) ('A' + i));
        }
        // An unmatched code, or a null one when no entry is empty, gives A, the first rate.
        return "A";
    }
}
