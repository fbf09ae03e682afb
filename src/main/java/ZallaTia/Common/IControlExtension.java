/*
 * Declares the contract for a control extension built around validation. It holds a validation
 * view of type IControl, a label view and label text, required and enabled state, error showing
 * and hiding, visibility, dialog-mode and padding switches, and a notification text.
 * Implementations report a ValidationState and take validation rules either as ValidationInfo or
 * as PropertyValidation lists.
 */
package ZallaTia.Common;

import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public interface IControlExtension {
    IControl getValidationView();
    void setValidationView(IControl validationView);
    void setLabel(TextView view);
    void setRequired(boolean required);
    void setValidationInfo(List<ValidationInfo> validationInfo);
    void setValidationInfoCollection(List<PropertyValidation> validationInfo);
    void setRequiredWithoutEnabled(boolean required);
    void showError();
    void hideError();
    /**
     * Both getEnabled and isEnabled are declared; how they relate is left to each implementation.
     */
    boolean getEnabled();
    void setEnabled(boolean enabled);
    boolean isEnabled();
    void setVisible(boolean visible);
    boolean isVisible();
    boolean isRequired();
    ValidationState getValidationState();
    CharSequence buildLabelText();
    boolean isValidationEnabled();
    void setValidationEnabled(boolean validationEnabled);
    boolean getDisableControlExtensionPadding();
    void setDisableControlExtensionPadding(boolean disableExtenstionPadding);
    boolean isDialogMode();
    void setDialogMode(boolean dialogMode);
    boolean isHideValidation();
    void setHideValidation(boolean hideValidation);
    String getLabelText();
    void setLabelText(String labelText);
    String getNotificationInfo();
    void setNotificationInfo(String notification);
    void setMainLayout(View layout);
}
