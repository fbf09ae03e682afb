/*
 * Tests open a product card through ProductScreens.openCard and read its pages with page(). page()
 * taps the tab whose title matches and returns the texts of the page then shown. The first test
 * matches substrings of each page against the demo product's data. The second test starts
 * BarcodeEditActivity from the card's menu request, types a code, confirms through the Wizard and
 * returns the editor's result to the card before waiting on the barcode list. page() is
 * package-visible and is also used by LocationEditActivityTest.
 */
package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;

/** The product card opened from the Products list: its pages, and a barcode added from its menu shows on its barcode page. */
@RunWith(RobolectricTestRunner.class)
public class ProductWarehouseCardActivityTest {

    @Before
    public void setUp() throws Exception {
        ProductScreens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        ProductScreens.close();
    }

    @Test
    public void cardPagesShowTheProductsStockPricesUnitsCodesAndAssignments() throws Exception {
        // Every assertion below checks a substring of a page's joined texts, so other content on
        // the page does not matter.
        ProductWarehouseCardActivity card = ProductScreens.openCard("Proszek do prania 2 kg");
        String info = page(card, "Informacje");
        assertTrue(info.contains("Proszek do prania 2 kg Indeks katalogowy: IDX-008 Indeks handlowy: HND-008"));
        assertTrue(info.contains("Pełna nazwa Proszek do prania 2 kg"));
        assertTrue(info.contains("PKWiU 10.08.1"));
        assertTrue(page(card, "Stany").contains("Magazyn główny 76 szt."));
        String prices = page(card, "Ceny");
        assertTrue(prices.contains("Detaliczna 24.5 30.13"));
        assertTrue(prices.contains("Jednostki miary  szt. 1,00"));
        assertTrue(page(card, "Galeria").contains("Brak zdjęć"));
        assertTrue(page(card, "Uwagi").contains("Opis Opis: Proszek do prania 2 kg Uwagi"));
        assertTrue(page(card, "Kody kreskowe").contains("5900000000008 szt. 1 Magazyn główny"));
        assertTrue(page(card, "Przypisania").contains("Paleta EUR zwrotna"));
    }

    @Test
    public void barcodeAddedFromTheMenuShowsOnTheBarcodePage() throws Exception {
        ProductWarehouseCardActivity card = ProductScreens.openCard("Mydło w płynie 500 ml");
        page(card, "Kody kreskowe");
        // Selecting the add-barcode item by its id is enough for the card to start the barcode
        // editor for a result.
        card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_barcode));
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        BarcodeEditActivity editor = Robolectric.buildActivity(BarcodeEditActivity.class, request.intent).setup().get();
        // The editor's first EditText takes the new code.
        Screens.find(editor.getWindow().getDecorView(), EditText.class).setText("5901234123457");
        Screens.find(editor.getWindow().getDecorView(), Wizard.class).handleNextClicked();
        assertTrue(editor.isFinishing());

        // Back on the card (its result, then its resume) once the editor's write has run.
        shadowOf(card).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The barcode list is read through the card's private field.
        MultiRowList codes = (MultiRowList) Screens.field(card, "_barcodeList");
        // The condition calls onResume before each count. Two rows means the product's existing
        // code plus the added one.
        Screens.waitUntil(() -> {
            card.onResume();
            return codes.getItemCount() == 2;
        });
        // The existing code stays first, and the new code follows with the unit szt.
        assertEquals("5900000000009", codes.getDataRow(0).getValueAsString("Name"));
        assertEquals("5901234123457", codes.getDataRow(1).getValueAsString("Name"));
        assertEquals("szt.", codes.getDataRow(1).getValueAsString("Unit"));
    }

    /** A tap on the card's tab with that title: the texts the page then shows. */
    static String page(ProductWarehouseCardActivity card, String title) throws Exception {
        // The card's Tab control holds the TabHost as its first child.
        TabHost host = (TabHost) ((Tab) Screens.field(card, "_tab")).getChildAt(0);
        TabWidget widget = host.getTabWidget();
        // The index stays -1 if no tab title matches. The loop keeps the last match, so a title
        // contained in a later tab's text wins.
        int index = -1;
        for (int i = 0; i < widget.getTabCount(); i++)
            if (Screens.texts(widget.getChildTabViewAt(i)).contains(title))
                index = i;
        widget.getChildTabViewAt(index).performClick();
        Screens.waitUntil(() -> true);
        // Checks that the tap really switched the host to the chosen tab before the page's texts
        // are returned.
        assertEquals(index, host.getCurrentTab());
        return Screens.texts(host.getCurrentView());
    }
}
