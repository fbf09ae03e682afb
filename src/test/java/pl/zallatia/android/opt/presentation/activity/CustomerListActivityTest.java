/*
 * Exercises CustomerListActivity against DemoDatabase: filtering by city, the sort dialog with its
 * index side bar notices, choose mode started from a new customer order's combo box, and reopening
 * the search drawer. Each test builds the activity with Robolectric from an intent and waits for
 * its adapter. It then drives menus and dialogs through the same callbacks the framework calls,
 * idling the main looper after each step so the results are posted before any assertion. The
 * helpers are meant to be called in order: open, waitForList, then select or sortBy, then idle.
 */
package pl.zallatia.android.opt.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.findByText;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Controls.ChoiceList.ChoiceList;
import ZallaTia.Controls.ComboBox.ComboBox;
import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivity;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;

/** The Customers tile's list (WindowType.CustomersList) on the demo customers: sort, filter, the index side bar's notice, choose mode. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListActivityTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        // Paired with DemoDatabase.close in tearDown, so each test opens and closes its own
        // database session.
        app = DemoDatabase.create();
        app.setInitialized(true); // as after the login
    }

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void filterByCityLeavesItsCustomers() throws Exception {
        CustomerListActivity list = open(app.getIntent(WindowType.CustomersList, false));
        ListView listView = waitForList(list);

        // Opening the filter panel first puts its city checkboxes in the window, so findByText can
        // reach "Kraków" through the decor view.
        select(list, R.id.menu_filter);
        View city = findByText(list.getWindow().getDecorView(), "Kraków");
        ((android.widget.CheckBox) city).setChecked(true);
        select(list, R.id.menu_search); // opening the search closes the filter panel, which applies it
        idle();

        // Exactly one customer is left, and the action bar subtitle must read 1 to match that
        // single row.
        assertEquals("[Delikatesy Smak]", names(listView.getAdapter()).toString());
        assertEquals("1", String.valueOf(list.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void sortByCityDescendingTellsTheIndexSideBarWorksByName() throws Exception {
        // The configuration screen's "index panel" box, ticked and saved.
        pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref config = Application.getInstance().getApplication().getAppConfigurationPrefs();
        // The option is saved before the list is opened, so the list sees it from the start.
        config.setValue("UseIndexPanelOnDocumentPositions", true);
        config.Save();
        CustomerListActivity list = open(app.getIntent(WindowType.CustomersList, false));
        ListView listView = waitForList(list);
        // The column and direction labels come from the app's resources, the same strings the sort
        // dialog shows.
        sortBy(list, app.getString(R.string.ColumnCityName), app.getString(R.string.malejaco));

        // Cities are read from the adapter's Customer items rather than from row views, so only
        // the order is checked.
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            cities.add(((Customer) listView.getAdapter().getItem(i)).getCity());
        // (where Ł falls depends on the device's language)
        assertTrue(cities.toString(), cities.indexOf("Wrocław") < cities.indexOf("Warszawa") && cities.indexOf("Warszawa") < cities.indexOf("Rzeszów"));
        // In descending order the list must end with Białystok, the first city alphabetically.
        assertEquals(cities.toString(), "Białystok", cities.get(cities.size() - 1));
        // Sorting by city shows exactly two toasts. FirstSideBarInfo is one of them, and
        // SecondSideBarInfo is the latest.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.SecondSideBarInfo), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.FirstSideBarInfo)));
    }

    @Test
    public void chooseModeHandsTheTappedCustomerBackToTheDocumentWizard() throws Exception {
        // newOrder opens the document editor for a new customer order, and its customer combo box
        // is what launches the list in choose mode.
        DocumentEditActivity edit = newOrder();
        View root = edit.getWindow().getDecorView();
        ComboBox customerCombo = Screens.find(root, ComboBox.class);
        customerCombo.performClick();
        // The combo box starts CustomerListActivity for a result. The recorded intent is reused to
        // open the list, so the list receives whatever the editor put in it.
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CustomerListActivity.class.getName(), chooser.intent.getComponent().getClassName());

        CustomerListActivity list = open(chooser.intent);
        ListView listView = waitForList(list);
        RoboMenu menu = new RoboMenu(list);
        list.onPrepareOptionsMenu(menu);
        // In choose mode the options menu hides the add and schedule-visits items.
        assertTrue(!menu.findItem(R.id.menu_add).isVisible() && !menu.findItem(R.id.menu_schedule_visits).isVisible());
        int row = names(listView.getAdapter()).indexOf("Delikatesy Smak");
        // The adapter's item id is passed as the click id, as a real tap would pass it.
        listView.performItemClick(null, row, listView.getAdapter().getItemId(row));
        assertTrue(list.isFinishing());

        // The list's result code and intent go back to the editor. Its combo box must then show
        // the chosen customer's name.
        shadowOf(edit).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertEquals("Delikatesy Smak", customerCombo.getText().toString());
    }

    @Test
    public void theSearchPanelClosedByATapOnTheListOpensAgain() throws Exception {
        CustomerListActivity list = open(app.getIntent(WindowType.CustomersList, false));
        ListView listView = waitForList(list);
        // The drawer is read from the activity's slidingDrawerSearch field, because it is reached
        // through no public accessor.
        SlidingDrawer search = (SlidingDrawer) Screens.field(list, "slidingDrawerSearch");
        // The drawer's handle pulled down, as its touch handler starts it.
        assertTrue(search.setOpen(true, true));
        // Idling lets the drawer settle before isOpen is checked.
        idle();
        assertTrue(search.isOpen());

        // While the panel is open, a tap on the list only closes it (at once, with no animation).
        listView.performItemClick(null, 0, listView.getAdapter().getItemId(0));
        // The tap closes the panel at once, so no idle is needed before the check.
        assertFalse(search.isOpen());
        // setOpen must return true again, which shows the drawer can still be opened after a tap
        // on the list closed it.
        assertTrue(search.setOpen(true, true));
        idle();
        assertTrue(search.isOpen());
    }

    /**
     * Stores the container data the document editor reads when it starts: a DocumentCreate entity
     * naming the customer order type and its dictionary code. It also sets a current day report
     * for the signed-in user, dated today, then builds DocumentEditActivity and idles so the
     * editor finishes loading.
     */
    private DocumentEditActivity newOrder() throws Exception {
        ZallaTia.Common.Entity.EntityData data = new ZallaTia.Common.Entity.EntityData();
        data.setValue(new ZallaTia.Common.Entity.Entity(pl.zallatia.android.wapromobile.entity.EntityType.DocumentCreate.getValue()), "DocumentCreate",
                new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), WaproDictionary.DocTypeZamOdb});
        app.addContainerData(WindowType.DocumentEdit.getValue(), data);
        app.setCurrentDayReport(new pl.zallatia.android.wapromobile.entity.dayreport.DayReport(1,
                ZallaTia.Common.ApplicationContext.getInstance().getApplicationInfo().getUserId(),
                pl.zallatia.android.wapromobile.SysUtils.getDateWithoutTime(new java.util.Date()), 1000, null, false, false));
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, app.getIntent(WindowType.DocumentEdit, false)).setup().get();
        idle();
        return edit;
    }

    private static CustomerListActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so its list loading has
        // already begun when this returns.
        return Robolectric.buildActivity(CustomerListActivity.class, intent).setup().get();
    }

    /** Picks the list's menu item, as the action bar does. */
    private static void select(Activity list, int id) {
        // A fresh RoboMenu is filled through onPrepareOptionsMenu, so the item found carries the
        // state the activity gave it.
        RoboMenu menu = new RoboMenu(list);
        list.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        list.onOptionsItemSelected(item);
        idle();
    }

    /** Sort dialog: taps the column's row and the direction, then "Zapisz". */
    private static void sortBy(CustomerListActivity list, String column, String direction) throws Exception {
        select(list, R.id.menu_sort);
        // The sort dialog is the latest dialog shown. Its ChoiceList rows are rebuilt through
        // getView so their labels can be compared.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ChoiceList choices = Screens.find(dialog, ChoiceList.class);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            View row = choices.getAdapter().getView(i, null, choices);
            // Every row whose text equals the column label is clicked; the loop does not stop at
            // the first match.
            if (column.contentEquals(((TextView) row).getText()))
                choices.performItemClick(row, i, choices.getAdapter().getItemId(i));
        }
        // The direction is chosen before "Zapisz", which closes the dialog and starts the sort.
        findByText(dialog, direction).performClick();
        findByText(dialog, list.getString(R.string.zapisz)).performClick();
        idle();
    }

    private static ListView waitForList(CustomerListActivity list) throws InterruptedException {
        ListView listView = (ListView) list.findViewById(R.id.listViewProducts);
        // Polls up to 300 times with 50 ms sleeps, about 15 seconds, for the adapter to be set. If
        // time runs out it still returns the list with a null adapter, and the caller's later
        // calls then fail.
        for (int i = 0; i < 300 && listView.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs whatever was posted after the adapter appeared, such as a first sort
        // or filter pass.
        idle();
        return listView;
    }

    /** Lets the list's background sort/filter tasks finish and post their results. */
    private static void idle() {
        // Ten rounds of idle and a 50 ms sleep give background work about half a second to post
        // its results. The last idle runs whatever arrived during the final sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interruption is wrapped so that callers of idle need no throws clause.
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(ListAdapter adapter) {
        // Reads the Customer names in adapter order. Every item is cast to Customer, so this suits
        // only adapters that hold customers.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((Customer) adapter.getItem(i)).getName());
        return names;
    }
}
