package ZallaTia.Controls.Tab;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test set-up (robolectric.properties): Robolectric's own TabHost shadow keeps its tabs in a list of
 * its own and puts the indicators beside the TabWidget, so TabHost would not select, show or report
 * pages as on a device. These shadows implement nothing, so the real TabHost and TabSpec code runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup
{
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow
    {
    }
}
