package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.SqlClient.DataBaseManager;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.user.User;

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

        Field field = BaseListActivity.class.getDeclaredField("_listView");
        field.setAccessible(true);
        ListAdapter adapter = ((ListView) ((MultiRowList) field.get(list)).getListView()).getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            numbers.add(((DataRow) adapter.getItem(i)).getValueAsString("Number"));
        assertTrue(numbers.toString(), numbers.contains("KP 1/DEMO"));
        assertTrue(numbers.toString(), numbers.contains("KW 1/DEMO"));
    }
}
