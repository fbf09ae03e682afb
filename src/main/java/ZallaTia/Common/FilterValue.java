package ZallaTia.Common;

/**
 * Wartość filtra (pojedyncza, lista albo zakres dat) z formatem porównania dat i informacją, czy
 * filtr jest stały (ustawiony przez okno, nie przez użytkownika).
 */
public class FilterValue {

    private final Object _value;
    private boolean _isStatic = false;
    private TimeDateFormat _timeDateFormat = TimeDateFormat.TimeDate;

    public FilterValue(Object value) {
        _value = value;
    }

    public Object getValue() {
        return _value;
    }

    public boolean isStatic() {
        return _isStatic;
    }

    public void setIsStatic(boolean isStatic) {
        _isStatic = isStatic;
    }

    public TimeDateFormat getTimeDateFormat() {
        return _timeDateFormat;
    }

    public void setTimeDateFormat(TimeDateFormat timeDateFormat) {
        _timeDateFormat = timeDateFormat;
    }
}
