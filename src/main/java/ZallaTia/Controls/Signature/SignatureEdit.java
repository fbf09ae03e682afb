/*
 * Provides a form control that captures a handwritten signature, or a written reason for not
 * signing, in a fullscreen dialog and turns the result into a SignatureFile entity. Clicking the
 * field opens the dialog, which is built once and reused. Its ready button checks the chosen
 * person and the reason text, and then saves the drawing as a PNG in a temporary directory and
 * shows a thumbnail inline. Every result goes through setSignatureFile, which fires a
 * "SignatureFile" property change so that bindings see it. The flags _signatureInDatabase and
 * _lackReasonInDatabase decide whether a result is marked New, Changed or Deleted.
 * _isPaintDialogOpen ties the dialog to the host activity's back button.
 */
package ZallaTia.Controls.Signature;

import ZallaTia.Common.Bitmap.BitmapResizer;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.FreePaint.FreePaint;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A text view that stands in for the signature: a thumbnail on the left, an eraser icon on the
 * right, or the reason text. Labels, required state, dialog mode and validation state are
 * delegated to a ControlExtension, and onCreateDrawableState reads that validation state for the
 * background.
 */
public class SignatureEdit extends AppCompatTextView
    implements IControl, IControlExtensionSupport, IBindingSupport, IValidationInfoSupport
{
//region Members --------------------------------------------------------------------------------------------------
    protected final List<Binding> _bindings = new ArrayList<>();
    /**
     * When true, the dialog's cancel button asks before clearing the signature and closing; when
     * false, cancel returns true without asking.
     */
    private boolean _canClear = false;
    /**
     * Set by setSignaturePicture(Drawable, boolean). It gates showFreePaintDialog, and when it is
     * false getControlValidationInfo treats the control as satisfied.
     */
    private boolean _canOpenDialog = true;
    private final Context _context;
    /**
     * When true, the ready button accepts only a reason text and never saves a drawn picture.
     */
    private final boolean _blockSave;
    /**
     * Whether a stored signature already exists. A new result is then marked Changed instead of
     * New, and clearing produces a Deleted marker instead of null.
     */
    private boolean _signatureInDatabase = false;
    private boolean _lackReasonInDatabase = false;
    /**
     * Temporary directory for saved PNGs, resolved lazily by saveFile and reused by clearSignature
     * to delete the file again.
     */
    private File _directory;
    private final FreePaint _freePaint;
    /**
     * True while a thumbnail is shown; the touch listener reacts only then.
     */
    private boolean _hasPicture;
    /**
     * Set after the dialog is shown; the back-button handler reads it to decide whether to cancel
     * the dialog.
     */
    private boolean _isPaintDialogOpen = false; // reset by _paintDialogDismissListener
    private final IControlExtension _controlExtension;
    private Dialog _paintDialog;
    private ImageButton _dialogSaveButton;
    private Label _isRequiredInfoLabel;
    /**
     * Maps person ids, as returned by FreePaint's combo check, to whether that person may sign; an
     * entry counts as allowed only when its value is TRUE.
     */
    private final Map<Integer, Boolean> _validationMap;
    private final TextBox _textBox;
    private ComboBox _partyRoleCombo;
    private boolean _showSignedByCombo;
    private static final int COMBO_LAYOUT_HORIZONTAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int COMBO_LAYOUT_VERTICAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    /**
     * Extra drawable states merged in onCreateDrawableState so that the background can reflect the
     * validation result.
     */
    private static final int[] STATE_INVALID = { R.attr.state_invalid };
    private static final int[] STATE_VALID = { R.attr.state_valid };
    private static final int MARGIN = DisplayMeasure.getInstance().scalePixelLength(7);
    /**
     * Installed only while a picture is shown. It splits a touch into an eraser hit, which asks
     * before clearing, and any other touch, which opens the paint dialog.
     */
    private final View.OnTouchListener _onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            TextView view = (TextView)v;
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the eraser
            // icon.
            final int DRAWABLE_RIGHT = 2;
            Drawable rightDrawable = view.getCompoundDrawables()[DRAWABLE_RIGHT];

            // Only ACTION_DOWN is handled. Returning true consumes the gesture, so the click
            // listener does not also open the dialog.
            if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled() && rightDrawable != null && _hasPicture)
            {
                int curX = (int)event.getX();
                int curY = (int)event.getY();
                Rect rightEdge = rightDrawable.getBounds();
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                // The hit area is the drawable's width measured in from the view's right edge.
                // Example: view width 300 and icon width 40 with offset 10 accept x from 250 to
                // 310.
                int drawableRight = rightEdge.width();
                int drawableBottom = view.getPaddingBottom();
                int drawableTop = view.getPaddingTop();
                final int offsetX = 10;
                final int offsetY = 10;

                // touch on the eraser icon (with a small tolerance) asks to clear the signature
                boolean isInX = curX >= (viewWidth - drawableRight - offsetX) && curX <= (viewWidth + offsetX);
                // Vertically the band runs from the top padding to the height minus the bottom
                // padding, widened by 10 on each side. Example: height 100 and padding 0 accept y
                // from -10 to 110.
                boolean isInY = curY >= drawableTop - offsetY && curY <= (viewHeight - drawableBottom + offsetY);

                if (isInX && isInY)
                {
                    final MessageDialog dialog = new MessageDialog();
                    try
                    {
                        dialog.createDialog(_context, getResources().getString(R.string.WARNING_TEXT),
                            getResources().getString(R.string.CAN_CLEAR_TEXT));
                        dialog.setActionButtonText(getResources().getString(R.string.CLEAR_TEXT));
                        dialog.setCancelButtonText(getResources().getString(R.string.CLOSE_TEXT));
                        // Clearing happens only if the user confirms with the action button;
                        // closing the message leaves the signature untouched.
                        dialog.setActionButtonListener(v1 -> {
                            clearSignature();
                            return true;
                        });
                        dialog.showDialog();
                        return true;
                    }
                    catch (Exception e)
                    {
                        ExceptionHandler.handleException(e);
                        // Returning false on failure lets the view's normal touch handling
                        // continue.
                        return false;
                    }
                }
                try
                {
                    // A touch outside the eraser area while a picture is shown reopens the dialog,
                    // so the user can redraw.
                    showFreePaintDialog();
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleException(e);
                }

                return true;
            }
            return false;
        }
    };
    private final UUID _objectId = UUID.randomUUID();
    /**
     * PNG bytes taken from FreePaint when saving; clearSignature sets this back to null.
     */
    private byte[] _signaturePicture;
    private SignatureFile _signatureFile;
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final static String SIGNATURE_FILE_TYPE = ".png";
    /**
     * PNG is lossless, so Bitmap.compress does not use this quality value for that format.
     */
    private final static int DefaultCompressionRatio = 70;
    /**
     * Used as the name of the temporary directory that holds signature files.
     */
    private final static String TABLE_NAME = "dbo_Signature";
    private final static String SIGNED_BY_VALUE_MAPPING = "PartyRoleId";
    private final static String SIGNED_BY_NAME_MAPPING = "Name";
    /**
     * Target size passed to BitmapResizer.resize for the copy stored in SignatureFile.
     */
    private final static int DefaultThumbSize = 120;
    /**
     * Also limits the inline thumbnail: its height must fit this minimum less 10 scaled pixels.
     */
    private final static int MinimumNormalControlHeight = DisplayMeasure.getInstance().scalePixelLength(43);
//endregion

//region Constructor ----------------------------------------------------------------------------------------------

    public SignatureEdit(Context context, ComboBox combo, TextBox textBox, Map<Integer, Boolean> validationMap,
                         boolean blockSave, View.OnClickListener closeListener, boolean showSignedByCombo)
    {
        // The controls passed in are shared with FreePaint. The ready handler later queries them
        // only through FreePaint (validateComboBox, validateTextBox, getLackReasonLength).
        super(context);
        _context = context;
        _validationMap = validationMap;
        _blockSave = blockSave;
        _textBox = textBox;
        _controlExtension = new ControlExtension(context, this);
        // The control starts in dialog mode; its value is edited only inside the paint dialog.
        _controlExtension.setDialogMode(true);
        setMinimumHeight(MinimumNormalControlHeight);
        setCompoundDrawablePadding(DisplayMeasure.getInstance().scalePixelLength(5));
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Horizontal margin only; vertical centring comes from the gravity and the minimum height.
        setPadding(MARGIN, 0, MARGIN, 0);

        _freePaint = new FreePaint(context, this, combo, textBox, closeListener, showSignedByCombo);
        _freePaint.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _freePaint.setDrawSignatureHelperLine(true);
        // FreePaint is configured for signatures: a helper line, output cropped to the drawn area
        // and a fixed 5f brush.
        _freePaint.setCropToUserDraw(true);
        _freePaint.setBrushSize(5f);
        _freePaint.setOnPictureChanged(o -> {});
        // A plain click opens the dialog. Exceptions are reported here because a click listener
        // cannot throw them.
        setOnClickListener(listener -> {
            try
            {
                showFreePaintDialog();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        });
        // State-list background; see getDrawables for how states map to shapes.
        setBackground(getDrawables());

        ((IActivity)getContext()).setOnBackButtonPressed(() -> {
            // The host context must implement IActivity, or the cast above fails. While the dialog
            // is open, back cancels the drawing; the returned flag reports whether the press was
            // handled.
            if (_isPaintDialogOpen)
            {
                handleCancelClick();
            }
            return _isPaintDialogOpen;
        });

        this.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            this.removeCallbacks(_onLayoutChangeRunnable);
            this.post(_onLayoutChangeRunnable);
        });
    }

    private final Runnable _onLayoutChangeRunnable = () -> {};

    public boolean isPaintDialogOpen()
    {
        return _isPaintDialogOpen;
    }

    @Override
    public void addBinding(Binding binding)
    {
        _bindings.add(binding);
    }

    @Override
    public void clearBindings()
    {
        // Each binding is released before the list is emptied, so none stays attached to this
        // control.
        for (Binding binding : _bindings)
        {
            binding.clearBinding();
        }
        _bindings.clear();
    }

    /**
     * Returns the control to its unsigned state. The dialog stays openable, the temporary PNG is
     * deleted and the entity is replaced by a Deleted marker or by null. FreePaint is then
     * cleared, and the label colour and switch button are reset.
     */
    public void clearSignature()
    {
        setSignaturePicture(null, true);
        _signaturePicture = null;
        if (_signatureFile != null)
            new File(_directory, _signatureFile.getFileName() + ".png").delete();
        setText(null);
        SignatureFile newFile = new SignatureFile();
        // Example: a signature loaded from the database yields a new SignatureFile in state
        // Deleted, so the removal can be stored. A never-stored one yields null, so there is
        // nothing to persist and hasValue returns false.
        if (this._signatureInDatabase)
            newFile.setState(EntityState.Deleted);
        else
            newFile = null;
        setSignatureFile(newFile);
        _freePaint.clearPicture(false);
        if (_isRequiredInfoLabel != null)
        {
            _isRequiredInfoLabel.setTextColor(ColorManager.ColorPrimary);
        }
        setText(null);
        // Clearing always re-enables FreePaint's switch button, unlike saving, where it depends on
        // the reason length.
        setSwitchButtonEnabled(true);
    }

    @Override
    public List<Binding> getBindings()
    {
        return _bindings;
    }

    @Override
    public Object getValue() throws LibraryException
    {
        return null;
    }

    @SuppressWarnings("unused")
    @Override
    public void setValue(Object value)
    {
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
    }

    @Override
    public void setNotificationInfo(String notificationInfo)
    {
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged handler)
    {

    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged handler)
    {

    }

    @Override
    public void setHardEnabled(Boolean value)
    {

    }

    @Override
    public void setHardRequired(Boolean value)
    {

    }

    @Override
    public void setHardVisible(Boolean value)
    {

    }

    @Override
    public IControlExtension getControlExtension()
    {
        return _controlExtension;
    }

    @Override
    public Unit getControlHeight()
    {
        // The measured height is 0 until the view has been measured, so this returns a zero Unit
        // before layout.
        int height = getMeasuredHeight();
        int dip = DisplayMeasure.getInstance().scaleDipLength(height);

        return new Unit(dip);
    }

    @Override
    public IControl getControlParent()
    {
        ViewParent viewParent = getParent();
        // Returns null when the parent view is not an IControl, such as a plain layout.
        return viewParent instanceof IControl ? (IControl)viewParent : null;
    }

    @Override
    public Unit getControlWidth()
    {
        int width = getMeasuredWidth();
        int dip = DisplayMeasure.getInstance().scaleDipLength(width);

        return new Unit(dip);
    }

    @Override
    public boolean isHideValidation()
    {
        return false;
    }

    @Override
    public void setHideValidation(boolean hide)
    {

    }

    @Override
    public String getLabelText()
    {
        return _controlExtension.getLabelText();
    }

    public void setIsRequiredInfoLabel(Label label)
    {
        _isRequiredInfoLabel = label;
    }

    @Override
    public void setLabelText(String text)
    {
        _controlExtension.setLabelText(text);
    }

    public void setSignatureInDatabase(boolean bool)
    {
        _signatureInDatabase = bool;
    }

    public void setLackReasonInDatabase(boolean bool)
    {
        _lackReasonInDatabase = bool;
    }
    @Override
    public String getNotificationInfo() {return _controlExtension.getNotificationInfo(); }

    @Override
    public UUID getObjectId()
    {
        return _objectId;
    }

    @Override
    public PropertyChangeHandler getPropertyHandler()
    {
        return _propertyChangeHandler;
    }

    /**
     * Only stores the bytes. The displayed thumbnail changes only through the Drawable overload.
     */
    public void setSignaturePicture(byte[] pictureBlopType)
    {
        _signaturePicture = pictureBlopType;
    }

    public byte[] getSignaturePicture()
    {
        return _signaturePicture;
    }


    public SignatureFile getSignatureFile()
    {
        return _signatureFile;
    }

    public void setSignatureFile(SignatureFile signatureFile)
    {
        // The property change fires on every call, including null, so bindings also see a cleared
        // signature.
        this._signatureFile = signatureFile;
        this.onPropertyChange("SignatureFile", signatureFile);
    }

    @Override
    public void setMinHeight(Unit minHeight)
    {

    }

    @Override
    public Unit getMinHeightAsUnit()
    {
        return null;
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
    }

    @Override
    public Unit getMinWidthAsUnit()
    {
        return null;
    }

    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception
    {
        List<PropertyValidation> collection = new ArrayList<>();
        // Validation runs only when it is both enabled and required; otherwise an empty list is
        // returned and the drawable state is left alone.
        if (_controlExtension.isValidationEnabled() && _controlExtension.isRequired())
        {
            PropertyValidation info = getControlValidationInfo();
            collection.add(info);
            _controlExtension.setValidationInfoCollection(collection);
            // Refreshing makes onCreateDrawableState pick up the new validation state for the
            // background.
            refreshDrawableState();
        }
        return collection;
    }

    public void setActionButtonEnabled(boolean isEnabled)
    {
        // Does nothing until the dialog has been built by the first showFreePaintDialog call.
        if (_paintDialog != null)
        {
            _paintDialog.setActionButtonEnabled(isEnabled);
        }
    }

    @Override
    public void setOnControlValidation(OnControlValidation value)
    {
    }

    public void setCanClear(boolean bool)
    {
        _canClear = bool;
    }

    @Override
    public void onError()
    {
        // On a validation error the click opens the dialog so that the user can supply the
        // signature.
        performClick();
    }

    @Override
    public IControl getValidationView()
    {
        return _controlExtension.getValidationView();
    }

    @Override
    public void setValidationView(IControl control)
    {
        _controlExtension.setValidationView(control);
    }

    public boolean hasValue()
    {
        // A Deleted marker counts as no value. Example: after clearing a stored signature,
        // _signatureFile is not null but hasValue returns false.
        return _signatureFile != null && _signatureFile.getState() != EntityState.Deleted;
    }

    @Override
    public boolean isDialogMode()
    {
        return _controlExtension.isDialogMode();
    }

    @Override
    public void setDialogMode(boolean value)
    {
        _controlExtension.setDialogMode(value);
    }

    @Override
    public boolean isRequired()
    {
        return _controlExtension.isRequired();
    }

    @Override
    public void setRequired(boolean required)
    {
        _controlExtension.setRequired(required);
    }

    @Override
    public boolean isVisible()
    {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setVisible(boolean visible)
    {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onPropertyChange(String property, Object value)
    {
        if (_propertyChangeHandler != null)
            _propertyChangeHandler.firePropertyChange(property, value);
    }

    @Override
    public void setEnableValidation(boolean enableValidation)
    {
        _controlExtension.setValidationEnabled(enableValidation);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        int[] extendedState = super.onCreateDrawableState(extraSpace);

        // The null check is needed because the superclass constructor can request the drawable
        // state before _controlExtension is assigned.
        if (_controlExtension != null)
        {
            ValidationState validationState = _controlExtension.getValidationState();
            switch (validationState)
            {
                case Invalid:
                    // Super is asked for one extra slot so that the custom valid or invalid state
                    // can be merged without overflowing the array.
                    extendedState = mergeDrawableStates(super.onCreateDrawableState(extraSpace  + 1), STATE_INVALID);
                    break;
                case Valid:
                    extendedState = mergeDrawableStates(super.onCreateDrawableState(extraSpace  + 1), STATE_VALID);
                    break;
                default:
                    extendedState = super.onCreateDrawableState(extraSpace);
                    break;
            }
        }

        return extendedState;
    }

//endregion

//region Implementation -------------------------------------------------------------------------------------------

    private View createPaintDialogContentView() throws Exception
    {
        // Lays out top to bottom: an empty panel, a divider spacer, the optional "signed by" combo
        // panel, then the FreePaint surface.
        Panel topView = new Panel(getContext());
        topView.setOrientation(LinearLayout.VERTICAL);
        topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        topView.setPadding(0, 0, 0, 0);
        Panel partyRoleComboView = new Panel(_context);
        VerticalSpacer spacer = new VerticalSpacer(_context);
        spacer.setStyle(DividerStyle.Standard);
        Panel comboParent = new Panel(getContext());
        // Only with _showSignedByCombo is the combo panel filled; otherwise it is added empty.
        if (_showSignedByCombo)
        {
            comboParent.setOrientation(LinearLayout.VERTICAL);
            comboParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            comboParent.setPadding(COMBO_LAYOUT_HORIZONTAL_PADDING, 0, COMBO_LAYOUT_HORIZONTAL_PADDING, 0);

            DividerDrawable topDivider = new DividerDrawable(getContext(),
                DividerStyle.Standard, Gravity.BOTTOM);
            topDivider.setFirstLineHeight(2);
            topDivider.setSecondLineHeight(0);
            topDivider.showSecondLine(false);

            LinearLayout topDividerLayout = new LinearLayout(getContext());
            topDividerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                COMBO_LAYOUT_VERTICAL_PADDING));
            topDividerLayout.setBackground(topDivider);

            // The combo is created once and reused when the content view is built again.
            if (_partyRoleCombo == null)
                _partyRoleCombo = new ComboBox(getContext());

            _partyRoleCombo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            _partyRoleCombo.setLabelText(getResources().getString(R.string.SIGNE_BY_TEXT));
            ComboBoxManager manager = _partyRoleCombo.getManager();
            manager.setValueMapping(SIGNED_BY_VALUE_MAPPING);
            manager.setColumnMapping(SIGNED_BY_NAME_MAPPING);
            // Links this control's "SignedByPartyRoleId" to the combo's "SelectedValue", using the
            // PartyRoleId/Name column mappings set just above.
            manager.addBinding(new Binding(this, _partyRoleCombo, "SignedByPartyRoleId", "SelectedValue"));
            manager.refresh(new EntityData());
            comboParent.addControl(_partyRoleCombo, new ControlLayoutInfo(0, null));
            comboParent.addView(topDividerLayout);
        }
        topView.addView(partyRoleComboView);
        topView.addView(spacer);
        topView.addControl(comboParent, new ControlLayoutInfo(0, null));
        topView.addControl(_freePaint, new ControlLayoutInfo(2, null));

        return topView;
    }

    private PropertyValidation getControlValidationInfo()
    {
        PropertyValidation info = new PropertyValidation();
        info.setPropertyName(getResources().getString(R.string.CONTROL_VALIDATION_NAME));

        List<ValidationInfo> collection = info.getValidationInfoCollection();
        // An error is added only when there is no value, the dialog can still open, no reason
        // exists in the database and FreePaint's text check fails. Any one of those conditions
        // counts as satisfied.
        if ((hasValue() || !_canOpenDialog) || (_lackReasonInDatabase || _freePaint.validateTextBox()))
        {
            //do nothing..
        }
        else
        {
            ValidationInfo validationInfo = new ValidationInfo();
            validationInfo.setValidationType(ValidationType.Error);
            validationInfo.setMessage(getResources().getString(R.string.CONTROL_REQUIREMENT_ERROR_MESSAGE));
            collection.add(validationInfo);
        }

        // The collection never stays empty: a blank ValidationInfo stands for a valid result.
        if (info.getValidationInfoCollection().isEmpty())
        {
            collection.add(new ValidationInfo());
        }
        return info;
    }


    private final DialogInterface.OnDismissListener _paintDialogDismissListener = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // Clears the open flag on every dismissal, whether from cancel, back, the confirmation
            // dialog or a successful save.
            _isPaintDialogOpen = false;
        }
    };

    /**
     * Called by the back-button handler only while the dialog is open, which means _paintDialog
     * has already been built.
     */
    public void handleCancelClick()
    {
        _freePaint.clearPicture(false);
        _paintDialog.dismiss();
    }

    private Drawable getDrawables()
    {
        // A StateListDrawable uses the first entry whose states match. Enabled and not fake-active
        // gets the normal shape, disabled gets the disabled shape and enabled and fake-active gets
        // the focused shape; the last entry is a fallback for enabled.
        StateListDrawable drawables = new StateListDrawable();

        Drawable normalShape =  ResourcesCompat.getDrawable(
            getResources(), R.drawable.textbox_style_normal, null
        );
        Drawable disabledShape =  ResourcesCompat.getDrawable(
            getResources(), R.drawable.textbox_style_disabled, null
        );
        Drawable clickedShape =  ResourcesCompat.getDrawable(
            getResources(), R.drawable.textbox_style_focused, null
        );

        drawables.addState(new int[]{ android.R.attr.state_enabled, -R.attr.state_fake_active }, normalShape);
        drawables.addState(new int[]{ -android.R.attr.state_enabled, -R.attr.state_fake_active }, disabledShape);
        drawables.addState(new int[]{ android.R.attr.state_enabled, R.attr.state_fake_active }, clickedShape);
        drawables.addState(new int[]{ android.R.attr.state_enabled }, ResourcesCompat.getDrawable(
            getResources(), R.drawable.textbox_style_normal, null
        ));

        return drawables;
    }

    private File saveFile(String fileName, Bitmap image) throws Exception
    {
        ExternalFileManager fileManager = ExternalFileManager.getInstance();
        // The directory is resolved on first save and kept for later saves and for
        // clearSignature's delete.
        if (_directory == null)
            _directory = fileManager.getTempDirectory(TABLE_NAME);
        File file = new File(_directory, fileName + SIGNATURE_FILE_TYPE);
        FileOutputStream fos = new FileOutputStream(file);
        // The stream is closed in finally, so a failing compress does not leave the file open.
        try
        {
            image.compress(Bitmap.CompressFormat.PNG, DefaultCompressionRatio, fos);
            fos.flush();
        }
        finally
        {
            fos.close();
        }
        return file;
    }

    private void saveSignaturePicture() throws Exception
    {
        // A null PNG from FreePaint means nothing was drawn, and then nothing changes.
        _signaturePicture = this._freePaint.getPNGImage();
        if (_signaturePicture != null)
        {
            Bitmap bitmap = _freePaint.getBitmap();
            // Without a usable bitmap, the dialog is marked closed and the reason text, if any, is
            // saved instead.
            if (bitmap == null || bitmap.isRecycled())
            {
                _isPaintDialogOpen = false;
                handleLackReason();
                return;
            }

            // The thumbnail keeps the aspect ratio and fits both limits. Example: with scaled
            // limits of 64 and 33 pixels, a 640x200 drawing gives ratios 10 and about 6.06; the
            // larger, 10, gives a 64x20 thumbnail.
            float ratio = Math.max(
                (float)bitmap.getWidth() / DisplayMeasure.getInstance().scalePixelLength(64),
                (float)bitmap.getHeight() / (MinimumNormalControlHeight -
                    DisplayMeasure.getInstance().scalePixelLength(10))
            );

            Bitmap thumb = android.graphics.Bitmap.createScaledBitmap(bitmap,
                (int)(bitmap.getWidth() / ratio),
                (int)(bitmap.getHeight() / ratio), true);


            String tempName = tempFilename();
            // The temporary name is the file's base name here and the SignatureFile's name below,
            // so clearSignature can rebuild the path.
            File file = saveFile(tempName, bitmap);
            Bitmap resized = ZallaTia.Common.Bitmap.BitmapResizer.resize(bitmap, DefaultThumbSize);
            Bitmap original = android.graphics.Bitmap.createScaledBitmap(bitmap,
                bitmap.getWidth(),
                bitmap.getHeight(), true);
            // Recycled only after the file, resized, original and thumbnail bitmaps have been
            // derived from it.
            bitmap.recycle();

            SignatureFile signatureFile = new SignatureFile(
                file.getPath(),
                resized,
                original,
                tempName,
                file.length(),
                SIGNATURE_FILE_TYPE,
                new Date());

            // Any stored signature or reason makes this an update (Changed); otherwise it is New.
            if (_signatureInDatabase || _lackReasonInDatabase)
                signatureFile.setState(EntityState.Changed);
            else
                signatureFile.setState(EntityState.New);
            setSignatureFile(signatureFile);
            // The inline thumbnail is shown and reopening the dialog stays allowed.
            setSignaturePicture(new BitmapDrawable(getResources(), thumb), true);
            // Example: a reason of length 0 disables FreePaint's switch button, while any typed
            // reason keeps it enabled.
            boolean isEnable = _freePaint.getLackReasonLength() != 0;
            setSwitchButtonEnabled(isEnable);
            setText(null);
            if(_isRequiredInfoLabel != null)
            {
                _isRequiredInfoLabel.setTextColor(ColorManager.GreenColor);
            }
        }
    }

    public void setSwitchButtonEnabled(boolean isEnabled)
    {
        _freePaint.setSwitchButtonEnabled(isEnabled);
    }

    public void setSignaturePicture(Drawable drawable, boolean canOpenDialog)
    {
        // The flag is stored before the display changes, so a null drawable can still leave the
        // dialog openable, as clearSignature relies on.
        _canOpenDialog = canOpenDialog;
        if (drawable != null)
        {
            _hasPicture = true;
            // Left shows the thumbnail and right the eraser icon; the touch listener needs both
            // positions.
            setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                ResourcesCompat.getDrawable(
                    getResources(), R.drawable.eraser, null
                ),
                null
            );
            this.setOnTouchListener(_onTouchListener);
        }
        else
        {
            _hasPicture = false;
            setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
            );
            // Without a picture the touch listener is removed and clicks fall back to the click
            // listener.
            this.setOnTouchListener(null);
        }
    }

    private void showFreePaintDialog() throws Exception
    {
        if (_canOpenDialog)
        {
            // Built once: the content view, the buttons and the dismiss listener are reused for
            // later openings.
            if (_paintDialog == null)
            {
                Dialog.Builder builder = new Dialog.Builder(getContext());
                builder.setActionButtonText(getResources().getString(R.string.READY_TEXT));
                builder.setActionButtonListener(listener -> {

                    // The person chosen in FreePaint's combo; null when none is chosen.
                    Integer perssonId = (Integer) _freePaint.validateComboBox();

                    // True only when the map has an entry for this person with value TRUE.
                    boolean isValid = _validationMap != null && Boolean.TRUE.equals(_validationMap.get(perssonId));

                    // Records whether any person is allowed at all; the allowed-person check below
                    // applies only in that case.
                    boolean isReal = false;
                    if (_validationMap != null)
                        for (Integer key : _validationMap.keySet())
                        {
                            if (_validationMap.get(key) == Boolean.TRUE)
                            {
                                isReal = true;
                                break;
                            }
                        }

                    boolean hasTextLength = _freePaint.validateTextBox();

                    int textLength = _freePaint.getLackReasonLength();
                    // With saving blocked, a valid reason is stored as the result; otherwise the
                    // user is warned and the dialog stays open.
                    if (_blockSave)
                    {
                        if (hasTextLength)
                        {
                            handleLackReason();
                            return true;
                        }
                        else
                        {
                            MessageDialog messageDialog = new MessageDialog();
                            messageDialog.createDialog(getContext(), getResources().getString(R.string.WARNING_TEXT),
                                getResources().getString(R.string.CUSTOMER_CONTACT_REQUIRED_TEXT));
                            messageDialog.setCancelButtonText(getResources().getString(R.string.OK_TEXT));
                            messageDialog.showDialog();
                            return false;
                        }
                    }
                    else if (perssonId == null && !hasTextLength)
                    {
                        if (textLength < 10 && textLength > 0)
                        {
                            final MessageDialog messageDialog = new MessageDialog();
                            messageDialog.createDialog(getContext(), getResources().getString(R.string.WARNING_TEXT),
                                getResources().getString(R.string.REASON_NOT_LONG_ENOUGH));
                            messageDialog.setCancelButtonText(getResources().getString(R.string.OK_TEXT));
                            messageDialog.showDialog();
                        }
                        else
                        {
                            final MessageDialog messageDialog = new MessageDialog();
                            messageDialog.createDialog(getContext(), getResources().getString(R.string.WARNING_TEXT),
                                getResources().getString(R.string.CHOOSE_ANY_PERSON));
                            messageDialog.setCancelButtonText(getResources().getString(R.string.OK_TEXT));
                            messageDialog.showDialog();
                        }
                        return false;
                    }
                    else if (!isValid && _validationMap != null && isReal && !hasTextLength)
                    {
                        final MessageDialog messageDialog = new MessageDialog();
                        messageDialog.createDialog(getContext(), getResources().getString(R.string.WARNING_TEXT),
                            getResources().getString(R.string.CHOOSE_ASSIGNMENT_TEXT));
                        messageDialog.setCancelButtonText(getResources().getString(R.string.OK_TEXT));
                        messageDialog.showDialog();
                        return false;
                    }

                    // All checks passed: the drawing is saved and the field updated.
                    saveSignaturePicture();
                    return true;
                });

                builder.setCancelButtonText(getResources().getString(R.string.SignatureExitText));
                builder.setCancelButtonListener(listener ->
                {
                    // With clearing allowed, cancel asks first; "yes" clears the signature and
                    // closes the dialog.
                    if (_canClear)
                    {
                        final MessageDialog messageDialog = new MessageDialog();
                        try
                        {
                            messageDialog.createDialog(_context, getResources().getString(R.string.WARNING_TEXT),
                                getResources().getString(R.string.EXIT_TEXT));
                            messageDialog.setActionButtonText(getResources().getString(R.string.YES_TEXT));
                            messageDialog.setCancelButtonText(getResources().getString(R.string.NO_TEXT));
                            messageDialog.setActionButtonListener(listener1 ->
                            {
                                clearSignature();
                                _paintDialog.dismiss();
                                return true;
                            });
                            messageDialog.showDialog();
                        }
                        catch (Exception e)
                        {
                            ExceptionHandler.handleException(e);
                        }
                    }
                    else
                    {
                        return true;
                    }

                    return false;
                });
                builder.setDialogFullscreen(true);
                builder.setTitle(getResources().getString(R.string.ADD_SIGNATURE_TEXT));
                builder.setContentView(createPaintDialogContentView());
                _paintDialog = builder.create();
                // The dismiss listener clears _isPaintDialogOpen however the dialog closes.
                _paintDialog.setOnDismissListener(_paintDialogDismissListener);
                // The ready button starts disabled on first build.
                setActionButtonEnabled(false);

                requestLayout();
            }

            _paintDialog.show();
            // Set after show so the back-button handler routes back presses to handleCancelClick.
            _isPaintDialogOpen = true;
        }
    }

    private String tempFilename()
    {
        // The name is "sig_" followed by the current calendar time from the format pattern;
        // saveFile adds the .png extension.
        return DateFormat.format("'sig_'yyyyMMddkkmmss'_'sss", new GregorianCalendar()).toString();
    }

    private void handleLackReason()
    {
        // A null or empty reason changes nothing, so the previous value stays in place.
        if(_textBox.getTextValue() == null || _textBox.getTextValue().equals(""))
            return;
        setText(_textBox.getTextValue());
        // A reason-only result is an empty SignatureFile whose state follows the same New/Changed
        // rule as a drawn signature.
        SignatureFile signatureFile = new SignatureFile();

        if(_lackReasonInDatabase || _signatureInDatabase)
            signatureFile.setState(EntityState.Changed);
        else
            signatureFile.setState(EntityState.New);

        setSignatureFile(signatureFile);
        if(_isRequiredInfoLabel != null)
        {
            _isRequiredInfoLabel.setTextColor(ColorManager.GreenColor);
        }
    }
//endregion
}
