package ZallaTia.Controls.Buttons;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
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
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IButton;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kontrolka Button
 *
 */
public class Button extends AppCompatButton implements IBindingSupport, IButton, IValidationInfoSupport, IControlExtensionSupport
{
    /**
     * Minimalna Wysokosc Kontrolki
     */
    private final static int ButtonHeight = 50;

    /**
     * Defaultowy rozmiar czcionki
     */
    private final static float DefaultButtonSize = 16;

    /**
     * Odleglość ikonki od tekstu
     */
    private final static int IconPaddigHeight = 15;

    /**
     * Domyślna wartość typu buttona
     */
    private final static ButtonStyle DefaultButtonStyle = ButtonStyle.Silver;

    /**
     * Zmienna przechowująca ControlExtension.
     */
    private final ControlExtension _controlExtension;

    /**
     * Global Unique ID
     */
    private final UUID _guid = UUID.randomUUID();

    /**
     * Zdarzenie zmiany widoczności
     */
    private OnVisibleChanged _visibleChanged = null;

    /**
     * Minimalna wysokość kontrolki
     */
    private Unit _minHeight = null;

    /**
     * Minimalna szerokość kontrolki
     */
    private Unit _minWidth = null;

    /**
     * Wartosc kontrolki
     */
    private Object _value = null;

    /**
     * Zdarzenie zmiany wartości
     */
    private OnEnabledChanged _enabledChanged = null;

    /**
     * Typ buttona
     */
    private ButtonStyle _buttonStyle = null;

    /**
     * Obiekt Handlera
     */
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);

    /**
     * Bindingi
     */
    private final List<Binding> _bindings = new ArrayList<>();

    /**
     * Obsluga aktywacji (wlaczenia, dzieci moga byc w stanie nieaktywnym mimo ze kontrolka rodzic
     * jest w stanie aktywnym).
     */
    private boolean _canBeEnabled = true;

    /**
     * Wspolczynnik od ilusiejsca na kontrolke
     */
    private Integer _weight = null;

    /**
     * Domyslna wartosc zmiennej sprawdzajacej czy kontrolka jest
     * w stanie aktywnym
     */
    private Boolean _hardEnabled = null;

    /**
     * Domyslna wartosc zmiennej sprawdzajacej czy kontrolka jest
     * widoczna
     */
    private Boolean _hardVisible = null;

    /**
     * Domyslna wartosc zmiennej sprawdzajacej czy kontrolka jest
     * wymagana
     */
    protected Boolean _hardRequired = null;

    /**
     * Sluzy do okreslenia nazwy bledu walidacji, gdy kontrolka
     * jest wymagana, a nie posiada zadnych wlasnych bindingow.
     */
    protected static final String ControlValidationName = Dictionary.getInstance()
            .translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Warto\u015b\u0107", ContextType.UserMessage);

    /**
     * Komunikat bledu walidacji dla pola wymaganego
     */
    protected static final String ControlRequirementErrorMessage = Dictionary.getInstance()
            .translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);


    /**
     * Konstruktor Buttona
     *
     * @param context Kontekst
     */
    public Button(Context context)
    {
        super(context);
		// Final, so every constructor assigns it, and it is set before initialize() runs.
		_controlExtension = new ControlExtension(context, this);
        this.initialize();
    }

    /**
     * Alternatywny konstruktor do tworzenia obiektów responsywnych z XML'a
     * @param context Kontekst
     * @param attrs Attributes
     */
    public Button(Context context, AttributeSet attrs)
    {
        super(context, attrs);
		_controlExtension = new ControlExtension(context, this);
        this.initialize();
    }

    /**
     * Alternatywny konstruktor
     * @param context Kontekst
     * @param attrs Attributes
     * @param defStyleAttr DefStyleAttr
     */
    public Button(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
		_controlExtension = new ControlExtension(context, this);
        this.initialize();
    }

    /**
     * Dodaje binding do kontrolki
     *
     * @param binding Binding
     */
    @Override
    public void addBinding(Binding binding)
    {
        // There is no duplicate check, so a binding added twice is validated twice.
        _bindings.add(binding);
    }

    /**
     * Czyści listę bindingów
     */
    @Override
    public void clearBindings()
    {
        //Wyczyść interfejs co za tym idzie obiekty (dla Handler
        for (Binding binding : _bindings)
            binding.clearBinding();

        // Each binding is released before the list is emptied.
        _bindings.clear();
    }

    /**
     * Gets the bindings.
     *
     * @return binding
     */
    @Override
    public List<Binding> getBindings()
    {
        // Returns the live list, not a copy.
        return _bindings;
    }

    /**
     * Pobiera typ buttona
     *
     * @return Typ buttona
     */
    @Override
    public ButtonStyle getButtonStyle()
    {
        return _buttonStyle;
    }

    /**
     * Pobiera Height kontrolki
     *
     * @return Height kontrolki
     */
    @Override
    public Unit getControlHeight()
    {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
    }

    /**
     * Pobiera Interfejs rodzica
     *
     * @return the parent
     */
    @Override
    public IControl getControlParent()
    {
        IControl control = null;

        ViewParent parent = this.getParent();
        if (parent instanceof IControl)
            control = (IControl)parent;

        return control;
    }

    /**
     * Pobiera Width Kontrolki
     *
     * @return Width kontrolki
     */
    @Override
    public Unit getControlWidth()
    {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
    }

    /**
     * Pobiera minimalna wysokość kontrolki
     * 
     * @return Minimalna wysokość kontrolki
     */
    @Override
    public Unit getMinHeightAsUnit()
    {
        return _minHeight;
    }

    /**
     * Pobiera minimalna szerokość kontrolki
     * 
     * @return Minimalna szerokość kontrolki
     */
    @Override
    public Unit getMinWidthAsUnit()
    {
        return _minWidth;
    }

    /**
     * Gets the objectId.
     *
     * @return objectId
     */
    @Override
    public UUID getObjectId()
    {
        return _guid;
    }

    @Override
    public PropertyChangeHandler getPropertyHandler()
    {
        return _propertyChangeHandler;
    }

    /**
     * Gets the textValue.
     *
     * @return text value
     */
    public String getTextValue()
    {
        return super.getText().toString();
    }

    /**
     * Returns value of the control.
     *
     * @return value of the control
     */
    @Override
    public Object getValue()
    {
        return _value;
    }

    /**
     * Inicjalizacja
     */
    private void initialize()
    {
        // These int calls take raw pixels: a 15 px icon gap and a 50 px minimum height.
        // setMinHeight(int) here is the TextView method, not the Unit overload below, so no
        // scaling happens.
        setCompoundDrawablePadding(IconPaddigHeight);
        this.setMinHeight(ButtonHeight);
        setButtonStyle(DefaultButtonStyle);
        // Plain setTextSize uses sp units.
        setTextSize(DefaultButtonSize);

        // The overridden setTypeface ignores the typeface passed and takes the bold font from
        // FontManager.
        setTypeface(getTypeface(), Typeface.BOLD);

        this.setGravity(Gravity.CENTER);
    }

    /**
     * Sprawdza widoczność kontrolki
     *
     * @return true - jeżeli jest widoczna
     */
    @Override
    public boolean isVisible()
    {
        return (this.getVisibility() == VISIBLE);
    }

    /**
     * Called when a property change.
     *
     * @param propertyName A property name.
     * @param value A property value.
     */
    @Override
    public void onPropertyChange(String propertyName, Object value)
    {
        if (_propertyChangeHandler != null)
            _propertyChangeHandler.firePropertyChange(propertyName, value);
    }

    /**
     * Called when the text changes.
     *
     * @param text nowy tekst
     * @param start poczatek zmiany
     * @param lengthBefore dlugosc przed zmiana
     * @param lengthAfter dlugosc po zmianie
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /**
     * Ustawia czy kontrolka ma być aktywna
     *
     * @param enabled true - jeżeli ma być aktywna
     */
    @Override
    public void setEnabled(boolean enabled)
    {
    	// The request is always stored in the extension, even when locked or blocked by the
    	// parent. The view changes only when both the parent and the lock allow it.
    	_controlExtension.setEnabled(enabled);
        if (_canBeEnabled && _hardEnabled == null)
            enable(enabled);
    }

    public void setEnabled(Integer value)
    {
            // null and values of zero or below disable; values above zero enable. Example: 1
            // enables, while 0 or -3 disable.
            setEnabled(value != null && value > 0);
    }
	
	/**
	 * Returns the requested state kept in the extension. This can differ from isEnabled() while
	 * the parent blocks it or a hard lock holds.
	 */
	public boolean getEnabled()
    {
        return _controlExtension.getEnabled();
    }

    /**
     * Ustawienie stanu kontrolki.
     *
     * @param enabled nowy stan aktywności
     */
    private void enable(boolean enabled)
    {
        // The listener gets the applied state. Its exceptions go to ExceptionHandler.
        super.setEnabled(enabled);

        try
        {
            if(_enabledChanged != null)
                _enabledChanged.enabledChanged(enabled);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Metoda ustawiajaca stan mozliwosci wlaczenia.
     *
     * @param value czy kontrolka moze byc aktywna
     */
    @Override
    public void setCanBeEnabled(boolean value)
    {
        // false forces the button disabled. true restores the state stored in the extension. The
        // hard-enabled lock is not checked here.
        _canBeEnabled = value;

        if (value)
            enable(_controlExtension.getEnabled());
        else
            enable(false);
    }

    /**
     * Ustawia minimalną wysokość kontrolki
     * 
     * @param minHeight Minimalna wysokość kontrolki
     */
    @Override
    public void setMinHeight(Unit minHeight)
    {
        _minHeight = minHeight;

        // minHeight must not be null. Its length goes through scalePixelLength before becoming the
        // view minimum.
        this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    /**
     * Ustawia minimalna szerokość kontrolki
     * 
     * @param minWidth Minimalna szerokość kontrolki
     */
    @Override
    public void setMinWidth(Unit minWidth)
    {
        _minWidth = minWidth;

        // minWidth must not be null. It is scaled the same way as the minimum height.
        this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    /**
     * Ustawia zdarzenie zmiany wartości
     *
     * @param onEnabledChanged zdarzenie zmiany wartości
     */
    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged)
    {
        _enabledChanged = onEnabledChanged;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnControlValidation(OnControlValidation value)
    {
    }

    /**
     * Ustawia zdarzenie zmiany wartości
     *
     * @param onVisibleChanged zdarzenie zmiany wartości
     */
    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged)
    {
        _visibleChanged = onVisibleChanged;
    }

    /**
     * Ustawia styl buttona
     *
     */
    public void setButtonStyle(ButtonStyle buttonStyle)
    {
        // Setup runs only when the style differs from the stored one. Passing the same style again
        // does nothing.
        if (_buttonStyle == null || !_buttonStyle.equals(buttonStyle))
        {
            _buttonStyle = buttonStyle;
            updateButtonStyle();
        }
    }

    /**
     * Aktualizuje styl buttona
     */
    private void updateButtonStyle()
    {
        _buttonStyle = ButtonStyle.WAPRO;
        // ToDO Tu ustawiamy teraz odpowiedni styl buttona
        ButtonStyleFactory.setupButtonForStyle(this);
    }

    /**
     * Ustawia tekst buttona
     *
     * @param textValue text
     */
    public void setTextValue(String textValue)
    {
        super.setText(textValue);
        // Reported under the property name "TextValue". Text set through plain setText is not
        // reported, since onTextChanged only calls super.
        onPropertyChange("TextValue", textValue);
    }

    /**
     * Ustawia wartość kontrolki
     *
     * @param value Wartość kontrolki
     */
    @Override
    public void setValue(Object value)
    {
        _value = value;
    }

    /**
     * Ustawia widoczność kontrolki
     *
     * @param visible true - jeżeli ma być widoczna
     */
    @Override
    public void setVisible(boolean visible)
    {
        // A value stored by setHardVisible blocks all later changes.
        if (_hardVisible != null)
            return;

        try
        {
            // Hiding uses GONE, so the button frees its space. Listener exceptions go to
            // ExceptionHandler.
            if (visible)
                this.setVisibility(View.VISIBLE);
            else
                this.setVisibility(View.GONE);

            if (_visibleChanged != null)
                _visibleChanged.visibleChanged(visible);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Ustawia typeface czcionki
     *
     * @param tf typeface
     */
    @Override
    public void setTypeface(Typeface tf)
    {
        super.setTypeface(tf);
    }

    /**
     * Ustawia typeface czcionki
     *
     * @param tf     typeface
     * @param styles Style czcionki
     */
    @Override
    public void setTypeface(Typeface tf, int styles)
    {
        // tf is ignored. The font comes from FontManager by style alone.
        super.setTypeface(FontManager.getInstance().getFont(styles));
    }

    /**
     * Ustawia typeface czcionki
     *
     * @param styles Style czcionki
     */
    public void setTypeface(int styles)
    {
        super.setTypeface(FontManager.getInstance().getFont(styles));
    }

    /**
     * Ustawia wspolczynnik od ilusiejsca na kontrolke
     *
     * @param value Wspolczynnik
     */
    public void setWeight(int value)
    {
        // Applies only if the button already has layout params. Otherwise the weight is stored but
        // not applied until setWeight is called again.
        _weight = value;
        setupLayoutParams();
    }

    /**
     * Ustawia parametry layoutu z uwzglednieniem wspolczynnika wagi
     */
    private void setupLayoutParams()
    {
        ViewGroup.LayoutParams params = getLayoutParams();
        if(_weight != null && params != null)
        {
            // The new params keep only width and height, so margins and gravity of the old params
            // are dropped. Example: width 0 and weight 2 next to a sibling with weight 1 takes two
            // thirds of the free width.
            LinearLayout.LayoutParams as = new LinearLayout.LayoutParams(params.width, params.height, _weight);

            super.setLayoutParams(as);
        }
    }

    /**
     * Pobiera Informacje o validacjach
     */
    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception
    {
        // Returns an empty list while validation is disabled. The extension's stored collection is
        // then left untouched.
        List<PropertyValidation> collection = new ArrayList<>();

        if (_controlExtension.isValidationEnabled()) {
            // Sprawdzamy czy kontrolka jest hard ustawiona na wymagana i jesli tak to zwracamy
            // tylko komunikat informujacy o tym ze pole wartosc jest wymagane.

            if (_hardRequired != null && _hardRequired) {
                // When hard required, only the required entry is reported and bindings are
                // skipped.
                PropertyValidation result = getControlValidationInfo();

                if (result != null)
                    collection.add(result);

            } else {

                // With no bindings, the empty list is returned before being stored in the
                // extension.
                if (_bindings == null || _bindings.size() <= 0)
                    return collection;

                // Get validation for all bindings
                for (Binding binding : _bindings) {
                    // Jest to sprawdzanie dla bindingow zagniezdzonych
                    if (binding.getValidatedObject() != null) {
                        // Bindings without a validated object are skipped.
                        PropertyValidation result = binding.getValidation();

                        if (result != null)
                            collection.add(result);
                    }
                }
            }

            // The collected result is stored in the extension as well as returned.
            _controlExtension.setValidationInfoCollection(collection);
        }

        return collection;
    }

    /**
     * Execute on error event.
     */
    @Override
    public void onError()
    {
        // An error event is handled like a tap: performClick runs the click listener.
        performClick();
    }
	
    @Override
    public IControlExtension getControlExtension() {
        return _controlExtension;
    }
    
    @Override
    public String getLabelText() {
        return _controlExtension.getLabelText();
    }
    
    @Override
    public String getNotificationInfo() {
        return _controlExtension.getNotificationInfo();
    }
    
    @Override
    public IControl getValidationView() {
        return _controlExtension.getValidationView();
    }

    @Override
    public boolean isDialogMode() {
        return  _controlExtension.isDialogMode();
    }

    /**
     * Specifies if validation is hidden.
     *
     * @return True if validation is hidden, false otherwise.
     */
    @Override
    public boolean isHideValidation() {
        return _controlExtension.isHideValidation();
    }

    /**
     * Gets the required flag.
     *
     * @return required flag
     */
    @Override
    public boolean isRequired() {
        return  _controlExtension.isRequired();
    }
    
    @Override
    public void setDialogMode(boolean value) {
        _controlExtension.setDialogMode(value);
    }

    @Override
    public void setEnableValidation(boolean enableValidation) {
    	_controlExtension.setValidationEnabled(enableValidation);
    }

    /**
     * Specifies if validation is hidden.
     *
     * @param value True if validation should be hidden, false otherwise.
     */
    @Override
    public void setHideValidation(boolean value) {
        _controlExtension.setHideValidation(value);
    }
    
    @Override
    public void setLabelText(String value) {
        _controlExtension.setLabelText(value);
    }
    
    @Override
    public void setNotificationInfo(String value) {
        _controlExtension.setNotificationInfo(value);
    }
    /**
     * Sets the required flag.
     *
     * @param isRequired required flag
     */
    @Override
    public void setRequired(boolean isRequired) {
        // Ignored once setHardRequired has stored a value.
        if (_hardRequired == null)
            _controlExtension.setRequired(isRequired);
    }
        
    @Override
    public void setValidationView(IControl value) {
        _controlExtension.setValidationView(value);
    }

    /**
     * Set hard enabled;
     *
     * @param value A flag indicting whether set hard enabled;
     */
    @Override
    public void setHardEnabled(Boolean value){
        // Unlocks, applies the state, then locks. A null value cannot be unboxed.
        _hardEnabled = null;
        setEnabled(value.booleanValue());
        _hardEnabled = value;
    }

    /**
     * Set hard visible;
     *
     * @param value A flag indicting whether set hard visible;
     */
    @Override
    public void setHardVisible(Boolean value){
        // Same order as setHardEnabled: unlock, apply, then lock. A null value cannot be unboxed.
        _hardVisible = null;
        setVisible(value);
        _hardVisible = value;
    }

    /**
     * Set hard required;
     *
     * @param value A flag indicting whether set hard required;
     */
    @Override
    public void setHardRequired(Boolean value){
        // Same order: unlock, apply, then lock. A null value cannot be unboxed.
        _hardRequired = null;
        setRequired(value);
        _hardRequired = value;
    }

    /**
     * Funkcja zwracajaca informacje o walidacji dla danej kontrolki.
     *
     * @return PropertyValidation
     */
    private PropertyValidation getControlValidationInfo()
    {
        // A single empty ValidationInfo under ControlValidationName marks the control as required.
        // This method never returns null.
        PropertyValidation propertyValidation = new PropertyValidation();
        propertyValidation.setPropertyName(ControlValidationName);

        // Dodajemy kumunikat o ztym ze dana kontrolka jest wymagana
        propertyValidation.getValidationInfoCollection().add(new ValidationInfo());

        return propertyValidation;
    }
}
