/*
 * Drives a fiscal printer over an IConnection with tab-separated text commands. Each public print
 * method assembles one command such as trinit, trline or trend. sendCommand encodes it to the
 * configured code page and frames it as STX, command bytes, '#', a checksum from native code and
 * ETX, and checkPrinterResponse then reads the printer's reply byte by byte. A reply counts as
 * acceptance only when it equals STX + command name + TAB + '#' + checksum + ETX; any other reply
 * is kept in _errorMsg for getErrorMessage. The class keeps no transaction state, so the order of
 * calls, from a trinit or trfvinit header to trend or prncancel, rests with the caller, and each
 * call must finish its read before the next send because replies are matched only by content.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

@SuppressWarnings("UnusedAssignment")
public class FiscalPrinterPosnetProtocol
{


    /**
     * Loads the native printing library when the class is first initialised, so checksum and
     * checksumFromBytes are bound before any command can be built; if the library cannot be found,
     * class initialisation fails with UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("printing");
    }

    /**
     * Keeps the connection used for every send and read, and the encoding id that buildCommand
     * passes to Conversion.convertToCodePage; nothing is sent to the printer here.
     */
    public FiscalPrinterPosnetProtocol(IConnection connection, int stringEncoding)
    {
        _encoding = stringEncoding;
        _connection = connection;

    }


    /**
     * Chunk width used with split for names, addresses and descriptions; a 90-character name
     * becomes lines of 40, 40 and 10 characters, each ended by a newline.
     */
    private final static int lineLength = 40;
    private final static byte TAB = 0x09;
    private final static byte LF = 0x0a;
    private final static byte STX = 0x02;  /* Posnet: start komendy */
    private final static byte ETX = 0x03;  /* Posnet: koniec komendy */
    /**
     * Text of the last rejected reply; only checkPrinterResponse sets it and nothing clears it, so
     * after a later success it still shows the older failure.
     */
    private String _errorMsg = null;
    private SparseArray<String> errorsTable = new SparseArray<String>();	// Tablica kodów błędów i odpowiadających im komunikatów

    private int _encoding;
    private IConnection _connection;

    /**
     * Native checksum over a string; checkPrinterResponse uses it to rebuild the expected
     * acknowledgement, which covers only the command name plus a TAB.
     */
    private native static String checksum(String text);

    /**
     * Allocates the full length with Arrays.copyOf, which also copies array1, then fills the tail
     * from array2, so {1,2} and {3} give {1,2,3}; neither input array is modified.
     */
    public static byte[] addAll(final byte[] array1, byte[] array2)
    {
        byte[] joinedArray = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }

    /**
     * Returns the last reply text stored by checkPrinterResponse, or the fixed 'Brak kodu błędu'
     * text when no reply has been rejected yet.
     */
    public String getErrorMessage()
    {
        if (_errorMsg != null)
            return _errorMsg;
        return "Brak kodu błędu";
    }

    /**
     * Takes the text between the first '?' and the first TAB after it, so a reply containing '?12'
     * followed by a TAB gives '12'. Returns 'brak' for null or empty input, when there is no '?',
     * no TAB after it, or nothing between them.
     */
    private String getErrorCode(String posnetMsg)
    {
        if (posnetMsg != null && posnetMsg.length() > 0)
        {
            int charIdx = posnetMsg.indexOf("?");
            if (charIdx > -1)
            {
                // nastepnym rozdzielnikiem jest \t
                charIdx = posnetMsg.indexOf(TAB, charIdx);
                if (charIdx != -1 && charIdx > posnetMsg.indexOf("?"))
                {
                    String error = posnetMsg.substring(posnetMsg.indexOf("?") + 1, charIdx);

                    if (error.length() > 0)
                        return error;
                }
            }
        }

        return "brak";
    }

    /**
     * False means either that no checksum could be made or that the connection refused the write;
     * in both cases _errorMsg is left untouched, so getErrorMessage may still show an older error.
     */
    private boolean sendCommand(String command) throws UnsupportedEncodingException
    {
        byte[] cmd = buildCommand(command);
        if (cmd != null)
        {
            return writeToSocket(cmd, cmd.length);
        }
        return false;
    }

    private byte[] buildCommand(String posnetCommand) throws UnsupportedEncodingException
    {
        /* === budowanie string-a do wyslania === */
        byte[] posnetCmdBytes = Conversion.convertToCodePage(posnetCommand, _encoding);

        // The checksum is taken over the encoded bytes rather than the Java string, so it covers
        // exactly what goes out on the wire, including code-page letters for Polish characters.
        String checksum = checksumFromBytes(posnetCmdBytes, posnetCmdBytes.length);

        if (checksum != null)
        {
            // The buffer has 7 bytes beyond the command: STX, '#' and ETX take three, leaving four
            // for the checksum characters. A null checksum skips framing, and sendCommand then
            // returns false.
            final ByteBuffer mainBuffer = ByteBuffer.allocate(posnetCmdBytes.length + 7);
            mainBuffer.put(STX);
            mainBuffer.put(posnetCmdBytes);
            mainBuffer.put("#".getBytes());
            mainBuffer.put(checksum.getBytes());
            mainBuffer.put(ETX);

            return mainBuffer.array();
        }

        return null;
    }

    /**
     * Sleeps 10 ms before each one-byte read. Until the first byte arrives, an empty read is
     * retried up to 20 times with an extra 100 ms pause, so a silent printer is given 21 reads and
     * about 2.2 s. Once any byte has arrived, the first empty read ends the reply, so an empty
     * array means no answer at all.
     */
    private Byte[] getResponse() throws InterruptedException
    {
        byte[] buffer = new byte[1];
        Byte[] finalBuffer;
        long readBytes = 1;
        int attempt = 0;
        List<Byte> response = new ArrayList<Byte>();


        while (readBytes == 1)
        {
            Thread.sleep(10);
            readBytes = readByteFromSocket(buffer, 1);
            if (readBytes > 0)
            {
                response.add(buffer[0]);
            }
            else if (attempt < 20 && response.size() == 0)	// ponawiaj odczyt, dopoki nie przyszedl pierwszy bajt odpowiedzi
            {
                attempt++;
                Thread.sleep(100);
                readBytes = 1;
            }
        }

        // toArray fills the pre-sized array, and an empty list yields an empty array rather than
        // null, so the caller can loop over it without a check.
        finalBuffer = new Byte[response.size()];
        finalBuffer = response.toArray(finalBuffer);

        return finalBuffer;
    }

    // Metoda sprawdza poprawnosc odpowiedzi drukarki i ewentualnie odczytuje jaki blad zostal zwrocony
    private boolean checkPrinterResponse(String posnetCommand) throws InterruptedException
    {
        // A null name cannot be compared, so it counts as rejection before anything is read from
        // the connection.
        if (posnetCommand == null)
            return false;

        Byte[] response = getResponse();


        // The expected acknowledgement echoes only the command name, whatever parameters were
        // sent; for trinit it is STX + 'trinit', TAB, '#' + checksum('trinit' + TAB) + ETX.
        String checksum = checksum(posnetCommand + (char) 0x09);

        String posnetResponse = (char) STX + posnetCommand + (char) 0x09 + '#'
                + checksum + (char) ETX;

        StringBuilder sb = new StringBuilder();
        // Each byte is widened to char without decoding, so bytes above 0x7F become chars in the
        // U+FF80 to U+FFFF range, and the stored error text shows them that way rather than as
        // code-page letters.
        for (byte r : response)
        { // budowanie wiadomosci zwrotnej
            sb.append((char) r);
        }

        if (posnetResponse.equals(sb.toString()))
        {
            return true;
        }
        else
        {
            // Stores the extracted code and the raw reply on separate lines; an empty reply gives
            // the code 'brak'.
            _errorMsg = "kod błędu: " + getErrorCode(sb.toString()) + "\n" + sb.toString();
            return false;	// Nie otrzymano odpowiedzi potwierdzajacej przyjecie komendy
        }
    }

    /**
     * Cuts text to limit characters first, then breaks it into max_chars pieces, each followed by
     * a newline; 100 characters with max 40 and limit 80 become 80, then 40 + newline + 40 +
     * newline. Text shorter than max_chars, or any text when max_chars is 0 or less, comes back
     * unchanged with no newline. Text of exactly max_chars gets one trailing newline. Null, empty
     * or whitespace-only text gives null.
     */
    private static String split(String text, int max_chars, int limit)
    {
        String split_txt = null;
        if (text == null || text.isEmpty() || text.trim().isEmpty())
            return null;

        if (text.length() > limit)
            text = text.substring(0, limit);

        if (max_chars <= 0 || max_chars > text.length())
            split_txt = text;
        else
        {
            StringBuilder outputTxt = new StringBuilder();
            int i = 0;
            for (; i < text.length(); i += max_chars)
            {
                outputTxt.append(text.substring(i, Math.min(i + max_chars, text.length())))
                        .append('\n');
            }
            if (outputTxt.length() == 0)
                split_txt = null;
            else
                split_txt = outputTxt.toString();
        }
        return split_txt;
    }

    /**
     * Performs no I/O and always reports success; the connection is first used when a command is
     * sent.
     */
    public boolean init()
    {
        return true;
    }

    // Komenda rozpoczęcia paragonu: TRINIT<Tab>[bm1<Tab>][dm1<Tab>]
    public boolean printReceiptHeader(int printBoldMode, int printDoubleMode)
            throws UnsupportedEncodingException, InterruptedException
    {
        // Any positive flag adds bm1 or dm1, and zero or negative omits it, so (1, 0) sends
        // 'trinit', TAB, 'bm1', TAB. The acknowledgement is checked against the bare name
        // 'trinit'.
        StringBuilder commandSb = new StringBuilder();
        commandSb.append("trinit\t");

        if (printBoldMode > 0)
        {
            commandSb.append("bm1\t");
        }

        if (printDoubleMode > 0)
        {
            commandSb.append("dm1\t");
        }

        // i wysylamy ja
        if (sendCommand(commandSb.toString()))
        {
            return checkPrinterResponse("trinit");
        }
        else
        {
            return false;
        }

    }

    // Komenda rozpoczęcia drukowania faktury:
    // TRFVINIT<Tab>[nm<nazwa formatu><Tab>]cc<waluta><Tab>co<język><Tab>[ln<linia><Tab>][fn<numer><Tab>]
    public boolean printInvoiceHeader(String paperFormat, int currency, int country, int upDownValuePosition, int printUpDownValue)
            throws UnsupportedEncodingException, InterruptedException
    {
        // cc and co are always sent as plain integers. nm goes out only for a non-empty format
        // name, and ln and fn only for positive values, so (null, 1, 0, 0, 0) sends trfvinit with
        // just cc1 and co0.
        StringBuilder commandSb = new StringBuilder();
        commandSb.append("trfvinit\t");

        if(paperFormat!= null && paperFormat.length()>= 1)
        {
            commandSb.append("nm")
                .append(paperFormat)
                .append('\t');
        }

        commandSb.append("cc")
            .append(currency)
            .append('\t')
            .append("co")
            .append(country)
            .append('\t');

        if(upDownValuePosition>0)
        {
            commandSb.append("ln")
                    .append(upDownValuePosition)
                    .append('\t');
        }

        if(printUpDownValue>0)
        {
            commandSb.append("fn")
                    .append(printUpDownValue)
                    .append('\t');
        }

        // i wysylamy ja
        if (sendCommand(commandSb.toString()))
        {
            return checkPrinterResponse("trfvinit");
        }
        else
        {
            return false;
        }
    }



    // Komenda określająca nazwę nabywcy, jego NIP i opcjonalnie adres:
    // TRFVBUYER<Tab>na<nazwa><Tab>ni<nip><Tab>[ad<adres><Tab>][sc<liczba><Tab>][at<liczba><Tab>]
    public boolean printBuyerData(String buyerName, String buyerTaxID, String buyerAddress, int firstColOfBuyerName, int firstColOfBuyerTaxID)
            throws UnsupportedEncodingException, InterruptedException
    {
        // A non-empty buyerName is required and an empty one throws IllegalArgumentException
        // before anything is sent; a null buyerName or buyerTaxID throws NullPointerException at
        // these length checks.
        if (buyerName.length() < 1)
            throw new IllegalArgumentException("Błędna nazwa nabywcy: Wymagana długość pola 1-256 znaków");

        // Cuts the name to 256 characters and, when it is longer than 40, breaks it into
        // 40-character lines.
        String splittedBuyerName = split(buyerName, lineLength, 256);

        // An empty tax id is replaced by ten zeros so the ni field is never empty; longer ids are
        // cut to 20 characters.
        if (buyerTaxID.length() < 1)
            buyerTaxID = "0000000000";

        if (buyerTaxID.length() > 20)
        {
            buyerTaxID = buyerTaxID.substring(0, 20);
        }

        // A null address leaves out the ad field, but an empty one is rejected; a non-empty
        // address is cut to 256 characters and wrapped at 40 like the name.
        if (buyerAddress != null)
        {
            if (buyerAddress.length() < 1)
                throw new IllegalArgumentException("Błędny adres nabywcy: Wymagana długość pola 1-256 znaków");

            buyerAddress = split(buyerAddress, lineLength, 256);

        }

        StringBuilder commandSb = new StringBuilder();
        commandSb.append("trfvbuyer\t")
                .append("na").append(splittedBuyerName).append('\t')
                .append("ni").append(buyerTaxID).append('\t');

        if (buyerAddress != null)
        {
            commandSb.append("ad").append(buyerAddress).append('\t');
        }

        // Both column fields are sent for any value of 0 or more, so 0 goes out as sc0 or at0, and
        // -1 suppresses the field.
        if (firstColOfBuyerName > -1)
        {
            commandSb.append("sc").append(firstColOfBuyerName).append('\t');
        }

        if (firstColOfBuyerTaxID > -1)
        {
            commandSb.append("at").append(firstColOfBuyerTaxID).append('\t');
        }

        // i wysylamy ja
        if (sendCommand(commandSb.toString()))
        {
            return checkPrinterResponse("trfvbuyer");
        }
        else
        {
            return false;
        }
    }


    // Komenda drukowania numeru faktury:
    // TRFVNUMBER<Tab>nb<numer><Tab>[sc<liczba><Tab>][at<liczba><Tab>]
    public boolean printNumberData(String invoiceNbr, int firstColOfInvoice, int firstColOfAdditionalInfo)
            throws UnsupportedEncodingException, InterruptedException
    {
        // Empty numbers are rejected and longer ones are cut to 40 characters. As with the buyer
        // data, column values of 0 or more are sent and -1 leaves them out.
        if (invoiceNbr.length() < 1)
            throw new IllegalArgumentException("Błędny numer faktury: Wymagana długość pola 1-40 znaków");

        if (invoiceNbr.length() > 40)
        {
            invoiceNbr = invoiceNbr.substring(0, 40);
        }

        StringBuilder commandSb = new StringBuilder();
        commandSb.append("trfvnumber\t")
                .append("nb").append(invoiceNbr).append('\t');

        if (firstColOfInvoice > -1)
        {
            commandSb.append("sc").append(firstColOfInvoice).append('\t');
        }

        if (firstColOfAdditionalInfo > -1)
        {
            commandSb.append("at").append(firstColOfAdditionalInfo).append('\t');
        }


        // i wysylamy ja
        if (sendCommand(commandSb.toString()))
        {
            return checkPrinterResponse("trfvnumber");
        }
        else
        {
            return false;
        }
    }


    // Komenda drukowania NIP-u nabywcy:
    // TRNIPSET<Tab>ni<nip><Tab>[dw<liczba><Tab>][ds<opis><Tab>]
    public boolean printBuyerNipData(String buyerNIP, int firstColOfNumber, String description)
            throws UnsupportedEncodingException, InterruptedException
    {
        // NIP must be non-empty and is cut to 30 characters. A given description is cut to 56 and
        // wrapped at 40, so a 50-character text becomes 40 characters + newline + 10 characters +
        // newline.
        if (buyerNIP.length() < 1)
            throw new IllegalArgumentException("Błędny numer NIP nabywcy: Wymagana długość pola do 30 znaków");
        if (buyerNIP.length() > 30)
            buyerNIP = buyerNIP.substring(0, 30);

        if (description != null)
        {
            if (description.length() < 1)
                throw new IllegalArgumentException("Błędny opis poprzedzający numer NIP: Wymagana długość pola do 56 znaków");

            description = split(description, lineLength, 56);
        }

        StringBuilder commandSb = new StringBuilder();
        commandSb.append("trnipset\t")
                .append("ni").append(buyerNIP).append('\t');

        // dw is sent for any value of 0 or more, so the one-argument overload, which passes 0,
        // always includes dw0.
        if (firstColOfNumber > -1)
        {
            commandSb.append("dw").append(firstColOfNumber).append('\t');
        }

        if (description != null)
        {
            commandSb.append("ds").append(description).append('\t');
        }

        if (sendCommand(commandSb.toString()))
        {
            return checkPrinterResponse("trnipset");
        }
        else
        {
            return false;
        }
    }

    public boolean printBuyerNipData(String buyerNIP)
            throws UnsupportedEncodingException, InterruptedException
    {
        // Sends ni and dw0 with no description field.
        return printBuyerNipData(buyerNIP, 0, null);
    }

 // Komenda drukująca wiersz na paragonie:
 // TRLINE<Tab>na<nazwa><Tab>vt<oznaczenie PTU><Tab>pr<cena><Tab>il<ilość><Tab>
    public boolean printLineData(String ProductID, String Quantity, double Price, double SumPrice)
            throws UnsupportedEncodingException, InterruptedException
    {
        // The Quantity string picks the PTU letter via getVatId, Price goes out in hundredths, and
        // SumPrice is written after il in Double.toString form. ('Chleb', 'B', 4.5, 2.0) gives
        // trline with naChleb, vt1, pr450 and il2.0, each followed by a TAB.
        if (ProductID.length() < 1)
            throw new IllegalArgumentException("Błędna nazwa towaru: Wymagana długość pola do 80 znaków");
        // Cuts the name to 80 characters and wraps it at 40, but every newline is stripped again
        // before sending, so only the 80-character cut has an effect.
        String splittedProductID = split(ProductID, lineLength, 80);


        int VatRate = 0;

        VatRate = getVatId(Quantity);


        StringBuilder commandSb = new StringBuilder();
        commandSb.append("trline\t")
                .append("na").append(splittedProductID).append('\t')
                .append("vt").append(VatRate).append('\t')
                .append("pr").append(getNormalizedValueOf(Price)).append('\t')
                .append("il").append(SumPrice)
                .append('\t');

        if (sendCommand(commandSb.toString().replace("\n", "")))
        {
            return checkPrinterResponse("trline");
        }
        else
        {
            return false;
        }


    }

    /**
     * Maps the letters A to G, ignoring case and surrounding spaces, to 0 to 6, so ' b' gives 1;
     * null or any other text falls back to 0, the same as A.
     */
    private int getVatId(String vatName)
    {
        if (vatName == null)
            return 0;

        String vatNameUpper = vatName.trim().toUpperCase();
        if (vatNameUpper.equals("A"))
            return 0;
        if (vatNameUpper.equals("B"))
            return 1;
        if (vatNameUpper.equals("C"))
            return 2;
        if (vatNameUpper.equals("D"))
            return 3;
        if (vatNameUpper.equals("E"))
            return 4;
        if (vatNameUpper.equals("F"))
            return 5;
        if (vatNameUpper.equals("G"))
            return 6;

        return 0;
    }

    /**
     * Two decimals with the separator removed, which is the amount in hundredths: 12.5 becomes
     * '12.50' and then '1250'.
     */
    private String getNormalizedValueOf(double val)
    {
        return getNormalizedValueOf(val, 2, true);
    }


    /**
     * Keeps the decimal separator, so 3.14159 with 3 digits gives '3.142' or '3,142' depending on
     * the default locale.
     */
    private String getNormalizedValueOf(double val, int fractionDigits)
    {
        return getNormalizedValueOf(val, fractionDigits, false);
    }


    /**
     * String.format uses the default locale, which is why both '.' and ',' are stripped; %f rounds
     * half up, so 0.125 gives '0.13', and negative values keep the minus sign, as in -1.5 to
     * '-150'.
     */
    private String getNormalizedValueOf(double val, int fractionDigits, boolean removeDecimalSep)
    {
        String result;
        if (removeDecimalSep)
        {
            String format = "%." + fractionDigits + "f";
            result = String.format(format, val).replace(".", "").replace(",", "");
        }
        else
        {
            result = String.format("%." + fractionDigits + "f", val);
        }

        return result;
    }

    // Komenda drukowania wolnych danych faktury:
    // TRFVFREEDATA<Tab>tx<tekst><Tab>sc2<Tab>
public boolean printFreeData(String comments)
        throws UnsupportedEncodingException, InterruptedException
{
    // comments goes out verbatim after tx, with no length check or wrapping, followed by the fixed
    // sc2 field.
    StringBuilder commandSb = new StringBuilder();

    commandSb.append("trfvfreedata\t")
            .append("tx").append(comments)
            .append("\tsc2")
            .append('\t');



    if (sendCommand(commandSb.toString()))
    {
        return checkPrinterResponse("trfvfreedata");
    }
    else
    {
        return false;
    }



}

    // Komenda dodająca formę płatności i zapłaconą kwotę:
    // TRPAYMENT<Tab>ty<typ płatności><Tab>wa<kwota><Tab>[na<nazwa formy płatności><Tab>]re<liczba><Tab>
    public boolean printPaymentFormData(double Quantity, String FormaPlatnosci, int format)
            throws UnsupportedEncodingException, InterruptedException
    {
        // The payment name chooses the ty code through getPaymentFormId and, when not null, is
        // also sent as na. Quantity is sent in hundredths and format goes after re unchanged, so
        // (50.0, 'przelew', 0) sends trpayment with ty8, wa5000, naprzelew and re0.
        StringBuilder commandSb = new StringBuilder();

        commandSb.append("trpayment\t")
                .append("ty").append(getPaymentFormId(FormaPlatnosci))
                .append('\t')
                .append("wa").append(getNormalizedValueOf(Quantity))
                .append('\t');
        if (FormaPlatnosci != null)
        {
            commandSb.append("na").append(FormaPlatnosci).append('\t');
        }
        commandSb.append("re").append(format)
                .append('\t');

        if (sendCommand(commandSb.toString()))
        {
            return checkPrinterResponse("trpayment");
        }
        else
        {
            return false;
        }

    }

    /**
     * Matches exact, case-sensitive Polish names: gotówka 0, karta kredytowa 2, czek 3, kredyt
     * gotówkowy 5, przelew 8. Null and any other text give 6, so 'Gotówka' with a capital letter
     * maps to 6.
     */
    private int getPaymentFormId(String paymentFormName)
    {
        if (paymentFormName == null)
            return 6;

        if (paymentFormName.equals("gotówka"))
        {
            return 0;
        }
        else if (paymentFormName.equals("karta kredytowa"))
        {
            return 2;
        }
        else if (paymentFormName.equals("czek"))
        {
            return 3;
        }
        else if (paymentFormName.equals("kredyt gotówkowy"))
        {
            return 5;
        }
        else if (paymentFormName.equals("przelew"))
        {
            return 8;
        }
        else
        {
            return 6;
        }
    }

    // Komenda kończąca transakcję:
    // TREND<Tab>[to<kwota><Tab>][op<kwota><Tab>][om<kwota><Tab>][fp<kwota><Tab>][re<kwota><Tab>]fe0<Tab>
    public boolean printTransactionEnd(double TransactionSumTotalWithPREFIX, double discountPerc, double discountCurr, double paymentSum, double change, double Paying)
            throws UnsupportedEncodingException, InterruptedException
    {
        // Only amounts above zero are sent, each in hundredths, so a zero or negative value drops
        // its field; fe0 is always appended last. A total of 123.45 with a payment of 200 gives
        // trend with to12345, fp20000 and fe0.
        StringBuilder commandSb = new StringBuilder();

        commandSb.append("trend\t");
        if (TransactionSumTotalWithPREFIX > 0)
            commandSb.append("to").append(getNormalizedValueOf(TransactionSumTotalWithPREFIX)).append('\t');
        if (discountPerc > 0)
            commandSb.append("op").append(getNormalizedValueOf(discountPerc)).append('\t');
        if (discountCurr > 0)
            commandSb.append("om").append(getNormalizedValueOf(discountCurr)).append('\t');
        if (paymentSum > 0)
            commandSb.append("fp").append(getNormalizedValueOf(paymentSum)).append('\t');
        if (change > 0)
            commandSb.append("re").append(getNormalizedValueOf(change)).append('\t');
        commandSb.append("fe0").append('\t');

        // i wysylamy ja
        if (sendCommand(commandSb.toString()))
        {
            return checkPrinterResponse("trend");
        }
        else
        {
            return false;
        }
    }

    // Makropolecenie przesyłające linię informacji dodatkowej:
    // TRFTRLN<Tab>[id<opis linii><Tab>na<treść linii><Tab>]
    public boolean printAdditionalInfo(String id, String value)
            throws UnsupportedEncodingException, InterruptedException
    {
        // id and value are sent only when both are non-empty, otherwise the bare trftrln command
        // goes out; null arguments throw NullPointerException at this check.
        StringBuilder commandSb = new StringBuilder();
        commandSb.append("trftrln\t");
        if (id.length() > 0 && value.length() > 0)
        {
            commandSb.append("id" + id).append("\tna").append(value).append('\t');
        }

        if (sendCommand(commandSb.toString()))
        {
            return checkPrinterResponse("trftrln");
        }
        else
        {
            return false;
        }
    }

    // Makropolecenie kończące informacje dodatkowe:
    // TRFTREND<Tab>
    public boolean endAddInfo()
            throws UnsupportedEncodingException, InterruptedException
    {
        // A fixed command with no parameters, acknowledged against 'trftrend'.
        if (sendCommand("trftrend\t"))
        {
            return checkPrinterResponse("trftrend");
        }
        else
        {
            return false;
        }
    }

    // 	Komenda kończąca wystawianie paragonu.
    public boolean printTransactionEnd(double TransactionSumTotalWithPREFIX, double paymentSum)
            throws UnsupportedEncodingException, InterruptedException
    {
        // Passes zero for the discount and change fields, which printTransactionEnd then omits, so
        // only to, fp and fe0 can appear.
        return printTransactionEnd(TransactionSumTotalWithPREFIX, 0, 0, paymentSum, 0, 0);
    }

    // Komenda anulująca transakcję na paragonie fiskalnym.
    public boolean printTransactionCancel()
            throws UnsupportedEncodingException, InterruptedException
    {
        // Sends the fixed prncancel command; as with every sender here, a failed write returns
        // false without setting an error message.
        if (sendCommand("prncancel\t"))
        {
            return checkPrinterResponse("prncancel");
        }
        else
        {
            return false;
        }
    }


    public String testCommand(String command)
            throws Exception
    {
        // Prints a fixed form 200 whose two lines hold Polish lower- and upper-case letters, which
        // exercises the code-page conversion in buildCommand.
        if (sendCommand("formstart\tfn200\tfh0\t"))
        {

            boolean accepted = checkPrinterResponse("formstart");
            if (accepted)
            {
                if (sendCommand("formline\ts1wiersz1 = ąęłóśżźćń\tfn200\tfl0\t"))
                {
                    // do debugu
                    accepted = checkPrinterResponse("formline");
                }
                if (sendCommand("formline\ts1wiersz2 = ĄĘŁÓŚŻŹĆŃ\tfn200\tfl1\t"))
                {
                    // do debugu
                    accepted = checkPrinterResponse("formline");
                }

            }
        }

        // formend is sent whether or not formstart or the form lines were accepted, so the form is
        // closed in every case.
        if (sendCommand("formend\tfn200\t"))
        {
            boolean accepted = checkPrinterResponse("formend");
            if (accepted)
                return "OK";
        }

        // Only the acknowledgement of formend decides the result. Otherwise the last stored reply
        // text is returned, which may come from an earlier step, or is null if no reply has been
        // rejected yet.
        return _errorMsg;
    }

    /**
     * Writes count bytes through the connection; its boolean is passed back unchanged as the
     * result of sendCommand.
     */
    private boolean writeToSocket(final byte[] buffer, int count)
    {
        return _connection.sendBytes(buffer, count);
    }

    /**
     * getResponse calls this with count 1 and treats any result above zero as a byte received, and
     * zero or less as nothing available.
     */
    private int readByteFromSocket(final byte[] buffer, int count)
    {
        return _connection.readBytes(buffer, count);
    }

    /**
     * Fills errorsTable with printer error codes and their Polish descriptions, keyed by the
     * numeric code. SparseArray.append expects ascending keys and falls back to a sorted insert
     * for 150 after 255, so lookups by key still work.
     */
    private void initializeErrorsTable()
    {
        // ------------------------ TABELKA KODÓW BLEDÓW -----------------------------------
        errorsTable.append(1, "Nie zainicjalizowany zegar RTC.");
        errorsTable.append(2, "Błąd bajtu kontrolnego.");
        errorsTable.append(3, "Zła ilość parametrów.");
        errorsTable.append(4, "Błąd danych.");
        errorsTable.append(5, "Błąd wykonania (zapisu) do zegara RTC lub błąd odczytu zegara RTC.");
        errorsTable.append(6, "Błąd odczytu totalizerów.\nBłąd operacji z pamięcią fiskalną.\nPrzekroczona liczba zmian stawek (30).\nPrzekroczona liczba zmian waluty ewidencyjnej (400).");
        errorsTable.append(7, "Data wcześniejsza od daty ostatniego zapisu w pamięci fiskalnej (wykonanie raportu dobowego lub programowanie stawek PTU niemożliwe !).");
        errorsTable.append(8, "Błąd operacji niezerowe totalizery !");
        errorsTable.append(9, "Błąd operacji I/O (np. nie usunięta zwora serwisowa).\nBłąd operacji I/O (nie przesłana baza towarowa z aplikacji).");
        errorsTable.append(11, "Błąd programowania stawek PTU (zła liczba stawek, lub niepoprawne wartości stawek).");
        errorsTable.append(12, "Błędny nagłówek, zbyt długi lub pusty (zawiera np. same spacje). Brak nagłówka przy programowaniu stawek PTU.");
        errorsTable.append(13, "Próba fiskalizacji urządzenia w trybie fiskalnym.");
        errorsTable.append(16, "Błędna nazwa (pusta lub za długa).");
        errorsTable.append(17, "Błędne oznaczenie ilości (puste lub za długie).");
        errorsTable.append(18, "Błędne oznaczenie stawki PTU (lub brak), próba sprzedaży w stawce nieaktywnej lub próba sprzedaży towaru zablokowanego.");
        errorsTable.append(19, "Błąd wartości CENA (syntaktyka, zakres, brak lub zakończenie transakcji z rabatem/ narzutem przekraczającym sprzedaż minimalną/ maksymalną).");
        errorsTable.append(20, "Błąd wartości BRUTTO lub RABAT (syntaktyka, zakres lub brak). Błąd niespełnienia warunku ilość x cena = brutto. Przy rabacie kwotowym uwzględnienie rabatu nie może prowadzić do ujemnego wyniku, niespełnienie powyższego daje błąd #20.");
        errorsTable.append(21, "Sekwencja odebrana przez drukarkę przy wyłączonym trybie transakcji lub przy obrocie opakowaniami.");
        errorsTable.append(22, "Błąd operacji STORNO (w wyniku wykonania tej operacji suma w danej grupie podatkowej wychodzi ujemna) lub błąd operacji z rabatem np. wartość towaru po uwzględnieniu rabatu wychodzi ujemna. Występuje również przy storno opakowania.");
        errorsTable.append(23, "zakończenie transakcji bez sprzedaży");
        errorsTable.append(25, "Błędny kod terminala/ kasjera (zła długość lub format) lub błędna treść dodatkowych linii.");
        errorsTable.append(26, "Błąd kwoty 'WPŁATA' (syntaktyka; jeżeli różnica WPŁATA-TOTAL <0 to napisy 'gotówka', 'reszta' nie będą drukowane !), 'PRZYJĘCIE' przesłana w LBTRXEND nie jest zgodna z sumą wartości otrzymanych w sekwencjach LBDSPDEP. Błąd pola kwota_PLN w obsłudze form płatności.");
        errorsTable.append(27, "Błędna suma całkowita TOTAL lub błędna kwota RABAT.");
        errorsTable.append(28, "Przepełnienie totalizera (max. 99 999 999,99 dla jednej grupy podatkowej).");
        errorsTable.append(29, "Żądanie zakończenia (pozytywnego !) trybu transakcji, w momencie kiedy nie został on jeszcze włączony.");
        errorsTable.append(30, "Błąd kwoty WPŁATA lub WYPŁATA (syntaktyka).");
        errorsTable.append(33, "Błąd napisu <zmiana> lub <kasjer> lub <numer> lub <kaucja> (np. za długi lub zawierający błędne znaki).");
        errorsTable.append(34, "Błąd jednej z kwot lub pozostałych napisów.");
        errorsTable.append(35, "Zerowy stan totalizerów.");
        errorsTable.append(36, "Już istnieje zapis o tej dacie.");
        errorsTable.append(37, "Operacja przerwana z klawiatury (przed rozpoczęciem drukowania).");
        errorsTable.append(38, "Błąd nazwy.");
        errorsTable.append(39, "Błąd oznaczenia PTU.");
        errorsTable.append(40, "Brak nagłówka w pamięci RAM. Ten błąd pojawia się także w przypadku wystąpienia błędu blokującego tryb fiskalny.");
        errorsTable.append(41, "Błąd napisu <numer_kasy> (za długi lub zawierający błędne znaki).");
        errorsTable.append(42, "Błąd napisu <numer_kasjera>.");
        errorsTable.append(43, "Błąd napisu <numer_par>.");
        errorsTable.append(44, "Błąd napisu <kontrahent>.");
        errorsTable.append(45, "Błąd napisu <terminal>.");
        errorsTable.append(46, "Błąd napisu <nazwa_karty>.");
        errorsTable.append(47, "Błąd napisu <numer_karty>.");
        errorsTable.append(48, "Błąd napisu <data_m>.");
        errorsTable.append(49, "Błąd napisu <data_r>.");
        errorsTable.append(50, "Błąd napisu <kod_autoryz>.");
        errorsTable.append(51, "Błąd wartości <kwota>.");
        errorsTable.append(82, "Przekroczona liczba programowania kodów autoryzacyjnych przez RS. Niedozwolony rozkaz w bieżącym stanie urządzenia. Minął czas pracy kasy, sprzedaż zablokowana.");
        errorsTable.append(83, "Zła wartość kaucji przesłanej w $z.");
        errorsTable.append(84, "Przekroczona liczba wysłanych napisów na wyświetlacz. Przekroczony limit wystawionych faktur VAT.");
        errorsTable.append(85, "Nie zaprogramowano stawek VAT.");
        errorsTable.append(90, "Operacja tylko z kaucjami, nie można wysłać towarów.");
        errorsTable.append(91, "Była wysłana forma płatności, nie można wysłać towarów. Błąd w zakończeniu transakcji związany z formami płatności.");
        errorsTable.append(92, "Przepełnienie bazy towarowej.");
        errorsTable.append(93, "Błąd anulowania formy płatności.");
        errorsTable.append(94, "Przekroczenie maksymalnej kwoty sprzedaży");
        errorsTable.append(95, "Próba ponownego rozpoczęcia transakcji (drukarka w trybie transakcji).");
        errorsTable.append(96, "Przekroczony limit czasu na wydruk paragonu (20 minut).");
        errorsTable.append(97, "Blokada sprzedaży z powodu słabego akumulatora.");
        errorsTable.append(98, "Blokada sprzedaży z powodu założonej zwory serwisowej.");
        errorsTable.append(99, "Niedozwolony rozkaz w trakcie wystawiania faktury lub rozkaz związany z fakturą w trybie paragonu.");
        errorsTable.append(110, "Brak miejsca w pamięci podręcznej kopii elektronicznej.");
        errorsTable.append(111, "Dane z pamięci podręcznej kopii nieprzeniesione na nośnik.");
        errorsTable.append(112, "Drukarka nie jest gotowa, spróbuj ponownie.");
        errorsTable.append(113, "Waluta ewidencyjna była już zmieniona po ostatnim raporcie dobowym. Blokada sprzedaży z powodu nieudanej próby automatycznej zmiany waluty.");
        errorsTable.append(255, "Nierozpoznana komenda.");
        errorsTable.append(150, "Usługa o podanym identyfikatorze nie jest uruchomiona.");

    }

    /**
     * Native checksum over the first length bytes of the encoded command; buildCommand passes the
     * full array length and treats a null result as failure.
     */
    private native static String checksumFromBytes(byte[] bytes, int length);


}
