package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

/** The cash documents list as the dashboard's cash tile opens it, on the demo database. */
@RunWith(RobolectricTestRunner.class)
public class FinancialDocumentListActivityTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void cashTileShowsTheDemoCashDocuments() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // As the login screen marks the app once the user is signed in.
        app.setInitialized(true);

        FinancialDocumentListActivity list = Robolectric.buildActivity(FinancialDocumentListActivity.class, app.getIntent(WindowType.FinanceDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> numbers = new ArrayList<>();
        for (DataRow row : DocumentEditActivityTest.rows(list))
            numbers.add(row.getValueAsString("Number"));
        assertTrue(numbers.toString(), numbers.contains("KP 1/DEMO"));
        assertTrue(numbers.toString(), numbers.contains("KW 1/DEMO"));
    }
}
