/*
 * Covers two ways into LicenceActivity. The first follows the launcher to the login screen and
 * takes the licence request that the login screen started for a result. It ticks the telemetry and
 * licence boxes, accepts, and hands the result back to the login screen so that acceptance and
 * consent get stored. The second signs in, presses the licence button on About, and checks that
 * the text is shown without the checkbox or the accept button. The demo database is closed after
 * each test, so the next test opens its own.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * The licence screen: the telemetry consent given beside the acceptance is stored, with its time,
 * when the login screen takes the acceptance;
 * opened from About, the accepted licence is only shown, without the acceptance controls.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceActivityTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void telemetryConsentGivenWithTheAcceptanceIsStoredWithItsTime() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AboutActivityTest.waitFor(app, LoginActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen started the licence screen for a result. The request's Intent is used
        // both to build the licence activity and to match the result delivered back below.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class, request.intent).setup().get();
        View root = licence.getWindow().getDecorView();

        Screens.findByText(root, app.getString(R.string.CHECKBOX_TEXT_TELE)).performClick();
        Screens.findByText(root, app.getString(R.string.CHECKBOX_TEXT)).performClick();
        Screens.findByText(root, app.getString(R.string.AcceptBtnText)).performClick();
        // Robolectric does not route a finished activity's result back by itself. The licence's
        // result code and Intent are therefore passed to the login screen along with the request's
        // Intent, as the system would.
        shadowOf(login).receiveResult(request.intent, shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());

        // Stored together with the acceptance.
        assertTrue(app.isLicenceAccepted());
        String consent = new AppConfigurationPref(app).getValue("IsAgreementTelemetry", "");
        // The value must be the word true, exactly five spaces, a four-digit year, two-digit month
        // and day joined by slashes, a space, and a two-digit hour, minute and second joined by
        // colons. Only the shape is checked, not the time itself.
        assertTrue(consent, consent.matches("true {5}\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void theLicenceOpenedFromAboutIsOnlyShown() throws Exception {
        WaproMobileApplication app = Screens.signIn();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, app.getIntent(WindowType.About, false)).setup().get();
        Screens.findByText(about.getWindow().getDecorView(), app.getString(R.string._softwareLicenseInfoButtonText)).performClick();

        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class, AboutActivityTest.waitFor(app, LicenceActivity.class)).setup().get();
        String shown = Screens.texts(licence.getWindow().getDecorView());
        // A 40-character prefix of the licence string is enough to show that the agreement text is
        // on screen.
        assertTrue(shown, shown.contains(app.getString(R.string.UMOWA_LICENCYJNA_NEW).substring(0, 40)));
        // findByText gives null when no view carries the text. These two asserts therefore prove
        // that the acceptance checkbox and the accept button are absent in the view-only mode.
        assertNull(Screens.findByText(licence.getWindow().getDecorView(), app.getString(R.string.CHECKBOX_TEXT)));
        assertNull(Screens.findByText(licence.getWindow().getDecorView(), app.getString(R.string.AcceptBtnText)));
    }
}
