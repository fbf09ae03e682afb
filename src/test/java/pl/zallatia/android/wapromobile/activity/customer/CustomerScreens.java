package pl.zallatia.android.wapromobile.activity.customer;

import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.dialog;
import static pl.zallatia.android.wapromobile.Screens.field;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/** What the customer tests share: the signed-in demo app, the window data the card hands on, waits and view look-ups. */
final class CustomerScreens {

    private CustomerScreens() {
    }

    static void close() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    /** The window data a caller stores before it starts the window: one entity with its values (name, value, ...). */
    static Intent open(WaproMobileApplication app, WindowType window, EntityType type, Object... values) throws Exception {
        EntityData data = new EntityData();
        Entity entity = new Entity(type.getValue());
        for (int i = 0; i < values.length; i += 2)
            data.setValue(entity, (String) values[i], values[i + 1]);
        app.addContainerData(window.getValue(), data);
        return app.getIntent(window, false);
    }

    /** On the customer card's tab page, taps the list's row and returns the window the card starts. */
    static Intent tapRow(WaproMobileApplication app, CustomerCardActivity card, int page, int row) throws Exception {
        ZallaTia.Controls.Tab.Tab tab = (ZallaTia.Controls.Tab.Tab) field(card, "_tab");
        tab.setCurrentTab(page);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = shownList(card.getWindow().getDecorView());
        list.performItemClick(list.getChildCount() > row ? list.getChildAt(row) : null, row, list.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static android.widget.ListView shownList(View view) {
        if (view instanceof android.widget.ListView && view.isShown())
            return (android.widget.ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Picks the window's menu item with this title and answers "Tak" to the question that follows. */
    static void deleteFromMenu(android.app.Activity window, String title) throws Exception {
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(window);
        window.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle()))
                window.onOptionsItemSelected(menu.getItem(i));
        View question = dialog().getWindow().getDecorView();
        findByText(question, pl.zallatia.android.wapromobile.WaproDictionary.YesButtonText).performClick();
        waitUntil(window::isFinishing);
    }
}
