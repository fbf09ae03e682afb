/*
 * Exercises the editor of a KP's settlement line. A shared helper builds the KP wizard for a
 * customer's bill and brings it to its lines step, and a second helper taps the first line to open
 * the editor. The tests cover several cases: a part payment that becomes the KP's amount, a cash
 * limit parameter of "0.00" that lets the whole bill through, an amount over the bill that is
 * refused with a warning, and a currency switch that recounts the amount. The saved KPs are
 * checked in the cash document list.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.TextBox.NumericTextBox;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/** A settlement line of a KP, opened by tapping it on the KP wizard's lines step. */
@RunWith(RobolectricTestRunner.class)
public class FinancialDocumentDetailsEditActivityTest {

    @After
    public void tearDown() throws Exception {
        // Closes the demo database after each test; the cash limit parameter is restored
        // separately because its cache is not tied to this database.
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void aPartPaymentOfTheBillIsTheKpsAmount() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // The controller is kept, not just the activity, so the wizard can be paused and resumed
        // after the line is saved.
        ActivityController<FinancialDocumentEditActivity> controller = kpForBill(app);
        FinancialDocumentEditActivity kp = controller.get();
        View root = kp.getWindow().getDecorView();

        // The line's editor: the rep takes 50,00 of the bill's 76,13.
        FinancialDocumentDetailsEditActivity line = openLine(app, kp);
        List<NumericTextBox> amounts = DocumentEditActivityTest.all(line.getWindow().getDecorView(), NumericTextBox.class);
        // The last numeric box on the line editor is the amount typed here; 50 is below the bill's
        // 76,13.
        amounts.get(amounts.size() - 1).setText("50");
        DocumentEditActivityTest.next(line.getWindow().getDecorView(), "Zapisz");
        assertTrue(line.isFinishing());
        // Cycling the wizard through pause and resume before reading it lets it show the line as
        // saved by the editor, here "Kwota | 50,00".
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DocumentEditActivityTest.texts(root), DocumentEditActivityTest.texts(root).contains("Kwota | 50,00"));

        // Cash confirmed (the amount in złoty), summary, save: the cash list shows the KP for 50.00.
        kp.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(DocumentEditActivityTest.texts(question), DocumentEditActivityTest.texts(question).contains("Czy potwierdzasz przyjęcie gotówki?50,00 zł ?"));
        DocumentEditActivityTest.next(question, "Tak");
        // Finishes the wizard through its summary step and saves the KP.
        DocumentEditActivityTest.saveThroughSummary(kp);

        FinancialDocumentListActivity cash = Robolectric.buildActivity(FinancialDocumentListActivity.class, app.getIntent(WindowType.FinanceDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first row of the cash list as the new KP; its Amount text is parsed and
        // compared within 0.001.
        assertEquals(50.0, Double.parseDouble(DocumentEditActivityTest.rows(cash).get(0).getValueAsString("Amount")), 0.001);
    }

    @Test
    public void aZeroCashLimitWithDecimalsSetsNoLimit() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // No cash limit, as the back office stores it: 0.00.
        ProductScreens.setParameter(ParameterType.CashLimitDocs.getValue(), "0.00");
        // The finally block puts the limit back even if a step throws, and before the cash list is
        // checked.
        try {
            // The KP for the whole bill (76,13), cash confirmed, saved through the summary.
            FinancialDocumentEditActivity kp = kpForBill(app).get();
            kp.findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DocumentEditActivityTest.next(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tak");
            DocumentEditActivityTest.saveThroughSummary(kp);
        } finally {
            // The parameter cache outlives this test's database.
            ProductScreens.setParameter(ParameterType.CashLimitDocs.getValue(), "15000");
        }

        FinancialDocumentListActivity cash = Robolectric.buildActivity(FinancialDocumentListActivity.class, app.getIntent(WindowType.FinanceDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The whole bill, 76.13, was saved, so "0.00" was not applied as a limit on the amount.
        assertEquals(76.13, Double.parseDouble(DocumentEditActivityTest.rows(cash).get(0).getValueAsString("Amount")), 0.001);
    }

    @Test
    public void moreThanTheBillIsRefused() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        FinancialDocumentEditActivity kp = kpForBill(app).get();

        FinancialDocumentDetailsEditActivity line = openLine(app, kp);
        List<NumericTextBox> amounts = DocumentEditActivityTest.all(line.getWindow().getDecorView(), NumericTextBox.class);
        // 80 is more than the bill's 76.13.
        amounts.get(amounts.size() - 1).setText("80");
        DocumentEditActivityTest.next(line.getWindow().getDecorView(), "Zapisz");

        // The warning quotes the bill's worth with a dot, and the dialog holds only the title,
        // message and OK button.
        assertEquals("Ostrzeżenie | Kwota nie może przekraczać wartości dokumentu (76.13). | OK",
                DocumentEditActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // After the refusal the line editor stays open, so the rep can correct the amount.
        assertFalse(line.isFinishing());
    }

    @Test
    public void switchingTheCurrencyRecountsTheLockedAmount() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        FinancialDocumentEditActivity kp = kpForBill(app).get();
        FinancialDocumentDetailsEditActivity line = openLine(app, kp);
        View root = line.getWindow().getDecorView();

        // 10 EUR at 4.3 is 43.00 zł; the same 10 in USD at 3.95 is 39.50 zł.
        ComboBox currency = DocumentEditActivityTest.all(root, ComboBox.class).get(0);
        // The order matters: 10 is typed under the first currency and only then is the second
        // chosen. The shown amount follows the new rate, 10 × 3.95 = 39.50, not the 43.00 of the
        // first.
        currency.setSelectedValue(2);
        DocumentEditActivityTest.all(root, NumericTextBox.class).get(0).setText("10");
        currency.setSelectedValue(3);

        assertTrue(DocumentEditActivityTest.texts(root), DocumentEditActivityTest.texts(root).contains("Kwota | 39.50"));
    }

    /** Customer 5's bills, FV 2/DEMO ticked, "Dodaj rachunek": the KP wizard on its lines step. */
    private static ActivityController<FinancialDocumentEditActivity> kpForBill(WaproMobileApplication app) throws Exception {
        // The customer id is stored under the Bills window type before the bills activity is
        // built, since that activity is started with the intent for the same window.
        EntityData data = new EntityData();
        data.setValue(new Entity(EntityType.DocumentList.getValue()), "CustomerId", 5);
        app.addContainerData(WindowType.Bills.getValue(), data);
        BillsListActivity bills = Robolectric.buildActivity(BillsListActivity.class, app.getIntent(WindowType.Bills, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Reaches the private field "_currentListView" by reflection; if that field is renamed,
        // getDeclaredField throws and every test here fails in setup.
        java.lang.reflect.Field f = BillsListActivity.class.getDeclaredField("_currentListView");
        f.setAccessible(true);
        ((ListView) ((MultiRowList) f.get(bills)).getListView()).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(bills).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if ("Dodaj rachunek".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The wizard was started by the bills activity, so its intent is read from that activity's
        // shadow. setup() is left as a controller for callers that drive the lifecycle.
        ActivityController<FinancialDocumentEditActivity> controller = Robolectric.buildActivity(FinancialDocumentEditActivity.class, shadowOf(bills).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View root = controller.get().getWindow().getDecorView();
        List<ComboBox> combos = DocumentEditActivityTest.all(root, ComboBox.class);
        // The last combo on the wizard's first step is set to value 1 before "Dalej" moves to the
        // lines step.
        combos.get(combos.size() - 1).setSelectedValue(1);
        DocumentEditActivityTest.next(root, "Dalej");
        return controller;
    }

    /** Taps the first settlement line of the wizard's lines step. */
    private static FinancialDocumentDetailsEditActivity openLine(WaproMobileApplication app, FinancialDocumentEditActivity kp) throws Exception {
        View root = kp.getWindow().getDecorView();
        // Guards that the line about to be tapped is the bill FV 2/DEMO for 76,13 zł in PLN, which
        // the amounts in the tests rely on.
        assertTrue(DocumentEditActivityTest.texts(root), DocumentEditActivityTest.texts(root).contains("FV 2/DEMO | PLN | 76,13 zł"));
        ListView lines = (ListView) DocumentEditActivityTest.all(root, MultiRowList.class).get(0).getListView();
        lines.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The line editor's intent is read from the application's shadow, and the looper is idled
        // so its screen has loaded before the editor is returned.
        FinancialDocumentDetailsEditActivity line = Robolectric.buildActivity(FinancialDocumentDetailsEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return line;
    }
}
