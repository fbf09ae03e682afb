/*
 * Represents one context menu entry as a view-less IControl. The effective enabled state combines
 * three inputs and visibility combines two. Every change to text, size, enabled or visible calls
 * OnItemStateChanged, which the owning menu can use to redraw. Enabled and visible changes also
 * report the effective state to their own listeners first. The size and background members of
 * IControl return null or do nothing.
 */
package ZallaTia.Controls.ContextMenu;

import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Events.OnItemClicked;

import android.content.Context;
import android.view.View;

import java.util.UUID;

/**
 * Pozycja menu kontekstowego: tekst (i jego rozmiar), dostępność, widoczność i obsługa wyboru.
 * Zmiana stanu odświeża menu, do którego pozycja należy.
 */
public class ContextMenuItem implements IControl
{
    /**
     * A random id is made for each item.
     */
    private final UUID _guid = UUID.randomUUID();
    private String _text;
    private float _textSize = 0;
    private boolean _enabled = true;
    private boolean _canBeEnabled = true;
    /**
     * When non-null, this overrides both _enabled and _canBeEnabled.
     */
    private Boolean _hardEnabled = null;
    private boolean _visible = true;
    /**
     * When non-null, this overrides _visible. setVisible still stores its flag, and it applies
     * again once the override is cleared with null.
     */
    private Boolean _hardVisible = null;
    private Object _value;
    private IControl _parent;
    private OnItemClicked _onItemClicked;
    private OnItemStateChanged _onItemStateChanged;
    private OnEnabledChanged _enabledChanged;
    private OnVisibleChanged _visibleChanged;

    public ContextMenuItem(Context context)
    {
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        _text = text;
        stateChanged();
    }

    /**
     * Rozmiar tekstu w sp; 0 - domyślny.
     */
    public float getTextSize()
    {
        return _textSize;
    }

    public void setTextSize(float textSize)
    {
        _textSize = textSize;
        stateChanged();
    }

    public void setOnItemClicked(OnItemClicked onItemClicked)
    {
        _onItemClicked = onItemClicked;
    }

    public void setOnItemStateChanged(OnItemStateChanged onItemStateChanged)
    {
        _onItemStateChanged = onItemStateChanged;
    }

    public void setParent(IControl parent)
    {
        _parent = parent;
    }

    /**
     * Wybór pozycji: przekazuje do OnItemClicked (pozycja nieaktywna nic nie robi).
     */
    public void selected() throws Exception
    {
        // View.NO_ID is passed because the item has no view of its own.
        if (_onItemClicked != null && isEnabled())
            _onItemClicked.itemClicked(View.NO_ID);
    }

    private void stateChanged()
    {
        if (_onItemStateChanged != null)
            _onItemStateChanged.stateChanged();
    }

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
        return _parent;
    }

    @Override
    public Unit getControlHeight()
    {
        return null;
    }

    @Override
    public Unit getControlWidth()
    {
        return null;
    }

    @Override
    public Unit getMinHeightAsUnit()
    {
        return null;
    }

    @Override
    public Unit getMinWidthAsUnit()
    {
        return null;
    }

    @Override
    public void setMinHeight(Unit minHeight)
    {
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
    }

    @Override
    public boolean isEnabled()
    {
        // Example: with _enabled and _canBeEnabled both true, a hard false disables the item. With
        // _canBeEnabled false, a hard true enables it anyway.
        return _hardEnabled != null ? _hardEnabled : (_canBeEnabled && _enabled);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
        enabledChanged();
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        enabledChanged();
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        _hardEnabled = hardEnabled;
        enabledChanged();
    }

    private void enabledChanged()
    {
        // The listener gets the effective state, which under a hard override can differ from the
        // flag just set.
        if (_enabledChanged != null)
            _enabledChanged.enabledChanged(isEnabled());
        stateChanged();
    }

    @Override
    public boolean isVisible()
    {
        return _hardVisible != null ? _hardVisible : _visible;
    }

    @Override
    public void setVisible(boolean visible)
    {
        _visible = visible;
        // The effective value is reported, so under a hard false override setVisible(true) reports
        // false.
        if (_visibleChanged != null)
            _visibleChanged.visibleChanged(isVisible());
        stateChanged();
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        _hardVisible = hardVisible;
        if (_visibleChanged != null)
            _visibleChanged.visibleChanged(isVisible());
        stateChanged();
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

    /**
     * Pozycja menu nie ma własnego tła; rysuje ją menu w swoich kolorach.
     */
    @Override
    public void setBackgroundColor(int backgroundColor)
    {
    }

    //endregion
}
