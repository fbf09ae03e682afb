/*
 * Immutable pair of an attribute type ID and its text value, both fixed in the constructor; the
 * value may be null.
 */
package ZallaTia.Common;

/**
 * Atrybut wyświetlania kolumny: typ (ColumnAttributeType) i wartość tekstowa.
 */
public class ColumnAttribute {

    private final int _attributeTypeId;
    private final String _value;

    public ColumnAttribute(int attributeTypeId, String value) {
        _attributeTypeId = attributeTypeId;
        _value = value;
    }

    public int getAttributeTypeId() {
        return _attributeTypeId;
    }

    public String getValue() {
        return _value;
    }
}
