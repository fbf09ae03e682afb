/*
 * Checks that a 10% header discount on a new invoice lowers the worth shown on the positions step.
 * The test signs in, starts a Faktura, moves past the first step, taps "Cola 0,5 l" and keys "5".
 * At that point the worth bar reads 16,00 net and 19,70 gross with 0,00 %. It then opens the
 * header options from the worth bar, presses "-" ten times and saves. Last, it checks that both
 * the dialog and the bar show the discounted worth.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Controls.Buttons.PanelButton;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;

/** The document's header options (discount, price form), opened from the worth bar of the positions step. */
@RunWith(RobolectricTestRunner.class)
public class DocumentHeaderOptionsActivityTest {

    @After
    public void tearDown() throws Exception {
        // Closes the demo database after each test, whether it passed or not.
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void aHeaderDiscountLowersTheInvoicesWorth() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        DocumentEditActivity edit = DocumentEditActivityTest.newDocument(app, DocumentType.Faktura, WaproDictionary.DocTypeFaktura, 3);
        View root = edit.getWindow().getDecorView();
        DocumentEditActivityTest.next(root, "Dalej");
        ListView products = Screens.find(root, DocumentDetailListComponent.class).getListView();
        DocumentEditActivityTest.tap(products, DocumentEditActivityTest.row(products, "Cola 0,5 l"));
        DocumentEditActivityTest.key(root, "5");
        // This baseline makes the later drop traceable: with no discount yet, the bar starts with
        // the net, gross and percent fields in this order.
        assertTrue(DocumentEditActivityTest.texts(root), DocumentEditActivityTest.texts(root).startsWith("N: | B: | 16,00 | 19,70 | zł | zł | 0,00 | %"));

        // The worth bar opens the header options; "-" ten times gives a 10% discount (a minus is a rabat, a plus a narzut).
        DocumentEditActivityTest.all(root, PanelButton.class).get(0).performClick();
        Screens.settle();
        // The options screen's intent is read from the application's shadow, after settling so the
        // start has happened.
        DocumentHeaderOptionsActivity options = Robolectric.buildActivity(DocumentHeaderOptionsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Screens.settle();
        View dialog = options.getWindow().getDecorView();
        // Ten presses give -10.00 in the dialog, so each press lowers the percent by one.
        for (int i = 0; i < 10; i++)
            DocumentEditActivityTest.button(dialog, "-").performClick();
        Screens.settle();
        String shown = DocumentEditActivityTest.texts(dialog);
        // The dialog formats with dots while the bar uses commas; the net 14.40 is 16.00 less 10%.
        assertTrue(shown, shown.contains("Wartość netto: 14.40 złWartość brutto: 17.75 zł | Rabat | Rabat | - | -10.00 | +"));
        DocumentEditActivityTest.next(dialog, "Zapisz");

        // Saving closes the options screen.
        assertTrue(options.isFinishing());
        // The bar on the positions step takes over the discounted worth and the -10,00 % without
        // being reopened.
        assertTrue(DocumentEditActivityTest.texts(root), DocumentEditActivityTest.texts(root).startsWith("N: | B: | 14,40 | 17,75 | zł | zł | -10,00 | %"));
    }
}
