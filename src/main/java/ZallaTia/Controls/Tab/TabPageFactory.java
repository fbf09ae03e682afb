/*
 * Builds the tab header view for a TabPage. The view is a bold, centred, single-line Label showing
 * the page's indicator, with a background that changes while its tab is selected. Width and height
 * come from the two setters and apply only to views built after they are called.
 */
package ZallaTia.Controls.Tab;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * Widoki zakładek w danym stylu: napis strony (zaznaczona zakładka wyróżniona tłem); przy
 * stylach Hidden i Circles zakładka ma zerowy rozmiar (przełącza się je gestem lub nagłówkiem).
 */
public class TabPageFactory
{
    /**
     * One padding value for all four sides, scaled once when the class is initialized.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);

    private final Context _context;
    /**
     * WRAP_CONTENT until a setter changes it. Views already built keep their old size.
     */
    private int _tabPageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int _tabPageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public TabPageFactory(Context context, TabWidget tabWidget)
    {
        _context = context;
    }

    public View getPageView(TabsStyle style, TabPage page)
    {
        Label label = new Label(_context);
        label.setText(page.getIndicator());
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setTypeface(Typeface.BOLD);
        label.setPadding(Padding, Padding, Padding, Padding);
        label.setTextColor(Color.BLACK);
        // For Hidden and Circles, the label gets width, height and weight 0, so it takes no room
        // in the tab strip. Otherwise a weight of 1 on every tab shares the strip's spare width
        // equally.
        boolean hidden = style == TabsStyle.Hidden || style == TabsStyle.Circles;
        label.setLayoutParams(new LinearLayout.LayoutParams(hidden ? 0 : _tabPageWidth, hidden ? 0 : _tabPageHeight, hidden ? 0 : 1));
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first matching entry. The selected entry must therefore
        // precede the empty state set, which matches any state; if swapped, the selected colour
        // would never show.
        background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.rgb(214, 226, 240)));
        background.addState(new int[] {}, new ColorDrawable(Color.rgb(242, 243, 244)));
        label.setBackgroundDrawable(background);
        return label;
    }

    public void setTabPageWidth(int width)
    {
        _tabPageWidth = width;
    }

    public void setTabPageHeight(int height)
    {
        _tabPageHeight = height;
    }
}
