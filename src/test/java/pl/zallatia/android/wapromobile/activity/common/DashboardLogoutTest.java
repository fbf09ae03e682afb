/*
 * Drives logout through the dashboard's options menu. The test signs in with
 * AboutActivityTest.loginToDashboard, finds the logout item by its title, clicks it and reads the
 * question dialog's text. It then answers yes and expects the login screen to be started and the
 * dashboard to be finishing.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.WaproDictionary;

/** Logout from the dashboard's menu: the question, "yes", and the login screen again. */
@RunWith(RobolectricTestRunner.class)
public class DashboardLogoutTest {

    @Test
    public void logoutFromDashboardMenuReturnsToLogin() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, AboutActivityTest.loginToDashboard(app)).setup().get();
        RoboMenu menu = new RoboMenu(dashboard);
        // onPrepareOptionsMenu fills the RoboMenu directly, so the loop below searches exactly the
        // items the dashboard offers. If no title matches, logout stays null and the assert fails.
        dashboard.onPrepareOptionsMenu(menu);
        RoboMenuItem logout = null;
        for (int i = 0; i < menu.size(); i++)
            if (app.getString(R.string.LogoutApplication).contentEquals(menu.getItem(i).getTitle()))
                logout = (RoboMenuItem) menu.getItem(i);
        assertNotNull(logout);
        logout.click();
        // The click leaves its work on the main looper. Idling it lets the question dialog show
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog question = ShadowDialog.getLatestDialog();
        String all = Screens.texts(question.getWindow().getDecorView());
        assertTrue(all, all.contains(app.getString(R.string.LogoutApplicationAskText)));
        Screens.findByText(question.getWindow().getDecorView(), WaproDictionary.YesButtonText).performClick();

        // waitFor returns the Intent that was started for LoginActivity. Its component's class
        // name proves that the yes answer led back to the login screen.
        assertEquals(LoginActivity.class.getName(), AboutActivityTest.waitFor(app, LoginActivity.class).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
