/*
 * Puts controls into a TileScrollView held in a Robolectric activity and checks how many child
 * views it holds and what its menu-item list contains. For the view check, the view is measured
 * and the main looper is idled before each count is read.
 */
package ZallaTia.Controls.TileScrollView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Menu.MenuItem;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Tiles shown page by page: a removed control takes its tile, wrapper and all, off the pages; a menu item goes to the menu. */
@RunWith(RobolectricTestRunner.class)
public class TileScrollViewTest {

    @Test
    public void removingAWrappedControlTakesItsTileOffThePages() throws Exception {
        DisplayMeasure.getInstance().initialize(1f);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TileScrollView tiles = new TileScrollView(activity);
        activity.setContentView(tiles);
        CheckBox box = new CheckBox(activity);
        // Fixed layout params give the box a 100 by 100 size when it is measured.
        box.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        tiles.addControl(box, new ControlLayoutInfo(-1, null));
        // The exact 480 by 480 measure lays out the pages. Idling the main looper afterwards runs
        // whatever the view posted there, so the child count is read only after that work is done.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tiles.getChildCount());

        tiles.removeControl(box);
        shadowOf(Looper.getMainLooper()).idle();
        // The count drops to zero, so no empty child view is left behind once the only control is
        // gone.
        assertEquals(0, tiles.getChildCount());
    }

    @Test
    public void aMenuItemGoesToTheMenuAndComesOffIt() throws Exception {
        DisplayMeasure.getInstance().initialize(1f);
        TileScrollView tiles = new TileScrollView(Robolectric.buildActivity(Activity.class).setup().get());
        MenuItem item = new MenuItem();
        // No measure or looper idle is needed here, because the menu list changes at once on add
        // and on remove.
        tiles.addControl(item, new ControlLayoutInfo(-1, 1));
        assertEquals(List.of(item), tiles.getMenuItems());

        tiles.removeControl(item);
        assertTrue(tiles.getMenuItems().isEmpty());
    }
}
