/*
 * A read-only text view that is both an IControl and an IBindingSupport. Bindings registered with
 * addBinding are released together by clearBindings, and property changes are forwarded to its
 * PropertyChangeHandler, while getTextValue and setTextValue expose the text as the bindable
 * value. It applies the FontManager font and linear text scaling on creation, plus an optional
 * background style whose gradient is rebuilt whenever the height changes. Enabled and visible
 * states follow the IControl scheme, in which a hard value, when set, overrides the soft one.
 */
package ZallaTia.Controls;

import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kontrolka Label: tekst tylko do odczytu, który może być powiązany (Binding) z właściwością
 * encji przez właściwość "TextValue".
 */
public class Label extends AppCompatTextView implements IControl, IBindingSupport
{
    private final UUID _guid = UUID.randomUUID();
    /**
     * Created with this label as its source; onPropertyChange passes every change through it.
     */
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final List<Binding> _bindings = new ArrayList<>();
    private OnVisibleChanged _visibleChanged = null;
    private OnEnabledChanged _enabledChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private BackgroundStyle _style = null;
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    public Label(Context context)
    {
        super(context);
        setTypeface(FontManager.getInstance().getFont());
        // LINEAR_TEXT_FLAG is added to the existing flags rather than replacing them.
        setPaintFlags(getPaintFlags() | android.graphics.Paint.LINEAR_TEXT_FLAG);
    }

    public Label(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypeface(FontManager.getInstance().getFont());
        setPaintFlags(getPaintFlags() | android.graphics.Paint.LINEAR_TEXT_FLAG);
    }

    public String getTextValue()
    {
        // Converts the displayed CharSequence to a String, dropping any spans.
        return getText().toString();
    }

    public void setTextValue(CharSequence textValue)
    {
        setText(textValue);
    }

    /**
     * Krój pisma z FontManager dla stylu Typeface.
     */
    public void setTypeface(int style)
    {
        // Only the style argument is used; the font itself always comes from FontManager.
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

    /**
     * Tło w danym stylu; gradient tła idzie na całą wysokość etykiety.
     */
    public void setStyle(BackgroundStyle style)
    {
        _style = style;
        // Before the first layout getHeight is 0, so onSizeChanged rebuilds the background once
        // the real height is known.
        setBackgroundDrawable(BackgroundFactory.createBackgroundDrawable(getContext(), style, getHeight()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds only when a style is set and the height has changed, so width-only changes keep
        // the current drawable.
        if (_style != null && h != oldh)
            setBackgroundDrawable(BackgroundFactory.createBackgroundDrawable(getContext(), _style, h));
    }

    //region IBindingSupport

    @Override
    public void addBinding(Binding binding)
    {
        _bindings.add(binding);
    }

    @Override
    public void clearBindings()
    {
        // Each binding is told to clear itself before the list is emptied.
        for (Binding binding : _bindings)
            binding.clearBinding();
        _bindings.clear();
    }

    @Override
    public List<Binding> getBindings()
    {
        // Returns the live list, not a copy, so anything a caller adds becomes a binding directly.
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
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlHeight()
    {
        // Converts the measured pixels through DisplayMeasure.scaleDipLength; the result is zero
        // before measurement.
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
        // Keeps the Unit for getMinHeightAsUnit and applies it as a pixel minimum; a null Unit
        // fails on getLength.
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
        // Stored even under a hard override, so it counts once setHardEnabled(null) recomputes the
        // state.
        _enabled = enabled;
        if (_hardEnabled == null)
            applyEnabled(_canBeEnabled && enabled);
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        if (_hardEnabled == null)
            applyEnabled(canBeEnabled && _enabled);
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        _hardEnabled = hardEnabled;
        // The effective state is the hard value if set, else canBeEnabled AND enabled, so
        // canBeEnabled false keeps the label disabled whatever setEnabled says.
        applyEnabled(hardEnabled != null ? hardEnabled : (_canBeEnabled && _enabled));
    }

    private void applyEnabled(boolean enabled)
    {
        // Taken before super.setEnabled so that the listener fires only when the state flips.
        boolean changed = isEnabled() != enabled;
        super.setEnabled(enabled);
        if (changed && _enabledChanged != null)
            _enabledChanged.enabledChanged(enabled);
    }

    @Override
    public boolean isVisible()
    {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Has no effect while a hard visibility is set.
        if (_hardVisible == null)
            applyVisible(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        _hardVisible = hardVisible;
        // A non-null value is applied at once and then blocks setVisible.
        if (hardVisible != null)
            applyVisible(hardVisible);
    }

    private void applyVisible(boolean visible)
    {
        boolean changed = isVisible() != visible;
        // Hidden means GONE, so the label takes no layout space.
        setVisibility(visible ? VISIBLE : GONE);
        if (changed && _visibleChanged != null)
            _visibleChanged.visibleChanged(visible);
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
