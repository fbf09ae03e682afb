/*
 * Robolectric tests of the warehouse documents list on the demo database. The first checks that
 * the list shows the demo WZ and PZ. The second checks that the storekeeper variant lists a
 * document without a source number once. The third checks that a long press on a WZ, through a
 * type chooser, gives a new invoice with the WZ's gross worth. Each test builds the list from the
 * application's intent for the WarehouseDocument window and idles the main looper before it reads
 * rows. The demo database is closed after each test.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import pl.zallatia.android.wapromobile.activity.common.ContainerDialogActivity;
import java.util.ArrayList;
import java.util.List;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

/** The warehouse documents list as the dashboard's warehouse tile opens it, on the demo database. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseDocumentListActivityTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void warehouseTileShowsTheDemoWarehouseDocuments() throws Exception {
        // Made without the sign-in helper, so the initialized flag is set by hand on the next
        // line.
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        // As the login screen marks the app once the user is signed in.
        app.setInitialized(true);

        WarehouseDocumentListActivity list = Robolectric.buildActivity(WarehouseDocumentListActivity.class, app.getIntent(WindowType.WarehouseDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> numbers = new ArrayList<>();
        for (DataRow row : DocumentEditActivityTest.rows(list))
            numbers.add(row.getValueAsString("Number"));
        // Checked with contains, so other demo documents on the list do not break the test.
        assertTrue(numbers.toString(), numbers.contains("WZ 1/DEMO"));
        assertTrue(numbers.toString(), numbers.contains("PZ 1/DEMO"));
    }

    @Test
    public void storekeeperListsADocumentWithoutSourceNumberOnce() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        app.setInitialized(true);
        // The variant is a static setting, so the finally block below sets it back to the trader
        // variant even when an assertion fails.
        Variant.setVariant(ApplicationVariant.MobileStorekeeper);
        try {
            WarehouseDocumentListActivity list = Robolectric.buildActivity(WarehouseDocumentListActivity.class, app.getIntent(WindowType.WarehouseDocument, false)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // MW 1/DEMO (new, local customer, no source document number) comes from both halves of the query.
            List<String> numbers = new ArrayList<>();
            for (DataRow row : DocumentEditActivityTest.rows(list))
                numbers.add(row.getValueAsString("Number"));
            // frequency counts MW 1/DEMO: 0 would mean it is missing and 2 that it is listed
            // twice.
            assertEquals(numbers.toString(), 1, java.util.Collections.frequency(numbers, "MW 1/DEMO"));
        } finally {
            // The trader variant is the one the other tests here run in.
            Variant.setVariant(ApplicationVariant.MobileTrader);
        }
    }

    @Test
    public void invoiceFromAWzThroughTheTypeChooser() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();

        WarehouseDocumentListActivity list = Robolectric.buildActivity(WarehouseDocumentListActivity.class, app.getIntent(WindowType.WarehouseDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on WZ 2/DEMO, "Utwórz dokument handlowy".
        ListView rows = (ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(list)).getListView();
        int position = 0;
        // The rows are scanned up to WZ 2/DEMO; with no such row getItem runs past the end and
        // throws.
        while (!"WZ 2/DEMO".equals(((DataRow) rows.getAdapter().getItem(position)).getValueAsString("Number")))
            position++;
        // The long-click listener is called directly with a null view, which fills the list's
        // context menu for that position.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, 0);
        // Items are matched by text and run through their own selected method.
        for (ContextMenuItem item : list.getContextMenu().getContextMenuItems())
            if ("Utwórz dokument handlowy".equals(item.getText()))
                item.selected();
        shadowOf(Looper.getMainLooper()).idle();

        // The type chooser offers the trade documents; the rep takes the invoice.
        ContainerDialogActivity chooser = Robolectric.buildActivity(ContainerDialogActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The chooser is built from the intent the list logged as started.
        shadowOf(Looper.getMainLooper()).idle();
        // The first ListView in the chooser holds the types; each row's text is read by asking the
        // adapter for its view.
        ListView types = DocumentEditActivityTest.all(chooser.getWindow().getDecorView(), ListView.class).get(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            names.add(DocumentEditActivityTest.texts(types.getAdapter().getView(i, null, types)));
        // Exactly these two types, in this order.
        assertEquals("[Faktura, Paragon]", names.toString());
        // The position clicked is the index of "Faktura" in the names just read.
        types.performItemClick(null, names.indexOf("Faktura"), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The editor intent comes from the chooser's shadow, not the list's.
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = DocumentEditActivityTest.texts(edit.getWindow().getDecorView());
        // The invoice's header, worth taken from the WZ (136.88 gross).
        String number = "FV 1/" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // The first invoice numbered in the current calendar year.
        assertTrue(shown, shown.contains("Numer | " + number + " |"));
        // The gross worth, 136.88, comes over from the WZ.
        assertTrue(shown, shown.contains("Wartość brutto | 136.88"));
    }
}
