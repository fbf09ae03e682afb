/*
 * Lays out IControl views in a set number of columns through an internal adapter that serves the
 * same view objects it stores, ordered by each control's layout parameter. Two parallel lists hold
 * the views and their sort keys; addControl inserts into both at the same index and notifies the
 * adapter. onMeasure ignores the parent's height limit, so the grid reports the height of all its
 * rows. Enabled and visible states follow the IControl scheme, in which a hard value, when set,
 * overrides the soft one.
 */
package ZallaTia.Controls.Grid;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Siatka kontrolek (np. kafelków pulpitu) w zadanej liczbie kolumn, w kolejności numerów pozycji.
 * Ma pełną wysokość wszystkich wierszy, więc można ją umieścić w przewijanym panelu.
 */
public class GridView extends android.widget.GridView implements IControl
{
    private final UUID _guid = UUID.randomUUID();
    private OnVisibleChanged _visibleChanged = null;
    private OnEnabledChanged _enabledChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;
    private boolean _visible = true;
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    private final List<View> _controls = new ArrayList<>();
    /**
     * Holds the sort key for the view at the same index in _controls; the two lists always grow
     * together.
     */
    private final List<Integer> _positions = new ArrayList<>();
    private final BaseAdapter _adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return _controls.size();
        }

        @Override
        public Object getItem(int position)
        {
            return _controls.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        // Ignores convertView and always returns the stored control itself, so recycling never
        // swaps one control for another.
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A control fills its column (the grid measures a WRAP_CONTENT width at most its content).
            if (_controls.get(position).getLayoutParams() != null)
                _controls.get(position).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            return _controls.get(position);
        }
    };

    public GridView(Context context)
    {
        super(context);
        setAdapter(_adapter);
    }

    public void addControl(IControl control, ControlLayoutInfo layoutInfo)
    {
        // A control without a layout parameter gets Integer.MAX_VALUE and so sorts after every
        // numbered one.
        int position = layoutInfo != null && layoutInfo.getLayoutParameter() != null ? layoutInfo.getLayoutParameter() : Integer.MAX_VALUE;
        int index = 0;
        // Skips every key less than or equal to the new one, which keeps insertion order among
        // equal keys: keys [1, 3, 3, 5] and a new 3 give index 3, after both existing 3s.
        while (index < _positions.size() && _positions.get(index) <= position)
            index++;
        // The cast requires every added IControl to be a View.
        _controls.add(index, (View) control);
        _positions.add(index, position);
        _adapter.notifyDataSetChanged();
    }

    public void setColumnCount(int columnCount)
    {
        setNumColumns(columnCount);
    }

    public void setHorizontalPadding(int padding)
    {
        setHorizontalSpacing(padding);
    }

    public void setVerticalPadding(int padding)
    {
        setVerticalSpacing(padding);
    }

    /**
     * Odświeża kafelki (np. po zmianie ich dostępności).
     */
    public void refresh()
    {
        _adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A measure spec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is about
        // the largest size that fits. In AT_MOST mode the grid measures all its rows instead of
        // one screenful, which lets it sit inside a scrolling panel.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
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
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlHeight()
    {
        // Converts the measured pixels through DisplayMeasure.scaleDipLength; the result is zero
        // until the grid has been measured.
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
        // Keeps the Unit for getMinHeightAsUnit and applies its length as a pixel minimum; a null
        // Unit fails on getLength.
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
        // The soft value is stored even while a hard override is active, so it takes effect once
        // setHardEnabled(null) is called.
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
        // The effective state is the hard value if set, otherwise canBeEnabled AND enabled; for
        // example, canBeEnabled false with enabled true gives a disabled grid.
        applyEnabled(hardEnabled != null ? hardEnabled : (_canBeEnabled && _enabled));
    }

    private void applyEnabled(boolean enabled)
    {
        // Read before the change so that the listener fires only when the state really flips.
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
        _visible = visible;
        if (_hardVisible == null)
            applyVisible(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        _hardVisible = hardVisible;
        // Clearing the override with null falls back to the last value passed to setVisible.
        applyVisible(hardVisible != null ? hardVisible : _visible);
    }

    private void applyVisible(boolean visible)
    {
        boolean changed = isVisible() != visible;
        // Hidden means GONE, so an invisible grid takes no space.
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
