/*
 * A ScrollView that holds exactly one vertical Panel, created in the constructor. Every addView
 * overload and addControl forward to that panel, so callers fill the panel while the ScrollView
 * keeps its single child.
 */
package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Przewijany panel: ScrollView z jednym wewnętrznym Panelem, do którego trafiają wszystkie
 * dodawane widoki i kontrolki.
 */
public class ScrollPanel extends ScrollView
{
    private final Panel _content;

    public ScrollPanel(Context context)
    {
        super(context);
        _content = new Panel(context);
        _content.setOrientation(LinearLayout.VERTICAL);
        // This calls super.addView directly because this class's own addView overrides forward to
        // _content, which would try to add the panel to itself. The panel's width fills the scroll
        // view and its height wraps the content, so it can grow past the viewport and scroll.
        super.addView(_content, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only the inner panel's orientation changes. The ScrollView itself still scrolls vertically.
     */
    public void setOrientation(int orientation)
    {
        _content.setOrientation(orientation);
    }

    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException
    {
        _content.addControl(control, layoutInfo);
    }

    @Override
    public void addView(View child)
    {
        _content.addView(child);
    }

    @Override
    public void addView(View child, int index)
    {
        _content.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        _content.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        _content.addView(child, index, params);
    }
}
