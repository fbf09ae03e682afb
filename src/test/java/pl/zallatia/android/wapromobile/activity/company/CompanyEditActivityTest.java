package pl.zallatia.android.wapromobile.activity.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.field;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;
import pl.zallatia.android.wapromobile.utils.preferences.CompanyPref;

/** The company data screen (Start edition) as the dashboard opens it, on the demo company. */
@RunWith(RobolectricTestRunner.class)
public class CompanyEditActivityTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = DemoDatabase.create();
        app.setInitialized(true);
    }

    @After
    public void tearDown() throws Exception {
        // the writes persist() hands to the database thread end before the connection closes
        DemoDatabase.close();
    }

    @Test
    public void changedCompanyDataIsSaved() throws Exception {
        CompanyEditActivity screen = Robolectric.buildActivity(CompanyEditActivity.class, app.getIntent(WindowType.CompanyEditActivity, false)).setup().get();
        Company company = (Company) field(screen, "_company");
        assertEquals("Hurtownia Demo", company.getCompanyName());
        company.setCity("Kraków");
        company.setName("Anna");
        company.setSurname("Nowak");
        company.setPhone("600100200");
        company.setEmail("anna@hurtownia.example");

        ((Wizard) field(screen, "_wizard")).handleNextClicked();
        assertTrue(screen.isFinishing());
        Object city = null;
        for (int i = 0; i < 100 && !"Kraków".equals(city); i++) {
            Thread.sleep(50);
            city = db().executeScalar("SELECT City FROM dbo_Company WHERE CompanyId = 1");
        }
        assertEquals("Kraków", city);
        assertEquals("Anna", new CompanyPref(app).getName());
    }

    @Test
    public void wrongNipIsNotSaved() throws Exception {
        CompanyEditActivity screen = Robolectric.buildActivity(CompanyEditActivity.class, app.getIntent(WindowType.CompanyEditActivity, false)).setup().get();
        Company company = (Company) field(screen, "_company");
        company.setName("Anna");
        company.setSurname("Nowak");
        company.setPhone("600100200");
        company.setEmail("anna@hurtownia.example");
        company.setNip("5260001247");
        ((Wizard) field(screen, "_wizard")).handleNextClicked();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals("5260001246", db().executeScalar("SELECT Nip FROM dbo_Company WHERE CompanyId = 1"));
    }

    private IDbConnector db() {
        return DataBaseManager.getInstance(app).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }
}
