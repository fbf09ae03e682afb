/*
 * A manual walk through the start screens that runs only when the system property start is true;
 * otherwise JUnit skips it. The launch Intent for the package opens the first activity, and each
 * later screen is built from the Intent the program started, with its class loaded by name. show()
 * numbers each screen, draws it into a 480×800 PNG in the output folder and prints its title and
 * visible texts. It also presses the positive button of a showing alert dialog and prints and
 * clears the last toast. The licence branch runs only when login asked for a result. NATIVE
 * graphics mode makes drawing produce real pixels.
 */
package pl.zallatia.android.wapromobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: runs the program from its launcher as Android would, follows the
 * screens it opens, acts where a user must (ticks and accepts the licence, confirms the permission
 * note, presses login) and prints each screen's title, visible texts and the path of its PNG.
 * Runs only with -Dstart=true:  mvn -B test -Dtest=StartRun -Dstart=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    /**
     * Fixed size used to measure, lay out and draw every saved screen.
     */
    private static final int Width = 480;
    private static final int Height = 800;
    /**
     * Output folder from the start.dir property, target/start when it is unset.
     */
    private final File _dir = new File(System.getProperty("start.dir", "target/start"));
    /**
     * Screen counter used as the file prefix; with the licence branch, login shown again after the
     * licence is screen 4 and is saved as 04-LoginActivity.png.
     */
    private int _screen = 0;

    @Test
    public void run() throws Exception {
        // Assume makes the test count as skipped rather than failed when the property is missing.
        Assume.assumeTrue("start with -Dstart=true", Boolean.getBoolean("start"));
        _dir.mkdirs();
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();

        // Launcher: the manifest's MAIN/LAUNCHER activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // visible() attaches the window, so views lay out, draw and report their visibility.
        Activity splash = Robolectric.buildActivity(loadClass(launcher), launcher).setup().visible().get();
        show(splash);

        Intent next = nextStarted(app);
        // The controller is kept so login can be paused and resumed after the licence result.
        ActivityController<? extends Activity> loginController = Robolectric.buildActivity(loadClass(next), next).setup().visible();
        Activity login = loginController.get();
        shadowOf(Looper.getMainLooper()).idle();
        show(login);

        // The licence screen, opened by the login screen for a result.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Null when login opened no screen for a result, for example when no licence must be
        // accepted; the branch is then skipped.
        if (request != null) {
            // Consumes the application's copy of the licence start, so the later nextStarted
            // returns the dashboard and not the licence.
            shadowOf(app).getNextStartedActivity(); // the same start, as the application records it
            Activity licence = Robolectric.buildActivity(loadClass(request.intent), request.intent).setup().visible().get();
            show(licence);
            View root = licence.getWindow().getDecorView();
            act("tick", findByText(root, app.getString(R.string.CHECKBOX_TEXT)));
            act("press", findByText(root, app.getString(R.string.AcceptBtnText)));
            // Hands the licence's result to login by hand, since the separately built activities
            // are not linked.
            shadowOf(login).receiveResult(request.intent, shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());
            // Back on the login screen.
            loginController.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            show(login);
        }

        act("press", findByText(login.getWindow().getDecorView(), app.getString(R.string.LoginLabel)));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen the login button started, polled for in the same way as login.
        next = nextStarted(app);
        Activity dashboard = Robolectric.buildActivity(loadClass(next), next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(dashboard);
    }

    /**
     * Prints what is done and to which text, then acts; a checkbox is set to checked instead of
     * clicked, so it ends up ticked whatever its state was.
     */
    private void act(String what, View view) {
        System.out.println("  >> " + what + ": " + (view instanceof TextView ? ((TextView) view).getText() : view));
        if (view instanceof CheckBox)
            ((CheckBox) view).setChecked(true);
        else
            view.performClick();
        // Runs the main-thread work the action posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the screen (title, visible texts, open dialog, last toast) and saves its PNG. */
    private void show(Activity activity) throws IOException {
        // Incremented before naming, so the first screen is 01.
        _screen++;
        View decor = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        File png = new File(_dir, String.format("%02d-%s.png", _screen, name));
        savePng(decor, png);
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("== Screen " + _screen + ": " + name);
        System.out.println("   title: " + activity.getTitle());
        System.out.println("   texts:" + texts);
        System.out.println("   png:   " + png.getAbsolutePath());
        // Only the newest dialog is checked, and only while it shows; its texts and its own PNG
        // are saved under the screen's number.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            File dialogPng = new File(_dir, String.format("%02d-%s-dialog.png", _screen, name));
            savePng(dialog.getWindow().getDecorView(), dialogPng);
            System.out.println("   dialog:" + dialogTexts);
            System.out.println("   dialog png: " + dialogPng.getAbsolutePath());
            // A showing alert dialog with a positive button is confirmed, so the walk can go on.
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null)
                act("press", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null)
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        // Clears the toast, so the next screen prints only a toast shown after this one.
        ShadowToast.reset();
    }

    private static void savePng(View view, File file) throws IOException {
        // Measures the view at exactly 480×800 and lays it out at that size before drawing, since
        // its own size may not be set.
        view.measure(View.MeasureSpec.makeMeasureSpec(Width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, Width, Height);
        Bitmap bitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder sb) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out; a checkbox is shown as [x] or [ ], line breaks are
            // indented under the first line, and a disabled view is marked.
            if (text != null && text.toString().trim().length() > 0)
                sb.append("\n     ").append(view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "")
                        .append(text.toString().trim().replace("\n", "\n       "))
                        .append(view.isEnabled() ? "" : "  (disabled)");
        }
        // An adapter view with no laid-out children has its rows read from adapter items that are
        // views themselves; non-view items are ignored.
        if (view instanceof AdapterView && ((ViewGroup) view).getChildCount() == 0) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                if (adapter.getItem(i) instanceof View)
                    collectTexts((View) adapter.getItem(i), sb);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /**
     * Depth-first search for the first text view whose text equals the given string exactly; null
     * if none.
     */
    private static View findByText(View view, String text) {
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

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the Intent's component; the cast is unchecked because only
        // activities are started here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Up to 600 tries 100 ms apart, about 60 seconds, idling the main looper on each pass; each
     * Intent found is consumed.
     */
    private static Intent nextStarted(WaproMobileApplication app) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(100);
        }
        throw new AssertionError("the program opened no further screen");
    }
}
