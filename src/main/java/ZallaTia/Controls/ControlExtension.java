/*
 * Attaches a caption, a required marker and validation feedback to a form control. Static helpers
 * wrap a control's view. A two-state checkbox gets its caption as its own text inside a padded
 * LinearLayout. A dialog-mode control goes into a RelativeLayout with a label to its left or above
 * it, and the label and container are handed back to the extension so later caption, required,
 * enabled and visibility changes reach them. Validation results become one message that drives a
 * warning icon on the control and, while the control has focus, an ErrorPopup under it.
 */
package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.RadioButtons.TriStateButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ControlExtension implements IControlExtension {
    /**
     * View ids for the control and its label; the control's layout rule refers to the label by id
     * 1, the value of LabelId, so the two must stay in step.
     */
    private static final int ControlId = 3;
    private static final int LabelId = 1;
    private static final float DefaultLabelSize = 12.0f;
    private static final int DefaultLabelColor = Color.rgb(0x66, 0x66, 0x66);
    private boolean _isRequired;
    private String _notificationInfo = "*";
    private Boolean _hideValidation = false;
    private String _labelText;
    /**
     * These paddings are scaled once, when the class loads, using the DisplayMeasure density at
     * that moment.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int TopLabelPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int LeftCheckPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int LeftLabelPadding = 0;
    private static final int BottomLabelPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private List<ValidationInfo> _validationInfo = new ArrayList<>();
    private ValidationState _validationState = ValidationState.NotValidated;
    private boolean _dialogMode;
    private IControl _validatedControl;
    private boolean _disableControlExtensionPadding = false;

    /**
     * Combined error text from the last validation update; null means no current error, and the
     * icon and popup are shown only while it is non-null.
     */
    private CharSequence _message;

    private static final int ErrorIconPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int ErrorIconRightPadding = DisplayMeasure.getInstance().scalePixelLength(14);
    private final Drawable _errorIconDrawable;
    private ErrorPopup _popup;
    private boolean _enabled = true;
    private boolean _visible = true;
    private boolean _validationEnabled = true;
    /**
     * Container built by createMainLayout, or null when the control was never wrapped; setEnabled
     * and setVisible push state onto it.
     */
    private View _mainLayout;
    /**
     * Caption view from createLabelControl; until it is set, caption and required changes are only
     * stored and appear when the label is built.
     */
    private TextView _label;
    private static final float TextSize = 10.65f;

    /**
     * The validation list is stored without being evaluated, so the state stays NotValidated and
     * no icon appears until setValidationInfo is called.
     */
    public ControlExtension(Context context, IControl validatedControl, String labelText, String notificationInfo, List<ValidationInfo> validationInfo, boolean dialogMode) {
        _labelText = labelText;
        _notificationInfo = notificationInfo;
        _validationInfo = validationInfo;
        _dialogMode = dialogMode;
        _validatedControl = validatedControl;
        _errorIconDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_warning_box, null);
        initialize(context);
    }

    /**
     * Caption stays null and the marker stays "*" until the setters change them.
     */
    public ControlExtension(Context context, IControl validatedControl) {
        this._errorIconDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_warning_box, null);
        this._validatedControl = validatedControl;

        this.initialize(context);
    }

    public static View createExtendedView(Context context, View srcView) {
        // Passes -1, which createMainLayout treats as vertical; the checkbox wrapper receives it
        // unchanged.
        return ControlExtension.createExtendedView(context, srcView, -1);
    }

    /**
     * The child of container that holds view: the view itself, or the wrapper createExtendedView
     * built around it.
     */
    public static View extendedViewIn(ViewGroup container, View view) {
        // A view wrapped by createExtendedView sits one level deeper, so when its parent's parent
        // is the container, that parent is the child to return.
        if (view.getParent() != container && view.getParent() instanceof View && ((View) view.getParent()).getParent() == container)
            return (View) view.getParent();
        return view;
    }

    public static View createExtendedView(Context context, View srcView, int orientation) {
        // Views without extension support, and supporting controls that are neither two-state
        // checkboxes nor in dialog mode, are returned unchanged.
        if (srcView instanceof IControlExtensionSupport) {
            IControlExtensionSupport source = (IControlExtensionSupport) srcView;
            IControlExtension extension = source.getControlExtension();

            // A two-state checkbox shows its caption as its own text and gets no separate label;
            // the wrapper takes the checkbox's layout params and a 15 px left padding.
            if (srcView instanceof CheckBox && !((CheckBox) srcView).isThreeState()) {
                ((CheckBox) srcView).setText(extension.getLabelText());
                LinearLayout layout = new LinearLayout(context);
                layout.setLayoutParams(srcView.getLayoutParams());
                layout.setOrientation(orientation);
                layout.setPadding(15, 0, 0, 0);
                layout.addView(srcView);
                srcView = layout;
            } else if (extension.isDialogMode()) {
                srcView = createMainLayout(context, source, orientation);
                srcView.setFocusable(true);
                srcView.setFocusableInTouchMode(true);
            }
        }

        return srcView;
    }

    private static RelativeLayout createMainLayout(Context context, IControlExtensionSupport control, int orientation) {
        IControlExtension extension = control.getControlExtension();
        RelativeLayout mainContainer = new RelativeLayout(context);
        // Any value other than the two LinearLayout orientations, such as -1 from the short
        // overload, falls back to vertical.
        if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL) {
            orientation = LinearLayout.VERTICAL;
        }
        mainContainer.setGravity(Gravity.CENTER);
        mainContainer.setPadding(Padding, 0, Padding, 0);


        View label = createLabelControl(context, extension, orientation);
        RelativeLayout.LayoutParams labeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Horizontal layouts center the label vertically beside the control; vertical ones pin it
        // to the top with the control below.
        labeParams.addRule(orientation == LinearLayout.HORIZONTAL ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.ALIGN_PARENT_TOP);
        label.setLayoutParams(labeParams);
        mainContainer.addView(label);

        View control_view = (View) control;
        ViewGroup.LayoutParams params = control_view.getLayoutParams();
        control_view.setId(ControlId);

        // The control must already have layout params; their width is used unless the control
        // reports a minimum width, which is scaled from dp, e.g. 100 at density 2 gives 200 px.
        int min_width = params.width;
        Unit minimumWidth = ((IControl) control).getMinWidthAsUnit();
        if (minimumWidth != null) {
            min_width = DisplayMeasure.getInstance().scalePixelLength(minimumWidth.getLength());
        }

        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(min_width, params.height);
        // A tri-state button's container fills the row and left-aligns it with a small margin;
        // other controls give the container their own width and height.
        if (control instanceof TriStateButton) {
            controlParams.setMargins(LeftCheckPadding, 0, 0, 0);
            mainContainer.setGravity(Gravity.LEFT);
            mainContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            mainContainer.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
        }
        // Anchor 1 is LabelId, so the control sits right of the label when horizontal and below it
        // when vertical.
        if (orientation == LinearLayout.HORIZONTAL)
            controlParams.addRule(RelativeLayout.RIGHT_OF, 1);
        else
            controlParams.addRule(RelativeLayout.BELOW, 1);
        controlParams.addRule(RelativeLayout.ALIGN_RIGHT);
        controlParams.alignWithParent = false;
        control_view.setLayoutParams(controlParams);
        mainContainer.addView(control_view);

        // The container mirrors the extension's current state, and registering it lets later
        // setEnabled and setVisible calls reach it.
        boolean enabled = extension.isEnabled();
        int visibility = (extension.isVisible() ? View.VISIBLE : View.GONE);

        mainContainer.setEnabled(enabled);
        mainContainer.setVisibility(visibility);
        extension.setMainLayout(mainContainer);
        return mainContainer;
    }

    private static TextView createLabelControl(Context context, IControlExtension extension, int orientation) {
        // The text comes from buildLabelText, so it already carries the required marker if one is
        // set.
        CharSequence labelText = extension.buildLabelText();
        TextView txt = new Label(context);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setText(labelText);
        // Vertical layouts get space above and below the label; horizontal ones get only the right
        // gap before the control, and the flag removes all of it.
        if(!extension.getDisableControlExtensionPadding()) {
            txt.setPadding(0, orientation == LinearLayout.VERTICAL ? TopLabelPadding : 0, Padding, orientation == LinearLayout.VERTICAL ? BottomLabelPadding : 0);
        }
        // The id lets the control's RIGHT_OF or BELOW rule find the label, and setLabel lets
        // updateLabelText refresh it later.
        txt.setId(LabelId);
        extension.setLabel(txt);
        return txt;
    }

    /**
     * Builds a standalone red view holding the notification text, with the same
     * orientation-dependent padding as the main label; it is not registered with the extension.
     */
    public static TextView createReqLabelControl(Context context, IControlExtension extension, int orientation) {
        TextView txt = new TextView(context);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setTextColor(Color.RED);
        txt.setText(extension.getNotificationInfo());
        txt.setPadding(0, orientation == LinearLayout.VERTICAL ? TopLabelPadding : 0, Padding, orientation == LinearLayout.VERTICAL ? BottomLabelPadding : 0);
        return txt;
    }

    /**
     * The popup's size of 200 by 100 is only a starting value, since setErrorPopupSize resizes it
     * before each showing. Being non-focusable, it leaves focus on the edited field, and
     * INPUT_METHOD_NEEDED keeps it working alongside the keyboard.
     */
    private void initialize(Context context) {
        Label label = new Label(context);

        label.setBackgroundResource(R.drawable.popup_inline_error);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TextSize);
        _popup = new ErrorPopup(label, 200, 100);
        _popup.setFocusable(false);
        _popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    @Override
    public String getLabelText() {
        return _labelText;
    }

    @Override
    public String getNotificationInfo() {
        return _notificationInfo;
    }

    public List<ValidationInfo> getValidationInfo() {
        return _validationInfo;
    }

    @Override
    public IControl getValidationView() {
        return _validatedControl;
    }

    @Override
    public void hideError() {
        // Dismisses only the popup; the icon stays while an error message remains, so the field
        // still shows it has an error.
        if (_validatedControl != null) {
            setErrorIcon(_message != null);
            hideMessage();
        }
    }

    private void hideMessage() {
        if (_popup != null && _popup.isShowing())
            _popup.dismiss();
    }

    @Override
    public boolean isDialogMode() {
        return _dialogMode;
    }

    @Override
    public boolean isHideValidation() {
        return _hideValidation;
    }

    @Override
    public boolean isRequired() {
        return _isRequired;
    }

    @Override
    public void setMainLayout(View layout) {
        this._mainLayout = layout;
    }

    @Override
    public void setDialogMode(boolean dialogMode) {
        _dialogMode = dialogMode;
    }

    /**
     * Ignored when no control is attached; a null message removes the icon.
     */
    private void setError(String userMessage) {
        if (_validatedControl != null) {
            _message = userMessage;
            setErrorIcon(_message != null);
        }
    }

    @Override
    public void setHideValidation(boolean hideValidation) {
        _hideValidation = hideValidation;
    }

    @Override
    public void setLabelText(String labelText) {
        _labelText = labelText;
        updateLabelText();
    }

    @Override
    public void setNotificationInfo(String notificationInfo) {
        _notificationInfo = notificationInfo;
    }

    @Override
    public void setRequired(boolean required) {
        // A disabled extension is never marked required, whatever the argument;
        // setRequiredWithoutEnabled skips this check.
        if (!_enabled)
            _isRequired = false;
        else
            _isRequired = required;
        updateLabelText();
    }
    @Override
    public void setRequiredWithoutEnabled(boolean required) {
        _isRequired = required;
        updateLabelText();
    }

    @Override
    public void setValidationInfo(List<ValidationInfo> aInfo) {
        // A null list is stored but leaves the message, icon and state as they were.
        _validationInfo = aInfo;
        if (_validationInfo != null) {
            StringBuilder userMessage = new StringBuilder();
            boolean valid = true;
            boolean appendLn = false;
            // Messages of each entry not of type Ok are joined with newlines, e.g. an Ok entry
            // followed by two others with messages A and B gives A and B on two lines and state
            // Invalid; an empty or all-Ok list gives Valid.
            for (ValidationInfo vi : _validationInfo) {
                if (!vi.getValidationType().equals(ValidationType.Ok)) {
                    if (appendLn)
                        userMessage.append("\n");
                    userMessage.append(vi.getMessage());
                    valid = false;
                    appendLn = true;
                }
            }

            String infoMessage = userMessage.toString();

            // Only the message and icon change here; the popup appears only through showError.
            if (!valid) {
                setError(infoMessage);
                _validationState = ValidationState.Invalid;
            } else {
                setError(null);
                _validationState = ValidationState.Valid;
            }
        }
    }

    @Override
    public ValidationState getValidationState() {
        return _validationState;
    }

    @Override
    public void setValidationInfoCollection(List<PropertyValidation> validations) {
        // Null entries are skipped and the rest flattened into one list, so an empty input clears
        // the error like an all-Ok one; a null input changes nothing.
        if(validations != null) {
            Iterator<PropertyValidation> i = validations.iterator();
            List<ValidationInfo> list = new ArrayList<>();
            while (i.hasNext()) {
                PropertyValidation p = i.next();
                if (p != null) {
                    list.addAll(p.getValidationInfoCollection());
                }
            }
            setValidationInfo(list);
        }
    }

    @Override
    public void setValidationView(IControl validationView) {
        this._validatedControl = validationView;
    }

    @Override
    public void showError() {
        // The control is cast to TextView, so it must be one. The icon is shown either way, but
        // the popup only while the control has focus.
        if (_validatedControl != null && _message != null) {
            setErrorIcon(true);
            if (((TextView) _validatedControl).hasFocus()) {
                showMessage();
            } else {
                hideMessage();
            }
        }
    }

    private void showMessage() {
        if (_message != null) {
            // The direction is fixed after showing because isAboveAnchor is known only once
            // showAsDropDown has placed the popup.
            setErrorPopupSize(_message);
            _popup.showAsDropDown((View) _validatedControl, getMessageX(), getMessageY());
            _popup.fixDirection(_popup.isAboveAnchor());
        } else {
            hideMessage();
        }
    }

    /**
     * Places the popup from the right drawable: control width minus popup width and right padding,
     * minus half the icon width, plus ErrorIconRightPadding. E.g. 400 - 150 - 10 - 20 + 14 = 234
     * for a 40 px icon and 14 px extra. Controls that are not TextViews get 0.
     */
    private int getMessageX() {
        int result = 0;
        if (_validatedControl instanceof TextView) {
            TextView sourceTextView = (TextView) _validatedControl;
            Drawable[] drawables = sourceTextView.getCompoundDrawables();
            int drawablePadding = sourceTextView.getWidth() - _popup.getWidth() - sourceTextView.getPaddingRight();
            int intrinsicWidth = drawables[2] != null ? drawables[2].getIntrinsicWidth() : 0;
            result = drawablePadding - intrinsicWidth / 2 + ErrorIconRightPadding;
        }

        return result;
    }

    private int getMessageY() {
        // Zero keeps the popup directly against the anchor's edge.
        return 0;
    }

    private void setErrorPopupSize(CharSequence message)
    {
        Label textView = _popup.getTextView();
        textView.setText(message);
        // Wrap width is the control width less the label's horizontal padding, or 200 when that is
        // negative; e.g. a 300 px control with 10 px each side wraps at 280, and lines of 250.3
        // and 120 px give a popup 20 + 251 = 271 px wide.
        int hPadding = textView.getPaddingLeft() + textView.getPaddingRight();
        int vPadding = textView.getPaddingTop() + textView.getPaddingBottom();
        int popupWidth = ((View)_validatedControl).getWidth() - hPadding;
        if (popupWidth < 0) {
            popupWidth = 200;
        }
        StaticLayout layout = new StaticLayout(message, textView.getPaint(), popupWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // popup is sized to the widest wrapped line of the message
        float maxWidthOfLines = 0.0F;
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (maxWidthOfLines < layout.getLineWidth(i)) {
                maxWidthOfLines = layout.getLineWidth(i);
            }
        }
        _popup.setWidth(hPadding + (int) Math.ceil(maxWidthOfLines));
        // Height is the wrapped text height plus vertical padding, so multi-line messages grow the
        // popup.
        _popup.setHeight(vPadding + layout.getHeight());
    }

    private void setErrorIcon(boolean show) {
        // Only the right compound drawable is replaced, keeping the other three; ComboBox controls
        // and views that are not TextViews never get the icon.
        if (_validatedControl instanceof TextView && !(_validatedControl instanceof ComboBox)) {
            TextView textView = (TextView) _validatedControl;
            Drawable[] drawables = textView.getCompoundDrawables();
            textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], (show ? _errorIconDrawable : null), drawables[3]);
            textView.setCompoundDrawablePadding(show ? ErrorIconPadding : 0);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this._enabled = enabled;

        // Skipped when there is no container or the container is the control itself.
        if (_mainLayout != null && _validatedControl != _mainLayout)
            _mainLayout.setEnabled(enabled);
        // Disabling clears the required flag, and since the flag is then false, enabling again
        // leaves it cleared until setRequired(true) is called.
        if (_enabled && _isRequired)
            setRequired(true);
        else
            setRequired(false);
    }

    @Override
    public void setVisible(boolean visible) {
        this._visible = visible;
        // GONE rather than INVISIBLE, so a hidden field takes no space in its parent.
        if (_mainLayout != null && _validatedControl != _mainLayout)
            _mainLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public boolean isVisible() {
        return _visible;
    }

    public void setValidationState(ValidationState state) {
        // Null is ignored, keeping the previous state.
        if (state != null)
            _validationState = state;
    }

    @Override
    public boolean isValidationEnabled() {
        return _validationEnabled;
    }

    @Override
    public void setValidationEnabled(boolean enabled) {
        _validationEnabled = enabled;
    }

    private void updateLabelText() {
        // Before a label is attached there is nothing to refresh; the stored values appear when
        // the label is built.
        if (_label != null) {
            CharSequence label = buildLabelText();
            _label.setText(label);
        }
    }

    @Override
    public CharSequence buildLabelText() {
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        // The caption is gray at size 12; if the formatter returns null, the label starts empty.
        SpannableString text = SpannableTextUtils.createFormatedText(_labelText, DefaultLabelColor, DefaultLabelSize, null);
        if (text != null)
            textBuilder.append(text);

        // A required field gets a space and the notification text in red superscript, e.g. Name
        // followed by a raised red *.
        if (_isRequired) {
            SpannableString requiredText = SpannableTextUtils.createFormatedText(_notificationInfo, Color.RED, DefaultLabelSize, null);
            SpannableTextUtils.setupSuperscript(requiredText);
            textBuilder.append(' ');
            textBuilder.append(requiredText);
        }

        return textBuilder;
    }

    @Override
    public void setLabel(TextView textView) {
        this._label = textView;
    }

    @Override
    public void setDisableControlExtensionPadding(boolean disable) {
        this._disableControlExtensionPadding = disable;
    }

    @Override
    public boolean getDisableControlExtensionPadding() {
        return _disableControlExtensionPadding;
    }

    @Override
    public boolean getEnabled() {
        return _enabled;
    }


}
