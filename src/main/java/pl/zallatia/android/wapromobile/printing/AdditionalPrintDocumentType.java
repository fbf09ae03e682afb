/*
 * Lists extra print document kinds, each carrying a fixed integer code read through getValue.
 */
package pl.zallatia.android.wapromobile.printing;

public enum AdditionalPrintDocumentType {
    None(0),
    Offer(1),
    ProformaInvoice(2),
    ;

    private int _value;

    AdditionalPrintDocumentType(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }
}
