/*
 * Drives the file chooser in Robolectric over a real folder on the emulated external storage. The
 * test writes an XML configuration file and a text file, then opens the chooser through the
 * application's intent for WindowType.ChooseFile. It taps list entries by name through a helper
 * that searches the list's adapter. It checks that only the XML tap brings up a confirmation
 * dialog, and that its Yes button finishes the activity with the chosen file's absolute path. The
 * helper idles the main looper after each tap, so list refreshes and dialogs are in place before
 * the next step.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.find;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

/** The file chooser (WindowType.ChooseFile): browse the storage, pick a configuration file, confirm. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFileActivityTest {

    @Test
    public void pickedXmlFileIsReturned() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // The application is marked initialized before the activity is built, so the chooser
        // starts from the state the test sets here.
        app.setInitialized(true);
        File folder = new File(Environment.getExternalStorageDirectory(), "WAPROMobile");
        // mkdirs returns false when the folder already exists, and the result is ignored, so a
        // folder left over from an earlier run does no harm.
        folder.mkdirs();
        File config = new File(folder, "wapro_config.xml");
        try (FileWriter w = new FileWriter(config)) {
            w.write("<map />");
        }
        new File(folder, "notatki.txt").createNewFile();

        ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class, app.getIntent(WindowType.ChooseFile, false)).setup().get();
        ListView list = find(chooser.getWindow().getDecorView(), ListView.class);
        // The folder is entered first; folders appear in the list under their name with a trailing
        // slash, so the files inside are only listed after this tap.
        click(list, "WAPROMobile/");
        // only configuration (.xml) files are chosen with a short tap
        click(list, "notatki.txt");
        // getLatestDialog is null only if no dialog at all has been shown in this test, so this
        // proves the text file tap opened nothing.
        assertNull(ShadowDialog.getLatestDialog());
        click(list, "wapro_config.xml");

        View yes = Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WaproDictionary.YesButtonText);
        yes.performClick();
        // Idling lets the work posted by the Yes click run, so isFinishing and the result are
        // checked after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chosen path travels back in the result intent under the "chooseFile" extra.
        assertEquals(config.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("chooseFile"));
    }

    /**
     * Scans the adapter from position 0 and taps the first entry whose FolderLayout.Item name
     * matches, passing a null view and the position as the id. An unknown name throws
     * AssertionError, so a wrong name fails loudly instead of tapping nothing.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((FolderLayout.Item) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no entry " + name);
    }
}
