/*
 * Robolectric tests of the product card's location page, covering adding, editing and deleting a
 * location assignment. The add test uses the card's add menu item, and the edit and delete tests
 * use the first row's context menu. Editor tests build LocationEditActivity from the intent the
 * card started for a result, confirm it through its Wizard, then pass the editor's result back to
 * the card with back(). Each test signs in to a freshly created demo database and closes it
 * afterwards, so each starts from the single demo assignment that locationPage checks.
 */
package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;

/**
 * The product card's location page on the demo warehouse (locations switched on, one five-level path A/A-01/A-01-1/A-01-1-1
 * with shelves -1 and -2, "Cukier 1 kg" on shelf -1): assign, change and remove a product's location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationEditActivityTest {

    @Before
    public void setUp() throws Exception {
        ProductScreens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        ProductScreens.close();
    }

    @Test
    public void assignedLocationShowsOnTheCard() throws Exception {
        ProductWarehouseCardActivity card = ProductScreens.openCard("Kawa mielona 250 g");
        ProductWarehouseCardActivityTest.page(card, "Lokalizacje");
        // A RoboMenuItem carries only the id, which is enough for the card's menu handler to start
        // the editor for a result.
        card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        // The recorded request keeps the intent the card started, so back() can return the
        // editor's result against that same request.
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(LocationEditActivity.class.getName(), request.intent.getComponent().getClassName());
        // Building the editor from the card's own intent gives it the same extras a real start
        // would carry.
        LocationEditActivity editor = Robolectric.buildActivity(LocationEditActivity.class, request.intent).setup().get();
        // Each level offers the warehouse's locations under the one chosen above; the first of each is chosen.
        assertTrue(Screens.texts(editor.getWindow().getDecorView()).contains("Jednostka szt. Przejście A Zatoka A-01 Lokalizacje A-01-1 Regał A-01-1-1 Półka A-01-1-1-1"));
        Screens.find(editor.getWindow().getDecorView(), Wizard.class).handleNextClicked();
        assertTrue(editor.isFinishing());

        // back() delivers the result first and only then reads the list field, so the list used
        // below is the card's list after the result.
        MultiRowList locations = back(card, request, editor);
        // The condition calls onResume before each count, as Android does when the card comes back
        // to the front. The wait ends at exactly one row.
        Screens.waitUntil(() -> {
            card.onResume();
            return locations.getItemCount() == 1;
        });
        // The stored name is the five chosen levels joined with "/", from aisle A down to shelf
        // A-01-1-1-1.
        assertEquals("A/A-01/A-01-1/A-01-1-1/A-01-1-1-1", locations.getDataRow(0).getValueAsString("Name"));
    }

    @Test
    public void changedLocationShowsOnTheCard() throws Exception {
        ProductWarehouseCardActivity card = ProductScreens.openCard("Cukier 1 kg");
        MultiRowList locations = locationPage(card);
        menuItem(card, locations, "Edytuj przypisanie lokalizacji").selected();
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        LocationEditActivity editor = Robolectric.buildActivity(LocationEditActivity.class, request.intent).setup().get();
        // The editor opens on the stored path; the storekeeper picks the other shelf.
        assertTrue(Screens.texts(editor.getWindow().getDecorView()).contains("Przejście A Zatoka A-01 Lokalizacje A-01-1 Regał A-01-1-1 Półka A-01-1-1-1"));
        ((ComboBox) Screens.field(editor, "_locLevel5Combo")).setSelectedValue(6);
        Screens.find(editor.getWindow().getDecorView(), Wizard.class).handleNextClicked();
        assertTrue(editor.isFinishing());

        // The returned list is not needed here, because locations from locationPage is checked
        // instead.
        back(card, request, editor);
        Screens.waitUntil(() -> {
            card.onResume();
            // A count of one alone would pass at once on the old row, so the wait also requires
            // the new shelf at the end of the name.
            return locations.getItemCount() == 1 && locations.getDataRow(0).getValueAsString("Name").endsWith("A-01-1-1-2");
        });
        assertEquals("A/A-01/A-01-1/A-01-1-1/A-01-1-1-2", locations.getDataRow(0).getValueAsString("Name"));
    }

    @Test
    public void removedLocationLeavesTheCard() throws Exception {
        ProductWarehouseCardActivity card = ProductScreens.openCard("Cukier 1 kg");
        MultiRowList locations = locationPage(card);
        menuItem(card, locations, "Usuń przypisanie lokalizacji").selected();
        // The card asks first; "Tak, usuń" removes the assignment.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(question.getWindow().getDecorView()).contains("Czy na pewno usunąć przypisanie lokalizacji?"));
        // The button is found by its resource string, so the test follows whatever text the app
        // shows.
        clickText(question.getWindow().getDecorView(), card.getString(R.string.YesDeleteButtonText));
        // The test passes once the list is empty. No further assertion follows.
        Screens.waitUntil(() -> locations.getItemCount() == 0);
    }

    /** The card's location page, showing the demo assignment of the product. */
    private static MultiRowList locationPage(ProductWarehouseCardActivity card) throws Exception {
        ProductWarehouseCardActivityTest.page(card, "Lokalizacje");
        MultiRowList locations = (MultiRowList) Screens.field(card, "_locationList");
        // Waits for the one demo row before checking its path, so the edit and delete tests both
        // start from the known shelf -1 assignment.
        Screens.waitUntil(() -> locations.getItemCount() == 1);
        assertEquals("A/A-01/A-01-1/A-01-1-1/A-01-1-1-1", locations.getDataRow(0).getValueAsString("Name"));
        return locations;
    }

    /** A long press on the first row: the item of the menu it shows. */
    private static ContextMenuItem menuItem(ProductWarehouseCardActivity card, MultiRowList locations, String text) throws Exception {
        ListView rows = (ListView) locations.getListView();
        // Calls the long-click listener directly with a null view, position 0 and id 0, so the
        // card builds its context menu for the first row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // Menu entries are matched by exact text against the card's private context menu.
        for (ContextMenuItem item : ((ContextMenu) Screens.field(card, "_contextMenu")).getContextMenuItems())
            if (text.equals(item.getText()))
                return item;
        // A missing entry fails the test here with the looked-for text as the message, instead of
        // returning null.
        throw new AssertionError(text);
    }

    /** The editor's result handed back to the card, as Android hands it. */
    private static MultiRowList back(ProductWarehouseCardActivity card, ShadowActivity.IntentForResult request, LocationEditActivity editor) throws Exception {
        // receiveResult feeds the editor's result code and intent to the card as the answer to the
        // original request.
        shadowOf(card).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return (MultiRowList) Screens.field(card, "_locationList");
    }

    private static void clickText(View root, String text) {
        View found = Screens.findByText(root, text);
        // The message names the text that was not found.
        assertTrue(text, found != null);
        found.performClick();
        // Idling the main looper runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
