package ZallaTia.Common.Validation;

/**
 * Jeden wynik walidacji: typ i komunikat. Utworzony konstruktorem domyślnym oznacza walidację
 * poprawną (Ok).
 */
public class ValidationInfo {

    private ValidationType _validationType = ValidationType.Ok;
    private String _message;

    public ValidationType getValidationType() {
        return _validationType;
    }

    public void setValidationType(ValidationType validationType) {
        _validationType = validationType;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }
}
