/*
 * Covers the barcode editor opened from a product card. Most tests use openAddBarcode, which polls
 * the Products list until it has rows, taps the named product, builds its card and follows the
 * card's add-barcode menu. save types a code and presses the wizard's next step, idling the main
 * looper after each part. shownTexts collects only visible text, so it can tell a shown error from
 * a hidden one. The longest test hands results from each editor to the card and from the card to
 * the list, then checks the camera result path and the Sunmi broadcast path for every code.
 */
package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.find;
import static pl.zallatia.android.wapromobile.Screens.texts;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.opt.presentation.activity.ProductListActivity;
import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

/**
 * "Add barcode" from the menu of a product card opened from the Products list: an existing code
 * is refused with the editor's own message, an empty one by the required
 * field check (which runs before the editor's own null check); codes added to a demo product
 * follow its own code in the product's ";"-ended list, and back on the list the card was opened
 * from, each code, own and added, is found by a camera scan and by a Sunmi scan.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeEditActivityTest {

    @Before
    public void setUp() throws Exception {
        ProductScreens.signIn(); // as after the login, so screens do not fall back to the splash
    }

    @After
    public void tearDown() throws Exception {
        // Closes the database opened by the sign-in, so each test starts fresh.
        ProductScreens.close();
    }

    @Test
    public void existingBarcodeIsRefusedWithTheEditorsMessage() throws Exception {
        BarcodeEditActivity editor = openAddBarcode("Woda mineralna 1,5 l");
        // A code the demo data already holds: the editor must stay open and show its own dialog.
        save(editor, "5900000000002");
        assertFalse(editor.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is the newest one Robolectric recorded, and its texts must carry the editor's
        // "already exists" message.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Podany kod kreskowy ju\u017c istnieje"));
    }

    @Test
    public void emptyBarcodeIsStoppedByTheRequiredFieldCheck() throws Exception {
        BarcodeEditActivity editor = openAddBarcode("Woda mineralna 1,5 l");
        // An empty code is stopped by the form's required field check, which keeps the editor
        // open.
        save(editor, "");
        assertFalse(editor.isFinishing());
        // Only shown texts are searched, so a hidden error label in the form cannot make this
        // check pass.
        assertTrue(shownTexts(editor.getWindow().getDecorView()).contains("Formularz zawiera b\u0142\u0119dy"));
    }

    @Test
    public void codesAddedToADemoProductFollowItsOwnAndEachIsFoundBackOnTheListByCameraAndSunmi() throws Exception {
        ProductListActivity list = ProductScreens.productList();
        ListView listView = ProductScreens.listView(list);
        int row = ProductScreens.row(listView, "Mydło w płynie 500 ml");
        // A tap is simulated with no item view. The list opens the card for a result.
        listView.performItemClick(null, row, row);
        ShadowActivity.IntentForResult cardRequest = shadowOf(list).getNextStartedActivityForResult();
        ProductWarehouseCardActivity card = Robolectric.buildActivity(ProductWarehouseCardActivity.class, cardRequest.intent).setup().get();
        for (String code : new String[]{"5907000000079", "5907000000086"}) {
            card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_barcode));
            ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
            BarcodeEditActivity editor = Robolectric.buildActivity(BarcodeEditActivity.class, request.intent).setup().get();
            save(editor, code);
            Screens.waitUntil(editor::isFinishing);
            // Each editor's result goes back to the card, as it would when the card is on screen.
            shadowOf(card).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        }
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // Product 9 keeps its own code first and the two added codes follow in the order they were
        // saved, each ending with ";".
        assertEquals("5900000000009;5907000000079;5907000000086;", Screens.execute("select BarCode from dbo_Product where ProductId = @Id", "@Id", 9));

        // Back from the card to the list, which scans each code, own and added.
        card.onBackPressed();
        shadowOf(list).receiveResult(cardRequest.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (String code : new String[]{"5900000000009", "5907000000079", "5907000000086"}) {
            // The camera scanner hands the code it read back to the list (its result 1, "BarcodeId"): no message, the product marked.
            ShadowToast.reset();
            list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_barcode_scanner));
            // Answers the scanner's request with result code 1 and the code in the "BarcodeId"
            // extra.
            shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("BarcodeId", code));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(code, ShadowToast.getTextOfLatestToast());
            ProductListAdapter adapter = (ProductListAdapter) listView.getAdapter();
            // The list marks the found product: the row at the marked position must render "Mydło
            // w płynie 500 ml".
            assertTrue(code, texts(adapter.getView(adapter.getMarkedPosition(), null, listView)).contains("Mydło w płynie 500 ml"));

            // The phone's scanner (Sunmi) reads the same code.
            list.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", code));
            shadowOf(Looper.getMainLooper()).idle();
            // The Sunmi path shows the FOUND string, a newline and the code.
            assertEquals(list.getString(R.string.FOUND) + "\n" + code, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void codeThatIsTheStartOfTheProductsOwnCodeIsAddedToItsList() throws Exception {
        BarcodeEditActivity editor = openAddBarcode("Woda mineralna 1,5 l");
        save(editor, "590000000000");
        Screens.waitUntil(editor::isFinishing);
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // Product 1's own code begins with the 12-digit code, yet the code is added and not
        // refused. So the check compares whole codes, and the list becomes own code then new code.
        assertEquals("5900000000001;590000000000;", Screens.execute("select BarCode from dbo_Product where ProductId = @Id", "@Id", 1));
    }

    private static String shownTexts(View view) {
        StringBuilder sb = new StringBuilder();
        // isShown needs the view and all its parents to be visible, so views in hidden parts of
        // the form add nothing.
        if (view instanceof TextView && view.isShown())
            sb.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(shownTexts(((ViewGroup) view).getChildAt(i)));
        // Every text ends with a space, so the words of neighbouring views stay apart.
        return sb.toString();
    }

    private static void save(BarcodeEditActivity editor, String code) throws Exception {
        find(editor.getWindow().getDecorView(), EditText.class).setText(code);
        // Idling after typing lets any text listeners run before the wizard validates the form.
        shadowOf(Looper.getMainLooper()).idle();
        find(editor.getWindow().getDecorView(), Wizard.class).handleNextClicked();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list as the Products tile opens it, a tap on the named row, the card, its add-barcode menu. */
    private static BarcodeEditActivity openAddBarcode(String name) throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, app.getIntent(WindowType.ProductsList, false)).setup().get();
        ListView listView = null;
        // Polls at most 300 times with 50 ms sleeps, about 15 s, until the list has an adapter
        // with rows. If it never does, listView can still be null below.
        for (int i = 0; i < 300 && (listView == null || listView.getAdapter() == null || listView.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            listView = find(list.getWindow().getDecorView(), ListView.class);
            Thread.sleep(50);
        }
        int position = -1;
        // The first row whose rendered texts contain the name is used. If none does, position
        // stays -1.
        for (int i = 0; i < listView.getAdapter().getCount() && position < 0; i++)
            if (texts(listView.getAdapter().getView(i, null, listView)).contains(name))
                position = i;
        listView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a card from the list is expected as a plain start. The intent is taken from the
        // application's queue and checked to target the card.
        Intent cardIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductWarehouseCardActivity.class.getName(), cardIntent.getComponent().getClassName());
        ProductWarehouseCardActivity card = Robolectric.buildActivity(ProductWarehouseCardActivity.class, cardIntent).setup().get();
        card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_barcode));
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        // The add-barcode menu must start BarcodeEditActivity for a result, and the editor is
        // built from that intent.
        assertEquals(BarcodeEditActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(BarcodeEditActivity.class, request.intent).setup().get();
    }
}
