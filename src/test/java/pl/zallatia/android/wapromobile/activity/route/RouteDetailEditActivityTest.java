/*
 * Tests the visit editor opened without an existing visit. One test saves without a customer: the
 * editor must stay open, show the customer's required-field error, and leave the visit off any
 * route. Two tests fill the customer field by handing the editor a faked result, either from the
 * customer list or from the new-customer screen. They then check that customer 5's name appears in
 * the field and that the id lands on the visit, and for the list, in storage. The errorList helper
 * reads the error list by drawing its rows.
 */
package pl.zallatia.android.wapromobile.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ZallaTia.Controls.ComboBox.ComboBox;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.dayreport.DayReportEditActivityTest;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

/** The visit editor: its customer field, and a visit saved without a customer stays on the editor with the customer's "required" error. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailEditActivityTest {

    @After
    public void tearDown() throws Exception {
        DayReportEditActivityTest.settle();
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void aVisitWithoutACustomerIsRefusedWithTheRequiredCustomerMessage() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        DayReportEditActivityTest.startTheDay(app);
        RouteDetailEditActivity editor = Robolectric.buildActivity(RouteDetailEditActivity.class,
                app.getIntent(WindowType.RouteDetailEdit, false)).setup().get();
        CalendarActivityTest.idle();
        RouteDetail visit = (RouteDetail) Screens.field(editor, "_routeDetail");
        // Only the route kind is set, so the customer is the one required value left empty.
        visit.setRouteKindId(1);

        DayReportEditActivityTest.click(editor.getWindow().getDecorView(), app.getString(R.string.zapisz));
        CalendarActivityTest.idle();

        // The expected message is built by the same validation helper the entity uses, from the
        // customer label.
        String errors = errorList(editor.getWindow().getDecorView());
        assertTrue(errors, errors.contains(EntityValidationHelper.requirementErrorMessage(app.getString(R.string.CustomerLabel))));
        assertFalse(editor.isFinishing());
        // The visit was never saved onto a route, so its route id stays null.
        assertNull(visit.getRouteId());
    }

    @Test
    public void theCustomerFieldIsDrawnBesideItsButtonAndTakesTheChosenCustomer() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        DayReportEditActivityTest.startTheDay(app);
        RouteDetailEditActivity editor = Robolectric.buildActivity(RouteDetailEditActivity.class,
                app.getIntent(WindowType.RouteDetailEdit, false)).setup().get();
        CalendarActivityTest.idle();
        View root = editor.getWindow().getDecorView();
        // Measures and lays out the window at a fixed 480 by 800 pixels, so getWidth returns a
        // laid-out width instead of zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ComboBox customer = (ComboBox) Screens.field(editor, "_routedetailCustomerCombo");
        // More than 100 px means the field is drawn with real width beside its button, not
        // squeezed.
        assertTrue(customer.getWidth() + " px", customer.getWidth() > 100);

        // A tap opens the customer list; the rep picks "Kiosk u Zosi".
        customer.performClick();
        Intent list = shadowOf(editor).getNextStartedActivity();
        // Instead of running the customer list, the test hands the editor the result that list
        // would return: customer 5.
        shadowOf(editor).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("CustomerId", 5));
        CalendarActivityTest.idle();
        assertEquals("Kiosk u Zosi", customer.getText().toString());
        RouteDetail visit = (RouteDetail) Screens.field(editor, "_routeDetail");
        visit.setRouteKindId(1);
        DayReportEditActivityTest.click(root, app.getString(R.string.zapisz));
        // Polls until the editor has closed and exactly one stored visit has customer 5.
        Screens.waitUntil(() -> editor.isFinishing()
                && ((Number) Screens.execute("select count(*) from dbo_RouteDetail where CustomerId = @CustomerId", "@CustomerId", 5)).intValue() == 1);
    }

    @Test
    public void aCustomerAddedFromTheVisitEditorBecomesTheVisitsCustomer() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        DayReportEditActivityTest.startTheDay(app);
        RouteDetailEditActivity editor = Robolectric.buildActivity(RouteDetailEditActivity.class,
                app.getIntent(WindowType.RouteDetailEdit, false)).setup().get();
        CalendarActivityTest.idle();

        // "Nowy kontrahent" opens customer editing; saving there returns the customer's id as NewCustomerId.
        DayReportEditActivityTest.click(editor.getWindow().getDecorView(), app.getString(R.string.addNewCustTxt));
        Intent edit = shadowOf(editor).getNextStartedActivity();
        // The new customer's id comes back under the NewCustomerId key, not CustomerId, and the
        // editor must set it on the visit and show the customer's name in the field.
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("NewCustomerId", 5));
        CalendarActivityTest.idle();

        assertEquals(Integer.valueOf(5), ((RouteDetail) Screens.field(editor, "_routeDetail")).getCustomerId());
        assertEquals("Kiosk u Zosi", ((ComboBox) Screens.field(editor, "_routedetailCustomerCombo")).getText().toString());
    }

    /** The rows of the wizard's error list, as it draws them. */
    private static String errorList(View view) {
        // The error list is told apart from other lists only by its adapter's simple class name.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getClass().getSimpleName().equals("ErrorListAdapter")) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < adapter.getCount(); i++)
                rows.append(Screens.texts(adapter.getView(i, null, (ViewGroup) view)));
            return rows.toString();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = errorList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        // Subtrees without the error list return null, so the search moves on to the next child.
        // Only the root, whose parent is null, turns a miss into an empty string, so callers
        // always get text back.
        return view.getParent() == null ? "" : null;
    }
}
