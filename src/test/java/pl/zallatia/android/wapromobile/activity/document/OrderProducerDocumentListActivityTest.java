/*
 * Robolectric test that registers container data with customer 4 for the producer-order window
 * before it builds the list activity. It then checks that the list holds one row, the demo
 * producer order. Next it taps that row, answers the dialog that appears, and builds the order
 * editor from the intent the list started. Last it checks the new order's number, customer and
 * warehouse in the editor's screen text. The main looper is idled after each step so posted work
 * has run before anything is read.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import org.robolectric.shadows.ShadowDialog;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/** A customer's orders placed with the producer, and an order to the customer made from one. */
@RunWith(RobolectricTestRunner.class)
public class OrderProducerDocumentListActivityTest {

    @After
    public void tearDown() throws Exception {
        // Closing the demo database after each test keeps the next test from sharing this one's
        // database.
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void producerOrderOfTheCustomerStartsAnOrderFromIt() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();

        EntityData data = new EntityData();
        // The customer id is stored under an entity of the DocumentList type, in a fresh
        // EntityData.
        data.setValue(new Entity(EntityType.DocumentList.getValue()), "CustomerId", 4);
        // Registered before buildActivity, so the data is already in place when setup runs the
        // activity's creation.
        app.addContainerData(WindowType.OrderProducerDocument.getValue(), data);
        OrderProducerDocumentListActivity list = Robolectric.buildActivity(OrderProducerDocumentListActivity.class, app.getIntent(WindowType.OrderProducerDocument, false)).setup().get();
        // Runs what setup posted to the main looper, so the rows below are read after the list has
        // loaded them.
        shadowOf(Looper.getMainLooper()).idle();
        List<DataRow> rows = DocumentEditActivityTest.rows(list);
        // Exactly one row: the customer's only demo producer order.
        assertEquals(1, rows.size());
        assertEquals("ZP 1/DEMO", rows.get(0).getValueAsString("NumOrderProd"));

        // Tapping it asks whether to make an order; yes opens the order wizard from it.
        ((ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(list)).getListView()).performItemClick(null, 0, 0);
        // Idling lets the question dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog's decor view holds the question, checked as the single string texts
        // builds from its title, message and both buttons.
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Nowy dokument | Czy chcesz utworzyć zamówienie? | Nie | Tak", DocumentEditActivityTest.texts(question));
        DocumentEditActivityTest.next(question, "Tak");
        // Robolectric records the editor intent instead of starting it, so the editor is built
        // from what the list logged as started.
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = DocumentEditActivityTest.texts(edit.getWindow().getDecorView());
        // The new order of the producer order's customer (4) from its warehouse.
        String number = "ZO 1/" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // The expected number is built from the calendar year the test runs in, and the whole
        // screen text is the failure message.
        assertTrue(shown, shown.contains(number + " | Kontrahent | Hurtownia Tęcza | Magazyn * | Magazyn główny"));
    }
}
