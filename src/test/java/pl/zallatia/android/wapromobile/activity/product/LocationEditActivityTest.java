package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/** A location assigned from the product card's menu shows on the card's location page. */
@RunWith(RobolectricTestRunner.class)
public class LocationEditActivityTest {

    @Before
    public void setUp() throws Exception {
        ProductScreens.signIn();
        // Back-office data: locations switched on (parameter 105 = 1) and one five-level location path in the main warehouse.
        String[] names = {"A", "A-01", "A-01-1", "A-01-1-1", "A-01-1-1-1"};
        for (int i = 0; i < names.length; i++) {
            DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Location (LocationId, WarehouseId, Name, IsActive) values (" + (101 + i) + ", 1, '" + names[i] + "', 1)");
            DatabaseQueryHelper.ExecuteUpdate("insert into dbo_LocationTree (LocationId, WarehouseId, ParentLocationId) values (" + (101 + i) + ", 1, " + (i == 0 ? 0 : 100 + i) + ")");
        }
        ProductScreens.setParameter(105, "1");
    }

    @After
    public void tearDown() throws Exception {
        ProductScreens.setParameter(105, "0"); // the demo value, for the tests after this one
        ProductScreens.close();
    }

    @Test
    public void assignedLocationShowsOnTheCard() throws Exception {
        ProductWarehouseCardActivity card = ProductScreens.openCard("Kawa mielona 250 g");
        ProductWarehouseCardActivityTest.page(card, "Lokalizacje");
        card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(LocationEditActivity.class.getName(), request.intent.getComponent().getClassName());
        LocationEditActivity editor = Robolectric.buildActivity(LocationEditActivity.class, request.intent).setup().get();
        // Each level offers the warehouse's locations under the one chosen above; the first of each is chosen.
        assertTrue(ProductScreens.texts(editor.getWindow().getDecorView()).contains("Jednostka szt. Przejście A Zatoka A-01 Lokalizacje A-01-1 Regał A-01-1-1 Półka A-01-1-1-1"));
        ProductScreens.find(editor.getWindow().getDecorView(), Wizard.class).handleNextClicked();
        assertTrue(editor.isFinishing());

        shadowOf(card).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        MultiRowList locations = (MultiRowList) ProductScreens.field(card, "_locationList");
        ProductScreens.waitUntil(() -> {
            card.onResume();
            return locations.getItemCount() == 1;
        });
        assertEquals("A/A-01/A-01-1/A-01-1-1/A-01-1-1-1", locations.getDataRow(0).getValueAsString("Name"));
    }
}
