/*
 * Each getter resolves the name through the owning table's columns and then converts the raw
 * object taken from the values array. The numeric getters return null for a missing column, a null
 * value or blank text, and they accept numbers and numeric text. getValueAsInt also maps booleans
 * to 1 and 0. setValue is the only way to change a value, and it marks the row as edited.
 */
package ZallaTia.Data;

import java.math.BigDecimal;

/**
 * Wiersz tabeli danych. Wartości są ułożone w kolejności kolumn tabeli i czytane po nazwie kolumny;
 * nazwa spoza tabeli daje null.
 */
public class DataRow {
    private final DataTable _table;
    private final Object[] _values;
    private final int _itemId;
    private boolean _editing;

    /**
     * Package-private: DataTable.loadDataRow builds the array sized to the column count and passes
     * the row's position as its id.
     */
    DataRow(DataTable table, Object[] values, int itemId) {
        _table = table;
        _values = values;
        _itemId = itemId;
    }

    /**
     * Stały identyfikator wiersza: jego pozycja w tabeli w chwili wczytania.
     */
    public int getItemId() {
        return _itemId;
    }

    /**
     * Wiersz zmieniony przez setValue jest edytowany; filtry go nie ukrywają.
     */
    public boolean isEditing() {
        return _editing;
    }

    public Object getValueAsObject(String name) {
        int index = _table.getColumns().getIndex(name);
        // The length check covers columns loaded after this row was created, which have no slot in
        // its array.
        return index < 0 || index >= _values.length ? null : _values[index];
    }

    public void setValue(String name, Object value) {
        int index = _table.getColumns().getIndex(name);
        // Unlike reads, a write to an unknown column throws.
        if (index < 0 || index >= _values.length)
            throw new IllegalArgumentException("Brak kolumny: " + name);
        _values[index] = value;
        _editing = true;
    }

    public String getValueAsString(String name) {
        Object value = getValueAsObject(name);
        return value == null ? null : value.toString();
    }

    public Integer getValueAsInt(String name) {
        Object value = getValueAsObject(name);
        if (value == null || value instanceof Integer)
            return (Integer) value;
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        String text = value.toString().trim();
        // BigDecimal accepts decimal text, and intValue drops the fraction, so "12.7" gives 12.
        // Non-numeric text throws NumberFormatException.
        return text.isEmpty() ? null : new BigDecimal(text).intValue();
    }

    public Double getValueAsDouble(String name) {
        Object value = getValueAsObject(name);
        if (value == null || value instanceof Double)
            return (Double) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        String text = value.toString().trim();
        // Non-numeric text throws NumberFormatException.
        return text.isEmpty() ? null : Double.valueOf(text);
    }

    public Float getValueAsFloat(String name) {
        Double value = getValueAsDouble(name);
        return value == null ? null : value.floatValue();
    }

    public BigDecimal getValueAsBigDecimal(String name) {
        Object value = getValueAsObject(name);
        if (value == null || value instanceof BigDecimal)
            return (BigDecimal) value;
        // BigDecimal.valueOf(double) uses the double's shortest decimal form, so 0.1d gives 0.1,
        // while 0.1f is widened first and gives 0.10000000149011612.
        if (value instanceof Double || value instanceof Float)
            return BigDecimal.valueOf(((Number) value).doubleValue());
        // Other Number types go through longValue and keep only the whole part.
        if (value instanceof Number)
            return BigDecimal.valueOf(((Number) value).longValue());
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }
}
