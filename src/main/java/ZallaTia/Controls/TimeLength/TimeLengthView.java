/*
 * Shows a duration, held in _length as a total number of minutes or null, as a button labelled
 * hours:minutes next to a clear icon. The duration is edited in a dialog holding a
 * TimeLengthControl. The first tap on the button builds that dialog, and later taps reuse it with
 * the pickers reset to the current length. The set action turns the picked hours and minutes back
 * into minutes and passes them to setLength, which refreshes the label, toggles the clear icon and
 * raises a Length property change for bindings; the clear icon passes null instead. Validation
 * combines either a hard-required check or the bindings' own validations with an optional
 * OnControlValidation callback. Most IControl settings are delegated to a ControlExtension.
 */
package ZallaTia.Controls.TimeLength;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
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
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ButtonStyleFactory;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TimeLengthView extends Panel implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport
{
	/**
	 * User-facing texts are resolved through the Dictionary once, when the class loads; each is
	 * looked up by a fixed identifier and given a default text.
	 */
	protected static final String ControlValidationName = Dictionary.getInstance().translate(
			"063ce1db-a1dc-40bf-b234-37a1bcced05e", "Wartość",
			ContextType.UserMessage);
	protected static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate("324e9ceb-5d57-4091-95b2-c8852221e24c", "Pole jest wymagane.", ContextType.UserMessage);

	/**
	 * Set when the selection dialog is shown and cleared by the set and cancel listeners, so
	 * repeated taps on the button cannot show the dialog again while it is open.
	 */
	private boolean _shownDialog = false;
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
	private final List<Binding> _bindings = new ArrayList<Binding>();

	private static final String TimeHint = Dictionary.getInstance().translate(
			"cfff9cf9-a26b-44c2-8bfa-db9e22b237e1", "Czas",
			ContextType.UserMessage);

	/**
	 * Button minimum width and height, dialog padding and the clear icon's left padding, all in
	 * pixels scaled once from base lengths.
	 */
	private static final int MinWidth = DisplayMeasure.getInstance().scalePixelLength(55);
	private static final int Height = DisplayMeasure.getInstance().scalePixelLength(37);
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(3);
	private static final int ClearButtonLeftPadding = DisplayMeasure.getInstance().scalePixelLength(2);

	private static final String SetButtonText = Dictionary
			.getInstance()
			.translate("94abe865-2eb4-4bd4-94d3-1b2d3aa5ffd0", "Ustaw",
					ContextType.UserMessage);
	private static final String CancelButtonText = Dictionary
			.getInstance()
			.translate("a6c49c93-b12d-4b3d-a042-40898c50c33d", "Anuluj",
					ContextType.UserMessage);
	private static final String SelectTimeTitle = Dictionary
			.getInstance()
			.translate("ba82563e-ca25-4a28-be9d-c9adf19edae0",
					"Ustaw długość czasu", ContextType.UserMessage);

	private Button _button;
	private ImageView _clearButton;

	private Dialog _dialog;
	private TimeLengthControl _timePicker;

	private Calendar _date = null;
	/**
	 * Total minutes, or null when no duration is chosen. Null produces the required error, an
	 * empty button label and a disabled clear icon.
	 */
	private Integer _length;
	private OnControlValidation _onControlValidation;

	/**
	 * Minute part of the length; for example, 135 gives 15. A null length gives 0, so the dialog
	 * opens at 0:00.
	 */
	protected int getMinutes()
	{
		int result;
		if (_length == null)
		{
			result = 0;
		} 
		else
		{
			result = _length % 60;
		}
		return result;
	}

	/**
	 * Whole hours of the length, not wrapped at a day; for example, 135 gives 2 and 1500 gives 25.
	 */
	protected int getHours()
	{
		int result;
		if (_length == null)
		{
			result = 0;
		}
		else
		{
			result = _length / 60;
		}
		return result;
	}

	@Override
	public void addBinding(Binding binding)
	{
		_bindings.add(binding);
	}

	@Override
	public void clearBindings()
	{
		// Each binding is told to clear itself before the list is emptied, so no binding stays
		// attached after this call.
		for (Binding binding : _bindings)
		{
			binding.clearBinding();
		}
		_bindings.clear();
	}

	/**
	 * A weight of 1.0 lets the button take the row's spare width beside the clear icon, and the
	 * scaled minimum width and height set its smallest size.
	 */
	private void createButton(Context context)
	{
		_button = new Button(context);
		_button.setButtonStyle(ButtonStyle.GreyMini);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		_button.setLayoutParams(layoutParams);
		_button.setHint(TimeHint);
		_button.setMinWidth(MinWidth);
		_button.setHeight(Height);
	}

	/**
	 * The icon starts disabled because no length is set yet; updateClearButton enables it once
	 * setLength receives a non-null value. The state drawable switches between the active and
	 * inactive images.
	 */
	private void createClearButton(Context context)
	{
		_clearButton = new ImageView(context);
		_clearButton.setPadding(ClearButtonLeftPadding, 0, 0, 0);

		_clearButton.setEnabled(false);
		Drawable imageDrawable = ButtonStyleFactory.createStateDrawable(context, R.drawable.del_act, R.drawable.del_unact_silver);
		_clearButton.setImageDrawable(imageDrawable);
	}

	/**
	 * Metoda tworzy kontrolkę dialogu do wyboru długości czasu
	 * 
	 * @return kontrolka dialogu
	 */
	protected Dialog createDialog(int hours, int minutes) throws Exception
	{
		Context context = getContext();

		Dialog.Builder builder = new Dialog.Builder(context);
		// The picker is kept in a field so the set listener can read its values, and so later taps
		// can reset it without rebuilding the dialog.
		_timePicker = createTimeLengthPicker(context, hours, minutes);
		builder.setContentView(_timePicker);
		builder.setActionButtonText(SetButtonText);
		builder.setActionButtonStyle(ButtonStyle.Blue);
		builder.setActionButtonListener(_timeSetListener);

		builder.setCancelButtonText(CancelButtonText);
		builder.setCancelButtonStyle(ButtonStyle.Grey);
		builder.setCancelButtonListener(_cancelListener);

		builder.setTitle(SelectTimeTitle);

		Dialog result = builder.create();
		result.getContentLayout().setGravity(Gravity.CENTER);

		return result;
	}

	/**
	 * The explicit setHours and setMinutes calls replace the current-time values that the
	 * TimeLengthControl constructor applies.
	 */
	private TimeLengthControl createTimeLengthPicker(Context context,
			int hours, int minutes)
	{
		TimeLengthControl result = new TimeLengthControl(context);
		result.setHours(hours);
		result.setMinutes(minutes);
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setPadding(Padding, Padding, Padding, Padding);

		return result;
	}

	/**
	 * Implementuje metodę z interfejsu IBindingSupport.
	 * 
	 * Metoda zwraca listę bindowań.
	 * 
	 * @return Lista bindowań.
	 */
	@Override
	public PropertyChangeHandler getPropertyHandler() {
		return _propertyChangeHandler;
	}

	@Override
	public List<Binding> getBindings()
	{
		return _bindings;
	}

	private final ControlExtension _controlExtension;

	@Override
	public ControlExtension getControlExtension()
	{
		return _controlExtension;
	}

	@Override
	public Unit getControlHeight()
	{
		// Measured size in pixels converted to dip units; the result is 0 until the view has been
		// measured.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent()
	{
		// Returns null when the parent view is not an IControl.
		IControl result = null;
		final ViewParent parent = this.getParent();
		if (parent instanceof IControl)
		{
			result = (IControl) parent;
		}
		return result;
	}

	/**
	 * The external callback runs only when one is set and a length exists, so a null length yields
	 * null here. The value passed is the length in minutes.
	 */
	protected PropertyValidation getControlPropertyValidation() throws Exception
	{
		PropertyValidation result = null;

		Integer propertyValue = getLength();

		if (_onControlValidation != null && propertyValue != null)
		{
			result = _onControlValidation.validateControlProperty(this, "Date", propertyValue);
		}

		return result;
	}

	/**
	 * Adds an error entry when the length is null; otherwise it adds a blank ValidationInfo, so
	 * the returned collection always holds at least one entry.
	 */
	private PropertyValidation getControlValidationInfo()
	{
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(ControlValidationName);
		List<ValidationInfo> validationInfoList = result
				.getValidationInfoCollection();

		Integer propertyValue = getLength();
		if (propertyValue == null)
		{
			ValidationInfo info = new ValidationInfo();
			info.setValidationType(ValidationType.Error);
			info.setMessage(ControlRequirementErrorMessage);
			validationInfoList.add(info);
		}

		if (result.getValidationInfoCollection().size() == 0)
		{
			ValidationInfo info = new ValidationInfo();
			validationInfoList.add(info);
		}

		return result;
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
	}

	public Integer getLength()
	{
		return _length;
	}

	/**
	 * Metoda zwraca wartość Date
	 */
	public Calendar getDisplayDate()
	{
		return _date;
	}

	/**
	 * Metoda zwraca ID kontrolki.
	 * 
	 * @return ID kontrolki.
	 */
	@Override
	public UUID getObjectId()
	{
		return _guid;
	}

	private final UUID _guid = UUID.randomUUID();
	private IControl.OnVisibleChanged _visibleChanged = null;

	private Unit _minHeight = null;
	private Unit _minWidth = null;

	/**
	 * @return the minHeight- wysokość kontrolki
	 */
	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	/**
	 * @return the minWidth- szerokość kontrolki
	 */
	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	/**
	 * Metoda zwraca informacje o notyfikacji.
	 * 
	 * @return Tekst notyfikacji.
	 */
	@Override
	public String getNotificationInfo()
	{
		return _controlExtension.getNotificationInfo();
	}

	public Date getTime()
	{
		Date result = null;

		if (_date != null)
			result = _date.getTime();

		return result;
	}

	/**
	 * Metoda zwraca tekst etykiety.
	 */
	@Override
	public String getLabelText()
	{
		return _controlExtension.getLabelText();
	}

	/**
	 * When hard-required is true, only the built-in required check counts. Otherwise each binding
	 * with a validated object contributes its validation, and the callback result is appended in
	 * either case. Because _bindings is never null, one of the first two branches always runs, so
	 * the extension's collection is replaced on every call, even with an empty list.
	 */
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception
	{
		List<PropertyValidation> propertyValidationCollection = new ArrayList<PropertyValidation>();

		boolean updateValidation = false;

		if (_hardRequired != null && _hardRequired)
		{
			PropertyValidation validation = getControlValidationInfo();
			if (validation != null)
			{
				propertyValidationCollection.add(validation);
			}

			updateValidation = true;

		}
		else if (_bindings != null)
		{
			for (Binding binding : _bindings)
			{
				if (binding.getValidatedObject() != null)
				{
					PropertyValidation bindingValidation = binding.getValidation();
					if (bindingValidation != null)
					{
						propertyValidationCollection.add(bindingValidation);
					}
				}
			}
			updateValidation = true;
		}

		PropertyValidation controlValidation = getControlPropertyValidation();
		if (controlValidation != null)
		{
			propertyValidationCollection.add(controlValidation);
			updateValidation = true;
		}

		if (updateValidation)
		{
			_controlExtension
					.setValidationInfoCollection(propertyValidationCollection);
		}

		return propertyValidationCollection;
	}

	@Override
	public IControl getValidationView()
	{
		return _controlExtension.getValidationView();
	}

	/**
	 * An arbitrary object stored by setValue; it is separate from the length and is not shown.
	 */
	@Override
	public Object getValue()
	{
		return _value;
	}

	private Object _value = null;

	/**
	 * Metoda inicjalizuje kontrolkę.
	 * 
	 * @param context
	 *            Kontekst aplikacji Android
	 */
	private void initialize(Context context)
	{
		// The buttons must exist before they are added, made the validation view and given
		// listeners. Making the main button the validation view means errors are shown against it.
		setGravity(Gravity.CENTER_VERTICAL);
		initializeButtons(context);

		this.addView(_button);
		this.addView(_clearButton);

		_controlExtension.setValidationView(_button);
		_button.setOnClickListener(_timeSelectListener);
		_clearButton.setOnClickListener(_clearClickListener);

		setDialogMode(true);
	}

	private void initializeButtons(Context context)
	{
		createButton(context);
		createClearButton(context);
	}

	/**
	 * Metoda zwraca informację, czy w kontrolce jest ustalony tryb dialogu.
	 * 
	 * @return Informacja, czy w kontrolce jest ustalony tryb dialogu.
	 */
	@Override
	public boolean isDialogMode()
	{
		return _controlExtension.isDialogMode();
	}

	/**
	 * Metoda określa, czy kontrolka ma ukryć informację o błędzie.
	 * 
	 * @return Informacja o ukryciu informacji o błędzie.
	 */
	@Override
	public boolean isHideValidation()
	{
		return _controlExtension.isHideValidation();
	}

	/**
	 * Metoda określa, czy kontrolka jest wymagana.
	 * 
	 * @return Informacja, czy kontrolka jest wymagana.
	 */
	@Override
	public boolean isRequired()
	{
		return _controlExtension.isRequired();
	}

	/**
	 * Metoda zwraca informację, czy kontrolka jest widoczna.
	 * 
	 * @return Informacja, czy kontrolka jest widoczna.
	 */
	@Override
	public boolean isVisible()
	{
		return this.getVisibility() == View.VISIBLE;
	}

	/**
	 * Null means unlocked. After setHardRequired stores a value, setRequired stops forwarding to
	 * the extension, and a value of true makes getValidationInfo use the built-in required check.
	 */
	protected Boolean _hardRequired = null;

	/**
	 * Performs a click on this panel itself, not on the inner button that opens the dialog.
	 */
	@Override
	public void onError()
	{
		performClick();
	}

	/**
	 * Validation runs again on every focus change so the extension has fresh results; the error is
	 * then shown while focused and hidden on focus loss. Exceptions go to ExceptionHandler instead
	 * of leaving the framework callback.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		try
		{
			getValidationInfo();
			if (!gainFocus)
			{
				_controlExtension.hideError();
			}
			else
			{
				_controlExtension.showError();
			}
		} 
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	@Override
	public void onPropertyChange(String propertyName, Object value)
	{
		if (_propertyChangeHandler != null)
			_propertyChangeHandler.firePropertyChange(propertyName, value);
	}

	/**
	 * Takes total minutes or null. The label and clear icon are updated first, and only then does
	 * the Length property change go out, so listeners see a consistent control.
	 */
	public void setLength(Integer date)
	{
		this._length = date;

		updateDisplay();
		updateClearButton();

		onPropertyChange("Length", _length);
	}

	@Override
	public void setDialogMode(boolean dialogMode)
	{
		_controlExtension.setDialogMode(dialogMode);
	}

	/**
	 * Metoda ustawia liczbę znaków dla kontrolki.
	 * 
	 * @param emsCount
	 *            Liczba znaków dla kontrolki.
	 */
	public void setEms(int emsCount)
	{
		_button.setEms(emsCount);
	}

	public void setEnableClear(boolean enableClear)
	{
		_clearButton.setVisible(enableClear);
	}

	private IControl.OnEnabledChanged _enabledChanged = null;

	/**
	 * The child views follow this panel's state before the enabled-changed handler runs; any
	 * exception from the handler goes to ExceptionHandler.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		_button.setEnabled(enabled);
		_clearButton.setEnabled(enabled);
		try
		{
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(enabled);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	@Override
	public void setEnableValidation(boolean enable)
	{
		_controlExtension.setValidationEnabled(enable);
	}

	/**
	 * setRequired forwards only while _hardRequired is still null, so the lock is cleared first
	 * and set after it. After that, later setRequired calls no longer change the extension.
	 */
	@Override
	public void setHardRequired(Boolean hardRequired)
	{
		_hardRequired = null;
		this.setRequired(hardRequired);
		_hardRequired = hardRequired;
	}

	@Override
	public void setHideValidation(boolean hide)
	{
		_controlExtension.setHideValidation(hide);
	}
	
	@Override
	public void setLabelText(String text)
	{
		_controlExtension.setLabelText(text);
	}

	/**
	 * The Unit is kept for getMinHeightAsUnit, and its length scaled to pixels becomes the view's
	 * minimum height.
	 */
	@Override
	public void setMinHeight(Unit minHeight)
	{
		this._minHeight = minHeight;
		this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(this._minHeight.getLength()));
	}

	/**
	 * @param minWidth
	 *            the minWidth to set
	 */
	@Override
	public void setMinWidth(Unit minWidth)
	{
		this._minWidth = minWidth;
		this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(this._minWidth.getLength()));
	}

	/**
	 * Metoda ustawia informację o notyfikacji.
	 * 
	 * @param info
	 *            Informacja o notyfikacji.
	 */
	@Override
	public void setNotificationInfo(String info)
	{
		_controlExtension.setNotificationInfo(info);
	}

	/**
	 * Metoda umożliwia dodanie metody, która ma być wykonana, gdy zachodzi
	 * potrzeba walidacji kontrolki.
	 */
	@Override
	public void setOnControlValidation(OnControlValidation info)
	{
		_onControlValidation = info;
	}

	/**
	 * Metoda umożliwia dodanie metody, która ma być wykonana, gdy stan
	 * kontrolki zostanie zmieniony.
	 * 
	 * @param enabledChanged
	 *            Metoda obsługi zdarzenia.
	 */
	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged)
	{
		_enabledChanged = enabledChanged;
	}

	/**
	 * Metoda umożliwia dodanie metody, która ma być wykonana, gdy element
	 * kontrolki zostanie zmieniony.
	 * 
	 * @param selectedChanged
	 *            Metoda obsługi zdarzenia.
	 */
	public void setOnSelectedChanged(OnSelectedChanged selectedChanged)
	{
		_selectedChanged = selectedChanged;
	}

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged)
	{
		_visibleChanged = visibleChanged;
	}

	/**
	 * Has no effect once setHardRequired has stored a non-null value.
	 */
	@Override
	public void setRequired(boolean required)
	{
		if (_hardRequired == null)
		{
			_controlExtension.setRequired(required);
		}
	}

	@Override
	public void setValidationView(IControl view)
	{
		_controlExtension.setValidationView(view);
	}

	@Override
	public void setValue(Object value)
	{
		_value = value;
	}

	/**
	 * Hiding uses GONE, so the control also gives up its layout space; the visible-changed handler
	 * runs after the change.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		try
		{
			if (visible)
			{
				setVisibility(View.VISIBLE);
			} 
			else
			{
				setVisibility(View.GONE);
			}
			if (_visibleChanged != null)
			{
				_visibleChanged.visibleChanged(visible);
			}
		} 
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * The clear icon is usable only while a length is set.
	 */
	private void updateClearButton()
	{
		Integer time = getLength();
		boolean isTimeSelected = time != null;
		_clearButton.setEnabled(isTimeSelected);
	}

	/**
	 * Formats the length as hours:MM; for example, 135 becomes 2:15 and 1500 becomes 25:00. A null
	 * length sets null text on the button.
	 */
	private void updateDisplay()
	{
		String time = null;

		if (_length != null)
		{
			int hours = _length / 60;
			int minutes = _length % 60;
			String minutesStr = String.format("%02d", minutes);
			time = hours + ":" + minutesStr;
		}
		_button.setText(time);
	}

	/**
	 * The extension must exist before initialize, which registers the button as its validation
	 * view.
	 */
	public TimeLengthView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		_controlExtension = new ControlExtension(context, this);
		initialize(context);
	}

	public TimeLengthView(Context context)
	{
		super(context);

		_controlExtension = new ControlExtension(context, this);
		initialize(context);
	}

	/**
	 * Converts the picked values back to minutes, for example 2 h 15 min gives 2 * 60 + 15 = 135.
	 * The value is stored through setLength and then the selected-changed handler is fired.
	 */
	private final ZallaTia.Controls.Dialog.OnClickListener _timeSetListener = new ZallaTia.Controls.Dialog.OnClickListener()
	{
		@Override
		public boolean onClick(View v)
		{
			try
			{
				_shownDialog = false;
				int hours = _timePicker.getHours();
				int minutes = _timePicker.getMinutes();
				Integer oldTime = hours * 60 + minutes;
				TimeLengthView.this.setLength(oldTime);

				if (null != _selectedChanged)
					_selectedChanged.selectedChanged();
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
			return true;
		}
	};

	private OnSelectedChanged _selectedChanged = null;

	/**
	 * Closes the dialog without touching the length, and clears the flag so the next tap can show
	 * the dialog again.
	 */
	private final ZallaTia.Controls.Dialog.OnClickListener _cancelListener = new ZallaTia.Controls.Dialog.OnClickListener()
	{
		@Override
		public boolean onClick(View v)
		{
			_dialog.dismiss();
			_shownDialog = false;
			return true;
		}
	};

	/**
	 * The first tap builds the dialog from the current length. Later taps reuse it and reset the
	 * pickers, which discards values left from a cancelled edit.
	 */
	private final android.view.View.OnClickListener _timeSelectListener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				if (!_shownDialog)
				{
					int hours = getHours();
					int minutes = getMinutes();

					if (_dialog == null)
					{
						_dialog = TimeLengthView.this.createDialog(hours,
								minutes);
					}
					else
					{
						_timePicker.setHours(hours);
						_timePicker.setMinutes(minutes);
					}
					_dialog.show();
					_shownDialog = true;
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};

	/**
	 * Clearing goes through setLength, so the label, clear icon and bindings all update as for any
	 * other change.
	 */
	private final android.view.View.OnClickListener _clearClickListener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TimeLengthView.this.setLength(null);
		}
	};

}
