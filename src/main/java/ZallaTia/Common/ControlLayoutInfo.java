package ZallaTia.Common;

/**
 * Miejsce kontrolki w kontenerze: numer pozycji (kolejność, krok kreatora, zakładka, -1 = na
 * końcu) i parametr układu (np. orientacja lub liczba kolumn; null = domyślny).
 */
public class ControlLayoutInfo {
    private final Integer _layoutPositionId;
    private final Integer _layoutParameter;

    public ControlLayoutInfo(Integer layoutPositionId, Integer layoutParameter) {
        _layoutPositionId = layoutPositionId;
        _layoutParameter = layoutParameter;
    }

    public Integer getLayoutPositionId() {
        return _layoutPositionId;
    }

    public Integer getLayoutParameter() {
        return _layoutParameter;
    }
}
