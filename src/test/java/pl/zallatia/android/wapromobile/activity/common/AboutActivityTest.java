/*
 * Drives the About screen, its other-licences link, its update check and the dashboard's licence
 * dialog through Robolectric, each after a demo login. loginToDashboard runs the real launch path
 * from the splash screen and returns the dashboard Intent. waitFor is the shared poll that turns
 * work finished later into a started Intent, and DashboardActivityTest reuses it too. Between
 * steps the main looper is idled so that posted work runs before the next check.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.utils.manager.LicenseVerifyManager;

/** About as the program opens it, and the licence check on the dashboard (the licensing stand-in refuses). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheCodeVersion() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        loginToDashboard(app);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, app.getIntent(WindowType.About, false)).setup().get();
        String all = texts(about.getWindow().getDecorView());
        assertTrue(all, all.contains(Configuration.getCodeVersionName()));
    }

    @Test
    public void licenceCheckOnDashboardShowsNotLicensedDialog() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // The dashboard is built from the Intent that the login flow actually started, not from a
        // freshly made one.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, loginToDashboard(app)).setup().get();
        new LicenseVerifyManager(dashboard).doCheck();
        // The looper is idled so anything doCheck posted has run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String all = texts(dialog.getWindow().getDecorView());
        assertTrue(all, all.contains(app.getString(R.string.UnlicencedDialogBody)));
        assertTrue(all, all.contains(app.getString(R.string.BuyApp)));
    }

    @Test
    public void otherLicencesOpenFromAbout() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        loginToDashboard(app);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, app.getIntent(WindowType.About, false)).setup().get();
        findByText(about.getWindow().getDecorView(), app.getString(R.string.CheckForOtherLic)).performClick();
        // The click only starts an Intent; waitFor takes it from the application's started list
        // and the licences screen is built from it.
        OtherLicenceActivity licences = Robolectric.buildActivity(OtherLicenceActivity.class, waitFor(app, OtherLicenceActivity.class)).setup().get();
        String all = texts(licences.getWindow().getDecorView());
        assertTrue(all, all.contains(app.getString(R.string.OtherLicencesText)));
    }

    @Test
    public void updateCheckWithoutAStoreFindsNoUpdate() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        loginToDashboard(app);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, app.getIntent(WindowType.About, false)).setup().get();
        findByText(about.getWindow().getDecorView(), app.getString(R.string.CheckForUpdates)).performClick();
        // Polls up to 100 times, 50 ms apart (about five seconds), and stops as soon as the latest
        // toast is the no-update text. If that toast never comes, the assertion after the loop
        // fails and shows the toast that was there instead.
        for (int i = 0; i < 100 && !app.getString(R.string.UpdatesNotAvailable).equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(app.getString(R.string.UpdatesNotAvailable), ShadowToast.getTextOfLatestToast());
    }

    /** Demo login as the user does it (launcher, licence accepted); returns the dashboard's Intent. */
    static Intent loginToDashboard(WaproMobileApplication app) throws Exception {
        // Building the splash screen starts the normal launch chain, and the login screen is then
        // built from the Intent it started.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitFor(app, LoginActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The licence is accepted on the application before the login click, so the click can lead
        // on to the dashboard Intent that waitFor awaits.
        app.setAcceptLicence();
        findByText(login.getWindow().getDecorView(), app.getString(R.string.LoginLabel)).performClick();
        return waitFor(app, DashboardActivity.class);
    }

    static Intent waitFor(WaproMobileApplication app, Class<?> screen) throws Exception {
        // Up to 600 tries, 100 ms apart, about a minute in all; each pass idles the main looper
        // first. Started Intents for other screens are taken off the list and skipped, so a later
        // waitFor for those screens would not see them.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && screen.getName().equals(intent.getComponent().getClassName()))
                return intent;
            Thread.sleep(100);
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }
}
