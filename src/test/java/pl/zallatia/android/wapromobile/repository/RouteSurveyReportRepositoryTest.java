/*
 * Checks route, calendar, survey, report, target and user-message data of the demo database. A
 * fresh DemoDatabase.create runs before every test and a close after it. Most tests read lists
 * through DemoDatabase.list, with or without a context. One test stores routes through
 * RouteRepository.bulkPersist to show that a failed batch rolls back as a whole and can be saved
 * again after another route has taken an id. The counts asserted are tied to the demo rows.
 */
package pl.zallatia.android.wapromobile.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;
import pl.zallatia.android.wapromobile.repository.route.RouteRepository;
import pl.zallatia.android.wapromobile.repository.survey.SurveyRepository;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;

/**
 * Today's route, surveys, reports, targets and user messages in the demo database.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSurveyReportRepositoryTest {

    @Before
    public void setUp() throws Exception {
        DemoDatabase.create();
    }

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void calendarShowsTodaysVisits() throws Exception {
        // TaskDate is compared as text, so it must be stored as yyyy-MM-dd. The demo data must
        // place three visits on the day the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int visitsToday = 0;
        // A null context lists every calendar route. The visits of today are then counted by hand.
        for (DataRow row : DemoDatabase.list(RepositoryType.DataCalendarRoutesList, null).getRows())
            if (today.equals(row.getValueAsString("TaskDate")))
                visitsToday++;
        assertEquals(3, visitsToday);
    }

    @Test
    public void newRouteRolledBackWithItsVisitsIsStoredWhenSavedAgain() throws Exception {
        GregorianCalendar day = new GregorianCalendar();
        // The new route is placed 50 days after today.
        day.add(Calendar.DAY_OF_MONTH, 50);
        Route route = RouteDetail.findRoute(day.getTime(), true);
        // The helper builds an unsaved visit for customer 2, planned at the route's day.
        RouteDetail visit = visit(route, 2, day.getTime());
        RouteRepository routes = new RouteRepository(null);
        // The second visit of the same customer on that day breaks the detail key, so all rolls back.
        try {
            // Route and visits go in one batch. The duplicate visit must throw, and fail() makes
            // the test stop if it does not.
            routes.bulkPersist(Arrays.asList(route), Arrays.asList(visit, visit(route, 2, day.getTime())));
            fail();
        } catch (Exception expected) {
        }

        // Meanwhile the route of the next day takes the next id of the pool.
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Storing the next day's route, with no visits, in between means the retried route cannot
        // rely on a stale id.
        routes.bulkPersist(Arrays.asList(RouteDetail.findRoute(day.getTime(), true)), null);

        // The same route object and first visit are saved again after the rollback.
        routes.bulkPersist(Arrays.asList(route), Arrays.asList(visit));
        assertNotNull(RouteDetail.find(route.getRouteId(), 2));
        // Comparing dates shows the id now held by the route leads to this route, not to the one
        // stored in between.
        assertEquals(route.getRouteDate(), Route.find(route.getRouteId()).getRouteDate());
    }

    @Test
    public void surveyWithQuestionsAndAnswers() throws Exception {
        // Surveys whose SourceId is 1.
        DataTable surveys = DemoDatabase.list(RepositoryType.SurveyList,
                DemoDatabase.context(EntityType.Survey.getValue(), "SourceId", 1));
        assertEquals(1, surveys.getRows().size());
        assertEquals("Nowa", surveys.getRows().get(0).getValueAsString("Status"));
        assertEquals(2, SurveyQuestion.getSurveyQuestionList(1).size());
        assertEquals(2, SurveyAnswer.getAllAnswers(1, 1, null, 1).size());
        // Survey 1 has answers, so the method must report false.
        assertFalse(new SurveyRepository(null).survayWithoutAnswer(1));
    }

    @Test
    public void readyReportWithValues() throws Exception {
        // A null context lists every report; the demo data holds two.
        assertEquals(2, DemoDatabase.list(RepositoryType.ReportList, null).getRows().size());
        Report report = Report.find(1);
        assertEquals(3, report.getDetails().size());
        // The status is unboxed and compared with the numeric value of KReady.
        assertEquals(RepRequestStatus.KReady.getValue(), ReportRequest.find(1).getStatus().intValue());
        DataTable values = DemoDatabase.list(RepositoryType.ReportDetailList,
                DemoDatabase.context(EntityType.ReportValues.getValue(), "ReportId", 1));
        // Values of report 1 are listed through the ReportValues entity type and must match its
        // three details.
        assertEquals(3, values.getRows().size());
    }

    @Test
    public void unreadMessagesAndActiveTargets() throws Exception {
        // Counting with true gives two on the demo data.
        assertEquals(2, new UserMessageRepository(null).countMessages(true));
        // A Limit of 1 in the context cuts the message list to a single row, whose short text must
        // start with the expected words.
        DataTable lastMessage = DemoDatabase.list(RepositoryType.UserMessageList,
                DemoDatabase.context(EntityType.UserMessage.getValue(), "Limit", 1));
        assertEquals(1, lastMessage.getRows().size());
        assertTrue(lastMessage.getRows().get(0).getValueAsString("MessageShort").startsWith("Nowy cennik"));
        // Active and archived targets are separate list types, with two and one rows.
        assertEquals(2, DemoDatabase.list(RepositoryType.TargetList, null).getRows().size());
        assertEquals(1, DemoDatabase.list(RepositoryType.ArchivedTargetList, null).getRows().size());
    }

    /**
     * Builds an unsaved RouteDetail tied to the given route, with a customer and a planned hour.
     */
    private static RouteDetail visit(Route route, int customerId, Date hour) throws Exception {
        RouteDetail visit = new RouteDetail();
        visit.setHourPlan(hour);
        visit.setCustomerId(customerId);
        visit.setRoute(route);
        return visit;
    }
}
