package ZallaTia.Common;

/**
 * Miejsce kontrolki w kontenerze, jak podają je wywołujący: (kolejność, pozycja wewnętrzna).
 * Parametr układu to kolejność (krok kreatora, zakładka, -1 = na końcu); numer pozycji to miejsce
 * wewnętrzne kontenera (np. 1 = menu okna; null = zwykła zawartość).
 */
public class ControlLayoutInfo {
    private final Integer _layoutParameter;
    private final Integer _layoutPositionId;

    public ControlLayoutInfo(Integer layoutParameter, Integer layoutPositionId) {
        _layoutParameter = layoutParameter;
        _layoutPositionId = layoutPositionId;
    }

    public Integer getLayoutPositionId() {
        return _layoutPositionId;
    }

    public Integer getLayoutParameter() {
        return _layoutParameter;
    }
}
