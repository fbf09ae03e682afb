/*
 * Drives a Tab control held in a Robolectric activity and reads its state in two ways: through
 * Tab's own methods and through the TabHost that Tab keeps as its first child. Swipes are
 * simulated by calling Tab's private switchToNextTab and switchToPreviousTab through reflection.
 * Selection listeners are counted in a one-element int array that the lambda increments.
 */
package ZallaTia.Controls.Tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ZallaTia.Controls.DisplayMeasure;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The tab control's rules: the first page shows at once, a swipe goes to the next visible page with wrap-around, listeners hear only real changes, clear empties the strip, the measured size reads back in dip. */
@RunWith(RobolectricTestRunner.class)
public class TabTest {

    @Test
    public void pagesSwitchBySwipeSkippingHiddenTabsAndNotifyOnlyOnChange() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tab tab = new Tab(activity);
        activity.setContentView(tab);
        // An array is used because a lambda can only capture effectively final locals; the
        // listener increments its single slot.
        int[] changes = { 0 };
        tab.addOnSelectedChanged(() -> changes[0]++);
        TabPage[] pages = new TabPage[3];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new TabPage(activity);
            pages[i].setIndicator("P" + i);
            tab.addPage("P" + i, pages[i]);
        }
        // The cast relies on the TabHost being child 0 of the Tab.
        TabHost host = (TabHost) tab.getChildAt(0);
        assertTrue(tab.isTabSelected("P0"));
        assertSame(pages[0], host.getCurrentView());
        // The three addPage calls give one change in total, because only the first page's
        // selection counts. Adding P1 and P2 leaves the selection on P0 and fires nothing.
        assertEquals(1, changes[0]);

        TabWidget widget = host.getTabWidget();
        // Hiding P1's indicator view makes it a tab the swipes skip. Next from P0 lands on P2,
        // next from P2 wraps to P0, and previous from P0 wraps back to P2.
        widget.getChildTabViewAt(1).setVisibility(View.GONE);
        swipe(tab, "switchToNextTab");
        assertTrue(tab.isTabSelected("P2"));
        assertSame(pages[2], host.getCurrentView());
        swipe(tab, "switchToNextTab");
        assertTrue(tab.isTabSelected("P0"));
        swipe(tab, "switchToPreviousTab");
        assertTrue(tab.isTabSelected("P2"));
        // Three swipes make three real changes, so the count goes from 1 to 4.
        assertEquals(4, changes[0]);

        // P2 is already current here, so selecting it again leaves the count at 4.
        tab.setCurrentTab(2);
        assertEquals(4, changes[0]);
        assertFalse(tab.isTabSelected("P1"));
    }

    @Test
    public void clearTakesTheTabsOutOfTheStrip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tab tab = new Tab(activity);
        activity.setContentView(tab);
        for (int i = 0; i < 3; i++) {
            TabPage page = new TabPage(activity);
            page.setIndicator("P" + i);
            tab.addPage("P" + i, page);
        }
        TabHost host = (TabHost) tab.getChildAt(0);

        tab.clear();
        // clear has to empty the TabWidget's indicators as well as the pages; a tab count of 0
        // checks this.
        assertEquals(0, host.getTabWidget().getTabCount());
        TabPage page = new TabPage(activity);
        page.setIndicator("Q");
        // After clear the first new page gets index 0 and becomes the host's current view, the
        // same as on a new Tab.
        assertEquals(0, tab.addPage("Q", page));
        assertSame(page, host.getCurrentView());
    }

    @Test
    public void measuredSizeConvertsToWholeDip() {
        // With the factor set to 2, a measure of 300 by 100 pixels reads back as 150 by 50.
        DisplayMeasure.getInstance().initialize(2f);
        Tab tab = new Tab(Robolectric.buildActivity(Activity.class).setup().get());
        tab.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(150, tab.getControlWidth().getLength());
        assertEquals(50, tab.getControlHeight().getLength());
    }

    /**
     * Calls a private no-argument method of Tab by name. setAccessible lifts the access check, and
     * a missing method or a thrown error surfaces through the test's declared Exception.
     */
    private static void swipe(Tab tab, String name) throws Exception {
        Method method = Tab.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(tab);
    }
}
