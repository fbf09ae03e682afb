/*
 * Builds a vertical drawing panel from top to bottom: a padded drawing area, an info bar, an
 * optional combo bar, an optional add-contact bar, and a bottom bar with clear and switch buttons.
 * Changes in the drawing reach this class through the view's callback, which sets the clear
 * button's state and forwards the change to an outside listener. The switch button toggles the
 * combo bar between a person combo box and a lack-reason text box, and swaps its own click
 * listener each time. Enabled and visible state follow IControl with hard overrides: a non-null
 * hard value blocks later plain setEnabled or setVisible calls.
 */
package ZallaTia.Controls.FreePaint;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.Events.OnValueChangedWithValue;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.BottomBar;
import ZallaTia.Controls.MultiRowList.BottomBarStyle;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Controls.TextBox.TextBox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.UUID;

public class FreePaint extends LinearLayout implements IControl {
    /**
     * With silent true, clearing is left to the SignatureEdit alone. Otherwise the action and
     * clear options are switched off, the view is cleared, and the clear button is dimmed. The
     * confirmation dialog of the clear button takes the silent path.
     */
    public void clearPicture(boolean silent) {
        if(silent) {
            _signatureEdit.clearSignature();
        }
        else {
            _signatureEdit.setActionButtonEnabled(false);
            _signatureEdit.setCanClear(false);
            _freePaintView.clear();
            setClearButtonEnabled(false);
        }
    }

    public Bitmap getBitmap() {
        return _freePaintView.getBitmap();
    }

    private void setClearButtonEnabled(boolean enabled) {
        _clearButton.setEnabled(enabled);
        // Half alpha makes the disabled button look greyed, in addition to the enabled flag.
        _clearButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private SignatureEdit _signatureEdit;
    private final FreePaintContent _freePaintContent;
    private final FreePaintView _freePaintView;
    private BottomBar _comboBar;
    private ComboBox _comboBox;
    private final Button _clearButton;
    private Button _switchButton;
    private TextBox _lackReasonTextBox;
    private final UUID _objectId = UUID.randomUUID();
    /**
     * Computed once at class load from the shared DisplayMeasure, giving 10 scaled pixels on every
     * side of the drawing area.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(10);
    /**
     * Fixed child ids for the drawing area and the three bars; they are assigned below and not
     * read in this class.
     */
    private static final int FreePaintContentId = 0;
    private static final int InfoBarId = 1;
    private static final int ComboBarId = 2;
    private static final int BottomBarId = 3;
    private OnValueChangedWithValue _pictureChanged;

    public FreePaint(Context context, SignatureEdit signatureEdit, ComboBox comboBox, TextBox lackReasonTextBox,
                     View.OnClickListener addContactListener, boolean addContactButtonVisible) {
        super(context);
        setOrientation(VERTICAL);

        _signatureEdit = signatureEdit;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _freePaintContent = new FreePaintContent(context);
        _freePaintContent.setId(FreePaintContentId);
        _freePaintContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        _freePaintContent.setPadding(Padding, Padding, Padding, Padding);

        _freePaintView = new FreePaintView(context, signatureEdit);
        _freePaintView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        // The sender is cast to Boolean. True enables the clear button, while false or null
        // disables it. The same sender is then passed on to the picture listener if one is set.
        _freePaintView.setOnValueChangedWithValue(sender -> {
            Boolean freePaintNotEmpty = (Boolean) sender;
            setClearButtonEnabled(freePaintNotEmpty != null && freePaintNotEmpty);
            if(_pictureChanged != null)
                _pictureChanged.onValueChanged(sender);
        });

        BottomBar infoBar = new BottomBar(context, DividerStyle.Standard, BottomBarStyle.FreePaint);
        infoBar.setId(InfoBarId);

        Label label = new Label(context);
        label.setGravity(Gravity.CENTER);
        label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label.setText(getResources().getString(R.string.SignatureInfoText));
        label.setTypeface(Typeface.BOLD);
        label.setTextSize(14);

        _comboBar = null;
        BottomBar addContactBar = null;
        _comboBox = comboBox;
        // Without a combo box neither the combo bar nor the add-contact bar is built, and the
        // switch button's lack-reason action then returns at once.
        if(_comboBox != null) {
            Panel content = new Panel(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            LayoutParams paramsContent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            content.setLayoutParams(paramsContent);

            _comboBar = new BottomBar(context, DividerStyle.Standard, BottomBarStyle.FreePaint);

            // add contact button
            addContactBar = new BottomBar(context, DividerStyle.Standard, BottomBarStyle.FreePaint);

            _comboBar.setPadding(
                    DisplayMeasure.getInstance().scalePixelLength(10),
                    0,
                    DisplayMeasure.getInstance().scalePixelLength(10),
                    0);
            _comboBar.setId(ComboBarId);

            _comboBar.addContentView(_comboBox);

            // add contact:
            if (addContactButtonVisible){
                Label addContactButton = new Label(context);

                addContactButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                addContactButton.setText(getResources().getString(R.string.AddContactLabel));
                addContactButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                addContactButton.setTextColor(Color.BLACK);
                addContactButton.setTextSize(14);
                addContactButton.setPadding(
                        _comboBox.getPaddingLeft(),
                        DisplayMeasure.getInstance().scalePixelLength(6),
                        DisplayMeasure.getInstance().scalePixelLength(8),
                        _comboBox.getPaddingBottom());

                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to the icon's intrinsic size first.
                Drawable addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null);
                addIcon.setBounds(0, 0, addIcon.getIntrinsicWidth(), addIcon.getIntrinsicHeight());
                addContactButton.setCompoundDrawables(null, null, addIcon, null);

                addContactButton.setOnClickListener(addContactListener);
                addContactButton.setVisible(true);

                addContactBar.addContentView(addContactButton);
            }
        }
        _lackReasonTextBox = lackReasonTextBox;

        BottomBar bottomBar = new BottomBar(context, DividerStyle.Standard, BottomBarStyle.FreePaint);
        bottomBar.setId(BottomBarId);

        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        _clearButton = new Button(context);
        _clearButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _clearButton.setButtonStyle(ButtonStyle.RedSand);
        _clearButton.setText(getResources().getString(R.string.ClearAllText));

        // Runs only when the user confirms in the dialog; returning true from this listener is
        // part of the dialog's listener contract.
        ZallaTia.Controls.Dialog.OnClickListener clearButtonListener = view -> {
            clearPicture(true);
            return true;
        };

        _clearButton.setOnClickListener(view -> {
            MessageDialog messageDialog = new MessageDialog();
            // Any failure while building or showing the dialog goes to the shared handler instead
            // of propagating out of the click.
            try {
                messageDialog.createDialog(context, getResources().getString(R.string.warning),
                        getResources().getString(R.string.CAN_CLEAR_TEXT));
                messageDialog.setActionButtonText(getResources().getString(R.string.CLEAR_TEXT));
                messageDialog.setCancelButtonText(getResources().getString(R.string.anuluj));
                messageDialog.setActionButtonListener(clearButtonListener);
                messageDialog.showDialog();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        });
        _clearButton.setTextSize(14);
        _clearButton.setTypeface(Typeface.NORMAL);

        _switchButton = new Button(context);
        _switchButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _switchButton.setButtonStyle(ButtonStyle.RedSand);
        _switchButton.setText(getResources().getString(R.string.SwitchToLackReasonText));
        _switchButton.setTextSize(14);

        _switchButton.setTypeface(Typeface.NORMAL);
        // Instance field initializers run before this constructor body, so _onLackReasonClick is
        // already assigned here.
        _switchButton.setOnClickListener(_onLackReasonClick);
        _switchButton.setPadding(DisplayMeasure.getInstance().scalePixelLength(15),
                0,
                DisplayMeasure.getInstance().scalePixelLength(15),
                0);

        _freePaintContent.addView(_freePaintView);
        linearLayout.addView(_freePaintContent);

        infoBar.addContentView(label);
        linearLayout.addView(infoBar);

        if (_comboBar != null) {
            linearLayout.addView(_comboBar);
        }

        // The bar is added only when it reports visible children. With addContactButtonVisible
        // false, nothing was put into it.
        if(addContactBar != null && addContactBar.hasVisibleChildren()) {
            linearLayout.addView(addContactBar);
        }

        buttonsLayout.addView(_clearButton);
        buttonsLayout.addView(_switchButton);

        bottomBar.addContentView(buttonsLayout);
        linearLayout.addView(bottomBar);

        this.addView(linearLayout);
    }

    public byte[] getPNGImage() {
        return _freePaintView.getPNGImage();
    }

    public void setSwitchButtonEnabled(boolean enabled) {
        _switchButton.setEnabled(enabled);
    }

    public boolean hasPicture() {
        return _freePaintView.hasPicture();
    }

    public boolean isEmpty() {
        return _freePaintView.isEmpty();
    }

    @Override
    public boolean isVisible() {
        return this.getVisibility() == VISIBLE;
    }

    @Override
    public void setVisible(boolean visible) {
        // While a hard visibility is set, plain calls are ignored. Hidden means GONE, so the panel
        // also gives up its layout space. The listener is told of the requested value, and its
        // errors go to the shared handler.
        if(_hardVisible == null) {
            if (visible)
                this.setVisibility(VISIBLE);
            else
                this.setVisibility(GONE);
            if(_visibleChanged != null) {
                try {
                    _visibleChanged.visibleChanged(visible);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        }
    }

    public void setBrushSize(float newSize) {
        _freePaintView.setBrushSize(newSize);
    }

    private boolean _canBeEnabled = true;
    private Boolean _hardEnabled;
    private Boolean _hardVisible;

    @Override
    public void setCanBeEnabled(boolean mode) {
        // Turning this off blocks later setEnabled calls but does not disable the view itself.
        // Turning it on re-applies a stored hard value through enable, which bypasses the usual
        // checks.
        _canBeEnabled = mode;
        if(mode && _hardEnabled != null) {
            this.enable(_hardEnabled);
        }
    }

    public void setCropToUserDraw(boolean crop) {
        _freePaintView.setCropToUserDraw(crop);
    }

    public void setDrawSignatureHelperLine(boolean draw) {
        _freePaintContent.setDrawSignatureHelperLine(draw);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A plain call is applied only when no hard value is set and the control may be enabled.
        if (_hardEnabled == null) {
            if(_canBeEnabled) {
                enable(enabled);
            }
        }
    }

    @Override
    public void setHardEnabled(Boolean enabled) {
        // The lock is cleared first so the setEnabled call below passes its null check. If
        // _canBeEnabled is false, the value is only stored and takes effect later through
        // setCanBeEnabled(true).
        _hardEnabled = null;
        if (enabled != null)
            this.setEnabled(enabled);
        _hardEnabled = enabled;
    }

    @Override
    public void setHardVisible(Boolean visible) {
        // As with setHardEnabled, the lock is cleared first so this call takes effect.
        _hardVisible = null;
        if (visible != null)
            this.setVisible(visible);
        _hardVisible = visible;
    }

    private OnEnabledChanged _enabledChanged;

    @Override
    public void setOnEnabledChanged(OnEnabledChanged enabledChanged) {
        _enabledChanged = enabledChanged;
    }

    public void setOnPictureChanged(OnValueChangedWithValue pictureChanged) { _pictureChanged = pictureChanged; }

    private OnVisibleChanged _visibleChanged;

    @Override
    public void setOnVisibleChanged(OnVisibleChanged visibleChanged) {
        _visibleChanged = visibleChanged;
    }

    /**
     * Returns whatever object the combo box has selected; the lack-reason mode clears the
     * selection to null.
     */
    public Object validateComboBox() throws LibraryException {
        return _comboBox.getSelectedObject();
    }

    /**
     * Returns the combo bar to person selection. It restores the combo box, empties the reason
     * text, points the switch button back to the lack-reason action, selects index 0 and disables
     * the SignatureEdit action button.
     */
    private final View.OnClickListener _onChoosePersonClick = (View v) -> {
        _comboBar.cleanContentView();
        _comboBar.addContentView(this._comboBox);

        this._lackReasonTextBox.setText(null);
        this._switchButton.setText(getResources().getString(R.string.SwitchToLackReasonText));
        this._switchButton.setOnClickListener(this._onLackReasonClick);
        try {
            this._comboBox.setSelectedObject(0);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        this._signatureEdit.setActionButtonEnabled(false);
    };

    /**
     * Replaces the combo box with the reason text box and pre-fills the default reason text. It
     * clears the combo selection, points the switch button to the person action and enables the
     * SignatureEdit action button.
     */
    private final View.OnClickListener _onLackReasonClick = (View v) -> {
        if (_comboBar == null) return;
        _comboBar.cleanContentView();
        _comboBar.addContentView(this._lackReasonTextBox);

        this._lackReasonTextBox.setText(getResources().getString(R.string.DefaultReasonText));
        this._switchButton.setText(getResources().getString(R.string.SwitchToComboBoxText));
        this._switchButton.setOnClickListener(_onChoosePersonClick);
        try {
            this._comboBox.setSelectedObject(null);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        this._signatureEdit.setActionButtonEnabled(true);
    };

    public boolean validateTextBox() {
        // A reason must have at least 10 characters: a 3-character text or a null text fails,
        // while 10 characters pass.
        return !(_lackReasonTextBox.getTextValue() == null || _lackReasonTextBox.getTextValue().length() < 10);
    }

    public int getLackReasonLength() {
        // Gives 0 when there is no text box or no text, so callers need no null checks.
        if(_lackReasonTextBox == null || _lackReasonTextBox.getTextValue() == null) return 0;
        return _lackReasonTextBox.getTextValue().length();
    }

    /**
     * No minimum size is tracked: the getters return null and the setters ignore their input.
     */
    @Override
    public Unit getMinHeightAsUnit() {
        return null;
    }

    @Override
    public void setMinHeight(Unit minHeight) {

    }

    @Override
    public Unit getMinWidthAsUnit() {
        return null;
    }

    @Override
    public void setMinWidth(Unit minWidth) {

    }

    @Override
    public Unit getControlWidth() {
        // The measured size is 0 until a layout pass has run. It is converted from pixels to
        // density-independent units before being wrapped.
        int pxMeasurement = this.getMeasuredWidth();
        int dpMeasurement = DisplayMeasure.getInstance().scaleDipLength(pxMeasurement);
        return new Unit(dpMeasurement);
    }
    @Override
    public Unit getControlHeight() {
        int pxMeasurement = this.getMeasuredHeight();
        int dpMeasurement = DisplayMeasure.getInstance().scaleDipLength(pxMeasurement);
        return new Unit(dpMeasurement);
    }

    @Override
    public IControl getControlParent() {
        ViewParent parent = this.getParent();
        // Only the direct parent counts; a parent that is not an IControl gives null, even if one
        // appears further up.
        return parent instanceof IControl ? (IControl) parent : null;
    }

    @Override
    public Object getValue() throws LibraryException {
        return null;
    }

    @Override
    public void setValue(Object newVal) {}

    @Override
    public UUID getObjectId() {
        return _objectId;
    }

    private void enable(boolean enabled) {
        // Calls the superclass directly so the hard and can-be-enabled checks of the override are
        // skipped. Listener errors go to the shared handler.
        super.setEnabled(enabled);
        if(_enabledChanged != null) {
            try {
                _enabledChanged.enabledChanged(enabled);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }
}
