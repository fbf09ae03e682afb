/*
 * Follows the Add action from the orders list into the document type chooser and on to the
 * document wizard. The orders list is built on a fresh demo database and its Add menu item is
 * fired. The chooser is then built from the Intent the list started, and its rows are read as text
 * before one is tapped. The test checks that DocumentEditActivity is started and that the
 * application's container data for that window carries the chosen type's code.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.find;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.document.OrderDocumentListActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;

/** The document type chooser that the lists' "Dodaj" opens. */
@RunWith(RobolectricTestRunner.class)
public class ContainerDialogActivityTest {

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void ordersAddOffersTheOrderTypesAndStartsTheWizardForTheChosenOne() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        app.setInitialized(true);

        OrderDocumentListActivity orders = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The item is found by its title "Dodaj" and fired through performIdentifierAction, as
        // tapping it would.
        Menu menu = shadowOf(orders).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if ("Dodaj".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();

        ContainerDialogActivity chooser = Robolectric.buildActivity(ContainerDialogActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView types = find(chooser.getWindow().getDecorView(), ListView.class);
        List<String> names = new ArrayList<>();
        // Each adapter row is inflated fresh and reduced to its first non-empty text, which gives
        // the type names in display order.
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            names.add(text(types.getAdapter().getView(i, null, types)));
        assertEquals("[Zamówienie do dostawcy, Zamówienie od odbiorcy, Oferta]", names.toString());
        // The customer order row is tapped at the position found from its name.
        int zo = names.indexOf("Zamówienie od odbiorcy");
        types.performItemClick(null, zo, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent wizard = shadowOf(chooser).getNextStartedActivity();
        assertEquals(DocumentEditActivity.class.getName(), wizard.getComponent().getClassName());
        // The choice is read from the application's container data for the edit window; the first
        // element of its DocumentCreate value is "3" for the customer order.
        EntityData data = (EntityData) app.getContainerData(WindowType.DocumentEdit.getValue());
        assertEquals("3", ((String[]) data.getValue(new Entity(EntityType.DocumentCreate.getValue()), "DocumentCreate"))[0]);
    }

    private static String text(View v) {
        // Searches depth first: a TextView returns its text, even when empty. A group returns the
        // first child text that is not empty, and any other view gives an empty string.
        if (v instanceof android.widget.TextView)
            return ((android.widget.TextView) v).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty())
                    return t;
            }
        return "";
    }
}
