/*
 * Drives the survey form end to end against the demo database: each test signs in, starts the day
 * with startDay, shapes the survey rows with SQL through execute, and opens SurveyActivity either
 * from the dashboard tile and the survey list or by placing a survey entity in the application's
 * container data, as openSurvey does. Every save goes through Save and then the accept button of a
 * confirmation dialog, and it is written in the background, so each check on stored rows first
 * waits with waitUntil. The views are searched with the JobScreens helpers texts, list and
 * nextStarted, and tearDown closes the database after each test.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import static pl.zallatia.android.wapromobile.Screens.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.signIn;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;
import static pl.zallatia.android.wapromobile.activity.survey.JobScreens.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResultDetail;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultDetailRepository;

/** The employee's surveys from the dashboard's survey tile: a survey filled in and saved is stored with its answers. */
@RunWith(RobolectricTestRunner.class)
// Real graphics: a photo is read back from what was stored, not from a stand-in bitmap (one sandbox for the class).
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SurveyActivityTest {

    /**
     * JUnit runs this after every test, passed or failed, so the parameter cache and the open demo
     * database are not left over for the next test.
     */
    @After
    public void tearDown() throws Exception {
        close();
    }

    @Test
    public void filledEmployeeSurveyIsStoredWithItsAnswers() throws Exception {
        WaproMobileApplication app = signIn();
        // startDay persists an opened day report and waits until it can be read back, so the
        // dashboard built next sees a current day; tapDashboardTile throws if the tile is still
        // disabled.
        startDay(app);
        // A survey still to be filled (status 0; the demo one is 1, "Gotowa", which the form shows read-only).
        execute("update dbo_Survey set Status = 0 where SurveyId = @Id", "@Id", 1);
        // The dashboard's survey tile, unlocked by the started day.
        Intent listIntent = tapDashboardTile(app, 8);
        // Only the class name is compared here, because the test builds the list itself from the
        // returned intent.
        assertEquals(SurveyListActivity.class.getName(), listIntent.getComponent().getClassName());

        // The controller is kept, not just the activity, so the same list can be paused and
        // resumed after the save to make it show the new status.
        ActivityController<SurveyListActivity> listController = Robolectric.buildActivity(SurveyListActivity.class, listIntent).setup();
        // list waits until the adapter holds at least one row, so the count below is read from
        // loaded data and not from an empty adapter.
        ListView rows = list(listController.get());
        assertEquals(1, rows.getAdapter().getCount());
        // The adapter's items are DataRow objects whose columns are read by name; "Nowa" is the
        // status text for the status 0 set above.
        DataRow row = (DataRow) rows.getAdapter().getItem(0);
        assertEquals("Ekspozycja towaru", row.getValueAsString("Name"));
        assertEquals("Nowa", row.getValueAsString("Status"));

        // With a null view and position 0 this runs the list's item-click handling for the first
        // row, which starts the form; nextStarted polls the application's started-activity queue
        // until that intent appears.
        rows.performItemClick(null, 0, 0);
        Intent open = nextStarted(app);
        assertEquals(SurveyActivity.class.getName(), open.getComponent().getClassName());
        SurveyActivity form = Robolectric.buildActivity(SurveyActivity.class, open).setup().get();
        View root = form.getWindow().getDecorView();
        // texts walks the view tree depth-first and joins the text of every TextView with " | ",
        // so the checks find labels anywhere in the form, checkboxes and buttons included, since
        // both are TextView subclasses.
        String shown = texts(root);
        assertTrue(shown, shown.contains("Czy towar jest na półce?"));
        assertTrue(shown, shown.contains("Liczba facingów"));

        // The view labelled "Liczba" is cast to a CheckBox; it is enabled only because the survey
        // was set to status 0, which is what lets the click below change the answer.
        CheckBox count = (CheckBox) findByText(root, "Liczba");
        assertTrue(count.isEnabled());
        count.performClick();
        // Save does not write straight away: it opens a dialog asking to save the survey, and only
        // that dialog's accept button commits.
        findByText(root, app.getString(R.string.ZAPISZ)).performClick();
        // getLatestDialog returns the most recently shown dialog, so it is read right after the
        // Save click, before any other dialog could appear.
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains(app.getString(R.string.SAVE_SURVEY)));
        findByText(question.getWindow().getDecorView(), app.getString(R.string.AcceptButtonText)).performClick();
        // After accepting, the form finishes at once while the write goes on in the background,
        // which is why the checks below wait.
        assertTrue(form.isFinishing());

        // The list comes back once the write is done: the survey is filled today, and its result holds both answers.
        waitUntil(() -> ((Number) execute("select count(*) from dbo_SurveyResultDetail")).intValue() == 2);
        // Pausing and resuming the kept controller runs the list's resume path again; the wait
        // below expects the same rows view to show the new status afterwards.
        listController.pause().resume();
        waitUntil(() -> "Wypełniona".equals(((DataRow) rows.getAdapter().getItem(0)).getValueAsString("Status")));
        // Answers are keyed by SurveyAnswerId so the checks do not depend on the order in which
        // the repository returns the detail rows.
        Map<Integer, String> answers = new HashMap<>();
        // Each returned object is cast to SurveyResultDetail; with the two detail rows waited for
        // above, the map ends up with two entries.
        for (Object detail : new SurveyResultDetailRepository(null).getEntityList(new ZallaTia.Common.Entity.EntityIdentity()))
            answers.put(((SurveyResultDetail) detail).getSurveyAnswerId(), ((SurveyResultDetail) detail).getValue());
        // Answer ids 1 and 2 are both stored with the value "1".
        assertEquals("1", answers.get(1));
        assertEquals("1", answers.get(2));
    }

    /** Clearing every answer of a stored survey and saving removes its result: the survey is new again. */
    @Test
    public void clearedSurveyIsRemoved() throws Exception {
        WaproMobileApplication app = signIn();
        startDay(app);
        // Two rounds on the same survey: round 0 opens it and saves it unchanged, which leaves one
        // result row; round 1 reopens it, clears the answers through the Delete menu item and
        // saves again, which leaves none.
        for (int round = 0; round < 2; round++) {
            // A fresh entity is placed in the container data under the Survey window type each
            // round, before the activity is built from getIntent.
            EntityData tile = new EntityData();
            Entity survey = new Entity(EntityType.Survey.getValue());
            // SurveyId 1 with the employee card and the signed-in user as SourceId selects the
            // employee's own survey.
            tile.setValue(survey, "SurveyId", 1);
            tile.setValue(survey, "AppCardId", AppCardIdentifier.Employee.getValue());
            tile.setValue(survey, "SourceId", ApplicationContext.getInstance().getApplicationInfo().getUserId());
            app.addContainerData(WindowType.Survey.getValue(), tile);
            SurveyActivity form = Robolectric.buildActivity(SurveyActivity.class, app.getIntent(WindowType.Survey, false)).setup().get();
            if (round == 1) {
                // onPrepareOptionsMenu fills the RoboMenu, so the Delete item can be found by its
                // title and clicked directly without an action bar.
                org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(form);
                form.onPrepareOptionsMenu(menu);
                // contentEquals compares the localized String with the item's CharSequence title;
                // every item with that title is clicked.
                for (int i = 0; i < menu.size(); i++)
                    if (app.getString(R.string.DeleteMenuItemName).contentEquals(menu.getItem(i).getTitle()))
                        ((org.robolectric.fakes.RoboMenuItem) menu.getItem(i)).click();
                // Delete asks first, with the IF_CLEAR_ANSWER text; the stored rows are checked
                // only after the save below.
                Dialog clear = ShadowDialog.getLatestDialog();
                assertTrue(texts(clear.getWindow().getDecorView()).contains(app.getString(R.string.IF_CLEAR_ANSWER)));
                findByText(clear.getWindow().getDecorView(), app.getString(R.string.AcceptButtonText)).performClick();
            }
            findByText(form.getWindow().getDecorView(), app.getString(R.string.ZAPISZ)).performClick();
            findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.AcceptButtonText)).performClick();
            // The expected count is 1 after round 0 and 0 after round 1; it is held in a local
            // because the lambda can capture only effectively final values.
            long expected = 1 - round;
            waitUntil(() -> ((Number) execute("select count(*) from dbo_SurveyResult")).longValue() == expected);
        }
        // After the second round the detail rows are gone as well, not only the result row.
        assertEquals(0L, ((Number) execute("select count(*) from dbo_SurveyResultDetail")).longValue());
    }

    /** "Yes" on a question shows the question it leads to (numbered next), and both answers are stored. */
    @Test
    public void yesAnswerShowsItsFollowUpQuestion() throws Exception {
        WaproMobileApplication app = signIn();
        startDay(app);
        // A second survey with status 0, so its form is editable: question 3 comes first and
        // question 4 second, answer 3 belongs to question 3 and names question 4 as its
        // QuestionYesId, and answer 4 is the price on question 4.
        execute("insert into dbo_Survey (SurveyId, Name, SurveyTypeId, RequiredAfterVisit, Status) values (2, 'Promocje', 1, 0, 0)");
        execute("insert into dbo_SurveyQuestion (SurveyQuestionId, SurveyId, Ordinal, Name) values (3, 2, 1, 'Czy jest promocja?')");
        execute("insert into dbo_SurveyQuestion (SurveyQuestionId, SurveyId, Ordinal, Name) values (4, 2, 2, 'Jaka cena promocyjna?')");
        execute("insert into dbo_SurveyAnswer (SurveyAnswerId, SurveyQuestionId, SurveyAnswerTypeId, Ordinal, Name, QuestionYesId) values (3, 3, 5, 1, 'Promocja', 4)");
        execute("insert into dbo_SurveyAnswer (SurveyAnswerId, SurveyQuestionId, SurveyAnswerTypeId, Ordinal, Name) values (4, 4, 4, 1, 'Cena')");
        // The same steps as openSurvey, written out for SurveyId 2.
        EntityData data = new EntityData();
        Entity survey = new Entity(EntityType.Survey.getValue());
        data.setValue(survey, "SurveyId", 2);
        data.setValue(survey, "AppCardId", AppCardIdentifier.Employee.getValue());
        data.setValue(survey, "SourceId", ApplicationContext.getInstance().getApplicationInfo().getUserId());
        app.addContainerData(WindowType.Survey.getValue(), data);
        SurveyActivity form = Robolectric.buildActivity(SurveyActivity.class, app.getIntent(WindowType.Survey, false)).setup().get();
        View root = form.getWindow().getDecorView();
        // Before any answer only the first question is visible; the follow-up is already in the
        // view tree, so findByText finds it while isShown is false.
        assertTrue(findByText(root, "Czy jest promocja?").isShown());
        assertTrue(findByText(root, "Tak").isEnabled());
        assertFalse(findByText(root, "Jaka cena promocyjna?").isShown());

        findByText(root, "Tak").performClick();
        assertTrue(findByText(root, "Jaka cena promocyjna?").isShown());
        // Once shown, the follow-up gets the next number: the PYTANIE text followed by "2".
        assertTrue(findByText(root, app.getString(R.string.PYTANIE) + "2").isShown());
        // editText takes the first EditText found depth-first, which the test fills in as the
        // price.
        EditText price = editText(root);
        price.setText("9.99");
        findByText(root, app.getString(R.string.ZAPISZ)).performClick();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.AcceptButtonText)).performClick();

        // The entered text is polled for until the background save has stored it as the Value of
        // answer 4.
        waitUntil(() -> "9.99".equals(execute("select Value from dbo_SurveyResultDetail where SurveyAnswerId = @Id", "@Id", 4)));
        // The "yes" answer itself is stored as "1".
        assertEquals("1", execute("select Value from dbo_SurveyResultDetail where SurveyAnswerId = @Id", "@Id", 3));
    }

    /** A photo answer takes its picture from the camera; the photo is stored with the survey and is there when it is opened again. */
    @Test
    public void photoAnswerIsStoredWithTheSurvey() throws Exception {
        WaproMobileApplication app = signIn();
        startDay(app);
        execute("insert into dbo_Survey (SurveyId, Name, SurveyTypeId, RequiredAfterVisit, Status) values (3, 'Ekspozycja - zdjęcia', 1, 0, 0)");
        execute("insert into dbo_SurveyQuestion (SurveyQuestionId, SurveyId, Ordinal, Name) values (5, 3, 1, 'Zdjęcie półki')");
        // Survey 3 has one question whose only answer, 5, the form shows with a "Zrób zdjęcie"
        // button.
        execute("insert into dbo_SurveyAnswer (SurveyAnswerId, SurveyQuestionId, SurveyAnswerTypeId, Ordinal, Name) values (5, 5, 6, 1, 'Półka')");

        SurveyActivity form = openSurvey(app, 3);
        findByText(form.getWindow().getDecorView(), "Zrób zdjęcie").performClick();
        // The click starts an activity for a result; the shadow records that request, and its
        // intent must carry ACTION_IMAGE_CAPTURE.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // An 8 by 6 bitmap in the "data" extra is the shape of a camera thumbnail result.
        Intent picture = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888));
        // receiveResult hands the picture to the form with RESULT_OK, as if the camera had
        // returned it, and the answer's label then counts one photo.
        shadowOf(form).receiveResult(camera.intent, android.app.Activity.RESULT_OK, picture);
        assertTrue(texts(form.getWindow().getDecorView()).contains("Półka (zdjęcia: 1)"));
        findByText(form.getWindow().getDecorView(), app.getString(R.string.ZAPISZ)).performClick();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.AcceptButtonText)).performClick();

        // Waiting for the single binary-collection row makes sure the background write has
        // finished before the ids are compared.
        waitUntil(() -> ((Number) execute("select count(*) from dbo_AttributeValueBinaryCollection")).intValue() == 1);
        Object photoId = execute("select AttributeValueBinaryId from dbo_AttributeValueBinaryCollection");
        // The answer's Value holds the photo's id as text, so the stored photo is reached through
        // the answer.
        assertEquals(String.valueOf(photoId), execute("select Value from dbo_SurveyResultDetail where SurveyAnswerId = @Id", "@Id", 5));
        // The photo is named after the answer and its number, "Półka 1" for the first one.
        assertEquals("Półka 1", execute("select Name from dbo_AttributeValueBinary where AttributeValueBinaryId = @Id", "@Id", ((Number) photoId).intValue()));
        // A second form is built from the stored data alone, so the photo count here comes from
        // what was saved.
        String reopened = texts(openSurvey(app, 3).getWindow().getDecorView());
        assertTrue(reopened, reopened.contains("Zdjęcie półki") && reopened.contains("Półka (zdjęcia: 1)"));
    }

    /** The gallery is offered only where the parameter allows it; a chosen image becomes the answer's photo. */
    @Test
    public void galleryPhotoOnlyWhereTheParameterAllows() throws Exception {
        WaproMobileApplication app = signIn();
        startDay(app);
        execute("insert into dbo_Survey (SurveyId, Name, SurveyTypeId, RequiredAfterVisit, Status) values (3, 'Ekspozycja - zdjęcia', 1, 0, 0)");
        execute("insert into dbo_SurveyQuestion (SurveyQuestionId, SurveyId, Ordinal, Name) values (5, 3, 1, 'Zdjęcie półki')");
        execute("insert into dbo_SurveyAnswer (SurveyAnswerId, SurveyQuestionId, SurveyAnswerTypeId, Ordinal, Name) values (5, 5, 6, 1, 'Półka')");
        // Before the parameter is set there is no "Z galerii" button; this assertion relies on
        // findByText returning null when no view has that text.
        assertEquals(null, findByText(openSurvey(app, 3).getWindow().getDecorView(), "Z galerii"));

        // setParameter updates the parameter row and drops the caches, so the form built next
        // reads the new value.
        setParameter(pl.zallatia.android.wapromobile.entity.parameter.ParameterType.CanAddPhotoFromGaleryToSurvey, "1");
        SurveyActivity form = openSurvey(app, 3);
        findByText(form.getWindow().getDecorView(), "Z galerii").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        // The gallery button asks for content with ACTION_GET_CONTENT rather than the camera
        // action.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        android.net.Uri image = android.net.Uri.parse("content://media/external/images/media/7");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver is given real PNG bytes for that uri, so the form has an image to
        // read when it opens the uri.
        shadowOf(app.getContentResolver()).registerInputStream(image, new java.io.ByteArrayInputStream(png.toByteArray()));
        // The chosen image comes back as the intent's data uri, not as an extra.
        shadowOf(form).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(texts(form.getWindow().getDecorView()).contains("Półka (zdjęcia: 1)"));
    }

    /**
     * Puts a survey entity with the given id, the employee card and the signed-in user as source
     * into the container data for the Survey window, then builds and sets up the form from the
     * intent getIntent returns; each call adds fresh data.
     */
    private static SurveyActivity openSurvey(WaproMobileApplication app, int surveyId) throws Exception {
        EntityData data = new EntityData();
        Entity survey = new Entity(EntityType.Survey.getValue());
        data.setValue(survey, "SurveyId", surveyId);
        data.setValue(survey, "AppCardId", AppCardIdentifier.Employee.getValue());
        data.setValue(survey, "SourceId", ApplicationContext.getInstance().getApplicationInfo().getUserId());
        app.addContainerData(WindowType.Survey.getValue(), data);
        return Robolectric.buildActivity(SurveyActivity.class, app.getIntent(WindowType.Survey, false)).setup().get();
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the branch has none,
     * so a caller gets null for a tree without any.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
