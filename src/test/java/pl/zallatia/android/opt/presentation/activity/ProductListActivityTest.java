/*
 * Exercises ProductListActivity on the demo database after ProductScreens.signIn. It covers
 * listing and searching by text field, hardware keys, a keyboard-typed scan and a broadcast scan,
 * the warehouse, stock, promotion and category filters, and the sort dialog. Each test builds the
 * activity with Robolectric and calls waitForCount, which polls the main looper until the list
 * holds exactly the expected number of rows. Filters are changed on the panel's controls but take
 * effect only when closeFilter closes the drawer, so each filter check runs openFilter, a change
 * and closeFilter, in that order.
 */
package pl.zallatia.android.opt.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ZallaTia.Controls.ComboBox.ComboBox;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;

import pl.zallatia.android.opt.presentation.control.QuickSearchView;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.CustomCaptureActivity;
import pl.zallatia.android.wapromobile.activity.product.ProductWarehouseCardActivity;

/**
 * The Products tile's list on the demo database: every product in each warehouse (23 rows), the search panel, a Sunmi
 * scan, the filter panel (warehouse, stock, promotion, category tree) and the sort dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = ProductScreens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        ProductScreens.close();
    }

    @Test
    public void listShowsDemoProductsAndSearchNarrowsIt() throws Exception {
        ProductListActivity list = open();
        // Once built, the list must not finish itself.
        assertFalse(list.isFinishing());
        ListView listView = waitForCount(list, 23);

        // onSearchRequested opens the search drawer, after which findEdit can reach the
        // QuickSearchView's text field.
        list.onSearchRequested();
        EditText edit = findEdit(list.getWindow().getDecorView());
        assertNotNull(edit);
        // Setting the text alone narrows the list; no key event or submit is sent.
        edit.setText("Cola");
        waitForCount(list, 2); // Cola is kept in both demo warehouses
        for (int i = 0; i < 2; i++)
            assertTrue(texts(listView.getAdapter().getView(i, null, listView)).contains("Cola 0,5 l"));
    }

    @Test
    public void hardwareKeysTypeIntoTheSearchField() throws Exception {
        ProductListActivity list = open();
        waitForCount(list, 23);
        list.onSearchRequested();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the drawer opens and is laid out
        EditText edit = findEdit(list.getWindow().getDecorView());
        // The field must hold focus so the key events sent through the activity reach it.
        edit.requestFocus();
        for (int code : new int[] {KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_A}) {
            // Each key is a down then up pair sent through the activity, as hardware keys arrive.
            // No shift is sent, so the field reads "cola" in lower case.
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        assertEquals("cola", edit.getText().toString());
        waitForCount(list, 2);
    }

    @Test
    public void keyboardScannerFindsItsProduct() throws Exception {
        app.getAppConfigurationPrefs().setValue("UseReader", "1"); // a scanner that types the code as keys
        app.getAppConfigurationPrefs().Save();
        ProductListActivity list = open();
        waitForCount(list, 23);
        // Each digit becomes its key code by offset from KEYCODE_0, for example '5' gives
        // KEYCODE_0 + 5, which is KEYCODE_5. This relies on KEYCODE_0 to KEYCODE_9 being
        // consecutive.
        for (char digit : "5900000000003".toCharArray())
            scannerKey(list, KeyEvent.KEYCODE_0 + digit - '0');
        // Enter ends the typed code, and the toast then shows FOUND with the code on a new line.
        scannerKey(list, KeyEvent.KEYCODE_ENTER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.FOUND) + "\n5900000000003", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sunmiScanBroadcastFindsItsProduct() throws Exception {
        ProductListActivity list = open();
        waitForCount(list, 23);
        // The code arrives in the broadcast's "data" extra. Idling runs the receiver and the
        // lookup on the main looper before the toast is read.
        list.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "5900000000003"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.FOUND) + "\n5900000000003", ShadowToast.getTextOfLatestToast());

        // A code that no product has gives NOTFOUND followed by the code.
        list.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "1234567890128"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.NOTFOUND) + "\n1234567890128", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sunmiScanBroadcastFindsItsProductAfterTheCardAndTheScannerCoveredTheList() throws Exception {
        // The camera permission is granted up front, so the scanner screen can be started without
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept so the test can drive the list's lifecycle after covering screens
        // open.
        ActivityController<ProductListActivity> controller = Robolectric.buildActivity(ProductListActivity.class, app.getIntent(WindowType.ProductsList, false)).setup();
        ProductListActivity list = controller.get();
        ListView listView = waitForCount(list, 23);
        int row = ProductScreens.row(listView, "Mydło w płynie 500 ml");
        // Tapping a product row starts its warehouse card for a result.
        listView.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProductWarehouseCardActivity.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
        controller.pause().stop().restart().resume(); // the card covers the list, the user comes back (restart also starts it)
        // The scanner menu item, picked with a RoboMenuItem, starts CustomCaptureActivity for a
        // result.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_barcode_scanner));
        assertEquals(CustomCaptureActivity.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
        controller.pause().stop().restart().resume(); // the same with the camera scanner

        // After both cover-and-return cycles, the list must still handle the broadcast and report
        // the product as found.
        list.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "5900000000009"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.FOUND) + "\n5900000000009", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void warehouseFilterKeepsTheChosenWarehousesProducts() throws Exception {
        ProductListActivity list = open();
        waitForCount(list, 23);
        // openFilter returns the panel, so its controls can be found by their text.
        View panel = openFilter(list);
        ((CompoundButton) Screens.findByText(panel, "Magazyn samochodowy")).setChecked(true);
        closeFilter(list);
        // Eight rows remain, and every one of them shows the chosen warehouse's name.
        ListView listView = waitForCount(list, 8);
        for (int i = 0; i < 8; i++)
            assertTrue(texts(listView.getAdapter().getView(i, null, listView)).contains("Magazyn samochodowy"));
    }

    @Test
    public void stockFilterKeepsTheProductsWithoutFreeStock() throws Exception {
        ProductListActivity list = open();
        waitForCount(list, 23);
        openFilter(list);
        ((ComboBox) Screens.field(list, "availableFilter")).setSelectedValue(0); // "Niedostępne"
        closeFilter(list);
        // Exactly one row is left after the stock filter is set.
        ListView listView = waitForCount(list, 1);
        assertTrue(texts(listView.getAdapter().getView(0, null, listView)).contains("Transport towaru"));
    }

    @Test
    public void promotionFilterKeepsOrDropsThePromotedProducts() throws Exception {
        ProductListActivity list = open();
        waitForCount(list, 23);
        openFilter(list);
        ComboBox promotion = (ComboBox) Screens.field(list, "activePromotionFilter");
        promotion.setSelectedValue(1); // "Tak": the chocolate, in both warehouses
        closeFilter(list);
        // Only row 0 is checked by name; the count of 2 comes from the same product in two
        // warehouses.
        ListView listView = waitForCount(list, 2);
        assertTrue(texts(listView.getAdapter().getView(0, null, listView)).contains("Czekolada mleczna 100 g"));

        openFilter(list);
        promotion.setSelectedValue(0); // "Nie": all the others
        closeFilter(list);
        // 21 is the 23 rows minus the two chocolate rows. row returns -1 when no row shows the
        // name.
        waitForCount(list, 21);
        assertEquals(-1, ProductScreens.row(listView, "Czekolada mleczna 100 g"));
    }

    @Test
    public void categoryTreeFilterKeepsTheChosenCategorysProducts() throws Exception {
        ProductScreens.setParameter(42, "1"); // multi-level categories, as the back office sets them
        ProductListActivity list = open();
        waitForCount(list, 23);
        View panel = openFilter(list);
        // The category tree is the ListView inside the panel's ProductCategoryFilterControl, not
        // the product list.
        ListView categories = Screens.find(Screens.find(panel, pl.zallatia.android.opt.presentation.control.ProductCategoryFilterControl.class), ListView.class);
        int row = ProductScreens.row(categories, "Słodycze");
        ((CompoundButton) Screens.find(categories.getAdapter().getView(row, null, categories), CheckBox.class)).setChecked(true);
        closeFilter(list);
        ListView listView = waitForCount(list, 6); // chocolate, bar and sweets in both warehouses
        // Every remaining row must match one of the three names through the regular expression.
        for (int i = 0; i < 6; i++)
            assertTrue(texts(listView.getAdapter().getView(i, null, listView)).matches(".*(Czekolada|Baton|Cukierki).*"));
    }

    @Test
    public void sortDialogOrdersByTheChosenColumnAndDirection() throws Exception {
        ProductListActivity list = open();
        ListView listView = waitForCount(list, 23);
        assertTrue(texts(listView.getAdapter().getView(0, null, listView)).contains("Baton orzechowy")); // by name
        // A RoboMenuItem with the sort id opens the dialog without building a real menu.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        ListView columns = Screens.find(content, ListView.class);
        int row = ProductScreens.row(columns, app.getString(R.string.ColumnCatalogIndexName));
        // The column row is clicked with its built view and its adapter id, as a tap would pass
        // them.
        columns.performItemClick(columns.getAdapter().getView(row, null, columns), row, columns.getAdapter().getItemId(row));
        Screens.findByText(content, app.getString(R.string.malejaco)).performClick();
        Screens.findByText(content, app.getString(R.string.zapisz)).performClick();
        // The sort finishes asynchronously, so the test waits for the first row to change. The
        // second row is checked only after that.
        Screens.waitUntil(() -> texts(listView.getAdapter().getView(0, null, listView)).contains("Paleta EUR zwrotna")); // IDX-015
        assertTrue(texts(listView.getAdapter().getView(1, null, listView)).contains("Transport towaru")); // IDX-014
    }

    /** The filter drawer the menu opens: its panel. */
    private static View openFilter(ProductListActivity list) throws Exception {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is read from the activity's filterView field after the drawer has opened.
        return (View) Screens.field(list, "filterView");
    }

    /** The drawer closed as a tap on the list closes it (animated): the list applies the panel's filters. */
    private static void closeFilter(ProductListActivity list) throws Exception {
        ((SlidingDrawer) Screens.field(list, "slidingDrawerFilter")).setOpen(false, true);
        // Idling lets the drawer close and the list apply the panel's filters.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One key as the scanner sends it: keyboard source, flags 8. */
    private static void scannerKey(ProductListActivity list, int code) {
        // The arguments are down time, event time, action, key code, repeat, meta state, device
        // id, scan code, flags and source, with the device id set to
        // KeyCharacterMap.VIRTUAL_KEYBOARD.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            list.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 8, InputDevice.SOURCE_KEYBOARD));
    }

    private ProductListActivity open() throws Exception {
        Intent intent = app.getIntent(WindowType.ProductsList, false);
        // setup takes the list through create, start and resume, so loading has begun when the
        // activity is returned.
        return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
    }

    private static ListView waitForCount(ProductListActivity list, int count) throws InterruptedException {
        ListView listView = null;
        // Polls up to 300 times with 50 ms sleeps, about 15 seconds, finding the list again each
        // round. It returns as soon as the row count equals count exactly, so a larger or smaller
        // count keeps it waiting.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            listView = findList(list.getWindow().getDecorView());
            if (listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() == count)
                return listView;
            Thread.sleep(50);
        }
        // On timeout the message reports the last count seen, or "nothing" when no list or adapter
        // was found.
        throw new AssertionError("list shows " + (listView == null || listView.getAdapter() == null ? "nothing" : listView.getAdapter().getCount()) + ", expected " + count);
    }

    private static ListView findList(View view) {
        // Returns the first ListView found depth first, which the tests take to be the product
        // list.
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static EditText findEdit(View view) {
        // The search view's first child is taken as its text field; the cast fails if that child
        // is not an EditText.
        if (view instanceof QuickSearchView)
            return (EditText) ((ViewGroup) view).getChildAt(0);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
