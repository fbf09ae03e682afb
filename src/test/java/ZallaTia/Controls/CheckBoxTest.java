/*
 * Clicks a themed check box twice and records each value passed to its boolean listener.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;

/** A check box tells its boolean value-changed listener each value the user toggles it to. */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxTest {

    @Test
    public void togglingTellsTheBooleanValueChangedListener() {
        // Display scale of 1, set before the control is created, as in the other control tests.
        DisplayMeasure.getInstance().initialize(1f);
        CheckBox box = new CheckBox(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<Boolean> values = new ArrayList<>();
        box.setOnBooleanValueChanged(values::add);

        box.performClick();
        box.performClick();
        // The box starts unchecked, so the first click reports true and the second false.
        assertEquals(List.of(true, false), values);
    }
}
