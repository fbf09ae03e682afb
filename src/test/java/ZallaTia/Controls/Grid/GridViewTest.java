package ZallaTia.Controls.Grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;
import ZallaTia.Controls.Tile.Tile;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.zallatia.android.wapromobile.R;

/**
 * The dashboard layout as DashboardActivity builds it: tiles stand in the grid in the order of
 * their position ids, the grid and the info panel stand in the scroll panel by position, and the
 * whole screen lays out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GridViewTest {

    @Test
    public void tilesAndPanelsStandInPositionOrder() throws Exception {
        DisplayMeasure.getInstance().initialize(1f);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);

        GridView grid = new GridView(activity);
        grid.setColumnCount(2);
        Tile[] tiles = new Tile[3];
        for (int index : new int[] {2, 0, 1}) {
            tiles[index] = new Tile(activity);
            tiles[index].setDescriptionText("Kafelek " + index);
            tiles[index].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 120));
            grid.addControl(tiles[index], new ControlLayoutInfo(index, null));
        }
        for (int i = 0; i < 3; i++)
            assertSame(tiles[i], grid.getAdapter().getItem(i));

        ScrollPanel scrollPanel = new ScrollPanel(activity);
        Panel infoPanel = new Panel(activity);
        scrollPanel.addControl(grid, new ControlLayoutInfo(2, null));
        scrollPanel.addControl(infoPanel, new ControlLayoutInfo(1, null));
        activity.setContentView(scrollPanel);
        scrollPanel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));

        Panel content = (Panel) scrollPanel.getChildAt(0);
        assertSame(infoPanel, content.getChildAt(0));
        assertSame(grid, content.getChildAt(1));
        assertEquals(2, grid.getNumColumns());
        // A tile given a WRAP_CONTENT width, as the dashboard gives it, fills its column.
        scrollPanel.layout(0, 0, 480, scrollPanel.getMeasuredHeight());
        assertEquals(grid.getColumnWidth(), tiles[0].getWidth());
    }
}
