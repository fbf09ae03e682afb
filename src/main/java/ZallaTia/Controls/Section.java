package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Settings.SectionSettings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * Kontrolka Section
 *
 */
public class Section extends LinearLayout implements IControl, IControlContainer, IMargin
{
    /**
     * Global Unique ID
     */
    private final UUID _guid = UUID.randomUUID();
    /**
     * Header kontrolki
     */
    private Header _header;
    /**
     * Layout w ktorym przechowywane sa kotrolki
     */
    private LinearLayout _contentLayout;
    /**
     * Widoczność
     */
    private int _visiblityState;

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
     * Wartosc kontrolki.
     */
    private Object _value = null;

    /**
     * Zdarzenie zmiany wartości
     */
    private OnEnabledChanged _enabledChanged = null;

    /**
     * Odstępy przy ustawieniu layouta
     */
    private OffsetValue _margin;

    /**
     * Wspolczynnik od ilusiejsca na kontrolke
     */
    private Float _weight = null;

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
     * Obesluga aktywacji (wlaczenia, dzieci moga byc w stanie nieaktywnym mimo ze kontrolka rodzic
     * jest w stanie aktywnym).
     */
    private boolean _canBeEnabled = true;

    /**
     * Zmienna mowi o tym czy kontrolka ma byc aktywna.
     */
    private boolean _enabled = true;

    /**
     * Konstruktor Section
     *
     * @param context Kontekst
     */
    public Section(Context context)
    {
        super(context);
        this.initialize();
    }
	
	/**
     * Dodaje kontrolkę
     *
     * @param control Kontrolka
     * @param layoutInfo Informacje o układzie kontrolki
     */
    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException
    {
        // The wrapper is built for the orientation of the content layout that holds it, which
        // setSectionOrientation sets.
        View extendedView = ControlExtension.createExtendedView(this.getContext(), (View)control, _contentLayout.getOrientation());

        // Controls go into the content layout, below the header and above the bottom spacer.
        _contentLayout.addView(extendedView);
    }

    /**
     * Inicjalizacja
     */
    private void initialize()
    {
        Context context = getContext();

        // Children stack top to bottom: header, content, spacer.
        this.setOrientation(LinearLayout.VERTICAL);

        _header = new Header(context, false);
        // The header height comes from SectionSettings.MinimumHeight as a pixel value, and its
        // width follows the section.
        _header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SectionSettings.MinimumHeight));

        _contentLayout = new LinearLayout(context);
        _contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The order of these three addView calls sets the visual order. clear() and removeControl
        // touch only the content layout, so the header and spacer stay.
        this.addView(_header);
        this.addView(_contentLayout);
        this.addView(new VerticalSpacer(context));
    }

    /**
     * Czysci kontrolkę
     */
    @Override
    public void clear()
    {
        _contentLayout.removeAllViews();
    }

    /**
     * Pobiera Height kontrolki
     *
     * @return Height kontrolki
     */
    @Override
    public Unit getControlHeight()
    {
        // The measured height is 0 before the first layout pass. The pixel value goes through
        // scaleDipLength.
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

        // Null when the section is detached or when the parent is a plain ViewGroup rather than an
        // IControl.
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
     * Gets the contentLayout.
     *
     * @return content layout
     */
    public LinearLayout getContentLayout()
    {
        return _contentLayout;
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
     * Gets the visible flag.
     *
     * @return visible flag
     */
    @Override
    public boolean isVisible()
    {
        // INVISIBLE and GONE both count as not visible.
        return (this.getVisibility() == VISIBLE);
    }

    /**
     * Zdejmuje kontrolę
     *
     * @param control Kontrolka
     */
    @Override
    public void removeControl(IControl control)
    {
        // A control wrapped by ControlExtension is removed together with its wrapper.
        _contentLayout.removeView(ControlExtension.extendedViewIn(_contentLayout, (View)control));
    }

    /**
     * Ustawia czy kontrolka ma być klikalna
     *
     * @param clickable klikalność
     */
    @Override
    public void setClickable(boolean clickable)
    {
        // Clickability and the click listener apply to the content layout only. The header takes
        // neither.
        _contentLayout.setClickable(clickable);
    }

    /**
     * Ustawia czy kontrolka ma być aktywna
     *
     * @param enabled true - jeżeli ma być aktywna
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // Ignored once setHardEnabled has stored a non-null value. Otherwise the request is kept
        // in _enabled and applied only while the parent allows it. If the parent does not allow
        // it, a later setCanBeEnabled(true) applies it.
        if (_hardEnabled == null) {
            _enabled = enabled;

            if (_canBeEnabled)
                enable(enabled);
        }
    }

    /**
     * Ustawia styl nagłówka
     *
     * @param background klasa ButtonBackground
     */
    public void setHeaderStyle(BackgroundStyle background)
    {

        _header.setHeaderBackground(background);
    }

    /**
     * Ustawia tekst na nagłówku
     *
     * @param text Text
     */
    public void setHeaderText(String text)
    {

        _header.setTextValue(text);
    }

    /**
     * Ustawia pozycje dla zawartości Section
     *
     * @param gravity pozycja zawartości
     */
    public void setHorizontalSectionGravity(int gravity)
    {

        _contentLayout.setHorizontalGravity(gravity);
    }

    /**
     * Ustawia pionową pozycję dla zawartości Section
     *
     * @param gravity pozycja zawartości
     */
    public void setVerticalSectionGravity(int gravity)
    {

        _contentLayout.setVerticalGravity(gravity);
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

        // minHeight must not be null. The Unit is kept for getMinHeightAsUnit, and its length,
        // scaled by scalePixelLength, becomes the view minimum.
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

        // minWidth must not be null. It is stored and scaled the same way as the minimum height.
        this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    /**
     * Sets OnEnabledChanged event.
     *
     * @param onEnabledChanged OnEnabledChanged event
     */
    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged)
    {

        _enabledChanged = onEnabledChanged;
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
     * Sets on click listener.
     *
     * @param onClickListener on click listener
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        // Taps on the header do not reach this listener.
        _contentLayout.setOnClickListener(onClickListener);
    }

    /**
     * Ustawia układ zawartości Section
     *
     * @param orientation układ zawartości
     */
    public void setSectionOrientation(int orientation)
    {
        // Only the content layout changes direction. The section itself stays vertical.
        _contentLayout.setOrientation(orientation);
    }

    /**
     * Ustawia wartosc kontrolki
     *
     * @param value Wartosc kontrolki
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
        // Ignored once setHardVisible has stored a value. Hiding uses GONE, so the section frees
        // its space.
        if (_hardVisible == null){
            try
            {
                if (visible)
                    this.setVisibility(View.VISIBLE);
                else
                    this.setVisibility(View.GONE);

                // The listener runs after the visibility change. Any exception from it goes to
                // ExceptionHandler instead of out of this call.
                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(visible);
            }
            catch(Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Shows/Hides the view.
     *
     * @param isViewGone A flag indicting whether to show or hide the view.
     */
    public void setViewGone(boolean isViewGone)
    {
        // Ignored once a hard visibility is set. The visibility listener is not notified here.
        if (_hardVisible == null)
            if (isViewGone)
            {
                // Saves the current state so that showing restores it. _visiblityState starts at
                // 0, which equals View.VISIBLE, so showing without a prior hide makes the view
                // visible. Two hides in a row save GONE, and a later show then leaves it gone.
                _visiblityState = this.getVisibility();
                this.setVisibility(View.GONE);
            }
            else
            {
                this.setVisibility(_visiblityState);
            }
    }

    /**
     * Set hard enabled;
     *
     * @param value A flag indicting whether set hard enabled;
     */
    @Override
    public void setHardEnabled(Boolean value){
        // Order matters: the lock is cleared, the state applied, then locked again. value must not
        // be null, because it is unboxed.
        _hardEnabled = null;
        setEnabled(value);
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
     * Ustawia możliwość aktywacj kontrolki
     *
     * @param value do ustawienia
     */
    @Override
    public void setCanBeEnabled(boolean value)
    {
        // Driven by the parent chain. false forces the section disabled whatever was requested.
        // true restores the last request kept in _enabled. The hard-enabled lock is not checked
        // here.
        _canBeEnabled = value;

        if (value)
            enable(_enabled);
        else
            enable(false);
    }

    /**
     * Ustawienie stanu kontrolki.
     *
     * @param enabled nowy stan aktywności
     */
    private void enable(boolean enabled)
    {
        // Applies to the section view itself. Children are updated below.
        super.setEnabled(enabled);

        // Koszmar po prostu ;/
        // Naprawic !
        boolean canBeEnabled = _canBeEnabled && _enabled; // nadpisujemy
        // Only the content layout's subtree is notified, not the header. In every call path in
        // this class, this flag equals the enabled argument; for example, setCanBeEnabled(false)
        // gives false for both.
        notifyChilds(_contentLayout, canBeEnabled);

        try
        {
            // The listener gets the applied state. Its exceptions go to ExceptionHandler.
            if(_enabledChanged != null)
                _enabledChanged.enabledChanged(enabled);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Powiadamia dzieci kontrolki o zmianie wlaczenia.
     *
     * @param layout kontener z kontrolkami
     * @param canBeEnabled czy kontrolki moga byc aktywne
     */
    private void notifyChilds(ViewGroup layout, boolean canBeEnabled)
    {
        int childCount  = layout.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            // An IControl child takes over its own subtree through setCanBeEnabled, so recursion
            // stops there. Plain ViewGroups are walked directly, and other views are left as they
            // are.
            View view = layout.getChildAt(i);

            // Rekurencja
            if (view instanceof IControl)
                ((IControl) view).setCanBeEnabled(canBeEnabled);
            else if (view instanceof ViewGroup)
                notifyChilds((ViewGroup)view, canBeEnabled);
        }
    }

    /**
     * Ustawia margines kontrolki
     *
     * @param margin margines
     */
    @Override
    public void setMargin(OffsetValue margin)
    {

        // The margin is only stored here. It takes effect at the next setLayoutParams call, in
        // pixels.
        _margin = margin;
    }

    /**
     * Ustawia Layout kontrolki
     *
     * @param params Layout
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // Weight is applied first because rebuilding the params discards earlier margins. The
        // stored margin is then written onto the new object.
        ViewGroup.LayoutParams lp = setupLayoutParams(params);

        // Margins are set only on params that support them. Other params types are passed on
        // without margins.
        if(_margin != null && lp instanceof ViewGroup.MarginLayoutParams) 
        {
            ((ViewGroup.MarginLayoutParams)lp).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
        }

        super.setLayoutParams(lp);
    }

    /**
     * Ustawia parametry layoutu z uwzglednieniem wspolczynnika wagi
     *
     * @param params Layout
     */
    private ViewGroup.LayoutParams setupLayoutParams(ViewGroup.LayoutParams params)
    {
        ViewGroup.LayoutParams as = params;

        // Null params, or no weight, pass through unchanged.
        if(_weight != null && params != null)
        {
            as = new LayoutParams(params.width, params.height, _weight);
        }

        return as;
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged()
    {
        // There is no activity-state listener, so callers always get null.
        return null;
    }
}
