/*
 * Exercises the company data editor on the demo database. The bound Company object is edited
 * directly, and the wizard's next step is driven to save it. Saving is checked by reading the
 * dbo_Company row back. The first test covers a good save; the second covers a NIP the editor
 * rejects. The third covers the Start edition, where starting the day is blocked until the
 * company's full name is filled in from the dashboard menu. Each test builds a fresh demo
 * application, and tearDown puts the edition back and closes the database.
 */
package pl.zallatia.android.wapromobile.activity.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.field;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivity;
import pl.zallatia.android.wapromobile.activity.route.CalendarActivityTest;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;
import pl.zallatia.android.wapromobile.utils.preferences.CompanyPref;

/** The company data screen (Start edition) as the dashboard opens it, on the demo company. */
@RunWith(RobolectricTestRunner.class)
public class CompanyEditActivityTest {

    /**
     * Demo application rebuilt before every test; its database is the one db() queries.
     */
    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        // Marked initialized so the editor opens directly instead of being sent back to the splash
        // screen.
        app = DemoDatabase.create();
        app.setInitialized(true);
    }

    @After
    public void tearDown() throws Exception {
        // Version is global state, so the Start edition set by the third test would leak into
        // later tests without this reset.
        Version.setVersion(ApplicationVersion.Bussines);
        // the writes persist() hands to the database thread end before the connection closes
        DemoDatabase.close();
    }

    @Test
    public void changedCompanyDataIsSaved() throws Exception {
        // The intent comes from the application's own routing for the window type, so the screen
        // starts as it would in the app.
        CompanyEditActivity screen = Robolectric.buildActivity(CompanyEditActivity.class, app.getIntent(WindowType.CompanyEditActivity, false)).setup().get();
        // The test edits the entity the form is bound to rather than typing into its views.
        Company company = (Company) field(screen, "_company");
        assertEquals("Hurtownia Demo", company.getCompanyName());
        company.setCity("Kraków");
        fillContact(company);

        ((Wizard) field(screen, "_wizard")).handleNextClicked();
        assertTrue(screen.isFinishing());
        // The write runs on the database thread, so the row is polled up to 100 times at 50 ms
        // (about 5 s), stopping as soon as the new city appears.
        Object city = null;
        for (int i = 0; i < 100 && !"Kraków".equals(city); i++) {
            Thread.sleep(50);
            city = db().executeScalar("SELECT City FROM dbo_Company WHERE CompanyId = 1");
        }
        assertEquals("Kraków", city);
        // The contact's first name is also copied into the company preferences on save.
        assertEquals("Anna", new CompanyPref(app).getName());
    }

    @Test
    public void wrongNipIsNotSaved() throws Exception {
        CompanyEditActivity screen = Robolectric.buildActivity(CompanyEditActivity.class, app.getIntent(WindowType.CompanyEditActivity, false)).setup().get();
        Company company = (Company) field(screen, "_company");
        fillContact(company);
        // Differs from the stored demo NIP only in its last digit; the editor refuses it.
        company.setNip("5260001247");
        ((Wizard) field(screen, "_wizard")).handleNextClicked();
        // Runs the work the refused save posted to the main thread, so the screen's state is final
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // The row keeps the demo NIP, so nothing from the refused form reached the database.
        assertEquals("5260001246", db().executeScalar("SELECT Nip FROM dbo_Company WHERE CompanyId = 1"));
    }

    @Test
    public void inStartTheDayStartsRightAfterTheCompanyIsCompletedFromTheDashboardMenu() throws Exception {
        // A Start install whose company has no full name yet, started afresh from the launcher and signed in.
        Version.setVersion(ApplicationVersion.Start);
        // A missing full name is what makes the company incomplete for the Start edition.
        Screens.execute("update dbo_Company set FullName = null where CompanyId = 1");
        // Cleared so the dashboard helper opens the app as a fresh launch and sign-in rather than
        // an already running session.
        app.setInitialized(false);
        DashboardActivity dashboard = CalendarActivityTest.openDashboard(app).get();
        Screens.settle();
        // The start-day tile carries tag 0; the same view is tapped again at the end.
        View startDay = dashboard.getWindow().getDecorView().findViewWithTag(0);
        startDay.performClick();
        // The refusal message asks for the company data first, so no day report is started yet.
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains(app.getString(R.string.MessageCompany)));
        ShadowDialog.getLatestDialog().dismiss();

        // The options menu is built the way the dashboard prepares it, and the item titled with
        // the company text is clicked; contentEquals is used because menu titles are CharSequence.
        RoboMenu menu = new RoboMenu(dashboard);
        dashboard.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (app.getString(R.string.CompanyText).contentEquals(menu.getItem(i).getTitle()))
                ((RoboMenuItem) menu.getItem(i)).click();
        // The menu item must start the company editor.
        Intent editor = CalendarActivityTest.nextStarted(app);
        assertEquals(CompanyEditActivity.class.getName(), editor.getComponent().getClassName());
        CompanyEditActivity screen = Robolectric.buildActivity(CompanyEditActivity.class, editor).setup().get();
        Company company = (Company) field(screen, "_company");
        company.setCompanyFullName("Hurtownia Demo Sp. z o.o.");
        fillContact(company);
        ((Wizard) field(screen, "_wizard")).handleNextClicked();
        assertTrue(screen.isFinishing());
        // Waits for an empty task queued behind the save on the write executor, so the full name
        // is stored before the tile is tapped again.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();

        startDay.performClick();
        // With the company complete, the same tile now starts the day report editor.
        assertEquals(DayReportEditActivity.class.getName(), CalendarActivityTest.nextStarted(app).getComponent().getClassName());
    }

    /**
     * Direct connection to the configured database, used only for scalar reads of the saved row.
     */
    private IDbConnector db() {
        return DataBaseManager.getInstance(app).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /** The contact person the form requires. */
    private static void fillContact(Company company) throws Exception {
        company.setName("Anna");
        company.setSurname("Nowak");
        company.setPhone("600100200");
        company.setEmail("anna@hurtownia.example");
    }
}
