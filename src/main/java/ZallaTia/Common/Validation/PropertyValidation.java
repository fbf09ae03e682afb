/*
 * Collects the validation results for one property, optionally with the control they refer to.
 * isCorrect returns false as soon as any result is of type Error, so Ok and other types never make
 * it fail.
 */
package ZallaTia.Common.Validation;

import ZallaTia.Common.IControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Wyniki walidacji jednej właściwości. Walidacja z powiązania (Binding) zna też kontrolkę, której
 * dotyczy.
 */
public class PropertyValidation {

    private String _propertyName;
    private final List<ValidationInfo> _validationInfoCollection = new ArrayList<ValidationInfo>();
    private IControl _control;

    public String getPropertyName() {
        return _propertyName;
    }

    public void setPropertyName(String propertyName) {
        _propertyName = propertyName;
    }

    public List<ValidationInfo> getValidationInfoCollection() {
        return _validationInfoCollection;
    }

    /**
     * Czy walidacja nie zawiera błędów (wyników typu Error).
     */
    public boolean isCorrect() {
        // An empty collection counts as correct.
        for (ValidationInfo info : _validationInfoCollection) {
            if (info.getValidationType() == ValidationType.Error) {
                return false;
            }
        }
        return true;
    }

    public IControl getControl() {
        return _control;
    }

    /**
     * Package-private, so only code in this package attaches the control.
     */
    void setControl(IControl control) {
        _control = control;
    }
}
