/*
 * Extends a control with what its extension shows around it: the label, notification info, a
 * separate validation view, dialog mode and hidden validation. It also holds the required flag,
 * with a Boolean hard variant, and the owner's hook that validates its properties.
 */
package ZallaTia.Common;

/**
 * Kontrolka, która ma ControlExtension: etykietę, oznaczenie wymagalności, informację i stan
 * walidacji wyświetlane obok niej.
 */
public interface IControlExtensionSupport extends IControl {
    IControlExtension getControlExtension();
    String getLabelText();
    void setLabelText(String labelText);
    String getNotificationInfo();
    void setNotificationInfo(String notificationInfo);
    IControl getValidationView();
    void setValidationView(IControl validationView);
    boolean isDialogMode();
    void setDialogMode(boolean dialogMode);
    boolean isHideValidation();
    void setHideValidation(boolean hideValidation);
    boolean isRequired();
    void setRequired(boolean required);
    void setHardRequired(Boolean hardRequired);
    void setEnableValidation(boolean enableValidation);
    void setOnControlValidation(OnControlValidation onControlValidation);
}
