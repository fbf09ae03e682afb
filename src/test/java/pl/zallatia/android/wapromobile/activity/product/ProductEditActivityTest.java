/*
 * A Robolectric test opens ProductEditActivity the way a stocktaking list does, with the static
 * DocumentDetailListComponent.DefaultLocalisation set to "B-07" first. It fills the new product
 * through the activity's private fields, saves with the bottom action button, and looks up the
 * stored row by the id in the result intent. The saved product must carry the warehouse, the name
 * and the location handed on by the list. Each test signs in to a freshly created demo database
 * and closes it afterwards.
 */
package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;

/** The product window a stocktaking list opens (WindowType.Product): the new product takes the location the list hands on. */
@RunWith(RobolectricTestRunner.class)
public class ProductEditActivityTest {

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
    public void productAddedFromStocktakingTakesTheListsLocation() throws Exception {
        // What the stocktaking list's "Dodaj" does before it starts the window.
        DocumentDetailListComponent.DefaultLocalisation = "B-07";
        // The window is started from the intent the application builds for WindowType.Product.
        ProductEditActivity editor = Robolectric.buildActivity(ProductEditActivity.class, app.getIntent(WindowType.Product, false)).setup().get();
        ((ProductWarehouse) Screens.field(editor, "_productWarehouse")).setWarehouseId(2);
        Product product = (Product) Screens.field(editor, "_product");
        product.setName("Ryż biały 1 kg");
        product.setCatalogIndex("IDX-901");
        product.setTradeIndex("HND-901");

        // getActionButton is not public, so it is reached by reflection and made accessible before
        // it is called.
        java.lang.reflect.Method actionButton = BottomButtons.class.getDeclaredMethod("getActionButton");
        actionButton.setAccessible(true);
        ((View) actionButton.invoke(editor.getBottomButtons())).performClick();
        // The test waits for the activity to finish before reading its result code and result
        // intent.
        Screens.waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // If the ProductUniqueId extra is missing, getIntExtra returns 0 and the lookup runs with
        // that id.
        ProductWarehouse saved = ProductWarehouse.find(shadowOf(editor).getResultIntent().getIntExtra("ProductUniqueId", 0));
        assertEquals(Integer.valueOf(2), saved.getWarehouseId());
        assertEquals("Ryż biały 1 kg", saved.getProduct().getName());
        assertEquals("B-07", saved.getProduct().getLocalisation());
    }
}
