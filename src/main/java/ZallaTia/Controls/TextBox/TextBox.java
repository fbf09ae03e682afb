/*
 * Implements an Android single-line text field that reports every text change, as property
 * "TextValue", through its PropertyChangeHandler and then to an optional OnTextChanged listener.
 * The field's validation state decides its background: getValidationInfo gathers results from the
 * hard "required" rule or from bindings with a validated object, plus an optional
 * OnControlValidation callback. It stores them in the ControlExtension and refreshes the drawable
 * state, so the StateListDrawable picks a valid or invalid frame. Enabled, visible and required
 * can each be locked by a "hard" setter, after which the plain setters do nothing. Focus changes
 * drive validation, the error display and the optional on-screen keyboard.
 */
package ZallaTia.Controls.TextBox;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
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
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Keyboard.Keyboard;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kontrolka TextBox: pole edycji tekstu z powiązaniami (Binding, właściwość "TextValue"), stanem
 * walidacji pokazywanym tłem (poprawne / błędne), blokadami "hard" dostępności, widoczności i
 * wymagalności oraz opcjonalną klawiaturą ekranową. Każda zmiana tekstu trafia do powiązanej
 * właściwości encji i do OnTextChanged.
 */
public class TextBox extends AppCompatEditText implements
		IBindingSupport, IValidationInfoSupport, IControlExtensionSupport, ICustomKeyboardSupport {

	/**
	 * Default text size passed to setTextSize in initialize, so it is read as scaled pixels.
	 */
	private static final float DefaultTextSize = 14.7f;
	

	/**
	 * Custom drawable state merged in onCreateDrawableState when the extension reports Invalid,
	 * selecting the error background.
	 */
	private static final int[] StateInvalid = { R.attr.state_invalid };

	/**
	 * Custom drawable state merged when the extension reports Valid, selecting the ok background.
	 */
	private static final int[] StateValid = { R.attr.state_valid };
	
	/**
	 * Translated once, when the class loads; it becomes the property name of the hard "required"
	 * validation result.
	 */
	private final static String ControlValidationName = Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
	
	/**
	 * Message of the error added by getControlValidationInfo when the text is empty.
	 */
	private final static String ControlRequirementErrorMessage = Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);
	
	protected InputMethodManager _inputMethodManager;

	/**
	 * On-screen keyboard; when set, gaining focus makes it the target and hides the system soft
	 * input.
	 */
	protected Keyboard _keyboard;
	
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
	
	protected final List<Binding> _bindings = new ArrayList<Binding>();
	
	/**
	 * Input type restored when the field is re-enabled, because disabling replaces the input type
	 * with TYPE_NULL.
	 */
	protected int _lastInputType; 
	
	protected OnControlValidation _onControlValidation;
	
	/**
	 * Colour chosen for the enabled state; updateTextColor uses it again after a disabled spell.
	 */
	private int _textColor;

	/**
	 * Length limit; only values above zero install a LengthFilter.
	 */
	private int _maxLength = 0;

	/**
	 * Per-instance random id returned by getObjectId.
	 */
	private final UUID _guid = UUID.randomUUID();

	private IControl.OnVisibleChanged _visibleChanged = null;
	
	private Unit _minHeight = null;
	private Unit _minWidth = null;

	/**
	 * Free value kept for callers through getValue and setValue; the text does not read or change
	 * it.
	 */
	private Object _value = null;
	
	
	private IControl.OnEnabledChanged _enabledChanged = null;
	
	/**
	 * Six backgrounds per style, indexed 0 default, 1 disabled, 2 invalid, 3 focused, 4 valid, 5
	 * disabled and focused; loaded lazily and kept for later style switches.
	 */
	private Drawable[] _normalDrawable = null;
	private Drawable[] _miniDrawable = null;

	private Style _style = Style.Normal;

	
	
	/**
	 * Hard locks: while one is non-null, setEnabled, setVisible or setRequired ignore calls; the
	 * hard setters themselves go through these plain setters.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	private Boolean _hardRequired = null;
	
	protected OnTextChanged _onTextChanged;
	
	/**
	 * False keeps the field disabled whatever setEnabled asks; the requested state is still
	 * recorded in the ControlExtension.
	 */
	private boolean _canBeEnabled = true;
	
	protected final ControlExtension _controlExtension;

	public TextBox(Context context) {
		super(context);
		// The extension is created before initialize because initialize calls setDialogMode on it.
		_controlExtension = new ControlExtension(context, this);
		initialize();
	}

	public TextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		_controlExtension = new ControlExtension(context, this);
		initialize();
	}

	public TextBox(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		_controlExtension = new ControlExtension(context, this);
		initialize();
	}

	@Override
	public void addBinding(Binding binding) {
		_bindings.add(binding);
	}

	@Override
	public void clearBindings() {
		// Each binding is told to release itself before the list is emptied.
		for (Binding binding : _bindings) {
			binding.clearBinding();
		}
		_bindings.clear();
	}

	/**
	 * On losing focus, validation runs first so the extension holds fresh results, and then the
	 * error is hidden; gaining focus shows it. Both happen only when some binding has a validated
	 * object.
	 */
	protected void focusChanged(boolean focused) throws Exception {
		if (_keyboard != null && focused) {
			_keyboard.setCurrentView(this);
			// Keeps the system keyboard closed so only the on-screen one is used.
			_inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		if (supportValidation()) {
			if (!focused) {
				getValidationInfo();
				_controlExtension.hideError();
			} else {
				_controlExtension.showError();
			}
		}
	}

	@Override
	public List<Binding> getBindings() {
		return _bindings;
	}

	@Override
	public ControlExtension getControlExtension() {
		return _controlExtension;
	}

	@Override
	public Unit getControlHeight() {		
		// Measured height is zero before the first layout pass, so the Unit is zero as well.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent() {
		// Null when the view's parent is not a control of this library (for example, a plain
		// layout).
		IControl result = null;
		final ViewParent parent = getParent();
		if (parent instanceof IControl) {
			result = (IControl) parent;
		}
		return result;
	}

	@Override
	public Unit getControlWidth() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}

	@Override
	public String getLabelText() {
		return _controlExtension.getLabelText();
	}


	@SuppressLint("Override")
	@Override
	public Unit getMinHeightAsUnit() {
		return _minHeight;
	}

	private Drawable getMiniDrawable() {
		StateListDrawable drawable = new StateListDrawable();
		
		// StateListDrawable uses the first entry that matches, so the valid and invalid entries
		// come before the plain enabled and unfocused one. For example, enabled, unfocused and
		// invalid gives index 2. A focused field matches none of these three, so it shows index 3
		// (or 5 when disabled) whatever its validity.
		drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, R.attr.state_valid}, _miniDrawable[4]);
		drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, R.attr.state_invalid}, _miniDrawable[2]);		
		drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused}, _miniDrawable[0]);
		drawable.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_focused}, _miniDrawable[1]);
		drawable.addState(new int[] { -android.R.attr.state_enabled, android.R.attr.state_focused}, _miniDrawable[5]);
		drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused}, _miniDrawable[3]);
		// Fallback for enabled states not matched above.
		drawable.addState(new int[] { android.R.attr.state_enabled }, _miniDrawable[0]);
		
		return drawable;
	}
	
	@SuppressLint("Override")
	@Override
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}

	private Drawable getNormalDrawable() {
		StateListDrawable drawable = new StateListDrawable();
		
		// Same state order and indexes as the mini background; only the images differ.
		drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, R.attr.state_valid}, _normalDrawable[4]);
		drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, R.attr.state_invalid}, _normalDrawable[2]);		
		drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused}, _normalDrawable[0]);
		drawable.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_focused}, _normalDrawable[1]);
		drawable.addState(new int[] { -android.R.attr.state_enabled, android.R.attr.state_focused}, _normalDrawable[5]);
		drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused}, _normalDrawable[3]);
		drawable.addState(new int[] { android.R.attr.state_enabled }, _normalDrawable[0]);
		
		return drawable;
	}

	@Override
	public String getNotificationInfo() {
		return _controlExtension.getNotificationInfo();
	}


	@Override
	public PropertyChangeHandler getPropertyHandler() {
		return _propertyChangeHandler;
	}
	
	public String getTextValue() {
		// Empty text becomes null, so "" gives null while " " stays " "; the required check and
		// the control validator rely on this.
		String result = getText().toString();
		if(result.equals("")) {
			result = null;
		}
		return result;
	}

	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception {
		final List<PropertyValidation> propertyValidationList = new ArrayList<PropertyValidation>();

		if (_controlExtension.isValidationEnabled()) {

			boolean updateValidation = false;

			// The hard required rule replaces binding validation entirely; bindings are not asked
			// while it is on.
			if ((_hardRequired != null) && (_hardRequired == true)) {
				final PropertyValidation propertyValidation = getControlValidationInfo();
				if (null != propertyValidation) {
					propertyValidationList.add(propertyValidation);
				}
				updateValidation = true;
			} else {
				// Only bindings with a validated object add results, yet having any binding marks
				// the state for update, even if the list stays empty.
				if ((_bindings != null) && (_bindings.size() > 0)) {
					for (Binding binding : _bindings) {
						if (binding.getValidatedObject() != null) {
							final PropertyValidation propertyValidation = binding.getValidation();
							if (null != propertyValidation) {
								propertyValidationList.add(propertyValidation);
							}
						}
					}
					updateValidation = true;
				}
			}

			// The control validator adds to whichever source was used above.
			final PropertyValidation controlPropertyValidation = getControlPropertyValidation();
			if (null != controlPropertyValidation) {
				propertyValidationList.add(controlPropertyValidation);
				updateValidation = true;
			}

			if (updateValidation) {
				_controlExtension.setValidationInfoCollection(propertyValidationList);
				refreshDrawableState();
			}
		}

		return propertyValidationList;
	}

	protected PropertyValidation getControlPropertyValidation() throws Exception {
		PropertyValidation propertyValidation = null;

		final String propertyValue = getTextValue();
		
		// The callback is skipped for empty text, so an empty optional field is never passed to
		// it.
		if((this._onControlValidation != null) && propertyValue != null) {
			propertyValidation = this._onControlValidation.validateControlProperty(this, "TextValue", propertyValue);
		}
		
		return propertyValidation;
	}

	/**
	 * Always returns one entry: an Error with the required message when the text is empty,
	 * otherwise one default ValidationInfo.
	 */
	private PropertyValidation getControlValidationInfo() {
		final PropertyValidation result = new PropertyValidation();		
		result.setPropertyName(ControlValidationName);

		final List<ValidationInfo> validationInfoList = result.getValidationInfoCollection();

		final String propertyValue = getTextValue();
		if (propertyValue == null) {
			final ValidationInfo info = new ValidationInfo();
			info.setValidationType(ValidationType.Error);
			info.setMessage(ControlRequirementErrorMessage);
			validationInfoList.add(info);
		}
		
		if (result.getValidationInfoCollection().size() == 0) {
			final ValidationInfo info = new ValidationInfo();
			validationInfoList.add(info);
		}
		
		return result;
	}

	@Override
	public IControl getValidationView() {
		return _controlExtension.getValidationView();
	}

	@Override
	public Object getValue() {
		return this._value;
	}

	private void initialize() {
		// Captures the colour already set, so updateTextColor can restore it after disabling.
		this._textColor = getCurrentTextColor();
		
		// Input type from construction is the one re-enabling will restore, until setKeyboardType
		// changes it.
		_lastInputType = getInputType();
		
		setTypeface(Typeface.BOLD);
		setTextSize(DefaultTextSize);
		setGravity(Gravity.CENTER_VERTICAL);

		_controlExtension.setDialogMode(true);
		setTextLines(1);
		// Builds the background for the default Normal style.
		updateStyle();

		_inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The watcher is attached here, after the superclass constructor, so text set there is not
		// reported to bindings.
		addTextChangedListener(_textWatcher);
	}

	/**
	 * Zmiana tekstu przez użytkownika lub kod: przekazanie do powiązań ("TextValue") i OnTextChanged.
	 */
	private final TextWatcher _textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Exceptions from bindings or the listener cannot leave the watcher; they go to
			// ExceptionHandler.
			try {
				textChanged();
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};

	protected void textChanged() throws Exception {
		// The bound property takes the text as typed: an emptied box hands "" (getTextValue's null is for the checks).
		onPropertyChange("TextValue", getText().toString());
		// Runs after the property change; if the binding throws, this listener is not called for
		// that change.
		if (_onTextChanged != null)
			_onTextChanged.changed(getText().toString());
	}

	/**
	 * Rodzaj klawiatury (i sposób wprowadzania, np. ukrywanie hasła).
	 */
	public void setKeyboardType(KeyboardType keyboardType) {
		// Stored as well, so disabling and re-enabling returns to this keyboard type.
		setInputType(keyboardType.getValue());
		_lastInputType = keyboardType.getValue();
		// setInputType can replace the typeface (password types switch to monospace), so bold is
		// applied again.
		setTypeface(Typeface.BOLD);
	}

	private void initMiniDrawables() {
		// Resources are loaded only once; later style switches reuse them.
		if (_miniDrawable == null) {
			_miniDrawable = new Drawable[6];

			Resources resources = getContext().getResources();
			_miniDrawable[0] = resources.getDrawable(R.drawable.input_normal);
			_miniDrawable[1] = resources.getDrawable(R.drawable.input_disabled);
			_miniDrawable[2] = resources.getDrawable(R.drawable.input_error);
			_miniDrawable[3] = resources.getDrawable(R.drawable.input_focus);
			_miniDrawable[4] = resources.getDrawable(R.drawable.input_ok);
			_miniDrawable[5] = resources.getDrawable(R.drawable.input_disabled);
		}
	}

	private void initNormalDrawables() {
		if (_normalDrawable == null) {
			_normalDrawable = new Drawable[6];

			Resources resources = getContext().getResources();
			_normalDrawable[0] = resources.getDrawable(R.drawable.textfield_default);
			_normalDrawable[1] = resources.getDrawable(R.drawable.textfield_disabled);
			_normalDrawable[2] = resources.getDrawable(R.drawable.textfield_invalid);
			_normalDrawable[3] = resources.getDrawable(R.drawable.textfield_selected);
			_normalDrawable[4] = resources.getDrawable(R.drawable.textfield_valid);
			_normalDrawable[5] = resources.getDrawable(R.drawable.textfield_disabled_selected);
		}
	}

	@Override
	public boolean isDialogMode() {
		return _controlExtension.isDialogMode();
	}

	@Override
	public boolean isHideValidation() {
		return _controlExtension.isHideValidation();
	}

	@Override
	public boolean isRequired() {
		return _controlExtension.isRequired();
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] drawableState;
		// Custom states are added only when validation applies; NotValidated adds nothing, so the
		// default background entries are used.
		if (supportValidation()) {
			ValidationState validationState = ValidationState.NotValidated;
			// Field initializers run after the superclass constructor, so the extension can be
			// null if this is reached from there.
			if (_controlExtension != null) {
				validationState = _controlExtension.getValidationState();
			}

			switch (validationState) {
			case Valid:
				// One extra slot is requested for the custom state merged next.
				drawableState = super.onCreateDrawableState(extraSpace + 1);
				drawableState = mergeDrawableStates(drawableState, StateValid);
				break;
			case Invalid:
				drawableState = super.onCreateDrawableState(extraSpace + 1);
				drawableState = mergeDrawableStates(drawableState, StateInvalid);
				break;
			default:
				drawableState = super.onCreateDrawableState(extraSpace);
				break;
			}
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}
		return drawableState;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The error display is hidden when the view leaves the window.
		if (supportValidation()) {
			_controlExtension.hideError();
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		try {
			// Our handling runs before the superclass, and its exceptions are handled so the
			// superclass call still happens.
			focusChanged(focused);
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onPropertyChange(String property, Object value) throws Exception {
		if(_propertyChangeHandler != null) {
			_propertyChangeHandler.firePropertyChange(property, value);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing window focus hides the error; regaining it shows nothing until the field itself
		// gets focus.
		if (supportValidation() && !hasWindowFocus) {
			_controlExtension.hideError();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public void setDialogMode(boolean dialogMode) {
		_controlExtension.setDialogMode(dialogMode);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A hard lock makes this a no-op, even for the extension's recorded state.
		if (_hardEnabled == null) {
			_controlExtension.setEnabled(enabled);
			if (_canBeEnabled)
				enable(enabled);
		}
	}


	@Override
	public void setKeyboard(Keyboard keyboard) {
		_keyboard = keyboard;
		if (_keyboard != null) {
			int inputType = getInputType();
			inputType |= 0;			
			setInputType(inputType);
		}
	}

	@Override
	public void setLabelText(String labelText) {
		_controlExtension.setLabelText(labelText);
	}
	
	public void setMaxLength(int maxLength) {
		_maxLength = maxLength;
		// Zero or less leaves the current filters in place; a positive value replaces all filters
		// with the length filter.
		if (_maxLength > 0) {
			InputFilter[] filters = { new InputFilter.LengthFilter(_maxLength) };
			setFilters(filters);
		}
	}

	@Override
	public void setMinHeight(Unit minHeight) {
		this._minHeight = minHeight;
		// Unit length is converted to pixels for the view; the Unit itself is kept for
		// getMinHeightAsUnit.
		this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit minWidth) {
		this._minWidth = minWidth;
		this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public void setNotificationInfo(String notificationInfo) {
		_controlExtension.setNotificationInfo(notificationInfo);
	}

	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged) {
		_enabledChanged = enabledChanged; 
	}
	public void setOnTextChanged(OnTextChanged onTextChanged) {
		_onTextChanged = onTextChanged;
	}


	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged) {
		_visibleChanged = visibleChanged;
	}

	@Override
	public void setRequired(boolean isRequired) {
		if (_hardRequired == null) {
			_controlExtension.setRequired(isRequired);
		}
	}


	public void setStyle(Style style) {
		this._style = style;
		updateStyle();
	}

	@Override
	public void setTextColor(int argb) {
		this._textColor = argb;
		updateTextColor();
	}

	public void setTextLines(int lines) {
		boolean singleLine = true;
		// One line sets single-line mode; any other count makes the field multi-line with exactly
		// that many rows.
		if (lines != 1) {
			singleLine = false;
		}
		setSingleLine(singleLine);
		if (!singleLine) {
			super.setLines(lines);
			super.setMaxLines(lines);
		}
	}

	public void setTextValue(String text) throws Exception {
		
		// setText triggers the watcher, so bindings and OnTextChanged receive the new text.
		setText(text);
	}

	public void setTypeface(int typeface) {
		// The style constant is mapped to a font by FontManager.
		super.setTypeface(FontManager.getInstance().getFont(typeface));
	}

	@Override
	public void setTypeface(Typeface typeface) {
		super.setTypeface(typeface);
	}

	@Override
	public void setTypeface(Typeface typeface, int style) {
		// The given typeface is dropped; only the style picks the managed font.
		super.setTypeface(FontManager.getInstance().getFont(style));
	}

	@Override
	public void setValidationView(IControl control) {
		_controlExtension.setValidationView(control);
	}

	@Override
	public void setValue(Object value) {
		this._value = value;
	}

	@Override
	public void setVisible(boolean visible) {
		try {
			// A hard visibility lock makes this a no-op, including the listener.
			if (this._hardVisible == null) {
				if (visible) {
					setVisibility(View.VISIBLE);
				} else {
					// GONE, so a hidden field takes no layout space.
					setVisibility(View.GONE);
				}

				if (_controlExtension != null) {
					_controlExtension.setVisible(visible);
				}

				if (_visibleChanged != null) {
					_visibleChanged.visibleChanged(visible);
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}


	private boolean supportValidation() {
		// True when at least one binding has a validated object; field initializers run after the
		// superclass constructor, so bindings can be null if this is called from it.
		int counter = 0;
		if (_bindings != null) {
			for (Binding binding : _bindings) {
				if (binding.getValidatedObject() != null) {
					counter++;
				}
			}
		}
		return counter > 0;
	}

	private void updateStyle() {
		Drawable drawable;
		// Only Normal and Mini are handled; the background is rebuilt from the cached images each
		// time.
		switch (_style) {
		case Normal:
			initNormalDrawables();
			drawable = getNormalDrawable();
			setBackgroundDrawable(drawable);
			break;
		case Mini:
			initMiniDrawables();
			drawable = getMiniDrawable();
			setBackgroundDrawable(drawable);
			break;
		default:
			break;
		}
	}

	/**
	 * Disabled fields get the shared disabled color.
	 */
	private void updateTextColor() {
		// Re-enabling restores the stored colour, so a colour set while disabled appears once the
		// field is enabled.
		int color;
		if (!isEnabled())
			color = TextColorSettings.DisabledTextColor;
		else
			color = _textColor;

		super.setTextColor(color);
	}


	@Override
	public UUID getObjectId() {
		return _guid;
	}

	@Override
	public void setHideValidation(boolean hideValidation) {
		_controlExtension.setHideValidation(hideValidation);
	}

	@Override
	public void setOnControlValidation(OnControlValidation onControlValidation) {
		this._onControlValidation = onControlValidation;		
	}

	@Override
	public void setEnableValidation(boolean value) {
		this._controlExtension.setValidationEnabled(value);
	}

	@Override
	public void onError() {
		// Getting focus goes through focusChanged, which shows the error for this field.
		requestFocus();
	}
	
	@Override
	public void setHardEnabled(Boolean enabled) {
		// Clears the lock so the plain setter applies the value, then stores it; plain calls are
		// ignored while it is non-null.
		_hardEnabled = null;
		setEnabled(enabled);
		_hardEnabled = enabled;
	}
	
	@Override
	public void setHardVisible(Boolean visible) {
		_hardVisible = null;
		setVisible(visible);
		_hardVisible = visible;
	}
	
	@Override
	public void setHardRequired(Boolean isRequired) {
		// Same order as setHardEnabled: apply through setRequired, then lock.
		_hardRequired = null;
		setRequired(isRequired);
		_hardRequired = isRequired;
	}


	public void setTextValue(CharSequence value) throws LibraryException, Exception {
		super.setText(value);
		
		// super.setText already fired the watcher with the text as a String; this sends a second
		// TextValue change with the value as given.
		this.onPropertyChange("TextValue", value);
	}

	@Override
	public void setCanBeEnabled(boolean value) {
		this._canBeEnabled = value;
		
		// Re-allowing takes the state last requested through setEnabled from the extension;
		// disallowing forces the field disabled.
		if(value)
			this.enable(_controlExtension.getEnabled());
		else
			this.enable(false);
	}

	private void enable(boolean value) {
		boolean previousEnabledState = this.isEnabled();
		super.setEnabled(value);
		try {
			if (value) {
				setInputType(_lastInputType);
			} 
			else {
				// The input type is saved only when going from enabled to disabled. For example,
				// with a number type, disabling saves number; a second disable keeps number, not
				// TYPE_NULL; enabling restores number.
				if(previousEnabledState)
					this._lastInputType = this.getInputType();
				
				// Raw TYPE_NULL stops text input without the side effects of setInputType.
				setRawInputType(InputType.TYPE_NULL);
			}
			
			this.updateTextColor();

			// The listener hears every enable or disable, including one forced by setCanBeEnabled.
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(value);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
}
