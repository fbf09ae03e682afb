/*
 * One test walks the start screens in the order the program opens them. It builds the splash
 * activity, then takes each following screen from the Intent the application recorded and builds
 * that Activity from it. The licence screen is opened by login for a result. Robolectric does not
 * pass that result back by itself, so the test hands it to login with receiveResult before
 * pressing the login button. The dashboard's tiles are then counted and checked by text. Last, a
 * product card is opened to prove the dictionaries loaded after login are readable.
 */
package pl.zallatia.android.wapromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Controls.Tile.Tile;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.activity.common.LicenceActivity;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;

/**
 * The start as a new user meets it: launcher (splash) → login → licence (tick, accept) → login
 * button → dashboard with its tiles, and the dictionaries the screens read. Every next screen is
 * the Intent the program itself started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @After
    public void tearDown() throws Exception {
        // Closes the demo database the start path used, once the test is over.
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void launcherLeadsThroughLicenceAndDemoLoginToDashboardTiles() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // Preconditions: the app runs as the demo and no licence has been accepted yet, which is
        // why login asks for the licence.
        assertTrue(app.isDemoVersion());
        assertFalse(app.isLicenceAccepted());

        // setup() drives the splash through create, start and resume; the login start it triggers
        // is then polled for, not read at once.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent loginIntent = nextStarted(app);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        // Login is built from the splash's own Intent, so it sees the extras the program passed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertTrue(app.isInitialized());
        // The first edit text found depth first holds the demo user name.
        assertEquals("DEMO", findEditText(login.getWindow().getDecorView()));
        // Runs what login posted to the main thread; the licence request shows only after this.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult licenceRequest = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LicenceActivity.class.getName(), licenceRequest.intent.getComponent().getClassName());
        // The request code is the licence window type's value, which ties the later result to this
        // request.
        assertEquals((int) WindowType.Licence.getValue(), licenceRequest.requestCode);
        // The same start as the application's instrumentation records it.
        assertEquals(LicenceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class, licenceRequest.intent).setup().get();
        View root = licence.getWindow().getDecorView();
        TextView accept = (TextView) findByText(root, app.getString(R.string.AcceptBtnText));
        CheckBox licenceBox = (CheckBox) findByText(root, app.getString(R.string.CHECKBOX_TEXT));
        // Accept stays disabled until the box is ticked; a click on the checkbox toggles it on.
        assertFalse(accept.isEnabled());
        licenceBox.performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertTrue(licence.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(licence).getResultCode());
        // The licence's result code and Intent are handed to login as onActivityResult input,
        // because the two separately built activities are not linked.
        shadowOf(login).receiveResult(licenceRequest.intent, shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());
        assertTrue(app.isLicenceAccepted());
        // After accepting, login stays open for the user to press the login button.
        assertFalse(login.isFinishing());

        // The login button is found by its label text and clicked; idling then runs the work it
        // posted before the dashboard start is polled for.
        findByText(login.getWindow().getDecorView(), app.getString(R.string.LoginLabel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dashboardIntent = nextStarted(app);
        assertEquals(DashboardActivity.class.getName(), dashboardIntent.getComponent().getClassName());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        List<String> tiles = tileTexts(dashboard.getWindow().getDecorView());
        // Twelve tiles in grid order: start of day first, customers second, replication last at
        // index 11.
        assertEquals(12, tiles.size());
        assertTrue(tiles.get(0).contains(app.getString(R.string.TileStartDayDescription)));
        assertTrue(tiles.get(1).contains(app.getString(R.string.TileCustomersDescription)));
        assertTrue(tiles.get(11).contains(app.getString(R.string.TileReplicationDescription)));

        // The login's update step loads the dictionaries the splash left for after it: a product card names its category.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // texts() appends each text followed by a space, so the category label and its value
        // appear as one phrase; the card's whole text is the failure message.
        String card = texts(ProductScreens.openCard("Cola 0,5 l").getWindow().getDecorView());
        assertTrue(card, card.contains("Kategoria Napoje"));
    }

    /** The next Intent the program started, waiting for the splash's background thread. */
    private static Intent nextStarted(WaproMobileApplication app) throws InterruptedException {
        // Up to 600 tries 100 ms apart, about 60 seconds; each try idles the main looper so work
        // posted from background threads runs.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the recorded Intent, so the next call returns only a
            // later start.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(100);
        }
        throw new AssertionError("no screen was started");
    }

    /**
     * Returns the text of the first EditText found depth first, or null when the tree has none.
     */
    private static String findEditText(View view) {
        if (view instanceof android.widget.EditText)
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Texts of each dashboard tile, in grid order (the grid's adapter holds the tiles). */
    private static List<String> tileTexts(View view) {
        List<String> result = new ArrayList<>();
        // A Tile's texts are taken whole, without descending into its children.
        if (view instanceof Tile) {
            result.add(texts(view));
        } else if (view instanceof AdapterView) {
            // The grid's items are the Tile views themselves, so they are read from the adapter,
            // not from the laid-out children; a null adapter yields nothing.
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                if (adapter.getItem(i) instanceof Tile)
                    result.add(texts((View) adapter.getItem(i)));
        } else if (view instanceof ViewGroup) {
            // Other containers are searched child by child, which keeps tiles in the order they
            // appear.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(tileTexts(((ViewGroup) view).getChildAt(i)));
        }
        return result;
    }
}
