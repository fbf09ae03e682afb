package ZallaTia.Common;

/**
 * Opis elementu danych (kolumny) wskazanego nazwą mapowania.
 */
public class ElementDescription {

    private final String _elementMapping;

    public ElementDescription(String elementMapping) {
        _elementMapping = elementMapping;
    }

    public String getElementMapping() {
        return _elementMapping;
    }
}
