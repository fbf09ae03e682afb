/*
 * Lists receipt print error codes with integer values and maps a raw code back to its constant,
 * falling back to KNoError when nothing matches.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

public enum ReceiptPrintError
{
    ErrPaperOut(1),
    ErrPrintingMechanism(2),
    ErrCommunication(3),
    KNoError(99);

    private int _value;

    /**
     * Returns the first constant whose value equals the code, so an unknown code such as 0 yields
     * KNoError, as does 99.
     */
    public static ReceiptPrintError getType(int value)
    {
        ReceiptPrintError result = ReceiptPrintError.KNoError;
        int length = ReceiptPrintError.values().length;

        for (int i = 0; i < length; i++)
        {
            if (result != ReceiptPrintError.KNoError)
                break;

            if (ReceiptPrintError.values()[i].getValue() == value)
                result = ReceiptPrintError.values()[i];
        }
        return result;
    }

    ReceiptPrintError(final int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
