package pl.zallatia.android.wapromobile.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;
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
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int visitsToday = 0;
        for (DataRow row : DemoDatabase.list(RepositoryType.DataCalendarRoutesList, null).getRows())
            if (today.equals(row.getValueAsString("TaskDate")))
                visitsToday++;
        assertEquals(3, visitsToday);
    }

    @Test
    public void surveyWithQuestionsAndAnswers() throws Exception {
        DataTable surveys = DemoDatabase.list(RepositoryType.SurveyList,
                DemoDatabase.context(EntityType.Survey.getValue(), "SourceId", 1));
        assertEquals(1, surveys.getRows().size());
        assertEquals("Nowa", surveys.getRows().get(0).getValueAsString("Status"));
        assertEquals(2, SurveyQuestion.getSurveyQuestionList(1).size());
        assertEquals(2, SurveyAnswer.getAllAnswers(1, 1, null, 1).size());
        assertFalse(new SurveyRepository(null).survayWithoutAnswer(1));
    }

    @Test
    public void readyReportWithValues() throws Exception {
        assertEquals(2, DemoDatabase.list(RepositoryType.ReportList, null).getRows().size());
        Report report = Report.find(1);
        assertEquals(3, report.getDetails().size());
        assertEquals(RepRequestStatus.KReady.getValue(), ReportRequest.find(1).getStatus().intValue());
        DataTable values = DemoDatabase.list(RepositoryType.ReportDetailList,
                DemoDatabase.context(EntityType.ReportValues.getValue(), "ReportId", 1));
        assertEquals(3, values.getRows().size());
    }

    @Test
    public void unreadMessagesAndActiveTargets() throws Exception {
        assertEquals(2, new UserMessageRepository(null).countMessages(true));
        DataTable lastMessage = DemoDatabase.list(RepositoryType.UserMessageList,
                DemoDatabase.context(EntityType.UserMessage.getValue(), "Limit", 1));
        assertEquals(1, lastMessage.getRows().size());
        assertTrue(lastMessage.getRows().get(0).getValueAsString("MessageShort").startsWith("Nowy cennik"));
        assertEquals(2, DemoDatabase.list(RepositoryType.TargetList, null).getRows().size());
        assertEquals(1, DemoDatabase.list(RepositoryType.ArchivedTargetList, null).getRows().size());
    }
}
