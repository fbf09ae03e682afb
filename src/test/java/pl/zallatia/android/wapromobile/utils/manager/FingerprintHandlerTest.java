/*
 * Switches on the fingerprint-login checkbox of the configuration screen, with fingerprint
 * hardware reported present and the permissions granted. It checks the two refusals that come
 * before any key would be made. With a fingerprint enrolled but no secure screen lock, a toast
 * says a lock is needed; with no enrolled fingerprint, a dialog offers the system settings. In
 * both cases the checkbox is unchecked again and the FAuthOn flag in the logData preferences stays
 * false. The checkbox is reached by reflection, and idle gives posted work time to run.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.Manifest;
import android.app.KeyguardManager;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Controls.CheckBox;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;

/**
 * Fingerprint login switched on in the settings' system tab, on Robolectric's fingerprint shadow.
 * Robolectric has no AndroidKeyStore, so enrolment is followed up to the checks before the keys are made.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintHandlerTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = DemoDatabase.create();
        app.setInitialized(true);
        // Both permissions are granted up front, so the refusals tested come from enrolment and
        // screen lock rather than from permissions.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT, Manifest.permission.USE_BIOMETRIC);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
    }

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void enrolledFingerprintWithoutScreenLockIsRefused() throws Exception {
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setDefaultFingerprints(1);
        // One enrolled fingerprint and no secure lock: the case that must end in the screen-lock
        // toast.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        ConfigurationActivity screen = open();
        box(screen).setChecked(true);
        // Checking the box runs the screen's listener; idling lets the toast or dialog it posts
        // appear before the assertions.
        idle();
        assertEquals("Funkcjonalność wymaga dowolnego zabezpieczenia ekranu (pin, rysunek, hasło...)", ShadowToast.getTextOfLatestToast());
        assertFalse(box(screen).isChecked());
        assertFalse(new SharedPreferencesManager(app, "logData").getBoolean("FAuthOn"));
    }

    @Test
    public void withoutEnrolledFingerprintTheSystemSettingsAreOffered() throws Exception {
        // setDefaultFingerprints is not called in this test, so no fingerprint is enrolled.
        ConfigurationActivity screen = open();
        box(screen).setChecked(true);
        idle();
        // Gathers every text in the dialog's view tree, so the system-settings question can be
        // found wherever it sits.
        String all = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(all, all.contains(app.getString(R.string.questionSystemSettings)));
        assertFalse(box(screen).isChecked());
        assertFalse(new SharedPreferencesManager(app, "logData").getBoolean("FAuthOn"));
    }

    private ConfigurationActivity open() throws Exception {
        return Robolectric.buildActivity(ConfigurationActivity.class, app.getIntent(WindowType.Configuration, false)).setup().get();
    }

    private static CheckBox box(ConfigurationActivity screen) throws Exception {
        // The checkbox is a private field of ConfigurationActivity, read by its name through
        // reflection.
        java.lang.reflect.Field f = ConfigurationActivity.class.getDeclaredField("_EnableFingerprintLogin");
        f.setAccessible(true);
        return (CheckBox) f.get(screen);
    }

    /**
     * Twenty rounds of looper idle and a 50 ms sleep, about one second in all, give background
     * work time to post back to the main thread.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
