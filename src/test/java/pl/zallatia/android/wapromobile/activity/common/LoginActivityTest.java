/*
 * Exercises LoginActivity as the splash screen starts it. launch() runs SplashScreenActivity,
 * takes the login Intent and marks the licence accepted before any login activity is built. The
 * first test follows the permission explanation to the system request, then shows that a second
 * login screen asks nothing once the permissions are granted. The second test sets the parameter
 * that requires a typed login and stores an encrypted password for user DEMO. It then checks that
 * a wrong password is refused and the right one opens the dashboard. The demo database is closed
 * after each test.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ZallaTia.Common.ApplicationContext;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.survey.JobScreens;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * The login screen after the launcher: the permission prompt once the licence is accepted, and a
 * typed login checked against the users the database holds when the back office requires it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    /** The launcher started, the licence accepted as its screen stores it; the login screen's Intent. */
    private static Intent launch(WaproMobileApplication app) throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent login = AboutActivityTest.waitFor(app, LoginActivity.class);
        // Acceptance is set after the splash has produced the Intent but before the login activity
        // is built, so the login screen's setup already sees the licence as accepted.
        app.setAcceptLicence();
        return login;
    }

    @Test
    public void afterTheLicenceTheExplanationLeadsToTheSystemPermissionRequestAskedOnlyUntilGranted() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Intent intent = launch(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Idling runs what setup left on the main looper, so the explanation dialog is showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explanation.isShowing());
        assertEquals(app.getString(R.string.startPermsText1), shadowOf(explanation).getMessage().toString());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Both the request code 1 and the five permissions are checked. The permissions are
        // compared as a list, so their order matters as much as the set.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));

        // Granted: the next login screen asks no more.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that the second login screen opened no new AlertDialog, because the
        // latest dialog is still the first screen's explanation.
        assertSame(explanation, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void withLoginRequiredOnlyTheUsersOwnPasswordOpensTheDashboard() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Intent intent = launch(app);
        // The back office requires typed login and sent the user's password as replication stores it.
        JobScreens.setParameter(ParameterType.UserLogin, "1");
        // Screens.execute takes its SQL parameters as name and value pairs. The encrypted form is
        // keyed by the system id from this app's ReplicationPref, so it must be built from the
        // same preferences that the login check reads.
        Screens.execute("update dbo_User set Password = @Password where Login = @Login",
                "@Password", ValueEncoder.encryptPassword("tajne", new ReplicationPref(app).getSystemId()), "@Login", "DEMO");
        // Starting from user id 0 gives the checks below their meaning: the id must stay 0 after
        // the wrong password and become 1 after the right one.
        ApplicationContext.getInstance().getApplicationInfo().setUserId(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Screens.field reads the activity's private fields by name. Renaming _loginEdit or
        // _passwordEdit breaks these lookups.
        TextView loginBox = (TextView) Screens.field(login, "_loginEdit");
        TextView passwordBox = (TextView) Screens.field(login, "_passwordEdit");
        assertTrue(loginBox.isEnabled());
        // The login box is enabled for typing and is prefilled with DEMO, the login whose password
        // was just set.
        assertEquals("DEMO", loginBox.getText().toString());

        passwordBox.setText("zle");
        Screens.findByText(login.getWindow().getDecorView(), app.getString(R.string.LoginLabel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused login shows this toast, empties the password box, starts no activity and
        // leaves the user id at 0. All four effects are asserted.
        assertEquals("Nie znaleziono użytkownika o podanym loginie i haśle.", ShadowToast.getTextOfLatestToast());
        assertEquals("", passwordBox.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, ApplicationContext.getInstance().getApplicationInfo().getUserId());

        passwordBox.setText("tajne");
        Screens.findByText(login.getWindow().getDecorView(), app.getString(R.string.LoginLabel)).performClick();
        // waitFor returns once the dashboard's Intent has been started. After that the application
        // context carries user id 1.
        AboutActivityTest.waitFor(app, DashboardActivity.class);
        assertEquals(1, ApplicationContext.getInstance().getApplicationInfo().getUserId());
    }
}
