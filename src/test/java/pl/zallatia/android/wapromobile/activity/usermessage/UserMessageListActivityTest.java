/*
 * Opens the messages list through dashboard tile 10, checks that it holds the two demo messages
 * with the newest first, then opens that message's card and checks its full text. The unread count
 * from countMessages(true) is 2 before the card is opened and 1 once the message's status has been
 * set to 1 in the background, which the test waits for. The database is closed after each test.
 */
package pl.zallatia.android.wapromobile.activity.usermessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.android.controller.ActivityController;

import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;

/** The messages tile's list, newest first; a message opened on its card shows its text and counts as read. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageListActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so the parameter cache and the open database are not left for the
        // next one.
        close();
    }

    @Test
    public void openedMessageShowsItsTextAndIsRead() throws Exception {
        WaproMobileApplication app = signIn();
        // tapDashboardTile builds the dashboard, clicks tile 10 and returns the intent it started,
        // from which the list is built.
        ActivityController<UserMessageListActivity> listController = Robolectric.buildActivity(UserMessageListActivity.class, tapDashboardTile(app, 10)).setup();
        ListView rows = list(listController.get());
        assertEquals(2, rows.getAdapter().getCount());
        DataRow newest = (DataRow) rows.getAdapter().getItem(0);
        // The short text is passed as the assertion message, so a failure shows what the first row
        // actually held.
        assertTrue(newest.getValueAsString("MessageShort"), newest.getValueAsString("MessageShort").startsWith("Nowy cennik"));
        assertEquals(2, new UserMessageRepository(null).countMessages(true));

        rows.performItemClick(null, 0, 0);
        Intent open = nextStarted(app);
        assertEquals(UserMessageCardActivity.class.getName(), open.getComponent().getClassName());
        UserMessageCardActivity card = Robolectric.buildActivity(UserMessageCardActivity.class, open).setup().get();
        String shown = texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Nowy cennik obowiązuje od poniedziałku."));

        // Message 2 is the one opened; its status is written in the background, so it is polled
        // until it reads 1 before the unread count is checked again.
        waitUntil(() -> Integer.valueOf(1).equals(UserMessage.find(2).getStatus()));
        assertEquals(1, new UserMessageRepository(null).countMessages(true));
    }
}
