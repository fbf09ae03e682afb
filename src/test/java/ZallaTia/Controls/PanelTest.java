/*
 * Builds Panel controls on a Robolectric activity and checks them only through their public
 * methods. The tests cover the order of child views after addControl with and without a position,
 * the menu-item list after an add and a remove, and isVisible as setHardVisible and setVisible are
 * interleaved.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Controls.Menu.MenuItem;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The panel's rules: controls stand by position with the unpositioned at the end, menu items come and go with the panel's menu, a visibility asked for under a forced one applies once the force is cleared. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @Test
    public void aPositionedControlStandsBeforeOneAddedWithoutPosition() throws Exception {
        // setup() takes the activity through create, start and resume, so each panel gets the
        // context of a running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Panel panel = new Panel(activity);
        Panel unpositioned = new Panel(activity);
        Panel positioned = new Panel(activity);
        // This control is added first with -1 and is still expected at index 1, so the panel
        // orders its children by the given position, not by the order of the calls.
        panel.addControl(unpositioned, new ControlLayoutInfo(-1, null));
        panel.addControl(positioned, new ControlLayoutInfo(1, null));
        assertSame(positioned, panel.getChildAt(0));
        assertSame(unpositioned, panel.getChildAt(1));
    }

    @Test
    public void aMenuItemAddedToThePanelIsRemovedFromItsMenu() throws Exception {
        Panel panel = new Panel(Robolectric.buildActivity(Activity.class).setup().get());
        MenuItem item = new MenuItem();
        // This item goes in with position -1 and 1 in the second slot. Only the menu list is
        // checked after removal, so the menu list, not the child views, is what has to lose the
        // item.
        panel.addControl(item, new ControlLayoutInfo(-1, 1));
        panel.removeControl(item);
        assertTrue(panel.getMenuItems().isEmpty());
    }

    @Test
    public void hidingUnderForcedVisibilityAppliesWhenTheForceIsCleared() {
        Panel panel = new Panel(Robolectric.buildActivity(Activity.class).setup().get());
        // While the hard value is true, setVisible(false) is kept but does not show. Once
        // setHardVisible(null) clears the hard value, the kept false takes effect.
        panel.setHardVisible(true);
        panel.setVisible(false);
        assertTrue(panel.isVisible());
        panel.setHardVisible(null);
        assertFalse(panel.isVisible());
    }
}
