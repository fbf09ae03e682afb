/*
 * Shows the selected item of a choice list as a single-line bold field and opens a selection
 * window through its ComboBoxManager when clicked. The manager owns the selection, the bindings
 * and a ControlExtension, and this view mostly forwards to them. The IComboBox methods are the
 * entry points for raising the after-load and selection-changed notifications. Validation state
 * kept in the extension becomes custom drawable states, so the background shows valid or invalid.
 * Enable and visibility requests are recorded in the extension, can be locked by the hard setters,
 * and enabling is also gated by setCanBeEnabled.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnAfterDataSourceLoaded;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kontrolka ComboBox: pole pokazujące wybraną pozycję listy; kliknięcie otwiera okno wyboru
 * (ComboBoxManager). Wybrana wartość wiąże się z encją przez właściwość "SelectedValue", a stan
 * walidacji pokazuje tło (poprawne / błędne).
 */
public class ComboBox extends AppCompatTextView
        implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport, IComboBox
{
    /**
     * Custom states merged in onCreateDrawableState so the background drawable can pick its valid
     * or invalid look.
     */
    private static final int[] StateInvalid = { R.attr.state_invalid };
    private static final int[] StateValid = { R.attr.state_valid };
    /**
     * Eight units scaled once at class load and applied to all four sides.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);

    /**
     * Random per instance and returned as the control's object id.
     */
    private final UUID _guid = UUID.randomUUID();
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final List<OnSelectedChanged> _selectedChanged = new ArrayList<>();
    /**
     * Assigned in the constructor only after the superclass constructor returns, so overridden
     * methods called during that constructor see it as null.
     */
    private final ComboBoxManager _manager;
    private OnAfterDataSourceLoaded _afterDataSourceLoaded;
    private OnControlValidation _onControlValidation;
    private OnVisibleChanged _visibleChanged;
    private OnEnabledChanged _enabledChanged;
    private Unit _minHeight;
    private Unit _minWidth;
    private int _textColor = Color.BLACK;
    /**
     * The parent's permission to enable, combined with the request recorded in the
     * ControlExtension.
     */
    private boolean _canBeEnabled = true;
    /**
     * Null means not locked; a non-null value makes setEnabled a no-op until setHardEnabled(null).
     * _hardVisible works the same way for setVisible.
     */
    private Boolean _hardEnabled;
    private Boolean _hardVisible;

    public ComboBox(Context context)
    {
        this(context, null);
    }

    public ComboBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _manager = new ComboBoxManager(this);
        // The combo opens a selection window, so its extension starts in dialog mode.
        _manager.getControlExtension().setDialogMode(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(Padding, Padding, Padding, Padding);
        setSingleLine(true);
        setTypeface(FontManager.getInstance().getFont(Typeface.BOLD));
        // Default background; setBackgroundStyle can replace it with a button look.
        setBackgroundDrawable(ComboStyleFactory.createComboStyle(context));
        setClickable(true);
        // An OnClickListener cannot throw checked exceptions, so failures from opening the window
        // go to ExceptionHandler.
        setOnClickListener(v -> {
            try
            {
                click();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        });
        // Applies the black default or the disabled color, depending on the enabled state the view
        // has so far.
        updateTextColor();
    }

    public ComboBoxManager getManager()
    {
        return _manager;
    }

    /**
     * Otwiera okno wyboru.
     */
    public void click() throws Exception
    {
        _manager.handleOpenCombo();
    }

    public void closeWindow()
    {
        _manager.closeWindow();
    }

    /**
     * Czyści wybór.
     */
    public void clear()
    {
        // Failures while clearing go to ExceptionHandler, so clear never throws.
        try
        {
            _manager.clearSelection();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    public Object getSelectedValue()
    {
        return _manager.getSelectedObject();
    }

    public String getSelectedValueString()
    {
        Object value = _manager.getSelectedObject();
        // Null when nothing is selected; otherwise the selected object's toString.
        return value == null ? null : value.toString();
    }

    public String getSelectedText()
    {
        return _manager.getSelectedText();
    }

    /**
     * Właściwość wiązana "SelectedValue".
     */
    public void setSelectedValue(Object value) throws Exception
    {
        _manager.setSelectedValue(value);
    }

    /**
     * Same as setSelectedValue: both forward to the manager and let its exceptions reach the
     * caller.
     */
    public void setSelectedObject(Object value) throws Exception
    {
        _manager.setSelectedValue(value);
    }

    public Object getSelectedObject()
    {
        return _manager.getSelectedObject();
    }

    public void setEnableClear(boolean enableClear)
    {
        _manager.setEnableClear(enableClear);
    }

    public void setBackgroundStyle(ComboBoxStyle style)
    {
        // The button background is sized from getHeight(), which is 0 before the first layout.
        if (style == ComboBoxStyle.Button)
            setBackgroundDrawable(BackgroundFactory.createBackgroundDrawable(getContext(), BackgroundStyle.Button, getHeight()));
        else
            setBackgroundDrawable(ComboStyleFactory.createComboStyle(getContext()));
    }

    public void addOnSelectedChanged(OnSelectedChanged onSelectedChanged)
    {
        // Null listeners are dropped here, so dispatch never has to check for them.
        if (onSelectedChanged != null)
            _selectedChanged.add(onSelectedChanged);
    }

    public void setOnAfterDataSourceLoaded(OnAfterDataSourceLoaded afterDataSourceLoaded)
    {
        _afterDataSourceLoaded = afterDataSourceLoaded;
    }

    public void setRequiredWithoutEnabled(boolean required)
    {
        _manager.getControlExtension().setRequiredWithoutEnabled(required);
    }

    public void setTypeface(int style)
    {
        // Maps the style to FontManager's font instead of the platform default typeface.
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

    @Override
    public void setTextColor(int color)
    {
        // The requested color is kept apart from the shown one, so a disabled control can show the
        // disabled color and get this one back when re-enabled.
        _textColor = color;
        updateTextColor();
    }

    public void updateTextColor()
    {
        super.setTextColor(isEnabled() ? _textColor : TextColorSettings.DisabledTextColor);
    }

    //region IComboBox

    @Override
    public void invokeAfterDataSourceLoaded() throws Exception
    {
        if (_afterDataSourceLoaded != null)
            _afterDataSourceLoaded.afterDataSourceLoaded();
    }

    @Override
    public void invokeSelectedChangedCollection() throws Exception
    {
        // Dispatches over a copy, so a listener may register new listeners during the call without
        // breaking the loop; the new ones run from the next change on.
        for (OnSelectedChanged listener : new ArrayList<>(_selectedChanged))
            listener.selectedChanged();
        // After the listeners, a bound control with validation on revalidates at once, which also
        // refreshes its background state.
        if (_manager.getControlExtension().isValidationEnabled() && !_manager.getBindingCollection().isEmpty())
            getValidationInfo();
    }

    @Override
    public PropertyValidation invokeControlValidation(String propertyName, Object value) throws Exception
    {
        // Returns null when no external validator is set.
        return _onControlValidation == null ? null : _onControlValidation.validateControlProperty(this, propertyName, value);
    }

    //endregion

    //region IBindingSupport

    @Override
    public void addBinding(Binding binding)
    {
        _manager.addBinding(binding);
    }

    @Override
    public void clearBindings()
    {
        _manager.clearBindingCollection();
    }

    @Override
    public List<Binding> getBindings()
    {
        return _manager.getBindingCollection();
    }

    @Override
    public PropertyChangeHandler getPropertyHandler()
    {
        return _propertyChangeHandler;
    }

    @Override
    public void onPropertyChange(String propertyName, Object value)
    {
        _propertyChangeHandler.firePropertyChange(propertyName, value);
    }

    //endregion

    //region Walidacja

    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception
    {
        // With validation off, an empty list is returned, but the drawable state is still
        // refreshed so the background follows the extension's current state.
        List<PropertyValidation> result = _manager.getControlExtension().isValidationEnabled()
                ? _manager.getValidationInfo() : new ArrayList<>();
        refreshDrawableState();
        return result;
    }

    @Override
    public void onError()
    {
        // Performing a click opens the selection window through the click listener, putting the
        // user where the value can be corrected.
        performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // The superclass constructor can ask for drawable state before _manager is assigned; that
        // case is treated as not validated.
        ValidationState state = _manager == null ? ValidationState.NotValidated : _manager.getControlExtension().getValidationState();
        // One extra slot is requested so the custom state fits when merged; a not-validated state
        // adds nothing.
        if (state == ValidationState.Valid)
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), StateValid);
        if (state == ValidationState.Invalid)
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), StateInvalid);
        return super.onCreateDrawableState(extraSpace);
    }

    //endregion

    //region IControlExtensionSupport

    @Override
    public ControlExtension getControlExtension()
    {
        return _manager.getControlExtension();
    }

    @Override
    public String getLabelText()
    {
        return _manager.getControlExtension().getLabelText();
    }

    @Override
    public void setLabelText(String labelText)
    {
        _manager.getControlExtension().setLabelText(labelText);
    }

    @Override
    public String getNotificationInfo()
    {
        return _manager.getControlExtension().getNotificationInfo();
    }

    @Override
    public void setNotificationInfo(String notificationInfo)
    {
        _manager.getControlExtension().setNotificationInfo(notificationInfo);
    }

    @Override
    public IControl getValidationView()
    {
        return _manager.getControlExtension().getValidationView();
    }

    @Override
    public void setValidationView(IControl validationView)
    {
        _manager.getControlExtension().setValidationView(validationView);
    }

    @Override
    public boolean isDialogMode()
    {
        return _manager.getControlExtension().isDialogMode();
    }

    @Override
    public void setDialogMode(boolean dialogMode)
    {
        _manager.getControlExtension().setDialogMode(dialogMode);
    }

    @Override
    public boolean isHideValidation()
    {
        return _manager.getControlExtension().isHideValidation();
    }

    @Override
    public void setHideValidation(boolean hideValidation)
    {
        _manager.getControlExtension().setHideValidation(hideValidation);
    }

    @Override
    public boolean isRequired()
    {
        return _manager.getControlExtension().isRequired();
    }

    @Override
    public void setRequired(boolean required)
    {
        _manager.getControlExtension().setRequired(required);
    }

    @Override
    public void setHardRequired(Boolean hardRequired)
    {
        _manager.setHardRequired(hardRequired);
    }

    @Override
    public void setEnableValidation(boolean enableValidation)
    {
        _manager.getControlExtension().setValidationEnabled(enableValidation);
    }

    @Override
    public void setOnControlValidation(OnControlValidation onControlValidation)
    {
        _onControlValidation = onControlValidation;
    }

    //endregion

    //region IControl

    @Override
    public UUID getObjectId()
    {
        return _guid;
    }

    @Override
    public Object getValue()
    {
        return _manager.getSelectedObject();
    }

    /**
     * Wartość kontrolki to wybrana wartość listy.
     */
    @Override
    public void setValue(Object value)
    {
        // Unlike setSelectedValue, failures go to ExceptionHandler instead of propagating, because
        // this override declares no checked exception.
        try
        {
            _manager.setSelectedValue(value);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    @Override
    public IControl getControlParent()
    {
        ViewParent parent = getParent();
        // Null when the parent view is not an IControl.
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlHeight()
    {
        // Measured pixels converted to density-independent units, so the value means something
        // only after a measure pass; getControlWidth works the same way.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public Unit getControlWidth()
    {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    @Override
    public Unit getMinHeightAsUnit()
    {
        return _minHeight;
    }

    @Override
    public Unit getMinWidthAsUnit()
    {
        return _minWidth;
    }

    @Override
    public void setMinHeight(Unit minHeight)
    {
        _minHeight = minHeight;
        // The unit length is scaled to pixels for the view; minHeight must not be null, since its
        // length is read immediately. setMinWidth follows the same rule.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(minWidth.getLength()));
    }

    /**
     * Żądanie jest zapamiętywane w ControlExtension; widok je przyjmuje, gdy rodzic pozwala
     * (setCanBeEnabled) i nie jest zablokowane (setHardEnabled).
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // Can run during the superclass constructor, before _manager exists; then only the view's
        // own state is set and no request is recorded.
        if (_manager == null)
        {
            super.setEnabled(enabled);
            return;
        }
        // While locked by setHardEnabled the call is dropped entirely, so not even the request is
        // recorded.
        if (_hardEnabled == null)
        {
            _manager.getControlExtension().setEnabled(enabled);
            // Example: after setCanBeEnabled(false), setEnabled(true) records true in the
            // extension but leaves the view disabled; a later setCanBeEnabled(true) reads that
            // true and enables it.
            if (_canBeEnabled)
                enable(enabled);
        }
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        // The effective state is the parent's permission AND the last recorded request.
        enable(canBeEnabled && _manager.getControlExtension().getEnabled());
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        // The lock is lifted first so setEnabled is not ignored, then the value is applied, then
        // the lock is set; passing null only unlocks and keeps the current state.
        _hardEnabled = null;
        if (hardEnabled != null)
            setEnabled(hardEnabled);
        _hardEnabled = hardEnabled;
    }

    private void enable(boolean enabled)
    {
        // Sets the view state first, then the text color (which reads isEnabled), then notifies
        // the listener.
        super.setEnabled(enabled);
        updateTextColor();
        if (_enabledChanged != null)
            _enabledChanged.enabledChanged(enabled);
    }

    @Override
    public boolean isVisible()
    {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Locked visibility ignores the call, including the extension update and the listener.
        if (_hardVisible != null)
            return;
        // Hidden means GONE, so the control takes no space in its layout.
        setVisibility(visible ? View.VISIBLE : View.GONE);
        _manager.getControlExtension().setVisible(visible);
        if (_visibleChanged != null)
            _visibleChanged.visibleChanged(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        // Same unlock, apply and relock order as setHardEnabled.
        _hardVisible = null;
        if (hardVisible != null)
            setVisible(hardVisible);
        _hardVisible = hardVisible;
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged)
    {
        _enabledChanged = onEnabledChanged;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged)
    {
        _visibleChanged = onVisibleChanged;
    }

    //endregion
}
