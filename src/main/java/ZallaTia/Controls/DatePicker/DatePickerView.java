/*
 * A text field that shows a date and edits it through a calendar window, and takes part in binding
 * and validation through a ControlExtension. A tap calls show(), which puts a DatePickerControl
 * into a Dialog. OK goes through dateSelected, which merges the picked day with the old time of
 * day or zeroes it, and then through changeDate, which updates the text, fires "Date", notifies
 * OnSelectedChanged and validates again. Validation results are kept in the extension and drawn as
 * extra drawable states. Enabled, visible and required each have a hard override that blocks the
 * ordinary setter while it is set.
 */
package ZallaTia.Controls.DatePicker;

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
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.ComboBox.ComboStyleFactory;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Pole daty: pokazuje datę, a dotknięcie otwiera kalendarz (z ograniczeniem do setMinDate /
 * setMaxDate i, gdy wolno, przyciskiem czyszczenia). Wybrana data trafia do powiązań przez
 * właściwość "Date" i do OnSelectedChanged; przy setShouldZeroTime(true) ma zerową godzinę,
 * inaczej zachowuje godzinę poprzedniej wartości.
 */
public class DatePickerView extends AppCompatTextView implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport
{
    private static final String OkText = "OK";
    private static final String CancelText = "Anuluj";
    private static final String ClearText = "Wyczyść";
    private static final String RequiredMessage = "Pole jest wymagane.";
    /**
     * Extra drawable states that onCreateDrawableState adds, so the background can be drawn
     * differently for valid and invalid input.
     */
    private static final int[] StateInvalid = { R.attr.state_invalid };
    private static final int[] StateValid = { R.attr.state_valid };
    /**
     * Computed once and shared by all instances.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);

    private final UUID _guid = UUID.randomUUID();
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final List<Binding> _bindings = new ArrayList<>();
    private final ControlExtension _controlExtension;
    /**
     * Null means no date. It is shown as empty text and fails a forced requirement.
     */
    private Date _date;
    private Date _minDate;
    private Date _maxDate;
    private boolean _shouldZeroTime = false;
    private boolean _enableClear = false;
    private Dialog _dialog;
    private OnSelectedChanged _onSelectedChanged;
    private DatePickerControl.OnDateChangedListener _customOnDateChangedListener;
    private OnControlValidation _onControlValidation;
    private OnVisibleChanged _visibleChanged;
    private OnEnabledChanged _enabledChanged;
    private Unit _minHeight;
    private Unit _minWidth;
    /**
     * Held only for IControl and kept apart from _date, so setValue does not change the shown
     * date.
     */
    private Object _value;
    private boolean _canBeEnabled = true;
    /**
     * For this field and the two below, null means no override.
     */
    private Boolean _hardEnabled;
    private Boolean _hardVisible;
    private Boolean _hardRequired;

    public DatePickerView(Context context)
    {
        super(context);
        _controlExtension = new ControlExtension(context, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(Padding, Padding, Padding, Padding);
        setSingleLine(true);
        setTypeface(FontManager.getInstance().getFont(Typeface.BOLD));
        setBackgroundDrawable(ComboStyleFactory.createComboStyle(context));
        setClickable(true);
        // show() ignores the tap while the control is disabled or its window is open.
        setOnClickListener(v -> show());
        // Shows empty text, because _date is still null at this point.
        updateText();
    }

    //region Data

    public Date getDate()
    {
        return _date;
    }

    /**
     * Właściwość wiązana "Date".
     */
    public void setDate(Date date)
    {
        // Only the text changes. No "Date" change is fired, OnSelectedChanged is not called and
        // nothing is validated; changeDate adds those steps.
        _date = date;
        updateText();
    }

    public void setMinDate(Date minDate)
    {
        _minDate = minDate;
    }

    public void setMaxDate(Date maxDate)
    {
        _maxDate = maxDate;
    }

    public void setShouldZeroTime(boolean shouldZeroTime)
    {
        _shouldZeroTime = shouldZeroTime;
    }

    public void setEnableClear(boolean enableClear)
    {
        _enableClear = enableClear;
    }

    public void setOnSelectedChanged(OnSelectedChanged onSelectedChanged)
    {
        _onSelectedChanged = onSelectedChanged;
    }

    public void setCustomOnDateChangedListener(DatePickerControl.OnDateChangedListener listener)
    {
        _customOnDateChangedListener = listener;
    }

    protected String formatDate(Date date)
    {
        // A four-digit year, two-digit month and two-digit day, separated by hyphens, in the
        // default locale. Subclasses may override this to change the shown text.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    protected void updateText()
    {
        setText(_date == null ? "" : formatDate(_date));
    }

    /**
     * Otwiera kalendarz (kontrolka nieaktywna go nie otwiera).
     */
    public void show()
    {
        if (!isEnabled() || (_dialog != null && _dialog.isShowing()))
            return;
        final DatePickerControl picker = new DatePickerControl(getContext());
        Calendar calendar = Calendar.getInstance();
        // Without a date the calendar opens on the current day.
        if (_date != null)
            calendar.setTime(_date);
        // Calendar.MONTH is zero-based, like the month argument of updateDate, so no conversion is
        // needed.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (_minDate != null)
            picker.setMinDate(zeroTime(_minDate).getTime());
        if (_maxDate != null)
            picker.setMaxDate(_maxDate.getTime());
        Dialog.Builder builder = new Dialog.Builder(getContext());
        builder.setTitle(getLabelText());
        builder.setContentView(picker);
        builder.setActionButtonText(OkText);
        builder.setActionButtonListener(view -> {
            dateSelected(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            return true;
        });
        // With clearing allowed, the second button becomes a clear button that sets the date to
        // null through changeDate, notifying the bindings. Otherwise it leaves the date unchanged.
        builder.setCancelButtonText(_enableClear ? ClearText : CancelText);
        builder.setCancelButtonListener(view -> {
            if (_enableClear)
                changeDate(null);
            return true;
        });
        _dialog = builder.create();
        _dialog.show();
    }

    /**
     * Data wybrana w kalendarzu (miesiąc od 0).
     */
    protected void dateSelected(DatePickerControl picker, int year, int month, int day) throws Exception
    {
        Calendar calendar = Calendar.getInstance();
        // The old time of day is kept unless it must be zeroed. With no old date the calendar
        // starts at now, so the current time is kept. Example: old value at 14:30, another day
        // picked, and the new date is also at 14:30.
        if (_date != null && !_shouldZeroTime)
            calendar.setTime(_date);
        // This set call changes only year, month and day, and leaves hour, minute, second and
        // millisecond as they were.
        calendar.set(year, month, day);
        Date date = _shouldZeroTime ? zeroTime(calendar.getTime()) : calendar.getTime();
        changeDate(date);
        // Called after the date has been applied, with the raw zero-based month.
        if (_customOnDateChangedListener != null)
            _customOnDateChangedListener.onDateChanged(picker, year, month, day);
    }

    protected void changeDate(Date date) throws Exception
    {
        setDate(date);
        onPropertyChange("Date", date);
        if (_onSelectedChanged != null)
            _onSelectedChanged.selectedChanged();
        // Validates after every change, so the valid or invalid drawable state follows the new
        // value.
        getValidationInfo();
    }

    private static Date zeroTime(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    //endregion

    //region Powiązania i walidacja

    @Override
    public void addBinding(Binding binding)
    {
        if (binding != null)
            _bindings.add(binding);
    }

    @Override
    public void clearBindings()
    {
        for (Binding binding : _bindings)
            binding.clearBinding();
        _bindings.clear();
    }

    @Override
    public List<Binding> getBindings()
    {
        return _bindings;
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

    /**
     * Reguły powiązań; przy wymuszonej wymagalności - tylko czy data jest ustawiona; do tego
     * walidacja wartości zgłoszona przez OnControlValidation.
     */
    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception
    {
        List<PropertyValidation> result = new ArrayList<>();
        // With validation disabled the result is empty, and neither the extension nor the drawable
        // state is touched.
        if (!_controlExtension.isValidationEnabled())
            return result;
        // A forced requirement replaces the binding rules, and only the presence of a date is
        // checked.
        if (_hardRequired != null && _hardRequired)
        {
            PropertyValidation required = new PropertyValidation();
            required.setPropertyName(getLabelText());
            if (_date == null)
            {
                ValidationInfo info = new ValidationInfo();
                info.setValidationType(ValidationType.Error);
                info.setMessage(RequiredMessage);
                required.getValidationInfoCollection().add(info);
            }
            result.add(required);
        }
        else
            for (Binding binding : _bindings)
                if (binding.getValidatedObject() != null)
                {
                    PropertyValidation validation = binding.getValidation();
                    if (validation != null)
                        result.add(validation);
                }
        if (_onControlValidation != null)
        {
            PropertyValidation control = _onControlValidation.validateControlProperty(this, "Date", _date);
            if (control != null)
                result.add(control);
        }
        _controlExtension.setValidationInfoCollection(result);
        // Makes onCreateDrawableState run again with the new validation state.
        refreshDrawableState();
        return result;
    }

    @Override
    public void onError()
    {
        // On a validation error the calendar is reopened so that a date can be picked.
        show();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Guards against being called before the constructor has assigned _controlExtension.
        ValidationState state = _controlExtension == null ? ValidationState.NotValidated : _controlExtension.getValidationState();
        // One more slot is requested for the custom state merged in.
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
        return _controlExtension;
    }

    @Override
    public String getLabelText()
    {
        return _controlExtension.getLabelText();
    }

    @Override
    public void setLabelText(String labelText)
    {
        _controlExtension.setLabelText(labelText);
    }

    @Override
    public String getNotificationInfo()
    {
        return _controlExtension.getNotificationInfo();
    }

    @Override
    public void setNotificationInfo(String notificationInfo)
    {
        _controlExtension.setNotificationInfo(notificationInfo);
    }

    @Override
    public IControl getValidationView()
    {
        return _controlExtension.getValidationView();
    }

    @Override
    public void setValidationView(IControl validationView)
    {
        _controlExtension.setValidationView(validationView);
    }

    @Override
    public boolean isDialogMode()
    {
        return _controlExtension.isDialogMode();
    }

    @Override
    public void setDialogMode(boolean dialogMode)
    {
        _controlExtension.setDialogMode(dialogMode);
    }

    @Override
    public boolean isHideValidation()
    {
        return _controlExtension.isHideValidation();
    }

    @Override
    public void setHideValidation(boolean hideValidation)
    {
        _controlExtension.setHideValidation(hideValidation);
    }

    @Override
    public boolean isRequired()
    {
        return _controlExtension.isRequired();
    }

    @Override
    public void setRequired(boolean required)
    {
        // While a hard requirement is set, ordinary calls are ignored.
        if (_hardRequired == null)
            _controlExtension.setRequired(required);
    }

    @Override
    public void setHardRequired(Boolean hardRequired)
    {
        // The override is cleared first so that the inner setRequired call is not blocked, then
        // stored. Example: setHardRequired(true) makes the field required and locks it, so a later
        // setRequired(false) is ignored. setHardRequired(null) removes the lock but keeps the
        // current value.
        _hardRequired = null;
        if (hardRequired != null)
            setRequired(hardRequired);
        _hardRequired = hardRequired;
    }

    @Override
    public void setEnableValidation(boolean enableValidation)
    {
        _controlExtension.setValidationEnabled(enableValidation);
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
        return _value;
    }

    @Override
    public void setValue(Object value)
    {
        _value = value;
    }

    @Override
    public IControl getControlParent()
    {
        ViewParent parent = getParent();
        // Only a parent that is itself an IControl is returned.
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlHeight()
    {
        // The measured size is in pixels and is converted to dip here. It is zero before the first
        // measure pass.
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
        // minHeight must not be null, because its length is read at once. The same holds for
        // setMinWidth.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(minWidth.getLength()));
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (_controlExtension == null)
        {
            super.setEnabled(enabled);
            return;
        }
        // Under a hard override ordinary calls are ignored. The extension still records the
        // requested state when _canBeEnabled keeps the view disabled, so setCanBeEnabled(true) can
        // restore it later.
        if (_hardEnabled == null)
        {
            _controlExtension.setEnabled(enabled);
            if (_canBeEnabled)
                enable(enabled);
        }
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        // The effective state is canBeEnabled AND the last requested state.
        enable(canBeEnabled && _controlExtension.getEnabled());
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        // Same order as in setHardRequired: clear, apply through the ordinary setter, then lock.
        _hardEnabled = null;
        if (hardEnabled != null)
            setEnabled(hardEnabled);
        _hardEnabled = hardEnabled;
    }

    private void enable(boolean enabled)
    {
        super.setEnabled(enabled);
        // The text colour follows the enabled state, black or the shared disabled colour.
        setTextColor(enabled ? Color.BLACK : TextColorSettings.DisabledTextColor);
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
        if (_hardVisible != null)
            return;
        // GONE removes the field from the layout instead of only hiding it.
        setVisibility(visible ? View.VISIBLE : View.GONE);
        _controlExtension.setVisible(visible);
        if (_visibleChanged != null)
            _visibleChanged.visibleChanged(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        // Same order as in setHardEnabled: clear, apply, then lock.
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
