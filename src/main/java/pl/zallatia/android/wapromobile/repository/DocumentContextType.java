package pl.zallatia.android.wapromobile.repository;

/**
 * Kontekst, w którym wczytywany jest dokument: decyduje, które dokumenty powiązane są doczytywane.
 */
public enum DocumentContextType {
    NoContext(0),
    TradeDocument(1),
    OrderDocument(2),
    WarehouseDocument(3),
    FinancialDocument(4),
    BillDocument(5);

    private final int _value;

    DocumentContextType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Kontekst o podanej wartości; brak wartości lub nieznana wartość daje NoContext.
     */
    public static DocumentContextType getDocumentContext(Integer value) {
        if (value != null)
            for (DocumentContextType type : values())
                if (type._value == value)
                    return type;
        return NoContext;
    }
}
