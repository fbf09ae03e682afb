package ZallaTia.Controls.Wizard;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Krok kreatora
 */
public class Step extends RelativeLayout implements IControl, IControlContainer, IMargin
{
    /**
     * Id kontrolki root
     */
    private static final int ContentLayoutID = 1;
    /**
     * Id kontrolki przewijajacej
     */
    private static final int ScrollLayoutID = 2;
    
    /**
     * Ids 1 to 3 only need to be distinct among the step's own children. The RelativeLayout ABOVE
     * rule in addWizardButtons refers to this one.
     */
    private static final int WizardButtonsId = 3;
    /**
     * Tytuł kroku podsumowania
     */
    private static final String _summaryTitle = Dictionary.getInstance().translate("11f7ef80-0f82-4500-9a62-96d56c4a639b", "Podsumowanie", ContextType.UserMessage);
    
    /**
     * Tytuł kroku zakończenia
     */
    private static final String _endTitle = Dictionary.getInstance().translate("2de1f197-cae1-4d48-9063-3396a66e2618", "Potwierdzenie", ContextType.UserMessage);
    /**
     * Kontrolka root
     */
    protected LinearLayout _contentLayout;
    
    /**
     * Created only by the first addWizardButtons call and null until then.
     */
    protected BottomButtons _bottomButtons;
    
    /**
     * Kontrolka scroll
     */
    protected ScrollView _scrollLayout;
    /**
     * GUID kontrolki
     */
    private final UUID _guid = UUID.randomUUID();
    /**
     * Przypisana funkcja do obsługi zdarzenia zmiany wartości Visible.
     */
    private OnVisibleChanged _visibleChanged = null;
    /**
     * Przypisana funkcja do obsługi zdarzenia zmiany wartości Enabled.
     */
    private OnEnabledChanged _enabledChanged = null;
    /**
     * Minimalna wysokość
     */
    private Unit _minHeight = null;
    
    /**
     * Set through addControl or addViewControl with the AdditionalBottomButton position. It
     * reaches the bottom buttons only if it is set before addWizardButtons runs.
     */
    private View _additionalContent;
    
    /**
     * Minimalna szerokość
     */
    private Unit _minWidth = null;
    
    /**
     * Wartosc kontrolki
     */
    private Object _value = null;
    
    
    /**
     * Indeks kroku
     */
    private int _index;
    /**
     * Tytuł kroku
     */
    private String _title;
    /**
     * Informacja dla użytkownika
     */
    private String _userInformation;
    /**
     * Stan w którym znajduje się krok
     */
    private StepState _stepState = StepState.Unvisited;
    /**
     * Czy krok jest poprawny pod kątem walidacji
     */
    private boolean _isValid = false;
    /**
     * Typ kroku
     */
    private StepType _stepType = StepType.Standard;
    /**
     * Czy istnieje możliwośc scroll'a
     */
    private boolean _isScrollable = true;
    /**
     * Styl przycisków kreatora
     */
    protected BottomButtonStyle _wizardButtonStyle = BottomButtonStyle.Normal;
    
    /**
     * Wraps _bottomButtons. It is null until addWizardButtons, so getWizardButtons can return
     * null.
     */
    protected WizardButtons _wizardButtons;
    
    /**
     * Sum of Error-type validation entries. It can be larger than the number of controls in
     * _errors.
     */
    private int _errorCount = 0;
    
    /**
     * Controls with errors, rebuilt by validate. getErrors returns this same list, so a held
     * reference also sees later clears.
     */
    private final List<IValidationInfoSupport> _errors = new ArrayList<>();
    
    /**
     * Once non-null, setEnabled is ignored. _hardVisible likewise blocks setVisible and
     * setVisibility.
     */
    private Boolean _hardEnabled = null;
    
    private Boolean _hardVisible = null;
    
    /**
     * Applied only by setLayoutParams calls made after setMargin. The params set in initialize get
     * no margin.
     */
    private OffsetValue _margin;
    
    /**
     * Ustawienie czy kontrolka może być włączona.
     * Flaga jest kombinowana z _enabled
     */
    private boolean _canBeEnabled = true;
    /**
     * Last requested Enabled value. It is kept even while _canBeEnabled is false, so
     * setCanBeEnabled(true) can restore it.
     */
    private boolean _enabled = true;
    
    public Step(Context context)
    {
        super(context);
        initialize();
    }
    
    public Step(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }
    
    /**
     * Dodaje kontrolkę
     *
     * @param control Kontrolka
     * @param layoutInfo Informacja o layout'cie
     */
    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException {
        Integer layoutPositionId = layoutInfo.getLayoutPositionId();
        View view = (View) control;
        // Wrapping uses the content layout's orientation, which initialize fixes to vertical.
        view = ControlExtension.createExtendedView(getContext(), view, _contentLayout.getOrientation());
        
        // A position id sends the control to an inner slot instead of the content list.
        if (layoutPositionId != null) {
            addInnerControl(layoutPositionId, control);
        } else {
            _contentLayout.addView(view);
        }
 
    }
    
    public void addViewControl(View view, ControlLayoutInfo layoutInfo) throws LibraryException
    {
        Integer layoutPositionId = layoutInfo.getLayoutPositionId();
        View extendedView = ControlExtension.createExtendedView(getContext(), view, _contentLayout.getOrientation());
        
        if (layoutPositionId != null) {
            addInnerControl(layoutPositionId, view);
        } else {
            _contentLayout.addView(extendedView);
        }
        
    }
    
    /**
     * Only AdditionalBottomButton is accepted; any other position id throws LibraryException.
     */
    private void addInnerControl(int layoutPositionId, IControl control) throws LibraryException {
        switch (layoutPositionId) {
            case AdditionalBottomButton:
                
                _additionalContent = (View) control;
                break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("e13f9eba-05a5-48c7-a216-508103d36d52", "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
                
                
        }
    }
    
    /**
     * Same rule as the IControl overload, but the view is stored as given.
     */
    private void addInnerControl(int layoutPositionId, View view) throws LibraryException {
        switch (layoutPositionId) {
            case AdditionalBottomButton:
                
                _additionalContent = view;
                break;
            default:
                throw new LibraryException(Dictionary.getInstance().translate("e13f9eba-05a5-48c7-a216-508103d36d52", "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
                
                
        }
    }
    
    /**
     * Layout position id matched by addInnerControl.
     */
    private static final int AdditionalBottomButton = 1;
    
    /**
     * Only the first call has effect; later calls are ignored, whatever text or cancel setting
     * they pass. The button style is read from _wizardButtonStyle at this moment, so
     * setStepButtonStyle must be called before this.
     */
    public void addWizardButtons(String saveButtonText, boolean disableCancel){
        
        
        if(_wizardButtons == null) {
            
            _bottomButtons = BottomButtonsFactory.createBottomButtons(_wizardButtonStyle, getContext());
            _wizardButtons = new WizardButtons(_bottomButtons, _wizardButtonStyle);
            _wizardButtons.setSaveButtonText(saveButtonText);
            _wizardButtons.setDisableCancel(disableCancel);
            
            _bottomButtons.setId(WizardButtonsId);
            
            if(_additionalContent != null){
                _bottomButtons.setAdditionalContent(_additionalContent);
            }
            
            // With exactly one child, the buttons are pinned to the bottom of the step and the
            // content area is laid out above them. Otherwise they are appended to the content list
            // and scroll with it.
            if (_contentLayout.getChildCount() == 1) {
    
    
                LayoutParams layoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                
                _bottomButtons.setLayoutParams(layoutParams);
    
                // The ABOVE rule goes on whichever view setScrollingEnabled made the step's direct
                // child. The rule is set only here, so changing scrolling afterwards does not move
                // it.
                if (_isScrollable) {
                    ((LayoutParams) _scrollLayout.getLayoutParams())
                            .addRule(RelativeLayout.ABOVE, _bottomButtons.getId());
                    
                }else{
                    ((LayoutParams) _contentLayout.getLayoutParams())
                            .addRule(RelativeLayout.ABOVE, _bottomButtons.getId());
                }
                
                addView(_bottomButtons);
                
                
            } else {
                _contentLayout.addView(_bottomButtons);
    
            }
        }
        
        
        
        
    }
    
    
    /**
     * Usuwa wszystkie kontrolki
     */
    @Override
    public void clear() {
        _contentLayout.removeAllViews();
    }
    
    /**
     * Zwraca wysokość kontrolki
     * @return Wysokosc kontrolki
     */
    @Override
    public Unit getControlHeight() {
        // Measured size is zero until the first measure pass.
        DisplayMeasure display = DisplayMeasure.getInstance();
        return new Unit(display.scaleDipLength(getMeasuredHeight()));
    }
    
    /**
     * Zwraca kontrolkę-rodzica
     * @return Kontrolka-rodzic lub null
     */
    @Override
    public IControl getControlParent() {
        IControl parent = null;
        ViewParent viewParent = getParent();
        if (viewParent instanceof IControl) {
            parent = (IControl) viewParent;
        }
        
        return parent;
    }
    
    /**
     * Zwraca szerokość kontrolki
     * @return Szerokość kontrolki
     */
    @Override
    public Unit getControlWidth() {
        DisplayMeasure display = DisplayMeasure.getInstance();
        return new Unit(display.scaleDipLength(getMeasuredWidth()));
    }
    
    /**
     * Zwraca ilość błędów
     *
     * @return Ilość błędów
     */
    public int getErrorCount() {
        return _errorCount;
    }
    
    public List<IValidationInfoSupport> getErrors() {
        return _errors;
    }
    
    /**
     * Zwraca indeks kroku
     *
     * @return Indeks kroku
     */
    public int getIndex() {
        return _index;
    }
    
    /**
     * Zwraca minimalną wysokość kontrolki
     * @return Minimalna wysokość
     */
    @Override
    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }
    
    /**
     * Zwraca minimalną szerokość kontrolki
     * @return Minimalna szerokość
     */
    @Override
    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }
    
    /**
     * Zwraca GUID kontrolki
     *
     * @return GUID kontrolki
     */
    @Override
    public UUID getObjectId()
    {
        return _guid;
    }
    
    /**
     * Zwraca stan kroku
     *
     * @return Stan kroku
     */
    public StepState getStepState() {
        return _stepState;
    }
    
    /**
     * Zwraca typ kroku
     *
     * @return Typ kroku
     */
    public StepType getStepType() {
        return _stepType;
    }
    
    /**
     * Zwraca tytuł kroku
     *
     * @return Tytuł kroku
     */
    public String getTitle() {
        return _title;
    }
    
    /**
     * Zwraca informację dla użytkownika
     *
     * @return Informacja dla użytkownika
     */
    public String getUserInformation() {
        return _userInformation;
    }
    
    @Override
    public Object getValue() {
        return _value;
    }
    
    public WizardButtons getWizardButtons() {
        return _wizardButtons;
    }
    
    /**
     * Inicjalizacja kontrolki
     */
    private void initialize() {
        // The scroll view and content layout are created here but attached only by
        // setScrollingEnabled at the end, once both exist.
        _scrollLayout = new ScrollView(getContext());
        _scrollLayout.setScrollbarFadingEnabled(false);
        _scrollLayout.setFillViewport(false);
        _scrollLayout.setId(ScrollLayoutID);
        _scrollLayout.setLayoutParams(
                new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        
        // This runs before any setMargin, so the step's own params get no margins here.
        setLayoutParams(
                new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        
        _contentLayout = new LinearLayout(getContext());
        _contentLayout.setId(ContentLayoutID);
        _contentLayout.setOrientation(LinearLayout.VERTICAL);
        _contentLayout.setLayoutParams(
                new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        
        setScrollingEnabled(true);
    }
    
    /**
     * Czy kontrolka jest widoczna.
     * @return Czy kontrolka jest widoczna
     */
    @Override
    public boolean isVisible()
    {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Usunięcie kontrolki
     * @param control Kontrolka
     */
    @Override
    public void removeControl(IControl control) {
        // A control wrapped by ControlExtension is removed together with its wrapper.
        _contentLayout.removeView(ControlExtension.extendedViewIn(_contentLayout, (View) control));
    }
    
    /**
     * Ustawia czy kontrolka jest aktywna
     *
     * @param value
     *            Wartosc
     */
    @Override
    public void setEnabled(boolean value) {
        // While a hard value is set, the call is ignored entirely, including the stored _enabled.
        if(_hardEnabled == null) {
            _enabled = value;
            // _enabled is stored regardless, so a later setCanBeEnabled(true) reapplies it.
            if (_canBeEnabled) {
                enable(value);
            }
        }
    }
    
    /**
     * Ustawia czy istnieje možliwość scroll'a
     *
     * @param value
     *            Wartosc
     */
    public void setScrollingEnabled(boolean value) {
        _isScrollable = value;
        
        // Detach from every possible parent first, because adding a view that still has a parent
        // throws IllegalStateException. Removing a view that is not a child does nothing, so this
        // also works on the first call from initialize.
        _scrollLayout.removeView(_contentLayout);
        removeView(_scrollLayout);
        removeView(_contentLayout);
        
        if (value) {
            _scrollLayout.addView(_contentLayout);
            addView(_scrollLayout);
        } else {
            addView(_contentLayout);
        }
    }
    
    /**
     * Przewija do danej pozycji
     *
     *@param position
     *            Pozycja na scrollView
     */
    public void scrollTo(int position) {
        if (_scrollLayout != null) {
            _scrollLayout.smoothScrollTo(0, position);
        }
    }
   
    /**
     * Ustawia indeks kroku
     *
     * @param value
     *            Indeks kroku
     */
    public void setIndex(int value) {
        _index = value;
    }
    
    /**
     * Ustawia czy krok jest poprawny pod kątem walidacji
     *
     * @param value
     *            Używana flaga walidacji
     */
    public void setIsValid(boolean value) {
        _isValid = value;
    }
    
    /**
     * Ustawia minimalna wysokość kontrolki
     *
     * @param value
     *            Minimalna wysokość
     */
    @Override
    public void setMinHeight(Unit value) {
        _minHeight = value;
        
        DisplayMeasure display = DisplayMeasure.getInstance();
        // value must not be null. The length is converted through DisplayMeasure before it reaches
        // View.setMinimumHeight.
        setMinimumHeight(display.scalePixelLength(_minHeight.getLength()));
    }
    
    /**
     * Ustawia minimalna szerokość kontrolki
     *
     * @param value
     *            Minimalna szerokość
     */
    @Override
    public void setMinWidth(Unit value) {
        _minWidth = value;
        DisplayMeasure display = DisplayMeasure.getInstance();
        // value must not be null, as in setMinHeight.
        setMinimumWidth(display.scalePixelLength(_minWidth.getLength()));
    }
    
    /**
     * Ustawia metodę obsługującą zdarzenie zmiany flagi Enabled.
     * @param value Metoda obsługująca zdarzenie.
     */
    @Override
    public void setOnEnabledChanged(OnEnabledChanged value) {
        _enabledChanged = value;
    }

    /**
     * Ustawia metodę obsługującą zdarzenie zmiany flagi Visible.
     * @param value Metoda obsługująca zdarzenie.
     */
    @Override
    public void setOnVisibleChanged(OnVisibleChanged value) {
        _visibleChanged = value;
    }

    /**
     * Ustawia stan kroku
     *
     * @param value
     *            Stan kroku
     */
    public void setStepState(StepState value) {
        _stepState = value;
    }
    
    /**
     * Ustawia typ kroku
     *
     * @param value
     *            Typ kroku
     */
    public void setStepType(StepType value) {
        _stepType = value;
        
        // Summary and End replace any title with the fixed translated one. Begin and Standard keep
        // the current title, so a setTitle made after this call wins.
        switch (value) {
            case Summary:
                _title = _summaryTitle;
                break;
            case End:
                _title = _endTitle;
                break;
        }
    }
    
    /**
     * Ustawia tytuł kroku
     *
     * @param value
     *            Tytuł kroku
     */
    public void setTitle(String value) {
        _title = value;
    }
    
    /**
     * Ustawia informację dla użytkownika
     *
     * @param value
     *            Informacja dla użytkownika
     */
    public void setUserInformation(String value) {
        _userInformation = value;
    }
    
    /**
     * Ustawia wartosc kontrolki
     * @param value
     *            Wartosc
     */
    @Override
    public void setValue(Object value) {
        _value = value;
    }
    
    /**
     * Ustawia flage Visible.
     * @param value Widoczność
     */
    @Override
    public void setVisibility(int value) {
        // While _hardVisible is set, every visibility change made through this method is ignored.
        if (_hardVisible == null) {
            super.setVisibility(value);
            try {
                _contentLayout.setVisibility(value);
                
                if (_visibleChanged != null) {
                    _visibleChanged.visibleChanged(value == VISIBLE);
                }
                
                // GONE also detaches the step from its parent, so showing it again needs the
                // container to re-add it. Without a parent the removal throws, and
                // ExceptionHandler receives it after the listener has already run.
                if (value == GONE)
                    ((ViewGroup) getParent()).removeView(this);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }
    
    public ViewGroup getContentLayout() {
        return _contentLayout;
    }
    
    /**
     * Ustawia flagę Visible
     * @param value Czy kontrolka ma być widoczna
     */
    @Override
    public void setVisible(boolean value) {
        // false maps to GONE, not INVISIBLE, so hiding also removes the step from its parent.
        if (_hardVisible == null) {
            if (value)
                setVisibility(VISIBLE);
            else
                setVisibility(GONE);
        }
        
    }
    
    /**
     * Walidacja kroku
     *
     * @return Czy walidacjia przeszła poprawnie
     */
    public boolean validate() throws Exception {
        // Reset first so repeated validation does not pile up old results. Entries added earlier
        // through addError or addErrorView are dropped too.
        _errors.clear();
        _errorCount = 0;
        // Validation starts at the step itself, so views attached beside the content layout, such
        // as pinned bottom buttons, are visited too.
        validateChildren(this);
        // Validity follows the number of controls in _errors, not _errorCount.
        boolean isValid =  _errors.size() == 0;
        _isValid = isValid;
        return isValid;
    }
    
    /**
     * Przejście przez wszystkie dzieci w celu wykonania walidacji
     * @param parent Rodzic, dla którego wykonywana jest walidacja
     * @throws Exception
     */
    private void validateChildren(ViewGroup parent) throws Exception {
 
        int count = parent.getChildCount();
    
        for (int i = 0; i < count; i++) {
            View ch = parent.getChildAt(i);
            
            // A view that supports validation is validated but not descended into; its own
            // children are not searched here.
            if (ch instanceof IValidationInfoSupport) {
                validateControl((IValidationInfoSupport) ch);
            } else if (ch instanceof ViewGroup) {
                validateChildren((ViewGroup) ch);
            }
        }
    }
    /**
     * Adds to the list without changing _errorCount, unlike addError.
     */
    public void addErrorView(IValidationInfoSupport view) {
        _errors.add(view);
    }
    
    /**
     * Walidacja kontrolki
     *
     * @param control Kontrolka
     * @throws Exception
     */
    private void validateControl(IValidationInfoSupport control) throws Exception {
        if (control instanceof IControl) {
            IControl ctl = (IControl) control;
            // Disabled controls are skipped and never count as errors.
            if (!ctl.isEnabled()) {
                return;
            }
        }
        
        int errorCount = 0;
        for (PropertyValidation validation : control.getValidationInfo()) {
            errorCount += validateProperties(validation);
        }
        
        // Example: two properties with 2 and 1 errors add 3 to _errorCount, but the control is
        // added to _errors only once.
        if (errorCount > 0) {
            _errorCount += errorCount;
            _errors.add(control);
        }
    }
    
    /**
     * view must also implement IValidationInfoSupport, or the cast throws ClassCastException.
     */
    public void addError(IControl view) {
        _errorCount++;
        _errors.add((IValidationInfoSupport) view);
    }
    
    /**
     * Walidacja określonej kontrolki i jej parametrów.
     * Jeśli nie ma błędów, nic nie zmienia.
     * @param propertyValidation Walidacja
     * @return Liczba błędów kontrolki.
     */
    private int validateProperties(PropertyValidation propertyValidation) {
        int errorCount = 0;
        for (ValidationInfo info : propertyValidation.getValidationInfoCollection()) {
            // Only Error entries are counted; every other validation type is ignored.
            if (info.getValidationType() != ValidationType.Error) {
                continue;
            }
            
            ++errorCount;
        }
        
        return errorCount;
    }
    
    /**
     * Ustawia sposób przedstawienia przycisków nawigacyjnych kroku
     * @param value Sposób przedstawienia przycisków
     */
    public void setStepButtonStyle(BottomButtonStyle value) {
        _wizardButtonStyle = value;
    }

    
    public BottomButtonStyle getStepButtonStyle(){
        return _wizardButtonStyle;
    }
    
    @Override
    public void setHardEnabled(Boolean value) {
        // The hard flag is cleared and the value applied before the new flag is stored. A null
        // value only releases the lock. Afterwards setEnabled has no effect while the value is
        // non-null.
        _hardEnabled = null;
        if (value != null) {
            setEnabled(value);
        }
        _hardEnabled = value;
    }
    
    @Override
    public void setHardVisible(Boolean value) {
        // Same order as setHardEnabled. A false value makes the step GONE and detaches it from its
        // parent.
        _hardVisible = null;
        if (value != null) {
            setVisible(value);
        }
        _hardVisible = value;
    }
    
    @Override
    public void setMargin(OffsetValue margin) {
        _margin = margin;
    }
    
    /**
     * Ustawia margin dla kontrolki
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Margins apply only to MarginLayoutParams, which RelativeLayout.LayoutParams extends.
        if (_margin != null) {
            if (params instanceof MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)params).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
            }
        }
        super.setLayoutParams(params);
    }
    
    /**
     * Ustawiamy czy kontrolka może być włączona.
     * Czy to jest nadrzędne wartość dla Enabled.
     * @param value Nadrzędna wartość filgi Enabled
     */
    @Override
    public void setCanBeEnabled(boolean value) {
        _canBeEnabled = value;
        if (_canBeEnabled) {
            // Restores the last value passed to setEnabled. The false branch forces the step off
            // but keeps that value.
            enable(_enabled);
        } else {
            enable(false);
        }
    }
    
    /**
     * Włączenie lub wyłączanie StepControl i przekazanie informacji do Child Controls, o tym, jaka jest wartość Enabled
     * dla ich rodzica.
     * @param enabled Obecna wartość Enabled
     */
    private void enable(boolean enabled) {
        // The step itself takes the passed value and the listener reports it. Children get the
        // combined _canBeEnabled && _enabled instead.
        super.setEnabled(enabled);
        
        boolean enableValue = _canBeEnabled && _enabled;
        // Only the content layout's subtree is notified.
        notifyChilds(_contentLayout, enableValue);
        
        try {
            if (_enabledChanged != null) {
                _enabledChanged.enabledChanged(enabled);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
    
    /**
     * Przekazanie informacji do Child Controls, czy mogą być włączone.
     * @param parentLayout Rodzic, dla którego powiadamiane są Child Controls.
     * @param value Informacja
     */
    private void notifyChilds(ViewGroup parentLayout, boolean value) {
        int count = parentLayout.getChildCount();
        
        for (int i = 0; i < count; i++) {
            View view = parentLayout.getChildAt(i);
            
            // IControl children receive the value and are not descended into; plain ViewGroups are
            // searched further.
            if (view instanceof IControl) {
                ((IControl)view).setCanBeEnabled(value);
            } else if (view instanceof ViewGroup) {
                this.notifyChilds((ViewGroup)view, value);
            }
        }
    }

    /**
     * Zwraca metodę obsługującą zdarzenie zmiany flagi Visible.
     * @return Metoda obsługująca zdarzenie.
     */
    public OnVisibleChanged getOnVisibleChanged() {
        return _visibleChanged;
    }

    /**
     * Krok nie obsługuje zdarzenia zmiany stanu aktywności.
     * @return Zawsze null
     */
    @Override
    public OnActivityStateChanged getOnActivityStateChanged(){
        return null;
    }
}
