/*
 * Opens the bills list for customer 5 through the application's container data, as the customer
 * card's tile does. It ticks the unpaid invoice and uses the options menu to start a cash receipt
 * (KP) wizard for it. The test then walks that wizard through the visit kind, the settlement line,
 * the cash confirmation, the summary card and the save, and checks the new KP in the cash
 * documents list. After each UI action it idles the main looper, so posted work runs before the
 * next lookup or assertion. Sign-in, text dumps and button presses come from
 * DocumentEditActivityTest's helpers.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import pl.zallatia.android.wapromobile.R;
import ZallaTia.Data.DataRow;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/** A customer's bills, as the customer card's settlements tile opens them, and a KP from them. */
@RunWith(RobolectricTestRunner.class)
public class BillsListActivityTest {

    /**
     * Closes the demo database after each test; the next test creates it again in signIn.
     */
    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void kpFromAnUnpaidBillOfTheCustomer() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();

        // Customer 5's settlements.
        EntityData data = new EntityData();
        // CustomerId 5 is stored under the DocumentList entity. It is added before buildActivity,
        // so it is in place when setup creates the activity.
        data.setValue(new Entity(EntityType.DocumentList.getValue()), "CustomerId", 5);
        app.addContainerData(WindowType.Bills.getValue(), data);
        BillsListActivity bills = Robolectric.buildActivity(BillsListActivity.class, app.getIntent(WindowType.Bills, false)).setup().get();
        // Runs the list's queued loading so its rows exist before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = DocumentEditActivityTest.texts(bills.getWindow().getDecorView());
        assertTrue(shown, shown.contains("FV 2/DEMO"));
        // The private _currentListView field is read by reflection to reach the rows' adapter. If
        // the field is renamed, getDeclaredField throws NoSuchFieldException.
        Field f = BillsListActivity.class.getDeclaredField("_currentListView");
        f.setAccessible(true);
        ListView rows = (ListView) ((MultiRowList) f.get(bills)).getListView();
        // Row 0 must be the unpaid FV 2/DEMO, since the click below ticks position 0.
        assertEquals("FV 2/DEMO", ((DataRow) rows.getAdapter().getItem(0)).getValueAsString("Number"));

        // Tick the unpaid invoice, then "Dodaj rachunek": a KP wizard for it.
        rows.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Walks the options menu and triggers every item titled "Dodaj rachunek".
        Menu menu = shadowOf(bills).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if ("Dodaj rachunek".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the menu action started is used to build the KP wizard, because the shadow
        // only records it.
        FinancialDocumentEditActivity kp = Robolectric.buildActivity(FinancialDocumentEditActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = kp.getWindow().getDecorView();
        // The expected number is "KP 1/KG/" followed by the current year, the first KP of the
        // year.
        String number = "KP 1/KG/" + Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(DocumentEditActivityTest.texts(root), DocumentEditActivityTest.texts(root).contains(number + " | Waluta * | PLN | Kontrahent | Kiosk u Zosi"));
        // The visit kind, then the settlement line of the bill; the cash is confirmed.
        List<ComboBox> combos = DocumentEditActivityTest.all(root, ComboBox.class);
        // The visit kind is taken as the last ComboBox in the depth-first order that all returns.
        // Adding a combo after it on this step would change which one is set.
        combos.get(combos.size() - 1).setSelectedValue(1);
        DocumentEditActivityTest.next(root, "Dalej");
        // The settlement step lists the ticked bill with its 76,13 zł outstanding.
        assertTrue(DocumentEditActivityTest.texts(root), DocumentEditActivityTest.texts(root).contains("FV 2/DEMO | PLN | 76,13 zł"));
        // Going past the settlement step asks for cash confirmation in a dialog.
        kp.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(DocumentEditActivityTest.texts(question), DocumentEditActivityTest.texts(question).contains("Czy potwierdzasz przyjęcie gotówki?76,13"));
        DocumentEditActivityTest.next(question, "Tak");
        // Header, summary, save.
        DocumentEditActivityTest.next(root, "Zapisz");
        // The summary card was started for result; its intent is used to build the card.
        ShadowActivity.IntentForResult summary = shadowOf(kp).getNextStartedActivityForResult();
        DocumentCardActivity card = Robolectric.buildActivity(DocumentCardActivity.class, summary.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DocumentEditActivityTest.texts(card.getWindow().getDecorView()).contains("Kwota | 76,13 zł"));
        DocumentEditActivityTest.next(card.getWindow().getDecorView(), "Zapisz");
        // Hands the card's result code and intent back to the KP, as onActivityResult would get
        // them; only then does the KP finish.
        shadowOf(kp).receiveResult(summary.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Awaiting an empty task on the database write executor waits for the writes queued ahead
        // of it.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        assertTrue(kp.isFinishing());

        // The cash documents list shows the new KP with the bill's amount.
        FinancialDocumentListActivity cash = Robolectric.buildActivity(FinancialDocumentListActivity.class, app.getIntent(WindowType.FinanceDocument, false)).setup().get();
        // Loads the cash list before row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is taken as the new KP.
        DataRow saved = DocumentEditActivityTest.rows(cash).get(0);
        assertEquals(number, saved.getValueAsString("Number"));
        // The stored amount is text with a dot, "76.13", while the screens show "76,13 zł".
        assertEquals("76.13", saved.getValueAsString("Amount"));
    }
}
