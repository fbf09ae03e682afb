/*
 * A LinearLayout container for IControl children that also carries the control's own state.
 * addControl keeps children sorted by a position tag and routes MenuItem objects to a separate
 * list for the window's menu. Enabled and visible state is resolved in three layers: the requested
 * value, a permission from the parent (enabled only) and a hard override. apply methods push the
 * result to the view. applyEnabled also passes it down to every child, and each apply method
 * notifies its listener only when the state actually changes. Margins are reapplied whenever
 * layout params are set.
 */
package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kontrolka - panel (LinearLayout). Kontrolki dodane przez addControl stoją w kolejności
 * numerów pozycji z ControlLayoutInfo (pozycja null lub ujemna: na końcu). Pozycje menu panelu
 * (getMenuItems) trafiają do menu okna.
 */
public class Panel extends LinearLayout implements IControl, IControlContainer, IMargin, IMenuSupport
{
    private final List<MenuItem> _menuItems = new ArrayList<>();
    private final UUID _guid = UUID.randomUUID();
    private OnVisibleChanged _visibleChanged = null;
    private OnEnabledChanged _enabledChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private OffsetValue _margin = null;
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;
    private boolean _visible = true;
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    public Panel(Context context)
    {
        super(context);
    }

    public Panel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //region IControlContainer

    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException
    {
        // A menu item is no view: it goes to the panel's menu items, which the window's menu shows.
        if (control instanceof MenuItem) { _menuItems.add((MenuItem) control); return; }
        // The tag and the index are applied to the view that createExtendedView returns, which is
        // the view actually added.
        View view = ControlExtension.createExtendedView(getContext(), (View) control, getOrientation());
        Integer position = layoutInfo != null ? layoutInfo.getLayoutParameter() : null;
        if (position == null || position < 0)
        {
            // Unpositioned controls are tagged MAX_VALUE. Any control added later with a real
            // position is then inserted before them.
            view.setTag(R.id.controls_layout_position, Integer.MAX_VALUE);
            addView(view);
            return;
        }
        view.setTag(R.id.controls_layout_position, position);
        int index = getChildCount();
        for (int i = 0; i < getChildCount(); i++)
        {
            Object childPosition = getChildAt(i).getTag(R.id.controls_layout_position);
            // Inserts before the first child whose position is strictly greater. Example: children
            // tagged 1, 3 and MAX with a new position of 2 gives index 1. Another 3 lands after
            // the existing 3, so equal positions keep their adding order.
            if (childPosition instanceof Integer && (Integer) childPosition > position)
            {
                index = i;
                break;
            }
        }
        addView(view, index);
    }

    @Override
    public void removeControl(IControl control)
    {
        // MenuItem objects never become views, so they are removed from the menu list only.
        if (control instanceof MenuItem) { _menuItems.remove(control); return; }
        // A control wrapped by ControlExtension is removed together with its wrapper.
        removeView(ControlExtension.extendedViewIn(this, (View) control));
    }

    @Override
    public void clear()
    {
        // Only views are removed. Menu items collected by addControl stay in the list.
        removeAllViews();
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged()
    {
        return null;
    }

    @Override
    public List<MenuItem> getMenuItems()
    {
        // Returns the panel's own list, not a copy, so callers see later additions and removals.
        return _menuItems;
    }

    //endregion

    @Override
    public void setMargin(OffsetValue margin)
    {
        _margin = margin;
        // If the panel has no layout params yet, this does nothing. The margin is applied when
        // setLayoutParams runs later.
        applyMargin(getLayoutParams());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // The margin is written into the params before they are stored, so the stored params
        // always carry the current margin.
        applyMargin(params);
        super.setLayoutParams(params);
    }

    private void applyMargin(ViewGroup.LayoutParams params)
    {
        // Params that are not MarginLayoutParams are left unchanged.
        if (_margin != null && params instanceof MarginLayoutParams)
            ((MarginLayoutParams) params).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
    }

    //region IControl

    @Override
    public UUID getObjectId()
    {
        // The id is created randomly once per instance and never changes.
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
        // Converts the last measured pixel size with scaleDipLength. Before the first measure
        // pass, this size is 0.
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
        // The given Unit is kept as-is for the getter. The view's minimum is set in pixels
        // converted from its length.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(minWidth.getLength()));
    }

    /**
     * Żądana dostępność jest zapamiętywana zawsze; widok ją przyjmuje, gdy rodzic na to pozwala
     * (setCanBeEnabled) i nie jest wymuszona (setHardEnabled). Dzieci-kontrolki idą za panelem.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // Example: with no hard value and _canBeEnabled false, setEnabled(true) leaves the view
        // disabled but remembers true. A later setCanBeEnabled(true) then enables it.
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
        // A non-null hard value wins outright. Passing null falls back to the permission and the
        // requested state.
        applyEnabled(hardEnabled != null ? hardEnabled : (_canBeEnabled && _enabled));
    }

    private void applyEnabled(boolean enabled)
    {
        // Compared before super.setEnabled changes the state, so the listener sees only real
        // transitions.
        boolean changed = isEnabled() != enabled;
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // IControl children get the value as a permission, so each one keeps its own requested
            // state. Plain views are simply set.
            if (child instanceof IControl)
                ((IControl) child).setCanBeEnabled(enabled);
            else
                child.setEnabled(enabled);
        }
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
        _visible = visible;
        if (_hardVisible == null)
            applyVisible(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        _hardVisible = hardVisible;
        applyVisible(hardVisible != null ? hardVisible : _visible);
    }

    private void applyVisible(boolean visible)
    {
        boolean changed = isVisible() != visible;
        // GONE rather than INVISIBLE, so a hidden panel takes no space in the layout.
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
