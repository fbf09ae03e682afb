package pl.zallatia.android.wapromobile.entity.document;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.DocumentCardActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivityTest;
import pl.zallatia.android.wapromobile.activity.document.OrderDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.TradeDocumentListActivity;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;

/** Documents read back from the database are built as the class of their type. */
@RunWith(RobolectricTestRunner.class)
public class DocumentFactoryTest {

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void invoiceRealisedFromAnOrderIsLinkedToTheOrder() throws Exception {
        WaproMobileApplication app = DemoDatabase.create();
        app.setInitialized(true);
        app.setCurrentDayReport(new DayReport(1, ApplicationContext.getInstance().getApplicationInfo().getUserId(), SysUtils.getDateWithoutTime(new Date()), 1000, null, false, false));
        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // "Utwórz fakturę" on ZO 1/DEMO (document 6, two positions), then save the invoice.
        Field field = BaseListActivity.class.getDeclaredField("_listView");
        field.setAccessible(true);
        ListView rows = (ListView) ((MultiRowList) field.get(list)).getListView();
        int position = 0;
        while (!"ZO 1/DEMO".equals(((DataRow) rows.getAdapter().getItem(position)).getValueAsString("Number")))
            position++;
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, 0);
        for (ContextMenuItem item : list.getContextMenu().getContextMenuItems())
            if ("Utwórz fakturę".equals(item.getText()))
                item.selected();
        shadowOf(Looper.getMainLooper()).idle();
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DocumentEditActivityTest.next(edit.getWindow().getDecorView(), "Zapisz");
        ShadowActivity.IntentForResult summary = shadowOf(edit).getNextStartedActivityForResult();
        DocumentCardActivity card = Robolectric.buildActivity(DocumentCardActivity.class, summary.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DocumentEditActivityTest.next(card.getWindow().getDecorView(), "Zapisz");
        shadowOf(edit).receiveResult(summary.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();

        TradeDocumentListActivity invoices = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Integer invoiceId = null;
        for (DataRow row : DocumentEditActivityTest.rows(invoices))
            if (row.getValueAsString("Number").startsWith("FV 1/2"))
                invoiceId = row.getValueAsInt("DocumentId");
        Document invoice = Document.find(invoiceId, DocumentContextType.TradeDocument);
        // The order (read back as an order) hands its two positions to the invoice and is marked realised by it.
        assertEquals(2, invoice.getDocumentDetailsList().size());
        for (DocumentDetail detail : invoice.getDocumentDetailsList())
            assertEquals(Integer.valueOf(6), detail.getOrderDocumentId());
        assertEquals("Realizacja w systemie WAPRO Mobile na fakturę " + invoice.getNumber(), Document.find(6, DocumentContextType.NoContext).getRemarks());
    }
}
