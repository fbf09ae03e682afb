package pl.zallatia.android.wapromobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import pl.zallatia.android.wapromobile.entity.user.User;

/** What the screen tests share: the signed-in demo app, waits and view look-ups. */
public final class Screens {

    private Screens() {
    }

    /** The demo database, application services and dictionaries as the splash screen sets them up, with the demo user signed in as the login screen marks it. */
    public static WaproMobileApplication signIn() throws Exception {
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

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits until the screens' own threads (list loads, sorts, tasks) have nothing of the app's left
     * to run, running what they hand back to the main thread: the test acts, and closes the
     * database, only on a screen at rest.
     */
    public static void settle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = appCodeRunsElsewhere() ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /** Whether a thread other than this one is inside the app's code (an idle pool thread is not). */
    private static boolean appCodeRunsElsewhere() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            if (thread.getKey() != Thread.currentThread())
                for (StackTraceElement frame : thread.getValue())
                    if (frame.getClassName().startsWith("ZallaTia.") || frame.getClassName().startsWith("pl.zallatia."))
                        return true;
        return false;
    }

    /** Runs one statement on the app's database, its values as parameters (name, value, ...). */
    public static Object execute(String sql, Object... values) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(sql);
        List<DbParameterSingleValue> parameters = new ArrayList<>();
        for (int i = 0; i < values.length; i += 2)
            parameters.add(new DbParameterSingleValue((String) values[i], values[i + 1] instanceof Integer ? DbType.Integer : DbType.Text, values[i + 1]));
        query.addParameterListWithValue(parameters);
        IDbConnector connector = DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        if (sql.startsWith("select"))
            return connector.executeScalar(query);
        connector.executeNonQuery(query);
        return null;
    }

    /** A private field of the object or of one of its base classes. */
    public static Object field(Object owner, String name) throws Exception {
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
    public static Dialog dialog() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of a type (depth first). */
    public static <T> T find(View view, Class<T> type) {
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

    /** The first text view showing exactly this text (depth first). */
    public static View findByText(View view, String text) {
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

    /** Every text the view and its children show, each followed by a space. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** The form's control of a type with this label: the first, or the next ones where labels repeat (skip). */
    public static <T> T control(View view, Class<T> type, String label, int[] skip) {
        if (type.isInstance(view) && label.equals(((IControlExtensionSupport) view).getLabelText()) && skip[0]-- == 0)
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = control(((ViewGroup) view).getChildAt(i), type, label, skip);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static <T> T control(View view, Class<T> type, String label) {
        return control(view, type, label, new int[]{0});
    }

    /** A tap on the combo box, then on its window's row with the text. */
    public static void choose(ComboBox combo, String text) throws Exception {
        combo.performClick();
        ListView rows = find(dialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (texts(rows.getAdapter().getView(i, null, rows)).contains(text))
                rows.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
