/*
 * Turns payments on by writing the EnablePayments parameter straight into dbo_Parameter. It clears
 * the ParameterManager cache and inserts one unpaid payment row. Then it opens the cash documents
 * list, picks "Pokaż płatności" from its options menu, and builds PaymentListActivity from the
 * intent that menu started. The parameter has to be set before the cash list is built, because the
 * menu item is only offered once payments are on. The result is checked both as data rows and as
 * the texts on screen.
 */
package pl.zallatia.android.wapromobile.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivityTest;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentListActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.Payment;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.document.PaymentRepository;

/** The payments list, from the cash documents list's "Pokaż płatności" once payments are on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentListActivityTest {

    @After
    public void tearDown() throws Exception {
        // Each test creates its own demo database, so it has to be closed here for the next test
        // to start fresh.
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void cashListShowsTheRecordedPayments() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // Without the initialized flag the screens would not run as for a signed-in user.
        app.setInitialized(true);
        // The back office turns payments on (parameter EnablePayments = 1, as replication brings it).
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // Named parameters @Value and @Id are bound from the list below, not pasted into the SQL.
        query.setQueryTemplate("UPDATE dbo_Parameter SET ParameterValue = @Value WHERE ParameterId = @Id");
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(new DbParameterSingleValue("@Value", DbType.Text, "1"));
        // The parameter id comes from the ParameterType enum, so the row updated is the one the
        // app reads for EnablePayments.
        parameters.add(new DbParameterSingleValue("@Id", DbType.Integer, ParameterType.EnablePayments.getValue()));
        query.setParameterList(parameters);
        // Runs synchronously on the app's database connector. The update is in place before any
        // screen reads the parameter.
        DataBaseManager.getInstance(app).getDbManager(Configuration.getDatabaseName()).getDbConnector().executeNonQuery(query);
        // Parameters may have been cached already with the value 0. Clearing the cache makes the
        // next read see the new value.
        ParameterManager.clearCache();
        // A card payment of 36 PLN for FV 3/DEMO that the terminal left unpaid.
        PaymentRepository payments = new PaymentRepository(null);
        // The arguments are a new id, document id 3, its number, amount 36, currency PLN, status 0
        // (not paid) and the current time.
        payments.insertEntity(new Payment(payments.getNewId(), 3, "FV 3/DEMO", 36, "PLN", 0, new Date()));

        FinancialDocumentListActivity cash = Robolectric.buildActivity(FinancialDocumentListActivity.class, app.getIntent(WindowType.FinanceDocument, false)).setup().get();
        // The list loads its data through the main looper. Idling it lets the menu and rows settle
        // before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(cash).getOptionsMenu();
        // The item is found by its visible title, not by an id. If no title matches, nothing is
        // started and the next build has no intent to use.
        for (int i = 0; i < menu.size(); i++)
            if ("Pokaż płatności".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();

        PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class, shadowOf(cash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one row: the inserted payment is the only one in the demo data.
        List<DataRow> rows = DocumentEditActivityTest.rows(list);
        assertEquals(1, rows.size());
        assertEquals("FV 3/DEMO", rows.get(0).getValueAsString("DocumentNumber"));
        // The screen texts are joined with " | ". The row starts with its ordinal "(1)", followed
        // by number, amount and currency.
        assertTrue(DocumentEditActivityTest.texts(list.getWindow().getDecorView()).startsWith("(1) | FV 3/DEMO | 36 | PLN"));
    }
}
