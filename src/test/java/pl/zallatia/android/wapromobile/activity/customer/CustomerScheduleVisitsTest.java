/*
 * Robolectric tests of the customer list's "schedule visits" menu action, each driving the dialog
 * chain the action opens: a date picker, then a time picker, then a yes/no question answered with
 * "TAK". The first test marks two customers in selection mode and checks their route details on
 * that day's route, including the planned hours. The second leaves selection mode off and expects
 * one route detail for every row the list shows. The third turns selection mode on but marks
 * nobody, and expects a notice and an unchanged route detail count. Every test starts from
 * Screens.signIn and closes the demo database afterwards.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.presentation.activity.CustomerListActivity;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/** "Schedule visits" of the customer list (Customers tile) for the customers checked in selection mode. */
@RunWith(RobolectricTestRunner.class)
public class CustomerScheduleVisitsTest {

    /**
     * Signed-in application, set again before each test; it builds the list's intent and resolves
     * the string resources the dialogs are matched against.
     */
    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in, so the customer list can load its rows.
        app = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after each test, including a failing one, so the demo database is closed
        // before the next test signs in.
        CustomerScreens.close();
    }

    @Test
    public void checkedCustomersGetVisitsOneAfterAnother() throws Exception {
        // setup() takes the activity through create, start and resume, so its menu and list view
        // exist before the test touches them.
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                app.getIntent(WindowType.CustomersList, false)).setup().get();
        // The customer rows are shown in this list view.
        ListView listView = list.findViewById(R.id.listViewProducts);
        // The adapter is set asynchronously, so the rows can only be read after this wait.
        Screens.waitUntil(() -> listView.getAdapter() != null);
        // A fake menu is filled by onPrepareOptionsMenu, so findItem can return the real item ids
        // passed to onOptionsItemSelected.
        RoboMenu menu = new RoboMenu(list);
        list.onPrepareOptionsMenu(menu);
        // Selection mode has to be on before the row clicks below, because in this mode a click
        // marks the customer.
        list.onOptionsItemSelected(menu.findItem(R.id.menu_selection_mode_on));
        // Marks the two customers that should get visits; every other customer stays unmarked.
        check(listView, "Delikatesy Smak");
        check(listView, "Kiosk u Zosi");

        // The action starts with the date picker that Screens.dialog() returns next.
        list.onOptionsItemSelected(menu.findItem(R.id.menu_schedule_visits));
        GregorianCalendar day = new GregorianCalendar();
        // The other test uses 41 days, so the two tests write routes for different days.
        day.add(Calendar.DAY_OF_MONTH, 40);
        DatePickerDialog date = (DatePickerDialog) Screens.dialog();
        // Calendar.MONTH and DatePickerDialog both count months from 0, so the value passes
        // straight through.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker only appears after the date is accepted, so the test waits for it.
        Screens.waitUntil(() -> Screens.dialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) Screens.dialog();
        // 9:00 becomes the first visit's planned hour; later visits are counted from it.
        time.updateTime(9, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog question = Screens.dialog();
        String text = Screens.texts(question.getWindow().getDecorView());
        // The question is built from creteVisitMsg, the number of marked customers (2) and
        // creteVisitMsg2, the suffix used when customers were marked.
        assertTrue(text, text.contains(app.getString(R.string.creteVisitMsg) + 2 + app.getString(R.string.creteVisitMsg2)));
        // Answering yes starts writing the route and its details.
        Screens.findByText(question.getWindow().getDecorView(), app.getString(R.string.TAK)).performClick();

        // The route of that day (dated at midnight).
        day.set(Calendar.HOUR_OF_DAY, 0);
        // Clearing the time fields makes the lookup date match the route's stored date; left
        // alone, the current clock time would find no route.
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The route and both details are written in the background, so the test polls until all
        // three exist.
        Screens.waitUntil(() -> Route.find(day.getTime()) != null
                && RouteDetail.find(Route.find(day.getTime()).getRouteId(), 2) != null
                && RouteDetail.find(Route.find(day.getTime()).getRouteId(), 5) != null);
        int routeId = Route.find(day.getTime()).getRouteId();
        // 24-hour format, so 9 o'clock reads "09:00".
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        // Route details are looked up by route id and customer id; 2 and 5 are the ids the test
        // expects for the two marked names.
        RouteDetail first = RouteDetail.find(routeId, 2);
        RouteDetail second = RouteDetail.find(routeId, 5);
        assertEquals("09:00", hour.format(first.getHourPlan()));
        // The second visit is planned 15 minutes after the first: 09:00 + 15 min = 09:15.
        assertEquals("09:15", hour.format(second.getHourPlan()));
        // Each visit takes the customer's default contact person.
        assertEquals(Integer.valueOf(3), first.getContactId());
        assertEquals(Integer.valueOf(7), second.getContactId());
        // Customer 1 was not marked, so its route has no detail for it.
        assertNull(RouteDetail.find(routeId, 1));
    }

    @Test
    public void withoutSelectionEveryShownCustomerGetsAVisit() throws Exception {
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                app.getIntent(WindowType.CustomersList, false)).setup().get();
        ListView listView = list.findViewById(R.id.listViewProducts);
        Screens.waitUntil(() -> listView.getAdapter() != null);
        // Row count before scheduling; both the question text and the final row count must match
        // it.
        int shown = listView.getAdapter().getCount();
        RoboMenu menu = new RoboMenu(list);
        // Selection mode stays off in this test.
        list.onPrepareOptionsMenu(menu);

        list.onOptionsItemSelected(menu.findItem(R.id.menu_schedule_visits));
        GregorianCalendar day = new GregorianCalendar();
        // One day later than the first test, so the count below sees only this test's route.
        day.add(Calendar.DAY_OF_MONTH, 41);
        DatePickerDialog date = (DatePickerDialog) Screens.dialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> Screens.dialog() instanceof TimePickerDialog);
        ((TimePickerDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog question = Screens.dialog();
        String text = Screens.texts(question.getWindow().getDecorView());
        // With no marked customers the question ends in creteVisitMsg3 instead of creteVisitMsg2,
        // with the number of shown rows in the middle.
        assertTrue(text, text.contains(app.getString(R.string.creteVisitMsg) + shown + app.getString(R.string.creteVisitMsg3)));
        Screens.findByText(question.getWindow().getDecorView(), app.getString(R.string.TAK)).performClick();

        // SQLite's date() returns yyyy-MM-dd, so the route date is compared in that form.
        String routeDay = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // Integer.equals is true only when the scalar comes back as an Integer with the same
        // value, so the poll also waits out any other result type.
        Screens.waitUntil(() -> Integer.valueOf(shown).equals(DatabaseQueryHelper.ExecuteScalar(
                "select count(*) from dbo_RouteDetail rd join dbo_Route r on r.RouteId = rd.RouteId where date(r.RouteDate) = '" + routeDay + "'")));
    }

    @Test
    public void nothingCheckedSchedulesNothing() throws Exception {
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                app.getIntent(WindowType.CustomersList, false)).setup().get();
        ListView listView = list.findViewById(R.id.listViewProducts);
        Screens.waitUntil(() -> listView.getAdapter() != null);
        RoboMenu menu = new RoboMenu(list);
        list.onPrepareOptionsMenu(menu);
        // Selection mode is on, but no row is marked before the action.
        list.onOptionsItemSelected(menu.findItem(R.id.menu_selection_mode_on));
        // Route detail count before the action; the last assertion compares against it.
        Object routes = DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_RouteDetail");

        // Both pickers are accepted with their preset values; the date and time do not matter
        // here.
        list.onOptionsItemSelected(menu.findItem(R.id.menu_schedule_visits));
        ((DatePickerDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> Screens.dialog() instanceof TimePickerDialog);
        ((TimePickerDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String notice = Screens.texts(Screens.dialog().getWindow().getDecorView());
        // With nothing marked, the action ends in the CNotChoosed notice instead of the question.
        assertTrue(notice, notice.contains(app.getString(R.string.CNotChoosed)));
        // Both counts come from the same query, so their boxed results can be compared with
        // equals.
        assertEquals(routes, DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_RouteDetail"));
    }

    /**
     * Clicks the first adapter row whose Customer name equals the given name, and fails the test
     * when no row matches.
     */
    private static void check(ListView listView, String name) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (name.equals(((Customer) adapter.getItem(i)).getName())) {
                // Passes a null view, so only the position and id reach the list's item click
                // handling.
                listView.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        // Names the missing customer so a failing test shows which name was not listed.
        throw new AssertionError(name + " not in the list");
    }
}
