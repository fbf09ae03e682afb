/*
 * Tests build IndividualPriceEditActivity from data stored in the application's container under
 * the editor's window type. With a ProductWarehouse element present, the price gets that product's
 * id and VAT. With an empty container, there is no product and no VAT. The first test types a net
 * price, checks the derived gross, confirms through the Wizard and reads the price handed back in
 * the container under WindowType.ProductEdit. The other two tests check that a net or gross price
 * typed with no product keeps its value.
 */
package pl.zallatia.android.wapromobile.activity.product.individualprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;

/** A customer's own price for a product, typed as net: the editor works out the gross with the product's VAT and hands the price back; typed before the product is known, a price stays as typed. */
@RunWith(RobolectricTestRunner.class)
public class IndividualPriceEditActivityTest {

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
    public void netPriceGetsItsGrossAndIsHandedBack() throws Exception {
        EntityData data = new EntityData();
        // The row is stored under an Entity keyed by the ProductWarehouse type, which is where the
        // editor is expected to find the product.
        data.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()), ProductWarehouse.find(1)); // Woda mineralna, VAT 23%
        // The container data is added before the activity is built from the intent for the same
        // window type.
        app.addContainerData(WindowType.IndividualPriceEditActivity.getValue(), data);
        IndividualPriceEditActivity editor = Robolectric.buildActivity(IndividualPriceEditActivity.class,
                app.getIntent(WindowType.IndividualPriceEditActivity, false)).setup().get();

        IndividualPrice price = (IndividualPrice) Screens.field(editor, "_individualPrice");
        // The price's product id comes from the ProductWarehouse row handed in.
        assertEquals(Integer.valueOf(1), price.getProductUniqueId());
        price.setSourceType(PriceSourceType.AppCardCustomer.getValue());
        price.setSourceId(1);
        price.setPriceProductMode(false);
        // Setting the net price makes the gross follow. With VAT 23%, 2.00 + 0.46 = 2.46.
        price.setNetPrice(new BigDecimal("2.00"));
        // The net plus the VAT rounded to the grosz.
        assertEquals(new BigDecimal("2.46"), price.getGrossPrice());

        Screens.find(editor.getWindow().getDecorView(), Wizard.class).handleNextClicked();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result travels in the application's container under WindowType.ProductEdit, not in
        // the result intent.
        EntityData handedBack = (EntityData) app.getContainerData(WindowType.ProductEdit.getValue());
        IndividualPrice saved = (IndividualPrice) handedBack.getFirstElement(new Entity(EntityType.IndividualPrice.getValue()));
        assertEquals(Integer.valueOf(1), saved.getSourceId());
        // The gross is rounded to two places with HALF_UP and compared with compareTo, so a stored
        // value with a longer scale still matches 2.46.
        assertEquals(0, new BigDecimal("2.46").compareTo(saved.getGrossPrice().setScale(2, RoundingMode.HALF_UP)));
    }

    @Test
    public void aNetPriceTypedBeforeTheProductIsKnownStays() throws Exception {
        IndividualPrice price = openedWithoutProduct();
        price.setNetPrice(new BigDecimal("2.00"));
        // BigDecimal.equals also compares scale, so the value must stay exactly 2.00, not merely
        // equal in amount.
        assertEquals(new BigDecimal("2.00"), price.getNetPrice());
    }

    @Test
    public void aGrossPriceTypedBeforeTheProductIsKnownStays() throws Exception {
        IndividualPrice price = openedWithoutProduct();
        price.setGrossPrice(new BigDecimal("2.46"));
        assertEquals(new BigDecimal("2.46"), price.getGrossPrice());
    }

    /** The editor opened for a new price with no product row yet, so no VAT to work with. */
    private IndividualPrice openedWithoutProduct() throws Exception {
        // An empty EntityData holds no ProductWarehouse element, so the editor opens a new price
        // with no product.
        app.addContainerData(WindowType.IndividualPriceEditActivity.getValue(), new EntityData());
        IndividualPriceEditActivity editor = Robolectric.buildActivity(IndividualPriceEditActivity.class,
                app.getIntent(WindowType.IndividualPriceEditActivity, false)).setup().get();
        return (IndividualPrice) Screens.field(editor, "_individualPrice");
    }
}
