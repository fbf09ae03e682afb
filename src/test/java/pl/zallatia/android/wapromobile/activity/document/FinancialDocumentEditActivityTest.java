package pl.zallatia.android.wapromobile.activity.document;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;

/** The KP wizard (cash receipt), opened from a customer's bills. */
@RunWith(RobolectricTestRunner.class)
public class FinancialDocumentEditActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void cashIsConfirmedInZloty() throws Exception {
        WaproMobileApplication app = DemoDatabase.create();
        app.setInitialized(true);
        app.setCurrentDayReport(new DayReport(1, ApplicationContext.getInstance().getApplicationInfo().getUserId(), SysUtils.getDateWithoutTime(new Date()), 1000, null, false, false));
        // Customer 5's bills, FV 2/DEMO ticked, "Dodaj rachunek".
        EntityData data = new EntityData();
        data.setValue(new Entity(EntityType.DocumentList.getValue()), "CustomerId", 5);
        app.addContainerData(WindowType.Bills.getValue(), data);
        BillsListActivity bills = Robolectric.buildActivity(BillsListActivity.class, app.getIntent(WindowType.Bills, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field f = BillsListActivity.class.getDeclaredField("_currentListView");
        f.setAccessible(true);
        ((ListView) ((MultiRowList) f.get(bills)).getListView()).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(bills).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if ("Dodaj rachunek".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        FinancialDocumentEditActivity kp = Robolectric.buildActivity(FinancialDocumentEditActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = kp.getWindow().getDecorView();
        List<ComboBox> combos = DocumentEditActivityTest.all(root, ComboBox.class);
        combos.get(combos.size() - 1).setSelectedValue(1);
        DocumentEditActivityTest.next(root, "Dalej");

        // Past the lines step the rep confirms the cash taken: the amount in złoty.
        kp.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String question = DocumentEditActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(question, question.contains("Czy potwierdzasz przyjęcie gotówki?76,13 zł ?"));
    }
}
