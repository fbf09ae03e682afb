/*
 * Runs the survey list against the demo database in two ways: from a route detail card for
 * customer 1, where saving a survey marked RequiredAfterVisit makes survayWithoutAnswer turn false
 * for that survey, and from employee container data on a day whose route was deleted, where
 * opening a survey creates that day's route. Both tests sign in and start the day first, wait for
 * background writes with waitUntil before checking, and close the database in tearDown.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import static pl.zallatia.android.wapromobile.Screens.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.Screens.findByText;
import static pl.zallatia.android.wapromobile.Screens.signIn;
import static pl.zallatia.android.wapromobile.Screens.waitUntil;
import static pl.zallatia.android.wapromobile.activity.survey.JobScreens.*;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.survey.SurveyRepository;
import ZallaTia.Common.ApplicationContext;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;

/**
 * The customer's surveys opened from a visit card: a survey required after the visit holds the
 * visit open until it is filled for that customer today.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyListActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so the parameter cache and the open database are not carried
        // over.
        close();
    }

    @Test
    public void requiredSurveyFilledFromTheVisitCardNoLongerHoldsTheVisit() throws Exception {
        WaproMobileApplication app = signIn();
        startDay(app);
        // With survey 1 required after the visit, survayWithoutAnswer(1) is true before anything
        // is saved: the starting point the test later sees change.
        execute("update dbo_Survey set RequiredAfterVisit = 1 where SurveyId = @Id", "@Id", 1);
        SurveyRepository surveys = new SurveyRepository(null);
        assertTrue(surveys.survayWithoutAnswer(1));

        // The card reads RouteId 1 and CustomerId 1 from container data under the RouteDetailCard
        // window type, added before the activity is built.
        EntityData visit = new EntityData();
        Entity routeDetail = new Entity(EntityType.RouteDetail.getValue());
        visit.setValue(routeDetail, "RouteId", 1);
        visit.setValue(routeDetail, "CustomerId", 1);
        app.addContainerData(WindowType.RouteDetailCard.getValue(), visit);
        RouteDetailCardActivity card = Robolectric.buildActivity(RouteDetailCardActivity.class, app.getIntent(WindowType.RouteDetailCard, false)).setup().get();
        // Tapping "Ankiety kontrahenta" starts the survey list, whose intent nextStarted picks up.
        findByText(card.getWindow().getDecorView(), "Ankiety kontrahenta").performClick();

        Intent listIntent = nextStarted(app);
        assertEquals(SurveyListActivity.class.getName(), listIntent.getComponent().getClassName());
        ListView rows = list(Robolectric.buildActivity(SurveyListActivity.class, listIntent).setup().get());
        assertEquals("Nowa", ((DataRow) rows.getAdapter().getItem(0)).getValueAsString("Status"));
        // The row click starts the form, which is built straight from the intent nextStarted
        // returns.
        rows.performItemClick(null, 0, 0);
        SurveyActivity form = Robolectric.buildActivity(SurveyActivity.class, nextStarted(app)).setup().get();
        // The defaults stand as answers: saved as they are.
        findByText(form.getWindow().getDecorView(), app.getString(R.string.ZAPISZ)).performClick();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.AcceptButtonText)).performClick();

        // The save is written in the background, so the flag is polled until survey 1 no longer
        // reports true; survey 2 still does, so only the saved survey changed.
        waitUntil(() -> !surveys.survayWithoutAnswer(1));
        assertFalse(surveys.survayWithoutAnswer(1));
        assertTrue(surveys.survayWithoutAnswer(2));
    }

    /** A survey opened on a day with no route first makes that day's route, which its result is keyed by. */
    @Test
    public void surveyOnADayWithoutRouteCreatesTheRoute() throws Exception {
        WaproMobileApplication app = signIn();
        startDay(app);
        // The route detail rows go first, then route 1 itself, and Route.find for the current date
        // then returns null: the test's precondition.
        execute("delete from dbo_RouteDetail where RouteId = @Id", "@Id", 1);
        execute("delete from dbo_Route where RouteId = @Id", "@Id", 1);
        assertEquals(null, Route.find(app.getCurrentDate(), RouteContext.NoContext));

        // No SurveyId is set here: the entity carries only the employee card and the signed-in
        // user, so the list shows the employee's surveys.
        EntityData tile = new EntityData();
        Entity survey = new Entity(EntityType.Survey.getValue());
        tile.setValue(survey, "AppCardId", AppCardIdentifier.Employee.getValue());
        tile.setValue(survey, "SourceId", ApplicationContext.getInstance().getApplicationInfo().getUserId());
        app.addContainerData(WindowType.SurveyList.getValue(), tile);
        ListView rows = list(Robolectric.buildActivity(SurveyListActivity.class, app.getIntent(WindowType.SurveyList, false)).setup().get());
        rows.performItemClick(null, 0, 0);
        assertEquals(SurveyActivity.class.getName(), nextStarted(app).getComponent().getClassName());

        // Only the form's start is checked synchronously; the route appears in the background, so
        // Route.find is polled until it returns a route.
        waitUntil(() -> Route.find(app.getCurrentDate(), RouteContext.NoContext) != null);
    }
}
