/*
 * Lets a control's owner validate one named property value of that control and return a
 * PropertyValidation.
 */
package ZallaTia.Common;

import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;

/**
 * Walidacja właściwości kontrolki wykonywana przez jej właściciela.
 */
public interface OnControlValidation {
    PropertyValidation validateControlProperty(IValidationInfoSupport control, String propertyName, Object value) throws Exception;
}
