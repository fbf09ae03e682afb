/*
 * Shows that a forced required flag of true overrides setRequired(false), and that setting the
 * forced flag to null lets setRequired decide again.
 */
package ZallaTia.Controls.DatePicker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Controls.DisplayMeasure;

import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.R;

/** A date field's forced required flag: null clears it, and the ordinary setting counts again. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerViewTest {

    @Test
    public void clearingTheForcedRequiredFlagLetsSetRequiredWorkAgain() {
        DisplayMeasure.getInstance().initialize(1f);
        DatePickerView date = new DatePickerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        date.setHardRequired(true);
        date.setRequired(false);
        assertTrue(date.isRequired());

        // Null, not false, is what hands control back to setRequired.
        date.setHardRequired(null);
        date.setRequired(false);
        assertFalse(date.isRequired());
    }
}
