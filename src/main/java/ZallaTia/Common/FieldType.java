package ZallaTia.Common;

/**
 * Typ wartości pola danych kolumny.
 */
public enum FieldType {
    String,
    Int,
    Decimal,
    Datetime,
    Bool
}
