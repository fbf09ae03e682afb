/*
 * Covers the customer card as the customer list opens it. cardController opens the list, waits for
 * its adapter, clicks the named row and builds the card from the intent the list started. page
 * switches the card's tab and returns all the text shown. tile clicks a card tile and returns the
 * data the card stored for the window it opens. The tests check the tabs and tiles, a warning
 * shown before the card for one customer, and the visit's Contact tab saving the device position
 * after confirmation. Each test signs in fresh, and tearDown closes the customer screens.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Controls.Tab.Tab;
import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.presentation.activity.CustomerListActivity;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.survey.JobScreens;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationLog;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.gps.GeolocationLogRepository;

/** The customer card as a tap on a row of the customer list (Customers tile) opens it. */
@RunWith(RobolectricTestRunner.class)
// Real graphics: the pages are laid out with a device's text metrics (one sandbox for the class).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerCardTest {

    /**
     * Signed-in application, shared by the helpers of each test.
     */
    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = Screens.signIn();
    }

    @After
    public void tearDown() throws Exception {
        CustomerScreens.close();
    }

    /** Taps the customer's row in the list and opens the card the list starts. */
    static CustomerCardActivity openCard(WaproMobileApplication app, String name) throws Exception {
        // Only the activity is needed here; callers that drive the lifecycle use cardController
        // instead.
        return cardController(app, name).get();
    }

    static ActivityController<CustomerCardActivity> cardController(WaproMobileApplication app, String name) throws Exception {
        // The list loads asynchronously, so its adapter is awaited before the rows are read.
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                app.getIntent(WindowType.CustomersList, false)).setup().get();
        ListView listView = list.findViewById(R.id.listViewProducts);
        Screens.waitUntil(() -> listView.getAdapter() != null);
        ListAdapter adapter = listView.getAdapter();
        // Every row with the given name gets clicked, with the adapter's own item id.
        for (int i = 0; i < adapter.getCount(); i++)
            if (name.equals(((Customer) adapter.getItem(i)).getName()))
                listView.performItemClick(null, i, adapter.getItemId(i));
        // A one-element array lets the polling lambda hand the started intent out, since a lambda
        // cannot assign a local variable.
        Intent[] card = new Intent[1];
        Screens.waitUntil(() -> (card[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CustomerCardActivity.class.getName(), card[0].getComponent().getClassName());
        // The controller is returned after setup and a looper idle, so the card's posted loading
        // has already run.
        ActivityController<CustomerCardActivity> controller = Robolectric.buildActivity(CustomerCardActivity.class, card[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Tab pages are filled through posted work, so the looper is idled before the texts are read.
     */
    private static String page(CustomerCardActivity card, Tab tab, int index) {
        tab.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.texts(card.getWindow().getDecorView());
    }

    /**
     * The started intent must point at the same component the application routes the window to;
     * the returned data is what the card put in the container for that window.
     */
    private static EntityData tile(WaproMobileApplication app, CustomerCardActivity card, int text, WindowType window) throws Exception {
        Screens.findByText(card.getWindow().getDecorView(), app.getString(text)).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getIntent(window, false).getComponent(), started.getComponent());
        return (EntityData) app.getContainerData(window.getValue());
    }

    @Test
    public void cardShowsTheCustomerOnItsTabsAndItsTilesOpenItsLists() throws Exception {
        CustomerCardActivity card = openCard(app, "Delikatesy Smak");
        Tab tab = (Tab) Screens.field(card, "_tab");
        // Pages 0, 3 and 7 hold the main info, the contact persons and the bank accounts.
        String info = page(card, tab, 0);
        assertTrue(info, info.contains("Delikatesy Smak") && info.contains("Kraków, ul. Długa 12"));
        String persons = page(card, tab, 3);
        assertTrue(persons, persons.contains("Piotr Wiśniewski") && persons.contains("600 100 001"));
        String accounts = page(card, tab, 7);
        assertTrue(accounts, accounts.contains("12 1020 1026 0000 0002 0000 0002"));

        // The tiles live on page 0, so the card is switched back to it before they are clicked.
        page(card, tab, 0);
        Entity documents = new Entity(EntityType.DocumentList.getValue());
        EntityData trade = tile(app, card, R.string.TileDocumentTradeDescription, WindowType.TradeDocument);
        // The trade document list receives the customer's id, 2, and a flag saying it was opened
        // in a customer context.
        assertEquals(2, trade.getValue(documents, "CustomerId"));
        assertEquals(true, trade.getValue(documents, "HasCustomerContext"));
        EntityData bills = tile(app, card, R.string.TileDocumentBillDescription, WindowType.Bills);
        assertEquals(2, bills.getValue(documents, "CustomerId"));
        EntityData surveys = tile(app, card, R.string.TileSurveyDescription, WindowType.SurveyList);
        // The survey list gets the customer through SourceId instead of CustomerId.
        assertEquals(2, surveys.getValue(new Entity(EntityType.Survey.getValue()), "SourceId"));
    }

    @Test
    public void customerWithAWarningShowsItBeforeTheCard() throws Exception {
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                app.getIntent(WindowType.CustomersList, false)).setup().get();
        ListView listView = list.findViewById(R.id.listViewProducts);
        Screens.waitUntil(() -> listView.getAdapter() != null);
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            if ("Hurtownia Tęcza".equals(((Customer) listView.getAdapter().getItem(i)).getName()))
                listView.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        android.view.View warning = Screens.dialog().getWindow().getDecorView();
        assertTrue(Screens.texts(warning), Screens.texts(warning).contains("Przeterminowane płatności"));
        // Only after OK on the warning does the card start.
        Screens.findByText(warning, app.getString(ZallaTia.Controls.R.string.OKButtonText)).performClick();
        assertEquals(CustomerCardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A visit's card (the data the visit card hands on when the visit starts) with RequestCustomerGeolocation on: the
     * Kontakt tab shows the map row and both location rows at their own height, on the screen; a tap on each saves the
     * device position after "Tak" (the customer's position, the visit's geolocation log).
     */
    @Test
    // A phone's screen, on which the page's content (real text metrics) is shorter than the screen.
    @Config(qualifiers = "w480dp-h800dp")
    public void contactTabOfAVisitShowsBothLocationRowsAndTheyStoreThePosition() throws Exception {
        // Both geolocation parameters are switched on; the permission and a fresh last-known GPS
        // fix give the card a position to save.
        JobScreens.setParameter(ParameterType.RequestCustomerGeolocation, "1");
        JobScreens.setParameter(ParameterType.RequestVisitGeolocation, "1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.0614);
        here.setLongitude(19.9366);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Visit data under the Customer entity: customer 2, review mode, step 3 of 4, and route 1.
        EntityData visit = new EntityData();
        Entity customer = new Entity(EntityType.Customer.getValue());
        visit.addEntityElement(customer, pl.zallatia.android.wapromobile.entity.customer.Customer.find(2));
        visit.setValue(customer, "IsReview", true);
        visit.setValue(customer, "Title", app.getString(R.string.CustomerReviewTitle));
        visit.setValue(customer, "StepsCount", 4);
        visit.setValue(customer, "CurrentStepIndex", 3);
        visit.setValue(customer, "IsVisit", true);
        visit.setValue(customer, "RouteId", 1);
        // The card reads this container data when it is built from the plain CustomerCard intent.
        app.addContainerData(WindowType.CustomerCard.getValue(), visit);
        CustomerCardActivity card = Robolectric.buildActivity(CustomerCardActivity.class, app.getIntent(WindowType.CustomerCard, false)).setup().get();
        View screen = card.getWindow().getDecorView();
        Screens.findByText(screen, app.getString(R.string.PageContactTitle)).performClick();
        // Settles the posted layout and loading work of the Contact tab before the rows are
        // measured.
        Screens.settle();

        // Each label's parent is the clickable row.
        View map = (View) Screens.findByText(screen, app.getString(R.string.LOCALIZE_CUSTOMER_ON_MAP)).getParent();
        View customerRow = (View) Screens.findByText(screen, app.getString(R.string.ACTUALIZE_GEOLOCALIZATION)).getParent();
        View visitRow = (View) Screens.findByText(screen, app.getString(R.string.SAVE_VISIT_GEOLOCALIZATION)).getParent();
        for (View row : new View[]{map, customerRow, visitRow})
            assertTrue(row.getHeight() + " px", row.getGlobalVisibleRect(new Rect()) && row.getHeight() < screen.getHeight() / 4);

        customerRow.performClick();
        // The positive button confirms the save of the customer's position.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The position is saved asynchronously, and floats are compared within 0.0001 of the fix.
        Screens.waitUntil(() -> Math.abs(pl.zallatia.android.wapromobile.entity.customer.Customer.find(2).getLatitude() - 50.0614f) < 0.0001f);
        visitRow.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The visit's position goes to the geolocation log, in an entry of the RouteDetail entity
        // type with element id 2 and the fix's latitude.
        Screens.waitUntil(() -> new GeolocationLogRepository(null).getEntityList(new EntityIdentity()).stream().map(GeolocationLog.class::cast)
                .anyMatch(entry -> entry.getEntityId() == EntityType.RouteDetail.getValue() && entry.getEntityElementId() == 2
                        && Math.abs(entry.getLatitude() - 50.0614f) < 0.0001f));
    }
}
