/*
 * Extends the compat check box with bindable, validatable state for a form framework: toggles
 * report "Checked" and "IsChecked" changes to a PropertyChangeHandler and an optional boolean
 * listener, and text changes report "TextValue". Enabled, required, label and validation display
 * state are delegated to a ControlExtension, which each constructor creates before initialize
 * runs. Hard-set enabled, visible and required values override later plain setter calls until they
 * are cleared with null. Validation comes from a hard required check or from the bindings, plus an
 * optional custom handler, and runs automatically when the control loses focus. The style field
 * selects which set of button drawables is built.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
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
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CheckBox extends AppCompatCheckBox implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport
{
    /**
     * Translated once when the class loads, through the Dictionary singleton; used as the property
     * name of the validation built for a hard required check.
     */
    private final static String ControlValidationName = Dictionary
        .getInstance()
        .translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);

    /**
     * Error text that getControlValidationInfo adds when a hard required box is left unchecked;
     * resolved once at class load.
     */
    private final static String ControlRequirementErrorMessage = Dictionary
        .getInstance()
        .translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);

    // region Zdarzenia

    private OnBooleanValueChanged _onBooleanValueChanged;

    /**
     * Optional custom check that getControlPropertyValidation consults with the current checked
     * state on every validation pass.
     */
    private ZallaTia.Common.OnControlValidation _onControlValidation;



    /**
     * Zakładanie obsługi zdarzenia zmiany wartości dla elementu CheckBox.
     */
    public void setOnBooleanValueChanged(OnBooleanValueChanged onBooleanValueChanged)
    {
        // _changeListener calls this with the new checked state, after the "Checked" property
        // change; null turns the callback off.
        _onBooleanValueChanged = onBooleanValueChanged;
    }

    /**
     * Zwraca metodę obsługi zdarzenia zmiany wartości dla elementu CheckBox.
     */
    public OnBooleanValueChanged getOnBooleanValueChanged()
    {
        return _onBooleanValueChanged;
    }

    // endregion Zdarzenia

    // region Właściwości

    private Boolean _hardEnabled;

    /**
     * Null lets setRequired pass through; once setHardRequired stores a value, setRequired is
     * ignored, and getValidationInfo adds the built-in required check only while this holds true.
     */
    private Boolean _hardRequired;

    /**
     * Null lets setVisible act; a non-null value stored by setHardVisible makes setVisible do
     * nothing.
     */
    private Boolean _hardVisible;

    /**
     * Zwraca kontrolkę trzymającą rozszerzenie
     *
     * @return Kontrolka trzymająca rozszerzenie
     */
    public IControl getValidationView()
    {
        // Reports this control itself rather than reading the extension, whereas setValidationView
        // below stores its argument in the extension.
        return this;
    }

    /**
     * Ustawia kontrolkę trzymającą rozszerzenie
     *
     * @param control Kontrolka trzymająca rozszerzenie
     */
    public void setValidationView(IControl control)
    {
        _controlExtension.setValidationView(control);
    }

    /**
     * Read by setupDrawables; initialize builds the Light drawables, and a new value takes effect
     * only through setStyle, which rebuilds them.
     */
    private CheckBoxStyle _style = CheckBoxStyle.Light;

    /**
     * Zwraca obiekt wiązania atrybutu kontrolki
     *
     * @return List Obiekt
     */
    public List<Binding> getBindings()
    {
        return _bindings;
    }

    /**
     * Ustawienie wartości kontrolki
     *
     * @param value Wartość
     */
    public void setValue(Object value)
    {
        // Plain holder independent of the checked state; storing a value here neither changes the
        // box nor fires a property change.
        _value = value;
    }

    /**
     * Wartość kontrolki
     *
     * @return Wartość
     */
    public Object getValue()
    {
        return _value;
    }

    private Object _value = null;

    // region Dimensions
    private IControl.OnVisibleChanged _visibleChanged = null;

    // Dimensions
    /**
     * Minimalna wysokość kontrolki
     *
     * @return Obiekt zawierającą wartość i jej typ
     */
    public Unit getMinHeightAsUnit()
    {
        return _minHeight;
    }

    /**
     * Minimalna wysokosc kontrolki
     *
     * @param minHeight Obiekt zawierający wartość i jej typ
     */
    public void setMinHeight(Unit minHeight)
    {
        _minHeight = minHeight;
        // DisplayMeasure converts the unit's length to pixels before it reaches the view; a null
        // unit throws here because its length is read directly.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    private Unit _minHeight = null;

    /**
     * Minimalna szerokość kontrolki.
     *
     * @return Obiekt zawierający wartość i jej typ.
     */
    public Unit getMinWidthAsUnit()
    {
        return _minWidth;
    }

    /**
     * Minimalna szerokość kontrolki
     *
     * @param minWidth Obiekt zawierający wartość i jej typ.
     */
    public void setMinWidth(Unit minWidth)
    {
        _minWidth = minWidth;
        // Same conversion as setMinHeight, applied to the view's minimum width.
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    private Unit _minWidth = null;
    /**
     * Pobiera szerokość kontrolki.
     *
     * @return Obiekt zawierający wartość i jej typ.
     */
    public Unit getControlWidth()
    {
        // Built from the last measured width, converted back through scaleDipLength, so it reads
        // zero until the view has been measured.
        return new Unit(DisplayMeasure
            .getInstance()
            .scaleDipLength(getMeasuredWidth()));
    }

    /**
     * Pobiera wysokość kontrolki.
     *
     * @return Obiekt zawierający wartość i jej typ.
     */
    public Unit getControlHeight()
    {
        return new Unit(DisplayMeasure
            .getInstance()
            .scaleDipLength(getMeasuredHeight()));
    }

    /**
     * Zwraca kontrolkę po widoku nadrzędnym.
     *
     * @return AC.IControl Obiekt kontrolki.
     */
    public IControl getControlParent()
    {
        ViewParent parent = getParent();

        // Null both when there is no parent and when the parent does not implement IControl.
        return parent instanceof IControl ? (IControl) parent : null;
    }

    // Event section
    /**
     * Metoda ustawiająca obsługę zdarzenia zmiany widoczności kontrolki
     *
     * @param listener Obiekt obsługi zdarzenia
     */
    public void setOnVisibleChanged(final IControl.OnVisibleChanged listener)
    {
        _visibleChanged = listener;
    }

    public void setOnEnabledChanged(IControl.OnEnabledChanged listener)
    {
        _enabledChanged = listener;
    }

    /**
     * enable calls this after every change it makes to the real enabled state, including changes
     * from setCanBeEnabled.
     */
    private IControl.OnEnabledChanged _enabledChanged = null;

    // endregion

    // region Implementation of Controlextention
    @Override
    public String getLabelText()
    {
        return _controlExtension.getLabelText();
    }

    @Override
    public void setLabelText(String text)
    {
        _controlExtension.setLabelText(text);
    }

    @Override
    public String getNotificationInfo()
    {
        return _controlExtension.getNotificationInfo();
    }

    @Override
    public void setNotificationInfo(String text)
    {
        _controlExtension.setNotificationInfo(text);
    }

    @Override
    public boolean isVisible()
    {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not visible.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisible(boolean value)
    {
        // jesli flaga nie zostala ustawiona
        if(_hardVisible == null)
        {
            try
            {
                // Hiding uses GONE, so a hidden box also gives up its layout space.
                if(value) setVisibility(View.VISIBLE);
                else setVisibility(View.GONE);
                // The listener runs only when the guard let the change through; an exception from
                // it or from setVisibility goes to ExceptionHandler instead of the caller.
                if(_visibleChanged != null)
                {
                    _visibleChanged.visibleChanged(value);
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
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
    public void setRequired(boolean value)
    {
        // jesli flaga nie zostala ustawiona
        if(_hardRequired == null)
        {
            // Only the extension's flag changes; getValidationInfo in this class adds the built-in
            // required check from _hardRequired alone.
            _controlExtension.setRequired(value);
        }
    }

    @Override
    public ControlExtension getControlExtension()
    {
        return _controlExtension;
    }

    @Override
    public void setTypeface(Typeface typeface)
    {
        super.setTypeface(typeface);
    }

    @Override
    public void setTypeface(Typeface typeface, int style)
    {
        // The typeface argument is not used; FontManager picks the font from the style alone.
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

    public void setTypeface(int style)
    {
        // Overload without a typeface that resolves the font the same way through FontManager.
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

    /**
     * Zwraca true, gdy walidacja tej kontrolki jest ukrywana
     *
     * @return true - ukrywana walidacja
     */
    @Override
    public boolean isHideValidation()
    {
        return _controlExtension.isHideValidation();
    }

    /**
     * Ustawia flagę ukrycia walidacji
     *
     * @param value - true - ukrycie walidacji
     */
    @Override
    public void setHideValidation(boolean value)
    {
        _controlExtension.setHideValidation(value);
    }

    /**
     * Zwraca wartość kontrolki
     *
     * @return Wartość
     */
    public Boolean getChecked()
    {
        // Autoboxes the compat check box state, so the result is never null.
        return super.isChecked();
    }

    /**
     * Ustawia focus na kontrolce
     */
    @Override
    public void onError() {
        // Moves focus to this box, so the next loss of focus runs the onFocusChanged validation
        // again.
        this.requestFocus();
    }

    /**
     * Metoda ustawia enabled, które ma zawsze wyższy priorytet niż wyliczona wartość żądania blokady pól edycyjnych.
     *
     * @param value - true - edycja kontrolki włączona.
     */
    @Override
    public void setHardEnabled(Boolean value) {
        // The flag is cleared first so that setEnabled's guard lets the new value through; storing
        // it afterwards blocks later plain setEnabled calls. Passing null only lifts the block and
        // leaves the current state unchanged.
        _hardEnabled = null;
        if (value != null) setEnabled(value);
        _hardEnabled = value;
    }

    /**
     * Metoda ustawia visible, które ma zawsze wyższy priorytet niż wyliczona wartość.
     *
     * @param value - true - kontrolka wyświetlana
     */
    @Override
    public void setHardVisible(Boolean value) {
        // Same pattern as setHardEnabled: clear, apply through setVisible, then store. For
        // example, setHardVisible(false) hides the box, and a later setVisible(true) does nothing
        // until setHardVisible(null).
        _hardVisible = null;
        if (value != null) setVisible(value);
        _hardVisible = value;
    }

    /**
     * Metoda ustawia required, które ma zawsze wyższy priorytet niż wyliczona wartość.
     *
     * @param value - true - kontrolka wymagana
     */
    @Override
    public void setHardRequired(Boolean value) {
        // Clears, applies through setRequired, then stores; while true is stored,
        // getValidationInfo uses the built-in checked requirement instead of the bindings.
        _hardRequired = null;
        if (value != null) setRequired(value);
        _hardRequired = value;
    }

    /**
     * Ustawia obsługę zdarzeń walidacji
     * @param value - obsługa zdarzeń
     */
    @Override
    public void setOnControlValidation(OnControlValidation value) {
        _onControlValidation = value;
    }

    @Override
    public void setEnableValidation(boolean value)
    {
        _controlExtension.setValidationEnabled(value);
    }

    /**
     * When false, the view stays disabled whatever setEnabled asks, while the extension still
     * records the requested enabled value.
     */
    private boolean _canBeEnabled = true;

    /**
     * Metoda pozwalajaca zablokowac edycje kontrolki mimo ze enabled = true.
     * @param value - true - mozliwosc edycji kontrolki.
     */
    @Override
    public void setCanBeEnabled(boolean value) {
        this._canBeEnabled = value;
        // Re-enabling restores the logical state held by the extension rather than forcing true,
        // so a box disabled earlier by setEnabled(false) stays disabled.
        if(value) enable(_controlExtension.getEnabled());
        else enable(false);
    }

    @Override
    public void setEnabled(boolean value)
    {
        // jesli flaga blokady pol edycyjnych nie zostala ustawiona
        if(_hardEnabled == null)
        {
            // The extension always records the requested value, even when _canBeEnabled keeps the
            // view itself disabled.
            _controlExtension.setEnabled(value);

            // tylko gdy pole może być odblokowane
            if (_canBeEnabled) enable(value);
        }
    }

    private void enable(boolean value) {
        // Calls the superclass directly so the real view state changes without passing through the
        // overridden setEnabled guards.
        super.setEnabled(value);

        try {

            // A failing listener is routed to ExceptionHandler and cannot undo or interrupt the
            // enabled change already made.
            if (_enabledChanged != null) {
                _enabledChanged.enabledChanged(value);
            }

        } catch (final Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Created in every constructor before initialize; most extension getters and setters delegate
     * here, so it must exist before any of them run.
     */
    private ControlExtension _controlExtension;

    // endregion

    // region validation and binding
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);

    /**
     * Filled by addBinding; getValidationInfo reads it only when the hard required flag is not
     * true.
     */
    private final List<Binding> _bindings = new ArrayList<>();

    /**
     * Random for each instance and fixed for its lifetime; getObjectId returns it to identify this
     * control.
     */
    private final UUID _guid = UUID.randomUUID();

    @Override
    public UUID getObjectId() {
        return _guid;
    }

    @Override
    public PropertyChangeHandler getPropertyHandler()
    {
        return _propertyChangeHandler;
    }

    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception
    {
        List<PropertyValidation> results = new ArrayList<>();

        // Set when any validation source applies, and only then is the extension's collection
        // replaced; with no bindings, no hard required flag and no custom result, the extension
        // keeps its previous collection.
        boolean isValidationAdd = false;

        // wg parametru required, jesli nie ma ustawionego to z powiazan
        if(_hardRequired != null && _hardRequired)
        {
            // A true hard required flag takes precedence: the bindings are skipped and only the
            // checked requirement is added.
            PropertyValidation controlValidation = getControlValidationInfo();
            if(controlValidation != null) results.add(controlValidation);
            isValidationAdd = true;
        }
        else if (_bindings != null && _bindings.size() > 0)
        {
            // Only bindings whose validated object is non-null contribute, and only when they
            // return a validation; the flag is still set when none did, so an empty list replaces
            // the extension's collection.
            for (Binding binding : _bindings)
            {
                final Object value = binding.getValidatedObject();
                if (value != null)
                {
                    PropertyValidation bindingValidation =
                            binding.getValidation();
                    if (bindingValidation != null)
                        results.add(bindingValidation);
                }
            }
            isValidationAdd = true;
        }
        // The custom handler result is appended in every branch, after the required or binding
        // results. Example: hard required true, box unchecked and a handler that returns one
        // result give two entries, the first holding the required error.
        PropertyValidation controlValidation = getControlPropertyValidation();
        if(controlValidation != null)
        {
            results.add(controlValidation);
            isValidationAdd = true;
        }
        if(isValidationAdd) {
            // The extension stores the same list that is returned.
            this._controlExtension.setValidationInfoCollection(results);
        }
        return results;
    }

    /**
     * Metoda zwraca informacje na temat właściwości kontrolki, która jest walidowana.
     * @return PropertyValidation
     * @throws Exception Exception
     */
    protected PropertyValidation getControlPropertyValidation() throws Exception {
        // getIsChecked autoboxes the primitive state, so the handler is consulted whenever one is
        // set.
        Boolean val = this.getIsChecked();

        if(_onControlValidation != null && val != null) {
            // The property name passed is "IsChecked", the same name that setChecked fires.
            return this._onControlValidation.validateControlProperty(
                    this, "IsChecked", val);
        }

        return null;
    }

    /**
     * Metoda zwraca informacje o walidacji kontrolki. Jeśli pole jest wymagane i element nie jest zaznaczony
     * pojawi się stosowny komuniakt.
     * @return PropertyValidation
     */
    private PropertyValidation getControlValidationInfo()
    {
        // A fresh object on every call, named with the translated ControlValidationName.
        PropertyValidation controlValidation = new PropertyValidation();
        controlValidation.setPropertyName(ControlValidationName);

        List<ValidationInfo> validationInfos = controlValidation.getValidationInfoCollection();

        // An unchecked box adds one Error entry carrying the required message.
        if (!this.isChecked())
        {
            ValidationInfo info = new ValidationInfo();
            info.setValidationType(ValidationType.Error);
            info.setMessage(CheckBox.ControlRequirementErrorMessage);
            validationInfos.add(info);
        }

        // When the box is checked, a default ValidationInfo is added so the collection is never
        // empty; onFocusChanged then gets exactly one entry from this check either way.
        if (controlValidation.getValidationInfoCollection().size() == 0)
            validationInfos.add(new ValidationInfo());

        return controlValidation;
    }

    @Override
    public void addBinding(Binding binding)
    {
        // Duplicates are not filtered, so adding the same binding twice makes getValidationInfo
        // query it twice.
        _bindings.add(binding);
    }

    @Override
    public void clearBindings()
    {
        // Each binding is told to clear itself before the list is emptied.
        for (Binding b : _bindings)
        {
            b.clearBinding();
        }
        _bindings.clear();
    }

    /**
     * Zwraca informację, czy element CheckBox jest zaznaczony.
     *
     * @return Boolean informacja typu boolean.
     */
    public Boolean getIsChecked()
    {
        return super.isChecked();
    }

    /**
     * Zakłada lub zdejmuje zaznanie elementu CheckBox.
     */
    public void setIsChecked(Boolean isChecked)
    {
        // Null is treated as unchecked, since only Boolean.TRUE maps to true.
        setChecked(Boolean.TRUE.equals(isChecked));
    }

    /**
     * When false, hasState always reports true and the three-state flag below has no effect.
     */
    private boolean _isThreeState = false;

    /**
     * Ustawia czy kontrolka CheckBox posiada trójstanowość.
     *
     * @param isThreeState Wybór trójstanowości.
     */
    public void setIsThreeState(boolean isThreeState)
    {
        _isThreeState = isThreeState;
    }

    /**
     * Metoda zwraca czy kontrolka posiada trójstanowość.
     *
     * @return Wybór trójstanowości.
     */
    public boolean isThreeState()
    {
        return _isThreeState;
    }

    /**
     * Cleared by setHasNotState and set again by the first check change after it; read only when
     * three-state is on.
     */
    private boolean _hasState = false;

    /**
     * Metoda ustawia stan kontrolki na niezdefiniowony.
     *
     * @throws Exception Wyjątek.
     */
    public void setHasNotState() throws Exception
    {
        // Only the flag changes; the shown checked value stays as it was. An exception from the
        // indeterminate listener propagates to the caller.
        _hasState = false;

        if (_indeterminateChange != null)
            _indeterminateChange.indeterminateChange();
    }

    /**
     * Metoda zwraca czy kontrolka posiada zdefiniowany stan.
     *
     * @return Zwraca informację czy kontrolka posiada zdefiniowany stan.
     */
    public boolean hasState()
    {
        // Example: with three-state on, setHasNotState makes this false; the next toggle runs
        // _changeListener, which sets _hasState, so it returns true again.
        if (!_isThreeState)
            return true;
        else
            return _hasState;
    }

    private final CompoundButton.OnCheckedChangeListener _changeListener =
            new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value)
                {
                    // Any check change leaves the undefined state, whether it comes from the user
                    // or from setChecked.
                    if (_isThreeState && !_hasState) _hasState = true;
                    // "Checked" is fired here, separately from the "IsChecked" event that
                    // setChecked fires afterwards, so a setChecked that changes the state produces
                    // both.
                    onPropertyChange("Checked", value);
                    if (_onBooleanValueChanged != null) _onBooleanValueChanged.valueChanged(value);
                }
            };

    @Override
    public void onPropertyChange(String property, Object value)
    {
        // Field initializers run only after the superclass constructor returns, so a text change
        // during that construction arrives here while the handler is still null.
        if (_propertyChangeHandler != null)
            _propertyChangeHandler.firePropertyChange(property, value);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires after the superclass has updated the text, whatever path set it.
        onPropertyChange("TextValue", text);
    }

    /**
     * Ustawia zaznanie.
     */
    public void setChecked(boolean isChecked)
    {
        // When the state actually changes, the superclass call notifies _changeListener first;
        // "IsChecked" is fired afterwards even when the value stayed the same.
        super.setChecked(isChecked);
        onPropertyChange("IsChecked", isChecked);
    }

    public void setTextValue(String text)
    {
        super.setText(text);
        // super.setText already triggers onTextChanged, so this produces a second "TextValue"
        // event for the same text.
        onPropertyChange("TextValue", text);
    }

    private OnIndeterminateChange _indeterminateChange = null;

    /**
     * Zakłada obsługę zdarzenia wystąpienia w kontrolce niezdefiniowanego stanu.
     */
    public void setOnIndeterminateChange(OnIndeterminateChange onIndeterminateChange)
    {
        // The listener runs only from setHasNotState, not when a check change restores the state.
        _indeterminateChange = onIndeterminateChange;
    }

    // endregion

    // region Constructor
    public CheckBox(Context context)
    {
        // The extension is created right after super and before initialize, because initialize's
        // setDialogMode delegates to it.
        super(context);
        _controlExtension = new ControlExtension(context,this);
        initialize();
    }

    public CheckBox(Context context, AttributeSet attrs)
    {
        // Same order as the single-argument constructor.
        super(context, attrs);
        _controlExtension = new ControlExtension(context,this);
        initialize();
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        // Same order as the single-argument constructor.
        super(context, attrs, defStyle);
        _controlExtension = new ControlExtension(context,this);
        initialize();
    }

    // endregion

    private void initialize()
    {
        // Drawables are chosen from the current style, so the Light default applies here. setStyle
        // later rebuilds them.
        setupDrawables();

        // A scaled padding of 14 goes on top and bottom, with half of it on the sides; integer
        // division rounds down, so a scaled 21 gives 10 on each side.
        int padding = DisplayMeasure.getInstance().scalePixelLength(14);
        int hPadding = padding / 2;
        setPadding(hPadding, padding, hPadding, padding);
        setDialogMode(true);
        setTextColor(Color.BLACK);
        // Registered last, so every state change from here on goes through _changeListener.
        setOnCheckedChangeListener(_changeListener);
    }

    public interface OnIndeterminateChange
    {
        /**
         * Declared to throw so that setHasNotState passes listener failures to its caller.
         */
        void indeterminateChange() throws Exception;
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Validation runs only when focus is lost; gaining focus does nothing beyond the
        // superclass handling.
        if(!focused)
        {
            try
            {
                // Also replaces the extension's validation collection, as a side effect of
                // getValidationInfo.
                List<PropertyValidation> validations = getValidationInfo();
                List<ValidationInfo> infos = new ArrayList<>();

                // Entries from every PropertyValidation are flattened in order into one list, e.g.
                // the required check's single entry followed by the custom handler's entries.
                for (PropertyValidation validation : validations)
                    infos.addAll(validation.getValidationInfoCollection());

                _controlExtension.setValidationInfo(infos);
            }
            catch (Exception e)
            {
                // Errors from bindings or the custom handler are reported here and do not escape
                // the focus callback.
                ExceptionHandler.handleException(e);
            }
        }
    }

    private void setupDrawables()
    {
        // Any style other than Old and Light falls back to the dark set.
        switch (_style)
        {
            case Old:
                setupOldStyleDrawables();
                break;
            case Light:
                setupLightDrawables();
                break;
            default:
                setupDarkDrawables();
                break;
        }
    }

    private void setupLightDrawables()
    {
        Resources res = getContext().getResources();

        Drawable on_normal = ResourcesCompat.getDrawable(res, R.drawable.checkbox_style_normal_on, null);
        Drawable on_normal_focus = ResourcesCompat.getDrawable(res, R.drawable.checkbox_style_normal_focus_on, null);
        Drawable on_pressed = ResourcesCompat.getDrawable(res, R.drawable.checkbox_style_pressed_on, null);
        Drawable on_disable = ResourcesCompat.getDrawable(res, R.drawable.checkbox_style_disable_on, null);
        // The Light set has no focused-disabled images for either state, so null fills those
        // slots.
        Drawable on_disable_focus = null;

        Drawable off_normal = ResourcesCompat.getDrawable(res, R.drawable.checkbox_style_normal_off, null);
        Drawable off_normal_focus = ResourcesCompat.getDrawable(res, R.drawable.checkbox_style_normal_focus_off, null);
        Drawable off_pressed = ResourcesCompat.getDrawable(res, R.drawable.checkbox_style_pressed_off, null);
        Drawable off_disable = ResourcesCompat.getDrawable(res, R.drawable.checkbox_style_disable_off, null);
        Drawable off_disable_focus = null;

        // Arguments are the five checked-state drawables followed by the five unchecked ones; the
        // result replaces the button drawable.
        setButtonDrawable(
                ViewStateFactory.createCheckBoxStates(
                        on_normal,
                        on_normal_focus,
                        on_pressed,
                        on_disable,
                        on_disable_focus,
                        off_normal,
                        off_normal_focus,
                        off_pressed,
                        off_disable,
                        off_disable_focus));
    }

    private void setupDarkDrawables()
    {
        Resources res = getContext().getResources();

        // The dark set supplies all ten images, including the focused-disabled ones.
        Drawable on_normal = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_on_normal, null);
        Drawable on_normal_focus = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_on_normal_focus, null);
        Drawable on_pressed = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_on_pressed, null);
        Drawable on_disable = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_on_disable, null);
        Drawable on_disable_focus = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_on_disable_focus, null);

        Drawable off_normal = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_off_normal, null);
        Drawable off_normal_focus = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_off_normal_focus, null);
        Drawable off_pressed = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_off_pressed, null);
        Drawable off_disable = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_off_disable, null);
        Drawable off_disable_focus = ResourcesCompat.getDrawable(res, R.drawable.ico_check_dark_off_disable_focus, null);

        setButtonDrawable(
                ViewStateFactory.createCheckBoxStates(
                        on_normal,
                        on_normal_focus,
                        on_pressed,
                        on_disable,
                        on_disable_focus,
                        off_normal,
                        off_normal_focus,
                        off_pressed,
                        off_disable,
                        off_disable_focus));
    }

    private void setupOldStyleDrawables()
    {
        Resources res = getContext().getResources();

        // The Old set uses pressed, selected and disabled-selected images in place of focus
        // variants.
        Drawable on_normal = ResourcesCompat.getDrawable(res, R.drawable.btn_on_normal, null);
        Drawable on_pressed = ResourcesCompat.getDrawable(res, R.drawable.btn_on_pressed, null);
        Drawable on_selected = ResourcesCompat.getDrawable(res, R.drawable.btn_on_selected, null);
        Drawable on_disable = ResourcesCompat.getDrawable(res, R.drawable.btn_on_disable, null);
        Drawable on_disable_selected = ResourcesCompat.getDrawable(res, R.drawable.btn_on_disable_selected, null);

        Drawable off_normal = ResourcesCompat.getDrawable(res, R.drawable.btn_off_normal, null);
        Drawable off_pressed = ResourcesCompat.getDrawable(res, R.drawable.btn_off_pressed, null);
        Drawable off_selected = ResourcesCompat.getDrawable(res, R.drawable.btn_off_selected, null);
        Drawable off_disable = ResourcesCompat.getDrawable(res, R.drawable.btn_off_disable, null);
        Drawable off_disable_selected = ResourcesCompat.getDrawable(res, R.drawable.btn_off_disable_selected, null);

        setButtonDrawable(
                ViewStateFactory.createCheckBoxStates(
                        on_normal,
                        on_pressed,
                        on_selected,
                        on_disable,
                        on_disable_selected,
                        off_normal,
                        off_pressed,
                        off_selected,
                        off_disable,
                        off_disable_selected));
    }

    /**
     * Stores the style and rebuilds the drawables for it.
     */
    public void setStyle(CheckBoxStyle style)
    {
        // The style is stored before the rebuild because setupDrawables reads the field.
        _style = style;
        setupDrawables();
    }

    public void refresh(boolean isChecked)
    {
        // Setting the opposite state first forces a real change, so _changeListener and property
        // listeners see both flips. Example: refresh(true) on a checked box fires IsChecked false
        // and then true, with a Checked event for each flip.
        super.setChecked(!isChecked);
        onPropertyChange("IsChecked", !isChecked);

        super.setChecked(isChecked);
        onPropertyChange("IsChecked", isChecked);
    }
}
