/*
 * Covers AddProductActivity and BarcodeEditActivity as reached from the Products list and from a
 * product card. Each test signs in through ProductScreens, opens a screen from a menu item, fills
 * or changes fields, and presses the editor's action button. It then hands the editor's result
 * back to the calling screen with receiveResult and checks the database with Screens.execute.
 * Writes go through DBExecutor's write executor, so an empty task is submitted and awaited before
 * rows are read. setUp adds one product card attribute, so the form always offers the extra field
 * "Kolor opakowania".
 */
package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Replication.DBExecutor;
import pl.zallatia.android.opt.presentation.activity.ProductListActivity;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductAttributes;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/** "Add product" from the Products list: products typed into the form, each with the category its box shows and its extra field, are saved and show in the list. */
@RunWith(RobolectricTestRunner.class)
public class AddProductActivityTest {

    @Before
    public void setUp() throws Exception {
        // Signs in first, so the screens behave as after login. The attribute below goes into the
        // database this sign-in opened.
        ProductScreens.signIn();
        // A product card field defined in the back office (as replication brings it): text, first extra field.
        DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Attribute (AppCardId, AttributeId, AttributeTypeId, Name, Required, Sequence, IsEditable) values (43, 1, 3, 'Kolor opakowania', 0, 1, 1)");
    }

    @After
    public void tearDown() throws Exception {
        // Closes what ProductScreens opened, so each test starts from a fresh demo database.
        ProductScreens.close();
    }

    @Test
    public void newProductsWithTheCategoryTheBoxShowsAreSavedAndShowInTheList() throws Exception {
        ProductListActivity list = ProductScreens.productList();
        // Keeps the id of the last product saved in the loop, because the barcode part after the
        // loop needs it.
        int productId = 0;
        // Each entry holds the full name, short name, catalog index and extra field value for one
        // new product.
        for (String[] typed : new String[][]{{"Herbata zielona 100 g", "Herbata zielona", "IDX-900", "zielony"}, {"Miód lipowy 400 g", "Miód lipowy", "IDX-901", "żółty"}}) {
            list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_product));
            // The editor is started for a result, and the request is kept so that the same intent
            // can be used when the result is handed back.
            ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
            AddProductActivity editor = Robolectric.buildActivity(AddProductActivity.class, request.intent).setup().get();
            View form = editor.getWindow().getDecorView();
            assertTrue(Screens.texts(form).contains("Kolor opakowania"));

            // The warehouse chosen in its window; the category box then shows the warehouse's only default category itself.
            Screens.choose(Screens.control(form, ComboBox.class, "Magazyn"), "Magazyn główny");
            // No category is chosen by hand. The category box must already show "Ogólna" once the
            // warehouse is picked.
            assertEquals("Ogólna", Screens.control(form, ComboBox.class, "Kategoria towaru").getText().toString());
            // What the user types: full name, then the short name (labelled alike), the indexes, the extra field.
            Screens.control(form, TextBox.class, "Pełna nazwa").setText(typed[0]);
            // The array argument picks among boxes with the same label. Index 1 is the short name
            // box.
            Screens.control(form, TextBox.class, "Pełna nazwa", new int[]{1}).setText(typed[1]);
            Screens.control(form, TextBox.class, "Indeks katalogowy").setText(typed[2]);
            // The commercial index is derived from the catalog one, for example "IDX-900" becomes
            // "HND-900".
            Screens.control(form, TextBox.class, "Indeks handlowy").setText(typed[2].replace("IDX", "HND"));
            Screens.control(form, TextBox.class, "Kolor opakowania").setText(typed[3]);

            // getActionButton is not public, so it is opened by reflection to click the save
            // button the way a user would.
            java.lang.reflect.Method actionButton = BottomButtons.class.getDeclaredMethod("getActionButton");
            actionButton.setAccessible(true);
            ((View) actionButton.invoke(editor.getBottomButtons())).performClick();
            // Saving finishes the editor later, so the test waits for isFinishing instead of
            // checking at once.
            Screens.waitUntil(editor::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

            // Robolectric does not pass results between activities it builds separately. The
            // editor's result is handed to the list by hand.
            shadowOf(list).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            ListView listView = ProductScreens.listView(list);
            Screens.waitUntil(() -> ProductScreens.row(listView, typed[0]) >= 0);

            // The result's "ProductUniqueId" is a warehouse row id, mapped here to the product id.
            // The value goes into a separate local so the lambdas below can capture it.
            int id = productId = ProductWarehouse.find(shadowOf(editor).getResultIntent().getIntExtra("ProductUniqueId", 0)).getProductId();
            // The extra field is stored after the product. Waiting for it avoids reading an empty
            // attribute list.
            Screens.waitUntil(() -> ProductAttributes.find(id).getSize() > 0);
            assertEquals(typed[3], ProductAttributes.find(id).getValue(0));
            // SQL joins the catalog index and the category name with a space, so the first product
            // must give "IDX-900 Ogólna".
            assertEquals(typed[2] + " Ogólna", Screens.execute("select p.CatalogIndex || ' ' || c.Name from dbo_Product p join dbo_ProductCategory c on c.CategoryId = p.CategoryId where p.ProductId = @Id", "@Id", id));
        }

        // The last one's card, "Dodaj kod kreskowy" twice: both codes saved for the new product.
        ProductWarehouseCardActivity card = ProductScreens.openCard("Miód lipowy 400 g");
        // Both codes are added through the same card, one editor per code.
        for (String code : new String[]{"5907000000055", "5907000000062"}) {
            card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_barcode));
            BarcodeEditActivity barcode = Robolectric.buildActivity(BarcodeEditActivity.class, shadowOf(card).getNextStartedActivityForResult().intent).setup().get();
            Screens.find(barcode.getWindow().getDecorView(), EditText.class).setText(code);
            Screens.find(barcode.getWindow().getDecorView(), Wizard.class).handleNextClicked();
            Screens.waitUntil(barcode::isFinishing);
        }
        // Waits for the queued barcode writes before the product row is read.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // The count of dbo_Barcode rows is joined with the product's BarCode column. Each added
        // code ends with ";" and they are kept in the order they were added.
        assertEquals("2 5907000000055;5907000000062;", Screens.execute("select (select count(*) from dbo_Barcode where ProductId = @Id) || ' ' || BarCode from dbo_Product where ProductId = @Id", "@Id", productId));
    }

    @Test
    public void extraFieldsWithALetterMaskAndADefaultDayShowInTheNewProductForm() throws Exception {
        // Two more card fields: a text one whose mask has no digits, and a date one whose default is day 81952 (2025-05-14).
        DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Attribute (AppCardId, AttributeId, AttributeTypeId, Name, Required, Sequence, IsEditable, Mask) values (43, 2, 3, 'Kod koloru', 0, 2, 1, 'AA')");
        // Type 4 with a ValueDefault gives a date field that must show its default without the
        // user typing anything.
        DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Attribute (AppCardId, AttributeId, AttributeTypeId, Name, Required, Sequence, IsEditable, ValueDefault) values (43, 3, 4, 'Data dostawy', 0, 3, 1, '81952')");
        ProductListActivity list = ProductScreens.productList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_product));
        AddProductActivity editor = Robolectric.buildActivity(AddProductActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        View form = editor.getWindow().getDecorView();

        assertTrue(Screens.texts(form).contains("Kod koloru"));
        TextBox date = Screens.control(form, TextBox.class, "Data dostawy");
        // A missing date box fails as a value mismatch, not with a NullPointerException.
        assertEquals("2025-05-14", date == null ? null : date.getText().toString());
    }

    @Test
    public void editedProductNameShowsOnItsCard() throws Exception {
        ProductWarehouseCardActivity card = ProductScreens.openCard("Czekolada mleczna 100 g");
        // The card's "Edytuj" menu item.
        ((android.view.MenuItem.OnMenuItemClickListener) Screens.field(card, "_menuEditClicked")).onMenuItemClick(null);
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        // Checks that editing reuses AddProductActivity rather than some other editor.
        assertEquals(AddProductActivity.class.getName(), request.intent.getComponent().getClassName());
        AddProductActivity editor = Robolectric.buildActivity(AddProductActivity.class, request.intent).setup().get();
        assertTrue(Screens.texts(editor.getWindow().getDecorView()).contains("Czekolada mleczna 100 g"));

        ((Product) Screens.field(editor, "_product")).setFullName("Czekolada gorzka 100 g");
        java.lang.reflect.Method actionButton = BottomButtons.class.getDeclaredMethod("getActionButton");
        actionButton.setAccessible(true);
        ((View) actionButton.invoke(editor.getBottomButtons())).performClick();
        Screens.waitUntil(editor::isFinishing);

        shadowOf(card).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The card refreshes its label after it gets the result. Idling the looper lets that run
        // before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Czekolada gorzka 100 g", ((android.widget.TextView) card.findViewById(R.id.productNameLabel)).getText().toString());
    }

    @Test
    public void editedProductKeepsItsStock() throws Exception {
        ProductWarehouseCardActivity card = ProductScreens.openCard("Czekolada mleczna 100 g");
        ((android.view.MenuItem.OnMenuItemClickListener) Screens.field(card, "_menuEditClicked")).onMenuItemClick(null);
        AddProductActivity editor = Robolectric.buildActivity(AddProductActivity.class, shadowOf(card).getNextStartedActivityForResult().intent).setup().get();
        // The warehouse row being edited, whose stock is compared before and after the save.
        int row = ((ProductWarehouse) Screens.field(editor, "_productWarehouse")).getProductUniqueId();
        String stock = "select Stock from dbo_ProductWarehouse where ProductUniqueId = @Id";
        // Screens.execute returns an Object. The same query before and after lets assertEquals
        // compare values of the same type.
        Object before = Screens.execute(stock, "@Id", row);
        // The stock must be above zero, otherwise a save that reset it to zero could not be told
        // apart.
        assertTrue(((Number) before).doubleValue() > 0);

        java.lang.reflect.Method actionButton = BottomButtons.class.getDeclaredMethod("getActionButton");
        actionButton.setAccessible(true);
        ((View) actionButton.invoke(editor.getBottomButtons())).performClick();
        Screens.waitUntil(editor::isFinishing);
        // Waits for the save to reach the database before the stock is read again.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();

        assertEquals(before, Screens.execute(stock, "@Id", row));
    }
}
