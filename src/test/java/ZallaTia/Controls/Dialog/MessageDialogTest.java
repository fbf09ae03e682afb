/*
 * Builds a message dialog with only a cancel text, shows it, then adds the action text and
 * listener while it is open. It checks each button's visibility and that the value returned by
 * each listener decides whether the dialog stays open or closes.
 */
package ZallaTia.Controls.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.DisplayMeasure;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;

/**
 * A question dialog as BaseActivity.showMessageDialog builds it: only buttons with a text are
 * shown, and a button's listener decides whether the dialog closes (true) or stays (false).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageDialogTest {

    @Test
    public void buttonsWithTextShowAndTheirListenerDecidesAboutClosing() throws Exception {
        DisplayMeasure.getInstance().initialize(1f);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<String> clicks = new ArrayList<>();

        MessageDialog dialog = new MessageDialog();
        dialog.createDialog(activity, "Ostrzeżenie", "Czy zapisać zmiany?");
        dialog.setCancelButtonText("Nie");
        dialog.setCancelButtonListener(view -> {
            clicks.add("nie");
            return false;
        });
        // Only the cancel button has a text when the dialog is shown.
        dialog.showDialog();

        List<Button> buttons = new ArrayList<>();
        // The test relies on the depth-first order of the dialog's layout: cancel is found first,
        // the action button second.
        collectButtons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
        Button cancel = buttons.get(0), action = buttons.get(1);
        assertEquals(View.GONE, action.getVisibility());
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // The cancel listener returns false, so the dialog stays open.
        cancel.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Setting the text on the dialog that is already shown makes its action button visible.
        dialog.setActionButtonText("Tak");
        dialog.setActionButtonListener(view -> {
            clicks.add("tak");
            return true;
        });
        assertEquals(View.VISIBLE, action.getVisibility());
        // The action listener returns true, so the dialog closes.
        action.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("nie", "tak"), clicks);
    }

    private static void collectButtons(View view, List<Button> buttons) {
        // A Button is collected without looking inside it; only ViewGroups are descended into.
        if (view instanceof Button)
            buttons.add((Button) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
    }
}
