package pl.zallatia.android.wapromobile.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.SqlClient.DataBaseManager;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.user.User;

/**
 * The payment taken after an invoice is saved, opened with the data the document editor passes:
 * the invoice's amount is offered in full, and the demo refuses the card terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentEditActivityTest {

    @After
    public void tearDown() {
        DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
    }

    @Test
    public void demoOffersTheInvoiceAmountAndRefusesTheCardTerminal() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Initializer.getInstance().initialize(app);
        Initializer.getInstance().initializeElements(InitializeLevel.Database);
        ApplicationInfo info = ApplicationContext.getInstance().getApplicationInfo();
        if (info == null) {
            info = new ApplicationInfo();
            ApplicationContext.getInstance().setApplicationInfo(info);
        }
        info.setUserId(User.findFirst().getUserId());
        // As the login screen marks the app once the user is signed in.
        app.setInitialized(true);

        // FV 2/DEMO, unpaid, 76.13 gross.
        EntityData data = new EntityData();
        Entity document = new Entity(EntityType.Document.getValue());
        data.setValue(document, "DocumentId", 2);
        data.setValue(document, "Type", 1);
        data.setValue(document, "Amount", "76.13");
        app.addContainerData(WindowType.PaymentEdit.getValue(), data);
        PaymentEditActivity payment = Robolectric.buildActivity(PaymentEditActivity.class, app.getIntent(WindowType.PaymentEdit, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = payment.getWindow().getDecorView();
        assertEquals("76.13", find(root, NumericTextBox.class).getText().toString().replace(',', '.'));

        find(root, Wizard.class).handleNextClicked();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Telefon jako terminal płatności kartą niedostępny w wersji DEMO.", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
