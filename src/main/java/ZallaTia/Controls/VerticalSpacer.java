/*
 * Draws a full-width divider: the view's background is a DividerDrawable in the chosen style, and
 * the measured height is taken from that drawable whatever height the parent offers. Changing a
 * line colour edits the current drawable and only triggers a redraw. The IControl part keeps an
 * object id, an attached value, minimum sizes, and enabled and visible state. Enabled follows a
 * requested flag, a can-be-enabled flag and an optional hard override, and listeners hear only
 * actual changes.
 */
package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Drawable.DividerStyle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.UUID;

/**
 * Poziomy separator na całą szerokość: linia (lub dwie linie) rysowana przez DividerDrawable
 * w danym stylu; wysokość to wysokość linii.
 */
public class VerticalSpacer extends View implements IControl
{
    private final UUID _guid = UUID.randomUUID();
    private OnVisibleChanged _visibleChanged = null;
    private OnEnabledChanged _enabledChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    private DividerDrawable _divider;

    public VerticalSpacer(Context context)
    {
        this(context, DividerStyle.Standard);
    }

    public VerticalSpacer(Context context, DividerStyle style)
    {
        super(context);
        // These default params ask for full width; a parent that adds the view with its own params
        // replaces them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setStyle(style);
    }

    public void setStyle(DividerStyle style)
    {
        // A new drawable replaces the old one, so line colours set before a style change are lost
        // and must be set again; requestLayout lets the new height take effect.
        _divider = new DividerDrawable(getContext(), style);
        setBackgroundDrawable(_divider);
        requestLayout();
    }

    public void setTopLineColor(int color)
    {
        _divider.setTopLineColor(color);
        // Only a redraw is requested, not a new layout.
        invalidate();
    }

    public void setBottomLineColor(int color)
    {
        _divider.setBottomLineColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width follows the spec: under EXACTLY or AT_MOST 720 it is 720, and only without a limit
        // is the suggested minimum width used. Height is always the divider's height, and
        // heightMeasureSpec is ignored.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), _divider.getHeight());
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
        ViewParent parent = getParent();
        // Only IControl parents are returned; any other parent gives null.
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlHeight()
    {
        // Pixels are converted through scaleDipLength; the result is 0 before the first measure.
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
        // minHeight must not be null; its length is converted to pixels for setMinimumHeight.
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
        _enabled = enabled;
        // Stored even under a hard override; the value applied is _canBeEnabled && enabled.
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
        applyEnabled(hardEnabled != null ? hardEnabled : (_canBeEnabled && _enabled));
    }

    private void applyEnabled(boolean enabled)
    {
        // Taken before super.setEnabled, since afterwards the two values would always match and
        // the listener would not fire.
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
        // Ignored while a hard visibility override is set.
        if (_hardVisible == null)
            applyVisible(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        _hardVisible = hardVisible;
        if (hardVisible != null)
            applyVisible(hardVisible);
    }

    private void applyVisible(boolean visible)
    {
        boolean changed = isVisible() != visible;
        // Hidden means GONE, which frees the layout space; INVISIBLE is never used.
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
