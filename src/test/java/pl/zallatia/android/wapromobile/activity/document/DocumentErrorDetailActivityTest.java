/*
 * Checks that the document error detail screen shows the position name, the error name and the
 * description it is handed through the application's container data. The test signs the app in and
 * stores one entity row keyed by a DocumentDetail entity under the DocumentErrorDetail window
 * type. It then builds the activity with the application's intent for that window. Last, it
 * flattens the text of every TextView on screen into one string and looks for each of the three
 * values in it.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/** One error of a document the server refused, opened with the row the error list passes. */
@RunWith(RobolectricTestRunner.class)
public class DocumentErrorDetailActivityTest {

    @Test
    public void errorDetailShowsThePositionTheErrorAndItsDescription() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        // As the login screen marks the app once the user is signed in.
        app.setInitialized(true);
        EntityData data = new EntityData();
        Entity entity = new Entity(EntityType.DocumentDetail.getValue());
        data.setValue(entity, "PositionName", "Pozycja 2: Kawa mielona 250 g");
        data.setValue(entity, "Description", "Stan magazynowy 0,00 szt.");
        data.setValue(entity, "Name", "Brak towaru na magazynie");
        // The key must be the same window type the intent on the next step is built for, and the
        // data must be stored before setup() runs the activity's lifecycle.
        app.addContainerData(WindowType.DocumentErrorDetail.getValue(), data);

        DocumentErrorDetailActivity detail = Robolectric.buildActivity(DocumentErrorDetailActivity.class, app.getIntent(WindowType.DocumentErrorDetail, false)).setup().get();

        String shown = texts(detail.getWindow().getDecorView());
        // The flattened screen text is also the assertion message, so a failure prints everything
        // that was shown.
        assertTrue(shown, shown.contains("Pozycja 2: Kawa mielona 250 g"));
        assertTrue(shown, shown.contains("Brak towaru na magazynie"));
        assertTrue(shown, shown.contains("Stan magazynowy 0,00 szt."));
    }

    /**
     * Walks the view tree depth first, in child order, and appends each TextView's text followed
     * by " | ". Views with no text add nothing, so only what a user can read ends up in the
     * string.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
