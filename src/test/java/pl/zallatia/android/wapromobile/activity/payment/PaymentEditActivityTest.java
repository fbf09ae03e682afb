package pl.zallatia.android.wapromobile.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.find;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.OrderDocumentListActivityTest;
import pl.zallatia.android.wapromobile.activity.document.TradeDocumentListActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.Payment;
import pl.zallatia.android.wapromobile.repository.document.PaymentRepository;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.utils.manager.RenbeZaManager;

/**
 * The payment for an invoice, opened from the sales list or with the data the document editor
 * passes after a save: the invoice's amount is offered in full, and the demo refuses the card terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentEditActivityTest {

    @After
    public void tearDown() throws Exception {
        // The document's paid worth is written on the shared write thread: let it finish first.
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void demoOffersTheInvoiceAmountAndRefusesTheCardTerminal() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // As the login screen marks the app once the user is signed in.
        app.setInitialized(true);

        // Sales list: long press on FV 2/DEMO (unpaid, 76.13 gross), "Zapłać".
        TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OrderDocumentListActivityTest.longPress(list, "FV 2/DEMO", "Zapłać");
        PaymentEditActivity payment = Robolectric.buildActivity(PaymentEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = payment.getWindow().getDecorView();
        assertEquals("76.13", find(root, NumericTextBox.class).getText().toString().replace(',', '.'));

        find(root, Wizard.class).handleNextClicked();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Telefon jako terminal płatności kartą niedostępny w wersji DEMO.", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void cardPaymentGoesToThePaymentAppWhichAnswersUnpaid() throws Exception {
        PaymentEditActivity payment = openCardPaymentOfFv3();

        find(payment.getWindow().getDecorView(), Wizard.class).handleNextClicked();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Wystąpił błąd, aplikacja zewnętrzna nie została skonfigurowana "
                + "(brak aplikacji płatniczej Renbeza, płatność nie została zrealizowana)", ShadowToast.getTextOfLatestToast());
        // The unpaid answer is kept as a payment with status 0 for the invoice.
        Payment unpaid = new PaymentRepository(null).getPaymentByDocumentId(3);
        assertEquals("FV 3/DEMO", unpaid.getDocumentNumber());
        assertEquals(Integer.valueOf(0), unpaid.getStatus());
        assertTrue(payment.isFinishing());
        // Nothing was paid: the invoice's paid worth stays 0.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        assertEquals(0, Document.find(3).getWorthPayments().signum());
    }

    @Test
    public void aCardPaymentWithGroszeGoesToTheTerminalAndToThePaidWorthWhole() throws Exception {
        PaymentEditActivity payment = openCardPaymentOfFv3();

        // 20,50 zł of FV 3/DEMO's 36.24 paid by card: the terminal is asked for 2050 grosze.
        find(payment.getWindow().getDecorView(), NumericTextBox.class).setText("20,5");
        find(payment.getWindow().getDecorView(), Wizard.class).handleNextClicked();
        shadowOf(Looper.getMainLooper()).idle();
        RenbeZaManager terminal = (RenbeZaManager) Screens.field(payment, "spManager");
        assertEquals(2050L, Screens.field(terminal, "_amountNum"));

        // The payment app answers paid: the invoice's paid worth is 20.50, grosze included.
        terminal.makeOnSuccess();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        assertEquals(0, Document.find(3).getWorthPayments().compareTo(new java.math.BigDecimal("20.50")));
    }

    private static PaymentEditActivity openCardPaymentOfFv3() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        app.setInitialized(true);
        // A registered (non-demo) install, where the phone may take card payments.
        app.setDemoVersion(false);

        // FV 3/DEMO, unpaid, 36.24 gross; the card form is the preselected one.
        EntityData data = new EntityData();
        Entity document = new Entity(EntityType.Document.getValue());
        data.setValue(document, "DocumentId", 3);
        data.setValue(document, "Type", 1);
        data.setValue(document, "Amount", "36.24");
        app.addContainerData(WindowType.PaymentEdit.getValue(), data);
        PaymentEditActivity payment = Robolectric.buildActivity(PaymentEditActivity.class, app.getIntent(WindowType.PaymentEdit, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return payment;
    }
}
