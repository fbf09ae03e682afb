package pl.zallatia.android.wapromobile.activity.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DataBaseManager;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.user.User;

/** What the customer tests share: the signed-in demo app, the window data the card hands on, waits and view look-ups. */
final class CustomerScreens {

    private CustomerScreens() {
    }

    /** The demo database, application services and dictionaries as the splash screen sets them up, with the demo user signed in as the login screen marks it. */
    static WaproMobileApplication signIn() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Initializer.getInstance().initialize(app);
        Initializer.getInstance().initializeElements(InitializeLevel.Database);
        Initializer.getInstance().initializeElements(InitializeLevel.Application);
        Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
        ApplicationInfo info = ApplicationContext.getInstance().getApplicationInfo();
        if (info == null) {
            info = new ApplicationInfo();
            ApplicationContext.getInstance().setApplicationInfo(info);
        }
        info.setUserId(User.findFirst().getUserId());
        app.setInitialized(true);
        return app;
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

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the base class
            }
        throw new NoSuchFieldException(name);
    }

    /** The newest dialog, once it shows. */
    static Dialog dialog() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The first view of a type (depth first). */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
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

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
