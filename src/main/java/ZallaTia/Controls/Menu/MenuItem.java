/*
 * Menu entry that holds a name, an icon, a click listener, a value and a parent, with enabled and
 * visible states that each combine soft flags with a nullable hard override. getName first runs
 * the OnGetName callback so the owner can refresh the name and icon. getOnMenuItemClickListener
 * wraps the click listener for the platform menu, passing the parent when it is a View. The state
 * setters compare the effective state before and after a change and notify their listener only
 * when it really changed; the size members return null or do nothing.
 */
package ZallaTia.Controls.Menu;

import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Events.OnValueChanged;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.UUID;

/**
 * Pozycja menu okna, dodawana przez kontrolki IMenuSupport. Przed odczytem nazwy wywoływane jest
 * zdarzenie OnGetName, w którym właściciel może uaktualnić nazwę i ikonę.
 */
public class MenuItem implements IControl
{
    /**
     * A new random id per instance, returned by getObjectId.
     */
    private final UUID _guid = UUID.randomUUID();
    private String _name;
    private Drawable _image;
    private boolean _enabled = true;
    private boolean _canBeEnabled = true;
    /**
     * When non-null it wins over _canBeEnabled and _enabled; null means the soft flags decide.
     */
    private Boolean _hardEnabled = null;
    private boolean _visible = true;
    /**
     * When non-null it wins over _visible; null means _visible decides.
     */
    private Boolean _hardVisible = null;
    private Object _value;
    private IControl _parent;
    private View.OnClickListener _onClickListener;
    private OnValueChanged _onGetName;
    private OnEnabledChanged _enabledChanged;
    private OnVisibleChanged _visibleChanged;

    public String getName() throws Exception
    {
        // The callback runs on every read, before the name is returned, so it can call setName or
        // setImage and the caller gets the updated values.
        if (_onGetName != null)
            _onGetName.valueChanged();
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public Drawable getImage()
    {
        return _image;
    }

    public void setImage(Drawable image)
    {
        _image = image;
    }

    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        _onClickListener = onClickListener;
    }

    public void setOnGetName(OnValueChanged onGetName)
    {
        _onGetName = onGetName;
    }

    public void setParent(IControl parent)
    {
        _parent = parent;
    }

    /**
     * Kliknięcie pozycji menu przekazuje do OnClickListener; widokiem kliknięcia jest rodzic
     * pozycji, gdy jest widokiem.
     */
    public android.view.MenuItem.OnMenuItemClickListener getOnMenuItemClickListener()
    {
        return item -> {
            // Returning false leaves the click unhandled for the platform menu when there is no
            // listener or the item is disabled.
            if (_onClickListener == null || !isEnabled())
                return false;
            // The parent is passed only when it is a View; otherwise the listener receives null
            // and must accept it.
            _onClickListener.onClick(_parent instanceof View ? (View) _parent : null);
            return true;
        };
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
        // With _canBeEnabled false the result is false whatever _enabled is, unless _hardEnabled
        // is true, which forces true.
        return _hardEnabled != null ? _hardEnabled : (_canBeEnabled && _enabled);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The effective state is read before the change so notifyEnabled can tell whether it
        // moved; with _canBeEnabled false, setEnabled(true) changes nothing visible and fires no
        // event.
        boolean before = isEnabled();
        _enabled = enabled;
        notifyEnabled(before);
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        boolean before = isEnabled();
        _canBeEnabled = canBeEnabled;
        notifyEnabled(before);
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        boolean before = isEnabled();
        _hardEnabled = hardEnabled;
        notifyEnabled(before);
    }

    private void notifyEnabled(boolean before)
    {
        // The listener gets the new effective state, and only when it differs from the state
        // before the setter ran.
        if (before != isEnabled() && _enabledChanged != null)
            _enabledChanged.enabledChanged(isEnabled());
    }

    @Override
    public boolean isVisible()
    {
        return _hardVisible != null ? _hardVisible : _visible;
    }

    @Override
    public void setVisible(boolean visible)
    {
        boolean before = isVisible();
        _visible = visible;
        // As with enabled, the listener fires only when the effective visibility changed, e.g. not
        // while a hard value holds it fixed.
        if (before != isVisible() && _visibleChanged != null)
            _visibleChanged.visibleChanged(isVisible());
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        boolean before = isVisible();
        // Passing null drops the override, so visibility falls back to _visible and may fire the
        // listener if that differs.
        _hardVisible = hardVisible;
        if (before != isVisible() && _visibleChanged != null)
            _visibleChanged.visibleChanged(isVisible());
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
