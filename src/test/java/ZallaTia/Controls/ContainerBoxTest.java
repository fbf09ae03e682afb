/*
 * Adds a check box with LinearLayout parameters to a container box and removes it again, expecting
 * the box to end up with no child at all, the wrapper included.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.ControlLayoutInfo;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The container box's rules: a control added wrapped by its extension leaves the box with its wrapper. */
@RunWith(RobolectricTestRunner.class)
public class ContainerBoxTest {

    @Test
    public void aCheckBoxAddedInItsWrapperIsRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBox box = new ContainerBox(activity);
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addControl(checkBox, new ControlLayoutInfo(1, null));
        // The check box itself is passed, not its wrapper; the box must find and remove the
        // wrapper.
        box.removeControl(checkBox);
        assertEquals(0, box.getChildCount());
    }
}
